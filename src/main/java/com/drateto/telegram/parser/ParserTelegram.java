package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.ListingGroup;
import com.drateto.variable.object.BlockInfo;
import com.drateto.variable.object.SectorInfo;
import com.drateto.variable.object.IndicatorSet;
import com.drateto.variable.object.ChartProvider;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.object.Logger;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.object.SearchResult;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.ColumnInfo;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.object.SortParams;
import com.drateto.variable.object.ColumnIds;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.PMPortfolio;

import app.finance.QuoteParser;
import app.finance.StockBatch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs2.FileStorage;

import app.net.PacketCodec2;

public class ParserTelegram {
    public static final String SPACE_SEP = String.valueOf(' ');
    public static final String SOH_SEP = String.valueOf('\u0001');
    public static final String STX_SEP = String.valueOf('\u0002');
    public static final String ETX_SEP = String.valueOf('\u0003');
    public static final String EOT_SEP = String.valueOf('\u0004');
    public static final String TAB_SEP = String.valueOf('\t');

    // Quote text layout: records (items) end with SOH, tags end with STX (or EOT), a tag's key
    // and value are split by ETX, and the fields inside a value by a comma.
    public static final String RECORD_SEPARATOR = SOH_SEP;
    public static final String ITEM_SEPARATOR = SOH_SEP;
    public static final String TAG_SEPARATOR = STX_SEP;
    public static final String ALT_TAG_SEPARATOR = EOT_SEP;
    public static final String KEY_VALUE_SEPARATOR = ETX_SEP;
    public static final String FIELD_SEPARATOR = ",";

    public enum ParserType {
        QUERY,
        PUSH,
    }

    public static Chart2Data parseChart2Data(STKItem si, String chart1Data) {
        return RDXParser.parseChart2Data(si, chart1Data);
    }

    public static String parseReturnCode(String telegramBodyString) {
        return RDXParser.parseReturnCode(telegramBodyString);
    }

    public static StockBatch parse(ParserType type, String response) {
        boolean isPush = (type == ParserType.QUERY) ? true : false;

        return RDXParser.parseTelegramBody(response, isPush, "");
    }

    public static StockBatch parse(ParserType type, byte[] data) {

        StockBatch sb = null;
        boolean vip = CommonInfo.isVip();
        if (type == ParserType.QUERY) {
            if (vip) {
                sb = RDXParser.parseBytes(data, true);
            }
            else {
                sb = QuoteParser.parseStockItems(data, true);
            }
        }
        else {
            if (vip) {
                sb = RDXParser.parseBytes(data, false);
            }
            else {
                sb = QuoteParser.parseStockItems(data, false);
            }
        }

        return sb;
    }

