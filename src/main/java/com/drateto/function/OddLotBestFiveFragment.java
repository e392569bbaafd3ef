/*
 * Shows a quote header (the odd-lot deal price with an up/down arrow and range, a time stamp and
 * four figure cells) above two child fragments, a transaction-detail list and a best-five book,
 * and passes every quote to both children. Quotes arrive through showItem and showPair, which
 * replace or merge the shared stkItem and post a refresh message; the Handler callback then
 * rebinds each header view to stkItem and restyles the title. In composite mode with
 * CommonInfo.stockIndex 2 the fragment listens for window change and touch notifications, which
 * show or hide the transaction-detail area and resize the best-five area. Child fragments are
 * attached in onActivityCreated, once their containers exist. Activity results go to the parent
 * fragment by rules that depend on stockIndex.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.events.SettingsStore;
import app.events.StockObserver;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Record;
import app.plugin.PluginRegistry;
import app.prefs.PrefKeys;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

/**
 * Implements StockObserver so that it can receive the WINDOW_CHANGE and WINDOW_TOUCH notifications
 * it registers for in onCreateView.
 */
public class OddLotBestFiveFragment extends BaseStockFragment implements StockObserver {

    /**
     * The quote behind the header. The click handler and both child argument bundles also use it.
     * showItem replaces it, showPair merges into it and hideLoading sets it to null, after which
     * the refresh message skips rebinding.
     */
    private STKItem stkItem;

    /**
     * Read from configBundle or from saved state. It is handed to both children, and in onResume
     * it makes the parent receive request 105.
     */
    private boolean isOddLotView = false;

    /**
     * Mode from getSavedMode(). The value 2 hides the transaction detail and, at stockIndex 2,
     * lets the best-five area take the window height. It is only read when composite at stockIndex
     * 2; otherwise it keeps the int default 0.
     */
    private int windowState;

    private View rootView;

    private PercentRelativeLayout oddInfoLayout;

    private LinearLayout column1Layout, singleLayout, volumeLayout, mainDealLayout, spreadLayout;

    // Column 1
    private TextView dealTitle;
    private DratetoTextView dealText;
    private DratetoTextView upDownRangeText;
    private TextView timeText;

    private TextView singleTitle;
    private DratetoTextView singleText;
    private TextView volumeTitle;
    private DratetoTextView volumeText;
    private TextView mainDealTitle;
    private DratetoTextView mainDealText;
    private TextView spreadTitle;
    private DratetoTextView spreadText;

    private UpDownImage upDownImage;

    private View transactionDetailView;
    private View bestFiveView;
    private Fragment transactionDetailFragment;
    private Fragment bestFiveFragment;

    /**
     * Sent to the parent as FUNCTION_CODE with request 200. When it is null, frameTag is sent
     * instead.
     */
    private String functionCode;
    /**
     * Counts request-code-1 results at stockIndex 3. Only from the second one on can the result be
     * forwarded.
     */
    private int eventCount;

    /**
     * Used as the layout-debug tag, as the fallback function code and as the behavior event name.
     */
    private final String frameTag = "OddLotBestFiveFrame";

    /**
     * The msg.what values that messageHandler's switch recognises. Any value the switch does not
     * match makes the callback return false.
     */
    private final int msgWindowChange = 0x0000,
            msgOne = 0x0001,
            msgWindowTouch = 0x0003,
            msgQuoteRefresh = 0x0005,
            msgInit = 0x0009,
            msgTitleRefresh = 0x000A;

    private String pendingText = "";
    private boolean loaded = false;

    private int pageLimit = 5;
    private final int fieldLimit = 16;
    private final int highlightColor = 0xFFFF23FF;

