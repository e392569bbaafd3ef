/*
 * Plain holder for a page query: texts, alert items, paging numbers, a tag list and two Bundles.
 * It has fields only and no behaviour.
 */
package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

public class CatalogQuery {

    public String name;
    public String hint;
    public String title;
    public String subtitle;
    public ArrayList<AlertItemInfo> items;
    public Bundle state;
    public Bundle extras;
    public int pageIndex;
    public int pageSize;
    public ArrayList<String> tags;
}
