package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rendavik.cs.com.rendavik.MainActivity;
import rendavik.cs.com.rendavik.R;

/**
 * Stand-in for the Android host: starts the stand-in servers, runs MainActivity in Robolectric as
 * the system would (created, started, resumed) and prints what came of it.
 */
public class AppHost {

    public static void main(String[] args) {
        StubServers.start();
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Unlike Android, which keeps a resumed activity running, this host stops after about
            // 6 seconds (30 rounds of 200 ms), or sooner once the log center holds two events,
            // running queued main-thread work each round.
            for (int i = 0; i < 30 && LogCenterStub.events().size() < 2; i++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
            WebView webView = activity.findViewById(R.id.webview);
            System.out.println("== WebView loaded: " + webView.getUrl());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView remark = dialog.findViewById(R.id.update_dis_tv);
                System.out.println("== Dialog shown: " + dialog.getClass().getSimpleName()
                        + (remark != null ? " \"" + remark.getText() + "\"" : ""));
            }
            System.out.println("== Events the log center received:");
            for (String event : LogCenterStub.events()) {
                JSONObject json = new JSONObject(event);
                System.out.println("   " + json.getJSONObject("common") + " action_id="
                        + json.getJSONObject("report").optString("action_id"));
            }
        }
    }
}
