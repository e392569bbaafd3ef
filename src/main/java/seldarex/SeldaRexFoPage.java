/*
 * Runs a trading page for futures and options on top of the shared page. It supplies its own
 * telegram listener, order-list adapter and bottom panel, and it turns off order deletion. Query
 * replies reach telegramCallback2, which checks them and posts each known function ID to the
 * inherited handler under its own message code. The three show…Popup overrides draw parsed rows as
 * cards anchored under the top hot keys. The inherited querying flag is shared state: the hot-key
 * clicks set it before they send a query, and a disconnect clears it. A message flagged as a
 * reserve order opens a confirm dialog, and only one such dialog is shown at a time.
 */
package seldarex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.welbeto.CurrencyCheckParser;
import app.welbeto.OrderHistoryParser;
import app.welbeto.ShortOrderParser;
import app.stock.util.NumberUtil;

import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;

import cyrenor.SeldaRexPriceAdapter;
import welbeto.FutureSeldaRexPage;

public class SeldaRexFoPage extends FutureSeldaRexPage {
    ACCInfo accInfo = ACCInfo.getInstance();
    /**
     * Holds the reserve-order confirm dialog. It is set when the dialog is built and set back to
     * null by that dialog's dismiss listener, so a non-null value means a dialog is still live.
     */
    private CustomDialog dialog;

    /**
     * Responses are dropped after the page is viewDestroyed or when shouldIgnoreResponse rejects them,
     * so a late reply never touches a torn-down page.
     */
    protected Listener telegramCallback2 = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Both checks come before any parsing, so a late reply or a reply that
            // shouldIgnoreResponse rejects has no side effects at all.
            if (viewDestroyed) return;
            if (shouldIgnoreResponse(response)) return;

