/*
 * Checks NGpUtils.login with and without a Google Play services package installed. With the
 * package it must report success and a token that belongs to the local account, and keep the user
 * signed in until logout. A failed token fetch must report KErrGeneral and sign nobody in. Without
 * the package, login starts a resolution activity and reports nothing.
 */
package id.co.raltatec.android.social.gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import id.co.raltatec.android.common.TError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NGpUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    private void login() {
        // Runs AsyncTask work on the calling thread so the token fetch finishes inside login, and
        // idling the looper then delivers the callback.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NGpUtils.login(activity, (aError, aAccessToken) -> {
            heard.add(aError);
            heard.add(aAccessToken);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInWithPlayServicesHandsTheAccountsTokenToTheObserver() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under the Play services name makes the services count as present;
        // the third test leaves it out.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        login();
        assertEquals(TError.KErrNone, heard.get(0));
        // findAccount maps the returned token back to its account, which must be the client's
        // local account name.
        assertEquals(GoogleApiClient.LOCAL_ACCOUNT_NAME, GoogleAuthUtil.findAccount((String) heard.get(1)));
        assertTrue(NGpUtils.isLoggedIn());
        NGpUtils.logout();
        assertFalse(NGpUtils.isLoggedIn());
    }

    @Test
    public void aFailedTokenFetchIsReportedAndLeavesNobodySignedIn() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        // Only the next token fetch fails.
        GoogleAuthUtil.failNextToken();
        login();
        assertEquals(Arrays.asList(TError.KErrGeneral, null), heard);
        assertFalse(NGpUtils.isLoggedIn());
    }

    @Test
    public void withoutPlayServicesTheResolutionIsStartedForRequestCodeZero() {
        login();
        // No observer call is made; the only trace is the activity started for result with request
        // code 0.
        assertTrue(heard.isEmpty());
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
