/*
 * Checks the app's update and download flow under Robolectric. start() writes a release descriptor
 * (version, APK link, remark, type) to a temporary properties file, points the system property
 * stub.release at it and builds MainActivity. The tests then watch the dialogs, DownloadManager
 * requests and started intents that follow. complete() acts out the system finishing the newest
 * request, and assertInstalls() consumes the next started intent and checks that it opens the
 * package installer. Within a test, steps share the DownloadManager shadow's request list, the
 * InstallApkCenter singleton's stored download and the latest dialog Robolectric recorded.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rendavik.cs.com.rendavik.app.CSDownFinishDialog;
import rendavik.cs.com.rendavik.app.CSFloatWebviewJSImpl;
import rendavik.cs.com.rendavik.app.CSUpdateDialog;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.InstallApkCenter;
import rendavik.cs.com.rendavik.util.UpdateAppVersion;
import rendavik.cs.com.rendavik.util.UpdateNewVersion;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Every update request is expected to carry this link, and its last path segment gives the
     * file name app-2.0.0.apk that assertInstalls() and the stale-download step look for.
     */
    private static final String APK = "https://api.portal.example/download/app-2.0.0.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Inspected through its shadow, where request ids run from 0 in enqueue order; after setUp the
     * first request the app makes is therefore id 1.
     */
    private final DownloadManager dm = app.getSystemService(DownloadManager.class);
    /**
     * Controller of the activity from the latest start(), kept so that a test can take that screen
     * through pause, stop and destroy.
     */
    private ActivityController<MainActivity> screen;

    /**
     * Runs before each test to prepare storage, provider roots, request 0 and the click timer
     * before StubServers starts; each test then calls start() itself.
     */
    @Before
    public void setUp() throws Exception {
        // as on a device, the public Download folder lies under external storage (the FileProvider root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // roots of an earlier test
        // Robolectric numbers downloads from 0, which the app reads as "none"
        dm.enqueue(new DownloadManager.Request(Uri.parse("https://other.example/0")));
        Thread.sleep(1000); // ConfigUtil.isFastClick drops clicks within 1 s of the last one
        StubServers.start();
    }

    @After
    public void tearDown() {
        // Each start() sets this property, and clearing it keeps one test's release file from
        // reaching later tests in the same JVM.
        System.clearProperty("stub.release");
    }

    /**
     * Optional update (type 1) with installs allowed. The first run shows the dismissible dialog,
     * downloads and installs; a second run with the same version offers the finished download; a
     * run whose version is not newer clears the stored download.
     */
    @Test
    public void optionalUpdateDownloadsInstallsAndIsForgottenOnceCurrent() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        start("2.0.0", 1);
        Dialog d = shown();
        assertTrue(d instanceof CSUpdateDialog);
        // Type 1 shows the close icon and the optional-update row and hides the forced button; the
        // forced test checks the reverse.
        assertEquals(View.VISIBLE, d.findViewById(R.id.close_iv).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.no_force_update_ll).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.update_immediately_btn).getVisibility());
        // The optional update button closes the dialog and enqueues the APK, which complete() then
        // finishes.
        d.findViewById(R.id.noforce_updata_immediately_btn).performClick();
        assertFalse(d.isShowing());
        complete();
        assertInstalls();

        // Same release again, so the stored finished download is offered through
        // CSDownFinishDialog instead of a new download.
        start("2.0.0", 1);
        AlertDialog f = (AlertDialog) shown();
        assertTrue(f instanceof CSDownFinishDialog);
        tap(f);
        assertInstalls();

        InstallApkCenter center = InstallApkCenter.getInstance();
        // 1.0.0 is not newer than the app (see isUpdataComparesSegmentsNumerically), so no dialog
        // opens; the stored id and version are reset asynchronously, hence the wait.
        start("1.0.0", 1);
        await(() -> center.getFinalDwonloadID() == 0);
        assertEquals(0, center.getFinalDwonloadID());
        assertEquals("", center.getSharePreDwonloadVersionCode());
        // The latest dialog is still the finished-download one, so the 1.0.0 run showed nothing
        // new.
        assertSame(f, ShadowDialog.getLatestDialog());
    }

    /**
     * Type 2 is forced: there is no close icon or optional row, the back key leaves the dialog up,
     * and the browser button opens the link without dismissing it.
     */
    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        start("2.0.0", 2);
        Dialog d = shown();
        assertEquals(View.GONE, d.findViewById(R.id.close_iv).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.no_force_update_ll).getVisibility());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        Button b = d.findViewById(R.id.update_immediately_btn);
        // Two clicks give one request, since the count of 2 is setUp's request 0 plus this
        // download; the button shows its downloading label.
        b.performClick();
        b.performClick();
        assertEquals("下载中", b.getText().toString());
        assertEquals(2, shadowOf(dm).getRequestCount());
        d.findViewById(R.id.update_browser_btn).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(APK, i.getDataString());
        assertTrue(d.isShowing());
    }

    /**
     * Without permission to install unknown apps, the finished download opens this package's
     * settings screen for a result. A cancelled result only toasts, and an OK result once
     * permission is granted installs. After that the APK is deleted, and the next run's
     * finished-download dialog installs nothing and drops the stored id.
     */
    @Test
    public void installWaitsForUnknownSourcesGrantAndStaleDownloadIsCleared() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ShadowActivity a = shadowOf(start("2.0.0", 1));
        shown().findViewById(R.id.noforce_updata_immediately_btn).performClick();
        complete();
        ShadowActivity.IntentForResult r = a.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, r.intent.getAction());
        assertEquals("package:" + app.getPackageName(), r.intent.getDataString());
        // Clears the for-result settings intent from the started list, so the next null check sees
        // only what the cancelled result started.
        a.clearNextStartedActivities();
        a.receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals("未授权安装未知应用，请授权后再尝试", ShadowToast.getTextOfLatestToast());
        assertNull(a.getNextStartedActivity());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        a.receiveResult(r.intent, Activity.RESULT_OK, null);
        assertInstalls();

        // Deleting the file that the stored download points at makes that download stale.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app-2.0.0.apk").delete();
        start("2.0.0", 1);
        tap((AlertDialog) shown());
        assertNull(a.getNextStartedActivity());
        assertEquals(0, InstallApkCenter.getInstance().getFinalDwonloadID());
    }

    /**
     * The screen is destroyed before the download completes, so no settings screen is requested;
     * the finished download is still remembered and offered by the next run.
     */
    @Test
    public void closedScreenIsNotAskedForGrantAndNextStartOffersInstall() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ShadowActivity a = shadowOf(start("2.0.0", 1));
        shown().findViewById(R.id.noforce_updata_immediately_btn).performClick();
        screen.pause().stop().destroy();
        complete();
        assertNull(a.getNextStartedActivityForResult());
        start("2.0.0", 1);
        assertTrue(shown() instanceof CSDownFinishDialog);
    }

    @Test
    public void isUpdataComparesSegmentsNumerically() {
        assertTrue(DevicesUtil.isUpdata(app, "1.0.1"));
        assertTrue(DevicesUtil.isUpdata(app, "1.0.0.1"));
        assertTrue(DevicesUtil.isUpdata(app, "2"));
        assertFalse(DevicesUtil.isUpdata(app, "1.0.0"));
        assertFalse(DevicesUtil.isUpdata(app, "1.0"));
        assertFalse(DevicesUtil.isUpdata(app, "1.0.0.0"));
        assertFalse(DevicesUtil.isUpdata(app, "0.9.9"));
        assertFalse(DevicesUtil.isUpdata(app, "0.10"));
    }

    // keeps each cursor that the app's download queries get
    @Implements(DownloadManager.class)
    public static class CursorShadow extends ShadowDownloadManager {
        /**
         * Collects cursors in query order, and only the test that installs this shadow adds to it.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Delegates to Robolectric's query and records the cursor it returns, so the test can
            // later check that the app closed it.
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Game downloads from the page bridge. Links that are not http(s) are refused with a toast,
     * and each accepted link becomes a request with progress shown while it runs. jumpBrowser
     * launches the game's scheme instead of downloading once an activity resolves it. With request
     * 0 from setUp, g1, g2, g3, the php link and the update APK become ids 1 to 5.
     */
    @Test
    @Config(shadows = CursorShadow.class)
    public void pageDownloadsGameUnlessInstalled() throws Exception {
        MainActivity a = start("2.0.0", 1);
        WebView w = a.findViewById(R.id.webview);
        shown(); // the update check is answered before the page acts
        // The bridge is fetched from the platform WebView inside the X5 wrapper, where it is
        // registered as a JavaScript interface.
        CSFloatWebviewJSImpl js = (CSFloatWebviewJSImpl) shadowOf((android.webkit.WebView) w.getView())
                .getJavascriptInterface("CSFloatWebviewJSImpl");
        js.getGameUrl("ftp://game.example/g.apk");
        assertEquals("下载链接有问题", ShadowToast.getTextOfLatestToast());
        // Still only request 0, so the ftp link enqueued nothing.
        assertEquals(1, shadowOf(dm).getRequestCount());
        js.getGameUrl("https://game.example/dl/g1.apk");
        // the progress shows while the download runs, and goes once it has ended
        ShadowDownloadManager.ShadowRequest g1 = shadowOf(shadowOf(dm).getRequest(1));
        g1.setStatus(DownloadManager.STATUS_RUNNING);
        // Signals a change on the progress URI; idling the main looper lets the app's observer
        // read the request status and update the dialog.
        app.getContentResolver().notifyChange(UpdateNewVersion.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        g1.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(UpdateNewVersion.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // After success the observer is unregistered from the progress URI.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(UpdateNewVersion.CONTENT_URI).isEmpty());
        // each progress read closes its cursor
        assertEquals(2, CursorShadow.cursors.size());
        assertTrue(CursorShadow.cursors.stream().allMatch(Cursor::isClosed));

        js.jumpBrowser("mygame://open", "https://game.example/dl/g2.apk");
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertEquals("https://game.example/dl/g1.apk", shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());
        assertTrue(shadowOf(shadowOf(dm).getRequest(2)).getDestination().getPath().endsWith("/Download/g2.apk"));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open"));
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.game";
        game.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(open, game);
        // Once the scheme resolves, the same call starts the game's activity and adds no request,
        // leaving the count at 3.
        js.jumpBrowser("mygame://open", "https://game.example/dl/g2.apk");
        assertEquals(3, shadowOf(dm).getRequestCount());
        assertEquals("mygame://open", shadowOf(app).getNextStartedActivity().getDataString());

        // plain http links and a php link without a url parameter download too
        js.getGameUrl("http://game.example/dl/g3.apk");
        new CSFloatWebviewJSImpl(a, w, "").getGameUrl("http://game.example/down.php?id=3"); // a bridge's first download
        new UpdateAppVersion(app).downNewApk("http://api.portal.example/download/app-2.0.0.apk");
        // Three more requests (ids 3 to 5) bring the count to 6, and the php link is kept verbatim
        // as request 4.
        assertEquals(6, shadowOf(dm).getRequestCount());
        assertEquals("http://game.example/down.php?id=3", shadowOf(shadowOf(dm).getRequest(4)).getUri().toString());
    }

    /**
     * Publishes the release file's path through stub.release before building MainActivity through
     * setup (create, start, resume); these tests use type 1 for optional and type 2 for forced.
     */
    private MainActivity start(String version, int type) throws Exception {
        File f = File.createTempFile("release", ".properties");
        f.deleteOnExit();
        Files.writeString(f.toPath(), "version=" + version + "\nurl=" + APK + "\nremark=new\ntype=" + type + "\n");
        System.setProperty("stub.release", f.getPath());
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    /**
     * Waits for a showing dialog; if the wait runs out it still returns the latest one, possibly
     * null or hidden, and the caller's assertions fail.
     */
    private static Dialog shown() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, such as the install attempt, before the caller checks
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the enqueued download finishes: its file appears and the system broadcasts its id
    private void complete() throws Exception {
        // The newest id is count minus one because ids start at 0; with request 0 and one update
        // download, a count of 2 gives id 1.
        long id = shadowOf(dm).getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(APK, r.getUri().toString());
        File f = new File(r.getDestination().getPath());
        f.getParentFile().mkdirs();
        // createNewFile must succeed, so no file may already sit at the destination from earlier
        // in the test.
        assertTrue(f.createNewFile());
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Broadcasts completion with the id and idles the looper, so the app's receiver acts
        // before the caller asserts.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertInstalls() {
        // Consumes the next started intent, which must view the APK through the FileProvider's
        // external root with the package-archive type and a read grant.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("content://rendavik.cs.com.rendavik.fileProvider/external/Download/app-2.0.0.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each round so
     * posted results land; it returns quietly on timeout, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
