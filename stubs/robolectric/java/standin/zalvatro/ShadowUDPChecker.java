// Stand-in for the Go side of zalvatro.UDPChecker (native): on its own thread it makes a UDP round
// trip on loopback and reports "" when it works, the error text when not, and "check canceled"
// after stop.
package standin.zalvatro;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.UDPChecker;
import zalvatro.UDPCheckerCallback;

@Implements(value = UDPChecker.class, isInAndroidSdk = false)
public class ShadowUDPChecker {
    @RealObject
    private UDPChecker real;

    static final class Check {
        final String kind;
        volatile Thread thread;
        volatile boolean stopped;

        Check(String kind) {
            this.kind = kind;
        }
    }

    @Implementation
    protected static int __NewUDPChecker(String kind) {
        return GoRefs.put(new Check(kind));
    }

    @Implementation
    protected void check(UDPCheckerCallback callback) {
        Check c = GoRefs.of(real);
        Thread thread = new Thread(() -> {
            String result;
            try (DatagramSocket a = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                 DatagramSocket b = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                b.setSoTimeout(3000);
                byte[] probe = c.kind.getBytes(StandardCharsets.US_ASCII);
                a.send(new DatagramPacket(probe, probe.length, b.getLocalSocketAddress()));
                DatagramPacket got = new DatagramPacket(new byte[64], 64);
                b.receive(got);
                result = "";
            } catch (Exception e) {
                result = "udp check failed: " + e.getMessage();
            }
            callback.result(c.stopped ? "check canceled" : result);
        }, "udp-check");
        thread.setDaemon(true);
        c.thread = thread;
        thread.start();
    }

    @Implementation
    protected void stop() {
        Check c = GoRefs.of(real);
        c.stopped = true;
    }
}
