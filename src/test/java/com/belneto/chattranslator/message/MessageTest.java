/*
 * Tests message preparation and splitting: MessageFilter swaps URLs for numbered placeholders and
 * drops text without letters, and TextChunker cuts text into non-blank pieces no longer than the
 * limit without breaking a placeholder.
 */
package com.belneto.chattranslator.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MessageTest {
    @Test
    void prepareSwapsUrlsForPlaceholdersAndRestoresThem() {
        // Formatting codes and the outer spaces are removed before the URLs become numbered
        // placeholders; on restore, a placeholder index with no URL stays as it is.
        PreparedMessage prepared = MessageFilter.prepare("§aSee https://a.b/c and http://d.e §r").orElseThrow();
        assertEquals("See __CT_URL_0__ and __CT_URL_1__", prepared.text());
        assertEquals("Voir https://a.b/c et http://d.e __CT_URL_2__",
                prepared.restoreUrls("Voir __CT_URL_0__ et __CT_URL_1__ __CT_URL_2__"));
    }

    @Test
    void prepareDropsMessagesWithoutLetters() {
        assertTrue(MessageFilter.prepare("§a§l").isEmpty());
        assertTrue(MessageFilter.prepare("https://x.y/z 123 !!").isEmpty());
        assertTrue(MessageFilter.prepare(null).isEmpty());
    }

    @Test
    void splitGivesNonBlankLinesAndCutsLongOnesOutsidePlaceholders() {
        assertEquals(List.of("one", "two"), TextChunker.split("one\n \r\n two "));

        // 150 five-character words minus the final space make 749 characters; the cut falls on the
        // space at index 499, giving chunks of 499 and 249 characters.
        String words = "word ".repeat(150).strip();
        List<String> chunks = TextChunker.split(words);
        assertTrue(chunks.stream().allMatch(chunk -> chunk.length() <= TextChunker.MAX_CHUNK_LENGTH && !chunk.contains(" w ")));
        assertEquals(words, String.join(" ", chunks));

        // The 12-character placeholder starts at 495 and spans the limit of 500, and no whitespace
        // exists, so the cut moves back to 495 and the placeholder opens the second chunk whole.
        String placeholder = "a".repeat(TextChunker.MAX_CHUNK_LENGTH - 5) + "__CT_URL_0__tail";
        assertEquals(List.of("a".repeat(TextChunker.MAX_CHUNK_LENGTH - 5), "__CT_URL_0__tail"), TextChunker.split(placeholder));
    }
}
