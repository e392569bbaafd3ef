/*
 * Shows a financial table for one code: a fixed name column beside data columns that scroll
 * horizontally, inside an expandable list whose rows are groups with no children, under a header
 * row that scrolls in step with them. loadData sends a query through PublishTelegram;
 * telegramCallback parses the reply and posts it to messageHandler, which builds a fresh
 * FinanceAdapter, fills the header through populateHeaderColumns and rebinds the list. The header
 * and every row share one ScrollerCompat, along with the scrollOffset, columnWidth and
 * scrollColumnLimit fields, which the scroll listener and getGroupView use to keep them aligned.
 * Each constructor creates its listeners and handler first, then sizes the columns, then inflates
 * the views, so hooks such as setBundle, setIntent and get_header run before a subclass's own
 * field initializers. The visible content is rootView, returned by getView, not this View itself.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.dialog.DialogHelper;
import app.finance.QuoteParser;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.DebugLog;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Subclasses customise the screen by overriding getCommand, get_header, getRowtitle and
 * getAdapter, and the empty hooks onDataReceived, onColumnSelected, setBundle and setIntent. They
 * also assign columnTitles and menuItems, which the header and the spinner read.
 */
public class BaseFinancialFrame extends View {

    /**
     * Row, column and key of a clicked cell. An instance is only stored by
     * setCustomOnClickListener, in customOnClickListener.
     */
    public interface ColumnClickListener {
        public void onColumnClick(int row, int column, int key);
    }
    /**
     * Declares no methods. It serves only as the parameter type of setRcErrorListener.
     */
    public interface RcErrorListener {
    }

    /**
     * Child views of one inflated row, kept as the row view's tag so that a recycled row skips the
     * findViewById lookups done on first inflation.
     */
    private class RowHolder {
        TextView nameView;
        FinanceTextView_V3 dataView;
    }

    /**
     * Presents the table as groups only, one group per row key. Each group is an ArrayList holding
     * one value per FinancialItem, so list position picks the row and index inside the group picks
     * the column.
     */
    public class FinanceAdapter extends BaseExpandableListAdapter {
        /**
         * Stays null until the first setItems call. getGroup and getGroupCount check for null, so
         * a fresh adapter reports zero rows.
         */
        private ArrayList groups;
        /**
         * Each key names the FinancialItem field that buildGroups reads for one row, and the
         * array's length sets the row count. The default holds ten keys, so ten rows are built
         * unless setRowTitles replaces the array.
         */
        private String[] rowKeys = new String[]{"a", "b", "c", "e", "f", "g", "h", "i", "j", "k"};

        public FinanceAdapter() {
        }

        /**
         * Rows never have children (getChildrenCount is 0), so the child methods are never asked
         * for real data and only return placeholders.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return 0;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Returns the recycled view unchanged. This is never reached while getChildrenCount
            // returns 0.
            return convertView;
        }

        /**
         * Zero children means expandGroup in the handler adds nothing below a row; the group views
         * alone form the table.
         */
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        /**
         * Returns the ArrayList of cell values for one row. getGroupView casts it without a null
         * check, which holds because the list asks only for positions below getGroupCount.
         */
        public Object getGroup(int groupPosition) {
            return this.groups == null ? null : this.groups.get(groupPosition);
        }

        /**
         * A count of 0 before setItems is what the error path relies on to show an empty list
         * after swapping in a new adapter.
         */
        public int getGroupCount() {
            return this.groups == null ? 0 : this.groups.size();
        }

        /**
         * Every group id is 0, which matches hasStableIds returning false.
         */
        public long getGroupId(int groupPosition) {
            return 0L;
        }

        /**
         * Binds one table row: a name cell from getRowtitle and a data strip that draws all of the
         * row's values. The strip is scrolled to match the shared scroller before it is returned.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ArrayList columns = (ArrayList)this.getGroup(groupPosition);
            RowHolder holder = null;
            // First inflation sizes the row and caches its parts in a RowHolder. Recycled views
            // reuse that sizing, which holds because every group has one value per item.
            if(convertView == null) {
                convertView = BaseFinancialFrame.this.activity.getLayoutInflater().inflate(LayoutRes.list_item_finance_v2, parent, false);
                convertView.setContentDescription("Column" + groupPosition);
                FinanceRowLayout rowLayout = (FinanceRowLayout)convertView.findViewById(ViewIds.finance_list_item_row_layout);
                // The row is one column for the name plus one per value. With columnWidth 270 and
                // 5 items, both the row view and its inner layout get 270 * (5 + 1) = 1620 px.
                convertView.getLayoutParams().width = rowLayout.getLayoutParams().width = BaseFinancialFrame.this.columnWidth * (columns.size() + 1);
                // Rows are a fixed 40 dp tall, matching the data layout height set below.
                convertView.getLayoutParams().height = rowLayout.getLayoutParams().height = DisplayUtil.dpToPx(BaseFinancialFrame.this.activity, 40);
                holder = new RowHolder();
                holder.nameView = (TextView)convertView.findViewById(ViewIds.text_name);
                android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)holder.nameView.getLayoutParams();
                // The name cell is exactly one column wide, matching the width the list view gets
                // through setColumnNameWidth in initListView.
                params.width = BaseFinancialFrame.this.columnWidth;
                holder.nameView.setLayoutParams(params);
                holder.nameView.setGravity(19);
                // A unit of 0 with setTextSize means pixels, so the dp value converted by dpToPx
                // is applied as-is.
                holder.nameView.setTextSize(0, DisplayUtil.dpToPx(BaseFinancialFrame.this.activity, 14));
                FinanceDataLayout dataLayout = (FinanceDataLayout)convertView.findViewById(ViewIds.right_data);
                dataLayout.setContentDescription("RightColumn" + groupPosition);
                // Giving each row's data layout the frame's shared scroller lets one fling started
                // in onFling serve the header and every row alike.
                dataLayout.setScroller(BaseFinancialFrame.this.scroller);
                dataLayout.getLayoutParams().height = DisplayUtil.dpToPx(BaseFinancialFrame.this.activity, 40);
                holder.dataView = (FinanceTextView_V3)dataLayout.findViewById(ViewIds.right_data_textview);
                // The data view needs the same column width as the header cells so that values
                // line up under their titles.
                holder.dataView.setColumnWidth(BaseFinancialFrame.this.columnWidth);
                // The holder is stored only on the inflation path; the else branch below depends
                // on it being there.
                convertView.setTag(holder);
            } else {
                holder = (RowHolder)convertView.getTag();
            }

            // Odd and even rows alternate between two background colours, applied to both the name
            // cell and the data strip so the whole row matches.
            if(groupPosition % 2 > 0) {
                holder.nameView.setBackgroundColor(-15262946);
                holder.dataView.setBackgroundColor(-15262946);
            } else {
                holder.nameView.setBackgroundColor(-15657962);
                holder.dataView.setBackgroundColor(-15657962);
            }

            // getRowtitle must return at least one entry per group. The base version returns an
            // empty array, so a subclass that leaves it alone fails here on the first row.
            holder.nameView.setText(BaseFinancialFrame.this.getRowtitle()[groupPosition]);
            // The position tags let click handling in the custom widgets find out which row a view
            // belongs to.
            holder.nameView.setTag(Integer.valueOf(groupPosition));
            holder.nameView.invalidate();
            holder.dataView.setTag(Integer.valueOf(groupPosition));
            // Hands the whole group list to the data view, which lays its values out one column
            // each.
            holder.dataView.setColumn(columns);
            holder.dataView.invalidate();
            // Every branch ends at the scroller's current x, because the last branch is taken only
            // when scrollOffset equals getCurrX(). So a newly bound or recycled row is placed at
            // the scroller's position.
            if(BaseFinancialFrame.this.scrollOffset == 0) {
                convertView.findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
            } else {
                if(BaseFinancialFrame.this.scrollOffset != BaseFinancialFrame.this.scroller.getCurrX()) {
                    convertView.findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                } else {
                    convertView.findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scrollOffset, 0);
                }
            }
          return convertView;
        }

        /**
         * All ids are 0, so they cannot be stable.
         */
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reports children as selectable, though no group has any.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Turns the item array into rows. For keys {"a", "b"} and items x, y and z, the groups
         * become [x.a, y.a, z.a] and [x.b, y.b, z.b]. An empty array gives one empty list per key,
         * so rows show a name and no cells.
         */
        private void buildGroups(FinancialItem[] array) {
            // The outer list is created once and cleared afterwards, so a second call replaces the
            // rows instead of appending to them. Each row list is new on every call.
            if(this.groups == null) {
                this.groups = new ArrayList();
            } else {
                this.groups.clear();
            }

            for(int i = 0; i < this.rowKeys.length; ++i) {
                ArrayList allCols = new ArrayList();

                for(int j = 0; j < array.length; ++j) {
                    // Maps a one-letter key to the field of the same name, from a through r. Any
                    // other key yields "" for every item, so that row still appears, with blank
                    // cells.
                    allCols.add(this.rowKeys[i].equals("a")?array[j].a:(this.rowKeys[i].equals("b")?array[j].b:(this.rowKeys[i].equals("c")?array[j].c:(this.rowKeys[i].equals("d")?array[j].d:(this.rowKeys[i].equals("e")?array[j].e:(this.rowKeys[i].equals("f")?array[j].f:(this.rowKeys[i].equals("g")?array[j].g:(this.rowKeys[i].equals("h")?array[j].h:(this.rowKeys[i].equals("i")?array[j].i:(this.rowKeys[i].equals("j")?array[j].j:(this.rowKeys[i].equals("k")?array[j].k:(this.rowKeys[i].equals("l")?array[j].l:(this.rowKeys[i].equals("m")?array[j].m:(this.rowKeys[i].equals("n")?array[j].n:(this.rowKeys[i].equals("o")?array[j].o:(this.rowKeys[i].equals("p")?array[j].p:(this.rowKeys[i].equals("q")?array[j].q:(this.rowKeys[i].equals("r")?array[j].r:""))))))))))))))))));
                }

                // Rows are added in rowKeys order, which is the order getRowtitle titles must
                // follow.
                this.groups.add(allCols);
            }

        }

