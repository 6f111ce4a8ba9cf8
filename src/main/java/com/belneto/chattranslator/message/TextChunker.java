package com.belneto.chattranslator.message;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a message into the pieces that are translated one request at a time: its non-blank
 * lines, with a line longer than the limit cut at whitespace where it can.
 */
public final class TextChunker {
    /**
     * A chunk is never longer than this.
     */
    static final int MAX_CHUNK_LENGTH = 500;
    private static final Pattern PLACEHOLDER = Pattern.compile("__CT_URL_\\d+__");

    private TextChunker() {
    }

    public static List<String> split(String text) {
        ArrayList<String> chunks = new ArrayList<>();
        // \R matches any line break, \r\n included; lines that strip to empty are dropped.
        for (String line : text.split("\\R")) {
            String rest = line.strip();
            while (rest.length() > MAX_CHUNK_LENGTH) {
                int cut = cutIndex(rest);
                // Stripping on both sides keeps the whitespace at the cut out of both chunks.
                chunks.add(rest.substring(0, cut).strip());
                rest = rest.substring(cut).strip();
            }
            if (!rest.isEmpty()) {
                chunks.add(rest);
            }
        }
        return chunks;
    }

    /**
     * The last whitespace within the limit, else the limit itself; a cut that falls inside a URL
     * placeholder moves before it, or after it when the placeholder starts the text.
     */
    private static int cutIndex(String text) {
        int cut = MAX_CHUNK_LENGTH;
        // The loop only runs while the text is longer than 500, so charAt(500) exists; a space
        // there gives a chunk of exactly 500.
        while (cut > 0 && !Character.isWhitespace(text.charAt(cut))) {
            cut--;
        }
        // No whitespace in 1..500: a hard cut at 500. Index 0 can't be whitespace, since the text
        // is stripped.
        if (cut == 0) {
            cut = MAX_CHUNK_LENGTH;
        }
        Matcher placeholder = PLACEHOLDER.matcher(text);
        // Example: 495 letters, then "__CT_URL_0__" at 495..507. The hard cut at 500 falls inside,
        // so it moves to 495. A placeholder at 0 can't be cut before without an empty chunk and an
        // endless loop, so the cut goes after it.
        while (placeholder.find() && placeholder.start() < cut) {
            if (cut < placeholder.end()) {
                cut = placeholder.start() > 0 ? placeholder.start() : placeholder.end();
            }
        }
        return cut;
    }
}
