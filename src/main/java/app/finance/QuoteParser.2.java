package app.finance;

import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewDealerItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Static helpers that turn JSON quote responses for companies, dealers, dividends and
// profit/loss into the native data objects.
public class QuoteParser {
    private static final String CATEGORY = "\u985e\u80a1";
    private static final String INDUSTRY = "\u7522\u696d\u80a1";
    private static final String CLUSTER = "\u96c6\u5718\u80a1";
    private static final String CONCEPT = "\u6982\u5ff5\u80a1";

	/**
	 * 個股基本資料
	 */
	public static ADCompany parseCompany(String data) {
		ADCompany obj = new ADCompany();
		try {
			JSONObject object = new JSONObject(data).getJSONObject("root");
			// A response is rejected only when "rc" is present and differs from "000"; a missing
			// "rc" is treated as success.
			if (object.has("rc") && !"000".equals(object.getString("rc")))
				return null;
			JSONArray array = null;
			if (object.has("item"))
				array = object.getJSONArray("item");
			// A missing "item" array returns null, but an empty one returns an object with empty
			// lists.
			if (array == null)
				return null;
			int count = array.length();
			// Each row appends fixed-size runs: six values (a-f) to item_company and eight (g-n)
			// to item_communication, with "--" for a missing key. Readers index these lists by
			// position, so the append order must stay the same. The item_type_quote count differs
			// from row to row.
			obj.item_company = new ArrayList<String>();
			obj.item_communication = new ArrayList<String>();
			obj.item_type_quote = new ArrayList<ADCompanyTypeQuoteItem>();
			for (int i = 0; i < count; i++) {
				if (((JSONObject) array.get(i)).has("a"))
					obj.item_company.add(((JSONObject) array.get(i))
							.getString("a").trim());
				else
					obj.item_company.add("--");
				if (((JSONObject) array.get(i)).has("b"))
					obj.item_company.add(((JSONObject) array.get(i))
							.getString("b").trim());
				else
					obj.item_company.add("--");
				if (((JSONObject) array.get(i)).has("c"))
					obj.item_company.add(((JSONObject) array.get(i))
							.getString("c").trim());
				else
					obj.item_company.add("--");
				if (((JSONObject) array.get(i)).has("d"))
					obj.item_company.add(((JSONObject) array.get(i))
							.getString("d").trim());
				else
					obj.item_company.add("--");
				if (((JSONObject) array.get(i)).has("e"))
					obj.item_company.add(((JSONObject) array.get(i))
							.getString("e").trim());
				else
					obj.item_company.add("--");
				if (((JSONObject) array.get(i)).has("f"))
					obj.item_company.add(((JSONObject) array.get(i))
							.getString("f").trim());
				else
					obj.item_company.add("--");
				if (((JSONObject) array.get(i)).has("g"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("g").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("h"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("h").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("i"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("i").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("j"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("j").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("k"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("k").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("l"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("l").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("m"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("m").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("n"))
					obj.item_communication.add(((JSONObject) array.get(i))
							.getString("n").trim());
				else
					obj.item_communication.add("--");
				if (((JSONObject) array.get(i)).has("o")) {
					String typeQuote = ((JSONObject) array.get(i)).getString(
							"o").trim().replaceFirst(";", "++");

					// Only the first ';' is rewritten to "++", so "++" marks where the market
					// header ends and the code,name pairs begin; a value with no ';' stays a
					// single entry.
					if (!typeQuote.contains("++")) {
						if (typeQuote.contains(",")) {
							// A value with a comma but no ';' keeps only the text after its first
							// comma; without a comma an empty item is added, so each of o, p, q
							// and r always adds at least one entry.
							obj.item_type_quote
									.add(new ADCompanyTypeQuoteItem(typeQuote
											.split(",")[1]));
						} else
							obj.item_type_quote.add(new ADCompanyTypeQuoteItem());

					} else {
						// The header before "++" must hold a comma: index 0 is prefixed to every
						// code, index 1 is shown as the market name on the first row only. A
						// header without a comma throws ArrayIndexOutOfBoundsException, which is
						// not caught here.
						String marketName = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[0];
						String typeQuoteMarket = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[1];
						String[] parser = typeQuote.substring(
								typeQuote.indexOf("++") + 2).split(";");
						String[] typeQuoteCodes = new String[parser.length];
						String[] typeQuoteNames = new String[parser.length];
						for (int x = 0; x < parser.length; x++) {
							// Each pair after the header must be "code,name"; a pair without a
							// comma throws ArrayIndexOutOfBoundsException. Example:
							// "TW,Market;01,A;02,B" gives codes "TW01", "TW02" and names "A", "B".
							String[] tmp = parser[x].split(",");
							typeQuoteCodes[x] = marketName + tmp[0];
							typeQuoteNames[x] = tmp[1];
						}
						// two quote entries per row
						int len = parser.length / 2;
						if (parser.length % 2 > 0)
							len += 1;
						for (int z = 0; z < len; z++) {
							ADCompanyTypeQuoteItem item = new ADCompanyTypeQuoteItem();
							// Only the first row of a group carries the market name; later rows
							// get "" so the name is not repeated.
							if (z == 0)
								item.marketName = typeQuoteMarket;
							else
								item.marketName = "";
							item.typeNames = new ArrayList<String>();
							item.typeQuoteCodes = new ArrayList<String>();
							// True only on the last row when the pair count is odd; that row holds
							// one entry instead of two.
							if (z * 2 + 1 >= parser.length) {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
							} else {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
								item.typeNames.add(typeQuoteNames[z * 2 + 1]);
								item.typeQuoteCodes
										.add(typeQuoteCodes[z * 2 + 1]);
							}
							obj.item_type_quote.add(item);
						}

					}
				} else
					obj.item_type_quote.add(new ADCompanyTypeQuoteItem(CATEGORY));

				if (((JSONObject) array.get(i)).has("p")) {
					String typeQuote = ((JSONObject) array.get(i)).getString(
							"p").trim().replaceFirst(";", "++");

					if (!typeQuote.contains("++")) {
						if (typeQuote.contains(",")) {
							obj.item_type_quote
									.add(new ADCompanyTypeQuoteItem(typeQuote
											.split(",")[1]));
						} else
							obj.item_type_quote.add(new ADCompanyTypeQuoteItem());

					} else {
						String marketName = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[0];
						String typeQuoteMarket = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[1];
						String[] parser = typeQuote.substring(
								typeQuote.indexOf("++") + 2).split(";");
						String[] typeQuoteCodes = new String[parser.length];
						String[] typeQuoteNames = new String[parser.length];
						for (int x = 0; x < parser.length; x++) {
							String[] tmp = parser[x].split(",");
							typeQuoteCodes[x] = marketName + tmp[0];
							typeQuoteNames[x] = tmp[1];
						}
						int len = parser.length / 2;
						if (parser.length % 2 > 0)
							len += 1;
						for (int z = 0; z < len; z++) {
							ADCompanyTypeQuoteItem item = new ADCompanyTypeQuoteItem();
							if (z == 0)
								item.marketName = typeQuoteMarket;
							else
								item.marketName = "";
							item.typeNames = new ArrayList<String>();
							item.typeQuoteCodes = new ArrayList<String>();
							if (z * 2 + 1 >= parser.length) {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
							} else {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
								item.typeNames.add(typeQuoteNames[z * 2 + 1]);
								item.typeQuoteCodes
										.add(typeQuoteCodes[z * 2 + 1]);
							}
							obj.item_type_quote.add(item);
						}

					}
				} else
					obj.item_type_quote
							.add(new ADCompanyTypeQuoteItem(INDUSTRY));

				if (((JSONObject) array.get(i)).has("q")) {
					String typeQuote = ((JSONObject) array.get(i)).getString(
							"q").trim().replaceFirst(";", "++");

					if (!typeQuote.contains("++")) {
						if (typeQuote.contains(",")) {
							obj.item_type_quote
									.add(new ADCompanyTypeQuoteItem(typeQuote
											.split(",")[1]));
						} else
							obj.item_type_quote.add(new ADCompanyTypeQuoteItem());

					} else {
						String marketName = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[0];
						String typeQuoteMarket = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[1];
						String[] parser = typeQuote.substring(
								typeQuote.indexOf("++") + 2).split(";");
						String[] typeQuoteCodes = new String[parser.length];
						String[] typeQuoteNames = new String[parser.length];
						for (int x = 0; x < parser.length; x++) {
							String[] tmp = parser[x].split(",");
							typeQuoteCodes[x] = marketName + tmp[0];
							typeQuoteNames[x] = tmp[1];
						}
						int len = parser.length / 2;
						if (parser.length % 2 > 0)
							len += 1;
						for (int z = 0; z < len; z++) {
							ADCompanyTypeQuoteItem item = new ADCompanyTypeQuoteItem();
							if (z == 0)
								item.marketName = typeQuoteMarket;
							else
								item.marketName = "";
							item.typeNames = new ArrayList<String>();
							item.typeQuoteCodes = new ArrayList<String>();
							if (z * 2 + 1 >= parser.length) {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
							} else {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
								item.typeNames.add(typeQuoteNames[z * 2 + 1]);
								item.typeQuoteCodes
										.add(typeQuoteCodes[z * 2 + 1]);
							}
							obj.item_type_quote.add(item);
						}

					}
				} else
					obj.item_type_quote.add(new ADCompanyTypeQuoteItem(CLUSTER));

				if (((JSONObject) array.get(i)).has("r")) {
					String typeQuote = ((JSONObject) array.get(i)).getString(
							"r").trim().replaceFirst(";", "++");
					if (!typeQuote.contains("++")) {
						if (typeQuote.contains(",")) {
							obj.item_type_quote
									.add(new ADCompanyTypeQuoteItem(typeQuote
											.split(",")[1]));
						} else
							obj.item_type_quote.add(new ADCompanyTypeQuoteItem());

					} else {
						String marketName = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[0];
						String typeQuoteMarket = typeQuote
								.substring(0, typeQuote.indexOf("++"))
								.split(",")[1];
						String[] parser = typeQuote.substring(
								typeQuote.indexOf("++") + 2).split(";");
						String[] typeQuoteCodes = new String[parser.length];
						String[] typeQuoteNames = new String[parser.length];
						for (int x = 0; x < parser.length; x++) {
							String[] tmp = parser[x].split(",");
							typeQuoteCodes[x] = marketName + tmp[0];
							typeQuoteNames[x] = tmp[1];
						}
						int len = parser.length / 2;
						if (parser.length % 2 > 0)
							len += 1;
						for (int z = 0; z < len; z++) {
							ADCompanyTypeQuoteItem item = new ADCompanyTypeQuoteItem();
							if (z == 0)
								item.marketName = typeQuoteMarket;
							else
								item.marketName = "";
							item.typeNames = new ArrayList<String>();
							item.typeQuoteCodes = new ArrayList<String>();
							if (z * 2 + 1 >= parser.length) {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
							} else {
								item.typeNames.add(typeQuoteNames[z * 2]);
								item.typeQuoteCodes.add(typeQuoteCodes[z * 2]);
								item.typeNames.add(typeQuoteNames[z * 2 + 1]);
								item.typeQuoteCodes
										.add(typeQuoteCodes[z * 2 + 1]);
							}
							obj.item_type_quote.add(item);
						}

					}
				} else
					obj.item_type_quote.add(new ADCompanyTypeQuoteItem(CONCEPT));

			}
		} catch (JSONException e) {
			// On malformed JSON the method returns null, the same result as an error code, so
			// callers cannot tell the two apart.
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	/**
	 * 券商分點買賣(主力買賣超)
	 */
	public static NativeSpNewDealer parseSpNewDealer(String data) {
		NativeSpNewDealer obj = new NativeSpNewDealer();
		try {
			JSONObject object = new JSONObject(data).getJSONObject("root");
			if (object.has("rc") && !"000".equals(object.getString("rc")))
				return null;
			if (object.has("date"))
				obj.date = object.getString("date").trim();
			JSONArray array = null;
			if (object.has("item"))
				array = object.getJSONArray("item");
			if (array == null)
				return null;
			int count = array.length();
			obj.oneDay = new ArrayList<NativeSpNewDealerItem>();
			obj.fiveDays = new ArrayList<NativeSpNewDealerItem>();
			obj.tenDays = new ArrayList<NativeSpNewDealerItem>();
			obj.oneMonth = new ArrayList<NativeSpNewDealerItem>();
			for (int i = 0; i < count; i++) {
				NativeSpNewDealerItem item = new NativeSpNewDealerItem();
				// A missing key leaves the field null; a key present with a null value becomes "-"
				// via optString.
				if (((JSONObject) array.get(i)).has("a"))
					item.Brokerage = ((JSONObject) array.get(i)).optString("a", "-")
							.trim();// 券商
				else
					item.Brokerage = null;
				if (((JSONObject) array.get(i)).has("b"))
					item.buy = ((JSONObject) array.get(i)).optString("b", "-").trim();// 買進
				else
					item.buy = null;
				if (((JSONObject) array.get(i)).has("c"))
					item.sell = ((JSONObject) array.get(i)).optString("c", "-").trim();// 賣出
				else
					item.sell = null;
				if (((JSONObject) array.get(i)).has("d"))
					item.buysell = ((JSONObject) array.get(i)).optString("d", "-").trim();// 買賣差額
				else
					item.buysell = null;
				if (((JSONObject) array.get(i)).has("e"))
					item.rate = ((JSONObject) array.get(i)).optString("e", "-").trim();
				else
					item.rate = null;
				if (((JSONObject) array.get(i)).has("f"))
					item.buyAvg = ((JSONObject) array.get(i)).optString("f", "-").trim();
				else
					item.buyAvg = null;
				if (((JSONObject) array.get(i)).has("g"))
					item.sellAvg = ((JSONObject) array.get(i)).optString("g", "-").trim();
				else
					item.sellAvg = null;
				// A row with no "t" is parsed but added to no list. Any "t" other than "1", "2" or
				// "3" goes to oneMonth.
				if (((JSONObject) array.get(i)).has("t")) {
					String type = ((JSONObject) array.get(i)).optString("t", "-").trim();// 累計期間
					if ("1".equals(type))
						obj.oneDay.add(item);
					else if ("2".equals(type))
						obj.fiveDays.add(item);
					else if ("3".equals(type))
						obj.tenDays.add(item);
					else
						obj.oneMonth.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	/**
	 * 個股基本分析 / 股利政策 濾掉無值的資料
	 */
	public static ArrayList<NativeDividenditem> parseDividendsFiltered(String data) {
		ArrayList<NativeDividenditem> obj = new ArrayList<NativeDividenditem>();
		NativeDividenditem item;
		try {
			JSONObject object = new JSONObject(data).getJSONObject("root");
			if (object.has("rc") && !"000".equals(object.getString("rc")))
				return null;
			JSONArray array = null;
			if (object.has("item"))
				array = object.getJSONArray("item");
			if (array == null)
				return null;
			int count = array.length();
			for (int i = 0; i < count; i++) {
				item = new NativeDividenditem();
				JSONObject tmp = ((JSONObject) array.get(i));
				// Rows whose "a" is missing or "-" are skipped, so the list can be shorter than
				// the response. The same "a" value fills both date and rentYear.
				if (!tmp.optString("a", "-").trim().equals("-")) {
					item.date = tmp.optString("a", "-").trim();
					item.rentYear = tmp.optString("a", "-").trim();
					// Missing amounts default to "0.00" here, while parseDividendList uses "-".
					// Keys are also shifted: total comes from "e" here but from "f" there.
					item.cash = tmp.optString("b", "0.00").trim();
					item.surplus = tmp.optString("c", "0.00").trim();
					item.reserve = tmp.optString("d", "0.00").trim();
					item.total = tmp.optString("e", "0.00").trim();
					obj.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	/**
	 * 個股基本分析 / 股利政策, 沒值的欄位填 "-"
	 */
	public static ArrayList<NativeDividenditem> parseDividendList(String data) {
		ArrayList<NativeDividenditem> obj = new ArrayList<NativeDividenditem>();
		NativeDividenditem item;
		try {
			JSONObject object = new JSONObject(data).getJSONObject("root");
			if (object.has("rc") && !"000".equals(object.getString("rc")))
				return null;
			JSONArray array = null;
			if (object.has("item"))
				array = object.getJSONArray("item");
			if (array == null)
				return null;
			int count = array.length();
			for (int i = 0; i < count; i++) {
				item = new NativeDividenditem();
				// Every row is kept, even when all its keys are missing; any missing key becomes
				// "-".
				if (((JSONObject) array.get(i)).has("a"))
					item.date = ((JSONObject) array.get(i)).getString("a").trim();
				else
					item.date = "-";
				if (((JSONObject) array.get(i)).has("b"))
					item.rentYear = ((JSONObject) array.get(i)).getString("b").trim();
				else
					item.rentYear = "-";
				if (((JSONObject) array.get(i)).has("c"))
					item.cash = ((JSONObject) array.get(i)).getString("c").trim();
				else
					item.cash = "-";
				if (((JSONObject) array.get(i)).has("d"))
					item.surplus = ((JSONObject) array.get(i)).getString("d").trim();
				else
					item.surplus = "-";
				if (((JSONObject) array.get(i)).has("e"))
					item.reserve = ((JSONObject) array.get(i)).getString("e").trim();
				else
					item.reserve = "-";
				if (((JSONObject) array.get(i)).has("f"))
					item.total = ((JSONObject) array.get(i)).getString("f").trim(); // 合計
				else
					item.total = "-";
				obj.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	/**
	 * 財務分析 / 損益表(單季 / 累計)
	 * */
	public static NativeProfitLoss parseProfitLoss2(String data) {
		NativeProfitLoss obj = new NativeProfitLoss();
		try {
			JSONObject object = new JSONObject(data).getJSONObject("root");
			if (object.has("rc") && !"000".equals(object.getString("rc")))
				return null;
			JSONArray array = null;
			if (object.has("item"))
				array = object.getJSONArray("item");
			if (array == null)
				return null;
			int count = array.length();
			obj.pic_unit_q = new ArrayList<NativeProfitLossItem>();
			obj.pic_total = new ArrayList<NativeProfitLossItem>();
			obj.list_unit_q = new ArrayList<NativeProfitLossItem>();
			obj.list_total = new ArrayList<NativeProfitLossItem>();
			for (int i = 0; i < count; i++) {
				NativeProfitLossItem item = new NativeProfitLossItem();
				NativeProfitLossItem item2 = new NativeProfitLossItem();
				// item holds five chart values in the order a, b, c, d, g; item2 holds the two
				// list values e and f. Both are routed together by "t".
				item.data = new String[5];
				item2.data = new String[2];
				// When "yq" is missing, only item gets "-" and item2.quarter is left unset.
				if (((JSONObject) array.get(i)).has("yq")) {
					item.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
					item2.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
				} else
					item.quarter = "-";
				if (((JSONObject) array.get(i)).has("a"))
					item.data[0] = ((JSONObject) array.get(i)).getString("a").trim();
				else
					item.data[0] = "-";
				if (((JSONObject) array.get(i)).has("b"))
					item.data[1] = ((JSONObject) array.get(i)).getString("b").trim();
				else
					item.data[1] = "-";
				if (((JSONObject) array.get(i)).has("c"))
					item.data[2] = ((JSONObject) array.get(i)).getString("c").trim();
				else
					item.data[2] = "-";
				if (((JSONObject) array.get(i)).has("d"))
					item.data[3] = ((JSONObject) array.get(i)).getString("d").trim();
				else
					item.data[3] = "-";
				if (((JSONObject) array.get(i)).has("e"))
					item2.data[0] = ((JSONObject) array.get(i)).getString("e").trim();
				else
					item2.data[0] = "-";
				if (((JSONObject) array.get(i)).has("f"))
					item2.data[1] = ((JSONObject) array.get(i)).getString("f").trim();
				else
					item2.data[1] = "-";
				if (((JSONObject) array.get(i)).has("g"))
					item.data[4] = ((JSONObject) array.get(i)).getString("g").trim();
				else
					item.data[4] = "-";
				// A row with no "t" is dropped from all four lists; only "A" counts as a single
				// quarter, and any other value is treated as cumulative.
				if (((JSONObject) array.get(i)).has("t")) { // 區別(A=單季, 其他=累計)
					if ("A".equals(((JSONObject) array.get(i)).getString("t").trim())) {
						obj.list_unit_q.add(item2);
						obj.pic_unit_q.add(item);
					} else {
						obj.list_total.add(item2);
						obj.pic_total.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

}
