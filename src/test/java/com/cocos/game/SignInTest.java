/*
 * Tests Google and Facebook sign-in as the game drives them through BridgeUtil. A sign-in screen
 * is started for a result and the test answers it. The answer flows through
 * AppActivity.onActivityResult to BridgeUtil or to Facebook's callback manager. Authorization
 * checks answer "00" for none, "01" for expired and "02" for current.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;

public class SignInTest extends GameTest {

    /** The host's sign-in or login screen answers the last screen started for a result. */
    private void answer(int resultCode, Intent data) {
        // Takes the screen off the queue, so each call answers the next unanswered one; if none
        // was started, screen is null and the next line throws.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle();
    }

    private static Intent account(String idToken, long expires) {
        // expires is a time in milliseconds: Long.MAX_VALUE never expires, and the current time
        // minus 1 is already past.
        return new Intent().putExtra("id", "player-1").putExtra("idToken", idToken).putExtra("expires", expires);
    }

    @Test
    public void googleSignInReachesTheGame() {
        launch();
        BridgeUtil.handleAuthrization();
        // The sign-in screen is started with the GOOGLE_SIGN_IN request code, which is the code
        // onActivityResult checks for.
        assertEquals(BridgeUtil.GOOGLE_SIGN_IN, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(Activity.RESULT_OK, account("id-token-1", Long.MAX_VALUE));

        assertEquals(Collections.singletonList("onPlatformLoginSuccess('id-token-1')"), game());
        assertEquals("02", BridgeUtil.checkAuthrization());
        assertEquals("id-token-1", BridgeUtil.getPlatformID());
    }

    @Test
    public void googleSignInCanceledExpiredOrAbsent() {
        launch();
        assertEquals("00", BridgeUtil.checkAuthrization());
        assertEquals("", BridgeUtil.getPlatformID());

        BridgeUtil.handleAuthrization();
        answer(Activity.RESULT_CANCELED, null);
        BridgeUtil.handleAuthrization();
        answer(Activity.RESULT_OK, account("id-token-2", System.currentTimeMillis() - 1));

        // The canceled screen reports error 12501 to the game. The expired account still signs in
        // and reaches the game, but it checks as "01".
        assertEquals(Arrays.asList("onPlatformLoginError('12501')", "onPlatformLoginSuccess('id-token-2')"), game());
        assertEquals("01", BridgeUtil.checkAuthrization());
    }

    @Test
    public void accountOnTheDeviceSignsInSilentlyAtStart() {
        // Signing in through the library before launch leaves an account on the device, which
        // start-up picks up without showing any screen.
        GoogleSignIn.getSignedInAccountFromIntent(account("id-token-3", Long.MAX_VALUE));
        launch();

        assertEquals("id-token-3", BridgeUtil.googleAuthToken);
        assertEquals("02", BridgeUtil.checkAuthrization());
        assertEquals("id-token-3", BridgeUtil.getPlatformID());
    }

    @Test
    public void facebookLoginGivesTheTokenUntilLogout() {
        launch();
        BridgeUtil.facebookLogin();
        // The answer's access_token becomes the SDK's current token.
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        assertEquals("fb-token", BridgeUtil.facebookToken());
        assertEquals("02", BridgeUtil.facebookAuthorized());

        // Logout empties the token, and the check reports "00" again.
        BridgeUtil.facebookLogout();
        assertEquals("", BridgeUtil.facebookToken());
        assertEquals("00", BridgeUtil.facebookAuthorized());
    }

    @Test
    public void facebookLoginCanceledOrExpired() {
        launch();
        BridgeUtil.facebookLogin();
        answer(Activity.RESULT_CANCELED, null);
        // A canceled login leaves no token, so the check reports "00".
        assertEquals("00", BridgeUtil.facebookAuthorized());

        BridgeUtil.facebookLogin();
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "old-token").putExtra("expires", System.currentTimeMillis() - 1));
        // An expired token is still returned by facebookToken, but the check reports "01".
        assertEquals("old-token", BridgeUtil.facebookToken());
        assertEquals("01", BridgeUtil.facebookAuthorized());
    }
}