    /**
     * Built without a Looper, so the Handler binds to the looper of the thread that constructs the
     * fragment. Observers and data callbacks post here, and the views are changed only while the
     * callback runs on that thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Rebinds every value view to the current stkItem and invalidates it so it
                // redraws, then updates the arrow. When stkItem is null, only the title style is
                // refreshed.
                case msgQuoteRefresh:
                    if (stkItem != null) {
                        if (dealText != null) {
                            dealText.setSTKItem(stkItem);
                            dealText.invalidate();
                        }
                        updateUpDownImage();
                        if (upDownRangeText != null) {
                            upDownRangeText.setSTKItem(stkItem);
                            upDownRangeText.invalidate();
                        }
                        if (singleText != null) {
                            singleText.setSTKItem(stkItem);
                            singleText.invalidate();
                        }
                        if (volumeText != null) {
                            volumeText.setSTKItem(stkItem);
                            volumeText.invalidate();
                        }
                        if (mainDealText != null) {
                            mainDealText.setSTKItem(stkItem);
                            mainDealText.invalidate();
                        }
                        if (spreadText != null) {
                            spreadText.setSTKItem(stkItem);
                            spreadText.invalidate();
                        }
                        // A missing part shows "--". For example, hour "13", minute "05" and a
                        // null second give "13:05:--".
                        String timeStr = String.format("%s:%s:%s",
                                stkItem.oddIntraHour != null ? stkItem.oddIntraHour : "--",
                                stkItem.oddIntraMinute != null ? stkItem.oddIntraMinute : "--",
                                stkItem.oddIntraSecond != null ? stkItem.oddIntraSecond : "--");
                        timeText.setText(timeStr);
                    }
                    // Runs even when stkItem is null, which selects the normal title style.
                    updateTitleStyle();
                    return true;

                case msgWindowChange:
                    // In trading mode the transaction detail stays visible whatever the window
                    // state. Otherwise state 2 hides it and any other state shows it. The
                    // best-five height then follows the new layout.
                    if (isTradingModeOn()) {
                        transactionDetailView.setVisibility(View.VISIBLE);
                    } else {
                        transactionDetailView.setVisibility(
                                (windowState == 2) ? View.GONE : View.VISIBLE);
                    }
                    adjustBestFiveHeight();
                    return true;
                case msgWindowTouch:
                    // A touch only matters when the configured page differs from the frame size.
                    // "TOUCH_DOWN " hides the whole root view and any other value shows it again.
                    // The key and value strings must match the sender's exactly, including the
                    // trailing space.
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                // Consumed with no action.
                case msgInit:
                    return true;

                case msgTitleRefresh:
                    updateTitleStyle();
                    return true;
            }
            return false;
        }
    });

    private boolean pendingRefresh = false;

    /**
     * When stockIndex is 2 and windowState is 2, the best-five area takes the stored window height
     * minus the pixel size DisplayUtil gives for 32. For example, a stored 900 with 32 mapping to
     * 64 px gives 836. A stored 0 stays 0 and is not made negative. Any other case uses the fixed
     * pixel size for 180. The cast needs the container to carry RelativeLayout.LayoutParams.
     */
    private void adjustBestFiveHeight() {
        if (bestFiveView == null) return;

        if (CommonInfo.stockIndex == 2
                && windowState == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            int frameHeight = getIntSetting(PrefKeys.WINDOWS_HEIGHT, 0);
            if (frameHeight != 0) frameHeight -= DisplayUtil.getPixelSize(activity, 32);
            params.height = frameHeight;
            bestFiveView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bestFiveView.getLayoutParams();
            params.height = DisplayUtil.getPixelSize(activity, 180);
            bestFiveView.setLayoutParams(params);
        }

        updateTitleStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stkItem = new STKItem();

        if (isComposite) {
            if (StockAppUtils.getCompositeData(compositeKey) != null) {
                StockItemHelper.copyItem(stkItem, (STKItem) StockAppUtils.getCompositeData(compositeKey)
                        .getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
            }

            isOddLotView = configBundle.getBoolean("IsOddLotView", false);
        } else {
            if (savedInstanceState == null) {
                StockItemHelper.copyItem(stkItem, (STKItem) configBundle.getParcelable("stkItem"));
                isOddLotView = configBundle.getBoolean("IsOddLotView", false);
            } else {
                stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a standalone fragment sets shouldRegister and runs the base onCreateView. A
        // composite child just logs its key.
        if (!isComposite) {
            shouldRegister = true;
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            AppLog.log("onCreateView, Fragment: "
                    + getClass().getSimpleName() + " {" + compositeKey + "}");
        }

        // Only a composite fragment at stockIndex 2 listens for window events. It reads
        // windowState here first, and onDestroyView unregisters under the same condition.
        if (isComposite && CommonInfo.stockIndex == 2) {
            windowState = getSavedMode();
            SettingsStore.notifier.register(this, ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.register(this, ObserverType.WINDOW_TOUCH);
        }

        layoutProperties = AppConfigHelper.getMessages(activity);

        rootView = inflater.inflate(
                R.layout.fragment_best_five_odd_lot_frame_view, container, false);

        if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
            AppConfigHelper.waitForLayout(frameTag, rootView);
        }

        oddInfoLayout = rootView.findViewById(R.id.odd_info_layout);
        oddInfoLayout.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 62);

        column1Layout = rootView.findViewById(R.id.odd_info_column_1);
        column1Layout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left);
        // Tapping the deal cell needs both stkItem and its odd-lot deal price. It passes 17 and
        // that price to placeOrder. In composite mode at any stockIndex other than 0 it also tells
        // the parent through request 200. If the parent fragment is missing, the exception this
        // causes is caught and printed.
        column1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stkItem != null && stkItem.oddIntraDeal != null) {
                    PluginRegistry.stockActionHandler.placeOrder(activity, stkItem,
                            17, stkItem.oddIntraDeal);
                    if (isComposite && CommonInfo.stockIndex != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FUNCTION_CODE",
                                functionCode != null ? functionCode : frameTag);
                        try {
                            getParentFragment().onActivityResult(200, 0,
                                    new Intent().putExtras(bundle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        singleLayout = rootView.findViewById(R.id.odd_single_layout);
        singleLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top);
        volumeLayout = rootView.findViewById(R.id.odd_volume_layout);
        volumeLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom);
        mainDealLayout = rootView.findViewById(R.id.main_deal_layout);
        mainDealLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_right_top);
        spreadLayout = rootView.findViewById(R.id.odd_spread_layout);
        spreadLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_right_bottom);
        int titleTextSize = DisplayUtil.getPixelSize(activity, 10);
        dealTitle = rootView.findViewById(R.id.odd_deal_title);
        dealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        singleTitle = rootView.findViewById(R.id.odd_single_title);
        singleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        volumeTitle = rootView.findViewById(R.id.odd_volume_title);
        volumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mainDealTitle = rootView.findViewById(R.id.main_deal_title);
        mainDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        spreadTitle = rootView.findViewById(R.id.spread_title);
        spreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // Each value view gets a key string and the current stkItem. What it draws for that key is
        // decided inside DratetoTextView.
        dealText = rootView.findViewById(R.id.odd_deal);
        dealText.setStkItemKey("ODD_INTRA_DEAL");
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(DisplayUtil.getTextSize(activity, 18));
        dealText.setSTKItem(stkItem);
        upDownImage = rootView.findViewById(R.id.odd_updn_img);
        upDownImage.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 8);
        upDownImage.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 8);
        updateUpDownImage();
        upDownRangeText = rootView.findViewById(R.id.odd_updn_range);
        upDownRangeText.setStkItemKey("ODD_INTRA_UPDN_PRICE_RANGE");
        upDownRangeText.setGravity(Gravity.RIGHT);
        upDownRangeText.setTextSize(DisplayUtil.getTextSize(activity, 10));
        upDownRangeText.setSTKItem(stkItem);
        timeText = rootView.findViewById(R.id.odd_time);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(activity, 8));
        int contentTextSize = DisplayUtil.getPixelSize(activity, 15);
        singleText = rootView.findViewById(R.id.odd_single);
        singleText.setStkItemKey("ODD_INTRA_STARTDAY");
        singleText.setGravity(Gravity.RIGHT);
        singleText.setTextSize(contentTextSize);
        singleText.setSTKItem(stkItem);
        volumeText = rootView.findViewById(R.id.odd_volume);
        volumeText.setStkItemKey("ODD_INTRA_VOLUME");
        volumeText.setGravity(Gravity.RIGHT);
        volumeText.setTextSize(contentTextSize);
        volumeText.setSTKItem(stkItem);
        volumeText.setTextColorArray(new int[]{0xFFFFB600});
        mainDealText = rootView.findViewById(R.id.main_deal);
        mainDealText.setStkItemKey("DEAL");
        mainDealText.setGravity(Gravity.RIGHT);
        mainDealText.setTextSize(contentTextSize);
        mainDealText.setSTKItem(stkItem);
        spreadText = rootView.findViewById(R.id.spread_deal);
        spreadText.setStkItemKey("ODD_INTRA_SPREAD");
        spreadText.setGravity(Gravity.RIGHT);
        spreadText.setTextSize(contentTextSize);
        spreadText.setSTKItem(stkItem);

        // Applies the title style once all title views exist, before any quote refresh.
        updateTitleStyle();

        transactionDetailView = rootView.findViewById(R.id.best_five_frame_view_transaction_detail);

        // The transaction-detail area uses the pixel size for 168 at stockIndex 0 and for 112
        // otherwise. This matches the LimitCount of 5 or 3 passed to that child.
        if (CommonInfo.stockIndex == 0) {
            transactionDetailView.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 168);
        } else {
            transactionDetailView.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 112);
        }

        bestFiveView = rootView.findViewById(R.id.best_five_frame_view_best_five);

        // Only stockIndex 2 can hide the transaction detail at creation, and only when windowState
        // is 2. Every other index shows it.
        if (CommonInfo.stockIndex == 1) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else if (CommonInfo.stockIndex == 2) {
            transactionDetailView.setVisibility(
                    (windowState == 2) ? View.GONE : View.VISIBLE);
        } else if (CommonInfo.stockIndex == 0) {
            transactionDetailView.setVisibility(View.VISIBLE);
        } else {
            transactionDetailView.setVisibility(View.VISIBLE);
        }

        // Ends any progress indicator as soon as the layout is built, before data arrives.
        functionHost.dismissProgress();
        return rootView;
    }

    /**
     * Builds argument bundles for the two children from this fragment's state and config. Each
     * child is looked up by its class-name tag. If none exists, a new one is added. If one exists,
     * for example restored by the child FragmentManager after recreation, it is removed and a
     * fresh instance is added, so the child always gets the current stkItem and windowState.
     * commitAllowingStateLoss lets these commits run even after state has been saved.
     */
    private void attachChildFragments() {
        int frameId = R.id.best_five_frame_view_transaction_detail;

        Bundle bundleOdd = new Bundle();
        bundleOdd.putBoolean("Composite", true);
        bundleOdd.putBoolean("CompositeChild", true);
        bundleOdd.putBoolean("IsOddLotView", isOddLotView);
        bundleOdd.putInt("STATUS", windowState);
        bundleOdd.putParcelable("stkItem", stkItem);
        bundleOdd.putBoolean("Medium", configBundle.getBoolean("Medium"));
        bundleOdd.putString("FRAME", configBundle.getString("FRAME"));
        bundleOdd.putInt("CompositeKey", compositeKey);
        // Transaction detail gets a count of 5 at stockIndex 0 and 3 elsewhere.
        bundleOdd.putInt("LimitCount", CommonInfo.stockIndex == 0 ? 5 : 3);
        transactionDetailFragment = getChildFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());
        if (transactionDetailFragment == null) {
            transactionDetailFragment = new TransactionDetailFragment();
            transactionDetailFragment.setArguments(bundleOdd);
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(frameId, transactionDetailFragment, transactionDetailFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } else {
            Fragment fragment = new TransactionDetailFragment();
            fragment.setArguments(bundleOdd);
            getChildFragmentManager().beginTransaction()
                    .remove(transactionDetailFragment)
                    .add(frameId, fragment, TransactionDetailFragment.class.getName())
                    .commitAllowingStateLoss();
            transactionDetailFragment = fragment;
        }

        frameId = R.id.best_five_frame_view_best_five;

        Bundle bundleBestFive = new Bundle();
        bundleBestFive.putBoolean("Composite", true);
        bundleBestFive.putBoolean("CompositeChild", true);
        bundleBestFive.putBoolean("IsOddLotView", isOddLotView);
        bundleBestFive.putBoolean("NewStockDetail", true);
        bundleBestFive.putInt("STATUS", windowState);
        bundleBestFive.putParcelable("stkItem", stkItem);
        bundleBestFive.putBoolean("Medium", configBundle.getBoolean("Medium"));
        bundleBestFive.putString("FRAME", configBundle.getString("FRAME"));
        bundleBestFive.putInt("CompositeKey", compositeKey);
        bestFiveFragment = getChildFragmentManager().findFragmentByTag(BestFiveFragment.class.getName());
        if (bestFiveFragment == null) {
            bestFiveFragment = new BestFiveFragment();
            bestFiveFragment.setArguments(bundleBestFive);
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(frameId, bestFiveFragment, bestFiveFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } else {
            Fragment fragment = new BestFiveFragment();
            fragment.setArguments(bundleBestFive);
            getChildFragmentManager().beginTransaction()
                    .remove(bestFiveFragment)
                    .add(frameId, fragment, BestFiveFragment.class.getName())
                    .commitAllowingStateLoss();
            bestFiveFragment = fragment;
        }
    }

    /**
     * The children are attached here, after onCreateView, so that their container views exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachChildFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts msgInit only at stockIndex 0 when not a new stock detail. The handler consumes it
        // with no effect.
        if (CommonInfo.stockIndex == 0 && !isNewStockDetail) {
            messageHandler.sendEmptyMessage(msgInit);
        }

        // Tells the parent through request 105 whenever this is a composite at stockIndex 0 or an
        // odd-lot view. This call requires a parent fragment.
        if ((CommonInfo.stockIndex == 0 && isComposite) || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Only a standalone fragment saves its quote. A composite child reloads its quote from the
        // composite data in onCreate.
        if (!isComposite) {
            outBundle.putParcelable("stkItem", stkItem);
            outBundle.putBoolean("IsOddLotView", isOddLotView);
        }
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    @Override
    protected void onDataReceived(Record response) {
        if (response.count == 0) {
            try {
                PublishTelegram telegram = PublishTelegram.getInstance();
                if (response.name.equals(telegram.getExchangeServiceType(stkItem.code, true))) {
                    showLoading();
                } else if (response.name.equals(telegram.getExchangeServiceType(stkItem.code, false)) && !isComposite) {
                    telegram.sendStocksByList(telegram.getExchangeServiceType(stkItem.code, false), stkItem.code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            functionHost.dismissProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // At stockIndex 3: request 100 goes up with configBundle's Area as the result code, and
        // 101 goes up as is. Request 1 is counted and forwarded only when the count is at least 2,
        // the fragment is composite and Medium is set, so the first result is dropped and every
        // later one passes. Any other request is forwarded unchanged.
        if (CommonInfo.stockIndex == 3) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                eventCount++;

                if (eventCount >= 2
                        && isComposite
                        && CommonInfo.stockIndex == 3
                        && configBundle.getBoolean("Medium")) {
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, intent);
                }
            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Elsewhere, behavior codes B and C are logged as events under frameTag, and 200 goes
            // up with the function code. Every other request is dropped.
            if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
                BehaviorUtility.getInstance().addEventWithIndex(activity, frameTag, requestCode);
            } else if (requestCode == 200) {
                Bundle bundle = new Bundle();
                bundle.putString("FUNCTION_CODE", functionCode != null ? functionCode : frameTag);
                try {
                    getParentFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showLoading() {
        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).showLoading();
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).showLoading();
        }
        adjustBestFiveHeight();
    }

    @Override
    public void hideLoading() {
        // Clearing stkItem makes later refresh messages skip rebinding and restores the normal
        // title style.
        stkItem = null;
        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).hideLoading();
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).hideLoading();
        }
        adjustBestFiveHeight();
    }

    @Override
    public void onObserved(ObserverType type, Bundle data, Bundle baseData) {
        if (type == ObserverType.WINDOW_CHANGE) {
            windowState = getSavedMode();
            messageHandler.sendEmptyMessage(msgWindowChange);
        } else if (type == ObserverType.WINDOW_TOUCH) {
            Message message = new Message();
            message.what = msgWindowTouch;
            message.setData(baseData);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void showPair(STKItem initData,
                         STKItem normalData) {
        // At stockIndex 0, a push for a different stock code unbinds the header views before the
        // merge. The refresh posted at the end rebinds them.
        if (CommonInfo.stockIndex == 0) {
            if (stkItem != null && initData != null) {
                if (!initData.code.equals(stkItem.code)) {
                    clearQuotes();
                }
            }
        }

        // Merges normalData into the existing stkItem object instead of replacing it. Children
        // receive both items unchanged.
        StockItemHelper.updateItemWithPush(
                stkItem,
                normalData,
                Boolean.TRUE
        );

        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).showPair(initData, normalData);
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).showPair(initData, normalData);
        }
        messageHandler.sendEmptyMessage(msgQuoteRefresh);
    }

    @Override
    public void showItem(STKItem stockData) {
        // Builds a new STKItem filled by copyItem instead of keeping stockData itself. The
        // children are given the original stockData.
        stkItem = new STKItem();
        StockItemHelper.copyItem(stkItem, stockData);
        if (transactionDetailFragment != null) {
            ((MainView) transactionDetailFragment).showItem(stockData);
        }
        if (bestFiveFragment != null) {
            ((MainView) bestFiveFragment).showItem(stockData);
        }
        adjustBestFiveHeight();
        messageHandler.sendEmptyMessage(msgQuoteRefresh);
    }

    private void updateTitleStyle() {
        // Bit 0x100 of the odd-lot product status switches the title to the trial-match style
        if (stkItem != null && stkItem.oddIntraProductStatus != null
                && (Long.parseLong(stkItem.oddIntraProductStatus) & 0x00000100L) != 0) {
            column1Layout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left_match);
            singleLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top_match);
            volumeLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom_match);
            dealTitle.setText("零股試撮價(a)");
            dealTitle.setTextColor(0xFFFAC300);
        } else {
            column1Layout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left);
            singleLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top);
            volumeLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom);
            dealTitle.setText("零股成交價(a)");
            dealTitle.setTextColor(0xFF999EA1);
        }
    }

    /**
     * Compares the odd-lot deal price with yClose as floats. A real price shows UP, BALANCE or
     * DOWN; for example, deal "25.5" with yClose "25.0" gives UP. Of the remaining values, "--"
     * shows BALANCE, while null, "" and "0" hide the arrow. Any parse error, or a null stkItem, is
     * caught and leaves the arrow invisible.
     */
    private void updateUpDownImage() {
        if (upDownImage == null) return;

        try {
            if (stkItem.oddIntraDeal != null
                    && !stkItem.oddIntraDeal.equals("")
                    && !stkItem.oddIntraDeal.equals("--")
                    && !stkItem.oddIntraDeal.equals("0")) {

                if (Float.parseFloat(stkItem.oddIntraDeal) > Float.parseFloat(stkItem.yClose)) {
                    upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                    upDownImage.setVisibility(View.VISIBLE);
                } else if (Float.parseFloat(stkItem.oddIntraDeal) == Float.parseFloat(stkItem.yClose)
                        || stkItem.oddIntraDeal.equals("0") || stkItem.oddIntraDeal.equals("--")) {
                    upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    upDownImage.setVisibility(View.VISIBLE);
                } else {
                    upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                    upDownImage.setVisibility(View.VISIBLE);
                }

                upDownImage.invalidate();
            } else {
                // Reached only when the deal is null, "", "--" or "0". The inner test therefore
                // passes only for "--", which then falls through to BALANCE.
                if (stkItem.oddIntraDeal != null
                        && !stkItem.oddIntraDeal.equals("0")
                        && !stkItem.oddIntraDeal.equals("")) {
                    if (!stkItem.oddIntraDeal.equals("--")
                            && Float.parseFloat(stkItem.oddIntraDeal) != Float.parseFloat(stkItem.yClose)) {
                        if (Float.parseFloat(stkItem.oddIntraDeal) > Float.parseFloat(stkItem.yClose)) {
                            upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                            upDownImage.setVisibility(View.VISIBLE);
                        } else {
                            upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                            upDownImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        upDownImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    upDownImage.setVisibility(View.INVISIBLE);
                }

                upDownImage.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            upDownImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Blanks the time and detaches every value view from the quote. The next refresh message binds
     * them again.
     */
    private void clearQuotes() {
        timeText.setText("");
        if (dealText != null) dealText.setSTKItem(null);
        if (upDownRangeText != null) upDownRangeText.setSTKItem(null);
        if (singleText != null) singleText.setSTKItem(null);
        if (volumeText != null) volumeText.setSTKItem(null);
        if (mainDealText != null) mainDealText.setSTKItem(null);
        if (spreadText != null) spreadText.setSTKItem(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isComposite && CommonInfo.stockIndex == 2) {
            SettingsStore.notifier.unregister(this, ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.unregister(this, ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
