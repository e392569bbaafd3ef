package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.dialog.DialogHelper;
import app.prefs2.FileStorage;
import app.settings.ColorRes;
import app.ca.res.DimenIds;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.trade.StrategyPanel;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import account.dialog.AccountDialog;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.CertificateLoader;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderSafetySetting;
import com.drateto.securities.object.OrderTelegram;
import com.drateto.securities.object.PriceFormat;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Implements Listener so that replies to telegrams sent with this page as callback (order, file
 * and quote queries) arrive in onMessage and timeouts in onDisconnect; the range query uses its
 * own anonymous Listener instead. The views, price and quantity inputs, currentItem, tradeInfo and
 * the account objects used throughout are inherited fields.
 */
public class BaseTradeActivity extends BaseTrade3 implements Listener
{
    /**
     * Set in bindViews from tpParameters.getPriceSource(); when it is 1 the multi-leg mode button
     * is disabled and the price field gets a signed decimal input type from the start.
     */
    protected int multiModeSetting = 0;

    /**
     * Time-in-force index, 0 for ROD, 1 for IOC and 2 for FOK, as returned by getOrcnIndex; saved
     * under "ORCN" in onSaveInstanceState and reapplied through selectOrcn in restoreSavedInputs.
     */
    protected int orcnIndex;
    /**
     * Guard for submitOrderFlow: cleared on entry, and set back to true on each early return, by
     * the confirm dialog's buttons and back key, by cancelling the warning dialog, and on the path
     * that goes to the password step without a dialog.
     */
    protected boolean submitReady = true;
    /**
     * Product picker; its item listener, set in onCreate, calls selectProductIndex(0, code), and
     * isEtfProduct reads its ETF code list.
     */
    protected ViewPagerPopWindow productPopup;
    /**
     * Lines of the file fetched by requestFutureList, stored by the GETFILE branch of onMessage.
     * Null until that reply arrives, which makes message 4 request it and makes buildAndSendOrder
     * skip resolveFileValue.
     */
    protected String[] fileLines = null;
    protected boolean initialized = true;

    /**
     * Lines of the popular-product file, null until received. A GETSTK reply posts message 5 to
     * request it while it is null and message 6 to apply it once set, so the file is fetched once
     * per screen.
     */
    protected String[] fileEntries = null;

    /**
     * List positions of the first and second leg, found by captureMonthSelection; hasEnoughMargin
     * compares them with the threshold taken from fileMap.
     */
    protected int monthIndex = 0;
    protected int monthIndex2 = 0;
    /**
     * First-leg month, and the only leg in single mode. Recreated in updateMonthIndex, set to null
     * by resetForm except for one broker id, and filled by the month dialog. buildSymbolKey reads
     * it without a null check, so a product and month must be chosen before a quote query.
     */
    protected LegInfo legOne;
    /**
     * Second-leg month, used only while isFutures is true; message 8 waits until it is non-null in
     * that mode before registering push.
     */
    protected LegInfo legTwo;

    /**
     * Popular-product settings, product code to a comma-separated value: field 0 is the integer
     * threshold used by hasEnoughMargin and field 1 is "Y" when the product takes the after-hours
     * path in initSelectionFromFile. The "FITEM" key holds the default for products without an
     * entry of their own.
     */
    protected LinkedHashMap<String, String> fileMap = new LinkedHashMap<String, String>();
    /**
     * Set just before the popular-product file is requested so that the shared GETFILE reply is
     * parsed into fileMap instead of fileLines; cleared once parsed.
     */
    protected boolean fileRequested = false;

    /**
     * Code of the selected product from monthCodes. requestStockRange strips it from each returned
     * code to get month codes, and buildSymbolKey puts it back in front to query a leg.
     */
    protected String productCode = "";
    protected String productName = "";
    /**
     * Parallel arrays of product names and codes from the "03_Name" and "03_Code" settings, with
     * the leading entries dropped by loadMonthCodes; index i in one matches index i in the other.
     */
    protected String[] monthNames;
    protected String[] monthCodes;

    /**
     * Single-month entries of the last range reply, in reply order. Null until the first reply,
     * which makes the mode switch and the month dialog refuse to act.
     */
    protected ArrayList<DateEntry> monthItems;
    /**
     * Spread entries (codes containing "/") of the last range reply, each with a second date;
     * updateMonthIndex indexes this list in multi-leg mode.
     */
    protected ArrayList<DateEntry> spreadItems;
    /**
     * Every range-reply item kept after filtering, in reply order; bindViews takes the first
     * item's deal as the starting price when this list already exists.
     */
    protected ArrayList<STKItem> stockItems;

    protected TextView itemIdView;
    protected TextView monthView;
    protected TextView month2View;
    protected RadioGroup buySellGroup;
    protected RadioGroup buySellGroup2;
    protected RadioGroup otradeGroup;
    protected RadioGroup orcnGroup;
    protected Button setPriceButton;
    /**
     * Lock flags for the month dialog's two legs in multi-leg mode: updateLeg1 and updateLeg2 set
     * them after a pick, resetButtons clears them, and the dialog's confirm button does nothing
     * until both are true.
     */
    protected boolean firstLegLocked = true;
    protected boolean secondLegLocked = true;
    /**
     * Re-entry guards between the two side listeners: each listener clears the other group's flag
     * while it checks the opposite button in that group, so the mirrored check does not bounce
     * back.
     */
    protected boolean group1Enabled = true;
    protected boolean group2Enabled = true;
    /**
     * The four order-type buttons, handed to strategyPanel, which getOtradeType and readTradeInfo
     * ask for the checked button's text and tag.
     */
    protected RadioButton[] otradeButtons = new RadioButton[4];
    /**
     * True while the currency label is shown; readTradeInfo and buildTradeSummary add the currency
     * only then.
     */
    protected boolean currencyVisible = false;
    /**
     * Price and price-type index saved in onSaveInstanceState and read back in onCreate;
     * restoreSavedInputs reapplies them, and a quote reply posts message 12 while savedPrice is
     * not empty.
     */
    protected String savedPrice = "";
    protected int savedPriceType = 0;
    /**
     * Set when onCreate restores from a saved bundle. onResume then reloads the saved product,
     * onOrderUpdate ignores connection records while it is set, and message 3 uses it to restore
     * the saved inputs.
     */
    protected boolean restorePending = false;
    // Set once the price alert has been shown on this screen.
    protected boolean priceAlertShown = false;
    /**
     * Set by onOrderUpdate when the quote channel reports state 0, so the next message 3 only
     * refreshes the best-five view instead of applying prefill and filling the price from the new
     * quote.
     */
    protected boolean pendingRefresh = false;
    /**
     * Index into monthCodes of the product shown, saved with the bundle and reused when the
     * product is loaded again after a reconnect.
     */
    protected int productIndex = 0;
    /**
     * Position of the chosen entry in monthItems, saved with the bundle and used by the range
     * reply to reselect the same month in single mode.
     */
    protected int monthSelectedIndex = 0;
    protected boolean hasRestored = false;
    protected StrategyPanel strategyPanel;
    /**
     * Side set by the side listeners, "B", "S" or empty; in multi-leg mode it holds the second
     * leg's side. updateMonthIndex copies it into the legs.
     */
    protected String currentBsMode = "";
    protected boolean restoreDone = false;
    /**
     * Quantity text saved with the bundle and reapplied by restoreSavedInputs.
     */
    protected String savedVolume;
    protected String savedMonthText;
    protected String month2Text = "";
    /**
     * Tag (month code) of each month view, saved with the bundle next to its text.
     */
    protected String monthTag = "";
    protected String month2Tag = "";
    /**
     * Picks the key under which the confirm dialog's OK stores the product code: "ORDER_FO" when
     * true, "ORDER_FOO" otherwise.
     */
    protected boolean standardOrder = true;
    /**
     * Mode group, single or multi-leg. bindViews disables it and message 3 enables it again after
     * the first quote reply.
     */
    RadioGroup modeGroup;

