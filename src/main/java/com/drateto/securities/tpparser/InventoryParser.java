/*
 * Collects inventory items from a "|>"-separated response into a list. The list is saved
 * comma-joined in EncryptedPreferences under INVENTORY_ID and is also returned as tptd.stocks. For
 * "05|>1A,B|>X2330" the list becomes ["5", "A,B", "2330"], counts becomes 5 and the stored string
 * is "5,A,B,2330".
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.DebugLog;
import app.prefs2.EncryptedPreferences;

public class InventoryParser extends TpParamParser {
	public boolean parseText(Context context, TPTelegramData tptd, String responseData) {
		String[] value = responseData.split("[|]>");
		String[] stockTmp = new String[value.length];

		List<String> invList = new ArrayList<String>();
		for (int i = 0; i < value.length; i++) {
			// Empty fields, such as one between two adjacent separators, are skipped.
			if (!TextUtils.isEmpty(value[i])) {
				if (value[i].startsWith("0")) {
					stockTmp[i] = value[i].replaceFirst("0", "");
					// The count goes to the front and the tag 1 field to index 1, so they lead the
					// list whatever order they arrive in. A tag 1 field that meets an empty list
					// goes to index 0.
					invList.add(0, stockTmp[i]);
					try {
						tptd.counts = Integer.parseInt(stockTmp[i]);
					} catch (Exception ex) {
						ex.printStackTrace();
						// A count that is not a whole number leaves counts at 0, but its text
						// stays in the list.
						tptd.counts = 0;
					}
				} else if (value[i].startsWith("1")) {
					stockTmp[i] = value[i].replaceFirst("1", "");
					// A lone comma is cleared so that it does not add an extra separator to the
					// joined string.
					if (stockTmp[i].equals(","))
						stockTmp[i] = "";

					invList.add(Math.min(1, invList.size()), stockTmp[i]);
				} else if (value[i].startsWith("2")) {
					ACCInfo.getInstance().ServerCHKCODE = value[i].replaceFirst("2", "");
					tptd.serverCheckCode = value[i].replaceFirst("2", "");
				} else {
					try {
						DebugLog.log("[W3099] unexpected tag == " + value[i]);
						stockTmp[i] = value[i];

						// For any other tag, the tag character is dropped from the front of the
						// item; a one-character field is kept as it is.
						String itemStr = value[i].length() > 1 ? value[i].substring(1, value[i].length()) : stockTmp[i];
						invList.add(itemStr);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		String invStr = TextUtils.join(",", invList.toArray(new String[0]));

		EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();
		prefs.putString("INVENTORY_ID", invStr);
		tptd.stocks = invList.toArray(new String[0]);

		return true;
	}

}
