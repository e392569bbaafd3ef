/*
 * Drives the overseas quick-order panel's account pop-ups, account queries and order-deletion
 * results on top of the base panel. Each of the three hotkey pages checks that the fragment is
 * still added, inflates a layout, fills it from parser items and anchors it as a screen-wide
 * pop-up under a top hotkey. Page-one prices go through computePriceText, which relies on
 * parseDecimalPlaces. Two hotkeys send account queries through PublishTelegram and share the
 * querying flag, refusing a tap while it is set. Deleting is switched off by isDeleteAllowed, and
 * onOrderResult settles delete replies, clearing the processing state whenever it stops.
 */
package seldarex;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.net.NetworkManager;
import app.welbeto.CurrencyOrderParser;
import app.welbeto.SimpleOrderParser;
import app.welbeto.StockOrderParser;
import app.stock.util.NumberUtil;

import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;

import cyrenor.SeldaRexPriceAdapter;
import welbeto.OsfSeldaRex;

public class SeldaRexPanel extends OsfSeldaRex {

    /**
     * Every delete request gets the same alert, saying no order quantity is currently available to
     * delete, and nothing is sent; it always returns true.
     */
    @Override
    public boolean onDeleteRequest(Price price, int side) {
        DialogHelper.createAlertDialog(activity, "目前無可刪單的委託數量").show();
        return true;
    }

