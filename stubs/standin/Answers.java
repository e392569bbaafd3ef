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

    /** Answers a query or trade request by its function (FUN=). */
    public Answer answer(String text) {
        Params params = Params.parse(text);
        String func = params.get("FUN");
        Answer answer;
        if (func.equals("SYSLOGIN")) {
            answer = ok(login(params));
        } else if (func.equals("GETSTK")) {
            answer = ok(quotes(params.get("S")));
        } else if (func.equals("GETCHART2")) {
            answer = ok(chartBars(params));
        } else if (func.equals("GETFILE") && (params.unnamed.contains("ELIST") || params.unnamed.contains("PLIST"))) {
            answer = ok(overseasCatalog(params));
        } else if (func.equals("GETTICK")) {
            answer = ok(ticks(params));
        } else if (func.equals("GETNCEX")) {
            answer = ok(intradayBars(params));
        } else if (func.equals("GETOPTEX")) {
            answer = ok(optionTable(params));
        } else if (func.isEmpty() && params.named.containsKey("IDX") && params.named.containsKey("NAME")) {
            answer = ok(searchList(params.get("NAME"), params.get("MARKET")));
        } else if (func.equals("W1001") || func.equals("W1101") || func.equals("W1601")) {
            answer = order(func, params);
        } else if (func.equals("W2001")) {
            answer = cancel(params);
        } else if (func.equals("W6600")) {
            answer = ok(foreignItem(params));
        } else if (func.equals("W7003")) {
            answer = ok(tradeLogin(params));
        } else if (ACCOUNT_QUERIES.containsKey(func)) {
            answer = ok(accountQuery(func, params));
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
     * Taiwan markets and an empty custom-list state (SYSGSN, GSTKS), as for a first login.
     */
    String login(Params params) {
        String account = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        String guid = UUID.nameUUIDFromBytes(LegacyFrames.utf8(account + "/" + params.get("PID"))).toString();
        return "CODE=0\r\n"
                + "MSG=\r\n"
                + "USERID=" + account + "\r\n"
                + "GUID=" + guid + "\r\n"
                + "MARKET=01,02,03,04\r\n"
                + "SYSGSN=\r\n"
                + "GSTKS=\r\n";
    }

    /**
     * The trade login (W7003, securities.tpparser.W7003): the user line ("|>" fields: C the ID,
     * 3 a message, W the server check code) and one account line per kind the stand-in keeps
     * (8 type S stock, F futures, G foreign, E overseas futures; 9 branch, A account, K name),
     * all under the branch and account the request names (BID, AC; "9800"/"1234567" when the
     * login is by ID alone), the markets they trade in, then the result lines (CODE, MSG).
     */
    String tradeLogin(Params params) {
        String id = params.get("ID");
        String bid = params.get("BID").isEmpty() ? "9800" : params.get("BID");
        String ac = params.get("AC").isEmpty() ? "1234567" : params.get("AC");
        StringBuilder text = new StringBuilder("|>C" + id + "|>3login " + id + "|>W" + params.get("CHKCODE"));
        for (String type : new String[] {"S", "F", "G", "E"}) {
            text.append("\r\n|>8").append(type).append("|>9").append(bid).append("|>A").append(ac).append("|>K").append(id);
        }
        // the markets those accounts trade in (TpParamParser "#TRADE"): stock 01/02, futures and
        // options 03/04, foreign 09/11/12/13
        text.append("\r\n#TRADE=Y,01,02,03,04,09,11,12,13");
        // the account menu (AccountMenuHelper "LIST=name,@code;"), then each code's query command
        // for this account ("@code=command", read into the link table)
        text.append("\r\nLIST=");
        for (Map.Entry<String, String> query : ACCOUNT_QUERIES.entrySet()) {
            text.append(query.getValue()).append(",@").append(query.getKey()).append(';');
        }
        for (String func : ACCOUNT_QUERIES.keySet()) {
            text.append("\r\n@").append(func).append("=FUN=").append(func).append(";ID=").append(id)
                    .append(";BID=").append(bid).append(";AC=").append(ac).append(';');
        }
        return text.append("\r\nCODE=0\r\nMSG=login ").append(id).append("\r\n").toString();
    }

    /**
     * The stock search (QueryBuilder.buildIndexQuery: "IDX=..;F=..;NAME=keyword;MARKET=..;", sent
     * without a FUN= name), in the list form QuoteParser.parseQuoteList reads: 8 bytes (items in
     * all, items in this reply), then per item "0code,1market,2type,3name" ended by 0x01. The
     * stand-in has no name table, so a keyword matches the one code it spells, in the market asked
     * (a single market code) or the one its suffix gives.
     */
    byte[] searchList(String keyword, String market) {
        String code = keyword.trim();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        int count = code.isEmpty() ? 0 : 1;
        LegacyFrames.writeIntLE(head, 0, count);
        LegacyFrames.writeIntLE(head, 4, count);
        out.write(head, 0, 8);
        if (count > 0) {
            String item = "0" + code + ",1" + (market.length() == 2 ? market : marketOf(code)) + ",2" + "01" + ",3" + code + "\u0001";
            byte[] record = LegacyFrames.utf8(item);
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /**
     * GETSTK: 8 bytes (items in this reply, items in all, little-endian), then one record per
     * code of "S=" (comma list).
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
            byte[] record = quoteRecord(code, stamp);
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /**
     * One quote record: "tag+value" fields split by 0x02 and ended by 0x03 0x02. The reference
     * price (10 to 499) comes from the code's hash, the last deal lies up to five ticks from it,
     * limits are +-10 % on the tick, and five bid and ask levels one tick apart.
     */
    public byte[] quoteRecord(String code, String stamp) {
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
        BigDecimal tick = tick(yClose);
        BigDecimal deal = yClose.add(tick.multiply(BigDecimal.valueOf((hash / 7) % 11 - 5)));
        BigDecimal up = floorToTick(yClose.multiply(new BigDecimal("1.1")));
        BigDecimal down = ceilToTick(yClose.multiply(new BigDecimal("0.9")));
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
                "2" + "01",
                "3" + code,
                "4" + stamp,
                "K" + "1000",
                "g" + price(yClose),
                "j" + price(yClose),
                "d" + price(deal.max(yClose)),
                "e" + price(deal.min(yClose)),
                "c" + price(deal),
                "b" + price(deal),
                "a" + price(deal.add(tick)),
                "f" + (1 + hash % 9999),
                "G" + (1 + hash % 9999) * (hash % 10) / 10,
                "h" + price(up),
                "i" + price(down),
                "r" + bids,
                "s" + asks,
                "R" + productStatus(code),
        };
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
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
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
        String number = String.format("S%05d", orderNumbers.incrementAndGet());
        synchronized (orders) {
            orders.add(new String[] {params.get("BID") + params.get("AC"), number, side, code, volume, params.get("ORDERPRICE"), "委託成功"});
        }
        String text = "CODE=0\r\n"
                + "MSG=" + func + " accepted, order " + number + ": " + params.get("BID") + params.get("AC")
                + " " + side + " " + code + " " + volume + " @ " + params.get("ORDERPRICE") + "\r\n"
                + "CHKCODE=" + params.get("CHKCODE") + "\r\n";
        Answer answer = ok(text);
        if (!func.equals("W1601")) {
            // the order report the trade connection pushes (type 107), as CertActiveHandler reads it
            answer.report = new String[] {"@" + params.get("PID"), params.get("ID"), "TYPE=ORDER;TIME=" + serverTime()
                    + ";ORDERNO=" + number + ";BS=" + side + ";MSG=" + func + " order " + number + ": " + params.get("BID")
                    + "-" + params.get("AC") + " " + side + " " + code + " " + volume + " @ " + params.get("ORDERPRICE") + ";"};
        }
        return answer;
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

    /**
     * A foreign item (W6600, securities.tpparser.GoItemParser reads the second line's "|>"
     * fields): 0 code and 1 name (the stand-in has no name table: the code the request names in
     * GSTOCKID), 2 market (MARK), 3 currency (USD for a US market, else HKD), J settlement
     * currencies (that one or TWD), C reference price
     * from the code as for quotes, D/E limits +-10 %, B the tick rule "low,high,tick" of that
     * band, M the request's check code. K (quote code) stays empty: no foreign quotes are served.
     */
    String foreignItem(Params params) {
        String code = params.get("GSTOCKID");
        String market = params.get("MARK");
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
        String up = price(floorToTick(yClose.multiply(new BigDecimal("1.1"))));
        String down = price(ceilToTick(yClose.multiply(new BigDecimal("0.9"))));
        String currency = market.startsWith("US") ? "USD" : "HKD";
        return "CODE=0\r\n|>0" + code + "|>1" + code + "|>2" + market + "|>3" + currency + "|>J" + currency + ";TWD"
                + "|>B" + down + "," + up + "," + tick(yClose).toPlainString() + "|>C" + price(yClose) + "|>D" + up
                + "|>E" + down + "|>M" + params.get("CHKCODE") + "\r\n";
    }

    /**
     * An account query (W3001 inventory, W3005 orders, W3031 deals, W3035 settlement), as the
     * account pages read it (TpParamParser): the page's HTML (one line, "HTML=") and the result
     * lines. The stand-in fills no order, so only the order query has rows: the orders it
     * accepted for the account the request names (BID, AC); the others show their header alone.
     */
    String accountQuery(String func, Params params) {
        StringBuilder html = new StringBuilder("<h3>" + ACCOUNT_QUERIES.get(func) + " " + params.get("BID") + "-" + params.get("AC") + "</h3><table>");
        if (func.equals("W3005")) {
            html.append("<tr><th>委託書號</th><th>買賣</th><th>股票</th><th>股數</th><th>價格</th></tr>");
            synchronized (orders) {
                for (String[] order : orders) {
                    if (order[0].equals(params.get("BID") + params.get("AC"))) {
                        html.append("<tr><td>").append(String.join("</td><td>", java.util.Arrays.copyOfRange(order, 1, order.length)));
                        // an open order's row carries its command ($SS: text, number, code, volume, unit, cancel only N, date, branch)
                        if (order[6].equals("委託成功")) {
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

    /** Server time as the session frame and quote dates carry it. */
    public static String serverTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /** Market type by the code's suffix, as PublishTelegram.groupStocksByMarket splits them. */
    static String marketOf(String code) {
        if (code.contains(".SH") || code.contains(".SZ")) {
            return "07";
        } else if (code.contains(".HK")) {
            return "09";
        } else if (code.contains(".US")) {
            return "11";
        } else if (code.contains(".IF") || code.contains(".IO")) {
            return "10";
        }
        return "01";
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
     * The product status a quote carries ("R", decimal bits, as QuoteParser reads it): bit 0x4000
     * marks odd-lot trading, which a listed or OTC stock (market 01/02, a four-digit code, or its
     * ".OD" odd-lot code) has; other items carry no bit.
     */
    static long productStatus(String code) {
        String base = code.endsWith(".OD") ? code.substring(0, code.length() - 3) : code;
        return base.matches("\\d{4}") && marketOf(base).equals("01") ? 0x4000L : 0L;
    }

    /** The overseas lists' version: a list asked for with it is current (status 0, no data). */
    static final String OVERSEAS_CATALOG_VERSION = "20260101000000";

    /**
     * The overseas futures (ELIST) and options (PLIST) lists that the overseas menus download
     * from server "E" (QueryBuilder.buildFileDownload: "FUN=GETFILE;name;version;DIR=..;.txt;"),
     * in the form QuoteParser.parsePacketHeader reads: name (21 bytes), version (15 bytes), size
     * (little-endian), status (1: the data follows; 0: the version asked for is current, the
     * app keeps its copy), data. The data is the catalog form CatalogManager.loadCatalog reads:
     * "#EMARK=exchange,name;..." then "exchange=Y,product,name,market;..." per exchange.
     */
    byte[] overseasCatalog(Params params) {
        String name = params.unnamed.contains("ELIST") ? "ELIST" : "PLIST";
        String data = name.equals("ELIST")
                ? "#EMARK=CME,芝加哥商業交易所;SGX,新加坡交易所\r\n"
                        + "CME=Y,NQ,小那斯達克,NQ;Y,YM,小道瓊,YM;Y,ES,小S&P500,ES\r\n"
                        + "SGX=Y,TW,摩台指,TW;Y,CN,富時中國A50,CN\r\n"
                : "#EMARK=CME,芝加哥商業交易所\r\n"
                        + "CME=Y,ES,S&P500選擇權,ES;Y,NQ,那斯達克選擇權,NQ\r\n";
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
     * reads: 12 bytes (index of the first tick sent, ticks in all, ticks sent), then one row per
     * tick, newest first, split by ';': time HHmmss, buy, sell, deal, total volume, flag, and for
     * an odd-lot code (".OD") its single volume. The day has one tick a minute from 09:00 to 13:30;
     * prices lie within five ticks of the code's reference price (as for quotes) and come from
     * code and minute, so a tick is always the same.
     */
    byte[] ticks(Params params) {
        String code = params.get("ID");
        int total = 271;
        String index = params.get("IDX");
        int first = index.isEmpty() || index.startsWith("-") ? total - 1 : Math.min(Integer.parseInt(index), total - 1);
        String digits = params.get("COUNT").replaceAll("[^0-9]", "");
        int count = Math.min(digits.isEmpty() ? 100 : Integer.parseInt(digits), first + 1);
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
        BigDecimal tick = tick(yClose);
        long[] volumes = new long[total];
        long sum = 0;
        for (int i = 0; i < total; i++) {
            sum += 1 + ((code + i).hashCode() & 0x7fffffff) % 50;
            volumes[i] = sum;
        }
        StringBuilder rows = new StringBuilder();
        for (int i = first; i > first - count; i--) {
            int seed = (code + i).hashCode() & 0x7fffffff;
            BigDecimal deal = yClose.add(tick.multiply(BigDecimal.valueOf(seed % 11 - 5)));
            String time = String.format("%02d%02d00", 9 + i / 60, i % 60);
            rows.append(time).append(',').append(price(deal.subtract(tick))).append(',').append(price(deal)).append(',')
                    .append(price(deal)).append(',').append(volumes[i]).append(",0");
            if (code.endsWith(".OD")) {
                rows.append(',').append(volumes[i] - (i == 0 ? 0 : volumes[i - 1]));
            }
            rows.append(';');
        }
        byte[] text = LegacyFrames.utf8(rows.toString());
        byte[] reply = new byte[12 + text.length];
        LegacyFrames.writeIntLE(reply, 0, first);
        LegacyFrames.writeIntLE(reply, 4, total);
        LegacyFrames.writeIntLE(reply, 8, count);
        System.arraycopy(text, 0, reply, 12, text.length);
        return reply;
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

    /** One option's quote in the T table: its price as deal, buy a point under, sell a point over. */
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
        int hash = code.hashCode() & 0x7fffffff;
        BigDecimal yClose = BigDecimal.valueOf(10 + hash % 490);
        BigDecimal tick = tick(yClose);
        StringBuilder bars = new StringBuilder();
        for (int i = first; i < 271; i++) {
            int seed = (code + i).hashCode() & 0x7fffffff;
            String deal = price(yClose.add(tick.multiply(BigDecimal.valueOf(seed % 11 - 5))));
            bars.append(bars.length() == 0 ? "" : "\n").append(i).append(',').append(deal).append(',').append(deal).append(',')
                    .append(deal).append(',').append(deal).append(',').append(1 + seed % 50);
        }
        String text = "S=" + code + "\u0002D=" + serverTime().substring(0, 8) + "\u0002B=109001330\u0002O=Y\u0002C=" + bars;
        byte[] body = LegacyFrames.utf8(text);
        byte[] reply = new byte[4 + body.length];
        System.arraycopy(body, 0, reply, 4, body.length);
        return reply;
    }
}
