/*
 * Runs the Android VpnService that builds a tun interface and launches the tun2socks native
 * process. It passes the tun file descriptor to that process over a Unix socket. Depending on
 * settings it also starts a local DNS forwarder, proxy tethering, a tethering receiver, a UDP
 * check and pinging. startVpn and stopVpn change all this shared state under one ReentrantLock,
 * which ProcessExitHandler also takes. The static running flag and startParams let that handler
 * restart a session whose tun2socks exited. stopVpn releases every piece, resets the fields and
 * calls stopSelf.
 */
package com.evnoren.syna.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.AppsModel;
import com.evnoren.syna.receiver.TetheringManagerReceiver;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import app.vpn.DismissDialogListener;
import app.vpn.OpenVpnSettingsListener;

import zalvatro.DnsServer;
import zalvatro.ProxyTethering;
import zalvatro.UDPChecker;
import zalvatro.UDPCheckerCallback;
import zalvatro.config.GoIpAddr;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.AppLog;
import ads.DeviceUtils;
import ads.PeriodicSender;
import ads.ProcessRunner;
import ads.RemoteConfigManager;

import ping.PingController;

public class VPNService extends VpnService {

    public final ServiceConnector.LocalBinder<VPNService> binder;
    public final PeriodicSender stopwatchSender;
    public final ProcessRunner processRunner;
    public final VpnStatusListener statusListener;
    public final UDPCheckerCallback udpCallback;

    /**
     * Static, so it is shared by every instance. It is set true only after the tun fd reaches
     * tun2socks, and ProcessExitHandler reads it to decide whether to restart.
     */
    public static boolean running = false;

    /**
     * Holds the arguments of the last startVpn call. stopVpn nulls it, so an exit callback that
     * arrives after a stop does not restart.
     */
    public StartParams startParams;
    public ParcelFileDescriptor tunFd;
    /**
     * Reentrant, because startVpn's catch calls stopVpn while it still holds the lock; a
     * non-reentrant lock would deadlock there.
     */
    public final ReentrantLock lock;
    public DnsServer dnsServer;
    public int dnsPort;
    public UDPChecker udpChecker;
    public PingController pingController;
    public ProxyTethering proxyTethering;
    public TetheringManagerReceiver tetheringReceiver;


    public VPNService() {
        super();
        this.lock = new ReentrantLock();
        this.stopwatchSender = new PeriodicSender();
        this.processRunner = new ProcessRunner();
        this.dnsServer = new DnsServer();
        this.dnsPort = 0;
        // An empty result logs the info string. A result containing "canceled" logs nothing. Any
        // other result logs the warning.
        this.udpCallback = new UDPCheckerCallback() {
            @Override
            public void result(String result) {
                if (TextUtils.isEmpty(result)) {
                    AppLog.writeLog(getApplicationContext(), getString(R.string.info_udp_check));
                } else if (!result.contains("canceled")) {
                    AppLog.writeLog(getApplicationContext(), getString(R.string.warning_udp_check));
                }
            }
        };
        this.statusListener = new VpnStatusListener(this);
        // The stub instance is created but not kept
        new VPNServiceBinder(this) {
            {
                attachInterface(this, "com.evnoren.syna.service.IVPNService");
            }
        };
        // onBind returns this binder for any intent whose action is not the platform VPN action.
        this.binder = new ServiceConnector.LocalBinder<>(this);
    }

