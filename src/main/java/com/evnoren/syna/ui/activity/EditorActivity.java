package com.evnoren.syna.ui.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;

import base.BaseSettingsActivity;

/**
 * A screen that edits one thing: the save item of menu d1 calls save(), the toolbar's up arrow
 * closes it unsaved.
 */
public class EditorActivity extends BaseSettingsActivity {

    /**
     * Saves what the fields hold and closes the screen; a refused field leaves it open.
     */
    public void save() {
    }

    /**
     * Shows the required-field error on the first empty field and returns false.
     */
    public boolean requireText(TextInputEditText... fields) {
        for (TextInputEditText field : fields) {
            if (field.getText().toString().isEmpty()) {
                field.setError(getString(R.string.field_required));
                field.requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
