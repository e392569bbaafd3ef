/*
 * Decides whether a quote item can be quick-ordered and, if so, packs its order fields into string
 * arrays and sends them out as named events. getOrderCheckCode classifies the item by market type,
 * by the number of accounts in each UserGroup type and by the supported-market list, and
 * isOrderAllowed joins that result with two global flags. sendOrder either explains a refusal with
 * a toast or works out side, spread side, price type and contract fields for one market branch,
 * builds an array and hands it to dispatchEvent. dispatchEvent gives a hosting BundleActionHandler
 * the first chance to consume the event, and otherwise wraps it in an EventManager bundle for
 * TPLibAdapter.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.ca.ui.BundleActionHandler;
import app.trade.StockCache;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import app.alert.AlertDialogUtil;

import java.util.ArrayList;

public class OrderRouter {

    /**
     * Held for the methods that take no context argument (reload, openStockDetail,
     * bindQuickOrderClick); each casts it to Activity for TPLibAdapter, so it must be an Activity
     * when they run.
     */
    Context context;

    public OrderRouter(Context context) {
        this.context = context;
    }

    // Lets the hosting context handle the event first, otherwise forwards it to the library.
    private void dispatchEvent(Context context, String eventName, Bundle config) {
        // A handler that returns false does not stop the event; it still goes on to the library
        // below.
        if (context instanceof BundleActionHandler) {
            if (((BundleActionHandler) context).handleAction(eventName, config)) {
                return;
            }
        }

        // The same FunctionType/FunctionEvent/Config bundle shape that openStockDetail builds by
        // hand.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("FunctionType", "EventManager");
        eventBundle.putString("FunctionEvent", eventName);
        eventBundle.putBundle("Config", config);
        // Casts the context argument, not the field, so callers of sendOrder must pass an Activity
        // unless their context consumed the event above.
        TPLibAdapter.getInstanceFor((Activity) context).getFunction().loadState(eventBundle);
    }

    // Returns the order kind (below 1000) or an error code (1000 and above).
    public int getOrderCheckCode(STKItem item) {

        // A null item, a null type or marketType, or type "ZZ" all skip every branch and end at
        // 1001.
        if (item != null && item.type != null && item.marketType != null && !item.type.equals("ZZ")) {

            // Market types 01, 02 and 06 share the group 0 check at the end: kind 1 when the
            // market is in the supported list, 1003 when it is not, and 1002 when there are no
            // group 0 accounts.
            if (!item.marketType.equals("01") && !item.marketType.equals("02") && !item.marketType.equals("06")) {

                // Market 03 needs at least one group 1 account (else 1004) and a supported market
                // (else 1005); the kind 2 it returns is the branch sendOrder dispatches as
                // FO_Order_Future.
                if (item.marketType.equals("03")) {
                    if (getGroup1Count() > 0) {
                        return isMarketSupported(item.marketType) ? 2 : 1005;
                    } else {
                        return 1004;
                    }

                } else if (item.marketType.equals("04")) {
                    if (getGroup1Count() > 0) {
                        return isMarketSupported(item.marketType) ? 3 : 1005;
                    } else {
                        return 1004;
                    }
                } else if (item.marketType.equals("10")) {
                    // Example: marketType "10" with overseas accounts, a supported market and
                    // special tags whose first element is "N" gives 1009; the same item without
                    // tags gives 5; no overseas accounts gives 1008.
                    if (ACCInfo.getInstance().isHasOverseasAccounts()) {
                        if (isMarketSupported(item.marketType)) {
                            String[] tempSpecialTags = StockCache.getSpecialTag(item);
                            if (tempSpecialTags != null) {
                                // Only the first element of the special-tag array is checked.
                                String specialTag = tempSpecialTags[0];
                                if (specialTag.equals("N")) {
                                    return 1009;
                                }
                            }
                            return 5;
                        } else {
                            return 1009;
                        }
                    } else {
                        return 1008;
                    }

                } else if (StockTypes.isType09(item.marketType) || StockTypes.isType11to13orUSA(item.marketType) || StockTypes.isFundOrEtf(item.marketType)) {
                    if (getGroup2Count() > 0) {
                        if (isMarketSupported(item.marketType)) {
                            String[] tempSpecialTags = StockCache.getSpecialTag(item);
                            if (tempSpecialTags != null) {
                                String specialTag = tempSpecialTags[0];
                                if (specialTag.equals("N")) {
                                    return 1007;
                                }
                            }
                            return 4;
                        } else {
                            return 1007;
                        }
                    } else {
                        return 1006;
                    }
                } else {
                    // Any other market type outside 01/02/06 is refused with the generic 1001.
                    return 1001;
                }
            } else if (getGroup0Count() > 0) {
                return isMarketSupported(item.marketType) ? 1 : 1003;
            } else {
                return 1002;
            }
        }
        return 1001;
    }

    // An account refresh (as after a certificate registration): the login helper's account check.
    public void reload() {
        // Uses the context field, cast to Activity.
        TPLibAdapter.getInstanceFor((Activity) context).loginHelper.checkAccounts();
    }

    public int getGroup1Count() {
        // The number of type-1 UserGroup details; markets 03 and 04 need it to be above zero.
        return UserGroup.getInstance().getDetailsOfTypeAll(1).size();
    }

    public int getGroup2Count() {
        // The number of type-2 details, needed by the StockTypes branch of getOrderCheckCode.
        return UserGroup.getInstance().getDetailsOfTypeAll(2).size();
    }

    public int getGroup0Count() {
        // The number of type-0 details, needed by markets 01, 02 and 06.
        return UserGroup.getInstance().getDetailsOfTypeAll(0).size();
    }

    /**
     * Builds the overseas order array that sendOrder sends for market 10, with branch passed as ""
     * and the price string passed as type.
     */
    public String[] buildOrderData(STKItem item, String branch, String side, String type) {
        String nickName;
        String accData;
        String code = item.code;
        // The nickname comes from special tag "I_E2" and the account data from "I_1", which falls
        // back to the item code when it is missing or empty. Without special tags the nickname is
        // "".
        if (item.specialTag != null) {
            nickName = (String) item.specialTag.get("I_E2");
            accData = (String) item.specialTag.get("I_1");
            if (accData == null || accData.equals("")) accData = item.code;
        } else {
            accData = item.code;
            nickName = "";
        }
        // Codes containing ".IF" put futureDV, or a value derived from the code, into the strike
        // slot and leave the date and put/call slots empty.
        if (item.code.contains(".IF")) {
            String dv = item.futureDV;
            // With no futureDV, the value is the two characters at length-5 and length-4 run
            // through formatCode, followed by the character at length-6 run through formatValue.
            // For a 12-character code these are indices 7–8 and index 6, so the code needs at
            // least six characters.
            if (dv == null && item.code != null) {
                TradeUtility utility = TradeUtility.getInstance();
                String year = TradeUtility.formatValue(item.code.substring(item.code.length() - 6, item.code.length() - 5));
                dv = utility.formatCode(item.code.substring(item.code.length() - 5, item.code.length() - 3)) + year;
            }
            return buildFutureOrderArray(nickName, accData, dv, branch, side, type, "", "", item.code);
        } else {

            // Other codes take characters 4 to 10 as the date, so they need at least 11
            // characters, and they must contain ".IO" at index 2 or later, or the substrings below
            // throw StringIndexOutOfBoundsException.
            String date = code.substring(4, 11);
            int index = code.indexOf(".IO");
            // For ".IO" at index 10, character 8 and the whole code go to splitItems. A
            // two-element result gives cp = s[0] and a strike made of character 9 through
            // formatSymbol plus s[1]; any other result leaves both empty.
            String[] s = TradeUtility.getInstance().splitItems(code.substring(index - 2, index - 1), code);
            String strike = "";
            String cp = "";
            if (s != null && s.length == 2) {
                cp = s[0];
                strike = TradeUtility.getInstance().formatSymbol(code.substring(index - 1, index)) + s[1];
            }
            return buildFutureOrderArray(nickName, accData, strike, branch, side, type, date, cp, code);
        }
    }

    /**
     * Returns nine slots: nickname, account data, strike, branch, side, price, contract date,
     * put/call and code. For ".IF" codes the date and put/call slots are forced to "" whatever is
     * passed in.
     */
    public String[] buildFutureOrderArray(String tag_I_E2, String tag_I_1, String strike, String branch, String side, String price, String contractDate, String Put_Call, String code) {
        String[] orderData;
        if (code.contains(".IF")) {
            orderData = new String[]{tag_I_E2, tag_I_1, strike, branch, side, price, "", "", code};
        } else {
            orderData = new String[]{tag_I_E2, tag_I_1, strike, branch, side, price, contractDate, Put_Call, code};
        }
        return orderData;
    }

    /**
     * Returns the twelve arguments as an array in parameter order. sendOrder fills only the month,
     * year, second leg, strike, side, spread side, put/call and price-type slots and passes "" for
     * the rest.
     */
    public String[] buildFoOrderArray(String accNo, String foRawSym, String contractID, String productSPEC, String strikePrice, String ODDLsymbol, String side, String spSide, String p_C, String action, String betweenDevalue, String cpsLevel) {
        String[] foOrderArray = {accNo, foRawSym, contractID, productSPEC, strikePrice, ODDLsymbol, side, spSide, p_C, action, betweenDevalue, cpsLevel};

        return foOrderArray;
    }

    public String convertMarketType(String marketType) {
        // Looks up the market code in TPParameters; sendOrder treats a null result as a rejected
        // sub-brokerage order.
        return TPParameters.getInstance().getMarketCode(marketType);
    }

    /**
     * Builds the GODATA array for the StockTypes markets. The order-type and price-type slots are
     * always empty, and the price string ends up in the last (qty) slot.
     */
    public String[] buildGoOrderData(STKItem item, String branch, String side, String type) {
        String tag_CST = convertMarketType(item.marketType);
        String tag_I_1 = "";
        if (item.specialTag != null) {
            // The trading ID code is filled in only when the item's "I_1" tag is non-empty;
            // otherwise the slot stays "".
            if (!TextUtils.isEmpty(item.specialTag.getString("I_1"))) {
                tag_I_1 = item.getTradingIDCode();
            }
        }
        String orderType = "";
        String priceType = "";
        String code = item.code;
        return buildOrderDataArray(tag_CST, tag_I_1, branch, side, orderType, priceType, code, type);
    }

    public String[] buildOrderDataArray(String cst, String I_E2, String branch, String BS, String TY, String Price, String stockCode, String qty) {
        // Eight slots in parameter order: market code, ID code, branch, side, type, price, stock
        // code, qty.
        String[] orderData = {cst, I_E2, branch, BS, TY, Price, stockCode, qty};
        return orderData;
    }

    public String[] buildStockOrderArray(String strm_order_code, String branch, String amount, String pr_type, String bs, String duration) {
        // Six slots. sendOrder leaves branch and amount empty, puts the quantity rule in pr_type
        // and puts the price in the last (duration) slot.
        String[] orderData = {strm_order_code, branch, amount, pr_type, bs, duration};
        return orderData;
    }

    /**
     * Maps the codes 1002–1009 to message keys, and 1003, 1007 and 1009 share the same
     * "unavailable" message. Codes 1001 and below, and any unknown code, return "", which
     * sendOrder treats as nothing to show.
     */
    public String getErrorMessage(int errorCode) {
        ACCInfo.getInstance();
        String err = "";
        switch (errorCode) {
            case 1002:
                err = ACCInfo.getMessage("ERR_SULIST_NULL");
                break;
            case 1003:
                err = ACCInfo.getMessage("O_STOCK_UNAVAILBLE");
                break;
            case 1004:
                err = ACCInfo.getMessage("ERR_FULIST_NULL");
                break;
            case 1005:
                err = ACCInfo.getMessage("FO_STOCK_UNAVAILBLE");
                break;
            case 1006:
                err = ACCInfo.getMessage("ERR_GULIST_NULL");
                break;
            case 1007:
                err = ACCInfo.getMessage("O_STOCK_UNAVAILBLE");
                break;
            case 1008:
                err = ACCInfo.getMessage("ERR_EULIST_NULL");
                break;
            case 1009:
                err = ACCInfo.getMessage("O_STOCK_UNAVAILBLE");
                break;
            default:
                break;
        }

        return err;
    }

    /**
     * Opens the detail screen for this one item at position 0. The bundle goes straight to
     * TPLibAdapter, so, unlike dispatchEvent, a BundleActionHandler context is never asked first.
     */
    public void openStockDetail(STKItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        Bundle config = new Bundle();
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(item);
        config.putParcelableArrayList("ItemSet", items);
        config.putBoolean("Custom", true);
        config.putInt("ItemPosition", 0);
        bundle.putBundle("Config", config);
        TPLibAdapter.getInstanceFor((Activity) context).getFunction().loadState(bundle);
    }

    public boolean isOrderEnabled() {
        return TPParameters.getInstance().isQuickOrderEnabled();
    }

    public boolean isOrderAllowed(STKItem item) {
        // Because && short-circuits, getOrderCheckCode runs only when both flags are true; a
        // result below 1000 is an order kind and so allows the order.
        return CommonInfo.showVolumeLine && isOrderEnabled() && getOrderCheckCode(item) < 1000;
    }

    public boolean isMarketSupported(String marketType) {
        // True only when the market type appears in TPParameters' order-market list.
        return TPParameters.getInstance().getOrderMarkets().contains(marketType);
    }

    public boolean placeOrder(Context context, STKItem item, int orderType, String price) {
        // Always asks for side translation; orderType becomes bs_type and price becomes the type
        // string in sendOrder.
        return sendOrder(context, item, orderType, price, true);
    }

    /**
     * Returns false when the order is refused, or for an odd lot while odd-lot trading is closed,
     * or for a missing sub-brokerage market code. Otherwise it returns true, even when the price
     * guard of a branch lets nothing be dispatched.
     */
    public boolean sendOrder(Context context, STKItem item, int bs_type, String type, boolean needTransSide) {
        ACCInfo accounts = ACCInfo.getInstance();
        if (!isOrderAllowed(item)) {
            // A refusal is explained to the user only when CommonInfo.timeout is 100001; in any
            // other state it returns false silently.
            if (CommonInfo.timeout == 100001) {
                if (item != null && (item.error == null || item.error.trim().equals("")) && item.marketType != null) {
                    // the result is not used
                    TPParameters.getInstance().getOrderMarkets().contains(item.marketType);
                }

                // The code is computed again and may be below 1000 when the refusal came from one
                // of the two flags. getErrorMessage then returns "", so no toast appears. Example:
                // showVolumeLine false on a supported 01 stock gives code 1, so nothing is shown.
                int checkCode = getOrderCheckCode(item);

                String err;
                if (checkCode == 1001) {
                    if (!TextUtils.isEmpty(item.marketType)) {
                        String marketType = item.marketType;
                        // A 1001 item in market "05" opens its detail screen instead of showing a
                        // message.
                        if ("05".equals(marketType)) {
                            openStockDetail(item);
                            err = "";
                        } else {
                            err = ACCInfo.getMessage("O_STOCK_UNAVAILBLE");
                        }
                    } else {
                        err = ACCInfo.getMessage("O_STOCK_UNAVAILBLE");
                    }

                } else {
                    err = getErrorMessage(checkCode);
                }

                if (!err.equals("")) {
                    ToastUtil.show(context, err);
                }
            }

            return false;
        } else {
            // Settings exist only when the account enables them; with null settings every branch
            // uses the plain side that bs_type gives.
            OrderSettings settings = null;
            if (accounts.isOrderSettingsEnabled()) {
                settings = new OrderSettings(context, accounts.getOrderSettingsKey());

            }
            if (item.marketType.equals("03")) {
                // The order goes on only when bs_type is 0 or the price is non-empty and not "--";
                // otherwise nothing is dispatched.
                if (bs_type == 0 || (type != null && !type.equals("") && !type.equals("--"))) {
                    String side;
                    String sp;
                    // bs_type 3 means sell and any other value means buy. A code with "/" is a
                    // two-leg spread, for which the leg sides swap: selling gives side "B" and sp
                    // "S", and buying gives "S" and "B".
                    if (bs_type == 3) {
                        if (item.code.indexOf("/") > -1) {
                            side = "B";
                            sp = "S";
                        } else {
                            side = "S";
                            sp = "";
                        }
                    } else if (item.code.indexOf("/") > -1) {
                        side = "S";
                        sp = "B";
                    } else {
                        side = "B";
                        sp = "";
                    }
                    String bs = "S";
                    String p_type = "1";
                    if (settings != null) {
                        // Without side translation, the computed side is used as it is, and the
                        // settings can still change the price type below.
                        if (!needTransSide) {
                            bs = side;
                        } else if (bs_type == 0 && settings.isFeatureEnabled(0)) {
                            if (item.code.indexOf("/") == -1) {
                                bs = AccountFilterHelper.getCurrentAccount(context);
                                sp = "";
                            } else {
                                String current = AccountFilterHelper.getCurrentAccount(context);
                                if (current.equals("B")) {
                                    sp = "B";
                                } else if (current.equals("S")) {
                                    sp = "S";
                                    bs = "B";
                                } else {
                                    bs = current;
                                    sp = "";
                                }
                            }
                        } else if (settings.isFeatureEnabled(2)) {
                            // Feature 2 maps both the side and the spread side through the account
                            // filter.
                            bs = AccountFilterHelper.getAccountValue(context, side);
                            sp = AccountFilterHelper.getAccountValue(context, sp);
                        } else {
                            bs = side;
                        }
                        if (settings.isFeatureEnabled(10)) {
                            // Price type defaults to "1" and is replaced by setting 10 only when
                            // feature 10 is on.
                            p_type = settings.getSetting10();
                        }
                    } else {
                        bs = side;
                    }

                    String month;
                    String year;
                    String secondLeg = "";

                    if (item.code.indexOf("/") > -1) {
                        // For a spread, month and year come from the first leg and the second-leg
                        // field from the second; any part after a second "/" is ignored.
                        String[] legs = item.code.split("/");
                        month = TradeUtility.getInstance().formatDate(legs[0]);
                        year = TradeUtility.getInstance().formatQuantity(legs[0]);
                        secondLeg = TradeUtility.getInstance().formatQuantity(legs[1]);

                    } else {
                        month = TradeUtility.getInstance().formatDate(item.code);
                        String lastTwoC = item.code.substring(item.code.length() - 2);
                        // Single codes ending in FF, WW or NN take their year from the formatted
                        // month joined with futureDV instead of from the code.
                        if (!lastTwoC.contains("FF") && !lastTwoC.contains("WW") && !lastTwoC.contains("NN")) {
                            year = TradeUtility.getInstance().formatQuantity(item.code);
                        } else {
                            year = TradeUtility.getInstance().formatQuantity(month + item.futureDV);
                        }

                    }

                    // Stores the raw price string in the shared TPParameters instance before
                    // dispatching.
                    TPParameters.getInstance().setFive_Price(type);
                    // Fills month into foRawSym, year into contractID, the second leg into
                    // productSPEC, then bs, sp and p_type; the other slots are "".
                    String[] foOrderData = buildFoOrderArray("", month, year, secondLeg, "", "", bs, sp, "", "", p_type, "");
                    Bundle eventBundle = new Bundle();
                    eventBundle.putStringArray("FODATA", foOrderData);
                    eventBundle.putParcelable("STKITEM", item);
                    dispatchEvent(context, "FO_Order_Future", eventBundle);
                }
            } else if (item.marketType.equals("04")) {
                if ((bs_type == 0 || (type != null && !type.equals("") && !type.equals("--")))) {
                    // Options never swap sides for spreads: bs_type 3 sells and everything else
                    // buys.
                    String side = "B";

                    if (bs_type == 3) {
                        side = "S";
                    }


                    // The last character of the item name gives the put/call flag, so the name
                    // must not be empty.
                    String PorC = item.name;
                    int length = PorC.length();
                    PorC = PorC.substring(length - 1, item.name.length());
                    String p_type = "1";
                    String strike = "";
                    String bs = "S";
                    String sp = "";

                    // A last character other than "C" or "P" is matched against the BUY_NAME
                    // message to give "C" and the SELL_NAME message to give "P", and anything else
                    // gives "".
                    if (!PorC.equals("C") && !PorC.equals("P")) {
                        if (PorC.equals(ACCInfo.getMessage("BUY_NAME"))) {
                            PorC = "C";
                        } else if (PorC.equals(ACCInfo.getMessage("SELL_NAME"))) {
                            PorC = "P";
                        } else {
                            PorC = "";
                        }
                    }
                    // The strike is the part of name2[1] before its first "C", matched regardless
                    // of case, or else before its first "P". Example: "10500c" gives "10500"; a
                    // value with neither letter leaves the strike "".
                    if (item.name2[1].toUpperCase().indexOf("C") != -1) {
                        strike = item.name2[1].substring(0, item.name2[1].toUpperCase().indexOf("C"));
                    } else if (item.name2[1].toUpperCase().indexOf("P") != -1) {
                        strike = item.name2[1].substring(0, item.name2[1].toUpperCase().indexOf("P"));
                    }
                    if (settings != null) {
                        if (!needTransSide) {
                            bs = side;
                        } else if (bs_type == 0 && settings.isFeatureEnabled(0)) {
                            if (item.code.indexOf("/") == -1) {
                                bs = AccountFilterHelper.getCurrentAccount(context);
                            } else {
                                String current = AccountFilterHelper.getCurrentAccount(context);
                                if (current.equals("B")) {
                                    sp = "B";
                                } else if (current.equals("S")) {
                                    sp = "S";
                                    bs = "B";
                                } else {
                                    bs = current;
                                }
                            }

                        } else if (settings.isFeatureEnabled(2)) {
                            bs = AccountFilterHelper.getAccountValue(context, side);
                            sp = AccountFilterHelper.getAccountValue(context, "");
                        } else {
                            bs = side;
                        }

                        if (settings.isFeatureEnabled(10)) {
                            // With feature 10 on, the price type comes from setting 11.
                            p_type = settings.getSetting11();
                        }
                    } else {
                        bs = side;
                    }

                    TradeUtility tradeUtility = TradeUtility.getInstance();

                    // Month and year both come from the whole code, through formatTotal and
                    // formatQuantity.
                    String month = tradeUtility.formatTotal(item.code);
                    String year = tradeUtility.formatQuantity(item.code);
                    TPParameters.getInstance().setFive_Price(type);
                    String[] foOrderData = buildFoOrderArray("", month, year, "", strike, "", bs, sp, PorC, "", p_type, "");
                    Bundle eventBundle = new Bundle();
                    eventBundle.putStringArray("FODATA", foOrderData);
                    eventBundle.putParcelable("STKITEM", item);
                    dispatchEvent(context, "FO_Order_Option", eventBundle);
                }
            } else if (!item.marketType.equals("01") && !item.marketType.equals("02") && !item.marketType.equals("06")) {
                if (item.marketType.equals("10")) { //境外下單
                    // Same price guard as the other branches.
                    if ((bs_type == 0 || (type != null && !type.equals("") && !type.equals("--")))) {
                        String BS = "B";
                        if (bs_type == 3) {
                            BS = "S";
                        }
                        // The side is changed only when settings exist and translation was asked
                        // for.
                        if (settings != null && needTransSide) {
                            if (bs_type == 0 && settings.isFeatureEnabled(0)) {
                                BS = AccountFilterHelper.getCurrentAccount(context);
                            } else if (settings.isFeatureEnabled(2)) {
                                BS = AccountFilterHelper.getAccountValue(context, BS);
                            }
                        }
                        String[] ferOrderData = buildOrderData(item, "", BS, type);
                        // EO_Order is used unless showLimit is on; then a type "15" item whose
                        // code lacks ".IF" goes to the option event and every other item goes to
                        // the future event.
                        String order = "EO_Order";
                        if (CommonInfo.showLimit) {
                            if (item.type != null && item.type.equals("15") && item.code.indexOf(".IF") < 0) {
                                order = "EO_Order_Option";
                            } else {
                                order = "EO_Order_Future";
                            }
                        }
                        Bundle eventBundle = new Bundle();
                        eventBundle.putStringArray("EODATA", ferOrderData);
                        eventBundle.putParcelable("STKITEM", item);
                        dispatchEvent(context, order, eventBundle);
                    }

                } else if (StockTypes.isType09(item.marketType) || StockTypes.isType11to13orUSA(item.marketType) || StockTypes.isFundOrEtf(item.marketType)) {
                    // A market type with no market code is refused with an alert and returns
                    // false, before the price guard is even checked.
                    if (TPParameters.getInstance().getMarketCode(item.marketType) == null) {
                        ACCInfo.getInstance();
                        AlertDialogUtil.show(context, ACCInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
                        return false;
                    }

                    if ((bs_type == 0 || (type != null && !type.equals("") && !type.equals("--")))) {
                        String BS = "B";
                        if (bs_type == 3) {
                            BS = "S";
                        }

                        // Here the side comes from the order settings themselves, not from
                        // AccountFilterHelper.
                        if (settings != null && needTransSide) {
                            if (bs_type == 0 && settings.isFeatureEnabled(0)) {
                                BS = settings.getSideCode();
                            } else if (settings.isFeatureEnabled(2)) {
                                BS = settings.adjustSideForMode(BS);
                            }
                        }
                        String[] ferOrderData = buildGoOrderData(item, "", BS, type);
                        Bundle eventBundle = new Bundle();
                        eventBundle.putStringArray("GODATA", ferOrderData);
                        eventBundle.putParcelable("STKITEM", item);
                        dispatchEvent(context, "GO_Order", eventBundle);
                    }
                }
            } else if ((bs_type & 16) > 0) { // odd-lot order
                // Closed odd-lot trading returns false without any message.
                if (!accounts.isOpenOddLotTrading()) {
                    return false;
                }

                // An empty or "--" price returns true without dispatching, except for bs_type 17,
                // which is sent on without a price.
                if (bs_type != 17 && (TextUtils.isEmpty(type) || type.equals("--"))) {
                    return true;
                }

                // Only bs_type 19 sells; 17, 20 and every other odd-lot value buy.
                String BS = "B";
                if (bs_type == 19) {
                    BS = "S";
                }

                if (settings != null && needTransSide) {
                    // The current account value is used only for bs_type 17 or 20 with feature 0.
                    if ((bs_type == 17 || bs_type == 20) && settings.isFeatureEnabled(0)) {
                        BS = AccountFilterHelper.getCurrentAccount(context);
                    } else if (settings.isFeatureEnabled(2)) {
                        BS = AccountFilterHelper.getAccountValue(context, BS);
                    }
                }
                // The quantity rule is fixed at "C", and the price string, which may be empty for
                // bs_type 17, goes in the last slot.
                String[] oddAray = buildStockOrderArray(item.code, "", "", "C", BS, type);
                Bundle eventBundle = new Bundle();
                eventBundle.putStringArray("ODDDATA", oddAray);
                eventBundle.putParcelable("STKITEM", item);
                dispatchEvent(context, "ODDLOT_Order", eventBundle);

            } else if (bs_type == 0 || (type != null && !type.equals("") && !type.equals("--"))) {
                String BS = "B";
                String QT_RULE = "C";

                if (bs_type == 3) {
                    BS = "S";
                }
                if (settings != null && needTransSide) {
                    if (bs_type == 0 && settings.isFeatureEnabled(0)) {
                        BS = AccountFilterHelper.getCurrentAccount(context);
                    } else if (settings.isFeatureEnabled(2)) {
                        BS = AccountFilterHelper.getAccountValue(context, BS);
                    }
                }


                // Feature 6 setting "2" gives quantity rule "D" and "3" gives "G"; "1" or any
                // other value keeps "C".
                if (settings != null && settings.isFeatureEnabled(6)) {

                    if (!settings.getSetting6().equals("1")) {
                        if (settings.getSetting6().equals("2")) {
                            QT_RULE = "D";
                        } else if (settings.getSetting6().equals("3")) {
                            QT_RULE = "G";
                        }
                    }
                }
                // A price of "0", or none (the guard above lets a null type through when bs_type
                // is 0), is sent as empty.
                String type_Str = type == null || type.equals("0") ? "" : type;
                String[] stockOrderArray = buildStockOrderArray(item.code, "", "", QT_RULE, BS, type_Str);
                Bundle eventBundle = new Bundle();
                eventBundle.putStringArray("SODATA", stockOrderArray);
                eventBundle.putParcelable("STKITEM", item);
                dispatchEvent(context, "SO_Order", eventBundle);
            }
            // Every allowed path that did not return earlier ends here, whether or not an event
            // was dispatched.
            return true;
        }
    }

    /**
     * The list position is passed to placeOrder as the order type, so it becomes bs_type in
     * sendOrder.
     */
    public void bindQuickOrderClick(final DratetoTextView textView, final STKItem stkItem, final String key, final int position) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stkItem != null) {
                    // A null item does nothing, and an item in market "05" only shows the
                    // "unavailable" toast.
                    if (stkItem.marketType != null && "05".equals(stkItem.marketType)) {
                        ToastUtil.show(view.getContext(), ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE"));
                    } else {
                        String price = textView.getText().toString();
                        // An empty cell falls back to the item's price field named by key; an
                        // unknown key keeps the empty string.
                        if (price.equals("")) {
                            if (key.equals("DEAL")) {
                                price = stkItem.deal;
                            } else if (key.equals("BUY")) {
                                price = stkItem.buy;
                            } else if (key.equals("SELL")) {
                                price = stkItem.sell;
                            } else if (key.equals("HI")) {
                                price = stkItem.hi;
                            } else if (key.equals("LOW")) {
                                price = stkItem.low;
                            }
                        }
                        // The helper is looked up through the context field cast to Activity,
                        // while the order itself uses the view's context.
                        TPLibAdapter.getInstanceFor((Activity) context).getAccountHelper().placeOrder(textView.getContext(), stkItem, position, price);
                    }
                }
            }
        });
    }


}
