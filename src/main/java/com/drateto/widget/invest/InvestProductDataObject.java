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
    private String closedNetProfit;
    private String closedTotalCost;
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
    private String name;
    private String currency;
    private String storeCode;
    private String typeCode;
    private String yieldCode;
    private String orderId;
    private String dealType;
    private String contractValue;
    private String marketValue;
    private String marketValueEx;
    private String fee;
    private String decimalDigits;
    private String isCash;
    private String orderVol;
    private double cost;
    private double discount;
    private double commission;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getYieldCode() {
        return yieldCode;
    }

    public void setYieldCode(String yieldCode) {
        this.yieldCode = yieldCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getContractValue() {
        return contractValue;
    }

    public void setContractValue(String contractValue) {
        this.contractValue = contractValue;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getMarketValueEx() {
        return marketValueEx;
    }

    public void setMarketValueEx(String marketValueEx) {
        this.marketValueEx = marketValueEx;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(String decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public String getIsCash() {
        return isCash;
    }

    public void setIsCash(String isCash) {
        this.isCash = isCash;
    }

    public String getOrderVol() {
        return orderVol;
    }

    public void setOrderVol(String orderVol) {
        this.orderVol = orderVol;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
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
