/*
 * Applies a theme choice by recreating the activity when the new value differs from the stored
 * app_theme_v2 setting, which defaults to "1". The change itself is always accepted.
 */
package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

import com.evnoren.syna.data.SettingsStore;

public final class ThemePreferenceListener implements Preference.OnPreferenceChangeListener {
  public final SettingActivity.SettingsFragment settings;

  public ThemePreferenceListener(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    try {
      // An unchanged theme skips recreate; an unparsable value recreates.
      if (Integer.parseInt(SettingsStore.getInstance().preferences.getString("app_theme_v2", "1")) == Integer.parseInt(value.toString())) return true;
    } catch (Exception ignored) {
    }
    // Reached when the values differ, for example stored "1" and new "2", or when either one fails
    // to parse.
    settings.requireActivity().recreate();
    return true;
  }
}
