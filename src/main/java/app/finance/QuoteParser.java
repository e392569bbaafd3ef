package app.finance;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import java.util.ArrayList;
import com.drateto.variable.object.AbilityData;
import com.drateto.variable.object.AbilityRecord;
import com.drateto.variable.object.FundData;
import com.drateto.variable.object.FundItem;
import com.drateto.variable.object.FinanceAnalysisPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewDealerItem;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.ADJornalItem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeInvestInfoItem;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.PMPortfolioItem;
import com.drateto.variable.object.nativeafter.PMPortfolio_List;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityitem;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.object.nativeafter.NativeSpNewPHoldItem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.NativeSupportPressItem;
import android.os.Bundle;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.object.nativeafter.StockinfoFinancialCMChipObject;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.AppConfigHelper;
import java.math.BigDecimal;
import app.net.PacketCodec2;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.Row;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.object.SortParams;
import com.drateto.variable.utility.DecimalHelper;
import com.drateto.variable.utility.StockItemHelper;
import android.os.BaseBundle;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.object.GroupedResult;
import com.drateto.variable.object.ColumnInfo;
import com.drateto.variable.object.FunctionIds;
import com.drateto.variable.object.ColumnIds;
import com.drateto.variable.object.Column;
import com.drateto.variable.object.ChartParams;
import app.stock.util.NumberUtil;
import java.text.DecimalFormat;
import java.util.Arrays;
import com.drateto.variable.object.ListingGroup;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.QuoteItem;
import android.content.Context;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.RecordGroup;
import com.drateto.variable.object.RowItem;
import com.drateto.variable.object.StockItemList;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.SearchResult;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.TableData;
import app.net.ByteConverter;
import app.prefs2.DebugLog;

public class QuoteParser extends Object {
    /**
     * Parses a balance-sheet reply into one list item (18 fields), one chart item (5 fields) and
     * one rate item (2 fields) per entry of root.item. Returns null when rc is present and not
     * "000", when item is missing, or on any JSONException. bRate decides whether the rate values
     * are taken as sent or computed from "c", "d" and "b".
     */
    public static NativeBalanceSheet parseBalanceSheet(String strData, boolean bRate) {
        NativeBalanceSheet balanceSheet = new NativeBalanceSheet();
        try {
            JSONObject root = new JSONObject(strData);
            JSONObject jObjectRoot = root.getJSONObject("root");
            // An absent rc counts as success; only an rc present and other than "000" rejects the
            // reply.
            if (jObjectRoot.has("rc")) {
                String strRc = jObjectRoot.getString("rc");
                if (!"000".equals(strRc)) {
                    return null;
                }
            }

            JSONArray array = null;
            if (jObjectRoot.has("item")) {
                array = jObjectRoot.getJSONArray("item");
            }
            // A missing item array rejects the whole reply, but an empty one yields a sheet whose
            // lists are all empty.
            if (array == null) {
                return null;
            }

            // The total lists are created but this method never fills them, so callers see them
            // empty, not null.
            balanceSheet.pic_unit_q = new ArrayList<NativeProfitLossItem>();
            balanceSheet.pic_total = new ArrayList<NativeProfitLossItem>();
            balanceSheet.rate_unit_q = new ArrayList<NativeProfitLossItem>();
            balanceSheet.rate_total = new ArrayList<NativeProfitLossItem>();
            balanceSheet.list_unit_q = new ArrayList<NativeProfitLossItem>();
            balanceSheet.list_total = new ArrayList<NativeProfitLossItem>();

            final int nArrayLen = array.length();
            for (int i = 0; i < nArrayLen; i++) {
                NativeProfitLossItem listItem = new NativeProfitLossItem();
                NativeProfitLossItem picItem = new NativeProfitLossItem();
                NativeProfitLossItem rateItem = new NativeProfitLossItem();

                listItem.data = new String[18];
                picItem.data = new String[5];
                rateItem.data = new String[2];

                // Without "yq" only the list item gets "-"; the chart and rate items keep a null
                // quarter.
                if (((JSONObject) array.get(i)).has("yq")) {
                    listItem.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
                    picItem.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
                    rateItem.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
                } else {
                    listItem.quarter = "-";
                }

                // Each key fills a fixed slot, and list slots follow key order a..r as 0..17.
                // Chart slots are mixed: p→0, k→1, a→2, b→3, l→4.
                if (((JSONObject) array.get(i)).has("a")) {
                    listItem.data[0] = ((JSONObject) array.get(i)).getString("a").trim();
                    picItem.data[2] = ((JSONObject) array.get(i)).getString("a").trim();
                } else {
                    listItem.data[0] = "-";
                    picItem.data[2] = "-";
                }

                if (((JSONObject) array.get(i)).has("b")) {
                    // The "c" and "d" percentages below read this slot, so it must be filled
                    // before them.
                    listItem.data[1] = ((JSONObject) array.get(i)).getString("b").trim();
                    picItem.data[3] = ((JSONObject) array.get(i)).getString("b").trim();
                } else {
                    listItem.data[1] = "-";
                    picItem.data[3] = "-";
                }

                if (((JSONObject) array.get(i)).has("c")) {
                    listItem.data[2] = ((JSONObject) array.get(i)).getString("c").trim();
                    // With bRate set, the server already sends rates, so "c" is copied into the
                    // rate item unchanged and no arithmetic is done.
                    if (bRate) {
                        rateItem.data[0] = ((JSONObject) array.get(i)).getString("c").trim();
                    } else {
                        // percentage of "c" relative to "b"
                        String a = ((JSONObject) array.get(i)).getString("c").trim().replaceAll(",", "");
                        String b = listItem.data[1].replace(",", "");
                        // Without bRate, "c" becomes a whole-number percentage of "b", truncated
                        // toward zero by the int cast: "1,250" over "5,000" gives 25. Commas are
                        // stripped first because Float.parseFloat rejects them. If "b" was absent
                        // it holds "-", so parseFloat throws NumberFormatException and the rate
                        // is set to "-". A zero "b" gives infinity or NaN,
                        // which the cast turns into Integer.MAX_VALUE or 0.
                        try {
                            int nvalue = (int) (Float.parseFloat(a) * 100.0f / Float.parseFloat(b));
                            rateItem.data[0] = String.valueOf(nvalue);
                        } catch (NumberFormatException e) {
                            rateItem.data[0] = "-";
                        }
                    }
                } else {
                    listItem.data[2] = "-";
                    rateItem.data[0] = "-";
                }

                if (((JSONObject) array.get(i)).has("d")) {
                    listItem.data[3] = ((JSONObject) array.get(i)).getString("d").trim();
                    if (bRate) {
                        rateItem.data[1] = ((JSONObject) array.get(i)).getString("d").trim();
                    } else {
                        // percentage of "d" relative to "b"
                        String a = ((JSONObject) array.get(i)).getString("d").trim().replaceAll(",", "");
                        String b = listItem.data[1].replace(",", "");
                        // Same percentage as for "c", but of "d" over "b", with the same
                        // truncation and the same "-" result when "b" is "-" or not numeric.
                        try {
                            int nvalue = (int) (Float.parseFloat(a) * 100.0f / Float.parseFloat(b));
                            rateItem.data[1] = String.valueOf(nvalue);
                        } catch (NumberFormatException e) {
                            rateItem.data[1] = "-";
                        }
                    }
                } else {
                    listItem.data[3] = "-";
                    rateItem.data[1] = "-";
                }

                if (((JSONObject) array.get(i)).has("e")) {
                    listItem.data[4] = ((JSONObject) array.get(i)).getString("e").trim();
                } else {
                    listItem.data[4] = "-";
                }

                if (((JSONObject) array.get(i)).has("f")) {
                    listItem.data[5] = ((JSONObject) array.get(i)).getString("f").trim();
                } else {
                    listItem.data[5] = "-";
                }

                if (((JSONObject) array.get(i)).has("g")) {
                    listItem.data[6] = ((JSONObject) array.get(i)).getString("g").trim();
                } else {
                    listItem.data[6] = "-";
                }

                if (((JSONObject) array.get(i)).has("h")) {
                    listItem.data[7] = ((JSONObject) array.get(i)).getString("h").trim();
                } else {
                    listItem.data[7] = "-";
                }

                if (((JSONObject) array.get(i)).has("i")) {
                    listItem.data[8] = ((JSONObject) array.get(i)).getString("i").trim();
                } else {
                    listItem.data[8] = "-";
                }

                if (((JSONObject) array.get(i)).has("j")) {
                    listItem.data[9] = ((JSONObject) array.get(i)).getString("j").trim();
                } else {
                    listItem.data[9] = "-";
                }

                if (((JSONObject) array.get(i)).has("k")) {
                    listItem.data[10] = ((JSONObject) array.get(i)).getString("k").trim();
                    picItem.data[1] = ((JSONObject) array.get(i)).getString("k").trim();
                } else {
                    listItem.data[10] = "-";
                    picItem.data[1] = "-";
                }

                if (((JSONObject) array.get(i)).has("l")) {
                    listItem.data[11] = ((JSONObject) array.get(i)).getString("l").trim();
                    picItem.data[4] = ((JSONObject) array.get(i)).getString("l").trim();
                } else {
                    listItem.data[11] = "-";
                    picItem.data[4] = "-";
                }

                if (((JSONObject) array.get(i)).has("m")) {
                    listItem.data[12] = ((JSONObject) array.get(i)).getString("m").trim();
                } else {
                    listItem.data[12] = "-";
                }

                if (((JSONObject) array.get(i)).has("n")) {
                    listItem.data[13] = ((JSONObject) array.get(i)).getString("n").trim();
                } else {
                    listItem.data[13] = "-";
                }

                if (((JSONObject) array.get(i)).has("o")) {
                    listItem.data[14] = ((JSONObject) array.get(i)).getString("o").trim();
                } else {
                    listItem.data[14] = "-";
                }

                // Without "p", chart slot 0 stays null rather than "-", unlike the other chart
                // slots.
                if (((JSONObject) array.get(i)).has("p")) {
                    listItem.data[15] = ((JSONObject) array.get(i)).getString("p").trim();
                    picItem.data[0] = ((JSONObject) array.get(i)).getString("p").trim();
                } else {
                    listItem.data[15] = "-";
                }

                if (((JSONObject) array.get(i)).has("q")) {
                    listItem.data[16] = ((JSONObject) array.get(i)).getString("q").trim();
                } else {
                    listItem.data[16] = "-";
                }

                if (((JSONObject) array.get(i)).has("r")) {
                    listItem.data[17] = ((JSONObject) array.get(i)).getString("r").trim();
                } else {
                    listItem.data[17] = "-";
                }

                // The three lists are appended together, so index i refers to the same entry in
                // each.
                balanceSheet.list_unit_q.add(listItem);
                balanceSheet.pic_unit_q.add(picItem);
                balanceSheet.rate_unit_q.add(rateItem);
            }
        } catch (JSONException e) {
            balanceSheet = null;
            e.printStackTrace();
        }
        return balanceSheet;
    }

    /**
     * Parses a profit-and-loss reply into a 6-field list item and a 4-field chart item per entry.
     * The rc and item checks match parseBalanceSheet. Each entry goes to the unit-quarter or total
     * lists according to its "t" value.
     */
    public static NativeProfitLoss parseProfitLoss(String strData) {
        NativeProfitLoss profitLoss = new NativeProfitLoss();
        try {
            JSONObject root = new JSONObject(strData);
            JSONObject jObjectRoot = root.getJSONObject("root");
            if (jObjectRoot.has("rc")) {
                String strRc = jObjectRoot.getString("rc");
                if (!"000".equals(strRc)) {
                    return null;
                }
            }

            JSONArray array = null;
            if (jObjectRoot.has("item")) {
                array = jObjectRoot.getJSONArray("item");
            }
            if (array == null) {
                return null;
            }

            // Unlike the balance sheet, both unit-quarter and total lists get filled here, and no
            // rate lists exist.
            profitLoss.pic_unit_q = new ArrayList<NativeProfitLossItem>();
            profitLoss.pic_total = new ArrayList<NativeProfitLossItem>();
            profitLoss.list_unit_q = new ArrayList<NativeProfitLossItem>();
            profitLoss.list_total = new ArrayList<NativeProfitLossItem>();

            final int nArrayLen = array.length();
            for (int i = 0; i < nArrayLen; i++) {
                NativeProfitLossItem listItem = new NativeProfitLossItem();
                NativeProfitLossItem picItem = new NativeProfitLossItem();

                listItem.data = new String[6];
                picItem.data = new String[4];

                // A missing "yq" leaves the chart item's quarter null, as in the balance sheet.
                if (((JSONObject) array.get(i)).has("yq")) {
                    listItem.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
                    picItem.quarter = ((JSONObject) array.get(i)).getString("yq").trim();
                } else {
                    listItem.quarter = "-";
                }

                if (((JSONObject) array.get(i)).has("a")) {
                    listItem.data[0] = ((JSONObject) array.get(i)).getString("a").trim();
                } else {
                    listItem.data[0] = "-";
                }

                // Chart slots 0..3 take keys b..e. Key "a" goes only to the list, and "f" only to
                // list slot 5.
                if (((JSONObject) array.get(i)).has("b")) {
                    listItem.data[1] = ((JSONObject) array.get(i)).getString("b").trim();
                    picItem.data[0] = ((JSONObject) array.get(i)).getString("b").trim();
                } else {
                    listItem.data[1] = "-";
                    picItem.data[0] = "-";
                }

                if (((JSONObject) array.get(i)).has("c")) {
                    listItem.data[2] = ((JSONObject) array.get(i)).getString("c").trim();
                    picItem.data[1] = ((JSONObject) array.get(i)).getString("c").trim();
                } else {
                    listItem.data[2] = "-";
                    picItem.data[1] = "-";
                }

                if (((JSONObject) array.get(i)).has("d")) {
                    listItem.data[3] = ((JSONObject) array.get(i)).getString("d").trim();
                    picItem.data[2] = ((JSONObject) array.get(i)).getString("d").trim();
                } else {
                    listItem.data[3] = "-";
                    picItem.data[2] = "-";
                }

                if (((JSONObject) array.get(i)).has("e")) {
                    listItem.data[4] = ((JSONObject) array.get(i)).getString("e").trim();
                    picItem.data[3] = ((JSONObject) array.get(i)).getString("e").trim();
                } else {
                    listItem.data[4] = "-";
                    picItem.data[3] = "-";
                }

                if (((JSONObject) array.get(i)).has("f")) {
                    listItem.data[5] = ((JSONObject) array.get(i)).getString("f").trim();
                } else {
                    listItem.data[5] = "-";
                }

                // items with t == "A" go to the unit-quarter lists, all others to the total lists
                if (((JSONObject) array.get(i)).has("t")) {
                    // The value is trimmed before the check, so " A " also counts as a
                    // unit-quarter entry; matching is case-sensitive.
                    if ("A".equals(((JSONObject) array.get(i)).getString("t").trim())) {
                        profitLoss.list_unit_q.add(listItem);
                        profitLoss.pic_unit_q.add(picItem);
                    } else {
                        profitLoss.list_total.add(listItem);
                        profitLoss.pic_total.add(picItem);
                    }
                }

            }
        } catch (JSONException e) {
            profitLoss = null;
            e.printStackTrace();
        }
        return profitLoss;
    }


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



	//********** start ProfitAnalysis(成長分析) **********

