// Stand-in for dm7 barcodescanner-core's IViewFinder (me.dm7.barcodescanner is not served).
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface IViewFinder {
    Rect getFramingRect();

    int getWidth();

    int getHeight();
}
