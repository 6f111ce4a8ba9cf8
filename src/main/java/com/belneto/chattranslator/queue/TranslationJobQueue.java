/*
 * Limits how many asynchronous operations run at once and holds extra submissions in a bounded
 * first-in, first-out list. submit returns a separate result future for each task. start runs the
 * supplied operation, and when that operation's future completes, finish frees the slot, promotes
 * the next waiting task and forwards the outcome. The pending deque, the active set and the closed
 * flag are guarded by the instance lock, while operations are started and results completed
 * outside it. Once the queue is closed, new submissions fail and no waiting task is promoted.
 */
package com.belneto.chattranslator.queue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class TranslationJobQueue implements AutoCloseable {
    private final int maxConcurrent;
    private final int maxQueued;
    private final ArrayDeque<Task<?>> pending = new ArrayDeque<>();
    private final Set<Task<?>> activeTasks = new HashSet<>();
    private boolean closed;

    public TranslationJobQueue(int maxConcurrent, int maxQueued) {
        if (maxConcurrent < 1 || maxQueued < 1) {
            throw new IllegalArgumentException("Queue limits must be positive");
        }
        this.maxConcurrent = maxConcurrent;
        this.maxQueued = maxQueued;
    }

    public <T> CompletableFuture<T> submit(Supplier<CompletableFuture<T>> operation) {
        Task<T> task = new Task<>(operation);
        boolean startNow;
        synchronized (this) {
            if (closed) {
                return CompletableFuture.failedFuture(new CancellationException("Queue is closed"));
            }
            // With maxConcurrent 2 and two active tasks, a third task goes to pending; with
            // maxQueued 1 and one task already waiting, a fourth fails with QueueFullException.
            startNow = activeTasks.size() < maxConcurrent;
            if (startNow) {
                activeTasks.add(task);
            } else if (pending.size() < maxQueued) {
                pending.addLast(task);
            } else {
                return CompletableFuture.failedFuture(new QueueFullException());
            }
        }
        // Starting outside the synchronized block means the operation's supplier runs without
        // holding the queue lock.
        if (startNow) {
            start(task);
        }
        return task.result;
    }

    public void cancelAll() {
        ArrayList<Task<?>> tasks;
        synchronized (this) {
            // Active tasks are not removed here; each leaves activeTasks in finish when its
            // delegate completes, which cancelling the delegate triggers.
            tasks = new ArrayList<>(pending);
            tasks.addAll(activeTasks);
            pending.clear();
        }
        tasks.forEach(Task::cancel);
    }

    public synchronized int queuedCount() {
        return pending.size();
    }

    public synchronized int activeCount() {
        return activeTasks.size();
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
        }
        cancelAll();
    }

    private <T> void start(Task<T> task) {
        CompletableFuture<T> delegate;
        try {
            delegate = task.operation.get();
        } catch (RuntimeException exception) {
            delegate = CompletableFuture.failedFuture(exception);
        }
        task.delegate = delegate;
        // Covers a cancel that arrived before delegate was assigned, when Task.cancel found no
        // delegate to cancel.
        if (task.result.isCancelled()) delegate.cancel(true);
        delegate.whenComplete((value, error) -> finish(task, value, error));
    }

    private <T> void finish(Task<T> task, T value, Throwable error) {
        Task<?> next;
        synchronized (this) {
            activeTasks.remove(task);
            // While closed, waiting tasks are not promoted; the cancelAll called from close has
            // already cleared and cancelled them.
            next = closed ? null : pending.pollFirst();
            if (next != null) activeTasks.add(next);
        }
        // A result that is already cancelled is left as it is; otherwise the delegate's value or
        // error is copied over.
        if (!task.result.isDone()) {
            if (error == null) {
                task.result.complete(value);
            } else {
                task.result.completeExceptionally(error);
            }
        }
        if (next != null) start(next);
    }

    private static final class Task<T> {
        private final Supplier<CompletableFuture<T>> operation;
        private final CompletableFuture<T> result = new CompletableFuture<>();
        /**
         * Volatile so that cancel, running on another thread, sees the delegate that start
         * assigned.
         */
        private volatile CompletableFuture<T> delegate;

        private Task(Supplier<CompletableFuture<T>> operation) {
            this.operation = operation;
        }

        private void cancel() {
            // Cancels the caller-facing future first, so a later start sees it and cancels the
            // delegate as well.
            result.cancel(false);
            CompletableFuture<T> running = delegate;
            if (running != null) running.cancel(true);
        }
    }
}
