/*
 * Shows the best-five quote view for one stock item, or a not-supported panel when the item's
 * market type, type or menu codes rule it out. onCreate takes the item from saved state, the
 * config bundle or composite data, and showItem and showPair later replace or merge it. Every view
 * update goes through the Handler: MSG_REQUEST runs updateView, and MSG_LOAD and MSG_ITEM push the
 * current item into BestFiveView. A standalone page queries the server itself and posts the parsed
 * item back as MSG_LOAD, while a composite page draws the item its host supplies. Buy and sell
 * taps place orders through the plugin handler, and a successful order in a composite layout
 * notifies the parent fragment.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveView;

import java.util.ArrayList;

import app.navigation.StockAppUtils;
import app.navigation.BehaviorUtility;
import app.prefs.PrefKeys;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.telegram.QueryBuilder;
import app.plugin.PluginRegistry;

/**
 * Implements StockObserver so that onObserved receives WINDOW_CHANGE events after onCreateView
 * registers this fragment for them.
 */
public class BestFiveFragment extends BaseStockFragment implements StockObserver {

    private final boolean isSubPage = false;
    private final String functionKey = "BestFive";

    /**
     * The `what` codes for the handler at the end of the class; the handler's switch returns false
     * for any other value.
     */
    private final int MSG_LOAD = 0;
    private final int MSG_TEXT_SIZE = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_ITEM = 3;
    private final int MSG_REQUEST = 4;
    private final int MSG_ERROR = 5;

    private View rootView;
    private BestFiveView bestFiveView;
    private STKItem stkItem;
    private RelativeLayout notSupportLayout;
    /**
     * Holds the latest window status, first read from configBundle under WINDOWS_STATUS and then
     * replaced by each WINDOW_CHANGE event.
     */
    private int afterStatus = 0;
    /**
     * Stays false until onCreate reads "IsOddLotView". When true it adds ".OD" to the query code,
     * switches order types to 18 or 19, and formats prices with the "oddbuy" or "oddsell" kinds.
     */
    private boolean isOddLot = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a standalone page builds the base view; a composite page gets its frame from the
        // host.
        if (!isComposite)
            initBaseView(inflater, container, savedInstanceState);

        // Only a composite page with stockIndex 2 registers for WINDOW_CHANGE; onDestroyView
        // unregisters under the same test, so the two conditions must stay in step.
        if (isComposite && CommonInfo.stockIndex == 2) {
            afterStatus = configBundle.getInt(PrefKeys.WINDOWS_STATUS);
            SettingsStore.helper.register(this, ObserverType.WINDOW_CHANGE);
        }

