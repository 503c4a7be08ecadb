package ads;

import androidx.annotation.Nullable;

/**
 * The dismissal result, including any error, is ignored.
 */
public final class ConsentFormCallback implements b7.b_2.a_2 {
    @Override
    public void onConsentFormDismissed(@Nullable b7.e_2 formError) {
    }
}
