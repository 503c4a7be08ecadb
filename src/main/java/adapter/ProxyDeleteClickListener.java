/*
 * Deletes a proxy from the shared list when its delete button is clicked. It then resubmits that
 * same list to the adapter with a runnable built from the adapter and the dialog.
 */
package adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

public final class ProxyDeleteClickListener implements View.OnClickListener
{
    public final ProxyListAdapter adapter;
    public final ArrayList proxies;
    public final ProxyModel proxy;
    public final AlertDialog dialog;

    public ProxyDeleteClickListener(ProxyListAdapter adapter, ArrayList proxies, ProxyModel proxy, AlertDialog dialog)
    {
        this.adapter = adapter;
        this.proxies = proxies;
        this.proxy = proxy;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        // remove relies on equals and drops only the first matching entry; when nothing matches,
        // the list is resubmitted unchanged.
        this.proxies.remove(this.proxy);
        // The dialog is dismissed only through the runnable passed to submitList.
        this.adapter.submitList(this.proxies,
                new DismissAfterDeselectRunnable(this.adapter, this.dialog));
    }
}
