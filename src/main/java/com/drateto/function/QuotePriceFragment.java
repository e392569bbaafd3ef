/*
 * Shows one stock's price detail view, its five-price view and an alert icon that is visible when
 * the alert lookup returns a payload for that stock. The host calls showItem to store a copy of
 * the stock, then showLoading to redraw the views and fetch the alert state, and showPair to merge
 * in paired data and redraw. Every view change goes through the Handler. Network callbacks post
 * MSG_ALERT_STATE, which sets both the icon and the alertVisible flag that later redraws reapply.
 * Tapping the icon opens the alert screen through the host and queries the alert state again.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.auth.PhoneStore;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.SimpleDetailPriceView;
import com.drateto.widget.SimpleFivePriceView;

public class QuotePriceFragment extends BaseStockFragment {
    private View rootView;
    private View leftPanel;
    private SimpleDetailPriceView detailPriceView;
    private SimpleFivePriceView fivePriceView;
    private ImageView alertImage;

    /**
     * Last alert state set by MSG_ALERT_STATE. updateAlertIcon reapplies it when the view is
     * created and on MSG_UPDATE_QUOTE, so a redraw never needs another network call.
     */
    private boolean alertVisible;

    /**
     * Set only by showItem and null before that. requestQuoteData and the callbacks read
     * stkItem.code, so showItem must run before any fetch.
     */
    private STKItem stkItem;

    /**
     * Handler message codes. The switch has cases only for 0, 4 and 6.
     */
    private final int MSG_ALERT_STATE = 0;
    private final int MSG_IDLE_3 = 3;
    private final int MSG_UPDATE_QUOTE = 4;
    private final int MSG_REFRESH_VIEWS = 6;
    private final int MSG_IDLE_8 = 8;

    /**
     * handleMessage returns false for every message, so the Handler's own handleMessage also runs
     * after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_ALERT_STATE:
                    // A non-null payload means an alert is set for the current stock
                    if (msg.obj != null) {
                        alertImage.setVisibility(View.VISIBLE);
                        alertVisible = true;
                    } else {
                        alertImage.setVisibility(View.INVISIBLE);
                        alertVisible = false;
                    }

                    break;

                // Reapplies the stored alert flag rather than fetching it, then gives the same
                // stkItem to both views and invalidates them so they redraw.
                case MSG_UPDATE_QUOTE:
                    updateAlertIcon();

                    detailPriceView.setStkItem(stkItem);
                    detailPriceView.invalidate();
                    fivePriceView.setStkItem(stkItem);
                    fivePriceView.invalidate();
                    break;

                case MSG_REFRESH_VIEWS:
                    detailPriceView.setStkItem(stkItem);
                    detailPriceView.invalidate();
                    fivePriceView.setStkItem(stkItem);
                    fivePriceView.invalidate();

                    // The fetch runs only when a stock is set and carries no error. Otherwise the
                    // views redraw with whatever stkItem holds, which may be null.
                    if (stkItem != null && stkItem.error == null) {
                        requestQuoteData();
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Shared by the VIP and default query paths. A response counts as success only when both
     * errorCode and resultCode are 0. VIP replies are parsed from content as condition terms, and
     * other replies from the raw bytes turned into a string. Either way the payload is looked up
     * by the stock code.
     */
    private Listener quoteCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            if (response.errorCode == 0 && response.resultCode == 0) {
                Message messageQuote = new Message();
                messageQuote.what = MSG_ALERT_STATE;

                if (CommonInfo.isVip()) {
                    messageQuote.obj = ParserTelegram.parseConditionTerms(response.content).getSerializable(stkItem.code);
                } else {
                    messageQuote.obj = ParserTelegram.parseConditionList(StockAppUtils.bytesToString(AppConfigHelper.copyAll(response.rawData)))
                            .getSerializable(stkItem.code);
                }

                // The parsed payload, possibly null, is applied in handleMessage rather than here
                // in the listener.
                handler.sendMessage(messageQuote);
            } else {
                ToastUtil.show(activity, response.message);
                functionHost.dismissProgress();
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
        }
    };

    /**
     * The outer bundle names the function and the event, and the nested "Config" bundle carries
     * the stock as a Parcelable for the screen the host loads.
     */
    private void openAlertNotification() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");
        Bundle bd = new Bundle();
        bd.putParcelable("stkItem", stkItem);
        bundle.putBundle("Config", bd);
        functionHost.loadState(bundle);
    }

    /**
     * Picks one of three queries. FEA, FET and FE1 builds send an alerts query with their own
     * listener. Other VIP users send a CA get that includes the stored phone number. Everyone else
     * sends the plain alert query. Each send result goes to handleResultCode, and each success
     * posts MSG_ALERT_STATE.
     */
    private void requestQuoteData() {
        // FEA, FET and FE1 builds use their own query and parser for the alert state
        if (CommonInfo.appVersion.equals("FEA")
                || CommonInfo.appVersion.equals("FET")
                || CommonInfo.appVersion.equals("FE1")
        ) {
            QueryBuilder query = QueryBuilder.getInstance();
            handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", query.buildAlertsQuery(stkItem.code),
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            if (response.errorCode == 0 && response.resultCode == 0) {
                                Message messageAlertIcon = new Message();
                                messageAlertIcon.what = MSG_ALERT_STATE;

                                // This path parses the raw bytes as a condition bundle rather than
                                // a list or terms, keyed by the stock code as in the other paths.
                                messageAlertIcon.obj = ParserTelegram.parseConditionBundle(StockAppUtils.bytesToString(AppConfigHelper.copyAll(response.rawData))).getSerializable(stkItem.code);
                                handler.sendMessage(messageAlertIcon);
                            } else {
                                ToastUtil.show(activity, response.message);
                                functionHost.dismissProgress();
                            }
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            functionHost.dismissProgress();
                        }
                    }));
        } else if (CommonInfo.isVip())
            handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().buildCaGet(stkItem.code, PhoneStore.getPhone()), quoteCallback));
        else {
            handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildAlertQuery(stkItem.code),
                    quoteCallback));
        }
    }

    private void updateAlertIcon() {
        if (alertVisible) {
            alertImage.setVisibility(View.VISIBLE);
        } else {
            alertImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        // Routed through the handler so the redraw and the alert fetch run in handleMessage.
        handler.sendEmptyMessage(MSG_REFRESH_VIEWS);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showPair(STKItem currentStkItem, STKItem pairStkItem) {
        // The pair's data is merged into the stored copy with the flag TRUE, and the stored copy
        // is what the views draw.
        StockItemHelper.update(stkItem, pairStkItem, Boolean.TRUE);
        handler.sendEmptyMessage(MSG_UPDATE_QUOTE);
    }

    @Override
    public void showItem(STKItem newStkItem) {
        // Replaces the stored item with a new STKItem filled from newStkItem rather than keeping
        // the caller's reference.
        stkItem = new STKItem();
        StockItemHelper.copy(stkItem, newStkItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_quote_price_frame_v2, container, false);

        leftPanel = rootView.findViewById(ViewIds.quote_price_left_panel);
        detailPriceView = (SimpleDetailPriceView) rootView.findViewById(ViewIds.quote_price_simple_detail_price_view);
        // Text sizes and corner radius are given in dp and turned into pixels for the current
        // activity.
        detailPriceView.setTopTextSize(DisplayUtil.dpToPx(activity, 40));
        detailPriceView.setBottomTextSize(DisplayUtil.dpToPx(activity, 30));
        detailPriceView.setRadius(DisplayUtil.dpToPx(activity, 8));

        fivePriceView = (SimpleFivePriceView) rootView.findViewById(ViewIds.quote_price_simple_five_price_view);
        fivePriceView.setTextSize(DisplayUtil.dpToPx(activity, 18));

        alertImage = (ImageView) rootView.findViewById(ViewIds.img_alert);
        alertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertNotification();
                // After handing off to the alert screen, the alert state is queried again so the
                // icon can be updated.
                requestQuoteData();
            }
        });
        // Applies the stored flag so a newly created view starts with the last known alert state.
        updateAlertIcon();

        return rootView;
    }
}
