package ads;

import androidx.annotation.NonNull;

/**
 * Update failures are ignored: no form is shown and nothing retries.
 */
public final class ConsentFailureListener implements b7.c_2.a_2 {
    @Override
    public void onConsentInfoUpdateFailure(@NonNull b7.e_2 formError) {
    }
}
