/*
 * Robolectric tests of the device helpers. They check how UniqueIDUtil finds a unique id: from the
 * CSUNIQUEID preference, else from a file on external storage. They also check how
 * EmulatorDetector keeps its answer in preferences, how ChannelUtil takes a channel from entry
 * names inside the APK zip and other values from settings, and what DeviceManager reports from the
 * shadowed TelephonyManager. Static caches in UniqueIDUtil and EmulatorDetector are cleared by
 * reflection between steps so that the next call probes again instead of answering from memory.
 * MMKVUtil is initialised before each test, ahead of any preference call.
 */
package rendavik.cs.com.rendavik.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    /**
     * Holds the fake APK files that channelOf builds; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Robolectric application, used as the Context for every call.
     */
    private final Application c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MMKVUtil.init(c);
    }

    /**
     * Sets a static field, private or not, by reflection. The null receiver in f.set works for
     * static fields only, so an instance field name makes this throw.
     */
    private static void reset(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Records what the callback form of getUniqueId reports, with the code joined to the id (code
     * 1 and id "file-id" give "1file-id"). Null means the callback had not run when getUniqueId
     * returned, so this sees only answers given before the call returns.
     */
    private String uniqueIdByCallback() {
        List<String> got = new ArrayList<>();
        UniqueIDUtil.getUniqueId(c, (code, id) -> got.add(code + id));
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void uniqueIdComesFromPreferenceThenFromFile() throws Exception {
        // Mounted state makes the external storage directory count as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The id file is ".csunique" at the root of external storage.
        UniqueIDUtil.writeFile(new File(root, ".csunique").getPath(), "file-id");
        // Clears the cached id so the next call reads storage again.
        reset(UniqueIDUtil.class, "uniqueid", null);
        // Without WRITE_EXTERNAL_STORAGE the file is not read: the plain call gives "" and the
        // callback form reports nothing.
        assertEquals("", UniqueIDUtil.getUniqueId(c));
        assertNull(uniqueIdByCallback());
        shadowOf(c).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("file-id", UniqueIDUtil.getUniqueId(c));
        // The plain call returns the file id but does not copy it into the CSUNIQUEID preference.
        assertFalse(SharedPreferenceUtil.contains(c, "CSUNIQUEID"));
        reset(UniqueIDUtil.class, "uniqueid", null);
        // The callback form reports code 1 with the id, and it does store the id in the
        // preference.
        assertEquals("1file-id", uniqueIdByCallback());
        assertEquals("file-id", SharedPreferenceUtil.getPreference(c, "CSUNIQUEID", ""));
        reset(UniqueIDUtil.class, "uniqueid", null);
        // With both a preference and the file present, the preference value wins.
        SharedPreferenceUtil.savePreference(c, "CSUNIQUEID", "pref-id");
        assertEquals("pref-id", UniqueIDUtil.getUniqueId(c));
    }

    @Test
    public void emulatorAnswerIsProbedOnceThenReadBack() throws Exception {
        // Clearing isChecked forces a fresh probe; the operator name "Android" is what makes the
        // probe answer true here.
        reset(EmulatorDetector.class, "isChecked", false);
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Android");
        assertTrue(EmulatorDetector.isEmulator(c));
        assertEquals(true, SharedPreferenceUtil.getPreference(c, "emulator_checked", false));
        // After a probe the stored answer is read back instead of probing, so writing false flips
        // the result even though the operator is still "Android".
        SharedPreferenceUtil.savePreference(c, "emulator_checked", false);
        assertFalse(EmulatorDetector.isEmulator(c));
    }

    /**
     * Builds a zip of empty entries with the given names and points the application's sourceDir at
     * it, so ChannelUtil scans this file as the APK.
     */
    private String channelOf(String... entries) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String e : entries) {
                zip.putNextEntry(new ZipEntry(e));
                zip.closeEntry();
            }
        }
        c.getApplicationInfo().sourceDir = apk.getPath();
        return ChannelUtil.getChannelId(c);
    }

    @Test
    public void channelComesFromApkAndSettingsFromProperties() throws Exception {
        // The channel is the text after the first underscore of the first mtchannel entry:
        // "META-INF/mtchannel_a_b" gives "a_b", and the later "mtchannel_zz" is not used.
        assertEquals("a_b", channelOf("META-INF/MANIFEST.MF", "META-INF/mtchannel_a_b", "META-INF/mtchannel_zz"));
        // These values come from the app's settings, not from the APK entries.
        assertEquals("100", ChannelUtil.getGameId(c));
        assertEquals("cs_app", ChannelUtil.getChannel(c));
        assertEquals("1", ChannelUtil.getloginVersionCode(c));
        assertEquals("h5demo", ChannelUtil.loadGameConfig(c));
    }

    @Test
    public void channelWithoutUnderscoreOrApkIsEmpty() throws Exception {
        // "META-INF/mtchannel" has no underscore, so the result is "". The later "mtchannel_late"
        // is not tried, so the scan stops at the first mtchannel entry even when that entry yields
        // nothing.
        assertEquals("", channelOf("META-INF/mtchannel", "META-INF/mtchannel_late"));
        // An underscore with nothing after it also gives "".
        assertEquals("", channelOf("META-INF/mtchannel_"));
        // An APK path that does not exist gives "" rather than an exception.
        c.getApplicationInfo().sourceDir = new File(tmp.getRoot(), "missing.apk").getPath();
        assertEquals("", ChannelUtil.getChannelId(c));
    }

    @Test
    public void deviceManagerAnswers() {
        // 360x640 dp at mdpi means a density of 1, so pixels equal dp and the resolution reads
        // "360*640".
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-mdpi");
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setNetworkOperatorName("CMCC");
        DeviceManager dm = DeviceManager.getInstance();
        assertEquals("860000000000001", dm.getImei(c));
        assertEquals("CMCC", dm.getOperators(c));
        assertEquals("360*640", dm.getResolution(c));
        // Time format: eight date digits, a space, then hh:mm:ss.
        assertTrue(dm.getTime().matches("\\d{8} \\d{2}:\\d{2}:\\d{2}"));
        // Without READ_PHONE_STATE permission the IMEI comes back as "" instead of an error.
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("", dm.getImei(c));
    }
}
