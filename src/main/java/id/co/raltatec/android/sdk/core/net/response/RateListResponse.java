package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;

/**
 * Reply to the billing rates request: the denominations on offer.
 */
public class RateListResponse extends MgBaseResponse {

	/**
	 * Null rather than an empty list when the reply has no "rates" key. The list is returned as
	 * Gson built it.
	 */
	@SerializedName("rates")
	private List<STopUpDenomination> rates;

	public List<STopUpDenomination> getRates() {
		return rates;
	}
}
