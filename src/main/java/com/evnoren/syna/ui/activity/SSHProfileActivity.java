/*
 * Lists the saved SSH profiles and lets the user add, import, scan, select, delete and export them
 * from the options menu. The list can be shown as one column or a two-column grid. SshAdapter
 * holds the items and the selection. In onCreate the activity attaches countListener, which
 * switches the menu and title between normal and selection mode, and valueListener, which starts
 * SshRestartTask when a change needs it during a running session. The menu item fields exist only
 * after onCreateOptionsMenu. The scroll position is kept in the static SshAdapter.lastPosition;
 * onCreate restores it and onStop stores it under the "number" preference key.
 */
package com.evnoren.syna.ui.activity;

import adapters.OnValueChangedListener;
import adapters.SshAdapter;
import adapters.ConfirmDeleteListener;

import dialog.CancelListener;
import dialog.DismissListener;
import dialog.ImportDialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.utils.Utility;
import ads.DeviceUtils;
import com.evnoren.syna.widget.EmptyRecyclerView;
import com.evnoren.syna.data.SettingsStore;

import util.ToastHelper;

import java.util.Iterator;
import java.util.Locale;

import np.IntegrityChecker;

public class SSHProfileActivity extends BaseActivity {
    /**
     * Set in onCreate; the menu handlers, listeners and lifecycle callbacks all go through it.
     */
    public SshAdapter adapter;
    public EmptyRecyclerView recyclerView;
    /**
     * Null until onCreateOptionsMenu assigns them; only their visibility changes afterwards.
     */
    public MenuItem addItem, selectItem, importItem, deleteAllItem, exportItem, scanItem, layoutItem;
    /**
     * Created during construction, before onCreate. The callback imports text only when the result
     * is RESULT_OK, the intent is non-null and EXTRA_SCAN_RESULT is non-empty; anything else is
     * ignored.
     */
    public final QrCodeScannerActivity.ScanLauncher scanLauncher = new QrCodeScannerActivity.ScanLauncher.Builder(this, SshModel.class)
            .build(result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String content = intent.getStringExtra("EXTRA_SCAN_RESULT");
                        if (!TextUtils.isEmpty(content)) {
                            int i = adapter.importLinks(content);
                            // A positive count from importLinks is formatted into the success
                            // message; zero shows the other message.
                            ToastHelper.show(SSHProfileActivity.this, i > 0 ? String.format(getString(2131821088), i) : getString(2131820722));
                        }
                    }
                }
            });
    /**
     * Created in onCreate, then released and nulled in onDestroy.
     */
    public ImportDialogHelper importer;

    /**
     * Shows exactly one of two item sets: select-all, delete and export while a selection exists,
     * or add, import, scan and layout otherwise. countListener may override selectItem right
     * after.
     */
    public final void setSelectionMode(boolean activated) {
        if (activated) {
            importItem.setVisible(false);
            addItem.setVisible(false);
            selectItem.setVisible(true);
            deleteAllItem.setVisible(true);
            exportItem.setVisible(true);
            scanItem.setVisible(false);
            layoutItem.setVisible(false);
        } else {
            selectItem.setVisible(false);
            deleteAllItem.setVisible(false);
            exportItem.setVisible(false);
            addItem.setVisible(true);
            importItem.setVisible(true);
            scanItem.setVisible(true);
            layoutItem.setVisible(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Quit when the integrity check fails
        if (!IntegrityChecker.check(this)) {
            System.exit(0);
            finish();
            return;
        }
        // Setup runs only after the check passes, so a failed check builds nothing.
        super.onCreate(savedInstanceState);
        setContentView(2131492909);
        LinearLayout placeholder = findViewById(2131296554);
        recyclerView = findViewById(2131296873);
        recyclerView.setHasFixedSize(true);
        // The starting layout manager comes from Utility; onCreateOptionsMenu checks its type to
        // tick grid or list.
        recyclerView.setLayoutManager(Utility.createLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(placeholder);
        adapter = new SshAdapter(this);
        recyclerView.setAdapter(adapter);
        // Items are loaded first, so the saved position below can point at an existing row.
        adapter.refresh();
        // Restore the saved scroll position
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A negative saved position is not restored. Exceptions from the scroll are ignored, so an
        // out-of-range position does not break startup.
        if (layoutManager != null && SshAdapter.lastPosition >= 0) {
            try {
                layoutManager.scrollToPosition(SshAdapter.lastPosition);
            } catch (Exception ignored) {
            }
        }
        // Gets the selected count. Example: 3 of 4 selected gives the count title, selection mode
        // and a visible select-all because 3 < 4; 4 of 4 hides select-all; 0 restores the default
        // title and the normal menu.
        adapter.countListener = count -> {
            if (count > 0) {
                setTitle(String.format(Locale.ENGLISH, getString(2131820787), count));
                setSelectionMode(true);
                selectItem.setVisible(count < adapter.items.size());
            } else {
                setTitle(getString(2131821064));
                setSelectionMode(false);
                selectItem.setVisible(false);
            }
        };
        adapter.valueListener = new OnValueChangedListener() {
            @Override
            public void onValueChanged(Object value) {
                // The value must be a Boolean, or the cast throws. Nothing happens when it is
                // false or no session is running.
                boolean needsRestart = (Boolean) value;
                if (needsRestart && ServiceConnector.sessionRunning) {
                    // The restart runs on a new thread, off the UI thread.
                    new Thread(new SshRestartTask(SSHProfileActivity.this)).start();
                }
            }
        };
        // Any onCreate whose intent action is addSSH opens the editor with null as the profile,
        // including a recreation that keeps the same intent.
        if (getIntent().getAction() != null && getIntent().getAction().equals("addSSH")) {
            adapter.showEditor(this, null);
        }
        // Links from the import dialog take the same import and message path as a scanned code.
        importer = new ImportDialogHelper(this, link -> {
            int i = adapter.importLinks(link);
            ToastHelper.show(SSHProfileActivity.this, i > 0 ? String.format(getString(2131821088), i) : getString(2131820722));
        });
    }

    @Override
    public final void onDestroy() {
        // The listeners are cleared so the adapter keeps no callbacks into the destroyed activity.
        adapter.countListener = null;
        adapter.valueListener = null;
        importer.release();
        importer = null;
        // Unregisters both launchers created in the field initializer.
        scanLauncher.resultLauncher.unregister();
        scanLauncher.permissionLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Each id looked up below must be in this menu; findItem returns null for a missing one,
        // which would make the setVisible calls throw.
        getMenuInflater().inflate(2131558411, menu);
        addItem = menu.findItem(R.id.add_item);
        importItem = menu.findItem(R.id.import_item);
        selectItem = menu.findItem(R.id.select_item);
        deleteAllItem = menu.findItem(R.id.delete_item);
        exportItem = menu.findItem(R.id.export_item);
        scanItem = menu.findItem(R.id.scan_item);
        MenuItem gridItem = menu.findItem(R.id.grid_item);
        MenuItem listItem = menu.findItem(R.id.list_item);
        layoutItem = menu.findItem(R.id.layout_item);
        // The selection-only items start hidden until countListener reports a selection.
        exportItem.setVisible(false);
        selectItem.setVisible(false);
        deleteAllItem.setVisible(false);
        // A click flips the checked state. Only a click that checks the item installs the new
        // layout manager, re-sets the adapter and refreshes it; a click that unchecks it changes
        // nothing else.
        gridItem.setOnMenuItemClickListener(menuItem -> {
            menuItem.setChecked(!menuItem.isChecked());
            if (menuItem.isChecked()) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                recyclerView.setAdapter(adapter);
                adapter.refresh();
            }
            return true;
        });
        listItem.setOnMenuItemClickListener(menuItem -> {
            menuItem.setChecked(!menuItem.isChecked());
            if (menuItem.isChecked()) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
                adapter.refresh();
            }
            return true;
        });
        // The grid test comes first because GridLayoutManager is also a LinearLayoutManager.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            gridItem.setChecked(true);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            listItem.setChecked(true);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // With a selection active, home only clears it and returns without calling super.
        if (id == android.R.id.home && adapter.getSelectedCount() > 0) {
            adapter.selectAll(false);
            return true;
        }
        if (id == R.id.add_item) {
            adapter.showEditor(this, null);
        } else if (id == R.id.select_item) {
            adapter.selectAll(true);
        } else if (id == R.id.delete_item) {
            // ConfirmDeleteListener runs only from the positive button; the negative button gets
            // CancelListener.
            ConfirmDeleteListener deleteListener = new ConfirmDeleteListener(adapter);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(2131820996));
            dialog.setMessage(getString(2131820995));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getString(2131820916), new CancelListener());
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getString(2131821155), deleteListener);
            dialog.setOnDismissListener(new DismissListener(dialog));
            dialog.show();
        } else if (id == R.id.import_item) {
            importer.show();
        } else if (id == R.id.export_item) {
            // Copy the links of the selected profiles to the clipboard
            Context context = adapter.context;
            // Each selected, unlocked profile adds one link line. Locked ones are skipped without
            // counting, and a throwing one counts as failed. Example: 2 selected, 1 locked and 1
            // good gives exported 1 and failed 0.
            try {
                StringBuilder builder = new StringBuilder();
                Iterator<SshModel> iterator = adapter.items.iterator();
                int exported = 0;
                int failed = 0;
                while (iterator.hasNext()) {
                    SshModel model = iterator.next();
                    try {
                        if (model.isSelected() && !model.isLocked()) {
                            builder.append(model.toLink(model.isLocked()));
                            builder.append("\n");
                            exported++;
                        }
                    } catch (Exception e) {
                        failed++;
                    }
                }
                // The text is copied even when nothing was exported; the message reports both
                // counts, then the selection is cleared.
                DeviceUtils.copyToClipboard(context, builder.toString());
                ToastHelper.show(context, String.format(Locale.ENGLISH, context.getString(2131821045), exported, failed));
                adapter.selectAll(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.scan_item) {
            // Launches the scanner; the result arrives in the callback of the field initializer.
            scanLauncher.resultLauncher.launch(scanLauncher.input, null);
        }
        // Handled items still reach super; only home with a selection returns early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // adapter is null when onCreate stopped early. Each resume updates the session flag and
        // reloads the rows.
        if (adapter != null) {
            adapter.serviceStopped = !ServiceConnector.sessionRunning;
            adapter.refresh();
        }
    }

    @Override
    public final void onStop() {
        // Persist the scroll position for the next launch
        SettingsStore.getInstance().preferences.putInt("number", SshAdapter.lastPosition).apply();
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // Back clears an active selection first and leaves only when nothing is selected.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            adapter.selectAll(false);
        } else {
            super.onBackPressed();
        }
    }
}
