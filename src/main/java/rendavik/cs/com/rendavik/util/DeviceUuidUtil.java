/*
 * Stable device id kept in preferences. getDeviceUuid returns the saved value. On first use it
 * builds one instead: a name-based UUID from the Android ID, so the same ID gives the same UUID,
 * or a random UUID when the ID is empty. That value is then saved.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备 uuid：第一次由 androidId 生成并保存，之后读取保存的值。
 */
public class DeviceUuidUtil {
    private static final String KEY = "device_uuid";
    private static DeviceUuidUtil instance;
    private final Context context;

    private DeviceUuidUtil(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceUuidUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUuidUtil(context);
        }
        return instance;
    }

    public String getDeviceUuid() {
        String uuid = (String) SharedPreferenceUtil.getPreference(context, KEY, "");
        if (TextUtils.isEmpty(uuid)) {
            String androidId = DevicesUtil.getAndroidId(context);
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            SharedPreferenceUtil.savePreference(context, KEY, uuid);
        }
        return uuid;
    }
}