    /**
     * Picks the price text for one result and resizes textView as a side effect. A plain quote
     * returns marketCode rounded to two places at priceSize. A fractional quote returns marketCode
     * plus exchange divided by tradeType, shown at a smaller size.
     */
    @Override
    protected String computePriceText(StockOrderParser.StockOrderResult result, STKItem stkItem, DratetoTextView textView, float priceSize) {
        String str = "";
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        str = NumberUtil.roundScale(result.marketCode, 2, roundingMode);
        // Plain branch: the item's cBuy is not a fraction quote, or marketCode has no decimal
        // places as counted by parseDecimalPlaces, e.g. "100" or "100.0".
        if (!com.drateto.variable.utility.AppConfigHelper.isFraction(stkItem.cBuy) || parseDecimalPlaces(result.marketCode) == 0) {
            textView.setTextSize(priceSize);
        } else if (TextUtils.isEmpty(result.tradeType) || TextUtils.isEmpty(result.exchange) || result.exchange.matches("^[0]+(\\.[0]+)?$") || result.tradeType.equals("1")) {
            // Also plain when either fraction part is empty, when exchange is all zeros such as
            // "0" or "00.000", or when tradeType is "1".
            textView.setTextSize(priceSize);
        } else {
            // fractional quote: price plus numerator / denominator
            float f = 10;
            // The text size becomes the value 10 run through DisplayUtil.scaleTextSize instead of
            // priceSize.
            textView.setTextSize(DisplayUtil.scaleTextSize(activity, (int) f));
            textView.setRoundingAndScale(roundingMode, 2);
            // tradeType is the divisor and exchange the dividend. A non-numeric string in any of
            // the three makes the BigDecimal constructor throw NumberFormatException out of this
            // method.
            BigDecimal multiple = new BigDecimal(result.tradeType);
            BigDecimal addition = new BigDecimal(result.exchange);
            BigDecimal prize = new BigDecimal(result.marketCode);
            try {
                // Exact division comes first. For example, marketCode "101.5", exchange "3" and
                // tradeType "8" give 101.5 + 0.375 = "101.875". toPlainString after
                // stripTrailingZeros avoids exponent notation.
                str = prize.add(addition.divide(multiple)).stripTrailingZeros().toPlainString();
            } catch (ArithmeticException e) {
                // A quotient with no exact decimal, such as 1/3, makes divide throw. It is redone
                // at scale 2 half-up, so 101.5 + 0.33 gives "101.83".
                str = prize.add(addition.divide(multiple, 2, RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString();
            }
        }
        return str;
    }

    @Override
    protected void showPageOne(SeldaRexBaseParser seldaRexBaseParser) {
        // Builds nothing unless the fragment is added and its view is not marked destroyed, since
        // the pop-up uses rootView and activity.
        if (isAdded() && !viewDestroyed) {
            // round holds the screen width and becomes the pop-up width.
            int round = getScreenWidth();
            View root = inflateFunctionView(R.layout.seldarex_accounts_osf_function1, 0);
            // The pop-up anchors to top hotkey 1 in the main view, not to a view in the inflated
            // layout.
            TextView textView = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section)
                    .findViewById(R.id.seldarex_top_hotkey1);
            TextView _hotKeyView = root.findViewById(R.id.title);
            _hotKeyView.setText(ACCInfo.getMessage("cscOsfSpeedOrderHotKey1Title", "未平倉查詢(均價以小數點2位為參考)"));
            TextView textView_r1c2 = root.findViewById(R.id.tetxview_r1c2);
            DratetoTextView priceView = root.findViewById(R.id.tetxview_r1c3);
            TextView textView_r1c4 = root.findViewById(R.id.tetxview_r1c4);
            STKItem stkItem = getCurrentItem();
            // Both price cells take the quantity cell's current text size as their base size;
            // computePriceText may shrink it afterwards for fractional quotes.
            float priceSize = textView_r1c2.getTextSize();
            priceView.setSTKItem(stkItem);
            priceView.setStkItemKey("TEXT");
            priceView.setTextSize(priceSize);
            TextView textView_r2c2 = root.findViewById(R.id.tetxview_r2c2);
            DratetoTextView textView_r2c3 = root.findViewById(R.id.tetxview_r2c3);
            TextView textView_r2c4 = root.findViewById(R.id.tetxview_r2c4);
            textView_r2c3.setSTKItem(stkItem);
            textView_r2c3.setStkItemKey("TEXT");
            textView_r2c3.setTextSize(priceSize);
            // Profit cells start white and stay white when the value is zero or empty.
            textView_r1c4.setTextColor(activity.getResources().getColor(R.color.white));
            textView_r2c4.setTextColor(activity.getResources().getColor(R.color.white));
            if (seldaRexBaseParser.getCount() > 0) {
                // Items must be StockOrderResult, or the cast throws ClassCastException. Item 0
                // fills row one with quantity, price text and sessionCode.
                StockOrderParser.StockOrderResult firstResult = (StockOrderParser.StockOrderResult) seldaRexBaseParser.getItem(0);
                String priceText = computePriceText(firstResult, stkItem, priceView, priceSize);
                textView_r1c2.setText(seldaRexHelper.formatPrice(firstResult.quantity));
                priceView.setText(seldaRexHelper.formatPrice(priceText));
                textView_r1c4.setText(seldaRexHelper.formatPrice(firstResult.sessionCode));
                // An empty sessionCode counts as 0 and leaves the cell white. A positive value
                // turns it red and a negative one green, so "-12.5" shows green.
                BigDecimal top = new BigDecimal(TextUtils.isEmpty(firstResult.sessionCode) ? "0" : firstResult.sessionCode);
                if (top.floatValue() > 0) {
                    textView_r1c4.setTextColor(activity.getResources().getColor(R.color.red));
                } else if (top.floatValue() < 0) {
                    textView_r1c4.setTextColor(activity.getResources().getColor(R.color.green));
                }
                textView_r1c4.setText(seldaRexHelper.formatPrice(firstResult.sessionCode));
                // Item 1 is read only when the parser holds more than one item.
                if (seldaRexBaseParser.getCount() > 1) {
                    // Row two mirrors row one with the same coloring rules, using the second
                    // result.
                    StockOrderParser.StockOrderResult secondResult = (StockOrderParser.StockOrderResult) seldaRexBaseParser.getItem(1);
                    String priceText2 = computePriceText(secondResult, stkItem, textView_r2c3, priceSize);
                    textView_r2c2.setText(seldaRexHelper.formatPrice(secondResult.quantity));
                    textView_r2c3.setText(seldaRexHelper.formatPrice(priceText2));
                    textView_r2c4.setText(seldaRexHelper.formatPrice(secondResult.sessionCode));
                    BigDecimal bottom = new BigDecimal(TextUtils.isEmpty(secondResult.sessionCode) ? "0" : secondResult.sessionCode);
                    if (bottom.floatValue() > 0) {
                        textView_r2c4.setTextColor(activity.getResources().getColor(R.color.red));
                    } else if (bottom.floatValue() < 0) {
                        textView_r2c4.setTextColor(activity.getResources().getColor(R.color.green));
                    }
                    textView_r2c4.setText(seldaRexHelper.formatPrice(secondResult.sessionCode));
                }
            }
            // The new pop-up replaces whatever popupDialog referred to before; it is screen-wide
            // and as tall as its content.
            popupDialog = showHotKeyTooltip(activity, root, textView, round, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void showPageTwo(SeldaRexBaseParser seldaRexBaseParser) {
        if (isAdded() && !viewDestroyed) {
            int round = getScreenWidth();
            View root = inflateFunctionView(R.layout.seldarex_accounts_osf_function2, 1);
            TextView textView = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section)
                    .findViewById(R.id.seldarex_top_hotkey3);
            TableLayout tableLayout = root.findViewById(R.id.tablelayout01);
            TableRow emptyRow = tableLayout.findViewById(R.id.empty_row_item);
            View emptyRowDivider = tableLayout.findViewById(R.id.empty_row_item_divider);
            int count = seldaRexBaseParser.getCount();
            // Each cell in a row gets one fifth of the screen width, e.g. 1080 px gives 216 px per
            // cell.
            int itemWidth = round / 5;
            if (count > 0) {
                // With at least one item, the placeholder row and its divider are hidden. With
                // none, they stay and the pop-up shows only the placeholder.
                emptyRow.setVisibility(View.GONE);
                emptyRowDivider.setVisibility(View.GONE);
                for (int i = 0; i < count; i++) {
                    // A fresh row view is inflated per item with no parent and appended to the
                    // table, so rows follow parser order.
                    View itemView = activity.getLayoutInflater().inflate(R.layout.seldarex_accounts_dummy_page2_subitem_view, null);
                    TextView textView_r1c1 = itemView.findViewById(R.id.tetxview_r1c1_1);
                    TextView textView_r1c1_2 = itemView.findViewById(R.id.tetxview_r1c1_2);
                    TextView textView_r1c2 = itemView.findViewById(R.id.tetxview_r1c2);
                    TextView textView_r1c3 = itemView.findViewById(R.id.tetxview_r1c3);
                    TextView textView_r1c4 = itemView.findViewById(R.id.tetxview_r1c4);
                    TextView textView_r1c5 = itemView.findViewById(R.id.tetxview_r1c5);
                    // -1 is the ARGB value 0xFFFFFFFF, opaque white, for the fourth column.
                    textView_r1c4.setTextColor(-1);
                    // Items here must be CurrencyOrderResult. The first two cells show the
                    // currency code and its label from currencyName, both passed through
                    // defaultDash.
                    CurrencyOrderParser.CurrencyOrderResult result = (CurrencyOrderParser.CurrencyOrderResult) seldaRexBaseParser.getItem(i);
                    textView_r1c1.setText(seldaRexHelper.defaultDash(result.currencyCode));
                    textView_r1c1_2.setText(seldaRexHelper.defaultDash(currencyName(result.currencyCode)));
                    textView_r1c2.setText(seldaRexHelper.formatPrice(result.accountNo));
                    textView_r1c3.setText(seldaRexHelper.formatPrice(result.stockCode));
                    textView_r1c4.setText(seldaRexHelper.formatPrice(result.orderStatus));
                    textView_r1c5.setText(seldaRexHelper.formatPrice(result.orderNo));
                    textView_r1c1.getLayoutParams().width = itemWidth;
                    textView_r1c1_2.getLayoutParams().width = itemWidth;
                    textView_r1c2.getLayoutParams().width = itemWidth;
                    textView_r1c3.getLayoutParams().width = itemWidth;
                    textView_r1c4.getLayoutParams().width = itemWidth;
                    textView_r1c5.getLayoutParams().width = itemWidth;
                    // The divider is a bare TextView 2 dp high with 10 dp margins above and below,
                    // filled with opaque grey. One is added after every row, the last included.
                    View divider = new TextView(activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(2, activity));
                    layoutParams.topMargin = (int) DisplayUtil.dpToPx(10, activity);
                    layoutParams.bottomMargin = (int) DisplayUtil.dpToPx(10, activity);
                    divider.setBackground(new ColorDrawable(0xFF586062));
                    tableLayout.addView(itemView);
                    tableLayout.addView(divider, layoutParams);
                }
            }
            popupDialog = showHotKeyTooltip(activity, root, textView, round, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void showPageThree(SeldaRexBaseParser seldaRexBaseParser) {
        if (isAdded() && !viewDestroyed) {
            int round = getScreenWidth();
            View root = inflateFunctionView(R.layout.seldarex_accounts_osf_function3, 2);
            TextView textView = rootView.findViewById(R.id.seldarex_main_content_top_hot_key_section)
                    .findViewById(R.id.seldarex_top_hotkey2);
            // Only item 0 is shown, and only when the parser holds any item; otherwise the layout
            // appears as inflated.
            if (seldaRexBaseParser.getCount() > 0) {
                TextView textView_r1c1 = root.findViewById(R.id.tetxview_r1c1);
                TextView textView_r1c2 = root.findViewById(R.id.tetxview_r1c2);
                // -1 is opaque white, which is kept when remark is zero or empty.
                textView_r1c2.setTextColor(-1);
                // Items must be SimpleOrderResult.
                SimpleOrderParser.SimpleOrderResult result = (SimpleOrderParser.SimpleOrderResult) seldaRexBaseParser.getItem(0);
                String priceText;
                try {
                    // Parsing as an int drops leading zeros, so "007" shows as "7". Text that is
                    // not an integer, such as "1.5", an empty string or null, is shown unchanged.
                    priceText = String.valueOf(Integer.parseInt(result.status));
                } catch (Exception e) {
                    priceText = result.status;
                }
                textView_r1c1.setText(seldaRexHelper.defaultDash(priceText));
                textView_r1c2.setText(seldaRexHelper.formatPrice(result.remark));
                // remark colors the cell like sessionCode on page one: empty counts as 0, positive
                // is red and negative is green.
                BigDecimal top = new BigDecimal(TextUtils.isEmpty(result.remark) ? "0" : result.remark);
                if (top.floatValue() > 0) {
                    textView_r1c2.setTextColor(activity.getResources().getColor(R.color.red));
                } else if (top.floatValue() < 0) {
                    textView_r1c2.setTextColor(activity.getResources().getColor(R.color.green));
                }
            }
            popupDialog = showHotKeyTooltip(activity, root, textView, round, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void setHotKey2View(View view) {
        ((TextView) view).setText(messageResource.getMessage("SELDAREX_OSF_HOTKEY3_TITLE", "沖銷查詢"));
        // The tap checks three cases in order. With no current item, message 8 with the
        // SELDAREX_EMPTY_CODE text goes to uiHandler3. A running query only shows a please-wait
        // toast. Otherwise one E3084 query is sent.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentItem() == null) {
                    uiHandler3.sendMessage(uiHandler3.obtainMessage(8, Message.getInstance().getMessage("SELDAREX_EMPTY_CODE")));
                } else if (querying) {
                    ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                } else {
                    // querying is set before sending so that further taps are blocked with a
                    // toast while this query is still pending.
                    querying = true;
                    UserDetailInfo u = getTradeAccount();
                    long l = NetworkManager.getInstance().getServerTimeDiff();
                    // The stock id comes from the current item's specialTag entry "I_1".
                    String stockId = getCurrentItem().specialTag.getString("I_1");

                    // The E3084 body carries branch, account, server time offset, stock id,
                    // osfSearchCondition.name and userInfo. buildWtmsgRequest wraps it with the
                    // decoded user id and the flag "Y" before it goes to TP_SERVER.
                    String trade_string = OrderRequestBuilder2.buildE3084Request(u.getBranchId(), u.getAccountId(), l, stockId, osfSearchCondition.name, userInfo);
                    String trade_request = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), u.getBranchId(), u.getAccountId(), "Y", trade_string);
                    // requestSerial is overwritten with the new serial, and the callback from
                    // getTelegramCallback() travels with the request.
                    requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", userInfo.getUserId(), trade_request, getTelegramCallback());
                }
            }
        });
        // The offset icon sits at the start side of the label at its intrinsic size.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_seldarex_offset);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected void setHotKey3View(View view) {
        ((TextView) view).setText(messageResource.getMessage("SELDAREX_OSF_HOTKEY2_TITLE", "權益數"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike hotkey 2, there is no current-item check: the E3087 body below uses only
                // branch, account, time offset and userInfo.
                if (querying) {
                    ToastUtil.show(activity, "帳務資料查詢中，請稍等片刻。");
                } else {
                    querying = true;
                    UserDetailInfo u = getTradeAccount();
                    long l = NetworkManager.getInstance().getServerTimeDiff();

                    String trade_string = OrderRequestBuilder2.buildE3087Request(u.getBranchId(), u.getAccountId(), l, userInfo);
                    String trade_request = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), u.getBranchId(), u.getAccountId(), "Y", trade_string);
                    requestSerial = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", userInfo.getUserId(), trade_request, getTelegramCallback());
                }
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_seldarex_equity_numbers);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected void bindClickListeners() {
        // super runs first so these two listeners are the last ones set. A view keeps only its
        // most recent click listener, so calling super afterwards could replace them.
        super.bindClickListeners();
        increaseButton.setOnClickListener(countClickListener2);
        decreaseButton.setOnClickListener(countClickListener2);
    }

    @Override
    protected boolean isDeleteAllowed() {
        // Because this returns false, every setDeleteProcessing2 call in onOrderResult passes
        // false as its second argument.
        return false;
    }

    @Override
    protected boolean isDeleteConfirmRequired() {
        // No confirmation step is asked for before a delete.
        return false;
    }

    @Override
    protected SeldaRexView createBottomInfoView() {
        // The bottom info area is a SeldaRexInfoPanel built on the current context.
        return new SeldaRexInfoPanel(getContext());
    }

    @Override
    protected SeldaRexPriceAdapter createOrderAdapter(Context mContext, LinkedList<Price> mMarketPrice, STKItem stkItem, SeldaRexPreference mSeldaRexPreference) {
        // Uses SeldaRexListAdapter so each price row gets the list divider line.
        return new SeldaRexListAdapter(mContext, mMarketPrice, stkItem, mSeldaRexPreference);
    }

    @Override
    protected boolean onOrderResult(Price price, int side, SeldaRexBaseParser seldaRexBaseParser) {
        // A reply with items is checked against what is still open. An empty reply ends delete
        // processing and shows the no-quantity alert on the UI thread.
        if (seldaRexBaseParser.getCount() > 0) {
            if (price != null) {
                Price newPrice = seldaRexHelper.findPrice(price.price);
                // With a price, the helper's current row for that price decides: side 2 reads its
                // bid volume and other sides its ask volume. Zero means nothing is left to delete
                // there.
                int totalVolume = side == 2 ? newPrice.getBidVolume() : newPrice.getAskVolume();
                if (totalVolume == 0) {
                    setDeleteProcessing2(false, isDeleteAllowed());
                    // In the toast, side 2 is labelled as a buy and any other value as a sell.
                    String condition = side == 2 ? "委買" : "委賣";
                    ToastUtil.show(activity, "價格：" + price.displayPrice + "  買賣別：" + condition + "  委託單已刪除!");
                    return true;
                }
            } else {
                // Without a price, the whole side is checked, side 2 as "B" and others as "S". The
                // all-deleted toast appears only if a delete was in progress; otherwise a side
                // with nothing open returns silently.
                String kind = side == 2 ? "B" : "S";
                if (!seldaRexHelper.hasOpenReports(kind)) {
                    if (deleteProcessing) {
                        setDeleteProcessing2(false, isDeleteAllowed());
                        ToastUtil.show(getActivity(), "所有委託單均已刪除!");
                    }
                    return true;
                } else {
                    // Open reports that yield no order ids are treated as all deleted as well.
                    String prompt = seldaRexHelper.collectOrderIds(kind, null);
                    if (TextUtils.isEmpty(prompt)) {
                        setDeleteProcessing2(false, isDeleteAllowed());
                        ToastUtil.show(activity, "所有委託單均已刪除!!");
                        return true;
                    }
                }
            }
            // Reaching here means orders are still open, so deleteOrders is called for them on the
            // UI thread; a false return ends delete processing.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!deleteOrders(currentItem, price, side)) {
                        setDeleteProcessing2(false, isDeleteAllowed());
                    }
                }
            });
        } else {
            setDeleteProcessing2(false, isDeleteAllowed());
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DialogHelper.createAlertDialog(activity, "目前無可刪單的委託數量").show();
                }
            });
        }
        // Every path returns true.
        return true;
    }

    /**
     * Replaces the base count listener on both buttons. It acts only when there is a current item
     * and seldarex_function_order_counts holds a valid count.
     */
    private View.OnClickListener countClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (currentItem == null) {
                return;
            }

            EditText et;

            et = rootView.findViewById(R.id.seldarex_function_order_counts);

            String current_count = et.getText().toString();
            // Accepts positive whole numbers without a leading zero: "12" passes, while "0",
            // "012", "" and "1.5" are rejected with a toast.
            String regex = "^[1-9]+\\d*$";

            if (!current_count.matches(regex)) {
                ToastUtil.show(activity, "下單數量格式錯誤，限輸入數字 0-999");
                return;
            }

            int current = seldaRexHelper.parseIntOrZero(current_count);
            int id = v.getId();

            if (id == R.id.seldarex_function_decrease) {
                // Decrease stops at 1, so a valid count never drops below one here.
                if (current == 1) {
                    return;
                } else {
                    current--;
                    et.setText(String.valueOf(current));
                }
            } else if (id == R.id.seldarex_function_increase) {
                int maxOrderCountLimit = getOrderCountLimit(getMarketType());
                // With order split enabled, split allowed and the stock market, the limit is the
                // STOCK_ORDER_VOL_SPLIT_MAX message parsed as an int, defaulting to "5000".
                // Otherwise it is the market's order count limit. A non-numeric message makes
                // parseInt throw.
                int maxVolumeLimit = ACCInfo.getInstance().isOrderSplitEnabled() && isSplitAllowed() && getMarketType() == SeldaRexMarket.STOCK
                        ? Integer.parseInt(TPLibAdapter.getInstanceFor(activity).buildMessage("STOCK_ORDER_VOL_SPLIT_MAX", "5000"))
                        : maxOrderCountLimit;

                int newOrderCount = current + 1;

                // A limit of zero places no restriction; otherwise the count stops at the limit.
                if (maxVolumeLimit == 0) {
                    et.setText(String.valueOf(newOrderCount));
                } else {
                    // min(current + 1, max(current, limit)) stops at the limit and never lowers a
                    // count already above it. With limit 5, a count of 3 gives 4, 5 stays 5 and 7
                    // stays 7. A negative limit also leaves the count unchanged.
                    et.setText(String.valueOf(Math.min(newOrderCount, Math.max(current, maxVolumeLimit))));
                }
            }
        }
    };

    /**
     * Maps a currency code to its display label by exact, case-sensitive match. Empty or null
     * gives "N/A" and an unlisted code gives the undefined label; NTD and TWD get different
     * labels.
     */
    private String currencyName(String currentNAME) {
        if (TextUtils.isEmpty(currentNAME)) {
            return "N/A";
        } else if (currentNAME.equals("NTD")) {
            return "約當台幣";
        } else if (currentNAME.equals("TWD")) {
            return "台幣";
        } else if (currentNAME.equals("USD")) {
            return "美金";
        } else if (currentNAME.equals("CNY")) {
            return "人民幣";
        } else if (currentNAME.equals("JPY")) {
            return "日幣";
        } else if (currentNAME.equals("EUD")) {
            return "歐元";
        } else if (currentNAME.equals("HKD")) {
            return "港幣";
        } else {
            return "未定義";
        }
    }

    /**
     * Counts decimal places after a round trip through double, so trailing zeros vanish: "1.25"
     * gives 2, "1.50" gives 1, and "100" or "100.00" give 0. Unparseable input, including null,
     * prints the stack trace and gives 0.
     */
    private static int parseDecimalPlaces(String pattern) {
        Double doublePatternValue;
        try {
            doublePatternValue = Double.parseDouble(pattern);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        String doublePattern = String.valueOf(doublePatternValue);
        // Keeps the dot and what follows it, e.g. ".25" from 1.25, so the length minus one is the
        // digit count.
        doublePattern = doublePattern.substring(doublePattern.indexOf("."));
        int length = doublePattern.length();
        length = length - 1;
        // A whole number prints as "x.0", and that single 0 is not a real decimal place, so the
        // count is brought back to zero.
        if (length == 1) {
            if (doublePattern.substring(doublePattern.indexOf(".") + 1).matches("0")) {
                length = length - 1;
            }
        }
        return length;
    }
}
