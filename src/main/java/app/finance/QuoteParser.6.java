package app.finance;

import android.os.Bundle;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.Row;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.object.SortParams;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DecimalHelper;
import com.drateto.variable.utility.StockItemHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.PacketCodec2;

public class QuoteParser {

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
                        if (chart.sessions == null) {
                            chart.sessions = new ArrayList<>();
                        }
                        String base_time = tt.substring(j * 8, (j + 1) * 8);
                        chart.sessions.add(base_time);
                        
                        int start_h = Integer.parseInt(base_time.substring(0, 2));
                        int start_min = Integer.parseInt(base_time.substring(2, 4));
                        int close_h = Integer.parseInt(base_time.substring(4, 6));
                        int close_min = Integer.parseInt(base_time.substring(6, 8));
                        
                        if (chart.sessionMinutes == null) {
                            chart.sessionMinutes = new ArrayList<>();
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
                        chart.sessionMinutes.add(minute);
                        chart.totalMinutes += minute;
                    }
                }
                
                if (stk.has("type")) {
                    chart.type = stk.getInt("type");
                }
                
                if (stk.has("h")) {
                    chart.high = stk.getString("h"); // day high
                }
                if (stk.has("l")) {
                    chart.low = stk.getString("l"); // day low
                }
                if (stk.has("c")) {
                    chart.close = stk.getString("c"); // last price
                }
                if (chart.tickTimes == null) {
                    chart.tickTimes = new ArrayList<>();
                }
                if (chart.tickPrices == null) {
                    chart.tickPrices = new ArrayList<>();
                }
                
