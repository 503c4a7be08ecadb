package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

import java.util.Locale;

/**
 * VMess profile: the stream settings of the base plus user id, alterId and encryption.
 */
public class VmessSettingsActivity extends V2RayConfigEditActivity {

    public TextInputEditText uuidField, alterIdField;
    public CustomSpinner methodSpinner;
    public ArrayAdapter<String> methodAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_vmess);
        setupToolbar(R.string.editor_vmess);
        uuidField = findViewById(R.id.editor_uuid);
        alterIdField = findViewById(R.id.editor_alter_id);
        methodSpinner = findViewById(R.id.editor_method);
        methodAdapter = createArrayAdapter(this, R.array.editor_vmess_security);
        methodSpinner.setAdapter(methodAdapter);
        bindViews();
        if (action.equals("edit")) {
            loadModel();
            if (isFinishing()) {
                return;
            }
            uuidField.setText(model.getUserId());
            alterIdField.setText(String.format(Locale.ENGLISH, "%d", model.getAlterId()));
            int position = methodAdapter.getPosition(model.getEncryptMethod());
            methodSpinner.setText(methodAdapter.getItem(position == -1 ? 0 : position), false);
        } else {
            setDefaultValues();
            alterIdField.setText("0");
            methodSpinner.setText(methodAdapter.getItem(0), false);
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
            try {
                built.setAlterId(Integer.parseInt(alterIdField.getText().toString()));
            } catch (Exception e) {
                alterIdField.setError(getString(R.string.invalid_number_format));
                alterIdField.requestFocus();
                return true;
            }
            built.setProtocol("vmess");
            built.setUserId(uuidField.getText().toString());
            built.setEncryptMethod(methodSpinner.getText().toString());
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
