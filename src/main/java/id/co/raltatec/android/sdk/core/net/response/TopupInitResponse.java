package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a top-up initiation: the transaction id to confirm later.
 */
public class TopupInitResponse extends MgBaseResponse {

	/**
	 * Null when the reply has no "txn_id" key.
	 */
	@SerializedName("txn_id")
	private String txnId;

	public String getTxnId() {
		return txnId;
	}
}
