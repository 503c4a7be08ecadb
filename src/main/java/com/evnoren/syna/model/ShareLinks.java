package com.evnoren.syna.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Share links of V2RayModel profiles in the public formats: vmess (base64 JSON), vless, trojan,
 * ss (SIP002), ssr, socks, wireguard, hysteria2 and ssh URIs. An "xray" profile shares its JSON.
 */
final class ShareLinks {

    private ShareLinks() {
    }

    static void parse(V2RayModel model, String link) throws Exception {
        int schemeEnd = link.indexOf("://");
        if (schemeEnd <= 0) {
            throw new IllegalArgumentException("Not a share link");
        }
        String scheme = link.substring(0, schemeEnd).toLowerCase(Locale.ROOT);
        String rest = link.substring(schemeEnd + 3);
        switch (scheme) {
            case "vmess":
                parseVmess(model, rest);
                break;
            case "vless":
            case "trojan":
                parseUri(model, scheme, link);
                break;
            case "ss":
                parseShadowsocks(model, rest);
                break;
            case "ssr":
                parseShadowsocksr(model, rest);
                break;
            case "socks":
            case "socks5":
                parseSocks(model, link);
                break;
            case "wireguard":
            case "wg":
                parseWireguard(model, link);
                break;
            case "hysteria2":
            case "hy2":
                parseHysteria2(model, link);
                break;
            case "ssh":
                parseSsh(model, link);
                break;
            default:
                throw new IllegalArgumentException("Unsupported link: " + scheme);
        }
        if (TextUtils.isEmpty(model.getHostname()) || model.getPort() <= 0 || model.getPort() > 65535) {
            throw new IllegalArgumentException("Link without server address or port");
        }
    }

    static String toLink(V2RayModel model, boolean full) throws Exception {
        String protocol = model.getProtocol() == null ? "" : model.getProtocol();
        switch (protocol) {
            case "vmess":
                return vmessLink(model, full);
            case "vless":
            case "trojan": {
                Uri.Builder query = new Uri.Builder();
                if (protocol.equals("vless")) {
                    query.appendQueryParameter("encryption", "none");
                    put(query, "flow", model.getFlow());
                }
                putStream(query, model);
                return authority(protocol, model.getProtocol().equals("vless") ? model.getUserId() : model.getPassword(), model)
                        + query(query) + remark(model, full);
            }
            case "shadowsocks":
                return "ss://" + base64Url(model.getEncryptMethod() + ":" + model.getPassword()) + "@"
                        + hostPort(model) + remark(model, full);
            case "shadowsocksr":
                return ssrLink(model, full);
            case "socks": {
                String user = TextUtils.isEmpty(model.getUserId()) ? "" :
                        base64Url(model.getUserId() + ":" + (model.getPassword() == null ? "" : model.getPassword())) + "@";
                return "socks://" + user + hostPort(model) + remark(model, full);
            }
            case "wireguard": {
                WireGuardModel wg = new WireGuardModel(model);
                Uri.Builder query = new Uri.Builder();
                put(query, "publickey", wg.getPeerPublicKey());
                put(query, "presharedkey", wg.getPreSharedKey());
                put(query, "address", wg.getLocalAddress());
                return authority("wireguard", wg.getSecretKey(), model) + query(query) + remark(model, full);
            }
            case "hysteria2": {
                HysteriaModel hy = new HysteriaModel(model);
                Uri.Builder query = new Uri.Builder();
                put(query, "sni", model.getSni());
                if (!TextUtils.isEmpty(hy.getObfsPassword())) {
                    query.appendQueryParameter("obfs", "salamander");
                    query.appendQueryParameter("obfs-password", hy.getObfsPassword());
                }
                if (model.isAllowInsecure()) {
                    query.appendQueryParameter("insecure", "1");
                }
                put(query, "mport", hy.getHopPorts());
                return authority("hysteria2", hy.getAuth(), model) + query(query) + remark(model, full);
            }
            case "ssh": {
                Uri.Builder query = new Uri.Builder();
                put(query, "sni", model.getSni());
                put(query, "payload", model.readOpt("payload"));
                put(query, "type", model.getTransferProtocol());
                put(query, "security", model.getTlsType());
                String user = TextUtils.isEmpty(model.getUserId()) ? null
                        : model.getUserId() + ":" + (model.getPassword() == null ? "" : model.getPassword());
                return "ssh://" + (user == null ? "" : encodeUserInfo(user) + "@") + hostPort(model)
                        + query(query) + remark(model, full);
            }
            case "xray":
                return model.getConfig();
            default:
                throw new IllegalArgumentException("Unsupported protocol: " + protocol);
        }
    }

