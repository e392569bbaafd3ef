/*
 * Shows a full-screen popup for acting on one existing stock order, with one ViewPager page for
 * each recognised menu title: delete the order, change its quantity, or change its price. Callers
 * set the listener, then call showOrderDialog to build the pages from the raw order row, then
 * showDialog to build the Dialog and adapter, then setStkItem, which posts handler messages that
 * fill labels, price and detail text and finally show the dialog. Once shown, the dialog
 * subscribes to quote pushes. Pushed quotes merge into the shared stkItem and are redrawn through
 * the same handler. Dismiss or cancel unsubscribes, drops queued messages and nulls stkItem.
 * Confirm buttons go through the adapter's handleAction to OrderActionListener callbacks, which
 * receive field arrays cut from the order row.
 */
package com.drateto.trade.account;

import com.drateto.widget.DratetoViewPager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoTextView;

import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.DebugLog;
import app.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance from getInstance holds the state of one dialog at a time. Each
 * showOrderDialog, showDialog and setStkItem cycle overwrites the fields left by the previous
 * order.
 */
public class OrderActionDialog {

    /**
     * Opened fresh in showOrderDialog. It stores the detail-expanded flag, which both detail
     * toggles write back on every tap.
     */
    private EncryptedPreferences settings;
    private ACCInfo accInfo;
    /**
     * Lazily created by getInstance; the public constructor can still make other instances.
     */
    private static OrderActionDialog instance;
    private OrderActionListener actionListener;
    private String[] menuTitles;
    /**
     * Raw order row as given to showOrderDialog. [8] and [9] are parsed as ints and compared as
     * quantity and unit; [13] is a price or a #-code; [16] is volume text; [0], [1], [2], [6] feed
     * the labels; [3], [4], [5], [7] feed the detail lines.
     */
    private String[] orderData;
    /**
     * Built by extractOrderFields and passed to the delete and alter callbacks.
     */
    private String[] orderDetailFields;
    /**
     * Built by extractAlterFields and passed only to the price-change callback.
     */
    private String[] alertPriceFields;
    private View rootView;
    private TabLayout tabLayout;
    private String accountText;
    private Activity activity;
    private List<View> pageViews;
    private OrderPagerAdapter pagerAdapter;
    private STKItem stkItem;
    /**
     * Message codes handled in handleMessage. Messages sent with sendEmptyMessage run in the order
     * they were posted, so setStkItem can post MSG_SHOW last and have every fill-in step run
     * first.
     */
    private static final int MSG_TOAST = 28;
    private static final int MSG_REFRESH = 33;
    private static final int MSG_SHOW = 34;
    private static final int MSG_PRICE_UPDATE = 35;
    private static final int MSG_PRICE_INIT = 36;
    private static final int MSG_DETAIL_EXPAND = 37;
    private static final int MSG_DETAIL_COLLAPSE = 38;
    private static final int MSG_ITEM_LABELS = 39;
    private static final int MSG_UNUSED = 40;
    private static final int MSG_WARNING = 41;

    /**
     * Keys for findPageView and handleAction, not pager positions. Each one maps to a menu title,
     * and the page is found by that title.
     */
    private static final int PAGE_DELETE = 97;
    private static final int PAGE_ALTER = 98;
    private static final int PAGE_CHANGE_PRICE = 99;

    /**
     * Set lazily from findPageView by initPriceInput and updatePriceViews. It is separate from the
     * local of the same name inside createPricePage.
     */
    private View changePriceView;
    private DratetoTextView nowPriceView;
    private DratetoTextView updnPriceView;
    private DratetoTextView rangePriceView;
    private TextView diffPriceView;
    /**
     * The price page's input box, shared by the step buttons, best-five taps, the radio listener
     * and handleAction's price text.
     */
    protected EditText priceEdit;
    /**
     * Loaded from settings in showOrderDialog and flipped by a tap on the detail area of any page.
     */
    private boolean detailExpanded;
    /**
     * True only when the menu held the price-change title. It gates price-page setup, the
     * price-init message and deal-driven repaints.
     */
    private boolean hasPriceAlert = false;

    /**
     * Deal string last shown. A push repaints the price views only when stkItem.deal differs from
     * it; updatePriceViews also needs it non-null.
     */
    private String lastDeal;
    /**
     * Assigned only when the flag view is enabled in createPricePage, so every use is
     * null-guarded.
     */
    private RadioGroup rg;

    private Dialog dialog;
    /**
     * Raised around each programmatic rg.check(rb1). The listener then keeps the price just typed
     * in instead of restoring originalPrice.
     */
    private boolean ignoreCheckChange;

