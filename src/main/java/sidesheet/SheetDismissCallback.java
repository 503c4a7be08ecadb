/*
 * View command that, when performed, hands its stored state to the behavior's w method and reports
 * success; the child argument is not read.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import command.ViewCommand;

public final class SheetDismissCallback implements ViewCommand
{
  public final SideSheetBehavior sheet;
  public final int settleState;

  public SheetDismissCallback(SideSheetBehavior sheet, int settleState)
  {
    this.sheet = sheet;
    this.settleState = settleState;
  }

  @Override
  public final boolean perform(View child)
  {
    sheet.w(settleState);
    return true;
  }
}
