package com.android.vending.billing;

/**
 * Stand-in for the Play in-app billing helper's IabResult (not served by any registry here): the
 * response code of a billing step (0 is success) and its message.
 */
public final class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Kept as given; the billing helper appends the response description to the message.
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
