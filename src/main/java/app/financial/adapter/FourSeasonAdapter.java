/*
 * Supplies a list of quarter rows, each a quarter label followed by several value cells, and can
 * narrow the list to a single quarter. Data comes in through setSeasonItems, either directly or
 * after setProfitLossItemsWithPercent converts profit/loss rows. setSeasonItems splits the data
 * into four lists by the leading character of each item's date. getCount and getItem choose among
 * those lists by filterMode. getView inflates or reuses a view holder, paints stripe and selection
 * colors, and passes each value with a cell width to DisplayUtil.setFittedText. A row click stores
 * the item's index, notifies the SeasonSelectListener and redraws every row.
 */
package app.financial.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.chart.DualAxisChart;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.nativeafter.NativeFourSeasonItem;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 單季的Adapter
 */
public class FourSeasonAdapter extends BaseAdapter {

    // 上面字的顏色
    private final int textColor = 0xFFE1E1E1;
    // 一般row的顏色
    private final int rowColor = 0xFF111416;
    // 已經選中的row顏色
    private final int selectedRowColor = 0xFF283337;
    // 單號row的顏色
    private final int stripeRowColor = 0xFF171B1E;

    // cell所包含的字
    private class SeasonViewHolder {
        // 季份
        TextView seasonLabel;
        // 數值格子
        TextView[] cells;
    }

    // 是否顯示百分比
    private boolean showPercent = false;

    // 全部顯示
    protected final int modeAll = 0;
    // 顯示第一季
    protected final int modeQuarter1 = 1;
    // 顯示第二季
    protected final int modeQuarter2 = 2;
    // 顯示第三季
    protected final int modeQuarter3 = 3;
    // 顯示第四季
    protected final int modeQuarter4 = 4;

    // 數值格子的view id
    private int[] columnIds = new int[]{ViewIds.item_0, ViewIds.item_1, ViewIds.item_2, ViewIds.item_3, ViewIds.item_4, ViewIds.item_5};

    // 全部的cell，內容為季度與多個數據
    private ArrayList<NativeFourSeasonItem> allItems;
    // 第一季的cell
    private ArrayList<NativeFourSeasonItem> quarter1Items;
    // 第二季的cell
    private ArrayList<NativeFourSeasonItem> quarter2Items;
    // 第三季的cell
    private ArrayList<NativeFourSeasonItem> quarter3Items;
    // 第四季的cell
    private ArrayList<NativeFourSeasonItem> quarter4Items;

    // 字體大小
    private int textSize;
    // 單格的寬度
    private int columnWidth;

    // 活動的Context
    private Activity activity;

    // DuaxlAxisChart
    DualAxisChart host;

    // 過濾模式
    private int filterMode = modeAll;

    // 選中的row的index
    private int selectedIndex = -1;

    // 選擇季度的監聽器
    private SeasonSelectListener selectListener;

    /**
     * 選季度的監聽器
     */
    public interface SeasonSelectListener {
        /**
         * 單季度選擇了
         * @param index
         * @affect 會將被選到的季度傳出
         */
        public void onSeasonSelected(int index);
    }

    /**
     * 建構式
     * @param activity
     * @input DualAxisChart
     * @affect 接入Activity
     */
    public FourSeasonAdapter(Activity activity, DualAxisChart host) {
        // The activity is used for inflating rows, showing toasts and reading display metrics; no
        // data is set here, so getCount returns 0 until setSeasonItems runs.
        this.activity = activity;
        this.host = host;
    }

    // 性質別的單季現在格子的是多個數字的格式
    public void setProfitLossItems(ArrayList<NativeProfitLossItem> allItems)
    {
        // Delegates with percent display off, so cells show the raw strings.
        setProfitLossItemsWithPercent(allItems, false);
    }
    // 性質別的單季現在格子的是多個數字的格式
    public void setProfitLossItemsWithPercent(ArrayList<NativeProfitLossItem> allItems,boolean showPercent)
    {
        // 準備將基本性質別單季資料加入取季度、多個數字的資料結構
        ArrayList<NativeFourSeasonItem> T = new ArrayList<NativeFourSeasonItem> ();
        // 因為性質別單季的資料格式和單季的格式相同，所以可以從夠建出一個list再當同一個方法的參數
        for(int i = 0 ; i < allItems.size() ; i ++)
        {
            // Each converted row keeps its position in the input list as index, which getView and
            // the click handler compare for selection, so a selected quarter is still recognised
            // after a filter change moves it to another list position.
            NativeFourSeasonItem t = new NativeFourSeasonItem();
            t.index = i;
            t.date = allItems.get(i).quarter;
            // The whole data array is copied into a new array, so later writes to the profit/loss
            // item's array do not change the adapter's cells.
            t.content = Arrays.copyOfRange(allItems.get(i).data,0,(allItems.get(i).data.length));
            T.add(t);
        }
        setSeasonItems(T,showPercent);
    }

