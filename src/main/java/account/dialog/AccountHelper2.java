/*
 * Connects the login and account flow to screens of an activity that also implements IFunction.
 * startLogin matches a function string to a message id and posts it to a main-looper handler. The
 * handler builds a Bundle with FunctionType "EventManager", an event name and an optional "Config"
 * bundle, then passes it to function.loadState. onResult sends data as a server query and hands
 * the parsed telegram to the caller's receiver. A disconnect stops progress and shows an error
 * through the same handler.
 */
package account.dialog;

import app.util.DebugLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;

import app.ca.model.LoginView;
import app.ca.ui.ResultCallback;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.alert.AlertDialogUtil;

import java.util.Properties;

public class AccountHelper2 implements LoginView {

	/**
	 * Message ids read as msg.what in the handler switch, so they must stay distinct.
	 * PERSONAL_INFO and USER_DETAIL share one case, and so do ALERT and ERROR.
	 */
	private final int MSG_ACCOUNT_DETAIL = 1;
	private final int MSG_ACCOUNT_MANAGER = 2;
	private final int MSG_PERSONAL_INFO = 3;
	private final int MSG_USER_DETAIL = 4;
	private final int MSG_STOCK_ORDER = 5;
	private final int MSG_FO_ORDER = 6;
	private final int MSG_OPEN_CA = 7;
	private final int MSG_ALERT = 8;
	private final int MSG_ERROR = 9;
	private final int MSG_GO_ORDER = 10;
	private final int MSG_FO_ORDER_OPTION = 11;
	private final int MSG_FO_ORDER_FUTURE = 12;
	private final int MSG_EO_ORDER_FUTURE = 13;

	/**
	 * This object is also cast to Activity throughout, so it must be an Activity as well as an
	 * IFunction.
	 */
	private IFunction function;
	private Properties properties;

	public AccountHelper2(IFunction function){
		this.function = function;
		// The cast throws ClassCastException if the IFunction is not an Activity. The loaded
		// properties supply texts such as ERROR_PUBLISH_TIMEOUT.
		properties = AppConfigHelper.getMessages((Activity) function);
	}

