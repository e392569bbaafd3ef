/*
 * Parses an order-report telegram. The first CRLF-separated line holds a summary (records sent,
 * total available, forced-disconnect flag and message, server check code), which becomes a
 * WtmsgResult on the telegram. Each later non-empty line becomes an ActiveReport appended to that
 * result. Fields inside a line are split on the literal "|>" and identified by one leading
 * character, and each report value passes through ACCInfo.decodeString before use. The server
 * check code goes straight into the ACCInfo singleton rather than onto the result.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import app.model.DualValue;
import app.util.DebugLog;
import app.util.PrefStore;
import com.drateto.finance.sqlite.table.ActiveReportTable;
import com.drateto.securities.object.ACCInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 委託回報
 */
public class WtmsgNaParser extends TpParamParser {
    /**
     * Summary of one report telegram plus the reports it carried. Fields absent from the summary
     * line keep Java defaults: 0, false and null.
     */
    public static class WtmsgResult {
        public int count;//本次電文傳輸之資料筆數
        public int total;//可回報總筆數
        public boolean isForceStop;//是否強制斷線
        public String stopMsg;//強制中斷訊息
        /**
         * ActiveReport entries are stored here as DualValue, so ActiveReport is a DualValue type.
         * The list starts empty and only grows through addReport.
         */
        public List<DualValue> activeReportGroup = new ArrayList<>();//回報內容

        public void addReport(ActiveReportTable.ActiveReport report) {
            activeReportGroup.add(report);
        }

        @Override
        public String toString() {
            // Builds a logging summary that shows only the size of activeReportGroup, not its
            // entries, and ends with a trailing comma.
            StringBuilder logger = new StringBuilder();
            logger.append("count=");
            logger.append(count);
            logger.append(",");
            logger.append("total=");
            logger.append(total);
            logger.append(",");
            logger.append("isForceStop=");
            logger.append(isForceStop);
            logger.append(",");
            logger.append("stopMsg=");
            logger.append(stopMsg);
            logger.append(",");
            logger.append("activeReportGroup=");
            logger.append(activeReportGroup.size());
            logger.append(",");
            return logger.toString();
        }
    }

    @Override
    protected boolean parseText(Context context, TPTelegramData data, String text) {
        String lines[] = text.split("\r\n");
        if(lines != null && lines.length > 0) {
            //第一行先解析委回結果
            data.wtmsgResult = parseWtmsgResult(lines[0]);
            DebugLog.log("=========== WTMSG_NA parseTelegram()-> start parse ActiveReport ==========");
            for(int i = 1; i < lines.length; i++) {
                String activeReportStr = lines[i];
                DebugLog.log(activeReportStr);
                ActiveReportTable.ActiveReport activeReport = parseActiveReport(activeReportStr);
                // Blank lines come back as null and are skipped, so the list can be shorter than
                // the number of lines. The summary's count is not checked against it.
                if(activeReport != null) {
                    data.wtmsgResult.addReport(activeReport);
                }
            }
            DebugLog.log("=========== WTMSG_NA parseTelegram()-> end parse ActiveReport ==========");
        }
        // Marks the telegram as parsed for its function id. True is returned whether or not any
        // report line was read.
        data.parse_funcID = data.funcID;
        return true;
    }

