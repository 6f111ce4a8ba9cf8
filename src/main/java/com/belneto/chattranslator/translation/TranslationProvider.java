/*
 * Common contract for translation backends: translate returns a future TranslationResult, and
 * close does nothing by default.
 */
package com.belneto.chattranslator.translation;

import java.util.concurrent.CompletableFuture;

public interface TranslationProvider extends AutoCloseable {
    CompletableFuture<TranslationResult> translate(String text, String targetLanguage);

    @Override
    default void close() {}
}
