/*
 * Debounces clicks with one shared timestamp and opens a URL through an ACTION_VIEW intent in a
 * new task.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ConfigUtil {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /** 一秒内的再次点击算作连点 */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_DELAY_TIME;
        // The time is saved on every call, so steady taps under a second apart keep counting as
        // fast.
        lastClickTime = now;
        return fast;
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
