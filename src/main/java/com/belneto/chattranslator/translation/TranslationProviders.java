/*
 * Chooses the provider implementation from the configured provider type and passes each the same
 * provider settings and timeout. The switch expression covers three enum constants with no
 * default, so a new provider type needs its own case here before this compiles.
 */
package com.belneto.chattranslator.translation;

import com.belneto.chattranslator.config.TranslatorConfig;

public final class TranslationProviders {
    private TranslationProviders() {}

    public static TranslationProvider create(TranslatorConfig config) {
        return switch (config.providerType()) {
            case OPENAI -> new OpenAiTranslationProvider(config.providerSettings(), config.timeoutSeconds());
            case DEEPL -> new DeepLTranslationProvider(config.providerSettings(), config.timeoutSeconds());
            case LIBRETRANSLATE -> new LibreTranslateProvider(config.providerSettings(), config.timeoutSeconds());
        };
    }
}
