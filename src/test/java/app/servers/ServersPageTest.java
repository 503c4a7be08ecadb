/*
 * Drives the servers page inside a MainActivity under Robolectric. Each test seeds groups and
 * profiles through DbManager and stores the group to open in SettingsStore. It then starts the
 * activity and acts on chips, rows, dialogs and menu items. Main-looper work runs when the shadow
 * looper is idled, and background results are awaited with ShareTest.waitFor before lists or the
 * database are checked. Helpers return null rather than fail when a chip or group is missing, and
 * the removal waits rely on that.
 */
package app.servers;

import static com.evnoren.syna.ShareTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.SshHelperScreensTest;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;
import com.google.android.material.chip.Chip;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The servers page as MainActivity holds it: groups, refresh, delete, sort, reorder, selection. */
@RunWith(RobolectricTestRunner.class)
public class ServersPageTest {
    /**
     * The app's database as the page reads it, so seeded rows and later deletes can be checked
     * directly.
     */
    private final DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ServersFragment page;

    /**
     * Inserts a group and returns the id the DAO assigned. An empty URL is used for the groups the
     * tests fill by hand, and a loopback URL for the subscription group.
     */
    private long group(String name, String url) {
        return db.serverGroupDao().insert(new ServerGroupModel(name, url));
    }

    private V2RayModel profile(long groupId, String protocol, String remarks, String ping) {
        V2RayModel model = new V2RayModel();
        model.setProtocol(protocol);
        model.setRemarks(remarks);
        model.setHostname("127.0.0.1");
        model.setPort(1080);
        model.setPingResult(ping);
        db.v2RayDao().addToGroup(model, groupId);
        return model;
    }

    /**
     * The selected group id must be stored before the activity is built, so that the page opens on
     * that group.
     */
    private void start(long groupId) {
        SettingsStore.getInstance().preferences.putLong("group_selected_id", groupId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The servers page is the first fragment of the pager adapter.
        page = (ServersFragment) activity.pagerAdapter.fragments[0];
        // Runs what creation posted to the main looper, so the first list is shown before the test
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Remarks in the order the profile adapter currently shows them, which is what the order
     * asserts compare.
     */
    private List<String> shown() {
        List<String> remarks = new ArrayList<>();
        for (V2RayModel model : page.profileAdapter.getCurrentList()) remarks.add(model.getRemarks());
        return remarks;
    }

    /**
     * The view holder at a position of the page's profile list, as SshHelperScreensTest finds it.
     */
    private RecyclerView.ViewHolder row(int position) {
        return SshHelperScreensTest.row(page.recyclerView, position);
    }

    /**
     * Finds a group chip by its text, or returns null when no chip shows it. The removal step
     * waits on that null.
     */
    private Chip chip(String name) {
        RecyclerView chips = page.requireView().findViewById(R.id.a48);
        // A RecyclerView creates child views only once it has been measured and laid out. The
        // 4000-pixel width keeps every chip these tests use inside the bounds, so the loop below
        // can see it.
        chips.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 4000, 200);
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = chips.getChildAt(i).findViewById(R.id.c48);
            if (name.equals(chip.getText().toString())) return chip;
        }
        return null;
    }

    /**
     * The most recent dialog shown, such as a confirmation or the group editor.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button and runs the main-looper work the click posts.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks an options item of the activity, then lets the work it posts run.
     */
    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while no group is selected, so the waits that compare names stay false until
     * then.
     */
    private String selectedGroupName() {
        ServerGroupModel group = page.groupAdapter.getSelectedGroup();
        return group == null ? null : group.getName();
    }

