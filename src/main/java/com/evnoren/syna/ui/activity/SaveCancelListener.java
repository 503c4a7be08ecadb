package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

/**
 * Unchecks SaveActivity's expiry check box when the dialog is cancelled without a choice being
 * made.
 */
public final class SaveCancelListener implements DialogInterface.OnCancelListener {
  public final SaveActivity activity;

  public SaveCancelListener(SaveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.expireCheckBox.setChecked(false);
  }
}
