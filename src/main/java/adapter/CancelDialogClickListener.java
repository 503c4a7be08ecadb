package adapter;

import android.content.DialogInterface;

/**
 * Calls cancel, so the dialog's cancel listener runs as well as its dismiss listener.
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

   public CancelDialogClickListener() {
   }

   @Override
   public void onClick(DialogInterface dialog, int button) {

      DialogInterface dialogHolder = dialog;
      dialogHolder.cancel();
   }
}
