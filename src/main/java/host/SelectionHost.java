package host;

import androidx.fragment.app.Fragment;

/**
 * The fragment whose title, menu and button follow the profile list's multi-selection.
 */
public final class SelectionHost {
    public final Fragment fragment;

    public SelectionHost(Fragment fragment) {
        this.fragment = fragment;
    }
}
