/*
 * Copies a clicked preference's summary to the clipboard and confirms with a toast. Summaries that
 * read as not available are skipped.
 */
package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.evnoren.syna.R;

import ads.DeviceUtils;
import util.ToastHelper;

public final class CopyPreferenceListener implements Preference.OnPreferenceClickListener {
  public final Fragment fragment;

  public CopyPreferenceListener(Fragment instance) {
    fragment = instance;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // The fragment passed to the constructor must be a SettingsFragment, or this cast throws
    // ClassCastException.
    SettingActivity.SettingsFragment settings = (SettingActivity.SettingsFragment)fragment;
    // The summary is copied unless it equals the not_available string.
    String summary = preference.getSummary().toString();
    if (!summary.equals(settings.getString(R.string.not_available))) {
      DeviceUtils.copyToClipboard(settings.requireContext(), summary);
      ToastHelper.show(settings.requireContext(), settings.getString(R.string.copied_clipboard));
    }
    // Returns true whether or not anything was copied.
    return true;
  }
}
