// Stand-in for the Go side of zalvatro.ProxyTethering (native): an HTTP proxy (CONNECT and
// absolute-URI requests) and a SOCKS5 listener, both chaining to the tunnel's SOCKS address.
package standin.zalvatro;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.ProxyTethering;

@Implements(value = ProxyTethering.class, isInAndroidSdk = false)
public class ShadowProxyTethering {
    @RealObject
    private ProxyTethering real;

    static final class Tether {
        final String socksAddr;
        volatile ServerSocket http;
        volatile ServerSocket socks;

        Tether(String socksAddr) {
            this.socksAddr = socksAddr;
        }
    }

    @Implementation
    protected static int __NewProxyTethering(String socksAddr) {
        return GoRefs.put(new Tether(socksAddr));
    }

    @Implementation
    protected String start(long httpPort, long socksPort) {
        Tether t = GoRefs.of(real);
        Net.Dialer upstream = Net.viaSocks5(t.socksAddr);
        ServerSocket http = null;
        try {
            http = Net.listen("127.0.0.1", (int) httpPort);
            ServerSocket socks = Net.listen("127.0.0.1", (int) socksPort);
            t.http = http;
            t.socks = socks;
            Net.serve(http, "tether-http", client -> http(client, upstream));
            Net.serve(socks, "tether-socks", client -> Net.socks5(client, upstream));
            return Net.format(http) + "," + Net.format(socks);
        } catch (Exception e) {
            Net.close(http);
            throw new RuntimeException("tethering: " + e.getMessage(), e);
        }
    }

    private static void http(Socket client, Net.Dialer upstream) throws Exception {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        String[] request = Net.readLine(in).split(" ");
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        String line;
        while (!(line = Net.readLine(in)).isEmpty()) {
            if (!line.toLowerCase().startsWith("proxy-")) {
                headers.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        // CONNECT names host:port; any other method an absolute URI.
        boolean tunnel = "CONNECT".equalsIgnoreCase(request[0]);
        URI uri = tunnel ? null : URI.create(request[1]);
        InetSocketAddress target = tunnel ? Net.parse(request[1])
                : InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
        Net.Conn server;
        try {
            server = upstream.dial(target.getHostString(), target.getPort());
        } catch (Exception e) {
            out.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        if (tunnel) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            server.out.write((request[0] + " " + path + " " + request[2] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            server.out.write(headers.toByteArray());
            server.out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            server.out.flush();
        }
        Net.relay(Net.Conn.of(client), server);
    }

    @Implementation
    protected void stop() {
        Tether t = GoRefs.of(real);
        Net.close(t.http);
        Net.close(t.socks);
        t.http = null;
        t.socks = null;
    }
}
