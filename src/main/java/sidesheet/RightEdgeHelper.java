/*
 * Right-edge geometry for a side sheet: positions are computed from x and the behavior's other
 * fields, collapsed equals expanded, gesture tests read child edges and x velocity, and a negative
 * x velocity counts as a dismiss fling.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class RightEdgeHelper extends SheetEdgeHelper
{
  public final SideSheetBehavior<? extends View> sheet;

  public RightEdgeHelper(SideSheetBehavior<? extends View> sheet)
  {
    this.sheet = sheet;
  }

  @Override
  public final int getDirection()
  {
    return 0;
  }

  @Override
  public final int getMarginStart(ViewGroup.MarginLayoutParams params)
  { return params.rightMargin; }

  @Override
  public final int getMarginEnd(ViewGroup.MarginLayoutParams params)
  { return params.rightMargin; }

  @Override
  public final void setMarginStart(ViewGroup.MarginLayoutParams params, int margin)
  { params.rightMargin = margin; }

  @Override
  public final int getHiddenPosition()
  { return sheet.x; }

  @Override
  public final int getMarginOffset()
  { return sheet.x; }

  @Override
  public final int getCollapsedPosition()
  { return getExpandedPosition(); }

  /**
   * Example: x 1080, w 300 and z 16 give 764; the result is clamped at 0.
   */
  @Override
  public final int getExpandedPosition()
  { return Math.max(0, sheet.x - sheet.w - sheet.z); }

  @Override
  public final int getParentEdge(CoordinatorLayout parent)
  { return parent.getRight(); }

  @Override
  public final <V extends View> int getViewEdge(V view)
  { return view.getLeft() - sheet.z; }

  /**
   * With x 1080 and expanded 764, near hidden means a left edge beyond 1844 / 2 = 922.
   */
  @Override
  public final boolean isNearHidden(View child)
  { return child.getLeft() > (sheet.x + getExpandedPosition()) / 2; }

  @Override
  public final boolean isHorizontalFling(float xVel, float yVel)
  { return Math.abs(xVel) > Math.abs(yVel) && Math.abs(xVel) > 500; }

  @Override
  public final boolean isDismissFling(float xVelocity)
  {
    return xVelocity < 0;
  }

  @Override
  public final boolean isReleasedPastThreshold(View viewLocationRef, float xVelocity)
  {
    // Projects the right edge by velocity times v and is past threshold when that lies more than
    // 0.5 from 0.
    float viewEdge = viewLocationRef.getRight() + xVelocity * sheet.v;
    return Math.abs(viewEdge) > 0.5f;
  }

  @Override
  public final float computeFraction(int current)
  {
    float hiddenPos = sheet.x;
    int expandedPos = getExpandedPosition();
    // Runs from 0 at hidden to 1 at expanded: current 922 gives 158 / 316 = 0.5.
    return (hiddenPos - current) / (hiddenPos - expandedPos);
  }

  @Override
  public final void setMarginForPosition(ViewGroup.MarginLayoutParams params,
    int currentPosition, int marginOffset)
  {
    // The margin is the distance from x: position 764 gives 1080 - 764 = 316; positions past x
    // leave it unchanged.
    if (currentPosition <= sheet.x) params.rightMargin = sheet.x - currentPosition;
  }


}
