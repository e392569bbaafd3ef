package app.customlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.portfolio.CustomStockData;

import java.util.ArrayList;

/**
 * Read and write access to stored custom stock groups and their display data.
 */
public interface CustomStockStore {
    CustomStockData getStockData(Context context);

    void setStockData(CustomStockData data);

    CustomStockData loadStockData(Context context);

    ArrayList<String> getGroupNameList(Context context);

    String[] getGroupStrings(Context context, String groupName);

    Bundle getGroupBundle(Context context);

    int countMatches(Context context, String key, String query);

    int countGroupStocks(String groupName);

    String buildGroupLine(Context context, String type, String value);

    String formatEntry(Context context, String type, String value);

    String insertStockEntry(Context context, String listName, String entry);

    void saveGroup(Context context, String groupKey, String groupName, String groupCodes);

    boolean isGroupEditable(Context context);

    void openGroupEditor(Activity activity);

    void refreshStore(Context context);

    /**
     * Writes the current stock data to storage.
     */
    void save(Context context);

    /**
     * The trade account the phone authorization is sent with; its fields are null while no trade
     * user is logged in.
     */
    UserAccount getUserInfo(Context context);

    /** An account number and its branch. */
    class UserAccount {
        public String accountNo;
        public String branchNo;
    }
}
