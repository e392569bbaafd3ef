package com.drateto.function.kernal;

import android.app.Activity;

import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;

import app.net.NetworkManager;
import app.plugin.PluginRegistry;

/**
 * Logs in again after the connection was lost or the user asked for it: reconnects every socket,
 * resets the plug-ins and starts the login flow as a relogin (login type 6).
 */
public class ReloginHelper {

	/**
	 * The relogin steps, in order: orientation state, reconnect all sockets, reset the plug-ins,
	 * login type 6, then the plug-ins start the login (flow 1) for the account id, or the last
	 * one when id is null.
	 */
	public static void relogin(Activity activity, String id) {
		CommonInfo.setOrientation(1);
		NetworkManager.getInstance().reconnectAll();
		if (PluginRegistry.pluginCallbacks != null) { PluginRegistry.pluginCallbacks.onStartNoop(); }
		FlowManager.getInstance().setLoginType(6);
		if (PluginRegistry.pluginCallbacks != null) { PluginRegistry.pluginCallbacks.startLogin(1, id); }
	}
}
