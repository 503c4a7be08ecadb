package adapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.d_2;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

public final class ProxySaveClickListener implements View.OnClickListener
{
    public final TextInputEditText nameInput;
    public final ProxyListAdapter page;
    public final Context context;
    public final TextInputEditText hostInput;
    public final SwitchMaterial enableSwitch;
    public final TextInputEditText pathInput;
    public final TextInputEditText hostHeaderInput;
    public final ArrayList proxies;
    public final ProxyModel proxy;
    public final TextInputEditText remarksInput;
    public final d_2 dialog;

    public ProxySaveClickListener(ProxyListAdapter page, TextInputEditText nameInput, Context context, TextInputEditText hostInput, SwitchMaterial enableSwitch, TextInputEditText pathInput, TextInputEditText hostHeaderInput, ArrayList proxies, ProxyModel proxy, TextInputEditText remarksInput, d_2 dialog)
    {
        this.page = page;
        this.nameInput = nameInput;
        this.context = context;
        this.hostInput = hostInput;
        this.enableSwitch = enableSwitch;
        this.pathInput = pathInput;
        this.hostHeaderInput = hostHeaderInput;
        this.proxies = proxies;
        this.proxy = proxy;
        this.remarksInput = remarksInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        // Fields are checked in order and only the first empty one gets the error and focus.
        // Whitespace-only text counts as filled.
        if (this.nameInput.getText().toString().length() <= 0)
        {
            this.nameInput.setError(this.context.getString(R.string.field_required));
            this.nameInput.requestFocus();
            return;
        }

        if (this.hostInput.getText().toString().length() <= 0)
        {
            this.hostInput.setError(this.context.getString(R.string.field_required));
            this.hostInput.requestFocus();
            return;
        }

        // Path and host header are required only while the switch is on. When it is off they are
        // still saved as typed.
        if (this.enableSwitch.isChecked() && this.pathInput.getText().toString().length() <= 0)
        {
            this.pathInput.setError(this.context.getString(R.string.field_required));
            this.pathInput.requestFocus();
            return;
        }

        if (this.enableSwitch.isChecked() && this.hostHeaderInput.getText().toString().length() <= 0)
        {
            this.hostHeaderInput.setError(this.context.getString(R.string.field_required));
            this.hostHeaderInput.requestFocus();
            return;
        }

        // Only used when editing, where this.proxy is non-null. It is read before any setter runs
        // on that object.
        var index = this.proxies.indexOf(this.proxy);
        // A null proxy means the dialog is adding a new entry.
        var proxy = this.proxy != null ? this.proxy : new ProxyModel();

        proxy.setName(this.nameInput.getText().toString());
        proxy.setHost(this.hostInput.getText().toString());
        proxy.setPath(this.pathInput.getText().toString());
        proxy.setHostHeader(this.hostHeaderInput.getText().toString());
        proxy.setEnabled(this.enableSwitch.isChecked());
        proxy.setRemarks(this.remarksInput.getText().toString());

        // Editing an existing proxy
        if (this.proxy != null)
        {
            // Selection is updated before the list is persisted. The replacement keeps the entry
            // at its original position.
            this.page.selectModel(proxy, false);
            this.proxies.set(index, proxy);
            this.page.saveProxies(this.proxies, new ProxyListAdapter.DismissRunnable(this.page, proxy, index, this.dialog));
            return;
        }

        // New entries are appended to the end of the list.
        this.proxies.add(proxy);
        this.page.saveProxies(this.proxies, new ProxyListAdapter.DismissAfterSelectRunnable(this.page, this.dialog));
    }
}
