/*
 * Lists the saved proxy profiles and lets the user add, import, scan, select, delete and export
 * them from the options menu. The list can switch between one column and a two-column grid.
 * ProxyAdapter owns the items and the selection. The activity reacts to it through two listeners
 * set in onCreate: countListener switches the menu between normal and selection mode, and
 * valueListener starts SshRestartTask when a change needs it. The menu item fields are assigned
 * only in onCreateOptionsMenu, and setSelectionMode dereferences them. The scroll position lives
 * in the static ProxyAdapter.lastPosition: onCreate scrolls to it and onStop saves it under the
 * "proxy" preference key.
 */
package com.evnoren.syna.ui.activity;

import adapters.ConfirmDeleteListener;
import adapters.OnValueChangedListener;
import adapters.ProxyAdapter;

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
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.utils.Utility;
import ads.DeviceUtils;
import com.evnoren.syna.widget.EmptyRecyclerView;
import com.evnoren.syna.data.SettingsStore;

import util.ToastHelper;

import java.util.Iterator;
import java.util.Locale;

import np.IntegrityChecker;

public class ProxyProfileActivity extends BaseActivity {
    /**
     * Created in onCreate and then read by the menu handlers, both listeners and the lifecycle
     * callbacks, so those paths assume onCreate got past the integrity check.
     */
    public ProxyAdapter adapter;
    public EmptyRecyclerView recyclerView;
    /**
     * Looked up in onCreateOptionsMenu and null until the menu is inflated; setSelectionMode and
     * countListener change their visibility.
     */
    public MenuItem addItem, selectItem, importItem, deleteAllItem, exportItem, scanItem, layoutItem;
    /**
     * Built as a field initializer, so the launcher exists before onCreate runs. Its callback
     * imports only a RESULT_OK result with a non-null intent and a non-empty EXTRA_SCAN_RESULT
     * string; a cancelled scan or empty text is ignored.
     */
    public final QrCodeScannerActivity.ScanLauncher scanLauncher = new QrCodeScannerActivity.ScanLauncher.Builder(this, ProxyModel.class)
            .build(result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String content = intent.getStringExtra("EXTRA_SCAN_RESULT");
                        if (!TextUtils.isEmpty(content)) {
                            int i = adapter.importLinks(content);
                            // importLinks returns how many profiles were added. A positive count
                            // is formatted into one message, and zero shows the other, so a scan
                            // with no usable link still gets feedback.
                            ToastHelper.show(ProxyProfileActivity.this, i > 0 ? String.format(getString(2131821088), i) : getString(2131820722));
                        }
                    }
                }
            });
    /**
     * Created in onCreate, then released and set to null in onDestroy.
     */
    public ImportDialogHelper importer;

    /**
     * The two branches are mirror images. With a selection, only select-all, delete and export are
     * visible; without one, only add, import, scan and layout are. Callers may still override
     * selectItem afterwards, as countListener does.
     */
    public final void setSelectionMode(boolean activated) {
        if (activated) {
            addItem.setVisible(false);
            selectItem.setVisible(true);
            deleteAllItem.setVisible(true);
            exportItem.setVisible(true);
            scanItem.setVisible(false);
            importItem.setVisible(false);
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
        // super.onCreate and the layout run only after the check passes, so a failed check never
        // builds the list.
        super.onCreate(savedInstanceState);
        setContentView(2131492903);
        LinearLayout placeholder = findViewById(2131296553);
        recyclerView = findViewById(2131296872);
        recyclerView.setEmptyView(placeholder);
        recyclerView.setHasFixedSize(true);
        // Utility picks the starting layout manager. onCreateOptionsMenu later checks its type to
        // decide whether the grid or the list menu item is ticked.
        recyclerView.setLayoutManager(Utility.createLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ProxyAdapter(this);
        recyclerView.setAdapter(adapter);
        // Items are loaded before the scroll below, so scrollToPosition has rows to reach.
        adapter.refresh();
        // Restore the saved scroll position
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A negative lastPosition is skipped. Any exception from the scroll is swallowed, so a
        // position that no longer fits the list cannot stop the screen from opening.
        if (layoutManager != null && ProxyAdapter.lastPosition >= 0) {
            try {
                layoutManager.scrollToPosition(ProxyAdapter.lastPosition);
            } catch (Exception ignored) {
            }
        }
        // The "addProxy" action opens the editor for a new profile at once, but not again when
        // the screen is recreated.
        if (savedInstanceState == null && getIntent().getAction() != null && getIntent().getAction().equals("addProxy")) {
            adapter.showEditor(this, null);
        }
        // Receives the number of selected profiles. Example: with 2 of 5 selected, the title shows
        // 2, the menu enters selection mode, and select-all stays visible because 2 < 5. With all
        // 5 selected, select-all is hidden. At 0 the default title and the normal menu return.
        adapter.countListener = count -> {
            if (count > 0) {
                setTitle(String.format(Locale.ENGLISH, getString(2131820787), count));
                setSelectionMode(true);
                selectItem.setVisible(count < adapter.items.size());
            } else {
                setTitle(getString(2131820975));
                setSelectionMode(false);
                selectItem.setVisible(false);
            }
        };
        adapter.valueListener = new OnValueChangedListener() {
            @Override
            public void onValueChanged(Object value) {
                // The adapter must pass a Boolean here, or the cast throws. A false value, or no
                // running session, does nothing.
                boolean needsRestart = (Boolean) value;
                if (needsRestart && ServiceConnector.sessionRunning) {
                    // The restart runs on a new thread, off the UI thread.
                    new Thread(new SshRestartTask(ProxyProfileActivity.this)).start();
                }
            }
        };
        // Links typed into the import dialog go through the same importLinks call and message
        // choice as a scanned code.
        importer = new ImportDialogHelper(this, link -> {
            int i = adapter.importLinks(link);
            ToastHelper.show(ProxyProfileActivity.this, i > 0 ? String.format(getString(2131821088), i) : getString(2131820722));
        });
    }

    @Override
    public final void onDestroy() {
        // Clearing both listeners leaves the adapter with no callbacks into this activity once it
        // is destroyed.
        adapter.countListener = null;
        adapter.valueListener = null;
        importer.release();
        importer = null;
        // Both launchers held by the scan helper are unregistered here, matching their
        // registration in the field initializer.
        scanLauncher.resultLauncher.unregister();
        scanLauncher.permissionLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Every id looked up below must exist in this menu resource. findItem returns null for a
        // missing id, and the setVisible calls would then throw.
        getMenuInflater().inflate(2131558411, menu);
        addItem = menu.findItem(R.id.add_item);
        selectItem = menu.findItem(R.id.select_item);
        deleteAllItem = menu.findItem(R.id.delete_item);
        importItem = menu.findItem(R.id.import_item);
        exportItem = menu.findItem(R.id.export_item);
        scanItem = menu.findItem(R.id.scan_item);
        MenuItem gridItem = menu.findItem(R.id.grid_item);
        MenuItem listItem = menu.findItem(R.id.list_item);
        layoutItem = menu.findItem(R.id.layout_item);
        // The menu starts in normal mode; the selection-only items stay hidden until countListener
        // reports a selection.
        selectItem.setVisible(false);
        deleteAllItem.setVisible(false);
        exportItem.setVisible(false);
        // Each click flips the checked state. The layout manager is swapped only when the item
        // becomes checked; the adapter is then set again and refreshed so rows are bound for the
        // new layout. A click that unchecks the item leaves the layout unchanged.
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
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first;
        // otherwise a grid would tick the list item.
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
        // While profiles are selected, the home button only clears the selection and returns here,
        // never reaching super.
        if (id == android.R.id.home && adapter.getSelectedCount() > 0) {
            adapter.selectAll(false);
            return true;
        }
        if (id == R.id.add_item) {
            adapter.showEditor(this, null);
        } else if (id == R.id.select_item) {
            adapter.selectAll(true);
        } else if (id == R.id.delete_item) {
            // The deletion is carried out only by ConfirmDeleteListener on the positive button;
            // the negative button gets CancelListener.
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
            // Only selected, unlocked profiles are written, one link per line; locked ones are
            // neither exported nor counted as failed. A profile whose link throws adds to failed
            // and the loop continues. Example: 3 selected, 1 locked and 1 throwing gives exported
            // 1 and failed 1.
            try {
                StringBuilder builder = new StringBuilder();
                Iterator<ProxyModel> iterator = adapter.items.iterator();
                int exported = 0;
                int failed = 0;
                while (iterator.hasNext()) {
                    ProxyModel model = iterator.next();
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
                // The collected text is copied even when it is empty. Both counts go into the
                // message, and the selection is then cleared.
                DeviceUtils.copyToClipboard(context, builder.toString());
                ToastHelper.show(context, String.format(Locale.ENGLISH, context.getString(2131821045), exported, failed));
                adapter.selectAll(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.scan_item) {
            // Starts the scanner with the input prepared by the launcher; the result comes back to
            // the callback in the field initializer.
            scanLauncher.resultLauncher.launch(scanLauncher.input, null);
        }
        // Handled items still fall through to super; only home with an active selection returns
        // early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // adapter stays null when onCreate returned early. Each resume copies the session state
        // into the adapter and reloads, so rows reflect a session that started or stopped while
        // the screen was hidden.
        if (adapter != null) {
            adapter.serviceStopped = !ServiceConnector.sessionRunning;
            adapter.refresh();
        }
    }

    @Override
    public final void onStop() {
        // Persist the scroll position for the next launch
        SettingsStore.getInstance().preferences.putInt("proxy", ProxyAdapter.lastPosition).apply();
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // Back first clears an active selection and leaves the screen only when nothing is
        // selected.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            adapter.selectAll(false);
        } else {
            super.onBackPressed();
        }
    }
}
