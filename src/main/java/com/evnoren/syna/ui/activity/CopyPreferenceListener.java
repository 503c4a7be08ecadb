package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.manager.e_2;
import com.evnoren.syna.R;

import ads.DeviceUtils;

/**
 * a() requires a SettingsFragment; any other fragment throws ClassCastException.
 */
public final class CopyPreferenceListener implements Preference.d_2, SwipeRefreshLayout.f_2 {
  public final Fragment fragment;

  public CopyPreferenceListener(Fragment instance) {
    fragment = instance;
  }

  @Override
  public boolean a(Preference preference) {
    SettingActivity.SettingsFragment settings = (SettingActivity.SettingsFragment)fragment;
    // The text from j() is copied unless it equals the not_available string.
    String summary = preference.j().toString();
    if (!summary.equals(settings.getString(R.string.not_available))) {
      DeviceUtils.copyToClipboard(settings.requireContext(), summary);
    }
    // Called even when nothing was copied.
    e_2.h(settings.requireContext(), settings.getString(R.string.copied_clipboard));
    return true;
  }
}
