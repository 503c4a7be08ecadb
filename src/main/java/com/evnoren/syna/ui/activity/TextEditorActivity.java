/*
 * Edits a raw Xray JSON config. onCreateEditor binds the editor and a horizontal bar of symbol
 * keys whose adapter reaches this activity through a SymbolBarHost; onDestroy breaks that link.
 * buildProfile has the core test the JSON, then writes it, protocol "xray" and any remarks onto
 * the stored model or a new one.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

import adapter.SymbolKeyAdapter;
import util.ToastHelper;
import zalvatro.Zalvatro;

/**
 * Editor of a whole Xray JSON config (protocol "xray"). The remarks come with the intent; the
 * JSON is checked by the core before it is saved. A bar of symbol keys inserts at the cursor.
 */
public class TextEditorActivity extends GroupActivity {

    public EditText editor;
    public RecyclerView symbolBar;
    public SymbolKeyAdapter symbolAdapter;

    /**
     * Gives the symbol keys the editor they write into.
     */
    public static final class SymbolBarHost {
        public final TextEditorActivity activity;

        public SymbolBarHost(TextEditorActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_text, R.string.xray_json);
        editor = findViewById(R.id.editor_text);
        symbolBar = findViewById(R.id.editor_symbols);
        symbolBar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        symbolAdapter = new SymbolKeyAdapter();
        symbolAdapter.host = new SymbolBarHost(this);
        symbolBar.setAdapter(symbolAdapter);
        // Loads the stored config only on a first start of an edit, so text kept across recreation
        // is not replaced.
        if (action.equals("edit") && loadProfile() && savedInstanceState == null) {
            editor.setText(model.getConfig());
        }
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's link so it holds no reference to the destroyed activity.
        if (symbolAdapter != null) {
            symbolAdapter.host = null;
        }
        super.onDestroy();
    }

    @Override
    public V2RayModel buildProfile() {
        String json = editor.getText().toString();
        try {
            // Any exception rejects the config; its message goes to a toast (a null message shows
            // as "null") and null is returned, so nothing is saved.
            Zalvatro.v2RayTestConfig(json);
        } catch (Exception e) {
            ToastHelper.show(this, getString(R.string.invalid_config, String.valueOf(e.getMessage())));
            return null;
        }
        // Editing reuses model, keeping its id and other fields.
        V2RayModel built = action.equals("edit") ? model : new V2RayModel();
        built.setProtocol("xray");
        String remarks = getIntent().getStringExtra("remarks");
        // Without the extra, an edited profile keeps its remarks and a new one gets none.
        if (remarks != null) {
            built.setRemarks(remarks);
        }
        built.setConfig(json);
        return built;
    }
}
