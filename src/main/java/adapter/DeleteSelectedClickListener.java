package adapter;

import android.content.DialogInterface;

import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

/**
 * Removes every checked entry and empties the checked set. changed records whether the selection
 * was among the checked entries. If so, the first remaining entry is selected once the new list is
 * applied, or none when the list is empty.
 */
public final class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
    public final ProxyListAdapter adapter;
    public boolean changed;

    public DeleteSelectedClickListener(ProxyListAdapter proxyListAdapter) {
        this.adapter = proxyListAdapter;
    }

    @Override
    public final void onClick(DialogInterface unused, int unused2) {
        this.changed = false;
        ProxyModel currentSelected = this.adapter.selectedModel;
        ArrayList<ProxyModel> removed = this.adapter.checkedItems;
        java.util.List<ProxyModel> current = this.adapter.getCurrentList();
        if (currentSelected != null) {
            this.changed = removed.contains(currentSelected);
        }
        ArrayList<ProxyModel> newList = new ArrayList<>(current);
        // removeAll goes by equals, so every entry equal to a checked one is removed.
        newList.removeAll(removed);
        // Cleared before the refresh so that no row keeps a checked tint.
        removed.clear();
        this.adapter.submitList(newList, new Runnable() {
            @Override
            public void run() {
                if (changed) {
                    adapter.selectModel(adapter.getItemCount() == 0 ? null : adapter.getCurrentList().get(0), false);
                }
            }
        });
        this.adapter.notifyDataSetChanged();
        this.adapter.updateTitle();
    }
}
