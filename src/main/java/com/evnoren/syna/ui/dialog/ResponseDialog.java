/*
 * Shows a modal response picker: a radio group whose first choice is a free-text manual answer.
 * When shown, the dialog restores the caller's earlier ResponseValue, falling back to the second
 * choice. OK builds a new ResponseValue from the checked choice's position and the field text,
 * passes it to the callback, then dismisses. The OK handler is attached after show(), because the
 * button exists only then.
 */
package com.evnoren.syna.ui.dialog;

import com.evnoren.syna.ui.activity.BaseActivity;
import com.evnoren.syna.ui.activity.DialogClickListener;

import android.content.DialogInterface;
import android.text.TextUtils;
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
        // Together with the next line, back and outside taps cannot close the dialog, so only its
        // buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_response, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroupResponse);
        TextInputLayout manualLayout = dialogView.findViewById(R.id.etManualResponse);

        // Toggle manual input mode
        // The first choice is the manual response; its text field is usable only while it is
        // chosen, or always in manual input mode.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> manualLayout.setEnabled(
                isManualInputMode || group.indexOfChild(group.findViewById(checkedId)) == 0));

        dialog.setView(dialogView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_ok), new DialogClickListener(0));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.button_cancel), new DialogClickListener(1));
        // Checks the stored choice, or the default one without a stored value.
        dialog.setOnShowListener(d -> {
            // A missing or out-of-range stored index falls back to 1; with three choices, a stored
            // 5 becomes 1.
            int index = currentValue == null ? 1 : currentValue.index;
            if (index < 0 || index >= radioGroup.getChildCount()) {
                index = 1;
            }
            radioGroup.check(radioGroup.getChildAt(index).getId());
            // Set directly because check() with an already checked id does not call the change
            // listener.
            manualLayout.setEnabled(isManualInputMode || index == 0);
            if (currentValue != null && currentValue.manual != null) {
                manualLayout.getEditText().setText(currentValue.manual);
            }
        });
        dialog.show();

        // Replacing the button's own listener removes AlertDialog's automatic dismiss, which lets
        // validation keep the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                    // The field text is passed on even when a non-manual choice is checked.
                    String manual = manualLayout.getEditText().getText().toString();
                    // A manual response needs its text; the dialog stays open until it is given.
                    if (index == 0 && TextUtils.isEmpty(manual.trim())) {
                        manualLayout.setError(activity.getString(R.string.field_required));
                        return;
                    }
                    // The two-argument constructor leaves placement null.
                    callback.onResponse(new ResponseValue(index, manual));
                    dialog.dismiss();
                });
    }

    public interface ResponseCallback {
        void onResponse(ResponseValue responseValue);
    }

    /**
     * The index is the checked radio button's position among the group's children.
     */
    public static class ResponseValue {
        public int index;
        public String manual;       // ръчно въведеният текст
        public String placement;

        public ResponseValue(int index, String manual) {
            this.index = index;
            this.manual = manual;
        }

        public ResponseValue(int index, String manual, String placement) {
            this(index, manual);
            this.placement = placement;
        }
    }
}
