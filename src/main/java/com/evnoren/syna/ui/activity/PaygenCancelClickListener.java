package com.evnoren.syna.ui.activity;

import android.view.View;

/**
 * Cancels the paygen input dialog. It unchecks the adapter's model at position 13, refreshes the
 * list so the change shows, then dismisses the dialog.
 */
public final class PaygenCancelClickListener implements View.OnClickListener {
  public final PaygenActivity activity;
  public final androidx.appcompat.app.AlertDialog dialog;

  public PaygenCancelClickListener(PaygenActivity activity, androidx.appcompat.app.AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
      activity.payGenAdapter.getModel(13).setChecked(false);
      activity.payGenAdapter.notifyDataSetChanged();
      dialog.dismiss();
  }
}
