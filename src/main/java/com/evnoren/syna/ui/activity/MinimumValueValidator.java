package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class MinimumValueValidator implements Preference.c_2 {
  public final SettingActivity.SettingsFragment settings;

  public MinimumValueValidator(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean a(Object newValue) {
    // Empty is rejected; non-numeric input passes because the parse error is swallowed.
    if (newValue.equals("")) return false;
    try {
     if (Long.parseLong(newValue.toString()) < 100) {
       // Passes "100" to D for values under 100.
       settings.numberPreference.D("100");
       return false;
     }
    } catch (Exception ignored) {
    }
    return true;
  }
}
