/*
 * On closing the search view, collapses the search menu item and the view, and turns the action
 * bar's up arrow back on when an action bar exists.
 */
package com.evnoren.syna.ui.activity;

import android.view.MenuItem;
import android.widget.SearchView;

public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final AppManagerActivity activity;
    public final MenuItem menuItem;

    public SearchCloseListener(AppManagerActivity appManagerActivity, MenuItem menuItem) {
        this.activity = appManagerActivity;
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onClose() {
        this.menuItem.collapseActionView();
        this.activity.searchView.onActionViewCollapsed();
        if (this.activity.getSupportActionBar() != null) {
            this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // true overrides SearchView's default close, which would clear the text and hide the
        // field.
        return true;
    }
}
