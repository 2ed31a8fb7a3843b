package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account saved on the device, in the shared account file that every game of the platform
 * reads; the serialized names are that file's format.
 */
public class SAccount {

	/**
	 * Renaming any serialized name stops this game reading accounts that other games saved.
	 */
	@SerializedName("username")
	private String username;
	@SerializedName("token")
	private String token;
	@SerializedName("game_name")
	private String gameName;
	/** When the account was saved, in epoch milliseconds. */
	@SerializedName("timestamp")
	private long timestamp;
	/**
	 * Temporary and play-now are separate flags and may be set independently.
	 */
	@SerializedName("is_temp_account")
	private boolean isTempAccount;
	@SerializedName("is_play_now_account")
	private boolean isPlayNowAccount;
	@SerializedName("login_source")
	private String loginSource;

	/**
	 * Gson fills the fields directly when reading the file, so this constructor only builds new
	 * entries.
	 */
	public SAccount(String username, String token, String gameName, long timestamp, boolean isTempAccount,
			boolean isPlayNowAccount, String loginSource) {
		this.username = username;
		this.token = token;
		this.gameName = gameName;
		this.timestamp = timestamp;
		this.isTempAccount = isTempAccount;
		this.isPlayNowAccount = isPlayNowAccount;
		this.loginSource = loginSource;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}

	public String getGameName() {
		return gameName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isTempAccount() {
		return isTempAccount;
	}

	public boolean isPlayNowAccount() {
		return isPlayNowAccount;
	}

	public String getLoginSource() {
		return loginSource;
	}
}
