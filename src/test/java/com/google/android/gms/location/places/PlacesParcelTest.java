/*
 * Robolectric tests for the Places parcelable types. Each value is written to a Parcel, read back
 * through its CREATOR and written again, and the two byte arrays must match; roundTrip also
 * requires the reader to consume exactly what the writer produced. Two more tests build a parcel
 * by hand through zzb: one adds fields the reader must step over, the other declares a block end
 * that falls inside a field and expects the read to be refused.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlacesParcelTest {

    @SafeVarargs
    private static <T> ArrayList<T> list(T... values) {
        // Gives a growable ArrayList rather than the fixed-size view that Arrays.asList returns.
        return new ArrayList<T>(Arrays.asList(values));
    }

    private static byte[] bytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Copies the whole parcel out as bytes; the parcel is then recycled, so only the copy is
        // kept.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** Writes the value, reads it back through its creator, and checks that the copy writes the same. */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so the creator reads from the first byte written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The reader must end exactly where the writer stopped; a reader that stops short leaves
        // dataPosition below dataSize.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        // Comparing fresh writes of both objects checks every written field at once; the class
        // name labels a failing assertion.
        assertArrayEquals(value.getClass().getSimpleName(), bytes(value), bytes(copy));
        return copy;
    }

    private static PlaceFilter filter() {
        // Shared fixture: the same arguments give the expected bytes in unknownFieldsAreSkipped
        // and the nested filters of the request checks.
        return new PlaceFilter(2, list(1, 34), true, list("p1", "p2"), list(new UserDataType(3, "family", 7)));
    }

    @Test
    public void everyTypeReadsBackWhatItWrote() {
        UserDataType userDataType = roundTrip(new UserDataType(3, "work", 9), UserDataType.CREATOR);
        // Field checks compare what came back with the constructor arguments: 'work' and 9 were
        // the second and third.
        assertEquals("work", userDataType.zzIx);
        assertEquals(9, userDataType.zzaNi);

        PlaceFilter placeFilter = roundTrip(filter(), PlaceFilter.CREATOR);
        assertEquals(list("p1", "p2"), placeFilter.zzaMv);
        assertEquals("family", placeFilter.zzaMw.get(0).zzIx);

        NearbyAlertFilter alertFilter = new NearbyAlertFilter(4, list("p3"), list(5), list(new UserDataType(1, "home", 2)));
        // This filter is round-tripped here on its own and again nested in the request below.
        assertEquals(list(5), roundTrip(alertFilter, NearbyAlertFilter.CREATOR).zzaMt);

        NearbyAlertRequest alertRequest = roundTrip(new NearbyAlertRequest(5, 1, 30000, filter(), alertFilter, true, 105), NearbyAlertRequest.CREATOR);
        // 30000 and 105 are the third and last constructor arguments; 'home' comes from the nested
        // alert filter's user data.
        assertEquals(30000, alertRequest.zzym());
        assertEquals(105, alertRequest.zzyq());
        assertEquals("home", alertRequest.zzyo().zzaMw.get(0).zzIx);

        AddPlaceRequest addPlace = roundTrip(new AddPlaceRequest(6, "Cafe", new LatLng(-6.2, 106.8), "Jl. Sudirman 1",
                list(15), "+62 21 555", Uri.parse("http://cafe.example/")), AddPlaceRequest.CREATOR);
        // A delta of 0 demands the exact double that was written.
        assertEquals(-6.2, addPlace.getLatLng().latitude, 0);
        assertEquals("http://cafe.example/", addPlace.getWebsiteUri().toString());
        assertEquals(6, addPlace.mVersionCode);

        assertTrue(roundTrip(new AutocompleteFilter(7, true, list(1007)), AutocompleteFilter.CREATOR).zzyl());

        ContentValues row = new ContentValues();
        row.put("attribution", "by Ann");
        // No field checks: roundTrip's byte comparison alone covers the status and the one-row
        // data holder.
        roundTrip(new PlacePhotoMetadataResult(8, new Status(7), new DataHolder(new ContentValues[] {row}, 0)), PlacePhotoMetadataResult.CREATOR);

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // One red pixel at (1, 0) gives the bitmap content that a byte comparison can tell apart
        // from a blank one.
        bitmap.setPixel(1, 0, Color.RED);
        roundTrip(new PlacePhotoResult(9, new Status(0), new BitmapTeleporter(bitmap)), PlacePhotoResult.CREATOR);

        PlaceReport report = roundTrip(new PlaceReport(1, "place-9", "checkin", "gps"), PlaceReport.CREATOR);
        assertEquals(1, report.mVersionCode);
        assertEquals("gps", report.getSource());

        // 5000L and 123456789L are the interval and expiration passed in; list(1, 34) comes from
        // the nested filter().
        PlaceRequest request = roundTrip(new PlaceRequest(10, filter(), 5000L, 100, 123456789L), PlaceRequest.CREATOR);
        assertEquals(5000L, request.getInterval());
        assertEquals(123456789L, request.getExpirationTime());
        assertEquals(list(1, 34), request.zzyn().zzaMt);
    }

    @Test
    public void unknownFieldsAreSkipped() {
        // PlaceFilter reads no ids 2 and 5: a block carrying them reads back as one without them.
        Parcel parcel = Parcel.obtain();
        int start = zzb.zzav(parcel);
        zzb.zza(parcel, 1, list(1, 34));
        zzb.zzc(parcel, 2, 99);
        // The value 2 under id 1000 matches the first argument that filter() passes to
        // PlaceFilter.
        zzb.zzc(parcel, 1000, 2);
        zzb.zza(parcel, 3, true);
        zzb.zzc(parcel, 4, list(new UserDataType(3, "family", 7)), false);
        zzb.zzb(parcel, 5, list("unknown"), false);
        zzb.zzb(parcel, 6, list("p1", "p2"), false);
        zzb.zzI(parcel, start);
        parcel.setDataPosition(0);
        // The expected bytes come from writing filter(), so the object read from the hand-built
        // block must write exactly as that fixture does.
        assertArrayEquals(bytes(filter()), bytes(PlaceFilter.CREATOR.createFromParcel(parcel)));
    }

    @Test
    public void aBlockEndingInsideAFieldIsRefused() {
        Parcel parcel = Parcel.obtain();
        int start = zzb.zzav(parcel);
        zzb.zza(parcel, 2, "place-9", false);
        zzb.zzc(parcel, 1, 1);
        // the block is declared to end 4 bytes before its last field does
        parcel.setDataPosition(parcel.dataPosition() - 4);
        // start, taken before the fields, pairs this closing call with the opening one at the
        // rewound position.
        zzb.zzI(parcel, start);
        parcel.setDataPosition(0);
        try {
            PlaceReport.CREATOR.createFromParcel(parcel);
            // Reached only if the read succeeds, which fails the test.
            fail();
        } catch (zza.zza_2 e) {
            // The message doubles as the assertion text, so a different failure shows what was
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Overread allowed size end="));
        }
    }
}
