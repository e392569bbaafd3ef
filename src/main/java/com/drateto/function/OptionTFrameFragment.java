/*
 * Shows an option T-frame screen whose action bar holds a back button, a month picker button and a
 * month view that toggles a strip of function menu items. Its settings (showMenu, the function
 * name and the two parallel id and name lists) come from configBundle on first creation and from
 * the saved state afterwards, under the same keys that onSaveInstanceState writes. resetMainLayout
 * wires the action bar and builds the menu strip. Choosing a menu item reloads the frame through
 * functionHost with the same lists. Picking a month disables the right button and queries data
 * until setMonthTitle re-enables it and shows the new month.
 */
package com.drateto.function;

import app.settings.ColorRes;
import app.resources3.DimenRes;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import theme.ThemeColor;

public class OptionTFrameFragment extends BaseOptionTFrame {
	private final String frameTag = "OptionTFrameV3";
	private final boolean defaultShowMenu = false;
	private final int backgroundColor = 0xFF090A0B;
	private final int pressedColor = 0xFF777E81;
	private final int subtitleColor = 0xFFE9DD14;
	private final int titleBackgroundRes = DrawableRes.bg_option_t_frame_v3_title;
	private final int iconSizeDp = 16;
	private int titleTextColor;
	private Button rightButton;
	private String functionName;
	/**
	 * These are parallel lists indexed by menu position; addMenuItems and its click handler read
	 * both at the same index.
	 */
	private ArrayList<String> functionIds2, functionNames2; // 功能選單的功能清單

	/**
	 * mFgroup tracks whether the header menu group is open and is flipped by the month view click.
	 * showMenu only reflects how the frame was launched or restored.
	 */
	private boolean mFgroup = false;
	private boolean showMenu = false;


	private void addMenuItems() {
		ViewGroup root = (LinearLayout) rootView
				.findViewById(ViewIds.option_t_header_group2);

		// Each item is a third of the screen width, so three items span one screen; for example,
		// 1080 px gives 360 px items.
		int textWidth = (int) (DisplayUtil.getScreenWidth(activity) / 3.0f);
		int height = DisplayUtil.dpToPx(activity,
				48);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				textWidth, height);
		params.rightMargin = DisplayUtil.dpToPx(activity, 1);

