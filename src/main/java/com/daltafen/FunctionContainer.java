/*
 * A subclass that passes the context and function unchanged to WatchlistService and adds no
 * behaviour.
 */
package com.daltafen;

import android.content.Context;

import com.drateto.variable.object.IFunction;

import app.navigation.WatchlistService;

public class FunctionContainer extends WatchlistService {
    public FunctionContainer(Context context, IFunction function) {
        super(context, function);
    }
}
