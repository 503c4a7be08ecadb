/*
 * Reads the dialog's text field as an integer into the activity's splitTimer and closes the
 * dialog. If the text cannot be parsed, it shows an invalid-value toast and keeps the dialog open.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;

public final class PaygenInputClickListener implements View.OnClickListener {
  public final PaygenActivity activity;
  public final TextInputEditText input;
  public final androidx.appcompat.app.AlertDialog dialog;

  public PaygenInputClickListener(PaygenActivity activity, TextInputEditText input,
                                  androidx.appcompat.app.AlertDialog dialog) {
    this.activity = activity;
    this.input = input;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
        try {
          // "42" sets 42, but "4.2", empty text or out-of-int-range input throws, leaving the
          // dialog open and splitTimer unchanged.
          activity.splitTimer = Integer.parseInt(input.getText().toString());
          // Dismiss runs only after a successful parse, because a throw jumps straight to the
          // catch and skips this line.
          dialog.dismiss();
        } catch (Exception e) {
          util.ToastHelper.show(activity, activity.getString(R.string.invalid_value));
        }
  }
}
