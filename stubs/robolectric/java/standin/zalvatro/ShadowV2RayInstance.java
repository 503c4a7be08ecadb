// Stand-in for the Xray core behind zalvatro.V2RayInstance (native; no served package): it takes
// the config, serves its SOCKS inbounds as direct SOCKS5 listeners (no proxy protocol) and reports
// through the SupportCallback.
package standin.zalvatro;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.SupportCallback;
import zalvatro.V2RayInstance;

@Implements(value = V2RayInstance.class, isInAndroidSdk = false)
public class ShadowV2RayInstance {
    @RealObject
    private V2RayInstance real;

    static final class Core {
        final SupportCallback callback;
        final List<ServerSocket> inbounds = new ArrayList<>();

        Core(SupportCallback callback) {
            this.callback = callback;
        }
    }

    @Implementation
    protected static int __NewV2RayInstance(SupportCallback callback) {
        return GoRefs.put(new Core(callback));
    }

    @Implementation
    protected void runLoop(String config) {
        Core core = GoRefs.of(real);
        try {
            JSONObject json = new JSONObject(config);
            JSONArray inbounds = json.optJSONArray("inbounds");
            for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                if (!"socks".equals(inbound.optString("protocol"))) {
                    continue;
                }
                ServerSocket server = Net.listen(inbound.optString("listen", "127.0.0.1"), inbound.optInt("port"));
                core.inbounds.add(server);
                Net.serve(server, "xray-socks", client -> Net.socks5(client, Net.DIRECT));
                core.callback.log(1, "Xray core stand-in: socks inbound " + Net.format(server));
            }
            java.net.InetSocketAddress server = ShadowZalvatro.firstServer(json);
            core.callback.log(1, "Xray core stand-in: started" + (server == null ? "" : ", outbound server " + server.getHostString() + ":" + server.getPort() + " (traffic goes direct)"));
        } catch (Exception e) {
            stopLoop();
            throw new RuntimeException("xray: " + e.getMessage(), e);
        }
    }

    @Implementation
    protected void stopLoop() {
        Core core = GoRefs.of(real);
        core.inbounds.forEach(Net::close);
        if (!core.inbounds.isEmpty()) {
            core.callback.log(1, "Xray core stand-in: stopped");
        }
        core.inbounds.clear();
    }
}
