/*
 * Callback for a payment result passed as a String, taken by sdkPay.
 */
package com.belreria.allsdk.allmethod.until;

public interface PaySuccess {
    public void paySuccess(String success);
}
