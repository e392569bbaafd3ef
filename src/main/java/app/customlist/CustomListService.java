/*
 * Contract for a service that reads, loads and edits named custom stock lists. Lookups by list
 * type return item codes, names or a Bundle. loadListAsync reports back through a ResultCallback,
 * and the save, add, update and remove methods change lists. Each implementation is also
 * Initializable, so initialize(Context) is part of the contract.
 */
package app.customlist;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public interface CustomListService extends Initializable {
    /**
     * An interface field is implicitly public static final, so every implementation shares this
     * one list; only the reference is fixed, and its contents can still change.
     */
    ArrayList<STKItem> stockItems = new ArrayList<>();

    ArrayList<String> getListItems(Context context, EnumSet.CustomListType listType);

    ArrayList<String> getListNames(Context context, EnumSet.CustomListType listType);

    String getListName(Context context, String listKey);

    String getListValue(Context context, String listKey, String fallbackValue);

    Bundle getListBundle(Context context, EnumSet.CustomListType listType);

    String[] getMarketTypesByGroup(Context context, String groupId);

    String[] getStockNamesByGroup(Context context, String groupId);

    int getListCount(String listName);

    void loadListAsync(Context context, int page, ResultCallback callback);

    void saveList(Context context, String listName, String codes, String mode);

    void saveStocks(Context context, String listName, ArrayList<STKItem> items);

    void addStocks(Context context, String listName, String[] codes, ArrayList<STKItem> items);

    void updateList(Context context, String listName, String newCodes, String mode, String groupId);

    void removeList(Context context, String listNum);

    void clearLists(Context context);

    void resetLists();

    boolean isSyncEnabled(Context context);

    boolean isListEnabled(Context context);

    Boolean checkList(Context context, String listName, String action, String groupId, String value);

    void setStockItems(ArrayList<STKItem> items);

    String getServiceKey();
}
