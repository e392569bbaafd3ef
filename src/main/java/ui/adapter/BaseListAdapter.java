/*
 * Keeps an adapter's items together with a parallel list of checked flags, one per item, and
 * notifies attached views after each change. add, remove, setItems and setItemArray keep both
 * lists the same length, and each new flag is false.
 */
package ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<E> extends BaseAdapter {
    protected ArrayList<Boolean> checkedStates = new ArrayList<>();
    protected ArrayList<E> items = new ArrayList<>();

    public void add(E e) {
        this.items.add(e);
        this.checkedStates.add(Boolean.FALSE);
        notifyDataSetChanged();
    }

    public void remove(E e) {
        // e must be present, since indexOf gives -1 otherwise and remove(-1) throws. Only the
        // first equal item and its flag are removed.
        int indexOf = this.items.indexOf(e);
        this.items.remove(indexOf);
        this.checkedStates.remove(indexOf);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<E> arrayList) {
        // The list is held directly, not copied, so a later setItemArray call also clears the
        // caller's list.
        this.items = arrayList;
        // Resets the flags so checkedStates matches the new items.
        this.checkedStates.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            this.checkedStates.add(Boolean.FALSE);
        }
        notifyDataSetChanged();
    }

    public void setItemArray(E[] array) {
        this.items.clear();
        this.checkedStates.clear();
        for (E e : array) {
            this.items.add(e);
            this.checkedStates.add(Boolean.FALSE);
        }
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public E getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The id is simply the position.
        return (long) i;
    }
}
