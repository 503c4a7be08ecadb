// Stand-in for the licence check: the licence server cannot be had, so it always refuses.
package np;

import android.content.Context;

public final class AppChecker {
    private AppChecker() {
    }

    public static boolean isValid(Context context) {
        return false;
    }
}
