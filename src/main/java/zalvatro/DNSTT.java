/*
 * Java handle for a Go DNSTT object, reached through the go.Seq bridge, holding only the number
 * that identifies that object. The two-argument constructor creates the Go object natively from
 * config and a SupportCallback. The int constructor wraps an object that already exists. start and
 * stop are forwarded to Go.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class DNSTT implements Seq.Proxy {
    private final int refnum;

    static {
        // Calling a static method forces Zalvatro's initializer, so the native setup runs before
        // any method here.
        Zalvatro.touch();
    }

    public native String start();

    public native void stop();

    public DNSTT(int refnum) {
        this.refnum = refnum;
        // Registers this proxy with Seq under the given number.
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
    public DNSTT(String config, SupportCallback supportCallback) {
        this.refnum = __NewDNSTT(config, supportCallback);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewDNSTT(String config, SupportCallback supportCallback);

    @Override
    public boolean equals(Object o) {
        // No fields are compared, so any two instances are equal.
        if (o == null || !(o instanceof DNSTT)) {
            return false;
        }
        DNSTT that = (DNSTT) o;
        return true;
    }

    @Override
    public int hashCode() {
        // Always 1, the value Arrays.hashCode gives for an empty array, which keeps hashCode
        // consistent with equals.
        return Arrays.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DNSTT").append("{");
        return b.append("}").toString();
    }
}
