/*
 * Collects device facts for reporting: device id, current time, network operator name and screen
 * resolution. A lazily created shared instance is returned by getInstance. The instance keeps no
 * data, so each method reads fresh values on every call.
 */
package rendavik.cs.com.rendavik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceManager {
    private static DeviceManager deviceManager;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static DeviceManager getInstance() {
        if (null == deviceManager) {
            synchronized (DeviceManager.class) {
                if (null == deviceManager) {
                    deviceManager = new DeviceManager();
                }
            }
        }
        return deviceManager;
    }

    @SuppressLint("MissingPermission")
    public String getImei(Context context) {
        String imei = "";
        // Any Throwable is swallowed, for example a SecurityException when the phone-state
        // permission is missing, and the empty string is returned. Whatever getDeviceId returns is
        // passed through unchanged.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null){
                imei = telephonyManager.getDeviceId();
            }
        } catch (Throwable e) {
        }
        return imei;
    }

    /**
     * 获取当前系统的时间（年月日+时分秒）
     */
    public String getTime() {
        // Uses the device's default time zone, giving an eight-digit date, a space, then 24-hour
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    public String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null){
            // Returns the name of the registered network operator. This can be empty when there is
            // no service.
            return tm.getNetworkOperatorName();
        }else {
            return "";
        }
    }

    public String getResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            // Width and height follow the current orientation, so a 1080 by 2340 portrait screen
            // gives "1080*2340" and the swapped values in landscape.
            return widthPixels+"*"+heightPixels;
        } else {
            return "";
        }
    }

}
