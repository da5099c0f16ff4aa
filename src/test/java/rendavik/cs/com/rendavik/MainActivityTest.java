/*
 * Robolectric tests that drive MainActivity through ActivityController against the stub servers.
 * They cover the portal URL it loads, link and payment-scheme handling in its WebViewClient, the
 * back key's exit dialog and its H5 variant, and the image file chooser. They also cover
 * permission results, reporting a return from the background and saving a long-pressed image.
 * start unwraps the X5 view to its inner system WebView so that Robolectric's ShadowWebView can
 * inspect it, and reset restores the static Constants flags that tests change.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cs.report.center.ReportCenterManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import stubs.LogCenterStub;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    private void start() {
        StubServers.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The cast relies on getView returning the system WebView in this environment.
        web = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview)).getView();
    }

    @After
    public void reset() {
        // Static flags outlive the activity, so they are restored after every test.
        Constants.ISH5PAGESDK = false;
        Constants.WRITE_PERMISSION = 0;
    }

    // events of this activity's session (late events of earlier tests don't count)
    private static int count(String eid, int actionId) {
        // Matching is done on the raw event text, so it depends on the stub keeping compact JSON
        // with no spaces after colons.
        String session = "\"session_id\":\"" + ReportCenterManager.getInstance().getSession_id() + "\"";
        int n = 0;
        for (String e : LogCenterStub.events()) {
            if (e.contains(session) && e.contains("\"eid\":\"" + eid + "\"") && e.contains("\"action_id\":\"" + actionId + "\"")) n++;
        }
        return n;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds, idling the main looper each round; the
        // assertion fails if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void back() {
        // Only a key-down event is sent, and the activity reacts to it alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // records what reaches the system WebView, which X5 falls back to without its own core
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Boxed so that null means the method was never called; the test only requires that it not
         * be TRUE.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void startLoadsPortalAndReportsStartApp() throws Exception {
        start();
        // a release build leaves web content debugging off
        assertNotEquals(Boolean.TRUE, DebuggingShadow.debugging);
        // The loaded URL must carry a 13-digit timestamp, then gameid, channel and versionCode in
        // that order.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("https://portal\\.example/\\?timestamp=\\d{13}&gameid=100&channel=cs_app&versionCode=1"));
        waitFor(() -> count("start_app", 407) == 1);
        // the secure portal loads no plain-http scripts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void payLinksOpenTheAppOrAskToInstallIt() {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String ali = "alipays://platformapi/startapp?appId=20000067", wx = "weixin://wap/pay?prepayid=wx1";
        // With neither payment app installed, the link is still consumed and a toast asks for the
        // app to be installed; nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, ali));
        assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, wx));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once both packages are in the shadow package manager, each link opens as an ACTION_VIEW
        // intent carrying the unchanged URL.
        for (String pkg : new String[]{"com.eg.android.AlipayGphone", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        for (String url : new String[]{ali, wx}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url, opened.getDataString());
        }
        // Only the two toasts from the first round were shown; the second round showed none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void httpLinkLoadsWithRefererOtherSchemesAreDropped() {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // http(s) links load in the same WebView with a fixed Referer header.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://portal.example/game/1"));
        assertEquals("https://portal.example/game/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://referer.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // Other schemes such as tel: are consumed without loading or starting anything.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("https://portal.example/game/1", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyAsksAndConfirmReportsExitThenFinishes() throws Exception {
        start();
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CSExitDialog && dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Once 800 ms of looper time has passed, the dialog is closed and the activity is still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(dialog.isShowing() || activity.isFinishing());
        back();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The exit_box 438 report is sent before finishing, because the finish is scheduled with a
        // delay of at most 800 ms rather than done on the click.
        waitFor(() -> count("exit_box", 438) == 1);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyInH5PageSdkSendsEvent100ToThePage() {
        // With the H5 page SDK flag on, the back key goes to the page as natiCallJS with event
        // 100, and no exit dialog is shown.
        Constants.ISH5PAGESDK = true;
        start();
        back();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("natiCallJS({\"event\":100});", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CSExitDialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenImagesReachThePageCancelGivesNull() {
        start();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        Uri one = Uri.parse("content://media/external/images/1"), two = Uri.parse("content://media/external/images/2");
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri(null, one);
        clip.addItem(new ClipData.Item(two));
        several.setClipData(clip);
        // Three rounds: one image given as data, two given as ClipData, and a cancel with no
        // intent.
        Intent[] results = {new Intent().setData(one), several, null};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < 3; i++) {
            // Each round starts a chooser whose EXTRA_INTENT asks for images with multiple
            // selection allowed; the result is fed back through that chooser intent.
            assertTrue(chrome.onShowFileChooser(web, got::add, null));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", pick.getType());
            assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            shadowOf(activity).receiveResult(chooser, codes[i], results[i]);
        }
        assertEquals(3, got.size());
        assertArrayEquals(new Uri[]{one}, got.get(0));
        assertArrayEquals(new Uri[]{one, two}, got.get(1));
        assertNull(got.get(2));
        // a second chooser cancels the pending one
        chrome.onShowFileChooser(web, got::add, null);
        chrome.onShowFileChooser(web, got::add, null);
        // Only the pending callback was called, with null; the second chooser is still waiting.
        assertEquals(4, got.size());
        assertNull(got.get(3));
    }

    @Test
    public void permissionResultsSetWriteFlagAndStoreDevId() {
        start();
        // Request code 0 with the write permission granted (0) sets WRITE_PERMISSION to 1 and
        // stores no device id.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(1, Constants.WRITE_PERMISSION);
        assertEquals("", SharedPreferenceUtil.getPreference(activity, "randomIMEI", ""));
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // Request code 1 with phone state denied (-1) stores a random dev-<UUID> id, and the last
        // permission request made used code 0.
        activity.onRequestPermissionsResult(1, phone, new int[]{-1});
        String id = (String) SharedPreferenceUtil.getPreference(activity, "randomIMEI", "");
        assertTrue(id, id.matches("dev-[0-9a-f-]{36}"));
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second denial keeps the stored id instead of generating a new one.
        activity.onRequestPermissionsResult(1, phone, new int[]{-1});
        assertEquals(id, SharedPreferenceUtil.getPreference(activity, "randomIMEI", ""));
    }

    @Test
    public void comingBackFromBackgroundReports446() throws Exception {
        start();
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(
                activity.getApplicationInfo().processName, 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Only a process listed as cached counts as background, so this stop followed by a resume
        // reports 446 once.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(bg));
        controller.pause().stop();
        controller.restart().resume();
        waitFor(() -> count("backstage_switchto_front", 446) == 1);
    }

    @Test
    public void longPressOnImageOffersToSaveItToPictures() throws Exception {
        // Arbitrary bytes; the saved file must match them exactly.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/cat.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            start();
            // The query string is dropped, so the file is saved as cat.png.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/cat.png?v=2";
            // the WebView stand-in's provider swallows performLongClick: call the listener the app set
            View.OnLongClickListener longPress = shadowOf(web).getOnLongClickListener();
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
            // A link hit returns false and shows no dialog; only an image hit offers saving.
            assertFalse(longPress.onLongClick(web));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            assertTrue(longPress.onLongClick(web));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("保存图片到相册？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png");
            // Saving completes asynchronously, and the toast naming the saved file's absolute path
            // signals that it is done.
            waitFor(() -> ("图片已保存至" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
