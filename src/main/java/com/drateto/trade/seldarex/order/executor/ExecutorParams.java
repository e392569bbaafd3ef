/*
 * Holds the inputs an order executor reads: the user, the account detail, the instrument, the
 * price and the market, plus optional fields that callers assign after construction. The
 * constructor requires five values and derives bidAccount from the account detail. Both executor
 * classes copy the fields they need out of this object when they are constructed.
 */
package com.drateto.trade.seldarex.order.executor;

import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.OptionOrder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.StockTransactionCondition;
import com.drateto.trade.seldarex.model.StockTransactionType;
import com.drateto.trade.seldarex.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.ArrayList;

public class ExecutorParams
{
    public String side;
    public Price price;
    public String tag;
    public String note;
    public String remark;
    public StockTransactionType transactionType;
    public StockTransactionCondition transactionCondition;
    public ArrayList<String> extraFields;
    public STKItem stkItem;
    public OsfSearchWindow.TradeMarketInfo tradeMarket;
    public EOSubCatalog.Entry subCatalogEntry;
    public OsfSearchWindow.SearchItem searchItem;
    public SeldaRexExecutor.OrderDetails orderDetails;
    public UserInfo userInfo;
    public SeldaRexMarket marketInfo;
    public UserDetailInfo userDetail;
    /**
     * Package-private and set only by the constructor, as getBid() followed by getAc(): bid "9A01"
     * and ac "55210" give "9A0155210".
     */
    String bidAccount;
    public OptionOrder optionOrder;
    public FOOrderExecutor.Condition condition;
	public StockTransactionType orderTransactionType;
	public FOOrderExecutor.OrderParam orderParam;

    public ExecutorParams(UserInfo userInfo, UserDetailInfo userDetail, STKItem stkItem, Price price, SeldaRexMarket market)
    {
        this.stkItem = stkItem;
        this.price = price;
        marketInfo = market;
        this.userInfo = userInfo;
        this.userDetail = userDetail;
        // userDetail must not be null here, or construction fails with a NullPointerException.
        bidAccount = userDetail.getBid() + userDetail
                .getAc();
        // Starts as an empty list rather than null, so callers can add to it directly.
        extraFields = new ArrayList<>();
    }
}
