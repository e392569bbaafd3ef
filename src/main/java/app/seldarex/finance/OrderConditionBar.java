/*
 * A horizontal bar that holds an order-type spinner and either a time-in-force spinner or a
 * margin-trade image, depending on ACCInfo.isOpenStockMatching(). The order types come from a
 * string-array resource into a list that the spinner adapter wraps, so setOrderTypeData can swap
 * its contents in place. Spinner selections are passed to OnItemClickListener callbacks that the
 * owner sets. The time-in-force callback receives a mapped id rather than the row index as its id.
 * Widths are cut from half the real screen width.
 */
package app.seldarex.finance;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;

import app.settings.ConfigIds;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.NullArrays;

import java.util.ArrayList;

/**
 * 購銷類型、條件
 *
 */
public class OrderConditionBar extends LinearLayout {
    /** order type list */
    ArrayList<String> orderTypes;
    /**
     * Used only to start the margin-trade flow from the image click.
     */
    SeldaRexHelper helper;
    /** order type view */
    Spinner orderTypeSpinner;
    /** condition listener */
    AdapterView.OnItemClickListener conditionListener;
    /** order type listener */
    AdapterView.OnItemClickListener orderTypeListener;
    /** condition view */
    Spinner conditionSpinner;

    /**
     * loadOrderTypes must run before initViews, because the order-type adapter is built on the
     * orderTypes list.
     */
    public OrderConditionBar(final Context context, SeldaRexHelper helper) {
        super(context);
        this.helper = helper;
        this.loadOrderTypes();
        this.initViews();
    }

    /**
     * 初始化購銷類型與條件選單
     */
    private void initViews() {
        View.inflate(getContext(), LayoutIds.seldarex_top_stock_order_condition, this);

        this.orderTypeSpinner = (Spinner) findViewById(ViewIds.seldarex_top_stock_condition_ordertype);
        // ArrayAdapter keeps the given list instance, so clearing and refilling orderTypes later
        // changes what the spinner shows.
        ArrayAdapter orderTypesAdapter = new ArrayAdapter(getContext(), LayoutIds.seldarex_spinner_item_view,
                this.orderTypes);
        orderTypesAdapter.setDropDownViewResource(LayoutIds.seldarex_list_item_single_textview);
        this.orderTypeSpinner.setAdapter(orderTypesAdapter);

        // After layout, the drop-down is pushed down by one spinner height, e.g. an offset of 0
        // with a height of 48 px gives 48 px.
        this.orderTypeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 下拉選單往下位移一個Spinner高度
                orderTypeSpinner.setDropDownVerticalOffset(orderTypeSpinner.getDropDownVerticalOffset()
                        + orderTypeSpinner.getHeight());

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Selections are forwarded as item clicks, with the position as both the index and the id.
        this.orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (orderTypeListener != null) {
                    orderTypeListener.onItemClick(adapterView, view, i, l);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ImageView orderConditionImage = (ImageView) findViewById(ViewIds.seldarex_top_stock_condition_imageview);
        this.conditionSpinner = (Spinner) findViewById(ViewIds.seldarex_top_stock_condition_condition);

        // With stock matching open, the time-in-force spinner is shown and the image is hidden;
        // otherwise the reverse, and clicking the image starts margin trade.
        if (ACCInfo.getInstance().isOpenStockMatching()) {
            orderConditionImage.setVisibility(View.GONE);
            ArrayAdapter conditionAdapter = new TimeInForceAdapter(getContext(), LayoutIds.seldarex_spinner_item_view);
            conditionAdapter.setDropDownViewResource(LayoutIds.seldarex_list_item_single_textview);
            this.conditionSpinner.setAdapter(conditionAdapter);
            this.conditionSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 下拉選單往下位移一個Spinner高度
                    conditionSpinner.setDropDownVerticalOffset(conditionSpinner.getDropDownVerticalOffset()
                            + conditionSpinner.getHeight());
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            this.conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (conditionListener != null) {
                        // The id passed on comes from TimeInForceAdapter.getItemId: ROD 0, IOC 2,
                        // FOK 1.
                        conditionListener.onItemClick(adapterView, view, i, adapterView.getSelectedItemId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            this.conditionSpinner.setVisibility(View.GONE);
            orderConditionImage.setVisibility(View.VISIBLE);
            orderConditionImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chooses the margin type: trade3007 of 1 with type3007 other than 2 gives
                    // "0", trade3007 of 2 gives "1", and anything else gives "".
                    String type = "";
                    if (TPParameters.getInstance().getTrade3007() == 1
                        && TPParameters.getInstance().getType3007() != 2) {
                        type = "0";
                    } else if (TPParameters.getInstance().getTrade3007() == 2) {
                        type = "1";
                    }

                    helper.startMarginTrade(type);
                }
            });
        }

        // getRealMetrics counts the full display, including system bars.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(dm);
        int width = dm.widthPixels / 2;
        // The order-type spinner takes half of half the screen. With 1080 px, width is 540 and the
        // spinner 270; in the image case the unit view gets 162 and the image 540 - 270 - 162 =
        // 108.
        this.orderTypeSpinner.getLayoutParams().width = (int) (width * 0.5);
        if (ACCInfo.getInstance().isOpenStockMatching()) {
            this.conditionSpinner.getLayoutParams().width = (int) (width * 0.5);
        } else {
            View view = findViewById(ViewIds.seldarex_top_stock_condition_unit);
            view.getLayoutParams().width = (int) (width * 0.3);
            orderConditionImage.getLayoutParams().width = width - this.orderTypeSpinner.getLayoutParams().width
                    - view.getLayoutParams().width;
        }
    }

