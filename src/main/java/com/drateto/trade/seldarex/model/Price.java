/*
 * Models one price level of a trading ladder. It holds the level's display text and colour, its
 * quote flags from an STKItem (high, low, limits, best five, last deal), and the user's open
 * orders at that price as bid and ask ActiveReport lists. Push reports enter through applyReport,
 * which matches them to stored orders by book number and adds, shrinks or removes them through
 * addReport and removeContract. It then recomputes that side's totals with updateBidAndAskCount,
 * the only place the lists and the extra deal counters become counts. updateFromItem refreshes the
 * quote-driven state, and create builds a level from a quote in one call.
 */
package com.drateto.trade.seldarex.model;

import app.util.DateCompareUtils;
import app.util.DebugLog;

import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.PriceFormatUtils;

import app.settings.ColorRes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ordered numerically by compareTo, so lists of levels sort as a price ladder.
 */
public class Price implements Comparable<Price> {
    public String price;
    public int color;

    /**
     * Order volume totals per side, rebuilt from the report lists by updateBidAndAskCount;
     * volatile so other threads read the latest recount.
     */
    public volatile int bidCount;
    public volatile int askCount;
    /**
     * Deal volume totals per side: the reports' dealVolume sum plus bidDealExtra or askDealExtra.
     */
    public volatile int bidDealCount;
    public volatile int askDealCount; //成交單數

    /**
     * Open orders at this price per side, wrapped as synchronized lists; getReports picks one by
     * "B" or "S".
     */
    public List<ActiveReport> bidReports;
    public List<ActiveReport> askReports;

    public boolean isBestFive; // 是否有在五檔上
    public boolean isDeal; // 是否有在成交資訊上

    private boolean marketPrice;

    public String startDay;
    /**
     * Bits set by updateFlags: 0x01 high, 0x02 low, 0x04 limit up, 0x08 limit down, 0x10 equal to
     * yClose, 0x20 equal to NO_PRICE_VALUE.
     */
    private int priceFlag; // 最高、最低、漲跌停、平盤等旗標
    public boolean isManual;
    public boolean isBound; // 是否漲停或跌停板

    public enum BestFiveType {
        NONE(""), BUY("buy"), SELL("sell");

        private String type;

        BestFiveType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public BestFiveType bestFiveType; // 五檔是否為買方或賣方價
    public String bestFiveVolume; // 五檔時的委託量
    private String unit;
    private boolean enabled = true;

    /**
     * With Properties.allowSave set, removeContract adds filled volume here, including for orders
     * it removes from the list, and updateBidAndAskCount adds it back, so fills stay counted after
     * their order is gone; only clearAll resets them after construction.
     */
    private int bidDealExtra;
    private int askDealExtra;

    private List<ActiveReport> pendingReports; // 等待queue
    private ReportChangeListener changeListener;

    public Price(String price, int color) {
        // 設定資料
        this.price = price;
        this.color = color;

        // 單數
        bidCount = 0;
        bidDealCount = 0;
        askCount = 0;
        askDealCount = 0;

        bidReports = Collections.synchronizedList(new ArrayList<ActiveReport>());
        askReports = Collections.synchronizedList(new ArrayList<ActiveReport>());
        pendingReports = new ArrayList<ActiveReport>();

        // 判斷出來的旗標
        resetFlags();

        // With a null market the text is the raw price or a special code's label; create later
        // formats it for the item's market.
        updateDisplayPrice(null);

        bidDealExtra = 0;
        askDealExtra = 0;
    }

    /**
     * Compares as floats against refPrice: "10.5" against "10" gives the up colour, "9.8" the down
     * colour, and equal prices the deal colour. Special codes and NO_PRICE_VALUE are white.
     * currentPrice must be non-null, and refPrice must otherwise parse as a number.
     */
    public static int priceColor(String currentPrice, String refPrice) {
        int color = ColorRes.seldarex_deal_price_color;
        if (isSpecialPrice(currentPrice) || currentPrice.equals(StockTypes.NO_PRICE_VALUE))
            color = ColorRes.white;
        else {
            float price = Float.parseFloat(currentPrice);
            float ref = Float.parseFloat(refPrice);

            if (price>ref) {
                color = ColorRes.seldarex_upprice_color;
            } else if (price<ref) {
                color = ColorRes.seldarex_downprice_color;
            } else {
                color = ColorRes.seldarex_deal_price_color;
            }
        }
        return color;
    }

