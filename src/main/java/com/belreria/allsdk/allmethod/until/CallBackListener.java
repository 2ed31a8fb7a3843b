/*
 * Callback through which PublicSdkMethod reports Def result codes such as LOGIN_SUCCESS.
 */
package com.belreria.allsdk.allmethod.until;

public interface CallBackListener {
    void callback(int state);
}
