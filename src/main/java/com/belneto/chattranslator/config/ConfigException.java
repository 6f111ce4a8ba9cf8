package com.belneto.chattranslator.config;

/**
 * A config that can't be loaded, saved or used. The translation key and its arguments let the
 * client show the reason in the player's language; the message is the English detail for logs.
 */
public final class ConfigException extends RuntimeException {
    private final String translationKey;
    private final Object[] translationArguments;

    public ConfigException(String message, String translationKey, Object... translationArguments) {
        super(message);
        this.translationKey = translationKey;
        // Copied so a caller changing its array later can't change the arguments shown.
        this.translationArguments = translationArguments.clone();
    }

    public String translationKey() {
        return translationKey;
    }

    public Object[] translationArguments() {
        // A copy again, so callers can't alter what the next reader sees.
        return translationArguments.clone();
    }
}
