/*
 * When the proxy check box is unchecked, reloads the profile adapter with the config's proxy
 * profiles. Checking it does nothing here.
 */
package com.evnoren.syna.ui.activity;

import android.widget.CompoundButton;

public final class ProxySelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
  public final SaveActivity activity;

  public ProxySelectionChangeListener(SaveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (!isChecked) {
      activity.profileAdapter.setProxies(activity.config.proxyProfiles);
    }
  }
}
