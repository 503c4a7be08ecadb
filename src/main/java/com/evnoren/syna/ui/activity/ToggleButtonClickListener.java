/*
 * Click handler that flips the activity's filter mode switch; since the state always changes,
 * setChecked notifies any listener attached to the switch.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;

public final class ToggleButtonClickListener implements View.OnClickListener {
    public final AppManagerActivity activity;

    public ToggleButtonClickListener(AppManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.filterModeSwitch.setChecked(!this.activity.filterModeSwitch.isChecked());
    }
}
