// Stand-in for the Go side of zalvatro.DnsServer (native): a UDP relay that forwards each query to
// the configured DNS servers in turn ("host" means port 53, "host:port" as written).
package standin.zalvatro;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.DnsServer;

@Implements(value = DnsServer.class, isInAndroidSdk = false)
public class ShadowDnsServer {
    @RealObject
    private DnsServer real;

    static final class Relay {
        volatile DatagramSocket socket;
    }

    @Implementation
    protected static int __NewDnsServer() {
        return GoRefs.put(new Relay());
    }

    @Implementation
    protected String start(String config) {
        Relay relay = GoRefs.of(real);
        try {
            JSONObject json = new JSONObject(config);
            List<InetSocketAddress> upstreams = new ArrayList<>();
            JSONArray servers = json.optJSONArray("dnsServers");
            for (int i = 0; servers != null && i < servers.length(); i++) {
                String server = servers.getString(i).trim();
                upstreams.add(server.matches(".*:\\d+$") && !server.matches("^[0-9a-fA-F:]+$")
                        ? Net.parse(server) : new InetSocketAddress(server, 53));
            }
            InetSocketAddress listen = Net.parse(json.optString("listenAddr", ":0"));
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", listen.getPort()));
            relay.socket = socket;
            Thread thread = new Thread(() -> serve(socket, upstreams), "dns-relay");
            thread.setDaemon(true);
            thread.start();
            return Net.format(socket.getLocalAddress(), socket.getLocalPort());
        } catch (Exception e) {
            throw new RuntimeException("dns: " + e.getMessage(), e);
        }
    }

    private static void serve(DatagramSocket socket, List<InetSocketAddress> upstreams) {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket query = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(query);
            } catch (Exception e) {
                return;
            }
            byte[] data = Arrays.copyOf(query.getData(), query.getLength());
            for (InetSocketAddress upstream : upstreams) {
                try (DatagramSocket out = new DatagramSocket()) {
                    out.setSoTimeout(3000);
                    out.send(new DatagramPacket(data, data.length, upstream));
                    byte[] answer = new byte[4096];
                    DatagramPacket reply = new DatagramPacket(answer, answer.length);
                    out.receive(reply);
                    socket.send(new DatagramPacket(answer, reply.getLength(), query.getSocketAddress()));
                    break;
                } catch (SocketTimeoutException ignored) {
                } catch (Exception e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        }
    }

    @Implementation
    protected void stop() {
        Relay relay = GoRefs.of(real);
        DatagramSocket socket = relay.socket;
        relay.socket = null;
        if (socket != null) {
            socket.close();
        }
    }
}
