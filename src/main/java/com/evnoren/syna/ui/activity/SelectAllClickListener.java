/*
 * Handles the multi check box on SaveActivity. For kind 0, it sets every SSH profile's locked flag
 * to the check box state and then calls onClickMulti with a null view; other kinds do nothing.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;

import com.evnoren.syna.model.SshModel;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectAllClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target;

  public SelectAllClickListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        SaveActivity activity = (SaveActivity)target;
        ArrayList<SshModel> sshProfiles = activity.config.sshProfiles;
        // A null profile list skips the locking, but onClickMulti still runs.
        if (sshProfiles != null) {
          // Every profile is locked when multiCheckBox is checked, unlocked otherwise.
          Iterator iterator = sshProfiles.iterator();

          while (iterator.hasNext()) {
             ((SshModel)iterator.next()).setLocked(activity.multiCheckBox.isChecked());
          }
        }
        activity.onClickMulti(null);
        break;
    }

  }
}
