/*
 * Turns a speed-order selection for a futures or option contract into a signed order request and
 * sends it to the trading server. The constructor copies the account, quantity preferences,
 * condition and contract setting from ExecutorParams. buildTradeInfo then fills a TradeInfo,
 * checks it through validateOrder and signs it, either over a #RAWFO raw-data template or, with CA
 * enabled and no template, through signOrder, which builds OrderParams in buildOrderRequest.
 * submitWithoutView sends the finished request as a W1011 telegram and hands the reply to the
 * callback. Validation and send failures go to the inherited handler and clear the inherited busy
 * flag.
 */
package com.drateto.trade.seldarex.order.executor;

import app.net.Listener;
import app.net.NetworkManager;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.DebugLog;
import app.seldarex.SeldaRexExecutor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OptionOrder;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

public class FOOrderExecutor extends SeldaRexExecutor {
    /**
     * Order kinds. The constructor chooses only between the two simple kinds, and validateOrder
     * fills request fields only for FuturesSimple and OptionsSimple.
     */
    public enum OrderType{
        FuturesSimple(0),
        FuturesComposite(1),
        OptionsSimple(2),
        OptionsComposite(3);

        private int value;
        OrderType(int value){
            this.value = value;
        }
    }
    /**
     * Order condition: value is the code written by setCondition (ROD sends an empty code, FOK
     * "1", IOC "2"), and getLabel maps that code back to the name written by setConditionLabel.
     */
    public enum Condition{
        ROD(""),
        FOK("1"),
        IOC("2");
        private String value;

        Condition(String value){
            this.value = value;
        }

        public String getLabel(){
            if(this.value.equals("1")){
                return "FOK";
            }
            else if(this.value.equals("2")){
                return "IOC";
            }
            else if(this.value.equals("")){
                return "ROD";
            }
            return "";
        }

        public String getValue(){
            return this.value;
        }
    }

    /**
     * Per-order settings from ExecutorParams. tradeDate is sent both as the trade date and,
     * through buildOrderRequest, as the open/close flag; dealCondition becomes the request's deal
     * condition.
     */
    public static class OrderParam{
        public String tradeDate;
        public String dealCondition;
        public int quantity;

        public OrderParam(String tradeDate,String dealCondition,int quantity){
            this.tradeDate = tradeDate;
            this.dealCondition = dealCondition;
            this.quantity = quantity;
        }
    }

    protected Context appContext;
    protected UserInfo userInfo;
    /**
     * Quantity preferences from ExecutorParams, read in validateOrder and buildOrderRequest.
     */
    protected OrderParam seldaRexPreference;
    protected Condition condition;
    /**
     * Contract setting (side, codes, strike, call/put) that validateOrder and buildOrderRequest
     * copy into the request.
     */
    private OptionOrder orderSetting;
    private String accountNo;
    private Map<String,String> priceOrderMap;
    private Map<String,String> codeMap;
    private Listener callback;
    protected OrderType orderType;
    private StrategyDetailInfo strategyDetail;


    public FOOrderExecutor(Context context,ExecutorParams params,Listener callback){
        super(context, params);
        this.appContext = context;
        this.userInfo = params.userInfo;
        this.accountNo = ACCInfo.getInstance().getPid();
        // Market type "03" selects futures; any other market type selects options.
        this.orderType = params.stkItem.marketType.equals("03") ? OrderType.FuturesSimple :OrderType.OptionsSimple;
        this.seldaRexPreference = params.orderParam;
        this.condition = params.condition;
        this.orderSetting = params.optionOrder;
        this.callback = callback;
        this.priceOrderMap = new HashMap<>();
        this.codeMap = new HashMap<>();
        setGuardEnabled(false);
    }

