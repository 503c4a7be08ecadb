package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for io.github.l4digital:fastscroll (not served): a handle at the list's right edge that
 * follows the scroll position; dragging it scrolls the list and shows the section text.
 */
public class FastScroller extends LinearLayout {

    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }

    public interface FastScrollListener {
        void onFastScrollStart(FastScroller fastScroller);

        void onFastScrollStop(FastScroller fastScroller);
    }

    public final TextView bubble;
    public final View handle;
    public RecyclerView recyclerView;
    public SectionIndexer sectionIndexer;
    public FastScrollListener fastScrollListener;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            updatePosition();
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = context.getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        shape.setCornerRadius(4 * density);
        handle.setBackground(shape);
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density)));
    }

    public void setSectionIndexer(@Nullable SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    public void setFastScrollListener(@Nullable FastScrollListener fastScrollListener) {
        this.fastScrollListener = fastScrollListener;
    }

    public void attachRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (getParent() instanceof ViewGroup) {
            setLayoutParams((ViewGroup) getParent());
        } else if (recyclerView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) recyclerView.getParent();
            parent.addView(this);
            setLayoutParams(parent);
        }
        recyclerView.addOnScrollListener(scrollListener);
        post(this::updatePosition);
    }

    public void detachRecyclerView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    /** Pins the scroller to the right edge of its parent, over the list. */
    public void setLayoutParams(@NonNull ViewGroup viewGroup) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        setGravity(Gravity.END);
    }

    /** Moves the handle to the list's scroll proportion; hidden while the list cannot scroll. */
    public void updatePosition() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        setVisibility(range > 0 ? VISIBLE : INVISIBLE);
        float proportion = range > 0 ? recyclerView.computeVerticalScrollOffset() / (float) range : 0f;
        handle.setY(proportion * Math.max(0, getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX()) {
                    return false;
                }
                if (fastScrollListener != null) {
                    fastScrollListener.onFastScrollStart(this);
                }
                // fall through: the first touch also scrolls
            case MotionEvent.ACTION_MOVE:
                int count = recyclerView.getAdapter().getItemCount();
                if (count > 0) {
                    float proportion = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
                    int position = Math.min(count - 1, (int) (proportion * count));
                    recyclerView.scrollToPosition(position);
                    if (sectionIndexer != null) {
                        bubble.setText(sectionIndexer.getSectionText(position));
                        bubble.setVisibility(VISIBLE);
                    }
                    handle.setY(proportion * Math.max(0, getHeight() - handle.getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bubble.setVisibility(INVISIBLE);
                if (fastScrollListener != null) {
                    fastScrollListener.onFastScrollStop(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
