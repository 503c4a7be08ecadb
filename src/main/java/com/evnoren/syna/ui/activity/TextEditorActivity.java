package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_text);
        setupToolbar(R.string.xray_json);
        editor = findViewById(R.id.editor_text);
        symbolBar = findViewById(R.id.editor_symbols);
        symbolBar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        symbolAdapter = new SymbolKeyAdapter();
        symbolAdapter.host = new SymbolBarHost(this);
        symbolBar.setAdapter(symbolAdapter);
        if (action.equals("edit")) {
            try {
                model = dao.getById(getIntent().getLongExtra("id", -1));
                if (model == null) {
                    throw new Exception("config is null");
                }
            } catch (Exception e) {
                finish();
                return;
            }
            if (savedInstanceState == null) {
                editor.setText(model.getConfig());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (symbolAdapter != null) {
            symbolAdapter.host = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            String json = editor.getText().toString();
            try {
                Zalvatro.v2RayTestConfig(json);
            } catch (Exception e) {
                ToastHelper.show(this, getString(R.string.invalid_config, String.valueOf(e.getMessage())));
                return true;
            }
            V2RayModel built = action.equals("edit") ? model : new V2RayModel();
            built.setProtocol("xray");
            String remarks = getIntent().getStringExtra("remarks");
            if (remarks != null) {
                built.setRemarks(remarks);
            }
            built.setConfig(json);
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
