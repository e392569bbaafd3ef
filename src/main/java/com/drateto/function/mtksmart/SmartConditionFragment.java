/*
 * Shows a list of smart screening conditions as swipeable pages, one SmartGroupFragment per
 * condition, under a custom action bar whose sliding title moves between conditions and opens a
 * popup list for jumping to one. conditionList and itemPosition are the shared state: itemPosition
 * is a pager index, and every lookup reduces it modulo the list size to find the condition. Every
 * position change updates the titles and posts MSG_NOTIFY_CHANGE, and the handler passes an Intent
 * to the visible page's onActivityResult. In add mode the edit button writes the current condition
 * into an "@"-separated "name:uid" preference string and pops back; otherwise it opens the
 * add/edit screen.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingView;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.net.PacketCodec;
import app.prefs2.EncryptedPreferences;

import java.util.ArrayList;

public class SmartConditionFragment extends BaseStockFragment
{
	private static String TAG = "f";
	private static boolean DEBUG;

	private GroupPagerAdapter pagerAdapter;
	private View rootView;
	private View actionBarView;
	/**
	 * Rows and counts come from the fragment's conditionList, so the popup follows any change to
	 * that list.
	 */
	protected ConditionListAdapter popupAdapter;

	protected ListPopupWindow conditionPopup;
	protected ArrayList<SmartFace> conditionList;

	protected SlidingView slidingView;
	/**
	 * Pager index rather than list index: in normal mode it can reach size*500-1, so always take
	 * it modulo conditionList.size() before indexing the list.
	 */
	protected int itemPosition;
	private ImageView titleLeftImage, titleRightImage;
	private DratetoTextView titleText;

	private DratetoActionBarButton titleBottomButton;
	private DratetoActionBarButton editButton;
	private Button backButton;
	private DratetoViewPager viewPager;
	/**
	 * Decides both the pager length (one page per condition, or 500 copies of the list) and what
	 * the edit button does.
	 */
	private boolean addStockMode = false;
	private boolean groupSaved = false;
	private boolean fromOtherPage = false;
	private boolean fromIndexPage = false;
	private boolean showToolbar = false;
	/**
	 * Set in onCreateView to 3/7 of the screen width; also the width limit used when fitting row
	 * text.
	 */
	private int popupWidth;
	/**
	 * Last state reported by the pager, used to tell a user drag from an immediate selection.
	 */
	private int pageScrollState;

	private int selectedTextColor = -15723497;
	protected int highlightTextColor = -15954993;
	/**
	 * List index (0..size-1) of the slot that saveGroupData overwrites; comes from the config
	 * bundle on entry and follows each page change afterwards.
	 */
	private int savedGroupPosition = 0;
	/**
	 * Set when a page is selected mid-scroll, so the change is applied only once the pager becomes
	 * idle.
	 */
	private boolean pendingGroupChange = false;
	/**
	 * Count of saved groups read from preferences; at 10 or more, adding another is refused with a
	 * dialog.
	 */
	private int groupCount = 0;

	private final int MSG_SHOW_POPUP = 0;
	private final int MSG_NOTIFY_CHANGE = 1;
	/* Event Handler */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Refreshes the rows first so the highlighted row matches itemPosition, then shows
				// the popup under the action bar. Example: on a 1080 px wide screen the offset is
				// 720 px and popupWidth is 462 px.
				case MSG_SHOW_POPUP: {
					popupAdapter.notifyDataSetChanged();
					if (conditionPopup != null && actionBarView != null) {
						conditionPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0F / 3.0F));
						conditionPopup.setWidth(popupWidth);
						conditionPopup.setAnchorView(actionBarView);
						conditionPopup.show();
						titleText.setTextColor(highlightTextColor);
						titleText.setText(conditionList.get(itemPosition % conditionList.size()).name);
						titleBottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_up_solid_5_p);

						//set selected item
						conditionPopup.getListView().setSelection(itemPosition % conditionList.size());
						conditionPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
						conditionPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
						conditionPopup.getListView().setCacheColorHint(Color.TRANSPARENT);
						conditionPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0,
								DisplayUtil.dpToPx(activity, 5), 0);
					}
					break;
				}
				// The page fragment is found by its pager tag; if that page has not been created
				// yet, nothing is sent. The flag travels as "isOnChangeGroup" with request and
				// result codes 0.
				case MSG_NOTIFY_CHANGE: {
					if (pagerAdapter != null) {
						// check the group would be changed or not
						boolean isOnChangeGroup = msg.getData().getBoolean("onChangeGroup", false);
						if (pagerAdapter.findFragment(itemPosition) != null) {
							Intent intent = new Intent();
							intent.putExtra("isOnChangeGroup", isOnChangeGroup);
							pagerAdapter.findFragment(itemPosition).onActivityResult(0, 0, intent);
						}
					}
					break;
				}
				default:
					return false;
			}
			return true;
		}
	});

	/**
	 * Popup positions are list indexes (0..size-1), so the comparison is done modulo the size. A
	 * different row moves the pager to that page in the first copy of the list. Example: with 4
	 * conditions and itemPosition 1002 (row 2), tapping row 3 calls setCurrentPosition(3).
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (conditionList != null) {
				if (itemPosition % conditionList.size() != position % conditionList.size()) {
					conditionPopup.dismiss();
					setCurrentPosition(position);
				} else {
					conditionPopup.dismiss();
				}
			} else {
				if (itemPosition != position) {
					conditionPopup.dismiss();
					setCurrentPosition(position);
				} else {
					conditionPopup.dismiss();
				}
			}
		}
	};

	private BaseStockFragment createPageFragment()
	{
		return new SmartGroupFragment();
	}

	/**
	 * Stored format is "name:uid@name:uid@". The method parses every entry, replaces the one at
	 * savedGroupPosition with the current condition, and writes the whole string back. Example:
	 * "A:1@B:2@" with savedGroupPosition 1 and current C:3 becomes "A:1@C:3@".
	 */
	private void saveGroupData() {
		EncryptedPreferences sp;
		sp = new EncryptedPreferences(activity);
		sp.initDefault();
		if (sp.contains(SmartStrategyStore.selfChooseGroupKey)) {
			// if already had data
			String saveGroupString = sp.getString
					(SmartStrategyStore.selfChooseGroupKey, "");

			if (saveGroupString.endsWith("@")) {
				saveGroupString.substring(0, saveGroupString.length() - 1);
			}
			// String.split drops trailing empty strings, so the closing "@" adds no empty entry.
			String[] groupDataString = saveGroupString.split("@");
			if (DEBUG) {
				Log.d(TAG, " groupDataString = " + saveGroupString);
				Log.d(TAG, " saveGroupPosition = " + savedGroupPosition);
			}

			ArrayList<SmartFace> saveGroupArr = new ArrayList<>();
			for (int x = 0; x < groupDataString.length; x++) {
				// Each entry must contain ":"; otherwise groups[1] throws
				// ArrayIndexOutOfBoundsException.
				String[] groups = groupDataString[x].split(":");
				SmartFace sa2 = new SmartFace();
				sa2.name = groups[0];
				sa2.uid = groups[1];
				saveGroupArr.add(sa2);
			}

			// replace the group at the saved position with the current one
			SmartFace sa = new SmartFace();
			sa.name = conditionList.get(itemPosition % conditionList.size()).name;
			sa.uid = conditionList.get(itemPosition % conditionList.size()).uid;
			// savedGroupPosition must be below the number of stored entries, or set throws
			// IndexOutOfBoundsException.
			saveGroupArr.set(savedGroupPosition, sa);

			StringBuilder newSave = new StringBuilder();
			for (int x = 0; x < saveGroupArr.size(); x++) {
				newSave.append(saveGroupArr.get(x).name);
				newSave.append(":");
				newSave.append(saveGroupArr.get(x).uid);
				newSave.append("@");
			}
			if (DEBUG) {
				Log.d(TAG, " newSave = " + newSave.toString());
			}
			sp.putString(SmartStrategyStore.selfChooseGroupKey, newSave
					.toString());
		} else if (conditionList != null && conditionList.get(itemPosition % conditionList.size()) != null) {
			String nowSaveName = conditionList.get(itemPosition % conditionList.size()).name;
			String nowAlreadyChooseUid = conditionList.get(itemPosition % conditionList.size()).uid;
			StringBuilder sb7 = null;
			sb7 = new StringBuilder().append(nowSaveName).append(":")
					.append(nowAlreadyChooseUid).append("@");
			sp.putString(SmartStrategyStore.selfChooseGroupKey, sb7.toString());
		}
	}

	private class ViewHolder
	{
		TextView label;
	}

	/**
	 * Each row is built once with a fixed 48dp height and then reused through ViewHolder; only the
	 * text and its colour change per position.
	 */
	protected class ConditionListAdapter extends BaseAdapter
	{
		private ArrayList<SmartFace> items;

		public void setItems(ArrayList<SmartFace> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return conditionList == null ? 0 : conditionList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return conditionList == null ? null : conditionList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			View view = null;

			if (convertView == null) {
				holder = new ViewHolder();
				view = activity.getLayoutInflater().inflate(LayoutRes.smart_list_title_popup, parent, false);

				view.setBackgroundDrawable(getResources().getDrawable(DrawableRes.popupwindow_listview_pressdrawable));
				// The row layout marks its label with the tag "TextName" instead of an id.
				holder.label = (TextView) view.findViewWithTag("TextName");
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
				holder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				int h = DisplayUtil.dpToPx(activity, 48);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));

				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;

			}
			if(conditionList != null) {
				// The current condition's row gets a different colour from the others; setFitText
				// fits the name into popupWidth, starting from a 14dp size.
				if (position == itemPosition % conditionList.size()) {   //   获取选中的项
					DisplayUtil.setFitText(
							holder.label, conditionList.get(position).name, popupWidth,
							DisplayUtil.dpToPx(activity, 14), -1385694);
				} else {
					DisplayUtil.setFitText(
							holder.label, conditionList.get(position).name, popupWidth,
							DisplayUtil.dpToPx(activity, 14), -2894636);
				}
			}
			return view;
		}
	}

	@Override
	public void onResume()
	{
		// Reloads the strategy store if the server copy is newer, then tells the visible page to
		// refresh without a group change (onChangeGroup false).
		super.onResume();

		PacketCodec codec = PacketCodec.getInstance();
		String serverKey = codec.getKey();

		SmartStrategyStore.loadIfNewer( codec.getToken(), serverKey );
		Message msg = new Message();
		msg.what = MSG_NOTIFY_CHANGE;
		Bundle bundle = new Bundle();
		bundle.putBoolean("onChangeGroup", false);
		msg.setData(bundle);
		/* 發送訊息 */
		handler.sendMessage(msg);

	}

	/**
	 * Only the list, the pager position and the mode are saved; onCreate reads them back in its
	 * restore branch.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ItemSet", conditionList);
		outState.putInt("ItemPosition", itemPosition);
		outState.putBoolean("isAddStock",addStockMode);
	}

	protected void scrollToNext()
	{
		// This stops at the last page of the range that the pager adapter reports,
		// so setCurrentItem never asks for a page that does not exist.
		if (itemPosition < pagerAdapter.getCount() - 1) {
			// savedGroupPosition follows the move, so a later save overwrites the newly shown
			// condition's slot.
			itemPosition++;
			savedGroupPosition = itemPosition % conditionList.size();
			viewPager.setCurrentItem(itemPosition);
			slidingView.setTextName(conditionList.get(itemPosition % conditionList.size()).name);
			titleText.setText(conditionList.get(itemPosition % conditionList.size()).name);
			Message msg = new Message();
			msg.what = MSG_NOTIFY_CHANGE;
			Bundle bundle = new Bundle();
			bundle.putBoolean("onChangeGroup", true);
			msg.setData(bundle);
			/* 發送訊息 */
			handler.sendMessage(msg);
		}
	}

	/**
	 * Stops at page 0. Because normal mode starts near the middle copy, there are about 250 list
	 * lengths of pages to swipe back through first.
	 */
	protected void scrollToPrevious()
	{
		if (itemPosition > 0) {
			itemPosition--;
			savedGroupPosition = itemPosition % conditionList.size();
			viewPager.setCurrentItem(itemPosition);
			slidingView.setTextName(conditionList.get(itemPosition % conditionList.size()).name);
			titleText.setText(conditionList.get(itemPosition % conditionList.size()).name);
			Message msg = new Message();
			msg.what = MSG_NOTIFY_CHANGE;
			Bundle bundle = new Bundle();
			bundle.putBoolean("onChangeGroup", true);
			msg.setData(bundle);
			/* 發送訊息 */
			handler.sendMessage(msg);
		}
	}

	/**
	 * A fresh start reads the caller's configBundle, and each optional key keeps its default when
	 * absent. Any exception, such as a missing bundle, is printed and leaves the fields at their
	 * defaults. A restart takes the three values saved in onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		if (savedInstanceState == null) {
			try {
				this.conditionList = configBundle.getParcelableArrayList("SmartEditConditionList");
				this.itemPosition = configBundle.getInt("SmartEditPosition", 0);
				this.addStockMode = configBundle.getBoolean("isAddStock",false);
				if (configBundle.containsKey("SMART_SAVED_GROUP_BOL")) {
					this.groupSaved = configBundle.getBoolean("SMART_SAVED_GROUP_BOL", false);
				}
				if (configBundle.containsKey("SMART_SAVED_GROUP_COUNT")) {
					this.savedGroupPosition = configBundle.getInt("SMART_SAVED_GROUP_COUNT", 0);
				}

				if (configBundle.containsKey("SMART_OTHER_PAGE_ENTER")) {
					this.fromOtherPage = configBundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
				}
				if (configBundle.containsKey("SMART_FROM_INDEX_ENTER")) {
					this.fromIndexPage = configBundle.getBoolean("SMART_FROM_INDEX_ENTER", false);
				}
				if (configBundle.containsKey("SMART_IS_SHOW_TOOLBAR")) {
					this.showToolbar = configBundle.getBoolean("SMART_IS_SHOW_TOOLBAR", false);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		else {
			this.conditionList = savedInstanceState.getParcelableArrayList("ItemSet");
			this.itemPosition = savedInstanceState.getInt("ItemPosition");
			this.addStockMode = savedInstanceState.getBoolean("isAddStock");
		}
	}

	/**
	 * Builds the custom action bar, the popup and the pager. conditionList must be non-null and
	 * non-empty here, because its size is used without a check and a size of 0 would make the
	 * modulo throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		EncryptedPreferences sp = new EncryptedPreferences(activity);
		sp.initDefault();
		// The host can be cancelled only when the caller asked for the toolbar.
		functionHost.resetState();
		if (showToolbar) {
			functionHost.setCancelable(true);
		} else {
			functionHost.setCancelable(false);
		}
		popupWidth = (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 7.0F);
		groupCount = sp.getInt(SmartStrategyStore.selfGroupCountKey, 0);
		actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.actionbar_condition_content_layout, null);
		StockAppUtils.setViewBackgroundDefault(actionBarView);
		backButton = (Button) actionBarView.findViewById(ViewIds.actionbar_left);
		backButton.setContentDescription("BtnBack");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this screen if the back stack has entries; otherwise asks the event manager
				// to show the menu.
				if (getParentFragmentManager() != null && getParentFragmentManager().getBackStackEntryCount() != 0) {
					getParentFragmentManager().popBackStack();
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("Back", false);
					sendEventManagerEvent("Menu", bundle);
				}
			}
		});
		editButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_condition_edit);
		// Each label falls back to a built-in text when the layout properties lack the key.
		if (addStockMode) {
			editButton.setText(layoutProperties.getProperty("SMART_EDIT_SELFCHOOSE_CONDITION_BTN_TEXT", "儲存"));
			editButton.setBackgroundResource(DrawableRes.smart_actionbar_bg_default_res);
			editButton.setTextColor(Color.WHITE);
		} else {
			if (groupSaved) {
				editButton.setText(layoutProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "編輯"));
				editButton.setTextColor(Color.WHITE);
			} else {
				editButton.setText(layoutProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "進階篩選"));
			}
		}
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In add mode, a screen entered from a saved group overwrites that group's slot.
				// Otherwise the current condition is prepended, unless 10 groups already exist.
				// Example: stored "A:1@" with current B:2 becomes "B:2@A:1@".
				if (addStockMode) {//新增自選
					if (groupSaved) {//检测是否点击过save group
						saveGroupData();
						// Marks the store as loaded, then returns to the "SMART_HOME_PAGE"
						// back-stack entry; flag 0 keeps that entry itself.
						SmartStrategyStore.loaded = true;
						getParentFragmentManager().popBackStack("SMART_HOME_PAGE", 0);
					} else {  //新增自選已達10組條件
						if (groupCount >= 10) {
							DialogHelper.createAlertDialog(activity,
									AppConfigHelper.getMessages(activity).getProperty("SMART_LIMIT_OF_GROUP_COUNT",
											"自訂已達上限組數10組"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} else {
							EncryptedPreferences sp = new EncryptedPreferences(activity);
							sp.initDefault();
							if (sp.contains(SmartStrategyStore.selfChooseGroupKey)) {
								String saveGroupString = sp.getString
										(SmartStrategyStore.selfChooseGroupKey, "");

								StringBuilder sb = new StringBuilder().append(
										conditionList.get(itemPosition % conditionList.size()).name).append(":")
										.append(conditionList.get(itemPosition % conditionList.size()).uid);
								sb.append("@");
								sb.append(saveGroupString);
								if (DEBUG) {
									Log.d(TAG, sb.toString());
								}
								sp.putString(SmartStrategyStore.selfChooseGroupKey, sb.toString());
							} else if (conditionList != null &&
									conditionList.get(itemPosition % conditionList.size()) != null) {

								StringBuilder sb2 = new StringBuilder().append(
										conditionList.get(itemPosition % conditionList.size()).name).append(":")
										.append(conditionList.get(itemPosition % conditionList.size()).uid).append("@");
								if (DEBUG) {
									Log.d(TAG, " empty to one" + sb2.toString());
								}
								sp.putString(SmartStrategyStore.selfChooseGroupKey, sb2.toString());
							}
							SmartStrategyStore.loaded = true;
							getParentFragmentManager().popBackStack("SMART_HOME_PAGE", 0);
						}
					}
				}
				else { //编辑
					// The keys sent here are the ones onCreate reads, so the add/edit screen can
					// pass the same slot and entry flags back to a new instance of this fragment.
					Bundle bundle2 = new Bundle();
					bundle2.putBoolean(SmartAddGroupFragment.KEY_ADD_MODE, false);
					if (conditionList != null && conditionList.get(itemPosition % conditionList.size()) != null) {
						//save the information for editing to self choose group
						bundle2.putInt("SMART_SAVED_GROUP_COUNT", itemPosition % conditionList.size());
						bundle2.putBoolean("SMART_SAVED_GROUP_BOL", groupSaved);//保存groupSaved
						bundle2.putBoolean("SMART_OTHER_PAGE_ENTER", fromOtherPage);
						bundle2.putBoolean("SMART_FROM_INDEX_ENTER",fromIndexPage);
						bundle2.putString("existOldName",conditionList.get(itemPosition % conditionList.size()).name);
						bundle2.putString("alreadyChooseUid",conditionList.get(itemPosition % conditionList.size()).uid);
					}
					sendFunctionEventTo("EventManager", "SmartChooseAdd", bundle2, false, 0, null);
				}
			}
		});
		slidingView = (SlidingView) actionBarView.findViewWithTag("SlidingView");
		titleText = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		titleBottomButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.title_Bottom);
		titleLeftImage = (ImageView) actionBarView.findViewById(ViewIds.title_left);
		titleRightImage = (ImageView) actionBarView.findViewById(ViewIds.title_right);

		if(conditionList != null) {
			slidingView.setTextName(conditionList.get(itemPosition % conditionList.size()).name);
		}
		// Sliding is turned on only when there is more than one condition to move between.
		if (conditionList.size() > 1) {
			slidingView.setSmartEnableSliding(true);
		} else {
			slidingView.setSmartEnableSliding(false);
		}
		slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener()
		{
			@Override
			public void onSelectedChanged(boolean open) {
				// Opening posts MSG_SHOW_POPUP instead of showing the popup directly; closing
				// dismisses it and prints any exception the dismiss throws.
				if (open) {
					handler.sendEmptyMessage(MSG_SHOW_POPUP);
				} else {
					try {
						conditionPopup.dismiss();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			// A left swipe goes to the previous page and a right swipe to the next one.
			@Override
			public void onSwipeLeft()
			{
				scrollToPrevious();
			}

			@Override
			public void onSwipeRight()
			{
				scrollToNext();
			}
		});
		conditionPopup = new ListPopupWindow(activity); //初始化 listpopupwindow
		popupAdapter = new ConditionListAdapter();
		popupAdapter.setItems(conditionList);
		conditionPopup.setAdapter(popupAdapter);
		// Set to modal for closing the listpopupwindow outside the popup window
		conditionPopup.setModal(true);
		conditionPopup.setOnItemClickListener(itemClickListener);
		// Every dismissal, whether by selection or an outside touch, collapses the sliding view
		// and restores the closed title style and down arrow.
		conditionPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				slidingView.collapse();

				titleText.setTextColor(Color.WHITE);
				titleText.setText(conditionList.get(itemPosition % conditionList.size()).name);
				titleBottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_down_solid_5_p);
			}
		});
		int color = 0xF0505050;
		ColorDrawable ca = new ColorDrawable(color);
		conditionPopup.setBackgroundDrawable(ca);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);

		rootView = LayoutInflater.from(activity).inflate(LayoutRes.main_smart_group_framlayout, container, false);
		viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.contentfram_smart_viewpager);
		pagerAdapter = new GroupPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Centres the start so the user can swipe both ways. Example: 4 conditions, itemPosition 1
		// → 1 + 4*250 = 1001 out of 2000 pages, still showing condition 1. Add mode keeps the
		// plain index because its pager has only size pages.
		if (!addStockMode) {
			itemPosition = itemPosition % conditionList.size() + conditionList.size() * 250;  //middle position
		}
		viewPager.setCurrentItem(itemPosition);

		// onPageSelected during a drag only records the position, and the idle callback applies
		// it, so the title and the page notification follow the page the pager settles on. A
		// selection made while idle is applied at once.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
				pageScrollState = state;
				if (state == ViewPager.SCROLL_STATE_IDLE && pendingGroupChange) {
					pendingGroupChange = false;
					setCurrentPosition(itemPosition);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				pendingGroupChange = true;
				itemPosition = position;
				if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
					pendingGroupChange = false;
					setCurrentPosition(position);
				}
			}
		});

		return rootView;
	}

	/**
	 * Shared path for popup picks and pager selections: stores the pager index, updates the save
	 * slot and both titles, moves the pager, and notifies the page that the group changed.
	 */
	private void setCurrentPosition(int position) {
		itemPosition = position;
		savedGroupPosition = itemPosition % conditionList.size();
		slidingView.setTextName(conditionList.get(itemPosition % conditionList.size()).name);
		titleText.setText(conditionList.get(itemPosition % conditionList.size()).name);
		viewPager.setCurrentItem(position);
		Message msg = new Message();
		msg.what = MSG_NOTIFY_CHANGE;
		Bundle bundle = new Bundle();
		bundle.putBoolean("onChangeGroup", true);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Creates a new SmartGroupFragment for each pager position, passing it the condition at
	 * position % size.
	 */
	private class GroupPagerAdapter extends FragmentPagerAdapter
	{
		private androidx.fragment.app.FragmentManager fragmentManager;

		public GroupPagerAdapter(androidx.fragment.app.FragmentManager fm)
		{
			super(fm);
			fragmentManager = fm;
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page whenever the adapter's data is marked
		 * as changed.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			if (addStockMode) {
				return conditionList != null ? conditionList.size(): 0;
			}
			else {
				return conditionList != null ? conditionList.size() * 500 : 0;
			}
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = createPageFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("SMART_OTHER_PAGE_ENTER",fromOtherPage);
			if (conditionList != null) {
				bundle.putParcelable("SmartItem", conditionList.get(position % conditionList.size()));
			}
			fragment.setArguments(bundle);

			return fragment;
		}

		/**
		 * FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<itemId>", and the
		 * item id defaults to the position, so this finds the attached page for a pager index. It
		 * returns null when that page is not attached.
		 */
		public BaseStockFragment findFragment(int position)
		{
			String tag = "android:switcher:" + ViewIds.contentfram_smart_viewpager + ":" + position;
			return (BaseStockFragment) fragmentManager.findFragmentByTag(tag);
		}
	}
}
