/*
 * Declares the contract for a web trade command: sendTrade takes a Context and a TradeInfo,
 * getTradeResult returns a TradeResult, and showMessage and setProcessing let an implementer
 * report text and a busy state.
 */
package com.drateto.securities.model;

import android.content.Context;

import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeResult;

/***
 * 交易App Web交易命令
 */
public interface AccountWebCommand {

    enum AccWebAction {
        $SS("$SS"),
        $SS1("$SS1"),
        $SP("$SP"),
        $SP1("$SP1"),
        $FS("$FS"),
        $FS1("$FS1"),
        $FSEX("$FSEX"),
        $FSEX1("$FSEX1"),
        $DSEX("$DSEX"),
        $DSEX1("$DSEX1"),
        $GDSEX("$GDSEX"),
        $GDEX1("$GDEX1"),
        $GS("$GS"),
        $GS1("$GS1"),
        $ES("$ES"),
        $ES1("$ES1"),
        $EP("$EP"),
        $AO("$AO"),
        $AO1("$AO1"),
        $NAO("$NAO"),
        $NAO1("$NAO1");

        /**
         * Holds the same text as the constant's own name, set once by the constructor.
         */
        private String type;

        AccWebAction(String type) {
            this.type = type;
        }
    }

    void sendTrade(Context context, TradeInfo action);

    TradeResult getTradeResult();

    void showMessage(String string);

    void setProcessing(boolean bool);
}
