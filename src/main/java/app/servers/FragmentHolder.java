package app.servers;

import androidx.fragment.app.Fragment;

/**
 * Holds a reference to a ServersFragment
 */
public final class FragmentHolder {
    /**
     * Set once in the constructor; null is accepted and not checked.
     */
    public final Fragment fragment;
    public FragmentHolder(Fragment fragment) {
        this.fragment = fragment;
    }
}
