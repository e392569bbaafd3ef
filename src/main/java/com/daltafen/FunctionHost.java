/*
 * A subclass that passes the context and function unchanged to StockDataBridge and adds no
 * behaviour.
 */
package com.daltafen;

import android.content.Context;

import com.drateto.variable.object.IFunction;

import app.navigation.StockDataBridge;

public class FunctionHost extends StockDataBridge {
    public FunctionHost(Context context, IFunction function) {
        super(context, function);
    }
}
