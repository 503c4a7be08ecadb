// Stand-in for the Go side of zalvatro.SshClient (native): a real SSH login through JSch, with
// SOCKS5 dynamic forwarding on loopback over direct-tcpip channels.
package standin.zalvatro;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import zalvatro.SshClient;
import zalvatro.SshClientInfo;
import zalvatro.SshConnLostCallback;

@Implements(value = SshClient.class, isInAndroidSdk = false)
public class ShadowSshClient {
    @RealObject
    private SshClient real;

    /** The Go object: the SshConfig JSON, the JSch session and the SOCKS listener. */
    static final class Client {
        final JSONObject config;
        final SshConnLostCallback lost;
        volatile Session session;
        volatile ServerSocket socks;
        volatile boolean closed;
        String banner = "";

        Client(JSONObject config, SshConnLostCallback lost) {
            this.config = config;
            this.lost = lost;
        }
    }

    @Implementation
    protected static int __NewSshClient(String config, SshConnLostCallback callback) {
        return GoRefs.put(new Client(Net.config(config, "ssh config"), callback));
    }

    @Implementation
    protected SshClientInfo connect() {
        Client c = GoRefs.of(real);
        JSONObject cfg = c.config;
        try {
            JSch jsch = new JSch();
            Session session = jsch.getSession(cfg.optString("user"), cfg.optString("address"), cfg.optInt("port", 22));
            session.setPassword(cfg.optString("pass"));
            session.setConfig("StrictHostKeyChecking", "no");
            session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
            String clientVer = cfg.optString("clientVer", "");
            if (!clientVer.isEmpty()) {
                session.setClientVersion(clientVer);
            }
            JSONObject proxy = cfg.optJSONObject("httpProxy");
            if (proxy != null && proxy.optBoolean("enabled")) {
                ProxyHTTP http = new ProxyHTTP(proxy.optString("address"), proxy.optInt("port"));
                if (proxy.optBoolean("useAuth")) {
                    http.setUserPasswd(proxy.optString("user"), proxy.optString("pass"));
                }
                session.setProxy(http);
            }
            session.setUserInfo(new UserInfo() {
                public String getPassphrase() { return null; }
                public String getPassword() { return cfg.optString("pass"); }
                public boolean promptPassword(String message) { return true; }
                public boolean promptPassphrase(String message) { return false; }
                public boolean promptYesNo(String message) { return true; }
                public void showMessage(String message) { c.banner = message; }
            });
            int keepAlive = cfg.optInt("keepAliveInterval", 0);
            if (keepAlive > 0) {
                session.setServerAliveInterval(keepAlive * 1000);
            }
            int timeout = cfg.optInt("connectTimeout", 0);
            session.connect(timeout > 0 ? timeout * 1000 : 30000);
            c.session = session;
            c.closed = false;
            watch(c, session);

            SshClientInfo info = new SshClientInfo();
            info.setFingerprint(session.getHostKey().getFingerPrint(jsch));
            info.setRemoteHost(session.getHost() + ":" + session.getPort());
            info.setServerMessage(c.banner);
            info.setServerVersion(session.getServerVersion());
            info.setUser(session.getUserName());
            return info;
        } catch (JSchException e) {
            throw new RuntimeException("ssh: " + e.getMessage(), e);
        }
    }

    /** Reports a dropped session once through SshConnLostCallback, unless it was closed. */
    private static void watch(Client c, Session session) {
        Thread watcher = new Thread(() -> {
            while (session.isConnected()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (!c.closed && c.session == session && c.lost != null) {
                c.lost.connectionLost(new Exception("ssh: connection lost"));
            }
        }, "ssh-watch");
        watcher.setDaemon(true);
        watcher.start();
    }

    @Implementation
    protected String startDynamicSocksForwarding() {
        Client c = GoRefs.of(real);
        Session session = c.session;
        if (session == null || !session.isConnected()) {
            throw new IllegalStateException("ssh: not connected");
        }
        // After a reconnect the listener still open serves on, over the new session.
        ServerSocket running = c.socks;
        if (running != null && !running.isClosed()) {
            return Net.format(running);
        }
        try {
            ServerSocket server = Net.listen(c.config.optJSONObject("listenAddr"));
            c.socks = server;
            Net.serve(server, "ssh-socks", client -> Net.socks5(client, (host, port) -> {
                ChannelDirectTCPIP channel = (ChannelDirectTCPIP) c.session.openChannel("direct-tcpip");
                channel.setHost(host);
                channel.setPort(port);
                Net.Conn conn = new Net.Conn(channel.getInputStream(), channel.getOutputStream(), channel::disconnect);
                channel.connect(10000);
                return conn;
            }));
            return Net.format(server);
        } catch (Exception e) {
            throw new RuntimeException("socks: " + e.getMessage(), e);
        }
    }

    @Implementation
    protected void stopDynamicSocksForwarding() {
        Client c = GoRefs.of(real);
        ServerSocket server = c.socks;
        c.socks = null;
        Net.close(server);
    }

    @Implementation
    protected void close() {
        Client c = GoRefs.of(real);
        c.closed = true;
        stopDynamicSocksForwarding();
        Session session = c.session;
        if (session != null) {
            session.disconnect();
        }
    }
}
