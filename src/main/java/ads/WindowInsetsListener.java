/*
 * Installed as a view's inset listener, it turns each inset update into padding on all four sides,
 * replacing whatever padding the view had before.
 */
package ads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the view by the insets of the type mask 143.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        final Insets systemBarInsets = insets.getInsets(143);
        v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        // Returning CONSUMED stops these insets from reaching child views, so children get no
        // inset padding from this pass.
        return WindowInsetsCompat.CONSUMED;
    }
}
