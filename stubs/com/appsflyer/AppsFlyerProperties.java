package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerProperties (not served by any registry here): the
 * crypt type named with the user emails.
 */
public final class AppsFlyerProperties {

    public enum EmailsCryptType { MD5 }
}
