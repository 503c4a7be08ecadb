/*
 * Empty button handler; ServerGroupAdapter replaces the done button's click listener after show().
 */
package adapter;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener() {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
