/*
 * Translates a prepared message by splitting its protected text into chunks and sending them to
 * the provider one after another, all as a single job in the bounded TranslationJobQueue. Chunk
 * results are collected in order and joined with newlines. The URLs are then restored, and the
 * result carries a flag saying whether every chunk was already in the target language. When the
 * queue cancels the job, the outcome future is cancelled, and that cancels whichever chunk request
 * is in flight.
 */
package com.belneto.chattranslator.translation;

import com.belneto.chattranslator.message.PreparedMessage;
import com.belneto.chattranslator.message.TextChunker;
import com.belneto.chattranslator.queue.TranslationJobQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

public final class TranslationService implements AutoCloseable {
    private final TranslationProvider provider;
    private final TranslationJobQueue queue;

    public TranslationService(TranslationProvider provider, int maxConcurrent, int maxQueued) {
        this.provider = provider;
        this.queue = new TranslationJobQueue(maxConcurrent, maxQueued);
    }

    public CompletableFuture<TranslatedMessage> translate(PreparedMessage message, String targetLanguage) {
        // The whole message takes one queue slot, and the text is split only when the job starts,
        // inside the supplier.
        return queue.submit(() -> translateChunks(TextChunker.split(message.text()), targetLanguage))
                .thenApply(results -> {
                    // One chunk detected as a different language is enough to make the flag false.
                    boolean sameLanguage = results.stream().allMatch(result -> result.sourceMatches(targetLanguage));
                    // Joining with newlines makes chunk boundaries appear as line breaks in the
                    // output.
                    String translated = String.join(
                            "\n",
                            results.stream().map(TranslationResult::translatedText).toList()
                    );
                    return new TranslatedMessage(message.restoreUrls(translated), sameLanguage);
                });
    }

    public void cancelAll() {
        queue.cancelAll();
    }

    public int activeCount() {
        return queue.activeCount();
    }

    public int queuedCount() {
        return queue.queuedCount();
    }

    @Override
    public void close() {
        // The queue is closed first, so pending and active jobs are cancelled before the provider
        // is closed.
        queue.close();
        provider.close();
    }

    private CompletableFuture<List<TranslationResult>> translateChunks(
            List<String> chunks,
            String targetLanguage
    ) {
        CompletableFuture<List<TranslationResult>> result = new CompletableFuture<>();
        // Holds the current chunk's request so a cancellation from outside the recursion can reach
        // it.
        AtomicReference<CompletableFuture<TranslationResult>> activeRequest = new AtomicReference<>();
        translateChunk(chunks, targetLanguage, 0, new ArrayList<>(), activeRequest, result);
        result.whenComplete((value, error) -> {
            // Only cancellation is forwarded; normal or exceptional completion leaves the last
            // request alone.
            if (result.isCancelled()) {
                CompletableFuture<TranslationResult> request = activeRequest.get();
                if (request != null) request.cancel(true);
            }
        });
        return result;
    }

    private void translateChunk(
            List<String> chunks,
            String targetLanguage,
            int index,
            ArrayList<TranslationResult> results,
            AtomicReference<CompletableFuture<TranslationResult>> activeRequest,
            CompletableFuture<List<TranslationResult>> outcome
    ) {
        // Stops the chain once the outcome is settled, for example after cancellation.
        if (outcome.isDone()) return;
        if (index == chunks.size()) {
            // Reached after the last chunk; with three chunks this happens at index 3, after three
            // sequential requests.
            outcome.complete(List.copyOf(results));
            return;
        }
        // Each chunk's request starts only after the previous one has completed, so the results
        // stay in chunk order.
        CompletableFuture<TranslationResult> request = provider.translate(chunks.get(index), targetLanguage);
        // Replaces the previous, already finished request as the one a cancellation will target.
        activeRequest.set(request);
        request.whenComplete((translation, error) -> {
            // A result that arrives after the outcome is settled, for example after cancellation,
            // is discarded.
            if (outcome.isDone()) return;
            if (error != null) {
                // The first failing chunk fails the whole message, and the later chunks are never
                // sent.
                outcome.completeExceptionally(error);
                return;
            }
            results.add(translation);
            translateChunk(chunks, targetLanguage, index + 1, results, activeRequest, outcome);
        });
    }
}
