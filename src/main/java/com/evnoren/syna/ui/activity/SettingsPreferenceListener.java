package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.servers.ServersFragment;

/**
 * a() needs a SettingsFragment and b() a ServersFragment; the wrong fragment throws
 * ClassCastException.
 */
public final class SettingsPreferenceListener implements Preference.d_2, androidx.activity.result.b_2 {
  public final Fragment fragment;

  public SettingsPreferenceListener(Fragment instance) {
    fragment = instance;
  }

  @Override
  public boolean a(Preference p1) {
    SettingActivity.SettingsFragment settings = (SettingActivity.SettingsFragment)fragment;
    settings.prepareAction();
    settings.performAction();
    return true;
  }

  @Override
  public void b(Object o) {
     ServersFragment servers = (ServersFragment)fragment;
     Boolean granted = (Boolean)o;
    // Runs whether or not granted is true.
    servers.prepareVpn();
   }
}
