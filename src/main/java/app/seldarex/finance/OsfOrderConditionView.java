/*
 * Inflates a condition layout holding a price-type spinner with one fixed option and a day-trade
 * check box. The check box starts disabled when the helper's current item says it is not an Osf
 * day-trade item, and setDayTradeEnabled can change that later. Price-type picks go to a listener
 * set through setOrderPriceTypeSelectListener, and callers read the day-trade choice through
 * isDayTradeChecked.
 */
package app.seldarex.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.variable.object.STKItem;

public class OsfOrderConditionView extends LinearLayout {
	
	private Context context;
	private Spinner priceTypeSpinner;
    private CheckBox dayTradeCheckBox;
    private String[] priceTypeOptions;
    private OnPriceTypeSelectListener priceTypeSelectListener;
    private SeldaRexHelper seldaRexHelper;
	
	public OsfOrderConditionView(Context context, SeldaRexHelper seldaRexHelper) {
		super(context);
		this.context = context;
		this.seldaRexHelper = seldaRexHelper;
		priceTypeOptions = new String[]{"限價"};
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(getContext(), LayoutIds.seldarex_top_osf_order_condition,
				this);
		priceTypeSpinner = (Spinner) findViewById(ViewIds.seldarex_top_osf_condition_price_type);
		dayTradeCheckBox = (CheckBox) findViewById(ViewIds.seldarex_top_osf_condition_daytrade);
		// With no current item, the check box keeps whatever enabled state the layout gives it.
		STKItem currentItem = seldaRexHelper.getCurrentItem();
		if (currentItem != null) {
			if (!currentItem.isOsfDayTrade()) {
				dayTradeCheckBox.setEnabled(false);
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				LayoutIds.seldarex_spinner_item_view, priceTypeOptions);
		adapter.setDropDownViewResource(LayoutIds.seldarex_list_item_single_textview);// 样式
		priceTypeSpinner.setAdapter(adapter);
		// Shifts the dropdown below the spinner by the spinner's height once it is laid out, then
		// unregisters so the shift is not added again.
		priceTypeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						priceTypeSpinner.setDropDownVerticalOffset(priceTypeSpinner
								.getDropDownVerticalOffset() + priceTypeSpinner.getHeight());// 设置与下拉条的偏离
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
		priceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (priceTypeSelectListener != null) {
					priceTypeSelectListener.onItemSelected(parent, view, position, id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public void setDayTradeEnabled(boolean enabled) {
		// Unchecks before changing the enabled state, so a box being disabled cannot keep a tick
		// the user can no longer clear.
		dayTradeCheckBox.setChecked(false);
		dayTradeCheckBox.setEnabled(enabled);
	}
	
	public boolean isDayTradeChecked() {
		// A box that is hidden, or whose ancestors are hidden or not attached, counts as unchecked
		// even if its checked flag is set.
		return dayTradeCheckBox != null && dayTradeCheckBox.isShown() && dayTradeCheckBox.isChecked();
	}
	
	public OnPriceTypeSelectListener getPriceTypeSelectListener() {
		return priceTypeSelectListener;
	}

	public void setOrderPriceTypeSelectListener(OnPriceTypeSelectListener orderTypeSelectListener) {
		this.priceTypeSelectListener = orderTypeSelectListener;
	}
	
	public interface OnPriceTypeSelectListener {

		public abstract void onItemSelected(AdapterView<?> parent, View view,
				int position, long id);
	}
}
