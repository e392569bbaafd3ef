/*
 * Parses the WT0002 reply. The first CRLF row is an account summary and every later row is a
 * Contract appended to its contracts list, with the result stored in data.wt0002Result. Summary
 * tags 0–A hold counts and amounts, and tag N holds the check code. Contract tags D–G are integer
 * volumes, and tags H–M are decoded through ACCInfo.decodeString, with prices stripped of trailing
 * zeros. Unknown tags are logged with DebugLog, and the result is always reported as parsed.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

import app.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WT0002
 */
public class WT0002 extends TpParamParser {
    /**
     * An empty or null value returns "" without calling decodeString.
     */
    private String decodeValue(String value) {
        return TextUtils.isEmpty(value) ? "" : ACCInfo.getInstance().decodeString(value);
    }

    @Override
    protected boolean parseText(Context context, TPTelegramData data, String receiveText) {
        String[] rows = receiveText.split("\r\n");
        if(rows != null && rows.length > 0)
        {
            int i = 0;
            // Row 0 is always taken as the summary; an empty row gives an AccountSummary with its
            // constructor defaults.
            data.wt0002Result = parseSummary(data, rows[i]);
            for(i = 1; i < rows.length; i ++)
            {
                // parseContract never returns null, so every later row, blank ones included, adds
                // a Contract.
                Contract cont = parseContract(rows[i]);
                if(cont != null)
                    data.wt0002Result.contracts.add(cont);
            }
        }

        data.parse_funcID = data.funcID;
        return true;
    }

