/*
 * Handles Yes on the remove-profile dialog: submits the adapter's list minus the row's model,
 * then, once the list is committed, moves the selection to the first remaining profile, or to null
 * when none remain, if the removed one was selected.
 */
package adapter;

import android.content.DialogInterface;

import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

public final class RemoveProfileConfirmListener implements DialogInterface.OnClickListener
{

  public final ProxyListAdapter.ProxyViewHolder holder;

  public RemoveProfileConfirmListener(ProxyListAdapter.ProxyViewHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public final void onClick(DialogInterface dialog, int buttonIndex)
  {
    // Removes from a copy of the current list, so the shown list is not changed in place.
    ArrayList<ProxyModel> newProxies = new ArrayList<>(holder.adapter().getCurrentList());
    final ProxyModel proxy=holder.model;
    // remove(Object) drops only the first element equal to the model.
    newProxies.remove(proxy);
    holder.adapter().submitList(newProxies, new Runnable()
    {
      @Override
      public void run()
      {
        final ProxyListAdapter adapter=holder.adapter();
        ProxyModel selectedProxy = adapter.selectedModel;
        if(selectedProxy!=null&&selectedProxy.equals(holder.model))
        {
          adapter.selectModel(adapter.getItemCount()==0?null:adapter.getCurrentList().get(0),false);
        }
      }
    });
  }

}