    /**
     * Turns "#1", "#9" and "#5" into the quote's downPrice, upPrice and yClose; e.g. "#9" with
     * upPrice "55.0" gives "55.0". A null item, an empty quote field or any other value returns
     * diffVolume unchanged.
     */
    public static String resolveLimitPrice(STKItem item, String diffVolume) {

        String price = diffVolume;
        if (item == null) {
            return price;
        }

        if (diffVolume.equals("#1")) {
            // 以漲跌停板的實際數字價格丟出委託
            if (!TextUtils.isEmpty(item.downPrice)) {
                price = item.downPrice;
            }
        } else if (diffVolume.equals("#9")) {
            // 以漲跌停板的實際數字價格丟出委託
            if (!TextUtils.isEmpty(item.upPrice)) {
                price = item.upPrice;
            }
        } else if (diffVolume.equals("#5")) {
            if (!TextUtils.isEmpty(item.yClose)) {
                price = item.yClose;
            }
        }

        return price;
    }

    /**
     * Colour is taken against yClose, then deal, flags and best five are read from the item and
     * the text is formatted for item.marketType; isManual is set after construction, which leaves
     * it false.
     */
    public static Price create(String price, STKItem item, boolean isManual) {
        Price result = new Price(price, Price.priceColor(price, item.yClose));
        result.updateFromItem(item);
        result.updateDisplayPrice(item.marketType);
        result.isManual = isManual;
        return result;
    }

    /**
     * Codes that stand for a price rule instead of a number; null or empty is not special.
     */
    public static boolean isSpecialPrice(String price) {
        if (TextUtils.isEmpty(price))
            return false;

        return price.equals("#1") ||
                price.equals("#9") ||
                price.equals("#5") ||
                price.equals("N") ||
                price.equals("M");
    }

    /**
     * Unlike isSpecialPrice, this leaves out the limit and flat codes and includes NO_PRICE_VALUE.
     */
    public static boolean isRangeOrMarket(String price) {
        if (TextUtils.isEmpty(price))
            return false;

        return price.equals("M") ||
                price.equals("N") ||
                price.equals(StockTypes.NO_PRICE_VALUE);
    }


    /**
     * Accepts the push unless both timestamps are present and the stored order's is later, so a
     * late, older push cannot overwrite newer state.
     */
    private boolean checkTimestamp(ActiveReport activeReport, ActiveReport report) {
        DebugLog.log("checkPushReport (activeReport) == " + activeReport);
        DebugLog.log("checkPushReport (push) == " + report);

        // active report's timestamp must not be later than the push report's timestamp
        if (TextUtils.isEmpty(activeReport.timeStamp) || TextUtils.isEmpty(report.timeStamp)) {
            return true;
        } else if (DateCompareUtils.compareDateStrings(activeReport.timeStamp, report.timeStamp) > 0) {
            return false;
        }
        return true;
    }

    /**
     * Zeroes only the named side; any value other than "S" or "B" changes nothing.
     */
    private void resetCounts(String B_S) {
        if (B_S.equals("S")) {
            this.askCount = 0;
            this.askDealCount = 0;
        } else if (B_S.equals("B")) {
            this.bidCount = 0;
            this.bidDealCount = 0;
        }
    }

    private int getOrderVolume(ActiveReport report) {
        return report.orderVolume;
    }

    /**
     * Special codes get their label, null or empty gets "N/A", and ordinary prices pass through.
     */
    private String toDisplayText(String price) {
        String displayText = price;
        if (TextUtils.isEmpty(price))  {
            displayText = "N/A";
        } else {
            if (price.equals("#1")) {
                displayText = "跌停價";
            } else if (price.equals("#9")) {
                displayText = "漲停價";
            } else if (price.equals("#5")) {
                displayText = "平盤價";
            } else if (price.equals("N")) {
                displayText = "範圍市價";
            } else if (price.equals("M")) {
                displayText = "市價";
            }
        }
        return displayText;
    }

    /**
     * Sends "M" once the level is a market price, whatever price string it was created with.
     */
    public String getPriceCode() {
        if (marketPrice) {
            return "M"; // M
        } else {
            return this.price; // 階梯字，價格
        }
    }

