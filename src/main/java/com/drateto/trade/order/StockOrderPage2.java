package com.drateto.trade.order;

/**
 * Stock order page of the one-column layout (NewOrderFrame, CommonInfo.columnCount 1): the page of
 * StockOrderPage3 (so_order_v2).
 */
public class StockOrderPage2 extends StockOrderPage3 {
}
