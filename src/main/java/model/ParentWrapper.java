package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a parent row of an expandable list together with whether it is open now.
 */
public class ParentWrapper {
    private ListItem parent;
    private boolean expanded;

    public ParentWrapper(ListItem parent) {
        this.parent = parent;
        this.expanded = parent != null && parent.isInitiallyExpanded();
    }

    public ListItem getParent() {
        return parent;
    }

    public void setParent(ListItem parent) {
        this.parent = parent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The parent's child rows, null when it has none. */
    public List<Object> getChildren() {
        if (parent == null || parent.getChildList() == null) {
            return null;
        }
        return new ArrayList<Object>(parent.getChildList());
    }
}
