/*
 * Builds outgoing Message2 requests for a socket-based network layer and hands each one to
 * NetworkManager.sendRequest, returning the id that call gives back. The send methods each fill
 * token, topic, host, user, port, body and listener in their own way: push subscriptions, query
 * requests, HTTP-style RDX text and binary header packets. The routing helpers turn a stock code
 * suffix, a two-digit market code or a MarketName, plus a quote/push flag, into a socket key. They
 * read the mode strings in CommonInfo and NetworkManager.hasSocket to do this. groupStocksByMarket
 * feeds mergeStocksByServiceType, which buckets codes into market rows and then merges rows that
 * resolve to the same key. The only state is the single shared instance from getInstance.
 */
package com.drateto.telegram.publish;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;

import app.telegram.TelegramLoginSender;
import app.telegram.TelegramPacketBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.net.AppLog;
import app.net.Listener;
import app.net.Message2;
import app.net.NetworkManager;
import app.net.Packet;

/**
 * 要求透過socket 所發出去的相關telegram
 *
 */

public class PublishTelegram {

    /**
     * Created lazily by getInstance. The class has no other fields, so every caller shares this
     * one stateless object.
     */
    private static PublishTelegram instance;
    
    /**
     * 需要律定各個message的貨是那種型態的資訊
     */
    public enum MarketName {
        /**
         * getMarketServiceType only changes the key for HK, CN, US and OSF. TW and SUBBROKERAGE
         * keep the default S (quote) or P (push).
         */
        TW,
        HK,
        CN,
        OSF, // 大陸期貨市場
        US,
        SUBBROKERAGE // 子券商市場
    }

    /**
     * 取得唯一實體.
     *
     * @return 唯一實體
     */
    public static synchronized PublishTelegram getInstance() {
        // getInstance is synchronized, so two threads cannot both see null here and build two
        // instances.
        if (PublishTelegram.instance == null) {
            PublishTelegram.instance = new PublishTelegram();
        }
        return PublishTelegram.instance;
    }
    
    /**
     * 清除所有訂閱sytd資訊.
     *
     * @param socketKey socket channel key
     * @return packet id
     */
    public int sendClearMessage(String socketKey){    	
    	// A null request makes sendPushMessage take its clear branch instead of building a code
    	// list.
    	return sendPushMessage(socketKey,null);
    }

    /**
     * 傳送資料.
     *
     * @param socketKey     socket channel key
     * @param requestString 訂閱請求字串
     * @return packet id
     */
    public int sendPushMessage(String socketKey, String requestString) {

        final Message2 message = new Message2();
        message.token = socketKey;
        message.topic = "PUSH_SERVER";
        String[] s = null;
        StringBuilder sb = new StringBuilder();
        // The string is split only when it is non-empty. For example "2330,2317" becomes
        // ["2330","2317"], and the host is then "2330\r\n2317\r\n".
        if (requestString != null && !requestString.equals("")) {
            s = requestString.split(",");
        }
        // Null means clear all (host "$CLEAR$", port 1). An empty string falls to the else branch
        // with s still null, so the loop is skipped and an empty list is sent.
        if (requestString == null) {
            message.host = "$CLEAR$";
            message.port = 1;
        } else {

            // 新的telegram 格式, 每一筆檔次最後會用換行做區隔
            if (s != null) {
                for (String temp : s) {
                    if (temp != null) {
                        sb.append(temp);
                        sb.append("\r\n");
                    }// end if
                }// end for loop
            }
            message.host = sb.toString();
            // The list form is sent with port 3, while the clear branch above uses port 1.
            message.port = 3;
        }// end if
        // User "STKEX" is set for both the clear and the list form.
        message.user = "STKEX";
        // The id from NetworkManager is returned unchanged. Nothing here checks whether sending
        // worked.
        int packetid = NetworkManager.getInstance().sendRequest(message);
        return packetid;

    }// end method

