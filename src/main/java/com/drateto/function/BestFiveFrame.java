/*
 * Hosts a stock quote screen made of up to three child fragments (transaction detail, best five
 * and detail quote) plus either a header showing time, deal and up/down price or an inside/outside
 * volume bar, chosen by CommonInfo.stockIndex. The lifecycle sets things up in order: onCreate
 * loads stkItem, onCreateView inflates the layout and finds the views, and onActivityCreated adds
 * the children. showItem hands this fragment's stkItem to every child and re-sizes the sections,
 * while showPair merges pushed updates into stkItem, forwards them, and refreshes the bar or
 * header. Window-mode and touch events from SettingsStore.notifier, along with header refreshes,
 * go through a Handler so that visibility and height changes run on that handler's looper.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.events.StockObserver;
import app.events.SettingsStore;
import app.prefs2.DebugLog;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.Record;
import app.prefs.PrefKeys;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Only composite frames with stockIndex 2 add themselves as a StockObserver, in onCreateView, and
 * they remove themselves in onDestroyView under the same condition.
 */
public class BestFiveFrame extends BaseStockFragment implements StockObserver {
    private final String tagName = "BestFiveFrame";
    /**
     * The MSG_ values are the what codes that handlerCallback switches on; any other code is
     * returned as not handled.
     */
    private final int MSG_LAYOUT = 0;
    private final int MSG_INOUT = 1;
    private final int MSG_TOUCH = 3;
    private final int MSG_TIME_PRICE = 5;
    /**
     * MSG_LAYOUT_WEIGHTS is accepted by the callback without changing any view, so onResume and
     * refreshBestFive posting it leave the layout as it is.
     */
    private final int MSG_LAYOUT_WEIGHTS = 9;
    /**
     * Holds the last "h:m:s" string built by updateTimeAndPrices, so the time underline flashes
     * only when that string changes.
     */
    private String lastTimeText = "";

    private DratetoTextView timeText, dealText, updnText;
    private View timeUnderLine, dealUnderLine, updnUnderLine;
    /**
     * lastStkItem keeps only the previous deal and upDnPrice for change detection; it is created
     * in initClassicViews, and until then updateTimeAndPrices does nothing.
     */
    private STKItem stkItem, lastStkItem;
    private String lowRatio = "35", highRatio = "65";
    /**
     * Read from getSavedMode(); the value 2 hides the transaction detail section when trading mode
     * is off.
     */
    private int windowStatus;
    private View rootView, firstView, stockInfoView, inOutBar, bestFiveView;
    private View transactionDetailView, detailQuoteView;
    private ScrollView scrollView;

    private TextView inText, outText, inOutText, stockIdText;
    private ProgressBar inOutProgressBar;
    /**
     * Measured height of the classic scroll view, set once by globalLayoutListener; while it is 0,
     * every classic section height computed from it is 0.
     */
    private int scrollHeight;
    /**
     * Set to true at the end of initClassicViews once the classic header views are bound.
     */
    private boolean isViewInitialized = false;
    private LinearLayout firstViewLayout;
    private Fragment transactionDetailFragment, bestFiveFragment, detailQuoteFragment;
    private boolean isOddLotView = false;
    private final int textSize = 16;
    /**
     * Pixel height given to each header underline's layout params in initClassicViews.
     */
    private int underlineHeight = 5;
    private final int underlineColor = 0xFFFF23FF;//背景
    /**
     * Counts results with request code 1 in stockIndex 3, so the parent is told only from the
     * second one on.
     */
    private int telegramCount;
    /**
     * Set through setFunctionCode and sent to the parent on request code 200; tagName is used when
     * it is null.
     */
    private String functionCode;

