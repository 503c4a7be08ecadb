package adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

public final class ProxyDeleteClickListener implements View.OnClickListener
{
    public final ProxyListAdapter page;
    public final ArrayList proxies;
    public final ProxyModel proxy;
    public final AlertDialog dialog;

    public ProxyDeleteClickListener(ProxyListAdapter page, ArrayList proxies, ProxyModel proxy, AlertDialog dialog)
    {
        this.page = page;
        this.proxies = proxies;
        this.proxy = proxy;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        // Removal matches by equals. If the entry is absent, the list is unchanged but it is still
        // saved.
        this.proxies.remove(this.proxy);
        // The dialog is dismissed only through the runnable passed to saveProxies.
        this.page.submitList(this.proxies,
                new DismissAfterDeselectRunnable(this.page, this.dialog));
    }
}
