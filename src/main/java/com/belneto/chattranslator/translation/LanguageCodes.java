/*
 * Converts a user-supplied target language into the code form each provider expects, after a
 * shared normalization step.
 */
package com.belneto.chattranslator.translation;

import java.util.Locale;

public final class LanguageCodes {
    private LanguageCodes() {}

    public static String forDeepL(String language) {
        String normalized = normalize(language);
        return switch (normalized) {
            // Chinese regional tags map to script codes, and anything else is upper-cased, so
            // "pt-br" becomes "PT-BR".
            case "zh-cn", "zh-hans" -> "ZH-HANS";
            case "zh-tw", "zh-hk", "zh-hant" -> "ZH-HANT";
            default -> normalized.toUpperCase(Locale.ROOT);
        };
    }

    public static String forLibreTranslate(String language) {
        String normalized = normalize(language);
        int separator = normalized.indexOf('-');
        // Keeps only the primary subtag, so "pt_BR" becomes "pt" and "zh-tw" becomes "zh".
        return separator < 0 ? normalized : normalized.substring(0, separator);
    }

    private static String normalize(String language) {
        if (language == null || language.isBlank()) {
            throw new TranslationException("Target language is missing");
        }
        // Null or blank input throws instead of returning a code; otherwise " En_us " becomes
        // "en-us".
        return language.trim().replace('_', '-').toLowerCase(Locale.ROOT);
    }
}
