/*
 * Opens each drawer screen from MainActivity and checks one job of it: settings, the feedback
 * dialog, the host check, logcat, the IP lookup and the help page. Screens that fetch are pointed
 * at a JDK HttpServer on a loopback port, which the After method stops. open checks the intent the
 * drawer item started, then builds the screen from that intent.
 */
package com.evnoren.syna;

import static com.evnoren.syna.ShareTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.ui.activity.AboutActivity;
import com.evnoren.syna.ui.activity.HostCheckerActivity;
import com.evnoren.syna.ui.activity.LogcatActivity;
import com.evnoren.syna.ui.activity.SettingActivity;
import com.evnoren.syna.ui.activity.WebViewActivity;
import com.evnoren.syna.ui.activity.WmipActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each drawer screen opens from the drawer and does its job, against servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /**
     * The server of the current test, or null when the test serves nothing.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Frees the port after each test, also after a failed one.
        if (server != null) server.stop(0);
    }

    /** A local HTTP server answering every path with the body for that path. */
    private String serve(String... pathsAndBodies) throws Exception {
        // Port 0 gives a free port, which goes into the returned base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arguments come in path and body pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last path.
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            byte[] body = pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext(pathsAndBodies[i], exchange -> {
                // A marker header, which the host check test finds in its log as ": loopback".
                exchange.getResponseHeaders().add("X-Served-By", "loopback");
                // The length is the byte count of the UTF-8 body, which can differ from the string
                // length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the main screen, picks the drawer item and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(int item, Class<T> screen) {
        // setup runs create, start and resume, so the drawer and its menu exist before they are
        // used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openDrawer();
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early when the item started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * True when any adapter line contains the text, so part of a log line is enough.
     */
    private static boolean listed(android.widget.ArrayAdapter<String> adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void settingsOpensFromTheDrawer() {
        assertNotNull(open(R.id.nav_settings, SettingActivity.class).findViewById(R.id.f95));
    }

    /**
     * A feedback body under fifty characters is refused with a toast and the dialog stays open. A
     * longer one starts a chooser and closes the dialog.
     */
    @Test
    public void feedbackUnderFiftyCharactersIsRefused() {
        AboutActivity about = open(R.id.nav_about, AboutActivity.class);
        about.findViewById(R.id.about_feedback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout body = dialog.findViewById(R.id.feedback_body);
        // "too short" is 9 characters, well under the limit.
        body.getEditText().setText("too short");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(about.getString(R.string.please_describe_as_clear_as_possible), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // This text is over fifty characters, so the send goes ahead.
        body.getEditText().setText("The connection drops every few minutes on mobile data, never on Wi-Fi.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void hostCheckLogsTheReplyOfALocalServer() throws Exception {
        // The host check fetches the local root, and its log lists the reply's status and headers.
        String url = serve("/", "hello");
        HostCheckerActivity checker = open(R.id.nav_host_checker, HostCheckerActivity.class);
        ((EditText) checker.findViewById(R.id.host_input)).setText(url);
        checker.findViewById(R.id.host_check).performClick();
        // The header line shows the request reached this server, and "200 OK" then confirms the
        // status.
        waitFor(() -> listed(checker.logAdapter, ": loopback"));
        assertTrue(listed(checker.logAdapter, "200 OK"));
    }

    @Test
    public void logcatListsTheLog() throws Exception {
        // Written before the screen opens, so the line is already in the log the screen reads.
        Log.i("DrawerScreensTest", "a line for logcat");
        LogcatActivity logcat = open(R.id.nav_logcat, LogcatActivity.class);
        waitFor(() -> listed(logcat.logAdapter, "a line for logcat"));
        // Stops the log reader so it does not keep running after the test.
        logcat.logReader.stop();
    }

    @Test
    public void whatIsMyIpShowsTheAddressALocalServerReturns() throws Exception {
        // The root answers as the geo lookup, with the address 198.51.100.9. /cdn-cgi/trace
        // answers with ip=203.0.113.7.
        String url = serve("/", "{\"ip_address\":\"198.51.100.9\",\"country\":\"Testland\",\"latitude\":\"48.1\","
                + "\"longitude\":\"11.5\",\"connection\":{\"organization_name\":\"Loopback Net\"}}",
                "/cdn-cgi/trace", "fl=1\nip=203.0.113.7\nts=1\n");
        // The lookup server setting points the screen at the local server.
        SettingsStore.getInstance().preferences.putString("ip_lookup_server", url);
        WmipActivity wmip = open(R.id.nav_wmip, WmipActivity.class);
        TextView details = wmip.findViewById(R.id.wmip_details);
        waitFor(() -> details.getText().toString().contains("Loopback Net"));
        // the IPv4 trace's address replaces the geo lookup's
        assertTrue(details.getText().toString().contains("IP: 203.0.113.7"));
        // The map is centred on the reply's latitude, 48.1, parsed from its string.
        assertEquals(48.1, wmip.googleMap.target.latitude, 1e-9);
    }

    @Test
    public void webViewLoadsTheBundledPage() throws Exception {
        WebViewActivity web = open(R.id.nav_help, WebViewActivity.class);
        // The help page loads from the app's bundled assets.
        assertEquals("file:///android_asset/help.html", shadowOf(web.webView).getLastLoadedUrl());
        // the menu hands the page to another app through the file provider
        shadowOf(web).clickMenuItem(R.id.webview_open);
        Intent view = shadowOf(web).getNextStartedActivity();
        // The page is handed on as a content URI under the provider's cache path, with type
        // text/html.
        assertEquals("text/html", view.getType());
        assertEquals("content://com.evnoren.syna.file/cache/help.html", view.getData().toString());
    }
}
