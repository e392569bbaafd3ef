package com.drateto.widget;

import com.drateto.variable.object.STKItem;

/**
 * A chart view that draws the quote of one item.
 */
public interface DiagramSource {
    void setItem(STKItem item);
}
