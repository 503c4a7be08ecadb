package adapter;

import ping.PingResult;

/**
 * Receives the outcome of a subscription fetch on the main thread.
 */
public interface FetchResultCallback {
    void accept(PingResult result);
}
