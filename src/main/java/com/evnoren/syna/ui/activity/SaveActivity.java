/*
 * Exports a configuration, received as Gson JSON in the intent's "config" extra, to a named ".nm"
 * file, and lets the user choose with check boxes which parts are marked locked. onCreate parses
 * the config and then enables and presets each box from what the config holds. onClickMulti keeps
 * the three dependent boxes (prevent Wi-Fi, keep-alive, prevent root) enabled only while the multi
 * box or a lockable part is ticked. The save menu item resolves the path and asks before
 * overwriting an existing file; saveConfig then writes values from config, together with the
 * boxes' states, through MainJSON. config is closed in onDestroy.
 */
package com.evnoren.syna.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoren.syna.R;
import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.SshModel;

import adapter.ProxyAdapter;
import ads.DeviceUtils;
import ads.DocumentInfo;
import util.ToastHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SaveActivity extends BaseActivity {
    /**
     * pickedPath is set by the dialog that opens when pickFileCheckBox is ticked and reset to ""
     * on cancel. It goes to attachFile only while that box is still ticked.
     */
    public String pickedPath;
    public TextInputEditText noteEditText;
    /**
     * Kept so that a second save tap while this dialog is showing doesn't open another one.
     */
    public AlertDialog overwriteDialog;
    public ProxyAdapter profileAdapter;
    public TextInputEditText nameEditText;
    public CheckBox sniCheckBox, expireCheckBox, keepAliveCheckBox, proxyCheckBox, rrCheckBox,
            payloadCheckBox, multiCheckBox, preventRootCheckBox, preventWifiCheckBox,
            pickFileCheckBox;
    public MainJSON.ConfigResult config;
    /**
     * expireDate starts empty; saveConfig writes it only while expireCheckBox is ticked and writes
     * "" otherwise.
     */
    public String expireDate = "";
    public static final int NO_FLAGS = 0;

    /**
     * Each failure throws with a message that onCreate shows as a toast before finishing, and Gson
     * errors go the same way. The anonymous TypeToken subclass supplies ConfigResult as the target
     * Type.
     */
    public static MainJSON.ConfigResult parseConfig(Intent intent) throws Exception {
        if (intent == null) throw new Exception("Intent is empty");
        String configJson = intent.getStringExtra("config");
        if (configJson == null) throw new Exception("Missing configuration in intent");
        Type type = new TypeToken<MainJSON.ConfigResult>() {
        }.getType();
        return (MainJSON.ConfigResult) new Gson().fromJson(configJson, type);
    }

    /**
     * The click arrives after the box has toggled, so the picker opens only when the box is being
     * ticked.
     */
    public void SetExpiry_OnClick(View v) {
        if (expireCheckBox.isChecked()) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    SaveActivity.this,
                    new DatePickerListener(this),
                    year,
                    month,
                    day);
            datePickerDialog.setOnCancelListener(new SaveCancelListener(this));
            // The minimum date is now plus 86,400,000 ms (24 × 60 × 60 × 1000), so the earliest
            // day that can be picked is the next one.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            datePickerDialog.show();
        }
    }

    /**
     * MainJSON is closed, and so the file written, by try-with-resources. Any exception, including
     * from attachFile or the write, reaches the catch, and the activity stays open so the user can
     * retry.
     */
    public final void saveConfig(String outputPath) {
        try (MainJSON mainJSON = new MainJSON(this, outputPath)) {
            mainJSON.configResult.versionCode = 643;

            // Each locked flag comes from its box, while the values themselves (payload, SNI, rr
            // settings, SSH profiles, indexes and ctrl flags) are copied unchanged from config.
            String payload = config.payload.value;

            boolean payloadEnabled = payloadCheckBox.isChecked();
            mainJSON.configResult.payload.locked = payloadEnabled;
            mainJSON.configResult.payload.value = payload;

            // The written list is activeProxies followed by lockedProxies, in a new list so a
            // second save writes the same.
            ArrayList<ProxyModel> proxies = new ArrayList<>(profileAdapter.activeProxies);
            proxies.addAll(profileAdapter.lockedProxies);
            int index = config.proxyIndex;
            mainJSON.configResult.proxyProfiles = proxies;
            mainJSON.configResult.proxyIndex = index;

            boolean bypass = config.ctrl.useHttp;
            mainJSON.configResult.ctrl.useHttp = bypass;

            String sni = config.sni.value;

            boolean sniEnabled = sniCheckBox.isChecked();
            mainJSON.configResult.sni.value = sni;
            mainJSON.configResult.sni.locked = sniEnabled;

            bypass = config.ctrl.useTls;
            mainJSON.configResult.ctrl.useTls = bypass;

            String note = noteEditText.getText().toString();
            mainJSON.configResult.note = note;

            int rrmode = config.rr.index;
            String address = config.rr.manual;

            boolean rregx = rrCheckBox.isChecked();
            String extra = config.rr.placement;
            mainJSON.configResult.rr.index = rrmode;
            mainJSON.configResult.rr.manual = address;
            mainJSON.configResult.rr.locked = rregx;
            mainJSON.configResult.rr.placement = extra;

            boolean disableNetwork = preventWifiCheckBox.isChecked();
            mainJSON.configResult.preventWifi = disableNetwork;

            ArrayList<SshModel> sshProfiles = config.sshProfiles;
            int sshIndex = config.sshIndex;
            mainJSON.configResult.sshProfiles = sshProfiles;
            mainJSON.configResult.sshIndex = sshIndex;

            bypass = config.ctrl.flagC;
            mainJSON.configResult.ctrl.flagC = bypass;

            boolean useRoot = preventRootCheckBox.isChecked();
            mainJSON.configResult.preventRoot = useRoot;

            if (pickFileCheckBox.isChecked()) {
                mainJSON.attachFile(pickedPath);
            }

            String expire = expireCheckBox.isChecked() ? expireDate : "";
            mainJSON.configResult.expire = expire;

            boolean autoFlushCache = keepAliveCheckBox.isChecked();
            // The keep-alive box's state goes through setShareFlag, not through a configResult
            // field.
            mainJSON.setShareFlag(autoFlushCache);
        } catch (Exception e) {
            String message = getString(R.string.failed_save_config) + ": " + e.getMessage();
            ToastHelper.show(SaveActivity.this, message);
            return;
        }
        // The file is written when MainJSON closes, so success is told only after that.
        String message = getString(R.string.config_exported_success) + " " + shownPath(this, outputPath);
        ToastHelper.show(SaveActivity.this, message);
        finish();
    }


    /**
     * The view argument is never read, which is why onCreate can call this with null. checked is
     * true when the multi box or any of the proxy, SNI, payload or rr boxes is ticked.
     */
    public void onClickMulti(View view) {
        boolean checked = multiCheckBox.isChecked();
        checked = checked || proxyCheckBox.isChecked() || sniCheckBox.isChecked() || payloadCheckBox.isChecked()
                || proxyCheckBox.isChecked() || rrCheckBox.isChecked();

        // keepAlive additionally needs no locked profile in config. Proxy profiles are checked
        // first, and SSH profiles only if no locked proxy was found.
        boolean hasProxyProfile = false;
        ArrayList<ProxyModel> proxies = config.proxyProfiles;
        if (proxies != null) {
            for (ProxyModel proxyModel : proxies) {
                if (proxyModel.isLocked()) {
                    hasProxyProfile = true;
                    break;
                }
            }
        }
        if (!hasProxyProfile) {
            ArrayList<SshModel> configSshProfiles = config.sshProfiles;
            if (configSshProfiles != null) {
                for (SshModel sshModel : configSshProfiles) {
                    if (sshModel.isLocked()) {
                        hasProxyProfile = true;
                        break;
                    }
                }
            }
        }

        preventWifiCheckBox.setEnabled(checked);
        keepAliveCheckBox.setEnabled(!hasProxyProfile && checked);
        preventRootCheckBox.setEnabled(checked);
        // Turning the group off also clears all three boxes, so none of them is written as ticked
        // while the group is off.
        if (!checked) {
            preventWifiCheckBox.setChecked(false);
            keepAliveCheckBox.setChecked(false);
            preventRootCheckBox.setChecked(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e5);

        try {
            // If the config is missing or can't be parsed, the screen closes before any view is
            // bound, which leaves config null for onDestroy.
            config = parseConfig(getIntent());
        } catch (Exception e) {
            ToastHelper.show(SaveActivity.this, e.getMessage());
            finish();
            return;
        }

        expireCheckBox = findViewById(R.id.d95);
        multiCheckBox = findViewById(R.id.f60);
        nameEditText = findViewById(R.id.d91);
        payloadCheckBox = findViewById(R.id.c60);
        sniCheckBox = findViewById(R.id.u60);
        proxyCheckBox = findViewById(R.id.d60);
        preventWifiCheckBox = findViewById(R.id.u83);
        rrCheckBox = findViewById(R.id.e60);
        noteEditText = findViewById(R.id.c28);
        keepAliveCheckBox = findViewById(R.id.c2);
        pickFileCheckBox = findViewById(R.id.c52);
        preventRootCheckBox = findViewById(R.id.u73);

        // Ticking the box opens DeviceUtils.showHwidDialog. onSave stores the returned string as
        // pickedPath; onCancel clears it and unticks the box, which re-enters this listener with
        // isChecked false and does nothing.
        pickFileCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DeviceUtils.HwidListener listener = new DeviceUtils.HwidListener() {
                    @Override
                    public void onCancel() {
                        pickedPath = "";
                        pickFileCheckBox.setChecked(false);
                    }

                    @Override
                    public void onSave(String hwid) {
                        pickedPath = hwid;
                    }
                };
                DeviceUtils.showHwidDialog(SaveActivity.this, listener);
            }
        });

        // A tap released over the right compound drawable (index 2 of getCompoundDrawables)
        // previews the note. Non-blank text that contains an HTML tag is rendered into a dialog;
        // other text gets a toast saying why not. The event is consumed only when the dialog
        // opens, and returning false lets the field handle every other touch as usual.
        noteEditText.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (noteEditText.getRight() - noteEditText.getCompoundDrawables()[2].getBounds().width())) {
                    if (!noteEditText.getText().toString().trim().equals("")) {
                        if (DeviceUtils.containsHtmlTag(noteEditText.getText().toString())) {
                            AlertDialog alertDialog = new AlertDialog.Builder(SaveActivity.this).create();
                            CharSequence title = DeviceUtils.fromHtmlTrimmed(noteEditText.getText().toString());
                            View dialogLayout = getLayoutInflater().inflate(R.layout.e11, null);
                            TextInputLayout textInputLayout = dialogLayout.findViewById(R.id.a51);
                            textInputLayout.getEditText().setText(title);
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setView(dialogLayout);
                            alertDialog.show();
                            return true;
                        } else
                            ToastHelper.show(SaveActivity.this, getString(R.string.message_no_html));
                    } else
                        ToastHelper.show(SaveActivity.this, getString(R.string.message_no_empty));
                }
            }
            return false;
        });

        profileAdapter = new ProxyAdapter();
        profileAdapter.setProxies(config.proxyProfiles);

        // The rr box is usable only when rr.index is 0 and a manual value exists.
        rrCheckBox.setEnabled(config.rr.index == 0 && !TextUtils.isEmpty(config.rr.manual));

        // The SNI and payload boxes each start enabled and ticked exactly when the config has a
        // non-empty value for them.
        boolean sni = !TextUtils.isEmpty(config.sni.value);
        sniCheckBox.setEnabled(sni);
        sniCheckBox.setChecked(sni);

        boolean payload = !TextUtils.isEmpty(config.payload.value);
        payloadCheckBox.setEnabled(payload);
        payloadCheckBox.setChecked(payload);

        // Locking proxies needs at least one proxy that the adapter lists as active.
        proxyCheckBox.setEnabled(!profileAdapter.activeProxies.isEmpty());

        expireCheckBox.setOnClickListener(v -> SetExpiry_OnClick(v));

        rrCheckBox.setOnClickListener(this::onClickMulti);

        sniCheckBox.setOnClickListener(this::onClickMulti);

        payloadCheckBox.setOnClickListener(this::onClickMulti);

        multiCheckBox.setOnClickListener(new SelectAllClickListener(this, 0));

        ProxySelectionChangeListener proxySelectionListener = new ProxySelectionChangeListener(this);
        // Ticking proxy unticks keep-alive through performClick, so keep-alive's click handling
        // runs as it would for a user tap, and then disables it. Unticking proxy re-enables
        // keep-alive only while the multi box is ticked.
        proxyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            proxySelectionListener.onCheckedChanged(buttonView, isChecked);
            if (isChecked) {
                if (keepAliveCheckBox.isChecked())
                    keepAliveCheckBox.performClick();
                keepAliveCheckBox.setEnabled(false);
            } else {
                keepAliveCheckBox.setEnabled(multiCheckBox.isChecked());
            }
        });

        // CompoundButton toggles, and so fires the checked-change listener above, before this
        // click listener runs; isChecked already shows the new state here.
        proxyCheckBox.setOnClickListener(v -> {
            if (proxyCheckBox.isChecked()) showProxyLockDialog();
            onClickMulti(v);
        });

        // Sets the initial enabled state of the dependent boxes from the preset boxes and the
        // config.
        onClickMulti(null);
    }

    /**
     * Lists the proxies that are not locked yet; the ticked ones are locked in the file. OK needs
     * at least one; cancel unticks the proxy box.
     */
    public final void showProxyLockDialog() {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(profileAdapter);
        AlertDialog dialog = new AlertDialog.Builder(SaveActivity.this).create();
        dialog.setTitle(getString(R.string.lock_proxy_profiles));
        dialog.setView(recyclerView);
        // Back and outside taps can't dismiss the dialog, so it closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setButton(-1, getString(R.string.done), new DismissDialogClickListener());
        dialog.setButton(-2, getString(R.string.cancel), new ClearSelectionClickListener(this, profileAdapter));
        dialog.setOnShowListener(new DialogResizeListener(dialog, recyclerView, this));
        dialog.setOnDismissListener(new DialogDismissCleanupListener(dialog, recyclerView, this));
        dialog.show();
        // Replacing the listener after show keeps the dialog open when no proxy is ticked.
        dialog.getButton(-1).setOnClickListener(new RemarkValidationClickListener(this, profileAdapter, profileAdapter, dialog));
    }

    /**
     * Where the export success message says the file went.
     */
    static String shownPath(Context context, String outputPath) {
        // From Android 10 (API 29) on, outputPath is parsed as a URI and shown as relative path
        // plus display name; for example "Documents/" and "a.nm" give "Documents/a.nm". With no
        // relative path, or on older versions, the raw path is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DocumentInfo documentInfo = new DocumentInfo(context, Uri.parse(outputPath));
            if (!TextUtils.isEmpty(documentInfo.relativePath))
                outputPath = documentInfo.relativePath + documentInfo.displayName;
        }
        return outputPath;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.a15) {
            String name = nameEditText.getText().toString();
            // An empty name returns false, and nothing is written.
            if (TextUtils.isEmpty(name)) {
                ToastHelper.show(SaveActivity.this, getString(R.string.config_name_empty));
                return false;
            }
            // The extension is appended before the lookup, so "work" becomes "work.nm"; the
            // overwrite prompt still shows the typed name without it.
            name = name + ".nm";
            // Existence is checked before the path is resolved. If resolvePath fails, its message
            // is shown as a toast and nothing is saved.
            boolean exists = MainJSON.exists(this, name);
            String outputPath;
            try {
                outputPath = MainJSON.resolvePath(this, name);
            } catch (Exception e) {
                ToastHelper.show(SaveActivity.this, e.getMessage());
                return super.onOptionsItemSelected(item);
            }
            if (exists) {
                // When the file already exists, saving waits for yes in the overwrite dialog, and
                // SaveConfirmClickListener receives the resolved path. A dialog that is already
                // showing is not opened a second time.
                SaveConfirmClickListener listener = new SaveConfirmClickListener(this, outputPath);
                if (overwriteDialog != null && overwriteDialog.isShowing())
                    return super.onOptionsItemSelected(item);
                overwriteDialog = new AlertDialog.Builder(SaveActivity.this).create();
                overwriteDialog.setTitle(getString(R.string.file_exists));
                overwriteDialog.setMessage(String.format(Locale.ENGLISH, getString(R.string.file_exists_prompt), nameEditText.getText().toString()));
                overwriteDialog.setButton(-1, getString(R.string.yes), listener);
                overwriteDialog.setButton(-2, getString(R.string.no), new DismissDialogClickListener());
                overwriteDialog.show();
            } else
                saveConfig(outputPath);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // config is null when parsing failed in onCreate, so close runs only for a config that was
        // parsed.
        if (config != null) {
            config.close();
            config = null;
        }
        super.onDestroy();
    }

}
