/*
 * Animates a sheet margin from startMargin to 0: each frame interpolates by the animated fraction,
 * writes the value through the edge helper held by the behavior, and asks content for a new
 * layout.
 */
package sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import animation.Interpolation;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{

  public final SideSheetBehavior sheet;
  public final ViewGroup.MarginLayoutParams params;
  public final View content;
  public final int startMargin;

  public SheetAnimatorUpdateListener(SideSheetBehavior sheet, ViewGroup.MarginLayoutParams params,
    int startMargin, View content)
  {
    this.sheet = sheet;
    this.params = params;
    this.startMargin = startMargin;
    this.content = content;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation)
  {
    SheetEdgeHelper edgeHelper = sheet.l;
    // The animated fraction already includes the animator's interpolator, so the margin follows
    // its easing.
    float animatedFraction = animation.getAnimatedFraction();
    int margin = Interpolation.lerp(animatedFraction, startMargin, 0);
    edgeHelper.setMarginStart(params, margin);
    content.requestLayout();
  }
}
