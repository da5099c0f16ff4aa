/*
 * Holds one pending report (manager, context, event id and data map) until a key fetch succeeds,
 * then sends it on a new thread.
 */
package com.cs.report.center;

import android.content.Context;

import java.util.Map;

public class KeyRefreshCallback implements ReportCenterManager.refreshCallback {
    public final ReportCenterManager manager;
    public final Context context;
    public final String eventId;
    public final Map map;

    public KeyRefreshCallback(ReportCenterManager manager, Context context, String eventId, Map map) {
        this.manager = manager;
        this.context = context;
        this.eventId = eventId;
        this.map = map;
    }

    @Override
    public void onKeyRefreshed(String newKey) {
        // The new key is not passed on, because insertData reads the manager's key field, which
        // fetchKey sets before calling back.
        new Thread(new KeyRefreshRunnable(this)).start();
    }
}
