/*
 * Saves each checked change of the compound button it is attached to as the boolean
 * vpn_apps_filter_mode in the activity's settings store preferences.
 */
package com.evnoren.syna.ui.activity;

import android.widget.CompoundButton;

public final class VpnFilterModeListener implements CompoundButton.OnCheckedChangeListener {
    public final AppManagerActivity activity;

    public VpnFilterModeListener(AppManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.settingsStore.preferences.putBoolean("vpn_apps_filter_mode", isChecked);
    }
}
