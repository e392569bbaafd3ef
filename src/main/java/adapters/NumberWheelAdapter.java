package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.ViewIds;

/**
 * Items of a number wheel: the numbers from minValue to maxValue, each shown in a TextView
 * (id ViewIds.text) with the text getItemText gives.
 */
public class NumberWheelAdapter {
    protected final Context context;
    private final int minValue;
    private final int maxValue;
    private int itemResource;
    private int itemTextResource;

    public NumberWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** The layout each item is inflated from (0: a plain TextView). */
    public void setItemResource(int layoutId) {
        this.itemResource = layoutId;
    }

    /** The id of the TextView inside the item layout that shows the text. */
    public void setItemTextResource(int textViewId) {
        this.itemTextResource = textViewId;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? String.valueOf(minValue + index) : null;
    }

    /** The view of item index, reusing convertView when it is a TextView. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (itemResource != 0) {
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
            View found = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
            if (found instanceof TextView) {
                ((TextView) found).setText(getItemText(index));
                configureTextView((TextView) found);
            }
            return view;
        }
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        text.setId(ViewIds.text);
        text.setGravity(Gravity.CENTER);
        text.setText(getItemText(index));
        configureTextView(text);
        return text;
    }

    /** Styles an item's text; subclasses add to it. */
    protected void configureTextView(TextView itemText) {
        itemText.setTextSize(18);
        itemText.setTextColor(0xFF000000);
    }
}
