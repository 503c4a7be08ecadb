// Stand-in for the gomobile runtime (go.Seq): the Go side is not here, so references are only counted.
package go;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Seq {
    private static final Map<Object, Integer> refs = new IdentityHashMap<>();

    public interface Proxy {
        int incRefnum();
    }

    private Seq() {
    }

    public static void touch() {
    }

    public static synchronized void trackGoRef(int refnum, Proxy obj) {
        refs.put(obj, refnum);
    }

    public static synchronized void incGoRef(int refnum, Proxy obj) {
        refs.put(obj, refnum);
    }
}
