package com.drateto.securities.object;

import android.text.TextUtils;

/**
 * Plain holder for the fields of one order row; numeric amounts and quantities are kept as
 * strings.
 */
public class OrderParams {
    public static String lastKey;
    private String stockId;
    private String stockName;
    private String marketType;
    private String orderPrice;
    private String orderQty;
    private String priceType;
    private String orderCondition;
    private String tradeKind;
    private String orderCategory;
    private String side;
    private String orderSource;
    private String branchId;
    private String agentId;
    private String accountId;
    private String orderNo;
    private String orderTime;
    private String orderDate;
    private String dealPrice;
    private String dealQty;
    private String cancelQty;
    private String remainQty;
    private String status;
    private String statusText;
    private String errorCode;
    private String errorMessage;
    private String currency;
    private boolean dayTrade;
    private String tradeUnit;
    private String exchangeId;
    private String productType;
    private String brokerId;
    private String subAccount;
    private String userId;
    private String settleType;
    private String accountName;
    private String orderAmount;
    private String orderKind;
    private String feeAmount;
    private String symbol;
    private String contractMonth;
    private String orderType;
    private String strikePrice;
    private String callPut;
    private String positionEffect;
    private int priceDecimals;
    private String triggerPrice;
    private int lotSize;
    private String originalOrderNo;
    private String stopCondition;
    private String seqNo;
    private int orderIndex;
    private int dealCount;
    private int cancelCount;
    private int pageIndex;
    private String validDate;
    private String expireDate;
    private String tradeDate;
    private String submitTime;
    private String replyTime;
    private String channel;
    private String note;
    /**
     * String flags start at "0" and totals at "0", so unset values read as zero instead of null.
     */
    private String creditFlag = "0";
    private String oddLotFlag = "0";
    private boolean editable = true;
    private boolean selected = false;
    private boolean confirmed = false;
    private String message = "";
    private String extraInfo = "";
    private String comment = "";
    private int retryCount = 0;
    private String description = "";
    private String buyQty = "0";
    private String sellQty = "0";
    private String buyAmount = "0";
    private String sellAmount = "0";
    private String netAmount = "0";
    private String taxAmount = "0";
    private String stopFlag = "N";
    public String orderWayText = "N";
    public String fillStatusText = "0";
    public String checkFlagText = "0";
    public String remarkText = "";
    public String mainCode = "";
    public String marketText = "";
    public String subCode = "";
    public String productName = "";
    public String memo = "";
    /**
     * The only String field that starts as null.
     */
    public String defaultTab = null;

    public String getErrorCode() {
        return errorCode;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getSide() {
        return side;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    public String getDealQty() {
        return dealQty;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    // Empty means ROD; "2" is IOC and "1" is FOK, other values are kept as given.
    public void setOrderCondition(String orderCondition) {
        if (TextUtils.isEmpty(orderCondition)) {
            this.orderCondition = "SO_ROD";
        } else if (orderCondition.equals("2")) {
            this.orderCondition = "SO_IOC";
        } else if (orderCondition.equals("1")) {
            this.orderCondition = "SO_FOK";
        } else {
            this.orderCondition = orderCondition;
        }
    }

    public String getStockId() {
        return stockId;
    }

    public void setOrderKind(String orderKind) {
        this.orderKind = orderKind;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getOrderQty() {
        return orderQty;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public void setPriceDecimals(int priceDecimals) {
        this.priceDecimals = priceDecimals;
    }

    public String getCancelQty() {
        return cancelQty;
    }

    public void setStrikePrice(String strikePrice) {
        this.strikePrice = strikePrice;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getRemainQty() {
        return remainQty;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStopCondition(String stopCondition) {
        this.stopCondition = stopCondition;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setContractMonth(String contractMonth) {
        this.contractMonth = contractMonth;
    }

    public void setTriggerPrice(String triggerPrice) {
        this.triggerPrice = triggerPrice;
    }

    public String getTradeKind() {
        return tradeKind;
    }

    public void setCallPut(String callPut) {
        this.callPut = callPut;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getStatus() {
        return status;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getTradeUnit() {
        return tradeUnit;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount;
    }

    public void setDealCount(int dealCount) {
        this.dealCount = dealCount;
    }

    public String getPositionEffect() {
        return positionEffect;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public boolean isDayTrade() {
        return dayTrade;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOddLotFlag(String oddLotFlag) {
        this.oddLotFlag = oddLotFlag;
    }

    public String getBuyQty() {
        return buyQty;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setCreditFlag(String creditFlag) {
        this.creditFlag = creditFlag;
    }

    public String getSellQty() {
        return sellQty;
    }

    public void setStopFlag(String stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getBuyAmount() {
        return buyAmount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSellAmount(String sellAmount) {
        this.sellAmount = sellAmount;
    }

    public String getOriginalOrderNo() {
        return originalOrderNo;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getComment() {
        return comment;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCheckFlagText(String checkFlagText) {
        this.checkFlagText = checkFlagText;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getOrderCondition() {
        return orderCondition;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setMarketText(String marketText) {
        this.marketText = marketText;
    }

    public String getOrderKind() {
        return orderKind;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setRemarkText(String remarkText) {
        this.remarkText = remarkText;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public int getPriceDecimals() {
        return priceDecimals;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStrikePrice() {
        return strikePrice;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public void setMainCode(String mainCode) {
        this.mainCode = mainCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getStopCondition() {
        return stopCondition;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getCallPut() {
        return callPut;
    }

    public String getTriggerPrice() {
        return triggerPrice;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getContractMonth() {
        return contractMonth;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getDealCount() {
        return dealCount;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getSubAccount() {
        return subAccount;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getProductType() {
        return productType;
    }

    public String getOddLotFlag() {
        return oddLotFlag;
    }

    public void setDealQty(String dealQty) {
        this.dealQty = dealQty;
    }

    public String getMessage() {
        return message;
    }

    public String getCreditFlag() {
        return creditFlag;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderQty(String orderQty) {
        this.orderQty = orderQty;
    }

    public String getStopFlag() {
        return stopFlag;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setCancelQty(String cancelQty) {
        this.cancelQty = cancelQty;
    }

    public String getChannel() {
        return channel;
    }

    public String getSellAmount() {
        return sellAmount;
    }

    public void setRemainQty(String remainQty) {
        this.remainQty = remainQty;
    }

    public String getMarketType() {
        return marketType;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getStockName() {
        return stockName;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTradeKind(String tradeKind) {
        this.tradeKind = tradeKind;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeUnit(String tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCheckFlagText() {
        return checkFlagText;
    }

    public void setPositionEffect(String positionEffect) {
        this.positionEffect = positionEffect;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getNote() {
        return note;
    }

    public String getMarketText() {
        return marketText;
    }

    public void setDayTrade(boolean dayTrade) {
        this.dayTrade = dayTrade;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getRemarkText() {
        return remarkText;
    }

    public void setBuyQty(String buyQty) {
        this.buyQty = buyQty;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setSellQty(String sellQty) {
        this.sellQty = sellQty;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getMainCode() {
        return mainCode;
    }

    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getMemo() {
        return memo;
    }

    public void setOriginalOrderNo(String originalOrderNo) {
        this.originalOrderNo = originalOrderNo;
    }
}
