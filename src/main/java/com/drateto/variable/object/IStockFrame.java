package com.drateto.variable.object;

public interface IStockFrame {
}
