/*
 * Menu action that opens the adapter's edit dialog for the row's profile, using the anchor view's
 * context.
 */
package adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

public final class CloneMenuItemListener implements MenuItem.OnMenuItemClickListener
{

  public final View view;

  public final ProxyListAdapter.ProxyMenuViewHolder holder;

  public CloneMenuItemListener(ProxyListAdapter.ProxyMenuViewHolder holder, View view) {
      this.view = view;
      this.holder = holder;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
      Context context = view.getContext();
      // Passes holder.model.clone(), not the row's own model, to the dialog; returning true marks
      // the click as handled.
      holder.adapter().showEditDialog(context, holder.model.clone());
      return true;
  }
  
}
