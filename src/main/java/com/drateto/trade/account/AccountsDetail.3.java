package com.drateto.trade.account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.SkinUtility;
import java.util.Hashtable;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ui.colors.ThemeColors;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

public class AccountsDetail extends BaseFragment implements
                                        TelegramListener,
                                        AccountDialog.ResultListener,
                                        IActiveMessage,
                                        AccountDialog.ConfirmListener,
                                        AccountDialog.CancelListener,
                                        AccountWebController.PageCommandListener,
                                        AccountWebController.PageLoadedListener,
                                        DialogHost.ConfirmListener {
	public static int activeListType = 2;
	public static String accountTitle;
	public static boolean popBackStack;
	protected UserGroup userGroup;
	protected ACCInfo accInfo;
	private TPLibAdapter tpLibAdapter;
	private AccountVariable accountVariable;
	protected AccountWebController accountView;
	private AccountDialog accountController;
	private AccountsObject accountsObject;
	protected Parameter parameter;
	protected String accountKey;
	protected boolean isInitialized;
	private boolean commandSent;
	private FixedTitleBarLayout layout;
	protected TextView TextView_AccountNo;
	protected int pageIndex;
	private String pendingTitle;
	private String negativeButtonText;
	private String pendingMessage;
	private String negativeCommandKey;
	private String lastCommand;
	private final int deleteRequestCode;
	private final int confirmRequestCode;
	protected final int requestCode;
	private String lastMessage;
	private int reloadDelay;
	private boolean reloading;
	protected String Title_AccountNo;
	private boolean isCustomWeb;
	private JSONCollection jsonCollection;
	private boolean dataLoaded;
	private boolean initSocket;
	private boolean firstTag;
	protected Handler handler;

	// 對話框內容格式: 訊息:確定文字,確定指令;取消文字,取消指令
	private void showActiveDialog(final AccountsObject accountsObject)
	{
		pendingTitle = null;
		negativeButtonText = null;
		pendingMessage = null;
		negativeCommandKey = null;
		
		String[] strArray = accountsObject.getDlg()[0].split(":");
		String text = strArray[0];
		if(strArray.length > 1)
		{
			strArray = strArray[1].split(";");
			String[] strArray2 = strArray[0].split(",");
			pendingTitle = strArray2[0];
			if(strArray2.length > 1)
				pendingMessage = strArray2[1];
			if(strArray.length > 1)
			{
				strArray2 = strArray[1].split(",");
				negativeButtonText = strArray2[0];
				if(strArray2.length > 1)
					negativeCommandKey = strArray2[1];
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle("")
		.setMessage(text);
		if(pendingTitle == null)
			pendingTitle = !TextUtils.isEmpty(pendingMessage)?pendingMessage:"";
		builder.setPositiveButton(pendingTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int paramInt) {
				if(!TextUtils.isEmpty(pendingMessage))
				{
					if(accountsObject.hasLinkFunc(pendingMessage))
					{						
						String fcData = (String)accountsObject.getLinkFunc().get(pendingMessage);
						handleSectionResponse(fcData);
					}
				}
			}
		});		
		if(!TextUtils.isEmpty(negativeButtonText))
		{
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int paramInt) {
					if(!TextUtils.isEmpty(negativeCommandKey))
					{
						if(negativeCommandKey.contains("CANCEL"))
						{		
							tpLibAdapter.loginHelper.dismissProgress();
						}
						else
						{
							if(accountsObject.hasLinkFunc(negativeCommandKey))
							{						
								String fcData = (String)accountsObject.getLinkFunc().get(negativeCommandKey);
								handleSectionResponse(fcData);
							}
						}
					}
				}
			});
		}
		builder.show();
	}
	
	private void handleActiveMessage(ActiveMessage msg) {
		String sActResult = msg.marketType;
		String sActMmmet = msg.messageType;
		String sActBlst = "";
		String sCMsgSrc = "";
		if (sActResult != null && sActMmmet != null) {
			if ((sActResult).equals("")){
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_S_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_S_DEAL";
				sActBlst = "LIST";
			} else if ((sActResult).equals("")) {
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_F_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_F_DEAL";
				sActBlst = "FOLIST";
			} else if ((sActResult).equals("")) {
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_E_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_E_DEAL";
				sActBlst = "ELIST";
			} else if ((sActResult).equals("")){
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_G_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_G_DEAL";
				sActBlst = "GLIST";
			}

			if (!TextUtils.isEmpty(sCMsgSrc) && !TextUtils.isEmpty(sActBlst)){
				if (sActBlst.equals("LIST")){
					activeListType = 0;
				} else if (sActBlst.equals("FOLIST")){
					activeListType = 1;
				} else if (sActBlst.equals("GLIST")){
					activeListType = 2;
				} else if (sActBlst.equals("ELIST")){
					activeListType = 3;
				} else {
					activeListType = 0;
				}

				ACCInfo.getInstance();
				String[] GroupNoSet = ACCInfo.getMessage(sCMsgSrc).split("_");
				accountTitle = "@" + GroupNoSet[0];
				isInitialized = true;
				pageIndex = 0;
				accountController.setSearchText(msg.getContent());

				String groupNo = "@" + GroupNoSet[0];
				String pagecommand = null;
				String pageTitle = null;
				String pagecommandkey = groupNo;

				AccountsObject accData = UserGroup.getInstance().getACO();

				AccountMenuHelper menuHelper = accData.getAccountMenuHelper();
				
				// 先用 GroupNo 查找，找不到再用名稱
				if (!TextUtils.isEmpty(pagecommandkey)) {
					AccountMenuHelper.MenuItem item = 
						menuHelper.findItemByCommandCode(pagecommandkey);
					
					if (item != null) {
						pagecommand = item.itemCommand;
						pageTitle = item.itemName;
					} else {
						pagecommand = (String) accData.getLinkFunc().get(pagecommandkey);
					}
				}

				if (TextUtils.isEmpty(pagecommand)) {
					AccountMenuHelper.MenuItem item = 
						menuHelper.findItemByName(pageTitle);
					if (item != null) {
						pagecommand = item.itemCommand;
						pagecommandkey = item.itemCommandCode;
					}
				}
				
				parameter.pageTitleText = pageTitle;
				parameter.funcId = 100001;
				parameter.setPageSourceCommand((pagecommandkey + "=" + pagecommand));
				sendMessage2(pagecommandkey, pagecommand, msg.getContent(), parameter);
			}
		}
	}
	
	private EoItem buildStockInfo(STKItem stkItem){
		EoItem eoItem = new EoItem();

		eoItem.deal = stkItem.deal;
		eoItem.sellPrice = stkItem.cSell;
		eoItem.buyPrice = stkItem.cBuy;

		if (AppConfigHelper.isTradable(eoItem.buyPrice)) {
			eoItem.sellPrice = NumberUtil.calculate(stkItem.cSell, eoItem.buyPrice);
		}

		eoItem.sellPrice = trimTrailingZeros(eoItem.sellPrice);
		eoItem.special1 = (String)stkItem.specialTag.get("");
		eoItem.special2 = (String)stkItem.specialTag.get("");
		eoItem.special3 = (String)stkItem.specialTag.get("");

		return eoItem;
	}

	private void scheduleReload(String message){
		userGroup.getQueryData().clear();
		
		if (reloading) {
			if(handler.hasMessages(16))
				handler.removeMessages(16);
			
			Message msg = handler.obtainMessage(16);
			handler.sendMessageDelayed(msg, reloadDelay);
		} 
		else {
			tpLibAdapter.loginHelper.dismissProgress();
			showMessageDialog(message);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 主動回報進入的頁面返回選單
					if(parameter.funcId == 100121) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "Menu");
						bundle.putBundle("Config", new Bundle());
						function.handleEvent(bundle);
					}
				}
			});
		}
	}

	private String trimTrailingZeros(String value){
		if(value.matches(""))
			value = value.substring(0, value.indexOf("."));

		if(value.indexOf(".") >= 0){
			for (int i=value.length()-1; i>=0; i--){
				if (value.charAt(i) != '0'){
					if (i != value.length() - 1) {
						value = value.substring(0,i+1);
					}
					break;
				}
			}
		}

		return value;
	}

	private boolean isEmptyOrNous(String value){
		return value.equals("") || value.equals("") || value.equals("NOUS");
	}

	private void resetFlags(){
		isInitialized = false;
		commandSent = false;
		accountView.setRefreshing(false);
	}

	private View createDetailWebView() {
		DebugLog.log("AccountsDetail:createAccountDetailWebView()");

		View view = accountView.createDetailView();

		accountView.loadPageData(accountsObject, accountKey, firstTag);

		accountView.setCommandListener(this);
		accountView.setRefreshListener(this);

		// 設定第一次進入為false
		firstTag = false;
		String uid = userGroup.getCurrentUser().getAccount();

		accountView.addJavascriptBridge(new DratetoWebViewExt.JavascriptBridge(activity, uid,
				new JsBridge(activity, accountView.getWebView())));
		
		accountView.setCallback(new TradeCallback(activity, function));
		
		if(accountsObject.getStkLst() != null){
			initSocket = !popBackStack;
		}

		accountView.setupWebViewContent(accountsObject.getHtml(), accountsObject.getWebButtonGroup(), false);
		
		// 右側Webview
		if (accountsObject.getWebRBtnGroup().size() > 0)
			accountView.setupWebViewContent(accountsObject.getHtml(), accountsObject.getWebRBtnGroup(), true);

		return view;
	}

	private View createTitleBarView(){
		View titleView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutIds.fixed_title_bar, null);
	
		titleView.setBackgroundColor(Color.BLACK);

		TextView_AccountNo = new TextView(activity);
		TextView_AccountNo.setGravity(Gravity.LEFT);
		DisplayUtil.fitText(TextView_AccountNo, "" + Title_AccountNo 
				, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, 14));
				
		AccountFilterHelper.applyCustomFont(activity, TextView_AccountNo);

		TextView totalCount = (TextView)titleView.findViewById(ViewIds.tv_total_qty);

		if(jsonCollection.mCountObject != null) {
			totalCount.setTextColor(Color.parseColor(jsonCollection.mCountObject.optString("color")));
			totalCount.setBackgroundColor(Color.parseColor(jsonCollection.mCountObject.optString("bgcolor")));
			DisplayUtil.fitText(totalCount, "" + jsonCollection.mCountObject.optString("totalcount")
							+ "" + jsonCollection.mCountObject.optString("currentpage") + "/"
							+ jsonCollection.mCountObject.optString("totalpage")+"" +")"
					, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, 14));
		}
		else
 			totalCount.setVisibility(View.GONE);

		//--- 刷新按鈕/選單 -------------------------------------------------------------------------
		final Button reloadButton = (Button)titleView.findViewById(ViewIds.reloadButton);

		if(jsonCollection.mButtonArray != null) {
			for (int i = 0; i < jsonCollection.mButtonArray.length(); i++) {
				if (jsonCollection.mButtonArray.optJSONObject(i).optString("text").equals("")) {
					reloadButton.setVisibility(View.VISIBLE);
					reloadButton.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
					reloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openPage(jsonCollection.PageCommand, null, true);
						}
					});
				} else {
					LinearLayout linearLayout_button = (LinearLayout) titleView.findViewById(ViewIds.linearlayout_button);
					linearLayout_button.setBackgroundColor(SkinUtility.getColor(ThemeColors.buttonBarBackground));
					String command = jsonCollection.mButtonArray.optJSONObject(i).optString("command");
					if (!TextUtils.isEmpty(command)) {
						final String buttonCommand = command.replace("", userGroup.getUserAt(0)
								.getSubAccount()).replace("", PrefStore.encode(CommonInfo.clientInfo));
						Button button = new Button(activity);
						button.setText(jsonCollection.mButtonArray.optJSONObject(i).optString("text"));
						button.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
						linearLayout_button.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								openPage(buttonCommand, null, true);
							}
						});
					}
				}
			}
		}

		accountView.setCallback(new TradeCallback(activity, function));
		
		layout = (FixedTitleBarLayout) titleView.findViewById(ViewIds.tablemainlayout);
		layout.setJSONCollection(jsonCollection);
		layout.initPages(jsonCollection.PAGECOUNT, titleView);		
		layout.setCallback(new FixedTitleBarLayout.TitleCallback() {
			@Override
			public void onTitleSelected(String webTrxType) {
				accountView.doAction(webTrxType, false);							
			}
		});
		
		layout.initTable();
		layout.invalidate();

		return titleView;
	}

	private void submitTrade(Context context, View view, String[] strArray){
		String uid = PrefStore.buildKey("", userGroup.getCurrentUser().getAccount());
		CheckBox cb = (CheckBox)view.findViewById(ViewIds.CB_TPWD);
		EditText tpwdEt = accountView.getPasswordEditText(view);
        boolean fidoCompatible = CertificateUtils.isFidoEnabled
                (context, userGroup.getCurrentUser().getAccount());

        if((TPParameters.getInstance().getTPWD() != 0 && !fidoCompatible) || TPParameters.getInstance().getCAPWD() != 0) {
            if(tpwdEt.getText().length() <= 0) {
                handler.sendMessage(handler.obtainMessage(28,
                        ACCInfo.getMessage("")));
                return;
            }
        }

		if(TPParameters.getInstance().getTPWD() != 0 && !fidoCompatible){
			if(cb != null && cb.isChecked())
				CertificateUtils.saveCertData(activity, uid, tpwdEt.getText().toString().getBytes());
			else
				CertificateUtils.clearCertData(activity, uid);
		}
		else if(TPParameters.getInstance().getCAPWD() != 0){
			String certid = CertificateUtils.getCertId(activity, accInfo.getProductId(), userGroup.getCurrentUser().getAccount());

			if(!tpwdEt.getText().toString().equals(certid)){
				handler.sendMessage(handler.obtainMessage(28,
						ACCInfo.getMessage("A_CAPWD_W")));
				return;
			}
			if(cb != null && cb.isChecked()){
				userGroup.getCurrentUser().setCaPassword(tpwdEt.getText().toString());
			}
		}

		EditText price = (EditText)view.findViewById(ViewIds.ET_ChangePrice);
		String tpC = price.getText().toString().trim();

		// 價格下拉項目
		if(tpC.equals("")){
			tpC = "";
		}
		else if(tpC.equals("")){
			tpC = "";
		}
		else if(tpC.equals("")){
			tpC = "#1";
		}
		else if(tpC.equals("")){
			tpC = "#5";
		}
		else if(tpC.equals("")){
			tpC = "#9";
		}
		else if(tpC.length() <= 0 || Double.parseDouble(tpC) < 0.0){
            handler.sendMessage(handler.obtainMessage(28,
                    ACCInfo.getMessage("FO_ALERTPRICE_W")));
            return;
		}

		if(tpC.equals("")){
			handler.sendMessage(handler.obtainMessage(28,
					ACCInfo.getMessage("FO_ALERTPRICE_W")));
			return;		
		}

		String token = "";

		TradeInfo tradeinfo = new TradeInfo();

        tradeinfo.setMarketCode(strArray[1]);
		tradeinfo.setStockId(strArray[2]);
		tradeinfo.setStockName(strArray[3]);// 商品名稱
		tradeinfo.setOrderNo(strArray[4]);
		tradeinfo.setOrderDate(strArray[8]);
		tradeinfo.setBuySell(strArray[9]);
		tradeinfo.setSegment(strArray[10]);
		tradeinfo.setPrice(tpC);

		if(tpwdEt != null)
            tradeinfo.setTradePassword(tpwdEt.getText().toString().trim());

		if(fidoCompatible){
			tradeinfo.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(activity,
					PrefStore.buildKey("", userGroup.getCurrentUser().getAccount()))));
		}

		if(TPParameters.getInstance().isCERT64())
			tradeinfo.setCertBase64(AccountFilterHelper.fetchCertificate(activity, userGroup.getCurrentUser()));

		String uid2 = "";
		
		UserDetailInfo detailinfo = userGroup.getCurrentUser().getDetailInfo();
		if(TextUtils.isEmpty(detailinfo.getCertUid()))
			uid2 = userGroup.getCurrentUser().getAccount();
		else
			uid2 = detailinfo.getCertUid();

		tradeinfo.setCertSerial(CertHelper.getCertSerial(activity, accInfo.getProductId(), uid2));
		String dt = "" + ACCInfo.getInstance().getProductId() + CommonInfo.getDateTime();

        if(detailinfo.isSignEnabled()) {
            if(TPParameters.getInstance().getTokenParams() != null && !TPParameters.getInstance().getTokenParams().isEmpty()){
                // 由參數表向伺服器取得簽章用 token
                Hashtable tokenParams = TPParameters.getInstance().getTokenParams();
                Hashtable<String, String> requestParams = PrefStore.buildTokenParams(activity, tokenParams, tradeinfo,
                        userGroup.getCurrentUser(), accInfo.getProductId(), "" + accInfo.getProductId(), dt,
                        CommonInfo.getDeviceInfo(), DeviceConfig.appVersion, CommonInfo.clientInfo);
                try {
                    token = TPParameters.getInstance().requestToken(requestParams);
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(26, e.getMessage()));
                    e.printStackTrace();
                }
                accountView.applyToken(tradeinfo, token, uid2);
            } else {
                OrderParams params = new OrderParams();
                params.setBankCode(userGroup.getCurrentUser().getDetailInfo().getBankCode());
                params.setBankAccount(userGroup.getCurrentUser().getDetailInfo().getBankAccount());   // 下單帳號
                params.setBankAccCode(userGroup.getCurrentUser().getDetailInfo().getBankAccCode());   // 下單子帳號
                params.setAccountNo(userGroup.getCurrentUser().getAccount());                        // 交易帳號
                params.setSubAccountNo(userGroup.getCurrentUser().getSubAccount());                  // 交易子帳號
                params.setBsCode(strArray[9]);
                params.setSegmentCode(strArray[10]);
                params.setPrice(tpC);
                params.setTxBankId(userGroup.getCurrentUser().getTxBankId());

                if (accInfo.getProductId().equals("")) {
                    params.setMidRcp1(strArray[11]);
                    params.setMidRcp2(strArray[12]);
                    params.setMidRcp3(strArray[13]);
                    if (strArray.length > 15) {
                        if (strArray[15].equals("3")) {
                            params.setOrderType("06");
                        } else {
                            params.setOrderType("01");
                        }
                    }
                    if (strArray.length > 16) {
                        if (strArray[16].equals("1")) {
                            params.setMarketCode("S_MARKET_NORMAL");
                        } else if (strArray[16].equals("2")) {
                            params.setMarketCode("S_MARKET_SHARE");
                        } else if (strArray[16].equals("3")) {
                            params.setMarketCode("S_MARKET_AFTER");
                        }
                    }
                } else if (accInfo.getProductId().equals("SKIS")) {
                    params.setBsCode(strArray[9]);
                    params.setSegmentCode(strArray[11]);
                    params.setMarketCode(strArray[12]);
                } else if (accInfo.getProductId().equals("")) {
                    params.setMarketCode(strArray[11]);
                    params.setOrderNo(strArray[4]);
                    params.setPrice(tpC);
                    params.setBatchNo(userGroup.getCurrentUser().getDetailInfo().getBatchNo()); // 批次下單單號
                } else if (accInfo.getProductId().equals("")) {
                    params.setMarketCode(strArray[11]);
                    params.setOrderTypeMark(strArray[12]);
                    params.setSegmentCode(strArray[13]);
                    params.setBsCode(strArray[14]);
                    params.setPrice(tpC);
                }
                else if (accInfo.getProductId().equals("ESUN")) {
                    params.setInputPrice(((EditText) view.findViewById(ViewIds.ET_ChangePrice)).getText().toString().trim());
                    params.setExchange(strArray[1]);
                    params.setStockId(Integer.valueOf(strArray[2]));
                    params.setOrderNo(strArray[4]);
                    params.setBsCode(strArray[19]);
                    params.setOrderTypeMark(strArray[11]);
                    params.setOrderCondition(Integer.parseInt(strArray[12]));
                    params.setMarketCode(strArray[13]);
                    params.setPriceType(Integer.parseInt(strArray[14]));
                    params.setDayTrade(strArray[15].equals("") ? 1:0);
                    params.setOrderKind(strArray[16]);
                    params.setOrderSource(strArray[17]);
                    params.setOrderTime(strArray[18]);
                }
                else if(accInfo.getProductId().equals("")) {
                    params.setMarketCode(strArray[11]);
                    if(params.getMarketCode().equals("0")) {
                        params.setMarketCode("S_MARKET_NORMAL");
                    }
                    if(params.getMarketCode().equals("2")) {
                        params.setMarketCode("S_MARKET_SHARE");
                    }
                    params.setOrderTypeMark(strArray[12]);
                    params.setSegmentCode(strArray[13]);
                    params.setBsCode(strArray[14]);
                }

                OrderRequestBuilder.currentOrder = params;
                String[] datas2 = OrderRequestBuilder.buildRequest(activity, accInfo.getProductId(), "", CommonInfo.clientInfo);
                new Base64Codec();
                tradeinfo.setCertSubject(CertSignFacade.getCertSubject(activity, accInfo.getProductId(), uid2));
                tradeinfo.setCertIssuer(CertSignFacade.getCertIssuer(activity, accInfo.getProductId(), uid2));
                tradeinfo.setCertSerial(CertHelper.getCertSerial(activity, accInfo.getProductId(), uid2));
                datas2[0] = app.util.BaseFragment.buildSignData(tradeinfo, datas2);

                CertHelper.loadCert(activity, accInfo.getProductId(), uid2);

                try {
                    tradeinfo.setSignature(CertSignFacade.sign
                            (activity, accInfo.getProductId(), uid2, datas2[0], TPParameters.getInstance().getSignType() == 1));
                    DebugLog.log("S2=pid==" + accInfo.getProductId() + "\nuid==" + uid2 + "\ndata==" + datas2[0]
                            + "\nsign==" + tradeinfo.getSignature() + "\r\n" + CommonInfo.clientInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.log("S2=pid==" + accInfo.getProductId() + "\nuid==" + uid2 + "\ndata==" + datas2[0]
                            + "\r\n" + accountVariable.errorMessage + "\r\n" + e.getMessage());
                }
            }
        }

		openPageWithFlag(TradeRequestBuilder.buildW2003Request(userGroup.getCurrentUser(), tradeinfo, dt, DeviceConfig.appVersion,
				CommonInfo.clientInfo, "" + accInfo.getProductId(), userGroup.getUserAt(0).getAccount()), null, true, false);
	}
	
	private boolean reloadAccount(AccountsObject data) {
		if(data != null && !TextUtils.isEmpty(data.getMsgAct()) && ACCInfo.getInstance().isWelmeTraMsg()) {
			String code = data.getCode();
			if(!TextUtils.isEmpty(code) && code.equals("-1"))
				return false;
			return data.getMsgAct().contains("RELOAD");
		}
		return false;
	}
}
