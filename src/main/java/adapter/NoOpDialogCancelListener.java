/*
 * Does nothing on click; the dialog's own button handling still closes the dialog after it runs.
 */
package adapter;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

public final class NoOpDialogCancelListener implements DialogInterface.OnClickListener {
    public NoOpDialogCancelListener() {
    }
    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
    }
}
