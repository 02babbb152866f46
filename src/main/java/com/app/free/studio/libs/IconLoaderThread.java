package com.app.free.studio.libs;

import java.util.LinkedList;

/**
 * A worker thread that hands queued objects one by one, in the order they were queued, to
 * process(). It waits while the queue is empty or it is paused, and ends on shutdown().
 */
public abstract class IconLoaderThread extends Thread {
    private final LinkedList<Object> queue = new LinkedList<Object>();
    private boolean paused;
    private boolean stopped;

    /** Runs on this thread for each queued object. */
    protected abstract void process(Object obj);

    /** Queues an object once; one already waiting is not queued again. */
    public final void enqueue(Object obj) {
        synchronized (queue) {
            // contains compares by equals and scans the whole queue.
            if (!queue.contains(obj)) {
                queue.add(obj);
            }
            // Wakes run, which waits on this same monitor.
            queue.notifyAll();
        }
    }

    /** While paused, queued objects wait; the queue keeps filling. */
    public final void setPaused(boolean paused) {
        synchronized (queue) {
            this.paused = paused;
            queue.notifyAll();
        }
    }

    /** Drops what is still queued and ends the thread after the object in progress. */
    public final void shutdown() {
        synchronized (queue) {
            stopped = true;
            // With stopped set, run returns before it takes another object.
            queue.clear();
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            Object next;
            synchronized (queue) {
                // The condition is checked again after every wake, since wait can return without a
                // notify.
                while (!stopped && (paused || queue.isEmpty())) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread and leaves queued objects where they are.
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                next = queue.removeFirst();
            }
            try {
                // process runs outside the lock, so enqueue, setPaused and shutdown do not wait
                // for it.
                process(next);
            } catch (Exception e) {
                // A failing object does not end the thread and is not retried.
                e.printStackTrace();
            }
        }
    }
}
