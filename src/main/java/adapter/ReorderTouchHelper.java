package adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch helper that picks drag directions from the layout manager. recyclerView is the attached
 * list.
 */
public final class ReorderTouchHelper extends ItemTouchHelper
{
  public final DragCallback dragCallback;

  public ReorderTouchHelper(DragCallbacks callbacks)
  { this(new DragCallback(callbacks)); }

  // lets the callback be passed to super() and kept in a field
  private ReorderTouchHelper(DragCallback callback)
  {
    super(callback);
    dragCallback=callback;
  }

  public RecyclerView recyclerView;

  @Override
  public final void attachToRecyclerView(RecyclerView arg_recyclerView)
  {
    // ItemTouchHelper detaches from the previous view and registers with the new one.
    super.attachToRecyclerView(arg_recyclerView);
    this.recyclerView=arg_recyclerView;
  }

  public final void startDrag(RecyclerView.ViewHolder viewHolder)
  {
    // drag direction flags: vertical only, grids also horizontal
    if(recyclerView==null)
    {
      // With no view, only the flags are set and no drag starts.
      dragCallback.d=3;
      return;
    }
    if(recyclerView.getLayoutManager() instanceof GridLayoutManager)
    {
      // ItemTouchHelper flags: 3 is UP|DOWN; 51 adds START (16) and END (32).
      dragCallback.d=51;
    }else
    {dragCallback.d=3;}
    // The holder's view must be a direct child of the list, or the drag is refused.
    super.startDrag(viewHolder);
  }

  public interface DragCallbacks
  {
    void onItemSelected(RecyclerView.ViewHolder holder);

    void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder targetHolder);
  }

}
