/*
 * Translates text through a LibreTranslate /translate endpoint. translate posts the body from
 * requestBody through HttpJsonSupport with no authorization header, because any API key is carried
 * in the body, and parseResponse turns the reply into a TranslationResult.
 */
package com.belneto.chattranslator.translation;

import com.google.gson.JsonObject;
import com.belneto.chattranslator.config.ProviderSettings;

import java.util.concurrent.CompletableFuture;

public final class LibreTranslateProvider implements TranslationProvider {
    private final ProviderSettings settings;
    private final HttpJsonSupport http;

    public LibreTranslateProvider(ProviderSettings settings, int timeoutSeconds) {
        this.settings = settings;
        this.http = new HttpJsonSupport(timeoutSeconds);
    }

    @Override
    public CompletableFuture<TranslationResult> translate(String text, String targetLanguage) {
        JsonObject body = requestBody(text, targetLanguage, settings.apiKey());
        return HttpJsonSupport.mapCancellable(http.post(
                HttpJsonSupport.endpoint(settings.baseUrl(), "/translate"),
                body,
                null
        ), LibreTranslateProvider::parseResponse);
    }

    static JsonObject requestBody(String text, String targetLanguage, String apiKey) {
        JsonObject body = new JsonObject();
        body.addProperty("q", text);
        // Source detection is left to the server, which supplies the detectedLanguage field that
        // parseResponse reads.
        body.addProperty("source", "auto");
        // Only the primary subtag is sent, so "zh_TW" goes out as "zh".
        body.addProperty("target", LanguageCodes.forLibreTranslate(targetLanguage));
        body.addProperty("format", "text");
        // A blank key leaves the api_key field out of the body.
        if (!apiKey.isBlank()) body.addProperty("api_key", apiKey);
        return body;
    }

    static TranslationResult parseResponse(JsonObject response) {
        try {
            return new TranslationResult(
                    response.getAsJsonObject("detectedLanguage").get("language").getAsString(),
                    response.get("translatedText").getAsString()
            );
        } catch (RuntimeException exception) {
            throw new TranslationException("LibreTranslate returned an invalid response");
        }
    }
}
