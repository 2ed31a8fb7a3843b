package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a password reset request.
 */
public class ResetPasswordResponse extends MgBaseResponse {

	/**
	 * Null when the reply has no "url" key.
	 */
	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
