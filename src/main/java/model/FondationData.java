package model;

import java.util.ArrayList;

/**
 * The AFList answer for the funds of the edit list, as Gson reads it (same form as
 * FondationListData); the edit list shows their names.
 */
public class FondationData extends FondationListData {

    /**
     * The fund names, in the order of the answer.
     */
    public ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<>();
        if (root == null || root.item == null)
            return names;
        for (Item item : root.item) {
            names.add(orDash(item.n));
        }
        return names;
    }
}
