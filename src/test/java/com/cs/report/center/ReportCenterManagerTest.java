/*
 * Robolectric tests for ReportCenterManager, checked against the events that LogCenterStub
 * records. Each test either uses a fresh manager or clears the singleton and starts MainActivity.
 * It then polls the recorded events for its own session id and compares fields from their common
 * and report parts. Filtering by session keeps reports sent late by earlier tests from counting.
 */
package com.cs.report.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rendavik.cs.com.rendavik.MainActivity;
import stubs.LogCenterStub;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ReportCenterManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new manager for each test, separate from the singleton that the activity-driven tests use.
     */
    private final ReportCenterManager m = new ReportCenterManager();

    @Before
    public void setUp() {
        StubServers.start();
        // clear and the static roleLevel reset keep identity data set by one test out of the next.
        m.clear();
        ReportCenterManager.roleLevel = "";
    }

    private void start() {
        m.start(app, "100", "ch", "1", "1.0", "ref", false, null, false);
    }

    /**
     * optString makes an event without report.session_id match only an empty session, so such
     * events never count for a started manager.
     */
    private static List<JSONObject> events(String session, String eid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String e : LogCenterStub.events()) {
            JSONObject j = new JSONObject(e);
            if (j.getJSONObject("report").optString("session_id").equals(session)
                    && j.getJSONObject("common").getString("eid").equals(eid)) out.add(j);
        }
        return out;
    }

    // waits for the n-th event eid of the session; fails if there are more
    private static JSONObject await(String session, String eid, int n) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, and idles the main looper each round
        // so that callbacks posted there run.
        for (int i = 0; i < 100 && events(session, eid).size() < n; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<JSONObject> l = events(session, eid);
        // eid serves as the failure message; more than n matching events fails here too, which is
        // how tests show nothing extra was sent.
        assertEquals(eid, n, l.size());
        return l.get(n - 1);
    }

    private static String f(JSONObject event, String part, String... keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        // getString throws on a missing key, so an absent field fails the test; the values are
        // joined by single spaces, for example action_id and gameid giving "153 100".
        for (String k : keys) sb.append(event.getJSONObject(part).getString(k)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void appStartSendsStartAppThroughFetchedKey() throws Exception {
        // Dropping the singleton makes the activity's startup run against a new manager with its
        // own session instead of one left by another test.
        ReportCenterManager.instance = null;
        int keys = LogCenterStub.keysIssued();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ReportCenterManager rc = ReportCenterManager.getInstance();
        String s = rc.sessionId;
        // The event is read twice; both reads return the first of exactly one start_game_id event.
        assertEquals("start_game_id tool_phone_box", f(await(s, "start_game_id", 1), "common", "eid", "business_type"));
        assertEquals("153 100", f(await(s, "start_game_id", 1), "report", "action_id", "gameid"));
        JSONObject e = await(s, "start_app", 1);
        assertEquals("start_app tool_phone_box", f(e, "common", "eid", "business_type"));
        assertEquals("407 0 100 datacenter", f(e, "report", "action_id", "action_value", "gameid") + " " + e.getString("table"));
        // heartbeat has no type of its own: the one given at start is reused
        assertEquals("tool_phone_box 440", f(await(s, "heartbeat", 1), "common", "business_type") + " " + f(await(s, "heartbeat", 1), "report", "action_id"));
        // The stub issued a new key during startup, and the manager holds a non-empty one.
        assertTrue(LogCenterStub.keysIssued() > keys);
        assertFalse(rc.key.isEmpty());
        c.destroy();
    }

    @Test
    public void resumeReports446OnlyBackFromBackground() throws Exception {
        ReportCenterManager.instance = null;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ReportCenterManager rc = ReportCenterManager.getInstance();
        // A first stop, with no process marked cached, does not count as going to the background.
        c.pause().stop();
        assertTrue(rc.inForeground);
        c.restart().start().resume();
        // Listing the app's process as IMPORTANCE_CACHED is what makes the next stop count as
        // going to the background.
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(bg));
        c.pause().stop();
        assertFalse(rc.inForeground);
        c.restart().start().resume();
        assertEquals("446", f(await(rc.sessionId, "backstage_switchto_front", 1), "report", "action_id"));
        // Half a second later there is still exactly one 446 event, so no duplicate arrives late.
        Thread.sleep(500);
        await(rc.sessionId, "backstage_switchto_front", 1);
        c.pause().stop().destroy();
    }

    @Test
    public void heartbeatCarriesIdentityOnlyWhileForeground() throws Exception {
        // Static identity fields that the heartbeat sends as username and uid.
        ReportCenterManager.account = "acc";
        ReportCenterManager.userId = "u7";
        start();
        m.gameOnline(app);
        assertEquals("440 acc u7", f(await(m.sessionId, "heartbeat", 1), "report", "action_id", "username", "uid"));
        m.onDestroy(app);
        // After onDestroy, no further heartbeat is sent: one second on, the count is still 1.
        Thread.sleep(1000);
        await(m.sessionId, "heartbeat", 1);
        // Setting inForeground again and interrupting the heartbeat thread wakes it early, so a
        // second heartbeat arrives without waiting a full interval.
        m.inForeground = true;
        m.heartbeatThread.interrupt();
        await(m.sessionId, "heartbeat", 2);
        m.onDestroy(app);
    }

    @Test
    public void staleKeyGetsCode1AndKeyRefresh() throws Exception {
        start();
        await(m.sessionId, "start_game_id", 1);
        String old = m.key;
        int keys = LogCenterStub.keysIssued();
        // The stub forgets every key it issued, so the manager's current key is rejected on the
        // next report.
        LogCenterStub.forgetKeys();
        m.reportEvent(new EventItem(502, "stale_evt", 0, "", "", false), null);
        // Waits up to ten seconds for the manager to fetch a replacement key after that rejection.
        for (int i = 0; i < 100 && m.key.equals(old); i++) Thread.sleep(100);
        assertNotEquals(old, m.key);
        assertTrue(LogCenterStub.keysIssued() > keys);
        // The rejected event is not sent again with the new key.
        assertTrue(events(m.sessionId, "stale_evt").isEmpty());
        m.reportEvent(new EventItem(503, "fresh_evt", 0, "", "", false), null);
        await(m.sessionId, "fresh_evt", 1);
    }

    @Test
    public void reportEventSendsItemAndIdentityUntilClear() throws Exception {
        start();
        Map<String, Object> map = new HashMap<>();
        map.put("username", "bob");
        map.put("user_id", "u9");
        map.put("level", 5);
        m.reportEvent(new EventItem(501, "evt_a", 7, "ref1", "why", false), map);
        // The map's username and user_id come back as account and uid, alongside the item's
        // values.
        assertEquals("501 7 why ref1 bob u9 5", f(await(m.sessionId, "evt_a", 1), "report",
                "action_id", "action_value", "reason", "register_referer", "account", "uid", "level"));
        m.clear();
        m.reportEvent(new EventItem(502, "evt_b", 0, "", "", false), null);
        // After clear, account and uid are empty strings, which trimming hides, while the earlier
        // item's register referer is still sent even though this item's is empty.
        assertEquals("ref1", f(await(m.sessionId, "evt_b", 1), "report", "account", "uid", "register_referer"));
    }

    @Test
    public void reportEventToBusyTypeSetsBusinessType() throws Exception {
        start();
        Map<String, Object> map = new HashMap<>();
        m.reportEventToBusyType(new EventItem(600, "busy_a", 0, "", "", false), map, null);
        // With a null type, game_behavior is written into the caller's map as
        // common[business_type]; with a null map, the given type pay is sent instead.
        assertEquals("game_behavior", map.get("common[business_type]"));
        m.reportEventToBusyType(new EventItem(601, "busy_b", 0, "", "", false), null, "pay");
        assertEquals("game_behavior", f(await(m.sessionId, "busy_a", 1), "common", "business_type"));
        assertEquals("pay", f(await(m.sessionId, "busy_b", 1), "common", "business_type"));
    }

    @Test
    public void insertDataKeepsOnlyListedCallerValues() {
        m.gameId = "100";
        m.sessionId = "S0";
        m.businessType = "bt0";
        String[] kept = {"session_id", "reason", "uid", "account", "role_id", "role_name", "role_level",
                "server_id", "server_name", "androidid", "common[business_type]", "unique_id"};
        Map<String, Object> a = new TreeMap<>();
        for (String k : kept) a.put(k, "v");
        // gameid is replaced by the manager's 100, sdk_name is forced to cn_android and
        // common[eid] is set to the eid, while the listed keys keep the caller's "v".
        a.put("gameid", "999");
        a.put("device_imei", "im");
        a.put("sdk_name", "x");
        m.insertData(app, "e1", a);
        for (String k : kept) assertEquals(k, "v", a.get(k));
        assertEquals("100 v cn_android e1", a.get("gameid") + " " + a.get("device_imei") + " " + a.get("sdk_name") + " " + a.get("common[eid]"));
        Map<String, Object> b = new TreeMap<>();
        m.insertData(app, "e2", b);
        // On an empty map, session and business type come from the manager's fields and reason
        // defaults to "", while unique_id is "v", a value carried over from the first call.
        assertEquals("S0 v bt0 ", b.get("session_id") + " " + b.get("unique_id") + " " + b.get("common[business_type]") + " " + b.get("reason"));
    }

    @Test
    public void setOaidKeepsLastNonEmpty() {
        m.setOaid("oa1");
        // An empty oaid does not overwrite the earlier non-empty one.
        m.setOaid("");
        Map<String, Object> a = new TreeMap<>();
        m.insertData(app, "e", a);
        assertEquals("oa1", a.get("device_oaid"));
    }
}
