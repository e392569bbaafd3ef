/*
 * Builds a five-tab bottom bar on a FragmentTabHost and handles the back key by asking the user
 * before ending the process. Every tab hosts FscaSigner with a Bundle naming its tab. onCreate
 * restores or creates the tabPositions Bundle, and onCreateView fills it with each tab name's
 * index while building the indicator views. The tab-change listener stores the chosen tab name in
 * selectedTab and calls updateTabColors, which looks that name up in tabPositions to pick the
 * highlighted label. Tab labels come from the messages Properties loaded by AppConfigHelper, keyed
 * by tab name.
 */
package app.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import app.dialog.DialogHelper;
import skin.SkinModes;

import com.drateto.function.BaseStockFragment;
import app.settings.ColorRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

public class MainTabFragment extends BaseStockFragment {
	private boolean isInitialized = false;

	private FragmentTabHost tabHost = null;
	private View rootView;
	private View currentTabView = null;

	private boolean pendingRestore = false;

	private TabWidget tabWidget;
	private Bundle tabPositions;
	private ArrayList<View> tabViews;

	private String selectedTab;
	private String[] tabNames = { "HomePage", "SelfChoose", "EasyPrice",
			"EasyInformation", "AboutMe" };

	private Boolean loaded = Boolean.FALSE;

	private LinearLayout tabLayout;

	/**
	 * Saves the name-to-index Bundle and the current tab name under "Position" and "SelectTab",
	 * the same keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("Position", tabPositions);
		outState.putString("SelectTab", selectedTab);
	}

	/**
	 * Inflates one tab indicator: a 20dp icon above a 14dp-high centred label, on a background
	 * whose colour depends on whether the skin mode is DARK. Each call overwrites the tabLayout
	 * field, so after onCreateView's loop it refers to the last tab's layout.
	 */
	private View createTabView(String labelStr, String tabName) {

		View view = activity.getLayoutInflater().inflate(
				LayoutRes.easy_tab_layout, null);
		tabLayout = (LinearLayout) view.findViewById(ViewIds.menutablayout);
		ImageView image = (ImageView) view.findViewById(ViewIds.image);
		image.getLayoutParams().width = DisplayUtil.dpToPx(activity, 20);
		image.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);

		DratetoTextView tv = (DratetoTextView) view.findViewById(ViewIds.text);
		tv.getLayoutParams().height = DisplayUtil.dpToPx(activity, 14);
		tv.setTextSize(DisplayUtil.dpToPx(activity, 12));
		tv.setText(labelStr);
		tv.setGravity(Gravity.CENTER);

