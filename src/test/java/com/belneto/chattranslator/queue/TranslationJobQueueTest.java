/*
 * Tests TranslationJobQueue built with one concurrent slot and room for two waiting jobs. Each
 * submitted supplier records the future it creates in started, so a test can see when a job
 * actually launches and can complete it by hand.
 */
package com.belneto.chattranslator.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class TranslationJobQueueTest {
    private final List<CompletableFuture<String>> started = new ArrayList<>();
    private final TranslationJobQueue queue = new TranslationJobQueue(1, 2);

    private CompletableFuture<String> submit() {
        return queue.submit(() -> {
            CompletableFuture<String> operation = new CompletableFuture<>();
            started.add(operation);
            return operation;
        });
    }

    @Test
    void runsInOrderWithinTheLimitsAndRejectsTheRest() throws Exception {
        // With one slot and two places, only the first job starts, the next two wait, and the
        // fourth completes at once with QueueFullException.
        CompletableFuture<String> first = submit();
        CompletableFuture<String> second = submit();
        CompletableFuture<String> third = submit();
        CompletableFuture<String> fourth = submit();
        assertEquals(1, started.size());
        assertEquals(2, queue.queuedCount());
        ExecutionException full = assertThrows(ExecutionException.class, fourth::get);
        assertInstanceOf(QueueFullException.class, full.getCause());

        // Finishing the running job starts the next waiting one; a failed job also frees its slot,
        // so the third starts after it.
        started.get(0).complete("one");
        assertEquals("one", first.get());
        assertEquals(2, started.size());
        started.get(1).completeExceptionally(new IllegalStateException("failed"));
        assertTrue(second.isCompletedExceptionally());
        started.get(2).complete("three");
        assertEquals("three", third.get());
        assertEquals(0, queue.activeCount());
    }

    @Test
    void cancelAllCancelsRunningAndQueuedWork() {
        CompletableFuture<String> running = submit();
        CompletableFuture<String> queued = submit();
        queue.cancelAll();
        assertTrue(running.isCancelled());
        assertTrue(queued.isCancelled());
        // Cancellation reaches the running operation too, while the queued job's supplier never
        // runs.
        assertTrue(started.get(0).isCancelled());
        assertEquals(1, started.size());
        assertEquals(0, queue.activeCount());
        assertEquals(0, queue.queuedCount());
    }
}
