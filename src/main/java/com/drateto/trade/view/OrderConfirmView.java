package com.drateto.trade.view;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.net.ResponseHandler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.BestFiveOrderView;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import app.net.ByteConverter;
import app.util.Base64Codec;
import com.drateto.securities.object.CertificateLoader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import com.drateto.variable.utility.StockItemHelper;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoDialog;
import android.webkit.WebView;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.widget.DratetoWebView;
import java.net.URLDecoder;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import java.util.LinkedHashMap;
import android.content.Intent;
import android.net.Uri;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import app.net.ResponseHandler;
import app.ca.ui.CommandCallback;
import app.ca.ui.ServiceCallback;
import android.view.Gravity;
import android.webkit.WebViewClient;
import android.widget.Button;
import com.drateto.widget.DratetoViewPager;
import androidx.viewpager.widget.PagerAdapter;

/**
 * 委託確認 View
 *
 * Confirmation screen that validates the trade or certificate password, builds a TradeInfo from a
 * row of order fields (strData), signs it when the selected account requires a certificate
 * signature, and submits the new-order or alter-order request. strData is positional: index 1 hid,
 * 2 stock id, 3 order quantity, 4 share unit, 6 and 7 dt/db. Indices 8 to 13 mean different things
 * per broker id.
 */
public class OrderConfirmView extends BaseFragment {
	
    
	private TPLibAdapter libAdapter;
	private String brokerId;
	private ACCInfo accInfo;
    private UserGroup userGroup;
	private String channelId;// 渠道別
	private String deviceId;// 取得裝置碼
	private long requestId = 0;//取得requestId
	private String branchNo;// 取得分行
	private String accountNo;
    private int accountIndex = 0;
    private boolean isConfirmed;
    
    public interface ForwardCallback{
    	public void onForward(ForwardId forwardId, String value);
    }
    
    private Activity activity9;
    
    private StockPushWebView webView;
    
    private String alterValue = "";
    private String alterMessage = "";
    private String alterNote = "";
    
    private String funResponse = "";
    
    private String defaultTitle = "";
    
    public boolean autoOrderEnabled = true;
    public AccountDialog accountManager;

    public String cssFileName = "";
    
    public AccountWebController.PageCommandListener accountCallback;
    
    private String currentAction;
    
    private NewOrderFrame.OrderCallback orderFrame;
    
    private AccountHelper.AccountActionListener accountCallback2 = new AccountHelper.AccountActionListener() {
		
		@Override
		public void onAction(String type, String value) {
			// The certificate-missing dialog's download button: fetch the certificate.
			libAdapter.requestCertificate(type, value, brokerId, null);
		}
	};

    private AccountList accountBook;
	private ProgressBar progressBar;
	private IFunction function2;
	private boolean autoRefresh2;
	public Hashtable<String, String> extraParams;
	private BestFiveOrderView bestFiveView;
	private ImageView statusIcon;
	private TextView titleView;
	private TextView balanceText;
	private TextView accountTextAlt;
	private BestFiveOrderView altBestFiveView;
	private BestFiveOrderView bestFiveFirst;
	private STKItem stockItem;
	private String sessionKey;
	private String pendingValue;
	private String pendingAction;
	private PopupWindow actionPopup;
    protected OrderPagerAdapter pagerAdapter;
    private ForwardCallback actionListener;
	private LinearLayout container;
	private TabLayout tabLayout;
	private final String emptyValue = "";
	private final int msgChangePrice = 27;
	private final int msgRefreshQuote = 33;
	private final int msgSubscribeQuote = 34;

	/**
	 * 依券商換算頁面索引
	 */
	private int adjustPageIndex(int page, int id) {
		// Page index conversion by broker code. With a positive id and page below it, TSS keeps
		// the page as is and all other brokers shift it down by one. Otherwise the page is divided
		// by id, or by 1 when id is zero or negative, so there is never a division by zero. SUN,
		// MLS and TSS keep the quotient; others subtract one. For example, page 6 and id 3 gives 2
		// for TSS and 1 for any other broker.
		String broker = ACCInfo.getInstance().getBrokerCode();
		if (id > 0 && page < id) {
			if (broker.equals("TSS")) {
				return page;
			} else {
				return page - 1;
			}
		} else {
			// id 0 or negative falls back to a divisor of 1, so page 4 with id 0 gives 4 for
			// SUN/MLS/TSS and 3 otherwise.
			int temp = id > 0 ? id : 1;
			if (broker.toUpperCase(Locale.US).equals("SUN") || broker.toUpperCase(Locale.US).equals("MLS") || broker.equals("TSS")) {
				return page / temp;
			}
			return (page / temp) - 1;
		}
	}
	
	private AlertDialog.Builder createDialogBuilder (Context context){
		return new AlertDialog.Builder(context);
    }
	
