/*
 * VLESS editor: the user id is filled when loadStream() finds a stored profile; buildProfile
 * requires that id before calling buildModel, then sets protocol "vless" and the id, or returns
 * null.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * VLESS profile: the stream settings of the base (flow included) plus the user id.
 */
public class VlessSettingsActivity extends V2RayConfigEditActivity {

    public TextInputEditText uuidField;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_vless, R.string.vless_xray);
        uuidField = findViewById(R.id.editor_uuid);
        if (loadStream()) {
            uuidField.setText(model.getUserId());
        }
    }

    @Override
    public V2RayModel buildProfile() {
        V2RayModel built = requireText(uuidField) ? buildModel() : null;
        if (built != null) {
            built.setProtocol("vless");
            built.setUserId(uuidField.getText().toString());
        }
        return built;
    }
}
