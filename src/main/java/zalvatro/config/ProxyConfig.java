/*
 * Holds a proxy's settings as a tree of plain objects that Gson fills from JSON and writes back to
 * JSON, each field bound to the key named in its @SerializedName. fromJson builds the whole tree
 * in one call: listen address, HTTP proxy, TLS and rrSettings become nested JSON objects, while
 * payload, timeout and buffer sizes are top-level values. Keys absent from the JSON leave object
 * and String fields null and int fields 0, so callers must check nested objects before use.
 * toString runs the reverse mapping with the same key names.
 */
package zalvatro.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

// Represents the proxy configuration with HTTP proxy, TLS settings, and RR settings.
public class ProxyConfig {

    // Local listen address
    @SerializedName("listenAddr")
    private NetworkAddress listenAddr;

    // HTTP proxy configuration
    @SerializedName("httpProxy")
    private HttpProxy httpProxy;

    /**
     * Payload text is kept exactly as given; no parsing or checking happens here.
     */
    @SerializedName("payload")
    private String payload;

    /**
     * Stored as a raw int with no range check; a missing key leaves 0.
     */
    @SerializedName("readTimeout")
    private int readTimeout;

    // TLS configuration
    @SerializedName("tlsSettings")
    private TlsSettings tlsSettings;

    /**
     * Receive and send buffer sizes are stored unchecked, and 0 results when the key is absent.
     */
    @SerializedName("recvBuffer")
    private int recvBuffer;

    @SerializedName("sendBuffer")
    private int sendBuffer;

    /**
     * Nested object that stays null when the JSON has no rrSettings key.
     */
    @SerializedName("rrSettings")
    private RrSettings rrSettings;

    // Converts a JSON string to a ProxyConfig object using Gson.
    public static ProxyConfig fromJson(String json) {
        // A fresh Gson per call keeps no shared state; malformed JSON makes it throw
        // JsonSyntaxException rather than return a partial object.
        Gson gson = new Gson();
        return gson.fromJson(json, ProxyConfig.class);
    }

    // Getters
    public HttpProxy getHttpProxy() {
        return httpProxy;
    }

    public NetworkAddress getListenAddr() {
        return listenAddr;
    }

    public String getPayload() {
        return payload;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRecvBuffer() {
        return recvBuffer;
    }

    public RrSettings getRrSettings() {
        return rrSettings;
    }

    public int getSendBuffer() {
        return sendBuffer;
    }

    public TlsSettings getTlsSettings() {
        return tlsSettings;
    }

    // Setters
    public void setHttpProxy(HttpProxy httpProxy) {
        this.httpProxy = httpProxy;
    }

    public void setListenAddr(NetworkAddress listenAddr) {
        this.listenAddr = listenAddr;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setRecvBuffer(int recvBuffer) {
        this.recvBuffer = recvBuffer;
    }

    public void setRrSettings(RrSettings rrSettings) {
        this.rrSettings = rrSettings;
    }

    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public void setTlsSettings(TlsSettings tlsSettings) {
        this.tlsSettings = tlsSettings;
    }

    // Converts the ProxyConfig object to a JSON string using Gson.
    @Override
    public String toString() {
        // Default Gson omits null fields, so a config parsed from sparse JSON writes back without
        // its missing object and String keys, while int fields always appear, as 0 if unset; the
        // output includes the proxy user and pass.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    // Inner Classes
    // Represents a network address with IP and port.
    public static class NetworkAddress {
        @SerializedName("address")
        private String address;

        @SerializedName("port")
        private int port;

        public String getAddress() {
            return address;
        }

        public int getPort() {
            return port;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    // Represents HTTP proxy settings with optional authentication.
    public static class HttpProxy extends NetworkAddress {
        /**
         * Because this extends NetworkAddress, the httpProxy JSON object carries address and port
         * alongside useAuth, user and pass, and Gson reads and writes the inherited fields too.
         */
        @SerializedName("useAuth")
        private boolean useAuth;

        @SerializedName("user")
        private String user;

        /**
         * Held as plain text and written out by the enclosing toString together with user.
         */
        @SerializedName("pass")
        private String pass;

        public String getPass() {
            return pass;
        }

        public String getUser() {
            return user;
        }

        public boolean isUseAuth() {
            return useAuth;
        }

        public void setPass(String pass) {
            this.pass = pass;
        }

        public void setUseAuth(boolean useAuth) {
            this.useAuth = useAuth;
        }

        public void setUser(String user) {
            this.user = user;
        }
    }

    // Represents TLS configuration settings.
    public static class TlsSettings {
        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("version")
        private String version;

        @SerializedName("sni")
        private String sni;

        public String getSni() {
            return sni;
        }

        public String getVersion() {
            return version;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setSni(String sni) {
            this.sni = sni;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    // Represents RR-specific settings: mode, placement and manual value.
    public static class RrSettings {
        /**
         * mode is a bare int with no enum mapping or range check here, while placement and manual
         * stay free-form strings.
         */
        @SerializedName("mode")
        private int mode;

        @SerializedName("placement")
        private String placement;

        @SerializedName("manual")
        private String manual;

        public String getManual() {
            return manual;
        }

        public int getMode() {
            return mode;
        }

        public String getPlacement() {
            return placement;
        }

        public void setManual(String manual) {
            this.manual = manual;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setPlacement(String placement) {
            this.placement = placement;
        }
    }
}
