package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * Stock detail layout editor (STOCK_DETAIL_LAYOUT_EDIT, from the system settings): one section per
 * region of the stock detail page (StockDetailFragment's four pager areas), with a check box for
 * each function of STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS. Confirm writes each
 * region's list as STOCK_DETAIL_LAYOUT_EDIT_REGION_n_DEFAULT_FUNCTIONS into the config at once and
 * into the user overrides (PrefKeys.CONFIG_OVERRIDES, "key=value" lines) that AppConfigHelper
 * reloads at the next start, so StockAppUtils.getLayoutEditRegionFunctions reads the choice.
 */
public class StockDetailLayoutEditFragment extends BaseStockFragment {

	private static final int REGION_COUNT = 4;
	private static final String REGION_KEY = "STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS";

	private String[] allFunctions;
	private final ArrayList<CheckBox[]> regionBoxes = new ArrayList<CheckBox[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		functionHost.setMenuEnabled(false);

		View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
		back.setText(layoutProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});
		DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		title.setGravity(Gravity.CENTER);
		title.setText(layoutProperties.getProperty("StockDetailLayoutEdit", ""));
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		allFunctions = stringProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS", "").split(",");

		ScrollView scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = DisplayUtil.dpToPx(activity, 12);
		content.setPadding(padding, padding, padding, padding);
		scrollView.addView(content);

		regionBoxes.clear();
		for (int region = 1; region <= REGION_COUNT; region++) {
			String current = stringProperties.getProperty(String.format(REGION_KEY, region), "");
			List<String> chosen = Arrays.asList(current.split(","));

			TextView header = new TextView(activity);
			header.setText(layoutProperties.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_" + region, "Region " + region));
			header.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
			header.setPadding(0, padding, 0, padding / 2);
			content.addView(header);

			CheckBox[] boxes = new CheckBox[allFunctions.length];
			for (int i = 0; i < allFunctions.length; i++) {
				boxes[i] = new CheckBox(activity);
				boxes[i].setText(layoutProperties.getProperty(allFunctions[i], allFunctions[i]));
				boxes[i].setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
				boxes[i].setChecked(chosen.contains(allFunctions[i]));
				content.addView(boxes[i]);
			}
			regionBoxes.add(boxes);
		}

		Button confirm = new Button(activity);
		confirm.setText(layoutProperties.getProperty("CONFIRM", "確定"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (save()) {
					getParentFragmentManager().popBackStack();
				}
			}
		});
		content.addView(confirm);
		return scrollView;
	}

	/** Writes the regions' lists; a region with nothing checked is refused and nothing is saved. */
	private boolean save() {
		String[] values = new String[REGION_COUNT];
		for (int r = 0; r < REGION_COUNT; r++) {
			StringBuilder list = new StringBuilder();
			CheckBox[] boxes = regionBoxes.get(r);
			for (int i = 0; i < boxes.length; i++) {
				if (boxes[i].isChecked()) {
					if (list.length() > 0) {
						list.append(',');
					}
					list.append(allFunctions[i]);
				}
			}
			if (list.length() == 0) {
				ToastUtil.show(activity, layoutProperties.getProperty("SYSTEM_SETTING_V2_STOCK_DETAIL_LAYOUT_EDIT_HINT", ""));
				return false;
			}
			values[r] = list.toString();
		}

		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		StringBuilder overrides = new StringBuilder();
		// Other overrides stay; this page's keys are replaced.
		for (String line : prefs.getString(PrefKeys.CONFIG_OVERRIDES, "").split("\n")) {
			if (line.length() > 0 && !line.startsWith("STOCK_DETAIL_LAYOUT_EDIT_REGION_")) {
				overrides.append(line).append('\n');
			}
		}
		Properties config = AppConfigHelper.getConfig(activity);
		for (int r = 0; r < REGION_COUNT; r++) {
			String key = String.format(REGION_KEY, r + 1);
			config.setProperty(key, values[r]);
			overrides.append(key).append('=').append(values[r]).append('\n');
		}
		prefs.putString(PrefKeys.CONFIG_OVERRIDES, overrides.toString());
		return true;
	}
}
