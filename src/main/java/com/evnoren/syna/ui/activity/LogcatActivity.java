/*
 * Streams the device log into a list. onCreate starts a LogReader on its own thread, which runs
 * logcat -v time with stderr merged. For each line, it posts one LogcatRunnable to add the line
 * and one LogcatScrollRunnable to scroll to the end. onDestroy calls stop, which sets the flag and
 * destroys the process so that a blocked read ends.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;


import base.BaseSettingsActivity;
import com.evnoren.syna.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Shows the device log as logcat prints it, following new lines until the screen closes.
 */
public class LogcatActivity extends BaseSettingsActivity {
    public ArrayAdapter<String> logAdapter;
    public ListView logListView;
    public LogReader logReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcat_activity);
        setTitle(R.string.logcat);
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

    /** Reads logcat's output line by line and posts each line to the list. */
    public static final class LogReader implements Runnable {
        public final LogcatActivity activity;
        /**
         * volatile, so that stop, called from the main thread, sees the process the reader thread
         * started.
         */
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
                // Covers a stop that ran before process was assigned: its destroy found nothing,
                // so the reader destroys the new process itself.
                if (stopped) process.destroy();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    // stopped is checked before each read. Once the process is destroyed, readLine
                    // returns null or throws, and either ends the loop.
                    while (!stopped && (line = reader.readLine()) != null) {
                        activity.runOnUiThread(new LogcatRunnable(0, this, line));
                        activity.runOnUiThread(new LogcatScrollRunnable(this, 0));
                    }
                }
            } catch (Exception e) {
                // A failure after stop is not shown; any other, such as logcat failing to start,
                // appears as a line in the list.
                if (!stopped) activity.runOnUiThread(new LogcatRunnable(0, this, e.toString()));
            }
        }
    }
}
