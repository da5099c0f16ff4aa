// Stand-in for the QQ/WeChat sign-in SDK (cs.wexin.sdk): signs the user in at once with tokens of
// its own making. A QQ sign-in lasts until qqLogout; each WeChat sign-in gets a fresh token.
package cs.wexin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class LoginSDK {
    private static final String TAG = "wexin.sdk";
    private static String qqAppId;
    private static String wxAppId;
    private static String qqToken;
    private static String wxOpenId;

    public static synchronized void init(String qqId, String wxId) {
        qqAppId = qqId;
        wxAppId = wxId;
    }

    /** Answers on the main thread, as the real sign-in does; onCancel when QQ has no app id. */
    public static void qqLogin(final QQLoginCallBack callBack) {
        final String token;
        synchronized (LoginSDK.class) {
            if (!TextUtils.isEmpty(qqAppId) && qqToken == null) {
                qqToken = newToken();
            }
            token = TextUtils.isEmpty(qqAppId) ? null : qqToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    Log.e(TAG, "QQ not initialised");
                    callBack.onCancel();
                } else {
                    callBack.onResponse(new QQInfo(token));
                }
            }
        });
    }

    /** Answers on the main thread; without a WeChat app id there is no answer. */
    public static void wxLogin(final WXLoginCallBack callBack) {
        final WXUserInfo info;
        synchronized (LoginSDK.class) {
            if (TextUtils.isEmpty(wxAppId)) {
                Log.e(TAG, "WeChat not initialised");
                return;
            }
            if (wxOpenId == null) {
                wxOpenId = "o" + newToken().substring(0, 27);
            }
            info = new WXUserInfo(newToken(), wxOpenId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onWxLoginSuccess(info);
            }
        });
    }

    public static synchronized void qqLogout() {
        qqToken = null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
