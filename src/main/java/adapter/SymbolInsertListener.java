/*
 * Inserts the tapped symbol into the text editor at the start of its selection.
 */
package adapter;

import android.widget.EditText;

import com.evnoren.syna.ui.activity.TextEditorActivity;
import com.evnoren.syna.ui.activity.TextEditorActivity.SymbolBarHost;

public final class SymbolInsertListener implements android.view.View.OnClickListener {

   public final Character character;

   public final SymbolKeyAdapter.SymbolViewHolder holder;

   public SymbolInsertListener(SymbolKeyAdapter.SymbolViewHolder holder, Character character) {
      this.character = character;
      this.holder = holder;
   }

   @Override
   public void onClick(android.view.View view) {
      SymbolKeyAdapter owner = holder.adapter;
      SymbolBarHost host = owner.host;

      // With no host set, taps are ignored.
      if (host != null) {
         TextEditorActivity editorHost = host.activity;
         EditText target = editorHost.editor;

         int start = target.getSelectionStart();

         // A negative start means the editor has no cursor, so nothing is inserted.
         if (start >= 0) {
            android.text.Editable editable = target.getEditableText();

            // Inserts before any selected text without replacing it; for example, a selection of 3
            // to 5 puts the symbol at 3.
            editable.insert(start, character.toString());
         }
      }
   }
}
