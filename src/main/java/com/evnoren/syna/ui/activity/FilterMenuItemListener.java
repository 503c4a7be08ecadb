/*
 * Menu handler that toggles the stored menu item's check mark, applies it as the apps adapter's
 * filter flag, redraws the list and saves the flag under vpn_apps_filter.
 */
package com.evnoren.syna.ui.activity;

import android.view.MenuItem;

public final class FilterMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final AppManagerActivity activity;
    public final MenuItem menuItem;

    public FilterMenuItemListener(AppManagerActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.menuItem.setChecked(!this.menuItem.isChecked());
        this.activity.appsAdapter.filterEnabled = this.menuItem.isChecked();
        this.activity.appsAdapter.notifyDataSetChanged();
        this.activity.settingsStore.preferences.putBoolean("vpn_apps_filter", this.menuItem.isChecked());
        // false leaves the click unconsumed, so other menu handling still runs.
        return false;
    }
}
