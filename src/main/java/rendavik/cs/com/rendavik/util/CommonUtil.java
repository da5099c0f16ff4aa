/*
 * Small helpers that forward to CheckClientUtil and AbScreenUtils, plus a toast posted to the UI
 * thread so it can be called from any thread.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class CommonUtil {

    public static boolean isWxInstall(Context context) {
        return CheckClientUtil.isWxInstall(context);
    }

    public static boolean isAlipayInstall(Context context) {
        return CheckClientUtil.isAliPayInstalled(context);
    }

    /** 屏幕宽度（px） */
    public static int getScreenWidth(Context context) {
        // The width follows the current orientation, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWidthMetrics(Context context) {
        return getScreenWidth(context);
    }

    public static int dip2px(Context context, float dpValue) {
        return AbScreenUtils.dp2px(context, dpValue);
    }

    public static void showMessage(final Activity activity, final String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
