/*
 * Shows a one-column list of info entries from the config values "INFO_Code" and "INFO_Name", and
 * turns a tapped row into an "EventManager" bundle passed to functionHost.loadState. onCreate
 * loads the message and config properties that onCreateView reads for titles and codes. The action
 * bar depends on CommonInfo.stockIndex: with 3, a left button opens the host menu, otherwise a
 * back button pops the back stack. InfoMenuAdapter draws one styled text row per name.
 */
package com.drateto.function;

import com.drateto.function.R.integer;
import com.drateto.function.R.drawable;
import com.drateto.function.R.layout;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SystemInfoFragment extends BaseStockFragment {

	private final String frameTag = "SystemInfoFrame";
	private final boolean enabled = false;
	private GridView gridView;
	private View contentView = null, actionBarView = null;
	private String[] functionCodes;
	private String[] functionNames;
	private InfoMenuAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded here because onCreateView reads both property sets before it builds any view.
		this.layoutProperties = AppConfigHelper.getMessages(this.activity);
		this.stringProperties = AppConfigHelper.getConfig(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.functionHost.setMenuEnabled(true);
		// Codes and names are parallel by position: the adapter counts names while a click indexes
		// codes, so codes must have at least as many entries as names.
		this.functionCodes = this.stringProperties.getProperty("INFO_Code").split(",");
		this.functionNames = this.stringProperties.getProperty("INFO_Name").split(",");

		this.contentView = inflater.inflate(layout.fragment_menu_common, container, false);

		// Only stockIndex 3 uses the menu-button action bar; every other value gets the
		// back-button bar.
		if (CommonInfo.stockIndex == 3) {
			this.actionBarView = inflater.inflate(layout.actionbar_normal_v2,
					container, false);
			Button left = (Button) this.actionBarView.findViewById(ViewIds.left);
			left.setBackgroundResource(drawable.btn_menu);
			((MarginLayoutParams) left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(this.activity, 5);
			((MarginLayoutParams) left.getLayoutParams()).width = DisplayUtil.dpToPx(this.activity, 30);
			((MarginLayoutParams) left.getLayoutParams()).height = DisplayUtil.dpToPx(this.activity, 30);
			left.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					functionHost.showMenu();
				}
			});
			TextView tvText = (TextView) this.actionBarView.findViewById(ViewIds.text);
			tvText.setTextColor(Color.WHITE);
			tvText.setText(this.layoutProperties.getProperty("SYSTEM_INFO_TITLE", ""));
		}
		else {
			this.actionBarView = inflater.inflate(layout.actionbar_style_simple, container, false);
			final DratetoActionBarButton btnLeft = (DratetoActionBarButton) this.actionBarView.findViewById(ViewIds.actionbar_left);
			btnLeft.setText(this.layoutProperties.getProperty("BACK", ""));
			btnLeft.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					SystemInfoFragment.this.getParentFragmentManager().popBackStack();
				}
			});
			
			DratetoTextView tvTitle = (DratetoTextView) this.actionBarView.findViewById(ViewIds.actionbar_title);
			tvTitle.setTextSize(DisplayUtil.dpToPx(this.activity, 20));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(this.layoutProperties.getProperty("SYSTEM_INFO_TITLE", ""));
		}
		this.getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
		this.getActionBar().setCustomView(this.actionBarView);
		
		this.gridView = (GridView) this.contentView.findViewById(ViewIds.content);
		this.adapter = new SystemInfoFragment.InfoMenuAdapter();
		this.gridView.setAdapter(this.adapter);
		this.gridView.setCacheColorHint(0);
		this.gridView.setNumColumns(1);
		this.gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the code array; a code that matches none of the
				// branches below does nothing.
				String functionCode = SystemInfoFragment.this.functionCodes[position];
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				if (functionCode.equals("PATENT")) {
					bundle.putString("FunctionEvent", "PATENT");
					SystemInfoFragment.this.functionHost.loadState(bundle);
				} else if (functionCode.startsWith("L_MB_")) {
					bundle.putString("FunctionEvent", functionCode);

					Bundle b = new Bundle();
					b.putString("functionName",
							SystemInfoFragment.this.functionNames[position]);
					b.putString("functionID",
							SystemInfoFragment.this.functionCodes[position]);
					bundle.putBundle("Config", b);

					SystemInfoFragment.this.functionHost.loadState(bundle);
				} else if (functionCode.equals("VERISION")) {
					bundle.putString("FunctionEvent", "SYSTEM_VERSION");
					SystemInfoFragment.this.functionHost.loadState(bundle);

				} else if (functionCode
						.equals("OfflinePushDescription")) {
					bundle.putString("FunctionEvent", "OfflinePushDescription");
					SystemInfoFragment.this.functionHost.loadState(bundle);
				}
			}
		});

		return this.contentView;
	}

	class InfoMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// There are zero rows until onCreateView has filled functionNames.
			return SystemInfoFragment.this.functionNames == null ? 0
					: SystemInfoFragment.this.functionNames.length;
		}

		@Override
		public Object getItem(int position) {
			return SystemInfoFragment.this.functionNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every style and the text are set again on each call, whichever
			// row the view last showed.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = SystemInfoFragment.this.activity
						.getLayoutInflater();
				view = inflater.inflate(layout.item_menu_common, parent, false);
			}
			DratetoTextView tvMenuFunctionName = (DratetoTextView) view
					.findViewById(ViewIds.item);
			tvMenuFunctionName.getLayoutParams().height = DisplayUtil
					.dpToPx(SystemInfoFragment.this.activity, 36);

			tvMenuFunctionName.setGravity(Gravity.CENTER);
			// The text size is the integer resource list_font_size passed through dpToPx.
			tvMenuFunctionName.setTextSize(DisplayUtil.dpToPx(
					SystemInfoFragment.this.activity, SystemInfoFragment.this.getResources()
							.getInteger(integer.list_font_size)));

			tvMenuFunctionName.setTextColor(Color.BLACK);
			tvMenuFunctionName.setBackgroundColor(Color.LTGRAY);
			tvMenuFunctionName
					.setText(SystemInfoFragment.this.functionNames[position]);
			tvMenuFunctionName.invalidate();
			return view;
		}
	}
}
