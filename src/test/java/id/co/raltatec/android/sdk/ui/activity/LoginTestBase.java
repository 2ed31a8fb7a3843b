/*
 * Shared fixture for login-screen tests. Before each test it clears the SDK and loading-dialog
 * singletons, registers a binder for the push service, starts the local platform server and
 * creates a plain game activity. open() lets a test make an SDK call, then builds the welcome
 * activity from the Intent that call started. The remaining helpers find, fill and click dialogs,
 * and poll the main looper until replies produced on server threads have been delivered.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.moe.pushlibrary.internal.MoEService;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.dialogfragment.StaticLoadingDialogFragment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import local.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game activity calls the SDK; the welcome screen is started with the Intent the call made, as
 * Android would, against the platform stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {

    protected PlatformServer server;
    protected Activity game;
    protected RaltatecWelcomeActivity welcome;

    @Before
    public void startGame() throws Exception {
        // Each test is a fresh process to the SDK: no instance bound to an earlier test's app.
        ReflectionHelpers.setStaticField(RaltatecAndroidSdk.class, "mInstance", null);
        // The loading dialog is a static singleton too, so without clearing it a fragment tied to
        // an earlier test's activity would be reused.
        ReflectionHelpers.setStaticField(StaticLoadingDialogFragment.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds no services by itself; this makes any bind to the MoEService component
        // receive the binder of a created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MoEService.class),
                Robolectric.buildService(MoEService.class).create().get().onBind(null));
        server = PlatformServer.start(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected RaltatecWelcomeActivity open(Consumer<RaltatecAndroidSdk> aCall) {
        aCall.accept(RaltatecAndroidSdk.getInstance(game));
        // The SDK starts the welcome screen for a result from the game activity, so the Intent is
        // taken from the shadow and the screen receives exactly the extras the call put in.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        welcome = Robolectric.buildActivity(RaltatecWelcomeActivity.class, intent).setup().get();
        idle();
        return welcome;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until aDone holds (replies come from the stand-in's threads). */
    protected static void await(BooleanSupplier aDone) {
        // Allows at most ten seconds; the looper is idled before the first check and after every 5
        // ms sleep, so callbacks posted when a request finishes get to run.
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        while (!aDone.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", aDone.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    protected <T extends DialogFragment> T dialog(String aTag) {
        DialogFragment found = (DialogFragment) welcome.getFragmentManager().findFragmentByTag(aTag);
        // Only a fragment that is added and not being removed counts, so a dismissed dialog that
        // is still registered under its tag gives null.
        return found != null && found.isAdded() && !found.isRemoving() ? (T) found : null;
    }

    protected static void type(DialogFragment aDialog, String aId, String aText) {
        ((TextView) aDialog.getView().findViewById(ViewUtil.getId(aId))).setText(aText);
    }

    protected static void click(android.view.View aView) {
        aView.performClick();
        idle();
    }

    /** The text of the status dialog that is showing, once one shows. */
    protected String awaitStatus() {
        await(() -> dialog("StatusDialogFragment") != null);
        DialogFragment status = dialog("StatusDialogFragment");
        String text = ((TextView) status.getView().findViewById(ViewUtil.getId("txtLabel"))).getText().toString();
        // Dismissing after the read means the next awaitStatus waits for a new dialog instead of
        // finding this one again.
        status.dismiss();
        idle();
        return text;
    }

    protected String text(String aName) {
        return welcome.getString(ViewUtil.getStringId(aName));
    }

    /** The member handed back to the game, once the welcome screen finishes with RESULT_OK. */
    protected SMember awaitMember() {
        await(() -> welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        // The result Intent is decoded with the same IntentToMember the game would call on it.
        return RaltatecAndroidSdk.IntentToMember(shadowOf(welcome).getResultIntent());
    }
}
