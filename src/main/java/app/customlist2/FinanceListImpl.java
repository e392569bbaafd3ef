/*
 * Shows a list of quotes as an expandable list whose rows have a fixed name column on the left and
 * a block of data columns on the right that scrolls sideways, with optional alert rows nested
 * under each quote. init and attachToContainer must run first: init picks the column keys and
 * sizes, and attachToContainer inflates the views, builds the title row and wires the scroll,
 * pull-down and click callbacks. Quotes arrive through setStockItems and updateItem and are kept
 * as separate STKItem objects in items, which the inner adapter draws; updateRow merges live
 * updates and repaints only the row on screen. Shared fields such as touchNameMode, scrollOffsetX
 * and sortState keep the title row and every list row in step, and user gestures go out as
 * numbered listOptions.onAction calls. sortItems returns a sorted copy of a quote list for a
 * chosen column key.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.events.SettingsStore;
import app.net.AppLog;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.ui.colors.ThemeColors;

import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

/**
 * When isChecked is set, group 0 of the adapter is an empty placeholder, so every group position
 * is one more than the matching index into items. updateItem, updateRow, the adapter and the click
 * handlers all apply this shift of one, and any new code that maps between groups and items must
 * do the same.
 */
public class FinanceListImpl extends BaseListOptions implements financelist.FinanceSortableListView {

    /**
     * Separate STKItem objects for the quotes, filled by setStockItems with a fresh object per
     * entry; updateRow merges updates into these and the adapter reads them by index. Null means
     * no data, which gives zero groups, or only the placeholder group when isChecked.
     */
    private ArrayList<STKItem> items;
    /**
     * Column codes handed to each row's data text view through setStkCode only when that row view
     * is first built; setColumns just stores the array, so rows built earlier keep the array they
     * were given.
     */
    private String[] stockCodes;
    /**
     * Alert rows keyed by quote code: each key maps to an ArrayList of Bundles read with
     * getParcelableArrayList, and each Bundle fills one child row (TYPE, MESSAGE and the MONTH to
     * SECOND time parts). Null means no quote has children.
     */
    private Bundle childData;

    /**
     * Application config read in init; only its APP_SET_Code entry is consulted in this class.
     */
    private Properties appSettings;
    /**
     * Drives the sideways slide of the title row and of every row layout when name mode toggles;
     * getGroupView gives each row this same instance, so one startScroll moves the title and all
     * rows together.
     */
    private ScrollerCompat titleScroller;
    private FinanceListExpanableListView listView;
    private FinanceListAdapter adapter;

    /**
     * Column keys in display order, restored from saved state or loaded for the mode chosen in
     * init. The title row, each row's data view and markChangedColumns all use the same index for
     * the same column.
     */
    protected String[] columnNames;
    /**
     * True from onRefresh until onRefreshComplete or onScrollEnd; while it is true, onPullDown
     * leaves the header size alone.
     */
    private boolean refreshing;
    /**
     * Checked together with longPressBlocked by both long-press handlers; either one being true
     * stops the long-press action.
     */
    private boolean busy;
    private boolean longPressBlocked;
    /**
     * Side length in pixels of the sort arrow drawn beside a title column, set once in init.
     */
    private int arrowSize;
    /**
     * Tag of the title column that now shows a sort arrow; null when no column is sorted.
     */
    private String sortColumn;
    /**
     * Footer text that handler message 2 shows while the list holds a quote that
     * CommonInfo.isLevel2Stock reports, and hides otherwise.
     */
    TextView delayMessageView;
    /**
     * Header above the list whose height and bottomMargin grow with the pull-down gesture;
     * setupHeaderViews passes the same LayoutParams object to the list view.
     */
    protected LinearLayout pullDownHeader;
    /**
     * A quarter of the screen width in pixels; every column, title cell and row width is a
     * multiple of it, e.g. 270 on a 1080-pixel-wide screen.
     */
    protected int columnWidth;
    private ImageView descriptionArrow;
    private ImageView nameArrow;
    private TextView nameTitle;
    private TextView descriptionTitle;
    /**
     * The title row's data block (title_column_data), holding one TextView per column key, each
     * tagged with that key; it scrolls sideways in step with every row's right_data view.
     */
    protected FinanceDataLayout dataLayout;
    protected TextView testView;
    /**
     * Scroller shared by the title data block and every row's right_data view; its current X is
     * what rows bound during a fling align to.
     */
    private ScrollerCompat dataScroller;
    /**
     * Same value as the what code handler uses to repaint a row's data text; 2 below matches the
     * code that applies the level-2 flag.
     */
    private final int messageInvalidate = 1;
    private final int messageDelayNotice = 2;
    /**
     * Same 1500 ms used by every titleScroller.startScroll and passed to setTotalAnimationTime.
     */
    private final int animationDuration = 1500;
    /**
     * True while the title and rows are slid to scroll X 0, showing description and code beside
     * the name; false while they sit at three quarters of the screen, showing the data columns.
     * Horizontal data scrolling, flings and long presses are ignored while it is true.
     */
    protected boolean touchNameMode = false;
    /**
     * True when the last horizontal change set an absolute offset (a snap to 0 or to the limit)
     * and false after a relative scrollBy; attachToContainer uses it to pick scrollTo or scrollBy
     * when reapplying scrollOffsetX.
     */
    protected boolean scrollToMode = false;
    /**
     * Whether pull-to-refresh is allowed; set from saved state, setRefreshEnabled, the level-2
     * check in the handler and setLoadingIndicator, and pushed to the list view with
     * setPullDownEnable.
     */
    private boolean pullDownEnabled = false;
    /**
     * Cleared when a row tap opens an item so that further taps are ignored; set again by
     * notifyDataChanged, by a tap on a quote with an error, or when placing an order fails.
     */
    private boolean clickEnabled = true;
    /**
     * From the StockDescriptionTagSetting preference, default false; when set on a list that is
     * not odd lot, new rows show the horn and both product-state icons.
     */
    private boolean showDescriptionTag = true;
    /**
     * Same 3000 ms passed to flashTextView for the delay bubble.
     */
    private final int delayTagDuration = 3000;
    /**
     * Cap on the pull-down header's height and bottomMargin, a fifteenth of the screen height (128
     * px on a 1920-pixel-high screen).
     */
    private int maxPullDownDistance = 0;
    /**
     * A 24th of the screen height (80 px on 1920); updateHeaderText compares the header's
     * bottomMargin with it.
     */
    private int headerMinMargin = 0;
    /**
     * Same 1500 ms and 250 ms (next field) that bound and space the repaint messages posted at the
     * end of updateRow.
     */
    private final int flashDuration = 1500;
    private final int flashInterval = 250;
    /**
     * How many whole columns the data block may scroll by; onHorizontalScroll and onFling use
     * maxScrollColumn times columnWidth as the pixel limit.
     */
    protected int maxScrollColumn = 0;
    /**
     * Current horizontal offset of the data columns in pixels, shared by the title block and every
     * row; saved and restored across state, and read by markChangedColumns to decide which columns
     * are on screen.
     */
    protected int scrollOffsetX = 0;
    /**
     * First visible flat position and (next field) its child's top offset, captured when scrolling
     * stops and handed back to setSelectionFromTop when loading ends.
     */
    private int scrollPosition = 0;
    private int scrollTop = 0;
    /**
     * Never read or written by the methods in this class.
     */
    private boolean isScrolling = false;
    /**
     * 0 means no arrow, 1 a down arrow and 2 an up arrow on sortColumn; title taps cycle it 0, 1,
     * 2, 0.
     */
    private int sortState = 0;
    /**
     * First and last column indexes that markChangedColumns treats as on screen; both are
     * recomputed on every call from scrollOffsetX.
     */
    protected double visibleColumnStart = 0.0;
    protected double visibleColumnEnd = 2.0;
    /**
     * Delay in ms for the next repaint message posted by updateRow; reset to 0 at the start of
     * each batch.
     */
    private int flashDelay = 0;
    /**
     * Set by markChangedColumns when any column value differs; updateRow reads it to schedule
     * repaint messages and then clears it.
     */
    protected boolean columnChanged = false;

    /**
     * Runs after the first global layout pass: it unregisters itself before acting so later
     * layouts do not send action 1 again. attachToContainer adds it only when neither isSelected
     * nor isPinned is set, and notifyDataChanged removes it if it has not fired yet.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (listOptions != null) {
                listOptions.onAction(1, null, null);
            }
        }
    };

    public FinanceListImpl() {
    }

    @Override
    public void init(Activity activity, Bundle state) {
        super.init(activity, state);

        // Saved state is used only when the bundle holds ColumnName, which saveState always
        // writes; otherwise every field is reset and the column list is loaded for mode 4 when
        // isExpanded, 5 when isLocked, or 0, checked in that order.
        if (state != null && state.containsKey("ColumnName")) {
            this.scrollToMode = state.getBoolean("isScrollTo");
            this.scrollPosition = state.getInt("scrollYPos");
            this.scrollTop = state.getInt("scrollYTop");
            this.scrollOffsetX = state.getInt("scrollXPos");
            this.touchNameMode = state.getBoolean("isTouchName");
            this.pullDownEnabled = state.getBoolean("enablePullDown");
            this.columnNames = state.getStringArray("ColumnName");
        } else {
            this.scrollToMode = false;

            // A positive scrollPosition set earlier through setSelectedPosition is kept; only zero
            // or negative values end up as 0.
            if (this.scrollPosition <= 0) {
                this.scrollPosition = 0;
            }

            this.scrollTop = 0;
            this.scrollOffsetX = 0;
            this.touchNameMode = false;
            this.pullDownEnabled = false;
            if (this.isExpanded) {
                this.columnNames = StockItemHelper.loadColumnsForMode(activity, 4);
            } else if (this.isLocked) {
                this.columnNames = StockItemHelper.loadColumnsForMode(activity, 5);
            } else {
                this.columnNames = StockItemHelper.loadColumnsForMode(activity, 0);
            }
        }

        this.longPressBlocked = false;
        this.busy = false;
        this.refreshing = false;
        this.maxPullDownDistance = (int) (DisplayUtil.getScreenHeight(activity) / 15.0f);
        this.headerMinMargin = (int) (DisplayUtil.getScreenHeight(activity) / 24.0f);
        // Expanded lists may scroll all but one column out of view, others all but three: 10 keys
        // outside expanded mode give a limit of 7, which is 7 × 270 = 1890 px at a 270-pixel
        // column.
        if (this.isExpanded) {
            this.maxScrollColumn = columnNames.length - 1;
        } else {
            this.maxScrollColumn = columnNames.length - 3;
        }
        // A third of 48 dp, or of 36 dp for odd lots; at a density of 3 that is 144 / 3 = 48 px,
        // or 108 / 3 = 36 px.
        if (isOddLot()) {
            this.arrowSize = DisplayUtil.dpToPx(activity, 36) / 3;
        } else {
            this.arrowSize = DisplayUtil.dpToPx(activity, 48) / 3;
        }

        // Preferences get their defaults filled in before the description-tag setting is read.
        EncryptedPreferences sp = new EncryptedPreferences(activity);
        sp.initDefault();
        this.showDescriptionTag = sp.getBoolean("StockDescriptionTagSetting", false);
        this.appSettings = AppConfigHelper.getConfig(activity);
        // flashingItemName is only ever turned off here: when the comma-separated APP_SET_Code
        // list lacks the FlashingItemNameSetting token, e.g. "A,B" clears it, while
        // "A,FlashingItemNameSetting" leaves it as it was.
        if (!Arrays.asList(this.appSettings.getProperty("APP_SET_Code", "").split(",")).contains("FlashingItemNameSetting")) {
            this.flashingItemName = false;
        }
    }

    /** The columns set again on the column page since init (modes 4 and 5 are fixed lists). */
    @Override
    public void reload() {
        if (!this.isExpanded && !this.isLocked) {
            this.columnNames = StockItemHelper.loadColumnsForMode(activity, 0);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void setRefreshEnabled(boolean enable) {
        this.pullDownEnabled = enable;
        // Before attachToContainer builds the list (a page's onCreate), the flag is applied there.
        if (this.listView != null) {
            this.listView.setPullDownEnable(enable);
        }
    }

    @Override
    public void attachToContainer(final ViewGroup container) {
        // Order matters: columnWidth must be set before the header and title helpers size their
        // views, and setupHeaderViews must run before setupTitleColumns because it assigns
        // nameTitle and dataLayout, which setupTitleColumns uses.
        this.columnWidth = (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0f);
        this.view = LayoutInflater.from(this.activity).inflate(R.layout.fragment_finance_list_manager_v2, container, false);
        this.testView = this.view.findViewById(R.id.testTV);
        // The main layout is pinned to exactly one screen width; rows wider than that scroll
        // inside it.
        this.view.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity);
        this.view.setBackgroundColor(-16777216);

        LinearLayout header = this.view.findViewById(R.id.finance_list_manager_header);

        this.pullDownHeader = header;
        // The header starts at an eighth of the screen height and four columns wide; its progress
        // bar is a square a quarter column on each side.
        this.pullDownHeader.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(this.activity) / 8.0f);
        this.pullDownHeader.getLayoutParams().width = this.columnWidth * 4;
        View progressBar = this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams linearlayoutParams1 = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        linearlayoutParams1.width = this.columnWidth / 4;
        linearlayoutParams1.height = this.columnWidth / 4;
        progressBar.setLayoutParams(linearlayoutParams1);
        TextView header_view = this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_text);
        // The pull-down prompt comes from the message table, fitted into two columns at 14 dp; the
        // literal is the fallback when the key is missing.
        DisplayUtil.setTextFit(header_view, AppConfigHelper.getMessages(this.activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), this.columnWidth * 2, DisplayUtil.dpToPx(this.activity, 14));
        setupHeaderViews();
        setupTitleColumns();