        /**
         * Rebuilds the rows but does not notify data observers. The handler sets the adapter on
         * the list afterwards, and that is what makes the list read the new groups.
         */
        public void setItems(FinancialItem[] value) {
            this.buildGroups(value);
        }

        /**
         * Replaces the field keys that buildGroups reads, taking effect at the next setItems. The
         * text drawn in the name column still comes from getRowtitle.
         */
        public void setRowTitles(String[] value) {
            this.rowKeys = value;
        }
    }

    /**
     * One scroller for the header and all rows. It is created lazily in initListView, driven by
     * onFling, stopped in onTouchUp and read by getGroupView when binding rows.
     */
    protected ScrollerCompat scroller;
    /**
     * The number of data columns visible at once. The header width is columnWidth times this
     * value, and it is passed to FinanceTextView_V2.setDefaultSizes.
     */
    protected int visibleColumnCount = 3;
    /**
     * Set by initLayoutSizes to a quarter of the screen width, and 0 before that. It is the width
     * of the name column and of every data column.
     */
    protected int columnWidth = 0;
    /**
     * The furthest the data columns may scroll, counted in columns. populateHeaderColumns sets it
     * to the title count minus the three visible columns, and the pixel limit is this times
     * columnWidth.
     */
    protected int scrollColumnLimit = 0;
    /**
     * Horizontal offset the frame believes the columns are at. It is set to 0 or the limit when a
     * drag is clamped, moved by drag distance, and set to a fling's final x.
     */
    protected int scrollOffset = 0;
    /**
     * Group position to select after the next successful load. It is applied only when above 0 and
     * below the group count, then reset to 0.
     */
    protected int pendingSelection;
    protected int columnCount;
    /**
     * While true, onHorizontalScroll and onFling do nothing. onTouchUp passes it to the list view.
     */
    private boolean isTouchName = false;
    /**
     * Header titles. They must be set before the first populateHeaderColumns call, which reads the
     * array's length and each entry.
     */
    protected String[] columnTitles;
    View rootView;
    /**
     * populateHeaderColumns passes the same literal values instead of these two header fields, so
     * changing only the fields does not recolour the header.
     */
    protected final int headerBackgroundColor = -15195867;
    protected final int textColor = -6050126;
    /**
     * Spinner colours used in initSpinner. The active text colour applies while the menu dialog is
     * open.
     */
    protected final int menuBackgroundColor = -13880779;
    protected final int menuTextColor = -1973791;
    protected final int menuActiveTextColor = -15954993;
    /**
     * Index into menuItems. When data is split by type, 0 shows typeAItems and any other value
     * shows typeBItems.
     */
    protected int selectedIndex = 0;
    /**
     * Items whose t is "A" in the last split response. Neither split array is touched when a
     * response is not split.
     */
    protected FinancialItem[] typeAItems;
    /**
     * Items whose t is anything other than "A" in the last split response.
     */
    protected FinancialItem[] typeBItems;
    protected PopupWindow parentPopup;
    /**
     * Read by initSpinner during construction, which needs a non-null array with at least one
     * entry. A subclass field initializer runs only after this constructor, so it cannot supply
     * the array in time; setBundle, setIntent or an overridden initSpinner can.
     */
    protected String[] menuItems;
    /**
     * Created anew on each spinner tap, so dismiss and item handlers always refer to the dialog
     * currently shown.
     */
    protected CustomDialog menuDialog;
    protected TextView spinnerText;
    /**
     * Both arrows are loaded in initViews and loaded again in initSpinner, so the 12 by 12 dp
     * bounds from initSpinner are the ones in effect.
     */
    protected Drawable openArrow;
    protected Drawable closeArrow;
    protected Drawable iconDrawable;
    protected Drawable selectedIconDrawable;
    /**
     * Replaced by a fresh getAdapter() result on every handler message, success or error, so old
     * rows never carry over.
     */
    protected BaseFinancialFrame.FinanceAdapter adapter;
    private final int sortModeOne = 1;
    private final int sortModeTwo = 2;
    /**
     * When true, a typed response is not split; it goes to onDataReceived and is shown whole.
     */
    protected boolean skipSplit = false;
    protected int compositeKey;
    /**
     * The constructors cast the context, so building this frame with a context that is not an
     * Activity throws ClassCastException.
     */
    protected android.app.Activity activity;
    protected String code;
    protected Properties appSettings;
    /**
     * Message texts. initViews reads CLOSE and the spinner reads COMBINE_TITLE from here.
     */
    protected Properties labels;
    protected FinanceListExpanableListView listView;
    protected TextView titleNameView;
    protected ColumnClickListener customOnClickListener;
    /**
     * The header's data strip. Its scrollX is the reference that drag clamping tests and that a
     * fling starts from.
     */
    protected FinanceDataLayout titleDataLayout;
    /**
     * Created in every constructor before initViews, because initListView hands it to the list
     * view through setupScrollListener.
     */
    protected FinanceListExpanableListView.ScrollListener scrollListener;
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that runs the
     * constructor. All view updates from a response happen in its callback.
     */
    private Handler messageHandler;
    protected Listener telegramCallback;

