/*
 * Launches JumpWebViewActivity and WXWebViewActivity from intent extras and checks the URL they
 * load, their orientation, their cancel bar and how the pay page handles link clicks. start()
 * points the intent at the class and runs setup. web() reaches the Robolectric shadow of the
 * platform WebView inside the X5 view, which records loaded URLs, headers and the WebViewClient.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.app.WXWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivitiesTest {
    private static final String U = "https://g.example/a";

    private static <T extends Activity> T start(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((android.webkit.WebView) ((WebView) a.findViewById(R.id.webview)).getView());
    }

    @Test
    public void jumpWebViewLoadsUrlLandscapeWithoutTitle() {
        // forceLandscape and hideTitle of 1 give sensor landscape and hide the cancel bar; without
        // forceLandscape the orientation stays unspecified.
        Activity a = start(JumpWebViewActivity.class, new Intent().putExtra("url", U)
                .putExtra("forceLandscape", 1).putExtra("hideTitle", 1));
        assertEquals(U, web(a).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.rl_cancel).getVisibility());
        a = start(JumpWebViewActivity.class, new Intent().putExtra("url", U).putExtra("hideTitle", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_cancel).getVisibility());
        // The visible cancel text finishes the screen.
        a.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void payPageCancelBarOnlyForQidianAndWeixinPayLeavesApp() {
        // The cancel bar shows for this support-link URL and stays hidden for an ordinary one, and
        // the referer extra is sent as a request header.
        Activity a = start(WXWebViewActivity.class, new Intent().putExtra("url", "https://admin.qidian.qq.com/template/blue/wpa/link.html?k=1").putExtra("referer", "r"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_cancel).getVisibility());
        a = start(WXWebViewActivity.class, new Intent().putExtra("url", U).putExtra("referer", "https://referer.example/"));
        assertEquals(View.GONE, a.findViewById(R.id.rl_cancel).getVisibility());
        ShadowWebView w = web(a);
        assertEquals(U, w.getLastLoadedUrl());
        assertEquals("https://referer.example/", w.getLastAdditionalHttpHeaders().get("referer"));
        android.webkit.WebView sys = (android.webkit.WebView) ((WebView) a.findViewById(R.id.webview)).getView();
        // the pay page's own http(s) steps load here; other schemes are dropped
        assertFalse(w.getWebViewClient().shouldOverrideUrlLoading(sys, U + "/step2"));
        // tel: is claimed, but it neither starts an activity nor finishes the screen.
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(sys, "tel:10086"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        String pay = "weixin://wap/pay?prepayid=1";
        // without the app: a message, not a crash
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(sys, pay));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).checkActivities(false);
        // With checking off, the pay link starts an ACTION_VIEW for itself and the screen
        // finishes.
        w.getWebViewClient().shouldOverrideUrlLoading(sys, pay);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(pay, i.getDataString());
        assertTrue(a.isFinishing());
    }
}
