/*
 * Shows a dialog that lists data sources of one kind and reports the row the user taps. The caller
 * sets the kind, the current value and a listener before the dialog is first shown, because
 * onCreate builds the adapter, and the adapter fills its rows once, in its constructor, from the
 * kind. The kinds fill rows in different ways: one fixed entry, numbered groups, the fixed index
 * codes, or those codes followed by stock codes read from WidgetStockList. Tapping a row passes
 * its value and code to the listener and closes the dialog.
 */
package com.drateto.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.StringResourceIds;
import app.net2.WidgetHelper;
import widget.WidgetStockList;

public class WidgetDataSourceDialog extends Dialog {

    public enum SourceType {
        Type_Index,
        Type_Group,
        Type_Stock,
        Type_Charge
    }

    /**
     * The adapter reads this when it loads rows in onCreate, and getView reads it again for every
     * row. Changing it after onCreate changes which row layout is used but not which rows were
     * loaded.
     */
    private SourceType sourceType = SourceType.Type_Index;
    /**
     * In Stock mode, rows whose value equals this exactly are checked, and the list scrolls to the
     * first of them.
     */
    private String selectedValue;
    private OnSourceSelectedListener listener;
    private ListView listView;
    private DataSourceAdapter adapter;
    private Context context;

    public WidgetDataSourceDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Index and Stock both fall through to the default branch, so they share the stock title.
     */
    private String titleFor(SourceType type) {
        switch (type) {
            case Type_Charge:
                return context.getResources().getString(
                        StringResourceIds.appwidget_dialog_data_title_charge);
            case Type_Group:
                return context.getResources().getString(
                        StringResourceIds.appwidget_dialog_data_title_group);
            default:
                return context.getResources().getString(
                        StringResourceIds.appwidget_dialog_data_title_stock);
        }
    }

    public DataSourceAdapter getAdapter() {
        return adapter;
    }

    public void setListener(OnSourceSelectedListener listener) {
        this.listener = listener;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutRes.appwidget_data_dialog);
        setCancelable(true);
        // The back key closes the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(ViewIds.setting_title_text)).setText(titleFor(sourceType));

        listView = (ListView) findViewById(ViewIds.setting_data_list);
        // The adapter loads its rows in its constructor, so sourceType and selectedValue must
        // already be set. listView is assigned first because loadStockSources calls setSelection
        // on it.
        adapter = new DataSourceAdapter(context);
        listView.setAdapter(adapter);

