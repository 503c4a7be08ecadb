package com.evnoren.syna.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import adapters.ConfirmDeleteListener;
import adapters.ProxyAdapter;
import adapters.SshAdapter;
import adapters.SshConfirmDeleteListener;

/**
 * The screens nothing starts, opened by intent. ProxyProfileActivity, SSHProfileActivity and
 * SubsSettings end at the integrity check, so only their adapters' import and delete are run.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void proxyChainListsEditsAndReturnsJsonOnBack() throws Exception {
        String json = "{\"index\":0,\"list\":[" + "{\"host\":\"10.0.0.1\",\"port\":\"8080\",\"id\":1},"
                + "{\"host\":\"10.0.0.2\",\"port\":\"3128\",\"id\":2}]}";
        ProxyProfile2Activity activity = Robolectric.buildActivity(ProxyProfile2Activity.class,
                intent(ProxyProfile2Activity.class).putExtra("json", json)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.proxy2_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).findViewById(R.id.c39).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.u36)).setText("8888");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("json"));
        assertEquals("8888", result.getJSONArray("list").getJSONObject(1).getString("port"));
        assertEquals("10.0.0.1", result.getJSONArray("list").getJSONObject(0).getString("host"));
    }

    @Test
    public void trojanGoRefusesAnEmptyServerThenSavesTheEntry() {
        TrojanGoSettings_Activity activity = Robolectric.buildActivity(TrojanGoSettings_Activity.class,
                intent(TrojanGoSettings_Activity.class).setAction("add")).setup().get();
        activity.port.setText("443");
        activity.password.setText("secret");
        shadowOf(activity).clickMenuItem(R.id.d9);
        assertNotNull(activity.server.getError());
        assertFalse(activity.isFinishing());

        activity.server.setText("example.com");
        shadowOf(activity).clickMenuItem(R.id.d9);
        assertTrue(activity.isFinishing());
        List<V2RayModel> saved = DbManager.getInstance(activity).v2RayDao().getByGroup(0);
        assertEquals(1, saved.size());
        assertEquals("trojan-go", saved.get(0).getProtocol());
        assertEquals("example.com", saved.get(0).getHostname());
        assertEquals(443, saved.get(0).getPort());
    }

    @Test
    public void subscriptionXraySettingsOpensItsLayout() {
        SubscriptionXraySettings activity = Robolectric.buildActivity(SubscriptionXraySettings.class,
                intent(SubscriptionXraySettings.class)).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof FrameLayout);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void profileListsImportLinksAndDeleteTheSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProxyAdapter proxies = new ProxyAdapter(activity);
        assertEquals(2, proxies.importLinks("http://10.0.0.1:8080#one\nnot a proxy\n10.0.0.2:3128"));
        proxies.items.get(0).setSelected(true);
        new ConfirmDeleteListener(proxies).onClick(null, 0);
        proxies.refresh();
        assertEquals(1, proxies.items.size());
        assertEquals("10.0.0.2", proxies.items.get(0).getHost());

        SshAdapter ssh = new SshAdapter(activity);
        SshModel account = new SshModel();
        account.setHost("10.0.0.3");
        account.setPort("22");
        account.setUsername("user");
        account.setPassword("pass");
        assertEquals(1, ssh.importLinks(account.toLink(false) + "\n\n"));
        ssh.setSelectionMode(true);
        new SshConfirmDeleteListener(ssh).onClick(null, 0);
        ssh.refresh();
        assertEquals(0, ssh.items.size());
        assertEquals(-1, SshAdapter.lastPosition);
    }
}
