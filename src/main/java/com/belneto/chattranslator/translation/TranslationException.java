package com.belneto.chattranslator.translation;

/**
 * A translation that failed; the message is shown to the player as the reason.
 */
public final class TranslationException extends RuntimeException {
    /**
     * Unchecked, so it can be thrown inside future callbacks and arrive as their failure cause.
     */
    public TranslationException(String message) {
        super(message);
    }
}