        Button buttonCancel = (Button) findViewById(ViewIds.cancelButton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public interface OnSourceSelectedListener {
        /**
         * The meaning of value and code depends on the kind: for Group it is the row's 1-based
         * number and the group name; for Index and Stock it is the code and the display name.
         */
        public void onSourceSelected(String value, String code);
    }

    private class DataSourceItem {
        String label;
        String value;
        String code;

        public DataSourceItem(String label, String value, String code) {
            this.label = label;
            this.value = value;
            this.code = code;
        }
    }

    public class DataSourceAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<WidgetDataSourceDialog.DataSourceItem> items;

        public DataSourceAdapter(Context context) {
            this.context = context;
            loadSources();
        }

        private void loadSources() {

            WidgetHelper.logInfo("WidgetDataSourceDialog:DataSourceAdapter.onCreate("
                    + sourceType + ")");

            switch (sourceType) {
                case Type_Charge:
                    loadChargeSources();
                    break;
                case Type_Group:
                    loadGroupSources();
                    break;
                case Type_Index:
                    loadIndexSources();
                    break;
                case Type_Stock:
                    loadStockSources();
                    break;
            }
        }

        private void loadChargeSources() {
            items = new ArrayList<WidgetDataSourceDialog.DataSourceItem>();

            String[] values = {
                    "Internet",
                    "CHT",
                    "FET"
            };

            String[] labels = {
                    "一般網際網路"
            };

            // Adds a single row whose label and code are both the first label and whose value is
            // the first value.
            items.add(new WidgetDataSourceDialog.DataSourceItem(
                    labels[0],
                    values[0],
                    labels[0]));
        }

        private void loadGroupSources() {
            items = new ArrayList<WidgetDataSourceDialog.DataSourceItem>();

            WidgetStockList provider = new WidgetStockList(context);

            // Each entry is read as index 1 for the name and index 2 for the text shown in
            // parentheses. The value is the 1-based row number, so the third group gets value "3".
            ArrayList<String[]> sources = provider.getStockCounts();
            int size = sources.size();
            for (int i = 0; i < size; i++) {
                String[] source = sources.get(i);
                String name = source[1] + " (" + source[2] + ")";
                WidgetDataSourceDialog.DataSourceItem item =
	                new WidgetDataSourceDialog.DataSourceItem(
		                name,
		                String.valueOf(i + 1),
		                source[1]);

                items.add(item);
            }
        }

        /**
         * Index and Stock both call this, so the Stock list always starts with these three codes
         * in this order.
         */
        private void addIndexCodes(ArrayList<String> codes, ArrayList<String> names) {
            codes.add("POW00"); names.add("加權指");
            codes.add("TXFF"); names.add("台指近");
            codes.add("OTC00"); names.add("櫃買指");
        }

        private void loadIndexSources() {
            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();

            addIndexCodes(codes, names);

            buildItems(codes, names);
        }

        private void loadStockSources() {
            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();

            addIndexCodes(codes, names);

            WidgetStockList helper = new WidgetStockList(context);

            ArrayList<String[]> markets = helper.loadListNames();
            Iterator<String[]> marketIterator = markets.iterator();

            while (marketIterator.hasNext()) {

                String[] market = marketIterator.next();
                // Each market's first field selects the stock list to fetch.
                ArrayList<String[]> stocks = helper.getStockPairs(market[0], true);
                Iterator<String[]> stockIterator = stocks.iterator();

                while (stockIterator.hasNext()) {

                    String[] stock = stockIterator.next();

                    // skip codes that are already listed
                    boolean hasStock = false;
                    // The match ignores case and the first code seen wins. A market stock "pow00"
                    // is dropped because "POW00" is already listed, and its name is dropped with
                    // it, which keeps codes and names aligned.
                    for (String code : codes) {
                        if (code.equalsIgnoreCase(stock[0])) {
                            hasStock = true;
                            break;
                        }
                    }

                    if (!hasStock) {
                        codes.add(stock[0]);
                        names.add(stock[1]);
                    }
                }
            }

            buildItems(codes, names);

            // The match here is case-sensitive. If selectedValue is null or matches no row, the
            // list does not scroll.
            int size = items.size();
            for (int i = 0; i < size; i++) {
                WidgetDataSourceDialog.DataSourceItem item = items.get(i);
                if (item.value.equals(selectedValue)) {
                    listView.setSelection(i);
                    break;
                }
            }
        }

        /**
         * Pairs the two lists by index and stops at the shorter one. The label is "name code", the
         * value is the code and the code field holds the name, so "POW00" gives a label ending in
         * " POW00" and value "POW00".
         */
        private void buildItems(ArrayList<String> codes, ArrayList<String> names) {

            items = new ArrayList<DataSourceItem>();

            int size = codes.size();
            int namesSize = names.size();
            for (int i = 0; i < size && i < namesSize; i++) {
                String name = names.get(i) + " " + codes.get(i);
                WidgetDataSourceDialog.DataSourceItem item = new DataSourceItem(name,
		                codes.get(i),
		                names.get(i));
                items.add(item);
            }

        }

        @Override
        public int getCount() {
            // A null list is reported as empty rather than throwing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null && position >= 0 && position < items.size() ? items
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, or -1 outside the list.
            return items != null && position >= 0 && position < items.size() ? position : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are. This works because sourceType picks one
            // layout for every row, so Stock rows always have the CheckedTextView layout.
            if (convertView == null) {
                if (sourceType == WidgetDataSourceDialog.SourceType.Type_Stock) {
                    convertView = View.inflate(context,
		                    LayoutRes.appwidget_data_dialog_listview_with_check,
                            null);
                } else {
                    convertView = View.inflate(context,
                            LayoutRes.appwidget_data_dialog_listview,
                            null);
                }
            }
            // Unlike getItem this has no bounds check; ListView asks only for positions below
            // getCount.
            final WidgetDataSourceDialog.DataSourceItem item = items.get(position);

            if (sourceType == WidgetDataSourceDialog.SourceType.Type_Stock) {
                ((CheckedTextView) convertView.findViewById(ViewIds.title)).setText(item.label);
                boolean checked = selectedValue != null && selectedValue.equals(item.value);
                ((CheckedTextView) convertView.findViewById(ViewIds.title)).setChecked(checked);
            } else {
                ((TextView) convertView.findViewById(ViewIds.title)).setText(item.label);
            }
            // The click listener is replaced on every bind, so a recycled view reports the item it
            // shows now and not one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetHelper.logInfo("WidgetDataSourceDialog --> onSelected("
	                        + item.value + "," + item.code + ")");

                    if (listener != null) {
                        listener.onSourceSelected(item.value, item.code);
                    }
                    // The dialog closes after the callback whether or not a listener is set.
                    WidgetDataSourceDialog.this.dismiss();
                }
            });
            return convertView;
        }
    }
}
