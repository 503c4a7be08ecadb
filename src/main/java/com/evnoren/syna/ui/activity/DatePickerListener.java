/*
 * Stores the date chosen in a date picker dialog on SaveActivity as its expireDate string.
 */
package com.evnoren.syna.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
  public final SaveActivity activity;

  public DatePickerListener(SaveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDateSet(DatePicker view, int y, int m, int d) {
    // The picker's month is zero-based, so d = 7 and m = 0 give "7/1/" followed by the year. Day
    // and month are not zero-padded.
    activity.expireDate = d + "/" + (m + 1) + "/" + y;
  }
}
