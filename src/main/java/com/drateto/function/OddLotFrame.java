/*
 * Shows odd-lot trading data for one stock item in a tab strip of four tabs, where each tab swaps
 * in its own child fragment under a shared set of arguments. onCreate loads the current item, and
 * for composite screens also the item list and position, then restores the last tab from encrypted
 * preferences. onCreateView builds the optional name header with its item-switch popup and the
 * tabs, then adds the child for the saved tab. showItem, showPair and showLoading gate everything
 * on the product status and either show the not-supported view or pass the item to the child.
 * Popup picks and window-change notifications are posted to one Handler, which updates the header
 * and parent or reloads the saved mode.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alert.StockColors;
import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.BehaviorUtility;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.PreferenceKey;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Receives observer callbacks only between the register call at the end of onCreateView and the
 * unregister in onDestroyView.
 */
public class OddLotFrame extends BaseStockFragment implements StockObserver {
    /**
     * Used as the behavior label when onActivityResult logs the two behavior request codes.
     */
    private final String frameName = "OddLotFrame";
    /**
     * Message codes for the handler below; they only need to differ from each other.
     */
    private final int MSG_WINDOW_CHANGE = 3;
    private final int MSG_REFRESH = 4;
    private final int colorTextDim = 0xff111416;
    private final int colorTextMid = 0xff1a2125;
    /**
     * Text color given to every tab that is not selected, both at build time and after each tab
     * click.
     */
    private final int colorTabUnselected = 0xff777e81;
    private final int colorWhite = 0xffffffff;
    private LinearLayout fragmentFrame;
    private ScrollView scrollView;
    private View rootView;
    private RelativeLayout notSupportedView;
    private TextView statusText;
    private View stockInfoView;
    private TextView stockNameText;
    private ImageView menuButton;
    private ListPopupWindow stockPopup;
    /**
     * Created once in onCreateView and kept across view rebuilds, so the popup list keeps its
     * adapter.
     */
    protected StockPopupAdapter popupAdapter;
    /**
     * Filled only on the composite path of onCreate, as a clone of the composite list; otherwise
     * it stays null and the popup shows no rows.
     */
    private ArrayList<STKItem> stockItems;
    private LinearLayout tabLayout;
    /**
     * Array order defines the tab index that logTab, the click handler and the initial child
     * selection all switch on (0 best five, 1 detail, 2 trend, 3 price).
     */
    private String[] tabTitles = new String[]{"五檔", "明細", "走勢", "分價"};
    private TextView[] tabViews;
    private int titleTextSize;
    private int tabPadding;
    /**
     * The child fragment currently shown in the fragment container; tab clicks replace it, and
     * showItem, showPair and showLoading forward to it.
     */
    private BaseStockFragment contentFrame;
    private EncryptedPreferences prefs;

    /**
     * Restored from preferences in onCreate and saved on every tab click; it indexes tabViews
     * directly, so it must stay in the range 0 to 3.
     */
    private int selectedTab = 0;
    private STKItem currentItem;
    /**
     * Position of currentItem within stockItems; the popup highlights this row and reports it to
     * the parent on refresh.
     */
    private int selectedIndex;
    /**
     * Passed to children as "STATUS" when they are created; the window-change message reloads it
     * from the saved mode.
     */
    private int status;
    /**
     * Set by showLoading and showItem from the product status bit; while true, showPair ignores
     * pushes and showLoading stops before reaching the child.
     */
    protected boolean unsupported = false;
    /**
     * Tracks whether the popup is open so one button can both open and close it; the dismiss
     * listener resets it.
     */
    private boolean menuOpen = false;

    /**
     * Maps a tab index to the behavior event name and records it; an index outside 0 to 3 records
     * an empty name.
     */
    private void logTab(int selectedTab) {
        String behavior = "";
        switch (selectedTab) {
            case 0:
                behavior = "OddBestFive";
                break;
            case 1:
                behavior = "OddDetail";
                break;
            case 2:
                behavior = "OddRTD";
                break;
            case 3:
                behavior = "OddPrice";
                break;
        }
        BehaviorUtility.getInstance().addEvent(activity, behavior);
    }

