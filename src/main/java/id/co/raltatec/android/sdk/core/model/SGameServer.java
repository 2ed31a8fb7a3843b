/*
 * Describes one game server, which Gson can fill from the keys named in @SerializedName and which
 * can be passed between components as a Parcelable. writeToParcel and the Parcel constructor share
 * a fixed layout of eight values, so both must change together when a field is added. baseAddress
 * has no constructor argument, so it is set only by Gson or by reading a parcel.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A game server of the product, read from the server list reply.
 */
public class SGameServer implements Parcelable {

	@SerializedName("id")
	private long id;
	@SerializedName("server_id")
	private long serverId;
	@SerializedName("number")
	private int number;
	@SerializedName("name")
	private String name;
	@SerializedName("under_maintenance")
	private boolean underMaintenance;
	@SerializedName("address")
	private String address;
	@SerializedName("version_code")
	private int versionCode;
	/** Sent by the platform only; no constructor argument carries it. */
	@SerializedName("base_address")
	private String baseAddress;

	public static final Parcelable.Creator<SGameServer> CREATOR = new Parcelable.Creator<SGameServer>() {

		@Override
		public SGameServer createFromParcel(Parcel source) {
			return new SGameServer(source);
		}

		@Override
		public SGameServer[] newArray(int size) {
			return new SGameServer[size];
		}

	};

	/**
	 * Leaves baseAddress null.
	 */
	public SGameServer(long id, long serverId, int number, String name, boolean underMaintenance, String address, int versionCode) {
		this.id = id;
		this.serverId = serverId;
		this.number = number;
		this.name = name;
		this.underMaintenance = underMaintenance;
		this.address = address;
		this.versionCode = versionCode;
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	public SGameServer(Parcel in) {
		// Java evaluates arguments left to right, so the reads happen in write order; any nonzero
		// int reads as true.
		this(in.readLong(), in.readLong(), in.readInt(), in.readString(), in.readInt() != 0, in.readString(), in.readInt());
		// Read after the delegating constructor, so it must stay the last value written.
		baseAddress = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(serverId);
		dest.writeInt(number);
		dest.writeString(name);
		dest.writeInt(underMaintenance ? 1 : 0);
		dest.writeString(address);
		dest.writeInt(versionCode);
		dest.writeString(baseAddress);
	}

	public long getId() {
		return id;
	}

	public long getServerId() {
		return serverId;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public boolean isUnderMaintenance() {
		return underMaintenance;
	}

	public String getAddress() {
		return address;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getBaseAddress() {
		return baseAddress;
	}
}
