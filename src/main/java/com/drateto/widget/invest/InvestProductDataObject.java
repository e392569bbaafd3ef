package com.drateto.widget.invest;

/**
 * One product of the investment calculator: what was bought (id, name, type, amount, prices)
 * and what it gives now or gave when closed (profit, rate, net value), as stored in its table.
 * Prices and amounts are kept as the text the table holds. Products sort by type, then code,
 * then the order they were stored in.
 */
public class InvestProductDataObject implements Comparable<InvestProductDataObject>, java.io.Serializable {
    private int id;
    private String calculateType;
    private String closeDate;
    private String closePrice;
    private String closedNetProfit = "0"; // the table's default
    private String closedTotalCost = "0"; // the table's default
    private String costPrice;
    private String currentPrice;
    private String productId;
    private String productName;
    private String productType;
    private String profit;
    private String profitRate;
    private String stockAmount;
    private String stocksNetValue;
    private String totalCostPrice;
    private double price;
    private String[] name2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCalculateType() {
        return calculateType;
    }

    public void setCalculateType(String calculateType) {
        this.calculateType = calculateType;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }

    public String getClosedNetProfit() {
        return closedNetProfit;
    }

    public void setClosedNetProfit(String closedNetProfit) {
        this.closedNetProfit = closedNetProfit;
    }

    public String getClosedTotalCost() {
        return closedTotalCost;
    }

    public void setClosedTotalCost(String closedTotalCost) {
        this.closedTotalCost = closedTotalCost;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getProfitRate() {
        return profitRate;
    }

    public void setProfitRate(String profitRate) {
        this.profitRate = profitRate;
    }

    public String getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(String stockAmount) {
        this.stockAmount = stockAmount;
    }

    public String getStocksNetValue() {
        return stocksNetValue;
    }

    public void setStocksNetValue(String stocksNetValue) {
        this.stocksNetValue = stocksNetValue;
    }

    public String getTotalCostPrice() {
        return totalCostPrice;
    }

    public void setTotalCostPrice(String totalCostPrice) {
        this.totalCostPrice = totalCostPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String[] getName2() {
        return name2;
    }

    public void setName2(String[] name2) {
        this.name2 = name2;
    }

    /*
     * The table's columns under the names app.events.StockProfitTable reads them with, by position: 1 calculate_type,
     * 2 product_name, 3 product_id, 4 product_type, 5 stock_amount, 6 current_price, 7 cost_price, 8 profit,
     * 9 profit_rate, 10 close_date, 11 close_price, 12 total_cost_price, 13 stocks_net_value, 14 price,
     * 15 closed_total_cost, 16 closed_netProfit.
     */
    public String getName() {
        return productName;
    }

    public void setName(String name) {
        this.productName = name;
    }

    public String getCurrency() {
        return calculateType;
    }

    public void setCurrency(String currency) {
        this.calculateType = currency;
    }

    public String getStoreCode() {
        return productId;
    }

    public void setStoreCode(String storeCode) {
        this.productId = storeCode;
    }

    public String getTypeCode() {
        return productName;
    }

    public void setTypeCode(String typeCode) {
        this.productName = typeCode;
    }

    public String getYieldCode() {
        return productType;
    }

    public void setYieldCode(String yieldCode) {
        this.productType = yieldCode;
    }

    public String getOrderId() {
        return stockAmount;
    }

    public void setOrderId(String orderId) {
        this.stockAmount = orderId;
    }

    public String getDealType() {
        return currentPrice;
    }

    public void setDealType(String dealType) {
        this.currentPrice = dealType;
    }

    public String getContractValue() {
        return costPrice;
    }

    public void setContractValue(String contractValue) {
        this.costPrice = contractValue;
    }

    public String getMarketValue() {
        return profit;
    }

    public void setMarketValue(String marketValue) {
        this.profit = marketValue;
    }

    public String getMarketValueEx() {
        return profitRate;
    }

    public void setMarketValueEx(String marketValueEx) {
        this.profitRate = marketValueEx;
    }

    public String getFee() {
        return closeDate;
    }

    public void setFee(String fee) {
        this.closeDate = fee;
    }

    public String getDecimalDigits() {
        return closePrice;
    }

    public void setDecimalDigits(String decimalDigits) {
        this.closePrice = decimalDigits;
    }

    public String getIsCash() {
        return totalCostPrice;
    }

    public void setIsCash(String isCash) {
        this.totalCostPrice = isCash;
    }

    public String getOrderVol() {
        return stocksNetValue;
    }

    public void setOrderVol(String orderVol) {
        this.stocksNetValue = orderVol;
    }

    public double getCost() {
        return price;
    }

    public void setCost(double cost) {
        this.price = cost;
    }

    public double getDiscount() {
        return Double.parseDouble(closedTotalCost);
    }

    public void setDiscount(double discount) {
        this.closedTotalCost = String.valueOf(discount);
    }

    public double getCommission() {
        return Double.parseDouble(closedNetProfit);
    }

    public void setCommission(double commission) {
        this.closedNetProfit = String.valueOf(commission);
    }

    /** The name split into lines that fit the list (as setName2). */
    public void setSplitName(String[] splitName) {
        this.name2 = splitName;
    }

    @Override
    public int compareTo(InvestProductDataObject other) {
        int c = compareText(productType, other.productType);
        if (c == 0) {
            c = compareText(productId, other.productId);
        }
        if (c == 0) {
            c = Integer.compare(id, other.id);
        }
        return c;
    }

    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
