/*
 * Builds an InvestProductChargeInfo from the last row of a cursor, reading four string columns by
 * name.
 */
package app.events;

import android.content.ContentValues;
import android.database.Cursor;

import com.drateto.widget.object.InvestProductChargeInfo;

public class ProductChargeReader
{
	public static ContentValues sharedValues = new ContentValues();

	public static InvestProductChargeInfo readChargeInfo(Cursor cursor)
	{
		InvestProductChargeInfo info = new InvestProductChargeInfo();

		// A null or empty cursor gives back a fresh, unfilled info object rather than null.
		if (cursor == null || cursor.getCount() == 0)
			return info;

		// Only the last row is read, and the cursor is left positioned there.
		cursor.moveToLast();

		cursor.getCount();

		info.setCharge(cursor.getString(cursor.getColumnIndex("charge")));
		info.setChargeDiscount(cursor.getString(cursor
		        .getColumnIndex("charge_discount")));
		info.setChargeTradeRate(cursor.getString(cursor
		        .getColumnIndex("charge_trade_rate")));
		info.setChargeLoanRate(cursor.getString(cursor
		        .getColumnIndex("charge_loan_rate")));

		return info;
	}
}
