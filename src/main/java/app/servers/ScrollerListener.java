package app.servers;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;

/**
 * Turns the list's item animator off while the fast scroller is dragged, and back on after.
 */
public final class ScrollerListener implements FastScroller.FastScrollListener {
    public final ServersFragment fragment;
    /**
     * Not set by the constructor; holds the list's animator during a fast scroll.
     */
    public RecyclerView.ItemAnimator itemAnimator;

    public ScrollerListener(ServersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFastScrollStart(FastScroller fastScroller) {
        itemAnimator = fragment.recyclerView.getItemAnimator();
        fragment.recyclerView.setItemAnimator(null);
    }

    @Override
    public void onFastScrollStop(FastScroller fastScroller) {
        fragment.recyclerView.setItemAnimator(itemAnimator);
        itemAnimator = null;
    }
}
