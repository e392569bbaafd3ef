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

	@Override
	protected void inflateHeader(LayoutInflater inflater, ViewGroup container) {
		contentView = inflater.inflate(layout.fragment_warrant_layout_v2, container, false);
        sortSpinner = (Spinner) this.contentView.findViewById(ViewIds.Stock_type_list);
	}

	@Override
	protected void styleTitleColumn(LinearLayout.LayoutParams ll) {
		ll.height = (int) DisplayUtil.dpToPx(activity, 48);
	}


	@Override
	protected void onTypesLoaded() {
        ArrayAdapter<String> sortAdapter = new TextSizeArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, wfTypeNames);
        sortAdapter.setDropDownViewResource(layout.spinner_drop_textview);
		this.sortSpinner.setAdapter(sortAdapter);
		this.sortSpinner.setSelection(warrantParameter.getTypeIndex());
		this.sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also fires on setSelection and on layout; the comparison lets only a
				// real change of type reload the list.
				if (position != selectedIndex) {
					selectedIndex = position;
					warrantParameter.setTypeIndex(selectedIndex);
					// A new type starts from the first page, so an earlier page index is not
					// carried into a shorter list.
					warrantParameter.setPageIndex(0);
					loadWarrantList();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});		
	}
}
