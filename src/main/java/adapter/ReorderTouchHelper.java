package adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch helper that picks drag directions from the layout manager. recyclerView is kept for that.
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
  public final void attachToRecyclerView(RecyclerView recyclerView)
  {
    this.recyclerView=recyclerView;
    super.attachToRecyclerView(recyclerView);
  }

  @Override
  public final void startDrag(RecyclerView.ViewHolder viewHolder)
  {
    // drag direction flags: vertical only, grids also horizontal
    if(recyclerView==null)
    {
      // With no view, only the flags are set and no drag starts.
      dragCallback.dragDirections=ItemTouchHelper.UP|ItemTouchHelper.DOWN;
      return;
    }
    if(recyclerView.getLayoutManager() instanceof GridLayoutManager)
    {
      dragCallback.dragDirections=ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.START|ItemTouchHelper.END;
    }else
    {dragCallback.dragDirections=ItemTouchHelper.UP|ItemTouchHelper.DOWN;}
    super.startDrag(viewHolder);
  }

  public interface DragCallbacks
  {
    void onItemSelected(RecyclerView.ViewHolder holder);

    /**
     * The drag ended; target is the row the dragged one was dropped on, or null.
     */
    void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder target);
  }

}
