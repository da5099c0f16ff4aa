/*
 * Reports whether an app is installed by asking the package manager for its package info; three
 * helpers check fixed package names.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 按包名判断客户端是否安装。
 */
public class CheckClientUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        // An empty or null name returns false without a lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for basic info only. Not-found means not installed, and any other
            // exception propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWxInstall(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isQQInstall(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }
}
