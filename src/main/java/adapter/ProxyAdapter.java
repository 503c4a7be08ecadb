/*
 * Shows unlocked proxies as checkable rows: setProxies splits the given list into active and
 * locked lists of clones, rows bind only from activeProxies, and tapping a row flips its lock and
 * redraws it. Locking does not move a proxy between lists; only the next setProxies call does.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only proxies unlocked at load; locked ones go to lockedProxies. Ticking a row locks it.
 */
public final class ProxyAdapter extends RecyclerView.Adapter implements SelectableList
{

  /**
   * Backs every position, item id and row; getItems hands out this same list.
   */
  public final ArrayList<ProxyModel> activeProxies = new ArrayList<>();
  public final ArrayList<ProxyModel> lockedProxies = new ArrayList<>();

  public ProxyAdapter()
  { setHasStableIds(true); }

  @SuppressLint("NotifyDataSetChanged")
  public final void setProxies(List<?> proxies)
  {
    activeProxies.clear();
    lockedProxies.clear();
    // The unchecked cast throws ClassCastException at the first element that is not a ProxyModel.
    for(ProxyModel proxy : (List<ProxyModel>) proxies)
    {
      if(proxy.isLocked())
      {
        // Both lists hold what clone() returns rather than the passed objects.
        lockedProxies.add(proxy.clone());
      }else
      {
        activeProxies.add(proxy.clone());
      }
    }
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(
    @NonNull ViewGroup parent, int viewType)
  {
    final Context context=parent.getContext();
    final LayoutInflater inflater=LayoutInflater.from(context);
    final View view=inflater.inflate(R.layout.e7,parent,false);
    return new ProxyViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(
    @NonNull RecyclerView.ViewHolder viewHolder, int position)
  {
    ProxyViewHolder holder=(ProxyViewHolder) viewHolder;
    ProxyModel model=activeProxies.get(position);
    holder.proxy=model;
    holder.nameView.setText(model.getHost()+":"+model.getPort());
    // The box shows the lock state, so after selectAll every row reads checked.
    holder.checkBox.setChecked(model.isLocked());
  }

  @Override
  public final int getItemCount()
  { return activeProxies.size(); }

  @Override
  public final long getItemId(int position)
  {
    // With stable ids on, RecyclerView expects each active proxy's id to be unique.
    return activeProxies.get(position).id;
  }

  @Override
  public final void selectAll()
  {
    // Locks every listed proxy in place and redraws all rows; they stay in activeProxies.
    for(ProxyModel proxy : activeProxies) proxy.setLocked(true);
    notifyDataSetChanged();
  }

  @Override
  public final ArrayList<ProxyModel> getItems()
  { return activeProxies; }
  public final class ProxyViewHolder extends RecyclerView.ViewHolder
  {
    public final TextView nameView;
    public final CheckBox checkBox;
    public ProxyModel proxy;
    public ProxyViewHolder(@NonNull View itemView)
    {
      super(itemView);
      nameView = itemView.findViewById(R.id.u59);
      checkBox = itemView.findViewById(R.id.e59);
      itemView.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View view)
        {
          // Toggles the lock, then redraws this row.
          proxy.setLocked(!proxy.isLocked());
          // getAdapterPosition gives this row's current position, so only this row rebinds.
          ProxyAdapter.this.notifyItemChanged(getAdapterPosition());
        }
      });
    }
  }
}
