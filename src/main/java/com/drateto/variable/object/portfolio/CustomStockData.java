package com.drateto.variable.object.portfolio;

public class CustomStockData {
}
