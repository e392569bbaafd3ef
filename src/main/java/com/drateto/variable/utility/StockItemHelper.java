/*
 * Keeps quote records (STKItem) current and shapes them for display. updateItemWithPush merges a
 * newer incoming record into a stored one. It drops stale data by date and volume, routes a
 * "<code>.OD" record into the odd-lot intraday fields, notes changed values in the pushFlag
 * Bundle, and may rescale prices by an I_E3 factor before copying. It then calls
 * refreshDerivedFields, which recomputes change, range, spread and tick columns from the merged
 * raw fields. copyItem snapshots a record with tick rows copied row by row. Column layouts are
 * kept through SqliteCacheUtil under keys prefixed with CommonInfo.appVersion, stored as indexes
 * into a sort list that AppConfigHelper supplies, and the other helpers pick fields by column key,
 * split prices into fractions, pick change colors and convert UTF-8 bytes.
 */
package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockKey;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Has only static members. updateItem, updateItemWithPush and copyItem are static synchronized, so
 * they share one lock on the class and a merge cannot interleave with a copy; the calculate and
 * format methods take no lock when called directly.
 */
public class StockItemHelper {
    /**
     * Returns null for a null array; otherwise decodes the whole array through decodeUtf8Range, so
     * the text comes back trimmed and a decoding failure yields an empty string.
     */
    public static String decodeUtf8(byte[] payload) {
        return payload == null ? null : decodeUtf8Range(payload, 0, payload.length);
    }

    /**
     * Set by formatPriceForDisplay to the BigDecimal of the last price it parsed; each successful
     * parse overwrites it, and a call whose price fails to parse leaves the previous value in
     * place.
     */
    static BigDecimal lastDecimal;

