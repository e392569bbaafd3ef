/*
 * Shows a portrait strip of quote cards, one ViewPager page per stock item, and keeps the visible
 * card in step with quote pushes, alert state and page swipes. Items come from the composite data
 * under compositeKey on a fresh start, or from strings saved in onSaveInstanceState after
 * re-creation. onCreateView attaches the pager, onActivityCreated fills the list, and
 * QuotePagerAdapter builds pages through createItemView. Each redraw, drawer toggle and alert
 * update goes through one Handler whose refreshCallback finds the visible card by the tag
 * "ViewPage" plus its position. Swipes report to the parent fragment's onActivityResult, with code
 * 1003 at once and code 1002 after 500 ms of idle.
 */
package com.drateto.function;

import app.alert.AlertNotificationFragment;
import app.settings.LayoutIds;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.UpDownImage;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.prefs.PrefKeys;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.navigation.StockAppUtils;
import app.navigation.PopupHelper;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import app.plugin.PluginRegistry;

/**
 * Members such as activity, paused, functionHost, compositeKey, configBundle, secondaryDataSource,
 * layoutProperties, stringProperties and handleResultCode are not declared here, so they come from
 * BaseStockFragment or its ancestors.
 */
public class StockDetailFramePortrait extends BaseStockFragment {
    /**
     * Pixel sizes recomputed on every createItemView call. contentMargin is clamped to at least 1,
     * so the buy and sell boxes always keep a margin. upDownMargin becomes the left margin of the
     * up/down arrow.
     */
    private int contentMargin;
    private int spacing;
    private int upDownMargin;
    private final String frameName = "QuotePriceFrame";
    private final boolean isFirstLoad = false;
    /**
     * Milliseconds the alert drawer stays open before the delayed MSG_CLOSE_DRAWER, posted by its
     * open listener, closes it.
     */
    private final int AUTO_CLOSE_TIME = 3000;
    /**
     * Milliseconds showErrorLayout waits before posting MSG_CLOSE_DRAWER. This is shorter than the
     * 3000 ms auto-close, so an error alert closes first on this timer.
     */
    private final int REFRESH_TIME = 1500;
    private final int ACTION_ID1 = 101;
    private final int ACTION_ID2 = 102;
    /**
     * Three display strings loaded in onActivityCreated, in the order TriangleUp, Circle,
     * TriangleDown.
     */
    private String[] alertSymbols;
    private ViewPager viewPager;
    /**
     * Read in onActivityCreated from the SQLite-backed cache under "GID_" + appVersion + "_" +
     * token.
     */
    private String groupId;
    /**
     * Items backing the pager, one page per element. On a fresh start this is a shallow ArrayList
     * clone of the composite list, so showItem's set() replaces slots here and leaves the
     * composite list's own slots unchanged.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Item shown on the current page. Each assignment in this class makes it the same object as
     * its stockItems slot, so showPair's in-place merge is also visible through the list.
     */
    private STKItem currentItem;
    private QuotePagerAdapter pagerAdapter;
    /**
     * Maps each item code to its position in stockItems. showItem uses it to find the slot to
     * replace.
     */
    private Bundle codeIndexBundle;
    /**
     * Position of the current page. onPageSelected keeps it in step with the pager, and it is
     * saved as "mPosition".
     */
    private int currentIndex;
    private int itemCount;
    private TextView[] tabViews = new TextView[5];

    /**
     * Font size indices passed to DisplayUtil.getSizeByIndex. They are chosen by stockIndex and,
     * in createItemView and MSG_LAYOUT_ITEM, by whether the item type is "ZZ". quotePriceSize also
     * sets the alert drawer's text size.
     */
    private int quotePriceSize;
    private int changeValueSize;

    /**
     * String copies of the current item's fields, taken in the no-error path of bindItemData.
     * updateUpDownImage compares dealPrice with yClose, and yClose becomes "0" when the item has
     * none.
     */
    private String dealPrice = "";
    private String upDnPrice = "";
    private String range = "";
    private String yClose = "";
    private String productMessage = "";

    private Listener pendingRedraw;
    private GestureDetector gestureDetector = null;
    private String detailMsgPager = "-";
    private float widthPercent = 0;
    private float leftMarginPercent = 0;
    private int largeTextSize  = 14;
    private int smallTextSize = 12;

    /**
     * Last scroll state the pager reported. onPageSelected reads it to tell a selection made while
     * idle from one made during a swipe.
     */
    private int pageState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Marks that a page was selected since the last group-switch commit. A return to idle
     * schedules a commit only while this is set.
     */
    private boolean pageSelected = false;
    /**
     * Set before a programmatic setCurrentItem that changes page. The next onPageSelected consumes
     * it and returns without updating the index or notifying the parent.
     */
    private boolean skipGroupEvent = false;           // 非左右滑動行為會再觸發一次要忽略
    /**
     * Guard read by MSG_GROUP_SWITCH_COMMIT. Any scroll state other than idle clears it, so a
     * commit already queued when the user starts dragging again does nothing.
     */
    private boolean groupSwitchPending = false;

    /**
     * Per-code state for adjustPercentLayout. The boolean under the bare code says the quote
     * widths are narrowed for the drawer handle. code + "widthPercent" and code +
     * "leftMarginPercent" hold the narrowed values. A missing key reads as false or 0.
     */
    private Bundle widthStateBundle;

    public interface QuotePriceListener {}
    /**
     * Static, so every instance shares it. onDestroyView sets it to null.
     */
    private static QuotePriceListener listener;

    /**
     * Message codes dispatched by refreshCallback. Each must keep a distinct value, because
     * removeMessages and the switch match on it.
     */
    private final int MSG_ALERT_STATE = 0;
    private final int MSG_SELECT_ITEM = 3;
    private final int MSG_DEAL_CHECK = 4;
    private final int MSG_LAYOUT_ITEM = 6;
    private final int MSG_CLOSE_DRAWER = 7;
    private final int MSG_REDRAW_ITEM = 8;
    private final int MSG_OPEN_DRAWER = 9;
    private final int MSG_UPDATE_TEXTS = 10;
    private final int MSG_GROUP_SWITCH_COMMIT = 11;

    /**
     * Whether the current item has an alert set. MSG_ALERT_STATE and the static alert listeners
     * write it, every createItemView resets it to false, and updateAlertIcon copies it onto an
     * icon.
     */
    private boolean alertVisible = false;

