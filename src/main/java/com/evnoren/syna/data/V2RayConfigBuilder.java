/*
 * Builds the JSON configuration for a V2Ray/Xray-style proxy core and keeps it in the public
 * config field, along with the local SOCKS port, an optional DNS inbound port and, for
 * shadowsocksr, a helper-process config. One constructor assembles the config from a saved
 * V2RayModel and MMKV preferences: a local SOCKS inbound, a proxy outbound chosen by the model's
 * protocol with transport and TLS or REALITY from buildStreamSettings, direct and block outbounds,
 * optional fragment and fake-DNS pieces, and routing from buildV2rayRouting. The other constructor
 * takes an existing JSON config, makes sure it has a SOCKS inbound, reads that inbound's port and
 * drops routing rules that mention category-ads. Both end with applyLogAndReadDnsPort, which turns
 * logging off and records the dns-inbound port. The static listenAddress is shared by every
 * instance, and the JSON constructor can overwrite it.
 */
package com.evnoren.syna.data;

import android.text.TextUtils;

import ads.DeviceUtils;

import com.evnoren.syna.model.HysteriaModel;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.model.WireGuardModel;
import com.tencent.mmkv.MMKV;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class V2RayConfigBuilder {
    /**
     * Static, so it is shared across all builders: the model constructor writes it as the SOCKS
     * inbound's listen address, and the JSON constructor replaces it with the listen value of the
     * SOCKS inbound it finds. That value then carries over to any builder created later.
     */
    public static String listenAddress = "127.0.0.1";
    public final V2RayModel model;
    public final SettingsStore settings;
    /**
     * Stays 0 unless applyLogAndReadDnsPort finds an inbound tagged dns-inbound. In the model
     * constructor that inbound exists only when fake DNS is on, dns_default_network is off and the
     * protocol is not socks.
     */
    public int dnsPort = 0;

    /**
     * Port of the local SOCKS inbound that app traffic enters through, taken from the generated
     * inbound or from the first SOCKS inbound of a loaded JSON config.
     */
    public int socksPort;
    /**
     * Set only in the shadowsocksr branch. It stays null for every other protocol and for the JSON
     * constructor, and the routing additions in updateMainConfig run only when it is set.
     */
    public PluginConfig plugin;
    public final JSONObject config;
    /**
     * The model's protocol in lower case, or the fixed value xray when the config came from a JSON
     * string. Each switch branch assigns it exactly once, because the field is final.
     */
    public final String protocol;
    /**
     * The model's hostname as written into the proxy outbound. It stays null in the shadowsocksr
     * branch and in the JSON constructor, because neither assigns it.
     */
    public String serverAddress;

    // 新建配置
    public V2RayConfigBuilder(V2RayModel model) throws JSONException {
        // model and settings must be assigned before anything else, because buildStreamSettings,
        // which the switch branches call, reads both fields.
        this.model = model;
        settings = SettingsStore.getInstance();
        MMKV store = settings.preferences;

        // local
        socksPort = DeviceUtils.findFreePort(Integer.valueOf(store.decodeString("socks_port", "1080")));

        final JSONObject mainConfig = new JSONObject();

        // policy
        JSONObject level0 = new JSONObject()
                .put("handshake", 5)
                .put("connIdle", 60)
                .put("uplinkOnly", 5)
                .put("downlinkOnly", 5)
                .put("bufferSize", 0);

        JSONObject levels = new JSONObject().put("0", level0);
        mainConfig.put("policy", new JSONObject().put("levels", levels));

        // sniffing
        JSONArray sniffingDestOverride = new JSONArray();

        // HTTP and TLS sniffing lets the core override the destination with the domain seen in the
        // traffic. When this preference is off and fake DNS does not apply, the array stays empty
        // and sniffing is disabled.
        if (store.decodeBool("v2ray_sniffing", false)) {
            sniffingDestOverride.put("http");
            sniffingDestOverride.put("tls");
        }

        // This condition (fake DNS on, dns_default_network off, protocol not socks) appears again
        // before the DNS inbound block and in buildV2rayRouting. All three places must agree, or
        // the fakedns sniffing, the dns-inbound/dns-outbound pair and their routing rule fall out
        // of step.
        if (store.decodeBool("v2ray_fakedns", false) && !store.decodeBool("dns_default_network", false)) {
            if (!model.getProtocol().equals("socks"))
                sniffingDestOverride.put("fakedns");
        }

        // inbounds
        JSONArray inbounds = new JSONArray();
        // The single generated inbound, tagged socks. UDP is turned on for every upstream protocol
        // except socks, so a socks upstream receives only TCP from this inbound.
        JSONObject inbound = new JSONObject()
                .put("port", socksPort)
                .put("listen", listenAddress)
                .put("protocol", "socks")
                .put("settings", new JSONObject().put("udp", !model.getProtocol().equals("socks")))
                .put("sniffing", new JSONObject()
                        .put("enabled", sniffingDestOverride.length() > 0)
                        .put("destOverride", sniffingDestOverride))
                .put("tag", "socks"); // tag: socks
        inbounds.put(inbound);
        mainConfig.put("inbounds", inbounds);

        // outbounds
        JSONObject out;
        // Matching on the model's protocol is case-sensitive, while the protocol field is
        // lower-cased. Any value not listed, such as vmess or vless, goes to the default branch,
        // which writes a vnext server list.
        switch (model.getProtocol()) {
            default: {
                // vmess, vless and any other protocol
                out = new JSONObject();
                final JSONArray servers = new JSONArray();
                final JSONObject serversInner = new JSONObject();
                final JSONArray users = new JSONArray();
                final JSONObject usersInner = new JSONObject();
                final JSONObject outSettings = new JSONObject();

                // The default branch writes one server with one user under settings.vnext. vmess
                // adds alterId and security, vless adds encryption none and an optional flow, and
                // any other protocol gets only the id.
                protocol = model.getProtocol().toLowerCase();
                out.put("protocol", protocol);
                serverAddress = model.getHostname();
                serversInner.put("address", serverAddress);
                serversInner.put("port", model.getPort());

                usersInner.put("id", model.getUserId());
                if (protocol.equals("vmess")) {
                    usersInner.put("alterId", model.getAlterId());
                    usersInner.put("security", model.getEncryptMethod());
                } else if (protocol.equals("vless")) {
                    usersInner.put("encryption", "none");

                    String flow = model.getFlow();
                    // A flow is written only when DeviceUtils.isEmptyOrNone rejects it as empty.
                    // Otherwise the key is left out and the core's default applies.
                    if (!DeviceUtils.isEmptyOrNone(flow)) {
                        usersInner.put("flow", flow);
                    }
                }
                users.put(usersInner);

                serversInner.put("users", users);
                servers.put(serversInner);
                outSettings.put("vnext", servers);
                out.put("settings", outSettings);
                // Transport and security come from the same model through buildStreamSettings.
                // That is why model and settings have to be set at the top of the constructor.
                out.put("streamSettings", buildStreamSettings());
                break;
            }
            case "shadowsocks": {
                out = new JSONObject();
                final JSONArray servers = new JSONArray();
                final JSONObject serversInner = new JSONObject();
                final JSONObject outSettings = new JSONObject();
                protocol = model.getProtocol().toLowerCase();
                out.put("protocol", protocol);
                serverAddress = model.getHostname();
                serversInner.put("address", serverAddress);
                serversInner.put("port", model.getPort());
                serversInner.put("method", model.getEncryptMethod());
                serversInner.put("password", model.getPassword());
                servers.put(serversInner);
                outSettings.put("servers", servers);
                out.put("settings", outSettings);
                out.put("streamSettings", buildStreamSettings());
                break;
            }
            case "shadowsocksr": {
                protocol = model.getProtocol().toLowerCase();
                JSONObject pluginConfig = new JSONObject()
                        .put("protocol", protocol)
                        .put("config", new JSONObject()
                                .put("server", model.getHostname())
                                .put("server_port", model.getPort())
                                .put("method", model.getEncryptMethod())
                                .put("password", model.getPassword())
                                .put("protocol", model.getTransferProtocol())
                                .put("protocol_param", model.getPath())
                                .put("obfs", model.getTlsType())
                                .put("obfs_param", model.getSni()));
                plugin = new PluginConfig(pluginConfig);

                JSONObject pluginConfigSslocal = plugin.config;
                String pluginConfigSslocalServerIp = pluginConfigSslocal.getString("server");
                int pluginConfigSslocalServerPort = pluginConfigSslocal.getInt("server_port");
                try {
                    // When the hostname resolves, the forwarder receives the IP. When resolution
                    // fails, the exception is ignored and the hostname is used as it is.
                    pluginConfigSslocalServerIp = InetAddress.getByName(pluginConfigSslocalServerIp).getHostAddress();
                } catch (Exception ignored) {
                }

                // inbound
                JSONObject inboundInner = new JSONObject();
                // The forwarder listens on loopback at plugin.serverPort, the same port that
                // toJsonString writes as the helper's server_port.
                inboundInner.put("listen", "127.0.0.1");
                inboundInner.put("port", plugin.serverPort);
                inboundInner.put("protocol", "dokodemo-door");
                inboundInner.put("settings", new JSONObject()
                        .put("address", pluginConfigSslocalServerIp)
                        .put("network", "tcp,udp")
                        .put("port", pluginConfigSslocalServerPort));
                inboundInner.put("tag", "process");

                // inbounds already holds a JSONArray, so accumulate appends this object after the
                // SOCKS inbound and does not replace it.
                mainConfig.accumulate("inbounds", inboundInner);

                // overwrite v2ray-config main outbounds server
                out = plugin.buildV2rayPlugin();
                break;
            }
            case "trojan": {
                out = new JSONObject();
                final JSONArray servers = new JSONArray();
                final JSONObject serversInner = new JSONObject();
                final JSONObject outSettings = new JSONObject();

                protocol = model.getProtocol().toLowerCase();
                out.put("protocol", protocol);
                serverAddress = model.getHostname();
                serversInner.put("address", serverAddress);
                serversInner.put("port", model.getPort());
                serversInner.put("password", model.getPassword());
                servers.put(serversInner);
                outSettings.put("servers", servers);
                out.put("settings", outSettings);
                out.put("streamSettings", buildStreamSettings());
                break;
            }
            // The protocol field keeps the value hysteria2, but the outbound is written as
            // protocol hysteria with version 2. buildStreamSettings defaults the network to
            // hysteria for this protocol.
            case "hysteria2": {
                out = new JSONObject();
                final JSONObject outSettings = new JSONObject();
                protocol = model.getProtocol().toLowerCase();
                out.put("protocol", "hysteria");
                serverAddress = model.getHostname();
                outSettings.put("version", 2)
                        .put("address", serverAddress)
                        .put("port", model.getPort());
                out.put("settings", outSettings);
                out.put("streamSettings", buildStreamSettings());
                break;
            }
            case "wireguard": {
                out = new JSONObject();
                // WireGuardModel is built from the same V2RayModel and supplies the keys and the
                // local address list used below.
                WireGuardModel wModel = new WireGuardModel(model);
                final JSONObject outSettings = new JSONObject();
                protocol = model.getProtocol().toLowerCase();
                out.put("protocol", protocol);
                serverAddress = model.getHostname();
                // An IPv6 server goes in brackets, so the endpoint's port can be told apart.
                String serverDestination = (serverAddress.contains(":") ? "[" + serverAddress + "]" : serverAddress) + ":" + model.getPort();
                outSettings.put("secretKey", wModel.getSecretKey())
                        .put("peers", new JSONArray().put(new JSONObject()
                                .put("endpoint", serverDestination)
                                .put("publicKey", wModel.getPeerPublicKey())
                                .put("preSharedKey", wModel.getPreSharedKey())
                                .put("keepAlive", 15)));
                // get address
                if(wModel.getLocalAddress() != null) {
                    String[] splitComma = wModel.getLocalAddress().split(",");
                    if (splitComma.length > 0) {
                        JSONArray array = new JSONArray();
                        for (String ad : splitComma) {
                            ad = ad.trim();
                            try {
                                ad = toCidrAddress(ad);
                            } catch (Exception ignore) {
                            }
                            array.put(ad);
                        }
                        outSettings.put("address", array);
                    }
                }
                out.put("settings", outSettings);
                out.put("streamSettings", buildStreamSettings());
                break;
            }
            case "socks": {
                out = new JSONObject();
                final JSONArray servers = new JSONArray();
                final JSONObject serversInner = new JSONObject();
                final JSONObject outSettings = new JSONObject();

                protocol = model.getProtocol().toLowerCase();
                out.put("protocol", protocol);
                serverAddress = model.getHostname();
                serversInner.put("address", serverAddress);
                serversInner.put("port", model.getPort());

                // Credentials are added when socksAuth is null or equals password. Any other value
                // leaves the server without a users list.
                if (model.getSocksAuth() == null || model.getSocksAuth().equals("password")) {
                    JSONObject socksUsers = new JSONObject();
                    socksUsers.put("user", model.getUserId());
                    socksUsers.put("pass", model.getPassword());
                    JSONArray socksUsersArr = new JSONArray();
                    socksUsersArr.put(socksUsers);
                    serversInner.put("users", socksUsersArr);
                }
                servers.put(serversInner);
                outSettings.put("servers", servers);
                out.put("settings", outSettings);
                out.put("streamSettings", buildStreamSettings());
                break;
            }
        }
        // Routing rules, the mux check and the plugin rules all refer to this outbound by the tag
        // proxy.
        out.put("tag", "proxy");

        // Mux settings come from preferences. A concurrency value that does not parse as an int
        // falls back to 8. For example, mux_concurrency abc still gives 8, while -1 is written
        // unchanged.
        if (!out.has("mux")) {
            JSONObject muxObj = new JSONObject();

            muxObj.put("enabled", store.decodeBool("mux_enable", false));

            int concurrency = 8;
            try {
                concurrency = Integer.parseInt(store.decodeString("mux_concurrency", "8"));
            } catch (Exception ignored) {
            }
            muxObj.put("concurrency", concurrency);

            int xudpConc = 8;
            try {
                xudpConc = Integer.parseInt(store.decodeString("mux_xudp_concurrency", "8"));
            } catch (Exception ignored) {
            }
            muxObj.put("xudpConcurrency", xudpConc);

            muxObj.put("xudpProxyUDP443", store.decodeString("mux_quic_traffic", "reject"));

            out.put("mux", muxObj);
        }

        // The proxy outbound is placed first in the array. The core uses the first outbound for
        // traffic that no routing rule matches, so this order makes proxy the default route.
        JSONArray outbounds = new JSONArray().put(out);
        mainConfig.put("outbounds", outbounds);

        // add direct outbound
        outbounds.put(new JSONObject()
                .put("protocol", "freedom")
                .put("settings", new JSONObject().put("domainStrategy", "UseIP"))
                .put("tag", "direct"));

        // add block outbound
        outbounds.put(new JSONObject()
                .put("protocol", "blackhole")
                .put("settings", new JSONObject().put("response", new JSONObject().put("type", "http")))
                .put("tag", "block"));

        // The fragment outbound is a freedom dialer that splits packets by the configured
        // interval, length and packet type. buildStreamSettings reads the same fragment_enable key
        // and sets sockopt.dialerProxy to fragment, so the proxy outbound's connections are
        // dialled through this outbound.
        if (store.decodeBool("fragment_enable", false)) {
            JSONObject fragmentOut = new JSONObject();
            fragmentOut.put("protocol", "freedom");
            fragmentOut.put("settings", new JSONObject()
                    .put("fragment", new JSONObject()
                            .put("interval", store.decodeString("fragment_interval", "10-20"))
                            .put("length", store.decodeString("fragment_len", "50-100"))
                            .put("packets", store.decodeString("fragment_pkt", "tlsHello"))
                    )
                    .put("noises", new JSONArray().put(
                            new JSONObject().put("delay", "10-16")
                                    .put("packet", "10-20")
                                    .put("type", "rand")
                    ))
            );

            fragmentOut.put("streamSettings", new JSONObject().put("network", "tcp"));
            fragmentOut.put("tag", "fragment");
            outbounds.put(fragmentOut);
        }

        // routing
        mainConfig.put("routing", buildV2rayRouting(model, settings));
        // plugin
        if (plugin != null) {
            // The plugin rules are appended after the fake-DNS and private-address rules, so those
            // earlier rules are matched first.
            plugin.updateMainConfig(mainConfig);
        }
        // DNS inbound
        if (store.decodeBool("v2ray_fakedns", false) && !store.decodeBool("dns_default_network", false)) {
            if (!model.getProtocol().equals("socks")) {
                // inbound
                JSONArray inboundsDnsTmp = mainConfig.getJSONArray("inbounds");
                JSONObject dnsInboundInner = new JSONObject();
                // The DNS inbound port comes from findFreePort(7777) and is later read back into
                // dnsPort by applyLogAndReadDnsPort, because the inbound is tagged dns-inbound.
                int port = DeviceUtils.findFreePort(7777);
                dnsInboundInner.put("listen", "0.0.0.0");
                dnsInboundInner.put("port", port);
                dnsInboundInner.put("protocol", "dokodemo-door");
                dnsInboundInner.put("settings", new JSONObject()
                        .put("address", store.decodeString("dns_primary", "1.1.1.1"))
                        .put("network", "tcp,udp")
                        .put("port", 53));
                dnsInboundInner.put("tag", "dns-inbound");
                inboundsDnsTmp.put(dnsInboundInner);

                // Dns outbound
                JSONObject outDnsTmp = new JSONObject();
                outDnsTmp.put("protocol", "dns");
                outDnsTmp.put("tag", "dns-outbound");
                outbounds.put(outDnsTmp);

                // dns
                JSONObject dnsTmp = new JSONObject();
                // fakedns is listed first, so queries are answered from the fake pool before the
                // primary and secondary servers are tried.
                dnsTmp.put("servers",
                        new JSONArray()
                                .put("fakedns")
                                .put(store.decodeString("dns_primary", "1.1.1.1"))
                                .put(store.decodeString("dns_secondary", "1.0.0.1"))
                );

                mainConfig.put("dns", dnsTmp);

                // fakedns
                JSONArray fakeDnsTmp = new JSONArray();
                // A single fake-IP pool with the range and size shown. Together with fakedns
                // sniffing on the SOCKS inbound, it lets the core map those fake IPs back to
                // domains.
                fakeDnsTmp.put(new JSONObject()
                        .put("ipPool", "198.18.0.0/15")
                        .put("poolSize", 10000)
                );
                mainConfig.put("fakedns", fakeDnsTmp);
            }
        }
        // config must be assigned before applyLogAndReadDnsPort, which reads and writes
        // this.config.
        this.config = mainConfig;
        applyLogAndReadDnsPort();
    }

    public static String toCidrAddress(String addressStr) throws UnknownHostException {
        String[] splitSlash = addressStr.split("/");
        // Only the text before the first slash is resolved. For a hostname, InetAddress.getByName
        // performs a lookup, and for a literal it only parses.
        InetAddress address = splitSlash.length > 1 ? InetAddress.getByName(splitSlash[0]) : InetAddress.getByName(addressStr);
        String cidr = splitSlash.length > 1 ? splitSlash[1] : null;
        // Any prefix given in the input is replaced by 32 for IPv4 and 128 for IPv6, so each
        // address covers exactly one host.
        if (address instanceof Inet4Address) {
            if (!"32".equals(cidr)) {
                cidr = "32";
            }
        } else if (address instanceof Inet6Address) {
            if (!"128".equals(cidr))
            {
                cidr = "128";
            }
        }
        return address.getHostAddress() + "/" + cidr;
    }

    // 读取配置文件
    public V2RayConfigBuilder(String jsonConfig) throws JSONException {
        final JSONObject mainConfig = new JSONObject(jsonConfig);
        this.model = null;
        this.settings = null;
        this.plugin = null;
        this.protocol = "xray";

        // local port
        boolean isSocksFound = false;
        // optJSONArray returns null when inbounds is missing or is not an array, and both cases
        // are handled below like an empty list.
        JSONArray inboundArr = mainConfig.optJSONArray("inbounds");
        if (inboundArr != null) {
            for (int i = 0; i < inboundArr.length(); i++) {
                JSONObject inner = inboundArr.getJSONObject(i);
                // getString throws JSONException for an inbound without a protocol, which aborts
                // the constructor.
                String protocol = inner.getString("protocol");
                if ("socks".equals(inner.optString("tag")) || protocol.equals("socks")) {
                    isSocksFound = true;
                    break;
                }
            }
        }
        // Fallback SOCKS inbound on loopback. Its port is the string 1080, which getInt below
        // converts to the number 1080.
        JSONObject localSocksJSON = new JSONObject(" {\n" +
                "      \"listen\": \"127.0.0.1\",\n" +
                "      \"port\": \"1080\",\n" +
                "      \"protocol\": \"socks\",\n" +
                "      \"settings\": {\n" +
                "        \"udp\": true\n" +
                "      }\n" +
                "    }");
        // An empty or missing inbounds list is replaced by the fallback alone. A non-empty list
        // without any SOCKS inbound gets the fallback appended. A list that already has one is
        // left as it is.
        if (inboundArr == null || inboundArr.length() == 0) {
            inboundArr = new JSONArray();
            inboundArr.put(localSocksJSON);
            mainConfig.put("inbounds", inboundArr);
        } else if (!isSocksFound)
        {
            inboundArr.put(localSocksJSON);
        }
        // The first inbound tagged socks or using protocol socks supplies the port and may replace
        // the shared static listenAddress. After the steps above, such an inbound always exists.
        for (int i = 0; i < inboundArr.length(); i++) {
            JSONObject inner = inboundArr.getJSONObject(i);
            String protocol = inner.getString("protocol");
            if ("socks".equals(inner.optString("tag")) || protocol.equals("socks")) {
                listenAddress = inner.optString("listen", listenAddress);
                // getInt throws JSONException if the chosen SOCKS inbound has no port, or has one
                // that is not numeric.
                socksPort = inner.getInt("port");
                break;
            }
        }

        // getJSONArray throws when outbounds is missing, and an empty array is rejected
        // explicitly. Either way the constructor fails.
        if (mainConfig.getJSONArray("outbounds").length() == 0) {
            throw new JSONException("Outbounds must not empty");
        }

        // remove ADs Routing
        try {
            // Rules are only removed after the scan has finished. An exception anywhere, such as a
            // missing routing or rules key or a domain field that is not an array, is swallowed
            // and leaves every rule in place.
            ArrayList<Integer> adRules = new ArrayList<>();
            JSONArray rawRoutes = mainConfig.getJSONObject("routing").getJSONArray("rules");
            for (int i = 0; i < rawRoutes.length(); i++) {
                JSONObject rule = rawRoutes.getJSONObject(i);
                // isNull is true both when domain is absent and when it is JSON null, so such
                // rules are skipped.
                if (!rule.isNull("domain")) {
                    JSONArray domains = rule.getJSONArray("domain");
                    for (int j = 0; j < domains.length(); j++) {
                        // A rule is flagged when any of its domain entries contains category-ads,
                        // for example geosite:category-ads-all. The break keeps each rule index
                        // from being added twice.
                        if (domains.getString(j).contains("category-ads")) {
                            adRules.add(i);
                            break;
                        }
                    }
                }
            }
            // Indices in adRules ascend, and each earlier removal shifts later rules one place left,
            // so the i-th removal subtracts i. For example, flagged rules 1 and 3 are removed at
            // index 1, then at 3 - 1 = 2.
            for (int i = 0; i < adRules.size(); i++) rawRoutes.remove(adRules.get(i) - i);
        } catch (Exception ignored) {
        }

      // Only the routing rules and inbounds are changed. Every other part of the loaded config is
      // kept as it was.
      this.config = mainConfig;
        applyLogAndReadDnsPort();
    }

    /** Отключает лог и запоминает порт dns-inbound. */
    public void applyLogAndReadDnsPort() throws JSONException {
        // BLOCK: log -> loglevel=none
        JSONObject log = new JSONObject();
        log.put("loglevel", "none");
        log.put("dnsLog", true);
        config.put("log", log);

        // BLOCK: inbounds -> найти dns-inbound и взять port
        JSONArray inbounds = config.getJSONArray("inbounds");
        for (int i = 0; i < inbounds.length(); i++) {
            JSONObject ib = inbounds.getJSONObject(i);
            if ("dns-inbound".equals(ib.optString("tag"))) {
                // optInt returns 0 when that inbound has no port, or has one that cannot be read
                // as an int.
                dnsPort = ib.optInt("port", 0);
                break;
            }
        }
    }

    // 创建流设置
    public JSONObject buildStreamSettings() throws JSONException {
        JSONObject streamSettings = new JSONObject();
        // When the network is null or empty, apart from the trojan and hysteria2 defaults below,
        // no network key and no transport block are written. Security settings are still added.
        String streamNetwork = model.getTransferProtocol();

        // trojan defaults to tcp when the network is null
        if (streamNetwork == null && model.getProtocol().equals("trojan")) {
            streamNetwork = "tcp";
        }
        // hysteria2 defaults to the hysteria transport
        if (streamNetwork == null && model.getProtocol().equals("hysteria2")) {
            streamNetwork = "hysteria";
        }

        // An unknown network name is still written as network, but no transport-specific block is
        // added for it.
        if (!TextUtils.isEmpty(streamNetwork)) {
            streamSettings.put("network", streamNetwork);
            switch (streamNetwork) {
                case "kcp": {
                    JSONObject kcpSettings = new JSONObject();

                    kcpSettings.put("uplinkCapacity", 20);
                    kcpSettings.put("downlinkCapacity", 100);
                    // The header type comes from the model's fake type. When that is null, the
                    // header object is written empty.
                    kcpSettings.put("header", new JSONObject().put("type", model.getFakeType()));

                    // The KCP seed is stored in the model's path field and written only when it is
                    // not empty.
                    if (!TextUtils.isEmpty(model.getPath()))
                        kcpSettings.put("seed", model.getPath());

                    streamSettings.put("kcpSettings", kcpSettings);
                    break;
                }
                case "ws": {
                    JSONObject wsSettings = new JSONObject();
                    JSONObject wsHeaders = new JSONObject();

                    wsSettings.put("path", model.getPath());
                    wsHeaders.put("host", model.getHost());

                    wsSettings.put("headers", wsHeaders);
                    streamSettings.put("wsSettings", wsSettings);
                    break;
                }
                case "httpupgrade": {
                    JSONObject httpupgradeSettings = new JSONObject();

                    httpupgradeSettings
                            .put("host", model.getHost())
                            .put("path", model.getPath());

                    streamSettings.put("httpupgradeSettings", httpupgradeSettings);
                    break;
                }
                case "h2":
                case "http": {
                    JSONObject httpSettings = new JSONObject();
                    JSONArray httpHosts = new JSONArray();

                    // Hosts are split on commas without trimming. For example, a.com,b.com gives
                    // two entries, but a.com, b.com keeps a leading space on the second. An empty
                    // host gives an empty array.
                    if (!TextUtils.isEmpty(model.getHost())) {
                        String[] arrHost = model.getHost().split(",");
                        for (String h : arrHost) {
                            httpHosts.put(h);
                        }
                    }

                    httpSettings.put("host", httpHosts);
                    httpSettings.put("path", model.getPath());

                    streamSettings.put("httpSettings", httpSettings);
                    break;
                }
                case "tcp": {
                    JSONObject tcpSetting = new JSONObject();
                    JSONObject header = new JSONObject();
                    // An empty fake type becomes header type none. Only the exact value http adds
                    // the fake HTTP request below.
                    header.put("type", TextUtils.isEmpty(model.getFakeType()) ? "none" : model.getFakeType());

                    if ("http".equals(model.getFakeType())) {
                        JSONObject request = new JSONObject();
                        JSONObject headers = new JSONObject();
                        headers.put("Connection", new JSONArray().put("keep-alive"));
                        if (!TextUtils.isEmpty(model.getHost()))
                            headers.put("Host", new JSONArray().put(model.getHost()));
                        headers.put("Pragma", "no-cache");
                        headers.put("Accept-Encoding", new JSONArray().put("gzip, deflate"));
                        headers.put("User-Agent", new JSONArray().put("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36"));

                        request.put("headers", headers);
                        request.put("method", "GET");
                        String path = model.getPath();
                        // An empty path falls back to the root path, because the request path
                        // array must hold at least one entry.
                        if (TextUtils.isEmpty(path))
                            path = "/";
                        request.put("path", new JSONArray().put(path));
                        request.put("version", "1.1");

                        header.put("request", request);
                    }
                    tcpSetting.put("header", header);

                    streamSettings.put("tcpSettings", tcpSetting);
                    break;
                }
                case "grpc": {
                    JSONObject grpcSettings = new JSONObject();

                    grpcSettings.put("serviceName", model.getPath());
                    // multiMode is true only when the fake type is exactly multi. Any other value,
                    // including null, gives false.
                    grpcSettings.put("multiMode", "multi".equals(model.getFakeType()));
                    streamSettings.put("grpcSettings", grpcSettings);
                    break;
                }
                case "quic": {
                    JSONObject quicSettings = new JSONObject();
                    // QUIC security, key and header type are copied straight from the model,
                    // without any defaults.
                    quicSettings.put("security", model.getQuicSecure());
                    quicSettings.put("key", model.getQuicSecret());
                    quicSettings.put("header", new JSONObject().put("type", model.getFakeType()));
                    streamSettings.put("quicSettings", quicSettings);
                    break;
                }
                case "hysteria": {
                    HysteriaModel hModel = new HysteriaModel(model);
                    JSONObject hysteriaSettings = new JSONObject();

                    String up = hModel.getUp();
                    String down = hModel.getDown();
                    // An empty up or down rate defaults to 100mbps, with congestion fixed to
                    // brutal.
                    if (TextUtils.isEmpty(up)){
                        up = "100mbps";
                    }
                    if (TextUtils.isEmpty(down)){
                        down = "100mbps";
                    }
                    hysteriaSettings.put("version", 2)
                            .put("auth", hModel.getAuth())
                            .put("congestion", "brutal")
                            .put("up", up)
                            .put("down", down);

                    JSONObject udpHop = new JSONObject();
                    if (!TextUtils.isEmpty(hModel.getHopPorts()))
                        udpHop.put("port", hModel.getHopPorts());
                    if (!TextUtils.isEmpty(hModel.getHopInterval()))
                        udpHop.put("interval", Integer.parseInt(hModel.getHopInterval()));
                    // udphop is always written, and it is an empty object when neither hop ports
                    // nor an interval is set.
                    hysteriaSettings.put("udphop", udpHop);

                    streamSettings.put("hysteriaSettings", hysteriaSettings);

                    // Add udpmasks
                    if (!TextUtils.isEmpty(hModel.getObfsPassword())){
                        streamSettings.put("udpmasks", new JSONArray()
                                .put(new JSONObject().put("type", "salamander")
                                        .put("settings", new JSONObject().put("password", hModel.getObfsPassword()))));
                    }
                    break;
                }
                case "xhttp": {
                    JSONObject xhttpSettings = new JSONObject();
                    String mode = model.getFakeType();
                    // The xhttp mode is kept in the fake type field. An empty value or none
                    // becomes auto.
                    if (DeviceUtils.isEmptyOrNone(mode)) {
                        mode = "auto";
                    }
                    xhttpSettings
                            .put("mode", mode)
                            .put("host", model.getHost())
                            .put("path", model.getPath());

                    streamSettings.put("xhttpSettings", xhttpSettings);
                    break;
                }
                case "splithttp": {
                    JSONObject splithttpSettings = new JSONObject();

                    splithttpSettings
                            .put("host", model.getHost())
                            .put("path", model.getPath());

                    streamSettings.put("splithttpSettings", splithttpSettings);
                    break;
                }
            }
        }

        // tls and reality
        String streamSecurity = model.getTlsType();

        // trojan defaults to tls when the security is null
        if (streamSecurity == null && model.getProtocol().equals("trojan")) {
            // When security is empty or none, no security key is written at all. A value other
            // than tls or reality is written as security but gets no settings block.
            streamSecurity = "tls";
        }

        if (!DeviceUtils.isEmptyOrNone(streamSecurity)) {
            streamSettings.put("security", streamSecurity);

            JSONObject sharedSettings = null;

            if (streamSecurity.equals("tls")) {
                sharedSettings = new JSONObject();
                // Both insecure flags come from the one v2ray_allow_insecure preference, so they
                // are always equal.
                sharedSettings.put("allowInsecure", settings.preferences.decodeBool("v2ray_allow_insecure", false));
                sharedSettings.put("allowInsecureCiphers", settings.preferences.decodeBool("v2ray_allow_insecure", false));
                sharedSettings.put("serverName", model.getSni());

                String fingerprint = model.getFingerPrint();
                // A missing fingerprint falls back to a different default for each security type:
                // the value shown here for TLS, and chrome for REALITY.
                if (DeviceUtils.isEmptyOrNone(fingerprint)) {
                    sharedSettings.put("fingerprint", "unsafe"); // "" => "unsafe"
                } else {
                    sharedSettings.put("fingerprint", fingerprint);
                }

                String alpn = model.getAlpn();
                JSONArray arrALPN = new JSONArray();
                // ALPN entries are split on commas and trimmed. For example, h2, http/1.1 gives
                // [h2, http/1.1]. When the list is empty, the key is left out.
                if (!DeviceUtils.isEmptyOrNone(alpn)) {
                    String[] lstAlpn = alpn.split(",");
                    for (String str : lstAlpn) {
                        arrALPN.put(str.trim());
                    }
                }
                if (arrALPN.length() > 0) {
                    sharedSettings.put("alpn", arrALPN);
                }
            } else if (streamSecurity.equals("reality")) {
                sharedSettings = new JSONObject();
                sharedSettings.put("serverName", model.getSni());

                String fingerprint = model.getFingerPrint();
                if (DeviceUtils.isEmptyOrNone(fingerprint)) {
                    sharedSettings.put("fingerprint", "chrome"); // "" => "chrome"
                } else {
                    sharedSettings.put("fingerprint", fingerprint);
                }
                // The public key is always written. shortId and spiderX are written only when they
                // are not empty.
                sharedSettings.put("publicKey", model.getPubKey());
                // add only if not empty
                String sid = model.getShortId();
                if (!TextUtils.isEmpty(sid))
                    sharedSettings.put("shortId", sid);
                String spider = model.getSpiderX();
                if (!TextUtils.isEmpty(spider))
                    sharedSettings.put("spiderX", spider);
            }

            if (sharedSettings != null) {
                // The key is built from the security name, giving tlsSettings or realitySettings.
                streamSettings.put(streamSecurity + "Settings", sharedSettings);
            }
        }

        // This reads the same fragment_enable key that adds the fragment outbound in the
        // constructor, so dialerProxy always names an outbound that exists.
        if (settings.preferences.decodeBool("fragment_enable", false)) {
            streamSettings
                    .put("sockopt",
                            new JSONObject().put("dialerProxy", "fragment"));
        }

        return streamSettings;
    }

    /**
     * Describes the external shadowsocksr helper: the upstream settings it receives and the two
     * loopback ports it uses. localPort is where the helper takes SOCKS traffic from the proxy
     * outbound, and serverPort is the dokodemo-door forwarder it connects to.
     */
    public static final class PluginConfig {
        public final String protocol;
        public final JSONObject config;

        public final int localPort;
        public final int serverPort;

        /**
         * Only the protocol shadowsocksr is accepted, and any other value throws JSONException.
         * Both ports are chosen when the object is created, so the ports in the main config and in
         * the helper config match.
         */
        public PluginConfig(JSONObject obj) throws JSONException {
            this.protocol = obj.getString("protocol");
            if (!protocol.equals("shadowsocksr")) {
                throw new JSONException("Unknown plugin protocol");
            }
            config = obj.getJSONObject("config");
            localPort = DeviceUtils.findFreePort(8888);
            serverPort = DeviceUtils.findFreePort(4848);
        }

        public String toJsonString() throws JSONException {
            config.put("server", "127.0.0.1");
            config.put("server_port", serverPort);
            config.put("local_address", "127.0.0.1");
            config.put("local_port", localPort);

            return config.toString();
        }

        /**
         * Becomes the main proxy outbound in place of a direct protocol outbound. It only sends
         * SOCKS to the helper's local port, and the constructor adds the tag and mux afterwards.
         */
        private JSONObject buildV2rayPlugin() throws JSONException {
            return new JSONObject()
                    .put("protocol", "socks")
                    .put("settings", new JSONObject()
                            .put("servers", new JSONArray()
                                    .put(new JSONObject()
                                            .put("address", "127.0.0.1")
                                            .put("port", localPort)
                                    )
                            )
                    );
        }

        /**
         * Appends two rules after the existing ones. Port 53 traffic goes to proxy, and traffic
         * entering through the process forwarder goes direct, so the helper's upstream connection
         * is not sent back into itself.
         */
        private void updateMainConfig(JSONObject mainConfig) throws JSONException {
            JSONArray routeRules = mainConfig
                    .getJSONObject("routing")
                    .getJSONArray("rules");

            JSONArray newRules = new JSONArray()
                    .put(new JSONObject()
                            .put("port", "53")
                            .put("outboundTag", "proxy")
                            .put("type", "field"))
                    .put(new JSONObject()
                            .put("inboundTag", "process")
                            .put("outboundTag", "direct")
                            .put("type", "field"));

            for (int i = 0; i < newRules.length(); ++i) {
                routeRules.put(newRules.getJSONObject(i));
            }
        }
    }

    // routing
    private static JSONObject buildV2rayRouting(final V2RayModel model,
                                                final SettingsStore settings) throws JSONException {
        final JSONObject routing = new JSONObject();
        JSONArray rules = new JSONArray();

        // mph selects the domain matcher, and IPIfNonMatch makes the core resolve a domain and
        // match IP rules when no domain rule matched.
        routing.put("domainMatcher", "mph");
        routing.put("domainStrategy", "IPIfNonMatch");

        if (settings.preferences.decodeBool("v2ray_fakedns", false)) {
            if (!settings.preferences.decodeBool("dns_default_network", false)) {
                if (!model.getProtocol().equals("socks")) {
                    // DNS inbounds rule
                    JSONObject objDnsInbound = new JSONObject();
                    // This rule must come first, so that queries arriving at the DNS inbound reach
                    // the dns outbound before any other rule can claim them.
                    objDnsInbound.put("inboundTag", "dns-inbound").put("outboundTag", "dns-outbound").put("type", "field");
                    rules.put(objDnsInbound);
                    // private IPs and domains go direct
                    JSONObject objGeoIpPrivate = new JSONObject();
                    // Private IP ranges and private domains skip the proxy and use direct. These
                    // rules exist only in fake DNS mode.
                    objGeoIpPrivate.put("ip", new JSONArray().put("geoip:private"));
                    objGeoIpPrivate.put("outboundTag", "direct").put("type", "field");
                    rules.put(objGeoIpPrivate);

                    JSONObject objGeoSitePrivate = new JSONObject();
                    objGeoSitePrivate.put("domain", new JSONArray().put("geosite:private"));
                    objGeoSitePrivate.put("outboundTag", "direct").put("type", "field");
                    rules.put(objGeoSitePrivate);
                }
            }
        }

        // send local udpgw traffic through the proxy
        if (model.getProtocol().equals("socks")) {
            JSONObject objLocalSocks = new JSONObject();
            objLocalSocks.put("type", "field");
            objLocalSocks.put("ip", new JSONArray().put("127.0.0.1"));
            // The port is written as the stored string, default 7300, which the core accepts as a
            // port value.
            objLocalSocks.put("port", settings.preferences.decodeString("udpgw_port", "7300"));
            objLocalSocks.put("outboundTag", "proxy");
            rules.put(objLocalSocks);
        }

        routing.put("rules", rules);
        return routing;
    }

}
