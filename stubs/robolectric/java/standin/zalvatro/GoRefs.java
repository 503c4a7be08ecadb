// Stand-in for the Go side of the zalvatro library (gomobile reference table): each Go object a
// zalvatro handle points at is a Java object here, found again through the handle's refnum.
package standin.zalvatro;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.util.ReflectionHelpers;

public final class GoRefs {
    private static final AtomicInteger next = new AtomicInteger(1);
    private static final Map<Integer, Object> objects = new ConcurrentHashMap<>();

    private GoRefs() {
    }

    public static int put(Object object) {
        int refnum = next.getAndIncrement();
        objects.put(refnum, object);
        return refnum;
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(Object handle) {
        int refnum = ReflectionHelpers.getField(handle, "refnum");
        return (T) objects.get(refnum);
    }
}
