package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SGameServer;

import java.util.List;

/**
 * Reply to the server list request: the last used and recommended servers and the others.
 */
public class ServerListResponse extends MgBaseResponse {

	/**
	 * Each of these fields is null when its key is missing, and others may be null rather than
	 * empty.
	 */
	@SerializedName("last_used")
	private SGameServer lastUsed;
	@SerializedName("recommended")
	private SGameServer recommended;
	@SerializedName("others")
	private List<SGameServer> others;

	public SGameServer getLastUsed() {
		return lastUsed;
	}

	public SGameServer getRecommended() {
		return recommended;
	}

	public List<SGameServer> getOthers() {
		return others;
	}
}
