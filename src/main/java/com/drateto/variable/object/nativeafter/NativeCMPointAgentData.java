package com.drateto.variable.object.nativeafter;

/**
 * 分點進出(12020)Item，包含券商分析及券商分析明細(12030)
 */
public class NativeCMPointAgentData
{
    // 券商
    public String agentCode;

    // 券商名稱
    public String agentName;

    // 買進 單日
    public double buy;
    /**
     * Each numeric field has a paired display string, kept separately from the parsed value.
     */
    public String buyStr;

    // 賣出 單日
    public double sell;
    public String sellStr;

    // 買賣超 單日
    public double netBuySell;
    public String netBuySellStr;

    // 買賣超金額(千元)(空白字串代表N.A.)
    public double netProfit;
    public String netProfitStr;

    // 平均每單買 近n天 (0 represents N.A.)
    public double averageBuyVol;
    public String averageBuyVolStr;

    // 平均每單賣 近n天 (0 represents N.A.)
    public double averageSellVol;
    public String averageSellVolStr;

    // 平均每單量(1Lot=1000 or 2000 ...)
    public double volume;
    public String volumeStr;

    // 平均每單買價
    public double averageBuyPrice;
    public String averageBuyPriceStr;

    // 平均每單賣價
    public double averageSellPrice;
    public String averageSellPriceStr;

    // 平均每日買超 近n天 (0 represents N.A.)
    public double averageBuyData;
    public String averageBuyDataStr;

    // 平均每日賣超 近n天 (0 represents N.A.)
    public double averageSellData;
    public String averageSellDataStr;

    // 券商成交佔比(排序用)
    public double dealWeight;
    public String dealWeightStr;

    // 進出實力(排序用)
    public double buySellTotalPrice;
    public String buySellTotalPriceStr;

    // 買進權重(排序用)
    public double buyWeight;
    public String buyWeightStr;

    // 賣出權重(排序用)
    public double sellWeight;
    public String sellWeightStr;

    // 買張交易天數(排序用)
    public double buyTransctionCount;
    public String buyTransctionCountStr;

    // 賣張交易天數(排序用)
    public double sellTransctionCount;
    public String sellTransctionCountStr;

    // [12030] 明細序號 MIN: 0 MAX:(9999)
    public String index;

    // [12030] 買進總金額 (萬元)
    public double buyTotalPrice;
    public String buyTotalPriceStr;

    // [12030] 賣出總金額 (萬元)
    public double sellTotalPrice;
    public String sellTotalPriceStr;
}
