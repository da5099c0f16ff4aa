package com.cs.report.center;

/**
 * One analytics event as handed to ReportCenterManager.reportEvent.
 */
public class EventItem {
    public int actionId;
    public String eventName;
    public int actionValue;
    public String registerReferer;
    public String reason;
    // false: android id and IMEI are not read for this event
    public boolean collectDeviceInfo;

    public EventItem(int actionId, String eventName, int actionValue, String registerReferer,
                     String reason, boolean collectDeviceInfo) {
        this.actionId = actionId;
        this.eventName = eventName;
        this.actionValue = actionValue;
        this.registerReferer = registerReferer;
        this.reason = reason;
        this.collectDeviceInfo = collectDeviceInfo;
    }
}
