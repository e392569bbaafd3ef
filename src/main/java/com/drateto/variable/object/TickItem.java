package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tick of the deal list: its price and volume, as numbers and as shown.
 */
public class TickItem implements Parcelable {
	public String price;
	public String priceText;
	public String priceValue;
	public String volume;
	public String volumeText;
	public String volumeValue;

	public TickItem() {
	}

	protected TickItem(Parcel in) {
		price = (String) in.readValue(TickItem.class.getClassLoader());
		priceText = (String) in.readValue(TickItem.class.getClassLoader());
		priceValue = (String) in.readValue(TickItem.class.getClassLoader());
		volume = (String) in.readValue(TickItem.class.getClassLoader());
		volumeText = (String) in.readValue(TickItem.class.getClassLoader());
		volumeValue = (String) in.readValue(TickItem.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(price);
		dest.writeValue(priceText);
		dest.writeValue(priceValue);
		dest.writeValue(volume);
		dest.writeValue(volumeText);
		dest.writeValue(volumeValue);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TickItem> CREATOR = new Creator<TickItem>() {
		@Override
		public TickItem createFromParcel(Parcel in) {
			return new TickItem(in);
		}

		@Override
		public TickItem[] newArray(int size) {
			return new TickItem[size];
		}
	};
}
