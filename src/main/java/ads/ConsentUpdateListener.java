/*
 * First step of the consent flow: once consent information has been refreshed, it loads the
 * consent form if one is available, handing the result to ConsentFormLoadListener or, on error, to
 * ConsentFormFailureListener. The provider and activity are passed along unchanged.
 */
package ads;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final FragmentActivity activity;
    public final AdManager.AdProvider provider;

    public ConsentUpdateListener(AdManager.AdProvider provider, FragmentActivity activity) {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        if (provider.consentInformation.isConsentFormAvailable()) {
            UserMessagingPlatform.OnConsentFormLoadSuccessListener callback = new ConsentFormLoadListener(provider, activity);
            UserMessagingPlatform.OnConsentFormLoadFailureListener failureListener = new ConsentFormFailureListener();
            // Loading uses the application context; the activity itself is kept for showing the
            // form later.
            Context context = activity.getApplicationContext();
            UserMessagingPlatform.loadConsentForm(context, callback, failureListener);
        }
    }
}
