package model;

import java.util.List;

/**
 * A parent row of an expandable list (QuoteAdapter): the child rows under it and whether it starts
 * open.
 */
public interface ListItem {
    List<?> getChildList();

    boolean isInitiallyExpanded();
}
