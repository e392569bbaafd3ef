/*
 * Shows a detail screen for one stock chosen from a list that it shares with its child pages
 * through composite data stored under this fragment's hash code. onAttach registers that data and
 * onCreateView reads from it the item list, the current index and a code-to-index bundle, then
 * builds the action bar, the side menu, the stock chooser and four tabbed pager areas.
 * onActivityCreated builds the pages and starts a quote query. The reply merges the quotes into
 * the shared STKItem objects, rebuilds the four areas and registers a push listener, whose updates
 * reach the views as uiHandler messages. Child pages report back through onActivityResult request
 * codes 100 to 113, and the back key closes the full-screen view, then the content view, then this
 * screen.
 */
package com.drateto.function;

import app.settings.ColorRes;
import app.resources3.DimenRes;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.customlist2.ListenerView;
import app.dialog.DialogHelper;
import app.events.ConfigStrings;
import ui.fingerprint.FingerprintHelper;
import app.net.ResponseHandler;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.net.Record;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.plugin.PluginRegistry;
import app.prefs.PrefKeys;
import app.finance.StockBatch;
import app.expandable.ScrollViewListener;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.ObservableScrollView2;
import com.drateto.widget.SlidingTabLayout;
import com.drateto.widget.StockCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Fields such as activity, functionHost, configBundle, compositeKey, layoutProperties and
 * stringProperties are not declared here, so they come from BaseStockFragment.
 */
