/*
 * Shows one stock's detail screen: a quote frame on top, then an upper and a lower ViewPager, each
 * with its own tab strip, filled with pages built from function codes read from properties. A
 * detail query goes out through PublishTelegram. Its result and later pushes are merged into
 * stockItems and sent to the UI thread through updateStockItem's runOnUiThread block or through
 * messageHandler, which repaint the code and time header, the quote frame and the pager pages.
 * windowStatus records which area is expanded. Tab selections, observer events and
 * onFrameVisibilityChanged change it and save it with saveMode and preferences, and
 * applyWindowStatus turns it into percent heights. The lifecycle builds pagers, listeners and
 * observers in onCreateView, adds the quote frame in onActivityCreated, queries and restores pages
 * in onResume, and unregisters everything in onDestroyView.
 */
package com.drateto.function;

import app.alert.AlertNotificationFragment;
import app.resources3.DimenRes;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.news.StockNewsListV2;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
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
import app.navigation.StockAppUtils;
import app.navigation.FunctionRouter;
import app.navigation.PopupHelper;
import app.navigation.BehaviorUtility;
import app.navigation.StockStatusStyler;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.plugin.PluginRegistry;
import app.prefs2.DebugLog;
import app.telegram.QueryBuilder;
import state.VisibilityState;
import theme.ThemeColor;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Implements StockObserver so that SettingsStore.notifier can deliver STOCK_CHANGE,
 * NOTIFICATION_WINDOW_CHANGE and NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL to onObserved. The three
 * registrations are made in onCreateView and removed again in onDestroyView, so events reach this
 * fragment only while its view exists.
 */
public class StockDetailFrameDouble extends BaseChartFragment implements StockObserver {

    //region Debug
    public static boolean debugEnabled;
    /**
     * Log tag for the two query methods. Their Log.d calls run only when the static debugEnabled
     * flag is true.
     */
    private final String fragmentTag = "StockDetailFrameDouble";
    //endregion

    //region View
    private View rootView;

    /**
     *  [StateMachine]
     *  Window status: the upper area is expanded and the lower area is collapsed
     */
    private final int statusTop = 0;

	/**
	 *  [StateMachine]
	 *  Window status: the lower area is expanded and the upper area is collapsed
	 */
    private final int statusBottom = 1;

	/**
	 *  [StateMachine]
	 *  Window status: both areas are shown
	 */
    private final int statusSplit = 2;

    /**
     * messageHandler switches on literal codes. Codes 4, 5, 8, 9 and 10 have the same values as
     * the constants here. Code 3 is posted after each stock change and handled as a no-op that
     * still counts as handled.
     */
    private final int msgReserved = 3;
    private final int msgShowError = 4;
    private final int msgPushUpdate = 5;
    private final int msgClickTechnique = 8;
    private final int msgShowItem = 9;
    private final int msgRestorePages = 10;

	/**
	 * [Window status]
	 * statusTop    : the upper area is expanded
	 * statusBottom : the lower area is expanded
	 * statusSplit  : both areas are shown
	 */
    private int windowStatus = statusSplit;

    /** Stock code text */
    private TextView stockIdText;

    /** Stock update time text */
    private TextView stockTimeText;

    /**
     * Set by StockStatusStyler.updateWodIcon from each query result. onCreateView gives it a fixed
     * 10 dp square.
     */
    private ImageView daytradeIcon;

    /**
     * The host's container, taken from functionHost.getContainer() after rootView is installed. It
     * is hidden while the stock info view is open, and in single window mode it is also collapsed
     * to zero height.
     */
    private RelativeLayout contentLayout;

    /**
     * Holds the stock info fragment added for request 1025. isBackBlocked checks its visibility to
     * decide whether a back press only closes it, and updateStockItem checks it to decide whether
     * the info fragment also gets the new item.
     */
    private LinearLayout stockInfoContainer;
    //endregion

	//region Composite
    protected ArrayList<STKItem> stockItems;
    /**
     * Index of the shown item in stockItems. stockItemsBundle maps each item code to its index, so
     * query results and pushes find their slot with stockItemsBundle.getInt(code) rather than by
     * searching the list.
     */
    protected int currentStockIndex;
    protected Bundle stockItemsBundle;
	/**
	 * Copy of the extras from the last request 1025. It is non-null while the stock info view is
	 * open and is used to re-select the tab of the StockInfoMenu page. onMenuShown sets it back to
	 * null.
	 */
	private Bundle stockInfoArgs;
	/**
	 * Quote frame in the top container, found or created in onActivityCreated. The handler and
	 * updateStockItem call showItem and hideLoading on it, and the first query that leads there
	 * starts in onResume, after onActivityCreated.
	 */
	private BaseStockFragment currentFrame;
	/**
	 * Native stock info pager, created for request 1025 when IS_NATIVE_STOCK_INFO is "true".
	 * removeStockInfoFragment detaches it before a new one is built.
	 */
	private StockInfoPagerFragment stockInfoFragment;
	//endregion

	//region ViewPager
	/** Top ViewPager */
	private DratetoViewPager upViewPager;

	/** Bottom ViewPager */
	private DratetoViewPager downViewPager;

	/**
	 * Both adapters read upFunctions/downFunctions and upPageCount/downPageCount directly. Those
	 * fields must be updated before setAdapter is called, or getCount and getItem would disagree
	 * about the pages.
	 */
	private StockDetailFrameDouble.UpPagerAdapter upPagerAdapter;
	private StockDetailFrameDouble.DownPagerAdapter downPagerAdapter;

	/** Number of pages on the top ViewPager */
	private int upPageCount;

	/** Number of pages on the bottom ViewPager */
	private int downPageCount;

	/** Functions on the top ViewPager */
	private String [] upFunctions;

	/** Functions on the bottom ViewPager */
	private String [] downFunctions;

	/** Page titles of the top ViewPager */
	private String [] upSimpleTitles;

	/** Page titles of the bottom ViewPager */
	private String [] downSimpleTitles;

	/** Bottom button codes and names */
	private String [] bottomCodes;
	/**
	 * Index-aligned with bottomCodes. setOddLotTabHighlight restores bottomNames[i] as the label
	 * of the button whose code matched. Request 1011 replaces both arrays together.
	 */
	private String [] bottomNames;

	/** Currently selected page on the top ViewPager */
	private int upCurrentPage;

	/** Currently selected page on the bottom ViewPager */
	private int downCurrentPage;

	/** Top Tab Layout */
	private DratetoTabLayout upTabLayout;

	/** Bottom Tab Layout */
	private DratetoTabLayout downTabLayout;

	/** Top ViewPager Page Listener. */
	private ViewPager.OnPageChangeListener upPageListener;

	/** Bottom ViewPager Page Listener. */
	private ViewPager.OnPageChangeListener downPageListener;

	/** Top Tab Layout Tab Listener */
	private TabLayout.OnTabSelectedListener upTabListener;

	/** Bottom Tab Layout Tab Listener */
	private TabLayout.OnTabSelectedListener downTabListener;

	/** Expand icon */
	private Drawable expandIcon;

	/** Shrink icon */
	private Drawable shrinkIcon;

	/** Normal icon */
	private Drawable normalIcon;

	/** NEW icon */
	private Drawable newIcon;

	/** Reselected tab on the top */
	private TabLayout.Tab upSelectedTab;

	/** Reselected tab on the bottom */
	private TabLayout.Tab downSelectedTab;

	/** A page of the top ViewPager was selected and is not yet refreshed */
	private boolean isUpTabScrolling = false;

	/** A page of the bottom ViewPager was selected and is not yet refreshed */
	private boolean isDownTabScrolling = false;

	/** Whether the window change came from a tab click */
	private boolean isTabClicked = false;

	/**
	 * Set by a tab selection, or by a change out of split mode in onObserved. applyWindowStatus
	 * reads it to log a behavior event for the expanded pager, then clears it together with
	 * isTabClicked.
	 */
	private boolean isWindowChanging = false;

	/**
	 * Set at the start of onDestroyView and reset in onCreateView. Query listeners and the UI
	 * runnable in updateStockItem return early while it is true.
	 */
	private boolean isExiting = false;
	// Set with the composite frame in onCreateView; the overlay button itself is set up in onResume.
	private boolean showFloatingButton = false;

	/**
	 * Codes from the comma-separated DISABLE_BEST_FIVE config value, read once in onCreate. An
	 * empty value leaves the set empty.
	 */
	private HashSet<String> disabledBestFive;

	/** Last selected functions, used to restore the page after the stock changes */
	private String lastUpFunction = "";
	/**
	 * Holds function codes, not indexes, so the same page can be found again after the function
	 * list is rebuilt for another stock. onPageSelected sets it unless page changes are being
	 * ignored.
	 */
	private String lastDownFunction = "";

	/** Scroll states of the ViewPagers */
	private int upScrollState;
	/**
	 * Last scroll state of each pager. onPageSelected refreshes the new page at once only when its
	 * pager is idle, which is the case for a programmatic or tab-driven change. During a swipe the
	 * refresh waits until onPageScrollStateChanged reports idle.
	 */
	private int downScrollState;

	/**
	 * Pixel sizes computed in onCreate from 12 dp and 15 dp. titleTextSize sizes the code and time
	 * texts; iconSize sizes the tab icons and the NEW badge.
	 */
	private float titleTextSize;
	private int iconSize;

	private String defaultUpFunction = "RTDiagram";
	/**
	 * When no down page was saved and the down list contains BestFiveFrame, the down pager starts
	 * at index 1, otherwise at 0. This is a fixed index, not the position of BestFiveFrame in the
	 * list.
	 */
	private String defaultDownFunction = "BestFiveFrame";
	//endregion

	//region Trade
    private int transactionState = -1;
    //endregion

    //region Native stock info
    private boolean isNativeBackPending = false;
    /**
     * Filled by request 1031. The next request 1025 replays it as request 1031 into a newly built
     * native StockInfoPagerFragment. While isNativeBackPending is set, onCreateView also opens
     * both pagers on their StockInfoMenu page.
     */
    private int nativeBackGroup = 0;
    private int nativeBackIndex = 0;
    /**
     * Filled by request 1032. The next request 1025 replays it as request 1032 into the native
     * stock info fragment, but only when IS_NATIVE_STOCK_INFO is "true".
     */
    private boolean isPopPending = false;
    private int popDType = 0;
    private int popFType = 0;
    private int popPosition = 0;
    //endregion

    //region ODD
    private Boolean pushedFlag = Boolean.FALSE;
    /**
     * Loaded from ODD_LOT_TAB_FLAG in onCreateView, with default true. While it is true, the
     * OddLot tab can carry the NEW icon. Expanding the area whose current page is OddLot writes
     * false back and clears this field.
     */
    private boolean isOddLotTabShown = false;
    /**
     * Also stored under LAST_OD_FUNCTION. If the stored value differs, onCreateView removes
     * ODD_LOT_TAB_FLAG so that the badge defaults to shown again.
     */
    private String oddLotFunction = "OddLot";
    /**
     * Title key of the OddLot page. Its indexOf in the title list is passed to sethighlight_tab,
     * and that index is -1 when the list has no OddLot page.
     */
    private String oddLotSimpleTitle = "Simple_OddLot";
    //endregion

	//region Query System
    private boolean isQuerying = false;
    /**
     * Each flag stops a second query of its kind while one is outstanding. It is set before
     * sending and cleared by the listener's onMessage or onDisconnect, or by the no-connection
     * path. isQuerying is also reset by onStop, by onDataReceived and by handler code 1.
     */
    private boolean isOddLotQuerying = false;
	//endregion

	//region Others
	private boolean needsRefresh = false;
	/**
	 * onItemChanged sets these flags so that page selections caused by rebuilding the adapters do
	 * not overwrite lastUpFunction/lastDownFunction. They are cleared in onPageSelected, or
	 * directly when the target page already equals the pager's current item.
	 */
	private boolean ignoreUpPageChange = false;
	private boolean ignoreDownPageChange = false;
	private final int maxUpPages = 6;
	private final int maxDownPages = 5;
	/**
	 * Stays false until a query returns or disconnects, or a stock change is handled. The page
	 * listeners do not push item data into pages before then.
	 */
	private boolean isDataLoaded = false;
	//endregion

