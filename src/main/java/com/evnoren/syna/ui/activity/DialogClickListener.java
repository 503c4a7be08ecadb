/*
 * Handles a dialog button click by kind. Kind 0 does nothing in this handler, and any other kind
 * dismisses the dialog.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int kind;

  public DialogClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    switch (kind) {
      case 0: break; // do nothing
      default: dialog.dismiss(); break;
    }
  }
}
