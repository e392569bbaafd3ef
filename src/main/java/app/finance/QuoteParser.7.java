package app.finance;

import android.os.BaseBundle;
import android.os.Bundle;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.object.GroupedResult;
import com.drateto.variable.object.ColumnInfo;
import com.drateto.variable.object.FunctionIds;
import com.drateto.variable.object.ColumnIds;
import com.drateto.variable.object.Column;
import com.drateto.variable.object.ChartParams;
import com.drateto.variable.utility.BaseTradeActivity;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.StockItemHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import app.net.PacketCodec2;

public class QuoteParser {

    public static ColumnInfo parseFunctionList(String data) {
        if (data == null) {
            return null;
        }
        ColumnInfo columnInfo = new ColumnInfo();
        if (data.contains("200")) {
            columnInfo.rows = new ArrayList();
            columnInfo.columns = new ArrayList();
            String[] strArr = data.split("\n");
            columnInfo.rowCount = strArr.length;
            int i2 = 0;
            String str2 = strArr[1].split(",")[0];
            columnInfo.rows.add(columnInfo.columns);
            for (int i3 = 0; i3 < columnInfo.rowCount; i3++) {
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
            columnInfo.rowCount = 0;
        }
        return columnInfo;
    }

    public static ColumnIds parseColumns(String str) {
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
                    column.format = FunctionIds.FORMAT_PLAIN;
                    column.visible = false;
                } else {
                    if (fi == 2) {
                        column.format = FunctionIds.FORMAT_PRICE;
                    } else if (fi == 3) {
                        column.format = FunctionIds.FORMAT_CHANGE;
                    } else if (fi == 4) {
                        column.format = FunctionIds.FORMAT_PERCENT;
                    } else if (fi == 5) {
                        column.format = FunctionIds.FORMAT_VOLUME;
                    } else if (fi == 6) {
                        column.format = FunctionIds.FORMAT_HIGH;
                    } else if (fi == 7) {
                        column.format = FunctionIds.FORMAT_LOW;
                    } else {
                        column.format = FunctionIds.FORMAT_PLAIN;
                    }
                    column.visible = true;
                }
                columnIds.extras.putBoolean(ColumnIds.COLUMN_KEYS[fi], false);
                columnIds.columns.add(column);
            } catch (Exception e2) {
                return null;
            }
        }
        return columnIds;
    }

    public static Bundle parseFileBundle(byte[] data) {
        if (data == null || data.length < 41) {
            return null;
        }
        Bundle packet = new Bundle();
        packet.putString("NAME", PacketCodec2.readString(data, 0, 21));
        packet.putByteArray("VERSION", PacketCodec2.readBytes(data, 21, 15));
        packet.putInt("SIZE", PacketCodec2.readInt(data, 36));
        packet.putByte("STATUS", data[40]);
        if (data[40] == 1) {
            int size = packet.getInt("SIZE");
            if (size < 0 || size > data.length - 41) {
                return null;
            }
            packet.putByteArray("DATA", PacketCodec2.readBytes(data, 41, size));
        }
        return packet;
    }

    public static TickData parseTickList(byte[] data) {
        if (data == null || AppConfigHelper.decodeString(data).isEmpty()) {
            return null;
        }
        TickData tickData = new TickData();
        tickData.pageIndex = PacketCodec2.readInt(data, 0);
        tickData.columnCount = PacketCodec2.readInt(data, 4);
        tickData.rowCount = PacketCodec2.readInt(data, 8);
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList tags = new ArrayList();
        ArrayList units = new ArrayList();
        ArrayList items = new ArrayList();
        byte[] tail = Arrays.copyOfRange(data, 12, data.length);
        String[] rows = AppConfigHelper.decodeString(tail).split(";");
        long lastTag = 0;
        for (int i3 = 0; i3 < rows.length; i3++) {
            TickItem item = new TickItem();
            String[] parts = rows[i3].split("");
            item.name = parts[0];
            item.displayName = parts[0];
            item.value = parts[1];
            item.displayValue = parts[1];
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
                names.add(StockItemHelper.readText(data, offset, i - offset));
                values.add(names.get(si));
                offset = i + 1;
            } else if (data[i] == 59) {
                units.add(StockItemHelper.readText(data, offset, i - offset));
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

    public static TickData parseTickRows(byte[] data) {
        if (data == null) {
            return null;
        }
        TickData result = new TickData();
        result.pageIndex = PacketCodec2.readInt(data, 0);
        result.pageCount = PacketCodec2.readInt(data, 4);
        result.rowCount = PacketCodec2.readInt(data, 8);
        String payload = AppConfigHelper.decodeRange(data, 12, data.length - 12);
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

    public static TickData parseTickColumns(byte[] data, boolean hasExtraKind) {
        if (data == null) {
            return null;
        }
        TickData result = new TickData();
        result.pageIndex = PacketCodec2.readInt(data, 0);
        result.pageCount = PacketCodec2.readInt(data, 4);
        result.rowCount = PacketCodec2.readInt(data, 8);
        String payload = AppConfigHelper.decodeRange(data, 12, data.length - 12);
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

    public static GroupedResult parseOptionChain(String str, String str2, String str3) {
        if (str == null) {
            return null;
        }
        DecimalFormat df = new DecimalFormat("#.####");
        String[] fullKey = str.split("\r\n");
        GroupedResult linked = new GroupedResult();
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

                String startIndex = StockItemHelper.optionMonthCode(index, true);
                String endIndex = StockItemHelper.optionMonthCode(index, false);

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
        String payload = StockItemHelper.toText(data);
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

                    chartParams.row = Integer.parseInt(value.substring(0, 1));
                    String line = value.substring(1);
                    chartParams.line = line;
                    chartParams.point = new int[chartParams.row][4];

                    // each entry holds four two-digit numbers
                    for (int j = 0; j < chartParams.row; j++) {
                        chartParams.point[j][0] = Integer.parseInt(line.substring(0, 2));
                        chartParams.point[j][1] = Integer.parseInt(line.substring(2, 4));
                        chartParams.point[j][2] = Integer.parseInt(line.substring(4, 6));
                        chartParams.point[j][3] = Integer.parseInt(line.substring(6, 8));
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

                        chartParams.values[b][0] = (int) (chartParams.point[0][0] + (chartParams.point[0][1] + chartParams.values[b][2]) / 60);
                        chartParams.values[b][1] = (int) ((chartParams.point[0][1] + chartParams.values[b][2]) % 60);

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
                            chartParams.values[b][3] = Double.parseDouble(BaseTradeActivity.scale(String.valueOf(chartParams.values[b][3]), losetyouDealSizeStr));
                            chartParams.values[b][4] = Double.parseDouble(BaseTradeActivity.scale(String.valueOf(chartParams.values[b][4]), losetyouDealSizeStr));
                            chartParams.values[b][5] = Double.parseDouble(BaseTradeActivity.scale(String.valueOf(chartParams.values[b][5]), losetyouDealSizeStr));
                            chartParams.values[b][6] = Double.parseDouble(BaseTradeActivity.scale(String.valueOf(chartParams.values[b][6]), losetyouDealSizeStr));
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

}
