package app.finance;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornalItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.object.nativeafter.StockinfoFinancialCMChipObject;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.AppConfigHelper;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.PacketCodec2;

public class QuoteParser {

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

    public static StockinfoFinancialObject parseStockinfoFinancial(String json) {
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
}
