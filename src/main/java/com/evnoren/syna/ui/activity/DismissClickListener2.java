/*
 * Dismisses the dialog whenever any of its buttons is clicked, whichever one it is.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
  }
}
