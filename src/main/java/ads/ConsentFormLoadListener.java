package ads;

import androidx.annotation.NonNull;

public final class ConsentFormLoadListener implements b7.g_2 {

    public final androidx.fragment.app.r_2 activity;
    public final AdManager.AdProvider manager;

    public ConsentFormLoadListener(AdManager.AdProvider manager, androidx.fragment.app.r_2 activity) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onConsentFormLoadSuccess(@NonNull b7.b_2 consentForm) {
        // The form is shown only when the status equals 2. Any other status leaves the loaded form
        // unshown.
        if (manager.consentForm.getConsentStatus() == 2) {
            ConsentFormCallback callback = new ConsentFormCallback();
            consentForm.show(activity, callback);
        }
    }
}
