/*
 * Static bridge between the Cocos game script and Android services. The game calls these methods
 * to read locale, sign-in, deep-link, consent, ad, push and stored-string state, and to start
 * sign-in, purchases, sharing, local notifications and attribution events. getInstance must run
 * first with the activity: it stores the activity in the shared static app field that many other
 * methods use as their context, builds the Google sign-in client and starts a silent sign-in.
 * Results go back to the game as return strings, often two-digit status codes, or as script
 * strings evaluated on the game thread. Static fields hold state shared across calls: the cached
 * ID token, deep-link values, consent information and the ad manager.
 */
package com.cocos.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.event.StandardEventCategory;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class BridgeUtil {
    /**
     * Request code handed to startActivityForResult when the sign-in screen is launched; the
     * activity result for that screen carries this same value.
     */
    public static int GOOGLE_SIGN_IN = 123; // can be any integer

    /**
     * Created by initializeMobileAdsSdk once consent allows ads and null until then, so the ad
     * methods below check it before use.
     */
    static public AdManager adManager;

    /**
     * Fetched lazily from the messaging platform by whichever consent or ad method runs first.
     */
    static public ConsentInformation consentInformation;

    private static BridgeUtil mInstance;
    private static String TAG = "BridgeUtil";
    /**
     * Activity given to getInstance and used as the context for sign-in, preferences, consent,
     * sharing, alarms and permissions.
     */
    static public AppActivity app;

    static public String deviceID = "";
    /**
     * Filled by setDeepLinkData and read by getDeepLinkData; both stay empty until an intent with
     * data arrives.
     */
    static public String deepLinkURL = "";

    static public String deepLinkInviter = "";
    /**
     * ID token stored by a successful silent sign-in; checkAuthrization and getPlatformID look at
     * it before the last signed-in account.
     */
    static public String googleAuthToken = "";

    static public GoogleSignInClient mGoogleSignInClient;

    static public FirebaseAnalytics firebaseAnalytics;


    /**
     * Only the call that creates the instance can configure sign-in. If that first call passes
     * null, app and the sign-in client stay unset, and later calls with an activity skip setup
     * because mInstance already exists.
     */
    public static BridgeUtil getInstance(AppActivity activity){
        if(mInstance == null){
            mInstance = new BridgeUtil();
            if(activity != null){
                app = activity;

                // Configure sign-in to request an ID token in addition to DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .build();

                // The client asks for an ID token. checkSignIn then tries a silent sign-in so a
                // returning user's token can be cached without showing any UI.
                mGoogleSignInClient = GoogleSignIn.getClient(app, gso);
                mInstance.checkSignIn();
            }
        }
        return mInstance;
    }



    /**
     * Returns the default locale's language code as Locale gives it, lowercase such as "en". "EN"
     * is used only when the lookup throws or yields null.
     */
    public static String getLanguage()
    {
        String result = "EN";
        try {
            result = Locale.getDefault().getLanguage();
        } catch (Throwable e) {
            ;
        }
        if (result == null) result = "EN";

        Log.i(TAG,"Language Code :"+result);
        return result;
    }

    /**
     * Same pattern for the region code. A locale without a region gives an empty string, which
     * passes through unchanged; "KR" is used only on an exception or null.
     */
    public static String getCountry()
    {
        String result = "KR";
        try {
            result = Locale.getDefault().getCountry();
        } catch (Throwable e) {
            ;
        }
        if (result == null) result = "KR";

        Log.i(TAG,"Country Code :"+result);
        return result;
    }




    /**
     * params must be a JSON object string. Each value is copied into the bundle as a string
     * through getString, so {"level":3} becomes level="3". A parse failure is logged, and the
     * event is still logged with whatever keys were copied before the failure.
     */
    public static void sendGAEvent(String eventName, String params)
    {
        Bundle bundle = new Bundle();

        Log.i("GA", firebaseAnalytics.getAppInstanceId().toString());
        Log.i("GA", firebaseAnalytics.getFirebaseInstanceId().toString());
        try {
            JSONObject json = new JSONObject(params);
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                bundle.putString(key, json.getString(key));
            }
        } catch (Throwable e) { Log.i("GA Failed", e.toString()); }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }

        Log.i("CRASH", bundle.toString());
    }


    /**
     * Takes the finished task from interactive sign-in. On success the ID token goes to the script
     * function onPlatformLoginSuccess; on failure the status code goes to onPlatformLoginError.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.i("GOOGLE","Googld signInResult IN"+account.getIdToken());
            // The token is placed inside a single-quoted script literal, so a token abc yields
            // onPlatformLoginSuccess('abc').
            final String script = String.format("onPlatformLoginSuccess('%s')",account.getIdToken());

            // Signed in successfully, notify the game.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // evalString runs inside a Runnable posted to the game thread, because the script
            // engine is driven from that thread and not from the callback's thread.
            CocosHelper.runOnGameThread(runnable);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

            // A status code of 7 yields onPlatformLoginError('7').
            final String script = String.format("onPlatformLoginError('%s')",e.getStatusCode());

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            CocosHelper.runOnGameThread(runnable);
        }
    }

    /**
     * Runs a silent sign-in. The listener is registered with the activity, so the task API ties
     * the callback to that activity's lifecycle. Only a non-expired account updates
     * googleAuthToken. A failure is only logged and leaves any earlier token in place.
     */
    void checkSignIn(){
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(app,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            if(!account.isExpired()) {
                                googleAuthToken = account.getIdToken();
                                Log.i(TAG, "signInResult:silent success code=" + googleAuthToken);
                            }
                        } catch (ApiException e) {
                            Log.w(TAG, "signInResult:silent failed code=" + e.getStatusCode());
                        }

                    }
                });
    }

    /**
     * The outcome of this screen is not returned here; it reaches the activity as an activity
     * result under GOOGLE_SIGN_IN.
     */
    static public void handleAuthrization(){


        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        app.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Returns "02" when signed in, "01" when a stored account exists but has expired, and "00"
     * when there is no account. Once silent sign-in has stored a token, the method answers "02"
     * without looking at the account.
     */
    static public String checkAuthrization(){
        if(googleAuthToken != "") return "02";

        // getLastSignedInAccount reads the account the sign-in library saved on the device and
        // does not make a network request.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);

        if(account != null && account.getId() != null) {
            if(account.isExpired()) {
                Log.i(TAG, "EXPIRED : " + account.getId());
                return "01";
            }
            Log.i(TAG, "NOT EXPIRED : " + account.getId());
            return "02";

        }else{
            return "00";
        }
    }


    /**
     * Gives the game the cached token, then the stored account's ID token, then an empty string
     * when no account exists.
     */
    static public String getPlatformID(){
        if(googleAuthToken != "") return googleAuthToken;

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        if(account != null && account.getId() != null) {
            return account.getIdToken();
        }else{
            return "";
        }
    }

    /**
     * Builds a two-field JSON string. For a link whose inviter query parameter is u1, the result
     * is {"uri":"<full link>","inviter":"u1"}.
     */
    static public String getDeepLinkData(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uri",deepLinkURL);
            jsonObject.put("inviter", deepLinkInviter);
        }catch (Throwable e){}
        Log.d("DynamicLink", jsonObject.toString());
        if(jsonObject.toString() == null) return "";
        return  jsonObject.toString();

    }