    /**
     * 加入所有的季度資料
     * @param allItems
     * @affect 將所有的季度資料加入adapter中
     */
    public void setSeasonItems(ArrayList<NativeFourSeasonItem> allItems,boolean showPercent) {
        // The data is replaced outright, and the four quarter lists below are rebuilt from it on
        // every call, so they never keep items from an earlier set.
        this.allItems = allItems;
        // 加入百分比的選擇
        this.showPercent = showPercent;

        // 四個季度楷拿出來存放
        quarter1Items = new ArrayList<NativeFourSeasonItem>();
        quarter2Items = new ArrayList<NativeFourSeasonItem>();
        quarter3Items = new ArrayList<NativeFourSeasonItem>();
        quarter4Items = new ArrayList<NativeFourSeasonItem>();
        // 所有四季度的資料加入獨立的季度資料中
        if(this.allItems!= null && this.allItems.size() > 0) {
            // 取得季度資料
            for(int i = 0 ; i < this.allItems.size() ; i ++) {
                // The quarter is chosen by the first character of date: a date starting with "3"
                // goes to quarter3Items. Items whose date is null or starts with anything else
                // appear only in the all-quarters mode.
                if(this.allItems.get(i).date != null && this.allItems.get(i).date.startsWith("1"))
                    quarter1Items.add(this.allItems.get(i));
                else if(this.allItems.get(i).date != null && this.allItems.get(i).date.startsWith("2"))
                    quarter2Items.add(this.allItems.get(i));
                else if(this.allItems.get(i).date != null && this.allItems.get(i).date.startsWith("3"))
                    quarter3Items.add(this.allItems.get(i));
                else if(this.allItems.get(i).date != null && this.allItems.get(i).date.startsWith("4"))
                    quarter4Items.add(this.allItems.get(i));
            }
        }

        // 季度的字體大小
        textSize = DisplayUtil.dpToPx(activity,14);
        // 單格的寬度
        columnWidth = (int)(DisplayUtil.getScreenWidth(activity) / 3.0F);
    }

    /**
     * 設定過濾模式
     * @param filterMode
     * @affect 設定過濾模式
     */
    public void setFilterMode(int filterMode) {
        // Only records the mode; this method does not call notifyDataSetChanged itself.
        this.filterMode = filterMode;

        // The toast appears only when data has been set and the chosen quarter list is empty, for
        // example mode 4 when no date starts with "4". With no data at all it stays silent.
        if(allItems != null && getCount() == 0)
        {
            ToastUtil.showMessage(activity, "此商品無此季度資料");
        }
    }

