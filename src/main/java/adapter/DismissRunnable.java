/*
 * Closes the given dialog when run. Of the constructor's arguments only the dialog is stored; the
 * adapter, entry and position play no part.
 */
package adapter;

import com.evnoren.syna.model.ProxyModel;

public final class DismissRunnable implements Runnable {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissRunnable(ProxyListAdapter proxyListAdapter, ProxyModel proxyEntity, int position, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
