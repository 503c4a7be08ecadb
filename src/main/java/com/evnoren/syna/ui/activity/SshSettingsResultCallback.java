package com.evnoren.syna.ui.activity;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.concurrent.Executor;

/**
 * One class fills two unrelated roles, and target is cast to whatever the called method needs. A
 * target of the wrong type throws ClassCastException.
 */
public final class SshSettingsResultCallback implements ActivityResultCallback, j7.f_2 {
    public final Object target;

    public SshSettingsResultCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        SshSettingsActivity settingsActivity = (SshSettingsActivity) this.target;
        ActivityResult activityResult = (ActivityResult) result;
        // Only a -1 value is acted on. Any other result leaves the activity unchanged.
        if (activityResult.l == -1) {
            Intent data = activityResult.m;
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

    @Override
    public Object e(j7.x_2 container) {
        // In this role, target must be the executor key.
        j7.w_2 executorKey = (j7.w_2) this.target;
        return new q7.e_2(container.a(Context.class), container.a(e7.c_2.class).c(), container.f(q7.f_2.class), container.c(x7.f_2.class), (Executor) container.e(executorKey));
    }
}
