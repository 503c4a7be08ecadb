package com.evnoren.syna.data;

import static org.junit.Assert.assertEquals;

import com.evnoren.syna.model.V2RayModel;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V2RayConfigBuilderTest {

    @Test
    public void buildsTheProxyOutboundOfAProfile() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication());

        V2RayModel vmess = new V2RayModel();
        vmess.setProtocol("vmess");
        vmess.setHostname("vm.example.com");
        vmess.setPort(443);
        vmess.setUserId("b831381d-6324-4d53-ad4f-8cda48b30811");
        vmess.setEncryptMethod("auto");
        vmess.setTransferProtocol("ws");
        vmess.setPath("/ray");
        vmess.setHost("cdn.example.com");
        vmess.setTlsType("tls");
        vmess.setSni("cdn.example.com");
        JSONObject out = new V2RayConfigBuilder(vmess).config.getJSONArray("outbounds").getJSONObject(0);
        assertEquals("proxy vmess", out.getString("tag") + " " + out.getString("protocol"));
        JSONObject server = out.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("vm.example.com:443", server.getString("address") + ":" + server.getInt("port"));
        assertEquals("b831381d-6324-4d53-ad4f-8cda48b30811 auto",
                server.getJSONArray("users").getJSONObject(0).getString("id") + " "
                        + server.getJSONArray("users").getJSONObject(0).getString("security"));
        JSONObject stream = out.getJSONObject("streamSettings");
        assertEquals("ws tls /ray cdn.example.com", stream.getString("network") + " " + stream.getString("security") + " "
                + stream.getJSONObject("wsSettings").getString("path") + " "
                + stream.getJSONObject("tlsSettings").getString("serverName"));

        // a trojan link with a bare tcp transport: password server, tls by default, no header type
        V2RayModel trojan = new V2RayModel("trojan://secret@tj.example.com:8443#tj");
        out = new V2RayConfigBuilder(trojan).config.getJSONArray("outbounds").getJSONObject(0);
        server = out.getJSONObject("settings").getJSONArray("servers").getJSONObject(0);
        assertEquals("trojan tj.example.com:8443 secret", out.getString("protocol") + " "
                + server.getString("address") + ":" + server.getInt("port") + " " + server.getString("password"));
        stream = out.getJSONObject("streamSettings");
        assertEquals("tcp tls none", stream.getString("network") + " " + stream.getString("security") + " "
                + stream.getJSONObject("tcpSettings").getJSONObject("header").getString("type"));

        // a WireGuard peer on an IPv6 server: the endpoint brackets the address
        V2RayModel wireguard = new V2RayModel();
        wireguard.setProtocol("wireguard");
        wireguard.setHostname("2001:db8::1");
        wireguard.setPort(51820);
        out = new V2RayConfigBuilder(wireguard).config.getJSONArray("outbounds").getJSONObject(0);
        assertEquals("[2001:db8::1]:51820", out.getJSONObject("settings").getJSONArray("peers").getJSONObject(0).getString("endpoint"));
    }
}
