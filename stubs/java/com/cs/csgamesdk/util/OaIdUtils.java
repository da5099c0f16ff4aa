// Stand-in for the game SDK's OAID (anonymous device id) service: instead of asking the vendor's id
// service, it derives a name-based UUID from the device's ANDROID_ID and the package name, so the
// id is stable per device and app.
package com.cs.csgamesdk.util;

import android.content.Context;
import android.provider.Settings;

import com.cs.csgamesdk.sdk.CSOAIDCallBack;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OaIdUtils {
    private static volatile String oaid = "";

    /** Returns "" until initOAID has run. */
    public static String getOAID() {
        return oaid;
    }

    /** Works out the id, keeps it and reports it through the callback on the caller's thread. */
    public static void initOAID(Context context, CSOAIDCallBack callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null ? "" : androidId) + "/" + context.getPackageName();
        oaid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        callback.getOAIDSuccess(oaid);
    }
}
