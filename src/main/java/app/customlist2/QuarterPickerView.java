package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

import app.events.OnIntArrayListener;

/**
 * Picks the period shown in one column of a financial table. data holds the chosen index of each
 * column and type the column being picked: a click stores the row in data[type], hands data to the
 * listener and dismisses the popup.
 */
public class QuarterPickerView {
    private final ListView listView;

    public QuarterPickerView(final Activity activity, IFunction function, Bundle config,
                             ArrayList<NativeProfitLossItem> items, final int[] data, final int type,
                             final PopupWindow popup, final OnIntArrayListener listener) {
        final ArrayList<String> names = new ArrayList<String>();
        for (NativeProfitLossItem item : items) {
            names.add(item.quarter);
        }
        final int selected = (data != null && type >= 0 && type < data.length) ? data[type] : -1;

        listView = new ListView(activity);
        listView.setBackgroundColor(0xFF1A2125);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                view.setTextColor(position == selected ? 0xFFFFB000 : Color.WHITE);
                return view;
            }
        });
        if (selected >= 0 && selected < names.size()) {
            listView.setSelection(selected);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                data[type] = position;
                if (listener != null) {
                    listener.onArrayReady(data);
                }
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
    }

    public View getView() {
        return listView;
    }
}
