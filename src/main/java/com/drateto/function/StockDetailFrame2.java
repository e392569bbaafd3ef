/*
 * Shows a swipeable pager of stock detail pages for one list of stocks, under a header with the
 * current stock's name and code, time, deal price, up/down price and range, plus a popup list for
 * jumping to any stock. The current index and stock are shared by the pager listener, the popup
 * click handler and showFirstStock, and each writes the selection into the composite data bundle
 * under compositeKey, which the child pages are given. Once a page change settles, a delayed
 * message 8 on messageHandler rebuilds the header and reports the new index to the parent
 * fragment. showItem and showPair push live data to the header and the visible page.
 * onActivityResult relays request codes to neighbouring pages and sets flags that onDestroyView
 * consumes.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.PrefKeys;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.prefs2.EncryptedPreferences;
import app.alert.StockColors;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

/**
 * Receives notifier events through onObserved after onCreateView registers it for STOCK_CHANGE and
 * NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL.
 */
public class StockDetailFrame2 extends BaseStockFragment implements app.events.StockObserver {
    /**
     * Last deal and up/down price seen by refreshChangedValues. updateHeader replaces it with an
     * empty STKItem, so the first comparison after a rebuild finds null fields and no underline
     * animation plays for those two values.
     */
    private STKItem previousStock;
    /**
     * Only the composite branch of onCreateView assigns it. Otherwise it stays null, and both
     * adapters then report zero items.
     */
    private ArrayList<STKItem> stockList;
    /**
     * Stock bound to the header. It is set by page selection, the popup, showItem and showPair,
     * and cleared by hideLoading.
     */
    private STKItem currentStock3;
    /**
     * Pager position of the current stock. onActivityResult also uses it to find the pages on
     * either side.
     */
    private int currentIndex;
    private View rootView;
    private ImageView daytradeIcon;
    private TextView nameCodeText;
    private ImageView stockListButton;
    private Button addCustomButton;
    private Button settingButton;
    private DratetoViewPager stockViewPager;
    protected StockListPopupAdapter stockListAdapter;
    private ListPopupWindow stockListPopup;
    private StockDetailPagerAdapter pagerAdapter;
    private LinearLayout firstViewLayout;
    private View timeUnderline;
    private View dealUnderline;
    private View updnUnderline;
    private DratetoTextView timeText;
    private DratetoTextView dealText;
    private DratetoTextView updnText;
    private DratetoTextView rangeText;
    private int screenWidth;
    private int screenHeight;
    private int rowHeight;
    private int rowMargin;
    private final String frameTag = "NewStockDetailFrame";
    /**
     * Message codes for messageHandler. The delayed header refresh uses the literal 8, and only 2,
     * 5 and 8 have handling cases.
     */
    private final int MSG_ZERO = 0;
    private final int MSG_ONE = 1;
    private final int MSG_ENABLE_SCROLL = 2;
    private final int MSG_WINDOW_TOUCH = 3;
    private final int MSG_PAIR_UPDATE = 5;
    private final int MSG_SEVEN = 7;
    private final int MSG_NINE = 9;
    private final int MSG_SIXTEEN = 16;
    private int pageSize = MSG_SIXTEEN;
    private int pageMaxSize = MSG_SIXTEEN;
    private int selectedMode = 0;
    private int scrollState = 0;
    /**
     * pageChanged is set in onPageSelected. pendingRefresh is set only while the pager is idle
     * after a change, and any drag clears it, so a message 8 that fires mid-drag still redraws the
     * header but does not notify the parent.
     */
    private boolean pageChanged = false;
    private boolean pendingRefresh = false;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean forceRefresh = false;
    /**
     * Loaded from preferences in onCreate and replaced by the result code of request 101.
     */
    private int rtDiagramZoom = 0;
    /**
     * Starts empty, so the first refreshChangedValues call always treats the time as changed.
     */
    private String lastTimeText = "";
    private boolean stockListOpen = false;
    private final int underlineColor = 0xFFFF23FF;
    private int underlineHeight = 5;
    /**
     * Stays true until the first message 8 is handled, so that first header refresh does not
     * report to the parent. It is saved and restored under "First".
     */
    private boolean isFirst = true;
    /**
     * Both default to true. Requests 102 and 103 clear one each, so the next onDestroyView keeps
     * the matching shared value and then sets the flag back to true.
     */
    private boolean skipZoomReset = true;
    private boolean skipScrollReset = true;

