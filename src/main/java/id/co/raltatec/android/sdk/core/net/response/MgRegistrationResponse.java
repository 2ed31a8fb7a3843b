package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Reply to a registration, credential update or Facebook binding: the member on success.
 */
public class MgRegistrationResponse extends MgBaseResponse {

	/**
	 * Null when the reply has no "member" key; check getError before using it.
	 */
	@SerializedName("member")
	private SMember member;

	public SMember getMember() {
		return member;
	}
}
