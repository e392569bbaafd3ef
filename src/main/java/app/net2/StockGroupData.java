/*
 * Keeps the state of one stock group shown by a widget: the ordered stock ids, one quote object
 * per id built from server JSON, an optional separate first stock, paging, and refresh scheduling.
 * setStockIds installs a new id list and resets the quote list, paging and refresh state whenever
 * the ids change. updateFromJson then either builds the quote list in id order or updates the
 * existing entries in place. updateQuote scans the entries and either reports that data is stale
 * or records the soonest next update in refreshTime and quoteText, which getStatus and
 * getRefreshMinutes read back.
 */
package app.net2;

import android.content.Context;

import com.drateto.appwidget.WidgetSTKData;
import com.drateto.appwidget.sqlite.object.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import customstock.CustomStock;
import database.CustomStockDatabase;
import label.GroupLabelResolver;

public class StockGroupData {
    /**
     * Set from the first array item when hasFirstStock is true, and kept apart from stockList,
     * which follows stockIds.
     */
    private WidgetSTKData firstStock;
    private int category;
    /**
     * Both page values are 1-based; pageCount is recomputed only by setStockIds.
     */
    private int pageCount = 1;
    private int pageIndex = 1;
    private int pageSize;
    private String quoteText = "";
    /**
     * Wait in milliseconds taken from the stocks' getNextUpdateMillis; 0 means no wait is
     * recorded.
     */
    private long refreshTime;
    private List<WidgetSTKData> stockList;
    /**
     * Defines the order and length of stockList once it is built.
     */
    private List<String> stockIds;
    private int subCategory;
    private String groupName = "";
    private String label = "";
    private String updateTime;

    /**
     * Starts true so a new instance asks for data before anything is loaded.
     */
    private boolean needRefresh = true;
    private boolean forceRefresh = false;

    /**
     * Appends the stock ids of the group with the given numeric id to idList, skipping ids already
     * present, so calls for several groups merge them. A name is added to nameList only for an id
     * that was added, so the two lists stay index-aligned. Any exception, such as a non-numeric
     * groupId, is swallowed and leaves whatever was appended before it.
     */
    public static void loadGroupStocks(String prefix, String groupId, ArrayList<String> idList, ArrayList<String> nameList, Context context) {
        try {
            Group group = new Group();
            group.setId(Long.parseLong(groupId));
            ArrayList<CustomStock> stocks = CustomStockDatabase.getInstance(context).getStocks(group);
            if ((stocks != null) && (stocks.size() > 0)) {
                Iterator<CustomStock> iterator = stocks.iterator();
                while (iterator.hasNext()) {
                    CustomStock stock = iterator.next();
                    if (!idList.contains(stock.getStockId())) {
                        idList.add(stock.getStockId());
                        if (nameList != null) {
                            if (!prefix.equals("")) {
                                // A non-empty prefix is joined to the name with two spaces, so "A"
                                // and "Foo" give "A  Foo".
                                nameList.add(prefix + "  " + stock.getName());
                            } else {
                                nameList.add(stock.getName());
                            }
                        }
                    }
                }
            }
        }catch(Exception err) { }
        return;
    }

    public static void loadGroupStockIds (String groupId, ArrayList<String> idList, Context context) {
        // The empty prefix and null nameList collect ids only.
        StockGroupData.loadGroupStocks("", groupId, idList, null, context);
    }
    
    public int getStockCount() {
        if(this.stockList != null) return this.stockList.size();
        return 0;
    }

    /**
     * Returns false only when every checked stock is current and a wait was recorded. It returns
     * true when any stock is stale, or when the check is skipped because there is no list or
     * updateTime is null or has five characters or fewer. A non-null stkIds is cleared and then
     * filled with the sids of the stale entries.
     */
    public boolean updateQuote(Context context, List<String> stkIds) {
        boolean success = true;
        try {
            if ((stockList != null) && (updateTime != null) && (updateTime.length() > 5)) {
                if (stkIds != null) {
                    stkIds.clear();
                }
                // dataFound drops to 0 as soon as any stock, including the first stock, reports
                // needsUpdate.
                int dataFound = 1;
                long minSet = 0;
                String updateTimeText = "";
                if (firstStock != null) {
                    if (!firstStock.needsUpdate(context, updateTime)) {
                        dataFound = 1;
                        // A current first stock seeds the minimum, so list entries must be sooner
                        // to replace it.
                        minSet = firstStock.getNextUpdateMillis();
                        updateTimeText = firstStock.getNextUpdateText(updateTime);
                    } else {
                        dataFound = 0;
                    }
                }
                Iterator<WidgetSTKData> iterator = stockList.iterator();
                while (iterator.hasNext()) {
                    WidgetSTKData mData;
                    mData = iterator.next();
                    if (mData == null) continue;
                    if (mData.needsUpdate(context, updateTime)) {
                        if (stkIds != null) {
                            stkIds.add(mData.getSid());
                        }
                        dataFound = 0;
                    }else if (minSet == 0 || mData.getNextUpdateMillis() < minSet) {
                        minSet = mData.getNextUpdateMillis();
                        updateTimeText = mData.getNextUpdateText(updateTime);                        
                    }
                }
                if (dataFound != 0) {
                    try {
                        refreshTime = minSet;
                        quoteText = updateTimeText;
                        // false tells the caller that nothing needs fetching, because a wait was
                        // scheduled instead.
                        success = false;
                    }catch (Exception err) { }
                }else {
                    // A single stale stock discards any minimum found, so getStatus falls back to
                    // the refresh icon.
                    refreshTime = 0;
                    quoteText = "";
                }
            }
        }catch (Exception err) { }
        return success;
    }

