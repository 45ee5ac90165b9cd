// Stand-in for Facebook's access token: the current one is kept in memory.
package com.facebook;

import android.util.Log;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return currentAccessToken; }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        Log.i("AccessToken", accessToken == null ? "cleared" : "current " + accessToken.token);
        // Kept only in memory here, whereas Facebook's SDK also saves the token to shared
        // preferences.
        currentAccessToken = accessToken;
    }

    public String getToken() { return token; }

    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
