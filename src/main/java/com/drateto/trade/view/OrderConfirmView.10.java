package com.drateto.trade.view;

import app.util.Base64Codec;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.CertHelper;
import app.util.DebugLog;
import app.util.PrefStore;
import app.prefs2.FileStorage;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.ca.ui.CommandCallback;
import app.ca.ui.ServiceCallback;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.CustomSoActionViewPager;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class OrderConfirmView extends BaseFragment {

    private String accountKey;

    protected OrderPagerAdapter pagerAdapter;
    private StockPushWebView webView;
    private ACCInfo accInfo;
    public AccountView.PageCommandListener accountCallback;
    private ProgressBar progressBar;
    private PopupWindow actionPopup;
    private LinearLayout container;
    private NewOrderFrame.OrderCallback orderFrame;
    private AccountHelper.AccountActionListener accountCallback2;
    private UserGroup userGroup;
    private String accountNo;
    private String channelId;
    private String branchNo;
    private String deviceId;
    private STKItem stockItem;
    private String currentAction;
    private int accountIndex;
    private TabLayout tabLayout;
    private String brokerId;
    private Activity activity;
    private long requestId;

    private final int msgOrderQuery;
    
    private Handler messageHandler;
    private ResponseHandler pushListener;
    private ForwardCallback actionListener;
    private boolean isConfirmed;
    private ImageView statusIcon;
    public TradeInfo signTradeInfo(Context aContext, TradeInfo tradeInfo, final String[] fop, final String stockName, final String settleDate) {
        Hashtable<String, String> paramTable;
        String tpData = "";

        if ((TPParameters.getInstance().getOrderSignFields() != null) && !TPParameters.getInstance().getOrderSignFields().isEmpty()) {
            paramTable = TPParameters.getInstance().getOrderSignFields();
            paramTable = PrefStore.buildTradeParams(aContext, paramTable, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
            try {
                tpData = TPParameters.getInstance().buildOrderSignData(paramTable);
            } catch (Exception e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
                e.printStackTrace();
            }
            if(!signAndSubmit(tradeInfo,tpData))
                return null;
        } else {
            OrderParams aParams = new OrderParams();
            aParams.setBranchCode(userGroup.getCurrentUser().getOrderAccount().getCompanyCode());
            aParams.setExpireDate(userGroup.getCurrentUser().getOrderAccount().getBranchId());
            aParams.setTimeInForce(userGroup.getCurrentUser().getOrderAccount().getAccountNo());
            aParams.setDefaultTab(userGroup.getCurrentUser().getId());

            if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                aParams.setStockName(stockName);
                aParams.setSettleDate(settleDate);
                aParams.setQuantity(fop[2]);
                aParams.setTradeDate(tradeInfo.getOrderData());
                aParams.setTradeType(tradeInfo.getOrderKind());
                aParams.setBranchCode(fop[10]);
            } else if (brokerId.toUpperCase(Locale.US).equals("HNS")) {
                aParams.setTradeDate(tradeInfo.getOrderKind());
                aParams.setTradeType(tradeInfo.getOrderData());
                aParams.setSettleDate(settleDate);
                aParams.setStockName(stockName);
                aParams.setBranchCode(tradeInfo.getOrderData().split("_")[3]);
            } else if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                aParams.setStockName(stockName);
                aParams.setSubCode(userGroup.getCurrentUser().getSubCode());
                aParams.setTradeDate(tradeInfo.getOrderKind());
                aParams.setTradeType(tradeInfo.getOrderData());
                aParams.setQuantity(fop[2]);
                aParams.setSettleDate(settleDate);
            } else if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                aParams.setAccountType(userGroup.getCurrentUser().getOrderAccount().getAccountType());
                aParams.setSortType(4);
                aParams.setChannel(fop[10]);
                aParams.setQuantity(fop[2]);

                String[] destroy = fop[12].split("_");
                if (destroy.length > 0) {
                    aParams.setSessionId(destroy[0]);
                    aParams.setRemark(destroy[1]);
                    aParams.setOrderLimit(destroy[2]);
                    aParams.setSecondCode(destroy[3]);
                }

                destroy = fop[13].split("_");
                if (destroy.length > 1) {
                    aParams.setPending(destroy[0]);
                    aParams.setCheckCode(destroy[1]);
                    aParams.setPageCount(destroy[2]);
                    aParams.setBankCode(destroy[3]);
                } else {
                    aParams.setPending("");
                    aParams.setCheckCode("");
                    aParams.setPageCount("");
                    aParams.setBankCode("");
                }
                aParams.setFillQuantity(fop[14]);
                aParams.setOrderType(fop[15]);
                aParams.setStockName(stockName);
                aParams.setFillQty(fop[16]);
                aParams.setPriority(fop[17]);
                aParams.setTradeType(tradeInfo.getOrderData());
                aParams.setSettleDate(settleDate);
            } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                aParams.setSettleDate(settleDate);
                aParams.setTradeDate(tradeInfo.getOrderData());
                aParams.setTradeType(fop[10]);
                aParams.setStockName(stockName);
                aParams.setBranchCode(fop[11]);
            } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                aParams.setLastKey(userGroup.getCurrentUser().getPassword());
                if (fop[9].equals("N"))
                    aParams.setOddLot(true);
                aParams.setTradeDate(fop[10]);
                aParams.setSubCode(userGroup.getCurrentUser().getSubCode());
                aParams.setQuantity(fop[2]);
                aParams.setStockName(stockName);
                if (stockName.equals("M"))
                    aParams.setOrderType("1");
                else
                    aParams.setOrderType("2");
                aParams.setSettleDate(settleDate);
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
                tradeInfo.setEncodedData( Base64.encode(FileStorage.getUtf8Bytes(data[1]))   );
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
                messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getString("SNP_CASIGN_MSG")));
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

        if ((TPParameters.getInstance().getTradePasswordMode() != 0) && !onlySign || (TPParameters.getInstance().getCaPasswordMode() != 0)) {
            if (tradePw.getText().length() <= 0) {
                messageHandler.sendMessage(messageHandler.obtainMessage(2, ACCInfo.getString("A_TPPWD_W")));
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
        } else if ((TPParameters.getInstance().getCaPasswordMode() != 0)) {
            // 輸入值需與憑證密碼相符
            if (!tradePw.getText().toString().equals(CertificateUtils.getCertId(activity, brokerId, userGroup.getCurrentUser().getId()))) {
                messageHandler.sendMessage(messageHandler.obtainMessage(
                        1, ACCInfo.getString("A_CAPWD_W")));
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

        if (TPParameters.getInstance().isCertificateNeeded()) {
            tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userGroup.getCurrentUser()));
        }
        tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userGroup.getCurrentUser().getId()));

        if (userGroup.getCurrentUser().getAlterAccount().isSignRequired()) {
            String tpData = "";
            if ((TPParameters.getInstance().getAlterSignFields() != null)
                    && !TPParameters.getInstance().getAlterSignFields().isEmpty()) {
                Hashtable<String, String> paramTable = TPParameters.getInstance().getAlterSignFields();
                paramTable = PrefStore.buildTradeParams(activity, paramTable, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
                try {
                    tpData = TPParameters.getInstance().buildAlterSignData(paramTable);
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
                    e.printStackTrace();
                    tpData = "";
                }
                if(!signAndSubmit(tradeInfo,tpData)) {
                    return;
                }
            } else {
                OrderParams aParams = new OrderParams();
                aParams.setBranchCode(userGroup.getCurrentUser().getAlterAccount().getCompanyCode());
                aParams.setExpireDate(userGroup
                        .getCurrentUser().getAlterAccount().getBranchId());
                aParams.setTimeInForce(userGroup.getCurrentUser().getAlterAccount().getAccountNo());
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
                    tradeInfo.setEncodedData( Base64.encode(FileStorage.getUtf8Bytes(data[1]))   );
                }
                else
                {
                    aInfo[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, aInfo);
                }

                try {
                    tradeInfo.setSignedData(CertSignFacade.signPlain(activity, brokerId, userGroup.getCurrentUser().getId(), data[0]));
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getString("SNP_CASIGN_MSG")));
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
            webView = new StockPushWebView(getBaseContext());//利用 context 建立 StockPushWebView 物件
            webView.setBackgroundColor(0);
            webView.setProgressBar(progressBar);
            webView.setTpCommandAction(new ServiceCallback() {

                @Override
                public void onNotice(String s) {

                }

                @Override
                public void onAccountChanged(AccountView.AccountViewCallback.AccountRequest aAccountRequest) {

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
        table.put("BID", userGroup.getCurrentUser().getAccount(accountIndex).getBranchId());
        table.put("ACC", userGroup.getCurrentUser().getAccount(accountIndex).getAccountNo());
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
        super.onDestroy();

        if (webView != null) {
            if (container != null)
                container.removeView(webView);

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void showProgress(){
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    protected void showActionPopup(String[] months, List<View> views, String[] StkData) {
        View view = LayoutInflater.from(hostActivity).inflate(LayoutIds.accounts_web_action_popup, null);
        view.setBackgroundColor(Color.BLACK);
        CustomSoActionViewPager actionViewPager = (CustomSoActionViewPager) view.findViewById(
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

}
