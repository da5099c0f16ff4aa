/*
 * Exposes native actions to a web page through @JavascriptInterface methods on one object that
 * holds the activity, the WebView and loginUrl. QQ and WeChat login results become a server login
 * URL that is loaded back into the same WebView, with loginUrl URL-encoded as the forward target.
 * Other methods return device info as a JSON string, give status and navigation bar heights, open
 * browsers, in-app web pages, QQ chats or QQ groups, report an exit event and end the process.
 * QQLogin sets the global Constants.LOGIN_TYPE, which switchAccount later reads to decide whether
 * to log out of QQ.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cs.csgamesdk.util.OaIdUtils;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.tencent.smtt.sdk.WebView;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import rendavik.cs.com.rendavik.JumpWebViewActivity;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.DeviceUuidUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.ShanyanSDKUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUtils {
    private Activity mActivity;
    private WebView mWebview;
    private String loginUrl;

    public JSUtils(Activity activity, WebView webView, String loginUrl) {
        this.mActivity = activity;
        this.loginUrl = loginUrl;
        this.mWebview = webView;
    }


    //头条注册
    @JavascriptInterface
    public void todayCollectRegister() {
        Log.e("tag", "头条注册");
    }

    //头条注册用户名
    @JavascriptInterface
    public void todayCollectUserName(String username) {
        Log.e("tag", "头条用户名：" + username);
        // Stores the name under the preference key "tt_username".
        SharedPreferenceUtil.savePreference(mActivity, "tt_username", username);
    }

    //QQ登录
    @JavascriptInterface
    public void QQLogin() {
        // Set before the login starts, so it stays 1 even when onCancel fires.
        Constants.LOGIN_TYPE = 1;
        Log.e("tag", "qq登录");
        ThirdPartyLoginUtils.QQLogin(mActivity, new QQLoginCallBack() {
            @Override
            public void onResponse(QQInfo qqInfo) {
                Constants.LOGIN_TYPE = 1;
                String url = null;
                try {
                    url = "http://wvw.gamebox.example/api/qq.php?_qq_action=login&access_token=" + qqInfo.getAccess_token() + "&appid=" + ConfigUtils.loadProConfig(mActivity).getQQAppId() + "&_9377_forward=" + URLEncoder.encode(loginUrl, "utf-8");
                    mWebview.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                Log.e("tag", "登录失败");
            }
        });
    }

    //微信登录
    @JavascriptInterface
    public void WXLogin() {
        Log.e("tag", "微信登录");
        // The callback handles only success, and this path doesn't change Constants.LOGIN_TYPE.
        ThirdPartyLoginUtils.WXLogin(new WXLoginCallBack() {
            @Override
            public void onWxLoginSuccess(WXUserInfo wxUserInfo) {
                try {
                    String url = "http://wvw.gamebox.example/api/wx_login.php?_wx_action=login&access_token=" + wxUserInfo.getAccess_token() + "&openid=" + wxUserInfo.getOpenId() + "&appid=" + ConfigUtils.loadProConfig(mActivity).getWXAppId() + "&scope=snsapi_userinfo&mini=0&_9377_forward=" + URLEncoder.encode(loginUrl, "utf-8");
                    mWebview.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //切换
    @JavascriptInterface
    public void switchAccount() {
        Log.e("tag", "切换");
        // Only a QQ session is logged out; any other LOGIN_TYPE value makes this a log-only call.
        if (Constants.LOGIN_TYPE == 1) {
            ThirdPartyLoginUtils.qqLogout(mActivity);
        }
    }

    //设备信息
    @JavascriptInterface
    public String getAndroidInfo() {
        // The JSON is filled step by step, so a JSONException returns the fields put so far. An
        // encoding failure is instead rethrown as a RuntimeException.
        JSONObject json = new JSONObject();
        try {
            json.put("IMEI", DevicesUtil.getIMEI(mActivity));
            json.put("device_id", CSBoxAppCenter.defaultSDK().device_imei);
            json.put("uuid", DeviceUuidUtil.getInstance(mActivity).getDeviceUuid());
            json.put("macAdress", DevicesUtil.getMac(mActivity));
            json.put("mac", DevicesUtil.getEther());
            json.put("brand", android.os.Build.BRAND);
            json.put("model", android.os.Build.MODEL);
            json.put("os", android.os.Build.VERSION.RELEASE);
            json.put("device_os", android.os.Build.VERSION.RELEASE);
            json.put("androidid", DevicesUtil.getAndroidId(mActivity));
            // getOAID is called twice; a null or empty OAID is stored as "" because org.json's put
            // removes the key when given null.
            json.put("device_oaid", TextUtils.isEmpty(OaIdUtils.getOAID()) ? "" : OaIdUtils.getOAID());
            json.put("device_drmid", DevicesUtil.getdrmId());
            json.put("app_version_name", DevicesUtil.getVersionName(mActivity));
            json.put("app_version_code", String.valueOf(DevicesUtil.getVersionCode(mActivity)));
            // Only resolution, carrier and network are URL-encoded; every other value goes in as
            // returned.
            json.put("device_resolution", URLEncoder.encode(DevicesUtil.getDisplay(mActivity), "UTF-8"));
            json.put("device_carrier", URLEncoder.encode(DevicesUtil.getCarrierType(mActivity), "UTF-8"));
            json.put("device_network", URLEncoder.encode(DevicesUtil.buildNetworkState(mActivity), "UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    /**
     * 跳转到浏览器，参数是完整的scheme
     *
     * @param data
     */
    @JavascriptInterface
    public void jumpBrowser(String data, String gameurl) {
        PackageManager pm = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        // queryIntentActivities lists the apps that can handle the scheme. An empty list means the
        // game isn't installed, so gameurl is handed to CSDownloadGame instead.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        if (!list.isEmpty()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } else {// 没有游戏应用，走下载游戏方法
            CSDownloadGame mGame = new CSDownloadGame(mActivity);
            mGame.getGameUrl(gameurl);
        }

    }

    //浏览器打开
    @JavascriptInterface
    public void jumpBrowser(String url) {
        Log.e("tag", "浏览器打开");
        Log.e("tag", "url=" + url);
        // Unlike the two-argument overload, this one has no handler check or download fallback
        // before startActivity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    //webview打开
    @JavascriptInterface
    public void jumpWebview(String url) {
        Log.e("tag", "webview打开");
        Log.e("tag", "url=" + url);
        Intent intent = new Intent(mActivity, JumpWebViewActivity.class);
        // The page address travels to JumpWebViewActivity under the extra key "url".
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    //调用QQ
    @JavascriptInterface
    public void jumpQQ(String QQ) {
        try {
            // The QQ number is spliced into the mqqwpa chat URI unescaped; any exception from
            // startActivity shows a "QQ not installed or unsupported" toast.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + QQ + "&version=1")));
        } catch (Exception e) {
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }

    //调用QQ群
    @JavascriptInterface
    public void jumpQQGroup(String qqpre) {
        Log.e("tag", "调用QQ群：" + qqpre);
        String game = ChannelUtil.loadGameConfig(mActivity);
        // A null or empty game config sends no request and only toasts that the app isn't
        // initialized. Otherwise game is sent both in the query string and the POST body.
        if (game != null && !game.equals("")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("game", game);

            CSMasterAsyTask.newInstance().doPost("https://wvw.gamebox-cn.example/api/qq_group.php?game=" + game, hashMap, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    try {
                        Log.e("tag", "qq群返回：" + result);
                        if (!TextUtils.isEmpty(result)) {
                            Intent intent = new Intent();
                            // The response text is appended as the k value of an already
                            // percent-encoded qm.qq.com group link inside the mqqopensdkapi URI.
                            // An empty response shows a "no QQ group yet" message instead.
                            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + result));
                            // 此Flag可根据具体产品需要自定义，如设置，则在加群界面按返回，返回手Q主界面，不设置，按返回会返回到呼起产品界面    Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mActivity.startActivity(intent);
                            } catch (Exception e) {
                                // 未安装手Q或安装的版本不支持
                                Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            CommonUtil.showMessage(mActivity, "游戏暂未创建QQ群");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancel() {
                    Log.e("tag", "请求中断");
                }
            });

        } else {
            Toast.makeText(mActivity, "尚未初始化", Toast.LENGTH_LONG).show();
        }

    }

    //退出
    @JavascriptInterface
    public void quit() {
        // Ends the process directly, without finishing the activity or shutting down the report
        // center as closeApp does.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    //获取状态高度
    @JavascriptInterface
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if it isn't found the id is 0 and the method
        // returns 0, otherwise it returns the height in pixels.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //获取底部高度
    @JavascriptInterface
    public int getNavigationBarHeight() {
        int result = 0;
        int resourceId = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //关闭并退出游戏盒子
    @JavascriptInterface
    public void closeApp() {
        Log.e("tag", "closeApp");
        // A TreeMap keeps the report parameters in key order.
        Map<String, Object> mapCenterBox = new TreeMap<>();
        mapCenterBox.put("common[business_type]", "tool_phone_box");
        EventItem centerBox = new EventItem(438, "exit_box", 0, "", "", true);
        ReportCenterManager.getInstance().reportEvent(centerBox, mapCenterBox);
        // Shutdown runs 800 ms after reportEvent returns, on the main looper, in this order:
        // report center onDestroy, finish the activity, kill the process, then System.exit.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //这里放置延时后操作
                ReportCenterManager.getInstance().onDestroy(mActivity);
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 800);
    }

    //一键登录
    @JavascriptInterface
    public void localMobleLogin() {
        Log.e("tag", "调用一键登录-------====");
        // Both the activity and the WebView are passed on, so the one-tap login helper has the
        // page it works with.
        ShanyanSDKUtil.openLoginActivity(mActivity, mWebview);

    }

    //开启云手机
    @JavascriptInterface
    public void startCloudPhone(String data) {
        // Only logs the payload; refreshScreenshot below does the same.
        Log.e("tag", "开启云手机:" + data);
    }

    //刷新云手机截图
    @JavascriptInterface
    public void refreshScreenshot(String data) {
        Log.e("tag", "刷新云手机:" + data);
    }


}
