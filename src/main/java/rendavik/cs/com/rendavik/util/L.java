/*
 * Writes error lines to Android's log only while the static isDebug flag is true.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Log;

public class L {
    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
