package com.drateto.trade.order;

/**
 * Base of the futures and options order pages (FutureOrderPage, FuturesOrderPage, OptionOrderFragment,
 * OptionOrderPage3, OptionOrderPage4): the order page of BaseTrade3 with its price-type and product
 * checks, plus the helpers these pages share.
 */
public abstract class TradeOrderBase extends BaseTrade3 {
}