    /**
     * Counts follow the current filter mode, and any mode other than 1 to 4 falls back to the full
     * list, as getItem does.
     */
    @Override
    public int getCount() {
        // 沒有所有季度的資料，回傳0
        if (allItems == null || allItems.size() == 0)
            return 0;
        else if (filterMode == modeAll)
            return allItems.size();  // 所有季度的資料
        else if (filterMode == modeQuarter1)
            return quarter1Items.size();
        else if (filterMode == modeQuarter2)
            return quarter2Items.size();
        else if (filterMode == modeQuarter3)
            return quarter3Items.size();
        else if (filterMode == modeQuarter4)
            return quarter4Items.size();
        else return allItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads from the same list that getCount sized, so position must be below the filtered
        // count. There is no null check: it relies on getCount returning 0 before any data is set.
        if (filterMode == modeAll)
            return allItems.get(position);
        else if (filterMode == modeQuarter1)
            return quarter1Items.get(position);
        else if (filterMode == modeQuarter2)
            return quarter2Items.get(position);
        else if (filterMode == modeQuarter3)
            return quarter3Items.get(position);
        else if (filterMode == modeQuarter4)
            return quarter4Items.get(position);
        else return allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SeasonViewHolder holder;

        // 第一次
        if (convertView == null) {
            holder = new SeasonViewHolder();

            // 加入6格的layout
            convertView = activity.getLayoutInflater().inflate(LayoutRes.native_after_four_season_item, parent, false);
            AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();

            // 整行最左邊的季度
            holder.seasonLabel = (TextView) convertView.findViewById(ViewIds.item_season);
            // 整行六格交易數值

            if (holder.cells == null)
                holder.cells = new TextView[((NativeFourSeasonItem) getItem(position)).content.length];

            // 加入所有的cell，也就是每一個單格
            for (int i = 0; i < holder.cells.length; i++) {
                // The cell array is sized once, from the content length of the item that first
                // inflates this view, and is kept for every later item bound to the recycled view.
                // Cell i takes the i-th id in columnIds.
                holder.cells[i] = (TextView) convertView.findViewById(columnIds[i]);
                holder.cells[i].setVisibility(View.VISIBLE);
            }

            // 奇數行為黑色(5格以上才有)
            if (holder.cells.length >= 5) {
                for (int i = 0; i < holder.cells.length; i++) {
                    // With five or more cells, even-indexed cells get the stripe color and odd
                    // ones the plain row color, giving alternating columns; the unselected branch
                    // below repeats this on every bind.
                    if (i % 2 == 0) {
                        holder.cells[i].setBackgroundColor(stripeRowColor);
                    } else {
                        holder.cells[i].setBackgroundColor(rowColor);
                    }
                }
            }


            // row的高度
            ViewGroup.LayoutParams p = convertView.getLayoutParams();
            // Forces each row to a fixed height of 32dp regardless of the layout's own height.
            p.height = DisplayUtil.dpToPx(activity, 32);

            // 存放holder
            convertView.setTag(holder);
        }

        // 第二次以後直接拿來使用
        else
            holder = (SeasonViewHolder) convertView.getTag();

        // 選中的row顏色要當別的顏色
        if (selectedIndex == ((NativeFourSeasonItem) getItem(position)).index) {
            // Selection is matched on the item's own index, not its list position, so the
            // highlight stays on the same quarter across filter modes. Every cell is painted as
            // well, because the cells' own backgrounds would otherwise cover the row color.
            convertView.setBackgroundColor(selectedRowColor);
            for (int i = 0; i < holder.cells.length; i++) {
                holder.cells[i].setBackgroundColor(selectedRowColor);
            }
        }
        // 非選中的row，顏色為黑或灰
        else {
            // Unselected rows reset every cell's color, which clears a highlight left over on a
            // recycled view.
            convertView.setBackgroundColor(rowColor);
            if (holder.cells.length >= 5) {
                for (int i = 0; i < holder.cells.length; i++) {
                    if (i % 2 == 0) {
                        holder.cells[i].setBackgroundColor(stripeRowColor);
                    } else {
                        holder.cells[i].setBackgroundColor(rowColor);
                    }
                }
            } else {
                for (int i = 0; i < holder.cells.length; i++) {
                    holder.cells[i].setBackgroundColor(rowColor);
                }
            }
        }


        // 最左置中的單季資料
        holder.seasonLabel.setText(((NativeFourSeasonItem) getItem(position)).date);
        holder.seasonLabel.setTextColor(textColor);
        holder.seasonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 該季的數值資料
        String[] content = ((NativeFourSeasonItem) getItem(position)).content;
        // 賦值給角落的六個格子
        if (content != null) {
            for (int i = 0; i < holder.cells.length; i++) {
                try {
                    TextView whichCell = holder.cells[i];
                    String showContent;

                    // 是否顯示百分比
                    if (showPercent)
                        showContent = content[i] + "%";
                    else
                        showContent = content[i];

                    // 格子的寬度，尚未量測到寬度時以螢幕寬度估算
                    int widthForCell;
                    // 從格子寬度扣掉的留白
                    int spaceBack = 5;
                    // An unmeasured cell (width 0 before the first layout) gets 13/15 of the
                    // screen width split evenly. On a 1080 px screen with 6 cells: 1080*13/15 =
                    // 936, then 936/6 = 156 px, minus 5dp of padding. Integer division drops any
                    // remainder.
                    if (holder.cells[i].getWidth() == 0)
                        widthForCell = ((int) DisplayUtil.getScreenWidth(activity) * 13 / 15 / holder.cells.length) - DisplayUtil.dpToPxInt(activity, spaceBack);
                    else
                        widthForCell = holder.cells[i].getWidth() - DisplayUtil.dpToPxInt(activity, spaceBack);

                    // 帶入格子的資料
                    DisplayUtil.setFittedText(whichCell, showContent, widthForCell,
                            textSize, textColor);


                } catch (IndexOutOfBoundsException ex) {
                    // Covers content arrays shorter than the cell count of a recycled holder;
                    // those cells are cleared.
                    holder.cells[i].setText("");
                    ex.printStackTrace();
                }
            }
        }

        // row的click策略
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row is painted at once, then notifyDataSetChanged rebinds all rows
                // so the previously selected one returns to its normal colors. The listener
                // receives the item's index, not the list position.
                v.setBackgroundColor(selectedRowColor);
                // 記下被選到的季度
                selectedIndex = ((NativeFourSeasonItem) getItem(position)).index;
                // 通知監聽器
                if (selectListener != null)
                    selectListener.onSeasonSelected(selectedIndex);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 設定現在被選擇到的row
     * @param selectedIndex
     * @affect 設定被選個的row
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index, which getView compares with each item's index; rows take the new
        // color on their next bind.
        this.selectedIndex = selectedIndex;
    }

    /**
     * 設定季度選擇的監聽器
     * @param selectListener
     * @affect 加入季度選擇完的監聽器
     */
    public void setOnSeasonSelectListener(SeasonSelectListener selectListener) {
        // A single listener is held: a new call replaces the old one, and null stops
        // notifications.
        this.selectListener = selectListener;
    }

}
