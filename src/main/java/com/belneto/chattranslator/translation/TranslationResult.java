/*
 * Holds a provider's detected source language and translated text, and compares the source with a
 * target language by primary subtag.
 */
package com.belneto.chattranslator.translation;

import java.util.Locale;

public record TranslationResult(String detectedLanguage, String translatedText) {
    public TranslationResult {
        // A null detected language becomes empty, which matches no non-empty target.
        detectedLanguage = detectedLanguage == null ? "" : detectedLanguage.trim();
        if (translatedText == null || translatedText.isBlank()) {
            // Blank translations are rejected at construction, so every TranslationResult carries
            // text.
            throw new TranslationException("Provider returned an empty translation");
        }
    }

    public boolean sourceMatches(String targetLanguage) {
        // Detected "EN-US" and target "en_GB" both reduce to "en", so this returns true.
        return primaryLanguage(detectedLanguage).equals(primaryLanguage(targetLanguage));
    }

    private static String primaryLanguage(String language) {
        String normalized = language == null ? "" : language.trim().replace('_', '-').toLowerCase(Locale.ROOT);
        int separator = normalized.indexOf('-');
        return separator < 0 ? normalized : normalized.substring(0, separator);
    }
}
