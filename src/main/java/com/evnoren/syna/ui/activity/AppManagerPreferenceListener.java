package com.evnoren.syna.ui.activity;

import android.content.Intent;

import androidx.preference.Preference;

public final class AppManagerPreferenceListener implements Preference.d_2 {
  public final SettingActivity.SettingsFragment settings;

  public AppManagerPreferenceListener(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean a(Preference p1) {
    // Passes the negation of Y to D, then opens AppManagerActivity.
    settings.appManagerPreference.D(!settings.appManagerPreference.Y);
    settings.startActivity(new Intent(settings.requireContext(), AppManagerActivity.class));
    // Always returns false, unlike the other preference click listeners here.
    return false;
  }
}