    // ========================================================================
    // Key listener
    // ========================================================================

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        // Consumes both the down and up events of the back key, so the dialog's default back
        // handling never runs. Dismisses only on ACTION_UP and only when not locked. Other keys
        // return false and pass through.
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(!isLocked()){
                        dialog.dismiss();
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Returns false in every case, so each dismiss guard that calls it always dismisses.
     */
    private boolean isLocked() {
        return false;
    }

    /**
     * Shared by the cancel button of all three page types.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isLocked())
                dialog.dismiss();
        }
    };

    // ========================================================================
    // Best five selection listener
    // ========================================================================
    private BestFiveOrderView.OnBuySellClickListener bestFiveClickListener = new BestFiveOrderView.OnBuySellClickListener() {
        // A tapped best-five buy price is copied into priceEdit. Only row 0 is run through
        // getPriceTextForItem; other rows use the raw price. Null, empty and "--" prices are
        // ignored.
        @Override
        public void onBuyClick(STKItem item, int index, String priceDeal) {
            if (priceDeal != null && !priceDeal.equals("") && !priceDeal.equals("--")) {
                String priceTypeDeal;
                if (index == 0)
                    priceTypeDeal = PriceFormatUtils.getPriceTextForItem(item, priceDeal, "buy");
                else
                    priceTypeDeal = priceDeal;

                // The three empty branches skip text that is empty, text containing 市價, and a raw
                // price of "0", so only a concrete numeric price reaches the edit box.
                if (TextUtils.isEmpty(priceTypeDeal)) {
                } else if (priceTypeDeal.contains("市價")) {
                } else if (priceTypeDeal.contains("市價") == false && priceDeal.equals("0")) {
                } else {
                    priceEdit.setText(priceDeal); // only Price
                    priceEdit.setSelection(priceEdit.getText().length());
                    // rb1 is checked with ignoreCheckChange raised, so the listener enables
                    // editing but does not overwrite the tapped price with originalPrice.
                    if (rg != null) {
                        ignoreCheckChange = true;
                        rg.check(ViewIds.rb1);
                        ignoreCheckChange = false;
                    }
                }
            }
        }

        @Override
        public void onSellClick(STKItem item, int index, String priceDeal) {
            // Same flow as onBuyClick, but row 0 is resolved with the "sell" side.
            if (priceDeal != null && !priceDeal.equals("") && !priceDeal.equals("--")) {
                String priceTypeDeal;
                if (index == 0)
                    priceTypeDeal = PriceFormatUtils.getPriceTextForItem(item, priceDeal, "sell");
                else
                    priceTypeDeal = priceDeal;

                if (TextUtils.isEmpty(priceTypeDeal)) {
                } else if (priceTypeDeal.contains("市價")) {
                } else if (priceTypeDeal.contains("市價") == false && priceDeal.equals("0")) {
                } else {
                    priceEdit.setText(priceDeal); // only Price
                    priceEdit.setSelection(priceEdit.getText().length());
                    if (rg != null) {
                        ignoreCheckChange = true;
                        rg.check(ViewIds.rb1);
                        ignoreCheckChange = false;
                    }
                }
            }
        }
    };

    // ========================================================================
    // Message handler
    // ========================================================================
    private boolean dismissed = false;

    /**
     * A Handler built with a Callback and no Looper binds to the looper of the thread that
     * constructs this object. Push callbacks and setters only post message codes here, and all
     * view changes run in handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Drops every message once the dialog was dismissed or before showDialog has created
            // it. Messages from showOrderDialog's refreshAll therefore take effect only if
            // showDialog runs before the handler processes them.
            if (dismissed || dialog == null) return true;
            if (msg.what == MSG_TOAST) {
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == MSG_REFRESH) {
                refreshBestFive();
            } else if (msg.what == MSG_SHOW) {
                // The only place the dialog becomes visible. setStkItem posts this message last,
                // after the label, detail and warning messages.
                dialog.show();
                refreshBestFive();
                // Push 監聽註冊
                if (NetworkManager.getInstance().containsPushListener(pushListener))
                    NetworkManager.getInstance().removePushListener(pushListener);
                // The listener is removed before the request and re-added after it, with a
                // contains check each time, so pushListener is registered at most once even when
                // the dialog is shown repeatedly.
                PublishTelegram.getInstance().sendStocksByList("P", stkItem.code);

                if (!NetworkManager.getInstance().containsPushListener(pushListener))
                    NetworkManager.getInstance().addPushListener(pushListener);

            } else if (msg.what == MSG_PRICE_INIT) {
                initPriceInput();

            } else if (msg.what == MSG_PRICE_UPDATE) {
                updatePriceViews();

            } else if (msg.what == MSG_DETAIL_EXPAND) {
                showDetailExpanded();

            } else if (msg.what == MSG_DETAIL_COLLAPSE) {
                initDetailViews();

            } else if (msg.what == MSG_ITEM_LABELS) {
                updateItemLabels();

            } else if (msg.what == MSG_UNUSED) {


            } else if (msg.what == MSG_WARNING) {
                // Only GD items are rewritten here. Delete and alter texts for other items stay as
                // createDeletePage and createAlterPage set them.
                if (isGdItem()) {
                    showDeleteWarning();
                }
            }
            return true;
        }
    });

    // ========================================================================
    // 行情推送監聽
    // ========================================================================
    protected ResponseHandler pushListener = new ResponseHandler() {

        @Override
        public void onPayload(String session, String seq, byte[] payload) {
            // Decodes and logs the raw payload only when the debug level is above zero.
            if (DebugLog.getLevel() > 0)
                DebugLog.log(FileStorage.decodeUtf8Trimmed(payload));

            // 目前一次只會有一筆
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, payload).items.get(0);
            // Only the first parsed item is used. It is applied only when the current stkItem has
            // a non-empty code equal to the pushed item's code.
            if (!TextUtils.isEmpty(stkItem.code) && (item != null) && stkItem.code.equals(item.code)) {
                    onItemUpdate(item);
            }
        }

        @Override
        public void onNotice(String session, String notice) {
        }
    };

    /**
     * Push 收到產品更新
     */
    private void onItemUpdate(STKItem item) {
        // Recreates stkItem if a dismiss nulled it, then merges the pushed fields into it through
        // StockItemHelper.
        if (stkItem == null) stkItem = new STKItem();
        // 更新資料
        StockItemHelper.updateItem(stkItem, item);
        if (hasPriceAlert) {
            // Example: lastDeal "50.1" and a push with deal "50.2" stores "50.2" and posts
            // MSG_PRICE_UPDATE. A push with deal "50.2" again posts only MSG_UNUSED, which
            // handleMessage ignores.
            if (!stkItem.deal.equals(lastDeal)) {
                lastDeal = stkItem.deal;
                handler.sendEmptyMessage(MSG_PRICE_UPDATE);
            } else {
                handler.sendEmptyMessage(MSG_UNUSED);
            }
        }
        // Best-five quotes are refreshed for every matching push, with or without a price page.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    // ========================================================================
    // Methods
    // ========================================================================

    private void refreshBestFive() {
        // Pushes the current stkItem into each page's BestFiveOrderView and forces a redraw.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View view = pagerAdapter.getPageViews().get(i);
            // The second findViewById returns the same view, because View.findViewById matches a
            // view's own id first.
            BestFiveOrderView bestFive = (BestFiveOrderView) view.findViewById(ViewIds.BestFive).findViewById(ViewIds.BestFive);
            bestFive.setItemData(stkItem);
            bestFive.invalidate();
        }
    }

    /**
     * Posts the warning message and then the expand or collapse message for the saved detail
     * state.
     */
    private void refreshAll() {
        handler.sendEmptyMessage(MSG_WARNING); // 刪單警告內容
        if (detailExpanded) {
            handler.sendEmptyMessage(MSG_DETAIL_EXPAND); // 展開詳細資料
        } else {
            handler.sendEmptyMessage(MSG_DETAIL_COLLAPSE); // 收合詳細資料
        }
    }

    /**
     * Applies the order-page configuration and pixel sizes, converted from 20, 18 and 20 by
     * DisplayUtil, to every page's best-five view. It needs pagerAdapter, so showDialog calls it
     * last.
     */
    private void setupBestFive() {
        for(int i=0;i<pagerAdapter.getCount();i++){
            View view = pagerAdapter.getPageViews().get(i);
            BestFiveOrderView bestFive = view.findViewById(ViewIds.BestFive).findViewById(ViewIds.BestFive);
            bestFive.setStageMode(2);
            bestFive.setItemData(stkItem);
            bestFive.setVirtual(false);
            bestFive.setIsOrderPage(true);
            bestFive.setTextSize(DisplayUtil.toPixelSize(activity,20));
            bestFive.setTopTextSize(DisplayUtil.toPixelSize(activity,18));
            bestFive.setTopHeight(DisplayUtil.toPixelSize(activity,20));
            bestFive.invalidate();
        }
        // The tap-to-fill listener goes only on the price page's best-five view, since only that
        // page has priceEdit.
        if (hasPriceAlert && pagerAdapter.findPageView(PAGE_CHANGE_PRICE)!=null) {
            BestFiveOrderView bestFive = (BestFiveOrderView) pagerAdapter.findPageView(PAGE_CHANGE_PRICE).findViewById(ViewIds.BestFive);
            bestFive.setOnBuySellClick(bestFiveClickListener);
        }
    }


    /**
     * Synchronized, so concurrent first calls still create one instance.
     */
    public static synchronized OrderActionDialog getInstance() {
        if (instance == null) {
            instance = new OrderActionDialog();
        }
        return instance;
    }

    public OrderActionDialog() {

    }
    /**
     * Called only for GD items. It rewrites the delete warning to count orderData[8] in 台錢, and
     * the alter labels to the GD unit text. Example: orderData[8] "3" shows 3 followed by 台錢.
     */
    private void showDeleteWarning() {
        // 刪單 警告
        View deleteView = pagerAdapter.findPageView(PAGE_DELETE);
        if (deleteView != null) {
            // Integer.parseInt throws NumberFormatException if orderData[8] is not an integer.
            String dataText = "<font color=#EA6000>有效數量</font> <font color=#FFFFFF>" +
                    Integer.parseInt(orderData[8]) +
                    "</font> <font color=#EA6000>台錢</font><br><font color=#EA6000>是否刪除委託單？</font>";
            ((TextView) deleteView.findViewById(ViewIds.tv_warning)).setText(Html.fromHtml(dataText));
            ((TextView) deleteView.findViewById(ViewIds.bestFive_title)).setText("整股");
        }
        // 改量
        View alterView = pagerAdapter.findPageView(PAGE_ALTER);
        // The alter page is patched too, since it was built with non-GD labels when stkItem was
        // still unknown.
        if (alterView != null) {
            ((TextView) alterView.findViewById(com.drateto.function.R.id.tv_unit2)).setText("(1單位 10台錢)");
            ((TextView) alterView.findViewById(ViewIds.TV_Unit)).setText("單位");
            ((TextView) alterView.findViewById(ViewIds.bestFive_title)).setText("整股");
        }
    }
    /**
     * The first step of a show cycle. It stores the inputs, cuts the callback field arrays, reads
     * the saved detail state, and builds one page for each recognised title in menu order.
     * actionListener must already be set, because each page builder calls bindAccount.
     */
    public void showOrderDialog(Activity activity, String[] menuTitles, String[] data) {
        this.activity = activity;
        this.menuTitles = menuTitles;
        this.orderData = data;
        this.orderDetailFields = this.extractOrderFields(data);
        this.alertPriceFields = this.extractAlterFields(data);

        accInfo =ACCInfo.getInstance();

        // A new EncryptedPreferences is made on each call from the given activity, and its
        // defaults are initialised before the read.
        settings = new EncryptedPreferences(activity);
        settings.initDefault();
        detailExpanded = settings.getBoolean3(PrefKeys.ORDER_DETAIL_EXPANDED, false);

        // Cleared before the loop so a previous order's price page does not carry over.
        hasPriceAlert = false; // Reset

        this.pageViews = new ArrayList<>();

        // 依選單建立頁面
        for (String title : menuTitles) {
            // Titles matching none of the three entries add no page. Only the price title raises
            // hasPriceAlert.
            if (title.equals("刪單")) {
                pageViews.add(createDeletePage());
            } else if (title.equals("改量")) {
                pageViews.add(createAlterPage());
            } else if (title.equals(ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
                pageViews.add(createPricePage());
                hasPriceAlert = true;
            }
        }
        // These messages run later through the handler, after showDialog has normally created the
        // adapter they touch.
        refreshAll();
    }

    /**
     * Builds the change-quantity page. Its stepper works on ET_Alter, and its labels follow GD,
     * odd-lot or board-lot rules. It needs activity, orderData and actionListener to be set.
     */
    protected View createAlterPage() {
        final View alterView = LayoutInflater.from(activity).inflate(LayoutIds.new_account_alter_stock, null);

        ((Button) alterView.findViewById(ViewIds.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.handleAction(PAGE_ALTER, null);
            }
        });

        ((Button) alterView.findViewById(ViewIds.btn_cancel)).setOnClickListener(cancelClickListener);

        ((ImageButton) alterView.findViewById(ViewIds.btn_price_down)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit box is looked up on each click, not captured once.
                EditText quantityEdit = alterView.findViewById(ViewIds.ET_Alter);
                String quantityText = quantityEdit.getText().toString();
                if (!TextUtils.isEmpty(quantityText)) {
                    // The down stepper stops at 0. Integer.valueOf throws NumberFormatException on
                    // non-integer text.
                    if (Integer.valueOf(quantityText) == 0) {

                    } else {
                        quantityEdit.setText(String.valueOf(Integer.valueOf(quantityText) - 1));
                    }
                }
            }
        });

