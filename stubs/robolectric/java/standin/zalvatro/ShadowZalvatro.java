// Stand-in for the static natives of zalvatro.Zalvatro (Go library): versions name this stand-in,
// the global DNS is kept for the DNS relay, v2RayTestConfig parses the JSON, and v2RayPing (the
// Xray core is not here) times a TCP connect to the config's first proxy outbound server.
package standin.zalvatro;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zalvatro.Zalvatro;

@Implements(value = Zalvatro.class, isInAndroidSdk = false)
public class ShadowZalvatro {
    static volatile String globalDns = "";

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static String zalvaTroVersion() {
        return "zalvatro stand-in (JSch " + com.jcraft.jsch.JSch.VERSION + ")";
    }

    @Implementation
    protected static String v2RayVersion() {
        return "Xray core stand-in";
    }

    @Implementation
    protected static void setGlobalDns(String dns) {
        globalDns = dns == null ? "" : dns;
    }

    @Implementation
    protected static void v2RayTestConfig(String config) {
        Net.config(config, "config");
    }

    @Implementation
    protected static String v2RayPing(String config, String url, String method, long timeout) {
        InetSocketAddress server;
        try {
            server = firstServer(new JSONObject(config));
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid config: " + e.getMessage());
        }
        if (server == null) {
            throw new IllegalArgumentException("no proxy outbound");
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(server, (int) (timeout * 1000));
        } catch (Exception e) {
            throw new RuntimeException(method + " " + url + ": " + e.getMessage());
        }
        return method + "," + (System.nanoTime() - start) / 1_000_000L;
    }

    /** The address of the first outbound that names a server (vnext, servers or peers). */
    static InetSocketAddress firstServer(JSONObject config) {
        JSONArray outbounds = config.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject settings = outbounds.optJSONObject(i) == null ? null : outbounds.optJSONObject(i).optJSONObject("settings");
            if (settings == null) {
                continue;
            }
            for (String key : new String[]{"vnext", "servers", "peers"}) {
                JSONArray list = settings.optJSONArray(key);
                JSONObject entry = list == null ? null : list.optJSONObject(0);
                if (entry != null) {
                    String host = entry.optString("address", "");
                    int port = entry.optInt("port", 0);
                    if (host.isEmpty() && entry.has("endpoint")) {
                        InetSocketAddress endpoint = Net.parse(entry.optString("endpoint"));
                        return new InetSocketAddress(endpoint.getHostString(), endpoint.getPort());
                    }
                    return new InetSocketAddress(host, port);
                }
            }
            if (settings.has("address") && settings.has("port")) {
                return new InetSocketAddress(settings.optString("address"), settings.optInt("port"));
            }
        }
        return null;
    }
}
