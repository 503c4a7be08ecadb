/*
 * Robolectric test of ResponseDialog.showResponseDialog with a manual response: the dialog opens
 * on the first choice for index 0, refuses OK while the manual text is empty, and once the text is
 * filled passes index and text to the callback and closes.
 */
package com.evnoren.syna.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.R;
import com.evnoren.syna.ui.activity.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResponseDialogTest {

    @Test
    public void manualResponseNeedsItsText() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A one-element array lets the lambda hand the chosen value out to the test.
        ResponseDialog.ResponseValue[] chosen = new ResponseDialog.ResponseValue[1];
        ResponseDialog.showResponseDialog(activity, new ResponseDialog.ResponseValue(0, null),
                value -> chosen[0] = value, false);
        // Idling the main looper runs anything the show posted before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.radioGroupResponse);
        TextInputLayout manual = dialog.findViewById(R.id.etManualResponse);
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(chosen[0]);
        assertTrue(dialog.isShowing());

        manual.getEditText().setText("HTTP/1.1 200 OK");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Joining index and text checks both fields in one assertion.
        assertEquals("0 HTTP/1.1 200 OK", chosen[0].index + " " + chosen[0].manual);
        assertTrue(!dialog.isShowing());
    }
}
