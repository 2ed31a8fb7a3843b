package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

/**
 * Reply to the client update check: the newer client, if any.
 */
public class ClientUpdateCheckResponse extends MgBaseResponse {

	/**
	 * Null when the reply has no "info" key, so callers check it before use.
	 */
	@SerializedName("info")
	private SUpdateInformation info;

	public SUpdateInformation getInfo() {
		return info;
	}
}
