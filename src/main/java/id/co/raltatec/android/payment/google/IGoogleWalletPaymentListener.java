package id.co.raltatec.android.payment.google;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

/**
 * Told of each step of a GoogleWalletPaymentExecutor purchase. States: 0 setup, 1 query
 * inventory, 2 purchase complete, 3 consume, 4 purchase available. Returning false stops the
 * chain at that step.
 */
public interface IGoogleWalletPaymentListener {

	/**
	 * aGwState is a byte holding one of the five states listed above.
	 */
	public boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase);

}
