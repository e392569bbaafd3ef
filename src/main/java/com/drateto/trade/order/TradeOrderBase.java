package com.drateto.trade.order;

/**
 * Base of the futures and options order pages (FutureOrderPage, FutureOrderPage2, OptionOrderFragment,
 * OptionOrderPage3, OptionOrderPage4): the order page of BaseTrade3. Everything these pages share
 * (price types, session reply, trading-time selector, FOE data) stands in BaseTrade3 and BaseTrade.
 */
public abstract class TradeOrderBase extends BaseTrade3 {
}
