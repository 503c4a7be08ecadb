/*
 * When the dialog shows, moves focus to the name field and ties the hint's visibility to the URL
 * field's focus: visible while that field has focus, gone otherwise. ServerGroupAdapter pairs it
 * with a DialogDismissListener that removes this focus listener on dismiss.
 */
package adapter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final TextInputEditText nameInput;
    public final TextInputEditText urlInput;
    public final TextView hintText;
    public DialogShowListener(TextInputEditText nameInput, TextInputEditText urlInput, TextView hintText) {
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.hintText = hintText;
    }
    @Override
    public void onShow(@NonNull DialogInterface dialog) {
        // Focus goes to the name field first; the hint keeps its layout visibility until the URL
        // field's focus first changes.
        nameInput.requestFocus();
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(@NonNull View v, boolean hasFocus) {
                hintText.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        };
        urlInput.setOnFocusChangeListener(listener);
    }
}