    /**
     * Flashes the quote underline when a deal push arrives: the view is shown now, and
     * HideViewTask hides it again 800 ms later on the view's own message queue.
     */
    private void showAndAutoHide(View view) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new HideViewTask(view), 800L);
    }

    /**
     * Visibility for a correctly bound page. The add button is shown, except that it is GONE on a
     * narrow stockIndex 2 layout. The arrow is shown, the alert icon follows alertVisible, and the
     * drawer stays hidden until bindItemData decides an alert applies.
     */
    private void applyItemVisibility(
            ImageView imgAdd,
            UpDownImage imgUpDown,
            ImageView imgAlert,
            MultipleOrientationSlidingDrawer drawer) {
        if (CommonInfo.stockIndex == 2) {
            if (isWideScreen()) imgAdd.setVisibility(View.VISIBLE);
            else imgAdd.setVisibility(View.GONE);
        } else {
            imgAdd.setVisibility(View.VISIBLE);
        }
        imgUpDown.setVisibility(View.VISIBLE);
        updateAlertIcon(imgAlert);
        drawer.setVisibility(View.INVISIBLE);
    }

    /**
     * Narrows the quote price, its underline and the change row when the alert drawer is visible,
     * so they start after the drawer handle. When the drawer is hidden it restores them. A code is
     * narrowed at most once until it is restored, tracked in widthStateBundle. Requires
     * widthStateBundle from onActivityCreated and a non-null currentItem.
     */
    private void adjustPercentLayout() {
        // Nothing to adjust until the current page has been instantiated.
        View view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (view == null) {
            return;
        }
        DratetoTextView quotePrice = (DratetoTextView)  view.findViewById(ViewIds.quotePrice);
        View quotePriceUnderLine = view.findViewById(ViewIds.quotePrice_under_line);
        MultipleOrientationSlidingDrawer drawer =  (MultipleOrientationSlidingDrawer)  view.findViewById(ViewIds.drawer);
        View handle = view.findViewById(ViewIds.handle);
        LinearLayout updLayout = (LinearLayout) view.findViewById(ViewIds.upDnlayout);
        PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) view.findViewById(ViewIds.quoteLayout);
        PercentLayoutHelper.PercentLayoutInfo infoUnsure = ((PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams()).getPercentLayoutInfo();
        PercentLayoutHelper.PercentLayoutInfo infoQuotePriceUnderLine = ((PercentRelativeLayout.LayoutParams) quotePriceUnderLine.getLayoutParams()).getPercentLayoutInfo();
        PercentLayoutHelper.PercentLayoutInfo infoPercentRelativeLayout = ((PercentRelativeLayout.LayoutParams) updLayout.getLayoutParams()).getPercentLayoutInfo();

        // Full-size params with zero margins. Both branches swap them in as the quote layout's
        // params before changing percents.
        ViewGroup.MarginLayoutParams percentLp = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (drawer.getVisibility() == View.VISIBLE) {
            // First narrowing for this code: shrink all three widths by the handle's share of the
            // screen, and move them right by the same share.
            if(!widthStateBundle.getBoolean(currentItem.code)){
                    int handleWidth = handle.getLayoutParams().width;
                    percentLp.setMargins(0,0,0,0);
                    percentRelativeLayout.setLayoutParams(percentLp);
                    // The field keeps the width from before any narrowing, captured from the first
                    // page narrowed. The restore branch below puts this one value back for any
                    // code.
                    if(widthPercent == 0){
                        widthPercent = infoUnsure.widthPercent;
                    }

                    // handlePercent is the handle width divided by the screen width. For a quote
                    // width of 0.60 the result is 0.60 − handlePercent, with a left margin of
                    // handlePercent, and the other two views shift the same way.
                    float handlePercent = handleWidth / DisplayUtil.getScreenWidth(activity);
                    infoUnsure.widthPercent -= handlePercent;
                    infoUnsure.leftMarginPercent = handlePercent;

                    infoQuotePriceUnderLine.widthPercent -= handlePercent;
                    infoQuotePriceUnderLine.leftMarginPercent = handlePercent;

                    infoPercentRelativeLayout.widthPercent -= handlePercent;
                    infoPercentRelativeLayout.leftMarginPercent = handlePercent;

                    // Only the quote price's values are stored. On later visits all three views
                    // receive these same two numbers.
                    widthStateBundle.putFloat(currentItem.code + "widthPercent", infoUnsure.widthPercent);
                    widthStateBundle.putFloat(currentItem.code + "leftMarginPercent", infoUnsure.leftMarginPercent);
                    widthStateBundle.putBoolean(currentItem.code, true);
            }else {
                // Already narrowed: reapply the stored values instead of subtracting the handle
                // share again, which would shrink the views further on each call. This local
                // widthPercent shadows the field.
                float widthPercent = widthStateBundle.getFloat(currentItem.code + "widthPercent");
                infoPercentRelativeLayout.widthPercent = widthPercent;
                infoQuotePriceUnderLine.widthPercent = widthPercent;
                infoUnsure.widthPercent = widthPercent;
                float leftMarginPercent = widthStateBundle.getFloat(currentItem.code + "leftMarginPercent");

                infoPercentRelativeLayout.leftMarginPercent = leftMarginPercent;
                infoQuotePriceUnderLine.leftMarginPercent = leftMarginPercent;
                infoUnsure.leftMarginPercent = leftMarginPercent;

            }
        } else if (drawer.getVisibility() != View.VISIBLE) {
            // Restore only when a baseline exists and this code is marked narrowed; otherwise
            // nothing was changed for it.
            if (widthPercent != 0 && widthStateBundle.getBoolean(currentItem.code)) {
                percentLp.setMargins(0,0,0,0);
                percentRelativeLayout.setLayoutParams(percentLp);

                infoPercentRelativeLayout.widthPercent = widthPercent;
                infoQuotePriceUnderLine.widthPercent = widthPercent;
                infoUnsure.widthPercent = widthPercent;
                infoPercentRelativeLayout.leftMarginPercent = 0;
                infoQuotePriceUnderLine.leftMarginPercent = 0;
                infoUnsure.leftMarginPercent = 0;

                // Clearing the mark lets the next pass with the drawer visible narrow this code
                // again from the restored width.
                widthStateBundle.putBoolean(currentItem.code, false);
            }
        }
    }

    private void clearDetail() {
    }

    public static void setListener(QuotePriceListener listener) {
        StockDetailFramePortrait.listener = listener;
    }

    /**
     * Shows an item that carries an error. It hides the arrow and the add button and shows the
     * drawer. When classes is set and not "0", it also fills the alert text and opens the drawer.
     * A close is always posted REFRESH_TIME later. A null view does nothing.
     */
    private void showErrorLayout(View item) {
        if (item != null) {
            ImageView addCustomBtn = (ImageView) item.findViewById(ViewIds.imgAddCustom);
            UpDownImage imgUpDown = (UpDownImage) item.findViewById(ViewIds.imgUpDn);
            DratetoTextView quotePrice = (DratetoTextView) item.findViewById(ViewIds.quotePrice);
            ImageView imgAlert = (ImageView) item.findViewById(ViewIds.imgAlert);
            MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) item.findViewById(ViewIds.drawer);
            TextView tw_alert = (TextView) item.findViewById(ViewIds.content);

            updateAlertIcon(imgAlert);

            // INVISIBLE keeps the button's space in the layout. A narrow stockIndex 2 layout uses
            // GONE instead.
            if (CommonInfo.stockIndex == 2) {
                if (isWideScreen()) addCustomBtn.setVisibility(View.INVISIBLE);
                else addCustomBtn.setVisibility(View.GONE);
            } else {
                addCustomBtn.setVisibility(View.INVISIBLE);
            }

            imgUpDown.setVisibility(View.INVISIBLE);
            notice_alert.setVisibility(View.VISIBLE);

            if (currentItem.classes != null && !currentItem.classes.equals("0")) {
                if (currentItem.productMessage != null) {
                    // The text is looked up in stringProperties by "STOCK_ALERT_" + classes,
                    // defaulting to empty. Its width is half the screen less the handle width set
                    // in createItemView: size index 15 for stockIndex 2, 25 otherwise.
                    String alertMsgMark = "STOCK_ALERT_" + currentItem.classes;

                    if (CommonInfo.stockIndex == 2) {
                        DisplayUtil.setAlertText(
                                tw_alert,
                                getStringProperties(activity).getProperty(alertMsgMark, ""),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 15)),
                                DisplayUtil.getSizeByIndex(
                                        activity,
                                        quotePriceSize
                                )
                        );
                    } else {
                        DisplayUtil.setAlertText(
                                tw_alert,
                                getStringProperties(activity).getProperty(alertMsgMark, ""),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 25)),
                                DisplayUtil.getSizeByIndex(activity, quotePriceSize)
                        );
                    }

                    quotePrice.setIsStockDetailTopQuoteFrame(true);
                    notice_alert.setVisibility(View.VISIBLE);
                    // MSG_OPEN_DRAWER looks up the current page when it runs 100 ms later, so it
                    // opens whichever page is current then.
                    handler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100);
                } else {
                    // Without a product message the status field decides. A null or unparsable
                    // status leaves 0, which opens nothing.
                    long unsure = 0;

                    try {
                        unsure = Long.parseLong(currentItem.productStatus);
                    } catch (Exception e) {
                    }

                    // Opens only for a positive status with none of the three masked bits set.
                    // Each (status & mask) <= 0 holds exactly when that bit is clear, because a
                    // positive long ANDed with a positive mask is never negative.
                    if (unsure > 0 && ((unsure & 0x80) <= 0)
                            && ((unsure & 0x100) <= 0)
                            && ((unsure & 0x200) <= 0)
                    ) {
                        if (currentItem.classes != null && !currentItem.classes.equals("0")) {
                            String alertMsgMark = "STOCK_ALERT_" + currentItem.classes;

                            if (CommonInfo.stockIndex == 2) {
                                DisplayUtil.setAlertText(
                                        tw_alert,
                                        getStringProperties(activity).getProperty(alertMsgMark, ""),
                                        (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 15)),
                                        DisplayUtil.getSizeByIndex(activity, quotePriceSize)
                                );
                            } else {
                                DisplayUtil.setAlertText(
                                        tw_alert,
                                        getStringProperties(activity).getProperty(alertMsgMark, ""),
                                        (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 25)),
                                        DisplayUtil.getSizeByIndex(activity, quotePriceSize)
                                );
                            }
                        }

                        quotePrice.setIsStockDetailTopQuoteFrame(true);
                        notice_alert.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100);
                    }

                }

            } else {
                // No alert class: the quote price is drawn without the top-frame flag.
                quotePrice.setIsStockDetailTopQuoteFrame(false);
            }

            // Scheduled on every call with a non-null view, whichever alert branch ran.
            handler.sendEmptyMessageDelayed(MSG_CLOSE_DRAWER, REFRESH_TIME);
        }
    }

    /**
     * Chooses the up/down arrow from dealPrice against yClose, both parsed with BigDecimal into
     * floats. A value that fails to parse, such as "--" or null, stays 0 and its stack trace is
     * printed. For example, yClose "100.5" with deal "101" gives UP, deal "99.5" gives DOWN, and
     * equal values give BALANCE.
     */
    private void updateUpDownImage(UpDownImage upDownImage, DratetoTextView quotePrice) {
        float deal = 0;
        float yClose = 0;

        try {
            yClose = new BigDecimal(this.yClose).stripTrailingZeros().floatValue();
        } catch (Exception unsure) {
            unsure.printStackTrace();
        }
        try {
            deal = new BigDecimal(dealPrice).stripTrailingZeros().floatValue();
        } catch (Exception unsure) {
            unsure.printStackTrace();
        }

        // A deal that is empty, null or "0" hides the arrow; "--" shows BALANCE.
        if ((TextUtils.isEmpty(dealPrice) || dealPrice.equals("--") || dealPrice.equals("0"))) {
            if (TextUtils.isEmpty(dealPrice) || dealPrice.equals("0") || dealPrice.equals("")) {
                upDownImage.setVisibility(View.INVISIBLE);
            } else if (dealPrice.equals("--") || deal == yClose) {
                upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                upDownImage.setVisibility(View.VISIBLE);
            } else if (deal > yClose) {
                upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                upDownImage.setVisibility(View.VISIBLE);
            } else {
                upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                upDownImage.setVisibility(View.VISIBLE);
            }
            upDownImage.invalidate();
        } else {
            // Any other deal is compared numerically against the previous close.
            if (dealPrice.equals("0") || dealPrice.equals("--") || deal == yClose) {
                upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                upDownImage.setVisibility(View.VISIBLE);
            } else if (deal > yClose) {
                upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                upDownImage.setVisibility(View.VISIBLE);
            } else {
                upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                upDownImage.setVisibility(View.VISIBLE);
            }
            upDownImage.invalidate();
        }

        // For resumeDealDataTime "999999" the method returns here, leaving the arrow as chosen
        // above and skipping the "--" check below.
        if (currentItem != null && currentItem.resumeDealDataTime != null && currentItem.resumeDealDataTime.equals("999999")) {
            clearDetail();
            return;
        }

        // A quote view whose text is "--" hides the arrow, whatever the comparison chose.
        if (quotePrice.getText().toString().equals("--")) {
            upDownImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adapts stockItems to the pager. instantiateItem builds each page with createItemView and
     * tags it "ViewPage" + position; every lookup in this class uses that tag to find the current
     * page.
     */
    private class QuotePagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Zero while stockItems is null, as it is when onCreateView attaches the adapter.
            return (stockItems == null) ? 0 : stockItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createItemView(position);
            view.setTag("ViewPage" + position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return (arg0 == arg1);
        }
    }

    /**
     * Default font size indices, used before any "ZZ"-type override from MSG_LAYOUT_ITEM or
     * createItemView.
     */
    private void loadFontSizes() {
        if(CommonInfo.stockIndex == 2){
            quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_2);
            changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_5);
        }else {
            quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size);
            changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_3);
        }
    }

    /**
     * Full redraw of the current page: bind the data, fit the widths to the drawer, then post
     * MSG_UPDATE_TEXTS. The change and range views therefore get their keys reset and rebound in a
     * later handler turn, after this bind.
     */
    private void refreshCurrentPage() {
        bindItemData(false);
        adjustPercentLayout();

        Message m = handler.obtainMessage();
        m.what = MSG_UPDATE_TEXTS;
        handler.sendMessage(m);
    }

    /**
     * Binds currentItem onto the current page. Without an error it sets visibilities, copies the
     * price strings, decides whether to show the alert drawer, binds every value view and wires
     * the add button. With an error or a null item it binds the values and, when an error exists,
     * hands over to showErrorLayout. A true flag shows the drawer without opening it;
     * MSG_DEAL_CHECK passes true on every push.
     */
    private void bindItemData(boolean isPageSwitch) {
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        // The current page may not be instantiated yet.
        if (page == null) return;

        DratetoTextView upDown = (DratetoTextView) page.findViewById(ViewIds.upDnPrice);
        DratetoTextView range = (DratetoTextView) page.findViewById(ViewIds.range);
        DratetoTextView quotePrice = (DratetoTextView) page.findViewById(ViewIds.quotePrice);
        DratetoTextView buyPrice = (DratetoTextView) page.findViewById(ViewIds.buyPrice);
        DratetoTextView sellPrice = (DratetoTextView) page.findViewById(ViewIds.sellPrice);
        DratetoTextView startDay = (DratetoTextView) page.findViewById(ViewIds.startDay);
        DratetoTextView totalVol = (DratetoTextView) page.findViewById(ViewIds.totalVol);
        ImageView imgAddCustom = (ImageView) page.findViewById(ViewIds.imgAddCustom);
        UpDownImage imgUpDown = (UpDownImage) page.findViewById(ViewIds.imgUpDn);
        ImageView imgAlert = (ImageView) page.findViewById(ViewIds.imgAlert);
        MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) page.findViewById(ViewIds.drawer);
        TextView tw_alert = (TextView) page.findViewById(ViewIds.content);
        new Rect().width();
        if (currentItem != null && currentItem.error == null) {

            applyItemVisibility(imgAddCustom, imgUpDown, imgAlert, notice_alert);

                dealPrice = currentItem.deal;
                upDnPrice = currentItem.upDnPrice;
                yClose = TextUtils.isEmpty(currentItem.yClose) ? "0" : currentItem.yClose;

            // Only the field is reset here; the alert branch below reads the item's own
            // productMessage.
            productMessage = "";
            if (currentItem.classes != null && !currentItem.classes.equals("0")) {
                // Alert class with a message: fill the drawer text in the same way as
                // showErrorLayout.
                if (currentItem.productMessage != null) {
                    quotePrice.setIsStockDetailTopQuoteFrame(true);
                    String alertMsgMark = "STOCK_ALERT_" + currentItem.classes;

                    if (CommonInfo.stockIndex == 2) {
                        DisplayUtil.setAlertText(
                                tw_alert,
                                getStringProperties(activity).getProperty(alertMsgMark, ""),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 15)),
                                DisplayUtil.getSizeByIndex(
                                        activity,
                                        quotePriceSize
                                )
                        );
                    } else {
                        DisplayUtil.setAlertText(
                                tw_alert,
                                getStringProperties(activity).getProperty(alertMsgMark, ""),
                                (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 25)),
                                DisplayUtil.getSizeByIndex(activity, quotePriceSize)
                        );
                    }

                    notice_alert.setVisibility(View.VISIBLE);
                    if (!isPageSwitch) {
                        handler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100);
                    }
                } else {
                    long unsure = 0;

                    try {
                        unsure = Long.parseLong(currentItem.productStatus);
                    } catch (Exception e) {
                    }

                    // Same status test as showErrorLayout. Here the drawer text is left as
                    // createItemView set it for this page.
                    if (unsure > 0 && ((unsure & 0x80) <= 0)
                            && ((unsure & 0x100) <= 0)
                            && ((unsure & 0x200) <= 0)
                    ) {
                        quotePrice.setIsStockDetailTopQuoteFrame(true);
                        notice_alert.setVisibility(View.VISIBLE);
                        if (!isPageSwitch) {
                            handler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100);
                        }

                    }

                }

            } else {
                quotePrice.setIsStockDetailTopQuoteFrame(false);
            }

            // Each value view is handed the item and invalidated so it redraws.
            quotePrice.setSTKItem(currentItem);
            quotePrice.invalidate();
            upDown.setSTKItem(currentItem);
            upDown.invalidate();
            range.setSTKItem(currentItem);
            range.invalidate();
            buyPrice.setSTKItem(currentItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(currentItem);
            sellPrice.invalidate();
            startDay.setSTKItem(currentItem);
            startDay.invalidate();
            totalVol.setSTKItem(currentItem);
            totalVol.invalidate();
            // Failures in the arrow or icon update are printed and swallowed, so they cannot abort
            // the rest of the bind.
            try {
                updateUpDownImage(imgUpDown, quotePrice);
                updateAlertIcon(imgAlert);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (CommonInfo.stockIndex == 2) {
                if (isWideScreen()) imgAddCustom.setVisibility(View.VISIBLE);
                else imgAddCustom.setVisibility(View.GONE);
            } else {
                imgAddCustom.setVisibility(View.VISIBLE);
            }

            // Set again on every bind, replacing the previous listener. It reads the currentItem
            // field when tapped, so it acts on the item current at that moment. It refreshes the
            // custom list items and names before showing the actions popup.
            imgAddCustom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    secondaryDataSource.getListItems(activity, EnumSet.CustomListType.ALL);
                    secondaryDataSource.getListNames(activity, EnumSet.CustomListType.ALL);
                    PopupHelper.showStockActions(activity, functionHost, configBundle, currentItem,
                            false);
                }
            });
        } else {
            // Error or null item: the value views are still bound, so they can draw whatever the
            // item holds.
            upDown.setSTKItem(currentItem);
            upDown.invalidate();
            range.setSTKItem(currentItem);
            range.invalidate();
            updateUpDownImage(imgUpDown, quotePrice);
            quotePrice.setSTKItem(currentItem);
            quotePrice.invalidate();
            buyPrice.setSTKItem(currentItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(currentItem);
            sellPrice.invalidate();
            startDay.setSTKItem(currentItem);
            startDay.invalidate();
            totalVol.setSTKItem(currentItem);
            totalVol.invalidate();

            // The error layout applies only to a non-null item with an error.
            if(currentItem!=null && currentItem.error!=null){
                showErrorLayout(page);
            }
        }
    }

    /**
     * Alert icon of the current page, or the given icon when no current page exists. It lets the
     * static listeners update the page shown now, not the page they were registered from.
     */
    private ImageView currentAlertIcon(ImageView fallback) {
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        return page == null ? fallback : (ImageView) page.findViewById(ViewIds.imgAlert);
    }

    /**
     * Copies alertVisible onto the icon. INVISIBLE keeps the icon's space.
     */
    private void updateAlertIcon(ImageView imgAlert) {
        if (!alertVisible) {
            imgAlert.setVisibility(View.INVISIBLE);
        } else {
            imgAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Saves the list, the current item and the position under "ItemSetString", "stkItemString" and
     * "mPosition". The restore branch of onActivityCreated reads the same keys, so both sides must
     * change together.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (stockItems != null)
            outState.putString("ItemSetString",
                    STKItem.getSimpleListString(stockItems));

        if (currentItem != null)
            outState.putString("stkItemString",
                    currentItem.getSimpleString());

        outState.putInt("mPosition", currentIndex);
    }

    /**
     * Posts MSG_LAYOUT_ITEM, which resizes the page for the item type, redraws it and requests
     * alert data.
     */
    @Override
    public void showLoading() {
        handler.sendEmptyMessage(MSG_LAYOUT_ITEM);
    }

    @Override
    public void hideLoading() {
    }

    /**
     * 左右切換頁面時通知宿主目前索引；滑動停止後延遲 500ms 再送出群組切換通知。
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored for onPageSelected.
            pageState = state;

            // A swipe that selected a page has settled. The 500 ms commit timer restarts and any
            // earlier commit is removed, so quick successive swipes produce one commit.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if(pageSelected){
                    groupSwitchPending = true;
                    handler.removeMessages(MSG_GROUP_SWITCH_COMMIT);
                    handler.sendEmptyMessageDelayed(MSG_GROUP_SWITCH_COMMIT, 500);
                }
            } else {
                // Dragging or settling clears the flag; a commit that is already queued then finds
                // it false and does nothing.
                groupSwitchPending = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A programmatic change flagged in skipGroupEvent is swallowed once, and the flag is
            // consumed.
            if (skipGroupEvent) {
                skipGroupEvent = false;
                return;
            }

            pageSelected = true;

            // 記錄當前索引與要顯示的項目
            currentIndex = position;
            // currentItem becomes the list element itself, not a copy. The parent fragment's
            // onActivityResult receives 1003 right away, with the new index as the result code.
            currentItem = stockItems.get(position);
            getParentFragment()
                    .onActivityResult(1003, currentIndex, null);
            // The idle branch of onPageScrollStateChanged runs only on a state change. A selection
            // that arrives while already idle therefore schedules its commit here.
            if (pageState == ViewPager.SCROLL_STATE_IDLE) {
                groupSwitchPending = true;
                handler.sendEmptyMessageDelayed(MSG_GROUP_SWITCH_COMMIT, 500);
            }
        }
    };

    /**
     * Returns false in this class. It is public and non-final, so a subclass can override it to
     * send the stockIndex 2 branches down the wide path.
     */
    public boolean isWideScreen() {
        return false;
    }

    //大螢幕版型修改
    public void applyWideLayout(View item) {
        ImageView imgAddCustom = (ImageView) item.findViewById(ViewIds.imgAddCustom);
        DratetoTextView quotePrice = (DratetoTextView) item.findViewById(ViewIds.quotePrice);
        LinearLayout upDnLayout = (LinearLayout) item.findViewById(ViewIds.upDnlayout);
        DratetoTextView startDayTitle = (DratetoTextView) item.findViewById(ViewIds.startDayTitle);
        DratetoTextView startDay = (DratetoTextView) item.findViewById(ViewIds.startDay);
        DratetoTextView totalTitle = (DratetoTextView) item.findViewById(ViewIds.totalTitle);
        DratetoTextView totalVol = (DratetoTextView) item.findViewById(ViewIds.totalVol);
        View quotePriceRunderLine = item.findViewById(ViewIds.quotePrice_under_line);



        imgAddCustom.setVisibility(View.VISIBLE);

        PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
        param.getPercentLayoutInfo().widthPercent = 0.30f;
        quotePrice.setLayoutParams(param);

        PercentRelativeLayout.LayoutParams param01 = (PercentRelativeLayout.LayoutParams) quotePriceRunderLine.getLayoutParams();
        param01.getPercentLayoutInfo().widthPercent = 0.30f;
        quotePriceRunderLine.setLayoutParams(param01);

        PercentRelativeLayout.LayoutParams param02 = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
        param02.getPercentLayoutInfo().widthPercent = 0.30f;
        upDnLayout.setLayoutParams(param02);


        LinearLayout imgAlert_layout = (LinearLayout)item.findViewById(ViewIds.imgAlert_layout);
        PercentRelativeLayout.LayoutParams param2 = (PercentRelativeLayout.LayoutParams) imgAlert_layout.getLayoutParams();
        param2.getPercentLayoutInfo().widthPercent = 0.05f;
        imgAlert_layout.setLayoutParams(param2);

        LinearLayout buyLayout = (LinearLayout)item.findViewById(ViewIds.buy);
        PercentRelativeLayout.LayoutParams param3 = (PercentRelativeLayout.LayoutParams) buyLayout.getLayoutParams();
        param3.getPercentLayoutInfo().widthPercent = 0.18f;
        buyLayout.setLayoutParams(param3);

        LinearLayout sellLayout = (LinearLayout)item.findViewById(ViewIds.sell);
        PercentRelativeLayout.LayoutParams param4 = (PercentRelativeLayout.LayoutParams) sellLayout.getLayoutParams();
        param4.getPercentLayoutInfo().widthPercent = 0.18f;
        // A rule subject of 0 removes ALIGN_PARENT_RIGHT, so that LEFT_OF alone positions the sell
        // box.
        param4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
        param4.addRule(RelativeLayout.LEFT_OF,ViewIds.imgAddCustom);


        PercentRelativeLayout.LayoutParams param5= (PercentRelativeLayout.LayoutParams) startDayTitle.getLayoutParams();
        param5.getPercentLayoutInfo().widthPercent = 0.05f;
        startDayTitle.setLayoutParams(param5);

        PercentRelativeLayout.LayoutParams param6= (PercentRelativeLayout.LayoutParams) startDay.getLayoutParams();
        param6.getPercentLayoutInfo().widthPercent = 0.12f;
        startDay.setLayoutParams(param6);


        PercentRelativeLayout.LayoutParams param7= (PercentRelativeLayout.LayoutParams) totalTitle.getLayoutParams();
        param7.getPercentLayoutInfo().widthPercent = 0.05f;
        totalTitle.setLayoutParams(param7);

        PercentRelativeLayout.LayoutParams param8= (PercentRelativeLayout.LayoutParams) totalVol.getLayoutParams();
        param8.getPercentLayoutInfo().widthPercent = 0.12f;
        totalVol.setLayoutParams(param8);




    }

    /**
     * @param original
     * @param pushItem
     */
    @Override
    public void showPair(STKItem original, STKItem pushItem) {
        StockItemHelper.updateItemWithPush(this.currentItem, pushItem, true);
        Message.obtain(handler, MSG_DEAL_CHECK).sendToTarget();
    }

    /**
     * Replaces the current item with a copy of item. It re-reads the position and code table from
     * composite data when present and stores the copy into stockItems at its code's index; a code
     * missing from the table reads as 0 through Bundle's default. It then closes the current
     * drawer, drops all pending handler messages and moves the pager to currentIndex.
     */
    @Override
    public void showItem(STKItem item) {
        this.currentItem = new STKItem();
        StockItemHelper.copyItem(this.currentItem, item);
        pendingRedraw = null;
        Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
        if (compositeData != null) {
            this.currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            this.codeIndexBundle = compositeData.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
        }
        this.stockItems.set(this.codeIndexBundle.getInt(this.currentItem.code), this.currentItem);
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (page != null) {
            MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) page.findViewById(ViewIds.drawer);
            notice_alert.close();
        }

        // Clearing every message also drops a pending group-switch commit and any queued drawer
        // open or close. The setCurrentItem below can then schedule a fresh commit through
        // onPageSelected.
        handler.removeCallbacksAndMessages(null);

        this.viewPager.setCurrentItem(this.currentIndex);
    }

    /**
     * A reply whose name matches the exchange service type for the current code, and whose count
     * is 0, redraws the current page through MSG_REDRAW_ITEM.
     */
    @Override
    protected void onDataReceived(Record response) {
        super.onDataReceived(response);
        String serviceType = PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true);

        if (response.name.equals(serviceType) && response.count == 0) {
            handler.sendEmptyMessage(MSG_REDRAW_ITEM);
        }
    }

    /**
     * Loads the items. A fresh start reads the composite data under compositeKey; re-creation
     * reads the strings from onSaveInstanceState and rebuilds the code-to-index table from list
     * order. It then loads the resources, group id and font sizes, creates widthStateBundle and
     * moves the pager to currentIndex. It relies on viewPager and pagerAdapter from onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                if (StockAppUtils.getCompositeData(compositeKey) != null) {

                    Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
                    this.stockItems = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                    // Shallow clone, so showItem's set() does not write into the composite list.
                    this.stockItems = (ArrayList<STKItem>) this.stockItems.clone();
                    this.codeIndexBundle = compositeData.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
                    this.currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                    this.currentItem = new STKItem();
                    // currentItem starts as a copy of the element at the stored position.
                    STKItem mStkItem = this.stockItems.get(this.currentIndex);
                    StockItemHelper.copyItem(this.currentItem, mStkItem);
                }
            } catch (Exception e) {
                // Any failure while reading composite data is printed and leaves the fields unset.
                e.printStackTrace();
            }
        } else {
            // 用來做螢幕旋轉的
            this.currentIndex = savedInstanceState.getInt("mPosition");
            if (savedInstanceState.containsKey("ItemSetString")) {
                this.stockItems = STKItem
                        .simpleStringToSTKItemList(savedInstanceState
                                .getString("ItemSetString"));
            }
            if (savedInstanceState.containsKey("stkItemString")) {
                this.currentItem = STKItem
                        .simpleStringToSTKItem(savedInstanceState
                                .getString("stkItemString"));
            }

            // With duplicate codes the last index wins.
            if (this.stockItems != null) {
                this.codeIndexBundle = new Bundle();
                for (int i = 0; i < this.stockItems.size(); i++) {
                    this.codeIndexBundle.putInt(this.stockItems.get(i).code, i);
                }
            }
        }
        alertSymbols = new String[]{
                activity.getString(StringRes.TriangleUp),
                activity.getString(StringRes.Circle),
                activity.getString(StringRes.TriangleDown)
        };
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        this.itemCount = stockItems.size();
        // Replaces the copy or restored item above with the list's own element. This needs
        // stockItems to be non-null and currentIndex to be in range.
        this.currentItem = stockItems.get(currentIndex);
        String keyGID = "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token;

        groupId = SqliteCacheUtil.loadString(activity, keyGID);
        loadFontSizes();
        widthStateBundle = new Bundle();
        // The pager was given its adapter in onCreateView, before the items above were read.
        pagerAdapter.notifyDataSetChanged();
        // Flag the move only when it changes page, so the resulting onPageSelected is skipped and
        // the parent is not notified. If the pager is already there, no flag is left set to
        // swallow a later real swipe.
        skipGroupEvent = viewPager.getCurrentItem() != currentIndex;
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Creates the pager and its adapter. stockItems may still be null here, so the pager has no
     * pages until onActivityCreated notifies the adapter. Saving is disabled so the pager does not
     * restore its own position; currentIndex decides it instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.viewPager = (ViewPager) inflater
                .inflate(LayoutIds.quote_item_page, container, false);
        pagerAdapter = new QuotePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setSaveEnabled(false);
        // A non-zero start position causes a programmatic selection that must not notify the
        // parent.
        if (currentIndex != 0) {
            skipGroupEvent = true;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentIndex);

        return viewPager;
    }

    /**
     * Detaches everything that could touch the destroyed views: the static listener, the page
     * listeners and every pending handler message.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pendingRedraw = null;
        groupSwitchPending = false;
        setListener(null);
        viewPager.clearOnPageChangeListeners();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the static alert listener that createItemView registered for this stockIndex,
     * matching its stockIndex 3 split.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CommonInfo.stockIndex == 3) {
            ConditionAlertFragment.setConditionListener(null);
        } else {
            AlertNotificationFragment.setAlertListener(null);
        }
    }


    /**
     * Single dispatcher for all UI work on the current page. While paused every message is
     * consumed and discarded, not deferred. The drawer and select cases read the current page
     * without a null check, so they expect it to exist.
     */
    private Handler.Callback refreshCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (paused) {
                return true;
            }
            switch (msg.what) {
                // msg.obj is the condition entry parsed for the current code; non-null means an
                // alert exists for it.
                case MSG_ALERT_STATE: {
                    View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    if (page != null) {
                        ImageView imgAlert = (ImageView) page.findViewById(ViewIds.imgAlert);
                        if (msg.obj != null) {
                            imgAlert.setVisibility(View.VISIBLE);
                            alertVisible = true;
                        } else {
                            imgAlert.setVisibility(View.INVISIBLE);
                            alertVisible = false;
                        }
                    }
                    break;
                }
                case MSG_SELECT_ITEM: {
                    MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(ViewIds.drawer);
                    // Resets the drawer, reloads currentItem from the list at currentIndex, and
                    // chains a full relayout.
                    notice_alert.reset();
                    currentItem = stockItems.get(currentIndex);
                    handler.sendEmptyMessage(MSG_LAYOUT_ITEM);
                    break;
                }
                case MSG_DEAL_CHECK: {
                    View currentItemView = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    if (currentItemView == null) break;

                    View quotePriceUnderLine = currentItemView.findViewById(ViewIds.quotePrice_under_line);
                    ImageView imgAlert = (ImageView) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(ViewIds.imgAlert);

                    // A null pushFlag throws inside the try and counts as no deal.
                    boolean isDeal = false;
                    try {
                        isDeal = currentItem.pushFlag.containsKey("DEAL");
                    } catch (Exception ignored) {}

                    if (isDeal) {
                        showAndAutoHide(quotePriceUnderLine);
                    } else {
                        quotePriceUnderLine.setVisibility(View.INVISIBLE);
                    }

                    // Rebinds with true, so a push leaves an open or closed drawer as it is.
                    bindItemData(true);
                    updateAlertIcon(imgAlert);
                    break;
                }
                case MSG_LAYOUT_ITEM: {
                    View currentViewGroup = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    if (currentViewGroup != null) {
                        DratetoTextView itemQuotePrice = ((DratetoTextView) currentViewGroup.findViewById(ViewIds.quotePrice));
                        LinearLayout detailLayout = ((LinearLayout) currentViewGroup
                                .findViewById(ViewIds.upDnlayout));

                        // Type "ZZ" gets a shorter quote (48%) and a taller detail row (50%);
                        // other types get 60% and 38%. The font sizes change too, and take effect
                        // through bindItemData's alert text in the redraw below.
                        if (currentItem != null && currentItem.type != null && currentItem.type.equals("ZZ")) {
                            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) itemQuotePrice.getLayoutParams();
                            param.getPercentLayoutInfo().heightPercent = 0.48f;
                            itemQuotePrice.setLayoutParams(param);
                            PercentRelativeLayout.LayoutParams param2 = (PercentRelativeLayout.LayoutParams) detailLayout.getLayoutParams();
                            param2.getPercentLayoutInfo().heightPercent = 0.50f;
                            detailLayout.setLayoutParams(param2);

                            if(CommonInfo.stockIndex == 2){
                                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_4);
                                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_3);
                            }else {
                                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_2);
                                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_4);

                            }
                        } else {
                            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) itemQuotePrice.getLayoutParams();
                            param.getPercentLayoutInfo().heightPercent = 0.60f;
                            itemQuotePrice.setLayoutParams(param);
                            PercentRelativeLayout.LayoutParams param2 = (PercentRelativeLayout.LayoutParams) detailLayout.getLayoutParams();
                            param2.getPercentLayoutInfo().heightPercent = 0.38f;
                            detailLayout.setLayoutParams(param2);

                            if(CommonInfo.stockIndex == 2){
                                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_2);
                                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_5);
                            }else {
                                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size);
                                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_3);
                            }
                        }
                    }
                    // The redraw runs even when the page is missing. Alert data is requested only
                    // for an item without error; otherwise the icon is hidden.
                    refreshCurrentPage();
                    if (currentItem != null && currentItem.error == null) {
                        requestAlertData();
                    } else {
                        if (currentViewGroup != null) {
                            ImageView imgAlert = (ImageView) currentViewGroup.findViewById(ViewIds.imgAlert);
                            imgAlert.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }
                case MSG_CLOSE_DRAWER: {
                    MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(ViewIds.drawer);
                    notice_alert.close();
                    break;
                }
                // Redraws the attached current page with the current item.
                case MSG_REDRAW_ITEM:
                    refreshCurrentPage();
                    break;
                case MSG_OPEN_DRAWER: {
                    MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(ViewIds.drawer);
                    notice_alert.open();
                    break;
                }
                case MSG_UPDATE_TEXTS: {
                    View v = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    // Returns false without touching anything when the page is gone.
                    if (v == null) return false;

                    DratetoTextView combo_Deal = (DratetoTextView) v.findViewById(ViewIds.upDnPrice);
                    DratetoTextView combo_range = (DratetoTextView) v.findViewById(ViewIds.range);
                    UpDownImage imageUpDown = (UpDownImage) v.findViewById(ViewIds.imgUpDn);
                    // The key is set before the item, so each view draws the change or range field
                    // of the current item.
                    combo_Deal.setStkItemKey("UPDN_PRICE_LAND");
                    combo_Deal.setSTKItem(currentItem);
                    combo_range.setStkItemKey("RANGE");
                    combo_range.setSTKItem(currentItem);
                    break;
                }
                case MSG_GROUP_SWITCH_COMMIT:
                    // Fires only if no drag has started since it was scheduled. It clears both
                    // flags, sends request code 1002 with the index to the parent fragment, and
                    // reports the message as handled.
                    if(groupSwitchPending){
                        pageSelected = false;
                        groupSwitchPending = false;
                        getParentFragment()
                                .onActivityResult(1002, currentIndex, null);
                        return true;
                    }
                    break;
            }
            // Every other case falls through to false.
            return false;
        }
    };

    /**
     * Built with only a callback, so it uses the looper of the thread that constructs the
     * fragment, and every message above runs there.
     */
    private Handler handler = new Handler(refreshCallback);

    /**
     * Asks the server for alert conditions on the current code. For app versions FEA, FET and FE1
     * the reply is parsed as a condition list, otherwise as a condition bundle; either way the
     * entry for the current code becomes MSG_ALERT_STATE's obj. Progress is dismissed on any reply
     * or disconnect, and a reply with a nonzero result or error code changes nothing.
     */
    private void requestAlertData() {
        String alertCode = currentItem.code;
        if (CommonInfo.appVersion.equals("FEA")
                || CommonInfo.appVersion.equals("FET")
                || CommonInfo.appVersion.equals("FE1")) {
            handleResultCode(
                    PublishTelegram.getInstance().sendStockQuery(
                            "S",
                            QueryBuilder.getInstance().buildAlertQuery(alertCode),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    if (response.resultCode == 0
                                            && response.errorCode == 0) {
                                        Message msg = new Message();
                                        msg.what = MSG_ALERT_STATE;
                                        // The entry is looked up by currentItem.code at reply
                                        // time, which is not alertCode if the page changed while
                                        // the request was in flight.
                                        msg.obj = ParserTelegram.parseConditionList(StockAppUtils
                                                        .bytesToString(AppConfigHelper.copyAll(response.rawData)))
                                                .getSerializable(currentItem.code);
                                        handler.sendMessage(msg);
                                    }
                                    functionHost.dismissProgress();
                                }

                                @Override
                                public void onDisconnect() {
                                    functionHost.dismissProgress();
                                }
                            }
                    )
            );
        } else {
            handleResultCode(
                    PublishTelegram.getInstance().sendStockQuery(
                            "S",
                            QueryBuilder.getInstance().buildAlertsQuery(alertCode),
                            new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    if (response.resultCode == 0
                                            && response.errorCode == 0) {
                                        Message msg = new Message();
                                        msg.what = MSG_ALERT_STATE;
                                        msg.obj = ParserTelegram.parseConditionBundle(StockAppUtils
                                                        .bytesToString(AppConfigHelper.copyAll(response.rawData)))
                                                .getSerializable(currentItem.code);
                                        handler.sendMessage(msg);
                                    }
                                    functionHost.dismissProgress();
                                }

                                @Override
                                public void onDisconnect() {
                                    functionHost.dismissProgress();
                                }
                            }
                    )
            );
        }

    }

    /**
     * Builds one pager page for the item at position; it also resets alertVisible and re-registers
     * the static alert listener for the current page's icon.
     */
    private View createItemView(int position) {
        View viewItem = null;
        final STKItem item = stockItems.get(position);
        // stockIndex 2 uses its own card layout; many sizes and gravities below branch on it as
        // well.
        if (CommonInfo.stockIndex == 2) {
            viewItem = LayoutInflater.from(activity).inflate(LayoutIds.quote_item_v2, null);
        } else {
            viewItem = LayoutInflater.from(activity).inflate(LayoutIds.quote_item, null);
        }

        contentMargin = (int) DisplayUtil.getSizeByIndex(activity, 1);
        if (contentMargin < 1) {
            contentMargin = 1;
        }
        spacing = (int) DisplayUtil.getSizeByIndex(activity, 2);
        upDownMargin = (int) DisplayUtil.getSizeByIndex(activity, 5);

        PercentRelativeLayout layout = (PercentRelativeLayout) viewItem.findViewById(ViewIds.quoteLayout);
        DratetoTextView quotePrice = (DratetoTextView) viewItem.findViewById(ViewIds.quotePrice);
        LinearLayout detailLayout = (LinearLayout) viewItem.findViewById(ViewIds.upDnlayout);
        DratetoTextView combo_Deal = (DratetoTextView) viewItem
                .findViewById(ViewIds.upDnPrice);
        DratetoTextView combo_range = (DratetoTextView) viewItem
                .findViewById(ViewIds.range);
        DratetoTextView title1 = (DratetoTextView) viewItem
                .findViewById(ViewIds.buyTitle);
        DratetoTextView combo1 = (DratetoTextView) viewItem
                .findViewById(ViewIds.buyPrice);
        DratetoTextView title2 = (DratetoTextView) viewItem
                .findViewById(ViewIds.startDayTitle);
        DratetoTextView combo2 = (DratetoTextView) viewItem
                .findViewById(ViewIds.startDay);
        DratetoTextView title3 = (DratetoTextView) viewItem
                .findViewById(ViewIds.totalTitle);
        DratetoTextView combo3 = (DratetoTextView) viewItem
                .findViewById(ViewIds.totalVol);
        DratetoTextView title4 = (DratetoTextView) viewItem
                .findViewById(ViewIds.sellTitle);
        DratetoTextView combo4 = (DratetoTextView) viewItem
                .findViewById(ViewIds.sellPrice);
        ImageView imgAlert = (ImageView) viewItem.findViewById(ViewIds.imgAlert);
        View quotePrice_under_line = viewItem.findViewById(ViewIds.quotePrice_under_line);
        // A 3 px underline. MSG_DEAL_CHECK shows it briefly on deal pushes and hides it otherwise.
        quotePrice_under_line.getLayoutParams().height = 3;

        // The alert icon is a square of size index 10 for stockIndex 2, 17 otherwise.
        if (CommonInfo.stockIndex == 2) {
            imgAlert.getLayoutParams().width = (int) DisplayUtil.getSizeByIndex(activity, 10);
            imgAlert.getLayoutParams().height = (int) DisplayUtil.getSizeByIndex(activity, 10);
        } else {
            imgAlert.getLayoutParams().width = (int) DisplayUtil.getSizeByIndex(activity, 17);
            imgAlert.getLayoutParams().height = (int) DisplayUtil.getSizeByIndex(activity, 17);
        }

        imgAlert.setBackgroundResource(DrawableRes.ic_notice_alarm_normal);
        LinearLayout buyLayout = (LinearLayout) viewItem.findViewById(ViewIds.buy_content);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buyLayout.getLayoutParams();

        // The buy and sell content boxes get the same margin on every side.
        lp.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
        buyLayout.setLayoutParams(lp);
        LinearLayout sellLayout = (LinearLayout) viewItem.findViewById(ViewIds.sell_content);
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) sellLayout.getLayoutParams();

        lp2.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
        sellLayout.setLayoutParams(lp2);

        LinearLayout buyButton = (LinearLayout) viewItem
                .findViewById(ViewIds.buy);
        LinearLayout sellButton = (LinearLayout) viewItem
                .findViewById(ViewIds.sell);
        updateAlertIcon(imgAlert);

        final UpDownImage imgUpDown = (UpDownImage) viewItem.findViewById(ViewIds.imgUpDn);

        // The arrow starts hidden; bindItemData or updateUpDownImage reveals it once data is
        // bound.
        imgUpDown.setVisibility(View.INVISIBLE);
        ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) imgUpDown.getLayoutParams();
        lp3.setMargins(upDownMargin, 0, 0, 0);

        if (CommonInfo.stockIndex == 2) {
            lp3.height = (int) DisplayUtil.getSizeByIndex(activity, 10);
            lp3.width = (int) DisplayUtil.getSizeByIndex(activity, 10);
        }

        ImageView addCustomBtn = (ImageView) viewItem.findViewById(ViewIds.imgAddCustom);
        addCustomBtn.setImageResource(DrawableRes.btn_add2);
        addCustomBtn.setContentDescription("AddCustomBtn");
        addCustomBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final MultipleOrientationSlidingDrawer notice_alert = (MultipleOrientationSlidingDrawer) viewItem.findViewById(ViewIds.drawer);
        // The drawer starts INVISIBLE and slides from the left. bindItemData or showErrorLayout
        // shows it when an alert applies.
        notice_alert.setVisibility(View.INVISIBLE);
        notice_alert.setContentSize(2);
        notice_alert
                .setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);

        final View LeftLightView = viewItem.findViewById(ViewIds.handle);

        // The handle width uses the same size index (15 or 25) that the alert-text calls subtract
        // from half the screen, so the text fits beside the handle. adjustPercentLayout also reads
        // this width.
        if (CommonInfo.stockIndex == 2) {
            LeftLightView.getLayoutParams().width = (int) DisplayUtil.getSizeByIndex(activity, 15);
        } else {
            LeftLightView.getLayoutParams().width = (int) DisplayUtil.getSizeByIndex(activity, 25);
        }

        LeftLightView.setBackgroundResource(DrawableRes.ic_quote_price_alert_open);

        // Tapping the handle toggles the drawer.
        LeftLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!notice_alert.isOpened()) {
                    notice_alert.open();
                } else {
                    notice_alert.close();
                }
            }
        });

        RelativeLayout contentLayout = (RelativeLayout) viewItem.findViewById(ViewIds.contentLayout);
        contentLayout.setBackgroundResource(DrawableRes.bg_board_n);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //攔截跳轉
            }
        });

        TextView content = (TextView) viewItem.findViewById(ViewIds.content);
        // Prefills the alert text for this page's own item. It uses quotePriceSize as it stands
        // before this method updates it further down.
        if (item.classes != null && !item.classes.equals("0")) {
            String alertMsgMark = "STOCK_ALERT_" + item.classes;

            if (CommonInfo.stockIndex == 2) {
                DisplayUtil.setAlertText(
                        content,
                        getStringProperties(activity).getProperty(alertMsgMark, ""),
                        (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 15)),
                        DisplayUtil.getSizeByIndex(
                                activity,
                                quotePriceSize
                        )
                );
            } else {
                DisplayUtil.setAlertText(
                        content,
                        getStringProperties(activity).getProperty(alertMsgMark, ""),
                        (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.getSizeByIndex(activity, 25)),
                        DisplayUtil.getSizeByIndex(activity, quotePriceSize)
                );
            }
        }

        content.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
        // Opening swaps the handle icon and schedules an auto-close after AUTO_CLOSE_TIME. Closing
        // swaps the icon back and removes every pending close, so a manual close cancels the
        // timer.
        notice_alert.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                LeftLightView.setBackgroundResource(DrawableRes.ic_quote_price_alert_close);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_DRAWER, AUTO_CLOSE_TIME);
            }
        });
        notice_alert.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                LeftLightView.setBackgroundResource(DrawableRes.ic_quote_price_alert_open);
                handler.removeMessages(MSG_CLOSE_DRAWER, null);
            }
        });

        clearDetail();
            // The main price uses key "DEAL_LAND" at size index 42, centred.
            quotePrice.setStkItemKey("DEAL_LAND");
            quotePrice.setSTKItem(item);
            quotePrice.setTextMargin((int) DisplayUtil.getSizeByIndex(activity, 3));
            quotePrice.setTextSize(DisplayUtil.getSizeByIndex(activity, 42));
            quotePrice.setGravity(Gravity.CENTER);
            quotePrice.invalidate();
            // A tap reads the current page's item from stockItems, not this page's item. Market
            // type "05" gets a toast; any other item with a deal price places an order with action
            // 1 at that price.
            quotePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    STKItem selectedItem = stockItems.get(currentIndex);
                    if (selectedItem != null && selectedItem.deal != null) {
                        if (!TextUtils.isEmpty(selectedItem.marketType) && "05".equals(selectedItem.marketType)) {
                            ToastUtil.show(
                                    activity,
                                    PluginRegistry.stockService.getLocalized("O_STOCK_UNAVAILBLE")
                            );
                        } else {
                            PluginRegistry.stockActionHandler
                                    .placeOrder(activity, selectedItem, 1, selectedItem.deal);
                        }
                    }
                }
            });

        // The change sits right-aligned and the range left-aligned at size index 17, both re-keyed
        // later by MSG_UPDATE_TEXTS.
        combo_Deal.setGravity(Gravity.RIGHT);
        combo_Deal.setTextSize(DisplayUtil.getSizeByIndex(activity, 17));
        combo_Deal.setStkItemKey("UPDN_PRICE_LAND");
        combo_Deal.setSTKItem(item);

        combo_range.setGravity(Gravity.LEFT);
        combo_range.setIsShowLeftRightRect(true);
        combo_range.setTextSize(DisplayUtil.getSizeByIndex(activity, 17));
        combo_range.setStkItemKey("RANGE");
        combo_range.setSTKItem(item);

        // Titles come from layoutProperties and are drawn in white at smallTextSize; the buy and
        // sell values use largeTextSize.
        title1.setGravity(Gravity.CENTER);
        title1.setText(getLayoutProperties(activity).getProperty("DETAIL_QUOTE_BUY_IN"));
        title1.setTextColor(Color.WHITE);
        title1.setTextMargin(0);
        title1.setTextSize(DisplayUtil.getSizeByIndex(activity, smallTextSize));
        title1.invalidate();

        combo1.setGravity(Gravity.CENTER);
        combo1.setStkItemKey("BUY");
        combo1.setSTKItem(item);
        combo1.setTextMargin(0);
        combo1.setTextSize(DisplayUtil.getSizeByIndex(activity, largeTextSize));
        combo1.invalidate();

        title2.setGravity(Gravity.LEFT);
        title2.setText(getLayoutProperties(activity).getProperty("QUOTE_PRICE_FRAME_SINGLE_TITLE"));
        title2.setTextColor(Color.WHITE);
        title2.setTextMargin(0);
        title2.setTextSize(DisplayUtil.getSizeByIndex(activity, smallTextSize));
        title2.invalidate();

        // stockIndex 2 right-aligns the start-day and volume values; others centre them
        // horizontally.
        if (CommonInfo.stockIndex == 2) {
            combo2.setGravity(Gravity.RIGHT);
        } else {
            combo2.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        combo2.setStkItemKey("STARTDAY");
        combo2.setSTKItem(item);
        combo2.setTextMargin(0);
        combo2.setTextSize(DisplayUtil.getSizeByIndex(activity, smallTextSize));
        combo2.invalidate();

        title3.setGravity(Gravity.LEFT);
        title3.setText(getLayoutProperties(activity).getProperty("QUOTE_PRICE_FRAME_TOTAL_TITLE"));
        title3.setTextColor(Color.WHITE);
        title3.setTextMargin(0);
        title3.setTextSize(DisplayUtil.getSizeByIndex(activity, smallTextSize));
        title3.invalidate();

        if (CommonInfo.stockIndex == 2) {
            combo3.setGravity(Gravity.RIGHT);
        } else {
            combo3.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        combo3.setStkItemKey("VOLUME");
        combo3.setSTKItem(item);
        combo3.setTextMargin(0);
        combo3.setTextSize(DisplayUtil.getSizeByIndex(activity, smallTextSize));
        combo3.invalidate();

        title4.setGravity(Gravity.CENTER);
        title4.setText(getLayoutProperties(activity).getProperty("DETAIL_QUOTE_SELL_OUT"));
        title4.setTextColor(Color.WHITE);
        title4.setTextMargin(0);
        title4.setTextSize(DisplayUtil.getSizeByIndex(activity, smallTextSize));
        title4.invalidate();

        combo4.setGravity(Gravity.CENTER);
        combo4.setStkItemKey("SELL");
        combo4.setSTKItem(item);
        combo4.setTextMargin(0);
        combo4.setTextSize(DisplayUtil.getSizeByIndex(activity, largeTextSize));
        combo4.invalidate();

        // The add button starts hidden in the same way as showErrorLayout; bindItemData shows it.
        if (CommonInfo.stockIndex == 2) {
            if (isWideScreen()) addCustomBtn.setVisibility(View.INVISIBLE);
            else addCustomBtn.setVisibility(View.GONE);
        } else {
            addCustomBtn.setVisibility(View.INVISIBLE);
        }

        // Every new page, including offscreen neighbours the pager prebuilds, resets the shared
        // flag. The icon then stays hidden until MSG_ALERT_STATE or a listener sets it again.
        alertVisible = false;
        updateAlertIcon(imgAlert);
        imgUpDown.setVisibility(View.INVISIBLE);

        // Buy uses the current page's item and ignores the tap when it has no buy price. When
        // showVolumeLine is on it blocks market type "05" and otherwise places order action 2 at
        // the buy price, or at the sell price when upDnFlag is "/". When showVolumeLine is off it
        // shows the order dialog.
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                STKItem item = stockItems.get(currentIndex);
                if (item == null || item.buy == null) {
                    return;
                }

                if (CommonInfo.showVolumeLine) {
                    if (!TextUtils.isEmpty(item.marketType) && "05".equals(item.marketType)) {
                        ToastUtil.show(activity,
                                PluginRegistry.stockService.getLocalized("O_STOCK_UNAVAILBLE"));
                    } else {
                        String price = "";
                        if (item.upDnFlag != null && item.upDnFlag.equals("/")) {
                            price = PriceFormatUtils.getPriceTextForItem(item, item.sell, "sell");
                        } else {
                            price = PriceFormatUtils.getPriceTextForItem(item, item.buy, "buy");
                        }
                        PluginRegistry.stockActionHandler.placeOrder(activity, item,
                                2, price);
                    }
                } else {
                    StockAppUtils.showOrderDialog(activity);
                }
            }
        });

        // Sell mirrors buy: it needs a sell price and places action 3 at the sell price, or at the
        // buy price when upDnFlag is "*".
        sellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                STKItem item = stockItems.get(currentIndex);
                if (item == null || item.sell == null) {
                    return;
                }

                if (CommonInfo.showVolumeLine) {
                    if (!TextUtils.isEmpty(item.marketType) && "05".equals(item.marketType)) {
                        ToastUtil.show(activity,
                                PluginRegistry.stockService.getLocalized("O_STOCK_UNAVAILBLE"));
                    } else {
                        String price = "";
                        if (item.upDnFlag != null && item.upDnFlag.equals("*")) {
                            price = PriceFormatUtils.getPriceTextForItem(item, item.buy, "buy");
                        } else {
                            price = PriceFormatUtils
                                    .getPriceTextForItem(item, item.sell, "sell");
                        }
                        PluginRegistry.stockActionHandler
                                .placeOrder(activity, item, 3, price);
                    }
                } else {
                    StockAppUtils.showOrderDialog(activity);
                }
            }
        });

        // The listener is static and shared, so the last page created registers it and it updates
        // the current page's icon; only stockIndex 3 uses the condition alert listener.
        if (CommonInfo.stockIndex == 3) {
            ConditionAlertFragment.setConditionListener(new ConditionAlertFragment.AlertChangeListener() {
                @Override
                public void onAlertChanged(boolean hasAlert) {
                    // Each callback sets alertVisible and the icon of whichever page is current,
                    // using this page's icon when none is.
                    if (!hasAlert) {
                        alertVisible = false;
                        currentAlertIcon(imgAlert).setVisibility(View.INVISIBLE);
                    } else {
                        alertVisible = true;
                        currentAlertIcon(imgAlert).setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {

            AlertNotificationFragment.setAlertListener(new AlertNotificationFragment.AlertListener() {
                @Override
                public void onListChanged(boolean hasAlert) {
                    if (!hasAlert) {
                        alertVisible = false;
                        currentAlertIcon(imgAlert).setVisibility(View.INVISIBLE);
                    } else {
                        alertVisible = true;
                        currentAlertIcon(imgAlert).setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Initial height split: "ZZ" gets 50/50 and other types 62/38. MSG_LAYOUT_ITEM later
        // applies its own 48/50 or 60/38 to the current page.
        if (item.type != null && item.type.equals("ZZ")) {
            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
            param.getPercentLayoutInfo().heightPercent = 0.50f;
            quotePrice.setLayoutParams(param);
            PercentRelativeLayout.LayoutParams param2 = (PercentRelativeLayout.LayoutParams) detailLayout.getLayoutParams();
            param2.getPercentLayoutInfo().heightPercent = 0.50f;
            detailLayout.setLayoutParams(param2);

            if(CommonInfo.stockIndex == 2){
                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_4);
                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_3);
            }else {
                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_2);
                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_4);
            }
        } else {
            PercentRelativeLayout.LayoutParams param = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
            param.getPercentLayoutInfo().heightPercent = 0.62f;
            quotePrice.setLayoutParams(param);
            PercentRelativeLayout.LayoutParams param2 = (PercentRelativeLayout.LayoutParams) detailLayout.getLayoutParams();
            param2.getPercentLayoutInfo().heightPercent = 0.38f;
            detailLayout.setLayoutParams(param2);
            if(CommonInfo.stockIndex == 2){
                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_2);
                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_5);
            }else {
                quotePriceSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size);
                changeValueSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.quote_price_frame_font_size_3);
            }
        }

        //大螢幕版型修改
        if(CommonInfo.stockIndex == 2 && isWideScreen()){
            applyWideLayout(viewItem);
        }
        return viewItem;
    }

    /**
     * Holds the view until run, then hides it if the view is non-null; showAndAutoHide posts it.
     */
    private class HideViewTask implements Runnable {
        View view;

        public HideViewTask(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
