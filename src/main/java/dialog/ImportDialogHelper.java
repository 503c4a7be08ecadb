/*
 * Collects pasted config text: show builds a multi-line input dialog and passes the trimmed text
 * to the listener on Done; release dismisses it and drops the activity, listener and dialog.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.R;

/**
 * Asks for pasted config text (one link per line, or one JSON config) and hands it to the
 * listener.
 */
public final class ImportDialogHelper {
    public Activity activity;
    public ImportListener listener;
    public AlertDialog dialog;

    public ImportDialogHelper(Activity activity, ImportListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // After release the activity is null and show does nothing; a second show while one is
        // open is ignored.
        if (activity == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setHint(R.string.import_text_hint);
        input.setMinLines(3);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.import_text_title)
                .setView(input)
                .setPositiveButton(R.string.done, (DialogInterface d, int which) -> {
                    // The field is read at click time and may have been cleared by release.
                    if (listener != null) {
                        listener.onImport(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, new CancelListener())
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the references keeps a retained helper from holding the activity.
        dialog = null;
        activity = null;
        listener = null;
    }

    public interface ImportListener {
        void onImport(String text);
    }
}
