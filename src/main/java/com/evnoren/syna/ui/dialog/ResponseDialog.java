package com.evnoren.syna.ui.dialog;

import com.evnoren.syna.ui.activity.BaseActivity;

import M4.DismissClickListener;

import N4.ManualInputToggleListener;
import N4.NoOpClickListener;
import N4.ResponseInitListener;
import N4.ResponseSubmitListener;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;

public final class ResponseDialog {
    public static void showResponseDialog(
            BaseActivity activity,
            ResponseValue currentValue,
            ResponseCallback callback,
            boolean isManualInputMode
    ) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getString(R.string.msg_select_your_response));
        // Back press and outside touches never close the dialog; only its buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_response, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroupResponse);
        TextInputLayout etManual = dialogView.findViewById(R.id.etManualResponse);

        // Toggle manual input mode
        radioGroup.setOnCheckedChangeListener(new ManualInputToggleListener(isManualInputMode, etManual));

        dialog.setView(dialogView);
        // A listener is still passed here so the positive button gets created; its behaviour is
        // replaced after show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_ok), new NoOpClickListener());
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.button_cancel), new DismissClickListener(1));
        dialog.setOnShowListener(new ResponseInitListener(currentValue, radioGroup, etManual));
        dialog.show();

        // Must follow show(), because getButton returns null until the dialog is shown. Replacing
        // the button's click listener also stops AlertDialog's automatic dismiss, so closing is
        // left to the submit listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new ResponseSubmitListener(radioGroup, etManual, activity, callback, dialog));
    }

    public interface ResponseCallback {
        void onResponse(ResponseValue responseValue);
    }

    public static class ResponseValue {
        public int index;
        public String manual;       // ръчно въведеният текст

        public ResponseValue(int index, String manual) {
            this.index = index;
            this.manual = manual;
        }
    }
}