public class StockDetailFragment extends BaseStockFragment {
    private StockCardView stockCardView;
    private Button bottomMenuButton;
    private Button shareButton;
    private Button addButton;
    private Button pinButton;
    private Button backButton;
    private Button menuButton;
    /**
     * Id returned by sendRdxGetQuery for the latest quote query. quoteListener drops any reply
     * whose requestId differs, so only the reply to the newest query updates the screen.
     */
    private int telegramRequestId;
    private Listener quoteListener;
    private PopupWindow stockListPopup;
    private ListView stockListView;
    private StockListAdapter stockListAdapter;
    /**
     * True while the stock chooser under the title is shown. The title click and request codes 112
     * and 113 toggle it, and it is saved as "IsClickName" so onCreateView can reopen the chooser
     * after recreation.
     */
    private boolean isTitleMenuOpen;
    /**
     * Set in onAttach from "isLongClickTechDiagram". Message 8 then clicks the TechniqueDiagram
     * row of the side menu, and rightMenuClickListener clears the flag on that first click, so the
     * diagram opens automatically only once.
     */
    private boolean openTechDiagramOnStart;
    private ViewPager.OnPageChangeListener firstPageListener;
    private ViewPager.OnPageChangeListener secondPageListener;
    private ViewPager.OnPageChangeListener thirdPageListener;
    private ViewPager.OnPageChangeListener fourthPageListener;
    private View contentView;
    private ViewPager.OnPageChangeListener listPageListener;
    private View actionBarView;
    /**
     * Code of the function now opened from the side menu. RightMenuAdapter highlights the row
     * whose code equals it, and setting it to null removes the highlight when the user returns to
     * the scroll view.
     */
    private String selectedFunction;
    private View contentLayout;
    /**
     * Function codes for area 1, filled by loadFunctionLists for the current stock. Index i in
     * this array is page i of viewPager1 and entry i of pager1Fragments, and the side menu search
     * relies on that match. The other three area arrays follow the same rule.
     */
    private String[] area1Functions;
    private View fullContentLayout;
    private String[] area2Functions;
    private TextView titleText;
    private String[] area3Functions;
    private ObservableScrollView scrollView;
    private String[] area4Functions;
    /**
     * Filled in onCreate from the comma-separated property
     * STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS.
     */
    private HashSet<String> defaultFunctionSet;
    /**
     * Page of viewPager1 saved in onPause and restored in onResume and onActivityCreated;
     * savedPage2 to savedPage4 do the same for the other areas.
     */
    private int savedPage1;
    /**
     * List read from the composite data in onCreateView. Every child page and adapter reads the
     * current stock as stockItems.get(currentIndex), so currentIndex must stay within 0 and size
     * minus 1.
     */
    protected ArrayList<STKItem> stockItems;
    private int savedPage2;
    protected int currentIndex;
    private int savedPage3;
    /**
     * Bundle used as a map from stock code to its index in stockItems. getInt without a default
     * returns 0 for a code that is not present, so such a code resolves to the first item.
     */
    protected Bundle codeIndexMap;
    private int savedPage4;
    private Drawable moreUpDrawable;
    private Drawable moreUpPressedDrawable;
    private Drawable moreDownDrawable;
    private boolean isMenuOpen;
    private StockDetailPagerAdapter pager1Adapter;
    /**
     * Market types whose titles get the stock code appended. updateTitleText builds it once, on
     * its first call.
     */
    private HashSet<String> codeDisplayMarkets;
    private StockDetailPagerAdapter pager2Adapter;
    private TextView moreTextView;
    private StockDetailPagerAdapter pager3Adapter;
    /**
     * Height given to viewPager3 for two specific stocks in the quote reply, set in onCreateView
     * as dpToPx(30) times 21 plus 20. If dpToPx(30) returns 60, the height is 60 * 21 + 20 = 1280
     * pixels.
     */
    private int tallChartHeight;
    private StockDetailPagerAdapter pager4Adapter;
    /**
     * Read from "isCMENU1" in onCreate. While true, the next quote query asks for every stock in
     * the list instead of only the current one, and the flag is cleared right after that query.
     */
    private boolean openMenuOnStart;
    private StockCardPagerAdapter cardPagerAdapter;
    private PopupWindow searchPopup;
    private DratetoViewPager viewPager1;
    private DratetoViewPager viewPager2;
    private DratetoViewPager viewPager3;
    private DratetoViewPager viewPager4;
    private DratetoViewPager listViewPager;
    private SlidingTabLayout tabs1;
    private SlidingTabLayout tabs2;
    private SlidingTabLayout tabs3;
    private SlidingTabLayout tabs4;
    private SlidingTabLayout listTabs;
    private BaseStockFragment topFragment;
    private ListView rightMenuListView;
    private RightMenuAdapter rightMenuAdapter;
    private HorizontalScrollView tabScrollView;
    /**
     * uiHandler switches on the literals 4 to 8, which have the same values as these five fields.
     */
    private final int msgShowError = 4;
    private final int msgPushUpdate = 5;
    private final int msgRefreshMenu = 6;
    private final int msgSetupMenu = 7;
    private final int msgOpenTechDiagram = 8;
    /**
     * Page fragments of area 1 in tab order. loadFunctionLists clears and rebuilds the list for
     * each stock, and the pager adapter keeps its own copy, which replaceFragments refreshes.
     */
    private ArrayList<MainView> pager1Fragments = new ArrayList<MainView>();
    private ArrayList<MainView> pager2Fragments = new ArrayList<MainView>();
    private ArrayList<MainView> pager3Fragments = new ArrayList<MainView>();
    private ArrayList<MainView> pager4Fragments = new ArrayList<MainView>();
    /**
     * Filled with four null entries in onCreateView.
     */
    private ArrayList<ViewGroup> pagerSlots = new ArrayList<ViewGroup>();
    private TextView[] titleTextViews = new TextView[5];
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Listener passed to the search popup. Picking a stock replaces this screen with a new
     * StockDetail event whose item list holds only the picked stock.
     */
    private StockSelectListener stockSelectListener = new StockSelectListener() {
        @Override
        public boolean checkItem(STKItem item, AlertItemInfo info, int position) {
            return false;
        }

        @Override
        public void onStockSelected(STKItem item, int position) {
            // Pops the outer back stack before loadState, so the new detail screen is loaded after
            // this one's back stack entry is removed.
            StockDetailFragment.this.getFragmentManager().popBackStack();
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            ArrayList<STKItem> list = new ArrayList<STKItem>();
            list.add(item);
            // A one-element "ItemSet" with "ItemPosition" 0 makes the new screen show only the
            // picked stock.
            config.putParcelableArrayList("ItemSet", list);
            config.putInt("ItemPosition", 0);
            bundle.putBundle("Config", config);
            StockDetailFragment.this.functionHost.loadState(bundle);
            StockDetailFragment.this.searchPopup.dismiss();
            ((MenuView) StockDetailFragment.this.functionHost.getTitleView()).closeMenu();
        }
    };
    /**
     * Receives quote push payloads once the first successful quote reply registers it. Only pushes
     * for the stock now shown change anything.
     */
    private ResponseHandler telegramPushListener = new ResponseHandler() {
        @Override
        public void onNotice(String topic, String message) {
        }

        @Override
        public void onPayload(String topic, String key, byte[] data) {
            // Parses the payload as a PUSH telegram and uses only its first item. The payload must
            // therefore hold at least one item.
            STKItem pushItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            ArrayList<STKItem> list = StockDetailFragment.this.stockItems;
            // A push for any other stock in the list is dropped, even though that stock is in
            // codeIndexMap.
            if (list != null && list.get(StockDetailFragment.this.currentIndex).code.equals(pushItem.code)) {
                STKItem item = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.codeIndexMap.getInt(pushItem.code));
                // Merges the pushed fields into the stored STKItem object, so every page that
                // holds that object sees the new values.
                StockItemHelper.updateItem(item, pushItem);
                StockDetailFragment.this.stockItems.set(StockDetailFragment.this.codeIndexMap.getInt(pushItem.code), item);
                // The -1 default keeps a code that is missing from the map from matching index 0.
                // The pair is handed to the views only through message 5, so the views are updated
                // by uiHandler and not in this callback.
                if (StockDetailFragment.this.codeIndexMap.getInt(pushItem.code, -1) == StockDetailFragment.this.currentIndex) {
                    Message message = new Message();
                    message.what = 5;
                    message.obj = pushItem;
                    StockDetailFragment.this.uiHandler.sendMessage(message);
                }
            }
        }
    };
    /**
     * Built with the Handler(Callback) constructor, so it runs on the looper of the thread that
     * constructs this fragment. Network callbacks post to it so that views are changed on that
     * thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 4 shows an error dialog with the message text in obj, 5 hands a push update to the
            // views, 6 redraws the side menu, 7 loads the side menu codes and attaches its
            // adapter, and 8 opens the technique diagram on start. Other codes return false and
            // are left to the default handling.
            switch (message.what) {
                case 4:
                    DialogHelper.createMessageDialog(StockDetailFragment.this.activity, (String) message.obj).show();
                    return true;
                case 5: {
                    // If a fragment fills layout_content, only that fragment gets the push.
                    // Otherwise the page shown in each area that has pages gets it. The top
                    // fragment always gets it.
                    BaseStockFragment contentFragment = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                    STKItem item = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex);
                    // showPair receives both the stored item, which already holds the merged
                    // values, and the raw pushed item, so a page can compare the two.
                    StockDetailFragment.this.topFragment.showPair(item, (STKItem) message.obj);
                    if (contentFragment == null) {
                        if (!StockDetailFragment.this.pager1Fragments.isEmpty()) {
                            StockDetailFragment.this.pager1Fragments.get(StockDetailFragment.this.viewPager1.getCurrentItem()).showPair(item, (STKItem) message.obj);
                        }

                        if (!StockDetailFragment.this.pager2Fragments.isEmpty()) {
                            StockDetailFragment.this.pager2Fragments.get(StockDetailFragment.this.viewPager2.getCurrentItem()).showPair(item, (STKItem) message.obj);
                        }

                        if (!StockDetailFragment.this.pager3Fragments.isEmpty()) {
                            StockDetailFragment.this.pager3Fragments.get(StockDetailFragment.this.viewPager3.getCurrentItem()).showPair(item, (STKItem) message.obj);
                        }

                        if (!StockDetailFragment.this.pager4Fragments.isEmpty()) {
                            StockDetailFragment.this.pager4Fragments.get(StockDetailFragment.this.viewPager4.getCurrentItem()).showPair(item, (STKItem) message.obj);
                        }
                    } else {
                        contentFragment.showPair(item, (STKItem) message.obj);
                    }

                    return true;
                }
                case 6:
                    StockDetailFragment.this.rightMenuAdapter.notifyDataSetChanged();
                    return true;
                case 7:
                    // Sent by setupStockListPopup. Because it arrives through the handler, the
                    // menu is filled after onCreateView has returned, with the current stock's
                    // codes.
                    StockDetailFragment.this.rightMenuAdapter.setMenuItems(StockAppUtils.getV3RightMenuCodes(StockDetailFragment.this.activity, StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex)));
                    StockDetailFragment.this.rightMenuListView.setAdapter(StockDetailFragment.this.rightMenuAdapter);
                    return true;
                case 8:
                    // Sent after each quote reply. It acts only while openTechDiagramOnStart is
                    // true, and the flag is cleared by the click it performs, so later replies do
                    // nothing here.
                    if (StockDetailFragment.this.openTechDiagramOnStart) {
                        String[] menuItems = ((RightMenuAdapter) StockDetailFragment.this.rightMenuListView.getAdapter()).getMenuItems();
                        int techIndex = -1;

                        // Linear search for the first "TechniqueDiagram" code. For example, with
                        // menu codes {"RTDiagram", "TechniqueDiagram"} the index is 1. If the code
                        // is missing, the index stays -1 and no click is made.
                        for (int index = 0; index < menuItems.length; ++index) {
                            if (menuItems[index].equals("TechniqueDiagram")) {
                                techIndex = index;
                                break;
                            }
                        }

                        if (techIndex > -1) {
                            // performItemClick sends the click to rightMenuClickListener with the
                            // found position, as if the user had tapped that row.
                            StockDetailFragment.this.rightMenuListView.performItemClick(StockDetailFragment.this.rightMenuListView.getChildAt(techIndex), techIndex, StockDetailFragment.this.rightMenuListView.getAdapter().getItemId(techIndex));
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    });
    /**
     * Click on the stock chooser popup. Tapping the stock that is already shown does nothing, and
     * the popup stays open.
     */
    private AdapterView.OnItemClickListener stockListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (StockDetailFragment.this.currentIndex != position) {
                StockDetailFragment.this.currentIndex = position;
                StockDetailFragment.this.showSelectedStock();
                StockDetailFragment.this.stockListPopup.dismiss();
            }

        }
    };
    /**
     * Side menu click. It first closes any full-screen page and then closes the menu. A code that
     * starts with "FullOpen" opens full screen without changing the highlight. Any other code is
     * highlighted and opened as the page view of the area that holds it.
     */
    private AdapterView.OnItemClickListener rightMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_full_content) != null) {
                // 4 is View.INVISIBLE, which hides the container but keeps its place in the
                // layout.
                StockDetailFragment.this.fullContentLayout.setVisibility(4);
                StockDetailFragment.this.getChildFragmentManager().popBackStack();
            }

            // An automatic click from message 8 skips closing the menu and clears the flag, so
            // only the first such click is treated this way.
            if (StockDetailFragment.this.openTechDiagramOnStart) {
                StockDetailFragment.this.openTechDiagramOnStart = false;
            } else {
                ((MenuView) StockDetailFragment.this.functionHost.getTitleView()).closeMenu();
            }

            String function = StockDetailFragment.this.rightMenuAdapter.getMenuItems()[position];
            // "FullOpen" codes go to layout_full_content and return before selectedFunction
            // changes, so the highlight in the side menu stays as it was.
            if (function.startsWith("FullOpen")) {
                StockDetailFragment.this.openFunctionFragment(function, 0, 0, ViewIds.layout_full_content);
                return;
            }

            StockDetailFragment.this.selectedFunction = function;
            StockDetailFragment.this.rightMenuAdapter.notifyDataSetChanged();

            // Find which area (1-4) holds the selected function and its page index
            int pageIndex = 0;
            // Areas are searched in order 1 to 4, and the first match wins. For example, if
            // "RTDiagram" is not in area 1 but sits at index 2 of area2Functions, then area is 2
            // and pageIndex is 2. A code found in no area leaves area at 0, so only the highlight
            // changes.
            int area = 0;
            for (int index = 0; index < StockDetailFragment.this.area1Functions.length; ++index) {
                if (StockDetailFragment.this.area1Functions[index].equals(StockDetailFragment.this.selectedFunction)) {
                    pageIndex = index;
                    area = 1;
                    break;
                }
            }

            if (area == 0) {
                for (int index = 0; index < StockDetailFragment.this.area2Functions.length; ++index) {
                    if (StockDetailFragment.this.area2Functions[index].equals(StockDetailFragment.this.selectedFunction)) {
                        pageIndex = index;
                        area = 2;
                        break;
                    }
                }
            }

            if (area == 0) {
                for (int index = 0; index < StockDetailFragment.this.area3Functions.length; ++index) {
                    if (StockDetailFragment.this.area3Functions[index].equals(StockDetailFragment.this.selectedFunction)) {
                        pageIndex = index;
                        area = 3;
                        break;
                    }
                }
            }

            if (area == 0) {
                for (int index = 0; index < StockDetailFragment.this.area4Functions.length; ++index) {
                    if (StockDetailFragment.this.area4Functions[index].equals(StockDetailFragment.this.selectedFunction)) {
                        pageIndex = index;
                        area = 4;
                        break;
                    }
                }
            }

            // The area's pager is moved to the page first. refreshStockViews later reads
            // getCurrentItem, so the page view is closed onto the same page that was opened.
            if (area != 0) {
                if (area == 1) {
                    StockDetailFragment.this.viewPager1.setCurrentItem(pageIndex);
                } else if (area == 2) {
                    StockDetailFragment.this.viewPager2.setCurrentItem(pageIndex);
                } else if (area == 3) {
                    StockDetailFragment.this.viewPager3.setCurrentItem(pageIndex);
                } else if (area == 4) {
                    StockDetailFragment.this.viewPager4.setCurrentItem(pageIndex);
                }

                StockDetailFragment.this.openViewPage("ViewPage", area, pageIndex);
            }

        }
    };
    /**
     * Shows the bottom bar (layout_bottom) when the scroll view is at its top or bottom end, and
     * hides it in between. For example, with a child 2000 pixels tall in a view 800 pixels tall,
     * the bar is shown at y 0 and at y 1200. 0 is View.VISIBLE and 8 is View.GONE.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
            if (y == 0) {
                // Checking the current visibility first avoids calling setVisibility on every
                // scroll step when nothing changes.
                if (StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).getVisibility() != 0) {
                    StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).setVisibility(0);
                }
            } else if (y == view.getChildAt(0).getHeight() - view.getHeight()) {
                if (StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).getVisibility() != 0) {
                    StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).setVisibility(0);
                }
            } else if (StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).getVisibility() != 8) {
                StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).setVisibility(8);
            }

        }

        // The ObservableScrollView2 overload does nothing here.
        @Override
        public void onScrollChanged(ObservableScrollView2 view, int x, int y, int oldX, int oldY) {
        }
    };
    /**
     * Runs after the first layout pass and sizes each area so that its tab strip and pager
     * together take half of the scroll view height. For example, with a scroll view 1600 pixels
     * tall and dpToPx(24) returning 48, each tab strip is 48 pixels and each pager 752 pixels.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing itself first means later layout changes, such as the viewPager3 height set
            // in the quote reply, do not rerun this sizing.
            StockDetailFragment.this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int halfHeight = StockDetailFragment.this.scrollView.getHeight() / 2;
            int tabHeight = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 24);
            int pagerHeight = halfHeight - tabHeight;
            ViewGroup.MarginLayoutParams tabs1Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.tabs1.getLayoutParams();
            tabs1Params.height = tabHeight;
            StockDetailFragment.this.tabs1.setLayoutParams(tabs1Params);
            ViewGroup.MarginLayoutParams pager1Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.viewPager1.getLayoutParams();
            pager1Params.height = pagerHeight;
            StockDetailFragment.this.viewPager1.setLayoutParams(pager1Params);
            ViewGroup.MarginLayoutParams tabs2Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.tabs2.getLayoutParams();
            tabs2Params.height = tabHeight;
            StockDetailFragment.this.tabs2.setLayoutParams(tabs2Params);
            ViewGroup.MarginLayoutParams pager2Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.viewPager2.getLayoutParams();
            pager2Params.height = pagerHeight;
            StockDetailFragment.this.viewPager2.setLayoutParams(pager2Params);
            // Area 3 sizes its tab container, layout_tab_3, rather than tabs3, which is the view
            // that setupPagerArea hides as a whole for some market types.
            ViewGroup.MarginLayoutParams tab3Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.contentView.findViewById(ViewIds.layout_tab_3).getLayoutParams();
            tab3Params.height = tabHeight;
            StockDetailFragment.this.contentView.findViewById(ViewIds.layout_tab_3).setLayoutParams(tab3Params);
            ViewGroup.MarginLayoutParams pager3Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.viewPager3.getLayoutParams();
            pager3Params.height = pagerHeight;
            StockDetailFragment.this.viewPager3.setLayoutParams(pager3Params);
            ViewGroup.MarginLayoutParams tabs4Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.tabs4.getLayoutParams();
            tabs4Params.height = tabHeight;
            StockDetailFragment.this.tabs4.setLayoutParams(tabs4Params);
            ViewGroup.MarginLayoutParams pager4Params = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.viewPager4.getLayoutParams();
            pager4Params.height = pagerHeight;
            StockDetailFragment.this.viewPager4.setLayoutParams(pager4Params);
        }
    };

    public StockDetailFragment() {
    }

    /**
     * Gives the current stock to the page shown in each area that has pages and asks it to
     * refresh. Area 3 uses the adapter's currentFragment, which setPrimaryItem sets, and is
     * skipped while that is null, for example right after loadFunctionLists resets it.
     */
    private void refreshStockViews() {
        STKItem item = this.stockItems.get(this.currentIndex);
        if (!this.pager1Fragments.isEmpty()) {
            this.pager1Fragments.get(this.viewPager1.getCurrentItem()).showItem(item);
            this.pager1Fragments.get(this.viewPager1.getCurrentItem()).onRefresh();
        }

        if (!this.pager2Fragments.isEmpty()) {
            this.pager2Fragments.get(this.viewPager2.getCurrentItem()).showItem(item);
            this.pager2Fragments.get(this.viewPager2.getCurrentItem()).onRefresh();
        }

        if (!this.pager3Fragments.isEmpty() && this.pager3Adapter.currentFragment != null) {
            this.pager3Adapter.currentFragment.showItem(item);
            this.pager3Adapter.currentFragment.onRefresh();
        }

        if (!this.pager4Fragments.isEmpty()) {
            this.pager4Fragments.get(this.viewPager4.getCurrentItem()).showItem(item);
            this.pager4Fragments.get(this.viewPager4.getCurrentItem()).onRefresh();
        }

    }

    /**
     * Rebuilds the side menu codes for the current stock and redraws the menu. runOnUiThread runs
     * the block at once when called on the UI thread and posts it otherwise.
     */
    private void refreshStockInfoAsync() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String marketType = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex).marketType;
                String type = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex).type;
                StockDetailFragment.this.rightMenuAdapter.setMenuItems(StockAppUtils.getV3RightMenuCodes(StockDetailFragment.this.activity, StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex)));
                StockDetailFragment.this.rightMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears all four page lists before rebuilding, because setupPagerArea creates pages only for
     * an empty list. The adapters are created here only on the first call. On later calls the
     * quote reply hands the new lists to them with replaceFragments.
     */
    private void loadFunctionLists() {
        this.pager1Fragments.clear();
        this.pager2Fragments.clear();
        this.pager3Fragments.clear();
        this.pager4Fragments.clear();
        if (this.pager3Adapter != null) {
            // Resetting currentFragment keeps refreshStockViews from sending the new stock to an
            // area 3 page that is about to be removed.
            this.pager3Adapter.currentFragment = null;
        }
        STKItem item = this.stockItems.get(this.currentIndex);
        this.area1Functions = StockAppUtils.getLayoutEditRegionFunctions(this.activity, 1, item);
        this.setupPagerArea(this.area1Functions, 1);
        this.area2Functions = StockAppUtils.getLayoutEditRegionFunctions(this.activity, 2, item);
        this.setupPagerArea(this.area2Functions, 2);
        this.area3Functions = StockAppUtils.getLayoutEditRegionFunctions(this.activity, 3, item);
        this.setupPagerArea(this.area3Functions, 3);
        this.area4Functions = StockAppUtils.getLayoutEditRegionFunctions(this.activity, 4, item);
        this.setupPagerArea(this.area4Functions, 4);
    }

    /**
     * Writes the new index and item into the composite data so child pages that read it see the
     * new choice. It then updates the title, the chooser highlight and the side menu, and queries
     * quotes for the new stock only. The pages are rebuilt by the reply to that query, not here.
     */
    private void showSelectedStock() {
        Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
        bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, this.currentIndex);
        STKItem item = this.stockItems.get(this.currentIndex);
        bundle.putParcelable(PrefKeys.COMPOSITE_ITEM, item);
        this.updateTitleText();
        this.stockListAdapter.notifyDataSetChanged();
        this.refreshStockInfoAsync();
        this.subscribeQuotes(false);
    }

    /**
     * For the given area it creates one page per code when the list is empty, hides the pager and
     * tabs when there are no pages, and creates and attaches the adapter once. Area 3 also gets an
     * empty adapter when it has no pages, so pager3Adapter is never null afterwards.
     */
    private void setupPagerArea(String[] functions, int area) {
        if (area == 1) {
            if (this.pager1Fragments.isEmpty() && functions != null) {
                for (String function : functions) {
                    this.pager1Fragments.add(this.createFunctionFragment(function, 1));
                }
            }

            // 8 is View.GONE, so an area without pages takes no space, and the areas below it move
            // up.
            if (this.pager1Fragments.isEmpty()) {
                this.viewPager1.setVisibility(8);
                this.tabs1.setVisibility(8);
            } else {
                this.viewPager1.setVisibility(0);
                this.tabs1.setVisibility(0);
                if (this.pager1Adapter == null) {
                    this.pager1Adapter = new StockDetailPagerAdapter(this.getChildFragmentManager(), this.pager1Fragments, functions);
                }

                if (this.viewPager1.getAdapter() == null) {
                    this.viewPager1.setAdapter(this.pager1Adapter);
                    this.tabs1.setViewPager(this.viewPager1);
                }
            }
        } else if (area == 2) {
            if (this.pager2Fragments.isEmpty() && functions != null) {
                for (String function : functions) {
                    this.pager2Fragments.add(this.createFunctionFragment(function, 2));
                }
            }

            if (this.pager2Fragments.isEmpty()) {
                this.viewPager2.setVisibility(8);
                this.tabs2.setVisibility(8);
            } else {
                this.viewPager2.setVisibility(0);
                this.tabs2.setVisibility(0);
                if (this.pager2Adapter == null) {
                    this.pager2Adapter = new StockDetailPagerAdapter(this.getChildFragmentManager(), this.pager2Fragments, functions);
                }

                if (this.viewPager2.getAdapter() == null) {
                    this.viewPager2.setAdapter(this.pager2Adapter);
                    this.tabs2.setViewPager(this.viewPager2);
                }
            }
        } else if (area == 3) {
            if (this.pager3Fragments.isEmpty() && functions != null) {
                for (String function : functions) {
                    this.pager3Fragments.add(this.createFunctionFragment(function, 3));
                }
            }

            if (this.pager3Fragments.isEmpty()) {
                this.viewPager3.setVisibility(8);
                this.tabs3.setVisibility(8);
                // A null list gives the adapter zero pages, because its constructor skips a null
                // list. This keeps pager3Adapter usable in refreshStockViews and in the quote
                // reply.
                if (this.pager3Adapter == null) {
                    this.pager3Adapter = new StockDetailPagerAdapter(this.getChildFragmentManager(), null, null);
                }

                if (this.viewPager3.getAdapter() == null) {
                    this.viewPager3.setAdapter(this.pager3Adapter);
                    this.tabs3.setViewPager(this.viewPager3);
                }
            } else {
                this.viewPager3.setVisibility(0);
                this.tabs3.setVisibility(0);
                if (this.pager3Adapter == null) {
                    this.pager3Adapter = new StockDetailPagerAdapter(this.getChildFragmentManager(), this.pager3Fragments, functions);
                }

                if (this.viewPager3.getAdapter() == null) {
                    this.viewPager3.setAdapter(this.pager3Adapter);
                    this.tabs3.setViewPager(this.viewPager3);
                }
            }

            // Runs after the visibility settings above and overrides them. For market types "09"
            // and "05", the whole area 3 block, including its tab container and the "more" link,
            // is hidden.
            ArrayList<STKItem> list = this.stockItems;
            if (list != null && list.get(this.currentIndex) != null && this.stockItems.get(this.currentIndex).marketType != null
                    && (this.stockItems.get(this.currentIndex).marketType.equals("09") || this.stockItems.get(this.currentIndex).marketType.equals("05"))) {
                this.contentView.findViewById(ViewIds.layout_tab_3).setVisibility(8);
                this.moreTextView.setVisibility(8);
                this.tabs3.setVisibility(8);
                this.viewPager3.setVisibility(8);
            }
        } else if (area == 4) {
            if (this.pager4Fragments.isEmpty() && functions != null) {
                for (String function : functions) {
                    this.pager4Fragments.add(this.createFunctionFragment(function, 4));
                }
            }

            if (this.pager4Fragments.isEmpty()) {
                this.viewPager4.setVisibility(8);
                this.tabs4.setVisibility(8);
            } else {
                this.viewPager4.setVisibility(0);
                this.tabs4.setVisibility(0);
                if (this.pager4Adapter == null) {
                    this.pager4Adapter = new StockDetailPagerAdapter(this.getChildFragmentManager(), this.pager4Fragments, functions);
                }

                if (this.viewPager4.getAdapter() == null) {
                    this.viewPager4.setAdapter(this.pager4Adapter);
                    this.tabs4.setViewPager(this.viewPager4);
                }
            }
        }

    }

    /**
     * Builds the side menu inside the title MenuView, despite the method's name. The menu is as
     * wide as the screen minus the back button width minus dpToPx(5). For example, 1080 - 120 - 10
     * gives 950 pixels. actionBarView must already be inflated, because the back button width is
     * read from it.
     */
    private void setupStockListPopup() {
        View menuView = ((MenuView) this.functionHost.getTitleView()).setMenuLayout(LayoutRes.sliding_menu_stock_detail);
        ViewGroup.LayoutParams menuParams = menuView.getLayoutParams();
        menuParams.width = (int) (DisplayUtil.getScreenWidth(this.activity) - this.actionBarView.findViewById(ViewIds.left).getLayoutParams().width - DisplayUtil.dpToPx(this.activity, 5));
        menuView.setLayoutParams(menuParams);
        this.functionHost.getTitleView().requestLayout();
        // The menu ListView is found by its tag "ListView", so the menu layout must tag it that
        // way.
        this.rightMenuListView = (ListView) menuView.findViewWithTag("ListView");
        this.rightMenuListView.setBackgroundColor(this.getResources().getColor(ColorRes.actionbar_normal_v2_bg));
        this.rightMenuListView.setDivider(this.activity.getApplication().getResources().getDrawable(DrawableRes.bg_sepa_hori));
        this.rightMenuListView.setOnItemClickListener(this.rightMenuClickListener);
        String marketType = this.stockItems.get(this.currentIndex).marketType;
        String type = this.stockItems.get(this.currentIndex).type;
        menuView.findViewById(ViewIds.search_icon).getLayoutParams().width = DisplayUtil.dpToPx(this.activity, 32);
        menuView.findViewById(ViewIds.search_icon).getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 32);
        DisplayUtil.setAutoFitTextWithColor((TextView) menuView.findViewById(ViewIds.search_text), this.layoutProperties.getProperty("SEARCH"), (int) (DisplayUtil.getScreenWidth(this.activity) - DisplayUtil.dpToPx(this.activity, 40)), DisplayUtil.dpToPx(this.activity, 20), SkinUtility.getColor(ThemeColor.SEARCH_TEXT));
        // The search row opens the default stock popup with stockSelectListener and also registers
        // an equal listener with ListenerView. Both lead to the same loadState call.
        menuView.findViewById(ViewIds.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockDetailFragment.this.searchPopup = PopupHelper.showDefaultPopup(StockDetailFragment.this.activity, StockDetailFragment.this.functionHost, StockDetailFragment.this.configBundle, StockDetailFragment.this.stockSelectListener);
                ListenerView.setListener(new StockSelectListener() {
                    @Override
                    public boolean checkItem(STKItem item, AlertItemInfo info, int position) {
                        return false;
                    }

                    @Override
                    public void onStockSelected(STKItem item, int position) {
                        StockDetailFragment.this.getFragmentManager().popBackStack();
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");
                        Bundle config = new Bundle();
                        ArrayList<STKItem> list = new ArrayList<STKItem>();
                        list.add(item);
                        config.putParcelableArrayList("ItemSet", list);
                        config.putInt("ItemPosition", 0);
                        bundle.putBundle("Config", config);
                        StockDetailFragment.this.functionHost.loadState(bundle);
                        StockDetailFragment.this.searchPopup.dismiss();
                        ((MenuView) StockDetailFragment.this.functionHost.getTitleView()).closeMenu();
                    }
                });
            }
        });
        // The adapter starts with no codes. Message 7 fills it and attaches it to the list.
        this.rightMenuAdapter = new RightMenuAdapter();
        this.uiHandler.sendEmptyMessage(7);
    }

    /**
     * The title is the stock name, followed directly by the code when the stock's market type is
     * listed in STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE. For example, if that property lists "A" and
     * the stock has name "Foo", code "123" and market "A", the title is "Foo123". A null name
     * gives an empty title.
     */
    private void updateTitleText() {
        if (this.codeDisplayMarkets == null) {
            this.codeDisplayMarkets = new HashSet<String>();
            String[] markets = this.stringProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "").split(",");

            for (int index = 0; index < markets.length; ++index) {
                this.codeDisplayMarkets.add(markets[index]);
            }
        }

        STKItem item = this.stockItems.get(this.currentIndex);
        String fitTitle;
        if (item.name == null) {
            fitTitle = "";
        } else {
            StringBuilder builder = (new StringBuilder()).append(item.name);
            String marketType = item.marketType;
            fitTitle = builder.append(marketType != null && this.codeDisplayMarkets.contains(marketType) ? item.code : "").toString();
        }

        TextView titleView = this.titleText;
        String title = "";
        if (item.name != null) {
            StringBuilder builder = (new StringBuilder()).append(item.name);
            String marketType = item.marketType;
            if (marketType != null && this.codeDisplayMarkets.contains(marketType)) {
                title = item.code;
            }

            title = builder.append(title).toString();
        }

        titleView.setText(title);
        // Width passed to the auto-fit text: screen width minus two action bar button widths minus
        // dpToPx(25), all times 5. For example, (1080 - 240 - 50) * 5 = 3950.
        int width = (int) (DisplayUtil.getScreenWidth(this.activity) - this.activity.getResources().getDimensionPixelSize(DimenRes.actionbar_button_width) * 2 - DisplayUtil.dpToPx(this.activity, 25)) * 5;
        DisplayUtil.setAutoFitText(this.titleText, fitTitle, width, this.activity.getResources().getDimensionPixelSize(DimenRes.actionbar_title_name_text_size));
    }

    /**
     * Sets the new codes at once but redraws through message 6, so the list is redrawn by
     * uiHandler. The quote listener calls this after each successful reply.
     */
    private void refreshRightMenu() {
        String marketType = this.stockItems.get(this.currentIndex).marketType;
        String type = this.stockItems.get(this.currentIndex).type;
        this.rightMenuAdapter.setMenuItems(StockAppUtils.getV3RightMenuCodes(this.activity, this.stockItems.get(this.currentIndex)));
        this.uiHandler.sendEmptyMessage(6);
    }

    /**
     * Opens a function in the layout_content container, between the scroll view and full screen.
     */
    private void openViewPage(String function, int area, int pagePosition) {
        this.openFunctionFragment(function, area, pagePosition, ViewIds.layout_content);
    }

    /**
     * Maps a function code to an event type and shows that fragment in the given container. An
     * unknown code, or "FullOpen_F10" when no F10 codes exist, leaves eventType null, and nothing
     * happens. The container decides which of the full, content and scroll views stay visible.
     */
    private void openFunctionFragment(String function, int area, int pagePosition, int containerId) {
        Bundle bundle = new Bundle();
        EnumSet.EventType eventType = null;
        if (function.startsWith("FullOpen")) {
            // split("_")[1] takes the part after the first underscore, so "FullOpen_F10" gives
            // "F10". Any "FullOpen" code must contain an underscore.
            if (function.split("_")[1].equals("F10")) {
                String[] codes = StockAppUtils.getF10Functions(this.activity, this.stockItems.get(this.currentIndex));
                if (codes != null && codes.length > 0) {
                    eventType = EnumSet.EventType.F10;
                    String[] names = new String[codes.length];

                    for (int index = 0; index < codes.length; ++index) {
                        // Each F10 name is looked up under "StockNewsList_" plus its code. For
                        // example, code "X" reads key "StockNewsList_X", and a missing key gives a
                        // null name.
                        names[index] = this.layoutProperties.getProperty("StockNewsList_" + codes[index]);
                    }

                    bundle.putStringArray("F10_Code", codes);
                    bundle.putStringArray("F10_Name", names);
                }
            }
        } else if (function.equals("DetailQuoteFrame")) {
            eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
        } else if (function.equals("RTDiagram")) {
            eventType = EnumSet.EventType.RT_DIAGRAM;
        } else if (function.equals("TechniqueDiagram")) {
            eventType = EnumSet.EventType.TECHNIQUE_DIAGRAM;
        } else if (function.equals("AlertNotification")) {
            eventType = EnumSet.EventType.ALERT_NOTIFICATION;
        } else if (function.equals("TransactionDetail")) {
            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
        } else if (function.equals("DealVolFrame")) {
            eventType = EnumSet.EventType.MINUTE_PRICE;
        } else if (function.equals("BestFiveFrame")) {
            eventType = EnumSet.EventType.BEST_FIVE_FRAME;
        } else if (function.equals("NewsList")) {
            eventType = EnumSet.EventType.STOCK_NEWS_LIST;
        } else if (function.equals("TrendAnalysis")) {
            eventType = EnumSet.EventType.TREND_ANALYSIS;
        } else if (function.equals("FinanceAnalysis")) {
            eventType = EnumSet.EventType.FINANCE_ANALYSIS;
        } else if (function.equals("NoteBook")) {
            eventType = EnumSet.EventType.STOCK_NOTE;
        } else if (function.equals("ViewPage")) {
            eventType = EnumSet.EventType.STOCK_DETAIL_V3_PAGE;
        }

        if (eventType != null) {
            bundle.putBoolean("Composite", true);
            bundle.putInt("CompositeKey", this.compositeKey);
            // Full screen hides both the content view and the scroll view. 4, View.INVISIBLE,
            // keeps their layout space, so nothing shifts when they are shown again.
            if (containerId == ViewIds.layout_full_content) {
                this.fullContentLayout.setVisibility(0);
                this.contentLayout.setVisibility(4);
                this.scrollView.setVisibility(4);
                bundle.putBoolean("Full", true);
            } else {
                this.contentLayout.setVisibility(0);
                this.scrollView.setVisibility(4);
                // Only "ViewPage" gets the area's code array and the start position. The page view
                // can then show the same tabs as the inline area, starting on the page that was
                // chosen.
                if (function.equals("ViewPage")) {
                    if (area == 1) {
                        bundle.putStringArray("FunctionArray", this.area1Functions);
                    } else if (area == 2) {
                        bundle.putStringArray("FunctionArray", this.area2Functions);
                    } else if (area == 3) {
                        bundle.putStringArray("FunctionArray", this.area3Functions);
                    } else if (area == 4) {
                        bundle.putStringArray("FunctionArray", this.area4Functions);
                    }

                    bundle.putInt("ViewPagerPosition", pagePosition);
                    bundle.putInt("Area", area);
                    bundle.putBoolean("Medium", true);
                }
            }

            // Tells FragmentNavigator whether the container is empty ("AddFragment") or already
            // holds a fragment ("Back" false).
            if ((BaseStockFragment) this.getChildFragmentManager().findFragmentById(containerId) == null) {
                bundle.putBoolean("AddFragment", true);
            } else {
                bundle.putBoolean("Back", false);
            }

            FragmentNavigator.showFragment(this.activity, this.getChildFragmentManager(), eventType, bundle, containerId);
        }

    }

    /**
     * Builds one inline page fragment for a function code. Unknown codes get a plain BaseStockFragment.
     * Every page is tagged Composite, Simple, its area, its code and the composite key, so it can
     * find the shared stock data.
     */
    private BaseStockFragment createFunctionFragment(String function, int area) {
        Bundle bundle = new Bundle();
        BaseStockFragment fragment;
        // "StockNewsList_X" becomes a news list with SubClass "X". The code must contain an
        // underscore.
        if (function.startsWith("StockNewsList")) {
            String subClass = function.split("_")[1];
            fragment = new StockNewsListFragment();
            bundle.putString("SubClass", subClass);
        } else if (function.equals("DetailQuoteFrame")) {
            fragment = new DetailQuoteFrame();
        } else if (function.equals("AlertNotification")) {
            fragment = new ConditionAlertFragment();
        } else if (function.equals("TransactionDetail")) {
            fragment = new TransactionDetailFragment();
        } else if (function.equals("DealVolFrame")) {
            // DealVolFrame picks its fragment class from the global CommonInfo.levelType: value 3
            // gets MinutePriceStage3Fragment, and any other value gets DealVolumeFragment.
            if (CommonInfo.levelType == 3) {
                fragment = new MinutePriceStage3Fragment();
            } else {
                fragment = new DealVolumeFragment();
            }
        } else if (function.equals("BestFiveFrame")) {
            fragment = new BestFiveFragment();
        } else if (function.equals("NewsList")) {
            fragment = new StockNewsListFragment();
        } else if (function.equals("TrendAnalysis")) {
            fragment = new TrendAnalysisV2Fragment();
        } else if (function.equals("FinanceAnalysis")) {
            fragment = new FinanceAnalysisV2Fragment();
        } else if (function.equals("Fund")) {
            fragment = new FundPage();
        } else if (function.equals("SecuritiesStock")) {
            fragment = new SecuritiesStockFragment();
        } else if (function.equals("SecuritiesIndex")) {
            fragment = new SecuritiesIndexFragment();
        } else if (function.equals("LegalPerson")) {
            fragment = new LegalPersonFragment();
        } else if (function.equals("BuySellAbility")) {
            fragment = new BuySellAbilityFragment();
        } else if (function.equals("TechniqueDiagram")) {
            fragment = new PanelChartFragment();
        } else if (function.equals("RTDiagram")) {
            fragment = new RealTimeDiagramFragment();
        } else if (function.equals("NoteBook")) {
            fragment = new NoteBookPage();
        } else if (function.equals("PiecemealDeal")) {
            fragment = new PiecemealDealFragment();
        } else if (function.equals("UpDownRank")) {
            // Both ranking codes use RankingFrame. The code itself is passed as RankTabCode, so
            // the frame can tell which list to show.
            fragment = new RankingFrame();
            bundle.putString("RankTabCode", function);
        } else if (function.equals("UpDownFiveMinute")) {
            fragment = new RankingFrame();
            bundle.putString("RankTabCode", function);
        } else {
            fragment = new BaseStockFragment();
        }

        bundle.putBoolean("Composite", true);
        bundle.putBoolean("Simple", true);
        bundle.putInt("Area", area);
        bundle.putString("FunctionCode", function);
        bundle.putInt("CompositeKey", this.compositeKey);
        bundle.putInt("CompositeKey", this.compositeKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Moves to the next stock and wraps around. With 3 stocks, index 2 becomes 0. With one stock
     * nothing changes and no query is sent.
     */
    private void selectNextStock() {
        if (this.stockItems.size() > 1) {
            ++this.currentIndex;
            if (this.currentIndex >= this.stockItems.size()) {
                this.currentIndex = 0;
            }

            this.showSelectedStock();
        }

    }

    /**
     * Moves to the previous stock and wraps around. With 3 stocks, index 0 becomes 2.
     */
    private void selectPreviousStock() {
        if (this.stockItems.size() > 1) {
            --this.currentIndex;
            if (this.currentIndex < 0) {
                this.currentIndex = this.stockItems.size() - 1;
            }

            this.showSelectedStock();
        }

    }

    /**
     * Queries quotes for the current stock, or with allItems for every stock as a comma-joined
     * code list such as "A,B,C". Each call replaces quoteListener and the request id, so only the
     * newest query's reply is handled. A progress dialog stays up until a reply or a disconnect.
     */
    private void subscribeQuotes(boolean allItems) {
        String codes;
        if (allItems) {
            codes = "";
            for (int index = 0; index < this.stockItems.size(); ++index) {
                if (index == 0) {
                    codes = this.stockItems.get(index).code;
                } else {
                    codes = codes + "," + this.stockItems.get(index).code;
                }
            }
        } else {
            codes = this.stockItems.get(this.currentIndex).code;
        }

        String query = QueryBuilder.getInstance().buildStockQuery(codes);
        this.functionHost.showFullScreenProgress(null);
        this.quoteListener = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // Replies to older queries return here before the dismissal of the progress dialog
                // at the end.
                if (response.requestId != StockDetailFragment.this.telegramRequestId) {
                    return;
                }

                if (response.resultCode == 0 && response.errorCode == 0) {
                    // The raw reply is decoded by AppConfigHelper and then parsed as a QUERY
                    // telegram.
                    StockBatch quote = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.decodeBytes(response.rawData));

                    // Each returned item is merged into the stored item at its code's index. A
                    // code missing from codeIndexMap resolves to index 0.
                    for (int index = 0; index < quote.items.size(); ++index) {
                        STKItem item = quote.items.get(index);
                        StockItemHelper.updateItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.codeIndexMap.getInt(item.code)), item);
                    }

                    // The reply's first code picks selectedItem, the stored object that the UI
                    // block, the push subscription and the views use. With an all-items query this
                    // is whichever item the reply lists first.
                    STKItem firstItem = quote.items.get(0);
                    final STKItem selectedItem = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.codeIndexMap.getInt(firstItem.code));
                    StockDetailFragment.this.stockItems.set(StockDetailFragment.this.codeIndexMap.getInt(selectedItem.code), selectedItem);
                    new Bundle().putBoolean("IsStockDetailFrame", true);
                    // UI part of the reply. It sets the "more" link and the viewPager3 height,
                    // updates the title and the top fragment, rebuilds the four areas for this
                    // stock, and refreshes whichever view is showing.
                    StockDetailFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only for product type 100002. The "more" link is hidden for market
                            // "07" or "08" with type "ZZ", for market "09", and when the item or
                            // its market is null.
                            if (CommonInfo.productType == 100002) {
                                if (selectedItem != null && selectedItem.marketType != null) {
                                    if ((selectedItem.marketType.equals("07") || selectedItem.marketType.equals("08")) && selectedItem.type != null && selectedItem.type.equals("ZZ")) {
                                        StockDetailFragment.this.moreTextView.setVisibility(8);
                                    } else {
                                        StockDetailFragment.this.moreTextView.setVisibility(0);
                                    }

                                    if (selectedItem.marketType.equals("09")) {
                                        StockDetailFragment.this.moreTextView.setVisibility(8);
                                    }
                                } else {
                                    StockDetailFragment.this.moreTextView.setVisibility(8);
                                }

                                // For market "07" with code "000001.SH", or market "08" with code
                                // "399001.SZ", both with type "ZZ", area 3 gets tallChartHeight.
                                // Every other stock gets dpToPx(192).
                                ViewGroup.MarginLayoutParams pagerParams = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.viewPager3.getLayoutParams();
                                STKItem currentItem = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex);
                                if (currentItem != null && currentItem.marketType != null) {
                                    if ((currentItem.marketType.equals("07") || currentItem.marketType.equals("08")) && currentItem.type != null && currentItem.type.equals("ZZ")) {
                                        if (currentItem.marketType.equals("07") && currentItem.code.equals("000001.SH")) {
                                            pagerParams.height = StockDetailFragment.this.tallChartHeight;
                                        } else if (currentItem.marketType.equals("08") && currentItem.code.equals("399001.SZ")) {
                                            pagerParams.height = StockDetailFragment.this.tallChartHeight;
                                        } else {
                                            pagerParams.height = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 192);
                                        }
                                    } else {
                                        pagerParams.height = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 192);
                                    }
                                } else {
                                    pagerParams.height = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 192);
                                }

                                StockDetailFragment.this.viewPager3.setLayoutParams(pagerParams);
                            } else {
                                ViewGroup.MarginLayoutParams pagerParams = (ViewGroup.MarginLayoutParams) StockDetailFragment.this.viewPager3.getLayoutParams();
                                pagerParams.height = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 192);
                                StockDetailFragment.this.viewPager3.setLayoutParams(pagerParams);
                            }

                            StockDetailFragment.this.updateTitleText();
                            StockDetailFragment.this.topFragment.showItem(selectedItem);
                            StockDetailFragment.this.topFragment.onRefresh();
                            // The full-screen fragment is looked up before the pages are rebuilt.
                            // It decides below which view receives the new stock.
                            BaseStockFragment fullFragment = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_full_content);
                            StockDetailFragment.this.loadFunctionLists();
                            if (!StockDetailFragment.this.pager1Fragments.isEmpty()) {
                                StockDetailFragment.this.pager1Adapter.replaceFragments(StockDetailFragment.this.pager1Fragments, StockDetailFragment.this.area1Functions);
                                StockDetailFragment.this.tabs1.setViewPager(StockDetailFragment.this.viewPager1);
                                StockDetailFragment.this.tabs1.setViewPager(StockDetailFragment.this.viewPager1);
                                StockDetailFragment.this.pager1Adapter.notifyDataSetChanged();
                            }

                            if (!StockDetailFragment.this.pager2Fragments.isEmpty()) {
                                StockDetailFragment.this.pager2Adapter.replaceFragments(StockDetailFragment.this.pager2Fragments, StockDetailFragment.this.area2Functions);
                                StockDetailFragment.this.tabs2.setViewPager(StockDetailFragment.this.viewPager2);
                                StockDetailFragment.this.pager2Adapter.notifyDataSetChanged();
                            }

                            // When the new stock has no area 3 pages, the old ones are removed
                            // only if the adapter still holds some. replaceFragments with the
                            // empty list then leaves area 3 with zero pages.
                            if (StockDetailFragment.this.pager3Fragments.isEmpty()) {
                                if (StockDetailFragment.this.pager3Adapter != null && StockDetailFragment.this.pager3Adapter.fragments.size() > 0) {
                                    StockDetailFragment.this.pager3Adapter.replaceFragments(StockDetailFragment.this.pager3Fragments, StockDetailFragment.this.area3Functions);
                                    StockDetailFragment.this.tabs3.setViewPager(StockDetailFragment.this.viewPager3);
                                    StockDetailFragment.this.pager3Adapter.notifyDataSetChanged();
                                }
                            } else {
                                StockDetailFragment.this.pager3Adapter.replaceFragments(StockDetailFragment.this.pager3Fragments, StockDetailFragment.this.area3Functions);
                                StockDetailFragment.this.tabs3.setViewPager(StockDetailFragment.this.viewPager3);
                                StockDetailFragment.this.pager3Adapter.notifyDataSetChanged();
                            }

                            if (!StockDetailFragment.this.pager4Fragments.isEmpty()) {
                                StockDetailFragment.this.pager4Adapter.replaceFragments(StockDetailFragment.this.pager4Fragments, StockDetailFragment.this.area4Functions);
                                StockDetailFragment.this.tabs4.setViewPager(StockDetailFragment.this.viewPager4);
                                StockDetailFragment.this.pager4Adapter.notifyDataSetChanged();
                            }

                            // Refresh order: the full-screen fragment if present, otherwise the
                            // content fragment, otherwise the inline pages through
                            // refreshStockViews.
                            if (fullFragment == null) {
                                BaseStockFragment contentFragment = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                                if (contentFragment == null) {
                                    StockDetailFragment.this.refreshStockViews();
                                } else {
                                    contentFragment.showItem(selectedItem);
                                    contentFragment.onRefresh();
                                }
                            } else {
                                fullFragment.showItem(selectedItem);
                                fullFragment.onRefresh();
                            }

                        }
                    });
                    StockDetailFragment.this.refreshRightMenu();
                    // The check stops repeated replies from registering the push listener more
                    // than once, which would merge each push twice.
                    if (!NetworkManager.getInstance().containsPushListener(StockDetailFragment.this.telegramPushListener)) {
                        NetworkManager.getInstance().addPushListener(StockDetailFragment.this.telegramPushListener);
                    }

                    PublishTelegram telegram = PublishTelegram.getInstance();
                    // Subscribes to pushes for selectedItem's code on the non-push service type
                    // that getExchangeServiceType returns for false.
                    telegram.sendStocksByList(telegram.getExchangeServiceType(selectedItem.code, false), selectedItem.code);
                } else {
                    // A non-zero result or error code shows response.message in a dialog through
                    // message 4.
                    Message message = new Message();
                    message.what = 4;
                    message.obj = response.message;
                    StockDetailFragment.this.uiHandler.sendMessage(message);
                }

                StockDetailFragment.this.functionHost.dismissProgressDialog();
                // Message 8 is sent after every reply, success or failure. It does nothing unless
                // openTechDiagramOnStart is still set.
                StockDetailFragment.this.uiHandler.sendEmptyMessageDelayed(8, 0L);
            }

            @Override
            public void onDisconnect() {
                StockDetailFragment.this.functionHost.dismissProgressDialog();
            }
        };
        PublishTelegram.getInstance();
        // The id is stored after the send returns, and quoteListener compares each reply against
        // it.
        this.telegramRequestId = PublishTelegram.getInstance().sendRdxGetQuery(query, this.quoteListener);
    }

    /**
     * Attaches the page listeners to the tab strips, restores the pages saved in onPause, and
     * moves the card pager to the current stock. The overlay is set up when the plugin's
     * stockService reports isActiveBack.
     */
    @Override
    public void onResume() {
        super.onResume();
        FingerprintHelper.getInstance().setEnabled(true);
        this.tabs1.setOnPageChangeListener(this.firstPageListener);
        this.tabs2.setOnPageChangeListener(this.secondPageListener);
        this.tabs3.setOnPageChangeListener(this.thirdPageListener);
        this.tabs4.setOnPageChangeListener(this.fourthPageListener);
        this.listTabs.setOnPageChangeListener(this.listPageListener);
        this.viewPager1.setCurrentItem(this.savedPage1);
        this.viewPager2.setCurrentItem(this.savedPage2);
        this.viewPager3.setCurrentItem(this.savedPage3);
        this.viewPager4.setCurrentItem(this.savedPage4);
        // setCurrentItem on the card pager can fire listPageListener, which makes the same index
        // current again.
        this.listViewPager.setCurrentItem(this.currentIndex);
        if (PluginRegistry.stockService.isActiveBack()) {
            this.setupOverlayWindow();
        }

    }

    /**
     * Only the two menu flags are saved. onCreate reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsClickName", this.isTitleMenuOpen);
        outState.putBoolean("IsMenuOpen", this.isMenuOpen);
    }

    /**
     * Saves each area's page so onResume can restore it after the pages are rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.savedPage1 = this.viewPager1.getCurrentItem();
        this.savedPage2 = this.viewPager2.getCurrentItem();
        this.savedPage3 = this.viewPager3.getCurrentItem();
        this.savedPage4 = this.viewPager4.getCurrentItem();
    }

    /**
     * The overlay image is drawn at alpha 120 out of 255. Gravity 53 is Gravity.TOP combined with
     * Gravity.RIGHT (48 + 5), with a y offset of 960 pixels. A tap opens a session for the stock
     * now shown.
     */
    @Override
    protected void setupOverlayViews() {
        this.overlayImage.setImageResource(DrawableRes.tendy_info);
        this.overlayImage.setAlpha(120);
        this.overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex).code;
                PluginRegistry.actionHandler.openSession(StockDetailFragment.this.activity, 1, code);
            }
        });
        this.overlayParams.gravity = 53;
        this.overlayParams.y = 960;
    }

    /**
     * Called with a Record carrying a count and a service name. Only a count of 0 acts. The name
     * of the current stock's push service type triggers the quote query. The name of its other
     * service type resends the push subscription for that stock.
     */
    @Override
    protected void onDataReceived(Record status) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        if (status.count == 0) {
            STKItem item = this.stockItems.get(this.currentIndex);
            if (status.name.equals(telegram.getExchangeServiceType(item.code, true))) {
                // Handles openMenuOnStart the same way as onCreateView and onActivityCreated, so
                // only the first query covers all stocks.
                if (this.openMenuOnStart) {
                    this.subscribeQuotes(true);
                    this.openMenuOnStart = false;
                } else {
                    this.subscribeQuotes(false);
                }
            } else if (status.name.equals(telegram.getExchangeServiceType(item.code, false))) {
                telegram.sendStocksByList(telegram.getExchangeServiceType(item.code, false), item.code);
            }
        }
    }

    /**
     * Adds the top fragment under its class name as tag, or reuses the one found by that tag after
     * recreation. It then builds the area pages, restores the saved pages and queries quotes.
     * onCreateView may already have sent a query, and the reply to the earlier one is then ignored
     * by id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = new Bundle();
        arguments.putSerializable("stkItem", this.stockItems);
        arguments.putInt("currentPosition", this.currentIndex);
        // Passes the "Custom" config flag on to the top fragment as an explicit true or false.
        if (this.configBundle.getBoolean("Custom")) {
            arguments.putBoolean("Custom", true);
        } else {
            arguments.putBoolean("Custom", false);
        }

        BaseStockFragment existing = (BaseStockFragment) this.getChildFragmentManager().findFragmentByTag(StockDetailTopFragment.class.getName());
        this.topFragment = existing;
        if (existing == null) {
            this.topFragment = new StockDetailTopFragment();
            this.topFragment.setArguments(arguments);
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            BaseStockFragment top = this.topFragment;
            transaction.add(ViewIds.layout_top, top, top.getClass().getName()).commit();
        } else {
            Fragment.instantiate(this.activity, existing.getClass().getName(), arguments);
        }

        this.loadFunctionLists();
        if (!this.pager1Fragments.isEmpty()) {
            this.viewPager1.setCurrentItem(this.savedPage1);
        }

        if (!this.pager2Fragments.isEmpty()) {
            this.viewPager2.setCurrentItem(this.savedPage2);
        }

        if (!this.pager3Fragments.isEmpty()) {
            this.viewPager3.setCurrentItem(this.savedPage3);
        }

        if (!this.pager4Fragments.isEmpty()) {
            this.viewPager4.setCurrentItem(this.savedPage4);
        }

        if (this.openMenuOnStart) {
            this.subscribeQuotes(true);
            this.openMenuOnStart = false;
        } else {
            this.subscribeQuotes(false);
        }
    }

    /**
     * Child pages use request codes as commands. 100 to 104 open or close page views, 105 to 107
     * change the stock, 108 to 111 sync pagers and pages, and 112 and 113 close and open the stock
     * chooser. For some codes the result code carries an area or an index.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: resultCode is the area, 1 to 4. That area's page shown now is highlighted in the
        // menu and opened in the content view.
        if (requestCode == 100) {
            if (resultCode == 1) {
                this.selectedFunction = this.area1Functions[this.viewPager1.getCurrentItem()];
                this.uiHandler.sendEmptyMessage(6);
                this.openViewPage("ViewPage", 1, this.viewPager1.getCurrentItem());
            } else if (resultCode == 2) {
                this.selectedFunction = this.area2Functions[this.viewPager2.getCurrentItem()];
                this.uiHandler.sendEmptyMessage(6);
                this.openViewPage("ViewPage", 2, this.viewPager2.getCurrentItem());
            } else if (resultCode == 3) {
                this.selectedFunction = this.area3Functions[this.viewPager3.getCurrentItem()];
                this.uiHandler.sendEmptyMessage(6);
                this.openViewPage("ViewPage", 3, this.viewPager3.getCurrentItem());
            } else if (resultCode == 4) {
                this.selectedFunction = this.area4Functions[this.viewPager4.getCurrentItem()];
                this.uiHandler.sendEmptyMessage(6);
                this.openViewPage("ViewPage", 4, this.viewPager4.getCurrentItem());
            }
        } else if (requestCode == 101) {
            this.getChildFragmentManager().popBackStack();
            this.contentLayout.setVisibility(4);
            this.scrollView.setVisibility(0);
            this.refreshStockViews();
        } else if (requestCode == 102) {
            int area = data.getIntExtra("Area", 0);
            boolean scrollStatus = data.getBooleanExtra("ScrollStatus", true);
            if (area == 1) {
                this.viewPager1.setPagingEnabled(scrollStatus);
            } else if (area == 2) {
                this.viewPager2.setPagingEnabled(scrollStatus);
            } else if (area == 3) {
                this.viewPager3.setPagingEnabled(scrollStatus);
            } else if (area == 4) {
                this.viewPager4.setPagingEnabled(scrollStatus);
            }
        } else if (requestCode == 103) {
            this.openFunctionFragment("TechniqueDiagram", 0, 0, ViewIds.layout_full_content);
        } else if (requestCode == 104) {
            this.fullContentLayout.setVisibility(4);
            BaseStockFragment contentFragment = (BaseStockFragment) this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
            if (contentFragment == null) {
                this.selectedFunction = null;
                this.uiHandler.sendEmptyMessage(6);
                this.refreshStockViews();
                this.contentLayout.setVisibility(4);
                this.scrollView.setVisibility(0);
            } else {
                contentFragment.showItem(this.stockItems.get(this.currentIndex));
                contentFragment.onRefresh();
                this.contentLayout.setVisibility(0);
            }

            this.getChildFragmentManager().popBackStack();
        } else if (requestCode == 105) {
            this.selectNextStock();
        } else if (requestCode == 106) {
            this.selectPreviousStock();
        } else if (requestCode == 107) {
            // 107: resultCode is the new stock index. The same index does nothing.
            if (this.currentIndex != resultCode) {
                this.currentIndex = resultCode;
                this.showSelectedStock();
            }
        } else if (requestCode == 108) {
            // 108: the host's bottom menu was closed, so the bottom bar is shown again.
            this.isMenuOpen = false;
            this.contentView.findViewById(ViewIds.layout_bottom).setVisibility(0);
        } else if (requestCode == 109) {
            // 109: moves an area's pager to the page the page view ended on. notifyDataSetChanged
            // then rebuilds the pages, because the adapter returns POSITION_NONE.
            if (data.hasExtra("Area") && data.hasExtra("ViewPagerPosition")) {
                int area = data.getIntExtra("Area", 0);
                int pagePosition = data.getIntExtra("ViewPagerPosition", 0);
                if (area == 1) {
                    this.viewPager1.setCurrentItem(pagePosition);
                    this.pager1Adapter.notifyDataSetChanged();
                } else if (area == 2) {
                    this.viewPager2.setCurrentItem(pagePosition);
                    this.pager2Adapter.notifyDataSetChanged();
                } else if (area == 3) {
                    this.viewPager3.setCurrentItem(pagePosition);
                    this.pager3Adapter.notifyDataSetChanged();
                } else if (area == 4) {
                    this.viewPager4.setCurrentItem(pagePosition);
                    this.pager4Adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 110) {
            // 110: while the content or full view is shown, every page of every area gets the
            // result as request 11, and so does the content fragment while full screen is shown.
            if (this.contentLayout.getVisibility() == 0 || this.fullContentLayout.getVisibility() == 0) {
                if (!this.pager1Fragments.isEmpty()) {
                    for (MainView view : this.pager1Fragments) {
                        view.createFragment().onActivityResult(11, resultCode, data);
                    }
                }

                if (!this.pager2Fragments.isEmpty()) {
                    for (MainView view : this.pager2Fragments) {
                        view.createFragment().onActivityResult(11, resultCode, data);
                    }
                }

                if (!this.pager3Fragments.isEmpty()) {
                    for (MainView view : this.pager3Fragments) {
                        view.createFragment().onActivityResult(11, resultCode, data);
                    }
                }

                if (!this.pager4Fragments.isEmpty()) {
                    for (MainView view : this.pager4Fragments) {
                        view.createFragment().onActivityResult(11, resultCode, data);
                    }
                }
            }

            if (this.fullContentLayout.getVisibility() == 0) {
                Fragment fragment = (BaseStockFragment) this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                if (fragment != null) {
                    fragment.onActivityResult(11, resultCode, data);
                }
            }
        } else if (requestCode == 111) {
            STKItem item = this.stockItems.get(this.currentIndex);
            // 111: refreshes area 3's shown page only when resultCode is 3 and the reported
            // FunctionCode equals that page's code.
            if (resultCode == 3 && data.getStringExtra("FunctionCode").equals(this.area3Functions[this.viewPager3.getCurrentItem()]) && this.pager3Adapter.currentFragment != null) {
                this.pager3Adapter.currentFragment.showItem(item);
                this.pager3Adapter.currentFragment.onRefresh();
            }
        } else if (requestCode == 112) {
            // 112: closes the chooser. With "Custom" it hides the tab scroller and restores the
            // down arrow and the white text (-1). Otherwise the popup's dismiss listener does
            // that.
            if (this.isTitleMenuOpen) {
                this.isTitleMenuOpen = !this.isTitleMenuOpen;
                if (this.configBundle.getBoolean("Custom")) {
                    this.tabScrollView.setVisibility(8);
                    this.titleText.setCompoundDrawables(null, null, this.moreDownDrawable, null);
                    this.titleText.setTextColor(-1);
                } else {
                    this.stockListPopup.dismiss();
                }
            }
        } else if (requestCode == 113) {
            if (!this.isTitleMenuOpen) {
                this.isTitleMenuOpen = !this.isTitleMenuOpen;
                this.titleText.setTextColor(-16732417);
                this.titleText.setCompoundDrawables(null, null, this.moreUpDrawable, null);
                if (this.configBundle.getBoolean("Custom")) {
                    // Scrolls so the current stock's card, a quarter of the screen wide, starts at
                    // the left edge. Index 5 on a 1080-pixel screen gives x = 1350.
                    this.tabScrollView.scrollTo((int) (this.currentIndex * DisplayUtil.getScreenWidth(this.activity) / 4.0F), 0);
                    this.tabScrollView.setVisibility(0);
                } else {
                    this.stockListView.setSelection(this.currentIndex);
                    this.stockListPopup.showAsDropDown(this.actionBarView, 0, 0);
                    // The popup is resized to a third of the screen width, with -2, which is
                    // WRAP_CONTENT, as its height.
                    this.stockListPopup.update((int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F), -2);
                }
            }
        }

    }

    /**
     * compositeKey is set here, before onCreateView reads the composite data under it. Only a
     * STOCK_DETAIL event registers configBundle as that data, and onDestroy removes it under the
     * same condition.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.compositeKey = this.hashCode();
        if (this.configBundle.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
            StockAppUtils.addCompositeItem(this.compositeKey, this.configBundle);
        }

        if (this.configBundle.getBoolean("isLongClickTechDiagram", false)) {
            this.openTechDiagramOnStart = true;
        }

    }

    /**
     * Reads the start flags and the property tables, restores the saved menu flags, and loads the
     * arrow drawables. setCompoundDrawables draws a drawable at its bounds, so each arrow gets 15
     * by 10 dp bounds here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.openMenuOnStart = this.configBundle.getBoolean("isCMENU1");
        this.layoutProperties = AppConfigHelper.loadLayoutProperties(this.activity);
        this.stringProperties = AppConfigHelper.loadStringProperties(this.activity);
        String[] functions = this.stringProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS", "").split(",");
        this.defaultFunctionSet = new HashSet<String>();
        if (functions.length > 0) {
            Collections.addAll(this.defaultFunctionSet, functions);
        }

        if (savedInstanceState != null) {
            this.isTitleMenuOpen = savedInstanceState.getBoolean("IsClickName");
            this.isMenuOpen = savedInstanceState.getBoolean("IsMenuOpen");
        }

        this.moreUpDrawable = this.getResources().getDrawable(DrawableRes.btn_more_up_v3);
        this.moreUpDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15), DisplayUtil.dpToPx(this.activity, 10));
        this.moreUpPressedDrawable = this.getResources().getDrawable(DrawableRes.btn_more_up_v3_p);
        this.moreUpPressedDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15), DisplayUtil.dpToPx(this.activity, 10));
        this.moreDownDrawable = this.getResources().getDrawable(DrawableRes.btn_more_down_v3);
        this.moreDownDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15), DisplayUtil.dpToPx(this.activity, 10));
    }

    /**
     * Reads the shared stock list, builds the action bar, the pagers, the chooser and the side
     * menu, and restores which view was shown. The order matters: updateTitleText needs titleText
     * and stockItems, and setupStockListPopup needs actionBarView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        this.tallChartHeight = DisplayUtil.dpToPx(this.activity, 30) * 21 + 20;
        Bundle composite = StockAppUtils.getCompositeData(this.compositeKey);
        this.stockItems = composite.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
        this.currentIndex = composite.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
        this.codeIndexMap = composite.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);
        // Whenever the child back stack changes, the full-screen fragment, or else the content
        // fragment, is given the current stock and refreshed.
        this.backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BaseStockFragment fullFragment = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_full_content);
                if (fullFragment != null) {
                    fullFragment.showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                    fullFragment.onRefresh();
                } else {
                    BaseStockFragment contentFragment = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                    if (contentFragment != null) {
                        contentFragment.showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                        contentFragment.onRefresh();
                    }
                }

            }
        };
        this.getChildFragmentManager().addOnBackStackChangedListener(this.backStackListener);
        this.functionHost.setMenuEnabled(false);
        this.actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        this.getActionBar().setDisplayShowCustomEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);
        this.getActionBar().setBackgroundDrawable(null);
        this.getActionBar().setCustomView(this.actionBarView);
        this.backButton = (Button) this.actionBarView.findViewById(ViewIds.left);
        this.backButton.setBackgroundResource(DrawableRes.btn_back_2);
        // Does the same as the back key in onKeyDown, except that it never closes the side menu
        // first.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StockDetailFragment.this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    if (StockDetailFragment.this.fullContentLayout.getVisibility() == 0) {
                        // The full-screen fragment gets a back key first (keyCode 4,
                        // KEYCODE_BACK). If it handles the key, nothing else happens.
                        if (((BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_full_content)).onKeyDown(4, new KeyEvent(0, 0))) {
                            return;
                        }
                        BaseStockFragment contentFragment = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                        // The first branch runs when a content fragment exists and does not handle
                        // the key. The else branch runs when there is no content fragment or when
                        // the content fragment handled the key, and it returns to the scroll view.
                        if (contentFragment != null && !contentFragment.onKeyDown(4, new KeyEvent(0, 0))) {
                            StockDetailFragment.this.fullContentLayout.setVisibility(4);
                            BaseStockFragment currentContent = (BaseStockFragment) StockDetailFragment.this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                            if (currentContent == null) {
                                StockDetailFragment.this.selectedFunction = null;
                                StockDetailFragment.this.rightMenuAdapter.notifyDataSetChanged();
                                StockDetailFragment.this.refreshStockViews();
                                StockDetailFragment.this.contentLayout.setVisibility(4);
                                StockDetailFragment.this.scrollView.setVisibility(0);
                            } else {
                                currentContent.showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                                currentContent.onRefresh();
                                StockDetailFragment.this.contentLayout.setVisibility(0);
                            }

                            StockDetailFragment.this.getChildFragmentManager().popBackStack();
                        } else {
                            StockDetailFragment.this.fullContentLayout.setVisibility(4);
                            StockDetailFragment.this.selectedFunction = null;
                            StockDetailFragment.this.rightMenuAdapter.notifyDataSetChanged();
                            StockDetailFragment.this.getChildFragmentManager().popBackStack();
                            StockDetailFragment.this.refreshStockViews();
                            StockDetailFragment.this.contentLayout.setVisibility(4);
                            StockDetailFragment.this.scrollView.setVisibility(0);
                        }
                    } else {
                        StockDetailFragment.this.selectedFunction = null;
                        StockDetailFragment.this.rightMenuAdapter.notifyDataSetChanged();
                        StockDetailFragment.this.getChildFragmentManager().popBackStack();
                        StockDetailFragment.this.refreshStockViews();
                        StockDetailFragment.this.contentLayout.setVisibility(4);
                        StockDetailFragment.this.scrollView.setVisibility(0);
                    }
                } else if (StockDetailFragment.this.getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    StockDetailFragment.this.sendEventManagerEvent("Menu", bundle);
                } else {
                    StockDetailFragment.this.getFragmentManager().popBackStack();
                }

            }
        });
        this.titleText = (TextView) this.actionBarView.findViewById(ViewIds.text);
        this.titleText.setTextSize(0, (float) this.activity.getResources().getDimensionPixelSize(DimenRes.actionbar_title_name_text_size));
        // The arrow and clicks on the title are enabled only when there is more than one stock to
        // choose from.
        if (this.stockItems.size() > 1) {
            this.titleText.setCompoundDrawables(null, null, this.moreDownDrawable, null);
            this.titleText.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.activity, 10));
            this.titleText.setEnabled(true);
        } else {
            this.titleText.setCompoundDrawables(null, null, null, null);
            this.titleText.setEnabled(false);
        }

        this.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling shows or hides the card pager and its tabs, and sets the arrow, the
                // text colour and the back button image to match.
                StockDetailFragment.this.isTitleMenuOpen = !StockDetailFragment.this.isTitleMenuOpen;
                if (StockDetailFragment.this.isTitleMenuOpen) {
                    StockDetailFragment.this.titleText.setTextColor(-16732417);
                    StockDetailFragment.this.titleText.setCompoundDrawables(null, null, StockDetailFragment.this.moreUpPressedDrawable, null);
                    StockDetailFragment.this.backButton.setBackgroundResource(DrawableRes.btn_back_2_p);
                    StockDetailFragment.this.listViewPager.setVisibility(0);
                    StockDetailFragment.this.listTabs.setVisibility(0);
                } else {
                    StockDetailFragment.this.backButton.setBackgroundResource(DrawableRes.btn_back_2);
                    StockDetailFragment.this.titleText.setCompoundDrawables(null, null, StockDetailFragment.this.moreDownDrawable, null);
                    StockDetailFragment.this.titleText.setTextColor(-1);
                    StockDetailFragment.this.listViewPager.setVisibility(8);
                    StockDetailFragment.this.listTabs.setVisibility(8);
                }

            }
        });
        this.menuButton = (Button) this.actionBarView.findViewById(ViewIds.right);
        this.menuButton.setVisibility(0);
        this.menuButton.setBackgroundResource(DrawableRes.btn_actionbar_menu);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                STKItem item = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex);
                // The menu opens only when getRightMenuCodes has codes for this stock. Otherwise
                // the FUNCTION_NOT_SUPPORT_2 text is shown as a toast.
                if (StockAppUtils.getRightMenuCodes(StockDetailFragment.this.activity, item.marketType, item.type, item.code) == null) {
                    ToastUtil.showMessage(StockDetailFragment.this.activity, StockDetailFragment.this.layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
                } else if (((MenuView) StockDetailFragment.this.functionHost.getTitleView()).isMenuShowing()) {
                    ((MenuView) StockDetailFragment.this.functionHost.getTitleView()).closeMenu();
                } else {
                    ((MenuView) StockDetailFragment.this.functionHost.getTitleView()).showMenu();
                }

            }
        });
        this.contentView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_v3, container, false);
        this.scrollView = (ObservableScrollView) this.contentView.findViewById(ViewIds.layout_body);
        this.scrollView.setScrollViewListener(this.scrollListener);
        this.tabScrollView = (HorizontalScrollView) this.contentView.findViewById(ViewIds.layout_top_item);
        this.tabScrollView.setBackgroundColor(SkinUtility.getColor(ThemeColor.TOP_ITEM_BACKGROUND));
        this.stockCardView = (StockCardView) this.contentView.findViewById(ViewIds.stock_card_view);
        this.stockCardView.setStkItem(this.stockItems);
        this.stockCardView.setTextSizeName(DisplayUtil.dpToPx(this.activity, 14));
        this.stockCardView.setTextSizePrice(DisplayUtil.dpToPx(this.activity, 18));
        this.stockCardView.setCardWidth((int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F));
        // Picking a card updates the composite data, the title and the menu, toggles the title
        // chooser with performClick, and queries quotes. openMenuOnStart is handled as in the
        // other query paths.
        this.stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                if (StockDetailFragment.this.currentIndex != position) {
                    StockDetailFragment.this.currentIndex = position;
                    Bundle bundle = StockAppUtils.getCompositeData(StockDetailFragment.this.compositeKey);
                    bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, StockDetailFragment.this.currentIndex);
                    STKItem item = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex);
                    bundle.putParcelable(PrefKeys.COMPOSITE_ITEM, item);
                    StockDetailFragment.this.updateTitleText();
                    StockDetailFragment.this.stockListAdapter.notifyDataSetChanged();
                    StockDetailFragment.this.refreshStockInfoAsync();
                    StockDetailFragment.this.titleText.performClick();
                    if (StockDetailFragment.this.openMenuOnStart) {
                        StockDetailFragment.this.subscribeQuotes(true);
                        StockDetailFragment.this.openMenuOnStart = false;
                    } else {
                        StockDetailFragment.this.subscribeQuotes(false);
                    }

                }
            }
        });
        this.contentLayout = this.contentView.findViewById(ViewIds.layout_content);
        this.fullContentLayout = this.contentView.findViewById(ViewIds.layout_full_content);
        this.viewPager1 = (DratetoViewPager) this.contentView.findViewById(ViewIds.viewpager1);
        this.tabs1 = (SlidingTabLayout) this.contentView.findViewById(ViewIds.tabs1);
        this.tabs1.setIsFillScreen(true);
        this.tabs1.setTabViewTextSize(DisplayUtil.dpToPx(this.activity, 14));
        this.viewPager2 = (DratetoViewPager) this.contentView.findViewById(ViewIds.viewpager2);
        this.tabs2 = (SlidingTabLayout) this.contentView.findViewById(ViewIds.tabs2);
        this.tabs2.setIsFillScreen(true);
        this.tabs2.setTabViewTextSize(DisplayUtil.dpToPx(this.activity, 14));
        this.viewPager3 = (DratetoViewPager) this.contentView.findViewById(ViewIds.viewpager3);
        this.tabs3 = (SlidingTabLayout) this.contentView.findViewById(ViewIds.tabs3);
        this.tabs3.setIsFillScreen(true);
        this.tabs3.setTabViewTextSize(DisplayUtil.dpToPx(this.activity, 14));
        this.viewPager4 = (DratetoViewPager) this.contentView.findViewById(ViewIds.viewpager4);
        this.tabs4 = (SlidingTabLayout) this.contentView.findViewById(ViewIds.tabs4);
        this.tabs4.setIsFillScreen(true);
        this.tabs4.setTabViewTextSize(DisplayUtil.dpToPx(this.activity, 14));
        this.listViewPager = (DratetoViewPager) this.contentView.findViewById(ViewIds.viewpager_list);
        this.listTabs = (SlidingTabLayout) this.contentView.findViewById(ViewIds.tabs_list);
        this.listTabs.setTabViewTextSize(DisplayUtil.dpToPx(this.activity, 16));
        if (this.cardPagerAdapter == null) {
            this.cardPagerAdapter = new StockCardPagerAdapter();
        }

        this.listViewPager.setAdapter(this.cardPagerAdapter);
        this.listTabs.setViewPager(this.listViewPager);
        this.pagerSlots.clear();

        // Four null slots, one for each area.
        for (int index = 0; index < 4; ++index) {
            this.pagerSlots.add(null);
        }

        View topLayout = this.contentView.findViewById(ViewIds.layout_top);
        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        topParams.height = DisplayUtil.dpToPx(this.activity, 72);
        topLayout.setLayoutParams(topParams);
        View line = this.contentView.findViewById(ViewIds.line);
        ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
        lineParams.height = DisplayUtil.dpToPx(this.activity, 1);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(SkinUtility.getColor(ThemeColor.SEPARATOR));
        ViewGroup.MarginLayoutParams listTabsParams = (ViewGroup.MarginLayoutParams) this.listTabs.getLayoutParams();
        listTabsParams.height = DisplayUtil.dpToPx(this.activity, 36);
        this.listTabs.setLayoutParams(listTabsParams);
        ViewGroup.MarginLayoutParams listPagerParams = (ViewGroup.MarginLayoutParams) this.listViewPager.getLayoutParams();
        listPagerParams.height = DisplayUtil.dpToPx(this.activity, 36);
        this.listViewPager.setLayoutParams(listPagerParams);
        this.moreTextView = (TextView) this.contentView.findViewById(ViewIds.text_more);
        this.moreTextView.setTextColor(SkinUtility.getColor(ThemeColor.MORE_TEXT));
        this.moreTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, 14));
        this.moreTextView.setBackgroundColor(SkinUtility.getColor(ThemeColor.MORE_BACKGROUND));
        this.moreTextView.setText(this.layoutProperties.getProperty("MORE"));
        // The "more" link gets a click handler only for product type 100002. It opens the F10 list
        // full screen.
        if (CommonInfo.productType == 100002) {
            this.moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockDetailFragment.this.openFunctionFragment("FullOpen_F10", 0, 0, ViewIds.layout_full_content);
                }
            });
        }
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        // Restores the bottom menu state: while the host's bottom menu is shown, this screen's
        // bottom bar is gone.
        this.contentView.findViewById(ViewIds.layout_bottom).setVisibility(this.isMenuOpen ? 8 : 0);
        this.functionHost.setBottomMenuVisible(this.isMenuOpen);
        this.bottomMenuButton = (Button) this.contentView.findViewById(ViewIds.layout_bottom_menu);
        // Opening the bottom menu hides the bottom bar. Request code 108 shows it again.
        this.bottomMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockDetailFragment.this.isMenuOpen = true;
                StockDetailFragment.this.contentView.findViewById(ViewIds.layout_bottom).setVisibility(8);
                StockDetailFragment.this.functionHost.setBottomMenuVisible(true);
            }
        });
        this.shareButton = (Button) this.contentView.findViewById(ViewIds.layout_bottom_share);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share image is the screenshot that saveViewScreenshot stored under the name
                // "screenshot". If saving fails, the SCREENSHOT_FAIL alert is shown instead.
                if (true == StockAppUtils.saveViewScreenshot(StockDetailFragment.this.contentView, "screenshot")) {
                    StockAppUtils.shareImage(StockDetailFragment.this.activity, StockDetailFragment.this.layoutProperties.getProperty("SHARE_DIALOG_TITLE"), "screenshot");
                } else {
                    DialogHelper.createAlertDialog(StockDetailFragment.this.activity, StockDetailFragment.this.layoutProperties.getProperty("SCREENSHOT_FAIL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, false).show();
                }

            }
        });
        this.addButton = (Button) this.contentView.findViewById(ViewIds.layout_bottom_add);
        this.pinButton = (Button) this.contentView.findViewById(ViewIds.layout_bottom_pin);
        this.updateTitleText();
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.showDetailPopup(StockDetailFragment.this.activity, StockDetailFragment.this.functionHost, StockDetailFragment.this.configBundle, StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex), false);
            }
        });
        this.stockListView = new ListView(this.activity);
        this.stockListView.setPadding(DisplayUtil.dpToPx(this.activity, 5), 0, DisplayUtil.dpToPx(this.activity, 5), 0);
        // -16777216 is opaque black for the dividers. Cache colour hint 0 is transparent.
        this.stockListView.setDivider(new ColorDrawable(-16777216));
        this.stockListView.setDividerHeight(DisplayUtil.dpToPx(this.activity, 1));
        this.stockListView.setCacheColorHint(0);
        this.stockListView.setSelection(this.currentIndex);
        this.stockListView.setOnItemClickListener(this.stockListClickListener);
        this.stockListAdapter = new StockListAdapter();
        this.stockListView.setAdapter(this.stockListAdapter);
        // Called before stockListPopup exists. It only sets up the side menu and does not use the
        // popup.
        this.setupStockListPopup();
        this.stockListPopup = new PopupWindow(this.stockListView);
        this.stockListPopup.setFocusable(true);
        this.stockListPopup.setOutsideTouchable(false);
        // Any dismiss, including a touch outside or a pick in the list, resets the chooser flag,
        // the arrow and the white text.
        this.stockListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StockDetailFragment.this.isTitleMenuOpen = false;
                StockDetailFragment.this.titleText.setCompoundDrawables(null, null, StockDetailFragment.this.moreDownDrawable, null);
                StockDetailFragment.this.titleText.setTextColor(-1);
            }
        });
        ColorDrawable popupBackground = new ColorDrawable(-263172016);
        this.stockListPopup.setBackgroundDrawable(popupBackground);
        // Each area's listener gives the newly selected page the current stock and refreshes it.
        // onResume attaches these listeners to the tab strips.
        this.firstPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!StockDetailFragment.this.pager1Fragments.isEmpty()) {
                    StockDetailFragment.this.pager1Fragments.get(position).showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                    StockDetailFragment.this.pager1Fragments.get(position).onRefresh();
                }

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        };
        this.secondPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!StockDetailFragment.this.pager2Fragments.isEmpty()) {
                    StockDetailFragment.this.pager2Fragments.get(position).showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                    StockDetailFragment.this.pager2Fragments.get(position).onRefresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        };
        this.thirdPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!StockDetailFragment.this.pager3Fragments.isEmpty()) {
                    StockDetailFragment.this.pager3Fragments.get(position).showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                    StockDetailFragment.this.pager3Fragments.get(position).onRefresh();
                }

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        };
        this.fourthPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!StockDetailFragment.this.pager4Fragments.isEmpty()) {
                    StockDetailFragment.this.pager4Fragments.get(position).showItem(StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex));
                    StockDetailFragment.this.pager4Fragments.get(position).onRefresh();
                }

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        };
        // Swiping the card pager makes the swiped stock current and updates the composite data,
        // the title, the chooser and the menu. Unlike showSelectedStock, it sends no quote query.
        this.listPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                StockDetailFragment.this.currentIndex = position;
                Bundle bundle = StockAppUtils.getCompositeData(StockDetailFragment.this.compositeKey);
                bundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, StockDetailFragment.this.currentIndex);
                STKItem item = StockDetailFragment.this.stockItems.get(StockDetailFragment.this.currentIndex);
                bundle.putParcelable(PrefKeys.COMPOSITE_ITEM, item);
                StockDetailFragment.this.updateTitleText();
                StockDetailFragment.this.stockListAdapter.notifyDataSetChanged();
                StockDetailFragment.this.refreshStockInfoAsync();
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        };
        // After recreation the child fragments already sit in their containers, so the visible
        // view is chosen from whichever container is filled: full screen first, then content, then
        // the scroll view.
        if (this.getChildFragmentManager().findFragmentById(ViewIds.layout_full_content) == null) {
            this.fullContentLayout.setVisibility(4);
            if (this.getChildFragmentManager().findFragmentById(ViewIds.layout_content) == null) {
                this.contentLayout.setVisibility(4);
                this.scrollView.setVisibility(0);
            } else {
                this.contentLayout.setVisibility(0);
                this.scrollView.setVisibility(4);
            }
        } else {
            this.fullContentLayout.setVisibility(0);
            this.contentLayout.setVisibility(4);
            this.scrollView.setVisibility(4);
        }

        // Reopens the chooser saved in onSaveInstanceState. The "Custom" config uses the tab
        // scroller, and the default uses the popup under the action bar.
        if (this.isTitleMenuOpen) {
            this.titleText.setTextColor(-16732417);
            this.titleText.setCompoundDrawables(null, null, this.moreUpDrawable, null);
            if (this.configBundle.getBoolean("Custom")) {
                this.tabScrollView.setVisibility(0);
            } else {
                this.stockListView.setSelection(this.currentIndex);
                this.stockListPopup.showAsDropDown(this.actionBarView, 0, 0);
                this.stockListPopup.update((int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F), -2);
            }
        }

        // The quote is only queried here if the push channel for the current stock is already
        // connected. Otherwise onDataReceived sends it when the connection comes up.
        if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServiceType(this.stockItems.get(this.currentIndex).code, true))) {
            if (this.openMenuOnStart) {
                this.subscribeQuotes(true);
                this.openMenuOnStart = false;
            } else {
                this.subscribeQuotes(false);
            }
        }

        return this.contentView;
    }

    /**
     * Hides the host's bottom menu and drops pending uiHandler messages, so no message reaches
     * views that are gone. It unregisters the push and back stack listeners and resets the static
     * ConfigStrings fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.functionHost.setBottomMenuVisible(false);
        this.uiHandler.removeCallbacksAndMessages(null);
        NetworkManager.getInstance().removePushListener(this.telegramPushListener);
        this.getChildFragmentManager().removeOnBackStackChangedListener(this.backStackListener);
        ConfigStrings.appName = null;
        ConfigStrings.appVersion = null;
        ConfigStrings.appKey = null;
        ConfigStrings.debugEnabled = false;
        ConfigStrings.appUrl = null;
    }

    /**
     * Removes the composite data only when onAttach added it, using the same STOCK_DETAIL check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.configBundle.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
            StockAppUtils.removeCompositeData(this.compositeKey);
        }

    }

    /**
     * Handles only keyCode 4, KEYCODE_BACK, and always consumes it. The order is: close the side
     * menu, then unwind the full-screen or content page, then leave through the outer back stack
     * or the "Menu" event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (((MenuView) this.functionHost.getTitleView()).isMenuShowing()) {
                ((MenuView) this.functionHost.getTitleView()).closeMenu();
            } else if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (this.fullContentLayout.getVisibility() == 0) {
                    // The cast expects a BaseStockFragment in layout_full_content whenever that
                    // layout is visible.
                    if (((BaseStockFragment) this.getChildFragmentManager().findFragmentById(ViewIds.layout_full_content)).onKeyDown(keyCode, event)) {
                        return true;
                    }

                    this.fullContentLayout.setVisibility(4);
                    BaseStockFragment contentFragment = (BaseStockFragment) this.getChildFragmentManager().findFragmentById(ViewIds.layout_content);
                    if (contentFragment == null) {
                        this.selectedFunction = null;
                        this.rightMenuAdapter.notifyDataSetChanged();
                        this.refreshStockViews();
                        this.contentLayout.setVisibility(4);
                        this.scrollView.setVisibility(0);
                    } else {
                        contentFragment.showItem(this.stockItems.get(this.currentIndex));
                        contentFragment.onRefresh();
                        this.contentLayout.setVisibility(0);
                    }

                    this.getChildFragmentManager().popBackStack();
                } else {
                    this.selectedFunction = null;
                    this.rightMenuAdapter.notifyDataSetChanged();
                    this.getChildFragmentManager().popBackStack();
                    this.refreshStockViews();
                    this.contentLayout.setVisibility(4);
                    this.scrollView.setVisibility(0);
                }
            } else if (this.getFragmentManager().getBackStackEntryCount() == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                this.sendEventManagerEvent("Menu", bundle);
            } else {
                this.getFragmentManager().popBackStack();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Turns the fingerprint helper off while the screen is stopped. onResume turns it back on.
     */
    @Override
    public void onStop() {
        super.onStop();
        FingerprintHelper.getInstance().setEnabled(false);
    }

    /**
     * Fragment pager over its own copy of a MainView list, with each tab titled from
     * layoutProperties. currentFragment follows the page that ViewPager marks as primary.
     */
    private class StockDetailPagerAdapter extends FragmentPagerAdapter {
        private BaseStockFragment currentFragment;
        private FragmentManager fragmentManager;
        private ArrayList<MainView> fragments;
        private String[] titles;

        public StockDetailPagerAdapter(FragmentManager manager, ArrayList<MainView> list, String[] titles) {
            super(manager);
            this.fragmentManager = manager;
            this.fragments = new ArrayList<MainView>();
            if (list != null) {
                for (MainView view : list) {
                    this.fragments.add(view);
                }
            }

            this.titles = titles;
        }

        /**
         * Removes the old page fragments from the fragment manager in one transaction before
         * swapping in the new list. Otherwise FragmentPagerAdapter would find the old fragments by
         * their tags and reuse them. commit only schedules the removal.
         */
        public void replaceFragments(ArrayList<MainView> list, String[] titles) {
            this.titles = titles;
            if (this.fragments != null) {
                // Drop the old pages so the pager creates the new ones
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                for (MainView view : this.fragments) {
                    transaction.remove(view.createFragment());
                }

                transaction.commit();
            }

            this.fragments.clear();
            this.fragments.addAll(list);
            this.currentFragment = null;
        }

        @Override
        public int getCount() {
            return this.fragments == null ? 0 : this.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes ViewPager drop
            // and recreate all pages.
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is read from key "Simple_" plus the function code, for example
            // "Simple_RTDiagram". A missing key gives "". titles must be at least as long as the
            // fragment list.
            return StockDetailFragment.this.layoutProperties.getProperty("Simple_" + this.titles[position], "");
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls setPrimaryItem for the page now shown. That page must be a
            // BaseStockFragment for the cast.
            super.setPrimaryItem(container, position, object);
            if (this.currentFragment != object) {
                this.currentFragment = (BaseStockFragment) object;
            }

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already attached, so a new list takes effect only after replaceFragments removes the
            // old fragments.
            return this.fragments == null ? null : this.fragments.get(position).createFragment();
        }
    }

    /**
     * Chooser rows show the stock name. The current stock is drawn in -256 (0xFFFFFF00, yellow),
     * and the other stocks in -1 (white).
     */
    private class StockListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            ArrayList<STKItem> list = StockDetailFragment.this.stockItems;
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            ArrayList<STKItem> list = StockDetailFragment.this.stockItems;
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockListViewHolder holder;
            View view;
            // Rows are inflated once and reused. The holder stored in the tag saves the lookup by
            // "TextName" for each row.
            if (convertView == null) {
                holder = new StockListViewHolder();
                view = StockDetailFragment.this.activity.getLayoutInflater().inflate(LayoutRes.list_stock_detail_popup, parent, false);
                holder.nameView = (DratetoTextView) view.findViewWithTag("TextName");
                holder.nameView.setTextSize(DisplayUtil.dpToPx(StockDetailFragment.this.activity, 16));
                holder.nameView.setGravity(17);
                holder.nameView.setStkItemKey("NAME");
                // -1 is MATCH_PARENT, so each row is as wide as the list and 48 dp tall.
                view.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(StockDetailFragment.this.activity, 48)));
                view.setTag(holder);
            } else {
                holder = (StockListViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.nameView.applyTextColor(position == StockDetailFragment.this.currentIndex ? -256 : -1, true);
            holder.nameView.setSTKItem((STKItem) this.getItem(position));
            holder.nameView.invalidate();
            return view;
        }
    }

    /**
     * Rows of the side menu: a label read from layoutProperties under the function code and an
     * icon from getFunctionIcon. The row of selectedFunction gets a coloured background, and every
     * other row gets 0, transparent.
     */
    private class RightMenuAdapter extends BaseAdapter {
        private String[] menuItems;

        public String[] getMenuItems() {
            return this.menuItems;
        }

        public void setMenuItems(String[] items) {
            this.menuItems = items;
        }

        @Override
        public int getCount() {
            return this.menuItems == null ? 0 : this.menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return this.menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = StockDetailFragment.this.activity.getLayoutInflater().inflate(LayoutRes.list_stock_detail_right_menu, parent, false);
                TextView textView = (TextView) convertView.findViewWithTag("Text");
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                textParams.leftMargin = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 10);
                textView.setLayoutParams(textParams);
                textView.setTextSize(0, DisplayUtil.dpToPx(StockDetailFragment.this.activity, 20));
                ImageView iconView = (ImageView) convertView.findViewById(ViewIds.icon);
                iconView.getLayoutParams().width = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 20);
                iconView.getLayoutParams().height = DisplayUtil.dpToPx(StockDetailFragment.this.activity, 20);
                iconView.setVisibility(View.VISIBLE);
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(StockDetailFragment.this.activity, 48)));
            }

            // Reloads the property tables if either is still null, so labels can be looked up even
            // when the adapter draws before onCreate has loaded them.
            if (StockDetailFragment.this.stringProperties == null || StockDetailFragment.this.layoutProperties == null) {
                StockDetailFragment.this.stringProperties = AppConfigHelper.loadStringProperties(StockDetailFragment.this.activity);
                StockDetailFragment.this.layoutProperties = AppConfigHelper.loadLayoutProperties(StockDetailFragment.this.activity);
            }

            ((TextView) convertView.findViewWithTag("Text")).setText(StockDetailFragment.this.layoutProperties.getProperty(String.valueOf(this.getItem(position))));
            ((ImageView) convertView.findViewById(ViewIds.icon)).setImageResource(StockAppUtils.getFunctionIcon(String.valueOf(this.getItem(position))));
            if (StockDetailFragment.this.selectedFunction != null && StockDetailFragment.this.selectedFunction.equals(this.getItem(position))) {
                convertView.setBackgroundColor(-15981766);
            } else {
                convertView.setBackgroundColor(0);
            }

            return convertView;
        }
    }

    /**
     * One card per stock in the card pager, titled with the stock name. Each card is inflated,
     * filled and added to the container here, and destroyItem removes it again.
     */
    private class StockCardPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return StockDetailFragment.this.stockItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ArrayList<STKItem> list = StockDetailFragment.this.stockItems;
            if (list != null && list.size() != 0) {
                return StockDetailFragment.this.stockItems.get(position).name;
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup card = (ViewGroup) LayoutInflater.from(StockDetailFragment.this.activity).inflate(LayoutRes.include_card_view_v2, null);
            card.setBackgroundColor(SkinUtility.getColor(ThemeColor.CARD_BACKGROUND));
            container.addView(card);

            // The first three card children show deal price, change and range. Every child must be
            // a DratetoTextView.
            for (int index = 0; index < card.getChildCount(); ++index) {
                DratetoTextView child = (DratetoTextView) card.getChildAt(index);
                if (index == 0) {
                    child.setStkItemKey("DEAL");
                } else if (index == 1) {
                    child.setStkItemKey("TRIANGLE_AND_UPDN_PRICE");
                } else if (index == 2) {
                    child.setStkItemKey("RANGE");
                }

                // Every child shows the card's own stock. Children after the third keep the key
                // they already have.
                child.setSTKItem(StockDetailFragment.this.stockItems.get(position));
                child.setGravity(17);
                child.setTextSize(DisplayUtil.dpToPx(StockDetailFragment.this.activity, 20));
                child.invalidate();
            }

            return card;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holds the name view of a chooser row, stored in the row's tag.
     */
    private class StockListViewHolder {
        DratetoTextView nameView;
    }
}
