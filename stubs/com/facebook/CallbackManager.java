package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager (not served by any registry here): routes the
 * result of the login screen (request code LOGIN_REQUEST_CODE) to the callback registered for it.
 * The login stand-in answers through onActivityResult itself; a host that forwards its own results
 * here only reaches a callback with that request code.
 */
public final class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    /** Extras of the login screen's result. */
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_ERROR = "com.facebook.login.error";

    private final Map<Integer, FacebookCallback> mCallbacks = new HashMap<>();

    /**
     * The Facebook SDK's CallbackManager is an interface; here it is a final class that only
     * Factory.create builds.
     */
    private CallbackManager() {
    }

    public void registerCallback(int requestCode, FacebookCallback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && current != null && current.getToken().equals(token)) {
            callback.onSuccess(new LoginResult(current));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
