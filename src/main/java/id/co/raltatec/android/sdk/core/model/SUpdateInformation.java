package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A newer game client, read from the client update check reply.
 */
public class SUpdateInformation {

	/**
	 * False when the reply leaves it out.
	 */
	@SerializedName("required")
	private boolean required;
	/** Where the new client is offered; opened with ACTION_VIEW. */
	@SerializedName("url")
	private String url;

	public boolean isRequired() {
		return required;
	}

	public String getUrl() {
		return url;
	}
}
