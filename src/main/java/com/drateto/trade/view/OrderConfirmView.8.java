package com.drateto.trade.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.trade.TradeLayoutIds;
import app.trade.TradeViewIds;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.PrefStore;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrderConfirmView extends BaseFragment {
    private NewOrderFrame.OrderCallback orderFrame;

    private final int cacheSize;
    private String accountKey, defaultTitle = "";
    public AccountList accountBook;
    private int accountIndex;

    private IFunction function2;

    private UserGroup userGroup;
    private STKItem stockItem;
    private StockPushWebView webView;
    private ImageView statusIcon;
    private TextView titleView, balanceText, accountTextAlt;
    protected ActionPagerAdapter pagerAdapter;

    public boolean autoOrderEnabled = true;
    private boolean autoRefresh2;
    private boolean isConfirmed;

    private String brokerId;
    private String currentAction;
    private Activity activity9;
    private ACCInfo accInfo;
    private Handler messageHandler;

    private AccountDialog accountManager;


    /**
     * Fills the certificate fields of tradeInfo, builds the data to sign into args[0] and attaches
     * the signature. Returns false, after posting message 1 with the signing error text, if
     * signing throws; the caller must not send the order then.
     */
    private boolean fillTradeInfo(TradeInfo tradeInfo, String[] args) {
        new Base64Codec();

        tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity9, brokerId, userGroup.getUserInfo().getId()));
        tradeInfo.setCertDetail(CertSignFacade.getCertDetail(activity9, brokerId, userGroup.getUserInfo().getId()));
        tradeInfo.setCertType(CertHelper.getCertType(activity9, brokerId, userGroup.getUserInfo().getId()));

        // A non-zero sign-padding setting appends a NUL character to args[1] before the sign data
        // is built, so the padding is part of what gets signed.
        if (TPParameters.getInstance().getSignPadding() != 0) {
            args[1] = args[1] + '\0';
        }
        // args[0] is overwritten with the assembled sign data; the caller's array is changed in
        // place, so args[0] no longer holds its earlier value after this call.
        args[0] = app.util.BaseFragment.buildSignData(tradeInfo, args);
        CertHelper.loadCert(activity9, brokerId, userGroup.getUserInfo().getId());

        try {
            // The last argument selects the sign mode: true only when the configured sign mode
            // equals 1.
            String signMsg = CertSignFacade.sign(activity9, brokerId, userGroup.getUserInfo().getId(), args[0], TPParameters.getInstance().getSignMode() == 1);
            tradeInfo.setSignature(signMsg);
            return true;
        } catch (Exception e) {
            messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));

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
                            userGroup.getUserInfo().setDetailInfo((UserDetailInfo) userGroup.getSortedDetailsByType(activity9, accountIndex).get(which));
                            String id = strAccounts[which];
                            String sType = strSType[which];
                            titleView.setText(sType);
                            titleView.setTag(id);
                            if(accountTextAlt != null){
                                accountTextAlt.setText(sType);
                                accountTextAlt.setTag(id);
                            }
                            DisplayUtil.fitText(balanceText,userGroup.getUserInfo().getAccount(accountIndex).getBrokerId() + "-"
                                    + userGroup.getUserInfo().getAccount(accountIndex).getAccountNo() + " " + userGroup.getUserInfo().getAccount(accountIndex).getName(),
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
                filterData.put("BID", userGroup.getUserInfo().getAccount(accountIndex).getBrokerId());
                filterData.put("ACC", userGroup.getUserInfo().getAccount(accountIndex).getAccountNo());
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
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(cursor);
                return true;
            }
        });

        return dialogView;
    }

    public void reloadPage() {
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
                                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.data)).items.get(0);
                                if (item == null || item.error != null) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(1, item.error));
                                } else if (item.marketType == null || item.type == null || item.type.equals("ZZ")) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
                                } else {
                                    stockItem = item;
                                    currentAction = item.code;
                                    ArrayList list = new ArrayList();
                                    list.add(order);
                                    list.add(item);
                                    messageHandler.sendMessage(messageHandler.obtainMessage(27, list));
                                }
                            } else {
                                messageHandler.sendMessage(messageHandler.obtainMessage(1, "查無此商品!"));
                            }

                        } else {
                            messageHandler.sendMessage(messageHandler.obtainMessage(1, response.message));
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1, "發送帳務電文逾時!"));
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
                filterData.put("BID", userGroup.getUserInfo().getAccount(accountIndex).getBrokerId());
                filterData.put("ACC", userGroup.getUserInfo().getAccount(accountIndex).getAccountNo());
                filterData.put("PWD", userGroup.getUserInfo().getPassword());

                webView.setFilterResult(filterData);
            }
            // Removing the existing server connection first keeps the reload from reusing an older
            // session.
            if (NetworkManager.getInstance().contains(webView.serverName)) {
                NetworkManager.getInstance().remove(webView.serverName);
            }
            // The filter button is handed to the web view once and then cleared, so later
            // refreshes do not attach it again.
            if (statusIcon != null) {
                webView.setFilterBtn(statusIcon);
                statusIcon = null;
            }
            if (webView.getisAleadyTag()) {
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
        View dialogView = mInflater.inflate(TradeLayoutIds.accounts_web_so_change, null);

        ((TextView) dialogView.findViewById(TradeViewIds.TV_ChangePrice)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));

        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg1)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg2)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg4)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

        float textSize = DisplayUtil.scaleSize(activity, 18);

        ((TextView) dialogView.findViewById(TradeViewIds.TV_ChangePrice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg3)).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_msg4)).setVisibility(View.GONE);

        if (accInfo.getSecuritiesId().equals("MEGA")) {
            if (order[0] != null && order[0].length() > 0) {
                ((TextView) dialogView.findViewById(TradeViewIds.TV_Notice)).setText(order[0]);
                ((TextView) dialogView.findViewById(TradeViewIds.TV_Notice)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dialogView.findViewById(TradeViewIds.TV_Notice)).setText("");
                ((TextView) dialogView.findViewById(TradeViewIds.TV_Notice)).setVisibility(View.GONE);
            }
        }

        ((TextView) dialogView.findViewById(TradeViewIds.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        final TextView passwordView = findPasswordField(dialogView);
        if (accInfo.isLongTouchShowPw) {
            dialogView.findViewById(TradeViewIds.ET_TPWD).setVisibility(View.GONE);
            dialogView.findViewById(TradeViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            setupPasswordToggle(dialogView);
        }
        final EditText pDate = (EditText) dialogView.findViewById(TradeViewIds.ET_ChangePrice);

        // The "#" codes stand for market price levels and are replaced by the matching price from
        // the stock: #1 limit-down, #3 after-hours fixed price, #5 previous close, #9 limit-up.
        if (order[8].equals("#1")) {
            ((TextView) dialogView.findViewById(TradeViewIds.TV_Data)).setText("原委託價：跌停");
            pDate.setText(stock.downPrice);
        } else if (order[8].equals("#3")) {
            ((TextView) dialogView.findViewById(TradeViewIds.TV_Data)).setText("原委託價：盤後定價");
            pDate.setText(stock.deal);
        } else if (order[8].equals("#5")) {
            ((TextView) dialogView.findViewById(TradeViewIds.TV_Data)).setText("原委託價：" + "平盤");
            pDate.setText(stock.yClose);
        } else if (order[8].equals("#9")) {
            ((TextView) dialogView.findViewById(TradeViewIds.TV_Data)).setText("原委託價：" + "漲停");
            pDate.setText(stock.upPrice);
        } else {
            ((TextView) dialogView.findViewById(TradeViewIds.TV_Data)).setText("原委託價：" + order[8]);
            pDate.setText(order[8]);
        }

        pDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        dialogView.findViewById(TradeViewIds.TV_Data).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(TradeViewIds.TV_change_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((TextView) dialogView.findViewById(TradeViewIds.btn_price_down)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) dialogView.findViewById(TradeViewIds.btn_price_up)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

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
                ((TextView) dialogView.findViewById(TradeViewIds.TV_change_value)).setText(String.valueOf(Integer.valueOf(order[2]) / Integer.valueOf(order[4])) + str1);
            } else {
                ((TextView) dialogView.findViewById(TradeViewIds.TV_change_value)).setText(String.valueOf(Integer.valueOf(order[3]) / Integer.valueOf(order[4])) + str1);
            }
        } else {
            if (order[2].equals(order[3])) {
                ((TextView) dialogView.findViewById(TradeViewIds.TV_change_value)).setText((order[2]) + str2);
            } else {
                ((TextView) dialogView.findViewById(TradeViewIds.TV_change_value)).setText((order[3]) + str2);
            }
        }

        dialogView.findViewById(TradeViewIds.btn_price_down).setOnClickListener(new View.OnClickListener() {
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

        dialogView.findViewById(TradeViewIds.btn_price_up).setOnClickListener(new View.OnClickListener() {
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
                ((TextView) dialogView.findViewById(TradeViewIds.TV_Notice)).setVisibility(View.GONE);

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

}
