/*
 * Menu action that asks for confirmation before removing a profile: it builds a yes/no alert,
 * wires No to a cancel listener and Yes to a RemoveProfileConfirmListener for the row, then shows
 * it.
 */
package adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.R;

import dialog.CancelListener;
import dialog.DismissListener;

public final class DeleteMenuItemListener implements MenuItem.OnMenuItemClickListener {

  public final View view;
  public final ProxyListAdapter.ProxyMenuViewHolder holder;

  public DeleteMenuItemListener(ProxyListAdapter.ProxyMenuViewHolder holder, View view) {
      this.view = view;
      this.holder = holder;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
      Context context = view.getContext();
      // The confirm listener is built before the dialog and removes nothing until Yes is pressed.
      RemoveProfileConfirmListener confirmListener = new RemoveProfileConfirmListener(holder);
      AlertDialog alert = new AlertDialog.Builder(context).create();
      alert.setTitle(context.getString(R.string.remove_profile_title));
      alert.setMessage(context.getString(R.string.remove_profile_prompt));
      alert.setButton(AlertDialog.BUTTON_NEGATIVE, alert.getContext().getString(R.string.no),
        new CancelListener());
      alert.setButton(AlertDialog.BUTTON_POSITIVE, alert.getContext().getString(R.string.yes),
        confirmListener);
      alert.setOnDismissListener(new DismissListener(alert));
      alert.show();
      // Returning true marks the menu click as handled, so no other handling runs for it.
      return true;
  }

}
