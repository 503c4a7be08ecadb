/*
 * Java handle for a Go ProxyServer object reached through the go.Seq bridge. The only state is the
 * reference number of the Go object. Construct it from config and a SupportCallback to create the
 * Go object natively, or from a number to wrap one that exists. start and stop are then forwarded
 * to Go.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class ProxyServer implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before start or stop are
        // called.
        Zalvatro.touch();
    }

    public native void stop();

    /**
     * Wraps a Go object that already exists under refnum.
     */
    public ProxyServer(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Creates a new Go object from config and supportCallback.
     */
    public ProxyServer(String config, SupportCallback supportCallback) {
        // The native call creates the Go object and returns its number, which is then registered
        // with Seq.
        this.refnum = __NewProxyServer(config, supportCallback);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewProxyServer(String config, SupportCallback supportCallback);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ProxyServer)) {
            return false;
        }
        ProxyServer that = (ProxyServer) o;
        // Equality ignores refnum, so any two instances compare equal.
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[0]);
    }

    public native String start();

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ProxyServer").append("{");
        return b.append("}").toString();
    }
}
