/*
 * Single-method callback; check passes its result string to it.
 */
package zalvatro;

public interface UDPCheckerCallback {
    void result(String result);
}
