/*
 * Opens the system battery-optimization settings screen from a preference click and shows a toast
 * telling the user which choices to make there.
 */
package com.evnoren.syna.ui.activity;

import android.content.Intent;

import androidx.preference.Preference;

import com.evnoren.syna.R;

import util.ToastHelper;

public final class BatteryOptimizationPreferenceListener implements Preference.OnPreferenceClickListener {
  public final SettingActivity.SettingsFragment settings;

  public BatteryOptimizationPreferenceListener(SettingActivity.SettingsFragment instance) {
    settings = instance;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // If no activity can handle the intent, startActivity throws, and the device-unsupported toast
    // is shown instead of the instructions.
    try {
      settings.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
      ToastHelper.show(settings.getContext(),"Select Filter to 'All Apps' > " + settings.getString(R.string.app_name) + " > Don't Optimize");
    } catch (Exception e) {
      ToastHelper.show(settings.getContext(),settings.getString(R.string.device_unsupported));
    }
    // Returning true marks the click as handled in both the success and failure cases.
    return true;
  }
}
