/*
 * Left-edge geometry for a side sheet: hidden, collapsed and expanded positions are computed from
 * the behavior's fields, gesture tests read child edges and x velocity, and a positive x velocity
 * counts as a dismiss fling.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class LeftEdgeHelper extends SheetEdgeHelper
{
  public final SideSheetBehavior<? extends View> sheet;

  public LeftEdgeHelper(SideSheetBehavior<? extends View> sheet)
  {
    this.sheet = sheet;
  }

  @Override
  public final int getDirection()
  {
    return 1;
  }

  @Override
  public final int getMarginStart(ViewGroup.MarginLayoutParams params)
  { return params.leftMargin; }

  @Override
  public final int getMarginEnd(ViewGroup.MarginLayoutParams params)
  { return params.leftMargin; }

  @Override
  public final void setMarginStart(ViewGroup.MarginLayoutParams params, int margin)
  { params.leftMargin = margin; }

  /**
   * Example: w 300 and z 16 give hidden -316 and collapsed -300.
   */
  @Override
  public final int getHiddenPosition()
  { return -sheet.w - sheet.z; }

  @Override
  public final int getMarginOffset()
  { return sheet.z; }

  @Override
  public final int getCollapsedPosition()
  { return -sheet.w; }

  /**
   * Never below 0: y 0 and z 16 give 16.
   */
  @Override
  public final int getExpandedPosition()
  { return Math.max(0, sheet.y + sheet.z); }

  @Override
  public final int getParentEdge(CoordinatorLayout parent)
  { return parent.getLeft(); }

  @Override
  public final <V extends View> int getViewEdge(V view)
  { return view.getRight() + sheet.z; }

  /**
   * With expanded 16 and hidden -316, near hidden means a right edge below 332 / 2 = 166.
   */
  @Override
  public final boolean isNearHidden(View child)
  { return child.getRight() < (getExpandedPosition() - getHiddenPosition()) / 2; }

  /**
   * Both tests must hold: 600 sideways with 200 vertical passes, while 400 sideways fails the 500
   * floor.
   */
  @Override
  public final boolean isHorizontalFling(float xVel, float yVel)
  { return Math.abs(xVel) > Math.abs(yVel) && Math.abs(xVel) > 500; }

  @Override
  public final boolean isDismissFling(float xVelocity)
  {
    return xVelocity > 0;
  }

  @Override
  public final boolean isReleasedPastThreshold(View viewLocationRef, float xVelocity)
  {
    float viewEdge = viewLocationRef.getLeft() + xVelocity * sheet.v;
    return Math.abs(viewEdge) > 0.5f;
  }

  @Override
  public final float computeFraction(int current)
  {
    float hidden = getHiddenPosition();
    float expanded = getExpandedPosition();
    // Runs from 0 at hidden to 1 at expanded: current -150 gives 166 / 332 = 0.5.
    return (current - hidden) / (expanded - hidden);
  }

  /**
   * Positions past x leave the margin unchanged.
   */
  @Override
  public final void setMarginForPosition(ViewGroup.MarginLayoutParams params, int currentPosition, int marginOffset)
  { if (currentPosition <= sheet.x) params.leftMargin = marginOffset; }


}
