package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The type field picks the job. 0 passes the drag callbacks' saved layout state to the layout
 * manager, skipped when the manager is null.
 */
public final class RestoreLayoutRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public RestoreLayoutRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                {
                    // Restore the layout state saved when the drag ended.
                    ProxyListAdapter.ReorderCallbacks dragCallbacks = (ProxyListAdapter.ReorderCallbacks) this.first;
                    RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) this.second;
                    if (layoutManager != null) {
                        layoutManager.onRestoreInstanceState(dragCallbacks.layoutState);
                    }
                    return;
                }
        }
    }
}
