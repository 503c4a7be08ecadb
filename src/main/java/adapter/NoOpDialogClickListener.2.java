package adapter;

/**
 * Does nothing on click, for buttons that need a listener but no action.
 */
public final class NoOpDialogClickListener
   implements android.content.DialogInterface.OnClickListener {

   @Override
   public void onClick(android.content.DialogInterface dialog, int button) {
   }
}
