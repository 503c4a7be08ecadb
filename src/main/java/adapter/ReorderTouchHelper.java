package adapter;

import android.content.res.Resources;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.s_2;

import com.evnoren.syna.R;

import compat.GestureDetectorHelper;

import java.util.ArrayList;

/**
 * Touch helper that picks drag directions from the layout manager. recyclerView is kept alongside
 * q.
 */
public final class ReorderTouchHelper extends s_2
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

  public final void attachToRecyclerView(RecyclerView arg_recyclerView)
  {
    this.recyclerView=arg_recyclerView;
    // Reattaching to the same view does nothing. Detaching undoes each registration made in the
    // attach branch below.
    if(this.q!=arg_recyclerView)
    {
      // detach from the previous view first
      if(this.q!=null)
      {
        this.q.Y(this);
        this.q.B.remove(this.y);
        if(this.q.C==this.y) this.q.C=null;
        if(this.q.N!=null) this.q.N.remove(this);
        for(int i=this.p.size()-1;i>=0;--i)
        {
          final s_2.f_2 recoverAnimation=(s_2.f_2) this.p.get(0);
          recoverAnimation.g.cancel();
          this.m.e(this.q,recoverAnimation.e);
        }
        this.p.clear();
        this.v=null;
        if(this.s!=null)
        {
          this.s.recycle();
          this.s=null;
        }
        if(this.x!=null)
        {
          this.x.a=false;
          this.x=null;
        }
        if(this.w!=null) this.w=null;
      }
      // Every registration here has a matching removal in the detach branch above.
      this.q=arg_recyclerView;
      if(arg_recyclerView!=null)
      {
        // resources
        Resources resources=q.getResources();
        // Dimensions are reread on each attach, so they come from the new view's resources.
        f=resources.getDimension(R.dimen.d24);
        g=resources.getDimension(R.dimen.c24);
        ViewConfiguration viewConfiguration=ViewConfiguration.get(q.getContext());
        viewConfiguration.getScaledTouchSlop();
        this.q.g(this);
        this.q.B.add(this.y);
        if(this.q.N==null) this.q.N=new ArrayList<>();
        this.q.N.add(this);
        this.x=new s_2.e_2(this);
        this.w=new GestureDetectorHelper(this.q.getContext(),this.x);
      }
    }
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
    {
      // The flags fill both the low and the shifted-16 halves; 3 becomes 0x30003. 16711680 is
      // 0xFF0000, the drag half.
      int flags=this.m.d,movementFlags=flags|flags<<16;
      // START and END are resolved against the layout direction before testing.
      int absoluteFlags=s_2.d_2.a(movementFlags,this.q.getLayoutDirection());
      if((absoluteFlags&16711680)!=0)
      {
        // The holder's view must be a direct child of q, or the drag is refused.
        if(viewHolder.itemView.getParent()!=this.q)
        {
        Log.e("ItemTouchHelper","Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
          return;
        }
        // Any previous tracker is recycled before a fresh one is obtained.
        if(this.s!=null) this.s.recycle();
        this.s=VelocityTracker.obtain();
        this.i=0.0f;
        this.h=0.0f;
        p(viewHolder,2);
      }else
      {
        Log.e("ItemTouchHelper","Start drag has been called but dragging is not enabled");
      }
    }
  }

  public interface DragCallbacks
  {
    void onItemSelected(RecyclerView.ViewHolder holder);

    void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
  }

}
