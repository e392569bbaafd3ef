package com.drateto.trade.view;

import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.BestFiveOrderView;
import java.util.Hashtable;
import java.util.Locale;

public class OrderConfirmView extends BaseFragment {
    public com.drateto.securities.accounts.AccountList accountBook;
    public AccountWebController.PageCommandListener accountCallback;
    private Handler messageHandler;
    private BestFiveOrderView bestFiveView;
    private ForwardCallback actionListener;
    private TextView titleView;

    public interface ForwardCallback {
        void onForward(ForwardId id, String url);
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
    public void g2(Bundle savedInstanceState) {
        super.g2(savedInstanceState);
        libAdapter = TPLibAdapter.getInstanceFor(activity);
        userGroup = UserGroup.getInstance();
        AccountVariable params = TradeUtility.createAccountVariable();
        // Both identifiers carry a "G:" prefix. The fields below copy these values for later use
        // in raw-field filling and in the W2011 request.
        params.productId = "G:" + ACCInfo.getInstance().getBrokerId() + CommonInfo.getProductCode();
        params.deviceId = "G:" + CommonInfo.getDeviceId();
        params.setting = DeviceConfig.setting11;
        params.lastUpdate = CommonInfo.lastUpdate;
        accountManager = new AccountDialog(libAdapter.loginHelper, userGroup.getACO(), params);
        accInfo = ACCInfo.getInstance();
        brokerId = accInfo.getBrokerId();
        sessionKey = params.getSessionKey(AccountVariable.ProdType.TP);
        channelId = params.getChannelId(AccountVariable.ProdType.DRATETO);
        branchNo = params.productId;
        accountNo = params.setting;
        deviceId = params.deviceId;
        requestId = params.lastUpdate;
        activity9 = a1();
        accountBook = new com.drateto.securities.accounts.AccountList();
    }

    private AccountDialog accountManager;
    private TPLibAdapter libAdapter;
    private ACCInfo accInfo;
    private UserGroup userGroup;
    private String brokerId;
    private String sessionKey;
    private String channelId;
    private String branchNo;
    private String accountNo;
    private String deviceId;
    private long requestId;
    private Activity activity9;
    private boolean isConfirmed;

    // Types 0 and 1 open the URL in an external browser, types 2 and 3 are handled in-app
    public void handleCommand(String[] cmdArray) {
        // Any first field other than "N" sends types 2 and 3 to the order frame instead of the web
        // view.
        boolean flag = !cmdArray[0].equals("N");
        // cmdArray needs at least four entries. The type goes through toNumberText before parsing,
        // and a type outside 0 to 3 is silently ignored.
        int type = Integer.parseInt(PrefStore.toNumberText(cmdArray[1]));
        String title = cmdArray[2];
        String url = cmdArray[3];
        switch (type) {
            case 0:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity9.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 1:
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity9.startActivity(intent);
                    // Type 1 also leaves the order frame after the browser has been launched.
                    if (orderFrame != null) {
                        orderFrame.onLeave();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 2:
                try {
                    if (flag) {
                        if (orderFrame != null) {
                            orderFrame.onCommand(cmdArray);
                        }
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
                break;
            case 3:
                try {
                    if (flag) {
                        if (orderFrame != null) {
                            orderFrame.onCommand(cmdArray);
                        }
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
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
                            ((EditText) view.findViewById(ViewIds.ET_TPWD)).setText(FileStorage.decodeUtf8Trimmed(certBytes));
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

    private boolean autoRefresh2;

    public void setAutoRefresh2(boolean autoRefresh) {
        autoRefresh2 = autoRefresh;
    }

    private NewOrderFrame.OrderCallback orderFrame;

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
            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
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
                messageHandler.sendMessage(messageHandler.obtainMessage(1,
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
        boolean bcd = userGroup.getCurrentUser().getAccount().isCaSignRequired();
        if (bcd) {
            if (TPParameters.getInstance().getRAWFD() == null || TPParameters.getInstance().getRAWFD().isEmpty()) {
                // Broker-specific order fields used to build the data that is signed
                OrderParams orderParams = new OrderParams();
                orderParams.setAccountNo(userGroup.getCurrentUser().getAccount().getAccountNo());
                orderParams.setBranchId(userGroup.getCurrentUser().getAccount().getBranchId());
                orderParams.setBrokerNo(userGroup.getCurrentUser().getAccount().getBrokerNo());
                orderParams.setUid(userGroup.getCurrentUser().getUid());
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
                    orderParams.setAccountType(userGroup.getCurrentUser().getAccount().getAccountType());
                    orderParams.setMarketType(3);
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
                    tradeInfo.setSignSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    tradeInfo.setEncodedData(base64.encode(FileStorage.getUtf8Bytes(source[1])));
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
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                    return;
                }
            } else {
                Hashtable<String, String> params = TPParameters.getInstance().getRAWFD();
                params = PrefStore.fillRawFields(activity9, params, tradeInfo, userGroup.getCurrentUser(), brokerId, channelId, branchNo, deviceId, accountNo, requestId);
                // If formatting fails, the error is shown but data stays an empty string and is
                // still passed on. Only a false result from signAndSubmit stops the order.
                try {
                    data = TPParameters.getInstance().formatRAWFD(params);
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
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

    private StockPushWebView webView;
    private STKItem stockItem;

    protected OrderPagerAdapter pagerAdapter;
}
