package app.finance;
import android.os.Bundle;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.ListingGroup;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.QuoteItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.StockItemHelper;

import java.util.ArrayList;

import app.net.PacketCodec2;

public class QuoteParser {

    /**
     * Returns null for a missing or short buffer, and also when no record yields a value. Each
     * record becomes one NCData with its session layout, its bars, and the running extremes over
     * those bars.
     */
    public static ArrayList<NCData> parseNc(STKItem stkItem, byte[] bArr) {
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
                    for (String obj4 : obj2.split(ParserTelegram.FIELD_SEPARATOR)) {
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
                                nCData.sessionCount = Integer.parseInt(str.substring(0, 1));
                                nCData.totalMinutes = 0;
                                for (int i3 = 0; i3 < nCData.sessionCount; i3++) {
                                    if (nCData.sessions == null) {
                                        nCData.sessions = new ArrayList();
                                    }
                                    // each session is HHMMHHMM (start, end)
                                    String substring = str.substring((i3 * 8) + 1, ((i3 + 1) * 8) + 1);
                                    nCData.sessions.add(substring);
                                    int parseInt = Integer.parseInt(substring.substring(0, 2));
                                    int parseInt2 = Integer.parseInt(substring.substring(2, 4));
                                    int parseInt3 = Integer.parseInt(substring.substring(4, 6));
                                    int parseInt4 = Integer.parseInt(substring.substring(6, 8));
                                    if (nCData.sessionMinutes == null) {
                                        nCData.sessionMinutes = new ArrayList();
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
                                    nCData.sessionMinutes.add(Integer.valueOf(parseInt4));
                                    // totalMinutes is the sum of all session lengths. It is reset
                                    // to 0 above each time a "B" field is read.
                                    nCData.totalMinutes += parseInt4;
                                }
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
                                        nCData.isOpen = true;
                                    } else if (str.equals("Y")) {
                                        nCData.isOpen = true;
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
                        nCData.isOpen = true;
                    }
                    nCData.times = new ArrayList();
                    nCData.opens = new ArrayList();
                    nCData.highs = new ArrayList();
                    nCData.lows = new ArrayList();
                    nCData.closes = new ArrayList();
                    nCData.closeTexts = new ArrayList();
                    nCData.volumes = new ArrayList();
                    nCData.volumeTexts = new ArrayList();
                    nCData.extras = new ArrayList();
                    nCData.extraTexts = new ArrayList<>();
                    // Symbols ending in ".OD" carry a seventh per-bar column. Its extremes start
                    // at 0, so maxExtra never falls below 0 and minExtra never rises above 0.
                    if (nCData.symbol.endsWith(".OD")) {
                        nCData.maxExtra = 0.0d;
                        nCData.minExtra = 0.0d;
                        nCData.maxExtraText = "";
                        nCData.minExtraText = "";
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
                            nCData.times.add(Integer.valueOf(Integer.parseInt(split2[0])));
                            // A bar with 6 or 7 columns is time, open, high, low, close, volume,
                            // with the optional extra column. Any shorter bar is time, price,
                            // volume. For those bars the open is null, and high, low and close all
                            // take the price.
                            if (split2.length == 6 || split2.length == 7) {
                                ArrayList arrayList2 = nCData.opens;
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
                                nCData.opens.add(null);
                            }
                            if (split2.length == 6 || split2.length == 7) {
                                double parseDouble = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[2]) : split2[2]);
                                nCData.highs.add(Double.valueOf(parseDouble));
                                // z marks that highest has been seeded. The first bar sets it
                                // unconditionally, and later bars replace it only when strictly
                                // greater, so ties keep the earliest time.
                                if (z) {
                                    if (parseDouble > nCData.highest) {
                                        nCData.highest = parseDouble;
                                        nCData.highTime = Integer.parseInt(split2[0]);
                                        nCData.highestText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[2]) : split2[2];
                                    }
                                } else {
                                    nCData.highest = parseDouble;
                                    nCData.highTime = Integer.parseInt(split2[0]);
                                    nCData.highestText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[2]) : split2[2];
                                    z = true;
                                }
                            } else {
                                double parseDouble2 = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]) : split2[1]);
                                nCData.highs.add(Double.valueOf(parseDouble2));
                                if (z) {
                                    if (parseDouble2 > nCData.highest) {
                                        nCData.highest = parseDouble2;
                                        nCData.highTime = Integer.parseInt(split2[0]);
                                    }
                                } else {
                                    nCData.highest = parseDouble2;
                                    nCData.highTime = Integer.parseInt(split2[0]);
                                    z = true;
                                }
                            }
                            if (split2.length == 6 || split2.length == 7) {
                                double parseDouble3 = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[3]) : split2[3]);
                                nCData.lows.add(Double.valueOf(parseDouble3));
                                // lowSet mirrors z for the lowest value. Ties keep the earliest
                                // bar.
                                if (lowSet) {
                                    if (parseDouble3 < nCData.lowest) {
                                        nCData.lowest = parseDouble3;
                                        nCData.lowTime = Integer.parseInt(split2[0]);
                                        nCData.lowestText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[3]) : split2[3];
                                    }
                                } else {
                                    nCData.lowest = parseDouble3;
                                    nCData.lowTime = Integer.parseInt(split2[0]);
                                    nCData.lowestText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[3]) : split2[3];
                                    lowSet = true;
                                }
                            } else {
                                double parseDouble4 = Double.parseDouble(ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]) : split2[1]);
                                nCData.lows.add(Double.valueOf(parseDouble4));
                                if (lowSet) {
                                    if (parseDouble4 < nCData.lowest) {
                                        nCData.lowest = parseDouble4;
                                        nCData.lowTime = Integer.parseInt(split2[0]);
                                    }
                                } else {
                                    nCData.lowest = parseDouble4;
                                    nCData.lowTime = Integer.parseInt(split2[0]);
                                    lowSet = true;
                                }
                            }
                            double closeValue;
                            String closeText;
                            if (split2.length == 6 || split2.length == 7) {
                                closeText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[4]) : split2[4];
                                closeValue = Double.parseDouble(closeText);
                                nCData.closeTexts.add(closeText);
                            } else {
                                closeText = ismarket10 ? StockItemHelper.scaleByTag(stkItem.specialTag, split2[1]) : split2[1];
                                closeValue = Double.parseDouble(closeText);
                                nCData.closeTexts.add(closeText);
                            }
                            nCData.closes.add(Double.valueOf(closeValue));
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
                            nCData.volumeTexts.add(str7);
                            // Only ".OD" bars can reach 7 columns, because other bars are split
                            // with a limit of 6.
                            if (split2.length > 6) {
                                double extraValue = Double.parseDouble(split2[6]);
                                nCData.extras.add(Double.valueOf(extraValue));
                                nCData.extraTexts.add(split2[6]);
                                if (extraValue > nCData.maxExtra) {
                                    nCData.maxExtra = extraValue;
                                    nCData.maxExtraText = split2[6];
                                }
                                if (extraValue < nCData.minExtra) {
                                    nCData.minExtra = extraValue;
                                    nCData.minExtraText = split2[6];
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
    public static String[][] parseRecord(byte[] bArr) {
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
     * underlying code, underlying quote and call names, followed by alternating option items.
     */
    public static OptionData parseOPT(byte[] bArr) {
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
                                production_status = -1;
                            }
                            // bit 0x100 of the product status marks the whole option chain, once
                            if ((production_status & 256) > 0 && z) {
                                optionData.hasFlaggedStatus = true;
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
    public static ListingGroup parsePHot(String str) {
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
    public static StockBatch parseStockBatch(byte[] bArr, boolean z) {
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
            STKItem stkItem2 = (STKItem) recordGroup.items.get(i);


            if (AppConfigHelper.isMarketType10(null, stkItem2)) {
                StockItemHelper.scaleItemPrices(stkItem2.specialTag, stkItem2);
            }
            i++;
        }
        return recordGroup;
    }

}
