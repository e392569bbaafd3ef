/*
 * Shows a list of rows, each with a name and a code, read from two comma-separated properties;
 * tapping a row dials its code with every '#' removed. onCreate fills the paired names and codes
 * lists. onCreateView installs a custom action bar whose back button pops the back stack, then
 * inflates one row per name into a vertical black layout.
 */
package app.customview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.function.ResourceIntegers;
import com.drateto.function.LayoutRes;
import com.drateto.function.BaseStockFragment;
import app.util.PhoneDialer;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.navigation.StockAppUtils;

import java.util.ArrayList;

public class SettingCenterFragment extends BaseStockFragment {

	private LinearLayout contentLayout = null;

	private DratetoActionBarButton actionBarButton;
	private DratetoTextView titleView;
	private View actionBarView = null;
	
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> codes = new ArrayList<String>();

	/**
	 * Each row's tag holds its code string, set in onCreateView; the '#' characters are stripped
	 * before PhoneDialer.dial receives it.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String code = v.getTag().toString();
			PhoneDialer.dial(activity, code.replace("#", ""));
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String codeStr = stringProperties.getProperty("CS_CENTER_SET_CODE", "");
		String nameStr = stringProperties.getProperty("CS_CENTER_SET_NAME", "");
		String[] code = codeStr.split(",");
		String[] name = nameStr.split(",");
		
		// The loop runs over the name count, so the code property needs at least as many
		// comma-separated entries as the name property, or code[i] throws.
		for(int i = 0; i < name.length; i++) {
			codes.add(i, code[i]);
			names.add(i, name[i]);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 設定actionbar left button
		actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple,
				container, false);
		
		{
			actionBarButton = (DratetoActionBarButton) actionBarView
					.findViewById(ViewIds.actionbar_left);
			actionBarButton.setText(getLayoutProperties(activity).getProperty("BACK", ""));
			
			actionBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops the parent fragment manager's back stack, not a child manager of this
					// fragment.
					getParentFragmentManager().popBackStack();
				}
			});
		}
		
		titleView = (DratetoTextView) actionBarView
				.findViewById(ViewIds.actionbar_title);
		titleView
				.setTextSize(DisplayUtil.dpToPx(activity, 20));
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(getLayoutProperties(activity).getProperty("CS_CENTER_TITLE", ""));

		// 顯示自訂的actionbar view
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.BLACK);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(param);

		int size = names.size();
		for (int i = 0; i < size; i++) {

			// Passing container with attachToRoot false gives the row layout params for the
			// container's type without adding it there; the row is added to contentLayout instead.
			View subitemLayout = inflater.inflate(
					LayoutRes.system_setting_custom_item,
					container,
					false);
			
			TextView item = (TextView) subitemLayout.findViewById(ViewIds.item);
			// The text width is three quarters of the screen minus 10 dp; with a 1080 px screen
			// and dpToPx returning 30, that is 1080 * 3 / 4 - 30 = 780.
			DisplayUtil.fitTextWithColor(item, names.get(i), (int) (DisplayUtil.getScreenWidth(activity) * 3 / 4 - DisplayUtil.dpToPx(activity, 10)),
					DisplayUtil.getTextSize(activity, StockAppUtils
							.getIntegerById(activity, ResourceIntegers.system_setting_custom_main_text_size), true),
					Color.WHITE);
			
			
			TextView hint = (TextView) subitemLayout.findViewById(ViewIds.hint);
			DisplayUtil.fitText(hint, codes.get(i), (int) (DisplayUtil.getScreenWidth(activity) * 3 / 4 - DisplayUtil.dpToPx(activity, 10)),
					DisplayUtil.getTextSize(activity, StockAppUtils
							.getIntegerById(activity, ResourceIntegers.system_setting_custom_hint_text_size), true));
			hint.setText(codes.get(i));
			
			LinearLayout rightLayout = (LinearLayout) subitemLayout
					.findViewById(ViewIds.right);

			// The arrow image is a fixed 15 dp square centred in the row's right-hand container.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					DisplayUtil.dpToPx(activity, 15),
					DisplayUtil.dpToPx(activity, 15));
			p.gravity = Gravity.CENTER;
			ImageView rightSubLabel = new ImageView(activity);
			rightSubLabel.setScaleType(ScaleType.FIT_XY);
			rightSubLabel.setImageResource(DrawableRes.btn_more_right);
			rightLayout.addView(rightSubLabel, p);
			
			subitemLayout.setOnClickListener(itemClickListener);
			// itemClickListener reads this tag, so it must stay the raw code string.
			subitemLayout.setTag(codes.get(i));
			
			contentLayout.addView(subitemLayout);
		}
		
		return contentLayout;
	}


}
