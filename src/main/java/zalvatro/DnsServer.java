/*
 * Java handle for a Go DnsServer object through the go.Seq bridge, holding only its reference
 * number. The no-argument constructor creates the Go object natively. start(address) and stop are
 * forwarded to it.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class DnsServer implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before any native method
        // here.
        Zalvatro.touch();
    }

    public native String start(String address);

    public native void stop();

    /**
     * Wraps an existing Go object instead of creating a new one.
     */
    public DnsServer(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        // Records one more Go-side reference for this number, then returns the number.
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public DnsServer() {
        this.refnum = __NewDnsServer();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewDnsServer();

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DnsServer)) {
            return false;
        }
        DnsServer that = (DnsServer) o;
        return true;
    }

    @Override
    public int hashCode() {
        // Constant 1, consistent with equals treating every instance as equal.
        return Arrays.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DnsServer").append("{");
        return b.append("}").toString();
    }
}
