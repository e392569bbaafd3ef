/*
 * Joins a query name and its parameters with QueryBuilder, sends the result as an "S" stock query
 * through PublishTelegram, and routes the reply to the caller's listeners. A successful reply is
 * parsed into a ListHolder for responseListener. A refused reply shows a toast with its codes. A
 * disconnect calls the timeout listener and shows the timeout text from prop unless paused.
 */
package com.drateto.function.fondation;

import android.content.Context;

import app.telegram.QueryBuilder;
import app.net.Listener;
import app.net.TelegramResponse;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.ToastUtil;

import java.util.HashMap;
import java.util.Properties;

public class FondationQuery {

    public interface ResponseListener {
        void onResult(ListHolder holder);
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    public static void sendQuery(
            String s,
            HashMap<String, String> params,
            IFunction function,
            Context context,
            boolean paused,
            Properties prop,
            final ResponseListener responseListener,
            final TimeoutListener timeoutListener
    ) {
        PublishTelegram pubTel = PublishTelegram.getInstance();

        String data = QueryBuilder.joinParams(
                s,
                params,
                false
        );

        // The loading indicator starts here; each outcome below stops it except a successful reply
        // whose holder has no name.
        function.start2();
        pubTel.sendStockQuery(
                "S",
                data,
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse telegram) {
                        if (telegram.isSuccess()) {
                            ListHolder holder = ParserTelegram.parseListHolder(telegram.rawData);
                            // A holder without a name goes to the listener while the indicator
                            // keeps running, so the caller decides what follows, such as querying
                            // again.
                            if (holder.name == null) {
                                responseListener.onResult(holder);
                            }
                            else {
                                responseListener.onResult(holder);
                                function.onStop2();
                            }
                        } else {
                            function.onStop2();
                            // The toast reads "(resultCode,errorCode) message" built from the
                            // reply's fields.
                            String errMsg = "(" + telegram.resultCode + "," + telegram.errorCode + ") " + telegram.message;
                            ToastUtil.showMessage(context, errMsg);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // The timeout listener runs before the indicator stops; paused is the
                        // value captured when the query was sent, so it decides the toast
                        // regardless of later state.
                        if (timeoutListener != null) timeoutListener.onTimeout();
                        function.onStop2();
                        if (paused)
                            return;
                        ToastUtil.showMessage(
                                context,
                                prop.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                        );
                    }
                }
        );
    }
}
