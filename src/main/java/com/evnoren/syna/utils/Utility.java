package com.evnoren.syna.utils;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers of the profile list screens.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * Lists start as a single column; the screens switch to a grid from their menu.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Activity activity) {
        return new LinearLayoutManager(activity);
    }
}
