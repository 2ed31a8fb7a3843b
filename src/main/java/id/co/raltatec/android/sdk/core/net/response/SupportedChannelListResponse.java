/*
 * Gson fills the "channels" array into this list, beside the error fields inherited from
 * MgBaseResponse.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

import java.util.List;

/**
 * Reply to the supported payment channels request.
 */
public class SupportedChannelListResponse extends MgBaseResponse {

	@SerializedName("channels")
	private List<SSupportedChannel> channels;

	/**
	 * Null when the reply has no "channels" field.
	 */
	public List<SSupportedChannel> getChannels() {
		return channels;
	}
}
