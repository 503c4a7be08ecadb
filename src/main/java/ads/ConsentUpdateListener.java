package ads;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final FragmentActivity activity;
    public final AdManager.AdProvider manager;

    public ConsentUpdateListener(AdManager.AdProvider manager, FragmentActivity activity) {
        this.activity = activity;
        this.manager = manager;
    }

    /**
     * A form is loaded only when one is reported available. Load results go to
     * ConsentFormLoadListener or to the no-op ConsentFormFailureListener.
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        AdManager.AdProvider manager = this.manager;
        FragmentActivity activity = this.activity;
        if (manager.consentInformation.isConsentFormAvailable()) {
            UserMessagingPlatform.OnConsentFormLoadSuccessListener callback = new ConsentFormLoadListener(manager, activity);
            UserMessagingPlatform.OnConsentFormLoadFailureListener failureListener = new ConsentFormFailureListener();
            Context context = activity.getApplicationContext();
            UserMessagingPlatform.loadConsentForm(context, callback, failureListener);
        }
    }
}
