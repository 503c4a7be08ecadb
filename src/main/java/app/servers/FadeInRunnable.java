/*
 * Blinks the list row at one adapter position: after a 250 ms delay its alpha goes 0, 1, 0, 1 over
 * 500 ms. If no view holder is bound at that position, for example when the row is off screen,
 * nothing happens.
 */
package app.servers;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FadeInRunnable implements Runnable {
    public final int position;
    public final ServersFragment fragment;

    public FadeInRunnable(ServersFragment fragment, int position) {
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder viewHolder = fragment.recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) return;
        ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(viewHolder.itemView, View.ALPHA, 0f, 1f, 0f, 1f);
        fadeInOut.setDuration(500);
        fadeInOut.setStartDelay(250);
        fadeInOut.start();
    }
}
