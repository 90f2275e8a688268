package com.lorletix.assistant.api.voicesdk.core;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Holds work until the service connection is marked ready, then runs it in the order it came.
 * Work may be handed in from any thread.
 */
public class SafeServiceExecutor {
    private final Queue<Runnable> mPending = new ArrayDeque<>();
    private boolean mIsReady;

    public synchronized boolean isReady() {
        return mIsReady;
    }

    /**
     * Marking ready runs the held work outside the lock. It stays not ready until the queue is
     * empty, so work handed in meanwhile is queued behind it rather than run ahead of it.
     */
    public void setReady(boolean ready) {
        if (!ready) {
            synchronized (this) {
                mIsReady = false;
            }
            return;
        }
        // Polling and setting ready happen in one lock hold, so a task queued between two polls is
        // still run by this loop. If a task throws, the loop stops with ready still false and the
        // rest stay queued.
        while (true) {
            Runnable next;
            synchronized (this) {
                next = mPending.poll();
                if (next == null) {
                    mIsReady = true;
                    return;
                }
            }
            next.run();
        }
    }

    /**
     * When ready, the task runs at once on the caller's thread. Otherwise it waits for
     * setReady(true).
     */
    public void safeExecute(Runnable runnable) {
        synchronized (this) {
            if (!mIsReady) {
                mPending.add(runnable);
                return;
            }
        }
        runnable.run();
    }
}
