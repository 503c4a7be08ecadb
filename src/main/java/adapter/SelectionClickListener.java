package adapter;

import android.Manifest;
import android.os.Build;
import android.view.View;

import app.servers.ServersFragment;

import com.evnoren.syna.MainActivity;
import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

/**
 * kind 0 expects a ProxyViewHolder target; any other kind expects a ServersFragment.
 */
public final class SelectionClickListener implements View.OnClickListener
{
  public final int kind;
  public final Object target;
  public SelectionClickListener(Object target,int kind)
  {
    this.kind=kind;
    this.target=target;
  }
  @Override
  public final void onClick(View view)
  {
    switch(kind)
    {
      case 0:
      {
        final ProxyListAdapter.ProxyViewHolder holder=((ProxyListAdapter.ProxyViewHolder) target);
        ProxyListAdapter adapter=holder.adapter();
        ArrayList checkedItems=adapter.checkedItems;
        // While any item is checked, a click toggles this model's membership instead of selecting
        // it.
        if(checkedItems.size()>0)
        {
          ProxyModel model=holder.model;
          if(!checkedItems.contains(model))
          {
            checkedItems.add(model);
          }
          else
          {
            checkedItems.remove(model);
          }
          // Emptying the checked list refreshes every row; otherwise only this holder's row is
          // refreshed.
          if(checkedItems.size()>0)
          {
            adapter.notifyItemChanged(holder.getAdapterPosition());
          }
          else
          {
            adapter.notifyDataSetChanged();
          }
          adapter.updateTitle();
          return;
        }
        adapter.selectModel(holder.model,false);
        return;
      }
      default:
      {
        ServersFragment fragment=(ServersFragment) target;
        // API 33 and up need the runtime POST_NOTIFICATIONS permission. The callback is set before
        // launch so the result reaches the listener; older versions go straight to prepareVpn.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
          final MainActivity.PermissionRequest permManager=((MainActivity) fragment.requireActivity()).permissionRequest;
          // Runs whether or not the permission was granted.
          permManager.callback=granted -> fragment.prepareVpn();
          permManager.launcher.launch(Manifest.permission.POST_NOTIFICATIONS,null);
        }else
        {
          fragment.prepareVpn();
        }
      }
    }
  }
}
