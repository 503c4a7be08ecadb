package app.servers;

/**
 * Holds a reference to a ServersFragment
 */
public final class FragmentHolder {
    /**
     * Set once in the constructor; null is accepted and not checked.
     */
    public final ServersFragment fragment;
    public FragmentHolder(ServersFragment fragment) {
        this.fragment = fragment;
    }
}
