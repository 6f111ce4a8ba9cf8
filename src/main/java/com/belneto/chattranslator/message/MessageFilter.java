/*
 * Turns raw chat text into a PreparedMessage ready for translation, or returns empty when nothing
 * is worth translating. Formatting codes are removed, each URL is swapped for a numbered
 * placeholder that PreparedMessage.restoreUrls later puts back, and messages whose text outside
 * the URLs has no letters are dropped.
 */
package com.belneto.chattranslator.message;

import java.util.ArrayList;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageFilter {
    /**
     * Matches a section sign plus the single character after it, so "§aHi" becomes "Hi".
     */
    private static final Pattern FORMATTING_CODE = Pattern.compile("§.");
    private static final Pattern URL = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);

    private MessageFilter() {}

    public static Optional<PreparedMessage> prepare(String rawText) {
        if (rawText == null) return Optional.empty();
        String text = FORMATTING_CODE.matcher(rawText).replaceAll("").trim();
        if (text.isEmpty()) return Optional.empty();

        Matcher matcher = URL.matcher(text);
        ArrayList<String> urls = new ArrayList<>();
        StringBuilder protectedText = new StringBuilder();
        while (matcher.find()) {
            String placeholder = "__CT_URL_" + urls.size() + "__";
            urls.add(matcher.group());
            matcher.appendReplacement(protectedText, Matcher.quoteReplacement(placeholder));
        }
        matcher.appendTail(protectedText);

        String naturalLanguage = URL.matcher(text).replaceAll("");
        // Letters are checked on the text with the URLs removed, so a message holding only a link
        // is rejected.
        if (naturalLanguage.codePoints().noneMatch(Character::isLetter)) return Optional.empty();
        return Optional.of(new PreparedMessage(protectedText.toString(), urls));
    }
}
