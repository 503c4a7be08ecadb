/*
 * Holds SSH connection settings that Gson maps to and from JSON through the keys in each
 * @SerializedName, with nested objects for the local listen address and an HTTP proxy. fromJson
 * builds the whole tree, leaving absent Strings and objects null and absent ints 0, so listenAddr
 * and httpProxy need null checks before use. toString serializes the same tree back with the same
 * keys and falls back to an empty JSON object if serialization throws.
 */
package zalvatro.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

// SSH configuration class with nested classes for HTTP proxy and listening address
public class SshConfig {
    @SerializedName("user")
    private String user;

    @SerializedName("pass")
    private String pass;

    @SerializedName("port")
    private int port;

    @SerializedName("address")
    private String address;

    @SerializedName("listenAddr")
    private ListenAddr listenAddr;

    /**
     * Timing values are raw ints without units or range checks, defaulting to 0 when absent.
     */
    @SerializedName("keepAliveInterval")
    private int keepAliveInterval;

    @SerializedName("readTimeout")
    private int readTimeout;

    @SerializedName("connectTimeout")
    private int connectTimeout;

    /**
     * Free-form string; nothing here restricts it to known values.
     */
    @SerializedName("authMethod")
    private String authMethod;

    @SerializedName("httpProxy")
    private HttpProxyConfig httpProxy;

    /**
     * The JSON key clientVer maps to clientVersion here, so renaming the Java field needs no JSON
     * change but changing the annotation does.
     */
    @SerializedName("clientVer")
    private String clientVersion;

    // Deserialize SSH configuration from JSON
    public static SshConfig fromJson(String json) {
        // Malformed JSON makes Gson throw JsonSyntaxException; unknown keys are skipped.
        Gson gson = new Gson();
        return gson.fromJson(json, SshConfig.class);
    }

    // Getter and Setter methods

    public String getAddress() {
        return address;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HttpProxyConfig getHttpProxy() {
        return httpProxy;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public ListenAddr getListenAddr() {
        return listenAddr;
    }

    public String getPass() {
        return pass;
    }

    public int getPort() {
        return port;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getUser() {
        return user;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setHttpProxy(HttpProxyConfig httpProxy) {
        this.httpProxy = httpProxy;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setListenAddr(ListenAddr listenAddr) {
        this.listenAddr = listenAddr;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setUser(String user) {
        this.user = user;
    }

    // Serialize the SSH configuration object to JSON
    @Override
    public String toString() {
        // Any exception during serialization yields {} so callers printing or logging the config
        // never see it throw; successful output includes user and pass.
        try {
            Gson gson = new Gson();
            return gson.toJson(this);
        } catch (Exception e) {
            return "{}";
        }
    }

    // Represents an address with port information
    public static class ListenAddr {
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

    // HTTP proxy configuration, extending ListenAddr
    public static class HttpProxyConfig extends ListenAddr {
        /**
         * Inherits address and port from ListenAddr, so the httpProxy JSON object holds those keys
         * plus user, pass, useAuth and enabled; these user and pass values are separate from the
         * outer SSH credentials.
         */
        @SerializedName("user")
        private String user;

        @SerializedName("pass")
        private String pass;

        @SerializedName("useAuth")
        private boolean useAuth;

        /**
         * This enabled flag exists only on the SSH proxy; ProxyConfig.HttpProxy has no such field.
         */
        @SerializedName("enabled")
        private boolean enabled;

        public String getPass() {
            return pass;
        }

        public String getUser() {
            return user;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isUseAuth() {
            return useAuth;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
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
}