    /**
     * Each column is trimmed before its tag is checked, so leading spaces before a tag are
     * tolerated.
     */
    public AccountSummary parseSummary(TPTelegramData data, String text)
    {
        AccountSummary result = new AccountSummary();
        if (TextUtils.isEmpty(text))
            return result;

        String[] columns = text.split("[|]>");
        if(columns == null || columns.length <= 0)
            return result;

        for (String column : columns) {
            if (!TextUtils.isEmpty(column)) {
                column = column.trim();

                if(column.startsWith("0")) {
                    try {
                        // Any non-integer value, including an empty one such as a bare "0" tag,
                        // falls back to 0 after printing the stack trace; e.g. "0abc" gives count
                        // 0.
                        result.count = Integer.parseInt(column.substring(1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.count = 0;
                    }
                }
                else if(column.startsWith("1")) {
                    try {
                        result.total = Integer.parseInt(column.substring(1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.total = 0;
                    }
                }
                else if(column.startsWith("2")) {
                    // Tags 2–8 turn a blank value into "0", while tags 9 and A below turn it into
                    // "".
                    result.stockMarketValue = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("3")) {
                    result.realtimeCCStock = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("4")) {
                    result.realtimeBalanceOfMarginLoan = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("5")) {
                    result.realtimeBalanceOfStockLoan = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("6")) {
                    result.dealPrice = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("7")) {
                    result.openIncomes = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("8")) {
                    result.openInterest = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "0";
                }
                else if(column.startsWith("9")) {
                    result.settlementValue = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "";
                }
                else if(column.startsWith("A")) {
                    result.marginValue = !TextUtils.isEmpty(column.substring(1)) ? column.substring(1) : "";
                }
                // N carries the server check code
                else if(column.startsWith("N")) {
                    // The check code goes to both the telegram data and the ACCInfo singleton.
                    data.serverCheckCode = column.substring(1).trim();
                    ACCInfo.getInstance().ServerCHKCODE = data.serverCheckCode;
                }
                else
                    DebugLog.log("WT0002 == tag [" + column + "] not define!!");
            }
        }
        return result;
    }

    /**
     * Blank text or a line with no tags returns a Contract holding only its constructor defaults.
     */
    public Contract parseContract(String text) {
        Contract cont = new Contract();
        if (TextUtils.isEmpty(text))
            return cont;

        String[] columns = text.split("[|]>");
        if(columns == null || columns.length <= 0)
            return cont;

        for(String column : columns)
        {
            if(!TextUtils.isEmpty(column))
            {
                column = column.trim();
                if(column.startsWith("A"))
                    cont.productCode = column.substring(1);
                else if(column.startsWith("B"))
                    cont.productName = column.substring(1);
                else if(column.startsWith("C"))
                {
                    // "B" gives BID, any other non-empty code gives ASK (e.g. "S"), and an empty
                    // code gives NA.
                    cont.bsType = column.substring(1);
                    if(!TextUtils.isEmpty(cont.bsType))
                        cont.type = cont.bsType.equals("B") ? Contract.TYPE.BID : Contract.TYPE.ASK;
                    else
                        cont.type = Contract.TYPE.NA;
                }
                else if(column.startsWith("D"))
                {
                    // An empty value leaves the default 0; a non-numeric one prints the stack
                    // trace and sets 0.
                    String value = column.substring(1);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            cont.delegateVol = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cont.delegateVol = 0;
                        }
                    }
                }
                else if(column.startsWith("E"))
                {
                    String value = column.substring(1);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            cont.deleteVol = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cont.deleteVol = 0;
                        }
                    }
                }
                else if(column.startsWith("F"))
                {
                    String value = column.substring(1);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            cont.alteringVol = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cont.alteringVol = 0;
                        }
                    }
                }
                else if(column.startsWith("G"))
                {
                    String value = column.substring(1);
                    if (!TextUtils.isEmpty(value))
                    {
                        try {
                            cont.dealVol = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cont.dealVol = 0;
                        }
                    }
                }
                else if(column.startsWith("H"))
                {
                    // Price-like tags are decoded (ACCInfo.decodeString) first; an empty raw value
                    // skips decoding and becomes "".
                    String value = decodeValue(column.substring(1));
                    // A value that is empty after decoding becomes "0"; otherwise the decoded
                    // price is trimmed, e.g. "15.00" gives "15".
                    cont.dealPrice = !TextUtils.isEmpty(value) ? stripTrailingZeros(value) : "0";
                }
                else if(column.startsWith("I"))
                {
                    String value = decodeValue(column.substring(1));
                    cont.purchasePrice = !TextUtils.isEmpty(value) ? stripTrailingZeros(value) : "0";
                }
                else if(column.startsWith("J"))
                    cont.date = decodeValue(column.substring(1));
                else if(column.startsWith("K"))
                    cont.remark = decodeValue(column.substring(1));
                else if(column.startsWith("L"))
                {
                    String value = decodeValue(column.substring(1));
                    cont.orderPrice = !TextUtils.isEmpty(value) ? stripTrailingZeros(value) : "0";
                }
                else if(column.startsWith("M"))
                {
                    String value = decodeValue(column.substring(1));
                    // Unlike tags D–G, this volume stays a String and goes through the same zero
                    // stripping as the prices.
                    cont.delegateOnlyVol = !TextUtils.isEmpty(value) ? stripTrailingZeros(value) : "0";
                }
                else
                    DebugLog.log("WT0002 == tag [" + column + "] not define!!");

                // Records every non-empty column, unknown tags included, keyed by its first
                // character, with the raw value before any decoding; a repeated tag keeps the last
                // value.
                cont.tagMap.put(column.substring(0, 1), column.substring(1));
            }
        }

        return cont;
    }

    /**
     * Zero-only input such as "000" or "0.00" returns "0", and "12.500" becomes "12.5" and then
     * "12.5". "1.0" becomes "1". A value without a '.', such as "100", keeps its digits and
     * stays "100".
     */
    private String stripTrailingZeros(String val) {
        // Matches one or more zeros with an optional fraction made only of zeros.
        if(val.matches("^[0]+(\\.[0]+)?$"))
            return "0";

        // Trims only when there is a '.' and the last character is '0', stopping at the first
        // non-zero character, which may be the '.' itself; e.g. "1.0" gives "1.".
        if(val.indexOf('.') >= 0 && val.charAt(val.length() - 1) == '0')
        {
            do
            {
                val = val.substring(0, val.length() - 1);

                if(val.charAt(val.length() - 1) != '0')
                    break;
            }
            while(true);
        }

        // Drops a dangling '.', turning "1." into "1" and "5." into "5".
        if(val.charAt(val.length() - 1) == '.')
            val = val.substring(0, val.length() - 1);

        return val;
    }

    /**
     * Totals from the first reply row, together with the contracts parsed from the remaining rows.
     */
    public static class AccountSummary {
        public int count;
        public int total;
        public String stockMarketValue;
        public String realtimeCCStock;
        public String realtimeBalanceOfMarginLoan;
        public String realtimeBalanceOfStockLoan;
        public String dealPrice;
        public String averagePrice;
        public String openIncomes;
        public String openInterest;
        public String settlementValue;
        public String marginValue;

        public List<Contract> contracts;

        /**
         * stockMarketValue and settlementValue are not initialised here, so they stay null unless
         * tags 2 or 9 arrive. averagePrice is never set by parseSummary and stays "0".
         */
        public AccountSummary()
        {
            count = 0;
            total = 0;
            contracts = new ArrayList<Contract>();
            openInterest = "0";
            realtimeCCStock = "0";
            realtimeBalanceOfMarginLoan = "0";
            realtimeBalanceOfStockLoan = "0";
            dealPrice = "0";
            averagePrice = "0";
            openIncomes = "0";
            marginValue = "";
        }

        /**
         * The output omits settlementValue and marginValue and shows the contracts only by count.
         */
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("count=").append(count).append(";total=").append(total)
                    .append(";stockMarketValue=").append(stockMarketValue).append(";")
                    .append("realtimeCCStock=").append(realtimeCCStock).append(";realtimeBalanceOfMarginLoan=")
                    .append(realtimeBalanceOfMarginLoan).append(";").append("realtimeBalanceOfStockLoan=")
                    .append(realtimeBalanceOfStockLoan).append(";dealPrice=").append(dealPrice)
                    .append(";averagePrice=").append(averagePrice).append(";").append("openIncomes=")
                    .append(openIncomes).append(";openInterest=").append(openInterest).append(";contracts size=")
                    .append(contracts.size());
            return buf.toString();
        }
    }

    /**
     * One contract row. transactionType is not set by parseContract and stays null.
     */
    public static class Contract {
        public String productCode;
        public String productName;
        public String bsType;
        public TYPE type;
        public int delegateVol;
        public int deleteVol;
        public int alteringVol;
        public int dealVol;
        public String dealPrice;
        public String transactionType;

        public Map<String, String> tagMap;

        public String purchasePrice;
        public String date;
        public String remark;
        public String orderPrice;
        public String delegateOnlyVol;

        /**
         * The String fields stay null until their tag arrives, and the four volumes start at 0.
         */
        public Contract() {
            tagMap = new HashMap<String, String>();
            delegateVol = 0;
            deleteVol = 0;
            alteringVol = 0;
            dealVol = 0;
        }

        /**
         * The output leaves out remark, type and tagMap.
         */
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("[").append(productCode).append("][").append(productName).append("]");
            buf.append("[BS=").append(bsType).append("]");
            buf.append("[DelegateVol=").append(delegateVol).append("]");
            buf.append("[DeleteVol=").append(deleteVol).append("]");
            buf.append("[AlteringVol=").append(alteringVol).append("]");
            buf.append("[DealVol=").append(dealVol).append("]");
            buf.append("[DealPrice=").append(dealPrice).append("]");
            buf.append("[PurchasePrice=").append(purchasePrice).append("]");
            buf.append("[Date=").append(date).append("]");
            buf.append("[OrderPrice=").append(orderPrice).append("]");
            buf.append("[DelegateOnlyVol=").append(delegateOnlyVol).append("]");
            buf.append("[transactionType=").append(transactionType).append("]");
            return buf.toString();
        }

        /**
         * BID for bsType "B", ASK for any other non-empty bsType, and NA when bsType is empty.
         */
        public enum TYPE {
            BID, ASK, NA;
        }
    }
}
