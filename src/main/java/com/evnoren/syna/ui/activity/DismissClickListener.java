/*
 * Button handler that only closes its dialog, whatever button or index was pressed.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