// parse ticks
                if (stk.has("tick")) {
                    JSONArray ja_tick = stk.getJSONArray("tick");
                    int len_tick = ja_tick.length();
                    for (int j = 0; j < len_tick; j++) {
                        JSONObject tick = (JSONObject) ja_tick.get(j);
                        
// check if current index is more than business hours (from base time)
                        if (chart.sessions.size() > 1) {
                            int min_start = Integer.parseInt(chart.sessions.get(0).substring(4, 6));
                            int sec_start = Integer.parseInt(chart.sessions.get(0).substring(6, 8));
                            
                            int hour_dist = Integer.parseInt(chart.sessions.get(1).substring(0, 2)) - min_start;
                            int min_dist = Integer.parseInt(chart.sessions.get(1).substring(2, 4)) - sec_start;
                            
                            int break_secs = hour_dist * 60 + min_dist;
                            
                            if (!((tick.getInt("t") - 1 > chart.sessionMinutes.get(0) && tick.getInt("t") - 1 < (chart.sessionMinutes.get(0) + break_secs)) || (tick.getInt("t") - 1 > (chart.totalMinutes + break_secs)))) {
                                chart.tickTimes.add(tick.getInt("t") - 1);
                                float last = Float.parseFloat(tick.getString("c"));
                                chart.tickPrices.add(last);
                                if (last > chart.maxPrice) {
                                    chart.maxPrice = last;
                                }
                                if (chart.minPrice == 0 || last < chart.minPrice) {
                                    chart.minPrice = last;
                                }
                            }
                        } else { // only one base time
                            if (tick.getInt("t") - 1 <= chart.sessionMinutes.get(0)) {
                                chart.tickTimes.add(tick.getInt("t") - 1);
                                float last = Float.parseFloat(tick.getString("c"));
                                chart.tickPrices.add(last);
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
        
        diagramData.scale = scale;
        diagramData.firstHeader = PacketCodec2.readIntLE(rawData, 0);
        diagramData.secondHeader = PacketCodec2.readIntLE(rawData, 4);
        diagramData.count = Math.max(0, Math.min(PacketCodec2.readIntLE(rawData, 8), rawData.length - 12));
        
        String threeDigit = DecimalHelper.extractScale(symbolCode);
        boolean threedecimal = threeDigit != null && !threeDigit.trim().equals("") && Float.parseFloat(threeDigit) > 1f;
        
        if (scale.equals("1") || scale.equals("2")) {
            diagramData.hours = new String[diagramData.count];
            diagramData.minutes = new String[diagramData.count];
        } else if (scale.equals("3") || scale.equals("4") || scale.equals("8") || scale.equals("9") || scale.equals("A")){
            diagramData.years = new String[diagramData.count];
            diagramData.months = new String[diagramData.count];
            diagramData.days = new String[diagramData.count];
            diagramData.hours = new String[diagramData.count];
            diagramData.minutes = new String[diagramData.count];
            diagramData.openPrices = new double[diagramData.count];
            diagramData.highPrices = new double[diagramData.count];
            diagramData.lowPrices = new double[diagramData.count];
        } else {
            diagramData.years = new String[diagramData.count];
            diagramData.months = new String[diagramData.count];
            diagramData.days = new String[diagramData.count];
            diagramData.openPrices = new double[diagramData.count];
            diagramData.highPrices = new double[diagramData.count];
            diagramData.lowPrices = new double[diagramData.count];
        }
        
        diagramData.closePrices = new double[diagramData.count];
        diagramData.volumes = new long[diagramData.count];
        
        String temp;
        String dataBody = StockItemHelper.decodeUtf8Range(rawData, 12, rawData.length - 12);
        for (int i = 0; i < diagramData.count; i++) {
            temp = dataBody.substring(0, dataBody.indexOf(' '));
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());
            if (scale.equals("1") || scale.equals("2")) {
                diagramData.hours[i] = temp.substring(0, 2);
                diagramData.minutes[i] = temp.substring(2, 4);
            } else if (scale.equals("3") || scale.equals("4") || scale.equals("8") || scale.equals("9") || scale.equals("A")) {
                diagramData.years[i] = temp.substring(0, 4);
                diagramData.months[i] = temp.substring(4, 6);
                diagramData.days[i] = temp.substring(6, 8);
                diagramData.hours[i] = temp.substring(8, 10);
                diagramData.minutes[i] = temp.substring(10, 12);
            } else {
                diagramData.years[i] = temp.substring(0, 4);
                diagramData.months[i] = temp.substring(4, 6);
                diagramData.days[i] = temp.substring(6, 8);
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
                    diagramData.maxPrice = diagramData.highPrices[i];
                    diagramData.minPrice = diagramData.lowPrices[i];
                }
                
                if (diagramData.maxPrice < diagramData.highPrices[i]) {
                    diagramData.maxPrice = diagramData.highPrices[i];
                }
                
                if (diagramData.minPrice > diagramData.lowPrices[i]) {
                    diagramData.minPrice = diagramData.lowPrices[i];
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
                    diagramData.maxPrice = diagramData.closePrices[i];
                    diagramData.minPrice = diagramData.closePrices[i];
                }
                
                if (diagramData.maxPrice < diagramData.closePrices[i]) {
                    diagramData.maxPrice = diagramData.closePrices[i];
                }
                
                if (diagramData.minPrice > diagramData.closePrices[i]) {
                    diagramData.minPrice = diagramData.closePrices[i];
                }
            }
            
            String vol = dataBody.substring(0, dataBody.indexOf(';'));
            diagramData.volumes[i] = Long.parseLong(vol);
            dataBody = dataBody.substring(dataBody.indexOf(';') + 1, dataBody.length());
        }
        
        if (dataBody.length() > 0) {
            String latestPrice = dataBody.substring(0, dataBody.indexOf(' '));
            diagramData.latestPrice = Double.parseDouble(latestPrice);
            if (threedecimal) {
                diagramData.latestPrice = Float.parseFloat(DecimalHelper.roundTo(String.valueOf(diagramData.latestPrice), threeDigit));
            }
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

            String latestVol = dataBody.substring(0, dataBody.indexOf(' '));
            diagramData.latestVolume = Long.parseLong(latestVol);
            dataBody = dataBody.substring(dataBody.indexOf(' ') + 1, dataBody.length());

            String serial = dataBody.substring(0, dataBody.indexOf(';'));
            diagramData.serial = Double.parseDouble(serial);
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
                        chartData.symbol = v;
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
        sortParams.count = pageindex - 1;
        sortParams.rows = new ArrayList<>();
        for (int i = 1; i < pageindex; i++) {
            String[] stockDataArray = dataArray[i].split("_");
            Row stockRow = new Row();
            try {
                stockRow.column0 = stockDataArray[0];
                stockRow.column1 = stockDataArray[1];
                stockRow.column2 = stockDataArray[2];
                stockRow.column3 = stockDataArray[3];
                stockRow.column4 = stockDataArray[4];
                stockRow.column5 = stockDataArray[5];
                stockRow.column6 = stockDataArray[6];
                stockRow.column7 = stockDataArray[7];
                stockRow.column8 = stockDataArray[8];
                stockRow.column9 = stockDataArray[9];
                sortParams.rows.add(stockRow);
            } catch (Exception e) {
                return null;
            }
        }

        return sortParams;
    }
}
