package com.evnoren.syna.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainJSONTest {

    @Test
    public void writtenConfigFilesReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String ssh = new File(context.getCacheDir(), "ssh.nm").getPath();
        try (MainJSON out = new MainJSON(context, ssh)) {
            SshModel account = new SshModel("ssh://user:pw@ssh.example.com:22#acct");
            out.configResult.sshProfiles = new ArrayList<>(List.of(account));
            out.configResult.proxyProfiles = new ArrayList<>(List.of(new ProxyModel("10.0.0.1:3128")));
            out.configResult.payload.value = "GET / HTTP/1.1[crlf][crlf]";
            out.configResult.payload.locked = true;
            out.configResult.rr.index = 0;
            out.configResult.rr.manual = "HTTP/1.1 200 OK";
            out.configResult.expire = "01/01/2030";
            out.attachFile("0123456789ABCDEF0123456789ABCDEF");
        }
        MainJSON.ConfigResult read = new MainJSON(context, ssh).parse();
        assertEquals(1, read.getType());
        assertEquals("ssh.example.com user acct", read.sshProfiles.get(0).getHost() + " "
                + read.sshProfiles.get(0).getUsername() + " " + read.sshProfiles.get(0).getRemarks());
        assertEquals("10.0.0.1:3128", read.proxyProfiles.get(0).getHost() + ":" + read.proxyProfiles.get(0).getPort());
        assertEquals("GET / HTTP/1.1[crlf][crlf] true 0 HTTP/1.1 200 OK 01/01/2030 0123456789ABCDEF0123456789ABCDEF",
                read.payload.value + " " + read.payload.locked + " " + read.rr.index + " " + read.rr.manual + " "
                        + read.expire + " " + read.hwid);

        String common = new File(context.getCacheDir(), "common.nm").getPath();
        try (MainJSON out = new MainJSON(context, common)) {
            out.configResult.commonProfiles = List.of(new V2RayModel("trojan://secret@tj.example.com:443#tj"));
        }
        read = new MainJSON(context, common).parse();
        assertEquals(0, read.getType());
        assertEquals("trojan tj", read.commonProfiles.get(0).getProtocol() + " " + read.commonProfiles.get(0).getRemarks());

        Files.write(new File(common).toPath(), "not json".getBytes());
        assertEquals(-1, new MainJSON(context, common).parse().getType());
    }
}
