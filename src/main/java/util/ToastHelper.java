/*
 * Shows short toasts. The overload with a kind passes its message to the plain one, so it shows
 * the same short toast.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast helper.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int kind, CharSequence message) {
        show(context, message);
    }
}
