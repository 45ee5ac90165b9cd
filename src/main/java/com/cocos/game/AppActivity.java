/*
 * Starts the game's Android activity and connects its services. On creation it stores Firebase
 * Analytics and the device's ANDROID_ID in BridgeUtil's static fields and hands the launch
 * intent's deep link to BridgeUtil. It then creates the billing, Facebook and push-message
 * singletons and asks for ad consent. Later intents and sign-in results arrive through onNewIntent
 * and onActivityResult, which forward them to the same BridgeUtil and FacebookSdk instances.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.cocos.lib.CocosActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

/* 게임 시작 액티비티: 브리지, 결제, 광고, 푸시를 연결한다.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BridgeUtil.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        BridgeUtil.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        BridgeUtil.getInstance(this).setDeepLinkData(getIntent());

        // These calls bind the singletons to this activity; FacebookSdk keeps only the first
        // activity it is given.
        InAppBilling.getInstance(this);
        FacebookSdk.getInstance(this);
        Message.getInstance();

        // Consent first: the ad manager starts once ads may be requested.
        BridgeUtil.checkGDPR();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BridgeUtil.getInstance(this).setDeepLinkData(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BridgeUtil.GOOGLE_SIGN_IN) {
            BridgeUtil.getInstance(this).handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
        // Every result, the Google one included, also goes to Facebook's callback manager, so a
        // Facebook login result reaches it whatever its request code.
        FacebookSdk.getInstance(this).callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
