/*
 * Checks whether a code appears in a per-type Bundle held in CommonInfo.stateBundle. It also
 * stores one finance list per code and market as a string in EncryptedPreferences. load and save
 * share buildKey, so a list is read back only under the same code and market pair. load parses the
 * stored string with Gson into a FinanceListConfig, while save stores whatever message it is
 * given, so callers must serialize the config themselves.
 */
package app.bradelix;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.drateto.securities.object.Properties;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.LinkedList;

import app.prefs2.EncryptedPreferences;

public class FinanceListHelper {
	public static boolean hasFinanceItem(Context context, String code, int type) {
		try {
			Bundle bundle;
			Bundle stateBundle = CommonInfo.stateBundle;

			// Only modeSecond and modeOption have a bundle ("FOE_F" and "FOE_O"); any other type
			// ends with a null bundle and answers false.
			if (type == BestFive.modeSecond) {
				bundle = stateBundle.getBundle("FOE_F");
			} else if (type == BestFive.modeOption) {
				bundle = stateBundle.getBundle("FOE_O");
			} else {
				bundle = null;
			}

			if (bundle == null || bundle.isEmpty()) {
				return false;
			} else {
				return bundle.containsKey(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (Properties.getInstance().needLogin) {
				DialogUtility.showSimpleAlertDialog(context, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入");
			}

			return false;
		}
	}

	/**
	 * For example, code "ABC" with STOCK gives "ABC_Stock_FinanceListItems", and any unlisted
	 * market gives "ABC__FinanceListItems".
	 */
	private static String buildKey(String code, SeldaRexMarket market) {
		String market_target;
		if (market == SeldaRexMarket.STOCK) market_target = "Stock";
		else if (market == SeldaRexMarket.TW_FUTURES) market_target = "Futures";
		else if (market == SeldaRexMarket.TW_OPTIONS) market_target = "Options";
		else if (market == SeldaRexMarket.OVERSEAS_FUTURES) market_target = "OverseasFutures";
		else market_target = "";

		return code + "_" + market_target + "_FinanceListItems";
	}

	public static FinanceListConfig load(Context context, String code, SeldaRexMarket market) {
		String key = buildKey(code, market);
		final EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();

		String value = prefs.getString(key, "");
		// An absent or empty value makes Gson return null, which yields a fresh config for the
		// requested market. A stored config keeps its own market field.
		FinanceListConfig config = new Gson().fromJson(value, FinanceListConfig.class);
		if (config == null) {
			config = new FinanceListConfig();
			config.market = market.getValue();
		}

		return config;
	}

	public static void save(Context context, String code, String message, SeldaRexMarket market) {
		// A null message is stored as an empty string, which load then treats as no saved config.
		String value = (message == null) ? "" : message;
		String key = buildKey(code, market);

		final EncryptedPreferences prefs = new EncryptedPreferences(context);
		prefs.initDefault();
		prefs.putString(key, value);
	}

	public static class FinanceListItem {
		public String code;
		public String name;
		public String category;
		public String subCategory;
		public int type;
		public boolean checked;
		public String note;
		public String alias;
		public String tag;
		public String extra;

		public FinanceListItem(String c, String n, int t) {
			this.code = c;
			this.name = n;
			this.type = t;
			this.category = "";
			this.subCategory = "";
			this.checked = false;
			this.note = "";
			this.alias = "";
			this.tag = "";
			this.extra = "";
		}
	}

	public static class FinanceListConfig {
		/**
		 * Gson keeps these initialized empty lists when the stored JSON has no such field.
		 */
		public LinkedList<FinanceListItem> listItems = new LinkedList<>();
		public LinkedList<FinanceListItem> pendingItems = new LinkedList<>();

		public int market = SeldaRexMarket.STOCK.getValue();
	}
}
