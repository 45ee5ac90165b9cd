// Stand-in for the AppLovin SDK: its configuration reports the device locale's country.
package com.applovin.sdk;

import android.content.Context;

import java.util.Locale;

public class AppLovinSdk {
    /**
     * Gives a new object on each call, whereas AppLovin keeps one shared instance.
     */
    public static AppLovinSdk getInstance(Context context) { return new AppLovinSdk(); }

    public Configuration getConfiguration() { return new Configuration(); }

    public static class Configuration {
        public String getCountryCode() { return Locale.getDefault().getCountry(); }
    }
}