    /**
     * Caches the row's name view on the recycled row through its tag, so a recycled row skips the
     * lookup.
     */
    private class PopupViewHolder {
        DratetoTextView nameView;
    }

    /**
     * Parses oddIntraProductStatus as a decimal long and tests bit 2 before bit 4, so only the
     * first match is shown. For example, "6" gives 6 & 2 = 2, which shows the green falling label.
     * A non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    private void updateStatusLabel() {
        if (this.currentItem != null && this.currentItem.oddIntraProductStatus != null) {
            if ((Long.valueOf(this.currentItem.oddIntraProductStatus) & 2L) > 0) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("零股緩跌");
                this.statusText.setTextColor(0xff00b500);
            } else if ((Long.valueOf(this.currentItem.oddIntraProductStatus) & 4L) > 0) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("零股緩漲");
                this.statusText.setTextColor(0xffaf0000);
            } else {
                this.statusText.setVisibility(View.GONE);
            }
        } else {
            this.statusText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the header was not built (stockIndex not 0). For a regular item it writes
     * "name(code)" only when both are non-null and otherwise keeps the old text; the color is
     * reset from StockColors every time.
     */
    private void updateStockName() {
        if (this.stockNameText != null) {
            if (this.currentItem != null) {
                // Overseas items and options show the name alone, without the code in brackets.
                if (STKItem.isOverseasItem(this.currentItem) || STKItem.isTWOption(this.currentItem) || STKItem.isOSOption(this.currentItem)) {
                    this.stockNameText.setText(this.currentItem.name);
                } else if (this.currentItem.name != null && this.currentItem.code != null) {
                    this.stockNameText.setText(this.currentItem.name + "(" + this.currentItem.code + ")");
                }

                this.stockNameText.setTextColor(StockColors.getItemColor(this.currentItem));
            }
        }
    }

    /**
     * Row adapter for the item-switch popup; each row shows one item's name or code.
     */
    private class StockPopupAdapter extends BaseAdapter {
        private ArrayList<STKItem> items;