    /**
     * Decodes length bytes from start as UTF-8 and trims the result, so "  AB " gives "AB"; trim
     * also removes NUL characters, so zero-padded fixed-width fields lose their padding. A null
     * payload or an out-of-range start or length raises a RuntimeException, which the second
     * branch turns into an empty string.
     */
    public static String decodeUtf8Range(byte[] payload, int start, int length) {
        try {
            return new String(payload, start, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
            return "";
        } catch (RuntimeException exc) {
            exc.printStackTrace();
            return "";
        }
    }

    /**
     * Builds an eight-slot after-hours row from cBuy, cSell, reckon and nOffset, returning null
     * when any of those four is null or when all four are "0", so callers can skip the row.
     */
    public static String[] buildAfterHoursRow(Context ctx, STKItem item) {
        if (item == null || item.cBuy == null || item.cSell == null || item.nOffset == null || item.reckon == null) {
            return null;
        }
        if (item.cBuy.equals("0") && item.cSell.equals("0") && item.nOffset.equals("0") && item.reckon.equals("0")) {
            return null;
        }
        String[] row = new String[8];
        if (ctx != null) {
            // The label comes from the messages property with a built-in default, and the same
            // default is used when no Context is given.
            row[0] = AppConfigHelper.getMessages(ctx).getProperty("TRANSACTIONDETAIL_ODDLOT", "\u76e4\u5f8c");
        } else {
            row[0] = "\u76e4\u5f8c";
        }
        row[1] = item.cBuy;
        row[2] = item.cSell;
        row[3] = item.reckon;
        row[4] = item.nOffset;
        // Slot 5 marks which side the reckon price matches: "0" when it equals cBuy, "1" when it
        // equals cSell, tested in that order, and null when neither matches. The comparison is by
        // exact text, so "50" and "50.0" do not match.
        if (row[3].equals(row[1])) {
            row[5] = "0";
        } else if (row[3].equals(row[2])) {
            row[5] = "1";
        }
        // Slots 4 and 6 both hold nOffset.
        row[6] = item.nOffset;
        // Slot 7 is deal minus reckon, with a leading "-" only when deal is lower: deal "49.5" and
        // reckon "50" give {"-", "0.5"} from computeDifference and the slot becomes "-0.5", while
        // deal "50.5" gives "0.5". A missing or zero deal gives "0".
        if (item.deal != null && !item.deal.equals("0") && item.reckon != null && !item.reckon.equals("0")) {
            String[] sign = computeDifference(item.deal, item.reckon);
            if (sign[0].equals("-")) {
                row[7] = sign[0] + sign[1];
            } else {
                row[7] = sign[1];
            }
        } else {
            row[7] = "0";
        }
        return row;
    }

    /**
     * Returns the column keys for the default list layout, rebuilding and saving the stored
     * setting when it no longer matches the configured default columns. The value under
     * "<appVersion>_ColumnSetting" holds rows separated by ";" and indexes separated by ",", each
     * index pointing into FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT.
     */
    public static String[] loadColumnNames(Activity act) {
        String serialized = SqliteCacheUtil.loadString(act, CommonInfo.appVersion + "_ColumnSetting");
        String[] names;
        // With nothing stored, the configured default column list is used as it is.
        if (serialized == null) {
            names = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
        } else {
            // The sort list turns each stored index into a column key; index 0 is its first entry.
            String[] keys = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
            List<String> collected = new ArrayList<>();
            String[] rows = serialized.split(";");
            for (String row : rows) {
                for (String tok : row.split(",")) {
                    try {
                        // A token that is not a number or lies outside the sort list is printed
                        // and skipped, so a corrupt setting gives a shorter result rather than an
                        // exception.
                        collected.add(keys[Integer.parseInt(tok)]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            names = collected.toArray(new String[collected.size()]);
        }

        // A fresh copy of the defaults is split here because the rebuild below blanks out matched
        // entries in this array.
        String[] defaults = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
        // When the counts differ the layout is rebuilt: stored keys that are still defaults keep
        // their order, and the result is cut or filled to the default count. For stored [DEAL,
        // RANGE] and defaults [DEAL, UPDN_PRICE, RANGE], two defaults are matched and blanked,
        // UPDN_PRICE is queued, and the result is [DEAL, RANGE, UPDN_PRICE].
        if (names.length != defaults.length) {
            String[] rebuilt = new String[defaults.length];
            List<String> seenNames = new ArrayList<>();
            List<String> pending = new ArrayList<>();
            boolean matched = false;
            for (int i = 0; i < names.length; i++) {
                for (int j = 0; j < defaults.length; j++) {
                    if (names[i].equals(defaults[j])) {
                        defaults[j] = "";
                        matched = true;
                    }
                }
                if (matched) {
                    seenNames.add(names[i]);
                    matched = false;
                } else if (names.length >= defaults.length) {
                    // Unmatched stored keys queue an empty placeholder only when more keys are
                    // stored than there are defaults; the placeholders follow the kept keys, and
                    // any that fall within the default count stay in the rebuilt array as empty
                    // entries.
                    if (names.length > defaults.length) {
                        pending.add("");
                    }
                }
            }
            // When fewer keys are stored, each default not already matched is queued in default
            // order to fill the gap.
            if (names.length < defaults.length) {
                for (int k = 0; k < defaults.length; k++) {
                    if (!defaults[k].equals("")) {
                        pending.add(defaults[k]);
                    }
                }
            }
            for (int a = 0; a < pending.size(); a++) {
                seenNames.add(pending.get(a));
            }
            // The first defaults.length entries of the kept keys followed by the queued entries
            // form the new layout.
            for (int b = 0; b < defaults.length; b++) {
                rebuilt[b] = seenNames.get(b);
            }
            // saveColumnSetting rewrites rebuilt in place, turning each key found in the sort list
            // into its index string, so after this call rebuilt no longer holds keys.
            saveColumnSetting(act, rebuilt);
            names = rebuilt;
        } else {
            boolean mismatch = false;
            for (int i = 0; i < defaults.length; i++) {
                for (int j = 0; j < defaults.length; j++) {
                    mismatch = !names[i].equals(defaults[j]);
                }
            }
            if (mismatch) {
                String[] rebuilt = new String[defaults.length];
                List<String> seenNames = new ArrayList<>();
                List<String> pending = new ArrayList<>();
                // Here the counts are equal, so every non-matching pair queues that pair's default
                // key; only the first defaults.length entries of the kept keys plus the queue are
                // kept.
                for (int i = 0; i < names.length; i++) {
                    for (int j = 0; j < defaults.length; j++) {
                        if (names[i].equals(defaults[j])) {
                            seenNames.add(names[i]);
                        } else {
                            if (names.length > defaults.length) {
                                pending.add("");
                            } else {
                                pending.add(defaults[j]);
                            }
                        }
                    }
                }
                for (int a = 0; a < pending.size(); a++) {
                    seenNames.add(pending.get(a));
                }
                for (int b = 0; b < defaults.length; b++) {
                    rebuilt[b] = seenNames.get(b);
                }
                saveColumnSetting(act, rebuilt);
                names = rebuilt;
            }
        }

        // The setting is read again so the result reflects what was just saved: after
        // saveColumnSetting, names points at an array of index strings, and this pass turns the
        // indexes back into keys, skipping entries saved without a valid index. When nothing was
        // stored and nothing was saved, the list chosen above is returned.
        String stored = SqliteCacheUtil.loadString(act, CommonInfo.appVersion + "_ColumnSetting");
        if (stored != null) {
            String[] keys = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
            List<String> collected = new ArrayList<>();
            String[] rows = stored.split(";");
            for (String row : rows) {
                for (String tok : row.split(",")) {
                    try {
                        collected.add(keys[Integer.parseInt(tok)]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            names = collected.toArray(new String[collected.size()]);
        }
        return names;
    }

    /**
     * Returns the column keys for a list mode. Modes 4 and 5 come straight from configured lists.
     * Modes 1 and 6 and all other values read their own stored setting, then the shared setting
     * written by saveColumnSetting, then a configured default list, and finally turn the indexes
     * into keys.
     */
    public static String[] loadColumnNamesForMode(Activity act, int mode) {
        if (mode == 4) {
            return AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_INVESTMENT_COLUMN", "").split(",");
        }
        // Mode 5 carries a built-in odd-lot column list that is used when the property is missing.
        if (mode == 5) {
            return AppConfigHelper.getMessages(act)
                    .getProperty("FINANCE_LIST_MANAGER_ODD_COLUMN",
                            "ODD_DEAL,ODD_UPDN_PRICE,ODD_RANGE,ODD_STARTDAY,ODD_VOLUME,ODD_PRICE_DIFF,ODD_PRICE_DIFF_RATE,ODD_DATE")
                    .split(",");
        }
        String serialized;
        // Mode 1 reads the easy-mode key, mode 6 the FORCSC/SSF key, and any other mode, 0
        // included, the multiple-mode key that saveColumnSettingForMode writes for mode 0.
        if (mode == 1) {
            serialized = SqliteCacheUtil.loadString(act, CommonInfo.appVersion + "_ColumnSetting_EasyMode");
        } else if (mode == 6) {
            serialized = SqliteCacheUtil.loadString(act, CommonInfo.appVersion + "_ColumnSetting_MutipleMode_FORCSC_SSF");
        } else {
            serialized = SqliteCacheUtil.loadString(act, CommonInfo.appVersion + "_ColumnSetting_MutipleMode");
        }
        // stored settings hold indexes into the sort list
        String[] indexes;
        if (serialized == null) {
            // The shared setting groups indexes in rows of three joined by ";", so the separators
            // are unified before splitting: "0,1,2;3,4" becomes five index tokens.
            String legacy = SqliteCacheUtil.loadString(act, CommonInfo.appVersion + "_ColumnSetting");
            if (legacy == null) {
                String defaultColumns;
                if (mode == 1) {
                    defaultColumns = AppConfigHelper.getMessages(act)
                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE",
                                    "DEAL,UPDN_PRICE,RANGE,BUY,SELL,SMALL_NC");
                } else if (mode == 6) {
                    defaultColumns = AppConfigHelper.getMessages(act)
                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_FORCSC_SSF",
                                    "DEAL,UPDN_PRICE,CURRENT_PRICE,RANGE,BUY,SELL,STARTDAY,VOLUME,CB_VOLUME,CS_VOLUME,HI,LOW,OPEN,FLAP,YCLOSE,DATE");
                } else {
                    defaultColumns = AppConfigHelper.getMessages(act)
                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN",
                                    "DEAL,UPDN_PRICE,RANGE,BUY,SELL,STARTDAY,VOLUME,CB_VOLUME,CS_VOLUME,HI,LOW,OPEN,FLAP,YCLOSE,DATE");
                }
                // Default keys are mapped to their positions in the sort list; a default key
                // missing from that list leaves a null index, and Integer.parseInt below then
                // throws NumberFormatException out of this method.
                indexes = mapColumnsToSortIndex(act, defaultColumns.split(","));
            } else {
                indexes = legacy.replaceAll(";", ",").split(",");
            }
        } else {
            indexes = serialized.split(",");
        }
        String[] keys = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        String[] names = new String[indexes.length];
        // Unlike loadColumnNames, this loop does not skip bad tokens: a non-numeric index or one
        // past the end of the sort list throws to the caller.
        for (int i = 0; i < indexes.length; i++) {
            names[i] = keys[Integer.parseInt(indexes[i])];
        }
        return names;
    }

    /**
     * Stores names under the shared key as sort-list indexes, three per row, so five names become
     * "i0,i1,i2;i3,i4". A name absent from the sort list is written as the name itself, which
     * loadColumnNames later fails to parse and skips.
     */
    private static void saveColumnSetting(Activity act, String[] names) {
        String[] sorted = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < sorted.length; j++) {
                // The caller's array is overwritten in place; if a key appears more than once in
                // the sort list, its last index wins.
                if (names[i].equals(sorted[j])) {
                    names[i] = Integer.toString(j);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i != 0) {
                // Every third entry starts a new ";"-separated row; loadColumnNamesForMode
                // flattens these rows again when it reads the shared key.
                if (i % 3 == 0) {
                    builder.append(";");
                } else {
                    builder.append(",");
                }
            }
            builder.append(names[i]);
        }
        SqliteCacheUtil.saveString(act, CommonInfo.appVersion + "_ColumnSetting", builder.toString());
    }

    public static void saveColumnSettingForMode(Activity act, int mode, String value) {
        // 0: multiple mode, 1: easy mode, 2/3: their hidden columns, 6: FORCSC/SSF multiple mode
        if (mode == 0) {
            // The value is stored unchanged, and any mode not handled here writes nothing.
            // loadColumnNamesForMode splits the stored text on "," and parses each piece as a
            // sort-list index, so for modes 0, 1 and 6 it must be comma-separated index strings.
            SqliteCacheUtil.saveString(act, CommonInfo.appVersion + "_ColumnSetting_MutipleMode", value);
        } else if (mode == 1) {
            SqliteCacheUtil.saveString(act, CommonInfo.appVersion + "_ColumnSetting_EasyMode", value);
        } else if (mode == 2) {
            SqliteCacheUtil.saveString(act, CommonInfo.appVersion + "_ColumnSetting_MutipleMode_Hide", value);
        } else if (mode == 3) {
            SqliteCacheUtil.saveString(act, CommonInfo.appVersion + "_ColumnSetting_EasyMode_Hide", value);
        } else if (mode == 6) {
            SqliteCacheUtil.saveString(act, CommonInfo.appVersion + "_ColumnSetting_MutipleMode_FORCSC_SSF", value);
        }
    }

    /**
     * Converts column keys to their sort-list index strings for loadColumnNamesForMode; a key that
     * appears in the list more than once takes its last position, and a key not in the list stays
     * null in the result.
     */
    private static String[] mapColumnsToSortIndex(Activity act, String[] names) {
        String[] sorted = AppConfigHelper.getMessages(act).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        String[] resolved = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < sorted.length; j++) {
                if (names[i].equals(sorted[j])) {
                    resolved[i] = String.valueOf(j);
                }
            }
        }
        return resolved;
    }

    /**
     * Compares two volume strings numerically, so "900" is below "1000"; if either fails to parse
     * as a number it falls back to plain string order, where "900" would sort above "1000". Both
     * callers check for null before calling.
     */
    private static int compareVolume(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException ex) {
            return a.compareTo(b);
        }
    }

    /**
     * Merges with fromPush false, so changed values are recorded in target.pushFlag and the I_E3
     * price scaling may apply.
     */
    public static synchronized void updateItem(STKItem target, STKItem incoming) {
        updateItemWithPush(target, incoming, Boolean.FALSE);
    }

    /**
     * Merges incoming into target field by field, keeping the target value wherever the incoming
     * one is absent, then recomputes the derived fields. With fromPush false, each watched field
     * whose old value is non-null and differs sets a true entry in target.pushFlag under that
     * field's key; with fromPush true no entries are written. fromPush is unboxed and
     * incoming.code is read, so neither may be null.
     */
    public static synchronized void updateItemWithPush(STKItem target, STKItem incoming, Boolean fromPush) {
        if (incoming == null || target == null) {
            return;
        }
        // an incoming "<code>.OD" item carries the odd-lot intraday data of the target
        boolean useOddMode = incoming.code.endsWith(".OD") && target.code.equals(incoming.code.substring(0, incoming.code.length() - 3));
        if (useOddMode) {
            // Stale data is dropped: a date older than the stored one is ignored, and on the same
            // date a smaller volume is ignored. Dates are compared as strings, so this ordering
            // relies on equal-width dates; volumes are compared as numbers.
            if (target.oddIntraDate != null && incoming.date != null && incoming.date.compareTo(target.oddIntraDate) < 0) {
                return;
            }
            if (target.oddIntraDate != null && incoming.date != null
                    && incoming.date.compareTo(target.oddIntraDate) == 0 && target.oddIntraVolume != null
                    && incoming.volume != null && compareVolume(incoming.volume, target.oddIntraVolume) < 0) {
                return;
            }
        } else {
            // The regular path applies the same date and volume checks against date and volume.
            if (target.date != null && incoming.date != null && incoming.date.compareTo(target.date) < 0) {
                return;
            }
            if (target.date != null && incoming.date != null
                    && incoming.date.compareTo(target.date) == 0 && target.volume != null
                    && incoming.volume != null && compareVolume(incoming.volume, target.volume) < 0) {
                return;
            }
        }
        if (target == null) {
            return;
        }
        // pushFlag is created only when flags may be written, so after a push-only merge the
        // target's pushFlag can still be null.
        if (!fromPush) {
            if (target.pushFlag == null) {
                target.pushFlag = new Bundle();
            }
            // When AppConfigHelper.isMarketType10 accepts the target and incoming carries no I_E3
            // tag of its own, incoming's prices are multiplied in place by the factor in the
            // target's specialTag before being copied, which changes the caller's incoming object.
            // Without a factor in target.specialTag the factor is "1" and the prices stay as they
            // are.
            if (AppConfigHelper.isMarketType10(null, target) && (incoming.specialTag == null || !incoming.specialTag.containsKey("I_E3"))) {
                scaleItemPrices(target.specialTag, incoming);
            }
        }
        if (useOddMode) {
            // In odd-lot mode each regular incoming field lands in its oddIntra counterpart; of
            // these, deal, volume, startDay, hi, low, open, buy, sell and date set change flags,
            // and the rest are copied silently.
            if (incoming.deal != null) {
                if (!fromPush && target.oddIntraDeal != null
                        && !target.oddIntraDeal.equals(incoming.deal)) {
                    target.pushFlag.putBoolean("ODD_INTRA_DEAL", true);
                }
                target.oddIntraDeal = incoming.deal;
            }
            if (incoming.upDnPrice != null) {
                target.oddIntraUpDnPrice = incoming.upDnPrice;
            }
            if (incoming.range != null) {
                target.oddIntraRange = incoming.range;
            }
            if (incoming.advDeal != null) {
                target.oddIntraAdvDeal = incoming.advDeal;
            }
            if (incoming.volume != null) {
                if (!fromPush && target.oddIntraVolume != null
                        && !target.oddIntraVolume.equals(incoming.volume)) {
                    target.pushFlag.putBoolean("ODD_INTRA_VOLUME", true);
                }
                target.oddIntraVolume = incoming.volume;
            }
            if (incoming.startDay != null) {
                if (!fromPush && target.oddIntraStartDay != null
                        && !target.oddIntraStartDay.equals(incoming.startDay)) {
                    target.pushFlag.putBoolean("ODD_INTRA_STARTDAY", true);
                }
                target.oddIntraStartDay = incoming.startDay;
            }
            if (incoming.insideVolume != null) {
                target.oddIntraInsideVolume = incoming.insideVolume;
            }
            if (incoming.outsideVolume != null) {
                target.oddIntraOutsideVolume = incoming.outsideVolume;
            }
            if (incoming.flap != null) {
                target.oddIntraFlap = incoming.flap;
            }
            if (incoming.hi != null) {
                if (!fromPush && target.oddIntraHi != null
                        && !target.oddIntraHi.equals(incoming.hi)) {
                    target.pushFlag.putBoolean("ODD_INTRA_HI", true);
                }
                target.oddIntraHi = incoming.hi;
            }
            if (incoming.low != null) {
                if (!fromPush && target.oddIntraLow != null
                        && !target.oddIntraLow.equals(incoming.low)) {
                    target.pushFlag.putBoolean("ODD_INTRA_LOW", true);
                }
                target.oddIntraLow = incoming.low;
            }
            if (incoming.open != null) {
                if (!fromPush && target.oddIntraOpen != null
                        && !target.oddIntraOpen.equals(incoming.open)) {
                    target.pushFlag.putBoolean("ODD_INTRA_OPEN", true);
                }
                target.oddIntraOpen = incoming.open;
            }
            if (incoming.buyPrice5 != null) {
                target.oddIntraBuyPrice5 = incoming.buyPrice5;
            }
            if (incoming.sellPrice5 != null) {
                target.oddIntraSellPrice5 = incoming.sellPrice5;
            }
            if (incoming.buyVolume5 != null) {
                target.oddIntraBuyVolume5 = incoming.buyVolume5;
            }
            if (incoming.buyVolumeTotal != null) {
                target.oddIntraBuyVolumeTotal = incoming.buyVolumeTotal;
            }
            if (incoming.sellVolume5 != null) {
                target.oddIntraSellVolume5 = incoming.sellVolume5;
            }
            if (incoming.sellVolumeTotal != null) {
                target.oddIntraSellVolumeTotal = incoming.sellVolumeTotal;
            }
            if (incoming.buy != null) {
                if (!fromPush && target.oddIntraBuy != null
                        && !target.oddIntraBuy.equals(incoming.buy)) {
                    target.pushFlag.putBoolean("ODD_INTRA_BUY", true);
                }
                target.oddIntraBuy = incoming.buy;
            }
            if (incoming.sell != null) {
                if (!fromPush && target.oddIntraSell != null
                        && !target.oddIntraSell.equals(incoming.sell)) {
                    target.pushFlag.putBoolean("ODD_INTRA_SELL", true);
                }
                target.oddIntraSell = incoming.sell;
            }
            if (incoming.tick != null) {
                // The target's tick list object is kept and refilled rather than replaced, so any
                // holder of that list sees the new rows; the row arrays themselves are shared with
                // incoming, so later in-place edits by applySingleVolume or applyExtendTicks also
                // change incoming's rows.
                target.oddIntraModifyTickData = incoming.modifyTickData;
                if (target.oddIntraTick == null) {
                    target.oddIntraTick = new ArrayList<>();
                    target.oddIntraTick.addAll(incoming.tick);
                } else {
                    target.oddIntraTick.clear();
                    target.oddIntraTick.addAll(incoming.tick);
                }
            }
            if (incoming.upDnFlag != null) {
                target.oddIntraUpDnFlag = incoming.upDnFlag;
            }
            if (incoming.capital != null) {
                target.oddIntraCapital = incoming.capital;
            }
            if (incoming.date != null) {
                if (!fromPush && target.oddIntraDate != null
                        && !target.oddIntraDate.equals(incoming.date)) {
                    target.pushFlag.putBoolean("ODD_INTRA_DATE", true);
                }
                target.oddIntraDate = incoming.date;
            }
            if (incoming.year != null) {
                target.oddIntraYear = incoming.year;
            }
            if (incoming.month != null) {
                target.oddIntraMonth = incoming.month;
            }
            if (incoming.day != null) {
                target.oddIntraDay = incoming.day;
            }
            if (incoming.hour != null) {
                target.oddIntraHour = incoming.hour;
            }
            if (incoming.minute != null) {
                target.oddIntraMinute = incoming.minute;
            }
            if (incoming.second != null) {
                target.oddIntraSecond = incoming.second;
            }
            if (incoming.productStatus != null) {
                target.oddIntraProductStatus = incoming.productStatus;
            }
            if (incoming.ioDishFlag != null) {
                target.oddIntraIoDishFlag = incoming.ioDishFlag;
            }
            if (incoming.singleVolume != null) {
                target.oddIntraSingleVolume = incoming.singleVolume;
                // The flag travels with the volumes so that applySingleVolume, run by
                // refreshDerivedFields at the end, writes them into the tick rows once.
                target.oddIntraSingleVolumeFlag = incoming.singleVolumeFlag;
            }
            if (incoming.extendTick != null) {
                target.oddIntraExtendTick = incoming.extendTick;
            }
        } else {
            // The regular path copies incoming's fields under their own names; code, market and
            // the time parts are taken whenever present.
            if (incoming.code != null) {
                target.code = incoming.code;
            }
            if (incoming.marketType != null) {
                target.marketType = incoming.marketType;
            }
            if (incoming.type != null) {
                target.type = incoming.type;
            }
            if (incoming.year != null) {
                target.year = incoming.year;
            }
            if (incoming.month != null) {
                target.month = incoming.month;
            }
            if (incoming.day != null) {
                target.day = incoming.day;
            }
            if (incoming.hour != null) {
                target.hour = incoming.hour;
            }
            if (incoming.minute != null) {
                target.minute = incoming.minute;
            }
            if (incoming.second != null) {
                target.second = incoming.second;
            }
            if (incoming.date != null) {
                if (!fromPush && target.date != null
                        && !target.date.equals(incoming.date)) {
                    target.pushFlag.putBoolean("DATE", true);
                }
                target.date = incoming.date;
            }
            if (incoming.name != null) {
                target.name = incoming.name;
            }
            // name2 is taken whenever either name is present, so an update carrying a name but no
            // name2 clears the stored name2.
            if (incoming.name != null || incoming.name2 != null) {
                target.name2 = incoming.name2;
            }
            // Quote prices and volume go through TextUtils.isEmpty, so an empty string leaves the
            // stored value in place; fields further down that test only for null accept an empty
            // string as a new value.
            if (!TextUtils.isEmpty(incoming.buy)) {
                if (!fromPush && target.buy != null
                        && !target.buy.equals(incoming.buy)) {
                    target.pushFlag.putBoolean("BUY", true);
                }
                target.buy = incoming.buy;
            }
            if (!TextUtils.isEmpty(incoming.sell)) {
                if (!fromPush && target.sell != null
                        && !target.sell.equals(incoming.sell)) {
                    target.pushFlag.putBoolean("SELL", true);
                }
                target.sell = incoming.sell;
            }
            if (!TextUtils.isEmpty(incoming.deal)) {
                if (!fromPush && target.deal != null
                        && !target.deal.equals(incoming.deal)) {
                    target.pushFlag.putBoolean("DEAL", true);
                }
                target.deal = incoming.deal;
            }
            if (!TextUtils.isEmpty(incoming.hi)) {
                if (!fromPush && target.hi != null
                        && !target.hi.equals(incoming.hi)) {
                    target.pushFlag.putBoolean("HI", true);
                }
                target.hi = incoming.hi;
            }
            if (!TextUtils.isEmpty(incoming.low)) {
                if (!fromPush && target.low != null
                        && !target.low.equals(incoming.low)) {
                    target.pushFlag.putBoolean("LOW", true);
                }
                target.low = incoming.low;
            }
            if (!TextUtils.isEmpty(incoming.yClose)) {
                if (!fromPush && target.yClose != null
                        && !target.yClose.equals(incoming.yClose)) {
                    target.pushFlag.putBoolean("YCLOSE", true);
                }
                target.yClose = incoming.yClose;
            }
            if (!TextUtils.isEmpty(incoming.upPrice)) {
                if (!fromPush && target.upPrice != null
                        && !target.upPrice.equals(incoming.upPrice)) {
                    target.pushFlag.putBoolean("UP_PRICE", true);
                }
                target.upPrice = incoming.upPrice;
            }
            if (!TextUtils.isEmpty(incoming.downPrice)) {
                if (!fromPush && target.downPrice != null
                        && !target.downPrice.equals(incoming.downPrice)) {
                    target.pushFlag.putBoolean("DOWN_PRICE", true);
                }
                target.downPrice = incoming.downPrice;
            }
            if (!TextUtils.isEmpty(incoming.open)) {
                if (!fromPush && target.open != null
                        && !target.open.equals(incoming.open)) {
                    target.pushFlag.putBoolean("OPEN", true);
                }
                target.open = incoming.open;
            }
            if (!TextUtils.isEmpty(incoming.volume)) {
                if (!fromPush && target.volume != null
                        && !target.volume.equals(incoming.volume)) {
                    target.pushFlag.putBoolean("VOLUME", true);
                }
                target.volume = incoming.volume;
            }
            // A change in allVolume raises the same "VOLUME" flag as volume.
            if (incoming.allVolume != null) {
                if (!fromPush && target.allVolume != null
                        && !target.allVolume.equals(incoming.allVolume)) {
                    target.pushFlag.putBoolean("VOLUME", true);
                }
                target.allVolume = incoming.allVolume;
            }
            if (incoming.cBuy != null) {
                if (!fromPush && target.cBuy != null
                        && !target.cBuy.equals(incoming.cBuy)) {
                    target.pushFlag.putBoolean("C_BUY", true);
                }
                target.cBuy = incoming.cBuy;
            }
            if (incoming.cSell != null) {
                if (!fromPush && target.cSell != null
                        && !target.cSell.equals(incoming.cSell)) {
                    target.pushFlag.putBoolean("C_SELL", true);
                }
                target.cSell = incoming.cSell;
            }
            if (incoming.indexCBuy != null) {
                if (!fromPush && target.indexCBuy != null
                        && !target.indexCBuy.equals(incoming.indexCBuy)) {
                    target.pushFlag.putBoolean("CB_ORDER_ZZ", true);
                }
                target.indexCBuy = incoming.indexCBuy;
            }
            if (incoming.indexCSell != null) {
                if (!fromPush && target.indexCSell != null
                        && !target.indexCSell.equals(incoming.indexCSell)) {
                    target.pushFlag.putBoolean("CS_ORDER_ZZ", true);
                }
                target.indexCSell = incoming.indexCSell;
            }
            if (incoming.cBVolume != null) {
                if (!fromPush && target.cBVolume != null
                        && !target.cBVolume.equals(incoming.cBVolume)) {
                    target.pushFlag.putBoolean("CB_VOLUME", true);
                }
                target.cBVolume = incoming.cBVolume;
            }
            if (incoming.cSVolume != null) {
                if (!fromPush && target.cSVolume != null
                        && !target.cSVolume.equals(incoming.cSVolume)) {
                    target.pushFlag.putBoolean("CS_VOLUME", true);
                }
                target.cSVolume = incoming.cSVolume;
            }
            // advDeal, upDnFlag, upDnPrice, range, flap and outsideVolume taken in this branch can
            // be replaced at the end by refreshDerivedFields, which recomputes upDnFlag,
            // upDnPrice, range and flap on every call and, for non-VIP users, advDeal and
            // outsideVolume as well.
            if (incoming.advDeal != null) {
                target.advDeal = incoming.advDeal;
            }
            if (incoming.dealAdvValue != null) {
                target.dealAdvValue = incoming.dealAdvValue;
            }
            if (incoming.classes != null) {
                target.classes = incoming.classes;
            }
            if (incoming.startDay != null) {
                if (!fromPush && target.startDay != null
                        && !target.startDay.equals(incoming.startDay)) {
                    target.pushFlag.putBoolean("STARTDAY", true);
                }
                target.startDay = incoming.startDay;
            }
            if (incoming.capital != null) {
                target.capital = incoming.capital;
            }
            if (incoming.buyPrice5 != null) {
                target.buyPrice5 = incoming.buyPrice5;
            }
            if (incoming.sellPrice5 != null) {
                target.sellPrice5 = incoming.sellPrice5;
            }
            if (incoming.buyVolume5 != null) {
                target.buyVolume5 = incoming.buyVolume5;
            }
            if (incoming.buyVolumeTotal != null) {
                target.buyVolumeTotal = incoming.buyVolumeTotal;
            }
            if (incoming.sellVolume5 != null) {
                target.sellVolume5 = incoming.sellVolume5;
            }
            if (incoming.sellVolumeTotal != null) {
                target.sellVolumeTotal = incoming.sellVolumeTotal;
            }
            if (incoming.nOffset != null) {
                target.nOffset = incoming.nOffset;
            }
            if (incoming.reckon != null) {
                target.reckon = incoming.reckon;
            }
            if (incoming.status != null) {
                target.status = incoming.status;
            }
            // As in odd-lot mode, the tick list is refilled in place and its rows are shared with
            // incoming.
            if (incoming.tick != null) {
                target.modifyTickData = incoming.modifyTickData;
                if (target.tick == null) {
                    target.tick = new ArrayList<>();
                    target.tick.addAll(incoming.tick);
                } else {
                    target.tick.clear();
                    target.tick.addAll(incoming.tick);
                }
            }
            if (incoming.singleVolume != null) {
                target.singleVolume = incoming.singleVolume;
                target.singleVolumeFlag = incoming.singleVolumeFlag;
            }
            if (incoming.buyBestFive != null) {
                target.buyBestFive = incoming.buyBestFive;
            }
            if (incoming.last != null) {
                target.last = incoming.last;
            }
            if (incoming.error != null) {
                target.error = incoming.error;
            }
            if (incoming.fictitious != null) {
                target.fictitious = incoming.fictitious;
            }
            if (incoming.futureDV != null) {
                target.futureDV = incoming.futureDV;
            }
            if (incoming.ioDishFlag != null) {
                target.ioDishFlag = incoming.ioDishFlag;
            }
            if (incoming.ioCount != null) {
                target.ioCount = incoming.ioCount;
            }
            if (incoming.insideVolume != null) {
                target.insideVolume = incoming.insideVolume;
            }
            if (incoming.outsideVolume != null) {
                target.outsideVolume = incoming.outsideVolume;
            }
            if (incoming.extendTick != null) {
                target.extendTick = incoming.extendTick;
            }
            if (incoming.unit != null) {
                target.unit = incoming.unit;
            }
            if (incoming.digitFormat != null) {
                target.digitFormat = incoming.digitFormat;
            }
            if (incoming.warrantCode != null) {
                target.warrantCode = incoming.warrantCode;
            }
            if (incoming.warrantName != null) {
                target.warrantName = incoming.warrantName;
            }
            if (incoming.productStatus != null) {
                target.productStatus = incoming.productStatus;
            }
            if (incoming.productMessage != null) {
                target.productMessage = incoming.productMessage;
            }
            if (incoming.pauseDealDateTime != null) {
                target.pauseDealDateTime = incoming.pauseDealDateTime;
            }
            if (incoming.resumeDealDataTime != null) {
                target.resumeDealDataTime = incoming.resumeDealDataTime;
            }
            if (incoming.upDnFlag != null) {
                target.upDnFlag = incoming.upDnFlag;
            }
            if (incoming.upDnPrice != null) {
                target.upDnPrice = incoming.upDnPrice;
            }
            if (incoming.range != null) {
                target.range = incoming.range;
            }
            if (incoming.flap != null) {
                target.flap = incoming.flap;
            }
            if (incoming.forecast != null) {
                target.forecast = incoming.forecast;
            }
            if (incoming.allVolumeSingle != null) {
                target.allVolumeSingle = incoming.allVolumeSingle;
            }
            if (incoming.buyAdv != null) {
                target.buyAdv = incoming.buyAdv;
            }
            if (incoming.sellAdv != null) {
                target.sellAdv = incoming.sellAdv;
            }
            // nSize and nYClose are copied without any presence test, unlike the fields around
            // them.
            target.nSize = incoming.nSize;
            target.nYClose = incoming.nYClose;
            if (incoming.nData != null) {
                target.nData = incoming.nData;
            }
            if (incoming.specialTag != null) {
                target.specialTag = incoming.specialTag;
            }
            if (incoming.currencyCode != null) {
                target.currencyCode = incoming.currencyCode;
            }
            if (incoming.currencyName != null) {
                target.currencyName = incoming.currencyName;
            }
            if (incoming.minVolume != null) {
                target.minVolume = incoming.minVolume;
            }
            // upDnStockCount is merged slot by slot over the target's length, keeping target slots
            // whose incoming slot is null; incoming's array must be at least as long as the
            // target's.
            if (incoming.upDnStockCount != null) {
                if (target.upDnStockCount == null) {
                    target.upDnStockCount = incoming.upDnStockCount;
                } else {
                    for (int i = 0; i < target.upDnStockCount.length; i++) {
                        if (incoming.upDnStockCount[i] != null) {
                            target.upDnStockCount[i] = incoming.upDnStockCount[i];
                        }
                    }
                }
            }
            if (incoming.oddLotDate != null) {
                target.oddLotDate = incoming.oddLotDate;
            }
            if (incoming.oddLotDeal != null) {
                target.oddLotDeal = incoming.oddLotDeal;
            }
            if (incoming.oddLotTime != null) {
                target.oddLotTime = incoming.oddLotTime;
            }
            if (incoming.oddLotVolume != null) {
                target.oddLotVolume = incoming.oddLotVolume;
            }
            if (incoming.oddLotBuy != null) {
                target.oddLotBuy = incoming.oddLotBuy;
            }
            if (incoming.oddLotSell != null) {
                target.oddLotSell = incoming.oddLotSell;
            }
            if (incoming.availableDealDataTime != null) {
                target.availableDealDataTime = incoming.availableDealDataTime;
            }
            if (incoming.stockActiveFlags != null) {
                target.stockActiveFlags = incoming.stockActiveFlags;
            }
            // A regular-code record can also carry oddIntra fields directly; these merge with the
            // same change flags as the odd-lot path.
            if (incoming.oddIntraDeal != null) {
                if (!fromPush && target.oddIntraDeal != null
                        && !target.oddIntraDeal.equals(incoming.oddIntraDeal)) {
                    target.pushFlag.putBoolean("ODD_INTRA_DEAL", true);
                }
                target.oddIntraDeal = incoming.oddIntraDeal;
            }
            if (incoming.oddIntraUpDnPrice != null) {
                target.oddIntraUpDnPrice = incoming.oddIntraUpDnPrice;
            }
            if (incoming.oddIntraRange != null) {
                target.oddIntraRange = incoming.oddIntraRange;
            }
            if (incoming.oddIntraAdvDeal != null) {
                target.oddIntraAdvDeal = incoming.oddIntraAdvDeal;
            }
            if (incoming.oddIntraVolume != null) {
                if (!fromPush && target.oddIntraVolume != null
                        && !target.oddIntraVolume.equals(incoming.oddIntraVolume)) {
                    target.pushFlag.putBoolean("ODD_INTRA_VOLUME", true);
                }
                target.oddIntraVolume = incoming.oddIntraVolume;
            }
            if (incoming.oddIntraStartDay != null) {
                if (!fromPush && target.oddIntraStartDay != null
                        && !target.oddIntraStartDay.equals(incoming.oddIntraStartDay)) {
                    target.pushFlag.putBoolean("ODD_INTRA_STARTDAY", true);
                }
                target.oddIntraStartDay = incoming.oddIntraStartDay;
            }
            if (incoming.oddIntraInsideVolume != null) {
                target.oddIntraInsideVolume = incoming.oddIntraInsideVolume;
            }
            if (incoming.oddIntraOutsideVolume != null) {
                target.oddIntraOutsideVolume = incoming.oddIntraOutsideVolume;
            }
            if (incoming.oddIntraFlap != null) {
                target.oddIntraFlap = incoming.oddIntraFlap;
            }
            if (incoming.oddIntraHi != null) {
                if (!fromPush && target.oddIntraHi != null
                        && !target.oddIntraHi.equals(incoming.oddIntraHi)) {
                    target.pushFlag.putBoolean("ODD_INTRA_HI", true);
                }
                target.oddIntraHi = incoming.oddIntraHi;
            }
            if (incoming.oddIntraLow != null) {
                if (!fromPush && target.oddIntraLow != null
                        && !target.oddIntraLow.equals(incoming.oddIntraLow)) {
                    target.pushFlag.putBoolean("ODD_INTRA_LOW", true);
                }
                target.oddIntraLow = incoming.oddIntraLow;
            }
            if (incoming.oddIntraOpen != null) {
                if (!fromPush && target.oddIntraOpen != null
                        && !target.oddIntraOpen.equals(incoming.oddIntraOpen)) {
                    target.pushFlag.putBoolean("ODD_INTRA_OPEN", true);
                }
                target.oddIntraOpen = incoming.oddIntraOpen;
            }
            if (incoming.oddIntraBuyPrice5 != null) {
                target.oddIntraBuyPrice5 = incoming.oddIntraBuyPrice5;
            }
            if (incoming.oddIntraSellPrice5 != null) {
                target.oddIntraSellPrice5 = incoming.oddIntraSellPrice5;
            }
            if (incoming.oddIntraBuyVolume5 != null) {
                target.oddIntraBuyVolume5 = incoming.oddIntraBuyVolume5;
            }
            if (incoming.oddIntraBuyVolumeTotal != null) {
                target.oddIntraBuyVolumeTotal = incoming.oddIntraBuyVolumeTotal;
            }
            if (incoming.oddIntraSellVolume5 != null) {
                target.oddIntraSellVolume5 = incoming.oddIntraSellVolume5;
            }
            if (incoming.oddIntraSellVolumeTotal != null) {
                target.oddIntraSellVolumeTotal = incoming.oddIntraSellVolumeTotal;
            }
            if (incoming.oddIntraBuy != null) {
                if (!fromPush && target.oddIntraBuy != null
                        && !target.oddIntraBuy.equals(incoming.oddIntraBuy)) {
                    target.pushFlag.putBoolean("ODD_INTRA_BUY", true);
                }
                target.oddIntraBuy = incoming.oddIntraBuy;
            }
            if (incoming.oddIntraSell != null) {
                if (!fromPush && target.oddIntraSell != null
                        && !target.oddIntraSell.equals(incoming.oddIntraSell)) {
                    target.pushFlag.putBoolean("ODD_INTRA_SELL", true);
                }
                target.oddIntraSell = incoming.oddIntraSell;
            }
            if (incoming.oddIntraTick != null) {
                target.oddIntraModifyTickData = incoming.oddIntraModifyTickData;
                if (target.oddIntraTick == null) {
                    target.oddIntraTick = new ArrayList<>();
                    target.oddIntraTick.addAll(incoming.oddIntraTick);
                } else {
                    target.oddIntraTick.clear();
                    target.oddIntraTick.addAll(incoming.oddIntraTick);
                }
            }
            if (incoming.oddIntraUpDnFlag != null) {
                target.oddIntraUpDnFlag = incoming.oddIntraUpDnFlag;
            }
            if (incoming.oddIntraCapital != null) {
                target.oddIntraCapital = incoming.oddIntraCapital;
            }
            if (incoming.oddIntraDate != null) {
                if (!fromPush && target.oddIntraDate != null
                        && !target.oddIntraDate.equals(incoming.oddIntraDate)) {
                    target.pushFlag.putBoolean("ODD_INTRA_DATE", true);
                }
                target.oddIntraDate = incoming.oddIntraDate;
            }
            if (incoming.oddIntraYear != null) {
                target.oddIntraYear = incoming.oddIntraYear;
            }
            if (incoming.oddIntraMonth != null) {
                target.oddIntraMonth = incoming.oddIntraMonth;
            }
            if (incoming.oddIntraDay != null) {
                target.oddIntraDay = incoming.oddIntraDay;
            }
            if (incoming.oddIntraHour != null) {
                target.oddIntraHour = incoming.oddIntraHour;
            }
            if (incoming.oddIntraMinute != null) {
                target.oddIntraMinute = incoming.oddIntraMinute;
            }
            if (incoming.oddIntraSecond != null) {
                target.oddIntraSecond = incoming.oddIntraSecond;
            }
            if (incoming.oddIntraProductStatus != null) {
                target.oddIntraProductStatus = incoming.oddIntraProductStatus;
            }
            if (incoming.oddIntraIoDishFlag != null) {
                target.oddIntraIoDishFlag = incoming.oddIntraIoDishFlag;
            }
            if (incoming.oddIntraSingleVolume != null) {
                target.oddIntraSingleVolume = incoming.oddIntraSingleVolume;
                target.oddIntraSingleVolumeFlag = incoming.oddIntraSingleVolumeFlag;
            }
            if (incoming.oddIntraExtendTick != null) {
                target.oddIntraExtendTick = incoming.oddIntraExtendTick;
            }
            if (incoming.subjectCode != null) {
                target.subjectCode = incoming.subjectCode;
            }
            if (incoming.yesterdayReceive != null) {
                target.yesterdayReceive = incoming.yesterdayReceive;
            }
            if (incoming.currentPrice != null) {
                target.currentPrice = incoming.currentPrice;
            }
            if (incoming.currentPriceFlag != null) {
                target.currentPriceFlag = incoming.currentPriceFlag;
            }
        }
        // Runs after either path, so the derived fields match the merged raw values; a record
        // dropped as stale returns before reaching it.
        refreshDerivedFields(target);
    }

    /**
     * Writes pending single-volume values into the tick rows, one per row, then clears the flag so
     * the same values are not written again on the next refresh. The column comes from the first
     * row's length: the last column for regular codes and the one before it for ".OD" codes, so
     * six-column rows get index 5 or 4. Odd-lot intraday rows use the column before the last.
     */
    private static void applySingleVolume(STKItem item) {
        if (item.tick != null && item.tick.size() > 0 && item.singleVolume != null && item.singleVolumeFlag) {
            int columnIndex;
            if (item.code.endsWith(".OD")) {
                columnIndex = item.tick.get(0).length - 2;
            } else {
                columnIndex = item.tick.get(0).length - 1;
            }
            if (columnIndex >= 0) {
                for (int r = 0; r < item.singleVolume.length; r++) {
                    // Values beyond the tick count, and rows too short for the column, are
                    // skipped.
                    if (r < item.tick.size() && item.tick.get(r).length > columnIndex) {
                        item.tick.get(r)[columnIndex] = item.singleVolume[r];
                    }
                }
            }
            item.singleVolumeFlag = false;
        }
        if (item.oddIntraTick != null && item.oddIntraTick.size() > 0 && item.oddIntraSingleVolume != null && item.oddIntraSingleVolumeFlag) {
            int columnIndex = item.oddIntraTick.get(0).length - 2;
            if (columnIndex >= 0) {
                for (int r = 0; r < item.oddIntraSingleVolume.length; r++) {
                    if (r < item.oddIntraTick.size() && item.oddIntraTick.get(r).length > columnIndex) {
                        item.oddIntraTick.get(r)[columnIndex] = item.oddIntraSingleVolume[r];
                    }
                }
            }
            item.oddIntraSingleVolumeFlag = false;
        }
    }

    /**
     * Folds extended tick data into the tick rows. An entry "X Y" appends ":X" to the row's first
     * column and keeps Y in the entry; unless the item is type ZZ in market 01 or 02, Y also moves
     * into column 5 and the entry becomes null. For row[0] "09:30" and entry "15 200", row[0]
     * becomes "09:30:15" and, outside that exception, row[5] becomes "200".
     */
    public static void applyExtendTicks(STKItem item) {
        if (item.tick != null && item.modifyTickData && item.extendTick != null && item.extendTick.length > 0) {
            for (int r = 0; r < item.tick.size(); r++) {
                String[] rowData = item.tick.get(r);
                // Null entries, entries without a space and rows past the end of the entries are
                // left unchanged; rows must have at least six columns when column 5 is written.
                if (r < item.extendTick.length && item.extendTick[r] != null && item.extendTick[r].indexOf(' ') != -1) {
                    rowData[0] = rowData[0] + ":" + item.extendTick[r].substring(0, item.extendTick[r].indexOf(' '));
                    item.extendTick[r] = item.extendTick[r].substring(item.extendTick[r].indexOf(' ') + 1, item.extendTick[r].length());
                    // When type or marketType is null, column 5 is not written and the remainder
                    // stays in the entry.
                    if (item.type != null && item.marketType != null && (!item.type.equals("ZZ") || !item.marketType.equals("01") && !item.marketType.equals("02"))) {
                        rowData[5] = item.extendTick[r];
                        item.extendTick[r] = null;
                    }
                    item.tick.set(r, rowData);
                }
            }
            // Clearing modifyTickData stops the next refresh from appending the time again; a
            // merge that brings new ticks resets it from incoming.
            item.modifyTickData = false;
        }
        if (item.oddIntraTick != null && item.oddIntraModifyTickData && item.oddIntraExtendTick != null && item.oddIntraExtendTick.length > 0) {
            for (int r = 0; r < item.oddIntraTick.size(); r++) {
                String[] rowData = item.oddIntraTick.get(r);
                if (r < item.oddIntraExtendTick.length && item.oddIntraExtendTick[r] != null && item.oddIntraExtendTick[r].indexOf(' ') != -1) {
                    rowData[0] = rowData[0] + ":" + item.oddIntraExtendTick[r].substring(0, item.oddIntraExtendTick[r].indexOf(' '));
                    item.oddIntraExtendTick[r] = item.oddIntraExtendTick[r].substring(item.oddIntraExtendTick[r].indexOf(' ') + 1, item.oddIntraExtendTick[r].length());
                    // The odd-lot rows follow the same type and market test as the regular rows.
                    if (item.type != null && item.marketType != null && (!item.type.equals("ZZ") || !item.marketType.equals("01") && !item.marketType.equals("02"))) {
                        rowData[5] = item.oddIntraExtendTick[r];
                        item.oddIntraExtendTick[r] = null;
                    }
                    item.oddIntraTick.set(r, rowData);
                }
            }
            item.oddIntraModifyTickData = false;
        }
    }

    /**
     * Sets advDeal to capital over volume with two decimals in Locale.TAIWAN format, or "--" when
     * an input is missing or "-", the volume is "0", parsing fails, or the quotient is zero;
     * capital "5000000" over volume "2000" gives "2500.00". The odd-lot average is then computed
     * into oddIntraAdvDeal.
     */
    public static void calculateAdvDeal(STKItem item) {
        Float value;
        if (item.capital == null || item.volume == null || item.volume.equals("0") || item.capital.equals("-") || item.volume.equals("-")) {
            item.advDeal = "--";
        } else {
            try {
                value = Float.parseFloat(item.capital) / Float.parseFloat(item.volume);
                // ".OD" codes are multiplied by 1000, and for markets 07 and 08 the result is
                // divided by unit when unit is positive.
                if (item.code.endsWith(".OD")) {
                    value = 1000 * value;
                }
                // A null marketType, or a unit that does not parse in market 07 or 08, throws
                // inside the try and turns the whole result into "--".
                if ((item.marketType.equals("07") || item.marketType.equals("08")) && Integer.parseInt(item.unit) > 0) {
                    value = value / Integer.parseInt(item.unit);
                }
            } catch (Exception e) {
                value = 0.0f;
            }
            // A quotient of exactly zero, such as from a zero capital, also shows "--".
            if (value == 0.0f) {
                item.advDeal = "--";
            } else {
                item.advDeal = String.format(Locale.TAIWAN, "%1.2f", value);
            }
        }
        if (item.oddIntraCapital == null || item.oddIntraVolume == null || item.oddIntraVolume.equals("0") || item.oddIntraCapital.equals("-") || item.oddIntraVolume.equals("-")) {
            item.oddIntraAdvDeal = "--";
            return;
        }
        try {
            // The odd-lot average divides capital by volume in thousands: capital "120000" and
            // volume "500" give 120000 / 0.5, shown as "240000.00".
            value = Float.parseFloat(item.oddIntraCapital) / (Float.parseFloat(item.oddIntraVolume) / 1000.0f);
        } catch (Exception ex) {
            value = 0.0f;
        }
        if (value == 0.0f) {
            item.oddIntraAdvDeal = "--";
        } else {
            item.oddIntraAdvDeal = String.format(Locale.TAIWAN, "%1.2f", value);
        }
    }

    /**
     * Works only for codes POW00 and OTC00: buyAdv becomes cBVolume over indexCBuy for VIP users,
     * or over cBuy otherwise, with two decimals, so "1500" over "300" gives "5.00". Other codes,
     * or a missing or "0" divisor, leave buyAdv unchanged, while a parse failure or a null code
     * sets it to null.
     */
    public static void calculateBuyAdv(STKItem item) {
        String code = item.code;
        try {
            if (CommonInfo.isVip()) {
                if ((code.equals("POW00") || code.equals("OTC00")) && item.cBVolume != null && item.indexCBuy != null && !item.indexCBuy.equals("0")) {
                    item.buyAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(item.cBVolume) / Float.parseFloat(item.indexCBuy));
                }
            } else if ((code.equals("POW00") || code.equals("OTC00")) && item.cBVolume != null && item.cBuy != null && !item.cBuy.equals("0")) {
                item.buyAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(item.cBVolume) / Float.parseFloat(item.cBuy));
            }
        } catch (Exception ex) {
            item.buyAdv = null;
        }
    }

