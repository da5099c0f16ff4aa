// Stand-in for the QQ/WeChat sign-in SDK (cs.wexin.sdk): the result of a WeChat sign-in.
package cs.wexin.sdk;

public class WXUserInfo {
    private final String access_token;
    private final String openId;

    WXUserInfo(String access_token, String openId) {
        this.access_token = access_token;
        this.openId = openId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenId() {
        return openId;
    }
}
