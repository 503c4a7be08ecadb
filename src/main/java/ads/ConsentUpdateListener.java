package ads;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zza;

public final class ConsentUpdateListener implements b7.c_2.b_2 {
    public final androidx.fragment.app.r_2 activity;
    public final AdManager.AdProvider manager;

    public ConsentUpdateListener(AdManager.AdProvider manager, androidx.fragment.app.r_2 activity) {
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
        androidx.fragment.app.r_2 activity = this.activity;
        if (manager.consentForm.isConsentFormAvailable()) {
            b7.g_2 callback = new ConsentFormLoadListener(manager, activity);
            b7.f_2 failureListener = new ConsentFormFailureListener();
            Context context = activity.getApplicationContext();
            zza.zza(context)
                    .zzc()
                    .zzb(callback, failureListener);
        }
    }
}
