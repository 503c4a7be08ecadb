/*
 * Single-method callback that receives one TimedError value.
 */
package ping;

public interface ResultCallback {

    void onResult(final TimedError result);

}
