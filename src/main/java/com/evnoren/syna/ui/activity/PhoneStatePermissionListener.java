package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class PhoneStatePermissionListener implements Preference.c_2 {
  public final SettingActivity.SettingsFragment settings;

  public PhoneStatePermissionListener(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean a(Object value) {
    // Launches the READ_PHONE_STATE request only when Y is false.
    if (!settings.phoneStatePreference.Y) settings.permissionLauncher.a("android.permission.READ_PHONE_STATE", null);
    // Returns false in every case.
    return false;
  }
}
