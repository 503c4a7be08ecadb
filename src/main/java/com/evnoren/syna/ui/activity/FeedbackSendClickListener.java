/*
 * Send button of the feedback dialog: with a long enough message it opens a chooser for an email
 * app, pre-filled with recipient, subject and body, and closes the dialog; otherwise it shows a
 * toast and keeps the dialog open.
 */
package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;

import util.ToastHelper;

public final class FeedbackSendClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final TextInputLayout bodyLayout;
    public final AlertDialog feedbackDialog;
    public final TextInputLayout subjectLayout;

    public FeedbackSendClickListener(AboutActivity aboutActivity, TextInputLayout bodyLayout, TextInputLayout subjectLayout, AlertDialog dialog) {
        this.bodyLayout = bodyLayout;
        this.subjectLayout = subjectLayout;
        this.feedbackDialog = dialog;
        this.activity = aboutActivity;
    }
    
    @Override
    public final void onClick(View view) {
        String body = bodyLayout.getEditText().getText().toString();
        // Length counts untrimmed text, so the body needs 50 characters in all and at least one
        // that is not whitespace; 60 spaces pass the first test but fail the second.
        if (body.length() >= 50 && !body.trim().isEmpty()) {
            final Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra("android.intent.extra.EMAIL", new String[] { "feedback@mail.example" });
            intent.putExtra("android.intent.extra.SUBJECT", subjectLayout.getEditText().getText().toString());
            intent.putExtra("android.intent.extra.TEXT", bodyLayout.getEditText().getText().toString());
            // Any failure to start the chooser is ignored, and the dialog is dismissed either way.
            try {
                activity.startActivity(Intent.createChooser(intent, "Send Feedback"));
            }
            catch (Exception ignored) {}
            feedbackDialog.dismiss();
        } else {
            ToastHelper.show(view.getContext(), activity.getString(R.string.please_describe_as_clear_as_possible));
        }
    }
}
