/*
 * Adapts search results to a list of rows, each showing a code, a name and action widgets. Two
 * lists are kept, searchList and secondList, and the isSearchMode flag set by every setter picks
 * which one getCount, getItem and getView read. getView reuses rows through a ViewHolder and sizes
 * columns from the screen width with the same formula as the search view. A row click records the
 * code as a recent item and hands an STKItem to a static listener shared by all instances. When
 * that listener reports the selection as handled, it is dropped, and later clicks with no listener
 * dismiss all popups instead.
 */
package app.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.SearchResult;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;

import app.navigation.PopupHelper;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

public class SearchItemAdapter extends BaseAdapter
{
    private Activity activity;
    private IFunction function;
    private Bundle bundle;
    private SearchResult searchResult;
    private ArrayList<AlertItemInfo> searchList, secondList;
    /**
     * Static, so setting it through setListener affects every adapter instance, and clearing it
     * after a handled click does too.
     */
    private static StockSelectListener listener;

    private int itemHeight, columnWidth, addColumnWidth, nameColumnWidth;
    private boolean isSearchMode;
    private FrameLayout progressBarLayout;
    private Properties p;
    private final boolean hasHeader = false;
    private final String tag = "SearchItemAdapter";

    private final String maskColor = "#77000000";
    private final int progressSize = 36;
    public final int viewTypeNormal = 0;
    public final int viewTypeHeader = 1;
    public final int viewTypeFooter = 2;

    private int retryCount = 0;
    private boolean searchDone = false;
    private Handler handler = new Handler();
    private Runnable retryTask = new Runnable()
    {

        public void run()
        {
            if (retryCount == 4 && !searchDone)
            {
                retryCount = 0;
                ToastUtil.showMessage(activity, p.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
            }
            else if (!searchDone || (retryCount == 4 && searchDone))
            {
                PopupHelper.showInfoPopup(activity, function, bundle, listener, null);
                searchDone = true;
                retryCount = 0;
            }
        }
    };

    /**
     * Appends list2 onto list1 and returns list1. list2 must be non-null because its size is read
     * first. When list1 is null, a new list is created to hold the items of list2.
     */
    private ArrayList<AlertItemInfo> appendAll(ArrayList<AlertItemInfo> list1, ArrayList<AlertItemInfo> list2)
    {
        // Elements are added by reference, and when list1 is non-null it is changed in place, so
        // any holder of that list sees the new items.
        int i = 0, length = 0;

        length = list2.size();
        if (list1 == null)
            list1 = new ArrayList<AlertItemInfo>();

        for (i = 0; i < length; i++)
        {
            list1.add(list2.get(i));
        }

        return list1;
    }

    public static void setListener(StockSelectListener l)
    {
        listener = l;
    }

    public SearchItemAdapter(Activity activity, IFunction func, Bundle bundle)
    {
        this.activity = activity;
        this.function = func;
        this.bundle = bundle;

        // For a 1080 px screen where 5 dp is 15 px, the code column is 247 px and the add column
        // 90 px, and the name column takes the remaining 653 px.
        int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);

        itemHeight = DisplayUtil.dpToPx(activity, 48);
        columnWidth = width / 4;
        addColumnWidth = DisplayUtil.dpToPx(activity, 30);
        nameColumnWidth = width - columnWidth - addColumnWidth;
        isSearchMode = true;

        p = AppConfigHelper.getMessages(activity);
    }

    /**
     * Returns 0 when the list for the current mode is null, so getItem and getView are not asked
     * for rows in that case.
     */
    public int getCount()
    {
        int count = 0;

        if (isSearchMode)
        {
            if (searchList != null)
                count = searchList.size();
            else
                count = 0;
        }
        else
        {
            if (secondList != null)
                count = secondList.size();
            else
                count = 0;
        }

        return count;
    }

    /**
     * Reads the list chosen by the current mode at call time. A switch of mode after rows were
     * bound changes which item a later click resolves to.
     */
    public Object getItem(int position)
    {
        if (isSearchMode)
            return searchList.get(position);
        else
            return secondList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Recycled rows keep their old state, so the add button background, texts and button
     * visibility are reset before the current item is bound.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;

        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, parent, false);
            convertView.getLayoutParams().height = itemHeight;

            // progressBarLayout is overwritten on each inflation, so it refers to the overlay of
            // the most recently inflated row.
            progressBarLayout = (FrameLayout) convertView.findViewById(ViewIds.progress_bar_layout);
            progressBarLayout.setBackgroundColor(Color.parseColor(maskColor));

            progressBarLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, progressSize);
            progressBarLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, progressSize);


            viewHolder.addButton = (ImageView) convertView.findViewById(ViewIds.add_custom);
            viewHolder.addButton.getLayoutParams().width = addColumnWidth;
            viewHolder.addButton.getLayoutParams().height = addColumnWidth;

            viewHolder.codeView = (TextView) convertView.findViewById(ViewIds.code);
            viewHolder.codeView.getLayoutParams().width = columnWidth;
            viewHolder.codeView.getLayoutParams().height = itemHeight;
            viewHolder.codeView.setGravity(Gravity.CENTER_VERTICAL);

            viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.name);
            viewHolder.nameView.getLayoutParams().width = nameColumnWidth;
            viewHolder.nameView.getLayoutParams().height = itemHeight;
            viewHolder.nameView.setGravity(Gravity.CENTER_VERTICAL);

            viewHolder.interrelatedButton = (DratetoButton) convertView.findViewById(ViewIds.interrelated);
            // Height is 12 dp of text plus 10 dp of padding above and below, 32 dp in all.
            viewHolder.interrelatedButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12) + DisplayUtil.dpToPx(activity, 10) * 2;
            viewHolder.interrelatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.listText));
            viewHolder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            viewHolder.interrelatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
            viewHolder.interrelatedButton.setText(p.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

            viewHolder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.addButton.setBackgroundResource(0);
        viewHolder.codeView.setText("");
        viewHolder.nameView.setText("");
        viewHolder.interrelatedButton.setVisibility(DratetoButton.GONE);


        if (((AlertItemInfo) getItem(position)).marketType != null && (((AlertItemInfo) getItem(position)).marketType.equals("01") || ((AlertItemInfo) getItem(position)).marketType
                .equals("02") || ((AlertItemInfo) getItem(position)).marketType
                .equals("ZZ")))
        {
            viewHolder.interrelatedButton.setVisibility(DratetoButton.VISIBLE);
        }

        // The arrow is shown in the invest-add flow except for items whose stockType is "ZZ".
        if (bundle.getBoolean("FromInvestAdd"))
        {
            viewHolder.arrowView.setVisibility(View.VISIBLE);

            if (((AlertItemInfo) getItem(position)).stockType != null && ((AlertItemInfo) getItem(position)).stockType.equals("ZZ"))
            {
                viewHolder.arrowView.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.addButton.setBackgroundResource(DrawableRes.btn_add);
        viewHolder.addButton.setVisibility(ImageView.INVISIBLE);

        DisplayUtil.setAutoSizeText(viewHolder.codeView, ((AlertItemInfo) getItem(position)).code, columnWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.listText));
        DisplayUtil.setAutoSizeText(viewHolder.nameView, ((AlertItemInfo) getItem(position)).name, nameColumnWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.listText));

        // Without a name, the description falls back to the position; row 3, for example, becomes
        // "Column3".
        if (((AlertItemInfo) getItem(position)).name != null)
        {
            convertView.setContentDescription("Column" + ((AlertItemInfo) getItem(position)).name);
        }
        else
        {
            convertView.setContentDescription("Column" + position);
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The position is captured when the row is bound, and getItem is read again on
                // click against the current mode and list.
                AppConfigHelper.recordRecentItem(activity, ((AlertItemInfo) getItem(position)).code);

                if (listener != null)
                {
                    STKItem item = new STKItem();
                    item.code = ((AlertItemInfo) getItem(position)).code;
                    item.name = ((AlertItemInfo) getItem(position)).name;
                    item.marketType = ((AlertItemInfo) getItem(position)).marketType;

                    // a listener that reports the selection as handled is used only once
                    if (listener.onItemSelected(item, (AlertItemInfo) getItem(position), position))
                        listener = null;
                }
                else
                {
                    PopupHelper.dismissAll();
                }
            }
        });

        viewHolder.interrelatedButton.setVisibility(DratetoButton.INVISIBLE);

        return convertView;
    }

    public SearchResult getSearchResult()
    {
        return searchResult;
    }

    public ArrayList<AlertItemInfo> getSearchList()
    {
        return searchList;
    }

    public ArrayList<AlertItemInfo> getSecondList()
    {
        return secondList;
    }

    /**
     * The stored result and mode are always replaced, but a result or item list that is null keeps
     * the previous list for that mode.
     */
    public void setSearchResult(SearchResult searchResult, boolean searchMode)
    {
        this.searchResult = searchResult;
        this.isSearchMode = searchMode;

        if (searchResult != null && searchResult.items != null)
        {
            if (isSearchMode)
                searchList = searchResult.items;
            else
                secondList = searchResult.items;
        }
    }

    /**
     * Returns false, appending nothing, for null or empty input. The mode is switched in either
     * case. The list returned by appendAll is stored back as the target list.
     */
    public boolean addResults(ArrayList<AlertItemInfo> newResults, boolean searchMode)
    {
        this.isSearchMode = searchMode;

        if (newResults != null && newResults.size() != 0)
        {
            if (isSearchMode)
                searchList = appendAll(searchList, newResults);
            else
                secondList = appendAll(secondList, newResults);

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only changes which list is shown; the caller must notify the adapter for the list view to
     * redraw.
     */
    public void setSearchMode(boolean searchMode)
    {
        this.isSearchMode = searchMode;
    }

    /**
     * Replaces the list directly, unlike addResults, which appends to it.
     */
    public void setSearchList(ArrayList<AlertItemInfo> list, boolean searchMode)
    {
        this.searchList = list;
        this.isSearchMode = searchMode;
    }

    public void setSecondList(ArrayList<AlertItemInfo> list, boolean searchMode)
    {
        this.secondList = list;
        this.isSearchMode = searchMode;
    }

    private class ViewHolder
    {
        ImageView addButton, arrowView;
        TextView codeView, nameView;
        DratetoButton interrelatedButton;
    }
}
