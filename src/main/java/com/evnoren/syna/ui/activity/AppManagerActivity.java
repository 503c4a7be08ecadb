/*
 * Lists installed apps, each with a switch, for the VPN app filter. onCreate reads the filter flag
 * and mode from SettingsStore preferences and wires the list, the mode switch and its row. It then
 * starts AppCleanupTask on a worker thread, which prunes uninstalled entries and calls loadApps to
 * add new apps and replace the adapter's list on the main thread. search builds filteredApps from
 * that list and sets the adapter's filtering flag. The menu toggles the filter, opens search and
 * passes sort ids to the adapter.
 */
package com.evnoren.syna.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.AppsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.AppsAdapter;
import base.BaseSettingsActivity;

/**
 * The per-app VPN filter: every installed app with a switch; VPNService allows (mode off) or
 * bypasses (mode on) the selected ones while "vpn_apps_filter" is on.
 */
public class AppManagerActivity extends BaseSettingsActivity {
    public AppsAdapter appsAdapter;
    public SettingsStore settingsStore;
    public SearchView searchView;
    public CompoundButton filterModeSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager);
        setTitle(R.string.app_filter);
        settingsStore = SettingsStore.getInstance();
        appsAdapter = new AppsAdapter(this);
        // Read once here; the menu checkbox in onCreateOptionsMenu mirrors this field, not the
        // preference.
        appsAdapter.filterEnabled = settingsStore.preferences.getBoolean("vpn_apps_filter", false);
        RecyclerView recyclerView = findViewById(R.id.apps_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(appsAdapter);

        filterModeSwitch = findViewById(R.id.apps_filter_mode);
        // The stored mode is applied before the listener is attached on the next line, so
        // restoring it does not fire VpnFilterModeListener.
        filterModeSwitch.setChecked(settingsStore.preferences.getBoolean("vpn_apps_filter_mode", false));
        filterModeSwitch.setOnCheckedChangeListener(new VpnFilterModeListener(this));
        findViewById(R.id.apps_filter_mode_row).setOnClickListener(new ToggleButtonClickListener(this));

        // Pruning and loadApps both run on this worker thread. The adapter is already attached, so
        // the later notifyDataSetChanged reaches the visible list.
        new Thread(new AppCleanupTask(0, this, recyclerView)).start();
    }

    /**
     * Stores a row for every installed app that has none yet, then shows the stored rows. Runs on
     * a worker thread; the list itself changes on the main thread.
     */
    public void loadApps() {
        PackageManager pm = getPackageManager();
        // Rows already in the database, as the adapter reads them. New rows are appended to this
        // same list, which then becomes the displayed list.
        List<AppsModel> stored = appsAdapter.getAll();
        // Apps are matched by package name only, not by uid. contains on an ArrayList scans
        // linearly, so the check costs one pass over the stored names for each installed app.
        ArrayList<String> known = new ArrayList<>();
        for (AppsModel app : stored) {
            known.add(app.getPackageName());
        }
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Skips this app itself, so it is never listed, and any package that already has a
            // row.
            if (info.packageName.equals(getPackageName()) || known.contains(info.packageName)) continue;
            AppsModel app = new AppsModel();
            app.setAppId(info.uid);
            app.setPackageName(info.packageName);
            app.setAppName(String.valueOf(info.loadLabel(pm)));
            // The value returned by insert becomes the model's id, so the in-memory row matches
            // the stored one.
            app.id = appsAdapter.dao.insert(app);
            stored.add(app);
        }
        // The adapter's list is changed only on the main thread. clear followed by addAll keeps
        // the adapter's own list object and swaps its contents.
        runOnUiThread(() -> {
            appsAdapter.apps.clear();
            appsAdapter.apps.addAll(stored);
            appsAdapter.notifyDataSetChanged();
        });
    }

    /** Shows only the apps whose name or package contains the query; an empty query shows all. */
    public void search(String query) {
        // Trimming and lower-casing with Locale.ROOT make the match case-insensitive whatever the
        // device locale. For example, " NoT " becomes "not" and matches an app named "Notes".
        String q = query.trim().toLowerCase(Locale.ROOT);
        // With an empty q every app is still copied into filteredApps, since every string contains
        // "", but filtering stays false.
        appsAdapter.filtering = !q.isEmpty();
        appsAdapter.filteredApps = new ArrayList();
        for (AppsModel app : appsAdapter.apps) {
            // String.valueOf turns a null name or package into the text "null" instead of
            // throwing.
            if (String.valueOf(app.getAppName()).toLowerCase(Locale.ROOT).contains(q)
                    || String.valueOf(app.getPackageName()).toLowerCase(Locale.ROOT).contains(q)) {
                appsAdapter.filteredApps.add(app);
            }
        }
        appsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_manager, menu);
        MenuItem filterItem = menu.findItem(R.id.apps_filter);
        // The checkbox shows appsAdapter.filterEnabled, which onCreate loaded from preferences.
        filterItem.setChecked(appsAdapter.filterEnabled);
        filterItem.setOnMenuItemClickListener(new FilterMenuItemListener(this, filterItem));

        MenuItem searchItem = menu.findItem(R.id.apps_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnCloseListener(new SearchCloseListener(this, searchItem));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change re-runs the full scan in search, so the list narrows as the
                // user types.
                search(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each of these three ids is passed to the adapter's sort unchanged; the adapter chooses
        // the order from the id.
        if (id == R.id.u17 || id == R.id.a17 || id == R.id.f17) {
            appsAdapter.sort(id);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