    public static StockBatch parseCountedList(byte[] data) {
        String response = PacketCodec2.decodeString(data);

        JSONObject root = null;
        try {
            root = (new JSONObject(response)).getJSONObject("root");

            String result = root.getString("rc");
            if (result.equals("000")) {
                int tcnts = Integer.parseInt(root.getString("tcnts"));    //전체 자료수
                int cnts = Integer.parseInt(root.getString("cnts"));        //현재 페이지 자료수

                JSONArray jsonArray = root.getJSONArray("list");
                StockBatch smallNCs = new StockBatch();
                smallNCs.startIndex = cnts;
                smallNCs.totalCount = tcnts;
                smallNCs.items = new ArrayList<STKItem>();

                int size = cnts < tcnts ? cnts : tcnts;
                for (int i = 0; i < size; i++) {
                    STKItem smallNC = new STKItem();
                    JSONObject json = null;
                    json = (JSONObject) jsonArray.get(i);
                    smallNC.code = json.getString("sid");
                    smallNCs.items.add(smallNC);
                }

                return smallNCs;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static QuoteListResult parseQuoteListResult(byte[] data) {
        return QuoteParser.parseQuoteList(data);
    }

    public static ArrayList<SmallNCData> parseSmallNcList(String response) {
        return QuoteParser.parseStockList(response);
    }

    public static SearchResult parseSearchResult(String response, boolean stk, boolean onlyCode) {
        return QuoteParser.parseTable(response, stk, onlyCode);
    }

    public static CatalogQuery parseCatalogQuery(String response, boolean isEnable) {
        return QuoteParser.parseRecords(response, isEnable);
    }

    public static CatalogQuery parseCatalogPage(String response) {
        return QuoteParser.parseGroupedRecords(response);
    }

    public static String[] parseHotStocks(String response) {
        return RDXParser.parseHotStocks(response);
    }

    public static Bundle parseLoginReply(Context context, byte[] data) {
        return QuoteParser.parseLoginReply(context, data);
    }

    public static Bundle parseKeyValues(String response) {
        return QuoteParser.parseKeyValues(response);
    }

    public static TickData parseTickList(String telegramBodyString, STKItem stockItem) {
        return RDXParser.parseTickList(telegramBodyString, stockItem);
    }

    public static String parseFirstSno(String telegramBodyString) {
        return RDXParser.parseFirstSno(telegramBodyString);
    }

    public static ListHolder parseListHolder(byte[] data) {
        ListHolder result = new ListHolder();

        if (data == null || data.length == 0) {
            return result;
        }

        String decodedData = null;
        try {
            result.name = decodedData = FileStorage.decodeUtf8Trimmed(data);

            String[] lines = decodedData.split("\\r?\\n");
            if (lines != null && lines.length > 0) {
                for (int i = 0; i < lines.length; i++) {

                    String line = lines[i];
                    if (!TextUtils.isEmpty(line)) {
                        result.values.add(line);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static NativeBalanceSheet parseBalanceSheet(String response,
                                                       boolean parsingData1) {
        return QuoteParser.parseBalanceSheet(response, parsingData1);
    }

    public static NativeProfitLoss parseProfitLoss(String telegramBodyString) {
        return QuoteParser.parseProfitLoss(telegramBodyString);
    }

    public static ADCompany parseCompany(String telegramBodyString) {
        return QuoteParser.parseCompany(telegramBodyString);
    }

    public static NativeSpNewDealer parseSpNewDealer(String telegramBodyString) {
        return QuoteParser.parseSpNewDealer(telegramBodyString);
    }

    public static ArrayList<NativeDividenditem> parseDividendsFiltered(String telegramBodyString) {
        return QuoteParser.parseDividendsFiltered(telegramBodyString);
    }

    public static ArrayList<NativeDividenditem> parseDividendList(String response) {
        return QuoteParser.parseDividendList(response);
    }

    public static NativeProfitLoss parseProfitLoss2(String telegramBodyString) {
        return QuoteParser.parseProfitLoss2(telegramBodyString);
    }

    public static NativeProfitLoss parseProfitLoss3(String telegramBodyString) {
        return QuoteParser.parseProfitLoss3(telegramBodyString);
    }

    public static NativeBalanceSheet parseBalanceSheetAlt(String telegramBodyString) {
        return QuoteParser.parseBalanceSheetAlt(telegramBodyString);
    }

    public static NativeInvestInfo parseInvestInfo(String telegramBodyString) {
        return QuoteParser.parseInvestInfo(telegramBodyString);
    }

    public static String decodeText(byte[] data) {
        if (data == null) {
            return "";
        }
        return FileStorage.decodeUtf8Trimmed(data);
    }


    public static ArrayList<ADJornal> parseAdJournal(String telegramBodyString) {
        return QuoteParser.parseAdJournal(telegramBodyString);
    }

    public static SearchResult parseStockSearch(String telegramBodyString) {
        return RDXParser.parseStockSearch(telegramBodyString);
    }

    public static PMPortfolio parsePortfolio(String response) {
        return QuoteParser.parsePortfolio(response);
    }

    public static Logger parseStatusList(String telegramBodyString) {
        return RDXParser.parseStatusList(telegramBodyString);
    }

    public static String[][] parseStringTable(String data) {
        return QuoteParser.parseStringTable(data);
    }

    public static com.drateto.variable.object.BandData parseBandData(String telegramBodyString) {
        return RDXParser.parseStockDetail(telegramBodyString);
    }

    public static NativeSpNewPHold parseSpNewPHold(String telegramBodyString) {
        return QuoteParser.parseSpNewPHold(telegramBodyString);
    }

    public static com.drateto.variable.object.StockInfo parseStockInfo(String telegramBodyString) {
        return RDXParser.parseItemSummary(telegramBodyString);
    }

    public static ArrayList<NativeDirectorQualityList> parseDirectorQualityList(String telegramBodyString) {
        return QuoteParser.parseDirectorQualityList(telegramBodyString);
    }

    public static BlockInfo parseItemList(String telegramBodyString) {
        return RDXParser.parseItemList(telegramBodyString);
    }

    public static NativeProfitLoss parseProfitLoss4(String telegramBodyString) {
        return QuoteParser.parseProfitLoss4(telegramBodyString);
    }

    public static SectorInfo parseSectorInfo(String telegramBodyString) {
        return RDXParser.parseStockRanking(telegramBodyString);

    }

    public static ArrayList<NativeMISMonthIncome> parseMonthIncome(String response) {
        return QuoteParser.parseMonthIncome(response);
    }

    public static IndicatorSet parseIndicatorSet(String telegramBodyString) {
        return RDXParser.parseIndexQuote(telegramBodyString);
    }

    public static NativeSupportPress parseSupportPress(String telegramBodyString) {
        return QuoteParser.parseSupportPress(telegramBodyString);
    }

    public static ChartProvider parseChartProvider(String telegramBodyString) {
        return RDXParser.parseSubscribeList(telegramBodyString);
    }

    public static NativeRelateWarrantsList parseRelateWarrants(String telegramBodyString) {
        return QuoteParser.parseWarrantList(telegramBodyString);
    }

    public static Bundle parseConditionBundle
            (String telegramBodyString) {
        return QuoteParser.parseConditionBundle(telegramBodyString);
    }

    public static ArrayList<NativeBuyTreasuryStockObject> parseBuyTreasuryStock(String telegramBodyString) {
        return QuoteParser.parseBuyTreasuryStockList(telegramBodyString);
    }

    public static Bundle parseConditionList(String data) {
        return QuoteParser.parseConditionList(data);
    }

    public static Bundle parseConditionTerms(String data) {
        return RDXParser.parseConditionTerms(data);
    }

    public static Chart2Data parseChartData(STKItem si, String telegramBodyString) {
        if (CommonInfo.isVip()) {
            return RDXParser.parseChart2Data(si, telegramBodyString);
        } else {
            return QuoteParser.parseChartData(si, telegramBodyString);
        }
    }

    public static com.drateto.variable.object.SortParams parseSortParams(String telegramBodyString) {
        return QuoteParser.parseItemList(telegramBodyString);
    }

    public static com.drateto.variable.object.ColumnInfo parseColumnInfo(String telegramBodyString) {
        return QuoteParser.parseColumnInfo(telegramBodyString);
    }

    public static com.drateto.variable.object.ColumnIds parseColumnIds(String telegramBodyString) {
        return QuoteParser.parseFieldList(telegramBodyString);
    }

    public static android.os.Bundle parsePacketHeader(byte[] data) {
        return QuoteParser.parsePacketHeader(data);
    }

    public static TickData parseTickPacket(byte[] data) {
        return QuoteParser.parseTickPacket(data);
    }

    public static TickData parseTickData(String telegramBodyString, STKItem si) {
        return RDXParser.parseTickData(telegramBodyString, si);
    }

    public static TickData parseQuoteRows(byte[] data) {
        return QuoteParser.parseQuoteRows(data);
    }

    public static TickData parseFlaggedQuoteRows(byte[] data, boolean isRDX) {
        return QuoteParser.parseFlaggedQuoteRows(data, isRDX);
    }

    public static CatalogQuery buildCodeTable(String name, String code, String countryCode) {
        return QuoteParser.buildCodeTable(name, code, countryCode);
    }

    public static ArrayList<NCData> parseNcData(STKItem si, byte[] contents) {
        if (CommonInfo.isVip()) {
            return RDXParser.parseNcData(si, PacketCodec2.decodeString(contents));
        } else {
            return QuoteParser.parseNcData(si, contents);
        }
    }

    public static String[][] parseRecordTable(byte[] data) {
        return QuoteParser.parseRecordTable(data);
    }

    public static com.drateto.variable.object.OptionData parseOptionData(byte[] data) {
        if (CommonInfo.isVip()) {
            return RDXParser.parseOptionData(PacketCodec2.decodeString(data));
        } else {
            return QuoteParser.parseOptionData(data);
        }
    }

    public static ListingGroup parseListingGroup(String data) {
        return QuoteParser.parseGroupedResult(data);
    }

    public static com.drateto.variable.object.AbilityData parseAbilityData(byte[] data) {
        return QuoteParser.parseAbilityData(data);
    }

    public static com.drateto.variable.object.FundData parseFundData(byte[] data) {
        return QuoteParser.parseFundData(data);
    }

}
