/*
 * Binds twelve month rows, December first, to a list in which each row shows the month and four
 * year columns, each with a top value and a bottom rate. setIncomeData reshapes per-year income
 * records into those rows, choosing single-month or cumulative figures, and pads to four years
 * with "--". It then hands the rows to setMonthItems, which also sets the text sizes. getView
 * reuses a view holder, colors rows by position and selection, and passes each value with a cell
 * width to DisplayUtil.setScaledText. Clicking a row records its position, notifies the
 * MonthSelectListener and refreshes the list.
 */
package app.financial.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.chart.DualAxisChart;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeTwelveMonthItem;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 月營收的Adapter
 */
public class TwelveMonthAdapter extends BaseAdapter {

    // 上面看到的數字顏色
    private final int topTextColor = 0xFFE1E1E1;

    // 下面看到的數字顏色
    private final int bottomTextColor = 0xFFA3AEB2;

    // 一般row的顏色
    private final int rowColor = 0xFF111416;

    // 已經選中的row顏色
    private final int selectedRowColor = 0xFF283337;

    // 單號row的顏色
    private final int stripeRowColor = 0xFF171B1E;

    // cell所包含的字
    private class MonthViewHolder {
        // 月份
        TextView monthLabel;

        /**
         * Each of the four year columns has a top cell for the item1 value and a bottom cell for
         * the item2 value.
         */
        TextView topCell1;
        TextView bottomCell1;

        TextView topCell2;
        TextView bottomCell2;

        TextView topCell3;
        TextView bottomCell3;

        TextView topCell4;
        TextView bottomCell4;

    }

    // 是否顯示百分比
    private boolean showPercent = false;

    // 全部的cell，內容為月份與多個數字
    private ArrayList<NativeTwelveMonthItem> items;

    // 字體大小
    private int topTextSize;
    private int bottomTextSize;

    // 單格的寬度
    private int columnWidth;

    // 活動的Context
    private Activity activity;

    // DuaxlAxisChart
    DualAxisChart host;

    // 選中的row的index
    private int selectedIndex = -1;

    // 選月份的監聽器
    private MonthSelectListener selectListener;

    // 第四欄顯示的年份index
    private int lastColumn = 3;

    // 年資料
    private String[] years;

    // 月份資料集
    String[] monthNames={"12月","11月","10月","9月","8月","7月","6月","5月","4月","3月","2月","1月"};
    String[] monthCodes={"12","11","10","09","08","07","06","05","04","03","02","01"};


    /**
     * 選月份的監聽器
     */
    public interface MonthSelectListener {
        /**
         * 月份選擇了
         * @param index
         * @affect 會將被選到的月份傳出
         */
        public void onMonthSelected(int index);

    }

    /**
     * Returns the year labels filled by setIncomeData, in the same slot order as item1 and item2;
     * the array is null until that method runs.
     */
    public String[] getYears() {
        return years;
    }

    /**
     * 建構式
     * @param activity
     * @input DualAxisChart
     * @affect 接入Activity
     */
    public TwelveMonthAdapter(Activity activity, DualAxisChart host) {
        // No rows exist yet, so getCount returns 0 until setIncomeData or setMonthItems runs.
        this.activity = activity;
        this.host = host;
    }

