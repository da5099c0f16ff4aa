/*
 * Decides whether the device looks like an emulator. It first lower-cases several Build fields and
 * matches them against emulator markers; only if none match does it ask the telephony service for
 * the network operator name.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Last emulator check of EmulatorDetector: emulator markers in the Build fields, or the emulator's
 * network operator name "Android".
 */
public class VerifyDevice {

    public static boolean verify(Context context) {
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        String product = Build.PRODUCT.toLowerCase();
        String hardware = Build.HARDWARE.toLowerCase();
        // A single marker is enough; BRAND and DEVICE are not lower-cased here and must both start
        // with generic.
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("sdk_gphone")
                || model.contains("emulator") || model.contains("android sdk built for") || model.contains("sdk_gphone")
                || product.startsWith("sdk") || product.contains("_sdk") || product.contains("vbox86")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")
                || Build.MANUFACTURER.toLowerCase().contains("genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as a real device, and the name must be exactly
        // "Android", case included.
        return tm != null && "Android".equals(tm.getNetworkOperatorName());
    }
}
