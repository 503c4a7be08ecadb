/*
 * Second step of the consent flow: after ConsentUpdateListener has asked for the consent form,
 * this receives the loaded form and shows it over the stored activity, with ConsentFormCallback as
 * the dismissal listener. The status check reads the provider's consentInformation, so that field
 * must already be set when the form arrives.
 */
package ads;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    public final FragmentActivity activity;
    public final AdManager.AdProvider provider;

    public ConsentFormLoadListener(AdManager.AdProvider provider, FragmentActivity activity) {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
        // The form is shown only when consent is required. Any other status leaves the loaded form
        // unshown.
        if (provider.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            ConsentFormCallback callback = new ConsentFormCallback();
            consentForm.show(activity, callback);
        }
    }
}
