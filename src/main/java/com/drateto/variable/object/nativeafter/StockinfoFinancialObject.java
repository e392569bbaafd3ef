/*
 * Carries a status string, a text string and an optional FinancialItem array through a Parcel.
 * Both sides share one layout: rc, then d, then an int marker, then the array. The CM chip
 * subclass appends its own fields after this layout.
 */
package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公司資料、個股涵蓋連結、產業觀點、個股基本資料、歷史沿革、營收報表、16060~16067、16160、16025
 */
public class StockinfoFinancialObject implements Parcelable
{
	// 0:有資料 1:無資料
	public String rc;
	// 文字敘述
	public String d;
	public FinancialItem[] item;

	protected StockinfoFinancialObject(Parcel in)
	{
		rc = in.readString();
		d = in.readString();
		
		// Only -1 matters here, meaning item was null. Any other count, such as 3 or 0 for an
		// empty array, is not used as a length, since readParcelableArray carries its own size.
		if(in.readInt() != -1)
		{
			// the parcel hands back a Parcelable[], so copy it into a typed array
			Parcelable[] parcelables = in.readParcelableArray(FinancialItem.class.getClassLoader());
			if(parcelables != null)
			{
				item = new FinancialItem[parcelables.length];
				// arraycopy checks each element's type, so an element that is not a FinancialItem
				// throws ArrayStoreException.
				System.arraycopy(parcelables, 0, item, 0, parcelables.length);
			}
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(rc);
		dest.writeString(d);
		
		if(item == null)
			dest.writeInt(-1);
		else
		{
			dest.writeInt(item.length);
			dest.writeParcelableArray(item, flags);
		}
	}
	
	public static final Parcelable.Creator<StockinfoFinancialObject> CREATOR = new Parcelable.Creator<StockinfoFinancialObject>()
	{
		public StockinfoFinancialObject createFromParcel(Parcel in)
		{
			return new StockinfoFinancialObject(in);
		}
		
		public StockinfoFinancialObject[] newArray(int size)
		{
			return new StockinfoFinancialObject[size];
		}
	};
}