		for (int i = 0; i < functionIds2.size(); i++) {
			TextView text = new TextView(activity);
			text.setLayoutParams(params);
			// The list position is stored as the tag so the click handler can find its entry in
			// both lists.
			text.setTag(i);
			text.setGravity(Gravity.CENTER);
			text.setBackgroundColor(SkinUtility
					.getSkinColor(ThemeColor.MENU_ITEM_BACKGROUND));

			DisplayUtil.setFitText(text, functionNames2.get(i),
					(int) (DisplayUtil.getScreenWidth(activity) / 3.0f),
					DisplayUtil.dpToPx(activity, 20), getResources()
							.getColor(ColorRes.color_menu_scrollview_text));
			text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Pops the top back stack entry before asking functionHost to load the
					// replacement frame.
					getFragmentManager().popBackStack();
					int index = Integer.parseInt(v.getTag().toString());
					Bundle eventConfig = new Bundle();
					eventConfig.putString("FunctionType", "EventManager");

					Bundle config = new Bundle();
					// Passing both full lists with showMenu true lets the new frame rebuild the
					// same menu strip and open it expanded, since onCreate copies showMenu into
					// mFgroup.
					config.putStringArrayList("functionIDs", functionIds2);
					config.putStringArrayList("functionNames", functionNames2);
					config.putString("functionID", functionIds2.get(index));
					config.putString("functionName", functionNames2.get(index));
					config.putInt("selected", index);
					config.putBoolean("showMenu", true);

					eventConfig.putString("FunctionEvent", "OptionTFrame");
					eventConfig.putBundle("Config", config);

					functionHost.loadState(eventConfig);
				}
			});
			root.addView(text);
		}
	}

	@Override
	public void updateSubLayout() {
		Drawable arrow;
		// The arrow points up when showMenu is set and down otherwise. With one month or none in
		// monthNames the view gets no arrow, while a null monthNames still gets one.
		if (showMenu) {
			arrow = StockAppUtils.getActivityResources(activity)
					.getDrawable(DrawableRes.btn_more_up_v3);
		} else {
			arrow = StockAppUtils.getActivityResources(activity)
					.getDrawable(DrawableRes.btn_more_down_v3);
		}
		arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, iconSizeDp),
				DisplayUtil.dpToPx(activity, iconSizeDp));
		verticalMonthView
				.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));

		if (monthNames != null && monthNames.length <= 1) {
			verticalMonthView.setCompoundDrawables(null, null, null, null);
		} else {
			verticalMonthView.setCompoundDrawables(null, null, arrow, null);
		}

		getActionBar().setCustomView(actionBarView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mFgroup is saved apart from showMenu, so a menu the user toggled keeps its open or
		// closed state across recreation.
		outState.putBoolean("showMenu", showMenu);
		outState.putString("functionName", functionName);
		outState.putBoolean("mFgroup", mFgroup);
		outState.putStringArrayList("functionIDs", functionIds2);
		outState.putStringArrayList("functionNames", functionNames2);
	}

	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each click flips mFgroup and brings the arrow, text color and header group
			// visibility into line with it: up, highlighted and visible when open; down, normal
			// and gone when closed.
			mFgroup = !mFgroup;
			if (mFgroup) {
				Drawable arrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
				arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, iconSizeDp),
						DisplayUtil.dpToPx(activity, iconSizeDp));
				verticalMonthView.setCompoundDrawables(null, null, arrow, null);
				verticalMonthView.setTextColor(SkinUtility.getSkinColor(ThemeColor.HIGHLIGHT_TEXT));
				rootView.findViewById(ViewIds.option_t_header_group).setVisibility(View.VISIBLE);
			} else {
				Drawable arrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
				arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, iconSizeDp),
						DisplayUtil.dpToPx(activity, iconSizeDp));
				verticalMonthView.setCompoundDrawables(null, null, arrow, null);
				verticalMonthView.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
				rootView.findViewById(ViewIds.option_t_header_group).setVisibility(View.GONE);
			}
		}
	};

	@Override
	public View.OnClickListener createMonthClickListener() {
		return moreClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleTextColor = SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT);

		if (savedInstanceState == null) {
			showMenu = configBundle.getBoolean("showMenu", defaultShowMenu);
			mFgroup = showMenu;
			// A missing function name falls back to "--", which the right button then shows.
			functionName = configBundle.getString("functionName", "--");
			functionIds2 = configBundle.getStringArrayList("functionIDs");
			functionNames2 = configBundle.getStringArrayList("functionNames");
		} else {
			showMenu = savedInstanceState.getBoolean("showMenu", defaultShowMenu);
			functionName = savedInstanceState.getString("functionName", "--");
			mFgroup = savedInstanceState.getBoolean("mFgroup", false);
			functionIds2 = savedInstanceState.getStringArrayList("functionIDs");
			functionNames2 = savedInstanceState.getStringArrayList("functionNames");
		}
	}

	@Override
	public TextView getNameView() {
		return rightButton;
	}

	@Override
	public int getCallPutLayoutHeight() {
		return DisplayUtil.dpToPx(activity, 32);
	}

	@Override
	public int getMiddleBackground() {
		return titleBackgroundRes;
	}

	@Override
	public int getNormalColor() {
		return titleTextColor;
	}

	@Override
	public int getBalanceColor() {
		return subtitleColor;
	}

	@Override
	public void resetSubTitleViews() {
		rootView.findViewById(
				ViewIds.option_t_frame_vertical_sub_title_main_layout)
				.setVisibility(View.GONE);
		rootView.findViewById(ViewIds.option_t_frame_title_time_layout)
				.setVisibility(View.GONE);
	}

	@Override
	public int getTitleBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public int getTitleTextColor() {
		return pressedColor;
	}

	@Override
	public void resetMainLayout() {
		Button back = (Button) actionBarView.findViewWithTag("BtnLeft");
		back.setBackgroundResource(DrawableRes.btn_back_2);

		ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) back
				.getLayoutParams();
		backParams.width = activity.getResources().getDimensionPixelSize(
				DimenRes.actionbar_button_width);
		backParams.height = activity.getResources().getDimensionPixelSize(
				DimenRes.actionbar_button_height);
		back.setLayoutParams(backParams);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before going back, this clears through PublishTelegram and drops every pending
				// callback and message on the three handlers, so no queued update runs against
				// this frame after it leaves.
				PublishTelegram.getInstance().sendClearMessage("P");
				mainHandler.removeCallbacksAndMessages(null);
				leftUpdateHandler.removeCallbacksAndMessages(null);
				rightUpdateHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			}
		});

		rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		// The right button first shows the function name, fitted to at most half the screen width;
		// setMonthTitle later replaces it with the month text.
		DisplayUtil.setFitText(rightButton, functionName,
				(int) (DisplayUtil.getScreenWidth(activity) / 2.0f), subTitleFontSize,
				SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthDialog = DialogHelper.createListDialog(activity,
						monthNames, layoutProperties.getProperty(
								"CHANGE_MONTH_DIALOG_TITLE", ""), true,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> adapterView, View view,
									int position, long id) {
								// The chosen entry is cut at its first MONTH_NAME occurrence,
								// which undoes the suffix that setMonthTitle appends: an entry
								// made of "X" followed by MONTH_NAME yields "X". split treats
								// MONTH_NAME as a regular expression.
								inMonth = monthNames[position].split(layoutProperties
										.getProperty("MONTH_NAME"))[0];

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The button stays disabled while queryOptionData runs and
										// is enabled again in setMonthTitle, which prevents a
										// second month pick during the query.
										rightButton
												.setEnabled(false);
									}
								});

								queryOptionData();
								monthDialog.dismiss();
							}
						});
				monthDialog.show();
			}
		});

		// The menu strip is built here from functionIds2, so this method needs onCreate to have
		// loaded the lists first.
		addMenuItems();

		verticalMonthView = (TextView) actionBarView
				.findViewWithTag("Text");

		verticalMonthView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Action code 0 is ACTION_DOWN, so pressing highlights the text. Returning false
				// leaves the touch to the click listener.
				if (event.getAction() == 0) {
					verticalMonthView.setTextColor(SkinUtility
							.getSkinColor(ThemeColor.HIGHLIGHT_TEXT));
				}
				return false;
			}
		});

		// The month toggle gets a click listener only when more than one month exists, the same
		// rule used in updateSubLayout.
		if (monthNames != null && monthNames.length <= 1) {
			verticalMonthView.setOnClickListener(null);
		} else {
			verticalMonthView.setOnClickListener(moreClickListener);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verticalMonthView
				.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = DisplayUtil.dpToPx(activity,
				35);
		DisplayUtil.setFitText(verticalMonthView, "--",
				(int) (DisplayUtil.getScreenWidth(activity) / 2.0f), subTitleFontSize,
				SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

		// Hides the zoom right control and stores the zoom down and zoom up buttons as prevButton
		// and nextButton.
		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(
				View.GONE);
		prevButton = (DratetoButton) actionBarView
				.findViewWithTag("BtnZoomDown");
		nextButton = (DratetoButton) actionBarView
				.findViewWithTag("BtnZoomUp");

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		
		// A launch with showMenu starts with mFgroup true so the menu opens expanded. After a
		// restore the saved mFgroup state is applied as is.
		if(showMenu){
			if (mFgroup){
				Drawable arrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
				arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, iconSizeDp),
						DisplayUtil.dpToPx(activity, iconSizeDp));
				verticalMonthView.setCompoundDrawables(null, null, arrow, null);
				verticalMonthView.setTextColor(SkinUtility.getSkinColor(ThemeColor.HIGHLIGHT_TEXT));
				rootView.findViewById(ViewIds.option_t_header_group).setVisibility(View.VISIBLE);
			}else{
				Drawable arrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
				arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, iconSizeDp),
						DisplayUtil.dpToPx(activity, iconSizeDp));
				verticalMonthView.setCompoundDrawables(null, null, arrow, null);
				verticalMonthView.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
				rootView.findViewById(ViewIds.option_t_header_group).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setMonthTitle(String left, String right, boolean useText) {

		// Re-enables the month button that was disabled at the month pick. The title shows the
		// right part followed by MONTH_NAME, the same form the month dialog later splits.
		rightButton.setEnabled(true);
		rightButton.setText(String.format("%s%s", right,
				layoutProperties.getProperty("MONTH_NAME")));
		verticalMonthView.setText(left);
	}
}
