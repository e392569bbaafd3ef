/*
 * Holds one order's data as it passes between the order pages and the code that builds requests.
 * It covers identity (stock, account, broker, user), price, quantity, side, conditions, status and
 * fill figures, plus many extra text values. Nearly every member is a plain getter or setter, and
 * many setters under different names write the same field, so whichever runs last decides what the
 * shared getter returns. For example, setAc, setAccount and setAccountNo all write account, and
 * setMarket, setMarketKind, setMarketName and setMarketType all write marketType. Only a few
 * accessors convert values: setOrderCondition maps short codes, setQuantity(String) and
 * getOrderMode parse numbers, and the setSideCode, setDirection and setPriceFlag overloads store a
 * single char.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

public class OrderParams {
    /**
     * Static, so a single value is shared by every OrderParams instance rather than kept per
     * order.
     */
    public static String lastKey;
    /**
     * Fields from stockId through note have no initializer. Their getters return null (or 0 and
     * false for the primitives) until a setter runs, so callers comparing them must handle null.
     */
    private String stockId;
    private String stockName;
    private String marketType;
    private String orderPrice;
    private String orderQty;
    private String priceType;
    private String orderCondition;
    /**
     * Written by both setTradeKind and setOrderType(int) and read by getTradeKind; it stays 0 if
     * neither is called.
     */
    private int tradeKind;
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
    /**
     * status and statusText are independent fields, so setting one does not update the other.
     */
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
     * From here on the fields start with a value: "0" for counts and amounts, "N" for stopFlag and
     * "" for text. Their getters return null only if a caller passes null to the setter.
     */
    private String creditFlag = "0";
    private String oddLotFlag = "0";
    /**
     * editable starts true while selected and confirmed start false, so a new order reads as
     * editable, unselected and unconfirmed.
     */
    private boolean editable = true;
    private boolean selected = false;
    private boolean confirmed = false;
    private String message = "";
    private String extraInfo = "";
    private String comment = "";
    private int retryCount = 0;
    private String description = "";
    /**
     * Buy and sell totals, netAmount and taxAmount are held as text, not numbers, and each has its
     * own setter. Nothing here derives netAmount from buyAmount and sellAmount, so callers must
     * keep them consistent.
     */
    private String buyQty = "0";
    private String sellQty = "0";
    private String buyAmount = "0";
    private String sellAmount = "0";
    private String netAmount = "0";
    private String taxAmount = "0";
    private String stopFlag = "N";
    /**
     * Public fields, read and assigned directly as well as through their setters. orderWayText
     * starts as "N", and fillStatusText and checkFlagText start as "0".
     */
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
     * Starts as null, unlike the other public text fields which start as "". A caller reading
     * defaultTab before setDefaultTab runs must check for null.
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
        // TextUtils.isEmpty is true for both null and "", so an order given no condition is stored
        // as "SO_ROD".
        if (TextUtils.isEmpty(orderCondition)) {
            this.orderCondition = "SO_ROD";
        } else if (orderCondition.equals("2")) {
            this.orderCondition = "SO_IOC";
        } else if (orderCondition.equals("1")) {
            this.orderCondition = "SO_FOK";
        } else {
            // Already-mapped values such as "SO_IOC", and any other code, pass through unchanged,
            // so running the setter twice gives the same result. For example,
            // setOrderCondition("2") stores "SO_IOC", and passing "SO_IOC" back in keeps it.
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

    public int getTradeKind() {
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

    /**
     * Returns the mapped form, for example "SO_FOK" after setOrderCondition("1"). It returns null
     * if the setter was never called, since the field has no initializer.
     */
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

    public void setTradeKind(int tradeKind) {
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

    // Accessors under the names the callers use.
    private String account = "";
    /**
     * The text fields in this block start as "", so their getters return "" rather than null. The
     * ints start at 0, the booleans at false, and the chars priceFlag and stockBuySell at char 0.
     */
    private int actionCode;
    private String agentCode = "";
    private String amendOrderNo = "";
    private String amendSeqNo = "";
    private String amount = "";
    private String bankAccount = "";
    private String bankId = "";
    private String brokerBankAccount = "";
    private String brokerBankId = "";
    /**
     * buySell and buySellCode are separate fields: setBuySell feeds getBuySell, while the value
     * given to setBuySellCode is not what getBuySell returns.
     */
    private String buySell = "";
    private String changeKind = "";
    private String changeLots = "";
    private String complexFlag = "";
    private String count = "";
    private String dayTradeMark = "";
    private String deleteKind = "";
    private String filledLots = "";
    private String firstSeqNo = "";
    private String futuresHeader = "";
    /**
     * Written by both setIp and setClientIp and read by getIp, so the later of the two calls wins.
     */
    private String ip = "";
    private String lastSeqNo = "";
    private String lotUnit = "";
    private String marketCode = "";
    private String modifyCondition = "";
    private String newTxSeq = "";
    private String offsetBuySell = "";
    private String offsetCallPut = "";
    private String offsetCommodityId = "";
    private String offsetContractType = "";
    private String offsetSettlementMonth = "";
    private String offsetStrikePrice = "";
    private String oldTxSeq = "";
    private String orderLots = "";
    /**
     * Kept as text and parsed only when getOrderMode is called.
     */
    private String orderMode = "";
    private String orderSide = "";
    private String originalTxSeq = "";
    private String password = "";
    private String pendingLots = "";
    private String positionFlag = "";
    private String positionType = "";
    /**
     * Written by setPrice and setPriceValue and read by both getPrice and getStockPrice.
     */
    private String price = "";
    /**
     * Set through the three setPriceFlag overloads (int, char, String), each of which ends up
     * storing one char.
     */
    private char priceFlag;
    /**
     * Held as an int, so setQuantity(String) drops leading zeros: "0100" is stored and returned as
     * 100.
     */
    private int quantity;
    private String remark = "";
    private String reserveOrderDate = "";
    private String session = "";
    private String settlementMonth = "";
    private String startDate = "";
    /**
     * Filled by setSideCode and setDirection, each of which casts an int code to char.
     */
    private char stockBuySell;
    private String stopLoss = "";
    private String stopPrice = "";
    private String strikeCode = "";
    private String takeProfit = "";
    private String timeInForce = "";
    private String tradeForm = "";
    private String triggerMode = "";
    private boolean option;
    private boolean spread;
    /**
     * Separate from account, so setAccountCode does not change what getAccount returns.
     */
    private String accountCode = "";
    private int actionType;
    private String birthday = "";
    private String branch = "";
    private String buySellCode = "";
    private String caSerial = "";
    private String clientTime = "";
    private String comboFlag = "";
    private String condition = "";
    private String conditionCode = "";
    private String date = "";
    private String dealType = "";
    private String dueMonth = "";
    private String durationMarket = "";
    private String durationType = "";
    /**
     * eNumber (set by setENumber) and enumber (set by setEnumber) are two different fields whose
     * names differ only in case.
     */
    private String eNumber = "";
    private boolean emOrder;
    private String extra = "";
    private boolean flagMls;
    private String id = "";
    private String idCode = "";
    private String idNumber = "";
    private String legCount = "";
    private int loginFlag;
    private String markCode = "";
    private int marketNo;
    private String month = "";
    private String mp = "";
    private boolean multiFlag;
    private boolean multiLeg;
    private String name = "";
    private boolean needCA;
    private String openClose = "";
    private String orcnValue = "";
    private String orderId = "";
    private String orderKey = "";
    private String orderVolume = "";
    private String otradeCode = "";
    private boolean pending;
    private boolean personalFlag;
    private String priceDenominator = "";
    private String priceKind = "";
    private String priceLimit = "";
    private String priceMember = "";
    private String priceTypeName = "";
    private String priceUnit = "";
    /**
     * Returned by getCommodityId, so setProductCode is how that value is set.
     */
    private String productCode = "";
    private String productKind = "";
    private String rollFlag = "";
    private String rollValue = "";
    private int sessionId;
    private String sessionKey = "";
    private int sessionMode;
    private String signature = "";
    private int source;
    private String stockSymbol = "";
    private String stopLossPrice = "";
    private String stopLossType = "";
    private String time = "";
    private String timestamp = "";
    private String touchCondition = "";
    private String touchDenominator = "";
    private String touchMember = "";
    private String touchPrice = "";
    private String touchPriceMember = "";
    private String touchPriceUnit = "";
    private String touchType = "";
    private String tradeType = "";
    private String triggerType = "";
    private String type = "";
    private String typeKind = "";
    private String unitShares = "";
    private String userName = "";
    private String validity = "";
    private String volume = "";

    /**
     * Converts text to int without throwing. null gives 0, surrounding spaces are trimmed so " 12
     * " gives 12, and anything Integer.parseInt rejects, such as "" or "1.5", also gives 0. The
     * result therefore cannot tell a real 0 from a bad value.
     */
    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAccount() {
        return account;
    }

    public int getActionCode() {
        return actionCode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public String getAmendOrderNo() {
        return amendOrderNo;
    }

    public String getAmendSeqNo() {
        return amendSeqNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBrokerBankAccount() {
        return brokerBankAccount;
    }

    public String getBrokerBankId() {
        return brokerBankId;
    }

    public String getBuySell() {
        return buySell;
    }

    public String getChangeKind() {
        return changeKind;
    }

    public String getChangeLots() {
        return changeLots;
    }

    /**
     * Returns productCode, the same field setProductCode writes.
     */
    public String getCommodityId() {
        return productCode;
    }

    public String getComplexFlag() {
        return complexFlag;
    }

    public String getCount() {
        return count;
    }

    public String getDayTradeMark() {
        return dayTradeMark;
    }

    public String getDeleteKind() {
        return deleteKind;
    }

    public String getFilledLots() {
        return filledLots;
    }

    public String getFirstSeqNo() {
        return firstSeqNo;
    }

    public String getFuturesHeader() {
        return futuresHeader;
    }

    public String getIp() {
        return ip;
    }

    public String getLastSeqNo() {
        return lastSeqNo;
    }

    /** The user id the request builders send; the pages set it with setUserId or setLoginId. */
    public String getLoginId() {
        return userId;
    }

    public String getLotUnit() {
        return lotUnit;
    }

    public String getMarketCode() {
        return marketCode;
    }

    /**
     * getMarketKind, getMarketName, getMarket and getMarketType all return marketType, so they
     * always agree.
     */
    public String getMarketKind() {
        return marketType;
    }

    public String getMarketName() {
        return marketType;
    }

    public String getModifyCondition() {
        return modifyCondition;
    }

    public String getNewTxSeq() {
        return newTxSeq;
    }

    public String getOffsetBuySell() {
        return offsetBuySell;
    }

    public String getOffsetCallPut() {
        return offsetCallPut;
    }

    public String getOffsetCommodityId() {
        return offsetCommodityId;
    }

    public String getOffsetContractType() {
        return offsetContractType;
    }

    public String getOffsetSettlementMonth() {
        return offsetSettlementMonth;
    }

    public String getOffsetStrikePrice() {
        return offsetStrikePrice;
    }

    public String getOldTxSeq() {
        return oldTxSeq;
    }

    public String getOrderLots() {
        return orderLots;
    }

    /**
     * Parses orderMode afresh on each call through toInt. After setOrderMode("3") this returns 3,
     * while the default "" or any non-number returns 0.
     */
    public int getOrderMode() {
        return toInt(orderMode);
    }

    public String getOrderSide() {
        return orderSide;
    }

    /** The order's original quantity (setOrigQty). */
    public String getOriginalQuantity() {
        // origQty starts as "", so this returns "" until setOrigQty runs.
        return origQty;
    }

    public String getOriginalTxSeq() {
        return originalTxSeq;
    }

    public String getPassword() {
        return password;
    }

    public String getPendingLots() {
        return pendingLots;
    }

    public String getPositionFlag() {
        return positionFlag;
    }

    public String getPositionType() {
        return positionType;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns char 0 until any setPriceFlag overload runs.
     */
    public char getPriceFlag() {
        return priceFlag;
    }

    /**
     * Returns 0 until one of the setQuantity overloads runs.
     */
    public int getQuantity() {
        return quantity;
    }

    public String getRemark() {
        return remark;
    }

    public String getReserveOrderDate() {
        return reserveOrderDate;
    }

    public String getSession() {
        return session;
    }

    public String getSettlementMonth() {
        return settlementMonth;
    }

    /**
     * Reads the same int as getQuantity, so the two never differ.
     */
    public int getShareQuantity() {
        return quantity;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Returns char 0 until setSideCode or setDirection runs.
     */
    public char getStockBuySell() {
        return stockBuySell;
    }

    /**
     * Same field as getPrice, filled by setPrice or setPriceValue.
     */
    public String getStockPrice() {
        return price;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public String getStopPrice() {
        return stopPrice;
    }

    public String getStrikeCode() {
        return strikeCode;
    }

    public String getTakeProfit() {
        return takeProfit;
    }

    public String getTimeInForce() {
        return timeInForce;
    }

    public String getTradeForm() {
        return tradeForm;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    /** The order's sequence number as the request builders send it (set with setSeqNo). */
    public String getTxSeq() {
        return seqNo;
    }

    public boolean isOption() {
        return option;
    }

    public boolean isSpread() {
        return spread;
    }

    /**
     * setAc, setAccount and setAccountNo all write account, so the last one called decides what
     * getAccount returns.
     */
    public void setAc(String value) {
        this.account = value;
    }

    public void setAccount(String value) {
        this.account = value;
    }

    public void setAccountCode(String value) {
        this.accountCode = value;
    }

    public void setAccountNo(String value) {
        this.account = value;
    }

    public void setActionType(int value) {
        this.actionType = value;
    }

    /**
     * setBid and setBranchCode both write brokerId, which getBrokerId reads. Neither touches
     * branchId (read by getBranchId) or branch.
     */
    public void setBid(String value) {
        this.brokerId = value;
    }

    public void setBirthday(String value) {
        this.birthday = value;
    }

    /**
     * Writes branch, which is separate from both branchId and brokerId.
     */
    public void setBranch(String value) {
        this.branch = value;
    }

    public void setBranchCode(String value) {
        this.brokerId = value;
    }

    public void setBuySell(String value) {
        this.buySell = value;
    }

    public void setBuySellCode(String value) {
        this.buySellCode = value;
    }

    public void setCaSerial(String value) {
        this.caSerial = value;
    }

    // the client's IP, which the futures request (CSC kind 4, V4) reads as getIp
    public void setClientIp(String value) {
        this.ip = value;
    }

    public void setClientTime(String value) {
        this.clientTime = value;
    }

    public void setComboFlag(String value) {
        this.comboFlag = value;
    }

    public void setCondition(String value) {
        this.condition = value;
    }

    public void setConditionCode(String value) {
        this.conditionCode = value;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public void setDealType(String value) {
        this.dealType = value;
    }

    public void setDueMonth(String value) {
        this.dueMonth = value;
    }

    public void setDurationMarket(String value) {
        this.durationMarket = value;
    }

    public void setDurationType(String value) {
        this.durationType = value;
    }

    public void setENumber(String value) {
        this.eNumber = value;
    }

    public void setEmOrder(boolean value) {
        this.emOrder = value;
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setFlagMls(boolean value) {
        this.flagMls = value;
    }

    /**
     * Writes id, separate from idCode, idNumber and idNo, each of which has its own setter.
     */
    public void setId(String value) {
        this.id = value;
    }

    public void setIdCode(String value) {
        this.idCode = value;
    }

    public void setIdNumber(String value) {
        this.idNumber = value;
    }

    /**
     * Same field as setClientIp, so getIp returns whichever of the two ran last.
     */
    public void setIp(String value) {
        this.ip = value;
    }

    public void setLegCount(String value) {
        this.legCount = value;
    }

    // the second leg's strike (FOOrderExecutor), which the futures request (CSC kind 4, W2) reads as getOffsetStrikePrice
    public void setLimitPrice(String value) {
        this.offsetStrikePrice = value;
    }

    public void setLoginFlag(int value) {
        this.loginFlag = value;
    }

    public void setMarkCode(String value) {
        this.markCode = value;
    }

    public void setMarketCode(String value) {
        this.marketCode = value;
    }

    /**
     * setMarketKind, setMarketName, setMarket and setMarketType all overwrite marketType.
     */
    public void setMarketKind(String value) {
        this.marketType = value;
    }

    public void setMarketName(String value) {
        this.marketType = value;
    }

    public void setMarketNo(int value) {
        this.marketNo = value;
    }

    public void setMonth(String value) {
        this.month = value;
    }

    public void setMp(String value) {
        this.mp = value;
    }

    public void setMultiFlag(boolean value) {
        this.multiFlag = value;
    }

    public void setMultiLeg(boolean value) {
        this.multiLeg = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setNeedCA(boolean value) {
        this.needCA = value;
    }

    public void setOpenClose(String value) {
        this.openClose = value;
    }

    // the second leg's call/put (FOOrderExecutor), which the futures request (CSC kind 4, W1) reads as getOffsetCallPut
    public void setOppositeCallPut(String value) {
        this.offsetCallPut = value;
    }

    public void setOrcnValue(String value) {
        this.orcnValue = value;
    }

    public void setOrderId(String value) {
        this.orderId = value;
    }

    public void setOrderKey(String value) {
        this.orderKey = value;
    }

    /**
     * Stored unparsed, so a value such as "abc" is accepted here and only turns into 0 when
     * getOrderMode reads it.
     */
    public void setOrderMode(String value) {
        this.orderMode = value;
    }

    /** The pages pass the stock trade kind here (33 to 37, as setTradeKind), which the builders read as getTradeKind. */
    public void setOrderType(int value) {
        // getOrderType does not return this value; it returns the text orderType that
        // setOrderTypeCode sets.
        this.tradeKind = value;
    }

    /** The order type the builders send as getOrderType ("F" futures / options, PLS "1" new, "2" reduce ...). */
    public void setOrderTypeCode(String value) {
        this.orderType = value;
    }

    public void setOrderVolume(String value) {
        this.orderVolume = value;
    }

    public void setOtradeCode(String value) {
        this.otradeCode = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setPending(boolean value) {
        this.pending = value;
    }

    public void setPersonalFlag(boolean value) {
        this.personalFlag = value;
    }

    /**
     * setPrice and setPriceValue write the same field.
     */
    public void setPrice(String value) {
        this.price = value;
    }

    public void setPriceDenominator(String value) {
        this.priceDenominator = value;
    }

    public void setPriceKind(String value) {
        this.priceKind = value;
    }

    public void setPriceLimit(String value) {
        this.priceLimit = value;
    }

    public void setPriceMember(String value) {
        this.priceMember = value;
    }

    public void setPriceTypeName(String value) {
        this.priceTypeName = value;
    }

    public void setPriceUnit(String value) {
        this.priceUnit = value;
    }

    public void setPriceValue(String value) {
        this.price = value;
    }

    public void setProductCode(String value) {
        this.productCode = value;
    }

    public void setProductKind(String value) {
        this.productKind = value;
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setQuantity(Integer value) {
        this.quantity = value;
    }

    /** The quantity as the pages hold it, in text. */
    public void setQuantity(String value) {
        // Unlike toInt, this throws on bad input. null fails on trim with NullPointerException,
        // and "" or "10.5" throw NumberFormatException. " 1000 " is trimmed and stored as 1000.
        this.quantity = Integer.parseInt(value.trim());
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setRollFlag(String value) {
        this.rollFlag = value;
    }

    public void setRollValue(String value) {
        this.rollValue = value;
    }

    /**
     * sessionId and sessionMode are ints, separate from the text session returned by getSession
     * and from sessionKey.
     */
    public void setSessionId(int value) {
        this.sessionId = value;
    }

    public void setSessionKey(String value) {
        this.sessionKey = value;
    }

    public void setSessionMode(int value) {
        this.sessionMode = value;
    }

    /** The side as the pages give it (65 buy, 66 sell), which the builders read as getStockBuySell. */
    public void setSideCode(int value) {
        // The cast stores the code's character, so 66 is kept as 'B' and 65 as 'A'.
        // getStockBuySell returns that char, not the int.
        this.stockBuySell = (char) value;
    }

    public void setSignature(String value) {
        this.signature = value;
    }

    public void setSource(int value) {
        this.source = value;
    }

    /**
     * Writes spread, the field isSpread returns.
     */
    public void setSpreadFlag(boolean value) {
        this.spread = value;
    }

    /**
     * Writes stockId, the same field as setStockId, so getStockId returns whichever of the two ran
     * last.
     */
    public void setStockCode(String value) {
        this.stockId = value;
    }

    public void setStockSymbol(String value) {
        this.stockSymbol = value;
    }

    public void setStopLossPrice(String value) {
        this.stopLossPrice = value;
    }

    public void setStopLossType(String value) {
        this.stopLossType = value;
    }

    public void setTime(String value) {
        this.time = value;
    }

    public void setTimeInForce(String value) {
        this.timeInForce = value;
    }

    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    public void setTouchCondition(String value) {
        this.touchCondition = value;
    }

    public void setTouchDenominator(String value) {
        this.touchDenominator = value;
    }

    public void setTouchMember(String value) {
        this.touchMember = value;
    }

    public void setTouchPrice(String value) {
        this.touchPrice = value;
    }

    public void setTouchPriceMember(String value) {
        this.touchPriceMember = value;
    }

    public void setTouchPriceUnit(String value) {
        this.touchPriceUnit = value;
    }

    public void setTouchType(String value) {
        this.touchType = value;
    }

    public void setTradeType(String value) {
        this.tradeType = value;
    }

    public void setTriggerType(String value) {
        this.triggerType = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setTypeKind(String value) {
        this.typeKind = value;
    }

    public void setUnitShares(String value) {
        this.unitShares = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setValidity(String value) {
        this.validity = value;
    }

    public void setVolume(String value) {
        this.volume = value;
    }

    /**
     * amendPrice and amendFlag are public and have no accessors; callers read and write them
     * directly.
     */
    public String amendPrice = "";

    public String amendFlag = "";
    // End of accessors.

    // Setters the order pages call (session 2): other names of the fields the request builder

    // reads, and the values only the pages keep.

    public void setDefaultTab(String value) {
        this.defaultTab = value;
    }

    /**
     * Writes actionCode, returned by getActionCode. setActionType writes the separate field
     * actionType.
     */
    public void setAction(int value) {
        this.actionCode = value;
    }

    /**
     * Same effect as setSideCode: the int code becomes the char that getStockBuySell returns.
     */
    public void setDirection(int value) {
        this.stockBuySell = (char) value;
    }

    /**
     * The int is cast to char, so 49 becomes '1'.
     */
    public void setPriceFlag(int value) {
        this.priceFlag = (char) value;
    }

    public void setPriceFlag(char value) {
        this.priceFlag = value;
    }

    /**
     * Only the first character is kept, so "LMT" stores 'L'. null or "" store char 0, the same as
     * the field's initial value.
     */
    public void setPriceFlag(String value) {
        this.priceFlag = TextUtils.isEmpty(value) ? 0 : value.charAt(0);
    }

    /**
     * Stores the number as decimal text, so setLotUnit(1000) makes getLotUnit return "1000".
     */
    public void setLotUnit(int value) {
        this.lotUnit = String.valueOf(value);
    }

    /**
     * Text fields from dt onward start as "", the booleans at false, and sortType and orderFlag at
     * 0.
     */
    private String dt = "";

    private String db = "";

    private String stockType = "";

    private String segmentCode = "";

    private String orderTypeMark = "";

    private String timeCondition = "";

    private String orderRef = "";

    private String partA = "";

    private String partB = "";

    private String partC = "";

    private String partD = "";

    private String partE = "";

    private String partF = "";

    private String partG = "";

    private String partH = "";

    private String newPrice = "";

    private String newQty = "";

    private String newTime = "";

    private String newDate = "";

    private String checkCode = "";

    private String pageCount = "";


    private String param2 = "";

    private String param3 = "";

    private String param4 = "";

    private String unit = "";

    private String userKey = "";

    private String midRcp1 = "";

    private String midRcp2 = "";

    private String midRcp3 = "";

    private String inputPrice = "";

    private String exchange = "";

    private String clientId = "";

    private String extra1 = "";

    private String extra2 = "";

    private String extra3 = "";

    private String extra4 = "";

    private String extra5 = "";

    private boolean autoAdjust;

    private String extraData = "";

    private String resultCode = "";

    private String urlText = "";

    private String fileName = "";

    private String fundCode = "";

    private String origPrice = "";

    private String origQty = "";

    private String origTime = "";

    private String origDate = "";

    private String tradeTime = "";

    private String qtyUnit = "";

    private String idNo = "";

    private boolean normalFlag;

    private int sortType;

    private String orderLimit = "";

    private String secondCode = "";

    private String fillQuantity = "";

    private String fillQty = "";

    private String priority = "";

    private boolean oddLot;

    private String orderNote = "";

    private String submitNote = "";

    private String optionType = "";

    private String secondTradeType = "";

    private int orderFlag;

    private String userType = "";

    private String bidCode = "";

    private String temp = "";

    private String codeText = "";

    private String enumber = "";

    private String afterHours = "";

    /**
     * codeList and orderLimits have no initializer and stay null until setCodeList or the List
     * form of setOrderLimit runs.
     */
    private String[] codeList;

    private java.util.List<UserDetailInfo> orderLimits;

    /**
     * A fourth reader of marketType, alongside getMarketType, getMarketKind and getMarketName.
     */
    public String getMarket() {
        return marketType;
    }

    /**
     * Overwrites marketType, so it also changes what getMarketKind, getMarketName and
     * getMarketType return.
     */
    public void setMarket(String value) {
        this.marketType = value;
    }

    public void setDt(String value) {
        this.dt = value;
    }

    public void setDb(String value) {
        this.db = value;
    }

    public void setStockType(String value) {
        this.stockType = value;
    }

    public void setSegmentCode(String value) {
        this.segmentCode = value;
    }

    public void setOrderTypeMark(String value) {
        this.orderTypeMark = value;
    }

    public void setTimeCondition(String value) {
        this.timeCondition = value;
    }

    public void setOrderRef(String value) {
        this.orderRef = value;
    }

    public void setPartA(String value) {
        this.partA = value;
    }

    public void setPartB(String value) {
        this.partB = value;
    }

    public void setPartC(String value) {
        this.partC = value;
    }

    public void setPartD(String value) {
        this.partD = value;
    }

    public void setPartE(String value) {
        this.partE = value;
    }

    public void setPartF(String value) {
        this.partF = value;
    }

    public void setPartG(String value) {
        this.partG = value;
    }

    public void setPartH(String value) {
        this.partH = value;
    }

    public void setNewPrice(String value) {
        this.newPrice = value;
    }

    public void setNewQty(String value) {
        this.newQty = value;
    }

    public void setNewTime(String value) {
        this.newTime = value;
    }

    public void setNewDate(String value) {
        this.newDate = value;
    }

    public void setCheckCode(String value) {
        this.checkCode = value;
    }

    /**
     * pageCount is text and separate from the int pageIndex set by setPageIndex.
     */
    public void setPageCount(String value) {
        this.pageCount = value;
    }

    /** The bank code the request builders send as getBankId ("102=" of the transfer request). */
    public void setBankCode(String value) {
        this.bankId = value;
    }

    public void setParam2(String value) {
        this.param2 = value;
    }

    public void setParam3(String value) {
        this.param3 = value;
    }

    public void setParam4(String value) {
        this.param4 = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public void setUserKey(String value) {
        this.userKey = value;
    }

    public void setMidRcp1(String value) {
        this.midRcp1 = value;
    }

    public void setMidRcp2(String value) {
        this.midRcp2 = value;
    }

    public void setMidRcp3(String value) {
        this.midRcp3 = value;
    }

    public void setInputPrice(String value) {
        this.inputPrice = value;
    }

    public void setExchange(String value) {
        this.exchange = value;
    }

    public void setClientId(String value) {
        this.clientId = value;
    }

    public void setExtra1(String value) {
        this.extra1 = value;
    }

    public void setExtra2(String value) {
        this.extra2 = value;
    }

    public void setExtra3(String value) {
        this.extra3 = value;
    }

    public void setExtra4(String value) {
        this.extra4 = value;
    }

    public void setExtra5(String value) {
        this.extra5 = value;
    }

    public void setAutoAdjust(boolean value) {
        this.autoAdjust = value;
    }

    public void setExtraData(String value) {
        this.extraData = value;
    }

    public void setResultCode(String value) {
        this.resultCode = value;
    }

    public void setUrlText(String value) {
        this.urlText = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setFundCode(String value) {
        this.fundCode = value;
    }

    public void setOrigPrice(String value) {
        this.origPrice = value;
    }

    /**
     * origQty is the field getOriginalQuantity returns.
     */
    public void setOrigQty(String value) {
        this.origQty = value;
    }

    public void setOrigTime(String value) {
        this.origTime = value;
    }

    public void setOrigDate(String value) {
        this.origDate = value;
    }

    public void setTradeTime(String value) {
        this.tradeTime = value;
    }

    public void setQtyUnit(String value) {
        this.qtyUnit = value;
    }

    public void setIdNo(String value) {
        this.idNo = value;
    }

    public void setNormalFlag(boolean value) {
        this.normalFlag = value;
    }

    public void setSortType(int value) {
        this.sortType = value;
    }

    /**
     * setOrderLimit(String) writes orderLimit, while setOrderLimit(List) writes orderLimits. A
     * bare setOrderLimit(null) does not compile because both overloads match, so the argument
     * needs a cast.
     */
    public void setOrderLimit(String value) {
        this.orderLimit = value;
    }

    public void setSecondCode(String value) {
        this.secondCode = value;
    }

    /**
     * fillQuantity and fillQty are separate fields set by different setters; setting one leaves
     * the other unchanged.
     */
    public void setFillQuantity(String value) {
        this.fillQuantity = value;
    }

    public void setFillQty(String value) {
        this.fillQty = value;
    }

    public void setPriority(String value) {
        this.priority = value;
    }

    /**
     * oddLot is a boolean separate from the text oddLotFlag, which starts as "0" and is returned
     * by getOddLotFlag.
     */
    public void setOddLot(boolean value) {
        this.oddLot = value;
    }

    public void setOrderNote(String value) {
        this.orderNote = value;
    }

    public void setSubmitNote(String value) {
        this.submitNote = value;
    }

    public void setOptionType(String value) {
        this.optionType = value;
    }

    public void setSecondTradeType(String value) {
        this.secondTradeType = value;
    }

    public void setOrderFlag(int value) {
        this.orderFlag = value;
    }

    public void setUserType(String value) {
        this.userType = value;
    }

    public void setBidCode(String value) {
        this.bidCode = value;
    }

    public void setTemp(String value) {
        this.temp = value;
    }

    public void setCodeText(String value) {
        this.codeText = value;
    }

    /**
     * Writes enumber, not eNumber; getting the case right decides which field changes.
     */
    public void setEnumber(String value) {
        this.enumber = value;
    }

    public void setAfterHours(String value) {
        this.afterHours = value;
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to that array are seen
     * here.
     */
    public void setCodeList(String[] value) {
        this.codeList = value;
    }

    /**
     * Keeps the list reference exactly as given, including null.
     */
    public void setOrderLimit(java.util.List<UserDetailInfo> value) {
        this.orderLimits = value;
    }

    /**
     * Same field as setUserId; both getUserId and getLoginId return it.
     */
    public void setLoginId(String value) {
        this.userId = value;
    }

    /**
     * Feeds getOffsetBuySell. The matching call/put and strike reach getOffsetCallPut and
     * getOffsetStrikePrice through setOppositeCallPut and setLimitPrice.
     */
    public void setOffsetBuySell(String value) {
        this.offsetBuySell = value;
    }

    /**
     * Feeds getOffsetSettlementMonth. The separate getSettlementMonth value comes from
     * setSettlementMonth.
     */
    public void setOffsetSettlementMonth(String value) {
        this.offsetSettlementMonth = value;
    }

    public void setSettlementMonth(String value) {
        this.settlementMonth = value;
    }

    /** The position kind (new, close, day trade) the request builder sends as getPositionType. */
    public void setOpenCloseFlag(String value) {
        // Writes positionType, not openClose, which setOpenClose writes.
        this.positionType = value;
    }

    // Values the options pages keep with the order; no request format of OrderRequestBuilder
    // sends them.
    private String comboCode = "";
    private String priceStep = "";
    private String marketId = "";

    public void setComboCode(String value) {
        this.comboCode = value;
    }

    public void setPriceStep(String value) {
        this.priceStep = value;
    }

    public void setMarketId(String value) {
        this.marketId = value;
    }

    // Values the account and confirm pages keep with the order; no request format of
    // OrderRequestBuilder sends them.
    private String bankAccCode = "";
    private String txBankId = "";
    private String batchNo = "";
    private String settleDate = "";
    private String pid = "";
    private String hid = "";
    private String upBid = "";
    private String phone = "";

    /** The bank account the request builders send as getBankAccount. */
    public void setBankAccount(String value) {
        this.bankAccount = value;
    }

    /**
     * bankAccCode is separate from bankAccount, and txBankId is separate from bankId, so these
     * setters change neither getBankAccount nor getBankId.
     */
    public void setBankAccCode(String value) {
        this.bankAccCode = value;
    }

    public void setTxBankId(String value) {
        this.txBankId = value;
    }

    public void setBatchNo(String value) {
        this.batchNo = value;
    }

    public void setSettleDate(String value) {
        this.settleDate = value;
    }

    public void setPid(String value) {
        this.pid = value;
    }

    public void setHid(String value) {
        this.hid = value;
    }

    public void setUpBid(String value) {
        this.upBid = value;
    }

    public void setPhone(String value) {
        this.phone = value;
    }
}
