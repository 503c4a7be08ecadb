/*
 * When the dialog it is attached to is cancelled, by back press or an outside touch, unticks
 * chkDisableTime on the SaveCommonActivity reached through owner.this$0.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class SaveCommonCancelListener implements DialogInterface.OnCancelListener {
    public final SaveCommonActivity.DisableTimeListener owner;

    public SaveCommonCancelListener(SaveCommonActivity.DisableTimeListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.this$0.chkDisableTime.setChecked(false);
    }
}
