/*
 * Dialog button handler with an empty body; a button press runs no code here.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
