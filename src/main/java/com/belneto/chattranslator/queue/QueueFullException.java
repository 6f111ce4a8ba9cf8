/*
 * Unchecked error that TranslationJobQueue uses to fail a submission when its waiting list is
 * full.
 */
package com.belneto.chattranslator.queue;

public final class QueueFullException extends RuntimeException {
    public QueueFullException() {
        super("Translation queue is full");
    }
}
