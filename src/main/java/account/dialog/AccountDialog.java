/*
 * Connects a host screen, which must be both an IFunction and an Activity, to a library account
 * session and routes account and order requests to host events. The open methods turn a menu code
 * into a command string and build an AccountsDetail.Parameter. They then either show a bottom
 * sheet of sub-items or pass the command to the session. The session reports back through the
 * listener methods: onSubCommand sends the query, and its result, error or disconnect is posted to
 * a main-looper Handler. That Handler shows errors in a dialog or hands parsed data to the host as
 * an EventManager bundle through loadState. The static dispatchOrder maps order-forward requests
 * straight to host events and needs no instance.
 */
package account.dialog;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.MessageSink;
import app.prefs2.EncryptedPreferences;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.DebugLog;
import app.util.PrefStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.HtmlLinkDialog;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.order.GoOrderPage;
import com.drateto.trade.order.GoOrderPage2;
import com.drateto.trade.order.SubBrokerageOrderPage;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as both result and cancel listener for the library class of the same simple name, which it
 * creates and owns in accountSession.
 */
public class AccountDialog
		implements com.drateto.securities.accounts.AccountDialog.ResultListener,
		com.drateto.securities.accounts.AccountDialog.CancelListener {

	/**
	 * Message codes for the handler below. CLOSE_THIS goes through closeDialog, so it also clears
	 * request state before going back.
	 */
	private static final int CLOSE_THIS = 1;

	private static final int SHOW_ERROR = 2;

	private static final int SEND_TO_ACTIVITY = 3;

	/**
	 * The host screen. The handler and the open methods call onStop2, start2, loadState,
	 * resetState and selectTab on it.
	 */
	IFunction function;
	/**
	 * The same object as function, cast in the constructor, so the host must be an Activity or
	 * construction throws ClassCastException.
	 */
	final Activity activity;

	/**
	 * The library session that runs command strings. It calls back into this object through
	 * onError, onSubCommand and the other listener methods. reset() sets it to null.
	 */
	com.drateto.securities.accounts.AccountDialog accountSession;
	com.drateto.securities.accounts.AccountVariable accountVariable;
	/**
	 * Per-request page description built by an open method before openCommand or sendCommand runs.
	 * sendCommand and onSubCommand write into it without a null check, so it must be set first.
	 */
	AccountsDetail.Parameter parameter;

	int functionId;
	AccountsObject accountsObject;
	AccountMenuHelper menuHelper;

	/**
	 * Chooses how bracketed commands run in sendCommand: true uses executeQueryDialog with the
	 * automate command, false uses executeQueryWithKind.
	 */
	boolean htmlMode;

	String pendingKey;

	/**
	 * Optional hook told about a failed or disconnected query in onSubCommand, after the error
	 * message has been queued to the handler.
	 */
	public interface Callback {
		void onTimeout();

		void onFailure(TelegramResponse response);
	}

	Callback listener;
	/**
	 * Bound to the main looper so that dialogs and loadState run on the UI thread, whichever
	 * thread the network Listener posts from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			// Every message, whatever its kind, first calls function.onStop2().
			function.onStop2();
			switch (msg.what) {
			case CLOSE_THIS:
				closeDialog();
				break;

			case SHOW_ERROR: {
				// For SHOW_ERROR, msg.obj must be a String. Every sender in this class passes
				// either a literal or a message text.
				String errorMsg = (String) msg.obj;
				DialogHelper.createMessageDialog(activity, errorMsg).show();
			}
				break;

			case SEND_TO_ACTIVITY:
				// Function 100194 takes an HTML-page path. All other function ids go to the
				// account detail path in the else branch.
				if (functionId == 100194) {
					AccountsObject dest = (AccountsObject) ((TPTelegramData) msg.obj).tp;

					// Example: a response css of "BLUE" gives "BLUE.css", while an empty or null
					// css keeps "ACCOUNTS.css".
					String css = "ACCOUNTS.css";
					if (!TextUtils.isEmpty(dest.getCss()))
						css = dest.getCss() + ".css";

					// The css, caption and html are copied onto the shared accounts object rather
					// than put in the bundle. The bundle carries only the current user.
					AccountsObject aco = UserGroup.getInstance().getACO();
					aco.setCss(css);
					aco.setCap(dest.getCap());
					aco.setHtml(dest.getHtml());
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "ShowHtmlPage");
					Bundle config = new Bundle();
					config.putSerializable("user", UserGroup.getInstance().getCurrentUser());
					bundle.putBundle("Config", config);
					function.loadState(bundle);
				} else {
					TPTelegramData data = (TPTelegramData) msg.obj;
					ACCInfo info = ACCInfo.getInstance();
					// Builds the variable from ACCInfo and CommonInfo singletons, with the product
					// id passed twice. The last argument is true only when CommonInfo.timeout
					// equals 100001.
					AccountVariable variable = new AccountVariable(info.getProductId(), info.getProductId(), com.drateto.variable.object.CommonInfo.buildKey(),
							com.drateto.variable.object.CommonInfo.lastUpdate, DeviceConfig.brokerCode, "G:" + com.drateto.variable.object.CommonInfo.getAccountName(),
							info.getAccountKey(), com.drateto.variable.object.CommonInfo.timeout == 100001);

					// Pairs the parsed response with the parameter recorded when the request was
					// opened.
					PassArguments arguments = new PassArguments((AccountsObject) data.tp, variable, parameter);

					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", resolveFunctionEvent(arguments));
					Bundle config = new Bundle();
					// When a back is pending, the page opens with Back=false, the flag is cleared
					// so this happens once, and the host state is reset before loading.
					if (backPending) {
						config.putBoolean("Back", false);
						backPending = false;
						function.resetState();
					}
					config.putBundle("args", arguments.toBundle());
					bundle.putBundle("Config", config);
					function.loadState(bundle);
				}
				// Runs after both branches and clears the session, variable, parameter and
				// accounts object once the result has been handed off.
				reset();
			}
		}
	};

	/**
	 * Returns "MENU_FBS_ROBOT" only when the web view URL starts with "touchstockfbs" and its
	 * DratetoAction query parameter equals "frobots"; any other URL, including an empty one, gives
	 * "AccountsDetail".
	 */
	private String resolveFunctionEvent(PassArguments arguments) {
		// getQueryParameter returns null when the parameter is absent, and "frobots".equals(null)
		// is false, so such a URL also gives "AccountsDetail".
		boolean fbs = !TextUtils.isEmpty(arguments.mWebViewData.getUrl()) && arguments.mWebViewData.getUrl().startsWith("touchstockfbs")
				&& "frobots".equals(Uri.parse(arguments.mWebViewData.getUrl()).getQueryParameter("DratetoAction"));
		String functionEvent;
		if (fbs) {
			functionEvent = "MENU_FBS_ROBOT";
		} else {
			functionEvent = "AccountsDetail";
		}
		return functionEvent;
	}

	/**
	 * Maps a forward id to an EventManager bundle whose FunctionEvent names the target page and
	 * whose Config holds the data under a page-specific key. data must be a String[] for every
	 * order case, or a String for RtDiagram.
	 */
	public static void dispatchOrder(final Activity activity,
			IFunction function, ForwardId order, Object data, int source,
			boolean isQuery) {
		Bundle bundle;
		Bundle args;
		String pendKey;

		bundle = new Bundle();
		args = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		switch (order) {
		// back and MainMenu only press back and build no bundle.
		case back:
			activity.onBackPressed();
			break;
		case MainMenu:
			activity.onBackPressed();
			break;
		case StockOrder:
			bundle.putString("FunctionEvent", "SO_Order");
			args.putStringArray("SODATA", (String[]) data);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case OddLotOrder:
			bundle.putString("FunctionEvent", "ODDLOT_Order");
			args.putStringArray("ODDDATA", (String[]) data);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case SubBrokerageOrder:
			// With source 2, the data is parked on the order page chosen by the last order-page
			// type and the user returns to it. Types 1 and default go to GoOrderPage2, types 2 and
			// 4 to GoOrderPage, and type 3 to SubBrokerageOrderPage.
			if (2 == source) {
				switch (CommonInfo.gf_last_goorderpage_type) {
				case 1:
					GoOrderPage2.setPendingData((String[]) data);
					break;
				case 2:
					GoOrderPage.setPendingGoData((String[]) data);
					break;
				case 3:
					SubBrokerageOrderPage.setPendingSetupData((String[]) data);
					break;
				case 4:
					GoOrderPage.setPendingGoData((String[]) data);
					break;
				default:
					GoOrderPage2.setPendingData((String[]) data);
					break;
				}
				activity.onBackPressed();
			} else {
				bundle.putString("FunctionEvent", "GO_Order");
				args.putStringArray("GODATA", (String[]) data);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			}
			break;
		case OverseasFuturesOrder:
			// With showLimit on, a ninth element that is not empty picks the option page. For
			// example, a 9-element array with list[7]="C" gives EO_Order_Option, while a 7-element
			// array or null data gives EO_Order_Future. With showLimit off, the result is always
			// EO_Order.
			if (CommonInfo.showLimit) {
				if (data != null) {
					String list[] = (String[]) data;
					if (list.length > 7 && !TextUtils.isEmpty(list[7])) {
						bundle.putString("FunctionEvent",
								"EO_Order_Option");
					} else {
						bundle.putString("FunctionEvent",
								"EO_Order_Future");
					}
				} else {
					bundle.putString("FunctionEvent", "EO_Order_Future");
				}
			} else {
				bundle.putString("FunctionEvent", "EO_Order");
			}
			args.putStringArray("EODATA", (String[]) data);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case StockDayTradeOrder:
		case StockDayTradeDefaultPriceOrder:
			bundle.putString("FunctionEvent", "SO_Order");
			args.putStringArray("SYDATA", (String[]) data);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case FuturesOptionsOrder:
			// data must hold at least five elements. A non-empty list[4] selects the option page,
			// otherwise the future page.
			String[] list = (String[]) data;
			if (!TextUtils.isEmpty(list[4])) {
				bundle.putString("FunctionEvent", "FO_Order_Option");
			} else {
				bundle.putString("FunctionEvent", "FO_Order_Future");
			}
			args.putStringArray("FODATA", list);
			args.putBoolean("ACCOUNTS", true);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case FuturesOrder:
			// With no account detail of type 1, an alert is shown instead of the order page.
			if (UserGroup.getInstance().getDetailsOfTypeAll(1).size() == 0) {
				// Posted to the UI thread because dispatchOrder may be called from a worker
				// thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ACCInfo info = ACCInfo.getInstance();
						String error = info.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
						AlertDialog dialog = new AlertDialog.Builder(activity)
								.setTitle(
										info.getMessage("MSG_NOTIFICATION"))
								.setMessage(
										error)
								.setPositiveButton(
										info.getMessage("OK"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface dialog) {
										dialog.dismiss();
									}
								}).show();
					}

				});
			} else {
				bundle.putString("FunctionEvent", "FO_Order_Future");
				args.putStringArray("FODATA", (String[]) data);
				args.putBoolean("ACCOUNTS", true);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			}
			break;
		case OptionsOrder:
			if (UserGroup.getInstance().getDetailsOfTypeAll(1).size() == 0) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ACCInfo info = ACCInfo.getInstance();
						String error = info.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
						AlertDialog dialog = new AlertDialog.Builder(activity)
								.setTitle(
										info.getMessage("MSG_NOTIFICATION"))
								.setMessage(
										error)
								.setPositiveButton(
										info.getMessage("OK"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface dialog) {
										dialog.dismiss();
									}
								}).show();
					}

				});
			} else {
				bundle.putString("FunctionEvent", "FO_Order_Option");
				args.putStringArray("FODATA", (String[]) data);
				args.putBoolean("ACCOUNTS", true);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			}
			break;
		case RtDiagram:
			STKItem item = new STKItem();
			item.code = (String) data;
			ArrayList<STKItem> items = new ArrayList<STKItem>();
			items.add(item);
			bundle.putString("FunctionEvent", "StockDetail");
			args.putParcelableArrayList("ItemSet", items);
			args.putInt("ItemPosition", 0);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case AccChangeOrder:
			// Maps a digit in list2[0] to a page event. For example, "3" gives "OptionStop". Any
			// other value, such as "10", gives null.
			String list2[] = (String[]) data;
			pendKey = list2[0];

			if (pendKey.equals("0")) {
				pendKey = "FuturesStop";
			} else if (pendKey.equals("1")) {
				pendKey = "FuturesMoveStop";
			} else if (pendKey.equals("2")) {
				pendKey = "FuturesChoose";
			} else if (pendKey.equals("3")) {
				pendKey = "OptionStop";
			} else if (pendKey.equals("4")) {
				pendKey = "TouchVol";
			} else if (pendKey.equals("5")) {
				pendKey = "ShareTimeComponent";
			} else if (pendKey.equals("6")) {
				pendKey = "FuturesTouch";
			}else if (pendKey.equals("7")) {
				pendKey = "OptionTouch";
			}else if (pendKey.equals("8")) {
				pendKey = "OptionMoveStop";
			}else if (pendKey.equals("9")) {
				pendKey = "OptionTWO";
			} else {
				pendKey = null;
			}

			// A null event is still put in the bundle and loaded. The full array travels as
			// FuturesData.
			bundle.putString("FunctionEvent", pendKey);
			args.putStringArray("FuturesData", list2);
			bundle.putBundle("Config", args);
			function.loadState(bundle);
			break;
		case StockSeldaRex:
			// Each fast-order page needs the secure flag and its market bit in Properties.mode.
			// Otherwise a fixed message is shown and nothing is loaded.
			if(Properties.getInstance().secure && isMarketEnabled(SeldaRexMarket.STOCK)) {
				bundle.putString("FunctionEvent", "StockSeldaRex");
				args.putParcelable("marketType", SeldaRexMarket.STOCK);
				args.putStringArray("SODATA", (String[]) data);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			} else {
				DialogHelper.createMessageDialog(activity, "很抱歉，目前不支援證劵閃電下單功能。").show();
			}
			break;
		case FuturesSeldaRex:
			if(Properties.getInstance().secure && isMarketEnabled(SeldaRexMarket.TW_FUTURES)){
				bundle.putString("FunctionEvent", "FuturesSeldaRex");
				args.putParcelable("marketType", SeldaRexMarket.TW_FUTURES);
				args.putStringArray("FODATA", (String[]) data);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			} else {
				DialogHelper.createMessageDialog(activity, "很抱歉，目前不支援期貨閃電下單功能。").show();
			}
			break;
		case OptionSeldaRex:
			if(Properties.getInstance().secure && isMarketEnabled(SeldaRexMarket.TW_OPTIONS)){
				bundle.putString("FunctionEvent", "OptionSeldaRex");
				args.putParcelable("marketType", SeldaRexMarket.TW_OPTIONS);
				args.putStringArray("FODATA", (String[]) data);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			} else {
				DialogHelper.createMessageDialog(activity, "很抱歉，目前不支援選擇權閃電下單功能。").show();
			}
			break;
		case OverSeasSeldaRex:
			if(Properties.getInstance().secure && isMarketEnabled(SeldaRexMarket.OVERSEAS_FUTURES)){
				bundle.putString("FunctionEvent", "OverSeasSeldaRex");
				args.putParcelable("marketType", SeldaRexMarket.OVERSEAS_FUTURES);
				args.putStringArray("EODATA", (String[]) data);
				bundle.putBundle("Config", args);
				function.loadState(bundle);
			} else {
				DialogHelper.createMessageDialog(activity, "很抱歉，目前不支援海外期貨閃電下單功能。").show();
			}
			break;
		case account:
			bundle.putString("FunctionEvent", "Accounts");
			function.loadState(bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Set false in the constructor. When true, the next SEND_TO_ACTIVITY result opens with
	 * Back=false and resets the host first.
	 */
	boolean backPending;

	/**
	 * bindFunction must run before initAccountManager, because the session is built with the
	 * accountVariable that bindFunction creates.
	 */
	public AccountDialog(final IFunction callback) {
		this.activity = (Activity) callback;
		backPending = false;
		bindFunction(callback);
		initAccountManager();
	}

	/**
	 * Tests one bit of the mode mask. Example: mode 5 (binary 101) with a market value of 4 gives
	 * 4 > 0, true; with a value of 2 it gives 0, false.
	 */
	public static boolean isMarketEnabled(SeldaRexMarket market) {
		return (Properties.getInstance().mode & market.getValue()) > 0;
	}

	private void bindFunction(IFunction f) {
		// Loads the shared accounts object and its menu helper, which later code-to-command
		// lookups use. htmlMode starts false.
		accountVariable = TradeUtility.createAccountVariable();
		function = f;
		accountsObject = UserGroup.getInstance().getACO();
		menuHelper = accountsObject.getAccountMenuHelper();
		htmlMode = false;
	}

	private void initAccountManager() {
		UserGroup userGroup = UserGroup.getInstance();
		// The session gets the login helper for this activity, the shared accounts object and the
		// freshly made variable. This object is registered for both results and cancels.
		this.accountSession = new com.drateto.securities.accounts.AccountDialog(TPLibAdapter.getInstanceFor(activity).loginHelper,
				userGroup.getACO(), accountVariable);
		this.accountSession.setResultListener(this);
		accountSession.setCancelListener(this);
	}

	public static String processCommand3(Context context, String cmd, HashMap<String, String> vars, String funcId) {
		// Uses "G:" plus the account name as the key and passes the server time difference so
		// PrefStore can expand cmd with vars. The expanded string is logged and returned.
		final String key = "G:" + com.drateto.variable.object.CommonInfo.getAccountName();

		long diff = NetworkManager.getInstance().getServerTimeDiff();
		String tmpAfter = PrefStore.processCommand(context, cmd, vars, key, DeviceConfig.brokerCode, diff);
		DebugLog.log("AccountDialog::processCommand() after == " + tmpAfter);
		return tmpAfter;
	}

	public static void showSelectDialog(final IFunction function,
			String selectMessage) {
		final Activity activity = (Activity) function;
		HtmlLinkDialog dialog = new HtmlLinkDialog(activity, selectMessage);
		dialog.showHtml(new HtmlLinkDialog.LinkClickListener() {

			@Override
			public void onLinkClicked(String link) {
				// Only links that start with "@" and appear in the accounts object's link-function
				// map open anything. Other clicks are ignored.
				if (!link.startsWith("@"))
					return;
				AccountsObject tmpAco = UserGroup.getInstance().getACO();
				if (tmpAco.getLinkFunc().containsKey(link)) {
					// Each qualifying click builds a new instance, puts its session in single mode
					// and opens the link under function 100001.
					AccountDialog manager = AccountDialog.create(function);
					manager.setSessionBusy(true);
					manager.openWithCode(100001, link);
				}
			}

		});
	}

	/**
	 * reset() runs before the back press, so no request state outlives the closed page.
	 */
	private void closeDialog() {
		reset();
		activity.onBackPressed();
	}

	private void sendToActivity(Object data) {
		// Posts the second element with every "@" removed to the activity, if it accepts messages.
		// For example, "@ABC" becomes "ABC".
		String content = ((String[]) data)[1];
		if (activity instanceof MessageSink)
			((MessageSink) activity).post(content.replaceAll("@", ""));
	}

	/**
	 * Scans rows whose second element is a function code. On the first exact match, directly or
	 * inside a "%" sub-list, it stores listCode as the header title and returns true. It does not
	 * start any request.
	 */
	private boolean findAndOpen(String listCode, String[][] list2,
			String keyToFind) {
		if (list2 == null)
			return false;
		for (int i = 0; i < list2.length; i++) {
			String function = list2[i][1];
			if (function.equals(keyToFind)) {
				{
					setHeaderTitle(listCode, activity);
					return true;
				}
			} else if (function.contains("%")) {
				String[][] sub = UserGroup.getInstance().getACO().getSubList(function);
				if (sub != null) {
					for (int o = 0; o < sub.length; o++) {
						String item[] = sub[o];
						if (item.length > 1 && item[1].equals(keyToFind)) {
							setHeaderTitle(listCode, activity);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static AccountDialog create(IFunction function) {
		return new AccountDialog(function);
	}

	/**
	 * Clears per-request state. Later calls that use accountSession, parameter or accountsObject
	 * on this instance need them set again first.
	 */
	private void reset() {
		accountSession = null;
		accountVariable = null;
		parameter = null;
		accountsObject = null;
	}

	/**
	 * Same as openCommandWith, with no automate command.
	 */
	private void openCommand(String accountArgument, String pageArgument,
			String telegramArgument) {
		openCommandWith(accountArgument, pageArgument, telegramArgument, null);
	}

	private void openCommandWith(String accountArgument, String pageArgument,
			String telegramArgument, String automateCommand) {
		sendCommand(accountArgument, pageArgument, telegramArgument,
				automateCommand, null);
	}

	private void sendCommand(String accountArgument, String pageArgument,
			String telegramArgument, String automateCommand, String[] param) {
		// Records "code=command" and the title on the parameter before the command runs, so
		// results can be matched to the page that asked for them.
		parameter.setPageSourceCommand(accountArgument + "=" + telegramArgument);
		parameter.pageTitleText = pageArgument;
		// A command starting with "[" or "{" runs as a query through the session. Any other
		// command is first expanded, then dispatched as a sub-command.
		if (telegramArgument.startsWith("[") || telegramArgument.startsWith("{")) {
			if (htmlMode)
				accountSession.executeQueryDialog(accountArgument,
						telegramArgument, null, null, automateCommand);
			else
				accountSession.executeQueryWithKind(accountArgument,
						telegramArgument, null);
		} else {
			// When param is given, its first two elements fill the BID and AC variables, so param
			// needs at least two entries. With no param, the map stays empty.
			HashMap<String, String> t = new HashMap<String, String>();
			if(param != null) {
				t.put("BID", param[0]);
				t.put("AC", param[1]);
			}
			// The expanded command is kept as telegramCmd. onSubCommand later replaces it with the
			// sub-parameter it sends.
			String newCommand = accountSession.processCommand2(telegramArgument, t);
			parameter.telegramCmd = newCommand;
			accountSession.dispatchSubCommand(newCommand, true);

		}
	}

	private void showBottomDialog(String title, String message) {

		// Each row of the sub-list is [button text, code, command]. A title with no sub-list shows
		// nothing.
		final String data[][] = accountsObject.getSubList(title);
		if (data == null)
			return;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutIds.androidcht_ui_account_bottom_dialog,
				null);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(true);

		TextView titleTv = (TextView) dialog
				.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_titleTextView);
		titleTv.setText(message);

		LinearLayout linear = (LinearLayout) dialog
				.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button_view);
		for (int i = 0; i < data.length; i++) {
			Button one = (Button) inflater.inflate(
					LayoutIds.androidcht_ui_account_button, null);
			one.setText(data[i][0]);
			one.setTag(data[i]);
			one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object data = v.getTag();
					String item[] = (String[]) data;
					String accountParameter = item[2];
					String dialogParameter = item[1];
					String buttonText = item[0];
					// A row with no command either opens a nested sheet, when its code contains
					// "%", or posts its text to the activity. A row with neither a command nor a
					// code does nothing.
					if (TextUtils.isEmpty(accountParameter)) {
						if (!TextUtils.isEmpty(item[1])) {
							if (item[1].contains("%")) {
								((IFunction) activity).selectTab(item[1]);
								showBottomDialog(item[1], item[0]);
							} else {
								sendToActivity(data);
							}
						}
					} else {
						// Changes the shared request parameter. A command starting with "{" marks
						// it as a new query before openCommand runs.
						AccountsDetail.Parameter parameter = AccountDialog.this.parameter;
						parameter.pageTitleText = buttonText;
						if (accountParameter.startsWith("{")) {
							parameter.isNewQuery = true;
						}
						openCommand(dialogParameter, buttonText, accountParameter);
					}

					// The sheet is dismissed after any button, including one that opened a nested
					// sheet.
					dialog.dismiss();
				}

			});
			linear.addView(one);
		}

		Button cancel = (Button) dialog
				.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		DialogHelper.showDialog(dialog, null);
	}

	/**
	 * Resolves accountArgument through the menu helper, then through the link-function map, then
	 * by item name. It builds the parameter and either shows a "%" sub-menu or runs the command.
	 */
	public void openMenuCommand(int functionId, String accountArgument,
			String searchText) {
		this.functionId = functionId;
		this.parameter = null;
		String telegramArgument = null;
		// Only these two ids change htmlMode here. For any other id, the value from an earlier
		// call stays in place.
		if (functionId == 100121 || functionId == 100194)
			htmlMode = true;
		AccountMenuHelper.MenuItem item = null;
		String itemName = null;
		if (!TextUtils.isEmpty(accountArgument)) {
			item = menuHelper.findItemByCommandCode(accountArgument);
			if (item != null) {
				telegramArgument = item.itemCommand;
				itemName = item.itemName;
			} else {
				telegramArgument = accountsObject.getLinkFunc().get(
						accountArgument);
			}
		}
		// itemName is set only when the code lookup found an item, so this name lookup runs with
		// the name of that item or with null.
		if (TextUtils.isEmpty(telegramArgument)) {
			item = menuHelper.findItemByName(itemName);
			if (item != null) {
				telegramArgument = item.itemCommand;
				accountArgument = item.itemCommandCode;
			}
		}
		// Under function 100001, the item's stock type picks the header title stored in
		// preferences. GO and HK share the group list code.
		if (functionId == 100001 && item != null) {
			if (item.menuStockType != null) {
				switch (item.menuStockType) {
				case GO:
					setHeaderTitle(AccountHelper.groupListCode, activity);
					break;
				case HK:
					setHeaderTitle(AccountHelper.groupListCode, activity);
					break;
				case EO:
					setHeaderTitle(AccountHelper.electronicListCode, activity);
					break;
				case FO:
					setHeaderTitle("期權", activity);
					break;
				case IO:
					setHeaderTitle("基金", activity);
					break;

				default:
					setHeaderTitle("證券", activity);
					break;
				}

			}
		}
		if (!TextUtils.isEmpty(telegramArgument)) {
			parameter = new AccountsDetail.Parameter(accountArgument + "="
					+ telegramArgument);
			parameter.pageTitleText = itemName;
			parameter.funcId = functionId;
			// A "%" code names a sub-list, so a bottom sheet is shown instead of running a
			// command. start2 is called on the host before it appears.
			if (accountArgument.startsWith("%")) {
				function.start2();
				showBottomDialog(accountArgument, itemName);
			} else {
				if (accountSession != null)
					accountSession.setSearchText(searchText);
				openCommand(accountArgument, itemName, telegramArgument);
			}
		}
		// For 100250 with no command, the sheet still opens. The parameter text then reads, for
		// example, "%X=null", because string concatenation turns the null command into "null".
		if (functionId == 100250 && TextUtils.isEmpty(telegramArgument) && accountArgument.startsWith("%")) {
			parameter = new AccountsDetail.Parameter(accountArgument + "="
					+ telegramArgument);
			showBottomDialog(accountArgument, itemName);
		}
	}

	/**
	 * Nothing is done when the session is cancelled.
	 */
	@Override
	public void onCancelled(DialogInterface dialog, boolean isSubPage) {
	}

	/**
	 * The session's processed-command notice needs no handling here.
	 */
	@Override
	public void onCommandProcessed(String accountCommand, String accountKey) {

	}

	// Stores the list title under the "thi" preference
	public AccountDialog setHeaderTitle(String s2, Activity activity) {
		// Opens the preference store again on every call. Returning this lets calls chain.
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.openPreferencesWithMode("thi", Context.MODE_PRIVATE);
		prefs.putString("thi", s2);
		return this;
	}

	public AccountDialog setCallback(Callback callback) {
		listener = callback;
		return this;
	}

	/**
	 * When a session exists, it is put into single mode.
	 */
	public void setSessionBusy(boolean busy) {
		if (accountSession != null) {
			accountSession.setSingleMode(true);
		}
	}

	/**
	 * Tries the lists in this fixed order and stops at the first hit. A code found in both the
	 * main list and the futures-options list therefore gets the "證券" title.
	 */
	public void findItemByCode(String code) {
		if (findAndOpen("證券", UserGroup.getInstance().getACO().getList(), code))
			return;
		if (findAndOpen("證券", UserGroup.getInstance().getACO().getTList(), code))
			return;
		if (findAndOpen("期權", UserGroup.getInstance().getACO().getFoList(), code))
			return;
		if (findAndOpen(AccountHelper.electronicListCode, UserGroup.getInstance().getACO().getEList(), code))
			return;
		if (findAndOpen(AccountHelper.groupListCode, UserGroup.getInstance().getACO().getGList(), code))
			return;
		if (findAndOpen("基金", UserGroup.getInstance().getACO().getTiList(), code))
			return;
		if (findAndOpen("基金", UserGroup.getInstance().getACO().getIList(), code))
			return;
	}

	public void openAccountItem(String key, String postfix) {
		ACCInfo info = ACCInfo.getInstance();
		String[][] listToOpen;
		AccountsObject aco = UserGroup.getInstance().getACO();
		// The postfix chooses which list to search and which header title to store. Any unknown
		// postfix uses the main list.
		if (postfix.equals("FOLIST")) {
			listToOpen = aco.getFoList();
			setHeaderTitle("期權", activity);
		} else if (postfix.equals("GLIST")) {
			listToOpen = aco.getGList();
			setHeaderTitle(AccountHelper.groupListCode, activity);
		} else if (postfix.equals("ELIST")) {
			listToOpen = aco.getEList();
			setHeaderTitle(AccountHelper.electronicListCode, activity);
		} else if (postfix.equals("ILIST")) {
			listToOpen = aco.getIList();
			setHeaderTitle("基金", activity);
		} else {
			listToOpen = aco.getList();
			setHeaderTitle("證券", activity);
		}
		String desc = info.getMessage(key);
		// The message for key holds one code, or two codes joined by "_". The first code, prefixed
		// with "@", is looked up in the chosen list's code column.
		String[] codeSet = desc.split("_");
		int index = -1;
		for (int i = 0; i < listToOpen.length; i++) {
			String[] t = listToOpen[i];
			if (t[1].equals("@" + codeSet[0])) {
				index = i;
				break;
			}
		}
		if (-1 != index) {
			String item[] = listToOpen[index];
			String telegramParameter = item[2];
			String dialogParameter = item[1];
			String title = item[0];
			parameter = new AccountsDetail.Parameter(dialogParameter + "="
					+ telegramParameter);
			parameter.funcSelectIndex = index;
			parameter.funcList = listToOpen;
			parameter.pageTitleText = title;
			openCommand(dialogParameter, title, telegramParameter);
		} else {
			// With two codes, the command comes from the link-function map for the first code, and
			// the title and index come from the list row of the second. For example, "A_B" with
			// "@B" at row 3 opens the command for "@A" titled by row 3. If either lookup fails, an
			// error is shown.
			if (codeSet.length > 1) {

				String tempTelegramParameter = accountsObject
						.getLinkFunc().get("@" + codeSet[0]);
				String tempDialogParameter = "@" + codeSet[0];

				int secondIndex = -1;
				for (int i = 0; i < listToOpen.length; i++) {
					if (listToOpen[i][1].equals("@" + codeSet[1])) {
						secondIndex = i;
						break;
					}
				}

				if (secondIndex != -1 && !TextUtils.isEmpty(tempTelegramParameter)) {
					String secondTitle = listToOpen[secondIndex][0];
					parameter = new AccountsDetail.Parameter(tempDialogParameter
							+ "=" + tempTelegramParameter);
					parameter.funcSelectIndex = secondIndex;
					parameter.funcList = listToOpen;
					parameter.pageTitleText = secondTitle;
					openCommand(tempDialogParameter, secondTitle, tempTelegramParameter);
				} else {
					handler.sendMessage(handler.obtainMessage(SHOW_ERROR, "此功能異常！"));
				}
			} else {
				// A single code not in the list falls back to the link-function map with an empty
				// title.
				openFunction(codeSet[0]);
			}

		}
	}

	/*
	 * openFunction 功能：根據function id，打開指定功能畫面。
	 * @param key 如"W70224"
	 */
	public void openFunction(String key) {
		openAccountCommand(key, "");
	}

	public void openAccountCommand(String functionId, String title) {
		// A code missing from the link-function map posts an error to the handler instead of
		// opening. Otherwise the parameter is rebuilt for this code.
		String telegramParameter = UserGroup.getInstance().getACO().getLinkFunc().get("@" + functionId);
		String dialogParameter = "@" + functionId;
		if (TextUtils.isEmpty(telegramParameter)) {
			handler.sendMessage(handler.obtainMessage(SHOW_ERROR, "此功能異常！"));
		} else {
			parameter = new AccountsDetail.Parameter(dialogParameter + "=" + telegramParameter);
			openCommand(dialogParameter, title, telegramParameter);
		}
	}

	@Override
	public void onError(String message) {
		// Routed through the handler so the dialog is shown on the main thread.
		handler.sendMessage(handler.obtainMessage(SHOW_ERROR, message));
	}

	@Override
	public void onSubCommand(String subCmd, String subParam) {
		// Called by the session when a command needs a server query. The sub-parameter becomes the
		// recorded command, and the query is sent with this product id. Its answer comes back
		// through the Listener below.
		function.start2();
		parameter.telegramCmd = subParam;
		PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
				ACCInfo.getInstance().getProductId(), subParam,
				new Listener() {

					@Override
					public void onMessage(final TelegramResponse response) {

						// A successful response is parsed into TPTelegramData and posted as
						// SEND_TO_ACTIVITY, where it becomes the host's next page.
						if (response.isSuccess()) {
							TelegramFactory factory = new TelegramFactory();
							TPTelegramData data = factory.createTelegram(
									activity, response);

							handler.sendMessage(handler.obtainMessage(SEND_TO_ACTIVITY, data));

						} else {
							// On failure, the query keys for the response's function are dropped
							// before the error is shown and the callback is told.
							UserGroup.getInstance().removeQueryKeys(response.func);
							handler.sendMessage(handler.obtainMessage(SHOW_ERROR, response.message));
							// The listener is read into a local once, so the null check and the
							// call use the same object.
							Callback callback = listener;
							if (callback != null)
								callback.onFailure(response);
						}
					}

					@Override
					public void onDisconnect() {
						// A disconnect shows a fixed timeout message and tells the callback, if
						// one is set.
						handler.sendMessage(handler.obtainMessage(SHOW_ERROR, "發送帳務電文逾時!"));
						Callback callback = listener;
						if (callback != null)
							callback.onTimeout();
					}
				});
	}

	public void openWithCode(int functionId, String code) {
		openWithCodeArgs(functionId, code, null);
	}

	public void openWithCodeArgs(int functionId, String code, String args) {
		openMenuItemWithArgs(functionId, code, args, null);
	}

	/**
	 * Like openMenuCommand, but htmlMode is always set, default codes exist for some ids, and args
	 * and param are passed through. Every other open-by-code method ends here.
	 */
	public void openMenuItemWithArgs(int functionId, String code, String args, String[] param) {
		this.functionId = functionId;
		this.parameter = null;
		String command = null;
		// Apart from ids 100121 and 100194, htmlMode is true only when TPParameters reports a
		// KPPARAM of 0.
		if (functionId == 100121 || functionId == 100194)
			htmlMode = true;
		else
			htmlMode = TPParameters.getInstance().getKPPARAM() == 0;
		AccountMenuHelper.MenuItem item = null;
		String name = null;

		// With no code, some ids get a default code, a default name or both. Id 100179 gets only a
		// name, so it is resolved by the name lookup further down.
		if (TextUtils.isEmpty(code)) {
			// 以function Id打開function
			if (functionId == 100179) {
				name = "承銷申購";
			} else if (functionId == 100163 || functionId == 100222) {
				if (TextUtils.isEmpty(code))
					code = "@AGREESIGN";
				name = "線上簽署";
			} else if (functionId == 100187) { // 個人資料
				if (TextUtils.isEmpty(code)) {
					code = "@W3116";
				}
				name = "個人資料";
			}
		}
		if (!TextUtils.isEmpty(code)) {
			item = menuHelper.findItemByCommandCode(code);
			if (item != null) {
				command = item.itemCommand;
				name = item.itemName;
			} else {
				command = accountsObject.getLinkFunc().get(code);
			}
		}

		if (TextUtils.isEmpty(command)) {
			// 以function name打開function
			item = menuHelper.findItemByName(name);
			if (item != null) {
				command = item.itemCommand;
				code = item.itemCommandCode;
			}
		}

		if (functionId == 100179) {
			setHeaderTitle("證券", activity);
		} else if (functionId == 100001 && item != null) {
			if (item.menuStockType != null) {
				switch (item.menuStockType) {
				case GO:
					setHeaderTitle(AccountHelper.groupListCode, activity);
					break;
				case HK:
					setHeaderTitle(AccountHelper.groupListCode, activity);
					break;
				case EO:
					setHeaderTitle(AccountHelper.electronicListCode, activity);
					break;
				case FO:
					setHeaderTitle("期權", activity);
					break;
				case IO:
					setHeaderTitle("基金", activity);
					break;

				default:
					setHeaderTitle("證券", activity);
					break;
				}

			}
		}

		if (!TextUtils.isEmpty(command)) {
			parameter = new AccountsDetail.Parameter(code + "=" + command);
			parameter.pageTitleText = name;
			parameter.funcId = functionId;
			if (code.startsWith("%")) {
				function.start2();
				showBottomDialog(code, name);
			} else {
				// The && binds tighter than ||, so "@W70212" always goes through sendCommand.
				// "@W70211" goes through sendCommand only when param is given. For "@W70212" with
				// null param, no BID or AC variable is set.
				if ((param != null && code.equals("@W70211")) || code.equals("@W70212")) {
					sendCommand(code, name, command, args, param);
				} else {
					openCommandWith(code, name, command, args);
				}
			}
		}

		// Same fallback as in openMenuCommand: a "%" code with no command still opens its sheet,
		// and the parameter text ends in "=null".
		if (functionId == 100250 && TextUtils.isEmpty(command) && code.startsWith("%")) {
			parameter = new AccountsDetail.Parameter(code + "=" + command);
			parameter.funcId = functionId;
			showBottomDialog(code, name);
		}
	}

	public void openWithKey(String key, int functionId, String command) {
		// Stores the key before opening, so it is in place before any handling that openWithCode
		// starts.
		pendingKey = key;
		openWithCode(functionId, command);
	}

}
