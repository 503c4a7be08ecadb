/*
 * Saves the activity's config under the name captured when this listener was built, whichever
 * dialog button it is attached to.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

public final class SaveConfirmClickListener implements DialogInterface.OnClickListener {
  public final SaveActivity activity;
  public final String name;

  public SaveConfirmClickListener(SaveActivity activity, String name) {
    this.activity = activity;
    this.name = name;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    activity.saveConfig(name);
  }
}
