/*
 * Translates text through the DeepL /v2/translate endpoint. translate builds a JSON body with
 * requestBody, posts it through HttpJsonSupport with a DeepL-Auth-Key authorization header, and
 * maps the JSON reply into a TranslationResult with parseResponse. The body builder and the parser
 * are package-visible static methods, separate from the HTTP call.
 */
package com.belneto.chattranslator.translation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belneto.chattranslator.config.ProviderSettings;

import java.util.concurrent.CompletableFuture;

public final class DeepLTranslationProvider implements TranslationProvider {
    private final ProviderSettings settings;
    private final HttpJsonSupport http;

    public DeepLTranslationProvider(ProviderSettings settings, int timeoutSeconds) {
        this.settings = settings;
        this.http = new HttpJsonSupport(timeoutSeconds);
    }

    @Override
    public CompletableFuture<TranslationResult> translate(String text, String targetLanguage) {
        JsonObject body = requestBody(text, targetLanguage);
        return HttpJsonSupport.mapCancellable(http.post(
                HttpJsonSupport.endpoint(settings.baseUrl(), "/v2/translate"),
                body,
                "DeepL-Auth-Key " + settings.apiKey()
        ), DeepLTranslationProvider::parseResponse);
    }

    static JsonObject requestBody(String text, String targetLanguage) {
        JsonObject body = new JsonObject();
        JsonArray texts = new JsonArray();
        // The text is sent in a one-element array, which is why parseResponse reads only the first
        // translation.
        texts.add(text);
        body.add("text", texts);
        // Target codes pass through LanguageCodes, so "zh_TW" is sent as "ZH-HANT" and "en" as
        // "EN".
        body.addProperty("target_lang", LanguageCodes.forDeepL(targetLanguage));
        return body;
    }

    static TranslationResult parseResponse(JsonObject response) {
        try {
            JsonObject translation = response.getAsJsonArray("translations").get(0).getAsJsonObject();
            return new TranslationResult(
                    translation.get("detected_source_language").getAsString(),
                    translation.get("text").getAsString()
            );
        } catch (RuntimeException exception) {
            throw new TranslationException("DeepL returned an invalid response");
        }
    }
}