    // 將每年的月資料依月份排入
    public void setIncomeData(ArrayList<NativeMISMonthIncome> income,int Type){
        ArrayList<NativeTwelveMonthItem> allItems= new ArrayList<NativeTwelveMonthItem>();
        //紀錄資料
        //把12個月塞進去，並分配到4年
        for(int i=0;i<12;i++){
            NativeTwelveMonthItem item = new NativeTwelveMonthItem();
            item.month=monthNames[i];
            // Each row gets one slot per year but never fewer than four, so all four columns have
            // a slot even when fewer years are given. years is reallocated on each pass, always
            // with that same size.
            item.item1=new String[income.size()>3?income.size():4];
            item.item2=new String[income.size()>3?income.size():4];
            years= new String[income.size()>3?income.size():4];
            allItems.add(item);
        }
        //將資料塞入
        for(int i=0;i<12;i++){
            String month = monthCodes[i];
            //從每年資料中尋找month的資料塞入allItem中
            for(int j=0;j<income.size();j++){
                // Every year's items list needs at least one entry, because the first four
                // characters of its first date become that column's year label.
                NativeMISMonthIncome inn=income.get(j);
                //年資料
                years[j]=inn.items.get(0).date.substring(0,4);
                //去找月份相等的資料。
                for(int k=0;k<inn.items.size();k++){
                    String monID=inn.items.get(k).date;
                    // Zero-padded month codes keep matches exact: a date ending in "11" matches
                    // November only, and January needs "01". The first match wins through the
                    // break.
                    if(monID!=null&&monID.endsWith(month)){
                        //單月
                        if(Type==0){
                            allItems.get(i).item1[j] = inn.items.get(k).income;
                            allItems.get(i).item2[j] = "(" + inn.items.get(k).year_add_rate + "%)";
                            //累計
                        } else if(Type==1){
                            allItems.get(i).item1[j] = inn.items.get(k).total_income;
                            allItems.get(i).item2[j] = "(" + inn.items.get(k).total_year_add_rate + "%)";
                        }
                        break;
                    } else if(k==inn.items.size()-1){
                        // "--" is written only after the last item fails to match, so a month
                        // missing from a year shows "--" in both cells.
                        allItems.get(i).item1[j]="--";
                        allItems.get(i).item2[j]="--";
                    }
                }

            }
        }

        //年資料不足部分補空值與年份。(當日期不到4年時)。
        if(income.size()<4){
            // Missing year columns are labelled by counting back from the first year's label, or
            // from the current calendar year when income is empty. With one year Y present, slots
            // 1, 2 and 3 become Y-1, Y-2 and Y-3, and all their cells show "--".
            int T = income.isEmpty() ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(income.get(0).items.get(0).date.substring(0,4));
            for(int i=income.size();i<4;i++){
                years[i]=String.valueOf(T-i);
                //月份四格補"--"
                for(int j=0;j<12;j++){
                    allItems.get(j).item1[i]="--";
                    allItems.get(j).item2[i]="--";
                }

            }
        }

        setMonthItems(allItems);
    }

    /**
     * 加入所有的月份資料
     * @param items
     * @affect 將所有的月份資料加入adapter中
     */
    public void setMonthItems(ArrayList<NativeTwelveMonthItem> items) {
        // The list is stored as given; the text sizes are recomputed from the activity's display
        // on every call.
        this.items = items;

        // 字體大小
        topTextSize = DisplayUtil.dpToPx(activity,15);
        bottomTextSize = DisplayUtil.dpToPx(activity,12);
        // 單格的寬度
        columnWidth = (int)(DisplayUtil.getScreenWidth(activity) / 3.0F);
    }

    /**
     * 設定被選到的row
     * @param selectedIndex
     * @affect 設定被選到的row
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 設定最後一欄的內容
     * @param column
     * @affect 最後一欄的內容
     */
    public void setLastColumn(int column) {
        // Chooses which year slot feeds the fourth column, while columns one to three always show
        // slots 0, 1 and 2. The value must be below the slot arrays' length, which setIncomeData
        // makes at least 4.
        this.lastColumn = column;
    }

