/*
 * A lazily created singleton that applies the game page's settings to an X5 WebView. These turn on
 * scripts, DOM and database storage, file access and script-opened windows, let media play without
 * a tap, keep text at 100% and tag the user agent with the app version.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 游戏页面需要的 WebView 设置。
 */
public class WebViewUtils {
    private static WebViewUtils instance;

    public static synchronized WebViewUtils getIntance() {
        if (instance == null) {
            instance = new WebViewUtils();
        }
        return instance;
    }

    public void webviewSetting(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setTextZoom(100);
        // Appends to the current user agent rather than replacing it, so each call on the same
        // WebView adds another " cs_app/<version name>" suffix.
        settings.setUserAgentString(settings.getUserAgentString() + " cs_app/" + DevicesUtil.getVersionName(activity));
    }
}
