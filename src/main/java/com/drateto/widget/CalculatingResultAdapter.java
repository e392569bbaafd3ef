package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The result lines of the stock calculator, one text each; setResults replaces them (null
 * empties the list).
 */
public class CalculatingResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<CharSequence> results = new ArrayList<>();

    public CalculatingResultAdapter(Context context, List<CharSequence> results) {
        this.context = context;
        if (results != null) {
            this.results.addAll(results);
        }
    }

    public void setResults(List<CharSequence> results) {
        this.results.clear();
        if (results != null) {
            this.results.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = new TextView(context);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setTextColor(Color.WHITE);
        }
        view.setText(results.get(position));
        return view;
    }
}
