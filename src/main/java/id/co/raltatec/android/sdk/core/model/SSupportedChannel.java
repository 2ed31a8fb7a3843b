package id.co.raltatec.android.sdk.core.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * A payment channel offered for the product, read from the supported channel list reply.
 */
public class SSupportedChannel {

	/**
	 * No constructor sets these: Gson fills them, and a field absent from the reply keeps 0, null
	 * or false.
	 */
	@SerializedName("priority")
	private int priority;
	@SerializedName("icon_url")
	private String iconUrl;
	/** "default" (Google Play) or "web". */
	@SerializedName("type")
	private String type;
	@SerializedName("url")
	private String url;
	@SerializedName("label")
	private String label;

	// Kept on the device only, while the icons download.
	private transient Bitmap iconBitmap;
	/**
	 * False until the icon download has ended.
	 */
	private transient boolean ready;
	/**
	 * Only meaningful once setIndex has been called.
	 */
	private transient int index;

	public int getPriority() {
		return priority;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** The task slot downloading the icon. */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
