/*
 * Java handle for a Go record of SSH session details: fingerprint, remote host, server message,
 * server version and user. Every getter and setter is a native call, so each read fetches the
 * current value from Go rather than from a Java copy. equals, hashCode and toString are built from
 * the same five getters, so each of them crosses into Go several times per call. Construct it with
 * no arguments to create an empty Go record, or from a number to wrap an existing one.
 */
package zalvatro;

import go.Seq;

import java.util.Arrays;

public final class SshClientInfo implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Zalvatro's static initializer, so native setup runs before any getter or
        // setter.
        Zalvatro.touch();
    }

    public final native String getFingerprint();

    public final native String getRemoteHost();

    public final native String getServerMessage();

    public final native String getServerVersion();

    public final native String getUser();

    public final native void setFingerprint(String value);

    public final native void setRemoteHost(String value);

    public final native void setServerMessage(String value);

    public final native void setServerVersion(String value);

    public final native void setUser(String value);

    /**
     * Wraps an existing Go record, as returned by SshClient.connect.
     */
    public SshClientInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    /**
     * Creates a fresh Go record natively and registers it with Seq.
     */
    public SshClientInfo() {
        this.refnum = __NewSshClientInfo();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __NewSshClientInfo();

    /**
     * Compares the five fields in the order fingerprint, server message, server version, user,
     * remote host, and returns false at the first difference. Two nulls count as equal, and null
     * never equals a non-null value. For example, records that differ only in user still read
     * fingerprint, server message and server version from Go before returning false.
     */
    @Override
    public boolean equals(Object o) {
        boolean _equals;
        boolean _equals2;
        boolean _equals3;
        boolean _equals4;
        boolean _equals5;
        if (o == null || !(o instanceof SshClientInfo)) {
            return false;
        }
        SshClientInfo that = (SshClientInfo) o;
        String lhs = getFingerprint();
        String rhs = that.getFingerprint();
        if (lhs == null) {
            if (rhs != null) {
                _equals = false;
            } else {
                _equals = true;
            }
        } else {
            _equals = lhs.equals(rhs);
        }
        if (!_equals) {
            return false;
        }
        String lhs2 = getServerMessage();
        String rhs2 = that.getServerMessage();
        if (lhs2 == null) {
            if (rhs2 != null) {
                _equals2 = false;
            } else {
                _equals2 = true;
            }
        } else {
            _equals2 = lhs2.equals(rhs2);
        }
        if (!_equals2) {
            return false;
        }
        String lhs3 = getServerVersion();
        String rhs3 = that.getServerVersion();
        if (lhs3 == null) {
            if (rhs3 != null) {
                _equals3 = false;
            } else {
                _equals3 = true;
            }
        } else {
            _equals3 = lhs3.equals(rhs3);
        }
        if (!_equals3) {
            return false;
        }
        String lhs4 = getUser();
        String rhs4 = that.getUser();
        if (lhs4 == null) {
            if (rhs4 != null) {
                _equals4 = false;
            } else {
                _equals4 = true;
            }
        } else {
            _equals4 = lhs4.equals(rhs4);
        }
        if (!_equals4) {
            return false;
        }
        String lhs5 = getRemoteHost();
        String rhs5 = that.getRemoteHost();
        if (lhs5 == null) {
            if (rhs5 != null) {
                _equals5 = false;
            } else {
                _equals5 = true;
            }
        } else {
            _equals5 = lhs5.equals(rhs5);
        }
        if (_equals5) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields used by equals, so equal records get equal hashes. Null
        // fields are allowed.
        return Arrays.hashCode(new Object[]{getFingerprint(), getServerMessage(), getServerVersion(), getUser(), getRemoteHost()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Output has the form
        // SshClientInfo{Fingerprint:f,ServerMessage:m,ServerVersion:v,User:u,RemoteHost:h,}, with
        // a comma after the last field as well.
        b.append("SshClientInfo").append("{");
        b.append("Fingerprint:").append(getFingerprint()).append(",");
        b.append("ServerMessage:").append(getServerMessage()).append(",");
        b.append("ServerVersion:").append(getServerVersion()).append(",");
        b.append("User:").append(getUser()).append(",");
        b.append("RemoteHost:").append(getRemoteHost()).append(",");
        return b.append("}").toString();
    }
}
