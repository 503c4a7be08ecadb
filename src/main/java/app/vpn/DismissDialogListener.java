/*
 * Dialog button handler that closes its dialog, whichever button was pressed.
 */
package app.vpn;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
