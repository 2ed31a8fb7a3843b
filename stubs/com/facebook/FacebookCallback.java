package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (not served by any registry here), used raw by
 * the callers: the outcome of a login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
