// Stand-in for the Go side of zalvatro.ProxyServer (native): a local HTTP proxy that takes the SSH
// client's CONNECT, dials the configured upstream HTTP proxy (or the target itself), writes the
// payload with its placeholders filled in, skips an HTTP reply to it, then relays.
package standin.zalvatro;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.ProxyServer;
import zalvatro.SupportCallback;

@Implements(value = ProxyServer.class, isInAndroidSdk = false)
public class ShadowProxyServer {
    @RealObject
    private ProxyServer real;

    static final class Server {
        final JSONObject config;
        final SupportCallback callback;
        volatile ServerSocket listener;

        Server(JSONObject config, SupportCallback callback) {
            this.config = config;
            this.callback = callback;
        }

        void log(String message) {
            if (callback != null) {
                callback.log(1, message);
            }
        }
    }

    @Implementation
    protected static int __NewProxyServer(String config, SupportCallback callback) {
        return GoRefs.put(new Server(Net.config(config, "proxy config"), callback));
    }

    @Implementation
    protected String start() {
        Server s = GoRefs.of(real);
        try {
            ServerSocket listener = Net.listen(s.config.optJSONObject("listenAddr"));
            s.listener = listener;
            Net.serve(listener, "payload-proxy", client -> handle(s, client));
            return Net.format(listener);
        } catch (Exception e) {
            throw new RuntimeException("proxy: " + e.getMessage(), e);
        }
    }

    private static void handle(Server s, Socket client) throws Exception {
        JSONObject cfg = s.config;
        InputStream in = client.getInputStream();
        String[] request = Net.readLine(in).split(" ");
        while (!Net.readLine(in).isEmpty()) {
            // the client's own headers are replaced by the payload
        }
        InetSocketAddress target = Net.parse(request[1]);
        String hostPort = target.getHostString() + ":" + target.getPort();

        JSONObject proxy = cfg.optJSONObject("httpProxy");
        boolean viaProxy = proxy != null && !proxy.optString("address").isEmpty();
        Socket upstream = new Socket();
        if (cfg.optInt("recvBuffer") > 0) {
            upstream.setReceiveBufferSize(cfg.optInt("recvBuffer"));
        }
        if (cfg.optInt("sendBuffer") > 0) {
            upstream.setSendBufferSize(cfg.optInt("sendBuffer"));
        }
        upstream.connect(viaProxy ? new InetSocketAddress(proxy.optString("address"), proxy.optInt("port"))
                : target, 15000);
        JSONObject tls = cfg.optJSONObject("tlsSettings");
        if (tls != null && tls.optBoolean("enabled")) {
            upstream = wrapTls(upstream, tls.optString("sni", target.getHostString()), hostPort);
        }
        s.log("proxy: " + (viaProxy ? "via " + proxy.optString("address") + ":" + proxy.optInt("port") + " to " : "to ") + hostPort);

        OutputStream out = upstream.getOutputStream();
        String payload = cfg.optString("payload", "");
        boolean expectReply = viaProxy || !payload.isEmpty();
        if (!payload.isEmpty()) {
            out.write(fill(payload, target).getBytes(StandardCharsets.ISO_8859_1));
        } else if (viaProxy) {
            StringBuilder connect = new StringBuilder("CONNECT " + hostPort + " HTTP/1.1\r\nHost: " + hostPort + "\r\n");
            if (proxy.optBoolean("useAuth")) {
                String auth = proxy.optString("user") + ":" + proxy.optString("pass");
                connect.append("Proxy-Authorization: Basic ")
                        .append(Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8))).append("\r\n");
            }
            out.write(connect.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        out.flush();

        BufferedInputStream upIn = new BufferedInputStream(upstream.getInputStream());
        if (expectReply) {
            int timeout = cfg.optInt("readTimeout", 0);
            upstream.setSoTimeout(timeout > 0 ? timeout * 1000 : 0);
            upIn.mark(8192);
            byte[] head = upIn.readNBytes(5);
            if (new String(head, StandardCharsets.ISO_8859_1).equals("HTTP/")) {
                String status = "HTTP/" + Net.readLine(upIn);
                s.log("proxy: " + status);
                while (!Net.readLine(upIn).isEmpty()) {
                    // reply headers
                }
            } else {
                upIn.reset();
            }
            upstream.setSoTimeout(0);
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        client.getOutputStream().flush();
        Net.relay(Net.Conn.of(client), new Net.Conn(upIn, out, upstream));
    }

    /** Fills the payload placeholders the way injector payloads write them. */
    static String fill(String payload, InetSocketAddress target) {
        return payload
                .replace("[host_port]", target.getHostString() + ":" + target.getPort())
                .replace("[host]", target.getHostString())
                .replace("[port]", String.valueOf(target.getPort()))
                .replace("[protocol]", "HTTP/1.1")
                .replace("[ua]", "Mozilla/5.0")
                .replace("[crlf]", "\r\n")
                .replace("[cr]", "\r")
                .replace("[lf]", "\n")
                .replace("\\r", "\r")
                .replace("\\n", "\n");
    }

    private static Socket wrapTls(Socket socket, String sni, String hostPort) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, sni, socket.getPort(), true);
        SSLParameters params = ssl.getSSLParameters();
        params.setServerNames(Collections.singletonList(new SNIHostName(sni)));
        ssl.setSSLParameters(params);
        ssl.startHandshake();
        return ssl;
    }

    @Implementation
    protected void stop() {
        Server s = GoRefs.of(real);
        ServerSocket listener = s.listener;
        s.listener = null;
        Net.close(listener);
    }
}
