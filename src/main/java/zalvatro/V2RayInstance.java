/*
 * Java handle for a Go V2RayInstance object through the go.Seq bridge, keyed only by its reference
 * number. The SupportCallback constructor creates the Go object natively. runLoop takes a config
 * string, and stopLoop is forwarded to the same Go object.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class V2RayInstance implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before runLoop or stopLoop
        // are called.
        Zalvatro.touch();
    }

    public native void runLoop(String config);

    public native void stopLoop();

    /**
     * Wraps a Go object that already exists rather than creating one.
     */
    public V2RayInstance(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * The native call builds the Go object with the callback and returns its number for Seq to
     * track.
     */
    public V2RayInstance(SupportCallback supportCallback) {
        this.refnum = __NewV2RayInstance(supportCallback);
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewV2RayInstance(SupportCallback supportCallback);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof V2RayInstance)) {
            return false;
        }
        V2RayInstance that = (V2RayInstance) o;
        // Equality ignores refnum, so all instances compare equal.
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("V2RayInstance").append("{");
        return b.append("}").toString();
    }
}
