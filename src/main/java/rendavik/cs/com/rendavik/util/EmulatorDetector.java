/*
 * Decides once per process whether the app runs on an emulator and remembers the answer in shared
 * preferences. isEmulator runs, in order, a hardware-property check, a build-flavor check, a
 * file-existence check and VerifyDevice.verify, stopping at the first positive result. It stores
 * the outcome under a preference key. Later calls in the same process skip the checks and read the
 * stored value back. System properties are read through reflection, because SystemProperties is
 * not part of the public SDK.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import java.io.File;
import java.lang.reflect.Method;

public class EmulatorDetector {

    private static final String EMULATOR_CHECKED = "emulator_checked";
    /**
     * This flag is per process and is not persisted, so the checks run again after each restart
     * and overwrite the stored preference.
     */
    private static boolean isChecked=false;

    public interface DetectCallback {
        void hasLimited(boolean hasLimited);
    }

    /**
     * 判断是否为模拟器
     *
     * @return true为模拟器
     */
    public static boolean isEmulator(Context context) {
        // The cached path trusts the preference alone. If it is absent, it defaults to false.
        if (isChecked){
            if ((boolean) SharedPreferenceUtil.getPreference(context, EMULATOR_CHECKED,false)){
                Logger.e("DriverType", "当前是模拟器");
            }else {
                Logger.e("DriverType", "当前不是模拟器");
            }
            return (boolean) SharedPreferenceUtil.getPreference(context, EMULATOR_CHECKED,false);
        }else {
            // The flag is set before the checks run, so a second call that arrives during this one
            // reads the preference, which may not have been written yet.
            isChecked=true;
            // Short-circuit evaluation keeps the cheap property lookups first. VerifyDevice.verify
            // runs only when all three local checks are negative.
            boolean result = (checkPlatform()
                    || checkFlavor()
                    || checkFile()
                    || VerifyDevice.verify(context)
            );
            SharedPreferenceUtil.savePreference(context, EMULATOR_CHECKED,result);
            if (result){
                Logger.e("DriverType", "当前是模拟器");
            }else {
                Logger.e("DriverType", "当前不是模拟器");
            }
            return result;
        }
    }

    /**
     * 根据cpu名字
     */
    private static boolean checkPlatform() {
        String hardware = getProperty("ro.hardware");
        if (hardware == null) {
            return false;
        }
        // The comparison is case-insensitive because the value is lowercased first. Only exact
        // matches count, not substrings.
        switch (hardware.toLowerCase()) {
            case "android_x86":
            case "vbox86":
            case "cancro":
            case "ttvm_x86":
            case "intel":
            case "nox":
            case "mumu":
            case "vbox":
            case "ttvm":
                return true;
        }
        return false;
    }

    /**
     * 根据build.prop
     */
    private static boolean checkFlavor() {
        String flavor  = getProperty("ro.build.flavor");
        if (flavor == null ) {
            return false;
        }
        // Same case-insensitive exact match as checkPlatform, applied to ro.build.flavor.
        switch (flavor.toLowerCase()){
            case "aosp-user":
            case "vbox":
            case "aosp_shamu-user":
            case "sdk_gphone":
                return true;

        }

        return false;
    }


    /**
     * 检测模拟器文件
     */
    private static boolean checkFile() {
        String[] paths = {
                "/sys/module/vboxguest",
                "/sys/module/vboxsf",
                "/system/app/com.mumu.launcher/com.mumu.launcher.apk",
                "/system/bin/TianTian.ini",
                "/init.shamu.rc"};

        // Any single existing path is enough to report an emulator.
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 使用反射得到getprop指令
     */
    private static String getProperty(String propName) {
        String value = null;
        try {
            // Calls the static method SystemProperties.get(String) through reflection. Any
            // failure, such as a missing class or method or an access error, is swallowed, and
            // value stays null.
            Class cl = Class.forName("android.os.SystemProperties");
            Method getter = cl.getMethod("get", String.class);
            Object result;
            result =  getter.invoke(null, propName);
            if (result != null) {
                value = (String) result;
            }
        } catch (Exception iAE) {
        }


        // Both a failed lookup and an empty property are turned into null, so callers need only a
        // null check.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value;
    }
}
