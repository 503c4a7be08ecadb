package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.V2RayConfigBuilder;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.ui.activity.DnsSshSettingsActivity;
import com.evnoren.syna.ui.activity.HysteriaSettingsActivity;
import com.evnoren.syna.ui.activity.ShadowsocksSettingsActivity;
import com.evnoren.syna.ui.activity.ShadowsocksrSettingsActivity;
import com.evnoren.syna.ui.activity.SocksSettingsActivity;
import com.evnoren.syna.ui.activity.SshSettingsActivity;
import com.evnoren.syna.ui.activity.TrojanSettingsActivity;
import com.evnoren.syna.ui.activity.VlessSettingsActivity;
import com.evnoren.syna.ui.activity.VmessSettingsActivity;
import com.evnoren.syna.ui.activity.WireguardActivity;
import com.evnoren.syna.widget.CustomSpinner;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The editors the servers page's add popup and a row's edit open (action add/edit,
 * group_id, id), filled as a user fills them and saved from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {

    static final long GROUP = 7;

    static Intent intent(Class<? extends Activity> cls, String action, Long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action).putExtra("group_id", GROUP);
        if (id != null) {
            intent.putExtra("id", id.longValue());
        }
        return intent;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void choose(Activity a, int id, String text) {
        ((CustomSpinner) a.findViewById(id)).setText(text, false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Saves from the menu and returns the id the editor hands back. */
    static long save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.editor_save);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getLongExtra("id", -1);
    }

    @Test
    public void eachKindOfTheAddPopupSavesItsFieldsInTheGroup() throws Exception {
        Map<Class<? extends Activity>, String> kinds = new LinkedHashMap<>();
        kinds.put(VmessSettingsActivity.class, "vmess");
        kinds.put(VlessSettingsActivity.class, "vless");
        kinds.put(TrojanSettingsActivity.class, "trojan");
        kinds.put(ShadowsocksSettingsActivity.class, "shadowsocks");
        kinds.put(ShadowsocksrSettingsActivity.class, "shadowsocksr");
        kinds.put(SocksSettingsActivity.class, "socks");
        kinds.put(WireguardActivity.class, "wireguard");
        kinds.put(HysteriaSettingsActivity.class, "hysteria2");
        kinds.put(SshSettingsActivity.class, "ssh");
        kinds.put(DnsSshSettingsActivity.class, "dns");
        V2RayModel.Dao dao = DbManager.getInstance(RuntimeEnvironment.getApplication()).v2RayDao();
        for (Map.Entry<Class<? extends Activity>, String> kind : kinds.entrySet()) {
            Activity a = Robolectric.buildActivity(kind.getKey(), intent(kind.getKey(), "add", null)).setup().get();
            type(a, R.id.c87, kind.getValue() + " remark");
            type(a, R.id.u19, "server.example");
            type(a, R.id.a19, "8443");
            String secret = "secret-" + kind.getValue();
            switch (kind.getValue()) {
                case "vmess":
                case "vless":
                    // an empty user id is refused with its message
                    shadowOf(a).clickMenuItem(R.id.editor_save);
                    assertEquals(a.getString(R.string.field_required), ((EditText) a.findViewById(R.id.editor_uuid)).getError().toString());
                    type(a, R.id.editor_uuid, secret);
                    choose(a, R.id.u110, "ws");
                    type(a, R.id.e51, "cdn.example");
                    ((TextInputLayout) a.findViewById(R.id.e80)).getEditText().setText("/ws");
                    break;
                case "socks":
                    type(a, R.id.editor_user, "user");
                    type(a, R.id.editor_password, secret);
                    break;
                case "trojan":
                case "shadowsocks":
                case "shadowsocksr":
                    type(a, R.id.editor_password, secret);
                    break;
                case "wireguard":
                    type(a, R.id.editor_secret_key, secret);
                    type(a, R.id.editor_public_key, "peerkey");
                    type(a, R.id.editor_local_address, "10.0.0.2");
                    break;
                case "hysteria2":
                    type(a, R.id.editor_password, secret);
                    type(a, R.id.editor_up, "30mbps");
                    break;
                default:
                    type(a, R.id.editor_user, "user");
                    type(a, R.id.editor_password, secret);
                    if (kind.getValue().equals("dns")) {
                        type(a, R.id.ssh_pubkey, "abcd");
                        type(a, R.id.ssh_resolver, "1.1.1.1:53");
                    }
            }
            long id = save(a);
            V2RayModel saved = dao.getById(id);
            assertEquals(kind.getValue(), saved.getProtocol());
            assertEquals(GROUP, saved.getGroupId());
            assertEquals(kind.getValue() + " remark", saved.getRemarks());
            assertEquals("server.example", saved.getHostname());
            assertEquals(8443, saved.getPort());
            if (kind.getValue().equals("ssh") || kind.getValue().equals("dns")) {
                assertEquals(secret, new Ssh2Model(saved).getPassword());
                continue;
            }
            // the Xray JSON of the profile and of its share link read back carry the fields
            for (V2RayModel model : new V2RayModel[]{saved, new V2RayModel(saved.toShareLink(true))}) {
                V2RayConfigBuilder builder = new V2RayConfigBuilder(model);
                // shadowsocksr goes through its local plugin, which gets the account
                String json = builder.config + (builder.plugin == null ? "" : builder.plugin.toJsonString());
                assertTrue(kind.getValue() + ": " + json, json.contains("server.example") && json.contains(secret));
            }
        }
    }

    @Test
    public void editOpensFilledAndSavingUpdatesTheProfile() {
        Activity add = Robolectric.buildActivity(VlessSettingsActivity.class, intent(VlessSettingsActivity.class, "add", null)).setup().get();
        type(add, R.id.c87, "first");
        type(add, R.id.u19, "a.example");
        type(add, R.id.a19, "443");
        type(add, R.id.editor_uuid, "uuid-1");
        choose(add, R.id.u110, "grpc");
        choose(add, R.id.a109, "reality");
        ((TextInputLayout) add.findViewById(R.id.u85)).getEditText().setText("pbk");
        long id = save(add);

        // a recreated editor keeps the header types and security modes of the restored network
        VlessSettingsActivity edit = Robolectric.buildActivity(VlessSettingsActivity.class, intent(VlessSettingsActivity.class, "edit", id)).setup().recreate().get();
        assertEquals("gun", edit.headerTypeAdapter.getItem(0));
        assertEquals(2, edit.securityAdapter.getPosition("reality"));
        assertEquals("first", text(edit, R.id.c87));
        assertEquals("443", text(edit, R.id.a19));
        assertEquals("uuid-1", text(edit, R.id.editor_uuid));
        assertEquals("grpc", text(edit, R.id.u110));
        assertEquals("reality", text(edit, R.id.a109));
        type(edit, R.id.c87, "renamed");
        assertEquals(id, save(edit));
        V2RayModel saved = DbManager.getInstance(RuntimeEnvironment.getApplication()).v2RayDao().getById(id);
        assertEquals("renamed", saved.getRemarks());
        assertEquals("pbk", saved.getPubKey());
    }

    @Test
    public void aTcpProfileTakesTheHttpHeaderWithHostAndPath() {
        Activity a = Robolectric.buildActivity(VmessSettingsActivity.class, intent(VmessSettingsActivity.class, "add", null)).setup().get();
        type(a, R.id.u19, "server.example");
        type(a, R.id.a19, "80");
        type(a, R.id.editor_uuid, "uuid-1");
        choose(a, R.id.u110, "tcp");
        // the header type is there to pick while the host and path row is hidden
        assertTrue(a.findViewById(R.id.c50).isShown());
        assertFalse(a.findViewById(R.id.u51).isShown());
        ((CustomSpinner) ((TextInputLayout) a.findViewById(R.id.c50)).getEditText()).setText("http", false);
        assertTrue(a.findViewById(R.id.u51).isShown());
        type(a, R.id.e51, "host.example");
        ((TextInputLayout) a.findViewById(R.id.e80)).getEditText().setText("/index");
        V2RayModel saved = DbManager.getInstance(RuntimeEnvironment.getApplication()).v2RayDao().getById(save(a));
        assertEquals("http", saved.getFakeType());
        assertEquals("host.example", saved.getHost());
        assertEquals("/index", saved.getPath());
    }

    @Test
    public void editorWithoutGroupOrWithUnknownIdCloses() {
        Intent noGroup = new Intent(RuntimeEnvironment.getApplication(), SocksSettingsActivity.class).setAction("add");
        assertTrue(Robolectric.buildActivity(SocksSettingsActivity.class, noGroup).setup().get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_na_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(Robolectric.buildActivity(TrojanSettingsActivity.class, intent(TrojanSettingsActivity.class, "edit", 999L)).setup().get().isFinishing());
    }
}
