/*
 * Holds one product's quote and order details as strings, plus its tick-size rules. The
 * constructor sets most text fields to empty and tickRule to a default rule text, but builds no
 * TickInfo objects, so hasTicks stays false until parseTickRules turns a rule text into one
 * TickInfo per semicolon-separated rule.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TickSizeTable
{
    public List<TickInfo> tickInfos;
    /**
     * These three arrays are not set by the constructor and stay null until assigned.
     */
    public String exchangeRates[];
    public String settleCurrencyCodes[];
    public String tickRule;
    public String settleCurrencyNames[];
    public String code;
    public String name;
    public String market;
    public String currency;
    public String exchange;
    public String unit;
    public String productType;
    public String category;
    public String status;
    public String series;
    public String expiry;
    public String strikeRange;
    public String yClose;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String volume;
    public String limitUp;
    public String limitDown;
    public String note;
    public String remark;
    // No tag that GoItemParser reads fills these; GoOrderPage shows and checks them.
    public String nowPrice;
    public String feeRate;
    public String minFee;
    public String buySellType;
    public String alertMessage;
    public String alertAmount;

    public TickSizeTable()
    {
        code = "";
        name = "";
        market = "";
        currency = "";
        exchange = "";
        unit = "";
        productType = "";
        category = "";
        status = "";
        series = "";
        expiry = "";
        strikeRange = "";
        yClose = "";
        limitUp = "";
        limitDown = "";
        openPrice = "";
        highPrice = "";
        lowPrice = "";
        volume = "";
        tickRule = "0.01,0.25,0.001;0.25,0.5,0.005;0.5,10,0.01;10,20,0.02;20,100,0.05;100,200,0.1;200,500,0.2;500,1000,0.5;1000,2000,1;2000,5000,2;5000,9995,5";
        note = "";
        remark = "";
        nowPrice = "";
        feeRate = "";
        minFee = "";
        buySellType = "";
        alertMessage = "";
        alertAmount = "";
        tickInfos = new ArrayList<TickInfo>();
    }

    public boolean hasTicks()
    {
        return !(tickInfos.isEmpty());
    }

    /**
     * Always replaces tickInfos; empty input leaves the list empty and tickRule unchanged,
     * otherwise the text becomes tickRule and each semicolon-separated rule becomes one TickInfo,
     * in order.
     */
    public void parseTickRules(String ruleText)
    {
        tickInfos = new ArrayList<TickInfo>();
        if(TextUtils.isEmpty(ruleText))
        {
            return;
        }
        tickRule = ruleText;
        String as[] = tickRule.split(";");
        int i = 0;
        int count = as.length;
        while(i < count)
        {
            String rule = as[i];
            TickInfo tickInfo = new TickInfo(rule);
            tickInfos.add(tickInfo);
            i++;
        }
    }
}
