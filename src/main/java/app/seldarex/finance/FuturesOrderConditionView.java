/*
 * Inflates an order-condition layout into this LinearLayout and wires its two spinners. The
 * trade-type spinner gets its options from TPParameters, picked by the helper's market, and the
 * order-type spinner shows three fixed options. Each spinner moves its dropdown down after layout
 * and passes user picks to a listener set through the matching setter. Trade-type picks are packed
 * into an FOOrderExecutor.OrderParam, while order-type picks pass on only the raw position.
 */
package app.seldarex.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.LinkedHashMap;

public class FuturesOrderConditionView extends LinearLayout {
	
	/**
	 * Backs the order-type spinner, so setOrderTypeSelection indexes into it: 0 selects ROD and 2
	 * selects FOK.
	 */
	private String[] timeInForceOptions;
	private Spinner orderTypeSpinner;
    private Spinner tradeTypeSpinner;
    private SeldaRexHelper seldaRexHelper;
    private OnOrderTypeSelectListener orderTypeSelectListener;
    private OnTradeTypeSelectListener tradeTypeSelectListener;
	
	public FuturesOrderConditionView(Context context, SeldaRexHelper seldaRexHelper) {
		super(context);
		this.timeInForceOptions = new String[]{"ROD", "IOC", "FOK"};
		this.seldaRexHelper = seldaRexHelper;
		initView();
	}
	
	private void initView() {
		inflate(getContext(), LayoutIds.seldarex_top_futures_order_condition,
				this);
		// Built after inflate but inside initView, so the adapter reads seldaRexHelper, which
		// the constructor has set before calling initView.
		final ConditionSpinnerAdapter tradTypeAdapter = new ConditionSpinnerAdapter(
				getContext(), LayoutIds.seldarex_spinner_item_view);
        tradTypeAdapter.setDropDownViewResource(LayoutIds.seldarex_list_item_single_textview);// 样式
        tradeTypeSpinner = (Spinner) findViewById(ViewIds.seldarex_top_futures_condition_tradetype);
        tradeTypeSpinner.setAdapter(tradTypeAdapter);
        // Runs after layout, when the spinner has a real height. Adding that height to the current
        // offset (for example 0 + 48 px = 48) opens the dropdown right under the spinner instead
        // of over it. Removing the listener afterwards keeps another height from being added on
        // each later layout pass.
        tradeTypeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						tradeTypeSpinner.setDropDownVerticalOffset(tradeTypeSpinner
								.getDropDownVerticalOffset() + tradeTypeSpinner.getHeight());// 设置与下拉条的偏离
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
        tradeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Picks made while no listener is set are dropped, including the one the spinner
				// reports after its first layout. They are not replayed when a listener is set
				// later.
				if (tradeTypeSelectListener != null) {
					String displayName = tradTypeAdapter.getDisplayName(position);
					String tradTypeItem = tradTypeAdapter.getItem(position);
					FOOrderExecutor.OrderParam orderParam = new FOOrderExecutor.OrderParam(tradTypeItem, displayName, position);
					tradeTypeSelectListener.onTradeTypeSelected(parent, view, position, id, orderParam);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        orderTypeSpinner = (Spinner) findViewById(ViewIds.seldarex_top_futures_condition_ordertype);
		ArrayAdapter<String> orderTypeAdapter = new ArrayAdapter<String>(getContext(),
				LayoutIds.seldarex_spinner_item_view, timeInForceOptions);
		orderTypeAdapter.setDropDownViewResource(LayoutIds.seldarex_list_item_single_textview);// 样式
		orderTypeSpinner.setAdapter(orderTypeAdapter);
		orderTypeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						orderTypeSpinner.setDropDownVerticalOffset(orderTypeSpinner
								.getDropDownVerticalOffset() + orderTypeSpinner.getHeight());// 设置与下拉条的偏离
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
		orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (orderTypeSelectListener != null) {
					orderTypeSelectListener.onItemSelected(parent, view, position, id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
    /**
     * Fills the list with the F1OTRADE option set when the helper's market is TW_FUTURES, and with
     * the O1OTRADE set for any other market. optionNames is the shown list, and optionDisplayNames
     * maps each shown option to the name handed on in OrderParam.
     */
    class ConditionSpinnerAdapter extends ArrayAdapter<String> {
		private String[] optionNames;
		private LinkedHashMap<String, String> optionDisplayNames;

		public ConditionSpinnerAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			if (FuturesOrderConditionView.this.seldaRexHelper.getMarket() == SeldaRexMarket.TW_FUTURES) {
				this.optionNames = TPParameters.getInstance().getF1OTRADE_SHOW();
				this.optionDisplayNames = TPParameters.getInstance().getF1OTRADE();
			} else {
				this.optionNames = TPParameters.getInstance().getO1OTRADE_SHOW();
				this.optionDisplayNames = TPParameters.getInstance().getO1OTRADE();
			}
			addAll(optionNames);
		}

		/**
		 * Returns an empty string when the map is null or empty, and otherwise looks up the option
		 * at this position. A position outside optionNames throws, and an option missing from the
		 * map yields null.
		 */
		public String getDisplayName(int position) {
			if (optionDisplayNames == null
					|| optionDisplayNames.isEmpty()) {
				return "";
			} else {
				String name = optionNames[position];
				return optionDisplayNames.get(name);
			}
		}
	}
	
    /**
     * Takes an index into timeInForceOptions. When it differs from the current one, the spinner
     * reports the change through orderTypeSelectListener just as it does a user pick.
     */
    public void setOrderTypeSelection(int orderType) {
		orderTypeSpinner.setSelection(orderType);
	}
	
	public void setTradeTypeSelection(int tradeType) {
		tradeTypeSpinner.setSelection(tradeType);
	}
	
	public void setOnOrderTypeSelectListener(OnOrderTypeSelectListener orderTypeSelectListener) {
		this.orderTypeSelectListener = orderTypeSelectListener;
	}
	
	public void setOnTradeTypeSelectListener(OnTradeTypeSelectListener tradeTypeSelectListener) {
		this.tradeTypeSelectListener = tradeTypeSelectListener;
	}
	
	/**
	 * OrderParam carries the option string, its display name and the position, so receivers need
	 * not read the adapter.
	 */
	public interface OnTradeTypeSelectListener {

		public abstract void onTradeTypeSelected(AdapterView<?> parent, View view,
				int position, long id, FOOrderExecutor.OrderParam orderParam);
	}
	
	public interface OnOrderTypeSelectListener {

		public abstract void onItemSelected(AdapterView<?> parent, View view,
				int position, long id);
	}
}
