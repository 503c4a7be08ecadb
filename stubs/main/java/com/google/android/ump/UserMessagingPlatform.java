// Stand-in for Google User Messaging Platform (UMP, not served). Consent is not required here: an
// update succeeds with the status NOT_REQUIRED and no form available, and a form load fails.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation() {
                // The status lives only in this object, so each process starts at UNKNOWN; the
                // real library keeps consent across launches.
                private int status = ConsentStatus.UNKNOWN;

                @Override
                public int getConsentStatus() {
                    return status;
                }

                @Override
                public boolean isConsentFormAvailable() {
                    return false;
                }

                @Override
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                     OnConsentInfoUpdateSuccessListener onSuccess,
                                                     OnConsentInfoUpdateFailureListener onFailure) {
                    // The params are ignored and onFailure is never called here.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        status = ConsentStatus.NOT_REQUIRED;
                        onSuccess.onConsentInfoUpdateSuccess();
                    });
                }
            };
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() ->
                onFailure.onConsentFormLoadFailure(new FormError(3, "No consent form: consent is not required")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
