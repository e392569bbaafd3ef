/*
 * Callback reporting a selection change as an id plus any number of int values.
 */
package ui.adapter;

public interface ItemListener {
    void onSelectionChanged(int id, int... values);
}
