/*
 * Lists, edits and exchanges proxy profiles held as one JSON string, which comes in through the
 * launching intent's "json" extra and goes back as the result's "json" extra when the user backs
 * out. ProxyListAdapter holds the profiles: onCreate builds it from the parsed JSON, and the menu
 * actions, the import dialog and QR scanning all feed it or read it. Scanning runs two launchers
 * in turn: first the camera permission request, then the scanner activity, whose text result is
 * imported. Ticking profiles in the adapter changes what back and home do.
 */
package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.widget.EmptyRecyclerView;

import adapter.DeleteSelectedClickListener;
import adapter.ProxyListAdapter;
import ads.DeviceUtils;
import base.BaseToolbarActivity;
import dialog.CancelListener;
import dialog.DismissListener;
import dialog.ImportDialogHelper;

import java.util.Locale;

import util.ToastHelper;

import org.json.JSONException;

public class ProxySettingsActivity extends BaseToolbarActivity {

    /**
     * menu is assigned only in onCreateOptionsMenu, so setSelectionGroupVisible must not run
     * before the menu is inflated.
     */
    public Menu menu;
    public MenuItem selectItem;
    public EmptyRecyclerView recyclerView;
    public ProxyListAdapter adapter;
    /**
     * importHelper is created in onCreate and released and nulled in onDestroy; its callback
     * imports the pasted JSON through the adapter.
     */
    public ImportDialogHelper importHelper;

    /**
     * What the adapter reaches the screen through, for the title and the menu groups.
     */
    public static final class ProxySettingsHost {
        public final ProxySettingsActivity activity;

        public ProxySettingsHost(ProxySettingsActivity activity) {
            this.activity = activity;
        }

        public ProxySettingsActivity getActivity() {
            return activity;
        }
    }

    /**
     * Shows one of the two groups and hides the other: f62 is shown and e62 hidden when visible is
     * true, and the reverse otherwise, so exactly one is visible after each call.
     */
    public final void setSelectionGroupVisible(boolean visible) {
        if (visible) {
            menu.setGroupVisible(R.id.f62, true);
            menu.setGroupVisible(R.id.e62, false);
        } else {
            menu.setGroupVisible(R.id.f62, false);
            menu.setGroupVisible(R.id.e62, true);
        }
    }

