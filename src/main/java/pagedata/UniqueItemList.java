/*
 * Holds a page result like AllItemList, but add skips any entry that items4 already contains
 * according to equals. BaseItem does not override equals, so only the same instance counts as a
 * repeat, and separately parsed entries with equal fields are all kept.
 */
package pagedata;

import java.util.ArrayList;
import java.util.List;

public class UniqueItemList extends PagedResult<BaseItem> {

    public ArrayList<BaseItem> items4 = new ArrayList<>();

    @Override
    public void add(BaseItem item) {
        // 防止重复添加
        if(!items4.contains(item)) {
            items4.add(item);
        }
    }

    @Override
    public List<BaseItem> getItems() {
        return items4;
    }

    @Override
    public BaseItem createItem() {
        // Each parsed entry is a new UniqueItem object, so within one parse no two entries are
        // equal by identity.
        return new UniqueItem();
    }

    public static class UniqueItem  extends BaseItem {

    }
}