    @Override
    public int getCount() {

        // Always 12 once items are set, since setIncomeData builds twelve rows; a list passed
        // straight to setMonthItems needs at least 12 entries, or getItem fails.
        if (items == null)
            return 0;
        else
            return 12;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MonthViewHolder holder;

        // 第一次
        if (convertView == null) {
            holder = new MonthViewHolder();

            // 加入月份與4欄數值的layout
            convertView = activity.getLayoutInflater().inflate(LayoutRes.native_after_twelve_month_item, parent, false);

            // 整行最左邊的月份
            holder.monthLabel = (TextView) convertView.findViewById(ViewIds.item_month);

            holder.topCell1 = (TextView) convertView.findViewById(ViewIds.item_1_top);
            holder.bottomCell1 = (TextView) convertView.findViewById(ViewIds.item_1_bottom);

            holder.topCell2 = (TextView) convertView.findViewById(ViewIds.item_2_top);
            holder.bottomCell2 = (TextView) convertView.findViewById(ViewIds.item_2_bottom);

            holder.topCell3 = (TextView) convertView.findViewById(ViewIds.item_3_top);
            holder.bottomCell3 = (TextView) convertView.findViewById(ViewIds.item_3_bottom);

            holder.topCell4 = (TextView) convertView.findViewById(ViewIds.item_4_top);
            holder.bottomCell4 = (TextView) convertView.findViewById(ViewIds.item_4_bottom);

            // row的高度
            ViewGroup.LayoutParams p = convertView.getLayoutParams();

            p.height = DisplayUtil.dpToPx(activity, 40);

            // 存放holder
            convertView.setTag(holder);

        }
        // 第二次以後直接拿來使用
        else
            holder = (MonthViewHolder) convertView.getTag();

        // 選中的row顏色要當別的顏色
        if (selectedIndex == position) {
            // Selection here is by list position. Unselected rows use the plain color at even
            // positions and the stripe color at odd ones.
            convertView.setBackgroundColor(selectedRowColor);
        }
        // 非選中的row，顏色為黑或灰
        else {
            convertView.setBackgroundColor(position % 2 == 1 ? stripeRowColor : rowColor);
        }

        // 顯示月份
        DisplayUtil.setScaledText(holder.monthLabel, ((NativeTwelveMonthItem) getItem(position)).month,
                (holder.monthLabel.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 7 : holder.monthLabel.getWidth()),
                topTextSize, topTextColor);

        // 第1個value
        DisplayUtil.setScaledText(holder.topCell1, ((NativeTwelveMonthItem) getItem(position)).getItem1(0),
                (holder.topCell1.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.topCell1.getWidth()),
                topTextSize, topTextColor);
        // Unmeasured cells (width 0) are given a fifth of the screen width, and the month label a
        // seventh, so text is scaled before the first layout pass; later binds use the real width.
        DisplayUtil.setScaledText(holder.bottomCell1, ((NativeTwelveMonthItem) getItem(position)).getItem2(0),
                (holder.bottomCell1.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.bottomCell1.getWidth()),
                bottomTextSize, bottomTextColor);

        // 第2個value
        DisplayUtil.setScaledText(holder.topCell2, ((NativeTwelveMonthItem) getItem(position)).getItem1(1),
                (holder.topCell2.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.topCell2.getWidth()),
                topTextSize, topTextColor);
        DisplayUtil.setScaledText(holder.bottomCell2, ((NativeTwelveMonthItem) getItem(position)).getItem2(1),
                (holder.bottomCell2.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.bottomCell2.getWidth()),
                bottomTextSize, bottomTextColor);

        // 第3個value
        DisplayUtil.setScaledText(holder.topCell3, ((NativeTwelveMonthItem) getItem(position)).getItem1(2),
                (holder.topCell3.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.topCell3.getWidth()),
                topTextSize, topTextColor);
        DisplayUtil.setScaledText(holder.bottomCell3, ((NativeTwelveMonthItem) getItem(position)).getItem2(2),
                (holder.bottomCell3.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.bottomCell3.getWidth()),
                bottomTextSize, bottomTextColor);

        // 第4個value
        DisplayUtil.setScaledText(holder.topCell4, ((NativeTwelveMonthItem) getItem(position)).getItem1(lastColumn),
                (holder.topCell4.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.topCell4.getWidth()),
                topTextSize, topTextColor);
        // The fourth column reads the slot chosen by setLastColumn rather than a fixed slot 3.
        DisplayUtil.setScaledText(holder.bottomCell4, ((NativeTwelveMonthItem) getItem(position)).getItem2(lastColumn),
                (holder.bottomCell4.getWidth() == 0 ? (int) DisplayUtil.getScreenWidth(activity) / 5 : holder.bottomCell4.getWidth()),
                bottomTextSize, bottomTextColor);

        // row的click策略
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is painted at once, then notifyDataSetChanged rebinds every row so the
                // previous selection falls back to its stripe or plain color.
                v.setBackgroundColor(selectedRowColor);
                // 記下被選到的月份
                selectedIndex = position;
                // 通知監聽器
                if (selectListener != null)
                    selectListener.onMonthSelected(selectedIndex);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * 設定月份選擇的監聽器
     * @param selectListener
     * @affect 加入月份選擇完的監聽器
     */
    public void setOnMonthSelectListener(MonthSelectListener selectListener) {
        // A single listener is held: a new call replaces the old one, and null stops
        // notifications.
        this.selectListener = selectListener;
    }

}