	/**獲利能力分析 parsing**/
	public static NativeProfitLoss parseProfitLoss3(String str)
	{
		NativeProfitLoss vobjReturnProfitLoss = null;
		try {
			vobjReturnProfitLoss = new NativeProfitLoss();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				// Any "rc" other than "000" makes the method return null; a response with no "rc"
				// at all is treated as success.
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			// All four lists exist before "item" is checked, so a caller never sees a null list on
			// a non-null result.
			vobjReturnProfitLoss.pic_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnProfitLoss.pic_total = new ArrayList<NativeProfitLossItem>();
			// The list_* lists are created here but only the pic_* lists are filled by this
			// method.
			vobjReturnProfitLoss.list_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnProfitLoss.list_total = new ArrayList<NativeProfitLossItem>();
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			// A missing "item" array returns null, while an empty array returns an object with
			// empty lists.
			if(vobjArray == null) {
				return null;
			}
			vintlength = vobjArray.length();
			
			for(i = 0; i < vintlength; i++) {
				NativeProfitLossItem vobjItem = new NativeProfitLossItem();
				// Columns "a", "b" and "c" map to data[0..2] in that order; an absent column
				// becomes "-".
				vobjItem.data = new String[3];
				
				if(((JSONObject)vobjArray.get(i)).has("yq")) {
					vobjItem.quarter = ((JSONObject)vobjArray.get(i)).getString("yq").trim();
				}
				else
					vobjItem.quarter = "-";
			
				if(((JSONObject)vobjArray.get(i)).has("a")) {
					vobjItem.data[0] = ((JSONObject)vobjArray.get(i)).getString("a").trim();
				}
				else
					vobjItem.data[0] = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("b")) {
					vobjItem.data[1] = ((JSONObject)vobjArray.get(i)).getString("b").trim();
				}
				else
					vobjItem.data[1] = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("c")) {
					vobjItem.data[2] = ((JSONObject)vobjArray.get(i)).getString("c").trim();
				}
				else
					vobjItem.data[2] = "-";
				
				// A row with "t" equal to "A" goes to the per-quarter list and any other "t" goes
				// to the total list. A row without "t" is parsed but added to neither list.
				if(((JSONObject)vobjArray.get(i)).has("t")) {
					if("A".equals(((JSONObject)vobjArray.get(i)).getString("t").trim())) {
						vobjReturnProfitLoss.pic_unit_q.add(vobjItem);
					}
					else
						vobjReturnProfitLoss.pic_total.add(vobjItem);
				}
			}		

		} catch (JSONException e) {
			// On a JSONException the partly filled object is dropped and null is returned.
			e.printStackTrace();
			vobjReturnProfitLoss = null;
		}
		return vobjReturnProfitLoss;
	}
	
	/**資產負債分析 parsing**/
	public static NativeBalanceSheet parseBalanceSheetAlt(String str)
	{
		NativeBalanceSheet vobjReturnBalanceSheet = null;
		try {
			vobjReturnBalanceSheet = new NativeBalanceSheet();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				// Same rule as the profit parser: a non-"000" rc gives null and a missing rc is
				// accepted.
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			vobjReturnBalanceSheet.pic_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.pic_total = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.list_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.list_total = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.rate_unit_q = new ArrayList<NativeProfitLossItem>();
			vobjReturnBalanceSheet.rate_total = new ArrayList<NativeProfitLossItem>();
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			if(vobjArray == null) {
				return null;
			}
			vintlength = vobjArray.length();
			
			for(i = 0; i < vintlength; i++) {
				NativeProfitLossItem vobjItem = new NativeProfitLossItem();
				NativeProfitLossItem vobjRateItem = new NativeProfitLossItem();
				NativeProfitLossItem vobjListItem = new NativeProfitLossItem();
				// Each row is split three ways: "a"–"e" go to vobjItem, "f"–"i" go to
				// vobjRateItem, and "j"–"k" go to vobjListItem. Each array is sized to its own
				// column count.
				vobjItem.data = new String[5];
				vobjItem.dataUnitStr = new String[5];
				vobjRateItem.data = new String[4];
				vobjRateItem.dataUnitStr = new String[4];
				vobjListItem.data = new String[2];
				vobjListItem.dataUnitStr = new String[2];
				
				
				// When "yq" is missing, only vobjItem gets "-". The quarter of the rate and list
				// items stays null.
				if(((JSONObject)vobjArray.get(i)).has("yq")) {
					vobjItem.quarter = ((JSONObject)vobjArray.get(i)).optString("yq", "-").trim();
					vobjRateItem.quarter = ((JSONObject)vobjArray.get(i)).optString("yq", "-").trim();
					vobjListItem.quarter = ((JSONObject)vobjArray.get(i)).optString("yq", "-").trim();
				}
				else
					vobjItem.quarter = "-";
				
				// Only columns "a"–"d" carry a "%" unit. Every other column, and every absent
				// column, gets an empty unit string.
				if(((JSONObject)vobjArray.get(i)).has("a")) {
					vobjItem.data[0] = ((JSONObject)vobjArray.get(i)).optString("a").trim();
					vobjItem.dataUnitStr[0] = "%";
				}
				else{
					vobjItem.data[0] = "-";
					vobjItem.dataUnitStr[0] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("b")) {
					vobjItem.data[1] = ((JSONObject)vobjArray.get(i)).optString("b").trim();
					vobjItem.dataUnitStr[1] = "%";
				}
				else{
					vobjItem.data[1] = "-";
					vobjItem.dataUnitStr[1] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("c")) {
					vobjItem.data[2] = ((JSONObject)vobjArray.get(i)).optString("c").trim();
					vobjItem.dataUnitStr[2] = "%";
				}
				else{
					vobjItem.data[2] = "-";
					vobjItem.dataUnitStr[2] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("d")) {
					vobjItem.data[3] = ((JSONObject)vobjArray.get(i)).optString("d").trim();
					vobjItem.dataUnitStr[3] = "%";
				}
				else{
					vobjItem.data[3] = "-";
					vobjItem.dataUnitStr[3] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("e")) {
					vobjItem.data[4] = ((JSONObject)vobjArray.get(i)).optString("e").trim();
					vobjItem.dataUnitStr[4] = "";
				}
				else{
					vobjItem.data[4] = "-";
					vobjItem.dataUnitStr[4] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("f")) {
					vobjRateItem.data[0] = ((JSONObject)vobjArray.get(i)).optString("f").trim();
					vobjRateItem.dataUnitStr[0] = "";
				}
				else{
					vobjRateItem.data[0] = "-";
					vobjRateItem.dataUnitStr[0] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("g")) {
					vobjRateItem.data[1] = ((JSONObject)vobjArray.get(i)).optString("g").trim();
					vobjRateItem.dataUnitStr[1] = "";
				}
				else{
					vobjRateItem.data[1] = "-";
					vobjRateItem.dataUnitStr[1] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("h")) {
					vobjRateItem.data[2] = ((JSONObject)vobjArray.get(i)).optString("h").trim();
					vobjRateItem.dataUnitStr[2] = "";
				}
				else{
					vobjRateItem.data[2] = "-";
					vobjRateItem.dataUnitStr[2] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("i")) {
					vobjRateItem.data[3] = ((JSONObject)vobjArray.get(i)).optString("i").trim();
					vobjRateItem.dataUnitStr[3] = "";
				}
				else{
					vobjRateItem.data[3] = "-";
					vobjRateItem.dataUnitStr[3] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("j")) {
					vobjListItem.data[0] = ((JSONObject)vobjArray.get(i)).optString("j").trim();
					vobjListItem.dataUnitStr[0] = "";
				}
				else{
					vobjListItem.data[0] = "-";
					vobjListItem.dataUnitStr[0] = "";
				}
				
				if(((JSONObject)vobjArray.get(i)).has("k")) {
					vobjListItem.data[1] = ((JSONObject)vobjArray.get(i)).optString("k").trim();
					vobjListItem.dataUnitStr[1] = "";
				}
				else{
					vobjListItem.data[1] = "-";
					vobjListItem.dataUnitStr[1] = "";
				}
				
				// All three items of a row go into the lists of the same group together. This
				// keeps index k of pic_*, rate_* and list_* on the same quarter.
				if(((JSONObject)vobjArray.get(i)).has("t")) {
					if("A".equals(((JSONObject)vobjArray.get(i)).optString("t").trim())) {
						vobjReturnBalanceSheet.pic_unit_q.add(vobjItem);
						vobjReturnBalanceSheet.rate_unit_q.add(vobjRateItem);
						vobjReturnBalanceSheet.list_unit_q.add(vobjListItem);
					}
					else{
						vobjReturnBalanceSheet.pic_total.add(vobjItem);
						vobjReturnBalanceSheet.rate_total.add(vobjRateItem);
						vobjReturnBalanceSheet.list_total.add(vobjListItem);
					}
				}
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnBalanceSheet = null;
		}
		return vobjReturnBalanceSheet;
	}
	/**投資資訊分析 parsing**/
	public static NativeInvestInfo parseInvestInfo(String str)
	{
		NativeInvestInfo vobjReturnInvestInfo = null;
		try {
			vobjReturnInvestInfo = new NativeInvestInfo();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			// The date is set only when "yq" is present at the root; otherwise it keeps whatever
			// NativeInvestInfo starts with.
			if(vobjRoot.has("yq")) {
				vobjReturnInvestInfo.date = vobjRoot.getString("yq").trim();
			}
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			// "item" is checked before the list is created, so a null return and a null item list
			// never come from the same response.
			if(vobjArray == null) {
				return null;
			}
			vobjReturnInvestInfo.item = new ArrayList<NativeInvestInfoItem>();
			vintlength = vobjArray.length();
			
			// Every row yields exactly one entry, in input order, with "-" for any absent field.
			for(i = 0; i < vintlength; i++) {
				NativeInvestInfoItem vobjItem = new NativeInvestInfoItem();
				
				if(((JSONObject)vobjArray.get(i)).has("a")) {
					vobjItem.name = ((JSONObject)vobjArray.get(i)).getString("a").trim();
				}
				else
					vobjItem.name = "-";
			
				if(((JSONObject)vobjArray.get(i)).has("b")) {
					vobjItem.this_invest_money = ((JSONObject)vobjArray.get(i)).getString("b").trim();
				}
				else
					vobjItem.this_invest_money = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("c")) {
					vobjItem.total_invest_money = ((JSONObject)vobjArray.get(i)).getString("c").trim();
				}
				else
					vobjItem.total_invest_money = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("d")) {
					vobjItem.surface_money = ((JSONObject)vobjArray.get(i)).getString("d").trim();
				}
				else
					vobjItem.surface_money = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("e")) {
					vobjItem.stock_value = ((JSONObject)vobjArray.get(i)).getString("e").trim();
				}
				else
					vobjItem.stock_value = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("f")) {
					vobjItem.stock_rate = ((JSONObject)vobjArray.get(i)).getString("f").trim();
				}
				else
					vobjItem.stock_rate = "-";
				
				if(((JSONObject)vobjArray.get(i)).has("g")) {
					vobjItem.evaluation = ((JSONObject)vobjArray.get(i)).getString("g").trim();
				}
				else
					vobjItem.evaluation = "-";
				
				vobjReturnInvestInfo.item.add(vobjItem);
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnInvestInfo = null;
		}
		return vobjReturnInvestInfo;
	}
	/**歷次股利分派 parsing**/
	public static ArrayList<ADJornal> parseAdJournal(String str)
	{
		ArrayList<ADJornal> vobjReturnArrayADJornal = null;
		try {
			vobjReturnArrayADJornal = new ArrayList<ADJornal>();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			if(vobjArray == null) {
				return null;
			}
			
			vintlength = vobjArray.length();
			
			for(i = 0; i < vintlength; i++) {
					ADJornal vobjItem = new ADJornal();
					// Each journal entry gets its own list, which holds only the fields present in
					// the row. Its length therefore varies from 0 to 11, and entries follow the
					// fixed order "b" through "l".
					vobjItem.item = new ArrayList<ADJornalItem>();
			
					if(((JSONObject)vobjArray.get(i)).has("t")) {
						vobjItem.event = ((JSONObject)vobjArray.get(i)).getString("t").trim();
					}
					else
						vobjItem.event = "-";
					
					if(((JSONObject)vobjArray.get(i)).has("a")) {
						vobjItem.date = ((JSONObject)vobjArray.get(i)).getString("a").trim();
					}
					else
						vobjItem.date = "-";
					
					if(((JSONObject)vobjArray.get(i)).has("b")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "最後回補日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("b").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("c")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "停止融資";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("c").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("d")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "停止融券";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("d").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("e")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "最後過戶日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("e").trim();
						vobjItem.item.add(vobjItemItem);
					}
					
					if(((JSONObject)vobjArray.get(i)).has("f")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "停止過戶";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("f").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("g")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "現金股利";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("g").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("h")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "股利發放日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("h").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("i")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "現增價格";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("i").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("j")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "現增配股率%";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("j").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("k")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "新股上市日";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("k").trim();
						vobjItem.item.add(vobjItemItem);
					}
					if(((JSONObject)vobjArray.get(i)).has("l")) {
						ADJornalItem vobjItemItem = new ADJornalItem();
						vobjItemItem.key = "新股上市張數";
						vobjItemItem.content = ((JSONObject)vobjArray.get(i)).getString("l").trim();
						vobjItem.item.add(vobjItemItem);
					}
					vobjReturnArrayADJornal.add(vobjItem);
			}
			
			for(i = 0; i < vobjReturnArrayADJornal.size(); i++) {
				for(int j = 0; j < vobjReturnArrayADJornal.size(); j++) {
					if(vobjReturnArrayADJornal.get(j).date == null) {
						vobjReturnArrayADJornal.get(j).date = "暫無";
						vobjReturnArrayADJornal.add(vobjReturnArrayADJornal.get(j));
						vobjReturnArrayADJornal.remove(j);
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnArrayADJornal = null;
		}
		return vobjReturnArrayADJornal;
	}
	
	//********** end of ProfitAnalysis(成長分析) **********

	//********** start of MoneysAnalysis(投資組合分析) **********
	
	public static PMPortfolio parsePortfolio(String str)
	{
		PMPortfolio vobjReturnPMPortfolio = null;
		try {
			vobjReturnPMPortfolio = new PMPortfolio();
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			JSONArray vobjArrayBtype = null;
			int i, j, k, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			
			// Root summary values fall back to "_" rather than the "-" used for rows.
			vobjReturnPMPortfolio.date = vobjRoot.optString("ym", "_").trim();
			vobjReturnPMPortfolio.totalMoney = vobjRoot.optString("m", "_").trim();
			vobjReturnPMPortfolio.totalYearMoney = vobjRoot.optString("yearm", "_").trim();
			vobjReturnPMPortfolio.monthAddRate = vobjRoot.optString("p", "_").trim();
			
			if(vobjRoot.has("btype")) {
				vobjArrayBtype = vobjRoot.getJSONArray("btype");
			}
			else
				vobjArrayBtype = null;
			
			String vstrBtypes[] = null;
			
			// vstrBtypes fixes the order of items inside every group built below.
			if(vobjArrayBtype != null) {
				vstrBtypes = new String[vobjArrayBtype.length()];
				for(i = 0; i < vobjArrayBtype.length(); i++)
					vstrBtypes[i] = ((JSONObject)vobjArrayBtype.get(i)).optString("n", "-").trim();
			}
			//*******Item
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			ArrayList<Integer> vobjLen = new ArrayList<Integer>();
			int vintListCount = 0;
			
			if(vobjArray != null) {
				String vstrInfo = "-";
				String vstrInfoMain = "-";
				int vintlen = 0;
				//依連續相同日期分組，記錄每組筆數
				for(i = 0; i < vobjArray.length(); i++) {
					vstrInfo = ((JSONObject)vobjArray.get(i)).optString("a", "-").trim();
					// Consecutive rows that share the same "a" date form one group, and a row
					// whose date is "-" joins the current group. For example, dates X, X, -, Y, Y
					// give vobjLen = [3, 2] and vintListCount = 2.
					if("-".equals(vstrInfoMain) || "-".equals(vstrInfo) || vstrInfoMain.equals(vstrInfo)) {
						vintlen++;
					}
					else {
						vintListCount++;
						vobjLen.add(vintlen);
						vintlen = 1;
					}
					// The last row always closes the group that is still open, so the final group
					// is counted.
					if(i == vobjArray.length() - 1) {
						vintListCount++;
						vobjLen.add(vintlen);
					}
					// Only a real date becomes the comparison reference, so a "-" row never starts
					// a new group.
					if(!vstrInfo.equals("-"))
						vstrInfoMain = vstrInfo;
				}
			}
			else
				return null;

			vintlength = vobjArray.length();
			
			vobjReturnPMPortfolio.items = new ArrayList<PMPortfolio_List>();
			int m = 0;
			// j always points at the first row of group i inside vobjArray.
			for(i = 0, j = 0; i < vintListCount; i++) {
				PMPortfolio_List vobjPMPortfolioList = new PMPortfolio_List();
				vobjPMPortfolioList.list = new ArrayList<PMPortfolioItem>();
				String vstrInfoMain = "-";
				// Every group gets one entry per btype, in btype order. Types with no matching row
				// are filled with "-", so all lists have the same length and their positions line
				// up across groups.
				for(k = 0; k < vstrBtypes.length; k++) {
					// The group's date comes from its first row. If that date is "-", the group is
					// added with an empty list.
					if(k == 0) {
						if(((JSONObject)vobjArray.get(j)).has("a"))
							vstrInfoMain = ((JSONObject)vobjArray.get(j)).optString("a", "-").trim();
						if(vstrInfoMain.equals("-"))
							break;
					}
					
					PMPortfolioItem vobjPFItem = new PMPortfolioItem();
					boolean vbolHas = false;
					// Only the rows of the current group, j to j + vobjLen.get(i) - 1, are
					// searched for the type.
					for(m = 0; m < vobjLen.get(i); m++) {
						if(((JSONObject)vobjArray.get(j + m)).optString("b", "-").equals(vstrBtypes[k])) {
						
							JSONObject vobjJson = (JSONObject)vobjArray.get(j + m);

							vobjPFItem.date = vstrInfoMain;
							vobjPFItem.itemName = vstrBtypes[k];
							vobjPFItem.money = vobjJson.optString("c", "-").trim();
							vobjPFItem.rate = vobjJson.optString("d", "-").trim();
							vobjPMPortfolioList.list.add(vobjPFItem);
							vbolHas = true;
						}
					}
					// This placeholder keeps the slot for a type the group has no row for.
					if(vbolHas == false) {
						vobjPFItem.date = vstrInfoMain;
						vobjPFItem.itemName = vstrBtypes[k];
						vobjPFItem.money = "-";
						vobjPFItem.rate = "-";
						vobjPMPortfolioList.list.add(vobjPFItem);
					}
				}
				
				// Moving past this group's rows puts j on the first row of the next group.
				j = j + vobjLen.get(i);
				vobjReturnPMPortfolio.items.add(vobjPMPortfolioList);
				if(j >= vintlength)
					break;
			}
			
			String vstrMoney = vobjReturnPMPortfolio.items.get(0).list.get(0).money.replaceAll(",", "");
			// Amounts have their commas removed before parsing, and "-" entries are skipped. A
			// minimum of 0 means "not yet set", so the first non-zero amount seeds it. For
			// example, "1,200", "-" and "800" give max 1200 and min 800.
			float vfltMax = 0;
			float vfltMin = 0;
			for(i = 0; i < vobjReturnPMPortfolio.items.size(); i++) {
				for(j = 0; j < vobjReturnPMPortfolio.items.get(i).list.size(); j++) {
					vstrMoney = vobjReturnPMPortfolio.items.get(i).list.get(j).money.replaceAll(",", "");
					if(vstrMoney.equals("-"))
						continue;
					if(vfltMax < Float.parseFloat(vstrMoney)) {
						vfltMax = Float.parseFloat(vstrMoney);
					}
					if(vfltMin == 0)
						vfltMin = Float.parseFloat(vstrMoney);
					else if(vfltMin > Float.parseFloat(vstrMoney)) {
						vfltMin = Float.parseFloat(vstrMoney); 
					}
				}
			}
			// The maximum starts at 0, so when every amount is negative or "-", both bounds stay
			// 0.
			vobjReturnPMPortfolio.maxMoney = vfltMax;
			vobjReturnPMPortfolio.minMoney = vfltMin;
			
		} catch (JSONException e) {
			e.printStackTrace();
			vobjReturnPMPortfolio = null;
		}
		return vobjReturnPMPortfolio;
	}

	public static String[][] parseStringTable(String str)
	{
		String vstrRtnValue[][] = null;
		try {
			JSONObject vobjResult = new JSONObject(str);
			JSONObject vobjRoot = vobjResult.getJSONObject("root");
			JSONArray vobjArray = null;
			int i, vintlength;
			
			//錯誤訊息
			if(vobjRoot.has("rc")) {
				if(!"000".equals(vobjRoot.getString("rc")))
					return null;
			}
			
			if(vobjRoot.has("item")) {
				vobjArray = vobjRoot.getJSONArray("item");
			}
			else
				vobjArray = null;
			
			if(vobjArray == null) {
				return null;
			}
			vintlength = vobjArray.length();
			
			// There is one row per item, each holding columns "a"–"d" with "-" as the default.
			String vstrItem[][] = new String[vobjArray.length()][4];
			
			for(i = 0; i < vintlength; i++) {
				vstrItem[i][0] = ((JSONObject)vobjArray.get(i)).optString("a", "-").trim();
				vstrItem[i][1] = ((JSONObject)vobjArray.get(i)).optString("b", "-").trim();
				vstrItem[i][2] = ((JSONObject)vobjArray.get(i)).optString("c", "-").trim();
				vstrItem[i][3] = ((JSONObject)vobjArray.get(i)).optString("d", "-").trim();
			}
			vstrRtnValue = vstrItem;
			
		} catch (JSONException e) {
			// vstrRtnValue is assigned only after every row is filled, so a parse failure returns
			// null and never a half-filled table.
			e.printStackTrace();
		}
		
		return vstrRtnValue;
	}


		/**
		 * This parses the holdings response into totals and per-person rows. It returns null on a
		 * non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static NativeSpNewPHold parseSpNewPHold(String target) {
			NativeSpNewPHold gp = new NativeSpNewPHold();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				// An "rc" other than "000" means the server rejected the request, so null is
				// returned. When "rc" is missing, the response is treated as a success.
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				// Every field missing from the response is set to "-" rather than null, so callers
				// can display it directly.
				gp.TotalGet=json.optString("w","-").trim();
				gp.TotalSet=json.optString("x","-").trim();
				gp.RateSet=json.optString("y","-").trim();
				gp.TotalRate=json.optString("z","-").trim();
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				// A missing item array returns null rather than a holder with an empty list. An
				// item array that is present but empty still gives a holder with an empty items
				// list.
				if (ja == null)
					return null;
				gp.items=new ArrayList<NativeSpNewPHoldItem>();
				int len = ja.length();
				for (int q = 0; q < len; q++) {
					NativeSpNewPHoldItem gpi = new NativeSpNewPHoldItem();
					gpi.name = ((JSONObject) ja.get(q)).optString("a","-").trim();
					gpi.title= ((JSONObject) ja.get(q)).optString("b","-").trim();
					gpi.nowGetNumber = ((JSONObject) ja.get(q)).optString("c","-").trim();
					gpi.setStockNumber = ((JSONObject) ja.get(q)).optString("d","-").trim();
					gpi.setStockRate = ((JSONObject) ja.get(q)).optString("e","-").trim();
					gpi.RelationshipGetNumber = ((JSONObject) ja.get(q)).optString("f","-").trim();
					gpi.RelationshipSetNumber= ((JSONObject) ja.get(q)).optString("g","-").trim();
					gpi.RelationshipSetRate = ((JSONObject) ja.get(q)).optString("h","-").trim();
					gp.items.add(gpi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}
		/**
		 * This parses director quality records into lists grouped by the date prefix before "/".
		 * It returns null when rc fails, "date" or "item" is missing, or the JSON is invalid.
		 */
		public static ArrayList<NativeDirectorQualityList> parseDirectorQualityList(String target) {
			ArrayList<NativeDirectorQualityList> gp = new ArrayList<NativeDirectorQualityList>();
			ArrayList<String> tempdate=new ArrayList<String>();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				JSONArray ja;
				if (json.has("date")){
					// The "date" field is a comma-separated list that decides how the flat item
					// array is split into groups. Without it the method returns null.
					String [] temp=json.getString("date").trim().split(",");
					json.getString("date").trim();
					
					// Each date is cut down to the text before its first "/", so entries are
					// grouped by that prefix. A date with no "/" makes indexOf return -1, and
					// substring then throws StringIndexOutOfBoundsException, which is not a
					// JSONException.
					for(int q=0;q<temp.length;q++){
						temp[q]=temp[q].substring(0, temp[q].indexOf("/"));
					}

					// Within each run of equal consecutive prefixes, every entry except the last
					// is blanked. Only the last entry keeps its value, which marks where a group
					// ends. Equal prefixes that are not next to each other stay as separate
					// groups.
					for(int q=1;q<temp.length;q++){
						if(temp[q-1].equals(temp[q]))temp[q-1]="";
					}
					int i=0;
					for(int q=0;q<temp.length;q++){
						if(!"".equals(temp[q]))i++;
					}
					int k[]=new int[i];
					for(int q=0;q<i;q++){
						k[q]=0;
					}
					// This counts the group sizes. k[j] goes up for every entry, and j only moves
					// on after a non-blank (last-of-run) entry, so each run of equal prefixes adds
					// up to its own length. Example: "A,A,B" gives k = {2,1}.
					int j=0;
					for(int q=0;q<temp.length;q++){
						k[j]++;
						if(!"".equals(temp[q]))j++;
					}
					String[]real=new String[i];
					j=0;
					for(int q=0;q<temp.length;q++){
						if(!"".equals(temp[q])){
						real[j]=temp[q];
						j++;
						}
					}
					
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				
				int len = ja.length();
				NativeDirectorQualityList p1=new NativeDirectorQualityList();
				p1.item=new ArrayList<NativeDirectorQualityitem>();
				for (int q = 0; q < len; q++) {
					NativeDirectorQualityitem gpi = new NativeDirectorQualityitem();
					
					gpi.date=((JSONObject) ja.get(q)).optString("a","-").trim();
					gpi.setStockNumber=((JSONObject) ja.get(q)).optString("b","-").trim();
					gpi.reverStockNumber=((JSONObject) ja.get(q)).optString("c","-").trim();
					gpi.setStockMan=((JSONObject) ja.get(q)).optString("d","-").trim();
					gpi.setStockManID = ((JSONObject) ja.get(q)).optString("e","-").trim();
					gpi.totalsetStockNumber= ((JSONObject) ja.get(q)).optString("f","-").trim();
					gpi.ManAble = ((JSONObject) ja.get(q))
							.optString("g", "-").trim();
					
					p1.item.add(gpi);
				}
				//整理所有資料
				int itemIndex=0;
				// Each group date becomes one list, and it takes the next k[q] entries from the
				// flat item list in order, so the item array must be ordered with each group's
				// entries together, matching the order of the "date" field. If the k counts add up
				// to more than the number of items, get(itemIndex) throws IndexOutOfBoundsException.
				// That exception is not caught by the JSONException handler.
				for(int q=0;q<i;q++){
					NativeDirectorQualityList nl=new NativeDirectorQualityList();
					nl.item=new ArrayList<NativeDirectorQualityitem>();
					nl.date=real[q];
					for(int w=0;w<k[q];w++){
						NativeDirectorQualityitem t=new NativeDirectorQualityitem();

						t.date=p1.item.get(itemIndex).date;
						t.setStockMan=p1.item.get(itemIndex).setStockMan;
						t.setStockManID=p1.item.get(itemIndex).setStockManID;
						t.setStockNumber=p1.item.get(itemIndex).setStockNumber;
						t.reverStockNumber=p1.item.get(itemIndex).reverStockNumber;
						t.totalsetStockNumber=p1.item.get(itemIndex).totalsetStockNumber;
						t.ManAble=p1.item.get(itemIndex).ManAble;
						itemIndex++;
						nl.item.add(t);
					}
					gp.add(nl);
				}
				}else{
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}
		/**
		 * This parses quarterly profit and loss rows into list and chart collections. It returns
		 * null on a non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static NativeProfitLoss parseProfitLoss4(String target) {
			NativeProfitLoss gp = new NativeProfitLoss();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				gp.pic_unit_q=new ArrayList<NativeProfitLossItem>();
				gp.pic_total=new ArrayList<NativeProfitLossItem>();
				gp.list_unit_q=new ArrayList<NativeProfitLossItem>();
				gp.list_total=new ArrayList<NativeProfitLossItem>();
				int len = ja.length();
				for (int q = 0; q < len; q++) {
					NativeProfitLossItem gpu = new NativeProfitLossItem();
					NativeProfitLossItem gpup = new NativeProfitLossItem();
					gpu.data=new String[10];
					gpup.data=new String[3];
					// gpu holds all ten columns for the list view, and gpup holds only c, f and j
					// for the chart. When "yq" is missing, only gpu gets the "-" quarter. gpup's
					// quarter and any missing c/f/j slots stay null.
					if(((JSONObject) ja.get(q)).has("yq")) {
						gpu.quarter=((JSONObject) ja.get(q)).getString("yq").trim();
						gpup.quarter=((JSONObject) ja.get(q)).getString("yq").trim();
					}
					else gpu.quarter="-";
					if(((JSONObject) ja.get(q)).has("a"))
						gpu.data[0]=((JSONObject) ja.get(q)).getString("a").trim();
					else gpu.data[0]="-";
					if(((JSONObject) ja.get(q)).has("b"))
						gpu.data[1]=((JSONObject) ja.get(q)).getString("b").trim();
					else gpu.data[1]="-";
					if(((JSONObject) ja.get(q)).has("c")){
						gpu.data[2]=((JSONObject) ja.get(q)).getString("c").trim();
						gpup.data[0]=((JSONObject) ja.get(q)).getString("c").trim();
					}
					else gpu.data[2]="-";
					if(((JSONObject) ja.get(q)).has("e"))
						gpu.data[3]=((JSONObject) ja.get(q)).getString("e").trim();
					else gpu.data[3]="-";
					if(((JSONObject) ja.get(q)).has("f")){
						gpu.data[4]=((JSONObject) ja.get(q)).getString("f").trim();
						gpup.data[1]=((JSONObject) ja.get(q)).getString("f").trim();
					}
					else gpu.data[4]="-";
					if(((JSONObject) ja.get(q)).has("g"))
						gpu.data[5]=((JSONObject) ja.get(q)).getString("g").trim();
					else gpu.data[5]="-";
					if(((JSONObject) ja.get(q)).has("h"))
						gpu.data[6]=((JSONObject) ja.get(q)).getString("h").trim();
					else gpu.data[6]="-";
					if(((JSONObject) ja.get(q)).has("i"))
						gpu.data[7]=((JSONObject) ja.get(q)).getString("i").trim();
					else gpu.data[7]="-";
					if(((JSONObject) ja.get(q)).has("j")){
						gpu.data[8]=((JSONObject) ja.get(q)).getString("j").trim();
						gpup.data[2]=((JSONObject) ja.get(q)).getString("j").trim();
					}
					else gpu.data[8]="-";
					if(((JSONObject) ja.get(q)).has("k"))
						gpu.data[9]=((JSONObject) ja.get(q)).getString("k").trim();
					else gpu.data[9]="-";
					// Rows with "t" equal to "A" go to the unit/quarter lists, and any other "t"
					// value goes to the totals. A row with no "t" is parsed but then dropped.
					if(((JSONObject) ja.get(q)).has("t")){
						if("A".equals(((JSONObject) ja.get(q)).getString("t").trim())){
							gp.list_unit_q.add(gpu);
							gp.pic_unit_q.add(gpup);
						}else{						
							gp.list_total.add(gpu);
							gp.pic_total.add(gpup);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}
		/**
		 * This parses monthly income into year blocks of at most 12 months. It returns null on a
		 * non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static ArrayList<NativeMISMonthIncome> parseMonthIncome(String target) {
			ArrayList<NativeMISMonthIncome> list=new ArrayList<NativeMISMonthIncome>();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				int len = ja.length();
				// Items are read in blocks of up to 12 per NativeMISMonthIncome. Example: 30 items
				// gives len1 = 3. A block ends early when the first four characters of "a" change
				// from the previous item, and that item then starts the next block; each such
				// early end adds one more block to len1.
				int len1=len/12;
				if(len%12>0)len1++;
				int itemIndex=0;
				for(int q=0;q<len1;q++){
				NativeMISMonthIncome nl=new NativeMISMonthIncome();
				nl.items=new ArrayList<NativeMISMonthIncomeItem>();
				String temp1s="";
				for(int w=0;w<12;w++){
					NativeMISMonthIncomeItem nmmi=new NativeMISMonthIncomeItem();
					// When the "a" field is missing, the block ends and itemIndex does not move
					// forward. The next block then hits the same item again, so every later block
					// ends empty at that point. An empty item array makes get(0) throw
					// JSONException, and the method returns null.
					if(!((JSONObject) ja.get(itemIndex)).has("a")){
						nmmi.date="-";
						break;
					}
					nmmi.date=((JSONObject) ja.get(itemIndex)).getString("a").trim();
					// The first four characters of "a" are treated as the year for the block. A
					// value shorter than four characters throws StringIndexOutOfBoundsException.
					String temp1=((JSONObject) ja.get(itemIndex)).getString("a").trim().substring(0, 4);//年
					// temp1s is empty only for the first item of a block, so a change of year is
					// checked only from the second item on. The item that breaks the block is not
					// added here and is read again as the first item of the next block.
					if(!temp1s.equals(""))
						if(!temp1s.equals(temp1)){len1++;break;}
					nmmi.income=((JSONObject) ja.get(itemIndex)).optString("b","-").trim();
					nmmi.total_income=((JSONObject) ja.get(itemIndex)).optString("c","-").trim();
					nmmi.add_rate=((JSONObject) ja.get(itemIndex)).optString("d","-").trim();
					nmmi.year_add_rate=((JSONObject) ja.get(itemIndex)).optString("e","-").trim();
					nmmi.month_price=((JSONObject) ja.get(itemIndex)).optString("f","-").trim();
					nmmi.total_year_add_rate=((JSONObject) ja.get(itemIndex)).optString("g","-").trim();
					nl.items.add(nmmi);
					// itemIndex only moves forward after an item has been added. Stopping once it
					// reaches len keeps ja.get(itemIndex) within the array. The check at the end of the
					// outer loop also stops any further blocks once the last item is used.
					itemIndex++;
					if(itemIndex>=len)break;
					temp1s=temp1;
				}
				
				list.add(nl);
				if(itemIndex>=len)break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}
		
		/**
		 * This parses support and pressure levels into value-sorted entries. It returns null on a
		 * non-"000" rc, when "item" is missing, or on malformed JSON.
		 */
		public static NativeSupportPress parseSupportPress(String target) {
			NativeSupportPress gp = new NativeSupportPress();
			try {
				JSONObject json = new JSONObject(target);
				json = json.getJSONObject("root");
				if (json.has("rc")
						&& !"000".equals(json.getString("rc"))) {
					return null;
				}
				gp.date=json.optString("date", "-").trim();
				JSONArray ja;
				if (json.has("item"))
					ja = json.getJSONArray("item");
				else
					ja = null;
				if (ja == null)
					return null;
				gp.item = new ArrayList<NativeSupportPressItem>();
				int len = ja.length();
				for (int q = 0; q < len; q++) {
					ArrayList<NativeSupportPressItem> tempList = new ArrayList<NativeSupportPressItem>();
					if (((JSONObject) ja.get(q)).has("a")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("a")
								.trim();
						// Only the current-price entry has isDeal set to true, so after sorting it
						// can still be told apart from the support and pressure levels.
						ii.describe = "現價";
						ii.isDeal = true;
						gp.nowPrice = ((JSONObject) ja.get(q))
								.getString("a").trim();
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("b")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("b")
								.trim();
						ii.describe = "B.Band-(20MA+2σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("c")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("c")
								.trim();
						ii.describe = "B.Band-(20MA+1σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("d")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("d")
								.trim();
						ii.describe = "B.Band-(20MA-1σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("e")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("e")
								.trim();
						ii.describe = "B.Band-(20MA-2σ)";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("f")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("f")
								.trim();
						ii.describe = "CDP-最高值AH";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("g")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("g")
								.trim();
						ii.describe = "CDP-近高值NH";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("h")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("h")
								.trim();
						ii.describe = "CDP-近低值NL";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("i")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("i")
								.trim();
						ii.describe = "CDP-最低值AL";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("j")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("j")
								.trim();
						ii.describe = "三關價-上關";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("k")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("k")
								.trim();
						ii.describe = "三關價-中關";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("l")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("l")
								.trim();
						ii.describe = "三關價-下關";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("m")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("m")
								.trim();
						ii.describe = "240日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("n")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("n")
								.trim();
						ii.describe = "120日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("o")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("o")
								.trim();
						ii.describe = "60日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("p")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("p")
								.trim();
						ii.describe = "20日均價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("q")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("q")
								.trim();
						ii.describe = "240日最高價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("r")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("r")
								.trim();
						ii.describe = "120日最高價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("s")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("s")
								.trim();
						ii.describe = "60日最高價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("t")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("t")
								.trim();
						ii.describe = "240日最低價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("u")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("u")
								.trim();
						ii.describe = "120日最低價";
						tempList.add(ii);
					}
					if (((JSONObject) ja.get(q)).has("v")) {
						NativeSupportPressItem ii = new NativeSupportPressItem();
						ii.value = ((JSONObject) ja.get(q)).getString("v")
								.trim();
						ii.describe = "60日最低價";
						tempList.add(ii);
					}
					// The levels are sorted within each item element only. Sorted results from
					// every element are added one after another to gp.item, and nowPrice is taken
					// from the last element that has "a".
					int t=tempList.size();
					ArrayList<String>Ddtu=new ArrayList<String>();
					// Each row holds value, description and the deal flag as "Y"/"N", so all three
					// fields move together during the sort.
					String[][]dd=new String[tempList.size()][3];
					for(int i=0;i<t;i++){
						String valu=tempList.get(i).value;
						String descr=tempList.get(i).describe;
						String isDeal=tempList.get(i).isDeal==true?"Y":"N";
						dd[i][0]=valu;
						dd[i][1]=descr;
						dd[i][2]=isDeal;
					}
					
					// The bubble sort orders the rows from highest to lowest value. Every value
					// must parse as a float. A non-numeric value such as "-" throws
					// NumberFormatException, which is not caught here.
					for (int ii = 0; ii < t; ii++) // 冒泡排序
					{ 
						for (int i = 0; i < t - ii - 1; i++) {
							if (Float.parseFloat(dd[i+1][0]) > Float
									.parseFloat(dd[i][0])) {
								String a = dd[i+1][0];
								String b = dd[i+1][1];
								String c = dd[i+1][2];
								dd[i + 1][0] = dd[i][0];
								dd[i + 1][1] = dd[i][1];
								dd[i + 1][2] = dd[i][2];
								dd[i][0] = a;
								dd[i][1] = b;
								dd[i][2] = c;
							}
						}

					}
					for(int i=0;i<tempList.size();i++){
						NativeSupportPressItem rrr = new NativeSupportPressItem();
						String a,b;
						boolean c;
						a=dd[i][0];
						b=dd[i][1];
						c=dd[i][2].equals("Y")?true:false;
						rrr.value=a;
						rrr.describe=b;
						rrr.isDeal=c;
						gp.item.add(rrr);
					}
					

				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return gp;
		}




    public static NativeRelateWarrantsList parseWarrantList(String json) {
        JSONObject obj;
        JSONArray jItem;
        NativeRelateWarrantsList data = new NativeRelateWarrantsList();
        try {
            obj = new JSONObject(json);
            obj = obj.getJSONObject("root");
            // A missing "rc" is treated as success. Only an explicit code other than "000" rejects
            // the response.
            if (obj.has("rc") && !"000".equals(obj.getString("rc"))) {
                return null;
            }
            if (obj.has("f")) {
                String tmp = obj.optString("f");
                String[] str = tmp.split(",");
                data.feature_code = new String[str.length];
                data.feature_name = new String[str.length];
                for (int i = 0; i < str.length; i++) {
                    // Each entry is "code name". Without a space, the name slot stays null.
                    String[] token = str[i].split(" ");
                    data.feature_code[i] = token[0];
                    if (token.length > 1) {
                        data.feature_name[i] = token[1];
                    }
                }
            }
            if (obj.has("o")) {
                data.Opt_code = obj.getString("o").trim();
            }
            if (obj.has("item")) {
                jItem = obj.getJSONArray("item");
            } else {
                jItem = null;
            }
            // Without an "item" array, the header fields are still returned and list stays null.
            if (jItem == null) {
                return data;
            }
            data.list = new ArrayList<>();
            int length = jItem.length();
            String tmp;
            for (int i = 0; i < length; i++) {
                NativeRelateWarrants temp = new NativeRelateWarrants();
                if (((JSONObject) jItem.get(i)).has("t")) {
                    tmp = ((JSONObject) jItem.get(i)).getString("t").trim();
                    // Maps the type codes 4, 5 and 8 to display labels. Any other value shows
                    // "--", while a missing "t" leaves the type null.
                    if ("4".equals(tmp)) {
                        temp.type = "認購";
                    } else if ("5".equals(tmp)) {
                        temp.type = "認售";
                    } else if ("8".equals(tmp)) {
                        temp.type = "牛證";
                    } else {
                        temp.type = "--";
                    }
                } else {
                    temp.type = null;
                }

                if (((JSONObject) jItem.get(i)).has("a")) {
                    temp.stock_code = ((JSONObject) jItem.get(i)).getString("a").trim();
                } else {
                    temp.stock_code = null;
                }

                if (((JSONObject) jItem.get(i)).has("b")) {
                    temp.stock_name = ((JSONObject) jItem.get(i)).getString("b").trim();
                } else {
                    temp.stock_name = null;
                }

                if (((JSONObject) jItem.get(i)).has("c")) {
                    temp.price = ((JSONObject) jItem.get(i)).getString("c").trim();
                } else {
                    temp.price = null;
                }

                if (((JSONObject) jItem.get(i)).has("d")) {
                    temp.expire_date = ((JSONObject) jItem.get(i)).getString("d").trim();
                } else {
                    temp.expire_date = null;
                }

                data.list.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }

    public static ArrayList<NativeBuyTreasuryStockObject> parseBuyTreasuryStockList(String json) {
        JSONObject obj;
        JSONArray jItem;
        ArrayList<NativeBuyTreasuryStockObject> list = new ArrayList<>();

        try {
            obj = new JSONObject(json);
            obj = obj.getJSONObject("root");
            if (obj.has("rc") && !"000".equals(obj.getString("rc"))) {
                return null;
            }

            if (obj.has("item")) {
                jItem = obj.getJSONArray("item");
            } else {
                jItem = null;
            }
            // Unlike parseWarrantList, a missing "item" array yields null rather than an empty
            // list.
            if (jItem == null) {
                return null;
            }

            int length = jItem.length();
            for (int i = 0; i < length; i++) {
                NativeBuyTreasuryStockObject temp = new NativeBuyTreasuryStockObject();
                temp.item = new ArrayList<>();

                // Any missing field shows as "-". The six entries keep a fixed display order.
                temp.date = ((JSONObject) jItem.get(i)).optString("a", "-").trim();

                ADJornalItem item0 = new ADJornalItem();
                item0.key = "買回價格區間";
                item0.content = ((JSONObject) jItem.get(i)).optString("b", "-").trim();
                temp.item.add(item0);

                ADJornalItem item1 = new ADJornalItem();
                item1.key = "預定買回期間";
                item1.content = ((JSONObject) jItem.get(i)).optString("c", "-").trim();
                temp.item.add(item1);

                ADJornalItem item2 = new ADJornalItem();
                item2.key = "預定買回股數";
                item2.content = ((JSONObject) jItem.get(i)).optString("d", "-").trim();
                temp.item.add(item2);

                ADJornalItem item3 = new ADJornalItem();
                item3.key = "買回金額上限";
                item3.content = ((JSONObject) jItem.get(i)).optString("e", "-").trim();
                temp.item.add(item3);

                ADJornalItem item4 = new ADJornalItem();
                item4.key = "買回目的";
                item4.content = ((JSONObject) jItem.get(i)).optString("f", "-").trim();
                temp.item.add(item4);

                ADJornalItem item5 = new ADJornalItem();
                item5.key = "執行完畢";
                item5.content = ((JSONObject) jItem.get(i)).optString("g", "-").trim();
                temp.item.add(item5);

                list.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    public static StockinfoFinancialObject parseFinancial(String json) {
        StockinfoFinancialObject itemObject = null;
        // Drops the first eight characters and the last one before parsing; a payload of fewer
        // than nine characters throws here, outside the try, so it is not turned into a null
        // return.
        json = json.substring(8, json.length() - 1);
        Gson gson = new Gson();
        try {
            itemObject = gson.fromJson(json, StockinfoFinancialObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return itemObject;
    }

    public static StockinfoFinancialObject parseStockinfoFinancialCMChip(String json) {
        StockinfoFinancialObject itemObject = null;
        // Same trimming as parseStockinfoFinancial: eight leading characters and one trailing
        // character are cut, and a string that is too short throws before the try is reached.
        json = json.substring(8, json.length() - 1);
        Gson gson = new Gson();
        try {
            // Deserializes into the CMChip subclass, but the method still returns it through the
            // StockinfoFinancialObject type, so callers must cast it to reach the extra fields.
            itemObject = gson.fromJson(json, StockinfoFinancialCMChipObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return itemObject;
    }

    private static void applyTelegramField(byte[] telegramByte, STKItem item) {
        // 解析電報, 分離TAG
        String tag = PacketCodec2.decodeStringRange(telegramByte, 0, 1);

        if (tag.equals("0")) {
            item.code = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("CODE", true);
        } else if (tag.equals("1")) {
            item.marketType = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("MARKET_TYPE", true);
        } else if (tag.equals("2")) {
            item.type = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("TYPE", true);
        } else if (tag.equals("3")) {
            item.name = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("NAME", true);
            // Depends on marketType, so it only sees the right market if tag "1" was applied to
            // this item before tag "3".
            item.name2 = AppConfigHelper.splitStockCode(item.name,item.marketType,item);
        } else if (tag.equals("4")) {
            item.date = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("DATE", true);
            // Dates are read as yyyyMMddHHmmss. Each part that is missing falls back to zeros, so
            // "20240105" gives the hour, minute and second "00".
            try {
                item.year = item.date.substring(0, 4);
            } catch (StringIndexOutOfBoundsException e) {
                item.year = "0000";
            }
            try {
                item.month = item.date.substring(4, 6);
            } catch (StringIndexOutOfBoundsException e) {
                item.month = "00";
            }
            try {
                item.day = item.date.substring(6, 8);
            } catch (StringIndexOutOfBoundsException e) {
                item.day = "00";
            }
            try {
                item.hour = item.date.substring(8, 10);
            } catch (StringIndexOutOfBoundsException e) {
                item.hour = "00";
            }
            try {
                item.minute = item.date.substring(10, 12);
            } catch (StringIndexOutOfBoundsException e) {
                item.minute = "00";
            }
            try {
                item.second = item.date.substring(12, 14);
            } catch (StringIndexOutOfBoundsException e) {
                item.second = "00";
            }
        } else if (tag.equals("5")) {
            try {
                String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                        telegramByte.length - 1);
                // "|" is escaped as a character class because split takes a regex. Fewer than two
                // parts leaves the old currency values in place.
                String[] stockCommand = command.split("[|]");
                if (stockCommand.length >= 2) {
                    item.currencyCode = stockCommand[0];
                    item.currencyName = stockCommand[1];
                }
            } catch (Exception e) {
                item.currencyCode = null;
                item.currencyName = null;
            }
        } else if (tag.equals("8")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            String stockCommand[] = command.split(",");
            // Needs at least three comma fields. If any is missing, all three fields are cleared
            // and the flag is set to "0".
            try {
                item.subjectCode = stockCommand[0];
                item.yesterdayReceive = stockCommand[1];
                item.currentPrice = stockCommand[2];
                item.currentPriceFlag = "1";
            } catch (Exception e) {
                item.subjectCode = null;
                item.yesterdayReceive = null;
                item.currentPrice = null;
                item.currentPriceFlag = "0";
            }
        } else if (tag.equals("a")) {
            item.sell = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("SELL", true);
        } else if (tag.equals("b")) {
            item.buy = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("BUY", true);
        } else if (tag.equals("c")) {
            item.deal = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("DEAL", true);
        } else if (tag.equals("d")) {
            item.hi = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("HI", true);
        } else if (tag.equals("e")) {
            item.low = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("LOW", true);
        } else if (tag.equals("f")) {
            item.volume = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("VOLUME", true);
        } else if (tag.equals("g")) {
            item.yClose = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("YCLOSE", true);
        } else if (tag.equals("h")) {
            item.upPrice = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("UP_PRICE", true);
            // An empty limit price is normalized to "0" after the flag is set, so consumers always
            // see a value.
            if (TextUtils.isEmpty(item.upPrice)) {
                item.upPrice = "0";
            }
        } else if (tag.equals("i")) {
            item.downPrice = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("DOWN_PRICE", true);
            if (TextUtils.isEmpty(item.downPrice)) {
                item.downPrice = "0";
            }
        } else if (tag.equals("j")) {
            item.open = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("OPEN", true);
        } else if (tag.equals("k")) {
            item.cBuy = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("C_BUY", true);
        } else if (tag.equals("l")) {
            item.cSell = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("C_SELL", true);
        } else if (tag.equals("m")) {
            item.cBVolume = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("CB_VOLUME", true);
        } else if (tag.equals("n")) {
            item.cSVolume = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("CS_VOLUME", true);
        } else if (tag.equals("o")) {
            item.classes = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("CLASS", true);
        } else if (tag.equals("p")) {
            item.startDay = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("STARTDAY", true);
        } else if (tag.equals("q")) {
            item.capital = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("CAPITAL", true);
        } else if (tag.equals("r")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            String stockCommand[] = command.split(",");
            // Fields come as price,volume pairs. An odd trailing field is ignored, for example
            // "10,5,11,3,12" gives two levels.
            String buyPrice[] = new String[stockCommand.length / 2];
            String buyVolume[] = new String[stockCommand.length / 2];
            BigDecimal buyVolumeTotal = new BigDecimal(0);
            for (int i = 0; i < stockCommand.length / 2; i++) {
                buyPrice[i] = stockCommand[i * 2];
                buyVolume[i] = stockCommand[i * 2 + 1];
                try {
                    buyVolumeTotal = buyVolumeTotal.add(new BigDecimal(
                            buyVolume[i]));
                } catch (Exception e) {
                    // A volume that is not numeric counts as 0 in the total, and the raw string is
                    // still kept in buyVolume.
                    buyVolumeTotal = buyVolumeTotal.add(new BigDecimal(0));
                }
            }
            item.buyPrice5 = buyPrice;
            item.stkKey.putBoolean("BUY_FIVE", true);
            item.buyVolume5 = buyVolume;
            // With no complete pair, the total shows "--" instead of "0".
            if (stockCommand.length / 2 == 0) {
                item.buyVolumeTotal = "--";
            } else {
                // intValue truncates any fraction and wraps if the total exceeds the int range.
                item.buyVolumeTotal = String.valueOf(buyVolumeTotal
                        .intValue());
            }

        } else if (tag.equals("s")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            String stockCommand[] = command.split(",");
            String sellPrice[] = new String[stockCommand.length / 2];
            String sellVolume[] = new String[stockCommand.length / 2];
            BigDecimal sellVolumeTotal = new BigDecimal(0);
            // Mirrors tag "r" for the sell side: pairs of price and volume, odd leftovers dropped,
            // and unparsable volumes counted as 0.
            for (int i = 0; i < stockCommand.length / 2; i++) {
                sellPrice[i] = stockCommand[i * 2];
                sellVolume[i] = stockCommand[i * 2 + 1];
                try {
                    sellVolumeTotal = sellVolumeTotal.add(new BigDecimal(
                            sellVolume[i]));
                } catch (Exception e) {
                    sellVolumeTotal = sellVolumeTotal.add(new BigDecimal(0));
                }
            }
            item.sellPrice5 = sellPrice;
            item.stkKey.putBoolean("SELL_FIVE", true);
            item.sellVolume5 = sellVolume;
            if (stockCommand.length / 2 == 0) {
                item.sellVolumeTotal = "--";
            } else {
                item.sellVolumeTotal = String
                        .valueOf(sellVolumeTotal.intValue());
            }

        } else if (tag.equals("t")) {
            item.nOffset = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
        } else if (tag.equals("u")) {
            item.reckon = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("RECKON", true);
        } else if (tag.equals("v")) {
            item.status = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("STATUS", true);
        } else if (tag.equals("x")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            String stockCommand[] = command.split(";");
            ArrayList<String[]> subStockCommand = new ArrayList<>();
            try {
                for (int i = 0; i < stockCommand.length; i++) {
                    String[] dest;
                    // .OD 代碼多一欄
                    if (item.code.endsWith(".OD")) {
                        // A code ending in ".OD" carries one more tick column, which is copied
                        // into dest[7]. Note that dest[5] is left null here, and only the catch
                        // fallback fills it with "0".
                        dest = new String[8];
                    } else {
                        dest = new String[7];
                    }
                    String[] src = stockCommand[i]
                            .split(ParserTelegram.FIELD_SEPARATOR);
                    // Copies the first five fields. A tick row with fewer than five fields throws,
                    // and the whole tick list then becomes the single zero fallback row.
                    System.arraycopy(src, 0, dest, 0, 5);
                    // Inserts a colon after the first two characters of the time field, for
                    // example "093015" becomes "09:3015". A time shorter than two characters
                    // throws and falls through to the fallback row.
                    dest[0] = new StringBuilder(dest[0]).insert(2, ":")
                            .toString();
                    dest[6] = "NO";
                    if (item.code.endsWith(".OD")) {
                        System.arraycopy(src, 5, dest, 7, 1);
                    }
                    subStockCommand.add(dest);
                }
            } catch (Exception e) {
                // item has already been dereferenced by the time this catch runs, so the null
                // branch below is never taken.
                if (item != null) {
                    if (item.code != null && item.code.endsWith(".OD")) {
                        subStockCommand.add(new String[]{"0", "0", "0", "0", "0", "0",
                                "NO", "0"});
                    } else {
                        subStockCommand.add(new String[]{"0", "0", "0", "0", "0", "0",
                                "NO"});
                    }
                } else {
                    subStockCommand.add(new String[]{"0", "0", "0", "0", "0", "0",
                            "NO"});
                }
            }
            item.modifyTickData = true;
            item.tick = subStockCommand;
            item.stkKey.putBoolean("TICK", true);
        } else if (tag.equals("y")) {
            item.buyBestFive = PacketCodec2.decodeStringRange(telegramByte,
                    1, telegramByte.length - 1);
            item.stkKey.putBoolean("BESTFIVE", true);
        } else if (tag.equals("z")) {
            item.last = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("LAST", true);
        } else if (tag.equals("B")) {
            item.error = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("ERROR", true);
        } else if (tag.equals("C")) {
            String[] args;
            try {
                args = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1).split(",", 4);
            } catch (Exception e) {
                // The limit of 4 keeps any further commas inside the fourth element. The fallback
                // applies only if decoding throws, so a short payload gives fewer than four
                // elements.
                args = new String[]{"0", "0", "0", "0"};
            }
            item.fictitious = args;
            item.stkKey.putBoolean("FICTITIOUS", true);
        } else if (tag.equals("D")) {
            item.futureDV = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("FUTURE_DV", true);
        } else if (tag.equals("E")) {
            item.ioDishFlag = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("IO_DISH_FLAG", true);
        } else if (tag.equals("F")) {
            item.ioCount = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
        } else if (tag.equals("G")) {
            item.insideVolume = PacketCodec2.decodeStringRange(telegramByte,
                    1, telegramByte.length - 1);
            item.stkKey.putBoolean("INSIDE", true);
        } else if (tag.equals("H")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            // An empty payload leaves the previous extendTick and its flag untouched.
            if (command != null && command.length() > 0) {
                item.extendTick = command.split(";");
                item.stkKey.putBoolean("EXTEND_TICK", true);
            }
        } else if (tag.equals("I")) {
            item.specialTag = new Bundle();
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            // Lines are key=value. Lines without exactly one "=" are skipped. Keys are stored as
            // "I_<key>", and a leading underscore is not doubled.
            String[] subcommand = command.split("\r\n");
            for (String seg : subcommand) {
                String[] segment = seg.split("=");
                if (segment.length == 2) {
                    String key = tag;
                    // An empty key makes charAt(0) throw, and this branch has no catch.
                    key += (segment[0].charAt(0) == '_') ? segment[0] : "_"
                            + segment[0];
                    item.specialTag.putString(key, segment[1]);
                }
            }
        } else if (tag.equals("J")) {
            item.minVolume = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
        } else if (tag.equals("K")) {
            try {
                // A bare "K" tag with no payload defaults the unit to "1000".
                if (telegramByte.length > 1) {
                    item.unit = PacketCodec2.decodeStringRange(telegramByte, 1,
                            telegramByte.length - 1);
                } else {
                    item.unit = "1000";
                }

            } catch (Exception e) {
                item.unit = "1000";
            }
            item.stkKey.putBoolean("UNIT", true);
        } else if (tag.equals("L")) {
            // 小數點
            item.digitFormat = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            item.stkKey.putBoolean("DIGIT_FORMAT", true);
        } else if (tag.equals("M")) {
            String warrant = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            // Either the code alone or the code and name may be present. Only the present parts
            // are flagged.
            String[] warrantSplit = warrant.split(",");
            if (warrantSplit.length > 0) {
                item.warrantCode = warrantSplit[0];
                item.stkKey.putBoolean("WARRANT_CODE", true);
            }
            if (warrantSplit.length > 1) {
                item.warrantName = warrantSplit[1];
                item.stkKey.putBoolean("WARRANT_NAME", true);
            }
        } else if (tag.equals("N")) {
            byte[] byteTemp = PacketCodec2.copyRange(telegramByte, 1, telegramByte.length - 1);
            // The first payload byte is the entry count, read unsigned, so it ranges from 0 to
            // 255. The second byte is stored back as a signed byte, so for example 0xC8 becomes
            // -56.
            item.nSize = byteTemp[0] & 0xff;
            item.nYClose = (byte) (byteTemp[1] & 0xff);
            item.nData = new int[item.nSize];
            for (int j = 0; j < item.nSize; j++) {
                // Entries past the end of the payload stay 0, so nData always has nSize slots even
                // when fewer data bytes arrived.
                if (j < byteTemp.length - 2) {
                    item.nData[j] = byteTemp[j + 2];
                    // nData holds sign-extended bytes, so the comparisons also use (byte) casts.
                    // For example 0xff is -1 on both sides. Without the casts the 0xff, 0xf0 and
                    // 0xf2 checks would never match.
                    if (item.nData[j] == (byte) 0xff
                            || item.nData[j] == (byte) 0x0f
                            || item.nData[j] == (byte) 0xf0) {
                        // 沒資料
                        item.nData[j] = 0;
                    } else if (item.nData[j] == (byte) 0xf2) {
                        item.nData[j] = 2;
                    } else if (item.nData[j] == (byte) 0xf3) {
                        item.nData[j] = 3;
                    }
                }
            }
        } else if (tag.equals("R")) {
            item.productStatus = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
            item.stkKey.putBoolean("PRODUCT_STATUS", true);
        } else if (tag.equals("S")) {
            item.productMessage = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
            item.stkKey.putBoolean("PRODUCT_MESSAGE", true);
        } else if (tag.equals("T")) {
            // Tag "T" writes the same field and flag as tag "S", so whichever arrives last wins.
            item.productMessage = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
            item.stkKey.putBoolean("PRODUCT_MESSAGE", true);
        } else if (tag.equals("U")) { // 商品說明
            String messageArray = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
            String[] messages = messageArray.split("\\|>");
            // Assumes the split yields at least seven parts and that parts four and six each start
            // with one marker character. substring(1) drops that character. A shorter message
            // throws, because this branch has no catch.
            item.alarmProductExplain = messages[4].substring(1) + "\n" + messages[6].substring(1);
            item.stkKey.putBoolean("PRODUCT_EXPLAIN", true);
        } else if (tag.equals("V")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
            String stockCommand[] = command.split("\\;");
            String[] s_CheckSingleSideVolumeDate;
            s_CheckSingleSideVolumeDate = new String[stockCommand.length];
            for (int i = 0; i < stockCommand.length; i++) {
                // Keeps only the first field of each ";" record.
                String src[] = stockCommand[i].split(ParserTelegram.FIELD_SEPARATOR);
                s_CheckSingleSideVolumeDate[i] = src[0];
            }
            item.singleVolume = s_CheckSingleSideVolumeDate;
            item.singleVolumeFlag = true;
        } else if (tag.equals("W")) {
            String pauseDealDataTime = PacketCodec2.decodeStringRange(telegramByte, 1, telegramByte.length - 1);
            // The pause and resume times are stored only when exactly twelve characters arrive,
            // six for each. Any other length leaves the previous values.
            if (pauseDealDataTime.length() == 12) {
                item.pauseDealDateTime = pauseDealDataTime.substring(0, 6);
                item.resumeDealDataTime = pauseDealDataTime.substring(6, 12);
            }
        } else if (tag.equals("X")) {
            String command = PacketCodec2.decodeStringRange(telegramByte, 1,
                    telegramByte.length - 1);
            String stockCommand[] = command.split(";");
            ArrayList<String[]> subStockCommand = new ArrayList<>();
            try {
                for (int i = 0; i < stockCommand.length; i++) {
                    String src[] = stockCommand[i]
                            .split(ParserTelegram.FIELD_SEPARATOR);
                    // Same time formatting as tag "x", except that rows keep every field as
                    // received. Any failure replaces the whole list with one ten-column zero row.
                    src[0] = new StringBuilder(src[0]).insert(2, ":")
                            .toString();
                    subStockCommand.add(src);
                }
            } catch (Exception e) {
                subStockCommand.add(new String[]{"0", "0", "0", "0", "0", "0",
                        "0", "0", "0", "NO"});
            }
            item.modifyTickData = true;
            item.tick = subStockCommand;
            item.stkKey.putBoolean("TICK", true);
        }
        // Reset after every tag, whichever branch ran.
        item.isDelayTagShown = false;
    }


// expected format: {"root":{"stks":[...]}}
    public static ArrayList<SmallNCData> parseStockList(String rawData) {
        try {
            JSONObject jsonData = new JSONObject(rawData);
            if (!((JSONObject) jsonData.get("root")).has("stks")) {
                return null;
            }
            
// for each stock
            JSONArray stksArray = (JSONArray) ((JSONObject) jsonData.get("root")).get("stks");
            ArrayList<SmallNCData> chartData = new ArrayList<>();
            int count = stksArray.length();
            for (int i = 0; i < count; i++) {
                SmallNCData chart = new SmallNCData();
                JSONObject stk = (JSONObject) stksArray.get(i);
                
                chart.code = stk.getString("stk");
                
                if (stk.has("st")) {
                    String st = stk.getString("st").substring(0, 8);
                    chart.startDate = st;
                    try {
                        chart.year = Integer.parseInt(st.substring(0, 4));
                    } catch (StringIndexOutOfBoundsException e) {
                        chart.year = 0;
                    }
                    try {
                        chart.month = Integer.parseInt(st.substring(4, 6));
                    } catch (StringIndexOutOfBoundsException e) {
                        chart.month = 0;
                    }
                    try {
                        chart.day = Integer.parseInt(st.substring(6, 8));
                    } catch (StringIndexOutOfBoundsException e) {
                        chart.day = 0;
                    }
                } else {
                    chart.year = 0;
                    chart.month = 0;
                    chart.day = 0;
                }
                
// parse base times (hhmmhhmm each) and their length in minutes
                if (stk.has("tt")) {
                    String tt = stk.getString("tt");
                    chart.sessionCount = tt.length() / 8; // number of base times
                    for (int j = 0; j < chart.sessionCount; j++) {
                        if (chart.timeRanges == null) {
                            chart.timeRanges = new ArrayList<>();
                        }
                        String base_time = tt.substring(j * 8, (j + 1) * 8);
                        chart.timeRanges.add(base_time);
                        
                        int start_h = Integer.parseInt(base_time.substring(0, 2));
                        int start_min = Integer.parseInt(base_time.substring(2, 4));
                        int close_h = Integer.parseInt(base_time.substring(4, 6));
                        int close_min = Integer.parseInt(base_time.substring(6, 8));
                        
                        if (chart.rangeMinutes == null) {
                            chart.rangeMinutes = new ArrayList<>();
                        }
                        
                        int minute;
                        if (close_h <= start_h) {
                            if (close_h == start_h) {
                                if (close_min >= start_min) {
                                    minute = (close_h - start_h) * 60 + (close_min - start_min);
                                } else {
                                    minute = (close_min - start_min) + 60 * 24;
                                }
                            } else {
                                minute = (close_h + 24 - start_h) * 60 + (close_min - start_min);
                            }
                        } else {
                            minute = (close_h - start_h) * 60 + (close_min - start_min);
                        }
                        chart.rangeMinutes.add(minute);
                        chart.totalMinutes += minute;
                    }
                }
                
                if (stk.has("type")) {
                    chart.type = stk.getInt("type");
                }
                
                if (stk.has("h")) {
                    chart.highText = stk.getString("h"); // day high
                }
                if (stk.has("l")) {
                    chart.lowText = stk.getString("l"); // day low
                }
                if (stk.has("c")) {
                    chart.currentText = stk.getString("c"); // last price
                }
                if (chart.pointMinutes == null) {
                    chart.pointMinutes = new ArrayList<>();
                }
                if (chart.pointPrices == null) {
                    chart.pointPrices = new ArrayList<>();
                }
                
// parse ticks
                if (stk.has("tick")) {
                    JSONArray ja_tick = stk.getJSONArray("tick");
                    int len_tick = ja_tick.length();
                    for (int j = 0; j < len_tick; j++) {
                        JSONObject tick = (JSONObject) ja_tick.get(j);
                        
// check if current index is more than business hours (from base time)
                        if (chart.timeRanges.size() > 1) {
                            int min_start = Integer.parseInt(chart.timeRanges.get(0).substring(4, 6));
                            int sec_start = Integer.parseInt(chart.timeRanges.get(0).substring(6, 8));
                            
                            int hour_dist = Integer.parseInt(chart.timeRanges.get(1).substring(0, 2)) - min_start;
                            int min_dist = Integer.parseInt(chart.timeRanges.get(1).substring(2, 4)) - sec_start;
                            
                            int break_secs = hour_dist * 60 + min_dist;
                            
                            if (!((tick.getInt("t") - 1 > chart.rangeMinutes.get(0) && tick.getInt("t") - 1 < (chart.rangeMinutes.get(0) + break_secs)) || (tick.getInt("t") - 1 > (chart.totalMinutes + break_secs)))) {
                                chart.pointMinutes.add(tick.getInt("t") - 1);
                                float last = Float.parseFloat(tick.getString("c"));
                                chart.pointPrices.add(last);
                                if (last > chart.maxPrice) {
                                    chart.maxPrice = last;
                                }
                                if (chart.minPrice == 0 || last < chart.minPrice) {
                                    chart.minPrice = last;
                                }
                            }
                        } else { // only one base time
                            if (tick.getInt("t") - 1 <= chart.rangeMinutes.get(0)) {
                                chart.pointMinutes.add(tick.getInt("t") - 1);
                                float last = Float.parseFloat(tick.getString("c"));
                                chart.pointPrices.add(last);
                                if (last > chart.maxPrice) {
                                    chart.maxPrice = last;
                                }
                                if (chart.minPrice == 0 || last < chart.minPrice) {
                                    chart.minPrice = last;
                                }
                            }
                        }
                    }
                }
                chartData.add(chart);
            }
            return chartData;
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }
    
// parse condition order list in raw format (columns separated by 0x02, records ended by 0x03)
    public static Bundle parseConditionBundle(String rawData) {
        String r = rawData;
        Bundle condiData = new Bundle();
        if (rawData != null) {
            if (rawData.equals("")) {
                String[] symKey = new String[1];
                String[] symName = new String[1];
                Bundle symName_table = new Bundle();
                condiData.putStringArray("CODE", symKey);
                condiData.putStringArray("NAME", symName);
                condiData.putBundle("NAME_TABLE", symName_table);
                return condiData;
            }
            String[] record = rawData.split(String.valueOf('\u0003'));
            int totalRecord = record.length;
            String[] symKey = new String[totalRecord];
            String[] symName = new String[totalRecord];
            Bundle symName_table = new Bundle();
            int totalSymbol = 0;
            for (int i = 0; i < totalRecord; i++) {
                if (r.indexOf('\u0002') == 0) {
                    r = r.substring(r.indexOf('\u0002') + 1, r.length());
                }
                String orderNum = r.substring(0, r.indexOf('\u0002'));
                r = r.substring(r.indexOf('\u0002') + 1, r.length());
                String itemCode = r.substring(0, r.indexOf('\u0002'));
                r = r.substring(r.indexOf('\u0002') + 1, r.length());
                String conditionType = r.substring(0, r.indexOf('\u0002'));
                r = r.substring(r.indexOf('\u0002') + 1, r.length());
                String conditionVal = r.substring(0, r.indexOf('\u0002'));
                r = r.substring(r.indexOf('\u0002') + 1, r.length());
                String symbolName;
                if (r.indexOf('\u0003') > -1) {
                    symbolName = r.substring(0, r.indexOf('\u0003'));
                    r = r.substring(r.indexOf('\u0003') + 1, r.length());
                } else {
                    symbolName = r;
                }
                
// non duplicated itemcode
                ArrayList<Bundle> itemList;
                if (condiData.containsKey(itemCode)) {
                    itemList = condiData.getParcelableArrayList(itemCode);
                } else {
                    itemList = new ArrayList<>();
                    symKey[totalSymbol] = itemCode;
                    symName[totalSymbol] = symbolName;
                    totalSymbol++;
                }
                
                Bundle item = new Bundle();
                item.putString("ItemCode", itemCode);
                item.putString("ConditionType", conditionType);
                item.putString("ConditionValue", conditionVal);
                item.putString("ConditionCount", "");
                item.putString("ConditionDate", "");
                itemList.add(item);
                condiData.putParcelableArrayList(itemCode, itemList);
            }
            
// cuz symbol name array has additional blank space for duplicated item code, resize the array
            String[] finalSymbol = new String[totalSymbol];
            String[] finalSymbolName = new String[totalSymbol];
            for (int i = 0; i < totalSymbol; i++) {
                finalSymbol[i] = symKey[i];
                finalSymbolName[i] = symName[i];
                symName_table.putString(finalSymbol[i], finalSymbolName[i]);
            }
            condiData.putStringArray("CODE", finalSymbol);
            condiData.putStringArray("NAME", finalSymbolName);
            condiData.putBundle("NAME_TABLE", symName_table);
        }
        return condiData;
    }
    
// parse condition order list
    public static Bundle parseConditionList(String rawData) {
        Bundle condiData = new Bundle();
        if (rawData != null) {
            String[] parts = rawData.split("\r\n", 2);
            String[] symbols = (ParserTelegram.FIELD_SEPARATOR + parts[0]).split(ParserTelegram.RECORD_SEPARATOR);
            String[] symKey = new String[symbols.length];
            String[] symName = new String[symbols.length];
            Bundle symName_table = new Bundle();
            int countSymbol = 0;
            for (String s : symbols) {
                if (!s.equals("") && !s.equals(ParserTelegram.FIELD_SEPARATOR)) {
                    String[] param = s.split(ParserTelegram.FIELD_SEPARATOR);
                    symKey[countSymbol] = param[1];
                    symName[countSymbol] = param[2];
                    countSymbol++;
                    symName_table.putString(param[0], param[1]);
                }
            }
            condiData.putStringArray("CODE", symKey);
            condiData.putStringArray("NAME", symName);
            condiData.putBundle("NAME_TABLE", symName_table);

            if (parts.length > 1) {
                String[] items = parts[1].split(ParserTelegram.RECORD_SEPARATOR);
                for (String s : items) {
                    String[] data = s.split(ParserTelegram.FIELD_SEPARATOR, 10);

                    ArrayList<Bundle> dataList;
                    if (condiData.containsKey(data[1])) {
                        dataList = condiData.getParcelableArrayList(data[1]);
                    } else {
                        dataList = new ArrayList<>();
                    }

                    Bundle x = new Bundle();
                    x.putString("ItemCode", data[1]);
                    x.putString("ConditionType", data[2]);
                    x.putString("ConditionValue", data[3]);
                    x.putString("ConditionCount", data[4]);
                    x.putString("ConditionDate", data[5]);
                    dataList.add(x);
                    condiData.putParcelableArrayList(data[1], dataList);
                }
            }
        }
        return condiData;
    }
    
    public static DiagramData parseDiagram(String symbolCode, String scale, byte[] rawData) {
        DiagramData diagramData = new DiagramData();
        
        diagramData.label = scale;
        diagramData.mode = PacketCodec2.readIntLE(rawData, 0);
        diagramData.rowCount = PacketCodec2.readIntLE(rawData, 4);
        diagramData.columnCount = Math.max(0, Math.min(PacketCodec2.readIntLE(rawData, 8), rawData.length - 12));
        
        String threeDigit = DecimalHelper.extractScale(symbolCode);
        boolean threedecimal = threeDigit != null && !threeDigit.trim().equals("") && Float.parseFloat(threeDigit) > 1f;
        
        if (scale.equals("1") || scale.equals("2")) {
            diagramData.tags = new String[diagramData.columnCount];
            diagramData.units = new String[diagramData.columnCount];
        } else if (scale.equals("3") || scale.equals("4") || scale.equals("8") || scale.equals("9") || scale.equals("A")){
            diagramData.dates = new String[diagramData.columnCount];
            diagramData.labels = new String[diagramData.columnCount];
            diagramData.names = new String[diagramData.columnCount];
            diagramData.tags = new String[diagramData.columnCount];
            diagramData.units = new String[diagramData.columnCount];
            diagramData.openPrices = new double[diagramData.columnCount];
            diagramData.highPrices = new double[diagramData.columnCount];
            diagramData.lowPrices = new double[diagramData.columnCount];
        } else {
            diagramData.dates = new String[diagramData.columnCount];
            diagramData.labels = new String[diagramData.columnCount];
            diagramData.names = new String[diagramData.columnCount];
            diagramData.openPrices = new double[diagramData.columnCount];
            diagramData.highPrices = new double[diagramData.columnCount];
            diagramData.lowPrices = new double[diagramData.columnCount];
        }
        
        diagramData.closePrices = new double[diagramData.columnCount];
        diagramData.volumes = new long[diagramData.columnCount];
        
        String temp;
        String dataBody = StockItemHelper.decodeUtf8Range(rawData, 12, rawData.length - 12);
        for (int i = 0; i < diagramData.columnCount; i++) {
            temp = dataBody.substring(0, dataBody.indexOf(' '));
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());
            if (scale.equals("1") || scale.equals("2")) {
                diagramData.tags[i] = temp.substring(0, 2);
                diagramData.units[i] = temp.substring(2, 4);
            } else if (scale.equals("3") || scale.equals("4") || scale.equals("8") || scale.equals("9") || scale.equals("A")) {
                diagramData.dates[i] = temp.substring(0, 4);
                diagramData.labels[i] = temp.substring(4, 6);
                diagramData.names[i] = temp.substring(6, 8);
                diagramData.tags[i] = temp.substring(8, 10);
                diagramData.units[i] = temp.substring(10, 12);
            } else {
                diagramData.dates[i] = temp.substring(0, 4);
                diagramData.labels[i] = temp.substring(4, 6);
                diagramData.names[i] = temp.substring(6, 8);
            }
            
            if (!scale.equals("1") && !scale.equals("2")) {
                String openPrice = dataBody.substring(0, dataBody.indexOf(' '));
                diagramData.openPrices[i] = Double.parseDouble(openPrice);
                dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

                String highPrice = dataBody.substring(0, dataBody.indexOf(' '));
                diagramData.highPrices[i] = Double.parseDouble(highPrice);
                dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

                String lowPrice = dataBody.substring(0, dataBody.indexOf(' '));
                diagramData.lowPrices[i] = Double.parseDouble(lowPrice);
                dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

                if (threedecimal) {
                    diagramData.openPrices[i] = Float.parseFloat(DecimalHelper.roundTo(String.valueOf(diagramData.openPrices[i]), threeDigit));
                    diagramData.highPrices[i] = Float.parseFloat(DecimalHelper.roundTo(String.valueOf(diagramData.highPrices[i]), threeDigit));
                    diagramData.lowPrices[i] = Float.parseFloat(DecimalHelper.roundTo(String.valueOf(diagramData.lowPrices[i]), threeDigit));
                }
                
                if (i == 0) {
                    diagramData.upperLimit = diagramData.highPrices[i];
                    diagramData.lowerLimit = diagramData.lowPrices[i];
                }
                
                if (diagramData.upperLimit < diagramData.highPrices[i]) {
                    diagramData.upperLimit = diagramData.highPrices[i];
                }
                
                if (diagramData.lowerLimit > diagramData.lowPrices[i]) {
                    diagramData.lowerLimit = diagramData.lowPrices[i];
                }
            }
            
            String lastPrice = dataBody.substring(0, dataBody.indexOf(' '));
            diagramData.closePrices[i] = Double.parseDouble(lastPrice);
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());
            if (threedecimal) {
                diagramData.closePrices[i] = Float.parseFloat(DecimalHelper.roundTo(String.valueOf(diagramData.closePrices[i]), threeDigit));
            }
            
            if (scale.equals("1")) {
                if (i == 0) {
                    diagramData.upperLimit = diagramData.closePrices[i];
                    diagramData.lowerLimit = diagramData.closePrices[i];
                }
                
                if (diagramData.upperLimit < diagramData.closePrices[i]) {
                    diagramData.upperLimit = diagramData.closePrices[i];
                }
                
                if (diagramData.lowerLimit > diagramData.closePrices[i]) {
                    diagramData.lowerLimit = diagramData.closePrices[i];
                }
            }
            
            String vol = dataBody.substring(0, dataBody.indexOf(';'));
            diagramData.volumes[i] = Long.parseLong(vol);
            dataBody = dataBody.substring(dataBody.indexOf(';') + 1, dataBody.length());
        }
        
        if (dataBody.length() > 0) {
            String latestPrice = dataBody.substring(0, dataBody.indexOf(' '));
            diagramData.lastPrice = Double.parseDouble(latestPrice);
            if (threedecimal) {
                diagramData.lastPrice = Float.parseFloat(DecimalHelper.roundTo(String.valueOf(diagramData.lastPrice), threeDigit));
            }
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

            String latestVol = dataBody.substring(0, dataBody.indexOf(' '));
            diagramData.timestamp = Long.parseLong(latestVol);
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

            String serial = dataBody.substring(0, dataBody.indexOf(';'));
            diagramData.prevClose = Double.parseDouble(serial);
        }
        
        return diagramData;
    }
    
// key=value fields; "D" holds one comma separated record per line
    public static Chart2Data parseChartData(STKItem itemData, String rawData) {
        boolean specialDecimal = AppConfigHelper.isMarketType10(null, itemData);
        if (rawData == null || rawData.length() == 0) {
            return null;
        }
        
        Chart2Data chartData = new Chart2Data();
        String[] parts = rawData.split(ParserTelegram.FIELD_SEPARATOR);
        String dataString = null;
        for (String s : parts) {
            if (!s.equals("")) {
                String[] data = s.split("=", 2);
                if (data.length >= 2) {
                    String k = data[0];
                    String v = data[1];
                    if (k.equals("S")) {
                        chartData.code = v;
                    } else if (k.equals("T")) {
                        chartData.enabled = v.equals("Y");
                    } else if (k.equals("C")) {
                        chartData.count = Integer.parseInt(v);
                    } else if (k.equals("D")) {
                        dataString = v;
                    }
                }
            }
        }
        
        if (dataString != null) {
            String[] record = dataString.split("\n");
            int totalRecord = record.length;
            int countDay = 0;
            int countMonth = 0;
            String year = "";
            String month = "";
            
            float h = 0;
            float l = 0;
            for (int i = 0; i < totalRecord; i++) {
                String[] r = record[i].split(",", 6);
                if (i == 0) {
                    chartData.dates = new ArrayList<>();
                    chartData.years = new ArrayList<>();
                    chartData.months = new ArrayList<>();
                    chartData.days = new ArrayList<>();
                    if (r[0].length() > 8) {
                        chartData.hours = new ArrayList<>();
                        chartData.minutes = new ArrayList<>();
                    }
                    chartData.yearCounts = new ArrayList<>();
                    chartData.monthCounts = new ArrayList<>();
                    chartData.opens = new ArrayList<>();
                    chartData.highs = new ArrayList<>();
                    chartData.highTexts = new ArrayList<>();
                    chartData.lows = new ArrayList<>();
                    chartData.lowTexts = new ArrayList<>();
                    chartData.closes = new ArrayList<>();
                    chartData.closeTexts = new ArrayList<>();
                    chartData.volumes = new ArrayList<>();
                    year = r[0].substring(0, 4);
                    month = r[0].substring(0, 6);
                    countDay = 1;
                    countMonth = 1;
                    if (i == totalRecord - 1) {
                        chartData.yearCounts.add(1);
                    }
                    if (i == totalRecord - 1) {
                        chartData.monthCounts.add(1);
                    }
                } else {
                    if (!year.equals(r[0].substring(0, 4))) {
                        year = r[0].substring(0, 4);
                        chartData.yearCounts.add(countDay);
                        countDay = 1;
                    } else {
                        countDay++;
                    }
                    if (i == totalRecord - 1) {
                        chartData.yearCounts.add(countDay);
                    }
                    if (!month.equals(r[0].substring(0, 6))) {
                        month = r[0].substring(0, 6);
                        chartData.monthCounts.add(countMonth);
                        countMonth = 1;
                    } else {
                        countMonth++;
                    }
                    if (i == totalRecord - 1) {
                        chartData.monthCounts.add(countMonth);
                    }
                }
                chartData.years.add(r[0].substring(0, 4));
                chartData.months.add(r[0].substring(4, 6));
                chartData.days.add(r[0].substring(6, 8));
                if (r[0].length() > 8) {
                    chartData.hours.add(r[0].substring(8, 10));
                    chartData.minutes.add(r[0].substring(10, 12));
                }
                if (r.length >= 6) {
                    chartData.opens.add(Float.parseFloat(specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[1]) : r[1]));
                    h = Float.parseFloat(specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[2]) : r[2]);
                    l = Float.parseFloat(specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[3]) : r[3]);
                    chartData.highs.add(h);
                    chartData.lows.add(l);
                    chartData.highTexts.add(String.valueOf(h));
                    chartData.lowTexts.add(String.valueOf(l));

                    float close = Float.parseFloat(specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[4]) : r[4]);
                    String closeString = specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[4]) : r[4];
                    long volume;
                    try {
                        volume = Long.parseLong(r[5]);
                    } catch (NumberFormatException nfe) {
                        volume = (long) Float.parseFloat(r[5]);
                    }

                    chartData.closes.add(close);
                    chartData.closeTexts.add(closeString);
                    if (i == 0) {
                        chartData.maxHigh = h;
                        chartData.maxHighText = String.valueOf(h);
                        chartData.minLow = l;
                        chartData.minLowText = String.valueOf(l);
                        chartData.maxVolume = volume;
                    } else {
                        if (h > chartData.maxHigh) {
                            chartData.maxHigh = h;
                            chartData.maxHighText = String.valueOf(h);
                        }
                        if (l < chartData.minLow) {
                            chartData.minLow = l;
                            chartData.minLowText = String.valueOf(l);
                        }
                        if (volume > chartData.maxVolume) {
                            chartData.maxVolume = volume;
                        }
                    }

                    chartData.volumes.add(volume);
                } else {
                    float close;
                    String closeString;
                    long volume;
                    try {
                        close = Float.parseFloat(specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[1]) : r[1]);
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    closeString = specialDecimal ? StockItemHelper.scaleByTag(itemData.specialTag, r[1]) : r[1];

                    try {
                        volume = Long.parseLong(r[2]);
                    } catch (NumberFormatException nfe) {
                        volume = (long) Float.parseFloat(r[2]);
                    }

                    chartData.closes.add(close);
                    chartData.closeTexts.add(closeString);

                    if (i == 0) {
                        chartData.maxHigh = close;
                        chartData.maxHighText = closeString;
                        chartData.minLow = close;
                        chartData.minLowText = closeString;
                        if (volume > chartData.maxVolume) {
                            chartData.maxVolume = volume;
                        }
                    } else {
                        if (close > chartData.maxHigh) {
                            chartData.maxHigh = close;
                            chartData.maxHighText = closeString;
                        }
                        if (close < chartData.minLow) {
                            chartData.minLow = close;
                            chartData.minLowText = closeString;
                        }
                        if (volume > chartData.maxVolume) {
                            chartData.maxVolume = volume;
                        }
                    }

                    chartData.volumes.add(volume);
                }
            }
        }
        if (chartData.count != chartData.closes.size()) {
            chartData.count = chartData.closes.size();
        }
        return chartData;
    }
    
    public static SortParams parseItemList (String msg) {
        if (msg == null) {
            return null;
        }

        String[] dataArray = msg.split("\n");
        int pageindex = dataArray.length;
        SortParams sortParams = new SortParams();
        sortParams.sortType = pageindex - 1;
        sortParams.groups = new ArrayList<>();
        for (int i = 1; i < pageindex; i++) {
            String[] stockDataArray = dataArray[i].split("_");
            Row stockRow = new Row();
            try {
                stockRow.code = stockDataArray[0];
                stockRow.name = stockDataArray[1];
                stockRow.sellPrice = stockDataArray[2];
                stockRow.canBuyCount = stockDataArray[3];
                stockRow.priceDifference = stockDataArray[4];
                stockRow.deal = stockDataArray[5];
                stockRow.totalSellCount = stockDataArray[6];
                stockRow.status = stockDataArray[7];
                stockRow.date = stockDataArray[8];
                stockRow.premium = stockDataArray[9];
                sortParams.groups.add(stockRow);
            } catch (Exception e) {
                return null;
            }
        }

        return sortParams;
    }


    public static ColumnInfo parseColumnInfo(String data) {
        if (data == null) {
            return null;
        }
        ColumnInfo columnInfo = new ColumnInfo();
        if (data.contains("200")) {
            columnInfo.rows = new ArrayList();
            columnInfo.columns = new ArrayList();
            String[] strArr = data.split("\n");
            columnInfo.type = strArr.length;
            int i2 = 0;
            String str2 = strArr[1].split(",")[0];
            columnInfo.rows.add(columnInfo.columns);
            for (int i3 = 0; i3 < columnInfo.type; i3++) {
                if (i3 == 0) {
                    columnInfo.id = strArr[0].split(",")[0].split("=")[1];
                    columnInfo.name = strArr[0].split(",")[1].split("=")[1];
                } else {
                    FunctionIds funId = new FunctionIds();
                    String[] strArr2 = strArr[i3].split(",");
                    funId.funcId = strArr2[0].trim();
                    if (strArr2[0].equals("")) {
                        columnInfo.enabled = true;
                    }
                    else {
                        funId.funcName = strArr2[1].trim();
                        funId.funcUrl = strArr2[2].trim();
                        funId.funcType = strArr2[3].trim();
                        funId.funcParam = strArr2[4].trim();
                        if (str2.equals(funId.funcId)) {
                            columnInfo.rows.get(i2).add(funId);
                        } else {
                            str2 = funId.funcId;
                            i2++;
                            columnInfo.columns = new ArrayList();
                            columnInfo.columns.add(funId);
                            columnInfo.rows.add(columnInfo.columns);
                        }
                    }
                }
            }
        } else {
            String[] strArr3 = data.split("\n");
            columnInfo.id = strArr3[0].split(",")[0].split("=")[1];
            columnInfo.name = strArr3[0].split(",")[1].split("=")[1];
            columnInfo.type = 0;
        }
        return columnInfo;
    }

    public static ColumnIds parseFieldList(String str) {
        if (str == null) {
            return null;
        }
        ColumnIds columnIds = new ColumnIds();
        String[] fields = str.split("_");
        columnIds.columnType = fields.length;
        columnIds.columns = new ArrayList();
        columnIds.extras = new Bundle();
        for (int fi = 0; fi < columnIds.columnType; fi++) {
            Column column = new Column();
            try {
                column.name = fields[fi];
                if (fi == 0 || fi == 1 || fi == 8 || fi == 9 || fi == 10) {
                    column.format = FunctionIds.EMPTY_ID;
                    column.visible = false;
                } else {
                    if (fi == 2) {
                        column.format = FunctionIds.ID_35;
                    } else if (fi == 3) {
                        column.format = FunctionIds.ID_36;
                    } else if (fi == 4) {
                        column.format = FunctionIds.ID_37;
                    } else if (fi == 5) {
                        column.format = FunctionIds.ID_38;
                    } else if (fi == 6) {
                        column.format = FunctionIds.ID_39;
                    } else if (fi == 7) {
                        column.format = FunctionIds.ID_40;
                    } else {
                        column.format = FunctionIds.EMPTY_ID;
                    }
                    column.visible = true;
                }
                columnIds.extras.putBoolean(ColumnIds.keys[fi], false);
                columnIds.columns.add(column);
            } catch (Exception e2) {
                return null;
            }
        }
        return columnIds;
    }

    public static Bundle parsePacketHeader(byte[] data) {
        if (data == null || data.length < 41) {
            return null;
        }
        Bundle packet = new Bundle();
        packet.putString("NAME", PacketCodec2.decodeStringRange(data, 0, 21));
        packet.putByteArray("VERSION", PacketCodec2.copyRange(data, 21, 15));
        packet.putInt("SIZE", PacketCodec2.readIntLE(data, 36));
        packet.putByte("STATUS", data[40]);
        if (data[40] == 1) {
            int size = packet.getInt("SIZE");
            if (size < 0 || size > data.length - 41) {
                return null;
            }
            packet.putByteArray("DATA", PacketCodec2.copyRange(data, 41, size));
        }
        return packet;
    }

    public static TickData parseTickPacket(byte[] data) {
        if (data == null || PacketCodec2.decodeString(data).isEmpty()) {
            return null;
        }
        TickData tickData = new TickData();
        tickData.pageIndex = PacketCodec2.readIntLE(data, 0);
        tickData.columnCount = PacketCodec2.readIntLE(data, 4);
        tickData.rowCount = PacketCodec2.readIntLE(data, 8);
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList tags = new ArrayList();
        ArrayList units = new ArrayList();
        ArrayList items = new ArrayList();
        byte[] tail = Arrays.copyOfRange(data, 12, data.length);
        String[] rows = PacketCodec2.decodeString(tail).split(";");
        long lastTag = 0;
        for (int i3 = 0; i3 < rows.length; i3++) {
            TickItem item = new TickItem();
            String[] parts = rows[i3].split(" ");
            item.price = parts[0];
            item.priceText = parts[0];
            item.priceValue = parts[0];
            item.volume = parts[1];
            item.volumeText = parts[1];
            item.volumeValue = parts[1];
            if (lastTag < Long.parseLong(parts[1])) {
                lastTag = Long.parseLong(parts[1]);
            }
            items.add(item);
        }
        tickData.items = items;
        int offset = 12;
        int si = 0;
        for (int i = 12; i < data.length; i++) {
            if (data[i] == 32) {
                names.add(PacketCodec2.decodeStringRange(data, offset, i - offset));
                values.add(names.get(si));
                offset = i + 1;
            } else if (data[i] == 59) {
                units.add(PacketCodec2.decodeStringRange(data, offset, i - offset));
                tags.add(units.get(si));
                if (lastTag < Long.parseLong((String) tags.get(si))) {
                    lastTag = Long.parseLong((String) tags.get(si));
                }
                offset = i + 1;
                si++;
            }
        }
        tickData.names = names;
        tickData.values = values;
        tickData.units = units;
        tickData.tags = tags;
        tickData.sequence = lastTag;
        return tickData;
    }

    public static TickData parseQuoteRows(byte[] data) {
        if (data == null) {
            return null;
        }
        TickData result = new TickData();
        result.pageIndex = PacketCodec2.readIntLE(data, 0);
        result.pageCount = PacketCodec2.readIntLE(data, 4);
        result.rowCount = PacketCodec2.readIntLE(data, 8);
        String payload = PacketCodec2.decodeStringRange(data, 12, data.length - 12);
        ArrayList list = new ArrayList();
        String[] rows = payload.split(";");
        int rowLimit = Math.min(result.rowCount, rows.length);
        for (int i3 = 0; i3 < rowLimit; i3++) {
            String[] columns = rows[i3].split(ParserTelegram.FIELD_SEPARATOR);
            if (columns[0].length() == 6) {
                columns[0] = new StringBuilder(columns[0]).insert(2, ":").insert(5, ":").toString();
            } else if (columns[0].length() == 4) {
                columns[0] = new StringBuilder(columns[0]).insert(2, ":").toString();
            }
            list.add(columns);
        }
        result.rows = list;
        return result;
    }

    public static TickData parseFlaggedQuoteRows(byte[] data, boolean hasExtraKind) {
        if (data == null) {
            return null;
        }
        TickData result = new TickData();
        result.pageIndex = PacketCodec2.readIntLE(data, 0);
        result.pageCount = PacketCodec2.readIntLE(data, 4);
        result.rowCount = PacketCodec2.readIntLE(data, 8);
        String payload = PacketCodec2.decodeStringRange(data, 12, data.length - 12);
        ArrayList list = new ArrayList();
        String[] rows = payload.split(";");
        int rowLimit = Math.min(result.rowCount, rows.length);
        for (int i3 = 0; i3 < rowLimit; i3++) {
            String[] columns;
            if (hasExtraKind) {
                columns = new String[8];
            } else {
                columns = new String[7];
            }
            String[] src = rows[i3].split(ParserTelegram.FIELD_SEPARATOR);
            System.arraycopy(src, 0, columns, 0, 6);
            columns[6] = "";
            if (columns[0].length() == 6) {
                columns[0] = new StringBuilder(columns[0]).insert(2, ":").insert(5, ":").toString();
            }
            if (hasExtraKind) {
                System.arraycopy(src, 6, columns, 7, 1);
            }
            list.add(columns);
        }
        result.rows = list;
        return result;
    }

    public static CatalogQuery buildCodeTable(String str, String str2, String str3) {
        if (str == null) {
            return null;
        }
        DecimalFormat df = new DecimalFormat("#.####");
        String[] fullKey = str.split("\r\n");
        CatalogQuery linked = new CatalogQuery();
        linked.state = new Bundle();
        linked.extras = new Bundle();
        linked.tags = new ArrayList();

        int[] origAmount = new int[fullKey.length - 1];

        for (int i = 0; i < fullKey.length - 1; i++) {
            if (fullKey[i].contains("=")) {
                String[] orig = fullKey[i].split("=");
                String key_log = orig[0];
                boolean needNet;

                if (i == 0) {
                    key_log = key_log.substring(key_log.length() - 8, key_log.length());
                    if (key_log.contains("") || key_log.contains("")) {
                        needNet = false;
                    } else {
                        needNet = true;
                        key_log = key_log.substring(key_log.length() - 6, key_log.length());
                    }
                } else {
                    needNet = true;
                }

                if (key_log.contains("") || key_log.contains("")) {
                    needNet = false;
                }

                linked.tags.add(key_log);
                origAmount[i] = Integer.parseInt(orig[1].split(",")[0]);

                // number of price entries that follow in this line
                int amount = Integer.parseInt(orig[1].split(",")[0]);
                ArrayList<String> priceStrs = new ArrayList();
                ArrayList<String> pricesKey = new ArrayList();

                String day;

                if (key_log.startsWith("*")) {
                    day = key_log.substring(4, 5);
                } else {
                    day = key_log.substring(3, 4);
                }

                String index;

                if (key_log.startsWith("*")) {
                    index = key_log.substring(5, 7);
                } else {
                    index = key_log.substring(4, 6);
                }

                String output;

                if (key_log.startsWith("*")) {
                    if (!needNet) {
                        output = key_log.substring(7, 9);
                    } else {
                        output = "";
                    }
                } else {
                    if (!needNet) {
                        output = key_log.substring(6, 8);
                    } else {
                        output = "";
                    }
                }

                String startIndex = StockItemHelper.codeToLetter(index, true);
                String endIndex = StockItemHelper.codeToLetter(index, false);

                String[] orig2 = orig[1].split(",");

                for (int t = 1; t < amount + 1; t++) {
                    String[] newOrig2 = orig2[t].split(":");
                    String num;
                    String num2;

                    if (newOrig2[1].equals("0")) {
                        num2 = newOrig2[0];
                        num = df.format(new BigDecimal(newOrig2[0]));
                    } else {
                        num2 = newOrig2[0];
                        StringBuffer sb = new StringBuffer(num2);
                        sb.insert(sb.length() - Integer.parseInt(newOrig2[1]), ".");
                        num = df.format(new BigDecimal(sb.toString()));
                    }

                    //create name
                    StringBuilder sbName = new StringBuilder();

                    if (fullKey[i].startsWith("*")) {
                        sbName.append(str3);
                        sbName.append(index);
                        sbName.append(output);
                        sbName.append("");
                        sbName.append(num);
                    } else {
                        sbName.append(str3);
                        sbName.append(index);
                        sbName.append(output);
                        sbName.append("");
                        sbName.append(num);
                    }

                    StringBuilder sbKey = new StringBuilder();

                    if (fullKey[i].startsWith("*")) {
                        sbKey.append("*");
                    }

                    if (needNet) {
                        sbKey.append(str2);
                    }
                    else {
                        sbKey.append(str2.substring(0, str2.length() - 1));
                        if (output.startsWith("")) {
                            switch (output) {
                                case "F1":
                                    sbKey.append("");
                                    break;
                                case "F2":
                                    sbKey.append("");
                                    break;
                                case "F3":
                                    sbKey.append("");
                                    break;
                                case "F4":
                                    sbKey.append("");
                                    break;
                                case "F5":
                                    sbKey.append("");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            sbKey.append(output.substring(1, output.length()));
                        }
                    }
                    sbKey.append(num2);

                    STKItem psdcode = new STKItem();
                    psdcode.code = sbKey.toString() + startIndex + day + "";
                    psdcode.name = sbName.toString() + "";
                    priceStrs.add(psdcode.name);
                    pricesKey.add(psdcode.code);

                    STKItem psdcode2 = new STKItem();
                    psdcode2.code = sbKey.toString() + endIndex + day + "";
                    psdcode2.name = sbName.toString() + "";
                    priceStrs.add(psdcode2.name);
                    pricesKey.add(psdcode2.code);
                }

                linked.extras.putStringArrayList(key_log, pricesKey);
                linked.state.putStringArrayList(key_log, priceStrs);
            }
        }
        return linked;
    }

    public static ChartParams parseMinuteChart(STKItem item, byte[] data) {
        boolean hasForeignData;
        ChartParams chartParams = new ChartParams();
        chartParams.visible = true;
        String payload = PacketCodec2.decodeString(data);
        String[] fields = payload.split(ParserTelegram.RECORD_SEPARATOR);

        BaseBundle bundle = item.specialTag;
        String losetyouDealSizeStr = "";

        if (bundle != null && bundle.containsKey(""))
            losetyouDealSizeStr = item.specialTag.getString("");

        if (losetyouDealSizeStr != null && !losetyouDealSizeStr.trim().equals("") && Float.parseFloat(losetyouDealSizeStr) > 1)
            hasForeignData = true;
        else
            hasForeignData = false;

        for (int a = 0; a < fields.length; a++) {
            String[] splitedFields = fields[a].split("=");
            if (splitedFields.length == 2) {
                if (splitedFields[0].equals("")) {
                    chartParams.label = splitedFields[1];
                } else if (splitedFields[0].equals("")) {
                    String value = splitedFields[1];

                    chartParams.count = Integer.parseInt(value.substring(0, 1));
                    String line = value.substring(1);
                    chartParams.title = line;
                    chartParams.grid = new int[chartParams.count][4];

                    // each entry holds four two-digit numbers
                    for (int j = 0; j < chartParams.count; j++) {
                        chartParams.grid[j][0] = Integer.parseInt(line.substring(0, 2));
                        chartParams.grid[j][1] = Integer.parseInt(line.substring(2, 4));
                        chartParams.grid[j][2] = Integer.parseInt(line.substring(4, 6));
                        chartParams.grid[j][3] = Integer.parseInt(line.substring(6, 8));
                        line = line.substring(8);
                    }
                } else if (splitedFields[0].equals("")) {
                    chartParams.step = Integer.parseInt(splitedFields[1]);
                } else if (splitedFields[0].equals("")) {
                    chartParams.enabled = splitedFields[1].equals("0");
                } else if (splitedFields[0].equals("")) {
                    chartParams.visible = splitedFields[1].equals("");
                } else if (splitedFields[0].equals("")) {
                    String[] fenFields = splitedFields[1].trim().split("\n");
                    chartParams.values = new double[fenFields.length][8];
                    chartParams.type = chartParams.values.length;

                    double maxVolume = 0;
                    double maxAmplitude = 0;
                    double minAmplitude = 0;

                    for (int b = 0; b < fenFields.length; b++) {
                        String[] fenValueFields = fenFields[b].split(",");

                        // 0. hour 1. min
                        chartParams.values[b][2] = Double.parseDouble(fenValueFields[0]);

                        chartParams.values[b][0] = (int) (chartParams.grid[0][0] + (chartParams.grid[0][1] + chartParams.values[b][2]) / 60);
                        chartParams.values[b][1] = (int) ((chartParams.grid[0][1] + chartParams.values[b][2]) % 60);

                        if (fenValueFields.length == 3) {
                            chartParams.values[b][3] = Double.parseDouble(fenValueFields[1]);
                            chartParams.values[b][4] = Double.parseDouble(fenValueFields[1]);
                            chartParams.values[b][5] = Double.parseDouble(fenValueFields[1]);
                            chartParams.values[b][6] = Double.parseDouble(fenValueFields[1]);
                            chartParams.values[b][7] = Double.parseDouble(fenValueFields[2]);
                        } else if (fenValueFields.length == 6) {
                            chartParams.values[b][3] = Double.parseDouble(fenValueFields[1]);
                            chartParams.values[b][4] = Double.parseDouble(fenValueFields[2]);
                            chartParams.values[b][5] = Double.parseDouble(fenValueFields[3]);
                            chartParams.values[b][6] = Double.parseDouble(fenValueFields[4]);
                            chartParams.values[b][7] = Double.parseDouble(fenValueFields[5]);
                        }

                        if (hasForeignData) {
                            chartParams.values[b][3] = Double.parseDouble(NumberUtil.multiply(String.valueOf(chartParams.values[b][3]), losetyouDealSizeStr));
                            chartParams.values[b][4] = Double.parseDouble(NumberUtil.multiply(String.valueOf(chartParams.values[b][4]), losetyouDealSizeStr));
                            chartParams.values[b][5] = Double.parseDouble(NumberUtil.multiply(String.valueOf(chartParams.values[b][5]), losetyouDealSizeStr));
                            chartParams.values[b][6] = Double.parseDouble(NumberUtil.multiply(String.valueOf(chartParams.values[b][6]), losetyouDealSizeStr));
                        }

                        if (b == 0) {
                            maxVolume = chartParams.values[b][4];
                            minAmplitude = chartParams.values[b][5];
                        }

                        if (maxAmplitude < chartParams.values[b][7]) {
                            maxAmplitude = chartParams.values[b][7];
                        }

                        if (maxVolume < chartParams.values[b][4]) {
                            maxVolume = chartParams.values[b][4];
                        }

                        if (minAmplitude > chartParams.values[b][5]) {
                            minAmplitude = chartParams.values[b][5];
                        }
                    }

                    chartParams.timestamp = (long) maxAmplitude;
                    chartParams.maxValue = maxVolume;
                    chartParams.minValue = minAmplitude;
                }
            }
        }

        if (chartParams.values != null && chartParams.values.length > 0) {
            if (chartParams.maxValue == 0) {
                for (int p = 0; p < chartParams.values.length; p++) {
                    if (chartParams.maxValue < chartParams.values[p][2]) {
                        chartParams.maxValue = chartParams.values[p][2];
                    }
                }
            }

            if (chartParams.minValue == 0) {
                for (int p = 0; p < chartParams.values.length; p++) {
                    if (chartParams.minValue > chartParams.values[p][2]) {
                        chartParams.minValue = chartParams.values[p][2];
                    }
                }
            }
        }

        return chartParams;
    }



    /**
     * Returns null for a missing or short buffer, and also when no record yields a value. Each
     * record becomes one NCData with its session layout, its bars, and the running extremes over
     * those bars.
     */
    public static ArrayList<NCData> parseNcData(STKItem stkItem, byte[] bArr) {
        boolean ismarket10 = AppConfigHelper.isMarketType10(null, stkItem);
        if (bArr == null || bArr.length < 4) {
            return null;
        }
        // The first 4 bytes are a header that is not read here. Only the text after it is decoded
        // and split into records.
        int length = bArr.length - 4;
        byte[] bArr2 = new byte[length];
        System.arraycopy(bArr, 4, bArr2, 0, length);
        String[] split = StockItemHelper.decodeUtf8(bArr2).split(ParserTelegram.RECORD_SEPARATOR);
        if (split.length == 0) {
            return null;
        }
        ArrayList<NCData> arrayList = null;
        for (String obj : split) {
            if (obj.length() >= 4) {
                // Everything before the first "S=" in a record is dropped, so field parsing starts
                // at the symbol key.
                String obj2 = obj.substring(obj.indexOf("S="), obj.length());
                if (obj2.length() != 0) {
                    String obj3 = null;
                    NCData nCData = new NCData();
                    for (String obj4 : obj2.split(ParserTelegram.TAG_SEPARATOR)) {
                        String str;
                        if (obj4.length() != 0) {
                            String[] split2 = obj4.split("=");
                            String str2 = split2[0];
                            if (split2.length >= 2) {
                                str = split2[1];
                            } else {
                                str = "";
                            }
                            if (str2.equals("S")) {
                                nCData.symbol = str;
                            } else if (str2.equals("D")) {
                                nCData.date = str;
                                try {
                                    // A date shorter than 8 characters leaves the parts it cannot
                                    // reach at 0 and does not abort the record. For example,
                                    // "2024" gives year 2024, month 0 and day 0.
                                    nCData.year = Integer.parseInt(str.substring(0, 4));
                                } catch (StringIndexOutOfBoundsException e) {
                                    nCData.year = 0;
                                }
                                try {
                                    nCData.month = Integer.parseInt(str.substring(4, 6));
                                } catch (StringIndexOutOfBoundsException e2) {
                                    nCData.month = 0;
                                }
                                try {
                                    nCData.day = Integer.parseInt(str.substring(6, 8));
                                } catch (StringIndexOutOfBoundsException e3) {
                                    nCData.day = 0;
                                }
                            } else if (str2.equals("B")) {
                                // The first character is the session count (0 to 9). It is
                                // followed by one 8-character HHMMHHMM block per session. For
                                // example, "209001130" followed by "13301500" gives two sessions.
                                nCData.segmentCount = Integer.parseInt(str.substring(0, 1));
                                nCData.totalMinutes = 0;
                                for (int i3 = 0; i3 < nCData.segmentCount; i3++) {
                                    if (nCData.labels == null) {
                                        nCData.labels = new ArrayList();
                                    }
                                    // each session is HHMMHHMM (start, end)
                                    String substring = str.substring((i3 * 8) + 1, ((i3 + 1) * 8) + 1);
                                    nCData.labels.add(substring);
                                    int parseInt = Integer.parseInt(substring.substring(0, 2));
                                    int parseInt2 = Integer.parseInt(substring.substring(2, 4));
                                    int parseInt3 = Integer.parseInt(substring.substring(4, 6));
                                    int parseInt4 = Integer.parseInt(substring.substring(6, 8));
                                    if (nCData.segmentMinutes == null) {
                                        nCData.segmentMinutes = new ArrayList();
                                    }
                                    // End hour after start hour: the length is whole hours plus
                                    // the minute difference. For example, 0900 to 1330 gives 4*60
                                    // + 30 - 0 = 270 minutes.
                                    if (parseInt3 > parseInt) {
                                        parseInt3 -= parseInt;
                                        parseInt4 = ((parseInt3 * 60) + parseInt4) - parseInt2;
                                    } else if (parseInt3 == parseInt) {
                                        // Same hour with the end minute before the start minute is
                                        // read as wrapping a full day. For example, 0930 to 0915
                                        // gives 15 - 30 + 1440 = 1425.
                                        if (parseInt4 < parseInt2) {
                                            parseInt4 = ((parseInt4 - parseInt2) + 1440);
                                        } else {
                                            parseInt4 = (((parseInt3 - parseInt) * 60) + parseInt4) - parseInt2;
                                        }
                                    } else {
                                        // session crosses midnight
                                        parseInt4 = (((((parseInt3 + 24) - parseInt) * 60) + parseInt4) - parseInt2);
                                    }
                                    nCData.segmentMinutes.add(Integer.valueOf(parseInt4));
                                    // totalMinutes is the sum of all session lengths. It is reset
                                    // to 0 above each time a "B" field is read.
                                    nCData.totalMinutes += parseInt4;
                                }
                                // the chart reads the sessions, their minutes and the day's minutes under these names
                                nCData.timeRanges = nCData.labels;
                                nCData.marks = nCData.segmentMinutes;
                                nCData.count = nCData.totalMinutes;
                            } else if (str2.equals("L")) {
                                String[] split3 = str.split(",");
                                // The value must hold at least two comma-separated parts.
                                nCData.rangeFirst = split3[0];
                                nCData.rangeSecond = split3[1];
                            } else if (str2.equals("V")) {
                                // ignored
                            } else {
                                if (str2.equals("O")) {
                                    nCData.hasOpenFlag = true;
                                    if (str.equals(("Y"))) {
                                        nCData.reversed = true;
                                    } else if (str.equals("Y")) {
                                        nCData.reversed = true;
                                    }
                                } else if (str2.equals("C")) {
                                    obj3 = str;
                                } else if (str2.equals("H")) {
                                    try {
                                        nCData.hValue = Integer.parseInt(str);
                                    } catch (NumberFormatException e4) {
                                        nCData.hValue = 0;
                                    }
                                } else if (str2.equals("T")) {
                                    nCData.tFlag = str.equals("1");
                                }
                            }
                        }
                    }
                    // With no "O" field the record counts as open. An "O" field with any value
                    // other than "Y" leaves it closed.
                    if (!nCData.hasOpenFlag) {
                        nCData.reversed = true;
                    }
                    nCData.indexes = new ArrayList();
                    nCData.openPrices = new ArrayList();
                    nCData.highPrices = new ArrayList();
                    nCData.lowPrices = new ArrayList();
                    nCData.closePrices = new ArrayList();
                    nCData.dates = new ArrayList();
                    nCData.volumes = new ArrayList();
                    nCData.times = new ArrayList();
                    nCData.extraValues = new ArrayList();
                    nCData.extraLabels = new ArrayList<>();
                    // Symbols ending in ".OD" carry a seventh per-bar column. Its extremes start
                    // at 0, so maxValueOd never falls below 0 and minValueOd never rises above 0.
                    if (nCData.symbol.endsWith(".OD")) {
                        nCData.maxValueOd = 0.0d;
                        nCData.minValueOd = 0.0d;
                        nCData.maxLabelOd = "";
                        nCData.minLabelOd = "";
                    }
                    if (obj3 != null && obj3.length() > 0) {
                        boolean z = false;
                        boolean lowSet = false;
                        // The "C" value holds one bar per line. The first column is always the
                        // integer time.
                        for (String obj42 : obj3.split("\n")) {
                            String[] split2;
                            if (nCData.symbol.endsWith(".OD")) {
                                // The split limit keeps any further commas inside the last column.
                                split2 = obj42.split(",", 7);
                            } else {
                                split2 = obj42.split(",", 6);
                            }
                            nCData.indexes.add(Integer.valueOf(Integer.parseInt(split2[0])));
                            // A bar with 6 or 7 columns is time, open, high, low, close, volume,
                            // with the optional extra column. Any shorter bar is time, price,
                            // volume. For those bars the open is null, and high, low and close all
                            // take the price.
                            if (split2.length == 6 || split2.length == 7) {
                                ArrayList arrayList2 = nCData.openPrices;
                                String str3;
                                // For market type 10 every price string is rescaled by the item's
                                // specialTag before parsing, and the rescaled text is what gets
                                // stored.
                                if (ismarket10) {
                                    str3 = StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]);
                                } else {
                                    str3 = split2[1];
                                }
                                arrayList2.add(Double.valueOf(Double.parseDouble(str3)));
                            } else {
                                nCData.openPrices.add(null);
                            }
                            if (split2.length == 6 || split2.length == 7) {
                                double parseDouble = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[2]) : split2[2]);
                                nCData.highPrices.add(Double.valueOf(parseDouble));
                                // z marks that highPrice has been seeded. The first bar sets it
                                // unconditionally, and later bars replace it only when strictly
                                // greater, so ties keep the earliest time.
                                if (z) {
                                    if (parseDouble > nCData.highPrice) {
                                        nCData.highPrice = parseDouble;
                                        nCData.highIndex = Integer.parseInt(split2[0]);
                                        nCData.highLabel = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[2]) : split2[2];
                                    }
                                } else {
                                    nCData.highPrice = parseDouble;
                                    nCData.highIndex = Integer.parseInt(split2[0]);
                                    nCData.highLabel = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[2]) : split2[2];
                                    z = true;
                                }
                            } else {
                                double parseDouble2 = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]) : split2[1]);
                                nCData.highPrices.add(Double.valueOf(parseDouble2));
                                if (z) {
                                    if (parseDouble2 > nCData.highPrice) {
                                        nCData.highPrice = parseDouble2;
                                        nCData.highIndex = Integer.parseInt(split2[0]);
                                    }
                                } else {
                                    nCData.highPrice = parseDouble2;
                                    nCData.highIndex = Integer.parseInt(split2[0]);
                                    z = true;
                                }
                            }
                            if (split2.length == 6 || split2.length == 7) {
                                double parseDouble3 = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[3]) : split2[3]);
                                nCData.lowPrices.add(Double.valueOf(parseDouble3));
                                // lowSet mirrors z for lowPrice. Ties keep the earliest
                                // bar.
                                if (lowSet) {
                                    if (parseDouble3 < nCData.lowPrice) {
                                        nCData.lowPrice = parseDouble3;
                                        nCData.lowIndex = Integer.parseInt(split2[0]);
                                        nCData.lowLabel = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[3]) : split2[3];
                                    }
                                } else {
                                    nCData.lowPrice = parseDouble3;
                                    nCData.lowIndex = Integer.parseInt(split2[0]);
                                    nCData.lowLabel = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[3]) : split2[3];
                                    lowSet = true;
                                }
                            } else {
                                double parseDouble4 = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]) : split2[1]);
                                nCData.lowPrices.add(Double.valueOf(parseDouble4));
                                if (lowSet) {
                                    if (parseDouble4 < nCData.lowPrice) {
                                        nCData.lowPrice = parseDouble4;
                                        nCData.lowIndex = Integer.parseInt(split2[0]);
                                    }
                                } else {
                                    nCData.lowPrice = parseDouble4;
                                    nCData.lowIndex = Integer.parseInt(split2[0]);
                                    lowSet = true;
                                }
                            }
                            double closeValue;
                            String closeText;
                            if (split2.length == 6 || split2.length == 7) {
                                closeText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[4]) : split2[4];
                                closeValue = Double.parseDouble(closeText);
                                nCData.dates.add(closeText);
                            } else {
                                closeText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]) : split2[1];
                                closeValue = Double.parseDouble(closeText);
                                nCData.dates.add(closeText);
                            }
                            nCData.closePrices.add(Double.valueOf(closeValue));
                            float volume;
                            String str7;
                            if (split2.length == 6 || split2.length == 7) {
                                try {
                                    volume = Float.parseFloat(split2[5].trim());
                                    str7 = split2[5].trim();
                                } catch (NumberFormatException e5) {
                                    volume = (long) Float.parseFloat(split2[5]);
                                    str7 = split2[5];
                                }
                            } else {
                                try {
                                    volume = Float.parseFloat(split2[2]);
                                    str7 = split2[2];
                                } catch (NumberFormatException e6) {
                                    volume = (long) Float.parseFloat(split2[2]);
                                    str7 = split2[2];
                                }
                            }
                            // The volume is compared with the maxVolume value already held by the
                            // NCData. It is not reset in this method.
                            if (volume > nCData.maxVolume) {
                                nCData.maxVolume = volume;
                                nCData.maxVolumeText = str7;
                            }
                            nCData.volumes.add(Float.valueOf(volume));
                            nCData.hasVolumeData = nCData.isSecond = true;
                            nCData.times.add(str7);
                            // Only ".OD" bars can reach 7 columns, because other bars are split
                            // with a limit of 6.
                            if (split2.length > 6) {
                                double extraValue = Double.parseDouble(split2[6]);
                                nCData.extraValues.add(Double.valueOf(extraValue));
                                nCData.extraLabels.add(split2[6]);
                                if (extraValue > nCData.maxValueOd) {
                                    nCData.maxValueOd = extraValue;
                                    nCData.maxLabelOd = split2[6];
                                }
                                if (extraValue < nCData.minValueOd) {
                                    nCData.minValueOd = extraValue;
                                    nCData.minLabelOd = split2[6];
                                }
                            }
                        }
                    }
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                    }
                    arrayList.add(nCData);
                }
            }
        }
        return arrayList;
    }

    /**
     * Layout: a 4-byte little-endian count, then count records of at least 46 bytes each. Returns
     * null on any size mismatch, so a partly read result is never returned.
     */
    public static String[][] parseRecordTable(byte[] bArr) {
        if (bArr == null || bArr.length < 4) {
            return null;
        }
        int count = PacketCodec2.readIntLE(bArr, 0);
        // Caps count by the smallest possible record size, so a corrupt count cannot allocate a
        // huge array. For example, 96 bytes allow (96 - 4) / 46 = 2 records.
        if (count < 0 || count > (bArr.length - 4) / 46) {
            return null;
        }
        String[][] records = new String[count][7];
        int i4 = 4;
        // Records are stored from the last index down, so the first record in the buffer ends up
        // at records[count - 1].
        for (int i6 = count - 1; i6 > -1; i6--) {
            if (i4 + 46 > bArr.length) {
                return null;
            }
            // The fixed part is a 15-byte text at offset 0, four little-endian lengths at offsets
            // 15, 19, 23 and 27, and a 15-byte text at offset 31.
            records[i6][0] = StockItemHelper.decodeUtf8Range(bArr, i4, 15);
            int len1 = PacketCodec2.readIntLE(bArr, i4 + 15);
            int len2 = PacketCodec2.readIntLE(bArr, i4 + 19);
            int len3 = PacketCodec2.readIntLE(bArr, i4 + 23);
            int len4 = PacketCodec2.readIntLE(bArr, i4 + 27);
            if (len1 < 0 || len2 < 0 || len3 < 0 || len4 < 0
                    || (long) len1 + len2 + len3 + len4 > bArr.length - (i4 + 46)) {
                return null;
            }
            records[i6][1] = StockItemHelper.decodeUtf8Range(bArr, i4 + 31, 15);
            int i11 = i4 + 46;

            records[i6][2] = StockItemHelper.decodeUtf8Range(bArr, i11, len1);
            int i12 = i11 + len1;

            records[i6][3] = StockItemHelper.decodeUtf8Range(bArr, i12, len2);
            int i13 = i12 + len2;

            records[i6][4] = StockItemHelper.decodeUtf8Range(bArr, i13, len3);
            int i14 = i13 + len3;

            records[i6][5] = StockItemHelper.decodeUtf8Range(bArr, i14, len4);
            i4 = i14 + len4;
            // Every row repeats the total record count in column 6.
            records[i6][6] = Integer.toString(count);
        }
        return records;
    }

    /**
     * Layout: a 4-byte type, a 4-byte day count, then text records. In order they are names,
     * the month of the reply (underlying code and period), underlying quote and call names,
     * followed by alternating option items.
     */
    public static OptionData parseOptionData(byte[] bArr) {
        if (bArr == null || bArr.length < 8) {
            return null;
        }
        int readIntLilt = PacketCodec2.readIntLE(bArr, 0);
        int days = PacketCodec2.readIntLE(bArr, 4);
        // Bounding days by the buffer length keeps the two arrays below from growing beyond the
        // input size.
        if (days < 0 || days > bArr.length) {
            return null;
        }
        String[] strikes = new String[days];
        String[] putNames = new String[days];
        String decodeUtf8 = StockItemHelper.decodeUtf8Range(bArr, 8, bArr.length - 8);
        if (decodeUtf8 == null) {
            return null;
        }
        String[] split = decodeUtf8.split(ParserTelegram.RECORD_SEPARATOR);
        OptionData optionData = new OptionData();
        boolean z = true;
        for (int i3 = 0; i3 < split.length; i3++) {
            String[] split2 = split[i3].split(ParserTelegram.FIELD_SEPARATOR);
            if (i3 == 0) {
                // The stored option type is twice the header value.
                optionData.setOptionType(readIntLilt * 2);
                optionData.setDays(days);
                // Each name gets an "Opt" prefix. For example, "A,B" becomes {"OptA","OptB"}.
                String[] names = split[i3].trim().split(",");
                StringBuilder builder = new StringBuilder();
                for (int i4 = 0; i4 < names.length; i4++) {
                    if (i4 == names.length - 1) {
                        builder.append("Opt");
                        builder.append(names[i4]);
                    } else {
                        builder.append("Opt");
                        builder.append(names[i4]);
                        builder.append(",");
                    }
                }
                optionData.setPutNames(builder.toString().split(","));
            } else if (i3 == 1) {
                optionData.setUnderlyingCode(split[i3].trim());
                optionData.setPeriod(split[i3].trim());
            } else if (i3 == 2) {
                STKItem sTKItem = new STKItem();
                for (int i4 = 0; i4 < split2.length; i4++) {
                    if (split2[i4].length() != 0) {
                        String substring = split2[i4].substring(0, 1);
                        String substring2 = split2[i4].substring(1);
                        if (substring.equals("0")) {
                            sTKItem.code = substring2;
                        } else if (substring.equals("1")) {
                            sTKItem.marketType = substring2;
                        } else if (substring.equals("2")) {
                            sTKItem.type = substring2;
                        } else if (substring.equals("3")) {
                            sTKItem.name = substring2;
                            String marketType = sTKItem.marketType;
                            if (marketType != null) {
                                try {
                                    if (marketType.equals("03")) {
                                        // For market 03 the name is split before the first '0' or
                                        // '1' character. 9999 stands in for "not found", so the
                                        // other index wins. A name with neither character keeps
                                        // name2 unset.
                                        int indexOf = substring2.indexOf("0");
                                        int indexOf2 = substring2.indexOf("1");
                                        if (-1 != indexOf || -1 != indexOf2) {
                                            if (indexOf == -1) {
                                                indexOf = 9999;
                                            }
                                            if (indexOf2 == -1) {
                                                indexOf2 = 9999;
                                            }
                                            if (indexOf2 <= indexOf) {
                                                indexOf = indexOf2;
                                            }
                                            sTKItem.name2 = new String[]{substring2.substring(0, indexOf), substring2.substring(indexOf)};
                                        }
                                    } else if ((sTKItem.marketType.equals("04") || sTKItem.marketType.equals("10")) && substring2.lastIndexOf("月") > -1) {
                                        sTKItem.name2 = new String[]{substring2.substring(0, substring2.lastIndexOf("月")), substring2.substring(substring2.lastIndexOf("月") + 1, substring2.length())};
                                    } else if (sTKItem.marketType.equals("05") && substring2.indexOf("ADR") > -1) {
                                        sTKItem.name2 = new String[]{substring2.substring(0, substring2.indexOf("ADR")), substring2.substring(substring2.indexOf("ADR"), substring2.length())};
                                    }
                                } catch (Exception unused) {
                                }
                            }
                        } else if (substring.equals("4")) {
                            sTKItem.date = substring2;
                            // The time field is expected as yyyyMMddHHmmss, 14 characters.
                            sTKItem.year = substring2.substring(0, 4);
                            sTKItem.month = substring2.substring(4, 6);
                            sTKItem.day = substring2.substring(6, 8);
                            sTKItem.hour = substring2.substring(8, 10);
                            sTKItem.minute = substring2.substring(10, 12);
                            sTKItem.second = substring2.substring(12, 14);
                        } else if (substring.equals("c")) {
                            sTKItem.deal = substring2;
                        } else if (substring.equals("g")) {
                            sTKItem.yClose = substring2;
                        } else if (substring.equals("h")) {
                            sTKItem.upDnPrice = substring2;
                        } else if (substring.equals("i")) {
                            sTKItem.downPrice = substring2;
                        }
                    }
                }
                StockItemHelper.calculateUpDnFlagAndRange(sTKItem);

                optionData.setUnderlying(sTKItem);
            } else if (i3 == 3) {
                optionData.setCallNames(split[i3].trim().split(","));
            } else {
                STKItem sTKItem2 = new STKItem();
                for (int i5 = 0; i5 < split2.length; i5++) {
                    if (split2[i5].length() != 0) {
                        String substring3 = split2[i5].substring(0, 1);
                        String substring4 = split2[i5].substring(1);
                        if (substring3.equals("0")) {
                            sTKItem2.code = substring4;
                        } else if (substring3.equals("1")) {
                            sTKItem2.marketType = substring4;
                        } else if (substring3.equals("2")) {
                            sTKItem2.type = substring4;
                        } else if (substring3.equals("3")) {
                            sTKItem2.name = substring4;
                            try {
                                if (sTKItem2.marketType != null && sTKItem2.marketType.equals("03")) {
                                    int indexOf3 = substring4.indexOf("0");
                                    int indexOf4 = substring4.indexOf("1");
                                    if (-1 != indexOf3 || -1 != indexOf4) {
                                        if (indexOf3 == -1) {
                                            indexOf3 = 9999;
                                        }
                                        if (indexOf4 == -1) {
                                            indexOf4 = 9999;
                                        }
                                        if (indexOf4 <= indexOf3) {
                                            indexOf3 = indexOf4;
                                        }
                                        sTKItem2.name2 = new String[]{substring4.substring(0, indexOf3), substring4.substring(indexOf3)};
                                    }
                                } else if (sTKItem2.marketType != null && ((sTKItem2.marketType.equals("04") || sTKItem2.marketType.equals("10")) && substring4.lastIndexOf("月") > -1)) {
                                    sTKItem2.name2 = new String[]{substring4.substring(0, substring4.lastIndexOf("月")), substring4.substring(substring4.lastIndexOf("月") + 1, substring4.length())};
                                } else if (sTKItem2.marketType != null && sTKItem2.marketType.equals("05") && substring4.indexOf("ADR") > -1) {
                                    sTKItem2.name2 = new String[]{substring4.substring(0, substring4.indexOf("ADR")), substring4.substring(substring4.indexOf("ADR"), substring4.length())};
                                }
                            } catch (Exception unused2) {
                            }
                        } else if (substring3.equals("4")) {
                            sTKItem2.date = substring4;
                            sTKItem2.year = substring4.substring(0, 4);
                            sTKItem2.month = substring4.substring(4, 6);
                            sTKItem2.day = substring4.substring(6, 8);
                            sTKItem2.hour = substring4.substring(8, 10);
                            sTKItem2.minute = substring4.substring(10, 12);
                            sTKItem2.second = substring4.substring(12, 14);
                        } else if (substring3.equals("a")) {
                            sTKItem2.sell = substring4;
                        } else if (substring3.equals("b")) {
                            sTKItem2.buy = substring4;
                        } else if (substring3.equals("c")) {
                            sTKItem2.deal = substring4;
                        } else if (substring3.equals("d")) {
                            sTKItem2.hi = substring4;
                        } else if (substring3.equals("e")) {
                            sTKItem2.low = substring4;
                        } else if (substring3.equals("f")) {
                            sTKItem2.volume = substring4;
                        } else if (substring3.equals("g")) {
                            sTKItem2.yClose = substring4;
                        } else if (substring3.equals("h")) {
                            sTKItem2.upPrice = substring4;
                        } else if (substring3.equals("i")) {
                            sTKItem2.downPrice = substring4;
                        } else if (substring3.equals("j")) {
                            sTKItem2.open = substring4;
                        } else {
                            if (substring3.equals("p")) {
                                sTKItem2.startDay = substring4;
                            } else if (substring3.equals("E")) {
                                sTKItem2.ioDishFlag = substring4;
                            } else if (substring3.equals("R")) {
                                sTKItem2.productStatus = substring4;
                            }
                        }
                        // This check runs after every field once a status is present, but z lets
                        // the flag be set at most once per chain.
                        if (sTKItem2.productStatus != null) {
                            long production_status;
                            try {
                                production_status = Long.parseLong(sTKItem2.productStatus);
                            } catch (Exception e) {
                                e.printStackTrace();
                                production_status = 0;
                            }
                            // bit 0x100 of the product status marks the whole option chain, once
                            if ((production_status & 256) > 0 && z) {
                                optionData.selected = true;
                                z = false;
                            }
                        }
                    }
                }
                // Items from record 4 onward alternate. An even offset fills the strike slot and
                // an odd offset fills the month slot, both at index offset / 2. For example,
                // record 7 is offset 3, which fills month slot 1.
                int i8 = i3 - 4;
                optionData.putName(i8, sTKItem2.code);
                if (i8 % 2 == 0) {
                    optionData.putCodeIndex(sTKItem2.code, i8 / 2);
                    // Slots past the day count are skipped. The item is still registered through
                    // putName, the index maps and putItem.
                    if (i8 / 2 < strikes.length) {
                        strikes[i8 / 2] = sTKItem2.code;
                    }
                } else {
                    // Integer division already floors here, so this equals i8 / 2.
                    optionData.putTypeIndex(sTKItem2.code, (int) Math.floor((double) (i8 / 2)));
                    if (i8 / 2 < putNames.length) {
                        putNames[i8 / 2] = sTKItem2.code;
                    }
                }
                StockItemHelper.calculateUpDnFlagAndRange(sTKItem2);


                StockItemHelper.calculateFlapRange(sTKItem2);
                // Items are keyed by code, so a repeated code replaces the earlier item.
                optionData.putItem(sTKItem2.code, sTKItem2);
            }
        }
        optionData.setStrikes(strikes);

        optionData.setMonths(putNames);
        return optionData;
    }

    /**
     * The first line is the title. Each further line is name_code_market_value. Lines in market
     * "U" (any case) go to items and all others go to extraItems.
     */
    public static ListingGroup parseGroupedResult(String str) {
        ListingGroup ListingGroup = new ListingGroup();
        String str2 = "U";
        ListingGroup.items = new ArrayList();
        ListingGroup.extraItems = new ArrayList();
        String[] split = str.split("\n");
        ListingGroup.title = split[0];
        // startIndex is the number of lines including the title, not an item position.
        ListingGroup.startIndex = split.length;
        int i = ListingGroup.startIndex;
        int i2 = 1;
        while (i2 < i) {
            try {
                QuoteItem quoteItem = new QuoteItem();
                String[] split2 = split[i2].split("_");
                quoteItem.name = split2[0];
                quoteItem.code = split2[1];
                quoteItem.market = split2[2];
                quoteItem.value = split2[3];
                if (quoteItem.market.equalsIgnoreCase(str2)) {
                    ListingGroup.items.add(quoteItem);
                } else {
                    ListingGroup.extraItems.add(quoteItem);
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("parsePHot ERROE=check the line number ");
                sb.append(i2);
                System.err.println(sb.toString());
                e.printStackTrace();
            }
            i2++;
        }
        // endIndex counts only the "U" items, not the extra items.
        ListingGroup.endIndex = ListingGroup.items.size();
        return ListingGroup;
    }

    /**
     * With z set, the buffer starts with a little-endian start index and a total count (8 bytes).
     * Without it, both are 1 and the unit is cleared.
     */
    public static StockBatch parseStockItems(byte[] bArr, boolean z) {
        if (bArr == null || bArr.length <= 0) {
            return null;
        }
        StockBatch recordGroup = new StockBatch();
        byte[] bArr2 = bArr;
        int i = 0;
        if (true == z) {
            if (bArr.length < 8) {
                return null;
            }
            recordGroup.startIndex = PacketCodec2.readIntLE(bArr, 0);
            recordGroup.totalCount = PacketCodec2.readIntLE(bArr2, 4);
            bArr2 = PacketCodec2.copyRange(bArr2, 8, bArr2.length - 8);
        } else {
            recordGroup.startIndex = 1;
            recordGroup.totalCount = 1;
        }
        recordGroup.items = new ArrayList();
        STKItem stkItem = new STKItem();
        stkItem.stkKey = new Bundle();
        if (!z) {
            stkItem.unit = null;
        }
        int length = bArr2.length;
        int i4 = 0;
        // fields are separated by 0x02, items by 0x03 0x02
        for (int i5 = 0; i5 < length; i5++) {
            byte b = bArr2[i5];
            if (b == 2) {
                applyTelegramField(PacketCodec2.copyRange(bArr2, i4, i5 - i4), stkItem);
                i4 = i5 + 1;
            } else {
                // The end of an item is a 0x03 byte followed by 0x02, or the last byte of the
                // buffer.
                if (i5 == length - 1 || (b == 3 && bArr2[i5 + 1] == 2)) {
                    applyTelegramField(PacketCodec2.copyRange(bArr2, i4, i5 - i4), stkItem);
                    recordGroup.items.add(stkItem);
                    if (z) {
                        // Derived fields are refreshed only for batches that carry the header.
                        StockItemHelper.refreshDerivedFields(stkItem);
                    }
                    i4 = i5 + 2;
                    // Skips the 0x02 that follows 0x03, so the next field starts two bytes on.
                    i5++;
                    // No fresh item is created when the terminator ends exactly at the buffer end,
                    // so no empty trailing item is started.
                    if (i5 != length - 1) {
                        stkItem = new STKItem();
                        stkItem.stkKey = new Bundle();
                    }
                }
            }
        }
        // Prices are rescaled only after every item is parsed, because each item's market type and
        // tag come from its own fields.
        while (i < recordGroup.items.size()) {
            STKItem stkItem2 = recordGroup.items.get(i);


            if (AppConfigHelper.isMarketType10(null, stkItem2)) {
                StockItemHelper.scaleItemPrices(stkItem2.specialTag, stkItem2);
            }
            i++;
        }
        return recordGroup;
    }


    /**
     * Layout: a 4-byte header int at offset 0, a 4-byte item count at offset 4, then text from
     * byte 8 to the end. Items are split by ITEM_SEPARATOR and fields by FIELD_SEPARATOR.
     */
    public static QuoteListResult parseQuoteList(byte[] bArr) {
        if (bArr == null) {
            return new QuoteListResult();
        }
        QuoteListResult result = new QuoteListResult();
        result.totalCount = ByteConverter.readInt(bArr, 0);
        int n = ByteConverter.readInt(bArr, 4);
        result.itemCount = n;
        // A zero count returns a fresh empty list, so the total just read is not kept.
        if (n == 0) {
            return new QuoteListResult();
        }
        result.items = new ArrayList<>();
        String body = PacketCodec2.decodeStringRange(bArr, 8, bArr.length - 8);
        for (String str : body.split(ParserTelegram.ITEM_SEPARATOR)) {
            // Empty pieces, such as those from a trailing separator, add no item.
            if (str.length() != 0) {
                STKItem sTKItem = new STKItem();
                for (String str2 : str.split(ParserTelegram.FIELD_SEPARATOR)) {
                    // An empty field is skipped because substring(0, 1) would throw on it. Tags
                    // with no branch here are ignored.
                    if (str2.length() != 0) {
                        // The first character tags which item field the rest of the text holds
                        String substring = str2.substring(0, 1);
                        String substring2 = str2.substring(1);
                        if (substring.equals("0")) {
                            sTKItem.code = substring2;
                        } else if (substring.equals("1")) {
                            sTKItem.marketType = substring2;
                        } else if (substring.equals("2")) {
                            sTKItem.type = substring2;
                        } else if (substring.equals("3")) {
                            sTKItem.name = substring2;
                        } else if (substring.equals("B")) {
                            sTKItem.error = substring2;
                        } else if (substring.equals("I")) {
                            sTKItem.specialTag = new Bundle();
                            // Each CRLF-separated line is "key=value". Lines with no '=' or more
                            // than one '=' are dropped, so a value can never contain '='.
                            for (String str3 : substring2.split("\r\n")) {
                                String[] split = str3.split("=");
                                if (split.length == 2) {
                                    sTKItem.specialTag.putString(split[0], split[1]);
                                }
                            }
                        } else if (substring.equals("K")) {
                            // The split never yields null here, so an empty field sets unit to ""
                            // rather than "1000".
                            String str4 = substring2 == null ? "1000" : substring2;
                            try {
                                sTKItem.unit = str4;
                            } catch (Exception e) {
                                sTKItem.unit = "1000";
                            }
                        }
                    }
                }
                result.items.add(sTKItem);
            }
        }
        return result;
    }

    /**
     * The header line reads "title,status,?,rowCount[,altRowCount]". z2 picks rowCount as the row
     * limit; otherwise altRowCount is the limit. Rows are read up to the smaller of that limit and
     * the number of lines after the header. Any bad header or bad row makes the whole result null.
     */
    public static SearchResult parseTable(String str, boolean z, boolean z2) {
        if (str == null)
            return null;
        String[] split3 = str.split("\n");
        SearchResult table = new SearchResult();
        try {
            split3[0].length();
            String[] split4 = split3[0].split(",");
            table.tab = split4[0].trim();
            // The status is checked as a number: a header where it is not returns null.
            Integer.parseInt(split4[1].trim());
            // This counts every line after the header, even blank ones.
            table.pageCount = split3.length - 1;
            table.leftCount = split3[0].split(",")[3].trim();
            if (split3[0].split(",").length == 5)
                table.rightCount = split3[0].split(",")[4].trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        table.items = new ArrayList<>();
        if (z2) {
            // Outside the try, so a non-numeric rowCount throws to the caller instead of returning
            // null.
            int parseInt = Integer.parseInt(table.leftCount);
            if (parseInt <= table.pageCount) {
                for (int i3 = 1; i3 < parseInt + 1; i3++) {
                    AlertItemInfo row = new AlertItemInfo();
                    String[] split2 = split3[i3].split(",");
                    try {
                        int length = split2.length;
                        // With z set, a 3-column row is read as code,name,category. Without z it
                        // falls to the code,name,value branch further down.
                        if (z && z2 && length == 3) {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            // A 4-character category is split two plus two, for example "0312"
                            // becomes category "03" and subCategory "12". In the 4-column form
                            // only the first two are kept.
                            if (split2[2].trim().length() == 4) {
                                row.marketType = split2[2].trim().substring(0, 2);
                                row.type = split2[2].trim().substring(2, 4);
                            } else
                                row.marketType = split2[2].trim();
                            table.items.add(row);
                        } else if (length == 4) {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            if (split2[2].trim().length() == 4) {
                                row.marketType = split2[2].trim().substring(0, 2);
                            } else {
                                row.marketType = split2[2].trim();
                            }
                            row.productType = split2[3].trim();
                            table.items.add(row);
                        } else if (length == 3) {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            row.productType = split2[2].trim();
                            table.items.add(row);
                        } else {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            table.items.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                for (int i4 = 1; i4 < table.pageCount + 1; i4++) {
                    AlertItemInfo row = new AlertItemInfo();
                    String[] split = split3[i4].split(",");
                    try {
                        int length2 = split.length;
                        if (z && z2 && length2 == 3) {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            if (split[2].trim().length() == 4) {
                                row.marketType = split[2].trim().substring(0, 2);
                            } else {
                                row.marketType = split[2].trim();
                            }
                            table.items.add(row);
                        } else if (length2 == 4) {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            if (split[2].trim().length() == 4) {
                                row.marketType = split[2].trim().substring(0, 2);
                            } else {
                                row.marketType = split[2].trim();
                            }
                            row.productType = split[3].trim();
                            table.items.add(row);
                        } else if (length2 == 3) {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            row.productType = split[2].trim();
                            table.items.add(row);
                        } else {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            table.items.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } else {
            // altRowCount is only set by a 5-field header. Without it this parse throws to the
            // caller.
            int parseInt2 = Integer.parseInt(table.rightCount);
            if (parseInt2 <= table.pageCount) {
                for (int i5 = 1; i5 < parseInt2 + 1; i5++) {
                    AlertItemInfo row = new AlertItemInfo();
                    String[] split5 = split3[i5].split(",");
                    try {
                        // Any third column is taken as the value. Columns after the third are
                        // ignored.
                        if (split5.length > 2) {
                            row.code = split5[0].trim();
                            row.name = split5[1].trim();
                            row.productType = split5[2].trim();
                            table.items.add(row);
                        } else {
                            row.code = split5[0].trim();
                            row.name = split5[1].trim();
                            table.items.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                for (int i6 = 1; i6 < table.pageCount + 1; i6++) {
                    AlertItemInfo row = new AlertItemInfo();
                    String[] split6 = split3[i6].split(",");
                    try {
                        if (split6.length > 2) {
                            row.code = split6[0].trim();
                            row.name = split6[1].trim();
                            row.productType = split6[2].trim();
                            table.items.add(row);
                        } else {
                            row.code = split6[0].trim();
                            row.name = split6[1].trim();
                            table.items.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return table;
    }

    /**
     * The header reads "title,status,total,rowCount[,note[,remark]]". Each following line
     * contributes its first two columns as code and name, and all data lines are read regardless
     * of rowCount.
     */
    public static CatalogQuery parseRecords(String str, boolean z) {
        if (str == null) {
            return null;
        }
        String[] split = str.split("\n");
        CatalogQuery group = new CatalogQuery();
        try {
            split[0].length();
            String[] split2 = split[0].split(",");
            group.title = split2[0].trim();
            // status and total are checked as numbers: a header where they are not returns null.
            Integer.parseInt(split2[1].trim());
            group.pageSize = Integer.parseInt(split2[2].trim());
            group.name = split[0].split(",")[3].trim();
            int headerLength = split[0].split(",").length;
            if (headerLength == 6) {
                group.subtitle = split[0].split(",")[4].trim();
                group.hint = split[0].split(",")[5].trim();
            } else if (headerLength == 5) {
                group.subtitle = split[0].split(",")[4].trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        group.items = new ArrayList<>();
        for (int i = 1; i < split.length; i++) {
            AlertItemInfo row = new AlertItemInfo();
            // Outside the try: a data line with fewer than two columns throws to the caller.
            row.code = split[i].split(",")[0].trim();
            row.name = split[i].split(",")[1].trim();
            group.items.add(row);
        }
        return group;
    }

    /**
     * Data lines are "code,name,groupKey". The result lists group keys in order of first
     * appearance along runs. For each key it gives the codes and names of every line with that
     * key, in line order.
     */
    public static CatalogQuery parseGroupedRecords(String str) {
        if (str == null) {
            return null;
        }
        String[] split = str.split("\n");
        CatalogQuery group = new CatalogQuery();
        try {
            split[0].length();
            String[] split2 = split[0].split(",");
            group.title = split2[0].trim();
            // status and total are checked as numbers: a header where they are not returns null.
            Integer.parseInt(split2[1].trim());
            group.pageSize = Integer.parseInt(split2[2].trim());
            group.name = split[0].split(",")[3].trim();
            int headerLength = split[0].split(",").length;
            if (headerLength == 6) {
                group.subtitle = split[0].split(",")[4].trim();
                group.hint = split[0].split(",")[5].trim();
            } else if (headerLength == 5) {
                group.subtitle = split[0].split(",")[4].trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int length = split.length;
        // The first group key comes from the first data line, so at least one data line is needed.
        String trim = split[1].split(",")[2].trim();
        group.state = new Bundle();
        group.extras = new Bundle();
        group.tags = new ArrayList<>();
        group.tags.add(trim);
        // Collect each group key (third column) where it changes from the previous line
        for (int i = 1; i < length; i++) {
            if (!trim.equals(split[i].split(",")[2].trim())) {
                trim = split[i].split(",")[2].trim();
                group.tags.add(trim);
            }
        }
        int size = group.tags.size();
        for (int i2 = 0; i2 < size; i2++) {
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> arrayList2 = new ArrayList<>();
            for (int i3 = 1; i3 < length; i3++) {
                if (group.tags.get(i2).equals(split[i3].split(",")[2].trim())) {
                    arrayList2.add(split[i3].split(",")[0].trim());
                    arrayList.add(split[i3].split(",")[1].trim());
                }
            }
            group.extras.putStringArrayList(group.tags.get(i2), arrayList2);
            group.state.putStringArrayList(group.tags.get(i2), arrayList);
        }
        return group;
    }

    /**
     * Each CRLF line is "KEY=value". Known keys are copied into the bundle; USERID and QAC update
     * CommonInfo statics instead. Unknown keys are ignored.
     */
    public static Bundle parseLoginReply(Context context, byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String str : StockItemHelper.decodeUtf8(bArr).split("\r\n")) {
            DebugLog.write(str);
            // Only split[1] is used, so any text after a second '=' in a value is dropped.
            String[] split = str.split("=", 50);
            if (split[0].equals("CODE")) {
                // A CODE value that is not an integer throws out of this method.
                bundle.putInt("CODE", Integer.parseInt(split[1]));
            } else if (split[0].equals("SDT")) {
                bundle.putString("SDT", split[1]);
            } else if (split[0].equals("EDT")) {
                bundle.putString("EDT", split[1]);
            } else if (split[0].equals("GUID")) {
                bundle.putString("GUID", split[1]);
            } else if (split[0].equals("MSG")) {
                bundle.putString("MSG", split[1]);
            } else if (split[0].equals("MARKET")) {
                bundle.putStringArray("MARKET", split[1].split(","));
            } else if (split[0].equals("SYSGSN")) {
                bundle.putString("SYSGSN", split[1]);
            } else if (split[0].equals("GSTKS")) {
                bundle.putString("GSTKS", split[1]);
            } else if (split[0].equals("PHONES")) {
                // PHONES takes a comma list. Each entry keeps only the text before its first '='.
                // Entries one to three map to order, service and sale numbers, and further entries
                // are ignored.
                String[] split2 = str.replace("PHONES=", "").split(",");
                for (int i = 0; i < split2.length; i++) {
                    String[] split3 = split2[i].split("=");
                    if (i == 0) {
                        bundle.putString("ORDER_TEL", split3[0]);
                    } else if (i == 1) {
                        bundle.putString("SERVICE_TEL", split3[0]);
                    } else if (i == 2) {
                        bundle.putString("SALE_TEL", split3[0]);
                    }
                }
            } else if (split[0].equals("HKT")) {
                bundle.putString("HKT", split[1]);
            } else if (split[0].equals("UST")) {
                bundle.putString("UST", split[1]);
            } else if (split[0].equals("SST")) {
                bundle.putString("SST", split[1]);
            } else if (split[0].equals("ICSTATUS")) {
                bundle.putString("ICSTATUS", split[1]);
            } else if (split[0].equals("REGMSG")) {
                bundle.putString("REGMSG", split[1]);
            } else if (split[0].equals("USERID")) {
                // This sets static state shared by the app, not the returned bundle.
                CommonInfo.appChannel = split[1];
                String str2 = CommonInfo.appVersion;
                if (str2 != null && (str2.equals("FET") || CommonInfo.appVersion.equals("FEA") || CommonInfo.appVersion.equals("FE1"))) {
                    // For those three appVersion values, the platform is the channel with every
                    // "G", "FET", "FEA" and "FE1" removed. For example, "GFET07" becomes "07".
                    CommonInfo.appPlatform = CommonInfo.appChannel.replace("G", "").replace("FET", "").replace("FEA", "").replace("FE1", "");
                }
            } else if (split[0].equals("QAC")) {
                CommonInfo.nickname = split[1];
            }
        }
        return bundle;
    }

    /**
     * Every line becomes an entry. A line with no '=' maps its whole text to "--", and an empty
     * value also maps to "--". The limit of 2 keeps any further '=' inside the value. A later
     * duplicate key overwrites an earlier one.
     */
    public static Bundle parseKeyValues(String str) {
        Bundle bundle = new Bundle();
        for (String str2 : str.split("\n")) {
            // Drop everything up to the last NUL character
            if (str2.lastIndexOf(0) != -1) {
                str2 = str2.substring(str2.lastIndexOf(0) + 1);
            }
            String[] split = str2.trim().split("=", 2);
            if (split.length < 2) {
                bundle.putString(split[0], "--");
            } else {
                if (split[1].equals("")) {
                    split[1] = "--";
                }
                bundle.putString(split[0], split[1]);
            }
        }
        return bundle;
    }

    /**
     * The reply has an 8-character prefix and one trailing character around the JSON body, and
     * both are stripped before parsing. Any parse or format error returns null.
     */
    public static AA5Dtrend parseTrend(STKItem sTKItem, String str) {
        boolean isMarketType10 = AppConfigHelper.isMarketType10(null, sTKItem);
        String substring = str.substring(8, str.length() - 1);
        Gson gson = new Gson();
        try {
            AA5Dtrend AA5Dtrend = gson.fromJson(substring, AA5Dtrend.class);
            if (!(AA5Dtrend == null || AA5Dtrend.tick == null)) {
                // For market type 10, the reference close is adjusted first, so the scale used
                // below is that of the adjusted value.
                AA5Dtrend.close = isMarketType10 ? StockItemHelper.scaleByTag(sTKItem.specialTag, AA5Dtrend.close) : AA5Dtrend.close;
                BigDecimal bigDecimal = new BigDecimal(AA5Dtrend.close);
                int scale = bigDecimal.scale();
                int i = 0;
                while (true) {
                    AA5DtrendItem[] aA5DtrendItemArr = AA5Dtrend.tick;
                    if (i >= aA5DtrendItemArr.length) {
                        break;
                    }
                    AA5DtrendItem aA5DtrendItem = aA5DtrendItemArr[i];
                    // The time string is read by position: characters 4-5 are month, 6-7 day, 8-9
                    // hour and 10-11 minute. For example, "000003151330" gives "13:30" and
                    // "03/15". A time shorter than 12 characters throws and nulls the result.
                    aA5DtrendItem.timeFormat = String.format("%s:%s", new Object[]{aA5DtrendItem.time.substring(8, 10), aA5DtrendItem.time.substring(10, 12)});
                    aA5DtrendItem.dayFormat = String.format("%s/%s", new Object[]{aA5DtrendItem.time.substring(4, 6), aA5DtrendItem.time.substring(6, 8)});
                    if (isMarketType10) {
                        aA5DtrendItem.close = StockItemHelper.scaleByTag(sTKItem.specialTag, aA5DtrendItem.close);
                        aA5DtrendItem.high = StockItemHelper.scaleByTag(sTKItem.specialTag, aA5DtrendItem.high);
                        aA5DtrendItem.low = StockItemHelper.scaleByTag(sTKItem.specialTag, aA5DtrendItem.low);
                        aA5DtrendItem.open = StockItemHelper.scaleByTag(sTKItem.specialTag, aA5DtrendItem.open);
                    }
                    BigDecimal bigDecimal2 = new BigDecimal(aA5DtrendItem.close);
                    // range is the reference close minus this tick's close, at the larger of the
                    // two scales. Mode 1 is ROUND_DOWN, but the difference already fits that
                    // scale, so nothing is truncated. For example, 10.5 - 10.25 gives "0.25", and
                    // 10.5 - 11 gives "-0.5".
                    aA5DtrendItem.range = bigDecimal.subtract(bigDecimal2).setScale(bigDecimal2.scale() > scale ? bigDecimal2.scale() : scale, 1).toPlainString();
                    i++;
                }
            }
            return AA5Dtrend;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the buy/sell ability reply, the same newline-separated CSV that VolumeSeries(byte[])
     * reads: a time, then the three values of each of the three lists (avg, total, num; each as
     * circle, square, star). One AbilityRecord per line, kept in reply order. Null for an empty
     * reply; a line with fewer than ten fields is skipped.
     */
    public static AbilityData parseAbilityData(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        AbilityData abilityData = new AbilityData();
        abilityData.records = new ArrayList<AbilityRecord>();
        for (String line : AppConfigHelper.bytesToString(data).split("\n")) {
            String[] elements = line.trim().split(",");
            if (elements.length < 10) {
                continue;
            }
            AbilityRecord record = new AbilityRecord();
            record.date = elements[0].trim();
            record.avgCircle = elements[1].trim();
            record.avgSquare = elements[2].trim();
            record.avgStar = elements[3].trim();
            record.totalCircle = elements[4].trim();
            record.totalSquare = elements[5].trim();
            record.totalStar = elements[6].trim();
            record.numCircle = elements[7].trim();
            record.numSquare = elements[8].trim();
            record.numStar = elements[9].trim();
            abilityData.records.add(record);
        }
        return abilityData;
    }

    /**
     * Parses one fund composition list (FundPage's tabs) from newline-separated CSV lines, in the
     * column order the analysis list shows them: name, weight, value, percent. Null for an empty
     * reply; a line with fewer than four fields is skipped.
     */
    public static FundData parseFundData(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        FundData fundData = new FundData();
        fundData.list = new ArrayList<FundItem>();
        for (String line : AppConfigHelper.bytesToString(data).split("\n")) {
            String[] elements = line.trim().split(",");
            if (elements.length < 4) {
                continue;
            }
            FundItem item = new FundItem();
            item.name = elements[0].trim();
            item.weight = elements[1].trim();
            item.value = elements[2].trim();
            item.percent = elements[3].trim();
            fundData.list.add(item);
        }
        return fundData;
    }

    /**
     * Parses a minute-bar reply (the records parseNcData reads) into the dot chart's page: the
     * first record's sessions and bars. A reply without a record gives a page without bars.
     */
    public static FinanceAnalysisPage parseStockDetail(STKItem stkItem, byte[] data) {
        FinanceAnalysisPage page = new FinanceAnalysisPage();
        ArrayList<NCData> records = parseNcData(stkItem, data);
        if (records == null || records.isEmpty()) {
            page.bars = new double[0][7];
            page.sessionTimes = new int[0][4];
            return page;
        }
        NCData nc = records.get(0);
        int sessions = nc.labels == null ? 0 : nc.labels.size();
        page.sessionTimes = new int[sessions][4];
        for (int i = 0; i < sessions; i++) {
            String range = nc.labels.get(i);
            page.sessionTimes[i][0] = Integer.parseInt(range.substring(0, 2));
            page.sessionTimes[i][1] = Integer.parseInt(range.substring(2, 4));
            page.sessionTimes[i][2] = Integer.parseInt(range.substring(4, 6));
            page.sessionTimes[i][3] = Integer.parseInt(range.substring(6, 8));
        }
        int size = nc.indexes == null ? 0 : nc.indexes.size();
        page.bars = new double[size][7];
        for (int i = 0; i < size; i++) {
            double close = nc.closePrices.get(i) == null ? 0 : nc.closePrices.get(i);
            page.bars[i][0] = i;
            page.bars[i][1] = i < nc.volumes.size() && nc.volumes.get(i) != null ? nc.volumes.get(i) : 0;
            page.bars[i][2] = nc.indexes.get(i);
            page.bars[i][3] = nc.openPrices.get(i) == null ? close : nc.openPrices.get(i);
            page.bars[i][4] = nc.highPrices.get(i) == null ? close : nc.highPrices.get(i);
            page.bars[i][5] = nc.lowPrices.get(i) == null ? close : nc.lowPrices.get(i);
            page.bars[i][6] = close;
        }
        page.tickCount = size;
        page.count = size > 0 ? nc.indexes.get(size - 1) : 0;
        if (nc.date != null) {
            page.ad3 = nc.date;
        }
        return page;
    }
}
