package adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

/**
 * Opens the profile's editor with the clicked view's context and returns true to mark the click as
 * consumed.
 */
public record MenuEditClickListener(ProfileAdapter.GridViewHolder parent,
                             View view) implements MenuItem.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Context context = this.view.getContext();
        this.parent.openSettings(context);
        return true;
    }
}
