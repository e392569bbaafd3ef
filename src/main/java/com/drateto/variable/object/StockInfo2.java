package com.drateto.variable.object;

public class StockInfo2 {
}
