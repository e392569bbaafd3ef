package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 分點進出(12010)
 */
public class NativeCMPointTotalData
{
    // 日期字串 YYYYMMDD(例如:20100128)，只用於更新時序資料用
    public String date;

    // 主力買賣超百分比(排序使用)
    public String mainBuySellPercent;

    // 主力成交(張)(排序使用)
    public String mainBuySellPage;

    // 投信資本額比重(排序使用)
    public String captialWeight;

    // 周轉率(排序使用)
    public String turnover;

    // 主力集中度(天)(排序使用)
    public String concentrateDay;

    // 券商成交佔比(排序使用)
    public String dealVol;

    // 等於11000時代表目前處於 "投信" 配額
    public String name;

    // 等於11000時代表目前處於 "投信" 配額
    public String title;

    // [12020] 分點進出item
    public ArrayList<NativeCMPointAgentData> agentDatas;
}
