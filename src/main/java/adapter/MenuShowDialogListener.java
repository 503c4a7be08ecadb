package adapter;

import android.view.MenuItem;

public final class MenuShowDialogListener implements MenuItem.OnMenuItemClickListener
{
    public final ProfileAdapter.GridViewHolder owner;

    public MenuShowDialogListener(ProfileAdapter.GridViewHolder owner)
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
