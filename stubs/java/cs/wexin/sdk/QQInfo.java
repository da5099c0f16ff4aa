// Stand-in for the QQ/WeChat sign-in SDK (cs.wexin.sdk): the result of a QQ sign-in.
package cs.wexin.sdk;

public class QQInfo {
    private final String access_token;

    QQInfo(String access_token) {
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }
}
