// Stand-in for a Google account signed in through the host's chooser.
package com.google.android.gms.auth.api.signin;

/**
 * Lacks Google's getEmail() and getDisplayName().
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final long expires;

    GoogleSignInAccount(String id, String idToken, long expires) {
        this.id = id;
        this.idToken = idToken;
        this.expires = expires;
    }

    public String getId() { return id; }

    public String getIdToken() { return idToken; }

    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
