/*
 * Shows the app's name with its installed version and offers a feedback dialog. Its subject and
 * body fields go, together with the dialog, to FeedbackSendClickListener, which takes over the
 * positive button once the dialog is on screen.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseSettingsActivity;
import com.evnoren.syna.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The app's name and version, and a feedback mail.
 */
public class AboutActivity extends BaseSettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setTitle(R.string.about);
        // If the package lookup throws, version stays empty and the label reads the app name
        // followed by a single space.
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignored) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
        findViewById(R.id.about_feedback).setOnClickListener(v -> showFeedbackDialog());
    }

    public void showFeedbackDialog() {
        // Inflated with a null parent because the AlertDialog gives the view its container through
        // setView.
        View view = LayoutInflater.from(this).inflate(R.layout.feedback_dialog, null);
        TextInputLayout subject = view.findViewById(R.id.feedback_subject);
        TextInputLayout body = view.findViewById(R.id.feedback_body);
        // The positive button is declared with a null listener so that it exists. getButton can
        // return it only after show has built the dialog's views, which is why the real listener
        // is attached two steps later.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.feedback)
                .setView(view)
                .setPositiveButton(R.string.feedback, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show, so a refused text leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FeedbackSendClickListener(this, body, subject, dialog));
    }
}
