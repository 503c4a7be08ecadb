// Stand-in for the Go side of zalvatro.SshClientInfo (native getters and setters): a plain record.
package standin.zalvatro;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.SshClientInfo;

@Implements(value = SshClientInfo.class, isInAndroidSdk = false)
public class ShadowSshClientInfo {
    @RealObject
    private SshClientInfo real;

    private Map<String, String> fields() {
        return GoRefs.of(real);
    }

    private String get(String key) {
        return fields().getOrDefault(key, "");
    }

    private void set(String key, String value) {
        fields().put(key, value == null ? "" : value);
    }

    @Implementation
    protected static int __NewSshClientInfo() {
        return GoRefs.put(new ConcurrentHashMap<String, String>());
    }

    @Implementation
    protected String getFingerprint() { return get("Fingerprint"); }

    @Implementation
    protected String getRemoteHost() { return get("RemoteHost"); }

    @Implementation
    protected String getServerMessage() { return get("ServerMessage"); }

    @Implementation
    protected String getServerVersion() { return get("ServerVersion"); }

    @Implementation
    protected String getUser() { return get("User"); }

    @Implementation
    protected void setFingerprint(String value) { set("Fingerprint", value); }

    @Implementation
    protected void setRemoteHost(String value) { set("RemoteHost", value); }

    @Implementation
    protected void setServerMessage(String value) { set("ServerMessage", value); }

    @Implementation
    protected void setServerVersion(String value) { set("ServerVersion", value); }

    @Implementation
    protected void setUser(String value) { set("User", value); }
}
