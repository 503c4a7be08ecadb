/*
 * Dialog click handler that passes the message captured at construction on to
 * activity.confirmSave, whichever button it is attached to; it does nothing else itself.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class SaveCommonConfirmListener implements DialogInterface.OnClickListener {
    public final SaveCommonActivity activity;
    public final String message;

    public SaveCommonConfirmListener(SaveCommonActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.confirmSave(message);
    }
}
