package com.drateto.trade.account;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.account.command.CommandRequest;
import com.drateto.function.ViewIds;
import app.util.DebugLog;
import app.util.PrefStore;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;

/**
 * Fragment for the account detail pages. It parses telegram replies, answers dialog results,
 * reacts to active-message pushes and builds the change-price page. Nearly all UI work is posted
 * to the handler as numbered messages rather than done inline.
 */
public class AccountsDetail extends BaseFragment implements TelegramListener, AccountDialog.ResultListener, IActiveMessage, AccountDialog.ConfirmListener, AccountDialog.CancelListener, AccountWebController.PageCommandListener, AccountWebController.PageLoadedListener, OrderActionDialog.OrderActionListener {
    protected UserGroup userGroup;
    protected Parameter parameter;
    protected AccountWebController accountView;
    protected View detailView;
    protected Handler handler;

    // 接收解析完成的電文
    @Override
    public void onTelegramReceived(TPTelegramData tpTelegramData) {
        // Replies can arrive after the view is destroyed. They are dropped so that no handler
        // message touches views that no longer exist.
        if (viewDestroyed) {
            return;
        }
        // Both codes zero means the reply succeeded. Any other value takes the failure branch,
        // which restores the saved user and schedules a reload.
        if (tpTelegramData.gatewayCode == 0 && tpTelegramData.peterCode == 0) {
            tpLibAdapter.loginHelper.finish();
            if (this.accInfo.getBrokerCode().equals("CAP") && this.jsonCollection != null) {
                this.jsonCollection = (JSONCollection) tpTelegramData.tp;
            } else {
                AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
                if (accountsObject == null || accountsObject.getAreload() == null) {
                    if (this.reloadPending) {
                        this.lastRecordId = accountsObject.getData();
                        this.handler.sendEmptyMessage(15);
                        Message obtainMessage = this.handler.obtainMessage(16);
                        Handler handler = this.handler;
                        handler.sendMessageDelayed(obtainMessage, this.refreshDelayMillis);
                        return;
                    }
                } else {
                    // Areload is in seconds and is converted to milliseconds, so "5" becomes 5000.
                    // A non-numeric value makes parseInt throw.
                    this.refreshDelayMillis = Integer.parseInt(accountsObject.getAreload()) * 1000;
                    this.lastOrderId = accountsObject.getAreloadUrl();
                    this.lastOrderStatus = accountsObject.getAreloadScript();
                    // Any queued refresh (16) is cleared first, so only one refresh timer is ever
                    // pending.
                    if (this.handler.hasMessages(16)) {
                        this.handler.removeMessages(16);
                    }
                    // A delay of zero or less turns off automatic refresh.
                    if (this.refreshDelayMillis > 0) {
                        Message obtainMessage2 = this.handler.obtainMessage(16);
                        Handler handler2 = this.handler;
                        handler2.sendMessageDelayed(obtainMessage2, this.refreshDelayMillis);
                    }
                }

                // With no parsed object, the server message is shown. If it is empty, a fixed
                // no-data text is shown instead, except APPFEX, which posts 32.
                if (accountsObject == null) {
                    if (TextUtils.isEmpty(tpTelegramData.message)) {
                        String funcID = tpTelegramData.funcID;
                        if (!funcID.equals("APPFEX")) {
                            Handler handler3 = this.handler;
                            handler3.sendMessage(handler3.obtainMessage(28, "無資料回傳!!"));
                        } else {
                            this.handler.sendEmptyMessage(32);
                        }
                    } else {
                        Handler handler4 = this.handler;
                        handler4.sendMessage(handler4.obtainMessage(28, tpTelegramData.message));
                    }
                    return;
                } else {
                    // accountName becomes an empty string when Reload is absent. onMessageChanged
                    // compares it with the pushed message type, so an empty value never counts as
                    // a match.
                    if (!TextUtils.isEmpty(accountsObject.getReload())) {
                        this.accountName = accountsObject.getReload();
                    } else {
                        this.accountName = "";
                    }

                    if (!TextUtils.isEmpty(accountsObject.getMsg())) {
                        // W8001 / WBNK refresh right after their message is shown
                        boolean refreshAfterMessage = tpTelegramData.parse_funcID.startsWith("W8001") || tpTelegramData.parse_funcID.startsWith("WBNK");
                        String msgAct = accountsObject.getMsgAct();
                        // With no msgAct, W2801 reopens the current page instead of sending a
                        // refresh; every other function shows the message and then refreshes.
                        if (msgAct == null) {
                            if (tpTelegramData.parse_funcID.startsWith("W2801")) {
                                showMessageDialog(accountsObject.getMsg());
                                openPage(this.accountView.currentPageInfo().pageCommand, null, false);
                                return;
                            }
                            showMessageDialog(accountsObject.getMsg());
                            sendRefreshMessage();
                            return;
                        } else if (accountsObject.getMsgAct().endsWith("RELOAD")) {
                            this.reloadPending = false;
                            String command = this.accountView != null ? this.accountView.currentPageInfo().pageCommand : this.jsonCollection.PageCommand;
                            DebugLog.log("AccountsDetail:callback() == RELOAD,command=" + command);
                            CommandRequest commandRequest = new CommandRequest(accountsObject.getMsg(), command);
                            commandRequest.ready = true;
                            this.accountView.setReload(true);
                            if (shouldReload(accountsObject)) {
                                Handler reloadHandler = this.handler;
                                reloadHandler.sendMessage(reloadHandler.obtainMessage(25, commandRequest));
                            } else {
                                Handler messageHandler = this.handler;
                                messageHandler.sendMessage(messageHandler.obtainMessage(22, commandRequest));
                            }
                            return;
                        } else {
                            String act = null;
                            String command2 = null;

                            // A msgAct starting with "@" is a key into the link-function map. The
                            // mapped value becomes the action, and the raw key is kept in result.
                            if (accountsObject.getMsgAct().startsWith("@")) {
                                command2 = accountsObject.getMsgAct();
                                act = (String) accountsObject.getLinkFunc().get(command2);
                            } else {
                                act = accountsObject.getMsgAct();
                            }
                            CommandRequest commandRequest2 = new CommandRequest(accountsObject.getMsg(), act);
                            if (!TextUtils.isEmpty(command2)) {
                                commandRequest2.result = command2;
                            }
                            // command always holds the raw msgAct, whichever branch set the action
                            // above.
                            commandRequest2.command = accountsObject.getMsgAct();
                            Handler handler5 = this.handler;
                            handler5.sendMessage(handler5.obtainMessage(22, commandRequest2));
                            // Only W8001/WBNK stop here. Other functions continue to the dialog,
                            // flag and URL handling below, with the message dialog already posted.
                            if (refreshAfterMessage) {
                                sendRefreshMessage();
                                return;
                            }
                        }
                    }

                    // A server dialog (17) takes priority over the rest of the page update and
                    // ends processing after a refresh.
                    if (accountsObject.getDlg() != null) {
                        Handler handler6 = this.handler;
                        handler6.sendMessage(handler6.obtainMessage(17, accountsObject));
                        sendRefreshMessage();
                        return;
                    }

                    // isInitialized is one-shot: the first full reply steps the web view back once
                    // and then clears the flag.
                    if (isInitialized) {
                        this.accountView.goBack();
                        isInitialized = false;
                    }
                    if (this.accInfo.isExtraDataEnabled() && this.detailView != null) {
                        // Extra data is kept only for W3093 with a non-empty Ibt. Every other
                        // reply clears hasExtraData while the feature and the view are active.
                        if (tpTelegramData.parse_funcID.equals("W3093") && accountsObject.getIbt().length() > 0) {
                            hasExtraData = true;
                            extraData = accountsObject.getIbt();
                        } else {
                            hasExtraData = false;
                        }
                    }

                    // commandSent is consumed here. The next page is marked for reload, and
                    // closing records that the sent command finished.
                    if (commandSent) {
                        this.accountView.setReload(true);
                        commandSent = false;
                        closing = true;
                    }

                    // These order and transfer functions show a generic done message only when the
                    // server sent no message of its own.
                    if ((tpTelegramData.parse_funcID.startsWith("W2001") || tpTelegramData.parse_funcID.startsWith("W2002") || tpTelegramData.parse_funcID.startsWith("W2011") || tpTelegramData.parse_funcID.startsWith("W2012") || tpTelegramData.parse_funcID.startsWith("W1801") || tpTelegramData.parse_funcID.startsWith("W2801")) && accountsObject.getMsg() == null) {
                        showMessageDialog(ACCInfo.getMessage("A_DONE"));
                    }

                    if (tpTelegramData.parse_funcID.startsWith("W2012") || tpTelegramData.parse_funcID.startsWith("W2011") || tpTelegramData.parse_funcID.startsWith("W2001") || tpTelegramData.parse_funcID.startsWith("W2002")) {
                        this.accountView.setReload(true);
                    }

                    // Kept so that onPageLoaded can read the stock list from the most recent
                    // reply.
                    this.accountsObject2 = accountsObject;

                    if (this.accountView.isPendingLoad()) {
                        this.handler.sendEmptyMessage(20);
                    }
                    // A non-empty URL is handed to message 33 and returns early, so neither
                    // message 1 nor the trailing refresh runs.
                    if (!TextUtils.isEmpty(accountsObject.getUrl())) {
                        Handler handler7 = this.handler;
                        handler7.sendMessage(handler7.obtainMessage(33, accountsObject));
                        return;
                    }
                }
            }
            this.handler.sendEmptyMessage(1);
        } else {
            // On failure, the saved user and detail info are restored so that the user group
            // matches what was active before the request.
            if (this.parameter.userInfo != null && this.parameter.userDetailInfo != null) {
                this.userGroup.addOrReplaceUser(this.parameter.userInfo, 0);
                this.userGroup.applyCurrentDetail(this.parameter.userDetailInfo);
            }
            resetFlags();
            scheduleReload(tpTelegramData.message);
        }

        // Reached after a successful reply that did not return early, and after every failure.
        sendRefreshMessage();
    }

