/*
 * Extends the StockinfoFinancialObject parcel layout with five more strings. The parent part (rc,
 * d, the item marker and array) comes first, then title, date, daylist, ywlist and ymlist.
 */
package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

public class StockinfoFinancialCMChipObject extends StockinfoFinancialObject
{
	public String title;
	public String date;
	public String daylist;
	public String ywlist;
	public String ymlist;
	
	/**
	 * super(in) must run first because it consumes rc, d and the item block; reading the strings
	 * before it would misalign the stream.
	 */
	protected StockinfoFinancialCMChipObject(Parcel in)
	{
		super(in);
		title = in.readString();
		date = in.readString();
		daylist = in.readString();
		ywlist = in.readString();
		ymlist = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Repeats the parent's write steps inline instead of calling super, so any change to the
		// parent's layout has to be mirrored here.
		dest.writeString(rc);
		dest.writeString(d);
		
		if(item == null)
			dest.writeInt(-1);
		else
		{
			dest.writeInt(item.length);
			dest.writeParcelableArray(item, flags);
		}
		
		dest.writeString(title);
		dest.writeString(date);
		dest.writeString(daylist);
		dest.writeString(ywlist);
		dest.writeString(ymlist);
	}
	
	public static final Parcelable.Creator<StockinfoFinancialCMChipObject> CREATOR = new Parcelable.Creator<StockinfoFinancialCMChipObject>()
	{
		public StockinfoFinancialCMChipObject createFromParcel(Parcel in)
		{
			return new StockinfoFinancialCMChipObject(in);
		}
		
		public StockinfoFinancialCMChipObject[] newArray(int size)
		{
			return new StockinfoFinancialCMChipObject[size];
		}
	};
}
