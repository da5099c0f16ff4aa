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
        Activity a = start(JumpWebViewActivity.class, new Intent().putExtra("url", U)
                .putExtra("forceLandscape", 1).putExtra("hideTitle", 1));
        assertEquals(U, web(a).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.rl_cancel).getVisibility());
        a = start(JumpWebViewActivity.class, new Intent().putExtra("url", U).putExtra("hideTitle", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_cancel).getVisibility());
        a.findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void payPageCancelBarOnlyForQidianAndWeixinPayLeavesApp() {
        Activity a = start(WXWebViewActivity.class, new Intent().putExtra("url", "https://admin.qidian.qq.com/template/blue/wpa/link.html?k=1").putExtra("referer", "r"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_cancel).getVisibility());
        a = start(WXWebViewActivity.class, new Intent().putExtra("url", U).putExtra("referer", "https://referer.example/"));
        assertEquals(View.GONE, a.findViewById(R.id.rl_cancel).getVisibility());
        ShadowWebView w = web(a);
        assertEquals(U, w.getLastLoadedUrl());
        assertEquals("https://referer.example/", w.getLastAdditionalHttpHeaders().get("referer"));
        android.webkit.WebView sys = (android.webkit.WebView) ((WebView) a.findViewById(R.id.webview)).getView();
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(sys, U));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        String pay = "weixin://wap/pay?prepayid=1";
        w.getWebViewClient().shouldOverrideUrlLoading(sys, pay);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(pay, i.getDataString());
        assertTrue(a.isFinishing());
    }
}
