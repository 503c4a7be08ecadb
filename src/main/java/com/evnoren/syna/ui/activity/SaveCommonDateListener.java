/*
 * Stores the date picked in the dialog as savedDate text on the SaveCommonActivity reached through
 * owner.this$0.
 */
package com.evnoren.syna.ui.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

public final class SaveCommonDateListener implements DatePickerDialog.OnDateSetListener {
    public final SaveCommonActivity.DisableTimeListener owner;

    public SaveCommonDateListener(SaveCommonActivity.DisableTimeListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Written day/month/year without zero padding; the picker's month is 0-based, so month 0
        // is written as 1.
        owner.this$0.savedDate = String.format(Locale.ENGLISH, "%d/%d/%d", dayOfMonth, month + 1, year);
    }
}