    /**
     * 解析委回結果
     */
    private WtmsgResult parseWtmsgResult(String login_msg) {
        WtmsgResult wtmsgResult = new WtmsgResult();
        // An empty summary line gives a WtmsgResult with count 0, total 0, isForceStop false and a
        // null stopMsg.
        if(TextUtils.isEmpty(login_msg)) {
            return wtmsgResult;
        }
        // Recognized tags are 0, 1, 2, 3 and U. U's value is trimmed again and stored in the
        // ACCInfo singleton, not in the result, and any other tag is only logged.
        String[] datas = login_msg.split("[|]>");
        if(datas != null && datas.length > 0) {
            for(String data : datas) {
                if(TextUtils.isEmpty(data)) {
                    continue;
                }
                // Each field is trimmed before its tag is checked, and substring(1) then drops the
                // tag character. For example, "05|>120|>2Y|>3bye" gives count 5, total 20,
                // isForceStop true and stopMsg "bye".
                data = data.trim();
                if(data.startsWith("0")) {
                    //本次電文傳輸之資料筆數
                    try {
                        // A non-numeric count falls back to 0 instead of failing the whole
                        // telegram; total below is handled the same way.
                        wtmsgResult.count = Integer.parseInt(data.substring(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        wtmsgResult.count = 0;
                    }
                } else if(data.startsWith("1")) {
                    //可回報總筆數
                    try {
                        wtmsgResult.total = Integer.parseInt(data.substring(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        wtmsgResult.total = 0;
                    }
                } else if(data.startsWith("2")) {
                    //是否強制斷線
                    String isForceStopStr = data.substring(1);
                    boolean isForceStop = false;
                    // Only Y or y sets the flag. Any other value, including empty, leaves it
                    // false.
                    if(!TextUtils.isEmpty(isForceStopStr) && isForceStopStr.equalsIgnoreCase("Y")) {
                        isForceStop = true;
                    }
                    wtmsgResult.isForceStop = isForceStop;
                } else if(data.startsWith("3")) {
                    //強制中斷訊息
                    wtmsgResult.stopMsg = data.substring(1);
                } else if(data.startsWith("U")) {
                    //伺服器檢查碼
                    ACCInfo.getInstance().ServerCHKCODE = data.substring(1).trim();
                } else {
                    DebugLog.log("WTMSG_NA == tag [" + data + "] not define!!");
                }
            }
        }
        return wtmsgResult;
    }

    /**
     * 解析活動委託回報結果
     */
    private ActiveReportTable.ActiveReport parseActiveReport(String activeReportStr) {
        // Blank lines produce no report, and the caller skips the null.
        if(TextUtils.isEmpty(activeReportStr)) {
            return null;
        }
        // A tag absent from the line leaves that field as the new ActiveReport set it.
        ActiveReportTable.ActiveReport activeReport = new ActiveReportTable.ActiveReport();
        String[] datas = activeReportStr.split("[|]>");
        if(datas != null) {
            for(String data : datas) {
                if(TextUtils.isEmpty(data)) {
                    continue;
                }
                data = data.trim();
                // Fields B, C, N, O and S take the decoded value exactly as decodeString returns
                // it, with no substitution for null or empty, unlike P, M, F and T below.
                if(data.startsWith("A")) {
                    //委類別
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    // The action is converted through ActionType.fromCode only when the decoded
                    // code is non-empty; otherwise action is not assigned.
                    if(!TextUtils.isEmpty(value)) {
                        activeReport.action = ActiveReportTable.ActiveReport.ActionType.fromCode(value);
                    }
                } else if(data.startsWith("B")) {
                    //買賣別
                    activeReport.bsMode = ACCInfo.getInstance().decodeString(data.substring(1));
                } else if(data.startsWith("C")) {
                    //申報別
                    activeReport.type = ACCInfo.getInstance().decodeString(data.substring(1));
                } else if(data.startsWith("I")) {
                    //委託張數
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    // An empty order volume leaves orderVolume unchanged, while a non-numeric one
                    // resets it to 0.
                    try {
                        if(!TextUtils.isEmpty(value)) {
                            activeReport.orderVolume = Integer.parseInt(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activeReport.orderVolume = 0;
                    }
                } else if(data.startsWith("N")) {
                    //帳別
                    activeReport.bookNo = ACCInfo.getInstance().decodeString(data.substring(1));
                } else if(data.startsWith("O")) {
                    //委託書號
                    activeReport.serial = ACCInfo.getInstance().decodeString(data.substring(1));
                } else if(data.startsWith("P")) {
                    //買賣進價格
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    // Price, like order type (M), replaces only a null decoded value with an empty
                    // string.
                    activeReport.price = value != null ? value : "";
                } else if(data.startsWith("S")) {
                    //證券代號
                    activeReport.idCode = ACCInfo.getInstance().decodeString(data.substring(1));
                } else if(data.startsWith("V")) {
                    //未成交量
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    // Unfilled volume becomes 0 both when empty and when not numeric, so it is
                    // always assigned once tag V is seen.
                    try {
                        if(!TextUtils.isEmpty(value)) {
                            activeReport.volumn = Integer.parseInt(value);
                        } else {
                            activeReport.volumn = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activeReport.volumn = 0;
                    }
                } else if(data.startsWith("F")) {
                    //上次異動時間
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    // Time, like transaction type (T), maps both null and empty to "", so neither
                    // is left null once its tag is present.
                    if(!TextUtils.isEmpty(value)) {
                        activeReport.time = value;
                    } else {
                        activeReport.time = "";
                    }
                } else if(data.startsWith("M")) {
                    //委託單型態
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    activeReport.orderType = value != null ? value : "";
                } else if(data.startsWith("T")) {
                    //交易別
                    String value = ACCInfo.getInstance().decodeString(data.substring(1));
                    if(!TextUtils.isEmpty(value)) {
                        activeReport.transactionType = value;
                    } else {
                        activeReport.transactionType = "";
                    }
                } else {
                    // Unknown tags are only logged, so an unrecognized field does not stop the
                    // rest of the line being read.
                    DebugLog.log("ActiveReport == tag [" + data + "] not define!!");
                }
            }
        }
        return activeReport;
    }
}
