/*
 * Gathers device, network, app and hardware descriptors for a reporting component and caches each
 * in a static field, so later calls through any instance skip the lookup. Several getters share
 * one pattern: return the cached value if set; otherwise query the platform, a file under /proc,
 * or a shell command; on failure store the sentinel "unknown" and return an empty string, so a
 * failed lookup is not retried for the life of the process. Shell commands go through execCommand,
 * which returns the first output line, hashed with md5 when the command is a package path query.
 * getCommandMap batches such commands into the shared commandCache, which runTimeExecCurpkg reads
 * first. generateUuid combines build properties, the caller's device id and a DRM id into a UUID
 * cached for the process, while getInstallId keeps a random id in shared preferences so it
 * persists across launches.
 */
package com.cs.report.center;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.UnsupportedSchemeException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reached through getInstance, but every cache is static, so separately constructed instances
 * still share all cached values.
 */
public class TrackingUtil {
    /**
     * An empty string means not yet looked up; for the fields that use the sentinel, "unknown"
     * means looked up and failed.
     */
    public static String androidId = "";
    public static String macAddress = "";
    public static String deviceId = "";
    public static String hardware = "";
    public static String versionName = "";
    public static String networkType = "";
    public static String screenSize = "";
    public static String operator = "";
    /**
     * Zero until a screen getter runs; both getters always fill width and height together.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Null until getInstallId loads or creates it.
     */
    public static String installId;
    /**
     * DRM id used by generateUuid, replaced by the caller's device id when the DRM lookup gives
     * "unknown".
     */
    public static String drmId = "";
    /**
     * Once set, generateUuid returns it even when called with a different device id.
     */
    public static String uuid = "";


