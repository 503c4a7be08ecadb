/*
 * Checks a new receive buffer value: empty input is rejected, and values below 100 are raised to
 * 100.
 */
package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class MinimumValueValidator implements Preference.OnPreferenceChangeListener {
  public final SettingActivity.SettingsFragment settings;

  public MinimumValueValidator(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (newValue.equals("")) return false;
    // A non-numeric value makes parseLong throw; the exception is ignored and the value is
    // accepted.
    try {
     if (Long.parseLong(newValue.toString()) < 100) {
       // Values under 100 are replaced by 100.
       settings.receiveBufferPreference.setText("100");
       // Returning false rejects the entered value, so "50" ends as the "100" just set.
       return false;
     }
    } catch (Exception ignored) {
    }
    return true;
  }
}
