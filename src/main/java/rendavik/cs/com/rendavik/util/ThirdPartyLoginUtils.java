package rendavik.cs.com.rendavik.util;

import android.app.Activity;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.LoginSDK;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;

/**
 * QQ and WeChat sign-in, handed on to the sign-in SDK. Its callbacks arrive on the main thread.
 */
public class ThirdPartyLoginUtils {

    public static void initSDK(Activity activity) {
        ConfigUtils.ProConfig config = ConfigUtils.loadProConfig(activity);
        LoginSDK.init(config.getQQAppId(), config.getWXAppId());
    }

    public static void QQLogin(Activity activity, QQLoginCallBack callBack) {
        LoginSDK.qqLogin(callBack);
    }

    public static void WXLogin(WXLoginCallBack callBack) {
        LoginSDK.wxLogin(callBack);
    }

    public static void qqLogout(Activity activity) {
        LoginSDK.qqLogout();
    }
}
