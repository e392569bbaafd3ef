package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.navigation.PopupHelper;
import app.settings.LayoutIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * Add-to-custom-list page (ADD_CUSTOM_LIST, event "AddCustomList"). The lists and the add dialog
 * send the stocks to choose from as "ItemSet" in the Config bundle. Each row shows one stock; a tap
 * opens the custom-list popup for it (PopupHelper.showStockActions), which adds it to the group the
 * user picks.
 */
public class AddCustomListFragment extends BaseStockFragment {
	private ArrayList<STKItem> items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		layoutProperties = AppConfigHelper.getMessages(activity);
		items = configBundle == null ? null : configBundle.<STKItem>getParcelableArrayList("ItemSet");
		if (items == null) {
			items = new ArrayList<STKItem>();
		}

		View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		DratetoActionBarButton buttonLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
		buttonLeft.setText(layoutProperties.getProperty("BACK", ""));
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView textTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setText(layoutProperties.getProperty("ADD_CUSTOM", "\u52a0\u5165\u81ea\u9078"));
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		ArrayList<String> rows = new ArrayList<String>();
		for (STKItem item : items) {
			rows.add(item.name == null ? item.code : item.name + "  " + item.code);
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopupHelper.showStockActions(activity, functionHost, configBundle, items.get(position), false);
			}
		});
		return listView;
	}
}
