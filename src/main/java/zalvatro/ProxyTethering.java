/*
 * Java handle for a Go ProxyTethering object through the go.Seq bridge, holding only the number of
 * that object. The String constructor creates the Go object natively from socksAddr. The int
 * constructor wraps an existing one. start, which takes two long values, and stop are forwarded to
 * Go.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class ProxyTethering implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before start or stop are
        // called.
        Zalvatro.touch();
    }

    public native String start(long first, long second);

    public native void stop();

    /**
     * Wraps an existing Go object; no native creation happens here.
     */
    public ProxyTethering(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Creates a new Go object from socksAddr alone.
     */
    public ProxyTethering(String socksAddr) {
        this.refnum = __NewProxyTethering(socksAddr);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewProxyTethering(String socksAddr);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ProxyTethering)) {
            return false;
        }
        // The cast result is not used; every ProxyTethering equals every other.
        ProxyTethering that = (ProxyTethering) o;
        return true;
    }

    @Override
    public int hashCode() {
        // Always 1, so all instances share one hash bucket, matching equals.
        return Arrays.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ProxyTethering").append("{");
        return b.append("}").toString();
    }
}
