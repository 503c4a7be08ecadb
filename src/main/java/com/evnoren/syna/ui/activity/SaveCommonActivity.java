/*
 * Reads the profiles from the launching intent on create, and closes with a toast if they cannot
 * be parsed. The save menu item adds ".nm" to the typed name, resolves the output path, and then
 * either writes at once or first asks through an overwrite dialog when a file of that name exists.
 * confirmSave fills the MainJSON's configResult inside a try-with-resources block, so any
 * exception, including one thrown on close, shows the failure toast and keeps the screen open. The
 * expiry checkbox decides whether savedDate is written.
 */
package com.evnoren.syna.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.R;
import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.model.V2RayModel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Locale;

import util.ToastHelper;

/**
 * Writes the common profiles passed as "config" to a config file, optionally with an expiry date.
 */
public class SaveCommonActivity extends BaseActivity {
    public MainJSON.ConfigResult config;
    public TextInputEditText nameEditText;
    public CheckBox chkDisableTime;
    /**
     * Stays empty until a date is chosen; an empty value makes confirmSave write no expiry, even
     * with the box ticked.
     */
    public String savedDate = "";
    /**
     * Kept so that a second tap on save while the dialog is showing does not stack another one.
     */
    public AlertDialog overwriteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_common);
        try {
            config = SaveActivity.parseConfig(getIntent());
        } catch (Exception e) {
            ToastHelper.show(this, e.getMessage());
            finish();
            // The return skips wiring views on a screen that is already closing.
            return;
        }
        nameEditText = findViewById(R.id.save_common_name);
        chkDisableTime = findViewById(R.id.save_common_expire);
        chkDisableTime.setOnClickListener(new DisableTimeListener(this));
    }

    /**
     * Writes the file at outputPath and finishes; on failure the screen stays open.
     */
    public final void confirmSave(String outputPath) {
        try (MainJSON mainJSON = new MainJSON(this, outputPath)) {
            mainJSON.configResult.versionCode = 643;
            String expire = chkDisableTime.isChecked() ? savedDate : "";
            // Each profile carries the date in its extras, where the connect gate reads it.
            for (V2RayModel profile : config.commonProfiles) {
                // Profiles are only touched when there is a date, so without an expiry their
                // extras are saved as they came in.
                if (!expire.isEmpty()) profile.setOpts(profile.getExtras().put("expire", expire).toString());
            }
            mainJSON.configResult.commonProfiles = config.commonProfiles;
            mainJSON.configResult.expire = expire;
        } catch (Exception e) {
            ToastHelper.show(this, getString(R.string.failed_save_config) + ": " + e.getMessage());
            return;
        }
        ToastHelper.show(this, getString(R.string.config_exported_success) + " " + SaveActivity.shownPath(this, outputPath));
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.a15) {
            String name = nameEditText.getText().toString();
            // Only an empty name is refused; a name of spaces passes, and "home" becomes the file
            // name "home.nm".
            if (TextUtils.isEmpty(name)) {
                ToastHelper.show(this, getString(R.string.config_name_empty));
                return false;
            }
            name = name + ".nm";
            // The existence check runs before the path is resolved; if resolving throws, the item
            // still counts as handled and nothing is saved.
            boolean exists = MainJSON.exists(this, name);
            String outputPath;
            try {
                outputPath = MainJSON.resolvePath(this, name);
            } catch (Exception e) {
                ToastHelper.show(this, e.getMessage());
                return true;
            }
            if (exists) {
                if (overwriteDialog != null && overwriteDialog.isShowing()) return true;
                overwriteDialog = new AlertDialog.Builder(this).create();
                overwriteDialog.setTitle(getString(R.string.file_exists));
                // The prompt shows the name as typed, without the ".nm" suffix.
                overwriteDialog.setMessage(String.format(Locale.ENGLISH, getString(R.string.file_exists_prompt), nameEditText.getText().toString()));
                // -1 and -2 are the dialog's positive and negative button ids; only the positive
                // one goes on to confirmSave with the resolved path.
                overwriteDialog.setButton(-1, getString(R.string.yes), new SaveCommonConfirmListener(this, outputPath));
                overwriteDialog.setButton(-2, getString(R.string.no), new DismissDialogClickListener());
                overwriteDialog.show();
            } else {
                confirmSave(outputPath);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ticking the expiry box asks for the date, from tomorrow on; cancelling unticks it.
     */
    public static final class DisableTimeListener implements View.OnClickListener {
        public final SaveCommonActivity this$0;

        public DisableTimeListener(SaveCommonActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onClick(View v) {
            // The click arrives after the box has toggled, so unticking opens no dialog; a date
            // set earlier stays in savedDate but is ignored while the box is clear.
            if (!this$0.chkDisableTime.isChecked()) return;
            Calendar c = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(this$0, new SaveCommonDateListener(this),
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.setOnCancelListener(new SaveCommonCancelListener(this));
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int, so dates before
            // tomorrow cannot be picked.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            dialog.show();
        }
    }
}