        // layoutProperties supplies every display string used below, including the not-supported
        // texts and the toast messages.
        layoutProperties = AppConfigHelper.getMessages(activity);
        rootView = inflater.inflate(LayoutIds.fragment_best_five, container, false);
        if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
            AppConfigHelper.waitForLayout("BestFive", rootView);
        }
        if (CommonInfo.stockIndex == 3 || CommonInfo.stockIndex == 2) {
            rootView.setBackgroundResource(DrawableRes.shape_black);
        }
        // The not-supported panel and its label are found by the tags "ViewNotSupport" and "Text",
        // so the layout must keep both tags or the casts and calls below fail on null.
        notSupportLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        TextView notSupportTextView = (TextView) notSupportLayout.findViewWithTag("Text");
        // dpToPx already returns pixels, so the size is set with COMPLEX_UNIT_PX to stop the
        // platform from scaling it a second time.
        notSupportTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 16));
        if (CommonInfo.stockIndex == 0) {
            notSupportLayout.setBackgroundColor(Color.BLACK);
            notSupportLayout.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
        }

        bestFiveView = (BestFiveView) rootView.findViewById(ViewIds.best_five_view);
        // Starts as non-virtual; MSG_LOAD recomputes the flag from the item's market type once
        // data arrives.
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOddLotView(isOddLot);
        bestFiveView.setNewStockDetail(isNewStockDetail);
        if (CommonInfo.stockIndex == 3)
        {
            bestFiveView.setStageMode(CommonInfo.stockIndex);
        }
        // The stockIndex 0 classic layout uses a black background and no virtual text size. It
        // shows the trade tip only when CommonInfo.timeout equals 100001.
        if (CommonInfo.stockIndex == 0 && !isNewStockDetail) {
            rootView.setBackgroundResource(0);
            rootView.setBackgroundColor(Color.BLACK);
            bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
            if (CommonInfo.timeout == 100001)
                bestFiveView.setShowTradeTip(true);
            else
                bestFiveView.setShowTradeTip(false);
        } else {
            bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.setVirtualTextSize(DisplayUtil.dpToPx(activity, 16));
        }
        bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
        bestFiveView.invalidate();

        // The double-click window switch is wired only for composite pages with stockIndex 2 or 3;
        // switchWindow then branches on whether the index is 3.
        if (isComposite && CommonInfo.stockIndex >= 2) {
            bestFiveView.setOnDoubleClick(new BestFiveView.OnDoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    switchWindow();
                }
            });
        }
        bestFiveView.setOnBuySellClick(new BestFiveView.OnBuySellClickListener() {

            @Override
            public void onBuyClick(STKItem item, int positionNo, String price) {

                BehaviorUtility.getInstance().addEvent(activity, "ClickBestFive");

                // For position 0 the tapped price is always run through getPriceTextForItem with
                // "buy" or "oddbuy" and the order is placed. For any other position an order is
                // placed only when the price is non-null and not "", "0" or "--"; otherwise
                // isSuccess stays false and nothing follows.
                String buySellPrice;
                // The board-lot buy order type is 2, and an odd-lot buy uses 18.
                int orderType = 2;
                boolean isSuccess = false;
                if (positionNo == 0) {
                    buySellPrice = PriceFormatUtils.getPriceTextForItem(item, price, isOddLot ? "oddbuy" : "buy");
                    if (isOddLot) {
                        orderType = 18;
                    }
                    isSuccess = PluginRegistry.stockActionHandler.placeOrder(
                            activity, item, orderType, buySellPrice);
                } else {
                    if (price != null && !price.equals("0") && !price.equals("") && !price.equals("--")) {
                        buySellPrice = price;
                        if (positionNo == 0) {
                            buySellPrice = PriceFormatUtils.getPriceTextForItem(item, buySellPrice, isOddLot ? "oddbuy" : "buy");
                        }
                        if (isOddLot) {
                            orderType = 18;
                        }
                        isSuccess = PluginRegistry.stockActionHandler.placeOrder(
                                activity, item, orderType, buySellPrice);
                    }
                }
                // After a successful order in a composite non-zero layout, command 200 is sent to
                // the frame. Any exception from the parent frame is printed and swallowed so the tap
                // handler never throws.
                if (isSuccess) {
                    if (isComposite && CommonInfo.stockIndex != 0) {
                        try {
                            getParentFragment().onActivityResult(200, 0, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onSellClick(STKItem item, int positionNo, String price) {
                // Mirrors onBuyClick, but with the "sell" and "oddsell" price kinds and order
                // types 3 and 19, and it sends the same code 200 to the parent after success.
                BehaviorUtility.getInstance().addEvent(activity, "ClickBestFive");

                String buySellPrice;
                int orderType = 3;
                boolean isSuccess = false;
                if (positionNo == 0) {
                    buySellPrice = PriceFormatUtils.getPriceTextForItem(item, price, isOddLot ? "oddsell" : "sell");
                    if (isOddLot) {
                        orderType = 19;
                    }

                    isSuccess = PluginRegistry.stockActionHandler.placeOrder(
                            activity, item, orderType, buySellPrice);
                } else {
                    if (price != null && !price.equals("0") && !price.equals("") && !price.equals("--")) {
                        buySellPrice = price;
                        if (positionNo == 0) {
                            buySellPrice = PriceFormatUtils.getPriceTextForItem(item, buySellPrice, isOddLot ? "oddsell" : "sell");
                        }
                        if (isOddLot) {
                            orderType = 19;
                        }
                        isSuccess = PluginRegistry.stockActionHandler.placeOrder(
                                activity, item, orderType, buySellPrice);
                    }
                }
                if (isSuccess) {
                    if (isComposite && CommonInfo.stockIndex != 0) {
                        try {
                            getParentFragment().onActivityResult(200, 0, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * shouldRegister is set before calling super, so the flag is already true while the base class
     * builds its view.
     */
    protected void initBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same condition as the registration in onCreateView, so only a registered
        // fragment unregisters.
        if (isComposite && CommonInfo.stockIndex == 2) {
            SettingsStore.helper.unregister(this, ObserverType.WINDOW_CHANGE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (CommonInfo.stockIndex == 0)
            getActionBar().show();
        // A composite page with stockIndex 3 that is not in "Simple" mode sends code 1 to its
        // parent fragment once the activity exists.
        if (isComposite && CommonInfo.stockIndex == 3) {
            if (!configBundle.getBoolean("Simple"))
                getParentFragment().onActivityResult(1, 0, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only stockIndex 0 starts loading on resume. Other layouts are driven by showPair and
        // the host.
        if (CommonInfo.stockIndex == 0) {
            showLoading();
        }
    }

    private void updateView() {
        // A missing item, a missing market type or market type "05" shows the not-supported panel
        // and returns early. The code after this block can therefore rely on stkItem and its
        // marketType being non-null. Failures inside the block are printed, not thrown.
        if (stkItem == null || stkItem.marketType == null || stkItem.marketType.equals("05")) {
            try {
                if (notSupportLayout != null) {
                    // New stock detail uses the plain FUNCTION_NOT_SUPPORT_2 text. The older
                    // detail formats FUNCTION_NOT_SUPPORT_1 with the BEST_FIVE name.
                    if (isNewStockDetail) {
                        ((TextView) notSupportLayout.findViewWithTag("Text")).setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    } else {
                        ((TextView) notSupportLayout.findViewWithTag("Text")).setText(String.format(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                                layoutProperties.getProperty("BEST_FIVE")));
                    }
                    if (CommonInfo.stockIndex == 0) {
                        notSupportLayout.setBackgroundColor(Color.BLACK);
                        notSupportLayout.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                    }
                    notSupportLayout.setVisibility(View.VISIBLE);
                }
                if (bestFiveView != null)
                    bestFiveView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // INVISIBLE keeps the panel's space until the checks below set it to GONE or VISIBLE.
        notSupportLayout.setVisibility(View.INVISIBLE);
        String codes[] = AppConfigHelper.getMenuCodes(activity, stkItem.type, stkItem.marketType, stkItem.code);
        boolean find100026 = false;
        // With new stock detail, the view is allowed only when the item's menu codes contain
        // "100026". For example, codes {"100001","100026"} set the flag, while a null array or one
        // without that code leaves it false and the panel is shown.
        if (isNewStockDetail && codes != null) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals("100026")) {
                    find100026 = true;
                }
            }
        }
        String marketType = stkItem.marketType;
        if (marketType == null)
            marketType = "";

        // A null type becomes "" so the equals checks below cannot throw.
        String type = stkItem.type;
        if (type == null)
            type = "";

        // All three conditions must hold: type is not "ZZ", market type is not "05", and either
        // the older detail is in use or "100026" was found. An item of type "ZZ" therefore always
        // falls to the not-supported branch.
        if (!type.equals("ZZ") && !marketType.equals("05")
                && (!isNewStockDetail || find100026)) {
            notSupportLayout.setVisibility(View.GONE);
            bestFiveView.setVisibility(View.VISIBLE);
            // A composite page already holds its item from the host, so it only redraws through
            // MSG_LOAD with the current stkItem; a standalone page fetches a fresh item.
            if (isComposite) {
                handler.sendEmptyMessage(MSG_LOAD);
            } else {
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                String subCode = stkItem.code;
                // Odd-lot pages query the odd-lot code, so "ABC" becomes "ABC.OD" before the
                // service name and the query are built.
                if (isOddLot) {
                    subCode += ".OD";
                }
                String subName = publishTelegram.getExchangeServiceType(subCode, true);
                String initRequest = QueryBuilder.getInstance().buildCommonStockQuery(subCode, "cdehirsC");
                // The value returned by sendStockQuery is passed to handleResultCode, and the
                // reply arrives later through this Listener.
                handleResultCode(publishTelegram.sendStockQuery(subName, initRequest, new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        // A reply counts as good only when both errorCode and resultCode are 0.
                        // The first parsed item is posted as MSG_LOAD so the view is updated on
                        // the handler's thread; any other reply shows an error toast and leaves
                        // the page.
                        if (response.errorCode == 0 && response.resultCode == 0) {
                            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items.get(0);
                            Message msg = new Message();
                            msg.what = MSG_LOAD;
                            msg.obj = item;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(activity,
                                    layoutProperties.getProperty("GetStockError"));
                            functionHost.goBack();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.show(activity,
                                layoutProperties.getProperty("GetStockTimeout"));
                        functionHost.goBack();
                    }
                }));
            }
        } else {
            // Picks the same message as the early-return branch: the plain text for new stock
            // detail, or the formatted text with the BEST_FIVE name.
            String f_tag = "";
            if (isNewStockDetail) {
                f_tag = "FUNCTION_NOT_SUPPORT_2";
            } else {
                f_tag = "FUNCTION_NOT_SUPPORT_1";
            }
            String message = "";
            if (isNewStockDetail) {
                message = layoutProperties.getProperty(f_tag);
            } else {
                message = String.format(layoutProperties.getProperty(f_tag),
                        layoutProperties.getProperty("BEST_FIVE"));
            }
            if (isNewStockDetail) {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(message);
            } else {
                ((TextView) notSupportLayout.findViewWithTag("Text")).setText(message);
            }
            if (CommonInfo.stockIndex == 0) {
                notSupportLayout.setBackgroundColor(Color.BLACK);
                notSupportLayout.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
            }
            notSupportLayout.setVisibility(View.VISIBLE);
            bestFiveView.setVisibility(View.GONE);
        }
    }

    /**
     * With stockIndex 3, the parent gets code 100 with the "Area" value as the result code in
     * "Simple" mode, and code 101 otherwise. Other layouts broadcast NOTIFICATION_WINDOW_CHANGE
     * carrying the "FRAME" value, and do nothing if the bundle has no "FRAME".
     */
    private void switchWindow() {
        if (CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100,
                        configBundle.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
        } else {
            String subTabType = configBundle.getString("FRAME");
            if (subTabType != null) {
                Bundle data = new Bundle();
                data.putString("FRAME", subTabType);
                SettingsStore.helper.dispatch(ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
            }
        }
    }

    /**
     * Copies the incoming fields into a new STKItem, so this fragment keeps its own instance and
     * not the caller's reference.
     */
    @Override
    public void showItem(STKItem stkItem) {
        this.stkItem = new STKItem();
        StockItemHelper.copyItem(this.stkItem, stkItem);
    }

    /**
     * Merges the new item's data into the current stkItem. stockIndex 0 then only redraws through
     * MSG_ITEM, while other layouts re-run updateView through MSG_REQUEST so visibility is checked
     * again.
     */
    @Override
    public void showPair(STKItem oldItem, STKItem newItem) {
        StockItemHelper.mergeItem(stkItem, newItem, Boolean.TRUE);
        if (CommonInfo.stockIndex == 0) {
            handler.sendEmptyMessage(MSG_ITEM);
        } else {
            handler.sendEmptyMessage(MSG_REQUEST);
        }
    }

    /**
     * An item carrying an error shows that error through MSG_ERROR. Otherwise a request is queued
     * only if the item's service connection is up; when it is down, nothing is queued.
     */
    @Override
    public void showLoading() {
        if (stkItem != null && stkItem.error != null) {
            handler.sendEmptyMessage(MSG_ERROR);
        } else {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            String subName = publishTelegram.getExchangeServiceType(stkItem.code, true);
            if (NetworkManager.getInstance().isConnected(subName)) {
                handler.sendEmptyMessage(MSG_REQUEST);
            }
        }
    }

    @Override
    public void hideLoading() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onObserved(ObserverType type, Bundle reserved, Bundle data) {
        // Only WINDOW_CHANGE is handled. Its AFTER_STATUS value arrives in the reserved bundle,
        // and MSG_TEXT_SIZE then resets the fonts, with the top text at 14dp instead of the 18dp
        // set in onCreateView.
        if (type == ObserverType.WINDOW_CHANGE) {
            afterStatus = reserved.getInt("AFTER_STATUS");
            handler.sendEmptyMessage(MSG_TEXT_SIZE);
        }
    }

    @Override
    protected void onDataReceived(Record response) {
        if (response.count == 0) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();

            if (response.name.equals(publishTelegram.getExchangeServiceType(stkItem.code, true))) {
                if (getSavedMode() == 2) {
                    showLoading();
                }
            } else if (response.name.equals(publishTelegram.getExchangeServiceType(stkItem.code, false))) {
                publishTelegram.sendStocksByList(publishTelegram.getExchangeServiceType(stkItem.code, false), stkItem.code);
            }
        } else {
            functionHost.goBack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is saved in its simple-string form, and onCreate restores it from this key.
        outState.putString("stkItemString", stkItem.getSimpleString());
        outState.putBoolean("IsOddLotView", isOddLot);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With stockIndex other than 0 and no saved state, the item is looked up in order: the
        // bundle's "stkItem", then the composite COMPOSITE_ITEM_DATA, then the composite list at
        // the saved position. If none is found, stkItem stays an empty item.
        super.onCreate(savedInstanceState);

        // Preallocated so that copyItem always has a target, even when no source item is found.
        stkItem = new STKItem();
        if (CommonInfo.stockIndex != 0) {
            if (savedInstanceState == null) {
                STKItem tempItem = configBundle.getParcelable("stkItem");
                if (tempItem == null) {
                    Bundle data = StockAppUtils.getCompositeData(compositeKey);
                    if (data != null) {
                        tempItem = data.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
                        if (tempItem == null) {
                            ArrayList<STKItem> list = data.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                            int position = data.getInt(PrefKeys.COMPOSITE_ITEM_POSITION, -1);
                            // The position must be set and inside the list. With a list of 3,
                            // position 2 picks the last item, while position -1 or 3 picks
                            // nothing.
                            if (list != null && position != -1 && position < list.size()) {
                                tempItem = list.get(position);
                            }
                        }
                        if (tempItem != null) {
                            StockItemHelper.copyItem(stkItem, tempItem);
                            // The found item is written back under "stkItem", so a later creation
                            // from the same bundle takes the direct branch.
                            configBundle.putParcelable("stkItem", tempItem);
                        }
                    }
                } else {
                    StockItemHelper.copyItem(stkItem, tempItem);
                }
                isOddLot = configBundle.getBoolean("IsOddLotView", false);
            } else {
                // The restore path replaces the preallocated item. isOddLot is read from the saved
                // state, where onSaveInstanceState writes it under "IsOddLotView".
                stkItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
                isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        } else {
            // With stockIndex 0, a standalone page copies the bundle's "stkItem", and a composite
            // page copies COMPOSITE_ITEM_DATA only when composite data exists.
            if (savedInstanceState == null) {
                if (isComposite == false) {
                    StockItemHelper.copyItem(stkItem, (STKItem) configBundle.getParcelable("stkItem"));
                } else {
                    if (StockAppUtils.getCompositeData(compositeKey) != null) {
                        StockItemHelper.copyItem(stkItem, (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
                    }
                }
                isOddLot = configBundle.getBoolean("IsOddLotView", false);
            } else {
                stkItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
                isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    /**
     * Built with the Handler(Callback) constructor in a field initializer, so it is bound to the
     * looper of the thread that creates the fragment, and every view change goes through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // While paused, returning false hands the message to the Handler's own handleMessage,
            // which does nothing here, so the message is dropped rather than deferred.
            if (paused)
                return false;

            switch (msg.what) {
                case MSG_LOAD:
                    // A standalone page takes the item from msg.obj, as posted by the query
                    // listener; a composite page keeps its current stkItem.
                    if (!isComposite && msg.getData() != null) {
                        stkItem = (STKItem) msg.obj;
                    }
                    bestFiveView.setItemData(stkItem);
                    // The classic stockIndex 0 layout treats market types "03" and "10" as
                    // virtual; every other layout treats only "03" as virtual. For example, "10"
                    // with new stock detail is drawn as non-virtual.
                    if (CommonInfo.stockIndex == 0 && !isNewStockDetail) {
                        bestFiveView.setVirtual(stkItem != null && stkItem.marketType != null && (stkItem.marketType.equals("03") || stkItem.marketType.equals("10")));
                    } else {
                        bestFiveView.setVirtual(stkItem != null && stkItem.marketType != null && stkItem.marketType.equals("03"));
                    }
                    bestFiveView.setNewStockDetail(isNewStockDetail);
                    // In the classic stockIndex 0 layout, a BestFiveFrame parent is also asked to
                    // refresh after the data changes.
                    if (CommonInfo.stockIndex == 0 && !isNewStockDetail) {
                        if (getParentFragment() instanceof BestFiveFrame) {
                            ((BestFiveFrame) getParentFragment()).refreshBestFive();
                        }
                    }
                    bestFiveView.invalidate();
                    break;
                case MSG_TEXT_SIZE:
                    bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
                    bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 14));
                    bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
                    bestFiveView.invalidate();
                    break;
                // Redraws the current item without changing which view is visible.
                case MSG_REFRESH:
                    bestFiveView.setItemData(stkItem);
                    bestFiveView.invalidate();
                    break;
                // showPair posts this with no object, so the merged stkItem is drawn; a standalone
                // page uses msg.obj only when one is attached.
                case MSG_ITEM:
                    if (!isComposite && msg.obj != null)
                        stkItem = (STKItem) msg.obj;
                    bestFiveView.setItemData(stkItem);
                    bestFiveView.invalidate();
                    break;
                case MSG_REQUEST:
                    updateView();
                    break;
                // Shows the item's own error text in the not-supported panel and hides the quote
                // view.
                case MSG_ERROR:
                    ((TextView) notSupportLayout.findViewWithTag("Text")).setText(stkItem.error);
                    notSupportLayout.setVisibility(View.VISIBLE);
                    bestFiveView.setVisibility(View.GONE);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
}
