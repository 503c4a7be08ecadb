/*
 * Shows the proxy profiles passed in as JSON and lets the user add, scan, import, select, delete,
 * share and re-lay-out them, then returns the edited set as JSON on back. onCreate parses the
 * "json" extra into a ProxyListAdapter, which holds the shared state: the current list, the
 * checked items and the selected model. The options menu, the QR scan result and the import dialog
 * all act on that adapter. A selection-count listener switches the toolbar between normal and
 * selection mode. The menu item fields are filled in onCreateOptionsMenu, so setSelectionMode
 * depends on the menu having been created first.
 */
package com.evnoren.syna.ui.activity;

import adapter.DeleteSelectedClickListener;
import adapter.ProxyListAdapter;
import adapter.SelectionCountListener;

import base.BaseToolbarActivity;

import dialog.CancelListener;
import dialog.DismissListener;
import dialog.ImportDialogHelper;

import util.ToastHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.utils.Utility;
import ads.DeviceUtils;
import com.evnoren.syna.widget.EmptyRecyclerView;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;

public class ProxyProfile2Activity extends BaseToolbarActivity {
    public ProxyListAdapter adapter;
    public MenuItem addItem;
    public MenuItem deleteItem;
    public MenuItem exportItem;
    public ImportDialogHelper importer;
    public EmptyRecyclerView recyclerView;
    public MenuItem scanItem;
    public MenuItem selectAllItem;
    public MenuItem sortItem;
    /**
     * Built while the activity is being constructed, because activity result launchers must be
     * registered before the activity starts. Its callback hands the scanner's result to
     * onScanResult, and onDestroy unregisters both of its launchers.
     */
    public final QrBarcodeScanner.ScanLauncher scanLauncher = new QrBarcodeScanner.ScanLauncher.Builder(this, ProxyModel.class).build(new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object result) {
            ProxyProfile2Activity.this.onScanResult((ActivityResult) result);
        }
    });

    /**
     * Switches between two opposite sets of menu items: while items are checked, select-all,
     * delete and export show and add, scan and sort hide; otherwise the reverse. Callers may then
     * override select-all visibility, as the count listener does.
     */
    public final void setSelectionMode(boolean activated) {
        if (activated) {
            this.scanItem.setVisible(false);
            this.addItem.setVisible(false);
            this.selectAllItem.setVisible(true);
            this.deleteItem.setVisible(true);
            this.exportItem.setVisible(true);
            this.sortItem.setVisible(false);
        } else {
            this.selectAllItem.setVisible(false);
            this.deleteItem.setVisible(false);
            this.exportItem.setVisible(false);
            this.addItem.setVisible(true);
            this.scanItem.setVisible(true);
            this.sortItem.setVisible(true);
        }
    }

    /**
     * Back first clears an active selection. Only when nothing is checked does it put the
     * adapter's exported config under "json" as an OK result and finish.
     */
    @Override
    public void onBackPressed() {
        ProxyListAdapter proxyListAdapter = this.adapter;
        // With 3 items checked, the first back press unchecks them all and stays on this screen;
        // the second press returns the list. If export throws JSONException, the RESULT_CANCELED
        // set in onCreate remains.
        if (proxyListAdapter == null || proxyListAdapter.checkedItems.size() <= 0) {
            try {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent.putExtra("json", this.adapter.exportConfig()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onBackPressed();
            return;
        }
        this.adapter.selectAll(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets a default result, so leaving without the back handler reports a cancellation with
        // no JSON.
        setResult(RESULT_CANCELED);
        setContentView(2131492902);
        LinearLayout placeholder = findViewById(2131296553);
        EmptyRecyclerView emptyRecyclerView = findViewById(2131296870);
        this.recyclerView = emptyRecyclerView;
        emptyRecyclerView.setEmptyView(placeholder);
        this.recyclerView.setHasFixedSize(true);
        // onCreateOptionsMenu later checks this manager's type to decide whether the grid or the
        // list item is ticked.
        this.recyclerView.setLayoutManager(Utility.createLayoutManager(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter shows and edits this parsed config, and exportConfig sends it back on back
        // press.
        Ssh2Model.ProxyConfig config = Ssh2Model.parseProxyConfig(getIntent().getStringExtra("json"));
        ProxyListAdapter proxyListAdapter = new ProxyListAdapter(config);
        this.adapter = proxyListAdapter;
        this.recyclerView.setAdapter(proxyListAdapter);
        this.adapter.notifyDataSetChanged();
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Scrolls so the adapter's selectedModel is in view. indexOf gives -1 when it is
            // absent, so no scroll happens, and any exception from scrolling is ignored.
            int i = this.adapter.getCurrentList().indexOf(this.adapter.selectedModel);
            if (i >= 0) {
                try {
                    layoutManager.scrollToPosition(i);
                } catch (Exception unused) {
                }
            }
        }
        // The "addProxy" action opens the new-profile dialog right away, but not again when the
        // screen is recreated.
        if (bundle == null && getIntent().getAction() != null && getIntent().getAction().equals("addProxy")) {
            this.adapter.showEditDialog(this, null);
        }
        // With 2 of 5 items checked, the title is formatted with 2, selection mode turns on and
        // select-all stays visible. At 5 of 5, select-all hides because nothing is left to add. At
        // 0, the plain title and the normal menu return.
        this.adapter.countListener = new SelectionCountListener() {
            @Override
            public void onCountChanged(int count) {
                if (count > 0) {
                    ProxyProfile2Activity activity = ProxyProfile2Activity.this;
                    activity.setTitle(String.format(Locale.ENGLISH, activity.getString(2131820787), Integer.valueOf(count)));
                    ProxyProfile2Activity.this.setSelectionMode(true);
                    ProxyProfile2Activity.this.selectAllItem.setVisible(count < ProxyProfile2Activity.this.adapter.getItemCount());
                    return;
                }
                ProxyProfile2Activity activity = ProxyProfile2Activity.this;
                activity.setTitle(activity.getString(2131820982));
                ProxyProfile2Activity.this.setSelectionMode(false);
                ProxyProfile2Activity.this.selectAllItem.setVisible(false);
            }
        };
        // importProxies returns how many profiles were added. A positive count is shown in a
        // formatted toast, and zero shows a separate message, the same as for a scan result.
        this.importer = new ImportDialogHelper(this, content -> {
            int i2 = ProxyProfile2Activity.this.adapter.importProxies(content);
            ToastHelper.show(ProxyProfile2Activity.this, i2 > 0 ? String.format(ProxyProfile2Activity.this.getString(2131821088), Integer.valueOf(i2)) : ProxyProfile2Activity.this.getString(2131820722));
        });
    }

    @Override
    public void onDestroy() {
        // Detaches the count listener and releases the importer and both scan launchers before the
        // superclass teardown.
        ProxyListAdapter proxyListAdapter = this.adapter;
        proxyListAdapter.countListener = null;
        this.importer.release();
        this.importer = null;
        QrBarcodeScanner.ScanLauncher launcher = this.scanLauncher;
        launcher.launcher.unregister();
        launcher.requestLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up with a selection active only clears the selection, as back does. Without a selection
        // it falls through to the last branch, which calls onBackPressed.
        if (itemId == android.R.id.home && this.adapter.checkedItems.size() > 0) {
            this.adapter.selectAll(false);
            return true;
        }
        if (itemId == 2131296323) {
            this.adapter.showEditDialog(this, null);
        } else if (itemId == 2131296374) {
            this.adapter.selectAll(true);
        } else if (itemId == 2131296348) {
            // Deletion asks for confirmation first. Only the positive button runs
            // DeleteSelectedClickListener on the adapter.
            DeleteSelectedClickListener deleteListener = new DeleteSelectedClickListener(this.adapter);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(2131820996));
            dialog.setMessage(getString(2131820995));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getString(2131820916), new CancelListener());
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getString(2131821155), deleteListener);
            dialog.setOnDismissListener(new DismissListener(dialog));
            dialog.show();
        } else if (itemId == 2131296358) {
            this.importer.show();
        } else if (itemId == 2131296377) {
            ProxyListAdapter proxyListAdapter = this.adapter;
            ProxyProfile2Activity context = this;
            try {
                // Builds one line per exported profile, made of the model's link and a newline,
                // then shares the text even if it is empty. With 4 checked, 1 locked and 1
                // throwing, the toast reports 2 exported and 1 failed.
                StringBuilder builder = new StringBuilder();
                Iterator<ProxyModel> iterator = proxyListAdapter.checkedItems.iterator();
                int exported = 0;
                int failed = 0;
                while (iterator.hasNext()) {
                    ProxyModel model = iterator.next();
                    try {
                        // Only unlocked profiles of the selection are exported. Selected locked
                        // ones are skipped and counted neither as exported nor as failed.
                        if (!model.isLocked()) {
                            // isLocked() is false inside this branch, so toLink always receives
                            // false here.
                            builder.append(model.toLink(model.isLocked()));
                            builder.append("\n");
                            exported++;
                        }
                    } catch (Exception unused) {
                        failed++;
                    }
                }
                DeviceUtils.shareText(context, builder.toString());
                ToastHelper.show(context, String.format(Locale.ENGLISH, context.getString(2131821045), Integer.valueOf(exported), Integer.valueOf(failed)));
                proxyListAdapter.selectAll(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemId == 2131296372) {
            QrBarcodeScanner.ScanLauncher launcher = this.scanLauncher;
            // Starts the scanner with the input prepared by the builder; the result comes back
            // through onScanResult.
            launcher.launcher.launch(launcher.input, null);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onScanResult(ActivityResult result) {
        Intent data;
        String stringExtra;
        // Returns early on a cancelled scan, on missing data, or when "EXTRA_SCAN_RESULT" is
        // missing or empty. Otherwise the scanned text goes through the same import and toast
        // logic as the import dialog.
        if (result.getResultCode() != RESULT_OK || (data = result.getData()) == null || (stringExtra = data.getStringExtra("EXTRA_SCAN_RESULT")) == null || TextUtils.isEmpty(stringExtra)) {
            return;
        }
        int i = this.adapter.importProxies(stringExtra);
        if (i > 0) {
            ToastHelper.show(this, String.format(getString(2131821088), Integer.valueOf(i)));
        } else {
            ToastHelper.show(this, getString(2131820722));
        }
    }

    private boolean onGridLayoutClick(MenuItem menuItem) {
        // Toggles the check mark, and only when the item ends up checked is a two-column grid
        // installed; unchecking keeps the current layout. The adapter is set again and notified so
        // every row rebinds under the new manager. Always returns true, which consumes the click.
        boolean isChecked = false;
        if (!menuItem.isChecked()) {
            isChecked = true;
        }
        menuItem.setChecked(isChecked);
        if (menuItem.isChecked()) {
            this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            return true;
        }
        return true;
    }

    /**
     * Same toggle as onGridLayoutClick, but it installs a single-column linear layout instead.
     */
    private boolean onListLayoutClick(MenuItem menuItem) {
        boolean isChecked = false;
        if (!menuItem.isChecked()) {
            isChecked = true;
        }
        menuItem.setChecked(isChecked);
        if (menuItem.isChecked()) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            return true;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ProxyListAdapter proxyListAdapter = this.adapter;
        if (proxyListAdapter != null) {
            // Rows are enabled only while no session is running. This is checked again on every
            // resume, because a session can start or stop while this screen is in the background.
            proxyListAdapter.itemsEnabled = !ServiceConnector.sessionRunning;
            proxyListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558411, menu);
        this.addItem = menu.findItem(2131296323);
        this.selectAllItem = menu.findItem(2131296374);
        this.deleteItem = menu.findItem(2131296348);
        this.scanItem = menu.findItem(2131296372);
        this.exportItem = menu.findItem(2131296377);
        MenuItem gridItem = menu.findItem(2131296384);
        MenuItem listItem = menu.findItem(2131296385);
        this.sortItem = menu.findItem(2131296383);
        // Selection-mode items start hidden until the count listener reports checked items.
        this.selectAllItem.setVisible(false);
        this.deleteItem.setVisible(false);
        this.exportItem.setVisible(false);
        gridItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                return ProxyProfile2Activity.this.onGridLayoutClick(menuItem);
            }
        });
        listItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                return ProxyProfile2Activity.this.onListLayoutClick(menuItem);
            }
        });
        // GridLayoutManager is tested first because it extends LinearLayoutManager; in the other
        // order a grid would tick the list item.
        if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            gridItem.setChecked(true);
        } else if (this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            listItem.setChecked(true);
        }
        return true;
    }

    @Override
    public void onStop() {
        this.adapter.getClass();
        super.onStop();
    }
}
