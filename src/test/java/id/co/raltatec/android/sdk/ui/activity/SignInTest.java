/*
 * Covers the sign-in routes other than the username form: Facebook, automatic login, token checks
 * through authenticate, and Smart Lock credentials. Automatic login uses either a stored token or
 * the single saved account. Smart Lock covers storing and retrieving credentials. Tests seed the
 * local platform server's store and save a member or account in the game's preferences where
 * needed. They then start an SDK call and wait for the member, status text or listener values they
 * compare. The Facebook login is steered through LoginManager's static controls, so
 * logOutOfFacebook runs after each test to stop one test's session from reaching the next.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.platform.PlatformStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class SignInTest extends LoginTestBase {

    /**
     * Host activity of the latest Smart Lock manager, kept so a test can read the activity that
     * the manager started for a result.
     */
    private FragmentActivity lockActivity;

    @After
    public void logOutOfFacebook() {
        // Logging out resets the process-wide Facebook login state that all tests share.
        LoginManager.getInstance().logOut();
    }

    /**
     * Sets up a finished platform login: issues a fresh token on the server and saves the member
     * with it in the game's preferences, so later SDK calls start already signed in.
     */
    private PlatformStore.Member storedLogin() {
        PlatformStore.Member alice = server.store.addMember("alice", "secret1", "Alice Anders", "alice@example.com");
        String token = server.store.issueToken(alice);
        SharedPreferencesManager.getInstance(game).saveMember(new SMember(alice.id, alice.username, alice.fullname,
                token, false, alice.email, false, "Platform", 0, null));
        return alice;
    }

    @Test
    public void facebookSignInReturnsTheMemberMadeForThatIdentity() {
        open(sdk -> sdk.login());
        click(((WelcomeDialogFragment) dialog("WelcomeDialogFragment")).getBtnFbLogin());

        SMember member = awaitMember();
        // The server records the member it made for each Facebook user id; the game must receive
        // that member's id and token and the source "facebook".
        PlatformStore.Member made = server.store.facebook.get(AccessToken.LOCAL_USER_ID);
        assertEquals(made.id, member.getId());
        assertEquals(made.token, member.getToken());
        assertEquals("facebook", member.getLoginSource());
    }

    @Test
    public void aCancelledFacebookSignInShowsItsMessageAndTheWelcomeStays() {
        // Cancels only the next Facebook login: the failure message must appear, the welcome
        // dialog must stay, and no Facebook member may be created on the server.
        LoginManager.cancelNextLogin();
        open(sdk -> sdk.login());
        WelcomeDialogFragment welcomeDialog = dialog("WelcomeDialogFragment");
        click(welcomeDialog.getBtnFbLogin());

        assertEquals(text("mg_facebook_connect_fail"), awaitStatus());
        assertFalse(welcome.isFinishing());
        assertEquals(welcomeDialog, dialog("WelcomeDialogFragment"));
        assertEquals(0, server.store.facebook.size());
    }

    @Test
    public void automaticLoginUsesTheStoredTokenWithoutADialog() {
        PlatformStore.Member alice = storedLogin();
        // With a valid stored token, automaticLogin completes without ever showing the welcome
        // dialog.
        open(sdk -> sdk.automaticLogin(false, null));

        assertEquals(alice.id, awaitMember().getId());
        assertNull(dialog("WelcomeDialogFragment"));
    }

    @Test
    public void automaticLoginWithoutATokenLogsIntoTheOneSavedAccount() {
        PlatformStore.Member bob = server.store.addMember("bob_b", "secret1", "Bob", "bob@example.com");
        // No member is saved in preferences here; the only saved shared account carries a token
        // issued for bob, and automatic login must use it.
        SharedSettingsManager.getInstance(game).saveSharedAccount(new SAccount("bob_b", server.store.issueToken(bob),
                "Example Game", System.currentTimeMillis(), false, false, "Platform"));
        open(sdk -> sdk.automaticLogin(false, null));

        SMember member = awaitMember();
        assertEquals(bob.id, member.getId());
        assertEquals("Platform", member.getLoginSource());
        assertNull(dialog("WelcomeDialogFragment"));
    }

    @Test
    public void authenticateReportsAValidTokenAndThenAStaleOne() {
        PlatformStore.Member alice = storedLogin();
        List<Object> heard = new ArrayList<>();
        // The listener records the error and the member id; it is expected to run once per call,
        // so waiting for a non-empty list waits for that single answer.
        RaltatecAndroidSdk.getInstance(game).authenticate((aError, aMessage, aMember) -> {
            heard.add(aError);
            heard.add(aMember == null ? null : aMember.getId());
        });
        await(() -> !heard.isEmpty());
        assertEquals(List.of(TError.KErrNone, alice.id), heard);

        // The token is expired on the server only, so the same stored token must now give
        // KErrAccessDenied and a null member.
        server.store.expireToken(alice.token);
        heard.clear();
        RaltatecAndroidSdk.getInstance(game).authenticate((aError, aMessage, aMember) -> {
            heard.add(aError);
            heard.add(aMember);
        });
        await(() -> !heard.isEmpty());
        // Arrays.asList is used because List.of throws on null elements.
        assertEquals(java.util.Arrays.asList(TError.KErrAccessDenied, null), heard);
    }

    @Test
    public void authenticateIsReportedOnceWhenTheProfilePictureCannotBeFetched() throws Exception {
        PlatformStore.Member alice = storedLogin();
        // Binds a loopback socket to a free port and closes it at once, so the picture address
        // points at a port where nothing listens and the download fails.
        try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            alice.image_url = "http://127.0.0.1:" + closed.getLocalPort() + "/alice.png";
        }
        List<TError> heard = new ArrayList<>();
        RaltatecAndroidSdk.getInstance(game).authenticate((aError, aMessage, aMember) -> heard.add(aError));
        // validateResponse logs the picture's failed reply as an error
        await(() -> ShadowLog.getLogsForTag("SdkUtils").stream().anyMatch(l -> l.type == Log.ERROR));
        // Once the picture's error is logged, authenticate must have reported success exactly
        // once; the failed download must add neither a second call nor an error.
        assertEquals(List.of(TError.KErrNone), heard);
    }

    /** A Smart Lock manager on a fresh FragmentActivity, with Play services new enough for it. */
    private SmartlockManager smartLock(List<Object> aHeard) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 8298000;
        shadowOf(game.getPackageManager()).installPackage(gms);
        // Clears the singleton so getInstance builds a new manager bound to this test's activity
        // and listener instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(SmartlockManager.class, "mInstance", null);
        lockActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each callback appends its kind, error and password, and for retrieval the request code,
        // so a whole exchange can be compared as one flat list.
        return SmartlockManager.getInstance(lockActivity, new SmartlockManagerListener() {
            public void onCredentialStored(TError aError, Credential aCredential) {
                aHeard.addAll(Arrays.asList("stored", aError, aCredential == null ? null : aCredential.getPassword()));
            }

            public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
                aHeard.addAll(Arrays.asList("retrieved", aError, aCredential == null ? null : aCredential.getPassword(), aRequestCode));
            }

            public void onCredentialDeleted(TError aError, Credential aCredential) {
            }
        });
    }

    @Test
    public void smartLockAnswersOnceWhileItsClientIsStillConnecting() {
        List<Object> heard = new ArrayList<>();
        SmartlockManager lock = smartLock(heard);
        // The first store passes a null id right after the manager is created; each callback must
        // still appear exactly once, and retrieval with request code 24 must return the password
        // tok-1.
        lock.storeSmartlockCredential(null, "Platform Credential", "tok-1");
        idle();
        lock.retrieveSmartlockCredentials(false, 24);
        idle();
        assertEquals(List.of("stored", TError.KErrNone, "tok-1", "retrieved", TError.KErrNone, "tok-1", 24), heard);

        heard.clear();
        // The overload that takes a ready Credential must report through the same stored callback.
        lock.storeSmartlockCredential(new Credential.Builder("alice").setName("Alice").setPassword("tok-2").build());
        idle();
        assertEquals(List.of("stored", TError.KErrNone, "tok-2"), heard);
    }

    @Test
    public void aCredentialChosenForRequestCode23IsReportedAsRetrieved() {
        List<Object> heard = new ArrayList<>();
        SmartlockManager lock = smartLock(heard);
        lock.storeSmartlockCredential("alice", "Alice", "tok-a");
        idle();
        // With two credentials saved, retrieval for code 23 starts a chooser activity for result
        // instead of answering directly, so nothing is heard until onActivityResult.
        lock.storeSmartlockCredential("bob", "Bob", "tok-b");
        idle();
        heard.clear();
        lock.retrieveSmartlockCredentials(false, 23);
        idle();
        assertEquals(23, shadowOf(lockActivity).getNextStartedActivityForResult().requestCode);
        Credential bob = new Credential.Builder("bob").setName("Bob").setPassword("tok-b").build();
        // Returning the picked credential with the same request code and RESULT_OK yields one
        // retrieved callback carrying bob's password and code 23.
        lock.onActivityResult(23, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, bob));
        assertEquals(List.of("retrieved", TError.KErrNone, "tok-b", 23), heard);
    }
}
