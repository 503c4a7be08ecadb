/*
 * Selects the adapter's last entry without scrolling, or nothing when the list is empty, and then
 * closes the dialog. Unlike the select variant, it does not check whether a session is running.
 */
package adapter;

public final class DismissAfterDeselectRunnable implements Runnable {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final ProxyListAdapter adapter;

    public DismissAfterDeselectRunnable(ProxyListAdapter proxyListAdapter, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
        this.adapter = proxyListAdapter;
    }

    @Override
    public final void run() {
        this.adapter.selectModel(ProxyListAdapter.lastItem(this.adapter), false);
        this.dialog.dismiss();
    }
}
