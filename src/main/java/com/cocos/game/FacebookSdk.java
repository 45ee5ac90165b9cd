/*
 * Wraps the Facebook login SDK as one shared instance. login starts a login from the bound
 * activity that asks only for the public profile, and the result comes back through the public
 * callbackManager that AppActivity feeds. getToken and isAuthorization then read the SDK's current
 * access token, and logout clears that token, so later checks report no login.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;

public class FacebookSdk {
    /**
     * The activity is bound only when the instance is first created, as in InAppBilling.
     */
    private static FacebookSdk mInstance = null;
    private static String TAG = "FacebookSdk";

    private Activity mActivity = null;
    public CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * A later call with another activity returns the same instance, still bound to the first
     * activity.
     */
    public static FacebookSdk getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new FacebookSdk();
            mInstance.mActivity = activity;
        }
        return mInstance;
    }

    public void login() {
        Log.i(TAG, "login");
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    public String getToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An empty string, not null, means no login, which is what the sign-in test expects after
        // logout.
        if (accessToken == null) return "";
        return accessToken.getToken();
    }

    /**
     * Same codes as BridgeUtil.checkAuthrization: "02" current token, "01" expired, "00" none.
     */
    public String isAuthorization() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) return "00";
        return accessToken.isExpired() ? "01" : "02";
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
