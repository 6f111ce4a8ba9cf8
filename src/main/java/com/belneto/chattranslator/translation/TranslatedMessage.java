/*
 * Final translated text with its URLs restored, plus whether every chunk's detected source
 * language already matched the target.
 */
package com.belneto.chattranslator.translation;

public record TranslatedMessage(String text, boolean sourceMatchesTarget) {}
