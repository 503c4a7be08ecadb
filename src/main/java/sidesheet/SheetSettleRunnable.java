/*
 * Deferred step that reads the view from the behavior's A and, if there is one, calls z with it,
 * false and the stored state.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetSettleRunnable implements Runnable
{
  public final SideSheetBehavior sheet;
  public final int settleState;

  public SheetSettleRunnable(SideSheetBehavior sheet, int settleState)
  {
    this.sheet = sheet;
    this.settleState = settleState;
  }

  @Override
  public final void run()
  {
    View view = (View) sheet.A.get();
    if (view != null) sheet.z(view, false, settleState);
  }
}
