package com.evnoren.syna.ui.activity;

import android.view.View;

public final class PaygenCancelClickListener implements View.OnClickListener {
  public final PaygenActivity activity;
  public final androidx.appcompat.app.d_2 dialog;

  public PaygenCancelClickListener(PaygenActivity activity, androidx.appcompat.app.d_2 dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
      // Unchecks item 13, so the adapter needs at least 14 items.
      activity.adapter.getItem(13).setChecked(false);
      activity.adapter.refresh();
      dialog.dismiss();
  }
}
