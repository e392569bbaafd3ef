/*
 * Base for paged list replies. parseFrom reads a JSON object, which may be wrapped under "root",
 * copies the paging fields as strings and builds each non-null entry through the subclass's
 * createItem. Each entry is appended both to the shared items list and through the subclass's add.
 * getItems, supplied by the subclass, feeds getOptionNames and isEmpty2. toString returns the JSON
 * object that was parsed.
 */
package pagedata;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public abstract class PagedResult<E extends BaseItem> implements ItemSource<E> {


    @SerializedName("rc")
    public String resultCode = "";       //rc	返回结果代码
    @SerializedName("tcnts")
    public String totalCount = "0";     //tcnts	总数（总的数据条数）
    @SerializedName("tpage")
    public String totalPages = "0"; //tpage	总页数
    @SerializedName("page")
    public String currentPage = "0"; //page	页数
    @SerializedName("pagecnts")
    public String pageCount = "0";   //pagecnts	页数大小（每页数据条数）

    /**
     * This list receives every parsed entry; getItems instead returns the subclass's own list,
     * which its add may filter.
     */
    public ArrayList<E> items = new ArrayList<>();

    public String[] getOptionNames() {
        List<E> items = getItems();

        if (items == null) {
            items = new ArrayList<>();
        }
        // Slot 0 holds the fixed "不限" entry and the entries follow it, so n entries give n+1 names
        // and an empty or null list gives just that one.
        String[] nameArr = new String[items.size() + 1];
        nameArr[0] = "不限";
        int index = 0;
        for (BannerImages boutique : items) {
            index++;
            nameArr[index] = boutique.getDisplayText();
        }
        return nameArr;
    }

    public abstract E createItem();

    public int getTotalCount() {
        try {
            // A missing total stays "0" after parsing; a non-numeric value prints its stack trace
            // and counts as 0.
            return Integer.parseInt(this.totalCount);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isEmpty2() {
        // The result is empty when the total is 0 even if entries were parsed, or when the entry
        // list is null or has no elements.
        return getTotalCount() == 0 || getItems() == null || getItems().isEmpty();
    }

    /**
     * Calls accumulate: a second parse overwrites the paging fields but appends its entries after
     * the earlier ones.
     */
    public ItemSource<E> parseFrom(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return this;
        }
        // Throws if the text is not a JSON object; empty or null text returns early and leaves
        // every field unchanged.
        JsonObject root = JsonParser.parseString(jsonStr).getAsJsonObject();
        if (root.has("root")) {
            root = root.getAsJsonObject("root");
            // When the input is wrapped, rootJson keeps only the inner object; otherwise it keeps
            // the whole input text.
            this.rootJson = root.toString();
        } else {
            this.rootJson = jsonStr;
        }
        {
            // Missing keys reset to the same defaults used in the declarations, so values from an
            // earlier parse never linger.
            this.resultCode = root.has("rc") ? root.get("rc").getAsString() : "";
            this.totalCount = root.has("tcnts") ? root.get("tcnts").getAsString() : "0";
            this.totalPages = root.has("tpage") ? root.get("tpage").getAsString() : "0";
            this.currentPage = root.has("page") ? root.get("page").getAsString() : "0";
            this.pageCount = root.has("pagecnts") ? root.get("pagecnts").getAsString() : "0";
            {
                JsonArray itemArray = root.has("item") ? root.getAsJsonArray("item") : null;
                if (itemArray != null && itemArray.size() > 0) {
                    for (int i = 0; i < itemArray.size(); i++) {
                        // JSON null entries are skipped; any other entry that is not an object
                        // makes getAsJsonObject throw.
                        if (itemArray.get(i).isJsonNull()) {
                            continue;
                        }
                        JsonObject itemOR = itemArray.get(i).getAsJsonObject();
                        E item = createItem();
                        item.index = itemOR.has("idx") ? itemOR.get("idx").getAsString() : "";
                        item.itemId = itemOR.has("id") ? itemOR.get("id").getAsString() : "";
                        item.name = itemOR.has("n") ? itemOR.get("n").getAsString() : "";
                        item.category = itemOR.has("c1") ? itemOR.get("c1").getAsString() : "";
                        // Each entry goes into both lists, and only the subclass's add decides
                        // whether getItems will see it.
                        items.add(item);
                        add(item);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Null until a non-empty parse, so toString gives "" before then.
     */
    private String rootJson;
    @Override
    public String toString() {
        return rootJson == null ? "" : rootJson;
    }
}