    /**
     * Created through Handler(Callback), so it runs on the looper of the thread that builds this
     * fragment; every view change it makes starts from a posted message.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_LAYOUT:
                    // In both branches the in/out bar stays hidden, and only trading mode keeps
                    // the transaction detail visible whatever windowStatus says.
                    if (isTradingModeOn()) {
                        inOutBar.setVisibility(View.GONE);
                        transactionDetailView.setVisibility(View.VISIBLE);
                    } else {
                        inOutBar.setVisibility(View.GONE);
                        transactionDetailView.setVisibility(windowStatus != 2 ? View.VISIBLE : View.GONE);
                    }
                    updateLayoutWeights();
                    break;
                case MSG_INOUT:
                    updateInOutBar();
                    break;
                case MSG_TOUCH:
                    // Touches only hide or show the root when the "PAGE " int differs from the
                    // frame size; the message data must carry a "TOUCH " string, and any value
                    // other than "TOUCH_DOWN " shows the root again.
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Heights are re-applied after every touch message, even when the page check
                    // skipped the visibility change.
                    updateLayoutWeights();
                    break;
                case MSG_TIME_PRICE:
                    updateTimeAndPrices();
                    break;
                case MSG_LAYOUT_WEIGHTS:
                    // 僅視為已處理，不做任何變更
                    break;
                default:
                    // Returning false lets the Handler fall back to its own handleMessage for
                    // codes this callback does not know.
                    return false;
            }
            return true;
        }
    };
    /**
     * Waits for the first layout pass, since getMeasuredHeight is 0 before the scroll view has
     * been measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so later layout passes neither re-measure nor
            // re-size the sections.
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            scrollHeight = scrollView.getMeasuredHeight();
            updateLayoutWeights();
        }
    };
    private Handler handler = new Handler(handlerCallback);

    // 更新內外盤比例與進度條
    private void updateInOutBar() {
        // Computes the inside share of inside plus outside volume, draws it on the progress bar,
        // and writes both percentages into the labels.
        BigDecimal inValue, outValue, totalValue, inRatioBigDecimal, outRatioBigDecimal;

        // The volumes are strings; a null item, a null volume or text that cannot be parsed all
        // fall back to zero through the catch.
        try {
            inValue = new BigDecimal(stkItem.insideVolume);
        } catch (Exception ex) {
            inValue = new BigDecimal("0");
        }

        try {
            outValue = new BigDecimal(stkItem.outsideVolume);
        } catch (Exception ex) {
            outValue = new BigDecimal("0");
        }

        totalValue = inValue.add(outValue);

        try {
            // Dividing to two places with FLOOR and then multiplying by 100 gives a whole
            // percentage: inside 1 and outside 2 give 1/3 = 0.33, so 33, and outside becomes 67. A
            // zero total throws ArithmeticException, which is caught and gives 0.
            inRatioBigDecimal = inValue.divide(totalValue, 2, RoundingMode.FLOOR);
            inRatioBigDecimal = inRatioBigDecimal.multiply(new BigDecimal("100"));
        } catch (Exception ex) {
            inRatioBigDecimal = new BigDecimal("0");
        }

        // Outside is computed as the complement, so the two labels always add up to 100 even after
        // flooring.
        outRatioBigDecimal = new BigDecimal("100").subtract(inRatioBigDecimal);
        // The percentage is multiplied by 100 again for the bar, so 33 becomes progress 3300, on
        // the same scale as the 10000 used below.
        inOutProgressBar.setProgress(inRatioBigDecimal.multiply(new BigDecimal("100")).intValue());

        // With no volume at all the secondary progress is 0, so an empty item draws nothing;
        // otherwise it is full behind the inside share.
        if (totalValue.intValue() == 0) {
            inOutProgressBar.setSecondaryProgress(0);
        } else {
            inOutProgressBar.setSecondaryProgress(10000);
        }

        // The bar has already been set to zeros when the item is null, and the labels below
        // dereference stkItem, so this method stops here.
        if (stkItem == null) {
            return;
        }

        String marketTypeTemp;
        String itemTypeTemp;

        if (stkItem.marketType == null) {
            marketTypeTemp = "";
        } else {
            marketTypeTemp = stkItem.marketType;
        }

        if (stkItem.type == null) {
            itemTypeTemp = "";
        } else {
            itemTypeTemp = stkItem.type;
        }

        // && binds tighter than ||, so the labels show "--%" either for market 01 or 02 with type
        // ZZ, or for market 05 with any type.
        if ((marketTypeTemp.equals("01") || marketTypeTemp.equals("02")) && itemTypeTemp.equals("ZZ")
                || marketTypeTemp.equals("05")) {
            inText.setText(String.format("%s%%", "--"));
            outText.setText(String.format("%s%%", "--"));
        } else {
            // A null or empty volume shows "--%" rather than the 0 that the parse fallback
            // produced.
            inText.setText(String.format("%s%%", (stkItem.insideVolume == null || stkItem.insideVolume.equals("")) ? "--"
                    : String.valueOf(inRatioBigDecimal.intValue())));
            outText.setText(String.format("%s%%", (stkItem.outsideVolume == null || stkItem.outsideVolume.equals("")) ? "--"
                    : String.valueOf(outRatioBigDecimal.intValue())));
        }

        // The label text comes from layout properties and stays empty when the key is missing; it
        // is sized at 12 scaled units.
        if (layoutProperties != null) {
            String txt = layoutProperties.getProperty("BEST_FIVE_INOUT", "");
            inOutText.setText(txt);
            inOutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 12));
        }
    }

    /**
     * Called from showItem when stockIndex is 2; it picks the transaction detail child from the
     * item's marketType and type, adding one if none exists yet or swapping in the wanted class
     * otherwise.
     */
    private void setTransactionDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("Composite", true);
        bundle.putBoolean("CompositeChild", true);
        bundle.putInt("STATUS", windowStatus);
        // The item is put into the arguments as it is at call time; later pushes reach the child
        // through showPair, not through these arguments.
        bundle.putParcelable("stkItem", stkItem);
        bundle.putBoolean("Medium", configBundle.getBoolean("Medium"));
        bundle.putString("FRAME", configBundle.getString("FRAME"));
        bundle.putInt("CompositeKey", compositeKey);
        int view_transaction_detail = ViewIds.best_five_frame_view_transaction_detail;

