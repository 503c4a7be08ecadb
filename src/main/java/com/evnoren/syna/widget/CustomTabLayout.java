package com.evnoren.syna.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off: with swipeEnabled false it neither intercepts nor
 * handles touches, so they reach the page's own views.
 */
public class CustomTabLayout extends ViewPager {

  public boolean swipeEnabled = true;

  public CustomTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    return swipeEnabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return swipeEnabled && super.onTouchEvent(event);
  }

  public void setEnableSwipe(boolean swipeEnabled) {
    this.swipeEnabled = swipeEnabled;
  }
}
