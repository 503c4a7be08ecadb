/*
 * Java handle for a Go SSH client object through the go.Seq bridge, keyed by one reference number.
 * The two-argument constructor creates the Go object natively and hands it the SshConnLostCallback
 * that receives loss of connection. connect returns an SshClientInfo handle. The dynamic SOCKS
 * forwarding methods and close are forwarded to Go.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class SshClient implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before any native method
        // here.
        Zalvatro.touch();
    }

    public native void close();

    /**
     * Returns a separate handle whose fields are read through native getters.
     */
    public native SshClientInfo connect();

    public native String startDynamicSocksForwarding();

    public native void stopDynamicSocksForwarding();

    /**
     * Wraps a Go object that already exists under refnum.
     */
    public SshClient(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Creates a new Go object from config and sshConnLostCallback.
     */
    public SshClient(String config, SshConnLostCallback sshConnLostCallback) {
        this.refnum = __NewSshClient(config, sshConnLostCallback);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewSshClient(String config, SshConnLostCallback sshConnLostCallback);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SshClient)) {
            return false;
        }
        SshClient that = (SshClient) o;
        // Every SshClient instance compares equal, whatever its number.
        return true;
    }

    @Override
    public int hashCode() {
        // Constant 1, matching equals.
        return Arrays.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SshClient").append("{");
        return b.append("}").toString();
    }
}