    public String getAndroidId(Context context) {
        assert context != null;
        // Emptiness is the only test, so if the setting yields null or empty, the next call
        // queries again.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            return androidId;
        }
        return androidId;
    }

    /**
     * 品牌
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * The result has the form width*height in pixels; for example, a 1080 by 2400 display gives
     * "1080*2400".
     */
    public String getScreenSize(Context context) {
        if (TextUtils.isEmpty(screenSize)) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null) {
                screenSize = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
            } else if (context instanceof Activity) {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager()
                        .getDefaultDisplay().getMetrics(dm);
                screenSize = dm.widthPixels + "*" + dm.heightPixels;
            }
            // Neither source filled the value, so mark it "unknown" and later calls return ""
            // without querying again.
            if (TextUtils.isEmpty(screenSize)) {
                screenSize = "unknown";
                return "";
            }
        } else {
            if ("unknown".equals(screenSize)) {
                return "";
            }
        }
        return screenSize;
    }

    /**
     * 设备型号
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取 MAC 地址
     */
    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            Process infProcess = null;
            InputStreamReader infStream = null;
            LineNumberReader infReader = null;
            try {
                // Parses the output of "ip link": the wlan0 header line sets a flag, and the next
                // link/ether line supplies the address.
                infProcess = Runtime.getRuntime().exec("ip link ");
                infStream = new InputStreamReader(infProcess.getInputStream());
                infReader = new LineNumberReader(infStream);
                String str = null;
                boolean foundWlan0 = false;
                while ((str = infReader.readLine()) != null) {
                    // 找到wlan0接口
                    if (str.contains(": wlan0:")) {
                        foundWlan0 = true;
                    }
                    // 在wlan0接口下找link/ether
                    if (foundWlan0 && str.contains("link/ether")) {
                        // Splitting on single spaces keeps the line's leading indentation as empty
                        // tokens. With four leading spaces the tokens are four empty strings, then
                        // "link/ether", then the address, so index 5 holds the address.
                        String[] words = str.split(" ");
                        if (words != null && words.length > 5) {
                            macAddress = words[5];
                        }
                        // Clearing the flag means a later link/ether line counts only if another
                        // wlan0 header precedes it. The loop keeps reading, so a later match would
                        // overwrite the value.
                        foundWlan0 = false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // also closes the stream the reader reads
                if (infProcess != null) {
                    infProcess.destroy();
                }
            }
        } else {
            if ("unknown".equals(macAddress)) {
                return "";
            }
        }

        // Reached both after a fresh scan and from the cached branch holding a real value; only an
        // empty result becomes the "unknown" sentinel.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "unknown";
            return "";
        }

        return macAddress;
    }

    /**
     * 获取操作系统版本
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取当前的网络类型(WIFI,2G,3G...)
     *
     * @param context 上下文
     * @return 当前的网络类型
     */
    public String getNetworkType(Context context) {
        // There is no sentinel here: the first result, including "NETWORK_OTHER", is kept for the
        // process, so a later change of connection is not reflected.
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            networkType = "NETWORK_OTHER";
            return networkType;
        }

        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            networkType = "NETWORK_OTHER";
            return networkType;
        }

        // Wi-Fi is tested before mobile, so a device with both connected or connecting reports
        // NETWORK_WIFI.
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED ||
                        state == NetworkInfo.State.CONNECTING) {
                    networkType = "NETWORK_WIFI";
                    return networkType;
                }
            }
        }

        NetworkInfo mobileInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileInfo == null) {
            networkType = "NETWORK_OTHER";
            return networkType;
        }
        NetworkInfo.State state = mobileInfo.getState();
        String netSubtypeName = mobileInfo.getSubtypeName();
        if (state != null) {
            if (state == NetworkInfo.State.CONNECTED ||
                    state == NetworkInfo.State.CONNECTING) {
                // The state test uses mobileInfo, but the subtype is read from the active network.
                int subType = activeNetInfo.getSubtype();
                switch (subType) {
                    // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "NETWORK_2G";
                        return networkType;


                    // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "NETWORK_3G";
                        return networkType;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "NETWORK_4G";
                        return networkType;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        networkType = "NETWORK_5G";
                        return networkType;
                    // Unlisted subtypes fall back to the subtype name. For example, "WCDMA" gives
                    // NETWORK_3G, and any other name gives NETWORK_OTHER.
                    default:
                        if (netSubtypeName.equalsIgnoreCase("TD-SCDMA")
                                || netSubtypeName.equalsIgnoreCase("WCDMA")
                                || netSubtypeName.equalsIgnoreCase("CDMA2000")) {
                            networkType = "NETWORK_3G";
                        } else {
                            networkType = "NETWORK_OTHER";
                        }
                        return networkType;
                }
            }

        }
        // Reached when the mobile state is null or is neither connected nor connecting.
        networkType = "NETWORK_OTHER";

        return networkType;
    }

    /**
     * 获取mediadrm id
     */
    public String getdrmId() {
        // Nothing is cached here; generateUuid stores the result in drmId. "unknown" is returned
        // when the scheme is not supported.
        String uuid = "unknown";
        android.media.MediaDrm mediaDrm = null;
        try {
            UUID wideVineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new android.media.MediaDrm(wideVineUuid);
            // The property is a byte array, turned by toHex into lowercase hex with two characters
            // per byte.
            byte[] mediaDrmId = mediaDrm.getPropertyByteArray(android.media.MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            uuid = toHex(mediaDrmId);
        } catch (UnsupportedSchemeException e) {
            e.printStackTrace();
        } finally {
            // Releases the MediaDrm object whether or not the property read succeeded.
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }
        return uuid;
    }

    /**
     * 获取系统屏幕方向
     */
    public String getOrientation(Context context) {

        // Maps portrait to "1" and landscape to "2". Any other value, such as undefined, gives
        // "0".
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "1";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "2";
        } else {
            return "0";
        }
    }

    /**
     * 获取设备高度（px）
     */
    public String getScreenHeight(Context context) {
        // The cache test looks only at height, so while height is zero every call queries again.
        if (screenHeight > 0) {
            return screenHeight + "";
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } else if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        // Gives "0" when neither metrics source was available.
        return screenHeight + "";
    }

    /**
     * 获取设备宽度（px）
     */
    public String getScreenWidth(Context context) {
        // The cache test looks only at width, so while width is zero every call queries again.
        if (screenWidth > 0) {
            return screenWidth + "";
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } else if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        return screenWidth + "";
    }

    /**
     * Prefers the "bpkg" entry, which getCommandMap fills from the same pm path query. Otherwise
     * it runs the query once and keeps the md5 of its first output line in curPkgPath. Once either
     * cache holds a value, the packageName argument no longer matters.
     */
    public String runTimeExecCurpkg(String packageName) {
        if (commandCache.size() > 0) {
            if (commandCache.containsKey("bpkg")) {
                return commandCache.get("bpkg");
            }
        }
        if (TextUtils.isEmpty(curPkgPath)) {
            curPkgPath = execCommand("pm path " + packageName);
            // runtime was assigned inside execCommand, so here it holds the process Runtime and
            // the call requests a garbage collection.
            if (runtime != null) {
                runtime.gc();
            }
            if (TextUtils.isEmpty(curPkgPath)) {
                // "unkown" is spelled as it stands; it is this method's own sentinel, tested again
                // below.
                curPkgPath = "unkown";
                return "";
            }
        } else {
            if ("unkown".equals(curPkgPath)) {
                return "";
            }
        }
        return curPkgPath;
    }

    /**
     * 获取运营商信息
     */
    public String getOperator(Context context) {
        // Maps the SIM operator code by prefix to one of three fixed labels. Any other code,
        // including an empty one, ends as the "unknown" sentinel.
        if (TextUtils.isEmpty(operator)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                if (simOperator.startsWith("46000")
                        || simOperator.startsWith("46002")) {
                    operator = "移动";
                } else if (simOperator.startsWith("46001")) {
                    operator = "联通";
                } else if (simOperator.startsWith("46003")) {
                    operator = "电信";
                }
            }
            if (TextUtils.isEmpty(operator)) {
                operator = "unknown";
                return "";
            }
        } else {
            if ("unknown".equals(operator)) {
                return "";
            }
        }

        return operator;
    }

    public String getVersionName(Context context) {
        // A null or empty versionName is not cached, so the next call asks the package manager
        // again.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // Returns "" without caching, so a later call retries the lookup.
            return "";
        }

        return versionName;
    }

    /**
     * 获取安装id
     */
    public String getInstallId(Context context) {
        // Looks first in memory, then under the "InstallId" key of the "traking_center"
        // preferences file.
        if (!TextUtils.isEmpty(installId)) {
            return installId;
        }

        SharedPreferences sp = context.getSharedPreferences("traking_center", Context.MODE_PRIVATE);
        installId = sp.getString("InstallId", "");

        if (TextUtils.isEmpty(installId)) {
            // A new random UUID is stored with apply, which writes asynchronously, so later
            // launches read back the same id.
            installId = UUID.randomUUID().toString();
            sp.edit().putString("InstallId", installId).apply();
        }

        return installId;
    }

    /**
     * 获取cpu硬件型号
     */
    public String getHardware() {

        // A cached "unknown" means an earlier read found nothing, so the file is not read again.
        if (!TextUtils.isEmpty(hardware)) {

            if ("unknown".equals(hardware)) {

                return "";
            }
            return hardware;
        }


        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);

            String lineString;
            while ((lineString = reader.readLine()) != null) {
                if (TextUtils.isEmpty(lineString)) {
                    continue;
                }
                // Splits at the first colon followed by whitespace into at most two parts. For
                // example, "Hardware\t: X" gives a key that trims to "Hardware" and the value "X".
                String[] split = lineString.split(":\\s+", 2);
                if (TextUtils.equals(split[0].trim(), "Hardware")) {
                    hardware = split[1];
                    break;
                }
            }

            reader.close();
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // An I/O error or a file without a Hardware line leaves the value empty, which becomes the
        // sentinel.
        if (TextUtils.isEmpty(hardware)) {
            hardware = "unknown";
            return "";
        }
        return hardware;
    }

    /**
     * Returns the lowercase hex MD5 of the text's UTF-8 bytes, 32 characters long, or null if the
     * algorithm or charset is unavailable.
     */
    public String md5(String text) {
        byte[] hash = new byte[0];
        try {
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 so every byte takes two characters; for example, 0x0a becomes
            // "0a", not "a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Set lazily by execCommand and reused for the gc requests after batches of commands.
     */
    public static Runtime runtime;
    /**
     * Holds the md5 of the pm path output for the package, or the sentinel "unkown".
     */
    public static String curPkgPath;

    /**
     * Filled only by getCommandMap and only with non-empty results, keyed by that method's names.
     * Once it holds any entry, it is never rebuilt.
     */
    public static Map<String, String> commandCache = new HashMap<>();

    public String execCommand(String command) {
        List<String> retList = new ArrayList<>();
        Process process = null;
        try {
            if (runtime == null) {
                runtime = Runtime.getRuntime();
            }
            // Runtime.exec with a single string splits it on whitespace and runs it without a
            // shell, so pipes or redirects in the string are not interpreted.
            process = runtime.exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String tmp = null;
            // Reads every line so the process output is drained, though only the first line is
            // used.
            while ((tmp = reader.readLine()) != null) {
                retList.add(tmp);
            }
            reader.close();
        } catch (Throwable t) {

        } finally {
            // also closes the stream the reader reads when it failed
            if (process != null) {
                process.destroy();
            }
        }
        if (retList.size() > 0) {
            // package paths are reported as their md5 hash
            if(command.contains("pm path")){
                return md5(retList.get(0).trim());
            }

            // Other commands, such as the cat reads in getCommandMap, return their first line,
            // trimmed.
            return retList.get(0).trim();
        }

        return "";
    }

    public String getDeviceId(Context ctx) {
        if (!TextUtils.isEmpty(deviceId)) {
            if ("unknown".equals(deviceId)) {
                return "";
            }
            return deviceId;
        }

        try {
            // Without READ_PHONE_STATE, without a telephony service, or on any exception, the
            // result is empty and gets cached as "unknown". A permission granted later therefore
            // has no effect until the process restarts.
            if (ctx.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                deviceId = "";
            } else {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = "";
                }
            }
        } catch (Exception e) {
            deviceId = "";
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "unknown";
            return "";
        }
        return deviceId;
    }

    public Map<String, String> getCommandMap(String packageName) {
        // Returns early when the cache has any entry. If every command failed, the cache stays
        // empty and the next call runs them all again.
        if (commandCache.size() > 0) {
            return commandCache;
        }
        // Each key names its result in the cache; the pm path entries hold md5 hashes of the path
        // line, and the cat entries hold the file's first line.
        Map<String, String> commandMap = new HashMap<>();
        commandMap.put("serial_number", "cat /sys/devices/soc0/serial_number");
        commandMap.put("mmcserial", "cat /sys/block/mmcblk0/device/serial");
        commandMap.put("cid", "cat /sys/block/mmcblk0/device/cid");
        commandMap.put("boot_id", "cat /proc/sys/kernel/random/boot_id");
        commandMap.put("bpkg", "pm path " + packageName);
        commandMap.put("wechatpkg", "pm path " + "com.tencent.mm");
        commandMap.put("alipayGphonepkg", "pm path " + "com.eg.android.AlipayGphone");
        commandMap.put("hihonorIdpkg", "pm path " + "com.hihonor.id");
        commandMap.put("hwidpkg", "pm path " + "com.huawei.hwid");
        commandMap.put("heytapopenid", "pm path " + "com.heytap.openid");
        commandMap.put("douyin", "pm path " + "com.ss.android.ugc.aweme");
        commandMap.put("vivogallery", "pm path " + "com.vivo.gallery");
        commandMap.put("miuianalytics", "pm path " + "com.miui.analytics");

        commandMap.put("chip_id_unique_id", "cat /sys/devices/system/chip-id/unique_id");

        // HashMap iteration order is unspecified, so the commands run in no set order. A command
        // whose result is empty is left out of the cache.
        for (Map.Entry<String, String> entry : commandMap.entrySet()) {
            String key = entry.getKey();
            String result = execCommand(entry.getValue());
            if (!TextUtils.isEmpty(result)) {
                commandCache.put(key, result);
            }
        }
        if (runtime != null) {
            runtime.gc();
        }

        // Returns the static cache itself, not a copy, so a caller's changes are seen by later
        // calls.
        return commandCache;
    }

    public String generateUuid(String device_id) {
        try {
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }
            // The DRM lookup runs only while drmId is empty; after that, the stored value is
            // reused.
            if (TextUtils.isEmpty(drmId)) {
                drmId = getdrmId();
            }
            // getdrmId gives "unknown" where the device has no DRM id
            if (TextUtils.isEmpty(drmId) || "unknown".equals(drmId)) {
                drmId = device_id;
            }
            // Builds a fixed prefix, then one digit per build field (its length mod 10), then the
            // device id, the DRM id and a last digit for DISPLAY. For example, a BRAND of length
            // 12 contributes the digit 2.
            StringBuilder combineStr = new StringBuilder();
            combineStr.append("9377756");
            combineStr.append(Build.BOARD.length() % 10);
            combineStr.append(Build.BRAND.length() % 10);
            combineStr.append(Build.DEVICE.length() % 10);
            combineStr.append(Build.HARDWARE.length() % 10);
            combineStr.append(Build.ID.length() % 10);
            combineStr.append(Build.MODEL.length() % 10);
            combineStr.append(Build.PRODUCT.length() % 10);
            combineStr.append(Build.SERIAL.length() % 10);

            combineStr.append(device_id);
            combineStr.append(drmId);
            combineStr.append(Build.DISPLAY.length() % 10);

            // Writes the combined string to standard output.
            System.out.println(combineStr.toString());
            // Each 32-bit hashCode is sign-extended to 64 bits. For example, a hashCode of -1
            // fills its half of the UUID with all one bits.
            UUID deviceUUID = new UUID(combineStr.hashCode(), ((drmId).hashCode()));
            uuid = deviceUUID.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return device_id;
        }
        return uuid;
    }

    /**
     * Produces lowercase hex with two characters per byte and no separators; an empty array gives
     * "".
     */
    public static String toHex(byte[] data) {
        StringBuilder result = new StringBuilder();

        for (byte b : data) {
            String hexString = Integer.toHexString(b & 0xFF);

            if (hexString.length() == 1) {
                result.append('0');
            }

            result.append(hexString);
        }

        return result.toString();
    }

    /**
     * Computes HMAC-MD5 over the UTF-8 data, keyed with the UTF-8 key, and returns 32 hex
     * characters. Any failure is rethrown unchecked.
     */
    public String hmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            mac.update(data.getBytes("UTF-8"));
            return toHex(mac.doFinal());
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public volatile static TrackingUtil instance;

    public static TrackingUtil getInstance() {

        // The unlocked check avoids synchronizing on every call; the second check inside the lock
        // ensures racing threads create only one instance.
        if (instance == null) {
            synchronized (TrackingUtil.class) {
                if (instance == null) {
                    instance = new TrackingUtil();
                }
            }
        }
        return instance;
    }

    public String getEmptyValue(){
        return "";
    }
}