/**
 * Instance method, so it needs the object from getInstance. An intent without data returns early
 * and keeps the previous values. A link without an inviter parameter stores an empty inviter.
 */
public void setDeepLinkData(Intent intent) {
    Uri uri = intent.getData();
    if (uri == null) return;
    deepLinkURL = uri.toString();
    String inviter = uri.getQueryParameter("inviter");
    deepLinkInviter = inviter == null ? "" : inviter;
}

    /**
     * Uses a private preferences file named after the package. A key that is missing returns "".
     */
    public static String loadString(String key)
    {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply writes in the background. The method always returns an empty string.
     */
    public static String saveString(String key, String value)
    {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
        return "";
    }


    /**
     * The null check means the ad manager is created and initialized at most once per process.
     * Callers only invoke this once consent information allows ads.
     */
    public static void initializeMobileAdsSdk() {
        Log.w("GDPR","INIT MOBILE ADS");
        if (adManager == null) {
            adManager = AdManager.getInstance(app);
            adManager.initAdManager();
        }
    }

    /**
     * If ads are already allowed, the ad SDK starts at once. Otherwise the consent state is
     * refreshed, a consent form is loaded and shown if the platform requires one, and
     * canRequestAds is checked again. If the refresh fails it is only logged, and ads stay
     * uninitialized until a later call.
     */
    public static void checkGDPR(){
        if(consentInformation == null)
            consentInformation = UserMessagingPlatform.getConsentInformation(app);

        if(consentInformation.canRequestAds() ){
            Log.w("GDPR","AA CAN REQUEST ADS");
            initializeMobileAdsSdk();
        }else{
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            consentInformation.requestConsentInfoUpdate(
                    app,
                    params,
                    () -> {
                        Log.w("GDPR","GDPR LOADED");
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                app,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w("GDPR", String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }
                                    Log.w("GDPR","GDPR LOADED NO ERROR ");
                                    // Consent has been gathered.
                                    if (consentInformation.canRequestAds()) {
                                        Log.w("GDPR","BB CAN REQUEST ADS");
                                        initializeMobileAdsSdk();
                                    }
                                });
                    },
                    requestConsentError -> {
                        // Consent information state update failed.
                        Log.w("GDPR", String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                    });
        }
    }

    /**
     * Makes sure consent information exists and then runs the same flow as checkGDPR. It does not
     * clear stored consent itself.
     */
    public static void resetGDPR(){

        if(consentInformation == null)
            consentInformation = UserMessagingPlatform.getConsentInformation(app);

        checkGDPR();
    }

    /**
     * "01" means ads may be requested under current consent, and "00" means they may not.
     */
    public static String getGDPR(){
        if(consentInformation == null)
            consentInformation = UserMessagingPlatform.getConsentInformation(app);
        String ret = consentInformation.canRequestAds() ? "01" : "00";
        Log.w("GDPR","GET GDPR IN : "+ret);
        return ret;
    }

    public static String getDeviceID(){
        Log.i(TAG,"Devide ID :"+deviceID);
        if(deviceID == null) deviceID = "";
        return deviceID;
    }

    /**
     * Reads the token from the static Message.token field and turns null into an empty string.
     */
    public static String getPushToken(){
        String token = Message.token;
        if(token == null) token = "";
        return token;
    }

    /**
     * These billing wrappers pass null to InAppBilling.getInstance and forward their arguments
     * unchanged.
     */
    public static void checkPurchase(){
        InAppBilling.getInstance(null).checkPurchase();
    }

    public static void consumePurchase(String purchaseData){
        InAppBilling.getInstance(null).consumePurchase(purchaseData);
    }

    public static String getProductPrice(String productId){
        return InAppBilling.getInstance(null).getProductPrice(productId);
    }

    public static void startBilling(String productId, String transactionId){
        InAppBilling.getInstance(null).startBilling(productId, transactionId);
    }

    /**
     * Opens the generic system share chooser with the link as plain text. Any failure is caught
     * and only logged.
     */
    public static void shareLinkFacebook(String link){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link);
            app.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Throwable e) {
            Log.d("test", "ignored : $ignored");
        }
    }


    /**
     * These four pass null to getInstance on the login helper. Login and logout return nothing to
     * the game, while the token and authorization state come back as strings.
     */
    static public void facebookLogin(){
        Log.i(TAG, "facebookLogin in");
        FacebookSdk.getInstance(null).login();
    }

    static public String facebookToken(){
        Log.i(TAG, "facebookLogin in");
        return FacebookSdk.getInstance(null).getToken();
    }
    static public String facebookAuthorized(){
        Log.i(TAG, "facebookLogin in");
        return FacebookSdk.getInstance(null).isAuthorization();
    }
    static public void facebookLogout(){
        Log.i(TAG, "facebookLogin in");
        FacebookSdk.getInstance(null).logout();
    }

    /**
     * Only logs the uid and starts no share.
     */
    public static void shareLinkNormal(String uid){
        Log.d("DynamicLink", "uid : " + uid);
        }
        /**
         * Offers a subject, a plain-text message and an HTML version, each containing the link.
         * The app the user picks decides which extra it uses. Failures are swallowed.
         */
        public static void showShareWidget(String link){
            try {
                String subject = String.format("I wants you to play Magicka School!");
                String msg = "Let's play Magicka School together! Use my referrer link: " + link;
                String html = String.format("<p>Let's play Magicka School together! Use my <a href=\"%s\">referrer link</a>!</p>", link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.putExtra(Intent.EXTRA_HTML_TEXT, html);

                app.startActivity(Intent.createChooser(intent, "Share"));
            } catch (Throwable ignored) {
                Log.d("test", "ignored : $ignored");
            }
        }

    /**
     * params comes as a JSON string wrapped in outer quotes with escaped inner quotes. The text
     * "{\"userId\":\"u1\"}" with its wrapping quotes is cut and unescaped to {"userId":"u1"},
     * which sets the attribution user id to u1. "register" and "login" map to the standard sign-up
     * and sign-in events. Any other type is tracked as a custom event whose attributes are every
     * non-null field.
     */
    public static void mmpEvent(String eventType, String params){
        Log.i("MMP","EVENT IN : "+eventType+"//"+params);
        String user_id = "";
        if(params == null || params.equals("")) {

        }else{
            try {
                // params arrives wrapped in quotes with escaped inner quotes
                JSONObject info = new JSONObject(params.substring(1, params.length() - 1).replace("\\\"", "\""));

                Iterator<String> iter = info.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equals("userId")) {
                        user_id = info.getString(key);
                    }
                }
            } catch (Throwable e) {
            }

        }

        if(user_id != "" && Airbridge.getCurrentUser().getId() != user_id){
            Airbridge.getCurrentUser().setId(user_id);
        }
        if(eventType.equals("register")){
            Airbridge.trackEvent(StandardEventCategory.SIGN_UP);
        }else if(eventType.equals("login")){
            Airbridge.trackEvent(StandardEventCategory.SIGN_IN);
        }else{
            // Parsed a second time so that every field, not only userId, becomes an event
            // attribute.
            HashMap attr = new HashMap<String, Object>();

            if(params == null || params.equals("")) {

            }else{
                try {
                    JSONObject info = new JSONObject(params.substring(1, params.length() - 1).replace("\\\"", "\""));

                    Iterator<String> iter = info.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = info.get(key);
                        if(value != null){
                            attr.put(key,value);
                        }
                    }
                } catch (Throwable e) {
                }

            }

            Log.i("MMP string","EVENT IN : "+eventType+"//"+attr.toString());
            // The event type is the category; empty strings and zero fill the other arguments.
            Airbridge.trackEvent(eventType,"","",0,attr);
        }
    }

    // 애드 플레이 시작
    static public void showRewardAd(String rewardKey){
        // Does nothing unless the manager exists and reports an ad loaded.
        if(adManager != null && adManager.loaded) adManager.showRewardAds(rewardKey);
    }

    // 애드 상태를 세팅.
    static public void setAdStatus(String adState){
        // Stores the game's status string on the manager. It is dropped if the ad SDK has not
        // started yet.
        if(adManager != null) adManager.adStatus = adState;
    }

    // 애드 보상 상태 (00: 준비 안됨, 03: 실패)
    static public String checkRewardAd(String rewardKey){
        // Also starts the ad SDK once consent allows it, so repeated polling can bring ads up
        // after the consent form. The method returns "03" while consent blocks ads or no manager
        // exists, and "00" while nothing is loaded. Otherwise it returns the manager's own status
        // for rewardKey.
        if(consentInformation == null)
            consentInformation = UserMessagingPlatform.getConsentInformation(app);

        if(consentInformation.canRequestAds() && adManager == null){
            initializeMobileAdsSdk();
        }
        if(adManager != null && consentInformation.canRequestAds() ){
            if(adManager.loaded == false) return "00";

            return adManager.checkRewardAds(rewardKey);
        }

        return "03";
    }


    /**
     * The arguments are reordered when forwarded: identifier comes first and fireTime second. Any
     * scheduling exception is logged, not thrown to the game.
     */
    static public void setLocalPush(int fireTime, int identifier, String title, String body){
        Log.i(TAG, "Set Local Push In"+fireTime);

        try{
            Alarm.getInstance(BridgeUtil.app).setLocalPush(identifier, fireTime, title, body );
        } catch (Exception e)
        {
            Log.w(TAG, "push:failed code=" + e.toString());
        }
    }

    /**
     * Cancels the notification scheduled under the same identifier. Exceptions are only logged.
     */
    static public void cancelLocalPush(int identifier){
        Log.i(TAG, "Cancel Local Push In"+identifier);

        try{
            Alarm.getInstance(BridgeUtil.app).cancelLocalPush(identifier);
        } catch (Exception e)
        {
            Log.w(TAG, "push:failed code=" + e.toString());
        }
    }

    public static void checkPushNotification(){
        Log.d("Push Notification","check notification in");
        if (ContextCompat.checkSelfPermission(BridgeUtil.app, android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            // FCM SDK (and your app) can post notifications.
            Log.d("Push Notification","already granted");
        } else  {
            // Directly ask for the permission
            Log.d("Push Notification","ask permission");
            // The user's answer arrives at the activity's permission callback under request code
            // 103. This method returns before the user answers.
            ActivityCompat.requestPermissions(BridgeUtil.app, new String[] {android.Manifest.permission.POST_NOTIFICATIONS}, 103);

        }
    }
    /**
     * Opens a mail composer with a fixed recipient and an empty body. The game's subject gets a
     * bracketed tag put in front of it.
     */
    public static void sendInfoMail(String subject){

        // 메일보내기 intent 생성
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");

        // 메일 받는 사람의 주소
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@studio.example"});

        // 메일 제목
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[custom info]"+subject);

        // 메일 내용
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        app.startActivity(intent);
    }

    public static void copyText(String contents){

        // The new clip replaces the current primary clip; the clip's label is "Copied Text".
        ClipboardManager clipboard = (ClipboardManager) BridgeUtil.app.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Copied Text", contents);

        clipboard.setPrimaryClip(clip);
    }
}
