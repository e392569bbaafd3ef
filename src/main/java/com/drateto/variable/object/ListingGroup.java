/*
 * Holds a title and a start and end index, with a QuoteItem list and a second extra list.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ListingGroup {
    public String title;
    public int startIndex;
    public int endIndex;
    public ArrayList<QuoteItem> items;
    public ArrayList<QuoteItem> extraItems;
}
