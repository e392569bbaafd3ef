/*
 * Holds one stock entry's code, market, name, paging and refresh settings, string lists and string
 * maps, and parcels them. writeToParcel and createFromParcel handle fields in the same sequence,
 * so any change to one must be mirrored in the other. The tag and favorite lists travel as
 * Serializable, codes and ids as string lists, and the three maps through ParcelHelper.
 */
package com.drateto.function.util;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomStockDataEx implements Parcelable {

	public String code;
	public String market;
	public String name;
	private String remark = "";
	/**
	 * Not parceled; an object rebuilt from a Parcel gets these five defaults from the initializer.
	 */
	private String [] levels = {"A" , "B" , "C" , "D" , "E"};

	/**
	 * These defaults hold only for objects built directly; createFromParcel overwrites them with
	 * the parceled values.
	 */
	public int pageSize = 5;
	public int rowCount = 5;
	public int refreshSeconds = 30;
	public int updateSeconds = 30;

	public ArrayList<String> tagList = new ArrayList<String>();
	public ArrayList<String> favorites = new ArrayList<String>();

	public Map<String, String> extras = new LinkedHashMap<String, String>();
	public Map<String, String> options = new LinkedHashMap<String, String>();
	public Map<String, String> attributes = new LinkedHashMap<String, String>();

	public ArrayList<String> codes = new ArrayList<String>();
	public ArrayList<String> ids = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString(){
		// Returns only the name, which may be null when no name was set.
		return this.name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.code);
		dest.writeString(this.market);
		dest.writeString(this.name);
		dest.writeString(this.remark);

		dest.writeSerializable(this.tagList);
		dest.writeSerializable(this.favorites);

		dest.writeInt(this.pageSize);
		dest.writeInt(this.rowCount);
		dest.writeInt(this.refreshSeconds);
		dest.writeInt(this.updateSeconds);

		ParcelHelper.writeMap(dest, flags, this.extras);
		ParcelHelper.writeMap(dest, flags, this.options);
		ParcelHelper.writeMap(dest, flags, this.attributes);

		dest.writeStringList(this.codes);
		dest.writeStringList(this.ids);
	}

	public static final Parcelable.Creator<CustomStockDataEx> CREATOR = new Parcelable.Creator<CustomStockDataEx>() {
		@SuppressWarnings("unchecked")
		public CustomStockDataEx createFromParcel(Parcel source) {
			// Reads in writeToParcel's order.
			CustomStockDataEx data = new CustomStockDataEx();
			data.code = source.readString();
			data.market = source.readString();
			data.name = source.readString();
			data.remark = source.readString();
			// The cast is unchecked; it holds because writeToParcel stored an ArrayList of strings
			// here.
			data.tagList = (ArrayList<String>) source.readSerializable();
			data.favorites = (ArrayList<String>) source.readSerializable();
			data.pageSize = source.readInt();
			data.rowCount = source.readInt();
			data.refreshSeconds = source.readInt();
			data.updateSeconds = source.readInt();
			data.extras = ParcelHelper.readMap(source, String.class, String.class);
			data.options = ParcelHelper.readMap(source, String.class, String.class);
			data.attributes = ParcelHelper.readMap(source, String.class, String.class);
			// codes and ids are the final two entries, read with createStringArrayList to match
			// writeStringList.
			data.codes = source.createStringArrayList();
			data.ids = source.createStringArrayList();
			return data;
		}

		public CustomStockDataEx[] newArray(int size) {
			return new CustomStockDataEx[size];
		}
	};
}
