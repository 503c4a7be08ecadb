/*
 * Runs one SSH session at a time and keeps its parts in fields. There is the SshClient, an
 * optional DNSTT tunnel, and the local proxy. Writes to the shared parts go through stateLock, so
 * stop can take and clear them in one step and close them outside the lock. The static running and
 * status flags tell other components the session state: running becomes true only after the VPN is
 * confirmed on the SOCKS address. status moves from 1 to 2 on success and back to 0 when the
 * service stops. connect and connectionLost use the active flag to choose between a delayed retry
 * and a full stop.
 */
package com.evnoren.syna.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evnoren.syna.R;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.V2RayModel;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

import ads.AppLog;
import ads.DeviceUtils;
import ads.WakeLockHolder;

import app.vpn.BackgroundTask;
import app.vpn.ConnectTask;
import app.vpn.DelayedReconnect;
import app.vpn.ProxyController;
import ping.PingManager;

import zalvatro.DNSTT;
import zalvatro.SshClient;
import zalvatro.SshClientInfo;
import zalvatro.SshConnLostCallback;
import zalvatro.config.DnsttConfig;
import zalvatro.config.GoIpAddr;
import zalvatro.config.SshConfig;

/**
 * Runs an SSH profile ("ssh") or SSH over SlowDNS ("dns") in VPNService's process: logs in
 * through SshClient, behind the local payload proxy (ProxyController) or the DNSTT tunnel when
 * the profile asks for one, opens SOCKS dynamic forwarding and hands its address to VPNService.
 * A lost connection is retried by DelayedReconnect; the notification's actions reconnect,
 * restart (BackgroundTask) or stop.
 */
public class SSHService extends TunnelService implements SshConnLostCallback {
    /**
     * These three actions are attached to the notification buttons in begin and handled in
     * onStartCommand.
     */
    public static final String ACTION_RECONNECT = "com.evnoren.syna.service.SSHService.RECONNECT";
    public static final String ACTION_RESTART = "com.evnoren.syna.service.SSHService.RESTART";
    public static final String ACTION_STOP = "com.evnoren.syna.service.SSHService.STOP";

    /**
     * True while a session is up and the VPN runs on it; read by ServiceStateProvider.
     */
    public static boolean running = false;
    /**
     * 0 stopped, 1 connecting, 2 connected.
     */
    public static int status = 0;