    /**
     * Chips switch the shown group, the add dialog checks its fields, a long press edits a group
     * and the close icon removes it after a confirmation.
     */
    @Test
    public void groupsAreAddedEditedRemovedAndSelected() {
        long alpha = group("Alpha", "");
        profile(alpha, "socks", "a1", null);
        long beta = group("Beta", "");
        profile(beta, "socks", "b1", null);
        profile(beta, "trojan", "b2", null);
        start(alpha);
        assertEquals(List.of("a1"), shown());

        // Switching groups reloads the list in the background, so the test waits for b1 and b2.
        chip("Beta").performClick();
        waitFor(() -> shown().equals(List.of("b1", "b2")));

        // add: the name is required, a URL must be http(s)
        page.requireView().findViewById(R.id.f19).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.u48)).setText("Gamma");
        ((EditText) add.findViewById(R.id.f48)).setText("ftp://127.0.0.1/sub");
        // An ftp URL breaks the http(s) rule, so the dialog must stay open after the press.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.f48)).setText("");
        // With the URL cleared only the name remains, which is accepted. The new group becomes the
        // selected one, with no profiles.
        confirm();
        waitFor(() -> "Gamma".equals(selectedGroupName()) && shown().isEmpty());

        // edit by long press
        chip("Gamma").performLongClick();
        AlertDialog edit = dialog();
        assertEquals("Gamma", ((EditText) edit.findViewById(R.id.u48)).getText().toString());
        ((EditText) edit.findViewById(R.id.u48)).setText("Delta");
        confirm();
        waitFor(() -> chip("Delta") != null);
        // The id comes from the selected chip's group, so the check below reads the row the dialog
        // edited.
        long delta = page.groupAdapter.getSelectedGroup().id;
        assertEquals("Delta", db.serverGroupDao().getById(delta).getName());

        // remove by its close icon, after the confirmation
        chip("Delta").performCloseIconClick();
        confirm();
        waitFor(() -> chip("Delta") == null);
        assertNull(db.serverGroupDao().getById(delta));
    }

    /**
     * Serves a subscription on a loopback port. Selecting the group replaces its stored profile
     * "old" with the two served links, and a refresh then replaces those with one.
     */
    @Test
    public void swipeRefreshReplacesTheSubscriptionProfiles() throws Exception {
        // A one-element array, so the server lambda reads the current body and the test can change
        // it between fetches.
        String[] served = {"trojan://pw@127.0.0.1:443#s1\ntrojan://pw@127.0.0.1:443#s2"};
        // Port 0 lets the system pick a free port, which is read back from the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sub", exchange -> {
            // The links are sent base64-encoded without line breaks. The encoded text contains no
            // "://", so a reader has to decode it to find the links.
            byte[] body = Base64.encode(served[0].getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            long sub = group("Sub", "http://127.0.0.1:" + server.getAddress().getPort() + "/sub");
            profile(sub, "socks", "old", null);
            // selecting a subscription group fetches it
            start(sub);
            waitFor(() -> shown().equals(List.of("s1", "s2")));

            // The second fetch serves one link, so after the refresh only s3 may remain, in the
            // list and in the database.
            served[0] = "trojan://pw@127.0.0.1:443#s3";
            SwipeRefreshLayout swipe = page.requireView().findViewById(R.id.b48);
            // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
            // reflection and called as a swipe would call it.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Refreshing is switched on first, so the later check that it is off shows the page
            // ended the refresh itself.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            waitFor(() -> shown().equals(List.of("s3")) && !swipe.isRefreshing());
            // One row proves the fetch replaced the group's profiles rather than adding to them.
            assertEquals(1, db.v2RayDao().countByGroup(sub));
            // The completed fetch stamped the group with a positive last fetch time.
            assertTrue(db.serverGroupDao().getById(sub).getLastFetchTime() > 0);
        } finally {
            // Stops the server at once, also when an assertion failed.
            server.stop(0);
        }
    }

    /**
     * Deletes one row, then a multi-selection, then the profiles whose ping failed. Each time the
     * current profile must survive.
     */
    @Test
    public void profilesAreDeletedSelectedAndPrunedByPing() {
        long g = group("Del", "");
        // Latencies and failures are mixed so that the prune step below has both kinds to tell
        // apart.
        profile(g, "socks", "p1", "85ms");
        profile(g, "socks", "p2", "timeout");
        profile(g, "socks", "p3", "40ms");
        profile(g, "socks", "p4", "error");
        V2RayModel p5 = profile(g, "socks", "p5", "12ms");
        start(g);

        // one row, from its delete button
        row(0).itemView.findViewById(R.id.f33).performClick();
        // The first row's delete removes p1 once confirmed.
        confirm();
        waitFor(() -> shown().equals(List.of("p2", "p3", "p4", "p5")));

        // p5 is the current profile; a 1.5 s hold starts the selection, a tap adds a row, the menu
        // deletes both, and p5 stays current
        row(3).itemView.performClick();
        View first = row(0).itemView;
        // The touch times start at the current uptime, so the hold the row measures begins now.
        long now = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // 1600 ms is 100 ms past the hold and no ACTION_UP is sent, so only the hold can have
        // selected p2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, page.profileAdapter.selectedItems.size());
        // In selection mode a tap adds p3 to the selection instead of making it current.
        row(1).itemView.performClick();
        assertEquals(2, page.profileAdapter.selectedItems.size());
        // The toolbar title shows the selection count.
        assertEquals("2", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // c12 deletes the two selected rows, p2 and p3, after the confirmation.
        menu(R.id.c12);
        confirm();
        waitFor(() -> shown().equals(List.of("p4", "p5")));
        assertTrue(page.profileAdapter.selectedItems.isEmpty());
        // The current profile is unchanged both in the adapter and in the stored
        // profile_selected_id preference.
        assertEquals(p5.id, page.profileAdapter.selected.id);
        assertEquals(p5.id, SettingsStore.getInstance().preferences.getLong("profile_selected_id", -1L));

        // d16 selects every shown row, here p4 and p5.
        menu(R.id.d16);
        assertEquals(2, page.profileAdapter.selectedItems.size());
        // Back leaves selection mode and clears the selection.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.profileAdapter.selectedItems.isEmpty());

        // remove invalid: the failed ping goes, the one with a latency stays
        menu(R.id.e12);
        confirm();
        // p4 with "error" is removed and p5 with "12ms" is kept, so one profile is left in the
        // group.
        waitFor(() -> shown().equals(List.of("p5")));
        assertEquals(1, db.v2RayDao().countByGroup(g));
    }

    /**
     * Covers the sort orders, the grid and linear layouts, a drag whose order is stored, and
     * locating the current profile from another group.
     */
    @Test
    public void sortLayoutLocateAndDrag() {
        long g = group("Sort", "");
        profile(g, "vmess", "v", "120ms");
        profile(g, "trojan", "t", "timeout");
        profile(g, "socks", "s", "45ms");
        long other = group("Other", "");
        profile(other, "socks", "o", null);
        start(g);
        // Before any sort the rows show in insert order.
        assertEquals(List.of("v", "t", "s"), shown());

        // e17 gives s, t, v.
        menu(R.id.e17);
        waitFor(() -> shown().equals(List.of("s", "t", "v")));
        // d17 gives the latencies ascending, 45ms then 120ms, with timeout last.
        menu(R.id.d17);
        waitFor(() -> shown().equals(List.of("s", "v", "t")));
        // c17 brings back the stored order.
        menu(R.id.c17);
        waitFor(() -> shown().equals(List.of("v", "t", "s")));

        // e18 switches the list to a grid, and f18 switches it back.
        menu(R.id.e18);
        assertTrue(page.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        menu(R.id.f18);
        assertFalse(page.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        // drop the first row on the third: the two swap, in the list and in the database
        RecyclerView.ViewHolder dragged = row(0);
        RecyclerView.ViewHolder target = row(2);
        // The drag runs through the helper's callback in the order ItemTouchHelper uses: select
        // for drag, move, then clear.
        ItemTouchHelper.Callback drag = page.profileAdapter.touchHelper.dragCallback;
        drag.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(page.recyclerView, dragged, target);
        // clearView ends the drag, after which the new order is checked in the list and in the
        // group's stored rows.
        drag.clearView(page.recyclerView, dragged);
        waitFor(() -> shown().equals(List.of("s", "t", "v")));
        List<String> stored = new ArrayList<>();
        for (V2RayModel model : db.v2RayDao().getByGroup(g)) stored.add(model.getRemarks());
        assertEquals(List.of("s", "t", "v"), stored);

        // locate: the selected profile's group comes back and its row is selected
        row(1).itemView.performClick();
        // The tap makes the second row, t, the current profile. Its id is kept to compare after
        // locating.
        long tapped = page.profileAdapter.selected.id;
        // Shows another group, so that locating has to change groups.
        chip("Other").performClick();
        waitFor(() -> shown().equals(List.of("o")));
        menu(R.id.u12);
        // Advances the main looper 300 ms, so work that locating posts with a delay up to that can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> "Sort".equals(selectedGroupName()) && shown().size() == 3);
        assertEquals(tapped, page.profileAdapter.selected.id);
    }

    /**
     * A new activity restores the tapped profile as the current one after the old activity is
     * destroyed.
     */
    @Test
    public void aTappedProfileStaysSelectedAcrossARestart() {
        long g = group("Keep", "");
        profile(g, "socks", "k1", null);
        V2RayModel second = profile(g, "socks", "k2", null);
        start(g);
        row(1).itemView.performClick();
        assertEquals(second.id, page.profileAdapter.selected.id);

        // Tears the first activity down before a new one starts on the same database and settings.
        controller.pause().stop().destroy();
        start(g);
        // The selection is restored once the list loads, so the test waits for it.
        waitFor(() -> page.profileAdapter.selected != null);
        assertEquals(second.id, page.profileAdapter.selected.id);
        // The row's radio button shows the restored selection.
        assertTrue(((android.widget.RadioButton) row(1).itemView.findViewById(R.id.c27)).isChecked());
    }
}
