package com.drateto.trade.view;

import app.net.NetworkManager;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.PageState;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import java.util.Hashtable;
import java.util.List;

public class OrderConfirmView extends BaseFragment {

	protected OrderPagerAdapter pagerAdapter;

	private String accountNo;
	private Activity hostActivity;
	private Handler messageHandler;
	public String cssFileName = "";
	private boolean isConfirmed;
	private ImageView iconView;

	private UserGroup userGroup;
	public boolean autoOrderEnabled = true;

	private ACCInfo accInfo;

	private String branchNo;
	private String brokerId;
	private long requestId;
	private String channelId;

	private STKItem stockItem;
	private final int msgOrderQuery;

	private String exchangeCode;
	private StockPushWebView webView;
	private AccountHelper.Listener accountListener;

	public interface ForwardCallback {
		public void onForward(ForwardId forwardId, String orderInfo);
	}

	/**
	 * 下單
	 */
	public void submitOrder(Context context,View arrange, String[] orderData) {
		String TWPDPWD = PrefStore.makeKey("TWPD",userGroup.getCurrentUser().getUid());
		CheckBox btn_TPWD = (CheckBox) arrange.findViewById(ViewIds.CB_TPWD);
		EditText TPWD = findPasswordField(arrange);
		//這邊檢查本機是否已存放憑證
		boolean hasCert = CertificateUtils.hasCertificate(context,userGroup.getCurrentUser().getUid());
		//如果沒有憑證並且系統要求驗證交易密碼 , 或者系統要求驗證身分 , 並且交易密碼欄位為空 , 則顯示提示
		if (((TPParameters.getInstance().getTPWD()!=0 && !hasCert) || (TPParameters.getInstance().getCAPWD()!=0)) && TPWD.getText().length()<=0) {
			messageHandler.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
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
					messageHandler.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getMessage("A_CAPWD_W")));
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
						messageHandler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
				return ;
			}

			String OrderConfirmStr = "";
			if (ET_ChangePrice.equals("")) {
				messageHandler
						.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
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
					tradeInfo.setTradePassword(FileStorage.decodeBytes(CertificateUtils.loadCertBytes(activity,PrefStore.makeKey("TWPD",userGroup.getCurrentUser().getUid()))));
				}

				if (TPParameters.getInstance().isCertInfoRequired()) {
					tradeInfo.setCertInfo(AccountFilterHelper.fetchCertificate(activity,userGroup.getCurrentUser()));
				}
				tradeInfo.setCertOu(CertHelper.getOu(activity,accInfo.getPid(),userGroup.getCurrentUser().getUid()));

				// The session id is "G:" plus the pid plus the current session id.
				String S2_SessionID = "G:" + ACCInfo.getInstance().getPid() + CommonInfo.getSessionId();
				// The CA-signed path takes the S2 template when one is configured and non-empty.
				// Otherwise it builds a PageState-based request and signs its first element.
				if (userGroup.getCurrentUser().getCurrentAccount().isCaSign()) {
					if(TPParameters.getInstance().getS2Data()!=null && !TPParameters.getInstance().getS2Data().isEmpty()){
						Hashtable S2_Data = TPParameters.getInstance().getS2Data();
						Hashtable<String, String> S2 = PrefStore.buildS2Data(activity,S2_Data, tradeInfo, userGroup.getCurrentUser(), accInfo.getPid(), "G:" + accInfo.getPid(), S2_SessionID, CommonInfo.getAccountName(), DeviceConfig.appCode,  CommonInfo.lastUpdate);
						try{
							OrderConfirmStr = TPParameters.getInstance().buildS2String(S2);
						}catch(Exception ex){
							messageHandler.sendMessage(messageHandler.obtainMessage(1, ex.getMessage()));
							ex.printStackTrace();
							return;
						}
						if (!signAndSubmit(tradeInfo,OrderConfirmStr)) {
							return;
						}
					} else {
						PageState currentOrderTemp = new PageState();
						currentOrderTemp.setBrokerId(userGroup.getCurrentUser().getCurrentAccount().getBrokerId());
						currentOrderTemp.setBranchNo(userGroup.getCurrentUser().getCurrentAccount().getBranchNo());
						currentOrderTemp.setAccountNo(userGroup.getCurrentUser().getCurrentAccount().getAccountNo());
						currentOrderTemp.setUid(userGroup.getCurrentUser().getUid());
						currentOrderTemp.setUserName(userGroup.getCurrentUser().getUserName());
						currentOrderTemp.setOrderDate(orderData[9]);
						currentOrderTemp.setOrderTime(orderData[10]);
						currentOrderTemp.setPrice(ET_ChangePrice);
						currentOrderTemp.setLoginId(userGroup.getCurrentUser().getLoginId());
						currentOrderTemp.setOrderNo(orderData[8]);
						currentOrderTemp.setSourceDate(orderData[9]);
						currentOrderTemp.setSourceTime(orderData[10]);

						// Field 12 equal to "3" selects trade kind 06; every other value selects
						// 01.
						if (orderData[12].equals("3")){
							currentOrderTemp.setTradeKind("06");
						}else{
							currentOrderTemp.setTradeKind("01");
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
							messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
							return;
						}
					}
				}
				String sendData = TradeRequestBuilder.buildAlterRequest(userGroup.getCurrentUser(), tradeInfo, branchNo, accountNo, requestId, channelId,userGroup.getUserAt(0).getUid());

				// The alter request is built from the current user and field values, converted,
				// and sent with no callback. Accounts without CA signing reach this point
				// unsigned.
				sendData = convertText(sendData);

				submitAlterRequest(sendData,null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The web view is released and its push listener unregistered before the base class is
		// destroyed, so the network manager no longer calls into a destroyed view.
		if(webView!=null){
			webView.release();
			if(NetworkManager.getInstance().hasListener(webView.pushListener)){
				NetworkManager.getInstance().removeListener(webView.pushListener);
			}
		}
		super.onDestroy();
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
						orderInfo = trimOrderFields((String[])rows);
				}
			}

			if ("刪單".equals(titles[position])) {
				showOrderActionDialog(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"), orderInfo[0], (String[])orderInfo, position, titles[position]);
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
				showOrderActionDialog(ACCInfo.getMessage("DIALOG_ALTER_TITLE"), orderInfo[0]+"\n"+alert+val+"\n確定修改此筆委託?", (String[])orderInfo, position, titles[position]);
			} else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(titles[position])) {
				// A null price is shown as an empty string in the confirmation text.
				if(ET_ChangePrice==null) ET_ChangePrice = "";
				showOrderActionDialog(ACCInfo.getMessageOrDefault("DIALOG_CHANGE_PRICE_TITLE","改價確認"), orderInfo[0]+"\n"+"改後價:"+ ET_ChangePrice+"\n確定修改此筆委託?", (String[])orderInfo, position, titles[position]);
			}
		}
	}

	/**
	 * Builds a copy that drops input indices 6, 7 and 8 and shifts the rest down by three.
	 * Example: a 14-element row keeps 0–5, puts 9 and 10 at 6 and 7, and moves 11–13 to 8–10. The
	 * caller only passes rows longer than 10; a shorter input fails on index 9 or 10.
	 */
	public String[] trimOrderFields(String[] cachedValue) {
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
			messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
		}
		return false;
	}

}
