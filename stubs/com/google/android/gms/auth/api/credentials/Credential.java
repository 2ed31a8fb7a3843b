/*
 * Only the id, name, password, account type and profile picture are kept; the real Credential also
 * carries given and family names and ID tokens, which neither this class nor its Builder offers.
 */
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' Credential (not served by any registry here): a saved
 * sign-in (id, name, password, account type, picture), handed between screens as a Parcelable
 * under EXTRA_KEY.
 */
public final class Credential implements Parcelable {

    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String mId;
    private final String mName;
    private final String mPassword;
    private final String mAccountType;
    private final Uri mProfilePictureUri;

    private Credential(String id, String name, String password, String accountType, Uri picture) {
        mId = id;
        mName = name;
        mPassword = password;
        mAccountType = accountType;
        mProfilePictureUri = picture;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public Uri getProfilePictureUri() {
        return mProfilePictureUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mName);
        out.writeString(mPassword);
        out.writeString(mAccountType);
        out.writeString(mProfilePictureUri == null ? null : mProfilePictureUri.toString());
    }

    public static final Parcelable.Creator<Credential> CREATOR = new Parcelable.Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            String id = in.readString(), name = in.readString(), password = in.readString(),
                    type = in.readString(), picture = in.readString();
            return new Credential(id, name, password, type, picture == null ? null : Uri.parse(picture));
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public static final class Builder {
        private final String mId;
        private String mName;
        private String mPassword;
        private String mAccountType;
        private Uri mProfilePictureUri;

        public Builder(String id) {
            mId = id;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setPassword(String password) {
            mPassword = password;
            return this;
        }

        public Builder setAccountType(String accountType) {
            mAccountType = accountType;
            return this;
        }

        public Builder setProfilePictureUri(Uri uri) {
            mProfilePictureUri = uri;
            return this;
        }

        public Credential build() {
            return new Credential(mId, mName, mPassword, mAccountType, mProfilePictureUri);
        }
    }
}
