/*
 * Passed to ConsentForm.show by ConsentFormLoadListener; a dismissal, with or without a FormError,
 * triggers nothing.
 */
package ads;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentFormCallback implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
    }
}