        // Three quarters of the screen equals three columns, the two-column description plus the
        // one-column code, so outside name mode the title is slid by that much; name mode leaves
        // it at 0. On a 1080-pixel screen the slide is 810.
        this.view.findViewById(R.id.finance_list_manager_main_title).scrollTo(this.touchNameMode ? 0 : (int) ((DisplayUtil.getScreenWidth(this.activity) * 3.0f) / 4.0f), 0);

        // Re-applies the saved data offset the way it was last changed: scrollBy after relative
        // drags, scrollTo after a snap.
        if (!this.scrollToMode) {
            this.dataLayout.scrollBy(this.scrollOffsetX, 0);
        } else {
            this.dataLayout.scrollTo(this.scrollOffsetX, 0);
        }
        // Starts with no sort arrow and resets sortState and sortColumn.
        this.setTitle(null);
        // The first-layout listener, and so action 1, is only used when neither isSelected nor
        // isPinned is set.
        if (!isSelected && !isPinned) {
            this.view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /**
     * Shows the header with the given text while its bottomMargin is above 0, and hides it with
     * empty text at 0 or below; the progress bar is hidden in every case. The two visible branches
     * are split at headerMinMargin but carry out the same steps.
     */
    private void updateHeaderText(String text) {
        int bottomMargin = ((RelativeLayout.LayoutParams) this.pullDownHeader.getLayoutParams()).bottomMargin;
        if (bottomMargin > this.headerMinMargin) {
            this.pullDownHeader.setVisibility(View.VISIBLE);
            this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
            ((TextView) this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
        } else if (bottomMargin <= 0) {
            this.pullDownHeader.setVisibility(View.GONE);
            this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
            ((TextView) this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_text)).setText("");
        } else {
            this.pullDownHeader.setVisibility(View.VISIBLE);
            this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
            ((TextView) this.pullDownHeader.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
        }
    }

    /**
     * Sizes the fixed title cells (name one column, description two, code one) and appends one
     * title TextView per column key to dataLayout, each tagged with its key so setTitle can find
     * it with findViewWithTag. It relies on setupHeaderViews having assigned nameTitle and
     * dataLayout.
     */
    protected void setupTitleColumns() {
        android.widget.RelativeLayout.LayoutParams relativeLayoutParams1 = (android.widget.RelativeLayout.LayoutParams) this.nameTitle.getLayoutParams();
        relativeLayoutParams1.width = this.columnWidth;
        this.nameTitle.setLayoutParams(relativeLayoutParams1);
        // Labels come from the message table and fall back to the literal when the key is missing.
        DisplayUtil.setTextFitColor(this.nameTitle, AppConfigHelper.getMessages(this.activity).getProperty("STKITEM_PRODUCT", "商品"), this.columnWidth, DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)), -1);
        ((LinearLayout.LayoutParams) this.view.findViewById(R.id.title_column_description_layout).getLayoutParams()).width = this.columnWidth * 2;
        ((TextView) this.view.findViewById(R.id.title_column_description)).setText(AppConfigHelper.getMessages(this.activity).getProperty("DESCRIPTION", "說明"));
        ((TextView) this.view.findViewById(R.id.title_column_description)).setTextSize(0, DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
        ((LinearLayout.LayoutParams) this.view.findViewById(R.id.title_column_code).getLayoutParams()).width = this.columnWidth;
        ((TextView) this.view.findViewById(R.id.title_column_code)).setText(AppConfigHelper.getMessages(this.activity).getProperty("STKITEM_CODE", "股號"));
        ((TextView) this.view.findViewById(R.id.title_column_code)).setTextSize(0, DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
        // Every title cell takes the data block's own height.
        int datalayoutHeight = this.dataLayout.getLayoutParams().height;
        for (int i = 0; i < this.columnNames.length; i++) {

            TextView titlecolumnTextView = new TextView(this.activity);
            titlecolumnTextView.setTextColor(-1);

            // 17 is Gravity.CENTER.
            titlecolumnTextView.setGravity(17);

            // RECOMMEND_NOTE is the one key whose title spans three columns; every other key takes
            // one.
            if (this.columnNames[i].equals("RECOMMEND_NOTE")) {
                String text = AppConfigHelper.getMessages(this.activity).getProperty(this.columnNames[i], "");
                DisplayUtil.setTextFit(titlecolumnTextView, text, this.columnWidth * 3, DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
                titlecolumnTextView.setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth * 3, datalayoutHeight));
            } else {
                float textSizes = (float) this.activity.getResources().getInteger(R.integer.list_font_size);
                Activity activity2 = this.activity;
                // Odd-lot lists shrink the title font by 4 before converting dp to pixels, so a
                // resource value of 14 becomes 10.
                if (isOddLot()) {
                    textSizes -= 4.0f;
                }
                float textsize = DisplayUtil.dpToPx(activity2, (int) textSizes);
                String itemtextStr = AppConfigHelper.getMessages(this.activity).getProperty(this.columnNames[i], "");
                DisplayUtil.setTextFit(titlecolumnTextView, itemtextStr, this.columnWidth, textsize);
                titlecolumnTextView.setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, datalayoutHeight));
            }
            titlecolumnTextView.setTag(this.columnNames[i]);
            titlecolumnTextView.setCompoundDrawables(null, null, null, null);

            titlecolumnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // sortState moves 0, 1, 2, 0 before setTitle runs; setTitle then forces it to
                    // 1 if the tapped column is not sortColumn, so action 7 reports what setTitle
                    // left. E.g. state 2 on DEAL, then a tap on VOLUME: the count wraps to 0,
                    // setTitle sets 1 with a down arrow, and TitleTapCount is 1.
                    sortState++;
                    if (sortState > 2) {
                        sortState = 0;
                    }
                    setTitle(view.getTag().toString());
                    if (listOptions != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("TitleTapCount", sortState);
                        bundle.putString("TitleSortTag", view.getTag().toString());
                        listOptions.onAction(7, bundle, null);
                    }
                }
            });
            this.dataLayout.addView(titlecolumnTextView);
        }
    }


    @Override
    public void refreshView() {
    }

    @Override
    public void showEmptyView() {
        // Installs a fresh adapter, which reads items and childData when called, and expands every
        // group so alert children show without a tap. The adapter is created only here, so
        // setLoadingIndicator only notifies it after this has run.
        this.adapter = new FinanceListAdapter();
        this.listView.setAdapter(this.adapter);
        if (this.listView != null && this.adapter != null) {
            int groupCount = this.adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                this.listView.expandGroup(i);
            }
        }
    }

    @Override
    public void setStockItems(ArrayList<STKItem> data) {
        if (data != null) {
            ArrayList<STKItem> dumpItems = new ArrayList<>();
            boolean isLevel2Loading = false;
            for (int i = 0; i < data.size(); i++) {
                STKItem temp1 = data.get(i);
                STKItem temp = new STKItem();
                StockItemHelper.copyItem(temp, temp1);
                dumpItems.add(temp);
                if (CommonInfo.isLevel2Stock(temp1)) {
                    isLevel2Loading = true;
                }
            }
            this.items = dumpItems;
            this.handler.sendMessage(this.handler.obtainMessage(2, isLevel2Loading));
            return;
        }
        this.items = null;
    }

    @Override
    public void setTitle(String sortTag) {
        for (int i = 0; i < this.dataLayout.getChildCount(); i++) {
            ((TextView) this.dataLayout.findViewWithTag(this.columnNames[i])).setCompoundDrawables(null, null, null, null);
        }
        if (sortTag == null) {
            this.sortState = 0;
            this.sortColumn = null;
            return;
        }
        if (this.sortColumn != null && this.sortColumn.equals(sortTag)) {
            if (this.sortState == 0) {
                ((TextView) this.dataLayout.findViewWithTag(sortTag)).setCompoundDrawables(null, null, null, null);
                this.sortColumn = sortTag;
            } else if (this.sortState == 1) {
                Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                if (drawable != null) {
                    drawable.setBounds(0, 0, this.arrowSize, this.arrowSize);
                    ((TextView) this.dataLayout.findViewWithTag(sortTag)).setCompoundDrawables(null, null, drawable, null);
                }
                this.sortColumn = sortTag;
            } else {
                Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                if (drawable != null) {
                    drawable.setBounds(0, 0, this.arrowSize, this.arrowSize);
                    ((TextView) this.dataLayout.findViewWithTag(sortTag)).setCompoundDrawables(null, null, drawable, null);
                }
                this.sortColumn = sortTag;
            }
        } else {
            this.sortState = 1;
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
            if (drawable != null) {
                drawable.setBounds(0, 0, this.arrowSize, this.arrowSize);
                ((TextView) this.dataLayout.findViewWithTag(sortTag)).setCompoundDrawables(null, null, drawable, null);
            }
            this.sortColumn = sortTag;
        }
    }

    @Override
    public void updateItem(int position, STKItem item, boolean doAnimation) {
        if (!acceptsUpdates()) {
            return;
        }
        if (isChecked) {
            position++;
        }
        updateRow(position, item, doAnimation);

    }

    @Override
    public void restoreState(Bundle bundle) {
        this.childData = bundle;
    }

    /** The click of a group row; null gives the row back the list's own handling. */
    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        this.listView.setOnGroupClickListener(listener);
    }

    @Override
    public void clearData() {
        this.listView.getListener().onRefreshComplete();
    }


    @Override
    public void setSelectedPosition(int scrollPos) {
        this.scrollPosition = scrollPos;
    }

    @Override
    public void destroy() {
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                this.items.get(i).isDelayTagShown = false;
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        // Re-enables row taps after an item was opened, and removes the first-layout listener if
        // it has not fired, so action 1 can no longer be sent after this call.
        this.clickEnabled = true;
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.touchNameMode) {
                boolean z = this.touchNameMode;
                this.touchNameMode = !z;
                this.descriptionArrow.setVisibility(View.GONE);
                this.nameArrow.setVisibility(View.VISIBLE);
                this.titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(this.activity) * 3.0f) / 4.0f), 0, 1500);
                // invalidateViews redraws every row only on API 17 and later.
                if (DeviceConfig.sdkVersion >= 17) {
                    this.listView.invalidateViews();
                }
                this.listView.setIsTouchName(this.touchNameMode);
                return true;
            }
            this.listView.setIsTouchName(this.touchNameMode);
        }
        return false;
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean("isScrollTo", this.scrollToMode);
        outState.putInt("scrollYPos", this.scrollPosition);
        outState.putInt("scrollYTop", this.scrollTop);
        outState.putInt("scrollXPos", this.scrollOffsetX);
        outState.putBoolean("isTouchName", this.touchNameMode);
        outState.putBoolean("enablePullDown", this.pullDownEnabled);
        outState.putStringArray("ColumnName", this.columnNames);
    }

    @Override
    public void applyState(Bundle bundle) {
        childData = new Bundle();

        bundle.putAll(childData);
    }

    @Override
    public void appendItems(ArrayList<STKItem> items) {

    }

    @Override
    public void setColumns(String[] codes) {
        this.stockCodes = codes;
    }

    // Flags the columns whose value changed and animates those currently scrolled into view
    protected void markChangedColumns(FinanceRowHolder holder, STKItem item, STKItem oldItem) {
        // Integer division gives the first on-screen column: scrollOffsetX 540 with columnWidth
        // 270 gives a start of 2 and an end of 5, so columns 2 through 5 may flash.
        float ratio = this.scrollOffsetX / this.columnWidth;
        if (ratio == (int) ratio) {
            this.visibleColumnEnd = (this.visibleColumnStart = this.scrollOffsetX / this.columnWidth) + 3.0;
        } else {
            this.visibleColumnEnd = (this.visibleColumnStart = this.scrollOffsetX / this.columnWidth) + 2.0;
        }
        for (int i = 0; i < this.columnNames.length; i++) {
            // A column counts as changed when its new value is non-null and differs from the
            // stored one; a null new value never flags a change. Any change sets columnChanged,
            // even for a column that is off screen.
            if (StockItemHelper.getColumnValue(item, this.columnNames[i]) != null
                    && !StockItemHelper.getColumnValue(item, this.columnNames[i]).equals(StockItemHelper.getColumnValue(oldItem, this.columnNames[i]))) {
                this.columnChanged = true;
                double column = i;
                if (column >= this.visibleColumnStart && column <= this.visibleColumnEnd) {
                    // For a quote whose stored type is ZZ, the BUY and SELL columns never flash;
                    // every other changed column in the visible range does.
                    if (oldItem.type != null && oldItem.type.equals("ZZ")) {
                        if (!this.columnNames[i].equals("BUY") && !this.columnNames[i].equals("SELL")) {
                            holder.dataText.flashColumn(item.code, this.columnNames[i]);
                        }
                    } else {
                        holder.dataText.flashColumn(item.code, this.columnNames[i]);
                    }
                }
            }
        }
    }

    /**
     * Binds scrollers to the title row, sets up the three title cells that toggle name mode,
     * assigns dataLayout, and configures the list view: pull-down header, a footer with the delay
     * message, the gesture listener and the scroll-position listener. Scrollers are created only
     * when null, so a second call keeps the existing ones and any animation in progress.
     */
    protected void setupHeaderViews() {
        if (this.dataScroller == null) {
            this.dataScroller = ScrollerCompat.create(this.activity);
        }
        ((FinanceDataLayout) this.view.findViewById(R.id.title_column_data)).setScroller(this.dataScroller);

        if (this.titleScroller == null) {
            this.titleScroller = ScrollerCompat.create(this.activity);
        }
        FinanceRowLayout titleLayout = this.view.findViewById(R.id.finance_list_manager_main_title);
        titleLayout.setScroller(this.titleScroller);
        titleLayout.setIsTitle(true);
        titleLayout.updateHeight();
        // The title row is as wide as all data columns plus the four fixed ones: 10 keys at 270 px
        // give 14 × 270 = 3780 px.
        titleLayout.getLayoutParams().width = (this.columnNames.length + 4) * this.columnWidth;
        ((LinearLayout.LayoutParams) this.view.findViewById(R.id.title_column_name_layout).getLayoutParams()).width = this.columnWidth;
        this.descriptionArrow = this.view.findViewById(R.id.title_column_description_arrow);
        this.descriptionArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams arrowParams1 = (RelativeLayout.LayoutParams) this.descriptionArrow.getLayoutParams();
        // Both arrows are a third of the title height on each side.
        arrowParams1.width = DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height)) / 3;
        arrowParams1.height = DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height)) / 3;
        this.descriptionTitle = this.view.findViewById(R.id.title_column_description);
        // The description, code and name title cells toggle name mode the same way: entering
        // slides the title from three quarters of the screen back to 0, leaving slides it forward
        // to three quarters, both over 1500 ms. The list is told the new mode so its rows follow,
        // then the rows are redrawn.
        this.descriptionTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                touchNameMode = !touchNameMode;
                if (touchNameMode) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);
                    titleScroller.startScroll((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, -((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f)), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);
                    titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                }
                listView.setIsTouchName(touchNameMode);
                if (DeviceConfig.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    // The fallback walks every on-screen child by child index and repaints its
                    // row layout.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View rowLayout = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                        if (rowLayout != null) {
                            rowLayout.invalidate();
                        }
                    }
                }
            }
        });
        this.nameArrow = this.view.findViewById(R.id.title_column_name_arrow);
        this.nameTitle = this.view.findViewById(R.id.title_column_name);
        this.nameArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams arrowParams2 = (RelativeLayout.LayoutParams) this.nameArrow.getLayoutParams();
        arrowParams2.width = DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height)) / 3;
        arrowParams2.height = DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_title_height)) / 3;
        this.view.findViewById(R.id.title_column_code).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                touchNameMode = !touchNameMode;
                if (touchNameMode) {
                    // 0 and 8 are View.VISIBLE and View.GONE.
                    descriptionArrow.setVisibility(0);
                    nameArrow.setVisibility(8);
                    titleScroller.startScroll((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, -((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f)), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(8);
                    nameArrow.setVisibility(0);
                    titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                }
                listView.setIsTouchName(touchNameMode);
                if (DeviceConfig.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View rowLayout = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                        if (rowLayout != null) {
                            rowLayout.invalidate();
                        }
                    }
                }
            }
        });
        this.nameTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                touchNameMode = !touchNameMode;
                if (touchNameMode) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);
                    titleScroller.startScroll((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, -((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f)), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);
                    titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                }
                listView.setIsTouchName(touchNameMode);
                if (DeviceConfig.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View rowLayout = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                        if (rowLayout != null) {
                            rowLayout.invalidate();
                        }
                    }
                }
            }
        });
        // Arrows start in the state that matches the restored touchNameMode.
        if (this.touchNameMode) {
            this.descriptionArrow.setVisibility(View.VISIBLE);
            this.nameArrow.setVisibility(View.GONE);
        } else {
            this.descriptionArrow.setVisibility(View.GONE);
            this.nameArrow.setVisibility(View.VISIBLE);
        }

        // dataLayout is assigned here, and setupTitleColumns and setTitle depend on it; the title
        // data block shows three columns' width of the scrolling data.
        this.dataLayout = (FinanceDataLayout) this.view.findViewById(R.id.title_column_data);
        ((FinanceDataLayout) this.view.findViewById(R.id.title_column_data)).getLayoutParams().width = this.columnWidth * 3;
        ((FinanceDataLayout) this.view.findViewById(R.id.title_column_data)).setIsTitle(true);
        ((FinanceDataLayout) this.view.findViewById(R.id.title_column_data)).updateHeight();

        this.listView = this.view.findViewById(R.id.expanablelistview);
        // Passes the header's own LayoutParams object, the one onPullDown, onRefresh and
        // onRefreshComplete edit.
        this.listView.setPullDownHeaderLayoutParams((android.widget.RelativeLayout.LayoutParams) this.pullDownHeader.getLayoutParams());
        this.listView.setColumnNameWidth(columnWidth);
        // The footer keeps only the delay message, transparent at 12 dp; handler message 2 decides
        // whether it shows.
        View listFooterView = LayoutInflater.from(activity).inflate(R.layout.diagram_footer, null, false);
        listFooterView.findViewById(R.id.hint_message).setVisibility(View.GONE);
        listFooterView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
        delayMessageView = listFooterView.findViewById(R.id.delay_message);
        delayMessageView.setBackgroundColor(Color.TRANSPARENT);
        delayMessageView.setText(AppConfigHelper.getMessages(activity).getProperty("DELAY_MESSAGE", ""));
        delayMessageView.setTextSize(0, DisplayUtil.dpToPx(activity, 12));
        listView.addFooterView(listFooterView);
        // Gesture callbacks from the list view drive horizontal scroll, fling, name-mode toggling
        // and pull-to-refresh; each one edits the shared fields above.
        this.listView.setListener(this.activity, new FinanceListExpanableListView.ScrollListener() {
            public void onScrollEnd(float velocityX, float velocityY) {
                // If a fling is still running it is stopped, and every visible row's data block
                // and the title block jump to the scroller's current X, so all of them end at the
                // same offset.
                refreshing = false;
                if (dataScroller.computeScrollOffset()) {
                    dataScroller.abortAnimation();
                    for (int ii = 0; ii < listView.getChildCount(); ii++) {
                        if (listView.getChildAt(ii).findViewById(R.id.right_data) != null) {
                            listView.getChildAt(ii).findViewById(R.id.right_data).scrollTo(dataScroller.getCurrX(), 0);
                            listView.getChildAt(ii).findViewById(R.id.right_data).invalidate();
                        }
                    }
                    dataLayout.scrollTo(dataScroller.getCurrX(), 0);
                    dataLayout.invalidate();
                    listView.setIsTouchName(touchNameMode);
                }
            }

            public void onVerticalScroll(float velocityX, float velocityY) {
            }

            public void onNameClick() {
                touchNameMode = !touchNameMode;
                if (touchNameMode) {
                    descriptionArrow.setVisibility(0);
                    nameArrow.setVisibility(8);
                    titleScroller.startScroll((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, -((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f)), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(8);
                    nameArrow.setVisibility(0);
                    titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                }
                listView.setIsTouchName(touchNameMode);
                if (DeviceConfig.sdkVersion >= 17) {
                    listView.invalidateViews();
                } else {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View rowLayout = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                        if (rowLayout != null) {
                            rowLayout.invalidate();
                        }
                    }
                }
            }

            public void onHorizontalScroll(int distanceX) {
                // Horizontal drags are ignored in name mode. With limit = maxScrollColumn ×
                // columnWidth (1890 for 7 × 270): at or left of 0 while dragging left, everything
                // snaps to 0; at or below the limit, or on any leftward drag, every visible row
                // and the title move by distanceX; otherwise everything snaps to the limit.
                // scrollOffsetX and scrollToMode follow each case, and rows off screen are aligned
                // when next bound.
                if (!touchNameMode) {
                    if (dataLayout.getScrollX() <= 0 && distanceX < 0) {
                        for (int ii = 0; ii < listView.getChildCount(); ii++) {
                            if (listView.getChildAt(ii).findViewById(R.id.right_data) != null) {
                                listView.getChildAt(ii).findViewById(R.id.right_data).scrollTo(0, 0);
                            }
                        }
                        dataLayout.scrollTo(0, 0);
                        scrollOffsetX = 0;
                        scrollToMode = true;
                    } else if (dataLayout.getScrollX() <= maxScrollColumn * columnWidth || distanceX <= 0) {
                        for (int ii = 0; ii < listView.getChildCount(); ii++) {
                            if (listView.getChildAt(ii).findViewById(R.id.right_data) != null) {
                                listView.getChildAt(ii).findViewById(R.id.right_data).scrollBy(distanceX, 0);
                            }
                        }
                        dataLayout.scrollBy(distanceX, 0);
                        scrollOffsetX += distanceX;
                        scrollToMode = false;
                    } else {
                        for (int ii = 0; ii < listView.getChildCount(); ii++) {
                            if (listView.getChildAt(ii).findViewById(R.id.right_data) != null) {
                                listView.getChildAt(ii).findViewById(R.id.right_data).scrollTo(maxScrollColumn * columnWidth, 0);
                            }
                        }
                        dataLayout.scrollTo(maxScrollColumn * columnWidth, 0);
                        scrollOffsetX = maxScrollColumn * columnWidth;
                        scrollToMode = true;
                    }
                }
            }

            public void onPullDown(int move, String headerText) {
                // Only acts when pull-down is enabled and no refresh is running. move is
                // subtracted, so a negative move grows the header: bottomMargin 40 with move -30
                // gives 70. Height and bottomMargin stay equal and are clamped to
                // 0..maxPullDownDistance after updateHeaderText has read the margin.
                if (pullDownEnabled) {
                    if (!refreshing) {
                        android.widget.RelativeLayout.LayoutParams headerLayoutParams = (android.widget.RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                        int bottomMargin = headerLayoutParams.bottomMargin;
                        headerLayoutParams.height = bottomMargin - move;
                        headerLayoutParams.bottomMargin = bottomMargin - move;
                        updateHeaderText(headerText);
                        if (headerLayoutParams.bottomMargin > maxPullDownDistance) {
                            headerLayoutParams.height = maxPullDownDistance;
                            headerLayoutParams.bottomMargin = maxPullDownDistance;
                        } else if (headerLayoutParams.bottomMargin <= 0) {
                            headerLayoutParams.height = 0;
                            headerLayoutParams.bottomMargin = 0;
                        }
                    }
                }
            }

            public void onRefresh(int height, String headerText) {
                // Locks the header at the given height, shows the progress bar and sends action 8
                // to the host; refreshing stays true until onRefreshComplete or onScrollEnd.
                if (pullDownEnabled) {
                    refreshing = true;
                    android.widget.RelativeLayout.LayoutParams headerLayoutParams = (android.widget.RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                    headerLayoutParams.height = height;
                    headerLayoutParams.bottomMargin = height;
                    pullDownHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
                    ((TextView) pullDownHeader.findViewById(R.id.finance_list_maamger_header_text)).setText(headerText);
                    if (listOptions != null) {
                        listOptions.onAction(8, null, null);
                    }
                }
            }

            public void onRefreshComplete() {
                // Collapses the header to zero height and margin, hides it and tells the list the
                // refresh is over; nothing happens while pull-down is disabled.
                if (pullDownEnabled) {
                    listView.setRefreshingStatus(false);
                    refreshing = false;
                    pullDownHeader.setVisibility(8);
                    android.widget.RelativeLayout.LayoutParams headerLayoutParams = (android.widget.RelativeLayout.LayoutParams) pullDownHeader.getLayoutParams();
                    headerLayoutParams.height = 0;
                    headerLayoutParams.bottomMargin = 0;
                }
            }

            public void onFling(int l, int t, int rangeX, int rangeY, int WidthRange, int distanceX, int distanceY, int totalWidth, int totalHeight, int clampedX) {
                // Starts a fling from the title block's current X, with the data scroll limit in
                // the maxX slot, then invalidates the title block and each visible row's
                // right_data so they redraw. scrollOffsetX takes the fling's final X at once, and
                // getGroupView compares it with the scroller's current X when binding rows during
                // the fling.
                if (!touchNameMode) {
                    dataScroller.fling(dataLayout.getScrollX(), t, rangeX, rangeY, WidthRange, maxScrollColumn * columnWidth, distanceY, totalWidth, totalHeight, clampedX);
                    dataLayout.invalidate();
                    for (int ii = 0; ii < listView.getChildCount(); ii++) {
                        if (listView.getChildAt(ii).findViewById(R.id.right_data) != null) {
                            listView.getChildAt(ii).findViewById(R.id.right_data).invalidate();
                        }
                    }
                    scrollOffsetX = dataScroller.getFinalX();
                }
            }

            public void onNameModeReset() {
                // Flips touchNameMode and shows the data-view arrow and slide whatever the flag
                // was before.
                touchNameMode = !touchNameMode;
                descriptionArrow.setVisibility(View.GONE);
                nameArrow.setVisibility(View.VISIBLE);
                titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                if (DeviceConfig.sdkVersion >= 17) {
                    listView.invalidateViews();
                }
                listView.setIsTouchName(touchNameMode);
            }
        });
        // Limits and the pull-down flag set by init, saved state or setRefreshEnabled are applied
        // now that the list exists.
        this.listView.setMaxPullDownDistance(this.maxPullDownDistance);
        this.listView.setPullDownEnable(this.pullDownEnabled);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE: the first visible position is stored only when scrolling
                // stops, while the first child's top offset is read on every state change (0 when
                // the list has no children).
                if (scrollState == 0) {
                    scrollPosition = listView.getFirstVisiblePosition();
                }
                if (listView != null) {
                    View v = listView.getChildAt(0);
                    scrollTop = v != null ? v.getTop() : 0;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // No group indicator, a transparent cache colour hint and no expand listener.
        this.listView.setGroupIndicator(null);
        this.listView.setCacheColorHint(0);
        this.listView.setOnGroupExpandListener(null);
    }

    /**
     * Merges one quote update into items and repaints its row when that row is on screen; rows off
     * screen only get the merge. position is a group position already shifted for the placeholder,
     * and getFlatListPosition adds any expanded alert rows above it. Any exception, such as an
     * index past the end of items, is printed and dropped, leaving the row as it was.
     */
    protected void updateRow(int position, STKItem data, boolean blink) {

        EncryptedPreferences spt = new EncryptedPreferences(this.activity);
        spt.initDefault();

        try {
            int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
            // On the selected list with alert sound on and a flag stored for this code, soundOn
            // follows the market's level-1 check for HK, US and China quotes and is true for any
            // other quote.
            if (isSelected) {
                if (CommonInfo.alertSoundEnabled && FlagStore.isEnabled(this.activity, this.key, data.code)) {
                    if (STKItem.isHkItem(data)) {
                        data.soundOn = CommonInfo.isHkLevel1();
                    } else if (STKItem.isUSItem(data)) {
                        data.soundOn = CommonInfo.isUsLevel1();
                    } else if (STKItem.isChinaItem(data)) {
                        data.soundOn = CommonInfo.isChinaLevel1();
                    } else {
                        data.soundOn = true;
                    }
                }
            }

            // The child index is the flat position minus the first visible position: flat 12 with
            // first visible 9 is child 3.
            if (flatPosition >= listView.getFirstVisiblePosition() && flatPosition < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                int diff = flatPosition - listView.getFirstVisiblePosition();

                // Each bound row view carries its FinanceRowHolder as its tag, set in
                // getGroupView.
                FinanceRowHolder tag = (FinanceRowHolder) listView.getChildAt(diff).getTag();

                STKItem temp = this.items.get(this.isChecked ? position - 1 : position);

                // The up/down flag and range are worked out on the incoming data before it is
                // compared and merged.
                StockItemHelper.calculateUpDnFlagAndRange(data);

                if (blink) {
                    // Compared before updateItem merges, while the stored values are still the old
                    // ones; after the merge the two would match and nothing would flash.
                    markChangedColumns(tag, data, temp);
                }

                StockItemHelper.updateItem(temp, data);
                this.items.set(this.isChecked ? position - 1 : position, temp);

                String productStatus = isOddLot() ? temp.oddIntraProductStatus : temp.productStatus;
                // Row views are recycled, so each sub-view's tag, the group position written at
                // bind time, is compared with position before writing, and a view now showing
                // another quote is left alone.
                if (((Integer) tag.description.getTag()) == position && productStatus != null) {
                    tag.description.setText(StockAppUtils.buildStatusSpannable(temp, AppConfigHelper.getMessages(this.activity), isOddLot()));
                    tag.description.setTextSize(0, DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                    tag.description.invalidate();
                }
                // With flashingItemName on, the background behind the name plays the fade
                // animation on a blink update.
                if (flashingItemName && blink) {
                    StockAppUtils.hideViewWithAnimation(activity, tag.bgText, R.anim.push_fade_in_out);
                }
                if (((Integer) tag.nameView.getTag()) == position && ((Integer) tag.nameSub1.getTag()) == position && ((Integer) tag.nameSub2.getTag()) == position) {
                    tag.nameView.setSTKItem(temp);
                    tag.nameView.invalidate();
                }

                if (!isLocked && ((Integer) tag.inOutBar.getTag()) == position) {
                    StockStatusStyler.updateInOutBarFull(this.activity, tag.inOutBar, temp, isOddLot());
                }

                // combinedStatusStyle picks one call that styles the bar, the match view, the name
                // and the state icons together; otherwise the market bar and the icons are updated
                // by separate calls.
                if (CommonInfo.combinedStatusStyle) {
                    if (((Integer) tag.kBar.getTag()) == position && ((Integer) tag.nameView.getTag()) == position && ((Integer) tag.nameSub1.getTag()) == position && ((Integer) tag.nameSub1.getTag()) == position && ((Integer) tag.productState1.getTag()) == position && ((Integer) tag.productState2.getTag()) == position) {
                        StockStatusStyler.updateStatusFull(this.activity, temp, tag.kBar, tag.beforeMatch, tag.nameView, tag.nameSub1, tag.nameSub1, tag.productState2, isOddLot());
                    }
                } else {
                    if (((Integer) tag.kBar.getTag()) == position) {
                        StockStatusStyler.updateMarketBarFull(this.activity, temp, tag.kBar, tag.beforeMatch, isOddLot());
                    }

                    if (((Integer) tag.nameView.getTag()) == position && ((Integer) tag.nameSub1.getTag()) == position && ((Integer) tag.nameSub1.getTag()) == position && ((Integer) tag.productState1.getTag()) == position && ((Integer) tag.productState2.getTag()) == position) {
                        StockStatusStyler.updateIconsFull(this.activity, temp, tag.nameView, tag.nameSub1, tag.nameSub1, tag.productState1, tag.productState2, this.showDescriptionTag, isOddLot());
                    }
                }
                // The bar beside the name is hidden when both the K bar and the before-match view
                // are gone.
                if (((Integer) tag.leftNameBar.getTag()) == position) {
                    if (tag.kBar.getVisibility() == View.GONE && tag.beforeMatch.getVisibility() == View.GONE) {
                        tag.leftNameBar.setVisibility(View.GONE);
                    } else {
                        tag.leftNameBar.setVisibility(View.VISIBLE);
                    }
                }
                if (((Integer) tag.dataText.getTag()) == position) {
                    tag.dataText.setStkItem(temp);
                    tag.dataText.invalidate();
                }
                // A quote with an error shows its error text across three quarters of the screen
                // in place of the data columns and the delay bubble.
                if (((Integer) tag.errorText.getTag()) == position) {
                    if (temp.error != null) {
                        tag.dataText.setVisibility(View.GONE);
                        tag.delayBubble.setVisibility(View.GONE);
                        DisplayUtil.setTextFit(tag.errorText, temp.error, ((int) DisplayUtil.getScreenWidth(this.activity)) * 3 / 4, DisplayUtil.dpToPx(this.activity, this.activity.getResources().getInteger(R.integer.list_font_size)));
                        tag.errorText.setVisibility(View.VISIBLE);
                    } else {
                        tag.dataText.setVisibility(View.VISIBLE);
                        tag.dataText.setStkItem(temp);
                        tag.dataText.invalidate();
                        tag.errorText.setVisibility(View.GONE);

                        // The delay bubble flashes for 3000 ms only for a level-2 quote on the
                        // selected list that has not shown it yet and has no animation running.
                        if (CommonInfo.isLevel2Stock(temp) && isSelected) {
                            if (!temp.isDelayTagShown && tag.delayBubble.getAnimation() == null) {
                                StockStatusStyler.flashTextView(temp, tag.delayBubble, AppConfigHelper.getMessages(this.activity).getProperty("DELAY_TEXT", ""), 3000);
                            }
                        } else {
                            tag.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }

                if (((Integer) tag.delayBubble.getTag()) == position) {
                    if (CommonInfo.isLevel2Stock(temp) && isSelected) {
                        if (!temp.isDelayTagShown && tag.delayBubble.getAnimation() == null) {
                            StockStatusStyler.flashTextView(temp, tag.delayBubble, AppConfigHelper.getMessages(this.activity).getProperty("DELAY_TEXT", "延遲"), 3000);
                        }
                    } else {
                        tag.delayBubble.setVisibility(View.GONE);
                    }
                }
                // While a change was seen, the loop posts message 1 at 0, 250, 500, 750, 1000 and
                // 1250 ms, six repaints of the row's data text during its flash; columnChanged is
                // then cleared for the next update.
                this.flashDelay = 0;
                while (this.columnChanged && this.flashDelay < 1500) {
                    tag.dataText.setStkItem(this.items.get(this.isChecked ? position - 1 : position));

                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = tag;
                    handler.sendMessageDelayed(message, this.flashDelay);

                    this.flashDelay += 250;
                }
                this.columnChanged = false;

            } else {
                // Off screen, only the stored quote is merged; the row shows it when next bound.
                STKItem temp = this.items.get(this.isChecked ? position - 1 : position);

                StockItemHelper.calculateUpDnFlagAndRange(data);
                StockItemHelper.updateItem(temp, data);
                this.items.set(this.isChecked ? position - 1 : position, temp);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the looper of the thread that constructs this object, so both messages run on
     * that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message message) {
            switch (message.what) {
                // Message 1 carries a FinanceRowHolder and repaints its data text.
                case 1:
                    FinanceRowHolder tag =  (FinanceRowHolder) message.obj;
                    tag.dataText.invalidate();
                    return true;
                // Message 2 carries the level-2 flag from setStockItems: true turns pull-down on
                // and shows the footer notice, false hides the notice but leaves pull-down as it
                // was. The list then gets the resulting pull-down flag.
                case 2:
                    boolean isLevel2Loading = (boolean) message.obj;
                    if (!pullDownEnabled) {
                        if (isLevel2Loading) {
                            pullDownEnabled = true;
                        }
                    }
                    if (isLevel2Loading) {
                        delayMessageView.setVisibility(View.VISIBLE);
                    } else {
                        delayMessageView.setVisibility(View.GONE);
                    }
                    listView.setPullDownEnable(pullDownEnabled);
                    return true;
            }
            return false;
        }
    });


    /**
     * Strips the FINANCE_ prefix from the odd-lot intraday keys, ignoring case, so
     * FINANCE_ODD_INTRA_RANGE and finance_odd_intra_range both become ODD_INTRA_RANGE; any other
     * key comes back unchanged with its case kept.
     */
    private String normalizeSortKey(String key) {
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_DEAL")) return "ODD_INTRA_DEAL";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_UPDN_PRICE")) return "ODD_INTRA_UPDN_PRICE";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_RANGE")) return "ODD_INTRA_RANGE";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_STARTDAY")) return "ODD_INTRA_STARTDAY";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_VOLUME")) return "ODD_INTRA_VOLUME";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_SPREAD")) return "ODD_INTRA_SPREAD";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_SPREAD_RATE")) return "ODD_INTRA_SPREAD_RATE";
        if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_DATE")) return "ODD_INTRA_DATE";
        return key;
    }

    /**
     * Parses both strings as doubles, using 0.0 for null or unparsable values such as "--", so
     * missing data sorts as zero. marketMode divides by 1000: 1 scales the first value, 2 the
     * second, 3 both; "12000" under mode 1 against "15" compares 12 with 15. ascending true puts
     * smaller values first, false reverses that.
     */
    private int compareNumericStrings(String s1, String s2, boolean ascending, int marketMode) {
        try {
            Double val1, val2;
            try { val1 = Double.parseDouble(s1); } catch (Exception e) { val1 = 0.0; }
            try { val2 = Double.parseDouble(s2); } catch (Exception e) { val2 = 0.0; }

            if (marketMode == 1) { val1 = val1 / 1000.0; }
            if (marketMode == 2) { val2 = val2 / 1000.0; }
            if (marketMode == 3) { val1 = val1 / 1000.0; val2 = val2 / 1000.0; }

            return ascending ? val1.compareTo(val2) : val2.compareTo(val1);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Column keys with normalizeSortKey applied, in the same order; odd-lot rows give these to
     * their data text view instead of columnNames.
     */
    private String[] mapColumnKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (String column : this.columnNames) {
            keys.add(normalizeSortKey(column));
        }
        return keys.toArray(new String[0]);
    }

    /**
     * Returns a new list of fresh STKItem copies sorted by the column key str, ascending when mode
     * is true; null or empty input returns null, not an empty list. The order of the input list is
     * not changed. A key that matches no branch compares every pair as equal, and Collections.sort
     * is stable, so the copies then keep input order.
     */
    public ArrayList<STKItem> sortItems(ArrayList<STKItem> items, final String str, final boolean mode) {
        AppLog.debug("FinanceListImpl == sortData() == mTempData = " + (items == null ? "null" : String.valueOf(items.size())));

        ArrayList<STKItem> sortedItems = new ArrayList<>();

        if (items == null || items.size() <= 0) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            STKItem src = items.get(i);
            STKItem copy = new STKItem();
            StockItemHelper.copyItem(copy, src);
            sortedItems.add(copy);
        }

        Collections.sort(sortedItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem item1, STKItem item2) {
                // The key is normalised on each comparison, so FINANCE_ODD_INTRA keys reach the
                // ODD_INTRA branches below.
                String key = normalizeSortKey(str);

                if (!key.equals("DEAL") && !key.equals("ODD_INTRA_DEAL")) {
                    if (!key.equals("UPDN_PRICE") && !key.equals("ODD_INTRA_UPDN_PRICE")) {
                        if (!key.equals("RANGE") && !key.equals("ODD_INTRA_RANGE")) {
                            if (key.equals("BUY")) {
                                return compareNumericStrings(item1.buy, item2.buy, mode, 0);
                            } else if (key.equals("SELL")) {
                                return compareNumericStrings(item1.sell, item2.sell, mode, 0);
                            } else if (!key.equals("STARTDAY") && !key.equals("ODD_INTRA_STARTDAY")) {
                                if (key.equals("VOLUME")) {
                                    String vol1;
                                    String vol2;
                                    int type1Mode = 0;
                                    int type2Mode = 0;
                                    int marketMode = 0;
                                    try {
                                        // ZZ-type quotes sort by their buy field under the VOLUME
                                        // key; other quotes by volume.
                                        vol1 = (item1.type != null && item1.type.equals("ZZ")) ? item1.buy : item1.volume;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        vol1 = "--";
                                    }
                                    try {
                                        vol2 = (item2.type != null && item2.type.equals("ZZ")) ? item2.buy : item2.volume;
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        vol2 = "--";
                                    }
                                    try {
                                        // marketMode marks which side is market 06: 1 for the
                                        // first item, 2 for the second, 3 for both, so
                                        // compareNumericStrings divides only those values by 1000.
                                        // A null marketType throws; the catch keeps type1Mode,
                                        // which is 1 when the first item was 06 and only the
                                        // second type was null.
                                        type1Mode = item1.marketType.equals("06") ? 1 : 0;
                                        type2Mode = item2.marketType.equals("06") ? 2 : 0;
                                        if (item1.marketType.equals("06") && item2.marketType.equals("06")) {
                                            type1Mode = 3;
                                        }
                                        marketMode = type1Mode | type2Mode;
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                        marketMode = type1Mode;
                                    }
                                    return compareNumericStrings(vol1, vol2, mode, marketMode);
                                } else if (key.equals("CB_VOLUME")) {
                                    // Same market-06 scaling as VOLUME, applied here to cBVolume
                                    // and in the next branch to cSVolume.
                                    int type1Mode = 0;
                                    int type2Mode = 0;
                                    int marketMode = 0;
                                    try {
                                        type1Mode = item1.marketType.equals("06") ? 1 : 0;
                                        type2Mode = item2.marketType.equals("06") ? 2 : 0;
                                        if (item1.marketType.equals("06") && item2.marketType.equals("06")) {
                                            type1Mode = 3;
                                        }
                                        marketMode = type1Mode | type2Mode;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        marketMode = type1Mode;
                                    }
                                    return compareNumericStrings(item1.cBVolume, item2.cBVolume, mode, marketMode);
                                } else if (key.equals("CS_VOLUME")) {
                                    int type1Mode = 0;
                                    int type2Mode = 0;
                                    int marketMode = 0;
                                    try {
                                        type1Mode = item1.marketType.equals("06") ? 1 : 0;
                                        type2Mode = item2.marketType.equals("06") ? 2 : 0;
                                        if (item1.marketType.equals("06") && item2.marketType.equals("06")) {
                                            type1Mode = 3;
                                        }
                                        marketMode = type1Mode | type2Mode;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        marketMode = type1Mode;
                                    }
                                    return compareNumericStrings(item1.cSVolume, item2.cSVolume, mode, marketMode);
                                } else if (key.equals("HI")) {
                                    return compareNumericStrings(item1.hi, item2.hi, mode, 0);
                                } else if (key.equals("LOW")) {
                                    return compareNumericStrings(item1.low, item2.low, mode, 0);
                                } else if (key.equals("OPEN")) {
                                    return compareNumericStrings(item1.open, item2.open, mode, 0);
                                } else if (key.equals("FLAP")) {
                                    // The text before any percent sign is compared, so "3.25%"
                                    // becomes "3.25". A null first flap becomes "--", and a null
                                    // second flap keeps its starting "--"; both then compare as 0.
                                    String flap1;
                                    String flap3 = "--";
                                    try {
                                        if (item1.flap.contains("%")) {
                                            flap1 = item1.flap.substring(0, item1.flap.indexOf("%"));
                                        } else {
                                            flap1 = item1.flap;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        flap1 = "--";
                                    }
                                    try {
                                        if (item2.flap.contains("%")) {
                                            flap3 = item2.flap.substring(0, item2.flap.indexOf("%"));
                                        } else {
                                            flap3 = item2.flap;
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    return compareNumericStrings(flap1, flap3, mode, 0);
                                } else if (key.equals("YCLOSE")) {
                                    return compareNumericStrings(item1.yClose, item2.yClose, mode, 0);
                                } else if (key.equals("DATE") || key.equals("ODD_INTRA_DATE")) {
                                    // Dates compare as strings in lexical order; a null date
                                    // throws, and the pair then counts as equal.
                                    try {
                                        if (mode) {
                                            return item1.date.compareTo(item2.date);
                                        } else {
                                            return item2.date.compareTo(item1.date);
                                        }
                                    } catch (Exception e42) {
                                        e42.printStackTrace();
                                        return 0;
                                    }
                                } else if (key.equals("ODD_INTRA_SPREAD")) {
                                    return compareNumericStrings(item1.oddIntraSpread, item2.oddIntraSpread, mode, 0);
                                } else {
                                    if (key.equals("ODD_INTRA_SPREAD_RATE")) {
                                        // Same percent stripping as FLAP; a null second rate keeps
                                        // the empty string, which parses as 0.
                                        String spreadRate1 = "";
                                        String spreadRate2 = "";
                                        try {
                                            if (item1.oddIntraSpreadRate.contains("%")) {
                                                spreadRate1 = item1.oddIntraSpreadRate.substring(0, item1.oddIntraSpreadRate.indexOf("%"));
                                            } else {
                                                spreadRate1 = item1.oddIntraSpreadRate;
                                            }
                                        } catch (Exception e5) {
                                            e5.printStackTrace();
                                            spreadRate1 = "--";
                                        }
                                        try {
                                            if (item2.oddIntraSpreadRate.contains("%")) {
                                                spreadRate2 = item2.oddIntraSpreadRate.substring(0, item2.oddIntraSpreadRate.indexOf("%"));
                                            } else {
                                                spreadRate2 = item2.oddIntraSpreadRate;
                                            }
                                        } catch (Exception e6) {
                                            e6.printStackTrace();
                                        }
                                        return compareNumericStrings(spreadRate1, spreadRate2, mode, 0);
                                    } else if (key.equals("CURRENT_PRICE")) {
                                        return compareNumericStrings(item1.currentPrice, item2.currentPrice, mode, 0);
                                    }
                                }
                            } else {
                                // marketMode is built in three guarded steps, so a null marketType
                                // on one item still keeps the other item's bit: 1 when the first
                                // is in market 06, 2 when the second is, 3 when both are. STARTDAY
                                // reads startDay and ODD_INTRA_STARTDAY reads oddIntraStartDay.
                                int marketMode = 0;
                                try {
                                    marketMode = item1.marketType.equals("06") ? 1 : 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    marketMode = item2.marketType.equals("06") ? (marketMode | 2) : marketMode;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    if (item1.marketType.equals("06") && item2.marketType.equals("06")) {
                                        marketMode = 3;
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }

                                String start1 = key.equals("STARTDAY") ? item1.startDay : item1.oddIntraStartDay;
                                String start2 = key.equals("STARTDAY") ? item2.startDay : item2.oddIntraStartDay;
                                return compareNumericStrings(start1, start2, mode, marketMode);
                            }
                        } else {
                            // Range text is cut at the percent sign and given a minus sign when
                            // the up/down flag is "/" or "-", so falls sort below rises: "1.5%"
                            // with flag "-" becomes -1.5, with "+" stays 1.5. "--" compares as 0,
                            // and a failed read sets "--".
                            String range1, range2;
                            try {
                                range1 = key.equals("RANGE") ? item1.range : item1.oddIntraRange;
                                if (range1.contains("%")) {
                                    range1 = range1.substring(0, range1.indexOf("%"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                range1 = "--";
                            }
                            try {
                                String flag1 = key.equals("RANGE") ? item1.upDnFlag : item1.oddIntraUpDnFlag;
                                if (range1 == null || range1.equals("--")) {
                                    if (range1 == null) {
                                        range1 = "--";
                                    }
                                } else if (flag1.equals("*") || flag1.equals("+") || !(flag1.equals("/") || flag1.equals("-"))) {
                                } else {
                                    range1 = "-" + range1;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                range1 = "--";
                            }
                            try {
                                range2 = key.equals("RANGE") ? item2.range : item2.oddIntraRange;
                                if (range2.contains("%")) {
                                    range2 = range2.substring(0, range2.indexOf("%"));
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                range2 = "--";
                            }
                            try {
                                String flag2 = key.equals("RANGE") ? item2.upDnFlag : item2.oddIntraUpDnFlag;
                                if (range2 == null || range2.equals("--")) {
                                    if (range2 != null) {
                                        range2 = "--";
                                    }
                                } else if (flag2.equals("*") || flag2.equals("+") || !(flag2.equals("/") || flag2.equals("-"))) {
                                } else {
                                    range2 = "-" + range2;
                                }
                            } catch (Exception e4) {
                                e4.printStackTrace();
                                range2 = "--";
                            }
                            return compareNumericStrings(range1, range2, mode, 0);
                        }
                    } else {
                        // The up/down price is signed by its flag: "*" or "+" keep it positive,
                        // "/" or "-" make it negative, and any other flag, "--" or null compares
                        // as "--", that is 0. E.g. "0.50" with flag "-" compares as -0.5.
                        String priceStr1, priceStr2, flag1, flag2;

                        priceStr1 = key.equals("UPDN_PRICE") ? item1.upDnPrice : item1.oddIntraUpDnPrice;
                        priceStr2 = key.equals("UPDN_PRICE") ? item2.upDnPrice : item2.oddIntraUpDnPrice;
                        flag1 = key.equals("UPDN_PRICE") ? item1.upDnFlag : item1.oddIntraUpDnFlag;
                        flag2 = key.equals("UPDN_PRICE") ? item2.upDnFlag : item2.oddIntraUpDnFlag;

                        try {
                            if (priceStr1 == null || priceStr1.equals("--")) {
                                priceStr1 = priceStr1 == null ? "--" : priceStr1;
                            } else if (flag1.equals("*") || flag1.equals("+")) {
                            } else {
                                priceStr1 = (flag1.equals("/") || flag1.equals("-")) ? "-" + priceStr1 : "--";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            priceStr1 = "--";
                        }

                        String compared2 = "--";
                        try {
                            if (priceStr2 != null && !priceStr2.equals("--")) {
                                if (!flag2.equals("*") && !flag2.equals("+")) {
                                    if (flag2.equals("/") || flag2.equals("-")) {
                                        compared2 = "-" + priceStr2;
                                    }
                                } else {
                                    compared2 = priceStr2;
                                }
                            } else if (priceStr2 != null) {
                                compared2 = priceStr2;
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }

                        return compareNumericStrings(priceStr1, compared2, mode, 0);
                    }
                } else {
                    // DEAL compares deal and ODD_INTRA_DEAL compares oddIntraDeal, both as plain
                    // numbers.
                    String dealStr1 = key.equals("DEAL") ? item1.deal : item1.oddIntraDeal;
                    String dealStr2 = key.equals("DEAL") ? item2.deal : item2.oddIntraDeal;
                    return compareNumericStrings(dealStr1, dealStr2, mode, 0);
                }
                // A key that matches no branch treats every pair as equal.
                return 0;
            }
        });

        return sortedItems;
    }

    @Override
    public void setLoadingIndicator(boolean refreshing) {
        if (refreshing) {
            if (this.items == null || this.items.size() <= 0) {
                this.pullDownEnabled = false;
            } else {
                this.pullDownEnabled = false;
                for (int i = 0; i < this.items.size(); i++) {
                    if (CommonInfo.isLevel2Stock(this.items.get(i))) {
                        this.pullDownEnabled = true;
                        break;
                    }
                }
            }
            this.listView.setPullDownEnable(this.pullDownEnabled);
            this.listView.setSelection(0);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        this.listView.setSelectionFromTop(this.scrollPosition, this.scrollTop);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getSelectedPosition() {
        // Reads the first visible flat position and also stores it in scrollPosition, so the next
        // restore uses it.
        this.scrollPosition = this.listView.getFirstVisiblePosition();
        return this.scrollPosition;
    }

    /**
     * Groups are quotes from items, plus placeholder group 0 when isChecked, and children are
     * alert Bundles from childData keyed by each quote's code. It reads the outer fields when
     * called and holds no data of its own.
     */
    private class FinanceListAdapter extends BaseExpandableListAdapter {
        private FinanceListAdapter() {
        }

        /**
         * E.g. 5 quotes give 5 groups, or 6 when isChecked; null items give 1 group when isChecked
         * and 0 otherwise.
         */
        public int getGroupCount() {
            if (items == null) {
                return isChecked ? 1 : 0;
            } else if (isChecked) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }

        /**
         * Placeholder group 0 has no children, and neither does a quote whose code has no list in
         * childData.
         */
        public int getChildrenCount(int groupPosition) {
            if (isChecked) {
                if (groupPosition == 0) {
                    return 0;
                }
                if (childData == null)
                    return 0;
                ArrayList<Bundle> temp = (childData.getParcelableArrayList(items.get(groupPosition - 1).code));
                if (temp == null)
                    return 0;
                return temp.size();
            } else {
                if (childData == null) return 0;
                ArrayList<Bundle> temp = (childData.getParcelableArrayList(items.get(groupPosition).code));
                if (temp == null)
                    return 0;
                return temp.size();
            }
        }

        public Object getGroup(int groupPosition) {
            // With null items a blank STKItem is returned.
            if (items == null) {
                return new STKItem();
            } else if (isChecked) {
                return items.get(groupPosition - 1);
            } else {
                return items.get(groupPosition);
            }
        }

        /**
         * Returns the Integer 0 for the placeholder group or when childData is null, and null when
         * the quote's code has no list.
         */
        public Object getChild(int groupPosition, int childPosition) {
            if (isChecked) {
                if (groupPosition == 0)
                    return 0;
                if (childData == null)
                    return 0;
                ArrayList<Bundle> data = childData.getParcelableArrayList(items.get(groupPosition - 1).code);
                if (data != null) {
                    return data.get(childPosition);
                }
                return null;
            } else {
                if (childData == null)
                    return 0;
                ArrayList<Bundle> data = childData.getParcelableArrayList(items.get(groupPosition).code);
                if (data != null) {
                    return data.get(childPosition);
                }
                return null;
            }
        }

        /**
         * All ids are 0 and hasStableIds is false, so the list does not track rows by id.
         */
        public long getGroupId(int groupPosition) {
            return 0;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The holder and its sized sub-views are built only when convertView is null or not tagged
         * with a FinanceRowHolder, which also keeps the placeholder's plain View from being reused
         * as a quote row. Listeners, position tags, visibility resets and content are set on every
         * call, because a recycled view may have shown another quote.
         */
        public View getGroupView(final int groupPosition, final boolean isExpandedGroup, View convertView, ViewGroup parent) {
            // The placeholder group 0 renders an empty view.
            if (isChecked && groupPosition == 0) {
                return new View(activity);
            }
            final STKItem stkItem = (STKItem) getGroup(groupPosition);
            final FinanceRowHolder holder;

            LinearLayout.LayoutParams linearLayoutParams;
            LinearLayout.LayoutParams linearLayoutParams2;
            RelativeLayout.LayoutParams layoutParams5;
            RelativeLayout.LayoutParams layoutParams2;
            if (convertView == null || !(convertView.getTag() instanceof FinanceRowHolder)) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_v2, parent, false);
                // The content description holds the group position from when the view was created,
                // not from later reuse.
                convertView.setContentDescription("Column" + groupPosition);
                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2));
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout financeRowLayout = convertView.findViewById(R.id.finance_list_item_row_layout);
                financeRowLayout.setScroller(titleScroller);
                financeRowLayout.setIsTitle(false);
                financeRowLayout.updateHeight();
                // Row width matches the title row: four fixed columns plus one per key.
                financeRowLayout.getLayoutParams().width = columnWidth * (columnNames.length + 4);
                convertView.getLayoutParams().width = financeRowLayout.getLayoutParams().width;
                convertView.getLayoutParams().height = financeRowLayout.getLayoutParams().height;
                holder = new FinanceRowHolder();
                holder.description = convertView.findViewById(R.id.finance_list_item_description);
                holder.description.setTextSize(0, DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                holder.description.setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                holder.code = convertView.findViewById(R.id.finance_list_item_code);
                holder.code.setStkItemKey("CODE");
                holder.code.setGravity(17);
                holder.code.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_font_size)));
                holder.code.setTextMargin(DisplayUtil.dpToPx(activity, 10));
                holder.beforeMatch = convertView.findViewById(R.id.view_before_match);
                holder.kBar = convertView.findViewById(R.id.view_kbar);
                holder.inOutBar = convertView.findViewById(R.id.view_inoutbar);
                holder.bgText = convertView.findViewById(R.id.text_bg);
                holder.nameView = convertView.findViewById(R.id.text_name);
                holder.nameView.setKeys("NAME", "Portfolio");
                holder.nameView.setGravity(17);
                holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_font_size)));
                holder.nameSub1 = convertView.findViewById(R.id.text_name_sub_1);
                holder.nameSub2 = convertView.findViewById(R.id.text_name_sub_2);
                holder.horn = convertView.findViewById(R.id.image_horn);
                holder.productState1 = convertView.findViewById(R.id.image_product_states_1);
                holder.productState2 = convertView.findViewById(R.id.image_product_states_2);
                linearLayoutParams = (LinearLayout.LayoutParams) holder.description.getLayoutParams();
                linearLayoutParams.width = columnWidth * 2;
                holder.description.setLayoutParams(linearLayoutParams);
                linearLayoutParams2 = (LinearLayout.LayoutParams) holder.code.getLayoutParams();
                linearLayoutParams2.width = columnWidth;
                holder.code.setLayoutParams(linearLayoutParams2);
                android.widget.RelativeLayout.LayoutParams relativeLayout = (android.widget.RelativeLayout.LayoutParams) holder.horn.getLayoutParams();
                relativeLayout.width = DisplayUtil.dpToPx(activity, 12);
                relativeLayout.height = DisplayUtil.dpToPx(activity, 12);
                holder.horn.setLayoutParams(relativeLayout);
                if (isOddLot()) {
                    holder.horn.setVisibility(View.INVISIBLE);
                }
                layoutParams5 = (RelativeLayout.LayoutParams) holder.productState1.getLayoutParams();
                layoutParams5.width = DisplayUtil.dpToPx(activity, 12);
                layoutParams5.height = DisplayUtil.dpToPx(activity, 12);
                holder.productState1.setLayoutParams(layoutParams5);
                layoutParams2 = (RelativeLayout.LayoutParams) holder.productState2.getLayoutParams();
                layoutParams2.width = DisplayUtil.dpToPx(activity, 12);
                layoutParams2.height = DisplayUtil.dpToPx(activity, 12);
                holder.productState2.setLayoutParams(layoutParams2);
                if (isOddLot() && !CommonInfo.showOddLotProductState) {
                    holder.productState2.setVisibility(View.INVISIBLE);
                }
                // After these steps the horn and both state icons are visible only on a list that
                // is not odd lot with showDescriptionTag set; in every other case all three end up
                // invisible.
                if (!isOddLot() && showDescriptionTag) {
                    holder.horn.setVisibility(View.VISIBLE);
                    holder.productState1.setVisibility(View.VISIBLE);
                    holder.productState2.setVisibility(View.VISIBLE);
                } else {
                    holder.horn.setVisibility(View.INVISIBLE);
                    holder.productState1.setVisibility(View.INVISIBLE);
                    holder.productState2.setVisibility(View.INVISIBLE);
                }
                android.widget.RelativeLayout.LayoutParams relativeLayoutParams3 = (android.widget.RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
                holder.nameView.setContentDescription("NameColumn" + groupPosition);
                // The name, its view and the sub-name block each take one column less 12 dp for
                // the icons, and the row height less 3 dp.
                relativeLayoutParams3.width = columnWidth - DisplayUtil.dpToPx(activity, 12);
                relativeLayoutParams3.height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2)) - DisplayUtil.dpToPx(activity, 3);
                holder.nameView.setLayoutParams(relativeLayoutParams3);
                android.widget.RelativeLayout.LayoutParams relativeLayoutParams1 = (android.widget.RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name).getLayoutParams();
                relativeLayoutParams1.width = columnWidth - DisplayUtil.dpToPx(activity, 12);
                relativeLayoutParams1.height = (DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2))
                        - DisplayUtil.dpToPx(activity, 3));
                convertView.findViewById(R.id.view_name).setLayoutParams(relativeLayoutParams1);
                android.widget.RelativeLayout.LayoutParams relativeLayoutParams2 = (android.widget.RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                relativeLayoutParams2.width = columnWidth - DisplayUtil.dpToPx(activity, 12);
                relativeLayoutParams2.height = (DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2))
                        - DisplayUtil.dpToPx(activity, 3));
                convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(relativeLayoutParams2);
                android.widget.RelativeLayout.LayoutParams relativeLayoutParams5 = (android.widget.RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                relativeLayoutParams5.width = columnWidth - DisplayUtil.dpToPx(activity, 12);
                holder.inOutBar.setLayoutParams(relativeLayoutParams5);
                if (isOddLot()) {
                    holder.inOutBar.setVisibility(View.INVISIBLE);
                }
                FinanceDataLayout financeDataLayout = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
                financeDataLayout.setContentDescription("RightColumn" + groupPosition);
                // Each row's data block shares dataScroller with the title block, so a fling moves
                // them together.
                financeDataLayout.setScroller(dataScroller);
                financeDataLayout.updateHeight();

                holder.dataText = financeDataLayout.findViewById(R.id.right_data_textview);
                holder.dataText.setStkItem(stkItem);
                holder.dataText.setUsingSpecialMode(isExpanded);
                holder.dataText.setColumnWidth(columnWidth);
                holder.dataText.setStkCode(stockCodes);
                // Odd-lot rows key their data columns by the normalised names from mapColumnKeys.
                String[] columns = isOddLot() ? mapColumnKeys() : columnNames;
                holder.dataText.setColumnKey(columns);
                holder.dataText.setTotalAnimationTime(1500);
                holder.dataText.setAnimationLineHeight(2);
                LinearLayout.LayoutParams linearLayoutParams3 = (LinearLayout.LayoutParams) financeDataLayout.getLayoutParams();
                // Expanded rows get three more columns less one pixel: 10 keys at 270 px give 2700
                // px normally and 3509 px expanded.
                if (isExpanded) {
                    linearLayoutParams3.width = (columnWidth * columnNames.length) - 1 + (columnWidth * 3);
                } else {
                    linearLayoutParams3.width = columnWidth * columnNames.length;
                }
                financeDataLayout.setLayoutParams(linearLayoutParams3);
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) convertView.findViewById(R.id.left_name).getLayoutParams();
                layoutParams3.width = columnWidth;
                convertView.findViewById(R.id.left_name).setLayoutParams(layoutParams3);
                holder.delayBubble = convertView.findViewById(R.id.text_delay_bubble);
                android.widget.RelativeLayout.LayoutParams delayBubbleLayoutParams2 = (android.widget.RelativeLayout.LayoutParams) holder.delayBubble.getLayoutParams();
                // The delay bubble is three quarters of a column wide and three quarters of the
                // row high, placed a quarter column into the fourth column: at 270 px that is
                // width 202 and left margin 877.
                delayBubbleLayoutParams2.width = ((columnWidth * 3) / 4);
                delayBubbleLayoutParams2.height = (DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2)) * 3) / 4;
                delayBubbleLayoutParams2.leftMargin = (columnWidth * 3) + (columnWidth / 4);
                holder.delayBubble.setLayoutParams(delayBubbleLayoutParams2);
                holder.errorText = convertView.findViewById(R.id.text_error);
                LinearLayout.LayoutParams linearLayoutParams4 = (LinearLayout.LayoutParams) holder.errorText.getLayoutParams();
                linearLayoutParams4.width = columnWidth * 3;
                holder.errorText.setLayoutParams(linearLayoutParams4);
                holder.leftNameBar = convertView.findViewById(R.id.left_name_bar);
                convertView.setTag(holder);
            } else {
                holder = (FinanceRowHolder) convertView.getTag();
            }


            // With enableNameColumnAction the name column gets its own long-press and tap
            // handling; otherwise, when enableNameToggle is set, a tap on it toggles name mode as
            // the title cells do.
            if (CommonInfo.enableNameColumnAction) {
                convertView.findViewById(R.id.left_name).setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // A long press is ignored in name mode, while busy or longPressBlocked is
                        // set, or while the title is still sliding.
                        if (!(touchNameMode || busy || longPressBlocked || !titleScroller.isFinished())) {
                            ImageView imageview;
                            // groupPosition is compared with the list's flat visible range; inside
                            // it the row's horn icon is passed on, outside it a new ImageView.
                            if (groupPosition < listView.getFirstVisiblePosition() || groupPosition >= listView.getFirstVisiblePosition() + listView.getChildCount()) {
                                imageview = new ImageView(activity);
                            } else {
                                imageview = holder.horn;
                            }
                            new ItemLongPressListener((STKItem) adapter.getGroup(groupPosition), imageview, groupPosition).onLongClick(v);
                            return true;
                        }
                        return false;
                    }
                });
                convertView.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A tap in name mode only leaves name mode.
                        if (touchNameMode) {
                            touchNameMode = !touchNameMode;
                            descriptionArrow.setVisibility(View.GONE);
                            nameArrow.setVisibility(View.VISIBLE);
                            titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                            if (DeviceConfig.sdkVersion >= 17) {
                                listView.invalidateViews();
                            }
                        } else if (PluginRegistry.actionHandler.isEnabled()) {
                            return;
                        } else {
                            clickEnabled = false;
                            // A quote with an error re-enables clicks and stops. Market 05 quotes
                            // are opened through action 2 with the items index; others go to
                            // placeOrder with 17 for odd lots or 0, and a false result re-enables
                            // clicks.
                            if (((STKItem) adapter.getGroup(groupPosition)).error != null) {
                                clickEnabled = true;
                                return;
                            }

                            if (stkItem.marketType != null && !stkItem.marketType.isEmpty() && "05".equals(stkItem.marketType)) {
                                if (listOptions != null) {
                                    Bundle b = new Bundle();
                                    b.putInt("ItemPosition", isChecked ? groupPosition - 1 : groupPosition);
                                    listOptions.onAction(2, b, null);
                                }
                            } else {
                                if (!PluginRegistry.stockActionHandler.placeOrder(activity, stkItem, isOddLot() ? 17 : 0, "")) {
                                    clickEnabled = true;
                                    return;
                                }
                            }
                        }
                        listView.setIsTouchName(touchNameMode);
                    }
                });
            } else if (SettingsStore.enableNameToggle) {
                convertView.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        touchNameMode = !touchNameMode;
                        if (touchNameMode) {
                            descriptionArrow.setVisibility(View.VISIBLE);
                            nameArrow.setVisibility(View.GONE);
                            titleScroller.startScroll((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, -((int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f)), 0, 1500);
                        } else {
                            descriptionArrow.setVisibility(View.GONE);
                            nameArrow.setVisibility(View.VISIBLE);
                            titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                        }
                        listView.setIsTouchName(touchNameMode);
                        if (DeviceConfig.sdkVersion >= 17) {
                            listView.invalidateViews();
                            return;
                        }
                        for (int ii = 0; ii < listView.getChildCount(); ii++) {
                            View rowLayout = listView.getChildAt(ii).findViewById(R.id.finance_list_item_row_layout);
                            if (rowLayout != null) {
                                rowLayout.invalidate();
                            }
                        }
                    }
                });
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Row taps are ignored while the title is sliding. In name mode a tap leaves
                    // name mode; otherwise the first tap sends action 2 with the items index and
                    // clears clickEnabled, so further taps are dropped until notifyDataChanged. A
                    // quote with an error only re-enables clicks.
                    if (titleScroller.isFinished()) {

                        if (touchNameMode) {
                            touchNameMode = !touchNameMode;
                            descriptionArrow.setVisibility(View.GONE);
                            nameArrow.setVisibility(View.VISIBLE);
                            titleScroller.startScroll(0, 0, (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0, 1500);
                            if (DeviceConfig.sdkVersion >= 17) {
                                listView.invalidateViews();
                            }
                        } else if (clickEnabled) {
                            clickEnabled = false;
                            if (((STKItem) adapter.getGroup(groupPosition)).error != null) {
                                clickEnabled = true;
                                return;
                            } else if (listOptions != null) {
                                Bundle b = new Bundle();
                                if (isChecked) {
                                    b.putInt("ItemPosition", groupPosition - 1);
                                } else {
                                    b.putInt("ItemPosition", groupPosition);
                                }
                                if (isLocked) {
                                    String stockCode = ((STKItem) adapter.getGroup(groupPosition)).code;
                                }
                                listOptions.onAction(2, b, null);
                            }
                        } else {
                            listView.setIsTouchName(touchNameMode);
                            return;
                        }
                        listView.setIsTouchName(touchNameMode);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Same conditions and action as the name column's long press, but the horn
                    // comes from the tapped row's own holder.
                    if (!(touchNameMode || busy || longPressBlocked || !titleScroller.isFinished())) {
                        ImageView nameView;
                        if (groupPosition < listView.getFirstVisiblePosition() || groupPosition >= listView.getFirstVisiblePosition() + listView.getChildCount()) {
                            nameView = new ImageView(activity);
                        } else {
                            nameView = ((FinanceRowHolder) v.getTag()).horn;
                        }
                        new ItemLongPressListener((STKItem) adapter.getGroup(groupPosition), nameView, groupPosition).onLongClick(v);
                        return true;
                    }
                    return false;
                }
            });
            // New and recycled rows are placed at the title's current name-mode position with no
            // animation.
            convertView.findViewById(R.id.finance_list_item_row_layout)
                    .scrollTo(touchNameMode ? 0 : (int) ((DisplayUtil.getScreenWidth(activity) * 3.0f) / 4.0f), 0);
            // Each sub-view is tagged with this group position; updateRow compares these tags
            // before writing to a recycled view.
            holder.beforeMatch.setTag(groupPosition);
            holder.description.setTag(groupPosition);
            holder.code.setTag(groupPosition);
            holder.kBar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.bgText.setTag(groupPosition);
            holder.nameView.setTag(groupPosition);
            holder.nameSub1.setTag(groupPosition);
            holder.nameSub2.setTag(groupPosition);
            holder.productState1.setTag(groupPosition);
            holder.productState2.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);
            holder.dataText.setTag(groupPosition);
            holder.leftNameBar.setTag(groupPosition);
            // Clears what a recycled view may carry from another quote: error text, description,
            // code, delay bubble, state icons, the before-match view and the name background
            // animation.
            convertView.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);
            holder.description.setText("");
            holder.description.invalidate();
            holder.code.setText("");
            holder.code.invalidate();
            holder.delayBubble.setVisibility(View.GONE);
            holder.productState1.setVisibility(View.INVISIBLE);
            holder.productState2.setVisibility(View.INVISIBLE);
            holder.beforeMatch.setVisibility(View.GONE);
            if (holder.bgText.getAnimation() != null) {
                holder.bgText.clearAnimation();
            }
            holder.bgText.setVisibility(View.INVISIBLE);
            // Codes containing .US show the code in the name cell; every other quote, including a
            // null one, shows the name.
            if (!(stkItem == null || stkItem.code == null || !stkItem.code.contains(".US"))) {
                holder.nameView.setStkItemKey("CODE");
            } else {
                holder.nameView.setStkItemKey("NAME");
            }
            holder.nameView.setSTKItem(stkItem);
            holder.nameView.invalidate();
            convertView.findViewById(R.id.left_name_bar).setVisibility(View.VISIBLE);
            if (CommonInfo.combinedStatusStyle) {
                StockStatusStyler.updateStatusFull(activity, stkItem, holder.kBar, holder.beforeMatch, holder.nameView, holder.nameSub1, holder.nameSub1, holder.productState2, isOddLot());
            } else {
                StockStatusStyler.updateMarketBarFull(activity, stkItem, holder.kBar, holder.beforeMatch, isOddLot());
                StockStatusStyler.updateIconsFull(activity, stkItem, holder.nameView, holder.nameSub1, holder.nameSub1, holder.productState1, holder.productState2, showDescriptionTag, isOddLot());
            }

            // The side bar is hidden when both the K bar and the before-match view ended up gone.
            if (holder.kBar.getVisibility() == View.GONE && holder.beforeMatch.getVisibility() == View.GONE) {
                convertView.findViewById(R.id.left_name_bar).setVisibility(View.GONE);
            }
            // Rows that are not odd lot refresh the in/out bar; the horn shows only on the
            // selected list with showVolumeBar on and a flag stored for the code, with the
            // voice-on or voice-off image chosen by showHistogram.
            if (!isOddLot()) {
                StockStatusStyler.updateInOutBarFull(activity, holder.inOutBar, stkItem, isOddLot());
                if (isOddLot() || !CommonInfo.showVolumeBar || !isSelected) {
                    holder.horn.setVisibility(View.INVISIBLE);
                } else if (FlagStore.isEnabled(activity, key, stkItem.code)) {
                    holder.horn.setVisibility(View.VISIBLE);
                    holder.horn.setImageResource(CommonInfo.showHistogram ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                } else {
                    holder.horn.setVisibility(View.INVISIBLE);
                }
            }
            holder.code.setSTKItem(stkItem);
            holder.code.invalidate();


            if (stkItem.productStatus != null) {
                holder.description.setText(StockAppUtils.buildStatusSpannable(stkItem, AppConfigHelper.getMessages(activity), isOddLot()));
                holder.description.setTextSize(0, DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_two_line_font_size)));
                holder.description.invalidate();
            }
            if (stkItem.error == null) {
                holder.dataText.setStkItem(stkItem);
                holder.dataText.invalidate();
                // A running delay bubble animation is cleared when the quote lacks level-2 access.
                if (!(holder.delayBubble == null) && !CommonInfo.hasLevel2Access(stkItem) && holder.delayBubble.getAnimation() != null) {
                    holder.delayBubble.clearAnimation();
                }
                if (CommonInfo.isLevel2Stock(stkItem) && isSelected) {
                    if (!stkItem.isDelayTagShown && holder.delayBubble.getAnimation() == null) {
                        StockStatusStyler.flashTextView(stkItem, holder.delayBubble, AppConfigHelper.getMessages(activity).getProperty("DELAY_TEXT", ""), 3000);
                    }
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
                holder.delayBubble.setVisibility(View.GONE);
                DisplayUtil.setTextFit(holder.errorText, stkItem.error, (((int) DisplayUtil.getScreenWidth(activity)) * 3) / 4, DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_font_size)));
                holder.errorText.setVisibility(View.VISIBLE);
            }
            // Marked after the first bind, so the 3000 ms delay flash plays once per quote until
            // destroy clears the mark.
            stkItem.isDelayTagShown = true;
            // The row's data block takes the scroller's current X when scrollOffsetX is 0 or
            // differs from it, and scrollOffsetX otherwise. Mid-fling, with the final 900 already
            // stored and current X at 600, the row takes 600.
            if (scrollOffsetX == 0) {
                convertView.findViewById(R.id.right_data).scrollTo(dataScroller.getCurrX(), 0);
            } else if (scrollOffsetX != dataScroller.getCurrX()) {
                convertView.findViewById(R.id.right_data).scrollTo(dataScroller.getCurrX(), 0);
            } else {
                convertView.findViewById(R.id.right_data).scrollTo(scrollOffsetX, 0);
            }

            return convertView;
        }

        /**
         * Fills an alert row from its Bundle: TYPE is turned into a name with getMailCenterName,
         * MESSAGE becomes the status text, and MONTH, DAY, HOUR, MINUTE and SECOND are joined as
         * month/day hour:minute:second exactly as stored.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Bundle alert = (Bundle) getChild(groupPosition, childPosition);
            AlertRowHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);
                holder = new AlertRowHolder();
                holder.nameText = convertView.findViewById(R.id.text_alert_name);
                holder.nameText.setGravity(17);
                holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_font_size)));
                holder.nameText.setTextColor(-8383872);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                // The name is 1.25 columns wide less the delete icon, the status 2.75 columns: at
                // 270 px the status is 742 px.
                layoutParams1.width = (int) ((((double) columnWidth) * 1.25d) - ((double) DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_Alert_Pic_size))));
                layoutParams1.height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2));
                holder.nameText.setLayoutParams(layoutParams1);
                layoutParams1 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.ic_alert_delete).getLayoutParams();
                layoutParams1.width = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
                layoutParams1.height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
                convertView.findViewById(R.id.ic_alert_delete).setLayoutParams(layoutParams1);
                holder.statusText = convertView.findViewById(R.id.text_alert_status);
                holder.statusText.setGravity(3);
                holder.statusText.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_font_size)));
                holder.statusText.setTextColor(SkinUtility.getSkinColor(ThemeColors.secondaryText));
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                layoutParams2.width = (int) (((double) columnWidth) * 2.75d);
                layoutParams2.height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2));
                holder.statusText.setLayoutParams(layoutParams2);
                holder.dateText = convertView.findViewById(R.id.text_alert_date);
                holder.dateText.setGravity(3);
                holder.dateText.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_font_size)));
                holder.dateText.setTextColor(SkinUtility.getSkinColor(ThemeColors.secondaryText));
                layoutParams2 = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                layoutParams2.width = (int) (((double) columnWidth) * 2.75d);
                layoutParams2.height = DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2));
                holder.dateText.setLayoutParams(layoutParams2);
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, activity.getResources().getInteger(R.integer.list_data_height2))));
                convertView.setTag(holder);
            } else {
                holder = (AlertRowHolder) convertView.getTag();
            }
            // Tags join the group and child positions with an underscore, e.g. "3_0".
            holder.nameText.setTag(groupPosition + "_" + childPosition);
            holder.statusText.setTag(groupPosition + "_" + childPosition);
            holder.nameText.setText("");
            holder.nameText.invalidate();
            holder.statusText.setText("");
            holder.statusText.invalidate();
            holder.nameText.setText(StockAppUtils.getMailCenterName(activity, alert.getString("TYPE")));
            holder.nameText.invalidate();
            convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            // A tap on the name sends action 5 and a tap on the text sends action 4, both with the
            // items index and AlertPosition.
            convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listOptions != null) {
                        Bundle b = new Bundle();
                        if (isChecked) {
                            b.putInt("ItemPosition", groupPosition - 1);
                        } else {
                            b.putInt("ItemPosition", groupPosition);
                        }
                        b.putInt("AlertPosition", childPosition);
                        listOptions.onAction(5, b, null);
                    }
                }
            });
            convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            holder.statusText.setText(String.format("%s", new Object[]{alert.getString("MESSAGE")}));
            holder.dateText.setText(String.format("%s/%s %s:%s:%s", new Object[]{alert.getString("MONTH"), alert.getString("DAY"), alert.getString("HOUR"), alert.getString("MINUTE"), alert.getString("SECOND")}));
            convertView.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listOptions != null) {
                        Bundle b = new Bundle();
                        if (isChecked) {
                            b.putInt("ItemPosition", groupPosition - 1);
                        } else {
                            b.putInt("ItemPosition", groupPosition);
                        }
                        b.putInt("AlertPosition", childPosition);
                        listOptions.onAction(4, b, null);
                    }
                }
            });
            holder.statusText.invalidate();
            return convertView;
        }
    }

    /**
     * Text views of one alert row, kept as that row's tag so a recycled view skips the lookups.
     */
    private class AlertRowHolder {
        DratetoTextView dateText;
        DratetoTextView nameText;
        DratetoTextView statusText;

        private AlertRowHolder() {
        }
    }

    /**
     * Sub-views of one quote row, stored as the row view's tag; updateRow and handler message 1
     * reach a row's views through it.
     */
    public class FinanceRowHolder {
        LinearLayout beforeMatch;
        TextView bgText;
        DratetoTextView code;
        TextView delayBubble;
        TextView description;
        public FinanceTextView dataText;
        TextView errorText;
        InOutBar inOutBar;
        ImageView horn;
        KBar kBar;
        View leftNameBar;
        DratetoTextView nameView;
        TextView nameSub1;
        TextView nameSub2;
        ImageView productState1;
        ImageView productState2;

        protected FinanceRowHolder() {
        }
    }

    /**
     * Sends action 3 with the quote's items index and the given ImageView as the third argument;
     * it returns false and does nothing when listOptions is null.
     */
    class ItemLongPressListener implements View.OnLongClickListener {
        STKItem item;
        ImageView imageView;
        private int position;
        private String tag = "";

        public ItemLongPressListener(STKItem item, ImageView imageView, int position) {
            this.item = item;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (listOptions != null) {
                Bundle b = new Bundle();
                if (isChecked) {
                    b.putInt("ItemPosition", this.position - 1);
                } else {
                    b.putInt("ItemPosition", this.position);
                }
                listOptions.onAction(3, b, this.imageView);
                return true;
            }
            return false;
        }
    }
}
