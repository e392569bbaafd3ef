/*
 * Shows a fund's dividend history as a three-column list. onCreateView styles the header and calls
 * requestData. The result string arrives in onQueryResult, which parses it as JSON into rows of
 * date, amount and type and then sends message 1. On message 1, dispatchMessage builds a
 * DividendAdapter over those rows. On message 0, which means no result yet, it reissues the
 * request a limited number of times and then calls handleTimeout.
 */
package fondation.trend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

/**
 * Annual dividend page.
 */
public class AnnualDividendPage extends PagedDataFragment {
    
    private View rootView;
    private ArrayList<String[]> dividendRows;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before calling the superclass, so it is already true while the superclass method
        // runs.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // The header padding and text sizes set next use unit 0, which is
        // TypedValue.COMPLEX_UNIT_PX, so the scaled values are applied as raw pixels.
        rootView = inflater.inflate(LayoutRes.fondation_annual_dividend, container, false);

        // Style header
        rootView.findViewById(ViewIds.title_layout).setPadding(0,
                (int) DisplayUtil.getScaledSize(activity, 3), 0, (int) DisplayUtil.getScaledSize(activity, 5));
        ((TextView) rootView.findViewById(ViewIds.title_date)).setTextSize(0, (int) DisplayUtil.getScaledSize(activity, 12));
        ((TextView) rootView.findViewById(ViewIds.title_price)).setTextSize(0, (int) DisplayUtil.getScaledSize(activity, 12));
        ((TextView) rootView.findViewById(ViewIds.title_priceType)).setTextSize(0, (int) DisplayUtil.getScaledSize(activity, 12));

        listView = (ListView) rootView.findViewById(ViewIds.listview);

        // The request is sent only after listView is found, because the result path ends in
        // listView.setAdapter.
        requestData();

        return rootView;
    }

    @Override
    void onQueryResult(ListHolder getListHolder) {
        // A null name means no result. Message 0 is posted after 500 ms, and dispatchMessage
        // treats it as a retry.
        if (getListHolder.name == null) {
            handler.sendEmptyMessageDelayed(0, 500);
        } else {
            // The list is created once and cleared on later results, so a second result replaces
            // the rows instead of appending to them.
            if (dividendRows == null) {
                dividendRows = new ArrayList<>();
            } else {
                dividendRows.clear();
            }

            String returnValue = getListHolder.name;
            JsonObject jsonObject = JsonParser.parseString(returnValue).getAsJsonObject();
            // Expects a root object holding an item array. A missing item gives one placeholder
            // row of "--", while an empty array leaves the list with no rows at all.
            JsonArray item = jsonObject.getAsJsonObject("root").getAsJsonArray("item");
            if (item == null) {
                dividendRows.add(new String[]{"--", "--", "--"});
            } else {
                for (int k = 0; item.size() > k; k++) {
                    JsonObject jsonObject1 = item.get(k).getAsJsonObject();

                    // Each field falls back to "--" when it is absent or blank after trim. A
                    // non-blank value is kept untrimmed, so " 1.2" stays " 1.2" and "   " becomes
                    // "--".
                    String date = (jsonObject1.get("t") == null || jsonObject1.get("t").getAsString().trim().equals(""))
                            ? "--" : jsonObject1.get("t").getAsString();
                    String price = (jsonObject1.get("c1") == null || jsonObject1.get("c1").getAsString().trim().equals(""))
                            ? "--" : jsonObject1.get("c1").getAsString();
                    String type = (jsonObject1.get("c2") == null || jsonObject1.get("c2").getAsString().trim().equals(""))
                            ? "--" : jsonObject1.get("c2").getAsString();

                    // The column order date, amount, type matches indices 0, 1 and 2 as read in
                    // DividendAdapter.getView.
                    dividendRows.add(new String[]{date, price, type});
                }
            }

            handler.sendEmptyMessage(1);
        }
    }

    @Override
    void dispatchMessage(Message m) {
        if (m.what == 0) {
            // requestData is reissued while retryCount is below 5, each time after the 500 ms
            // delay of message 0. Once retryCount reaches 5, handleTimeout runs instead.
            if (retryCount < 5) {
                requestData();
                retryCount++;
            } else {
                handleTimeout();
            }
        } else if (m.what == 1) {
            // A new adapter is built for each result and is handed the dividendRows list itself.
            DividendAdapter adapter = new DividendAdapter(activity);
            adapter.setRows(dividendRows);
            listView.setAdapter(adapter);
        }
    }

    @Override
    String getServiceName() {
        return "AFData";
    }

    @Override
    String getRequestType() {
        return "5";
    }

    /**
     * Dividend history adapter
     */
    private class DividendAdapter extends BaseAdapter {
        Context context;
        ArrayList<String[]> rows;

        public DividendAdapter(Activity act) {
            this.context = act;
        }

        public void setRows(ArrayList<String[]> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            // setRows must be called before the list asks for getCount, or rows is still null
            // here.
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row keeps its inflated layout. Padding, size and text are set on every
            // call, so a reused view never shows an earlier row's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutRes.fondation_annual_dividend_listview_item, viewGroup, false);
            }

            TextView date = convertView.findViewById(ViewIds.date);
            date.setPadding(DisplayUtil.getScaledPixels(context, 6), DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            date.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            date.setText(rows.get(i)[0]);

            TextView price = convertView.findViewById(ViewIds.price);
            price.setPadding(0, DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            price.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            price.setText(rows.get(i)[1]);

            TextView priceType = convertView.findViewById(ViewIds.priceType);
            priceType.setPadding(0, DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            priceType.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            priceType.setText(rows.get(i)[2]);

            return convertView;
        }
    }
}
