/*
 * Tests the screens the SDK opens from a game activity against a local platform server: the user
 * centre after a guest login, the rating dialog's rules, the update check, and the signed profile
 * and support pages. setUp clears the SDK singleton, binds the push library's service, starts the
 * server and binds a fresh SDK to the game activity. Screens the SDK starts are built by hand from
 * the recorded intents. Server replies are waited for with await, which polls the main looper;
 * dialog, text and idle read fragments and views by their resource names.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.moe.pushlibrary.internal.MoEService;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import local.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    private PlatformServer server;
    private Activity game;
    private RaltatecAndroidSdk sdk;

    @Before
    public void setUp() throws Exception {
        // mInstance is static; clearing it makes getInstance below bind a fresh SDK to this test's
        // activity.
        ReflectionHelpers.setStaticField(RaltatecAndroidSdk.class, "mInstance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, MoEService.class),
                Robolectric.buildService(MoEService.class).create().get().onBind(null));
        server = PlatformServer.start(game);
        sdk = RaltatecAndroidSdk.getInstance(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userCentreShowsTheLoggedInGuestAndNeedsAToken() {
        sdk.displayUserCenter();
        // With nobody logged in, displayUserCenter starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());

        sdk.login();
        RaltatecWelcomeActivity welcome = Robolectric.buildActivity(RaltatecWelcomeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        await(() -> welcome.getFragmentManager().findFragmentByTag("WelcomeDialogFragment") != null);
        ((WelcomeDialogFragment) welcome.getFragmentManager().findFragmentByTag("WelcomeDialogFragment")).getBtnPlayNow().performClick();
        // Play Now logs in as a guest; waiting for isFinishing covers the server round trip that
        // ends the welcome screen.
        await(welcome::isFinishing);
        // The guest's full name is read from storage to compare with the user centre's greeting.
        String guest = SharedPreferencesManager.getInstance(game).loadLastFullname();
        assertTrue(sdk.isGuestAccount());

        RaltatecAndroidSdk.getInstance(game).displayUserCenter();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(RaltatecUserCenterActivity.class.getName(), started.getComponent().getClassName());
        RaltatecUserCenterActivity centre = Robolectric.buildActivity(RaltatecUserCenterActivity.class, started).setup().get();
        assertEquals("Welcome, " + guest, text(centre, "txtWelcomeLabel"));
        // A guest account shows the verify prompt and hides the verified badge, and the drawer is
        // open from the start.
        assertEquals(View.VISIBLE, centre.findViewById(ViewUtil.getId("llVerifyUserAccount")).getVisibility());
        assertEquals(View.GONE, centre.findViewById(ViewUtil.getId("imgVerified")).getVisibility());
        assertTrue(centre.findViewById(ViewUtil.getId("flUserCenterDrawer")).isShown());

        // About, from the drawer: the SDK's version
        centre.findViewById(ViewUtil.getId("btnAbout")).performClick();
        idle();
        View about = dialog(centre, "AboutDialogFragment").getView();
        // The About dialog shows the version name followed by the version code in parentheses.
        assertEquals("SDK version " + sdk.getVersionName() + " (" + sdk.getVersionCode() + ")",
                ((TextView) about.findViewById(ViewUtil.getId("txtSdkVersion"))).getText().toString());

        // verify: the result reaches the drawer through the activity
        centre.findViewById(ViewUtil.getId("btnVerifyUserAccount")).performClick();
        Intent verify = shadowOf(centre).getNextStartedActivityForResult().intent;
        // Verify starts registration in update-credentials mode; feeding RESULT_OK back through
        // the activity leaves the greeting as it was.
        assertTrue(verify.getBooleanExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", false));
        shadowOf(centre).receiveResult(verify, Activity.RESULT_OK, null);
        assertEquals("Welcome, " + guest, text(centre, "txtWelcomeLabel"));

        // closing the drawer ends the user centre
        ((DrawerLayout) centre.findViewById(ViewUtil.getId("dlUserCenter"))).closeDrawer(centre.findViewById(ViewUtil.getId("flUserCenterDrawer")));
        // Closing the drawer finishes the whole activity.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void ratingOpensByItsRulesSavesAndResets() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        prefs.saveLoginRatingCounter(3);
        // Traced against the thresholds: counter 3 at level 9 and counter 2 at level 10 each miss
        // one of them, so no dialog opens; counter 3 at level 10 meets both.
        sdk.openRatingDialog(9); // manifest: level 10, 3 logins
        idle();
        assertNull(dialog(game, "RatingDialogFragment"));
        prefs.saveLoginRatingCounter(2);
        sdk.openRatingDialog(10);
        idle();
        assertNull(dialog(game, "RatingDialogFragment"));

        prefs.saveLoginRatingCounter(3);
        sdk.openRatingDialog(10);
        idle();
        View rating = dialog(game, "RatingDialogFragment").getView();
        rating.findViewById(ViewUtil.getId("btnCancel")).performClick();
        idle();
        // Cancel resets the login counter to 0 and records no rating.
        assertEquals(0, prefs.loadLoginRatingCounter());
        assertFalse(prefs.hasGivenRating());

        prefs.saveLoginRatingCounter(3);
        sdk.openRatingDialog(12);
        idle();
        rating = dialog(game, "RatingDialogFragment").getView();
        ((RatingBar) rating.findViewById(ViewUtil.getId("ratingBar"))).setRating(5);
        rating.findViewById(ViewUtil.getId("btnSubmit")).performClick();
        idle();
        // A 5-star submit opens this package's store page, marks the rating as given and saves the
        // value 5.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        assertTrue(prefs.hasGivenRating());
        assertEquals(5f, prefs.loadLastRatingValue(), 0);

        sdk.openRatingDialog(12);
        idle();
        // Once a rating is given, the dialog stays closed even at level 12.
        assertNull(dialog(game, "RatingDialogFragment"));
    }

    @Test
    public void updateCheckOffersARequiredUpdateOrReportsNone() {
        // A two-slot array lets the lambdas write back the error and the update information.
        final Object[] heard = new Object[2];
        sdk.checkForUpdate((aError, aInfo) -> { heard[0] = aError; heard[1] = aInfo; });
        await(() -> heard[0] != null);
        // With no client versions in the store, the check reports KErrNotFound.
        assertEquals(TError.KErrNotFound, heard[0]);

        heard[0] = null;
        server.store.addClientVersion(2, false, "https://store.example/game");
        // Version 3 is marked required, so the confirmation shows the required-update text; OK
        // reports KErrNone with required info and opens version 3's URL.
        server.store.addClientVersion(3, true, "https://store.example/game-3");
        sdk.checkForUpdate((aError, aInfo) -> { heard[0] = aError; heard[1] = aInfo; });
        await(() -> dialog(game, "ConfirmDialogFragment") != null);
        View confirm = dialog(game, "ConfirmDialogFragment").getView();
        assertEquals(game.getString(ViewUtil.getStringId("mg_update_required")),
                ((TextView) confirm.findViewById(ViewUtil.getId("txtLabel"))).getText().toString());
        confirm.findViewById(ViewUtil.getId("btnOk")).performClick();
        idle();
        assertEquals(TError.KErrNone, heard[0]);
        assertTrue(((SUpdateInformation) heard[1]).isRequired());
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://store.example/game-3", open.getDataString());
    }

    @Test
    public void profileAndSupportPagesOpenTheirSignedUrlInTheWebView() throws Exception {
        String token = server.store.issueToken(server.store.addMember("pagesuser", "secret12", "Page User", "p@example.com"));
        SharedPreferencesManager.getInstance(game).saveMgToken(token);
        String[] paths = {"/member/profile?", "/member/support?"};
        for (String path : paths) {
            // The same flow for both pages: each opens the welcome screen, which then starts the
            // web view for result.
            if (path.contains("profile")) sdk.displayUserProfile(); else sdk.displayContactSupport();
            RaltatecWelcomeActivity welcome = Robolectric.buildActivity(RaltatecWelcomeActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            idle();
            Intent web = shadowOf(welcome).getNextStartedActivityForResult().intent;
            String url = web.getStringExtra(Constants.KMgWebviewUrl);
            // The URL starts with the server's page path and carries the token saved above.
            assertTrue(url, url.startsWith(server.baseUrl() + path) && url.contains("token=" + token));
            // the platform accepts the page's signature
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
            welcome.finish();
        }
    }

    private static DialogFragment dialog(Activity a, String tag) {
        // Null when no fragment has the tag, which the rating tests use to check that the dialog
        // did not open.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ViewUtil.getId(id))).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the replies the condition waits for have arrived. */
    static void await(BooleanSupplier done) {
        // At most 200 rounds of polling up to 50 ms each, about ten seconds, with what arrived run
        // on the main looper after each poll; SdkWholeTest reuses this helper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            idle();
        }
        // A last check after the loop, so a condition that never became true fails the test
        // instead of letting it go on.
        if (!done.getAsBoolean()) fail("no reply");
    }
}
