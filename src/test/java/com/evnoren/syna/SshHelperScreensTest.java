/*
 * Drives the SSH editor's two helper screens, the proxy chain editor and the payload generator,
 * under Robolectric, and checks what each hands back. Most tests start the SSH editor, click a
 * button, pull the intent it started for a result and build the helper activity from that intent.
 * They then act on it through its menu, its dialogs and its list rows, and feed its result back
 * with receiveResult. The static helpers are shared: idle drains the main looper, fillProxyDialog
 * fills the newest dialog, and row lays a list out so its row views exist.
 */
package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.ui.activity.PaygenActivity;
import com.evnoren.syna.ui.activity.ProxySettingsActivity;
import com.evnoren.syna.ui.activity.SshSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The proxy chain editor and the payload generator, opened from the SSH editor's buttons,
 * hand their result back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SshHelperScreensTest {

    /**
     * Builds a set-up SSH editor opened with action "add" for group 3, as the parent that starts
     * both helper screens for a result.
     */
    static SshSettingsActivity sshEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SshSettingsActivity.class)
                .setAction("add").putExtra("group_id", 3L);
        return Robolectric.buildActivity(SshSettingsActivity.class, intent).setup().get();
    }

    /**
     * Five rounds of draining the main looper with 20 ms sleeps between them give work running on
     * other threads time to post its results back. The last idle runs whatever was posted during
     * the final sleep.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the open proxy dialog and presses its Add/Edit button. */
    public static void fillProxyDialog(String name, String host, String port) {
        // Acts on whichever dialog was shown last, so it must be called right after the action
        // that opens the proxy dialog. The three fields take the name, host and port in that
        // order.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.e36)).setText(name);
        ((EditText) dialog.findViewById(R.id.a36)).setText(host);
        ((EditText) dialog.findViewById(R.id.u36)).setText(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's list update can finish after this click returns, so the looper is
        // drained before the caller reads the adapter.
        idle();
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out; without the exact
     * 1000 by 3000 layout, findViewHolderForAdapterPosition would return null. The 3000 height
     * leaves room for every row the tests use, up to position 13.
     */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static RecyclerView.ViewHolder row(ProxySettingsActivity a, int position) {
        return row(a.recyclerView, position);
    }

    @Test
    public void proxyChainIsEditedAndReturnedAsJson() throws Exception {
        // The chain is edited in order: two are added, the first is edited, the rows are reordered
        // and one is deleted. A link is then imported, and the result is passed back to the SSH
        // editor.
        SshSettingsActivity ssh = sshEditor();
        ssh.findViewById(R.id.ssh_proxy).performClick();
        Intent started = shadowOf(ssh).getNextStartedActivityForResult().intent;
        assertEquals(ProxySettingsActivity.class.getName(), started.getComponent().getClassName());
        ProxySettingsActivity proxies = Robolectric.buildActivity(ProxySettingsActivity.class, started).setup().visible().get();

        // add two, edit the first, reorder, delete one
        shadowOf(proxies).clickMenuItem(R.id.d8);
        fillProxyDialog("one", "p1.example", "8080");
        shadowOf(proxies).clickMenuItem(R.id.d8);
        fillProxyDialog("two", "p2.example", "3128");
        assertEquals(2, proxies.adapter.getItemCount());
        row(proxies, 0).itemView.findViewById(R.id.c39).performClick();
        fillProxyDialog("first", "p1.example", "8081");
        assertEquals("first", proxies.adapter.getCurrentList().get(0).getRemarks());

        // Replays a drag by hand: select row 0, move it onto row 1, then clearView to end the
        // drag. The assertion after idle expects the new order to have reached the adapter's list,
        // so "first" and "two" change places.
        ItemTouchHelper.Callback drag = proxies.adapter.touchHelper.dragCallback;
        RecyclerView.ViewHolder first = row(proxies, 0);
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(proxies.recyclerView, first, row(proxies, 1));
        drag.clearView(proxies.recyclerView, first);
        idle();
        assertEquals("two", proxies.adapter.getCurrentList().get(0).getRemarks());

        // Row 0 is now "two", so confirming the delete leaves only "first" (p1.example, port
        // 8081).
        row(proxies, 0).itemView.findViewById(R.id.e33).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, proxies.adapter.getItemCount());

        // import a link from the text dialog
        shadowOf(proxies).clickMenuItem(R.id.a13);
        AlertDialog importDialog = proxies.importHelper.dialog;
        ShareTest.find(importDialog.getWindow().getDecorView(), EditText.class).setText("http://p3.example:8000#three");
        importDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The imported link is appended after "first", giving two rows with p3.example at index 1.
        assertEquals(2, proxies.adapter.getItemCount());
        assertEquals("p3.example", proxies.adapter.getCurrentList().get(1).getHost());

        // Going back is what returns the chain: RESULT_OK with the JSON under "json", whose list
        // keeps "first" at index 0.
        proxies.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(proxies).getResultCode());
        Intent result = shadowOf(proxies).getResultIntent();
        JSONObject json = new JSONObject(result.getStringExtra("json"));
        assertEquals("p1.example", json.getJSONArray("list").getJSONObject(0).getString("host"));

        // After the result is delivered, the SSH editor stores the JSON as it came, and
        // Ssh2Model.parseProxyConfig reads the edited port 8081 back from it.
        shadowOf(ssh).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("json"), ssh.jsonConfig);
        Ssh2Model.ProxyConfig config = Ssh2Model.parseProxyConfig(ssh.jsonConfig);
        assertEquals("8081", config.list.get(0).getPort());
    }

    @Test
    public void deletingCheckedProxiesKeepsTheChosenOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxySettingsActivity.class);
        ProxySettingsActivity proxies = Robolectric.buildActivity(ProxySettingsActivity.class, intent).setup().visible().get();
        shadowOf(proxies).clickMenuItem(R.id.a13);
        AlertDialog importDialog = proxies.importHelper.dialog;
        // The three newline-separated links become three rows, "one", "two" and "three", at
        // positions 0 to 2.
        ShareTest.find(importDialog.getWindow().getDecorView(), EditText.class).setText("http://p1.example:1#one\nhttp://p2.example:2#two\nhttp://p3.example:3#three");
        importDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Tapping row 2 before the menu action is why the final check expects "three" as the
        // adapter's selectedModel once two rows remain.
        row(proxies, 2).itemView.performClick();
        // check only the first and delete it
        shadowOf(proxies).clickMenuItem(R.id.d16);
        idle();
        row(proxies, 1).itemView.performClick();
        row(proxies, 2).itemView.performClick();
        shadowOf(proxies).clickMenuItem(R.id.c12);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, proxies.adapter.getItemCount());
        assertEquals("three", proxies.adapter.selectedModel.getRemarks());
    }

    @Test
    public void recreatedChainKeepsItsEditsAndOpensNoSecondEditor() {
        // The intent carries a one-entry chain with action "addProxy", and fillProxyDialog is
        // called straight after setup. So that action opens the add dialog on start, and "one"
        // becomes the second row.
        String json = "{\"index\":0,\"list\":[{\"remarks\":\"zero\",\"host\":\"p0.example\",\"port\":\"1\"}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxySettingsActivity.class)
                .setAction("addProxy").putExtra("json", json);
        ActivityController<ProxySettingsActivity> controller = Robolectric.buildActivity(ProxySettingsActivity.class, intent).setup().visible();
        fillProxyDialog("one", "p1.example", "8080");
        int shown = ShadowDialog.getShownDialogs().size();
        // Recreating the activity must not show the add dialog again, since the shown-dialog count
        // stays the same. The added row must also survive, leaving two rows with "one" at index 1.
        ProxySettingsActivity proxies = controller.recreate().get();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(2, proxies.adapter.getItemCount());
        assertEquals("one", proxies.adapter.getCurrentList().get(1).getRemarks());
    }

    @Test
    public void payloadGeneratorReturnsThePayloadOfTheCheckedOptions() {
        SshSettingsActivity ssh = sshEditor();
        ssh.findViewById(R.id.ssh_paygen).performClick();
        Intent started = shadowOf(ssh).getNextStartedActivityForResult().intent;
        PaygenActivity paygen = Robolectric.buildActivity(PaygenActivity.class, started).setup().visible().get();
        ((EditText) paygen.findViewById(R.id.paygen_host)).setText("bug.example");
        // Websocket off, X-Online-Host on, Split on
        row(paygen.recyclerView, 0).itemView.performClick();
        row(paygen.recyclerView, 6).itemView.performClick();
        row(paygen.recyclerView, 11).itemView.performClick();
        shadowOf(paygen).clickMenuItem(R.id.editor_save);
        Intent result = shadowOf(paygen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(paygen).getResultCode());
        String payload = result.getStringExtra("payload");
        assertEquals("GET http://bug.example/ HTTP/1.1[crlf]Host: bug.example[crlf][crlf][split]"
                + "CONNECT [host_port] [protocol][crlf]Host: bug.example[crlf]X-Online-Host: bug.example[crlf][crlf]", payload);

        // The returned payload extra is written into the SSH editor's payload field unchanged.
        shadowOf(ssh).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(payload, ssh.payloadLayout.getEditText().getText().toString());
    }

    @Test
    public void splitOptionsExcludeEachOtherAndTheTimerAsksForItsValue() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaygenActivity.class);
        PaygenActivity paygen = Robolectric.buildActivity(PaygenActivity.class, intent).setup().visible().get();
        // Row 11 is checked first, then row 13. Checking 13 unchecks 11 and opens a dialog whose
        // field sets splitTimer, here 250.
        row(paygen.recyclerView, 11).itemView.performClick();
        row(paygen.recyclerView, 13).itemView.performClick();
        AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) timer.findViewById(R.id.u68)).setText("250");
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(paygen.payGenAdapter.getModel(11).isChecked());
        assertTrue(paygen.payGenAdapter.getModel(13).isChecked());
        assertEquals(250, paygen.splitTimer);
    }
}