    /**
     * Main-thread dispatcher: network callbacks post one of the numbered messages below and this
     * runs the matching step, so view changes happen on the thread that owns the views.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // A paused screen drops the message rather than queueing it, so a step posted during
            // pause is lost until its data is requested again.
            if (BaseTradeActivity.this.paused)
                return;
            int what = message.what;
            // 0 sends the range query for productCode; 1 queries the quote for the current legs; 2
            // redraws the best-five view.
            if (what == 0)
            {
                BaseTradeActivity.this.requestStockRange();
            }
            else if (what == 1)
            {
                BaseTradeActivity.this.sendItemQuery(BaseTradeActivity.this.buildSymbolKey());
            }
            else if (what == 2)
            {
                BaseTradeActivity.this.refreshBestFive();
            }
            else if (what == 99)
            {
                // 99 carries a tick list from onTickListUpdated, which may be called off the main
                // thread.
                BaseTradeActivity.this.updateTickList((ArrayList<String[]>) message.obj);
            }
            else if (what == 3)
            {
                // 3 follows a GETSTK reply on the normal path. After a reconnect only quotes are
                // refreshed, plus the saved inputs when a restore is pending; otherwise any
                // prefill is applied and the price is filled from the new quote. The mode group is
                // enabled on the normal path and after a restore.
                if (BaseTradeActivity.this.pendingRefresh)
                {
                    BaseTradeActivity.this.refreshBestFive();
                    if (BaseTradeActivity.this.restorePending)
                    {
                        BaseTradeActivity.this.restoreSavedInputs();
                        BaseTradeActivity.this.rootView.findViewById(ViewIds.SRG_MODE).setEnabled(true);
                    }
                    BaseTradeActivity.this.pendingRefresh = false;
                    BaseTradeActivity.this.restorePending = false;
                }
                else
                {
                    if (BaseTradeActivity.this.showHint)
                    {
                        BaseTradeActivity.this.applyPendingSelection();
                    }
                    BaseTradeActivity.this.onTickListUpdated(BaseTradeActivity.this.currentItem.tick);
                    BaseTradeActivity.this.fillPriceFromStock();
                    ((RadioGroup) BaseTradeActivity.this.rootView.findViewById(ViewIds.SRG_MODE)).setEnabled(true);
                }
                // An error text carried inside the quote item is shown once the form is updated.
                STKItem item = BaseTradeActivity.this.currentItem;
                if (item != null && !TextUtils.isEmpty(item.error))
                    BaseTradeActivity.this.postErrorDialog(BaseTradeActivity.this.currentItem.error);
                BaseTradeActivity.this.dismissProgress();
            }
            else if (what == 4)
            {
                // 4 and 5 request the two files only while they have not arrived; 5 also sets
                // fileRequested so the GETFILE reply is routed into fileMap.
                if (BaseTradeActivity.this.fileLines == null)
                    BaseTradeActivity.this.requestFutureList();
            }
            else if (what == 5)
            {
                if (BaseTradeActivity.this.fileEntries == null)
                {
                    BaseTradeActivity.this.fileRequested = true;
                    BaseTradeActivity.this.requestFileList();
                }
            }
            else if (what == 6)
            {
                // 6 applies the popular-product entry once fileEntries is known.
                BaseTradeActivity.this.initSelectionFromFile();
            }
            else if (what == 7)
            {
                // 7 clears the form after an order reply when orders are disabled; one broker id
                // keeps the product text.
                if (!BaseTradeActivity.this.brokerId.equals("TCB"))
                    BaseTradeActivity.this.itemIdView.setText("");
                BaseTradeActivity.this.resetForm();
                BaseTradeActivity.this.resetConfirmButton();
            }
            else if (what == 8)
            {
                // 8 registers quote push for the legs; it waits for legOne and, in multi-leg mode,
                // also for legTwo.
                if (BaseTradeActivity.this.legOne == null)
                    return;
                if (BaseTradeActivity.this.isFutures && BaseTradeActivity.this.legTwo == null)
                    return;
                BaseTradeActivity.this.sendPushRegistration(BaseTradeActivity.this.buildSymbolKey());
            }
            else if (what == 9)
            {
                // 9 runs the submit flow, posted by onConfirmClick after its optional session
                // query.
                BaseTradeActivity.this.submitOrderFlow();
            }
            else if (what == 10)
            {
                // 10 clears the best-five view and the price adapter before a new quote query; 11,
                // 12 and 13 run the page-load hook, the saved-input restore and the alert.
                BaseTradeActivity.this.clearAndResetPrice();
            }
            else if (what == 11)
            {
                BaseTradeActivity.this.onPageLoaded();
            }
            else if (what == 12)
            {
                BaseTradeActivity.this.restoreSavedInputs();
            }
            else if (what == 13)
            {
                BaseTradeActivity.this.showAlertMessage();
            }
        }
    };
    /**
     * Opens the product picker anchored at the product text.
     */
    protected View.OnClickListener itemIdClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            BaseTradeActivity.this.productPopup.showAt(view);
        }
    };
    @SuppressLint("InflateParams")
    protected View.OnClickListener monthClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // A product must be chosen first; the text asks the user to select a product.
            if (BaseTradeActivity.this.currentItem == null)
            {
                BaseTradeActivity.this.postErrorDialog("請選擇商品");
                return;
            }
            // Before the first range reply there is no list to show.
            if (BaseTradeActivity.this.monthItems == null)
                return;
            // When a month is already shown it is copied back into the legs first, so the dialog
            // starts from the current selection.
            if (!BaseTradeActivity.this.monthView.getText().toString().equals(""))
                BaseTradeActivity.this.captureMonthSelection();
            // Rows of this list are built by FutureDateAdapter, whose button handlers write picks
            // straight into legOne and legTwo.
            ListView listView = (ListView) LayoutInflater.from(BaseTradeActivity.this.activity).inflate(LayoutIds.fo_future_date_listview, null);
            final FutureDateAdapter adapter = new FutureDateAdapter(BaseTradeActivity.this.activity, BaseTradeActivity.this.monthItems);
            listView.setAdapter(adapter);
            // Multi-leg mode gets a three-button dialog (confirm, reset, cancel); single mode gets
            // a plain list of dates.
            if (BaseTradeActivity.this.isFutures)
            {
                String name = BaseTradeActivity.this.productName;
                String title = BaseTradeActivity.this.getResources().getString(StringIds.fo_itemlist_title_text1);
                String subtitle = BaseTradeActivity.this.getResources().getString(StringIds.fo_itemlist_title_text2);
                BaseTradeActivity.this.alertDialog = DialogHelper.createDialogWithButtons(BaseTradeActivity.this.activity, title, name, subtitle, listView, "確認", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Confirm is ignored until both legs are locked, so a spread is never
                        // applied with only one leg picked.
                        if (BaseTradeActivity.this.isFutures && (!BaseTradeActivity.this.firstLegLocked || !BaseTradeActivity.this.secondLegLocked))
                            return;
                        // The return value is not used: the adapter's click handlers have already
                        // written the chosen legs into legOne and legTwo.
                        adapter.getSelectedLeg1();
                        BaseTradeActivity.this.refreshMonthViews();
                        // Message 1 queries the quote for the new legs after the views show them.
                        BaseTradeActivity.this.uiHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                    }
                }, "重設", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Reset unlocks both legs and re-enables every button of the dialog.
                        adapter.resetButtons();
                    }
                }, "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        BaseTradeActivity.this.alertDialog.cancel();
                    }
                });
                // Not cancelable, so it closes only through its own buttons.
                BaseTradeActivity.this.alertDialog.setCancelable(false);
            }
            else
            {
                // Single mode lists the display dates of monthItems; the chosen position indexes
                // the same list.
                String[] dates = new String[BaseTradeActivity.this.monthItems.size()];
                for (int i = 0; i < BaseTradeActivity.this.monthItems.size(); i++)
                    dates[i] = BaseTradeActivity.this.monthItems.get(i).date;
                BaseTradeActivity.this.alertDialog = DialogHelper.createListDialog(BaseTradeActivity.this.activity, dates, "請選擇", false, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                    {
                        // The pick writes code and date into legOne and records the position for a
                        // later save and restore.
                        BaseTradeActivity.this.legOne.date = BaseTradeActivity.this.monthItems.get(position).date;
                        BaseTradeActivity.this.legOne.code = BaseTradeActivity.this.monthItems.get(position).code;
                        BaseTradeActivity.this.monthSelectedIndex = position;
                        BaseTradeActivity.this.refreshMonthViews();
                        BaseTradeActivity.this.uiHandler.sendEmptyMessage(1);
                        BaseTradeActivity.this.alertDialog.dismiss();
                    }
                });
            }
            BaseTradeActivity.this.alertDialog.show();
        }
    };
    /**
     * Offers the price types allowed now; the chosen position goes straight to applyPriceMode, so
     * each list must keep limit price at 0, market at 1 and range market at 2.
     */
    protected View.OnClickListener priceSetClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // All three types when the NPRICEFLAG parameter is set, limit only when the product is
            // on the after-hours path, otherwise limit and market. The three arrays are built in
            // onCreate.
            String[] priceTypes = BaseTradeActivity.this.tpParameters.isNPRICEFLAG() ? BaseTradeActivity.this.priceTypesAll
                    : BaseTradeActivity.this.afterhoursFlag.equals("Y") ? BaseTradeActivity.this.priceTypesLimitOnly
                    : BaseTradeActivity.this.priceTypesNoRange;
            BaseTradeActivity.this.alertDialog = DialogHelper.createListDialog(BaseTradeActivity.this.activity, priceTypes, ACCInfo.getText("MSG_FUNC"), false, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    // Position 1 or 2 also hides ROD in applyOtradeVisibility; position 0 shows it
                    // again.
                    BaseTradeActivity.this.applyPriceMode(position);
                    BaseTradeActivity.this.applyOtradeVisibility(position);
                    BaseTradeActivity.this.alertDialog.dismiss();
                }
            });
            BaseTradeActivity.this.alertDialog.show();
        }
    };
    protected RadioGroup.OnCheckedChangeListener modeCheckedListener = new RadioGroup.OnCheckedChangeListener()
    {
        // Last accepted mode, used to undo a switch made before months are loaded.
        private int lastCheckedId = ViewIds.RB_SINGLE;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Switching modes needs the month lists; until the first range reply the check is
            // undone.
            if (BaseTradeActivity.this.monthItems == null)
            {
                group.check(this.lastCheckedId);
                return;
            }
            // The side is cleared here because resetForm below clears the side buttons.
            BaseTradeActivity.this.currentBsMode = "";
            if (checkedId == ViewIds.RB_SINGLE)
            {
                BaseTradeActivity.this.isFutures = false;
                // 8194 is Android's number input class with the decimal flag; the multi-leg branch
                // uses 12290, which adds the signed flag so a minus sign can be typed.
                BaseTradeActivity.this.priceInput.setInputType(8194);
                this.lastCheckedId = checkedId;
                // The optional tmp_layout is hidden in single mode.
                if (BaseTradeActivity.this.rootView.findViewById(ViewIds.tmp_layout) != null)
                    BaseTradeActivity.this.rootView.findViewById(ViewIds.tmp_layout).setVisibility(8);
                // In single mode the background follows the checked first-leg side.
                if (((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy)).isChecked())
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                else if (((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).isChecked())
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                else
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                BaseTradeActivity.this.updateSideUi();
            }
            else if (checkedId == ViewIds.RB_MULT)
            {
                BaseTradeActivity.this.isFutures = true;
                BaseTradeActivity.this.priceInput.setInputType(12290);
                this.lastCheckedId = checkedId;
                BaseTradeActivity.this.updateSideUi();
            }
            // Resetting drops the legs and the quote, so month index 0 is loaded again when a
            // product is shown, which starts a new quote query.
            BaseTradeActivity.this.resetForm();
            BaseTradeActivity.this.updateMonthLayout();
            if (!BaseTradeActivity.this.itemIdView.getText().toString().equals(""))
                BaseTradeActivity.this.updateMonthIndex(0);
        }
    };
    /**
     * First-leg side group. In multi-leg mode a check on the first leg checks the opposite side on
     * the second leg, and currentBsMode and the background then follow the second leg's side; in
     * single mode they follow the checked side.
     */
    protected RadioGroup.OnCheckedChangeListener buySellListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(-6050126);
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(-6050126);
            // Both buttons first take the unchecked text color; the checked one is turned white
            // below.
            if (checkedId == ViewIds.f_rb_buy)
            {
                if (isFutures && BaseTradeActivity.this.group1Enabled)
                {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked())
                    {
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(-1);
                        // group2Enabled is cleared while the second leg is checked, so
                        // buySellListener2 only recolors and does not mirror back into this group.
                        BaseTradeActivity.this.group2Enabled = false;
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(-1);
                        BaseTradeActivity.this.group2Enabled = true;
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                    else
                    {
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                    // The second leg's side, opposite to the first leg.
                    BaseTradeActivity.this.currentBsMode = "S";
                }
                else
                {
                    // Single mode, or a call made while buySellListener2 is mirroring into this
                    // group with group1Enabled cleared.
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked())
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(-1);
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    else
                    {
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                    }
                    BaseTradeActivity.this.currentBsMode = "B";
                }
            }
            else if (checkedId == ViewIds.f_rb_sell)
            {
                if (isFutures && BaseTradeActivity.this.group1Enabled)
                {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked())
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(-1);
                        BaseTradeActivity.this.group2Enabled = false;
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(-1);
                        BaseTradeActivity.this.group2Enabled = true;
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    else
                    {
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    BaseTradeActivity.this.currentBsMode = "B";
                }
                else
                {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked())
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(-1);
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                    else
                    {
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                    }
                    BaseTradeActivity.this.currentBsMode = "S";
                }
            }
            else if (checkedId == -1)
            {
                ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy)).setChecked(false);
                ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).setChecked(false);
                // Checked id -1 comes from clearCheck; side and background are cleared.
                BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                BaseTradeActivity.this.currentBsMode = "";
            }
        }
    };
    /**
     * Second-leg side group; mirrors into the first leg the same way buySellListener mirrors into
     * the second. In multi-leg mode its side sets currentBsMode and the background.
     */
    protected RadioGroup.OnCheckedChangeListener buySellListener2 = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(-6050126);
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(-6050126);
            if (checkedId == ViewIds.f_rb_buy2)
            {
                if (isFutures && BaseTradeActivity.this.group2Enabled)
                {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked())
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(-1);
                        // group1Enabled is cleared so buySellListener handles the mirrored check
                        // without mirroring it back.
                        BaseTradeActivity.this.group1Enabled = false;
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(-1);
                        BaseTradeActivity.this.group1Enabled = true;
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    else
                    {
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    // The mode and background follow this leg, the second.
                    BaseTradeActivity.this.currentBsMode = "B";
                }
                else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked())
                {
                    ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(-1);
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                }
                else
                {
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                }
            }
            else if (checkedId == ViewIds.f_rb_sell2)
            {
                if (isFutures && BaseTradeActivity.this.group2Enabled)
                {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked())
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(-1);
                        BaseTradeActivity.this.group1Enabled = false;
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(-1);
                        BaseTradeActivity.this.group1Enabled = true;
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                    else
                    {
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                    BaseTradeActivity.this.currentBsMode = "S";
                }
                else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked())
                {
                    ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(-1);
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                }
                else
                {
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                }
            }
            else if (checkedId == -1)
            {
                ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(false);
                ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(false);
                // Clearing the second group also clears currentBsMode.
                BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundNone));
                BaseTradeActivity.this.currentBsMode = "";
            }
        }
    };

    /**
     * Applies a default first-leg side code: "1" buy, "2" sell, anything else none. The checks
     * made for "1" and "2" also run buySellListener.
     */
    private void applyBsState(String side)
    {
        RadioButton buyButton = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
        RadioButton sellButton = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);
        switch (side)
        {
        // For no side the listener is detached while clearing, so it does not run for the -1 id,
        // then reattached.
        default:
            this.buySellGroup.setOnCheckedChangeListener(null);
            this.buySellGroup.clearCheck();
            this.buySellGroup.setOnCheckedChangeListener(this.buySellListener);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundNone));
            break;
        case "1":
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundBuy));
            break;
        case "2":
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundSell));
        }
    }

    /**
     * Adds one message line built from a text key and an argument, with a newline before it unless
     * the buffer is empty.
     */
    private StringBuffer appendLineWithArgs(StringBuffer buffer, String key, String argument)
    {
        if (buffer.length() > 0)
            buffer.append("\n");
        buffer.append(ACCInfo.getTextJoined(key, argument));
        return buffer;
    }

    /**
     * Answers whether an order-safety rule blocks the form. Type 17 limits the volume: limit "10"
     * with volume "12" gives true, while limit "0" or an empty volume means no check. Type 18 with
     * setting "0" blocks market price, true when the price text is 市價 (market). Other cases, or
     * settings not loaded, give false.
     */
    private boolean exceedsLimit(int type)
    {
        if ((this.accountInfo != null) && this.accountInfo.isLoaded())
        {
            if (type == 17)
            {
                if (this.accountInfo.isFeatureEnabled(type))
                {
                    String volume = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();
                    if (!volume.equals(""))
                    {
                        String limit = this.accountInfo.getSettingWithDefault(type, "0");
                        if (!limit.equals("0"))
                            return Integer.parseInt(volume) > Integer.parseInt(limit);
                    }
                }
            }
            else if (type == 18 && this.accountInfo.isFeatureEnabled(type) && this.accountInfo.getSettingValue(type).equals("0"))
            {
                return ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString().equals("市價");
            }
        }
        return false;
    }

    @Override
    public int getOrderPageId()
    {
        return 1;
    }

    /**
     * Applies the popular-product entry to the price type. In single mode field 1 "Y" marks the
     * after-hours path and forces limit price; in multi-leg mode limit price is always forced. The
     * product's own entry wins over "FITEM", and one of the two must exist.
     */
    protected void initSelectionFromFile()
    {
        String value = this.fileMap.get(this.productCode);
        if (value == null)
            value = this.fileMap.get("FITEM");
        if (!this.isFutures)
        {
            if (value.split(",")[1].equals("Y"))
            {
                this.afterhoursFlag = "Y";
                applyPriceMode(0);
                applyOtradeVisibility(0);
            }
            else
            {
                this.afterhoursFlag = "N";
            }
        }
        else
        {
            applyPriceMode(0);
            applyOtradeVisibility(0);
        }
    }

    /**
     * The three account buttons appear only when the account-button option is on; each opens the
     * account dialog at its own item of the "FOLIST" group, with this page as callback.
     */
    protected void setupAccountButtons()
    {
        if (this.accInfo.isAccountButtonEnabled())
        {
            this.rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(0);
            this.rootView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AccountDialog.create((IFunction) activity).setCallback(BaseTradeActivity.this).openAccountItem("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            this.rootView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AccountDialog.create((IFunction) activity).setCallback(BaseTradeActivity.this).openAccountItem("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            this.rootView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AccountDialog.create((IFunction) activity).setCallback(BaseTradeActivity.this).openAccountItem("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    /**
     * Decides whether the product and month call for the illiquid-product warning in
     * submitOrderFlow. The threshold is field 0 of the product's fileMap entry or of "FITEM". For
     * codes containing "MTX" it grows by one per plain month entry (three-character code without
     * "/"). Example: threshold 2 and monthIndex 2 give true; in multi-leg mode monthIndex 0 and
     * monthIndex2 1 give 0+1+1 = 2, also true.
     */
    protected boolean hasEnoughMargin()
    {
        String value = this.fileMap.get(this.productCode);
        String limitText = (value == null ? this.fileMap.get("FITEM") : value).split(",")[0];
        int limit = Integer.parseInt(limitText);
        STKItem item = this.currentItem;
        if (item != null && item.code.contains("MTX"))
        {
            for (int i = 0; i < this.monthItems.size(); i++)
            {
                if (this.monthItems.get(i).code.length() == 3 && !this.monthItems.get(i).code.contains("/"))
                    limit++;
            }
        }
        if (this.monthIndex >= limit)
            return true;
        // A threshold text of "9" gives true whatever the month.
        if (limitText.equals("9"))
            return true;
        return this.isFutures && this.monthIndex + this.monthIndex2 + 1 >= limit;
    }

    /**
     * Hook run after a mode switch; empty on this page.
     */
    protected void updateSideUi()
    {
    }

    /**
     * Copies the form into fields, then into the bundle under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        this.savedPrice = this.priceInput.getText().toString();
        this.savedVolume = this.quantityInput.getText().toString();
        this.orcnIndex = getOrcnIndex();
        this.savedPriceType = this.priceTypeIndex;
        // The month views may be null before bindViews; their tags hold the month codes.
        if (this.monthView != null)
        {
            this.savedMonthText = this.monthView.getText().toString();
            if (this.monthView.getTag() != null)
            {
                this.monthTag = this.monthView.getTag().toString();
            }
        }
        if (this.month2View != null)
        {
            this.month2Text = this.month2View.getText().toString();
            if (this.month2View.getTag() != null)
            {
                this.month2Tag = this.month2View.getTag().toString();
            }
        }

        bundle.putString("IDCODE", this.stockText);
        bundle.putInt("selectedProductIndex", this.productIndex);
        bundle.putString("saveMonthText", this.monthView.getText().toString());
        bundle.putInt("selectMonthIndex", this.monthSelectedIndex);
        bundle.putBoolean("ACCOUNTS", this.loadOnStart);
        bundle.putString("savedOrderPrice", this.savedPrice);
        bundle.putInt("savedPriceType", this.priceTypeIndex);
        bundle.putString("currentBSMode", this.currentBsMode);

        bundle.putString("orderVolume", this.savedVolume);
        bundle.putBoolean("isMult", this.isFutures);
        bundle.putInt("ORCN", this.orcnIndex);

        // Writes "saveMonthText" again with savedMonthText; this later value is the one kept.
        bundle.putString("saveMonthText", this.savedMonthText);
        bundle.putString("saveMonthTag", this.monthTag);
        bundle.putString("saveMonth2Text", this.month2Text);
        bundle.putString("saveMonth2Tag", this.month2Tag);
    }

    /**
     * Confirm dialog for the order. OK stores the product code for other pages and, unless
     * TradeUtility reports itself available, starts the password path; cancel and the back key
     * re-enable the confirm button. The dialog is created with a buy flag taken from the second
     * leg's side when it is set, else from the first leg's.
     */
    protected void showConfirmDialog(View view)
    {
        (this.alertDialog = (CustomDialog) DialogHelper.builder(this.activity).setContentView(view).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getText("ORDER_OK"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                STKItem item = BaseTradeActivity.this.currentItem;
                if (item != null && !TextUtils.isEmpty(item.code))
                {
                    String code = BaseTradeActivity.this.currentItem.code;
                    if (BaseTradeActivity.this.standardOrder)
                        ((IFunction) BaseTradeActivity.this.activity).setTexts("ORDER_FO", "stk_id", code);
                    else
                        ((IFunction) BaseTradeActivity.this.activity).setTexts("ORDER_FOO", "stk_id", code);
                }
                // Set before the checks below so a later tap can submit again.
                BaseTradeActivity.this.submitReady = true;
                TradeUtility.getInstance();
                if (TradeUtility.isAvailable())
                {
                    BaseTradeActivity.this.resetConfirmButton();
                    return;
                }
                // cancelling set here marks an order in progress; buildAndSendOrder clears it on a
                // signing error, and sendOrderRequest sends only while it is true.
                if (!BaseTradeActivity.this.cancelling)
                {
                    BaseTradeActivity.this.cancelling = true;
                    OrderSafetySetting settings = BaseTradeActivity.this.accountInfo;
                    // Password path: safety feature 14 asks for the order password; login mode 1
                    // uses a stored trade password or asks for it; a non-zero order mode asks for
                    // the transaction password; otherwise the order goes straight on.
                    if (settings != null && settings.isFeatureEnabled(14))
                    {
                        BaseTradeActivity.this.checkOrderPassword();
                    }
                    else if (BaseTradeActivity.this.tpParameters.getLoginMode() == 1)
                    {
                        String key = PrefStore.getPref("HideTradeDialog", BaseTradeActivity.this.userGroup.getUserInfo().getDecodedId());
                        // A stored "HideTradeDialog" entry means the trade password is stored
                        // under "TWPD"; it is decoded into the trade unit and the dialog is
                        // skipped.
                        if (CertificateUtils.loadCertBytes(BaseTradeActivity.this.activity, key) != null)
                        {
                            byte[] saved = CertificateUtils.loadCertBytes(BaseTradeActivity.this.activity, PrefStore.getPref("TWPD", BaseTradeActivity.this.userGroup.getUserInfo().getDecodedId()));
                            BaseTradeActivity.this.tradeInfo.setTradeUnit(FileStorage.decodeUtf8Trimmed(saved));
                            BaseTradeActivity.this.onTradeReady();
                        }
                        else
                        {
                            BaseTradeActivity.this.showTradePasswordDialog();
                        }
                    }
                    else if (BaseTradeActivity.this.tpParameters.getOrderMode() != 0)
                    {
                        BaseTradeActivity.this.showTransactionPasswordDialog();
                    }
                    else
                    {
                        BaseTradeActivity.this.onTradeReady();
                    }
                }
            }
        }).setNegativeButton(this.labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                BaseTradeActivity.this.resetConfirmButton();
                BaseTradeActivity.this.submitReady = true;
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Key code 4 is KEYCODE_BACK; returning false lets the dialog handle the key as
                // usual.
                if (keyCode == 4)
                {
                    BaseTradeActivity.this.resetConfirmButton();
                    BaseTradeActivity.this.submitReady = true;
                }
                return false;
            }
        }).create(true, (this.tradeInfo.getSide2().equals("") ? this.tradeInfo.getSide() : this.tradeInfo.getSide2()).trim().equals("B"))).show();
    }

    /**
     * Looks key up in fileLines, each line "key=value", and returns the text after the first '='
     * of the first line whose key matches exactly; with no match it returns key unchanged.
     * Example: line "A=B" with key "A" gives "B". A null key shows the no-data message and returns
     * null. Every line must contain '='.
     */
    protected String resolveFileValue(String key)
    {
        if (key == null)
        {
            postErrorDialog(ACCInfo.getText("FO_NO_DATA"));
        }
        else
        {
            for (String line : this.fileLines)
            {
                if (line.substring(0, line.indexOf("=")).equals(key))
                    return line.substring(line.indexOf("=") + 1, line.length());
            }
        }
        return key;
    }

    /**
     * After a bundle restore the product list is rebuilt and the saved product is queried again,
     * or product 0 when no symbol was saved; hasRestored marks the second case.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (this.restorePending)
        {
            loadMonthCodes();
            if (TextUtils.isEmpty(this.stockText))
            {
                loadStockAt(0);
            }
            else
            {
                this.hasRestored = true;
                loadStockAt(this.productIndex);
            }
            this.restorePending = false;
        }
    }

    /**
     * Hands the tick list to uiHandler as message 99, so the list is updated on the main thread
     * whatever thread calls this.
     */
    @Override
    protected void onTickListUpdated(ArrayList<String[]> data)
    {
        Message message = new Message();
        message.what = 99;
        message.obj = data;
        this.uiHandler.sendMessage(message);
    }

    /**
     * Subscribes the symbol on channel "P" and adds pushListener only when it is not registered
     * yet, so it is never added twice.
     */
    protected void sendPushRegistration(String symbol)
    {
        PublishTelegram.getInstance().sendStocksByList("P", symbol);
        if (!NetworkManager.getInstance().containsPushListener(this.pushListener))
            NetworkManager.getInstance().addPushListener(this.pushListener);
    }

    /**
     * Opposite of isPriceValid: false, with the price alert shown, when the text is empty, not a
     * plain number, contains a limit-up or limit-down word, or when no quote is loaded.
     */
    protected boolean checkPriceText(CharSequence text)
    {
        boolean valid = !isPriceValid(text.toString());
        if (!valid)
            postErrorDialog(ACCInfo.getTextJoined("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        return valid;
    }

    /** Takes isPriceValid's answer, true when the price needs the alert: shows the alert and answers false then. */
    protected boolean validateInputFlag(boolean needsAlert)
    {
        if (needsAlert)
            postErrorDialog(ACCInfo.getTextJoined("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        return !needsAlert;
    }

    /**
     * Takes a prefill array (the tradeAccounts layout) and restarts the screen with it: the form
     * is reset, a copy becomes tradeAccounts, quantity comes from index 10, and loadStockAt finds
     * the product from index 1. A non-empty index 3 (second month) selects multi-leg mode, and
     * index 0 picks the shown order-type button with that tag, else the first button.
     */
    @Override
    protected void onBestFiveUpdated(String[] data)
    {
        resetForm();
        this.currentItem = null;
        // A clone, so later edits to tradeAccounts do not reach the caller's array.
        String[] copy = this.tradeAccounts = data.clone();
        this.showHint = true;
        this.loadOnStart = true;
        this.quantityInput.setText(copy[10]);
        // Push for the old product stops before the new one is loaded.
        if (NetworkManager.getInstance().containsPushListener(this.pushListener))
            NetworkManager.getInstance().removePushListener(this.pushListener);
        loadMonthCodes();
        loadStockAt(0);
        if (this.showHint)
        {
            if (!this.tradeAccounts[3].equals(""))
            {
                this.isFutures = true;
                this.modeGroup.check(ViewIds.RB_MULT);
                this.priceInput.setInputType(12290);
                updateMonthLayout();
            }
            else
            {
                this.isFutures = false;
                this.modeGroup.check(ViewIds.RB_SINGLE);
                updateMonthLayout();
            }
            if (this.loadOnStart)
            {
                boolean checked = false;
                for (RadioButton button : this.otradeButtons)
                {
                    if (button.isShown() && button.getTag().equals(this.tradeAccounts[0]))
                    {
                        button.setChecked(true);
                        checked = true;
                        break;
                    }
                }
                if (!checked)
                    this.otradeButtons[0].setChecked(true);
            }
        }
        this.restoreDone = true;
    }

    /**
     * Fills the signing fields of tradeInfo. With a CA needed, a saved account signs the raw data
     * from buildRawData; otherwise OrderParams is filled from the form and account,
     * OrderRequestBuilder turns it into the text to sign and the raw text, and the signature is
     * stored. Without a CA only raw data is set, and only for a saved account. A signing exception
     * sets processing and clears cancelling, which sendOrderRequest reports as a signing failure.
     */
    public void buildAndSendOrder()
    {
        // Nothing is filled while signing is disabled.
        if (isSignDisabled())
            return;
        UserDetailInfo detail = this.userInfo.getFuturesDetail();
        boolean needCa = detail.isNeedCA();
        // The bypass option forces the CA path on.
        if (this.accInfo.isCaCheckBypassed())
            needCa = true;
        String caId;
        // Certificates are looked up by the CA personal id, or by the decoded user id when that is
        // empty.
        if (TextUtils.isEmpty(detail.getCaPersonalId()))
            caId = getUserInfo().getDecodedId();
        else
            caId = detail.getCaPersonalId();
        if (needCa)
        {
            if (this.tpParameters.getSavedAccount() != null && !this.tpParameters.getSavedAccount().isEmpty())
            {
                String raw = buildRawData(1, this.tpParameters.getRAWFO());
                this.tradeInfo.setCertSerial(CertSignFacade.getCertSerial(this.activity, this.brokerId, caId));
                this.tradeInfo.setCertSubject(CertSignFacade.getCertSubject(this.activity, this.brokerId, caId));
                this.tradeInfo.setOu(CertHelper.getOu(this.activity, this.brokerId, caId));
                // A non-zero sign mode appends a NUL character to the data before it is signed.
                String data = this.tpParameters.getSignMode() != 0 ? raw + '\0' : raw;
                String signSource = app.util.BaseFragment.decodeSingle(this.tradeInfo, data);
                CertHelper.updateOldCaFlag(this.activity, this.brokerId, caId);
                try
                {
                    // The last argument is true when the trade type is 1.
                    this.tradeInfo.setSignedData(CertSignFacade.signData(this.activity, this.brokerId, caId, signSource, this.tpParameters.getTradeType() == 1));
                }
                catch (Exception e)
                {
                    this.processing = true;
                    this.cancelling = false;
                }
            }
            else
            {
                // Order fields for the request builder; broker-specific fields are set only for
                // the broker ids tested below.
                OrderParams order = new OrderParams();
                order.setAccountNo(detail.getAccountNo());
                order.setBranchCode(detail.getBranchCode());
                order.setOrderCondition(this.tradeInfo.getOrderCondition());
                order.setType(this.userInfo.getFuturesDetail().getType());
                order.setExpireDate(this.userInfo.getFuturesDetail().getExpireDateRaw());
                order.setTimeInForce(this.userInfo.getFuturesDetail().getCmaType());
                order.setUserId(this.userInfo.getDecodedId());
                order.setTradeType(this.userInfo.getFuturesDetail().getFTemp());
                order.setIp(this.userInfo.getIp());
                order.setPageIndex(1);
                // For one broker, when the order has no code list, the market code is mapped
                // through resolveFileValue once fileLines has arrived, and the mapped value is
                // also written back into tradeInfo.
                if (this.brokerId.equals("CSC") && (this.tradeInfo.getCodeList() == null || this.tradeInfo.getCodeList().equals("")))
                {
                    if (this.fileLines != null)
                    {
                        String marketCode = resolveFileValue(this.tradeInfo.getMarketCode());
                        this.tradeInfo.setMarketCode(marketCode);
                        order.setProductCode(marketCode);
                    }
                    else
                    {
                        order.setProductCode(this.tradeInfo.getMarketCode());
                    }
                }
                else
                {
                    order.setProductCode(this.tradeInfo.getMarketCode());
                }
                order.setIdCode(this.stockText);
                order.setConfirmed(false);
                order.setBuySell(this.tradeInfo.getSide());
                order.setSettlementMonth(this.tradeInfo.getMonthCode());
                order.setCodeList(this.tradeInfo.getCodeList());
                order.setPrice(this.tradeInfo.getOrderPrice());
                order.setOffsetBuySell(this.tradeInfo.getSide2());
                order.setOffsetSettlementMonth(this.tradeInfo.getMonth2Code());
                // A spread order is marked by a non-empty spread type.
                order.setSpreadFlag(!TextUtils.isEmpty(this.tradeInfo.getSpreadType()));
                order.setVolume(this.tradeInfo.getVolume());
                // Replaces the time in force set from the account above; this value from the form
                // is the one sent.
                order.setTimeInForce(this.tradeInfo.getTimeInForceCode());
                order.setQuantity(this.tradeInfo.getQuantity());
                order.setOrderTime(this.tradeInfo.getOrderTime());
                order.setOtradeCode(getOtradeType());
                // The local order time is stamped here, using the 24-hour "HH" field.
                order.setTimestamp(PhoneDialer.format("yyyyMMddHHmmss"));
                // Multi-leg mode sends order mode "2".
                if (this.isFutures)
                    order.setOrderMode("2");
                if (this.brokerId.equals("TCS"))
                    order.setENumber(this.userInfo.getFuturesDetail().getENumber());
                if (this.brokerId.equals("MLS"))
                {
                    if (this.isFutures)
                        order.setMultiFlag(true);
                    order.setPassword(this.userInfo.getPassword());
                }
                order.setAfterHours(this.tradeInfo.afterHoursFlag);
                // OrderRequestBuilder.currentOrder is shared state that buildRequests reads, so it has to be
                // assigned before the call on the next line.
                OrderRequestBuilder.currentOrder = order;
                // signData[0] is the text to sign and signData[1] the raw text; both branches
                // below use them that way.
                String[] signData = OrderRequestBuilder.buildRequests(this.activity, this.brokerId, "4", AppConfigHelper.getTimeMargin());
                Base64Codec codec = new Base64Codec();
                // This broker signs with the decoded user id, stores the certificate subject in
                // the serial field and the serial as cert id, and base64-encodes signData[1] as
                // raw data; other brokers sign with caId.
                if (this.brokerId.equals("DCN"))
                {
                    this.tpParameters.setMarket(0);
                    this.tradeInfo.setCertSerial(CertSignFacade.getCertSubject(this.activity, this.brokerId, getUserInfo().getDecodedId()));
                    this.tradeInfo.setCertId(CertSignFacade.getCertSerial(this.activity, this.brokerId, getUserInfo().getDecodedId()));
                    this.tradeInfo.setCertSubject(CertSignFacade.getCertSubject(this.activity, this.brokerId, getUserInfo().getDecodedId()));
                    this.tradeInfo.setOu(CertHelper.getOu(this.activity, this.brokerId, this.userInfo.getDecodedId()));
                    this.tradeInfo.setRawData(codec.encode(FileStorage.getUtf8Bytes(signData[1])));
                    CertHelper.updateOldCaFlag(this.activity, this.brokerId, getUserInfo().getDecodedId());
                    try
                    {
                        this.tradeInfo.setSignedData(CertSignFacade.signData(this.activity, this.brokerId, getUserInfo().getDecodedId(), signData[0], this.tpParameters.getTradeType() == 1));
                    }
                    catch (Exception e)
                    {
                        this.processing = true;
                        this.cancelling = false;
                    }
                }
                else
                {
                    this.tradeInfo.setCertSerial(CertSignFacade.getCertSerial(this.activity, this.brokerId, caId));
                    this.tradeInfo.setCertSubject(CertSignFacade.getCertSubject(this.activity, this.brokerId, caId));
                    this.tradeInfo.setOu(CertHelper.getOu(this.activity, this.brokerId, caId));
                    // The text to sign is replaced by what applyRawDecode derives from tradeInfo
                    // and signData before signing.
                    signData[0] = app.util.BaseFragment.applyRawDecode(this.tradeInfo, signData);
                    CertHelper.updateOldCaFlag(this.activity, this.brokerId, caId);
                    try
                    {
                        this.tradeInfo.setSignedData(CertSignFacade.signData(this.activity, this.brokerId, caId, signData[0], this.tpParameters.getTradeType() == 1));
                    }
                    catch (Exception e)
                    {
                        this.processing = true;
                        this.cancelling = false;
                    }
                }
            }
        }
        else if (this.tpParameters.getSavedAccount() != null && !this.tpParameters.getSavedAccount().isEmpty())
        {
            // Without a CA the raw data carries the configured signature instead of a certificate
            // signature.
            String raw = buildRawData(1, this.tpParameters.getRAWFO());
            this.tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(raw));
        }
    }

    /**
     * Sends the order telegram while an order is in progress (cancelling) and tradeInfo still
     * holds a quantity; otherwise shows a failure, the signing-failure text when processing was
     * set.
     */
    protected void sendOrderRequest()
    {
        if (this.cancelling && !this.tradeInfo.getQuantity().equals(""))
        {
            // The key falls back to the first user's key.
            if (TextUtils.isEmpty(this.userInfo.getKey()))
                this.userInfo.setKey(this.userGroup.getUserAt(0).getKey());
            // the stop and touch pages (FoStopOrderBase) send W1012, the order with its trigger price
            String telegram = this instanceof FoStopOrderBase ? TradeRequestBuilder.buildW1012Request(this.userInfo, this.tradeInfo,
                    CommonInfo.buildKey(), PhoneInfo.imei, AppConfigHelper.getTimeMargin(), "G:" + this.brokerId)
                    : OrderTelegram.build(this.userInfo, this.tradeInfo, CommonInfo.getPlatformCode(), PhoneInfo.imei,
                    AppConfigHelper.getTimeMargin(), "G:" + this.brokerId);
            // The quantity is cleared once the telegram is built, so a second call for the same
            // order falls into the failure branch instead of sending twice.
            this.tradeInfo.setQuantity("");
            // The reply arrives in onMessage; selectedIndex keeps the request id.
            this.selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", this.accInfo.getBrokerCode(), telegram, this);
        }
        else
        {
            // Texts: "Order process failed, please check that your order conditions are correct"
            // and, when processing is set, "Order process failed, signature error".
            String failed = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            postErrorDialog(this.processing ? com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : failed);
            resetConfirmButton();
            dismissProgress();
        }
    }

    /**
     * Runs once the password step succeeds: shows progress, disables confirm, signs, then refuses
     * to send when the user password is empty.
     */
    @Override
    public void onTradeReady()
    {
        postProgress(ACCInfo.getText("ORDER_PROCESSING"));
        this.confirmButton.setEnabled(false);
        buildAndSendOrder();
        // An empty password stops here with a toast, after signing has already run.
        if (this.userInfo.getPassword().equals(""))
        {
            ToastUtil.show(this.activity, ACCInfo.getText("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendOrderRequest();
    }

    protected void applyDefaultOrcn()
    {
        // Setting 7 holds the default time-in-force index passed to selectOrcn.
        if (this.accountInfo != null)
            selectOrcn(this.accountInfo.getSetting7Index());
    }

    protected void onBeforeSubmit()
    {
    }

    @Override
    public BaseTrade.PageOrderType getOrderType()
    {
        return BaseTrade.PageOrderType.Futures;
    }

    @SuppressLint("InflateParams")
    protected void onPageLoaded()
    {
    }

    /**
     * Sets the price from the current quote. With account settings, multi-leg mode uses the last
     * deal or, when empty, yesterday's close, and single mode uses tradeUtility.buildMessage over
     * deal, buy, sell and close; without them setDefaultPrice chooses. A deal price handed over in
     * tpParameters overrides all of these once and is then cleared.
     */
    protected void fillPriceFromStock()
    {
        if (this.currentItem != null)
        {
            // The deal price goes in first; the branches below may replace it.
            this.priceInput.setText(this.currentItem.deal);
            if (this.accountInfo != null)
            {
                if (this.currentItem != null)
                {
                    if (this.isFutures)
                    {
                        String deal = this.currentItem.deal;
                        if (deal != null && !deal.equals(""))
                            this.priceInput.setText(deal);
                        else
                            this.priceInput.setText(this.currentItem.yClose);
                    }
                    else
                    {
                        this.priceInput.setText(this.tradeUtility.buildMessage(this.currentItem.deal, this.currentItem.buy, this.currentItem.sell, this.currentItem.yClose, this.accountInfo));
                    }
                }
                else
                {
                    this.priceInput.setText("");
                }
            }
            else
            {
                setDefaultPrice(this.priceInput, this.currentItem);
            }
            if (this.tpParameters.getDeal() != null && !this.tpParameters.getDeal().equals(""))
            {
                this.priceInput.setText(this.tpParameters.getDeal());
                this.tpParameters.setDeal("");
            }
            // After the price is set: currency label, best-five view and input hook, then
            // refreshWatcher is attached to follow later edits.
            updateCurrencyLabel();
            refreshBestFive();
            onInputChanged();
            this.priceInput.addTextChangedListener(this.refreshWatcher);
        }
    }

    protected StringBuffer appendLine(StringBuffer buffer, String key)
    {
        if (buffer.length() > 0)
            buffer.append("\n");
        buffer.append(ACCInfo.getText(key));
        return buffer;
    }

    /**
     * Reverse of getOrcnIndex: 0 ROD, 1 IOC, 2 FOK; any other value leaves the group as it is.
     */
    protected void selectOrcn(int index)
    {
        if (index == 0)
            this.orcnGroup.check(ViewIds.f_rb_rod);
        else if (index == 1)
            this.orcnGroup.check(ViewIds.f_rb_ioc);
        else if (index == 2)
            this.orcnGroup.check(ViewIds.f_rb_fok);
    }

    /**
     * Shows the currency name in brackets, with the code as tag, when bit 0x400 of productStatus
     * is set and both currency fields are non-empty; otherwise hides a shown label. productStatus
     * must parse as a long.
     */
    protected void updateCurrencyLabel()
    {
        TextView currencyView = (TextView) this.rootView.findViewById(ViewIds.tv_curr);
        if (currencyView != null && this.currentItem != null && !TextUtils.isEmpty(this.currentItem.productStatus))
        {
            if ((Long.parseLong(this.currentItem.productStatus) & 0x400L) > 0L)
            {
                String currencyCode = this.currentItem.currencyCode;
                String currencyName = this.currentItem.currencyName;
                // Missing currency fields leave the label as it is.
                if (currencyCode == null || currencyName == null)
                    return;
                if (!currencyCode.equals("") && !currencyName.equals(""))
                {
                    currencyView.setVisibility(0);
                    currencyView.setText("(" + currencyName + ")");
                    currencyView.setTag(currencyCode);
                    this.currencyVisible = true;
                }
            }
            else if (currencyView.getVisibility() == 0)
            {
                currencyView.setVisibility(8);
                this.currencyVisible = false;
            }
        }
    }

    /**
     * True when the price should raise the price alert: empty, not a plain decimal (optional
     * minus, digits, optional fraction), or containing 漲停 or 跌停; also true when no quote is
     * loaded. Example: "12.5" gives false, while "12." and "abc" give true.
     */
    protected boolean isPriceValid(String price)
    {
        if (this.currentItem == null)
            return true;
        return price.equals("") || !price.matches("^[-]?\\d+(\\.\\d+)?$") || price.contains("漲停") || price.contains("跌停");
    }

    /**
     * Collects form errors as lines. A missing side returns at once with only that line; otherwise
     * product, price and quantity are each checked and every failing line is added. Limit-up and
     * limit-down price words are replaced by the quote's prices before the price checks.
     */
    protected StringBuffer validateOrderForm(View view)
    {
        StringBuffer buffer = new StringBuffer();
        if (!this.isFutures)
        {
            if (!((RadioButton) view.findViewById(ViewIds.f_rb_buy)).isChecked() && !((RadioButton) view.findViewById(ViewIds.f_rb_sell)).isChecked())
                return buffer.append(ACCInfo.getText("FO_BS_W"));
        }
        else
        {
            if (!((RadioButton) view.findViewById(ViewIds.f_rb_buy)).isChecked() && !((RadioButton) view.findViewById(ViewIds.f_rb_sell)).isChecked())
                return buffer.append(ACCInfo.getText("FO_BS_W"));
            if (!((RadioButton) view.findViewById(ViewIds.f_rb_buy2)).isChecked() && !((RadioButton) view.findViewById(ViewIds.f_rb_sell2)).isChecked())
                return buffer.append(ACCInfo.getText("FO_BS_W"));
        }
        // No product has been chosen.
        if (this.productCode.equals(""))
        {
            if (buffer.length() > 0)
                buffer.append("\n");
            buffer.append(ACCInfo.getText("FUTURES_IDCODE_EMPTY"));
        }
        String price;
        if (this.priceInput.getText().toString().equals("漲停價"))
            price = this.currentItem.upPrice;
        else if (this.priceInput.getText().toString().equals("跌停價"))
            price = this.currentItem.downPrice;
        else
            price = this.priceInput.getText().toString();
        if (price.equals(""))
        {
            buffer = appendLine(buffer, "FO_P_EMPTY");
        }
        else if (price.equals("市價"))
        {
            // Market price is checked against safety rule 18.
            if (exceedsLimit(18))
                appendLine(buffer, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
        }
        else if (this.priceTypeIndex == 0)
        {
            // In limit mode the price must match PriceFormat.PATTERN and then be a plain number.
            if (!price.matches(PriceFormat.PATTERN))
                appendLine(buffer, "FO_P_FORMAT_ERROR");
            else if (!price.matches("^[-]?\\d+(\\.\\d+)?$"))
                appendLine(buffer, "FO_P_EMPTY");
        }

        // Quantity: empty, below 1, or above safety rule 17, whose limit is shown in the message;
        // a non-empty quantity must be digits for Integer.parseInt.
        String volume = ((TextView) view.findViewById(ViewIds.ET_VOL)).getText().toString();
        if (volume.equals(""))
            buffer = appendLine(buffer, "FO_Q_EMPTY");
        else if (Integer.parseInt(volume) < 1)
            buffer = appendLine(buffer, "FO_Q_IS_ZERO");
        else if (Integer.parseInt(volume) > 0)
        {
            if (exceedsLimit(17))
                appendLineWithArgs(buffer, "ORDERSAFTY_UNIT_OVER_RESTRICT", this.accountInfo.getSettingWithDefault(17, "?"));
        }
        else
            appendLine(buffer, "FO_Q_IS_ZERO");
        return buffer;
    }

    @Override
    public void setupViews()
    {
        super.setupViews();
        // The trading-time selector starts hidden; PriceSetter shows it again for a product that
        // uses the starred symbol.
        showTradingTimeSelector(this.rootView, false);
    }

    /**
     * Validates a typed price only in limit mode with a quote loaded; an empty field counts as
     * valid, and other modes give false.
     */
    protected boolean isPriceEditValid()
    {
        if (this.priceTypeIndex == 0 && this.currentItem != null)
        {
            if (TextUtils.isEmpty(this.priceInput.getText().toString()))
                return true;
            return validateInput(this.priceInput.getText().toString());
        }
        return false;
    }

    protected void clearAndResetPrice()
    {
        clearBestFive();
        resetPriceAdapter();
    }

    /**
     * Puts the form back to defaults for a new product or mode: push stops, limit price, no quote,
     * no legs, empty months and price, default time in force and quantity (from account settings,
     * else ROD and 1), no side, neutral background, cleared best-five and price buttons.
     */
    protected void resetForm()
    {
        if (NetworkManager.getInstance().containsPushListener(this.pushListener))
            NetworkManager.getInstance().removePushListener(this.pushListener);
        applyPriceMode(0);
        applyOtradeVisibility(0);
        this.currentItem = null;
        // One broker keeps a fresh empty leg instead of null.
        if (this.brokerId.equals("TCB"))
            this.legOne = new LegInfo();
        else
            this.legOne = null;
        this.monthView.setText("");
        this.monthView.setTag("");
        this.priceInput.setText("");
        if (this.isFutures)
        {
            this.month2View.setText("");
            this.month2View.setTag("");
        }
        if (this.accountInfo != null)
        {
            applyDefaultOrcn();
            this.otradeGroup.check(ViewIds.f_rb_otrade1);
            this.quantityInput.setText(this.accountInfo.getSetting10());
        }
        else
        {
            this.otradeGroup.check(ViewIds.f_rb_otrade1);
            ((RadioButton) this.rootView.findViewById(ViewIds.f_rb_rod)).setChecked(true);
            this.quantityInput.setText("1");
        }
        // Listeners are detached while clearing so the -1 callback does not touch currentBsMode or
        // the background; they are reattached afterwards.
        this.buySellGroup.setOnCheckedChangeListener(null);
        this.buySellGroup.clearCheck();
        this.buySellGroup.setOnCheckedChangeListener(this.buySellListener);
        ((RadioButton) this.rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(-6050126);
        ((RadioButton) this.rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(-6050126);
        if (this.buySellGroup2 != null)
        {
            this.buySellGroup2.setOnCheckedChangeListener(null);
            this.buySellGroup2.clearCheck();
            this.buySellGroup2.setOnCheckedChangeListener(this.buySellListener2);
            ((RadioButton) this.rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(-6050126);
            ((RadioButton) this.rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(-6050126);
        }
        this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundNone));
        clearAndResetPrice();
        checkTradingTimeNormal();
        updatePriceButtons(true);
    }

    /**
     * Handles telegrams sent with this page as listener: order replies, file downloads and quote
     * queries. A failed reply shows its message and re-enables confirm, or clears the form when
     * orders are disabled.
     */
    @Override
    public void onMessage(TelegramResponse response)
    {
        if (response.errorCode == 0 && response.resultCode == 0)
        {
            TPTelegramData telegramData = TelegramFactory.createTelegram(this.activity, response);
            switch (telegramData.funcID)
            {
                // Order reply: the result goes to the account-result view when that menu is on,
                // else its message or the done text is shown.
                case "W1011":
                case "W1012":
                {
                    AccountsObject accounts = (AccountsObject) telegramData.tp;
                    if (this.accInfo.isAccountTradeMenu())
                        postAccountResult(accounts);
                    else if (accounts != null && accounts.getMsg() != null)
                        postErrorDialog(accounts.getMsg());
                    else
                        postErrorDialog(ACCInfo.getText("FO_DONE"));
                    // With orders disabled the form is cleared through message 7; otherwise
                    // confirm is re-enabled.
                    if (isOrderDisabled())
                    {
                        this.uiHandler.sendEmptyMessage(7);
                        break;
                    }
                    resetConfirmButton();
                    break;
                }
                // File reply; the packet header yields the data bytes, read as UTF-8.
                case "GETFILE":
                {
                    Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
                    if (bundle != null)
                    {
                        String content = AppConfigHelper.readUtf8(bundle.getByteArray("DATA"));
                        // The same GETFILE reply type carries two files. The popular-product file
                        // is parsed into fileMap as key=value lines. Any other file is kept as raw
                        // lines in fileLines for resolveFileValue. A line without "=" is skipped.
                        if (this.fileRequested && this.accInfo.isFoPopular())
                        {
                            String[] lines = content.split("\r\n");
                            this.fileEntries = lines;
                            for (String line : lines)
                            {
                                String[] pair = line.split("=");
                                if (pair.length < 2)
                                    continue;
                                String key = pair[0];
                                String value = pair[1];
                                this.fileMap.put(key, value);
                            }
                            this.fileRequested = false;
                            break;
                        }
                        // A GETFILE reply not claimed above is kept as fileLines.
                        this.fileLines = content.split("\r\n");
                    }
                    break;
                }
                // Quote reply for one symbol; the first parsed item becomes currentItem, or null
                // when none was parsed.
                case "GETSTK":
                {
                    this.currentItem = new STKItem();
                    ArrayList<STKItem> parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
                    STKItem item = parsed.isEmpty() ? null : parsed.get(0);
                    this.currentItem = item;
                    if (item != null)
                    {
                        // When the I_2 tag is "Y" and the starred symbol is not in use yet, the
                        // quote is queried again with a "*" prefix and keyboardVisible is set, so
                        // the following reply takes the normal path.
                        String tag = getSpecialTag(item, "I_2");
                        boolean hasSession = !TextUtils.isEmpty(tag) && tag.equalsIgnoreCase("Y");
                        if (!this.keyboardVisible && hasSession)
                        {
                            sendItemQuery("*" + this.currentItem.code);
                            this.keyboardVisible = true;
                            requestFoeData(0, this.productCode);
                        }
                        else
                        {
                            // Normal path: message 3 updates the form, push is registered one
                            // second later, and a file is requested or applied: the future list
                            // for an active strategy panel on market type "03", else the
                            // popular-product file.
                            dismissProgress();
                            this.uiHandler.sendEmptyMessage(3);
                            this.uiHandler.sendEmptyMessageDelayed(8, 1000L);
                            if (this.strategyPanel.active && this.currentItem.marketType.equals("03"))
                            {
                                this.uiHandler.sendEmptyMessage(4);
                            }
                            else if (this.accInfo.isFoPopular())
                            {
                                if (this.fileEntries == null)
                                    this.uiHandler.sendEmptyMessage(5);
                                else
                                    this.uiHandler.sendEmptyMessage(6);
                            }
                        }
                    }
                    else
                    {
                        dismissProgress();
                    }
                    // A saved price from a restore is applied after the quote.
                    if (!TextUtils.isEmpty(this.savedPrice))
                        this.uiHandler.sendEmptyMessage(12);
                    break;
                }
                default:
                    break;
            }
        }
        else
        {
            String message = response.message;
            if (message != null && message.length() > 0)
                postErrorDialog(response.message);
            if (isOrderDisabled())
                this.uiHandler.sendEmptyMessage(7);
            else
                resetConfirmButton();
        }
        // Progress is dismissed after every reply.
        dismissProgress();
    }

    /**
     * Text of the confirm dialog, one line per field: product, month, side, condition, position
     * type, quantity in lots, and the price labelled as buy or sell price in single mode or as
     * plain price in multi-leg mode. The currency name follows the price while the label is shown.
     */
    protected String buildTradeSummary(TradeInfo info)
    {
        StringBuilder builder = new StringBuilder();
        // Fills confirmView's account text as a side effect.
        bindAccountText(this.confirmView);
        if (!this.isFutures)
        {
            builder.append("商品：").append(info.getProductName()).append('\n');
            builder.append("月份：").append(info.getMonth()).append('\n');
            builder.append("買賣：").append(info.getSideText()).append('\n');
            builder.append("條件：").append(info.getCondition()).append('\n');
            builder.append("倉別：").append(info.getDiffType()).append('\n');
            builder.append("數量：").append(info.getQuantity()).append("　口").append('\n');
            if (this.currencyVisible)
            {
                if (this.tradeInfo.getSide().trim().equals("B"))
                    builder.append("買價：").append(info.getDisplayPrice()).append("(").append(this.currentItem.currencyName).append(")");
                else
                    builder.append("賣價：").append(info.getDisplayPrice()).append("(").append(this.currentItem.currencyName).append(")");
            }
            else if (this.tradeInfo.getSide().trim().equals("B"))
                builder.append("買價：").append(info.getDisplayPrice()).append('\n');
            else
                builder.append("賣價：").append(info.getDisplayPrice()).append('\n');
        }
        else
        {
            builder.append("商品：").append(info.getProductName()).append('\n');
            // Multi-leg mode joins the two months with "及" and the two sides with "/".
            builder.append("月份：").append(info.getMonth()).append(" 及 ").append(info.getMonth2()).append('\n');
            builder.append("買賣：").append(info.getSideText()).append(" / ").append(info.getSideText2()).append('\n');
            builder.append("條件：").append(info.getCondition()).append('\n');
            builder.append("倉別：").append(info.getDiffType()).append('\n');
            builder.append("數量：").append(info.getQuantity()).append("　口").append('\n');
            if (this.currencyVisible)
                builder.append("價格：").append(info.getDisplayPrice()).append("(").append(this.currentItem.currencyName).append(")");
            else
                builder.append("價格：").append(info.getDisplayPrice());
        }
        return builder.toString();
    }

    /**
     * Reads the form into a new TradeInfo. Sides are "B", "S" or empty; market and range-market
     * texts become "M" and "N"; other prices are kept as typed except all-zero forms, which become
     * "0" ("00.00" gives "0"). Quantity is normalised by parsing ("007" gives "7") and left unset
     * when not above 0.
     */
    protected TradeInfo readTradeInfo(View view)
    {
        TradeInfo info = new TradeInfo();
        String side2 = "S";
        if (!this.isFutures)
        {
            if (((RadioButton) view.findViewById(ViewIds.f_rb_buy)).isChecked() || ((RadioButton) view.findViewById(ViewIds.f_rb_sell)).isChecked())
            {
                String sideText;
                // side starts as "S", so the sell branch keeps it.
                String side = side2;
                if (((RadioButton) view.findViewById(ViewIds.f_rb_buy)).isChecked())
                {
                    sideText = ((RadioButton) view.findViewById(ViewIds.f_rb_buy)).getText().toString();
                    side = "B";
                }
                else if (((RadioButton) view.findViewById(ViewIds.f_rb_sell)).isChecked())
                {
                    sideText = ((RadioButton) view.findViewById(ViewIds.f_rb_sell)).getText().toString();
                }
                else
                {
                    sideText = "";
                    side = "";
                }
                info.setSide(side);
                info.setSideText(sideText);
                info.setMonth(this.monthView.getText().toString());
                // TradeInfo keeps the month and its code in one field, so this keeps the month
                // just set.
                info.setMonthCode(info.getMonthCode());
                info.setMarketCode(this.productCode);
            }
            info.setOrderValidity(getOrderValidityCode());
        }
        else
        {
            String sideText;
            String side;
            if (((RadioButton) view.findViewById(ViewIds.f_rb_buy)).isChecked())
            {
                sideText = ((RadioButton) view.findViewById(ViewIds.f_rb_buy)).getText().toString();
                side = "B";
            }
            else if (((RadioButton) view.findViewById(ViewIds.f_rb_sell)).isChecked())
            {
                sideText = ((RadioButton) view.findViewById(ViewIds.f_rb_sell)).getText().toString();
                side = "S";
            }
            else
            {
                sideText = "";
                side = "";
            }
            String sideText2;
            if (((RadioButton) view.findViewById(ViewIds.f_rb_buy2)).isChecked())
            {
                sideText2 = ((RadioButton) view.findViewById(ViewIds.f_rb_buy2)).getText().toString();
                side2 = "B";
            }
            else if (((RadioButton) view.findViewById(ViewIds.f_rb_sell2)).isChecked())
            {
                sideText2 = ((RadioButton) view.findViewById(ViewIds.f_rb_sell2)).getText().toString();
            }
            else
            {
                side2 = "";
                sideText2 = "";
            }
            info.setSide(side);
            info.setSideText(sideText);
            info.setSide2(side2);
            info.setSideText2(sideText2);
            info.setMonth(this.monthView.getText().toString());
            info.setMonthCode(info.getMonthCode());
            info.setMonth2(this.month2View.getText().toString());
            info.setMonth2Code(info.getMonth2Code());
            info.setMarketCode(this.productCode);
            info.setOrderValidity(getOrderValidityCode());
        }
        // The order type is the checked button's tag; an exception only leaves it unset.
        try
        {
            info.setOrderType(this.strategyPanel.getCheckedTag(this.otradeGroup));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Limit-up and limit-down words become the quote's prices.
        String price;
        if (this.priceInput.getText().toString().equals("漲停價"))
            price = this.currentItem.upPrice;
        else if (this.priceInput.getText().toString().equals("跌停價"))
            price = this.currentItem.downPrice;
        else
            price = this.priceInput.getText().toString();
        if (!price.equals(""))
        {
            if (price.equals("市價"))
            {
                info.setOrderPrice("M");
            }
            else if (price.equals("範圍市價"))
            {
                info.setOrderPrice("N");
            }
            else
            {
                try
                {
                    if (price.matches("^[0]+(\\.[0]+)?$"))
                        price = "0";
                    info.setOrderPrice(price);
                    info.setPriceStr(price);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        String volume = ((TextView) view.findViewById(ViewIds.ET_VOL)).getText().toString();
        if (!volume.equals("") && Integer.parseInt(volume) > 0)
            info.setQuantity(String.valueOf(Integer.parseInt(volume)));
        // The currency code comes from the label's tag, set by updateCurrencyLabel.
        if (this.currencyVisible)
        {
            TextView currencyView = (TextView) view.findViewById(ViewIds.tv_curr);
            if (currencyView != null && currencyView.getTag() != null)
                info.currencyCode = (String) currencyView.getTag();
        }
        info.setAccountNo(this.accountTitle.getText().toString());
        info.setProductName(this.productName);
        info.setTimeInForce(getTimeInForceLabel());
        info.setOtradeType(getOtradeType());
        info.setPriceText(price);
        // With the starred symbol in use, the after-hours button sets the after-hours flag to "1".
        if (this.keyboardVisible)
        {
            RadioGroup tradingTimeGroup = (RadioGroup) view.findViewById(ViewIds.fo_trading_time_radiogroup);
            if (tradingTimeGroup != null && tradingTimeGroup.getCheckedRadioButtonId() == ViewIds.fo_trading_time_afterhours)
                info.afterHoursFlag = "1";
        }
        readTradingTime(view, info);
        return info;
    }

    /**
     * Tracks connection records for channels "S" and "P". State 0 on "S" marks a refresh pending;
     * state 0 on "P" registers push again when the quote has no error and "S" is connected. Once
     * both have reported state 0 the product is loaded again on the UI thread and both flags
     * reset; state 1 on either clears them, so both must report again.
     */
    @Override
    protected void onOrderUpdate(Record record)
    {
        // Ignored during a bundle restore, which onResume handles.
        if (this.restorePending)
            return;
        int state = record.count;
        if (state == 0)
        {
            if (record.name.equals("S"))
            {
                this.pendingRefresh = true;
                this.refreshFlag = true;
            }
            else if (record.name.equals("P"))
            {
                this.loadingFlag = true;
                boolean connected = NetworkManager.getInstance().isConnected("S");
                STKItem item = this.currentItem;
                if (item != null && TextUtils.isEmpty(item.error) && connected)
                    this.uiHandler.sendEmptyMessage(8);
            }
            if (this.refreshFlag && this.loadingFlag)
            {
                if (TextUtils.isEmpty(this.stockText))
                {
                    this.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BaseTradeActivity.this.loadStockAt(0);
                        }
                    });
                }
                else
                {
                    this.hasRestored = true;
                    this.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BaseTradeActivity.this.loadStockAt(BaseTradeActivity.this.productIndex);
                        }
                    });
                }
                this.refreshFlag = false;
                this.loadingFlag = false;
            }
        }
        else if (state == 1 && (record.name.equals("S") || record.name.equals("P")))
        {
            this.refreshFlag = false;
            this.loadingFlag = false;
        }
    }

    /**
     * Warning text: "Dear customer, please note that X is an illiquid product; a market order may
     * add trading risk through low liquidity. Do you want to complete this order?" X is product
     * plus month, or product plus second month in multi-leg mode.
     */
    protected String buildConfirmMessage(TradeInfo info)
    {
        String name = info.getProductName() + info.getMonth();
        String message = "親愛的客戶您好\n提醒您 " + (this.isFutures ? info.getProductName() + info.getMonth2() : name)
                + " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n";
        return message + "請問是否繼續完成本次下單?";
    }

    /**
     * Applies the prefill array after a quote loads: quantity from index 10, first-leg side from
     * 6, second-leg side from 7, which also switches to multi-leg mode. The array is then dropped
     * so it applies once.
     */
    public void applyPendingSelection()
    {
        this.showHint = false;
        if (this.tradeAccounts == null)
            return;
        if (!TextUtils.isEmpty(this.tradeAccounts[10]))
            this.quantityInput.setText(this.tradeAccounts[10]);
        if (!TextUtils.isEmpty(this.tradeAccounts[6]))
        {
            if (this.tradeAccounts[6].equals("B"))
            {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundBuy));
            }
            else if (this.tradeAccounts[6].equals("S"))
            {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundSell));
            }
        }
        else if (this.tradeAccounts[6].equals(""))
        {
            // An empty first side clears the group with its listener detached.
            this.buySellGroup.setOnCheckedChangeListener(null);
            this.buySellGroup.clearCheck();
            this.buySellGroup.setOnCheckedChangeListener(this.buySellListener);
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundNone));
        }

        if (!TextUtils.isEmpty(this.tradeAccounts[7]))
        {
            this.isFutures = true;
            ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).check(ViewIds.RB_MULT);
            if (this.tradeAccounts[7].equals("B"))
            {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundBuy));
            }
            else if (this.tradeAccounts[7].equals("S"))
            {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                this.rootView.setBackgroundColor(this.activity.getResources().getColor(BaseTrade.backgroundSell));
            }
        }
        else if (this.tradeAccounts[6].equals("") && this.tradeAccounts[7].equals(""))
        {
            // Both sides empty clears the second group too.
            this.buySellGroup2.setOnCheckedChangeListener(null);
            this.buySellGroup2.clearCheck();
            this.buySellGroup2.setOnCheckedChangeListener(this.buySellListener2);
        }
        this.tradeAccounts = null;
    }

    protected String getOtradeType()
    {
        return this.strategyPanel.getCheckedText(this.otradeGroup);
    }

    /**
     * Asks for the "FUT" file; its reply becomes fileLines in onMessage because fileRequested is
     * not set.
     */
    protected void requestFutureList()
    {
        String query = QueryBuilder.getInstance().buildFileDownload("FUT", "00000000000000", "", "");
        this.selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, this);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // A fresh screen with no saved symbol loads the first product, or the prefill product.
        if (TextUtils.isEmpty(this.stockText))
            loadStockAt(0);
    }

    @Override
    protected boolean onInfoTouch(View view, TradeInfo info)
    {
        return false;
    }

    /**
     * Asks for the "POPU_F" file; message 5 sets fileRequested first so the reply fills fileMap.
     */
    protected void requestFileList()
    {
        String query = QueryBuilder.getInstance().buildFileDownload("POPU_F", "00000000000000", "", "");
        this.selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 100 returning a "futureData" array sets it as prefill; showHint makes the next
        // quote apply it.
        if (requestCode == 100 && intent != null)
        {
            this.tradeAccounts = intent.getStringArrayExtra("futureData");
            this.showHint = true;
        }
    }

    /**
     * Symbol for quote and push: productCode plus the first leg's code, and in multi-leg mode "/"
     * plus the second leg's code, prefixed with productCode too when either code has three
     * characters. Example: product "P" with legs "AB" and "CD" gives "PAB/CD"; legs "ABC" and
     * "DEF" give "PABC/PDEF". A "*" prefix is added while keyboardVisible is set.
     */
    protected String buildSymbolKey()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.productCode);
        buffer.append(this.legOne.code);
        if (this.isFutures)
        {
            if (this.legTwo != null && !TextUtils.isEmpty(this.legTwo.code))
            {
                buffer.append("/");
                if (this.legOne.code.length() != 3 && this.legTwo.code.length() != 3)
                {
                    buffer.append(this.legTwo.code);
                }
                else
                {
                    buffer.append(this.productCode);
                    buffer.append(this.legTwo.code);
                }
            }
        }
        if (this.keyboardVisible)
            buffer.insert(0, "*");
        return buffer.toString();
    }

    /**
     * Validity code for the order: "" for ROD, "1" for FOK, "2" for IOC. The order differs from
     * getOrcnIndex, where IOC is 1 and FOK 2.
     */
    protected String getOrderValidityCode()
    {
        String code = "";
        if (this.orcnGroup.getCheckedRadioButtonId() != ViewIds.f_rb_rod)
        {
            if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok)
                code = "1";
            else if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc)
                code = "2";
        }
        return code;
    }

    /**
     * Text: "Server response timed out, please check the futures product you set."
     */
    @Override
    public void onDisconnect()
    {
        resetConfirmButton();
        dismissProgress();
        postErrorDialog("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    protected int getOrcnIndex()
    {
        int index = 0;
        if (this.orcnGroup.getCheckedRadioButtonId() != ViewIds.f_rb_rod)
        {
            if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc)
                index = 1;
            else if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok)
                index = 2;
        }
        return index;
    }

    protected String getTimeInForceLabel()
    {
        if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_rod)
            return "ROD";
        if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc)
            return "IOC";
        if (this.orcnGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok)
            return "FOK";
        return "";
    }

    /**
     * Push update: merged into currentItem, then the tick list and the best-five view are redrawn
     * through the handler.
     */
    @Override
    public void onItemUpdated(STKItem item)
    {
        StockItemHelper.merge(this.currentItem, item);
        onTickListUpdated(this.currentItem.tick);
        this.uiHandler.sendEmptyMessage(2);
    }

    protected UserInfo getUserInfo()
    {
        return this.userGroup.getUserInfo();
    }

    /**
     * Setup before views: strategy panel, account, the three price-type lists, stored strategy
     * files, prefill arguments and saved state, then the product picker.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        (this.strategyPanel = StrategyPanel.getInstance()).applyParameters(this.tpParameters);
        this.userInfo = loadAccountInfo(this.accountLoadEnabled, 1);
        String limitPrice = ACCInfo.getText("LIMIT_PRICE");
        String marketPrice = ACCInfo.getText("MARKET_PRICE");
        // List position is the price mode, 0 limit, 1 market, 2 range market;
        // priceSetClickListener relies on it.
        this.priceTypesAll = new String[] { limitPrice, marketPrice, ACCInfo.getText("RANGE_MARKET") };
        this.priceTypesLimitOnly = new String[] { limitPrice };
        this.priceTypesNoRange = new String[] { limitPrice, marketPrice };
        // Strategy data is reset, then loaded from the two files when present, one entry per CRLF
        // line.
        StrategyInfo.reset();
        byte[] strategy = FileStorage.readFile(this.activity, "strategy.txt");
        if (strategy != null)
            PrefStore.loadStrategies(FileStorage.decodeUtf8Trimmed(strategy).split("\r\n"), StrategyInfo.getInstance());
        byte[] detail = FileStorage.readFile(this.activity, "strat_detail.txt");
        if (detail != null)
            PrefStore.loadStrategyDetails(FileStorage.decodeUtf8Trimmed(detail).split("\r\n"), StrategyInfo.getInstance());
        // A "FODATA" argument array is the prefill; each entry is logged.
        if (getArguments() != null && (this.tradeAccounts = getArguments().getStringArray("FODATA")) != null)
        {
            DebugLog.log("===== DATA BEGIN =====");
            for (int i = 0; i < this.tradeAccounts.length; i++)
            {
                DebugLog.log("[" + i + "]=" + this.tradeAccounts[i]);
                // Index 1 is the product code matched against monthCodes, so a leading "*" is
                // removed.
                if (i == 1 && this.tradeAccounts[i].startsWith("*"))
                    this.tradeAccounts[i] = this.tradeAccounts[i].substring(1);
            }
            DebugLog.log("===== DATA END=====");
            this.showHint = true;
            this.loadOnStart = getArguments().getBoolean("ACCOUNTS", false);
        }
        if (NetworkManager.getInstance().containsPushListener(this.pushListener))
            NetworkManager.getInstance().removePushListener(this.pushListener);
        // Saved state wins over prefill: tradeAccounts is dropped and restorePending set.
        if (bundle == null)
        {
            this.stockText = "";
        }
        else
        {
            this.stockText = bundle.getString("IDCODE", "");
            this.loadOnStart = bundle.getBoolean("ACCOUNTS", false);
            // savedPriceType defaults to -1 when absent, which restoreSavedInputs passes to
            // applyPriceMode's default branch: limit price with an empty field.
            this.savedPriceType = bundle.getInt("savedPriceType", -1);
            this.priceTypeIndex = bundle.getInt("savedPriceType", 0);
            this.savedPrice = bundle.getString("savedOrderPrice");
            this.productIndex = bundle.getInt("selectedProductIndex", 0);
            this.savedMonthText = bundle.getString("saveMonthText");
            this.monthSelectedIndex = bundle.getInt("selectMonthIndex", 0);
            this.currentBsMode = bundle.getString("currentBSMode", "");
            this.isFutures = bundle.getBoolean("isMult", false);
            this.savedVolume = bundle.getString("orderVolume", "");
            this.orcnIndex = bundle.getInt("ORCN", 0);
            this.savedMonthText = bundle.getString("saveMonthText", "");
            this.monthTag = bundle.getString("saveMonthTag", "");
            this.month2Text = bundle.getString("saveMonth2Text", "");
            this.month2Tag = bundle.getString("saveMonth2Tag", "");
            this.restorePending = true;
            this.tradeAccounts = null;
            this.showHint = false;
        }
        (this.productPopup = new ViewPagerPopWindow(this.activity, ViewPagerPopWindow.StockType.Future)).setItemListener(new ViewPagerPopWindow.ItemSelectedListener()
        {
            @Override
            public void onItemSelected(String code)
            {
                BaseTradeActivity.this.selectProductIndex(0, code);
            }
        });
    }

    /**
     * Push is stopped and the price view cleared before the new query. stockText is then updated so
     * that restore and buildSymbolKey use the new symbol.
     */
    public void sendItemQuery(String code)
    {
        // Push for the previous symbol stops first.
        if (NetworkManager.getInstance().containsPushListener(this.pushListener))
            NetworkManager.getInstance().removePushListener(this.pushListener);
        // Message 10 clears the best-five view on the main thread.
        this.uiHandler.sendEmptyMessage(10);
        PublishTelegram telegram = PublishTelegram.getInstance();
        // The exchange service type is derived from the code; the reply is the GETSTK case of
        // onMessage.
        this.selectedIndex = telegram.sendStockQuery(telegram.getExchangeServiceType(code, true), QueryBuilder.getInstance().buildStockTpidQuery(code), this);
        this.stockText = code;
    }

    /**
     * Queries the contract list of productCode (up to 100 entries), rebuilds monthItems,
     * spreadItems and stockItems from the reply, and chooses which entry updateMonthIndex loads.
     */
    protected void requestStockRange()
    {
        String code = this.productCode;
        if ((this.selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildRangeQuery(code, "01234abcgovBDIRSUZ", 0, 100), new Listener()
        {
            @Override
            public void onMessage(TelegramResponse response)
            {
                DebugLog.log("************ getStkRange() Callback******************");
                // Replies while paused are dropped.
                if (BaseTradeActivity.this.paused)
                    return;
                // A reply whose id is no longer selectedIndex, because another query was sent
                // since, only clears progress.
                if (response.requestId != BaseTradeActivity.this.selectedIndex)
                {
                    BaseTradeActivity.this.dismissProgress();
                    return;
                }
                if (response.isSuccess())
                {
                    ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
                    BaseTradeActivity.this.dismissProgress();
                    // The lists are replaced, not appended to, on each reply.
                    BaseTradeActivity.this.monthItems = new ArrayList<DateEntry>();
                    BaseTradeActivity.this.spreadItems = new ArrayList<DateEntry>();
                    if (BaseTradeActivity.this.stockItems == null)
                        BaseTradeActivity.this.stockItems = new ArrayList<STKItem>();
                    else
                        BaseTradeActivity.this.stockItems.clear();
                    int index = 0;
                    int monthCount = 0;
                    int spreadCount = 0;
                    for (int i = 0; i < items.size(); i++)
                    {
                        // skip market type 05 and entries already prefixed with '*'
                        if ((TextUtils.isEmpty(items.get(i).marketType) || !"05".equals(items.get(i).marketType)) && !items.get(i).code.startsWith("*"))
                        {
                            DateEntry entry = new DateEntry();
                            entry.deal = items.get(i).deal;
                            entry.yClose = items.get(i).yClose;
                            // Spread code: both parts lose productCode and are rejoined, and each
                            // part's display date comes from formatName. Example: product "P" and
                            // code "PAB/PCD" give code "AB/CD".
                            if (items.get(i).code.indexOf("/") > 0)
                            {
                                String[] parts = items.get(i).code.split("/");
                                String[] codes = (entry.code = parts[0].replaceFirst(BaseTradeActivity.this.productCode, "") + "/"
                                        + parts[1].replaceFirst(BaseTradeActivity.this.productCode, "")).split("/");
                                entry.date = BaseTradeActivity.this.tradeUtility.formatName(codes[0]);
                                entry.date2 = BaseTradeActivity.this.tradeUtility.formatName(codes[1]);
                                BaseTradeActivity.this.spreadItems.add(spreadCount, entry);
                                spreadCount++;
                            }
                            else
                            {
                                // A plain code loses productCode: "PAB" gives "AB".
                                String monthCode = entry.code = items.get(i).code.replaceFirst(BaseTradeActivity.this.productCode, "");
                                entry.date = BaseTradeActivity.this.tradeUtility.formatName(monthCode);
                                BaseTradeActivity.this.monthItems.add(monthCount, entry);
                                monthCount++;
                            }
                            BaseTradeActivity.this.stockItems.add(items.get(i));
                        }
                    }
                    // Entry choice: with prefill, the entry whose dates match index 2 (and index 3
                    // for a spread), else -1 for the error path; after a restore or reconnect, the
                    // saved position or the saved spread; otherwise 0.
                    boolean hint = BaseTradeActivity.this.showHint;
                    int fallback = hint ? -1 : 0;
                    boolean found = false;
                    if (hint)
                    {
                        // A non-empty second date searches the spreads; matched dates are cleared
                        // so they are used once.
                        if (!BaseTradeActivity.this.tradeAccounts[3].equals(""))
                        {
                            for (; index < BaseTradeActivity.this.spreadItems.size(); index++)
                            {
                                if (BaseTradeActivity.this.tradeAccounts[2].equals(BaseTradeActivity.this.spreadItems.get(index).date)
                                        && BaseTradeActivity.this.tradeAccounts[3].equals(BaseTradeActivity.this.spreadItems.get(index).date2))
                                {
                                    BaseTradeActivity.this.isFutures = true;
                                    BaseTradeActivity.this.tradeAccounts[2] = "";
                                    BaseTradeActivity.this.tradeAccounts[3] = "";
                                    found = true;
                                    break;
                                }
                            }
                        }
                        else if (!BaseTradeActivity.this.tradeAccounts[2].equals(""))
                        {
                            for (index = 0; index < BaseTradeActivity.this.monthItems.size(); index++)
                            {
                                if (BaseTradeActivity.this.tradeAccounts[2].equals(BaseTradeActivity.this.monthItems.get(index).date))
                                {
                                    BaseTradeActivity.this.isFutures = false;
                                    BaseTradeActivity.this.tradeAccounts[2] = "";
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    else if (BaseTradeActivity.this.restorePending || BaseTradeActivity.this.pendingRefresh)
                    {
                        // Single mode reuses the saved list position.
                        if (!BaseTradeActivity.this.isFutures)
                        {
                            index = BaseTradeActivity.this.monthSelectedIndex;
                            found = true;
                        }
                        else
                        {
                            String symbol;
                            // stockText may carry the "*" prefix that buildSymbolKey adds for the
                            // after-hours session. The prefix is stripped before the code is split
                            // into two legs.
                            if (BaseTradeActivity.this.stockText.startsWith("*"))
                                symbol = BaseTradeActivity.this.stockText.substring(1);
                            else
                                symbol = BaseTradeActivity.this.stockText;
                            found = true;
                            // A spread symbol is matched by its two display dates, and no match
                            // falls back to 0; a symbol without "/" keeps index 0.
                            if (symbol.contains("/"))
                            {
                                String[] parts = symbol.replace(BaseTradeActivity.this.productCode, "").split("/");
                                String date = BaseTradeActivity.this.tradeUtility.formatName(parts[0]);
                                String date2 = BaseTradeActivity.this.tradeUtility.formatName(parts[1]);
                                while (true)
                                {
                                    if (index >= BaseTradeActivity.this.spreadItems.size())
                                    {
                                        found = false;
                                        break;
                                    }
                                    if (date.equals(BaseTradeActivity.this.spreadItems.get(index).date) && date2.equals(BaseTradeActivity.this.spreadItems.get(index).date2))
                                        break;
                                    index++;
                                }
                            }
                        }
                    }
                    if (!found)
                        index = fallback;
                    // -1 reaches updateMonthIndex, which shows the error and drops the prefill.
                    BaseTradeActivity.this.updateMonthIndex(index);
                }
                else
                {
                    BaseTradeActivity.this.dismissProgress();
                }
            }

            // Timeout: progress ends with a toast.
            @Override
            public void onDisconnect()
            {
                BaseTradeActivity.this.dismissProgress();
                ToastUtil.show(BaseTradeActivity.this.activity, "callbackTimeout !! ");
            }
        })) < 0)
        {
            // A negative id means the query was not sent; the id is shown.
            ToastUtil.show(this.activity, "stockPackageNo : " + this.selectedIndex);
        }
    }

    /**
     * Quantity up: empty or below 1 gives "1", otherwise one more ("3" gives "4").
     */
    @Override
    public void onVolUp()
    {
        if (this.quantityInput.getText() != null)
        {
            if (this.quantityInput.getText().toString().trim().equals(""))
            {
                this.quantityInput.setText("1");
            }
            else
            {
                int volume = Integer.parseInt(this.quantityInput.getText().toString());
                if (volume < 1)
                    this.quantityInput.setText("1");
                else
                    this.quantityInput.setText(String.valueOf(volume + 1));
            }
        }
    }

    /**
     * Builds monthNames and monthCodes from the comma lists. When any code contains "NN" the first
     * two entries are dropped, otherwise the first one. Example: codes "X,NN,A,B" give A and B,
     * and "X,A,B" gives A and B too.
     */
    protected void loadMonthCodes()
    {
        String[] names = this.settingProperties.getProperty("03_Name").split(",");
        String[] codes = this.settingProperties.getProperty("03_Code").split(",");
        for (String code : codes)
        {
            if (code.indexOf("NN") >= 0)
            {
                this.monthNames = new String[names.length - 2];
                this.monthCodes = new String[codes.length - 2];
                System.arraycopy(names, 2, this.monthNames, 0, this.monthNames.length);
                System.arraycopy(codes, 2, this.monthCodes, 0, this.monthCodes.length);
                return;
            }
        }
        this.monthNames = new String[names.length - 1];
        this.monthCodes = new String[codes.length - 1];
        System.arraycopy(names, 1, this.monthNames, 0, this.monthNames.length);
        System.arraycopy(codes, 1, this.monthCodes, 0, this.monthCodes.length);
    }

    /**
     * Quantity down, never below 1: "5" gives "4", while "1" and empty give "1".
     */
    @Override
    public void onVolDown()
    {
        if (this.quantityInput.getText() != null)
        {
            if (this.quantityInput.getText().toString().trim().equals(""))
            {
                this.quantityInput.setText("1");
            }
            else
            {
                int volume = Integer.parseInt(this.quantityInput.getText().toString());
                if (volume <= 1)
                    this.quantityInput.setText("1");
                else
                    this.quantityInput.setText(String.valueOf(volume - 1));
            }
        }
    }

    /**
     * Multi-leg mode shows the second month row, a smaller title and strategy options set 1;
     * single mode hides the row, uses the normal title size and set 0. The price seek bar is shown
     * in both.
     */
    protected void updateMonthLayout()
    {
        LinearLayout month2Layout = (LinearLayout) this.rootView.findViewById(ViewIds.layout_month2);
        TextView titleView = (TextView) this.rootView.findViewById(ViewIds.tv_title_month);
        LinearLayout seekBarLayout = (LinearLayout) this.rootView.findViewById(ViewIds.layout_priceseekbar);
        if (this.isFutures)
        {
            this.strategyPanel.selectOptions(1);
            month2Layout.setVisibility(0);
            titleView.setText(StringIds.fo_title_text_month1);
            titleView.setTextSize(AppConfigHelper.pxToSp(this.activity, this.activity.getResources().getDimensionPixelSize(DimenIds.title_font_size_small)));
            titleView.invalidate();
            seekBarLayout.setVisibility(0);
        }
        else
        {
            this.strategyPanel.selectOptions(0);
            month2Layout.setVisibility(8);
            titleView.setText(StringIds.fo_title_text_month);
            titleView.setTextSize(AppConfigHelper.pxToSp(this.activity, this.activity.getResources().getDimensionPixelSize(DimenIds.title_font_size)));
            titleView.invalidate();
            seekBarLayout.setVisibility(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Only platform mode 2 builds this page here; other modes return the base view as it is.
        if (CommonInfo.platformMode != 2)
            return super.onCreateView(inflater, container, bundle);
        this.confirmLocked = true;
        super.onCreateView(inflater, container, bundle);
        showInfoDialog("期權");
        return bindViews(this.rootView);
    }

    /**
     * Wires the futures order layout into view (the rootView) and returns it. Pages with another
     * layout (FoStopOrderPage) replace it.
     */
    protected View bindViews(View view)
    {
        // Base setup first: account buttons, views, best-five view.
        setupAccountButtons();
        setupViews();
        setupBestFiveView();
        this.modeGroup = (RadioGroup) this.rootView.findViewById(ViewIds.SRG_MODE);
        // Mode switching stays off until message 3 handles the first quote.
        this.modeGroup.setEnabled(false);
        ((TextView) this.actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getText("FO_TRADE_FUTURE_TITLE"));
        // Price source 1 disables the multi-leg button.
        if ((this.multiModeSetting = this.tpParameters.getPriceSource()) == 1)
        {
            this.rootView.findViewById(ViewIds.RB_MULT).setEnabled(false);
            this.priceInput.setInputType(12290);
        }
        this.monthView = (TextView) this.rootView.findViewById(ViewIds.tv_month);
        this.monthView.setOnClickListener(this.monthClickListener);
        this.month2View = (TextView) this.rootView.findViewById(ViewIds.tv_month2);
        // Both month views open the same month dialog.
        this.month2View.setOnClickListener(this.monthClickListener);
        this.buySellGroup = (RadioGroup) this.rootView.findViewById(ViewIds.FO_SRG_BS);
        this.buySellGroup.setOnCheckedChangeListener(this.buySellListener);
        this.buySellGroup2 = (RadioGroup) this.rootView.findViewById(ViewIds.FO_SRG_BS2);
        this.buySellGroup2.setOnCheckedChangeListener(this.buySellListener2);
        this.otradeGroup = (RadioGroup) this.rootView.findViewById(ViewIds.SRG_OTRADE);
        this.otradeButtons[0] = (RadioButton) this.rootView.findViewById(ViewIds.f_rb_otrade1);
        this.otradeButtons[1] = (RadioButton) this.rootView.findViewById(ViewIds.f_rb_otrade2);
        this.otradeButtons[2] = (RadioButton) this.rootView.findViewById(ViewIds.f_rb_otrade3);
        this.otradeButtons[3] = (RadioButton) this.rootView.findViewById(ViewIds.f_rb_otrade4);
        this.strategyPanel.setButtons(this.otradeButtons);
        this.strategyPanel.selectOptions(0);
        this.orcnGroup = (RadioGroup) this.rootView.findViewById(ViewIds.SRG_ORCN);
        if (this.accountInfo != null)
            applyDefaultOrcn();
        this.setPriceButton = (Button) this.rootView.findViewById(ViewIds.btn_f_setprice);
        this.setPriceButton.setOnClickListener(this.priceSetClickListener);
        this.priceInput = (EditText) this.rootView.findViewById(ViewIds.ET_Price);
        // When the contract list already exists, the first item's deal is the starting price.
        if (this.stockItems != null)
        {
            this.priceInput.setText(this.stockItems.get(0).deal);
            onInputChanged();
            this.priceInput.addTextChangedListener(this.refreshWatcher);
        }
        // IME option 6 is actionDone.
        this.priceInput.setImeOptions(6);
        // One repeat listener serves the price and quantity step buttons.
        BaseTrade.RepeatTouchListener touchListener = new BaseTrade.RepeatTouchListener();
        ((ImageButton) this.rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(touchListener);
        ((ImageButton) this.rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(touchListener);
        this.priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                if (isFinished())
                    return false;
                if (TextUtils.isEmpty(priceInput.getText().toString()))
                    return false;
                // Validation runs when editing ends or focus leaves; its result is not used here.
                isPriceEditValid();
                return false;
            }
        });
        this.priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (isFinished())
                    return;
                if (TextUtils.isEmpty(priceInput.getText().toString()))
                    return;
                if (!hasFocus)
                    isPriceEditValid();
            }
        });
        // Without prefill the configured default side is applied.
        if (!this.showHint)
            applyBsState(this.accInfo.getDefaultBsSide());
        this.quantityInput = (EditText) this.rootView.findViewById(ViewIds.ET_VOL);
        this.quantityInput.setText("1");
        if (this.accountInfo != null)
            this.quantityInput.setText(this.accountInfo.getSetting10());
        this.quantityInput.addTextChangedListener(this.noOpWatcher);
        ((ImageButton) this.rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(touchListener);
        ((ImageButton) this.rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(touchListener);
        onBeforeSubmit();
        setupInfoButton();
        loadMonthCodes();
        // Prefill: index 3 switches to multi-leg mode, and index 0 picks the first button for
        // which strategyPanel.isChecked(i) holds and whose tag matches; with none, a toast says
        // the option position type cannot be determined and the first button is checked.
        if (this.showHint)
        {
            if (!this.tradeAccounts[3].equals(""))
            {
                this.isFutures = true;
                this.modeGroup.check(ViewIds.RB_MULT);
                this.priceInput.setInputType(12290);
                updateMonthLayout();
            }
            if (this.loadOnStart)
            {
                for (int i = 0; ; i++)
                {
                    if (i >= this.otradeButtons.length)
                    {
                        ToastUtil.show(getActivity(), "無法判斷選擇權下單倉別");
                        this.otradeButtons[0].setChecked(true);
                        break;
                    }
                    RadioButton button = this.otradeButtons[i];
                    if (this.strategyPanel.isChecked(i) && button.getTag().equals(this.tradeAccounts[0]))
                    {
                        button.setChecked(true);
                        break;
                    }
                }
            }
        }
        // The mode listener is attached last, so the mode checks made above do not run resetForm.
        this.modeGroup.setOnCheckedChangeListener(this.modeCheckedListener);
        setupQuickLaunchButtons();
        return this.rootView;
    }

    /**
     * Styles the confirm view and removes its own button row. For an order without code list and
     * with two sides, the colour follows the second leg: B/S gives the sell colour, S/B the buy
     * colour; otherwise it follows the first side.
     */
    protected void saveCheckedFlags(View view, TradeInfo info)
    {
        TradeUtility.getInstance();
        if ((info.getCodeList() == null || info.getCodeList().length == 0) && !TextUtils.isEmpty(info.getSide()) && !TextUtils.isEmpty(info.getSide2()))
        {
            if (info.getSide().trim().equals("B") && info.getSide2().trim().equals("S"))
                view.setBackgroundColor(TradeUtility.getSellColor());
            else if (info.getSide().trim().equals("S") && info.getSide2().trim().equals("B"))
                view.setBackgroundColor(TradeUtility.getBuyColor());
        }
        else if (info.getSide().trim().equals("B"))
        {
            view.setBackgroundColor(TradeUtility.getBuyColor());
        }
        else if (this.tradeInfo.getSide().trim().equals("S"))
        {
            // Reads this.tradeInfo, which submitOrderFlow has just set to the same object as info.
            view.setBackgroundColor(TradeUtility.getSellColor());
        }
        ((TextView) view.findViewById(ViewIds.TV_Data)).setTextColor(-16777216);
        LinearLayout buttonLayout = (LinearLayout) view.findViewById(ViewIds.LinearLayout02);
        ((ViewGroup) buttonLayout.getParent()).removeView(buttonLayout);
    }

    /**
     * Sets time in force for a price mode: 0 and unknown modes show ROD, check it and then apply
     * the account default; market (1) and range market (2) hide ROD and check IOC.
     */
    protected void applyOtradeVisibility(int priceMode)
    {
        if (priceMode != 0)
            switch (priceMode)
            {
            default:
                this.rootView.findViewById(ViewIds.f_rb_rod).setVisibility(0);
                this.orcnGroup.check(ViewIds.f_rb_rod);
                applyDefaultOrcn();
                break;
            case 2:
                this.rootView.findViewById(ViewIds.f_rb_rod).setVisibility(8);
                this.orcnGroup.check(ViewIds.f_rb_ioc);
                break;
            case 1:
                this.rootView.findViewById(ViewIds.f_rb_rod).setVisibility(8);
                this.orcnGroup.check(ViewIds.f_rb_ioc);
                break;
            }
        else
        {
            this.rootView.findViewById(ViewIds.f_rb_rod).setVisibility(0);
            this.orcnGroup.check(ViewIds.f_rb_rod);
            applyDefaultOrcn();
        }
    }

    /**
     * True when currentItem's product prefix starts with an entry of the picker's ETF list, or an
     * entry equals the normalised prefix. No quote or an empty prefix gives false; an exception
     * returns the result found so far.
     */
    protected boolean isEtfProduct()
    {
        STKItem item = this.currentItem;
        boolean result = false;
        if (item != null && !TextUtils.isEmpty(item.code))
        {
            try
            {
                ArrayList<String> codes = this.productPopup.getCodesForKey("ETF");
                String code = app.util.BaseFragment.toProductPrefix(this.currentItem.code);
                if (TextUtils.isEmpty(code))
                    return false;
                String mapped = app.util.BaseFragment.normalizeProductCode(code);
                Iterator<String> iterator = codes.iterator();
                result = false;
                // Stops at the first match; running out of entries returns false.
                do
                {
                    if (!iterator.hasNext())
                        return result;
                    String prefix = iterator.next();
                    result = code.startsWith(prefix) || prefix.equals(mapped);
                }
                while (!result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
        return false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        this.priceInput.setOnFocusChangeListener(null);
    }

    /**
     * Submit: checks account and certificate, validates the form, reads tradeInfo, checks quantity
     * limits, builds the confirm view, then shows the illiquid warning, the confirm dialog, or
     * goes straight to the password step. The price alert is shown the first time a submission
     * reaches the end.
     */
    protected void submitOrderFlow()
    {
        if (!this.submitReady)
            return;
        this.submitReady = false;
        // userInfo is refreshed for each submission.
        UserDetailInfo detail = (this.userInfo = getUserInfo()).getFuturesDetail();
        if (detail == null)
        {
            postErrorDialog(ACCInfo.getText("CAN_NOT_GET_ACCOUNTS"));
            this.submitReady = true;
            return;
        }
        boolean needCa = detail.isNeedCA();
        String redirect = null;
        if (needCa)
        {
            String caId = TextUtils.isEmpty(detail.getCaPersonalId()) ? getUserInfo().getDecodedId() : detail.getCaPersonalId();
            // Without a certificate either the CA application login flow starts (REDIRECT_CAAPPLY
            // "Y") or the missing-certificate dialog shows; no order follows.
            if (!CertSignFacade.checkCertAvailable(this.activity, this.accInfo.getBrokerCode(), caId))
            {
                if (this.tpLibAdapter.loginHelper.containsKey("REDIRECT_CAAPPLY"))
                    redirect = ((String[]) this.tpLibAdapter.loginHelper.getValue("REDIRECT_CAAPPLY"))[0];
                if (redirect != null && redirect.equals("Y"))
                {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + this.accInfo.getBrokerCode() + CommonInfo.getSessionId();
                    loginInfo.TimeMargin = AppConfigHelper.getTimeMargin();
                    loginInfo.PhoneModel = PhoneInfo.model;
                    loginInfo.PhoneIMEI = PhoneInfo.imei;
                    TPLibAdapter adapter = this.tpLibAdapter;
                    new LoginController(adapter.loginHelper, loginInfo, adapter.loginCallback).start();
                }
                else
                {
                    showCertificateNotExistDialog();
                }
                this.submitReady = true;
                return;
            }
        }
        // All form errors are shown together in one dialog.
        StringBuffer errors = validateOrderForm(this.rootView);
        if (errors.length() > 0)
        {
            this.submitReady = true;
            postErrorDialog(errors.toString());
            return;
        }
        this.tradeInfo = readTradeInfo(this.rootView);
        if (this.tpParameters.isKeyInBid())
            this.tradeInfo.setCertOwner(CertificateLoader.fetchCertificate(this.activity, this.userInfo));
        this.tradeInfo.setOu(CertHelper.getOu(this.activity, this.accInfo.getBrokerCode(), this.userInfo.getDecodedId()));
        // Text: "Please select buy or sell!!"
        if (this.tradeInfo.getSide().trim().equals(""))
        {
            this.submitReady = true;
            postErrorDialog("請選擇買賣別!!");
            return;
        }
        // One broker caps options orders (with a code list) at 200 lots and futures at 100; other
        // brokers cap futures only, at FO_F_LIMIT, or FO_F_LIMIT_OTHER for market codes listed in
        // FO_F_LIMIT_OTHERID. Example: limits 50 and 10, list "A,B", market "B", quantity 12: the
        // limit is 10, so an error.
        if (this.accInfo.getBrokerCode().equals("PLS"))
        {
            if (this.tradeInfo.getCodeList() != null && !this.tradeInfo.getCodeList().equals(""))
            {
                if (Integer.parseInt(this.tradeInfo.getQuantity()) > 200)
                {
                    postErrorDialog("選擇權委託數量不可大於200口");
                    this.submitReady = true;
                    return;
                }
            }
            else if (Integer.parseInt(this.tradeInfo.getQuantity()) > 100)
            {
                postErrorDialog("期貨委託數量不可大於100口");
                this.submitReady = true;
                return;
            }
        }
        else if (this.tradeInfo.getCodeList() == null || this.tradeInfo.getCodeList().equals(""))
        {
            int quantity = Integer.parseInt(this.tradeInfo.getQuantity().trim());
            int limit = Integer.parseInt(ACCInfo.getText("FO_F_LIMIT"));
            int otherLimit = Integer.parseInt(ACCInfo.getText("FO_F_LIMIT_OTHER"));
            if (containsAccountCode(ACCInfo.getText("FO_F_LIMIT_OTHERID"), this.tradeInfo.getMarketCode()))
                limit = otherLimit;
            if (quantity > limit)
            {
                this.submitReady = true;
                postErrorDialog(ACCInfo.getTextFormatted("FO_F_OUT_OF_RANGE_NEW", "\n", String.valueOf(limit)));
                return;
            }
        }
        // The confirm view is built even when the password path skips the dialog.
        this.confirmView = buildAccountCheckView(this.confirmView = LayoutInflater.from(this.activity).inflate(LayoutIds.accounts_check, null), this.tradeInfo);
        // Illiquid warning first when popular-product checks are on; OK opens the confirm dialog,
        // while cancel and back re-enable submit.
        if (this.accInfo.isFoPopular() && hasEnoughMargin())
        {
            new AlertDialog.Builder(this.activity).setTitle("下單警示").setMessage(buildConfirmMessage(this.tradeInfo)).setPositiveButton(ACCInfo.getText("OK"), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    BaseTradeActivity.this.showConfirmDialog(BaseTradeActivity.this.confirmView);
                }
            }).setNegativeButton(ACCInfo.getText("CANCEL"), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    BaseTradeActivity.this.submitReady = true;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    BaseTradeActivity.this.submitReady = true;
                }
            }).show();
        }
        else if (this.accountInfo != null)
        {
            // Safety setting 3 asks for confirmation; without it the order goes straight to the
            // password step, the same as the confirm dialog's OK.
            if (this.accountInfo.isLoaded() && this.accountInfo.isSetting3Enabled())
            {
                showConfirmDialog(this.confirmView);
            }
            else if (!this.cancelling)
            {
                // submitReady is reset at once on this path since no dialog will do it.
                this.submitReady = true;
                this.cancelling = true;
                OrderSafetySetting settings = this.accountInfo;
                if (settings != null && settings.isFeatureEnabled(14))
                {
                    checkOrderPassword();
                }
                else if (this.tpParameters.getLoginMode() == 1)
                {
                    String key = PrefStore.getPref("HideTradeDialog", this.userGroup.getUserInfo().getDecodedId());
                    if (CertificateUtils.loadCertBytes(this.activity, key) != null)
                    {
                        byte[] saved = CertificateUtils.loadCertBytes(this.activity, PrefStore.getPref("TWPD", this.userGroup.getUserInfo().getDecodedId()));
                        this.tradeInfo.setTradeUnit(FileStorage.decodeUtf8Trimmed(saved));
                        onTradeReady();
                    }
                    else
                    {
                        showTradePasswordDialog();
                    }
                }
                else if (this.tpParameters.getOrderMode() != 0)
                {
                    // A saved password with a non-empty CA value skips the transaction password
                    // dialog.
                    if (this.tradeUtility.isSavedPasswordEnabled() && !getUserInfo().getCaMp().equals(""))
                        onTradeReady();
                    else
                        showTransactionPasswordDialog();
                }
                else
                {
                    onTradeReady();
                }
            }
        }
        else
        {
            showConfirmDialog(this.confirmView);
        }
        if (!this.priceAlertShown)
        {
            postErrorDialog(ACCInfo.getTextJoined("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            this.priceAlertShown = true;
        }
    }

    /**
     * Reapplies the values saved with the bundle, then clears the saved price and volume so the
     * check after the next quote reply does not apply them again.
     */
    protected void restoreSavedInputs()
    {
        this.priceInput.setText(this.savedPrice);
        this.quantityInput.setText(this.savedVolume);
        selectOrcn(this.orcnIndex);
        applyPriceMode(this.savedPriceType);
        applyOtradeVisibility(this.savedPriceType);
        this.savedPrice = "";
        this.savedVolume = "";
    }

    /**
     * Loads a product by index; with prefill the index is replaced by the position of
     * tradeAccounts[1] in monthCodes. No match drops the prefill and shows "Order data abnormal,
     * please select the product again!".
     */
    protected void loadStockAt(int index)
    {
        if (this.showHint)
        {
            boolean found = false;
            for (int i = 0; i < this.monthNames.length; i++)
            {
                if (this.tradeAccounts[1].equals(this.monthCodes[i]))
                {
                    index = i;
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                this.showHint = false;
                this.tradeAccounts = null;
                postErrorDialog("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }
        selectProductIndex(index, "");
    }

    /**
     * Selects a product by code when one is given (keeping index when no code matches), shows it
     * and sends the range query. productCode is set before requestStockRange, which reads it.
     */
    protected void selectProductIndex(int index, String code)
    {
        if (!TextUtils.isEmpty(code))
        {
            for (int i = 0; i < this.monthNames.length; i++)
            {
                if (code.equals(this.monthCodes[i]))
                {
                    index = i;
                    break;
                }
            }
        }
        this.productIndex = index;
        String selectedCode = this.monthCodes[index];
        String selectedName = this.monthNames[index];
        // keyboardVisible decides whether buildSymbolKey adds the "*" prefix for this product.
        this.keyboardVisible = isFullMarketProduct(selectedCode, BestFive.modeSecond);
        // View updates go to the UI thread.
        this.activity.runOnUiThread(new PriceSetter(selectedName, selectedCode));
        this.productName = selectedName;
        this.productCode = selectedCode;
        requestStockRange();
    }

    /**
     * Configures the best-five view and its taps. A tap copies the price into the field in limit
     * mode only, ignoring empty and "--" prices. With safety feature 2, price modes 2 and 3 also
     * pick sides: a buy tap buys in mode 2 and sells in mode 3, a sell tap the reverse. For a
     * spread code on market "03" that side goes to the second leg and the first leg takes the
     * opposite.
     */
    public void setupBestFiveView()
    {
        this.bestFiveView = (BestFiveOrderView) this.rootView.findViewById(ViewIds.BestFive);
        this.bestFiveView.setStageMode(3);
        this.bestFiveView.setVisibility(0);
        // Text sizes are scaled for the screen.
        this.bestFiveView.setTextSize(DisplayUtil.scaledSize(this.activity, 20));
        this.bestFiveView.setTopTextSize(DisplayUtil.scaledSize(this.activity, 18));
        this.bestFiveView.setTopHeight(DisplayUtil.scaledSize(this.activity, 20));
        this.bestFiveView.invalidate();
        this.bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener()
        {
            @Override
            public void onBuyClick(STKItem item, int position, String price)
            {
                ((IFunction) BaseTradeActivity.this.activity).selectTab("ClickBestFive");
                if (BaseTradeActivity.this.priceTypeIndex != 0 || price == null || price.equals("") || price.equals("--"))
                    return;
                // Platform mode 4 keeps the current price mode.
                if (CommonInfo.platformMode != 4)
                    BaseTradeActivity.this.applyPriceMode(0);
                BaseTradeActivity.this.priceInput.setText(price);
                if ((BaseTradeActivity.this.accountInfo != null) && BaseTradeActivity.this.accountInfo.isFeatureEnabled(2))
                {
                    if (BaseTradeActivity.this.accountInfo.getPriceMode() == 2)
                    {
                        if (BaseTradeActivity.this.currentItem.code.contains("/") && BaseTradeActivity.this.currentItem.marketType.equals("03"))
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_sell);
                            BaseTradeActivity.this.buySellGroup2.check(ViewIds.f_rb_buy2);
                        }
                        else
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_buy);
                        }
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    else if (BaseTradeActivity.this.accountInfo.getPriceMode() == 3)
                    {
                        if (BaseTradeActivity.this.currentItem.code.contains("/") && BaseTradeActivity.this.currentItem.marketType.equals("03"))
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_buy);
                            BaseTradeActivity.this.buySellGroup2.check(ViewIds.f_rb_sell2);
                        }
                        else
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_sell);
                        }
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                }
                // The cursor goes to the end of the new price.
                BaseTradeActivity.this.priceInput.setSelection(priceInput.getText().length());
            }

            @Override
            public void onSellClick(STKItem item, int position, String price)
            {
                ((IFunction) BaseTradeActivity.this.activity).selectTab("ClickBestFive");
                if (BaseTradeActivity.this.priceTypeIndex != 0 || price == null || price.equals("") || price.equals("--"))
                    return;
                if (CommonInfo.platformMode != 4)
                    BaseTradeActivity.this.applyPriceMode(0);
                BaseTradeActivity.this.priceInput.setText(price);
                if ((BaseTradeActivity.this.accountInfo != null) && BaseTradeActivity.this.accountInfo.isFeatureEnabled(2))
                {
                    if (BaseTradeActivity.this.accountInfo.getPriceMode() == 2)
                    {
                        if (BaseTradeActivity.this.currentItem.code.contains("/") && BaseTradeActivity.this.currentItem.marketType.equals("03"))
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_buy);
                            BaseTradeActivity.this.buySellGroup2.check(ViewIds.f_rb_sell2);
                        }
                        else
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_sell);
                            BaseTradeActivity.this.buySellGroup2.check(ViewIds.f_rb_buy2);
                        }
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                    else if (BaseTradeActivity.this.accountInfo.getPriceMode() == 3)
                    {
                        if (BaseTradeActivity.this.currentItem.code.contains("/") && BaseTradeActivity.this.currentItem.marketType.equals("03"))
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_sell);
                            BaseTradeActivity.this.buySellGroup2.check(ViewIds.f_rb_buy2);
                        }
                        else
                        {
                            BaseTradeActivity.this.buySellGroup.check(ViewIds.f_rb_buy);
                            BaseTradeActivity.this.buySellGroup2.check(ViewIds.f_rb_sell2);
                        }
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                }
                BaseTradeActivity.this.priceInput.setSelection(priceInput.getText().length());
            }
        });
    }

    /**
     * Copies the shown month selection back into the legs: text is the date, tag the code, index
     * the matching position in monthItems (also stored in monthIndex and monthIndex2), side from
     * the radio buttons. legOne and, in multi-leg mode, legTwo must exist.
     */
    protected void captureMonthSelection()
    {
        this.legOne.date = this.monthView.getText().toString();
        this.legOne.code = this.monthView.getTag().toString();
        // i is used for the second leg's search below.
        int i = 0;
        for (int j = 0; j < this.monthItems.size(); j++)
        {
            if (this.monthItems.get(j).date.equals(this.legOne.date))
            {
                this.legOne.index = j;
                this.monthIndex = j;
                break;
            }
        }
        if (((RadioButton) this.rootView.findViewById(ViewIds.f_rb_buy)).isChecked())
            this.legOne.side = "B";
        else if (((RadioButton) this.rootView.findViewById(ViewIds.f_rb_sell)).isChecked())
            this.legOne.side = "S";
        if (this.isFutures)
        {
            this.legTwo.date = this.month2View.getText().toString();
            this.legTwo.code = this.month2View.getTag().toString();
            for (; i < this.monthItems.size(); i++)
            {
                if (this.monthItems.get(i).date.equals(this.legTwo.date))
                {
                    this.legTwo.index = i;
                    this.monthIndex2 = i;
                    break;
                }
            }
            if (((RadioButton) this.rootView.findViewById(ViewIds.f_rb_buy2)).isChecked())
            {
                this.legTwo.side = "B";
                // Buy found; the sell check is skipped.
                return;
            }
            if (((RadioButton) this.rootView.findViewById(ViewIds.f_rb_sell2)).isChecked())
                this.legTwo.side = "S";
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(LayoutIds.fo_order_future_v2, container, false);
    }

    /**
     * Turns an entry of the range lists into fresh legs, shows them and queries the quote. -1
     * shows "product order data query failed, please select the expiry month again" and drops the
     * prefill. Single mode uses monthItems[index]; multi-leg mode splits spreadItems[index].code
     * at "/" into two leg codes.
     */
    protected void updateMonthIndex(int index)
    {
        this.legOne = new LegInfo();
        if (this.isFutures)
            this.legTwo = new LegInfo();

        if (index == -1)
        {
            postErrorDialog("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
            this.showHint = false;
            this.tradeAccounts = null;
            return;
        }
        this.monthSelectedIndex = index;
        if (!this.isFutures)
        {
            this.legOne.code = this.monthItems.get(index).code;
            this.monthView.setTag(this.legOne.code);
            this.legOne.date = this.monthItems.get(index).date;
            // The single leg takes currentBsMode, or prefill index 6.
            this.legOne.side = this.currentBsMode;
            if (this.showHint)
                this.legOne.side = this.tradeAccounts[6];
        }
        else if (this.spreadItems != null && this.spreadItems.size() != 0)
        {
            this.legTwo = new LegInfo();
            String[] codes = this.spreadItems.get(index).code.split("/");
            this.legOne.code = codes[0];
            this.legTwo.code = codes[1];
            this.monthView.setTag(this.legOne.code);
            this.month2View.setTag(this.legTwo.code);
            this.legOne.date = this.spreadItems.get(index).date;
            this.legTwo.date = this.spreadItems.get(index).date2;
            DebugLog.log("fo_f_list2.get(" + index + ").date: " + this.spreadItems.get(index).date + ", date2: " + this.spreadItems.get(index).date2);
            // Leg indexes are fixed at 0 and 1 here, not list positions.
            this.legOne.index = 0;
            this.legOne.side = "";
            this.legTwo.index = 1;
            // The second leg takes currentBsMode, which in multi-leg mode is that leg's side.
            this.legTwo.side = this.currentBsMode;
            // Prefill sides from indexes 6 and 7 win; otherwise the first leg takes the side
            // opposite to currentBsMode.
            if (this.showHint)
            {
                this.legOne.side = this.tradeAccounts[6];
                this.legTwo.side = this.tradeAccounts[7];
            }
            else if (!TextUtils.isEmpty(this.currentBsMode))
            {
                // the first leg takes the opposite side of the second
                if (this.currentBsMode.equals("B"))
                    this.legOne.side = "S";
                else
                    this.legOne.side = "B";
            }
        }
        // Views update on the UI thread; message 1 then queries the quote for buildSymbolKey.
        refreshMonthViews();
        this.uiHandler.sendEmptyMessage(1);
    }

    /** The price field's text: 市價 or 範圍市價 locked, a price editable (as BaseTrade's setQuantityInput does on its pages' price field). */
    protected void setQuantityText(boolean locked, CharSequence text)
    {
        // Price text is capped at 15 characters.
        this.priceInput.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(15) });
        this.priceInput.setText(text, TextView.BufferType.EDITABLE);
        this.priceInput.setEnabled(!locked);
        // Locked text is drawn with a white span over its full length; an editable price gets a
        // signed decimal input type.
        if (locked)
            this.priceInput.getEditableText().setSpan(new android.text.style.ForegroundColorSpan(-1), 0, text.length(), 33);
        else
        {
            this.priceInput.setInputType(12290);
            this.priceInput.postInvalidate();
        }
    }

    /**
     * Switches price mode, updating priceTypeIndex, the button text and the field: 0 limit with
     * the quote's price (multi-leg: deal or close; single: tradeUtility.buildMessage), 1 market
     * and 2 range market locked, any other value limit with an empty field.
     */
    protected void applyPriceMode(int priceMode)
    {
        if (priceMode != 0)
            switch (priceMode)
            {
            default:
            {
                priceTypeIndex = 0;
                setPriceButton.setText("限價");
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(-1);
                priceInput.setEnabled(true);
                priceInput.setInputType(12290);
                priceInput.postInvalidate();
                break;
            }
            case 2:
            {
                priceTypeIndex = 2;
                StringBuffer buffer = new StringBuffer("範圍市價");
                setQuantityText(true, buffer);
                setPriceButton.setText(buffer);
                break;
            }
            case 1:
            {
                priceTypeIndex = 1;
                StringBuffer buffer = new StringBuffer("市價");
                setQuantityText(true, buffer);
                setPriceButton.setText(buffer);
                // Input type 0 means no soft keyboard for the locked market text.
                priceInput.setInputType(0);
                priceInput.postInvalidate();
                break;
            }
            }
        else
        {
            priceTypeIndex = 0;
            // Mode 0 also resets time in force.
            applyOtradeVisibility(0);
            StringBuffer buffer = new StringBuffer("");
            STKItem item = this.currentItem;
            if (item != null)
            {
                if (isFutures)
                {
                    String deal = item.deal;
                    if (deal != null && !deal.equals(""))
                        buffer.append(deal);
                    else
                        buffer.append(this.currentItem.yClose);
                }
                else
                {
                    buffer.append(this.tradeUtility.buildMessage(item.deal, item.buy, item.sell, item.yClose, this.accountInfo));
                }
            }
            setQuantityText(false, buffer);
            setPriceButton.setText("限價");
            priceInput.setTextColor(-1);
        }
    }

    @Override
    protected void refreshStockView()
    {
        (this.itemIdView = (AutoResizeTextView) this.rootView.findViewById(ViewIds.ET_ITEMID_INPUT)).setOnClickListener(this.itemIdClickListener);
    }

    protected void setLegValues(LegInfo leg, int index, String code, String date, String side)
    {
        leg.index = index;
        leg.code = code;
        leg.date = date;
        leg.side = side;
    }

    /**
     * Clears the subscriptions on channel "P"; message 8 registers them again after the next quote
     * reply.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        PublishTelegram.getInstance().sendClearMessage("P");
    }

    /**
     * Shows legOne and legTwo in the month views and checks their side buttons on the UI thread;
     * the checks fire the side listeners. In multi-leg mode the second leg sets the background
     * last. The price button text goes back to limit.
     */
    protected void refreshMonthViews()
    {
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped while paused.
                if (BaseTradeActivity.this.paused)
                    return;

                BaseTradeActivity.this.setPriceButton.setText("限價");
                BaseTradeActivity.this.priceInput.setEnabled(true);
                BaseTradeActivity.this.monthView.setText(BaseTradeActivity.this.legOne.date);
                BaseTradeActivity.this.monthView.setTag(BaseTradeActivity.this.legOne.code);
                if (BaseTradeActivity.this.legOne.side.equals("B"))
                {
                    ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                }
                else if (BaseTradeActivity.this.legOne.side.equals("S"))
                {
                    ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                    BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                }
                if (BaseTradeActivity.this.isFutures)
                {
                    BaseTradeActivity.this.month2View.setText(BaseTradeActivity.this.legTwo.date);
                    BaseTradeActivity.this.month2View.setTag(BaseTradeActivity.this.legTwo.code);
                    if (BaseTradeActivity.this.legTwo.side.equals("B"))
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    else if (BaseTradeActivity.this.legTwo.side.equals("S"))
                    {
                        ((RadioButton) BaseTradeActivity.this.rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                        BaseTradeActivity.this.rootView.setBackgroundColor(BaseTradeActivity.this.activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                }
            }
        });
    }

    /**
     * Fills the confirm view: colour and button row, summary text, account text, then the
     * onInfoTouch hook.
     */
    protected View buildAccountCheckView(View view, TradeInfo info)
    {
        saveCheckedFlags(view, info);
        String summary = buildTradeSummary(info);
        bindAccountText(view, info);
        ((TextView) view.findViewById(ViewIds.TV_Data)).setText(summary);
        onInfoTouch(view, info);
        return view;
    }

    /**
     * Confirm tap: in limit mode the price must be a plain number and pass the price alert. Then,
     * when login is not needed and the "*" symbol is in use, the session is queried first and its
     * comma list stored in accountLabels. Message 9 runs the submit flow after success, failure
     * and timeout alike.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onConfirmClick()
    {
        // Old session labels are cleared on each tap.
        this.accountLabels = null;
        if (this.priceTypeIndex == 0)
        {
            if (!this.priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
            {
                DialogHelper.createMessageDialog(this.activity, ACCInfo.getText("FO_P_EMPTY")).show();
                return;
            }
            if (!validateInputFlag(isPriceValid(this.priceInput.getText().toString())))
                return;
        }
        STKItem item = this.currentItem;
        if (item != null)
        {
            if (!Properties.getInstance().needLogin && this.keyboardVisible)
            {
                postProgress("");
                sendPriceQuery(this.currentItem, this.legOne.code, "03", new Listener()
                {
                    @Override
                    public void onMessage(TelegramResponse response)
                    {
                        BaseTradeActivity.this.dismissProgress();
                        if (response.isSuccess())
                        {
                            String result = ParserTelegram.decodeText(response.rawData);
                            if (!TextUtils.isEmpty(result))
                                BaseTradeActivity.this.accountLabels = result.split(",");
                        }
                        else
                        {
                            BaseTradeActivity.this.postToast(response.message);
                        }
                        BaseTradeActivity.this.uiHandler.sendEmptyMessage(9);
                    }

                    @Override
                    public void onDisconnect()
                    {
                        BaseTradeActivity.this.dismissProgress();
                        // Text: "Product session query timed out".
                        BaseTradeActivity.this.postToast("查詢商品盤別逾時");
                        BaseTradeActivity.this.uiHandler.sendEmptyMessage(9);
                    }
                });
            }
            else
            {
                this.uiHandler.sendEmptyMessage(9);
            }
        }
        else if (item == null)
        {
            // Text: "Please select a product".
            postErrorDialog("請選擇商品");
        }
    }

    /**
     * True when code equals one of the comma-separated entries exactly: "A,B" with "B" gives true,
     * with "AB" false.
     */
    protected boolean containsAccountCode(String list, String code)
    {
        String[] entries = list.split(",");
        boolean found = false;
        for (String entry : entries)
        {
            if (code.equals(entry))
                found = true;
        }
        return found;
    }

    /**
     * The last step of onCreateView. Pages with the quick-launch bar (FuturesOrderPage) wire its
     * buttons here; this page has none.
     */
    protected void setupQuickLaunchButtons()
    {
    }

    /**
     * The info button shows the time-in-force explanation text.
     */
    protected void setupInfoButton()
    {
        ((ImageButton) this.rootView.findViewById(ViewIds.ib_info)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String message = BaseTradeActivity.this.activity.getResources().getString(StringIds.orcn_message_context);
                BaseTradeActivity.this.postErrorDialog(message);
            }
        });
    }

    /**
     * One leg of the order: index, month code without product prefix, display date, and side "B",
     * "S" or empty.
     */
    protected class LegInfo
    {
        int index = 0;
        public String code = "";
        public String date = "";
        public String side = "";

        public LegInfo()
        {
        }
    }

    /**
     * UI-thread update after a product pick: trading-time selector, product name with its code as
     * tag, month views enabled.
     */
    private class PriceSetter implements Runnable
    {
        private String text;
        private String tag;

        public PriceSetter(String text, String tag)
        {
            this.text = text;
            this.tag = tag;
        }

        @Override
        public void run()
        {
            BaseTradeActivity.this.showTradingTimeSelector(BaseTradeActivity.this.rootView, BaseTradeActivity.this.keyboardVisible);
            BaseTradeActivity.this.itemIdView.setText(this.text);
            BaseTradeActivity.this.itemIdView.setTag(this.tag);
            BaseTradeActivity.this.monthView.setEnabled(true);
            BaseTradeActivity.this.month2View.setEnabled(true);
        }
    }

    /**
     * One row of the range reply: code is the month code, or "code1/code2" for a spread; date and
     * date2 are display names; deal and yClose give the change colour.
     */
    protected class DateEntry
    {
        public String code = "";
        public String date = "";
        public String date2 = "";
        public String deal = "";
        public String yClose = "";
    }

    /**
     * Month dialog list. Each row has buy and sell buttons for the first leg and, in multi-leg
     * mode, for the second leg; the buttons are also kept in four lists by row, so locking can
     * enable or disable whole columns. Clicks write straight into legOne and legTwo.
     */
    protected class FutureDateAdapter extends BaseAdapter
    {
        /**
         * Rows chosen for the two legs; null until picked and after a reset.
         */
        private DateEntry selectedLeg1;
        private DateEntry selectedLeg2;
        /**
         * When set, new rows start enabled and unlock both legs; it starts false.
         */
        private boolean resetPending = false;
        /**
         * Buy and sell buttons of each leg, indexed by the row they were first created for.
         */
        private ArrayList<Button> leg1Buttons = new ArrayList<Button>();
        private ArrayList<Button> leg1SellButtons = new ArrayList<Button>();
        private ArrayList<Button> leg2Buttons = new ArrayList<Button>();
        private ArrayList<Button> leg2SellButtons = new ArrayList<Button>();
        private ArrayList<DateEntry> items;
        private LayoutInflater inflater;

        public FutureDateAdapter(Activity activity, ArrayList<DateEntry> items)
        {
            this.items = items;
            this.inflater = LayoutInflater.from(activity);
        }

        /**
         * Single-mode reset: unselects every first-leg button and restores its colour.
         */
        private void clearSelection()
        {
            for (int i = 0; i < this.leg1Buttons.size(); i++)
            {
                this.leg1Buttons.get(i).setSelected(false);
                this.leg1Buttons.get(i).setTextColor(BaseTradeActivity.this.activity.getResources().getColor(ColorRes.Red_dark));
            }
            for (int i = 0; i < this.leg1SellButtons.size(); i++)
            {
                this.leg1SellButtons.get(i).setSelected(false);
                this.leg1SellButtons.get(i).setTextColor(BaseTradeActivity.this.activity.getResources().getColor(ColorRes.Green_dark));
            }
            this.selectedLeg1 = null;
            this.selectedLeg2 = null;
        }

        private void disableAll(ArrayList<Button> buttons)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                buttons.get(i).setSelected(false);
                buttons.get(i).setEnabled(false);
            }
        }

        /**
         * Re-enables and unselects the buttons, using the buy or the sell colour resource.
         */
        private void enableAll(ArrayList<Button> buttons, boolean buyColor)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                buttons.get(i).setEnabled(true);
                buttons.get(i).setSelected(false);
                if (buyColor)
                    buttons.get(i).setTextColor(BaseTradeActivity.this.activity.getResources().getColor(ColorRes.Red_dark));
                else
                    buttons.get(i).setTextColor(BaseTradeActivity.this.activity.getResources().getColor(ColorRes.Green_dark));
            }
        }

        /**
         * First-leg pick in multi-leg mode, only while that leg is unlocked; it locks it. Only the
         * picked button stays enabled in its column and the leg's other column is disabled. While
         * the second leg is open it must take the opposite side at a later row: for buy at row 2,
         * second-leg buys are disabled and second-leg sells at rows 0 to 2 too.
         */
        private void updateLeg1(int position, String side)
        {
            if (BaseTradeActivity.this.isFutures && !BaseTradeActivity.this.firstLegLocked)
            {
                BaseTradeActivity.this.firstLegLocked = true;
                if (side.equals("B"))
                {
                    selectOnly(this.leg1Buttons, position);
                    disableAll(this.leg1SellButtons);
                    if (!BaseTradeActivity.this.secondLegLocked)
                    {
                        disableAll(this.leg2Buttons);
                        for (int i = 0; i < this.leg2SellButtons.size(); i++)
                        {
                            if (i <= position)
                            {
                                this.leg2SellButtons.get(i).setSelected(false);
                                this.leg2SellButtons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
                if (side.equals("S"))
                {
                    selectOnly(this.leg1SellButtons, position);
                    disableAll(this.leg1Buttons);
                    if (!BaseTradeActivity.this.secondLegLocked)
                    {
                        disableAll(this.leg2SellButtons);
                        for (int i = 0; i < this.leg2Buttons.size(); i++)
                        {
                            if (i <= position)
                            {
                                this.leg2Buttons.get(i).setSelected(false);
                                this.leg2Buttons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Mirror of updateLeg1: a second-leg pick at row p, while the first leg is open, disables
         * the first leg's same-side column and its opposite side at row p and after, so the first
         * leg must be an earlier row.
         */
        private void updateLeg2(int position, String side)
        {
            if (BaseTradeActivity.this.isFutures && !BaseTradeActivity.this.secondLegLocked)
            {
                BaseTradeActivity.this.secondLegLocked = true;
                if (side.equals("B"))
                {
                    selectOnly(this.leg2Buttons, position);
                    disableAll(this.leg2SellButtons);
                    if (!BaseTradeActivity.this.firstLegLocked)
                    {
                        disableAll(this.leg1Buttons);
                        for (int i = 0; i < this.leg1SellButtons.size(); i++)
                        {
                            if (i >= position)
                            {
                                this.leg1SellButtons.get(i).setSelected(false);
                                this.leg1SellButtons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
                if (side.equals("S"))
                {
                    selectOnly(this.leg2SellButtons, position);
                    disableAll(this.leg2Buttons);
                    if (!BaseTradeActivity.this.firstLegLocked)
                    {
                        disableAll(this.leg1SellButtons);
                        for (int i = 0; i < this.leg1Buttons.size(); i++)
                        {
                            if (i >= position)
                            {
                                this.leg1Buttons.get(i).setSelected(false);
                                this.leg1Buttons.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Enables and selects only the button at position; every other button is unselected and
         * disabled.
         */
        private void selectOnly(ArrayList<Button> buttons, int position)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                if (position == i)
                {
                    buttons.get(i).setEnabled(true);
                    buttons.get(i).setSelected(true);
                }
                else
                {
                    buttons.get(i).setSelected(false);
                    buttons.get(i).setEnabled(false);
                }
            }
        }

        @Override
        public int getCount()
        {
            if (this.items == null)
                return 0;
            return this.items.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (this.items == null)
                return null;
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds or reuses a row. A new row is inflated for the current mode, starts with buttons
         * disabled in multi-leg mode, and its buttons are stored in the column lists at its
         * position while those lists are shorter than the item list. Button ids are set to the row
         * position on every call, and the click handlers read them to find the item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DateViewHolder holder;
            if (convertView == null)
            {
                if (BaseTradeActivity.this.isFutures)
                    convertView = this.inflater.inflate(LayoutIds.fo_future_date_item2, parent, false);
                else
                    convertView = this.inflater.inflate(LayoutIds.fo_future_date_item, parent, false);
                holder = new DateViewHolder();
                holder.dateView = (TextView) convertView.findViewById(ViewIds.fo_item_date);
                holder.dealView = (TextView) convertView.findViewById(ViewIds.fo_item_deal);
                holder.buyButton = (Button) convertView.findViewById(ViewIds.f_item_rb_buy);
                holder.sellButton = (Button) convertView.findViewById(ViewIds.f_item_rb_sell);
                holder.buyButton.setTextColor(BaseTradeActivity.this.activity.getResources().getColor(ColorRes.Red_dark));
                holder.sellButton.setTextColor(BaseTradeActivity.this.activity.getResources().getColor(ColorRes.Green_dark));
                if (BaseTradeActivity.this.isFutures)
                {
                    holder.buyButton2 = (Button) convertView.findViewById(ViewIds.f_item_rb_buy2);
                    holder.sellButton2 = (Button) convertView.findViewById(ViewIds.f_item_rb_sell2);
                    holder.buyButton.setEnabled(false);
                    holder.sellButton.setEnabled(false);
                    holder.buyButton2.setEnabled(false);
                    holder.sellButton2.setEnabled(false);
                    if (this.resetPending)
                    {
                        holder.buyButton.setEnabled(true);
                        holder.sellButton.setEnabled(true);
                        holder.buyButton2.setEnabled(true);
                        holder.sellButton2.setEnabled(true);
                        BaseTradeActivity.this.firstLegLocked = false;
                        BaseTradeActivity.this.secondLegLocked = false;
                    }
                }
                convertView.setTag(holder);
                if (this.leg1Buttons.size() < this.items.size())
                {
                    holder.buyButton.setId(position);
                    this.leg1Buttons.add(position, holder.buyButton);
                }
                if (this.leg1SellButtons.size() < this.items.size())
                {
                    holder.sellButton.setId(position);
                    this.leg1SellButtons.add(position, holder.sellButton);
                }
                if (BaseTradeActivity.this.isFutures)
                {
                    if (this.leg2Buttons.size() < this.items.size())
                    {
                        holder.buyButton2.setId(position);
                        this.leg2Buttons.add(position, holder.buyButton2);
                    }
                    if (this.leg2SellButtons.size() < this.items.size())
                    {
                        holder.sellButton2.setId(position);
                        this.leg2SellButtons.add(position, holder.sellButton2);
                    }
                }
            }
            else
            {
                holder = (DateViewHolder) convertView.getTag();
            }
            holder.buyButton.setId(position);
            holder.sellButton.setId(position);
            if (BaseTradeActivity.this.isFutures)
            {
                holder.buyButton2.setId(position);
                holder.sellButton2.setId(position);
            }
            holder.dateView.setText(this.items.get(position).date);
            holder.dealView.setText(BaseTradeActivity.this.formatOrDash(this.items.get(position).deal));
            // The change is deal minus yClose, through joinThree; positive, negative and zero get
            // three text colours, and only rows with a deal are coloured.
            if (this.items.get(position).deal != null && !this.items.get(position).deal.equals(""))
            {
                String change = BaseTradeActivity.this.tradeUtility.joinThree("-", this.items.get(position).deal, this.items.get(position).yClose);
                if (Double.parseDouble(change) > 0.0D)
                    holder.dealView.setTextColor(-65536);
                else if (Double.parseDouble(change) < 0.0D)
                    holder.dealView.setTextColor(-16711936);
                else
                    holder.dealView.setTextColor(-1);
            }
            holder.buyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int id = view.getId();
                    // Single mode keeps one selection: earlier picks are cleared first.
                    if (!BaseTradeActivity.this.isFutures)
                        FutureDateAdapter.this.clearSelection();
                    view.setSelected(true);
                    ((Button) view).setTextColor(-1);
                    if (BaseTradeActivity.this.legOne == null)
                        BaseTradeActivity.this.legOne = new LegInfo();
                    FutureDateAdapter.this.selectedLeg1 = FutureDateAdapter.this.items.get(id);
                    BaseTradeActivity.this.setLegValues(BaseTradeActivity.this.legOne, id, FutureDateAdapter.this.selectedLeg1.code, FutureDateAdapter.this.selectedLeg1.date, "B");
                    // Locks apply only in multi-leg mode.
                    FutureDateAdapter.this.updateLeg1(id, "B");
                }
            });
            holder.sellButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int id = view.getId();
                    if (!BaseTradeActivity.this.isFutures)
                        FutureDateAdapter.this.clearSelection();
                    view.setSelected(true);
                    ((Button) view).setTextColor(-1);
                    if (BaseTradeActivity.this.legOne == null)
                        BaseTradeActivity.this.legOne = new LegInfo();
                    FutureDateAdapter.this.selectedLeg1 = FutureDateAdapter.this.items.get(id);
                    BaseTradeActivity.this.setLegValues(BaseTradeActivity.this.legOne, id, FutureDateAdapter.this.selectedLeg1.code, FutureDateAdapter.this.selectedLeg1.date, "S");
                    FutureDateAdapter.this.updateLeg1(id, "S");
                }
            });
            if (BaseTradeActivity.this.isFutures)
            {
                holder.buyButton2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        int id = view.getId();
                        view.setSelected(true);
                        ((Button) view).setTextColor(-1);
                        if (BaseTradeActivity.this.legTwo == null)
                            BaseTradeActivity.this.legTwo = new LegInfo();
                        FutureDateAdapter.this.selectedLeg2 = FutureDateAdapter.this.items.get(id);
                        BaseTradeActivity.this.setLegValues(BaseTradeActivity.this.legTwo, view.getId(), FutureDateAdapter.this.selectedLeg2.code, FutureDateAdapter.this.selectedLeg2.date, "B");
                        FutureDateAdapter.this.updateLeg2(id, "B");
                    }
                });
                holder.sellButton2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        int id = view.getId();
                        view.setSelected(true);
                        ((Button) view).setTextColor(-1);
                        if (BaseTradeActivity.this.legTwo == null)
                            BaseTradeActivity.this.legTwo = new LegInfo();
                        FutureDateAdapter.this.selectedLeg2 = FutureDateAdapter.this.items.get(id);
                        BaseTradeActivity.this.setLegValues(BaseTradeActivity.this.legTwo, view.getId(), FutureDateAdapter.this.selectedLeg2.code, FutureDateAdapter.this.selectedLeg2.date, "S");
                        FutureDateAdapter.this.updateLeg2(id, "S");
                    }
                });
                // resetButtons runs only while no leg has been chosen, so scrolling the list
                // keeps the chosen legs.
                if (this.selectedLeg1 == null && this.selectedLeg2 == null)
                    resetButtons();
            }
            return convertView;
        }

        public DateEntry getSelectedLeg1()
        {
            return this.selectedLeg1;
        }

        /**
         * Unlocks both legs and restores every column to enabled, unselected and coloured; run by
         * the dialog's reset button and by getView while nothing is picked.
         */
        public void resetButtons()
        {
            enableAll(this.leg1Buttons, true);
            enableAll(this.leg1SellButtons, false);
            enableAll(this.leg2Buttons, true);
            enableAll(this.leg2SellButtons, false);
            BaseTradeActivity.this.firstLegLocked = false;
            BaseTradeActivity.this.secondLegLocked = false;
            this.selectedLeg1 = null;
            this.selectedLeg2 = null;
        }

        /**
         * View references of one row, kept in the row's tag for reuse.
         */
        class DateViewHolder
        {
            private TextView dateView;
            private TextView dealView;
            private Button buyButton;
            private Button sellButton;
            private Button buyButton2;
            private Button sellButton2;
        }
    }
}
