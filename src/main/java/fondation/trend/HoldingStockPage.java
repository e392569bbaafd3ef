/*
 * Shows a fund's holdings on two switchable pages: a left list with a bar sized by each row's
 * percentage, and a right list of names with percentages. Two buttons toggle which page is visible
 * and swap two background colors between themselves through FondationListHelper.styleButton.
 * onQueryResult splits the result items by their t field into holdingRows and detailRows, adds a
 * placeholder to either list if it ends up empty, and sends message 1. dispatchMessage binds each
 * list to its own adapter on message 1, or on message 0 retries until handleTimeout.
 */
package fondation.trend;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListHelper;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holding stock page.
 */
public class HoldingStockPage extends PagedDataFragment {
    
    private View rootView;
    /**
     * Rows are {name, percent string}. In holdingRows a missing percent is stored as "0" so the
     * bar code can parse it, while detailRows keeps "--".
     */
    private ArrayList<String[]> holdingRows;
    private ArrayList<String[]> detailRows;
    
    private ConstraintLayout leftPage;
    private ConstraintLayout rightPage;
    private ListView holdingListView;
    private ListView detailListView;
    private Button leftButton;
    private Button rightButton;
    private int titleTextSize = 12;

    /**
     * Sets the title text size in raw pixels, since unit 0 is TypedValue.COMPLEX_UNIT_PX, with
     * equal top and bottom padding.
     */
    private void applyTitleStyle(TextView textView) {
        textView.setTextSize(0, (int) DisplayUtil.getScaledSize(activity, titleTextSize));
        textView.setPadding(0, (int) DisplayUtil.getScaledSize(activity, 4), 0, (int) DisplayUtil.getScaledSize(activity, 4));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the superclass call, so it already holds while that method runs.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Rows from an earlier view are dropped when the view is recreated, so these fields hold
        // nothing until onQueryResult fills fresh lists.
        if (holdingRows != null) {
            holdingRows.clear();
            holdingRows = null;
        }

        if (detailRows != null) {
            detailRows.clear();
            detailRows = null;
        }

        rootView = inflater.inflate(LayoutRes.fondation_detail_holdingstock_layout, container, false);

        leftPage = (ConstraintLayout) rootView.findViewById(ViewIds.leftPage);
        rightPage = (ConstraintLayout) rootView.findViewById(ViewIds.rightPage);
        leftButton = (Button) rootView.findViewById(ViewIds.left_bt);
        leftButton.setTextSize(0, (int) DisplayUtil.getScaledSize(activity, 13));
        rightButton = (Button) rootView.findViewById(ViewIds.right_bt);
        rightButton.setTextSize(0, (int) DisplayUtil.getScaledSize(activity, 13));

        // The left button gets the same color it receives when the left page is selected, and the
        // right button gets the other color.
        FondationListHelper.styleButton(leftButton, (Color.parseColor("#192024")));
        FondationListHelper.styleButton(rightButton, (Color.parseColor("#0F1315")));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the button of the page already shown returns early, so the styling is
                // not reapplied.
                if (leftPage.getVisibility() == View.VISIBLE) {
                    return;
                }
                FondationListHelper.styleButton(leftButton, (Color.parseColor("#192024")));
                FondationListHelper.styleButton(rightButton, (Color.parseColor("#0F1315")));
                leftPage.setVisibility(View.VISIBLE);
                rightPage.setVisibility(View.GONE);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightPage.getVisibility() == View.VISIBLE) {
                    return;
                }
                FondationListHelper.styleButton(leftButton, (Color.parseColor("#0F1315")));
                FondationListHelper.styleButton(rightButton, (Color.parseColor("#192024")));
                // findViewById on a view that has that id itself returns the view, so these lines
                // hide leftPage and show rightPage, mirroring the left handler.
                leftPage.findViewById(ViewIds.leftPage).setVisibility(View.GONE);
                rightPage.findViewById(ViewIds.rightPage).setVisibility(View.VISIBLE);
            }
        });

        applyTitleStyle(rootView.findViewById(ViewIds.left_title_name));
        applyTitleStyle(rootView.findViewById(ViewIds.left_title_price));
        applyTitleStyle(rootView.findViewById(ViewIds.left_title_priceType));
        holdingListView = (ListView) rootView.findViewById(ViewIds.listview_holding_stock);

        applyTitleStyle(rootView.findViewById(ViewIds.right_title_name));
        applyTitleStyle(rootView.findViewById(ViewIds.right_title_percent));
        detailListView = (ListView) rootView.findViewById(ViewIds.listview_holding_stock_detail);

        // Sent after both list views are found, because message 1 sets adapters on them.
        requestData();

        return rootView;
    }

    @Override
    void onQueryResult(ListHolder getListHolder) {
        // No result yet: message 0 after 500 ms leads dispatchMessage to retry or time out.
        if (getListHolder.name == null) {
            handler.sendEmptyMessageDelayed(0, 500);
        } else {
            // New lists are made for each result, so adapters from an earlier result keep their
            // own rows.
            holdingRows = new ArrayList<>();
            detailRows = new ArrayList<>();

            String returnValue = getListHolder.name;
            JsonObject jsonObject = JsonParser.parseString(returnValue).getAsJsonObject();
            JsonArray item = jsonObject.getAsJsonObject("root").getAsJsonArray("item");
            // With no item array, both lists get a placeholder. An empty array leaves both lists
            // empty until the size checks below add the same placeholders.
            if (item == null) {
                holdingRows.add(new String[]{"--", "0"});
                detailRows.add(new String[]{"--", "--"});
            } else {
                for (int k = 0; item.size() > k; k++) {
                    JsonObject jsonObject1 = item.get(k).getAsJsonObject();

                    String itemName = (jsonObject1.get("c1") == null || jsonObject1.get("c1").getAsString().trim().equals(""))
                            ? "--" : jsonObject1.get("c1").getAsString();
                    String perVal = (jsonObject1.get("c2") == null || jsonObject1.get("c2").getAsString().trim().equals(""))
                            ? "--" : jsonObject1.get("c2").getAsString();
                    String[] info = {itemName, perVal};

                    // Rows with t equal to "1" go to the left list, and every other t value goes
                    // to the right list. Each item must carry t, because getAsString is called on
                    // it directly.
                    if (jsonObject1.get("t").getAsString().equals("1")) {
                        // A missing percentage is stored as "0" for the left list, which the
                        // adapter shows as "--" with a zero-width bar.
                        holdingRows.add(perVal.equals("--") ? new String[]{itemName, "0"} : info);
                    } else {
                        detailRows.add(info);
                    }
                }
            }

            // The placeholder uses "0" rather than "--" because the left adapter parses this value
            // with BigDecimal.
            if (holdingRows.size() == 0) {
                holdingRows.add(new String[]{"--", "0"});
            }

            if (detailRows.size() == 0) {
                detailRows.add(new String[]{"--", "--"});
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
            // Each list gets its own adapter over its own rows, created anew for each result.
            HoldingStockAdapter holdingStockAdapter = new HoldingStockAdapter(activity);
            holdingStockAdapter.setRows(holdingRows);
            holdingListView.setAdapter(holdingStockAdapter);

            DetailHoldingStockAdapter detailHoldingStockAdapter = new DetailHoldingStockAdapter(activity);
            detailHoldingStockAdapter.setRows(detailRows);
            detailListView.setAdapter(detailHoldingStockAdapter);
        }
    }

    @Override
    String getServiceName() {
        return "AFData";
    }

    @Override
    String getRequestType() {
        return "4";
    }

    /**
     * Holding stock category adapter
     */
    private class HoldingStockAdapter extends BaseAdapter {
        Context context;
        ArrayList<String[]> rows;

        public HoldingStockAdapter(Context context) {
            this.context = context;
        }

        public void setRows(ArrayList<String[]> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            // setRows must be called first, or rows is null here.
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
            // A recycled view is rebound in full, including text, bar height, margins and
            // guideline, so nothing from its previous row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutRes.fondation_holding_stock_category_listview_item, viewGroup, false);
            }

            TextView title = convertView.findViewById(ViewIds.title);
            title.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            title.setPadding(0, DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            title.setText(rows.get(i)[0]);

            TextView percent = convertView.findViewById(ViewIds.percent);
            percent.setTextSize(0, (int) DisplayUtil.getScaledSize(context, 11));
            percent.setPadding(0, DisplayUtil.getScaledPixels(context, 6), 0, DisplayUtil.getScaledPixels(context, 6));
            // The value is never empty here, because blank values were replaced during parsing. A
            // leading dot is shown with a zero, so ".5" displays as "0.5%". The value "0",
            // including a substituted missing value, displays as "--".
            String percentValue = rows.get(i)[1];
            if (percentValue.charAt(0) == '.') {
                percentValue = "0" + percentValue;
            }

            percent.setText(percentValue.equals("0") ? "--" : (percentValue + "%"));

            ConstraintLayout shape = convertView.findViewById(ViewIds.shape);
            ConstraintLayout.LayoutParams shapeParams = (ConstraintLayout.LayoutParams) shape.getLayoutParams();
            // The bar is kept as tall as the scaled text size, with a scaled right margin. The
            // params are changed in place on each bind.
            shapeParams.height = (int) DisplayUtil.getScaledSize(context, 11);
            shapeParams.setMargins(0, 0, DisplayUtil.getScaledPixels(context, 10), 0);

            Guideline guideline = convertView.findViewById(ViewIds.guideline);
            // The guideline position is the raw percentage divided by 100, so "25" places it at
            // 0.25 of its parent and ".5" at 0.005. Dividing by 100 always gives a finite decimal,
            // so divide without a rounding mode does not throw. The parse needs a numeric string,
            // which the "0" substitution supplies for missing values.
            BigDecimal percentBig = new BigDecimal(rows.get(i)[1]);
            percentBig = percentBig.divide(new BigDecimal("100"));
            guideline.setGuidelinePercent(percentBig.floatValue());

            return convertView;
        }
    }

    /**
     * Detail holding stock adapter
     */
    private class DetailHoldingStockAdapter extends HoldingStockAdapter {
        Context detailContext;

        public DetailHoldingStockAdapter(Context context) {
            super(context);
            detailContext = context;
        }

        /**
         * Reuses rows and getCount from HoldingStockAdapter, but binds a different item layout
         * with no bar, so "--" values are never parsed as numbers here.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(detailContext)
                        .inflate(LayoutRes.fondation_holding_stock_detail_listview_item, viewGroup, false);
            }

            TextView title = convertView.findViewById(ViewIds.right_title_name);
            title.setTextSize(0, (int) DisplayUtil.getScaledSize(detailContext, 11));
            title.setPadding(DisplayUtil.getScaledPixels(detailContext, 12), DisplayUtil.getScaledPixels(detailContext, 6), 0, DisplayUtil.getScaledPixels(detailContext, 6));
            title.setText(rows.get(i)[0]);

            TextView percent = convertView.findViewById(ViewIds.right_title_percent);
            percent.setTextSize(0, (int) DisplayUtil.getScaledSize(detailContext, 11));
            percent.setPadding(0, DisplayUtil.getScaledPixels(detailContext, 6), DisplayUtil.getScaledPixels(detailContext, 12), DisplayUtil.getScaledPixels(detailContext, 6));
            // "--" is kept as it is, and any other value gets "%" with no leading-zero fix, so
            // ".5" shows as ".5%".
            percent.setText(rows.get(i)[1].equals("--") ? "--" : (rows.get(i)[1] + "%"));

            return convertView;
        }
    }
}