		// getTabIcon yields null for names it does not know; the bounds call is then skipped and
		// the ImageView is given null.
		Drawable mDrawable = getTabIcon(tabName);
		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 32),
					DisplayUtil.dpToPx(activity, 32));
		}

		if (CommonInfo.getSkinMode() == SkinModes.DARK) {
			tabLayout.setBackgroundColor(0xFF22282C);
		} else {
			tabLayout.setBackgroundColor(0xFF5B6164);
		}

		image.setImageDrawable(mDrawable);

		return view;
	}

	/**
	 * Maps each of the five tab names to its icon resource by exact, case-sensitive string match;
	 * any other name returns null.
	 */
	private Drawable getTabIcon(String tabName) {
		if (tabName.equals("HomePage")) {
			return activity.getResources().getDrawable(
					DrawableRes.calculate_try_tab_icon);
		} else if (tabName.equals("SelfChoose")) {
			return activity.getResources().getDrawable(
					DrawableRes.exchange_rate_tab_icon);
		} else if (tabName.equals("EasyPrice")) {
			return activity.getResources().getDrawable(
					DrawableRes.quotes_exchange_tab_icon);
		} else if (tabName.equals("EasyInformation")) {
			return activity.getResources().getDrawable(
					DrawableRes.personal_message_tab_icon);
		} else if (tabName.equals("AboutMe")) {
			return activity.getResources().getDrawable(
					DrawableRes.system_setting_tab_icon);
		}
		return null;
	}

	/**
	 * Recolours the five tab labels: the label at the index stored in tabPositions for selectedTab
	 * gets 0xFF0C8BCF and the others opaque white. For example, selectedTab "EasyPrice" maps to 2,
	 * so only the third label is highlighted. Indices run over a fixed 0 to 4, so the tab widget
	 * must hold at least five children; a name missing from tabPositions reads as 0 and highlights
	 * the first tab.
	 */
	private void updateTabColors() {
		DratetoTextView tv;
		for (int i = 0; i < 5; i++) {
			View target_layout = tabWidget.getChildTabViewAt(i);
			tv = (DratetoTextView) target_layout.findViewById(ViewIds.text);
			if (i == tabPositions.getInt(selectedTab)) {
				tv.setTextColor(0XFF0C8BCF);
			} else {
				tv.setTextColor(0XFFFFFFFF);
			}
			tv.invalidate();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A fresh Bundle is made on first creation; after a restore the saved Bundle and tab name
		// are reused, and onCreateView then writes the same indices into it again.
		if (savedInstanceState == null) {
			tabPositions = new Bundle();
		} else {
			tabPositions = savedInstanceState.getBundle("Position");
			selectedTab = savedInstanceState.getString("SelectTab");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TabHost.TabSpec ts;

		getActionBar().show();

		layoutProperties = AppConfigHelper.getMessages(activity);

		rootView = inflater.inflate(LayoutRes.fragment_menu, container,
				false);

		tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; tab content fragments go into the realtabcontent
		// container through the child fragment manager.
		tabHost.setup(activity, getChildFragmentManager(),
				ViewIds.realtabcontent);

		tabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
		tabWidget.setBackgroundColor(Color.TRANSPARENT);
		tabWidget.setDividerDrawable(ColorRes.white);
		tabWidget.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);

		tabViews = new ArrayList<View>();

		for (int i = 0; i < tabNames.length; i++)
		{

			// Each tab gets its own arguments Bundle carrying its name under "tabFunction", and
			// its index is recorded so updateTabColors can turn a tab id back into a position.
			Bundle bundle = new Bundle();
			bundle.putString("tabFunction", tabNames[i]);
			tabPositions.putInt(tabNames[i], i);

			currentTabView = createTabView(
					layoutProperties.getProperty(tabNames[i]), tabNames[i]);
			tabViews.add(currentTabView);

			ts = tabHost.newTabSpec(tabNames[i]).setIndicator(currentTabView);
			tabHost.addTab(ts, FscaSigner.class, bundle);
		}

		// The listener is attached only after every tab is added, so the initial selection does
		// not reach it; the two lines after it set the start state explicitly.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				selectedTab = tabId;
				updateTabColors();
			}
		});
		// Always starts by highlighting HomePage, the first tab added, whatever name onCreate
		// restored.
		selectedTab = "HomePage";
		updateTabColors();

		return rootView;
	}

	/**
	 * Builds a confirm dialog with texts from the messages Properties keys EXIT_APP_ASK, CONFIRM
	 * and CANCEL. Confirm dismisses the dialog and then ends the whole process with
	 * System.exit(0); the cancel button and the cancel gesture only dismiss it.
	 */
	public void showExitDialog() {
		Properties msgSetting = AppConfigHelper.getMessages(activity);
		Dialog dialog = DialogHelper.createConfirmDialog(
				activity,
				msgSetting.getProperty("EXIT_APP_ASK"),
				msgSetting.getProperty("CONFIRM"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						System.exit(0);
					}
				}, msgSetting.getProperty("CANCEL"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						arg0.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent kEvent) {

		// Back is consumed (returns true) after opening the exit prompt, so it never reaches
		// super; every other key falls through to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			showExitDialog();
		}
			return true;
		}
		return super.onKeyDown(keyCode, kEvent);
	}
}
