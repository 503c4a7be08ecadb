/*
 * On a click, asks the hosting SettingActivity.SettingsFragment to build and then show its clear
 * dialog. Any other fragment type makes the cast throw.
 */
package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

public final class ClearSettingsPreferenceListener implements Preference.OnPreferenceClickListener {
  public final Fragment fragment;

  public ClearSettingsPreferenceListener(Fragment instance) {
    fragment = instance;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    SettingActivity.SettingsFragment settings = (SettingActivity.SettingsFragment)fragment;
    settings.buildClearDialog();
    settings.showClearDialog();
    return true;
  }
}