    // vmess: base64 of the JSON the clients share ("ps" remark, "add" address, "id", "aid",
    // "scy" method, "net", "type" header, "host", "path", "tls", "sni", "alpn", "fp").
    private static void parseVmess(V2RayModel model, String rest) throws Exception {
        int hash = rest.indexOf('#');
        JSONObject json = new JSONObject(new String(decodeBase64(hash < 0 ? rest : rest.substring(0, hash)), StandardCharsets.UTF_8));
        model.setProtocol("vmess");
        model.setRemarks(json.optString("ps", null));
        model.setHostname(json.getString("add"));
        model.setPort(Integer.parseInt(json.optString("port", "0").trim()));
        model.setUserId(json.getString("id"));
        model.setAlterId(Integer.parseInt(json.optString("aid", "0").trim().isEmpty() ? "0" : json.optString("aid", "0").trim()));
        model.setEncryptMethod(json.optString("scy", "auto"));
        String net = json.optString("net", "tcp");
        model.setTransferProtocol(net);
        model.setFakeType(emptyToNull(json.optString("type")));
        if (net.equals("quic")) {
            model.setQuicSecure(emptyToNull(json.optString("host")));
            model.setQuicSecret(emptyToNull(json.optString("path")));
        } else {
            model.setHost(emptyToNull(json.optString("host")));
            model.setPath(emptyToNull(json.optString("path")));
        }
        model.setTlsType(emptyToNull(json.optString("tls")));
        model.setSni(emptyToNull(json.optString("sni")));
        model.setAlpn(emptyToNull(json.optString("alpn")));
        model.setFingerPrint(emptyToNull(json.optString("fp")));
    }

