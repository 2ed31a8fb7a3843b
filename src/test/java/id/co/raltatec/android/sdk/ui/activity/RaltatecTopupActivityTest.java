/*
 * Drives the top-up screen that a game's purchase call starts, against the local platform server
 * that setUp seeds with a saved member session, a chosen game server and two rates. Tests add
 * payment channels, then check how the channel dialog lists them and how web channels open a page
 * and react when it closes. They also check the message shown when no channel exists, and the
 * in-app purchase path through a denomination choice, a cancelled purchase and a paid one whose
 * check fails. Each screen built is recorded so tearDown can destroy it.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.moe.pushlibrary.internal.MoEService;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.dialogfragment.PaymentChannelsDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDenominationDialogFragment;

import java.util.ArrayList;
import java.util.List;

import local.platform.PlatformServer;
import local.platform.PlatformStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The game starts a top-up; channels, web pages and Google Play behind its purchase check. */
@RunWith(RobolectricTestRunner.class)
public class RaltatecTopupActivityTest {

    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK binds the push service, so a created MoEService's binder is registered for that
        // component before any SDK call.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, MoEService.class),
                Robolectric.buildService(MoEService.class).create().get().onBind(null));
        server = PlatformServer.start(game);
        PlatformStore.Member member = server.store.addMember("ann", "secret", "Ann Lee", "ann@example.com");
        // The SDK reads its session from SharedPreferences; a saved member carrying this issued
        // token and a saved last server let the top-up run without a login flow.
        String token = server.store.issueToken(member);
        // what a platform login and a server choice leave behind
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(game);
        prefs.saveMember(new SMember(member.id, "ann", "Ann Lee", token, false, "ann@example.com", false, "Platform", 0, null));
        prefs.saveLastServer(new SGameServer(1, 101, 1, "Alpha", false, "10.1.0.1:7000", 1));
        // Both rates use id 15, the same id later given to the default channel;
        // chooseFirstDenomination waits for exactly these 2 items and a first price starting with
        // "IDR 15".
        server.store.addRate(15, "100 Gems", 15000, "IDR", "gems_100", 100);
        server.store.addRate(15, "500 Gems", 65000, "IDR", "gems_500", 500);
    }

    @After
    public void tearDown() {
        server.stop();
        // as Android ends them, so no dialog outlives its test
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    /**
     * Holds every activity built through opened() so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> ActivityController<T> opened(ActivityController<T> aScreen) {
        screens.add(aScreen);
        return aScreen;
    }

    private RaltatecTopupActivity purchase(int aLevel) {
        RaltatecAndroidSdk.getInstance(game).purchase(aLevel);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The top-up must be started for a result with request code 19.
        assertEquals(19, started.requestCode);
        return opened(Robolectric.buildActivity(RaltatecTopupActivity.class, started.intent)).setup().get();
    }

    private static DialogFragment shown(Activity aActivity, String aTag) {
        DialogFragment dialog = (DialogFragment) aActivity.getFragmentManager().findFragmentByTag(aTag);
        // Only a fragment whose Dialog exists and is showing counts; a dismissed dialog or one not
        // created yet gives null.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static String text(DialogFragment aDialog, String aId) {
        return ((TextView) aDialog.getDialog().findViewById(ViewUtil.getId(aId))).getText().toString();
    }

    /** Ends the page or purchase screen the activity started last. */
    private static void endStarted(Activity aActivity, int aResultCode) {
        // Takes the next started Intent off the queue and delivers aResultCode to aActivity as a
        // returning screen would, then idles so the activity's reaction runs.
        Intent intent = shadowOf(aActivity).getNextStartedActivityForResult().intent;
        shadowOf(aActivity).receiveResult(intent, aResultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothChannelsShowAndClosingTheWebPageShowsThemAgain() throws Exception {
        server.store.addChannel(15, "default", "Google Play", null, 10, 0);
        String voucherUrl = server.baseUrl() + "/voucher";
        server.store.addChannel(30, "web", "Vouchers", voucherUrl, 5, 0);
        // The third channel carries an icon URL served by the server, which is why its button
        // expects art but no visible word.
        server.store.addChannel(31, "web", "Voucher Shop", voucherUrl, 1, 0).icon_url = server.imageUrl("voucher_shop");
        RaltatecTopupActivity topup = purchase(10);
        LoginTestBase.await(() -> shown(topup, PaymentChannelsDialogFragment.KTag) != null);
        ViewGroup channels = (ViewGroup) shown(topup, PaymentChannelsDialogFragment.KTag).getDialog()
                .findViewById(ViewUtil.getId("llSupportedChannel"));
        assertEquals(3, channels.getChildCount());
        String[] words = {"Google Play", "Vouchers", null};
        for (int i = 0; i < 3; i++) {
            // each button shows its art, and a word unless the art is the channel's own icon
            ImageView art = (ImageView) channels.getChildAt(i).findViewById(ViewUtil.getId("imgPaymentChannel"));
            // A positive intrinsic width shows the image view holds a real drawable, not an empty
            // one.
            assertTrue(art.getDrawable().getIntrinsicWidth() > 0);
            TextView word = (TextView) channels.getChildAt(i).findViewById(ViewUtil.getId("txtPaymentChannel"));
            assertEquals(words[i] == null ? View.GONE : View.VISIBLE, word.getVisibility());
            if (words[i] != null) assertEquals(words[i], word.getText().toString());
        }

        // The second button is the web channel "Vouchers"; clicking it must start the page for a
        // result with code 17 and with the channel's URL.
        channels.getChildAt(1).findViewById(ViewUtil.getId("btnPaymentChannel")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(topup).peekNextStartedActivityForResult();
        assertEquals(17, page.requestCode);
        assertEquals(voucherUrl, page.intent.getStringExtra(Constants.KMgWebviewUrl));

        // When other channels remain, closing the page brings the channel dialog back, starts
        // nothing further and keeps the top-up open.
        endStarted(topup, Activity.RESULT_CANCELED);
        assertTrue(shown(topup, PaymentChannelsDialogFragment.KTag) != null);
        assertNull(shadowOf(topup).getNextStartedActivityForResult());
        assertFalse(topup.isFinishing());
    }

    @Test
    public void noChannelShowsItsMessageAndClosingTheOnlyWebChannelEndsTheTopup() throws Exception {
        RaltatecTopupActivity none = purchase(10);
        // With no channels stored, the activity shows a status dialog carrying the no-options
        // message.
        LoginTestBase.await(() -> shown(none, "StatusDialogFragment") != null);
        assertEquals(none.getString(SdkUtils.msgNoTopupOptions), text(shown(none, "StatusDialogFragment"), "txtLabel"));

        server.store.addChannel(30, "web", "Vouchers", server.baseUrl() + "/voucher", 5, 0);
        RaltatecTopupActivity topup = purchase(10);
        // A lone web channel opens its page without a list, so closing that page leaves nothing to
        // choose and the top-up finishes.
        LoginTestBase.await(() -> shadowOf(topup).peekNextStartedActivityForResult() != null);
        endStarted(topup, Activity.RESULT_CANCELED);
        assertTrue(topup.isFinishing());
        assertNull(shadowOf(topup).getNextStartedActivityForResult());
    }

    @Test
    public void googlePlayEndsUnpaidOrIsRefusedByThePurchaseCheck() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(game.getPackageManager()).installPackage(playServices);
        server.store.addChannel(15, "default", "Google Play", null, 10, 0);
        RaltatecTopupActivity topup = purchase(10);
        assertEquals(3, topup.getIntent().getIntExtra("id.co.raltatec.android.sdk.paymentchannels", 0));

        // unpaid: the purchase screen ends without payment
        chooseFirstDenomination(topup);
        // Choosing a denomination records one transaction on the server before the purchase screen
        // is started.
        assertEquals(1, server.store.transactions.size());
        // A cancelled purchase screen is reported through the top toast with the cancelled
        // message.
        endStarted(topup, Activity.RESULT_CANCELED);
        assertEquals(topup.getString(SdkUtils.msgTransCancelled),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewUtil.getId("txtToastWelcome"))).getText().toString());

        // paid by the test's own call, but the manifest's placeholder key verifies nothing
        IabHelper.payNextPurchase("c2lnbmF0dXJl");
        chooseFirstDenomination(topup);
        endStarted(topup, Activity.RESULT_OK);
        // The paid result fails the purchase check, so the verify-failure status shows and the
        // server's express call list stays empty.
        LoginTestBase.await(() -> shown(topup, "StatusDialogFragment") != null);
        assertEquals(topup.getString(SdkUtils.msgTransVerifyFail), text(shown(topup, "StatusDialogFragment"), "txtLabel"));
        assertTrue(server.store.expressCalls.isEmpty());
    }

    /**
     * Waits for the denomination dialog and its two rates, checks that the first price starts with
     * "IDR 15", clicks that item, and then waits until the activity starts the purchase Intent.
     */
    private static void chooseFirstDenomination(RaltatecTopupActivity aTopup) throws InterruptedException {
        LoginTestBase.await(() -> shown(aTopup, TopupDenominationDialogFragment.KTag) != null);
        GridView grid = (GridView) shown(aTopup, TopupDenominationDialogFragment.KTag).getDialog()
                .findViewById(ViewUtil.getId("gvDenomination"));
        LoginTestBase.await(() -> grid.getAdapter().getCount() == 2);
        TextView price = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(ViewUtil.getId("txtDenominationPrice"));
        assertTrue(price.getText().toString().startsWith("IDR 15"));
        // A freshly built view for position 0 is passed because performItemClick requires one; the
        // position argument 0 selects the first rate.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The Intent is peeked rather than taken, so endStarted can still take it afterwards.
        LoginTestBase.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(aTopup).peekNextStartedActivityForResult();
            return next != null && IabHelper.ACTION_PURCHASE.equals(next.intent.getAction());
        });
    }
}
