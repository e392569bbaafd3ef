/*
 * Shows a fund's fundamental data as a fixed list of twenty label and value rows. onCreateView
 * inflates the list and calls requestData. onQueryResult reads the result's first item into
 * detailValues, or fills every slot with "--" when there is no item, and then sends message 1.
 * dispatchMessage pairs detailTitles with detailValues in a FundamentalAdapter, or on message 0
 * retries the request up to a limit before calling handleTimeout. The adapter gives the last row
 * extra line spacing and keeps its title level with the top of its value.
 */
package fondation.trend;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;

/**
 * Fundamental page.
 */
public class FundamentalPage extends PagedDataFragment {
    
    private View rootView;
    private String[] detailValues;
    private ListView listView;

    /**
     * The twenty labels, in the order of detailValues indices 0 to 19, which are filled from c1 to
     * c20. getCount uses this array's length, so both arrays must stay twenty long and in the same
     * order.
     */
    private String[] detailTitles = {
            "基金公司", "成立日", "登記地", "經理人", "經理人操作績效",
            "基金規模", "持股率%", "基金類型", "計價幣別", "投資地區",
            "單筆申購\n最低金額", "定期定額申購\n最低金額", "手續費",
            "贖回費", "經理費", "保管費", "其他費", "保管機構", "投資標的", "投資標的說明"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the superclass call, so it already holds while that method runs.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(LayoutRes.fondation_detail_listview, container, false);
        listView = (ListView) rootView.findViewById(ViewIds.listview);

        // Sent after listView is assigned, because message 1 sets the adapter on it.
        requestData();

        return rootView;
    }

