/*
 * Copies the tagged fields of a "|>"-separated response into a new W6603Item set on
 * dataItem.w6603Item. Tag 1 goes to the server check code on ACCInfo and the data item instead.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class W6603Parser extends TpParamParser {
	@Override
	protected boolean parseText(Context context, TPTelegramData dataItem, String responseData) {
		W6603Item item = new W6603Item();
		String[] value = responseData.split("[|]>");

		for (int i = 0; i < value.length; i++) {
			if (value[i].startsWith("0")) {
				item.value0 = value[i].replaceFirst("0", "");
				// value0Copy starts equal to value0 but is a separate field, so reassigning one
				// leaves the other unchanged.
				item.value0Copy = value[i].replaceFirst("0", "");
			} else if (value[i].startsWith("1")) {
				ACCInfo.getInstance().ServerCHKCODE = value[i].replaceFirst("1", "");
				dataItem.serverCheckCode = value[i].replaceFirst("1", "");
			} else if (value[i].startsWith("2")) {
				item.value2 = value[i].replaceFirst("2", "");
			} else if (value[i].startsWith("3")) {
				item.value3 = value[i].replaceFirst("3", "");
			} else if (value[i].startsWith("4")) {
				item.value4 = value[i].replaceFirst("4", "");
			}
		}
		dataItem.w6603Item = item;
		return true;
	}

	/**
	 * Plain holder for the tagged text, where a tag absent from the response leaves its field
	 * null.
	 */
	public static class W6603Item {
		public String value0;
		public String value2;
		public String value3;
		public String value4;
		public String value0Copy;
	}
}
