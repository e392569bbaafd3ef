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
        } else if (func.equals("W7003")) {
            answer = ok(tradeLogin(params));
        } else if (func.equals("GETRANGE")) {
            answer = ok(rangeList(params));
        } else if (func.equals("SETGSTKS")) {
            answer = saveGroups(params);
        } else if (func.equals("W7004")) {
            answer = ok(changePassword(params));
        } else if (func.equals("GETMAIL") || func.equals("DELMAIL") || func.equals("SETMAILRD")) {
            answer = ok(mail(func, params, text));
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
     * Taiwan markets and the custom groups the last SETGSTKS saved (SYSGSN, GSTKS; empty before
     * any save, as for a first login).
     */
    String login(Params params) {
        String account = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        String guid = UUID.nameUUIDFromBytes(LegacyFrames.utf8(account + "/" + params.get("PID"))).toString();
        return "CODE=0\r\n"
                + "MSG=\r\n"
                + "USERID=" + account + "\r\n"
                + "GUID=" + guid + "\r\n"
                + "MARKET=01,02,03,04\r\n"
                + "SYSGSN=" + savedGroups[0] + "\r\n"
                + "GSTKS=" + savedGroups[1] + "\r\n";
    }

    /**
     * The trade login (W7003, securities.tpparser.W7003): the user line ("|>" fields: C the ID,
     * 3 a message, W the server check code) and one account line per kind the stand-in keeps
     * (8 type S stock, F futures, G foreign, E overseas futures; 9 branch, A account, K name),
     * all under the branch and account the request names (BID, AC; "9800"/"1234567" when the
     * login is by ID alone), the markets they trade in, the menus of the account and trading
     * areas (LIST, TLIST, FOLIST, GLIST) with each item's command for that account, the foreign
     * markets and the order kinds, then the result lines (CODE, MSG).
     */
    String tradeLogin(Params params) {
        String id = params.get("ID");
        String bid = params.get("BID").isEmpty() ? "9800" : params.get("BID");
        String ac = params.get("AC").isEmpty() ? "1234567" : params.get("AC");
        // R: the foreign quote modes (HKT, SST, UST; "0": the stand-in serves no foreign quotes)
        StringBuilder text = new StringBuilder("|>C" + id + "|>3login " + id + "|>W" + params.get("CHKCODE") + "|>RHKT=0,SST=0,UST=0");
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
        // the trading area's server function (TLIST: open orders with their change and cancel
        // commands), the futures/options and foreign tabs' queries (FOLIST, GLIST), each under its
        // own code, whose command queries that kind's account
        text.append("\r\nTLIST=委託刪改,@T3005;");
        text.append("\r\nFOLIST=期權委託查詢,@F3005;期權成交查詢,@F3031;期權未平倉查詢,@F3001;");
        text.append("\r\nGLIST=複委託委託查詢,@G3005;複委託庫存查詢,@G3001;");
        for (String func : ACCOUNT_QUERIES.keySet()) {
            text.append("\r\n@").append(func).append("=FUN=").append(func).append(";ID=").append(id)
                    .append(";BID=").append(bid).append(";AC=").append(ac).append(';');
        }
        for (String code : new String[] {"T3005", "F3005", "F3031", "F3001", "G3005", "G3001"}) {
            text.append("\r\n@").append(code).append("=FUN=W").append(code.substring(1)).append(";ID=").append(id)
                    .append(";BID=").append(bid).append(";AC=").append(ac).append(';');
        }
        // the foreign markets (TpParamParser "#MARK": code, name, currency), and the open/close
        // kinds of futures and options orders ("#F1OTRADE" ... "#OTRADE3": code, name)
        text.append("\r\n#MARK=US,美股,USD;HK,港股,HKD;");
        for (String kinds : new String[] {"#F1OTRADE", "#F2OTRADE", "#O1OTRADE", "#O2OTRADE", "#OTRADE0", "#OTRADE1", "#OTRADE2", "#OTRADE3"}) {
            text.append("\r\n").append(kinds).append("=0,新倉;1,平倉;2,自動;");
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

    /** The custom groups the last SETGSTKS saved: its GSN and its group line ("" before any save). */
    private volatile String[] savedGroups = {"", ""};

    /**
     * GETRANGE (QueryBuilder.buildRangeQuery: market and type "MMTT", fields, offset, count, as
     * values without a key): a page of the members of that market type, in the GETSTK form (the
     * header's second number the members in all), each quoted as GETSTK quotes it, under the
     * market and type asked. The stand-in has no member table: a type has ten members whose codes
     * follow from it. Type ZZ (indices): the market's index code with 00 to 09 (POW for 01, OTC
     * for 02, else the market); a numbered type NN: the four-digit codes (10+NN)01 to (10+NN)10,
     * as Taiwan codes are numbered by industry (from 51 for the OTC market 02), with the market's
     * suffix abroad (.SH 07, .SZ 08, .HK 09, .US 11 to 13).
     */
    byte[] rangeList(Params params) {
        String marketType = params.unnamed.isEmpty() ? "" : params.unnamed.get(0);
        String market = marketType.length() == 4 ? marketType.substring(0, 2) : "";
        String type = marketType.length() == 4 ? marketType.substring(2) : "";
        List<String> members = new ArrayList<>();
        for (int i = 0; i < 10 && !market.isEmpty(); i++) {
            if (type.equals("ZZ")) {
                members.add((market.equals("01") ? "POW" : market.equals("02") ? "OTC" : market) + String.format("%02d", i));
            } else if (type.matches("\\d\\d")) {
                String suffix = market.equals("07") ? ".SH" : market.equals("08") ? ".SZ" : market.equals("09") ? ".HK"
                        : market.compareTo("11") >= 0 && market.compareTo("13") <= 0 ? ".US" : "";
                members.add((10 + Integer.parseInt(type)) + String.format("%02d", (market.equals("02") ? 51 : 1) + i) + suffix);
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
     * "action@@serial@@date@@title@@attachment@@read" row a mail); DELMAIL drops and SETMAILRD
     * marks read each mail whose serial the request names.
     */
    private String mail(String func, Params params, String text) {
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
            rows.append("\r\n").append("@@").append(mail[0]).append("@@").append(serverTime().substring(0, 8))
                    .append("@@").append(mail[1]).append("@@0@@").append(mail[2]);
        }
        return "0,20," + box.size() + "," + unread + rows;
    }
}
