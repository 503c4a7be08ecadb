/*
 * Owns one local ProxyServer for the SSH service, built from an Ssh2Model and the app's stored
 * settings. buildConfig turns the model's payload, SNI, TLS type, response options and optional
 * HTTP proxy into a ProxyConfig that listens on 127.0.0.1. start serialises that config to its
 * string form, then creates and starts the server. start and stop take the same lock, so they
 * never overlap, and running is volatile so other threads can read it without the lock.
 */
package app.vpn;

import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.service.SSHService;
import com.evnoren.syna.ui.dialog.ResponseDialog;

import java.util.concurrent.locks.ReentrantLock;

import zalvatro.ProxyServer;
import zalvatro.config.ProxyConfig;

public final class ProxyController {

    public final SSHService service;
    public final ReentrantLock lock = new ReentrantLock();
    public ProxyServer proxyServer;
    public volatile boolean running;

    public ProxyController(SSHService service) {
        this.service = service;
    }

    public static ProxyConfig buildConfig(Ssh2Model model) {
        ProxyConfig config = new ProxyConfig();
        config.setPayload(model.getPayload());
        ProxyConfig.TlsSettings tls = new ProxyConfig.TlsSettings();
        tls.setSni(model.getSni());
        // TLS is enabled only when the TLS type equals "tls"; any other value, including null,
        // leaves it disabled.
        tls.setEnabled("tls".equals(model.getTlsType()));
        tls.setVersion(SettingsStore.getInstance().preferences.getString("http_proxy_tls_ver", "Auto"));
        config.setTlsSettings(tls);
        // Buffer sizes come from stored strings, with defaults 32768 and 16384 when unset; a
        // non-numeric stored value makes parseInt throw, and start then clears running and
        // rethrows.
        config.setRecvBuffer(Integer.parseInt(SettingsStore.getInstance().preferences.getString("http_proxy_so_buff_rcv", "32768")));
        config.setSendBuffer(Integer.parseInt(SettingsStore.getInstance().preferences.getString("http_proxy_so_buff_snd", "16384")));
        ProxyConfig.RrSettings rr = new ProxyConfig.RrSettings();
        config.setRrSettings(rr);
        ProxyConfig.NetworkAddress listenAddr = new ProxyConfig.NetworkAddress();
        listenAddr.setAddress("127.0.0.1");
        config.setListenAddr(listenAddr);
        config.setReadTimeout(120);
        ResponseDialog.ResponseValue responseValue = model.getResponseValue();
        if (responseValue != null) {
            rr.setManual(responseValue.manual);
            rr.setMode(responseValue.index);
            rr.setPlacement(responseValue.placement);
        } else {
            // Without saved response options only mode 1 is set, and the other RrSettings fields
            // keep their defaults.
            rr.setMode(1);
        }
        if ("http".equals(model.getTransferProtocol())) {
            ProxyModel proxyModel = null;
            // Any failure while parsing the proxy list, including an out-of-range index, is
            // ignored, and the config is built without an HTTP proxy.
            try {
                Ssh2Model.ProxyConfig proxyConfig = Ssh2Model.parseProxyConfig(model.getProxyList());
                if (proxyConfig != null) {
                    proxyModel = proxyConfig.list.get(proxyConfig.index);
                }
            } catch (Exception e) {
            }
            if (proxyModel != null) {
                ProxyConfig.HttpProxy httpProxy = new ProxyConfig.HttpProxy();
                httpProxy.setAddress(proxyModel.getHost());
                // The port is parsed outside the try, so a non-numeric port throws out of
                // buildConfig.
                httpProxy.setPort(Integer.parseInt(proxyModel.getPort()));
                httpProxy.setUseAuth(proxyModel.isUseAuth());
                httpProxy.setUser(proxyModel.getUser());
                httpProxy.setPass(proxyModel.getPassword());
                config.setHttpProxy(httpProxy);
            }
        }
        return config;
    }

    /**
     * running is set before the config is built and cleared again when building or starting
     * throws. The value start() returns is passed back to the caller.
     */
    public final String start(Ssh2Model model) {
        lock.lock();
        try {
            running = true;
            ProxyConfig config = buildConfig(model);
            String json = config.toString();
            proxyServer = new ProxyServer(json, service);
            return proxyServer.start();
        } catch (RuntimeException e) {
            running = false;
            throw e;
        } finally {
            lock.unlock();
        }
    }

    public final void stop() {
        lock.lock();
        try {
            // On a controller with no server, stop only clears running.
            ProxyServer server = proxyServer;
            if (server != null) {
                server.stop();
                proxyServer = null;
            }
        } finally {
            running = false;
            lock.unlock();
        }
    }
}
