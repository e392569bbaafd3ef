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

    /** The orders accepted so far, one row each: branch+account, number, side, code, volume, price. */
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
        } else if (func.isEmpty() && params.unnamed.size() > 1 && params.unnamed.get(0).equals("GETTICK")) {
            func = "GETTICK";
            answer = ok(ticks(params.unnamed.get(1), params));
        } else if (func.isEmpty() && params.named.containsKey("IDX") && params.named.containsKey("NAME")) {
            answer = ok(searchList(params.get("NAME"), params.get("MARKET")));
        } else if (func.equals("W1001") || func.equals("W1101") || func.equals("W1601")) {
            answer = order(func, params);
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
        };
        return LegacyFrames.utf8(String.join("\u0002", fields) + "\u0003\u0002");
    }

    /**
     * A tick page (QueryBuilder.buildTickQuery: "GETTICK;code;market;IDX=first;COUNT=n;..."), in
     * the form QuoteParser.parseFlaggedQuoteRows reads: 12 bytes (first index, ticks in all, rows
     * in this reply, little-endian), then rows "HHmmss,bid,ask,deal,total volume,volume" split by
     * ';', newest first. The day holds ten ticks, one a minute up to the quote's time, each at the
     * quote's deal, best bid and ask; the last tick's total is the quote's volume.
     */
    byte[] ticks(String code, Params params) {
        Map<String, String> quote = new LinkedHashMap<>();
        for (String field : new String(quoteRecord(code, serverTime()), java.nio.charset.StandardCharsets.UTF_8).split("[\u0002\u0003]")) {
            if (!field.isEmpty()) {
                quote.put(field.substring(0, 1), field.substring(1));
            }
        }
        int first = params.get("IDX").isEmpty() ? 0 : Integer.parseInt(params.get("IDX"));
        int count = params.get("COUNT").isEmpty() ? 10 : Integer.parseInt(params.get("COUNT"));
        int all = 10;
        long total = Long.parseLong(quote.get("f"));
        String stamp = quote.get("4");
        int minuteOfDay = Integer.parseInt(stamp.substring(8, 10)) * 60 + Integer.parseInt(stamp.substring(10, 12));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < all; i++) {
            long volume = 1 + (code.hashCode() & 0x7fffffff) % (i + 7);
            if (i >= first && rows.size() < count) {
                int minute = ((minuteOfDay - i) % 1440 + 1440) % 1440;
                rows.add(String.format("%02d%02d%s,%s,%s,%s,%d,%d", minute / 60, minute % 60, stamp.substring(12, 14),
                        quote.get("b"), quote.get("a"), quote.get("c"), total, volume));
            }
            total = Math.max(0, total - volume);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[12];
        LegacyFrames.writeIntLE(head, 0, first);
        LegacyFrames.writeIntLE(head, 4, all);
        LegacyFrames.writeIntLE(head, 8, rows.size());
        out.write(head, 0, 12);
        byte[] body = LegacyFrames.utf8(String.join(";", rows));
        out.write(body, 0, body.length);
        return out.toByteArray();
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
            orders.add(new String[] {params.get("BID") + params.get("AC"), number, side, code, volume, params.get("ORDERPRICE")});
        }
        String text = "CODE=0\r\n"
                + "MSG=" + func + " accepted, order " + number + ": " + params.get("BID") + params.get("AC")
                + " " + side + " " + code + " " + volume + " @ " + params.get("ORDERPRICE") + "\r\n"
                + "CHKCODE=" + params.get("CHKCODE") + "\r\n";
        return ok(text);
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
                        html.append("<tr><td>").append(String.join("</td><td>", java.util.Arrays.copyOfRange(order, 1, order.length))).append("</td></tr>");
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
}
