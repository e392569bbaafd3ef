package com.drateto.trade.view;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import network.FeedHandler;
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

/**
 * 委託確認 View
 */
public class OrderConfirmView extends BaseFragment{
	
    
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
			libAdapter.handleAccountAction(type, value,brokerId);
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
    protected ActionPagerAdapter pagerAdapter;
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
						STKItem item =ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.data)).items.get(0);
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
								messageHandler.sendMessage(messageHandler.obtainMessage(1,accInfo.getMessage("O_STOCK_UNAVAILBLE")));
							}
						}else{
							// This branch runs when item is null as well as when it carries an
							// error, so item.error is only safe to read when item is not null.
							messageHandler.sendMessage(messageHandler.obtainMessage(1,item.error));
						}
					}else{
						messageHandler.sendMessage(messageHandler.obtainMessage(1,"查無此商品!"));
					}
				}else{
					messageHandler.sendMessage(messageHandler.obtainMessage(1,response.message));
				}			
			}

			@Override
			public void onDisconnect() {
				messageHandler.sendMessage(messageHandler.obtainMessage(1,"發送帳務電文逾時!"));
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

			if (!userInfo.getSavedPassword().equals("")) {
				input.setText(userInfo.getSavedPassword());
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
						      params = PrefStore.buildRawParams(activity9, params, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, accountNo, deviceId, requestId);
	
						      String signRaw = "";
						      try {
							      // If formatting fails, the error is shown and signRaw stays
							      // empty, but signAndSubmit is still called.
							      signRaw = TPParameters.getInstance().formatRAWAO(params);
						      } catch (Exception e) {
							      messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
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
		      userGroup.getCurrentUser(), tradeInfo, branchNo, deviceId, requestId, channelId);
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
			messageHandler.sendMessage(messageHandler.obtainMessage(1,accInfo.getMessage("ERR_SULIST_NULL")));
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
			callback.forward(forwardId, value);
		}
	}

	private FeedHandler pushListener = new FeedHandler() {
		
		@Override
		public void OnRealData(String market, String data, byte[] raw) {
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
		public void OnError(String id, String code) {
			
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
			
			case 1:{
				String errorMsg = (String) msg.obj;
				// getHostActivity supplies the dialog context, but the icon is loaded through
				// activity9, so both must be available.
				createDialogBuilder(getHostActivity())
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
			case 2:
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
}