    public static void showVpnPermissionDialog(FragmentActivity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getString(R.string.vpn_permission));
        dialog.setMessage(activity.getString(R.string.vpn_err_permission));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.dismiss), new DismissDialogListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The button that opens VPN settings is added only on API 24 (N) and later.
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.vpn_settings), new OpenVpnSettingsListener(activity));
        }

        dialog.show();
    }


    @Override
    public final IBinder onBind(Intent intent) {
        // A bind from the system with VpnService.SERVICE_INTERFACE goes to the platform
        // implementation; any other bind gets the local binder.
        return VpnService.SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : this.binder;
    }

    @Override
    public final void onRevoke() {
        // Tears down the session first, then kills each process that getRunningAppProcesses lists.
        this.stopVpn();
        int myPid = android.os.Process.myPid();
        List<Integer> pids = new ArrayList<>();

        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo proc : activityManager.getRunningAppProcesses()) {
            if (proc.pid != myPid) {
                pids.add(proc.pid);
            }
        }
        // The own pid is added last, so this process kills the other pids before it kills itself.
        pids.add(myPid);

        for (int pid : pids) {
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * The whole start runs under lock. Any exception sets running to false, logs its message and
     * has stopVpn release the pieces that were already started, such as the tun fd, the tun2socks
     * process or the DNS forwarder. When reconnected is true, the DNS forwarder and the UDP check
     * are not started again.
     */
    public final void startVpn(String serverAddr, boolean reconnected) {
        this.lock.lock();

        try {
            // The listener is set before stopwatchSender.start further down.
            this.stopwatchSender.setListener(this.statusListener);
            StartParams params = new StartParams();
            params.serverAddr = serverAddr;
            params.reconnect = reconnected;
            // Saved before any step that can fail, so the exit handler can restart with these
            // arguments once tun2socks is running.
            this.startParams = params;
            SettingsStore store = SettingsStore.getInstance();
            Builder builder = new Builder();
            // The MTU matches the --tunmtu 1500 that startTun2socks passes.
            builder.setMtu(1500);
            builder.setSession(this.getString(R.string.app_name));
            builder.addAddress("26.4.2.1", 30);
            if (!store.preferences.getBoolean("bypass_lan_route", false)) {
                builder.addRoute("0.0.0.0", 0);
            } else {
                for (String route : this.getResources().getStringArray(R.array.lan_bypass_routes)) {
                    String[] part = route.split("/");
                    builder.addRoute(part[0], Integer.parseInt(part[1]));
                }
            }

            if (store.preferences.decodeBool("pref_ipv6", false)) {
                AppLog.writeLog(this, "<b>IPV6 enabled</b>");
                builder.addAddress("da26:42::1", 126);
                if (store.preferences.getBoolean("bypass_lan_route", false)) {
                    // ::/1 covers only addresses whose first bit is 0, up to 7fff:..., so fc00::/7
                    // and fe80::/10 stay off the tunnel. ::/0 covers all of IPv6.
                    builder.addRoute("::", 1);
                } else {
                    builder.addRoute("::", 0);
                }
            }

            // In this branch no addDnsServer call is made, so no DNS server is set on the builder.
            if (store.preferences.decodeBool("dns_default_network", false)) {
                AppLog.writeLog(this, this.getString(R.string.using_def_dns));
            } else {
                String dns1 = store.preferences.decodeString("dns_primary", "1.1.1.1");
                String dns2 = store.preferences.decodeString("dns_secondary", "1.0.0.1");
                AppLog.logFormatted(this, "%s %s", this.getString(R.string.using_custom_dns), Arrays.toString(new String[]{dns1, dns2}));
                // The forwarder starts only on a fresh start. On the restart path stopVpn has
                // already reset dnsPort to 0, so a reconnect falls through to dns1 and dns2
                // directly.
                if (!reconnected) {
                    this.startDnsForwarder(
                            store.preferences.decodeString("dns_primary", "1.1.1.1"),
                            store.preferences.decodeString("dns_secondary", "1.0.0.1")
                    );
                }

                if (this.dnsPort > 0) {
                    builder.addDnsServer("26.4.2.2");
                } else {
                    builder.addDnsServer(dns1);
                    builder.addDnsServer(dns2);
                }
            }

            AppLog.writeLog(this, this.getString(R.string.setting_routes));
            if (store.preferences.decodeBool("vpn_apps_filter", false)) {
                this.applyAppFilter(builder, store.preferences.decodeBool("vpn_apps_filter_mode", false));
            }

            // Null tells the platform to treat the current default network as the network
            // underneath the VPN.
            this.setUnderlyingNetworks(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setMetered(false);
            }

            // establish returns null when VPN consent has not been granted. The getFileDescriptor
            // call below then throws into the catch, which tears down.
            this.tunFd = builder.establish();
            // The same path is given to tun2socks as --sock-path and is then used by
            // sendFdWithRetry to connect and hand over the fd.
            String sockPath = this.getApplicationInfo().dataDir + "/sock_path";
            this.startTun2socks(
                    reconnected,
                    serverAddr,
                    sockPath,
                    store.preferences.decodeString("udpgw_port", "7300"),
                    store.preferences.decodeBool("pref_ipv6", false)
            );

            // tun2socks may not be listening yet, so delivery is retried. If every attempt fails,
            // the TunnelException is caught below and everything is stopped.
            if (!sendFdWithRetry(sockPath, tunFd.getFileDescriptor())) {
                throw new TunnelException(this.getString(R.string.fail_vpn) + ": unable to send fd");
            }

            // Set only after the fd has been handed over, so ProcessExitHandler never restarts a
            // half-started session.
            running = true;
            AppLog.writeLog(this, "<b>" + this.getString(R.string.vpn_start) + "</b>");

            this.getApplicationContext().sendBroadcast(new Intent("reqIad"));

            this.stopwatchSender.start();
            RemoteConfigManager.getInstance().fetchConfig();

            if (store.preferences.decodeBool("proxy_tethering", false)) {
                this.startProxyTethering(serverAddr);
            }

            if (store.preferences.decodeBool("vpn_tethering", false)) {
                AppLog.logFormatted(VPNService.this, "<b>%s</b>", VPNService.this.getString(R.string.vpn_tethering_enabled));
                this.startTetheringMonitor();
            }

            // The UDP check runs only on a fresh start, and its result arrives through
            // udpCallback.
            if (!reconnected) {
                AppLog.writeLog(this, this.getString(R.string.checking_udp_support));
                this.udpChecker = new UDPChecker("ntp");
                this.udpChecker.check(this.udpCallback);
            }

            if (store.preferences.decodeBool("ping_enable", false)) {
                pingController = new PingController(new ServiceHandle(this));
                String pingHost = store.preferences.decodeString("ping_host", "https://cp.cloudflare.com/generate_204");
                pingController.startPing(pingHost);
            }
        } catch (Exception e) {
            // Any failure in the steps above ends here. stopVpn takes the lock again, which the
            // reentrant lock allows, and releases whatever had already started.
            running = false;
            if (e.getMessage() != null) {
                AppLog.writeLog(this, e.getMessage());
            }
            this.stopVpn();
        } finally {
            this.lock.unlock();
        }
    }

    public final void startTun2socks(boolean isUDPSupported, String serverAddr, String sockPath, String udpgwPort, boolean ipv6) throws IOException {
        List<String> cmd = new ArrayList<>();
        String nativeDir = this.getApplicationInfo().nativeLibraryDir + "/";
        cmd.add(nativeDir + "libtun2socks.so");
        cmd.add("--netif-ipaddr");
        cmd.add("26.4.2.2");
        cmd.add("--netif-netmask");
        cmd.add("255.255.255.252");
        cmd.add("--socks-server-addr");
        cmd.add(serverAddr);
        cmd.add("--tunmtu");
        cmd.add(Integer.toString(1500));
        cmd.add("--sock-path");
        cmd.add(sockPath);
        if (isUDPSupported) {
            cmd.add("--enable-udprelay");
        } else {
            cmd.add("--udpgw-remote-server-addr");
            cmd.add("127.0.0.1:" + udpgwPort);
        }
        if (ipv6) {
            cmd.add("--netif-ip6addr");
            cmd.add("da26:42::2");
        }

        if (this.dnsPort > 0) {
            cmd.add("--dnsgw");
            // Locale.ENGLISH keeps the port digits ASCII whatever the device locale is.
            cmd.add(String.format(Locale.ENGLISH, "26.4.2.1:%d", this.dnsPort));
        }

        cmd.add("--loglevel");
        cmd.add("0");

        ProcessExitHandler callback = new ProcessExitHandler(this);
        // The exit listener is installed before start, so an exit that happens right away is still
        // reported.
        this.processRunner.exitListener = callback;
        this.processRunner.start(cmd);
    }

    /**
     * Releases each piece in turn and swallows its exceptions, so one failed step does not block
     * the steps after it. Each field is nulled after release, so a second call skips what is
     * already gone.
     */
    public final void stopVpn() {
        this.lock.lock();

        try {
            try {
                this.stopwatchSender.stop();
            } catch (Exception ignored) {
            }

            try {
                if (this.udpChecker != null) {
                    try {
                        this.udpChecker.stop();
                    } catch (Exception ignored) {

                    }

                    this.udpChecker = null;
                }

                if (this.pingController != null) {
                    this.pingController.stopPing();
                    this.pingController = null;
                }

                if (this.proxyTethering != null) {
                    try {
                        this.proxyTethering.stop();
                    } catch (Exception ignored) {
                    }
                    this.proxyTethering = null;
                }

                // The tethering receiver is released whenever one was registered, even if the
                // vpn_tethering setting was turned off since.
                try {
                    if (this.tetheringReceiver != null) {
                        this.tetheringReceiver.release(this);

                        try {
                            this.getApplicationContext().unregisterReceiver(this.tetheringReceiver);
                        } catch (Exception ignored) {
                        }

                        this.tetheringReceiver = null;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // Destroying the process can cause an exit callback. That callback needs this
                    // lock, which is held here, and it finds startParams null by the time it runs.
                    Process process = this.processRunner.process;
                    if (process != null) {
                        process.destroy();
                        this.processRunner.process = null;
                    }
                } catch (Exception ignored) {
                }

                if (this.tunFd != null) {
                    try {
                        this.tunFd.close();
                    } catch (Exception ignored) {
                    }

                    this.tunFd = null;
                }

                if (this.dnsServer != null) {
                    try {
                        this.dnsServer.stop();
                    } catch (Exception ignored) {
                    }

                    this.dnsServer = null;
                }

                // Clearing these under the lock is what keeps ProcessExitHandler from restarting a
                // session that was stopped on purpose.
                this.startParams = null;
                running = false;
                this.dnsPort = 0;
                this.stopSelf();
            } catch (Exception ignored) {
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Adds each selected app from the database as allowed or disallowed. A NameNotFoundException,
     * thrown for a package that is not installed, skips just that app. In disallow mode with no
     * selection, nothing is added and every app uses the VPN.
     */
    public final void applyAppFilter(Builder builder, boolean disallow) throws InterruptedException {
        StringBuilder apps = new StringBuilder();
        for (AppsModel model : DbManager.getInstance(this).appsDao().getAll()) {
            Thread.sleep(1L);
            try {
                if (model.isSelected()) {
                    apps.append("\n");
                    apps.append(model.getAppName());
                    if (disallow) {
                        builder.addDisallowedApplication(model.getPackageName());
                    } else {
                        builder.addAllowedApplication(model.getPackageName());
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        String notifTitle = this.getString(R.string.vpn_filter_notif);
        String notifSummary = this.getString(disallow ? R.string.disallowed : R.string.allowed);
        String appsList = apps.toString().isEmpty() ? this.getString(R.string.none) : apps.toString();
        // The title string is used as the format, with the mode word and the newline-separated app
        // list, or "none", as its arguments.
        AppLog.logFormatted(this, notifTitle, notifSummary, appsList);

        // Only in allow mode are this app and com.google.android.gms also allowed. With no
        // selection, those two packages are then the only ones routed through the VPN.
        if (!disallow) {
            String[] extraApps = new String[]{
                    this.getPackageName(),
                    "com.google.android.gms"
            };

            for (String app : extraApps) {
                Thread.sleep(1L);
                try {
                    builder.addAllowedApplication(app);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
    }

    public final void startTetheringMonitor() {
        try {
            SettingsStore prefs = SettingsStore.getInstance();
            // This registers when the setting is off or tethering is available. startVpn calls it
            // only when the setting is on, so in practice it registers if tethering is available
            // and otherwise clears the setting.
            if (!prefs.preferences.decodeBool("vpn_tethering", false) || DeviceUtils.isVpnTetheringAvailable(this)) {
                tetheringReceiver = new TetheringManagerReceiver();
                Context context = this.getApplicationContext();
                DeviceUtils.registerReceiverCompat(context, tetheringReceiver, new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
                return;
            }
            prefs.preferences.encode("vpn_tethering", false);
        } catch (Exception ignored) {
        }
    }

    public final void startDnsForwarder(String primary, String secondary) throws TunnelException {
        AppLog.writeLog(this, VPNService.this.getString(R.string.start_dns_forwarder));
        try {
            JSONObject json = new JSONObject();
            // ":0" has an empty host and port 0, so the actual port is chosen when the server
            // starts. The address string returned by start is parsed to read that port back.
            json.put("listenAddr", ":0");
            JSONArray servers = new JSONArray();
            servers.put(primary);
            servers.put(secondary);
            json.put("dnsServers", servers);
            this.dnsServer = new DnsServer();
            String listenAddr = this.dnsServer.start(json.toString());
            GoIpAddr addr = GoIpAddr.parseGoAddress(listenAddr);
            this.dnsPort = addr.getPort();
        } catch (Exception e) {
            // Any failure is wrapped so that startVpn's catch tears down. dnsPort keeps its
            // earlier value.
            throw new TunnelException("Failed to start DNS forwarder: " + e.getMessage());
        }
    }

    public final void startProxyTethering(String serverAddr) {
        // Assigned before the try, so stopVpn still stops it even if starting it fails further
        // down.
        proxyTethering = new ProxyTethering(serverAddr);

        try {
            Context ctx = this.getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            String tetherIP = null;
            String[] ifaces;
            // Tethered interfaces are read through a hidden ConnectivityManager method
            try {
                Method method = connectivityManager.getClass().getMethod("getTetheredIfaces", null);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                Object result = method.invoke(connectivityManager, null);
                if (result != null) {
                    ifaces = (String[]) result;
                } else {
                    ifaces = null;
                }
            } catch (Exception e) {
                ifaces = null;
            }
            if (ifaces != null && ifaces.length > 0) {
                tetherIP = DeviceUtils.getInterfaceAddress(ifaces[0]);
            }
            if (tetherIP == null) {
                tetherIP = "26.4.2.1";
            }

            String listenAddrs;
            try {
                // Ports 9090 and 9050 are tried first. If starting on them throws, 0 and 0 let the
                // ports be chosen at start.
                listenAddrs = this.proxyTethering.start(9090L, 9050L);
            } catch (Exception e) {
                listenAddrs = this.proxyTethering.start(0L, 0L);
            }

            String[] addrs = listenAddrs.split(",");
            GoIpAddr httpAddrRaw = GoIpAddr.parseGoAddress(addrs[0]);

            String httpAddr = tetherIP + ":" + httpAddrRaw.getPort();
            String httpGuide = String.format(Locale.ENGLISH, this.getString(R.string.proxy_tether_guide_log), "HTTP", httpAddr);

            GoIpAddr socksAddrRaw = GoIpAddr.parseGoAddress(addrs[1]);
            String socksAddr = tetherIP + ":" + socksAddrRaw.getPort();
            String socks = String.format(Locale.ENGLISH, this.getString(R.string.proxy_tether_guide_log), "SOCKS", socksAddr);
            String rawLink = "socks://" + socksAddr;
            String socksQR = "<a href=\"" + rawLink + "\">" + rawLink + "</a>";

            AppLog.logFormatted(this, this.getString(R.string.guide_proxy_tether), httpGuide, socks, socksQR);
        } catch (Exception e) {
            AppLog.writeLog(this, "Proxy tethering error: " + e.getMessage());
        }
    }

    /**
     * Waits before each connection attempt; the first success returns true. There are 9 attempts,
     * with waits of 50<<i ms: 50, 100, 200 and so on up to 12800 ms, about 25.6 s in all.
     */
    public static boolean sendFdWithRetry(String path, FileDescriptor fd)
            throws InterruptedException {
        for (int i = 0; i <= 8; i++) {
            Thread.sleep(50L << i);
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(
                        new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));

                // The fd travels as ancillary data attached to the next write. The single byte 42
                // is that write, and the fd cannot be sent without it.
                socket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
                socket.getOutputStream().write(42);
                return true;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * A snapshot of startVpn's arguments, used to restart with the same server and reconnect flag.
     */
    public static final class StartParams {

        public String serverAddr;
        public boolean reconnect;

    }

    /**
     * The IVPNService stub of this service.
     */
    public static class VPNServiceBinder extends IVPNService.VPNServiceStub {
        public final VPNService service;

        public VPNServiceBinder(VPNService service) {
            this.service = service;
        }
    }

    /**
     * Gives PeriodicSender the service whose context sends the stopwatch broadcasts.
     */
    public static final class VpnStatusListener {
        public final VPNService service;

        public VpnStatusListener(VPNService service) {
            this.service = service;
        }
    }

    /**
     * Gives PingController the service whose context writes the ping log lines.
     */
    public static final class ServiceHandle {
        public final VPNService vpnService;

        public ServiceHandle(VPNService vpnService) {
            this.vpnService = vpnService;
        }
    }

    /**
     * Its message is what startVpn's catch writes to the log.
     */
    public static final class TunnelException extends Exception {
        public TunnelException(String message) {
            super(message);
        }
    }
}
