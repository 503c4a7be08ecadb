/*
 * Robolectric tests that build screens from explicit intents, work their widgets and menu items,
 * and read the outcome from the finishing state, the result intent or the database. The
 * ProxyProfile2 test borrows row lookup and dialog filling from SshHelperScreensTest, and the
 * adapter test runs ProxyAdapter and SshAdapter on a bare Activity, deleting through
 * ConfirmDeleteListener.
 */
package com.evnoren.syna.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evnoren.syna.R;
import com.evnoren.syna.SshHelperScreensTest;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import adapters.ConfirmDeleteListener;
import adapters.ProxyAdapter;
import adapters.SshAdapter;

/**
 * The screens nothing starts, opened by intent. ProxyProfileActivity, SSHProfileActivity and
 * SubsSettings end at the integrity check, so only their adapters' import and delete are run.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    /**
     * Explicit intent from the application context; callers chain an action or extras onto it.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void trojanGoRefusesAnEmptyServerThenSavesTheEntry() {
        // Only port and password are filled at first, so the save through R.id.d9 must be refused
        // for the blank server.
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
        // The port typed as the text 443 comes back from group 0 as the number 443.
        List<V2RayModel> saved = DbManager.getInstance(activity).v2RayDao().getByGroup(0);
        assertEquals(1, saved.size());
        assertEquals("trojan-go", saved.get(0).getProtocol());
        assertEquals("example.com", saved.get(0).getHostname());
        assertEquals(443, saved.get(0).getPort());

        // an edit of an entry that is not there closes the screen
        assertTrue(Robolectric.buildActivity(TrojanGoSettings_Activity.class,
                intent(TrojanGoSettings_Activity.class).setAction("edit").putExtra("id", 999L)).setup().get().isFinishing());
    }

    @Test
    public void proxyProfile2EditsAProxyAndReturnsTheJsonOnBack() throws Exception {
        // visible() attaches the window so the list has laid out row 0 before it is fetched.
        ProxyProfile2Activity activity = Robolectric.buildActivity(ProxyProfile2Activity.class,
                intent(ProxyProfile2Activity.class).putExtra("json",
                        "{\"index\":0,\"list\":[{\"host\":\"p.example\",\"port\":\"3128\",\"remarks\":\"one\"}]}"))
                .setup().visible().get();
        // Clicking R.id.c39 opens the proxy dialog, which is refilled with port 8888 in place of
        // 3128.
        SshHelperScreensTest.row(activity.recyclerView, 0).itemView.findViewById(R.id.c39).performClick();
        SshHelperScreensTest.fillProxyDialog("one", "p.example", "8888");
        // Back returns RESULT_OK with the edited list as JSON text in the json extra.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject proxy = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("json"))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("8888", proxy.getString("port"));
    }

    @Test
    public void subscriptionXraySettingsOpensItsLayout() {
        SubscriptionXraySettings activity = Robolectric.buildActivity(SubscriptionXraySettings.class,
                intent(SubscriptionXraySettings.class)).setup().get();
        assertNotNull(activity.getSupportActionBar());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void profileListsImportLinksAndDeleteTheSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProxyAdapter proxies = new ProxyAdapter(activity);
        // Of three lines the middle one is no proxy, so importLinks counts 2: the http link with a
        // #one suffix and the bare host:port.
        assertEquals(2, proxies.importLinks("http://one.proxy.test:8080#one\nnot a proxy\ntwo.proxy.test:3128"));
        proxies.items.get(0).setSelected(true);
        // Deleting with no dialog and button 0 removes the selected first entry, and after refresh
        // the second host is what remains.
        new ConfirmDeleteListener(proxies).onClick(null, 0);
        proxies.refresh();
        assertEquals(1, proxies.items.size());
        assertEquals("two.proxy.test", proxies.items.get(0).getHost());

        SshAdapter ssh = new SshAdapter(activity);
        SshModel account = new SshModel();
        account.setHost("ssh.test");
        account.setPort("22");
        account.setUsername("user");
        account.setPassword("pass");
        // The link of one account plus two line breaks counts 1, so the blank lines are not
        // counted as imports.
        assertEquals(1, ssh.importLinks(account.toLink(false) + "\n\n"));
        ssh.selectAll(true);
        new ConfirmDeleteListener(ssh).onClick(null, 0);
        ssh.refresh();
        assertEquals(0, ssh.items.size());
        assertEquals(-1, SshAdapter.lastPosition);
    }
}
