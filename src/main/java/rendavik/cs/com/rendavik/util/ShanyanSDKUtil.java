/*
 * Opens the one-key login page with a theme chosen by the current screen orientation and, on
 * success, closes that page and passes the token from the result JSON to the page in the WebView.
 * Setting the theme, opening the page and calling the page's script all run through runOnUiThread.
 * Failure codes from either listener are only logged, so the web page hears nothing unless login
 * succeeds.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-key login page. On success the token goes to the page in webView as
 * Package.oneKeyLogin(token); the page must define that function.
 */
public class ShanyanSDKUtil {
    private static final String TAG = "ShanyanSDKUtil";

    // Called from the JS bridge thread: the views, the page and the WebView all belong to the UI thread.
    public static void openLoginActivity(final Activity activity, final WebView webView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Only landscape gets the landscape theme; portrait and undefined orientations
                // both get the dialog theme.
                ShanYanUIConfig uiConfig = landscape ? ConfigUtils.getLandscapeUiConfig(activity, webView) : ConfigUtils.getDialogUiConfig(activity, webView);
                // The theme is set first so that the page opened on the next line uses it.
                OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig);
                OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
                    @Override
                    public void getOpenLoginAuthStatus(int code, String result) {
                        // Any code other than 1000 is logged; the page is not told about it.
                        if (code != 1000) {
                            Log.e(TAG, "拉起授权页失败: " + code + " " + result);
                        }
                    }
                }, new OneKeyLoginListener() {
                    @Override
                    public void getOneKeyLoginStatus(int code, String result) {
                        if (code != 1000) {
                            Log.e(TAG, "一键登录未完成: " + code + " " + result);
                            return;
                        }
                        // The auth page is closed before the token is parsed, so it closes even
                        // when the result turns out to be unusable.
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        try {
                            // getString throws JSONException when the result isn't a JSON object
                            // or has no token key, and then nothing reaches the page.
                            final String token = new JSONObject(result).getString("token");
                            // Posted again so that the WebView is used on the UI thread, whichever
                            // thread this listener was called on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // JSONObject.quote wraps the token in double quotes and
                                    // escapes quotes and backslashes, so the token abc runs as
                                    // Package.oneKeyLogin("abc").
                                    webView.loadUrl("javascript:Package.oneKeyLogin(" + JSONObject.quote(token) + ")");
                                }
                            });
                        } catch (JSONException e) {
                            Log.e(TAG, "一键登录结果无效: " + result);
                        }
                    }
                });
            }
        });
    }
}