    /**
     * The profile JSON the session was started with; a restart starts it again.
     */
    public String config;
    /**
     * "ssh" or "dns".
     */
    public String mode;
    /**
     * Guards config, mode, active, sshClient and dnstt while they are written, so stop reads and
     * clears them together.
     */
    public final ReentrantLock stateLock = new ReentrantLock();
    public SshClient sshClient;
    public DNSTT dnstt;
    /**
     * Set by a start and cleared by stop: a reconnect only runs while it is set.
     */
    public boolean active;
    public ProxyController proxyController;
    public WakeLockHolder wakeLockHolder;
    public final SshServiceBinder binder = new SshServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        createNotifier("ssh_service", "SSH", 1001);
        proxyController = new ProxyController(this);
        wakeLockHolder = new WakeLockHolder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like an unknown action, and nothing runs.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            // stop closes sockets and tunnels, so it runs on its own thread rather than the main
            // thread that delivers onStartCommand.
            new Thread(() -> stop(true)).start();
        } else if (ACTION_RESTART.equals(action)) {
            new Thread(new BackgroundTask(this, 0)).start();
        } else if (ACTION_RECONNECT.equals(action) && sshClient != null) {
            // A reconnect is ignored unless a client is held. After stop, sshClient is null.
            new Thread(new ConnectTask(this, sshClient, config)).start();
        }
        // The service is not recreated with a null intent after the system kills it.
        return START_NOT_STICKY;
    }

    public static Ssh2Model parseProfile(String config) {
        // The JSON is read as a V2RayModel and wrapped as an Ssh2Model, so both start paths get
        // the SSH view of the same fields.
        return new Ssh2Model(new Gson().fromJson(config, V2RayModel.class));
    }

    public void start(String config) {
        // The profile is parsed here only to choose the path. startSsh and startDns parse it
        // again.
        if ("dns".equals(parseProfile(config).getProtocol())) {
            startDns(config);
        } else {
            startSsh(config);
        }
    }

    /**
     * Shows the foreground notification with its actions and holds the wake lock while the
     * session runs.
     */
    public void begin(String config, String newMode, String title) {
        stateLock.lock();
        try {
            this.config = config;
            mode = newMode;
            active = true;
        } finally {
            stateLock.unlock();
        }
        // status is 1 (connecting) from the moment a start begins, before any network work.
        status = 1;
        notifier.serviceText = title;
        notifier.initBuilder();
        notifier.addAction("Reconnect", ACTION_RECONNECT);
        notifier.addAction("Restart", ACTION_RESTART);
        notifier.addAction("Stop", ACTION_STOP);
        notifier.startForeground();
        // The wake lock is held until stop(true) releases it.
        wakeLockHolder.acquire();
    }

    public void startSsh(String config) {
        Ssh2Model model = parseProfile(config);
        begin(config, "ssh", model.getRemarks());
        try {
            String proxyAddr = null;
            // The payload, the TLS mode and the proxy chain all go through the local proxy.
            if (!TextUtils.isEmpty(model.getPayload()) || "tls".equals(model.getTlsType())
                    || "http".equals(model.getTransferProtocol())) {
                proxyAddr = proxyController.start(model);
                AppLog.writeLog(this, "Local proxy: " + proxyAddr);
            }
            connect(newClient(model, model.getHostname(), model.getPort(), proxyAddr), config);
        } catch (Exception e) {
            fail(e);
        }
    }

    public void startDns(String config) {
        Ssh2Model model = parseProfile(config);
        begin(config, "dns", model.getRemarks());
        try {
            // The resolver string decides the DNSTT mode and is also logged.
            String resolver = model.getExtras().optString("dns_resolver");
            DnsttConfig dnsttConfig = new DnsttConfig();
            dnsttConfig.setDnsAddr(resolver);
            dnsttConfig.setMode(DnsttConfig.parseDnsMode(resolver));
            dnsttConfig.setNameserver(model.getHostname());
            dnsttConfig.setPubkey(model.getPubKey());
            // DNSTT listens on loopback, on a port from DeviceUtils.findFreePort seeded with 2222.
            dnsttConfig.setLocalAddr("127.0.0.1:" + DeviceUtils.findFreePort(2222));
            DNSTT tunnel = new DNSTT(dnsttConfig.toString(), this);
            stateLock.lock();
            try {
                // The tunnel is published under the lock so a concurrent stop can find and stop
                // it.
                dnstt = tunnel;
            } finally {
                stateLock.unlock();
            }
            AppLog.writeLog(this, "DNSTT: " + model.getHostname() + " via " + resolver);
            // The SSH client then dials the tunnel's local host and port, with no HTTP proxy,
            // instead of the server itself.
            GoIpAddr local = GoIpAddr.parseGoAddress(tunnel.start());
            connect(newClient(model, local.getHost(), local.getPort(), null), config);
        } catch (Exception e) {
            fail(e);
        }
    }

    public SshClient newClient(Ssh2Model model, String host, int port, String proxyAddr) throws Exception {
        SshConfig config = new SshConfig();
        config.setUser(model.getUserId());
        config.setPass(model.getPassword());
        config.setAddress(host);
        config.setPort(port);
        config.setAuthMethod("password");
        config.setKeepAliveInterval(30);
        config.setConnectTimeout(30);
        config.setReadTimeout(120);
        SshConfig.ListenAddr listen = new SshConfig.ListenAddr();
        listen.setAddress("127.0.0.1");
        // The SOCKS listen port comes from the "socks_port" setting, default "1080". A non-numeric
        // value makes Integer.valueOf throw, and the caller's catch ends the session through fail.
        listen.setPort(DeviceUtils.findFreePort(Integer.valueOf(SettingsStore.getInstance().preferences.getString("socks_port", "1080"))));
        config.setListenAddr(listen);
        if (proxyAddr != null) {
            GoIpAddr proxy = GoIpAddr.parseGoAddress(proxyAddr);
            SshConfig.HttpProxyConfig httpProxy = new SshConfig.HttpProxyConfig();
            httpProxy.setAddress(proxy.getHost());
            httpProxy.setPort(proxy.getPort());
            httpProxy.setEnabled(true);
            config.setHttpProxy(httpProxy);
        }
        SshClient client = new SshClient(config.toString(), this);
        stateLock.lock();
        try {
            // Replacing the client under the lock lets stop and the reconnect action see the
            // newest client.
            sshClient = client;
        } finally {
            stateLock.unlock();
        }
        return client;
    }

    /**
     * Logs in, opens the SOCKS forward and starts the VPN on it (a reconnect keeps the running
     * VPN). A failure ends the session, unless it was already up: then it is retried.
     */
    public void connect(SshClient client, String config) {
        // This is captured before connecting. It tells a reconnect of a live session, which may
        // retry, apart from a first connect, which must fail outright.
        boolean wasRunning = running;
        try {
            status = 1;
            AppLog.writeLog(this, "Connecting...");
            SshClientInfo info = client.connect();
            AppLog.writeLog(this, "Server: " + info.getServerVersion());
            AppLog.writeLog(this, "Fingerprint: " + info.getFingerprint());
            if (!TextUtils.isEmpty(info.getServerMessage())) {
                AppLog.writeLog(this, info.getServerMessage());
            }
            String socksAddr = client.startDynamicSocksForwarding();
            AppLog.writeLog(this, "SOCKS forwarding: " + socksAddr);
            // The VPN is started only on a first connect. A reconnect keeps the VPN already
            // running.
            if (!VPNService.running) {
                getVpnService().startVpn(socksAddr, false);
            }
            // Checked again after startVpn, so a VPN that did not come up fails the connect
            // instead of leaving running false with status 1.
            if (!VPNService.running) {
                throw new Exception(getString(R.string.fail_vpn));
            }
            // running becomes true only here, after login, forwarding and the VPN all succeeded.
            running = true;
            status = 2;
            notifier.setContentText("Connected: " + info.getUser() + "@" + info.getRemoteHost());
            notifier.showNotification();
        } catch (Exception e) {
            // A retry needs both conditions: the session was up before, and stop has not cleared
            // active. A failed first attempt, or a failure after stop, goes through fail instead.
            if (wasRunning && active) {
                AppLog.writeLog(this, "<font color='#FF1313'>" + e.getMessage() + "</font>");
                new Thread(new DelayedReconnect(this, 3000)).start();
            } else {
                fail(e);
            }
        }
    }

    public void fail(Exception e) {
        AppLog.writeLog(this, "<font color='#FF1313'>" + e.getMessage() + "</font>");
        // Every failure path through here tears down the VPN, the notification and the service.
        stop(true);
    }

    @Override
    public void connectionLost(Exception exc) {
        AppLog.writeLog(this, "<font color='#FDB600'>Connection lost: " + exc.getMessage() + "</font>");
        // After stop has cleared active, a loss reported during shutdown does not schedule a
        // reconnect.
        if (active) {
            status = 1;
            notifier.setContentText("Reconnecting...");
            notifier.showNotification();
            new Thread(new DelayedReconnect(this, 3000)).start();
        }
    }

    /**
     * Ends the session; with stopService the VPN, the notification and the service end too.
     */
    public void stop(boolean stopService) {
        SshClient client;
        DNSTT tunnel;
        // The references are taken and nulled under the lock. The blocking closes below then run
        // without holding it.
        stateLock.lock();
        try {
            active = false;
            client = sshClient;
            sshClient = null;
            tunnel = dnstt;
            dnstt = null;
        } finally {
            stateLock.unlock();
        }
        if (client != null) {
            // Each close has its own try, so one failure does not skip releasing the later
            // resources.
            try {
                client.stopDynamicSocksForwarding();
            } catch (Exception ignored) {
            }
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
        try {
            // The proxy is stopped on every stop, whether or not this profile started it.
            proxyController.stop();
        } catch (Exception ignored) {
        }
        if (tunnel != null) {
            try {
                tunnel.stop();
            } catch (Exception ignored) {
            }
        }
        // With stopService false, only the session parts are released. The VPN, the running flag,
        // the wake lock and the notification stay as they are.
        if (stopService) {
            stopTunnel();
            running = false;
            status = 0;
            wakeLockHolder.release();
            notifier.stopService();
        }
    }

    /**
     * Time of a TCP connect to the profile's server, in ms.
     */
    public static long pingSsh(V2RayModel model) throws Exception {
        // The timing covers only the TCP handshake. A timeout after 5000 ms or a refused connect
        // throws instead of returning a time.
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(model.getHostname(), model.getPort()), 5000);
        }
        return (System.nanoTime() - start) / 1_000_000L;
    }

    /**
     * Time of a DNS query for the tunnel's nameserver domain to the profile's resolver, in ms.
     */
    public static long pingDns(V2RayModel model) throws Exception {
        String resolver = model.getExtras().optString("dns_resolver");
        // Only resolvers that parse as UDP can be pinged. Every other mode throws
        // UnsupportedProtocolException.
        if (!DnsttConfig.DnsMode.UDP.equals(DnsttConfig.parseDnsMode(resolver))) {
            throw new PingManager.UnsupportedProtocolException("ping over " + DnsttConfig.parseDnsMode(resolver));
        }
        GoIpAddr server = GoIpAddr.parseGoAddress(resolver.contains(":") ? resolver : resolver + ":53");
        ByteBuffer query = ByteBuffer.allocate(512);
        // The DNS header asks one question and declares zero answer, authority and additional
        // records.
        query.putShort((short) 0x5a17).putShort((short) 0x0100).putShort((short) 1).putShort((short) 0).putInt(0);
        // Each dot-separated part of the hostname is written as a length byte followed by its
        // bytes. For example, "t.example.com" becomes 1 "t", 7 "example", 3 "com".
        for (String label : model.getHostname().split("\\.")) {
            query.put((byte) label.length()).put(label.getBytes());
        }
        // A zero byte ends the name, followed by query type 16 (TXT) and class 1 (IN).
        query.put((byte) 0).putShort((short) 16).putShort((short) 1);
        long start = System.nanoTime();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            // Only the bytes written so far, query.position(), are sent, not the whole 512-byte
            // buffer.
            socket.send(new DatagramPacket(query.array(), query.position(), new InetSocketAddress(server.getHost(), server.getPort())));
            // Any reply stops the clock, and its content is not checked. No reply within 5000 ms
            // throws.
            socket.receive(new DatagramPacket(new byte[512], 512));
        }
        return (System.nanoTime() - start) / 1_000_000L;
    }

    public static final class SshServiceBinder extends ISshService.SshServiceStub {
        public final SSHService service;

        public SshServiceBinder(SSHService service) {
            this.service = service;
            // Attaching the interface under this descriptor lets a same-process caller get this
            // object back instead of a proxy.
            attachInterface(this, "com.evnoren.syna.service.ISshService");
        }

        @Override
        public void start(String config) {
            service.start(config);
        }

        @Override
        public void setConfig(String config) {
            // This only replaces the stored profile JSON. It takes effect when a later reconnect
            // or restart reads config.
            service.config = config;
        }

        public String getConfig() {
            return service.config;
        }

        @Override
        public void stop() {
            service.stop(true);
        }

        @Override
        public boolean isRunning() {
            // This reports the static flag, which connect sets true only after the VPN is
            // confirmed.
            return SSHService.running;
        }
    }
}
