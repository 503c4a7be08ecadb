package adapter;

import com.evnoren.syna.service.ServiceConnector;

/**
 * Selects the last entry with scrolling unless a session is running, then closes the dialog either
 * way.
 */
public final class DismissAfterSelectRunnable implements Runnable {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final ProxyListAdapter adapter;

    public DismissAfterSelectRunnable(ProxyListAdapter proxyListAdapter, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
        this.adapter = proxyListAdapter;
    }

    @Override
    public final void run() {
        if (!ServiceConnector.sessionRunning) {
            this.adapter.selectModel(ProxyListAdapter.lastItem(this.adapter), true);
        }
        dialog.dismiss();
    }
}