            // Here the transport call succeeded, but the parsed body still carries its own return
            // code, which is checked next.
            if (response.isSuccess()) {
                TPTelegramData tpTelegramData = TelegramFactory.createTelegram(activity, response);
                String funID = tpTelegramData.funcID;
                SeldaRexBaseParser wTmsgParserItem = tpTelegramData.wTmsgParserItem;

                // A business-level failure shows "(returnCode)returnMessage" and posts nothing to
                // the handler.
                if (!wTmsgParserItem.isSuccess()) {
                    showErrorMessage("(" + wTmsgParserItem.returnCode + ")" + wTmsgParserItem.returnMessage);
                    return;
                }

                // Each function ID maps to one handler message code: F3083 to 1, F3087 to 2 and
                // F3084 to 3, with the parser as the payload. Any other ID is dropped without a
                // message.
                if (funID.equals("F3083")) {
                    handler.sendMessage(handler.obtainMessage(1, wTmsgParserItem));
                } else if (funID.equals("F3087")) {
                    handler.sendMessage(handler.obtainMessage(2, wTmsgParserItem));
                } else if (funID.equals("F3084")) {
                    handler.sendMessage(handler.obtainMessage(3, wTmsgParserItem));
                }
            } else {
                // A transport failure shows "(resultCode,errorCode)message" instead.
                showErrorMessage("(" + response.resultCode + "," + response.errorCode + ")" + response.message);
            }
        }

        @Override
        public void onDisconnect() {
            // Clearing querying lets the hot keys send a new query after a timeout. Otherwise
            // their "still querying" guard would block them.
            querying = false;
            ToastUtil.show(activity, "查詢帳務功能逾時");
        }
    };
    private View.OnClickListener orderCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no current item the buttons do nothing.
            if (currentItem == null) {
                return;
            }
            EditText countsText = (EditText) rootView.findViewById(R.id.seldarex_function_order_counts);
            String input = countsText.getText().toString();
            // Accepts only digits with no leading zero. "12" passes, while "0", "05", "", "-1" and
            // "1.5" show the format toast and leave the field unchanged.
            if (!input.matches("^[1-9]+\\d*$")) {
                ToastUtil.show(activity, "下單數量格式錯誤，限輸入數字 0-999");
                return;
            }
            int originalCount = seldaRexHelper.parseIntOrZero(input);
            int id = v.getId();
            if (id == R.id.seldarex_function_decrease) {
                // The count never goes below 1, so pressing decrease at 1 is a no-op.
                if (originalCount == 1) {
                    return;
                } else {
                    originalCount--;
                }
                countsText.setText(String.valueOf(originalCount));
            } else if (id == R.id.seldarex_function_increase) {
                // The market's limit applies unless split ordering is on, splitting is allowed and
                // the market is STOCK. In that case the STOCK_ORDER_VOL_SPLIT_MAX message value,
                // with a default of 5000, replaces it.
                int maxOrder = getOrderCountLimit(getMarketType());
                if (ACCInfo.getInstance().getSeldaRexSplitOrder() && isSplitAllowed() && getMarketType() == SeldaRexMarket.STOCK) {
                    String mMaxOrder = TPLibAdapter.getInstanceFor(activity).buildMessage("STOCK_ORDER_VOL_SPLIT_MAX", "5000");
                    maxOrder = Integer.parseInt(mMaxOrder);
                }
                int nextCount = originalCount + 1;
                // A limit of zero places no restriction; otherwise the count stops at the limit.
                if (maxOrder == 0) {
                    countsText.setText(String.valueOf(nextCount));
                } else {
                    // Worked numbers with limit 10: a count of 5 becomes 6, and a count of 10
                    // stays 10. A count already over the limit, such as 12, is not raised and not
                    // cut back, because max(12, 10) keeps it at 12.
                    countsText.setText(String.valueOf(Math.min(nextCount, Math.max(originalCount, maxOrder))));
                }
            }
        }
    };

    private void showReserveOrderDialog(ActiveReport activeReport) {
        // Only a reserveFlag of exactly "1" opens the dialog.
        String tag = activeReport.detail.reserveFlag;
        if (!TextUtils.isEmpty(tag) && tag.equals("1")) {
            // This guard runs on the caller's thread before the dialog is posted, and it stops a
            // second dialog while one is showing.
            if (dialog != null && dialog.isShowing()) return;

            // The dialog is built and shown on the UI thread because messages may arrive on
            // another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = ACCInfo.getMessage("SELDAREX_RESERVE_ORDER_MSG", "預約單送出！請至「委託回報查詢｣確認，並請於交易時段確認委託狀態。(如遇臨時休市，此預約單將失效)");
                    // The setting must have the form "buttonLabel,commandParam". The first part
                    // labels the confirm button and the second is passed to showAccountDetail. A
                    // value without a comma makes index 1 throw ArrayIndexOutOfBoundsException.
                    String commandParam = settingProps.getProperty("SELDAREX_RESERVE_ORDER_FO_PARAM", "委託查詢,@W3235");
                    final String orderQueryCommand = commandParam.split(",")[0];
                    final String orderCommandParam = commandParam.split(",")[1];
                    dialog = DialogHelper.createConfirmDialog(activity, msg, orderQueryCommand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] param = {orderCommandParam};
                            // Opens the account detail with the configured command as its only
                            // entry, at index 0.
                            showAccountDetail(param, 0);
                        }
                    }, "關閉", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //關閉
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The outer field is named in full because the listener's own
                            // parameter is also called dialog. Clearing it lets the guard above
                            // allow the next reserve dialog.
                            SeldaRexFoPage.this.dialog = null;
                        }
                    });
                    dialog.show();
                }
            });
        }
    }


    @Override
    public boolean onActionCheck(Price price, int side) {
        // This page never cancels through this action. It always shows the no-cancellable-quantity
        // dialog and reports the action as handled.
        DialogHelper.createMessageDialog(activity, "目前無可刪單的委託數量").show();
        return true;
    }

    @Override
    protected void showOpenPositionPopup(SeldaRexBaseParser mTransaction) {
        // Stops drawing once the fragment is detached or its view is gone, since getContext and
        // rootView are needed below.
        if (!isAdded() || viewDestroyed) return;
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        // leave a margin beside the popup card
        width = width - 50;
        // Any earlier popup is dismissed first, so only one account card is on screen at a time.
        if (popupDialog != null && popupEnabled) {
            popupDialog.dismiss();
        }
        View infoCard = LayoutInflater.from(getContext()).inflate(R.layout.seldarex_accounts_fo_function1, null);
        // "More" opens the account detail at command index 0. The other two cards use indices 1
        // and 2.
        infoCard.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看更多
                showAccountDetail(commandArray, 0);
            }
        });
        hotKeyView1 = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section).findViewById(R.id.seldarex_top_hotkey1);
        TextView r1c2 = (TextView) infoCard.findViewById(R.id.tetxview_r1c2);
        TextView avg_cost_fo = (TextView) infoCard.findViewById(R.id.tetxview_r1c3);
        TextView r1c4 = (TextView) infoCard.findViewById(R.id.tetxview_r1c4);
        TextView pl_fo = (TextView) infoCard.findViewById(R.id.tetxview_r2c2);
        TextView r2c3 = (TextView) infoCard.findViewById(R.id.tetxview_r2c3);
        TextView r2c4 = (TextView) infoCard.findViewById(R.id.tetxview_r2c4);
        // The card reads row 0 whenever the count is positive, and row 1 only when a second row
        // exists.
        if (mTransaction.getCount() > 0) {
            OrderHistoryParser.OrderHistoryResult r2 = (OrderHistoryParser.OrderHistoryResult) mTransaction.getItem(0);
            r1c2.setText(seldaRexHelper.formatPrice(r2.price));
            String amount = r2.amount;
            // The amount goes through roundScale with scale 2 and HALF_UP rounding before it is
            // formatted.
            amount = NumberUtil.roundScale(amount, 2, RoundingMode.HALF_UP);
            avg_cost_fo.setText(seldaRexHelper.formatPrice(amount));
            r1c4.setText(seldaRexHelper.formatPrice(r2.fee));
            // The fee text is colored by its sign through setChangeTextColor, and the second row
            // below does the same.
            seldaRexHelper.setChangeTextColor(r1c4, r2.fee);
            if (mTransaction.getCount() > 1) {
                OrderHistoryParser.OrderHistoryResult r = (OrderHistoryParser.OrderHistoryResult) mTransaction.getItem(1);
                pl_fo.setText(seldaRexHelper.formatPrice(r.price));
                String amount2 = r.amount;
                amount2 = NumberUtil.roundScale(amount2, 2, RoundingMode.HALF_UP);
                r2c3.setText(seldaRexHelper.formatPrice(amount2));
                r2c4.setText(seldaRexHelper.formatPrice(r.fee));
                seldaRexHelper.setChangeTextColor(r2c4, r.fee);
            }
        }

        // The card is anchored under the first top hot key and kept in popupDialog so the next
        // popup can dismiss it.
        popupDialog = showPopup(infoCard, hotKeyView1, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void showEquityPopup(SeldaRexBaseParser mTransaction) {
        if (!isAdded() || viewDestroyed) return;
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        // leave a margin beside the popup card
        width = width - 50;
        if (popupDialog != null && popupEnabled) {
            popupDialog.dismiss();
        }
        View infoCard = LayoutInflater.from(getContext()).inflate(R.layout.seldarex_accounts_fo_function2, null);
        infoCard.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看更多
                showAccountDetail(commandArray, 1);
            }
        });
        hotKeyView3 = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section).findViewById(R.id.seldarex_top_hotkey3);
        // Only the first row is shown. Any further rows are ignored, and with no rows the card's
        // default texts remain.
        if (mTransaction.getCount() > 0) {
            TextView c1r1 = (TextView) infoCard.findViewById(R.id.tetxview_r1c1_1);
            TextView c1r2 = (TextView) infoCard.findViewById(R.id.tetxview_r1c2);
            TextView c1r3 = (TextView) infoCard.findViewById(R.id.tetxview_r1c3);
            TextView c1r4 = (TextView) infoCard.findViewById(R.id.tetxview_r1c4);
            TextView c1r5 = (TextView) infoCard.findViewById(R.id.tetxview_r1c5);
            CurrencyCheckParser.CurrencyCheckResult r2 = (CurrencyCheckParser.CurrencyCheckResult) mTransaction.getItem(0);
            c1r1.setText(seldaRexHelper.defaultDash(r2.currencyName()));
            c1r2.setText(seldaRexHelper.formatPrice(r2.amount));
            c1r3.setText(seldaRexHelper.formatPrice(r2.stockCode));
            c1r4.setText(seldaRexHelper.formatPrice(r2.balance));
            c1r5.setText(seldaRexHelper.formatPrice(r2.tradeDate));
        }
        popupDialog = showPopup(infoCard, hotKeyView3, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void showOffsetPopup(SeldaRexBaseParser mTransaction) {
        if (!isAdded() || viewDestroyed) return;
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        // leave a margin beside the popup card
        width = width - 50;
        if (popupDialog != null && popupEnabled) {
            popupDialog.dismiss();
        }
        View infoCard = LayoutInflater.from(getContext()).inflate(R.layout.seldarex_accounts_fo_function3, null);
        // The offset card opens the account detail at command index 2.
        infoCard.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看更多
                showAccountDetail(commandArray, 2);
            }
        });
        hotKeyView2 = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section).findViewById(R.id.seldarex_top_hotkey2);
        TextView c1r1 = (TextView) infoCard.findViewById(R.id.tetxview_r1c1);
        TextView c1r2 = (TextView) infoCard.findViewById(R.id.tetxview_r1c2);
        int length = mTransaction.getCount();
        // Both totals start at zero, so an empty result leaves the card's default texts, because
        // nothing is set below.
        BigDecimal shortType = new BigDecimal("0");
        BigDecimal tradeType = new BigDecimal("0");

        if (length > 0) {
            String shortAmt = "0", tradeAmt = "0";
            for (int i = 0; i < length; i++) {
                ShortOrderParser.ShortOrderResult r = (ShortOrderParser.ShortOrderResult) mTransaction.getItem(i);
                // An empty field counts as 0. A non-numeric value makes the BigDecimal constructor
                // throw NumberFormatException.
                shortAmt = TextUtils.isEmpty(r.shortType) ? "0" : r.shortType;
                tradeAmt = TextUtils.isEmpty(r.tradeType) ? "0" : r.tradeType;
                // BigDecimal keeps exact decimals. Rows ("2","100") and ("","-30.5") give totals
                // of 2 and 69.5.
                shortType = shortType.add(new BigDecimal(shortAmt));
                tradeType = tradeType.add(new BigDecimal(tradeAmt));
            }
            // The short total is shown as a plain number. The trade total is formatted as a price
            // and colored by its sign.
            c1r1.setText(shortType.toPlainString());
            c1r2.setText(seldaRexHelper.formatPrice(tradeType.toPlainString()));
            seldaRexHelper.setChangeTextColor(c1r2,tradeType.toPlainString());
        }
        popupDialog = showPopup(infoCard, hotKeyView2, width, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    @Override
    protected boolean isMessageForCurrentOrder(ActiveMessage message) {
        String tag = message.detail.reserveFlag;
        // A reserve-order message has a side effect, the confirm dialog, but whether the message
        // belongs to the current order is still decided by the parent.
        if (!TextUtils.isEmpty(tag) && tag.equals("1")) {
            showReserveOrderDialog(ActiveReport.fromMessage(message).clone());
        }
        return super.isMessageForCurrentOrder(message);
    }


    @Override
    protected void setHotKey2View(View container) {
        ((TextView) container).setText(ACCInfo.getMessage("SELDAREX_FUTURES_HOTKEY3_TITLE", "沖銷查詢"));
        // Sends an F3084 offset query for the current item. The reply comes back through
        // getTelegramCallback, which is telegramCallback2, and that posts it to the handler with
        // code 3.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentItem() != null) {
                    // Only one account query runs at a time. A click made while one is in flight
                    // only shows a toast.
                    if (querying) {
                        ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    // The flag is set before sending. In this class only telegramCallback2's
                    // onDisconnect clears it.
                    querying = true;
                    UserDetailInfo mCurrentUserItem = getTradeAccount();
                    long serverTime = NetworkManager.getInstance().getServerTimeDiff();
                    String subID = getAccountId();
                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.setStockId(getCurrentItem().code);
                    // The query is for a product code only, so price and volume are sent empty.
                    tradeInfo.setOrderPrice("");
                    tradeInfo.setOrderVolume("");
                    String telegramContent = OrderRequestBuilder2.buildF3084Request(mCurrentUserItem.getBrokerId(), mCurrentUserItem.getAccountNo(),
                            serverTime, subID, userInfo, tradeInfo);
                    // The F3084 body is wrapped in the outer request envelope for the user and
                    // account before it is published.
                    telegramContent = TradeRequestBuilder.buildWtmsgRequest(userInfo.getUserId(), mCurrentUserItem.getBrokerId(), mCurrentUserItem.getAccountNo(), "Y", telegramContent);
                    // Keeping the serial returned by the send lets later code match the reply to
                    // this request.
                    requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), telegramContent, SeldaRexFoPage.this.getTelegramCallback());
                } else {
                    // With no current item, nothing is sent. The handler gets code 23 with the
                    // empty-code message key, and querying is left unset.
                    handler.sendMessage(handler.obtainMessage(23, "SELDAREX_EMPTY_CODE"));
                }
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_seldarex_offset);
        ((TextView) container).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected void setHotKey3View(View container) {
        ((TextView) container).setText(ACCInfo.getMessage("SELDAREX_FUTURES_HOTKEY2_TITLE", "權益數"));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // querying is set before either branch, so it is already set whichever path sends
                // the query.
                if (querying) {
                    ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                } else {
                    querying = true;
                    // The session lookup runs only for a full market with a current item. Every
                    // other case sends mode "0" directly.
                    if (getCurrentItem() != null && fullMarket) {
                        queryTradeTime2(getCurrentItem(), productCode, "03", new Listener() {
                            @Override
                            public void onMessage(TelegramResponse response) {
                                if (viewDestroyed) return;
                                if (response.isSuccess()) {
                                    // The decoded reply is a comma-separated list kept in
                                    // sessionInfo. Field 1 is read below, so a trading-day reply
                                    // needs at least two fields.
                                    String time = ParserTelegram.decodeText(response.rawData);
                                    if (!TextUtils.isEmpty(time)) {
                                        sessionInfo = time.split(",");
                                        // On a trading day, "P" in field 1 selects mode "1" and
                                        // anything else selects "0". A reply such as "a,P" sends
                                        // mode "1".
                                        if (isTradingDayFlag()) {
                                            String mode = sessionInfo[1].equals("P") ? "1" : "0";
                                            sendAccountQuery(mode);
                                            return;
                                        }
                                    }
                                }
                                // A failed, empty or non-trading-day reply falls back to mode "0".
                                sendAccountQuery("0");
                            }

                            @Override
                            public void onDisconnect() {
                                ToastUtil.show(activity, "無法查詢商品盤別，預設使用一般單!");
                                // If the lookup disconnects, a toast is shown and the query still
                                // goes out with mode "0".
                                sendAccountQuery("0");
                            }
                        });
                    } else {
                        sendAccountQuery("0");
                    }
                }
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_seldarex_equity_numbers);
        ((TextView) container).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected void bindClickListeners() {
        // The parent binds its listeners first, and setting a new OnClickListener replaces the old
        // one, so these two buttons use this page's count rules.
        super.bindClickListeners();
        increaseButton.setOnClickListener(orderCountClickListener);
        decreaseButton.setOnClickListener(orderCountClickListener);
    }

    @Override
    protected boolean isDeleteAllowed() {
        // Deletion is off for this page. This value is also what every setDeleteProcessing2 call
        // below passes.
        return false;
    }

    @Override
    protected boolean isDeleteConfirmRequired() {
        return false;
    }

    @Override
    protected SeldaRexView createBottomInfoView() {
        return new SeldaRexInfoPanel(getContext());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the reserve dialog from outliving its view, and its dismiss
        // listener also clears the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    protected SeldaRexPriceAdapter createOrderAdapter(Context context, LinkedList<Price> data, STKItem commodity, SeldaRexPreference preference) {
        return new SeldaRexListAdapter(context, data, commodity, preference);
    }

    @Override
    protected boolean onOrderResult(final Price result, final int side, SeldaRexBaseParser mTransaction) {
        String mAskOrders = "";
        // An empty result goes to the else branch, which ends delete processing and shows the
        // no-cancellable-quantity dialog.
        int length = mTransaction.getCount();
        if (length > 0) {
            if (result != null) {
                // With a price given, the result concerns one price level, and that level's
                // remaining volume decides whether the cancel is finished.
                Price p3 = seldaRexHelper.findPrice(result.price);
                // Side 2 reads the bid volume and any other side reads the ask volume. Zero means
                // the level is empty, so processing ends with a "deleted" toast.
                int askCount = side == 2 ? p3.getBidVolume() : p3.getAskVolume();
                if (askCount == 0) {
                    setDeleteProcessing2(false, isDeleteAllowed());
                    String sideName = side == 2 ? "委買" : "委賣";
                    ToastUtil.show(activity, "價格：" + result.displayPrice + "  買賣別：" + sideName + "  委託單已刪除!");
                    return true;
                }
            } else {
                // With no price, the whole side is meant: side 2 maps to "B" and any other side to
                // "S".
                String bsFlag = side == 2 ? "B" : "S";
                if (seldaRexHelper.hasOpenReports(bsFlag)) {
                    // While open reports remain on that side, their order IDs are collected. If
                    // none are collected, every order is treated as deleted.
                    mAskOrders = seldaRexHelper.collectOrderIds(bsFlag, null);
                    if (TextUtils.isEmpty(mAskOrders)) {
                        setDeleteProcessing2(false, isDeleteAllowed());
                        ToastUtil.show(activity, "所有委託單均已刪除!!");
                        return true;
                    }
                } else {
                    // With no open reports, the "all deleted" toast appears only if a delete was
                    // in progress. Otherwise the call returns quietly.
                    if (deleteProcessing) {
                        setDeleteProcessing2(false, isDeleteAllowed());
                        ToastUtil.show(getActivity(), "所有委託單均已刪除!");
                    }
                    return true;
                }
            }
            // The next order action runs on the UI thread. If onOrderClick reports false, delete
            // processing is switched off so the page does not stay in that state.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!onOrderClick(currentItem, result, side)) {
                        setDeleteProcessing2(false, isDeleteAllowed());
                    }
                }
            });

        } else {
            setDeleteProcessing2(false, isDeleteAllowed());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.createMessageDialog(activity, "目前無可刪單的委託數量").show();
                }
            });
        }
        // Every path returns true, so the parent always treats the result as handled here.
        return true;
    }

    @Override
    protected Listener getTelegramCallback() {
        // Requests sent through getTelegramCallback, such as the offset query, have their replies
        // routed to telegramCallback2.
        return telegramCallback2;
    }
}
