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
        } else if (func.isEmpty() && params.named.containsKey("IDX") && params.named.containsKey("NAME")) {
            answer = ok(searchList(params.get("NAME"), params.get("MARKET")));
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
        } else if (func.equals("GETNEWS")) {
            answer = ok(news(params));
        } else if (func.isEmpty() && params.unnamed.size() == 1 && params.unnamed.get(0).equals("AFList")) {
            answer = ok(fundList(params));
        } else if (func.isEmpty() && params.unnamed.size() == 1 && params.unnamed.get(0).equals("AFQuery")) {
            answer = ok(fundQuery(params));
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

    /** The columns of a GETTD page by its function (CODE), as the page's table heads them. */
    static final Map<String, String[]> DETAIL_COLUMNS = new LinkedHashMap<>();
    static {
        DETAIL_COLUMNS.put("LegalPerson", new String[] {"日期", "外資", "投信", "自營商", "合計"});
        DETAIL_COLUMNS.put("Margin", new String[] {"日期", "融資餘額", "融券餘額", "券資比(%)"});
        DETAIL_COLUMNS.put("Revenue", new String[] {"月份", "營收(千元)", "月增率(%)"});
        DETAIL_COLUMNS.put("Profile", new String[] {"代號", "市場", "參考價", "漲停價", "跌停價"});
        DETAIL_COLUMNS.put("HIGH", new String[] {"代號", "成交價", "漲跌", "最高價"});
        DETAIL_COLUMNS.put("LOW", new String[] {"代號", "成交價", "漲跌", "最低價"});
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
     * AFList (FondationQuery: "AFList;key=value;...", QueryBuilder.joinParams), in the JSON the
     * fund pages read: {"root":{"tcnts":all,"item":[{"stk","n","c1","c2","c3"}]}}, per fund its
     * code, name, currency (c1), net value (c2, 5 to 54.99 from the code) and that value's date
     * (c3, yyyy/MM/dd, the last weekday). The funds are those of "stks" (a comma list), else
     * those of company "ctype" (fundQuery's four per company) or, by "skey", the company funds
     * whose code or name holds it; "Page" (from 1) gives 20 of them, "pagecnts=0" all.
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
                    if (params.get("skey").isEmpty() ? cid.equals(params.get("ctype")) : (code + fundName(code)).contains(params.get("skey"))) {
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
}