	private void requestStockInfo(String[] values) {
		// Clearing the code first means push data arriving during the query matches nothing,
		// because OnRealData skips updates while currentAction is empty.
		currentAction = null;
		PublishTelegram publish = PublishTelegram.getInstance();
		String type =publish.getExchangeServiceType(values[1], true);
		String sid = QueryBuilder.getInstance().buildPageQuery(values[1]);
		publish.sendStockQuery( type,sid,new Listener() {

			@Override
			public void onMessage(TelegramResponse response) {
				if(response.isSuccess()){
					String funcID = TelegramFactory.createTelegram(activity, response).funcID;
					if("GETSTK".equals(funcID)){
						// Only the first parsed item is used; copyAll hands the parser a copy of
						// the response data.
						STKItem item =ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items.get(0);
						if(item!=null&&item.error==null){
							// An item counts as tradable only when it has both a market type and a
							// type, and the type is not "ZZ"; anything else shows the
							// unavailable-stock message.
							if(item.marketType!=null && item.type!=null && !item.type.equals("ZZ")){
								stockItem = item;
								// stockItem and currentAction must be set before message 34 is
								// sent, because the handler subscribes pushes for stockItem.code
								// and the push listener filters on currentAction.
								currentAction = item.code;
								// 34 is the same value as msgSubscribeQuote.
								messageHandler.sendEmptyMessage(34);
							}else{
								messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,accInfo.getMessage("O_STOCK_UNAVAILBLE")));
							}
						}else{
							// This branch runs when item is null as well as when it carries an
							// error, so item.error is only safe to read when item is not null.
							messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,item != null ? item.error : "查無此商品!"));
						}
					}else{
						messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,"查無此商品!"));
					}
				}else{
					messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,response.message));
				}			
			}

			@Override
			public void onDisconnect() {
				messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,"發送帳務電文逾時!"));
			}
		});
	}
	
	/**
	 * 密碼對話框
	 */
	private void showPasswordDialog(final String[] value_parts) {
		// value_parts[0] is the text shown in the dialog and value_parts[1] is the stock id. Later
		// indexes depend on the broker, for example price at [2] for TCS and HNS and at [6] for
		// FSC.
		final UserInfo userInfo =userGroup.getCurrentUser();
		View view = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_check, null);
		TextView TV_data = (TextView) view.findViewById(ViewIds.TV_Data);
		TV_data.setText(value_parts[0]);
		EditText editText;
		final CheckBox cb_tpwd = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		// With long-touch mode the plain password field is hidden and the field with the eye
		// toggle is used instead; every later read goes through input.
		if (accInfo.isLongTouchShowPw) {//按住預留密碼輸入
			view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			editText =(EditText) view.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
			
		}else{
			editText =(EditText) view.findViewById(ViewIds.ET_TPWD);
		}
		if (brokerId.equals("ESUN")) {
			// ESUN limits the password entry to 10 characters.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		final EditText input =editText;
		// The password row is hidden when no CA password is needed and either no trade password is
		// needed or the broker is SUN.
		if (0 == TPParameters.getInstance().getCAPWD() && (0 == TPParameters.getInstance().getTPWD() || (accInfo.getBrokerCode().equals("SUN")))) {
			LinearLayout LL = (LinearLayout) view.findViewById(ViewIds.LinearLayout02);
			LL.setVisibility(View.GONE);
		} else if (1 == TPParameters.getInstance().getTPWD()) {//交易密碼
			if (!userInfo.getSavedPassword().equals("")) {
				input.setText(userInfo.getSavedPassword());
				cb_tpwd.setChecked(true);
			}
		} else if (0 != TPParameters.getInstance().getCAPWD()) {// CA密碼驗證
			TextView emsg1 = (TextView) view.findViewById(ViewIds.TV_TPWD);
			emsg1.setText(accInfo.getMessage("CA_DIALOG_PW_TITLE"));
			input.setHint(accInfo.getMessage("CA_MP"));

			if (!userInfo.getCaPassword().equals("")) {
				input.setText(userInfo.getCaPassword());
				cb_tpwd.setChecked(true);
				// CAPWD is compared as text; the value 2 also hides the input row when a saved
				// password has been filled in.
				String cap = TPParameters.getInstance().getCAPWD() + "";
				if (cap.equals("2")) {
					LinearLayout LL = (LinearLayout) view.findViewById(ViewIds.LinearLayout02);
					LL.setVisibility(View.GONE);
				}
			}
		}
		// The certificate is checked only after the view is built; if the check fails, no dialog
		// is shown.
		if (!checkCertificate()) {
			return;
		}
		createDialogBuilder(activity9).setTitle(accInfo.getMessage("AO_TITLE"))
		      .setView(view)
		      .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {

				      // An empty input is rejected only when a password is required, using the
				      // same SUN exemption for the trade password as above.
				      if ((!accInfo.getBrokerCode().equals("SUN") && TPParameters.getInstance().getTPWD() != 0) || (TPParameters.getInstance().getCAPWD() != 0)) {
					      if (input.getText().length() <= 0) {
						      Toast.makeText(activity9, accInfo.getMessage("O_TPPWD_W"), Toast.LENGTH_SHORT).show();
						      return;
					      }
				      }

				      // In CA mode the typed value must equal the id stored with the bound
				      // certificate. Ticking the box saves it as the CA password, and leaving it
				      // unticked clears the saved value.
				      if (TPParameters.getInstance().getCAPWD() != 0) {// 比較綁定證書與登入者輸入的身分證字號是否相同
					
					      String strid = CertificateUtils.getCertId(activity9, brokerId, userInfo.getId());

					      if (!input.getText().toString().equals(strid)) {
						      Toast.makeText(activity9, accInfo.getMessage("O_CAPWD_W"), Toast.LENGTH_SHORT).show();
						      return;
					      }

					      if (cb_tpwd != null && cb_tpwd.isChecked()) {
						      userInfo.setCaPassword(input.getText().toString());
					      } else {
						      userInfo.setCaPassword("");
					      }
				      } else if (TPParameters.getInstance().getTPWD() != 0) {
					      if (cb_tpwd != null && cb_tpwd.isChecked()) {
						      userInfo.setTradePassword(input.getText().toString());
					      } else {
						      userInfo.setTradePassword("");
					      }
				      }
				      TradeInfo tradeInfo =new TradeInfo();
				      tradeInfo.setStockId(value_parts[1]);
				      if (TPParameters.getInstance().isCERT64()) {
					      tradeInfo.setCert(AccountFilterHelper.fetchCertificate(activity9, userGroup.getCurrentUser()));
				      }
				      tradeInfo.setOu(CertHelper.getOu(activity9, brokerId, userGroup.getCurrentUser().getId()));
				      if (userGroup.getCurrentUser().getStockDetail().isNeedCA()) {
					      // A non-empty RAWAO template takes priority over every broker-specific
					      // branch below.
					      if (TPParameters.getInstance().getRAWAO() != null && !TPParameters.getInstance().getRAWAO().isEmpty()) {
						      Hashtable<String, String> params = TPParameters.getInstance().getRAWAO();
						      params = app.util.PrefStore.fillRawMap(activity9, params, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
	
						      String signRaw = "";
						      try {
							      // If formatting fails, the error is shown and signRaw stays
							      // empty, but signAndSubmit is still called.
							      signRaw = TPParameters.getInstance().formatRAWAO(params);
						      } catch (Exception e) {
							      messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
							      e.printStackTrace();
						      }
						      // A false result from signing ends the click, so no W9101 request is
						      // sent.
						      if (!signAndSubmit(tradeInfo, signRaw)) {
							      return;
						      }
					      } else if (brokerId.equals("TCS") || brokerId.equals("SLS")) {
						      OrderParams order = new OrderParams();
						      UserInfo user = userGroup.getCurrentUser();
						      order.setBid(user.getStockDetail().getBid());
						      order.setAc(user.getStockDetail().getAc());
						      // TCS takes the id from the stock detail, while SLS uses the user
						      // id.
						      order.setId(brokerId.equals("TCS")?user.getStockDetail().getId():user.getId());
						      order.setName(user.getName());
						      order.setStockId(value_parts[1]);
						      order.setPrice(value_parts[2]);
						      if (brokerId.equals("TCS")) {
							      order.setPriceKind(value_parts[3]);
						      }
						      // OrderRequestBuilder reads the order from this static field, so it
						      // must be set before buildRequests is called.
						      OrderRequestBuilder.currentOrder = order;
						      // TCS, SLS, SKIS and MLS build with type "9"; HNS, DCN, KTDS and FSC
						      // use "10".
						      String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "9", requestId);
						      if (!fillTradeInfo(tradeInfo, signDatas)) {
							      return;
						      }
					      }else if (brokerId.equals("SKIS")) {
					    	  OrderParams order = new OrderParams();
					    	  UserInfo user = userGroup.getCurrentUser();
					    	  order.setBid(user.getStockDetail().getBid());
					    	  order.setAc(user.getStockDetail().getAc()); 
					    	  order.setStockId(value_parts[1]);
					    	  OrderRequestBuilder.currentOrder = order;
					    	  String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "9", requestId);
					    	  if (!fillTradeInfo(tradeInfo, signDatas)) {
					    		  return;
					    	  }
					      }else if (brokerId.equals("MLS")) {
					    	  OrderParams order = new OrderParams();
					    	  UserInfo user = userGroup.getCurrentUser();
					    	  order.setBid(user.getStockDetail().getBid());
					    	  order.setAc(user.getStockDetail().getAc()); 
					    	  order.setId(user.getId()); 
					    	  order.setName(user.getName()); 
					    	  order.setStockId(value_parts[1]);
					    	  order.setOrderKind(value_parts[2]);
					    	  OrderRequestBuilder.currentOrder = order;
					    	  String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "9", requestId);
					    	  if (!fillTradeInfo(tradeInfo, signDatas)) {
					    		  return;
					    	  }
					      }else if (brokerId.equals("HNS")) {
				    	  	OrderParams order = new OrderParams();
				    	  	UserInfo user = userGroup.getCurrentUser();
							order.setBid(user.getStockDetail().getBid());
							order.setAc(user.getStockDetail().getAc());
							order.setId(user.getId());
							order.setStockId(value_parts[1]);
							order.setPrice(value_parts[2]);
							OrderRequestBuilder.currentOrder = order;
				    	  String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "10", requestId);
				    	  	if (!fillTradeInfo(tradeInfo, signDatas)) {
				    	  		return;
				    	  	}        	  
					      }else if (brokerId.equals("DCN")) {
					    	  OrderParams order = new OrderParams();
					    	  tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getCurrentUser().getId()));
					    	  UserInfo user = userGroup.getCurrentUser();
					    	  order.setBid(user.getStockDetail().getBid());
					    	  order.setAc(user.getStockDetail().getAc()); 
					    	  order.setStockId(value_parts[1]);
					    	  // parseInt throws if value_parts[2] is not numeric, which aborts the
					    	  // click handler.
					    	  order.setQuantity(Integer.parseInt(value_parts[2]));
					    	  order.setOrderKind(value_parts[3]);
					    	  OrderRequestBuilder.currentOrder = order;
					    	  String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "10", requestId); 
					    	  if (!fillTradeInfo(tradeInfo, signDatas)) {
					    		  return;
					    	  }
					      }
					      else if (brokerId.equals("KTDS")) {
					    	  OrderParams order = new OrderParams();
					    	  UserInfo user = userGroup.getCurrentUser();
					    	  order.setBid(user.getStockDetail().getBid());
							  order.setAc(user.getStockDetail().getAc());
							  order.setId(user.getId()); 
							  order.setName(user.getName());
							  order.setStockId(value_parts[1]); 
							  order.setPrice(value_parts[2]); 
							  order.setSide(value_parts[3]);
							  // The KTDS layout is id[1], price[2], side[3], quantity[4] and
							  // condition[5].
							  order.setQuantity(Integer.valueOf(value_parts[4])); 
							  order.setOrderCondition(value_parts[5]); 
							  OrderRequestBuilder.currentOrder = order;
							  String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "10", requestId);
							  if (!fillTradeInfo(tradeInfo, signDatas)) {
								   return;
							  }
						  }
					      else if (brokerId.equals("FSC")) {
					    	  OrderParams order = new OrderParams();
					    	  UserInfo user = userGroup.getCurrentUser();
					    	  order.setBid(user.getStockDetail().getBid());
							  order.setAc(user.getStockDetail().getAc());
							  order.setId(user.getId()); 
							  order.setName(user.getName());
							  order.setStockId(value_parts[1]);
							  // The FSC layout differs from KTDS: side is at [2] and price at [6].
							  // Index 3 is not read.
							  order.setPrice(value_parts[6]);
							  order.setSide(value_parts[2]);
							  order.setQuantity(Integer.valueOf(value_parts[4]));
							  order.setOrderCondition(value_parts[5]); 
							  OrderRequestBuilder.currentOrder = order;
						      String[] signDatas = OrderRequestBuilder.buildRequests(activity9, brokerId, "10", requestId); 
						      if (!fillTradeInfo(tradeInfo, signDatas)) {
						    	  return;
						      }
						  }
				      }
		// 做完簽章集後呼叫委託
		isConfirmed = true;
									    String str2 = TradeRequestBuilder.buildW9101Request(
		      userGroup.getCurrentUser(), tradeInfo, branchNo, accountNo, requestId, channelId);
		      submitAlterRequest(convertText(str2), null);

		      // The progress bar is shown only if it exists and is not already visible; this also
		      // turns off autoOrderEnabled.
		      if (progressBar != null && !progressBar.isShown()) {
		    	  autoOrderEnabled = false;
		    	  showProgress();
		
		      }
	      }
      })
		      .setNegativeButton(accInfo.getMessage("CANCEL"), null)
		      .show();
	}
	
	private void showAccountPicker(final String[] value_parts) {
        if (!checkCertificate())
			return;
        final List<UserDetailInfo> li = userGroup.getCurrentUser().getStockAccounts();
        // A null or empty account list shows an error dialog instead of a picker.
        if (li == null || li.size() == 0) {
			messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,accInfo.getMessage("ERR_SULIST_NULL")));
			return;
		}
        final String[] labels = new String[li.size()];
		for (int i = 0; i < li.size(); i++) {
        	labels[i] = li.get(i).getBid() + "-" + li.get(i).getAc();
        }
		// With a single account the picker is skipped and the check dialog opens directly.
		if (labels.length == 1) {
			showCheckDialog(labels[0], value_parts);
		} else {
			createDialogBuilder(activity9).setTitle("帳號選擇")
			    .setItems(labels, new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
					      String label = labels[which];
					      showCheckDialog(label, value_parts);
				      }
			      })
			    .setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
		}
	}

	private void forwardToOrderFrame(ForwardId forwardId, Object value) {
		// The callback is copied to a local so that the null check and the call use the same
		// reference.
		NewOrderFrame.OrderCallback callback = orderFrame;
		if (callback != null) {
			callback.onForward(forwardId, value);
		}
	}

	private ResponseHandler pushListener = new ResponseHandler() {
		
		@Override
		public void onPayload(String market, String data, byte[] raw) {
			if(DebugLog.getLevel()>0){
				DebugLog.log(FileStorage.decodeUtf8Trimmed(raw));
			}
			// Pushes are parsed on every message, and only the first item is used.
			STKItem info = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, raw).items.get(0);
			// Updates apply only to the stock whose query last succeeded; a null currentAction or
			// a different code is ignored.
			if(!TextUtils.isEmpty(currentAction)){
				if (info != null) {
					if (currentAction.equals(info.code)) {
						updateStockItem(info);
					}
				}
			}
		}

		@Override
		public void onNotice(String id, String code) {
			
		}
	};
    
	
    /**
     * Message codes: 1 opens an HTML alert dialog, 2 shows a long toast, 27 opens the price dialog
     * from a [String[], STKItem] list, 33 redraws the best-five views, and 34 redraws them and
     * then resubscribes.
     */
    private Handler messageHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			
			case MESSAGE_SHOW_ALERT_DIALOG:{
				String errorMsg = (String) msg.obj;
				// getHostActivity supplies the dialog context, but the icon is loaded through
				// activity9, so both must be available.
				createDialogBuilder(getActivity())
				.setIcon(activity9.getResources().getDrawable(DrawableRes.alert_icon))
				.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(Html.fromHtml(errorMsg))
				.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				})
				.show();
			}
				break;
			case MESSAGE_SHOW_LONG_TOAST:
				Toast.makeText(activity9, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 27:{
				@SuppressWarnings("unchecked")
				ArrayList<Object> list =(ArrayList<Object>) msg.obj;
				showChangePriceDialog((String[])list.get(0),(STKItem)list.get(1));
			}
				break;
			case 33:{
				//刷新五档
				refreshBestFiveViews();
			}break;
			case 34:{
				//刷新五档
				refreshBestFiveViews();
				// The listener is removed before the new subscription and added again afterwards,
				// so it is registered only once for pushes.
				if(NetworkManager.getInstance().containsPushListener(pushListener)){
					NetworkManager.getInstance().removePushListener(pushListener);
				}
				PublishTelegram.getInstance().sendStocksByList("P", stockItem.code);
				if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
					NetworkManager.getInstance().addPushListener(pushListener);
				}
			}
    		}
    	}
    };

    private AccountWebController webController;
    private Activity fragmentActivity;
    private String exchangeCode;
    private String emptyText = "";

    // Replaces every placeholder wrapped in \u0002 characters with the value it names.
    private String fillTemplate(String sourceText, HashMap<String, String> params) {
        this.exchangeCode = AccountHelper.extractBracketValue(sourceText);
        int delimIndex = sourceText.indexOf(2);
        String[] parts = new String[2];
        StringBuffer result = new StringBuffer();
        int startIdx;
        int blankMissing;
        if (TPParameters.getInstance().getEmptyValueMode() == 2) {
            startIdx = 0;
            blankMissing = 1;
        } else {
            startIdx = 0;
            blankMissing = 0;
        }
        while (delimIndex != -1) {
            int keyStart = delimIndex + 1;
            int keyEnd = sourceText.indexOf(2, keyStart);
            if (keyEnd != -1) {
                parts[0] = sourceText.substring(startIdx, delimIndex);
                if ((parts[1] = sourceText.substring(keyStart, keyEnd)).equals("ID")) {
                    parts[1] = userGroup.getCurrentUser().getDecodedId();
                } else if (parts[1].equals("PWD")) {
                    parts[1] = userGroup.getCurrentUser().getMp();
                } else if (parts[1].equals("PWDU")) {
                    parts[1] = URLEncoder.encode(userGroup.getCurrentUser().getMp());
                } else if (parts[1].equals("BID")) {
                    parts[1] = userGroup.getCurrentUser().getStockDetail().getBid();
                } else if (parts[1].equals("FBID")) {
                    parts[1] = userGroup.getCurrentUser().getFuturesDetail().getBid();
                } else if (parts[1].equals("GBID")) {
                    parts[1] = userGroup.getCurrentUser().getGoldDetail().getBid();
                } else if (parts[1].equals("EBID")) {
                    parts[1] = userGroup.getCurrentUser().getOptionDetail().getBid();
                } else if (parts[1].equals("IBID")) {
                    parts[1] = userGroup.getCurrentUser().getFundDetail().getBid();
                } else if (parts[1].equals("AC")) {
                    parts[1] = userGroup.getCurrentUser().getStockDetail().getAc();
                } else if (parts[1].equals("FAC")) {
                    parts[1] = userGroup.getCurrentUser().getFuturesDetail().getAc();
                } else if (parts[1].equals("GAC")) {
                    parts[1] = userGroup.getCurrentUser().getGoldDetail().getAc();
                } else if (parts[1].equals("EAC")) {
                    parts[1] = userGroup.getCurrentUser().getOptionDetail().getAc();
                } else if (parts[1].equals("IAC")) {
                    parts[1] = userGroup.getCurrentUser().getFundDetail().getAc();
                } else if (parts[1].equals("MID")) {
                    parts[1] = userGroup.getUser(0).getDecodedId();
                } else {
                    boolean isQType = parts[1].equals("QTYPE");
                    String suffix = "0";
                    String certText = "";
                    if (isQType) {
                        if (params.get("QTYPE") == null) {
                            parts[1] = "";
                        } else {
                            if (this.exchangeCode.indexOf(".") != -1) {
                                String code = this.exchangeCode;
                                suffix = code.substring(code.indexOf(".") + 1);
                            }
                            parts[1] = TPParameters.getInstance().getQType(suffix).get(params.get("QTYPE").toString());
                        }
                    } else if (parts[1].equals("QDATA")) {
                        if (params.get("QDATA") == null) {
                            parts[1] = "00";
                        } else {
                            if (this.exchangeCode.indexOf(".") != -1) {
                                String code = this.exchangeCode;
                                suffix = code.substring(code.indexOf(".") + 1);
                            }
                            parts[1] = TPParameters.getInstance().getQData(suffix).get(params.get("QDATA").toString());
                        }
                    } else if (parts[1].equals("EMARK")) {
                        parts[1] = TPParameters.getInstance().getEMARK_CODE();
                    } else if (parts[1].equals("_BID")) {
                        parts[1] = userGroup.getCurrentUser().getDetailList().get(0).getBid();
                    } else if (parts[1].equals("_AC")) {
                        parts[1] = userGroup.getCurrentUser().getDetailList().get(0).getAc();
                    } else if (parts[1].equals("ACTYPE")) {
                        parts[1] = userGroup.getCurrentUser().getDetailList().get(0).getType();
                    } else if (parts[1].equals("SDATE")) {
                        String value = parts[1] = params.get("SDATE");
                        if (blankMissing != 0 && value == null) {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("EDATE")) {
                        String value = parts[1] = params.get("EDATE");
                        if (blankMissing != 0 && value == null) {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("STKID")) {
                        String value = parts[1] = params.get("STKID");
                        if (blankMissing != 0 && value == null) {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("STYPE")) {
                        parts[1] = params.get("STYPE");
                    } else if (parts[1].equals("MT")) {
                        parts[1] = params.get("MT");
                    } else if (parts[1].equals("STKTYPE")) {
                        parts[1] = params.get("STKTYPE");
                    } else if (parts[1].equals("MARK")) {
                        parts[1] = params.get("MARK");
                    } else if (parts[1].equals("VOL")) {
                        parts[1] = params.get("VOL");
                    } else if (parts[1].equals("SUBVOL")) {
                        parts[1] = params.get("SUBVOL");
                    } else if (parts[1].equals("ONO")) {
                        parts[1] = params.get("ONO");
                    } else if (parts[1].equals("ORDERNO")) {
                        parts[1] = params.get("ORDERNO");
                    } else if (parts[1].equals("CASRC")) {
                        parts[1] = userGroup.getCurrentUser().getCaType();
                    } else if (parts[1].equals("BS")) {
                        parts[1] = params.get("BS");
                    } else if (parts[1].equals("BS2")) {
                        parts[1] = params.get("BS2");
                    } else if (parts[1].equals("TRADEUNIT")) {
                        parts[1] = params.get("TRADEUNIT");
                    } else if (parts[1].equals("MARKET")) {
                        parts[1] = params.get("MARKET");
                    } else if (parts[1].equals("ORDERPRICE")) {
                        parts[1] = params.get("ORDERPRICE");
                    } else if (parts[1].equals("CN")) {
                        if (sourceText.substring(sourceText.indexOf("FUN=")).substring(4, sourceText.indexOf(",")).equals("W3333")) {
                            parts[1] = app.util.CertSignFacade.getCertSerial(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId());
                        } else if (params.get("CN") != null) {
                            parts[1] = params.get("CN");
                        } else {
                            parts[1] = CertHelper.getCertSubject(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId());
                        }
                    } else if (parts[1].equals("RAWDATA")) {
                        parts[1] = params.get("RAWDATA");
                    } else if (parts[1].equals("SIGN")) {
                        parts[1] = params.get("SIGN");
                    } else if (parts[1].equals("ORG")) {
                        parts[1] = "GPHONE";
                    } else if (parts[1].equals("VER")) {
                        parts[1] = branchNo;
                    } else if (parts[1].equals("UCODE")) {
                        parts[1] = accountNo;
                    } else if (parts[1].equals("OSVER")) {
                        parts[1] = deviceId;
                    } else if (parts[1].equals("SDATE")) {
                        parts[1] = params.get("SDATE");
                    } else if (parts[1].equals("EDATE")) {
                        parts[1] = params.get("EDATE");
                    } else if (parts[1].equals("TIME")) {
                        parts[1] = PrefStore.formatTime(requestId);
                    } else if (parts[1].equals("TPWD")) {
                        parts[1] = params.get("TPWD");
                    } else if (parts[1].equals("PID")) {
                        parts[1] = channelId;
                    } else if (parts[1].equals("IP")) {
                        parts[1] = userGroup.getCurrentUser().getIp();
                    } else if (parts[1].equals("STOCKID")) {
                        parts[1] = params.get("STOCKID");
                    } else if (parts[1].equals("GSTOCKID")) {
                        parts[1] = params.get("GSTOCKID");
                    } else if (parts[1].equals("ESTOCKID")) {
                        parts[1] = params.get("ESTOCKID");
                    } else if (parts[1].equals("POS")) {
                        parts[1] = params.get("POS");
                    } else if (parts[1].equals("OTRADE")) {
                        parts[1] = params.get("OTRADE");
                    } else if (parts[1].equals("DATE")) {
                        parts[1] = params.get("DATE");
                    } else if (parts[1].equals("DATE2")) {
                        parts[1] = params.get("DATE2");
                    } else if (parts[1].equals("STPRICE")) {
                        parts[1] = params.get("STPRICE");
                    } else if (parts[1].equals("STPRICE2")) {
                        parts[1] = params.get("STPRICE2");
                    } else if (parts[1].equals("CAPU")) {
                        parts[1] = params.get("CAPU");
                    } else if (parts[1].equals("CAPU2")) {
                        parts[1] = params.get("CAPU2");
                    } else if (parts[1].equals("ORCN")) {
                        parts[1] = params.get("ORCN");
                    } else if (parts[1].equals("DAYTRADE")) {
                        parts[1] = params.get("DAYTRADE");
                    } else if (parts[1].equals("CURRTPWD")) {
                        parts[1] = params.get("CURRTPWD");
                    } else if (parts[1].equals("CURR")) {
                        parts[1] = params.get("CURR");
                    } else if (parts[1].equals("AMT")) {
                        parts[1] = params.get("AMT");
                    } else if (parts[1].equals("KEY")) {
                        UserInfo user = userGroup.getCurrentUser();
                        if (!user.getKey().equals("")) {
                            parts[1] = user.getKey();
                        } else if (user.getKey().equals("")) {
                            // fall back to the main account's key
                            UserInfo mainUser = UserGroup.getInstance().getUser(0);
                            if (!mainUser.getKey().equals("")) {
                                parts[1] = mainUser.getKey();
                            }
                        }
                    } else if (parts[1].contains("{")) {
                        parts[1] = params.get(parts[1]);
                    } else if (parts[1].equals("DATA")) {
                        parts[1] = params.get("DATA");
                    } else if (parts[1].equals("FTIME")) {
                        parts[1] = ACCInfo.getInstance().getFTime();
                    } else if (parts[1].equals("CSKEY")) {
                        parts[1] = userGroup.getCurrentUser().getFundDetail().CSKEY;
                    } else if (parts[1].equals("MKEY")) {
                        parts[1] = userGroup.getMKeyDecrypted();
                    } else if (parts[1].equals("CERT")) {
                        byte[] certBytes = app.util.CertHelper.getCertBytes(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId());
                        if (certBytes != null) {
                            String encoded = CertificateUtils.getCertType(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId()).equals("FSCA")
                                    ? new Base64Codec().encode(certBytes)
                                    : ByteConverter.bytesToString(certBytes);
                            try {
                                certText = URLEncoder.encode(encoded, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            parts[1] = certText;
                        } else {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("ISMID")) {
                        parts[1] = userGroup.getCurrentUser().equals(userGroup.getUser(0)) ? "Y" : "N";
                    }
                }
                result.append(parts[0]);
                result.append(parts[1]);
                startIdx = keyEnd + 1;
                delimIndex = sourceText.indexOf(2, startIdx);
                continue;
            }
            // a marker without its closing partner: keep the text around it
            result.append(sourceText.substring(startIdx, delimIndex));
            result.append(sourceText.substring(keyStart));
            startIdx = sourceText.length();
            delimIndex = sourceText.indexOf(2, startIdx);
        }
        if (startIdx < sourceText.length()) {
            result.append(sourceText.substring(startIdx));
        }
        return result.toString();
    }

    private void showAlterDialog(final String[] data) {

        final int maxQty = Integer.parseInt(data[2]) - 1;

        LayoutInflater mInflater = LayoutInflater.from(fragmentActivity);
        final View textEntryView = mInflater.inflate(LayoutIds.accounts_web_alter, null);

        String changeQty = data[0] + "\n\n" + "可變更數量:"
                + maxQty + "口" + "\n";
        TextView com1 = (TextView) textEntryView
                .findViewById(ViewIds.TV_Data);
        com1.setText(changeQty);

        String title2 = "欲減量";
        if (TPParameters.getInstance().getESUBVOL() == 1) {
            title2 = "保留量";
        }

        ((TextView)textEntryView.findViewById(ViewIds.TV_AlterTitle)).setText(title2);

        TextView unitTv = (TextView)textEntryView.findViewById(ViewIds.TV_Unit);
        unitTv.setText("口");

        final String data2 = PrefStore.getPrefKey("TWPD", userGroup.getCurrentUser().getDecodedId());
        final CheckBox cb4Eo = (CheckBox) textEntryView.findViewById(ViewIds.CB_TPWD);
        EditText ed5;
        if (accInfo.isLongTouchShowPw) {
            textEntryView.findViewById(ViewIds.ET_TPWD).setVisibility(
                    View.GONE);
            textEntryView.findViewById(ViewIds.et_show_mp_eye)
                    .setVisibility(View.VISIBLE);
            ed5 = (EditText) textEntryView.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(textEntryView);
        } else {
            ed5 = (EditText)textEntryView.findViewById(ViewIds.ET_TPWD);
        }

        final EditText edTPWD = ed5;

        if (brokerId.equals("ESUN"))
            edTPWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        setupPasswordFields(textEntryView, data2,
                accInfo.isEOUseTPWD());

        createDialogBuilder(fragmentActivity)
                .setTitle(ACCInfo.getLabel("DIALOG_ALTER_TITLE"))
                .setView(textEntryView)
                .setPositiveButton(ACCInfo.getLabel("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                boolean use7key = PrefStore.use7Key(
                                        fragmentActivity,
                                        userGroup.getCurrentUser().getDecodedId());

                                if (((TPParameters.getInstance().getTPWD() != 0 && !use7key)
                                        || TPParameters.getInstance().getCAPWD() != 0)
                                        && edTPWD.getText().length() <= 0) {

                                    messageHandler
                                            .sendMessage(messageHandler
                                                    .obtainMessage(MESSAGE_SHOW_LONG_TOAST,
                                                            ACCInfo.getLabel("A_TPPWD_W")));

                                } else {

                                    if (TPParameters.getInstance().getTPWD() != 0
                                            && !use7key) {
                                        if (cb4Eo != null && cb4Eo.isChecked()) {
                                            PrefStore.writePreferences(fragmentActivity, data2, edTPWD.getText()
                                                    .toString().getBytes());
                                        } else {
                                            PrefStore.clearCertData(fragmentActivity, data2);
                                        }
                                    } else if (TPParameters.getInstance().getCAPWD() != 0) {

                                        if (!edTPWD.getText().toString()
                                                .equals(app.util.CertificateUtils.getCertId(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId()))) {

                                            messageHandler
                                                    .sendMessage(messageHandler
                                                            .obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,
                                                                    ACCInfo.getLabel("A_CAPWD_W")));

                                            return;
                                        } else {
                                            if (cb4Eo != null
                                                    && cb4Eo.isChecked()) {
                                                userGroup.getCurrentUser().setCaMp(edTPWD.getText()
                                                        .toString());
                                            }
                                        }
                                    }

                                    EditText ed1 = (EditText) textEntryView.findViewById(ViewIds.ET_Alter);

                                    String q1 = ed1.getText().toString().trim();
                                    String certificate = "";

                                    if (!q1.equals("")
                                            && Integer.parseInt(q1) > 0
                                            && Integer.parseInt(q1) <= maxQty) {

                                        TradeInfo tradeInfo = new TradeInfo();
                                        tradeInfo.setStockCode(data[1]);
                                        tradeInfo.setQuantity(data[2]);
                                        tradeInfo.setPrice(data[4]);
                                        tradeInfo.setMarket(data[5]);
                                        if(edTPWD!=null)
                                            tradeInfo.setTradePassword(edTPWD.getText().toString().trim());

                                        if (use7key) {
                                            tradeInfo.setTradePassword(ByteConverter.bytesToString(
                                                    PrefStore.readBytes(
                                                            fragmentActivity,
                                                            PrefStore.getPrefKey(
                                                                    "TWPD",
                                                                    userGroup.getCurrentUser().getDecodedId()))));
                                        }
                                        tradeInfo.setQuantity(String
                                                .valueOf(Integer.parseInt(q1)));

                                        if (TPParameters.getInstance().isCERT64()) {
                                            tradeInfo.setCertificate(CertificateLoader.fetchCertificate(
                                                    fragmentActivity, userGroup.getCurrentUser()));
                                        }

                                        tradeInfo.setOu(app.util.CertHelper.getOu(fragmentActivity,
                                                brokerId, userGroup.getCurrentUser().getDecodedId()));

                                        if ((userGroup.getCurrentUser().getFuturesDetail()
                                                .isNeedCA())) {

                                            if (TPParameters.getInstance()
                                                    .getRAWES() != null
                                                    && !TPParameters
                                                    .getInstance().getRAWES()
                                                    .isEmpty()) {

                                                Hashtable<String, String> rawES = TPParameters
                                                        .getInstance().getRAWES();
                                                Hashtable<String, String> esLog = app.util.PrefStore
                                                        .fillRawMap(fragmentActivity,
                                                                rawES,
                                                                tradeInfo, userGroup.getCurrentUser(),
                                                                brokerId, channelId,
                                                                branchNo,
                                                                deviceId, accountNo,
                                                                requestId);
                                                try {
                                                    certificate = TPParameters
                                                            .getInstance().formatRAWES(esLog);
                                                } catch (Exception e) {
                                                    messageHandler.sendMessage(messageHandler
                                                            .obtainMessage(
                                                                    MESSAGE_SHOW_ALERT_DIALOG,
                                                                    e.getMessage()));
                                                    e.printStackTrace();
                                                }

                                                if (!signAndSubmit(tradeInfo, certificate))
                                                    return;

                                            } else {
                                                OrderParams orderParams = new OrderParams();
                                                orderParams.setType(userGroup.getCurrentUser()
                                                        .getOptionDetail().getType());
                                                orderParams.setBid(userGroup.getCurrentUser()
                                                        .getOptionDetail().getBid());
                                                orderParams.setAccountNo(userGroup.getCurrentUser()
                                                        .getOptionDetail().getAc());
                                                orderParams.setUserId(userGroup.getCurrentUser()
                                                        .getDecodedId());
                                                if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                                                    orderParams.setMp(userGroup.getCurrentUser()
                                                            .getMp());
                                                    orderParams
                                                            .setStockCode(data[6]);
                                                    orderParams.setIp(userGroup.getCurrentUser()
                                                            .getIp());
                                                    orderParams.setPassword(tradeInfo.getTradePassword());
                                                }
                                                OrderRequestBuilder.currentOrder = orderParams;

                                                String[] cas = OrderRequestBuilder
                                                        .buildRequests(
                                                                fragmentActivity,
                                                                brokerId,
                                                                "13",
                                                                requestId);
                                                Base64Codec b = new Base64Codec();
                                                tradeInfo.setCertSerial(app.util.CertSignFacade.getCertSerial(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId()));
                                                tradeInfo.setCertSubject(CertHelper
                                                        .getCertSubject(
                                                                fragmentActivity,
                                                                brokerId,
                                                                userGroup.getCurrentUser()
                                                                        .getDecodedId()));
                                                tradeInfo.setOu(app.util.CertHelper.getOu(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId()));

                                                if (brokerId.equals("DCN")) {
                                                    TPParameters.getInstance().setMD5(0);
                                                    tradeInfo.setCertSerial(CertHelper
                                                            .getCertSubject(
                                                                    fragmentActivity,
                                                                    brokerId,
                                                                    userGroup.getCurrentUser()
                                                                            .getDecodedId()));
                                                    tradeInfo.setCert(app.util.CertSignFacade
                                                            .getCertSerial(fragmentActivity,
                                                                    brokerId, userGroup.getCurrentUser()
                                                                            .getDecodedId()));
                                                    tradeInfo.setRawData(b
                                                            .encode(ByteConverter.stringToBytes(cas[1])));
                                                } else {
                                                    cas[0] = app.util.BaseFragment.applyRawDecode(
                                                            tradeInfo, cas);
                                                }

                                                app.util.CertHelper.updateOldCaFlag(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId());

                                                try {
                                                    String signature = app.util.CertSignFacade.signData(
                                                            fragmentActivity, brokerId,
                                                            userGroup.getCurrentUser().getDecodedId(),
                                                            cas[0],
                                                            TPParameters.getInstance().getP7() == 1);
                                                    tradeInfo.setSignature(signature);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    DebugLog.log("S2=pid=="
                                                            + brokerId
                                                            + "\n"
                                                            + "uid=="
                                                            + userGroup.getCurrentUser()
                                                            .getDecodedId()
                                                            + "\n" + "data=="
                                                            + cas[0] + "\n"
                                                            + requestId + "\n"
                                                            + e.getMessage());
                                                    messageHandler
                                                            .sendMessage(messageHandler
                                                                    .obtainMessage(
                                                                            MESSAGE_SHOW_ALERT_DIALOG,
                                                                            ACCInfo.getLabel("SNP_CASIGN_MSG")));
                                                    return;
                                                }

                                            }

                                        }

                                        String faFun = TradeRequestBuilder
                                                .buildW2702Request(
                                                        userGroup.getCurrentUser(),
                                                        tradeInfo, branchNo,
                                                        accountNo, requestId,
                                                        channelId);
                                        faFun = convertText(faFun);
                                        submitAlterRequest(faFun, null);

                                    } else {
                                        Toast.makeText(
                                                fragmentActivity,
                                                ACCInfo.getLabel("A_FIX_Q_OUT_OF_RANGE"),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        })
                .setNegativeButton(ACCInfo.getLabel("CANCEL"),
                        null).show();
    }

    private boolean handleTask(AccountWebController.AccountViewCallback.AccountRequest request) {
        if(orderFrame!=null) {
            showProgress();
            return orderFrame.submitRequest(request);
        }
        return false;
    }
    private String brokerName;
    public AccountWebController.AccountViewCallback webCallback;
    public AccountDialog accountDialog;
    private String confirmMessage = "";
    private String btnMessage = "";

    private void showLotAlterDialog(String[] gridData) {
        // Lots still open on the order come from gridData[2], passed through adjustPageIndex with
        // offset 0; the entered quantity is checked against this bound when OK is pressed.
        final int remainingLots = adjustPageIndex(Integer.parseInt(gridData[2]), 0);

        LayoutInflater inflater = LayoutInflater.from(activity9);
        View view = inflater.inflate(LayoutIds.accounts_web_alter, null);
        String msg = "";
        msg = gridData[0] + "\n\n可變更數量:" + remainingLots + "口\n";
        ((TextView) view.findViewById(ViewIds.TV_Data)).setText(msg);

        String titleInfo = "欲減量";
        if (TPParameters.getInstance().getFSUBVOL() == 1) {
            titleInfo = "保留量";
        }
        ((TextView) view.findViewById(ViewIds.TV_AlterTitle)).setText(titleInfo);
        ((TextView) view.findViewById(ViewIds.TV_Unit)).setText("口");

        final String pwdStoreKey = PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId());
        final CheckBox cbTpwd = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
        final EditText passwordInput;

        if (accInfo.isLongTouchShowPw) {
            View tvTpwd = view.findViewById(ViewIds.ET_TPWD);
            tvTpwd.setVisibility(View.GONE);
            View v = view.findViewById(ViewIds.et_show_mp_eye);
            v.setVisibility(View.VISIBLE);
            passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }

        if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        setupPasswordFields(view, pwdStoreKey, true);
        createDialogBuilder(activity9)
                .setTitle(accInfo.getMessage("DIALOG_ALTER_TITLE"))
                .setView(view)
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean hasKey = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUserId());
                        // The password is required when the trade password is on and no stored key
                        // exists, or whenever the certificate password is on. Because && binds
                        // tighter than ||, a CAPWD setting alone forces this check even when
                        // hasKey is true.
                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey) || TPParameters.getInstance().getCAPWD() != 0) {
                            if (passwordInput.getText().length() <= 0) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, accInfo.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        // With a trade password and no stored key, the checkbox decides
                        // persistence. Unchecked or absent clears the saved bytes under
                        // pwdStoreKey, and checked stores the typed text under that key.
                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey)) {
                            if (cbTpwd == null || !cbTpwd.isChecked()) {
                                CertificateUtils.clearCertData(activity9, pwdStoreKey);
                            } else {
                                CertificateUtils.saveCertData(activity9, pwdStoreKey, passwordInput.getText().toString().getBytes());
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getCurrentUser().getUserId()))) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, accInfo.getMessage("A_CAPWD_W")));
                                return;
                            }
                            if (cbTpwd != null && cbTpwd.isChecked()) {
                                userGroup.getCurrentUser().setPassword(passwordInput.getText().toString());
                            }
                        }

                        String alterStr = ((EditText) view.findViewById(ViewIds.ET_Alter)).getText().toString().trim();
                        String caString = "";
                        // The check covers both ends: 0 and anything above remainingLots are
                        // rejected. Example: with 5 lots open, 1 to 5 pass and 6 shows the
                        // out-of-range toast. Non-numeric text throws NumberFormatException here,
                        // because only the empty string is screened first.
                        if (alterStr.equals("") || Integer.parseInt(alterStr) <= 0 || Integer.
                                parseInt(alterStr) > remainingLots) {
                            Toast.makeText(activity9, accInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                        } else {
                            TradeInfo requestData = new TradeInfo();
                            requestData.setCode(gridData[1]);
                            requestData.setOrderQty(gridData[2]);
                            requestData.setPriceText(gridData[4]);
                            requestData.setOrderType(gridData[5]);

                            if (passwordInput != null) {
                                requestData.setTradePassword(passwordInput.getText().toString().trim());
                            }

                            // A stored key overrides the typed PIN set just above. The saved bytes
                            // under the same TWPD key are decoded and become the request PIN.
                            if (hasKey) {
                                byte[] encrypted = CertificateUtils.loadCertBytes(activity9, PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId()));
                                requestData.setTradePassword(FileStorage.decodeUtf8Trimmed(encrypted));
                            }

                            // Parsing and re-stringifying normalizes the quantity, so leading
                            // zeros are dropped; "03" is sent as "3".
                            requestData.setAlterQty(String.valueOf(Integer.parseInt(alterStr)));

                            if (TPParameters.getInstance().isCERT64()) {
                                String certPem = AccountFilterHelper.fetchCertificate(activity9,
                                        userGroup.getCurrentUser());
                                requestData.setCertificate(certPem);
                            }

                            String certOu = CertHelper.getOu(activity9, brokerId, userGroup.getCurrentUser().getUserId());
                            requestData.setOrgUnit(certOu);

                            // Signing only happens when trading is enabled for the user. A
                            // non-empty RAWFS template takes the template path, and otherwise
                            // per-broker OrderParams are built. When trading is disabled, the
                            // request goes out unsigned through buildOrderRequest below.
                            if (userGroup.getCurrentUser().getCurrentDetail().isNeedCA()) {
                                if (!(TPParameters.getInstance().getRAWFS() == null ||
                                        TPParameters.getInstance().getRAWFS().isEmpty())) {
                                    Hashtable<String, String> rowData = TPParameters.getInstance()
                                            .getRAWFS();
                                    Hashtable<String, String> dataMap = app.util.PrefStore.fillRawMap(
                                            activity9,
                                            rowData,
                                            requestData,
                                            userGroup.getCurrentUser(),
                                            brokerId,
                                            channelId,
                                            branchNo,
                                            deviceId,
                                            accountNo,
                                            requestId
                                    );
                                    // If the template fails to format, the error is reported but
                                    // caString stays "". signAndSubmit is still called with that
                                    // empty string.
                                    try {
                                        String content = TPParameters.getInstance()
                                                .formatRAWFS(dataMap);
                                        caString = content;

                                    } catch (Exception e) {
                                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                                        e.printStackTrace();
                                    }
                                    // A false result from signAndSubmit ends the click handler, so
                                    // no second request is built or sent.
                                    if (!signAndSubmit(requestData, caString))
                                        return;
                                } else {
                                    OrderParams orderParams = new OrderParams();

                                    orderParams.setBranchId(userGroup.getCurrentUser().getCurrentDetail().getBranchNo());
                                    orderParams.setType(userGroup.getCurrentUser().getCurrentDetail().getType());
                                    orderParams.setTimeInForce(userGroup.getCurrentUser().getCurrentDetail().getCmaType());
                                    orderParams.setUserId(userGroup.getCurrentUser().getUserId());

                                    // Broker ids are compared in upper case here. The DCN branch
                                    // further down and the ESUN check compare case-sensitively.
                                    if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                                        orderParams.setSeqNo(userGroup.getCurrentUser().getSeqNo());
                                        orderParams.setOrderId(requestData.getAccountNo());
                                        orderParams.setClientId(requestData.getBranchNo());
                                        orderParams.setQuantity(alterStr);
                                    }

                                    if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                                        // For DCN the value sent is not the user's entry but the
                                        // resulting lot count: open lots minus the entered amount
                                        // plus gridData[8]. Example: 10 open, entered 3 and 2 in
                                        // gridData[8] give 9. The new value replaces both alterStr
                                        // and the request's alter quantity.
                                        int lots = Integer.parseInt(gridData[2]) -
                                                Integer.parseInt(alterStr) +
                                                Integer.parseInt(gridData[8]);
                                        alterStr = String.valueOf(lots);
                                        requestData.setAlterQty(String.valueOf(lots));
                                        orderParams.setOrderId(requestData.getBranchNo());
                                        orderParams.setClientId(requestData.getAccountNo());
                                        orderParams.setQuantity(alterStr);
                                        orderParams.setBranchId(gridData[10]);
                                    } else if (brokerId.toUpperCase(Locale.US).equals("HNS")) {
                                        orderParams.setQuantity(alterStr);
                                        orderParams.setOrderId(requestData.getAccountNo());
                                        orderParams.setClientId(requestData.getBranchNo());
                                    } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                                        orderParams.setSeqNo(userGroup.getCurrentUser().getSeqNo());
                                        orderParams.setOrderId(requestData.getBranchNo());
                                        orderParams.setClientId(requestData.getAccountNo());
                                        orderParams.setQuantity(alterStr);
                                    } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                                        orderParams.setOrderId(gridData[4]);
                                        orderParams.setClientId(gridData[10]);
                                        orderParams.setBranchId(gridData[11]);
                                        // For SKIS the quantity sent is the entered amount plus
                                        // gridData[8]. Example: entering 2 with 1 in gridData[8]
                                        // sends 3.
                                        orderParams.setQuantity(String.valueOf(Integer.parseInt(alterStr) + Integer.parseInt(gridData[8])));
                                    } else if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                                        orderParams.setTradeType(userGroup.getCurrentUser().getCurrentDetail().getType());
                                        orderParams.setOrderTypeCode("2");
                                        orderParams.setSubAccount(gridData[10]);
                                        orderParams.setQuantity(requestData.getQuantity());

                                        // gridData[12] must split into at least four "_" parts.
                                        // String.split never returns an empty array, so the length
                                        // test always passes, and fewer parts throw
                                        // ArrayIndexOutOfBoundsException.
                                        String[] tempA = gridData[12].split("_");
                                        if (tempA.length > 0) {
                                            orderParams.setPartA(tempA[0]);
                                            orderParams.setPartB(tempA[1]);
                                            orderParams.setPartC(tempA[2]);
                                            orderParams.setPartD(tempA[3]);
                                        }

                                        String[] tempB = gridData[13].split("_");
                                        // gridData[13] is used only when it has at least two
                                        // parts, though indexes up to 3 are read. Otherwise all
                                        // four fields are sent as empty strings.
                                        if (tempB.length > 1) {
                                            orderParams.setPartE(tempB[0]);
                                            orderParams.setPartF(tempB[1]);
                                            orderParams.setPartG(tempB[2]);
                                            orderParams.setPartH(tempB[3]);
                                        } else {
                                            orderParams.setPartE("");
                                            orderParams.setPartF("");
                                            orderParams.setPartG("");
                                            orderParams.setPartH("");
                                        }

                                        orderParams.setExtra1(gridData[14]);
                                        orderParams.setExtra2(gridData[15]);
                                        orderParams.setExtra3(gridData[7]);
                                        orderParams.setExtra4(gridData[16]);
                                        orderParams.setExtra5(gridData[17]);

                                        orderParams.setClientId(requestData.getBranchNo());
                                        orderParams.setOrderId(requestData.getAccountNo());

                                        // The time-in-force text maps to a code: ROD becomes a
                                        // single space, FOK becomes "1", and IOC becomes "2". Any
                                        // other value leaves the time condition unset.
                                        if (gridData[6].equals("ROD")) {
                                            orderParams.setTimeCondition(" ");
                                        } else if (gridData[6].equals("FOK")) {
                                            orderParams.setTimeCondition("1");
                                        } else if (gridData[6].equals("IOC")) {
                                            orderParams.setTimeCondition("2");
                                        }
                                    }else if(brokerId.toUpperCase(Locale.US).equals("MLS")){
                                        orderParams.setPassword(userGroup.getCurrentUser().getPassword());
                                        // For MLS, an "N" in gridData[9] turns on auto-adjust; any
                                        // other value leaves it at its default.
                                        if(gridData[9].equals("N")){
                                            orderParams.setAutoAdjust(true);
                                        }
                                        orderParams.setOrderId(gridData[10]);
                                        orderParams.setSeqNo(userGroup.getCurrentUser().getSeqNo());
                                        orderParams.setQuantity(requestData.getQuantity());
                                    }

                                    if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                                        orderParams.setSettleDate(userGroup.getCurrentUser()
                                                .getSettleInfo().getSettleDate());
                                    }

                                    // buildRequests reads the order from this static field, so it
                                    // must be assigned before the call on the next line.
                                    // finalInfo[0] is then used as the data to sign.
                                    OrderRequestBuilder.currentOrder = orderParams;

                                    String[] finalInfo = OrderRequestBuilder.buildRequests(activity9,
                                            brokerId, "6", requestId);
                                    Base64Codec caDecoder = new Base64Codec();

                                    requestData.setCert(CertSignFacade.getCertSerial(
                                            activity9,
                                            brokerId,
                                            userGroup.getCurrentUser().getUserId()));
                                    requestData.setCertSubject(CertSignFacade.getCertSubject(
                                            activity9,
                                            brokerId,
                                            userGroup.getCurrentUser().getUserId()));
                                    requestData.setOrgUnit(
                                            CertHelper.getOu(activity9,
                                                    brokerId,
                                                    userGroup.getCurrentUser().getUserId())
                                    );

                                    // For DCN the MD5 setting is switched off globally for every
                                    // later request. The cert subject is placed in the certInfo
                                    // slot and the serial in certSerial, and finalInfo[1] is
                                    // encoded as UTF-8 then Base64. Other brokers replace
                                    // finalInfo[0] via applyRawDecode instead.
                                    if (brokerId.equals("DCN")) {
                                        TPParameters.getInstance().setMD5(0);

                                        requestData.setCert(CertSignFacade.getCertSubject(activity9
                                                , brokerId, userGroup.getCurrentUser().getUserId()));
                                        requestData.setCertSerial(CertSignFacade.getCertSerial(activity9
                                                , brokerId, userGroup.getCurrentUser().getUserId()));
                                        requestData.setRawData(caDecoder.encode(FileStorage.getUtf8Bytes(finalInfo[1])));
                                    } else {
                                        finalInfo[0] = app.util.BaseFragment.applyRawDecode(requestData, finalInfo);
                                    }

                                    // The old-CA flag is updated before signing, so it is updated
                                    // even if the signing below fails.
                                    CertHelper.updateOldCaFlag(activity9, brokerId, userGroup.getCurrentUser().getUserId());
                                    try {
                                        String requestString = finalInfo[0];
                                        // P7 equal to 1 selects the signature format passed to
                                        // signData. Any signing failure is logged with the broker,
                                        // user, data and request id, and the submission stops.
                                        requestData.setSignature(CertSignFacade.signData(activity9, brokerId,
                                                userGroup.getCurrentUser()
                                                        .getUserId(), requestString,
                                                TPParameters.getInstance().getP7() == 1));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String certLog = "S2=pid=="
                                                + brokerId
                                                + "\nuid=="
                                                + userGroup.getCurrentUser().getUserId()
                                                + "\ndata=="
                                                + finalInfo[0] + "\n" + requestId + "\n" + e.getMessage();
                                        DebugLog.log(certLog);
                                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, accInfo.getMessage("SNP_CASIGN_MSG")));
                                        return;
                                    }
                                }
                            }

                            // Every path that reaches here builds the final request from
                            // requestData. This includes the signed paths that returned true and
                            // the unsigned path taken when trading is disabled.
                            String first = TradeRequestBuilder.buildW2012Request(userGroup.getCurrentUser(),
                                    requestData,
                                    branchNo,
                                    accountNo,
                                    requestId,
                                    channelId
                            );
                            caString = first;

                            // The built request is sent through convertText without encoded data.
                            // The boolean result is ignored.
                            submitAlterRequest(convertText(caString), null);
                        }
                    }
                })
                .setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * 送出改刪單
     */
    private boolean submitAlterRequest(String data, String encodedData) {
        // With autoRefresh2 set, the request is marked for auto-fill before it is handed to
        // handleTask, and handleTask's result is returned.
        AccountWebController.AccountViewCallback.AccountRequest arr = new
                AccountWebController.AccountViewCallback.AccountRequest(data, encodedData);
        if(autoRefresh2)
            arr.autoFill = true;

        return handleTask(arr);
    }

    private void showShareAlterDialog(String[] gridData) {
        // For shares the open quantity comes from gridData[3] unadjusted. Field positions differ
        // from the lot dialog: market code is at [1], code at [2], price at [5] and type at [6].
        int remainingUnits = Integer.parseInt(gridData[3]);

        LayoutInflater inflater = LayoutInflater.from(activity9);
        View view = inflater.inflate(LayoutIds.accounts_web_alter, null);

        String msg = gridData[0] + "\n可變更數量:" + remainingUnits + "股\n";
        // For KGI, an extra unit line is appended, but only when gridData has an index 7.
        if (brokerId.toUpperCase(Locale.US).equals("KGI") && gridData.length > 7) {
            msg += accInfo.getMessage("GO_UNIT_SHOW") + gridData[7] + "股\n";
        }

        ((TextView) view.findViewById(ViewIds.TV_Data)).setText(msg);

        String unitLabel = "欲減量";
        // The label switches to 保留量 when GSUBVOL is any non-zero value. The lot dialog switches
        // only when FSUBVOL equals 1.
        if (TPParameters.getInstance().getGSUBVOL() != 0) {
            unitLabel = "保留量";
        }

        ((TextView) view.findViewById(ViewIds.TV_AlterTitle)).setText(unitLabel);
        ((TextView) view.findViewById(ViewIds.TV_Unit)).setText("股");

        final String pwdStoreKey = PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId());
        final CheckBox cbTpwd = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
        final EditText passwordInput;

        if (accInfo.isLongTouchShowPw) {
            View tvTpwd = view.findViewById(ViewIds.ET_TPWD);
            tvTpwd.setVisibility(View.GONE);
            View v = view.findViewById(ViewIds.et_show_mp_eye);
            v.setVisibility(View.VISIBLE);
            passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }

        if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        setupPasswordFields(view, pwdStoreKey, true);
        createDialogBuilder(activity9)
                .setTitle(accInfo.getMessage("DIALOG_ALTER_TITLE"))
                .setView(view)
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean hasKey = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUserId());
                        // The same password rule as the lot dialog applies: CAPWD alone forces
                        // input even when a stored key exists.
                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey) || TPParameters.getInstance().getCAPWD() != 0) {
                            if (passwordInput.getText().length() <= 0) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, accInfo.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey)) {
                            if (cbTpwd == null || !cbTpwd.isChecked()) {
                                CertificateUtils.clearCertData(activity9, pwdStoreKey);
                            } else {
                                CertificateUtils.saveCertData(activity9, pwdStoreKey, passwordInput.getText().toString().getBytes());
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getCurrentUser().getUserId()))) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, accInfo.getMessage("A_CAPWD_W")));
                                return;
                            }
                            if (cbTpwd != null && cbTpwd.isChecked()) {
                                userGroup.getCurrentUser().setPassword(passwordInput.getText().toString());
                            }
                        }

                        String alterStr = ((EditText) view.findViewById(ViewIds.ET_Alter)).getText().toString().trim();
                        String caString = "";
                        // The quantity must be from 1 to remainingUnits shares. Example: with 1000
                        // open, 1000 passes and 1001 is rejected. Non-numeric input throws.
                        if (alterStr.equals("") || Integer.parseInt(alterStr) <= 0 || Integer.
                                parseInt(alterStr) > remainingUnits) {
                            Toast.makeText(activity9, accInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                        } else {
                            TradeInfo requestData = new TradeInfo();
                            requestData.setMarketCode(gridData[1]);
                            requestData.setCode(gridData[2]);
                            requestData.setOrderType(gridData[6]);
                            requestData.setPriceText(gridData[5]);
                            if (passwordInput != null) {
                                requestData.setTradePassword(passwordInput.getText().toString().trim());
                            }
                            if (hasKey) {
                                byte[] encrypted = CertificateUtils.loadCertBytes(activity9, PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId()));
                                requestData.setTradePassword(FileStorage.decodeUtf8Trimmed(encrypted));
                            }

                            requestData.setAlterQty(String.valueOf(Integer.parseInt(alterStr)));

                            if (TPParameters.getInstance().isCERT64()) {
                                String certPem = AccountFilterHelper.fetchCertificate(activity9,
                                        userGroup.getCurrentUser());
                                requestData.setCertificate(certPem);
                            }

                            requestData.setOrgUnit(CertHelper.getOu(activity9,
                                    brokerId,
                                    userGroup.getCurrentUser().getUserId()));

                            // The share path signs only when trading is enabled on the alternate
                            // detail and RAWGS is non-empty. There is no per-broker fallback, so
                            // every other case goes straight to the unsigned build below.
                            if (userGroup.getCurrentUser().getCurrentDetail().isNeedCA() &&
                                    !(TPParameters.getInstance().getRAWGS() == null ||
                                            TPParameters.getInstance().getRAWGS().isEmpty())) {
                                Hashtable<String, String> rowData = TPParameters.getInstance()
                                        .getRAWGS();
                                Hashtable<String, String> dataMap = app.util.PrefStore.fillRawMap(
                                        activity9,
                                        rowData,
                                        requestData,
                                        userGroup.getCurrentUser(),
                                        brokerId,
                                        channelId,
                                        branchNo,
                                        deviceId,
                                        accountNo,
                                        requestId
                                );
                                // A formatting error is reported but still falls through to
                                // signAndSubmit with an empty caString.
                                try {
                                    String content = TPParameters.getInstance()
                                            .formatRAWGS(dataMap);
                                    caString = content;

                                } catch (Exception e) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                                    e.printStackTrace();
                                }

                                if (!signAndSubmit(requestData, caString))
                                    return;
                            }

                            String first = TradeRequestBuilder.buildW2602Request(userGroup.getCurrentUser(),
                                    requestData,
                                    branchNo,
                                    accountNo,
                                    requestId,
                                    channelId
                            );
                            caString = first;

                            submitAlterRequest(convertText(caString), null);
                        }
                    }
                })
                .setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }

    private void updateStockItem(final STKItem item) {
        // The held item is created lazily on the first update and then merged in place from the
        // incoming item. Message 33 tells the handler to refresh the view.
        if (this.stockItem == null) {
            this.stockItem = new STKItem();
        }

        StockItemHelper.updateItem(this.stockItem, item);
        messageHandler.sendEmptyMessage(33);
    }

    private View createModifyQuantityView(String[] geParts) {
        int limitQty = Integer.parseInt(geParts[4]);
        int shareUnit;
        int changeableQty;
        // Quantities are compared as integers: a current quantity below the limit in field 4 means
        // shares ("股"), otherwise lots ("單位"). Both branches compute the changeable quantity the
        // same way; only the unit differs. Fields 3 and 4 must parse as integers or this throws.
        if (Integer.parseInt(geParts[3]) < limitQty) {
            shareUnit = 1;
            changeableQty = adjustPageIndex(Integer.parseInt(geParts[3]), limitQty);
        } else {
            shareUnit = 0;
            changeableQty = adjustPageIndex(Integer.parseInt(geParts[3]), limitQty);
        }
        View alterView = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_alter, null);
        String unit;
        // Only the share unit writes into the unit label; for lots the label keeps its layout text
        // while the data line still says "單位".
        if (shareUnit != 0) {
            TextView unitView = alterView.findViewById(ViewIds.TV_Unit);
            unit = "股";
            unitView.setText(unit);
        } else {
            unit = "單位";
        }
        String dataText = geParts[0] + "\n\n可變更數量:" + changeableQty + unit + "\n";
        int dataId = ViewIds.TV_Data;
        alterView.<TextView>findViewById(dataId).setText(dataText);
        alterView.<TextView>findViewById(dataId).setVisibility(View.GONE);

        // The quantity title depends on the SUBVOL setting and on the unit in use
        String count = "";
        // SUBVOL 0 always titles the field as the amount to keep and 1 as the amount to cut. 2 and
        // 3 pick by unit in opposite ways. Any other value leaves the title empty.
        if (TPParameters.getInstance().getSUBVOL() == 0) {
            count = "保留量";
        } else if (TPParameters.getInstance().getSUBVOL() == 1) {
            count = "欲減量";
        } else if (TPParameters.getInstance().getSUBVOL() == 2) {
            if (shareUnit != 0) {
                count = "欲減量";
            } else {
                count = "保留量";
            }
        } else if (TPParameters.getInstance().getSUBVOL() == 3) {
            if (shareUnit != 0) {
                count = "保留量";
            } else {
                count = "欲減量";
            }
        }
        alterView.<TextView>findViewById(ViewIds.TV_AlterTitle).setText(count);

        String tpwdVal = PrefStore.getUserValue("TWPD", this.userGroup.getCurrentUser().getDecodedId());
        CheckBox checkBox = (CheckBox) alterView.findViewById(ViewIds.CB_TPWD);
        EditText tpwdEditText;
        if (this.accInfo.isLongTouchShowPw) {
            alterView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            alterView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwdEditText = alterView.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(alterView);
        } else {
            tpwdEditText = alterView.findViewById(ViewIds.ET_TPWD);
        }
        setupPasswordFields(alterView, tpwdVal, true);

        // Resetting the last activity time happens on every dialog build, just before the view is
        // returned.
        TPLoginDialog.lastActivityTime = 0;
        return alterView;
    }

    private void refreshBestFiveViews() {
        if (this.altBestFiveView != null) {
            this.altBestFiveView.setItemData(this.stockItem);
            this.altBestFiveView.invalidate();
        }
        if (this.bestFiveFirst != null) {
            this.bestFiveFirst.setItemData(this.stockItem);
            this.bestFiveFirst.invalidate();
        }
        if (this.bestFiveView != null) {
            this.bestFiveView.setItemData(this.stockItem);
            this.bestFiveView.invalidate();
        }
    }

    private void showChangePriceDialog(String[] geParts) {
        View changeView = LayoutInflater.from(this.activity9).inflate(LayoutIds.accounts_web_change, null);
        // Field 7 holds the original price, where "M" and "N" are codes shown as market and range
        // market price; any other text is shown as given.
        if (geParts[7].equals("M")) {
            changeView.<TextView>findViewById(ViewIds.TV_Data).setText("原委託價：市價");
        } else if (geParts[7].equals("N")) {
            changeView.<TextView>findViewById(ViewIds.TV_Data).setText("原委託價：範圍市價");
        } else {
            changeView.<TextView>findViewById(ViewIds.TV_Data).setText("原委託價：" + geParts[7]);
        }
        String tpwdVal = PrefStore.getUserValue("TWPD", this.userGroup.getCurrentUser().getDecodedId());
        TextView passwordField = findPasswordField(changeView);
        if (this.accInfo.isLongTouchShowPw) {
            changeView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            changeView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            setupPasswordToggle(changeView);
        }
        // This broker's password field is capped at 10 characters before the shared setup runs, so
        // that setup sees the field already limited.
        if (this.brokerId.equals("ESUN")) {
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        setupPasswordFields(changeView, tpwdVal, true);
        Spinner spinner = changeView.findViewById(ViewIds.SP_MPrice);
        ArrayAdapter<String> adapter;
        // The spinner position maps straight to the cases below: 0 limit, 1 market, 2 range
        // market. Position 2 can only be chosen when range market pricing is enabled.
        if (TPParameters.getInstance().isNPRICEFLAG()) {
            adapter = new ArrayAdapter<String>(
                    this.activity9, android.R.layout.simple_spinner_item,
                    new String[]{"限價", "市價", "範圍市價"});
        } else {
            adapter = new ArrayAdapter<String>(
                    this.activity9, android.R.layout.simple_spinner_item,
                    new String[]{"限價", "市價"});
        }
        adapter.setDropDownViewResource(LayoutIds.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Transparent serves as a marker for "not captured yet"; the first limit selection
            // swaps it for the edit text's real color, so later switches back restore that color
            // after the magenta price labels.
            int defaultTextColor = OrderConfirmView.this.activity9.getResources().getColor(android.R.color.transparent);

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // A limit price allows only ROD; market prices turn ROD off and default to
                    // IOC.
                    case 0: {
                        changeView.findViewById(ViewIds.ET_AlterPrice).setEnabled(true);
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setText("");
                        if (defaultTextColor == OrderConfirmView.this.activity9.getResources().getColor(android.R.color.transparent)) {
                            defaultTextColor = ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).getCurrentTextColor();
                        }
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setTextColor(defaultTextColor);
                        changeView.findViewById(ViewIds.RB_ROD).setEnabled(true);
                        changeView.findViewById(ViewIds.RB_IOC).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_FOK).setEnabled(false);
                        ((RadioButton) changeView.findViewById(ViewIds.RB_ROD)).setChecked(true);
                        break;
                    }
                    case 1: {
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setText("市價");
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        changeView.findViewById(ViewIds.ET_AlterPrice).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_ROD).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_IOC).setEnabled(true);
                        ((RadioButton) changeView.findViewById(ViewIds.RB_IOC)).setChecked(true);
                        // FOK stays off when field 8 is a positive number. An empty field 8
                        // enables it, but non-numeric text throws.
                        if (!geParts[8].equals("") && Integer.parseInt(geParts[8]) > 0) {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(false);
                        } else {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(true);
                        }
                        break;
                    }
                    case 2: {
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setText("範圍市價");
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        changeView.findViewById(ViewIds.ET_AlterPrice).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_ROD).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_IOC).setEnabled(true);
                        ((RadioButton) changeView.findViewById(ViewIds.RB_IOC)).setChecked(true);
                        if (!geParts[8].equals("") && Integer.parseInt(geParts[8]) > 0) {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(false);
                        } else {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(true);
                        }
                        break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showAlterPriceDialog(this.activity9, changeView, geParts);
        EditText priceEditText = (EditText) changeView.findViewById(ViewIds.ET_AlterPrice);
        // The price length limit is applied after the dialog is shown, because isShown is only
        // true once the view is attached.
        if (priceEditText != null && priceEditText.isShown()) {

            priceEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(TradeInfo.PRICE_MAX_LENGTH) });
        }

    }

    private void showGenDialog(String geType) {
        DebugLog.log("AccountWebView::GENDialog() == " + geType);
        UserInfo user;
        String branchNo;
        final String alertFile;
        boolean needAlert;
        TradeInfo tradeInfo;
        String certHex;
        String result;

        String[] parts = geType.split(",");
        // Yields true only when a fourth comma field exists, is non-empty and equals "Y" in any
        // case; a short or blank field means no confirmation prompt and the request is sent at
        // once.
        needAlert = parts.length < 4 ? false : parts[3].isEmpty() ^ true ? parts[3].equalsIgnoreCase("Y") : false;
        // The alert file name is kept only when a fifth field exists and starts with "IP"; any
        // other value, or a missing field, becomes an empty file name on the request.
        alertFile = parts.length >= 5 ? (parts[4].isEmpty() ^ true ? parts[4].startsWith("IP") ? parts[4] : "" : "") : "";
        tradeInfo = new TradeInfo();
        user = this.userGroup.getCurrentUser();
        // Fields 1 and 2 are read without a length check, so a type string with fewer than three
        // comma fields throws here; for "msg,QUJD,123" field 1 is "QUJD" and field 2 is "123".
        String geTypePref = parts[1];
        branchNo = parts[2];
        String numb = parts[2];
        tradeInfo.setSerialNumber(branchNo);
        UserDetailInfo optionDetail = user.getDetailByType(user.currentType);
        // Falls back to the first detail entry when the current type has none; if that entry is
        // also null, a certificate is treated as required.
        if (optionDetail == null) {
            optionDetail = user.getDetailList().get(0);
        }
        boolean needCa = optionDetail == null ? true : optionDetail.isNeedCA();
        // Certificate data is filled in only when one is both required and present; when required
        // but absent the user gets a message and no request is built.
        if (needCa && CertSignFacade.checkCertAvailable(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId())) {
            tradeInfo.setCertSerial(CertSignFacade.getCertSerial(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId()));
            tradeInfo.setCertSubject(CertSignFacade.getCertSubject(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId()));
            tradeInfo.setCertOu(CertHelper.getOu(this.activity9, this.brokerId, user.getDecodedId()));
            if (TPParameters.getInstance().isCERT64()) {
                tradeInfo.setCert(AccountFilterHelper.fetchCertificate(this.activity9, user));
            }
        } else if (needCa) {
            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("CA_NOT_EXIT2")));
            return;
        }

        // Field 1 is Base64 text; its decoded, trimmed form decides whether a signature is
        // produced, and an empty result leaves the signature blank.
        String gH = FileStorage.decodeUtf8Trimmed(new Base64Codec().decode(geTypePref));
        certHex = app.util.BaseFragment.decodeSingle(tradeInfo, gH);
        if (needCa && !TextUtils.isEmpty(gH)) {
            result = AccountFilterHelper.fetchCertificateData(this.activity9, user.getDecodedId(), certHex);
            tradeInfo.setSignature(result);
        } else {
            tradeInfo.setSignature("");
        }


        // The order number comes from the type string, while branch and account come from this
        // view's own fields, so these two branch values can differ.
        result = TradeRequestBuilder.buildW1101Request(user, tradeInfo, numb, this.branchNo, this.accountNo, this.requestId, this.channelId);
        AccountWebController.AccountViewCallback.AccountRequest request = new AccountWebController.AccountViewCallback.AccountRequest(result, null);
        request.fileName = alertFile;
        if (needAlert) {
            TextView textView = new TextView(this.activity9);
            textView.setText(parts[0]);
            textView.setTextAppearance(this.activity9, android.R.style.TextAppearance_Medium);
            AlertDialog.Builder builder = createDialogBuilder(this.activity9);
            builder.setTitle("確認訊息").setView(textView)
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is forwarded only from the OK button; cancelling drops
                            // it and nothing is sent.
                            handleTask(request);
                        }
                    })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                    .show();
        } else {
            handleTask(request);
        }
    }

    private void showCheckDialog(String req, final String[] web) {
        View checkLayout = LayoutInflater.from(this.activity9).inflate(LayoutIds.accounts_web_check, null);
        checkLayout.<TextView>findViewById(ViewIds.TV_Data).setText(web[0]);
        final LinearLayout row = checkLayout.findViewById(ViewIds.LinearLayout02);
        ((ViewGroup) row.getParent()).removeView(row);

        // The request is split on "-" and only parts 0 and 1 are used, so a request without a dash
        // fails when OK is pressed.
        final String[] parts = req.split("-");
        AlertDialog.Builder builder = createDialogBuilder(this.activity9);
        builder.setTitle(ACCInfo.getMessage("AO_TITLE")).setView(checkLayout)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                TradeInfo tradeInfo = new TradeInfo();
                                String tpwd = web[1];
                                tradeInfo.setTradePassword(tpwd);
                                String userId = web[2];
                                String rawData = "";
                                // An empty user id in the web data falls back to the current
                                // user's decoded id.
                                if (!userId.equals("")) {
                                    tradeInfo.setUserId(web[2]);
                                } else {
                                    tradeInfo.setUserId(userGroup.getCurrentUser().getDecodedId());
                                }
                                tradeInfo.setCodePrefix(parts[0]);
                                tradeInfo.setCodeSuffix(parts[1]);
                                if (TPParameters.getInstance().isCERT64()) {
                                    tradeInfo.setCert(AccountFilterHelper.fetchCertificate(OrderConfirmView.this.activity9,
                                            OrderConfirmView.this.userGroup.getCurrentUser()));
                                }
                                String ou = CertHelper.getOu(OrderConfirmView.this.activity9,
                                        OrderConfirmView.this.brokerId,
                                        OrderConfirmView.this.userGroup.getCurrentUser().getDecodedId());
                                tradeInfo.setCertOu(ou);

                                // Signing happens only when CA is needed and a RAWAO template
                                // exists. If formatting throws, the raw data stays empty and
                                // signing is still tried. A failed signature stops before the
                                // confirmed flag is set.
                                if (OrderConfirmView.this.userGroup.getCurrentUser().getStockDetail().isNeedCA()) {
                                    if (null != TPParameters.getInstance().getRAWAO() &&
                                            !TPParameters.getInstance().getRAWAO().isEmpty()) {
                                        Hashtable<String, String> variables = TPParameters.getInstance().getRAWAO();
                                        Hashtable<String, String> filled = app.util.PrefStore.fillRawMap(OrderConfirmView.this.activity9, variables, tradeInfo,
                                                OrderConfirmView.this.userGroup.getCurrentUser(), OrderConfirmView.this.brokerId,
                                                OrderConfirmView.this.channelId, OrderConfirmView.this.branchNo,
                                                OrderConfirmView.this.deviceId, OrderConfirmView.this.accountNo, OrderConfirmView.this.requestId);
                                        try {
                                            rawData = TPParameters.getInstance().formatRAWAO(filled);
                                        } catch (Exception e) {
                                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                                            e.printStackTrace();
                                        }
                                        if (!signAndSubmit(tradeInfo, rawData)) {
                                            return;
                                        }
                                    }
                                }
                                // The confirmed flag is set only when the request is actually
                                // built and submitted.
                                isConfirmed = true;
                                String req = TradeRequestBuilder.buildW9101Request(OrderConfirmView.this.userGroup.getCurrentUser(),
                                        tradeInfo, OrderConfirmView.this.branchNo, OrderConfirmView.this.accountNo,
                                        OrderConfirmView.this.requestId, OrderConfirmView.this.channelId);
                                submitAlterRequest(convertText(req), null);
                            }
                        }
                )
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }


    private String loadStyleSheet() {
        // An empty name falls back to the default stylesheet, and the fallback is stored in the
        // field for later calls.
        if (TextUtils.isEmpty(this.cssFileName)) {
            this.cssFileName = "ACCOUNTS.css";
        }
        return new String(FileStorage.readFile(this.activity9, this.cssFileName));
    }

    /**
     * Returns true when no certificate is installed or the first user has no stored serial; the
     * check passes then. It fails only when both serials, with leading zeros stripped and
     * upper-cased, differ; for example "00AB12" matches "ab12".
     */
    private boolean checkCertificate() {
        if (!CertSignFacade.checkCertAvailable(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId())) {
            return true;
        }

        UserInfo userInfo = this.userGroup.getUserAt(0);
        if (userInfo.getCaCode().equals("")) {
            return true;
        }

        String sCaSerial = PrefStore.stripLeading(CertSignFacade.getCertSerial(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId()), '0').toUpperCase();
        String cid2Ca = PrefStore.stripLeading(userInfo.getCaCode(), '0').toUpperCase();


        // Both broker branches behave the same: on a mismatch they show CA_STOP2 and return false.
        if (this.brokerId.toUpperCase(Locale.US).equals("SKIS")) {
            if (!cid2Ca.equals(sCaSerial)) {
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("CA_STOP2")));
                return false;
            } else {
                return true;
            }
        } else {
            if (!cid2Ca.equals(sCaSerial)) {
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("CA_STOP2")));
                return false;
            }
        }

        return true;
    }

    private void callJavascript(String jsString) {
        // An empty string calls nothing. Otherwise part 0 is the function name and the rest are
        // arguments; with a null web view nothing is loaded.
        if (jsString.equals("")) return;
        String[] parts = jsString.split(",");
        String js = parts[0];
        String[] jsArr = null;
        if (parts.length > 1) {
            jsArr = new String[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                parts[i] = fillTemplate(parts[i], map).trim();
                // The EBID and EAC tokens, bare or wrapped in %02, are replaced with the current
                // user's option bid or account; other arguments are passed on after template
                // filling.
                if (parts[i].equals("EBID") || parts[i].equals("%02EBID%02")) {
                    jsArr[i - 1] = userGroup.getCurrentUser().getOptionDetail().getBid();
                } else if (parts[i].equals("EAC") || parts[i].equals("%02EAC%02")) {
                    jsArr[i - 1] = userGroup.getCurrentUser().getOptionDetail().getAc();
                } else {
                    jsArr[i - 1] = parts[i];
                }
            }
        }
        if (webView != null) {
            StringBuffer url = new StringBuffer();
            url.append("javascript:");
            url.append(js);
            url.append("(");
            if (jsArr != null) {
                // Each argument is wrapped in single quotes and separated by commas, giving for
                // example "javascript:f('a','b')".
                for (int i = 0; i < jsArr.length; i++) {
                    if (i == 0) {
                        url.append("'");
                        url.append(escapeJsString(jsArr[i]));
                        url.append("'");
                    } else {
                        url.append(",");
                        url.append("'");
                        url.append(escapeJsString(jsArr[i]));
                        url.append("'");
                    }
                }
            }
            url.append(")");
            this.webView.loadUrl(url.toString());
        }
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '.' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void updateOrderItems(String[] queryResult, String[] menuItems) {
        ArrayList<View> items = new ArrayList<View>();
        this.orderFrame.buildLayout(menuItems, items, queryResult, Boolean.TRUE);
        this.orderFrame.setSymbols(queryResult);
    }

    private View createCheckView(String[] webQuery, boolean showTitle) {
        View checkView = LayoutInflater.from(getActivity()).inflate(LayoutIds.accounts_web_check, null);
        checkView.<TextView>findViewById(ViewIds.TV_Data).setText(webQuery[0]);
        checkView.<TextView>findViewById(ViewIds.TV_Data).setVisibility(View.INVISIBLE);

        String tpwdVal = PrefStore.getUserValue("TWPD", this.userGroup.getCurrentUser().getDecodedId());
        CheckBox checkBox = (CheckBox) checkView.findViewById(ViewIds.CB_TPWD);
        EditText tpwdEditText;
        if (this.accInfo.isLongTouchShowPw) {
            checkView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            checkView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwdEditText = checkView.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(checkView);
        } else {
            tpwdEditText = checkView.findViewById(ViewIds.ET_TPWD);
        }
        setupPasswordFields(checkView, tpwdVal, true);

        TPLoginDialog.lastActivityTime = 0;
        checkView.<TextView>findViewById(ViewIds.TV_Data).setVisibility(View.GONE);
        checkView.<TextView>findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);

        return checkView;
    }

    private void showOrderMenu(String[] queryItems, String[] params, boolean isMatchedPwd) {
        boolean isAlertPriceMenu = false;
        List<View> viewList = new ArrayList<View>();
        List<String> titleList = new ArrayList<String>();
        // The Chinese tokens pick the delete and change-quantity views; for a matched password the
        // quantity view gets trimmed fields. The alert price entry adds no view and only sets a
        // flag.
        for (String param : params) {
            if (param.equals("\u522a\u55ae")) {
                viewList.add(buildConfirmView(queryItems, isMatchedPwd));
            }
            else if (param.equals("\u6539\u91cf")) {
                if (isMatchedPwd)
                    viewList.add(createModifyQuantityView(trimOrderFields(queryItems)));
                else
                    viewList.add(createModifyQuantityView(queryItems));
            }
            else if (param.equals(ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
                isAlertPriceMenu = true;
            }
        }
        showActionPopup(params, viewList, queryItems);

        // The alert price menu both queries and requests the stock info; otherwise the info is
        // requested only when stock matching is open.
        if (isAlertPriceMenu) {
            queryStock(queryItems);
            requestStockInfo(queryItems);
        }
        else if (accInfo.isOpenStockMatching()) {
            requestStockInfo(queryItems);
        }
    }
	/**
	 * 密碼確認的dialog，確認後視需要簽章並送出
	 * 
	 * @param array 顯示及送出用的欄位
	 */
	private void showPasswordDialog2(final String[] array) {
		View view = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_check, null);
		((TextView) view.findViewById(ViewIds.TV_Data)).setText(array[0]);
		final String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
		final CheckBox cBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		final EditText passwordInput;
		// With long-touch display on, the plain field is hidden and the eye-toggle field is used
		// instead, so passwordInput points at whichever field is shown.
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
		}
		// ESUN limits the password field to 10 characters; the other dialogs apply the same limit.
		if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
		setupPasswordFields(view, key, accInfo.isEOUseTPWD());
		createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE")).setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isTWPWShowDialog = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getUserInfo().getUid());
						int num = 0;
						if (accInfo.isEOUseTPWD() && TPParameters.getInstance().getTPWD() != 0 && isTWPWShowDialog == false) {
							num = 1;
						} else {
							num = 0;
						}
						// An empty password is rejected when either the trade-password check is
						// active (num is 1) or the CA password mode is on; num is 1 only when EO
						// uses a trade password, the trade-password mode is nonzero and the trade
						// dialog is not hidden.
						if ((num != 0 || TPParameters.getInstance().getCAPWD() != 0) && passwordInput.getText().length() <= 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
							return;
						} else if (num != 0 && TPParameters.getInstance().getTPWD() != 0) {
							if (cBox != null && cBox.isChecked()) {
								CertificateUtils.saveCertData(activity9, key, passwordInput.getText().toString().getBytes());
							} else {
								CertificateUtils.clearCertData(activity9, key);
							}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							// In CA password mode the typed text must equal the stored certificate
							// id; a mismatch posts message 1 and stops before any order data is
							// built.
							if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getUserInfo().getUid()))) {
								messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
								return;
							} else if (cBox != null && cBox.isChecked()) {
								userGroup.getUserInfo().setTradePassword(passwordInput.getText().toString());
							}
						}
						final TradeInfo tradeInfo = new TradeInfo();
						tradeInfo.setOrderData(array[1]);
						tradeInfo.setCheckCode(array[2]);
						tradeInfo.setPhone(array[4]);
						tradeInfo.setEmail(array[5]);
						if (passwordInput != null)
							tradeInfo.setTradePassword(passwordInput.getText().toString().trim());
						// When the trade dialog is hidden, the stored TWPD password replaces
						// whatever was typed, so this must run after the typed value is set.
						if (isTWPWShowDialog) {
							tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(activity9,
									PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid()))));// 交易密碼
						}
						if (TPParameters.getInstance().isCERT64()) {
							tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity9, userGroup.getUserInfo()));
						}
						tradeInfo.setOu(CertHelper.getOu(activity9, brokerId, userGroup.getUserInfo().getUid()));

						// Signing happens only when the stock CA info asks for it; otherwise the
						// request is built from unsigned trade data.
						if (userGroup.getUserInfo().getStockDetail().isNeedCA()) {
							// A non-empty sign template takes the template path; a null or empty
							// one falls through to building the request strings with
							// OrderRequestBuilder.
							if (TPParameters.getInstance().getRAWAO() != null && !TPParameters.getInstance().getRAWAO().isEmpty()) {
								Hashtable<String, String> w9Data = TPParameters.getInstance().getRAWAO();
								Hashtable<String, String> sendContext = app.util.PrefStore.fillRawMap(activity9, w9Data, tradeInfo, userGroup.getUserInfo(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
								String s3data = "";
								try {
									// If building the sign data throws, an error message is posted
									// but s3data stays empty and signAndSubmit is still called;
									// only its false result stops the submit.
									s3data = TPParameters.getInstance().formatRAWAO(sendContext);
								} catch (Exception e) {
									messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
									e.printStackTrace();
								}
								if (!signAndSubmit(tradeInfo, s3data)) {
									return;
								}
							} else {
								OrderParams orderParams = new OrderParams();

								orderParams.setBid(userGroup.getUserInfo().getStockDetail().getBid());
								orderParams.setAc(userGroup.getUserInfo().getStockDetail().getAc());
								orderParams.setId(userGroup.getUserInfo().getStockDetail().getId());
								orderParams.setLoginId(userGroup.getUserInfo().getUid());
								orderParams.setPid(userGroup.getUserInfo().getPid());
								// For MLS the session id, array[6] and array[2] are also put into
								// the order parameters, so the array must hold at least seven
								// fields for that broker.
								if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
									orderParams.setSessionId(userGroup.getUserInfo().getSessionId());
									orderParams.setExtraData(array[6]);
									orderParams.setPid(userGroup.getUserInfo().getPid());
									orderParams.setResultCode(array[2]);
								}
								// buildRequests reads the order from this static field, so it must
								// be set before the call.
								OrderRequestBuilder.currentOrder = orderParams;
								String stringData[] = OrderRequestBuilder.buildRequests(activity9, brokerId, "12", requestId);
								Base64Codec base64 = new Base64Codec();

								tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getUserInfo().getUid()));
								tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity9, brokerId, userGroup.getUserInfo().getUid()));

								tradeInfo.setOu(CertHelper.getOu(activity9, brokerId, userGroup.getUserInfo().getUid()));
								// For DCN the serial and subject are swapped into the cert-serial
								// and CA-serial fields, the CA transfer mode is forced to 0, and
								// stringData[1] is Base64-encoded as UTF-8; other brokers rewrite
								// stringData[0] with ContractCodes instead.
								if (brokerId.equals("DCN")) {
									TPParameters.getInstance().setP7(0);
									tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity9, brokerId, userGroup.getUserInfo().getUid()));
									tradeInfo.setCaSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getUserInfo().getUid()));
									tradeInfo.setRawData(base64.encode(FileStorage.getUtf8Bytes(stringData[1])));
								} else {
									stringData[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, stringData);
								}
								CertHelper.updateOldCaFlag(activity9, brokerId, userGroup.getUserInfo().getUid());
								// A signing failure logs the data, posts SNP_CASIGN_MSG and
								// returns, so no unsigned order is sent down this path.
								try {
									tradeInfo.setSignature(CertSignFacade.signData(activity9, brokerId, userGroup.getUserInfo().getUid(), stringData[0],
											TPParameters.getInstance().getSignMode() == 1));
								} catch (Exception e) {
									e.printStackTrace();
									DebugLog.log("S2=pid==" + brokerId + "\nuid==" + userGroup.getUserInfo().getUid() + "\ndata==" + stringData[0] + "\n" + requestId + "\n" + e.getMessage());
									messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
									return;
								}
							}
						}
						// Every path that is not stopped above ends here, building the W2701
						// request from the filled TradeInfo.
						final String bytes = TradeRequestBuilder.buildW2701Request(userGroup.getUserInfo(), tradeInfo, branchNo, accountNo, requestId, channelId);
						submitAlterRequest(convertText(bytes), null);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}
    /**
     * 確認刪單
     *
     * @param array 顯示及送出用的欄位
     * @param b 是否在訊息後加上刪單詢問
     */
    private void showDeleteConfirm(final String[] array, final boolean b) {
        // With b set, the question is appended to the display text only; array[0] itself is
        // unchanged for submitOrder.
        final String page = array[0];
        String s = page;
        if (b) {
            s = String.valueOf(array[0]) + " 是否要刪單?";
        }
        final LayoutInflater from = LayoutInflater.from(activity9);
        final View inflate = from.inflate(LayoutIds.accounts_web_check, null);
        ((TextView) inflate.findViewById(ViewIds.TV_Data)).setText(s);
        final String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
        final CheckBox cBox = (CheckBox) inflate.findViewById(ViewIds.CB_TPWD);
        final EditText passwordInput;
        if (accInfo.isLongTouchShowPw) {
            inflate.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            inflate.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            passwordInput = (EditText) inflate.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(inflate);
        } else {
            passwordInput = (EditText) inflate.findViewById(ViewIds.ET_TPWD);
        }
        if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        // Unlike showPasswordDialog2, this always passes true rather than accInfo.isEOUseTPWD().
        setupPasswordFields(inflate, key, true);
        createDialogBuilder(activity9)
                .setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE")).setView(inflate).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        submitOrder(array, inflate);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

	/**
	 * 設置最佳五檔定位用的物件
	 *
	 * @param viewConfirmDeal 含最佳五檔的畫面
	 */
	private void setupBestFiveFirst(final View viewConfirmDeal) {
		// Nothing is set up without a pager adapter, so bestFiveFirst can stay null.
		if (this.pagerAdapter != null) {
			final View bestFiveLayout = viewConfirmDeal.findViewById(ViewIds.bestFive_layout);
			bestFiveLayout.setVisibility(View.VISIBLE);
			(this.bestFiveFirst = (BestFiveOrderView) viewConfirmDeal.findViewById(ViewIds.BestFive)).setStageMode(2);
			this.bestFiveFirst.setItemData(this.stockItem);
			this.bestFiveFirst.setVirtual(false);
			this.bestFiveFirst.setIsOrderPage(true);
			this.bestFiveFirst.setVisibility(View.VISIBLE);
			// Sizes are given in dp and converted to pixels for the current display, for example
			// 20 dp becomes 40 px at density 2.0.
			this.bestFiveFirst.setTextSize(DisplayUtil.dipToPx(activity, 20));
			this.bestFiveFirst.setTopTextSize(DisplayUtil.dipToPx(activity, 18));
			this.bestFiveFirst.setTopHeight(DisplayUtil.dipToPx(activity, 20));
			this.bestFiveFirst.invalidate();
		}
	}

	/**
	 * 設置最佳五檔定位用的物件
	 *
	 * @param viewConfirmDeal 含最佳五檔的畫面
	 */
	private void setupBestFiveSecond(final View viewConfirmDeal) {
		// Same setup as setupBestFiveFirst, but it stores the view in altBestFiveView.
		if (this.pagerAdapter != null) {
			final View bestFiveLayout = viewConfirmDeal.findViewById(ViewIds.bestFive_layout);
			bestFiveLayout.setVisibility(View.VISIBLE);
			(this.altBestFiveView = (BestFiveOrderView) viewConfirmDeal.findViewById(ViewIds.BestFive)).setStageMode(2);
			this.altBestFiveView.setItemData(this.stockItem);
			this.altBestFiveView.setVirtual(false);
			this.altBestFiveView.setIsOrderPage(true);
			this.altBestFiveView.setVisibility(View.VISIBLE);
			this.altBestFiveView.setTextSize(DisplayUtil.dipToPx(activity, 20));
			this.altBestFiveView.setTopTextSize(DisplayUtil.dipToPx(activity, 18));
			this.altBestFiveView.setTopHeight(DisplayUtil.dipToPx(activity, 20));
			this.altBestFiveView.invalidate();
		}
	}

	/**
	 * 顯示密碼輸入的dialog，確認後驗證交易密碼
	 *
	 * @param array 顯示及送出用的欄位
	 */
	private void showVerifyPasswordDialog(final String[] array) {
		final View view = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_check, null);
		((TextView) view.findViewById(ViewIds.TV_Data)).setText(array[0]);
		String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
		final CheckBox cBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		final EditText passwordInput;
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
			view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
		}
		if (brokerId.equals("ESUN")) {
			passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}
		setupPasswordFields(view, key, true);
		createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE")).setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verifyTradePassword(array, view);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * 改價資訊的dialog，確認後檢查密碼與價格並送出改價
	 *
	 * @param context 用於憑證存取的Context
	 * @param view 改價畫面
	 * @param array 送出用的欄位
	 */
	private void showAlterPriceDialog(final Context context, final View view, final String[] array) {
		final String key = PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid());
		final CheckBox cBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
		final EditText passwordInput = findPasswordField(view);
		createDialogBuilder(activity9).setTitle("改價資訊").setView(view)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isTWPWShowDialog = CertificateUtils.isTradeDialogHidden(context, userGroup.getUserInfo().getUid());
						// Same empty-password rule as the delete dialog, but without the EO check:
						// the trade-password mode alone, with the dialog not hidden, makes a
						// password required.
						if ((TPParameters.getInstance().getTPWD() != 0 && !isTWPWShowDialog || TPParameters.getInstance().getCAPWD() != 0) && passwordInput.getText().length() <= 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
							return;
						}
						if (TPParameters.getInstance().getTPWD() != 0 && !isTWPWShowDialog) {
							if (cBox != null && cBox.isChecked()) {
								CertificateUtils.saveCertData(activity9, key, passwordInput.getText().toString().getBytes());
							} else {
								CertificateUtils.clearCertData(activity9, key);
							}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getUserInfo().getUid()))) {
								messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
								return;
							}
							if (cBox != null && cBox.isChecked()) {
								userGroup.getUserInfo().setTradePassword(passwordInput.getText().toString());
							}
						}
						// The two Chinese labels for market and range-market price map to the
						// codes M and N; any other non-empty text is sent as typed, and empty text
						// is rejected.
						String alterPriceText = ((EditText) view.findViewById(ViewIds.ET_AlterPrice)).getText().toString().trim();
						if (alterPriceText.equals("市價")) {
							alterPriceText = "M";
						} else if (alterPriceText.equals("範圍市價")) {
							alterPriceText = "N";
						} else if (alterPriceText.length() <= 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("FO_ALERTPRICE_W")));
							return;
						}
						// ROD 不帶條件，FOK 為 "1"，IOC 為 "2"
						String timeInForce;
						// Only one of the ROD, FOK and IOC buttons is expected to be checked; if
						// none is, the condition code is empty, the same as for ROD.
						if (!((RadioButton) view.findViewById(ViewIds.RB_ROD)).isChecked()) {
							if (((RadioButton) view.findViewById(ViewIds.RB_FOK)).isChecked()) {
								timeInForce = "1";
							} else if (((RadioButton) view.findViewById(ViewIds.RB_IOC)).isChecked()) {
								timeInForce = "2";
							} else {
								timeInForce = "";
							}
						} else {
							timeInForce = "";
						}
						final TradeInfo info = new TradeInfo();
						info.setOrderData(array[1]);
						info.setOrderCode(array[2]);
						info.setPhone(array[4]);
						info.setEmail(array[5]);
						// The resolved price is set both as the price and as the alter price.
						info.setPrice(alterPriceText);
						info.setAlterPrice(alterPriceText);
						info.setTimeInForce(timeInForce);
						if (passwordInput != null)
							info.setTradePassword(passwordInput.getText().toString().trim());
						if (isTWPWShowDialog) {
							info.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(context, PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUid()))));// 交易密碼
						}
						if (TPParameters.getInstance().isCERT64()) {
							info.setCertificate(AccountFilterHelper.fetchCertificate(context, userGroup.getUserInfo()));
						}
						info.setOu(CertHelper.getOu(context, brokerId, userGroup.getUserInfo().getUid()));
						// Signing here depends on the futures CA info, not the stock CA info used
						// in the delete path.
						if (userGroup.getUserInfo().getFuturesDetail().isNeedCA()) {
							signTradeInfo(context, info, array, alterPriceText, timeInForce);
						}
						String dealText = TradeRequestBuilder.buildW2013Request(userGroup.getUserInfo(), info, branchNo, accountNo, requestId, channelId);
						submitAlterRequest(convertText(dealText), null);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * When b is set the fields are trimmed first. If a delete view can be built it is submitted at
	 * once and returned; otherwise a check view is returned.
	 */
	private View buildConfirmView(final String[] array, final boolean b) {
		String[] array2 = array;
		if (b) {
			array2 = this.trimOrderFields(array);
		}
		final View deleteView = this.buildDeleteView(array2, false);
		if (deleteView != null) {
			this.submitOrder2(array2, deleteView);
			return deleteView;
		}
		return this.createCheckView(array2, b);
	}

	/**
	 * Confirms cancelling an order. data[0] is the text shown to the user; data[1..3] fill market
	 * code, account suffix and sub-account only when present, while the TCS and HNS branches also
	 * read data[4] and data[5], so their callers must pass at least 6 items.
	 */
	private void showCancelWithPasswordDialog(final String[] data) {
		final UserInfo userInfo = userGroup.getCurrentUser();
		String title = "取消申購資訊";
		View view = LayoutInflater.from(activity9).inflate(
				LayoutIds.accounts_web_check, null);
		TextView tv = (TextView) view
				.findViewById(ViewIds.TV_Data);
		tv.setText(data[0]);
		final CheckBox cb = (CheckBox) view
				.findViewById(ViewIds.CB_TPWD);
		final EditText pwdInput;
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(
					View.GONE);
			view.findViewById(
					ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwdInput = (EditText) view
					.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			pwdInput = (EditText) view
					.findViewById(ViewIds.ET_TPWD);
		}
		// ESUN passwords are capped at 10 characters here; the same cap is applied in
		// showCancelWebCheckDialog.
		if (brokerId.equals("ESUN")) {
			pwdInput.setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		// CAPWD selects the password mode: 0 means no CA password, 2 also hides the remember row
		// once a stored CA password is prefilled. With CAPWD 0 the remember row is dropped when
		// TPWD is 0 or the account type is "SUN".
		int capwd = TPParameters.getInstance().getCAPWD();
		if (capwd == 0
				&& (TPParameters.getInstance().getTPWD() == 0 || accInfo
				.getAccountType().equals("SUN"))) {
			LinearLayout layout_cb = (LinearLayout) view
					.findViewById(ViewIds.LinearLayout02);
			((ViewGroup) layout_cb.getParent())
					.removeView(layout_cb);
		} else {
			if (capwd != 0) {
				TextView tv2 = (TextView) view
						.findViewById(ViewIds.TV_TPWD);
				tv2.setText(ACCInfo.getConfigString("CA_DIALOG_PW_TITLE"));
				pwdInput.setHint(ACCInfo.getConfigString("CA_MP"));
				// A stored CA password is prefilled and its remember box checked, so saving it
				// again on confirm keeps it.
				if (!userInfo.getCaMp().equals("")) {
					pwdInput.setText(userInfo.getCaMp());
					cb.setChecked(true);
					if (capwd == 2) {
						LinearLayout layout_cb = (LinearLayout) view
								.findViewById(ViewIds.LinearLayout02);
						layout_cb.setVisibility(View.GONE);
					}
				}
			}
		}

		createDialogBuilder(activity9).setTitle(title).setView(view)
				.setPositiveButton(ACCInfo.getConfigString("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// check CA password
								TradeInfo ti = new TradeInfo();
								// The CA password check comes before the trade password check;
								// only one of the two is applied per confirm, and "SUN" accounts
								// skip both.
								if (TPParameters.getInstance().getCAPWD() != 0
										&& !accInfo.getAccountType()
										.equals("SUN")) {
									String tempPw = pwdInput
											.getText()
											.toString();
									// A mismatch keeps the dialog flow from submitting anything;
									// the remember choice is stored only after the password
									// matches.
									if (!tempPw.equals(
											CertificateUtils.getCertId(
													activity9,
													brokerId,
													userInfo.getDecodedId()))) {
										Toast.makeText(
												activity9,
												ACCInfo.getConfigString(
														"O_CAPWD_W"),
												Toast.LENGTH_SHORT
										).show();
										return;
									} else {
										if (cb != null && cb.isChecked()) {
											userInfo.setCaMp(tempPw);
										} else {
											userInfo.setCaMp("");
										}
									}
								} else if (TPParameters.getInstance().getTPWD() == 1
										&& !accInfo.getAccountType()
										.equals("SUN")) {
									// An empty trade password is reported via message 2 and stops
									// the submit.
									if (pwdInput.length() == 0) {
										messageHandler.sendMessage(
												messageHandler.obtainMessage(
														MESSAGE_SHOW_LONG_TOAST,
														ACCInfo.getConfigString(
																"O_TPPWD_W")));
										return;
									}
									ti.setTradePassword(pwdInput.getText()
											.toString());
									if (cb != null && cb.isChecked()) {
										userInfo.setTMp(pwdInput.getText()
												.toString());
									} else {
										userInfo.setTMp("");
									}
								}
								if (data.length > 1) ti.setMarketCode(data[1]);
								if (data.length > 2)
									ti.setAccountSuffix(data[2]);
								if (data.length > 3)
									ti.setSubAccount(data[3]);

								// The certificate is attached before the broker branches because
								// the signing and request builders below read from ti.
								if (TPParameters.getInstance().isCERT64())
									ti.setCertData(
											AccountFilterHelper
													.fetchCertificate(
															activity9,
															userGroup
																	.getCurrentUser()));
								ti.setOu(CertHelper.getOu(activity9, brokerId,
										userGroup.getCurrentUser()
												.getDecodedId()));

								// Signing or broker-specific request data is only added when the
								// stock account is enabled; otherwise the cancel is sent without
								// them.
								if (userGroup.getCurrentUser()
										.getStockDetail()
										.isNeedCA()) {
									// Stays empty if formatRAWAD throws, so signAndSubmit then
									// receives an empty string after the error message 1 is
									// posted.
									String esunRet = "";
									// A non-empty RAWAD template takes priority over every
									// broker-specific branch below.
									if (TPParameters.getInstance()
											.getRAWAD() != null &&
											!TPParameters.getInstance()
													.getRAWAD()
													.isEmpty()) {
										Hashtable<String, String> RAWAD_Map =
												TPParameters.getInstance()
														.getRAWAD();
										RAWAD_Map = PrefStore
												.fillRawMap(
														activity9,
														RAWAD_Map, ti,
														userGroup
																.getCurrentUser(),
														brokerId,
														channelId,
														branchNo,
														deviceId,
														accountNo,
														requestId);
										try {
											esunRet = TPParameters.getInstance()
													.formatRAWAD(RAWAD_Map);
										} catch (Exception e) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															MESSAGE_SHOW_ALERT_DIALOG,
															e.getMessage()));
											e.printStackTrace();
										}
										// A false result from signAndSubmit aborts the cancel
										// before isConfirmed is set.
										if (!signAndSubmit(ti, esunRet))
											return;
									} else if (brokerId
											.equals("TCS")
											|| brokerId
											.equals("SLS")) {
										// TCS and SLS read different data slots: TCS takes trade
										// type and PIN from data[4] and data[5], SLS takes trade
										// type from data[2].
										OrderParams order = new OrderParams();
										UserInfo user = userGroup
												.getCurrentUser();
										order.setBranchId(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										if (brokerId.equals("TCS")) {
											order.setUserId(user.getStockDetail()
													.getUserId());
										} else {
											order.setUserId(user.getDecodedId());
										}
										order.setIp(user.getIp());
										order.setStockCode(data[1]);
										if (brokerId.equals("TCS")) {
											order.setTradeType(data[4]);
											order.setPassword(data[5]);
										} else if (brokerId
												.equals("SLS")) {
											order.setTradeType(data[2]);
										}
										// buildRequests reads the order from this static field, so
										// it must be assigned right before the call; the function
										// code here is "10" while the other brokers use "11".
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(
												activity9,
												brokerId,
												"10",
												requestId);
										// fillTradeInfo returning false stops the submit.
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									} else if (brokerId
											.equals("HNS")) {
										OrderParams order = new OrderParams();
										UserInfo user = userGroup
												.getCurrentUser();
										order.setBranchId(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										order.setUserId(user.getDecodedId());
										order.setStockCode(data[1]);
										order.setTradeType(data[4]);
										order.setPassword(data[5]);
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(
												activity9,
												brokerId,
												"11",
												requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									} else if (brokerId.equals("DCN")) {
										OrderParams order = new OrderParams();
										ti.setCertId(CertSignFacade.getCertSerial(
												activity9, brokerId,
												userGroup.getCurrentUser().getDecodedId()));
										UserInfo user = userGroup
												.getCurrentUser();
										order.setUrlText(data[4]);
										order.setFileName(data[5]);
										order.setFundCode(data[6]);
										order.setBranchId(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(activity9,brokerId,"11", requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}
									} else if (brokerId
											.equals("SKIS")) {
										OrderParams order = new OrderParams();
										UserInfo user = userGroup.getCurrentUser();
										order.setBranchId(user.getStockDetail().getBranchNo());
										order.setAccountNo(user.getStockDetail().getAccountNo());
										order.setStockCode(data[1]);
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(activity9,brokerId,"11", requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									}
								}
								// Set only once every validation and signing step above has
								// passed.
								isConfirmed = true;

								String request = com.drateto.securities
										.object.TradeRequestBuilder
										.buildW9102Request(
										userGroup.getCurrentUser(),
										ti,
										branchNo,
										accountNo,
										requestId,
										channelId);
								submitAlterRequest(convertText(request), null);// cancel
								// order
							}
						})
				.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
						null).show();
	}

	/**
	 * Confirms cancelling a fund subscription. items must hold at least 4 entries, since slots 1
	 * to 3 are read unconditionally. The password row is always removed, so no password is asked
	 * for.
	 */
	private void showCancelFundDialog(final String[] items) {
		View view = LayoutInflater.from(activity9).inflate(
				LayoutIds.accounts_web_check, null);
		TextView tv = (TextView) view
				.findViewById(ViewIds.TV_Data);
		tv.setText(items[0]);
		LinearLayout layout_cb = (LinearLayout) view
				.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) layout_cb.getParent()).removeView(layout_cb);
		createDialogBuilder(activity9).setTitle("取消基金申購").setView(view)
				.setPositiveButton(ACCInfo.getConfigString("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								TradeInfo ti = new TradeInfo();

								ti.setMarketCode(items[1]);
								ti.setAccountSuffix(items[2]);
								ti.setSubAccount(items[3]);

								if (TPParameters.getInstance().isCERT64())
									ti.setCertData(
											AccountFilterHelper
													.fetchCertificate(
															activity9,
															userGroup
																	.getCurrentUser()));
								ti.setOu(CertHelper.getOu(activity9, brokerId,
										userGroup.getCurrentUser()
												.getDecodedId()));

								// This checks the fund account, not the stock account, and uses
								// the RAWID template instead of RAWAD.
								if (userGroup.getCurrentUser()
										.getFundDetail()
										.isNeedCA()) {
									String esunRet = "";
									if (TPParameters.getInstance()
											.getRAWID() != null &&
											!TPParameters.getInstance()
													.getRAWID()
													.isEmpty()) {
										Hashtable<String, String> RAWID_Map =
												TPParameters.getInstance()
														.getRAWID();
										RAWID_Map = PrefStore
												.fillRawMap(
														activity9,
														RAWID_Map, ti,
														userGroup
																.getCurrentUser(),
														brokerId,
														channelId,
														branchNo,
														deviceId,
														accountNo,
														requestId);
										try {
											esunRet = TPParameters.getInstance()
													.formatRAWID(RAWID_Map);
										} catch (Exception e) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															MESSAGE_SHOW_ALERT_DIALOG,
															e.getMessage()));
											e.printStackTrace();
										}

										// As in the order cancel, a failed sign stops before
										// isConfirmed and the request.
										if (!signAndSubmit(ti, esunRet))
											return;
									}
								}

								isConfirmed = true;

								String request = com.drateto.securities.object.TradeRequestBuilder
										.buildW12001Request(
												userGroup.getCurrentUser(),
												ti,
												branchNo,
												accountNo,
												requestId,
												channelId);
								submitAlterRequest(convertText(request), null);// cancel
								// fund
							}
						})
				.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
						null).show();
	}

	/**
	 * Web-check cancel. data must hold at least 6 entries, since quantity and price come from
	 * data[4] and data[5]. The remember row is always removed, so cb is detached from the shown
	 * view.
	 */
	private void showCancelWebCheckDialog(final String[] data) {
		View view = LayoutInflater.from(activity9).inflate(
				LayoutIds.accounts_web_check, null);
		TextView tv = (TextView) view
				.findViewById(ViewIds.TV_Data);
		tv.setText(data[0]);
		String userId = userGroup.getCurrentUser().getDecodedId();
		String cacheKey = "TWPD";

		// The cached value under "TWPD" is passed as the key for saving or clearing certificate
		// data below.
		final String cache = PrefStore.getPrefValue(cacheKey, userId);
		final EditText pwdInput;
		if (accInfo.isLongTouchShowPw) {
			view.findViewById(ViewIds.ET_TPWD).setVisibility(
					View.GONE);
			view.findViewById(
					ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwdInput = (EditText) view
					.findViewById(ViewIds.et_show_mp);
			setupPasswordToggle(view);
		} else {
			pwdInput = (EditText) view
					.findViewById(ViewIds.ET_TPWD);
		}
		if (brokerId.equals("ESUN")) {
			pwdInput.setFilters(
					new InputFilter[] { new InputFilter.LengthFilter(10) });
			setupPasswordFields(view, cache, true);
		}
		final CheckBox cb = (CheckBox) view
				.findViewById(ViewIds.CB_TPWD);
		LinearLayout layout_cb = (LinearLayout) view
				.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) layout_cb.getParent()).removeView(layout_cb);
		createDialogBuilder(activity9).setTitle("取消申購資訊").setView(view)
				.setPositiveButton(ACCInfo.getConfigString("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// ESUN only: password handling runs before the trade info is
								// built.
								if (brokerId.equals("ESUN")) {
									// ESUN parse CA
									if (TPParameters.getInstance().getCAPWD() != 0
											&& (pwdInput
											.getText().length() <= 0)) {
										messageHandler.sendMessage((messageHandler).obtainMessage(
														MESSAGE_SHOW_LONG_TOAST,
														ACCInfo.getConfigString(
																"A_TPPWD_W")));
										return;
									}
									boolean hide = CertificateUtils
											.isTradeDialogHidden(
													activity9,
													userGroup
															.getCurrentUser()
															.getDecodedId());
									// When TPWD is on and the trade dialog is not hidden, the
									// typed password is saved or cleared instead of being checked
									// against the certificate id.
									if (TPParameters.getInstance()
											.getTPWD() != 0
											&& !hide) {
										if (cb != null
												&& cb.isChecked()) {
											CertificateUtils.saveCertData(
													activity9,
													cache,
													pwdInput
															.getText()
															.toString()
															.getBytes());
										} else {
											CertificateUtils
													.clearCertData(
															activity9,
															cache);
										}
									} else if (TPParameters
											.getInstance().getCAPWD() != 0) {
										String password = pwdInput
												.getText()
												.toString();
										// A CA password mismatch posts message 1 and cancels the
										// submit.
										if (!password.equals(
												CertificateUtils.getCertId(
														activity9,
														brokerId,
														userGroup
																.getCurrentUser()
																.getDecodedId()))) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															MESSAGE_SHOW_ALERT_DIALOG,
															ACCInfo.getConfigString(
																	"A_CAPWD_W")));
											return;
										} else {
											if (cb != null
													&& cb.isChecked()) {
												userGroup
														.getCurrentUser()
														.setCaMp(
																password);
											}
										}
									}
								}

								TradeInfo ti = new TradeInfo();

								ti.setMarketCode(data[1]);
								ti.setAccountSuffix(data[2]);
								ti.setSubAccount(data[3]);
								ti.setQuantity(data[4]);
								ti.setPrice(data[5]);

								if (TPParameters.getInstance().isCERT64())
									ti.setCertData(
											AccountFilterHelper
													.fetchCertificate(
															activity9,
															userGroup
																	.getCurrentUser()));
								ti.setOu(CertHelper.getOu(activity9, brokerId,
										userGroup.getCurrentUser()
												.getDecodedId()));

								if (userGroup.getCurrentUser()
										.getStockDetail()
										.isNeedCA()) {
									String esunRet = "";
									// This repeats the order-cancel flow but has no HNS, DCN or
									// SKIS branches; those brokers fall through without extra
									// request data.
									if (TPParameters.getInstance()
											.getRAWAD() != null &&
											!TPParameters.getInstance()
													.getRAWAD()
													.isEmpty()) {
										Hashtable<String, String> RAWAD_Map =
												TPParameters.getInstance()
														.getRAWAD();
										RAWAD_Map = app.util.PrefStore.fillRawMap(
														activity9,
														RAWAD_Map, ti,
														userGroup
																.getCurrentUser(),
														brokerId,
														channelId,
														branchNo,
														deviceId,
														accountNo,
														requestId);
										try {
											esunRet = TPParameters.getInstance()
													.formatRAWAD(RAWAD_Map);
										} catch (Exception e) {
											messageHandler.sendMessage(
													messageHandler.obtainMessage(
															MESSAGE_SHOW_ALERT_DIALOG,
															e.getMessage()));
											e.printStackTrace();
										}

										if (!signAndSubmit(ti, esunRet))
											return;
									} else if (brokerId
											.equals("TCS")
											|| brokerId
											.equals("SLS")) {
										OrderParams order = new OrderParams();
										UserInfo user = userGroup
												.getCurrentUser();
										order.setBranchId(user
												.getStockDetail()
												.getBranchNo());
										order.setAccountNo(user
												.getStockDetail()
												.getAccountNo());
										if (brokerId.equals("TCS")) {
											order.setUserId(user.getStockDetail()
													.getUserId());
										} else {
											order.setUserId(user.getDecodedId());
										}
										order.setIp(user.getIp());
										order.setStockCode(data[1]);
										if (brokerId.equals("TCS")) {
											order.setTradeType(data[4]);
											order.setPassword(data[5]);
										} else if (brokerId
												.equals("SLS")) {
											order.setTradeType(data[2]);
										}
										OrderRequestBuilder.currentOrder = order;
										String[] temp = OrderRequestBuilder.buildRequests(
												activity9,
												brokerId,
												"10",
												requestId);
										if (!fillTradeInfo(ti, temp)) {
											return;
										}

									}
								}

								isConfirmed = true;

								String request = com.drateto.securities
										.object.TradeRequestBuilder
										.buildW9102Request(
										userGroup.getCurrentUser(),
										ti,
										branchNo,
										accountNo,
										requestId,
										channelId);
								submitAlterRequest(convertText(request), null);

							}
						})
				.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
						null).show();
	}

	/**
	 * action selects the operation by label: "刪單" cancels, "改量" alters quantity, and the
	 * configured alert price label submits an order. Any other label does nothing. index must be a
	 * valid page in pagerAdapter.pages.
	 */
	private void showOrderActionDialog(String title, String message,
									   final String[] params, final int index, final String action) {
		DratetoDialog.Builder dialog3 = new DratetoDialog.Builder(
				activity);
		dialog3.setTitle(title);
		dialog3.setMessage(message);
		dialog3.setPositiveButton(ACCInfo.getConfigString("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignores the tap while a login dialog is busy, so no request is sent
						// during login.
						if ((TPLoginDialog.isBusy()))
							return;
						if ("刪單".equals(action)) {
							OrderConfirmView.this.submitOrder2(params,
									pagerAdapter.pages.get(index)); // cancel
							// order
						} else if ("改量".equals(action)) {
							submitAlterOrder(
									pagerAdapter.pages.get(index), params);
						} else if (ACCInfo.getConfigString("ORDER_ALERTPRICE_MENU")
								.equals(action)) {
							submitOrder(activity,
									pagerAdapter.pages.get(index), params);
						}
					}
				});
		dialog3.setNegativeButton(ACCInfo.getConfigString("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog3.show();
	}

    private boolean handleScriptCommand(String command, boolean sendToHandler) {
        String strArray = command;
        boolean hashtable = strArray.startsWith("$SS");
        int str = 0;

        if (hashtable || strArray.startsWith("$SP") || strArray.startsWith("$SN") || strArray.startsWith("$FSEX") || strArray.startsWith("$FS") || strArray.startsWith("$GS") || strArray.startsWith("$ES")) {
            UserInfo layoutInflater = userGroup.getCurrentUser();
            if (!AccountHelper.verifyCertificate(activity9, layoutInflater, AccountHelper.AccountType.fromCode(command), accountCallback2, null)) {
                return true;
            }
            ACCInfo.getInstance().setNewAccountPopupWindow(false);
            String[] adapterc = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",", -1);
            adapterc[0] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[0], "\n"));
            if (strArray.startsWith("$SN")) {
                adapterc[1] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[1], "\n"));
                adapterc[3] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[3], "\n"));
                adapterc[16] = URLDecoder.decode(PrefStore.replaceLineBreaks(adapterc[16], "\n"));
            }
            final String[] c = padArray(adapterc, 8);
            String[] d;
            if (strArray.startsWith("$SS")) {
                if (c[5].equals("Y")) {
                    d = new String[]{"刪單"};
                    showOrderMenu(c, d, false);
                } else if (c[5].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    showOrderMenu(c, d, false);
                }
            } else if (strArray.startsWith("$SP")) {
                if (!c[5].equals("Y") || !c[6].equals("Y") || !c[7].equals("Y")) {
                    if (c[5].equals("Y") && c[6].equals("Y")) {
                        d = new String[]{"刪單", "改量"};
                        showOrderMenu(c, d, true);
                    } else if (c[5].equals("Y") && c[7].equals("Y")) {
                        if (!c[0].contains("市價")) {
                            d = new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
                            showOrderMenu(c, d, true);
                        } else {
                            d = new String[]{"刪單"};
                            showOrderMenu(c, d, true);
                        }
                    } else {
                        d = new String[]{"刪單"};
                        showOrderMenu(c, d, true);
                    }
                } else if (!c[0].contains("市價")) {
                    d = new String[]{"刪單", "改量", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
                    showOrderMenu(c, d, true);
                } else {
                    d = new String[]{"刪單", "改量"};
                    showOrderMenu(c, d, true);
                }
            } else if (strArray.startsWith("$SN")) {
                ACCInfo.getInstance().setNewAccountPopupWindow(true);
                if (!c[10].equals("Y") || !c[11].equals("Y") || !c[12].equals("Y")) {
                    if (c[10].equals("Y") && c[11].equals("Y")) {
                        d = new String[]{"刪單", "改量"};
                        updateOrderItems(c, d);
                    } else if (c[10].equals("Y") && c[12].equals("Y")) {
                        if (!c[13].contains("市價")) {
                            d = new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
                            updateOrderItems(c, d);
                        } else {
                            d = new String[]{"刪單"};
                            updateOrderItems(c, d);
                        }
                    } else {
                        d = new String[]{"刪單"};
                        updateOrderItems(c, d);
                    }
                } else if (!c[13].contains("市價")) {
                    d = new String[]{"刪單", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"), "改量"};
                    updateOrderItems(c, d);
                } else {
                    d = new String[]{"刪單", "改量"};
                    updateOrderItems(c, d);
                }
            } else if (strArray.startsWith("$GS")) {
                if (c[4].equals("Y")) {
                    View layoutInflater1 = buildDeleteView(c, false);
                    if (layoutInflater1 != null) {
                        verifyTradePassword(c, layoutInflater1);
                    } else {
                        showDeleteConfirm(c, false);
                    }
                } else if (c[4].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface layoutInflater, int view) {
                            if (view == 0) {
                                View adaptere = buildDeleteView(c, false);
                                if (adaptere != null) {
                                    verifyTradePassword(c, adaptere);
                                } else {
                                    showDeleteConfirm(c, false);
                                }
                            } else if (view == 1) {
                                showLotAlterDialog(c);
                            }
                        }
                    }).show();
                }
            } else if (strArray.startsWith("$ES")) {
                if (c[3].equals("Y")) {
                    showPasswordDialog2(c);
                } else if (c[3].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface layoutInflater, int view) {
                            if (view == 0) {
                                showPasswordDialog2(c);
                            } else if (view == 1) {
                                showAlterDialog(c);
                            }
                        }
                    }).show();
                }
            } else if (strArray.startsWith("$FSEX")) {
                // Each character of this field is an allowed action code (D, I, P, R, S).
                String layoutInflatere = c[3];
                if (layoutInflatere != null) {
                    final String[] adaptere = new String[layoutInflatere.length()];
                    d = new String[layoutInflatere.length()];

                    for (str = 0; str < layoutInflatere.length(); str++) {
                        switch (layoutInflatere.charAt(str)) {
                            case 68:
                                d[str] = "刪單";
                                break;
                            case 73:
                                d[str] = "暫停";
                                break;
                            case 80:
                                d[str] = "改價";
                                break;
                            case 82:
                                d[str] = "執行";
                                break;
                            case 83:
                                d[str] = "改量";
                        }

                        adaptere[str] = String.valueOf(layoutInflatere.charAt(str));
                    }

                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String adapter = adaptere[which];
                            if (adapter.equals("D")) {
                                View adapterb = buildDeleteView(c, true);
                                if (adapterb != null) {
                                    submitOrder(c, adapterb);
                                } else {
                                    showDeleteConfirm(c, true);
                                }
                            } else if (adapter.equals("S")) {
                                showAlterDialog(c);
                            } else if (adapter.equals("P")) {
                                showChangePriceDialog(c);
                            }

                        }
                    }).show();
                }
            } else {
                String[] e;
                if (c[3].equals("Y")) {
                    if ((!c[6].equals("ROD") && !c[6].equals("")) || TPParameters.getInstance().getTrade2013() != 1) {
                        showDeleteConfirm(c, false);
                    } else {
                        e = new String[]{"刪單", "改價"};
                        createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(e, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface layoutInflater, int view) {
                                if (view == 0) {
                                    showDeleteConfirm(c, false);
                                } else if (view == 1) {
                                    showChangePriceDialog(c);
                                }

                            }
                        }).show();
                    }
                } else if (c[3].equals("N")) {
                    d = new String[]{"刪單", "改量"};
                    e = new String[]{"刪單", "改量", "改價"};
                    if ((c[6].equals("ROD") || c[6].equals("")) && TPParameters.getInstance().getTrade2013() == 1) {
                        d = e;
                    }

                    createDialogBuilder(activity9).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(d, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface layoutInflater, int view) {
                            if (view == 0) {
                                showDeleteConfirm(c, false);
                            } else if (view == 1) {
                                showAlterDialog(c);
                            } else if (view == 2) {
                                showChangePriceDialog(c);
                            }

                        }
                    }).show();
                }
            }

            return true;
        } else if (strArray.startsWith("$FORM")) {
            alterValue = PrefStore.fillUserFields(strArray, UserGroup.getInstance().getCurrentUser());
            if (strArray.contains("PWD=")) {
                // Masked password characters must not be taken as the script marker below.
                String adapterd = PrefStore.findPasswordParam(strArray, UserGroup.getInstance().getCurrentUser());
                strArray = strArray.replace(adapterd, adapterd.replaceAll("\\*", "0"));
            }

            str = strArray.indexOf("*");
            if (str > -1) {
                alterMessage = command.substring(str + 1, command.indexOf("]", str));
                String layoutInflaterd = "javascript:" + alterMessage + "()";
                webView.loadUrl(layoutInflaterd);
            } else {
                submitAlterRequest(command.substring(command.indexOf("(") + 1, command.lastIndexOf(")")), "");
            }
        } else {
            String[] hashtableb;
            if (!strArray.startsWith("$SO") && !strArray.startsWith("$SY") && !strArray.startsWith("$FO") && !strArray.startsWith("$GO") && !strArray.startsWith("$EO") && !strArray.startsWith("$ST(")) {
                if (!strArray.startsWith("$AO") && !strArray.startsWith("$NAO") && !strArray.startsWith("$AS") && !strArray.startsWith("$NAS") && !strArray.startsWith("$IS")) {
                    if (strArray.startsWith("$INFO")) {
                        String infoText;
                        if (sendToHandler) {
                            infoText = URLDecoder.decode(strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")));
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage(infoText)));
                        } else {
                            String[] adapterf = new String[2];
                            infoText = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                            adapterf[0] = infoText.substring(0, infoText.indexOf(","));
                            adapterf[1] = infoText.substring(infoText.indexOf(",") + 1);
                            WebView infoView;
                            (infoView = new DratetoWebView(activity9)).loadDataWithBaseURL("about:blank", (new StringBuffer()).append("<html>").append(loadStyleSheet()).append(adapterf[1]).append("</body></html>").toString(), "text/html", "utf-8", null);
                            String closeLabel = "關　閉";
                            createDialogBuilder(activity9).setTitle(adapterf[0]).setView(infoView).setPositiveButton(closeLabel, null).show();
                        }
                    } else if (strArray.startsWith("$URL")) {
                        String[] adapterf = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",");
                        handleCommand(adapterf);
                    } else if (strArray.startsWith("$CANCEL")) {
                        forwardToOrderFrame(ForwardId.back, null);
                    } else if (strArray.startsWith("$END")) {
                        forwardToOrderFrame(ForwardId.account, null);
                    } else if (strArray.startsWith("$UPPAGE")) {
                        forwardToOrderFrame(ForwardId.historyBack, null);
                    } else if (strArray.startsWith("$STOCK")) {
                        String stockCode = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        forwardToOrderFrame(ForwardId.RtDiagram, stockCode);
                    } else if (strArray.startsWith("$GEN")) {
                        String genText = URLDecoder.decode(strArray);
                        genText = genText.substring(genText.indexOf("(") + 1, genText.lastIndexOf(")"));
                        showGenDialog(genText);
                    } else if (strArray.startsWith("$SCRIPT")) {
                        String script = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        callJavascript(script);
                    } else if (strArray.startsWith("$RANGE")) {
                        String rangeText = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        hashtableb = rangeText.split(",");
                        final EditText input = new EditText(activity9);
                        input.setInputType(2);
                        input.setText(hashtableb[3]);
                        alterNote = hashtableb[4];
                        final String maxPage = hashtableb[2];
                        DialogInterface.OnClickListener adaptera = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String page = input.getText().toString().trim();
                                if (!TextUtils.isEmpty(maxPage) && !TextUtils.isEmpty(page) && Integer.valueOf(page) <= Integer.valueOf(maxPage) && Integer.valueOf(page) >= 1) {
                                    String template = extraParams.get(alterNote);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("POS", page);
                                    String adapter = fillTemplate(template, params);
                                    submitAlterRequest(adapter, null);
                                } else {
                                    Toast.makeText(activity9, "頁次輸入錯誤", 0).show();
                                }

                            }
                        };
                        createDialogBuilder(activity9).setTitle(hashtableb[0]).setView(input).setPositiveButton(ACCInfo.getMessage("OK"), adaptera).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
                    } else if (strArray.startsWith("$CALENDAR")) {
                        String calendarText = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")"));
                        accountCallback.openCorporateEvent(calendarText);
                    }
                } else {
                    UserInfo hashtablee = userGroup.getCurrentUser();
                    if (!AccountHelper.verifyCertificate(activity9, hashtablee, AccountHelper.AccountType.fromCode(command), accountCallback2, null)) {
                        if (accInfo.subscription_caaply) {
                            TPLoginInfo layoutInflaterc = new TPLoginInfo();
                            layoutInflaterc.SN = branchNo;
                            layoutInflaterc.TimeMargin = requestId;
                            layoutInflaterc.PhoneIMEI = accountNo;
                            (new LoginController(libAdapter.loginHelper, layoutInflaterc, libAdapter.loginCallback)).start();
                        }

                        return false;
                    }

                    hashtableb = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",");
                    if (strArray.startsWith("$NAO")) {
                        showAccountPicker(hashtableb);
                    } else if (strArray.startsWith("$AO")) {
                        if (autoOrderEnabled) {
                            showPasswordDialog(hashtableb);
                        }
                    } else if (strArray.startsWith("$NAS")) {
                        showCancelWebCheckDialog(hashtableb);
                    } else if (strArray.startsWith("$AS")) {
                        showCancelWithPasswordDialog(hashtableb);
                    } else if (strArray.startsWith("$IS")) {
                        showCancelFundDialog(hashtableb);
                    }
                }
            } else {
                String[] layoutInflaterf = strArray.substring(strArray.indexOf("(") + 1, strArray.lastIndexOf(")")).split(",");
                if (strArray.startsWith("$SOX")) {
                    forwardToOrderFrame(ForwardId.StockSeldaRex, layoutInflaterf);
                } else if (strArray.startsWith("$SOEX")) {
                    hashtableb = new String[8];
                    hashtableb[0] = layoutInflaterf[2];
                    hashtableb[1] = layoutInflaterf[3];
                    hashtableb[2] = layoutInflaterf[4];
                    hashtableb[3] = layoutInflaterf[5];
                    hashtableb[4] = layoutInflaterf[6];
                    if (layoutInflaterf.length > 7) {
                        hashtableb[5] = layoutInflaterf[7];
                    } else {
                        hashtableb[5] = "";
                    }

                    hashtableb[6] = layoutInflaterf[0];
                    hashtableb[7] = layoutInflaterf[1];
                    if (!TextUtils.isEmpty(hashtableb[0]) && hashtableb[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, hashtableb);
                    } else {
                        forwardToOrderFrame(ForwardId.StockOrder, hashtableb);
                    }
                } else if (strArray.startsWith("$SO")) {
                    if (!TextUtils.isEmpty(layoutInflaterf[0]) && layoutInflaterf[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.StockOrder, layoutInflaterf);
                    }
                } else if (strArray.startsWith("$SY")) {
                    if (!TextUtils.isEmpty(layoutInflaterf[0]) && layoutInflaterf[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.StockDayTradeOrder, layoutInflaterf);
                    }
                } else if (strArray.startsWith("$ST(")) {
                    if (!TextUtils.isEmpty(layoutInflaterf[0]) && layoutInflaterf[0].endsWith(".OD")) {
                        forwardToOrderFrame(ForwardId.OddLotOrder, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.StockDayTradeDefaultPriceOrder, layoutInflaterf);
                    }
                } else if (strArray.startsWith("$GO")) {
                    forwardToOrderFrame(ForwardId.SubBrokerageOrder, layoutInflaterf);
                } else if (command.startsWith("$EOEX")) {
                    hashtableb = new String[10];
                    hashtableb[0] = layoutInflaterf[1];
                    hashtableb[1] = layoutInflaterf[2];
                    hashtableb[2] = layoutInflaterf[3];
                    hashtableb[3] = layoutInflaterf[4];
                    hashtableb[4] = layoutInflaterf[5];
                    hashtableb[5] = "";
                    if (layoutInflaterf.length > 6) {
                        // Left-pad to seven digits.
                        String paddedValue = "0000000" + layoutInflaterf[6];
                        hashtableb[6] = paddedValue.substring(paddedValue.length() - 7);
                    }

                    if (layoutInflaterf.length > 7) {
                        hashtableb[7] = layoutInflaterf[7];
                    }

                    if (!TextUtils.isEmpty(hashtableb[7]) && (hashtableb[7].equals("C") || hashtableb[7].equals("P"))) {
                        hashtableb[8] = ".IO";
                    } else {
                        hashtableb[8] = "";
                    }

                    hashtableb[9] = layoutInflaterf[0];
                    forwardToOrderFrame(ForwardId.OverseasFuturesOrder, hashtableb);
                } else if (command.startsWith("$EO")) {
                    if (layoutInflaterf.length < 7) {
                        forwardToOrderFrame(ForwardId.OverseasFuturesOrder, layoutInflaterf);
                    } else {
                        hashtableb = new String[9];
                        hashtableb[0] = layoutInflaterf[0];
                        hashtableb[1] = layoutInflaterf[1];
                        hashtableb[2] = layoutInflaterf[2];
                        hashtableb[3] = layoutInflaterf[3];
                        hashtableb[4] = layoutInflaterf[4];
                        hashtableb[5] = "";
                        String paddedValue = "0000000" + layoutInflaterf[5];
                        hashtableb[6] = paddedValue.substring(paddedValue.length() - 7);
                        hashtableb[7] = layoutInflaterf[6];
                        if (!TextUtils.isEmpty(hashtableb[7]) && (hashtableb[7].equals("C") || hashtableb[7].equals("P"))) {
                            hashtableb[8] = ".IO";
                        } else {
                            hashtableb[8] = "";
                        }

                        forwardToOrderFrame(ForwardId.OverseasFuturesOrder, hashtableb);
                    }
                } else if (strArray.startsWith("$FO1")) {
                    forwardToOrderFrame(ForwardId.AccChangeOrder, layoutInflaterf);
                } else if (strArray.startsWith("$FOX")) {
                    if (layoutInflaterf.length >= 4 && !TextUtils.isEmpty(layoutInflaterf[3]) && (layoutInflaterf[3].equalsIgnoreCase("C") || layoutInflaterf[3].equalsIgnoreCase("P"))) {
                        forwardToOrderFrame(ForwardId.OptionSeldaRex, layoutInflaterf);
                    } else {
                        forwardToOrderFrame(ForwardId.FuturesSeldaRex, layoutInflaterf);
                    }
                } else {
                    forwardToOrderFrame(ForwardId.FuturesOptionsOrder, layoutInflaterf);
                }
            }
        }

        return true;
    }

    // Pads the array to the given length, filling missing entries with empty strings.
    private String[] padArray(String[] adapter, int source) {
        if (adapter.length < source) {
            String[] views = new String[source];

            for (int view = 0; view < source; ++view) {
                try {
                    views[view] = adapter[view];
                } catch (Exception arrayNull) {
                    views[view] = "";
                }
            }

            return views;
        } else {
            return adapter;
        }
    }


    private String processValue(String key, String value) {
        if (!value.startsWith("[") && !value.startsWith("{")) {
            if (!value.startsWith("$")) {
                HashMap<String, String> adapter = new HashMap<>();
                String source = fillTemplate(value, adapter);
                defaultTitle = source;
                return source;
            } else {
                handleScriptCommand(value, false);
            }
        } else {
            orderFrame.openPage(key, value, null, value);
        }

        return "";
    }

    private String convertText(String text) {
        return AccountFilterHelper.stripFunctionPrefix(text);
    }


    /**
     * Fills the certificate fields of tradeInfo, builds the data to sign into args[0] and attaches
     * the signature. Returns false, after posting message 1 with the signing error text, if
     * signing throws; the caller must not send the order then.
     */
    private boolean fillTradeInfo(TradeInfo tradeInfo, String[] args) {
        new Base64Codec();

        tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getUserInfo().getId()));
        tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity9, brokerId, userGroup.getUserInfo().getId()));
        tradeInfo.setCertType(CertHelper.getCertType(activity9, brokerId, userGroup.getUserInfo().getId()));

        // A non-zero sign-padding setting appends a NUL character to args[1] before the sign data
        // is built, so the padding is part of what gets signed.
        if (TPParameters.getInstance().getCAZERO() != 0) {
            args[1] = args[1] + '\0';
        }
        // args[0] is overwritten with the assembled sign data; the caller's array is changed in
        // place, so args[0] no longer holds its earlier value after this call.
        args[0] = app.util.BaseFragment.attachRawData(tradeInfo, args);
        CertHelper.loadCert(activity9, brokerId, userGroup.getUserInfo().getId());

        try {
            // The last argument selects the sign mode: true only when the configured sign mode
            // equals 1.
            String signMsg = app.util.CertSignFacade.signData(activity9, brokerId, userGroup.getUserInfo().getId(), args[0], TPParameters.getInstance().getSignMode() == 1);
            tradeInfo.setSignature(signMsg);
            return true;
        } catch (Exception e) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));

            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL key is saved; the account index and function set by init are not in the
        // bundle.
        outState.putString("URL", accountKey);
    }

    /**
     * Picks the visible-password field when long-touch reveal is on, otherwise the masked one. The
     * same rule must hold wherever the dialog layout hides one of the two fields.
     */
    public EditText findPasswordField(View view) {
        return accInfo.isLongTouchShowPw
                ? (EditText) view.findViewById(ViewIds.et_show_mp)
                : (EditText) view.findViewById(ViewIds.ET_TPWD);
    }

    public String getFilterText() {
        return webView.getFilterData();
    }

    /**
     * Opens the condition dialog seeded with the current filter data. The result string is a list
     * of "key:value" pairs joined by "@", e.g. "AccountList:2@TYPE:1" selects detail index 2 and
     * puts TYPE=1 into the filter.
     */
    public void loadFilterData() {

        accountManager.setCommandParams(webView.getFilterData());
        if (webView.hasFilter()) {
            accountManager.buildResultCommand();
        }

        accountManager.showConditionDialog(new AccountDialog.ResultCallback() {
            @Override
            public void onResult(String resultString) {
                // The callback can arrive after the web view is gone, so a null view ends it
                // without touching the filter.
                if (webView == null) {
                    return;
                }
                LinkedHashMap<String, String> filterData = webView.getFilterResult();

                webView.setFilterResetData(resultString.split("@"));
                String[] argv = resultString.split("@");
                for (int i = 0; i < argv.length; ++i) {
                    String[] s2 = argv[i].split(":");
                    if (s2.length > 1) {
                        // An AccountList entry is not a filter key: its value is an index into the
                        // detail lists, and the chosen entry must split on "-" into at least two
                        // parts or selectDetailById gets an out-of-range index.
                        if (s2[0].startsWith("AccountList")) {
                            int which = Integer.parseInt(s2[1]);
                            String[] strAccounts = userGroup.getDetailNamesWithContext(activity9, accountIndex);
                            String[] strSType = userGroup.getDetailNamesArray(activity9, accountIndex);
                            String[] strings = strAccounts[which].split("-");
                            userGroup.selectDetailById(accountIndex, strings[0], strings[1]);
                            userGroup.getUserInfo().setSelectedAccount(userGroup.getSortedDetailsByType(activity9, accountIndex).get(which));
                            String id = strAccounts[which];
                            String sType = strSType[which];
                            titleView.setText(sType);
                            titleView.setTag(id);
                            if(accountTextAlt != null){
                                accountTextAlt.setText(sType);
                                accountTextAlt.setTag(id);
                            }
                            DisplayUtil.fitText(balanceText,userGroup.getUserInfo().getDetailByType(accountIndex).getBrokerId() + "-"
                                    + userGroup.getUserInfo().getDetailByType(accountIndex).getAccountNo() + " " + userGroup.getUserInfo().getDetailByType(accountIndex).getAccountName(),
                                    balanceText.getWidth(), (int) DisplayUtil.scaleSize(activity9, 15));
                        } else {
                            filterData.put(s2[0], s2[1]);
                        }
                    } else {
                        // A pair with no ":" value is stored with an empty string so the key is
                        // still sent.
                        filterData.put(s2[0], "");
                    }
                }
                // Identity, broker, account and password are written after the dialog pairs, so
                // they always override any same-named keys the dialog returned.
                filterData.put("IDNO", userGroup.getUserInfo().getId());
                filterData.put("BID", userGroup.getUserInfo().getDetailByType(accountIndex).getBrokerId());
                filterData.put("ACC", userGroup.getUserInfo().getDetailByType(accountIndex).getAccountNo());
                filterData.put("PWD", userGroup.getUserInfo().getPassword());
                webView.setFilterResult(filterData);
                webView.refreshFilter();
            }

        });
    }

    public AccountList.AccountEntry getAccountInfo() {
        return accountBook.getLast();
    }

    public String getAccountName() {
        AccountList.AccountEntry entry = accountBook.getLast();
        if (entry == null) {
            return defaultTitle;
        }
        return entry.accountNo;
    }


    public TradeWebView getWebView() {
        return webView;
    }

    /**
     * Must run before the view is shown: url is what refreshPage loads, and bucket is the account
     * index used for every account lookup here.
     */
    public void init(String url, int bucket, IFunction sourceView) {
        accountKey = url;
        accountIndex = bucket;
        function2 = sourceView;
    }

    public boolean isReady() {
        return isConfirmed;
    }

    public View setupPasswordToggle(View dialogView) {

        final ImageView checkPwdView = (ImageView) dialogView.findViewById(ViewIds.imv_show_mp);
        final EditText passwordInput = (EditText) dialogView.findViewById(ViewIds.et_show_mp);

        checkPwdView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is read first because changing the input type resets the
                // selection; it is restored below so the caret does not jump.
                int cursor = passwordInput.getSelectionStart();
                // The password is readable only while the eye is held down; releasing masks it
                // again. Returning true consumes the touch so no click follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(cursor);
                return true;
            }
        });

        return dialogView;
    }

    public void performAutoRefresh() {
        autoRefresh2 = true;
        submitAlterRequest(getAccountName(), "重新整理頁面中...");
    }

    /**
     * Looks up the product for order[1]. On success the stock and its code are kept and message 27
     * carries [order, item]; every failure, including a timeout, posts message 1 with text.
     * currentAction is cleared first so a failed lookup leaves no stale code.
     */
    public void queryStock(final String[] order) {
        currentAction = null;

        PublishTelegram signPublish = PublishTelegram.getInstance();
        signPublish.sendStockQuery(signPublish.getExchangeServiceType(order[1], true), QueryBuilder.getInstance().buildPageQuery(order[1]), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        if (response.isSuccess()) {
                            if ("GETSTK".equals(TelegramFactory.createTelegram(activity, response).funcID)) {
                                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items.get(0);
                                if (item == null || item.error != null) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, item != null ? item.error : "查無此商品!"));
                                } else if (item.marketType == null || item.type == null || item.type.equals("ZZ")) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
                                } else {
                                    stockItem = item;
                                    currentAction = item.code;
                                    ArrayList list = new ArrayList();
                                    list.add(order);
                                    list.add(item);
                                    messageHandler.sendMessage(messageHandler.obtainMessage(27, list));
                                }
                            } else {
                                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, "查無此商品!"));
                            }

                        } else {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, response.message));
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, "發送帳務電文逾時!"));
                    }
                }
        );
    }

    /**
     * Rebuilds filter data from the dialog's last result, drops any open connection for the page's
     * server, then either refreshes the filter in place or loads the page from the URL key.
     */
    public void refreshPage() {
        if (webView != null) {
            if (webView.hasFilter()) {
                LinkedHashMap<String, String> filterData = webView.getFilterResult();
                // buildResultCommand is called more than once; each call's result is used on its
                // own, so it must return the same string each time for the reset data and the
                // filter to match.
                webView.setFilterResetData(accountManager.buildResultCommand().split("@"));
                String[] argv = accountManager.buildResultCommand().split("@");
                accountManager.buildResultCommand();
                for (int i = 0; i < argv.length; ++i) {
                    String[] s2 = argv[i].split(":");
                    if(s2.length > 1){
                        filterData.put(s2[0], s2[1]);
                    }else {
                        filterData.put(s2[0], "");
                    }
                }
                filterData.put("IDNO", userGroup.getUserInfo().getId());
                filterData.put("BID", userGroup.getUserInfo().getDetailByType(accountIndex).getBrokerId());
                filterData.put("ACC", userGroup.getUserInfo().getDetailByType(accountIndex).getAccountNo());
                filterData.put("PWD", userGroup.getUserInfo().getPassword());

                webView.setFilterResult(filterData);
            }
            // Removing the existing server connection first keeps the reload from reusing an older
            // session.
            if (NetworkManager.getInstance().hasSocket(webView.serverName)) {
                NetworkManager.getInstance().removeServer(webView.serverName);
            }
            // The filter button is handed to the web view once and then cleared, so later
            // refreshes do not attach it again.
            if (statusIcon != null) {
                webView.setFilterBtn(statusIcon);
                statusIcon = null;
            }
            if (webView.isAlreadyTagged()) {
                webView.sendFocusState(1);
                webView.refreshFilter();
            } else {
                webView.loadUrl(accountKey);
            }
        }
    }

    /**
     * Builds the change-price dialog for an existing order. order[0] is a notice text, order[2..4]
     * are quantities, order[8] is the original price or a "#" code. It is either added as a pager
     * page or shown as a dialog.
     */
    protected void showChangePriceDialog(final String[] order, final STKItem stock) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View dialogView = mInflater.inflate(LayoutIds.accounts_web_so_change, null);

        ((TextView) dialogView.findViewById(ViewIds.TV_ChangePrice)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));

        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg1)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg2)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg4)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

        float textSize = DisplayUtil.scaleSize(activity, 18);

        ((TextView) dialogView.findViewById(ViewIds.TV_ChangePrice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg3)).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(ViewIds.TV_change_msg4)).setVisibility(View.GONE);

        if (accInfo.getSecuritiesId().equals("MEGA")) {
            if (order[0] != null && order[0].length() > 0) {
                ((TextView) dialogView.findViewById(ViewIds.TV_Notice)).setText(order[0]);
                ((TextView) dialogView.findViewById(ViewIds.TV_Notice)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dialogView.findViewById(ViewIds.TV_Notice)).setText("");
                ((TextView) dialogView.findViewById(ViewIds.TV_Notice)).setVisibility(View.GONE);
            }
        }

        ((TextView) dialogView.findViewById(ViewIds.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        final TextView passwordView = findPasswordField(dialogView);
        if (accInfo.isLongTouchShowPw) {
            dialogView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            dialogView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            setupPasswordToggle(dialogView);
        }
        final EditText pDate = (EditText) dialogView.findViewById(ViewIds.ET_ChangePrice);

        // The "#" codes stand for market price levels and are replaced by the matching price from
        // the stock: #1 limit-down, #3 after-hours fixed price, #5 previous close, #9 limit-up.
        if (order[8].equals("#1")) {
            ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setText("原委託價：跌停");
            pDate.setText(stock.downPrice);
        } else if (order[8].equals("#3")) {
            ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setText("原委託價：盤後定價");
            pDate.setText(stock.deal);
        } else if (order[8].equals("#5")) {
            ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setText("原委託價：" + "平盤");
            pDate.setText(stock.yClose);
        } else if (order[8].equals("#9")) {
            ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setText("原委託價：" + "漲停");
            pDate.setText(stock.upPrice);
        } else {
            ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setText("原委託價：" + order[8]);
            pDate.setText(order[8]);
        }

        pDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        dialogView.findViewById(ViewIds.TV_Data).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(ViewIds.TV_change_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((TextView) dialogView.findViewById(ViewIds.btn_price_down)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(ViewIds.btn_price_up)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        String str1;
        String str2;
        if (stock.type.toUpperCase().equals("GD")) {
            str1 = "台錢";
            str2 = "台兩";
        } else {
            str1 = "張";
            str2 = "股";
        }

        // When order[2] reaches the unit size in order[4], the count is shown in whole lots with
        // integer division. For example 3000 / 1000 shows "3張"; a remainder is dropped. Below one
        // lot the raw count is shown in shares. order[4] of zero throws here.
        if (Integer.valueOf(order[2]) >= Integer.valueOf(order[4])) {
            if (order[2].equals(order[3])) {
                ((TextView) dialogView.findViewById(ViewIds.TV_change_value)).setText(String.valueOf(Integer.valueOf(order[2]) / Integer.valueOf(order[4])) + str1);
            } else {
                ((TextView) dialogView.findViewById(ViewIds.TV_change_value)).setText(String.valueOf(Integer.valueOf(order[3]) / Integer.valueOf(order[4])) + str1);
            }
        } else {
            if (order[2].equals(order[3])) {
                ((TextView) dialogView.findViewById(ViewIds.TV_change_value)).setText((order[2]) + str2);
            } else {
                ((TextView) dialogView.findViewById(ViewIds.TV_change_value)).setText((order[3]) + str2);
            }
        }

        dialogView.findViewById(ViewIds.btn_price_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String price = pDate.getText().toString();
                // A limit-up or limit-down code or word is first turned into the real price so a
                // tick can be stepped from it. An empty field or the other codes leave the price
                // unchanged.
                if (TextUtils.isEmpty(price) || price.equals("#1") || price.equals("#3")
                        || price.equals("#5") || price.equals("#9")
                        || price.equals("跌停") || price.equals("漲停")
                ) {
                    if (TextUtils.isEmpty(price)) {
                        return;
                    }
                    if (price.equals("#1") || price.equals("跌停")) {
                        price = stock.downPrice;
                    } else if (price.equals("#9") || price.equals("漲停")) {
                        price = stock.upPrice;
                    } else {
                        return;
                    }
                }
                // The tick size depends on the price level. The last argument tells the lookup
                // which direction the price moves: false here for down, true in the up handler.
                final TickInfo tickInfo = TickInfoUtil.getInstance().findTickInfo(
                        stock.code,
                        stock.marketType,
                        stock.marketType + stock.type,
                        price,
                        false
                );
                if (!TextUtils.isEmpty(stock.downPrice)) {
                    double downPrice = Double.parseDouble(stock.downPrice);
                    double price2 = Double.parseDouble(price);
                    // One tick down, never below limit-down; a price already at or under the limit
                    // snaps to it. For example with tick 0.05 and limit 9.00, 9.02 becomes 9.00,
                    // not 8.97.
                    if (price2 > downPrice) {

                        double newPrice = Double.parseDouble(PrefStore.subtractTick(price, tickInfo.tick));
                        if (newPrice < downPrice) {
                            newPrice = downPrice;
                        }
                        pDate.setText(String.valueOf(newPrice));
                    } else if (price2 <= downPrice) {
                        pDate.setText(String.valueOf(downPrice));
                    }
                }

            }
        });

        dialogView.findViewById(ViewIds.btn_price_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String price = pDate.getText().toString();
                if (TextUtils.isEmpty(price) || price.equals("#1") || price.equals("#3")
                        || price.equals("#5") || price.equals("#9")
                        || price.equals("跌停") || price.equals("漲停")
                ) {
                    if (TextUtils.isEmpty(price)) {
                        return;
                    }
                    if (price.equals("#1") || price.equals("跌停")) {
                        price = stock.downPrice;
                    } else if (price.equals("#9") || price.equals("漲停")) {
                        price = stock.upPrice;
                    } else {
                        return;
                    }
                }

                final TickInfo tickInfo = TickInfoUtil.getInstance().findTickInfo(
                        stock.code,
                        stock.marketType,
                        stock.marketType + stock.type,
                        price,
                        true
                );
                if (!TextUtils.isEmpty(stock.upPrice)) {
                    double upPrice = Double.parseDouble(stock.upPrice);
                    double price2 = Double.parseDouble(price);
                    // One tick up, capped at limit-up; a price at or above the limit snaps to it.
                    if (price2 < upPrice) {

                        double newPrice = Double.parseDouble(PrefStore.addTick(price, tickInfo.tick));
                        if (newPrice > upPrice) {
                            newPrice = upPrice;
                        }
                        pDate.setText(String.valueOf(newPrice));
                    } else if (price2 >= upPrice) {
                        pDate.setText(String.valueOf(upPrice));
                    }
                }
            }
        });

        String account = PrefStore.getSetting("TWPD", userGroup.getUserInfo().getId());

        // The password length is capped at 10 only for this broker id.
        if (ACCInfo.getInstance().getSecuritiesId().equals("ESUN")) {
            passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        setupPasswordFields(dialogView, account, true);

        // In pager mode the notice is hidden and the dialog becomes a page. With no adapter
        // nothing is shown at all.
        if (accInfo.isPagerConfirm()) {
            if (pagerAdapter != null) {
                ((TextView) dialogView.findViewById(ViewIds.TV_Notice)).setVisibility(View.GONE);

                if (accInfo.isPagerConfirm()) {
                    setupBestFiveView(dialogView);
                }

                pagerAdapter.addPage(dialogView);
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            showConfirmDialog(activity, dialogView, order);
        }

        // The length limit is applied only if the field is already on screen when this runs.
        if (pDate.isShown()) {
            pDate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.PRICE_MAX_LENGTH)});
        }
    }

    public void setLabels(TextView left, TextView top, TextView bottomRight) {
        titleView = left;
        balanceText = bottomRight;
        this.accountTextAlt = top;
    }

    public void resetView() {
        StockPushWebView view = webView;
        if (view != null) {
            view.requestRefresh();
        }
    }

    public void setOrderFrame(NewOrderFrame.OrderCallback callback) {
        orderFrame = callback;
    }

    public void setFilterButton(ImageView button) {
        statusIcon = button;
    }

    /**
     * Returns a password-check view for a delete only for this broker, and only when setting 3 is
     * off and the user's extra info is non-empty. Otherwise it returns null and the caller must
     * handle that.
     */
    public View buildDeleteView(final String[] order, boolean hasAdvancedOrder) {
        String message = order[0];
        if (hasAdvancedOrder) {
            message = order[0] + " 是否要刪單?";
        }
        if (brokerId.equals("ESUN")) {
            OrderSettings orderSettings = new OrderSettings(activity9, brokerId);
            boolean bl = userGroup.getUserInfo().getExtraInfo().equals("");
            if (!orderSettings.isSetting3Enabled() && !bl) {
                View dialogView = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_check, null);
                ((TextView) dialogView.findViewById(ViewIds.TV_Data)).setText(message);
                String account = PrefStore.getSetting("TWPD", userGroup.getUserInfo().getId());
                setupPasswordFields(dialogView, account, true);
                return dialogView;
            }
        }
        return null;
    }

    public void setForwardListener(ForwardCallback listener) {
        this.actionListener = listener;
    }

    /**
     * The quote panel is built only when a pager adapter exists. Without one, bestFiveView stays
     * null.
     */
    protected void setupBestFiveView(View view) {
        if (pagerAdapter != null) {
            view.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveView = view.findViewById(ViewIds.BestFive);
            bestFiveView.setStageMode(2);
            bestFiveView.setItemData(stockItem);
            bestFiveView.setVirtual(false);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.invalidate();
            // Tapping a quoted price copies it into the change-price field, except market price or empty quotes
            bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
                @Override
                public void onBuyClick(STKItem item, int idx, String data) {
                    if (!TextUtils.isEmpty(data) && !data.contains("\u5e02\u50f9") && !data.equals("--") && !data.equals("0")) {
                        ((EditText) view.findViewById(ViewIds.ET_ChangePrice)).setText(data);
                    }
                }

                @Override
                public void onSellClick(STKItem item, int idx, String data) {
                    if (!TextUtils.isEmpty(data) && !data.contains("\u5e02\u50f9") && !data.equals("--") && !data.equals("0")) {
                        ((EditText) view.findViewById(ViewIds.ET_ChangePrice)).setText(data);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        hostActivity = activity;
        fragmentActivity = activity;
        libAdapter = TPLibAdapter.getInstanceFor(activity);
        userGroup = UserGroup.getInstance();
        AccountVariable params = TradeUtility.createAccountVariable();
        // Both identifiers carry a "G:" prefix. The fields below copy these values for later use
        // in raw-field filling and in the W2011 request.
        params.productId = "G:" + ACCInfo.getInstance().getBrokerId() + CommonInfo.getProductCode();
        params.deviceId = "G:" + CommonInfo.getDeviceId();
        params.appSetting = DeviceConfig.setting11;
        params.lastUpdate = CommonInfo.lastUpdate;
        accountManager = new AccountDialog(libAdapter.loginHelper, userGroup.getACO(), params);
        accInfo = ACCInfo.getInstance();
        brokerId = accInfo.getBrokerId();
        sessionKey = params.getSessionKey(AccountVariable.ProdType.TP);
        channelId = params.getChannelId(AccountVariable.ProdType.DRATETO);
        branchNo = params.productId;
        accountNo = params.appSetting;
        deviceId = params.deviceId;
        requestId = params.lastUpdate;
        activity9 = getActivity();
        accountBook = new com.drateto.securities.accounts.AccountList();
    }

    // Types 0 and 1 open the URL in an external browser, types 2 and 3 are handled in-app
    public void handleCommand(String[] cmdArray) {
        // Any first field other than "N" sends types 2 and 3 to the order frame instead of the web
        // view.
        boolean flag = !cmdArray[0].equals("N");
        // cmdArray needs at least four entries. The type goes through toNumberText before parsing,
        // and a type outside 0 to 3 is silently ignored.
        int type = Integer.parseInt(app.util.PrefStore.toNumberString(cmdArray[1]));
        String title = cmdArray[2];
        String url = cmdArray[3];
        switch (type) {
            case 0:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity9.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 1:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity9.startActivity(intent);
                    // Type 1 also leaves the order frame after the browser has been launched.
                    if (orderFrame != null) {
                        orderFrame.onBack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 2:
                try {
                    if (flag) {
                        if (orderFrame != null) {
                            orderFrame.runCommand(cmdArray);
                        }
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 3:
                try {
                    if (flag) {
                        if (orderFrame != null) {
                            orderFrame.runCommand(cmdArray);
                        }
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
        }
    }

    public void setupPasswordFields(View view, String certData, boolean showPWD) {
        boolean isTWPWDInvalid = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUid());
        // A TPWD or CAPWD value of 0 means that password is turned off. The trade password is also
        // hidden when the trade dialog is marked hidden for this user.
        boolean shouldHideTWPWD = TPParameters.getInstance().getTPWD() == 0 || isTWPWDInvalid;
        boolean shouldHideCAPWD = TPParameters.getInstance().getCAPWD() == 0;
        EditText tpwdText2;
        // Long-touch mode swaps in a second field with an eye toggle, and that field receives the
        // text.
        if (accInfo.isLongTouchShowPw) {
            view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwdText2 = view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            tpwdText2 = view.findViewById(ViewIds.ET_TPWD);
        }
        TextView text = view.findViewById(ViewIds.TV_TPWD);
        // The trade password field is shown only when the caller asks for it and nothing above
        // hides it.
        if (showPWD && !shouldHideTWPWD) {
            shouldHideTWPWD = false;
        } else {
            shouldHideTWPWD = true;
        }
        // When neither password applies, the whole password row is removed from the layout.
        if (!shouldHideTWPWD || !shouldHideCAPWD) {
            if (shouldHideTWPWD) {
                text.setText(ACCInfo.getMessage("CAPWD_TITLE"));
                // From here isTWPWDInvalid holds whether the CA password is enabled.
                // shouldHideTWPWD holds whether a CA password is already remembered for the user.
                isTWPWDInvalid = TPParameters.getInstance().getCAPWD() != 0;
                shouldHideTWPWD = !TextUtils.isEmpty(userGroup.getCurrentUser().getCaPassword());
                if (isTWPWDInvalid) {
                    tpwdText2.setHint(ACCInfo.getMessage("CA_MP"));
                    if (shouldHideTWPWD) {
                        tpwdText2.setText(userGroup.getCurrentUser().getCaPassword());
                        ((CheckBox) view.findViewById(ViewIds.CB_TPWD)).setChecked(true);
                        // With CAPWD set to 2 and a remembered password, the row is hidden and the
                        // saved value is used without showing it.
                        if (TPParameters.getInstance().getCAPWD() == 2) {
                            LinearLayout linearLayout = view.findViewById(ViewIds.LinearLayout02);
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // The hidden flag is read again here. When it is set, the row is removed because
                // the stored password is used instead.
                if (isTWPWDInvalid = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUid())) {
                    LinearLayout linearLayout = view.findViewById(ViewIds.LinearLayout02);
                    ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
                } else {
                    // KPTPWD 0 removes the remember checkbox. KPTPWD 1 prefills the field from the
                    // stored bytes and ticks the box.
                    if (TPParameters.getInstance().getKPTPWD() == 0) {
                        CheckBox checkBox = view.findViewById(ViewIds.CB_TPWD);
                        ((ViewGroup) checkBox.getParent()).removeView(checkBox);
                    } else if (TPParameters.getInstance().getKPTPWD() == 1) {
                        text.setText(ACCInfo.getMessage("TPWD_TITLE"));
                        byte[] certBytes = CertificateUtils.loadCertBytes(activity9, certData);
                        if (certBytes != null) {
                            tpwdText2.setText(FileStorage.decodeUtf8Trimmed(certBytes));
                            CheckBox checkBox = view.findViewById(ViewIds.CB_TPWD);
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        } else {
            LinearLayout linearLayout = view.findViewById(ViewIds.LinearLayout02);
            ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
        }
    }

    /**
     * This only empties the cached account list. No data is fetched here.
     */
    public void reloadRequest() {
        accountBook.clearAccounts();
    }

    public void setAutoRefresh2(boolean autoRefresh) {
        autoRefresh2 = autoRefresh;
    }

    public void submitOrder(String[] commandArgs, View dialog) {
        String key = PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getUid());
        CheckBox cb = (CheckBox) dialog.findViewById(ViewIds.CB_TPWD);
        EditText t = !accInfo.isLongTouchShowPw ? (EditText) dialog.findViewById(ViewIds.ET_TPWD) : (EditText) dialog.findViewById(ViewIds.et_show_mp);
        // For ESUN the password field is capped at 10 characters.
        if (brokerId.equals("ESUN")) {
            t.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        boolean isTWPWDInvalid = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUid());
        Handler handler;
        // A password is required whenever the trade password is enabled and its dialog is not
        // hidden, or whenever the CA password is enabled. An empty field then stops here, before
        // anything is saved, checked or signed.
        if ((TPParameters.getInstance().getTPWD() != 0 && !isTWPWDInvalid || TPParameters.getInstance().getCAPWD() != 0)
                && t.getText().length() <= 0) {
            handler = messageHandler;
            handler.sendMessage(handler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
            return;
        }
        // The trade password rule wins over the CA password rule. A checked box stores the typed
        // text under the per-user TWPD key. An unchecked box clears that entry, so an old saved
        // password is not filled in again later.
        if (TPParameters.getInstance().getTPWD() != 0 && !isTWPWDInvalid) {
            if (cb != null && cb.isChecked()) {
                CertificateUtils.saveCertData(activity9, key,
                        t.getText().toString().getBytes());
            } else {
                CertificateUtils.clearCertData(activity9, key);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            // On the CA password path, the typed text must equal the stored value or the order is
            // abandoned with an error. When the box is checked, the password is kept only on the
            // current user object, not in storage.
            String capwd = CertificateUtils.getCertId(activity9,
                    brokerId, userGroup.getCurrentUser().getUid());
            if (!t.getText().toString().equals(capwd)) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG,
                        ACCInfo.getMessage("A_CAPWD_W")));
                return;
            }
            if (cb != null && cb.isChecked()) {
                userGroup.getCurrentUser().setCaPassword(
                        t.getText().toString());
            }
        }
        String data = "";
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setActionCode(commandArgs[1]);
        tradeInfo.setStockId(commandArgs[2]);
        tradeInfo.setOrderKey(commandArgs[4]);
        tradeInfo.setOrderRef(commandArgs[5]);
        if (t != null)
            tradeInfo.setTradePassword(t.getText().toString().trim());
        // When the trade dialog is hidden, the field text is replaced by the value saved under the
        // same TWPD key that line 285 writes.
        if (isTWPWDInvalid)
            tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(activity9,
                    PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getUid()))));
        if (TPParameters.getInstance().isCERT64()) {
            tradeInfo.setCert64(AccountFilterHelper.fetchCertificate(activity9,
                    userGroup.getCurrentUser()));
        }
        tradeInfo.setCertOu(CertHelper.getOu(activity9, brokerId,
                userGroup.getCurrentUser().getUid()));
        // Signing happens only when the account requires a CA signature. An empty or absent RAWFD
        // selects the built-in field set for each broker. Otherwise the parameter template is
        // filled and formatted.
        boolean bcd = userGroup.getCurrentUser().getCurrentDetail().isNeedCA();
        if (bcd) {
            if (TPParameters.getInstance().getRAWFD() == null || TPParameters.getInstance().getRAWFD().isEmpty()) {
                // Broker-specific order fields used to build the data that is signed
                OrderParams orderParams = new OrderParams();
                orderParams.setAccountNo(userGroup.getCurrentUser().getCurrentDetail().getAccountNo());
                orderParams.setBranchId(userGroup.getCurrentUser().getCurrentDetail().getBranchId());
                orderParams.setBrokerId(userGroup.getCurrentUser().getCurrentDetail().getBrokerId());
                orderParams.setLoginId(userGroup.getCurrentUser().getUid());
                // Uppercasing with Locale.US keeps the broker match the same under any device
                // locale.
                if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                    orderParams.setName(userGroup.getCurrentUser().getName());
                    orderParams.setOrderKey(tradeInfo.getOrderKey());
                    orderParams.setOrderRef(tradeInfo.getOrderRef());
                } else if (brokerId.toUpperCase(Locale.US).equals("HNS")) {
                    orderParams.setStockId(commandArgs[2]);
                    orderParams.setOrderKey(tradeInfo.getOrderKey());
                    orderParams.setOrderRef(tradeInfo.getOrderRef());
                } else if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                    // For this broker the reference goes into the key slot and the key into the
                    // reference slot, the reverse of CSC and HNS. The signed data depends on this
                    // order.
                    orderParams.setOrderKey(tradeInfo.getOrderRef());
                    orderParams.setOrderRef(tradeInfo.getOrderKey());
                    orderParams.setAccountNo(commandArgs[10]);
                } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                    orderParams.setName(userGroup.getCurrentUser().getName());
                    orderParams.setOrderKey(tradeInfo.getOrderRef());
                    orderParams.setOrderRef(tradeInfo.getOrderKey());
                } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                    orderParams.setOrderKey(commandArgs[4]);
                    orderParams.setOrderRef(commandArgs[10]);
                    orderParams.setAccountNo(commandArgs[11]);
                } else if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                    orderParams.setType(userGroup.getCurrentUser().getCurrentDetail().getType());
                    orderParams.setMarketType("3");
                    orderParams.setOrderNo(commandArgs[10]);
                    orderParams.setStockId(commandArgs[2]);
                    // Field 12 is read as price_qty_time_date, and indexes 1 to 3 are read without
                    // checking the part count.
                    String[] ingData1 = commandArgs[12].split("_");
                    if (ingData1.length > 0) {
                        orderParams.setOrigPrice(ingData1[0]);
                        orderParams.setOrigQty(ingData1[1]);
                        orderParams.setOrigTime(ingData1[2]);
                        orderParams.setOrigDate(ingData1[3]);
                    }
                    String[] ingData2 = commandArgs[13].split("_");
                    // If field 13 has fewer than two parts, all four new values are set to empty
                    // strings.
                    if (ingData2.length > 1) {
                        orderParams.setNewPrice(ingData2[0]);
                        orderParams.setNewQty(ingData2[1]);
                        orderParams.setNewTime(ingData2[2]);
                        orderParams.setNewDate(ingData2[3]);
                    } else {
                        orderParams.setNewPrice("");
                        orderParams.setNewQty("");
                        orderParams.setNewTime("");
                        orderParams.setNewDate("");
                    }
                    orderParams.setTradeDate(commandArgs[14]);
                    orderParams.setTradeTime(commandArgs[15]);
                    orderParams.setSide(commandArgs[7]);
                    orderParams.setPriceFlag(commandArgs[16]);
                    orderParams.setQtyUnit(commandArgs[17]);
                    orderParams.setOrderRef(tradeInfo.getOrderRef());
                    orderParams.setOrderKey(tradeInfo.getOrderKey());
                    // ROD maps to a single space, FOK to "1" and IOC to "2". Any other value
                    // leaves the time in force unset.
                    if (commandArgs[6].equals("ROD")) {
                        orderParams.setTimeInForce(" ");
                    } else if (commandArgs[6].equals("FOK")) {
                        orderParams.setTimeInForce("1");
                    } else if (commandArgs[6].equals("IOC")) {
                        orderParams.setTimeInForce("2");
                    }
                } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                    orderParams.setIdNo(userGroup.getCurrentUser().getIdNo());
                    if (commandArgs[9].equals("N")) {
                        orderParams.setNormalFlag(true);
                    }
                    orderParams.setOrderKey(commandArgs[10]);
                    orderParams.setName(userGroup.getCurrentUser().getName());
                    orderParams.setStockId(commandArgs[2]);
                }
                // buildRequests works from this static current order, so it must be assigned
                // before the call.
                OrderRequestBuilder.currentOrder = orderParams;
                String[] source = OrderRequestBuilder.buildRequests(activity9, brokerId, "5", requestId);
                Base64Codec base64 = new Base64Codec();
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity9, brokerId,
                        userGroup.getCurrentUser().getUid()));
                tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity9, brokerId,
                        userGroup.getCurrentUser().getUid()));
                tradeInfo.setCertOu(CertHelper.getOu(activity9, brokerId,
                        userGroup.getCurrentUser().getUid()));
                // For DCN, MD5 is switched off on the shared parameters object, which affects
                // later users of it. The subject and serial are placed crosswise, and source[1] is
                // Base64-encoded as UTF-8. Other brokers rewrite source[0] instead, and that
                // result is what gets signed.
                if (brokerId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    tradeInfo.setCaSerialNo(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    tradeInfo.setRawData(base64.encode(FileStorage.getUtf8Bytes(source[1])));
                } else {
                    source[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, source);
                }
                CertHelper.updateOldCaFlag(activity9, brokerId, userGroup.getCurrentUser().getUid());
                // P7 equal to 1 asks for the PKCS#7 form of the signature. Any failure logs the
                // inputs, shows the signing error and sends nothing.
                try {
                    tradeInfo.setSignature(CertSignFacade.signData(activity9, brokerId,
                            userGroup.getCurrentUser().getUid(), source[0], TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    DebugLog.log("S2=pid==" + brokerId + "\n"
                            + "uid==" + userGroup.getCurrentUser().getUid() + "\n"
                            + "data==" + source[0] + "\n"
                            + requestId + "\n" + e.getMessage());
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                    return;
                }
            } else {
                Hashtable<String, String> params = TPParameters.getInstance().getRAWFD();
                params = app.util.PrefStore.fillRawMap(activity9, params, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
                // If formatting fails, the error is shown but data stays an empty string and is
                // still passed on. Only a false result from signAndSubmit stops the order.
                try {
                    data = TPParameters.getInstance().formatRAWFD(params);
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                    e.printStackTrace();
                }
                if (!signAndSubmit(tradeInfo, data)) {
                    return;
                }
            }
        }
        // Every path that did not return reaches here, including accounts that need no CA
        // signature.
        String obj = TradeRequestBuilder.buildW2011Request(userGroup.getCurrentUser(), tradeInfo, branchNo, accountNo, requestId, channelId);
        String data2 = convertText(obj);
        submitAlterRequest(data2, null);
    }

    private String accountKey;
    private Activity activity;

    public TradeInfo signTradeInfo(Context aContext, TradeInfo tradeInfo, final String[] fop, final String stockName, final String settleDate) {
        Hashtable<String, String> paramTable;
        String tpData = "";

        if ((TPParameters.getInstance().getRAWFP() != null) && !TPParameters.getInstance().getRAWFP().isEmpty()) {
            paramTable = TPParameters.getInstance().getRAWFP();
            paramTable = app.util.PrefStore.fillRawMap(aContext, paramTable, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
            try {
                tpData = TPParameters.getInstance().formatRAWFP(paramTable);
            } catch (Exception e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                e.printStackTrace();
            }
            if(!signAndSubmit(tradeInfo,tpData))
                return null;
        } else {
            OrderParams aParams = new OrderParams();
            aParams.setBranchCode(userGroup.getCurrentUser().getCurrentDetail().getBid());
            aParams.setExpireDate(userGroup.getCurrentUser().getCurrentDetail().getBranchId());
            aParams.setTimeInForce(userGroup.getCurrentUser().getCurrentDetail().getAccountNo());
            aParams.setDefaultTab(userGroup.getCurrentUser().getId());

            if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                aParams.setStockName(stockName);
                aParams.setSettlementMonth(settleDate);
                aParams.setQuantity(fop[2]);
                aParams.setTradeDate(tradeInfo.getOrderData());
                aParams.setTradeType(tradeInfo.getOrderKind());
                aParams.setBranchCode(fop[10]);
            } else if (brokerId.toUpperCase(Locale.US).equals("HNS")) {
                aParams.setTradeDate(tradeInfo.getOrderKind());
                aParams.setTradeType(tradeInfo.getOrderData());
                aParams.setSettlementMonth(settleDate);
                aParams.setStockName(stockName);
                aParams.setBranchCode(tradeInfo.getOrderData().split("_")[3]);
            } else if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                aParams.setStockName(stockName);
                aParams.setSubCode(userGroup.getCurrentUser().getSubCode());
                aParams.setTradeDate(tradeInfo.getOrderKind());
                aParams.setTradeType(tradeInfo.getOrderData());
                aParams.setQuantity(fop[2]);
                aParams.setSettlementMonth(settleDate);
            } else if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                aParams.setType(userGroup.getCurrentUser().getCurrentDetail().getType());
                aParams.setSortType(4);
                aParams.setChannel(fop[10]);
                aParams.setQuantity(fop[2]);

                String[] destroy = fop[12].split("_");
                if (destroy.length > 0) {
                    aParams.setSessionId(Integer.parseInt(destroy[0]));
                    aParams.setRemark(destroy[1]);
                    aParams.setOrderLimit(destroy[2]);
                    aParams.setSecondCode(destroy[3]);
                }

                destroy = fop[13].split("_");
                if (destroy.length > 1) {
                    aParams.setPending("Y".equals(destroy[0]));
                    aParams.setCheckCode(destroy[1]);
                    aParams.setPageCount(destroy[2]);
                    aParams.setBankCode(destroy[3]);
                } else {
                    aParams.setPending(false);
                    aParams.setCheckCode("");
                    aParams.setPageCount("");
                    aParams.setBankCode("");
                }
                aParams.setFillQuantity(fop[14]);
                aParams.setOrderTypeCode(fop[15]);
                aParams.setStockName(stockName);
                aParams.setFillQty(fop[16]);
                aParams.setPriority(fop[17]);
                aParams.setTradeType(tradeInfo.getOrderData());
                aParams.setSettlementMonth(settleDate);
            } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                aParams.setSettlementMonth(settleDate);
                aParams.setTradeDate(tradeInfo.getOrderData());
                aParams.setTradeType(fop[10]);
                aParams.setStockName(stockName);
                aParams.setBranchCode(fop[11]);
            } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                aParams.setPassword(userGroup.getCurrentUser().getPassword());
                if (fop[9].equals("N"))
                    aParams.setOddLot(true);
                aParams.setTradeDate(fop[10]);
                aParams.setSubCode(userGroup.getCurrentUser().getSubCode());
                aParams.setQuantity(fop[2]);
                aParams.setStockName(stockName);
                if (stockName.equals("M"))
                    aParams.setOrderTypeCode("1");
                else
                    aParams.setOrderTypeCode("2");
                aParams.setSettlementMonth(settleDate);
            }

            String method = "7";
            if (brokerId.toUpperCase(Locale.US).equals("MLS") || brokerId.equals("SKIS"))
                method = "10";

            OrderRequestBuilder.currentOrder = aParams;
            String[] data = OrderRequestBuilder.buildRequests(activity, brokerId, method, requestId);
            Base64Codec Base64 = new Base64Codec();
            tradeInfo.setCertSerial(CertSignFacade.getCertSerial(aContext, brokerId, userGroup.getCurrentUser().getId()));
            tradeInfo.setCertSubject(CertSignFacade.getCertSubject(aContext, brokerId, userGroup.getCurrentUser().getId()));
            tradeInfo.setOu(CertHelper.getOu(aContext, brokerId, userGroup.getCurrentUser().getId()));
            if(brokerId.equals("DCN"))
            {
                TPParameters.getInstance().setMD5(0);
                tradeInfo.setCertSerial(CertSignFacade.getCertSubject(aContext, brokerId, userGroup.getCurrentUser().getId()));
                tradeInfo.setCertId(CertSignFacade.getCertSerial(aContext, brokerId, userGroup.getCurrentUser().getId()));
                tradeInfo.setRawData( Base64.encode(FileStorage.getUtf8Bytes(data[1]))   );
            }
            else
            {
                data[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, data);
            }
            CertHelper.updateOldCaFlag(aContext, brokerId, userGroup.getCurrentUser().getId());

            try {
                tradeInfo.setSignedData(CertSignFacade.signData(aContext, brokerId,userGroup.getCurrentUser().getId(), data[0], (TPParameters.getInstance().getP7() == 1)));
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("S2=pid==" + brokerId
                        + "\n" + "uid==" + userGroup.getCurrentUser().getId()
                        + "\n" + "data==" + data[0]
                        + "\n" + requestId + "\n" + e.getMessage());
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getString("SNP_CASIGN_MSG")));
                return null;
            }
        }
        return tradeInfo;
    }

    public void verifyTradePassword(String[] aInfo, View aView) {
        CheckBox checkBox;
        EditText tradePw;
        String tpName = PrefStore.getStoredValue("TWPD", userGroup.getCurrentUser().getId());
        checkBox = (CheckBox) aView.findViewById(ViewIds.CB_TPWD);
        if (accInfo.isLongTouchShowPw) {
            tradePw = (EditText) aView.findViewById(ViewIds.et_show_mp);
        } else {
            tradePw = (EditText) aView.findViewById(ViewIds.ET_TPWD);
        }

        if (brokerId.equals("ESUN")) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(10);
            tradePw.setFilters(FilterArray);
        }

        boolean onlySign = CertificateUtils.isTradeDialogHidden(activity, userGroup.getCurrentUser().getId());

        if ((TPParameters.getInstance().getTradePasswordMode() != 0) && !onlySign || (TPParameters.getInstance().getCAPWD() != 0)) {
            if (tradePw.getText().length() <= 0) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getString("A_TPPWD_W")));
                return;
            }
        }

        if ((TPParameters.getInstance().getTradePasswordMode() != 0) && !onlySign) {
            // 依勾選狀態保存或清除輸入的密碼
            if ((checkBox != null) && (checkBox.isChecked() == true)) {
                CertificateUtils.saveCertData(activity, tpName, tradePw.getText().toString().getBytes());
            } else {
                CertificateUtils.clearCertData(activity, tpName);
            }
        } else if ((TPParameters.getInstance().getCAPWD() != 0)) {
            // 輸入值需與憑證密碼相符
            if (!tradePw.getText().toString().equals(CertificateUtils.getCertId(activity, brokerId, userGroup.getCurrentUser().getId()))) {
                messageHandler.sendMessage(messageHandler.obtainMessage(
                        MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getString("A_CAPWD_W")));
                return;
            }
            if ((checkBox != null) && (checkBox.isChecked() == true)) {
                userGroup.getCurrentUser().setPassword(tradePw.getText().toString());
            }

        }

        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setMarketCode(aInfo[1]);
        tradeInfo.setAccountNo(aInfo[2]);
        tradeInfo.setTradeType(aInfo[3]);
        tradeInfo.setPrice(aInfo[6]);
        tradeInfo.setQuantity(aInfo[5]);
        tradeInfo.setStockCode(aInfo[3]);

        if (tradePw != null)
            tradeInfo.setTradePassword(tradePw.getText().toString().trim());
        if (onlySign) {
            String tpw = PrefStore.getStoredValue("TWPD", userGroup.getCurrentUser().getId());
            byte[] data = CertificateUtils.loadCertBytes(activity, tpw);
            tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(data));
        }

        if (TPParameters.getInstance().isCERT64()) {
            tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userGroup.getCurrentUser()));
        }
        tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userGroup.getCurrentUser().getId()));

        if (userGroup.getCurrentUser().getCurrentDetail().isNeedCA()) {
            String tpData = "";
            if ((TPParameters.getInstance().getRAWFS() != null)
                    && !TPParameters.getInstance().getRAWFS().isEmpty()) {
                Hashtable<String, String> paramTable = TPParameters.getInstance().getRAWFS();
                paramTable = app.util.PrefStore.fillRawMap(activity, paramTable, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
                try {
                    tpData = TPParameters.getInstance().formatRAWFS(paramTable);
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                    e.printStackTrace();
                    tpData = "";
                }
                if(!signAndSubmit(tradeInfo,tpData)) {
                    return;
                }
            } else {
                OrderParams aParams = new OrderParams();
                aParams.setBranchCode(userGroup.getCurrentUser().getCurrentDetail().getBid());
                aParams.setExpireDate(userGroup
                        .getCurrentUser().getCurrentDetail().getBranchId());
                aParams.setTimeInForce(userGroup.getCurrentUser().getCurrentDetail().getAccountNo());
                aParams.setDefaultTab(userGroup.getCurrentUser().getId());
                aParams.setSubCode(userGroup.getCurrentUser().getSubCode());
                aParams.setOrderNote(aInfo[6]);
                aParams.setSubmitNote(aInfo[7]);

                OrderRequestBuilder.currentOrder = aParams;
                String data[] =  new String[2];

                if(accInfo.getBrokerId().equals("MLS") ) {
                    data[0] = aInfo[5];
                    data[1] = aInfo[5];
                }else
                    data = OrderRequestBuilder.buildRequests(activity, brokerId, "15", requestId);

                Base64Codec Base64 = new Base64Codec();

                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userGroup.getCurrentUser().getId()));
                tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, userGroup.getCurrentUser().getId()));
                tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userGroup.getCurrentUser().getId()));

                if(brokerId.equals("DCN"))
                {
                    tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity, brokerId, userGroup.getCurrentUser().getId()));
                    tradeInfo.setCertId(CertSignFacade.getCertSerial(activity, brokerId, userGroup.getCurrentUser().getId()));
                    tradeInfo.setRawData( Base64.encode(FileStorage.getUtf8Bytes(data[1]))   );
                }
                else
                {
                    data[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, data);
                }

                try {
                    tradeInfo.setSignedData(CertSignFacade.signPlain(activity, brokerId, userGroup.getCurrentUser().getId(), data[0]));
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getString("SNP_CASIGN_MSG")));
                    return;
                }
            }
        }

        final String command = TradeRequestBuilder.buildW2601Request(userGroup.getCurrentUser(), tradeInfo, branchNo, accountNo, requestId, channelId);
        submitAlterRequest(convertText(command), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View view = inflater.inflate(LayoutIds.fragment_webview_layout, container, false);

    	this.container = (LinearLayout) view.findViewById(ViewIds.main_layout);
        progressBar = (ProgressBar) view.findViewById(ViewIds.webview_progressbar);
        if(TextUtils.isEmpty(accountKey) && savedInstanceState != null){
            accountKey = savedInstanceState.getString("URL", accountKey);
        }

        if (accountKey != null) {
            webView = new StockPushWebView(getActivity());//利用 context 建立 StockPushWebView 物件
            webView.setBackgroundColor(0);
            webView.setProgressBar(progressBar);
            webView.setTpCommandAction(new ServiceCallback() {

                @Override
                public void onNotice(String s) {

                }

                @Override
                public void onAccountChanged(AccountWebController.AccountViewCallback.AccountRequest aAccountRequest) {

                }

                @Override
                public void onForward(ForwardId forwardId, Object data) {
                    if(actionListener != null)
                    actionListener.onForward(forwardId, (String)data);
                }

                @Override
                public void refresh() {

                }

                @Override
                public void onLogin(String aPassword) {
                }

                @Override
                public void requestData(String command, CommandCallback aNotifier) {
                }

                @Override
                public void requestDataAsync(String command, CommandCallback callback) {

                }

                @Override
                public void showError(String error) {

                }

                @Override
                public void setSymbols(String[] strings) {

                }

            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webView.initPage(webView, accountKey);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 去掉本機 billing 路徑後，以 $ 開頭者為頁面指令
                    String urlFlag = activity.getFilesDir().getPath() + "/billing/";
                    String command = url.substring(url.indexOf(urlFlag) + urlFlag.length());
                    if (command.startsWith("$")) {
                        boolean notInfo = !command.startsWith("$INFO");
                        if (handleScriptCommand(command, notInfo))
                            return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            this.container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // filterResult
        HashMap<String, String> table = webView.getFilterResult();
        table.put("IDNO", userGroup.getCurrentUser().getId());
        table.put("BID", userGroup.getCurrentUser().getDetailByType(accountIndex).getBranchId());
        table.put("ACC", userGroup.getCurrentUser().getDetailByType(accountIndex).getAccountNo());
        table.put("PWD", userGroup.getCurrentUser().getPassword());
    	
        return view;
    }

    protected void showConfirmDialog(Context aContext, View aView, String[] aInfo) {
        final Context context = aContext;
        final View view = aView;
        final String[] products = aInfo;
        new AlertDialog.Builder(hostActivity).setTitle(ACCInfo.getString("ORDER_ALERTPRICE_TITLE")).setView(view).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitOrder(context, view, products);
            }
        }).setNegativeButton(ACCInfo.getString("CANCEL"), null).show();
    }

	@Override
	public void onDestroy() {
		// The web view is released and its push listener unregistered before the base class is
		// destroyed, so the network manager no longer calls into a destroyed view.
		if(webView!=null){
			webView.release();
			if(NetworkManager.getInstance().containsPushListener(webView.pushListener)){
				NetworkManager.getInstance().removePushListener(webView.pushListener);
			}
		}
		super.onDestroy();
	}

    public void showProgress(){
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    protected void showActionPopup(String[] months, List<View> views, String[] StkData) {
        View view = LayoutInflater.from(hostActivity).inflate(LayoutIds.accounts_web_action_popup, null);
        view.setBackgroundColor(Color.BLACK);
        DratetoViewPager actionViewPager = (DratetoViewPager) view.findViewById(
                ViewIds.action_viewpager);
        pagerAdapter = new OrderPagerAdapter(hostActivity, months, views, StkData);
        actionViewPager.setAdapter(pagerAdapter);
        actionViewPager.setPagingEnabled(false);
        int tabCount = pagerAdapter.getCount();
        if (accInfo.isOrderActionEnabled()) {
            for (int i = 0; i < tabCount; i++) {
                if (pagerAdapter.getPageTitle(i).equals("刪單"))
                    setupBestFiveSecond(pagerAdapter.getPages().get(i));
                else if (pagerAdapter.getPageTitle(i).equals("改量"))
                    setupBestFiveFirst(pagerAdapter.getPages().get(i));
            }
        }
        currentAction = StkData[1];
        this.tabLayout = (TabLayout) view.findViewById(ViewIds.tabs);
        tabLayout.setupWithViewPager(actionViewPager);
        ((TextView) view.findViewById(ViewIds.tv_title)).setText(orderFrame.getCurrentTitle());
        ((TextView) view.findViewById(ViewIds.tv_acc)).setText("帳號：" + orderFrame.getAccountText());
        String showData = ((TextView) pagerAdapter.getPages().get(0).findViewById(ViewIds.TV_Data)).getText().toString();
        ((TextView) view.findViewById(ViewIds.TV_Notice)).setText(showData);

        LinearLayout bottomLayout = (LinearLayout) view.findViewById(ViewIds.bottomLayout);
        bottomLayout.setVisibility(View.VISIBLE);

        float textSize = DisplayUtil.spToPx(hostActivity, 18);
        ((TextView) view.findViewById(ViewIds.tv_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) view.findViewById(ViewIds.tv_acc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) view.findViewById(ViewIds.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((Button) view.findViewById(ViewIds.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = tabLayout.getSelectedTabPosition();
                EditText editText = pagerAdapter.getPages().get(index).findViewById(ViewIds.ET_ChangePrice);
                String modifyPrice = null;
                if(editText != null)
                {
                    modifyPrice = editText.getText().toString();
                }
                pagerAdapter.handleOrderAction(index, modifyPrice);
                actionPopup.dismiss();
            }
        });

        ((Button) view.findViewById(ViewIds.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
            }
        });

        actionPopup = new PopupWindow(hostActivity);
        actionPopup.setContentView(view);
        actionPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        actionPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        actionPopup.setFocusable(true);
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (NetworkManager.getInstance().containsPushListener(pushListener)) {
                    NetworkManager.getInstance().removePushListener(pushListener);
                    currentAction = null;
                    stockItem = null;
                }
            }
        });
        actionPopup.showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onDestroyView() {
        if (NetworkManager.getInstance().containsPushListener(this.webView.pushListener)) {
            NetworkManager.getInstance().removePushListener(this.webView.pushListener);
        }
        super.onDestroyView();
    }

    public void releaseTpListener() {
        if (webView != null && NetworkManager.getInstance().containsPushListener(webView.pushListener))
            NetworkManager.getInstance().removePushListener(webView.pushListener);
    }

    /**
     * Handler "what" codes. MESSAGE_SHOW_ALERT_DIALOG shows the message in an alert dialog; MESSAGE_SHOW_LONG_TOAST
     * shows it as a long toast, used e.g. when the password field was left empty.
     */
    private static final int MESSAGE_SHOW_ALERT_DIALOG = 1;
    private static final int MESSAGE_SHOW_LONG_TOAST = 2;

    /**
     * 送出委託單
     *
     * @param strData       委託資料
     * @param viewAlterText 密碼輸入畫面
     */
    public void submitOrder2(String[] strData, View viewAlterText) {
        // Every password key in this method is built from the current user's uid, so a stored
        // password belongs to one uid only.
        String strUid = userGroup.getCurrentUser().getUid();
        String tpwdKey = PrefStore.buildKey("TWPD", strUid);

        // 交易密碼
        EditText etTPWD;
        if (accInfo.isLongTouchShowPw) {
            etTPWD = (EditText) viewAlterText.findViewById(ViewIds.et_show_mp);
        } else {
            etTPWD = (EditText) viewAlterText.findViewById(ViewIds.ET_TPWD);
        }

        // 是否記錄密碼
        CheckBox checkBox = (CheckBox) viewAlterText.findViewById(ViewIds.CB_TPWD);
        // 是否已有記錄的密碼
        boolean isPINHidden = CertificateUtils.hasCert(activity9, PrefStore.buildKey("TWPD", strUid));

        // 檢查是否需要交易密碼
        int isNeedTPWD = (TPParameters.getInstance().getTradePasswordMode() != 0 && !isPINHidden) ? 1 : 0;
        // 檢查是否需要憑證密碼
        int isNeedCAPWD = (TPParameters.getInstance().getCAPWD() != 0) ? 1 : 0;

        // 如果不需要密碼或是密碼欄位不為空值才執行
        if ((isNeedTPWD == 0 && isNeedCAPWD == 0) || etTPWD.getText().length() > 0) {
            // When both modes are on and no password is stored, only this branch runs. The typed
            // text is then handled as a trade password and never compared with the certificate
            // password.
            if (isNeedTPWD != 0) {
                // 記錄密碼
                if (checkBox != null && checkBox.isChecked()) {
                    // 儲存交易密碼
                    byte[] tpwdData = etTPWD.getText().toString().getBytes();
                    // Saved under tpwdKey as the platform-default bytes of the typed text.
                    // Unchecking the box clears any earlier saved value.
                    CertificateUtils.saveCertData(activity9, tpwdKey, tpwdData);
                } else {
                    // 清除交易密碼
                    CertificateUtils.clearCertData(activity9, tpwdKey);
                }
            } else if (isNeedCAPWD != 0) {
                // 檢查憑證密碼是否正確
                String strCAPWD = CertificateUtils.getCertFields(activity9, brokerId, userGroup.getCurrentUser().getUid())[1];
                // Compared untrimmed, so leading or trailing spaces make the check fail.
                boolean isCAPWDMatch = etTPWD.getText().toString().equals(strCAPWD);
                if (!isCAPWDMatch) {
                    // 密碼若是不正確,則顯示錯誤訊息
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
                    return;
                }

                // 記錄密碼
                if (checkBox != null && checkBox.isChecked()) {
                    // 儲存憑證密碼
                    userGroup.getCurrentUser().setCaPassword(etTPWD.getText().toString());
                }
            }

            TradeInfo item = new TradeInfo();
            item.setHid(strData[1]);
            item.setStockId(strData[2]);
            item.setOrderQty(strData[3]);
            item.setClientQty(strData[3]);
            item.setShareUnit(strData[4]);
            item.setDt(strData[6]);
            item.setDb(strData[7]);

            // With qty mode 0 the quantity goes out in shares. Otherwise it is converted to lots,
            // except an odd-lot amount below one unit is sent unchanged.
            if (TPParameters.getInstance().getUNIT() == 0) {
                item.setQuantity(strData[3]);
            } else {
                if (Integer.parseInt(strData[3]) < Integer.parseInt(strData[4])) {
                    item.setQuantity(strData[3]);
                } else {
                    // Integer division drops any remainder: 2500 shares with unit 1000 gives "2".
                    // A unit of 0 throws ArithmeticException, and a non-numeric field throws
                    // NumberFormatException.
                    item.setQuantity(String.valueOf(Integer.parseInt(strData[3]) / Integer.parseInt(strData[4])));
                }
            }

            if (etTPWD != null) {
                item.setTradePassword(etTPWD.getText().toString().trim());
            }
            // Runs after the typed password is set, so a stored password always wins over whatever
            // is in the field.
            if (isPINHidden) {
                item.setTradePassword(FileStorage.decode(CertificateUtils.loadCertBytes(activity9, PrefStore.buildKey("TWPD", strUid))));
            }
            if (TPParameters.getInstance().isCERT64()) {
                item.setCertificate(AccountFilterHelper.fetchCertificate(activity9, userGroup.getCurrentUser()));
            }

            item.setAccount(CertHelper.getOu(activity9, brokerId, strUid));

            // Only accounts flagged for certificate signing get a signature. All other accounts go
            // straight to building the request with the password alone.
            if (userGroup.getCurrentUser().getSelectedAccount().isNeedCA()) {
                app.util.CertHelper.loadCert(activity9, brokerId, strUid);
                Hashtable<String, String> certData = TPParameters.getInstance().getRAWSD();
                // If building the XML throws, xml stays "" and is still passed to signAndSubmit.
                // Only its false result stops the order.
                String xml = "";

                // A missing or empty order template selects the per-broker OrderRequestBuilder
                // path below instead of the XML path.
                if (certData != null &&
                        !TPParameters.getInstance().getRAWSD().isEmpty()) {
                    certData = TPParameters.getInstance().getRAWSD();

                    // fillCertData returns the map that is used from here on. Its result replaces
                    // certData.
                    certData = app.util.PrefStore.fillRawMap(activity9,
                            certData,
                            item,
                            userGroup.getCurrentUser(),
                            brokerId,
                            channelId,
                            branchNo,
                            deviceId,
                            accountNo,
                            requestId);

                    try {
                        xml = TPParameters.getInstance().formatRAWSD(certData);
                    } catch (Exception e) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                        e.printStackTrace();
                    }

                    // A failed signature returns without submitting. signAndSubmit is expected to
                    // report the failure itself.
                    boolean isSigned = signAndSubmit(item, xml);
                    if (!isSigned) {
                        return;
                    }
                } else {
                    OrderParams item3 = new OrderParams();
                    item3.setHid(userGroup.getCurrentUser().getSelectedAccount().getHid());
                    item3.setAccountNo(userGroup.getCurrentUser().getSelectedAccount().getAc());
                    item3.setAccountId(userGroup.getCurrentUser().getSelectedAccount().getAccountId());
                    item3.setLoginId(userGroup.getCurrentUser().getUid());
                    item3.setUpBid(userGroup.getCurrentUser().getUpBid());

                    item3.setDt(strData[6]);
                    item3.setDb(strData[7]);

                    if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                        // Action 3 is used for a new order here; the alter path uses action 2.
                        item3.setAction(3);
                        item3.setOrderId(item.getOrderNo());

                        // 委託方向
                        item3.setDirection(strData[12].equals("B") ? 65 : 66);

                        // 市場別
                        item3.setTradeKind(strData[9].equals("0") ? 33 : strData[9].equals("3") ? 34 : 35);

                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[13]);

                        // 價格註記
                        String strPRC_FLG = strData[10];
                        // Only an empty flag sends the entered price. "L", "-" and "H" send price
                        // "0" with their own flag. Any other flag sends price "0" and leaves the
                        // price flag unset.
                        if (strPRC_FLG.equals("")) {
                            item3.setPriceFlag(52);
                            item3.setPrice(strData[11]);// 價格
                        } else {
                            if (strPRC_FLG.equals("L")) {
                                item3.setPriceFlag(51);
                            } else if (strPRC_FLG.equals("-")) {
                                item3.setPriceFlag(50);
                            } else if (strPRC_FLG.equals("H")) {
                                item3.setPriceFlag(49);
                            }
                            item3.setPrice("0");// 價格
                        }
                        if (item3.getMarketType().equals("S_MARKET_SHARE")) {
                            item3.setQuantity(Integer.parseInt(item.getQuantity()));
                        } else {
                            item3.setQuantity(Integer.parseInt(item.getQuantity()));
                        }
                    } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                        item3.setMarketType(strData[8]);
                        item3.setQuantity(Integer.parseInt(item.getQuantity()));
                        item3.setLotSize(Integer.parseInt(strData[4]));
                        item3.setMarketId(userGroup.getCurrentUser().getSelectedAccount().getMarketId());
                    } else if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[9]);
                    } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                        item3.setPhone(userGroup.getCurrentUser().getPhone());
                        item3.setParam2(strData[8]);
                        item3.setParam3(strData[9]);
                        item3.setParam4(strData[10]);

                        // 委託單類別
                        if (strData[12].equals("3")) {
                            item3.setOrderCategory("06");
                        } else {
                            item3.setOrderCategory("01");
                        }

                        // 交易市場別
                        if (strData[13].equals("1")) {
                            item3.setMarketType("S_MARKET_NORMAL");
                        } else if (strData[13].equals("2")) {
                            item3.setMarketType("S_MARKET_SHARE");
                        } else if (strData[13].equals("3")) {
                            item3.setMarketType("S_MARKET_AFTER");
                        }
                    } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                        item3.setPrice(strData[9]);
                        item3.setDt(strData[6]);
                        item3.setDb(strData[8]);
                        // For this broker the quantity sent is the lot quantity plus strData[10].
                        // For example, 2 and "5" give 7.
                        item3.setQuantity(Integer.parseInt(item.getQuantity()) + Integer.parseInt(strData[10]));
                    } else if (brokerId.toUpperCase(Locale.US).equals("SLS")) {
                        item3.setDt(strData[8]);
                        item3.setDb(strData[9]);
                    } else if (brokerId.toUpperCase(Locale.US).equals("KTDS")) {
                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[9]);
                        item3.setDb(strData[10]);
                        item3.setDt(strData[11]);
                    } else if (brokerId.toUpperCase(Locale.US).equals("FSC")) {
                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[9]);
                        item3.setDb(strData[10]);
                        item3.setDt(strData[11]);
                    }

                    // OrderRequestBuilder reads its input from this static field, so it must be
                    // assigned right before build. Another build in between would change what is
                    // signed.
                    OrderRequestBuilder.currentOrder = item3;
                    // ret[0] is the text to sign; the DCN branch also reads ret[1] as encoded
                    // certificate data. "2" selects the new-order form; the alter path passes "3".
                    String[] ret = OrderRequestBuilder.buildRequests(activity9,
                            brokerId,
                            "2",
                            requestId);

                    Base64Codec myBase64Codec = new Base64Codec();
                    item.setCn(app.util.CertHelper.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid())); // CN
                    item.setSerialNumber(app.util.CertHelper.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid())); // serialNumber
                    item.setAccount(CertHelper.getOu(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    // This comparison is case-sensitive, unlike the toUpperCase checks above. Only
                    // an exact "DCN" takes this branch.
                    if (brokerId.equals("DCN")) {
                        // This changes the shared TPParameters singleton, so the cert type stays 0
                        // for later orders too.
                        TPParameters.getInstance().setP7(0);
                        // For DCN the serial number is stored as Cn and the CN goes into the cert
                        // name, overriding the values set just above.
                        item.setCn(app.util.CertHelper.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                        item.setCaCommonName(app.util.CertHelper.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid()));

                        // The certificate is decoded from the FileStorage form and re-encoded with
                        // Base64Codec before being attached.
                        byte[] baDer = FileStorage.hexToBytes(ret[1]);
                        item.setCert(myBase64Codec.encode(baDer));

                        app.util.CertHelper.loadCert(activity9, brokerId, userGroup.getCurrentUser().getUid());

                        try {
                            item.setSign(app.util.CertSignFacade.signSafe(activity9, brokerId, userGroup.getCurrentUser().getUid(),
                                    ret[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.log("S2=pid==" + brokerId + "\n" +
                                    "uid==" +
                                    "\n" +
                                    "data==" + ret[0] +
                                    "\n" + requestId + "\n" +
                                    e.getMessage());
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                            return;
                        }
                    } else {
                        // The text is replaced before signing, so the signature covers the
                        // converted text, not what the builder produced.
                        ret[0] = app.util.BaseFragment.applyRawDecode(item, ret);

                        app.util.CertHelper.loadCert(activity9, brokerId, userGroup.getCurrentUser().getUid());
                        try {
                            item.setSign(app.util.CertSignFacade.signData(activity9,
                                    brokerId,
                                    userGroup.getCurrentUser().getUid(),
                                    ret[0],
                                    TPParameters.getInstance().getSignType() == 1));

                            DebugLog.log("S2=pid==" + brokerId +
                                    "\n" +
                                    "uid==" + userGroup.getCurrentUser().getUid() +
                                    "\n" +
                                    "data==" + ret[0] +
                                    "\n" +
                                    "sign==" + item.getSign() +
                                    "\n" + requestId);
                        } catch (Exception e) {
                            DebugLog.log("S2=pid==" + brokerId +
                                    "\n" +
                                    "uid==" + userGroup.getCurrentUser().getUid() +
                                    "\n" +
                                    "data==" + ret[0] +
                                    "\n" + requestId +
                                    "\n" + e.getMessage());
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                            return;
                        }
                    }
                }
            }

            // 產生委託資料
            String strMsg = TradeRequestBuilder.buildW2001Request(userGroup.getCurrentUser(),
                    item,
                    branchNo,
                    accountNo,
                    requestId,
                    channelId);
            // The request text is converted only once, right before it is sent.
            strMsg = convertText(strMsg);
            submitAlterRequest(strMsg, null);
        } else {
            // Shown when a password is required but the field is empty; nothing is submitted.
            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
        }
    }

    /**
     * Safe to call before the bar exists or while it is hidden. INVISIBLE keeps the layout space.
     */
    public void hideProgress() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    // -------------------- Message handling --------------------
    public void dispatchMessage(String response, String str_function) {
        // Checked in order: a "FUN=" command runs in the order frame, a "$" script command is
        // handled locally, and only a plain function with a non-empty response reaches
        // processValue. An empty response with any other prefix is dropped.
        if (str_function.startsWith("FUN=")) {
            str_function = fillTemplate(str_function, new HashMap<>());
            // The filled command is kept so it can be read after runFunction returns.
            funResponse = str_function;
            orderFrame.checkCredentials(str_function, "\u8655\u7406\u4e2d...");
        } else if (str_function.startsWith("$")) {
            // Only commands starting with "$INFO" pass false; every other "$" command passes true.
            handleScriptCommand(str_function, str_function.startsWith("$INFO") ? false : true);
        } else if (!TextUtils.isEmpty(response)) {
            processValue(response, str_function);
        }
    }

    // -------------------- Networking --------------------
    public void submitAlterOrder(View view, String[] strData) {
        int lotSize = Integer.parseInt(strData[4]);
        // A remaining quantity below one unit is an odd-lot order. Its count is then taken as
        // shares and never multiplied by the unit.
        boolean is_PartialCancel = (Integer.parseInt(strData[3]) < lotSize) ? true
                : false;

        int nLimit = adjustPageIndex(Integer.parseInt(strData[3]),
                lotSize);
        String strUid = userGroup.getCurrentUser().getUid();
        String tpwdKey = PrefStore.buildKey("TWPD", strUid);

        // 是否記錄密碼
        CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
        // 交易密碼
        EditText etTPWD;
        // In long-touch mode the plain field is hidden and the eye-toggle field is read instead.
        // Both paths must read the same view that was shown to the user.
        if (accInfo.isLongTouchShowPw) {
            view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            etTPWD = (EditText) view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            etTPWD = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }

        boolean isPINHidden = CertificateUtils.hasCert(activity9, PrefStore.buildKey("TWPD", strUid));
        // 需要密碼時,密碼欄位不可為空值
        if (((TPParameters.getInstance().getTradePasswordMode() != 0 && !isPINHidden))
                || TPParameters.getInstance().getCAPWD() != 0) {
            // Unlike submitOrder2, an empty field is rejected before any password is saved or
            // cleared.
            if (etTPWD.getText().length() <= 0) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
                return;
            }
        }

        // 檢查是否需要交易密碼
        if (TPParameters.getInstance().getTradePasswordMode() != 0 && !isPINHidden) {
            // 記錄密碼
            if (checkBox != null && checkBox.isChecked()) {
                // 儲存交易密碼
                CertificateUtils.saveCertData(activity9, tpwdKey, etTPWD.getText().toString().getBytes());
            } else {
                // 清除交易密碼
                CertificateUtils.clearCertData(activity9, tpwdKey);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            // 檢查憑證密碼是否正確
            String strCAPWD = CertificateUtils.getCertFields(activity9, brokerId, userGroup.getCurrentUser().getUid())[1];
            boolean isCAPWDMatch = etTPWD.getText().toString().equals(strCAPWD);
            if (!isCAPWDMatch) {
                // 密碼若是不正確,則顯示錯誤訊息
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
                return;
            }
            // 記錄密碼
            if (checkBox != null && checkBox.isChecked()) {
                // 儲存憑證密碼
                userGroup.getCurrentUser().setCaPassword(etTPWD.getText().toString());
            }
        }

        EditText etAltertCount = (EditText) view.findViewById(ViewIds.ET_Alter);
        String strAlterCount = etAltertCount.getText().toString().trim();
        // The empty check comes first so parseInt never sees "". Non-numeric text still throws
        // NumberFormatException.
        if (strAlterCount.equals("") ||
                Integer.parseInt(strAlterCount) <= 0 ||
                Integer.parseInt(strAlterCount) > nLimit) {
            Toast.makeText(activity9, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        TradeInfo item = new TradeInfo();
        item.setHid(strData[1]);
        item.setStockId(strData[2]);
        item.setOrderQty(strData[3]);
        item.setShareUnit(strData[4]);
        item.setDt(strData[6]);
        item.setDb(strData[7]);

        if (etTPWD != null) {
            item.setTradePassword(etTPWD.getText().toString().trim());
        }
        if (isPINHidden) {
            item.setTradePassword(FileStorage.decode(CertificateUtils.loadCertBytes(activity9, PrefStore.buildKey("TWPD", strUid))));
        }

        // Odd-lot: the count is sent as shares unchanged.
        if (is_PartialCancel) {
            item.setQuantity(String.valueOf(Integer.parseInt(strAlterCount)));
            item.setClientQty(String.valueOf(Integer.parseInt(strAlterCount)));
        } else {
            int __cnt = Integer.parseInt(strAlterCount);
            if (TPParameters.getInstance().getUNIT() == 0) {
                // With qty mode 0, lots are turned into shares: 3 lots with unit 1000 send 3000.
                __cnt = Integer.parseInt(strAlterCount) * Integer.parseInt(strData[4]);
            }
            item.setQuantity(String.valueOf(__cnt));
            item.setClientQty(String.valueOf(__cnt));
        }
        if (TPParameters.getInstance().isCERT64()) {
            item.setCertificate(AccountFilterHelper.fetchCertificate(activity9, userGroup.getCurrentUser()));
        }

        item.setAccount(CertHelper.getOu(activity9, brokerId, strUid));

        String xml = "";
        // strPKCS7 is never assigned here, so the success log always prints "null".
        String strPKCS7 = null;
        if (userGroup.getCurrentUser().getSelectedAccount().isNeedCA()) {
            // Unlike the new-order path, a missing or empty template here selects the
            // OrderRequestBuilder branch, and a present one selects XML.
            if (TPParameters.getInstance().getRAWSS() == null ||
                    TPParameters.getInstance().getRAWSS().isEmpty()) {
                OrderParams orderParams = new OrderParams();
                orderParams.setHid(userGroup.getCurrentUser().getSelectedAccount().getHid());
                orderParams.setAccountNo(userGroup.getCurrentUser().getSelectedAccount().getAc());
                orderParams.setAccountId(userGroup.getCurrentUser().getSelectedAccount().getAccountId());
                orderParams.setLoginId(userGroup.getCurrentUser().getUid());
                orderParams.setUpBid(userGroup.getCurrentUser().getUpBid());
                orderParams.setDt(strData[6]);
                orderParams.setDb(strData[7]);

                if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                    // 改單
                    orderParams.setAction(2);
                    orderParams.setOrderId(item.getOrderNo());

                    // 委託方向
                    orderParams.setDirection(strData[12].equals("B") ? 65 : 66);

                    // 市場別
                    orderParams.setTradeKind(strData[9].equals("0") ? 33 : strData[9].equals("3") ? 34 : 35);

                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[13]);

                    // 價格註記
                    String strPRC_FLG = strData[10];
                    if (strPRC_FLG.equals("")) {
                        orderParams.setPriceFlag(52);
                        orderParams.setPrice(strData[11]);// 價格
                    } else {
                        if (strPRC_FLG.equals("L")) {
                            orderParams.setPriceFlag(51);
                        } else if (strPRC_FLG.equals("-")) {
                            orderParams.setPriceFlag(50);
                        } else if (strPRC_FLG.equals("H")) {
                            orderParams.setPriceFlag(49);
                        }
                        orderParams.setPrice("0");// 價格
                    }

                    if (orderParams.getMarketType().equals("S_MARKET_SHARE")) {
                        // Only the share market sets a market id; both branches send the same
                        // quantity.
                        orderParams.setMarketId(item.getClientNumerator());
                        orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                    } else {
                        orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                    }
                } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                    orderParams.setMarketType(strData[8]);
                    orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                    orderParams.setLotSize(Integer.parseInt(strData[4]));
                    orderParams.setMarketId(userGroup.getCurrentUser().getSelectedAccount().getMarketId());
                } else if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                    orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                } else if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                    // DCN replaces the item quantity with remaining minus entered plus
                    // strData[10]. For example, 5000 - 2000 + 0 = 3000. Because item is changed,
                    // the submitted request carries this value too.
                    item.setQuantity(String.valueOf((Integer.parseInt(strData[3]) - Integer
                            .parseInt(item.getQuantity())) + Integer.parseInt(strData[10])));
                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[9]);
                    orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                    orderParams.setPhone(userGroup.getCurrentUser().getPhone());
                    orderParams.setParam2(strData[8]);
                    orderParams.setParam3(strData[9]);
                    orderParams.setParam4(strData[10]);
                    orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                    // 委託單類別
                    if (strData[12].equals("3")) {
                        orderParams.setOrderCategory("06");
                    } else {
                        orderParams.setOrderCategory("01");
                    }

                    // 交易市場別
                    if (strData[13].equals("1")) {
                        orderParams.setMarketType("S_MARKET_NORMAL");
                    } else if (strData[13].equals("2")) {
                        orderParams.setMarketType("S_MARKET_SHARE");
                    } else if (strData[13].equals("3")) {
                        orderParams.setMarketType("S_MARKET_AFTER");
                    }
                } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                    orderParams.setDt(strData[6]);
                    orderParams.setDb(strData[8]);
                    orderParams.setPrice(strData[9]);
                    orderParams.setQuantity(Integer.parseInt(item.getQuantity()) + Integer.parseInt(strData[10]));
                } else if (brokerId.toUpperCase(Locale.US).equals("SLS")) {
                    orderParams.setDt(strData[8]);
                    orderParams.setDb(strData[9]);
                    orderParams.setQuantity(Integer.parseInt(item.getQuantity()));
                } else if (brokerId.toUpperCase(Locale.US).equals("KTDS")) {
                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[9]);
                    orderParams.setDb(strData[10]);
                    orderParams.setDt(strData[11]);
                    // Same formula with strData[12], but only the signed parameters change; item
                    // keeps the entered quantity. For example, 5000 - 2000 + 0 = 3000.
                    orderParams.setQuantity(Integer.parseInt(strData[3]) - Integer.parseInt(item.getQuantity()) + Integer.parseInt(strData[12]));
                } else if (brokerId.toUpperCase(Locale.US).equals("FSC")) {
                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[9]);
                    orderParams.setDb(strData[10]);
                    orderParams.setDt(strData[11]);
                    orderParams.setQuantity(Integer.parseInt(strData[3]) - Integer.parseInt(item.getQuantity()) + Integer.parseInt(strData[12]));
                }

                // Static input for build, as in submitOrder2. "3" selects the alter form.
                OrderRequestBuilder.currentOrder = orderParams;
                String[] ret = OrderRequestBuilder.buildRequests(activity9,
                        brokerId,
                        "3",
                        requestId);

                Base64Codec myBase64Codec = new Base64Codec();
                item.setCn(app.util.CertHelper.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid())); // CN
                item.setSerialNumber(app.util.CertHelper.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid())); // serialNumber
                item.setAccount(CertHelper.getOu(activity9, brokerId, userGroup.getCurrentUser().getUid()));

                // Exact-case comparison; the same DCN handling as in submitOrder2, including the
                // shared cert type change.
                if (brokerId.equals("DCN")) {
                    TPParameters.getInstance().setP7(0);
                    item.setCn(app.util.CertHelper.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    item.setCaCommonName(app.util.CertHelper.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid()));

                    byte[] baDer = FileStorage.hexToBytes(ret[1]);
                    item.setCert(myBase64Codec.encode(baDer));
                    app.util.CertHelper.loadCert(activity9, brokerId, userGroup.getCurrentUser().getUid());
                    try {
                        item.setSign(app.util.CertSignFacade.signSafe(activity9, brokerId, userGroup.getCurrentUser().getUid(),
                                ret[0]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.log("S2=pid==" + brokerId + "\n" + "uid==" + "\n"
                                + "rawData==" + ret[0] + "\r\n" + requestId
                                + "\r\n" + e.getMessage());
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }

                } else {
                    // As in submitOrder2, this converts and signs the builder output ret.
                    ret[0] = app.util.BaseFragment.applyRawDecode(item, ret);
                    app.util.CertHelper.loadCert(activity9, brokerId, userGroup.getCurrentUser().getUid());
                    try {
                        item.setSign(app.util.CertSignFacade.signData(activity9,
                                brokerId,
                                userGroup.getCurrentUser().getUid(),
                                ret[0],
                                TPParameters.getInstance().getSignType() == 1));

                        DebugLog.log("S2=pid==" + brokerId
                                + "\n"
                                + "uid==" + userGroup.getCurrentUser().getUid()
                                + "\n"
                                + "rawData==" + ret[0]
                                + "\n"
                                + "sign==" + item.getSign()
                                + "\r\n"
                                + requestId
                                + "\r\n"
                                + strPKCS7);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.log("S2=pid==" + brokerId
                                + "\n"
                                + "uid==" + userGroup.getCurrentUser().getUid()
                                + "\n"
                                + "rawData==" + ret[0]
                                + "\r\n"
                                + requestId
                                + "\r\n"
                                + e.getMessage());
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            } else {
                // xml方式
                Hashtable<String, String> certData = TPParameters.getInstance().getRAWSS();
                // The XML path always fills the template, with no per-broker branching.
                certData = app.util.PrefStore.fillRawMap(activity9,
                        certData,
                        item,
                        userGroup.getCurrentUser(),
                        brokerId,
                        channelId,
                        branchNo,
                        deviceId,
                        accountNo,
                        requestId);
                try {
                    xml = TPParameters.getInstance().formatRAWSS(certData);
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, e.getMessage()));
                    e.printStackTrace();
                }

                // When signing fails nothing is submitted; a failed XML build still reaches this
                // call with xml "".
                boolean isSigned = signAndSubmit(item, xml);
                if (!isSigned) {
                    return;
                }
            }
        }

        // 產生委託資料
        String strMsg = TradeRequestBuilder.buildW2002Request(userGroup.getCurrentUser(),
                item,
                branchNo,
                accountNo,
                requestId,
                channelId);
        // Converted the same way as new orders before sending.
        submitAlterRequest(convertText(strMsg), null);
    }
	private Activity hostActivity;
	private ImageView iconView;
	private AccountHelper.AccountActionListener accountListener;

	/**
	 * 下單
	 */
	public void submitOrder(Context context,View arrange, String[] orderData) {
		String TWPDPWD = PrefStore.makeKey("TWPD",userGroup.getCurrentUser().getUid());
		CheckBox btn_TPWD = (CheckBox) arrange.findViewById(ViewIds.CB_TPWD);
		EditText TPWD = findPasswordField(arrange);
		//這邊檢查本機是否已存放憑證
		boolean hasCert = CertificateUtils.hasCertificate(context, brokerId, userGroup.getCurrentUser().getUid());
		//如果沒有憑證並且系統要求驗證交易密碼 , 或者系統要求驗證身分 , 並且交易密碼欄位為空 , 則顯示提示
		if (((TPParameters.getInstance().getTPWD()!=0 && !hasCert) || (TPParameters.getInstance().getCAPWD()!=0)) && TPWD.getText().length()<=0) {
			messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
		} else {
			//驗證輸入內容, 輸入錯誤時送出提示訊息
			if (TPParameters.getInstance().getTPWD() != 0 && !hasCert) {//交易密碼
				if (btn_TPWD != null && btn_TPWD.isChecked()) {
					CertificateUtils.saveCertData(activity,TWPDPWD, TPWD.getText().toString().getBytes());
				} else {
					CertificateUtils.clearCertData(activity,TWPDPWD);
				}
			} else if (TPParameters.getInstance().getCAPWD() != 0) {
				// The CA password must equal the stored certificate id for this pid and uid, or
				// the order is rejected.
				if (!TPWD.getText().toString().equals(CertificateUtils.getCertId(activity,accInfo.getPid(),userGroup.getCurrentUser().getUid()))) {
					messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("A_CAPWD_W")));
					return;
				}
				if (btn_TPWD != null && btn_TPWD.isChecked()) {
					userGroup.getCurrentUser().setCaPassword(TPWD.getText().toString());
				}
			}
			// Price keywords map to order codes: market to M, range market to N, and limit down,
			// flat and limit up to #1, #5 and #9. Any other text must parse as a non-negative
			// number. Non-numeric text makes parseDouble throw.
			String ET_ChangePrice = ((EditText) arrange.findViewById(ViewIds.ET_ChangePrice)).getText().toString().trim();
			if (ET_ChangePrice.equals("市價")) {
				ET_ChangePrice = "M";
			} else if (ET_ChangePrice.equals("範圍市價")) {
				ET_ChangePrice = "N";
			} else if (ET_ChangePrice.equals("跌停")) {
				ET_ChangePrice = "#1";
			} else if (ET_ChangePrice.equals("平盤")) {
				ET_ChangePrice = "#5";
			} else if (ET_ChangePrice.equals("漲停")) {
				ET_ChangePrice = "#9";
			} else if (ET_ChangePrice.length()<=0 || Double.parseDouble(ET_ChangePrice)<0) {
				messageHandler.sendMessage(
						messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("FO_ALERTPRICE_W")));
				return ;
			}

			String OrderConfirmStr = "";
			if (ET_ChangePrice.equals("")) {
				messageHandler
						.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_LONG_TOAST, ACCInfo.getMessage("FO_ALERTPRICE_W")));
			} else {
				TradeInfo tradeInfo = new TradeInfo();
				tradeInfo.setStockId(orderData[1]);
				tradeInfo.setStockName(orderData[2]);
				tradeInfo.setRemainVolume(orderData[3]);
				tradeInfo.setOrderVolume(orderData[4]);
				tradeInfo.setOrderNo(orderData[8]);
				tradeInfo.setOrderDate(orderData[9]);
				tradeInfo.setOrderTime(orderData[10]);
				tradeInfo.setPrice(ET_ChangePrice);
				if (TPWD != null) {
					tradeInfo.setTradePassword(TPWD.getText().toString().trim());
				}
				// With a stored certificate, the saved TWPD value overrides whatever was typed
				// into the field.
				if (hasCert) {
					tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(activity,PrefStore.makeKey("TWPD",userGroup.getCurrentUser().getUid()))));
				}

				if (TPParameters.getInstance().isCERT64()) {
					tradeInfo.setCert(AccountFilterHelper.fetchCertificate(activity,userGroup.getCurrentUser()));
				}
				tradeInfo.setCertOu(CertHelper.getOu(activity,accInfo.getPid(),userGroup.getCurrentUser().getUid()));

				// The session id is "G:" plus the pid plus the current session id.
				String S2_SessionID = "G:" + ACCInfo.getInstance().getPid() + CommonInfo.getSessionId();
				// The CA-signed path takes the S2 template when one is configured and non-empty.
				// Otherwise it builds a PageState-based request and signs its first element.
				if (userGroup.getCurrentUser().getCurrentDetail().isNeedCA()) {
					if(TPParameters.getInstance().getRAWSP()!=null && !TPParameters.getInstance().getRAWSP().isEmpty()){
						Hashtable S2_Data = TPParameters.getInstance().getRAWSP();
						Hashtable<String, String> S2 = app.util.PrefStore.fillRawMap(activity,S2_Data, tradeInfo, userGroup.getCurrentUser(), accInfo.getPid(), "G:" + accInfo.getPid(), S2_SessionID, CommonInfo.getAccountName(), DeviceConfig.appCode,  CommonInfo.lastUpdate);
						try{
							OrderConfirmStr = TPParameters.getInstance().formatRAWSP(S2);
						}catch(Exception ex){
							messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ex.getMessage()));
							ex.printStackTrace();
							return;
						}
						if (!signAndSubmit(tradeInfo,OrderConfirmStr)) {
							return;
						}
					} else {
						OrderParams currentOrderTemp = new OrderParams();
						currentOrderTemp.setBrokerId(userGroup.getCurrentUser().getCurrentDetail().getBrokerId());
						currentOrderTemp.setBranchId(userGroup.getCurrentUser().getCurrentDetail().getBranchNo());
						currentOrderTemp.setAccountNo(userGroup.getCurrentUser().getCurrentDetail().getAccountNo());
						currentOrderTemp.setLoginId(userGroup.getCurrentUser().getUid());
						currentOrderTemp.setUserName(userGroup.getCurrentUser().getUserName());
						currentOrderTemp.setOrderDate(orderData[9]);
						currentOrderTemp.setOrderTime(orderData[10]);
						currentOrderTemp.setPrice(ET_ChangePrice);
						currentOrderTemp.setLoginId(userGroup.getCurrentUser().getLoginId());
						currentOrderTemp.setOrderNo(orderData[8]);
						currentOrderTemp.setOrigDate(orderData[9]);
						currentOrderTemp.setOrigTime(orderData[10]);

						// Field 12 equal to "3" selects trade kind 06; every other value selects
						// 01.
						if (orderData[12].equals("3")){
							currentOrderTemp.setTradeKind(6);
						}else{
							currentOrderTemp.setTradeKind(1);
						}

						// Field 13 values 1, 2 and 3 map to normal, share and after-hours markets.
						// Any other value falls back to normal.
						if (orderData[13].equals("1")) {
							currentOrderTemp.setMarketType("S_MARKET_NORMAL");
						} else if (orderData[13].equals("2")) {
							currentOrderTemp.setMarketType("S_MARKET_SHARE");
						} else if (orderData[13].equals("3")) {
							currentOrderTemp.setMarketType("S_MARKET_AFTER");
						} else {
							currentOrderTemp.setMarketType("S_MARKET_NORMAL");
						}

						// The builder reads OrderRequestBuilder.currentOrder, so it must be assigned before
						// buildRequests is called.
						OrderRequestBuilder.currentOrder = currentOrderTemp;

						String[] requests2 = OrderRequestBuilder.buildRequests(activity,"G:" + accInfo.getPid(), "3", CommonInfo.lastUpdate);
						new Base64Codec();

						tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity,accInfo.getPid(), userGroup.getCurrentUser().getUid()));
						tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity,accInfo.getPid(), userGroup.getCurrentUser().getUid()));
						tradeInfo.setCertOu(CertHelper.getOu(activity,accInfo.getPid(),userGroup.getCurrentUser().getUid()));
						// The certificate serial, subject and OU are set before the decode, and
						// the decoded text replaces requests2[0] as the data to sign.
						requests2[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, requests2);
						CertHelper.updateOldCaFlag(activity,accInfo.getPid(), userGroup.getCurrentUser().getUid());
						try {
							String sign = CertSignFacade.signData(activity,accInfo.getPid(), userGroup.getCurrentUser().getUid(), requests2[0], TPParameters.getInstance().getP7()==1);
							tradeInfo.setSignature(sign);
							DebugLog.log("S2=pid==" + accInfo.getPid() + "\n" + "uid==" + userGroup.getCurrentUser().getUid() + "\n" + "data==" + requests2[0] + "\n" + "sign==" + tradeInfo.getSignature() + "\r\n"	+ CommonInfo.lastUpdate);
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.log("S2=pid==" + accInfo.getPid() + "\n" + "uid==" + userGroup.getCurrentUser().getUid() + "\n" + "data==" + requests2[0] + "\r\n"	+ requestId + "\r\n" + e.getMessage());
							messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
							return;
						}
					}
				}
				String sendData = TradeRequestBuilder.buildW2003Request(userGroup.getCurrentUser(), tradeInfo, branchNo, accountNo, requestId, channelId,userGroup.getUserAt(0).getUid());

				// The alter request is built from the current user and field values, converted,
				// and sent with no callback. Accounts without CA signing reach this point
				// unsigned.
				sendData = convertText(sendData);

				submitAlterRequest(sendData,null);
			}
		}
	}

	public void selectTab(int index) {
		// This assumes webView has already been set; otherwise the call fails.
		webView.sendFocusState(index);
	}

	public class OrderPagerAdapter extends PagerAdapter {
		private Context context;
		private String[] titles;
		private List<View> pages;
		private String[] rows;

		public OrderPagerAdapter(Context context, String[] titles, List<View> pages, String[] rows) {
			this.context = context;
			this.titles = titles;
			this.pages = pages;
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are kept in the list and only attached or detached from the container, so page
			// state survives paging.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		public List<View> getPages(){return pages;}

		public void addPage(View page){
			if(pages != null){
				// Once three pages exist, the third slot is replaced, so the list never grows past
				// three through this method. With fewer pages, the new page is appended.
				if(pages.size() == 3){
					pages.remove(2);
					pages.add(2, page);
				}else pages.add(page);
			}
		}

		/**
		 * 依選取的功能顯示確認對話框
		 */
		public void handleOrderAction(int position, String ET_ChangePrice) {
			String[] orderInfo = rows;

			// Rows longer than 10 are trimmed for delete and change-volume. The change-price entry
			// keeps the full row, because submitOrder reads indices 8 to 13 of the untrimmed
			// layout.
			if (rows.length > 10) {
				if (!ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(titles[position])) {
						orderInfo = trimOrderFields(rows);
				}
			}

			if ("刪單".equals(titles[position])) {
				showOrderActionDialog(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"), orderInfo[0], orderInfo, position, titles[position]);
			} else if ("改量".equals(titles[position])) {
				// Field 4 is the original volume and field 3 the remaining volume; both must be
				// integer text.
				int org = Integer.parseInt(orderInfo[4]);

				int remain = Integer.parseInt(orderInfo[3]);
				//剩餘量是否小於預叫量
				boolean flagVrcRati = remain < org;
				String alert = "";

				// SUBVOL chooses the label. 0 always shows the kept volume. 1 always shows the
				// volume to reduce. 2 shows the reduce label only when remaining is below the
				// original. 3 does the opposite. Other values leave the label empty.
				if(TPParameters.getInstance().getSUBVOL() !=0){
					if(TPParameters.getInstance().getSUBVOL() == 1){
						alert = "欲減量:";
					}else if(TPParameters.getInstance().getSUBVOL() == 2){
						if(!flagVrcRati)
							alert = "保留量:";
						else
							alert = "欲減量:";
					}else if(TPParameters.getInstance().getSUBVOL() == 3){
						if(flagVrcRati)
							alert = "保留量:";
						else
							alert = "欲減量:";
					}
				}else{
					alert = "保留量:";
				}


				String val = ((EditText) pagerAdapter.pages.get(position).findViewById(ViewIds.ET_Alter)).getText().toString().trim();
				showOrderActionDialog(ACCInfo.getMessage("DIALOG_ALTER_TITLE"), orderInfo[0]+"\n"+alert+val+"\n確定修改此筆委託?", orderInfo, position, titles[position]);
			} else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(titles[position])) {
				// A null price is shown as an empty string in the confirmation text.
				if(ET_ChangePrice==null) ET_ChangePrice = "";
				showOrderActionDialog(ACCInfo.getMessageOrDefault("DIALOG_CHANGE_PRICE_TITLE","改價確認"), orderInfo[0]+"\n"+"改後價:"+ ET_ChangePrice+"\n確定修改此筆委託?", orderInfo, position, titles[position]);
			}
		}
	}

	/**
	 * Builds a copy that drops input indices 6, 7 and 8 and shifts the rest down by three.
	 * Example: a 14-element row keeps 0–5, puts 9 and 10 at 6 and 7, and moves 11–13 to 8–10. The
	 * caller only passes rows longer than 10; a shorter input fails on index 9 or 10.
	 */
	public static String[] trimOrderFields(String[] cachedValue) {
		String[] orderOfValue = new String[cachedValue.length - 3];
		orderOfValue[0] = cachedValue[0];
		orderOfValue[1] = cachedValue[1];
		orderOfValue[2] = cachedValue[2];
		orderOfValue[3] = cachedValue[3];
		orderOfValue[4] = cachedValue[4];
		orderOfValue[5] = cachedValue[5];
		orderOfValue[6] = cachedValue[9];
		orderOfValue[7] = cachedValue[10];
		if (cachedValue.length > 11) {
			for (int i = 11; i < cachedValue.length; i++) {
				orderOfValue[i - 3] = cachedValue[i];
			}
		}
		return orderOfValue;
	}

	/**
	 * 做簽章
	 */
	public boolean signAndSubmit(TradeInfo tradeInfo, String data) {
		// This method signs with brokerId as the first certificate key, while the branch in
		// submitOrder uses accInfo.getPid().
		new Base64Codec();
		tradeInfo.setCertSerial(CertSignFacade.getCertSerial(hostActivity,brokerId, userGroup.getCurrentUser().getUid()));
		tradeInfo.setCertSubject(CertSignFacade.getCertSubject(hostActivity,brokerId, userGroup.getCurrentUser().getUid()));

		tradeInfo.setCertOu(CertHelper.getOu(hostActivity,brokerId,userGroup.getCurrentUser().getUid()));
		// When the append-null setting is non-zero, a NUL character is added to the data before
		// decoding and signing. The signed bytes then differ from the plain string.
		String willSignData = app.util.BaseFragment.decodeSingle(tradeInfo, TPParameters.getInstance().getAppendNull()!=0 ? data + "\0" : data);
		CertHelper.updateOldCaFlag(hostActivity,brokerId,userGroup.getCurrentUser().getUid());

		try {
			// The last argument selects P7 signing only when the P7 parameter is exactly 1. A
			// signing failure posts message 1 and returns false, so the caller stops before
			// building the request.
			String sign = CertSignFacade.signData(hostActivity,brokerId, userGroup.getCurrentUser().getUid(), willSignData, TPParameters.getInstance().getP7()==1);

			tradeInfo.setSignature(sign);
			return true;
		} catch (Exception e) {
			messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_SHOW_ALERT_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
		}
		return false;
	}
}
