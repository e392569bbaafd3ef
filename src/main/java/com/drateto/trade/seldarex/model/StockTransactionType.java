package com.drateto.trade.seldarex.model;

/**
 * Kind of a speed-order stock trade: cash, margin loan, stock loan, margin (cross) trading or
 * day-trade sell. StockOrderExecutor maps each to the order's trade kind and flags.
 */
public enum StockTransactionType {
    Cash, MarginLoad, StockLoan, MarginTrading, dayTradeSell
}
