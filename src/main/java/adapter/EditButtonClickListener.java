package adapter;

import android.view.View;

/**
 * Edit button of a list row: opens the edit dialog with a copy of the row's proxy.
 */
public final class EditButtonClickListener implements View.OnClickListener {
    public final ProxyListAdapter.ProxyButtonViewHolder holder;

    public EditButtonClickListener(ProxyListAdapter.ProxyButtonViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.adapter().showEditDialog(view.getContext(), holder.model.clone());
    }
}
