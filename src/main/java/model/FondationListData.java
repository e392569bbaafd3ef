package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The AFList answer for the watched funds, as Gson reads it: root.item holds one entry per
 * fund (stk code, n name, c1 price, c2 change, c3 volume).
 */
public class FondationListData {
    Root root;

    static class Root {
        int tcnts;
        List<Item> item;
    }

    static class Item {
        String stk;
        String n;
        String c1;
        String c2;
        String c3;
    }

    /**
     * One row per fund: name, price, change, volume; a missing or blank value is "--".
     */
    public ArrayList<ArrayList<String>> getItems() {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        if (root == null || root.item == null)
            return rows;
        for (Item item : root.item) {
            ArrayList<String> row = new ArrayList<>();
            row.add(orDash(item.n));
            row.add(orDash(item.c1));
            row.add(orDash(item.c2));
            row.add(orDash(item.c3));
            rows.add(row);
        }
        return rows;
    }

    static String orDash(String value) {
        return value == null || value.trim().isEmpty() ? "--" : value;
    }
}
