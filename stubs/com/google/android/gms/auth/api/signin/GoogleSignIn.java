// Stand-in for Google sign-in. The account chooser is the host's: the sign-in intent is answered
// by an activity result whose data holds the extras id, idToken and, optionally, expires (epoch ms).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    /** The status code of a sign-in the user canceled. */
    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The context is ignored and the account lives only in memory, so a new process starts with
     * null, unlike Google's, which persists the account.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            Log.i(TAG, "no account chosen");
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getLongExtra("expires", Long.MAX_VALUE));
        Log.i(TAG, "signed in " + lastSignedInAccount.getId());
        return Tasks.forResult(lastSignedInAccount);
    }
}
