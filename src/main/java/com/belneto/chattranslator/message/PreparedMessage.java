/*
 * Holds placeholder-protected text with the URLs it replaced, and puts those URLs back into a
 * translated string.
 */
package com.belneto.chattranslator.message;

import java.util.List;

public record PreparedMessage(String text, List<String> urls) {
    public PreparedMessage {
        // The copy means later changes to the caller's list cannot shift which URL a placeholder
        // index refers to.
        urls = List.copyOf(urls);
    }

    public String restoreUrls(String translatedText) {
        String restored = translatedText;
        for (int index = 0; index < urls.size(); index++) {
            restored = restored.replace("__CT_URL_" + index + "__", urls.get(index));
        }
        return restored;
    }
}
