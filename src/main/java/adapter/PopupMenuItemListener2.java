package adapter;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Routes popup menu clicks to the grid holder.
 */
public final class PopupMenuItemListener2 implements PopupMenu.OnMenuItemClickListener
{
    public final View anchor;
    public final ProfileAdapter.GridViewHolder handler;

    public PopupMenuItemListener2(ProfileAdapter.GridViewHolder handler, View anchor)
    {
        this.anchor = anchor;
        this.handler = handler;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        var context = this.anchor.getContext();
        var id = item.getItemId();

        // The return value tells the popup whether the click was consumed.
        return this.handler.handleMenuItem(context, id);
    }
}
