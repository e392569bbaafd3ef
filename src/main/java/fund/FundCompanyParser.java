package fund;

import com.drateto.variable.object.FundItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the fund company list of an AFQuery answer, {"root":{"item":[{"id":..,"n":..}]}}, into
 * FundItems (code = id, name = n). FundParserFactory keeps one parser, so the list is fetched once.
 */
public class FundCompanyParser {
    private ArrayList<FundItem> items;

    /** True until a list has been parsed. */
    public boolean needsFetch() {
        return items == null || items.isEmpty();
    }

    public void parse(String json) {
        ArrayList<FundItem> list = new ArrayList<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("root");
        JsonArray array = root == null ? null : root.getAsJsonArray("item");
        if (array != null) {
            for (JsonElement element : array) {
                JsonObject obj = element.getAsJsonObject();
                FundItem item = new FundItem();
                item.code = obj.has("id") ? obj.get("id").getAsString().trim() : "";
                item.name = obj.has("n") ? obj.get("n").getAsString().trim() : "";
                list.add(item);
            }
        }
        items = list;
    }

    public List<FundItem> getItems() {
        return items == null ? new ArrayList<FundItem>() : items;
    }

    /** The choice popup's options: 不限 first, then the parsed items' names in list order (option n is item n - 1). */
    public String[] getNames() {
        List<FundItem> list = getItems();
        String[] names = new String[list.size() + 1];
        names[0] = "不限";
        for (int i = 1; i < names.length; i++)
            names[i] = list.get(i - 1).name;
        return names;
    }
}
