/*
 * Holds tick-size tables as lists of TickInfo in six maps, one per tick type, each map keyed by a
 * market or category string and shared through a lazily created singleton. loadPriceScales reads
 * "key=value" text, from a config file or else a raw resource, and passes it through loadScales to
 * putTicks. There the value is split into indexed TickInfo entries and the list is stored in the
 * map chosen by getTickMap. Lookups go through findTicks, which picks a map from the version code
 * and, for stocks, classifies the symbol's pattern into a letter-keyed table. The other helpers
 * then walk the chosen list for a price range or a neighbour. Parcelling writes and reads the six
 * maps in one fixed order.
 */
package com.drateto.securities.utility;

import app.util.ParcelHelper;
import app.util.PrefStore;
import app.ca.res.StringIds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TickSizeTable;
import com.drateto.securities.object.TickType;
import com.drateto.securities.phone.login.TPLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TickInfoUtil implements Parcelable {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built object.
	 */
	public static volatile TickInfoUtil instance;
	/**
	 * All six maps are ConcurrentHashMaps, so null keys and values are rejected; each list is a
	 * synchronized list whose TickInfo.index equals its position.
	 */
	public Map<String, List<TickInfo>> stockTicks;
	public Map<String, List<TickInfo>> futuresTicks;
	public Map<String, List<TickInfo>> optionsTicks;
	public Map<String, List<TickInfo>> goTicks;
	public Map<String, List<TickInfo>> overseasFuturesTicks;
	public Map<String, List<TickInfo>> regexTicks;

	public static final Creator<TickInfoUtil> CREATOR = new Creator<TickInfoUtil>() {
		@Override
		public TickInfoUtil createFromParcel(Parcel in) {
			// Builds a detached object; it becomes the shared one only when passed to setInstance.
			return new TickInfoUtil(in);
		}

		@Override
		public TickInfoUtil[] newArray(int size) {
			return new TickInfoUtil[size];
		}
	};

	public TickInfoUtil() {
		stockTicks = new ConcurrentHashMap<String, List<TickInfo>>();
		futuresTicks = new ConcurrentHashMap<String, List<TickInfo>>();
		optionsTicks = new ConcurrentHashMap<String, List<TickInfo>>();
		goTicks = new ConcurrentHashMap<String, List<TickInfo>>();
		overseasFuturesTicks = new ConcurrentHashMap<String, List<TickInfo>>();
		regexTicks = new ConcurrentHashMap<String, List<TickInfo>>();
	}

	/**
	 * 從text解析價格刻度
	 *
	 * @param text raw data of file
	 * @param type tick type code, 01 is stock, 03 is futures, 04 is options, REGEX is regex stock
	 */
	private static void loadScales(String text, String type) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Lines are split on CRLF only. Lines starting with # and lines without '=' are skipped,
		// and only the text before a second '=' is kept as the value. For example, "A=x;y;z"
		// stores three TickInfo entries, indexed 0 to 2, under key A.
		String[] lines = text.split("\r\n");
		TickInfoUtil tickUtil = TickInfoUtil.getInstance();
		for (int i = 0; i < lines.length; i++) {
			if (!lines[i].startsWith("#")) {
				String[] fields = lines[i].split("=");
				if (fields.length > 1) {
					// The target map is the one getTickMap picks for the tick type that
					// TickType.fromCode gives for the code; an existing list under the same key is
					// replaced.
					tickUtil.putTicks(fields[0], fields[1], TickType.fromCode(type));
				}
			}
		}
	}

	/**
	 * Names the fallback table key: "03" gives Futures, "04" gives Options, HK or US gives
	 * GoTrade, and any other code gives "".
	 */
	private String getMarketGroup(String version){
		if(version.equals("03")){
			return "Futures";
		}else if(version.equals("04")){
			return "Options";
		}else if(version.equals("HK") || version.equals("US")){
			return "GoTrade";
		}
		return "";
	}

	public static TickInfoUtil getInstance() {
		if (instance == null) {
			synchronized (TickInfoUtil.class) {
				if (instance == null) {
					instance = new TickInfoUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 從本地或是嵌入資源取得價格刻度
	 */
	public static void loadPriceScales() {
		Context context = ACCInfo.getInstance().getActivity();
		// A non-empty config text takes precedence over the bundled resource. The four loads run
		// in a fixed order, and each fills only its own map.
		String text = TPLogin.readConfigText(context, "PriceScaleStock.txt");
		if (TextUtils.isEmpty(text)) {
			text = TPLogin.readRawResource(context, StringIds.price_scale_stock);
		}
		if (text != null) {
			loadScales(text, "01");
		}

		text = TPLogin.readConfigText(context, "PriceRegexScaleStock.txt");
		if (TextUtils.isEmpty(text)) {
			text = TPLogin.readRawResource(context, StringIds.price_regex_scale_stock);
		}
		if (text != null) {
			loadScales(text, "REGEX");
		}

		text = TPLogin.readConfigText(context, "PriceScaleFutures.txt");
		if (TextUtils.isEmpty(text)) {
			text = TPLogin.readRawResource(context, StringIds.price_scale_futures);
		}
		if (text != null) {
			loadScales(text, "03");
		}

		text = TPLogin.readConfigText(context, "PriceScaleOptions.txt");
		if (TextUtils.isEmpty(text)) {
			text = TPLogin.readRawResource(context, StringIds.price_scale_options);
		}
		if (text != null) {
			loadScales(text, "04");
		}
	}

	/**
	 * Anything that is not a TickInfoUtil, null included, leaves the current instance unchanged.
	 */
	public static void setInstance(Parcelable parcelable) {
		if(parcelable instanceof TickInfoUtil){
			instance = (TickInfoUtil) parcelable;
		}
	}

	public void putGoTicks(String market, String tickString){
		if (TextUtils.isEmpty(tickString)) {
			return;
		}

		// Works like putTicks but always writes into goTicks, whatever the market string.
		Map<String, List<TickInfo>> unCheckedMap = goTicks;

		String[] ticks = tickString.split(";");
		List<TickInfo> tickList = Collections.synchronizedList(new ArrayList<TickInfo>());
		for (int i = 0; i < ticks.length; i++) {
			String tick = ticks[i];
			TickInfo tickInfo = new TickInfo(tick);
			tickInfo.index = i;
			tickList.add(tickInfo);
		}
		unCheckedMap.put(market, tickList);
	}

	public void putTicks(String market, String tickString, TickType tickType) {
		if (TextUtils.isEmpty(tickString)) {
			return;
		}

		Map<String, List<TickInfo>> unCheckedMap = getTickMap(tickType);
		String[] ticks = tickString.split(";");
		List<TickInfo> tickList = Collections.synchronizedList(new ArrayList<TickInfo>());
		for (int i = 0; i < ticks.length; i++) {
			String tick = ticks[i];
			TickInfo tickInfo = new TickInfo(tick);
			tickInfo.index = i;
			tickList.add(tickInfo);
		}
		unCheckedMap.put(market, tickList);
	}

	/** 取得某商品類別的級距 */
	public List<TickInfo> getTicks(String version, String info) {
		// The tick argument is "", so stock lookups skip symbol classification and fall back to
		// info; the fourth flag is true only when info is exactly "ETF".
		return findTicks(version, info, "", "", (!TextUtils.isEmpty(info)) && info.equals("ETF") ? true : false);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 取得某商品類別的級距 */
	public List<TickInfo> getTicksWithSuffix(String version, String info, String suffix) {
		return findTicks(version, info, suffix, "", false);
	}

	public List<TickInfo> findTicks(String version, String info, String suffix, String tick, boolean isWWWOrID) {

		TickType tickType = TickType.fromCode(version);

		// A leading '*' is stripped before matching, for example "*2330" becomes "2330".
		if (tick.startsWith("*")) {
			tick = tick.substring(1);
		}

		List<TickInfo> tickInfoList = null;

		if (tickType == TickType.STOCK) {

			// Every regex key is tried against the symbol before any classification, and the first
			// match wins in map iteration order. A key that matches the empty string therefore
			// also catches the "" passed by getTicks.
			for (String key : regexTicks.keySet()) {
				if (tick.matches(key)) {
					return regexTicks.get(key);
				}
			}

			if (!TextUtils.isEmpty(tick)) {

				try {
					// Worked cases: with version "06" and stock matching off, four digits use the
					// "06" table; otherwise "0050" gives 50, which maps to D, and "2330" maps to
					// A. Five characters: a numeric prefix from 0050 to 0099 gives D, else a last
					// digit from 1 to 9 gives C, else A. Lengths other than 4, 5 and 6 all give A.
					if (tick.length() == 4 && tick.matches("\\d+")) {

						int iParent = Integer.valueOf(tick).intValue();

						if (version.equals("06") && !ACCInfo.getInstance().isOpenStockMatching()) {
							tickInfoList = stockTicks.get(version);
						} else {
							if (iParent >= 0 && iParent <= 49) { //index 0~49
								tickInfoList = stockTicks.get("A");
							} else if (iParent >= 50 && iParent <= 99) { // index 50~99
								tickInfoList = stockTicks.get("D");
							} else if (iParent >= 9100 && iParent <= 9199) { //index 9100~9199
								tickInfoList = stockTicks.get("A");
							} else {
								tickInfoList = stockTicks.get("A");
							}
						}
					} else if (tick.length() == 5) {
						if (tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 50 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 99) {//index 50~99
							tickInfoList = stockTicks.get("D");
						} else if (tick.substring(4).matches("\\d+") && Integer.valueOf(tick.substring(4)).intValue() >= 1 && Integer.valueOf(tick.substring(4)).intValue() <= 9) {
							tickInfoList = stockTicks.get("C");
						} else {
							tickInfoList = stockTicks.get("A");

						}

					} else if (tick.length() != 6) {
						tickInfoList = stockTicks.get("A");

					} else if (tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 0 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 49) { //index 0~49

						tickInfoList = stockTicks.get("A");

					} else if (tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 50 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 99) { // index 50~99

						tickInfoList = stockTicks.get("D");

					} else if (tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 100 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 199) { // index 100~199

						tickInfoList = stockTicks.get("D");

					} else if ((tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 300 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 899) ||
							(tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 7000 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 7399)) { // index 300~899 , 7000~7399

						tickInfoList = stockTicks.get("B");

					} else if (tick.matches("\\d+") && Integer.valueOf(tick).intValue() >= 910000 && Integer.valueOf(tick).intValue() <= 919999) { // 910000~919999
						tickInfoList = stockTicks.get("A");

					} else if (tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 9100 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 9199 && tick.substring(4, 5).equals("G") &&
							tick.substring(5).matches("\\d+") && Integer.valueOf(tick.substring(5)).intValue() >= 1 && Integer.valueOf(tick.substring(5)).intValue() <= 9) {
						tickInfoList = stockTicks.get("B");

					} else if (tick.substring(0, 4).matches("\\d+") && Integer.valueOf(tick.substring(0, 4)).intValue() >= 9100 && Integer.valueOf(tick.substring(0, 4)).intValue() <= 9199 &&
							(tick.substring(4, 5).equals("C") || tick.substring(4, 5).equals("G") || tick.substring(4, 5).equals("F"))) {
						tickInfoList = stockTicks.get("C");
					} else if (tick.substring(0, 2).equals("AU")) {
						tickInfoList = stockTicks.get("Z");

					} else if ((tick.substring(0, 1).equals("A") || tick.substring(0, 1).equals("C") || tick.substring(0, 1).equals("D"))) {
						tickInfoList = stockTicks.get("G");

					} else if ((tick.substring(0, 1).equals("F"))) {
						tickInfoList = stockTicks.get("F");

					} else if (tick.substring(0, 1).equals("T") && tick.substring(5).equals("Y")) {
						tickInfoList = stockTicks.get("G");

					} else if (tick.substring(3, 4).equals("G") && (tick.substring(4, 5).equals("A") ||
							tick.substring(4, 5).equals("B") || tick.substring(4, 5).equals("C"))) {
						tickInfoList = stockTicks.get("A");
					} else if (tick.substring(3, 4).equals("G") && (tick.substring(4, 5).equals("D") ||
							tick.substring(4, 5).equals("E") || tick.substring(4, 5).equals("F") ||
							tick.substring(4, 5).equals("G") || tick.substring(4, 5).equals("H") ||
							tick.substring(4, 5).equals("I") || tick.substring(4, 5).equals("J") ||
							tick.substring(4, 5).equals("K") || tick.substring(4, 5).equals("L"))) { // 第3碼為G,且第4碼為D~L
						tickInfoList = stockTicks.get("C");

					} else if (tick.substring(3, 4).equals("G") && tick.substring(4, 5).matches("\\d+") &&
							Integer.valueOf(tick.substring(4, 5)).intValue() >= 1 && Integer.valueOf(tick.substring(4, 5)).intValue() <= 9) {
						tickInfoList = stockTicks.get("B");

					} else if (tick.substring(3, 4).equals("F") || tick.substring(3, 4).equals("0")) {
						tickInfoList = stockTicks.get("E");

					} else if (tick.substring(3, 4).matches("\\d+") && Integer.valueOf(tick.substring(3, 4)).intValue() >= 1 && Integer.valueOf(tick.substring(3, 4)).intValue() <= 9) {
						tickInfoList = stockTicks.get("C");
					} else {
						tickInfoList = null;
					}
				} catch (Exception e) {
					// Any parse or substring exception sends the symbol to table A instead of
					// failing the lookup.
					tickInfoList = stockTicks.get("A");
				}
			} else {
				tickInfoList = null;
			}

			// With no symbol-based table, info is tried as an exact key and then by its first two
			// characters; info must be non-null here.
			if (tickInfoList == null) {
				if (stockTicks.containsKey(info)) {
					tickInfoList = stockTicks.get(info);
				} else if (info.length() >= 2 && stockTicks.containsKey(info.subSequence(0, 2))) {
					tickInfoList = stockTicks.get(info.subSequence(0, 2));
				}
			}
		} else if (tickType == TickType.FUTURES) {
			String futuresInfo = isWWWOrID ? "ETF" : info;
			// The key is "ETF" when the flag is set, otherwise info. Only when that key is missing
			// and a suffix is given is version+suffix tried; failing both, the market-group
			// default is used.
			List<TickInfo> unCheckedList = (futuresTicks.get(futuresInfo) == null && !TextUtils.isEmpty(suffix)) ? futuresTicks.get(version + suffix) : futuresTicks.get(futuresInfo);

			if (unCheckedList == null) {
				tickInfoList = futuresTicks.get(getMarketGroup(version));//get default tickinfos of futures
			} else {
				tickInfoList = unCheckedList;
			}
		} else if (tickType == TickType.OPTIONS) {
			List<TickInfo> unCheckedList = optionsTicks.get(info);
			if (unCheckedList == null) {
				tickInfoList = optionsTicks.get(getMarketGroup(version));//get default tickinfos of options
			} else {
				tickInfoList = unCheckedList;
			}
		} else if (tickType == TickType.GOTICK) {
			// GoTick and overseas-futures tables are keyed by version itself, falling back to the
			// group name, which is GoTrade for HK and US.
			List<TickInfo> unCheckedList = goTicks.get(version);
			if (unCheckedList == null) {
				tickInfoList = goTicks.get(getMarketGroup(version));//get default tickinfos
			} else {
				tickInfoList = unCheckedList;
			}
		} else if (tickType == TickType.OVERSEAS_FUTURES) {
			List<TickInfo> unCheckedList = overseasFuturesTicks.get(version);
			if (unCheckedList == null) {
				tickInfoList = overseasFuturesTicks.get(getMarketGroup(version));//get default tickinfos
			} else {
				tickInfoList = unCheckedList;
			}
		}
		return tickInfoList;
	}

	public TickInfo getTickInfo(String version, String info, String tick) {
		return queryTickInfo(version, info, tick, true);
	}

	public TickInfo findTickInfo(String version, String info, String suffix, String tick, boolean isWWWOrID) {
		List<TickInfo> tickInfoList = TickInfoUtil.getInstance().findTicks(info, suffix, "", version, false);
		if (tickInfoList == null) {
			return null;
		}

		for (TickInfo tickInfo : tickInfoList) {
			if (tickInfo.isInRangeWithBound(tick, isWWWOrID)) {
				return tickInfo;
			}
		}
		return null;
	}

	public TickInfo queryTickInfo(String version, String info, String tick, boolean isUsBound) {
		// A missing table yields an empty new TickInfo, while a table with no range containing the
		// tick yields null. Callers can tell these two cases apart.
		List<TickInfo> tickInfoList = TickInfoUtil.getInstance().getTicks(version, info);

		if (tickInfoList != null) {
			for (TickInfo tickInfo : tickInfoList) {
				if (tickInfo.isInRangeWithBound(tick, isUsBound)) {
					return tickInfo;
				}
			}
		} else {
			return new TickInfo();
		}

		return null;
	}

	public TickInfo getPreviousTick(String version, String info, TickInfo tickInfo) {
		int index = tickInfo.index;
		TickInfo result = null;
		// The first entry has no predecessor. Otherwise the list position index-1 is tried first,
		// and if that get fails, the list is scanned for an entry whose index field equals
		// index-1.
		if (index == 0) {
			return null;
		}

		List<TickInfo> tickInfoList = TickInfoUtil.getInstance().getTicks(version, info);
		int targetIndex = tickInfo.index - 1;

		try {
			result = tickInfoList.get(targetIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null) { // fall back to searching by the index field
			int size = tickInfoList.size();
			for (int i = 0; i < size; i++) {
				TickInfo info1 = tickInfoList.get(i);
				if (info1.index == targetIndex) {
					return info1;
				}
			}
		}
		return result;
	}

	public String getTickForPrice(String price, TickSizeTable tickSizeTable) {
		return getTickForPriceIndex(price, tickSizeTable, 0);
	}

	public String getTickForPriceIndex(String price, TickSizeTable tickSizeTable, int upDownDirection) {
		return computeTick(price, tickSizeTable, upDownDirection, false, false);
	}

	public String computeTick(String price, TickSizeTable tickSizeTable, int upDownDirection, boolean checkTickMin, boolean checkBound) {
		List<TickInfo> ticks = tickSizeTable.tickInfos;

		// An empty price falls back to the table's series, or to the first row's tick when series
		// is "". The same fallback applies when no row's range contains the price.
		if (price == null || price.trim().equals("")) {
			return tickSizeTable.series.equals("") ? ticks.get(0).tick : tickSizeTable.series;
		}

		for (int i = 0; i < ticks.size(); i++) {
			TickInfo tickInfo = ticks.get(i);
			if (tickInfo.isInRange(price)) {
				if (upDownDirection == -1) {
					// Only a downward move with both checks set can step to the next row. For
					// example, price 10.0, tick 0.05 and min 10.0 give 9.95 < 10.0, so the next
					// row's tick is returned, or "0.01" after the last row. getTickForPrice and
					// getTickForPriceIndex pass false for both checks, so they always get the
					// containing row's tick.
					if (checkTickMin && checkBound) {
						if ((Float.valueOf(price) - Float.valueOf(tickInfo.tick)) < Float.valueOf(tickInfo.min)) {

							if (i + 1 < ticks.size()) {
								TickInfo nextTick = ticks.get(i + 1);
								return nextTick.tick;
							} else {
								return "0.01";
							}
						} else {
							return tickInfo.tick;
						}
					}
				}
				return tickInfo.tick;
			}
		}

		return tickSizeTable.series.equals("") ? ticks.get(0).tick : tickSizeTable.series;
	}

	public TickInfo getLastTick(String version, String info) {
		// Last and first are list positions in the table getTicksWithSuffix returns with an empty
		// suffix; a null or empty table gives null.
		final List<TickInfo> unCheckedTicks = getTicksWithSuffix(version, info, "");
		if (unCheckedTicks == null || unCheckedTicks.isEmpty()) {
			return null;
		} else {
			return unCheckedTicks.get(unCheckedTicks.size() - 1);
		}
	}

	public TickInfo getFirstTick(String version, String info) {
		final List<TickInfo> unCheckedTicks = getTicksWithSuffix(version, info, "");
		if (unCheckedTicks == null || unCheckedTicks.isEmpty()) {
			return null;
		} else {
			return unCheckedTicks.get(0);
		}
	}

	public TickInfo getTickInfoFor(String version, String info, String suffix, String price) {
		return findTickInfoFor(version, info, suffix, price, false);
	}

	public TickInfo findTickInfoFor(String version, String info, String suffix, String price, boolean isWWWOrID) {
		if (TextUtils.isEmpty(info) || TextUtils.isEmpty(price)) {
			return null;
		}

		// A key is built with resolveTickKey(version, info, suffix), a table is looked up through
		// findTicks, and the first entry whose isInRange accepts the price is returned, or null.
		List<TickInfo> ticks = findTicks(info, resolveTickKey(version, info, suffix), suffix, version, isWWWOrID);
		if (ticks != null) {
			for (TickInfo tickInfo : ticks) {
				if (tickInfo.isInRange(price)) {
					return tickInfo;
				}
			}
		}

		return null;
	}

	// builds the tick table key from symbol, market and sub market
	public String resolveTickKey(String symbol, String market, String subMarket) {
		String key;
		if (symbol.startsWith("*")) {
			symbol = symbol.substring(1);
		}

		// Stock-style markets 01, 02 and 06, and any unlisted market, use market+subMarket. For
		// 03, text from '/' onward is cut and the last two characters are dropped: "MXFA5/B5"
		// becomes "MXFA5" and then "MXF", while a symbol shorter than two characters throws.
		if (market.equals("01") || market.equals("02") || market.equals("06")) {
			key = market + subMarket;
		} else if (market.equals("03")) {
			if (symbol.contains("/")) {
				symbol = symbol.substring(0, symbol.indexOf("/"));
			}
			key = symbol.substring(0, symbol.length() - 2); //2 for suffix length
		} else if (market.equals(("04"))) {
			// Options take the first three characters, and a TX key becomes "TXO" when either
			// BaseFragment month-code check accepts it. The go-trade markets listed next all share
			// the "GoTrade" key.
			key = symbol.substring(0, 3); //3 for symbol length
			if (key.substring(0, 2).equals("TX") && (app.util.BaseFragment.isSpecialMonthCode(key) || app.util.BaseFragment.isWeekdayMonthCode(key))) {
				key = key.substring(0, 2) + "O";
			}
		} else if (market.equals("HK") || market.equals("US") || market.equals("07") || market.equals("08")
				|| market.equals("09") || market.equals("11") || market.equals("12")
				|| market.equals("13")) {
			key = "GoTrade";
		} else {
			key = market + subMarket;
		}

		return key;
	}

	public Map<String, List<TickInfo>> getTickMap(TickType tickType) {
		Map<String, List<TickInfo>> unCheckedMap = null;
		if (tickType == TickType.STOCK) {
			unCheckedMap = stockTicks;
		} else if (tickType == TickType.FUTURES) {
			unCheckedMap = futuresTicks;
		} else if (tickType == TickType.OPTIONS) {
			unCheckedMap = optionsTicks;
		} else if (tickType == TickType.GOTICK) {
			unCheckedMap = goTicks;
		} else if (tickType == TickType.OVERSEAS_FUTURES) {
			unCheckedMap = overseasFuturesTicks;
		} else if (tickType == TickType.REGEX) {
			unCheckedMap = regexTicks;
		}

		if (unCheckedMap == null) {
			// Unsupported types, null included, throw instead of returning null, and this holds
			// for every caller that goes through getTickMap.
			throw new IllegalArgumentException("TickType not found,onlt STOCK , FUTURES and OPTIONS acceptable currently");
		}
		return unCheckedMap;
	}

	public boolean isTickMapEmpty(TickType tickType) {
		Map<String, List<TickInfo>> tickMap = getTickMap(tickType);

		return tickMap == null || tickMap.isEmpty();
	}

	public void removeTicks(String iCodeCode, TickType tickType) {
		Map<String, List<TickInfo>> unCheckedMap = getTickMap(tickType);

		if (unCheckedMap.get(iCodeCode) != null) {
			// Removing an absent key is a no-op.
			unCheckedMap.remove(iCodeCode);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in the Parcel constructor, because the maps
		// are read back by position and not by name.
		ParcelHelper.writeListMap(out, flags, stockTicks);
		ParcelHelper.writeListMap(out, flags, futuresTicks);
		ParcelHelper.writeListMap(out, flags, optionsTicks);
		ParcelHelper.writeListMap(out, flags, goTicks);
		ParcelHelper.writeListMap(out, flags, overseasFuturesTicks);
		ParcelHelper.writeListMap(out, flags, regexTicks);
	}

	protected TickInfoUtil(Parcel in) {
		stockTicks = ParcelHelper.readListMap(in, String.class, TickInfo.CREATOR, true);
		futuresTicks = ParcelHelper.readListMap(in, String.class, TickInfo.CREATOR, true);
		optionsTicks = ParcelHelper.readListMap(in, String.class, TickInfo.CREATOR, true);
		goTicks = ParcelHelper.readListMap(in, String.class, TickInfo.CREATOR, true);
		overseasFuturesTicks = ParcelHelper.readListMap(in, String.class, TickInfo.CREATOR, true);
		regexTicks = ParcelHelper.readListMap(in, String.class, TickInfo.CREATOR, true);
	}
}
