package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener {
  public final Fragment fragment;

  public SettingsPreferenceListener(Fragment instance) {
    fragment = instance;
  }

  @Override
  public boolean onPreferenceClick(Preference p1) {
    SettingActivity.SettingsFragment settings = (SettingActivity.SettingsFragment)fragment;
    settings.prepareAction();
    settings.performAction();
    return true;
  }
}
