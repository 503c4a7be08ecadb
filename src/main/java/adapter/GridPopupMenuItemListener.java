/*
 * Forwards a popup menu click to the grid view holder with the anchor view's context and the
 * clicked item id, and returns whatever the holder reports as the click result.
 */
package adapter;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public final class GridPopupMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    public final View anchor;
    public final ProfileAdapter.GridViewHolder holder;

    public GridPopupMenuItemListener(ProfileAdapter.GridViewHolder holder, View anchor)
    {
        this.anchor = anchor;
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        var context = this.anchor.getContext();
        var id = item.getItemId();

        return this.holder.handleMenuItem(context, id);
    }
}
