package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Represents the denominations given to the SDK.
 * 
 */
public class STopUpDenomination implements Parcelable {

	@SerializedName("id")
	private long id;
	@SerializedName("title")
	private String item;
	@SerializedName("amount")
	private int value;
	@SerializedName("currency")
	private String currency;
	@SerializedName("sku")
	private String sku;
	@SerializedName("ingame_value")
	private int inGameValue;
	
	/**
	 * The currency comes first, then the formatted amount, separated by one space.
	 */
	private final String DENOMINATION_FORMAT = "%s %s";
	
	public static final Parcelable.Creator<STopUpDenomination> CREATOR = new Parcelable.Creator<STopUpDenomination>() {

		@Override
		public STopUpDenomination createFromParcel(Parcel source) {
			return new STopUpDenomination(source);
		}

		@Override
		public STopUpDenomination[] newArray(int size) {
			return new STopUpDenomination[size];
		}

	};
	
	/**
	 * Leaves id at 0, sku null and inGameValue at 0.
	 */
	public STopUpDenomination(String item, int value, String currency) {
		this.item = item;
		this.value = value;
		this.currency = currency;
	}
	
	/**
	 * Constructs an {@link STopUpDenomination} with id, item, currency,
	 * and value.
	 * id: used for a unique denomination
	 * item: the given in game resource name
	 * value: the amount
	 * currency: the currency for a denomination
	 * @param item the resource
	 * @param value the price
	 */
	public STopUpDenomination(long id, String item, int value, String currency, int inGameValue, String sku) {
		this.id = id;
		this.item = item;
		this.value = value;
		this.currency = currency;
		this.sku = sku;
		this.inGameValue = inGameValue;
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them, with sku before currency. Both
	 * methods must change together, or fields are read back into the wrong slots.
	 */
	public STopUpDenomination(Parcel in) {
		id = in.readLong();
		item = in.readString();
		value = in.readInt();
		sku = in.readString();
		currency = in.readString();
		inGameValue = in.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(item);
		dest.writeInt(value);
		dest.writeString(sku);
		dest.writeString(currency);
		dest.writeInt(inGameValue);
	}
	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}
	
	/**
	 * Sets the value of currency
	 * @param currency currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Gets the value of the currency
	 * @return currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * Sets the in game equivalent value from a nominal
	 * @param value the in game value
	 */
	public void setInGameValue(int value) {
		inGameValue = value;
	}

	/**
	 * Gets the in game equivalent value
	 * @return the in game value
	 */
	public int getInGameValue() {
		return inGameValue;
	}

	/**
	 * Formats the denomination as the currency followed by the value with two decimals.
	 */
	public String toDenominationString(Locale locale) {
		DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance(locale);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		// The value is a whole amount, so the fraction digits are always ".00".
		return String.format(DENOMINATION_FORMAT, currency, formatter.format(value));
	}

}