        /**
         * Stores the list, but getCount and getItem read the outer stockItems field, so
         * reassigning that field changes what the popup shows.
         */
        public void setItems(ArrayList<STKItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Returns zero rows when no composite list was loaded, which keeps getItem from being
            // called on a null list.
            if (stockItems == null)
                return 0;
            else
                return stockItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (stockItems == null)
                return null;
            else
                return stockItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is given, sizing it to 48dp high at full
         * width, then rebinds the item on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupViewHolder holder;

            if (convertView == null) {
                holder = new PopupViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_stock_detail_popup, parent, false);
                holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, 16));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setStkItemKey("NAME");
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (PopupViewHolder) convertView.getTag();
            }

            // Resets the key before deciding, because a recycled row may still carry CODE from a
            // previous item; the selected row is drawn yellow and the rest white.
            holder.nameView.setStkItemKey("NAME");
            holder.nameView.applyTextColor(position == selectedIndex ? 0xffffff00 : 0xffffffff, true);

            // Items with no name, or with market type 11, 12 or 13, show their code instead of
            // their name; any exception during these checks also falls back to CODE.
            try {
                if (((STKItem) getItem(position)).name == null) {
                    holder.nameView.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType != null
                        && (((STKItem) getItem(position)).marketType.equals("11") || ((STKItem) getItem(position)).marketType.equals("12")
                        || ((STKItem) getItem(position)).marketType.equals("13"))) {
                    holder.nameView.setStkItemKey("CODE");
                } else {
                    holder.nameView.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                holder.nameView.setStkItemKey("CODE");
            }

            // The item is bound after the key is chosen, so the view renders the right field.
            holder.nameView.setSTKItem((STKItem) getItem(position));
            holder.nameView.invalidate();
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from an empty item so the copy has a target even when the source is missing.
        this.currentItem = new STKItem();
        // Composite screens read the item, the full list and the position from the shared
        // composite Bundle; any failure is only printed, which can leave stockItems null and the
        // item empty.
        if (this.isComposite) {
            try {
                StockItemHelper.copyItem(this.currentItem, (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
                this.stockItems = (ArrayList<STKItem>) StockAppUtils.getCompositeData(compositeKey).getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST).clone();
                this.selectedIndex = StockAppUtils.getCompositeData(compositeKey).getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On first creation the item is copied from the arguments; after a restore, the
            // "stkItem" from the saved state replaces the empty item outright.
            if (savedInstanceState == null) {
                StockItemHelper.copyItem(this.currentItem, (STKItem) this.configBundle.getParcelable("stkItem"));
            } else {
                this.currentItem = savedInstanceState.getParcelable("stkItem");
            }
        }

        // Defaults are initialized before the tab is read; if no tab was saved, tab 0 (best five)
        // is used.
        this.prefs = new EncryptedPreferences(activity);
        this.prefs.initDefault();
        selectedTab = prefs.getInt(PreferenceKey.ODD_LOT_TAB, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");

        // Looks views up by tag or id in the inflated layout; the not-supported text is sized in
        // pixels from 16dp.
        this.rootView = inflater.inflate(LayoutRes.odd_lot_layout, container, false);
        this.notSupportedView = (RelativeLayout) this.rootView.findViewWithTag("ViewNotSupport");
        ((TextView) this.notSupportedView.findViewWithTag("Text")).setTextSize(0, DisplayUtil.dpToPx(activity, 16));
        this.statusText = (TextView) rootView.findViewById(ViewIds.odd_lot_status);
        this.statusText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPxInt(activity, 16)));
        this.statusText.setGravity(Gravity.CENTER);
        this.statusText.setTextSize(0, DisplayUtil.dpToPxInt(activity, 10));

        // The name header and popup are built only when CommonInfo.stockIndex is 0; otherwise
        // stockNameText and menuButton stay null, and updateStockName checks for that.
        if (CommonInfo.stockIndex == 0) {
            this.stockInfoView = rootView.findViewById(ViewIds.view_stock_info);

            this.stockInfoView.setVisibility(View.VISIBLE);
            this.stockInfoView.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 28);
            this.stockNameText = (TextView) this.stockInfoView.findViewWithTag("TextStockID");
            this.stockNameText.setTextSize(0, DisplayUtil.dpToPx(activity, 16));
            this.menuButton = (ImageView) rootView.findViewById(ViewIds.stock_detail_name_code_menu);
            this.menuButton.setContentDescription("詳細商品列表按鈕");

            if (this.popupAdapter == null) {
                this.popupAdapter = new StockPopupAdapter();
                this.popupAdapter.setItems(this.stockItems);
            }

            this.stockPopup = new ListPopupWindow(activity);
            this.stockPopup.setAdapter(this.popupAdapter);
            this.stockPopup.setModal(true);
            // A click on the row already selected is ignored and leaves the popup open. Otherwise
            // the popup closes, currentItem becomes the list element itself (not a copy), and the
            // new position and item are written back to the shared composite Bundle if it exists.
            this.stockPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedIndex != position) {
                        stockPopup.dismiss();
                        selectedIndex = position;
                        currentItem = stockItems.get(selectedIndex);

                        Bundle b = StockAppUtils.getCompositeData(compositeKey);
                        if (b != null)
                            b.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, selectedIndex);

                        STKItem item = stockItems.get(selectedIndex);

                        if (b != null) {
                            b.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, item);
                        }

                        // The header update and parent notification run through the handler, after
                        // this click callback returns.
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                }
            });

            ColorDrawable standardBackgroundDrawable = new ColorDrawable(0xf0505050);
            this.stockPopup.setBackgroundDrawable(standardBackgroundDrawable);

            this.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button toggles the popup; the open state turns the name blue and swaps
                    // in the pressed icon.
                    menuOpen = !menuOpen;

                    if (menuOpen) {
                        stockNameText.setTextColor(0xff0c8bcf);
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_pressed);
                        popupAdapter.notifyDataSetChanged();
                        if (stockPopup != null) {
                            // Places the popup over the rightmost third of the screen. For
                            // example, a width of 1080px gives an offset of 720 and a popup width
                            // of 360.
                            stockPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0F / 3.0F));
                            stockPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
                            stockPopup.setAnchorView(rootView.findViewById(ViewIds.stock_detail_name_code_menu));
                            stockPopup.show();
                            // List view settings are applied after show, because ListPopupWindow
                            // creates its list view only when shown.
                            stockPopup.getListView().setSelection(selectedIndex);
                            stockPopup.getListView().setDivider(new ColorDrawable(0xFF000000));
                            stockPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
                            stockPopup.getListView().setCacheColorHint(Color.TRANSPARENT);
                            stockPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                        }
                    } else {
                        // Closing through the button restores white text and then recolors it from
                        // the item in updateStockName.
                        stockNameText.setTextColor(0xFFFFFFFF);
                        updateStockName();
                        menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                        stockPopup.dismiss();
                    }
                }
            });
            // Also runs when the modal popup closes by an outside tap or a row pick, so menuOpen
            // never stays true with the popup gone.
            stockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    menuOpen = false;
                    updateStockName();
                    menuButton.setImageResource(DrawableRes.btn_tbar_itemlist_normal);
                }
            });
            updateStockName();
        }

        // Sizes are converted once to pixels and applied with setTextSize unit 0 (pixels).
        this.titleTextSize = DisplayUtil.dpToPx(activity, 14);
        this.tabPadding = DisplayUtil.dpToPx(activity, 5);
        this.tabLayout = (LinearLayout) this.rootView.findViewById(ViewIds.tabs);
        LinearLayout.LayoutParams tabsLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the wrap-content params built just above, giving full width and 32dp height.
        tabsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPxInt(activity, 32));
        this.tabLayout.setLayoutParams(tabsLayoutParams);
        this.tabLayout.setPadding(this.tabPadding, this.tabPadding, this.tabPadding, this.tabPadding);
        this.tabViews = new TextView[this.tabTitles.length];

        // Each tab gets weight 1 with zero width, so the four share the strip equally; the tag
        // holds the index the click handler reads back.
        for (int i = 0; i < this.tabTitles.length; i++) {
            this.tabViews[i] = new TextView(activity);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            this.tabViews[i].setLayoutParams(p);
            this.tabViews[i].setGravity(Gravity.CENTER);
            this.tabViews[i].setTag(i);
            this.tabViews[i].setTextSize(0, this.titleTextSize);
            this.tabViews[i].setText(this.tabTitles[i]);
            this.tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First sets every tab to the unselected look; all three branches use the same
                    // drawable.
                    for (int j = 0; j < tabViews.length; j++) {
                        if (j == 0) {
                            tabViews[j].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
                        } else if (j == tabTitles.length - 1) {
                            tabViews[j].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
                        } else {
                            tabViews[j].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
                        }
                        tabViews[j].setTextColor(colorTabUnselected);
                    }

                    int i = (int) v.getTag();

                    // Saved at once so the next onCreate reopens this tab.
                    selectedTab = i;
                    prefs.putInt(PreferenceKey.ODD_LOT_TAB, selectedTab);

                    if (selectedTab == 0) {
                        tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);
                    } else if (selectedTab == tabTitles.length - 1) {
                        tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);
                    } else {
                        tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);
                    }

                    tabViews[selectedTab].setTextColor(0xfff2f2f2);

                    // If the child already shown has the clicked tab's type, it is only reloaded
                    // and no transaction runs, which keeps its state.
                    if (i == 0) {
                        logTab(i);
                        if (contentFrame != null && contentFrame instanceof OddLotBestFiveFragment) {
                            ((OddLotBestFiveFragment) contentFrame).showLoading();
                            return;
                        }

                        contentFrame = new OddLotBestFiveFragment();
                        ((OddLotBestFiveFragment) contentFrame).setFunctionCode("OddLotBestFiveFrame");
                    } else if (i == 1) {
                        logTab(i);
                        if (contentFrame != null && contentFrame instanceof TransactionDetailFragment) {
                            ((TransactionDetailFragment) contentFrame).showLoading();
                            return;
                        }

                        contentFrame = new TransactionDetailFragment();
                    } else if (i == 2) {
                        logTab(i);
                        if (contentFrame != null && contentFrame instanceof DetailQuoteFrame) {
                            ((DetailQuoteFrame) contentFrame).showLoading();
                            return;
                        }

                        contentFrame = new DetailQuoteFrame();
                    } else if (i == 3) {
                        logTab(i);
                        if (contentFrame != null && contentFrame instanceof DealVolumeFragment) {
                            ((DealVolumeFragment) contentFrame).showLoading();
                            return;
                        }

                        contentFrame = new DealVolumeFragment();
                    }

                    if (contentFrame != null) {
                        // Child height is the stored window height minus the 32dp tab strip; 0
                        // means no height is known and is passed on unchanged. For example, 900
                        // becomes 900 minus dp(32).
                        int height = getIntSetting(PrefKeys.WINDOWS_HEIGHT, 0);

                        if (height != 0) {
                            height = height - DisplayUtil.dpToPxInt(activity, 32);
                        }

                        // Every child gets the same argument set: composite flags, current status,
                        // current item, height, odd-lot flag, composite key, and the Medium and
                        // FRAME values copied from this fragment's own configBundle.
                        Bundle args = new Bundle();
                        args.putBoolean("Composite", true);
                        args.putBoolean("CompositeChild", true);
                        args.putInt("STATUS", status);
                        args.putParcelable("stkItem", currentItem);
                        args.putInt("MEDIUM_HEIGHT", height);
                        args.putBoolean("IsOddLotView", true);
                        args.putInt("CompositeKey", compositeKey);
                        args.putBoolean("Medium", configBundle.getBoolean("Medium"));
                        args.putString("FRAME", configBundle.getString("FRAME"));
                        contentFrame.setArguments(args);
                        // Replaces the child and tags it by class name; commitAllowingStateLoss
                        // avoids an exception when the click lands after state is saved, at the
                        // risk of losing the change.
                        getChildFragmentManager().beginTransaction().replace(ViewIds.fragment, contentFrame, contentFrame.getClass().getName()).commitAllowingStateLoss();
                    }
                }
            });

            this.tabLayout.addView(this.tabViews[i]);
        }

        ImageView infoButton = new ImageView(activity);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPxInt(activity, 18), DisplayUtil.dpToPxInt(activity, 18));
        lParams.setMargins(this.tabPadding, this.tabPadding, 0, this.tabPadding);
        infoButton.setLayoutParams(lParams);
        infoButton.setImageResource(DrawableRes.bk_icon_info_20_n);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] resIds = {DrawableRes.odd_trade_rule_hint_1_small, DrawableRes.odd_trade_rule_hint_2_small, DrawableRes.odd_trade_rule_hint_3_small};
                PopupHelper.showScrollGuide(activity, resIds, "盤中零股交易制度");
            }
        });

        // Applies the same unselected-then-selected styling as the click handler, for the tab
        // restored from preferences.
        for (int i = 0; i < this.tabViews.length; i++) {
            if (i == 0) {
                this.tabViews[i].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
            } else if (i == this.tabTitles.length - 1) {
                this.tabViews[i].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
            } else {
                this.tabViews[i].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle);
            }

            this.tabViews[i].setTextColor(colorTabUnselected);
        }

        if (selectedTab == 0) {
            this.tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);
        } else if (selectedTab == this.tabTitles.length - 1) {
            this.tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);
        } else {
            this.tabViews[selectedTab].setBackgroundResource(DrawableRes.shp_odd_lot_title_middle_select);
        }

        this.tabViews[selectedTab].setTextColor(0xfff2f2f2);

        this.tabViews[selectedTab].setTextColor(0xfff2f2f2);

        // Uses the same height rule as the tab click, applied here to the scroll view and frame
        // container.
        int height = getIntSetting(PrefKeys.WINDOWS_HEIGHT, 0);

        if (height != 0) {
            height = height - DisplayUtil.dpToPxInt(activity, 32);
        }

        this.scrollView = (ScrollView) this.rootView.findViewById(ViewIds.scroll_view);
        this.fragmentFrame = (LinearLayout) this.rootView.findViewById(ViewIds.fragment_frame);

        if (height != 0) {
            this.scrollView.getLayoutParams().height = height;
            this.fragmentFrame.getLayoutParams().height = height;
        }

        // After a re-creation the FragmentManager has already restored the child, so it is reused
        // instead of adding a second one.
        this.contentFrame = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.fragment);

        // Only a first build creates the child for the saved tab and logs that tab; the arguments
        // match those built on tab clicks.
        if (this.contentFrame == null) {

            logTab(selectedTab);
            if (selectedTab == 0) {
                this.contentFrame = new OddLotBestFiveFragment();
                ((OddLotBestFiveFragment) contentFrame).setFunctionCode("OddLotBestFiveFrame");
            } else if (selectedTab == 1) {
                this.contentFrame = new TransactionDetailFragment();
            } else if (selectedTab == 2) {
                this.contentFrame = new DetailQuoteFrame();
            } else if (selectedTab == 3) {
                this.contentFrame = new DealVolumeFragment();
            }

            Bundle args = new Bundle();
            args.putBoolean("Composite", true);
            args.putBoolean("CompositeChild", true);
            args.putInt("STATUS", status);
            args.putParcelable("stkItem", currentItem);
            args.putInt("MEDIUM_HEIGHT", height);
            args.putBoolean("IsOddLotView", true);
            args.putInt("CompositeKey", compositeKey);
            args.putBoolean("Medium", configBundle.getBoolean("Medium"));
            args.putString("FRAME", configBundle.getString("FRAME"));
            this.contentFrame.setArguments(args);
            getChildFragmentManager().beginTransaction().add(ViewIds.fragment, this.contentFrame, this.contentFrame.getClass().getName()).commitAllowingStateLoss();
        }

        // Window-change events start here; onDestroyView unregisters the same type, so each view
        // build registers once.
        SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isComposite && CommonInfo.stockIndex != 0) {
            this.getUserVisibleHint();
        }
    }

    /**
     * Request 1031 is ignored. Request 105 pushes the current item to the child and reloads it.
     * The two behavior request codes are logged under frameName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 1031) {
            if (requestCode == 105) {
                if (this.contentFrame != null) {
                    this.contentFrame.showItem(this.currentItem);

                    this.contentFrame.showLoading();
                }
            } else if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
                BehaviorUtility.getInstance().addEventWithIndex(activity, frameName, requestCode);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume, sends request 105 to the parent fragment; 105 is also the code this class
        // handles by re-pushing its own item to its child.
        if (this.getParentFragment() != null) {
            this.getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showLoading() {
        super.showLoading();

        if (prefs.getBoolean(PreferenceKey.ODD_LOT_NOTICE_KEY + "_20200918", true)) {
            String name = DeviceConfig.deviceName;
        }

        // bit 0x4000 of productStatus marks odd-lot trading as available
        if (this.currentItem.productStatus == null || (Long.valueOf(this.currentItem.productStatus) & 0x4000L) <= 0) {
            // Marks the item unsupported; because unsupported is true at this point, the first
            // format (FUNCTION_NOT_SUPPORT_1) is the one shown here.
            this.unsupported = true;
            this.notSupportedView.setVisibility(View.VISIBLE);
            if (unsupported || currentItem.error != null) {
                ((TextView) notSupportedView.findViewWithTag("Text")).setText(String.format(getLayoutProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getLayoutProperties(activity).getProperty("OddLot")));
            } else {
                ((TextView) notSupportedView.findViewWithTag("Text")).setText(String.format(getLayoutProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getLayoutProperties(activity).getProperty("OddLot")));
            }
        } else {
            this.unsupported = false;
            this.notSupportedView.setVisibility(View.GONE);
        }

        // For an unsupported item, this returns before the header, the status label or the child
        // is touched.
        if (this.unsupported) {
            return;
        }

        // The header exists only in this case, matching the condition used in onCreateView.
        if (CommonInfo.stockIndex == 0) {
            this.updateStockName();
        }
        this.updateStatusLabel();

        if (this.contentFrame != null) {
            this.contentFrame.showLoading();
        }
    }

    /**
     * Runs the window-change and refresh work as messages on this handler instead of directly
     * inside the observer and popup callbacks.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WINDOW_CHANGE: {
                    // Every branch reloads status from getSavedMode, so any status value ends up
                    // as the saved mode. The new value reaches only children created afterward,
                    // through their arguments.
                    if (status == 0 || status == 1) {
                        status = getSavedMode();
                    } else if (status == 2) {
                        status = getSavedMode();
                    } else if (status == 1) {
                        status = getSavedMode();
                    }
                    return true;
                }
                // Refreshes the header for the newly picked item, then tells the parent with
                // request 104, passing selectedIndex as the result code.
                case MSG_REFRESH: {
                    updateStockName();
                    Fragment fragment = getParentFragment();

                    if (fragment != null) {
                        fragment.onActivityResult(104, selectedIndex, null);
                    }
                    return true;
                }
            }

            // Codes other than the two above are reported as not handled.
            return false;
        }
    });

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle b, Bundle b2) {

        // Only WINDOW_CHANGE events are acted on; they become a message so the status update runs
        // on the handler.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = MSG_WINDOW_CHANGE;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showPair(STKItem oldItem, STKItem item) {
        // Pushes are ignored while the item is unsupported. Otherwise the push is merged into
        // currentItem before it is forwarded, and the label is redrawn because the merged item may
        // carry a new odd-lot status.
        if (!unsupported) {
            StockItemHelper.updateItemWithPush(currentItem, item, Boolean.TRUE);
            contentFrame.showPair(oldItem, item);
            updateStatusLabel();
        }
    }

    @Override
    public void showItem(STKItem stkItem) {
        // Copies into a new STKItem instead of keeping the caller's reference, so the item picked
        // earlier from the popup list is no longer shared.
        currentItem = new STKItem();
        StockItemHelper.copyItem(currentItem, stkItem);
        // Uses the same product-status bit test as showLoading; for an unsupported item it still
        // refreshes the header and label so they match the new item.
        if (this.currentItem.productStatus == null || (Long.valueOf(this.currentItem.productStatus) & 0x4000L) <= 0) {
            this.unsupported = true;
            this.notSupportedView.setVisibility(View.VISIBLE);
            updateStockName();
            updateStatusLabel();
            // An item that reports an error gets the FUNCTION_NOT_SUPPORT_1 text; one without an
            // error gets the ERROR_ITEM text followed by the odd-lot name in brackets.
            if (currentItem.error != null) {
                ((TextView) notSupportedView.findViewWithTag("Text")).setText(String.format(getLayoutProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getLayoutProperties(activity).getProperty("OddLot")));
            } else {
                ((TextView) notSupportedView.findViewWithTag("Text")).setText(String.format(getLayoutProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getLayoutProperties(activity).getProperty("OddLot")));
            }
        } else {
            this.unsupported = false;
            this.notSupportedView.setVisibility(View.GONE);
            // A supported item is passed to the child only if one exists, and the label is then
            // redrawn from the new item.
            MainView f = this.contentFrame;
            if (f != null) {
                f.showItem(currentItem);
            }
            updateStatusLabel();
        }
    }
}
