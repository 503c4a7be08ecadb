package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

import java.util.Locale;

public class GroupActivity extends BaseActivity {
    public V2RayModel model;
    public V2RayModel.Dao dao;
    public String action;
    public long groupId;

    public void finishWithResult() {
        setResult(-1, getIntent());
        finish();
    }

    /**
     * Inserts a new profile into the group or updates the loaded one, then finishes with its id.
     */
    public void saveModel(V2RayModel model) {
        if (action.equals("edit")) {
            dao.update(model);
        } else {
            model.id = dao.addToGroup(model, groupId);
        }
        getIntent().putExtra("id", model.id);
        finishWithResult();
    }

    /**
     * The editor layouts carry their own toolbar; it becomes the action bar unless the theme has one.
     */
    public void setupToolbar(int title) {
        Toolbar toolbar = findViewById(R.id.editor_toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(action.equals("edit") ? getString(R.string.edit_config, getString(title)) : getString(R.string.add_config, getString(title)));
    }

    /**
     * Shows the required-field error on an empty field and returns false.
     */
    public boolean requireText(TextInputEditText field) {
        if (field.getText().toString().isEmpty()) {
            field.setError(getString(R.string.field_required));
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Loads the profile named by the "id" extra into model and fills remarks, address and port;
     * a missing profile closes the screen.
     */
    public void loadServer(TextInputEditText remarks, TextInputEditText address, TextInputEditText port) {
        try {
            model = dao.getById(getIntent().getLongExtra("id", -1));
            if (model == null) {
                throw new Exception("config is null");
            }
        } catch (Exception e) {
            finish();
            return;
        }
        remarks.setText(model.getRemarks());
        address.setText(model.getHostname());
        port.setText(String.format(Locale.ENGLISH, "%d", model.getPort()));
    }

    /**
     * Checks address and port and returns the loaded model (edit) or a new one with remarks,
     * address and port set, or null when a field is refused.
     */
    public V2RayModel buildServer(TextInputEditText remarks, TextInputEditText address, TextInputEditText port) {
        if (!requireText(address) || !requireText(port)) {
            return null;
        }
        V2RayModel built = action.equals("edit") ? this.model : new V2RayModel();
        try {
            built.setPort(Integer.parseInt(port.getText().toString()));
        } catch (Exception e) {
            port.setError(getString(R.string.invalid_number_format));
            port.requestFocus();
            return null;
        }
        built.setRemarks(remarks.getText().toString());
        built.setHostname(address.getText().toString());
        return built;
    }

    /**
     * Fills the spinner with the array and shows value, or the first entry when value is not
     * listed.
     */
    public void setupSpinner(CustomSpinner spinner, int arrayId, String value) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.b27, getResources().getStringArray(arrayId));
        spinner.setAdapter(adapter);
        int position = adapter.getPosition(value);
        spinner.setText(adapter.getItem(position == -1 ? 0 : position), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The result stays 0 (cancelled) until finishWithResult sets -1 with the launching intent.
        setResult(0);
        this.action = getIntent().getAction();
        // -1 marks a missing group id. Intent values take priority over saved state.
        this.groupId = getIntent().getLongExtra("group_id", -1L);
        if (this.action == null && bundle != null) {
            this.action = bundle.getString("action");
        }
        if (this.groupId == -1 && bundle != null) {
            this.groupId = bundle.getLong("group_id", -1L);
        }
        // A missing action or group id closes the activity with a message, and dao stays null;
        // subclasses check isFinishing() before they go on.
        if (this.action == null) {
            util.ToastHelper.show(this, "Required action");
            finish();
        } else if (this.groupId == -1) {
            util.ToastHelper.show(this, getString(R.string.group_na_hint));
            finish();
        } else {
            this.dao = DbManager.getInstance(this).v2RayDao();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.action = bundle.getString("action");
        this.groupId = bundle.getLong("group_id");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("action", this.action);
        bundle.putLong("group_id", this.groupId);
    }
}
