package adapter;

/**
 * Told the number of selected profiles each time the selection changes.
 */
public interface ProxyCountListener {
    void onCountChanged(int count);
}
