/*
 * Replays the report held in a KeyRefreshCallback by passing its fields to insertData on a worker
 * thread.
 */
package com.cs.report.center;

public class KeyRefreshRunnable implements Runnable {
    public final KeyRefreshCallback callback;
    public KeyRefreshRunnable(KeyRefreshCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.manager.insertData(callback.context, callback.eventId, callback.map);
    }
}