    /**
     * 將訂閱的證券代碼依不同市場別設定旗標.
     *
     * @param stocks 證券代碼
     * @return 證券代碼
     */
    public String[][] groupStocksByMarket(String[] stocks) {
        // Each row is {market code, comma-joined codes, "NO"}. The rows are 01 (default), 07
        // (.SH/.SZ), 09 (.HK), 11 (.US) and 10 (.IF/.IO). These first cells are codes that
        // getCodeServiceType recognises. The third cell is never changed here.
        String[][] group = new String[][]{new String[]{"01", "", "NO"},
                new String[]{"07", "", "NO",},
                new String[]{"09", "", "NO",},
                new String[]{"11", "", "NO",},
                new String[]{"10", "", "NO",}};


        // stocks itself must be non-null, but null entries are skipped. Suffixes are matched with
        // indexOf anywhere in the code, in the order SH/SZ, HK, US, IF/IO. For example
        // ["2330","600000.SH","0700.HK"] gives row0 "2330,", row1 "600000.SH," and row2
        // "0700.HK,". Each filled row keeps a trailing comma.
        for (int i = 0; i < stocks.length; i++) {
            if (stocks[i] == null) {
                continue;
            }
            if (stocks[i].indexOf(".") > -1) {
                if (stocks[i].indexOf(".SH") > -1 || stocks[i].indexOf(".SZ") > -1) {
                    group[1][1] += stocks[i] + ",";
                } else if (stocks[i].indexOf(".HK") > -1) {
                    group[2][1] += stocks[i] + ",";
                } else if (stocks[i].indexOf(".US") > -1) {
                    group[3][1] += stocks[i] + ",";
                } else if (stocks[i].indexOf(".IF") > -1 || stocks[i].indexOf(".IO") > -1) {
                    group[4][1] += stocks[i] + ",";
                } else {
                    // A dotted code with no known suffix goes to the 01 row, the same as a code
                    // with no dot.
                    group[0][1] += stocks[i] + ",";
                }
            } else {
                group[0][1] += stocks[i] + ",";
            }
        }

        return group;
    }

    /**
     * 將訂閱的證券代碼依不同市場別且相同socket設定旗標.
     *
     * @param stocks 證券代碼
     * @param b      判斷是Q or P
     * @return 證券代碼
     */
    public String[][] mergeStocksByServiceType(String[] stocks, boolean b) {
        String[][] group = groupStocksByMarket(stocks);

        int i = 0;
        String[][] newStocks = null;

        HashMap<String, String[]> hm2 = new HashMap<String, String[]>();

        for (i = 0; i < group.length; i++) {
            // Rows whose code list is still empty are skipped, so they never reach the result.
            if (group[i][1].length() > 0) {
                // The row's market code is routed, not the stocks. For example, with b true,
                // chinaStockMode "1" and no SSQ socket, row 07 falls back to S. Row 01 also gives
                // S, so the two rows merge.
                String getServiceType = getCodeServiceType(group[i][0], b);
                if (hm2.containsKey(getServiceType)) {
                    String[] data = hm2.get(getServiceType);
                    // Merging appends into the first row's array in place, so that array from
                    // groupStocksByMarket is changed and keeps the first row's market code. For
                    // example, "2330," plus "600000.SH," becomes "2330,600000.SH,".
                    data[1] += group[i][1];
                } else {
                    // The row array itself is stored, not a copy, which is why the append above
                    // changes it.
                    hm2.put(getServiceType, group[i]);
                }
            }
        }

        // The output order follows HashMap iteration, not market order, so callers should not rely
        // on row positions. Input with no usable codes gives a zero-length array.
        newStocks = new String[hm2.size()][];
        i = 0;

        Iterator itr = hm2.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            newStocks[i] = (String[]) entry.getValue();
            i++;
        }

