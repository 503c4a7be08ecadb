package ads;

import androidx.annotation.NonNull;

/**
 * Load failures are ignored and nothing retries.
 */
public final class ConsentFormFailureListener implements b7.f_2 {
    @Override
    public void onConsentFormLoadFailure(@NonNull b7.e_2 formError) {
    }
}
