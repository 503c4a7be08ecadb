package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * VLESS profile: the stream settings of the base (flow included) plus the user id.
 */
public class VlessSettingsActivity extends V2RayConfigEditActivity {

    public TextInputEditText uuidField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_vless);
        setupToolbar(R.string.editor_vless);
        uuidField = findViewById(R.id.editor_uuid);
        bindViews();
        if (action.equals("edit")) {
            loadModel();
            if (isFinishing()) {
                return;
            }
            uuidField.setText(model.getUserId());
        } else {
            setDefaultValues();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            if (uuidField.getText().toString().isEmpty()) {
                uuidField.setError(getString(R.string.field_required));
                uuidField.requestFocus();
                return true;
            }
            V2RayModel built = buildModel();
            if (built == null) {
                return true;
            }
            built.setProtocol("vless");
            built.setUserId(uuidField.getText().toString());
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
