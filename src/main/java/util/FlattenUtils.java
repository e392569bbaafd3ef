package util;

import java.util.ArrayList;
import java.util.List;

import model.ListItem;
import model.ParentWrapper;

/**
 * Turns the parents of an expandable list into its rows.
 */
public class FlattenUtils {

    /**
     * One ParentWrapper per parent, each followed by its children when the parent starts open. A
     * null list gives no rows.
     */
    public static List<Object> flatten(List<? extends ListItem> parents) {
        List<Object> rows = new ArrayList<>();
        if (parents == null) {
            return rows;
        }
        for (ListItem parent : parents) {
            ParentWrapper wrapper = new ParentWrapper(parent);
            rows.add(wrapper);
            if (wrapper.isExpanded()) {
                List<Object> children = wrapper.getChildren();
                if (children != null) {
                    rows.addAll(children);
                }
            }
        }
        return rows;
    }
}