    @Override
    public void recordArgs(String[] strArr) {
        // Arguments are recorded only while a web command is active; otherwise they are discarded.
        AccountWebCommand accountWebCommand = this.accountView.webCommand;
        if (accountWebCommand != null) {
            accountWebCommand.getTradeResult().args = strArr;
        }
    }

    private AccountDialog accountController;
    private TPLibAdapter tpLibAdapter;
    protected View changePriceView;
    protected AccountPagerAdapter pagerAdapter;
    protected String stockCode;
    protected ACCInfo accInfo;
    private String extraData;
    protected String accountNoForQuery;
    private AccountsObject accountsObject2;
    protected boolean isInitialized;
    private boolean hasExtraData;

    // 初始化改價專用的介面，若是MEGA的話要多處理Notice的文字
    protected void setupChangePriceView(final String[] parentArgs, final STKItem stkItem) {
        // If several pages are titled 改價, the last one found is used.
        View oldView = null;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getPageTitle(i).equals("改價")) {
                oldView = (View) pagerAdapter.getViews().get(i);
            }
        }

        this.changePriceView = oldView;

        TextView tvPriceTitle = oldView.findViewById(ViewIds.TV_ChangePrice);
        tvPriceTitle.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
        TextView tvMsg1 = oldView.findViewById(ViewIds.TV_change_msg1);
        tvMsg1.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
        TextView tvMsg2 = oldView.findViewById(ViewIds.TV_change_msg2);
        tvMsg2.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
        TextView tvMsg4 = oldView.findViewById(ViewIds.TV_change_msg4);
        tvMsg4.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

        // Scaled once and reused. setTextSize with unit 0 takes raw pixels, so the value must
        // already be scaled.
        float textPixelSizeN = DisplayUtil.scaleSize(this.activity, 18);

        tvPriceTitle.setTextSize(0, textPixelSizeN);
        tvMsg1.setTextSize(0, textPixelSizeN);
        tvMsg2.setTextSize(0, textPixelSizeN);
        TextView tvMsg3 = oldView.findViewById(ViewIds.TV_change_msg3);
        tvMsg3.setTextSize(0, textPixelSizeN);
        tvMsg4.setTextSize(0, textPixelSizeN);

        final TextView textViewMsg3 = tvMsg3;
        textViewMsg3.setVisibility(View.GONE);
        final TextView textViewMsg4 = tvMsg4;
        textViewMsg4.setVisibility(View.GONE);

        if (this.accInfo.getBrokerCode().equals("MEGA")) {
            // For MEGA, parentArgs[0] is the notice text; when it is null or empty, the notice is
            // hidden and cleared.
            String text = parentArgs[0];
            if (text != null && text.length() > 0) {
                final TextView noticeView = oldView.findViewById(ViewIds.TV_Notice);
                noticeView.setText(parentArgs[0]);
                noticeView.setVisibility(View.VISIBLE);
            } else {
                final TextView noticeView = oldView.findViewById(ViewIds.TV_Notice);
                noticeView.setText("");
                noticeView.setVisibility(View.GONE);
            }
        }

        final TextView noticeView2 = oldView.findViewById(ViewIds.TV_Notice);
        noticeView2.setTextSize(0, textPixelSizeN);

        TextView textViewPWD = this.accountView.getPasswordEditText(oldView);

        if (this.accInfo.isLongTouchShowPw) {
            if (oldView.findViewById(ViewIds.ET_TPWD) != null) {
                View viewById = oldView.findViewById(ViewIds.ET_TPWD);
                viewById.setVisibility(View.GONE);
                oldView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
                this.accountView.bindPasswordToggle(oldView);
            }
        }

        EditText editText = (EditText) oldView.findViewById(ViewIds.ET_ChangePrice);

        // Handle price text based on parentArgs[8]
        if (parentArgs[8].equals("#1")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：跌停");
            // #1, #3, #5 and #9 stand for limit-down, the after-hours fixed price (deal), flat
            // (yClose) and limit-up. Any other value is taken as a literal price.
            editText.setText(stkItem.downPrice);
        } else if (parentArgs[8].equals("#3")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：盤後定價");
            editText.setText(stkItem.deal);
        } else if (parentArgs[8].equals("#5")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：平盤");
            editText.setText(stkItem.yClose);
        } else if (parentArgs[8].equals("#9")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：漲停");
            editText.setText(stkItem.upPrice);
        } else {
            TextView tvData = (TextView) oldView.findViewById(ViewIds.TV_Data);
            tvData.setText("原委託價：" + parentArgs[8]);
            editText.setText(parentArgs[8]);
        }
        editText.setTextSize(0, textPixelSizeN);

        TextView tvData = (TextView) oldView.findViewById(ViewIds.TV_Data);
        // The original-price label is filled in above but always hidden here.
        tvData.setVisibility(View.GONE);
        tvData.setTextSize(0, textPixelSizeN);
        TextView tvChangeValue = (TextView) oldView.findViewById(ViewIds.TV_change_value);
        tvChangeValue.setTextSize(0, textPixelSizeN);
        TextView btnPriceDown = (TextView) oldView.findViewById(ViewIds.btn_price_down);
        btnPriceDown.setTextSize(0, textPixelSizeN);
        TextView btnPriceUp = (TextView) oldView.findViewById(ViewIds.btn_price_up);
        btnPriceUp.setTextSize(0, textPixelSizeN);

        String unitLabel = "";
        String unitLabel2 = "";
        // GD items use 台錢/台兩 as units; everything else uses 張/股.
        if (stkItem.type.toUpperCase().equals("GD")) {
            unitLabel = "台錢";
            unitLabel2 = "台兩";
        } else {
            unitLabel = "張";
            unitLabel2 = "股";
        }

        // Calculate change value
        if (Integer.valueOf(parentArgs[2]).intValue() >= Integer.valueOf(parentArgs[4]).intValue()) {
            if (parentArgs[2].equals(parentArgs[3])) {
                tvChangeValue.setText(String.valueOf(Integer.valueOf(parentArgs[2]).intValue() / Integer.valueOf(parentArgs[4]).intValue()) + unitLabel);
            } else {
                tvChangeValue.setText(String.valueOf(Integer.valueOf(parentArgs[3]).intValue() / Integer.valueOf(parentArgs[4]).intValue()) + unitLabel);
            }
        } else {
            if (parentArgs[2].equals(parentArgs[3])) {
                tvChangeValue.setText(parentArgs[2] + unitLabel2);
            } else {
                tvChangeValue.setText(parentArgs[3] + unitLabel2);
            }
        }

        // Symbolic prices resolve to the limit values first. #3, #5 and an empty field leave the
        // price unchanged.
        btnPriceDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = editText.getText().toString();
                if (TextUtils.isEmpty(string) || string.equals("#1") || string.equals("#3") || string.equals("#5") || string.equals("#9") || string.equals("跌停") || string.equals("漲停")) {
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    if (string.equals("#1") || string.equals("跌停")) {
                        string = stkItem.downPrice;
                    } else if (string.equals("#9") || string.equals("漲停")) {
                        string = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                // The last argument is false here and true for the up button, so the tick size is
                // looked up for the direction of the move.
                TickInfo findTickInfo = TickInfoUtil.getInstance().findTickInfo(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, string, false);
                if (TextUtils.isEmpty(stkItem.downPrice)) {
                    return;
                }

                double limitUpDouble = Double.parseDouble(stkItem.upPrice);
                double limitDownDouble = Double.parseDouble(stkItem.downPrice);
                double currentPrice = Double.parseDouble(string);

                // Prices at or below limit-down snap to limit-down, and prices above limit-up snap
                // to limit-up. Only prices inside the band move by one tick.
                if (currentPrice <= limitDownDouble) {
                    editText.setText(String.valueOf(limitDownDouble));
                } else if (currentPrice <= limitUpDouble) {
                    // One tick down, clamped: 10.50 with a 0.05 tick gives 10.45, but never less
                    // than limit-down.
                    double nextPrice = Double.parseDouble(PrefStore.subtractTick(string, findTickInfo.tick));
                    if (nextPrice < limitDownDouble) {
                        nextPrice = limitDownDouble;
                    }
                    editText.setText(String.valueOf(nextPrice));
                } else if (currentPrice > limitUpDouble) {
                    editText.setText(String.valueOf(limitUpDouble));
                }
            }
        });

        btnPriceUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = editText.getText().toString();
                if (TextUtils.isEmpty(string) || string.equals("#1") || string.equals("#3") || string.equals("#5") || string.equals("#9") || string.equals("跌停") || string.equals("漲停")) {
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    if (string.equals("#1") || string.equals("跌停")) {
                        string = stkItem.downPrice;
                    } else if (string.equals("#9") || string.equals("漲停")) {
                        string = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                TickInfo findTickInfo = TickInfoUtil.getInstance().findTickInfo(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, string, true);
                if (TextUtils.isEmpty(stkItem.upPrice)) {
                    return;
                }

                double limitUpDouble = Double.parseDouble(stkItem.upPrice);
                double limitDownDouble = Double.parseDouble(stkItem.downPrice);
                double currentPrice = Double.parseDouble(string);

                // Mirror of the down button: at or above limit-up the price snaps to limit-up, and
                // below limit-down it snaps to limit-down.
                if (currentPrice >= limitUpDouble) {
                    editText.setText(String.valueOf(limitUpDouble));
                } else if (currentPrice >= limitDownDouble) {
                    // One tick up, clamped: 10.50 with a 0.05 tick gives 10.55, but never more
                    // than limit-up.
                    double nextPrice = Double.parseDouble(PrefStore.addTick(string, findTickInfo.tick));
                    if (nextPrice > limitUpDouble) {
                        nextPrice = limitUpDouble;
                    }
                    editText.setText(String.valueOf(nextPrice));
                } else if (currentPrice < limitDownDouble) {
                    editText.setText(String.valueOf(limitDownDouble));
                }
            }
        });

        // The stored trade password is looked up under the current user's ID.
        String passwd = PrefStore.getString("TWPD", this.userGroup.getCurrentUser().getID());
        if (ACCInfo.getInstance().getBrokerCode().equals("ESUN")) {
            // For ESUN, password input is capped at 10 characters.
            textViewPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        this.accountView.setupPasswordFields(oldView, passwd, true);

        if (this.pagerAdapter != null) {
            noticeView2.setVisibility(View.GONE);
            if (this.accInfo.isShowBestFive()) {
                initBestFiveView(oldView);
            }
            this.pagerAdapter.notifyDataSetChanged();
        }
        // The price length cap applies only when the price field is visible.
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.priceMaxLength)});
        }
    }

    private String lastCommand;
    private String accountName;

    @Override
    public void onPageLoaded() {
        // Posts the stock list only after the handler is ready; before that, page-load events are
        // ignored.
        if (this.handlerReady) {
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(11, this.accountsObject2.getStkLst()));
        }
    }

    private int refreshDelayMillis;

    private JSONCollection jsonCollection;
    private boolean reloadPending;
    private boolean commandSent;
    private String lastOrderStatus;
    private final int alterRequestCode;
    protected String pageTitle;
    private final int msgCode12;
    private String lastOrderId;
    private boolean closing;
    private boolean handlerReady;
    private String lastRecordId;
    protected final int columnCount;
    private final int headerTextId;
    private final int headerIconId;
    private String pendingCommandBackup;

    @Override
    public void onMessageChanged(IActiveMessage.ActiveType activeType, Object object) {
        // Active messages are ignored until the web view has at least one command handler.
        if (this.accountView == null || this.accountView.commandHandler == null || this.accountView.commandHandler.isEmpty()) {
            return;
        }
        // In pop-message mode, pages are matched against configured lists. Otherwise the code
        // falls back to a pending order-response check.
        if (this.accInfo.isWelmeTraMsg() || this.accInfo.isNewActiveMessage()) {
            ActiveMessage activeMessage = (ActiveMessage) object;
            String curControllerKey = activeMessage.a;
            String statusCode = activeMessage.d;
            String messageType = activeMessage.a();
            String currentPage = this.accountView.currentPageInfo().pageCommand;
            if (TextUtils.isEmpty(messageType) || TextUtils.isEmpty(statusCode)) {
                return;
            }
            if (TextUtils.isEmpty(curControllerKey)) {
                return;
            }
            boolean isOrderPage = false;
            UserGroup.getInstance().getCurrentUser();
            // Each configured entry is a "_"-separated list of page-command fragments. A page
            // matches if its command contains any fragment.
            String[] popMsgPages = new String[0];
            if ("ORDER".equals(curControllerKey)) {
                if ("S".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_S_ORDER").split("_");
                } else if ("F".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_F_ORDER").split("_");
                } else if ("E".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_E_ORDER").split("_");
                } else if ("G".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_G_ORDER").split("_");
                }
            } else if ("DEAL".equals(curControllerKey)) {
                if ("S".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_S_DEAL").split("_");
                } else if ("F".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_F_DEAL").split("_");
                } else if ("E".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_E_DEAL").split("_");
                } else if ("G".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_G_DEAL").split("_");
                }
            }
            if (popMsgPages.length > 0) {
                for (int i = 0; i < popMsgPages.length; i++) {
                    if (currentPage.contains(popMsgPages[i])) {
                        isOrderPage = true;
                    }
                }
            }
            // When n() is set, refresh stops first. The message is handled unless it matches the
            // current account on an order page, in which case only the refresh timer restarts.
            if (activeMessage.n()) {
                stopRefresh();
                if (TextUtils.isEmpty(this.accountName) || !this.accountName.equals(messageType)) {
                    handleActiveMessage(activeMessage);
                } else if (isOrderPage) {
                    restartRefreshTimer();
                } else {
                    handleActiveMessage(activeMessage);
                }
            } else if (isOrderPage) {
                if (TextUtils.isEmpty(this.accountName) || !this.accountName.equals(messageType)) {
                    stopRefresh();
                } else if (activeMessage.n() || activeMessage.o() || activeMessage.k()) {
                    restartRefreshTimer();
                } else {
                    scheduleRefresh();
                }
            } else if ("DEAL".equals(curControllerKey)) {
                if ("S".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_S_ORDER").split("_");
                } else if ("F".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_F_ORDER").split("_");
                } else if ("E".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_E_ORDER").split("_");
                } else if ("G".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_G_ORDER").split("_");
                }
                if (popMsgPages.length > 0) {
                    for (int i = 0; i < popMsgPages.length; i++) {
                        if (currentPage.contains(popMsgPages[i])) {
                            if (TextUtils.isEmpty(this.accountName) || !this.accountName.equals(messageType)) {
                                stopRefresh();
                            } else if (activeMessage.n() || activeMessage.o() || activeMessage.k()) {
                                restartRefreshTimer();
                            } else {
                                scheduleRefresh();
                            }
                        }
                    }
                }
            }
        } else {
            // Only one delayed check (24) is queued at a time. While a command is in flight, the
            // check waits 5 seconds instead of running now.
            if (!handler.hasMessages(24)) {
                if (!this.commandSent) {
                    checkOrderResponse();
                } else {
                    handler.sendEmptyMessageDelayed(24, 5000L);
                }
            }
        }
    }

    protected void onReset() {
    }

    /**
     * Clears the page title and query account before each query. str2 is kept so the command can
     * be re-sent later.
     */
    protected void executeQuery2(String str, String str2, String str3, String str4) {
        DebugLog.log("AccountsDetail::executeQuery == " + str + " = " + str2);
        this.pageTitle = "";
        this.accountNoForQuery = "";
        this.pendingCommandBackup = str2;
        this.lastCommand = str;
        this.accountController.executeCommand(str, str2, str3, str4);
    }

    private String extraData2;

}