	@Override
	public void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener,
			String negativeButtonTitle, DialogInterface.OnClickListener listener2) {
		AlertDialogUtil.showDialog(context, title, message, listener	, negativeButtonTitle, listener2);
	}

	@Override
	public void onResult(final ResultCallback.DataReceiver dataReceiver, String data) {
		// Sends the query to "TP_SERVER" using the product id from the ACCInfo singleton. The
		// reply arrives later through the Listener below.
		PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getProdId(), data,
				new Listener() {

			@Override
			public void onMessage(TelegramResponse response) {
				// With a null receiver the response is dropped. Otherwise it is turned into a
				// TPTelegramData bound to the activity.
				if(dataReceiver != null){
					TPTelegramData pTPTelegramData = new TelegramFactory().createTelegram((Activity)function, response);
					dataReceiver.onData(pTPTelegramData);

				}
			}

			@Override
			public void onDisconnect() {
				// Progress ends first through function.onStop2. The error is then posted to the
				// main-looper handler, so the dialog is built on the main thread whichever thread
				// runs this callback.
				AccountHelper2.this.onComplete();
				handler.sendMessage(handler.obtainMessage(MSG_ERROR, properties.getProperty("ERROR_PUBLISH_TIMEOUT")));
			}
		});
	}

	@Override
	public void hideDialog() {
		DebugLog.log("CAHelper refreshView() not implement !!!!");
	}

	@Override
	public Activity getActivity() {
		return (Activity)function;
	}

	@Override
	public void startLogin(String f, LoginStateListener l, UserInfo u, String[] d) {
		if(f.equals("ACCOUNT_MANAGER")){
			handler.sendEmptyMessage(MSG_ACCOUNT_MANAGER);
		}else if(f.equals("ACCOUNT_GLIST")){
			// The default target is "@OPENCA" with code 100194. A non-empty d[0] replaces the
			// target, and any value other than "@OPENCA" switches the code to 100121. For example,
			// d = {"X"} gives openWithCode(100121, "X"). A non-null d needs at least one element.
			// Unlike the other branches, this one opens directly on the caller's thread.
			String s = "@OPENCA";
			int open = 100194;
			if(d != null && !TextUtils.isEmpty(d[0])){
				s = d[0];
				if(!s.equals("@OPENCA")) open = 100121;
			}
			AccountDialog.create((IFunction)getActivity()).openWithCode(open, s);
		}else if(f.equals("PERSONAL_INFO")){
			// The UserInfo travels as msg.obj. Both PERSONAL_INFO and USER_DETAIL end at the same
			// "PersonalInfo" event.
			handler.sendMessage(handler.obtainMessage(MSG_PERSONAL_INFO, u));
		}else if("USER_DETAIL".equals(f)){
			handler.sendMessage(handler.obtainMessage(MSG_USER_DETAIL, u));
		}else if(f.equals("STOCK_ORDER")){
			// The order branches pass d as msg.obj, and the handler casts it back to String[].
			handler.sendMessage(handler.obtainMessage(MSG_STOCK_ORDER, d));
		}else if(f.equals("FO_ORDER")){
			handler.sendMessage(handler.obtainMessage(MSG_FO_ORDER, d));
		}else if(f.equals("FO_ORDER_OPTION")){
			handler.sendMessage(handler.obtainMessage(MSG_FO_ORDER_OPTION, d));
		}else if(f.equals("GO_ORDER")){
			handler.sendMessage(handler.obtainMessage(MSG_GO_ORDER, d));
		}else if(f.equals("OPENCA")){
			handler.sendMessage(handler.obtainMessage(MSG_OPEN_CA, d));
		}else if(f.equals("FO_ORDER_FUTURE")){
			handler.sendMessage(handler.obtainMessage(MSG_FO_ORDER_FUTURE, d));
		}else if(f.equals("EO_ORDER")){
			handler.sendMessage(handler.obtainMessage(MSG_EO_ORDER_FUTURE, d));
		}
	}

	@Override
	public void onComplete() {
		function.onStop2();
	}

	@Override
	public void onWarning(String text) {
		// Only restarts the function through start2.
		function.start2();
	}

	/**
	 * Bound to the main looper, so every screen load and dialog runs on the main thread in the
	 * order posted. As a field initializer it exists before any method can post to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ACCOUNT_DETAIL:
				// msg.obj must be a TPTelegramData whose tp is an AccountsObject. The last
				// AccountVariable argument is true only when CommonInfo.timeout equals 100001.
				TPTelegramData data = (TPTelegramData)msg.obj;
				Bundle info = new Bundle(), config = new Bundle();
				ACCInfo acc = ACCInfo.getInstance();
				AccountVariable av = new AccountVariable(acc.getProdId(),acc.getProdId() , CommonInfo.buildKey(), CommonInfo.lastUpdate,
						DeviceConfig.setting11, "G:"+CommonInfo.getAccountName() ,
						acc.getProdName()
						,CommonInfo.timeout==100001);
				// Nesting is Config → info → "args" → PassArguments bundle.
				info.putBundle("args", new PassArguments((AccountsObject)data.tp,av,null).toBundle());
				config.putString("FunctionType", "EventManager");
				config.putString("FunctionEvent", "AccountsDetail");
				config.putBundle("Config", info);
				function.loadState(config);
				break;
			case MSG_ACCOUNT_MANAGER:
				Bundle config2 = new Bundle();
				config2.putString("FunctionType", "EventManager");
				config2.putString("FunctionEvent", "AccountManager");
				config2.putBundle("Config",  new Bundle());
				function.loadState(config2);
				break;
			case MSG_PERSONAL_INFO:
			case MSG_USER_DETAIL:
				UserInfo d = (UserInfo)msg.obj;
				Bundle b = new Bundle();
				b.putString("FunctionType", "EventManager");
				b.putString("FunctionEvent", "PersonalInfo");
				Bundle p = new Bundle();
				// A null UserInfo is stored as a null parcelable.
				p.putParcelable("parcelableUserInfo", d);
				b.putBundle("Config", p);
				function.loadState(b);
				break;
			case MSG_STOCK_ORDER:
				String[] ds = (String[])msg.obj;
				Bundle b1 = new Bundle();
				b1.putString("FunctionType", "EventManager");
				b1.putString("FunctionEvent", "SO_Order");
				Bundle p1 = new Bundle();
				p1.putStringArray("SODATA", ds);
				// "Back" is fixed to false for stock orders.
				p1.putBoolean("Back", false);
				b1.putBundle("Config", p1);
				function.loadState(b1);
				break;
			case MSG_FO_ORDER:
				// Opens only if the user group has at least one detail of type 1; otherwise
				// nothing is shown. It loads the same event as MSG_FO_ORDER_FUTURE, which has no
				// such check.
				if(UserGroup.getInstance().getDetailsOfTypeAll(1).size()>0){
					String[] dd = (String[])msg.obj;
					Bundle b11 = new Bundle();
					b11.putString("FunctionType", "EventManager");
					b11.putString("FunctionEvent", "FO_Order_Future");
					function.loadState(b11); 
				}
				break;
			case MSG_FO_ORDER_OPTION:
				if(UserGroup.getInstance().getDetailsOfTypeAll(1).size()>0){
					String[] dd = (String[])msg.obj;
					Bundle b12 = new Bundle();
					b12.putString("FunctionType", "EventManager");
					b12.putString("FunctionEvent", "FO_Order_Option");
					function.loadState(b12); 
				}
				
				break;
			case MSG_GO_ORDER:
				// GO orders require at least one detail of type 2.
				if(UserGroup.getInstance().getDetailsOfTypeAll(2).size()>0){
					String[] dd = (String[])msg.obj;
					Bundle b21 = new Bundle();
					b21.putString("FunctionType", "EventManager");
					b21.putString("FunctionEvent", "GO_Order");
					function.loadState(b21); 
				}
				break;
			case MSG_OPEN_CA:
				// startLogin("OPENCA") posts a String[] or null, so the instanceof check leaves
				// tpdata null. In that case the shared AccountsObject is left as is, but the page
				// is still shown.
				TPTelegramData tpdata = msg.obj instanceof TPTelegramData ? (TPTelegramData)msg.obj : null;
				AccountsObject tp = null;
				if(tpdata != null){
					tp = (AccountsObject)tpdata.tp;
					AccountsObject aco = UserGroup.getInstance().getACO();
					if(tp != null){
						// An empty css becomes "ACCOUNTS.css"; otherwise ".css" is appended, so
						// "abc" becomes "abc.css".
						aco.setCss(TextUtils.isEmpty(tp.getCss())?"ACCOUNTS.css":tp.getCss()+".css");
						aco.setCap(tp.getCap());
						aco.setHtml(tp.getHtml());
					}
				}

				Bundle config11 = new Bundle();
				config11.putString("FunctionType", "EventManager");
				config11.putString("FunctionEvent", "ShowHtmlPage");
				Bundle c11 = new Bundle();
				c11.putSerializable("user", UserGroup.getInstance().getCurrentUser());
				config11.putBundle("Config", c11);
				function.loadState(config11);
				break;
			case MSG_ALERT:
			case MSG_ERROR:
				// msg.obj must be a String; it is shown in a message dialog on the activity.
				String text = (String)msg.obj;
				DialogHelper.createMessageDialog((Activity)function, text).show();
				break;
			// These two events open without a group check and ignore msg.obj.
			case MSG_FO_ORDER_FUTURE:
				Bundle b3 = new Bundle();
				b3.putString("FunctionType", "EventManager");
				b3.putString("FunctionEvent", "FO_Order_Future");
				function.loadState(b3);
				break;
			case MSG_EO_ORDER_FUTURE:
				Bundle b5 = new Bundle();
				b5.putString("FunctionType", "EventManager");
				b5.putString("FunctionEvent", "EO_Order_Future");
				function.loadState(b5);
				break;
			}
		}

	};

	@Override
	public AlertDialog.Builder createDialogBuilder() {
		return new AlertDialog.Builder((Activity)function);
	}

	@Override
	public ITPLoginHelper getLoginHelper() {
		// Uses the login helper of the TPLibAdapter instance for this activity.
		return TPLibAdapter.getInstanceFor(getActivity()).loginHelper;
	}

	@Override
	public void onMessage(String string) {
		// Every message text passed here is shown as an error dialog through the handler.
		handler.sendMessage(handler.obtainMessage(MSG_ERROR, string));
	}

}