    @Override
    void onQueryResult(ListHolder getListHolder) {
        // No result yet: message 0 after 500 ms leads dispatchMessage to retry or time out.
        if (getListHolder.name == null) {
            handler.sendEmptyMessageDelayed(0, 500);
        } else {
            String returnValue = getListHolder.name;
            JsonObject jsonObject = JsonParser.parseString(returnValue).getAsJsonObject();
            // Only the first element of item is used, and any further elements are ignored. A
            // missing or empty array leaves jsonObject2 null.
            JsonArray item = jsonObject.getAsJsonObject("root").getAsJsonArray("item");

            JsonObject jsonObject2 = null;
            if (item != null && item.size() > 0) {
                jsonObject2 = item.get(0).getAsJsonObject();
            }

            // A new array of twenty slots is made for each result, matching detailTitles, because
            // the adapter indexes values by title position.
            detailValues = new String[20];

            if (jsonObject2 == null) {
                // With no item array or an empty one, every field shows "--".
                for (int i = 0; 20 > i; i++) {
                    detailValues[i] = "--";
                }
            } else {
                // Each field becomes "--" when it is absent or blank after trim; otherwise it is
                // the untrimmed string.
                detailValues[0] = (jsonObject2.get("c1") == null || jsonObject2.get("c1").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c1").getAsString();
                detailValues[1] = (jsonObject2.get("c2") == null || jsonObject2.get("c2").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c2").getAsString();
                detailValues[2] = (jsonObject2.get("c3") == null || jsonObject2.get("c3").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c3").getAsString();
                detailValues[3] = (jsonObject2.get("c4") == null || jsonObject2.get("c4").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c4").getAsString();
                // A percent sign is appended only to a present c5, so "12.5" shows as "12.5%" and
                // a missing value stays "--" with no sign.
                detailValues[4] = (jsonObject2.get("c5") == null || jsonObject2.get("c5").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c5").getAsString() + "%";
                detailValues[5] = (jsonObject2.get("c6") == null || jsonObject2.get("c6").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c6").getAsString();

                // A non-placeholder c6 is cut to two decimals with ROUND_DOWN, and then 億 is
                // appended. For example, "12.349" becomes "12.34" and "3" becomes "3.00". new
                // BigDecimal throws NumberFormatException unless c6 is a plain decimal string.
                if (!detailValues[5].equals("--")) {
                    detailValues[5] = new BigDecimal(detailValues[5]).setScale(2, BigDecimal.ROUND_DOWN).toString();
                    detailValues[5] += "億";
                }

                detailValues[6] = (jsonObject2.get("c7") == null || jsonObject2.get("c7").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c7").getAsString();
                detailValues[7] = (jsonObject2.get("c8") == null || jsonObject2.get("c8").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c8").getAsString();
                detailValues[8] = (jsonObject2.get("c9") == null || jsonObject2.get("c9").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c9").getAsString();
                detailValues[9] = (jsonObject2.get("c10") == null || jsonObject2.get("c10").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c10").getAsString();
                detailValues[10] = (jsonObject2.get("c11") == null || jsonObject2.get("c11").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c11").getAsString();
                detailValues[11] = (jsonObject2.get("c12") == null || jsonObject2.get("c12").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c12").getAsString();
                detailValues[12] = (jsonObject2.get("c13") == null || jsonObject2.get("c13").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c13").getAsString();
                detailValues[13] = (jsonObject2.get("c14") == null || jsonObject2.get("c14").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c14").getAsString();
                detailValues[14] = (jsonObject2.get("c15") == null || jsonObject2.get("c15").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c15").getAsString();
                detailValues[15] = (jsonObject2.get("c16") == null || jsonObject2.get("c16").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c16").getAsString();
                detailValues[16] = (jsonObject2.get("c17") == null || jsonObject2.get("c17").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c17").getAsString();
                detailValues[17] = (jsonObject2.get("c18") == null || jsonObject2.get("c18").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c18").getAsString();
                detailValues[18] = (jsonObject2.get("c19") == null || jsonObject2.get("c19").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c19").getAsString();
                detailValues[19] = (jsonObject2.get("c20") == null || jsonObject2.get("c20").getAsString().trim().equals("")) ? "--" : jsonObject2.get("c20").getAsString();
            }

            handler.sendEmptyMessage(1);
        }
    }

    @Override
    void dispatchMessage(Message m) {
        if (m.what == 0) {
            // The request is reissued while retryCount is below 5, each time after the 500 ms
            // delay. At 5, handleTimeout runs.
            if (retryCount < 5) {
                requestData();
                retryCount++;
            } else {
                handleTimeout();
            }
        } else if (m.what == 1) {
            // A new adapter is built for each result. It reads detailTitles and the latest
            // detailValues array.
            FundamentalAdapter adapter = new FundamentalAdapter(activity);
            adapter.setData(detailTitles, detailValues);
            listView.setAdapter(adapter);
        }
    }

    @Override
    String getServiceName() {
        return "AFData";
    }

    @Override
    String getRequestType() {
        return "3";
    }

    /**
     * Fundamental data adapter
     */
    private class FundamentalAdapter extends BaseAdapter {
        Context context;
        String[] titles;
        String[] values;

        /**
         * Runs after each layout of a view that currently shows the last row. It moves the title
         * to the value's Y, so both start at the same height. setY works through translationY,
         * which is why the other rows reset translationY to 0.
         */
        private final View.OnLayoutChangeListener titleAligner = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.findViewById(ViewIds.detail_title).setY(v.findViewById(ViewIds.detail_value).getY());
            }
        };

        public FundamentalAdapter(Context context) {
            this.context = context;
        }

        public void setData(String[] titles, String[] values) {
            this.titles = titles;
            this.values = values;
        }

        @Override
        public int getCount() {
            // The row count comes from titles, so values must be at least as long as titles.
            return titles.length;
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
            // A recycled view is rebound in full, including padding, size, margins and spacing, so
            // nothing from its previous row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutRes.fondation_detail_fundamental_item, viewGroup, false);
            }

            TextView title = convertView.findViewById(ViewIds.detail_title);
            title.setPadding(DisplayUtil.getScaledPixels(context, 6), DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            title.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            title.setText(titles[i]);

            TextView value = convertView.findViewById(ViewIds.detail_value);
            value.setPadding(0, DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            value.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            value.setText(values[i]);

            // The cast assumes the value view sits in a ConstraintLayout. Any other parent's
            // layout params would throw ClassCastException. The margins are changed in place on
            // each bind.
            ConstraintLayout.LayoutParams valueLayoutParams = (ConstraintLayout.LayoutParams) value.getLayoutParams();
            valueLayoutParams.leftMargin = DisplayUtil.getScaledPixels(context, 5);
            valueLayoutParams.rightMargin = DisplayUtil.getScaledPixels(context, 9);

            // Only the final row gets scaled line spacing and the aligner. Every other row undoes
            // both, because the same recycled view can move between the last position and the
            // other positions.
            if (titles.length - 1 == i) {
                value.setLineSpacing(DisplayUtil.getScaledPixels(context, 4), 1f);
                // Removed before adding, so a reused view holds at most one listener.
                convertView.removeOnLayoutChangeListener(titleAligner);
                convertView.addOnLayoutChangeListener(titleAligner);
            } else {
                value.setLineSpacing(0, 1f);
                convertView.removeOnLayoutChangeListener(titleAligner);
                // Clears any offset that setY left from the aligner when this view last showed the
                // final row.
                title.setTranslationY(0);
            }

            return convertView;
        }
    }
}
