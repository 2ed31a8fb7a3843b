package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person (not served by any registry here): the signed-in
 * user's profile.
 */
public final class Person {

    private final String mDisplayName;

    public Person(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
