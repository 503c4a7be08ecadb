// Stand-in for the device's tethering service behind android.net.TetheringManager (a system
// service Robolectric does not run, so its calls would wait forever): this machine tethers
// nothing.
package standin.tun;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TetheringManager.class, minSdk = 30, isInAndroidSdk = false)
public class ShadowTetheringManager {

    @Implementation
    protected String[] getTetheredIfaces() {
        return new String[0];
    }
}
