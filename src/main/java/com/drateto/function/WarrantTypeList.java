/*
 * Warrant form of the option list. It inflates its own layout holding a type spinner and sets the
 * title row height to 48dp. Once types load, it fills the spinner from mTypeName, selects
 * wp.getType(), and reloads page 0 of the list whenever a different type is picked.
 */
package com.drateto.function;

import com.drateto.function.R.layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drateto.variable.utility.DisplayUtil;

public class WarrantTypeList extends BaseStockOptionList {

	/** The type shown now; selecting it again does not reload the list. */
	protected int selectedIndex;

	@Override
	protected void addStockTableHeader(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(layout.fragment_warrant_layout_v2, container, false);
        mStockOption_TypeSpinner = (Spinner) this.mView.findViewById(ViewIds.Stock_type_list);
	}

	@Override
	protected void styleTitleColumn(LinearLayout.LayoutParams ll) {
		ll.height = DisplayUtil.dpToPx(activity, 48);
	}


	@Override
	protected void onTypesLoaded() {
        ArrayAdapter<String> sortAdapter = new TextSizeArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mTypeName);
        sortAdapter.setDropDownViewResource(layout.spinner_drop_textview);
		this.mStockOption_TypeSpinner.setAdapter(sortAdapter);
		this.mStockOption_TypeSpinner.setSelection(wp.getType());
		this.mStockOption_TypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// selectedIndex starts at 0, so a callback for position 0 before any change is
				// ignored, while any other position sets the type, resets to page 0 and reloads.
				if (position != selectedIndex) {
					selectedIndex = position;
					wp.setType(selectedIndex);
					wp.setPage(0);
					loadStockOptionList();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});		
	}
}
