/*
 * Alternates scan and pause phases on two threads. The producer puts 0, sleeps for the scan
 * period, puts 1, sleeps for the pause period and repeats. The consumer takes each value and runs
 * onStart for 0 and onStop for 1. The one-slot queue makes the producer wait until the previous
 * value is taken, so the two stay at most one message apart. stop() interrupts only the producer,
 * which then queues -1 to end the consumer. Each scheduler runs once, because its threads cannot
 * be started again.
 */
package com.kontakt.sdk.android.manager;

import com.kontakt.sdk.android.config.ScanIntervals;
import com.kontakt.sdk.android.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class ScanScheduler {

    private final static String TAG = ScanScheduler.class.getSimpleName();
    private final ScanIntervals timing;
    /**
     * With capacity 1, each put blocks until the consumer has taken the prior value, so a slow
     * onStart or onStop delays the next phase.
     */
    private final BlockingQueue<Integer> messages;
    private final Thread producerThread;
    private final Thread consumerThread;
    private final Runnable onStart;
    private final Runnable onStop;

    private ScanScheduler(Builder builder) {
        this.timing = builder.timing;
        this.onStart = builder.onStartTask;
        this.onStop = builder.onStopTask;
        this.messages = new LinkedBlockingQueue<>(1);
        this.producerThread = new Thread(new ProducerTask(), "monitor-message-producer-thread");
        this.consumerThread = new Thread(new ConsumerTask(), "monitor-message-consumer-thread");
    }

    void start() {
        // Both Thread objects are single-use: a second start() throws IllegalThreadStateException.
        consumerThread.start();
        producerThread.start();
    }

    void stop() {
        // The consumer is not interrupted here; it stops when it takes the -1 the producer queues
        // on its way out, after any task it is running has finished.
        producerThread.interrupt();
    }


    /**
     * There are no defaults: set timing and both tasks before build(), since the producer reads
     * timing and the consumer runs both tasks without null checks.
     */
    static class Builder {
        private Runnable onStartTask;
        private Runnable onStopTask;
        private ScanIntervals timing;

        public Builder setOnStart(Runnable onStartTask) {
            this.onStartTask = onStartTask;
            return this;
        }

        public Builder setTiming(ScanIntervals timing) {
            this.timing = timing;
            return this;
        }

        public ScanScheduler build() {
            return new ScanScheduler(this);
        }

        public Builder setOnStop(Runnable onStopTask) {
            this.onStopTask = onStopTask;
            return this;
        }
    }


    private class ProducerTask implements Runnable {
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Logger.debug(TAG, ": Starting monitoring");
                    messages.put(0);
                    //start scanning
                    TimeUnit.MILLISECONDS.sleep(timing.getScanPeriod());
                    Logger.debug(TAG, ": Stopping monitoring");
                    messages.put(1);
                    TimeUnit.MILLISECONDS.sleep(timing.getPausePeriod());
                }
                Logger.debug(TAG, ": Dismissing consumer thread");
                // Reached when the loop sees the interrupt flag still set; put() may then throw at
                // once, in which case the catch below queues -1 instead.
                messages.put(-1);
            } catch (InterruptedException ex) {
                // Throwing InterruptedException has cleared the flag, so this put can wait for the
                // slot and deliver -1 unless it is interrupted again.
                try {
                    //the thread has been interrupted while waiting so force the consumer thread to interrupt
                    messages.put(-1);
                } catch (InterruptedException ie) {
                    Logger.debug(TAG, "Monitoring interrupted");
                }
            }
        }
    }

    private class ConsumerTask implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    int message = messages.take();
                    switch (message) {
                        case 0:
                            // Tasks run on this consumer thread, one at a time, in queue order.
                            onStart.run();
                            break;
                        case 1:
                            onStop.run();
                            break;
                        default:
                            /**
                             * Any value other than 0 or 1 ends the consumer loop.
                             */
                            throw new InterruptedException();
                    }
                }
            } catch (InterruptedException ex) {
                Logger.debug(TAG, ": Consumer thread interrupted");
            }
        }
    }
}
