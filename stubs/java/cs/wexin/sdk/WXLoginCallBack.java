// Stand-in for the QQ/WeChat sign-in SDK (cs.wexin.sdk): WeChat sign-in listener.
package cs.wexin.sdk;

public interface WXLoginCallBack {
    void onWxLoginSuccess(WXUserInfo wxUserInfo);
}
