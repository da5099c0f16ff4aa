/*
 * Device and app facts for requests and updates. Most methods forward to TrackingUtil or
 * DeviceManager. getpublicData bundles six values into a map of common request parameters, and
 * isUpdata compares the server version with the installed one segment by segment.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cs.csgamesdk.util.OaIdUtils;
import com.cs.report.center.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备与应用信息；能由 TrackingUtil、DeviceManager 取得的都交给它们。
 */
public class DevicesUtil {

    public static String getIMEI(Context context) {
        return TrackingUtil.getInstance().getDeviceId(context);
    }

    public static String getMac(Context context) {
        return TrackingUtil.getInstance().getMacAddress();
    }

    /** 有线网卡 eth0 的 MAC，没有时为空 */
    public static String getEther() {
        // The result is trimmed because the sysfs file ends in a newline.
        return UniqueIDUtil.readFile("/sys/class/net/eth0/address").trim();
    }

    public static String getAndroidId(Context context) {
        return TrackingUtil.getInstance().getAndroidId(context);
    }

    public static String getdrmId() {
        return TrackingUtil.getInstance().getdrmId();
    }

    public static String getVersionName(Context context) {
        return TrackingUtil.getInstance().getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDisplay(Context context) {
        return DeviceManager.getInstance().getResolution(context);
    }

    public static String getCarrierType(Context context) {
        return TrackingUtil.getInstance().getOperator(context);
    }

    public static String buildNetworkState(Context context) {
        return TrackingUtil.getInstance().getNetworkType(context);
    }

    /** 每个请求都带上的设备公共参数 */
    public static Map<String, String> getpublicData(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("device_imei", getIMEI(context));
        data.put("androidid", getAndroidId(context));
        // getOAID is called twice; a null becomes an empty string, so this key never maps to null.
        data.put("device_oaid", OaIdUtils.getOAID() == null ? "" : OaIdUtils.getOAID());
        data.put("device_brand", Build.BRAND);
        data.put("device_model", Build.MODEL);
        data.put("app_version", getVersionName(context));
        return data;
    }

    /**
     * 服务器版本是否比当前应用新：按点分隔的数字逐段比较，缺的段当作 0。
     */
    public static boolean isUpdata(Context context, String version) {
        // For example, server 1.2.10 against local 1.2.9 compares 1=1, then 2=2, then 10>9, and
        // returns true. 1.2 against 1.2.0 pads the missing segment with 0 and returns false, as
        // equal versions do.
        String[] server = version.trim().split("\\.");
        String[] local = getVersionName(context).trim().split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? parse(server[i]) : 0;
            int l = i < local.length ? parse(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            // Non-digits are stripped before parsing, so 3b reads as 3. A segment with no digits,
            // or too large for an int, becomes 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
