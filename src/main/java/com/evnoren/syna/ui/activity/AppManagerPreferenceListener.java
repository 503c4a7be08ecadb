package com.evnoren.syna.ui.activity;

import android.content.Intent;

import androidx.preference.Preference;

public final class AppManagerPreferenceListener implements Preference.OnPreferenceClickListener {
  public final SettingActivity.SettingsFragment settings;

  public AppManagerPreferenceListener(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Undoes the switch's own toggle (the filter is switched in AppManagerActivity), then opens it.
    settings.appManagerPreference.setChecked(!settings.appManagerPreference.isChecked());
    settings.startActivity(new Intent(settings.requireContext(), AppManagerActivity.class));
    // Always returns false, unlike the other preference click listeners here.
    return false;
  }
}
