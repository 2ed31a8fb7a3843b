/*
 * Tests the SDK as a game uses it, against a local platform server: one rebinding singleton, event
 * fan-out, logout and account-switch confirmations, the permission result, and the PublicSdkMethod
 * bridge. setUp resets the SDK and bridge singletons, binds the push library's service, starts the
 * server and clears the recorded analytics lists; tearDown stops the server. logIn saves a member
 * the server also knows. answer finds a confirmation by tag, checks its text and clicks a button,
 * idling the main looper before and after so that dialogs appear and their clicks take effect.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.belreria.allsdk.allmethod.PublicSdkMethod;
import com.belreria.allsdk.allmethod.def.Def;
import com.belreria.allsdk.allmethod.until.PayInfo;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.internal.MoEDAO;
import com.moe.pushlibrary.internal.MoEService;
import com.moe.pushlibrary.models.Event;

import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;

import local.platform.PlatformServer;
import local.platform.PlatformStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkWholeTest {

    /**
     * Started in setUp and stopped in tearDown; its store seeds members and servers and reports
     * what the SDK sent to it.
     */
    private PlatformServer server;
    private Activity game;
    /**
     * Codes reported by the bridge's callbacks, in call order; the bridge test reads them by
     * index.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        // Both singletons are static, so clearing them keeps one test's bound activity or member
        // out of the next.
        ReflectionHelpers.setStaticField(RaltatecAndroidSdk.class, "mInstance", null);
        PublicSdkMethod.instance = null;
        // setup() runs the activity to resumed; the tests then find dialogs in its fragment
        // manager and started screens in its shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding MoEService lets the push channel store events, which the first test reads back
        // through MoEDAO.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, MoEService.class),
                Robolectric.buildService(MoEService.class).create().get().onBind(null));
        server = PlatformServer.start(game);
        AppEventsLogger.EVENTS.clear();
        AppsFlyerLib.getInstance().events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A logged-in member, stored as the login screen stores it and known to the stand-in. */
    private SMember logIn() {
        PlatformStore.Member m = server.store.addMember("rina", "secret1", "Rina Putri", "rina@example.com");
        // The token is issued by the server's store, so the server can map it back to this member,
        // as memberForToken does later.
        SMember member = new SMember(m.id, m.username, m.fullname, server.store.issueToken(m), false, m.email, false, "Platform", 0, null);
        SharedPreferencesManager.getInstance(game).saveMember(member);
        return member;
    }

    @Test
    public void getInstanceRebindsOneInstanceWhoseEventsReachFourChannels() throws Exception {
        RaltatecAndroidSdk first = RaltatecAndroidSdk.getInstance(game);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second getInstance with another activity returns the same object but rebinds its
        // context.
        assertSame(first, RaltatecAndroidSdk.getInstance(other));
        assertSame(other, first.getContext());
        assertSame(first.events(), RaltatecAndroidSdk.getInstance(game).events());

        // One logEvent call reaches Facebook, AppsFlyer, the Analytics tracker and, once the
        // loopers drain, the push library's storage.
        first.events().logEvent("ms_open_shop");
        assertEquals("ms_open_shop", last(AppEventsLogger.EVENTS).name());
        assertEquals("ms_open_shop", last(AppsFlyerLib.getInstance().events).name());
        Tracker tracker = last(GoogleAnalytics.getInstance(game).trackers);
        assertEquals("ms_open_shop", last(tracker.hits).get("&ea"));
        // Several passes so that work queued from one looper onto another finishes before storage
        // is read.
        for (int pass = 0; pass < 4; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        }
        boolean stored = false;
        for (Event event : MoEDAO.getInstance(game).getBatchedInteactionData(100, game)) {
            // OR-accumulated over all stored datapoints, so their order does not matter.
            stored |= "ms_open_shop".equals(new JSONObject(event.details).getString("name"));
        }
        assertTrue(stored);
    }

    @Test
    public void logoutAsksFirstThenClearsTheMemberAndLogsIt() {
        SMember member = logIn();
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        final List<Boolean> results = new ArrayList<Boolean>();
        // logout takes a callback; results records the boolean it reports for each attempt.
        sdk.logout(results::add);
        answer("ConfirmDialogFragment", "mg_logout_confirm", "btnCancel");
        // Cancel reports false and leaves the stored token as it was.
        assertEquals(false, results.get(0));
        assertEquals(member.getToken(), SharedPreferencesManager.getInstance(game).loadMgToken());

        sdk.logout(results::add);
        answer("ConfirmDialogFragment", "mg_logout_confirm", "btnOk");
        // OK reports true, empties the stored token and logs ms_logout.
        assertEquals(true, results.get(1));
        assertEquals("", SharedPreferencesManager.getInstance(game).loadMgToken());
        assertEquals("ms_logout", last(AppEventsLogger.EVENTS).name());
    }

    @Test
    public void switchAccountConfirmedStartsTheLoginScreenUnderFour() {
        logIn();
        RaltatecAndroidSdk.getInstance(game).switchAccount();
        answer("ConfirmDialogFragment", "mg_relogin_confirm", "btnOk");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        // After confirmation the welcome screen is started for result with request code 4, the
        // same number travels in its extra, and the stored token is empty.
        assertEquals(4, login.requestCode);
        assertEquals(RaltatecWelcomeActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4, login.intent.getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));
        assertEquals("", SharedPreferencesManager.getInstance(game).loadMgToken());
    }

    @Test
    public void aDeniedPermissionShowsTheDialogAndReportsFalse() {
        RaltatecAndroidSdk sdk = RaltatecAndroidSdk.getInstance(game);
        String[] asked = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        int granted = PackageManager.PERMISSION_GRANTED;
        // Only request code 20 with every permission granted returns true; code 21 returns false
        // even when all are granted.
        assertTrue(sdk.onRequestPermissionsResult(20, asked, new int[] {granted, granted}, true));
        assertFalse(sdk.onRequestPermissionsResult(21, asked, new int[] {granted, granted}, true));
        // A denial under code 20 returns false and shows the permissions dialog, whose Cancel
        // finishes the game activity.
        assertFalse(sdk.onRequestPermissionsResult(20, asked, new int[] {granted, PackageManager.PERMISSION_DENIED}, true));
        answer("ConfirmDialogFragment", "mg_permissions_needed", "btnCancel");
        assertTrue(game.isFinishing());
    }

    @Test
    public void theBridgeReportsDefCodesAndHandsOnPayAndServer() {
        SMember member = logIn();
        PublicSdkMethod bridge = PublicSdkMethod.getInstance();
        bridge.sdkInit(game, codes::add);
        // sdkInit reports INIT_SUCCESS as the first code.
        assertEquals(Def.INIT_SUCCESS, (int) codes.get(0));

        // A login result intent carrying the member gives LOGIN_SUCCESS and fills uid and sid from
        // that member; a null intent gives LOGIN_FAILED.
        bridge.sdkLoginResult(1, Activity.RESULT_OK, MgSdkIntentFactory.GetLoginResultIntent(member), Activity.RESULT_OK);
        assertEquals(Def.LOGIN_SUCCESS, (int) codes.get(1));
        assertEquals(String.valueOf(member.getId()), bridge.getUid());
        assertEquals(member.getToken(), bridge.getSid());
        bridge.sdkLoginResult(1, Activity.RESULT_OK, null, Activity.RESULT_OK);
        assertEquals(Def.LOGIN_FAILED, (int) codes.get(2));

        PayInfo pay = new PayInfo();
        pay.roleLevel = "12";
        bridge.sdkPay(game, pay, null);
        ShadowActivity.IntentForResult topup = shadowOf(game).getNextStartedActivityForResult();
        // sdkPay starts the top-up screen for result with code 19 and passes roleLevel "12" on as
        // the integer extra 12.
        assertEquals(19, topup.requestCode);
        assertEquals(RaltatecTopupActivity.class.getName(), topup.intent.getComponent().getClassName());
        assertEquals(12, topup.intent.getIntExtra("id.co.raltatec.android.sdk.topup.characterLevel", 0));

        server.store.addServer(7, 7, "Jade", false, "10.0.0.7");
        PlatformStore.Member stored = server.store.memberForToken(member.getToken());
        // The party name "7" is used as the server id: it is saved locally at once, while the
        // server learns of it later, hence the await.
        pay.setPartyName("7");
        bridge.sdkSubmitExtendData(game, pay);
        assertEquals("7", SharedPreferencesManager.getInstance(game).loadLastServerId());
        UserCentreTest.await(() -> server.store.lastServerOf(stored) != null);
        assertEquals("Jade", server.store.lastServerOf(stored).name);

        // the login screen binds the SDK to itself; the bridge hands on the game's activity again
        RaltatecAndroidSdk.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // The bridge passes the game activity, so the login screen started after confirmation is
        // recorded on the game's shadow with code 4.
        bridge.sdkSwitchAccount(game, codes::add);
        answer("ConfirmDialogFragment", "mg_relogin_confirm", "btnOk");
        assertEquals(4, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    /** Checks the open confirmation's text and presses one of its buttons. */
    private void answer(String tag, String message, String button) {
        // Idle first so the dialog fragment shown by the preceding call is attached and findable
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        // Resolves the resource name to its string and compares it with the dialog's label, so a
        // different dialog under the same tag fails here.
        assertEquals(game.getString(ViewUtil.getStringId(message)),
                ((TextView) dialog.getView().findViewById(ViewUtil.getId("txtLabel"))).getText().toString());
        dialog.getView().findViewById(ViewUtil.getId(button)).performClick();
        // Idle again so the click's effects have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
