package com.drateto.trade.order;

/**
 * Stock order page of the three-column layout (NewOrderFrame, CommonInfo.columnCount 3): the page of
 * StockOrderPage3 (so_order_v2); NewOrderFrame puts it into read-only mode for SYDATA accounts.
 */
public class StockOrderPage4 extends StockOrderPage3 {
}
