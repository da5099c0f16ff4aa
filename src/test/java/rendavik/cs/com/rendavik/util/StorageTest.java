/*
 * Robolectric tests of SharedPreferenceUtil's typed save and read on both of its back ends, MMKV
 * through MMKVUtil or plain SharedPreferences, chosen by the static useMMKV flag. saveAll writes
 * one value of each supported type plus the protocol state. assertReadBack then expects each value
 * back in the type of the default it passes in. Other tests cover missing keys, empty keys and
 * null values that are not stored, and MMKVUtil.init importing an old preferences file a single
 * time.
 */
package rendavik.cs.com.rendavik.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendavik.cs.com.rendavik.beans.Entrydata;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * The role name "hero" is what assertReadBack checks after the bean round-trips.
     */
    private final Entrydata role = new Entrydata("u", "n", "s1", "srv", "r9", "hero", "7", "", "", "", "", "", "");

    /**
     * The type of def decides how the stored value is read and what comes back when the key is
     * missing.
     */
    private Object get(String key, Object def) {
        return SharedPreferenceUtil.getPreference(c, key, def);
    }

    private void saveAll() {
        // Saved as k0 to k7 in this order; assertReadBack relies on these indices.
        Object[] values = {"v", 5, 6L, 1.5f, true, 2.5d, new byte[]{1, 2}, role};
        for (int i = 0; i < values.length; i++) {
            SharedPreferenceUtil.savePreference(c, "k" + i, values[i]);
        }
        // Stored apart from the k keys, which makes 9 entries in all; the polling loop below waits
        // for that count.
        SharedPreferenceUtil.storeProtocolState(c, true);
    }

    private void assertReadBack() {
        assertEquals("v", get("k0", ""));
        assertEquals(5, get("k1", 0));
        assertEquals(6L, get("k2", 0L));
        assertEquals(1.5f, get("k3", 0f));
        assertEquals(true, get("k4", false));
        assertEquals("hero", ((Entrydata) get("k7", new Entrydata(null, null, null, null, null, null, null, null, null, null, null, null, null))).getRole_name());
        assertTrue(SharedPreferenceUtil.contains(c, "k7"));
        assertFalse(SharedPreferenceUtil.contains(c, "none"));
        assertTrue(SharedPreferenceUtil.getProtocolState(c));
        assertEquals(2.5d, get("k5", 9.5d));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) get("k6", new byte[0]));
    }

    @Test
    public void mmkvStoresAndReadsBack() {
        MMKVUtil.init(c);
        saveAll();
        assertReadBack();
        MMKVUtil.encodeParcelable("p", new Point(3, 4));
        // The Point goes through Parcel bytes and back, and is compared with Point.equals.
        assertEquals(new Point(3, 4), MMKVUtil.decodeParcelable("p", Point.class));
    }

    @Test
    public void sharedPreferencesStoreOnAThreadAndReadBack() throws Exception {
        // useMMKV is static, so the finally block restores it and keeps later tests on MMKV.
        SharedPreferenceUtil.useMMKV = false;
        try {
            saveAll();
            // The SharedPreferences writes land on another thread, so this polls every 100 ms, up
            // to 100 times (10 s), until all 9 entries are present.
            for (int i = 0; i < 100 && c.getSharedPreferences("cs_preference_file", 0).getAll().size() < 9; i++) {
                Thread.sleep(100);
            }
            assertReadBack();
        } finally {
            SharedPreferenceUtil.useMMKV = true;
        }
    }

    @Test
    public void missingKeyGivesDefaultAndTypeComesFromDefault() {
        MMKVUtil.init(c);
        // Neither an empty key nor a null value gets stored.
        SharedPreferenceUtil.savePreference(c, "", "x");
        SharedPreferenceUtil.savePreference(c, "nul", null);
        assertFalse(SharedPreferenceUtil.contains(c, "") || SharedPreferenceUtil.contains(c, "nul"));
        assertEquals("d", get("none", "d"));
        assertEquals(3, get("none", 3));
        assertEquals(4L, get("none", 4L));
        assertEquals(false, get("none", false));
        // A missing key hands back the default object itself, not a copy.
        assertSame(role, get("none", role));
        assertFalse(SharedPreferenceUtil.getProtocolState(c));
        // A default of an unsupported type, such as a plain Object, is rejected with
        // IllegalArgumentException.
        try {
            get("none", new Object());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void oldPreferencesAreImportedOnce() {
        SharedPreferences old = c.getSharedPreferences("myData", 0);
        old.edit().putString("user", "a").putInt("level", 3).commit();
        // init moves the old "myData" entries into the cs_preference_file store and empties the
        // old file.
        MMKVUtil.init(c);
        MMKV imported = MMKV.mmkvWithID("cs_preference_file");
        assertEquals("a", imported.decodeString("user", ""));
        assertEquals(3, imported.decodeInt("level", 0));
        assertTrue(old.getAll().isEmpty());
        old.edit().putString("user", "b").commit();
        // A second init does not import again: the store keeps "a", and "b" stays in the old file.
        MMKVUtil.init(c);
        assertEquals("a", imported.decodeString("user", ""));
        assertEquals("b", old.getString("user", ""));
    }
}
