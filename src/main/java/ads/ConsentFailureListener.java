/*
 * Failure listener for a consent information update; its handler is empty, so such a failure is
 * ignored and no form is loaded.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
    }
}