    /** The latest stock push callback function. */
    private ResponseHandler stockPushListener = new ResponseHandler() {

        @Override
        public void onNotice(String groupNO, String message) {}

        // Hands view work to runOnUiThread and to messageHandler, so it can run off the UI thread.
        // It merges the push into the stored item and posts a copy of the merged item, together
        // with the raw update, as handler code 5.
        @Override
        public void onPayload(String groupNO, String code, byte[] payload) {
            // Only the first parsed item is used. The payload is copied before parsing.
            final STKItem update = ParserTelegram.parse(
                ParserTelegram.ParserType.PUSH,
                AppConfigHelper.copyAll(payload)
            ).items.get(0);

            // A push that arrives before stockItems is set is dropped.
            if (stockItems == null) {
                return;
            }

            // Only pushes for the shown code or for its odd lot code, formed by appending ".OD",
            // go further. For example, with item 2330 both "2330" and "2330.OD" pass and any other
            // code returns here.
            boolean isSameCode = stockItems.get(currentStockIndex).code.equals(update.code);
            boolean isOddLot = (stockItems.get(currentStockIndex).code + ".OD").equals(update.code);
            if (!isSameCode && !isOddLot) {
                return;
            }

            // The suffix is stripped so that both kinds of push merge into the same base item.
            // "2330.OD" has length 7, and substring(0, 4) gives "2330".
            boolean endsWithOddLot = update.code.endsWith(".OD");
            String baseCode = endsWithOddLot ? update.code.substring(0, update.code.length() - 3) : update.code;

            // The update is merged into the stored item in place, and the item is written back at
            // the index that stockItemsBundle gives for the base code.
            final STKItem original = stockItems.get(stockItemsBundle.getInt(baseCode));
            StockItemHelper.updateItem(original, update);
            stockItems.set(stockItemsBundle.getInt(baseCode), original);

            // Only the shown item is repainted. The -1 default keeps a code that is absent from
            // the table from matching index 0.
            if (stockItemsBundle.getInt(baseCode, -1) == currentStockIndex) {

                // The handler gets a copy, so a later merge into the stored item cannot change
                // what this message shows. showPair receives the merged state and the raw update
                // side by side.
                STKItem originalCopy = new STKItem();
                StockItemHelper.copyItem(originalCopy, stockItems.get(currentStockIndex));

                Message msg = new Message();
                msg.what = 5;

                Bundle bundle = new Bundle();
                bundle.putParcelable("Original", originalCopy);
                bundle.putParcelable("Update", update);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);

                // Status text is set on the UI thread. Special items, as judged by
                // CommonInfo.isSpecialItem, are skipped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonInfo.isSpecialItem(original)) {
                            functionHost.setMessage(original.productStatus);
                        }
                    }
                });
            }
        }
    };

    /**
     * Bound to the Looper of the thread that constructs the fragment. Network callbacks post here
     * instead of touching views themselves. handleMessage returns true when a code was handled.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Window change: observers get the BEFORE_STATUS/AFTER_STATUS bundle first, and
                // then the layout is resized for the new windowStatus.
                case 0:
                    Bundle bundle = (Bundle) msg.obj;

                    // State change notification
                    SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
                    applyWindowStatus();
                    break;
                // Stock change: the name, the header, the quote frame and each created page of
                // both pagers get the new item. The data is then marked loaded, needsRefresh is
                // set so that the query result rebuilds the function lists, and a detail query is
                // started.
                case 1:
                    slidingView.setTextName(stockItems.get(currentStockIndex).name);
                    refreshStockHeader();
                    currentFrame.showItem(stockItems.get(currentStockIndex));

                    // Upper fragments
                    for (int i = 0; i < upFunctions.length; i++) {
                        BaseStockFragment fragment;
                        // findFragment returns null for pages the pager has not created yet. Those
                        // pages get the current item from getItem's arguments when they are built.
                        fragment = upPagerAdapter.findFragment(getChildFragmentManager(), i);
                        if (fragment != null) {
                            fragment.showItem(stockItems.get(currentStockIndex));
                        }
                    }

                    // Lower fragments
                    for (int i = 0; i < downFunctions.length; i++) {
                        BaseStockFragment fragment;
                        fragment = downPagerAdapter.findFragment(getChildFragmentManager(), i);
                        if (fragment != null) {
                            fragment.showItem(stockItems.get(currentStockIndex));
                        }
                    }

                    // isQuerying is cleared here so the queryStockDetail call below is not blocked
                    // by an earlier request.
                    setSoftInputAdjustNothing();
                    currentFrame.hideLoading();
                    isQuerying = false;
                    isDataLoaded = true;
                    needsRefresh = true;
                    queryStockDetail();
                    break;
                // Turns swiping of one pager on or off from IsScroll, which defaults to true. Any
                // other FRAME value turns swiping back on for both pagers. The FRAME strings
                // include a trailing space and must match exactly.
                case 2:
                    Bundle extrasBundle = (Bundle) msg.obj;
                    if(extrasBundle.getString("FRAME","").equals("FRAME_UP ")) {
                        upViewPager.setPagingEnabled(extrasBundle.getBoolean("IsScroll", true));
                    } else if(extrasBundle.getString("FRAME","").equals("FRAME_DOWN ")) {
                        downViewPager.setPagingEnabled(extrasBundle.getBoolean("IsScroll", true));
                    } else {
                        upViewPager.setPagingEnabled(true);
                        downViewPager.setPagingEnabled(true);
                    }
                    break;
                case 3:
                    break;
                case 4:
                    // msg.obj carries the error text, which is shown in a message dialog.
                    String errorString = (String) msg.obj;

                    DialogHelper.createMessageDialog(activity, errorString).show();
                    break;
                // Push display, gated on the index being inside stockItems. When the check fails
                // the handler returns false. Only the selected page of each pager gets the pair.
                case 5: {
                    if (stockItems != null && stockItems.size() > currentStockIndex) {
                        STKItem original = msg.getData().getParcelable("Original");
                        STKItem update = msg.getData().getParcelable("Update");

                        currentFrame.showPair(original, update);

                        BaseStockFragment upFragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
                        if (upFragment != null) {
                            upFragment.showPair(original, update);
                        }

                        BaseStockFragment downFragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage);
                        if (downFragment != null) {
                            downFragment.showPair(original, update);
                        }

                        // A null time part shows as "--". For example, month "03", day "15", hour
                        // "09", minute "30" and a null second give "03/15 09:30:--". Any exception
                        // falls back to the all-dash text.
                        try {
                            Object[] timeObjs=new Object[5];
                            timeObjs[0]=(original.month == null) ? "--":original.month;
                            timeObjs[1]=(original.day == null) ? "--":original.day;
                            timeObjs[2]=(original.hour == null) ? "--":original.hour;
                            timeObjs[3]=(original.minute == null) ? "--":original.minute;
                            timeObjs[4]=(original.second == null) ? "--":original.second;
                            stockTimeText.setText(String.format("%s/%s %s:%s:%s", timeObjs));
                        } catch (Exception e) {
                            stockTimeText.setText("--/-- --:--:--");
                        }
                        break;
                    }
                    return false;
                }
                // Acts only when onAttach set skipDismiss from isLongClickTechDiagram. It finds
                // the TechniqueDiagram entry in the menu adapter's names and performs a click on
                // it. Each query response posts this code after handling the result.
                case 8:
                    // Automatically open the technique diagram chosen by a long press
                    if(skipDismiss) {
                        if (menuListView.getAdapter() == null) {
                            break;
                        }
                        String[] names = ((FunctionMenuAdapter) menuListView.getAdapter()).getNames();
                        int selectedPosition = -1;
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals("TechniqueDiagram")) {
                                selectedPosition = i;
                                break;
                            }
                        }
                        if (selectedPosition > -1) {
                            menuListView.performItemClick(
                                    menuListView.getChildAt(selectedPosition),
                                    selectedPosition,
                                    menuListView.getAdapter().getItemId(selectedPosition));
                        }
                    }
                    break;
                case 9:
                    // msg.obj must be an STKItem. It goes to the quote frame and to the selected
                    // page of each pager, whose loading state is hidden.
                    STKItem stkItem = (STKItem) msg.obj;
                    currentFrame.showItem(stkItem);
                    setSoftInputAdjustNothing();
                    currentFrame.hideLoading();

                    BaseStockFragment upFragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
                    if (upFragment != null) {
                        upFragment.showItem(stkItem);
                        upFragment.hideLoading();
                    }

                    BaseStockFragment downFragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage);
                    if (downFragment != null) {
                        downFragment.showItem(stkItem);
                        downFragment.hideLoading();
                    }
                    break;
                // Posted by updateStockItem, with arg1 and arg2 set to the target up and down
                // pages. Because it is queued, it runs after that method has reset the adapters,
                // so setCurrentItem lands on the rebuilt pages.
                case 10:
                    // Restore the pages and tab icons after the functions were reloaded
                    upViewPager.setCurrentItem(msg.arg1);
                    downViewPager.setCurrentItem(msg.arg2);

                    // While the badge flag is set and the area is not expanded, the OddLot tab
                    // gets the NEW icon instead of expand. The expanded area's tab always gets
                    // shrink.
                    if(isOddLotTabShown && upFunctions[upCurrentPage].equals(oddLotFunction)){
                        upTabLayout.setTabIcon(upCurrentPage,
                                windowStatus == statusTop ? shrinkIcon : newIcon, iconSize, iconSize,
                                windowStatus == statusTop,normalIcon);
                    } else {
                        upTabLayout.setTabIcon(upCurrentPage,
                                windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
                                windowStatus == statusTop,normalIcon);
                    }

                    if(isOddLotTabShown && downFunctions[downCurrentPage].equals(oddLotFunction)){
                        downTabLayout.setTabIcon(downCurrentPage,
                                windowStatus == statusBottom ? shrinkIcon : newIcon, iconSize, iconSize,
                                windowStatus == statusBottom,normalIcon);
                    } else {
                        downTabLayout.setTabIcon(downCurrentPage,
                                windowStatus == statusBottom ? shrinkIcon : expandIcon, iconSize, iconSize,
                                windowStatus == statusBottom,normalIcon);
                    }

                    break;
                // Unknown codes are reported as not handled.
                default:
                    return false;
            }

            return true;
        }
    });

	/**
	 * True only when an area is expanded and its current page is OddLot; split mode gives false.
	 * Request 102 uses the result to choose order position 17 instead of 0.
	 */
	private boolean isOddLotPageSelected() {
		if (windowStatus == statusTop &&
				upFunctions[upCurrentPage].equalsIgnoreCase(oddLotFunction)) {
			return true;
		}

		return windowStatus == statusBottom &&
				downFunctions[downCurrentPage].equals(oddLotFunction);
	}

    //region [Query]
    private void queryStockDetail() {
        if (debugEnabled) {
            Log.d(fragmentTag, "query isQuery=" + isQuerying);
        }
        // Allows one detail query at a time. A call made while one is outstanding returns at once,
        // without showing progress.
        if (isQuerying) {
            return;
        }
        isQuerying = true;

        // The host bar is visible only when the shown item is a special item.
        functionHost.setVisible(CommonInfo.isSpecialItem(stockItems.get(currentStockIndex)));

        String code = stockItems.get(currentStockIndex).code;
        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        // getExchangeServiceType(code, true) gives the group used for queries. The values NOCN,
        // NOHK and NOUS select the NO_CONNECT_CN, NO_CONNECT_HK or NO_CONNECT_US message. In those
        // cases no request is sent; an error item carrying that message goes through
        // updateStockItem instead.
        String groupNO = publishTelegram.getExchangeServiceType(code, true);
        if (groupNO.equals("NOCN") || groupNO.equals("NOHK") || groupNO.equals("NOUS")) {
            STKItem errorStockItem = new STKItem();
            errorStockItem.code = code;
            if (groupNO.equals("NOCN")) {
                errorStockItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (groupNO.equals("NOHK")) {
                errorStockItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (groupNO.equals("NOUS")) {
                errorStockItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            updateStockItem(errorStockItem);

            isQuerying = false;
        } else {
            String queryRequest = QueryBuilder.getInstance().buildStockQuery(code);

            // A full-screen progress stays up while the request is outstanding. Both listener
            // callbacks dismiss it on their normal path.
            functionHost.showFullScreenProgress(null);

            // The listener keeps view work out of its own body: success goes through
            // updateStockItem's runOnUiThread block, and errors go through handler code 4.
            handleResultCode(publishTelegram.sendStockQuery(groupNO, queryRequest, new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    if (debugEnabled) {
                        Log.d(fragmentTag, "query isExit=" + isExiting);
                    }

                    // The flags are cleared before the exit check, so a response that arrives
                    // after onDestroyView still releases the query guard.
                    isQuerying = false;
                    isDataLoaded = true;
                    if (isExiting) {
                        return;
                    }
                    // Success requires both resultCode and errorCode to be 0. Otherwise the
                    // server's message is shown as a dialog through handler code 4.
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        STKItem item = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(response.rawData)
                        ).items.get(0);
                        updateStockItem(item);
                    }
                    else {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = response.message;
                        messageHandler.sendMessage(msg);
                    }

                    functionHost.dismissProgressDialog();
                    // Posts code 8, so the long-press TechniqueDiagram auto-open runs once the
                    // result has been handled.
                    messageHandler.sendEmptyMessageDelayed(8, 0);
                }

                @Override
                public void onDisconnect() {
                    isQuerying = false;
                    isDataLoaded = true;
                    ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgressDialog();
                }
            }));
        }
    }

    private void queryOddLotDetail() {
            // The odd lot quote is queried only when productStatus is present and has bit 0x4000
            // set. For example, "16384" parses to 0x4000 and continues, while "0" returns.
            // Long.valueOf expects a decimal string and throws NumberFormatException otherwise.
            if(stockItems.get(currentStockIndex).productStatus == null){
                return;
            }
            // 0x4000: odd lot flag of productStatus
            if((Long.valueOf(stockItems.get(currentStockIndex).productStatus) &
                    0x4000L) == 0L) {
                return;
            }

        if (isOddLotQuerying) {
            return;
        }
        isOddLotQuerying = true;

        // The odd lot quote is queried under the base code with ".OD" appended, for example
        // "2330.OD".
        String code = stockItems.get(currentStockIndex).code + ".OD";
        PublishTelegram publishTelegram = PublishTelegram.getInstance();

        String groupNO = publishTelegram.getExchangeServiceType(code, true);
        // Unlike the detail query, the no-connection path here only shows the error dialog. No
        // item in stockItems is touched.
        if (groupNO.equals("NOCN") || groupNO.equals("NOHK") || groupNO.equals("NOUS")) {
            STKItem errorStockItem = new STKItem();
            errorStockItem.code = code;
            if (groupNO.equals("NOCN")) {
                errorStockItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            } else if (groupNO.equals("NOHK")) {
                errorStockItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (groupNO.equals("NOUS")) {
                errorStockItem.error = AppConfigHelper.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            }
            Message msg = new Message();
            msg.what = 4;
            msg.obj = errorStockItem.error;
            messageHandler.sendMessage(msg);

            isOddLotQuerying = false;
        } else {
            String queryRequest = QueryBuilder.getInstance().buildStockQuery(code);

            functionHost.showFullScreenProgress(null);

            handleResultCode(publishTelegram.sendStockQuery(groupNO, queryRequest, new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    if (debugEnabled) {
                        Log.d(fragmentTag, "query isExit=" + isExiting);
                    }

                    isOddLotQuerying = false;
                    if (isExiting) {
                        return;
                    }
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        STKItem item = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(response.rawData)
                        ).items.get(0);
                        // updateOddLotItem merges the ".OD" result into the base item.
                        // isDataLoaded is left unchanged on this path.
                        updateOddLotItem(item);
                    } else {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = response.message;
                        messageHandler.sendMessage(msg);
                    }

                    functionHost.dismissProgressDialog();
                }

                @Override
                public void onDisconnect() {
                    isOddLotQuerying = false;
                    ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgressDialog();
                }
            }));
        }
    }
    //endregion

    private void applyWindowStatus(){
        // Sets PercentRelativeLayout height fractions for both tab strips, both tab lines and both
        // pagers from windowStatus, then resets the tab icons. In the double layout each state
        // adds up to 0.799 of the parent: 0.04 + 0.002 + 0.757 when one area is expanded and the
        // other gets 0, and 0.04 + 0.002 + 0.35 + 0.04 + 0.002 + 0.365 when split.
        if (windowStatus == statusTop) {
		    // The behavior event is logged only for a real change. The first call from
		    // onCreateView runs with isWindowChanging still false.
		    if (isWindowChanging) {
		        BehaviorUtility.getInstance().addDetailFrameEvent(upFunctions, upCurrentPage, isTabClicked, stockItems.get(currentStockIndex));
		    }

		    // Expand the upper area, hide the lower area
            PercentRelativeLayout.LayoutParams layoutParams_upTabLayout = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            layoutParams_upTabLayout.getPercentLayoutInfo().heightPercent = 0.04f;
            // Editing the percent info in place has no effect until the params are set back, and
            // setLayoutParams requests the new layout pass.
            upTabLayout.setLayoutParams(layoutParams_upTabLayout);

            PercentRelativeLayout.LayoutParams layoutParams_slidingUpTabLine = (PercentRelativeLayout.LayoutParams) rootView.findViewById(ViewIds.slidingUpTabLine).getLayoutParams();
            layoutParams_slidingUpTabLine.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(ViewIds.slidingUpTabLine).setLayoutParams(layoutParams_slidingUpTabLine);

            // Single window uses a different content height
            if(isSingleWindow()) {
                PercentRelativeLayout.LayoutParams layoutParams_upViewPager = (PercentRelativeLayout.LayoutParams) upViewPager.getLayoutParams();
                layoutParams_upViewPager.getPercentLayoutInfo().heightPercent = 0.86f;
                upViewPager.setLayoutParams(layoutParams_upViewPager);
            }else {
                PercentRelativeLayout.LayoutParams layoutParams_upViewPager = (PercentRelativeLayout.LayoutParams) upViewPager.getLayoutParams();
                layoutParams_upViewPager.getPercentLayoutInfo().heightPercent = 0.757f;
                upViewPager.setLayoutParams(layoutParams_upViewPager);
            }

            PercentRelativeLayout.LayoutParams layoutParams_downTabLayout = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
            layoutParams_downTabLayout.getPercentLayoutInfo().heightPercent = 0.0f;
            downTabLayout.setLayoutParams(layoutParams_downTabLayout);

            PercentRelativeLayout.LayoutParams layoutParams_slidingDownTabLine = (PercentRelativeLayout.LayoutParams) rootView.findViewById(ViewIds.slidingDownTabLine).getLayoutParams();
            layoutParams_slidingDownTabLine.getPercentLayoutInfo().heightPercent = 0.0f;
            rootView.findViewById(ViewIds.slidingDownTabLine).setLayoutParams(layoutParams_slidingDownTabLine);

            PercentRelativeLayout.LayoutParams layoutParams_downViewPager = (PercentRelativeLayout.LayoutParams) downViewPager.getLayoutParams();
            layoutParams_downViewPager.getPercentLayoutInfo().heightPercent = 0.0f;
            downViewPager.setLayoutParams(layoutParams_downViewPager);

            // When the expanded page is OddLot, the order button at the bottom is relabeled with
            // the localized odd lot trade text.
            if(upFunctions[upCurrentPage].equals(oddLotFunction)){
                setOddLotTabHighlight(oddLotFunction);
            }
        } else if (windowStatus == statusBottom) {
            if (isWindowChanging) {
                BehaviorUtility.getInstance().addDetailFrameEvent(downFunctions, downCurrentPage, isTabClicked, stockItems.get(currentStockIndex));
            }

		    // Hide the upper area, expand the lower area
			PercentRelativeLayout.LayoutParams layoutParams_upTabLayout = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
			layoutParams_upTabLayout.getPercentLayoutInfo().heightPercent = 0.0f;
			upTabLayout.setLayoutParams(layoutParams_upTabLayout);

			PercentRelativeLayout.LayoutParams layoutParams_slidingUpTabLine = (PercentRelativeLayout.LayoutParams) rootView.findViewById(ViewIds.slidingUpTabLine).getLayoutParams();
			layoutParams_slidingUpTabLine.getPercentLayoutInfo().heightPercent = 0.0f;
			rootView.findViewById(ViewIds.slidingUpTabLine).setLayoutParams(layoutParams_slidingUpTabLine);

			PercentRelativeLayout.LayoutParams layoutParams_upViewPager = (PercentRelativeLayout.LayoutParams) upViewPager.getLayoutParams();
			layoutParams_upViewPager.getPercentLayoutInfo().heightPercent = 0.0f;
			upViewPager.setLayoutParams(layoutParams_upViewPager);

			PercentRelativeLayout.LayoutParams layoutParams_downTabLayout = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
			layoutParams_downTabLayout.getPercentLayoutInfo().heightPercent = 0.04f;
			downTabLayout.setLayoutParams(layoutParams_downTabLayout);

			PercentRelativeLayout.LayoutParams layoutParams_slidingDownTabLine = (PercentRelativeLayout.LayoutParams) rootView.findViewById(ViewIds.slidingDownTabLine).getLayoutParams();
			layoutParams_slidingDownTabLine.getPercentLayoutInfo().heightPercent = 0.002f;
			rootView.findViewById(ViewIds.slidingDownTabLine).setLayoutParams(layoutParams_slidingDownTabLine);

			// Single window uses a different content height
			if(isSingleWindow()) {
				PercentRelativeLayout.LayoutParams layoutParams_downViewPager = (PercentRelativeLayout.LayoutParams) downViewPager.getLayoutParams();
				layoutParams_downViewPager.getPercentLayoutInfo().heightPercent = 0.86f;
				downViewPager.setLayoutParams(layoutParams_downViewPager);
			}else {
				PercentRelativeLayout.LayoutParams layoutParams_downViewPager = (PercentRelativeLayout.LayoutParams) downViewPager.getLayoutParams();
				layoutParams_downViewPager.getPercentLayoutInfo().heightPercent = 0.757f;
				downViewPager.setLayoutParams(layoutParams_downViewPager);
			}

			// Same relabeling as for the upper area, checked against the lower pager's current
			// page.
			if(downFunctions[downCurrentPage].equals(oddLotFunction)){
				setOddLotTabHighlight(oddLotFunction);
			}

        } else {
		    // Show both areas
            PercentRelativeLayout.LayoutParams layoutParams_upTabLayout = (PercentRelativeLayout.LayoutParams) upTabLayout.getLayoutParams();
            layoutParams_upTabLayout.getPercentLayoutInfo().heightPercent = 0.04f;
            upTabLayout.setLayoutParams(layoutParams_upTabLayout);

            PercentRelativeLayout.LayoutParams layoutParams_slidingUpTabLine = (PercentRelativeLayout.LayoutParams) rootView.findViewById(ViewIds.slidingUpTabLine).getLayoutParams();
            layoutParams_slidingUpTabLine.getPercentLayoutInfo().heightPercent = 0.002f;
            rootView.findViewById(ViewIds.slidingUpTabLine).setLayoutParams(layoutParams_slidingUpTabLine);

			// In single window mode each pager gets 0.41 when split. The double layout gives 0.35
			// to the upper pager and 0.365 to the lower one.
			if(isSingleWindow()) {
				PercentRelativeLayout.LayoutParams layoutParams_upViewPager = (PercentRelativeLayout.LayoutParams) upViewPager.getLayoutParams();
				layoutParams_upViewPager.getPercentLayoutInfo().heightPercent = 0.41f;
				upViewPager.setLayoutParams(layoutParams_upViewPager);
			}else {
				PercentRelativeLayout.LayoutParams layoutParams_upViewPager = (PercentRelativeLayout.LayoutParams) upViewPager.getLayoutParams();
				layoutParams_upViewPager.getPercentLayoutInfo().heightPercent = 0.35f;
				upViewPager.setLayoutParams(layoutParams_upViewPager);
			}

			PercentRelativeLayout.LayoutParams layoutParams_downTabLayout = (PercentRelativeLayout.LayoutParams) downTabLayout.getLayoutParams();
			layoutParams_downTabLayout.getPercentLayoutInfo().heightPercent = 0.04f;
			downTabLayout.setLayoutParams(layoutParams_downTabLayout);

			PercentRelativeLayout.LayoutParams layoutParams_slidingDownTabLine = (PercentRelativeLayout.LayoutParams) rootView.findViewById(ViewIds.slidingDownTabLine).getLayoutParams();
			layoutParams_slidingDownTabLine.getPercentLayoutInfo().heightPercent = 0.002f;
			rootView.findViewById(ViewIds.slidingDownTabLine).setLayoutParams(layoutParams_slidingDownTabLine);

			if(isSingleWindow()) {
				PercentRelativeLayout.LayoutParams layoutParams_downViewPager = (PercentRelativeLayout.LayoutParams) downViewPager.getLayoutParams();
				layoutParams_downViewPager.getPercentLayoutInfo().heightPercent = 0.41f;
				downViewPager.setLayoutParams(layoutParams_downViewPager);
			}else {
				PercentRelativeLayout.LayoutParams layoutParams_downViewPager = (PercentRelativeLayout.LayoutParams) downViewPager.getLayoutParams();
				layoutParams_downViewPager.getPercentLayoutInfo().heightPercent = 0.365f;
				downViewPager.setLayoutParams(layoutParams_downViewPager);
			}

			// Split mode restores the order button's own label from bottomNames.
			setOddLotTabHighlight(null);

        }
        // Both flags describe only the change just applied, so they are cleared before the next
        // one.
        isTabClicked = false;
		isWindowChanging = false;

			// Upper tabs
			if(isOddLotTabShown && upFunctions[upCurrentPage].equals(oddLotFunction)){
				// The NEW badge is cleared once the odd lot page is expanded
				if(windowStatus == statusTop){
					// Expanding the OddLot page counts as seeing it. ODD_LOT_TAB_FLAG is stored as
					// false and isOddLotTabShown is cleared, so later icon choices no longer pick
					// the NEW icon. In this branch the tab itself gets shrink.
					app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
					prefs.initDefault();
					prefs.putBoolean(PrefKeys.ODD_LOT_TAB_FLAG, false);
					isOddLotTabShown = false;
					upTabLayout.setNewBadge(-1, newIcon, iconSize);
					upTabLayout.clearIconTab();
				}
				upTabLayout.setTabIcon(upCurrentPage,
						windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
						windowStatus == statusTop, normalIcon);
			} else {
				upTabLayout.setTabIcon(upCurrentPage,
						windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
						windowStatus == statusTop, normalIcon);
			}

			// Lower tabs
			if(isOddLotTabShown && downFunctions[downCurrentPage].equals(oddLotFunction)){
				// The lower area repeats the badge rule. Because the upper branch may already have
				// cleared isOddLotTabShown, at most one of the two branches stores the flag in a
				// single call.
				if(windowStatus == statusBottom){
					app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
					prefs.initDefault();
					prefs.putBoolean(PrefKeys.ODD_LOT_TAB_FLAG, false);
					isOddLotTabShown = false;
					downTabLayout.setNewBadge(-1, newIcon, iconSize);
					downTabLayout.clearIconTab();
				}
				downTabLayout.setTabIcon(downCurrentPage,
						windowStatus == statusBottom ? shrinkIcon : expandIcon, iconSize, iconSize,
						windowStatus == statusBottom, normalIcon);

			} else {
				downTabLayout.setTabIcon(downCurrentPage,
						windowStatus == statusBottom ? shrinkIcon : expandIcon, iconSize, iconSize,
						windowStatus == statusBottom, normalIcon);
			}
    }

    /** Stock code & time refresh. */
    private void refreshStockHeader() {
        // Shows the code and a month/day hour:minute:second stamp, with "--" for each null part.
        // Any exception, for example an index outside stockItems, sets the code to "-" and the
        // time to all dashes.
        try {
            stockIdText.setText(stockItems.get(currentStockIndex).code);
            STKItem item = stockItems.get(currentStockIndex);

            Object[] timeObjs = new Object[5];

            timeObjs[0] = (item.month == null) ? "--":item.month;
            timeObjs[1] = (item.day == null) ? "--":item.day;
            timeObjs[2] = (item.hour == null) ? "--":item.hour;
            timeObjs[3] = (item.minute == null) ? "--":item.minute;
            timeObjs[4] = (item.second == null) ? "--":item.second;

            stockTimeText.setText(String.format("%s/%s %s:%s:%s", timeObjs));

        } catch (Exception e) {
            stockIdText.setText("-");
            stockTimeText.setText("--/-- --:--:--");
        }
    }

    /**
     * Handles the queried stock data.
     * @param stkItem a individual stock item.
     */
    private void updateStockItem(STKItem stkItem) {

        // A query result replaces the list entry outright, while pushes merge into it. The slot is
        // found through stockItemsBundle using the item's code.
        stockItems.set(stockItemsBundle.getInt(stkItem.code), stkItem);
        final STKItem a = stockItems.get(stockItemsBundle.getInt(stkItem.code));

        Bundle compositeData;
        // The shared composite data for compositeKey gets the position, the current item and the
        // whole list, so readers of getCompositeData(compositeKey) see the queried data.
        compositeData = StockAppUtils.getCompositeData(compositeKey);
        compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentStockIndex);
        compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stockItems.get(currentStockIndex));
        compositeData.putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, stockItems);

        Bundle eventBundle = new Bundle();
        eventBundle.putBoolean("IsStockDetailFrame", true);


        // View work runs on the UI thread. The exit check keeps it from touching views after
        // onDestroyView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isExiting) {
                    return;
                }

                // Title choice: an item with no name shows its code. A non-null marketType other
                // than "11", "12" or "13" shows the name. Anything else, including a null
                // marketType, shows the code.
                if(a.name == null) {
                    slidingView.setTextName(a.code);
                } else if(a.marketType != null &&
                        !a.marketType.equals("11") &&
                        !a.marketType.equals("12") &&
                        !a.marketType.equals("13")) {
                    slidingView.setTextName(a.name);
                } else {
                    slidingView.setTextName(a.code);
                }

                StockAppUtils.showPauseDealDialog(activity, a);
                if (!CommonInfo.isSpecialItem(a)) {
                    functionHost.setMessage(a.productStatus);
                }

                refreshStockHeader();
                StockStatusStyler.updateWodIcon(a, daytradeIcon);

                // needsRefresh asks for both function lists to be rebuilt for this item. It is set
                // by onCreate when the item lacks marketType or type, by handler code 1 and by
                // onItemChanged, and it is consumed here.
                if (needsRefresh) {
                    needsRefresh = false;

                    Message msg = messageHandler.obtainMessage();

                    // Up page
                    boolean upIsDefaultFunctionChanged = false;
                    // The old list is kept to tell whether the new item changes the up pages. The
                    // adapter is reset only when it does.
                    String[] previousUpFunctionsCursor = upFunctions;

                    upFunctions = StockAppUtils.getPropertyFunctions(activity, a, "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
                    // OddLot is removed when productStatus is present and bit 0x4000 is clear; a
                    // null productStatus keeps it. For example, [RTDiagram, OddLot, NewsList] with
                    // status "0" becomes [RTDiagram, NewsList], and upPageCount becomes 2.
                    if ( stockItems.get(currentStockIndex).productStatus != null) {
                        if((Long.valueOf(stockItems.get(currentStockIndex).productStatus) &
                                0x4000L) == 0L) {
                            for (int i = 0; i < upFunctions.length; i++) {
                                if (upFunctions[i].equals("OddLot")) {
                                    ArrayList<String> tempArray = new ArrayList<>(Arrays.asList(upFunctions));
                                    tempArray.remove(i);
                                    upFunctions = new String[tempArray.size()];

                                    for (int j = 0; j < tempArray.size(); j++) {
                                        upFunctions[j] = tempArray.get(j);
                                    }

                                    upPageCount = upFunctions.length;
                                }
                            }
                        }
                    }

                    // The list counts as changed when the lengths differ or any entry differs at
                    // the same position. For example, dropping OddLot from a list that had it
                    // changes the length.
                    if (upFunctions != null && previousUpFunctionsCursor.length
                            == upFunctions.length) {
                        for (int i = 0; i < previousUpFunctionsCursor.length; i++) {
                            if (!previousUpFunctionsCursor[i].equals(upFunctions[i])) {
                                upIsDefaultFunctionChanged = true;
                                break;
                            }
                        }
                    } else {
                        upIsDefaultFunctionChanged = true;
                    }

                    // Target page: the index of lastUpFunction if present. If it is absent, the
                    // first RTDiagram index is used, and index 1 if there is no RTDiagram. For
                    // example, [NewsList, TechniqueDiagram, RTDiagram] with no match gives 2, and
                    // a one-entry list is clamped to 0.
                    boolean containsUpLastFunction = false;
                    int nextUpPage = 1;
                    for (int i = 0; i < upFunctions.length; i++) {
                        if (upFunctions[i].equals(lastUpFunction)) {
                            containsUpLastFunction = true;
                            nextUpPage = i;
                            break;
                        }
                    }

                    if (nextUpPage > upFunctions.length - 1) {
                        nextUpPage = upFunctions.length - 1;
                    } else if (!containsUpLastFunction) {
                        for (int i = 0; i < upFunctions.length; i++) {
                            if (upFunctions[i].equalsIgnoreCase("RTDiagram")) {
                                nextUpPage = i;
                                break;
                            }
                        }
                    }
                    upCurrentPage = nextUpPage;

                    // When the pager already shows the target, the ignore flag is cleared here
                    // instead of waiting for onPageSelected.
                    if (nextUpPage == upViewPager.getCurrentItem()) {
                        ignoreUpPageChange = false;
                    }

                    // The listeners are detached while the adapter is reset and the current item
                    // is set, so the rebuild does not start a window change or a page refresh.
                    // They are attached again afterwards.
                    if (upIsDefaultFunctionChanged) {
                        upPageCount = upFunctions.length;

                        upSimpleTitles = new String[upPageCount];
                        for (int i = 0; i < upPageCount; i++) {
                            upSimpleTitles[i] = "Simple_" + upFunctions[i];
                        }


                        upPagerAdapter.setTitles(upSimpleTitles);
                        upViewPager.removeOnPageChangeListener(upPageListener);
                        upTabLayout.removeOnTabSelectedListener(upTabListener);
                        upViewPager.setAdapter(upPagerAdapter);
                        // A reselected tab from the old adapter no longer belongs to the strip.
                        upSelectedTab = null;
                        upViewPager.setCurrentItem(nextUpPage);

                        // setupWithViewPager rebuilds the tabs from the adapter's page titles.
                        // Passing true keeps them in step with later adapter changes.
                        upTabLayout.setupWithViewPager(upViewPager, true);
                        upTabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 13)); // the 4% strip holds a 13 sp word

                        List<String> list = new ArrayList<>(Arrays.asList(upSimpleTitles));
                        int targetIndex = list.indexOf(oddLotSimpleTitle);
                        upTabLayout.sethighlight_tab(targetIndex);

                        upViewPager.addOnPageChangeListener(upPageListener);
                        upTabLayout.addOnTabSelectedListener(upTabListener);
                    }

                    // arg1 carries the up target to handler code 10, which applies it again
                    // together with the tab icons after this pass.
                    msg.arg1 = nextUpPage;

                    // The selected up page gets BehaviorUtility.REQUEST_CODE_C through
                    // onActivityResult, the same call the page listeners make after showing an
                    // item.
                    Fragment upPageFragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
                    if (upPageFragment != null) {
                        upPageFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                    }

                    // Down Page
                    String[] previousDownFunctionsCursor = downFunctions;
                    // The down list is rebuilt the same way, including OddLot removal, from the
                    // DOWN properties key.
                    downFunctions = StockAppUtils.getPropertyFunctions(activity, a, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

                    if ( stockItems.get(currentStockIndex).productStatus != null) {
                        if((Long.valueOf(stockItems.get(currentStockIndex).productStatus) &
                                0x4000L) == 0L) {
                            for (int i = 0; i < downFunctions.length; i++) {
                                if (downFunctions[i].equals("OddLot")) {
                                    ArrayList<String> tempArray = new ArrayList<>(Arrays.asList(downFunctions));
                                    tempArray.remove(i);
                                    downFunctions = new String[tempArray.size()];

                                    for (int j = 0; j < tempArray.size(); j++) {
                                        downFunctions[j] = tempArray.get(j);
                                    }

                                    downPageCount = downFunctions.length;
                                }
                            }
                        }
                    }

                    boolean downIsDefaultFunctionChanged = false;
                    if (downFunctions != null && previousDownFunctionsCursor.length
                            == downFunctions.length) {
                        for (int i = 0; i < previousDownFunctionsCursor.length; i++) {
                            if (!previousDownFunctionsCursor[i].equals(downFunctions[i])) {
                                downIsDefaultFunctionChanged = true;
                                break;
                            }
                        }
                    } else {
                        downIsDefaultFunctionChanged = true;
                    }

                    // Down target: 1 when the list contains BestFiveFrame, otherwise 0, replaced
                    // by the index of lastDownFunction when that is found. For example, [OddLot,
                    // BestFiveFrame, NewsList] with last "NewsList" gives 2, and with an unknown
                    // last function gives 1.
                    List<String> downFunctionList = new ArrayList<>(Arrays.asList(downFunctions));
                    int nextDownPage = downFunctionList.contains(defaultDownFunction) ? 1 : 0;
                    for (int i = 0; i < downFunctions.length; i++) {
                        if (downFunctions[i].equals(lastDownFunction)) {
                            nextDownPage = i;
                            break;
                        }
                    }

                    downCurrentPage = nextDownPage;
                    if (nextDownPage > downFunctions.length - 1) {
                        nextDownPage = downFunctions.length - 1;
                    }

                    // Same rule as the upper pager: when no page change will follow, the ignore
                    // flag is cleared here.
                    if (nextDownPage == downViewPager.getCurrentItem()) {
                        ignoreDownPageChange = false;
                    }

                    if (downIsDefaultFunctionChanged) {
                        downPageCount = downFunctions.length;

                        downSimpleTitles = new String[downPageCount];
                        for (int i = 0; i < downPageCount; i++) {
                            downSimpleTitles[i] = "Simple_" + downFunctions[i];
                        }

                        downPagerAdapter.setTitles(downSimpleTitles);
                        downViewPager.removeOnPageChangeListener(downPageListener);
                        downTabLayout.removeOnTabSelectedListener(downTabListener);
                        downViewPager.setAdapter(downPagerAdapter);
                        downSelectedTab = null;
                        downViewPager.setCurrentItem(nextDownPage);

                        downTabLayout.setupWithViewPager(downViewPager, true);
                        downTabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 13)); // the 4% strip holds a 13 sp word

                        List<String> list = new ArrayList<>(Arrays.asList(downSimpleTitles));
                        int targetIndex = list.indexOf(oddLotSimpleTitle);
                        downTabLayout.sethighlight_tab(targetIndex);

                        downViewPager.addOnPageChangeListener(downPageListener);
                        downTabLayout.addOnTabSelectedListener(downTabListener);
                    }

                    // Code 10 is posted after both adapters have been rebuilt, so it works on the
                    // new tab strips.
                    msg.arg2 = nextDownPage;
                    msg.what = 10;
                    messageHandler.sendMessageDelayed(msg, 0);

                    Fragment downPageFragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage) ;
                    if (downPageFragment != null) {
                        downPageFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                    }
                }

                // With or without a refresh, the item always reaches the quote frame and the
                // selected page of each pager.
                currentFrame.showItem(a);
                setSoftInputAdjustNothing();
                currentFrame.hideLoading();

                BaseStockFragment upFragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
                if (upFragment != null) {
                    upFragment.showItem(a);
                    setSoftInputAdjustNothing();
                    upFragment.hideLoading();
                    upFragment.showLoading(); // the page loads for the item, as the lower pages do
                    upFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);

                    // When the selected up page is the StockInfoMenu page and a stock info view
                    // was opened, its tab is restored from selectIndex, with default 0. The cast
                    // holds because createFragmentForFunction builds a StockInfoMenuPage for that
                    // code.
                    if(Arrays.asList(upFunctions).indexOf("StockInfoMenu") == upCurrentPage && stockInfoArgs != null) {
                        ((StockInfoMenuPage)upFragment).selectTab(stockInfoArgs.getInt("selectIndex", 0));
                    }
                }

                BaseStockFragment downFragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage);
                if (downFragment != null) {
                    downFragment.showItem(a);
                    setSoftInputAdjustNothing();
                    downFragment.hideLoading();
                    downFragment.showLoading(); // the page loads for the item, as StockDetailFrame's pages do
                    downFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                }

                // An open stock info view also gets the new item.
                if (stockInfoContainer.getVisibility() == View.VISIBLE) {
        			Fragment tmpFragment = getChildFragmentManager().findFragmentById(ViewIds.stock_info_view);
        			if(tmpFragment!=null) {
                        BaseStockFragment infoFragment = (BaseStockFragment) tmpFragment;
                        infoFragment.showItem(a);
                        infoFragment.hideLoading();
        			}
                }

                // updateFrameIndexes and refreshMenuAdapter run after the pages have the item.
                updateFrameIndexes();
                refreshMenuAdapter();

                // Only an item without an error subscribes to pushes and triggers the odd lot
                // query. containsPushListener keeps the listener from being added twice.
                // Subscriptions use getExchangeServiceType(code, false), while queries use true.
                if (a.error == null) {
                    if (!NetworkManager.getInstance().containsPushListener(stockPushListener)) {
                        NetworkManager.getInstance().addPushListener(stockPushListener);
                    }

                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    publishTelegram.sendStocksByList(publishTelegram.getExchangeServiceType(a.code, false), a.code);

                    queryOddLotDetail();
                }
            }
        });

    }

    /** Merges the queried odd lot data into the current stock item. */
    private void updateOddLotItem(STKItem stkItem) {

        // Accepts only a ".OD" result whose base code is the shown item; for example, "2330.OD"
        // matches item "2330". It is merged into the shown item, and a copy plus the raw result go
        // to handler code 5, as for a push.
        if (stkItem.code.endsWith(".OD")) {
            if (stockItems.get(currentStockIndex).code.equals(stkItem.code.substring(0, stkItem.code.length() - 3))) {
                StockItemHelper.updateItem(stockItems.get(currentStockIndex), stkItem);
                STKItem item = stockItems.get(stockItemsBundle.getInt(stkItem.code.substring(0, stkItem.code.length() - 3)));

                STKItem originalItem = new STKItem();
                StockItemHelper.copyItem(originalItem, stockItems.get(currentStockIndex));
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putParcelable("Original", originalItem);
                bundle.putParcelable("Update", stkItem);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);

                // When the base item has no error, the ".OD" code is subscribed with
                // sendStocksWithPrefix, and the push listener is added if it is missing.
                if (item.error == null) {
                    if (!NetworkManager.getInstance().containsPushListener(stockPushListener)) {
                        NetworkManager.getInstance().addPushListener(stockPushListener);
                    }

                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    String groupNO = publishTelegram.getExchangeServiceType(stkItem.code, false);
                    publishTelegram.sendStocksWithPrefix(groupNO, stkItem.code, false, null);
                }
            }
        }
    }

    /**
     * Returns when no native info fragment was ever created. commit is asynchronous, so the
     * removal takes effect after the current call.
     */
    protected void removeStockInfoFragment() {
        if (stockInfoFragment == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(stockInfoFragment).commit();
    }

    /**
     * Searches bottomCodes from the end for ORDER_BOTTOM_CODE, with default BUTTOM_B51, and
     * relabels only the first match found. Passing oddLotFunction shows the localized ODDLOT_TRADE
     * text; any other value, including null, restores bottomNames[i]. When nothing matches,
     * nothing changes.
     */
    private void setOddLotTabHighlight(String text){
        final String bottomFunction = stringProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        String oddLotString= "";
        int len = bottomCodes.length;
        if (len > 0) {
            for (int i = len - 1; i >= 0; i--) {
                if (bottomCodes[i].equals(bottomFunction)) {
                    if(!TextUtils.isEmpty(text) && text.equals(oddLotFunction)) {
                        oddLotString = PluginRegistry.stockService.getLocalized("ODDLOT_TRADE");
                        functionHost.showError(i, oddLotString);
                    } else {
                        functionHost.showError(i, bottomNames[i]);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same code lookup as setOddLotTabHighlight. The down page listener uses it so that relabeling
     * happens only when the bottom bar has that button.
     */
    private boolean hasOrderBottomCode() {
        String bottomFunction = stringProperties.getProperty("ORDER_BOTTOM_CODE", "BUTTOM_B51");
        for (String code : bottomCodes) {
            if (code.equals(bottomFunction)) {
                return true;
            }
        }
        return false;
    }

	@Override
	protected void onDataReceived(Record result) {
        // Only records whose count is 0 are handled. A record named after the item's query group
        // resets the guard and queries again. A record named after its subscription group
        // subscribes the code again, plus its ".OD" code when bit 0x4000 of productStatus is set.
        if (result.count == 0) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();

            if(stockItems == null)
                return;

            STKItem item = stockItems.get(currentStockIndex);
            String groupNO = publishTelegram.getExchangeServiceType(item.code, true);
            if (result.name.equals(groupNO)) {
                isQuerying = false;
                queryStockDetail();
            } else {
                groupNO = publishTelegram.getExchangeServiceType(item.code, false);
                if (result.name.equals(groupNO)) {
                    groupNO = publishTelegram.getExchangeServiceType(item.code, false);
                    publishTelegram.sendStocksByList(groupNO, item.code);
                    if(item.productStatus!= null && (Long.valueOf(item.productStatus) & 0x4000L) > 0L)
                        publishTelegram.sendStocksWithPrefix(publishTelegram.getExchangeServiceType(item.code, false), item.code + ".OD",false, null);
                }
            }
        }
	}

	@Override
	public void onServerTypeChanged(String type) {
		// The shown item is queried again only when the new server type matches the code's kind:
		// US with isExercisePrice, HK with isType09Alt, or CN with isMICEX. Other combinations do
		// nothing.
		super.onServerTypeChanged(type);
        String code = stockItems.get(currentStockIndex).code;

        if (type.equals(SubBrokerageManager.ServerType.US.name()) && StockTypes.isExercisePrice(code)) {
            queryStockDetail();
        } else if (type.equals(SubBrokerageManager.ServerType.HK.name()) && StockTypes.isType09Alt(code)) {
            queryStockDetail();
        } else if (type.equals(SubBrokerageManager.ServerType.CN.name()) && StockTypes.isMICEX(code)) {
            queryStockDetail();
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Dispatches by request code. Codes 200, 1000, 1004, 1010, 1011, 1025, 1031 and 1032 read
        // extras from data; 1001 checks data for null before reading it.
        if (requestCode == 200) {
            // extraCode is consumed in onResume, which moves the up pager to the page with that
            // function.
            this.extraCode = data.getStringExtra("FUNCTION_CODE");
        } else if (requestCode == 101) {
            PopupHelper.showStockActions(activity, functionHost, configBundle, stockItems.get(currentStockIndex), false);
        } else if (requestCode == 102) {
            // Order request. A marketType of "05" shows the unavailable toast. Otherwise position
            // 17 is chosen when the expanded page is OddLot, and 0 in all other cases. With 17 and
            // voice ordering off, the ORDER_VOICE_DIALOG menu function runs instead of placing the
            // order.
            STKItem orderItem = stockItems.get(currentStockIndex);
			if (!TextUtils.isEmpty(orderItem.marketType) && "05".equals(orderItem.marketType)) {
				ToastUtil.show(activity, PluginRegistry.stockService.getLocalized("O_STOCK_UNAVAILBLE"));
			} else {
				int position = isOddLotPageSelected() ? 17 : 0;
				if(position == 17 && !PluginRegistry.stockService.isOrderVoiceOn()){
					FunctionRouter.dispatchMenuFunction(activity, "ORDER_VOICE_DIALOG",
							"", functionHost, null);
				} else {
					PluginRegistry.stockActionHandler.placeOrder(activity, orderItem, position, "");
				}
			}
        } else if (requestCode == 1000) {
            // Forwards to the first page whose function equals FUNCTION_CODE, searching the up
            // pager first, through the adapter tag "android:switcher:<pager id>:<index>". data is
            // passed only when resultCode is 1. The method returns at the first match even when
            // that page has not been created.
            extraCode = data.getStringExtra("FUNCTION_CODE");

            for (int i = 0; i < upFunctions.length; i++) {
                if (extraCode != null && upFunctions[i].equals(extraCode)) {
                    Fragment uFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.comprehensive_view_page_up + ":" + i);
                    if (uFragment != null) {
                        uFragment.onActivityResult(1000, resultCode,
                                resultCode == 1 ? data : null);
                    }
                    return;
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                if (extraCode != null && downFunctions[i].equals(extraCode)) {
                    Fragment uFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.comprehensive_view_page_down + ":" + i);
                    if (uFragment != null) {
                        uFragment.onActivityResult(1000, resultCode,
                                resultCode == 1 ? data : null);
                    }
                    return;
                }
            }
        } else if (requestCode == 1001 && data != null) {
            // Like 1000 but for the up pager only. The result is forwarded as request 100 with
            // data unchanged, and the search continues if the matching page has not been created.
            this.extraCode = data.getStringExtra("FUNCTION_CODE");

            if (upFunctions == null) {
                return;
            }
            for (int i = 0; i < upFunctions.length; i++) {
                if (extraCode != null && upFunctions[i].equals(extraCode)) {
                    Fragment uFragment = getChildFragmentManager().
                            findFragmentByTag("android:switcher:" + ViewIds.comprehensive_view_page_up + ":" + i);

                    if (uFragment != null) {
                        uFragment.onActivityResult(100, resultCode, data);
                        return;
                    }
                }
            }
        } else if (requestCode == 1025) {
            // Opens stock info over the content. Any earlier info fragment is removed, and then
            // either a native StockInfoPagerFragment ("true") or a web StockInfoMenuFragment3
            // ("false") is built. It is added to stock_info_view, contentLayout is hidden, and the
            // extras are kept in stockInfoArgs.
            final Bundle info = data.getExtras();
            info.putInt("CompositeKey", compositeKey);

            String isNativeStockInfo = stringProperties.getProperty("IS_NATIVE_STOCK_INFO");
            StockInfoMenuFragment3 webFragment = new StockInfoMenuFragment3();

            removeStockInfoFragment();

            FragmentManager manager = getChildFragmentManager();
            Fragment currentFragment = manager.findFragmentById(ViewIds.stock_info_view);

            if("true".equals(isNativeStockInfo)) {
            	stockInfoFragment = new StockInfoPagerFragment();
                // Pending 1031 and 1032 state is replayed into the new native fragment before it
                // is added, and each pending flag is cleared so it is delivered once.
                if(isNativeBackPending) {
                    isNativeBackPending = false;
                    Intent intent = new Intent();
                    intent.putExtra("NativeBackGroup",nativeBackGroup);
                    intent.putExtra("NativeBackIndex",nativeBackIndex);
                    intent.putExtra("functionID",info.getString("functionID"));
                    stockInfoFragment.onActivityResult(1031,1,intent);
                }
        	}

            if(isPopPending && "true".equals(isNativeStockInfo)) {
                isPopPending = false;
                Intent intent = new Intent();
                intent.putExtra("CMPintPopDType",popDType);
                intent.putExtra("CMPintPopFType",popFType);
                intent.putExtra("CMPintPopPosition",popPosition);
                stockInfoFragment.onActivityResult(1032,1,intent);
            }

            if (currentFragment != null) {
                manager.beginTransaction().remove(currentFragment).commit();
            }

            if("false".equals(isNativeStockInfo)) {
                // commitAllowingStateLoss lets the add proceed even after state was saved. The
                // arguments are loaded right after the transaction is queued.
                manager.beginTransaction().add(ViewIds.stock_info_view, webFragment).commitAllowingStateLoss();
                webFragment.loadArguments(info);
            } else {
                manager.beginTransaction().add(ViewIds.stock_info_view, stockInfoFragment).commitAllowingStateLoss();
                stockInfoFragment.restoreFromBundle(info);
            }

            stockInfoContainer.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            stockInfoArgs = new Bundle();
            stockInfoArgs.putAll(info);
        } else if (requestCode == 1026) {
            // Closes the stock info view and saves split mode without running applyWindowStatus
            // here.
            onMenuShown();
            saveMode(statusSplit);
            DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onActivityResult(" + requestCode + ") :: status = 2");
        } else if (requestCode == 1002) {
            // 1002 and 1003 both call selectItemAndNotify with resultCode, and differ only in the
            // boolean passed.
            selectItemAndNotify(resultCode, true);
        } else if (requestCode == 1003) {
            selectItemAndNotify(resultCode, false);
        } else if (requestCode == 1004) {
            // Only the index changes here; no view refresh or query follows from this branch.
            currentStockIndex = data.getIntExtra("ItemPosition", 0);
        } else if (requestCode == 1010) {
            transactionState = data.getIntExtra("TransactionState", 0);
        } else if(requestCode == 1031) {
            // 1031 and 1032 arrive from the StockInfoMenu page; the values are stored for the next
            // 1025 and passed to whichever visible page is a StockInfoMenuPage.
            isNativeBackPending = true;
            nativeBackGroup = data.getIntExtra("NativeBackGroup",0);
            nativeBackIndex = data.getIntExtra("NativeBackIndex",0);
            if(upPagerAdapter.findFragment(getChildFragmentManager(),upCurrentPage) instanceof StockInfoMenuPage)
                upPagerAdapter.findFragment(getChildFragmentManager(),upCurrentPage).onActivityResult(1031,0,data);
            else if(downPagerAdapter.findFragment(getChildFragmentManager(),downCurrentPage) instanceof StockInfoMenuPage)
                downPagerAdapter.findFragment(getChildFragmentManager(),downCurrentPage).onActivityResult(1031,0,data);
        } else if(requestCode == 1032) {
            isPopPending = true;
            popFType = data.getIntExtra("popFType",0);
            popDType = data.getIntExtra("popDType",0);
            popPosition = data.getIntExtra("popPosition",0);

            if(upPagerAdapter.findFragment(getChildFragmentManager(),upCurrentPage) instanceof StockInfoMenuPage)
                upPagerAdapter.findFragment(getChildFragmentManager(),upCurrentPage).onActivityResult(1032,0,data);
            else if(downPagerAdapter.findFragment(getChildFragmentManager(),downCurrentPage) instanceof StockInfoMenuPage)
                downPagerAdapter.findFragment(getChildFragmentManager(),downCurrentPage).onActivityResult(1032,0,data);
        } else if (requestCode == 1011) {
            // 1011 replaces both arrays together so that they stay index-aligned for
            // setOddLotTabHighlight.
            bottomCodes = data.getStringArrayExtra("bottomCodeArray");
            bottomNames = data.getStringArrayExtra("bottomNameArray");
        }
	}

    /**
     * Stops the window from resizing for the soft keyboard. It is called after each showItem on
     * the quote frame and pages.
     */
    private void setSoftInputAdjustNothing() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

	@Override
	public void onResume() {
        super.onResume();

    	// Set to true here and to false in onPause.
    	VisibilityState.getInstance().setVisible(true);

        // extraCode picks the matching up page. RTDiagram expands the upper area,
        // AlertNotification keeps the current status, and any other function switches to split.
        // The status is saved to preferences, applied through handler code 0, and extraCode is
        // cleared so it acts once.
        if (extraCode!=null) {
            for(int i = 0; i< upFunctions.length; i++){
                if(upFunctions[i].equals(extraCode)){
                    upCurrentPage = i;

                    Bundle statusBundle = new Bundle();
                    statusBundle.putInt("BEFORE_STATUS",windowStatus);

                    if (upFunctions[i].equals("RTDiagram")) {
                        windowStatus = statusTop;
                    }
                    else if (!upFunctions[i].equals("AlertNotification")) {
                        windowStatus = statusSplit;
                    }
                    statusBundle.putInt("AFTER_STATUS",windowStatus);
					saveMode(windowStatus);
					DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onResume() :: status =  " + windowStatus);
                    app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
                    prefs.initDefault();
                    prefs.putInt("StockDetailFrameWindowStatus", windowStatus);

                    if(!statusBundle.isEmpty()) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = statusBundle;

                        messageHandler.sendMessage(msg);
                    }

                    break;
                }
            }

            extraCode = null;
        }

        // isOddFinanceList opens on the lower OddLot page. The page index is stored and the window
        // state machine receives FRAME_DOWN, which expands the lower area from split. The flag is
        // removed even when there is no OddLot page, so it applies once.
        boolean bool = configBundle.getBoolean("isOddFinanceList", false);
        if(bool) {
            boolean hasOdd = false;
            int oddLotPage = 0;

            // Find the odd lot page in the lower area
            for (int i = 0; i < downFunctions.length; i++) {
                if (downFunctions[i].equals("OddLot")) {
                    hasOdd = true;
                    oddLotPage = i;
                    break;
                }
            }

            if (hasOdd) {
                downCurrentPage = oddLotPage;

                Bundle notifyBundle = new Bundle();
                notifyBundle.putString("FRAME", "FRAME_DOWN ");

                onObserved(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,notifyBundle,null);
                app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
                prefs.initDefault();
                prefs.putInt("StockDetailFrameDownCurrentPage", downCurrentPage);

                SettingsStore.extras.putInt(PrefKeys.COMPOSITE_DOWN_PAGE,downCurrentPage);
            }

            configBundle.remove("isOddFinanceList");
        }

        // Queries on each resume; queryStockDetail returns at once if a query is still
        // outstanding.
        queryStockDetail();

        // The listeners are detached while the saved up page is restored, so the restore does not
        // post a window change.
        upViewPager.removeOnPageChangeListener(upPageListener);
        upTabLayout.removeOnTabSelectedListener(upTabListener);

        upViewPager.setCurrentItem(upCurrentPage, false);
        // upCurrentPage can exceed the tab count, for example a saved 5 with four tabs; then the
        // strip scrolls to tab 3 and gives it the icon.
        if(upCurrentPage > upTabLayout.getTabCount() - 1) {
            upTabLayout.setScrollPosition(upTabLayout.getTabCount() - 1,0.0f,true);
            upTabLayout.setTabIcon(upTabLayout.getTabCount() - 1,
                    windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
                    windowStatus == statusTop,normalIcon);
        }else {
            upTabLayout.setScrollPosition(upCurrentPage,0.0f,true);
            upTabLayout.setTabIcon(upCurrentPage,
                    windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
                    windowStatus == statusTop,normalIcon);
        }

        upViewPager.addOnPageChangeListener(upPageListener);
        upTabLayout.addOnTabSelectedListener(upTabListener);

        // Clamped for the same reason, for example a saved 4 with three down functions becomes 2.
        if (downCurrentPage > downFunctions.length - 1) {
            downCurrentPage = downFunctions.length - 1;
        }
        downViewPager.removeOnPageChangeListener(downPageListener);
        downTabLayout.removeOnTabSelectedListener(downTabListener);
        // Without isOddFinanceList the down page is set while the listeners are detached. With it,
        // the page is set after they are attached again, so the page listener sees the move to
        // OddLot.
        if(!bool)
            downViewPager.setCurrentItem(downCurrentPage,false);
        downTabLayout.setScrollPosition(downCurrentPage,0.0f,true);
        if(isOddLotTabShown && downFunctions[downCurrentPage].equals(oddLotFunction)){
            downTabLayout.setTabIcon(downCurrentPage,
                    windowStatus == statusBottom ? shrinkIcon : newIcon, iconSize, iconSize,
                    windowStatus == statusBottom,normalIcon);
        }else{
            downTabLayout.setTabIcon(downCurrentPage,
                    windowStatus == statusBottom ? shrinkIcon : expandIcon, iconSize, iconSize,
                    windowStatus == statusBottom,normalIcon);
        }
        downViewPager.addOnPageChangeListener(downPageListener);
        downTabLayout.addOnTabSelectedListener(downTabListener);

        if(bool)
            downViewPager.setCurrentItem(downCurrentPage,false);

        // The selected page of each pager gets REQUEST_CODE_C after the restore.
        Fragment upFragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
        if (upFragment != null) {
            upFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
        }

        Fragment downFragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage);
        if (downFragment != null) {
            downFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
        }

		// The overlay button is set up only when isActiveBack reports true.
		if (PluginRegistry.stockService.isActiveBack()) {
			setupOverlayWindow();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both lists are saved and read back in onCreate when the fragment is restored.
		outState.putStringArray("UpFunction", upFunctions);
		outState.putStringArray("DownFunction", downFunctions);
	}

	@Override
	public boolean canShowTips() {
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the guard so that the query in the next onResume is not blocked by a request
		// whose response never came.
		isQuerying = false;
	}

	@Override
	public void onPause() {
		super.onPause();

    	VisibilityState.getInstance().setVisible(false);

    }

	@Override
    public void onDestroyView() {
		// Set before super.onDestroyView so that callbacks arriving during teardown already skip
		// view work.
		isExiting = true;

		super.onDestroyView();

		upSelectedTab = null;
		downSelectedTab = null;

		// Pending handler messages are dropped so that none of them runs against released views.
		messageHandler.removeCallbacksAndMessages(null);
		functionHost.setVisible(false);

        // Mirrors the three addObserver calls in onCreateView.
        SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

		NetworkManager.getInstance().removePushListener(stockPushListener);

        transactionState = -1;
        upViewPager.removeOnPageChangeListener(upPageListener);
        downViewPager.removeOnPageChangeListener(downPageListener);

        upTabLayout.removeOnTabSelectedListener(upTabListener);
        downTabLayout.removeOnTabSelectedListener(downTabListener);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the window, height, table and page keys kept in SettingsStore.extras, including
		// the up and down pages written by this fragment.
		SettingsStore.extras.remove(PrefKeys.WINDOWS_STATUS);
		SettingsStore.extras.remove(PrefKeys.WINDOWS_HEIGHT_KEY);
		SettingsStore.extras.remove(PrefKeys.COMPOSITE_ITEM_TABLE);
		SettingsStore.extras.remove(PrefKeys.COMPOSITE_UP_PAGE);
		SettingsStore.extras.remove(PrefKeys.COMPOSITE_DOWN_PAGE);
		DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onDetach() :: remove SettingsStore.extras WINDOWS_STATUS");
	}

	@Override
	public void onObserved(EnumSet.ObserverType type, final Bundle bundle, Bundle resultBundle) {

		// Window state machine driven by FRAME. From split, "FRAME_UP " expands the top and any
		// other value expands the bottom. From top, "FRAME_UP " returns to split, and from bottom,
		// "FRAME_DOWN " does. Other pairs leave the status unchanged and post nothing, but the
		// status is saved either way.
		if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
            String frame = bundle.getString("FRAME");
            if(frame == null)
                return;

            Bundle statusBundle = new Bundle();
            if(windowStatus == statusSplit) {
			    // Only a change out of split is marked here. Tab listeners mark their own changes
			    // before calling this method.
			    isWindowChanging = true;
                statusBundle.putInt("BEFORE_STATUS",windowStatus);
                windowStatus = frame.equals("FRAME_UP ") ? statusTop : statusBottom;
                statusBundle.putInt("AFTER_STATUS",windowStatus);
            } else if(windowStatus == statusTop && frame.equals("FRAME_UP ")) {
                statusBundle.putInt("BEFORE_STATUS",windowStatus);
                windowStatus = statusSplit;
                statusBundle.putInt("AFTER_STATUS",statusSplit);
            } else if(windowStatus == statusBottom && frame.equals("FRAME_DOWN ")) {
                statusBundle.putInt("BEFORE_STATUS",windowStatus);
                windowStatus = statusSplit;
                statusBundle.putInt("AFTER_STATUS",statusSplit);
            }
			app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
			prefs.initDefault();
			saveMode(windowStatus);
			DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " updateChange() :: status = " + windowStatus);
            prefs.putInt("StockDetailFrameWindowStatus", windowStatus);

			// An empty bundle means no transition happened, so applyWindowStatus is not run again.
			if(!statusBundle.isEmpty()) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = statusBundle;

                messageHandler.sendMessage(msg);
            }
		} else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            Bundle compositeData;

            // Reloads the list, table and index from the composite data, drops the push
            // subscription, and posts code 1 to refresh the views and query. Both adapters are
            // then rebuilt. The up list is kept as it is, while the down list is read again from
            // properties for the new item.
            compositeData = StockAppUtils.getCompositeData(compositeKey);
            stockItems = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
            stockItemsBundle = compositeData.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
            currentStockIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            String code = stockItems.get(currentStockIndex).code;

            NetworkManager.getInstance().removePushListener(stockPushListener);
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            // The clear message goes to the subscription group of the newly loaded item's code.
            publishTelegram.sendClearMessage(publishTelegram.getExchangeServiceType(code, false));

			Message msg = new Message();
			msg.what = 1;
			msg.setData(resultBundle);
            messageHandler.sendMessage(msg);

            messageHandler.sendEmptyMessage(3);

            STKItem selectedItem = stockItems.get(currentStockIndex);

		    // Same up target rule as updateStockItem: the lastUpFunction index, else the first
		    // RTDiagram, else 1, clamped to the last index. count marks whether a match was found.
		    int nextUpPage = 1;
            int count = 0;
            for (int i = 0; i < upFunctions.length; i++) {
                if (upFunctions[i].equals(lastUpFunction)) {
                    nextUpPage = i;
                    count++;
                    break;
                }
            }

            if (nextUpPage > upFunctions.length - 1) {
                nextUpPage = upFunctions.length - 1;
            } else if (count == 0) {
                for (int i = 0; i < upFunctions.length; i++) {
                    if (upFunctions[i].equalsIgnoreCase("RTDiagram")) {
                        nextUpPage = i;
                        break;
                    }
                }
            }

            upCurrentPage = nextUpPage;
            if (nextUpPage == upViewPager.getCurrentItem()) {
                ignoreUpPageChange = false;
            }

            upPageCount = upFunctions.length;

            upSimpleTitles = new String[upPageCount];
            for (int i = 0; i < upPageCount; i++) {
                upSimpleTitles[i] = "Simple_" + upFunctions[i];
            }

            upPagerAdapter.setTitles(upSimpleTitles);
            upViewPager.removeOnPageChangeListener(upPageListener);
            upTabLayout.removeOnTabSelectedListener(upTabListener);
            upViewPager.setAdapter(upPagerAdapter);
            upSelectedTab = null;
            upViewPager.setCurrentItem(nextUpPage);

            upTabLayout.setupWithViewPager(upViewPager, true);
            upTabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 13)); // the 4% strip holds a 13 sp word
            List<String> list = new ArrayList<>(Arrays.asList(upSimpleTitles));
            // On this path the highlighted up tab is the StockInfoMenu title, while the other
            // rebuilds highlight the OddLot title.
            int targetIndex = list.indexOf("Simple_StockInfoMenu");

            upTabLayout.sethighlight_tab(targetIndex);
            upViewPager.addOnPageChangeListener(upPageListener);
            upTabLayout.addOnTabSelectedListener(upTabListener);

            msg.arg1 = nextUpPage;

            Fragment upFragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
            if (upFragment != null) {
                upFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
            }

            // Down Page
	        downFunctions = StockAppUtils.getPropertyFunctions(activity, selectedItem, "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

	        if ( stockItems.get(currentStockIndex).productStatus != null) {
		        if ((Long.valueOf(stockItems.get(currentStockIndex).productStatus) &
				        0x4000L) == 0L) {
			        for (int i = 0; i < downFunctions.length; i++) {
				        if (downFunctions[i].equals("OddLot")) {
					        ArrayList<String> tempArray = new ArrayList<>(Arrays.asList(downFunctions));
					        tempArray.remove(i);
					        downFunctions = new String[tempArray.size()];

					        for (int j = 0; j < tempArray.size(); j++) {
						        downFunctions[j] = tempArray.get(j);
					        }

					        downPageCount = downFunctions.length;
				        }
			        }
		        }
	        }

            // The down pager keeps its current index, clamped to the new list; for example, index
            // 4 with three functions becomes 2.
            int nextDownPage = downViewPager.getCurrentItem();
            if (nextDownPage > downFunctions.length - 1) {
                nextDownPage = downFunctions.length - 1;
            }

            if (nextDownPage == downViewPager.getCurrentItem()) {
                ignoreDownPageChange = false;
            }

            downPageCount = downFunctions.length;

            downSimpleTitles = new String[downPageCount];
            for (int i = 0; i < downPageCount; i++) {
                downSimpleTitles[i] = "Simple_" + downFunctions[i];
            }

            downPagerAdapter.setTitles(downSimpleTitles);
            downViewPager.removeOnPageChangeListener(downPageListener);
            downTabLayout.removeOnTabSelectedListener(downTabListener);
            downViewPager.setAdapter(downPagerAdapter);
            downSelectedTab = null;
            downViewPager.setCurrentItem(nextDownPage);

	        downTabLayout.setupWithViewPager(downViewPager, true);
	        downTabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 13)); // the 4% strip holds a 13 sp word
	        downViewPager.addOnPageChangeListener(downPageListener);
	        downTabLayout.addOnTabSelectedListener(downTabListener);

	        // While the badge flag is set and the lower area is not expanded, the OddLot tab gets
	        // the NEW icon; otherwise expand, or shrink when the lower area is expanded.
	        if(isOddLotTabShown && downFunctions[nextDownPage].equals(oddLotFunction)){
		        downTabLayout.setTabIcon(nextDownPage, windowStatus == statusBottom
                        ? shrinkIcon : newIcon, iconSize, iconSize,
                        windowStatus == statusBottom,normalIcon);
	        }else{
                downTabLayout.setTabIcon(nextDownPage, windowStatus == statusBottom
                        ? shrinkIcon : expandIcon, iconSize, iconSize,
                        windowStatus == statusBottom,normalIcon);
            }

            Fragment downFragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage) ;
            if (downFragment != null) {
                downFragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
		    }
        }
        else if(type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
		    // Forwarded to handler code 2 so that swiping is switched on the handler's thread. A
		    // bundle without FRAME is ignored.
		    String frame = bundle.getString("FRAME");
		    if(frame==null)
		        return;

		    Message msg = new Message();
		    msg.what = 2;
		    msg.obj = bundle;
		    messageHandler.sendMessage(msg);
        }
	}

    @Override
    protected void onMenuShown() {
        // Returns until onCreateView has found the container. Otherwise it clears
        // commonFourSeasonTimeIndex in the NativeAfterSP preferences. It closes an open info view:
        // hides it, shows contentLayout again unless in single window mode, hides the custom
        // bottom bar, removes the fragment, and clears stockInfoArgs.
        if (stockInfoContainer == null) {
            return;
        }

        app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
        prefs.openPreferences("NativeAfterSP");
        prefs.remove("commonFourSeasonTimeIndex");

        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            stockInfoContainer.setVisibility(View.GONE);
            if (!isSingleWindow()) {
                contentLayout.setVisibility(View.VISIBLE);

                if (functionHost.isCustomBottomMenu()) {
                    rootView.findViewById(ViewIds.stock_detail_frame_bottom).setVisibility(View.GONE);
                }
            }

            FragmentManager manager = getChildFragmentManager();
            Fragment currentFragment = manager.findFragmentById(ViewIds.stock_info_view);

            if (currentFragment != null) {
                manager.beginTransaction().remove(currentFragment).commit();
            }
        }

        stockInfoArgs = null;
    }

    @Override
    protected void setupOverlayViews() {
        // Clicking the semi-transparent overlay opens a session for the shown code. It is placed
        // at the top right, 960 px from the top.
        overlayImage.setImageResource(DrawableRes.tendy_info);
        overlayImage.setAlpha(120);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = stockItems.get(currentStockIndex).code;
                PluginRegistry.actionHandler.openSession(activity, 1, code);
            }
        });
        WindowManager.LayoutParams params = this.overlayParams;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.y = 960;
    }

    /**
     * These accessors let the base class read and restore the item list, the position and the
     * code-to-index table held here.
     */
    @Override
    protected ArrayList<STKItem> getItemList() {
        return stockItems;
    }

    @Override
    protected int getItemPosition() {
        return currentStockIndex;
    }

    @Override
    protected Bundle getItemTable() {
        return stockItemsBundle;
    }

    /**
     * False here. A subclass returning true gets the single-window heights, and contentLayout is
     * hidden and collapsed in onCreateView.
     */
    protected Boolean isSingleWindow() {
        return Boolean.FALSE;
    }

    @Override
    protected void onFrameChanged(int pos) {
        // The upper pager moves with animation and the lower one without, in onDetailFrameChanged.
        upViewPager.setCurrentItem(pos, true);
    }

    @Override
    protected void onDetailFrameChanged(int pos) {
        downViewPager.setCurrentItem(pos, false);
    }

    @Override
    protected void restoreItemTable(Bundle table) {
        this.stockItemsBundle = table;
    }

    @Override
    protected void setItemPosition(int position) {
        this.currentStockIndex = position;
    }

    @Override
    protected void setItemList(ArrayList<STKItem> list) {
        this.stockItems = list;
    }

    @Override
    public boolean shouldAdjustSoftInput() {
        return false;
    }

    @Override
    protected void onItemSelected(STKItem stkItem) {
        // Shows the picked item in the quote frame first; onItemChanged then refreshes the pages
        // and queries.
        currentFrame.showItem(stkItem);
        setSoftInputAdjustNothing();
        currentFrame.hideLoading();
        onItemChanged(stkItem); // the code line and the pages take the stock, and its quote is asked for
    }

    /** Closes the stock info view when it is shown. */
    @Override
    protected boolean isBackBlocked() {
        boolean handled;
        if (stockInfoContainer.getVisibility() == View.VISIBLE) {
            onMenuShown();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onFrameVisibilityChanged(boolean up, boolean down) {
        // Maps the two flags to a status: both give split, up only gives top, and down only gives
        // bottom. Neither flag, or a status already in place, changes nothing. Unlike handler code
        // 0, the layout is applied before observers are notified, and no message is posted.
        if (up || down) {
            app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
            prefs.initDefault();
            Bundle bundle = new Bundle();
            if (up && down && windowStatus != statusSplit) {
                bundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = statusSplit;
                bundle.putInt("AFTER_STATUS", statusSplit);
                saveMode(windowStatus);
                prefs.putInt("StockDetailFrameWindowStatus", windowStatus);
                applyWindowStatus();
                SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            } else if (up && !down && windowStatus != statusTop) {
                bundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = statusTop;
                saveMode(statusTop);
                prefs.putInt("StockDetailFrameWindowStatus", windowStatus);
                bundle.putInt("AFTER_STATUS", windowStatus);
                applyWindowStatus();
                SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            } else if (!up && down && windowStatus != statusBottom) {
                bundle.putInt("BEFORE_STATUS", windowStatus);
                windowStatus = statusBottom;
                saveMode(statusBottom);
                prefs.putInt("StockDetailFrameWindowStatus", windowStatus);
                bundle.putInt("AFTER_STATUS", windowStatus);
                applyWindowStatus();
                SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, bundle, null);
            }
            DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " changeWindowStatus() :: up =  " + up
                    + "; down = " + down + "; status = " + windowStatus);
        }
    }

    //region [LifeCycle]

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read in onAttach, so the flag is set before any query can post code 8.
        if (configBundle.getBoolean("isLongClickTechDiagram", false)) {
            // Automatically open the technique diagram chosen by a long press
            skipDismiss = true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The set is built only once, even if onCreate runs again on the same instance.
        if (disabledBestFive == null) {
            disabledBestFive = new HashSet<String>();
            String disableBestFive = AppConfigHelper.getConfigProperties(activity).getProperty("DISABLE_BEST_FIVE", "");
            if (disableBestFive.length() > 0) {
                String[] tokens = disableBestFive.split(",");
                Collections.addAll(disabledBestFive, tokens);
            }
        }

        // A fresh start removes the saved page indexes, so both pagers fall back to their
        // defaults. A restore takes the saved function lists instead. stockItems is read here, so
        // it must already be set.
        if (savedInstanceState == null) {
            app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
            prefs.initDefault();

            prefs.remove("StockDetailFrameUpCurrentPage");
            prefs.remove("StockDetailFrameDownCurrentPage");

            // An item without marketType or type asks the first query result to rebuild both
            // function lists.
            if (!stockItems.isEmpty()) {
                if (stockItems.get(currentStockIndex).marketType == null
                        || stockItems.get(currentStockIndex).type == null) {
                    needsRefresh = true;
                }
            }
        } else {
            upFunctions = savedInstanceState.getStringArray("UpFunction");
            downFunctions = savedInstanceState.getStringArray("DownFunction");
		}

        // Tab icons and sizes are resolved once per fragment instance.
        shrinkIcon = activity.getResources().getDrawable(DrawableRes.ic_shrink_pressed);
        expandIcon = activity.getResources().getDrawable(DrawableRes.ic_expand_v3_pressed);
        normalIcon = activity.getResources().getDrawable(DrawableRes.ic_shrink_v2_normal);
        newIcon = activity.getResources().getDrawable(DrawableRes.icon_new_mid);
        titleTextSize=DisplayUtil.dpToPx(activity, 12);
        iconSize=DisplayUtil.dpToPx(activity, 15);
    }

    /**
     * OnCreateView.
     * Initializes the layout, the pagers and the tabs.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // State is reset for a rebuilt view: isExiting goes back to false so that callbacks run
        // again, and both scroll states are idle so that the first selection refreshes at once.
        upSelectedTab = null;
        downSelectedTab = null;

        isExiting = false;
        hasFullView = true;
        showFloatingButton = true;

        upScrollState = ViewPager.SCROLL_STATE_IDLE;
        downScrollState = ViewPager.SCROLL_STATE_IDLE;

        super.onCreateView(inflater, container, savedInstanceState);
        getActionBar().show();
        functionHost.setActionMenuVisible(false);

        functionHost.setVisible(CommonInfo.isSpecialItem(stockItems.get(currentStockIndex)));

        // The saved mode makes the screen reopen in its last window state.
        windowStatus = getSavedMode();
		DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onCreateView() :: status = " + windowStatus);

        // Initial height is 37% of the screen below the status bar and action bar. For example, a
        // 2000 px screen with a 60 px status bar and a 140 px action bar gives (2000 - 60 - 140) *
        // 0.37 = 666 px.
        int initHeight = (int) ((DisplayUtil.getScreenHeight(activity)
                - DisplayUtil.getStatusBarHeight(activity)
                - activity.getResources().getDimensionPixelSize(DimenRes.actionbar_height)) * 0.37f);
        saveIntSetting(PrefKeys.WINDOWS_HEIGHT_KEY, initHeight);

        SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
        SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        //region [+] Preference Value Initialization
        layoutProperties = AppConfigHelper.getMessageProperties(activity);

        stringProperties = AppConfigHelper.getConfigProperties(activity);

		// Both lists come from properties for the current item and replace any lists restored in
		// onCreate.
		upFunctions = StockAppUtils.getPropertyFunctions(activity, stockItems.get(currentStockIndex), "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
		upPageCount = upFunctions.length;

        downFunctions = StockAppUtils.getPropertyFunctions(activity, stockItems.get(currentStockIndex), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
        downPageCount = downFunctions.length;

		// Remove the odd lot page when the item has no odd lot trading
			if ( stockItems.get(currentStockIndex).productStatus != null) {
				if((Long.valueOf(stockItems.get(currentStockIndex).productStatus) &
						0x4000L) == 0L) {
					for (int i = 0; i < upFunctions.length; i++) {
						if (upFunctions[i].equals("OddLot")) {
							ArrayList<String> tempArray = new ArrayList<>(Arrays.asList(upFunctions));
							tempArray.remove(i);
							upFunctions = new String[tempArray.size()];

							for (int j = 0; j < tempArray.size(); j++) {
								upFunctions[j] = tempArray.get(j);
							}

							upPageCount = upFunctions.length;
						}
					}
					for (int i = 0; i < downFunctions.length; i++) {
						if (downFunctions[i].equals("OddLot")) {
							ArrayList<String> tempArray = new ArrayList<>(Arrays.asList(downFunctions));
							tempArray.remove(i);
							downFunctions = new String[tempArray.size()];

							for (int j = 0; j < tempArray.size(); j++) {
								downFunctions[j] = tempArray.get(j);
							}

							downPageCount = downFunctions.length;
						}
					}
				}
			}

        // Titles are "Simple_" plus the function code. The adapters look them up as keys in the
        // message properties.
        upSimpleTitles = new String[upPageCount];
        for (int i = 0; i < upPageCount; i++) {
            upSimpleTitles[i] = "Simple_" + upFunctions[i];
        }

        downSimpleTitles = new String[downPageCount];
        for (int i = 0; i < downPageCount; i++) {
            downSimpleTitles[i] = "Simple_" + downFunctions[i];
        }
        //endregion

        // Setup Root Layout.
        rootView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_double, container, false);

		if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
			AppConfigHelper.waitForLayout("StockDetailFrameDouble", rootView);
		}

		app.prefs2.SettingsStore prefs = new app.prefs2.SettingsStore(activity);
		prefs.initDefault();
		prefs.putBoolean(PrefKeys.SHOW_PAGE_HINT, false);

		// Consume touch events so they do not reach the views below
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        //region [] ViewPager Initialization
        upViewPager = (DratetoViewPager) rootView.findViewById(ViewIds.comprehensive_view_page_up);
        // The adapter is set before the saved page is read, so setCurrentItem in onResume has
        // pages to move to.
        upPagerAdapter = new UpPagerAdapter(getChildFragmentManager());
        upPagerAdapter.setTitles(upSimpleTitles);
        upViewPager.setAdapter(upPagerAdapter);

		final app.prefs2.SettingsStore pagePrefs = new app.prefs2.SettingsStore(activity);
		pagePrefs.initDefault();
		// Without a saved page, the real time diagram is the default page
		int defaultUpPage = 1;
		// defaultUpPage moves to the first RTDiagram index only when no up page was saved. Without
		// an RTDiagram it stays 1 and is later clamped to the last index.
		if (!pagePrefs.contains("StockDetailFrameUpCurrentPage")) {
			for(int i=0; i< upFunctions.length; i++){
				if(upFunctions[i].equalsIgnoreCase("RTDiagram")){
					defaultUpPage = i;
					break;
				}
			}
		}
		// Reset the NEW badge when the odd lot function changes
		if(!pagePrefs.getString(PrefKeys.LAST_OD_FUNCTION,"").equals(oddLotFunction)){
			pagePrefs.remove(PrefKeys.ODD_LOT_TAB_FLAG);
			pagePrefs.putString(PrefKeys.LAST_OD_FUNCTION,oddLotFunction);
		}

		// Default true, so the badge shows until the OddLot page has been expanded once.
		isOddLotTabShown = pagePrefs.getBoolean(PrefKeys.ODD_LOT_TAB_FLAG,true);

        upCurrentPage = pagePrefs.getInt("StockDetailFrameUpCurrentPage",defaultUpPage);

		// A saved up page overrides the default.
		upCurrentPage = pagePrefs.getInt("StockDetailFrameUpCurrentPage", defaultUpPage);

        // A pending native back from request 1031 opens each pager on its StockInfoMenu page when
        // one exists.
        if (isNativeBackPending) {
            if(upFunctions != null) {
                for (int i = 0; i < upFunctions.length; i++) {
                    if (upFunctions[i].equals("StockInfoMenu")) {
                        upCurrentPage = i;
                        break;
                    }
                }
            }
        }
        // For example, a saved page 6 with four up pages becomes 3.
        if (upCurrentPage > upFunctions.length - 1) {
            upCurrentPage = upFunctions.length - 1;
        }

        SettingsStore.extras.putInt(PrefKeys.COMPOSITE_UP_PAGE, upCurrentPage);

        downViewPager = (DratetoViewPager) rootView.findViewById(ViewIds.comprehensive_view_page_down);
        downPagerAdapter = new DownPagerAdapter(getChildFragmentManager());

        downPagerAdapter.setTitles(downSimpleTitles);
        downViewPager.setAdapter(downPagerAdapter);

		// -1 marks that no down page was saved. The default is then 1 when BestFiveFrame is in the
		// list and 0 otherwise, clamped to the list.
		downCurrentPage = pagePrefs.getInt("StockDetailFrameDownCurrentPage", -1);
		if(isNativeBackPending) {
            if(downFunctions != null) {
                for (int i = 0; i < downFunctions.length; i++) {
                    if (downFunctions[i].equals("StockInfoMenu")) {
                        downCurrentPage = i;
                        break;
                    }
                }
            }
        }
        if (downCurrentPage < 0) {
            List<String> downFunctionList = new ArrayList<>(Arrays.asList(downFunctions));
            if (downFunctionList.contains(defaultDownFunction)) {
                downCurrentPage = 1;
            } else {
                downCurrentPage = 0;
            }
        }
		if (downCurrentPage > downFunctions.length - 1) {
			downCurrentPage = downFunctions.length - 1;
		}
		// Publishes the down page so that other readers of SettingsStore.extras see it.
		SettingsStore.extras.putInt(PrefKeys.COMPOSITE_DOWN_PAGE, downCurrentPage);
        //endregion

        upTabLayout = (DratetoTabLayout) rootView.findViewById(ViewIds.slidingUpTabLayout);
        upTabLayout.setVisibility(View.VISIBLE);
        // Passing true keeps the tabs in step with later adapter resets.
        upTabLayout.setupWithViewPager(upViewPager, true);
        upTabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 13)); // the 4% strip holds a 13 sp word
        upTabLayout.setContentDescription("slidingUpTabLayout");
        int upHighlightIndex = new ArrayList<>(Arrays.asList(upSimpleTitles)).indexOf(oddLotSimpleTitle);
        upTabLayout.sethighlight_tab(upHighlightIndex);

        downTabLayout = (DratetoTabLayout) rootView.findViewById(ViewIds.slidingDownTabLayout);
        downTabLayout.setVisibility(View.VISIBLE);
        downTabLayout.setupWithViewPager(downViewPager, true);
        downTabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 13)); // the 4% strip holds a 13 sp word
        int downHighlightIndex = new ArrayList<>(Arrays.asList(downSimpleTitles)).indexOf(oddLotSimpleTitle);
        downTabLayout.sethighlight_tab(downHighlightIndex);

        // A NEW badge is placed when OddLot sits at index 1 or later in a list.
        if (isOddLotTabShown) {
            int upOddLotIndex = new ArrayList<>(Arrays.asList(upFunctions)).indexOf(oddLotFunction);
            if (upOddLotIndex > 0) {
                upTabLayout.setNewBadge(upOddLotIndex, newIcon, iconSize);
            }
            int downOddLotIndex = new ArrayList<>(Arrays.asList(downFunctions)).indexOf(oddLotFunction);
            if (downOddLotIndex > 0) {
                downTabLayout.setNewBadge(downOddLotIndex, newIcon, iconSize);
            }
        }
        if (isOddLotTabShown) {
            int upOddLotIndex = new ArrayList<>(Arrays.asList(upFunctions)).indexOf(oddLotFunction);
            if (upOddLotIndex > 0) {
                upTabLayout.setNewBadge(upOddLotIndex, newIcon, iconSize);
            }
            int downOddLotIndex = new ArrayList<>(Arrays.asList(downFunctions)).indexOf(oddLotFunction);
            if (downOddLotIndex > 0) {
                downTabLayout.setNewBadge(downOddLotIndex, newIcon, iconSize);
            }
        }

        // Stock code and update time
        rootView.findViewById(ViewIds.codeAndTimeLayout).setBackgroundColor(SkinUtility.getColor(ThemeColor.codeTimeBarColor));

        // Code and time texts use titleTextSize in pixels and are filled from the current item
        // right away.
        stockIdText = (TextView) rootView.findViewById(ViewIds.comprehensive_view_text_stock_id);
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        stockTimeText = (TextView) rootView.findViewById(ViewIds.comprehensive_view_text_stock_time);
        stockTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        refreshStockHeader();

        daytradeIcon = (ImageView) rootView.findViewById(ViewIds.daytrade_icon);
        RelativeLayout.LayoutParams daytradeLayout = (RelativeLayout.LayoutParams)daytradeIcon.getLayoutParams();
        daytradeLayout.width = DisplayUtil.dpToPx(activity, 10);
        daytradeLayout.height = DisplayUtil.dpToPx(activity, 10);

        stockInfoContainer = (LinearLayout) rootView.findViewById(ViewIds.stock_info_view);
        // A stock info fragment still held by the child manager, for example after recreation,
        // keeps the info view visible.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(ViewIds.stock_info_view);
        if (currentFragment != null) {
			Fragment.instantiate(activity, currentFragment.getClass().getName(), stockInfoArgs);
            stockInfoContainer.setVisibility(View.VISIBLE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        }

        // Extends TabLayoutOnPageChangeListener, and the super calls keep the strip's indicator
        // following the pager. A swipe selects the page while the pager is still settling, so the
        // refresh waits for the idle state. isUpTabScrolling connects the two callbacks.
        upPageListener = new TabLayout.TabLayoutOnPageChangeListener(upTabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                upScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && isUpTabScrolling) {
                    isUpTabScrolling = false;
                    if (isDataLoaded) {
                        BaseStockFragment fragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
                        if (fragment != null) {
                            // Same refresh sequence as updateStockItem: the item, then
                            // hideLoading, showLoading and REQUEST_CODE_C.
                            fragment.showItem(stockItems.get(currentStockIndex));
                            fragment.hideLoading();
                            fragment.showLoading();
                            fragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                        }
                    }
                    upTabLayout.setTabIcon(upCurrentPage,
                            windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
                            windowStatus == statusTop, normalIcon);
                }
            }

            @Override
            public void onPageSelected(int position) {
                isUpTabScrolling = true;
                upCurrentPage = position;
                // While changes are ignored, lastUpFunction is kept. The flag stays set only when
                // the selection is the last index and that index is not 5. For example, with four
                // pages, selecting 3 keeps ignoring and selecting 1 ends it.
                if (ignoreUpPageChange) {
                    if (position == upFunctions.length - 1 && position != 5) {
                        ignoreUpPageChange = true;
                    } else {
                        ignoreUpPageChange = false;
                    }
                } else {
                    lastUpFunction = upFunctions[position];
                }
                // The page is written to preferences and to SettingsStore.extras on every
                // selection, so onCreateView and other readers can restore it.
                pagePrefs.putInt("StockDetailFrameUpCurrentPage", upCurrentPage);
                SettingsStore.extras.putInt(PrefKeys.COMPOSITE_UP_PAGE, upCurrentPage);
                // An idle pager means a programmatic or tab-driven change, so the page is
                // refreshed here at once.
                if (upScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    isUpTabScrolling = false;
                    if (isDataLoaded) {
                        BaseStockFragment fragment = upPagerAdapter.findFragment(getChildFragmentManager(), upCurrentPage);
                        if (fragment != null) {
                            fragment.showItem(stockItems.get(currentStockIndex));
                            fragment.hideLoading();
                            fragment.showLoading();
                            fragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                        }
                    }
                    if (isOddLotTabShown && upFunctions[upCurrentPage].equals(oddLotFunction)) {
                        upTabLayout.setTabIcon(upCurrentPage,
                                windowStatus == statusTop ? shrinkIcon : newIcon, iconSize, iconSize,
                                windowStatus == statusTop, normalIcon);
                    } else {
                        upTabLayout.setTabIcon(upCurrentPage,
                                windowStatus == statusTop ? shrinkIcon : expandIcon, iconSize, iconSize,
                                windowStatus == statusTop, normalIcon);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        };

        // Selecting a different up tab sends "FRAME_UP " to the window state machine as a tab
        // click. Reselecting only remembers the tab. Listeners are detached around adapter resets
        // and page restores so that those do not post this.
        upTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                upSelectedTab = tab;
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                isTabClicked = true;
                isWindowChanging = true;
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_UP ");
                onObserved(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };

        // Same scheme as the upper listener. When scrolling settles on OddLot while the lower area
        // is expanded, it also clears and stores the badge flag.
        downPageListener = new TabLayout.TabLayoutOnPageChangeListener(downTabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                downScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && isDownTabScrolling) {
                    isDownTabScrolling = false;
                    if (isDataLoaded) {
                        BaseStockFragment fragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage);
                        if (fragment != null) {
                            fragment.showItem(stockItems.get(currentStockIndex));
                            fragment.hideLoading();
                            fragment.showLoading();
                            fragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                        }
                    }
                    // After the flag is cleared, the icon choice below gives shrink, because the
                    // lower area is expanded.
                    if (isOddLotTabShown && downFunctions[downCurrentPage].equals(oddLotFunction)) {
                        if (windowStatus == statusBottom) {
                            app.prefs2.SettingsStore badgePrefs = new app.prefs2.SettingsStore(activity);
                            badgePrefs.initDefault();
                            isOddLotTabShown = false;
                            badgePrefs.putBoolean(PrefKeys.ODD_LOT_TAB_FLAG, isOddLotTabShown);
                            downTabLayout.clearIconTab();
                        }
                        downTabLayout.setTabIcon(downCurrentPage,
                                windowStatus == statusBottom ? shrinkIcon : newIcon, iconSize, iconSize,
                                windowStatus == statusBottom, normalIcon);
                    } else {
                        downTabLayout.setTabIcon(downCurrentPage,
                                windowStatus == statusBottom ? shrinkIcon : expandIcon, iconSize, iconSize,
                                windowStatus == statusBottom, normalIcon);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                isDownTabScrolling = true;
                downCurrentPage = position;
                if (ignoreDownPageChange) {
                    // Same rule as the upper pager, but with 4 as the excluded index.
                    if (position == downFunctions.length - 1 && position != 4) {
                        ignoreDownPageChange = true;
                    } else {
                        ignoreDownPageChange = false;
                    }
                } else {
                    lastDownFunction = downFunctions[position];
                }
                pagePrefs.putInt("StockDetailFrameDownCurrentPage", downCurrentPage);
                SettingsStore.extras.putInt(PrefKeys.COMPOSITE_DOWN_PAGE, downCurrentPage);
                if (downScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    if (isDataLoaded) {
                        BaseStockFragment fragment = downPagerAdapter.findFragment(getChildFragmentManager(), downCurrentPage);
                        if (fragment != null) {
                            fragment.showItem(stockItems.get(currentStockIndex));
                            fragment.hideLoading();
                            fragment.showLoading();
                            fragment.onActivityResult(BehaviorUtility.REQUEST_CODE_C, 0, null);
                        }
                    }
                    if (isOddLotTabShown && downFunctions[downCurrentPage].equals(oddLotFunction)) {
                        downTabLayout.setTabIcon(downCurrentPage,
                                windowStatus == statusBottom ? shrinkIcon : newIcon, iconSize, iconSize,
                                windowStatus == statusBottom, normalIcon);
                    } else {
                        downTabLayout.setTabIcon(downCurrentPage,
                                windowStatus == statusBottom ? shrinkIcon : expandIcon, iconSize, iconSize,
                                windowStatus == statusBottom, normalIcon);
                    }
                }
                // With odd lot ordering enabled, the lower area expanded and the order button
                // present, the button's label follows the selected page: OddLot shows the odd lot
                // text, and other pages restore the normal name.
                if (CommonInfo.oddLotOrderEnabled && windowStatus == statusBottom && hasOrderBottomCode()) {
                    if (downFunctions[downCurrentPage].equals(oddLotFunction)) {
                        setOddLotTabHighlight(oddLotFunction);
                    } else {
                        setOddLotTabHighlight(null);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        };

        // Mirror of upTabListener, sending "FRAME_DOWN ".
        downTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                downSelectedTab = tab;
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                isTabClicked = true;
                isWindowChanging = true;
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_DOWN ");
                onObserved(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };

        // One-shot flag: the stock actions popup opens once for the shown item, and the flag is
        // cleared first.
        if (SettingsStore.pendingDetailOpen) {
            SettingsStore.pendingDetailOpen = false;
            STKItem item = stockItems.get(currentStockIndex);

            PopupHelper.showStockActions(activity, functionHost, configBundle, item, false);
        }

        // rootView is installed as the host's view 1 before contentLayout is fetched.
        // applyWindowStatus then sizes the views found above.
        functionHost.setViewAt(1, rootView);
        contentLayout = functionHost.getContainer();

        applyWindowStatus();

        // Single window mode collapses the host container and gives each pager 0.41.
        if (isSingleWindow()) {
            contentLayout.setVisibility(View.GONE);

			((PercentRelativeLayout.LayoutParams) contentLayout.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0f;
			contentLayout.requestLayout();

			((PercentRelativeLayout.LayoutParams) downViewPager.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.41f;
			downViewPager.requestLayout();

			((PercentRelativeLayout.LayoutParams) upViewPager.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.41f;
			upViewPager.requestLayout();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments for the quote frame: the list, the position, composite flags and the key.
        // Style 3 uses DetailQuoteFrame2, and otherwise the frame from createDefaultFragment is
        // used. A frame found by its class-name tag is reused, so recreation does not add a second
        // one.
        Bundle args = new Bundle();
        args.putSerializable("stkItem", stockItems);
        args.putInt("currentPosition", currentStockIndex);
        args.putBoolean("Composite", true);
        if (configBundle.getBoolean("Custom")) {
            args.putBoolean("Custom", true);
        } else {
            args.putBoolean("Custom", false);
        }
        args.putInt("CompositeKey", compositeKey);
        if (CommonInfo.quoteFrameStyle == 3) {
            currentFrame = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(DetailQuoteFrame2.class.getName());
        } else {
            currentFrame = findStockInfoFragment();
        }
        BaseStockFragment frame = currentFrame;
        if (frame == null) {
            BaseStockFragment newFrame;
            if (CommonInfo.quoteFrameStyle == 3) {
                newFrame = new DetailQuoteFrame2();
            } else {
                newFrame = createDefaultFragment();
            }
            currentFrame = newFrame;
            newFrame.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Tagged with its class name, which is what findFragmentByTag looks for on the next
            // creation. findStockInfoFragment and createDefaultFragment must therefore name the
            // same class.
            transaction.add(ViewIds.comprehensive_view_top, currentFrame, currentFrame.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, frame.getClass().getName(), args);
        }
    }

    //endregion

    //region [Fragment Pager Adapter]
	/**
	 *  Upper Viewpager Adapter
	 */
	private class UpPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Kept so that destroyItem can remove pages directly.
		 */
		private FragmentManager fragmentManager;

		private CharSequence[] titles;

		public UpPagerAdapter(FragmentManager fm) {
			super(fm);

			fragmentManager = fm;
		}

		public void setTitles(CharSequence[] titles) {
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment with the switcher tag exists.
			// The arguments therefore carry the item current at creation, and later items arrive
			// through showItem. Pages must read the keys exactly, including "PAGE " with its
			// trailing space.
			Fragment fragment = createFragmentForFunction(upFunctions[position]);

			Bundle args = new Bundle();
			args.putBoolean("Composite", true);
			args.putString("FRAME", "FRAME_UP ");
			args.putInt("PAGE ", position);
			args.putSerializable("ItemSet", stockItems);
			args.putParcelable("stkItem", stockItems.get(currentStockIndex));
			args.putInt("currentPosition", currentStockIndex);
			args.putBoolean("IsFirst", true);
			args.putInt("Transactionstate", transactionState);
			args.putInt("CompositeKey", compositeKey);
			fragment.setArguments(args);

			return fragment;
		}

		/**
		 * Relies on FragmentPagerAdapter's tag "android:switcher:<view id>:<item id>", where the
		 * item id equals the position because getItemId is not overridden. It returns null for
		 * pages not created yet.
		 */
		public BaseStockFragment findFragment(FragmentManager fm, int position) {
			return (BaseStockFragment) fm.findFragmentByTag("android:switcher:" + ViewIds.comprehensive_view_page_up + ":" + position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are keys in the message properties. A missing key gives a null title.
			return AppConfigHelper.getMessageProperties(activity).getProperty((String) titles[position]);
		}

		@Override
		public int getCount() {
			// Must equal upFunctions.length whenever the pager asks, or getItem would index past
			// the list.
			return upPageCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Pages are removed at once instead of detached. A page that leaves the kept range is
			// rebuilt by getItem with fresh arguments when it comes back.
			fragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
		}

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a reset drop every existing page, so pages from the old function
            // list are not reused at the same index.
            return PagerAdapter.POSITION_NONE;
        }
    }

	/**
	 *  Lower Viewpager Adapter
     */
	private class DownPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fragmentManager;

		private CharSequence[] titles;
		public DownPagerAdapter(FragmentManager fm) {
			super(fm);

			fragmentManager = fm;
		}

		public void setTitles(CharSequence[] titles) {
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			// Compared with the upper adapter, the arguments leave out ItemSet, currentPosition
			// and Transactionstate.
			Fragment fragment = createFragmentForFunction(downFunctions[position]);

			Bundle args = new Bundle();
			args.putBoolean("Composite", true);
			args.putString("FRAME", "FRAME_DOWN ");
			args.putInt("PAGE ", position);
			args.putParcelable("stkItem", stockItems.get(currentStockIndex));
			args.putBoolean("IsFirst", true);
			args.putInt("CompositeKey", compositeKey);
			fragment.setArguments(args);

			return fragment;
		}

		public BaseStockFragment findFragment(FragmentManager fm, int position) {
			// Same tag scheme, using the lower pager's view id.
			return (BaseStockFragment) fm.findFragmentByTag("android:switcher:" + ViewIds.comprehensive_view_page_down + ":" + position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return AppConfigHelper.getMessageProperties(activity).getProperty((String) titles[position]);
		}

        @Override
        public int getCount() {
            // Must equal downFunctions.length whenever the pager asks.
            return downPageCount;
        }

        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Same direct removal as the upper adapter, so returning pages are rebuilt.
			fragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
		}

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
    //endregion

    protected BaseStockFragment findStockInfoFragment() {
        // Must look up the same class that createDefaultFragment builds, because onActivityCreated
        // tags the frame with its class name.
        return (BaseStockFragment) getChildFragmentManager().findFragmentByTag(StockDetailFramePortrait.class.getName());
    }

    protected BaseStockFragment createDefaultFragment() {
        return new StockDetailFramePortrait();
    }

    /**
     * Maps a function code to its page class. BestFiveFrame and BestFiveFrame2 share one class,
     * told apart by setFunctionCode. NewsList picks StockNewsListV2 when NewNews is "Y". An
     * unknown code gives a plain BaseStockFragment.
     */
    private BaseStockFragment createFragmentForFunction(String functionCode) {
        BaseStockFragment fragment;

        if (functionCode.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame2();
        } else if (functionCode.equals("AlertNotification")) {
            fragment = new AlertNotificationFragment();
        } else if (functionCode.equals("TransactionDetail")) {
            fragment = new TransactionDetailFragment();
        } else if (functionCode.equals("DealVolFrame")) {
            fragment = new DealVolumeFragment();
        } else if (functionCode.equals("BestFiveFrame")
                || functionCode.equals("BestFiveFrame2")) {
            BestFiveFrame frame=new BestFiveFrame();
            frame.setFunctionCode(functionCode);
            fragment = frame;
        } else if (functionCode.equals("NewsList")) {
	        if (stringProperties.getProperty("NewNews", "N").equals("Y")) {
		        fragment = new StockNewsListV2();
	        } else{
				fragment = new StockNewsListFragment();
	        }
        } else if (functionCode.equals("TrendAnalysis")) {
            fragment = new TrendAnalysisFrame();
        } else if (functionCode.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysisPage();
        } else if (functionCode.equals("TechniqueDiagram")) {
            fragment = new PanelChartFragment();
        } else if (functionCode.equals("RTDiagram")) {
            fragment = new RealTimeDiagramFragment();
        } else if (functionCode.equals("NoteBook")) {
            fragment = new NoteBookPage();
        } else if (functionCode.equals("StockInfoMenu")) {
            fragment = new StockInfoMenuPage();
        } else if (functionCode.equals("OddLot")) {
            fragment = new OddLotFrame();
        } else {
            fragment = new BaseStockFragment();
        }

        return fragment;
    }

    @Override
    protected void onItemChanged(STKItem stkItem) {

        // Drops the push subscription and sends a clear for "P" before the new item takes over.
        NetworkManager.getInstance().removePushListener(stockPushListener);
        PublishTelegram.getInstance().sendClearMessage("P");

        // With IS_FULL_BACK set, the STOCK_CHANGE observer path handles the change instead.
        // Otherwise each created page gets the item and onRefresh.
        if (SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK)) {
            SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.STOCK_CHANGE, null, null);
        } else {

            functionHost.setVisible(CommonInfo.isSpecialItem(stockItems.get(currentStockIndex)));

            refreshStockHeader();
            STKItem item = stockItems.get(currentStockIndex);
            for (int i = 0; i < upFunctions.length; i++) {

                BaseStockFragment upFragment = upPagerAdapter.findFragment(getChildFragmentManager(), i);
                if (upFragment != null) {
                    upFragment.showItem(item);
                    upFragment.onRefresh();
                }
            }

            for (int i = 0; i < downFunctions.length; i++) {
                BaseStockFragment downFragment = downPagerAdapter.findFragment(getChildFragmentManager(), i);
                if (downFragment != null) {
                    downFragment.showItem(item);
                    downFragment.onRefresh();
                }
            }

            // The native info fragment is updated only when it exists and the info view is
            // visible.
            if (stockInfoContainer.getVisibility() == View.VISIBLE && stockInfoFragment != null) {
                stockInfoFragment.showItem(stockItems.get(currentStockIndex));
                stockInfoFragment.hideLoading();
            }

            // needsRefresh makes the coming query result rebuild the function lists. The ignore
            // flags keep the page selections caused by that rebuild from overwriting
            // lastUpFunction and lastDownFunction.
            needsRefresh = true;
            ignoreUpPageChange = true;
            ignoreDownPageChange = true;

            queryStockDetail();
        }
    }

}
