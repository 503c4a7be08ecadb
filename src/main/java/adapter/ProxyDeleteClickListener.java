package adapter;

import android.view.View;

import androidx.appcompat.app.d_2;

import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

public final class ProxyDeleteClickListener implements View.OnClickListener
{
    public final ProxyListAdapter page;
    public final ArrayList proxies;
    public final ProxyModel proxy;
    public final d_2 dialog;

    public ProxyDeleteClickListener(ProxyListAdapter page, ArrayList proxies, ProxyModel proxy, d_2 dialog)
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
        this.page.saveProxies(this.proxies,
                new ProxyListAdapter.DismissAfterDeselectRunnable(this.page, this.dialog));
    }
}