        return newStocks;
    }

    /**
     * 依不同市場代碼得到不同socketkey.
     *
     * @param stockCode 證券代碼
     * @param b         判斷是Q or P
     * @return socketkey
     */
    public String getExchangeServiceType(String stockCode, boolean b) {
        // The default is S for quote and P for push. A code without ".", or with an unknown
        // suffix, returns that default.
        String socketkey = "S";

        if (b == false) {
            socketkey = "P";
        }

        if (stockCode.indexOf(".") > -1) {
            if (stockCode.indexOf(".SH") > -1 || stockCode.indexOf(".SZ") > -1) {
                if (b == false) {
                    // CommonInfo.chinaStockMode picks the CN socket family: "1" gives the SS* keys and "2"
                    // gives the DSS* keys. Any other value gives "" on the P side.
                    if (CommonInfo.chinaStockMode.equals("1")) {
                        socketkey = "SSP";
                    } else if (CommonInfo.chinaStockMode.equals("2")) {
                        socketkey = "DSSP";
                    } else {
                        socketkey = "";
                    }
                } else {
                    if (CommonInfo.chinaStockMode.equals("1")) {
                        socketkey = "SSQ";
                    } else if (CommonInfo.chinaStockMode.equals("2")) {
                        socketkey = "DSSQ";
                    } else {
                        socketkey = "NOCN";
                    }
                    // The quote-side key is kept only when NetworkManager has a socket for it;
                    // otherwise it falls back to S. The NOCN marker is returned as it is, without
                    // that fallback. The push side never checks hasSocket.
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket && !socketkey.equals("NOCN")) {
                        socketkey = "S";
                    }
                }
            } else if (stockCode.indexOf(".HK") > -1) {
                if (b == false) {
                    if (CommonInfo.hkStockMode.equals("1")) {
                        socketkey = "HKP";
                    } else if (CommonInfo.hkStockMode.equals("2")) {
                        socketkey = "DHKP";
                    } else {
                        socketkey = "";
                    }
                } else {
                    if (CommonInfo.hkStockMode.equals("1")) {
                        socketkey = "HKQ";
                    } else if (CommonInfo.hkStockMode.equals("2")) {
                        socketkey = "DHKQ";
                    } else {
                        socketkey = "NOHK";
                    }

                    // Same rule as the CN branch: a missing HKQ or DHKQ socket falls back to S,
                    // while NOHK is returned unchanged.
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket && !socketkey.equals("NOHK")) {
                        socketkey = "S";
                    }
                }
            } else if (stockCode.indexOf(".US") > -1) {
                if (b == false) {
                    if (CommonInfo.usStockMode.equals("1")) {
                        socketkey = "USP";
                    } else if (CommonInfo.usStockMode.equals("2")) {
                        socketkey = "DUSP";
                    } else {
                        socketkey = "";
                    }
                } else {
                    if (CommonInfo.usStockMode.equals("1")) {
                        socketkey = "USQ";
                    } else if (CommonInfo.usStockMode.equals("2")) {
                        socketkey = "DUSQ";
                    } else {
                        socketkey = "NOUS";
                    }

                    // Same rule again for US: a missing USQ or DUSQ socket falls back to S, while
                    // NOUS is kept.
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket && !socketkey.equals("NOUS")) {
                        socketkey = "S";
                    }
                }
            } else if (stockCode.indexOf(".IF") > -1 || stockCode.indexOf(".IO") > -1) {
                // For futures suffixes, the quote side uses E only when that socket exists,
                // otherwise S. The push side returns e without any check.
                if (b == true) {
                    socketkey = "E";
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket) {
                        socketkey = "S";
                    }
                } else {
                    socketkey = "e";
                }
            }
        }

        return socketkey;

    }

    /**
     * 依不同市場代碼得到不同socketkey.
     *
     * @param stockCode 證券代碼
     * @param b         判斷是Q or P
     * @return socketkey
     */
    public String getCodeServiceType(String stockCode, boolean b) {

        // The input is a market code such as the first cells from groupStocksByMarket. Only the
        // first "STK" is removed, and the rest is cut to two characters. For example "STK0712"
        // becomes "0712" and then "07", which takes the CN branch.
        String socketkey = "";

        if (b == true) {
            socketkey = "S";
        } else {
            socketkey = "P";
        }

        try {
            stockCode = stockCode.replaceFirst("STK", "");
            if (stockCode.length() > 2) {
                stockCode = stockCode.substring(0, 2);
            }

            // 07, 08, 46, 47 and 48 map to CN; 09 and 49 to HK; 11, 12, 13 and 50 to US; 10 to
            // futures. Any other code keeps S or P.
            if (stockCode.equalsIgnoreCase("07") || stockCode.equalsIgnoreCase("08")
                    || stockCode.equalsIgnoreCase("46") || stockCode.equalsIgnoreCase("47") || stockCode.equalsIgnoreCase("48")) {
                if (!b) {
                    if (CommonInfo.chinaStockMode.equals("1")) {
                        socketkey = "SSP";
                    } else if (CommonInfo.chinaStockMode.equals("2")) {
                        socketkey = "DSSP";
                    } else {
                        socketkey = "";
                    }
                } else {
                    if (CommonInfo.chinaStockMode.equals("1")) {
                        socketkey = "SSQ";
                    } else if (CommonInfo.chinaStockMode.equals("2")) {
                        socketkey = "DSSQ";
                    } else {
                        socketkey = "NOCN";
                    }
                    // A missing CN quote socket falls back to S, but NOCN is returned as it is.
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket && !socketkey.equals("NOCN")) {
                        socketkey = "S";
                    }
                }//end if

            } else if (stockCode.equalsIgnoreCase("09") || stockCode.equalsIgnoreCase("49")) {
                if (!b) {
                    if (CommonInfo.hkStockMode.equals("1")) {
                        socketkey = "HKP";
                    } else if (CommonInfo.hkStockMode.equals("2")) {
                        socketkey = "DHKP";
                    } else {
                        socketkey = "";
                    }
                } else {
                    if (CommonInfo.hkStockMode.equals("1")) {
                        socketkey = "HKQ";
                    } else if (CommonInfo.hkStockMode.equals("2")) {
                        socketkey = "DHKQ";
                    } else {
                        socketkey = "NOHK";
                    }

                    // A missing HK quote socket falls back to S, but NOHK is kept.
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket && !socketkey.equals("NOHK")) {
                        socketkey = "S";
                    }
                }//end if
            } else if (stockCode.equalsIgnoreCase("11") || stockCode.equalsIgnoreCase("12") || stockCode.equalsIgnoreCase("13") || stockCode.equalsIgnoreCase("50")) {
                if (!b) {
                    if (CommonInfo.usStockMode.equals("1")) {
                        socketkey = "USP";
                    } else if (CommonInfo.usStockMode.equals("2")) {
                        socketkey = "DUSP";
                    } else {
                        socketkey = "";
                    }
                } else {
                    if (CommonInfo.usStockMode.equals("1")) {
                        socketkey = "USQ";
                    } else if (CommonInfo.usStockMode.equals("2")) {
                        socketkey = "DUSQ";
                    } else {
                        socketkey = "NOUS";
                    }
                    // A missing US quote socket falls back to S, but NOUS is kept.
                    boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                    if (!checkHasSocket && !socketkey.equals("NOUS")) {
                        socketkey = "S";
                    }
                }
            } else if (stockCode.equalsIgnoreCase("10")) {
                // Unlike getExchangeServiceType, code 10 returns E or e without checking
                // hasSocket.
                if (b == true) {
                    socketkey = "E";
                } else {
                    socketkey = "e";
                }

            }
        } catch (Exception e) {
            // A null stockCode throws inside the try. The trace is printed and the S or P default
            // set above is returned.
            e.printStackTrace();
        }
        return socketkey;
    }

    /**
     * Routes by MarketName rather than by code. Unlike the code-based helpers, an unknown mode on
     * the quote side gives S instead of a NO* marker. The push side still gives "" for an unknown
     * mode.
     */
    public String getMarketServiceType(MarketName e, boolean b) {

        /** 依不同市場代碼得到不同socketkey */
        String socketkey = "";

        if (b == true) {
            socketkey = "S";
        } else {
            socketkey = "P";
        }

        // A null market returns the S or P default at once.
        if (e == null) {
            if (b == true) {
                socketkey = "S";
            } else {
                socketkey = "P";
            }
            return socketkey;
        }

        if (e == PublishTelegram.MarketName.HK) {
            if (b == true) {
                if (CommonInfo.hkStockMode.equals("1")) {
                    socketkey = "HKQ";
                } else if (CommonInfo.hkStockMode.equals("2")) {
                    socketkey = "DHKQ";
                } else {
                    socketkey = "S";
                }

                // Every HK quote key, including the S from an unknown mode, falls back to S when
                // its socket is missing.
                boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                if (!checkHasSocket) {
                    socketkey = "S";
                }
            } else {
                if (CommonInfo.hkStockMode.equals("1")) {
                    socketkey = "HKP";
                } else if (CommonInfo.hkStockMode.equals("2")) {
                    socketkey = "DHKP";
                } else {
                    socketkey = "";
                }
            }
        } else if (e == PublishTelegram.MarketName.CN) {
            if (b == false) {
                if (CommonInfo.chinaStockMode.equals("1")) {
                    socketkey = "SSP";
                } else if (CommonInfo.chinaStockMode.equals("2")) {
                    socketkey = "DSSP";
                } else {
                    socketkey = "";
                }
            } else {
                if (CommonInfo.chinaStockMode.equals("1")) {
                    socketkey = "SSQ";
                } else if (CommonInfo.chinaStockMode.equals("2")) {
                    socketkey = "DSSQ";
                } else {
                    socketkey = "S";
                }
                // CN quote keys fall back to S the same way when no socket exists.
                boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                if (!checkHasSocket) {
                    socketkey = "S";
                }
            }
        } else if (e == PublishTelegram.MarketName.US) {
            if (b == true) {
                if (CommonInfo.usStockMode.equals("1")) {
                    socketkey = "USQ";
                } else if (CommonInfo.usStockMode.equals("2")) {
                    socketkey = "DUSQ";
                } else {
                    socketkey = "S";
                }
                // US quote keys fall back to S the same way when no socket exists.
                boolean checkHasSocket = NetworkManager.getInstance().hasSocket(socketkey);
                if (!checkHasSocket) {
                    socketkey = "S";
                }
            } else {
                if (CommonInfo.usStockMode.equals("1")) {
                    socketkey = "USP";
                } else if (CommonInfo.usStockMode.equals("2")) {
                    socketkey = "DUSP";
                } else {
                    socketkey = "";
                }
            }
        } else if (e == PublishTelegram.MarketName.OSF) {
            // 大陸期貨市場
            if (b == true) {
                // OSF returns E or e without any hasSocket check.
                socketkey = "E";
            } else {
                socketkey = "e";
            }
        }


        return socketkey;

    }

    /**
     * 送出 Braum 的相關資訊.
     *
     * @param h    封包Header
     * @param reqr 要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendBraumRequest(Message2.Header2 h, Listener reqr) {
        // The -1 start value is always replaced by the return of sendRequest below.
        int packetSequence = -1;
        if (h != null) {
            AppLog.log("Braum===>" + h.toString());
        }
        // The token and topic are fixed, and the host is taken from the header's request field.
        final Message2 message = new Message2();
        message.token = "braum";
        message.topic = "BRAUM_SERVER";
        message.header = h;
        message.host = h.request;
        // 取得 sequence id
        int retries = NetworkManager.getInstance().nextSequence();
        // The same sequence value is stored in retries and passed to the packet builder, so the
        // message and its body carry the same number.
        message.retries = retries;
        // 取得實際要傳送的封包
        message.body = TelegramLoginSender.buildPacket(message.header.id, message.header.ver, message.header.request, retries, (byte) 0, (byte) 0);
        message.listener = reqr;

        // 取得對主機傳送序號
        packetSequence = NetworkManager.getInstance().sendRequest(message);

        return packetSequence;

    }

    /**
     * 送出 RDX 的query 有關 Post的資訊.
     *
     * @param queryString 傳送的RDX的query字串
     * @param cmd         送出的命令是使用get or post
     * @param reqr        傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendRdxQuery(String queryString, String cmd, Listener reqr) {
        final Message2 message = new Message2();
        message.token = "RDXQueryPush";
        message.topic = "RDX_D2Q_SERVICE";
        // Only the exact string "POST" selects POST. Any other value, null included, sends a GET.
        if (cmd != null && cmd.equals("POST")) {
            // The query is split at the first "?" into path and body, so "api/q?a=1" gives path
            // "api/q" and body "a=1". A POST query must contain "?", or strAry[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] strAry = queryString.split("\\?", 2);
            String sqlStr = strAry[1];
            // Content-Length is the length of the array that AppConfigHelper.toUtf8Bytes returns
            // for the body, not the body's character count.
            message.host = "POST /" + strAry[0] + " HTTP/1.1\r\nContent-Length:" + AppConfigHelper.toUtf8Bytes(sqlStr).length + "\r\n\r\n" + sqlStr;
        } else {
            // GET puts the whole query string, including any "?" part, into the request line.
            message.host = "GET /" + queryString + " HTTP/1.1\r\n\r\n";
        }
        message.listener = reqr;
        int packetid = NetworkManager.getInstance().sendRequest(message);

        return packetid;
    }

    /**
     * 使用GET 取得相關定義.
     *
     * @param queryStr 傳送的RDXquery字串
     * @param reqr     傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendRdxGetQuery(String queryStr, Listener reqr) {
        return this.sendRdxQuery(queryStr, "GET", reqr);
    }

    /**
     * 送出Mtf 的相關資訊.
     *
     * @param h    封包Header
     * @param reqr 要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendMtfRequest(Message2.Header2 h, Listener reqr) {

        // Follows the same steps as sendBraumRequest, but with TelegramPacketBuilder, a different
        // token and topic, no log and no host.
        final Message2 message = new Message2();
        message.token = "tfb";
        message.topic = "MTF_SERVER";
        message.header = h;
        // 取得 sequence id
        int retries = NetworkManager.getInstance().nextSequence();
        message.retries = retries;
        // 取得實際要傳送的封包
        message.body = TelegramPacketBuilder.buildPacket(message.header.id, message.header.ver, message.header.request,
                retries, (byte) (0), (byte) 0);
        message.listener = reqr;
        // 取得對主機傳送序號
        int packetid = NetworkManager.getInstance().sendRequest(message);
        return packetid;

    }

    /**
     * 發出RDX合併後的RDT資訊.
     *
     * @param qstring 要傳送的字串內容
     * @param reqr    傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendRdxMergePush(String qstring, Listener reqr) {

        // A merge push is sendRdxPush with useBatchQuery false, which selects
        // RDX_PUSH_MERGE_SERVICE.
        return this.sendRdxPush(qstring, false, reqr);
    }

    /**
     * 發出RDX一般下的RDT資訊.
     *
     * @param qstring       要傳送的字串內容
     * @param useBatchQuery 是否使用批次服務發出RDT資訊
     * @param reqr          傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendRdxPush(String qstring, boolean useBatchQuery, Listener reqr) {
        final Message2 message = new Message2();
        message.token = "RDXQueryPush";
        if (useBatchQuery == true) {
            message.topic = "RDX_PUSH_BATCH_SERVICE";
        } else {
            message.topic = "RDX_PUSH_MERGE_SERVICE";
        }

        message.host = qstring;
        message.listener = reqr;
        int packetid = NetworkManager.getInstance().sendRequest(message);
        return packetid;
    }

    /**
     * 使用url Service query 的相關資訊.
     *
     * @param packetToken 要取得傳送主機id
     * @param query       query字串
     * @param user        傳送者的user帳號
     * @param reqr        傳送者的相關監聽者  要求主機回覆訊息定義
     * @param version     傳送者的version目前傳送的值
     * @return 傳送序號
     */
    public int sendQuery(String packetToken, String query, String user, Listener reqr, int version) {

        // An unknown socket token falls back to S before the message is built.
        if (!NetworkManager.getInstance().hasSocket(packetToken)) {
            packetToken = "S";
        }
        final Message2 message = new Message2();
        message.token = packetToken;
        message.topic = "QUERY_SERVER";
        // The version comes from the caller here, while sendRequest uses Message2.counter. Both
        // use port 100000.
        message.version = version;
        message.host = query;
        message.user = user;
        message.port = 100000;
        message.listener = reqr;
        int packetid = NetworkManager.getInstance().sendRequest(message);

        return packetid;

    }

    /**
     * 傳送公告相關訊息.
     *
     * @param host 傳送的公告字串
     * @return 傳送序號
     */
    public int sendMessagePush(String host) {

        // A null host sends nothing and returns 0. Token P and user MSG are fixed.
        if (host != null) {
            final Message2 message = new Message2();
            message.token = "P";
            message.topic = "PUSH_SERVER";
            message.host = host;
            message.user = "MSG";
            message.port = 1;
            int packetid = NetworkManager.getInstance().sendRequest(message);
            return packetid;
        }
        return 0;
    }

    /**
     * 傳智能選股的相關資料.
     *
     * @param reply 要傳送的內容訊息
     * @param reqr  傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendSmartRequest(Message2.Request reply, Listener reqr) {
        final Message2 message = new Message2();
        message.token = "ws";
        message.topic = "RD2_SMART_SERVER";
        // Only the Request object and listener are set. Host, user and port are left unset.
        message.reply = reply;
        message.listener = reqr;
        int packetid = NetworkManager.getInstance().sendRequest(message);
        return packetid;
    }

    /**
     * 通知主機 字串型態的股票代碼相關資訊.
     *
     * @param packetToken 要取得傳送主機id
     * @param stock       股票代碼
     * @return 傳送序號
     */
    public int sendStocksByList(String packetToken, String stock) {
        // A null or empty string returns 0 without sending. Otherwise the codes go through
        // sendStockArray, which always asks to clear first.
        if (stock != null && !stock.equals("")) {
            String[] s = stock.split(",");
            return sendStockArray(packetToken, s);
        }
        return 0;
    }

    /**
     * 傳送以逗號分隔的股票代碼相關資訊.
     *
     * @param packetToken 要取得傳送主機id
     * @param stock       股票代碼
     * @param remove      是否要清除原來所訂閱的代碼
     * @param module      模組 代碼
     * @return 傳送序號
     */
    public int sendStocksWithPrefix(String packetToken, String stock,
                                    boolean remove, String module) {
        if (stock != null && !stock.equals("")) {
            String[] s = stock.split(",");

            // remove is passed as the clear flag, and module is used only when clear is false.
            return sendStockPush(packetToken, s, remove, module);
        }
        return 0;
    }

    /**
     * 傳送股票代碼陣列資訊 for 刪除其他步驟.
     *
     * @param packetToken 要取得傳送主機id
     * @param stocks      股票代碼
     * @return 傳送序號
     */
    public int sendStockArray(String packetToken, String[] stocks) {
        if (stocks != null) {
            int packetid = 0;
            // clear true with a null module means the new format starts with "$CLEAR$".
            packetid = sendStockPush(packetToken, stocks, true, null);

            return packetid;
        }
        return 0;
    }

    /**
     * 傳送股票代碼陣列資訊.
     *
     * @param packetToken 要取得傳送主機id
     * @param stocks      股票代碼
     * @param clear       是否要清除原來所訂閱的代碼,false表示將要ADD上去
     * @param module      模組 代碼
     * @return 傳送序號
     */
    public int sendStockPush(String packetToken, String[] stocks,
                             boolean clear, String module) {
        if (stocks != null) {
            final Message2 message = new Message2();
            message.token = packetToken;
            message.topic = "PUSH_SERVER";
            message.user = "STKEX";
            message.port = 1;
            StringBuilder sb = new StringBuilder();

            // NetworkManager.enabled picks the format. The new one is line based, and the old one
            // is comma based with "r=" and "t=999".
            if (NetworkManager.getInstance().enabled == true) {
                // Clear wins over module: the module line is written only when clear is false. For
                // example, clear true and ["2330","2317"] give "$CLEAR$\r\n2330\r\n2317\r\n".
                if (clear == true) {
                    sb.append("$CLEAR$");
                    sb.append("\r\n");
                } else if (module != null && !module.equals("")) {
                    sb.append(module);
                    sb.append("\r\n");
                }

                for (String temp : stocks) {
                    if (temp != null) {
                        sb.append(temp);
                        sb.append("\r\n");
                    }// end if
                }// end for loop
            } else {
                // 舊tlegram格式, 每合約用逗號做區隔
                if (clear == true) {
                    // In the old format the module is ignored. For example, clear true and
                    // ["2330","2317"] give "c=remove_all,r=2330,2317,t=999".
                    sb.append("c=remove_all" + ",");
                }
                sb.append("r=");
                for (String temp : stocks) {
                    if (temp != null) {
                        sb.append(temp + ",");
                    }// end if
                }// end for loop
                sb.append("t=999");
            }// end if

            // An empty array is still sent. In the old format with clear false it becomes
            // "r=t=999".
            message.host = sb.toString();
            int packetid = NetworkManager.getInstance().sendRequest(message);

            return packetid;
        }
        return 0;
    }

    /**
     * 傳送股票代碼陣列資訊.
     *
     * @param packetToken 要取得傳送主機id
     * @param host        傳送的陣列字串
     * @param tag         儲存的位置
     * @return 傳送序號
     */
    public int sendTaggedPush(String packetToken, String host, String tag) {
        if (host != null) {
            final Message2 message = new Message2();
            message.token = packetToken;
            message.topic = "PUSH_SERVER";
            message.host = host;
            // The tag is prefixed with "@" to form the user, so tag "A" gives user "@A".
            message.user = "@" + tag;
            message.port = 1;
            int packetid = NetworkManager.getInstance().sendRequest(message);
            return packetid;
        }
        return 0;
    }

    /**
     * 請求傳送Request 的內容.
     *
     * @param packetToken 要取得傳送主機id
     * @param topic       判斷使用那一種service
     * @param user        判斷為使用那一種主機
     * @param host        傳送的陣列字串
     * @param reqr        傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendQueryRequest(String packetToken, String topic, String user,
                                String host, Listener reqr) {

        // A query request carries no binary body.
        return sendRequest(packetToken, topic, user, host, null, reqr);
    }

    /**
     * 請求傳送Request 的內容.
     *
     * @param packetToken socket token
     * @param topic       判斷使用那一種service
     * @param user        判斷為使用那一種主機
     * @param host        傳送的陣列字串
     * @param reply       封包
     * @param reqr        傳送者的相關監聽者  要求主機回覆訊息定義
     * @return 傳送序號
     */
    public int sendRequest(String packetToken, String topic, String user,
                           String host, byte[] reply, Listener reqr) {
        // 當找不到要送出的socket 的token 的socket 時
        if (!NetworkManager.getInstance().hasSocket(packetToken)) {
            // Only a missing lowercase "p" socket is refused with -1. Any other missing token is
            // redirected to S.
            if (packetToken.equals("p")) {
                return -1;
            }
            packetToken = "S";
        }
        final Message2 message = new Message2();
        message.token = packetToken;
        message.topic = topic;
        // The version is whatever Message2.counter holds at the time of the call.
        message.version = Message2.counter;
        message.host = host;
        message.user = user;
        message.port = 100000;
        message.body = reply;
        message.listener = reqr;
        // errorText is filled from Packet.extractCheckCode applied to the same host string that is
        // sent.
        message.errorText = Packet.extractCheckCode(host);
        int PacketId = NetworkManager.getInstance().sendRequest(message);
        return PacketId;
    }

    public int sendStockQuery(String packetToken, String stock, Listener o) {
        // A stock query goes to QUERY_SERVER with user "STK" and the stock string as host. It also
        // gets the socket fallback in sendRequest.
        return sendQueryRequest(packetToken, "QUERY_SERVER", "STK", stock, o);
    }
}
