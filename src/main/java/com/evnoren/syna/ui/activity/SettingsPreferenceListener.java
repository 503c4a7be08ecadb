package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.servers.ServersFragment;

/**
 * onPreferenceClick needs a SettingsFragment and onActivityResult a ServersFragment; the wrong fragment throws
 * ClassCastException.
 */
public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener, androidx.activity.result.ActivityResultCallback<Boolean> {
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

  @Override
  public void onActivityResult(Boolean granted) {
     ServersFragment servers = (ServersFragment)fragment;
    // Runs whether or not granted is true.
    servers.prepareVpn();
   }
}
