/*
 * Dialog button listener that dismisses whatever dialog it is attached to, whichever button was
 * pressed.
 */
package adapter;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