        ((ImageButton) alterView.findViewById(ViewIds.btn_price_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText quantityEdit = alterView.findViewById(ViewIds.ET_Alter);
                String quantityText = quantityEdit.getText().toString();
                // The up stepper has no upper bound here. Empty text is left unchanged.
                if (!TextUtils.isEmpty(quantityText))
                    quantityEdit.setText(String.valueOf(Integer.valueOf(quantityText) + 1));
            }
        });
        // Odd means quantity below unit. Example: [8] "500" and [9] "1000" is odd; [8] "3000" and
        // [9] "1000" is not.
        int iPrqty = Integer.parseInt(this.orderData[8]);
        int iUnit = Integer.parseInt(this.orderData[9]);
        boolean isOdd = iPrqty < iUnit;
        // GD wins over the odd check. stkItem is often still null at this point, so
        // showDeleteWarning fixes these labels later.
        if (isGdItem()) {
            ((TextView) alterView.findViewById(com.drateto.function.R.id.tv_unit2)).setText("(1單位 10台錢)");
            ((TextView) alterView.findViewById(ViewIds.TV_Unit)).setText("單位");
            ((TextView) alterView.findViewById(ViewIds.bestFive_title)).setText("整股");
        } else if (isOdd) {
            ((TextView) alterView.findViewById(com.drateto.function.R.id.tv_unit2)).setText("");
            ((TextView) alterView.findViewById(ViewIds.TV_Unit)).setText("股");
            // An odd order is titled 零股 only when its volume text contains 盤中; otherwise it is
            // titled 整股.
            if (!TextUtils.isEmpty(orderData[16]) && orderData[16].contains("盤中"))
                ((TextView) alterView.findViewById(ViewIds.bestFive_title)).setText("零股");
            else
                ((TextView) alterView.findViewById(ViewIds.bestFive_title)).setText("整股");
        } else {
            ((TextView) alterView.findViewById(com.drateto.function.R.id.tv_unit2)).setVisibility(View.GONE);
            ((TextView) alterView.findViewById(ViewIds.TV_Unit)).setText("單位");
            ((TextView) alterView.findViewById(ViewIds.bestFive_title)).setText("整股");
        }

        String str = "";
        // The SUBVOL setting picks the quantity title. 0 gives 保留量 and 1 gives 欲減量. 2 gives 保留量
        // for board lots and 欲減量 for odd lots; 3 is the reverse. Any other value leaves the title
        // empty.
        if (TPParameters.getInstance().getSUBVOL() == 0) {
            str = "保留量";
        } else if (TPParameters.getInstance().getSUBVOL() == 1) {
            str = "欲減量";
        } else if (TPParameters.getInstance().getSUBVOL() == 2) {
            if (!isOdd)
                str = "保留量";
            else
                str = "欲減量";
        } else if (TPParameters.getInstance().getSUBVOL() == 3) {
            if (isOdd)
                str = "保留量";
            else
                str = "欲減量";
        }
        ((TextView) alterView.findViewById(ViewIds.TV_AlterTitle)).setText(str);

        // Reads the stored "TWPD" preference for the current user's query data and hands it to
        // bindAccount with true.
        String paswd = PrefStore.getUserPref("TWPD", UserGroup.getInstance().getCurrentUser().getQueryData());

        actionListener.bindAccount(alterView, paswd, true);

        // The box starts at the raw share count for odd lots, or at whole units for board lots.
        // Example: 2500 / 1000 gives "2" by integer division.
        if (Integer.parseInt(orderData[8]) < Integer.parseInt(orderData[9])) {//odd
            ((EditText) alterView.findViewById(ViewIds.ET_Alter)).setText(orderData[8]);
        } else {//board
            ((EditText) alterView.findViewById(ViewIds.ET_Alter)).setText(String.valueOf((Integer.parseInt(orderData[8]) / Integer.parseInt(orderData[9]))));
        }
        ((EditText) alterView.findViewById(ViewIds.ET_Alter)).setSelection(((EditText) alterView.findViewById(ViewIds.ET_Alter)).getText().length());
        return alterView;
    }

    /**
     * Copies data[0] and data[6..15] into fields[0..10], then data[19..] into fields[11..].
     * Example: a 22-entry row gives 17 slots; slots 11 to 13 come from data[19..21] and slots 14
     * to 16 stay null. A row shorter than 16 entries throws.
     */
    private String[] extractAlterFields(String[] data) {
        String[] fields = new String[data.length - 5];
        fields[0] = data[0];
        fields[1] = data[6];
        fields[2] = data[7];
        fields[3] = data[8];
        fields[4] = data[9];
        fields[5] = data[10];
        fields[6] = data[11];
        fields[7] = data[12];
        fields[8] = data[13];
        fields[9] = data[14];
        fields[10] = data[15];
        // Entries 1 to 5 and 16 to 18 are never copied.
        if (data.length > 19) {
            for (int i = 19; i < data.length; ++i)
                fields[i - 8] = data[i];
        }
        return fields;
    }

    /**
     * The price restored when the limit option rb1 is chosen. It is set by initPriceInput from
     * orderData[13] or the #-code it maps to.
     */
    private String originalPrice;

    /**
     * Builds the change-price page. It keeps the quote text views and priceEdit in fields for
     * updatePriceViews and the listeners, and wires tick-sized step buttons clamped to the limit
     * prices.
     */
    protected View createPricePage() {
        // This local shadows the changePriceView field; the field is filled later from
        // findPageView.
        final View changePriceView = LayoutInflater.from(activity).inflate(LayoutIds.new_account_change_price, null);
        nowPriceView = changePriceView.findViewById(ViewIds.tv_now_price);
        updnPriceView = changePriceView.findViewById(ViewIds.tv_price_updn);
        rangePriceView = changePriceView.findViewById(ViewIds.tv_price_range);
        diffPriceView = changePriceView.findViewById(ViewIds.tv_price_diff);
        TextView originalView = changePriceView.findViewById(ViewIds.tv_original_price);

        priceEdit = (EditText) changePriceView.findViewById(ViewIds.ET_ChangePrice);
        ((Button) changePriceView.findViewById(ViewIds.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.handleAction(PAGE_CHANGE_PRICE, priceEdit.getText().toString());
            }
        });

        ((Button) changePriceView.findViewById(ViewIds.btn_cancel)).setOnClickListener(cancelClickListener);

        // Steps the price down by one tick and keeps the result within the down and up limits.
        changePriceView.findViewById(ViewIds.btn_price_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curPriceText = priceEdit.getText().toString();
                if (curPriceText.equals(".")) return;
                // Only #1 or 跌停 and #9 or 漲停 are turned into numbers, using downPrice and upPrice.
                // Empty text, #3 and #5 stop the step.
                if (TextUtils.isEmpty(curPriceText) || curPriceText.equals("#1") || curPriceText.equals("#3") || curPriceText.equals("#5")
                        || curPriceText.equals("#9") || curPriceText.equals("跌停") || curPriceText.equals("漲停")) {
                    if (TextUtils.isEmpty(curPriceText)) {
                        return;
                    } else if (curPriceText.equals("#1") || curPriceText.equals("跌停")) {
                        curPriceText = stkItem.downPrice;
                    } else if (curPriceText.equals("#9") || curPriceText.equals("漲停")) {
                        curPriceText = stkItem.upPrice;
                    } else {
                        return;
                    }
                }
                // Tick size is looked up by code, market and market plus type for the current
                // price. The last argument differs between the down and up buttons.
                TickInfo tickInfo = TickInfoUtil.getInstance().findTickInfo(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, curPriceText, false);
                // The whole clamp is skipped when no down limit is known. Example: limits 45 and
                // 55 with text "44" sets "45.0", since String.valueOf(double) always prints a
                // decimal part; "60" sets "55.0".
                if (!TextUtils.isEmpty(stkItem.downPrice)) {
                    double upLimit = Double.parseDouble(stkItem.upPrice);
                    double downLimit = Double.parseDouble(stkItem.downPrice);
                    double curPrice = Double.parseDouble(curPriceText);
                    if (curPrice > downLimit && curPrice <= upLimit) {
                        double downPrice = Double.parseDouble(PrefStore.roundDownToTick(curPriceText, tickInfo.tick));
                        if (downPrice < downLimit) downPrice = downLimit;
                        priceEdit.setText(String.valueOf(downPrice));
                    } else if (curPrice <= downLimit) {
                        priceEdit.setText(String.valueOf(downLimit));
                    } else if (curPrice > upLimit ) {
                        priceEdit.setText(String.valueOf(upLimit));
                    }
                }
            }
        });

        // Mirror of the down button: it rounds up to a tick and clamps to the same limits.
        changePriceView.findViewById(ViewIds.btn_price_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curPriceText = priceEdit.getText().toString();
                if (curPriceText.equals(".")) return;

                if (TextUtils.isEmpty(curPriceText) || curPriceText.equals("#1") || curPriceText.equals("#3") || curPriceText.equals("#5")
                        || curPriceText.equals("#9") || curPriceText.equals("跌停") || curPriceText.equals("漲停")) {
                    if (TextUtils.isEmpty(curPriceText)) {
                        return;
                    } else if (curPriceText.equals("#1") || curPriceText.equals("跌停")) {
                        curPriceText = stkItem.downPrice;
                    } else if (curPriceText.equals("#9") || curPriceText.equals("漲停")) {
                        curPriceText = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                TickInfo tickInfo = TickInfoUtil.getInstance().findTickInfo(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, curPriceText, true);
                    // This button checks upPrice for emptiness where the down button checks
                    // downPrice, but it parses both.
                    if (!TextUtils.isEmpty(stkItem.upPrice)) {
                        double upLimit = Double.parseDouble(stkItem.upPrice);
                        double downLimit = Double.parseDouble(stkItem.downPrice);
                        double curPrice = Double.parseDouble(curPriceText);
                        if (curPrice < upLimit && curPrice >= downLimit) {
                            double upPrice = Double.parseDouble(PrefStore.roundUpToTick(curPriceText, tickInfo.tick));
                            if (upPrice > upLimit) upPrice = upLimit;

                            priceEdit.setText(String.valueOf(upPrice));
                        } else if (curPrice >= upLimit) {
                            priceEdit.setText(String.valueOf(upLimit));
                        } else if (curPrice < downLimit) {
                            priceEdit.setText(String.valueOf(downLimit));
                        }
                    }
            }
        });


        // The flag radio group is shown and kept in rg only when ACCInfo enables the flag view;
        // rg's listener is attached later in initPriceInput.
        if (accInfo.isOpenFlagView()) {
            LinearLayout customFlagView = (LinearLayout) changePriceView.findViewById(ViewIds.custom_flag_view);
            customFlagView.setVisibility(View.VISIBLE);

            rg = (RadioGroup) changePriceView.findViewById(ViewIds.rg);
        }

        String paswd = PrefStore.getUserPref("TWPD", UserGroup.getInstance().getCurrentUser().getQueryData());

        actionListener.bindAccount(changePriceView, paswd, true);
        if (priceEdit != null) {
            // setFilters replaces any filters set in the layout with a single length cap of
            // TradeInfo.PRICE_MAX_LENGTH.
            priceEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(TradeInfo.PRICE_MAX_LENGTH)});
        }
        priceEdit.setSelection(priceEdit.getText().length());
        return changePriceView;
    }

    /**
     * Builds the delete-confirmation page. Its warning states the remaining quantity in the unit
     * that fits the order, and its confirm button routes to handleAction.
     */
    protected View createDeletePage() {
        final View deleteView = LayoutInflater.from(activity).inflate(LayoutIds.new_account_delete_stock, null);

        ((Button) deleteView.findViewById(ViewIds.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.handleAction(PAGE_DELETE, null);
            }
        });

        ((Button) deleteView.findViewById(ViewIds.btn_cancel)).setOnClickListener(cancelClickListener);

        // 刪單警告
        if (isGdItem()) {
            // GD orders show the raw orderData[8] count in 台錢.
            String dataText = "<font color=#EA6000>有效數量</font> <font color=#FFFFFF>" +
                    Integer.parseInt(orderData[8]) +
                    "</font> <font color=#EA6000>台錢</font><br>"
                    + (
                    "<font color=#EA6000>是否刪除委託單？</font>");
            ((TextView) deleteView.findViewById(ViewIds.tv_warning)).setText(Html.fromHtml(dataText));
            ((TextView) deleteView.findViewById(ViewIds.bestFive_title)).setText("整股");
        } else if (Integer.parseInt(orderData[8]) < Integer.parseInt(orderData[9])) {//odd
            // Odd orders show raw shares. Example: [8] "300" and [9] "1000" reads 300 股.
            String dataText = "<font color=#EA6000>有效數量</font> <font color=#FFFFFF>" +
                    Integer.parseInt(orderData[8]) +
                    "</font> <font color=#EA6000>股</font><br>"
                    + (
                    "<font color=#EA6000>是否刪除委託單？</font>");
            ((TextView) deleteView.findViewById(ViewIds.tv_warning)).setText(Html.fromHtml(dataText));
            if (!TextUtils.isEmpty(orderData[16]) && orderData[16].contains("盤中"))
                ((TextView) deleteView.findViewById(ViewIds.bestFive_title)).setText("零股");
            else
                ((TextView) deleteView.findViewById(ViewIds.bestFive_title)).setText("整股");
        } else {//board
            // Board orders show whole units. Example: [8] "5000" and [9] "1000" reads 5 單位; a
            // remainder is dropped by integer division.
            String dataText = "<font color=#EA6000>有效數量</font> <font color=#FFFFFF>" +
                    Integer.parseInt(orderData[8]) / Integer.parseInt(orderData[9]) +
                    "</font> <font color=#EA6000>單位</font><br>"
                    + (
                    "<font color=#EA6000>是否刪除委託單？</font>");
            ((TextView) deleteView.findViewById(ViewIds.tv_warning)).setText(Html.fromHtml(dataText));
            ((TextView) deleteView.findViewById(ViewIds.bestFive_title)).setText("整股");
        }

        ((TextView) deleteView.findViewById(ViewIds.tv_warning)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixelSize(activity,24));
        String paswd = PrefStore.getUserPref("TWPD", UserGroup.getInstance().getCurrentUser().getQueryData());
        // Every page is bound the same way, with its own view, the stored password preference and
        // true.
        actionListener.bindAccount(deleteView, paswd, true);

        return deleteView;
    }

    /**
     * Matches type "GD" in any letter case. A null stkItem or type gives false, so pages built
     * before setStkItem take the non-GD paths.
     */
    private boolean isGdItem() {
        if (stkItem != null && stkItem.type != null && stkItem.type.toUpperCase().equals("GD")) {
            return true;
        }
        return false;
    }

    /**
     * Copies data[0], data[6..10], data[14] and data[15] into fields[0..7], then data[19..] into
     * fields[8..]. Example: a 22-entry row gives 14 slots; slots 8 to 10 are filled and 11 to 13
     * stay null.
     */
    private String[] extractOrderFields(String[] data) {
        String[] fields = new String[data.length - 8];
        fields[0] = data[0];
        fields[1] = data[6];
        fields[2] = data[7];
        fields[3] = data[8];
        fields[4] = data[9];
        fields[5] = data[10];
        fields[6] = data[14];
        fields[7] = data[15];
        if (data.length > 19) {
            for (int i = 19; i < data.length; ++i)
                fields[i - 11] = data[i];
        }
        return fields;
    }

    /**
     * Must be called before showOrderDialog, because every page builder calls bindAccount on it.
     */
    public void setActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 設定庫存物件
     * @param sym 庫存物件
     */
    public void setStkItem(STKItem sym) {
        // sym must be non-null, since its deal is read at once. The posts run in order: price init
        // when there is a price page, then labels, then detail state, then the GD warning, then
        // MSG_SHOW.
        this.stkItem = sym;
        this.lastDeal = stkItem.deal;

        if (hasPriceAlert) handler.sendEmptyMessage(MSG_PRICE_INIT);
        handler.sendEmptyMessage(MSG_ITEM_LABELS);
        if (detailExpanded) {
            handler.sendEmptyMessage(MSG_DETAIL_EXPAND);
        } else {
            handler.sendEmptyMessage(MSG_DETAIL_COLLAPSE);
        }
        handler.sendEmptyMessage(MSG_WARNING);
        handler.sendEmptyMessage(MSG_SHOW);
    }

    /**
     * Chooses the flag option and fills the price box and original-price label from orderData[13],
     * then paints the quote views.
     */
    private void initPriceInput() {
        changePriceView = pagerAdapter.findPageView(PAGE_CHANGE_PRICE);
        if (stkItem != null) {
            if (rg != null) {
                // Market type "06" hides the flag options; other markets listen for option changes
                // and start on rb1.
                if (stkItem.marketType.equals("06")) {
                    rg.setVisibility(View.GONE);
                } else {
                    rg.setOnCheckedChangeListener(rgCheckedChangeListener);
                    // Checking rb1 can fire the listener, which writes the old originalPrice. The
                    // setText calls below then overwrite it.
                    rg.check(ViewIds.rb1);
                }
            }
        }
        EditText priceEdit = (EditText) changePriceView.findViewById(ViewIds.ET_ChangePrice);
        TextView originalView = changePriceView.findViewById(ViewIds.tv_original_price);

        // The #-codes map to quote fields: #1 is downPrice, #3 is deal, #5 is yClose and #9 is
        // upPrice. Any other value is used as the literal price.
        if (orderData[13].equals("#1")) {
            priceEdit.setText(stkItem.downPrice);
            originalView.setText(stkItem.downPrice);
            originalPrice = stkItem.downPrice;
        } else if (orderData[13].equals("#3")) {
            priceEdit.setText(stkItem.deal);
            originalView.setText(stkItem.deal);
            originalPrice = stkItem.deal;
        } else if (orderData[13].equals("#5")) {
            priceEdit.setText(stkItem.yClose);
            originalView.setText(stkItem.yClose);
            originalPrice = stkItem.yClose;
        } else if (orderData[13].equals("#9")) {
            priceEdit.setText(stkItem.upPrice);
            originalView.setText(stkItem.upPrice);
            originalPrice = stkItem.upPrice;
        } else {
            priceEdit.setText(orderData[13]);
            originalView.setText(orderData[13]);
            originalPrice = orderData[13];
        }
        updatePriceViews();
    }

    /**
     * 更新 圖卡上的文字和顏色
     */
    private void updateItemLabels() {
        // Writes the same header on every page: name with the [6] text in parentheses, side text,
        // optional side color, volume and price.
        for (View view : pagerAdapter.getPageViews()) {
            ((TextView) view.findViewById(ViewIds.tv_item)).setText(orderData[0] + " (" + orderData[6] + ")");
            ((TextView) view.findViewById(ViewIds.tv_buy_sell)).setText(orderData[1]);
            // Color.parseColor throws IllegalArgumentException on text it cannot parse.
            if(!TextUtils.isEmpty(orderData[2]))
                ((TextView) view.findViewById(ViewIds.tv_buy_sell)).setTextColor(Color.parseColor(orderData[2]));
            // Only a full-width （ triggers the smaller-size tail.
            if (!TextUtils.isEmpty(orderData[16]) && orderData[16].contains("（")) {
                SpannableStringBuilder ssb = buildSmallUnitText(orderData[16]);
                ((TextView) view.findViewById(ViewIds.tv_vol)).setText(ssb);
            } else {
                ((TextView) view.findViewById(ViewIds.tv_vol)).setText(orderData[16]);
            }
            if (stkItem != null) {
                // Unlike initPriceInput, #3 is shown as the text 盤後定價 rather than the deal, and
                // "M" is shown as 市價. The price is left unset while stkItem is null.
                if (orderData[13].equals("#1")) {
                    ((TextView) view.findViewById(ViewIds.tv_price)).setText(stkItem.downPrice);
                } else if (orderData[13].equals("#3")) {
                    ((TextView) view.findViewById(ViewIds.tv_price)).setText("盤後定價");
                } else if (orderData[13].equals("#5")) {
                    ((TextView) view.findViewById(ViewIds.tv_price)).setText(stkItem.yClose);
                } else if (orderData[13].equals("#9")) {
                    ((TextView) view.findViewById(ViewIds.tv_price)).setText(stkItem.upPrice);
                } else if (orderData[13].equals("M")) {
                    ((TextView) view.findViewById(ViewIds.tv_price)).setText("市價");
                } else {
                    ((TextView) view.findViewById(ViewIds.tv_price)).setText(orderData[13]);
                }
            }
        }
    }

    /**
     * 更新 改價的盤勢文字和顏色
     */
    private void updatePriceViews() {
        // Needs the price page to exist and a known deal. Otherwise nothing is repainted.
        if (changePriceView == null)
            changePriceView = pagerAdapter.findPageView(PAGE_CHANGE_PRICE);
        if (changePriceView != null && lastDeal != null) {
            // 成交
            nowPriceView.setGravity(Gravity.CENTER);
            nowPriceView.setTextSize(DisplayUtil.toPixelSize(activity,22));
            nowPriceView.setStkItemKey("DEAL");
            nowPriceView.setSTKItem(stkItem);
            // The deal text switches to oddIntraDeal only when the view reports the key
            // ODD_INTRA_DEAL after setSTKItem.
            if (nowPriceView.getStkItemKey().equals("ODD_INTRA_DEAL"))
                nowPriceView.setText(stkItem.oddIntraDeal);
            else
                nowPriceView.setText(stkItem.deal);
            nowPriceView.invalidate();

            // 漲跌
            updnPriceView.setTextSize(DisplayUtil.toPixelSize(activity,18));
            updnPriceView.setGravity(Gravity.CENTER);
            updnPriceView.setStkItemKey("UPDN_PRICE");
            updnPriceView.setSTKItem(stkItem);
            updnPriceView.invalidate();

            // 振幅
            rangePriceView.setTextSize(DisplayUtil.toPixelSize(activity,18));
            rangePriceView.setGravity(Gravity.LEFT);
            rangePriceView.setIsShowLeftRightRect(true);
            rangePriceView.setStkItemKey("RANGE");
            rangePriceView.setSTKItem(stkItem);
            if (rangePriceView.getStkItemKey().equals("ODD_INTRA_RANGE"))
                rangePriceView.setText(stkItem.oddIntraRange);
            else
                rangePriceView.setText(stkItem.range);
            rangePriceView.invalidate();

            // 漲跌與訊號
            String symbol = "", sign = "";
            // Odd-intraday figures are used only for odd, non-GD orders outside market type "06".
            boolean isOPI = Integer.parseInt(orderData[8]) < Integer.parseInt(orderData[9]);
            if (!isGdItem() && isOPI && !stkItem.marketType.equals("06"))
                symbol = stkItem.oddIntraUpDnFlag;
            else
                symbol = stkItem.upDnFlag;

            // Flags "+" and "*" give the sign "+", and "-" and "/" give "-". A null or other flag
            // gives no sign.
            if (symbol != null) {
                if (symbol.equals("+") || symbol.equals("*"))
                    sign = "+";
                else if (symbol.equals("-") || symbol.equals("/"))
                    sign = "-";
            }

            String dataText = "";
            // Example: an odd non-GD order in market "01" with flag "/" and oddIntraUpDnPrice
            // "0.5" shows "-" followed by the market-formatted 0.5.
            if (!isOPI || isGdItem() || stkItem.marketType.equals("06"))
                dataText = sign + PriceFormatUtils.formatByMarket(stkItem.marketType, stkItem.upDnPrice);
            else
                dataText = sign + PriceFormatUtils.formatByMarket(stkItem.marketType, stkItem.oddIntraUpDnPrice);

            diffPriceView.setText(dataText);
        }
    }

    /**
     * 展開 詳細資料
     */
    private void showDetailExpanded() {
        // Shows the expanded detail text on every page and installs the tap toggle.
        for (View view : pagerAdapter.getPageViews()) {
            // The toggle is installed again on every expand and collapse, replacing the earlier
            // listener. It flips the flag, posts the matching message and saves the flag.
            view.findViewById(ViewIds.cl_detail).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (detailExpanded) {
                        detailExpanded = false;
                        handler.sendEmptyMessage(MSG_DETAIL_COLLAPSE);
                    } else {
                        detailExpanded = true;
                        handler.sendEmptyMessage(MSG_DETAIL_EXPAND);
                    }
                    settings.putBoolean(PrefKeys.ORDER_DETAIL_EXPANDED, detailExpanded);
                }
            });

            ((TextView) view.findViewById(ViewIds.tv_detail)).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.tv_detail_expand)).setVisibility(View.VISIBLE);

            // GD and odd orders print [4] and [5] as raw text. Board orders divide [7], [4] and
            // [5] by the unit.
            StringBuffer sb = new StringBuffer();
                if (isGdItem()) {
                    sb.append("條件與類別 : ").append(orderData[3]).append("\n")
                            .append("原委託數量 : ").append(Integer.parseInt(orderData[7])).append(" 台錢").append("\n")
                            .append("已成交數量 : ").append(orderData[4]).append(" 台錢").append("\n")
                            .append("已取消數量 : ").append(orderData[5]).append(" 台錢");
                    ((TextView) view.findViewById(ViewIds.tv_detail_expand)).setText(sb.toString());
                } else if (Integer.parseInt(orderData[8]) < Integer.parseInt(orderData[9])) {//odd
                    sb.append("條件與類別 : ").append(orderData[3]).append("\n")
                            .append("原委託數量 : ").append(Integer.parseInt(orderData[7])).append(" 股").append("\n")
                            .append("已成交數量 : ").append(orderData[4]).append(" 股").append("\n")
                            .append("已取消數量 : ").append(orderData[5]).append(" 股");
                    ((TextView) view.findViewById(ViewIds.tv_detail_expand)).setText(sb.toString());
                } else {//board
                    // Example: [7] "5000", [4] "2000", [5] "0" and [9] "1000" print 5, 2 and 0 單位.
                    sb.append("條件與類別 : ").append(orderData[3]).append("\n")
                            .append("原委託數量 : ").append(Integer.parseInt(orderData[7]) / Integer.parseInt(orderData[9])).append(" 單位").append("\n")
                            .append("已成交數量 : ").append(Integer.parseInt(orderData[4]) / Integer.parseInt(orderData[9])).append(" 單位").append("\n")
                            .append("已取消數量 : ").append(Integer.parseInt(orderData[5]) / Integer.parseInt(orderData[9])).append(" 單位");
                    ((TextView) view.findViewById(ViewIds.tv_detail_expand)).setText(sb.toString());
                }
            ((ImageView) view.findViewById(ViewIds.tv_detail_icon)).setImageDrawable(activity.getResources().getDrawable(DrawableRes.new_account_dialog_icon_up, null));
            ((ImageView) view.findViewById(ViewIds.tv_detail_icon)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 收合 詳細資料
     */
    private void initDetailViews() {
        // Collapses every page to the 詳細資料 caption, clears and hides the expanded text, and hides
        // the arrow icon.
        for (View view : pagerAdapter.getPageViews()) {
            view.findViewById(ViewIds.cl_detail).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (detailExpanded) {
                        detailExpanded = false;
                        handler.sendEmptyMessage(MSG_DETAIL_COLLAPSE);
                    } else {
                        detailExpanded = true;
                        handler.sendEmptyMessage(MSG_DETAIL_EXPAND);
                    }
                    settings.putBoolean(PrefKeys.ORDER_DETAIL_EXPANDED, detailExpanded);
                }
            });

            ((TextView) view.findViewById(ViewIds.tv_detail)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.tv_detail_expand)).setText("");
            ((TextView) view.findViewById(ViewIds.tv_detail_expand)).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.tv_detail)).setText("詳細資料");
            ((ImageView) view.findViewById(ViewIds.tv_detail_icon)).setVisibility(View.GONE);
        }
    }

    /**
     * 設定 改價 盤勢選項
     */
    private RadioGroup.OnCheckedChangeListener rgCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // rb1 unlocks free entry and restores originalPrice. rb2, rb3 and rb4 lock the box and
        // write 漲停, 平盤 or 跌停 in red, blue or green. Any other id unlocks and restores
        // originalPrice.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // During a programmatic check only rb1 is handled; any other id is ignored.
            if (ignoreCheckChange && checkedId != ViewIds.rb1)
                return;

            View view = pagerAdapter.findPageView(PAGE_CHANGE_PRICE);
            if (checkedId == ViewIds.rb1) {// 限定
                priceEdit.setEnabled(true);
                view.findViewById(ViewIds.btn_price_up).setEnabled(true);
                view.findViewById(ViewIds.btn_price_down).setEnabled(true);
                priceEdit.setTextColor(Color.WHITE);
                // Skipped while the flag is raised, so the price just tapped from best five stays.
                if (!ignoreCheckChange) {
                    priceEdit.setText(originalPrice); //恢復原始單價
                }
            } else if (checkedId == ViewIds.rb2) {// 漲停
                priceEdit.setEnabled(false);
                view.findViewById(ViewIds.btn_price_up).setEnabled(false);
                view.findViewById(ViewIds.btn_price_down).setEnabled(false);
                priceEdit.setTextColor(Color.RED);
                priceEdit.setText("漲停");
            } else if (checkedId == ViewIds.rb3) {// 平盤
                priceEdit.setEnabled(false);
                view.findViewById(ViewIds.btn_price_up).setEnabled(false);
                view.findViewById(ViewIds.btn_price_down).setEnabled(false);
                priceEdit.setTextColor(Color.BLUE);
                priceEdit.setText("平盤");
            } else if (checkedId == ViewIds.rb4) {// 跌停
                priceEdit.setEnabled(false);
                view.findViewById(ViewIds.btn_price_up).setEnabled(false);
                view.findViewById(ViewIds.btn_price_down).setEnabled(false);
                priceEdit.setTextColor(Color.GREEN);
                priceEdit.setText("跌停");
            } else {
                priceEdit.setEnabled(true);
                view.findViewById(ViewIds.btn_price_up).setEnabled(true);
                view.findViewById(ViewIds.btn_price_down).setEnabled(true);
                priceEdit.setTextColor(Color.WHITE);
                priceEdit.setText(originalPrice); //恢復原始單價
            }
        }
    };

    public void setAccountText(String accountText) {
        this.accountText = accountText;
    }

    public void showDialog() {
        // Clears the flag left by the last dismiss so handler messages are processed again.
        if (dismissed) dismissed = false;

        final View v = LayoutInflater.from(activity).inflate(LayoutIds.new_account_popup_dialog, null);
        v.setBackgroundColor(0xFF111416);

        ViewPager viewPager = (DratetoViewPager) v.findViewById(ViewIds.action_viewpager);
        // Wraps the page list built by showOrderDialog. showOrderDialog must therefore run first,
        // or pageViews is null.
        pagerAdapter = new OrderPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        this.tabLayout = v.findViewById(ViewIds.tabs);
        tabLayout.setupWithViewPager(viewPager);

        ((TextView) v.findViewById(ViewIds.tv_acc)).setText(accountText);

        float textSize = DisplayUtil.toPixelSize(activity,12);
        ((TextView) v.findViewById(ViewIds.tv_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((TextView) v.findViewById(ViewIds.tv_acc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((ImageButton) v.findViewById(ViewIds.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLocked())
                    dialog.dismiss();
            }
        });

        Rect rect = new Rect();
        // The visible display frame of the activity window sets the minimum size, which makes the
        // popup full screen.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int instanceH = (int) (rect.height() * 1.0f);
        int instanceW = (int) (rect.width() * 1.0f);
        v.setMinimumWidth(instanceW);
        v.setMinimumHeight(instanceH);

        dialog = new Dialog(activity);
        // requestFeature must run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(keyListener);
        // Dismiss and cancel run the same cleanup: unregister the push listener, drop every queued
        // message, null stkItem and mark the dialog dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Push 監聽註銷
                if(NetworkManager.getInstance().containsPushListener(pushListener))
                    NetworkManager.getInstance().removePushListener(pushListener);
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    stkItem = null;
                }
                dismissed = true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Push 監聽註銷
                if(NetworkManager.getInstance().containsPushListener(pushListener))
                    NetworkManager.getInstance().removePushListener(pushListener);
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    stkItem = null;
                }
                dismissed = true;
            }
        });
        // Run last because it reads pagerAdapter. The dialog is shown later, by MSG_SHOW.
        setupBestFive();
    }

    /**
     * Serves the prebuilt page views in list order and routes confirm actions to
     * OrderActionListener.
     */
    public class OrderPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public OrderPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer menuTitles at the same index as the page.
            return menuTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the same prebuilt view each time, and destroyItem removes it. Typed input
            // therefore survives paging away and back.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Delete submits without input checks. Alter rejects an empty or "0" quantity with a
         * toast. Price rejects empty or "." with a toast posted through the handler. Each accepted
         * action records its field array first.
         */
        public void handleAction(int type, String newPrice) {
            //判斷是否有輸入值
            if (type == PAGE_DELETE) { // 點選刪單確定按鈕
                // For delete the dialog is dismissed after submitting; for alter and price it is
                // dismissed before.
                actionListener.recordArgs(orderDetailFields);
                actionListener.submitDelete(orderDetailFields, pagerAdapter.findPageView(PAGE_DELETE));
                dialog.dismiss();

            } else if (type == PAGE_ALTER) { // 點選改量確定按鈕
                String unit2 = "";
                unit2 = ((EditText) pagerAdapter.findPageView(PAGE_ALTER).findViewById(ViewIds.ET_Alter)).getText().toString().trim();
                if (TextUtils.isEmpty(unit2) || unit2.equals("0")) {
                        Toast.makeText(activity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                } else {
                    // Dismissing first runs the cleanup that nulls stkItem. The submit uses only
                    // the page view and orderDetailFields.
                    dialog.dismiss();
                    actionListener.recordArgs(orderDetailFields);
                    actionListener.submitAlter(pagerAdapter.findPageView(PAGE_ALTER), orderDetailFields);
                }
            } else if (type == PAGE_CHANGE_PRICE) { // 改價
                if (TextUtils.isEmpty(newPrice) || newPrice.equals(".")) {
                    //顯示錯誤訊息
                    handler.sendMessage(handler.obtainMessage(MSG_TOAST, ACCInfo.getMessage("FO_ALERTPRICE_W")));
                } else {
                    dialog.dismiss();
                    actionListener.recordArgs(alertPriceFields);
                    actionListener.submitPrice(activity, pagerAdapter.findPageView(PAGE_CHANGE_PRICE), alertPriceFields);
                }
            }
        }

        /**
         * Maps the page key to its title and returns the first page whose title matches. It
         * returns null when no such page was built, for example the price page when the menu had
         * no price title.
         */
        public View findPageView(int type) {
            String titleToFind = "";
            if (type == PAGE_DELETE) {
                titleToFind = "刪單";
            } else if (type == PAGE_ALTER) {
                titleToFind = "改量";
            } else if (type == PAGE_CHANGE_PRICE) {
                titleToFind = ACCInfo.getMessage("ORDER_ALERTPRICE_MENU");
            }
            int c = menuTitles.length;
            for (int i = 0; i < c; ++i) {
                if (pagerAdapter.getPageTitle(i).equals(titleToFind)) {
                    return pagerAdapter.getPageViews().get(i);
                }
            }
            return null;
        }

        public List<View> getPageViews() {
            return pageViews;
        }
    }
    /**
     * Shrinks the text from the first full-width （ to the end to 12dp. Example: "10（單位）" gets the
     * span from index 2 to 6.
     */
    private SpannableStringBuilder buildSmallUnitText(String sourceText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(sourceText);
        int horizontalStartIndex = sourceText.indexOf("（");
        int horizontalEndIndex = sourceText.length();
        float textSize = 12;
        ssb.setSpan(new AbsoluteSizeSpan((int) textSize, true), horizontalStartIndex, horizontalEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Callbacks the host supplies. recordArgs receives the field array before each submit; the
     * submit methods receive the page view and fields; bindAccount is called once per page while
     * it is built.
     */
    public interface OrderActionListener {
        void recordArgs(String[] data);
        void submitDelete(String[] orderData, View view);
        void submitAlter(View pageView, String[] orderData);
        void submitPrice(Context context, View pageView, String[] orderData);
        void bindAccount(View pageView, String ca, boolean safetyGuard);
    }
}