    public WidgetSTKData getStock(int idx) {
        if(stockList != null) return stockList.get(idx);
        else return null;
    }

    public List<WidgetSTKData> getStockList() {
        return stockList;
    }

    /**
     * Returns subCategory; category only reaches the stock entries through setCategory.
     */
    public int getCategory() {
        return subCategory;
    }

    public String getLabel() {
        return label;
    }

    public WidgetSTKData getFirstStockData() {
        return firstStock;
    }

    public long getRefreshMinutes() {
        // Integer division truncates, so 90000 ms gives 1.
        return refreshTime / 60000; //milli sec to min
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Example: with pageSize 5 and pageIndex 3 the offset is 10. It is 0 before the list is built.
     */
    public int getPageOffset() {
        if (stockList == null || pageCount <= 1 || pageIndex <= 1) {
            return 0;
        }
        return (pageIndex - 1) * pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getQuoteText() {
        return quoteText;
    }

    public int getStatus() {
        // forceRefresh wins over the manual-refresh preference, which wins over a scheduled wait.
        if (forceRefresh) {
            return WidgetHelper.statusErrorIcon;
        }
        if (WidgetPreferences.manualRefresh) {
            return WidgetHelper.statusAutoIcon;
        }
        if (refreshTime > 0) {
            return WidgetHelper.statusPauseIcon;
        }
        return WidgetHelper.statusRefreshIcon;
    }

    public String getUpdateTime() {
        if (updateTime == null) {
            return "";
        }
        return updateTime;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * Wraps past the last page, so with 3 pages the index goes 1, 2, 3, 1. It returns false and
     * changes nothing when there is one page.
     */
    public boolean nextPage() {
        boolean flag;
        if (pageCount <= 1) {
            flag = false;
        } else {
            flag = true;
            pageIndex += 1;
            if (pageIndex > pageCount) {
                pageIndex = 1;
            }
        }
        return flag;
    }

    public void updateFromJson(JSONObject json, boolean hasFirstStock) {
        boolean found = false;
        // updateTime is overwritten even when the stk array turns out to be empty.
        this.updateTime = JsonWrapper.getStringField(json, "time");
        JSONArray stkArray = JsonWrapper.getArrayOrWrap(json, "stk");
        // An empty or missing array leaves the list and the needRefresh and forceRefresh flags
        // untouched.
        if ((stkArray == null) || (stkArray.length() <= 0)) {
            return;
        }
        // After setStockIds clears the list, the list is rebuilt from scratch instead of being
        // patched.
        if ((this.stockList == null) || (this.stockList.size() <= 0)) {
            List<WidgetSTKData> mList = new ArrayList<>();
            this.stockList = new LinkedList<>();

            for (int i = 0; i < stkArray.length(); i++) {
                WidgetSTKData mData = null;

                try {
                    JsonWrapper key = new JsonWrapper(stkArray, i);
                    mData = new WidgetSTKData();
                    // Each entry gets its own JSON holding its stk item plus the response's time
                    // and rc as strings.
                    mData.setJson(new JSONObject("{\"stk\":" + key + ",\"time\":" + "\"" + json.optString("time") + "\",\"rc\":" + "\"" + json.optString("rc") + "\"}"));

                    mData.updateFrom(key);
                    mData.setCategory(this.category, this.subCategory);
                } catch (Exception localException1) {
                    mData = null;
                }

                // Rows that fail to parse are still added as null. The id lookup below skips them,
                // so their ids get a placeholder row.
                mList.add(mData);

                if (hasFirstStock && i == 0) {
                    // The first stock may be null if item 0 failed to parse. It also stays in
                    // mList, so it can also appear in stockList.
                    this.firstStock = mData;
                }
            }

            // Reads stockIds, so setStockIds must have run first. The result has exactly one entry
            // per id, in id order. Sids match case-insensitively, and the first matching item
            // wins.
            for (int i = 0; i < this.stockIds.size(); i++) {
                for (int j = 0; j < mList.size(); j++) {
                    if (mList.get(j) != null && this.stockIds.get(i).equalsIgnoreCase(mList.get(j).getSid())) {
                        this.stockList.add(mList.get(j));
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // An id with no parsed item gets a blank entry carrying only its id and
                    // category.
                    WidgetSTKData mData = new WidgetSTKData();
                    mData.setStockId(this.stockIds.get(i));
                    mData.setCategory(this.category, this.subCategory);
                    this.stockList.add(mData);
                } else {
                    // Clears the flag so the next id starts unmatched.
                    found = false;
                }
            }
        } else {
            int mCount = this.stockList.size();
            int stkCount = stkArray.length();
            // the response is matched against the list in order; stocks passed over are marked as not updated
            int i = 0;
            for (int stkIndex = 0; stkIndex < stkCount; stkIndex++) {
                try {
                    JsonWrapper mData = new JsonWrapper(stkArray, stkIndex);
                    String mSID = mData.getString("sid");
                    if ((hasFirstStock == true) && (stkIndex == 0) && (this.firstStock != null)) {
                        if (this.firstStock.getSid().equals(mSID)) {
                            this.firstStock.updateFrom(mData);
                            // A matched first stock consumes item 0 without moving the list
                            // cursor.
                            continue;
                        }
                        // Otherwise item 0 is still matched against the list below.
                        this.firstStock.setUpdated(false);
                    }
                    for (; i < mCount; i++) {
                        WidgetSTKData mWSTK = this.stockList.get(i);
                        if (mWSTK == null) {
                            continue;
                        }
                        if (mWSTK.getSid().equals(mSID)) {
                            mWSTK.updateFrom(mData);
                            // The break skips the loop increment, so the cursor is moved past the
                            // matched entry by hand.
                            i++;
                            break;
                        }
                        mWSTK.setUpdated(false);
                    }
                } catch (Exception localException2) {
                }
            }
            // Entries after the last match received nothing in this response.
            for (; i < mCount; i++) {
                WidgetSTKData mWSTK = this.stockList.get(i);
                if (mWSTK != null) {
                    mWSTK.setUpdated(false);
                }
            }
        }
        // The flags are cleared only after a non-empty array was applied.
        this.needRefresh = false;
        this.forceRefresh = false;
    }

    public void updateFromJsonMain(JSONObject stkJson) {
        // Treats the first array item as the separate first stock.
        this.updateFromJson(stkJson, true);
    }

    public void setGroupName(Context context, String groupName) {
        this.groupName = groupName;
        // The label is recomputed from the name on every call.
        this.label = new GroupLabelResolver(context).resolve(this.groupName);
    }

    /**
     * Keeps stockList, so the next updateFromJson updates entries in place.
     */
    public void reset() {
        this.refreshTime = 0;
        this.quoteText = "";
        this.needRefresh = true;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCategory(int category, int subCategory) {
        this.category = category;
        this.subCategory = subCategory;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Returns false and changes nothing when the ids match in count and order, compared
     * case-sensitively. Otherwise it keeps a reference to the given list and resets state.
     * Example: 11 ids with pageSize 5 give (10)/5+1 = 3 pages. 0 ids give -1/5+1 = 1, since Java
     * division truncates toward zero. setPageSize must run before this call for the page count to
     * use the new size.
     */
    public boolean setStockIds(List<String> stockIds) {
        boolean check = false;
        if (this.stockIds == null || this.stockIds.size() != stockIds.size()) {
            check = true;
        } else {
            int stockCount = this.stockIds.size();
            for (int i = 0; i < stockCount; i++) {
                if (!(this.stockIds.get(i).equals(stockIds.get(i)))) {
                    check = true;
                    break;
                }
            }
        }
        if (check) {
            this.stockIds = stockIds;
            this.stockList = null;
            this.pageIndex = 1;
            if (this.pageSize > 0) {
                this.pageCount = (this.stockIds.size() - 1) / this.pageSize + 1;
            } else {
                this.pageCount = 1;
            }
            this.needRefresh = true;
            this.refreshTime = 0;
            this.quoteText = "";
        }
        return check;
    }

}