    /**
     * Reorders the two legs of a spread into one fixed order per strategy, swapping all four
     * fields of a leg together. Any strategy name other than the five listed leaves the legs as
     * given.
     */
    private void applySpreadRule(String spreadName, TradeInfo request){
        ACCInfo info = ACCInfo.getInstance();
        String[] firstData = new String[4];
        firstData[0] = request.getBuySell();
        firstData[1] = request.getProductId();
        firstData[2] = request.getStrikePrice();
        firstData[3] = request.getCallPut();
        String[] secondData = new String[4];
        secondData[0] = request.getBuySell2();
        secondData[1] = request.getProductId2();
        secondData[2] = request.getStrikePrice2();
        secondData[3] = request.getCallPut2();

        // For a price spread, calls are swapped when the first strike is lower and puts when it is
        // higher, so calls at 100 and 110 become 110 then 100. Both strikes must parse as numbers,
        // or parseDouble throws.
        if(spreadName.equals("價格價差")){
            double firstPrice = Double.parseDouble(firstData[2]);
            double secondPrice = Double.parseDouble(secondData[2]);
            if(firstPrice < secondPrice && firstData[3].equals("C")){
                swapLegFields(firstData, secondData, request);
            }else if(firstPrice > secondPrice && firstData[3].equals("P")){
                swapLegFields(firstData, secondData, request);
            }
        }else if(spreadName.equals("跨月價差")){
            // For a calendar spread, a 6-character id gets "03" appended so both ids compare as
            // 8-digit numbers; "202406" becomes 20240603. In an 8-character id, each occurrence of
            // its eighth character is replaced by "0". The leg with the larger number moves to
            // second place.
            String date1 = firstData[1];
            if(date1.length() == 6){
                date1 += "03";
            }
            else if(date1.length() == 8){
                date1 = date1.replace(date1.substring(7,8),"0");
            }
            String date2 = secondData[1];
            if(date2.length() == 6){
                date2 += "03";
            }
            else if(date2.length() == 8){
                // The character to replace is taken from date2's last position.
                date2 = date2.replace(date2.substring(7,8),"0");
            }
            double dateTmp1 = Double.parseDouble(date1);
            double dateTmp2 = Double.parseDouble(date2);
            if(dateTmp1 > dateTmp2){
                swapLegFields(firstData, secondData, request);
            }
        }else if(spreadName.equals("跨式組合")){
            // Straddle, strangle and conversion/reversal combos all put the call leg first: a
            // put-then-call pair is swapped, and any other pair is left as given.
            if(firstData[3].equals("P") && secondData[3].equals("C")){
                swapLegFields(firstData, secondData, request);
            }
        }else if(spreadName.equals("勒式組合")){
            if(firstData[3].equals("P") && secondData[3].equals("C")){
                swapLegFields(firstData, secondData, request);
            }
        }else if(spreadName.equals("轉換/逆轉組合")){
            if(firstData[3].equals("P") && secondData[3].equals("C")){
                swapLegFields(firstData, secondData, request);
            }
        }

    }

    /**
     * Writes second's four fields into leg one and first's into leg two. The arrays were filled
     * before any setter runs, so no value is overwritten before it is read.
     */
    private void swapLegFields(String[] first, String[] second, TradeInfo request){
        request.setBuySell(second[0]);
        request.setProductId(second[1]);
        request.setStrikePrice(second[2]);
        request.setCallPut(second[3]);

        request.setBuySell2(first[0]);
        request.setProductId2(first[1]);
        request.setStrikePrice2(first[2]);
        request.setCallPut2(first[3]);
    }

    /**
     * Fills the request from the contract setting and the inherited order, and returns the
     * messages found; an empty buffer means the order may go on. A missing side returns at once
     * with only FO_PRODUCTS_W.
     */
    private StringBuffer validateOrder(TradeInfo request){
        StringBuffer msg = new StringBuffer();
        ACCInfo info = ACCInfo.getInstance();

        if(this.orderType == OrderType.FuturesSimple){
            if(TextUtils.isEmpty(order.side)){
                msg.append(info.getMessage("FO_PRODUCTS_W"));
                return msg;
            }

            request.setBuySell(this.orderSetting.side);
            request.setBuySellText(this.orderSetting.side.equals("B") ? "買" : "賣");
            request.setProductId(this.orderSetting.fullCode);
            request.setProductName(request.getProductId());
            request.setMarketCode(this.orderSetting.stockCode);
            request.setCondition(this.condition.getValue());
        }else if(this.orderType == OrderType.FuturesComposite){

        }else if(this.orderType == OrderType.OptionsSimple){
            if(TextUtils.isEmpty(order.side)){
                msg.append(info.getMessage("FO_PRODUCTS_W"));
                return msg;
            }

            request.setBuySell(order.side);
            request.setBuySellText(order.side.equals("B") ? "買" : "賣");
            request.setProductId(this.orderSetting.fullCode);
            request.setProductName(this.orderSetting.expiry+"/"+this.orderSetting.strikeCode);
            request.setStrikePrice(this.orderSetting.price);
            request.setOrderPrice(this.orderSetting.price);
            request.setCallPut(this.orderSetting.callPut);
            request.setCallPutText(this.orderSetting.getCallPutText());
            request.setCondition(this.condition.getValue());
            request.setMarketCode(this.orderSetting.stockCode);
        }

        // If reading the preferences throws, the deal condition falls back to "10".
        try{
            if(this.orderType == OrderType.FuturesSimple){
                request.setDealCondition(this.seldaRexPreference.dealCondition);
            }
            else if(this.orderType == OrderType.OptionsSimple){
                request.setDealCondition(this.seldaRexPreference.dealCondition);
            }
        }catch(Exception ex){
            request.setDealCondition("10");
            ex.printStackTrace();
        }

        if(request.getIdNumber().equals("")){
            if(msg.length() > 0)
                msg.append("\n");

            msg.append(info.getMessage("FO_ID_EMPTY"));
        }

        // Price "M" or "N" sends an empty price flag. Any other value is sent as the flag too, so
        // "105" gives flag "105".
        request.setPriceType(this.order.price.price);
        if(this.order.price.price.equals("M") || this.order.price.price.equals("N")) {
            request.setPriceFlag("");
        }
        else {
            request.setPriceFlag(this.order.price.price);
        }
        // the lots to order (the page's count), which the W1011 request sends as VOL
        request.setVolume(this.order.remark);
        request.setPriceValue(this.order.price.price);

        request.setRecordStockCode(this.orderSetting.stockCode);
        request.setConditionLabel(this.condition.getLabel());
        request.setTradeDate(this.seldaRexPreference.tradeDate);

        request.setPriceType(this.order.price.price);

        return msg;
    }

