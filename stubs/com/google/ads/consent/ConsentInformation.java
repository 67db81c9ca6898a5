// Stand-in for the Google consent library's ConsentInformation: consent is unknown and the
// location counts as in the EEA or unknown. No network use.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public ConsentStatus getConsentStatus() {
        // Fixed here; the real library returns the status it last stored.
        return ConsentStatus.UNKNOWN;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
