package adapter;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;



public final class DragCallback extends ItemTouchHelper.Callback
{
  public final ReorderTouchHelper.DragCallbacks callbacks;
  /** Drag direction flags, set by ReorderTouchHelper.startDrag. */
  public int d;
  /** The row the dragged one was last moved over; the drop swaps with it. */
  public RecyclerView.ViewHolder target;

  public DragCallback(ReorderTouchHelper.DragCallbacks c)
  {
    d = 0;
    callbacks = c;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    return makeMovementFlags(d, 0);
  }

  @Override
  public boolean isLongPressDragEnabled()
  {
    // Drags start only from the row's own long-press handling.
    return false;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
  {
    // Nothing moves while dragging; the drop swaps the two rows.
    this.target = target;
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
  {
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
  {
    super.onSelectedChanged(viewHolder, actionState);
    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null)
    {
      target = null;
      callbacks.onItemSelected(viewHolder);
    }
  }

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    View x=viewHolder.itemView;
    float oldElevation;
    // Restores the elevation stored under the recyclerview id item_touch_helper_previous_elevation, then clears the tag so the next drag starts
    // clean.
    Object tag = x.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation);
    if(tag instanceof Float)
    {
      oldElevation=(Float) tag;
      ViewCompat.setElevation(x,oldElevation);
    }
    x.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation,null);
    // restore some properties
    x.setTranslationX(0.0f);
    x.setTranslationY(0.0f);
    viewHolder.itemView.setAlpha(1.0F);
    // The callback runs only after the view is reset, with the row the drop landed on.
    RecyclerView.ViewHolder dropTarget = target;
    target = null;
    callbacks.onItemClear(recyclerView, dropTarget);
  }
}
