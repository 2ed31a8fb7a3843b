package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * The part every platform reply has: a TError number (0 on success), a message, and an
 * additional error code.
 */
public class MgBaseResponse {

	/**
	 * Gson leaves a missing "error" at 0, the same value as success.
	 */
	@SerializedName("error")
	private int error;
	@SerializedName("message")
	private String message;
	/**
	 * A missing "error_code" also reads as 0.
	 */
	@SerializedName("error_code")
	private int errorCode;

	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
