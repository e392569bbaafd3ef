/*
 * Shows one ranked list of funds as a table: a header row labelled name, net value, change and
 * date, then a RecyclerView of rows built from string arrays. The owner must hand in the rows with
 * setStockList and a listener with setLoadedListener before the view is created, because
 * onCreateView passes the list straight to the adapter and calls the listener unconditionally. A
 * tap on a row opens a detail frame through the function host, keyed by that row's second column.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FundationListFragment extends BaseStockFragment {
    private View rootView;
    /**
     * Rows shared by reference with the adapter; each array is read by index 1 (detail key), 2
     * (name), 3 (net value), 4 (change percent) and 5 (dash-separated date).
     */
    private ArrayList<String[]> stockList;
    private RecyclerView recyclerView;
    int maxRows = 15;
    /**
     * Header text size in pixels, set in onCreate from 12 dp and truncated to an int; it is
     * applied with COMPLEX_UNIT_PX so it is not scaled a second time.
     */
    int textSize;
    private OnLoadedListener loadedListener;

    private void applyTextSize(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textSize = (int) DisplayUtil.dpToPxFloat(activity, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_fondation_list, container, false);
        rootView.findViewById(ViewIds.title_layout).setPadding(0, (int) DisplayUtil.dpToPxFloat(activity, 3), 0, (int) DisplayUtil.dpToPxFloat(activity, 5));

        TextView title1 = rootView.findViewById(ViewIds.title1);
        title1.setText("基金名稱");
        applyTextSize(title1);

        TextView title2 = rootView.findViewById(ViewIds.title2);
        title2.setText("淨值");
        applyTextSize(title2);

        TextView title3 = rootView.findViewById(ViewIds.title3);
        title3.setText("漲跌幅");
        applyTextSize(title3);

        TextView title4 = rootView.findViewById(ViewIds.title4);
        title4.setText("日期");
        applyTextSize(title4);

        recyclerView = rootView.findViewById(ViewIds.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // The adapter keeps this same list object, so rows must be set before this point; a later
        // setStockList call does not reach an adapter that is already built.
        FundationAdapter adapter = new FundationAdapter(stockList);
        recyclerView.setAdapter(adapter);
        FondationListHelper helper = new FondationListHelper(activity, recyclerView);
        // Builds an EventManager request for the detail frame, passing column 1 of the tapped row
        // as Stk, and attaches it under this page's parent fragment.
        helper.setItemClickListener((position, clickedView) -> {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "FundationItemDetailFrame");
            Bundle config = new Bundle();
            config.putString("Stk", stockList.get(position)[1]);
            bundle.putBundle("Config", config);
            functionHost.attachFragment(bundle, 0, getParentFragment());
        });
        // Called on every view creation, not just the first; the listener must already be set, or
        // this throws a NullPointerException.
        loadedListener.onLoaded();
        return rootView;
    }

    public void setLoadedListener(OnLoadedListener listener) {
        loadedListener = listener;
    }

    /*
       Idx,stk,N,C1,C2,Date
     */
    public void setStockList(ArrayList<String[]> rank) {
        stockList = rank;
    }

    /**
     * Binds each row array to a four-column row and alternates the background shade by position.
     */
    public class FundationAdapter extends RecyclerView.Adapter {
        ArrayList<String[]> items;

        private int firstViewType = 0;
        private int secondViewType = 1;

        public FundationAdapter(ArrayList<String[]> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//Inflate itemView
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.fundation_frame_recyclerview_item, parent, false);
            // The same row layout is inflated for both view types; only the flag handed to the
            // holder differs.
            if (viewType == firstViewType) {
                return new FundationViewHolder(view, false);
            } else {
                return new FundationViewHolder(view, true);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {//Paste data to itemView

            FundationViewHolder holder = (FundationViewHolder) holderBase;
            // Even positions get one dark shade and odd positions another, so rows 0, 2 and 4
            // match, and rows 1 and 3 match.
            if (position % 2 == 0) {
                holder.getRowLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            } else {
                holder.getRowLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }

            if (items != null) {
                holder.getNameText().setText(items.get(position)[2]);
                // Net value is truncated, not rounded, to four decimals: "12.345678" shows as
                // "12.3456". A value that is not a decimal number throws NumberFormatException.
                holder.getPriceText().setText(new BigDecimal(items.get(position)[3]).setScale(4, BigDecimal.ROUND_DOWN).toString());

                // The sign of the change picks the colour: above zero is red, below zero is green,
                // and exactly zero is yellow.
                if (Float.valueOf(items.get(position)[4]) > 0) {
                    holder.getChangeText().setTextColor(Color.RED);
                } else if (Float.valueOf(items.get(position)[4]) < 0) {
                    holder.getChangeText().setTextColor(Color.GREEN);
                } else {
                    holder.getChangeText().setTextColor(Color.YELLOW);
                }
                // Truncated toward zero to two decimals and given a percent sign: "-1.239" shows
                // as "-1.23%".
                holder.getChangeText().setText(new BigDecimal(items.get(position)[4]).setScale(2, BigDecimal.ROUND_DOWN).toString() + "%");

                // Only the second and third dash-separated parts are shown, so "aa-bb-cc" becomes
                // "bb/cc"; a value with fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                String[] dateSplit = items.get(position)[5].split("-");

                holder.getDateText().setText(dateSplit[1] + "/" + dateSplit[2]);
            }
        }
    }

    /**
     * Looks up the four text cells and the row container once per inflated row, then applies the
     * row text size, the padding and right alignment for the two numeric columns.
     */
    private class FundationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the fragment's header size: rows use 13 dp converted to whole pixels, while
         * headers use 12 dp.
         */
        int textSize = DisplayUtil.dpToPx(activity, 13);

        private TextView nameText;
        private TextView priceText;
        private TextView changeText;
        private TextView dateText;
        private LinearLayout rowLayout;

        public FundationViewHolder(View itemView, boolean isFirst) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.item1);
            priceText = itemView.findViewById(ViewIds.item2);
            changeText = itemView.findViewById(ViewIds.item3);
            dateText = itemView.findViewById(ViewIds.item4);
            rowLayout = itemView.findViewById(ViewIds.item_layout);

            nameText.setPadding((int) DisplayUtil.dpToPxFloat(activity, 5), 0, 0, 0);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            changeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            changeText.setPadding(0, 0, (int) DisplayUtil.dpToPxFloat(activity, 10), 0);
            rowLayout.setPadding(0, (int) DisplayUtil.dpToPxFloat(activity, 5), 0, (int) DisplayUtil.dpToPxFloat(activity, 5));

            priceText.setGravity(Gravity.RIGHT);
            changeText.setGravity(Gravity.RIGHT);
        }

        public LinearLayout getRowLayout() {
            return rowLayout;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getChangeText() {
            return changeText;
        }

        public TextView getDateText() {
            return dateText;
        }
    }

    /**
     * Lets the owner react once this page's view has been built.
     */
    interface OnLoadedListener {
        void onLoaded();
    }
}
