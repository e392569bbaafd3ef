/*
 * Order page built on FoStopOrderPage: it inflates its own layout, retitles the action bar, copies
 * tapped best-five prices into the price field and runs the submit flow. submitOrderFlow checks,
 * in this order, the futures account, the certificate, the form, the buy/sell side, the quantity
 * limit and the signature code. It then shows a confirmation dialog, unless orderOnly is set and
 * enabled is false, in which case it goes straight to the password step. The dialog's OK button
 * leads to the same step: a stored trade password, a password dialog or onTradeReady. submitReady
 * is shared by these steps to block repeat submits.
 */
package com.drateto.trade.order;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

public class OrderConfirmPage extends FoStopOrderPage implements Listener, FutureDateAdapter.OnSideChangeListener {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.fo_order_stop_v4, container, false);
    }

    /** The stop page's form under this page's own title (the menu's 期權條件下單). */
    @Override
    protected View bindViews(View view) {
        View bound = super.bindViews(view);
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getLabel("FO_TRADE_TOUCH_TITLE"));
        return bound;
    }

    @Override
    public void setupBestFiveView() {
        this.bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView.setIsOrderPage(true);
        // Mode 3 hides the account selector and returns before the stage mode, sizes, visibility
        // and tap listener are set.
        if (this.mode == 3) {
            this.accountSelectView.setVisibility(View.GONE);
            return;
        }
        this.bestFiveView.setStageMode(2);
        this.bestFiveView.setVirtual(false);
        this.bestFiveView.setVisibility(View.VISIBLE);
        this.bestFiveView.setTextSize(DisplayUtil.toPixels(this.activity, 20));
        this.bestFiveView.setTopTextSize(DisplayUtil.toPixels(this.activity, 18));
        this.bestFiveView.setTopHeight(DisplayUtil.toPixels(this.activity, 20));
        this.bestFiveView.invalidate();
        // Buy and sell taps do the same thing: both fill only priceInput and choose no side.
        this.bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem stk, int isCut, String price) {
                // A tapped best-five price is copied only in modes 0 and 2 when priceType is 0,
                // and placeholder "--" or empty prices are skipped. The target field is
                // priceInput.
                if ((mode == 0 || mode == 2) && priceType == 0 && !TextUtils.isEmpty(price) && !price.equals("--")) {
                    priceInput.setText(price);
                }
            }

            @Override
            public void onSellClick(STKItem stk, int isCut, String price) {
                if ((mode == 0 || mode == 2) && priceType == 0 && !TextUtils.isEmpty(price) && !price.equals("--")) {
                    priceInput.setText(price);
                }
            }
        });
    }

    @Override
    protected void submitOrderFlow() {
        // submitReady blocks a second submit while one is running. Every early exit must set it back
        // to true, or the button stays locked.
        if (this.submitReady) {
            this.submitReady = false;
            // User info is read again from userGroup on each submit.
            this.userInfo = getUserInfo();
            UserDetailInfo userDetailInfo = this.userInfo.getFuturesDetail();
            if (userDetailInfo == null) {
                postErrorDialog(ACCInfo.getString("CAN_NOT_GET_ACCOUNTS"));
                this.submitReady = true;
                return;
            }

            String id;
            // The certificate id is the CA personal id when it has one, else the decoded login id.
            if (TextUtils.isEmpty(userDetailInfo.getCaPersonalId())){
                id = this.getUserInfo().getDecodedId();
            } else {
                id = userDetailInfo.getCaPersonalId();
            }

            String data = null;
            // The form is checked when the account needs no CA or a certificate exists for this
            // service id and id; otherwise the CA-apply or missing-certificate branch runs.
            if (!userDetailInfo.isNeedCA() || CertSignFacade.checkCertAvailable(this.activity, this.accInfo.getServiceId(), id)) {
                // validateOrderForm gathers every error message, and all of them are shown in one
                // dialog.
                StringBuffer sb = validateOrderForm(this.rootView);
                if (sb.length() > 0) {
                    this.submitReady = true;
                    postErrorDialog(sb.toString());
                } else {
                    tradeInfo = readTradeInfo(this.rootView);
                    if (tpParameters.isCERT64()) {
                        tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(this.activity, this.userInfo));
                    }

                    tradeInfo.setOu(CertHelper.getOu(this.activity, this.accInfo.getServiceId(), id));
                    if (tradeInfo.getBuySell().trim().equals("")) {
                        this.submitReady = true;
                        postErrorDialog("請選擇買賣別!!");
                        return;
                    } else {
                        int count;
                        // A non-empty price uses the FO_O limit keys and an empty price the FO_F
                        // keys. An account listed in the OTHERID string uses the alternate limit
                        // instead. Example: with a default of 10 and an alternate of 50, quantity
                        // 30 passes for a listed account, but for an unlisted one the range
                        // message shows 10. A quantity equal to the limit passes.
                        if (tradeInfo.getPrice() != null && !tradeInfo.getPrice().equals("")) {
                            // Throws NumberFormatException on a non-numeric quantity, and
                            // submitReady then stays false.
                            count = Integer.parseInt(tradeInfo.getQuantity().trim());
                            // These config strings are parsed with Integer.parseInt and throw the
                            // same way if they are not numeric.
                            int limit = Integer.parseInt(ACCInfo.getString("FO_O_LIMIT"));
                            int otherLimit = Integer.parseInt(ACCInfo.getString("FO_O_LIMIT_OTHER"));
                            if (containsAccountCode(ACCInfo.getString("FO_O_LIMIT_OTHERID"), tradeInfo.getAccountId())) {
                                limit = otherLimit;
                            }

                            if (count > limit) {
                                this.submitReady = true;
                                postErrorDialog(ACCInfo.formatString("FO_O_OUT_OF_RANGE", "\n", String.valueOf(limit)));
                                return;
                            }
                        } else {
                            count = Integer.parseInt(tradeInfo.getQuantity().trim());
                            int limit = Integer.parseInt(ACCInfo.getString("FO_F_LIMIT"));
                            int otherLimit = Integer.parseInt(ACCInfo.getString("FO_F_LIMIT_OTHER"));
                            if (containsAccountCode(ACCInfo.getString("FO_F_LIMIT_OTHERID"), tradeInfo.getAccountId())) {
                                limit = otherLimit;
                            }

                            if (count > limit) {
                                this.submitReady = true;
                                postErrorDialog(ACCInfo.formatString("FO_F_OUT_OF_RANGE", "\n", String.valueOf(limit)));
                                return;
                            }
                        }

                        // The signature code is asked for before the confirmation only when the futures
                        // account needs a CA and the broker trades through a service provider.
                        if (this.getUserInfo().getFuturesDetail().isNeedCA() && this.accInfo.isServiceProvider() && (tradeInfo.getCaSignCode() == null || tradeInfo.getCaSignCode().equals(""))) {
                            this.postErrorDialog(ACCInfo.getString("SNP_CASIGN_MSG"));
                            this.submitReady = true;
                            return;
                        } else {
                            // The confirmation view is built from tradeInfo on every branch,
                            // though only the showConfirmDialog paths display it.
                            confirmView = LayoutInflater.from(this.activity).inflate(LayoutIds.accounts_check, (ViewGroup) null);
                            buildAccountCheckView(confirmView, tradeInfo);
                            if (this.orderOnly) {
                                if (enabled) {
                                    this.showConfirmDialog(confirmView);
                                } else if (!this.cancelling) {
                                    this.cancelling = true;
                                    // With TPWD 1, the HideTradeDialog key names stored bytes. If
                                    // those bytes exist, the TWPD entry's bytes, decoded as
                                    // trimmed UTF-8, become tradeInfo data and the order goes
                                    // ahead without a prompt; otherwise the trade password dialog
                                    // opens. A non-zero CAPWD opens the transaction password
                                    // dialog, and any other case goes straight to onTradeReady.
                                    if (TPParameters.getInstance().getTPWD() == 1) {
                                        final String hideKey = PrefStore.getPref("HideTradeDialog", userGroup.getUserInfo().getDecodedId());
                                        if (CertificateUtils.loadCertBytes(activity, hideKey) != null) {
                                            final byte[] pref = CertificateUtils.loadCertBytes(activity, PrefStore.getPref("TWPD", userGroup.getUserInfo().getDecodedId()));
                                            tradeInfo.setData(FileStorage.decodeUtf8Trimmed(pref));
                                            onTradeReady();
                                        } else {
                                            showTradePasswordDialog();
                                        }
                                    } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                        showTransactionPasswordDialog();
                                    } else {
                                        onTradeReady();
                                    }
                                }
                            } else {
                                showConfirmDialog(confirmView);
                            }
                        }
                    }
                }
            } else {
                // With no usable certificate, a REDIRECT_CAAPPLY property whose first value is "Y"
                // starts a LoginController; any other value, or no property, shows the
                // missing-certificate dialog. submitReady is reset in both cases.
                if (this.tpLibAdapter.loginHelper.hasPropertyKey("REDIRECT_CAAPPLY")) {
                    data = ((String[]) this.tpLibAdapter.loginHelper.getPropertyValue("REDIRECT_CAAPPLY"))[0];
                }

                if (data != null && data.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    // The serial is "G:" followed by the service id and the session id.
                    loginInfo.SN = "G:" + this.accInfo.getServiceId() + CommonInfo.getSessionId();
                    loginInfo.TimeMargin = AppConfigHelper.getServerTime();
                    loginInfo.PhoneModel = DeviceConfig.deviceModel;
                    loginInfo.PhoneIMEI = DeviceConfig.setting11;
                    new LoginController(this.tpLibAdapter.loginHelper, loginInfo, this.tpLibAdapter.loginCallback).start();
                } else {
                    showCertificateNotExistDialog();
                }

                this.submitReady = true;
            }

        }
    }

    protected void showConfirmDialog(View view)
    {
        // The dialog is not cancelable, so it closes through OK, Cancel or the key listener's
        // back-key handling.
        alertDialog = (CustomDialog) DialogHelper.create(activity).setView(view).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK clears submitReady first, so a new submit is allowed while the password step
                // runs.
                submitReady = true;

                // When TradeUtility reports available, only resetConfirmButton runs; otherwise the
                // same password step as in submitOrderFlow follows, guarded by cancelling.
                if (TradeUtility.getInstance().isAvailable()) {
                    resetConfirmButton();
                } else if (!cancelling) {
                    cancelling = true;
                    if (tpParameters.getTPWD() == 1) {
                        String id = PrefStore.getPref("HideTradeDialog", userGroup.getUserInfo().getDecodedId());
                        byte[] pref = CertificateUtils.loadCertBytes(activity, id);
                        if (pref != null) {
                            pref = CertificateUtils.loadCertBytes(activity, PrefStore.getPref("TWPD", userGroup.getUserInfo().getDecodedId()));
                            tradeInfo.setData(FileStorage.decodeUtf8Trimmed(pref));
                            onTradeReady();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else if (tpParameters.getCAPWD() != 0) {
                        showTransactionPasswordDialog();
                    } else {
                        onTradeReady();
                    }

                }
            }
        }).setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConfirmButton();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key action is not checked, so both the down and up events of one back press
                // call resetConfirmButton; returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmButton();
                }

                return false;
            }
        }).build();

        alertDialog.show();
    }

    protected UserInfo getUserInfo() {
        return this.userGroup.getUserInfo();
    }

}
