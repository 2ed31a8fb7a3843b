/*
 * Tests the server picker that displayServerList opens against a local platform server. setUp
 * signs in a member named ann with a freshly issued token. Each test adds game servers to the
 * store, opens the welcome activity from the intent that the game activity started, and works with
 * the ServerDialogFragment's grid. A chosen server must come back as the activity result, be kept
 * as the SDK's last server and be recorded on the server for the member, while failures appear in
 * a StatusDialogFragment. Replies arrive on background tasks, so await polls while running the
 * main looper.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.moe.pushlibrary.internal.MoEService;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import local.platform.PlatformServer;
import local.platform.PlatformStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game asks for the server list, the player picks a server, the game gets it. */
@RunWith(RobolectricTestRunner.class)
public class ServerDialogFragmentTest {

    private PlatformServer server;
    private PlatformStore.Member member;
    private String token;
    /**
     * Plain activity in the game's role: the SDK calls run on it and it records the activities
     * they start.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the binder of a created MoEService as the answer to bindService for that
        // component, so binding to the push service during the tests gets a working binder.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, MoEService.class),
                Robolectric.buildService(MoEService.class).create().get().onBind(null));
        // Starts the local server; tearDown stops it after each test.
        server = PlatformServer.start(game);
        member = server.store.addMember("ann", "secret", "Ann Lee", "ann@example.com");
        token = server.store.issueToken(member);
        // what a platform login leaves behind
        SharedPreferencesManager.getInstance(game).saveMember(
                new SMember(member.id, "ann", "Ann Lee", token, false, "ann@example.com", false, "Platform", 0, null));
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
     * Every activity a test opens, in opening order; aListArrivingAfterTheScreenIsGoneIsDropped
     * removes its own entry so that activity is not destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> ActivityController<T> opened(ActivityController<T> aScreen) {
        screens.add(aScreen);
        return aScreen;
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the main looper on each pass so posted results
     * get delivered; a condition that is already true returns without idling, and the final
     * assertTrue fails the test if the deadline passed first.
     */
    private static void await(BooleanSupplier aCondition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!aCondition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(aCondition.getAsBoolean());
    }

    private RaltatecWelcomeActivity openServerList() {
        // displayServerList starts the welcome activity for result from game; Robolectric only
        // records that intent, so the test builds the activity from it and runs it up to resumed.
        RaltatecAndroidSdk.getInstance(game).displayServerList();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        return opened(Robolectric.buildActivity(RaltatecWelcomeActivity.class, started)).setup().get();
    }

    private static ServerDialogFragment serverDialog(Activity aActivity) {
        return (ServerDialogFragment) aActivity.getFragmentManager().findFragmentByTag(ServerDialogFragment.KTag);
    }

    private static GridView grid(Activity aActivity) {
        return (GridView) serverDialog(aActivity).getDialog().findViewById(ViewUtil.getId("gvServer"));
    }

    /**
     * Waits until the status dialog exists, then returns the text of its txtLabel view.
     */
    private static String status(Activity aActivity) throws InterruptedException {
        await(() -> aActivity.getFragmentManager().findFragmentByTag("StatusDialogFragment") != null);
        DialogFragment status = (DialogFragment) aActivity.getFragmentManager().findFragmentByTag("StatusDialogFragment");
        return ((TextView) status.getDialog().findViewById(ViewUtil.getId("txtLabel"))).getText().toString();
    }

    @Test
    public void theChosenServerGoesBackToTheGameAndIsStored() throws Exception {
        PlatformStore.GameServer alpha = server.store.addServer(101, 1, "Alpha", false, "10.1.0.1:7000");
        PlatformStore.GameServer beta = server.store.addServer(102, 2, "Beta", true, "10.1.0.2:7000");
        RaltatecWelcomeActivity welcome = openServerList();
        await(() -> serverDialog(welcome) != null && grid(welcome).getAdapter() != null);

        GridView grid = grid(welcome);
        assertEquals(2, grid.getAdapter().getCount());
        // The first child of layoutRecommended is the recommended server's view, and its tag holds
        // the SGameServer, which here must be Alpha.
        ServerItemView recommended = (ServerItemView) ((FrameLayout) serverDialog(welcome).getDialog()
                .findViewById(ViewUtil.getId("layoutRecommended"))).getChildAt(0);
        assertEquals("Alpha", ((SGameServer) recommended.getTag()).getName());
        // the server under maintenance cannot be chosen
        assertFalse(grid.getAdapter().isEnabled(1));

        // Clicking position 0 picks Alpha; the expired-token test shows that a rejected choice
        // keeps the activity open, so finishing here means the server accepted it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        await(welcome::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        // IntentToServer reads the server back out of the result intent; the store id, the game
        // server id 101, the name and the address must all come through.
        SGameServer chosen = RaltatecAndroidSdk.IntentToServer(shadowOf(welcome).getResultIntent());
        assertEquals(alpha.id, chosen.getId());
        assertEquals(101, chosen.getServerId());
        assertEquals("Alpha", chosen.getName());
        assertEquals("10.1.0.1:7000", chosen.getAddress());
        assertEquals(alpha.id, RaltatecAndroidSdk.getInstance(game).getLastServerInfo().getId());
        assertSame(alpha, server.store.lastServerOf(member));
        assertFalse(beta == server.store.lastServerOf(member));
    }

    @Test
    public void noServerAndAnExpiredTokenShowTheirMessages() throws Exception {
        RaltatecWelcomeActivity empty = openServerList();
        // With no server added, opening the list must show the no-server message.
        assertEquals(empty.getString(SdkUtils.msgNoServerAvailable), status(empty));

        server.store.addServer(101, 1, "Alpha", false, "10.1.0.1:7000");
        RaltatecWelcomeActivity welcome = openServerList();
        await(() -> serverDialog(welcome) != null && grid(welcome).getAdapter() != null);
        // The token expires only after the list has loaded, so the choice request alone is
        // rejected: the expired-token message appears and no last server is recorded.
        server.store.expireToken(token);
        GridView grid = grid(welcome);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertEquals(welcome.getString(SdkUtils.msgExpiredToken), status(welcome));
        assertFalse(welcome.isFinishing());
        assertEquals(null, server.store.lastServerOf(member));
    }

    @Test
    public void setServerInfoStoresTheServerAndSendsTheChoice() throws Exception {
        PlatformStore.GameServer alpha = server.store.addServer(101, 1, "Alpha", false, "10.1.0.1:7000");
        // setServerInfo takes the game server id 101, not the store id; the local last server is
        // checked at once, while the server's record is awaited because that request completes in
        // the background.
        RaltatecAndroidSdk.getInstance(game).setServerInfo(101);

        assertEquals(101, RaltatecAndroidSdk.getInstance(game).getLastServerInfo().getServerId());
        await(() -> server.store.lastServerOf(member) == alpha);
    }

    @Test
    public void aListArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
        CountDownLatch gone = new CountDownLatch(1);
        // Holds the list reply until the activity is destroyed, then answers with KErrNotFound so
        // the SDK has to handle a reply for a screen that no longer exists.
        server.on("/game/server/list", request -> {
            try {
                gone.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotFound, "none"));
        });
        openServerList();
        // Destroys the only opened screen and removes it from screens so tearDown does not destroy
        // it again.
        screens.remove(0).destroy();
        gone.countDown();
        // Waits until no AsyncTask is running, then delivers anything still posted; the test
        // passes as long as handling the late reply throws nothing.
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
