package com.evnoren.syna.ui.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Takes what the payload generator ("payload") and the proxy chain editor ("json") hand back to
 * the SSH editor.
 */
public final class SshSettingsResultCallback implements ActivityResultCallback {
    public final Object target;

    public SshSettingsResultCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        SshSettingsActivity settingsActivity = (SshSettingsActivity) this.target;
        ActivityResult activityResult = (ActivityResult) result;
        // Only RESULT_OK is acted on. Any other result leaves the activity unchanged.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                // A payload extra takes priority: it fills the field, and any json extra in the
                // same result is ignored.
                if (data.hasExtra("payload")) {
                    settingsActivity.payloadLayout.getEditText().setText(data.getStringExtra("payload"));
                    return;
                }
                if (data.hasExtra("json")) {
                    settingsActivity.jsonConfig = data.getStringExtra("json");
                }
            }
        }
    }

}
