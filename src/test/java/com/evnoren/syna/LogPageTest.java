package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

import adapter.LogAdapter;
import ads.AppLog;
import app.servers.LogFragment;

/** The log page shows live lines, copies them all and clears them. */
@RunWith(RobolectricTestRunner.class)
public class LogPageTest {

    @Test
    public void linesAppearCopyAllAndClear() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        LogFragment page = (LogFragment) activity.pagerAdapter.fragments[1];
        LogAdapter adapter = page.adapter;

        // a line written in this process, and one a service sends from its own process
        AppLog.writeLog(null, "<b>tunnel</b> ready");
        activity.sendBroadcast(new Intent("ACTION_SEND_TO_MAIN_PROCESS")
                .putExtra("EXTRA_LOG_MESSAGE", AppLog.fullDateFormat.format(new Date()) + " from the vpn process"));
        shadowOf(Looper.getMainLooper()).idle();
        int n = adapter.logs.size();
        assertEquals("<b>tunnel</b> ready", adapter.logs.get(n - 2).getMessage());
        assertEquals("from the vpn process", adapter.logs.get(n - 1).getMessage());
        assertEquals(View.VISIBLE, page.recyclerView.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.a11);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d] tunnel ready\n\\[\\d\\d:\\d\\d:\\d\\d] from the vpn process\n.*"));

        shadowOf(activity).clickMenuItem(R.id.c11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.logs.size());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertEquals(0, new File(AppLog.logFilePath).length());
    }
}
