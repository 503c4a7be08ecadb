package com.evnoren.syna.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    private static String vmessLink() throws Exception {
        JSONObject json = new JSONObject().put("v", "2").put("ps", "vm").put("add", "vm.example.com")
                .put("port", "443").put("id", "b831381d-6324-4d53-ad4f-8cda48b30811").put("aid", "0")
                .put("scy", "auto").put("net", "ws").put("type", "none").put("host", "cdn.example.com")
                .put("path", "/ray").put("tls", "tls").put("sni", "cdn.example.com").put("alpn", "h2,http/1.1")
                .put("fp", "chrome");
        return "vmess://" + Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void everyProtocolRoundTrips() throws Exception {
        String[] links = {
                vmessLink(),
                "vless://b831381d-6324-4d53-ad4f-8cda48b30811@[2001:db8::1]:443?encryption=none&flow=xtls-rprx-vision"
                        + "&type=tcp&security=reality&sni=www.example.com&fp=chrome&pbk=Z84J2IelR9ch3k8VtlVhhs5ycBUlXA7wHBWcBrjqnAw"
                        + "&sid=6ba85179e30d4fc2#My%20vless",
                "trojan://p%40ss@tj.example.com:443?type=grpc&security=tls&sni=tj.example.com&serviceName=grpc-svc&mode=multi#tj",
                "ss://" + Base64.encodeToString("aes-256-gcm:secret".getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "@1.2.3.4:8388#ss",
                "socks://" + Base64.encodeToString("user:pass".getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "@127.0.0.1:1080#sk",
                "wireguard://yAnz5TF%2B%2FXvE8v7jM4a6hG%3D@wg.example.com:51820?publickey=xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg%3D"
                        + "&address=10.0.0.2%2F32%2Cfd00%3A%3A2%2F128#wg",
                "hysteria2://letmein@hy.example.com:443?sni=hy.example.com&obfs=salamander&obfs-password=gawrgura&mport=20000-30000#hy",
                "ssh://root:toor@ssh.example.com:22?sni=bug.example.com&payload=GET%20%2F%20HTTP%2F1.1%5Br%5D%5Bn%5D"
                        + "&type=http&security=tls#ssh",
        };
        for (String link : links) {
            assertEquals(link, new V2RayModel(link).toShareLink(true));
        }
        // ssr carries its fields base64-encoded, so it is checked on the fields it fills
        V2RayModel ssr = new V2RayModel(links[3]);
        ssr.setProtocol("shadowsocksr");
        ssr.setTransferProtocol("auth_aes128_md5");
        ssr.setTlsType("tls1.2_ticket_auth");
        ssr.setSni("obfs.example.com");
        V2RayModel back = new V2RayModel(ssr.toShareLink(true));
        assertEquals("1.2.3.4:8388 aes-256-gcm secret auth_aes128_md5 tls1.2_ticket_auth obfs.example.com ss",
                back.getHostname() + ":" + back.getPort() + " " + back.getEncryptMethod() + " " + back.getPassword() + " "
                        + back.getTransferProtocol() + " " + back.getTlsType() + " " + back.getSni() + " " + back.getRemarks());

        V2RayModel vless = new V2RayModel(links[1]);
        assertEquals("2001:db8::1 reality 6ba85179e30d4fc2", vless.getHostname() + " " + vless.getTlsType() + " " + vless.getShortId());
        // without the full flag the remark stays out
        assertEquals(links[6].substring(0, links[6].indexOf('#')), new V2RayModel(links[6]).toShareLink(false));

        assertEquals("http://u:p@10.0.0.1:3128#px", new ProxyModel("http://u:p@10.0.0.1:3128#px").toLink(true));
        assertEquals("ssh://u:p@host.example.com:22#s", new SshModel("ssh://u:p@host.example.com:22#s").toLink(true));
    }

    @Test
    public void badLinksAreRefused() {
        for (String bad : new String[]{"hello world", "vmess://not-base64!", "vless://id@host-without-port", "ftp://a:1"}) {
            assertThrows(bad, Exception.class, () -> new V2RayModel(bad));
        }
        assertThrows(Exception.class, () -> new ProxyModel("not a proxy"));
    }
}
