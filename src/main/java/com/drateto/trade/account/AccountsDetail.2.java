package com.drateto.trade.account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoDialog;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.BestFiveOrderView;
import app.account.command.CommandRequest;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.DebugLog;
import app.util.PrefStore;
import app.dialog.DialogHelper;
import java.util.Hashtable;
import java.util.Locale;

public class AccountsDetail
        extends BaseFragment
        implements TelegramListener, AccountDialog.ResultListener, IActiveMessage, AccountDialog.ConfirmListener,
        AccountDialog.CancelListener, AccountWebController.PageCommandListener,
        AccountWebController.PageLoadedListener, OrderActionDialog.OrderActionListener
{
    public static String sharedString;
    protected UserGroup userGroup;
    protected ACCInfo accInfo;
    private PassArguments passArguments;
    private ViewGroup contentContainer;
    protected AccountWebController accountView;
    private AccountDialog accountController;
    protected Parameter parameter;
    protected String accountKey;
    private boolean commandSent;
    private FixedTitleBarLayout titleBar;
    protected int pageIndex;
    private int fexState;
    protected BestFiveOrderView bestFiveBuyView;
    private BestFiveOrderView bestFiveLeftView;
    private BestFiveOrderView bestFiveMarketView;
    protected AccountsPagerAdapter pagerAdapter;
    protected TabLayout tabLayout;
    protected String accountTitle;
    protected Button confirmButton;
    protected OrderActionDialog changeController;
    private boolean allowEdit;
    private String currentCommand;
    protected String stockCode;
    private AccountsObject accountsObject = null;
    private final int msgFontUp;
    private final int msgFontDown;
    protected final int msgDefFontSize;
    private final int msgPrintScreen;
    private final int msgCommandDialog;
    private final int msgDialogUserClick;
    private final int msgDefCancel;
    private final int msgDefChange;
    private final int msgTradeTypeSetting;
    private final int msgSendCommand;
    protected final int msgShowResult;
    private final int msgBackStatus;
    protected final int msgPublishTelegram;
    private String accountName;
    private int limitAmount;
    private boolean reloadPending;
    private String pendingCommand;
    private String pendingTitle;
    protected String accountLabel;
    private boolean closing;
    private JSONCollection jsonCollection;
    private boolean isOrderPending;
    protected Handler handler;
    private Handler backgroundHandler;
    private boolean hasPendingOrder;
    private final Runnable refreshRunnable;

    /**
     * Builds the price-change dialog around footerView and, on OK, turns the edited fields into a
     * TradeInfo change request for the order row in orderSplit. mSelection is the fixed price type
     * chosen by showPriceEditDialog (0 limit, 1 market, 2 stop-loss limit, 3 stop-loss market).
     */
    private void showPriceChangeDialog(final Context context, final View footerView, final EoItem stockInfo, final String[] orderSplit, final int mSelection) {
        new AlertDialog.Builder(this.activity)
                .setTitle("改價資訊")
                .setView(footerView)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The signing key is the option account's CA personal id when one is set,
                        // otherwise the user's decoded id. The same key is used for the
                        // certificate serial, loading the certificate and signing.
                        String key = "";
                        UserInfo u1 = AccountsDetail.this.userGroup.getCurrentUser();
                        UserDetailInfo userDetailInfo = u1.getOptionDetail();

                        if (TextUtils.isEmpty(userDetailInfo.getCaPersonalId())) {
                            key = u1.getDecodedId();
                        } else {
                            key = userDetailInfo.getCaPersonalId();
                        }

                        // Positions 1, 2, 15 and 16 of the order row carry the stock id, side,
                        // order number and order date. The row must hold at least 17 entries, 18
                        // for the MLS product.
                        TradeInfo order = new TradeInfo();
                        order.setStockId(orderSplit[1]);
                        order.setOrderSide(orderSplit[2]);
                        order.setOrderNo(orderSplit[15]);
                        order.setOrderDate(orderSplit[16]);

                        String price = "";
                        String Touchprice = "";
                        String orderStockCode = "";
                        String orderTouchStockCode = stockInfo.denominator;
                        String ot = "";
                        String ott = "";

                        // Fractional pricing reads a whole part and a separate numerator field,
                        // both over stockInfo.denominator. Non-fractional pricing uses only the
                        // plain price fields.
                        boolean isDT = AppConfigHelper.isFractional(stockInfo.denominator);
                        EditText et_price = (EditText) footerView.findViewById(ViewIds.eo_et_price);
                        EditText et_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_price_member);
                        EditText et_touch_price = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price);
                        EditText et_touch_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price_member);
                        orderStockCode = stockInfo.denominator;
                        // 0: limit, 1: market, 2: stop-loss limit, 3: stop-loss market
                        switch (mSelection) {
                            case 0:
                                price = et_price.getText().toString().trim();
                                if (isDT) {
                                    ot = et_price_member.getText().toString().trim();
                                }
                                break;

                            // A market price is sent as the literal "M" and no price field is
                            // read. The numerator stays empty.
                            case 1:
                                price = "M";
                                break;

                            // A stop-loss limit change reads both the limit price and the trigger
                            // price. The numerator fields are read only when pricing is
                            // fractional.
                            case 2:
                                price = et_price.getText().toString().trim();
                                if (isDT) {
                                    orderStockCode = stockInfo.denominator;
                                    ot = et_price_member.getText().toString().trim();
                                    Touchprice = et_touch_price.getText().toString().trim();
                                    ott = et_touch_price_member.getText().toString().trim();
                                    break;
                                }
                                orderStockCode = stockInfo.denominator;
                                Touchprice = et_touch_price.getText().toString().trim();
                                break;

                            // A stop-loss market change sends "M" as the price and reads only the
                            // trigger price fields.
                            case 3:
                                price = "M";
                                if (isDT) {
                                    Touchprice = et_touch_price.getText().toString().trim();
                                    orderTouchStockCode = stockInfo.denominator;
                                    ott = et_touch_price_member.getText().toString().trim();
                                    break;
                                }
                                Touchprice = et_touch_price.getText().toString().trim();
                                break;
                        }

                        // Fields not touched by the chosen case go out as empty strings, and the
                        // denominators default to stockInfo.denominator.
                        order.setPrice(price);
                        order.setPriceDenominator(orderStockCode);
                        order.setPriceNumerator(ot);
                        order.setTouchPrice(Touchprice);
                        order.setTouchPriceDenominator(orderTouchStockCode);
                        order.setTouchPriceNumerator(ott);

                        // The contract number is attached only when the parameters require one.
                        if (TPParameters.getInstance().isCntNoRequired()) {
                            String cntNo = AccountFilterHelper.getContractNo(context, u1);
                            order.setContractNo(cntNo);
                        }

                        String certSN = CertHelper.getCertSerial(context, AccountsDetail.this.accInfo.getProductId(), key);
                        order.setCertSerial(certSN);

                        // Signing is needed only when the user's CA setting asks for it. Without
                        // signing, the request is built straight from the order.
                        if (u1.getCaSetting().isSignRequired()) {
                            String postData = "";

                            // With no configured sign parameters, the signature is made locally
                            // over request "13". Otherwise the configured parameters are posted
                            // through the web view.
                            if (TPParameters.getInstance().getSignParams() == null || TPParameters.getInstance().getSignParams().isEmpty()) {
                                OrderParams paramsO = new OrderParams();

                                paramsO.setAccountNo(userDetailInfo.getAccountNo());
                                paramsO.setBrokerId(userDetailInfo.getBrokerId());
                                paramsO.setBranchId(userDetailInfo.getBranchId());

                                paramsO.setUserId(u1.getDecodedId());

                                // The MLS product also signs over the user name, user key, market
                                // type and the order row's entry 17.
                                if (AccountsDetail.this.accInfo.getProductId().toUpperCase(Locale.US).equals("MLS")) {
                                    paramsO.setUserName(u1.getUserName());
                                    paramsO.setOrderNo(orderSplit[17]);
                                    paramsO.setUserKey(u1.getUserKey());
                                    paramsO.setMarketType(order.getMarketType());
                                }

                                // The request builder reads the parameters to sign from this
                                // static field, so it must be set before buildRequests is called.
                                OrderRequestBuilder.currentOrder = paramsO;

                                String[] dataForSignature = OrderRequestBuilder.buildRequests(context, AccountsDetail.this.accInfo.getProductId(), "13", CommonInfo.lastUpdate);

                                String algorithm = null;

                                String base64, specURL = null;

                                Base64Codec b64c = new Base64Codec();

                                base64 = CertSignFacade.getCertBase64(context, AccountsDetail.this.accInfo.getProductId(), key);

                                order.setCertBase64(base64);

                                specURL = CertSignFacade.getSpecUrl(context, AccountsDetail.this.accInfo.getProductId(), key);

                                order.setSpecUrl(specURL);

                                certSN = CertHelper.getCertSerial(context, AccountsDetail.this.accInfo.getProductId(), key);
                                order.setCertSerial(certSN);

                                // The first request string is replaced by the order-specific data
                                // before signing. Only that entry is signed.
                                dataForSignature[0] = app.util.BaseFragment.applyRawDecode(order, dataForSignature);

                                // The certificate is loaded before sign is called.
                                CertHelper.loadCert(context, AccountsDetail.this.accInfo.getProductId(), key);

                                try {
                                    // A sign type of 1 is passed to the signer as true.
                                    algorithm = CertSignFacade.sign(context, AccountsDetail.this.accInfo.getProductId(), key, dataForSignature[0], (TPParameters.getInstance().getSignType() == 1));
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    DebugLog.log("S2=pid==" + AccountsDetail.this.accInfo.getProductId() + "\nuid==" + key + "\ndata==" + dataForSignature[0] + "\n" + CommonInfo.lastUpdate + "\n" + e.getMessage());
                                    // If signing fails, the handler gets message 26 with the CA
                                    // sign error and the change is not sent.
                                    AccountsDetail.this.handler.sendMessage(AccountsDetail.this.handler.obtainMessage(26, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                    return;
                                }
                                order.setSignature(algorithm);
                            } else {
                                Hashtable<String, String> h = TPParameters.getInstance().getSignParams();
                                Hashtable<String, String> params = PrefStore.buildPostParams(context, h, order, AccountsDetail.this.userGroup.getCurrentUser(), AccountsDetail.this.accInfo.getProductId(), AccountsDetail.this.accInfo.getProductId(), CommonInfo.getDeviceId(), "G:" + CommonInfo.getVersion(), DeviceConfig.setting11, CommonInfo.lastUpdate);

                                try {
                                    postData = TPParameters.getInstance().buildPostData(params);
                                } catch (Exception e) {
                                    AccountsDetail.this.handler.sendMessage(AccountsDetail.this.handler.obtainMessage(26, e.getMessage()));
                                    e.printStackTrace();
                                }

                                AccountsDetail.this.accountView.sendSignedOrder(order, postData, key);
                            }
                        }
                        // The change request is always built and opened, whichever signing path
                        // ran, unless local signing threw.
                        String c = TradeRequestBuilder.buildRequest(u1, order, CommonInfo.getDeviceId(), DeviceConfig.setting11, CommonInfo.lastUpdate, "G:" + AccountsDetail.this.accInfo.getProductId());

                        AccountsDetail.this.openPageWithFlag(c, null, true, false);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                .show();
    }

    /**
     * A password check is needed when the account status is "MULTI" or the page is a web view
     * page, and the account key is not yet stored. It is also always needed while editing is
     * allowed.
     */
    private boolean needsPasswordCheck(String accountNo, String twres, boolean isWebViewPage) {
        boolean result = (((AccountHelper.getAccountStatus(twres, isWebViewPage).equals("MULTI") || isWebViewPage) && !AccountHelper.containsAccountKey(accountNo)) || this.allowEdit);

        return result;
    }

    /**
     * Posts to the UI thread, so this can be called from telegram or background callbacks.
     */
    private void showMessageDialog(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createMessage(AccountsDetail.this.activity, message)
                        .show();
            }
        });
    }

    /**
     * Asks the user to confirm a delete ("刪單"), quantity change ("改量") or alert-price action on
     * the page at index. Any other command does nothing on OK.
     */
    private void showConfirmDialog(String title, String message, final String[] order, final int index, final String command) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(this.activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Taps are ignored while the login dialog is busy, so no order is submitted during
                // a login round trip.
                if (TPLoginDialog.isBusy())
                    return;
                if ("刪單".equals(command)) {
                    AccountsDetail.this.accountView.submitTrade(order, (View) AccountsDetail.this.pagerAdapter.pageViews.get(index));
                } else if ("改量".equals(command)) {
                    AccountsDetail.this.accountView.submitOrder((View) AccountsDetail.this.pagerAdapter.pageViews.get(index), order);
                } else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(command)) {
                    AccountsDetail.this.submitTrade(AccountsDetail.this.activity, (View) AccountsDetail.this.pagerAdapter.pageViews.get(index), order);
                }
            }
        });

        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Only one refresh may be pending at a time. Further calls are dropped until hasPendingOrder
     * is cleared, and the refresh runs limitAmount milliseconds later on the background handler.
     */
    private void scheduleRefresh() {
        if (this.hasPendingOrder) {
            return;
        }
        this.hasPendingOrder = true;
        this.backgroundHandler.postDelayed(this.refreshRunnable, this.limitAmount);
    }

    /**
     * Message 31 is handled on the main handler.
     */
    private void sendRefreshMessage() {
        this.handler.sendEmptyMessage(31);
    }

    /**
     * Shows the HTML notice text in request.name. On OK the request's argument decides whether to
     * reload, run a "$" action, open a sub page, or send a plain command.
     */
    private void showNoticeDialog(final CommandRequest request) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(this.activity);
        builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
        builder.setMessage(Html.fromHtml(request.name));
        builder.setNegativeButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While the fragment is closing, OK only dismisses the dialog.
                if (!AccountsDetail.this.closing) {
                    AccountsDetail.this.closing = false;

                    if (AccountsDetail.this.accInfo.isWelmeTraMsg()) {
                        AccountsDetail.this.stopRefresh();
                    }

                    // A reload or ready request forces the web view to reload before the command
                    // is sent.
                    if (request.isReload() || request.ready) {
                        AccountsDetail.this.accountView.setReload(true);
                        AccountsDetail.this.sendCommand(request.argument, null);
                    } else {
                        // Arguments starting with "$" are local actions on the web view, not
                        // server commands.
                        if (request.argument.startsWith("$")) {
                            AccountsDetail.this.accountView.doAction(request.argument, false);
                        } else {
                            AccountsDetail.this.accountView.setReload(request.ready);
                            // A non-empty result names the source page for the sub-page command.
                            if (!TextUtils.isEmpty(request.result)) {
                                AccountsDetail.this.sendSubPageCommandWithSource(request.result, request.argument, null);
                            } else {
                                AccountsDetail.this.sendCommand(request.argument, null);
                            }
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Prepares the price-change view for an existing order row and hands it to
     * showPriceChangeDialog. Entries 18, 20 and 21 of the row are the original price, its
     * numerator and the trigger price.
     */
    private void showPriceEditDialog(String[] order, STKItem stock) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View footerView = inflater.inflate(LayoutIds.accounts_web_eo_change, null);

        EoItem stockInfo = buildStockInfo(stock);

        String beforePrice = trimTrailingZeros(order[18]);
        String Touchprice = trimTrailingZeros(order[21]);
        String touchStockCode = trimTrailingZeros(order[20]);
        // An original price of "M" marks a market order. A trigger price that is empty or "0"
        // means the order has no stop-loss.
        boolean beforeIsMarketPrice = order[18].equals("M");
        boolean afterHasTouchPrice = (Touchprice.length() > 0 && !Touchprice.equals("0"));
        boolean isDT = AppConfigHelper.isFractional(stockInfo.denominator);
        int mSelection = 0;
        // For example, "M" with a trigger gives 3, "M" without a trigger gives 1, a limit with a
        // trigger gives 2, and a limit without a trigger gives 0.
        if (beforeIsMarketPrice) {
            mSelection = (afterHasTouchPrice == true) ? 3 : 1;
        } else {
            mSelection = (afterHasTouchPrice == true) ? 2 : 0;
        }

        Spinner mSpinnerPrice = (Spinner) footerView.findViewById(ViewIds.SP_MPrice);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, new String[] { "限價", "市價", "停損限價", "停損市價" });

        adapter.setDropDownViewResource(LayoutIds.simple_spinner_dropdown_item);
        mSpinnerPrice.setAdapter(adapter);
        // The spinner only shows the order's price type. The type cannot be changed here.
        mSpinnerPrice.setEnabled(false);
        mSpinnerPrice.setSelection(mSelection);

        LinearLayout layout_et_price_member = (LinearLayout) footerView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout layout_et_touch__price_member = (LinearLayout) footerView.findViewById(ViewIds.eo_layout_touch_price_member);
        EditText et_price = (EditText) footerView.findViewById(ViewIds.eo_et_price);
        EditText et_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_price_member);
        EditText et_touch_price = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price);
        EditText et_touch_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price_member);

        if (isDT) {
            if (beforeIsMarketPrice) {
                et_price.setText("市價");
                et_price.setEnabled(false);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                tv_data.setText("原委託價：市價");
            } else {
                // 0 is View.VISIBLE.
                layout_et_price_member.setVisibility(0);

                // The fractional price is split at the first dot. For example, "12.5" gives a
                // whole part of "12" and a decimal part of "5", and with no dot the decimal part
                // becomes "0".
                int point = beforePrice.indexOf(".");
                String memberBeforePrice = (point > 0) ? beforePrice.substring(0, point) : beforePrice;

                et_price.setText(memberBeforePrice);

                String decimalBeforeStockCode = (point > 0) ? beforePrice.substring(point + 1, beforePrice.length()) : "0";

                // For denominators shorter than four characters, the decimal digits are
                // right-padded to the denominator's length and parsed. For example, "5" with
                // denominator "16" gives "50", then 50. For longer denominators the digits are
                // parsed and a dot is put before the last digit, so "125" becomes "12.5".
                // Integer.parseInt throws on non-digit input.
                if (point > 0) {
                    if (stockInfo.denominator.length() < 4) {
                        // pad the decimal part to the denominator's length before reading it as a numerator
                        for (int j = decimalBeforeStockCode.length(); j < stockInfo.denominator.length(); j++) {
                            decimalBeforeStockCode = decimalBeforeStockCode + "0";
                        }
                        decimalBeforeStockCode = String.valueOf(Integer.parseInt(decimalBeforeStockCode));
                    } else {
                        decimalBeforeStockCode = String.valueOf(Integer.parseInt(decimalBeforeStockCode));
                        decimalBeforeStockCode = (new StringBuilder(decimalBeforeStockCode)).insert(decimalBeforeStockCode.length() - 1, ".").toString();
                    }
                }

                et_price_member.setText(decimalBeforeStockCode);

                TextView tvPriceMemberOrderCode = (TextView) footerView.findViewById(ViewIds.eo_tv_price_member);

                tvPriceMemberOrderCode.setText(stockInfo.denominator);

                // When the row carries a numerator, it replaces the value worked out from the
                // decimal part, both in the field and in the original-price label.
                if (!touchStockCode.isEmpty()) {
                    et_price_member.setText(touchStockCode);
                    TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                    tv_data.setText("原委託價：" + memberBeforePrice + " " + touchStockCode + "/" + stockInfo.denominator);
                } else {
                    TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                    tv_data.setText("原委託價：" + memberBeforePrice + " " + decimalBeforeStockCode + "/" + stockInfo.denominator);
                }
            }

            // The trigger price is split the same way as the limit price. The decimal part is
            // always padded to the denominator's length, whatever the denominator's length.
            if (afterHasTouchPrice) {
                footerView.findViewById(ViewIds.TV_Data2).setVisibility(0);
                footerView.findViewById(ViewIds.eo_layout_touch_price).setVisibility(0);
                layout_et_touch__price_member.setVisibility(0);
                int point = Touchprice.indexOf(".");
                String touchBeforePrice = (point > 0) ? Touchprice.substring(0, point) : Touchprice;
                et_touch_price.setText(touchBeforePrice);

                String decimalTouchBeforeStockCode = (point > 0) ? Touchprice.substring(point + 1, Touchprice.length()) : "0";

                if (point > 0) {
                    for (int j = decimalTouchBeforeStockCode.length(); j < stockInfo.denominator.length(); j++) {
                        decimalTouchBeforeStockCode = decimalTouchBeforeStockCode + "0";
                    }
                    decimalTouchBeforeStockCode = String.valueOf(Integer.parseInt(decimalTouchBeforeStockCode));
                }
                et_touch_price_member.setText(decimalTouchBeforeStockCode);

                TextView tvTouchPriceMemberOrderCode = (TextView) footerView.findViewById(ViewIds.eo_tv_touch_price_member);

                tvTouchPriceMemberOrderCode.setText(stockInfo.denominator);

                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data2);
                tv_data.setText("原停損價：" + touchBeforePrice + " " + decimalTouchBeforeStockCode + "/" + stockInfo.denominator);
            }
        } else {
            if (beforeIsMarketPrice) {
                et_price.setText("市價");
                et_price.setEnabled(false);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                tv_data.setText("原委託價：市價");
            } else {
                et_price.setText(beforePrice);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                tv_data.setText("原委託價：" + beforePrice);
            }

            if (afterHasTouchPrice) {
                footerView.findViewById(ViewIds.TV_Data2).setVisibility(0);
                footerView.findViewById(ViewIds.eo_layout_touch_price).setVisibility(0);
                et_touch_price.setText(Touchprice);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data2);
                tv_data.setText("原停損價：" + Touchprice);
            }
        }

        if (beforeIsMarketPrice) {
            // 8 is View.GONE. A market price has no step buttons.
            footerView.findViewById(ViewIds.eo_btn_price_dec).setVisibility(8);
            footerView.findViewById(ViewIds.eo_btn_price_add).setVisibility(8);
        } else {
            // The row's numerator is set again here, so it wins over the value worked out above.
            if (!touchStockCode.isEmpty()) {
                et_price_member.setText(touchStockCode);
            }

            // The step buttons change the whole part and, when fractional, the numerator through
            // one listener per price pair.
            PriceStepListener priceStepListener = new PriceStepListener(stockInfo, isDT, et_price, et_price_member);

            footerView.findViewById(ViewIds.eo_btn_price_dec).setOnClickListener(priceStepListener.minusClickListener);
            footerView.findViewById(ViewIds.eo_btn_price_add).setOnClickListener(priceStepListener.plusClickListener);
        }

        if (afterHasTouchPrice) {
            PriceStepListener priceStepListener = new PriceStepListener(stockInfo, isDT, et_touch_price, et_touch_price_member);

            footerView.findViewById(ViewIds.eo_btn_touch_price_dec).setOnClickListener(priceStepListener.minusClickListener);
            footerView.findViewById(ViewIds.eo_btn_touch_price_add).setOnClickListener(priceStepListener.plusClickListener);
        }

        showPriceChangeDialog(this.activity, footerView, stockInfo, order, mSelection);
    }

    /**
     * Hands the section to the web view together with the command found between the first bracket
     * or brace and the first closing one. A section that starts with neither gives a null command.
     * A missing closer makes substring throw.
     */
    private void handleSectionResponse(String section) {
        String pageurlWithCmd = null;

        // the page command is the text inside the leading [...] or {...}
        if (section.startsWith("[") || section.startsWith("{")) {
            if (section.startsWith("[")) {
                pageurlWithCmd = section.substring(section.indexOf("[") + 1, section.indexOf("]"));
            } else {
                pageurlWithCmd = section.substring(section.indexOf("{") + 1, section.indexOf("}"));
            }
        } else {
            pageurlWithCmd = null;
        }
        this.accountView.handleCommand(pageurlWithCmd, section);
    }

    /**
     * Re-sends the current page's command after an order response. When the command handler is
     * inactive, this happens only for template pages owned by the selected account or user, or for
     * the listed W3xxx pages. Otherwise the stored JSON page command is sent. commandSent is set
     * before each dispatch.
     */
    private void checkOrderResponse() {
        AccountWebController controller = this.accountView;
        if (controller != null && !controller.commandHandler.isActive()) {
            AccountList.AccountEntry entry = this.accountView.currentPageInfo();
            if (entry == null) {
                return;
            }

            String pageurlWithCmd = this.accountView.currentPageInfo().accountNo;
            if (entry.hasTemplate) {
                String accID = "";

                UserInfo currentUser = UserGroup.getInstance().getCurrentUser();

                accID = getSelectedAccountKey();

                // An empty entry value matches any account.
                if (TextUtils.isEmpty(entry.value) || entry.value.equals(accID)
                        || entry.value.equals(currentUser.getDecodedId())) {
                    this.commandSent = true;
                    this.accountController.dispatchSubCommand(pageurlWithCmd, false);
                    return;
                }
            }

            pageurlWithCmd = this.accountView.currentPageInfo().accountNo;
            if (pageurlWithCmd.contains("W3005") || pageurlWithCmd.contains("W3001") || pageurlWithCmd.contains("W3102") || pageurlWithCmd.contains("W3101") || pageurlWithCmd.contains("W3031") || pageurlWithCmd.contains("W3035")) {
                this.commandSent = true;
                this.accountController.dispatchSubCommand(pageurlWithCmd, false);
            }
        } else {
            String pageurlWithCmd = this.jsonCollection.PageCommand;
            this.commandSent = true;
            this.accountController.dispatchSubCommand(pageurlWithCmd, false);
        }
    }

    /**
     * Sets accountLabel from the parameter's account type. Function 100122 instead reads it from
     * accountKey.
     */
    private void resolveTradeType() {
        UserInfo user = this.userGroup.getCurrentUser();
        if (this.parameter.functionId == 100122) {
            // accountKey is a comma list such as "BID=x,AC=y,FUN=z", read by prefix. Missing keys
            // stay empty.
            String[] alias = this.accountKey.split(",");
            String activeBroker = "";
            String accountNo = "";
            String selectedFunction = "";
            int i;
            for (i = 0; i < alias.length; i++) {
                if (alias[i].startsWith("BID")) {
                    activeBroker = alias[i].replace("BID=", "");
                } else if (alias[i].startsWith("AC")) {
                    accountNo = alias[i].replace("AC=", "");
                } else if (alias[i].startsWith("FUN")) {
                    selectedFunction = alias[i].replace("FUN=", "");
                }
            }
            this.parameter.funcList = this.accountsObject.getList();
            // The last function whose name contains selectedFunction is selected. An empty FUN
            // matches every entry, so the last entry is chosen.
            for (i = 0; i < (this.parameter.funcList).length; i++) {
                if ((this.parameter.funcList[i][1]).indexOf(selectedFunction) > -1) {
                    this.parameter.funcSelectIndex = i;
                }
            }

            // For example, BID=1 and AC=2 give "1-2".
            this.accountLabel = activeBroker + "-" + accountNo;

            return;
        }
        if (this.parameter.showDisplayName) {
            this.accountLabel = getDisplayAccountUserName2();
        } else if (this.parameter.accountType.startsWith("0") || this.parameter.accountType
                .startsWith("2") || this.parameter.accountType
                .startsWith("6") || this.parameter.accountType
                .startsWith("7")) {
            this.accountLabel = getDisplayAccountUserName2();
        } else if (this.parameter.accountType.startsWith("1") || this.parameter.accountType
                .startsWith("3") || this.parameter.accountType
                .startsWith("8")) {
            this.accountLabel = getDisplayAccountUserName2();
        } else if (this.parameter.accountType.startsWith("9")) {
            // Type "9" labels the account with the user's decoded id, not the display name.
            this.accountLabel = user.getDecodedId();
        } else if (!this.parameter.accountType.equals("15")) {
            // type "15" keeps the current label
            this.accountLabel = getDisplayAccountUserName2();
        }
    }

    /**
     * Runs the refresh at once on the background handler and marks it pending, so scheduleRefresh
     * adds no second run meanwhile.
     */
    private void restartRefreshTimer() {
        if (this.hasPendingOrder) {
            this.hasPendingOrder = false;
            this.handler.removeCallbacks(this.refreshRunnable);
        }

        this.hasPendingOrder = true;
        this.backgroundHandler.post(this.refreshRunnable);
    }
}
