package com.evnoren.syna.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.V2RayModel;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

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
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowVpnService;

import ads.AppLog;

/**
 * J11/J18: connecting runs the services in VPNService's process against a real SSH server on
 * loopback; an HTTP server and a DNS server on loopback stand for the internet.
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
        for (Class<? extends Service> cls : Arrays.asList(VPNService.class, SSHService.class, V2RayService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
        ActivityManager.RunningAppProcessInfo ui = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4242, null);
        ActivityManager.RunningAppProcessInfo vpn = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":vpn", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(ui, vpn));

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

    /** J11: an SSH profile logs in, carries traffic over its SOCKS forward, raises the VPN, then stops. */
    @Test
    public void sshConnectsAndDisconnects() throws Exception {
        ServiceConnector<ISshService> connector = new ServiceConnector<>(app, SSHService.class);
        ISshService ssh = onWorker(connector::getService);

        onWorker(() -> { ssh.start(new Gson().toJson(sshProfile("wrong"))); return null; });
        assertFalse(ssh.isRunning());
        assertFalse(VPNService.running);
        assertTrue(log().contains("Auth fail"));

        onWorker(() -> { ssh.start(new Gson().toJson(sshProfile("secret"))); return null; });
        assertTrue(log(), ssh.isRunning());
        assertTrue(VPNService.running);
        int socks = port(((VPNService) services.get(0)).startParams.serverAddr);
        String reply = get(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socks)), "127.0.0.1", http.getAddress().getPort(), "/");
        assertTrue(reply, reply.contains("hello through the tunnel"));
        Notification notification = shadowOf(services.get(1)).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue(log().contains("SSH-2.0-"));
        assertTrue(log().contains("VPN started"));

        onWorker(() -> { ssh.stop(); return null; });
        assertFalse(ssh.isRunning());
        assertFalse(VPNService.running);
        assertTrue(log().contains("Disconnected"));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", socks), 2000);
            throw new AssertionError("SOCKS forward still open");
        } catch (java.net.ConnectException expected) {
        }
    }

    /** J11: an Xray JSON profile runs through V2RayService and the core stand-in into the VPN. */
    @Test
    public void xrayRunsThroughCore() throws Exception {
        int socksPort = ads.DeviceUtils.findFreePort(20808);
        String config = "{\"inbounds\":[{\"protocol\":\"socks\",\"listen\":\"127.0.0.1\",\"port\":" + socksPort + "}],"
                + "\"outbounds\":[{\"protocol\":\"vmess\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + sshd.getPort() + "}]}}]}";
        File file = new File(app.getApplicationInfo().dataDir, "config.json");
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        ServiceConnector<IV2RayService> connector = new ServiceConnector<>(app, V2RayService.class);
        IV2RayService v2ray = onWorker(connector::getService);

        onWorker(() -> { v2ray.start(file.getPath()); return null; });
        assertTrue(log(), v2ray.isRunning());
        assertTrue(VPNService.running);
        assertEquals("127.0.0.1:" + socksPort, ((VPNService) services.get(0)).startParams.serverAddr);
        assertTrue(log().contains("Xray core stand-in: started"));

        v2ray.stop();
        waitFor(() -> !VPNService.running);
        assertFalse(v2ray.isRunning());
        assertFalse(VPNService.running);
    }

    /** J18: while connected, proxy tethering, the HTTP ping, the UDP check and the DNS forwarder work. */
    @Test
    public void whileConnected() throws Exception {
        // The DNS forwarder's upstream is this machine's DNS server.
        SettingsStore.getInstance().preferences.putString("dns_primary", "127.0.0.1:" + dns.getLocalPort());
        SettingsStore.getInstance().preferences.putString("dns_secondary", "127.0.0.1:" + dns.getLocalPort());
        SettingsStore.getInstance().preferences.putBoolean("proxy_tethering", true);
        SettingsStore.getInstance().preferences.putBoolean("ping_enable", true);
        SettingsStore.getInstance().preferences.putString("ping_host", "http://127.0.0.1:" + http.getAddress().getPort() + "/generate_204");
        ServiceConnector<ISshService> connector = new ServiceConnector<>(app, SSHService.class);
        ISshService ssh = onWorker(connector::getService);
        onWorker(() -> { ssh.start(new Gson().toJson(sshProfile("secret"))); return null; });
        assertTrue(log(), VPNService.running);

        waitFor(() -> logHas("[ping] Reply from: 127.0.0.1: status=204") && logHas("UDP check: UDP works"));
        assertTrue(log().contains("[ping] Reply from: 127.0.0.1: status=204"));
        assertTrue(log().contains("UDP check: UDP works"));

        java.util.regex.Matcher tether = java.util.regex.Pattern.compile("HTTP proxy: [0-9.]+:(\\d+)").matcher(log());
        assertTrue(tether.find());
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(tether.group(1)))) {
            String reply = exchange(socket, "GET http://127.0.0.1:" + http.getAddress().getPort() + "/ HTTP/1.0\r\n\r\n");
            assertTrue(reply, reply.contains("hello through the tunnel"));
        }

        assertTrue(log().contains("Starting the DNS forwarder"));
        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(5000);
            byte[] query = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 't', 'e', 's', 't', 0, 0, 1, 0, 1};
            client.send(new DatagramPacket(query, query.length, InetAddress.getLoopbackAddress(), ((VPNService) services.get(0)).dnsPort));
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            client.receive(answer);
            assertEquals(0x12, answer.getData()[0]);
            assertTrue((answer.getData()[2] & 0x80) != 0);
        }
    }

    private boolean logHas(String text) {
        try {
            return log().contains(text);
        } catch (Exception e) {
            return false;
        }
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

    /** Runs work on its own thread, as the UI's worker does, while the main looper runs. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        Object[] result = new Object[2];
        Thread worker = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        worker.start();
        long deadline = System.currentTimeMillis() + 60000;
        while (worker.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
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