    /**
     * Order matters here: listener, handler and callback exist before initListView wires them.
     * initLayoutSizes sets columnWidth before initViews sizes the header and spinner.
     */
    public BaseFinancialFrame(Context context, String _code) {
        super(context);
        // Keeps the header and the visible rows at one horizontal offset while the user drags,
        // flings or lifts a finger.
        scrollListener = new FinanceListExpanableListView.ScrollListener() {
            // Three cases, checked against the header's scrollX. With columnWidth 270 and limit 5,
            // the maximum is 1350. At 0, a negative drag pins everything at 0. At 1300, a drag of
            // +100 moves to 1400, and the next positive drag from 1400 snaps back to 1350. From
            // 20, a drag of -50 reaches -30.
            public void onHorizontalScroll(int scrollDistance) {
                if (!BaseFinancialFrame.this.isTouchName) {
                    if(BaseFinancialFrame.this.titleDataLayout.getScrollX() <= 0 && scrollDistance < 0) {
                        // Only attached children are moved. Rows that scroll into view later are
                        // aligned in getGroupView, and children without a data strip are skipped.
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(0, 0);
                            }
                        }

                        // The header is pinned after the rows so that it ends at the same x.
                        BaseFinancialFrame.this.titleDataLayout.scrollTo(0, 0);
                        BaseFinancialFrame.this.scrollOffset = 0;
                    }
                    else if (BaseFinancialFrame.this.titleDataLayout.getScrollX() <= BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth || scrollDistance <= 0) {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollBy(scrollDistance, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollBy(scrollDistance, 0);
                        // scrollOffset follows each relative move so that it stays equal to the
                        // header's scrollX.
                        BaseFinancialFrame.this.scrollOffset += scrollDistance;
                    } else {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollTo(BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, 0);
                        // Pins everything at the last scrollable column. For 8 titles and
                        // columnWidth 270, that is 5 * 270 = 1350 px.
                        BaseFinancialFrame.this.scrollOffset = BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth;
                    }
                }
            }

            // computeScrollOffset is true only while a fling is running, and it also moves
            // getCurrX to the present time. Lifting a finger mid-fling therefore stops every strip
            // where the animation had reached.
            public void onTouchUp(float x, float y) {
                if(BaseFinancialFrame.this.scroller.computeScrollOffset()) {
                    BaseFinancialFrame.this.scroller.abortAnimation();

                    for(int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                        if(BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).invalidate();
                        }
                    }

                    BaseFinancialFrame.this.titleDataLayout.scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                    BaseFinancialFrame.this.titleDataLayout.invalidate();
                    // Reports the current name-touch flag to the list view once the fling is
                    // stopped.
                    BaseFinancialFrame.this.listView.setIsTouchName(BaseFinancialFrame.this.isTouchName);
                }

            }

            // The remaining callbacks are required by the ScrollListener interface and do nothing
            // in this frame.
            public void onPullDownStart() {
            }

            public void onItemClick(int position, String name) {
            }

            public void onItemLongClick(int position, String name) {
            }

            public void onPullDownRefresh() {
            }

            public void onTouchDown(float x, float y) {
            }

            // The fling only starts the shared scroller and invalidates the header and the rows;
            // no scrollTo is issued here.
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                if (!BaseFinancialFrame.this.isTouchName) {
                    // start from the header's position, horizontal range limited to the scrollable columns
                    BaseFinancialFrame.this.scroller.fling(BaseFinancialFrame.this.titleDataLayout.getScrollX(), startY, velocityX, velocityY, minX, BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, minY, maxY, overX, overY);
                    BaseFinancialFrame.this.titleDataLayout.invalidate();

                    for(int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                        if(BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).invalidate();
                        }
                    }

