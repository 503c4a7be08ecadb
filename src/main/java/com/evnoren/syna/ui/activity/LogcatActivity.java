package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evnoren.syna.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Shows the device log as logcat prints it, following new lines until the screen closes.
 */
public class LogcatActivity extends ThemedAdActivity {
    public ArrayAdapter<String> logAdapter;
    public ListView logListView;
    public LogReader logReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcat_activity);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        if (getSupportActionBar() == null) setSupportActionBar(toolbar);
        else toolbar.setVisibility(View.GONE);
        setTitle(R.string.logcat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        logListView = findViewById(R.id.logcat_list);
        logAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        logListView.setAdapter(logAdapter);
        logReader = new LogReader(this);
        new Thread(logReader, "LogReader").start();
    }

    @Override
    public void onDestroy() {
        logReader.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Reads logcat's output line by line and posts each line to the list. */
    public static final class LogReader implements Runnable {
        public final LogcatActivity activity;
        private volatile Process process;
        private volatile boolean stopped;

        public LogReader(LogcatActivity activity) {
            this.activity = activity;
        }

        public void stop() {
            stopped = true;
            Process p = process;
            if (p != null) p.destroy();
        }

        @Override
        public void run() {
            try {
                process = new ProcessBuilder("logcat", "-v", "time").redirectErrorStream(true).start();
                if (stopped) process.destroy();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while (!stopped && (line = reader.readLine()) != null) {
                        activity.runOnUiThread(new LogcatRunnable(0, this, line));
                        activity.runOnUiThread(new MultiRunnable(this, 0));
                    }
                }
            } catch (Exception e) {
                if (!stopped) activity.runOnUiThread(new LogcatRunnable(0, this, e.toString()));
            }
        }
    }
}
