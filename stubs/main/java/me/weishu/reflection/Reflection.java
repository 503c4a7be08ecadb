// Stand-in for me.weishu:free_reflection (JitPack only, not served): lifts Android's hidden-API
// restrictions. Off a device there are none to lift, so it reports success.
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
