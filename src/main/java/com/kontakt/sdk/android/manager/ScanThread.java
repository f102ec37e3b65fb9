/*
 * Wraps one task in a restartable thread with a three-state lifecycle. start() launches a new
 * thread from the factory only when READY. stop() interrupts it and returns to READY, so a later
 * start() creates a fresh thread, while cancel() moves to FINISHED for good. Every state change
 * happens inside a synchronized method.
 */
package com.kontakt.sdk.android.manager;

import com.kontakt.sdk.android.util.Logger;

import java.util.concurrent.ThreadFactory;

final class ScanThread {

    private final static String TAG = ScanThread.class.getSimpleName();
    /**
     * Shared by all instances; every thread it makes is named force-scan-thread.
     */
    private static final ThreadFactory factory = new ScanThreadFactory();
    private final Runnable task;
    private Thread thread;
    private State state;

    private enum State {
        READY, RUNNING, FINISHED
    }

    private ScanThread(Runnable task) {
        this.task = task;
        state = State.READY;
    }

    static ScanThread create(Runnable task) {
        return new ScanThread(task);
    }

    private void setState(ScanThread.State state) {
        this.state = state;
    }

    synchronized void start() {
        if (isReady()) {
            thread = factory.newThread(task);
            thread.start();
            setState(State.RUNNING);
        }
    }

    synchronized void stop() {
        if (isRunning()) {
            // interrupt() only requests an end, and the reference is dropped without waiting, so
            // after stop() and start() the old thread may still be finishing while the new one
            // runs.
            thread.interrupt();
            thread = null;
            setState(State.READY);
        }
    }

    synchronized void cancel() {
        if (!isFinished()) {
            // thread is null when cancel() follows stop() or comes before any start(); then only
            // the state changes.
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            // FINISHED is terminal: start() requires READY and stop() requires RUNNING, so neither
            // acts afterwards.
            setState(State.FINISHED);
        }
    }

    public synchronized boolean isRunning() {
        return state == State.RUNNING;
    }

    public synchronized boolean isFinished() {
        return state == State.FINISHED;
    }

    public synchronized boolean isReady() {
        return state == State.READY;
    }

    private static class ScanThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "force-scan-thread");
            // The handler logs the throwable and its message, then wraps it in a RuntimeException.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Logger.debug(ex);
                    Logger.error(TAG, ": Uncaught exception thrown: " + ex.getMessage());
                    throw new RuntimeException(ex);
                }
            });
            return thread;
        }

    }
}
