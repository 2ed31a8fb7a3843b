/*
 * Holds one platform member as Gson reads it from the JSON keys in @SerializedName, and lets it
 * travel between screens as a Parcelable. writeToParcel and the Parcel constructor agree on a
 * ten-value layout: id, three strings, the VIP flag as an int, email, the guest flag as an int,
 * login source, wallet balance and image URL. imageBitmap is transient, so Gson skips it and it is
 * never parcelled; a member rebuilt from a parcel has no bitmap. The two setters change login
 * state after the member is built, and their new values are what later parcels and result intents
 * carry.
 */
package id.co.raltatec.android.sdk.core.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The platform member, read from the "member" of the authentication and registration replies.
 */
public class SMember implements Parcelable {

	@SerializedName("id")
	private long id;
	@SerializedName("username")
	private String username;
	@SerializedName("fullname")
	private String fullname;
	@SerializedName("token")
	private String token;
	@SerializedName("is_vip")
	private boolean isVip;
	@SerializedName("email")
	private String email;
	@SerializedName("is_temporary_guest")
	private boolean isTemporaryGuest;
	@SerializedName("login_source")
	private String loginSource;
	@SerializedName("wallet_balance")
	private int walletBalance;
	@SerializedName("image_url")
	private String imageUrl;

	/** The downloaded profile picture; kept on the device only. */
	private transient Bitmap imageBitmap;

	public static final Parcelable.Creator<SMember> CREATOR = new Parcelable.Creator<SMember>() {

		@Override
		public SMember createFromParcel(Parcel source) {
			return new SMember(source);
		}

		@Override
		public SMember[] newArray(int size) {
			return new SMember[size];
		}

	};

	/**
	 * imageBitmap is not set here and starts null.
	 */
	public SMember(long id, String username, String fullname, String token, boolean isVip, String email,
			boolean isTemporaryGuest, String loginSource, int walletBalance, String imageUrl) {
		this.id = id;
		this.username = username;
		this.fullname = fullname;
		this.token = token;
		this.isVip = isVip;
		this.email = email;
		this.isTemporaryGuest = isTemporaryGuest;
		this.loginSource = loginSource;
		this.walletBalance = walletBalance;
		this.imageUrl = imageUrl;
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	public SMember(Parcel in) {
		// Arguments are evaluated left to right, so each read matches the write at the same place;
		// a nonzero int reads as true.
		this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt() != 0,
				in.readString(), in.readInt() != 0, in.readString(), in.readInt(), in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read in the Parcel constructor at the same
		// position.
		dest.writeLong(id);
		dest.writeString(username);
		dest.writeString(fullname);
		dest.writeString(token);
		dest.writeInt(isVip ? 1 : 0);
		dest.writeString(email);
		dest.writeInt(isTemporaryGuest ? 1 : 0);
		dest.writeString(loginSource);
		dest.writeInt(walletBalance);
		dest.writeString(imageUrl);
	}

	public long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getFullname() {
		return fullname;
	}

	public String getToken() {
		return token;
	}

	public boolean getIsVip() {
		return isVip;
	}

	public String getEmail() {
		return email;
	}

	public boolean getIsTemporaryGuest() {
		return isTemporaryGuest;
	}

	public void setIsTemporaryGuest(boolean isTemporaryGuest) {
		this.isTemporaryGuest = isTemporaryGuest;
	}

	public String getLoginSource() {
		return loginSource;
	}

	public void setLoginSource(String loginSource) {
		this.loginSource = loginSource;
	}

	public int getWalletBalance() {
		return walletBalance;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
