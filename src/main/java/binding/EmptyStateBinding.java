package binding;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * The servers page and the empty view shown in place of its list while the list has no rows.
 */
public final class EmptyStateBinding {
    public final Fragment fragment;
    public final LinearLayout emptyView;

    public EmptyStateBinding(Fragment fragment, LinearLayout emptyView) {
        this.fragment = fragment;
        this.emptyView = emptyView;
    }
}
