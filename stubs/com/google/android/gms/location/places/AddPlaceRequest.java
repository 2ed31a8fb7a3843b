// Stand-in for Google Play services' com.google.android.gms.location.places.AddPlaceRequest: a place to add, parcelled
// by its creator zzb.
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class AddPlaceRequest implements Parcelable {
    public static final Parcelable.Creator<AddPlaceRequest> CREATOR = new zzb();

    final int mVersionCode;
    private final String mName;
    private final LatLng mLatLng;
    private final String mAddress;
    private final List<Integer> mPlaceTypes;
    private final String mPhoneNumber;
    private final Uri mWebsiteUri;

    /**
     * Unlike the library's public constructors, which reject a null name, location, address or
     * type list, this package-private one stores whatever it is given.
     */
    AddPlaceRequest(int versionCode, String name, LatLng latLng, String address, List<Integer> placeTypes, String phoneNumber, Uri websiteUri) {
        mVersionCode = versionCode;
        mName = name;
        mLatLng = latLng;
        mAddress = address;
        mPlaceTypes = placeTypes;
        mPhoneNumber = phoneNumber;
        mWebsiteUri = websiteUri;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public String getAddress() {
        return mAddress;
    }

    public List<Integer> getPlaceTypes() {
        return mPlaceTypes;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Uri getWebsiteUri() {
        return mWebsiteUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzb.zza(this, out, flags);
    }
}
