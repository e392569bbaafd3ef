/*
 * Runs the stock detail screen: a quote header and time bar on top, a tab strip over a view pager
 * whose pages are built from function codes, and a panel that can host another fragment over those
 * pages. A quote request for the current list item goes out through PublishTelegram. Its reply is
 * merged into stockItems, redraws the header and pages, and subscribes to pushes; pushes reaching
 * telegramListener are merged the same way and handed to mainHandler as before/after pairs.
 * Results delivered to onActivityResult by request code steer page changes, orders, the info panel
 * and pending replays, and onResume applies what they left behind. The flags quoteInFlight,
 * dataLoaded, headerStale and suppressTempPage are shared by network callbacks, the handler and
 * the pager listener, and destroyed, set first in onDestroyView, makes late callbacks stop.
 */
package com.drateto.function;

import app.alert.AlertNotificationFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.news.StockNewsListV2;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import app.dialog.DialogHelper;
import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.FunctionRouter;
import app.navigation.PopupHelper;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import state.VisibilityState;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stock detail page: quote header, function tabs in a view pager and an
 * optional stock info panel.
 * Supports custom bottom and non-custom bottom flows.
 */
public class StockDetailFrame extends BaseChartFragment implements
        StockObserver, app.alert.DataCallback {

    /**
     * Text handed to AppConfigHelper.showSourceInfo together with the root view in onCreateView,
     * and only when debug mode is on.
     */
    private static final String SRC = "public class StockDetailFrameSingle extends SlidingActionBarFragment implements com.drateto.function.object.IObserver\n";

    /**
     * Message codes for mainHandler, matched by the switch in handleCallBack; onObserved posts
     * msgStockChange when another fragment reports a stock change.
     */
    private final int msgStockChange = 1;
    private final int msgPaging = 2;
    private final int msgLoadQuote = 3;
    /**
     * Carries the server's message text in obj; the handler shows it in an alert dialog instead of
     * changing the item.
     */
    private final int msgShowError = 4;
    /**
     * Carries the merged item under "Original" and the raw push or odd-lot reply under "Update" in
     * the message data.
     */
    private final int msgUpdateItem = 5;
    /**
     * Posted after each quote reply that arrives while the view exists; it acts only while
     * skipDismiss is set.
     */
    private final int msgTechDiagram = 8;
    /**
     * arg1 holds the tab index to show after the tab list is rebuilt; handling this message also
     * clears suppressTempPage.
     */
    private final int msgSelectPage = 9;

    /**
     * Index of the shown tab in functionCodes. onPageSelected updates it, and onResume and
     * onActivityResult set it before moving the pager; page lookups use currentPage % pageCount.
     */
    private int currentPage;
    private StockDetailPagerAdapter pagerAdapter;

    private View topView;
    private RelativeLayout bottomMenu;
    private DratetoTabLayout tabLayout;
    private Bundle savedExtras;

    private TextView stockIdText;
    private TextView stockTimeText;

    /**
     * The list the page steps through. currentIndex picks the shown item, and stockBundle maps
     * each item's code to its index in this list, so a reply for a code is written back at
     * stockBundle.getInt(code).
     */
    protected ArrayList<STKItem> stockItems;
    protected int currentIndex;
    protected Bundle stockBundle;

    private ImageView daytradeIcon;
    private int pageCount;
    private int refreshDelay;
    /**
     * Tab codes in tab order. They are built in onCreateView for the current item and rebuilt in
     * applyStockItem when headerStale is set; pagerAdapter builds each page from its code.
     */
    private String[] functionCodes;
    private String[] functionNames;

    /**
     * Set first thing in onDestroyView and cleared in onCreateView; network callbacks and UI
     * runnables test it so they stop once the view is gone.
     */
    private boolean destroyed = false;
    /**
     * With tempPage, set by results 100 and 300 and consumed once by onResume, which moves the
     * pager to tempPage and resets tempPage to 0.
     */
    private boolean needChangePage;
    /**
     * Holds a back request from result 1031 until result 1025 builds the native info fragment and
     * replays it there as request 1031; while it is set, onResume moves to the StockInfoMenu tab.
     */
    private boolean nativeBackPending = false;
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;
    /**
     * Same pattern for result 1032: the popup values wait here and are replayed to the native info
     * fragment as request 1032 when result 1025 builds it with IS_NATIVE_STOCK_INFO set to "true".
     */
    private boolean popupPending = false;
    private int popDType = 0;
    private int popFType = 0;
    private int popPosition = 0;
    /**
     * Tab used on first creation, and the start tab in onResume when extraCode matches no tab.
     */
    private int defaultPage = 1;
    private int defaultPageCount = 2;
    /**
     * The quote fragment in the top container, found by its class-name tag or created in
     * onActivityCreated; it receives every item and every push pair alongside the current tab
     * page.
     */
    private BaseStockFragment detailFrame;
    /**
     * Guards requestQuote so only one quote query is outstanding. Each reply path and an immediate
     * send failure clear it, and msgStockChange, result 105 and onDataReceived clear it before
     * asking again.
     */
    private boolean quoteInFlight = false;
    /**
     * Same guard for the .OD query sent by requestOddLotQuote.
     */
    private boolean oddLotInFlight = false;
    /**
     * Becomes true once a quote reply, disconnect or send failure has come back; until then page
     * switches do not send pages the REQUEST_CODE_C signal. onResume sets it false again before a
     * fresh query.
     */
    private boolean dataLoaded = false;
    /**
     * pageScrolling and scrollState let onPageSelected defer loading: a selection made during a
     * drag or settle is loaded when onPageScrollStateChanged reports idle.
     */
    private boolean pageScrolling = false;
    /**
     * Set on a stock change, or on first creation when the item has no marketType yet; the next
     * applyStockItem rebuilds the tab list for the item and clears it.
     */
    private boolean headerStale = false;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Position of a tab whose fragment did not exist yet when it was selected; getItem adds
     * "Reload" to that page's arguments when it builds it, then resets this to -1.
     */
    private int pendingReloadPage = -1;

    private int tempPage;
    /**
     * While true, onPageSelected leaves lastPageCode alone, so the selections caused by a tab-list
     * rebuild keep the user's last choice; handling msgSelectPage clears it.
     */
    private boolean suppressTempPage = false;
    /**
     * Code of the last tab the user chose. After a rebuild, applyStockItem reselects the tab with
     * the same code, or tab 1 if the new list lacks it.
     */
    private String lastPageCode = "";

    private final int maxItemCount = 10;
    private DratetoViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener;
    boolean needRefresh;

    private TabLayout.OnTabSelectedListener tempListener;

    private LinearLayout stockInfoContainer;
    private Boolean customLayoutApplied = Boolean.FALSE;
    private boolean pendingOddLotTip = false;
    /**
     * Code of the tab that carries the "new" icon. onCreateView compares it with the value stored
     * under ODD_LOT_TIP_CODE, and a different stored value resets the tip flag.
     */
    private final String oddLotTipCode = "OddLot";
    private Drawable newIconDrawable;
    private int iconSizePx;
    /**
     * Code of the tab passed to sethighlight_tab; indexOf gives -1 when the list has no such tab.
     */
    private String highlightCode = "OddLot";
    private View rootView;

    /**
     * Value from result 1010, passed to each newly built page as "Transactionstate"; onDestroyView
     * resets it to -1.
     */
    private int transactionState = -1;

    /**
     * Kept so removeNativeFragment can take out the previous panel before result 1025 adds a new
     * one, and so onItemChanged can refresh it while the panel is open.
     */
    private StockInfoPagerFragment nativeInfoFragment;

    /**
     * Subclasses return true for the custom-bottom flow. The bottom menu is then hidden, the pager
     * gets a 0.79 height percent, and closing the info panel does not bring the bottom menu back.
     */
    protected Boolean isCustomBottom() {
        return false;
    }

    /**
     * Bottom button names and codes, delivered by result 1011. showOrderButton and hasBottomCode
     * search bottomCodes, so they expect that result to have arrived.
     */
    private String[] bottomNames;
    private String[] bottomCodes;

    // ==================================================================
    // bottom button code resolution
    // ==================================================================
    private void showOrderButton() {
        // Searches bottomCodes from the last entry backwards for ORDER_BOTTOM_CODE, which defaults
        // to BUTTOM_B51 when the config has no entry. The first match gets its label through
        // functionHost.showError(i, text): the localized ODDLOT_TRADE text on the OddLot tab, and
        // the fixed order text on any other tab.
        if (!hasBottomCode()) {
            return;
        } else {
            String orderCode = stringProperties.getProperty(
                    "ORDER_BOTTOM_CODE", "BUTTOM_B51");

            // Example: codes {X, BUTTOM_B51, BUTTOM_B51} with the default key label index 2, and
            // the loop stops there.
            if (bottomCodes.length > 0) {
                for (int i = bottomCodes.length - 1; i >= 0; i--) {
                    if (bottomCodes[i].equals(orderCode)) {
                        // Reads the code at currentPage, so callers must already have set it to
                        // the tab being shown.
                        if (functionCodes[currentPage].equals("OddLot")) {
                            functionHost.showError(i,
                                    PluginRegistry.stockService.getLocalized(
                                            "ODDLOT_TRADE"));
                        } else {
                            functionHost.showError(i, "委託下單");
                        }
                        break;
                    }
                }
            }
        }
    }

    // ==================================================================
    // page factory
    // ==================================================================
    private BaseStockFragment createPage(String funcCode) {
        // Maps a function code to a fresh page fragment. Both BestFiveFrame codes share one class
        // and learn which one they are through setFunctionCode.
        if (funcCode.equals("DetailQuoteFrame")) {
            return new DetailQuoteFrame2();
        } else if (funcCode.equals("AlertNotification")) {
            return new AlertNotificationFragment();
        } else if (funcCode.equals("TransactionDetail")) {
            return new TransactionDetailFragment();
        } else if (funcCode.equals("DealVolFrame")) {
            return new DealVolumeFragment();
        } else if (funcCode.equals("BestFiveFrame") ||
                funcCode.equals("BestFiveFrame2")) {
            BestFiveFrame bf = new BestFiveFrame();
            bf.setFunctionCode(funcCode);
            return bf;
        } else if (funcCode.equals("NewsList")) {
            // NewNews must be exactly "Y" to get the V2 news list; any other value, or no entry at
            // all, gives the older list.
            if (stringProperties.getProperty("NewNews", "N").equals("Y")) {
                return new StockNewsListV2();
            } else {
                return new StockNewsListFragment();
            }
        } else if (funcCode.equals("TrendAnalysis")) {
            return new TrendAnalysisFrame();
        } else if (funcCode.equals("FinanceAnalysis")) {
            return new FinanceAnalysisPage();
        } else if (funcCode.equals("TechniqueDiagram")) {
            return new PanelChartFragment();
        } else if (funcCode.equals("RTDiagram")) {
            return new RealTimeDiagramFragment();
        } else if (funcCode.equals("NoteBook")) {
            return new NoteBookPage();
        } else if (funcCode.equals("StockInfoMenu")) {
            return new StockInfoMenuPage();
        } else if (funcCode.equals("OddLot")) {
            return new OddLotFrame();
        }

        // A code with no match, including an empty one, yields a plain BaseStockFragment, so the
        // pager always gets a page.
        return new BaseStockFragment();
    }

    /**
     * True when any bottom code equals ORDER_BOTTOM_CODE, with the same BUTTOM_B51 default as
     * showOrderButton; bottomCodes must already hold the array from result 1011.
     */
    private boolean hasBottomCode() {
        String orderCode = stringProperties.getProperty(
                "ORDER_BOTTOM_CODE", "BUTTOM_B51");
        for (String code : bottomCodes) {
            if (code.equals(orderCode)) {
                return true;
            }
        }
        return false;
    }

    // ==================================================================
    // odd-lot
    // ==================================================================
    private boolean isOddLotPage() {
        // Reads the code of the tab at currentPage; callers keep currentPage within functionCodes.
        return functionCodes[currentPage].equals("OddLot");
    }

    // ==================================================================
    // quote loading
    // ==================================================================
    private void requestQuote() {
        // Returns at once while a query is outstanding; callers that must ask again clear
        // quoteInFlight first.
        if (quoteInFlight) {
            return;
        }
        quoteInFlight = true;
        // Host visibility follows CommonInfo.isSpecialItem for the item about to be quoted.
        functionHost.setVisible(CommonInfo.isSpecialItem(stockItems.get(currentIndex)));
        final String stockCode = stockItems.get(currentIndex).code;
        final PublishTelegram pub = PublishTelegram.getInstance();
        // The true form is the key queries go to. The false form, used for sendStocksByList and
        // sendClearMessage, is the key subscriptions go to. NOCN, NOHK and NOUS are answered with
        // the matching NO_CONNECT message instead of a query.
        String pubKey = pub.getExchangeServiceType(stockCode, true);

        if (pubKey.equals("NOCN") || pubKey.equals("NOHK") || pubKey.equals("NOUS")) {
            // Instead of a reply, an item holding only the code and the NO_CONNECT text is
            // applied, so the header and pages show the error without a network round trip.
            STKItem errItem = new STKItem();
            errItem.code = stockCode;
            if (pubKey.equals("NOCN")) {
                errItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (pubKey.equals("NOHK")) {
                errItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (pubKey.equals("NOUS")) {
                errItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            applyStockItem(errItem);
            quoteInFlight = false;
            return;
        }

        String queryString = QueryBuilder.getInstance().buildStockQuery(stockCode);

        // The full-screen progress stays up until onMessage or onDisconnect dismisses it.
        functionHost.showFullScreenProgress(null);

        // Reply work that touches views goes through runOnUiThread or mainHandler rather than
        // being done inside these callbacks.
        int queryResult = pub.sendStockQuery(pubKey, queryString, new Listener() {

            @Override
            public void onMessage(TelegramResponse response) {
                // A late reply after n2 is dropped; the page asks again once it shows.
                quoteInFlight = false;
                if (destroyed) {
                    // the landscape chart shown in this page's place, handed the bare item by showNext, draws the quoted one
                    if (response.resultCode == 0 && response.errorCode == 0) activity.runOnUiThread(() -> {
                        if (!(functionHost.getCurrentFragment() instanceof app.alert.RtDiagramFragment)) return;
                        STKItem stk = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData).items.get(0);
                        stockItems.set(stockBundle.getInt(stk.code), stk);
                        showInLandscape();
                    });
                    return;
                }
                // Set before the result is checked, so page switches start sending the refresh
                // signal even when the reply is an error.
                dataLoaded = true;

                if (response.resultCode == 0 && response.errorCode == 0) {
                    // Only the first parsed item is used; the query string was built for this one
                    // code.
                    STKItem stk = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            response.rawData).items.get(0);
                    applyStockItem(stk);
                } else {
                    // A failed reply shows response.message in an alert through msgShowError and
                    // leaves the stored item as it was.
                    Message msg = new Message();
                    msg.what = msgShowError;
                    msg.obj = response.message;
                    mainHandler.sendMessage(msg);
                }
                functionHost.dismissProgressDialog();
                // Queued on mainHandler rather than run here, so the menu click happens on the
                // handler's thread after this callback returns.
                mainHandler.sendEmptyMessageDelayed(msgTechDiagram, 0L);
            }

            @Override
            public void onDisconnect() {
                // A disconnect also marks data as loaded and clears the guard, so the page is not
                // left waiting; the user only sees a timeout toast.
                quoteInFlight = false;
                dataLoaded = true;
                ToastUtil.show(activity,
                        layoutProperties.getProperty(
                                "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgressDialog();
            }
        });

        // A negative result means the send failed at once. dataLoaded is still set so page
        // switches are not blocked, and quoteInFlight is cleared so later requests are not skipped.
        if (queryResult < 0) {
            dataLoaded = true;
            quoteInFlight = false;
            handleResultCode(queryResult);
        }
    }

    // ==================================================================
    // odd-lot quote loading
    // ==================================================================
    private void requestOddLotQuote() {
        // Only items whose productStatus has bit 0x00004000 set get an odd-lot query, and a null
        // status skips it. productStatus is parsed with Long.valueOf, so it must be a decimal
        // number string: "16384" has the bit set, "16383" does not.
        if (stockItems.get(currentIndex).productStatus == null
                || (Long.valueOf(stockItems.get(currentIndex).productStatus)
                & 0x00004000) == 0) {
            return;
        }

        if (oddLotInFlight) {
            return;
        }
        oddLotInFlight = true;

        // The odd-lot code is the base code with a .OD suffix, so 1234 becomes 1234.OD; replies
        // and pushes for it are merged into the base item.
        final String oddLotCode = stockItems.get(currentIndex).code + ".OD";
        final PublishTelegram pub = PublishTelegram.getInstance();
        String pubKey2 = pub.getExchangeServiceType(oddLotCode, true);

        // With no server for that market the odd-lot query is not sent, and the guard is cleared
        // so a later call can try again.
        if (pubKey2.equals("NOCN") || pubKey2.equals("NOHK") || pubKey2.equals("NOUS")) {
            STKItem errItem = new STKItem();
            errItem.code = oddLotCode;
            if (pubKey2.equals("NOCN")) {
                errItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (pubKey2.equals("NOHK")) {
                errItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (pubKey2.equals("NOUS")) {
                errItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            oddLotInFlight = false;
            return;
        }

        String queryString = QueryBuilder.getInstance().buildStockQuery(oddLotCode);

        functionHost.showFullScreenProgress(null);

        int queryResult = pub.sendStockQuery(pubKey2, queryString, new Listener() {

            @Override
            public void onMessage(TelegramResponse response) {
                // Unlike requestQuote, a reply that comes back after the view is gone is dropped
                // outright.
                oddLotInFlight = false;
                if (destroyed) {
                    return;
                }

                if (response.resultCode == 0 && response.errorCode == 0) {
                    STKItem stk = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            response.rawData).items.get(0);
                    // applyOddLotUpdate merges the reply only if it still belongs to the item now
                    // shown.
                    applyOddLotUpdate(stk);
                } else {
                    Message msg = new Message();
                    msg.what = msgShowError;
                    msg.obj = response.message;
                    mainHandler.sendMessage(msg);
                }
                functionHost.dismissProgressDialog();
            }

            @Override
            public void onDisconnect() {
                oddLotInFlight = false;
                ToastUtil.show(activity,
                        layoutProperties.getProperty(
                                "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgressDialog();
            }
        });

        // Here handleResultCode sees every send result, not only negative ones as in requestQuote.
        handleResultCode(queryResult);
    }

    // ==================================================================
    // header update
    // ==================================================================
    private void updateHeader() {
        // Shows the code and a month/day hour:minute:second time from the current item, with --
        // for each null part. For example "03", "15", "09", "30" and a null second give "03/15
        // 09:30:--". Any exception, such as an index outside the list, puts the all-dash
        // placeholder.
        try {
            stockIdText.setText(stockItems.get(currentIndex).code);

            STKItem stk = stockItems.get(currentIndex);
            stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                    stk.month == null ? "--" : stk.month,
                    stk.day == null ? "--" : stk.day,
                    stk.hour == null ? "--" : stk.hour,
                    stk.minute == null ? "--" : stk.minute,
                    stk.second == null ? "--" : stk.second));
        } catch (Exception e) {
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    // ==================================================================
    // stock info application
    // ==================================================================
    private void applyStockItem(STKItem stk) {
        // Writes the reply into the list at the index its code maps to in stockBundle; a code
        // missing from the table maps to 0, Bundle.getInt's default. stock is read back from the
        // list so the runnable below works on the stored instance.
        stockItems.set(stockBundle.getInt(stk.code), stk);
        final STKItem stock = stockItems.get(stockBundle.getInt(stk.code));

        // Publishes the position, the current item and the whole list to the composite bundle
        // under compositeKey, so fragments sharing that key read the fresh data.
        Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
        compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentIndex);
        compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stockItems.get(currentIndex));
        compositeData.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, stockItems);

        Bundle sendArg = new Bundle();
        sendArg.putBoolean("IsStockDetailFrame", true);

        // View work runs on the UI thread and stops if the view was destroyed in the meantime. The
        // subscription calls after this block run on the caller's thread and do not wait for it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                // The title shows the code instead of the name when the name is null, when
                // marketType is null, or when marketType is 11, 12 or 13.
                if (stock.name == null) {
                    slidingView.setTextName(stock.code);
                } else {
                    String mt = stock.marketType;
                    if (mt == null || mt.equals("11") ||
                            stock.marketType.equals("12") ||
                            stock.marketType.equals("13")) {
                        slidingView.setTextName(stock.code);
                    } else {
                        slidingView.setTextName(stock.name);
                    }
                }

                // Every applied item, error items included, goes to showPauseDealDialog, which
                // decides whether anything is shown.
                StockAppUtils.showPauseDealDialog(activity, stock);

                // Special items leave the host message untouched; other items show their
                // productStatus through setMessage.
                if (!CommonInfo.isSpecialItem(stock)) {
                    functionHost.setMessage(stock.productStatus);
                }

                updateHeader();
                StockStatusStyler.updateWodIcon(stock, daytradeIcon);

                // Rebuilds the tab list once per stock change. The item gets new codes, OddLot is
                // removed when the odd-lot bit is clear, and the pager is reset only if the codes
                // differ from the old list.
                if (headerStale) {
                    headerStale = false;
                    String[] originFunctions = functionCodes;
                    functionCodes = StockAppUtils.getV1NewDefaultFunctions(activity, stock);

                    // Example: {DetailQuoteFrame, OddLot, NewsList} with bit 0x00004000 clear
                    // becomes {DetailQuoteFrame, NewsList}, copied from the ArrayList into a new
                    // array. A null status keeps OddLot.
                    if (stockItems.get(currentIndex).productStatus != null
                            && (Long.valueOf(stockItems.get(currentIndex).productStatus) & 0x00004000) == 0) {
                        for (int i = 0; i < functionCodes.length; i++) {
                            if (functionCodes[i].equals("OddLot")) {
                                ArrayList<String> tmp = new ArrayList<String>(
                                        Arrays.asList(functionCodes));
                                tmp.remove(i);
                                functionCodes = new String[tmp.size()];
                                for (int tmpItem = 0; tmpItem < tmp.size(); tmpItem++) {
                                    functionCodes[tmpItem] = tmp.get(tmpItem);
                                }
                            }
                        }
                    }

                    // needRefresh is only set true here, and onItemChanged resets it before the
                    // query, so a stock switch with an identical code list keeps the current
                    // adapter and page fragments.
                    if (functionCodes == null || originFunctions.length != functionCodes.length) {
                        needRefresh = true;
                    } else {
                        for (int r = 0; r < originFunctions.length; r++) {
                            if (!originFunctions[r].equals(functionCodes[r])) {
                                needRefresh = true;
                                break;
                            }
                        }
                    }

                    // prePage is where lastPageCode sits in the new list, with tab 1 as the
                    // fallback. For example, NewsList at index 3 of the new list gives 3.
                    int prePage = 1;
                    for (int i = 0; i < functionCodes.length; i++) {
                        if (functionCodes[i].equals(lastPageCode)) {
                            prePage = i;
                            break;
                        }
                    }
                    int prePageCurrent = viewPager.getCurrentItem() > functionCodes.length - 1
                            ? functionCodes.length
                            : viewPager.getCurrentItem();

                    // A changed list resets the count, the adapter and the tabs. The saved page
                    // listener is taken off while the tabs are rebuilt and added back once, so it
                    // stays registered a single time.
                    if (needRefresh) {
                        pageCount = functionCodes.length;
                        pagerAdapter.setCount(pageCount);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.removeOnPageChangeListener(pageChangeListener);

                        // Fewer than 6 tabs share the width in fixed mode, and 6 or more scroll: 5
                        // codes give fixed, 6 give scrollable.
                        if (functionCodes.length < 6) {
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        } else {
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        }

                        tempListener = null;

                        // The highlighted tab is looked up again because OddLot's position can
                        // move, or the tab can vanish, in the new list.
                        int highlight_index = new ArrayList<String>(
                                Arrays.asList(functionCodes)).indexOf(highlightCode);

                        tabLayout.sethighlight_tab(highlight_index);
                        tabLayout.setupWithViewPager(viewPager, true);
                        viewPager.addOnPageChangeListener(pageChangeListener);
                    }

                    // Selection happens later on mainHandler, after this runnable returns. It
                    // selects prePage, refreshes the tab states and clears suppressTempPage.
                    Message msg = mainHandler.obtainMessage();
                    msg.arg1 = prePage;
                    msg.what = msgSelectPage;
                    mainHandler.sendMessageDelayed(msg, 0);
                }

                // Both the top quote fragment and the current tab page get the item and then their
                // loading state, and the current page also gets the refresh signal REQUEST_CODE_C.
                detailFrame.showItem(stock);

                // A page that has not been created yet comes back null and is skipped here.
                BaseStockFragment cur = pagerAdapter.getPage(currentPage % pageCount);
                if (cur != null) {
                    cur.showItem(stock);
                }

                detailFrame.showLoading();
                if (cur != null) {
                    cur.showLoading();
                    cur.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                }

                // While the info panel is open its fragment also gets the item, and the bottom
                // menu stays hidden.
                if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                    bottomMenu.setVisibility(View.GONE);
                    Fragment infoFrag = getChildFragmentManager().findFragmentById(
                            ViewIds.stock_info_view);
                    if (infoFrag != null) {
                        BaseStockFragment base = (BaseStockFragment) infoFrag;
                        base.showItem(stock);
                        base.showLoading();
                    }
                }

                updateFrameIndexes();
                refreshMenuAdapter();
            }
        });

        // The push listener is added only if it is not already registered, so repeated quotes do
        // not register it twice.
        if (!NetworkManager.getInstance().containsPushListener(telegramListener)) {
            NetworkManager.getInstance().addPushListener(telegramListener);
        }

        // Subscribes pushes for the code under its push-side key, then asks for the odd-lot quote,
        // which checks the odd-lot bit itself.
        PublishTelegram pub = PublishTelegram.getInstance();
        pub.sendStocksByList(pub.getExchangeServiceType(stock.code, false), stock.code);

        requestOddLotQuote();
    }

    /**
     * Accepts only a .OD reply whose base code, the code minus its last three characters, equals
     * the current item's code: 1234.OD matches item 1234. The odd-lot fields are merged into that
     * item, and a before/after pair is posted to mainHandler.
     */
    private void applyOddLotUpdate(STKItem stk) {
        if (stk.code.endsWith(".OD")) {
            if (stockItems.get(currentIndex).code.equals(
                    stk.code.substring(0, stk.code.length() - 3))) {
                StockItemHelper.updateItem(stockItems.get(currentIndex), stk);

                // Original is a copy taken after updateItem, so the handler gets the merged state
                // together with the raw reply.
                STKItem original = new STKItem();
                StockItemHelper.copyItem(original, stockItems.get(currentIndex));
                Message msg = new Message();
                msg.what = msgUpdateItem;
                Bundle data = new Bundle();
                data.putParcelable("Original", original);
                data.putParcelable("Update", stk);
                msg.setData(data);
                mainHandler.sendMessage(msg);

                if (!NetworkManager.getInstance().containsPushListener(telegramListener)) {
                    NetworkManager.getInstance().addPushListener(telegramListener);
                }

                PublishTelegram pub = PublishTelegram.getInstance();
                // Subscribes pushes for the .OD code. Together with the base subscription made in
                // applyStockItem, both kinds of push reach telegramListener.
                pub.sendStocksWithPrefix(pub.getExchangeServiceType(stk.code, false), stk.code, false, null);
            }
        }
    }

    // ==================================================================
    // Lifecycle
    // ==================================================================
    @Override
    public void onResume() {
        // Marks the page visible in VisibilityState; onPause clears the mark.
        super.onResume();

        VisibilityState.getInstance().setVisible(true);

        // A pending native back from result 1031 moves currentPage to the StockInfoMenu tab, if
        // the list has one.
        if (nativeBackPending && functionCodes != null) {
            for (int i = 0; i < functionCodes.length; i++) {
                if (functionCodes[i].equals("StockInfoMenu")) {
                    currentPage = i;
                    break;
                }
            }
        }

        // An isOddFinanceList flag in configBundle, or already standing on OddLot, puts the page
        // on the OddLot tab. The flag is removed once used so later resumes do not force it again;
        // if the list has no OddLot, the flag stays.
        boolean isOddFinanceList = configBundle.getBoolean("isOddFinanceList", false);
        boolean isOddLot = functionCodes[currentPage].equals("OddLot");

        if (isOddFinanceList || isOddLot) {
            int checkOddLotIndex = new ArrayList<String>(
                    Arrays.asList(functionCodes)).indexOf("OddLot");
            if (checkOddLotIndex != -1) {
                currentPage = checkOddLotIndex;
                configBundle.remove("isOddFinanceList");
            }

            // Reaching the OddLot tab ends the new-tab tip: ODD_LOT_NEW_TIP is stored as false and
            // updateTabState redraws the tabs without it.
            if (pendingOddLotTip && functionCodes[currentPage].equals(oddLotTipCode)) {
                EncryptedPreferences encPref = new EncryptedPreferences(activity);
                encPref.loadDefault();
                encPref.putBoolean(PrefKeys.ODD_LOT_NEW_TIP, false);
                pendingOddLotTip = false;
            }

            showOrderButton();
            tabLayout.updateTabState(currentPage, pendingOddLotTip);
        }

        viewPager.setCurrentItem(currentPage, false);

        // Clamps currentPage to the last tab: 7 tabs and currentPage 9 give 6.
        if (currentPage > tabLayout.getTabCount() - 1) {
            currentPage = tabLayout.getTabCount() - 1;
        }

        tabLayout.updateTabState(currentPage, pendingOddLotTip);

        if (functionCodes.length < 6) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Removing before adding leaves exactly one registration across repeated resumes.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // extraCode comes from results 200, 1000 or 1001 and names a tab to open; it is cleared
        // only when a tab has that code. With no match the pager goes to defaultPage and extraCode
        // stays set.
        if (extraCode != null) {
            int startPageToSwipe = defaultPage;
            for (int i = 0; i < functionCodes.length; i++) {
                if (extraCode != null && functionCodes[i].equals(extraCode)) {
                    startPageToSwipe = i;
                    extraCode = null;
                    break;
                }
            }
            currentPage = startPageToSwipe;
            viewPager.setCurrentItem(startPageToSwipe);
        } else if (needChangePage) {
            needChangePage = false;
            viewPager.setCurrentItem(tempPage);
            currentPage = tempPage;
            tempPage = 0;
        } else {
            viewPager.setCurrentItem(currentPage);
        }

        // With data already loaded, the page coming back into view gets the refresh signal at
        // once. Then, if the query service is connected, dataLoaded is cleared and a fresh quote
        // is requested.
        if (dataLoaded) {
            Fragment cur = pagerAdapter.getPage(currentPage % pageCount);
            if (cur != null) {
                cur.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
            }
        }

        PublishTelegram pub = PublishTelegram.getInstance();
        // Only a connected query service leads to a new quote; otherwise the page keeps its last
        // data.
        String type = pub.getExchangeServiceType(stockItems.get(currentIndex).code, true);
        if (NetworkManager.getInstance().isConnected(type)) {
            dataLoaded = false;
            requestQuote();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab list and position are saved here; onCreate reads them back when it gets a saved
        // state.
        outState.putStringArray("Function", functionCodes);
        outState.putInt("PagePosition", currentPage);
    }

    @Override
    protected void onItemChanged(STKItem stk) {
        // Stops pushes for the old item: the listener is removed and a clear message is sent
        // before anything is done for the new item.
        NetworkManager.getInstance().removePushListener(telegramListener);
        PublishTelegram pub = PublishTelegram.getInstance();
        pub.sendClearMessage("P");
        // With IS_FULL_BACK set, the change is broadcast as STOCK_CHANGE and onObserved does the
        // reload; otherwise this page updates itself below.
        if (SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK)) {
            SettingsStore.helper.notifyObservers(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        } else {
            functionHost.setVisible(CommonInfo.isSpecialItem(stockItems.get(currentIndex)));

            updateHeader();
            STKItem stock = stockItems.get(currentIndex);

            if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                if (nativeInfoFragment != null) {
                    nativeInfoFragment.showItem(stockItems.get(currentIndex));
                    nativeInfoFragment.onRefresh();
                }
            }

            // The current page's loading indicator is hidden until the reply's applyStockItem
            // calls showLoading again.
            BaseStockFragment cur = pagerAdapter.getPage(currentPage % pageCount);
            if (cur != null) {
                cur.hideLoading();
            }

            // headerStale makes the coming applyStockItem rebuild the tabs, and suppressTempPage
            // keeps lastPageCode through that rebuild. needRefresh false leaves the code
            // comparison to decide whether the pager is reset.
            headerStale = true;
            suppressTempPage = true;

            needRefresh = false;

            requestQuote();
        }
    }

    @Override
    protected void onMenuShown() {
        // Closes the info panel hosted over the tabs. It hides the container, removes the
        // container's fragment and shows the bottom menu again unless isCustomBottom is true. A
        // hidden panel is left alone, but savedExtras is cleared in every case.
        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            stockInfoContainer.setVisibility(View.GONE);
            FragmentManager fm = getChildFragmentManager();
            Fragment infoFrag = fm.findFragmentById(
                    ViewIds.stock_info_view);
            if (infoFrag != null) {
                fm.beginTransaction().remove(infoFrag).commit();
            }

            if (!isCustomBottom()) {
                bottomMenu.setVisibility(View.VISIBLE);
            }

        }
        savedExtras = null;
    }

    @Override
    protected void setItemList(ArrayList<STKItem> stockList) {
        // These setters let the base class hand over the list, the position and the code-to-index
        // table before onCreate reads them.
        stockItems = stockList;
    }

    @Override
    protected void setItemPosition(int position) {
        currentIndex = position;
    }

    @Override
    protected void restoreItemTable(Bundle table) {
        stockBundle = table;
    }

    /**
     * Does nothing until result 1025 has created a native info fragment.
     */
    protected void removeNativeFragment() {
        if (nativeInfoFragment == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(nativeInfoFragment).commit();
    }

    @Override
    public void onObserved(EnumSet.ObserverType indicator,
                                  Bundle user, Bundle windowsMode) {
        // STOCK_CHANGE from another fragment on the same compositeKey. The list, the code table
        // and the position are reloaded from the composite bundle, and pushes are cleared under
        // the new item's push key. The rest runs on mainHandler as msgStockChange, with
        // windowsMode as the message data.
        if (indicator == EnumSet.ObserverType.STOCK_CHANGE) {
            Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
            stockItems = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
            stockBundle = compositeData.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
            currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);

            STKItem stkItem = stockItems.get(currentIndex);
            final String stockCode = stkItem.code;

            NetworkManager.getInstance().removePushListener(telegramListener);

            PublishTelegram pub = PublishTelegram.getInstance();
            pub.sendClearMessage(pub.getExchangeServiceType(stockCode, false));

            Message msg = new Message();
            msg.what = msgStockChange;
            msg.setData(windowsMode);
            mainHandler.sendMessage(msg);

            mainHandler.sendEmptyMessage(msgLoadQuote);
        } else if (indicator == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
            Message msg = new Message();
            msg.what = msgPaging;
            msg.obj = user;
            mainHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean canShowTips() {
        return true;
    }

    // ==================================================================
    // Telegram listener
    // ==================================================================
    private ResponseHandler telegramListener = new ResponseHandler() {

        @Override
        public void onNotice(String protocol, String sound) {
        }

        // Each push is parsed first and then ignored unless it is for the current item's code or
        // that code plus .OD. Pushes for other items in the list are dropped.
        @Override
        public void onPayload(String tp, String type, byte[] source) {
            STKItem temp = ParserTelegram.parse(
                    ParserTelegram.ParserType.PUSH, source).items.get(0);
            if (stockItems == null) {
                return;
            }

            if (!(stockItems.get(currentIndex).code.equals(temp.code) ||
                    (stockItems.get(currentIndex).code + ".OD").equals(temp.code))) {
                return;
            }

            // For an odd-lot push, the base code without .OD locates the item, so both kinds of
            // push merge into the same STKItem.
            final boolean isOddLot = temp.code.endsWith(".OD");
            final STKItem original =
                    stockItems.get(
                        stockBundle.getInt(
                            isOddLot ?
                            temp.code.substring(0, temp.code.length() - 3) : temp.code));

            // updateItem merges the push into the stored item in place; the set call then stores
            // that same object at its index.
            StockItemHelper.updateItem(original, temp);

            stockItems.set(
                stockBundle.getInt(
                    isOddLot ? temp.code.substring(
                        0, temp.code.length() - 3) : temp.code),
                        original);

            // The -1 default means a code missing from the table never matches currentIndex. Only
            // a push for the current item posts a before/after pair and refreshes the host's
            // status message.
            if (stockBundle.getInt(
                    isOddLot ? temp.code.substring(0, temp.code.length() - 3) : temp.code, -1) == currentIndex) {

                STKItem oriTemp = new STKItem();
                StockItemHelper.copyItem(oriTemp, stockItems.get(currentIndex));
                Message msg = new Message();
                msg.what = msgUpdateItem;
                Bundle data = new Bundle();
                data.putParcelable("Original", oriTemp);
                data.putParcelable("Update", temp);
                msg.setData(data);
                mainHandler.sendMessage(msg);

                final STKItem stock = original;

                // The status text is set on the UI thread and skipped for special items, as in
                // applyStockItem.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (CommonInfo.isSpecialItem(stock)) {
                            return;
                        }
                        functionHost.setMessage(stock.productStatus);
                    }
                });
            }
        }
    };

    /**
     * Runs on the Looper of the thread that created this fragment, which the Handler(Callback)
     * constructor picked up; returning true marks a message as handled.
     */
    private Handler.Callback handleCallBack = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgPaging:
                    // msg.obj is the observer's user Bundle; a missing IsScroll key leaves paging
                    // enabled.
                    Bundle data = (Bundle) msg.obj;
                    viewPager.setPagingEnabled(
                            data.getBoolean("IsScroll", true));
                    return true;
                case msgShowError:
                    DialogHelper.createAlert(activity, (String) msg.obj).show();
                    return true;
                case msgUpdateItem:
                    // Pushes and odd-lot replies end here. The quote fragment and the current page
                    // get the pair, and the time bar is redrawn from the merged item with the same
                    // -- placeholders as updateHeader.
                    STKItem original = (STKItem) msg.getData().getParcelable("Original");
                    STKItem update = (STKItem) msg.getData().getParcelable("Update");
                    detailFrame.showPair(original, update);
                    BaseStockFragment cur = pagerAdapter.getPage(currentPage % pageCount);
                    if (cur != null) {
                        cur.showPair(original, update);
                    }
                    try {
                        stockTimeText.setText(String.format("%s/%s %s:%s:%s",
                                original.month == null ? "--" : original.month,
                                original.day == null ? "--" : original.day,
                                original.hour == null ? "--" : original.hour,
                                original.minute == null ? "--" : original.minute,
                                original.second == null ? "--" : original.second));
                    } catch (Exception e) {
                        stockTimeText.setText("--/-- --:--:--");
                    }
                    return true;
                case msgStockChange:
                    // A stock change from another fragment: the header is redrawn at once from the
                    // list data and the loading indicator is hidden. The guards are reset so
                    // requestQuote is not skipped, and headerStale asks the reply to rebuild the
                    // tabs.
                    slidingView.setTextName(stockItems.get(currentIndex).name);
                    updateHeader();

                    detailFrame.showItem(stockItems.get(currentIndex));

                    detailFrame.hideLoading();
                    quoteInFlight = false;
                    dataLoaded = true;

                    headerStale = true;
                    requestQuote();
                    return true;

                case msgLoadQuote:
                    return true;
                case msgTechDiagram:
                    // skipDismiss comes from isLongClickTechDiagram in onCreate. While it is set,
                    // the menu adapter's names are searched for TechniqueDiagram, and that row, if
                    // found, is clicked after a quote reply.
                    if (skipDismiss) {
                        FunctionMenuAdapter adapter = (FunctionMenuAdapter) menuListView.getAdapter();
                        String[] names = adapter.getNames();

                        int techNumber = -1;
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals("TechniqueDiagram")) {
                                techNumber = i;
                                break;
                            }
                        }

                        if (techNumber > -1) {
                            menuListView.performItemClick(
                                    menuListView.getChildAt(techNumber), techNumber,
                                    menuListView.getAdapter().getItemId(techNumber));
                        }
                    }
                    return true;
                case msgSelectPage:
                    // Changing the item runs onPageSelected while suppressTempPage is still true,
                    // so lastPageCode is kept; the flag is cleared right after.
                    viewPager.setCurrentItem(msg.arg1);
                    tabLayout.updateTabState(currentPage, pendingOddLotTip);
                    suppressTempPage = false;
                    return false;
            }
            return false;
        }
    };

    /**
     * Queued messages are dropped in onDestroyView through removeCallbacksAndMessages(null).
     */
    private Handler mainHandler = new Handler(handleCallBack);

    private Handler emptyHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    // ==================================================================
    // Protocol callback
    // ==================================================================
    @Override
    protected void onDataReceived(Record rec) {
        // A record with count 0 named by the current item's query key sends the quote again,
        // clearing the guard first. One named by its push key subscribes the item again, and also
        // its .OD code when the odd-lot bit is set. Any other record is ignored.
        if (rec.count == 0) {
            final PublishTelegram pub = PublishTelegram.getInstance();
            if (stockItems == null) return;
            final STKItem stkItem = stockItems.get(currentIndex);
            if (rec.name.equals(pub.getExchangeServiceType(stkItem.code, true))) {
                quoteInFlight = false;
                requestQuote();
            } else if (rec.name.equals(pub.getExchangeServiceType(stkItem.code, false))) {
                pub.sendStocksByList(pub.getExchangeServiceType(stkItem.code, false), stkItem.code);
                if (stkItem.productStatus != null && (Long.valueOf(stkItem.productStatus) & 0x00004000) > 0) {
                    pub.sendStocksWithPrefix(pub.getExchangeServiceType(stkItem.code, false), stkItem.code + ".OD", false, null);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments for the top quote fragment: the whole list, the position, the Custom flag from
        // configBundle (false when absent) and compositeKey.
        super.onActivityCreated(savedInstanceState);

        Bundle args = new Bundle();
        args.putSerializable("stkItem", stockItems);
        args.putInt("currentPosition", currentIndex);
        if (configBundle.getBoolean("Custom")) {
            args.putBoolean("Custom", true);
        } else {
            args.putBoolean("Custom", false);
        }

        args.putInt("CompositeKey", compositeKey);

        // uiStyle 3 picks QuotePriceFragment and any other value picks StockDetailFramePortrait.
        // The class name is the tag, so a fragment the child manager restored is found and reused
        // rather than added a second time.
        if (CommonInfo.uiStyle == 3) {
            detailFrame = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(QuotePriceFragment.class.getName());
        } else {
            detailFrame = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(StockDetailFramePortrait.class.getName());
        }

        if (detailFrame == null) {
            if (CommonInfo.uiStyle == 3) {
                detailFrame = new QuotePriceFragment();
            } else {
                detailFrame = new StockDetailFramePortrait();
            }
            detailFrame.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the add go through even after state was saved, at the
            // cost of the add not being kept in that saved state.
            transaction.add(
                    ViewIds.stock_detail_frame_view_top,
                    detailFrame,
                    detailFrame.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, detailFrame.getClass().getName(), args);
        }
    }

    // ==================================================================
    // NativeBack / Popup / ReturnCallback
    // ==================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, then each request code has its own branch. The
        // branches for 1025, 1010, 1031, 1032 and 1011 read the Intent without a null check, so
        // those results must come with data.
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the function menu's reply. It can ask onResume to move to TempPage, and
        // with SelectCode present it opens the chosen function.
        if (requestCode == 100) {
            if (data != null) {
                needChangePage = data.getBooleanExtra(
                        "IsNeedChangePage", false);
                tempPage = data.getIntExtra("TempPage", 0);
            }
            // 功能's choice (顯示模式一): this page's own tab shows it; another page is hosted over the tabs'
            // pages with the stock, as a composite's, until back (isBackBlocked) or a tab's choice
            if (data != null && data.hasExtra("SelectCode")) {
                // FunctionEvent is tried first and SelectCode second: with FunctionEvent absent
                // from the tabs and SelectCode equal to NewsList at index 2, tab 2 opens. With
                // neither in the list, the function is shown in the info container with the
                // current item.
                int page = Arrays.asList(functionCodes).indexOf(data.getStringExtra("FunctionEvent"));
                page = page < 0 ? Arrays.asList(functionCodes).indexOf(data.getStringExtra("SelectCode")) : page;
                onMenuShown();
                if (page >= 0) {
                    onFrameChanged(page);
                } else {
                    // The result's extras become the hosted fragment's arguments, with Composite
                    // true, Back false, compositeKey and the current item added.
                    Bundle args = data.getExtras();
                    args.putBoolean("Composite", true);
                    args.putBoolean("Back", false);
                    args.putInt("CompositeKey", compositeKey);
                    args.putParcelable("stkItem", stockItems.get(currentIndex));
                    FragmentNavigator.showFragment(activity, getChildFragmentManager(), (EnumSet.EventType) data.getSerializableExtra("Event"), args, ViewIds.stock_info_view);
                    stockInfoContainer.setVisibility(View.VISIBLE);
                }
                functionHost.onStop2();
            }
        } else if (requestCode == 101) {
            // Reopens the stock actions popup for the current item.
            PopupHelper.showStockActions(activity, functionHost, configBundle,
                    stockItems.get(currentIndex), false);
        } else if (requestCode == 102) {
            STKItem stkItem = stockItems.get(currentIndex);

            // marketType 05 cannot be ordered: a toast with the localized O_STOCK_UNAVAILBLE text
            // is shown and nothing else happens.
            if (!TextUtils.isEmpty(stkItem.marketType) && "05".equals(stkItem.marketType)) {
                ToastUtil.show(activity,
                        PluginRegistry.stockService.getLocalized(
                                "O_STOCK_UNAVAILBLE"));
                return;
            }

            // orderType is 17 on the OddLot tab and 0 elsewhere. An odd-lot order while
            // isOrderVoiceOn is false opens ORDER_VOICE_DIALOG instead of placing the order.
            int orderType = isOddLotPage() ? 17 : 0;

            if (orderType == 17 && !PluginRegistry.stockService.isOrderVoiceOn()) {
                FunctionRouter.dispatchMenuFunction(
                        activity, "ORDER_VOICE_DIALOG", "", functionHost, null);
                return;
            }
            PluginRegistry.stockActionHandler.placeOrder(activity,
                    stkItem, orderType, "");
        } else if (requestCode == 105) {
            // a page 功能 hosts over the tabs (報價, 分價) asks to be loaded: the quote asked again, its reply loading the
            // page (showLoading), as the first commit's host answers it (ClassicalQuotedMainFragment:577-580, :930)
            quoteInFlight = false;
            requestQuote();
        } else if (requestCode == 200 && data != null) {
            // Only stores the code; onResume later selects the matching tab.
            extraCode = data.getStringExtra("FUNCTION_CODE");
        } else if (requestCode == 300) {
            // Remembers the current tab so the next onResume returns to it.
            needChangePage = true;
            tempPage = viewPager.getCurrentItem();
        } else if (requestCode == 1000 && data != null) {
            // Forwards the result to the tab page whose code matches FUNCTION_CODE, found by the
            // pager's tag; data is passed on only when resultCode is 1. extraCode stays set, so
            // onResume also moves to that tab.
            extraCode = data.getStringExtra("FUNCTION_CODE");
            for (int i = 0; i < functionCodes.length; i++) {
                if (extraCode != null && functionCodes[i].equals(extraCode)) {
                    Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:"
                            + ViewIds.stock_detail_frame_view_page + ":" + i);
                    if (f != null) {
                        f.onActivityResult(1000, resultCode,
                                resultCode != 1 ? null : data);
                        break;
                    }
                }
            }
        } else if (requestCode == 1001 && data != null) {
            // Like 1000, but the result is forwarded as request 100 with the data always attached,
            // and only when functionCodes exists.
            extraCode = data.getStringExtra("FUNCTION_CODE");

            if (functionCodes != null) {
                for (int i = 0; i < functionCodes.length; i++) {
                    if (extraCode != null && functionCodes[i].equals(extraCode)) {
                        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:"
                                + ViewIds.stock_detail_frame_view_page + ":" + i);
                        if (f != null) {
                            f.onActivityResult(100,
                                    resultCode,
                                    data);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 1025) {
            // Opens the stock info panel over the tabs. IS_NATIVE_STOCK_INFO "true" uses a new
            // StockInfoPagerFragment, into which a pending back (1031) and popup (1032) are
            // replayed before it is added. "false" uses StockInfoMenuFragment3 loaded with the
            // extras.
            Bundle infoData = data.getExtras();
            infoData.putInt("CompositeKey", compositeKey);

            String nativeStockInfo = stringProperties.getProperty("IS_NATIVE_STOCK_INFO");

            StockInfoMenuFragment3 newInfoFragment = new StockInfoMenuFragment3();

            // The previous native fragment and whatever fragment sits in the panel container are
            // both removed before the new one is added.
            removeNativeFragment();

            FragmentManager fm = getChildFragmentManager();
            Fragment oldVisibleFrag = fm.findFragmentById(
                    ViewIds.stock_info_view);

            if ("true".equals(nativeStockInfo)) {
                nativeInfoFragment = new StockInfoPagerFragment();

                if (nativeBackPending) {
                    nativeBackPending = false;
                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup", nativeBackGroup);
                    intent.putExtra("NativeBackIndex", nativeBackIndex);
                    intent.putExtra("functionID", infoData.getString("functionID"));
                    nativeInfoFragment.onActivityResult(1031, 1, intent);
                }
            }

            if (popupPending && "true".equals(nativeStockInfo)) {
                popupPending = false;
                Intent intent = new Intent();
                intent.putExtra("CMPintPopDType", popDType);
                intent.putExtra("CMPintPopFType", popFType);
                intent.putExtra("CMPintPopPosition", popPosition);
                nativeInfoFragment.onActivityResult(1032, 1, intent);
            }

            if (oldVisibleFrag != null) {
                fm.beginTransaction().remove(oldVisibleFrag).commit();
            }
            if ("false".equals(nativeStockInfo)) {
                fm.beginTransaction().add(ViewIds.stock_info_view, newInfoFragment).commitAllowingStateLoss();
                newInfoFragment.loadArguments(infoData);
            } else {
                fm.beginTransaction().add(ViewIds.stock_info_view, nativeInfoFragment).commitAllowingStateLoss();
                nativeInfoFragment.restoreFromBundle(infoData);
            }

            // Showing the panel hides whichever bottom menu is active, the host's custom one or
            // the standard one.
            stockInfoContainer.setVisibility(View.VISIBLE);

            if (functionHost.isCustomBottomMenu()) {
                LinearLayout customBottomMenu =
                        (LinearLayout) rootView
                        .findViewById(ViewIds.custom_bottom_menu);
                customBottomMenu.setVisibility(View.GONE);
            } else {
                bottomMenu.setVisibility(View.GONE);
            }

            // Keeps a copy of the panel's extras for onCreateView; onMenuShown clears it.
            savedExtras = new Bundle();
            savedExtras.putAll(infoData);

        } else if (requestCode == 1026) {
            // Closes the panel. The commonFourSeasonTimeIndex entry is removed from the
            // NativeAfterSP preferences, and an open panel is hidden with its fragment removed.
            // Without isCustomBottom the bottom menu returns, and with the host's custom bottom
            // menu that bar is shown while the standard bottom layout is hidden.
            EncryptedPreferences encPref = new EncryptedPreferences(activity);
            encPref.load("NativeAfterSP");
            encPref.remove("commonFourSeasonTimeIndex");

            if (stockInfoContainer.getVisibility() == View.VISIBLE) {
                stockInfoContainer.setVisibility(View.GONE);

                if (!isCustomBottom()) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    if (functionHost.isCustomBottomMenu()) {
                        LinearLayout customBottomMenu =
                                (LinearLayout) rootView
                                .findViewById(ViewIds.custom_bottom_menu);
                        customBottomMenu.setVisibility(View.VISIBLE);

                        PercentRelativeLayout bottomLayout =
                                (PercentRelativeLayout) rootView
                                .findViewById(ViewIds.stock_detail_frame_bottom);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }

                FragmentManager fm = getChildFragmentManager();
                Fragment infoFrag = fm.findFragmentById(
                        ViewIds.stock_info_view);
                if (infoFrag != null) {
                    fm.beginTransaction().remove(infoFrag).commit();
                }
            }
        } else if (requestCode == 1002) {
            // 1002 and 1003 both pass the result code to selectItemAndNotify and differ only in
            // its boolean flag.
            selectItemAndNotify(resultCode, true);
        } else if (requestCode == 1003) {
            selectItemAndNotify(resultCode, false);
        } else if (requestCode == 1010) {
            // Applies to pages built from now on; existing pages keep the value they were created
            // with.
            transactionState = data.getIntExtra("TransactionState", 0);
        } else if (requestCode == 1031) {
            // 1031 and 1032 store their values for the later 1025 replay, and are also forwarded
            // at once when the current tab is a StockInfoMenuPage.
            nativeBackPending = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
            if (pagerAdapter.getPage(currentPage % pageCount) instanceof StockInfoMenuPage) {
                pagerAdapter.getPage(currentPage % pageCount)
                        .onActivityResult(1031, 0, data);
            }
        } else if (requestCode == 1032) {
            popupPending = true;
            popFType = data.getIntExtra("popFType", 0);
            popDType = data.getIntExtra("popDType", 0);
            popPosition = data.getIntExtra("popPosition", 0);
            if (pagerAdapter.getPage(currentPage % pageCount) instanceof StockInfoMenuPage) {
                pagerAdapter.getPage(currentPage % pageCount)
                        .onActivityResult(1032, 0, data);
            }
        } else if (requestCode == 1011) {
            bottomCodes = data.getStringArrayExtra("bottomCodeArray");
            bottomNames = data.getStringArrayExtra("bottomNameArray");
        }
    }

    // ==================================================================
    // Creation + savedInstanceState
    // ==================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // stockItems must already be set through setItemList. A first creation starts on
        // defaultPage and marks the header stale when the item has no marketType yet; a restore
        // takes the tab list and position saved in onSaveInstanceState.
        super.onCreate(savedInstanceState);
        refreshDelay = 500;
        if (savedInstanceState == null) {
            if (stockItems.get(currentIndex).marketType == null) {
                headerStale = true;
            }
            currentPage = defaultPage;
        } else {
            functionCodes = savedInstanceState.getStringArray("Function");
            currentPage = savedInstanceState.getInt("PagePosition");
        }

        // long press technique diagram
        if (configBundle.getBoolean("isLongClickTechDiagram", false)) {
            skipDismiss = true;
        }

        // Size of the new-tab icon, 15 scaled units; onCreateView computes it again.
        iconSizePx = (int) DisplayUtil.scaleSize(activity, 15);
        newIconDrawable = activity.getResources().getDrawable(R.drawable.icon_new_mid);
    }

    // ==================================================================
    // server connection notice
    // ==================================================================
    @Override
    public void onServerTypeChanged(String serverType) {
        // A server-type change asks for the quote again only when it matches the current code's
        // kind: US with StockTypes.isExercisePrice, HK with isType09Alt, CN with isMICEX.
        // requestQuote's guard still applies.
        super.onServerTypeChanged(serverType);
        String stockCode = this.stockItems.get(currentIndex).code;
        if (serverType.equals(SubBrokerageManager.ServerType.US.name()) && StockTypes.isExercisePrice(stockCode)) {
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.HK.name()) && StockTypes.isType09Alt(stockCode)) {
            requestQuote();
        } else if (serverType.equals(SubBrokerageManager.ServerType.CN.name()) && StockTypes.isMICEX(stockCode)) {
            requestQuote();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // destroyed is cleared here, so callbacks do their work again once a new view is made
        // after onDestroyView.
        destroyed = false;
        refreshDelay = 500;
        hasFullView = true;
        shouldRegister = true;
        scrollState = ViewPager.SCROLL_STATE_IDLE;
        super.onCreateView(inflater, container, savedInstanceState);

        // The host menu and the function buttons start out disabled.
        getActionBar().show();
        functionHost.setMenuEnabled(false);
        setFunctionEnabled(false);
        functionHost.setVisible(CommonInfo.isSpecialItem(stockItems.get(currentIndex)));

        // The window height its tab pages size from (個股資訊's 籌碼面/基本面 strip, 零股's pane), as 顯示模式三's page
        // saves it: 37% of the screen below the status and action bars.
        saveIntSetting(PrefKeys.WINDOWS_HEIGHT, (int) ((DisplayUtil.getScreenHeight(activity)
                - DisplayUtil.getStatusBarHeight(activity)
                - activity.getResources().getDimensionPixelSize(app.resources3.DimenRes.actionbar_height)) * 0.37f));

        // Registers for three observer types; onDestroyView unregisters the same three.
        SettingsStore.helper.register(this, EnumSet.ObserverType.STOCK_CHANGE);
        SettingsStore.helper.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        SettingsStore.helper.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        // Both property sets are loaded before the tabs are built, because createPage reads
        // stringProperties and the page titles read layoutProperties.
        layoutProperties    = AppConfigHelper.getMessageProperties(activity);
        stringProperties    = AppConfigHelper.getConfigProperties(activity);

        // Same odd-lot filtering as applyStockItem, applied to the first tab list.
        functionCodes = StockAppUtils.getV1NewDefaultFunctions(
                activity, stockItems.get(currentIndex));

        if (stockItems.get(currentIndex).productStatus != null
                && (Long.valueOf(stockItems.get(currentIndex).productStatus) & 0x00004000) == 0) {
            for (int i = 0; i < functionCodes.length; i++) {
                if (functionCodes[i].equals("OddLot")) {
                    ArrayList<String> tmp = new ArrayList<String>(Arrays.asList(functionCodes));
                    tmp.remove(i);
                    functionCodes = new String[tmp.size()];
                    for (int tmpItem = 0; tmpItem < tmp.size(); tmpItem++) {
                        functionCodes[tmpItem] = tmp.get(tmpItem);
                    }
                }
            }
        }

        functionNames = StockAppUtils.getV1NewDefaultFunctions(
                activity, stockItems.get(currentIndex));

        // pageCount is the divisor in every currentPage % pageCount lookup and is kept equal to
        // the adapter's count.
        pageCount = functionCodes.length;

        rootView = inflater.inflate(
                R.layout.fragment_stock_detail_frame_v1_new,
                container, false);
        if (AppConfigHelper.isDebugMode(activity)) {
            AppConfigHelper.showSourceInfo(SRC, rootView);
        }

        stockIdText = (TextView) rootView
                .findViewById(ViewIds.stock_detail_frame_text_stock_id);

        stockTimeText =
                (TextView) rootView.findViewById(ViewIds.stock_detail_frame_text_stock_time);

        rootView.findViewById(ViewIds.stock_detail_frame_id_time)
                .setBackgroundColor(SkinUtility.getColor(ThemeColor.timeBarColor));
        // STOCK_DETAIL_GUIDE is stored as false each time the view is made.
        EncryptedPreferences encPref = new EncryptedPreferences(activity);
        encPref.loadDefault();
        encPref.putBoolean(PrefKeys.STOCK_DETAIL_GUIDE, false);

        topView = rootView.findViewById(ViewIds.stock_detail_frame_view_top);
        tabLayout = (DratetoTabLayout) rootView.findViewById(ViewIds.stock_detail_frame_tab);

        int highlight_index = new ArrayList<String>(
                Arrays.asList(functionCodes)).indexOf(highlightCode);

        tabLayout.sethighlight_tab(highlight_index);
        tabLayout.setTabTextSize(DisplayUtil.scaleSize(activity, 14));

        iconSizePx = (int) DisplayUtil.scaleSize(activity, 15);

        daytradeIcon = (ImageView) rootView.findViewById(ViewIds.daytrade_icon);
        // The day-trade icon is sized to 10 scaled units square.
        RelativeLayout.LayoutParams icParams = (RelativeLayout.LayoutParams) daytradeIcon
                .getLayoutParams();
        icParams.width = (int) DisplayUtil.scaleSize(activity, 10);
        icParams.height = (int) DisplayUtil.scaleSize(activity, 10);

        // swallow touches
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The adapter uses the child fragment manager, so tab pages are children of this fragment
        // and its findFragmentByTag finds them.
        viewPager = (DratetoViewPager)
                rootView.findViewById(ViewIds.stock_detail_frame_view_page);
        (pagerAdapter = new StockDetailPagerAdapter(getChildFragmentManager())).setCount(
                functionCodes.length);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);

        stockInfoContainer = (LinearLayout) rootView.findViewById(ViewIds.stock_info_view);

        // A fragment already in the info container keeps the panel open. The bottom menu is hidden
        // only if bottomMenu is already set, because bottomMenu comes from the host further down.
        Fragment createFrame = getChildFragmentManager().findFragmentById(
                ViewIds.stock_info_view);

        if (createFrame != null) {
            Fragment.instantiate(activity, createFrame.getClass()
                    .getName(), savedExtras);
            stockInfoContainer.setVisibility(View.VISIBLE);
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
            }
        }

        // If the stored ODD_LOT_TIP_CODE differs from oddLotTipCode, the old flag is removed and
        // the code is stored, so ODD_LOT_NEW_TIP then reads its default true and the tip shows.
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.loadDefault();
        String activePage = prefs.getString(PrefKeys.ODD_LOT_TIP_CODE, "");

        if (!activePage.equals(oddLotTipCode)) {
            prefs.remove(PrefKeys.ODD_LOT_NEW_TIP);
            prefs.putString(PrefKeys.ODD_LOT_TIP_CODE, oddLotTipCode);
        }

        pendingOddLotTip = prefs.getBoolean(PrefKeys.ODD_LOT_NEW_TIP, true);

        if (pendingOddLotTip) {

            int checkOddLotIndex = new ArrayList<String>(
                    Arrays.asList(functionCodes)).indexOf(oddLotTipCode);

            // The icon is added only for an index above 0; an OddLot tab at position 0, or a
            // missing one (-1), gets none.
            if (checkOddLotIndex > 0) {
                tabLayout.setTabIcon(
                        checkOddLotIndex, newIconDrawable, iconSizePx);
            }
        }

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled sizes are taken as pixels.
        stockIdText.setTextSize(0, DisplayUtil.scaleSize(activity, 12));
        stockTimeText.setTextSize(0, DisplayUtil.scaleSize(activity, 12));
        updateHeader();

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Reaching idle after a selection does the deferred work. If data is loaded the
                // page is refreshed; on the OddLot tab the tip ends. The order button shows when
                // autoOrderButton is on, and the tab states are updated.
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && pageScrolling) {
                    pageScrolling = false;
                    if (dataLoaded) {
                        BaseStockFragment cur = pagerAdapter.getPage(currentPage % pageCount);
                        if (cur != null) {
                            cur.showItem(stockItems.get(currentIndex));
                            cur.showLoading();
                            cur.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                        }
                    }
                    if (pendingOddLotTip && functionCodes[currentPage].equals(oddLotTipCode)) {
                        EncryptedPreferences encPref = new EncryptedPreferences(activity);
                        encPref.loadDefault();
                        encPref.putBoolean(PrefKeys.ODD_LOT_NEW_TIP, false);
                        pendingOddLotTip = false;
                    }

                    if (CommonInfo.autoOrderButton) {
                        showOrderButton();
                    }

                    tabLayout.updateTabState(currentPage, pendingOddLotTip);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onMenuShown(); // a tab chosen: the page hosted over the tabs closes, as back closes it
                pageScrolling = true;
                currentPage = position;
                if (!suppressTempPage) {
                    lastPageCode = functionCodes[position];
                }

                // A selection made while the pager is idle, such as a non-animated setCurrentItem,
                // loads at once. If the page fragment does not exist yet, its position goes to
                // pendingReloadPage so getItem builds it with Reload.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    pageScrolling = false;
                    if (dataLoaded) {
                        BaseStockFragment cur = pagerAdapter.getPage(currentPage % pageCount);
                        if (cur != null) {
                            cur.showItem(stockItems.get(currentIndex));
                            cur.showLoading();
                            cur.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                        } else {
                            pendingReloadPage = currentPage;
                        }
                    }
                    // Keeps the tab strip in step with the pager for selections made from code.
                    tabLayout.selectTabAt(currentPage);
                }
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
        // the current tab touched again (no page selected): the page hosted over the tabs closes, as another tab closes it
        tabLayout.addOnTabSelectedListener(tempListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onMenuShown();
            }
        });

        // A one-shot popup request from SettingsStore is shown once the view is built; the flag is
        // cleared first so the popup shows only once.
        if (SettingsStore.pendingStockPopup) {
            SettingsStore.pendingStockPopup = false;
            STKItem stk = stockItems.get(currentIndex);
            PopupHelper.showStockActions(activity, functionHost, configBundle, stk, false);
        }

        // bottomMenu comes from the host only after setViewAt; before this, on a first creation,
        // it is still null.
        functionHost.setViewAt(0, rootView);
        bottomMenu = functionHost.getContainer();

        // Custom bottom: the standard menu is hidden, and the pager's height percent is set to
        // 0.79 before a new layout is requested.
        if (isCustomBottom()) {
            bottomMenu.setVisibility(View.GONE);
            ViewGroup.LayoutParams pageParam = viewPager
                    .getLayoutParams();
            ((PercentRelativeLayout.LayoutParams) pageParam)
                    .getPercentLayoutInfo().heightPercent = (float) 0.79;
            viewPager.requestLayout();
        }
        return rootView;
    }

    @Override
    protected void onItemSelected(STKItem item) {
        // After the base class handles the item, the top quote fragment shows it; the tab pages
        // are not told here.
        super.onItemSelected(item);
        detailFrame.showItem(item);
    }

    @Override
    protected boolean isBackBlocked() {
        // Back first closes an open info panel and is consumed by returning true; with the panel
        // hidden, back goes on as usual.
        boolean ret = false;
        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            onMenuShown();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        // destroyed is set before super, so callbacks arriving during teardown already see it.
        // Queued handler messages, observer registrations, the push listener and the page listener
        // are then removed, and the flight guard is cleared so a new view can ask again.
        destroyed = true;
        super.onDestroyView();
        functionHost.setVisible(false);
        mainHandler.removeCallbacksAndMessages(null);
        SettingsStore.helper.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
        SettingsStore.helper.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        SettingsStore.helper.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
        SettingsStore.extras.remove(PrefKeys.WINDOWS_STATUS);

        NetworkManager.getInstance().removePushListener(telegramListener);

        quoteInFlight = false;
        transactionState = -1;
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the composite table and up-page entries from SettingsStore.extras when the
        // fragment leaves its activity.
        SettingsStore.extras.remove(PrefKeys.COMPOSITE_ITEM_TABLE);
        SettingsStore.extras.remove(PrefKeys.COMPOSITE_UP_PAGE);
    }

    @Override
    protected void onFrameChanged(int index) {
        // setCurrentItem reports a changed selection to pageChangeListener synchronously, so
        // currentPage already holds the new index when the page is looked up; with data loaded,
        // that page gets the refresh signal.
        viewPager.setCurrentItem(index);
        if (dataLoaded) {
            Fragment cur = pagerAdapter.getPage(currentPage % pageCount);
            if (cur != null) {
                cur.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VisibilityState.getInstance().setVisible(false);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // the landscape chart (RtDiagramFragment) opened from this page steps through this page's list
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
            app.alert.RtDiagramFragment.setNavigator(this);
        else if (CommonInfo.stockIndex == 0 && contentView != null) {
            // upright again: the bar's back and menu take a sixth of this width, as the bar made in landscape sized them by that one
            for (String tag : new String[] {"BtnBack", "BtnMenu"}) {
                // Runs only when CommonInfo.stockIndex is 0 and contentView exists. Example: a
                // 1080 px wide screen gives BtnBack and BtnMenu 180 px each.
                contentView.findViewWithTag(tag).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 6;
            }
        }
    }

    @Override
    public void showNext() {
        // Moves to the next list item through the base class, then redraws the landscape chart
        // with it; showPrevious does the same going backwards.
        showNextItem();
        showInLandscape();
    }

    @Override
    public void showPrevious() {
        showPreviousItem();
        showInLandscape();
    }

    /** The landscape chart shown over this page draws the list's item this page now stands on. */
    private void showInLandscape() {
        // Expects the host's current fragment to be a BaseStockFragment; onRefresh follows
        // showItem so the chart reloads for the new item.
        BaseStockFragment shown = (BaseStockFragment) functionHost.getCurrentFragment();
        shown.showItem(stockItems.get(currentIndex));
        shown.onRefresh();
    }

    @Override
    protected ArrayList<STKItem> getItemList() {
        return stockItems;
    }

    @Override
    protected int getItemPosition() {
        return currentIndex;
    }

    @Override
    protected Bundle getItemTable() {
        return stockBundle;
    }

    /**
     * Builds tab pages from functionCodes. count is set through setCount rather than taken from
     * the array, so callers update both together.
     */
    private class StockDetailPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private int count;
        private FragmentManager fragmentManager;

        public StockDetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // Pages leaving the pager's range are removed, not only detached, and committed at
            // once; coming back to one builds a new fragment through getItem.
            fragmentManager.beginTransaction().remove((Fragment) object)
                    .commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the layoutProperties entry Simple_<code> padded on both sides with an
            // ideographic space, so NewsList reads Simple_NewsList; a missing entry gives only the
            // two spaces.
            return "　" + layoutProperties.getProperty(
                    "Simple_" + functionCodes[position], "") + "　";
        }

        @Override
        public Fragment getItem(int position) {
            // position % count maps the position into the code list; with count equal to the array
            // length this is the position itself, e.g. 3 % 7 = 3.
            BaseStockFragment f = createPage(
                    functionCodes[position % count]);
            // Every page starts from the current item, the current transactionState and
            // compositeKey. The page index is stored under "PAGE " with its trailing space, so
            // readers must use that exact key.
            Bundle args = new Bundle();
            args.putBoolean("Composite", true);
            args.putBoolean("IsFirst", true);
            args.putInt("Transactionstate", transactionState);
            args.putParcelable("stkItem", stockItems.get(currentIndex));
            args.putInt("PAGE ", position % count);
            args.putInt("CompositeKey", compositeKey);
            // Reload goes only to the page onPageSelected could not find, and only once.
            if (pendingReloadPage == position) {
                args.putBoolean("Reload", true);
                pendingReloadPage = -1;
            }
            f.setArguments(args);
            return f;
        }

        /**
         * Finds a page by the tag FragmentPagerAdapter gives it, android:switcher:<pager
         * id>:<position>; returns null for a page not yet created or already removed.
         */
        public BaseStockFragment getPage(int position) {
            return (BaseStockFragment) fragmentManager.findFragmentByTag(
                    "android:switcher:" + ViewIds.stock_detail_frame_view_page + ":" + position);
        }

        public void setCount(int c) {
            this.count = c;
        }
    }
}
