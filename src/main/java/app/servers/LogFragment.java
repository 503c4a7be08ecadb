/*
 * Shows the app log as a list and keeps it in step with AppLog. On view creation it sets the log
 * file path and registers a listener on AppLog's writer, so written lines and clears reach the
 * adapter. With no session running it starts a fresh log with version and device lines; while a
 * session runs it loads earlier lines through AppLog.loadLogLines. A data observer switches
 * between the list and an empty view, and the menu copies all lines to the clipboard or clears the
 * log.
 */
package app.servers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.model.LogModel;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.ui.activity.ValueHolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import adapter.LogAdapter;

import ads.AppLog;
import ads.DeviceUtils;

import util.ToastHelper;

import zalvatro.Zalvatro;

/**
 * This is a fragment that shows the app logs
 */
public class LogFragment extends Fragment {
    public View emptyView;
    public RecyclerView recyclerView;
    public LogAdapter adapter;
    public final LogListener listener = new LogListener(this);
    /**
     * Only full changes and insertions are handled, so a removal by itself doesn't update the
     * empty state.
     */
    public final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        private void updateEmptyState() {
            boolean hasItems = adapter.logs.size() > 0;
            boolean listIsVisible = recyclerView.getVisibility() == View.VISIBLE;
            // Views change only when the state flips. For example, the first inserted line makes
            // hasItems true while the list is GONE, so the list shows and the empty view hides.
            if (hasItems != listIsVisible) {
                recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.f, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        AppLog.logFilePath = context.getApplicationInfo().dataDir + "/log.txt";
        // With no session running, the old log file is deleted so the new log starts from an empty
        // file.
        if (!ServiceConnector.sessionRunning) {
            //delete old log
            File file = new File(AppLog.logFilePath);
            file.delete();
        }
        View view = inflater.inflate(R.layout.c12, container, false);
        emptyView = view.findViewById(R.id.d40);
        recyclerView = view.findViewById(R.id.c62);
        MainActivity activity = (MainActivity) requireActivity();
        View bottomBar = activity.findViewById(R.id.b42);
        // On the bar's next layout, the list's bottom padding is set to the bar's height, so the
        // last rows can scroll clear of it. The listener then removes itself.
        bottomBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), v.getHeight());
                v.removeOnLayoutChangeListener(this);
            }
        });
        // No item animator, so appended lines appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(divider);
        adapter = new LogAdapter();
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        // Registered only after the adapter exists, because the listener's tasks reach the adapter
        // through this fragment. onDestroyView removes it again.
        AppLog.writer.listeners.add(listener);
        if (!ServiceConnector.sessionRunning) {
            AppLog.writeLog(null, "App version 4.3.0 release-build 643");
            AppLog.writeLog(null, "Core version: " + Zalvatro.zalvaTroVersion());
            AppLog.writeLog(null, "Xray version: " + Zalvatro.v2RayVersion());
            AppLog.writeLog(null, DeviceUtils.getDeviceInfo());
        } else {
            try {
                //load old logging messages
                AppLog.loadLogLines(new ValueHolder(this));
                // Scrolls to the newest loaded line.
                recyclerView.scrollToPosition(adapter.logs.size() - 1);
            } catch (Exception error) {
                // A load failure is written into the log itself as a full stack trace instead of
                // being thrown.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                error.printStackTrace(pw);
                String message = sw.toString();
                AppLog.writeLog(null, message);
            }
        }
        // Applies the empty-state rule once to the current content, because the observer only
        // reacts to later changes.
        observer.onChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Reverses the registrations made in onCreateView so the writer stops posting to this
        // view.
        adapter.unregisterAdapterDataObserver(observer);
        AppLog.writer.listeners.remove(listener);
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.onHomePressed();
        } else if (itemId == R.id.a11) {
            try {
                ArrayList<LogModel> logs = adapter.logs;
                String content;
                // With no lines, nothing is copied and no toast is shown.
                if (logs.isEmpty()) {
                    content = null;
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < logs.size(); i++) {
                        builder.append(logs.get(i).toString());
                        builder.append('\n');
                    }
                    content = builder.toString();
                }
                if (content != null) {
                    DeviceUtils.copyToClipboard(requireContext(), content);
                    ToastHelper.show(requireContext(), getString(R.string.copied_clipboard));
                }
            } catch (Exception ex) {
            }
        } else if (itemId == R.id.c11) {
            // The log is cleared through AppLog's writer, not the adapter. The adapter is emptied
            // only through LogListener.clear.
            AppLog.writer.clear();
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }
}
