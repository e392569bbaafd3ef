package app.ui;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.ui.colors.ThemeColors;
import com.drateto.variable.utility.SkinUtility;

/**
 * The order pages' price-choice spinner: the choices of the wrapped adapter behind a header row at
 * position 0 (so a choice's position is its index + 1). The header row is the spinner's closed face; its
 * text turns to the highlight colour while the list is open.
 */
public class HeaderSpinnerAdapter implements SpinnerAdapter {
    private final ArrayAdapter<String> adapter;
    private final int headerLayout;
    private final Activity activity;
    private TextView header;
    private boolean dropdownOpen;

    public HeaderSpinnerAdapter(ArrayAdapter<String> adapter, int headerLayout, Activity activity) {
        this.adapter = adapter;
        this.headerLayout = headerLayout;
        this.activity = activity;
    }

    /** The choice at a raw spinner position; null for the header row. */
    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    public void updateTextColor(boolean dropdownOpen) {
        this.dropdownOpen = dropdownOpen;
        if (header != null) {
            header.setTextColor(SkinUtility.getSkinColor(dropdownOpen ? ThemeColors.highlightTextColor : ThemeColors.defaultTextColor));
        }
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (header == null) {
            header = (TextView) LayoutInflater.from(activity).inflate(headerLayout, parent, false);
            updateTextColor(dropdownOpen);
        }
        return header;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View empty = new View(activity);
            empty.setVisibility(View.GONE);
            return empty;
        }
        return adapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
