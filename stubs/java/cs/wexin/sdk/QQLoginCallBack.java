// Stand-in for the QQ/WeChat sign-in SDK (cs.wexin.sdk): QQ sign-in listener.
package cs.wexin.sdk;

public interface QQLoginCallBack {
    void onResponse(QQInfo qqInfo);

    void onCancel();
}
