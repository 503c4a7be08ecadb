package app.servers;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;

public final class ScrollerListener implements FastScroller.e_2 {
    public final ServersFragment fragment;
    /**
     * Not set by the constructor; stays null until assigned.
     */
    public RecyclerView.j_2 decoration;

    public ScrollerListener(ServersFragment fragment) {
        this.fragment = fragment;
    }

}
