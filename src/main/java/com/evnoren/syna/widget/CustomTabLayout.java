package com.evnoren.syna.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import pager.ViewPagerBase;

/**
 * Replaces the default ViewPagerBase interception entirely: with swipeEnabled true nothing is
 * intercepted, with false everything is.
 */
public class CustomTabLayout extends ViewPagerBase {

  public boolean swipeEnabled = true;

  public CustomTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // intercepts all touch events while swiping is disabled
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    return !swipeEnabled;
  }

  public void setEnableSwipe(boolean swipeEnabled) {
    this.swipeEnabled = swipeEnabled;
  }
}
