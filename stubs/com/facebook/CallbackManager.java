// Stand-in for Facebook's callback manager: the host answers the login screen with an activity
// result; a RESULT_OK whose data holds access_token (and, optionally, expires in epoch ms)
// becomes the current token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    /**
     * Returns nothing here, whereas Facebook's version returns whether it handled the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return;
        String token = data.getStringExtra("access_token");
        if (token != null) AccessToken.setCurrentAccessToken(new AccessToken(token, data.getLongExtra("expires", Long.MAX_VALUE)));
    }
}
