package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.google.android.material.textfield.TextInputEditText;

import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

import java.util.Locale;

public class GroupActivity extends EditorActivity {
    public V2RayModel model;
    public V2RayModel.Dao dao;
    public String action;
    public long groupId;
    public TextInputEditText remarksField, addressField, portField;

    public void finishWithResult() {
        setResult(RESULT_OK, getIntent());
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
     * Saves the profile that buildProfile makes; a refused field (null) saves nothing.
     */
    @Override
    public void save() {
        V2RayModel built = buildProfile();
        if (built != null) {
            saveModel(built);
        }
    }

    /**
     * The profile with the editor's fields set, or null when a field is refused.
     */
    public V2RayModel buildProfile() {
        return null;
    }

    /**
     * Shows the editor's layout under the title "Add/Edit <title>" and binds the remarks, address
     * and port fields.
     */
    public void setupEditor(int layout, int title) {
        setContentView(layout);
        setTitle(action.equals("edit") ? getString(R.string.edit_config, getString(title)) : getString(R.string.add_config, getString(title)));
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
    }

    /**
     * Loads the profile named by the "id" extra into model; a missing profile closes the screen
     * and gives false.
     */
    public boolean loadProfile() {
        try {
            model = dao.getById(getIntent().getLongExtra("id", -1));
            if (model == null) {
                throw new Exception("config is null");
            }
        } catch (Exception e) {
            finish();
            return false;
        }
        return true;
    }

    /**
     * Sets up the editor's layout and fields, at the end of onCreate once action and group are
     * known.
     */
    public void onCreateEditor(Bundle savedInstanceState) {
    }

    /**
     * In edit mode loads the profile (see loadProfile) and fills remarks, address and port; true
     * when a profile was loaded, false for a new one or when the screen closes.
     */
    public boolean loadServer() {
        if (!action.equals("edit") || !loadProfile()) {
            return false;
        }
        remarksField.setText(model.getRemarks());
        addressField.setText(model.getHostname());
        portField.setText(String.format(Locale.ENGLISH, "%d", model.getPort()));
        return true;
    }

    /**
     * Checks the given fields, then address and port, and returns the loaded model (edit) or a
     * new one with remarks, address and port set, or null when a field is refused.
     */
    public V2RayModel buildServer(TextInputEditText... required) {
        if (!requireText(required) || !requireText(addressField, portField)) {
            return null;
        }
        V2RayModel built = action.equals("edit") ? this.model : new V2RayModel();
        Integer port = readNumber(portField);
        if (port == null) {
            return null;
        }
        built.setPort(port);
        built.setRemarks(remarksField.getText().toString());
        built.setHostname(addressField.getText().toString());
        return built;
    }

    /**
     * The field's whole number, or null with the invalid-number error on the field.
     */
    public Integer readNumber(TextInputEditText field) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (Exception e) {
            field.setError(getString(R.string.invalid_number_format));
            field.requestFocus();
            return null;
        }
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The result stays cancelled until finishWithResult sets RESULT_OK with the launching intent.
        setResult(RESULT_CANCELED);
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
        // otherwise the editor shows its fields.
        if (this.action == null) {
            util.ToastHelper.show(this, "Required action");
            finish();
        } else if (this.groupId == -1) {
            util.ToastHelper.show(this, getString(R.string.group_na_hint));
            finish();
        } else {
            this.dao = DbManager.getInstance(this).v2RayDao();
            onCreateEditor(bundle);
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
