package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.s_2;

import com.evnoren.syna.R;

import compat.ViewSupport;

public final class DragCallback extends s_2.g_2
{
  public final ReorderTouchHelper.DragCallbacks callbacks;

  public DragCallback(ReorderTouchHelper.DragCallbacks c)
  {
    a = -1;
    d = 0;
    callbacks = c;
  }

  @Override
  public final void e(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    View x=viewHolder.itemView;
    float oldElevation;
    // Restores the elevation stored under tag c56, then clears the tag so the next drag starts
    // clean.
    Object tag = x.getTag(R.id.c56);
    if(tag instanceof Float)
    {
      oldElevation=(Float) tag;
      ViewSupport.Impl.setElevation(x,oldElevation);
    }
    x.setTag(R.id.c56,null);
    // restore some properties
    x.setTranslationX(0.0f);
    x.setTranslationY(0.0f);
    viewHolder.itemView.setAlpha(1.0F);
    // The callback runs only after the view is reset.
    callbacks.onItemClear(recyclerView, viewHolder);
  }
}
