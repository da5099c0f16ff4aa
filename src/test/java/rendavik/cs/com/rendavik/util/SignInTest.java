/*
 * Robolectric tests of CSFloatWebviewJSImpl, the sign-in bridge that MainActivity keeps in its
 * private csFloatWebviewJS field. They cover QQ and WX login, account switching and the one-key
 * phone login page. Each test starts the stub servers, builds the activity and pulls the bridge
 * out by reflection. Each result is read as the last URL the activity's WebView loaded after the
 * main looper has run its queued work. Logins are expected to load a URL carrying a 32-digit
 * upper-case hex token, an app id and, URL-encoded, the first page the activity loaded as the
 * forward parameter.
 */
package rendavik.cs.com.rendavik.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendavik.cs.com.rendavik.MainActivity;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.app.CSFloatWebviewJSImpl;
import rendavik.cs.com.rendavik.common.Constants;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private MainActivity activity;
    private CSFloatWebviewJSImpl js;

    /**
     * The servers start before the activity is built, because setup() already loads the first
     * page.
     */
    private void start() throws Exception {
        StubServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field f = MainActivity.class.getDeclaredField("csFloatWebviewJS");
        f.setAccessible(true);
        js = (CSFloatWebviewJSImpl) f.get(activity);
    }

    /**
     * Idling the main looper first lets posted loads run. The cast shows that getView hands back a
     * platform WebView, whose shadow records the last loaded URL.
     */
    private String lastUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        WebView w = activity.findViewById(R.id.webview);
        return shadowOf((android.webkit.WebView) w.getView()).getLastLoadedUrl();
    }

    /**
     * Runs a QQ login and returns the 32-digit hex access token from the URL it loads; the test
     * fails if the URL has another shape.
     */
    private String qqToken() {
        js.QQLogin();
        Matcher m = Pattern.compile("^http://wvw\\.gamebox\\.example/api/qq\\.php\\?_qq_action=login&access_token=([0-9A-F]{32})&appid=1100000001&_9377_forward=").matcher(lastUrl());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void qqAndWxLoginLoadLoginUrlWithTokenAppIdAndForwardUrl() throws Exception {
        start();
        // The first page, encoded the same way as the forward parameter that the login URLs end
        // with.
        String forward = URLEncoder.encode(lastUrl(), "utf-8");
        assertTrue(forward.startsWith("https%3A%2F%2Fportal.example%2F%3Ftimestamp%3D"));
        qqToken();
        assertTrue(lastUrl().endsWith("&_9377_forward=" + forward));
        js.WXLogin();
        assertTrue(lastUrl().matches("http://wvw\\.gamebox\\.example/api/wx_login\\.php\\?_wx_action=login&access_token=[0-9A-F]{32}"
                + "&openid=o[0-9A-F]{27}&appid=wx00000000000000a1&scope=snsapi_userinfo&mini=0&_9377_forward=" + Pattern.quote(forward)));
    }

    @Test
    public void switchingAccountsAfterQqLoginLogsOut() throws Exception {
        start();
        String first = qqToken();
        // A second QQ login without a switch reuses the same token.
        assertEquals(first, qqToken());
        // switchAccounts and switchAccount each make the next QQ login carry a new token.
        js.switchAccounts();
        String second = qqToken();
        assertNotEquals(first, second);
        js.switchAccount();
        String third = qqToken();
        assertNotEquals(second, third);
        // With LOGIN_TYPE at 0 neither switch has that effect, so after setting it back to 1 the
        // QQ login still carries the third token.
        Constants.LOGIN_TYPE = 0;
        js.switchAccount();
        js.switchAccounts();
        Constants.LOGIN_TYPE = 1;
        assertEquals(third, qqToken());
    }

    /**
     * Opens the one-key page and checks its window height, converted from px to dp and rounded,
     * against heightDp (400 in portrait, 240 in landscape).
     */
    private Dialog openOneKeyPage(int heightDp) {
        js.localMobleLogin();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = OneKeyLoginManager.getInstance().getAuthDialog();
        assertTrue(d.isShowing());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(heightDp, Math.round(d.getWindow().getAttributes().height / density));
        return d;
    }

    /**
     * Clicking a custom view should close the page, clear getAuthDialog and load the given
     * JavaScript; the js parameter hides the field of the same name.
     */
    private void click(Dialog d, int id, String js) {
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        assertNull(OneKeyLoginManager.getInstance().getAuthDialog());
        assertEquals(js, lastUrl());
    }

    @Test
    public void oneKeyLoginInPortraitOffersTheOtherLogins() throws Exception {
        start();
        // In portrait, the shanyan_dmeo_weixin view loads openLogin and the shanyan_dmeo_qq view
        // loads openPhone.
        click(openOneKeyPage(400), R.id.shanyan_dmeo_weixin, "javascript:Package.openLogin()");
        click(openOneKeyPage(400), R.id.shanyan_dmeo_qq, "javascript:Package.openPhone()");
    }

    @Test
    public void oneKeyLoginInLandscapeUsesLandscapePage() throws Exception {
        // The qualifier is set before start so that the activity is built in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        start();
        click(openOneKeyPage(240), R.id.shanyan_dmeo_weixin, "javascript:Package.openLogin()");
        click(openOneKeyPage(240), R.id.shanyan_dmeo_qq, "javascript:Package.openPhone()");
    }
}
