package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The type field picks the job. 0 passes the drag callbacks' saved layout state to the layout
 * manager, skipped when the manager is null. Any other value runs a task and then the completion.
 */
public final class PostRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public PostRunnable(int type, Object first, Object second) {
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
                    RecyclerView.m_2 layoutManager = (RecyclerView.m_2) this.second;
                    if (layoutManager != null) {
                        layoutManager.f0(dragCallbacks.layoutState);
                    }
                    return;
                }
            default:
                {
                    // Run the task, then signal completion.
                    Runnable task = (Runnable) this.first;
                    p8.x_2 completion = (p8.x_2) this.second;
                    try {
                        task.run();
                    } finally {
                        // Runs in finally, so the completion is called even when the task throws;
                        // the exception still propagates.
                        completion.a();
                    }
                    return;
                }
        }
    }
}