    @Override
    public final void onBackPressed() {
        // With any profile ticked, back only clears the selection and the screen stays open; a
        // second back then leaves.
        if (adapter != null && adapter.checkedItems.size() > 0) {
            adapter.selectAll(false);
        } else {
            try {
                // Leaving returns RESULT_OK with the adapter's current profiles as JSON. If export
                // throws, the RESULT_CANCELED set in onCreate stands and the screen still closes.
                setResult(RESULT_OK, new Intent().putExtra("json", adapter.exportConfig()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelled by default, so the result is RESULT_OK only when the screen is left through
        // onBackPressed, which home also calls.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.b4);
        setTitle(R.string.proxy_title);

        LinearLayout empty = findViewById(R.id.b39);

        recyclerView = findViewById(R.id.e90);
        recyclerView.setEmptyView(empty);
        recyclerView.setHasFixedSize(true);
        // Television devices get a two-column grid and other devices a single list;
        // onCreateOptionsMenu reads this choice back to tick the matching menu item.
        recyclerView.setLayoutManager(DeviceUtils.isTelevision(this) ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Saved state takes precedence, so a recreated screen keeps its edits; the intent extra is
        // read when there is no saved "json".
        String json = savedInstanceState != null ? savedInstanceState.getString("json") : null;

        if (json == null)
            json = getIntent().getStringExtra("json");

        adapter = new ProxyListAdapter(Ssh2Model.parseProxyConfig(json));
        adapter.host = new ProxySettingsHost(this);

        recyclerView.setAdapter(adapter);

        // The "addProxy" action opens the editor for a new profile right away, once: not again
        // when the screen is recreated.
        if (savedInstanceState == null && getIntent().getAction() != null && getIntent().getAction().equals("addProxy")) {
            adapter.showEditDialog(this, null);
        }

        // importProxies' return value goes into the success message; zero or less shows the
        // failure message instead.
        importHelper = new ImportDialogHelper(this, jsonString -> {
            int count = adapter.importProxies(jsonString);

            if (count > 0)
                ToastHelper.show(ProxySettingsActivity.this, String.format(getString(R.string.success_import_bulk), count));
            else
                ToastHelper.show(ProxySettingsActivity.this, getString(R.string.fail_process_config));
        });
    }

    @Override
    public final void onDestroy() {
        // The host is cleared so the adapter keeps no reference to the destroyed activity; the
        // launchers are unregistered because they were registered when the activity was
        // constructed.
        adapter.host = null;
        importHelper.release();
        importHelper = null;
        scanLauncher.unregister();
        permissionLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.f0, menu);

        this.menu = menu;

        selectItem = menu.findItem(R.id.d16);
        MenuItem gridItem = menu.findItem(R.id.e18);
        MenuItem listItem = menu.findItem(R.id.f18);

        // Each handler flips its own check state. Only when the item turns on does it swap the
        // layout manager, reattach the adapter and rebind every row.
        gridItem.setOnMenuItemClickListener(item -> {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            return true;
        });

        listItem.setOnMenuItemClickListener(item -> {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            return true;
        });

        // GridLayoutManager extends LinearLayoutManager, so the grid test has to come first;
        // otherwise a grid would tick the list item.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            gridItem.setChecked(true);
        else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            listItem.setChecked(true);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Home with a selection clears the selection instead of leaving, as onBackPressed does.
        if (id == android.R.id.home && adapter.checkedItems.size() > 0) {
            adapter.selectAll(false);
            return true;
        }

        if (id == R.id.d8) {
            adapter.showEditDialog(this, null);
        } else if (id == R.id.d16) {
            adapter.selectAll(true);
        } else if (id == R.id.c12) {
            // The yes button (BUTTON_POSITIVE, -1) carries the delete listener built on the
            // adapter; no is BUTTON_NEGATIVE, -2.
            DeleteSelectedClickListener deleteListener = new DeleteSelectedClickListener(adapter);
            AlertDialog removeDialog = new AlertDialog.Builder(this).create();
            removeDialog.setTitle(getString(R.string.remove_profile_title));
            removeDialog.setMessage(getString(R.string.remove_profile_prompt));
            removeDialog.setButton(-2, removeDialog.getContext().getString(R.string.no), new CancelListener());
            removeDialog.setButton(-1, removeDialog.getContext().getString(R.string.yes), deleteListener);
            removeDialog.setOnDismissListener(new DismissListener(removeDialog));
            removeDialog.show();
        } else if (id == R.id.a13) {
            importHelper.show();
        } else if (id == R.id.u16) {
            try {
                StringBuilder builder = new StringBuilder();
                int shared = 0;
                int failed = 0;
                // Locked profiles are skipped. Each profile that throws counts as failed without
                // stopping the loop, and both counts go into the status message.
                for (ProxyModel model : adapter.checkedItems) {
                    try {
                        if (model.isLocked()) {
                            continue;
                        }
                        // This line is reached only for unlocked profiles, so toLink is passed
                        // false. Example: three ticked profiles, one locked and one throwing, give
                        // shared 1 and failed 1, and the locked one is counted in neither.
                        builder.append(model.toLink(model.isLocked()));
                        builder.append("\n");
                        shared++;
                    } catch (Exception e) {
                        failed++;
                    }
                }
                DeviceUtils.shareText(this, builder.toString());
                ToastHelper.show(this, String.format(Locale.ENGLISH, getString(R.string.share_selected_profile_status), shared, failed));
                // The selection is cleared after sharing, whether or not any profile was shared.
                adapter.selectAll(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.b15) {
            // Scanning starts with the camera permission request; permissionLauncher's callback
            // opens the scanner only when permission is granted.
            permissionLauncher.launch(QrCodeScannerActivity.getCameraPermissions(), null);
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            // If export fails, no "json" is stored, and a recreated screen then rebuilds from the
            // intent extra.
            outState.putString("json", adapter.exportConfig());
        } catch (Exception ignored) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. A result is imported only when it has RESULT_OK, an intent
     * and a non-empty "EXTRA_SCAN_RESULT"; otherwise nothing is shown.
     */
    public final ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    String data = result.getData().getStringExtra("EXTRA_SCAN_RESULT");
                    if (!TextUtils.isEmpty(data)) {
                        int count = adapter.importProxies(data);
                        if (count > 0)
                            ToastHelper.show(ProxySettingsActivity.this, String.format(Locale.ENGLISH, getString(R.string.success_import_bulk), count));
                        else
                            ToastHelper.show(ProxySettingsActivity.this, getString(R.string.fail_process_config));
                    }
                }
            }
    );

    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // The rationale flag is read for the first camera permission only.
                boolean shouldShowRequestPermissionRationale =
                        shouldShowRequestPermissionRationale(QrCodeScannerActivity.getCameraPermissions()[0]);
                boolean allGranted = false;
                // allGranted takes the first value in the result map and then stops, so that one
                // entry decides.
                for (Boolean value : result.values()) {
                    allGranted = value;
                    break;
                }
                if (allGranted) {
                    Intent intent = new Intent(ProxySettingsActivity.this, QrCodeScannerActivity.class);
                    // The extra names this class to the scanner; the scanner's result returns
                    // through scanLauncher.
                    intent.putExtra("EXTRA_OBJECT_SCANNER_CLASS", ProxySettingsActivity.class.getName());
                    scanLauncher.launch(intent, null);
                } else {
                    // A refusal that needs no rationale, as after a permanent denial, shows a
                    // toast and opens the app settings; a refusal that needs one does nothing
                    // here.
                    if (!shouldShowRequestPermissionRationale) {
                        ToastHelper.show(ProxySettingsActivity.this, "You need to allow camera permission");
                        DeviceUtils.openAppSettings(ProxySettingsActivity.this);
                    }
                }
            }
    );

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rows are disabled while ServiceConnector.sessionRunning is set. The rebind makes
            // existing rows pick up the flag.
            adapter.itemsEnabled = !ServiceConnector.sessionRunning;
            adapter.notifyDataSetChanged();
        }
    }
}
