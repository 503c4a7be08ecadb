// Stand-in for the DNSTT client behind zalvatro.DNSTT (native; no served package): it takes the
// config and reports through the SupportCallback; no DNS tunnel is made, so nothing listens on
// LocalAddr.
package standin.zalvatro;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.DNSTT;
import zalvatro.SupportCallback;

@Implements(value = DNSTT.class, isInAndroidSdk = false)
public class ShadowDNSTT {
    @RealObject
    private DNSTT real;

    static final class Client {
        final JSONObject config;
        final SupportCallback callback;

        Client(JSONObject config, SupportCallback callback) {
            this.config = config;
            this.callback = callback;
        }
    }

    @Implementation
    protected static int __NewDNSTT(String config, SupportCallback callback) {
        return GoRefs.put(new Client(Net.config(config, "dnstt config"), callback));
    }

    @Implementation
    protected String start() {
        Client c = GoRefs.of(real);
        String local = c.config.optString("LocalAddr");
        c.callback.log(2, "DNSTT stand-in: " + c.config.optString("Nameserver") + " via "
                + c.config.optString("DnsAddr") + " has no tunnel here; " + local + " stays closed");
        return local;
    }

    @Implementation
    protected void stop() {
        Client c = GoRefs.of(real);
        c.callback.log(1, "DNSTT stand-in: stopped");
    }
}
