/*
 * Handles a change of the phone-state switch by asking for READ_PHONE_STATE through the settings
 * fragment's permission launcher.
 */
package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class PhoneStatePermissionListener implements Preference.OnPreferenceChangeListener {
  public final SettingActivity.SettingsFragment settings;

  public PhoneStatePermissionListener(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    // Launches the READ_PHONE_STATE request only while the switch is off.
    if (!settings.phoneStatePreference.isChecked()) settings.permissionLauncher.launch("android.permission.READ_PHONE_STATE");
    // Returning false always rejects the change, so the tap itself never flips the switch.
    return false;
  }
}
