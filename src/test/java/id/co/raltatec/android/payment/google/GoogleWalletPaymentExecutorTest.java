/*
 * Drives GoogleWalletPaymentExecutor through the billing helper's purchase flow under Robolectric
 * and records each state callback as "state error". start() creates an executor for one product
 * and payload, runs execute() and drains the main looper. endPurchaseScreen checks that the
 * purchase screen was started with the helper's request code and feeds its result back. The
 * listener keeps the last non-null Purchase, so a later run can consume it.
 */
package id.co.raltatec.android.payment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleWalletPaymentExecutorTest {

    /**
     * setup() brings the activity to resumed, and its shadow records the purchase screen started
     * for result.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> states = new ArrayList<>();
    private Purchase lastPurchase;

    private GoogleWalletPaymentExecutor start() {
        GoogleWalletPaymentExecutor executor = GoogleWalletPaymentExecutor.getInstance(activity, "no-key", "gems_100", "payload-1",
                (aGwExecutor, aGwState, aError, aPurchase) -> {
                    states.add(aGwState + " " + aError);
                    if (aPurchase != null) {
                        lastPurchase = aPurchase;
                    }
                    return true;
                });
        executor.execute();
        shadowOf(Looper.getMainLooper()).idle();
        return executor;
    }

    private boolean endPurchaseScreen(GoogleWalletPaymentExecutor executor, int resultCode) {
        assertEquals(IabHelper.PURCHASE_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        boolean handled = executor.handleActivityResult(IabHelper.PURCHASE_REQUEST_CODE, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void aPurchaseEndsUnpaidWithNothingToConsume() {
        GoogleWalletPaymentExecutor executor = start();
        assertTrue(endPurchaseScreen(executor, Activity.RESULT_OK));
        // Without a paid purchase the OK result carries none: states 0 and 1 pass with KErrNone,
        // then 4 reports KErrNotFound.
        assertEquals(List.of("0 KErrNone", "1 KErrNone", "4 KErrNotFound"), states);
    }

    @Test
    public void aPaidPurchaseIsHandedOnAndUnconsumedItComesBackAsPending() {
        // The next purchase succeeds with this signature, so state 2 hands over a Purchase
        // carrying the payload given to start().
        IabHelper.payNextPurchase("test-signature");
        GoogleWalletPaymentExecutor executor = start();
        endPurchaseScreen(executor, Activity.RESULT_OK);
        assertEquals("2 KErrNone", states.get(3));
        assertEquals("payload-1", lastPurchase.getDeveloperPayload());
        assertEquals("test-signature", lastPurchase.getSignature());

        states.clear();
        executor = start();
        // A new executor finds the unconsumed purchase: state 4 with KErrAlreadyExists, then state
        // 2 hands it over again.
        assertEquals(List.of("0 KErrNone", "1 KErrNone", "4 KErrAlreadyExists", "2 KErrAlreadyExists"), states);
        executor.consumePendingPurchase(lastPurchase);
        shadowOf(Looper.getMainLooper()).idle();
        // Consuming it reports state 3; a third start then finds nothing and is back at
        // KErrNotFound.
        assertEquals("3 KErrAlreadyExists", states.get(4));

        states.clear();
        start();
        assertEquals("4 KErrNotFound", states.get(2));
    }
}
