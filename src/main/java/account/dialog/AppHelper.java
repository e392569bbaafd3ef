/*
 * Connects trading features to one activity by filling the static PluginRegistry slots with bridge
 * objects built on it. It also offers a factory for stock list controllers.
 */
package account.dialog;

import android.app.Activity;
import android.content.Context;

import com.drateto.trade.account.MyStockList;
import com.drateto.trade.account.TPLibAdapter;

import app.mirirex.AccountSettingsBridge;
import app.mirirex.LoginBridge;
import app.mirirex.TpDownloadBridge;
import app.mirirex.TradeAccountBridge;
import app.mirirex.TradeMenuHandler;
import app.mirirex.TradeOrderBridge;
import app.plugin.MessageReceiver;
import app.plugin.OrderController;
import app.plugin.PluginRegistry;

public class AppHelper {

	public static void initPlugins(Activity activity){
		// Called for its side effect only; the return value is dropped, and the call runs before
		// any bridge is built.
		TPLibAdapter.getInstanceFor(activity);
		// Each call replaces all six static slots, so calling again with another activity rebinds
		// every bridge to it.
		PluginRegistry.stockService = new AccountSettingsBridge(activity);
		PluginRegistry.stockActionHandler = new TradeOrderBridge(activity);
		PluginRegistry.pluginCallbacks = new TradeAccountBridge(activity);
		PluginRegistry.actionHandler = new TpDownloadBridge(activity);
		PluginRegistry.pagePlugin = new TradeMenuHandler(activity);
		PluginRegistry.settingsProvider = new LoginBridge(activity);

	}

	public static OrderController createStockList(Context context, MessageReceiver msgReceiver){
		// Returns a new MyStockList on every call.
		return new MyStockList(context, msgReceiver);
	}


}
