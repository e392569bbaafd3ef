package app.finance;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.RecordGroup;
import com.drateto.variable.object.RowItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockItemList;
import com.drateto.variable.object.TableData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.StockItemHelper;
import app.net.ByteConverter;
import app.prefs2.DebugLog;
import java.math.BigDecimal;
import java.util.ArrayList;

public class QuoteParser {
    /**
     * Layout: a 4-byte header int at offset 0, a 4-byte item count at offset 4, then text from
     * byte 8 to the end. Items are split by ITEM_SEPARATOR and fields by FIELD_SEPARATOR.
     */
    public static StockItemList parseStockItems(byte[] bArr) {
        if (bArr == null) {
            return new StockItemList();
        }
        StockItemList result = new StockItemList();
        result.header = ByteConverter.readInt(bArr, 0);
        int n = ByteConverter.readInt(bArr, 4);
        result.count = n;
        // A zero count returns a fresh empty list, so the header just read is not kept.
        if (n == 0) {
            return new StockItemList();
        }
        result.items = new ArrayList<>();
        String body = StockItemHelper.decodeString(bArr, 8, bArr.length - 8);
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
    public static TableData parseTable(String str, boolean z, boolean z2) {
        if (str == null)
            return null;
        String[] split3 = str.split("\n");
        TableData table = new TableData();
        try {
            split3[0].length();
            String[] split4 = split3[0].split(",");
            table.title = split4[0].trim();
            table.status = Integer.parseInt(split4[1].trim());
            // This counts every line after the header, even blank ones.
            table.lineCount = split3.length - 1;
            table.rowCount = split3[0].split(",")[3].trim();
            if (split3[0].split(",").length == 5)
                table.altRowCount = split3[0].split(",")[4].trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        table.rows = new ArrayList<>();
        if (z2) {
            // Outside the try, so a non-numeric rowCount throws to the caller instead of returning
            // null.
            int parseInt = Integer.parseInt(table.rowCount);
            if (parseInt <= table.lineCount) {
                for (int i3 = 1; i3 < parseInt + 1; i3++) {
                    RowItem row = new RowItem();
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
                                row.category = split2[2].trim().substring(0, 2);
                                row.subCategory = split2[2].trim().substring(2, 4);
                            } else
                                row.category = split2[2].trim();
                            table.rows.add(row);
                        } else if (length == 4) {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            if (split2[2].trim().length() == 4) {
                                row.category = split2[2].trim().substring(0, 2);
                            } else {
                                row.category = split2[2].trim();
                            }
                            row.value = split2[3].trim();
                            table.rows.add(row);
                        } else if (length == 3) {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            row.value = split2[2].trim();
                            table.rows.add(row);
                        } else {
                            row.code = split2[0].trim();
                            row.name = split2[1].trim();
                            table.rows.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                for (int i4 = 1; i4 < table.lineCount + 1; i4++) {
                    RowItem row = new RowItem();
                    String[] split = split3[i4].split(",");
                    try {
                        int length2 = split.length;
                        if (z && z2 && length2 == 3) {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            if (split[2].trim().length() == 4) {
                                row.category = split[2].trim().substring(0, 2);
                            } else {
                                row.category = split[2].trim();
                            }
                            table.rows.add(row);
                        } else if (length2 == 4) {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            if (split[2].trim().length() == 4) {
                                row.category = split[2].trim().substring(0, 2);
                            } else {
                                row.category = split[2].trim();
                            }
                            row.value = split[3].trim();
                            table.rows.add(row);
                        } else if (length2 == 3) {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            row.value = split[2].trim();
                            table.rows.add(row);
                        } else {
                            row.code = split[0].trim();
                            row.name = split[1].trim();
                            table.rows.add(row);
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
            int parseInt2 = Integer.parseInt(table.altRowCount);
            if (parseInt2 <= table.lineCount) {
                for (int i5 = 1; i5 < parseInt2 + 1; i5++) {
                    RowItem row = new RowItem();
                    String[] split5 = split3[i5].split(",");
                    try {
                        // Any third column is taken as the value. Columns after the third are
                        // ignored.
                        if (split5.length > 2) {
                            row.code = split5[0].trim();
                            row.name = split5[1].trim();
                            row.value = split5[2].trim();
                            table.rows.add(row);
                        } else {
                            row.code = split5[0].trim();
                            row.name = split5[1].trim();
                            table.rows.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                for (int i6 = 1; i6 < table.lineCount + 1; i6++) {
                    RowItem row = new RowItem();
                    String[] split6 = split3[i6].split(",");
                    try {
                        if (split6.length > 2) {
                            row.code = split6[0].trim();
                            row.name = split6[1].trim();
                            row.value = split6[2].trim();
                            table.rows.add(row);
                        } else {
                            row.code = split6[0].trim();
                            row.name = split6[1].trim();
                            table.rows.add(row);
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
    public static RecordGroup parseRecords(String str, boolean z) {
        if (str == null) {
            return null;
        }
        String[] split = str.split("\n");
        RecordGroup group = new RecordGroup();
        try {
            split[0].length();
            String[] split2 = split[0].split(",");
            group.title = split2[0].trim();
            group.status = Integer.parseInt(split2[1].trim());
            group.total = Integer.parseInt(split2[2].trim());
            group.rowCount = split[0].split(",")[3].trim();
            int headerLength = split[0].split(",").length;
            if (headerLength == 6) {
                group.note = split[0].split(",")[4].trim();
                group.remark = split[0].split(",")[5].trim();
            } else if (headerLength == 5) {
                group.note = split[0].split(",")[4].trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        group.items = new ArrayList<>();
        for (int i = 1; i < split.length; i++) {
            RowItem row = new RowItem();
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
    public static RecordGroup parseGroupedRecords(String str) {
        if (str == null) {
            return null;
        }
        String[] split = str.split("\n");
        RecordGroup group = new RecordGroup();
        try {
            split[0].length();
            String[] split2 = split[0].split(",");
            group.title = split2[0].trim();
            group.status = Integer.parseInt(split2[1].trim());
            group.total = Integer.parseInt(split2[2].trim());
            group.rowCount = split[0].split(",")[3].trim();
            int headerLength = split[0].split(",").length;
            if (headerLength == 6) {
                group.note = split[0].split(",")[4].trim();
                group.remark = split[0].split(",")[5].trim();
            } else if (headerLength == 5) {
                group.note = split[0].split(",")[4].trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int length = split.length;
        // The first group key comes from the first data line, so at least one data line is needed.
        String trim = split[1].split(",")[2].trim();
        group.namesByGroup = new Bundle();
        group.codesByGroup = new Bundle();
        group.groups = new ArrayList<>();
        group.groups.add(trim);
        // Collect each group key (third column) where it changes from the previous line
        for (int i = 1; i < length; i++) {
            if (!trim.equals(split[i].split(",")[2].trim())) {
                trim = split[i].split(",")[2].trim();
                group.groups.add(trim);
            }
        }
        int size = group.groups.size();
        for (int i2 = 0; i2 < size; i2++) {
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> arrayList2 = new ArrayList<>();
            for (int i3 = 1; i3 < length; i3++) {
                if (group.groups.get(i2).equals(split[i3].split(",")[2].trim())) {
                    arrayList2.add(split[i3].split(",")[0].trim());
                    arrayList.add(split[i3].split(",")[1].trim());
                }
            }
            group.codesByGroup.putStringArrayList(group.groups.get(i2), arrayList2);
            group.namesByGroup.putStringArrayList(group.groups.get(i2), arrayList);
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
                AA5Dtrend.close = isMarketType10 ? StockItemHelper.adjustPrice(sTKItem.specialTag, AA5Dtrend.close) : AA5Dtrend.close;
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
                        aA5DtrendItem.close = StockItemHelper.adjustPrice(sTKItem.specialTag, aA5DtrendItem.close);
                        aA5DtrendItem.high = StockItemHelper.adjustPrice(sTKItem.specialTag, aA5DtrendItem.high);
                        aA5DtrendItem.low = StockItemHelper.adjustPrice(sTKItem.specialTag, aA5DtrendItem.low);
                        aA5DtrendItem.open = StockItemHelper.adjustPrice(sTKItem.specialTag, aA5DtrendItem.open);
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
}
