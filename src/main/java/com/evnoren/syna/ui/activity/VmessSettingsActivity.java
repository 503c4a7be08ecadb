/*
 * VMess editor: fills user id, alterId and encryption from a stored profile, or presets alterId 0.
 * buildProfile requires the id, builds the stream part, reads alterId as a number, then writes all
 * four values.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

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

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_vmess, R.string.vmess_xray);
        uuidField = findViewById(R.id.editor_uuid);
        alterIdField = findViewById(R.id.editor_alter_id);
        methodSpinner = findViewById(R.id.editor_method);
        if (loadStream()) {
            uuidField.setText(model.getUserId());
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            alterIdField.setText(String.format(Locale.ENGLISH, "%d", model.getAlterId()));
            setupSpinner(methodSpinner, R.array.editor_vmess_security, model.getEncryptMethod());
        } else {
            alterIdField.setText("0");
            // A null selection leaves the spinner without a preset entry.
            setupSpinner(methodSpinner, R.array.editor_vmess_security, null);
        }
    }

    @Override
    public V2RayModel buildProfile() {
        V2RayModel built = requireText(uuidField) ? buildModel() : null;
        // alterId is read only after a successful build; a null from either step returns null.
        Integer alterId = built == null ? null : readNumber(alterIdField);
        if (alterId == null) {
            return null;
        }
        built.setAlterId(alterId);
        built.setProtocol("vmess");
        built.setUserId(uuidField.getText().toString());
        // The spinner's text is the chosen entry.
        built.setEncryptMethod(methodSpinner.getText().toString());
        return built;
    }
}