    private static String vmessLink(V2RayModel model, boolean full) throws Exception {
        boolean quic = "quic".equals(model.getTransferProtocol());
        JSONObject json = new JSONObject()
                .put("v", "2")
                .put("ps", full && model.getRemarks() != null ? model.getRemarks() : "")
                .put("add", model.getHostname())
                .put("port", String.valueOf(model.getPort()))
                .put("id", model.getUserId())
                .put("aid", String.valueOf(model.getAlterId()))
                .put("scy", nullToEmpty(model.getEncryptMethod()))
                .put("net", nullToEmpty(model.getTransferProtocol()))
                .put("type", nullToEmpty(model.getFakeType()))
                .put("host", nullToEmpty(quic ? model.getQuicSecure() : model.getHost()))
                .put("path", nullToEmpty(quic ? model.getQuicSecret() : model.getPath()))
                .put("tls", nullToEmpty(model.getTlsType()))
                .put("sni", nullToEmpty(model.getSni()))
                .put("alpn", nullToEmpty(model.getAlpn()))
                .put("fp", nullToEmpty(model.getFingerPrint()));
        return "vmess://" + Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // vless://id@host:port?... and trojan://password@host:port?...
    private static void parseUri(V2RayModel model, String protocol, String link) {
        Uri uri = Uri.parse(link);
        model.setProtocol(protocol);
        readServer(model, uri);
        if (protocol.equals("vless")) {
            model.setUserId(uri.getUserInfo());
            model.setFlow(emptyToNull(uri.getQueryParameter("flow")));
        } else {
            model.setPassword(uri.getUserInfo());
        }
        readStream(model, uri);
    }

    private static void readStream(V2RayModel model, Uri uri) {
        String net = uri.getQueryParameter("type");
        net = TextUtils.isEmpty(net) ? "tcp" : net;
        model.setTransferProtocol(net);
        model.setTlsType(emptyToNull(uri.getQueryParameter("security")));
        model.setSni(emptyToNull(uri.getQueryParameter("sni")));
        model.setFingerPrint(emptyToNull(uri.getQueryParameter("fp")));
        model.setAlpn(emptyToNull(uri.getQueryParameter("alpn")));
        model.setPubKey(emptyToNull(uri.getQueryParameter("pbk")));
        model.setShortId(emptyToNull(uri.getQueryParameter("sid")));
        model.setSpiderX(emptyToNull(uri.getQueryParameter("spx")));
        if ("1".equals(uri.getQueryParameter("allowInsecure"))) {
            model.setAllowInsecure(true);
        }
        switch (net) {
            case "grpc":
                model.setPath(emptyToNull(uri.getQueryParameter("serviceName")));
                model.setFakeType(emptyToNull(uri.getQueryParameter("mode")));
                break;
            case "kcp":
                model.setPath(emptyToNull(uri.getQueryParameter("seed")));
                model.setFakeType(emptyToNull(uri.getQueryParameter("headerType")));
                break;
            case "quic":
                model.setQuicSecure(emptyToNull(uri.getQueryParameter("quicSecurity")));
                model.setQuicSecret(emptyToNull(uri.getQueryParameter("key")));
                model.setFakeType(emptyToNull(uri.getQueryParameter("headerType")));
                break;
            case "xhttp":
                model.setFakeType(emptyToNull(uri.getQueryParameter("mode")));
                model.setHost(emptyToNull(uri.getQueryParameter("host")));
                model.setPath(emptyToNull(uri.getQueryParameter("path")));
                break;
            default:
                model.setFakeType(emptyToNull(uri.getQueryParameter("headerType")));
                model.setHost(emptyToNull(uri.getQueryParameter("host")));
                model.setPath(emptyToNull(uri.getQueryParameter("path")));
                break;
        }
    }

    private static void putStream(Uri.Builder query, V2RayModel model) {
        String net = TextUtils.isEmpty(model.getTransferProtocol()) ? "tcp" : model.getTransferProtocol();
        query.appendQueryParameter("type", net);
        put(query, "security", model.getTlsType());
        put(query, "sni", model.getSni());
        put(query, "fp", model.getFingerPrint());
        put(query, "alpn", model.getAlpn());
        put(query, "pbk", model.getPubKey());
        put(query, "sid", model.getShortId());
        put(query, "spx", model.getSpiderX());
        if (model.isAllowInsecure()) {
            query.appendQueryParameter("allowInsecure", "1");
        }
        switch (net) {
            case "grpc":
                put(query, "serviceName", model.getPath());
                put(query, "mode", model.getFakeType());
                break;
            case "kcp":
                put(query, "seed", model.getPath());
                put(query, "headerType", model.getFakeType());
                break;
            case "quic":
                put(query, "quicSecurity", model.getQuicSecure());
                put(query, "key", model.getQuicSecret());
                put(query, "headerType", model.getFakeType());
                break;
            case "xhttp":
                put(query, "mode", model.getFakeType());
                put(query, "host", model.getHost());
                put(query, "path", model.getPath());
                break;
            default:
                put(query, "headerType", model.getFakeType());
                put(query, "host", model.getHost());
                put(query, "path", model.getPath());
                break;
        }
    }

    // ss://base64url(method:password)@host:port#remark (SIP002), or the older
    // ss://base64(method:password@host:port)#remark.
    private static void parseShadowsocks(V2RayModel model, String rest) {
        int hash = rest.indexOf('#');
        String body = hash < 0 ? rest : rest.substring(0, hash);
        int query = body.indexOf('?');
        if (query >= 0) {
            body = body.substring(0, query);
        }
        if (body.endsWith("/")) {
            body = body.substring(0, body.length() - 1);
        }
        if (body.indexOf('@') < 0) {
            body = new String(decodeBase64(body), StandardCharsets.UTF_8);
        }
        int at = body.lastIndexOf('@');
        if (at < 0) {
            throw new IllegalArgumentException("Invalid shadowsocks link");
        }
        String userInfo = body.substring(0, at);
        if (userInfo.indexOf(':') < 0) {
            userInfo = new String(decodeBase64(Uri.decode(userInfo)), StandardCharsets.UTF_8);
        } else {
            userInfo = Uri.decode(userInfo);
        }
        int colon = userInfo.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Invalid shadowsocks user info");
        }
        model.setProtocol("shadowsocks");
        model.setEncryptMethod(userInfo.substring(0, colon));
        model.setPassword(userInfo.substring(colon + 1));
        readHostPort(model, body.substring(at + 1));
        model.setRemarks(hash < 0 ? null : Uri.decode(rest.substring(hash + 1)));
    }

