/*
 * Checks NFbUtils.Login against the Facebook login library. The observer must receive an error
 * code and a token, and a successful login's token is saved in the SDK's own shared preferences.
 * Tests steer the next login to cancel or fail, and logOut runs after each test so the current
 * access token does not carry over.
 */
package id.co.raltatec.android.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import id.co.raltatec.android.common.TError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFbUtilsTest {

    /**
     * JUnit builds these fields anew for each test, so every test gets a fresh activity and an
     * empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    @After
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    private void login() {
        // The observer appends the error and then the token; idling the main looper delivers the
        // login result before the caller reads heard.
        NFbUtils.Login(activity, (aError, aAccessToken) -> {
            heard.add(aError);
            heard.add(aAccessToken);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String savedToken() {
        // Reads the token from the preference file and key the SDK writes to; null means nothing
        // was saved.
        return activity.getSharedPreferences("id.co.raltatec.android.social.facebook.shared_prefs", Context.MODE_PRIVATE)
                .getString("id.co.raltatec.android.social.facebook.access_token", null);
    }

    @Test
    public void signInHandsTheTokenToTheObserverAndALaterLoginRefreshesIt() {
        login();
        String token = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(List.of(TError.KErrNone, token), heard);
        assertEquals(token, savedToken());

        heard.clear();
        // A second login while already signed in must hand back the same token.
        login();
        assertEquals(List.of(TError.KErrNone, token), heard);
    }

    @Test
    public void cancelAndErrorReachTheObserverWithoutAToken() {
        LoginManager.cancelNextLogin();
        login();
        // Cancel must map to KErrCancel and failure to KErrGeneral, each with a null token and
        // nothing saved.
        LoginManager.failNextLogin("network down");
        login();
        assertEquals(Arrays.asList(TError.KErrCancel, null, TError.KErrGeneral, null), heard);
        assertNull(savedToken());
    }

    @Test
    public void aFailedRefreshFallsBackToANewLogin() {
        login();
        String first = AccessToken.getCurrentAccessToken().getToken();
        heard.clear();
        // This failure hits a login made while already signed in; the observer must still get
        // success, with a new token that is also saved.
        LoginManager.failNextLogin("refresh refused");
        login();
        String second = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(List.of(TError.KErrNone, second), heard);
        assertEquals(second, savedToken());
        assertNotEquals(first, second);
    }
}
