/*
 * Detects a 1.5 second long press while the view keeps its normal touch handling: a delayed
 * runnable reports the long press, and a vertical move cancels it.
 */
package adapter;

import android.view.MotionEvent;
import android.view.View;

public final class LongPressTouchListener implements View.OnTouchListener
{

  public boolean longPressed;
  public final LongPressCallbacks longPressCallbacks;

  public View touchedView;
  public float downY;

  public LongPressTouchListener(LongPressCallbacks callbacks)
  { this.longPressCallbacks = callbacks; }

  public final Runnable longPressRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // The callback's answer decides longPressed; on true the view's pressed highlight is
      // cleared.
      if(longPressed=longPressCallbacks.onLongPressReached())
        touchedView.setPressed(false);
    }
  };

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    touchedView = view;
    switch(event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        downY=event.getRawY();
        longPressed=false;
        view.postDelayed(longPressRunnable,1500);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        view.removeCallbacks(longPressRunnable);
        // True after a long press consumes the up event, so the view's own click does not fire.
        return longPressed;

      case MotionEvent.ACTION_MOVE:
        float dy = event.getRawY() - downY;
        long held = event.getEventTime() - event.getDownTime();
        // Example: down at y 200, move to 215 after 400 ms gives dy 15 and cancels; later
        // qualifying moves call onPressMoved again.
        if((dy>10 || dy<-10) && held>300 && held<1500)
        {
          view.removeCallbacks(longPressRunnable);
          longPressCallbacks.onPressMoved();
        }
      default:
    }

    return false;
  }
  public static interface LongPressCallbacks
  {
    boolean onLongPressReached();

    void onPressMoved();
  }
}
