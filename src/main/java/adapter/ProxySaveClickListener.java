/*
 * Checks the proxy dialog's inputs and, when the save button is clicked, writes them into a proxy
 * model. A null proxy field means a new proxy, which is appended to the shared list. Otherwise the
 * given proxy is updated in place at its current index. In both cases the list is resubmitted to
 * the adapter with a runnable that receives the dialog. Nothing is saved while any required field
 * is empty.
 */
package adapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

public final class ProxySaveClickListener implements View.OnClickListener
{
    public final TextInputEditText remarksInput;
    public final ProxyListAdapter adapter;
    public final Context context;
    public final TextInputEditText hostInput;
    public final SwitchMaterial authSwitch;
    public final TextInputEditText userInput;
    public final TextInputEditText passwordInput;
    public final ArrayList proxies;
    public final ProxyModel proxy;
    public final TextInputEditText portInput;
    public final AlertDialog dialog;

    public ProxySaveClickListener(ProxyListAdapter adapter, TextInputEditText remarksInput, Context context, TextInputEditText hostInput, SwitchMaterial authSwitch, TextInputEditText userInput, TextInputEditText passwordInput, ArrayList proxies, ProxyModel proxy, TextInputEditText portInput, AlertDialog dialog)
    {
        this.adapter = adapter;
        this.remarksInput = remarksInput;
        this.context = context;
        this.hostInput = hostInput;
        this.authSwitch = authSwitch;
        this.userInput = userInput;
        this.passwordInput = passwordInput;
        this.proxies = proxies;
        this.proxy = proxy;
        this.portInput = portInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        // The checks run top to bottom and stop at the first empty field. With remarks and host
        // both blank, only remarks gets the error and focus. Length is taken without trimming, so
        // a field holding only spaces passes.
        if (this.remarksInput.getText().toString().length() <= 0)
        {
            this.remarksInput.setError(this.context.getString(R.string.field_required));
            this.remarksInput.requestFocus();
            return;
        }

        if (this.hostInput.getText().toString().length() <= 0)
        {
            this.hostInput.setError(this.context.getString(R.string.field_required));
            this.hostInput.requestFocus();
            return;
        }

        if (this.portInput.getText().toString().length() <= 0)
        {
            this.portInput.setError(this.context.getString(R.string.field_required));
            this.portInput.requestFocus();
            return;
        }

        // User and password are required only while the switch is on. When it is off they are
        // still saved as typed.
        if (this.authSwitch.isChecked() && this.userInput.getText().toString().length() <= 0)
        {
            this.userInput.setError(this.context.getString(R.string.field_required));
            this.userInput.requestFocus();
            return;
        }

        if (this.authSwitch.isChecked() && this.passwordInput.getText().toString().length() <= 0)
        {
            this.passwordInput.setError(this.context.getString(R.string.field_required));
            this.passwordInput.requestFocus();
            return;
        }

        // index is used only by the edit branch below, where set needs the proxy to already be in
        // the list.
        var index = this.proxies.indexOf(this.proxy);
        // When editing, the existing object is changed in place, so its list entry already shows
        // the new values before set stores the same reference again.
        var proxy = this.proxy != null ? this.proxy : new ProxyModel();

        proxy.setRemarks(this.remarksInput.getText().toString());
        proxy.setHost(this.hostInput.getText().toString());
        proxy.setPort(this.portInput.getText().toString());
        proxy.setUser(this.userInput.getText().toString());
        proxy.setPassword(this.passwordInput.getText().toString());
        proxy.setUseAuth(this.authSwitch.isChecked());

        // Editing an existing proxy
        if (this.proxy != null)
        {
            this.adapter.selectModel(proxy, false);
            this.proxies.set(index, proxy);
            this.adapter.submitList(this.proxies, new DismissRunnable(this.adapter, proxy, index, this.dialog));
            return;
        }

        // A new proxy is added at the end of the list.
        this.proxies.add(proxy);
        this.adapter.submitList(this.proxies, new DismissAfterSelectRunnable(this.adapter, this.dialog));
    }
}
