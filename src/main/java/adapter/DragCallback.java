package adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-only callback: the directions come from ReorderTouchHelper.startDrag, the row the dragged
 * one was last moved over is the drop target handed to the callbacks when the drag ends.
 */
public final class DragCallback extends ItemTouchHelper.Callback
{
  public final ReorderTouchHelper.DragCallbacks callbacks;
  // drag directions, set by ReorderTouchHelper.startDrag
  public int dragDirections;
  public RecyclerView.ViewHolder target;

  public DragCallback(ReorderTouchHelper.DragCallbacks c)
  {
    dragDirections = 0;
    callbacks = c;
  }

  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    return makeMovementFlags(dragDirections, 0);
  }

  @Override
  public final boolean isLongPressDragEnabled()
  {
    // drags start only from the rows' own long-press listener
    return false;
  }

  @Override
  public final boolean isItemViewSwipeEnabled()
  {
    return false;
  }

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
  {
    // The rows stay in place while dragging; the drop swaps the dragged row with this target.
    this.target = target;
    return false;
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
  {
  }

  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
  {
    super.onSelectedChanged(viewHolder, actionState);
    if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG)
    {
      target = null;
      callbacks.onItemSelected(viewHolder);
    }
  }

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    // restores elevation and translation of the dragged row
    super.clearView(recyclerView, viewHolder);
    // The callback runs only after the view is reset, with the drop target (null when the row was
    // dropped over no other row).
    RecyclerView.ViewHolder dropTarget = target;
    target = null;
    callbacks.onItemClear(recyclerView, dropTarget);
  }
}