    /**
     * bs must be "B" or "S", since getReports returns null otherwise.
     */
    public boolean hasBookNos(String bs) {
        for (ActiveReport report : getReports(bs)) {
            if (!TextUtils.isEmpty(report.bookNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 設定所有狀態到預設
     */
    public void resetFlags() {
        // Colour, marketPrice, counts and reports are left as they are.
        this.startDay = "";
        this.isBestFive = false;
        this.isDeal = false;
        this.bestFiveType = BestFiveType.NONE;
        this.bestFiveVolume = "";
        this.priceFlag = 0;
        this.isManual = false;
        this.isBound = false; // 解鎖 / 沒有鎖住
    }

    /**
     * 根據帶入的回報項目，判斷應該要更新哪一類的總數
     *
     * @param report 回報資料
     */
    public synchronized void applyReport(ActiveReport report) {
        // Null reports and reports without a price are ignored, leaving the counts untouched.
        if (report == null)
            return;

        if (!report.hasPrice()) {
            return;
        }

        // Every Price shares this one lock on ActiveReport.class, so matching, list edits and the
        // recount run as one step across all levels.
        synchronized (ActiveReport.class) {
            if (report.hasActiveType()) {
                // The stored order whose book number contains the pushed one, searched on the
                // report's side.
                ActiveReport activeReport = findActiveReport(report);

                if (activeReport != null) {
                    // A push older than the stored order is dropped before anything changes.
                    if (!checkTimestamp(activeReport, report)) {
                        DebugLog.log("{Timestamp failed skip current push report !!!!!!!!}");
                        return;
                    }
                }

                // A new-order or deal push must match a stored order; one arriving before its
                // order is skipped with no recount.
                if (report.isNewOrDeal()) {
                    if (activeReport == null) {
                        DebugLog.log("[先成交後委託，跳過不處理] == " + report);
                        return;
                    }
                    // A deal pushed without a side takes the side of the order it matched.
                    report.bsMode = activeReport.bsMode;
                    removeContract(report);
                } else {
                    // addReport ignores it when an order with the same book number is already
                    // stored.
                    if (report.action == ActiveReport.ActionType.newOrder) {
                        DebugLog.log("【新單】orderVolume=" + report.orderVolume);
                        addReport(report.clone());
                    } else if (report.action == ActiveReport.ActionType.Delete) {
                        removeContract(report);
                    } else if (report.action == ActiveReport.ActionType.AlterVolume) {
                        // Shrinks the stored order by the cancelled volume, e.g. 10 lots less a
                        // cancel of 3 leaves 7; this path expects a matching stored order.
                        activeReport.setOrderVolume(activeReport.orderVolume - report.detail.getCancelVolume());
                    } else if (report.action == ActiveReport.ActionType.AlterPrice) {
                        // 改價時Push的委託價與原委託價相比較，如委託價有更動，則Push起來的資料做改價處理
                        BigDecimal pushPrice = new BigDecimal(report.price);
                        BigDecimal originalPrice = new BigDecimal(this.price);
                        // BigDecimal comparison ignores scale, so "10.0" against "10" is
                        // unchanged; only a real price change removes the order and passes the
                        // push and the removed order to the listener.
                        if (pushPrice.compareTo(originalPrice) != 0) {
                            ActiveReport oldReport = removeContract(report);
                            if (changeListener != null)
                                changeListener.onReportReplaced(this, report, oldReport);
                        } else {
                            DebugLog.log(">>>>>> Current push price is equals to original price, skip changed! <<<<<<<");
                        }
                    }
                }
            } else {
                // Reports without an active type are appended to their side as they are, with no
                // matching.
                List<ActiveReport> reports = getReports(report.bsMode);
                reports.add(report);
            }

            // Only the report's side is recounted; the other side keeps its totals.
            updateBidAndAskCount(report.bsMode);
        }
    }

    /**
     * 是否存在於active report，type應從push report來的
     *
     * @param report 應該是從push來的
     * @return 是否已存在
     */
    public boolean containsReport(ActiveReport report) {
        // Any bsMode other than "B" searches the ask list, and a match needs both isSameOrder and
        // the book number.
        List<ActiveReport> reports = report.bsMode.equals("B") ? bidReports : askReports;
        if (reports == null || reports.isEmpty())
            return false;

        for (ActiveReport activeReport : reports) {
            // book no matched
            if (activeReport.isSameOrder(report) &&
                    activeReport.hasBookNo(report.bookNo))
                return true;
        }

        return false;
    }



    /// Flags
    public boolean isHigh() { return (priceFlag & 0x01) > 0; }
    public boolean isLow() { return (priceFlag & 0x02) > 0; }
    public boolean isLimitUp() { return (priceFlag & 0x04) > 0; }
    public boolean isLimitDown() { return (priceFlag & 0x08) > 0; }
    public boolean isMarketPrice() { return marketPrice; }
    public boolean isEnabled() { return enabled; }

    /**
     * 當發現Report型態為刪單、改價或成交時，扣除或移除委託單數
     *
     * @param report 回報資料
     * @return 找到的契約，找不到時為null
     */
    public synchronized ActiveReport removeContract(ActiveReport report) {
        // A bsMode other than "B" selects the ask list here, while findActiveReport picks its own
        // list.
        List<ActiveReport> reports = report.bsMode.equals("B") ? bidReports : askReports;
        String bookNo = report.bookNo;
        ActiveReport contract = findActiveReport(report);
        DebugLog.log("{Price.removeContract() } removed contract == " + contract);

        if (contract != null) {
            synchronized (contract) {
                // True when the push names the stored book number exactly, so the whole order is
                // affected; otherwise only one part of it, handled through removeParam.
                boolean isBlank = bookNo.equals(contract.bookNo);
                if (report.isNewOrDeal()) {
                    if (isBlank) {
                        // A nonzero deal that differs from the stored volume is a partial fill:
                        // stored 10, deal 4 leaves 6 open. A deal of 0, or one equal to the
                        // volume, removes the order.
                        if (report.dealVolume != contract.orderVolume && report.dealVolume != 0) {
                            DebugLog.log("【部分成交】contract=" + contract);
                            DebugLog.log("【部分成交】report=" + report);
                            int dealVolume = report.dealVolume;
                            contract.setOrderVolume(contract.orderVolume - dealVolume);
                            // With allowSave the fill goes to the side's extra counter instead of
                            // the contract's dealVolume.
                            if (Properties.getInstance().allowSave) {
                                if (contract.bsMode.equals("B"))
                                    bidDealExtra += report.dealVolume;
                                else
                                    askDealExtra += report.dealVolume;
                            } else {
                                contract.setDealVolume(contract.dealVolume + dealVolume);
                            }
                            DebugLog.log("【部分成交】result = " + contract.orderVolume + "(" + contract.dealVolume + ")");
                        } else {
                            DebugLog.log("【" + (report.dealVolume == 0 ? "全部成交" : "動態退單") + "】contract.orderVolume=" + contract.orderVolume + "; report.dealVolume=" + report.dealVolume);
                            reports.remove(contract);
                            if (Properties.getInstance().allowSave) {
                                // A deal volume of 0 counts the whole remaining volume as filled,
                                // so 10 open lots add 10 to the extra.
                                int dealVolume = report.dealVolume == 0 ? contract.getOrderVolume() : report.dealVolume;
                                if (contract.bsMode.equals("B"))
                                    bidDealExtra += dealVolume;
                                else
                                    askDealExtra += dealVolume;
                            }
                        }
                    } else {
                        DebugLog.log("【特定委託單成交】bookNo=" + report.bookNo + "; deleteOrderParams=" + report.deleteOrderParam);
                        // Drops only the matched book number and its delete parameter from the
                        // stored order, then shrinks it by the dealt volume.
                        contract.removeParam(report.bookNo, report.deleteOrderParam);

                        contract.setOrderVolume(contract.orderVolume - report.dealVolume);
                        if (Properties.getInstance().allowSave) {
                            if (contract.bsMode.equals("B"))
                                bidDealExtra += report.dealVolume;
                            else
                                askDealExtra += report.dealVolume;
                        } else {
                            // Without allowSave, an order left with an empty book number has its
                            // deal volume set to 0.
                            if (TextUtils.isEmpty(contract.bookNo))
                                contract.setDealVolume(0);
                            else
                                contract.setDealVolume(contract.dealVolume + report.dealVolume);
                        }
                    }
                } else if (report.isDelete() || report.isAlterPrice()) {
                    // 刪單或改價：委託書號完全相同時移除整筆，否則只扣除部分
                    DebugLog.log("【刪單|改價】contract.orderVolume=" + contract.orderVolume + "; report.dealVolume=" + report.cancelVolume);
                    if (isBlank) {
                        DebugLog.log("【刪除所有契約】");
                        reports.remove(contract);
                    } else {
                        DebugLog.log("【刪除部分契約】");
                        contract.removeParam(report.bookNo, report.deleteOrderParam);
                        // A delete subtracts cancelVolume; a price change subtracts the pushed
                        // orderVolume.
                        if (report.isDelete())
                            contract.setOrderVolume(contract.orderVolume - report.cancelVolume);
                        else
                            contract.setOrderVolume(contract.orderVolume - report.orderVolume);
                    }
                }
            }
            // The matched order is returned even when it has been removed from the list, so
            // applyReport can pass it to the listener.
            return contract;
        }
        return null;
    }

    /**
     * Matches by substring: the first stored bookNo that contains the pushed one wins. With no
     * bsMode the bid list is searched first, and for new-order or deal pushes the ask list as
     * well.
     */
    public ActiveReport findActiveReport(ActiveReport forCompare) {
        // 依買賣別決定要在哪個清單中尋找

        List<ActiveReport> reports = bidReports;
        if (!TextUtils.isEmpty(forCompare.bsMode))
            reports = getReports(forCompare.bsMode);

        for (ActiveReport tempReport : reports) {
            boolean contain = tempReport.bookNo.contains(forCompare.bookNo);
            if (contain) {
                return tempReport;
            }
        }

        if (forCompare.isNewOrDeal() && TextUtils.isEmpty(forCompare.bsMode)) {
            for (ActiveReport tempReport : askReports) {
                boolean contain = tempReport.bookNo.contains(forCompare.bookNo);
                if (contain) {
                    return tempReport;
                }
            }
        }

        return null;
    }

    public void setChangeListener (ReportChangeListener listener) { this.changeListener = listener; }

    /**
     * Turning it on forces white; turning it off keeps the current colour.
     */
    public void setMarketPrice(boolean marketPrice) {
        this.marketPrice = marketPrice;
        if (marketPrice)
            color = ColorRes.white;
    }

    /**
     * 設定此價位是否可用
     *
     * @param enabled 是否可用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Refreshes quote-driven state only; reports and counts are untouched.
     */
    public void updateFromItem(STKItem item) {
        // 判斷成交還有旗標
        updateDeal(item);
        updateFlags(item);


        // 儲存五檔
        updateBestFive(item);

        unit = item.unit;
    }

    /**
     * 更新平盤、高低、漲跌停旗標
     *
     * @param item 股票詳細資訊
     */
    public void updateFlags(STKItem item) {
        // priceFlag is rebuilt from zero on each call, but isBound and marketPrice are only ever
        // set here, so they stay on after the quote moves; resetFlags clears isBound.
        priceFlag = 0;

        // 更新平盤、最高、最低旗標
        if (this.price.equals(item.yClose)) {
            priceFlag |= 0x10;
        }

        // High wins over low: when hi and low both equal this price, only 0x01 is set.
        if (this.price.equals(item.hi)) {
            priceFlag |= 0x01;
        } else if (this.price.equals(item.low)) {
            priceFlag |= 0x02;
        }

        //bound
        if (this.price.equals(item.upPrice)) {
            // Limit up is checked before limit down, and the NO_PRICE_VALUE case applies only when
            // neither matches.
            priceFlag |= 0x04;
            isBound = true;
        } else if (this.price.equals(item.downPrice)) {
            priceFlag |= 0x08;
            isBound = true;
        } else if (this.price.equals(StockTypes.NO_PRICE_VALUE)) {
            priceFlag |= 0x20;
            marketPrice = true;
        }
    }

    /**
     * bs must be "B" or "S". Bid orders of 3 (1 dealt) and 2 (0 dealt) with bidDealExtra 4 give
     * bidCount 5 and bidDealCount 5.
     */
    public void updateBidAndAskCount(String bs) {
        DebugLog.log("{Price.updateBidAndAskCount(" + bs + ")}");
        DebugLog.log("{=====> Before{(" + bidCount + "," + bidDealCount + ")|(" + askCount + "," + askDealCount + ")}}");

        ACCInfo.getInstance().checkState();

        // Zeroing first makes this a full recount, so repeated calls give the same totals.
        resetCounts(bs);
        List<ActiveReport> reports = getReports(bs);
        if (!reports.isEmpty()) {
            for (ActiveReport activeReport : reports) {
                if (bs.equalsIgnoreCase("B")) {
                    this.bidCount += activeReport.orderVolume;
                    this.bidDealCount += activeReport.dealVolume;
                } else {
                    this.askCount += activeReport.orderVolume;
                    this.askDealCount += activeReport.dealVolume;
                }
            }
        }

        // 只有重新計算的那一方才加上額外成交量
        if (bs.equalsIgnoreCase("B")) {
            bidDealCount += bidDealExtra;
        } else {
            askDealCount += askDealExtra;
        }

        DebugLog.log("{=====> After{(" + bidCount + "," + bidDealCount + ")|(" + askCount + "," + askDealCount + ")}}");
    }

    /**
     * 新增回報
     *
     * @param report 活回報值
     */
    public void addReport(ActiveReport report) {
        // Duplicates are found by containsReport, which matches the same order and book number on
        // the report's side.
        if (containsReport(report))
            return;

        List<ActiveReport> reports = getReports(report.bsMode);
        synchronized (reports) {
            reports.add(report);
            if (!reports.contains(report)) {
                reports.add(report);
            }
        }
    }

    /**
     * 是否為同單價
     *
     * @param otherPrice 另一個單價
     * @return boolean
     */
    public boolean isSamePrice(String otherPrice) {
        // Compares as floats, so "10.50" matches "10.5"; this price must parse as a number, or
        // parseFloat throws.
        if (TextUtils.isEmpty(otherPrice))
            return false;

        float a = Float.parseFloat(this.price);
        float b = Float.parseFloat(otherPrice);
        return a == b;
    }

    /**
     * 更新五檔
     *
     * @param item 股票資訊
     */
    public void updateBestFive(STKItem item) {
        // Buy prices are searched first and sell prices only when none matches, so a level on both
        // sides is marked BUY.
        resetBestFive();

        if (item.buyPrice5 != null && item.buyPrice5.length > 0) {
            int index = 0;
            for (String buyPrice : item.buyPrice5) {
                // Empty and all-zero prices such as "0" or "0.00" are skipped and not counted, so
                // the volume is read at the count of valid prices before the match.
                if (!TextUtils.isEmpty(buyPrice) && !buyPrice.matches("^[0]+(\\.[0]+)?$")) {
                    if (isSamePrice(buyPrice)) {
                        this.bestFiveType = BestFiveType.BUY;
                        this.bestFiveVolume = item.buyVolume5[index];
                        break;
                    }

                    index++;
                }
            }
        }

        if (bestFiveType == BestFiveType.NONE) {
            if (item.sellPrice5 != null && item.sellPrice5.length > 0) {
                int index = 0;
                for (String sellPrice : item.sellPrice5) {
                    if (!TextUtils.isEmpty(sellPrice) && !sellPrice.matches("^[0]+(\\.[0]+)?$")) {

                        if (isSamePrice(sellPrice)) {
                            this.bestFiveType = BestFiveType.SELL;
                            this.bestFiveVolume = item.sellVolume5[index];
                            break;
                        }

                        index++;
                    }
                }
            }
        }

        this.isBestFive = this.bestFiveType != BestFiveType.NONE;
    }

    /**
     * 更新成交
     *
     * @param item 股票資訊
     */
    public void updateDeal(STKItem item) {
        // item.deal must be non-null; startDay is kept only while this level is the last deal
        // price.
        if (item.deal.equals(this.price)) {
            isDeal = true;
            startDay = item.startDay;
        } else {
            isDeal = false;
            startDay = "";
        }
    }

    public void resetBestFive() {
        this.bestFiveType = BestFiveType.NONE;
        this.isBestFive = false;
        this.bestFiveVolume = "";
    }

    /**
     * Empties orders, totals and extra deal volumes, but keeps quote flags and display text.
     */
    public void clearAll() {
        bidCount = 0;
        bidDealCount = 0;
        askCount = 0;
        askDealCount = 0;
        bidDealExtra = 0;
        askDealExtra = 0;
        askReports.clear();
        bidReports.clear();
    }

    /**
     * Numeric order by float, so "9.5" sorts before "10"; both prices must parse as numbers.
     */
    @Override
    public int compareTo(Price price) {
        float a = Float.parseFloat(this.price);
        float b = Float.parseFloat(price.price);

        if (a < b) {
            return -1;
        } else if (a > b) {
            return 1;
        } else {
            return 0;
        }
    }

    //---- 處理市場代碼之間轉換
    public void updateDisplayPrice(String market) {
        // A market price always shows "市價"; otherwise special codes show their label, and other
        // prices are formatted for the market, or kept raw when the market is empty.
        if (marketPrice) {
            displayPrice = "市價";
        } else if (TextUtils.isEmpty(market)) {
            if (isSpecialPrice(this.price))
                displayPrice = toDisplayText(price);
            else
                displayPrice = this.price;
        } else {
            if (isSpecialPrice(price))
                displayPrice = toDisplayText(price);
            else
                displayPrice = PriceFormatUtils.formatByMarket(market, this.price);
        }
    }

    public String displayPrice;

    public ReportChangeListener getChangeListener() { return changeListener; }

    /**
     * Sums every order volume, with no positive-only filter like getSideVolume's.
     */
    public int getAskVolume() {
        int result = 0;
        for (ActiveReport report : askReports) {
            result += report.orderVolume;
        }
        return result;
    }

    public int getBidVolume() {
        int result = 0;
        for (ActiveReport report : bidReports) {
            result += report.orderVolume;
        }
        return result;
    }

    /**
     * side must be "B" or "S". Only positive volumes count: orders of 3, 0 and 2 give 5.
     */
    public int getSideVolume(String side) {
        List<ActiveReport> reports = null;
        int volume = 0;
        if (side.equals("B"))
            reports = bidReports;
        else if (side.equals("S"))
            reports = askReports;

        int size = reports.size();
        for (int i = 0; i < size; i++) {
            ActiveReport item = reports.get(i);
            int temp = getOrderVolume(item);
            if (temp > 0)
                volume += temp;
        }

        return volume;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("price=")
                .append(price)
                .append(";");
        buffer.append("volume=")
                .append(startDay)
                .append(";");
        buffer.append("priceFlag=")
                .append(priceFlag)
                .append(";");
        buffer.append("isDeal=")
                .append(isDeal)
                .append(";");
        buffer.append("isBestFive=")
                .append(isBestFive)
                .append(";");
        buffer.append("isBound=")
                .append(isBound)
                .append(";");
        buffer.append("bestFiveType=")
                .append(bestFiveType)
                .append(";");
        buffer.append("bidCount=")
                .append(bidCount)
                .append("(")
                .append(bidDealCount)
                .append(")")
                .append(";");
        buffer.append("askCount=")
                .append(askCount)
                .append("(")
                .append(askDealCount)
                .append(")")
                .append(";");
        return buffer.toString();
    }

    /**
     * Orders without a book number are left out, and the trailing comma is removed.
     */
    public String joinBookNos(String bs) {
        StringBuffer buffer = new StringBuffer();
        List<ActiveReport> reports = getReports(bs);
        for (ActiveReport report : reports) {
            if (!TextUtils.isEmpty(report.bookNo)) {
                buffer.append(report.bookNo);
                buffer.append(",");
            }
        }

        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * The order volumes of the side's reports that have a book number, comma-joined in the same
     * order as joinBookNos, so one index picks an order and its volume.
     */
    public String getQuantityList(String bs) {
        StringBuffer buffer = new StringBuffer();
        for (ActiveReport report : getReports(bs)) {
            if (!TextUtils.isEmpty(report.bookNo)) {
                buffer.append(getOrderVolume(report));
                buffer.append(",");
            }
        }

        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * Returns the stored lists themselves; any code other than "B" or "S" gives null.
     */
    public List<ActiveReport> getReports(String bs) {
        if (bs.equals("B"))
            return bidReports;
        else if (bs.equals("S"))
            return askReports;
        else
            return null;
    }

    /**
     * Counts the comma-separated pieces of joinDeleteParams, not joinBookNos; an empty join gives
     * 0.
     */
    public int countBookNos(String bs) {
        String bookNos = joinDeleteParams(bs);
        if (!TextUtils.isEmpty(bookNos))
            return bookNos.split(",").length;
        else
            return 0;
    }

    public String joinDeleteParams(String bs) {
        StringBuffer buffer = new StringBuffer();
        List<ActiveReport> reports = getReports(bs);
        for (ActiveReport report : reports) {
            if (!TextUtils.isEmpty(report.deleteOrderParam)) {
                buffer.append(report.deleteOrderParam);
                buffer.append(",");
            }
        }

        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    /**
     * applyReport calls this when a price-change push carries a price other than this level's;
     * oldReport is what removeContract returned.
     */
    public interface ReportChangeListener {
        void onReportReplaced(Price sender, ActiveReport report, ActiveReport oldReport);
    }
}