    /**
     * Assumes the condition spinner exists; it is created in initViews whether or not it is shown.
     */
    public void setConditionSelection(int position) {
        this.conditionSpinner.setSelection(position);
    }

    public void setOrderTypeSelection(int position) {
        this.orderTypeSpinner.setSelection(position);
    }

    /**
     * Copies the resource array into a mutable list, since setOrderTypeData later clears and
     * refills it.
     */
    protected void loadOrderTypes() {
        this.orderTypes = new ArrayList<String>();
        String[] defaultOrderTypes = getResources().getStringArray(ConfigIds.seldarex_stock_order_type);

        for (String orderType : defaultOrderTypes) {
            this.orderTypes.add(orderType);
        }
    }

    /**
     * 設定購銷條件被點擊事件
     *
     * @param listener 選擇事件
     */
    public void setOnConditionItemClickListener(AdapterView.OnItemClickListener listener) {
        this.conditionListener = listener;
    }

    /**
     * 設定購銷類型被點擊事件
     *
     * @param listener 選擇事件
     */
    public void setOnTypeItemClickListener(AdapterView.OnItemClickListener listener) {
        this.orderTypeListener = listener;
    }

    /**
     * 設定購銷顯示型態
     * -- 自定義購銷型態
     *
     * @param values 購銷型態
     */
    public void setOrderTypeData(String[] values) {
        // Ignores null, empty or all-null input, and input that arrives before the spinner and its
        // adapter exist, leaving the current types unchanged.
        if (values == null || values.length == 0)
            return;

        if (NullArrays.isAllNull(values))
            return;

        if (this.orderTypeSpinner == null
                || orderTypeSpinner != null && orderTypeSpinner.getAdapter() == null)
            return;

        // The list is refilled in place rather than replaced, so the adapter keeps pointing at it.
        this.orderTypes.clear();
        for (String item : values)
            this.orderTypes.add(item);

        ((ArrayAdapter) orderTypeSpinner.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 下單有效條件
     */
    class TimeInForceAdapter extends ArrayAdapter {
        /**
         * A fixed set of three options; the adapter ignores the ArrayAdapter's own (empty) list.
         */
        String[] tifValues = new String[]{"ROD", "IOC", "FOK"};

        public TimeInForceAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return tifValues.length;
        }

        @Override
        public Object getItem(int position) {
            return tifValues[position];
        }

        @Override
        public long getItemId(int position) {
            // The ids do not follow display order: IOC is 2 and FOK is 1, while ROD is 0.
            if (position == 1) {
                // IOC
                return 2;
            } else if (position == 2) {
                // FOK
                return 1;
            }
            // ROD
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible; only the text is rebound.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutIds.seldarex_spinner_item_view, parent, false);
            }

            // 資料來源
            String item = (String) getItem(position);

            ((TextView) convertView.findViewById(ViewIds.seldarex_list_item_text1)).setText(item);

            return convertView;
        }
    }
}
