/*
 * Given to loadConsentForm by ConsentUpdateListener; a failed form load is dropped silently, so no
 * form appears.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    @Override
    public void onConsentFormLoadFailure(@NonNull FormError formError) {
    }
}
