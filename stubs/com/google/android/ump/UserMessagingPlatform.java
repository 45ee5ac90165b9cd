// Stand-in for Google's consent SDK (UMP): the form, when required, is shown and the user
// consents. The answer is posted to the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private static ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) { return consentInformation; }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The user always consents here, unlike UMP, where the user may decline.
            if (!consentInformation.consented) {
                Log.i("UserMessagingPlatform", "consent form shown: the user consents");
                consentInformation.consented = true;
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
