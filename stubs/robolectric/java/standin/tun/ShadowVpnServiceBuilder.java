// Stand-in for the TUN device behind VpnService.Builder.establish(): a file in the app's cache
// stands for /dev/tun. As the device's other half it also puts the tun2socks stand-in where the
// installer puts libtun2socks.so (ApplicationInfo.nativeLibraryDir). The String forms of
// addAddress/addRoute/addDnsServer parse with InetAddress.parseNumericAddress, which only
// Android's libcore has; here they parse numeric addresses with the JDK and go on as on a device.
// The per-app rules check the package through the app's PackageManager instead of the system
// package service, which is not here.
package standin.tun;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder real;

    private static InetAddress numeric(String address) throws Exception {
        if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
            throw new IllegalArgumentException("Not a numeric address: " + address);
        }
        return InetAddress.getByName(address);
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
        return real.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
        return real.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws Exception {
        return real.addDnsServer(numeric(address));
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        VpnService service = ReflectionHelpers.getField(real, "this$0");
        service.getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        VpnService service = ReflectionHelpers.getField(real, "this$0");
        // As on a device: an app that has no VPN consent gets null.
        if (VpnService.prepare(service) != null) {
            return null;
        }
        Tun2socks.install(service);
        File device = new File(service.getCacheDir(), "tun0");
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }
}
