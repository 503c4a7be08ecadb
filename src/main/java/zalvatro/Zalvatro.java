/*
 * Entry point to the Go bridge. It offers static native functions that create each handle type and
 * set shared settings such as the global DNS, cache TTL and main config. Every handle class calls
 * touch from its own static block, which forces this class's initializer to run first. That runs
 * Seq.touch and then _init before any native method is used. The nested classes wrap Go
 * implementations of the callback interfaces. Their methods are native, so Java calls on them are
 * forwarded to Go by reference number.
 */
package zalvatro;

import go.Seq;

public abstract class Zalvatro {
    public static native String a(String input);

    public static native String aw(String input);

    public static native String b(String input);

    public static native void clearGlobalDnsCache();

    public static native String h();

    public static native String zalvaTroVersion();

    public static native DNSTT newDNSTT(String config, SupportCallback supportCallback);

    public static native DnsServer newDnsServer();

    public static native ProxyServer newProxyServer(String config, SupportCallback supportCallback);

    public static native ProxyTethering newProxyTethering(String config);

    public static native SshClient newSshClient(String config, SshConnLostCallback sshConnLostCallback);

    public static native SshClientInfo newSshClientInfo();

    public static native UDPChecker newUDPChecker(String config);

    public static native V2RayInstance newV2RayInstance(SupportCallback supportCallback);

    public static native void panicTest();

    public static native void panicTest2();

    public static native void setGlobalDns(String dns);

    public static native void setGlobalDnsTtl(long ttl);

    public static native void setMainConfig(String config);

    public static native void useV2RayResolverWithGlobalDns(boolean enabled);

    public static native String v2RayPing(String config, String address, String target, long timeout);

    public static native void v2RayTestConfig(String config);

    public static native String v2RayVersion();

    private Zalvatro() {
    }

    static {
        // Seq is initialized before _init, so the bridge is ready for the first native call made
        // here.
        Seq.touch();
        _init();
    }

    private static native void _init();

    /**
     * Has no body; its only effect is to trigger the static block above the first time it is
     * called.
     */
    public static void touch() {
    }

    /**
     * Wraps a Go object implementing SupportCallback; log and protect are forwarded to it.
     */
    public static final class proxySupportCallback implements Seq.Proxy, SupportCallback {
        private final int refnum;

        @Override
        public native void log(long level, String message);

        @Override
        public native void protect(long fd);

        public proxySupportCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override // go.Seq.Proxy
        public final int incRefnum() {
            Seq.incGoRef(this.refnum, this);
            return this.refnum;
        }
    }

    /**
     * Wraps a Go object implementing SshConnLostCallback; connectionLost is forwarded to it.
     */
    public static final class proxySshConnLostCallback implements Seq.Proxy, SshConnLostCallback {
        private final int refnum;

        @Override
        public native void connectionLost(Exception exc);

        public proxySshConnLostCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override // go.Seq.Proxy
        public final int incRefnum() {
            Seq.incGoRef(this.refnum, this);
            return this.refnum;
        }
    }

    /**
     * Wraps a Go object implementing UDPCheckerCallback; result is forwarded to it.
     */
    public static final class proxyUDPCheckerCallback implements Seq.Proxy, UDPCheckerCallback {
        private final int refnum;

        @Override
        public native void result(String result);

        public proxyUDPCheckerCallback(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override // go.Seq.Proxy
        public final int incRefnum() {
            Seq.incGoRef(this.refnum, this);
            return this.refnum;
        }
    }
}
