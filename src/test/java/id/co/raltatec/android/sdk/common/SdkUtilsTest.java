/*
 * Exercises SdkUtils and the dialog fragments it shows inside real Robolectric activities. It
 * covers a status dialog whose OK button may finish its activity, a shared loading dialog that
 * keeps its first text unless interrupted, and listener calls on a user cancel versus removal from
 * code. It also covers reply validation for JHttpResponse, file names taken from URLs, the top
 * toast, and ViewUtil lookups by resource name. Each show, click or hide is followed by idle(),
 * because fragment transactions and clicks only take effect once the main looper runs its queued
 * work.
 */
package id.co.raltatec.android.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StaticLoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /**
     * Takes a FragmentActivity through setup(), so it is resumed and its fragment manager can
     * accept dialog fragments.
     */
    private static Activity newActivity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Fragment commits are posted to the main looper, so lookups right after a show or hide call
     * would not see the change until this runs the queued tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both the status and the loading dialog put their message in the view named txtLabel, so one
     * helper reads either; the id is resolved by name through ViewUtil.
     */
    private static String label(Dialog aDialog) {
        return ((TextView) aDialog.findViewById(ViewUtil.getId("txtLabel"))).getText().toString();
    }

    @Test
    public void statusDialogShowsTheMessageAndOkFinishesTheActivityOnlyWhenAsked() {
        Activity finishing = newActivity();
        // Passing true asks that OK also finish the host activity; the second case passes false
        // and checks that only the dialog closes.
        SdkUtils.showStatusDialog(finishing, "The server is down.", true);
        idle();
        Dialog dialog = ((DialogFragment) finishing.getFragmentManager().findFragmentByTag("StatusDialogFragment")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The server is down.", label(dialog));
        dialog.findViewById(ViewUtil.getId("btnOk")).performClick();
        idle();
        assertTrue(finishing.isFinishing());

        Activity staying = newActivity();
        SdkUtils.showStatusDialog(staying, "Saved.", false);
        idle();
        dialog = ((DialogFragment) staying.getFragmentManager().findFragmentByTag("StatusDialogFragment")).getDialog();
        dialog.findViewById(ViewUtil.getId("btnOk")).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(staying.isFinishing());
    }

    @Test
    public void loadingDialogKeepsTheFirstUnlessInterruptedAndHides() {
        Activity activity = newActivity();
        SdkUtils.showLoadingDialog(activity, "First", false);
        idle();
        SdkUtils.showLoadingDialog(activity, "Second", false);
        idle();
        // The second call passed false for interrupt, so the first fragment stays under the tag as
        // the singleton instance and still shows "First".
        StaticLoadingDialogFragment loading = StaticLoadingDialogFragment.getInstance();
        assertSame(loading, activity.getFragmentManager().findFragmentByTag(StaticLoadingDialogFragment.KTag));
        assertEquals("First", label(loading.getDialog()));

        // Passing true interrupts the dialog already showing, so its text is replaced with the
        // connecting message built from the manifest's platform name.
        SdkUtils.showConnectingToPlatformDialog(activity, true);
        idle();
        assertEquals("Connecting to Bluefin Games…", label(StaticLoadingDialogFragment.getInstance().getDialog()));

        // The Dialog is kept before hiding because once the fragment is removed the manager can no
        // longer return it, and this reference is needed to show the window closed.
        Dialog dialog = StaticLoadingDialogFragment.getInstance().getDialog();
        SdkUtils.hideLoadingDialog(activity);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(StaticLoadingDialogFragment.KTag));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondScreenGetsTheLoadingDialogWhileTheFirstStillHoldsIt() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        SdkUtils.showLoadingDialog(first.get(), "First", false);
        idle();
        // Saving state and stopping leave the first screen holding the fragment at a point where
        // it can no longer commit; the second activity must still get its own loading dialog with
        // its own text.
        first.pause().saveInstanceState(new Bundle()).stop();
        Activity second = newActivity();
        SdkUtils.showLoadingDialog(second, "Second", false);
        idle();
        assertEquals("Second", label(StaticLoadingDialogFragment.getInstance().getDialog()));
        SdkUtils.hideLoadingDialog(second);
        idle();
    }

    @Test
    public void dialogListenerHearsAUserCancelButNotARemovalFromCode() {
        Activity activity = newActivity();
        // A one-element array lets the anonymous listener count calls while the local variable
        // stays effectively final.
        final int[] dismissed = {0};
        BaseDialogFragment.MGDialogFragmentListener listener = new BaseDialogFragment.MGDialogFragmentListener() {
            @Override
            public void onDismiss() {
                dismissed[0]++;
            }
        };
        StatusDialogFragment removed = StatusDialogFragment.newInstance("a", false);
        removed.setListener(listener);
        removed.showDialog(activity.getFragmentManager());
        idle();
        // A removal through a transaction is done by code, not by the user, so onDismiss must not
        // run and the count stays 0.
        activity.getFragmentManager().beginTransaction().remove(removed).commitAllowingStateLoss();
        idle();
        assertEquals(0, dismissed[0]);

        StatusDialogFragment cancelled = StatusDialogFragment.newInstance("b", false);
        cancelled.setListener(listener);
        cancelled.showDialog(activity.getFragmentManager());
        idle();
        // cancel() is the user's way of backing out of the dialog, so the listener must hear it
        // exactly once, taking the count from 0 to 1.
        cancelled.getDialog().cancel();
        idle();
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void validateResponseNamesEachFaultAndPassesAGoodReply() {
        Context context = RuntimeEnvironment.getApplication();
        // Four inputs give four outcomes: null gives the no-reply text, status -1 gives the
        // connection text, a missing body gives the unreadable text, and a 200 JSON body gives
        // null, meaning the reply may be parsed.
        assertEquals("No reply was received from the server.", SdkUtils.validateResponse(context, null));
        assertEquals(context.getString(SdkUtils.lblConnectionProblem),
                SdkUtils.validateResponse(context, new JHttpResponse(-1, new byte[0], null)));
        assertEquals("The reply from the server could not be read.",
                SdkUtils.validateResponse(context, new JHttpResponse(500, null, "application/json")));
        assertNull(SdkUtils.validateResponse(context, new JHttpResponse(200, "{}".getBytes(), "application/json")));
    }

    @Test
    public void validateResponseRefusesAnErrorStatusWithABody() {
        // A 500 status is refused with the unreadable-reply text even though a JSON body came
        // back, so content alone does not make an error status acceptable.
        assertEquals("The reply from the server could not be read.", SdkUtils.validateResponse(
                RuntimeEnvironment.getApplication(), new JHttpResponse(500, "{}".getBytes(), "application/json")));
    }

    @Test
    public void fileNameComesFromAnUrlWhoseOnlyDotIsInTheHost() {
        // The host holds dots but the last path segment has none, so the whole segment comes back
        // as the name "avatar".
        assertEquals("avatar", SdkUtils.getFileNameFromUrl("http://img.example.com/users/avatar"));
    }

    @Test
    public void toastShowsTheMessageOnTheRoundedDialogBackground() {
        // The toast uses an inflated custom view, so the test reads its text view and checks that
        // the background is the rounded drawable rather than the platform default.
        SdkUtils.showTopToast(newActivity(), "Welcome Ann");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Welcome Ann",
                ((TextView) toast.getView().findViewById(ViewUtil.getId("txtToastWelcome"))).getText().toString());
        assertTrue(toast.getView().findViewById(ViewUtil.getId("llToastBackground")).getBackground()
                instanceof id.co.raltatec.android.sdk.ui.component.MgRoundedDrawable);
    }

    @Test
    public void namesThatAreNotResourcesGiveZeroAndLeaveTextUntranslated() {
        // Names that match no resource resolve to 0 while a known name still resolves to its text;
        // TranslateEnId returns "banned" exactly as it was given.
        assertEquals(0, ViewUtil.getStringId("no_such_string"));
        assertEquals(0, ViewUtil.getLayoutId("no_such_layout"));
        assertEquals("Close", RuntimeEnvironment.getApplication().getString(ViewUtil.getStringId("action_close")));
        assertEquals("banned", SdkUtils.TranslateEnId(RuntimeEnvironment.getApplication(), "banned"));
    }
}
