// Stand-in for dm7 barcodescanner-core's DisplayUtils (me.dm7.barcodescanner is not served).
package me.dm7.barcodescanner.core;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
