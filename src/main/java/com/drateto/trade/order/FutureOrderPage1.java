package com.drateto.trade.order;

/**
 * Futures order page of the one-column layout (NewOrderFrame, CommonInfo.columnCount 1): the page of
 * BaseTradeActivity (fo_order_future_v2), paired with OptionOrderPage3 (fo_order_option_v2).
 */
public class FutureOrderPage1 extends BaseTradeActivity {
}
