package adapter;

/**
 * Receives one value, for example the intent a dialog built.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