    @Override
    public boolean checkPrerequisites(){
        // Checks the CA certificate only when the futures account has CA enabled; otherwise
        // nothing here blocks the order.
        boolean success = true;
        if(userInfo.getFuturesDetail().isCaEnabled()) {
            success = TradeUtility.checkCaCertificate(appContext, userInfo, TPLibAdapter.getInstance());
        }
        return success;
    }

    /*
     * 檢查委託是否已有簽章
     */
    @Override
    public boolean signTrade(TradeInfo orderRequest){
        // Refuses an unsigned request only when both the futures account and ACCInfo enable CA
        // signing. A null or empty signature then posts SNP_CASIGN_MSG as message 1 and clears
        // busy.
        if(userInfo.getFuturesDetail().isCaEnabled() && ACCInfo.getInstance().isCaSignEnabled()){
            if(orderRequest.getSignature() == null || orderRequest.getSignature().equals("")){
                ACCInfo info = ACCInfo.getInstance();
                this.handler.sendMessage(this.handler.obtainMessage(1, info.getMessage("SNP_CASIGN_MSG")));
                busy = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Builds OrderParams from the request, gets the data to sign through signRequest, decodes its
     * first element and signs it. A signing failure shows an error but still returns the request,
     * now without a signature, which signTrade refuses when both CA flags are on.
     */
    protected TradeInfo signOrder(TradeInfo orderRequest) {
        String pid = ACCInfo.getInstance().getPid();
        // A named strategy other than "自訂" gets its legs reordered before the params are built,
        // because buildOrderRequest copies the legs in the order it finds them.
        if(strategyDetail != null && !strategyDetail.getName().equals("自訂"))
            applySpreadRule(strategyDetail.getName(), orderRequest);

        // buildRequests gets no OrderParams argument. The params just built can reach it only
        // through the static OrderRequestBuilder.currentOrder, which is assigned during argument
        // evaluation, before signRequest runs.
        String[] orderData = signRequest(
                OrderRequestBuilder.currentOrder = buildOrderRequest(orderRequest, this.userInfo, this.orderSetting),
                getRequestType());
        DebugLog.log("RAWDATA=="+orderData[0]);

        orderData[0] = app.util.BaseFragment.applyRawDecode(orderRequest, orderData);
        try {
            orderRequest.setSignature(CertSignFacade.signData(this.appContext, pid, userInfo.getDecodedId(), orderData[0],
                    TPParameters.getInstance().getSignMode() == 1
            ));
            DebugLog.log("F3=pid=="+pid+
                    "\nuid=="+userInfo.getDecodedId()+"\ndata=="+orderData[0]+"\nsign=="+orderRequest.getSignature());
        } catch (Exception e){
            DebugLog.logWithError("F3=pid=="+pid+
                    "\nuid=="+userInfo.getDecodedId()+"\ndata=="+orderData[0], e);
            showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
            e.printStackTrace();
        }

        return orderRequest;
    }


    /*
     * 組成下單用的TradeInfo
     */
    @Override
    public TradeInfo buildTradeInfo(){
        // Returns null when validation fails. Otherwise it returns the request even if raw-data
        // building or signing failed, with the error already posted or shown.
        ACCInfo info = ACCInfo.getInstance();
        String pid = info.getPid();
        TradeInfo orderRequest = new TradeInfo();
        orderRequest.seldaRexFlag = "Y";
        orderRequest.displayCode = this.orderSetting.displayCode;
        orderRequest.setMarketCode(this.orderSetting.stockCode);
        orderRequest.setProductId(this.orderSetting.fullCode);
        // the logged-in ID (validateOrder's FO_ID_EMPTY check), as the stock executor sends the user's id
        orderRequest.setId(userInfo.getDecodedId());

        // The certificate is attached only when the parameters ask for it; serial, subject and OU
        // are filled in every case.
        if(TPParameters.getInstance().isSendCertificate()){
            String cert = com.drateto.securities.object.AccountFilterHelper.fetchCertificate(this.appContext, userInfo);
            orderRequest.setCertificate(cert);
        }
        // 證書serial no
        orderRequest.setCertSerial(CertSignFacade.getCertSerial(this.appContext, pid, userInfo.getDecodedId()));
        // 證書名稱
        orderRequest.setCertSubject(CertSignFacade.getCertSubject(this.appContext, pid, userInfo.getDecodedId()));
        // 填入OU欄位
        orderRequest.setCertOu(app.util.CertHelper.getOu(this.appContext, pid, userInfo.getDecodedId()));
        CertHelper.updateOldCaFlag(this.appContext, pid, userInfo.getDecodedId());

        // Validation runs after the certificate fields are set and before any raw data is built,
        // because the raw-data template and the signature are built from the filled request.
        StringBuffer errorMessage = validateOrder(orderRequest);
        if(errorMessage.length() > 0){
            this.handler.sendMessage(this.handler.obtainMessage(1, errorMessage.toString()));
            busy = false;
            return null;
        }

        // 如果需要傳送RAW DATA才需要
        String rawData = "";
        RawDataHelper rawDataHelper = RawDataHelper.getInstance();
        // With CA enabled, a #RAWFO template means the raw data itself is signed. Without a
        // template, signOrder signs data built from OrderParams.
        if(userInfo.getFuturesDetail().isCaEnabled()){
            if(rawDataHelper.hasRawData("#RAWFO")){
                try {
                    rawData = TradeUtility.buildRequest(this.appContext, "#RAWFO",
                            userInfo, orderRequest);
                }catch(Exception ex){
                    this.handler.sendMessage(this.handler.obtainMessage(1, ex.getMessage()));
                    ex.printStackTrace();
                    // A template that can't be built posts the exception text and returns the
                    // request unsigned.
                    return orderRequest;
                }
                Base64Codec codec = new Base64Codec();
                // A trailing NUL is added unless appendNull is 0, so with appendNull 1
                // decodeSingle gets rawData followed by '\0'.
                String rawStr = app.util.BaseFragment.decodeSingle(orderRequest, TPParameters.getInstance().getAppendNull() == 0 ? rawData : rawData + '\0');

                try {
                    orderRequest.setSignature(CertSignFacade.signData(this.appContext, pid, userInfo.getDecodedId(), rawStr,
                            TPParameters.getInstance().getSignMode() == 1
                    ));
                    DebugLog.log("F1=pid=="+pid+
                            "\nuid=="+userInfo.getDecodedId()+"\ndata=="+rawStr+"\nsign=="+orderRequest.getSignature());
                } catch (Exception e){
                    DebugLog.logWithError("F1=pid=="+pid+
                            "\nuid=="+userInfo.getDecodedId()+"\ndata=="+rawStr, e);
                    showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
                    return orderRequest;
                }
            }
            else {
                orderRequest = signOrder(orderRequest);
            }
        }
        else {
            // Without CA nothing is signed; when a template exists, the raw data is only attached
            // through decodeWithConfigSign. A build failure posts the error, but the request is
            // still returned.
            if (rawDataHelper.hasRawData("#RAWFO")) {
                try {
                    rawData = TradeUtility.buildRequest(this.appContext,
                            "#RAWFO",
                            userInfo, orderRequest);
                } catch (Exception ex) {
                    this.handler.sendMessage(this.handler.obtainMessage(1, ex.getMessage()));
                    ex.printStackTrace();
                }

                orderRequest.setRawData(app.util.BaseFragment.decodeWithConfigSign(rawData));
            }
        }
        return orderRequest;
    }

    @Override
    public boolean verifyView(View orderSettingView){
        return false;
    }

    @Override
    public void submitWithView(View pinAuthView, TradeInfo orderRequest){
    }

    /*
     * 送出下單電文給server
     */
    @Override
    public void submitWithoutView(TradeInfo orderRequest){
        NetworkManager netMgr = NetworkManager.getInstance();
        CommonInfo commonInfo = CommonInfo.getInstance();

        // The W1011 request carries the pid with a "G:" prefix, while the telegram is addressed
        // with the bare pid.
        String pid = "G:"+ACCInfo.getInstance().getPid();
        String messageId = TradeRequestBuilder.buildW1011Request(userInfo, orderRequest, CommonInfo.buildKey(), DeviceConfig.deviceSetting, netMgr.getServerTimeDiff(), pid, true);

        PublishTelegram publish = PublishTelegram.getInstance();

        int checkCode = publish.sendQueryRequest("p",
                "TP_SERVER", ACCInfo.getInstance().getPid(),
                messageId, callback);

        // A negative check code posts failure message 2 and clears busy; otherwise the outcome is
        // left to callback.
        if(checkCode < 0){
            this.handler.sendMessage(this.handler.obtainMessage(2, "下單失敗["+order.price+"]!"));
            busy = false;
        }
    }

    /**
     * Copies each TradeInfo leg field into the OrderParams field the futures/options request (CSC
     * kind 4) reads: side, month, strike and call/put of each leg, the product, lots, price,
     * condition and position kind; changing this order changes what is signed.
     */
    protected OrderParams buildOrderRequest(TradeInfo orderRequest, UserInfo user, OptionOrder orderSetting) {
        OrderParams retValue = new OrderParams();
        retValue.setBranchCode(user.getFuturesDetail().getBranchCode());
        retValue.setAccountNo(user.getFuturesDetail().getAccountNo());
        retValue.setSubAccount(user.getFuturesDetail().getSubAccount());
        retValue.setUserId(user.getDecodedId());
        retValue.setTradeType(user.getFuturesDetail().getType());
        retValue.setClientIp(user.getClientIp());
        retValue.setSessionMode(1);
        retValue.setOrderId(orderRequest.getIdNumber());
        retValue.setIdCode(orderSetting.idCode);
        retValue.setPending(false);
        retValue.setBuySell(orderRequest.getBuySell());
        // Leg one's product id fills the settlement month, and leg two's strike fills the limit
        // price field.
        retValue.setSettlementMonth(orderRequest.getProductId());
        retValue.setStrikePrice(orderRequest.getStrikePrice());
        retValue.setCallPut(orderRequest.getCallPut());
        retValue.setOffsetBuySell(orderRequest.getBuySell2());
        retValue.setOffsetSettlementMonth(orderRequest.getProductId2());
        retValue.setLimitPrice(orderRequest.getStrikePrice2());
        retValue.setOppositeCallPut(orderRequest.getCallPut2());
        retValue.setSessionKey(orderRequest.getSessionKey());
        retValue.setQuantity(orderRequest.getVolume());
        retValue.setDealType(orderRequest.getDealType());
        // the position kind's name (新倉, 平倉, ...), which the request reads as the position type
        retValue.setOpenCloseFlag(this.seldaRexPreference.tradeDate);
        retValue.setProductCode(orderRequest.getMarketCode());
        retValue.setOrderCondition(orderRequest.getCondition());
        retValue.setPrice(orderRequest.getPriceValue());
        // The timestamp comes from server time, not device time.
        String timeStamp = TradeUtility.getInstance().formatTimestamp(com.drateto.variable.utility.AppConfigHelper.getServerTime());
        retValue.setTimestamp(timeStamp);
        retValue.setMp(user.getMp());
        // An empty displayCode sends time in force "0".
        retValue.setTimeInForce(TextUtils.isEmpty(orderRequest.displayCode) ? "0" : orderRequest.displayCode);
        return retValue;
    }

    protected String[] signRequest(OrderParams orderRequest, String reqType){
        ACCInfo info = ACCInfo.getInstance();
        String pid = info.getPid();
        String[] orderData = OrderRequestBuilder.buildRequests(this.appContext, pid,
                reqType,
                CommonInfo.lastUpdate);
        return orderData;
    }

    /**
     * Request type "4" is what signOrder passes to signRequest; a subclass can override it to sign
     * a different request kind.
     */
    protected String getRequestType(){
        return "4";
    }
}
