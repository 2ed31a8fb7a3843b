package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginManager (not served by any registry here). There is no
 * Facebook login screen: a login signs in the one local identity (AccessToken.LOCAL_USER_ID) with
 * a fresh token and answers, on the main thread, through the callback manager last registered.
 * A test makes the next answer a cancel (cancelNextLogin) or an error (failNextLogin; this also
 * fails a token refresh).
 */
public final class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private static boolean sCancelNext;
    private static String sFailNext;

    private CallbackManager mCallbackManager;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public static synchronized void cancelNextLogin() {
        sCancelNext = true;
    }

    public static synchronized void failNextLogin(String message) {
        sFailNext = message;
    }

    /** Takes the failure a test asked for, if any. */
    public static synchronized String takeFailure() {
        String failure = sFailNext;
        sFailNext = null;
        return failure;
    }

    private static synchronized boolean takeCancel() {
        boolean cancel = sCancelNext;
        sCancelNext = false;
        return cancel;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, callback);
        mCallbackManager = callbackManager;
    }

    public void logOut() {
        // Clears only the token; the Facebook SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Ignores the activity and permissions and opens no login screen, unlike the Facebook SDK.
     */
    public void logInWithReadPermissions(Activity activity, List<String> permissions) {
        final CallbackManager callbackManager = mCallbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int resultCode = Activity.RESULT_CANCELED;
                String failure = takeFailure();
                if (failure != null) {
                    data.putExtra(CallbackManager.EXTRA_ERROR, failure);
                } else if (!takeCancel()) {
                    data.putExtra(CallbackManager.EXTRA_TOKEN, AccessToken.issue().getToken());
                    resultCode = Activity.RESULT_OK;
                }
                if (callbackManager != null) {
                    callbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, resultCode, data);
                }
            }
        });
    }
}
