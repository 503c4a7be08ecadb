/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
