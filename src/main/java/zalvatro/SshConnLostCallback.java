package zalvatro;

/**
 * Zalvatro.proxySshConnLostCallback wraps a Go implementation of this.
 */
public interface SshConnLostCallback {
    void connectionLost(Exception exc);
}
