package stubs;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Widevine DRM module, which the Robolectric host lacks (its MediaDrm
 * answers null): the device unique id is a fixed value of this host.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        return "robolectric-host-drm".getBytes();
    }
}
