/*
 * Menu action that shows a QR share dialog for the row's profile, using the anchor view's context;
 * it returns true so the click counts as handled.
 */
package adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import app.share.QrShareDialog;

public final class ExportMenuItemListener implements MenuItem.OnMenuItemClickListener
{

  public final ProxyListAdapter.ProxyMenuViewHolder holder;

  public final View view;

  public ExportMenuItemListener(ProxyListAdapter.ProxyMenuViewHolder holder,View view) {
      this.holder = holder;
      this.view = view;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
      Context context = view.getContext();
      new QrShareDialog<>(holder.model).show(context);
      return true;
  }
  
}
