package com.evnoren.syna.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.V2RayModel;
import com.sun.net.httpserver.HttpServer;

import adapter.ProfileAdapter;
import app.servers.ServersFragment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import ads.AppLog;
import standin.tun.Tun2socks;

/**
 * From the main screen: the FAB connects through the services in VPNService's
 * process to a real SSH server on loopback; an HTTP server and a DNS server on loopback stand for
 * the internet.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Application app;
    private SshServer sshd;
    private HttpServer http;
    private DatagramSocket dns;
    private final List<Service> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The user has given VPN consent; the system binds the app's services as on a device,
        // and the UI's process runs beside the VPN's.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (Class<? extends Service> cls : Arrays.asList(VPNService.class, SSHService.class, V2RayService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
        ActivityManager.RunningAppProcessInfo ui = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4242, null);
        ActivityManager.RunningAppProcessInfo vpn = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":vpn", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(ui, vpn));
        // The SOCKS forward starts its search at a port the system hands out, not at 1080, which
        // builds running side by side on this machine would race for.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            SettingsStore.getInstance().preferences.putString("socks_port", String.valueOf(probe.getLocalPort()));
        }

        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, pass, session) -> "tester".equals(user) && "secret".equals(pass));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "hello through the tunnel".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("204") ? 204 : 200, body.length);
            if (!"HEAD".equals(exchange.getRequestMethod()) && body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();

        // A DNS server that answers every query with its own question.
        dns = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread answers = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!dns.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buf, buf.length);
                    dns.receive(query);
                    buf[2] |= (byte) 0x80;
                    dns.send(new DatagramPacket(buf, query.getLength(), query.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        answers.setDaemon(true);
        answers.start();
    }

    @After
    public void tearDown() throws Exception {
        if (SSHService.running) {
            ((SSHService) services.get(1)).stop(true);
        }
        if (V2RayService.running) {
            ((V2RayService) services.get(2)).stopAll();
        }
        ((VPNService) services.get(0)).stopVpn();
        sshd.stop(true);
        http.stop(0);
        dns.close();
    }

    /**
     * The FAB connects an SSH profile: a wrong password ends in its log line with the FAB
     * idle; the right one logs in, carries traffic over the SOCKS forward into the VPN, shows the
     * notification and the log lines; a second tap disconnects all of it.
     */
    @Test
    public void fabConnectsSshAndDisconnects() throws Exception {
        V2RayModel profile = select(sshProfile("wrong"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tapFab(activity);
        assertTrue(activity.fab.stopped);
        assertFalse(VPNService.running);
        assertTrue(log().contains("Auth fail"));

        profile.setPassword("secret");
        DbManager.getInstance(app).v2RayDao().update(profile);
        tapFab(activity);
        assertFalse(log(), activity.fab.stopped);
        assertTrue(SSHService.running);
        assertTrue(VPNService.running);
        int socks = port(vpn().startParams.serverAddr);
        String reply = get(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socks)), "127.0.0.1", http.getAddress().getPort(), "/");
        assertTrue(reply, reply.contains("hello through the tunnel"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(String.valueOf(shadowOf(nm).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Connected: tester@127.0.0.1"));
        assertTrue(log().contains("SSH-2.0-"));
        assertTrue(log().contains("VPN started"));

        tapFab(activity);
        assertTrue(activity.fab.stopped);
        assertFalse(SSHService.running);
        assertFalse(VPNService.running);
        assertTrue(log().contains("Disconnected"));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", socks), 2000);
            throw new AssertionError("SOCKS forward still open");
        } catch (java.net.ConnectException expected) {
        }
    }

    /**
     * A session the network drops while connected is logged and logged in again, and the
     * VPN's SOCKS forward carries traffic over the new session.
     */
    @Test
    public void reconnectsAfterLostSession() throws Exception {
        select(sshProfile("secret"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tapFab(activity);
        assertTrue(log(), SSHService.running);

        sshd.getActiveSessions().forEach(session -> session.close(true));
        waitFor(() -> logHas("Connection lost", "Connecting...", "SOCKS forwarding"));
        assertTrue(log(), logHas("Connection lost", "Connecting...", "SOCKS forwarding"));
        assertTrue(SSHService.running && VPNService.running);
        Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", port(vpn().startParams.serverAddr)));
        assertTrue(get(socks, "127.0.0.1", http.getAddress().getPort(), "/").contains("hello through the tunnel"));
    }

    /**
     * The FAB runs a vmess profile through V2RayService and the core stand-in into the VPN;
     * with fakedns the VPN's DNS goes to the core's DNS inbound.
     */
    @Test
    public void fabConnectsVmessThroughCore() throws Exception {
        SettingsStore.getInstance().preferences.putBoolean("v2ray_fakedns", true);
        select(vmess("loopback vmess", sshd.getPort()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tapFab(activity);
        assertFalse(log(), activity.fab.stopped);
        assertTrue(V2RayService.running);
        assertTrue(VPNService.running);
        assertTrue(log().contains("Xray core stand-in: started, outbound server 127.0.0.1:" + sshd.getPort()));
        assertEquals(new JSONObject(((V2RayService) services.get(2)).config).getJSONArray("inbounds").getJSONObject(1).getInt("port"), vpn().dnsPort);

        tapFab(activity);
        assertTrue(activity.fab.stopped);
        assertFalse(V2RayService.running);
        assertFalse(VPNService.running);
    }

    /** A VPN start that fails once the tunnel is up (tun2socks can't run) lets the tunnel go. */
    @Test
    public void failedVpnStartReleasesTheTunnel() throws Exception {
        select(sshProfile("secret"));
        Tun2socks.install(app);
        new File(app.getApplicationInfo().nativeLibraryDir, "libtun2socks.so").setExecutable(false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tapFab(activity);
        assertTrue(activity.fab.stopped);
        assertFalse(VPNService.running);
        assertNull(vpn().tunFd);
    }

    /** An expired config is refused, and so is any dated config while automatic time is off. */
    @Test
    public void expiryGateRefuses() throws Exception {
        Ssh2Model profile = sshProfile("secret");
        profile.setOpts(new JSONObject().put("expire", "01/01/2020").toString());
        select(profile);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        tapFab(activity);
        assertEquals(activity.getString(R.string.config_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.fab.stopped);
        assertFalse(VPNService.running);

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        tapFab(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.fab.stopped);
        assertFalse(SSHService.running);
    }

    /** While connected, proxy tethering, the HTTP ping, the UDP check and the DNS forwarder work. */
    @Test
    public void whileConnected() throws Exception {
        // The DNS forwarder's upstream and the ping host are this machine's servers.
        SettingsStore.getInstance().preferences.putString("dns_primary", "127.0.0.1:" + dns.getLocalPort());
        SettingsStore.getInstance().preferences.putString("dns_secondary", "127.0.0.1:" + dns.getLocalPort());
        SettingsStore.getInstance().preferences.putBoolean("proxy_tethering", true);
        SettingsStore.getInstance().preferences.putBoolean("ping_enable", true);
        SettingsStore.getInstance().preferences.putString("ping_host", "http://127.0.0.1:" + http.getAddress().getPort() + "/generate_204");
        select(sshProfile("secret"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tapFab(activity);
        assertTrue(log(), VPNService.running);

        waitFor(() -> logHas("[ping] Reply from: 127.0.0.1: status=204") && logHas("UDP check: UDP works"));
        assertTrue(log().contains("[ping] Reply from: 127.0.0.1: status=204"));
        assertTrue(log().contains("UDP check: UDP works"));

        Matcher tether = Pattern.compile("HTTP proxy: [0-9.]+:(\\d+)").matcher(log());
        assertTrue(tether.find());
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(tether.group(1)))) {
            String reply = exchange(socket, "GET http://127.0.0.1:" + http.getAddress().getPort() + "/ HTTP/1.0\r\n\r\n");
            assertTrue(reply, reply.contains("hello through the tunnel"));
        }

        assertTrue(log().contains("Starting the DNS forwarder"));
        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(5000);
            byte[] query = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 't', 'e', 's', 't', 0, 0, 1, 0, 1};
            client.send(new DatagramPacket(query, query.length, InetAddress.getLoopbackAddress(), vpn().dnsPort));
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            client.receive(answer);
            assertEquals(0x12, answer.getData()[0]);
            assertTrue((answer.getData()[2] & 0x80) != 0);
        }
    }

    /**
     * Ping all over three profiles, one unreachable: latencies and the failure land on the
     * rows and in the database, the notification counts them; the next run clears them first;
     * cancel stops a run.
     */
    @Test
    public void pingAllAndCancel() throws Exception {
        V2RayModel ssh = select(sshProfile("secret"));
        long group = ssh.getGroupId();
        int closed;
        try (java.net.ServerSocket unused = new java.net.ServerSocket(0)) {
            closed = unused.getLocalPort();
        }
        DbManager db = DbManager.getInstance(app);
        for (int port : new int[]{sshd.getPort(), closed}) {
            db.v2RayDao().addToGroup(vmess("vmess " + port, port), group);
        }
        // SlowDNS over DoH has no ping: it is skipped, which Remove invalid keeps.
        Ssh2Model doh = sshProfile("secret");
        doh.setProtocol("dns");
        doh.setOpts(new JSONObject().put("dns_resolver", "https://dns.example/dns-query").toString());
        db.v2RayDao().addToGroup(doh, group);
        // A Ping URL without a scheme is pinged over https.
        SettingsStore.getInstance().preferences.putString("ping_host", "cp.cloudflare.com/generate_204");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        shadowOf(activity).clickMenuItem(R.id.d15);
        waitFor(() -> shadowOf(nm).getNotification(767) != null
                && String.valueOf(shadowOf(nm).getNotification(767).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Completed"));
        String text = String.valueOf(shadowOf(nm).getNotification(767).extras.getCharSequence(Notification.EXTRA_TEXT));
        List<String> results = new ArrayList<>();
        for (V2RayModel model : db.v2RayDao().getByGroup(group)) {
            results.add(model.getPingResult());
        }
        assertTrue(text + results, text.contains("4 out of 4 [loopback]") && text.contains("2 Success") && text.contains("2 Failed"));
        assertTrue(results.toString(), results.get(0).matches("\\d+ms") && results.get(1).matches("\\d+ms") && "error".equals(results.get(2))
                && "skipped".equals(results.get(3)));
        ProfileAdapter rows = ((ServersFragment) activity.pagerAdapter.fragments[0]).profileAdapter;
        assertEquals("https://cp.cloudflare.com/generate_204", rows.pingManager.state.get().url);

        // A second run first clears the pings: the rows and the database show no latency while
        // its workers wait on the manager's lock.
        rows.pingManager.lock.lock();
        try {
            shadowOf(activity).clickMenuItem(R.id.d15);
            shadowOf(Looper.getMainLooper()).idle();
            for (V2RayModel model : rows.getCurrentList()) {
                assertNull(model.getPingResult());
            }
            for (V2RayModel model : db.v2RayDao().getByGroup(group)) {
                assertNull(model.getPingResult());
            }
            // a profile renamed in its editor meanwhile keeps the new name when its ping lands
            V2RayModel edited = db.v2RayDao().getById(ssh.id);
            edited.setRemarks("renamed");
            db.v2RayDao().update(edited);
        } finally {
            rows.pingManager.lock.unlock();
        }
        waitFor(() -> db.v2RayDao().getById(ssh.id).getPingResult() != null);
        assertEquals("renamed", db.v2RayDao().getById(ssh.id).getRemarks());
        assertNotNull(shadowOf(nm).getNotification(767));
        shadowOf(activity).clickMenuItem(R.id.b10);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(767));
    }

    /** Leaves profile selected in a group of its own, as an earlier session would have. */
    private V2RayModel select(V2RayModel profile) {
        DbManager db = DbManager.getInstance(app);
        long group = db.serverGroupDao().insert(new ServerGroupModel("loopback", ""));
        SettingsStore.getInstance().preferences.putLong("group_selected_id", group);
        db.v2RayDao().addToGroup(profile, group);
        SettingsStore.getInstance().preferences.putLong("profile_selected_id", profile.id);
        return profile;
    }

    private static void tapFab(MainActivity activity) throws Exception {
        activity.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !activity.fab.busy);
    }

    private VPNService vpn() {
        return (VPNService) services.get(0);
    }

    /** True when the log holds the texts in this order. */
    private boolean logHas(String... texts) {
        try {
            String log = log();
            int at = 0;
            for (String text : texts) {
                at = log.indexOf(text, at);
                if (at < 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A vmess share link to 127.0.0.1:port, named ps. */
    private static V2RayModel vmess(String ps, int port) throws Exception {
        JSONObject link = new JSONObject().put("v", "2").put("ps", ps).put("add", "127.0.0.1")
                .put("port", String.valueOf(port)).put("id", "b831381d-6324-4d53-ad4f-8cda48b30811")
                .put("aid", "0").put("scy", "auto").put("net", "tcp").put("type", "none").put("tls", "");
        return new V2RayModel("vmess://" + Base64.encodeToString(link.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private Ssh2Model sshProfile(String password) {
        Ssh2Model ssh = new Ssh2Model();
        ssh.setProtocol("ssh");
        ssh.setRemarks("loopback ssh");
        ssh.setHostname("127.0.0.1");
        ssh.setPort(sshd.getPort());
        ssh.setUserId("tester");
        ssh.setPassword(password);
        return ssh;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private String log() throws Exception {
        return new String(Files.readAllBytes(new File(AppLog.logFilePath).toPath()), StandardCharsets.UTF_8);
    }

    private static String get(Proxy proxy, String host, int port, String path) throws Exception {
        try (Socket socket = new Socket(proxy)) {
            socket.connect(InetSocketAddress.createUnresolved(host, port), 10000);
            return exchange(socket, "GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n");
        }
    }

    private static String exchange(Socket socket, String request) throws Exception {
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        out.write(request.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static int port(String addr) {
        return Integer.parseInt(addr.substring(addr.lastIndexOf(':') + 1));
    }
}
