package app.servers;

import android.content.Intent;

/**
 * A value holder for a fragment holder and an intent
 */
public final class IntentRequest {
    public final FragmentHolder holder;
    public final Intent intent;
    /**
     * Neither argument is checked; either may be null.
     */
    public IntentRequest(FragmentHolder holder, Intent intent) {
        this.holder = holder;
        this.intent = intent;
    }
}
