package label;

import android.content.Context;

import app.customlist.CustomGroupManager;

/**
 * Turns the group key a widget is configured with (the custom group id) into the group's name.
 */
public class GroupLabelResolver {
    private final Context context;

    public GroupLabelResolver(Context context) {
        this.context = context;
    }

    /**
     * The name of the custom group with this id; the key itself when it is no group id or the
     * group has no name.
     */
    public String resolve(String groupKey) {
        if (groupKey == null) {
            return "";
        }
        // the names the app keeps for its custom groups (CustomGroupManager, as the group lists show them), by group number
        String name = CustomGroupManager.getCustomStockData(context).numericGroupNames.get(groupKey.trim());
        return name != null && !name.isEmpty() ? name : groupKey;
    }
}
