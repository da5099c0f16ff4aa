/*
 * Drives the JavaScript bridge that MainActivity holds by feeding JSON messages with an event
 * number and optional data to passEvent. Query events answer by evaluating natiCallJS(<json>); in
 * the web view, and answer() unwraps that call. Other events start activities, toast, fill the
 * clipboard, change the view's padding or send reports. The tests observe these through
 * Robolectric shadows, SharedPreferenceUtil and LogCenterStub.
 */
package rendavik.cs.com.rendavik.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.cs.report.center.ReportCenterManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import rendavik.cs.com.rendavik.JumpWebViewActivity;
import rendavik.cs.com.rendavik.MainActivity;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.beans.Entrydata;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import stubs.LogCenterStub;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String U = "https://g.example/a";
    private MainActivity activity;
    private CSFloatWebviewJSImpl js;
    private WebView x5;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // Clears the static report manager instance, so the activity built next does not start
        // with one left by an earlier test.
        ReportCenterManager.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is read from MainActivity's private field, so the tests call the same
        // instance the page uses.
        Field f = MainActivity.class.getDeclaredField("csFloatWebviewJS");
        f.setAccessible(true);
        js = (CSFloatWebviewJSImpl) f.get(activity);
        x5 = activity.findViewById(R.id.webview);
        // Shadow of the platform WebView behind the X5 view, which records the last evaluated
        // script.
        web = shadowOf((android.webkit.WebView) x5.getView());
    }

    /**
     * Sends a message and idles so the answer is posted. For natiCallJS({...}); it cuts the
     * 11-character prefix natiCallJS( and the 2-character tail ); to leave the JSON, and the
     * assertion message shows the whole script if the wrapper is missing.
     */
    private JSONObject answer(String msg) throws Exception {
        js.passEvent(msg);
        shadowOf(getMainLooper()).idle();
        String s = web.getLastEvaluatedJavascript();
        assertTrue(s, s.startsWith("natiCallJS(") && s.endsWith(");"));
        return new JSONObject(s.substring(11, s.length() - 2));
    }

    private JSONObject data(String msg) throws Exception {
        return answer(msg).getJSONObject("data");
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks before each wait, for up to 100 rounds of 100 ms with the main looper idled, and
     * returns false on timeout so callers wrap it in assertTrue.
     */
    private static boolean poll(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return false;
    }

    @Test
    public void queriesAnswerThroughNatiCallJS() throws Exception {
        // Role data comes from the saved entrydata preference, and event 4 answers it with the
        // caller's cb echoed beside data.
        SharedPreferenceUtil.savePreference(activity, "entrydata", new Entrydata("u", "n", "s9", "Srv", "r1",
                "Hero", "30", "2", "999", "p", "t", "6", "60"));
        JSONObject a = answer("{\"event\":4,\"cb\":\"x\"}");
        assertEquals("x", a.getString("cb"));
        String role = "";
        // Joins the fields in key order, each followed by a space, so the expected string ends in
        // a space; game_id 100 is not among the saved values.
        for (String k : "role_id role_name role_level role_vip role_power _server_id server_name role_first_money role_total_money game_id".split(" ")) {
            role += a.getJSONObject("data").getString(k) + " ";
        }
        assertEquals("r1 Hero 30 2 999 s9 Srv 6 60 100 ", role);
        assertEquals(1, data("{\"event\":1}").getInt("ori"));
        assertEquals(activity.getStatusBarHeight(), data("{\"event\":2}").getInt("status_bar_h"));
        JSONObject user = data("{\"event\":3}");
        assertEquals("100", user.getString("game_id"));
        assertEquals("1", user.getString("company_id"));
        assertEquals("1", data("{\"event\":5}").getString("company_id"));
        // Event 16 echoes the request's top-level keys and adds no data object.
        a = answer("{\"event\":16,\"k\":\"v\"}");
        assertEquals("v", a.getString("k"));
        assertFalse(a.has("data"));
        assertEquals("cs_app", data("{\"event\":38}").getString("rq_source"));
        assertEquals("app", data("{\"event\":39}").getString("rq_environment"));
    }

    @Test
    public void eventsWithoutDataOrUnknownOnlyLog() throws Exception {
        // Each listed event, sent with no data and with data null, must produce no answer,
        // activity, toast or clipboard entry; 99 is not a known event.
        for (int e : new int[]{6, 8, 14, 17, 18, 31, 33, 41, 43, 99}) {
            js.passEvent("{\"event\":" + e + "}");
            js.passEvent("{\"event\":" + e + ",\"data\":null}");
        }
        shadowOf(getMainLooper()).idle();
        assertNull(web.getLastEvaluatedJavascript());
        assertNull(next());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    /**
     * Asks event 8 for types 1 to 4 and joins the package flags, one character per type; for
     * example 1001 after the first install means types 1 and 4 report it.
     */
    private String installed() throws Exception {
        String s = "";
        for (int t = 1; t <= 4; t++) {
            s += data("{\"event\":8,\"data\":{\"type\":" + t + "}}").getString("package");
        }
        return s;
    }

    private void install(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    @Test
    public void installChecksByType() throws Exception {
        assertEquals("0000", installed());
        install("com.tencent.mm");
        assertEquals("1001", installed());
        // An empty data object answers the same as type 1.
        assertEquals("1", data("{\"event\":8,\"data\":{}}").getString("package"));
        install("com.eg.android.AlipayGphone");
        assertEquals("1101", installed());
        install("com.tencent.mobileqq");
        assertEquals("1111", installed());
        install("com.x.game");
        // Type 5 checks the package named in data: an installed one gives 1, while a missing
        // package, no name or unknown type 9 give 0.
        assertEquals("1", data("{\"event\":8,\"data\":{\"type\":5,\"package\":\"com.x.game\"}}").getString("package"));
        assertEquals("0", data("{\"event\":8,\"data\":{\"type\":5,\"package\":\"com.y\"}}").getString("package"));
        assertEquals("0", data("{\"event\":8,\"data\":{\"type\":5}}").getString("package"));
        assertEquals("0", data("{\"event\":8,\"data\":{\"type\":9}}").getString("package"));
    }

    @Test
    public void autoLoginSwitchSetsLogoutTag() throws Exception {
        // auto_sw 0 is echoed and sets LogoutTag true, a missing auto_sw sets it false, and 2 sets
        // it true. Each read uses the opposite default, so a preference that was never written
        // fails.
        assertEquals(0, data("{\"event\":18,\"data\":{\"auto_sw\":0}}").getInt("auto_sw"));
        assertEquals(true, SharedPreferenceUtil.getPreference(activity, "LogoutTag", false));
        data("{\"event\":18,\"data\":{}}");
        assertEquals(false, SharedPreferenceUtil.getPreference(activity, "LogoutTag", true));
        data("{\"event\":18,\"data\":{\"auto_sw\":2}}");
        assertEquals(true, SharedPreferenceUtil.getPreference(activity, "LogoutTag", false));
    }

    /**
     * Consumes the next started intent and checks its target class and url extra.
     */
    private Intent jump(Class<?> cls, String url) {
        Intent i = next();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
        return i;
    }

    @Test
    public void jumpsStartIntents() throws Exception {
        // type may be a string; type 1 with hideBar 1 opens the web screen landscape and without a
        // title.
        js.passEvent("{\"event\":6,\"data\":{\"type\":\"1\",\"url\":\"" + U + "\",\"hideBar\":1}}");
        Intent i = jump(JumpWebViewActivity.class, U);
        assertEquals(1, i.getIntExtra("forceLandscape", 0));
        assertEquals(1, i.getIntExtra("hideTitle", 0));
        js.passEvent("{\"event\":6,\"data\":{\"type\":2,\"url\":\"" + U + "\"}}");
        i = jump(JumpWebViewActivity.class, U);
        assertFalse(i.hasExtra("forceLandscape"));
        // The default of 9 shows that hideTitle is present with value 0, not just absent.
        assertEquals(0, i.getIntExtra("hideTitle", 9));
        js.passEvent("{\"event\":6,\"data\":{\"type\":3,\"url\":\"" + U + "\"}}");
        assertEquals(Intent.ACTION_VIEW, (i = next()).getAction());
        assertEquals(U, i.getDataString());
        // Without a type nothing is started.
        js.passEvent("{\"event\":6,\"data\":{\"url\":\"" + U + "\"}}");
        assertNull(next());
        js.getPayUrl(U);
        // getPayUrl opens the pay screen with a referer extra.
        assertEquals("https://referer.example/", jump(WXWebViewActivity.class, U).getStringExtra("referer"));
        js.jumpWebview(U);
        assertFalse(jump(JumpWebViewActivity.class, U).hasExtra("forceLandscape"));
        js.jumpBrowser(U);
        assertEquals(Intent.ACTION_VIEW, (i = next()).getAction());
        assertEquals(U, i.getDataString());
    }

    @Test
    public void clipboardRefererToastAndPaddings() throws Exception {
        js.passEvent("{\"event\":14,\"data\":{\"msg\":\"copied\"}}");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());
        js.passEvent("{\"event\":33,\"data\":{\"url\":\"" + U + "\"}}");
        js.passEvent("{\"event\":47}");
        // After events 33 and 47 the X5 view has top padding 24 and none at the bottom; event 46
        // then adds 48 at the bottom.
        assertEquals("24 0", x5.getPaddingTop() + " " + x5.getPaddingBottom());
        js.passEvent("{\"event\":46}");
        assertEquals("24 48", x5.getPaddingTop() + " " + x5.getPaddingBottom());
        js.passEvent("{\"event\":43,\"data\":{\"msg\":\"hi\"}}");
        // The toast for event 43 is posted, so the looper is idled before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertNull(web.getLastEvaluatedJavascript());
        assertNull(next());
    }

    @Test
    public void fallThroughFrom43To45() throws Exception {
        List<Integer> got = new ArrayList<>();
        // Replaces the private callback with one that records event numbers, to see which messages
        // reach it.
        Field cb = CSFloatWebviewJSImpl.class.getDeclaredField("jsCallback");
        cb.setAccessible(true);
        cb.set(js, (CSFloatWebviewJSImpl.CSFloatWebviewJSCallback) (e, json) -> got.add(e));
        for (int e : new int[]{40, 44, 45, 43}) {
            js.passEvent("{\"event\":" + e + ",\"data\":{\"url\":\"" + U + "\",\"msg\":\"m" + e + "\"}}");
            js.passEvent("{\"event\":" + e + "}");
        }
        shadowOf(getMainLooper()).idle();
        // With data every event reaches the callback, and without data only 44 and 43 do, giving
        // 40, 44, 44, 45, 43, 43; only the 43 message with data toasts.
        assertEquals(Arrays.asList(40, 44, 44, 45, 43, 43), got);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("m43", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Matches on the raw text "eid":"<eid>", so it relies on the logged JSON having no spaces
     * around the colon.
     */
    private static List<String> events(String eid) {
        List<String> found = new ArrayList<>();
        for (String e : LogCenterStub.events()) {
            if (e.contains("\"eid\":\"" + eid + "\"")) found.add(e);
        }
        return found;
    }

    @Test
    public void reportAndCloseAppReachLogCenter() throws Exception {
        // Counts are taken before sending, so entries from earlier tests are skipped and the new
        // ones are read at those indexes.
        int exits = events("exit_box").size();
        int reports = events("bridge_evt").size();
        js.passEvent("{\"event\":17,\"data\":{\"action_id\":901,\"event_type\":\"bridge_evt\",\"action_value\":3,\"extra\":\"x\",\"reason\":\"y\"}}");
        js.passEvent("{\"event\":21}");
        // Reports arrive asynchronously, hence the poll. Event 17 passes its fields into the
        // report object, and event 21 logs an exit with action 438 without finishing the activity.
        assertTrue(poll(() -> events("exit_box").size() > exits && events("bridge_evt").size() > reports));
        JSONObject r = new JSONObject(events("bridge_evt").get(reports)).getJSONObject("report");
        assertEquals("901 3 x y", r.getString("action_id") + " " + r.getString("action_value") + " " + r.getString("extra") + " " + r.getString("reason"));
        JSONObject exit = new JSONObject(events("exit_box").get(exits));
        assertEquals("438", exit.getJSONObject("report").getString("action_id"));
        assertEquals("tool_phone_box", exit.getJSONObject("common").getString("business_type"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void qqGroupJoinsKnownGameAndToldOtherwise() throws Exception {
        // With the default group list, key k leads to a deep link that is compared as one exact
        // string, encoding included.
        js.passEvent("{\"event\":31,\"data\":{\"qqGroupKey\":\"k\"}}");
        Intent[] i = new Intent[1];
        assertTrue(poll(() -> (i[0] = next()) != null));
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp"
                + "%26p%3Dandroid%26k%3DYq7KzP3mWd9XbR2tLc5vNh8sFj4gDe6a", i[0].getDataString());
        File groups = File.createTempFile("qqgroups", ".properties");
        Files.writeString(groups.toPath(), "other=abc\n");
        // Points stub.qqgroups at a list with no entry for k, so the jump toasts and starts
        // nothing; the property and file are removed afterwards so later tests use the default
        // list.
        System.setProperty("stub.qqgroups", groups.getPath());
        try {
            js.jumpQQGroup("k");
            assertTrue(poll(() -> ShadowToast.shownToastCount() > 0));
            assertEquals("游戏暂未创建QQ群", ShadowToast.getTextOfLatestToast());
            assertNull(next());
        } finally {
            System.clearProperty("stub.qqgroups");
            groups.delete();
        }
    }

    @Test
    public void androidInfoDescribesDevice() throws Exception {
        JSONObject info = new JSONObject(js.getAndroidInfo());
        assertEquals(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " 1.0.0",
                info.getString("brand") + " " + info.getString("model") + " " + info.getString("os") + " "
                        + info.getString("app_version_name"));
        // device_id must match the SDK's IMEI field, and the resolution is Robolectric's default
        // 320 by 470 display.
        assertEquals(CSBoxAppCenter.defaultSDK().device_imei, info.getString("device_id"));
        assertEquals("320*470", info.getString("device_resolution"));
        assertFalse(info.getString("uuid").isEmpty());
        assertFalse(info.getString("device_drmid").isEmpty());
    }
}
