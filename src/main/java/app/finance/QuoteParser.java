package app.finance;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
                        // it holds "-", so parseFloat throws NumberFormatException, which the
                        // JSONException handler does not catch. A zero "b" gives infinity or NaN,
                        // which the cast turns into Integer.MAX_VALUE or 0.
                        int nvalue = (int) (Float.parseFloat(a) * 100.0f / Float.parseFloat(b));
                        rateItem.data[0] = String.valueOf(nvalue);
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
                        // truncation and the same failure when "b" is "-" or not numeric.
                        int nvalue = (int) (Float.parseFloat(a) * 100.0f / Float.parseFloat(b));
                        rateItem.data[1] = String.valueOf(nvalue);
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

}
