package adapter;

import android.content.DialogInterface;

/**
 * The "no" button of the remove-group dialog; the dialog closes by itself.
 */
public final class RemoveDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
