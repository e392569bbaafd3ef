// Stand-in quote/trade server, part 2 of 3: what the stand-in answers, worked out from each
// request (the "FUN=...;KEY=value;" text that app.telegram.QueryBuilder and
// com.drateto.securities.object.TradeRequestBuilder write), in the form the app's parsers read
// (app.finance.QuoteParser.parseLoginReply / parseStockItems, securities.tpparser.TpParamParser).
// It holds no market data: a quote is derived from its code, so the same code always gets the
// same prices.
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Answers {

    /** The answer to one request: content for a data reply, or a return code and message. */
    public static class Answer {
        public String func;
        public byte[] content;
        public int code;
        public String message;
        /** A report pushed after the reply (securities id, user ID, message), or null. */
        public String[] report;
        /** A second report pushed after the first (the deal of a marketable order), or null. */
        public String[] deal;
        /** The code whose price that deal moved (its quote is pushed to the code's subscribers), or null. */
        public String moved;
    }

    /** The parameters of a request text, in order; values without a "KEY=" are kept apart. */
    public static class Params {
        public final Map<String, String> named = new LinkedHashMap<>();
        public final List<String> unnamed = new ArrayList<>();

        public static Params parse(String text) {
            Params params = new Params();
            for (String part : text.split(";")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.named.put(part.substring(0, eq), part.substring(eq + 1));
                } else {
                    params.unnamed.add(part);
                }
            }
            return params;
        }

        public String get(String key) {
            String value = named.get(key);
            return value == null ? "" : value;
        }
    }

    private final AtomicInteger orderNumbers = new AtomicInteger();

    /** The account queries the trade login's menu offers (function, menu name). */
    static final Map<String, String> ACCOUNT_QUERIES = new LinkedHashMap<>();
    static {
        ACCOUNT_QUERIES.put("W3001", "庫存查詢");
        ACCOUNT_QUERIES.put("W3005", "委託查詢");
        ACCOUNT_QUERIES.put("W3031", "成交查詢");
        ACCOUNT_QUERIES.put("W3035", "交割款查詢");
    }

    /** The orders accepted so far, one row each: branch+account, number, side, code, volume, price, state. */
    private final List<String[]> orders = new ArrayList<>();

    /** The price of each stock's last deal an order made here (orderAndDeal): the stock's quote moves to it. */
    private final Map<String, BigDecimal> lastDeals = new java.util.concurrent.ConcurrentHashMap<>();

    /** The address the request being answered came from, as this thread's connection saw it (QuoteTradeServer sets it). */
    public final ThreadLocal<String> clientAddress = ThreadLocal.withInitial(() -> "");

    /** Answers a query or trade request by its function (FUN=). */
    public Answer answer(String text) {
        Params params = Params.parse(text);
        String func = params.get("FUN");
        Answer answer;
        if (func.equals("SYSLOGIN")) {
            answer = ok(login(params));
        } else if (func.equals("GETSTK")) {
            answer = ok(quotes(quotedCodes(params)));
        } else if (func.equals("GETCHART2")) {
            answer = ok(chartBars(params));
        } else if (func.equals("GETCHART")) {
            answer = ok(dayChart(params));
        } else if (func.equals("GETFILE") && (params.unnamed.contains("ELIST") || params.unnamed.contains("PLIST"))) {
            answer = ok(overseasCatalog(params));
        } else if (func.equals("GETDEALSD")) {
            answer = ok(priceVolumes(params));
        } else if (func.equals("GETTICK") || func.equals("GETETICK")) {
            answer = ok(ticks(params));
        } else if (func.equals("GETNCEX")) {
            answer = ok(intradayBars(params));
        } else if (func.equals("GETOPTEX")) {
            answer = ok(optionTable(params));
        } else if (func.equals("GETRANGE") && !params.unnamed.isEmpty() && params.unnamed.get(0).matches("[A-Z]{3}")) {
            answer = ok(futuresMonths(params));
        } else if (func.isEmpty() && params.named.containsKey("IDX") && params.named.containsKey("NAME")) {
            answer = ok(searchList(params.get("NAME"), params.get("MARKET")));
        } else if (func.isEmpty() && params.named.containsKey("pagecnts") && params.unnamed.size() == 1 && params.unnamed.get(0).matches("(05|[1-5]).*")) {
            answer = ok(pagedSearch(params));
        } else if (func.equals("W1001") || func.equals("W1101")) {
            answer = orderAndDeal(func, params, order(func, params));
        } else if (func.equals("GETRANGE") && !params.unnamed.isEmpty() && params.unnamed.get(0).startsWith("STK")) {
            answer = ok(stockGroupList(params));
        } else if (func.equals("GETRANGE") && !params.unnamed.isEmpty() && !params.unnamed.get(0).contains(".")) {
            answer = ok(rangeList(params));
        } else if (func.equals("GETRANGE")) {
            answer = ok(contractMonths(params));
        } else if (func.equals("W1701")) {
            answer = overseasOrder(params);
            overseasOrderKept(params, answer);
            answer = orderAndDeal(func, params, answer);
        } else if (func.equals("WTMSG")) {
            answer = ok(speedOrderQuery(params));
        } else if (func.equals("W1001") || func.equals("W1101") || func.equals("W1601")) {
            answer = order(func, params);
        } else if (func.equals("W2001")) {
            answer = cancel(params);
        } else if (func.equals("W6600")) {
            answer = ok(foreignItem(params));
        } else if (func.equals("GETTD")) {
            answer = ok(tradeDetail(params));
        } else if (func.equals("WRNTINFO")) {
            answer = ok(warrantInfo(params));
        } else if (func.equals("CALCWRNT")) {
            answer = ok(warrantCalculation(params));
        } else if (func.isEmpty() && params.get("WEB").equals("Y")) {
            answer = ok(newsText(params.get("KEY")));
        } else if (func.equals("GETNEWS")) {
            answer = ok(news(params));
        } else if (func.isEmpty() && params.unnamed.size() == 1 && params.unnamed.get(0).equals("AFList")) {
            answer = ok(fundList(params));
        } else if (func.isEmpty() && params.unnamed.size() == 1 && params.unnamed.get(0).equals("AFQuery")) {
            answer = ok(fundQuery(params));
        } else if (func.isEmpty() && params.unnamed.size() == 1 && params.unnamed.get(0).equals("AFRank")) {
            answer = ok(fundRank(params));
        } else if (func.isEmpty() && params.unnamed.size() == 1 && params.unnamed.get(0).equals("SpPdaStkOddStay")) {
            answer = ok(oddLotRanking(params));
        } else if (func.isEmpty() && params.named.containsKey("Stock") && params.named.containsKey("PAGE")) {
            answer = ok(warrantList(params));
        } else if (func.isEmpty() && params.named.containsKey("PID") && params.named.containsKey("ORG") && !params.unnamed.isEmpty() && phoneOf(params) == null
                && (params.unnamed.get(0).matches("\\d\\d|\\d{4}|\\p{IsHan}+") && (product(params.unnamed.get(0)) == null || product(params.unnamed.get(0))[2].matches("0[12]")))) {
            answer = ok(warrantTargets(params));
        } else if (func.equals("GETFILE") && params.get("DIR").equals("A" + params.get("PID"))) {
            answer = ok(productFile(params));
        } else if (func.equals("GETFILE") && params.get("DIR").equals("A" + params.get("PID") + "/600")) {
            answer = ok(productFile(params)); // its pictures (GetFilesData asks a .png of the folder's "600")
        } else if (func.equals("GETFILE")) {
            answer = ok(file(params));
        } else if (func.equals("GFQS") && params.get("QS").equals("SpStkTxInfo")) {
            answer = ok(tradingSession(params));
        } else if (func.equals("GFQS") && params.get("QS").equals("SpCMPoint") && gfqsFields(params).get("query").equals("17")) {
            answer = ok(mainForces(gfqsFields(params)));
        } else if (func.equals("GFQS") && params.get("QS").equals("SpCMPoint") && gfqsFields(params).containsKey("point")) {
            answer = ok(mainForceCosts(gfqsFields(params)));
        } else if (func.equals("W7003") && loginSignatureFails(params)) {
            answer = refused(7003, "憑證簽章驗證失敗");
        } else if (func.equals("W7003") && loginPasswordWrong(params)) {
            answer = refused(7003, "密碼錯誤");
        } else if (func.equals("W7003")) {
            answer = ok(tradeLogin(params));
        } else if (func.equals("SETGSTKS")) {
            answer = saveGroups(params);
        } else if (func.equals("W7004")) {
            answer = ok(changePassword(params));
        } else if (func.equals("SETALERTS") || func.equals("GETALERT") || func.equals("GETALERTS")) {
            answer = ok(alerts(func, params));
        } else if (func.equals("GETMAIL") || func.equals("DELMAIL") || func.equals("SETMAILRD")) {
            answer = ok(mail(func, params, text));
        } else if (func.equals("GETMAILDC")) {
            answer = ok(mailPage(params));
        } else if (func.equals("FSCACHK")) {
            answer = ok(certificateState(params));
        } else if (func.equals("TWCACHK")) {
            answer = ok(twcaState(params));
        } else if (func.equals("FSCAAPPLY")) {
            answer = certificateApply(params);
        } else if (func.equals("FSCAREG")) {
            answer = certificateRegister(params);
        } else if (func.equals("FSCARENEW")) {
            answer = certificateRenew(params);
        } else if (func.equals("FSUPLOAD")) {
            answer = certificateUpload(params);
        } else if (func.equals("GETCAEX")) {
            answer = certificateDownload(params);
        } else if (func.equals("PHONEAUTH")) {
            answer = ok(phoneCode(params));
        } else if (func.isEmpty() && phoneOf(params) != null) {
            answer = ok(confirmPhoneCode(params));
        } else if (func.equals("W7015")) {
            answer = ok(otpSend(params));
        } else if (func.equals("W7017")) {
            answer = otpVerify(params);
        } else if (func.equals("W1011") || func.equals("W1012")) {
            answer = orderAndDeal(func, params, futuresOrder(func, params));
        } else if (func.equals("W2002")) {
            answer = reduce(params);
        } else if (func.equals("W3001") || func.equals("W3031") || func.equals("W3035")) {
            answer = ok(dealQuery(func, params));
        } else if (ACCOUNT_QUERIES.containsKey(func)) {
            answer = ok(accountQuery(func, params));
        } else if (func.isEmpty() && text.matches("[^;]*&fields=[^;]*")) {
            answer = ok(fieldQuotes(text));
        } else {
            answer = new Answer();
            answer.code = 9999;
            answer.message = "function " + func + " is not served by the stand-in server";
        }
        answer.func = func;
        return answer;
    }

    /**
     * The app-session login: the account the request names (USERID, the first value without a
     * key, as the login command writes it), a session id derived from account and product, the
     * Taiwan markets, the foreign quote modes (HKT, UST, SST: "1", real-time, which the stand-in
     * quotes), the custom groups the last SETGSTKS saved (SYSGSN, GSTKS), and the broker's order,
     * service and sales lines (PHONES). A first login makes the user's record: its GSN the time of
     * that login and no groups yet, from which the app builds its own empty groups (LoginHandler:
     * a newer SYSGSN with an empty GSTKS).
     */
    String login(Params params) {
        String account = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        if (savedGroups[0].isEmpty()) {
            savedGroups = new String[] {serverTime(), ""};
        }
        String guid = UUID.nameUUIDFromBytes(LegacyFrames.utf8(account + "/" + params.get("PID"))).toString();
        return "CODE=0\r\n"
                + "MSG=\r\n"
                + "USERID=" + account + "\r\n"
                + "GUID=" + guid + "\r\n"
                + "MARKET=01,02,03,04,11,12,13\r\n"
                + "HKT=1\r\nUST=1\r\nSST=1\r\n"
                + "SYSGSN=" + savedGroups[0] + "\r\n"
                + "GSTKS=" + savedGroups[1] + "\r\n"
                + "PHONES=0212345678,0212345600,0212345699\r\n";
    }

    /**
     * The trade login (W7003, securities.tpparser.W7003): the user line ("|>" fields: C the ID,
     * W the server check code; no 3, the notice LoginController shows after the login) and one account line per kind the stand-in keeps
     * (8 type S stock, F futures, G foreign, E overseas futures; 9 branch, A account, K name, H the holder's id, S its sign key),
     * all under the branch and account the request names (BID, AC; "9800"/"1234567" when the
     * login is by ID alone), the markets they trade in, the menus of the account and trading
     * areas (LIST, TLIST, FOLIST, GLIST, ELIST) with each item's command for that account, the foreign
     * markets and the order kinds, then the result lines (CODE, MSG).
     */
    String tradeLogin(Params params) {
        String id = params.get("ID");
        String bid = params.get("BID").isEmpty() ? "9800" : params.get("BID");
        String ac = params.get("AC").isEmpty() ? "1234567" : params.get("AC");
        // R: the foreign quote modes (HKT, SST, UST; "1": real-time, which the quote server answers)
        StringBuilder text = new StringBuilder("|>C" + id + "|>W" + params.get("CHKCODE") + "|>RHKT=1,SST=1,UST=1");
        text.append("|>4").append(clientAddress.get()); // 4: the IP the login came from (W7003 keeps it as the user's and the phone's IP)
        for (String type : new String[] {"S", "F", "G", "E"}) {
            int sign = (type + bid + ac).hashCode() & 0x7fffffff; // S: the account's sign key, four numbers (CscWebViewActivity's check code)
            text.append("\r\n|>8").append(type).append("|>9").append(bid).append("|>A").append(ac).append("|>K").append(id).append("|>H").append(id).append("|>BY").append("|>gY") // g: signed for smart (split) orders
                    .append("|>S").append(1 + sign % 97).append('.').append(1 + sign / 97 % 97).append('.').append(1 + sign / 9409 % 97).append('.').append(1 + sign / 912673 % 97);
        }
        // the markets those accounts trade in (TpParamParser "#TRADE"): stock 01/02, futures and
        // options 03/04, foreign 09/11/12/13, overseas futures 10
        text.append("\r\n#TRADE=Y,01,02,03,04,09,11,12,13,10");
        // the text an overseas futures order signs (TpParamParser "#RAWEO": "\u0002getter,format,type\u0002"
        // fields of the order and the user), as this broker's order form has no such kind
        text.append("\r\n#RAWEO=ID=\u0002DecodedId,%s,S\u0002|ESTOCKID=\u0002StockId,%s,S\u0002|BS=\u0002BuySell,%s,S\u0002|VOL=\u0002Volume,%s,S\u0002|PRICE=\u0002EOrderPrice1,%s,S\u0002");
        // the account menu (AccountMenuHelper "LIST=name,@code;"), then each code's query command
        // for this account ("@code=command", read into the link table)
        text.append("\r\nLIST=");
        for (Map.Entry<String, String> query : ACCOUNT_QUERIES.entrySet()) {
            text.append(query.getValue()).append(",@").append(query.getKey()).append(';');
        }
        // the order kinds (TradeOrderBridge finds the order chooser's row by name): each under a
        // "%" code, the sub-menu (%code=name,@function;) whose row names the order page it opens
        text.append("證券下單,%SO;");
        // the trading area's server function (TLIST: open orders with their change and cancel
        // commands), the futures/options and foreign tabs' queries (FOLIST, GLIST), each under its
        // own code, whose command queries that kind's account
        text.append("\r\nTLIST=委託刪改,@T3005;");
        text.append("\r\nFOLIST=期權委託查詢,@F3005;期權成交查詢,@F3031;期權未平倉查詢,@F3001;");
        text.append("期貨下單,%FF;選擇權下單,%FP;期權條件下單,%FT;期權停損下單,%FS;");
        text.append("\r\nGLIST=複委託委託查詢,@G3005;複委託庫存查詢,@G3001;");
        text.append("複委託下單,%GO;");
        text.append("\r\nELIST=海外期貨下單,%EF;");
        text.append("\r\n%SO=整股下單,@SO_Order;零股下單,@ODDLOT_Order;");
        text.append("\r\n%FF=期貨下單,@FO_Order_Future;");
        text.append("\r\n%FP=選擇權下單,@FO_Order_Option;");
        text.append("\r\n%FT=期權條件下單,@FO_Order_Touch;");
        text.append("\r\n%FS=期權停損下單,@FO_Order_Stop;");
        text.append("\r\n%GO=複委託下單,@GO_Order;");
        text.append("\r\n%EF=海外期貨下單,@EO_Order_Future;");
        for (String func : ACCOUNT_QUERIES.keySet()) {
            text.append("\r\n@").append(func).append("=FUN=").append(func).append(";ID=").append(id)
                    .append(";BID=").append(bid).append(";AC=").append(ac).append(';');
        }
        for (String code : new String[] {"T3005", "F3005", "F3031", "F3001", "G3005", "G3001"}) {
            // KIND: the account kind queried (F futures/options, G foreign, S stock), so each tab lists its own orders
            text.append("\r\n@").append(code).append("=FUN=W").append(code.substring(1)).append(";ID=").append(id)
                    .append(";BID=").append(bid).append(";AC=").append(ac).append(";KIND=").append(code.charAt(0) == 'T' ? 'S' : code.charAt(0)).append(';');
        }
        // the foreign markets (TpParamParser "#MARK": code, name, currency), and the open/close
        // kinds of futures and options orders ("#F1OTRADE" ... "#OTRADE3": code, name)
        text.append("\r\n#MARK=US,美股,USD;HK,港股,HKD;");
        // an order change names the volume to take off (#SUBVOL 1), as W2002 here takes it
        text.append("\r\n#SUBVOL=1");
        // the login password may be changed (#7004 1: the ID's own, which W7004 here changes)
        text.append("\r\n#7004=1");
        // the open/close kinds of overseas futures orders (TpParamParser "#EOTRADE": code, name), which the overseas order
        // pages offer as 倉別 and the speed order sends as 自動
        text.append("\r\n#EOTRADE=0,新倉;1,平倉;2,自動;");
        for (String kinds : new String[] {"#F1OTRADE", "#F2OTRADE", "#O1OTRADE", "#O2OTRADE", "#OTRADE0", "#OTRADE1", "#OTRADE2", "#OTRADE3"}) {
            text.append("\r\n").append(kinds).append("=0,新倉;1,平倉;2,自動;");
        }
        return text.append("\r\nCODE=0\r\nMSG=login ").append(id).append("\r\n").toString();
    }

    /**
     * The stock search (QueryBuilder.buildIndexQuery: "IDX=..;F=..;NAME=keyword;MARKET=..;", sent
     * without a FUN= name), in the list form QuoteParser.parseQuoteList reads: 8 bytes (items in
     * all, items in this reply), then per item "0code,1market,2type,3name" ended by 0x01. The
     * item is the one searchedCode finds in the markets asked, under the name its quote gives.
     */
    byte[] searchList(String keyword, String market) {
        String code = searchedCode(keyword.trim(), market);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        int count = code == null ? 0 : 1;
        LegacyFrames.writeIntLE(head, 0, count);
        LegacyFrames.writeIntLE(head, 4, count);
        out.write(head, 0, 8);
        if (count > 0) {
            String item = "0" + code + ",1" + searchedMarket(code) + ",2" + typeOf(code) + ",3" + nameOf(code) + "\u0001";
            byte[] record = LegacyFrames.utf8(item);
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /** The futures and options products of the stand-in's catalogs (PCOMS: FUTCATN.txt, OPTCAT.txt). */
    static final List<String> FUTURES = java.util.Arrays.asList("TXF", "MXF", "EXF", "FXF", "CDF", "DHF", "CZF", "GDF", "TGF");
    static final List<String> OPTIONS = java.util.Arrays.asList("TXO", "TEO", "TFO");

    /**
     * The names and markets of the products the stand-in lists, as a quote server's product table
     * has them (code, name, market): quotes and lists carry the name, a search finds the product by
     * it, and the code is quoted in its market alone. Other codes go by their code.
     */
    static final String[][] PRODUCTS = {
            {"POW00", "加權指數", "01"}, {"OTC00", "櫃買指數", "02"}, {"0050", "元大台灣50", "01"}, {"00878", "國泰永續高股息", "01"},
            {"1101", "台泥", "01"}, {"1102", "亞泥", "01"}, {"1301", "台塑", "01"}, {"2317", "鴻海", "01"}, {"2330", "台積電", "01"},
            {"2882", "國泰金", "01"}, {"2454", "聯發科", "01"}, {"6505", "台塑化", "01"}, {"8069", "元太", "02"}, {"6488", "環球晶", "02"},
            {"TXF", "台指期", "03"}, {"MXF", "小台指", "03"}, {"TXO", "台指選", "04"},
    };

    /** The product table's row of a code or name, or null. */
    static String[] product(String codeOrName) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(codeOrName) || product[1].equals(codeOrName)) {
                return product;
            }
        }
        return null;
    }

    /** A product's name (its code where the table has none). */
    static String nameOf(String code) {
        return product(code) == null ? code : product(code)[1];
    }

    /** A product's type: ZZ for the indices (POW and OTC 00 to 09, the foreign IX ones, as the market lists give them), else 01. */
    static String typeOf(String code) {
        return code.matches("(POW|OTC)\\d\\d|IX\\d{4}.*") ? "ZZ" : "01";
    }

    /** The markets each kind of the pop-up search asks (its exchange types: 1 Taiwan stocks ... 05 overseas). */
    static final Map<String, String> SEARCH_MARKETS = new LinkedHashMap<>();
    static {
        SEARCH_MARKETS.put("1", "01,02");
        SEARCH_MARKETS.put("2", "03,04");
        SEARCH_MARKETS.put("3", "07,08");
        SEARCH_MARKETS.put("4", "09");
        SEARCH_MARKETS.put("5", "11,12,13");
        SEARCH_MARKETS.put("05", "05");
    }

    /**
     * The product a search keyword finds in the markets asked (market codes, comma list; any when
     * none is given), or null: the product whose code or name (PRODUCTS) it spells, in a foreign
     * market also the one it spells before the market's suffix ("0700" the HK 0700.HK); another
     * market's product finds none.
     */
    static String searchedCode(String keyword, String markets) {
        List<String> asked = new ArrayList<>();
        for (String market : markets.split(",")) {
            if (market.trim().matches("\\d\\d")) {
                asked.add(market.trim());
            }
        }
        List<String> codes = new ArrayList<>(Collections.singletonList(product(keyword) == null ? keyword : product(keyword)[0]));
        String[][] suffixes = {{"07", ".SH"}, {"08", ".SZ"}, {"09", ".HK"}, {"11", ".US"}, {"12", ".US"}, {"13", ".US"}};
        for (String[] suffix : suffixes) {
            if (!keyword.isEmpty() && !keyword.contains(".") && asked.contains(suffix[0])) {
                codes.add(keyword + suffix[1]);
            }
        }
        for (String code : codes) {
            String market = searchedMarket(code);
            if (market != null && (asked.isEmpty() || asked.contains(market))) {
                return code;
            }
        }
        return null;
    }

    /**
     * The market of a product the stand-in quotes: the product table's, the catalogs' futures (03)
     * and options (04), other Taiwan stocks by their digits (01), foreign ones by their suffix;
     * null for a keyword that is no such code.
     */
    static String searchedMarket(String code) {
        if (product(code) != null) {
            return product(code)[2];
        } else if (FUTURES.contains(code) || OPTIONS.contains(code)) {
            return FUTURES.contains(code) ? "03" : "04";
        } else if (code.matches("[0-9A-Z]+\\.(SH|SZ|HK|US|IF|IO)")) {
            return marketOf(code);
        }
        return code.matches("\\d{4,6}[A-Z]?") ? marketOf(code) : null;
    }

    /**
     * The pop-up search's page (QueryBuilder.buildPagedQuery, sent without a FUN= name: the search
     * type, "1" Taiwan stocks to "5" US stocks or "05" overseas, then the keyword; "tab=" the side,
     * A or B; "page=" from 1; "pagecnts=" rows a page), in the table QuoteParser.parseTable reads:
     * "side,0,total,left count,right count", then one "code,name,market+type" line per item of
     * the page. The items are those searchList finds for the keyword in the type's markets
     * (SEARCH_MARKETS), all on the left side (the stand-in has no warrants or options to list on
     * the right).
     */
    String pagedSearch(Params params) {
        String kind = params.unnamed.get(0).replaceFirst("^(05|[1-5]).*", "$1");
        byte[] found = searchList(params.unnamed.get(0).substring(kind.length()), SEARCH_MARKETS.get(kind));
        List<String> rows = new ArrayList<>();
        for (String item : new String(found, 8, found.length - 8, java.nio.charset.StandardCharsets.UTF_8).split("\u0001")) {
            String[] field = item.split(",");
            if (field.length == 4) {
                rows.add(field[0].substring(1) + "," + field[3].substring(1) + "," + field[1].substring(1) + field[2].substring(1));
            }
        }
        int left = rows.size();
        if (!params.get("tab").equals("A")) {
            rows.clear();
        }
        int size = Integer.parseInt(params.get("pagecnts"));
        int from = Math.min(rows.size(), (Math.max(1, Integer.parseInt(params.get("page"))) - 1) * size);
        rows = rows.subList(from, Math.min(rows.size(), from + size));
        return params.get("tab") + ",0," + left + "," + left + ",0\n" + String.join("\n", rows);
    }

    /**
     * GETSTK: 8 bytes (items in this reply, items in all, little-endian), then one record per
     * code of "S=" (comma list). A code of no market's form (none of the product table's or the
     * catalogs', a stock's or warrant's digits, an index, a futures month or option series, a
     * suffixed or after-hours code) gets the not-found record: its code and the error (B) text.
     */
    byte[] quotes(String codes) {
        List<String> list = new ArrayList<>();
        for (String code : codes.split(",")) {
            if (!code.trim().isEmpty()) {
                list.add(code.trim());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        LegacyFrames.writeIntLE(head, 0, list.size());
        LegacyFrames.writeIntLE(head, 4, list.size());
        out.write(head, 0, 8);
        String stamp = serverTime();
        for (String code : list) {
            byte[] record = held(code) ? quoteRecord(code, stamp) : LegacyFrames.utf8("0" + code + "\u0002B無此商品或停止交易\u0003\u0002");
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /**
     * The watch-list's field query (QueryBuilder.buildFieldsQuery: the codes, each comma-ended, then "&fields=" and the
     * field ids asked, none for all), in the text RDXParser.parseTelegramBody reads: a record per code ended by 0x01, its
     * fields "id 0x03 value" ended by 0x02: 0000 the code, then each field asked that the code's quote (quoteRecord, its
     * tags as QuoteParser reads them) holds, under the id RDXParser reads for it (0124/0125 the five levels
     * "price_volume:..."), 0101/0102 its time (date, time).
     */
    String fieldQuotes(String query) {
        String[] tags = {"1", "0009", "2", "0005", "3", "0001", "g", "0002", "h", "0003", "i", "0004", "j", "0103", "c", "0104",
                "d", "0105", "e", "0106", "b", "0107", "a", "0110", "f", "0113", "G", "0121", "m", "0108", "n", "0111", "r", "0124", "s", "0125"};
        String[] asked = query.substring(query.indexOf("&fields=") + 8).split(",");
        String stamp = serverTime();
        StringBuilder out = new StringBuilder();
        for (String code : query.substring(0, query.indexOf("&fields=")).split(",")) {
            if (code.trim().isEmpty()) {
                continue;
            }
            Map<String, String> values = new LinkedHashMap<>();
            values.put("0101", stamp.substring(0, 4) + "-" + stamp.substring(4, 6) + "-" + stamp.substring(6, 8));
            values.put("0102", stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14));
            for (String field : held(code.trim()) ? new String(quoteRecord(code.trim(), stamp), java.nio.charset.StandardCharsets.UTF_8).split("[\u0002\u0003]") : new String[0]) {
                for (int i = 0; i < tags.length && !field.isEmpty(); i += 2) {
                    if (field.substring(0, 1).equals(tags[i])) {
                        // the levels "price,volume,price,volume..." as "price_volume:price_volume..."
                        values.put(tags[i + 1], tags[i].matches("[rs]") ? field.substring(1).replaceAll("([^,]+),([^,]+),?", "$1_$2:").replaceFirst(":$", "") : field.substring(1));
                    }
                }
            }
            out.append("0000\u0003").append(code.trim()).append('\u0002');
            for (String id : asked.length > 0 && !asked[0].isEmpty() ? java.util.Arrays.asList(asked) : values.keySet()) {
                if (values.containsKey(id)) {
                    out.append(id).append('\u0003').append(values.get(id)).append('\u0002');
                }
            }
            out.append('\u0001');
        }
        return out.toString();
    }

    /** Whether the server holds a code: one of a market's form, as quotes (GETSTK) and the quote push answer it. */
    static boolean held(String code) {
        if (code.matches("\\*?[A-Z]{3}[FGHJKMNQUVXZ]\\d/[FGHJKMNQUVXZ]\\d")) return true; // a calendar spread of two months (MXFL6/A7)
        if (code.matches("[A-Z]{3}\\d{4,5}[A-X]\\d") && OPTIONS.contains(code.substring(0, 3))) return true; // an option as the option search of the speed order names it (TXO13000L6: class, strike, month letter, year)
        return product(code) != null || FUTURES.contains(code) || OPTIONS.contains(code)
                || code.matches("\\d{4,6}[A-Z]?|(POW|OTC)\\d\\d|IX\\d{4}|[A-Z]{2,3}[FGHJKMNQUVXZ]\\d{1,2}|[A-Z]{3}\\d{6}[CP]\\d+|.+\\..+|\\*.+");
    }

    /**
     * One quote record: "tag+value" fields split by 0x02 and ended by 0x03 0x02. The reference
     * price (10 to 499) comes from the code's hash, the last deal lies up to five ticks from it,
     * limits are +-10 % on the tick, and five bid and ask levels one tick apart.
     */
    public byte[] quoteRecord(String code, String stamp) {
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal yClose = reference(code);
        BigDecimal tick = tick(yClose);
        if (code.startsWith("*")) hash = code.substring(1).hashCode() & 0x7fffffff; // the after-hours quote of a contract (*MXFZ6): the contract's price
        BigDecimal deal = yClose.add(tick.multiply(BigDecimal.valueOf((hash / 7) % 11 - 5)));
        if (optionPrice(code) != null) { // an option class or series: its T table's price (GETOPTEX)
            yClose = optionPrice(code);
            deal = yClose;
            tick = BigDecimal.ONE; // its levels a point apart, as the T table quotes it (optionItem)
        }
        BigDecimal up = floorToTick(yClose.multiply(new BigDecimal("1.1")));
        BigDecimal down = ceilToTick(yClose.multiply(new BigDecimal("0.9")));
        if (code.matches("\\*?[A-Z]{3}[FGHJKMNQUVXZ]\\d/[FGHJKMNQUVXZ]\\d")) {
            String near = code.replaceFirst("^\\*", "").replaceFirst("/.*", "");
            // a calendar spread (MXFL6/A7): the far month's prices less the near month's, in the months' tick,
            // about a reference of 0 (the months share their product's), its limits the far month's less the near's
            String far = near.substring(0, 3) + code.substring(code.indexOf('/') + 1);
            BigDecimal months = reference(near);
            tick = tick(months);
            deal = tick.multiply(BigDecimal.valueOf(((far.hashCode() & 0x7fffffff) / 7) % 11 - ((near.hashCode() & 0x7fffffff) / 7) % 11));
            yClose = BigDecimal.ZERO;
            up = floorToTick(months.multiply(new BigDecimal("1.1"))).subtract(ceilToTick(months.multiply(new BigDecimal("0.9"))));
            down = up.negate();
        }
        BigDecimal last = lastDeals.getOrDefault(code, deal); // a stock's last deal an order made (orderAndDeal), else the derived one
        BigDecimal high = deal.max(yClose).max(last);
        BigDecimal low = deal.min(yClose).min(last);
        BigDecimal dealt = null; // the day's deal amount (成交金額, in thousands): its volume at its ticks' mean price
        if (optionPrice(code) == null && !code.contains("/")) { // the day's high and low hold its ticks (GETTICK) and bars (GETNCEX)
            BigDecimal sum = last;
            for (int i = 0; i < TICKS_A_DAY - 1; i++) {
                high = high.max(tickDeal(code, i));
                low = low.min(tickDeal(code, i));
                sum = sum.add(tickDeal(code, i));
            }
            // a lot is 1,000 shares, an odd-lot code (".OD") counts shares
            dealt = sum.multiply(BigDecimal.valueOf(1 + hash % 9999)).divide(BigDecimal.valueOf(code.endsWith(".OD") ? TICKS_A_DAY * 1000L : TICKS_A_DAY), 0, java.math.RoundingMode.HALF_UP);
        }
        StringBuilder ticks = new StringBuilder(); // the day's ticks as GETTICK gives them (the last its last deal), newest first, as QuoteParser reads x:
        StringBuilder singles = new StringBuilder(); // time HHmm, buy, sell, deal, total volume (an odd lot's single volume after); V: their single volumes
        if (dealt != null && !typeOf(code).equals("ZZ")) { // an index's ticks are another form (GETETICK)
            long[] volumes = new long[TICKS_A_DAY];
            for (int i = 0; i < TICKS_A_DAY; i++) volumes[i] = (i == 0 ? 0 : volumes[i - 1]) + 1 + ((code + i).hashCode() & 0x7fffffff) % 50;
            for (int i = TICKS_A_DAY - 1; i >= 0; i--) {
                BigDecimal at = i == TICKS_A_DAY - 1 ? last : tickDeal(code, i);
                long single = volumes[i] - (i == 0 ? 0 : volumes[i - 1]);
                ticks.append(String.format("%02d%02d,", 9 + i / 60, i % 60)).append(price(at.subtract(tick))).append(',').append(price(at)).append(',')
                        .append(price(at)).append(',').append(volumes[i]).append(code.endsWith(".OD") ? "," + single : "").append(';');
                singles.append(single).append(';');
            }
        }
        StringBuilder bids = new StringBuilder();
        StringBuilder asks = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            int volume = 1 + (hash >> i) % 50;
            bids.append(i == 0 ? "" : ",").append(price(deal.subtract(tick.multiply(BigDecimal.valueOf(i))))).append(',').append(volume);
            asks.append(i == 0 ? "" : ",").append(price(deal.add(tick.multiply(BigDecimal.valueOf(i + 1))))).append(',').append(volume + 1);
        }
        String[] fields = {
                "0" + code,
                "1" + marketOf(code),
                "2" + typeOf(code),
                "3" + nameOf(code),
                "4" + stamp,
                "K" + "1000",
                "g" + price(yClose),
                "j" + price(yClose),
                "d" + price(high),
                "e" + price(low),
                "c" + price(last),
                "b" + (typeOf(code).equals("ZZ") ? String.valueOf(1 + hash % 9999) : price(deal)), // an index (ZZ) carries its volume there, as the lists read its 總量
                "a" + price(deal.add(tick)),
                "f" + (1 + hash % 9999),
                "p" + (1 + ((code + (TICKS_A_DAY - 1)).hashCode() & 0x7fffffff) % 50), // 單量: the day's last tick's volume (ticks)
                "E" + "0", // its 內外盤 flag, as the ticks' flag column gives it
                "G" + (1 + hash % 9999) * (hash % 10) / 10,
                "h" + price(up),
                "i" + price(down),
                "r" + bids,
                "s" + asks,
                "m" + bids.toString().split(",")[1], // 買量 (STKItem.cBVolume): the best bid's volume, as r gives it
                "n" + asks.toString().split(",")[1], // 賣量 (cSVolume): the best ask's volume, as s gives it
                "R" + productStatus(code),
        };
        if (dealt != null) {
            fields = java.util.Arrays.copyOf(fields, fields.length + 1);
            fields[fields.length - 1] = "q" + dealt.toPlainString();
        }
        if (ticks.length() > 0) {
            fields = java.util.Arrays.copyOf(fields, fields.length + 2);
            fields[fields.length - 2] = "x" + ticks;
            fields[fields.length - 1] = "V" + singles;
        }
        if (code.matches("[A-Z]+[FGHJKMNQUVXZ]\\d{2}\\.[A-Z]+")) {
            // an overseas contract (NQH27.IF): its tag lines (QuoteParser "I", key=value): 1 its product as
            // the catalog names it, E0 the price types it takes, E1 Y: it may be day-traded
            fields = java.util.Arrays.copyOf(fields, fields.length + 1);
            fields[fields.length - 1] = "I1=" + code.replaceFirst("[FGHJKMNQUVXZ]\\d{2}\\..*$", "") + "\r\nE0=LMT,MKT\r\nE1=Y";
            // its tick (QuoteParser "l", STKItem.cSell, the 跳動單位 FuturesOptionOrderPage.transSTKData steps its price by):
            // the step of its levels
            fields = java.util.Arrays.copyOf(fields, fields.length + 1);
            fields[fields.length - 1] = "l" + tick.toPlainString();
            // its price's fraction denominator (QuoteParser "k", STKItem.cBuy; OsfSeldaRex.updateTickInfo steps by
            // cSell x cBuy / cBuy): 1, its prices and tick quoted as decimals (a power of ten is no fraction)
            fields = java.util.Arrays.copyOf(fields, fields.length + 1);
            fields[fields.length - 1] = "k1";
        }
        if (code.matches("\\d{4,6}[A-Z]?") && marketOf(code).matches("0[12]")) {
            // a Taiwan stock's notice (QuoteParser "U", 商品說明: parts split by "|>", each after its one-character tag, of which the
            // order page's 個股狀態提示 shows the fifth and the seventh): its market and trading state (odd lots, productStatus), its day's prices
            fields = java.util.Arrays.copyOf(fields, fields.length + 1);
            fields[fields.length - 1] = "U" + String.join("|>", "0" + code, "1" + nameOf(code), "2" + marketOf(code), "3" + typeOf(code),
                    "4" + (product(code) == null ? code : nameOf(code) + "(" + code + ")") + (marketOf(code).equals("01") ? " 上市" : " 上櫃") + "股票，正常交易"
                            + ((productStatus(code) & 0x4000L) != 0 ? "，可零股交易" : ""),
                    "5" + price(yClose), "6參考價 " + price(yClose) + "，漲停 " + price(up) + "，跌停 " + price(down));
        }
        return LegacyFrames.utf8(String.join("\u0002", fields) + "\u0003\u0002");
    }

    /**
     * GETCHART2 (QueryBuilder.buildChart2Full: ID code, TYPE period N1/N5/N15/N30/N60/D/W/M,
     * EDATE last bar wanted or empty for now, COUNT bars, 100 when empty), in the form
     * PanelChartFragment.parseTechniqueData reads: "S=code", "T=period", "C=count" and
     * "D=" one bar a line ("time,open,high,low,close,volume"; time yyyyMMddHHmm for minutes,
     * yyyyMMdd else) split by 0x02, ended by 0x03. Bars step back from the end (weekdays for
     * days); their prices lie within five ticks of the code's reference price (as for quotes)
     * and come from code and time, so a bar is always the same.
     */
    String chartBars(Params params) {
        String code = params.get("ID");
        String period = params.get("TYPE");
        String digits = params.get("COUNT").replaceAll("[^0-9]", "");
        int count = digits.isEmpty() ? 100 : Integer.parseInt(digits);
        boolean minutes = period.startsWith("N");
        int step = minutes ? Integer.parseInt(period.substring(1)) : 1;
        java.util.Calendar time = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        String end = params.get("EDATE");
        if (end.length() >= 8) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, Math.min(end.length(), 14)));
                format.setTimeZone(time.getTimeZone());
                time.setTime(format.parse(end));
            } catch (java.text.ParseException e) {
                count = 0;
            }
        }
        SimpleDateFormat stamp = new SimpleDateFormat(minutes ? "yyyyMMddHHmm" : "yyyyMMdd");
        stamp.setTimeZone(time.getTimeZone());
        BigDecimal yClose = reference(code);
        BigDecimal tick = tick(yClose);
        List<String> bars = new ArrayList<>();
        while (bars.size() < count) {
            if (!minutes && period.equals("D") && (time.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY
                    || time.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY)) {
                time.add(java.util.Calendar.DAY_OF_MONTH, -1);
                continue;
            }
            String at = stamp.format(time.getTime());
            int seed = (code + at).hashCode() & 0x7fffffff;
            BigDecimal open = yClose.add(tick.multiply(BigDecimal.valueOf(seed % 11 - 5)));
            BigDecimal close = yClose.add(tick.multiply(BigDecimal.valueOf((seed / 11) % 11 - 5)));
            bars.add(0, at + "," + price(open) + "," + price(open.max(close).add(tick)) + "," + price(open.min(close).subtract(tick))
                    + "," + price(close) + "," + (1 + seed % 5000));
            if (minutes) {
                time.add(java.util.Calendar.MINUTE, -step);
            } else {
                time.add(period.equals("M") ? java.util.Calendar.MONTH : java.util.Calendar.DAY_OF_MONTH, period.equals("W") ? -7 : -1);
            }
        }
        return "S=" + code + "\u0002T=" + period + "\u0002C=" + bars.size() + "\u0002D=" + String.join("\n", bars) + "\u0003";
    }

    /**
     * A stock order (W1001, odd lot W1101; W1601 foreign, whose code, branch and account are
     * GSTOCKID, GBID, GAC): refused when code, side or volume is missing;
     * otherwise accepted with an order number and the order read back, and the check code of
     * the request returned as the server's.
     */
    Answer order(String func, Params params) {
        if (func.equals("W1601")) {
            params.named.put("STKID", params.get("GSTOCKID"));
            params.named.put("BID", params.get("GBID"));
            params.named.put("AC", params.get("GAC"));
        }
        String code = params.get("STKID");
        String side = params.get("BS");
        String volume = params.get("VOL");
        if (code.isEmpty() || side.isEmpty() || volume.isEmpty()) {
            Answer answer = new Answer();
            answer.code = 1001;
            answer.message = func + " refused: STKID, BS and VOL are required";
            return answer;
        }
        if (func.equals("W1601") && params.get("MARK").isEmpty()) {
            Answer answer = new Answer();
            answer.code = 1601;
            answer.message = "W1601 refused: the market (MARK) is required";
            return answer;
        }
        // the signed text of a foreign order (CSC form: 16 the user, 17 and 18 the account) names the order's ID and account
        if (func.equals("W1601") && !params.get("RawData").isEmpty()
                && !params.get("RawData").replace("|18=", "").contains("|16=" + params.get("ID") + "|17=" + params.get("AC") + "|")) {
            Answer answer = new Answer();
            answer.code = 1603;
            answer.message = "W1601 refused: the signed text (RawData) names another user or account";
            return answer;
        }
        if (signatureFails(params)) {
            Answer answer = new Answer();
            answer.code = 1002;
            answer.message = func + " refused: the signature does not verify with the certificate CASN names";
            return answer;
        }
        String number = String.format("S%05d", orderNumbers.incrementAndGet());
        synchronized (orders) {
            orders.add(new String[] {params.get("BID") + params.get("AC"), number, side, code, shares(func, params), params.get("ORDERPRICE"), "委託成功"});
            orderKinds.put(number, func);
            orderRequests.put(number, params);
        }
        String text = "CODE=0\r\n"
                + "MSG=" + func + " accepted, order " + number + ": " + params.get("BID") + params.get("AC")
                + " " + side + " " + code + " " + volume + " @ " + params.get("ORDERPRICE") + "\r\n"
                + "CHKCODE=" + params.get("CHKCODE") + "\r\n";
        Answer answer = ok(text);
        if (!func.equals("W1601")) {
            // the order report the trade connection pushes (type 107), as CertActiveHandler reads it
            answer.report = new String[] {"@" + params.get("PID").replaceFirst("^G:", ""), params.get("ID"), "TYPE=ORDER;TIME=" + serverTime()
                    + ";ORDERNO=" + number + ";BS=" + side + ";MSG=" + func + " order " + number + ": " + params.get("BID")
                    + "-" + params.get("AC") + " " + side + " " + code + " " + volume + " @ " + params.get("ORDERPRICE") + ";"};
        }
        return answer;
    }

    /**
     * The shares an order's volume (VOL) counts, as the account pages read orders, deals and
     * holdings: a stock order (W1001) is in lots of TRADEUNIT shares (1000, the exchange's lot,
     * when the request names none), an odd-lot (W1101) or foreign (W1601) order in shares.
     */
    static String shares(String func, Params params) {
        String volume = params.get("VOL").trim();
        if (!func.equals("W1001") || !volume.matches("\\d+")) {
            return volume;
        }
        String unit = params.get("TRADEUNIT").trim();
        return String.valueOf(Long.parseLong(volume) * (unit.matches("[1-9]\\d*") ? Long.parseLong(unit) : 1000));
    }

    /**
     * An order cancel (W2001): the accepted order of the account the request names (BID, AC) with
     * the number ORDERNO is marked cancelled; the reply's message comes with MSGACT=RELOAD, so the
     * account page queries its orders again. An unknown or closed order is refused.
     */
    Answer cancel(Params params) {
        synchronized (orders) {
            for (String[] order : orders) {
                if (order[0].equals(params.get("BID") + params.get("AC")) && order[1].equals(params.get("ORDERNO")) && order[6].equals("委託成功")) {
                    order[6] = "已刪單";
                    return ok("MSG=W2001 order " + order[1] + " cancelled\r\nMSGACT=RELOAD\r\nCODE=0\r\n");
                }
            }
        }
        Answer answer = new Answer();
        answer.code = 2001;
        answer.message = "W2001 refused: no open order " + params.get("ORDERNO");
        return answer;
    }

    /** The Traditional Chinese names of the currencies a foreign order settles in. */
    static final Map<String, String> CURRENCY_NAMES = new LinkedHashMap<>();
    static {
        CURRENCY_NAMES.put("USD", "美元");
        CURRENCY_NAMES.put("HKD", "港幣");
        CURRENCY_NAMES.put("TWD", "新台幣");
    }

    /**
     * A foreign item (W6600, securities.tpparser.GoItemParser reads the second line's "|>"
     * fields): 0 code and 1 name (the stand-in has no name table: the code the request names in
     * GSTOCKID), 2 market (MARK), 3 currency (USD for a US market, else HKD), J settlement
     * currencies (that one or TWD, each "code,name"), C reference price
     * from the code as for quotes, D/E limits +-10 %, B the tick rule "low,high,tick" of that
     * band, M the request's check code, K the quote code (the code with its market's suffix, .US
     * or .HK), whose quote (GETSTK) has C as its reference price.
     */
    String foreignItem(Params params) {
        String code = params.get("GSTOCKID");
        String market = params.get("MARK");
        String quoted = code + (market.startsWith("US") ? ".US" : ".HK");
        BigDecimal yClose = reference(quoted);
        String up = price(floorToTick(yClose.multiply(new BigDecimal("1.1"))));
        String down = price(ceilToTick(yClose.multiply(new BigDecimal("0.9"))));
        String currency = market.startsWith("US") ? "USD" : "HKD";
        // J: each settlement currency as "code,name" (GoItemParser: the name after the comma, which the page lists)
        return "CODE=0\r\n|>0" + code + "|>1" + code + "|>2" + market + "|>3" + currency + "|>J" + currency + "," + CURRENCY_NAMES.get(currency) + ";TWD," + CURRENCY_NAMES.get("TWD")
                // 5: the trading unit (GoItemParser's unit, the step of the page's shares): one share in the US, a board lot in Hong Kong
                + "|>5" + (market.startsWith("US") ? 1 : new int[] {100, 200, 500, 1000}[(code.hashCode() & 0x7fffffff) % 4])
                + "|>B" + down + "," + up + "," + tick(yClose).toPlainString() + "|>C" + price(yClose) + "|>D" + up
                + "|>E" + down + "|>K" + quoted + "|>M" + params.get("CHKCODE") + "\r\n";
    }

    /**
     * An account query (W3001 inventory, W3005 orders, W3031 deals, W3035 settlement), as the
     * account pages read it (TpParamParser): the page's HTML (one line, "HTML=") and the result
     * lines. The order query has the orders it accepted for the account the request names (BID,
     * AC); holdings, deals and settlements are answered by dealQuery.
     */
    String accountQuery(String func, Params params) {
        StringBuilder html = new StringBuilder("<h3>" + ACCOUNT_QUERIES.get(func) + " " + params.get("BID") + "-" + params.get("AC") + "</h3><table>");
        if (func.equals("W3005")) {
            // a futures/options account's orders are of contracts (商品) in lots (口數)
            html.append(queriedKind(params).equals("F") ? "<tr><th>委託書號</th><th>買賣</th><th>商品</th><th>口數</th><th>價格</th></tr>"
                    : "<tr><th>委託書號</th><th>買賣</th><th>股票</th><th>股數</th><th>價格</th></tr>");
            synchronized (orders) {
                for (String[] order : orders) {
                    if (order[0].equals(params.get("BID") + params.get("AC")) && kindOf(order).equals(queriedKind(params))) {
                        html.append("<tr><td>").append(String.join("</td><td>", java.util.Arrays.copyOfRange(order, 1, order.length)));
                        // an open order's row carries its command ($SS: text, number, code, volume, unit, cancel only N, date, branch)
                        if (order[6].equals("委託成功") && kindOf(order).equals("S")) {
                            html.append("</td><td><a href=\"$SS(").append(order[1]).append(' ').append(order[2]).append(' ').append(order[3])
                                    .append(',').append(order[1]).append(',').append(order[3]).append(',').append(order[4]).append(",1000,N,")
                                    .append(serverTime(), 0, 8).append(',').append(params.get("BID")).append(")\">刪改</a>");
                        }
                        html.append("</td></tr>");
                    }
                }
            }
        }
        html.append("</table>");
        return "HTML=" + html + "\r\nCODE=0\r\n";
    }

    /** The account kind an order belongs to: F futures/options (W1011, W1012), G foreign (W1601), E overseas futures (W1701), S stock. */
    private String kindOf(String[] order) {
        String func = orderKinds.containsKey(order[1]) ? orderKinds.get(order[1]) : "W1001";
        return func.equals("W1011") || func.equals("W1012") ? "F" : func.equals("W1601") ? "G" : func.equals("W1701") ? "E" : "S";
    }

    /** The account kind a query names (KIND, as the login's futures and foreign menus write it), else the stock account. */
    private static String queriedKind(Params params) {
        return params.get("KIND").isEmpty() ? "S" : params.get("KIND");
    }

    /** Server time as the session frame and quote dates carry it (its clock set ahead by standin.CLOCK_AHEAD_MS, where this machine's setting asks). */
    public static String serverTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(System.currentTimeMillis() + Long.getLong("standin.CLOCK_AHEAD_MS", 0L)));
    }

    /**
     * The session of a futures/options order (GFQS SpStkTxInfo: sid the product, "*" before the
     * code of one traded in the after-hours session too), in the form BaseTrade3.updateTimeVisibility
     * reads: "T,period,date" for such a product (period A regular 08:45-13:45, P after-hours
     * 15:00-05:00, empty between them; date the trading day the order counts for, Taipei time),
     * "F" for one traded in the regular session only.
     */
    String tradingSession(Params params) {
        if (!params.get("sid").startsWith("*")) {
            return "F";
        }
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        String period = minute >= 8 * 60 + 45 && minute < 13 * 60 + 45 ? "A" : minute >= 15 * 60 || minute < 5 * 60 ? "P" : "";
        if (minute >= 13 * 60 + 45) {
            now.add(java.util.Calendar.DAY_OF_MONTH, 1); // after the regular session: the next trading day's
        }
        while (now.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY || now.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY) {
            now.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(now.getTimeZone());
        return "T," + period + "," + day.format(now.getTime());
    }

    /**
     * The fields of a GFQS query (QuoteUrl.buildGfqsUrl: "stks=code&query=...&key=value..."), the
     * code under "stks".
     */
    static Map<String, String> gfqsFields(Params params) {
        Map<String, String> fields = new LinkedHashMap<>();
        String[] parts = params.get("stks").split("&");
        fields.put("stks", parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            fields.put(eq > 0 ? parts[i].substring(0, eq) : parts[i], eq > 0 ? parts[i].substring(eq + 1) : "");
        }
        fields.putIfAbsent("query", "");
        return fields;
    }

    /**
     * The main forces (主力) of a stock for the point chart's setup bar (GFQS SpCMPoint, query 17:
     * StockChartPage.requestCmPointData, ftype the statistic 買超, 賣超 ..., d the period 近日, 5日 ...),
     * in the form RDXParser.parseTechAgentSet reads: {"root":{"rc":"000","item":[{"a":code,"b":name}]}},
     * five brokers ranked for that stock, statistic and period, their 4-digit codes from the hash of
     * those three and the rank, so the same request always lists the same.
     */
    static String mainForces(Map<String, String> fields) {
        StringBuilder items = new StringBuilder();
        for (int rank = 1; rank <= 5; rank++) {
            String agent = String.valueOf(1000 + ((fields.get("stks") + "/" + fields.get("ftype") + "/" + fields.get("d") + "/" + rank).hashCode() & 0x7fffffff) % 9000);
            items.append(items.length() == 0 ? "" : ",").append("{\"a\":\"").append(agent).append("\",\"b\":\"券商").append(agent).append("\"}");
        }
        return "{\"root\":{\"rc\":\"000\",\"item\":[" + items + "]}}";
    }

    /**
     * A main force's cost along the point chart (GFQS SpCMPoint with point: StockChartPage.CmPointCallback,
     * point the broker code, start and end yyyyMMdd), in the form its onMessage reads:
     * {"root":{"rc":"000","item":[{"a":yyyyMMdd,"b","c","d"}]}}, one item per day bar from start to end
     * as GETCHART2 (chartBars) gives the code's day bars, b, c and d (主力成本1-3, whole 張 that CmPointIndicator
     * draws up red, down green) the broker's net buy (+) or sell (-): its share of a bar's volume (twice its window
     * in %) times the bar's move (close less open) over its range (high less low), of that day, and summed over the
     * broker's window of bars up to that day (5 to 20 bars from its code) and over three such windows.
     */
    String mainForceCosts(Map<String, String> fields) {
        String start = fields.getOrDefault("start", ""), end = fields.getOrDefault("end", "");
        int window = 5 + (fields.get("point").hashCode() & 0x7fffffff) % 16;
        java.util.Calendar day = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(day.getTimeZone());
        int days = 0;
        try {
            day.setTime(format.parse(end));
            while (format.format(day.getTime()).compareTo(start) >= 0) {
                int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
                days += weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY ? 0 : 1;
                day.add(java.util.Calendar.DAY_OF_MONTH, -1);
            }
        } catch (java.text.ParseException e) {
            return "{\"root\":{\"rc\":\"001\",\"item\":[]}}";
        }
        Params bars = Params.parse("ID=" + fields.get("stks") + ";TYPE=D;EDATE=" + end + ";COUNT=" + (days + 3 * window) + ";");
        String chart = chartBars(bars);
        String[] lines = chart.substring(chart.indexOf("D=") + 2, chart.length() - 1).split("\n");
        StringBuilder items = new StringBuilder();
        for (int i = 3 * window; i < lines.length; i++) {
            items.append(items.length() == 0 ? "" : ",").append("{\"a\":\"").append(lines[i].split(",")[0]).append('"');
            for (int span = 1; span <= 3; span++) {
                long sum = 0;
                for (int j = i - (span == 1 ? 1 : span == 2 ? window : 3 * window) + 1; j <= i; j++) {
                    String[] bar = lines[j].split(","); // time, open, high, low, close, volume
                    BigDecimal move = new BigDecimal(bar[4]).subtract(new BigDecimal(bar[1]));
                    BigDecimal range = new BigDecimal(bar[2]).subtract(new BigDecimal(bar[3]));
                    sum += move.multiply(BigDecimal.valueOf(Long.parseLong(bar[5]) * 2 * window))
                            .divide(range.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.HALF_UP).longValue();
                }
                items.append(",\"").append((char) ('a' + span)).append("\":\"").append(sum).append('"');
            }
            items.append('}');
        }
        return "{\"root\":{\"rc\":\"000\",\"item\":[" + items + "]}}";
    }

    /**
     * The reference price of a code (10 to 499, from the hash of what it quotes): an odd lot
     * ("2882.OD") takes its stock's, a futures month (EXFZ6, ESZ26.IF) its product's, so the
     * odd lot and each month lie within a few ticks of the same price.
     * A contract's after-hours quote ("*MXFZ6") is the contract's.
     */
    static BigDecimal reference(String code) {
        if (code.startsWith("*")) return reference(code.substring(1));
        String underlying = code.endsWith(".OD") ? code.substring(0, code.length() - 3)
                : code.replaceFirst("^([A-Z]{2,3})[FGHJKMNQUVXZ]\\d{1,2}(\\.[A-Z]+)?$", "$1$2");
        return BigDecimal.valueOf(10 + (underlying.hashCode() & 0x7fffffff) % 490);
    }

    /**
     * Market type by the code's suffix, as PublishTelegram.groupStocksByMarket splits them, and
     * by the number rangeList gives a list's member (OTC and the second and third US markets from
     * 51 and 71; a foreign index IX + market), so a member is quoted in its list's market.
     */
    static String marketOf(String code) {
        int member = code.matches("\\d{4}(\\.US)?") ? Integer.parseInt(code.substring(2, 4)) : 0;
        if (code.matches("IX\\d{4}.*")) {
            return code.substring(2, 4);
        } else if (code.contains(".SH") || code.contains(".SZ")) {
            return code.contains(".SZ") ? "08" : "07";
        } else if (code.contains(".HK")) {
            return "09";
        } else if (code.contains(".US")) {
            return member >= 71 && member <= 80 ? "13" : member >= 51 && member <= 60 ? "12" : "11";
        } else if (code.contains(".IF") || code.contains(".IO")) {
            return "10";
        } else if (product(code) != null) {
            return product(code)[2];
        } else if (code.matches("\\*?[A-Z]{3}[FGHJKMNQUVXZ]\\d(/[FGHJKMNQUVXZ]\\d)?") && FUTURES.contains(code.replaceFirst("^\\*", "").substring(0, 3))) {
            return "03"; // a futures contract (MXFZ6, its after-hours quote *MXFZ6, a spread MXFL6/A7), in the futures market
        } else if (code.matches("[A-Z]{3}\\d{6}[CP]\\d+")) {
            return "04"; // an option series (TXO202612C13500), in the options market as its T table (GETOPTEX) has it
        }
        if (code.matches("\\*?[A-Z]{3}\\d{4,5}[A-X]\\d")) {
            return "04"; // an option as the options order page quotes it (*TXO13100B7), in the options market
        }
        if (code.matches("[A-Z]+[FGHJKMNQUVXZ]\\d{2}\\.[A-Z]+")) {
            return "10"; // an overseas contract (NQH27.IF), in the overseas futures market (SeldaRexMarket "10")
        }
        return code.matches("OTC\\d\\d") || member >= 51 && member <= 60 ? "02" : "01";
    }

    private static Answer ok(String text) {
        return ok(LegacyFrames.utf8(text));
    }

    private static Answer ok(byte[] content) {
        Answer answer = new Answer();
        answer.content = content;
        return answer;
    }

    /** Taiwan stock tick size for a price. */
    private static BigDecimal tick(BigDecimal price) {
        if (price.compareTo(BigDecimal.valueOf(10)) < 0) {
            return new BigDecimal("0.01");
        } else if (price.compareTo(BigDecimal.valueOf(50)) < 0) {
            return new BigDecimal("0.05");
        } else if (price.compareTo(BigDecimal.valueOf(100)) < 0) {
            return new BigDecimal("0.1");
        } else if (price.compareTo(BigDecimal.valueOf(500)) < 0) {
            return new BigDecimal("0.5");
        } else if (price.compareTo(BigDecimal.valueOf(1000)) < 0) {
            return BigDecimal.ONE;
        }
        return BigDecimal.valueOf(5);
    }

    private static BigDecimal floorToTick(BigDecimal price) {
        BigDecimal tick = tick(price);
        return price.divide(tick, 0, RoundingMode.FLOOR).multiply(tick);
    }

    private static BigDecimal ceilToTick(BigDecimal price) {
        BigDecimal tick = tick(price);
        return price.divide(tick, 0, RoundingMode.CEILING).multiply(tick);
    }

    private static String price(BigDecimal price) {
        return price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A stock order (W1001, odd lot W1101) as order() answers it, a futures or options order (W1011, W1012) as
     * futuresOrder's, an overseas one (W1701) as overseasOrderKept's; when its price reaches the
     * stand-in's quote of the code (quotedCode) within the day's limits (a buy at or above the ask, a sell at or
     * below the bid, or no price: at market; a stop order once the market has reached its trigger), the whole volume is dealt at that quote price: the
     * order row is marked dealt and a deal report (TYPE=DEAL) is pushed after the order report.
     */
    Answer orderAndDeal(String func, Params params, Answer answer) {
        if (answer.report == null) {
            return answer;
        }
        String code = quotedCode(func, params);
        String side = params.get("BS");
        BigDecimal yClose = optionPrice(code) != null ? optionPrice(code) : reference(code);
        BigDecimal quote = new BigDecimal(dealPrice(code, side.equals("B")));
        String account = func.equals("W1701") ? "E" : func.startsWith("W101") ? "F" : ""; // the account's keys' prefix
        BigDecimal price;
        try {
            price = new BigDecimal(params.get(func.equals("W1701") ? "EORDERPRICE1" : "ORDERPRICE"));
        } catch (NumberFormatException e) {
            price = null; // a market order (M) or no price
        }
        // the day's limits (+-10 %) are the Taiwan exchanges'; an overseas exchange deals a price over the ask at the ask
        if (price != null && price.signum() > 0 && ((side.equals("B") ? price.compareTo(quote) < 0 : price.compareTo(quote) > 0)
                || !func.equals("W1701") && price.compareTo(floorToTick(yClose.multiply(new BigDecimal("1.1")))) > 0
                || !func.equals("W1701") && price.compareTo(ceilToTick(yClose.multiply(new BigDecimal("0.9")))) < 0)) {
            return answer; // not reached, or outside the day's limits: it waits
        }
        // a stop order (W1012) works until the market, the code's last deal, reaches its trigger (TOUCH): at or above it for a buy, at or below for a sell
        if (func.equals("W1012") && !(params.get("TOUCH").matches("-?\\d+(\\.\\d+)?")
                && new BigDecimal(dealPrice(code, false)).compareTo(new BigDecimal(params.get("TOUCH"))) * (side.equals("B") ? 1 : -1) >= 0)) {
            return answer; // not triggered: it works on
        }
        String number = Params.parse(answer.report[2]).get("ORDERNO");
        synchronized (orders) {
            for (String[] row : orders) {
                if (row[1].equals(number)) {
                    row[6] = "全部成交";
                }
            }
        }
        if (account.isEmpty()) { // a stock's deal is its last deal now: its quote (quoteRecord's c) and a push to its subscribers carry it
            lastDeals.put(code, quote);
            answer.moved = code;
        }
        answer.deal = new String[] {answer.report[0], answer.report[1], "TYPE=DEAL;TIME=" + serverTime() + ";ORDERNO=" + number
                + ";BS=" + side + ";MSG=" + func + " deal " + number + ": " + params.get(account + "BID") + "-" + params.get(account + "AC") + " " + side
                + " " + code + " " + params.get("VOL") + " @ " + price(quote) + ";"};
        return answer;
    }

    /**
     * The code the stand-in quotes an order's item by: a stock order's STKID; a futures order's (W1011, W1012) contract,
     * product STOCKID and month DATE's letter and year digit (MXFZ6), an option's series (TXO202612C13100: product, month,
     * call/put CAPU and strike STPRICE); an overseas order's (W1701) contract, ESTOCKID, month letter, two-digit year and
     * the catalog's range suffix (NQZ26.IF).
     */
    static String quotedCode(String func, Params params) {
        String month = params.get("DATE");
        if (func.equals("W1701")) {
            return params.get("ESTOCKID") + (month.matches("\\d{6}") ? monthCode(month).charAt(0) + month.substring(2, 4) : month) + ".IF";
        } else if (func.equals("W1011") || func.equals("W1012")) {
            return params.get("STOCKID") + (params.get("CAPU").isEmpty() ? monthCode(month) : month + params.get("CAPU") + params.get("STPRICE"));
        }
        return params.get("STKID");
    }

    /** The code an accepted order (a row of orders) is quoted and dealt by: its request's quotedCode, else its code. */
    private String quotedCode(String[] order) {
        Params request = orderRequests.get(order[1]);
        return request == null ? order[3] : quotedCode(request.get("FUN"), request);
    }

    /** Whether the accepted order numbered number still works: neither dealt nor cancelled. */
    private boolean working(String number) {
        for (String[] order : orders) {
            if (order[1].equals(number)) {
                return order[6].equals("委託成功");
            }
        }
        return false;
    }

    /**
     * GETRANGE (QueryBuilder.buildRangeQuery: the range code first): the next three monthly
     * contracts of the code from the server's date ("root" + month letter + two-digit year + "."
     * + the range code's suffix, e.g. YMH27.IF), as quotes (GETSTK records, prices from each contract's code).
     */
    byte[] contractMonths(Params params) {
        String range = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        int dot = range.indexOf('.');
        if (dot <= 0) {
            return quotes("");
        }
        java.util.Calendar month = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            month.add(java.util.Calendar.MONTH, i == 0 ? 0 : 1);
            codes.append(i == 0 ? "" : ",").append(range, 0, dot).append("FGHJKMNQUVXZ".charAt(month.get(java.util.Calendar.MONTH)))
                    .append(String.format("%02d", month.get(java.util.Calendar.YEAR) % 100)).append(range.substring(dot));
        }
        return quotes(codes.toString());
    }

    /**
     * An overseas futures order (W1701: ESTOCKID contract, EBID/EAC account, BS, VOL,
     * EORDERPRICE1): refused when contract, side or volume is missing, else accepted with an
     * order number and read back.
     */
    Answer overseasOrder(Params params) {
        if (params.get("ESTOCKID").isEmpty() || params.get("BS").isEmpty() || params.get("VOL").isEmpty()) {
            Answer answer = new Answer();
            answer.code = 1701;
            answer.message = "W1701 refused: ESTOCKID, BS and VOL are required";
            return answer;
        }
        if (params.get("EMARK").isEmpty() || params.get("DATE").isEmpty() || signatureFails(params)) {
            Answer answer = new Answer();
            answer.code = 1702;
            answer.message = "W1701 refused: the exchange (EMARK) and month (DATE) are required, and a signature must verify";
            return answer;
        }
        // a signed order names its certificate's subject (CN); the price's fraction parts are numbers or empty
        if (!params.get("SIGN").isEmpty() && params.get("CN").isEmpty()) {
            Answer answer = new Answer();
            answer.code = 1703;
            answer.message = "W1701 refused: a signed order names its certificate's subject (CN)";
            return answer;
        }
        if (!(params.get("EORDERPRICE2") + params.get("EORDERPRICE3") + params.get("ETOUCH2") + params.get("ETOUCH3")).matches("[0-9]*")) {
            Answer answer = new Answer();
            answer.code = 1704;
            answer.message = "W1701 refused: the price's fraction parts (EORDERPRICE2/3, ETOUCH2/3) are numbers";
            return answer;
        }
        String number = String.format("E%05d", orderNumbers.incrementAndGet());
        return ok("CODE=0\r\nMSG=W1701 accepted, order " + number + ": " + params.get("EBID") + params.get("EAC") + " "
                + params.get("BS") + " " + params.get("ESTOCKID") + " " + params.get("VOL") + " @ " + params.get("EORDERPRICE1")
                + "\r\nCHKCODE=" + params.get("CHKCODE") + "\r\n");
    }

    /**
     * An overseas futures order overseasOrder accepted (its number in the reply's MSG): its request kept
     * by its number (sent), and its order report pushed (type 107) as a stock or futures order's is: the
     * account (EBID, EAC), side, the contract ESTOCKID with its month DATE, VOL and EORDERPRICE1.
     */
    void overseasOrderKept(Params params, Answer answer) {
        java.util.regex.Matcher accepted = java.util.regex.Pattern.compile("MSG=W1701 accepted, order (E\\d+):")
                .matcher(answer.content == null ? "" : new String(answer.content, java.nio.charset.StandardCharsets.UTF_8));
        if (!accepted.find()) {
            return;
        }
        String number = accepted.group(1);
        String side = params.get("BS");
        String code = params.get("ESTOCKID") + params.get("DATE");
        synchronized (orders) {
            orders.add(new String[] {params.get("EBID") + params.get("EAC"), number, side, code, params.get("VOL"), params.get("EORDERPRICE1"), "委託成功"});
            orderKinds.put(number, "W1701");
            orderRequests.put(number, params);
        }
        answer.report = new String[] {"@" + params.get("PID").replaceFirst("^G:", ""), params.get("ID"), "TYPE=ORDER;TIME=" + serverTime()
                + ";ORDERNO=" + number + ";BS=" + side + ";MSG=W1701 order " + number + ": " + params.get("EBID") + "-" + params.get("EAC")
                + " " + side + " " + code + " " + params.get("VOL") + " @ " + params.get("EORDERPRICE1") + ";"};
    }

    /**
     * WTMSG (TradeRequestBuilder.buildWtmsgRequest): a speed-order query in MYDATA as "|>KEY=value"
     * fields (OrderRequestBuilder2), answered in the JSON form JsonTelegramParser reads: FUN and
     * SNO of the inner query, RET, COUNT, KEYS and ROWS. S3085 (the working orders of a stock) lists
     * the open orders the stand-in accepted for the account (BID, AC) in that code (STOCKID): S
     * code, N order number, B side, V and p volume, P price, t the order number to delete it by.
     * F3085 is speedFuturesOrders', E3085 speedOverseasOrders'; S3083, S3086 and S3087 are
     * speedAccountQuery's, the futures and overseas hot keys (F/E 3083, 3084, 3087) speedFuturesAccountQuery's; a speed order's delete (S2001, F2001, E2001) cancels the order its B1 names; other queries RET 999.
     */
    String speedOrderQuery(Params params) {
        Map<String, String> inner = new LinkedHashMap<>();
        for (String field : params.get("MYDATA").split("\\|>")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                inner.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        String func = inner.containsKey("FUN") ? inner.get("FUN") : "";
        StringBuilder rows = new StringBuilder();
        int count = 0;
        if (func.equals("S3085")) {
            synchronized (orders) {
                for (String[] order : orders) {
                    if (order[0].equals(inner.get("BID") + inner.get("AC")) && order[3].equals(inner.get("STOCKID")) && order[6].equals("委託成功")) {
                        rows.append(count++ == 0 ? "" : ",").append("[\"").append(order[3]).append("\",\"").append(order[1]).append("\",\"")
                                .append(order[2]).append("\",\"").append(lots(order)).append("\",\"").append(order[5]).append("\",\"")
                                .append(lots(order)).append("\",\"").append(order[1]).append("\"]");
                    }
                }
            }
        }
        if (func.equals("S3083") || func.equals("S3086") || func.equals("S3087")) {
            return speedAccountQuery(func, inner);
        }
        if (func.equals("F3085")) {
            return speedFuturesOrders(func, inner);
        }
        if (func.matches("[FE]308[347]")) {
            return speedFuturesAccountQuery(func, inner);
        }
        if (func.equals("E3085")) {
            return speedOverseasOrders(func, inner);
        }
        if (func.matches("[SFE]2001")) {
            // a speed order's delete (SeldaRexHandler.submitOrder): B1 its order's delete key (t: the order number, then "_" and more), cancelled as W2001 cancels
            Params named = Params.parse("BID=" + inner.get("BID") + ";AC=" + inner.get("AC") + ";ORDERNO=" + String.valueOf(inner.get("B1")).split("_")[0]);
            Answer cancelled = cancel(named);
            String ret = cancelled.code == 0 ? "000" : "999";
            synchronized (speedDeletes) {
                speedDeletes.add(func + " " + named.get("ORDERNO") + " " + ret);
            }
            return "JSON={\"FUN\":\"" + func + "\",\"SNO\":\"" + inner.get("SNO") + "\",\"RET\":\"" + ret + "\",\"ERRMSG\":\""
                    + (ret.equals("000") ? "" : cancelled.message) + "\",\"COUNT\":\"0\",\"KEYS\":[],\"ROWS\":[]}";
        }
        String ret = func.equals("S3085") || func.equals("F3085") || func.equals("E3085") ? "000" : "999";
        return "JSON={\"FUN\":\"" + func + "\",\"SNO\":\"" + (inner.containsKey("SNO") ? inner.get("SNO") : "") + "\",\"RET\":\"" + ret
                + "\",\"ERRMSG\":\"" + (ret.equals("000") ? "" : func + " is not served by the stand-in server") + "\",\"COUNT\":\""
                + count + "\",\"KEYS\":[\"S\",\"N\",\"B\",\"V\",\"P\",\"p\",\"t\"],\"ROWS\":[" + rows + "]}";
    }

    /**
     * The futures and options speed orders' working orders (WTMSG F3085, MYDATA as speedOrderQuery
     * reads it): the account's (BID, AC) accepted futures and options orders (W1011, W1012) of the
     * product STOCKID and month DATE, and for an option of the strike STPRICE and call/put CAPU (1
     * call, 2 put) too, each as the speed order pages read a row: S product, N order number, B side,
     * V and p its lots, P its price, c its month, a call/put, h strike, t its delete token
     * (number_lots_side_price); and their summary (speedSummary) over the orders of that contract, working and dealt.
     */
    String speedFuturesOrders(String func, Map<String, String> inner) {
        String account = (inner.containsKey("BID") ? inner.get("BID") : "") + (inner.containsKey("AC") ? inner.get("AC") : "");
        String capu = inner.containsKey("CAPU") ? inner.get("CAPU") : "";
        String strike = inner.containsKey("STPRICE") ? inner.get("STPRICE") : "";
        List<String> rows = new ArrayList<>();
        List<String[]> contract = new ArrayList<>();
        synchronized (orders) {
            for (String[] order : orders) {
                Params request = orderRequests.get(order[1]);
                if (request == null || !order[0].equals(account) || !order[6].matches("委託成功|全部成交")
                        || !request.get("STOCKID").equals(inner.get("STOCKID")) || !request.get("DATE").equals(inner.get("DATE")) && !monthCode(request.get("DATE")).equals(inner.get("DATE"))
                        || !(capu.isEmpty() ? "" : capu.equals("1") ? "C" : capu.equals("2") ? "P" : capu).equals(request.get("CAPU"))
                        || !strike.isEmpty() && !strike.matches("[0-9.]+") || !strike.isEmpty() && (request.get("STPRICE").isEmpty()
                        || new BigDecimal(strike).compareTo(new BigDecimal(request.get("STPRICE"))) != 0)) {
                    continue;
                }
                contract.add(order);
                if (!order[6].equals("委託成功")) {
                    continue;
                }
                rows.add("[\"" + request.get("STOCKID") + "\",\"" + order[1] + "\",\"" + order[2] + "\",\"" + order[4] + "\",\"" + order[5]
                        + "\",\"" + order[4] + "\",\"" + request.get("DATE") + "\",\"" + request.get("CAPU") + "\",\"" + request.get("STPRICE")
                        + "\",\"" + order[1] + "_" + order[4] + "_" + order[2] + "_" + order[5] + "\"]");
            }
        }
        return "JSON={\"FUN\":\"" + func + "\",\"SNO\":\"" + (inner.containsKey("SNO") ? inner.get("SNO") : "") + "\",\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\""
                + rows.size() + "\",\"KEYS\":[\"S\",\"N\",\"B\",\"V\",\"P\",\"p\",\"c\",\"a\",\"h\",\"t\"],\"ROWS\":[" + String.join(",", rows) + "]" + speedSummary(contract) + "}";
    }

    /**
     * The overseas speed order's working orders (WTMSG E3085, MYDATA as speedOrderQuery reads it): the account's
     * (BID, AC) accepted overseas orders (W1701: EBID, EAC) of the product STOCKID (ESTOCKID) and month DATE, each
     * as OrderTable reads a row: S product and c month (its contract, as the page keys it: BaseFragment.buildFuturesCode),
     * N order number, B side, V and p its lots, P its price, t its delete token (number_lots_side_price); and their
     * summary (speedSummary) over the orders of that contract, working and dealt.
     */
    String speedOverseasOrders(String func, Map<String, String> inner) {
        List<String> rows = new ArrayList<>();
        List<String[]> contract = new ArrayList<>();
        synchronized (orders) {
            for (String[] order : orders) {
                Params request = orderRequests.get(order[1]);
                if (request != null && request.get("FUN").equals("W1701") && (request.get("EBID") + request.get("EAC")).equals(inner.get("BID") + inner.get("AC"))
                        && request.get("ESTOCKID").equals(inner.get("STOCKID")) && request.get("DATE").equals(inner.get("DATE")) && order[6].matches("委託成功|全部成交")) {
                    contract.add(order);
                }
            }
            for (Map.Entry<String, Params> kept : orderRequests.entrySet()) {
                Params request = kept.getValue();
                if (request.get("FUN").equals("W1701") && working(kept.getKey()) && (request.get("EBID") + request.get("EAC")).equals(inner.get("BID") + inner.get("AC"))
                        && request.get("ESTOCKID").equals(inner.get("STOCKID")) && request.get("DATE").equals(inner.get("DATE"))) {
                    rows.add("[\"" + request.get("ESTOCKID") + "\",\"" + request.get("DATE") + "\",\"" + kept.getKey() + "\",\"" + request.get("BS") + "\",\""
                            + request.get("VOL") + "\",\"" + request.get("VOL") + "\",\"" + request.get("EORDERPRICE1") + "\",\"" + kept.getKey() + "_"
                            + request.get("VOL") + "_" + request.get("BS") + "_" + request.get("EORDERPRICE1") + "\"]");
                }
            }
        }
        return "JSON={\"FUN\":\"" + func + "\",\"SNO\":\"" + (inner.containsKey("SNO") ? inner.get("SNO") : "") + "\",\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\""
                + rows.size() + "\",\"KEYS\":[\"S\",\"c\",\"N\",\"B\",\"V\",\"p\",\"P\",\"t\"],\"ROWS\":[" + String.join(",", rows) + "]" + speedSummary(contract) + "}";
    }

    /**
     * The summary the futures, options and overseas speed orders' strip reads (F3085 SeldaRexReportParser, E3085 OrderTable:
     * TKEYS and TROWS, a row per side), from the account's orders of the contract asked: D5 the side (B, S), D27 the lots
     * still working, D28 the lots dealt, D35 their average deal price (each at its deal price, dealPrice of its quoted code,
     * as orderAndDeal dealt it), empty while none is dealt.
     */
    private String speedSummary(List<String[]> contract) {
        List<String> rows = new ArrayList<>();
        for (String side : new String[] {"B", "S"}) {
            long working = 0;
            long dealt = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (String[] order : contract) {
                if (!order[2].equals(side)) {
                    continue;
                }
                long lots = Long.parseLong(order[4].trim());
                working += order[6].equals("委託成功") ? lots : 0;
                if (order[6].equals("全部成交")) {
                    dealt += lots;
                    amount = amount.add(new BigDecimal(dealPrice(quotedCode(order), side.equals("B"))).multiply(BigDecimal.valueOf(lots)));
                }
            }
            String average = dealt == 0 ? "" : amount.divide(BigDecimal.valueOf(dealt), 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            rows.add("[\"" + side + "\",\"" + working + "\",\"" + dealt + "\",\"" + average + "\"]");
        }
        return ",\"TKEYS\":[\"D5\",\"D27\",\"D28\",\"D35\"],\"TROWS\":[" + String.join(",", rows) + "]";
    }

    /**
     * The futures, options (F) and overseas futures (E) speed orders' hot keys (WTMSG, MYDATA as speedOrderQuery
     * reads it), from the account's (BID, AC) orders of that kind dealt so far (at their deal price) in the product
     * STOCKID, in the same JSON form: 3083 未平倉, a row per side (B then S, both read by the pages): the open lots
     * (F D31, E D4), their average price (F D35, E D5) and their P/L at the stand-in's last deal price of the
     * product (F D42, E D42); 3084 沖銷, the lots bought and sold back (D32) and their P/L (D45); 3087 權益數, the
     * account's currency (D20: TWD, overseas USD) with the P/L of all its deals (at the last deal price) in each
     * amount (F D85, DAU, D74, D88; E D82, DAU, D84, D77), as the stand-in keeps no deposit. Each order counts at its
     * deal price and its contract's last deal price, from its quote (orderAndDeal, quotedCode).
     */
    String speedFuturesAccountQuery(String func, Map<String, String> inner) {
        String account = (inner.containsKey("BID") ? inner.get("BID") : "") + (inner.containsKey("AC") ? inner.get("AC") : "");
        String product = inner.containsKey("STOCKID") ? inner.get("STOCKID") : "";
        boolean overseas = func.startsWith("E");
        long[] lots = new long[2];
        BigDecimal[] cost = {BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal last = BigDecimal.ZERO;
        synchronized (orders) {
            for (String[] order : orders) {
                Params request = orderRequests.get(order[1]);
                if (request == null || !order[0].equals(account) || !order[6].equals("全部成交") || !request.get("FUN").matches(overseas ? "W1701" : "W101[12]")) {
                    continue;
                }
                String code = request.get(overseas ? "ESTOCKID" : "STOCKID");
                BigDecimal amount = new BigDecimal(dealPrice(quotedCode(order), order[2].equals("B"))).multiply(new BigDecimal(order[4].trim()));
                profit = profit.add(order[2].equals("B") ? amount.negate() : amount).add(new BigDecimal(dealPrice(quotedCode(order), false))
                        .multiply(BigDecimal.valueOf(order[2].equals("B") ? Long.parseLong(order[4].trim()) : -Long.parseLong(order[4].trim()))));
                if (code.equals(product)) {
                    int side = order[2].equals("B") ? 0 : 1;
                    lots[side] += Long.parseLong(order[4].trim());
                    cost[side] = cost[side].add(amount);
                    last = new BigDecimal(dealPrice(quotedCode(order), false));
                }
            }
        }
        long offset = Math.min(lots[0], lots[1]);
        BigDecimal[] average = new BigDecimal[2];
        for (int side = 0; side < 2; side++) {
            average[side] = lots[side] == 0 ? BigDecimal.ZERO : cost[side].divide(BigDecimal.valueOf(lots[side]), 2, RoundingMode.HALF_UP);
        }
        List<String> rows = new ArrayList<>();
        String keys;
        if (func.endsWith("3083")) {
            for (int side = 0; side < 2; side++) {
                long open = lots[side] - offset;
                BigDecimal gain = last.subtract(average[side]).multiply(BigDecimal.valueOf(side == 0 ? open : -open));
                rows.add("[\"" + account + "\",\"" + product + "\",\"" + (side == 0 ? "B" : "S") + "\",\"" + open + "\",\""
                        + (open == 0 ? "0" : price(average[side])) + "\",\"" + price(gain) + "\"]");
            }
            keys = overseas ? "\"D2\",\"D3\",\"D31\",\"D4\",\"D5\",\"D42\"" : "\"D2\",\"D3\",\"D4\",\"D31\",\"D35\",\"D42\"";
        } else if (func.endsWith("3084")) {
            rows.add("[\"" + account + "\",\"" + product + "\",\"" + offset + "\",\"" + price(average[1].subtract(average[0]).multiply(BigDecimal.valueOf(offset))) + "\"]");
            keys = "\"D2\",\"D3\",\"D32\",\"D45\"";
        } else {
            rows.add("[\"" + (overseas ? "USD" : "TWD") + String.join("", Collections.nCopies(4, "\",\"" + price(profit))) + "\"]");
            keys = overseas ? "\"D20\",\"D82\",\"DAU\",\"D84\",\"D77\"" : "\"D20\",\"D85\",\"DAU\",\"D74\",\"D88\"";
        }
        return "JSON={\"FUN\":\"" + func + "\",\"SNO\":\"" + (inner.containsKey("SNO") ? inner.get("SNO") : "") + "\",\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\""
                + rows.size() + "\",\"KEYS\":[" + keys + "],\"ROWS\":[" + String.join(",", rows) + "]}";
    }

    /** A contract month (yyyymm) in its code form, as the futures search names it: month letter, last digit of the year (202612: Z6). */
    private static String monthCode(String month) {
        return month.matches("\\d{6}") ? "FGHJKMNQUVXZ".charAt(Integer.parseInt(month.substring(4)) - 1) + month.substring(3, 4) : month;
    }

    /**
     * The stock speed order's hot keys (WTMSG, MYDATA as speedOrderQuery reads it), from the orders of
     * the account (BID, AC) dealt so far (orderAndDeal: in full, at the code's quote), in the same JSON
     * form: S3083 庫存查詢, the holding of the code STOCKID (D1 branch, D2 kind "0" 現股, D34 code, D36
     * net volume, D40 average buy price, D56 date); S3086 沖銷查詢, the code's deals of the day that a
     * day trade would offset (D1, D2, D10 code, D7 volume, D42 deal price, D76 date); S3087 信用額度, the
     * account's margin positions (D1, D2 1 融資 or 2 融券, D66 code, D75 volume, D76 price, D41
     * date), none, as the stand-in's orders are all cash orders.
     */
    String speedAccountQuery(String func, Map<String, String> inner) {
        String bid = inner.containsKey("BID") ? inner.get("BID") : "";
        String account = bid + (inner.containsKey("AC") ? inner.get("AC") : "");
        String code = inner.containsKey("STOCKID") ? inner.get("STOCKID") : "";
        String date = serverTime().substring(0, 8);
        List<String> rows = new ArrayList<>();
        long held = 0;
        long bought = 0;
        BigDecimal cost = BigDecimal.ZERO;
        synchronized (orders) {
            for (String[] order : orders) {
                if (!order[0].equals(account) || !order[3].equals(code) || !order[6].equals("全部成交") || !order[4].trim().matches("\\d+")) {
                    continue;
                }
                long volume = Long.parseLong(lots(order));
                boolean buy = order[2].equals("B");
                String deal = dealPrice(code, buy);
                held += buy ? volume : -volume;
                if (buy) {
                    bought += volume;
                    cost = cost.add(new BigDecimal(deal).multiply(BigDecimal.valueOf(volume)));
                }
                if (func.equals("S3086")) {
                    rows.add("[\"" + bid + "\",\"0\",\"" + code + "\",\"" + volume + "\",\"" + deal + "\",\"" + date + "\"]");
                }
            }
        }
        if (func.equals("S3083") && held != 0) {
            String average = price(cost.divide(BigDecimal.valueOf(Math.max(bought, 1)), 2, RoundingMode.HALF_UP));
            rows.add("[\"" + bid + "\",\"0\",\"" + code + "\",\"" + held + "\",\"" + average + "\",\"" + date + "\"]");
        }
        String keys = func.equals("S3083") ? "\"D1\",\"D2\",\"D34\",\"D36\",\"D40\",\"D56\""
                : func.equals("S3086") ? "\"D1\",\"D2\",\"D10\",\"D7\",\"D42\",\"D76\"" : "\"D1\",\"D2\",\"D66\",\"D75\",\"D76\",\"D41\"";
        return "JSON={\"FUN\":\"" + func + "\",\"SNO\":\"" + (inner.containsKey("SNO") ? inner.get("SNO") : "") + "\",\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\""
                + rows.size() + "\",\"KEYS\":[" + keys + "],\"ROWS\":[" + String.join(",", rows) + "]}";
    }

    /** An order's volume as the speed order pages read it: a stock order (W1001) in lots of 1000 shares, others as kept. */
    private String lots(String[] order) {
        String kind = orderKinds.containsKey(order[1]) ? orderKinds.get(order[1]) : "W1001";
        return kind.equals("W1001") && order[4].trim().matches("\\d+") ? String.valueOf(Long.parseLong(order[4].trim()) / 1000) : order[4];
    }

    /** The custom groups the last SETGSTKS saved: its GSN and its group line ("" before any save). */
    private volatile String[] savedGroups = {"", ""};

    /**
     * GETRANGE (QueryBuilder.buildRangeQuery: market and type "MMTT", fields, offset, count, as
     * values without a key): a page of the members of that market type, in the GETSTK form (the
     * header's second number the members in all), each quoted as GETSTK quotes it, under the
     * market and type asked (HK, US and CN, as 國際指數 names its markets, the indices of 09, 11 and 07). The stand-in has no member table: a type has ten members whose codes
     * follow from it. Type ZZ (indices): the market's index code with 00 to 09 (POW for 01, OTC
     * for 02, else IX + the market, with the market's suffix abroad); a numbered type NN: the four-digit
     * codes (10+NN)01 to (10+NN)10, as Taiwan codes are numbered by industry (from 51 for the OTC
     * market 02 and the US market 12, 71 for 13), with the market's suffix abroad (.SH 07, .SZ 08,
     * .HK 09, .US 11 to 13), so that marketOf gives each member its list's market.
     */
    byte[] rangeList(Params params) {
        String marketType = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        marketType = marketType.equals("HK") ? "09ZZ" : marketType.equals("US") ? "11ZZ" : marketType.equals("CN") ? "07ZZ" : marketType;
        String market = marketType.length() == 4 ? marketType.substring(0, 2) : "";
        String type = marketType.length() == 4 ? marketType.substring(2) : "";
        List<String> members = new ArrayList<>();
        String suffix = market.equals("07") ? ".SH" : market.equals("08") ? ".SZ" : market.equals("09") ? ".HK"
                : market.compareTo("11") >= 0 && market.compareTo("13") <= 0 ? ".US" : "";
        for (int i = 0; i < 10 && !market.isEmpty(); i++) {
            if (type.equals("ZZ")) {
                members.add((market.equals("01") ? "POW" : market.equals("02") ? "OTC" : "IX" + market) + String.format("%02d", i) + suffix);
            } else if (type.matches("\\d\\d")) {
                members.add((10 + Integer.parseInt(type)) + String.format("%02d", (market.matches("02|12") ? 51 : market.equals("13") ? 71 : 1) + i) + suffix);
            }
        }
        int offset = params.unnamed.size() > 2 && params.unnamed.get(2).matches("\\d+") ? Integer.parseInt(params.unnamed.get(2)) : 0;
        int count = params.unnamed.size() > 3 && params.unnamed.get(3).matches("\\d+") ? Integer.parseInt(params.unnamed.get(3)) : members.size();
        List<String> page = members.subList(Math.min(offset, members.size()), Math.min(offset + count, members.size()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        LegacyFrames.writeIntLE(head, 0, page.size());
        LegacyFrames.writeIntLE(head, 4, members.size());
        out.write(head, 0, 8);
        String stamp = serverTime();
        for (String code : page) {
            String record = new String(quoteRecord(code, stamp), java.nio.charset.StandardCharsets.UTF_8)
                    .replaceFirst("\u00021[^\u0002]*\u00022[^\u0002]*\u0002", "\u00021" + market + "\u00022" + type + "\u0002");
            byte[] bytes = LegacyFrames.utf8(record);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * SETGSTKS (QueryBuilder.buildSetGroupStocks): ORG holds the client type, the device id, the
     * save's GSN (14 digits, the time of the save) and the group line ("1:2330,2317@2:@...", with
     * the group names as "nameN:" items where they are editable) back to back; the line comes as
     * the hex of its bytes where the app's action handler codes it (its translate). The stand-in
     * keeps GSN and line for the next login (SYSGSN, GSTKS) and answers CODE=0; an ORG without
     * them is refused.
     */
    Answer saveGroups(Params params) {
        String org = params.get("ORG");
        for (int at = 14; at < org.length(); at++) {
            if (!org.substring(at - 14, at).matches("\\d{14}")) {
                continue;
            }
            String line = org.substring(at);
            if (line.matches("([0-9A-Fa-f]{2})+")) {
                byte[] bytes = new byte[line.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(line.substring(2 * i, 2 * i + 2), 16);
                }
                line = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
            }
            if (line.matches("\\d:[^;\\r\\n]*")) {
                savedGroups = new String[] {org.substring(at - 14, at), line};
                return ok("CODE=0\r\nMSG=\r\n");
            }
        }
        Answer answer = new Answer();
        answer.code = 1002;
        answer.message = "SETGSTKS refused: no GSN and group line in ORG";
        return answer;
    }

    /** The trade passwords changed through the stand-in, by ID. */
    private final Map<String, String> changedPasswords = new LinkedHashMap<>();

    /**
     * The password change (W7004, read by securities.tpparser.AccountListParser: CODE, MSG lines):
     * refused when the new password is empty or equals the old one, or when the old password is not
     * the one this ID last changed to; otherwise the ID's password becomes NEWPWD.
     */
    String changePassword(Params params) {
        String id = params.get("ID");
        String old = params.get("PWD");
        String next = params.get("NEWPWD");
        String last = changedPasswords.get(id);
        if (next.isEmpty()) {
            return "CODE=1\r\nMSG=請輸入新密碼\r\n";
        } else if (next.equals(old)) {
            return "CODE=2\r\nMSG=新密碼不可與舊密碼相同\r\n";
        } else if (last != null && !last.equals(old)) {
            return "CODE=3\r\nMSG=舊密碼錯誤\r\n";
        }
        changedPasswords.put(id, next);
        return "CODE=0\r\nMSG=" + id + " 密碼變更成功\r\n";
    }

    /** The message centre's mails, by user ID and centre code: serial, title, read ("0"/"1"). */
    private final Map<String, List<String[]>> mailboxes = new LinkedHashMap<>();

    /**
     * The message centre (QueryBuilder.buildMailQuery, buildDeleteMail, buildMailReadStatus). A
     * user's box in a centre (GETMAIL: ID, and the centre code that ends APVER) starts with one
     * mail addressed to that ID; GETMAIL lists the box in the form
     * PersonalMessageListFragment.parseResponse reads ("start,pageSize,total,unread", then one
     * "centre@@serial@@yyyyMMddHHmmss@@title@@attachment@@read" row a mail); DELMAIL drops and SETMAILRD
     * marks read the user's box in the centre its APVER names (全部已讀), or each mail whose serial it names.
     */
    private String mail(String func, Params params, String text) {
        if (func.equals("SETMAILRD") && !mailboxes.isEmpty()) {
            // 全部已讀 names no mail: the user (ID) and, in APVER after the app's version, the centre; each mail
            // of the user's box there is read, and the reply is the box's first page, which the list shows
            for (Map.Entry<String, List<String[]>> box : new ArrayList<>(mailboxes.entrySet())) {
                String centre = box.getKey().substring(box.getKey().indexOf('/') + 1);
                if (box.getKey().startsWith(params.get("ID") + "/") && params.get("APVER").contains(centre)) {
                    for (String[] mail : box.getValue()) {
                        mail[2] = "1";
                    }
                    return mail("GETMAIL", Params.parse("ID=" + params.get("ID") + ";APVER=" + centre), "");
                }
            }
        }
        if (!func.equals("GETMAIL")) {
            for (List<String[]> box : mailboxes.values()) {
                for (java.util.Iterator<String[]> it = box.iterator(); it.hasNext();) {
                    String[] mail = it.next();
                    if (text.contains(mail[0])) {
                        if (func.equals("DELMAIL")) {
                            it.remove();
                        } else {
                            mail[2] = "1";
                        }
                    }
                }
            }
            return "";
        }
        String id = params.get("ID");
        String apver = params.get("APVER");
        String center = apver.length() > 2 ? apver.substring(apver.length() - 2) : apver;
        List<String[]> box = mailboxes.get(id + "/" + center);
        if (box == null) {
            box = new ArrayList<>();
            box.add(new String[] {center + "0001", "帳號 " + id + " 的第 1 則通知（類別 " + center + "）", "0"});
            mailboxes.put(id + "/" + center, box);
        }
        int unread = 0;
        StringBuilder rows = new StringBuilder();
        for (String[] mail : box) {
            unread += mail[2].equals("0") ? 1 : 0;
            rows.append("\r\n").append(center).append("@@").append(mail[0]).append("@@").append(serverTime())
                    .append("@@").append(mail[1]).append("@@0@@").append(mail[2]);
        }
        return "0,20," + box.size() + "," + unread + rows;
    }

    /**
     * A mail's page (GETMAILDC, QueryBuilder.buildMailDcQuery: ID, and ORG, the client type, the
     * centre and the mail's serial run together), which PersonalMessageDetailFragment shows as
     * HTML: the title of the mail of the user's boxes whose serial ORG holds.
     */
    private String mailPage(Params params) {
        for (Map.Entry<String, List<String[]>> box : mailboxes.entrySet()) {
            for (String[] mail : box.getKey().startsWith(params.get("ID") + "/") ? box.getValue() : new ArrayList<String[]>()) {
                if (params.get("ORG").contains(mail[0])) {
                    return "<html><body><p>" + mail[1] + "</p></body></html>";
                }
            }
        }
        return "";
    }

    /**
     * A settings file of the login flow (GETFILE, QueryBuilder.buildFileDownload: name, read flag,
     * DIR=folder, extension), in the form LoginManager.onMessage and GetFilesData read: 21 bytes
     * name, 15 bytes version, size (int, little-endian), status (1 the file follows, 2 no such
     * file) and the file. A folder's "FILES" is its list ("version@folder", then "version;size;name"
     * a line); the stand-in keeps the futures catalog in PCOMS and the product's INFO.txt and
     * MSG.txt in AShare. A file's version is its content's hash, so an unchanged file is not fetched
     * again.
     */
    byte[] file(Params params) {
        String name = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        String ext = params.unnamed.size() > 2 ? params.unnamed.get(2) : "";
        String dir = params.get("DIR");
        Map<String, String> files = new LinkedHashMap<>();
        if (dir.equals("PCOMS")) {
            files.put("FUTCATN.txt", "指數期貨=TXF,MXF,EXF,FXF\r\n股票期貨=CDF,DHF,CZF\r\n商品期貨=GDF,TGF");
            files.put("OPTCAT.txt", "指數選擇權=TXO,TEO,TFO");
            // the futures order page's product tabs (ViewPagerPopWindow), and the products traded in
            // the after-hours session too (FOE: F futures, O options; BaseTrade3.isFullMarketProduct)
            files.put("FUTCAT.txt", "指數期貨=TXF,MXF,EXF");
            files.put("FOE.txt", "F=TXF,MXF\r\nO=TXO");
        } else if (dir.equals("AShare")) {
            files.put("INFO.txt", "#" + params.get("PID") + "\r\nPID;" + params.get("PID") + "\r\nORG;" + params.get("ORG")
                    // the foreign markets of the quote market types (TPLogin MARKET "type:market")
                    + "\r\nMARKET;09:HK,11:US"
                    // futures/options stop and touch orders offered, the stop order's one kind (TPLogin)
                    + "\r\nFOSTOP;Y\r\nFO_TOUCH;Y\r\nORDER_STOP_MARKETTYPE;停損單");
            // the order-setup options offered (TPLogin ORDER_SETUP_ENABLE, OrderSettings slots 0-22): the
            // defaults, and slot 22, the split of a large stock order
            files.put("INFO.txt", files.get("INFO.txt") + "\r\nORDER_SETUP_ENABLE;Y,Y,Y,Y,Y,Y,Y,Y,Y,Y,Y,Y,Y,Y,N,N,N,N,N,N,N,N,Y");
            // and their defaults (ORDER_SETUP_PARAM, one a slot, which OrderSettings.loadOrderSetup merges the user's
            // saved choice into): the 下單設定 page's own, OrderSettings.orderSetup's, 1 for slots 0-14 (不預設, 成交價,
            // 不帶買賣別, 開啟 ×3, 現股, ROD, a volume of 1 ×6, 市價 1), no limit (0) for 15-17, 1 for 18, 0 for 19-20, US (1)
            // for 21 and the split off (0) for 22
            files.put("INFO.txt", files.get("INFO.txt") + "\r\nORDER_SETUP_PARAM;" + String.join(",", Collections.nCopies(15, "1")) + ",0,0,0,1,0,0,1,0");
            // the accounts' order page offered (AC_SEQUENCE, ACCInfo.isAccountSequenceEnabled)
            files.put("INFO.txt", files.get("INFO.txt") + "\r\nAC_SEQUENCE;Y");
            // the fingerprint and biometric login offered (FINGER_TOUCH, BIOMETRIC), and the certificate page's delete,
            // password change (CAEX), upload and download buttons (TPLogin)
            // (CAEX, as the first commit reads it: the password change offered, CaManageFragment's LinearLayout05, and the
            // download asked as GETCAEX; CAPW, the certificate's password asked as it is applied for
            // (CertificateOrder.showInputDialog), so the change passes for an applied one, as for a downloaded one)
            files.put("INFO.txt", files.get("INFO.txt") + "\r\nFINGER_TOUCH;Y\r\nBIOMETRIC;Y\r\nBTN_CADEL_STATE;Y\r\nCAEX;Y"
                    + "\r\nCAPW;Y"
                    + "\r\nBTN_CAUPLOAD_STATE;Y\r\nBTN_CADOWNLOAD_STATE;Y"
                    // its certificates kept and downloaded as PKCS#12 files (FSCA_STATE, CertFallbackTask)
                    + "\r\nFSCA_STATE;Y");
            // the speed order's markets (TPLogin SeldaRexMarket, a mask of SeldaRexMarket's bits): stocks 1, futures 2,
            // options 4 and overseas futures 16
            files.put("INFO.txt", files.get("INFO.txt") + "\r\nSeldaRexMarket;23");
            // e-voting on the app's own vote pages instead of the service's site (TPLogin VOTE_WEB, N), where this
            // machine's setting standin.VOTE_WEB asks for it, as a broker that keeps the native pages sets it
            if (System.getProperty("standin.VOTE_WEB") != null) {
                files.put("INFO.txt", files.get("INFO.txt") + "\r\nVOTE_WEB;" + System.getProperty("standin.VOTE_WEB"));
            }
            files.put("MSG.txt", "#" + params.get("PID") + "\r\nSERVER_FILE_DATE;" + serverTime().substring(0, 8));
            // the e-voting menu's pages (VoteMainFragment: 股東資料留存, its first-time form, 未兌換商品查詢, 操作手冊, 常見問題,
            // 投票教學), the e-voting service's pages on this server (votePage)
            files.put("MSG.txt", files.get("MSG.txt") + "\r\nELECVOTE_SAVE_DATA_URL_TEXT;http://" + address + "/evote/page/save"
                    + "\r\nELECVOTE_FIRST_DATA_URL_TEXT;http://" + address + "/evote/page/first"
                    + "\r\nELECVOTE_POINTS_URL_TEXT;http://" + address + "/evote/page/points"
                    + "\r\nELECVOTE_BOOK_URL_TEXT;http://" + address + "/evote/page/book"
                    + "\r\nELECVOTE_QUEST_URL_TEXT;http://" + address + "/evote/page/quest"
                    + "\r\nELECVOTE_EDU_URL_TEXT;http://" + address + "/evote/page/edu");
            // the option strategies (PrefStore.loadStrategies "TYPE,NAME,OTYPE,GTYPE"): the custom one, "00", which
            // the option picker lists on every tab and lets the user pick any contract with
            files.put("strategy.txt", "00,自訂,00,00");
            files.put("precautions.txt", precautions());
            // the stock alert pages' condition files: ALERT_LIST.lst names the file of a market type
            // (StockAppUtils.lookupAlertValue, "01**" any listed type), the file their conditions
            files.put("ALERT_LIST.lst", "01**=ALERT_STK.xml\r\n02**=ALERT_STK.xml");
            files.put("ALERT_STK.xml", alertConditions());
            // the futures tick table (PriceScaleFutures.txt, "table=min,max,tick;..." a line, which TPLogin and
            // TickInfoUtil.loadPriceScales read): "Futures", the table of every futures product (TickInfoUtil.findTicks'
            // default for market 03), the bands the stand-in quotes a futures contract's levels in (tick)
            int[] bounds = {0, 10, 50, 100, 500, 1000, 99999};
            StringBuilder bands = new StringBuilder("Futures=");
            for (int i = 0; i + 1 < bounds.length; i++) bands.append(i == 0 ? "" : ";").append(bounds[i]).append(',').append(bounds[i + 1]).append(',').append(tick(BigDecimal.valueOf(bounds[i])).toPlainString());
            // and below 0, the same bands: a calendar spread (MXFL6/A7, market 03 as its months) is quoted down to its limit
            // down, the far month's less the near's, under 0, and the order page's seek bar steps to it along this table
            // (ahead of them, the table running from its lowest band to its highest, as getFirstTick/getLastTick read it)
            StringBuilder below = new StringBuilder();
            for (int i = bounds.length - 2; i >= 0; i--) below.append(-bounds[i + 1]).append(',').append(-bounds[i]).append(',').append(tick(BigDecimal.valueOf(bounds[i])).toPlainString()).append(';');
            bands.insert("Futures=".length(), below);
            files.put("PriceScaleFutures.txt", bands.toString());
            // the options tick table (PriceScaleOptions.txt, read the same way): "Options", the table of every option class
            // (TickInfoUtil.findTicks' default for market 04), in the bands the stand-in quotes options in (TXO: 0.1 under 10,
            // 0.5 under 50, 1 under 500, 5 under 1000, 10 above)
            files.put("PriceScaleOptions.txt", "Options=0,10,0.1;10,50,0.5;50,500,1;500,1000,5;1000,99999,10");
        }
        if (dir.equals("PCOMS/" + params.get("PID"))) { // the product's common folder (GetFilesData, saved as pcoms_<name>)
            // the key TLS servers are pinned to (TlsSyncSocket.connect2, TlsSocketFactory.isKeyTrusted: the Base64 of
            // its X.509 encoding): the key of the braum server's certificate (CertificateAuthority.serverContext)
            files.put("pk.txt", java.util.Base64.getEncoder().encodeToString(ca.publicKey().getEncoded()));
        }
        if (name.endsWith("OPT") && dir.matches("\\d{8}")) {
            // an option class's series file (OptionOrderFragment: "<class>OPT", the folder the server date)
            files.put(name, optionSeries(name.substring(0, name.length() - 3)));
        }
        if (name.matches("[A-Z]{3}OPTF") && dir.matches("\\d{8}")) {
            // the class's series file with its Friday expiries (BaseFragment.optionProductCode: "<class>OPTF" for a
            // class among OptionFriExpiredProducts where search is allowed, as the speed order's option search asks)
            files.put(name, optionSeries(name.substring(0, 3)));
        }
        String content = null;
        if (name.equalsIgnoreCase("FILES") && !files.isEmpty()) {
            StringBuilder list = new StringBuilder(Integer.toHexString(files.hashCode()) + "@" + dir);
            for (Map.Entry<String, String> file : files.entrySet()) {
                list.append("\r\n").append(Integer.toHexString(file.getValue().hashCode())).append(';')
                        .append(LegacyFrames.utf8(file.getValue()).length).append(';').append(file.getKey());
            }
            content = list.toString();
        } else {
            content = files.get(name + ext);
        }
        byte[] data = content == null ? new byte[0] : LegacyFrames.utf8(content);
        byte[] reply = new byte[41 + data.length];
        byte[] head = LegacyFrames.utf8(name + ext);
        System.arraycopy(head, 0, reply, 0, Math.min(head.length, 21));
        byte[] version = LegacyFrames.utf8(serverTime());
        System.arraycopy(version, 0, reply, 21, Math.min(version.length, 15));
        LegacyFrames.writeIntLE(reply, 36, data.length);
        reply[40] = (byte) (content == null ? 2 : 1);
        System.arraycopy(data, 0, reply, 41, data.length);
        return reply;
    }

    /**
     * The certificate status check (FSCACHK, securities.tpparser.FsStateParser: "|>" fields, 0 the
     * code, 2 serial, 4 expiry, 7 the state, 8 a message, B the common name), from the certificate
     * the request names: none (no CASN) is state 0, to apply; one expiring within 30 days of now
     * (CADATE, yyyyMMddHHmmss) is 1, to renew; one past its date is 0 again; any other is 2, valid.
     */
    String certificateState(Params params) {
        String serial = params.get("CASN");
        String expiry = params.get("CADATE");
        String state;
        String message;
        if (serial.isEmpty() && ca.uploaded(params.get("ID")) != null) { // none on the phone, one uploaded: state -1, to download
            return "|>00|>2|>4|>7-1|>8憑證已上傳，可下載|>B" + params.get("ID");
        }
        if (serial.isEmpty() || expiry.length() < 8) {
            state = "0";
            message = "尚未申請憑證";
        } else {
            String now = serverTime();
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String limit = day.format(new Date(System.currentTimeMillis() + 30L * 86400000L));
            if (expiry.substring(0, 8).compareTo(now.substring(0, 8)) < 0) {
                state = "0";
                message = "憑證已過期";
            } else if (expiry.substring(0, 8).compareTo(limit) <= 0) {
                state = "1";
                message = "憑證即將到期";
            } else {
                state = "2";
                message = "憑證有效";
            }
        }
        return "|>00|>2" + serial + "|>4" + expiry + "|>7" + state + "|>8" + message + "|>B" + params.get("ID");
    }

    /**
     * The login's certificate check (TWCACHK, CaKeyParser: "|>" fields, 0 the code, 1 the common
     * name, 2 the serial of the certificate the stand-in holds for the ID, 5 a message): FSCACHK's
     * check of the request's certificate, valid (2) answered 101, to renew (1) 102, and 100, to
     * apply, for any other state or when the stand-in holds none for the ID.
     */
    String twcaState(Params params) {
        java.security.cert.X509Certificate held = ca.issuedTo(params.get("ID"));
        String[] state = certificateState(params).split("\\|>"); // "", 00, 2 serial, 4 expiry, 7 state, 8 message, B name
        String code = held == null ? "100" : state[4].equals("72") ? "101" : state[4].equals("71") ? "102" : "100";
        return "|>0" + code + "|>1" + params.get("ID") + "|>2" + (held == null ? "" : held.getSerialNumber().toString(16).toUpperCase())
                + "|>5" + state[5].substring(1);
    }

    /** The confirmation codes sent by SMS, by phone number. */
    private final Map<String, String> phoneCodes = new LinkedHashMap<>();

    /**
     * The request for an SMS code (PHONEAUTH, read by MobileAuthorizeChangePage: a first line whose
     * text from index 2 on is the result, "0" for sent, and a second line whose text from index 2 on
     * is the message): a mobile number (10 digits, "09...") gets a code, the last six digits of the
     * number in reverse order; any other number is refused.
     */
    String phoneCode(Params params) {
        String phone = params.get("PHONE");
        if (!phone.matches("09[0-9]{8}")) {
            return "RC1\r\nMS手機號碼格式錯誤\r\n";
        }
        phoneCodes.put(phone, new StringBuilder(phone.substring(4)).reverse().toString());
        return "RC0\r\nMS驗證碼已傳送至" + phone + "\r\n";
    }

    /** The phone number a code was sent to that a request without a function name carries, or null. */
    String phoneOf(Params params) {
        for (String value : params.unnamed) {
            if (phoneCodes.containsKey(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The code confirmation (QueryBuilder.buildClientInfo, sent without a function name: token,
     * device, system, phone number, code, account, branch): accepted when the value after the
     * number is the code sent to it, in the reply form of phoneCode.
     */
    String confirmPhoneCode(Params params) {
        String phone = phoneOf(params);
        int at = params.unnamed.indexOf(phone);
        String code = at + 1 < params.unnamed.size() ? params.unnamed.get(at + 1) : "";
        if (!code.equals(phoneCodes.get(phone))) {
            return "RC1\r\nMS驗證碼錯誤\r\n";
        }
        return "RC0\r\nMS" + phone + " 認證成功\r\n";
    }

    /** The one-time passwords sent (W7015), by the serial (GUID) that the reply gave them; the tests read them from their own thread. */
    private final Map<String, String> otpCodes = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * The one-time password request (W7015, securities.tpparser.W7015: "|>" fields, 0 the check
     * code, 1 the serial, 2 the masked phone, 3 the masked mail, 4 the prefix, 5 seconds valid):
     * the serial is derived from ID and TIME, the password sent to the ID's phone (CPNO=Y) or mail
     * (EMAIL=Y) is the last six digits of the ID in reverse order.
     */
    String otpSend(Params params) {
        String id = params.get("ID");
        String digits = id.replaceAll("[^0-9]", "");
        String tail = digits.length() >= 3 ? digits.substring(digits.length() - 3) : digits;
        String guid = UUID.nameUUIDFromBytes(LegacyFrames.utf8(id + "/" + params.get("TIME"))).toString().replace("-", "");
        String code = new StringBuilder(digits.length() > 6 ? digits.substring(digits.length() - 6) : digits).reverse().toString();
        otpCodes.put(guid, code);
        String prefix = guid.substring(0, 4).toUpperCase();
        return "|>0" + params.get("CHKCODE") + "|>1" + guid
                + "|>2" + (params.get("CPNO").equals("Y") ? "09**-***-" + tail : "")
                + "|>3" + (params.get("EMAIL").equals("Y") ? id.substring(0, Math.min(2, id.length())) + "****@mail" : "")
                + "|>4" + prefix + "|>5300";
    }

    /**
     * The one-time password check (W7017, securities.tpparser.W7017): the password (VCODE) must be
     * the one sent under the serial (GUID); then the check code and the ID's account count, and
     * CODE=0; otherwise a failure reply.
     */
    Answer otpVerify(Params params) {
        String code = otpCodes.get(params.get("GUID"));
        if (code == null || !code.equals(params.get("VCODE"))) {
            Answer answer = new Answer();
            answer.code = 7017;
            answer.message = code == null ? "驗證碼已失效，請重新發送" : "驗證碼錯誤";
            return answer;
        }
        otpCodes.remove(params.get("GUID"));
        return ok("|>0" + params.get("CHKCODE") + "|>11\r\nCODE=0\r\nMSG=驗證成功\r\n");
    }

    /** The function each accepted order came with (W1001 stock, W1101 odd lot, W1011/W1012 futures and options), by number. */
    private final Map<String, String> orderKinds = new LinkedHashMap<>();

    /** The request each accepted stock, futures or options order came with, by number. */
    private final Map<String, Params> orderRequests = new LinkedHashMap<>();

    /**
     * A futures or options order (W1011, W1012: FBID, FAC the futures account, STOCKID the
     * product, DATE its month, CAPU and STPRICE call/put and strike for an option, BS, VOL,
     * ORDERPRICE): refused when product, side or volume is missing; otherwise accepted with an
     * order number (kept with the account's orders, so the order query lists it) and read back,
     * the request's check code returned as the server's, and the order report pushed.
     */
    Answer futuresOrder(String func, Params params) {
        String product = params.get("STOCKID");
        String side = params.get("BS");
        String volume = params.get("VOL");
        if (product.isEmpty() || side.isEmpty() || volume.isEmpty()) {
            Answer answer = new Answer();
            answer.code = 1011;
            answer.message = func + " refused: STOCKID, BS and VOL are required";
            return answer;
        }
        // nor without its position type (OTRADE, one of the kinds the login names: 0 新倉, 1 平倉, 2 自動), nor a stop or
        // touch order (W1012) without the price that triggers it (TOUCH)
        if (!params.get("OTRADE").matches("[012]") || func.equals("W1012") && params.get("TOUCH").isEmpty()) {
            Answer answer = new Answer();
            answer.code = 1011;
            answer.message = func + " refused: " + (params.get("OTRADE").matches("[012]") ? "TOUCH, the trigger price," : "OTRADE, the position type,") + " is required";
            return answer;
        }
        // signed with the login's certificate (CASN, SIGN over RAWDATA): refused when it does not verify
        if (signatureFails(params)) {
            Answer answer = new Answer();
            answer.code = 1002;
            answer.message = func + " refused: the signature does not verify with the certificate CASN names";
            return answer;
        }
        String code = (product + params.get("DATE") + " " + params.get("CAPU") + " " + params.get("STPRICE")).trim();
        String number = String.format("F%05d", orderNumbers.incrementAndGet());
        String account = params.get("FBID") + params.get("FAC");
        synchronized (orders) {
            orders.add(new String[] {account, number, side, code, volume, params.get("ORDERPRICE"), "委託成功"});
            orderKinds.put(number, func);
            orderRequests.put(number, params);
        }
        String read = number + ": " + params.get("FBID") + "-" + params.get("FAC") + " " + side + " " + code + " " + volume + " @ " + params.get("ORDERPRICE");
        Answer answer = ok("CODE=0\r\nMSG=" + func + " accepted, order " + read + "\r\nCHKCODE=" + params.get("CHKCODE") + "\r\n");
        answer.report = new String[] {"@" + params.get("PID").replaceFirst("^G:", ""), params.get("ID"), "TYPE=ORDER;TIME=" + serverTime()
                + ";ORDERNO=" + number + ";BS=" + side + ";MSG=" + func + " order " + read + ";"};
        return answer;
    }

    /**
     * An order change (W2002): the open order of the account the request names (BID, AC) with the
     * number ORDERNO loses the volume SUBVOL (all of it cancels the order); the reply comes with
     * MSGACT=RELOAD, so the account page queries its orders again. A volume that is not a whole
     * number from 1 to the order's volume, or an unknown or closed order, is refused.
     */
    Answer reduce(Params params) {
        synchronized (orders) {
            for (String[] order : orders) {
                if (order[0].equals(params.get("BID") + params.get("AC")) && order[1].equals(params.get("ORDERNO")) && order[6].equals("委託成功")) {
                    long left;
                    long taken;
                    try {
                        taken = Long.parseLong(params.get("SUBVOL").trim());
                        left = Long.parseLong(order[4].trim()) - taken;
                    } catch (NumberFormatException e) {
                        taken = 0;
                        left = -1;
                    }
                    if (taken <= 0 || left < 0) {
                        break;
                    }
                    order[4] = String.valueOf(left);
                    if (left == 0) {
                        order[6] = "已刪單";
                    }
                    return ok("MSG=W2002 order " + order[1] + " reduced by " + taken + ", " + left + " left\r\nMSGACT=RELOAD\r\nCODE=0\r\n");
                }
            }
        }
        Answer answer = new Answer();
        answer.code = 2002;
        answer.message = "W2002 refused: no open order " + params.get("ORDERNO") + " with " + params.get("SUBVOL") + " to take off";
        return answer;
    }

    /**
     * The deal-side queries of the account the request names (BID, AC), from its orders dealt so
     * far (orderAndDeal: in full, at the code's quote): W3031 deals, W3001 holdings (net volume per
     * code, bought minus sold), W3035 settlements (stock deals: price x volume in shares, as the
     * order rows give it to the account page with a 1000-share lot; paid for a buy, received for a
     * sell).
     */
    String dealQuery(String func, Params params) {
        String account = params.get("BID") + params.get("AC");
        StringBuilder html = new StringBuilder("<h3>" + ACCOUNT_QUERIES.get(func) + " " + params.get("BID") + "-" + params.get("AC") + "</h3><table>");
        String item = queriedKind(params).equals("F") ? "商品" : "股票"; // a futures/options account's are contracts, its holdings open positions
        if (func.equals("W3031")) {
            html.append("<tr><th>委託書號</th><th>買賣</th><th>" + item + "</th><th>成交量</th><th>成交價</th></tr>");
        } else if (func.equals("W3035")) {
            html.append("<tr><th>委託書號</th><th>買賣</th><th>股票</th><th>股數</th><th>成交價</th><th>應收付</th></tr>");
        } else {
            html.append("<tr><th>" + item + "</th><th>" + (item.equals("商品") ? "未平倉" : "庫存") + "</th></tr>");
        }
        Map<String, Long> holdings = new LinkedHashMap<>();
        synchronized (orders) {
            for (String[] order : orders) {
                if (!order[0].equals(account) || order[6].equals("已刪單") || !kindOf(order).equals(queriedKind(params))) {
                    continue;
                }
                long volume;
                try {
                    volume = Long.parseLong(order[4].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (!order[6].equals("全部成交")) {
                    continue;
                }
                String kind = orderKinds.containsKey(order[1]) ? orderKinds.get(order[1]) : "W1001";
                boolean buy = order[2].equals("B");
                String deal = dealPrice(quotedCode(order), buy);
                if (func.equals("W3031")) {
                    html.append("<tr><td>").append(order[1]).append("</td><td>").append(order[2]).append("</td><td>").append(order[3])
                            .append("</td><td>").append(volume).append("</td><td>").append(deal).append("</td></tr>");
                } else if (func.equals("W3035") && (kind.equals("W1001") || kind.equals("W1101"))) {
                    String amount = price(new BigDecimal(deal).multiply(BigDecimal.valueOf(volume)));
                    html.append("<tr><td>").append(order[1]).append("</td><td>").append(order[2]).append("</td><td>").append(order[3])
                            .append("</td><td>").append(volume).append("</td><td>").append(deal).append("</td><td>")
                            .append(buy ? "應付 " : "應收 ").append(amount).append("</td></tr>");
                } else if (func.equals("W3001")) {
                    Long held = holdings.get(order[3]);
                    holdings.put(order[3], (held == null ? 0 : held) + (buy ? volume : -volume));
                }
            }
        }
        for (Map.Entry<String, Long> held : holdings.entrySet()) {
            if (held.getValue() != 0) {
                html.append("<tr><td>").append(held.getKey()).append("</td><td>").append(held.getValue()).append("</td></tr>");
            }
        }
        html.append("</table>");
        return "HTML=" + html + "\r\nCODE=0\r\n";
    }

    /** The price an order is dealt at (orderAndDeal): the quoted code's ask for a buy, its last deal for a sell, as quoteRecord gives them. */
    static String dealPrice(String code, boolean buy) {
        int hash = code.replaceFirst("^\\*", "").hashCode() & 0x7fffffff;
        BigDecimal yClose = reference(code);
        BigDecimal tick = optionPrice(code) != null ? BigDecimal.ONE : tick(yClose);
        BigDecimal last = optionPrice(code) != null ? optionPrice(code) : yClose.add(tick.multiply(BigDecimal.valueOf((hash / 7) % 11 - 5)));
        return price(buy ? last.add(tick) : last);
    }

    /**
     * The product status a quote carries ("R", decimal bits, as QuoteParser reads it): bit 0x4000
     * marks odd-lot trading, which a listed or OTC stock (market 01/02, a four-digit code, or its
     * ".OD" odd-lot code) has; other items carry no bit.
     */
    static long productStatus(String code) {
        String base = code.endsWith(".OD") ? code.substring(0, code.length() - 3) : code;
        return base.matches("\\d{4}") && marketOf(base).matches("0[12]") ? 0x4000L : 0L;
    }

    /** The overseas lists' version: a list asked for with it is current (status 0, no data). */
    static final String OVERSEAS_CATALOG_VERSION = "20260101000000";

    /**
     * The overseas futures (ELIST) and options (PLIST) lists that the overseas menus download
     * from server "E" (QueryBuilder.buildFileDownload: "FUN=GETFILE;name;version;DIR=..;.txt;"),
     * in the form QuoteParser.parsePacketHeader reads: name (21 bytes), version (15 bytes), size
     * (little-endian), status (1: the data follows; 0: the version asked for is current, the
     * app keeps its copy), data. The data is the catalog form CatalogManager.loadCatalog reads:
     * "#EMARK=exchange,name;..." then "exchange=Y,product,name,range code;..." per exchange (the
     * range code, product.IF, is what GETRANGE is asked for: its contracts are named as the app builds an overseas
     * contract's code, BaseFragment.buildFuturesCode, e.g. NQZ26.IF).
     */
    byte[] overseasCatalog(Params params) {
        String name = params.unnamed.contains("ELIST") ? "ELIST" : "PLIST";
        String data = name.equals("ELIST")
                ? "#EMARK=CME,芝加哥商業交易所;SGX,新加坡交易所\r\n"
                        + "CME=Y,NQ,小那斯達克,NQ.IF;Y,YM,小道瓊,YM.IF;Y,ES,小S&P500,ES.IF\r\n"
                        + "SGX=Y,TW,摩台指,TW.IF;Y,CN,富時中國A50,CN.IF\r\n"
                : "#EMARK=CME,芝加哥商業交易所\r\n"
                        + "CME=Y,ES,S&P500選擇權,ES.CME;Y,NQ,那斯達克選擇權,NQ.CME\r\n";
        boolean current = params.unnamed.contains(OVERSEAS_CATALOG_VERSION);
        byte[] body = current ? new byte[0] : LegacyFrames.utf8(data);
        byte[] packet = new byte[41 + body.length];
        byte[] fileName = LegacyFrames.utf8(name + ".txt");
        System.arraycopy(fileName, 0, packet, 0, fileName.length);
        byte[] version = LegacyFrames.utf8(OVERSEAS_CATALOG_VERSION);
        System.arraycopy(version, 0, packet, 21, version.length);
        LegacyFrames.writeIntLE(packet, 36, body.length);
        packet[40] = (byte) (current ? 0 : 1);
        System.arraycopy(body, 0, packet, 41, body.length);
        return packet;
    }

    /**
     * The ticks of one item (GETTICK, QueryBuilder.buildTickQuery: ID code, MARKET, IDX the tick
     * to start from, -1 for the latest, COUNT ticks), in the form QuoteParser.parseFlaggedQuoteRows
     * reads: 12 bytes (the page's end index, its last tick sent, which the next page (下頁) starts from, ticks in all, ticks sent), then one row per
     * tick, newest first, split by ';': time HHmmss, buy, sell, deal, total volume, flag, and for
     * an odd-lot code (".OD") its single volume; for GETETICK (an index's ticks, as
     * QuoteParser.parseQuoteRows reads them) then the day's deal amount up to the tick and the
     * index's value. The day has one tick a minute from 09:00 to 13:30;
     * prices lie within five ticks of the code's reference price (as for quotes) and come from
     * code and minute, so a tick is always the same.
     */
    byte[] ticks(Params params) {
        String code = params.get("ID");
        int total = TICKS_A_DAY;
        String index = params.get("IDX");
        int first = index.isEmpty() || index.startsWith("-") ? total - 1 : Math.min(Integer.parseInt(index), total - 1);
        String digits = params.get("COUNT").replaceAll("[^0-9]", "");
        int count = Math.min(digits.isEmpty() ? 100 : Integer.parseInt(digits), first + 1);
        BigDecimal tick = tick(reference(code));
        long[] volumes = new long[total];
        long[] amounts = new long[total];
        long sum = 0;
        for (int i = 0; i < total; i++) {
            int seed = (code + i).hashCode() & 0x7fffffff;
            sum += 1 + seed % 50;
            volumes[i] = sum;
            amounts[i] = (i == 0 ? 0 : amounts[i - 1]) + (1 + seed % 50) * tickDeal(code, i).longValue();
        }
        StringBuilder rows = new StringBuilder();
        for (int i = first; i > first - count; i--) {
            BigDecimal deal = tickDeal(code, i);
            String time = String.format("%02d%02d00", 9 + i / 60, i % 60);
            rows.append(time).append(',').append(price(deal.subtract(tick))).append(',').append(price(deal)).append(',')
                    .append(price(deal)).append(',').append(volumes[i]).append(",0");
            if (code.endsWith(".OD")) {
                rows.append(',').append(volumes[i] - (i == 0 ? 0 : volumes[i - 1]));
            }
            if (params.get("FUN").equals("GETETICK")) {
                rows.append(',').append(amounts[i]).append(',').append(price(deal));
            }
            rows.append(';');
        }
        byte[] text = LegacyFrames.utf8(rows.toString());
        byte[] reply = new byte[12 + text.length];
        LegacyFrames.writeIntLE(reply, 0, first - count + 1);
        LegacyFrames.writeIntLE(reply, 4, total);
        LegacyFrames.writeIntLE(reply, 8, count);
        System.arraycopy(text, 0, reply, 12, text.length);
        return reply;
    }

    /** The ticks of a day (one a minute, 09:00 to 13:30). */
    static final int TICKS_A_DAY = 271;

    /**
     * The deal of a code's tick i (ticks, intradayBars): within five ticks of its reference price,
     * from code and minute; the day's last tick is the deal its quote (quoteRecord's c) gives.
     */
    BigDecimal tickDeal(String code, int i) {
        if (i == TICKS_A_DAY - 1) {
            for (String field : new String(quoteRecord(code, ""), java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
                if (field.startsWith("c")) {
                    return new BigDecimal(field.substring(1));
                }
            }
        }
        BigDecimal yClose = reference(code);
        return yClose.add(tick(yClose).multiply(BigDecimal.valueOf(((code + i).hashCode() & 0x7fffffff) % 11 - 5)));
    }

    /**
     * An option class's T table (GETOPTEX, QueryBuilder.buildOptionQuery: "S=class" ("*class" for
     * all months), then the month asked for, yyyyMM, or none for the nearest), in the form
     * QuoteParser.parseOptionData reads: 8 bytes (option type / 2, strikes), then records split by
     * 0x01: the months offered (this and the next two), the month sent, the underlying's quote,
     * the strikes, then per strike the call's and the put's quote ("tag+value" fields split by
     * ','). The underlying's price comes from the class's code (as for quotes, scaled to an
     * index); eleven strikes a hundred apart lie around it; an option is worth what it is in the
     * money plus a time value that falls with the distance from the price.
     */
    byte[] optionTable(Params params) {
        String product = params.get("S").replace("*", "");
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        List<String> months = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            months.add(String.format("%04d%02d", now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1));
            now.add(java.util.Calendar.MONTH, 1);
        }
        String month = months.get(0);
        for (String value : params.unnamed) {
            if (months.contains(value)) {
                month = value;
            }
        }
        int hash = product.hashCode() & 0x7fffffff;
        BigDecimal underlying = BigDecimal.valueOf(10000 + hash % 10000);
        int middle = underlying.intValue() / 100 * 100;
        String stamp = serverTime();
        List<String> strikes = new ArrayList<>();
        StringBuilder items = new StringBuilder();
        for (int k = -5; k <= 5; k++) {
            int strike = middle + 100 * k;
            strikes.add(String.valueOf(strike));
            BigDecimal timeValue = BigDecimal.valueOf(Math.max(5, 60 - 10 * Math.abs(k)));
            BigDecimal call = underlying.subtract(BigDecimal.valueOf(strike)).max(BigDecimal.ZERO).add(timeValue);
            BigDecimal put = BigDecimal.valueOf(strike).subtract(underlying).max(BigDecimal.ZERO).add(timeValue);
            items.append('\u0001').append(optionItem(product + month + "C" + strike, product + month.substring(4) + "月" + strike + "買權", call, stamp));
            items.append('\u0001').append(optionItem(product + month + "P" + strike, product + month.substring(4) + "月" + strike + "賣權", put, stamp));
        }
        String text = String.join(",", months) + '\u0001' + month
                + '\u0001' + "0" + product + ",104,2ZZ,3" + product + ",4" + stamp + ",c" + price(underlying) + ",g" + price(underlying)
                + '\u0001' + String.join(",", strikes) + items;
        byte[] body = LegacyFrames.utf8(text);
        byte[] reply = new byte[8 + body.length];
        LegacyFrames.writeIntLE(reply, 0, 1);
        LegacyFrames.writeIntLE(reply, 4, strikes.size());
        System.arraycopy(body, 0, reply, 8, body.length);
        return reply;
    }

    /**
     * An option class's series (its "OPT" file, PrefStore.loadQuery: a line per month,
     * "yyyyMM=count,strike:scale,..."): the months and strikes of its T table (GETOPTEX), this
     * month and the next two, eleven strikes a hundred apart around the class's price.
     */
    String optionSeries(String product) {
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int middle = (10000 + (product.hashCode() & 0x7fffffff) % 10000) / 100 * 100;
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            lines.append(i == 0 ? "" : "\r\n").append(String.format("%04d%02d", now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1)).append("=11");
            for (int k = -5; k <= 5; k++) {
                lines.append(',').append(middle + 100 * k).append(":0");
            }
            now.add(java.util.Calendar.MONTH, 1);
        }
        return lines.toString();
    }

    /** One option's quote in the T table: its price as deal, buy a point under, sell a point over. */
    /**
     * The price optionTable gives an option class (TXO: its underlying) or series (TXO202612C13500:
     * the call or put of that strike, any month); null for other codes.
     */
    static BigDecimal optionPrice(String code) {
        java.util.regex.Matcher contract = java.util.regex.Pattern.compile("\\*?([A-Z]{3})(\\d{4,5})([A-X])\\d").matcher(code);
        if (contract.matches()) { // as the options order page quotes it (*TXO13100B7: class, strike, the month's letter, A-L calls, M-X puts, and year)
            return optionPrice(contract.group(1) + "000000" + (contract.group(3).charAt(0) <= 'L' ? "C" : "P") + contract.group(2));
        }
        java.util.regex.Matcher series = java.util.regex.Pattern.compile("([A-Z]{3})\\d{6}([CP])(\\d+)").matcher(code);
        String product = series.matches() ? series.group(1) : code;
        if (!OPTIONS.contains(product)) {
            return null;
        }
        BigDecimal underlying = BigDecimal.valueOf(10000 + (product.hashCode() & 0x7fffffff) % 10000);
        if (!series.matches()) {
            return underlying;
        }
        BigDecimal strike = new BigDecimal(series.group(3));
        int k = (strike.intValue() - underlying.intValue() / 100 * 100) / 100;
        BigDecimal timeValue = BigDecimal.valueOf(Math.max(5, 60 - 10 * Math.abs(k)));
        return (series.group(2).equals("C") ? underlying.subtract(strike) : strike.subtract(underlying)).max(BigDecimal.ZERO).add(timeValue);
    }

    private static String optionItem(String code, String name, BigDecimal value, String stamp) {
        BigDecimal one = BigDecimal.ONE;
        return "0" + code + ",104,203,3" + name + ",4" + stamp + ",a" + price(value.add(one)) + ",b" + price(value.subtract(one).max(BigDecimal.ZERO))
                + ",c" + price(value) + ",d" + price(value.add(one)) + ",e" + price(value.subtract(one).max(BigDecimal.ZERO))
                + ",f" + (1 + (code.hashCode() & 0x7fff) % 500) + ",g" + price(value) + ",j" + price(value);
    }

    /**
     * The intraday chart of one item (GETNCEX, QueryBuilder.buildNcexQuery: "code,market,SEC:..,
     * DATE:..,SECC:..,IDX:first" in one field, IDX empty for the whole day), in the form
     * QuoteParser.parseNcData reads: 4 bytes, then "S=code", "D=date", "B=" the session (one,
     * 09:00 to 13:30), "O=Y" and "C=" one bar a line ("minute,open,high,low,close,volume") split
     * by 0x02. The bars are the minutes of the ticks (GETTICK) from the one asked for on: each
     * minute's deal and volume.
     */
    byte[] intradayBars(Params params) {
        String[] parts = (params.unnamed.isEmpty() ? "" : params.unnamed.get(0)).split(",");
        String code = parts[0];
        int first = 0;
        for (String part : parts) {
            if (part.startsWith("IDX:") && part.length() > 4) {
                first = Integer.parseInt(part.substring(4));
            }
        }
        StringBuilder bars = new StringBuilder();
        for (int i = first; i < TICKS_A_DAY; i++) {
            int seed = (code + i).hashCode() & 0x7fffffff;
            String deal = price(tickDeal(code, i));
            bars.append(bars.length() == 0 ? "" : "\n").append(i).append(',').append(deal).append(',').append(deal).append(',')
                    .append(deal).append(',').append(deal).append(',').append(1 + seed % 50);
            if (code.endsWith(".OD")) { // an odd lot's bar carries its spread to the board lot's deal that minute, as parseNcData reads a 7th column
                bars.append(',').append(price(tickDeal(code, i).subtract(tickDeal(code.substring(0, code.length() - 3), i))));
            }
        }
        String text = "S=" + code + "\u0002D=" + serverTime().substring(0, 8) + "\u0002B=109001330\u0002O=Y\u0002C=" + bars;
        byte[] body = LegacyFrames.utf8(text);
        byte[] reply = new byte[4 + body.length];
        System.arraycopy(body, 0, reply, 4, body.length);
        return reply;
    }

    /**
     * The day chart of one item (GETCHART, QueryBuilder.buildChartQuery: ID the code, then its
     * market and type, the scale "1", the end and start times and the count), in the form
     * QuoteParser.parseDiagram reads for scale "1": three little-endian ints (mode, rows, columns),
     * then a column a minute from 09:00, "HHMM close volume;", the minute's deal and volume as
     * GETNCEX gives them (tickDeal), up to the count asked for; then the closing trailer
     * "last most reference;": the last column's deal, the largest column volume (the view's
     * volume scale) and the reference price.
     */
    byte[] dayChart(Params params) {
        String code = params.get("ID");
        String asked = params.unnamed.isEmpty() ? "" : params.unnamed.get(params.unnamed.size() - 1);
        int count = Math.min(TICKS_A_DAY, asked.matches("\\d{1,4}") ? Integer.parseInt(asked) : TICKS_A_DAY);
        StringBuilder columns = new StringBuilder();
        long most = 0;
        for (int i = 0; i < count; i++) {
            int minute = 9 * 60 + i;
            long volume = 1 + ((code + i).hashCode() & 0x7fffffff) % 50;
            most = Math.max(most, volume);
            columns.append(String.format("%02d%02d ", minute / 60, minute % 60)).append(price(tickDeal(code, i))).append(' ')
                    .append(volume).append(';');
        }
        if (count > 0) {
            columns.append(price(tickDeal(code, count - 1))).append(' ').append(most).append(' ').append(price(reference(code))).append(';');
        }
        byte[] body = LegacyFrames.utf8(columns.toString());
        java.nio.ByteBuffer reply = java.nio.ByteBuffer.allocate(12 + body.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        reply.putInt(1).putInt(1).putInt(count).put(body);
        return reply.array();
    }

    /** The columns of a GETTD page by its function (CODE), as the page's table heads them. */
    static final Map<String, String[]> DETAIL_COLUMNS = new LinkedHashMap<>();
    static {
        DETAIL_COLUMNS.put("LegalPerson", new String[] {"日期", "外資", "投信", "自營商", "合計"});
        DETAIL_COLUMNS.put("Margin", new String[] {"日期", "融資餘額", "融券餘額", "券資比(%)"});
        DETAIL_COLUMNS.put("Revenue", new String[] {"月份", "營收(千元)", "月增率(%)"});
        DETAIL_COLUMNS.put("Profile", new String[] {"代號", "市場", "參考價", "漲停價", "跌停價"});
        DETAIL_COLUMNS.put("HIGH", new String[] {"代號", "成交價", "漲跌", "最高價"});
        DETAIL_COLUMNS.put("LOW", new String[] {"代號", "成交價", "漲跌", "最低價"});
        DETAIL_COLUMNS.put("WARRANT_VOLUME", new String[] {"代號", "名稱", "成交價", "成交量"});
    }

    /**
     * GETTD (QueryBuilder.buildTradeDetail: STOCKID the stock, empty for the whole market; CODE
     * the page's function), as the web pages read it (WebPageFragment2.saveResponse takes what
     * follows "result=", WebNewsFragment.saveResponse each "key=value" line): one line
     * "result=" with the page's HTML table, which the page's template (ITEM.lst) shows in place
     * of its result field. Figures come from code, function and date (a seeded random), so a page is always the same:
     * institutional net buys of the last five weekdays and their sum (LegalPerson), margin and
     * short balances (the short at most the margin) and their ratio (Margin), six months of revenue and the change on the month
     * before (Revenue), the quote's reference and limits (Profile); for the whole market the
     * screens HIGH and LOW list the codes 1101 to 1199 whose quote (as GETSTK gives it) is above
     * or below its reference. An unknown function gets its code and a figure per weekday.
     */
    String tradeDetail(Params params) {
        String code = params.get("STOCKID");
        String func = params.get("CODE");
        String[] columns = DETAIL_COLUMNS.containsKey(func) ? DETAIL_COLUMNS.get(func) : new String[] {"日期", func};
        StringBuilder html = new StringBuilder("<table><tr><th>").append(String.join("</th><th>", columns)).append("</th></tr>");
        List<String[]> rows = new ArrayList<>();
        String subject = code.isEmpty() ? "MARKET" : code;
        if (func.equals("HIGH") || func.equals("LOW")) {
            for (int number = 1101; number < 1200; number++) {
                String stock = String.valueOf(number);
                int hash = stock.hashCode() & 0x7fffffff;
                BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
                BigDecimal deal = yClose.add(tick(yClose).multiply(BigDecimal.valueOf((hash / 7) % 11 - 5)));
                if (func.equals("HIGH") ? deal.compareTo(yClose) > 0 : deal.compareTo(yClose) < 0) {
                    rows.add(new String[] {stock, price(deal), price(deal.subtract(yClose)), price(func.equals("HIGH") ? deal.max(yClose) : deal.min(yClose))});
                }
            }
        } else if (func.equals("WARRANT_VOLUME")) {
            // the hot warrants: of 030001 to 030020 (their name and price as WRNTINFO gives them),
            // the ten with the most volume today (seeded by code and date), most first
            for (int number = 30001; number <= 30020; number++) {
                String warrant = String.format("%06d", number);
                String[] terms = warrantInfo(Params.parse(warrant)).split("_");
                rows.add(new String[] {warrant, terms[1], terms[2],
                        String.valueOf(1 + new java.util.Random((warrant + serverTime().substring(0, 8)).hashCode()).nextInt(50000))});
            }
            rows.sort((a, b) -> Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3])));
            rows.subList(10, rows.size()).clear();
        } else if (func.equals("Profile")) {
            int hash = subject.hashCode() & 0x7fffffff;
            BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
            rows.add(new String[] {subject, marketOf(subject), price(yClose), price(floorToTick(yClose.multiply(new BigDecimal("1.1")))),
                    price(ceilToTick(yClose.multiply(new BigDecimal("0.9"))))});
        } else if (func.equals("Revenue")) {
            java.util.Calendar month = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            month.add(java.util.Calendar.MONTH, -7);
            long before = 0;
            for (int i = 0; i < 7; i++) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
                format.setTimeZone(month.getTimeZone());
                String at = format.format(month.getTime());
                long revenue = 100000 + new java.util.Random((subject + func + at).hashCode()).nextInt(900000);
                if (i > 0) {
                    rows.add(0, new String[] {at, String.valueOf(revenue),
                            BigDecimal.valueOf((revenue - before) * 100).divide(BigDecimal.valueOf(before), 2, RoundingMode.HALF_UP).toPlainString()});
                }
                before = revenue;
                month.add(java.util.Calendar.MONTH, 1);
            }
        } else {
            java.util.Calendar day = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            format.setTimeZone(day.getTimeZone());
            while (rows.size() < 5) {
                day.add(java.util.Calendar.DAY_OF_MONTH, -1);
                int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
                if (weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY) {
                    continue;
                }
                String at = format.format(day.getTime());
                String[] row = new String[columns.length];
                row[0] = at;
                long sum = 0;
                for (int c = 1; c < columns.length; c++) {
                    long value = new java.util.Random((subject + func + at + c).hashCode()).nextInt(20001) - 10000;
                    if (func.equals("LegalPerson") && c == columns.length - 1) {
                        value = sum;
                    } else if (func.equals("Margin")) {
                        // margin balance 1 to 10001, short balance up to it
                        value = c == 1 ? Math.abs(value) + 1 : 1 + new java.util.Random(value).nextInt((int) Long.parseLong(row[1]));
                    }
                    sum += value;
                    row[c] = String.valueOf(value);
                }
                if (func.equals("Margin")) {
                    row[3] = BigDecimal.valueOf(Long.parseLong(row[2]) * 100).divide(new BigDecimal(row[1]), 2, RoundingMode.HALF_UP).toPlainString();
                }
                rows.add(row);
            }
        }
        for (String[] row : rows) {
            html.append("<tr><td>").append(String.join("</td><td>", row)).append("</td></tr>");
        }
        return "result=" + html.append("</table>") + "\r\n";
    }

    /**
     * WRNTINFO (QueryBuilder.buildWarrantInfo: the warrant code as the first field without a key),
     * in the form WarrantCalculatorFragment reads: "_"-joined code, name, warrant price, strike,
     * exercise ratio, underlying price, volatility (%), risk-free rate (%) and expiry
     * (yyyy-MM-dd). The underlying's price is the code's reference (as for quotes), the strike
     * lies up to 20 % from it, the ratio is 0.05 to 0.5, the expiry 30 to 389 days ahead, and the
     * warrant's price is its Black-Scholes call value for that volatility and rate, times the
     * ratio. An empty code gets an empty reply.
     */
    String warrantInfo(Params params) {
        String code = params.unnamed.isEmpty() ? "" : params.unnamed.get(0).trim();
        if (code.isEmpty()) {
            return "";
        }
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal underlying = BigDecimal.valueOf(10 + hash % 490);
        BigDecimal strike = underlying.multiply(BigDecimal.valueOf(80 + hash % 41)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal ratio = BigDecimal.valueOf(5 + (hash / 41) % 46, 2);
        int days = 30 + (hash / 13) % 360;
        BigDecimal volatility = BigDecimal.valueOf(20 + (hash / 17) % 41);
        BigDecimal rate = new BigDecimal("1.50");
        double s = underlying.doubleValue();
        double k = strike.doubleValue();
        double t = days / 365.0;
        double sigma = volatility.doubleValue() / 100;
        double r = rate.doubleValue() / 100;
        double d1 = (Math.log(s / k) + (r + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
        double d2 = d1 - sigma * Math.sqrt(t);
        double call = s * normal(d1) - k * Math.exp(-r * t) * normal(d2);
        BigDecimal warrant = BigDecimal.valueOf(call).multiply(ratio).setScale(2, RoundingMode.HALF_UP).max(new BigDecimal("0.01"));
        java.util.Calendar expiry = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        expiry.add(java.util.Calendar.DAY_OF_MONTH, days);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(expiry.getTimeZone());
        return String.join("_", code, "權證" + code, warrant.toPlainString(), strike.toPlainString(), ratio.toPlainString(),
                price(underlying), volatility.toPlainString(), rate.toPlainString(), format.format(expiry.getTime()));
    }

    /**
     * The warrant search (OptionTargetFragment: QueryBuilder.buildNotifyParams, sent without a FUN=
     * name: the keyword or the tapped industry's code as the first value without a key, then PID
     * and ORG), one "code=name" line per stock with warrants, as parseOptionRows reads them: an
     * industry code (two digits) lists its members as rangeList numbers them ((10+NN)01 to
     * (10+NN)10), a stock code (four digits) or a name of the product table that stock, each
     * named as its quotes name it; another name, none.
     */
    String warrantTargets(Params params) {
        StringBuilder lines = new StringBuilder();
        for (String code : warrantUnderlyings(params.unnamed.get(0))) {
            lines.append(code).append('=').append(nameOf(code)).append("\r\n");
        }
        return lines.toString();
    }

    /** The stocks of an industry code (two digits) as rangeList numbers them, or the stock a code or name names. */
    static List<String> warrantUnderlyings(String asked) {
        List<String> codes = new ArrayList<>();
        for (int i = 1; i <= 10 && asked.matches("\\d\\d"); i++) {
            codes.add((10 + Integer.parseInt(asked)) + String.format("%02d", i));
        }
        return asked.matches("\\d\\d") ? codes : product(asked) != null ? Collections.singletonList(product(asked)[0])
                : asked.matches("\\d{4}") ? Collections.singletonList(asked) : codes;
    }

    /**
     * The warrant list (BaseStockOptionList: QueryBuilder.buildWarrantQuery, sent without a FUN=
     * name): the issuer (the first value without a key, none for any), Stock the underlying's code
     * and the industry's run together (a search sends the stock, the filter the industry or
     * nothing: then the industries 01 and 02, SOT_Code's), type (1 認購, 2 認售, 0 either), side (1
     * in the money, 2 out of it), days (remaining days at least), lever (effective leverage at
     * least) and ratio (exercise ratio at least). Each stock has four warrants, "0" + 3 to 6 +
     * its code (03, 04 calls, 05, 06 puts), issued by 9200 or 9800 (by the code), whose terms follow
     * from the code as WRNTINFO's do: strike 80 % to 120 % of the underlying's reference, ratio 0.05
     * to 0.5, 30 to 389 days, volatility 20 % to 60 %, rate 1.5 %; the underlying at its quote's last
     * deal, the warrant at its Black-Scholes call or put value times the ratio (a put is in the money
     * below its strike). The reply is the form ProductListParser reads: the count
     * of matches, then per warrant a "_"-joined line of the list's columns: code, name, deal, change,
     * bid, ask, volume, underlying, its deal and change, strike, ratio, moneyness, effective leverage,
     * volatility, last trading day, days left, limit price, premium (%) and kind (認購 or 認售). The matches (at most
     * 80) fit the first page of the 100 the pages ask for.
     */
    String warrantList(Params params) {
        String stock = params.get("Stock");
        List<String> underlyings = new ArrayList<>();
        if (stock.length() >= 4) {
            underlyings.add(stock.substring(0, 4));
        }
        for (String industry : stock.length() == 2 ? new String[] {stock} : stock.isEmpty() ? new String[] {"01", "02"} : new String[0]) {
            underlyings.addAll(warrantUnderlyings(industry));
        }
        String issuer = params.unnamed.isEmpty() || !params.unnamed.get(0).matches("\\d{4}") ? "" : params.unnamed.get(0);
        int type = Integer.parseInt("0" + params.get("type"));
        int side = Integer.parseInt("0" + params.get("side"));
        StringBuilder rows = new StringBuilder();
        int count = 0;
        java.util.Calendar today = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(today.getTimeZone());
        for (String underlying : underlyings) {
            int stockHash = underlying.hashCode() & 0x7fffffff;
            BigDecimal yClose = reference(underlying);
            BigDecimal deal = yClose.add(tick(yClose).multiply(BigDecimal.valueOf((stockHash / 7) % 11 - 5)));
            for (int n = 3; n <= 6; n++) {
                String code = "0" + n + underlying;
                int hash = code.hashCode() & 0x7fffffff;
                double s = deal.doubleValue();
                double k = yClose.doubleValue() * (80 + hash % 41) / 100;
                double ratio = (5 + (hash / 41) % 46) / 100.0;
                int days = 30 + (hash / 13) % 360;
                double sigma = (20 + (hash / 17) % 41) / 100.0;
                double t = days / 365.0;
                double d1 = (Math.log(s / k) + (0.015 + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
                boolean put = n >= 5;
                double call = s * normal(d1) - k * Math.exp(-0.015 * t) * normal(d1 - sigma * Math.sqrt(t));
                double price = Math.max(0.01, (put ? call - s + k * Math.exp(-0.015 * t) : call) * ratio);
                double leverage = normal(put ? -d1 : d1) * ratio * s / price;
                boolean in = put ? s < k : s >= k;
                if (!issuer.isEmpty() && !issuer.equals(hash % 2 == 0 ? "9200" : "9800") || type == (put ? 1 : 2) || side == 1 && !in || side == 2 && in
                        || days < Integer.parseInt("0" + params.get("days")) || leverage < Integer.parseInt("0" + params.get("lever"))
                        || ratio < Integer.parseInt("0" + params.get("ratio"))) {
                    continue;
                }
                java.util.Calendar expiry = (java.util.Calendar) today.clone();
                expiry.add(java.util.Calendar.DAY_OF_MONTH, days);
                String ask = decimals(price + 0.01, 2);
                rows.append(String.join("_", code, "權證" + code, decimals(price, 2), "0.00", decimals(Math.max(0.01, price - 0.01), 2), ask,
                        String.valueOf(1 + new java.util.Random((code + serverTime().substring(0, 8)).hashCode()).nextInt(50000)), underlying,
                        price(deal), price(deal.subtract(yClose)), decimals(k, 2), decimals(ratio, 2),
                        (in ? "價內" : "價外") + decimals(Math.abs(s - k) * 100 / k, 2) + "%", decimals(leverage, 2),
                        decimals(sigma * 100, 2), format.format(expiry.getTime()), String.valueOf(days), "--",
                        decimals((put ? price / ratio - k + s : price / ratio + k - s) * 100 / s, 2), put ? "認售" : "認購")).append("\r\n");
                count++;
            }
        }
        return count + "\r\n" + rows;
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17). */
    private static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double density = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
        double tail = density * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    /**
     * GETNEWS (QueryBuilder.buildNewsByClass: CLASS the channel, or SUBCLASS when the class goes
     * there), in the record table QuoteParser.parseRecordTable reads: 4 bytes count, then per
     * news item a 15-byte time (yyyyMMddHHmm), four lengths, a 15-byte news id and four texts
     * (channel, source, title, summary); the first record in the buffer ends up last, so the
     * newest is written last. Five items, half an hour apart back from now, each titled with its
     * channel and time.
     */
    byte[] news(Params params) {
        String channel = params.get("CLASS").isEmpty() ? params.get("SUBCLASS") : params.get("CLASS");
        java.util.Calendar time = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        time.set(java.util.Calendar.MINUTE, time.get(java.util.Calendar.MINUTE) / 30 * 30);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmm");
        stamp.setTimeZone(time.getTimeZone());
        time.add(java.util.Calendar.MINUTE, -30 * 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] count = new byte[4];
        LegacyFrames.writeIntLE(count, 0, 5);
        out.write(count, 0, 4);
        for (int i = 0; i < 5; i++) {
            time.add(java.util.Calendar.MINUTE, 30);
            String at = stamp.format(time.getTime());
            String shown = at.substring(8, 10) + ":" + at.substring(10, 12);
            byte[][] texts = {LegacyFrames.utf8(channel), LegacyFrames.utf8("stand-in"), LegacyFrames.utf8("頻道" + channel + " " + shown + " 新聞"),
                    LegacyFrames.utf8("頻道" + channel + " 於 " + shown + " 的新聞")};
            byte[] head = new byte[46];
            byte[] timeBytes = LegacyFrames.utf8(at);
            System.arraycopy(timeBytes, 0, head, 0, timeBytes.length);
            for (int t = 0; t < 4; t++) {
                LegacyFrames.writeIntLE(head, 15 + 4 * t, texts[t].length);
            }
            byte[] id = LegacyFrames.utf8(channel + at.substring(2));
            System.arraycopy(id, 0, head, 31, Math.min(15, id.length));
            out.write(head, 0, head.length);
            for (byte[] text : texts) {
                out.write(text, 0, text.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * A news item's or notice's text (QueryBuilder.buildWebKeyQuery: the board's type, WEB=Y and
     * KEY the item's id as GETNEWS gives it, the channel followed by yyMMddHHmm), which the pages
     * show as it comes (NewsDetailFrame, NewsDetailFragment).
     */
    static String newsText(String key) {
        if (key.length() < 10) {
            return "";
        }
        String at = key.substring(key.length() - 10);
        return "頻道" + key.substring(0, key.length() - 10) + " 於 20" + at.substring(0, 2) + "/" + at.substring(2, 4) + "/"
                + at.substring(4, 6) + " " + at.substring(6, 8) + ":" + at.substring(8) + " 的新聞全文";
    }

    /**
     * AFList (FondationQuery: "AFList;key=value;...", QueryBuilder.joinParams), in the JSON the
     * fund pages read: {"root":{"tcnts":all,"item":[{"stk","n","c1","c2","c3"}]}}, per fund its
     * code, name, currency (c1), net value (c2, 5 to 54.99 from the code) and that value's date
     * (c3, yyyy/MM/dd, the last weekday). The funds are those of "stks" (a comma list), else
     * by "skey" the company funds whose code or name holds it, else those of company "cid"
     * (fundQuery's four per company; "" all) in currency "ctype" ("" any, "1" 國內台幣計價: TWD,
     * "2" 國內外幣計價: USD, "3" 國外: none, all being domestic); "funtype" and "area" narrow
     * nothing, no fund having either; "Page" (from 1) gives 20 of them, "pagecnts=0" all.
     */
    String fundList(Params params) {
        List<String> codes = new ArrayList<>();
        if (!params.get("stks").isEmpty()) {
            for (String code : params.get("stks").split(",")) {
                if (!code.trim().isEmpty()) {
                    codes.add(code.trim());
                }
            }
        } else {
            for (int company = 1; company <= 6; company++) {
                String cid = String.format("A%02d", company);
                for (int fund = 1; fund <= 4; fund++) {
                    String code = cid + String.format("%02d", fund);
                    if (params.get("skey").isEmpty() ? params.get("cid").matches("|" + cid)
                            && params.get("ctype").matches("|" + ((code.hashCode() & 0x7fffffff) % 3 == 0 ? "2" : "1"))
                            : (code + fundName(code)).contains(params.get("skey"))) {
                        codes.add(code);
                    }
                }
            }
        }
        int all = codes.size();
        String page = params.get("Page").replaceAll("[^0-9]", "");
        if (!page.isEmpty() && !params.get("pagecnts").equals("0")) {
            int from = Math.min(all, (Math.max(1, Integer.parseInt(page)) - 1) * 20);
            codes = codes.subList(from, Math.min(all, from + 20));
        }
        java.util.Calendar day = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        do {
            day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        } while (day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY || day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(day.getTimeZone());
        StringBuilder items = new StringBuilder();
        for (String code : codes) {
            int hash = code.hashCode() & 0x7fffffff;
            items.append(items.length() == 0 ? "" : ",").append("{\"stk\":\"").append(code).append("\",\"n\":\"").append(fundName(code))
                    .append("\",\"c1\":\"").append(hash % 3 == 0 ? "USD" : "TWD").append("\",\"c2\":\"")
                    .append(BigDecimal.valueOf(500 + hash % 5000, 2).toPlainString()).append("\",\"c3\":\"").append(format.format(day.getTime())).append("\"}");
        }
        return "{\"root\":{\"tcnts\":" + all + ",\"item\":[" + items + "]}}";
    }

    /**
     * SpPdaStkOddStay (the odd-lot rankings, FinanceListManagerV22.queryDefaultStocks:
     * "SpPdaStkOddStay;type=0..3;"), in the form ParserTelegram.parseListHolder reads: the
     * ranking's name on the first line, then one "code_value" line a stock: the product table's
     * stocks by their odd lots' quote (".OD", as quoteRecord gives it), highest first: type 0 the
     * single volume, 1 the total volume, 2 the spread to the board lot's deal, 3 that spread in %.
     */
    String oddLotRanking(Params params) {
        String type = params.get("type");
        List<String[]> ranked = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (!product[2].matches("0[12]") || typeOf(product[0]).equals("ZZ")) continue;
            Map<Character, String> odd = new java.util.HashMap<>(), board = new java.util.HashMap<>();
            for (String field : new String(quoteRecord(product[0] + ".OD", ""), java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
                if (!field.isEmpty()) odd.put(field.charAt(0), field.substring(1));
            }
            for (String field : new String(quoteRecord(product[0], ""), java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
                if (!field.isEmpty()) board.put(field.charAt(0), field.substring(1));
            }
            BigDecimal spread = new BigDecimal(odd.get('c')).subtract(new BigDecimal(board.get('c')));
            BigDecimal value = type.equals("1") ? new BigDecimal(odd.get('f')) : type.equals("2") ? spread
                    : type.equals("3") ? spread.multiply(BigDecimal.valueOf(100)).divide(new BigDecimal(board.get('c')), 2, RoundingMode.HALF_UP)
                    : new BigDecimal(odd.get('p'));
            ranked.add(new String[] {product[0], value.toPlainString()});
        }
        ranked.sort((a, b) -> new BigDecimal(b[1]).compareTo(new BigDecimal(a[1])));
        StringBuilder out = new StringBuilder("SpPdaStkOddStay" + type);
        for (String[] stock : ranked) out.append("\n").append(stock[0]).append('_').append(stock[1]);
        return out.toString();
    }

    /**
     * AFRank (FundationRankFragment: "AFRank;ctype=1|2;pagecnts=0"), in the JSON of AFList with
     * {"idx","stk","n","c1","c2","c3","t"} items: for each period t (1 to 6: one, three and six
     * months, one, two and three years) the funds of the kind asked (ctype 1 domestic: the TWD
     * funds, 2 foreign: the USD funds, as AFList gives their currency) by their return over the
     * period (c2, %, -30 to 50 from code and period), best first (idx from 1), with their net
     * value (c1, as AFList's c2) and its date (c3, yyyy-MM-dd, the last weekday).
     */
    String fundRank(Params params) {
        String currency = params.get("ctype").equals("2") ? "USD" : "TWD";
        java.util.Calendar day = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        do {
            day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        } while (day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY || day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(day.getTimeZone());
        StringBuilder items = new StringBuilder();
        int all = 0;
        for (int t = 1; t <= 6; t++) {
            List<String[]> funds = new ArrayList<>();
            for (int company = 1; company <= 6; company++) {
                for (int fund = 1; fund <= 4; fund++) {
                    String code = String.format("A%02d%02d", company, fund);
                    int hash = code.hashCode() & 0x7fffffff;
                    if ((hash % 3 == 0 ? "USD" : "TWD").equals(currency)) {
                        funds.add(new String[] {code, BigDecimal.valueOf(500 + hash % 5000, 2).toPlainString(),
                                BigDecimal.valueOf(new java.util.Random((code + t).hashCode()).nextInt(8001) - 3000, 2).toPlainString()});
                    }
                }
            }
            funds.sort((a, b) -> new BigDecimal(b[2]).compareTo(new BigDecimal(a[2])));
            for (int i = 0; i < funds.size(); i++, all++) {
                String[] fund = funds.get(i);
                items.append(items.length() == 0 ? "" : ",").append("{\"idx\":\"").append(i + 1).append("\",\"stk\":\"").append(fund[0])
                        .append("\",\"n\":\"").append(fundName(fund[0])).append("\",\"c1\":\"").append(fund[1]).append("\",\"c2\":\"")
                        .append(fund[2]).append("\",\"c3\":\"").append(format.format(day.getTime())).append("\",\"t\":\"").append(t).append("\"}");
            }
        }
        return "{\"root\":{\"tcnts\":" + all + ",\"item\":[" + items + "]}}";
    }

    /** A fund's name: its company's and its number ("基金公司A01 第2號基金" for A0102). */
    private static String fundName(String code) {
        return code.length() == 5 ? "基金公司" + code.substring(0, 3) + " 第" + Integer.parseInt(code.substring(3)) + "號基金" : "基金" + code;
    }

    /**
     * AFQuery (as AFList), in the same JSON with {"id","n"} items: type 1 the fund companies
     * (A01 to A06), type 2 the investment areas (R1 to R4), type 3 the four funds of company
     * "cid" (with their currency as c1, as AFList gives it).
     */
    String fundQuery(Params params) {
        List<String[]> items = new ArrayList<>();
        String type = params.get("type");
        if (type.equals("1")) {
            for (int company = 1; company <= 6; company++) {
                String cid = String.format("A%02d", company);
                items.add(new String[] {cid, "基金公司" + cid});
            }
        } else if (type.equals("2")) {
            for (int area = 1; area <= 4; area++) {
                items.add(new String[] {"R" + area, "投資地區R" + area});
            }
        } else if (type.equals("3")) {
            for (int fund = 1; fund <= 4; fund++) {
                String code = params.get("cid") + String.format("%02d", fund);
                items.add(new String[] {code, fundName(code), (code.hashCode() & 0x7fffffff) % 3 == 0 ? "USD" : "TWD"});
            }
        }
        StringBuilder json = new StringBuilder();
        for (String[] item : items) {
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(item[0]).append("\",\"n\":\"").append(item[1]).append('"')
                    .append(item.length > 2 ? ",\"c1\":\"" + item[2] + "\"" : "").append('}');
        }
        return "{\"root\":{\"tcnts\":" + items.size() + ",\"item\":[" + json + "]}}";
    }

    /**
     * The contracts of a domestic futures product (GETRANGE, QueryBuilder.buildRangeQuery: the
     * product's three-letter code, fields, start, count, as the futures menu's list asks; overseas
     * range codes, product.exchange, are contractMonths', market and type codes rangeList's): this
     * month's and the next two months' contracts (product, month letter, year digit) from the start asked for, as
     * quotes (GETSTK records, prices from each contract's code) of the futures market (03).
     * After them the spreads of adjacent months (MXFL6/A7), quoted as quoteRecord gives a spread.
     */
    byte[] futuresMonths(Params params) {
        String product = params.unnamed.get(0);
        int start = params.unnamed.size() > 2 && params.unnamed.get(2).matches("\\d+") ? Integer.parseInt(params.unnamed.get(2)) : 0;
        java.util.Calendar month = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        List<String> contracts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // a contract is named by its month letter and the year's last digit (TXFL6: December 2026), as
            // the order pages read it (BaseFragment.toSettleText)
            contracts.add(product + "FGHJKMNQUVXZ".charAt(month.get(java.util.Calendar.MONTH)) + month.get(java.util.Calendar.YEAR) % 10);
            month.add(java.util.Calendar.MONTH, 1);
        }
        for (int i = 0; i + 1 < 3; i++) {
            // then the calendar spreads of adjacent months (near/far), as the order pages ask their quotes
            // (FutureOrderPage2.buildItemKey: MXFL6/A7) and split them from the single months
            contracts.add(contracts.get(i) + "/" + contracts.get(i + 1).substring(product.length()));
        }
        List<String> sent = contracts.subList(Math.min(start, contracts.size()), contracts.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        LegacyFrames.writeIntLE(head, 0, sent.size());
        LegacyFrames.writeIntLE(head, 4, contracts.size());
        out.write(head, 0, 8);
        String stamp = serverTime();
        for (String code : sent) {
            String record = new String(quoteRecord(code, stamp), java.nio.charset.StandardCharsets.UTF_8)
                    .replace("\u0002" + "1" + marketOf(code) + "\u0002", "\u0002" + "103" + "\u0002");
            byte[] bytes = LegacyFrames.utf8(record);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * The day's volume at each price (GETDEALSD, QueryBuilder.buildDealsQuery: ID the code with
     * its market type after it, ORDER the sort), in the form QuoteParser.parseTickPacket reads:
     * 12 bytes (index 0, two columns, levels), then one "price volume" level a row, split by ';',
     * highest price first. The levels add up the single volumes of the ticks GETTICK gives for
     * the code, each at its deal price.
     */
    byte[] priceVolumes(Params params) {
        String id = params.get("ID");
        String code = id.replaceFirst("(\\d\\d|null)$", "");
        java.util.TreeMap<BigDecimal, Long> levels = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (int i = 0; i < TICKS_A_DAY; i++) {
            BigDecimal deal = tickDeal(code, i);
            levels.merge(deal, 1L + ((code + i).hashCode() & 0x7fffffff) % 50, Long::sum);
        }
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<BigDecimal, Long> level : levels.entrySet()) {
            rows.append(price(level.getKey())).append(' ').append(level.getValue()).append(';');
        }
        byte[] text = LegacyFrames.utf8(rows.toString());
        byte[] reply = new byte[12 + text.length];
        LegacyFrames.writeIntLE(reply, 4, 2);
        LegacyFrames.writeIntLE(reply, 8, levels.size());
        System.arraycopy(text, 0, reply, 12, text.length);
        return reply;
    }

    /** The certificate authority of the certificate functions (FSCAAPPLY, FSCAREG) and the trade login's signature. */
    public final CertificateAuthority ca = new CertificateAuthority();

    /** The speed orders' deletes received (S/F/E2001), each "function order-number RET" (000 cancelled, 999 refused). */
    private final List<String> speedDeletes = new ArrayList<>();

    public List<String> speedDeletes() {
        synchronized (speedDeletes) {
            return new ArrayList<>(speedDeletes);
        }
    }

    /** The stock orders accepted so far, as the stand-in keeps them (branch+account, number, side, code, volume, price, state). */
    public List<String[]> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders);
        }
    }

    /** The value of key in the request the stock, futures or options order numbered number came with ("" if it had none). */
    public String sent(String number, String key) {
        synchronized (orders) {
            return orderRequests.get(number).get(key);
        }
    }

    /** The one-time password last sent (W7015), as the SMS or mail would bring it; null before any. */
    public String lastOtpSent() {
        String last = null;
        for (String code : new ArrayList<>(otpCodes.values())) {
            last = code;
        }
        return last;
    }

    /**
     * The certificate application (FSCAAPPLY): a certificate issued by the stand-in's authority for
     * the request's CSR (CertificateAuthority.apply); refused when the CSR is missing or unreadable.
     */
    Answer certificateApply(Params params) {
        String certificate = ca.apply(params.get("ID"), params.get("CSR"));
        return certificate == null ? refused(8001, "憑證申請失敗：憑證請求檔無效") : ok(certificate);
    }

    /** The registration of an issued certificate (FSCAREG): refused unless the ID's certificate signed its date (CertificateAuthority.register). */
    Answer certificateRegister(Params params) {
        String reply = ca.register(params.get("ID"), params.get("CASN"), params.get("DATE"), params.get("SIGNLOG"));
        return reply == null ? refused(8002, "憑證註冊失敗：查無此憑證") : ok(reply);
    }

    /**
     * The certificate renewal (FSCARENEW, after the OTP; FsPrefixRawParser keeps the whole reply as
     * FS_PFX): a new certificate for the request's CSR, issued as FSCAAPPLY's, when the ID holds the
     * certificate the request names (CASN); refused otherwise.
     */
    Answer certificateRenew(Params params) {
        java.security.cert.X509Certificate held = ca.issuedTo(params.get("ID"));
        if (held == null || !held.getSerialNumber().toString(16).equalsIgnoreCase(params.get("CASN"))) {
            return refused(8003, "憑證更新失敗：查無此憑證");
        }
        return certificateApply(params);
    }

    /**
     * The certificate's upload for safekeeping (FSUPLOAD; FsMessageParser: an empty reply is done, a
     * text is the failure's message): kept by the authority when the ID's registered certificate
     * signed the request's date (CertificateAuthority.upload).
     */
    Answer certificateUpload(Params params) {
        boolean kept = ca.upload(params.get("ID"), params.get("CASN"), params.get("PFX"), params.get("DATE"), params.get("SIGNLOG"));
        return kept ? ok("") : refused(8004, "憑證上傳失敗：憑證簽章驗證失敗");
    }

    /**
     * The download of the ID's uploaded certificate (GETCAEX; CaExtParser: "|>0" the kind, "|>1" its
     * number, "|>2" the Base64 PKCS#12 file); refused when the ID uploaded none.
     */
    Answer certificateDownload(Params params) {
        String[] kept = ca.uploaded(params.get("ID"));
        return kept == null ? refused(8005, "憑證下載失敗：查無上傳之憑證") : ok("|>0FSCA|>1" + kept[0] + "|>2" + kept[1]);
    }

    /**
     * An order that names a certificate (CASN) or carries a signature (SIGN) whose SIGN does not
     * verify over RawData (W1701: RAWDATA) with the certificate the authority issued to the ID under that serial.
     */
    boolean signatureFails(Params params) {
        return !(params.get("CASN") + params.get("SIGN")).isEmpty()
                && !ca.verifyOrder(params.get("ID"), params.get("CASN"), params.get("RawData") + params.get("RAWDATA"), params.get("SIGN"));
    }

    /**
     * A trade login (W7003) that names a certificate or carries a signature whose SIGN does not
     * verify with the certificate the authority issued to the ID under that serial (CN).
     */
    boolean loginSignatureFails(Params params) {
        boolean verified = ca.verifyLogin(params.get("ID"), params.get("CN"), params.get("RAWDATA"), params.get("SIGN"));
        return !verified && !(params.get("CN") + params.get("SIGN")).isEmpty();
    }

    /** The trade login password of each ID: that of its first login here, as a real server holds the ID's own. */
    private final Map<String, String> loginPasswords = new LinkedHashMap<>();

    /** Each trade login (W7003) received: the ID and the password it carried (PWD); the tests read them from their own thread. */
    private final List<String[]> tradeLogins = Collections.synchronizedList(new ArrayList<>());

    /**
     * A trade login (W7003), signed or not, whose password (PWD) is not the ID's: the one it last changed
     * to (W7004), else that of its first login here.
     */
    boolean loginPasswordWrong(Params params) {
        String id = params.get("ID");
        tradeLogins.add(new String[] {id, params.get("PWD")});
        loginPasswords.putIfAbsent(id, params.get("PWD"));
        return !params.get("PWD").equals(changedPasswords.getOrDefault(id, loginPasswords.get(id)));
    }

    /** The trade logins (W7003) received so far: ID, password. */
    public List<String[]> tradeLogins() {
        return new ArrayList<>(tradeLogins);
    }

    private static Answer refused(int code, String message) {
        Answer answer = new Answer();
        answer.code = code;
        answer.message = message;
        return answer;
    }

    /**
     * The mobile authorisation's precautions (AShare/precautions.txt, which the login flow stores
     * as is and RuleConfirmFragment and MobileAuthorizePrecautionsFragment show as HTML).
     */
    String precautions() {
        return "<h3>行動授權注意事項</h3>"
                + "<p>1. 行動授權以您認證的手機號碼接收簡訊驗證碼，請勿將驗證碼告知他人。</p>"
                + "<p>2. 更換手機號碼時，請先刪除原認證，再認證新號碼。</p>"
                + "<p>3. 刪除手機認證後，須重新認證手機號碼方可使用行動授權下單。</p>";
    }

    /**
     * The product's own folder of the login downloads ("A" + PID, read last; GetFilesData saves
     * its files under their own names and unpacks a .zip into files/web/): the page templates of
     * stubs/standin/pages (each ITEM.lst as a plain file, which WebNewsFragment reads from files/,
     * and all of them in WEB.zip, which WebPageFragment2 reads from files/web/) and the product's
     * settings overlay CUSTOMIZE_INFO.txt ("key;value" rows: the partner areas, COOP_CODE,
     * COOP_NAME and each partner's address on this machine). Same reply form as file().
     */
    byte[] productFile(Params params) {
        String name = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        String ext = params.unnamed.size() > 2 ? params.unnamed.get(2) : "";
        Map<String, byte[]> files = new java.util.TreeMap<>();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
            java.io.File[] pages = new java.io.File("stubs/standin/pages").listFiles();
            for (java.io.File page : pages == null ? new java.io.File[0] : pages) {
                byte[] bytes = java.nio.file.Files.readAllBytes(page.toPath());
                files.put(page.getName(), bytes);
                zip.putNextEntry(new java.util.zip.ZipEntry(page.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("WEB.zip", zipped.toByteArray());
        // the broker's icon of the broker pages (SecuritiesManageFragment(2) read files/<code>_ICON.png): a plain
        // one-colour placeholder (stubs/standin/files)
        try {
            files.put("CSC_ICON.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/files/CSC_ICON.png")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // the partner areas' row icons (CooperationAreaFragment reads files/COOP_ICON_<key>.png, the key of each COOP_CODE):
        // plain worded placeholders (stubs/standin/files)
        java.io.File[] partnerArt = new java.io.File("stubs/standin/files").listFiles((dir, file) -> file.matches("COOP_ICON_\\w+\\.png"));
        for (java.io.File art : partnerArt == null ? new java.io.File[0] : partnerArt) {
            try {
                files.put(art.getName(), java.nio.file.Files.readAllBytes(art.toPath()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // the bottom bar's buttons (BaseActivity reads files/<code>.png, black without one): for each BUTTOM_* code
        // a bar list names (the order slot BUTTOM_B51 too), a plain one-colour placeholder with the word the app
        // gives the code's function (選單, 自選 ...; stubs/standin/files)
        java.io.File[] barArt = new java.io.File("stubs/standin/files").listFiles((dir, file) -> file.matches("BUTTOM_\\w+\\.png"));
        for (java.io.File art : barArt == null ? new java.io.File[0] : barArt) {
            try {
                files.put(art.getName(), java.nio.file.Files.readAllBytes(art.toPath()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        files.put("CUSTOMIZE_INFO.txt", LegacyFrames.utf8("#" + params.get("PID")
                + "\r\nCOOP_CODE;$URL_FUND,$OURL_BOND\r\nCOOP_NAME;基金專區,債券專區"
                + "\r\nWIDGET_QUERY_URL;http://" + address + "/" // the home-screen widgets' quote host (widgetQuotes)
                + "\r\nWIDGET_SOUND_URL;http://" + address + "/" // the voice widgets' sound host (widgetSoundMap)
                + "\r\nTDCC_URL_OFFICIAL;http://" + address + "/evote" // the e-voting service (tdcc)
                + "\r\nTDCC_WEB_URL_OFFICIAL;http://" + address + "/evote" // the e-voting service's own pages (its site)
                + "\r\nCOOP_FUND;http://127.0.0.1/partner/FUND\r\nCOOP_BOND;http://127.0.0.1/partner/BOND"));
        byte[] data;
        if (name.equalsIgnoreCase("FILES")) {
            StringBuilder list = new StringBuilder(Integer.toHexString(files.keySet().hashCode()) + "@A" + params.get("PID"));
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                list.append("\r\n").append(Integer.toHexString(java.util.Arrays.hashCode(file.getValue()))).append(';')
                        .append(file.getValue().length).append(';').append(file.getKey());
            }
            data = LegacyFrames.utf8(list.toString());
        } else {
            data = files.get(name + ext);
        }
        byte[] reply = new byte[41 + (data == null ? 0 : data.length)];
        byte[] head = LegacyFrames.utf8(name + ext);
        System.arraycopy(head, 0, reply, 0, Math.min(head.length, 21));
        byte[] version = LegacyFrames.utf8(serverTime());
        System.arraycopy(version, 0, reply, 21, Math.min(version.length, 15));
        LegacyFrames.writeIntLE(reply, 36, data == null ? 0 : data.length);
        reply[40] = (byte) (data == null ? 2 : 1);
        if (data != null) {
            System.arraycopy(data, 0, reply, 41, data.length);
        }
        return reply;
    }

    /**
     * CALCWRNT (QueryBuilder.buildCalcWarrant: the warrant code, the warrant's price, the
     * underlying's price, volatility (%), risk-free rate (%) and the days left, each a field
     * without a key), in the form WarrantCalculatorFragment reads: "_"-joined code, name, type,
     * underlying code and name, strike, ratio, last trading day, expiry, days left, then the
     * call's theoretical price (Black-Scholes times the ratio), moneyness ("價內"/"價外" and the
     * underlying's distance from the strike in %), Delta, Gamma, Theta (a day), Vega and Rho (a
     * percentage point), all per warrant, effective leverage (Delta times the underlying over the
     * warrant's price), implied volatility (%, the volatility whose value is the warrant's price),
     * intrinsic value and time value (the warrant's price less the intrinsic value). The terms
     * are those WRNTINFO gives the code. A missing or non-positive figure gets an empty reply.
     */
    String warrantCalculation(Params params) {
        List<String> in = params.unnamed;
        if (in.size() < 6) {
            return "";
        }
        String code = in.get(0).trim();
        double price, s, sigma, r;
        int days;
        try {
            price = Double.parseDouble(in.get(1).trim());
            s = Double.parseDouble(in.get(2).trim());
            sigma = Double.parseDouble(in.get(3).trim()) / 100;
            r = Double.parseDouble(in.get(4).trim()) / 100;
            days = Integer.parseInt(in.get(5).trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (code.isEmpty() || price <= 0 || s <= 0 || sigma <= 0 || days <= 0) {
            return "";
        }
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal reference = BigDecimal.valueOf(10 + hash % 490);
        BigDecimal strike = reference.multiply(BigDecimal.valueOf(80 + hash % 41)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal ratio = BigDecimal.valueOf(5 + (hash / 41) % 46, 2);
        java.util.Calendar expiry = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        expiry.add(java.util.Calendar.DAY_OF_MONTH, 30 + (hash / 13) % 360);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(expiry.getTimeZone());
        String expiryDay = format.format(expiry.getTime());
        expiry.add(java.util.Calendar.DAY_OF_MONTH, -1);
        while (expiry.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY || expiry.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY) {
            expiry.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        double k = strike.doubleValue();
        double n = ratio.doubleValue();
        double t = days / 365.0;
        double d1 = (Math.log(s / k) + (r + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
        double d2 = d1 - sigma * Math.sqrt(t);
        double density = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double call = s * normal(d1) - k * Math.exp(-r * t) * normal(d2);
        double delta = normal(d1) * n;
        double gamma = density / (s * sigma * Math.sqrt(t)) * n;
        double theta = (-s * density * sigma / (2 * Math.sqrt(t)) - r * k * Math.exp(-r * t) * normal(d2)) / 365 * n;
        double vega = s * density * Math.sqrt(t) / 100 * n;
        double rho = k * t * Math.exp(-r * t) * normal(d2) / 100 * n;
        // implied volatility: the call's value rises with the volatility, so halving finds it
        double low = 0.0001, high = 5;
        for (int i = 0; i < 100; i++) {
            double mid = (low + high) / 2;
            double m1 = (Math.log(s / k) + (r + mid * mid / 2) * t) / (mid * Math.sqrt(t));
            double value = (s * normal(m1) - k * Math.exp(-r * t) * normal(m1 - mid * Math.sqrt(t))) * n;
            if (value < price) {
                low = mid;
            } else {
                high = mid;
            }
        }
        BigDecimal intrinsic = BigDecimal.valueOf(Math.max(s - k, 0) * n).setScale(2, RoundingMode.HALF_UP);
        BigDecimal warrant = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP);
        return String.join("_", code, "權證" + code, "認購", code, " 標的", strike.toPlainString(), ratio.toPlainString(),
                format.format(expiry.getTime()), expiryDay, String.valueOf(days),
                BigDecimal.valueOf(call * n).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                (s >= k ? "價內" : "價外") + BigDecimal.valueOf(Math.abs(s - k) * 100 / k).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%",
                decimals(delta, 4), decimals(gamma, 4), decimals(theta, 4), decimals(vega, 4), decimals(rho, 4),
                decimals(delta * s / price, 2), decimals(high * 100, 2), intrinsic.toPlainString(), warrant.subtract(intrinsic).toPlainString());
    }

    private static String decimals(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /** This server's address ("127.0.0.1:port"), which QuoteTradeServer gives when it starts. */
    volatile String address = "";

    /** The deals made on a code since the server started (deal), at its last deal's price, and those still to come. */
    static final Map<String, Integer> DEALS = new java.util.concurrent.ConcurrentHashMap<>();
    static final java.util.Set<String> COMING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * A new deal on a code at its last price, coming in as the code's next widget quote has been answered (one
     * while one is to come), so the quotes after it show it: their time (widgetQuotes "t") a second on.
     */
    public static void deal(String code) {
        COMING.add(code);
    }

    /**
     * The home-screen widgets' quote request (HTTP "GET /SpStks_mtk?stks=code,code...&fields=..."),
     * in the JSON form WidgetSTKData and StockGroupData read: each code's fields that "fields" asks for
     * (name, change and its percentage when it asks none): n name, d last deal and c reference price as a
     * quote (quoteRecord) gives them, chg the change, chgp its percentage, tp/bp the day's limits, v the volume,
     * dt/t the last deal's date (yyyyMMdd) and time (HH:mm:ss, a second on for each deal made since), o/h/l the day chart's (widgetChart) first tick, high
     * and low; sector, tradehour and tradedate the session MarketHours reads (one, 09:00-13:30, on dt), status 0, mid and cat the market (marketOf); one code's quote as "stk", several as an array; rc "0000", success as AsyncDataLoader reads it.
     */
    static String widgetQuotes(String target) {
        java.util.regex.Matcher stks = java.util.regex.Pattern.compile("[?&]stks=([^&]*)").matcher(target);
        String[] codes = (stks.find() ? stks.group(1) : "").split(",");
        java.util.regex.Matcher asked = java.util.regex.Pattern.compile("[?&]fields=([^&]*)").matcher(target);
        String[] fields = (asked.find() ? asked.group(1).replace("%2C", ",") : "n,d,c,chg,chgp").split(",");
        // the quotes' time (MM/dd HH:mm, Taiwan time): their last deal's, the day chart's last tick (widgetChart), 09:01 to 13:30
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        if (now.get(java.util.Calendar.HOUR_OF_DAY) < 9) {
            now.add(java.util.Calendar.HOUR_OF_DAY, -10); // before 09:00: the last session's, whole (13:30 the day before)
        }
        int minutes = Math.max(1, Math.min(270, (now.get(java.util.Calendar.HOUR_OF_DAY) - 9) * 60 + now.get(java.util.Calendar.MINUTE)));
        StringBuilder quotes = new StringBuilder();
        for (String code : codes) {
            int hash = code.hashCode() & 0x7fffffff;
            BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
            BigDecimal deal = yClose.add(tick(yClose).multiply(BigDecimal.valueOf((hash / 7) % 11 - 5)));
            BigDecimal change = deal.subtract(yClose);
            Map<String, String> values = new LinkedHashMap<>();
            values.put("n", nameOf(code));
            values.put("d", price(deal));
            values.put("c", price(yClose));
            values.put("chg", price(change));
            values.put("chgp", change.multiply(BigDecimal.valueOf(100)).divide(yClose, 2, java.math.RoundingMode.HALF_UP).toPlainString() + "%");
            values.put("tp", price(floorToTick(yClose.multiply(new BigDecimal("1.1")))));
            values.put("bp", price(ceilToTick(yClose.multiply(new BigDecimal("0.9")))));
            values.put("v", String.valueOf(1 + hash % 9999));
            values.put("dt", String.format("%1$tY%1$tm%1$td", now));
            values.put("t", String.format("%02d:%02d:%02d", 9 + minutes / 60, minutes % 60, DEALS.getOrDefault(code, 0) % 60));
            values.put("o", price(yClose.add(change.divide(BigDecimal.valueOf(minutes), 2, RoundingMode.HALF_UP))));
            values.put("h", price(yClose.max(deal)));
            values.put("l", price(yClose.min(deal)));
            values.put("sector", "1"); // one session a day (MarketHours), 09:00 to 13:30 of the session's date
            values.put("tradehour", "00900-01330");
            values.put("tradedate", values.get("dt"));
            values.put("status", "0"); // trading (no 0x80 flag)
            values.put("mid", marketOf(code));
            values.put("cat", marketOf(code).replaceFirst("^0", "")); // the widgets' type: 1 listed, 2 OTC ...
            quotes.append(quotes.length() == 0 ? "" : ",").append("{\"sid\":\"").append(code).append('"');
            for (String field : fields) {
                if (values.containsKey(field)) {
                    quotes.append(",\"").append(field).append("\":\"").append(values.get(field)).append('"');
                }
            }
            quotes.append('}');
            if (asked.find(0) && COMING.remove(code)) DEALS.merge(code, 1, Integer::sum);
        }
        String time = String.format("%1$tm/%1$td %2$02d:%3$02d", now, 9 + minutes / 60, minutes % 60);
        return "{\"root\":{\"rc\":\"0000\",\"time\":\"" + time + "\",\"stk\":" + (codes.length > 1 ? "[" + quotes + "]" : quotes) + "}}";
    }

    /**
     * The chart widgets' day chart (HTTP "GET /AAstrends?cmd=code,seq;..."), in the JSON
     * StkQuoteUpdater.parseStockJson reads: per code the session's date (st, Taiwan time), the session
     * (tt 09001330), the reference price (c), high and low, and one tick a minute (t from 1, c the
     * price) from 09:00 to now (the whole session after 13:30, and the day before's before 09:00), moving
     * evenly from the reference price to the last deal that widgetQuotes gives the code.
     */
    static String widgetChart(String target) {
        java.util.regex.Matcher cmd = java.util.regex.Pattern.compile("[?&]cmd=([^&]*)").matcher(target);
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        if (now.get(java.util.Calendar.HOUR_OF_DAY) < 9) {
            now.add(java.util.Calendar.HOUR_OF_DAY, -10); // before 09:00: the last session's, whole (13:30 the day before)
        }
        int minutes = Math.max(1, Math.min(270, (now.get(java.util.Calendar.HOUR_OF_DAY) - 9) * 60 + now.get(java.util.Calendar.MINUTE)));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(now.getTimeZone());
        StringBuilder stks = new StringBuilder();
        for (String part : (cmd.find() ? cmd.group(1) : "").split(";")) {
            String code = part.split(",")[0];
            if (code.isEmpty()) {
                continue;
            }
            String quote = widgetQuotes("?stks=" + code);
            BigDecimal reference = new BigDecimal(jsonValue(quote, "c"));
            BigDecimal deal = new BigDecimal(jsonValue(quote, "d"));
            StringBuilder ticks = new StringBuilder();
            for (int t = 1; t <= minutes; t++) {
                BigDecimal at = reference.add(deal.subtract(reference).multiply(BigDecimal.valueOf(t)).divide(BigDecimal.valueOf(minutes), 2, RoundingMode.HALF_UP));
                ticks.append(t == 1 ? "" : ",").append("{\"t\":").append(t).append(",\"c\":\"").append(at.toPlainString()).append("\"}");
            }
            stks.append(stks.length() == 0 ? "" : ",").append("{\"stk\":\"").append(code).append("\",\"st\":\"").append(day.format(now.getTime()))
                    .append("\",\"tt\":\"09001330\",\"c\":\"").append(price(reference)).append("\",\"h\":\"").append(price(reference.max(deal)))
                    .append("\",\"l\":\"").append(price(reference.min(deal))).append("\",\"tick\":[").append(ticks).append("]}");
        }
        return "{\"root\":{\"stks\":[" + stks + "]}}";
    }

    /**
     * The voice widgets' sound map (HTTP "GET /GetSoundmap?..."), in the JSON StkChartConfig stores
     * and SoundFiles.loadSoundMap reads (rc "000": a new map): each character SoundPlayer.buildSoundSequence
     * speaks (a name's letters, words and digits, the point, the number, rise and fall words, the marks
     * α-ε) paired in turn with a sound file the app ships (res/raw w<n>.wav, which
     * SoundFiles.initDefaults stores as <n>), so no sound file is asked for (GetWavFile).
     */
    static String widgetSoundMap() {
        String spoken = "0123456789.ABCDEFGHIJKLMNOPQRSTUVWXYZ十百千萬億兆兩負漲跌停平盤昨收αβγδε";
        for (String[] product : PRODUCTS) { // and the words of the products' names (加權指數, 台積電 ...)
            for (char c : product[1].toCharArray()) spoken += spoken.indexOf(c) < 0 ? String.valueOf(c) : "";
        }
        String[] shipped = new java.io.File("src/main/res/raw").list((dir, name) -> name.matches("w\\d+\\.wav"));
        java.util.Arrays.sort(shipped);
        StringBuilder map = new StringBuilder();
        for (int i = 0; i < spoken.length(); i++) { // the shipped files taken in turn, again from the first when they run out
            map.append(i == 0 ? "" : ",").append("{\"word\":\"").append(spoken.charAt(i)).append("\",\"name\":\"")
                    .append(shipped[i % shipped.length].replaceAll("\\D", "")).append("\"}");
        }
        return "{\"root\":{\"rc\":\"000\",\"soundmap\":[" + map + "]}}";
    }

    /**
     * The broker's sub-brokerage form page (HTTP "GET /public/v1/uss/form", SubBrokerageOrder): a plain page whose
     * setPreFormData, which the app calls as the page has loaded, lists the values it is handed (URL-encoded) under
     * their names, in the order SubBrokerageOrder hands them.
     */
    static String subBrokerageForm() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>複委託開戶申請</title><script>\n"
                + "var names = ['版本', '登入憑證', '快取憑證', '裝置識別', '平台', '系統版本', '機型', '測試版', '網頁參數'];\n"
                + "function setPreFormData() {\n"
                + "  var list = document.getElementById('received');\n"
                + "  list.innerHTML = '';\n"
                + "  for (var i = 0; i < arguments.length; i++) {\n"
                + "    var row = document.createElement('li');\n"
                + "    row.textContent = (names[i] || '') + '：' + decodeURIComponent(String(arguments[i]).replace(/\\+/g, ' '));\n"
                + "    list.appendChild(row);\n"
                + "  }\n"
                + "}\n"
                + "</script></head><body><h3>複委託開戶申請</h3><p>收到的資料：</p><ul id=\"received\"></ul></body></html>";
    }

    /** The version (yyyyMMddHHmmss) of the ad service's list and of its one ad. */
    static final String AD_VERSION = "20260101090000";

    /**
     * The ad service at this server ("ad" in the server list; HTTP under /v1/). "getADFileList?<version>"
     * (AdsFileManager): the list in the JSON applyAdList reads, code "1" with the one ad (id, mid, its file's
     * url, timestamp, published) when the version asked is not the list's, code "2" (unchanged) when it is.
     * "getADFile?<id>": the ad's file, a zip holding its page index.html, a plain ad. "eventLog" (AdReporter's
     * gzipped events): code "1".
     */
    static byte[] ads(String request, String address) throws java.io.IOException {
        String query = request.indexOf('?') < 0 ? "" : request.substring(request.indexOf('?') + 1);
        if (request.startsWith("getADFileList")) {
            String list = query.equals(AD_VERSION) ? "{\"code\":\"2\"}"
                    : "{\"code\":\"1\",\"timestamp\":\"" + AD_VERSION + "\",\"ad\":[{\"id\":\"AD1\",\"mid\":\"M1\",\"url\":\"http://"
                    + address + "/v1/getADFile?AD1\",\"timestamp\":\"" + AD_VERSION + "\",\"publish\":\"y\"}]}";
            return list.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        if (request.startsWith("getADFile")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                out.putNextEntry(new java.util.zip.ZipEntry("index.html"));
                out.write(("<html><head><meta charset=\"utf-8\"></head><body style=\"margin:0;background:#FFE082\">"
                        + "<p style=\"text-align:center;font-size:18px;color:#000000\">廣告 " + query + "：複委託 線上開戶</p></body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                out.closeEntry();
            }
            return zip.toByteArray();
        }
        return "{\"code\":\"1\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The e-voting service (POST /evote/tdcc<code>, a JSON request whose requestBody.data is the
     * request's own JSON text), answered in the form BaseRSTel reads: responseHeader (txId,
     * returnCode, returnMsg, sessionId) and responseBody.data as JSON text. TDCC000, the version
     * check: UPDATE_FLAG "F" (update first) for a NOW_VERSION below 1.0, else "N". TDCC001, the
     * signed login: refused (9001) without a SIGNATURE, else a session and the rules text for the
     * ID_NO (LAW_CONTENT, LAW_VERSION 1). Other codes: 9999.
     */
    static String tdcc(String code, String request) {
        String data = request.replace("\\\"", "\"");
        String txId = "TDCC" + code;
        String answer;
        String result = "0000";
        if (code.equals("000")) {
            String version = jsonValue(data, "NOW_VERSION");
            answer = "{\"UPDATE_FLAG\":\"" + (version.compareTo("1.0") < 0 ? "F" : "N") + "\"}";
        } else if (code.equals("001") && !jsonValue(data, "SIGNATURE").isEmpty()) {
            answer = "{\"ID_DUPLICATE\":\"N\",\"CONTACT_DATA_STATUS\":\"1\",\"LAW_VERSION\":\"1\",\"LAW_CONTENT\":\"股東 "
                    + jsonValue(data, "ID_NO") + " 電子投票使用規則\"}";
        } else if (code.matches("00[2-9]")) { // the native vote pages' requests (vote)
            String[] voted = vote(code, request);
            result = voted[0];
            answer = voted[1];
        } else {
            answer = "{}";
            result = code.equals("001") ? "9001" : "9999";
        }
        String session = code.equals("001") ? "S" + Integer.toHexString(jsonValue(data, "ID_NO").hashCode()) : "";
        if (code.equals("001") && result.equals("0000")) {
            VOTE_SESSIONS.put(session, jsonValue(data, "ID_NO"));
        }
        return "{\"responseHeader\":{\"txId\":\"" + txId + "\",\"returnCode\":\"" + result + "\",\"returnMsg\":\""
                + (result.equals("0000") ? "" : result.equals("8000") ? "連線逾時，請重新登入" : "拒絕") + "\",\"sessionId\":\"" + session + "\"},\"responseBody\":{\"data\":\""
                + answer.replace("\"", "\\\"") + "\"}}";
    }

    /** The e-voting service's shareholders signed in (TDCC001's session, its ID_NO). */
    static final Map<String, String> VOTE_SESSIONS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The ballots cast, by ID_NO, STOCK_ID and MEETING_DATE: the ballot's MATTER (a matter's MATTER_ID, its A, O or C). */
    static final Map<String, com.google.gson.JsonObject> VOTE_BALLOTS = new java.util.concurrent.ConcurrentHashMap<>();
    /** What each shareholder did, by ID_NO, in the form TDCC007 lists it (STOCK_ID, COMPANY_SHORT_NAME, UPDATE_TIME, VOTE_STATUS_DESC). */
    static final Map<String, List<com.google.gson.JsonObject>> VOTE_RECORDS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The meetings offered: the company's code and the meeting's day, counted from today (below 0: held, its vote closed). */
    static final Object[][] VOTE_MEETINGS = {{"2330", 30}, {"2317", 45}, {"1101", -10}, {"2454", 40}};

    /**
     * The native vote pages' requests (ElecVoteFragment.sendRequest: requestHeader.sessionId the session TDCC001 gave,
     * requestBody.data the request, an object or its JSON text), answered from the shareholder of the session (else 8000,
     * signed out): TDCC002 the meetings (LIST of STOCK_ID, STOCK_NAME, MEETING_DATE, ACCOUNT_NO, VOTE_STATUS: U to vote,
     * V voted, E closed) of the status asked and the code or name searched for; TDCC003 a meeting's matters to vote on
     * (TITLE, ACCOUNT_NAME, WEIGHTED_VOTES, REPORT_MATTERS, ADMIT, DISCUSS_MATTERS: ITEM_NAME and ITEM_LIST of
     * MATTER_ID, DESCRIBE), TDCC005 the same with the ballot cast (VOTE_CODE, VOTE_DESC); TDCC004 casts (or changes) the
     * signed ballot (CONTENT: STOCK_ID, MEETING_DATE, MATTER) of an open meeting, TDCC006 withdraws it, each kept as a
     * record (MESSAGE, LOTTERY N); TDCC007 the records dated DATE_START to DATE_END, ten a page (LIST, PAGE_INDEX,
     * PAGE_SIZE, TOTAL_COUNT, TOTAL_PAGE); TDCC008 the candidates' accounts (LIST: ACCOUNT_NO, ID_NO, NAME, ID_NO_SEQ,
     * MESSAGE where neither is given); TDCC009 signs out. Returns the return code and the data.
     */
    static String[] vote(String code, String request) {
        com.google.gson.JsonObject whole = com.google.gson.JsonParser.parseString(request).getAsJsonObject();
        com.google.gson.JsonElement body = whole.getAsJsonObject("requestBody").get("data");
        com.google.gson.JsonObject data = body.isJsonObject() ? body.getAsJsonObject() : com.google.gson.JsonParser.parseString(body.getAsString()).getAsJsonObject();
        com.google.gson.JsonObject content = data.has("CONTENT") ? data.getAsJsonObject("CONTENT") : data;
        String id = VOTE_SESSIONS.get(whole.getAsJsonObject("requestHeader").get("sessionId").getAsString());
        com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
        if (id == null) {
            return new String[] {"8000", "{}"};
        }
        String today = serverTime().substring(0, 8);
        String stock = content.has("STOCK_ID") ? content.get("STOCK_ID").getAsString() : "";
        String date = content.has("MEETING_DATE") ? content.get("MEETING_DATE").getAsString() : "";
        Object[] meeting = null;
        for (Object[] held : VOTE_MEETINGS) {
            meeting = held[0].equals(stock) && meetingDate((Integer) held[1]).equals(date) && holds(id, stock) ? held : meeting;
        }
        String name = meeting == null ? "" : productName(stock);
        String title = meeting == null ? "" : name + " " + (Integer.parseInt(date.substring(0, 4)) - 1911) + "年股東常會";
        String key = id + " " + stock + " " + date;
        if (code.equals("002")) {
            String searched = data.has("SECURITIES") ? data.get("SECURITIES").getAsString().trim() : "";
            String status = data.has("VOTE_STATUS") ? data.get("VOTE_STATUS").getAsString() : "U";
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (Object[] held : VOTE_MEETINGS) {
                String day = meetingDate((Integer) held[1]);
                String state = day.compareTo(today) <= 0 ? "E" : VOTE_BALLOTS.containsKey(id + " " + held[0] + " " + day) ? "V" : "U";
                if (state.equals(status) && holds(id, (String) held[0]) && (searched.isEmpty() || held[0].equals(searched) || productName((String) held[0]).contains(searched))) {
                    com.google.gson.JsonObject one = new com.google.gson.JsonObject();
                    one.addProperty("STOCK_ID", (String) held[0]);
                    one.addProperty("STOCK_NAME", productName((String) held[0]));
                    one.addProperty("MEETING_DATE", day);
                    one.addProperty("ACCOUNT_NO", voteAccount(id, (String) held[0]));
                    one.addProperty("VOTE_STATUS", state);
                    list.add(one);
                }
            }
            answer.add("LIST", list);
        } else if ((code.equals("003") || code.equals("005") || code.equals("004") || code.equals("006")) && meeting == null) {
            return new String[] {"9002", "{}"};
        } else if (code.equals("003") || code.equals("005")) {
            com.google.gson.JsonObject ballot = VOTE_BALLOTS.get(key);
            if (code.equals("005") && ballot == null) {
                return new String[] {"9003", "{}"};
            }
            String shares = String.valueOf(1000 * (1 + Math.abs(key.hashCode()) % 9));
            answer.addProperty("TITLE", title);
            answer.addProperty("ACCOUNT_NO", voteAccount(id, stock));
            answer.addProperty("ACCOUNT_NAME", id.substring(0, Math.min(3, id.length())) + "****" + id.substring(Math.min(7, id.length())));
            answer.addProperty("WEIGHTED_VOTES", shares);
            answer.addProperty("MATTER_VOTE_AMOUNT", shares);
            String voted = "", withdrawn = ""; // the shareholder's last ballot on the meeting and last withdrawal
            for (com.google.gson.JsonObject record : VOTE_RECORDS.getOrDefault(id, Collections.emptyList())) {
                if (record.get("STOCK_ID").getAsString().equals(stock) && record.get("MEETING_DATE").getAsString().equals(date)) {
                    voted = record.get("VOTE_STATUS_DESC").getAsString().equals("撤銷投票") ? voted : record.get("UPDATE_TIME").getAsString();
                    withdrawn = record.get("VOTE_STATUS_DESC").getAsString().equals("撤銷投票") ? record.get("UPDATE_TIME").getAsString() : withdrawn;
                }
            }
            answer.addProperty("LAST_VOTE_TIME", voted);
            answer.addProperty("REVOCATION_TIME", withdrawn);
            answer.addProperty("DIRECTOR_DATA_TYPE_NAME", "無選舉");
            String[][] matters = {{"REPORT_MATTERS", "報告事項", "", "本公司年度營業報告"}, {"ADMIT", "承認事項", "1", "承認本公司年度營業報告書及財務報表案"},
                    {"ADMIT", "", "2", "承認本公司年度盈餘分配案"}, {"DISCUSS_MATTERS", "討論事項", "3", "修訂本公司章程案"}};
            for (String[] matter : matters) {
                if (!matter[1].isEmpty()) {
                    com.google.gson.JsonObject section = new com.google.gson.JsonObject();
                    section.addProperty("ITEM_NAME", matter[1]);
                    section.add("ITEM_LIST", new com.google.gson.JsonArray());
                    answer.add(matter[0], section);
                }
                com.google.gson.JsonObject item = new com.google.gson.JsonObject();
                item.addProperty("DESCRIBE", (matter[2].isEmpty() ? "" : matter[2] + ". ") + matter[3]);
                item.addProperty("MATTER_ID", matter[2]);
                String cast = ballot == null || !ballot.has(matter[2]) ? "" : ballot.get(matter[2]).getAsString();
                item.addProperty("VOTE_CODE", cast);
                item.addProperty("VOTE_DESC", cast.equals("A") ? "贊成" : cast.equals("O") ? "反對" : cast.equals("C") ? "棄權" : "");
                answer.getAsJsonObject(matter[0]).getAsJsonArray("ITEM_LIST").add(item);
            }
            if (stock.equals(VOTE_ELECTION[0])) {
                election(answer, ballot, VOTE_CANDIDATES.get(key));
            }
        } else if (code.equals("004") || code.equals("006")) {
            if (!data.has("SIGNATURE") || data.get("SIGNATURE").getAsString().isEmpty()) {
                return new String[] {"9001", "{}"};
            }
            if (date.compareTo(today) <= 0) {
                return new String[] {"9004", "{}"};
            }
            boolean changed = VOTE_BALLOTS.containsKey(key);
            String given = code.equals("004") ? electionVotes(content, key, stock) : "";
            if (given == null) {
                return new String[] {"9005", "{}"};
            }
            int[] counts = new int[3];
            if (code.equals("004")) {
                com.google.gson.JsonObject ballot = content.has("MATTER") && content.get("MATTER").isJsonObject() ? content.getAsJsonObject("MATTER") : new com.google.gson.JsonObject();
                for (String matter : ballot.keySet()) {
                    counts["AOC".indexOf(ballot.get(matter).getAsString().charAt(0)) < 0 ? 2 : "AOC".indexOf(ballot.get(matter).getAsString().charAt(0))]++;
                }
                VOTE_BALLOTS.put(key, ballot);
            } else {
                VOTE_BALLOTS.remove(key);
                VOTE_CANDIDATES.remove(key);
            }
            String done = code.equals("006") ? "撤銷投票" : changed ? "修改投票" : "投票";
            String time = serverTime();
            com.google.gson.JsonObject record = new com.google.gson.JsonObject();
            record.addProperty("STOCK_ID", stock);
            record.addProperty("COMPANY_SHORT_NAME", name);
            record.addProperty("UPDATE_TIME", time.substring(0, 4) + "/" + time.substring(4, 6) + "/" + time.substring(6, 8) + " "
                    + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14));
            record.addProperty("VOTE_STATUS_DESC", done);
            record.addProperty("MEETING_DATE", date);
            VOTE_RECORDS.computeIfAbsent(id, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(record);
            answer.addProperty("MESSAGE", title + " " + done + "完成" + (code.equals("004") ? "：贊成 " + counts[0] + " 項、反對 " + counts[1] + " 項、棄權 " + counts[2] + " 項" : "") + given);
            answer.addProperty("LOTTERY", "N");
            answer.addProperty("LOTTERY_MSG", "");
        } else if (code.equals("007")) {
            String from = data.has("DATE_START") ? data.get("DATE_START").getAsString() : "";
            String to = data.has("DATE_END") ? data.get("DATE_END").getAsString() : "";
            int page = Math.max(1, Integer.parseInt(data.has("PAGE_INDEX") && !data.get("PAGE_INDEX").getAsString().isEmpty() ? data.get("PAGE_INDEX").getAsString() : "1"));
            List<com.google.gson.JsonObject> found = new ArrayList<>();
            for (com.google.gson.JsonObject record : VOTE_RECORDS.getOrDefault(id, Collections.emptyList())) {
                String day = record.get("UPDATE_TIME").getAsString().substring(0, 10).replace("/", "");
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    found.add(record);
                }
            }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
                list.add(found.get(i));
            }
            answer.add("LIST", list);
            answer.addProperty("PAGE_INDEX", String.valueOf(page));
            answer.addProperty("PAGE_SIZE", "10");
            answer.addProperty("TOTAL_COUNT", String.valueOf(found.size()));
            answer.addProperty("TOTAL_PAGE", String.valueOf((found.size() + 9) / 10));
        } else if (code.equals("008")) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (com.google.gson.JsonElement asked : data.has("LIST") ? data.getAsJsonArray("LIST") : new com.google.gson.JsonArray()) {
                com.google.gson.JsonObject candidate = asked.getAsJsonObject().deepCopy();
                String account = candidate.has("ACCOUNT_NO") ? candidate.get("ACCOUNT_NO").getAsString() : "";
                String candidateId = candidate.has("ID_NO") ? candidate.get("ID_NO").getAsString() : "";
                String given = candidate.has("NAME") ? candidate.get("NAME").getAsString() : "";
                candidate.addProperty("NAME", given.isEmpty() ? "股東" + (account.isEmpty() ? candidateId : account) : given);
                candidate.addProperty("ID_NO_SEQ", "1");
                candidate.addProperty("MESSAGE", account.isEmpty() && candidateId.isEmpty() ? "請輸入候選人戶號或身分證字號" : "");
                list.add(candidate);
            }
            answer.add("LIST", list);
        } else if (code.equals("009")) {
            VOTE_SESSIONS.values().remove(id);
        }
        return new String[] {"0000", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(answer)};
    }

    /** The day a meeting is held, days from today (Taipei), yyyyMMdd. */
    private static String meetingDate(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** A shareholder's account number at a company, from the shareholder's ID_NO. */
    private static String voteAccount(String id, String stock) {
        return String.format("%06d", Math.abs((id + stock).hashCode()) % 1000000);
    }

    /** The name of a product the stand-in lists (PRODUCTS), else its code. */
    private static String productName(String code) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(code)) {
                return product[1];
            }
        }
        return code;
    }

    /**
     * The e-voting service's pages that the native vote menu opens (GET /evote/page/<page>, MSG.txt's ELECVOTE_*_URL_TEXT):
     * save and first 股東資料留存 and points 未兌換商品查詢 of the session's shareholder (sessionID), book 操作手冊, quest
     * 常見問題, edu 投票教學.
     */
    static String votePage(String target) {
        String page = target.substring("/evote/page/".length()).split("\\?")[0];
        java.util.regex.Matcher session = java.util.regex.Pattern.compile("[?&]sessionID=([^&]*)").matcher(target);
        String id = session.find() ? VOTE_SESSIONS.get(session.group(1)) : null;
        String title = page.equals("save") || page.equals("first") ? "股東資料留存" : page.equals("points") ? "未兌換商品查詢"
                : page.equals("book") ? "操作手冊" : page.equals("quest") ? "常見問題" : page.equals("edu") ? "投票教學" : "";
        String text = title.isEmpty() ? "查無此頁" : page.equals("save") || page.equals("first") || page.equals("points")
                ? (id == null ? "請先登入電子投票" : "股東 " + id.substring(0, Math.min(3, id.length())) + "****" + id.substring(Math.min(7, id.length()))
                + (page.equals("points") ? " 目前無未兌換之紀念品" : " 的聯絡資料")) : "股東會電子投票" + title;
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    /**
     * The meeting with an election (VOTE_MEETINGS' 2454, held by one shareholder in four: those whose ID_NO and the company's
     * code hash to a multiple of 4; every other meeting is held by all): the re-election of its board, 3 seats of which 1
     * independent, by cumulative voting over the listed candidates (ELECTION_FN_CODE S: each share gives as many votes as
     * there are seats, given out over the candidates), and one other matter (5) voted on as the others are.
     */
    static final String[] VOTE_ELECTION = {"2454", "3", "1"};
    /** The election's candidates: CANDIDATE_TYPE, its words, ACCOUNT_NO, IDENTITY_TYPE, its words, NAME, ID_NO, AGENCY_NAME. */
    static final String[][] VOTE_ELECTION_CANDIDATES = {
            {"D", "董事", "001024", "1", "自然人", "王大明", "A120304056", ""},
            {"D", "董事", "004096", "3", "法人代表人", "聯發投資股份有限公司", "24681357", "陳志明"},
            {"D", "董事", "000512", "1", "自然人", "林美玲", "B220405067", ""},
            {"I", "獨立董事", "", "1", "自然人", "張文華", "F120506078", ""},
            {"I", "獨立董事", "", "1", "自然人", "李淑芬", "H220607089", ""}};
    /** The candidates' votes cast, by ID_NO, STOCK_ID and MEETING_DATE: the ballot's DIRECTOR and SUPERVISOR lists as sent. */
    static final Map<String, com.google.gson.JsonObject> VOTE_CANDIDATES = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the shareholder holds shares of the company (see VOTE_ELECTION). */
    private static boolean holds(String id, String stock) {
        return !stock.equals(VOTE_ELECTION[0]) || Math.abs((id + stock).hashCode()) % 4 == 0;
    }

    /**
     * A TDCC003/005 answer's election (VOTE_MATTERS: ITEM_NAME and DIRECTOR, its words, way, seats and CANDIDATE list, with
     * the votes cast as WEIGHTED_VOTES once a ballot is kept) and other matter (OTHER_MATTERS, with the ballot's choice).
     */
    private static void election(com.google.gson.JsonObject answer, com.google.gson.JsonObject ballot, com.google.gson.JsonObject cast) {
        com.google.gson.JsonObject director = new com.google.gson.JsonObject();
        director.addProperty("DESCRIBE", "4. 全面改選董事案（選任董事" + VOTE_ELECTION[1] + "席，其中獨立董事" + VOTE_ELECTION[2] + "席）");
        director.addProperty("ELECTION_FN_CODE", "S");
        director.addProperty("ELECTION_FN_DESC", "累積投票制，候選人提名制度");
        director.addProperty("CHAIRMAN_COUNT", VOTE_ELECTION[1]);
        director.addProperty("INDEPENDENT_COUNT", VOTE_ELECTION[2]);
        director.addProperty("EXPERIENCE_CHT", "");
        director.addProperty("EXPERIENCE_ENG", "");
        com.google.gson.JsonArray candidates = new com.google.gson.JsonArray();
        for (String[] row : VOTE_ELECTION_CANDIDATES) {
            com.google.gson.JsonObject one = new com.google.gson.JsonObject();
            String[] keys = {"CANDIDATE_TYPE", "CANDIDATE_TYPE_DESC", "ACCOUNT_NO", "IDENTITY_TYPE", "IDENTITY_TYPE_DESC", "NAME", "ID_NO", "AGENCY_NAME"};
            for (int i = 0; i < keys.length; i++) {
                one.addProperty(keys[i], row[i]);
            }
            one.addProperty("ID_NO_SEQ", "1");
            one.addProperty("ID_NO_MASK", row[6].substring(0, 3) + "****" + row[6].substring(row[6].length() - 3));
            for (com.google.gson.JsonElement given : cast == null || !cast.has("DIRECTOR") ? new com.google.gson.JsonArray() : cast.getAsJsonArray("DIRECTOR")) {
                if (given.getAsJsonObject().has("ID_NO") && given.getAsJsonObject().get("ID_NO").getAsString().equals(row[6])) {
                    one.addProperty("WEIGHTED_VOTES", given.getAsJsonObject().get("WEIGHTED_VOTES").getAsString());
                }
            }
            candidates.add(one);
        }
        director.add("CANDIDATE", candidates);
        com.google.gson.JsonObject matters = new com.google.gson.JsonObject();
        matters.addProperty("ITEM_NAME", "選舉事項");
        matters.add("DIRECTOR", director);
        answer.add("VOTE_MATTERS", matters);
        answer.addProperty("DIRECTOR_DATA_TYPE_NAME", "累積投票制");
        com.google.gson.JsonObject other = new com.google.gson.JsonObject();
        other.addProperty("ITEM_NAME", "其他議案");
        com.google.gson.JsonObject item = new com.google.gson.JsonObject();
        item.addProperty("DESCRIBE", "5. 解除本公司新任董事及其代表人競業禁止之限制案");
        item.addProperty("MATTER_ID", "5");
        String chosen = ballot == null || !ballot.has("5") ? "" : ballot.get("5").getAsString();
        item.addProperty("VOTE_CODE", chosen);
        item.addProperty("VOTE_DESC", chosen.equals("A") ? "贊成" : chosen.equals("O") ? "反對" : chosen.equals("C") ? "棄權" : "");
        other.add("ITEM_LIST", new com.google.gson.JsonArray());
        other.getAsJsonArray("ITEM_LIST").add(item);
        answer.add("OTHER_MATTERS", other);
    }

    /**
     * A TDCC004 ballot's candidates' votes (CONTENT's DIRECTOR list of ID_NO, NAME, WEIGHTED_VOTES ..., as ElectionVoteFragment
     * sends it): on the election meeting kept (VOTE_CANDIDATES) and told back ("；董事選舉：name n 權、..."), when their sum is
     * within the shareholder's votes times the seats; null (refused) when it is not; "" for a ballot without an election.
     */
    private static String electionVotes(com.google.gson.JsonObject content, String key, String stock) {
        if (!stock.equals(VOTE_ELECTION[0]) || !content.has("DIRECTOR") || !content.get("DIRECTOR").isJsonArray()) {
            return "";
        }
        long allowed = 1000L * (1 + Math.abs(key.hashCode()) % 9) * Long.parseLong(VOTE_ELECTION[1]), sum = 0;
        StringBuilder told = new StringBuilder();
        for (com.google.gson.JsonElement given : content.getAsJsonArray("DIRECTOR")) {
            String votes = given.getAsJsonObject().has("WEIGHTED_VOTES") ? given.getAsJsonObject().get("WEIGHTED_VOTES").getAsString().replace(",", "") : "0";
            long count = votes.matches("\\d{1,15}") ? Long.parseLong(votes) : -1;
            if (count < 0) {
                return null;
            }
            sum += count;
            if (count > 0) {
                told.append(told.length() == 0 ? "；董事選舉：" : "、").append(given.getAsJsonObject().has("NAME") ? given.getAsJsonObject().get("NAME").getAsString() : "")
                        .append(" ").append(new java.text.DecimalFormat("#,##0").format(count)).append(" 權");
            }
        }
        if (sum > allowed) {
            return null;
        }
        com.google.gson.JsonObject kept = new com.google.gson.JsonObject();
        kept.add("DIRECTOR", content.getAsJsonArray("DIRECTOR").deepCopy());
        if (content.has("SUPERVISOR") && content.get("SUPERVISOR").isJsonArray()) {
            kept.add("SUPERVISOR", content.getAsJsonArray("SUPERVISOR").deepCopy());
        }
        VOTE_CANDIDATES.put(key, kept);
        return told.toString();
    }

    private static String jsonValue(String json, String key) {
        java.util.regex.Matcher value = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return value.find() ? value.group(1) : "";
    }

    /**
     * GETRANGE of a stock group, "STK" and a market type ("STK0101", as the investment calculator's
     * product search and the ETF list name a list): the members of that market type, as rangeList
     * gives them.
     */
    byte[] stockGroupList(Params params) {
        params.unnamed.set(0, params.unnamed.get(0).substring(3));
        return rangeList(params);
    }

    /** The stock alerts kept, by user (the SETALERTS token) and code: type, value, count, date a condition. */
    private final Map<String, Map<String, List<String[]>>> alertSets = new LinkedHashMap<>();

    /**
     * The quote server's stock alerts. SETALERTS (QueryBuilder.buildSetAlerts: the user's token,
     * the code, PID, the code's whole condition list, SNAME the name; each condition
     * 0x02 type 0x02 value 0x02 count 0x02 [date 0x02], ended by 0x03) replaces the code's
     * conditions, dating a new one today. GETALERT (buildAlertQuery: ID the token followed by the
     * code, none for all) lists them in the form QuoteParser.parseConditionList reads: the codes
     * and names ("code,name", 0x01 between), then after CRLF one "serial,code,type,value,count,date"
     * a condition, 0x01 between. GETALERTS (buildAlertsQuery: ORG the client type, the token and
     * the code) lists them in the form QuoteParser.parseConditionBundle reads: per condition
     * 0x02 serial 0x02 code 0x02 type 0x02 value 0x02 name, ended by 0x03.
     */
    private String alerts(String func, Params params) {
        if (func.equals("SETALERTS")) {
            String user = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
            String code = params.unnamed.size() > 1 ? params.unnamed.get(1) : "";
            List<String[]> conditions = new ArrayList<>();
            for (String part : params.unnamed) {
                for (String record : part.contains("\u0002") ? part.split("\u0003") : new String[0]) {
                    String[] f = (record + "\u0002 ").split("\u0002");
                    if (f.length > 4 && !f[1].isEmpty()) {
                        conditions.add(new String[] {f[1], f[2], f[3], f[4].trim().isEmpty() ? serverTime().substring(0, 8) : f[4].trim(), params.get("SNAME")});
                    }
                }
            }
            alertSets.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(code, conditions);
            return "";
        }
        String id = func.equals("GETALERTS") ? params.get("ORG") : params.get("ID");
        String user = null;
        for (String kept : alertSets.keySet()) {
            if ((func.equals("GETALERTS") ? id.contains(kept) : id.startsWith(kept)) && (user == null || kept.length() > user.length())) {
                user = kept;
            }
        }
        String only = user == null ? "" : id.substring(id.indexOf(user) + user.length());
        StringBuilder names = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        StringBuilder records = new StringBuilder();
        for (Map.Entry<String, List<String[]>> set : user == null ? new LinkedHashMap<String, List<String[]>>().entrySet() : alertSets.get(user).entrySet()) {
            if (set.getValue().isEmpty() || !only.isEmpty() && !only.equals(set.getKey())) {
                continue;
            }
            names.append(names.length() == 0 ? "" : "\u0001,").append(set.getKey()).append(',').append(set.getValue().get(0)[4]);
            int serial = 0;
            for (String[] c : set.getValue()) {
                rows.append(rows.length() == 0 ? "" : "\u0001").append(set.getKey()).append(String.format("%02d", serial++))
                        .append(',').append(set.getKey()).append(',').append(c[0]).append(',').append(c[1])
                        .append(',').append(c[2]).append(',').append(c[3]);
                records.append('\u0002').append(set.getKey()).append(String.format("%02d", serial - 1)).append('\u0002').append(set.getKey())
                        .append('\u0002').append(c[0]).append('\u0002').append(c[1]).append('\u0002').append(c[4]).append('\u0003');
            }
        }
        if (func.equals("GETALERTS")) {
            return records.toString();
        }
        return rows.length() == 0 ? names.toString() : names + "\r\n" + rows;
    }

    /** The stock alert conditions file (GROUP / GROUP_ITEM, as AlertNotificationFragment.loadConditionFile reads it). */
    static String alertConditions() {
        String[][] groups = {{"價格", "0", "成交價大於等於", "元", "1", "成交價小於等於", "元"},
                {"漲跌幅", "2", "漲幅大於等於", "%", "3", "跌幅大於等於", "%"}};
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ALERT>\n");
        for (String[] group : groups) {
            xml.append("<GROUP name=\"").append(group[0]).append("\">\n");
            for (int i = 1; i < group.length; i += 3) {
                xml.append("<GROUP_ITEM inputType=\"Number\" hint=\"請輸入數值\" editable=\"1\"><ITEM_NAME>").append(group[i + 1])
                        .append("</ITEM_NAME><ITEM_CODE>").append(group[i]).append("</ITEM_CODE><ITEM_UNIT>").append(group[i + 2])
                        .append("</ITEM_UNIT></GROUP_ITEM>\n");
            }
            xml.append("</GROUP>\n");
        }
        return xml.append("</ALERT>").toString();
    }

    /**
     * The codes a quote request (GETSTK) asks for: "S=" the codes; in QueryBuilder's form (no "F=" field
     * list, as StockQueryBuilder writes one), once the app session's login (SYSLOGIN, which records
     * SYSGSN) has named the Hong Kong quote mode (HKT=1), that mode right after the last code ("S=23301" for 2330).
     */
    String quotedCodes(Params params) {
        String codes = params.get("S");
        codes = !savedGroups[0].isEmpty() && !params.named.containsKey("F") && codes.endsWith("1") ? codes.substring(0, codes.length() - 1) : codes;
        quotesAsked.add(codes);
        return codes;
    }

    /** The codes of each quote request (GETSTK) answered, in turn; the tests read them from their own thread. */
    private final List<String> quotesAsked = Collections.synchronizedList(new ArrayList<>());

    public List<String> quotesAsked() {
        return new ArrayList<>(quotesAsked);
    }

    /** The fund profit calculator's purchases per member ("mem"): the fields of BUY_FIELDS, the buy date, the idx. */
    private final Map<String, List<String[]>> fundBuys = new LinkedHashMap<>();
    private final AtomicInteger fundBuyNumbers = new AtomicInteger();
    /** The own fund list per member ("mem"): its fsn and its codes, quoted and comma-joined, as 154 sent them. */
    private final Map<String, String[]> fundLists = new LinkedHashMap<>();
    private static final String[] BUY_FIELDS = {"fundName", "fundID", "companyName", "companyID", "currency", "buyUnit", "buyPrice", "buyFee"};

    /**
     * A "braum" telegram (BraumFrames), in the JSON FondationRealizedProfitCalculatorManager reads:
     * 156 (FondationProfitCalculatorPage.submitNewBuy) keeps the purchase with today's date and a new
     * idx; 157 lists the member's purchases ({"fusn","item":[...]}); 159 removes those of "delList";
     * 161 lists the sold ones (ItemPage: none, as no sale is kept); the own fund list (我的基金): 154
     * keeps the member's "list" (its codes, blanks dropped) with its "fsn", 155 gives them back
     * ({"fsn","list":[...]}, as FondationListFragment reads them); the connection's login (1) and the heartbeat (2)
     * get "00000", the member's login (104) its member id; the others (an edit 158, a sale 160) are refused.
     */
    synchronized String braum(int telegram, String request) {
        List<String[]> buys = fundBuys.computeIfAbsent(jsonValue(request, "mem"), mem -> new ArrayList<>());
        StringBuilder items = new StringBuilder();
        if (telegram == 156) {
            String[] buy = new String[BUY_FIELDS.length + 2];
            for (int i = 0; i < BUY_FIELDS.length; i++) {
                buy[i] = jsonValue(request, BUY_FIELDS[i]);
            }
            String today = serverTime();
            buy[BUY_FIELDS.length] = today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6, 8);
            buy[BUY_FIELDS.length + 1] = String.valueOf(fundBuyNumbers.incrementAndGet());
            buys.add(buy);
        } else if (telegram == 159) {
            java.util.regex.Matcher list = java.util.regex.Pattern.compile("\"delList\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(request);
            String ids = list.find() ? list.group(1) : "";
            buys.removeIf(buy -> ids.contains("\"" + buy[BUY_FIELDS.length + 1] + "\""));
        } else if (telegram == 154) {
            java.util.regex.Matcher list = java.util.regex.Pattern.compile("\"list\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(request);
            List<String> codes = new ArrayList<>();
            for (String code : (list.find() ? list.group(1) : "").split(",")) {
                if (!code.replaceAll("[\"\\s]", "").isEmpty()) codes.add(code.trim());
            }
            fundLists.put(jsonValue(request, "mem"), new String[] {jsonValue(request, "fsn"), String.join(",", codes)});
        } else if (telegram == 157) {
            for (String[] buy : buys) {
                items.append(items.length() == 0 ? "{" : ",{");
                for (int i = 0; i < BUY_FIELDS.length; i++) {
                    items.append("\"").append(BUY_FIELDS[i]).append("\":\"").append(buy[i]).append("\",");
                }
                items.append("\"buyDate\":\"").append(buy[BUY_FIELDS.length]).append("\",\"idx\":\"").append(buy[BUY_FIELDS.length + 1]).append("\"}");
            }
        }
        if (telegram == 104) { // the member's login (TelegramLoginSender.sendLogin; LoginHandler keeps its mem): the member of the uid and kind it names
            return "{\"code\":\"00000\",\"message\":\"成功\",\"mem\":\"M" + Integer.toHexString((jsonValue(request, "type") + ":" + jsonValue(request, "uid")).hashCode()) + "\"}";
        }
        if (telegram != 1 && telegram != 2 && (telegram < 154 || telegram > 161 || telegram == 158 || telegram == 160)) {
            return "{\"code\":\"99999\",\"message\":\"此服務未提供\"}"; // a telegram this stand-in does not keep
        }
        String reply = "{\"code\":\"00000\",\"message\":\"成功\"";
        String[] own = fundLists.getOrDefault(jsonValue(request, "mem"), new String[] {"", ""});
        if (telegram == 155) return reply + ",\"fsn\":\"" + own[0] + "\",\"list\":[" + own[1] + "]}";
        return telegram == 157 || telegram == 161 ? reply + ",\"fusn\":\"" + serverTime() + "\",\"item\":[" + items + "]}" : reply + "}";
    }
}