    /**
     * Cached in each popup row's view tag, so recycled rows skip the findViewWithTag lookup.
     */
    private class ViewHolder {
        DratetoTextView nameView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!this.isComposite) {
            outState.putParcelable("stkItem", this.currentStock3);
        }
        outState.putBoolean("First", this.isFirst);
    }

    /**
     * The header views exist only after updateHeader has run, so each one is null-checked.
     */
    private void clearHeaderTexts() {
        if (timeText != null) timeText.setSTKItem(null);
        if (dealText != null) dealText.setSTKItem(null);
        if (updnText != null) updnText.setSTKItem(null);
        if (rangeText != null) rangeText.setSTKItem(null);
    }

    @Override
    public void showLoading() {
        // 先清除頭部資訊
        clearHeaderTexts();

        // 刷新頭部資訊
        updateNameText();
        updateHeader();
        refreshChangedValues();

        // 通知當前頁面顯示 loading，頁面可能尚未建立
        BaseStockFragment currentPage = pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex);
        if (currentPage != null) currentPage.showLoading();
    }

    @Override
    public void hideLoading() {
        this.currentStock3 = null;
    }

    @Override
    public void onObserved(ObserverType type, Bundle msgBundle, Bundle configBundle) {
        Message msg = null;
        if (type != ObserverType.WINDOW_CHANGE) {
            if (type == ObserverType.WINDOW_TOUCH) {
                msg = new Message();
                msg.what = MSG_WINDOW_TOUCH;
                msg.setData(configBundle);
                this.messageHandler.sendMessage(msg);
            } else if (type == ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
                // A bundle without a "FRAME" string is ignored, so only messages that name a frame
                // can toggle paging.
                if (msgBundle.getString("FRAME") == null) {
                    return;
                }
                msg = new Message();
                msg.what = MSG_ENABLE_SCROLL;
                msg.obj = msgBundle;
                this.messageHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void showPair(STKItem stkItem, STKItem preStkItem) {
        // The header refresh is posted as message 5, not run inline, so it happens later on the
        // handler's looper and is dropped while paused.
        this.currentStock3 = stkItem;
        this.messageHandler.sendEmptyMessage(MSG_PAIR_UPDATE);

        // Unlike showItem, this does not guard against a missing adapter.
        BaseStockFragment currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex);
        if (currentPage != null) currentPage.showPair(stkItem, preStkItem);
    }

    @Override
    public void showItem(STKItem stkItem) {
        try {
            for (int i = 0; i < stockList.size(); i++) {
                final STKItem s = stockList.get(i);
                if (stkItem.code.equals(s.code)) {
                    stockList.set(i, stkItem);
                    break;
                }
            }
        } catch (Exception e) {

        }

        this.currentStock3 = stkItem;
        if (this.pagerAdapter != null) {
            BaseStockFragment currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex);
            if (currentPage != null) currentPage.showItem(this.currentStock3);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        if (this.getActionBar() != null) {
            this.getActionBar().show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        CommonInfo.showFlag = true;

        if (arg0 != null) {
            this.isFirst = arg0.getBoolean("First", true);
        }

        EncryptedPreferences encPrefs = new EncryptedPreferences(this.activity);
        encPrefs.initDefault();
        this.rtDiagramZoom = encPrefs.getInt("NewStockDetail_RTDigram_Zoom", 0);
        app.events.SettingsStore.extras.putInt(PrefKeys.RTD_STATUS, rtDiagramZoom);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        if (this.isComposite) {
            // In composite mode the selection comes from the shared bundle. A failure while
            // reading the list or position is printed and leaves them at their defaults, null and
            // 0.
            Bundle data = StockAppUtils.getCompositeData(this.compositeKey);
            this.currentStock3 = data.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            try {
                this.stockList = data.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                this.currentIndex = data.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (savedInstanceState == null) {
                // First creation reads the stock from the arguments bundle; a recreated fragment
                // reads it from saved state.
                this.currentStock3 = configBundle.getParcelable("stkItem");
            } else {
                this.currentStock3 = savedInstanceState.getParcelable("stkItem");
            }
        }

        app.events.SettingsStore.notifier.register(this, ObserverType.STOCK_CHANGE);
        app.events.SettingsStore.notifier.register(this, ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);

        this.rootView = inflater.inflate(R.layout.fragment_new_stock_detail_frame, container, false);
        this.rootView.setBackgroundColor(0xFF000000);

        // 螢幕尺寸與列高
        this.screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        this.screenHeight = (int) DisplayUtil.getScreenHeight(activity);
        // Rows are sized from screen height. For a 2000 px screen, rowHeight is 84 px, the name
        // bar is 126 px (1.5 rows) and rowMargin is 100 px.
        this.rowHeight = (int) (0.042f * this.screenHeight);
        this.rowMargin = (int) (0.05f * this.screenHeight);

        // 調整高度
        this.rootView.findViewById(R.id.stock_detail_name_code_root).getLayoutParams().height = (int) (this.rowHeight * 1.5f);

        // 商品列表按鈕
        this.stockListButton = (ImageView) this.rootView.findViewById(R.id.stock_detail_name_code_menu);
        this.stockListButton.setContentDescription("詳細商品列表按鈕");

        // 加入自選 (依實作決定顯示與否)
        if (isAddCustomVisible()) {
            this.addCustomButton = (Button) this.rootView.findViewById(R.id.btn_add_custom);
            this.addCustomButton.setVisibility(View.VISIBLE);
            this.addCustomButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupHelper.showStockActions(activity, functionHost, StockDetailFrame2.this.configBundle, StockDetailFrame2.this.currentStock3, false);
                }
            });
        }

        // 設定按鈕
        this.settingButton = (Button) this.rootView.findViewById(R.id.btn_setting);
        this.settingButton.setContentDescription("詳細編輯");
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Hands the edit action to the parent fragment as request 108 with no data.
                getParentFragment().onActivityResult(108, 0, null);
            }
        });

        updateHeader();
        updateNameText();

        this.stockViewPager = (DratetoViewPager) this.rootView.findViewById(R.id.viewpager);
        // Saving is off, so the pager does not restore its own position; setCurrentItem below uses
        // currentIndex instead.
        this.stockViewPager.setSaveEnabled(false);

        this.pagerAdapter = new StockDetailPagerAdapter(getChildFragmentManager());
        this.pagerAdapter.setStocks(stockList);
        this.stockViewPager.setAdapter(this.pagerAdapter);
        this.stockViewPager.addOnPageChangeListener(pageChangeListener);
        this.stockViewPager.setCurrentItem(currentIndex);

        // Only a fresh view that starts at index 0 with a list runs showFirstStock. It does the
        // selection bookkeeping that onPageSelected does for later page changes.
        if (this.currentIndex == 0 && savedInstanceState == null && this.stockList != null) {
            showFirstStock();
        }

        // 列表 popup
        if (this.stockListAdapter == null) {
            this.stockListAdapter = new StockListPopupAdapter();
            this.stockListAdapter.setStocks(this.stockList);
        }

        // A new popup is built for each view and is modal, so it takes input while it is shown.
        this.stockListPopup = new ListPopupWindow(activity);
        this.stockListPopup.setAdapter(this.stockListAdapter);
        this.stockListPopup.setModal(true);
        this.stockListPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already current returns early and leaves the popup open.
                // Otherwise the selection is stored in the composite data, paging is turned back
                // on in case message 2 had turned it off, and the pager moves, which fires
                // onPageSelected.
                if (currentIndex == position)
                    return;
                stockListPopup.dismiss();
                currentIndex = position;
                currentStock3 = stockList.get(currentIndex);
                Bundle data = StockAppUtils.getCompositeData(compositeKey);
                data.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentIndex);
                STKItem stkItem = stockList.get(currentIndex);
                data.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);
                stockViewPager.setPagingEnabled(true);
                stockViewPager.setCurrentItem(position);
            }
        });

        ColorDrawable dw = new ColorDrawable(0xF0505050);
        this.stockListPopup.setBackgroundDrawable(dw);
        this.stockListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the popup. It is anchored to the name bar and fills the right third of
                // the screen: on a 1080 px wide screen the offset is 720 px and the width is 360
                // px. The list view exists only after show(), so it is styled after that call.
                stockListOpen = !stockListOpen;
                if (stockListOpen) {
                    nameCodeText.setTextColor(0xFF0C8BCF);
                    stockListButton.setImageResource(R.drawable.btn_tbar_itemlist_pressed);
                    stockListAdapter.notifyDataSetChanged();
                    if (stockListPopup != null) {
                        stockListPopup.setHorizontalOffset((int) (2.0F * DisplayUtil.getScreenWidth(activity) / 3.0F));
                        stockListPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
                        stockListPopup.setAnchorView(rootView.findViewById(R.id.stock_detail_name_code_root));
                        stockListPopup.show();
                        stockListPopup.getListView().setSelection(currentIndex);
                        stockListPopup.getListView().setDivider(new ColorDrawable(0xFF000000));
                        stockListPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
                        stockListPopup.getListView().setCacheColorHint(0);
                        stockListPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                    }
                } else {
                    updateNameColor();
                    stockListButton.setImageResource(R.drawable.btn_tbar_itemlist_normal);
                    stockListPopup.dismiss();
                }
            }
        });

        // Dismissal can also come from an outside touch or a row click, so the toggle flag, name
        // colour and icon are reset here to stay in step.
        this.stockListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                stockListOpen = false;
                updateNameColor();
                stockListButton.setImageResource(R.drawable.btn_tbar_itemlist_normal);
            }
        });

        return this.rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseStockFragment currentPage = null;

        if (requestCode == 100) {
            currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex - 1);
            if (currentPage != null) {
                // 收到 request 後通知其他頁面
                currentPage.onActivityResult(101, resultCode, null);
            }
            currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex + 1);
            if (currentPage != null) {
                // 收到 request 後通知其他頁面
                currentPage.onActivityResult(101, resultCode, null);
            }
        } else if (requestCode == 101) {
            this.rtDiagramZoom = resultCode;
        } else if (requestCode == 102) {
            this.skipZoomReset = false;
        } else if (requestCode == 103) {
            this.skipScrollReset = false;
        } else if (requestCode == 1003) {
            currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex - 1);
            if (currentPage != null) {
                // 收到 request 後通知其他頁面
                currentPage.onActivityResult(1004, resultCode, null);
            }
            currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex + 1);
            if (currentPage != null) {
                // 收到 request 後通知其他頁面
                currentPage.onActivityResult(1004, resultCode, null);
            }
        } else if (requestCode == 1006) {
            currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex - 1);
            if (currentPage != null) {
                // 收到 request 後通知其他頁面
                currentPage.onActivityResult(1005, resultCode, null);
            }
            currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), currentIndex + 1);
            if (currentPage != null) {
                // 收到 request 後通知其他頁面
                currentPage.onActivityResult(1005, resultCode, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.skipZoomReset) {
            app.events.SettingsStore.extras.putInt(PrefKeys.SCROLL_VALUE, 0);
        } else {
            this.skipZoomReset = true;
        }

        app.events.SettingsStore.extras.putInt(PrefKeys.RTDIAGRAM_RANGE_INDEX, 0);

        if (this.skipScrollReset) {
            app.events.SettingsStore.extras.putInt(PrefKeys.STOCKINFO_TAB, 0);
        } else {
            this.skipScrollReset = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds one NewStockDetailFragment per stock. Each page receives only compositeKey, so it
     * reads the selected stock from the composite data and not from its position.
     */
    private class StockDetailPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<STKItem> stocks;
        private FragmentManager fragmentManager;

        public StockDetailPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After the default detach, the page fragment is removed at once, so pages outside the
            // offscreen window are destroyed rather than kept detached. The commit is allowed
            // after state has been saved.
            this.fragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            if (this.stocks == null)
                return 0;
            return this.stocks.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            NewStockDetailFragment frag = new NewStockDetailFragment();
            frag.isComposite = true;

            Bundle data = new Bundle();
            data.putInt("CompositeKey", compositeKey);

            frag.setArguments(data);

            return frag;
        }

        public BaseStockFragment getPageFragment(FragmentManager fm, int position) {
            // Looks pages up by the tag FragmentPagerAdapter gives them, "android:switcher:" plus
            // view id and item id. The default item id is the position, so this returns null for
            // any position that has no live page.
            String tag = "android:switcher:" + R.id.viewpager + ":" + position;
            return (BaseStockFragment) fm.findFragmentByTag(tag);
        }

        public void setStocks(ArrayList<STKItem> stocks) {
            this.stocks = stocks;
        }
    }

    /**
     * Backs the stock popup. Counts and items come from the outer stockList, and a null list gives
     * an empty popup.
     */
    private class StockListPopupAdapter extends BaseAdapter {
        private ArrayList<STKItem> stocks;

        public void setStocks(ArrayList<STKItem> stocks) {
            this.stocks = stocks;
        }

        public int getCount() {
            return (stockList == null) ? 0 : stockList.size();
        }

        public Object getItem(int position) {
            return (stockList == null) ? null : stockList.get(position);
        }

        /**
         * Every row has id 0, so the list cannot tell rows apart by id.
         */
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder();

                v = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);

                holder.nameView = (DratetoTextView) v.findViewWithTag("TextName");
                holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, 16));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setStkItemKey("NAME");

                // Rows have a fixed height of 48 dp.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // 高亮目前選取
            int color = (position == currentIndex) ? 0xFFFFFF00 : 0xFFFFFFFF;
            // The key is reset on every bind because a recycled row may still carry "CODE" from
            // the stock it showed before.
            holder.nameView.setStkItemKey("NAME");
            holder.nameView.applyTextColor(color, true);

            try {
                if (((STKItem) getItem(position)).name == null) {
                    holder.nameView.setStkItemKey("CODE");
                } else {
                    if ((((STKItem) getItem(position)).marketType != null) && ((((STKItem) getItem(position)).marketType.equals("11")) || (((STKItem) getItem(position)).marketType.equals("12")) || (((STKItem) getItem(position)).marketType.equals("13")))) {
                        holder.nameView.setStkItemKey("CODE");
                    } else {
                        holder.nameView.setStkItemKey("NAME");
                    }
                }
            } catch (Exception e) {
                holder.nameView.setStkItemKey("CODE");
            }

            holder.nameView.setSTKItem((STKItem) getItem(position));
            holder.nameView.invalidate();
            return v;

        }
    }

    /**
     * Hook for subclasses that show the add-to-custom button.
     */
    protected boolean isAddCustomVisible() {
        return false;
    }

    /**
     * Selects index 0 without setting pageChanged. The list must be non-empty, since get(0) is
     * called. Message 8 is queued for 500 ms later; on a fresh create it only consumes isFirst. If
     * page 0 already exists, it gets the item and request 100 with the index as result code.
     */
    private void showFirstStock() {
        this.pageChanged = false;
        this.currentIndex = 0;
        this.currentStock3 = this.stockList.get(0);
        Bundle data = StockAppUtils.getCompositeData(this.compositeKey);
        data.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, this.currentIndex);
        STKItem stkItem = this.stockList.get(this.currentIndex);
        data.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);
        this.messageHandler.sendEmptyMessageDelayed(8, 500L);

        BaseStockFragment currentPage = this.pagerAdapter.getPageFragment(getChildFragmentManager(), this.currentIndex);
        if (currentPage != null) {
            currentPage.showItem(this.stockList.get(this.currentIndex));
            currentPage.onActivityResult(100, currentIndex, null);
        }
    }

    /**
     * Finds every header view again and reapplies its size and style each call, so it can run
     * after every page change. It binds all four value views to currentStock3 and replaces
     * previousStock. layoutProperties is loaded once and supplies the title strings, with defaults
     * when a key is absent.
     */
    private void updateHeader() {
        if (layoutProperties == null) {
            layoutProperties = AppConfigHelper.getMessages(this.activity);
        }

        // 商品圖示
        this.daytradeIcon = (ImageView) this.rootView.findViewById(R.id.daytrade_icon);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.daytradeIcon.getLayoutParams();
        rl.width = DisplayUtil.dpToPx(activity, 10);
        rl.height = DisplayUtil.dpToPx(activity, 10);

        StockStatusStyler.updateWodIcon(this.currentStock3, this.daytradeIcon);

        // 商品名稱
        this.nameCodeText = (TextView) this.rootView.findViewById(R.id.stock_detail_name_code);
        this.nameCodeText.setSingleLine(true);
        this.nameCodeText.setMovementMethod(new ScrollingMovementMethod());
        this.nameCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        updateNameColor();

        // first view
        this.firstViewLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_firstview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 25));
        this.firstViewLayout.setBackgroundResource(R.drawable.shape_first_view_classic);
        this.firstViewLayout.setLayoutParams(params);
        this.firstViewLayout.invalidate();

        // 時間、成交價標題
        DisplayUtil.setTextStyled(((TextView) this.rootView.findViewById(R.id.tv_time_title)), layoutProperties.getProperty("OPTION_TIME", "時:"), (int) DisplayUtil.getScreenWidth(activity) / 12, DisplayUtil.dpToPx(activity, 16));
        DisplayUtil.setTextStyled(((TextView) this.rootView.findViewById(R.id.tv_deal_title)), layoutProperties.getProperty("OPTION_PRICE", "價:"), (int) DisplayUtil.getScreenWidth(activity) / 12, DisplayUtil.dpToPx(activity, 16));

        this.timeText = (DratetoTextView) this.rootView.findViewById(R.id.tv_time);
        this.timeText.setGravity(Gravity.CENTER_VERTICAL);
        this.timeText.setTextSize(DisplayUtil.dpToPx(activity, 16));
        this.timeText.setStkItemKey("DATE");
        this.timeText.setSTKItem(this.currentStock3);
        this.timeText.setTextColor(0xFF9CA6AA);

        this.dealText = (DratetoTextView) this.rootView.findViewById(R.id.tv_deal);
        this.dealText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.dealText.setTextSize(DisplayUtil.dpToPx(activity, 16));
        this.dealText.setStkItemKey("DEAL");
        this.dealText.setSTKItem(this.currentStock3);

        this.updnText = (DratetoTextView) this.rootView.findViewById(R.id.tv_updn);
        this.updnText.setGravity(Gravity.RIGHT);
        this.updnText.setTextSize(DisplayUtil.dpToPx(activity, 16));
        this.updnText.setStkItemKey("UPDN_PRICE");
        this.updnText.setSTKItem(this.currentStock3);

        this.rangeText = (DratetoTextView) this.rootView.findViewById(R.id.tv_range);
        this.rangeText.setGravity(Gravity.RIGHT);
        this.rangeText.setTextSize(DisplayUtil.dpToPx(activity, 16));
        this.rangeText.setStkItemKey("RANGE");
        this.rangeText.setSTKItem(this.currentStock3);
        this.rangeText.setIsShowLeftRightRect(true);

        this.timeText.invalidate();
        this.dealText.invalidate();
        this.updnText.invalidate();
        this.rangeText.invalidate();

        // 數值變動提示底線
        this.timeUnderline = this.firstViewLayout.findViewById(R.id.transaction_detail_title_time_val_under_line);
        // Each change underline starts invisible and is a quarter of the screen width (270 px at
        // 1080 px) by underlineHeight px, set along the bottom. The time underline sits right of
        // its title; the deal and up/down underlines align right with their values.
        this.timeUnderline.setVisibility(View.INVISIBLE);
        this.timeUnderline.setBackgroundColor(this.underlineColor);

        RelativeLayout.LayoutParams params_new = new RelativeLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, this.underlineHeight);
        int resId = R.id.tv_time_title;

        // View.NO_ID equals -1, the same value as RelativeLayout.TRUE, so this turns the
        // bottom-alignment rule on.
        params_new.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, View.NO_ID);
        params_new.addRule(RelativeLayout.RIGHT_OF, resId);
        this.timeUnderline.setLayoutParams(params_new);
        this.timeUnderline.invalidate();

        this.dealUnderline = this.firstViewLayout.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        this.dealUnderline.setVisibility(View.INVISIBLE);
        this.dealUnderline.setBackgroundColor(this.underlineColor);

        params_new = new RelativeLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, this.underlineHeight);
        resId = R.id.tv_deal;

        params_new.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, View.NO_ID);
        params_new.addRule(RelativeLayout.ALIGN_RIGHT, resId);
        this.dealUnderline.setLayoutParams(params_new);
        this.dealUnderline.invalidate();

        this.updnUnderline = this.firstViewLayout.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        this.updnUnderline.setVisibility(View.INVISIBLE);
        this.updnUnderline.setBackgroundColor(this.underlineColor);

        params_new = new RelativeLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) / 4, this.underlineHeight);
        resId = ViewIds.updn_layout;

        params_new.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, View.NO_ID);
        params_new.addRule(RelativeLayout.ALIGN_RIGHT, resId);
        this.updnUnderline.setLayoutParams(params_new);
        this.updnUnderline.invalidate();

        this.previousStock = new STKItem();
    }

    /**
     * Every message is dropped while the inherited paused flag is set. Message 2 sets paging from
     * "IsScroll", which defaults to true. Message 5 refreshes changed values. Message 8 rebuilds
     * the header and then sends request 104 with the current index to the parent only if this is
     * not the first run and pendingRefresh is still set.
     */
    private Handler messageHandler  = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (paused) return false;

            switch (msg.what) {
                case MSG_ZERO:
                    break;
                case MSG_ENABLE_SCROLL:
                    Bundle bundle = (Bundle) msg.obj;
                    boolean isScroll = bundle.getBoolean("IsScroll", true);
                    stockViewPager.setPagingEnabled(isScroll);
                    break;
                case MSG_PAIR_UPDATE:
                    refreshChangedValues();
                    break;
                case MSG_SEVEN:
                    break;
                case 8:
                    // 換頁停止後刷新頭部並通知上層
                    updateHeader();
                    updateNameText();

                    if (isFirst) {
                        isFirst = false;
                        return true;
                    }

                    if (pendingRefresh) {
                        pageChanged = false;
                        pendingRefresh = false;
                        Fragment parentPage = getParentFragment();
                        if (parentPage != null) {
                            parentPage.onActivityResult(104, currentIndex, null);
                        }
                    }
                    break;
                default:
                    return false;
            }

            return true;
        }
    });

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int scrollState) {
            // Going idle after a page change restarts a 500 ms timer.
            // removeCallbacksAndMessages(null) clears every pending message, so only the latest
            // refresh runs. Any non-idle state clears pendingRefresh but leaves the queued message
            // in place.
            StockDetailFrame2.this.scrollState = scrollState;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (StockDetailFrame2.this.pageChanged) {
                    StockDetailFrame2.this.pendingRefresh = true;
                    messageHandler.removeCallbacksAndMessages(null);
                    messageHandler.sendEmptyMessageDelayed(8, 500L);
                }
            } else {
                StockDetailFrame2.this.pendingRefresh = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            StockDetailFrame2.this.pageChanged = true;
            StockDetailFrame2.this.currentIndex = position;
            StockDetailFrame2.this.currentStock3 = StockDetailFrame2.this.stockList.get(StockDetailFrame2.this.currentIndex);

            updateNameText();
            Bundle data = StockAppUtils.getCompositeData(StockDetailFrame2.this.compositeKey);

            data.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, StockDetailFrame2.this.currentIndex);
            STKItem stkItem = StockDetailFrame2.this.stockList.get(StockDetailFrame2.this.currentIndex);
            data.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);

            if (StockDetailFrame2.this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                pendingRefresh = true;
                messageHandler.removeCallbacksAndMessages(null);
                messageHandler.sendEmptyMessageDelayed(8, 500L);
            }
        }
    };

    private void refreshChangedValues() {
        // Plays the push_fade_in_out animation on an underline and rebinds the matching value when
        // it differs from the last seen value. For example, time "9:30:5" after "9:30:4" counts as
        // a change. Null time fields format as "null". Deal and up/down are skipped while the
        // stored value is null, as it is right after updateHeader. The current values are stored
        // for the next call.
        if (this.currentStock3 == null) return;
        // 刷新 header 資訊
        String timeStr = String.format("%s:%s:%s", this.currentStock3.hour, this.currentStock3.minute, this.currentStock3.second);

        if (!this.lastTimeText.equals(timeStr)) {
            StockAppUtils.hideViewWithAnimation(this.activity, timeUnderline, R.anim.push_fade_in_out);
            this.timeText.setSTKItem(this.currentStock3);
            this.timeText.invalidate();
        }
        if ((this.previousStock.deal != null) && !this.previousStock.deal.equals(this.currentStock3.deal)) {
            StockAppUtils.hideViewWithAnimation(this.activity, dealUnderline, R.anim.push_fade_in_out);
            this.dealText.setSTKItem(this.currentStock3);
            this.dealText.invalidate();
        }

        if ((this.previousStock.upDnPrice != null) && !this.previousStock.upDnPrice.equals(this.currentStock3.upDnPrice)) {
            StockAppUtils.hideViewWithAnimation(this.activity, updnUnderline, R.anim.push_fade_in_out);
            this.updnText.setSTKItem(this.currentStock3);
            this.updnText.invalidate();
            this.rangeText.setSTKItem(this.currentStock3);
            this.rangeText.invalidate();
        }

        this.lastTimeText = timeStr;
        this.previousStock.deal = this.currentStock3.deal;
        this.previousStock.upDnPrice = this.currentStock3.upDnPrice;
    }

    private void updateNameText() {
        // The header may not exist yet, and there may be no stock, so both are checked first.
        if (this.nameCodeText == null) return;
        if (this.currentStock3 == null) return;

        try {
            // Shows "name(code)", for example "ABC(1234)", or only the code when there is no name
            // or the concatenation throws.
            if (this.currentStock3.name == null) {
                this.nameCodeText.setText(this.currentStock3.code);
            } else {
                this.nameCodeText.setText(this.currentStock3.name + "(" + this.currentStock3.code + ")");
            }
        } catch (Exception e) {
            this.nameCodeText.setText(this.currentStock3.code);
        }
        this.nameCodeText.invalidate();
    }

    /**
     * Uses the stock's colour from StockColors. With no stock, the name is blanked and drawn in
     * white. nameCodeText must already be found, which updateHeader does before calling this.
     */
    private void updateNameColor() {
        if (this.currentStock3 != null) {
            updateNameText();
            this.nameCodeText.setTextColor(StockColors.getItemColor(this.currentStock3));
        } else {
            this.nameCodeText.setText("");
            this.nameCodeText.setTextColor(0xFFFFFFFF);
        }
    }
}
