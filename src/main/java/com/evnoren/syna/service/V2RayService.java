package com.evnoren.syna.service;

import android.content.Intent;
import android.os.IBinder;

import com.evnoren.syna.R;
import com.evnoren.syna.data.V2RayConfigBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ads.AppLog;
import ads.DeviceUtils;

import zalvatro.V2RayInstance;

/**
 * Runs an Xray config in VPNService's process: the core serves the config's SOCKS inbound and
 * VPNService tunnels into it. The config comes as a JSON file; lock guards it.
 */
public class V2RayService extends TunnelService {
    public static final String ACTION_STOP = "com.evnoren.syna.service.V2RayService.STOP";

    /**
     * True while the core and the VPN run; read by ServiceStateProvider and isRunning.
     */
    public static boolean running = false;

    public final Lock lock = new ReentrantLock();
    public String config;
    public V2RayInstance v2RayInstance;
    public final V2RayServiceBinder binder = new V2RayServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        createNotifier("v2ray_service", "Xray", 1002);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            new Thread(this::stopAll).start();
        }
        return START_NOT_STICKY;
    }

    /**
     * Starts the core on the config in jsonFile and the VPN on its SOCKS inbound. A failure is
     * logged and leaves everything stopped.
     */
    public void start(String jsonFile) {
        lock.lock();
        try {
            // The builder gives a raw Xray JSON a SOCKS inbound when it has none and reads the
            // port of its DNS inbound (fakedns), which tun2socks' --dnsgw then serves.
            V2RayConfigBuilder built = new V2RayConfigBuilder(new String(Files.readAllBytes(new File(jsonFile).toPath()), StandardCharsets.UTF_8));
            config = built.config.toString();
            notifier.serviceText = getString(R.string.app_name);
            notifier.initBuilder();
            notifier.addAction("Stop", ACTION_STOP);
            notifier.startForeground();
            v2RayInstance = new V2RayInstance(this);
            v2RayInstance.runLoop(config);
            VPNService vpn = getVpnService();
            vpn.dnsPort = built.dnsPort;
            vpn.startVpn("127.0.0.1:" + built.socksPort, true);
            running = VPNService.running;
            if (!running) {
                throw new Exception(getString(R.string.fail_vpn));
            }
            notifier.setContentText("Connected");
            notifier.showNotification();
        } catch (Exception e) {
            AppLog.writeLog(this, "<font color='#FF1313'>" + e.getMessage() + "</font>");
            stopTunnel();
            shutdown(true);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops the tunnel and the core, tells the app, and ends this process when it is the only one
     * the app has.
     */
    public void stopAll() {
        stopTunnel();
        shutdown(true);
        getApplicationContext().sendBroadcast(new Intent("stop_service"));
        // The process exits, after stopping and broadcasting, only when no other process of the app runs.
        if (!DeviceUtils.isOtherProcessRunning(this)) {
            System.exit(0);
        }
    }

    /**
     * Stops the core; with stopService the notification and the service end too.
     */
    public void shutdown(boolean stopService) {
        V2RayInstance instance = v2RayInstance;
        v2RayInstance = null;
        if (instance != null) {
            try {
                instance.stopLoop();
            } catch (Exception ignored) {
            }
        }
        running = false;
        if (stopService) {
            notifier.stopService();
        }
    }

    public static final class V2RayServiceBinder extends IV2RayService.V2RayServiceStub {
        public final V2RayService service;

        public V2RayServiceBinder(V2RayService service) {
            this.service = service;
            attachInterface(this, "com.evnoren.syna.service.IV2RayService");
        }

        @Override
        public void start(String jsonFile) {
            service.start(jsonFile);
        }

        @Override
        public void stop() {
            service.stopAll();
        }

        @Override
        public boolean isRunning() {
            return V2RayService.running;
        }
    }
}
