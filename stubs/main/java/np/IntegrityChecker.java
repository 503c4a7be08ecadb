// Stand-in for the integrity check: it cannot be had here, so it always refuses.
package np;

import android.content.Context;

public final class IntegrityChecker {
    private IntegrityChecker() {
    }

    public static boolean check(Context context) {
        return false;
    }
}