                    // The final x is stored at the start, so scrollOffset holds the fling's
                    // destination even while the animation is still running. onTouchUp does not
                    // change it.
                    BaseFinancialFrame.this.scrollOffset = BaseFinancialFrame.this.scroller.getFinalX();
                }
            }

            public void onPullDownEnd() {
            }
        };
        // what 1 carries a parsed StockinfoFinancialObject and what 2 an error text. Any other
        // what value is left unhandled, returning false.
        this.messageHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                boolean result = false;
                FinancialItem[] item = null;
                switch(msg.what) {
                    case 1:
                        // A null object leaves item null and ends in the no-data toast, with the
                        // new, empty adapter set on the list.
                        StockinfoFinancialObject dataObject = (StockinfoFinancialObject)msg.obj;
                        if(dataObject != null) {
                            item = dataObject.item;
                        }

                        // The adapter is replaced before branching, so even the no-data path below
                        // clears the old rows.
                        BaseFinancialFrame.this.adapter = BaseFinancialFrame.this.getAdapter();
                        if(item != null && item.length > 0) {
                            ArrayList af = new ArrayList();
                            ArrayList bf = new ArrayList();
                            // Items are split by their t field only when the first item carries
                            // one and splitting is not disabled. Any later item with a null t
                            // would throw at equals. An empty item array is treated as no data.
                            if(item[0].t != null && !BaseFinancialFrame.this.skipSplit) {
                                // Splits on an exact match with "A": a lowercase "a" or any other
                                // value goes to typeBItems. For t values A, B, A, typeAItems gets
                                // two items and typeBItems one.
                                int j;
                                for(j = 0; j < item.length; ++j) {
                                    if(item[j].t.equals("A")) {
                                        af.add(item[j]);
                                    } else {
                                        bf.add(item[j]);
                                    }
                                }

                                // toArray with a presized array fills and returns that array; the
                                // assignment keeps whichever array is returned.
                                BaseFinancialFrame.this.typeAItems = new FinancialItem[af.size()];
                                BaseFinancialFrame.this.typeAItems = (FinancialItem[])af.toArray(BaseFinancialFrame.this.typeAItems);
                                BaseFinancialFrame.this.typeBItems = new FinancialItem[bf.size()];
                                BaseFinancialFrame.this.typeBItems = (FinancialItem[])bf.toArray(BaseFinancialFrame.this.typeBItems);
                                // Only the selected half is shown. If it is empty, for example
                                // every item has type B while selectedIndex is 0, the rows appear
                                // with zero cells.
                                if(BaseFinancialFrame.this.selectedIndex == 0) {
                                    BaseFinancialFrame.this.populateHeaderColumns(BaseFinancialFrame.this.typeAItems);
                                    BaseFinancialFrame.this.adapter.setItems(BaseFinancialFrame.this.typeAItems);
                                } else {
                                    BaseFinancialFrame.this.populateHeaderColumns(BaseFinancialFrame.this.typeBItems);
                                    BaseFinancialFrame.this.adapter.setItems(BaseFinancialFrame.this.typeBItems);
                                }
                            } else {
                                // On this path onDataReceived runs before populateHeaderColumns,
                                // so an override can still change columnTitles for the header
                                // built next.
                                BaseFinancialFrame.this.onDataReceived(dataObject);
                                BaseFinancialFrame.this.populateHeaderColumns(item);
                                BaseFinancialFrame.this.adapter.setItems(item);
                            }
                        } else {
                            // The header is not rebuilt on this path, so cells from an earlier
                            // load stay visible above the empty list.
                            ToastUtil.show(BaseFinancialFrame.this.activity, "查無資料");
                        }

                        // setAdapter comes after setItems, so the list reads the rows already
                        // built.
                        BaseFinancialFrame.this.listView.setAdapter(BaseFinancialFrame.this.adapter);
                        // The group click listener is cleared while every group is expanded, then
                        // a new one is set.
                        BaseFinancialFrame.this.listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) null);
                        int n = BaseFinancialFrame.this.adapter.getGroupCount();

                        for(int groupIndex = 0; groupIndex < n; ++groupIndex) {
                            BaseFinancialFrame.this.listView.expandGroup(groupIndex);
                        }

                        // Returning true consumes the group click, so tapping a row does not
                        // collapse or expand it.
                        BaseFinancialFrame.this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                v.setClickable(true);
                                return true;
                            }
                        });
                        // The selection is posted so that it runs after the list has processed the
                        // new adapter. With pendingSelection 4 and ten groups, row 4 is selected
                        // and the field is reset; with pendingSelection 10 it stays set for a
                        // later load.
                        if(BaseFinancialFrame.this.pendingSelection > 0) {
                            int groupCount = BaseFinancialFrame.this.adapter.getGroupCount();
                            if(groupCount > BaseFinancialFrame.this.pendingSelection) {
                                BaseFinancialFrame.this.listView.post(new Runnable() {
                                    public void run() {
                                        BaseFinancialFrame.this.listView.setSelection(BaseFinancialFrame.this.pendingSelection);
                                        BaseFinancialFrame.this.pendingSelection = 0;
                                    }
                                });
                            }
                        }

                        result = true;
                        break;
                    case 2:
                        // The text comes from telegramCallback as the return code and response
                        // message joined by a space, and the toast adds it after the fixed prefix.
                        String errorCode = (String)msg.obj;
                        ToastUtil.show(BaseFinancialFrame.this.activity, "查無資料 " + errorCode);
                        // An empty adapter replaces the table; groups are not expanded, and the
                        // header is left as it was.
                        BaseFinancialFrame.this.adapter = BaseFinancialFrame.this.getAdapter();
                        BaseFinancialFrame.this.listView.setAdapter(BaseFinancialFrame.this.adapter);
                        BaseFinancialFrame.this.listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) null);
                        result = true;
                }

                // false tells Handler that the message was not handled.
                return result;
            }
        });
        // Runs wherever the network layer calls it, and only posts messages. All UI work is done
        // in messageHandler.
        this.telegramCallback = new Listener() {
            public void onMessage(TelegramResponse response) {
                String returnCode = ParserTelegram.parseReturnCode(AppConfigHelper.readString(response.content));
                // Success needs all three checks: no transport error, result code 0 and return
                // code "000". Anything else becomes a what 2 message.
                if (response.errorCode == 0 && response.resultCode == 0 && returnCode.equals("000")) {
                    // The content is read again for parsing; parseReturnCode above worked on its
                    // own copy of the text.
                    StockinfoFinancialObject object = QuoteParser.parseFinancial(AppConfigHelper.readString(response.content));
                    Message message = BaseFinancialFrame.this.messageHandler.obtainMessage();
                    message.obj = object;
                    message.what = 1;
                    BaseFinancialFrame.this.messageHandler.sendMessage(message);
                } else {
                    Message message = BaseFinancialFrame.this.messageHandler.obtainMessage();
                    // The error text shown in the toast: the parsed return code, a space, then the
                    // response message.
                    message.obj = returnCode + " " + response.message;
                    message.what = 2;
                    BaseFinancialFrame.this.messageHandler.sendMessage(message);
                }
            }

            // Nothing is done on disconnect, so the table keeps its last data.
            public void onDisconnect() {
            }
        };
        this.activity = (android.app.Activity)context;
        this.code = _code;
        // Both property sets are loaded before initViews, which reads labels for the close button
        // and the spinner title.
        this.appSettings = AppConfigHelper.getConfigProperties(context);
        this.labels = AppConfigHelper.getMessageProperties(context);
        // initLayoutSizes must run before initViews, since initListView and getGroupView size
        // everything from columnWidth.
        this.initLayoutSizes();
        this.initViews();
    }

    /**
     * Same setup as the two-argument constructor, with setBundle called after the column sizes are
     * known and before the views are inflated.
     */
    public BaseFinancialFrame(Context context, String _code, Bundle bundle) {
        super(context);
        scrollListener = new FinanceListExpanableListView.ScrollListener() {
            // Works the same as the drag handler in the first constructor; each constructor builds
            // its own copy, so a change must be made in all three.
            public void onHorizontalScroll(int scrollDistance) {
                if (!BaseFinancialFrame.this.isTouchName) {
                    // The test uses the header's scrollX, not scrollOffset, so a header that is
                    // already at 0 and dragged left stays pinned there.
                    if(BaseFinancialFrame.this.titleDataLayout.getScrollX() <= 0 && scrollDistance < 0) {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(0, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollTo(0, 0);
                        BaseFinancialFrame.this.scrollOffset = 0;
                    }
                    else if (BaseFinancialFrame.this.titleDataLayout.getScrollX() <= BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth || scrollDistance <= 0) {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollBy(scrollDistance, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollBy(scrollDistance, 0);
                        BaseFinancialFrame.this.scrollOffset += scrollDistance;
                    } else {
                        // Reached only when the header is past the limit and the drag goes right.
                        // Rows and header are set back to the limit.
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollTo(BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, 0);
                        BaseFinancialFrame.this.scrollOffset = BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth;
                    }
                }
            }

            public void onTouchUp(float x, float y) {
                // Aborting and then reading getCurrX fixes every strip at the animation's current
                // position rather than its end.
                if(BaseFinancialFrame.this.scroller.computeScrollOffset()) {
                    BaseFinancialFrame.this.scroller.abortAnimation();

                    for(int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                        if(BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).invalidate();
                        }
                    }

                    BaseFinancialFrame.this.titleDataLayout.scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                    BaseFinancialFrame.this.titleDataLayout.invalidate();
                    BaseFinancialFrame.this.listView.setIsTouchName(BaseFinancialFrame.this.isTouchName);
                }

            }

            public void onPullDownStart() {
            }

            public void onItemClick(int position, String name) {
            }

            public void onItemLongClick(int position, String name) {
            }

            public void onPullDownRefresh() {
            }

            public void onTouchDown(float x, float y) {
            }

            // Identical to the fling handler in the first constructor; the starting x comes from
            // the header, not from the startX argument.
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                if (!BaseFinancialFrame.this.isTouchName) {
                    // start from the header's position, horizontal range limited to the scrollable columns
                    BaseFinancialFrame.this.scroller.fling(BaseFinancialFrame.this.titleDataLayout.getScrollX(), startY, velocityX, velocityY, minX, BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, minY, maxY, overX, overY);
                    BaseFinancialFrame.this.titleDataLayout.invalidate();

                    for(int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                        if(BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).invalidate();
                        }
                    }

                    // The destination is recorded even if a later touch-up stops the animation
                    // short of it.
                    BaseFinancialFrame.this.scrollOffset = BaseFinancialFrame.this.scroller.getFinalX();
                }
            }

            public void onPullDownEnd() {
            }
        };
        // Same message handling as the first constructor, bound to the looper of the thread
        // running this constructor.
        this.messageHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                boolean result = false;
                FinancialItem[] item = null;
                switch(msg.what) {
                    case 1:
                        StockinfoFinancialObject dataObject = (StockinfoFinancialObject)msg.obj;
                        if(dataObject != null) {
                            item = dataObject.item;
                        }

                        BaseFinancialFrame.this.adapter = BaseFinancialFrame.this.getAdapter();
                        if(item != null && item.length > 0) {
                            ArrayList af = new ArrayList();
                            ArrayList bf = new ArrayList();
                            // Both split arrays are rebuilt on each split response, so the menu's
                            // unselected half keeps the items from this same response.
                            if(item[0].t != null && !BaseFinancialFrame.this.skipSplit) {
                                int j;
                                for(j = 0; j < item.length; ++j) {
                                    if(item[j].t.equals("A")) {
                                        af.add(item[j]);
                                    } else {
                                        bf.add(item[j]);
                                    }
                                }

                                BaseFinancialFrame.this.typeAItems = new FinancialItem[af.size()];
                                BaseFinancialFrame.this.typeAItems = (FinancialItem[])af.toArray(BaseFinancialFrame.this.typeAItems);
                                BaseFinancialFrame.this.typeBItems = new FinancialItem[bf.size()];
                                BaseFinancialFrame.this.typeBItems = (FinancialItem[])bf.toArray(BaseFinancialFrame.this.typeBItems);
                                // selectedIndex is read at the time the message arrives, so a menu
                                // choice made before the response decides which half is shown.
                                if(BaseFinancialFrame.this.selectedIndex == 0) {
                                    BaseFinancialFrame.this.populateHeaderColumns(BaseFinancialFrame.this.typeAItems);
                                    BaseFinancialFrame.this.adapter.setItems(BaseFinancialFrame.this.typeAItems);
                                } else {
                                    BaseFinancialFrame.this.populateHeaderColumns(BaseFinancialFrame.this.typeBItems);
                                    BaseFinancialFrame.this.adapter.setItems(BaseFinancialFrame.this.typeBItems);
                                }
                            } else {
                                // dataObject is non-null here, since item could only be set from
                                // it.
                                BaseFinancialFrame.this.onDataReceived(dataObject);
                                BaseFinancialFrame.this.populateHeaderColumns(item);
                                BaseFinancialFrame.this.adapter.setItems(item);
                            }
                        } else {
                            // An empty or missing item array ends here, after the empty adapter
                            // was created.
                            ToastUtil.show(BaseFinancialFrame.this.activity, "查無資料");
                        }

                        BaseFinancialFrame.this.listView.setAdapter(BaseFinancialFrame.this.adapter);
                        BaseFinancialFrame.this.listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) null);
                        int n = BaseFinancialFrame.this.adapter.getGroupCount();

                        for(int groupIndex = 0; groupIndex < n; ++groupIndex) {
                            BaseFinancialFrame.this.listView.expandGroup(groupIndex);
                        }

                        BaseFinancialFrame.this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                v.setClickable(true);
                                return true;
                            }
                        });
                        // pendingSelection is checked against the new adapter's group count, which
                        // equals the number of row keys.
                        if(BaseFinancialFrame.this.pendingSelection > 0) {
                            int groupCount = BaseFinancialFrame.this.adapter.getGroupCount();
                            if(groupCount > BaseFinancialFrame.this.pendingSelection) {
                                BaseFinancialFrame.this.listView.post(new Runnable() {
                                    public void run() {
                                        BaseFinancialFrame.this.listView.setSelection(BaseFinancialFrame.this.pendingSelection);
                                        BaseFinancialFrame.this.pendingSelection = 0;
                                    }
                                });
                            }
                        }

                        result = true;
                        break;
                    case 2:
                        // This path does not touch typeAItems or typeBItems, so they keep the last
                        // successful split.
                        String errorCode = (String)msg.obj;
                        ToastUtil.show(BaseFinancialFrame.this.activity, "查無資料 " + errorCode);
                        BaseFinancialFrame.this.adapter = BaseFinancialFrame.this.getAdapter();
                        BaseFinancialFrame.this.listView.setAdapter(BaseFinancialFrame.this.adapter);
                        BaseFinancialFrame.this.listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) null);
                        result = true;
                }

                return result;
            }
        });
        this.telegramCallback = new Listener() {
            // Same reply handling as the first constructor: the response is checked here and only
            // messages are sent to the handler.
            public void onMessage(TelegramResponse response) {
                String returnCode = ParserTelegram.parseReturnCode(AppConfigHelper.readString(response.content));
                if (response.errorCode == 0 && response.resultCode == 0 && returnCode.equals("000")) {
                    StockinfoFinancialObject object = QuoteParser.parseFinancial(AppConfigHelper.readString(response.content));
                    Message message = BaseFinancialFrame.this.messageHandler.obtainMessage();
                    message.obj = object;
                    message.what = 1;
                    BaseFinancialFrame.this.messageHandler.sendMessage(message);
                } else {
                    Message message = BaseFinancialFrame.this.messageHandler.obtainMessage();
                    // The return code is included even when the transport error alone caused the
                    // failure.
                    message.obj = returnCode + " " + response.message;
                    message.what = 2;
                    BaseFinancialFrame.this.messageHandler.sendMessage(message);
                }
            }

            public void onDisconnect() {
            }
        };
        this.activity = (android.app.Activity)context;
        this.code = _code;
        this.appSettings = AppConfigHelper.getConfigProperties(context);
        this.labels = AppConfigHelper.getMessageProperties(context);
        this.initLayoutSizes();
        // The base setBundle does nothing. An override runs after the column width is set and
        // before initViews, so it can assign menuItems or columnTitles from the bundle.
        this.setBundle(bundle);
        this.initViews();
    }

    /**
     * Same setup as the two-argument constructor, with setIntent called after sizing and before
     * the views are inflated.
     */
    public BaseFinancialFrame(Context context, String _code, Intent intent) {
        super(context);
        scrollListener = new FinanceListExpanableListView.ScrollListener() {
            // Another copy of the drag handler: it clamps to the range from 0 to scrollColumnLimit
            // times columnWidth, as described in the first constructor.
            public void onHorizontalScroll(int scrollDistance) {
                if (!BaseFinancialFrame.this.isTouchName) {
                    if(BaseFinancialFrame.this.titleDataLayout.getScrollX() <= 0 && scrollDistance < 0) {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(0, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollTo(0, 0);
                        BaseFinancialFrame.this.scrollOffset = 0;
                    }
                    else if (BaseFinancialFrame.this.titleDataLayout.getScrollX() <= BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth || scrollDistance <= 0) {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollBy(scrollDistance, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollBy(scrollDistance, 0);
                        BaseFinancialFrame.this.scrollOffset += scrollDistance;
                    } else {
                        for (int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                            if (BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                                BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, 0);
                            }
                        }

                        BaseFinancialFrame.this.titleDataLayout.scrollTo(BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, 0);
                        BaseFinancialFrame.this.scrollOffset = BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth;
                    }
                }
            }

            // Stops a running fling and aligns every strip to the scroller's current x, as in the
            // first constructor.
            public void onTouchUp(float x, float y) {
                if(BaseFinancialFrame.this.scroller.computeScrollOffset()) {
                    BaseFinancialFrame.this.scroller.abortAnimation();

                    for(int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                        if(BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).invalidate();
                        }
                    }

                    BaseFinancialFrame.this.titleDataLayout.scrollTo(BaseFinancialFrame.this.scroller.getCurrX(), 0);
                    BaseFinancialFrame.this.titleDataLayout.invalidate();
                    BaseFinancialFrame.this.listView.setIsTouchName(BaseFinancialFrame.this.isTouchName);
                }

            }

            public void onPullDownStart() {
            }

            public void onItemClick(int position, String name) {
            }

            public void onItemLongClick(int position, String name) {
            }

            public void onPullDownRefresh() {
            }

            public void onTouchDown(float x, float y) {
            }

            // The fling range runs from minX to the last scrollable column; the vertical arguments
            // are passed through unchanged.
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                if (!BaseFinancialFrame.this.isTouchName) {
                    // start from the header's position, horizontal range limited to the scrollable columns
                    BaseFinancialFrame.this.scroller.fling(BaseFinancialFrame.this.titleDataLayout.getScrollX(), startY, velocityX, velocityY, minX, BaseFinancialFrame.this.scrollColumnLimit * BaseFinancialFrame.this.columnWidth, minY, maxY, overX, overY);
                    BaseFinancialFrame.this.titleDataLayout.invalidate();

                    for(int i = 0; i < BaseFinancialFrame.this.listView.getChildCount(); ++i) {
                        if(BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data) != null) {
                            BaseFinancialFrame.this.listView.getChildAt(i).findViewById(ViewIds.right_data).invalidate();
                        }
                    }
                    // Keeps scrollOffset equal to the scroller's planned end position.
                    BaseFinancialFrame.this.scrollOffset = BaseFinancialFrame.this.scroller.getFinalX();
                }
            }

            public void onPullDownEnd() {
            }
        };
        // Same message handling as the first constructor; it runs on the looper of the thread that
        // built this frame.
        this.messageHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                boolean result = false;
                FinancialItem[] item = null;
                switch(msg.what) {
                    case 1:
                        StockinfoFinancialObject dataObject = (StockinfoFinancialObject)msg.obj;
                        if(dataObject != null) {
                            item = dataObject.item;
                        }

                        BaseFinancialFrame.this.adapter = BaseFinancialFrame.this.getAdapter();
                        if(item != null && item.length > 0) {
                            ArrayList af = new ArrayList();
                            ArrayList bf = new ArrayList();
                            // Only the first item's t decides whether the array is split; later
                            // items are not checked for this choice.
                            if(item[0].t != null && !BaseFinancialFrame.this.skipSplit) {
                                int j;
                                for(j = 0; j < item.length; ++j) {
                                    // Items are kept in response order within each half.
                                    if(item[j].t.equals("A")) {
                                        af.add(item[j]);
                                    } else {
                                        bf.add(item[j]);
                                    }
                                }

                                BaseFinancialFrame.this.typeAItems = new FinancialItem[af.size()];
                                BaseFinancialFrame.this.typeAItems = (FinancialItem[])af.toArray(BaseFinancialFrame.this.typeAItems);
                                BaseFinancialFrame.this.typeBItems = new FinancialItem[bf.size()];
                                BaseFinancialFrame.this.typeBItems = (FinancialItem[])bf.toArray(BaseFinancialFrame.this.typeBItems);
                                if(BaseFinancialFrame.this.selectedIndex == 0) {
                                    BaseFinancialFrame.this.populateHeaderColumns(BaseFinancialFrame.this.typeAItems);
                                    BaseFinancialFrame.this.adapter.setItems(BaseFinancialFrame.this.typeAItems);
                                } else {
                                    BaseFinancialFrame.this.populateHeaderColumns(BaseFinancialFrame.this.typeBItems);
                                    BaseFinancialFrame.this.adapter.setItems(BaseFinancialFrame.this.typeBItems);
                                }
                            } else {
                                // A subclass can prepare column titles from the whole object in
                                // onDataReceived here.
                                BaseFinancialFrame.this.onDataReceived(dataObject);
                                BaseFinancialFrame.this.populateHeaderColumns(item);
                                BaseFinancialFrame.this.adapter.setItems(item);
                            }
                        } else {
                            ToastUtil.show(BaseFinancialFrame.this.activity, "查無資料");
                        }

                        // The list shows the new adapter whether it got rows or not.
                        BaseFinancialFrame.this.listView.setAdapter(BaseFinancialFrame.this.adapter);
                        BaseFinancialFrame.this.listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) null);
                        int n = BaseFinancialFrame.this.adapter.getGroupCount();

                        for(int groupIndex = 0; groupIndex < n; ++groupIndex) {
                            BaseFinancialFrame.this.listView.expandGroup(groupIndex);
                        }

                        BaseFinancialFrame.this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                v.setClickable(true);
                                return true;
                            }
                        });
                        // A selection is applied once; if the group count is too small, the value
                        // waits for a later load.
                        if(BaseFinancialFrame.this.pendingSelection > 0) {
                            int groupCount = BaseFinancialFrame.this.adapter.getGroupCount();
                            if(groupCount > BaseFinancialFrame.this.pendingSelection) {
                                BaseFinancialFrame.this.listView.post(new Runnable() {
                                    public void run() {
                                        BaseFinancialFrame.this.listView.setSelection(BaseFinancialFrame.this.pendingSelection);
                                        BaseFinancialFrame.this.pendingSelection = 0;
                                    }
                                });
                            }
                        }

                        result = true;
                        break;
                    case 2:
                        // The error toast and an empty table replace any earlier data.
                        String errorCode = (String)msg.obj;
                        ToastUtil.show(BaseFinancialFrame.this.activity, "查無資料 " + errorCode);
                        BaseFinancialFrame.this.adapter = BaseFinancialFrame.this.getAdapter();
                        BaseFinancialFrame.this.listView.setAdapter(BaseFinancialFrame.this.adapter);
                        BaseFinancialFrame.this.listView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) null);
                        result = true;
                }

                return result;
            }
        });
        // Same reply handling as in the first constructor.
        this.telegramCallback = new Listener() {
            public void onMessage(TelegramResponse response) {
                String returnCode = ParserTelegram.parseReturnCode(AppConfigHelper.readString(response.content));
                // Requires the return code to equal exactly "000".
                if (response.errorCode == 0 && response.resultCode == 0 && returnCode.equals("000")) {
                    StockinfoFinancialObject object = QuoteParser.parseFinancial(AppConfigHelper.readString(response.content));
                    Message message = BaseFinancialFrame.this.messageHandler.obtainMessage();
                    message.obj = object;
                    message.what = 1;
                    BaseFinancialFrame.this.messageHandler.sendMessage(message);
                } else {
                    Message message = BaseFinancialFrame.this.messageHandler.obtainMessage();
                    // The joined code and message reach the handler as msg.obj.
                    message.obj = returnCode + " " + response.message;
                    message.what = 2;
                    BaseFinancialFrame.this.messageHandler.sendMessage(message);
                }
            }

            public void onDisconnect() {
            }
        };
        this.activity = (android.app.Activity)context;
        this.code = _code;
        this.appSettings = AppConfigHelper.getConfigProperties(context);
        this.labels = AppConfigHelper.getMessageProperties(context);
        this.initLayoutSizes();
        // The base setIntent does nothing. An override can read the intent before initViews builds
        // the spinner and list.
        this.setIntent(intent);
        this.initViews();
    }

    /**
     * Rebuilds the header for the current columnTitles. The limit is the title count minus the
     * three visible columns: 7 titles give a limit of 4, or 4 * 270 = 1080 px with columnWidth
     * 270. Three or fewer titles give 0 or less, so no rightward scrolling.
     */
    protected void populateHeaderColumns(FinancialItem[] items) {
        this.scrollColumnLimit = this.columnTitles.length - 3;
        // Header cells take the header's own height, 20 dp as set in initListView.
        int height = this.titleDataLayout.getLayoutParams().height;

        // Header cells are replaced, not appended. Each call clears titleDataLayout and adds a
        // full set of title views to it, and the items argument is not read.
        this.titleDataLayout.removeAllViews();
        // Each title gets one cell exactly one column wide, so header cells line up with the row
        // data drawn at the same column width.
        for(int i = 0; i < this.columnTitles.length; ++i) {
            TextView view = new TextView(this.activity);
            // These are the same values as textColor and headerBackgroundColor, written as
            // literals.
            view.setTextColor(-6050126);
            view.setGravity(21);
            view.setBackgroundColor(-15195867);
            // Text sizing is left to DisplayUtil.fitText, given the cell width and a 12 dp size.
            DisplayUtil.fitText(view, this.columnTitles[i], this.columnWidth, DisplayUtil.dpToPx(this.activity, 12));
            view.setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth, height));
            // The tag holds the title text, so a cell can be found by its title.
            view.setTag(this.columnTitles[i]);
            this.titleDataLayout.addView(view);
        }

    }

    /**
     * Hook called by the handler only on the unsplit path, with a non-null object, before the
     * header and rows are built.
     */
    protected void onDataReceived(StockinfoFinancialObject response) {
    }

    /**
     * Wires the header strip and the list to one scroller and the shared listener. The width and
     * height set here are what populateHeaderColumns and getGroupView depend on.
     */
    protected void initListView() {
        // The scroller is created once; later calls reuse it so that existing rows keep the same
        // instance.
        if(this.scroller == null) {
            this.scroller = ScrollerCompat.create(this.activity);
        }

        ((FinanceDataLayout)this.rootView.findViewById(ViewIds.title_column_data)).setScroller(this.scroller);
        this.titleNameView = (TextView)this.rootView.findViewById(ViewIds.title_column_name);
        this.titleDataLayout = (FinanceDataLayout)this.rootView.findViewById(ViewIds.title_column_data);
        // The header shows three data columns: with columnWidth 270, it is 810 px wide, plus the
        // one-column name cell.
        this.titleDataLayout.getLayoutParams().width = this.columnWidth * this.visibleColumnCount;
        this.titleDataLayout.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 20);
        this.listView = (FinanceListExpanableListView)this.rootView.findViewById(ViewIds.expanablelistview);
        // The list needs the name column width so that it lines up with the name cells built in
        // getGroupView.
        this.listView.setColumnNameWidth(this.columnWidth);
        // This is where scrollListener starts receiving drag, fling and touch events.
        this.listView.setupScrollListener(this.activity, this.scrollListener);
        this.listView.setSelected(false);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ViewGroup parent = BaseFinancialFrame.this.listView;
                if(parent != null) {
                    parent.getChildAt(0);
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // A zero pull-down distance and the disabled flag turn the pull-to-refresh gesture off.
        this.listView.setMaxPullDownDistance(0);
        this.listView.setPullDownEnable(false);
        // No group indicator, since rows never have children to expand.
        this.listView.setGroupIndicator((Drawable)null);
        this.listView.setCacheColorHint(0);
        this.listView.setOnGroupExpandListener((ExpandableListView.OnGroupExpandListener)null);
    }

    /**
     * Configures spinnerText. With more than one menu entry it opens a menu dialog on tap; with
     * exactly one it shows that entry as a plain label. Both cases read menuItems, so the array
     * must not be empty.
     */
    protected void initSpinner() {
        this.openArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        this.openArrow.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 12), DisplayUtil.dpToPx(this.activity, 12));
        this.closeArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        this.closeArrow.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 12), DisplayUtil.dpToPx(this.activity, 12));
        // Only here does the spinner get padding, a background, a click listener and the open
        // arrow.
        if(this.menuItems.length > 1) {
            int spinnerPadding = DisplayUtil.dpToPx(this.activity, 5);
            this.spinnerText.setPadding(spinnerPadding, 0, spinnerPadding, 0);
            this.spinnerText.setBackgroundColor(this.menuBackgroundColor);
            this.spinnerText.setTextColor(this.menuTextColor);
            this.spinnerText.setTextSize(0, (float)DisplayUtil.dpToPx(this.activity, 12));
            // selectedIndex must be a valid index into menuItems when the views are built; it is 0
            // unless changed earlier.
            this.spinnerText.setText(this.menuItems[this.selectedIndex]);
            this.spinnerText.setCompoundDrawables((Drawable)null, (Drawable)null, this.openArrow, (Drawable)null);
            // The cast binds to the screen width before the arithmetic, so the result is truncated
            // integer math. A 1080 px screen gives 1080 * 3 / 10 = 324 px, and 1081 gives 324 too.
            this.spinnerText.getLayoutParams().width = (int)DisplayUtil.getScreenWidth(this.activity) * 3 / 10;
            this.spinnerText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog receives its title from labels, "" when COMBINE_TITLE is missing,
                    // and the menu entries as a string array.
                    Bundle data = new Bundle();
                    data.putString("title", BaseFinancialFrame.this.labels.getProperty("COMBINE_TITLE", ""));
                    data.putStringArray("menu", BaseFinancialFrame.this.menuItems);
                    BaseFinancialFrame.this.menuDialog = DialogHelper.createMenuDialog(BaseFinancialFrame.this.activity, data, true, new AdapterView.OnItemClickListener() {
                        // The dialog is dismissed first, then the label, selectedIndex and
                        // onColumnSelected are updated in that order, so the hook sees the new
                        // index.
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            BaseFinancialFrame.this.menuDialog.dismiss();
                            BaseFinancialFrame.this.spinnerText.setText(BaseFinancialFrame.this.menuItems[position]);
                            BaseFinancialFrame.this.selectedIndex = position;
                            BaseFinancialFrame.this.onColumnSelected(position);
                        }
                    });
                    BaseFinancialFrame.this.menuDialog.show();
                    // The dismiss listener restores the open arrow and normal colour for every
                    // dismissal, including a pick from the menu.
                    BaseFinancialFrame.this.menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            BaseFinancialFrame.this.spinnerText.setCompoundDrawables((Drawable)null, (Drawable)null, BaseFinancialFrame.this.openArrow, (Drawable)null);
                            BaseFinancialFrame.this.spinnerText.setTextColor(BaseFinancialFrame.this.menuTextColor);
                        }
                    });
                    // The close arrow and active colour mark the spinner while the dialog is up.
                    BaseFinancialFrame.this.spinnerText.setCompoundDrawables((Drawable)null, (Drawable)null, BaseFinancialFrame.this.closeArrow, (Drawable)null);
                    BaseFinancialFrame.this.spinnerText.setTextColor(BaseFinancialFrame.this.menuActiveTextColor);
                }
            });
        } else {
            // The single-entry label gets the same text size and width as the menu version, but no
            // click handling.
            this.spinnerText.setTextSize(0, (float)DisplayUtil.dpToPx(this.activity, 12));
            this.spinnerText.setText(this.menuItems[0]);
            this.spinnerText.setTextColor(this.menuTextColor);
            this.spinnerText.getLayoutParams().width = (int)DisplayUtil.getScreenWidth(this.activity) * 3 / 10;
        }

    }

    /**
     * Computes columnWidth and passes the screen size to the row, data and text widgets' static
     * size setup. A quarter of the screen width fits the name column plus three data columns: 1080
     * px gives 270, and 1079 gives 269.
     */
    public void initLayoutSizes() {
        DebugLog.log("Stockinfo_Financial_Base onCreate(), " + this.getClass().getSimpleName());
        float scrnw = DisplayUtil.getScreenWidth(this.activity);
        float scrnh = DisplayUtil.getScreenHeight(this.activity);
        FinanceRowLayout.initHeights(this.activity, scrnw, scrnh);
        FinanceDataLayout.initHeights(this.activity, scrnw, scrnh);
        FinanceTextView_V2.setDefaultSizes(this.activity, scrnw, scrnh, this.visibleColumnCount);
        // The float result is truncated by the cast.
        this.columnWidth = (int)(DisplayUtil.getScreenWidth(this.activity) / 4.0F);
    }

    /**
     * Factory called on every handler message, so a subclass can return its own FinanceAdapter
     * subclass.
     */
    protected BaseFinancialFrame.FinanceAdapter getAdapter() {
        return new BaseFinancialFrame.FinanceAdapter();
    }

    /**
     * Titles for the name column, indexed by group position in getGroupView. A subclass must
     * return one per row key.
     */
    protected String[] getRowtitle() {
        return new String[0];
    }

    /**
     * Callers add this inflated root to their own hierarchy; it is created during construction.
     */
    public View getView() {
        return this.rootView;
    }

    /**
     * Text for the header name view, read once during initViews, inside the constructor.
     */
    protected String get_header() {
        return "";
    }

    /**
     * Query string sent by both requestLive and requestSnapshot. The base returns "".
     */
    protected String getCommand() {
        return "";
    }

    /**
     * Hook called after a menu pick, once spinnerText and selectedIndex already show the new
     * choice.
     */
    protected void onColumnSelected(int position) {
    }

    /**
     * Inflates the screen and sets its texts, then runs initSpinner before initListView. It is
     * called from each constructor after initLayoutSizes.
     */
    public void initViews() {
        // Inflating without a parent means the root's layout parameters come from whichever view
        // later adds getView().
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutRes.stockinfo_financial_base, (ViewGroup)null);
        ((DratetoButton)this.rootView.findViewById(ViewIds.BtnRight)).setText(this.labels.getProperty("CLOSE"));
        ((TextView)this.rootView.findViewById(ViewIds.headerName)).setText(this.get_header());
        // spinnerText must be found before initSpinner, which sets its text, colours and width.
        this.spinnerText = (TextView)this.rootView.findViewById(ViewIds.spinner_item_text);
        // These arrows get 15 by 12 dp bounds, but initSpinner replaces both drawables right
        // after.
        this.openArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        this.openArrow.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15), DisplayUtil.dpToPx(this.activity, 12));
        this.closeArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        this.closeArrow.setBounds(0, 0, DisplayUtil.dpToPx(this.activity, 15), DisplayUtil.dpToPx(this.activity, 12));
        this.initSpinner();
        this.initListView();
    }

    /**
     * Hook called only by the Bundle constructor, between initLayoutSizes and initViews.
     */
    public void setBundle(Bundle bundle) {
    }

    /**
     * The listener passed in is not stored.
     */
    public void setRcErrorListener(RcErrorListener listener) {
    }

    /**
     * Stores the listener in customOnClickListener.
     */
    public void setCustomOnClickListener(ColumnClickListener listener) {
        this.customOnClickListener = listener;
    }

    /**
     * Picks the request by CommonInfo.isVip(). Both requests share getCommand and
     * telegramCallback, so results always reach messageHandler the same way. Call it after
     * construction, when the list and header exist.
     */
    public void loadData() {
        if(CommonInfo.isVip()) {
            this.requestLive();
        } else {
            this.requestSnapshot();
        }

    }

    /**
     * Sends the command through sendRdxGetQuery. A negative return code is shown at once as a
     * toast with the text StockAppUtils maps it to.
     */
    public void requestLive() {
        int rc = PublishTelegram.getInstance().sendRdxGetQuery(this.getCommand(), this.telegramCallback);
        if(rc < 0) {
            ToastUtil.show(this.activity, StockAppUtils.getErrorMessage(this.activity, rc));
        }

    }

    /**
     * Same as requestLive, but through sendStockQuery with the fixed type "S"; a negative return
     * code is reported the same way.
     */
    public void requestSnapshot() {
        int rc = PublishTelegram.getInstance().sendStockQuery("S", this.getCommand(), this.telegramCallback);
        if(rc < 0) {
            ToastUtil.show(this.activity, StockAppUtils.getErrorMessage(this.activity, rc));
        }

    }

    /**
     * Stores the value in compositeKey.
     */
    public void setCompositeKey(int compositeKey) {
        this.compositeKey = compositeKey;
    }

    /**
     * Keeps the popup that hosts this frame in parentPopup.
     */
    public void setParentPopup(PopupWindow _popup) {
        this.parentPopup = _popup;
    }

    /**
     * Hook called only by the Intent constructor, between initLayoutSizes and initViews.
     */
    public void setIntent(Intent intent) {
    }

}
