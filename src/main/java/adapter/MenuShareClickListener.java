/*
 * Handles a menu item click by showing the grid holder's action menu. The holder's actionMenu must
 * already exist when the first click arrives.
 */
package adapter;

import android.view.MenuItem;

public final class MenuShareClickListener implements MenuItem.OnMenuItemClickListener
{
    public final ProfileAdapter.GridViewHolder owner;

    public MenuShareClickListener(ProfileAdapter.GridViewHolder owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        // Returning true marks the item click as consumed.
        this.owner.actionMenu.show();
        return true;
    }
}
