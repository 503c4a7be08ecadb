package adapter;

/**
 * Told the number of selected profiles each time the selection changes.
 */
public interface SelectionCountListener {
    void onCountChanged(int count);
}
