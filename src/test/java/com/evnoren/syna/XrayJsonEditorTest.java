/*
 * Checks that the Xray JSON editor refuses to save text that is not valid JSON and that its symbol
 * bar inserts characters at the cursor. It also checks that a valid config is stored as an "xray"
 * profile. The remarks and group id come from the extras the editor was opened with. The saved row
 * is read back through the id returned in the result intent.
 */
package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.ui.activity.TextEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Xray JSON editor as ProfileAdapter's JSON dialog opens it (remarks, group_id).
 */
@RunWith(RobolectricTestRunner.class)
public class XrayJsonEditorTest {

    @Test
    public void validJsonIsSavedInvalidRefusedAndTheSymbolBarInserts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditorActivity.class)
                .setAction("add").putExtra("remarks", "my xray").putExtra("group_id", 5L);
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().visible().get();
        EditText text = editor.findViewById(R.id.editor_text);

        text.setText("{\"outbounds\": [");
        shadowOf(editor).clickMenuItem(R.id.editor_save);
        // The unclosed array fails validation, so saving leaves the editor open.
        assertFalse(editor.isFinishing());

        // the symbol keys write at the cursor: "]" then "}"
        text.setSelection(text.length());
        RecyclerView bar = editor.findViewById(R.id.editor_symbols);
        // Measuring with zero specs means unspecified size, and the later layout to 2000 by 100
        // makes the bar's symbol buttons exist as view holders.
        bar.measure(0, 0);
        bar.layout(0, 0, 2000, 100);
        bar.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The cursor is moved to the end again, so the second symbol is appended after the first
        // rather than inserted before it.
        text.setSelection(text.length());
        bar.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("{\"outbounds\": []}", text.getText().toString());

        shadowOf(editor).clickMenuItem(R.id.editor_save);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The new row's id comes back as the "id" extra, with -1 as the default if it is missing,
        // and is used to load the stored profile.
        long id = shadowOf(editor).getResultIntent().getLongExtra("id", -1);
        V2RayModel saved = DbManager.getInstance(editor).v2RayDao().getById(id);
        assertEquals("xray", saved.getProtocol());
        assertEquals("my xray", saved.getRemarks());
        assertEquals(5L, saved.getGroupId());
        assertEquals("{\"outbounds\": []}", saved.getConfig());
    }
}
