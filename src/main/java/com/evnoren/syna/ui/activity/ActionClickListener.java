/*
 * Routes a view click by kind: kind 0 hands the clicked view to a SaveActivity's onClickMulti.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;

import app.servers.ServersFragment;

public final class ActionClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target;

  public ActionClickListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
          ((SaveActivity)target).onClickMulti(view);
          break;
      // Any kind other than 0 treats target as a ServersFragment and opens its group adapter's
      // edit dialog with null as the second argument.
      default:
          ServersFragment servers = (ServersFragment)target;
          servers.groupAdapter.showEditDialog(servers.requireActivity(), null);
    }
  }
}