    // ssr://base64url(host:port:protocol:method:obfs:base64url(password)/?obfsparam=&protoparam=&remarks=)
    private static void parseShadowsocksr(V2RayModel model, String rest) {
        String decoded = new String(decodeBase64(rest), StandardCharsets.UTF_8);
        int paramsAt = decoded.indexOf("/?");
        String main = paramsAt < 0 ? decoded : decoded.substring(0, paramsAt);
        String[] fields = new String[6];
        for (int i = 5; i > 0; i--) {
            int colon = main.lastIndexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("Invalid shadowsocksr link");
            }
            fields[i] = main.substring(colon + 1);
            main = main.substring(0, colon);
        }
        fields[0] = main;
        model.setProtocol("shadowsocksr");
        model.setHostname(stripBrackets(fields[0]));
        model.setPort(Integer.parseInt(fields[1]));
        model.setTransferProtocol(fields[2]);
        model.setEncryptMethod(fields[3]);
        model.setTlsType(fields[4]);
        model.setPassword(new String(decodeBase64(fields[5]), StandardCharsets.UTF_8));
        if (paramsAt >= 0) {
            Uri params = Uri.parse("ssr://x" + decoded.substring(paramsAt));
            model.setSni(base64Param(params, "obfsparam"));
            model.setPath(base64Param(params, "protoparam"));
            model.setRemarks(base64Param(params, "remarks"));
        }
    }

    private static String ssrLink(V2RayModel model, boolean full) {
        StringBuilder text = new StringBuilder()
                .append(model.getHostname()).append(':').append(model.getPort()).append(':')
                .append(model.getTransferProtocol()).append(':').append(model.getEncryptMethod()).append(':')
                .append(model.getTlsType()).append(':').append(base64Url(nullToEmpty(model.getPassword())))
                .append("/?obfsparam=").append(base64Url(nullToEmpty(model.getSni())))
                .append("&protoparam=").append(base64Url(nullToEmpty(model.getPath())));
        if (full && !TextUtils.isEmpty(model.getRemarks())) {
            text.append("&remarks=").append(base64Url(model.getRemarks()));
        }
        return "ssr://" + base64Url(text.toString());
    }

    // socks://base64(user:password)@host:port#remark; no user info means no authentication.
    private static void parseSocks(V2RayModel model, String link) {
        Uri uri = Uri.parse(link);
        model.setProtocol("socks");
        readServer(model, uri);
        String userInfo = uri.getUserInfo();
        if (TextUtils.isEmpty(userInfo)) {
            model.setSocksAuth("noauth");
            return;
        }
        if (userInfo.indexOf(':') < 0) {
            userInfo = new String(decodeBase64(userInfo), StandardCharsets.UTF_8);
        }
        int colon = userInfo.indexOf(':');
        model.setSocksAuth("password");
        model.setUserId(colon < 0 ? userInfo : userInfo.substring(0, colon));
        model.setPassword(colon < 0 ? "" : userInfo.substring(colon + 1));
    }

    // wireguard://secretKey@host:port?publickey=&presharedkey=&address=#remark
    private static void parseWireguard(V2RayModel model, String link) {
        Uri uri = Uri.parse(link);
        WireGuardModel wg = new WireGuardModel();
        readServer(wg, uri);
        wg.setSecretKey(uri.getUserInfo());
        wg.setPeerPublicKey(emptyToNull(uri.getQueryParameter("publickey")));
        wg.setPreSharedKey(emptyToNull(uri.getQueryParameter("presharedkey")));
        wg.setLocalAddress(emptyToNull(uri.getQueryParameter("address")));
        if (TextUtils.isEmpty(wg.getSecretKey()) || TextUtils.isEmpty(wg.getPeerPublicKey())) {
            throw new IllegalArgumentException("Wireguard link without keys");
        }
        model.copyFrom(wg);
    }

    // hysteria2://auth@host:port?sni=&obfs=salamander&obfs-password=&insecure=1&mport=#remark
    private static void parseHysteria2(V2RayModel model, String link) {
        Uri uri = Uri.parse(link);
        HysteriaModel hy = new HysteriaModel();
        readServer(hy, uri);
        if (hy.getPort() <= 0) {
            hy.setPort(443);
        }
        hy.setAuth(uri.getUserInfo());
        hy.setTlsType("tls");
        hy.setSni(emptyToNull(uri.getQueryParameter("sni")));
        hy.setObfsPassword(emptyToNull(uri.getQueryParameter("obfs-password")));
        hy.setHopPorts(emptyToNull(uri.getQueryParameter("mport")));
        if ("1".equals(uri.getQueryParameter("insecure"))) {
            hy.setAllowInsecure(true);
        }
        model.copyFrom(hy);
    }

    // ssh://user:password@host:port?sni=&payload=&type=http&security=tls#remark
    private static void parseSsh(V2RayModel model, String link) {
        Uri uri = Uri.parse(link);
        model.setProtocol("ssh");
        readServer(model, uri);
        String userInfo = uri.getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            int colon = userInfo.indexOf(':');
            model.setUserId(colon < 0 ? userInfo : userInfo.substring(0, colon));
            model.setPassword(colon < 0 ? null : userInfo.substring(colon + 1));
        }
        model.setSni(emptyToNull(uri.getQueryParameter("sni")));
        String payload = uri.getQueryParameter("payload");
        if (!TextUtils.isEmpty(payload)) {
            model.writeOpt("payload", payload);
        }
        model.setTransferProtocol(emptyToNull(uri.getQueryParameter("type")));
        model.setTlsType(emptyToNull(uri.getQueryParameter("security")));
    }

    private static void readServer(V2RayModel model, Uri uri) {
        model.setHostname(stripBrackets(uri.getHost()));
        model.setPort(uri.getPort());
        model.setRemarks(emptyToNull(uri.getFragment()));
    }

    private static void readHostPort(V2RayModel model, String hostPort) {
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Missing port");
        }
        model.setHostname(stripBrackets(hostPort.substring(0, colon)));
        model.setPort(Integer.parseInt(hostPort.substring(colon + 1)));
    }

    private static String authority(String scheme, String userInfo, V2RayModel model) {
        return scheme + "://" + (TextUtils.isEmpty(userInfo) ? "" : encodeUserInfo(userInfo) + "@") + hostPort(model);
    }

    private static String encodeUserInfo(String userInfo) {
        return Uri.encode(userInfo, ":");
    }

    private static String hostPort(V2RayModel model) {
        String host = model.getHostname();
        if (host != null && host.indexOf(':') >= 0) {
            host = "[" + host + "]";
        }
        return host + ":" + model.getPort();
    }

    private static String query(Uri.Builder query) {
        String text = query.build().getEncodedQuery();
        return TextUtils.isEmpty(text) ? "" : "?" + text;
    }

    private static String remark(V2RayModel model, boolean full) {
        return full && !TextUtils.isEmpty(model.getRemarks()) ? "#" + Uri.encode(model.getRemarks()) : "";
    }

    private static void put(Uri.Builder query, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            query.appendQueryParameter(key, value);
        }
    }

    private static String base64Param(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        return TextUtils.isEmpty(value) ? null
                : emptyToNull(new String(decodeBase64(value.replace(' ', '+')), StandardCharsets.UTF_8));
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Decodes standard or URL-safe base64, with or without padding; bad input throws.
     */
    private static byte[] decodeBase64(String text) {
        String clean = text.trim().replace('-', '+').replace('_', '/');
        while (clean.length() % 4 != 0) {
            clean += "=";
        }
        return Base64.decode(clean, Base64.DEFAULT);
    }

    private static String stripBrackets(String host) {
        if (host != null && host.startsWith("[") && host.endsWith("]")) {
            return host.substring(1, host.length() - 1);
        }
        return host;
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
