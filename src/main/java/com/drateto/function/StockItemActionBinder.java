/*
 * Wires the four option buttons of a stock item bottom dialog, plus optional buy and sell buttons,
 * to stock navigation actions. setupActions attaches the buy and sell listeners and then calls
 * setupItemActions. setupItemActions builds an STKItem from the given name, code and market type
 * and passes it on through PopupHelper or through an IFunction.loadState bundle. Options 3 and 4
 * first send an asynchronous stock query and load their screen only once the parsed reply arrives.
 * The clickEnabled flag, set through setClickEnabled, makes options 1 and 2 hand the code back
 * through SettingsStore instead.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.events.SettingsStore;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BottomWarrantDialog;

import java.util.ArrayList;
import java.util.Properties;

public class StockItemActionBinder {

    private Activity activity;
    private IFunction function;
    protected Properties configProperties;
    protected Properties langProperties;
    private QueryBuilder stockRepository;
    private PublishTelegram publisher;
    private View view;
    private final boolean autoDismiss = false;
    private final String eventName = "OnSTKItemClickListener";
    private String selectedCode;
    private String defaultName = "";
    private String defaultMarket = "";
    private String defaultTradeType = "1";
    /**
     * When false, options 1 and 2 stop opening stock screens and hand the code back to the
     * previous screen instead. Options 3 and 4 do not read this flag.
     */
    private boolean clickEnabled = true;

    /**
     * Replaces all four option listeners on the dialog. Each listener closes over name, code and
     * marketType, so the dialog must be bound again for a different stock. Every listener
     * dismisses the dialog itself.
     */
    public void setupItemActions(BottomWarrantDialog dialog
                                 , String name
                                 , String code
                                 , String marketType) {
        this.selectedCode = code;

        dialog.setOption1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand-back path: the code is stored in SettingsStore.pendingCode with
                // returnToCaller set, and the activity goes back instead of opening the action
                // popup.
                if (!clickEnabled) {
                    SettingsStore.pendingCode = code;
                    SettingsStore.returnToCaller = true;
                    activity.onBackPressed();
                    dialog.dismiss();
                    return;
                }

                STKItem stock = new STKItem();

                stock.code = code;
                stock.name = name;
                stock.marketType = marketType;


                PopupHelper.showStockActions(activity,
                                             function,
                                             new Bundle(),
                                             stock,
                                             false);
                dialog.dismiss();
            }
        });
        dialog.setOption2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-back as option 1, except that returnToCaller is left as it is.
                if (!clickEnabled) {
                    SettingsStore.pendingCode = code;
                    activity.onBackPressed();
                    dialog.dismiss();
                    return;
                }

                SettingsStore.extras.remove(PrefKeys.WINDOWS_STATUS);
                Bundle params = new Bundle();
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();
                // StockDetail receives a one-item list with ItemPosition 0, so the single stock
                // built here is the one it opens.
                ArrayList array = new ArrayList();
                STKItem stock = new STKItem();
                stock.code = code;
                stock.name = name;
                stock.marketType = marketType;
                array.add(stock);
                config.putParcelableArrayList("ItemSet", array);
                config.putInt("ItemPosition", 0);
                params.putBundle("Config", config);

                function.loadState(params);
                dialog.dismiss();
            }
        });
        dialog.setOption3Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The query is asynchronous. The dialog is dismissed right after sending, and the
                // TrendAnalysis screen loads from the listener only when the reply parses to at
                // least one item.
                int result = publisher.sendStockQuery("S", stockRepository.buildDefaultStockQuery(code), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        // Both codes must be zero. Otherwise the message carried in the response
                        // is shown.
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            ArrayList<STKItem> queryStockList = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData).items;
                            // Only the first parsed item is used. An empty list shows the error
                            // toast.
                            if (queryStockList != null && !queryStockList.isEmpty() && queryStockList.get(0) != null) {
                                Bundle params = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "TrendAnalysis");
                                Bundle config = new Bundle();

                                // The parsed item is passed on together with the requested code,
                                // rather than the name and market known locally.
                                config.putParcelable("stkItem", queryStockList.get(0));

                                config.putString("Code", code);
                                params.putBundle("Config", config);
                                function.loadState(params);
                            } else {
                                ToastUtil.show(activity, langProperties.getProperty("GetStockOptionInfoError"));
                            }
                        } else {
                            ToastUtil.show(activity, response.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // Runs when the connection drops before a reply arrives, and shows the
                        // timeout text from the language properties.
                        ToastUtil.show(activity, langProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                });
                // A negative return signals that the send failed, and StockAppUtils maps that code
                // to the text shown.
                if(result < 0) {
                    ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, result));
                }
                dialog.dismiss();
            }
        });
        dialog.setOption4Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Uses the same query and reply handling as option 3, but the parsed item opens
				// FinanceAnalysis.
				int result = publisher.sendStockQuery("S", stockRepository.buildDefaultStockQuery(code), new Listener() {						
					@Override
					public void onMessage(TelegramResponse response) {
						if (response.resultCode == 0 && response.errorCode == 0) {
                            ArrayList<STKItem> stock_query_list = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData).items;
							if (stock_query_list != null && !stock_query_list.isEmpty() && stock_query_list.get(0) != null) {
								Bundle params = new Bundle();
		    					params.putString("FunctionType", "EventManager");
		    					params.putString("FunctionEvent", "FinanceAnalysis");
		    					Bundle config = new Bundle();
		    					config.putParcelable("stkItem", stock_query_list.get(0));
		    					
		    					config.putString("Code", code);
		    					params.putBundle("Config", config);
								function.loadState(params);
							} else {
								ToastUtil.show(activity, langProperties.getProperty("GetStockOptionInfoError"));
							}
						} else {
							ToastUtil.show(activity, response.message);
						}
					}
					@Override
					public void onDisconnect() {
						ToastUtil.show(activity, langProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}
				});
				if(result < 0) {
					ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, result));
				}
								
				dialog.dismiss();
			}
		});

    }

    public void setupActions(BottomWarrantDialog dialog
                             , String name
                             , String code
                             , String marketType
                             , View.OnClickListener buyListener
                             , View.OnClickListener sellListener) {

        // Buy and sell listeners are attached only when the dialog has options enabled, and a null
        // listener is skipped.
        if (dialog.enableOptions) {
            if (buyListener != null) {
                dialog.setBuyListener(buyListener);
            }

            if (sellListener != null) {
                dialog.setSellListener(sellListener);
            }
        }

        // The four option listeners are bound whether or not buy and sell were set.
        setupItemActions(dialog, name, code, marketType);
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Both constructors load the config and message properties from the activity and take the
     * shared QueryBuilder and PublishTelegram instances. This one also keeps the given view.
     */
    public StockItemActionBinder(Activity activity, IFunction fctn, View view) {
        this.view = view;
        this.activity = activity;
        this.function = fctn;

        this.configProperties = AppConfigHelper.getConfig(activity);
        this.langProperties = AppConfigHelper.getMessages(activity);
        this.stockRepository = QueryBuilder.getInstance();
        this.publisher = PublishTelegram.getInstance();
    }

    /**
     * Same as the other constructor, with view left null.
     */
    public StockItemActionBinder(Activity activity, IFunction fctn) {
        this.activity = activity;
        this.function = fctn;
        this.view = null;

        this.configProperties = AppConfigHelper.getConfig(activity);
        this.langProperties = AppConfigHelper.getMessages(activity);
        this.stockRepository = QueryBuilder.getInstance();
        this.publisher = PublishTelegram.getInstance();
    }
}
