package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Reply to a login (password, token, Facebook, Google): the member on success.
 */
public class AuthenticationResponse extends MgBaseResponse {

	/**
	 * Null when the reply carries no member.
	 */
	@SerializedName("member")
	private SMember member;

	public SMember getMember() {
		return member;
	}
}
