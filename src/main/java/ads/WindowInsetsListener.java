package ads;

import android.view.View;

import androidx.annotation.NonNull;

import s0.t0_2;

/**
 * Pads the view by the insets of the type mask 143.
 */
public final class WindowInsetsListener implements s0.q_2 {
    @NonNull
    @Override
    public t0_2 c(@NonNull View v, @NonNull t0_2 insets) {
        final j0.b_2 systemBarInsets = insets.a.f(143);
        // Replaces all four paddings on every inset change, so padding set elsewhere on this view
        // is overwritten.
        v.setPadding(systemBarInsets.a, systemBarInsets.b, systemBarInsets.c, systemBarInsets.d);
        return t0_2.b;
    }
}
