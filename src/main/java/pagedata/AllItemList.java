/*
 * Holds the page result for the general item list. parseFrom fills it through createItem, which
 * makes AllItem instances, and add keeps every non-null item, duplicates included, in items3, the
 * list that getItems returns.
 */
package pagedata;

import java.util.ArrayList;
import java.util.List;

public class AllItemList extends PagedResult<BaseItem> {

    public ArrayList<BaseItem> items3 = new ArrayList<>();

    @Override
    public void add(BaseItem item) {
        // Null items are dropped here, so items3 never contains null.
        if(item!=null) {
            items3.add(item);
        }
    }

    @Override
    public List<BaseItem> getItems() {
        return items3;
    }

    @Override
    public AllItem createItem() {
        return new AllItem();
    }

    public static class AllItem extends BaseItem {

    }

}
