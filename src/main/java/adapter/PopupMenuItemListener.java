/*
 * Passes the tapped popup item's id, with the context the popup was built with, to the row holder.
 * The holder's result tells the menu whether the click was handled.
 */
package adapter;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

public final class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

   public final Context context;

   public final ProfileAdapter.ListViewHolder owner;

   public PopupMenuItemListener(ProfileAdapter.ListViewHolder owner, Context context) {
      this.context = context;
      this.owner = owner;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {

      int id = item.getItemId();

      return owner.handleMenuItem(context, id);
   }
}
