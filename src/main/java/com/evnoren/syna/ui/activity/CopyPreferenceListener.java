package com.evnoren.syna.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnoren.syna.R;
import com.evnoren.syna.model.ServerGroupModel;

import ads.DeviceUtils;
import app.servers.ServersFragment;
import util.ToastHelper;

/**
 * onPreferenceClick requires a SettingsFragment and onRefresh a ServersFragment; any other fragment
 * throws ClassCastException.
 */
public final class CopyPreferenceListener implements Preference.OnPreferenceClickListener, SwipeRefreshLayout.OnRefreshListener {
  public final Fragment fragment;

  public CopyPreferenceListener(Fragment instance) {
    fragment = instance;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    SettingActivity.SettingsFragment settings = (SettingActivity.SettingsFragment)fragment;
    // The summary is copied unless it equals the not_available string.
    String summary = preference.getSummary().toString();
    if (!summary.equals(settings.getString(R.string.not_available))) {
      DeviceUtils.copyToClipboard(settings.requireContext(), summary);
    }
    // Called even when nothing was copied.
    ToastHelper.show(settings.requireContext(), settings.getString(R.string.copied_clipboard));
    return true;
  }

  /**
   * Swipe refresh of the servers page: fetches the selected group's subscription; a group without
   * one just reloads its list.
   */
  @Override
  public void onRefresh() {
    ServersFragment servers = (ServersFragment) fragment;
    ServerGroupModel group = servers.groupAdapter.getSelectedGroup();
    if (group != null && group.hasSubscription()) {
      servers.profileAdapter.refreshGroup(group);
    } else {
      servers.profileAdapter.reloadProfiles(null);
      servers.swipeRefreshLayout.setRefreshing(false);
    }
  }
}
