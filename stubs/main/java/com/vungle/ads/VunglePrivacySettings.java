// Stand-in for the Vungle (Liftoff) ads SDK (not served): its privacy settings, kept for the SDK.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static Boolean gdprConsent;
    private static String gdprConsentMessageVersion;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
        gdprConsent = optedIn;
        gdprConsentMessageVersion = consentMessageVersion;
    }
}
