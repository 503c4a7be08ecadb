/*
 * Java handle for a Go UDPChecker object through the go.Seq bridge, holding only its reference
 * number. The String constructor creates the Go object natively from kind. check hands Go a
 * UDPCheckerCallback, whose result method gets the outcome as a string. stop is also forwarded to
 * Go.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class UDPChecker implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before check or stop are
        // called.
        Zalvatro.touch();
    }

    public native void check(UDPCheckerCallback callback);

    public native void stop();

    /**
     * Wraps an existing Go object registered under refnum.
     */
    public UDPChecker(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Creates a new Go object from kind alone.
     */
    public UDPChecker(String kind) {
        this.refnum = __NewUDPChecker(kind);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewUDPChecker(String kind);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof UDPChecker)) {
            return false;
        }
        UDPChecker that = (UDPChecker) o;
        // No state is compared, so every UDPChecker equals every other.
        return true;
    }

    @Override
    public int hashCode() {
        // Always 1, which keeps hashCode consistent with equals.
        return Arrays.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("UDPChecker").append("{");
        return b.append("}").toString();
    }
}