    /**
     * For POW00 and OTC00, writes volume over allVolume (VIP) or over sell into advDeal, the same
     * field calculateAdvDeal fills. Divisors "0" and "0.0" are skipped and leave advDeal as it
     * was; a parse failure sets it to null.
     */
    public static void calculateVolumeAdv(STKItem item) {
        String code = item.code;
        try {
            if (CommonInfo.isVip()) {
                if ((code.equals("POW00") || code.equals("OTC00")) && item.volume != null && item.allVolume != null && !item.allVolume.equals("0") && !item.allVolume.equals("0.0")) {
                    item.advDeal = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(item.volume) / Float.parseFloat(item.allVolume));
                }
            } else if ((code.equals("POW00") || code.equals("OTC00")) && item.volume != null && item.sell != null && !item.sell.equals("0") && !item.sell.equals("0.0")) {
                item.advDeal = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(item.volume) / Float.parseFloat(item.sell));
            }
        } catch (Exception ex) {
            item.advDeal = null;
        }
    }

    /**
     * Sets the up/down flag, the unsigned change and the percent range for both the regular and
     * the odd-lot intraday deal, measured against yClose. The change from computeDifference has no
     * sign; the sign lives in the flag "+", "-" or "=", unless a limit marker replaces it. Deal
     * "95" with yClose "100" gives flag "-", upDnPrice "5" and range "5.00%".
     */
    public static void calculateUpDnFlagAndRange(STKItem item) {
        String flag;
        String amount;
        // "*" marks a deal at the up limit, "/" at the down limit, "!" no deal
        try {
            // A failure in PriceFormatUtils.parseScaled lands in the catch and gives "=" with "0";
            // of the parsed values only the deal is used afterwards, as a zero test.
            long[] prices = new long[]{
                    PriceFormatUtils.parseScaled(item.deal),
                    PriceFormatUtils.parseScaled(item.upPrice),
                    PriceFormatUtils.parseScaled(item.downPrice),
                    PriceFormatUtils.parseScaled(item.yClose)
            };
            if (prices[0] != 0) {
                // Limits are matched by exact text, so a deal "105.0" does not match an upPrice
                // "105" and gets an ordinary flag.
                if (item.deal.equals(item.upPrice)) {
                    amount = computeDifference(item.deal, item.yClose)[1];
                    flag = "*";
                } else if (item.deal.equals(item.downPrice)) {
                    amount = computeDifference(item.deal, item.yClose)[1];
                    flag = "/";
                } else {
                    String[] diff = computeDifference(item.deal, item.yClose);
                    flag = diff[0];
                    amount = diff[1];
                }
            } else {
                flag = "!";
                amount = "0";
            }
        } catch (Exception e) {
            flag = "=";
            amount = "0";
        }
        item.upDnFlag = flag;
        item.upDnPrice = amount;
        // range is amount × 100 / yClose rounded half-up to two places and kept only when above 0
        // and below 100000; a zero change, a zero yClose or a failed division gives "0". With
        // amount "5" and yClose "100", 500 / 100 = 5.00, shown as "5.00%".
        if (amount == null || item.yClose == null || item.yClose.equals("0")) {
            item.range = "0";
        } else {
            BigDecimal pct = new BigDecimal(amount).multiply(new BigDecimal(100));
            try {
                BigDecimal result = pct.divide(new BigDecimal(item.yClose), 2, RoundingMode.HALF_UP);
                if (result.compareTo(new BigDecimal("0")) > 0 && result.compareTo(new BigDecimal("100000")) < 0) {
                    item.range = String.valueOf(new StringBuilder(result.toPlainString()).append("%"));
                } else {
                    item.range = "0";
                }
            } catch (ArithmeticException ex) {
                item.range = "0";
            }
        }

        // The odd-lot part restarts from "=" and uses the regular upPrice, downPrice and yClose; a
        // missing oddIntraDeal keeps "=" with change "0".
        flag = "=";
        try {
            if (item.oddIntraDeal != null) {
                long[] oddPrices = new long[]{
                        PriceFormatUtils.parseScaled(item.oddIntraDeal),
                        PriceFormatUtils.parseScaled(item.upPrice),
                        PriceFormatUtils.parseScaled(item.downPrice),
                        PriceFormatUtils.parseScaled(item.yClose)
                };
                if (oddPrices[0] == 0) {
                    flag = "!";
                    amount = "0";
                } else if (item.oddIntraDeal.equals(item.upPrice)) {
                    amount = computeDifference(item.oddIntraDeal, item.yClose)[1];
                    flag = "*";
                } else if (item.oddIntraDeal.equals(item.downPrice)) {
                    amount = computeDifference(item.oddIntraDeal, item.yClose)[1];
                    flag = "/";
                } else {
                    String[] diff = computeDifference(item.oddIntraDeal, item.yClose);
                    flag = diff[0];
                    amount = diff[1];
                }
            } else {
                amount = "0";
            }
        } catch (Exception e) {
            // A failure here leaves the flag at "=" and sets the change to "0".
            amount = "0";
        }

        item.oddIntraUpDnFlag = flag;
        item.oddIntraUpDnPrice = amount;
        // The odd-lot range follows the same rule and bounds as the regular one.
        if (amount == null || item.yClose == null || item.yClose.equals("0")) {
            item.oddIntraRange = "0";
        } else {
            BigDecimal pct = new BigDecimal(amount).multiply(new BigDecimal(100));
            try {
                BigDecimal result = pct.divide(new BigDecimal(item.yClose), 2, RoundingMode.HALF_UP);
                if (result.compareTo(new BigDecimal("0")) > 0 && result.compareTo(new BigDecimal("100000")) < 0) {
                    item.oddIntraRange = String.valueOf(new StringBuilder(result.toPlainString()).append("%"));
                } else {
                    item.oddIntraRange = "0";
                }
            } catch (ArithmeticException ex) {
                item.oddIntraRange = "0";
            }
        }
    }

    /**
     * Sets flap to (hi − low) × 100 / yClose with two decimals and a "%" sign, or "0" when an
     * input is missing or "-", yClose is "0", or the spread is not positive; hi "110", low "100"
     * and yClose "100" give "10.00%". The odd-lot flap uses oddIntraHi and oddIntraLow over the
     * same yClose.
     */
    public static void calculateFlapRange(STKItem item) {
        if (item.hi == null || item.low == null || item.yClose == null || item.yClose.equals("0") || item.hi.equals("-") || item.low.equals("-") || item.yClose.equals("-")) {
            item.flap = "0";
        } else {
            // A non-numeric hi or low gives "0", like a failed division.
            try {
                BigDecimal diff = new BigDecimal(item.hi).subtract(new BigDecimal(item.low));
                BigDecimal result = diff.multiply(new BigDecimal(100)).divide(new BigDecimal(item.yClose), 2, RoundingMode.HALF_UP);
                if (result.compareTo(new BigDecimal("0")) > 0) {
                    item.flap = String.valueOf(new StringBuilder(result.toPlainString()).append("%"));
                } else {
                    item.flap = "0";
                }
            } catch (ArithmeticException | NumberFormatException ex) {
                item.flap = "0";
            }
        }
        if (item.oddIntraHi == null || item.oddIntraLow == null || item.yClose == null || item.yClose.equals("0") || item.oddIntraHi.equals("-") || item.oddIntraLow.equals("-") || item.yClose.equals("-")) {
            item.oddIntraFlap = "0";
            return;
        }
        try {
            BigDecimal oddDiff = new BigDecimal(item.oddIntraHi).subtract(new BigDecimal(item.oddIntraLow));
            BigDecimal result = oddDiff.multiply(new BigDecimal(100)).divide(new BigDecimal(item.yClose), 2, RoundingMode.HALF_UP);
            if (result.compareTo(new BigDecimal("0")) > 0) {
                item.oddIntraFlap = String.valueOf(new StringBuilder(result.toPlainString()).append("%"));
            } else {
                item.oddIntraFlap = "0";
            }
        } catch (Exception ex) {
            item.oddIntraFlap = "0";
        }
    }

    /**
     * For POW00 and OTC00 with hour, minute and a non-zero buy, sets forecast to buy times a rate
     * from the configuration table named after the code, cut to a whole number. Any failure,
     * including a missing rate or table entry that is not a number, is printed and leaves forecast
     * unchanged.
     */
    public static void calculateForecast(Context ctx, STKItem item) {
        Hashtable allItems;
        try {
            String code = item.code;
            if (code.equals("POW00") || code.equals("OTC00")) {
                if (item.hour != null && item.minute != null && item.buy != null && !item.buy.equals("0")) {
                    Dictionary config = AppConfigHelper.getConfig(ctx);
                    // The key is the two strings joined, so hour "09" and minute "05" look up
                    // "0905".
                    String timeKey = new StringBuilder(item.hour).append(item.minute).toString();
                    if (code.equals("POW00")) {
                        allItems = (Hashtable) config.get("POW00Value");
                    } else {
                        allItems = (Hashtable) config.get("OTC00Value");
                    }
                    if (allItems != null) {
                        double basePrice = Double.parseDouble(item.buy);
                        // rates are keyed by "HHmm", falling back to the 13:30 rate
                        String rateStr;
                        if (allItems.containsKey(timeKey)) {
                            rateStr = (String) allItems.get(timeKey);
                        } else {
                            rateStr = (String) allItems.get("1330");
                        }
                        double rate = Double.parseDouble(rateStr);
                        // The cast drops the fraction: buy "1001" with rate "1.5" gives 1501.5,
                        // stored as "1501".
                        item.forecast = String.valueOf((long) (rate * basePrice));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies priceStr by the factor scaleStr on exact decimal digits and returns the product
     * as plain text without trailing zeros. An empty price gives "", "-" and "--" pass through, a
     * factor equal to 1 returns the price text unchanged, and any failure returns priceStr. Factor
     * "0.01" and price "12345" give 12345 × 1 with two decimals, "123.45".
     */
    private static String scaleValue(String scaleStr, String priceStr) {
        if (TextUtils.isEmpty(priceStr)) {
            return "";
        }
        if (priceStr.equals("-") || priceStr.equals("--")) {
            return priceStr;
        }
        try {
            // Text that is not a number fails here and reaches the catch, which returns the price
            // as it came in.
            BigDecimal bigValue = new BigDecimal(priceStr);
            String result = bigValue.stripTrailingZeros().toPlainString();
            String multiplierStr = scaleStr;
            String baseStr = result;
            // Trailing zeros are removed only after a decimal point, so a factor "100" keeps its
            // zeros while "1.00" becomes "1" and takes the early return below.
            if (multiplierStr.contains(".")) {
                while (multiplierStr.endsWith("0")) {
                    multiplierStr = multiplierStr.substring(0, multiplierStr.length() - 1);
                }
                if (multiplierStr.endsWith(".")) {
                    multiplierStr = multiplierStr.substring(0, multiplierStr.length() - 1);
                }
            }
            if (baseStr.contains(".")) {
                while (baseStr.endsWith("0")) {
                    baseStr = baseStr.substring(0, baseStr.length() - 1);
                }
                if (baseStr.endsWith(".")) {
                    baseStr = baseStr.substring(0, baseStr.length() - 1);
                }
            }
            // The early return gives back the untouched price text, so "12.50" stays "12.50",
            // whereas an actual scaling trims trailing zeros.
            if ("1".equals(multiplierStr)) {
                return priceStr;
            }
            int multiplierDecimals = countDecimals(multiplierStr);
            int baseDecimals = countDecimals(baseStr);
            if (multiplierDecimals != 0) {
                multiplierStr = multiplierStr.replace(".", "");
            }
            if (baseDecimals != 0) {
                baseStr = baseStr.replace(".", "");
            }
            // multiply as integers, then put the decimal point back
            BigDecimal multiplier = new BigDecimal(multiplierStr);
            BigDecimal baseBig = new BigDecimal(baseStr);
            // With no decimals in either number the integer product is the answer as it stands, so
            // factor "100" and price "25" give "2500".
            result = String.valueOf(baseBig.multiply(multiplier).longValue());
            int totalDecimals = multiplierDecimals + baseDecimals;
            if (totalDecimals > 0) {
                // A short product such as 0.01 × 0.5 gives 5 with 3 decimals, written as "0.005".
                result = BigDecimal.valueOf(baseBig.multiply(multiplier).longValue(), totalDecimals).toPlainString();

                // Trailing zeros of the product are trimmed: 1.25 × 0.4 is 125 × 4 = 500 with
                // three decimals, "0.500", trimmed to "0.5".
                while (result.endsWith("0")) {
                    result = result.substring(0, result.length() - 1);
                }
                if (result.endsWith(".")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return priceStr;
        }
    }

    /**
     * Counts digits after the last point once trailing zeros are gone, so "1.50" gives 1 and "12"
     * gives 0.
     */
    private static int countDecimals(String s) {
        if (s.contains(".")) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            int lastDot = s.lastIndexOf(".");
            return s.length() - 1 - lastDot;
        }
        return 0;
    }

    /**
     * outsideVolume is volume minus insideVolume as whole numbers, so "5000" and "3200" give
     * "1800"; a null, "-" or fractional value gives "0". The odd-lot pair is computed the same
     * way.
     */
    public static void calculateOutsideVolume(STKItem item) {
        try {
            item.outsideVolume = Long.toString(Long.parseLong(item.volume) - Long.parseLong(item.insideVolume));
        } catch (Exception ex) {
            item.outsideVolume = "0";
        }
        try {
            item.oddIntraOutsideVolume = Long.toString(Long.parseLong(item.oddIntraVolume) - Long.parseLong(item.oddIntraInsideVolume));
        } catch (Exception ex) {
            item.oddIntraOutsideVolume = "0";
        }
    }

    /**
     * Mirrors calculateBuyAdv on the sell side: cSVolume over indexCSell for VIP users or over
     * cSell otherwise, for POW00 and OTC00 only, with null on failure.
     */
    public static void calculateSellAdv(STKItem item) {
        String code = item.code;
        try {
            if (CommonInfo.isVip()) {
                if ((code.equals("POW00") || code.equals("OTC00")) && item.cSVolume != null && item.indexCSell != null && !item.indexCSell.equals("0")) {
                    item.sellAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(item.cSVolume) / Float.parseFloat(item.indexCSell));
                }
            } else if ((code.equals("POW00") || code.equals("OTC00")) && item.cSVolume != null && item.cSell != null && !item.cSell.equals("0")) {
                item.sellAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(item.cSVolume) / Float.parseFloat(item.cSell));
            }
        } catch (Exception ex) {
            item.sellAdv = null;
        }
    }

    /**
     * Recomputes derived fields from the raw ones. Non-VIP users get change, range, flap, average
     * deal and outside volume; VIP users get only change, range and flap, so advDeal and
     * outsideVolume keep their received values. Pending single volumes and extended tick times are
     * then folded into the tick rows, and the spread between the regular and the odd-lot deal is
     * set.
     */
    public static void refreshDerivedFields(STKItem item) {
        if (!CommonInfo.isVip()) {
            calculateUpDnFlagAndRange(item);
            calculateFlapRange(item);
            calculateAdvDeal(item);
            calculateOutsideVolume(item);
        } else {
            calculateUpDnFlagAndRange(item);
            calculateFlapRange(item);
        }
        applySingleVolume(item);
        applyExtendTicks(item);
        try {
            // The spread is regular deal minus odd-lot deal as flag and magnitude: deal "100" and
            // odd deal "99.5" give "+" and "0.5". Without both deals, or with either equal to "0",
            // the spread is "0" with flag "!" and the rate keeps its previous value.
            if (item.oddIntraDeal != null && !item.oddIntraDeal.equals("0") && item.deal != null && !item.deal.equals("0")) {
                // fails into the catch when the odd-lot deal is not numeric
                Double.parseDouble(item.oddIntraDeal);
                String[] diff = computeDifference(item.deal, item.oddIntraDeal);
                item.oddIntraSpreadFlag = diff[0];
                item.oddIntraSpread = diff[1];
                String raw = item.deal != null ? item.deal : item.yClose;
                // The pattern catches zeros written with decimals, such as "0.00", which pass the
                // "0" test above, so the division below is not attempted with them.
                if (!TextUtils.isEmpty(raw) && !raw.matches("^[0]+(\\.[0]+)?$")) {
                    BigDecimal dealVal = new BigDecimal(raw);
                    BigDecimal spreadVal = new BigDecimal(item.oddIntraSpread);
                    BigDecimal pct = spreadVal.multiply(new BigDecimal(100));
                    // The rate is divided to four places and then rounded to two: spread "0.5" on
                    // deal "100" gives 0.5000 and then "0.50", while 1 on 3 gives 33.3333 and then
                    // "33.33".
                    pct = pct.divide(dealVal, 4, BigDecimal.ROUND_HALF_UP);
                    pct = pct.setScale(2, BigDecimal.ROUND_HALF_UP);
                    item.oddIntraSpreadRate = pct.toPlainString();
                } else {
                    item.oddIntraSpreadRate = null;
                }
            } else {
                item.oddIntraSpread = "0";
                item.oddIntraSpreadFlag = "!";
            }
        } catch (Exception e) {
            // On failure the spread and its rate become null while the flag keeps its last value.
            e.printStackTrace();
            item.oddIntraSpread = null;
            item.oddIntraSpreadRate = null;
        }
    }

    /**
     * Applies the I_E3 factor from tag to one price through scaleValue; without a tag or that key
     * the price is returned unchanged.
     */
    public static String scaleByTag(Bundle tag, String price) {
        if (tag != null && tag.containsKey("I_E3")) {
            return scaleValue(tag.getString("I_E3"), price);
        }
        return price;
    }

    /**
     * Multiplies the item's quote prices in place by the I_E3 factor from tag, or by "1" when none
     * is present, which leaves them unchanged. The buyPrice5 and sellPrice5 arrays are rewritten
     * entry by entry, so any other holder of those arrays sees the scaled values; volumes and the
     * odd-lot prices are not touched here.
     */
    public static void scaleItemPrices(Bundle tag, STKItem item) {
        String factor;
        if (tag != null && tag.containsKey("I_E3")) {
            factor = tag.getString("I_E3");
        } else {
            factor = "1";
        }
        if (item.deal != null) {
            item.deal = scaleValue(factor, item.deal);
        }
        if (item.yClose != null) {
            item.yClose = scaleValue(factor, item.yClose);
        }
        if (item.buy != null) {
            item.buy = scaleValue(factor, item.buy);
        }
        if (item.sell != null) {
            item.sell = scaleValue(factor, item.sell);
        }
        if (item.hi != null) {
            item.hi = scaleValue(factor, item.hi);
        }
        if (item.low != null) {
            item.low = scaleValue(factor, item.low);
        }
        if (item.open != null) {
            item.open = scaleValue(factor, item.open);
        }
        if (item.upPrice != null) {
            item.upPrice = scaleValue(factor, item.upPrice);
        }
        if (item.downPrice != null) {
            item.downPrice = scaleValue(factor, item.downPrice);
        }
        if (item.buyPrice5 != null) {
            for (int i = 0; i < item.buyPrice5.length; i++) {
                item.buyPrice5[i] = scaleValue(factor, item.buyPrice5[i]);
            }
        }
        if (item.sellPrice5 != null) {
            for (int i = 0; i < item.sellPrice5.length; i++) {
                item.sellPrice5[i] = scaleValue(factor, item.sellPrice5[i]);
            }
        }
        if (item.upDnPrice != null) {
            item.upDnPrice = scaleValue(factor, item.upDnPrice);
        }
        if (item.cSell != null) {
            item.cSell = scaleValue(factor, item.cSell);
        }
    }

    /**
     * Copies source's fields onto target without recomputing derived values. Tick rows are copied
     * into new arrays, so later in-place edits of the target's rows leave the source's rows alone,
     * while other arrays and objects, such as buyPrice5, extendTick and specialTag, are shared. A
     * null source does nothing; target must not be null.
     */
    public static synchronized void copyItem(STKItem target, STKItem source) {
        if (source == null) {
            return;
        }
        target.code = source.code;
        target.marketType = source.marketType;
        target.type = source.type;
        target.year = source.year;
        target.month = source.month;
        target.day = source.day;
        target.hour = source.hour;
        target.minute = source.minute;
        target.second = source.second;
        target.date = source.date;
        target.name = source.name;
        target.name2 = source.name2;
        target.buy = source.buy;
        target.sell = source.sell;
        target.deal = source.deal;
        target.hi = source.hi;
        target.low = source.low;
        target.yClose = source.yClose;
        target.upPrice = source.upPrice;
        target.downPrice = source.downPrice;
        target.open = source.open;
        target.volume = source.volume;
        target.allVolume = source.allVolume;
        target.cBuy = source.cBuy;
        target.cSell = source.cSell;
        target.indexCBuy = source.indexCBuy;
        target.indexCSell = source.indexCSell;
        target.cBVolume = source.cBVolume;
        target.cSVolume = source.cSVolume;
        target.advDeal = source.advDeal;
        target.dealAdvValue = source.dealAdvValue;
        target.classes = source.classes;
        target.startDay = source.startDay;
        target.capital = source.capital;
        target.buyPrice5 = source.buyPrice5;
        target.sellPrice5 = source.sellPrice5;
        target.buyVolume5 = source.buyVolume5;
        target.buyVolumeTotal = source.buyVolumeTotal;
        target.sellVolume5 = source.sellVolume5;
        target.sellVolumeTotal = source.sellVolumeTotal;
        target.nOffset = source.nOffset;
        target.reckon = source.reckon;
        target.status = source.status;
        target.modifyTickData = source.modifyTickData;
        // When source has no ticks, target keeps its own tick list instead of clearing it; the
        // odd-lot tick list below behaves the same way.
        if (source.tick != null) {
            target.tick = new ArrayList<>();
            for (int h = 0; h < source.tick.size(); h++) {
                int cols = source.tick.get(h).length;
                String[] row = new String[cols];
                for (int c = 0; c < cols; c++) {
                    row[c] = source.tick.get(h)[c];
                }
                target.tick.add(row);
            }
        }
        target.singleVolume = source.singleVolume;
        target.singleVolumeFlag = source.singleVolumeFlag;
        target.buyBestFive = source.buyBestFive;
        target.last = source.last;
        target.error = source.error;
        target.fictitious = source.fictitious;
        target.futureDV = source.futureDV;
        target.ioDishFlag = source.ioDishFlag;
        target.ioCount = source.ioCount;
        target.insideVolume = source.insideVolume;
        target.outsideVolume = source.outsideVolume;
        target.extendTick = source.extendTick;
        target.unit = source.unit;
        target.digitFormat = source.digitFormat;
        target.warrantCode = source.warrantCode;
        target.warrantName = source.warrantName;
        target.productStatus = source.productStatus;
        target.productMessage = source.productMessage;
        target.pauseDealDateTime = source.pauseDealDateTime;
        target.resumeDealDataTime = source.resumeDealDataTime;
        target.upDnFlag = source.upDnFlag;
        target.upDnPrice = source.upDnPrice;
        target.range = source.range;
        target.flap = source.flap;
        target.forecast = source.forecast;
        target.allVolumeSingle = source.allVolumeSingle;
        target.buyAdv = source.buyAdv;
        target.sellAdv = source.sellAdv;
        target.nSize = source.nSize;
        target.nYClose = source.nYClose;
        target.nData = source.nData;
        target.specialTag = source.specialTag;
        target.currencyCode = source.currencyCode;
        target.currencyName = source.currencyName;
        // pushFlag is replaced with a new Bundle holding source's entries, so flags later set on
        // target do not reach source.
        target.pushFlag = new Bundle();
        if (source.pushFlag != null) {
            target.pushFlag.putAll(source.pushFlag);
        }
        target.minVolume = source.minVolume;
        target.soundOn = source.soundOn;
        target.availableDealDataTime = source.availableDealDataTime;
        target.oddLotSell = source.oddLotSell;
        target.oddLotVolume = source.oddLotVolume;
        target.oddLotBuy = source.oddLotBuy;
        target.oddLotTime = source.oddLotTime;
        target.oddLotDeal = source.oddLotDeal;
        target.oddLotDate = source.oddLotDate;
        target.oddIntraOpen = source.oddIntraOpen;
        target.oddIntraHi = source.oddIntraHi;
        target.oddIntraLow = source.oddIntraLow;
        target.oddIntraDeal = source.oddIntraDeal;
        target.oddIntraUpDnPrice = source.oddIntraUpDnPrice;
        target.oddIntraRange = source.oddIntraRange;
        target.oddIntraStartDay = source.oddIntraStartDay;
        target.oddIntraVolume = source.oddIntraVolume;
        target.oddIntraPriceMargin = source.oddIntraPriceMargin;
        target.oddIntraMarginRange = source.oddIntraMarginRange;
        target.oddIntraDate = source.oddIntraDate;
        target.oddIntraTime = source.oddIntraTime;
        target.oddIntraAdvDeal = source.oddIntraAdvDeal;
        target.oddIntraInsideVolume = source.oddIntraInsideVolume;
        target.oddIntraOutsideVolume = source.oddIntraOutsideVolume;
        target.oddIntraFlap = source.oddIntraFlap;
        target.oddIntraBuyPrice5 = source.oddIntraBuyPrice5;
        target.oddIntraBuyVolume5 = source.oddIntraBuyVolume5;
        target.oddIntraBuyVolumeTotal = source.oddIntraBuyVolumeTotal;
        target.oddIntraSellPrice5 = source.oddIntraSellPrice5;
        target.oddIntraSellVolume5 = source.oddIntraSellVolume5;
        target.oddIntraSellVolumeTotal = source.oddIntraSellVolumeTotal;
        target.oddIntraYear = source.oddIntraYear;
        target.oddIntraMonth = source.oddIntraMonth;
        target.oddIntraDay = source.oddIntraDay;
        target.oddIntraHour = source.oddIntraHour;
        target.oddIntraMinute = source.oddIntraMinute;
        target.oddIntraSecond = source.oddIntraSecond;
        target.oddIntraBuy = source.oddIntraBuy;
        target.oddIntraSell = source.oddIntraSell;
        target.oddIntraUpDnFlag = source.oddIntraUpDnFlag;
        target.oddIntraIoDishFlag = source.oddIntraIoDishFlag;
        if (source.oddIntraTick != null) {
            target.oddIntraTick = new ArrayList<>();
            for (int h = 0; h < source.oddIntraTick.size(); h++) {
                int cols = source.oddIntraTick.get(h).length;
                String[] row = new String[cols];
                for (int c = 0; c < cols; c++) {
                    row[c] = source.oddIntraTick.get(h)[c];
                }
                target.oddIntraTick.add(row);
            }
        }
        target.oddIntraCapital = source.oddIntraCapital;
        target.oddIntraProductStatus = source.oddIntraProductStatus;
        target.oddIntraSpread = source.oddIntraSpread;
        target.oddIntraSpreadRate = source.oddIntraSpreadRate;
        target.oddIntraSpreadFlag = source.oddIntraSpreadFlag;
        target.oddIntraSingleVolume = source.oddIntraSingleVolume;
        target.oddIntraSingleVolumeFlag = source.oddIntraSingleVolumeFlag;
        target.oddIntraModifyTickData = source.oddIntraModifyTickData;
        target.oddIntraExtendTick = source.oddIntraExtendTick;
        target.subjectCode = source.subjectCode;
        target.currentPrice = source.currentPrice;
        target.yesterdayReceive = source.yesterdayReceive;
        target.currentPriceFlag = source.currentPriceFlag;
    }

    /**
     * Returns {flag, magnitude} for first minus second, computed on whole numbers. Both numbers
     * are padded to the same count of decimals, the points removed, and the point put back into
     * the difference: "12.5" and "12.25" become 1250 and 1225, the difference 25 is padded to
     * "025" and shown as "0.25" with flag "+". Equal values, and any parse failure such as null or
     * "-", give "=" and "0".
     */
    private static String[] computeDifference(String first, String second) {
        String flag = "=";
        String diff = "0";
        try {
            StringBuilder f = new StringBuilder(first);
            StringBuilder s = new StringBuilder(second);
            // A trailing point, as in "12.", is dropped so it does not count as a decimal place.
            if (f.indexOf(".") == f.length() - 1) {
                f.deleteCharAt(f.indexOf("."));
            }
            if (s.indexOf(".") == s.length() - 1) {
                s.deleteCharAt(s.indexOf("."));
            }
            int dot1 = f.indexOf(".");
            int dot2 = s.indexOf(".");
            int sc1;
            int sc2;
            int place;
            if (dot1 == -1) {
                sc1 = 0;
            } else {
                sc1 = f.length() - f.indexOf(".") - 1;
            }
            if (dot2 == -1) {
                sc2 = 0;
            } else {
                sc2 = s.length() - s.indexOf(".") - 1;
            }
            // align both numbers to the same count of decimals and drop the points
            if (dot1 != -1 || dot2 != -1) {
                if (sc1 > sc2) {
                    int padCount = sc1 - sc2;
                    if (dot1 != -1) {
                        f.deleteCharAt(dot1);
                    }
                    if (dot2 != -1) {
                        s.deleteCharAt(dot2);
                    }
                    for (int k = 0; k < padCount; k++) {
                        s.append("0");
                    }
                    place = sc1;
                } else if (sc1 < sc2) {
                    int padCount = sc2 - sc1;
                    if (dot1 != -1) {
                        f.deleteCharAt(dot1);
                    }
                    if (dot2 != -1) {
                        s.deleteCharAt(dot2);
                    }
                    for (int k = 0; k < padCount; k++) {
                        f.append("0");
                    }
                    place = sc2;
                } else {
                    if (dot1 != -1) {
                        f.deleteCharAt(dot1);
                    }
                    if (dot2 != -1) {
                        s.deleteCharAt(dot2);
                    }
                    place = sc1;
                }
            } else {
                // With no points at all, place −1 makes the padding count negative and skips the
                // point insertion, so "105" and "100" give "5".
                place = -1;
            }
            long a = Long.parseLong(String.valueOf(f));
            long b = Long.parseLong(String.valueOf(s));
            if (a > b) {
                flag = "+";
                StringBuilder res = new StringBuilder(String.valueOf(a - b));
                // Leading zeros make the result at least place + 1 digits long so the point can
                // follow a zero: 5 with place 2 becomes "005", then "0.05".
                int pad = place - res.length() + 1;
                if (pad > 0) {
                    for (int k = 0; k < pad; k++) {
                        res.insert(0, "0");
                    }
                }
                if (place > 0) {
                    res.insert(res.length() - place, ".");
                }
                diff = String.valueOf(res);
            } else if (a < b) {
                flag = "-";
                StringBuilder res = new StringBuilder(String.valueOf(b - a));
                int pad = place - res.length() + 1;
                if (pad > 0) {
                    for (int k = 0; k < pad; k++) {
                        res.insert(0, "0");
                    }
                }
                if (place > 0) {
                    res.insert(res.length() - place, ".");
                }
                diff = String.valueOf(res);
            }
        } catch (Exception ex) {
        }
        return new String[]{flag, diff};
    }

    /**
     * Maps "01" through "11" onto one of two letter runs: A to K when isFirst is true, M to W
     * otherwise, so "05" gives "E" or "Q". Any other code gives "L" or "X", and a null code throws
     * NullPointerException.
     */
    public static String codeToLetter(String code, boolean isFirst) {
        if (isFirst) {
            if (code.equals("01")) {
                return "A";
            }
            if (code.equals("02")) {
                return "B";
            }
            if (code.equals("03")) {
                return "C";
            }
            if (code.equals("04")) {
                return "D";
            }
            if (code.equals("05")) {
                return "E";
            }
            if (code.equals("06")) {
                return "F";
            }
            if (code.equals("07")) {
                return "G";
            }
            if (code.equals("08")) {
                return "H";
            }
            if (code.equals("09")) {
                return "I";
            }
            if (code.equals("10")) {
                return "J";
            }
            if (code.equals("11")) {
                return "K";
            }
            return "L";
        }
        if (code.equals("01")) {
            return "M";
        }
        if (code.equals("02")) {
            return "N";
        }
        if (code.equals("03")) {
            return "O";
        }
        if (code.equals("04")) {
            return "P";
        }
        if (code.equals("05")) {
            return "Q";
        }
        if (code.equals("06")) {
            return "R";
        }
        if (code.equals("07")) {
            return "S";
        }
        if (code.equals("08")) {
            return "T";
        }
        if (code.equals("09")) {
            return "U";
        }
        if (code.equals("10")) {
            return "V";
        }
        if (code.equals("11")) {
            return "W";
        }
        return "X";
    }

    /**
     * Returns the raw field for a column key, or "" for an unknown key. For VIP users SELL reads
     * allVolume, and C_BUY and C_SELL read indexCBuy and indexCSell; PRODUCT_DEAL_DATE_TIME reads
     * pauseDealDateTime. Many keys are the same strings updateItemWithPush writes into pushFlag,
     * such as DEAL, VOLUME and CB_ORDER_ZZ.
     */
    public static String getItemField(STKItem item, String field) {
        if (field.equals("CODE")) {
            return item.code;
        }
        if (field.equals("MARKET_TYPE")) {
            return item.marketType;
        }
        if (field.equals("TYPE")) {
            return item.type;
        }
        if (field.equals("NAME")) {
            return item.name;
        }
        if (field.equals("DATE")) {
            return item.date;
        }
        if (field.equals("SELL")) {
            if (CommonInfo.isVip()) {
                return item.allVolume;
            }
            return item.sell;
        }
        if (field.equals("BUY")) {
            return item.buy;
        }
        if (field.equals("DEAL")) {
            return item.deal;
        }
        if (field.equals("HI")) {
            return item.hi;
        }
        if (field.equals("LOW")) {
            return item.low;
        }
        if (field.equals("VOLUME")) {
            return item.volume;
        }
        if (field.equals("YCLOSE")) {
            return item.yClose;
        }
        if (field.equals("UP_PRICE")) {
            return item.upPrice;
        }
        if (field.equals("DOWN_PRICE")) {
            return item.downPrice;
        }
        if (field.equals("OPEN")) {
            return item.open;
        }
        if (field.equals("C_BUY")) {
            if (CommonInfo.isVip()) {
                return item.indexCBuy;
            }
            return item.cBuy;
        }
        if (field.equals("C_SELL")) {
            if (CommonInfo.isVip()) {
                return item.indexCSell;
            }
            return item.cSell;
        }
        if (field.equals("CB_ORDER_ZZ")) {
            return item.indexCBuy;
        }
        if (field.equals("CS_ORDER_ZZ")) {
            return item.indexCSell;
        }
        if (field.equals("CB_VOLUME")) {
            return item.cBVolume;
        }
        if (field.equals("CS_VOLUME")) {
            return item.cSVolume;
        }
        if (field.equals("CLASS")) {
            return item.classes;
        }
        if (field.equals("STARTDAY")) {
            return item.startDay;
        }
        if (field.equals("CAPITAL")) {
            return item.capital;
        }
        if (field.equals("RECKON")) {
            return item.reckon;
        }
        if (field.equals("STATUS")) {
            return item.status;
        }
        if (field.equals("LAST")) {
            return item.last;
        }
        if (field.equals("ERROR")) {
            return item.error;
        }
        if (field.equals("FUTURE_DV")) {
            return item.futureDV;
        }
        if (field.equals("IO_DISH_FLAG")) {
            return item.ioDishFlag;
        }
        if (field.equals("UNIT")) {
            return item.unit;
        }
        if (field.equals("DIGIT_FORMAT")) {
            return item.digitFormat;
        }
        if (field.equals("WARRANT_CODE")) {
            return item.warrantCode;
        }
        if (field.equals("WARRANT_NAME")) {
            return item.warrantName;
        }
        if (field.equals("PRODUCT_STATUS")) {
            return item.productStatus;
        }
        if (field.equals("PRODUCT_MESSAGE")) {
            return item.productMessage;
        }
        if (field.equals("PRODUCT_DEAL_DATE_TIME")) {
            return item.pauseDealDateTime;
        }
        if (field.equals("STKITEM_UPDN_FLAG")) {
            return item.upDnFlag;
        }
        if (field.equals("UPDN_PRICE")) {
            return item.upDnPrice;
        }
        if (field.equals("RANGE")) {
            return item.range;
        }
        if (field.equals("FLAP")) {
            return item.flap;
        }
        if (field.equals("ADV_PRICE")) {
            return item.advDeal;
        }
        if (field.equals("INSIDE")) {
            return item.insideVolume;
        }
        if (field.equals("NOFFSET")) {
            return item.nOffset;
        }
        if (field.equals("OUTSIDE")) {
            return item.outsideVolume;
        }
        if (field.equals("ALL_VOLUME_SINGLE")) {
            return item.allVolumeSingle;
        }
        if (field.equals("CURRENT_PRICE")) {
            return item.currentPrice;
        }
        return "";
    }

    /**
     * Green when the first value is higher, red when lower, yellow when equal; a NaN compares
     * neither way and so gives yellow.
     */
    public static int colorForFloats(float value1, float value2) {
        if (value1 > value2) {
            return Color.GREEN;
        }
        if (value1 < value2) {
            return Color.RED;
        }
        return Color.YELLOW;
    }

    /**
     * A string that does not parse counts as 0, so "abc" against "1.5" gives red; a null string
     * makes Float.parseFloat throw NullPointerException, which these catches do not cover.
     */
    public static int colorForStrings(String value1, String value2) {
        float v1;
        float v2;
        try {
            v1 = Float.parseFloat(value1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            v1 = 0.0f;
        }
        try {
            v2 = Float.parseFloat(value2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            v2 = 0.0f;
        }
        return colorForFloats(v1, v2);
    }

    /**
     * Splits a DEAL, BUY or SELL price into a whole part and a fraction over cBuy, returned in the
     * StockKey fields: code holds the whole part or the full number, market the numerator and
     * symbol the denominator. A missing field, item or price gives three empty strings, and text
     * that is not a number comes back in code unchanged.
     */
    public static StockKey formatPriceForDisplay(String field, STKItem stk) {
        String raw;
        String fraction;
        StockKey key = new StockKey();

        if (field == null || stk == null) {
            key.code = "";
            key.market = "";
            key.symbol = "";
            return key;
        }

        if (field.equals("DEAL")) {
            // A missing, empty or zero deal falls back to yClose, and to "0" when yClose is also
            // null.
            if (stk.deal == null || stk.deal.equals("") || stk.deal.equals("0")) {
                raw = "0";
                if (stk.yClose != null) {
                    raw = stk.yClose;
                }
            } else {
                raw = stk.deal;
            }
        } else if (field.equals("BUY")) {
            raw = stk.buy;
        } else if (field.equals("SELL")) {
            raw = stk.sell;
        } else {
            raw = null;
        }

        if (raw == null) {
            key.code = "";
            key.market = "";
            key.symbol = "";
            return key;
        }

        try {
            // The parse result goes into the static lastDecimal, which the steps below read.
            lastDecimal = new BigDecimal(raw);
        } catch (NumberFormatException e) {
            key.code = raw;
            key.market = "";
            key.symbol = "";
            return key;
        }

        String numeric = lastDecimal.toPlainString();

        // the decimal part is shown as a fraction over cBuy
        if (lastDecimal.scale() > 0 && stk.cBuy != null && !stk.cBuy.equals("") && !stk.cBuy.equals("1")) {
            // For "12.25" with cBuy "8", the whole part is "12", the decimals "25" times 8 give
            // 200, and dividing by 10² gives 2, so the result reads 12 and 2/8. For "0.5" with
            // cBuy "32" the whole part stays empty and the numerator is 16.
            String integerPart = "";
            if (lastDecimal.intValue() != 0) {
                // Math.abs drops the sign of the whole part, and a value between −1 and 1 leaves
                // the whole part empty.
                integerPart = String.valueOf(Math.abs(lastDecimal.intValue()));
            }
            fraction = numeric.substring(numeric.length() - lastDecimal.scale(), numeric.length());
            BigDecimal scaled = new BigDecimal(fraction).multiply(new BigDecimal(stk.cBuy));
            // The numerator keeps up to ten decimals, cut off rather than rounded, with trailing
            // zeros stripped.
            scaled = scaled.divide(new BigDecimal(10).pow(lastDecimal.scale()), 10, BigDecimal.ROUND_DOWN);
            String scaledStr = scaled.stripTrailingZeros().toPlainString();

            key.code = integerPart;
            key.market = scaledStr;
            key.symbol = stk.cBuy;
            return key;
        }

        // Whole numbers, and a cBuy that is missing, empty or "1", give the plain number in code.
        key.code = numeric;
        key.market = "";
        key.symbol = "";
        return key;
    }

    /**
     * Returns the UTF-8 bytes of text, or null if the encoding is reported as unsupported; a null
     * text throws NullPointerException.
     */
    public static byte[] encodeUtf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    // The names the callers use for the helpers above.

    public static void copy(STKItem target, STKItem source) {
        // Same as copyItem, so it takes the class lock and copies tick rows into new arrays.
        copyItem(target, source);
    }

    public static void copyStockItem(STKItem target, STKItem source) {
        // Same as copyItem.
        copyItem(target, source);
    }

    public static void F(STKItem target, STKItem source) {
        // Same copy as copyItem.
        copyItem(target, source);
    }

    public static void merge(STKItem target, STKItem incoming) {
        // Merges with fromPush false, so change flags are recorded in target.pushFlag.
        updateItem(target, incoming);
    }

    public static void mergeItem(STKItem target, STKItem incoming, Boolean fromPush) {
        // Passes fromPush through; a null value fails when updateItemWithPush unboxes it.
        updateItemWithPush(target, incoming, fromPush);
    }

    public static void update(STKItem target, STKItem incoming, Boolean fromPush) {
        // Same as mergeItem with an explicit fromPush.
        updateItemWithPush(target, incoming, fromPush);
    }

    public static void mergePush(STKItem target, STKItem incoming) {
        // Merges as a push: no pushFlag entries are written and no I_E3 scaling is applied, but
        // derived fields are still recomputed.
        updateItemWithPush(target, incoming, Boolean.TRUE);
    }

    public static String readString(String content) {
        // Returns content unchanged.
        return content;
    }

    public static String bytesToString(byte[] payload) {
        // Same as decodeUtf8: null stays null and the text comes back trimmed.
        return decodeUtf8(payload);
    }

    public static String formatSpecialPrice(Bundle tag, String price) {
        // Scales one price by the tag's I_E3 factor through scaleByTag.
        return scaleByTag(tag, price);
    }

    public static String applySpecialTag(Bundle tag, String price) {
        // Scales one price by the tag's I_E3 factor through scaleByTag.
        return scaleByTag(tag, price);
    }

    public static String updateSpecialTag(Bundle tag, String price) {
        // Scales one price by the tag's I_E3 factor through scaleByTag.
        return scaleByTag(tag, price);
    }

    public static String[] loadColumnsForMode(Activity act, int mode) {
        // Same as loadColumnNamesForMode.
        return loadColumnNamesForMode(act, mode);
    }

    public static String getValue(STKItem item, String field) {
        // Same as getItemField, with "" for an unknown key.
        return getItemField(item, field);
    }

    public static String getColumnValue(STKItem item, String field) {
        // Same as getItemField, with "" for an unknown key.
        return getItemField(item, field);
    }

    public static StockKey v(String field, STKItem stk) {
        // Same as formatPriceForDisplay, which also overwrites lastDecimal.
        return formatPriceForDisplay(field, stk);
    }

    public static StockKey getPriceParts(String field, STKItem stk) {
        // Same as formatPriceForDisplay, which also overwrites lastDecimal.
        return formatPriceForDisplay(field, stk);
    }

    public static void formatItem(STKItem item) {
        // Recomputes derived fields without merging, which also applies any pending single volumes
        // and extended tick times.
        refreshDerivedFields(item);
    }

    public static int getChangeColor(String value1, String value2) {
        // Picks green, red or yellow by comparing the two strings as numbers.
        return colorForStrings(value1, value2);
    }

    public static void update(STKItem target, STKItem incoming) {
        // Merges without push semantics, like updateItem.
        updateItem(target, incoming);
    }

    public static void mergeItem(STKItem target, STKItem incoming) {
        // Merges without push semantics, like updateItem.
        updateItem(target, incoming);
    }

    public static void copyAll(STKItem target, STKItem incoming, Boolean fromPush) {
        // Merges through updateItemWithPush, so absent incoming fields keep the target's values
        // and stale records are ignored.
        updateItemWithPush(target, incoming, fromPush);
    }

    public static String formatDeal(Bundle tag, String deal) {
        // Scales a deal price by the tag's I_E3 factor.
        return scaleByTag(tag, deal);
    }

    public static String[] getFieldKeys(Activity act, int mode) {
        // Same as loadColumnNamesForMode.
        return loadColumnNamesForMode(act, mode);
    }
}