        // Looks up the child by its container id, so a fragment added by setFrameLayout2 into the
        // same container is found here.
        if ((transactionDetailFragment = getChildFragmentManager().findFragmentById(view_transaction_detail)) == null) {
            // An item lacking marketType or type falls to the else branch and still gets a
            // TransactionDetailFragment.
            if (stkItem != null && stkItem.marketType != null && stkItem.type != null) {
                // Markets outside 01, 02, 03, 04, 06 and 10 get a TransactionDetailFragment only
                // for 07, 08, 09, 11, 12 or 13 with a type other than ZZ; every other case adds
                // nothing, and the return skips the branch for the listed markets.
                if (!stkItem.marketType.equals("01") && !stkItem.marketType.equals("02")
                        && !stkItem.marketType.equals("03") && !stkItem.marketType.equals("04")
                        && !stkItem.marketType.equals("06") && !stkItem.marketType.equals("10")) {
                    if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08")
                            || stkItem.marketType.equals("09")|| stkItem.marketType.equals("11")|| stkItem.marketType.equals("12")|| stkItem.marketType.equals("13")) {
                        if (!stkItem.type.equals("ZZ")) {
                            transactionDetailFragment = new TransactionDetailFragment();
                            transactionDetailFragment.setArguments(bundle);
                            getChildFragmentManager().beginTransaction().add(view_transaction_detail, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
                        }
                    }
                    return;
                }
                // For the listed markets a non-ZZ item gets a TransactionDetailFragment when
                // stockIndex is 1 and a MinutePriceStage3Fragment otherwise; a ZZ item gets no
                // child.
                if (!stkItem.type.equals("ZZ")) {
                    if (CommonInfo.stockIndex == 1) {
                        transactionDetailFragment = new TransactionDetailFragment();
                    } else {
                        transactionDetailFragment = new MinutePriceStage3Fragment();
                    }
                    transactionDetailFragment.setArguments(bundle);
                    getChildFragmentManager().beginTransaction().add(view_transaction_detail, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
                }
            } else {
                transactionDetailFragment = new TransactionDetailFragment();
                transactionDetailFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(view_transaction_detail, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
            }
        } else {
            // With a child already present it is replaced only when its class differs from the one
            // wanted; in this path only markets 07, 08 and 09 are checked for a
            // TransactionDetailFragment.
            if (stkItem != null && stkItem.marketType != null && stkItem.type != null) {
                if (!stkItem.marketType.equals("01") && !stkItem.marketType.equals("02")
                        && !stkItem.marketType.equals("03") && !stkItem.marketType.equals("04")
                        && !stkItem.marketType.equals("06") && !stkItem.marketType.equals("10")) {
                    if ((stkItem.marketType.equals("07") || stkItem.marketType.equals("08")
                            || stkItem.marketType.equals("09"))
                            && (!stkItem.type.equals("ZZ") && !transactionDetailFragment.getClass().getName().equals(TransactionDetailFragment.class.getName()))) {
                        Fragment newFragment = new TransactionDetailFragment();
                        newFragment.setArguments(bundle);
                        getChildFragmentManager().beginTransaction().remove(transactionDetailFragment).add(view_transaction_detail, newFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
                        transactionDetailFragment = newFragment;
                    }
                } else if (!stkItem.type.equals("ZZ")) {
                    // The class check is against MinutePriceStage3Fragment, so with stockIndex 1
                    // an existing TransactionDetailFragment is replaced by a new one on each call.
                    if (!transactionDetailFragment.getClass().getName().equals(MinutePriceStage3Fragment.class.getName())) {
                        BaseStockFragment newFragment;
                        if (CommonInfo.stockIndex == 1) {
                            newFragment = new TransactionDetailFragment();
                        } else {
                            newFragment = new MinutePriceStage3Fragment();
                            // The composite flag is copied onto the new child before it is added.
                            if (isComposite) {
                                newFragment.isComposite = isComposite;
                            }
                        }
                        newFragment.setArguments(bundle);
                        // remove and add share one transaction, so the container never holds both
                        // children; the allowing-state-loss commit also runs after state has been
                        // saved.
                        getChildFragmentManager().beginTransaction().remove(transactionDetailFragment).add(view_transaction_detail, newFragment, newFragment.getClass().getName()).commitAllowingStateLoss();
                        transactionDetailFragment = newFragment;
                    }
                }
            }
        }
    }

    /**
     * Runs from MSG_TIME_PRICE after showPair has merged a push into stkItem, comparing it against
     * lastStkItem to decide which header values to flash.
     */
    private void updateTimeAndPrices() {
        if ((stkItem != null) && (lastStkItem != null)) {
            String timeTextStr = String.format("%s:%s:%s", stkItem.hour, stkItem.minute, stkItem.second);

            if (!lastTimeText.equals(timeTextStr) && (timeText != null) && (timeUnderLine != null)) {
                // The underline is animated with push_fade_in_out before the text is redrawn,
                // marking the time that changed.
                StockAppUtils.hideViewWithAnimation(activity, timeUnderLine, AnimIds.push_fade_in_out);
                timeText.setSTKItem(stkItem);
                timeText.invalidate();
            }

            // A null previous deal skips the flash; the deal is then taken from the current item
            // at the end, so the next change does flash.
            if ((lastStkItem != null) && (lastStkItem.deal != null) && !lastStkItem.deal.equals(stkItem.deal)) {
                try {
                    StockAppUtils.hideViewWithAnimation(activity, dealUnderLine, AnimIds.push_fade_in_out);
                    dealText.setSTKItem(stkItem);
                    dealText.invalidate();
                } catch (Exception e) {

                }
            }

            if ((lastStkItem != null) && (lastStkItem.upDnPrice != null) && !lastStkItem.upDnPrice.equals(stkItem.upDnPrice)) {
                try {
                    StockAppUtils.hideViewWithAnimation(activity, updnUnderLine, AnimIds.push_fade_in_out);
                    updnText.setSTKItem(stkItem);
                    updnText.invalidate();
                } catch (Exception e) {

                }
            }

            // Only the time string, deal and upDnPrice are kept for the next comparison; other
            // fields of lastStkItem are never updated here.
            lastTimeText = timeTextStr;

            lastStkItem.deal = stkItem.deal;
            lastStkItem.upDnPrice = stkItem.upDnPrice;
        }
    }

    private void updateStockName() {
        if (stockIdText == null) {
            return;
        }

        if (stkItem == null) {
            return;
        }

        // Overseas items and both option kinds show the name alone; other items show "name(code)"
        // when both are set.
        if (STKItem.isOverseasItem(stkItem) || STKItem.isTWOption(stkItem) || STKItem.isOSOption(stkItem)) {
            stockIdText.setText(stkItem.name);
        } else if ((stkItem.name != null) && (stkItem.code != null)) {
            stockIdText.setText(stkItem.name + "(" + stkItem.code + ")");
        } else {
            // an item the server doesn't hold has no name: its code, as the bar shows it
            stockIdText.setText(stkItem.code);
        }
    }

    /**
     * Called from showPair when the pushed item's code differs from the current one, so the header
     * stops showing the old item's values.
     */
    private void clearStkItems() {
        if (timeText != null) {
            timeText.setSTKItem(null);
        }

        if (dealText != null) {
            dealText.setSTKItem(null);
        }

        if (updnText != null) {
            updnText.setSTKItem(null);
        }
    }


    /**
     * Sets section heights by mode: pixel heights from scrollHeight for stockIndex 0, and percent
     * heights in the PercentRelativeLayout for 1 and 2; any other stockIndex leaves them alone.
     */
    private void updateLayoutWeights() {
        // With scrollHeight 1000, transaction detail gets 450, best five 1300 when ten prices are
        // shown or 700 otherwise, and detail quote 500; the sum is larger than the viewport, so
        // the scroll view scrolls.
        if (CommonInfo.stockIndex == 0) {
            ViewGroup.LayoutParams layoutParams = transactionDetailView.getLayoutParams();
            layoutParams.height = (int) (scrollHeight * 0.45);
            transactionDetailView.setLayoutParams(layoutParams);

            layoutParams = bestFiveView.getLayoutParams();
            if (stkItem != null) {
                if (AppConfigHelper.isTenPriceShown(getContext(), stkItem.marketType, stkItem.type)) {
                    layoutParams.height = (int) (scrollHeight * 1.3);
                } else {
                    layoutParams.height = (int) (scrollHeight * 0.7);
                }
            } else {
                layoutParams.height = (int) (scrollHeight * 0.7);
            }
            bestFiveView.setLayoutParams(layoutParams);

            layoutParams = detailQuoteView.getLayoutParams();
            layoutParams.height = (int) (scrollHeight * 0.5);
            detailQuoteView.setLayoutParams(layoutParams);

            // Asks the scroll view's content root to lay out again so the new pixel heights take
            // effect.
            View scrollViewRoot = rootView.findViewById(ViewIds.best_five_frame_view_scrollview_root);
            scrollViewRoot.requestLayout();

        } else if (CommonInfo.stockIndex == 1) {
            // Shares are 8% bar, 45% transaction detail and 47% best five, which adds up to 100%.
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
            layoutParams.getPercentLayoutInfo().heightPercent = 0.08f;
            inOutBar.setLayoutParams(layoutParams);

            layoutParams = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
            layoutParams.getPercentLayoutInfo().heightPercent = 0.45f;
            transactionDetailView.setLayoutParams(layoutParams);

            layoutParams = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            layoutParams.getPercentLayoutInfo().heightPercent = 0.47f;
            bestFiveView.setLayoutParams(layoutParams);

        } else if (CommonInfo.stockIndex == 2) {


            // The saved mode picks the split: 0 and 1 give half and half, and 2 hands the whole
            // height to best five; the bar is 0 in all three, and any other value leaves the
            // current heights.
            int status0405 = getSavedMode();

            if (status0405 == 1) {
                PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0f;
                inOutBar.setLayoutParams(layoutParams);

                layoutParams = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;
                transactionDetailView.setLayoutParams(layoutParams);

                layoutParams = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;
                bestFiveView.setLayoutParams(layoutParams);

            } else if (status0405 == 2) {
                PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0f;
                inOutBar.setLayoutParams(layoutParams);

                layoutParams = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0.0f;
                transactionDetailView.setLayoutParams(layoutParams);

                layoutParams = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 1f;
                bestFiveView.setLayoutParams(layoutParams);

            } else if (status0405 == 0) {
                PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) inOutBar.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0f;
                inOutBar.setLayoutParams(layoutParams);

                layoutParams = (PercentRelativeLayout.LayoutParams) transactionDetailView.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;
                transactionDetailView.setLayoutParams(layoutParams);

                layoutParams = (PercentRelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
                layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;
                bestFiveView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Called from showLoading in classic mode; it binds the header views, sets their text and
     * underlines, and makes a fresh lastStkItem, so it must run before updateTimeAndPrices can
     * act.
     */
    private void initClassicViews() {
        stockInfoView = rootView.findViewById(ViewIds.view_stock_info);
        stockInfoView.setVisibility(View.VISIBLE);

        stockIdText = (TextView) stockInfoView.findViewWithTag("TextStockID");
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, textSize));

        firstViewLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_firstview);
        firstViewLayout.setBackgroundResource(DrawableRes.shape_first_view_classic);
        firstViewLayout.invalidate();

        ((TextView) rootView.findViewById(ViewIds.tv_time_title)).setText(layoutProperties.getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(ViewIds.tv_deal_title)).setText(layoutProperties.getProperty("OPTION_PRICE", "價:"));

        timeText = (DratetoTextView) rootView.findViewById(ViewIds.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(DisplayUtil.scaleSize(activity, textSize));
        // Each DratetoTextView gets a key string plus the item and is invalidated so it redraws
        // with them.
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(stkItem);

        timeText.setTextColor(Color.WHITE);
        dealText = (DratetoTextView) rootView.findViewById(ViewIds.tv_deal);
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(DisplayUtil.scaleSize(activity, textSize));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(stkItem);
        updnText = (DratetoTextView) rootView.findViewById(ViewIds.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(DisplayUtil.scaleSize(activity, textSize));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(stkItem);

        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();

        timeUnderLine = firstViewLayout.findViewById(ViewIds.transaction_detail_title_time_val_under_line);
        timeUnderLine.setVisibility(View.INVISIBLE);
        timeUnderLine.setBackgroundColor(underlineColor);
        // Underlines are a quarter of the screen wide, so a 1080-pixel screen gives 270 px by
        // underlineHeight, pinned to the bottom; the time line sits right of its title, and the
        // other two right-align with their values.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, underlineHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.RIGHT_OF, ViewIds.tv_time_title);
        timeUnderLine.setLayoutParams(lp);
        timeUnderLine.invalidate();
        dealUnderLine = firstViewLayout.findViewById(ViewIds.transaction_detail_title_deal_val_under_line);
        dealUnderLine.setVisibility(View.INVISIBLE);
        dealUnderLine.setBackgroundColor(underlineColor);
        lp = new RelativeLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, underlineHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.tv_deal);
        dealUnderLine.setLayoutParams(lp);
        dealUnderLine.invalidate();
        updnUnderLine = firstViewLayout.findViewById(ViewIds.transaction_detail_title_updnl_val_under_line);
        updnUnderLine.setVisibility(View.INVISIBLE);
        updnUnderLine.setBackgroundColor(underlineColor);
        lp = new RelativeLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, underlineHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.tv_updn);
        updnUnderLine.setLayoutParams(lp);
        updnUnderLine.invalidate();

        // A new lastStkItem restarts change detection, so the first push after this flashes only
        // the fields the rules above allow.
        lastStkItem = new STKItem();

        isViewInitialized = true;
    }

    /**
     * Runs from onActivityCreated and adds or replaces the three children; the transaction detail
     * and detail quote choices depend on trading mode and stockIndex, while best five is always
     * rebuilt.
     */
    private void setFrameLayout2() {

        DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " setFrameLayout() :: status = " + windowStatus);

        Bundle bundle = new Bundle();
        bundle.putBoolean("Composite", true);
        bundle.putBoolean("CompositeChild", true);
        bundle.putInt("STATUS", windowStatus);
        bundle.putParcelable("stkItem", stkItem);
        bundle.putBoolean("Medium", configBundle.getBoolean("Medium"));
        bundle.putString("FRAME", configBundle.getString("FRAME"));
        bundle.putInt("CompositeKey", compositeKey);

        int transactionDetailViewId = ViewIds.best_five_frame_view_transaction_detail;
        // transaction detail

        if (isTradingModeOn() || (CommonInfo.stockIndex == 0)) {
            if (DisplayUtil.getScreenHeight(activity) < 1334) {
                bundle.putInt("LimitCount", 3);
            } else {
                bundle.putInt("LimitCount", 5);
            }

            // Looked up by tag; an existing one is still replaced by a fresh instance carrying the
            // new arguments.
            if ((transactionDetailFragment = getChildFragmentManager().findFragmentByTag(ClassicTransactionDetailFragment.class.getName())) == null) {
                transactionDetailFragment = new ClassicTransactionDetailFragment();
                transactionDetailFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(transactionDetailViewId, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
            } else {
                Fragment newFragment = new ClassicTransactionDetailFragment();
                newFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().remove(transactionDetailFragment).add(transactionDetailViewId, newFragment, ClassicTransactionDetailFragment.class.getName()).commitAllowingStateLoss();
                transactionDetailFragment = newFragment;
            }
        } else {
            // Outside classic and trading mode the choice follows the same market and type rules
            // as setTransactionDetailFragment.
            if ((transactionDetailFragment = getChildFragmentManager().findFragmentById(transactionDetailViewId)) == null) {
                if (stkItem != null && stkItem.marketType != null && stkItem.type != null) {
                    if (!stkItem.marketType.equals("01") && !stkItem.marketType.equals("02")
                            && !stkItem.marketType.equals("03") && !stkItem.marketType.equals("04")
                            && !stkItem.marketType.equals("06") && !stkItem.marketType.equals("10")) {
                        if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08")
                                || stkItem.marketType.equals("09") || stkItem.marketType.equals("11")
                                || stkItem.marketType.equals("12") || stkItem.marketType.equals("13")) {
                            if (!stkItem.type.equals("ZZ")) {
                                transactionDetailFragment = new TransactionDetailFragment();
                                transactionDetailFragment.setArguments(bundle);
                                getChildFragmentManager().beginTransaction().add(transactionDetailViewId, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
                            }
                        }
                    } else if (!stkItem.type.equals("ZZ")) {
                        if (CommonInfo.stockIndex == 1) {
                            transactionDetailFragment = new TransactionDetailFragment();
                        } else {
                            transactionDetailFragment = new MinutePriceStage3Fragment();
                        }
                        transactionDetailFragment.setArguments(bundle);
                        getChildFragmentManager().beginTransaction().add(transactionDetailViewId, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
                    }
                } else {
                    transactionDetailFragment = new TransactionDetailFragment();
                    transactionDetailFragment.setArguments(bundle);
                    getChildFragmentManager().beginTransaction().add(transactionDetailViewId, transactionDetailFragment, transactionDetailFragment.getClass().getName()).commitAllowingStateLoss();
                }
            } else {
                if (stkItem != null && stkItem.marketType != null && stkItem.type != null) {
                    if (!stkItem.marketType.equals("01") && !stkItem.marketType.equals("02")
                            && !stkItem.marketType.equals("03") && !stkItem.marketType.equals("04")
                            && !stkItem.marketType.equals("06") && !stkItem.marketType.equals("10")) {
                        if (stkItem.marketType.equals("07") || stkItem.marketType.equals("08")
                                || stkItem.marketType.equals("09")) {
                            if (!stkItem.type.equals("ZZ")) {
                                if (!transactionDetailFragment.getClass().getName().equals(TransactionDetailFragment.class.getName())) {
                                    Fragment newFragment = new TransactionDetailFragment();
                                    newFragment.setArguments(bundle);
                                    getChildFragmentManager().beginTransaction().remove(transactionDetailFragment).add(transactionDetailViewId, newFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
                                    transactionDetailFragment = newFragment;
                                }
                            }
                        }
                    } else {
                        if (!stkItem.type.equals("ZZ")) {
                            if (!transactionDetailFragment.getClass().getName().equals(MinutePriceStage3Fragment.class.getName())) {
                                Fragment newFragment;
                                if (CommonInfo.stockIndex == 1) {
                                    newFragment = new TransactionDetailFragment();
                                } else {
                                    newFragment = new MinutePriceStage3Fragment();
                                }
                                newFragment.setArguments(bundle);
                                getChildFragmentManager().beginTransaction().remove(transactionDetailFragment).add(transactionDetailViewId, newFragment, newFragment.getClass().getName()).commitAllowingStateLoss();
                                transactionDetailFragment = newFragment;
                            }
                        }
                    }
                }
            }
        }


        // best five
        int bestFiveViewId = ViewIds.best_five_frame_view_best_five;
        // A fresh bundle is used so best five does not receive the LimitCount entry or share the
        // arguments object handed to the transaction detail child.
        bundle = new Bundle();
        bundle.putBoolean("Composite", true);
        bundle.putBoolean("CompositeChild", true);
        bundle.putInt("STATUS", windowStatus);
        bundle.putParcelable("stkItem", stkItem);
        bundle.putBoolean("Medium", configBundle.getBoolean("Medium"));
        bundle.putString("FRAME", configBundle.getString("FRAME"));
        bundle.putInt("CompositeKey", compositeKey);

        // Best five is added when missing and otherwise replaced in the same transaction, so it
        // always starts from current arguments.
        if ((bestFiveFragment = getChildFragmentManager().findFragmentByTag(BestFiveFragment.class.getName())) == null) {
            bestFiveFragment = new BestFiveFragment();
            bestFiveFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(bestFiveViewId, bestFiveFragment, bestFiveFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment newFragment = new BestFiveFragment();
            newFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().remove(bestFiveFragment).add(bestFiveViewId, newFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
            bestFiveFragment = newFragment;
        }


        // detail quote
        int detailQuoteViewId = ViewIds.best_five_frame_view_detail_quote;
        // Detail quote is added only in trading or classic mode; other modes never create it here.
        if (isTradingModeOn() || (CommonInfo.stockIndex == 0)) {
            bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("CompositeChild", true);
            bundle.putInt("STATUS", windowStatus);
            bundle.putParcelable("stkItem", this.stkItem);
            bundle.putBoolean("Medium", configBundle.getBoolean("Medium"));
            bundle.putString("FRAME", configBundle.getString("FRAME"));
            bundle.putInt("CompositeKey", compositeKey);

            if ((detailQuoteFragment = getChildFragmentManager().findFragmentByTag(DetailQuoteFrame.class.getName())) == null) {
                detailQuoteFragment = new DetailQuoteFrame();
                detailQuoteFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(detailQuoteViewId, detailQuoteFragment, detailQuoteFragment.getClass().getName()).commitAllowingStateLoss();
            } else {
                Fragment newFragment = new DetailQuoteFrame();
                newFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().remove(detailQuoteFragment).add(detailQuoteViewId, newFragment, DetailQuoteFrame.class.getName()).commitAllowingStateLoss();
                detailQuoteFragment = newFragment;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts MSG_LAYOUT_WEIGHTS, which the callback accepts without changing any view.
        if ((CommonInfo.stockIndex == 0 && !isNewStockDetail)) {
            handler.sendEmptyMessage(MSG_LAYOUT_WEIGHTS);
        }
        // && binds tighter than ||, so the parent gets request 105 either for a classic composite
        // or for any odd-lot view.
        if (CommonInfo.stockIndex == 0 && isComposite || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A composite child is restored from composite data, so only a standalone frame saves its
        // item and odd-lot flag here.
        if (!isComposite) {
            outState.putParcelable("stkItem", stkItem);
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }

    /**
     * Non-classic modes redraw the in/out bar; classic mode rebuilds the header views and the name
     * after forwarding to the children.
     */
    @Override
    public void showLoading() {
        if (CommonInfo.stockIndex != 0) {
            updateInOutBar();// 外盤內盤bar
        }
        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).showLoading();
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).showLoading();
        }
        if (detailQuoteFragment != null) {
            ((MainView) detailQuoteFragment).showLoading();
        }
        if (CommonInfo.stockIndex == 0) {
            initClassicViews();
            updateStockName();
        }
    }

    @Override
    public void hideLoading() {
        // stkItem is cleared before forwarding, so later bar updates read zero volumes until
        // showItem supplies an item.
        stkItem = null;
        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).hideLoading();
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).hideLoading();
        }
        if (detailQuoteFragment != null) {
            ((MainView) detailQuoteFragment).hideLoading();
        }
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle bundle, Bundle data) {
        // The saved mode is read at once, but the visibility change is posted as MSG_LAYOUT so it
        // runs on the handler's looper.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {

            windowStatus = getSavedMode();
            DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " updateChange() :: status = " + windowStatus);

            handler.sendEmptyMessage(MSG_LAYOUT);
        }
        // touched event
        else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The touch data is attached as-is; the callback reads its "TOUCH " string.
            Message msg = new Message();
            msg.what = MSG_TOUCH;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showPair(com.drateto.variable.object.STKItem oldItem, final com.drateto.variable.object.STKItem newItem) {

        // In classic mode a push whose old code differs from the current item clears the header
        // first; oldItem.code must be non-null for this comparison.
        if (CommonInfo.stockIndex == 0 && stkItem != null && oldItem != null) {
            if (!(oldItem.code.equals(stkItem.code))){
                clearStkItems();
            }
        }
        // The push is merged into this fragment's stkItem before anything reads it, so the bar,
        // the children and the header all see the merged values.
        StockItemHelper.updateItemWithPush(stkItem, newItem, true);
        if (CommonInfo.stockIndex != 0) {
            // The bar redraw is posted to the UI thread through the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInOutBar();
                }
            });
        }

        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).showPair(oldItem, newItem);
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).showPair(oldItem, newItem);
        }
        if (detailQuoteFragment != null) {
            ((MainView) detailQuoteFragment).showPair(oldItem, newItem);
        }
        // The classic header refresh goes through the handler and runs after the merge above.
        if (CommonInfo.stockIndex == 0) {
            handler.sendEmptyMessage(MSG_TIME_PRICE);
        }
    }

    @Override
    public void showItem(com.drateto.variable.object.STKItem item) {
        // A new STKItem is filled from the given item, and that object is the one every child
        // receives.
        stkItem = new STKItem();
        StockItemHelper.copyItem(stkItem, item);
        // In stockIndex 2 the transaction detail child is chosen again, since the new item's
        // market and type may call for another class.
        if (CommonInfo.stockIndex == 2) {
            setTransactionDetailFragment();
        }
        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).showItem(stkItem);
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).showItem(stkItem);
        }
        if (detailQuoteFragment != null) {
            ((MainView) detailQuoteFragment).showItem(stkItem);
        }
        // Heights are recomputed because the classic best-five height depends on whether ten
        // prices are shown for this item's market and type.
        updateLayoutWeights();
    }

    @Override
    protected void onDataReceived(Record record) {
        // A record with count 0 is matched by name against the exchange service types for the
        // item's code: the true variant triggers showLoading, and the false variant makes a
        // standalone frame send the stock list. Any exception, a null stkItem included, is printed
        // and ignored.
        if (record.count == 0) {
            try {
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                if (record.name.equals(publishTelegram.getExchangeServiceType(stkItem.code, true))) {
                    showLoading();
                } else if (record.name.equals(publishTelegram.getExchangeServiceType(stkItem.code, false))) {
                    if (!isComposite) {
                        publishTelegram.sendStocksByList(publishTelegram.getExchangeServiceType(stkItem.code, false), stkItem.code);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // A record with a non-zero count only dismisses the host's progress indicator.
            functionHost.dismissProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFrameLayout2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In stockIndex 3 results go to the parent: 100 carries the "Area" value as its result
        // code, 101 is sent with 0, 1 is counted, and any other code passes through unchanged.
        if (CommonInfo.stockIndex == 3) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                telegramCount++;
                // The parent gets request 1 with the function code only from the second count on,
                // and only for a Medium composite frame.
                if ((telegramCount >= 2) && isComposite && (CommonInfo.stockIndex == 3) && configBundle.getBoolean("Medium")) {
                    Intent newData = new Intent();
                    newData.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, newData);
                }
            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // In other modes the two behavior request codes are logged with this fragment's tag,
            // and 200 goes to the parent with FUNCTION_CODE; other codes are ignored.
            if (requestCode == BehaviorUtility.REQUEST_CODE_B
                    || requestCode == BehaviorUtility.REQUEST_CODE_C) {
                BehaviorUtility.getInstance().addEventWithIndex(activity, tagName, requestCode);
            } else if (requestCode == 200) {
                Bundle args = new Bundle();
                args.putString("FUNCTION_CODE", functionCode != null ? functionCode : tagName);
                try {
                    getParentFragment().onActivityResult(200, 0, new Intent().putExtras(args));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A composite frame takes its item from the composite data for compositeKey; a standalone
        // frame takes it from the config bundle or, after recreation, from the saved state written
        // by onSaveInstanceState.
        stkItem = new STKItem();
        if (isComposite) {
            if (StockAppUtils.getCompositeData(compositeKey) != null) {
                StockItemHelper.copyItem(stkItem, ((STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA)));
            }
            isOddLotView = configBundle.getBoolean("IsOddLotView", false);
        } else {
            if (savedInstanceState == null) {
                StockItemHelper.copyItem(stkItem, ((STKItem) configBundle.getParcelable("stkItem")));
                isOddLotView = configBundle.getBoolean("IsOddLotView", false);
            } else {
                // The restored parcelable replaces the new STKItem outright instead of being
                // copied into it.
                stkItem = savedInstanceState.getParcelable("stkItem");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a standalone frame sets shouldRegister and runs the base onCreateView.
        if (!isComposite) {
            shouldRegister = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A composite frame in stockIndex 2 reads the saved mode before the initial visibility
        // below uses it, and observes window changes and touches until onDestroyView.
        if (isComposite && CommonInfo.stockIndex == 2) {

            windowStatus = getSavedMode();

            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onCreateView() :: status = " + windowStatus);

        layoutProperties = AppConfigHelper.getLayoutProperties(activity);

        if (CommonInfo.stockIndex == 0) {
            rootView = inflater.inflate(LayoutRes.fragment_best_five_frame_classic, container, false);
            stockInfoView = rootView.findViewById(ViewIds.view_stock_info);
            firstView = rootView.findViewById(ViewIds.layout_firstview);
            // Any listener still attached to a previous scroll view is removed before the field
            // points at the new one.
            if (scrollView != null) {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            scrollView = (ScrollView) rootView.findViewById(ViewIds.scrollView1);
            // The listener is added only while scrollHeight is 0, so a recreated view reuses the
            // height measured earlier.
            if (scrollHeight == 0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        } else {
            rootView = inflater.inflate(LayoutRes.fragment_best_five_frame_view, container, false);
            inOutBar = rootView.findViewById(ViewIds.best_five_frame_view_inout_bar);

            inText = (TextView) rootView.findViewById(ViewIds.best_five_frame_view_text_in);
            outText = (TextView) rootView.findViewById(ViewIds.best_five_frame_view_text_out);
            inOutText = (TextView) rootView.findViewById(ViewIds.best_five_frame_view_text_in_out);
            inText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 14));
            outText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 14));

            LinearLayout.LayoutParams inTextLayoutParams = (LinearLayout.LayoutParams) inText.getLayoutParams();
            inTextLayoutParams.leftMargin = (int) DisplayUtil.scaleSize(activity, 5);
            inText.setLayoutParams(inTextLayoutParams);
            LinearLayout.LayoutParams outTextLayoutParams = (LinearLayout.LayoutParams) outText.getLayoutParams();
            outTextLayoutParams.rightMargin = (int) DisplayUtil.scaleSize(activity, 5);
            outText.setLayoutParams(outTextLayoutParams);

            inOutProgressBar = (ProgressBar) rootView.findViewById(ViewIds.best_five_frame_view_progress_bar_in_out);
            // The bar is drawn right away; with no volumes yet this yields an empty bar.
            updateInOutBar();

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inOutProgressBar
                    .getLayoutParams();
            layoutParams.topMargin = (int) DisplayUtil.scaleSize(activity, 5);
            layoutParams.bottomMargin = (int) DisplayUtil.scaleSize(activity, 5);
            layoutParams.leftMargin = (int) DisplayUtil.scaleSize(activity, 10);
            layoutParams.rightMargin = (int) DisplayUtil.scaleSize(activity, 10);
        }

        if (AppConfigHelper.isViewTagEnabled(activity)) {
            AppConfigHelper.tagViews("BestFiveFrame", rootView);
        }
        transactionDetailView = rootView.findViewById(ViewIds.best_five_frame_view_transaction_detail);
        detailQuoteView = rootView.findViewById(ViewIds.best_five_frame_view_detail_quote);
        // inOutText is looked up again for both layouts, so in classic mode it refers to whatever
        // the classic layout holds under that id.
        inOutText = (TextView) rootView.findViewById(ViewIds.best_five_frame_view_text_in_out);
        bestFiveView = rootView.findViewById(ViewIds.best_five_frame_view_best_five);

        // Initial visibility by mode; classic never touches inOutBar, which is not looked up in
        // that layout.
        if (CommonInfo.stockIndex == 1) {
            inOutBar.setVisibility(View.VISIBLE);
            transactionDetailView.setVisibility(View.VISIBLE);
        } else if (CommonInfo.stockIndex == 2) {
            inOutBar.setVisibility(View.GONE);
            transactionDetailView.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
        } else if (CommonInfo.stockIndex == 0) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else {
            inOutBar.setVisibility(View.GONE);
            transactionDetailView.setVisibility(View.VISIBLE);
        }

        functionHost.dismissProgress();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observers under the same condition that added them in onCreateView.
        if (isComposite && CommonInfo.stockIndex == 2) {

            SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);

            SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }


    /**
     * Posts MSG_LAYOUT_WEIGHTS, which the callback accepts without changing any view.
     */
    public void refreshBestFive() {
        handler.sendEmptyMessage(MSG_LAYOUT_WEIGHTS);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The value is used only when forwarding request code 200 to the parent.
     */
    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }


}
