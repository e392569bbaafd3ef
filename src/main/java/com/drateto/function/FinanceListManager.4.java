package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import app.prefs2.EncryptedPreferences;
import theme.ThemeColor;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

// Finance list screen: header tabs, the expandable stock list with its column titles and
// pull-down header, and the alert notification sender.
public class FinanceListManager extends BaseStockFragment {

	private String[] customListIds;

	private StockListAdapter adapter;
	private String groupId;
	private ScrollerCompat refreshLayout;
	private FinanceListExpanableListView listView;
	private TextView columnNameView;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private FinanceDataLayout dataLayout;
	private HorizontalScrollView headerScroll;
	private TextView codeText;
	private MultipleOrientationSlidingDrawer drawer;
	private LinearLayout headerLayout;
	private boolean dataPanelEnabled;
	private boolean isExpanded;
	private int lastTouchedId, endIndex;
	private View headerView;
	private View rootView;
	private String[] internationalTabNames;
	private LinearLayout customContainer;
	private int columnsPerPage;
	private int tabIndex;
	private int textColor;
	private int columnIndex;
	private Bundle savedState;
	private int columnWidth;
	private int columnWidth2;
	private Bundle configBundle3;
	private int restoreChild;
	private int customTextWidth;
	private int childCount;
	private boolean flagR2;
	private boolean hideErrors;
	private final int defaultMargin, codeFontFactor;
	private boolean drawerOpenPending, pullDownEnabled;
	private Handler uiHandler;
	private int lastPosition;
	private int count;
	String[] hotSubCodes;
	String[] hotSubNames;


	private void setupHeaderTabs() {
		this.columnsPerPage = 0;
		ArrayList names = NameCache.getList(this.activity, EnumSet.CustomListType.ALL);

		this.headerScroll = ((HorizontalScrollView) this.headerView
				.findViewById(R.id.finance_list_manager_header_group));
		// Every layout pass restores the saved horizontal offset, so the tab strip keeps its
		// position across relayouts.
		this.headerScroll.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						EncryptedPreferences preferences = new EncryptedPreferences(FinanceListManager.this.activity);

						preferences.initDefault();

						int position = preferences.getInt(PrefKeys.HEADER_SCROLL_X, 0);

						FinanceListManager.this.headerScroll.scrollTo(position, 0);
					}
				});
		// The tab count comes from whichever list kind the config selects. If none applies, the
		// strip is hidden and the count stays 0, so no tabs are built below.
		if (this.configBundle.getBoolean("Custom", false)) {
			this.columnsPerPage = this.customListIds.length;
		} else if (this.configBundle.getBoolean("Internation", false)) {
			this.columnsPerPage = this.internationalTabNames.length;
		} else if (this.configBundle.getBoolean("Hot", false)) {
			// The hot sub-codes and sub-names come from two comma lists and are indexed together.
			// The names list must be at least as long as the codes list.
			this.hotSubCodes = this.stringProperties.getProperty("HOT_SUB_Code").split(",");
			this.hotSubNames = this.stringProperties.getProperty("HOT_SUB_Name").split(",");
			this.columnsPerPage = this.hotSubCodes.length;
		} else {
			this.headerScroll.setVisibility(View.GONE);
		}

		// International tabs are fixed at a third of the screen width each, with an underline
		// marking the selected tab. Other kinds use wrap-content tabs with a 10 dp left margin.
		if (this.configBundle.getBoolean("Internation", false)) {
			for (int i11 = 0; i11 < this.columnsPerPage; i11++) {
				LinearLayout customLayout = (LinearLayout) this.headerView
						.findViewById(R.id.finance_list_manager_header_group2);

				customLayout.setPadding(0, 5, 0, 0);

				RelativeLayout relativeLayout2 = new RelativeLayout(this.activity);

				relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
				RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F),
						(int) DisplayUtil.dpToPx(this.activity, 40));

				// Rule 12 is ALIGN_PARENT_BOTTOM, which pins the tab text to the bottom of its
				// cell.
				headParams.addRule(12);
				TextView customTextView2 = new TextView(this.activity);

				customTextView2.setTextSize(0, (int) DisplayUtil.dpToPx(this.activity, 18));
				customTextView2.setGravity(17);
				customTextView2.setHeight((int) DisplayUtil.dpToPx(this.activity, 18));
				customTextView2.setWidth((int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F));
				// The view id is the tab index, and click handlers pass it straight to selectTab.
				// The ids must therefore stay 0 to columnsPerPage - 1.
				customTextView2.setId(i11);
				customTextView2.setTag("tabindex1" + i11);

				customTextView2.setTextColor(SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
				customTextView2.setBackgroundColor(-14867931);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F),
						(int) DisplayUtil.dpToPx(this.activity, 40));

				if (this.configBundle.getBoolean("Custom", false)) {
					// A custom tab shows its saved name plus an item count out of 30. The names
					// list must have an entry for every custom id.
					customTextView2.setText(
							this.savedState.getString(this.customListIds[i11]) + "("
									+ String.valueOf(ResourceStringStore
											.getItemCount((String) names.get(i11)))
									+ "/30)");
				} else if (this.configBundle.getBoolean("Hot", false)) {
					customTextView2.setText(this.hotSubNames[i11]);
				} else {
					customTextView2.setText(this.internationalTabNames[i11]);
				}
				// Highlight the tab while it is pressed.
				customTextView2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Actions 0, 1, 3 and 4 are DOWN, UP, CANCEL and OUTSIDE. Returning false
						// lets the click still fire.
						if (event.getAction() == 0) {
							v.setBackgroundColor(1714664933);
							return false;
						}
						if ((event.getAction() == 1) || (event.getAction() == 3) ||
								(event.getAction() == 4)) {

							v.setBackgroundColor(-14867931);
						}
						return false;
					}
				});
				customTextView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FinanceListManager.this.closeDrawer();
						FinanceListManager.this.selectTab(v
								.getId());
					}
				});
				RelativeLayout.LayoutParams headerParamsTabUnderline = new RelativeLayout.LayoutParams(
						(int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F),
						(int) DisplayUtil.dpToPx(this.activity, 2));

				headerParamsTabUnderline.addRule(12);
				View tabUnderline = new View(this.activity);

				tabUnderline.setBackgroundColor(
						SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
				tabUnderline.setTag("tabindex2" + i11);
				// Only the tab at tabIndex shows its underline; the others stay INVISIBLE so the
				// layout keeps their space.
				if (this.tabIndex == i11) {
					tabUnderline.setVisibility(0);
					customTextView2.setTextColor(-16667653);
				} else {
					tabUnderline.setVisibility(4);
					customTextView2.setTextColor(this.textColor);
				}
				relativeLayout2.addView(customTextView2, headParams);
				relativeLayout2.addView(tabUnderline, headerParamsTabUnderline);

				customLayout.addView(relativeLayout2, params);
			}
		} else {
			for (int i10 = 0; i10 < this.columnsPerPage; i10++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,
						(int) DisplayUtil.dpToPx(this.activity, 36));

				params.leftMargin = ((int) DisplayUtil.dpToPx(this.activity, 10));
				this.customContainer = ((LinearLayout) this.headerView
						.findViewById(R.id.finance_list_manager_header_group2));
				TextView customTextView = new TextView(this.activity);

				customTextView.setSingleLine(true);
				customTextView.setTextSize(0, (int) DisplayUtil.dpToPx(this.activity, 14));

				customTextView.setGravity(17);
				customTextView.setId(i10);
				customTextView.setTag("Custom" + i10);
				customTextView.setTextColor(
						SkinUtility.getColor(ThemeColor.NORMAL_TEXT));
				customTextView.setClickable(true);

				// In custom mode the tab that matches groupId is highlighted, and its index is
				// kept in childCount.
				if ((this.configBundle.getBoolean("Custom", false)) &&
						(this.groupId.equals(this.customListIds[i10]))) {

					customTextView.setTextColor(SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
					this.childCount = i10;
				}
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2,
						(int) DisplayUtil.dpToPx(this.activity, 48));

				if (this.configBundle.getBoolean("Custom", false)) {

					customTextView.setText(this.savedState.getString(this.customListIds[i10]) + "("
							+ String.valueOf(ResourceStringStore.getItemCount((String) names.get(i10)))
							+ "/30)");
					// This is an estimate of the strip width: each character is counted as 14 dp.
					this.customTextWidth += customTextView.getText().length()
							* (int) DisplayUtil.dpToPx(this.activity, 14);
				} else if (this.configBundle.getBoolean("Hot", false)) {
					customTextView.setText(this.hotSubNames[i10]);
				} else {
					customTextView.setText(this.internationalTabNames[i10]);
				}
				customTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FinanceListManager.this.closeDrawer();
						// Every tab is reset to normal colour before the tapped one is
						// highlighted. This relies on ids 0 to columnsPerPage - 1 all existing in
						// customContainer.
						for (int k = 0; k < FinanceListManager.this.columnsPerPage; k++) {
							((TextView) FinanceListManager.this.customContainer
									.findViewById(k))
									.setTextColor(
											SkinUtility.getColor(ThemeColor.NORMAL_TEXT));
						}
						((TextView) v)
								.setTextColor(
										SkinUtility.getColor(ThemeColor.HIGHLIGHT_TEXT));
						FinanceListManager.this.selectTab(v.getId());
					}
				});
				// Only the last tab gets a 10 dp right margin, so the strip has even padding at
				// both ends.
				if (i10 == this.columnsPerPage - 1) {
					params.rightMargin = ((int) DisplayUtil.dpToPx(this.activity, 10));
					this.customContainer.addView(customTextView, params);
				} else {
					this.customContainer.addView(customTextView, params);
				}
			}
		}
	}

	private void setupListView() {
		if (this.refreshLayout == null) {
			// The scroller is created once and shared between the title row and every toggle
			// handler. Replacing it would stop the running animations from reaching the title.
			this.refreshLayout = ScrollerCompat.create(this.activity);
		}
		FinanceRowLayout mainRow = (FinanceRowLayout) this.headerView
				.findViewById(R.id.finance_list_manager_main_title);

		mainRow.setScroller(this.refreshLayout);
		mainRow.setIsV3Version(true);
		mainRow.setIsTitle(true);
		mainRow.updateHeight();

		LinearLayout.LayoutParams columnNameParams = (LinearLayout.LayoutParams) this.headerView
				.findViewById(R.id.title_column_name_layout).getLayoutParams();

		columnNameParams.width = this.columnWidth2;
		columnNameParams.height = ((int) DisplayUtil.dpToPx(this.activity,
				getResources().getInteger(R.integer.title_height)));

		this.arrowUp = ((ImageView) this.headerView
				.findViewById(R.id.title_column_description_arrow));
		this.arrowUp.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams arrowUpParams = (RelativeLayout.LayoutParams) this.arrowUp.getLayoutParams();

		// Both arrows are sized to a third of the list title height, converted from dp to pixels.
		arrowUpParams.height = ((int) DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);
		arrowUpParams.width = ((int) DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);

		this.codeText = ((TextView) this.headerView
				.findViewById(R.id.title_column_description));
		this.codeText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FinanceListManager.this.showColumnMenu();
				return true;
			}
		});
		this.codeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hideErrors toggles the column-name panel. When it is true, the scroller runs
				// back from 3/4 of the screen width to 0 over 1500 ms; when false, it runs forward
				// by that amount. On a 1080 px screen that is 810 px. The arrow views must swap in
				// step with the scroll.
				FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
				if (FinanceListManager.this.hideErrors) {
					FinanceListManager.this.arrowUp.setVisibility(View.VISIBLE);
					FinanceListManager.this.arrowDown.setVisibility(View.GONE);
					FinanceListManager.this.refreshLayout.startScroll(
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F), 0,
							-(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				} else {
					FinanceListManager.this.arrowUp.setVisibility(View.GONE);
					FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);
					FinanceListManager.this.refreshLayout.startScroll(0, 0,
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				}
				// From API 17 on, the whole list is invalidated. Older devices redraw each row
				// layout one by one so the scroller offset is picked up.
				if (DeviceConfig.sdkVersion >= 17) {
					FinanceListManager.this.listView.invalidateViews();
				} else {
					for (int i = FinanceListManager.this.listView.getFirstVisiblePosition(); i < FinanceListManager.this.listView
							.getChildCount(); i++) {
						RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
								.getChildAt(i);

						layout.findViewById(R.id.finance_list_item_row_layout)
								.invalidate();
					}
				}
			}
		});
		this.arrowDown = ((ImageView) this.headerView
				.findViewById(R.id.title_column_name_arrow));
		this.columnNameView = ((TextView) this.headerView
				.findViewById(R.id.title_column_name));
		this.arrowDown.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams arrowDownParams = (RelativeLayout.LayoutParams) this.arrowDown.getLayoutParams();

		arrowDownParams.width = ((int) DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);
		arrowDownParams.height = ((int) DisplayUtil.dpToPx(this.activity, getResources().getInteger(R.integer.list_title_height)) / 3);

		this.columnNameView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FinanceListManager.this.showColumnMenu();
				return true;
			}
		});
		this.columnNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as on the code title: both header titles and the list's onToggle
				// must keep hideErrors, the arrows and the scroll direction in step.
				FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
				if (FinanceListManager.this.hideErrors) {
					FinanceListManager.this.arrowUp.setVisibility(View.VISIBLE);
					FinanceListManager.this.arrowDown.setVisibility(View.GONE);
					FinanceListManager.this.refreshLayout.startScroll(
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F), 0,
							-(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				} else {
					FinanceListManager.this.arrowUp.setVisibility(View.GONE);
					FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);

					FinanceListManager.this.refreshLayout.startScroll(0, 0,
							(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
							0, 1500);
				}
				if (DeviceConfig.sdkVersion >= 17) {
					FinanceListManager.this.listView.invalidateViews();
				} else {
					for (int i = FinanceListManager.this.listView.getFirstVisiblePosition(); i < FinanceListManager.this.listView
							.getChildCount(); i++) {
						RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
								.getChildAt(i);

						layout.findViewById(R.id.finance_list_item_row_layout)
								.invalidate();
					}
				}
			}
		});
		// The arrows start out matching the saved hideErrors state, because the click handlers
		// only flip them.
		if (this.hideErrors) {
			this.arrowUp.setVisibility(View.VISIBLE);
			this.arrowDown.setVisibility(View.GONE);
		} else {
			this.arrowUp.setVisibility(View.GONE);
			this.arrowDown.setVisibility(View.VISIBLE);
		}
		this.dataLayout = ((FinanceDataLayout) this.headerView
				.findViewById(R.id.title_column_data));

		// The data title spans three columns of columnWidth2, matching the release test in
		// onRelease.
		this.dataLayout.getLayoutParams().width = (this.columnWidth2 * 3);
		this.dataLayout.setIsTitle(true);
		this.dataLayout.updateHeight();

		this.listView = ((FinanceListExpanableListView) this.headerView
				.findViewById(R.id.expanablelistview));

		this.listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) this.headerLayout
				.getLayoutParams());

		this.listView.setColumnNameWidth(this.columnWidth2);

		this.listView.init(this.activity,
				new FinanceListExpanableListView.ScrollListener() {

					@Override
					public void onLayoutChange(int left, int top, int right,
							int bottom, int originLeft, int originTop, int originRight,
							int originBottom, int deltaX, int deltaY) {
					}

					@Override
					public void onToggle() {
						FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
						if (FinanceListManager.this.hideErrors) {
							FinanceListManager.this.arrowUp.setVisibility(View.VISIBLE);
							FinanceListManager.this.arrowDown.setVisibility(View.GONE);
							FinanceListManager.this.refreshLayout.startScroll(
									(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0,
									-(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0, 1500);
						} else {
							FinanceListManager.this.arrowUp.setVisibility(View.GONE);
							FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);

							FinanceListManager.this.refreshLayout.startScroll(
									0,
									0,
									(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0, 1500);
						}
						if (DeviceConfig.sdkVersion >= 17) {
							FinanceListManager.this.listView.invalidateViews();
						} else {
							for (int i = FinanceListManager.this.listView.getFirstVisiblePosition(); i < FinanceListManager.this.listView
									.getChildCount(); i++) {
								RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
										.getChildAt(i);

								layout.findViewById(R.id.finance_list_item_row_layout)
										.invalidate();
							}
						}
					}

					@Override
					public void onRelease(float cx, float cy) {
						FinanceListManager.this.flagR2 = false;
						// flagR2 records whether the release landed inside the three data columns.
						// columnWidth2 * 3 is the same width given to dataLayout.
						if (cx < FinanceListManager.this.columnWidth2 * 3) {
							FinanceListManager.this.flagR2 = true;
						}
						FinanceListManager.this.isExpanded = false;
						FinanceListManager.this.dataLayout.invalidate();
						for (int i = 0; i < FinanceListManager.this.listView
								.getChildCount(); i++) {
							RelativeLayout layout = (RelativeLayout) FinanceListManager.this.listView
									.getChildAt(i);
							// Only rows that contain right_data2 are redrawn. Rows without it are
							// skipped, so findViewById does not return null here.
							if (layout.findViewById(R.id.right_data2) != null) {
								((RelativeLayout) FinanceListManager.this.listView
										.getChildAt(i))
										.findViewById(R.id.right_data2)
										.invalidate();
							}
						}
						// The list's name-touch mode follows the current hideErrors toggle, which
						// click, toggle and collapse all flip.
						FinanceListManager.this.listView
								.setIsTouchName(FinanceListManager.this.hideErrors);
					}

					@Override
					public void onPullProgress(int distance, String lastUpdate) {
						// While a refresh is running (isExpanded is set by onRefreshStart), pull
						// progress must not resize the header. Otherwise it would shrink the
						// header away from the height the refresh fixed.
						if (FinanceListManager.this.isExpanded) {
							return;
						}
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FinanceListManager.this.headerLayout
								.getLayoutParams();

						// The header height and bottom margin move together by the pull distance;
						// a positive distance shrinks the header. For example, a margin of 60 and
						// a distance of -20 give 80 for both. The clamp below keeps both in the
						// range 0 to columnWidth.
						params.height = (params.bottomMargin - distance);
						params.bottomMargin = (params.bottomMargin - distance);

						// The header text is chosen from the margin before the clamp below runs.
						// An overshoot past columnWidth still shows the last-update text, and a
						// value at or below zero hides the header.
						updatePullDownHeader(lastUpdate);
						// columnWidth is also passed to setMaxPullDownDistance, so the header can
						// never grow taller than the list allows the pull to go.
						if (params.bottomMargin > FinanceListManager.this.columnWidth) {
							params.height = FinanceListManager.this.columnWidth;
							params.bottomMargin = FinanceListManager.this.columnWidth;
						} else if (params.bottomMargin <= 0) {
							params.height = 0;
							params.bottomMargin = 0;
						}
					}

					private void updatePullDownHeader(String lastUpdate) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FinanceListManager.this.headerLayout
								.getLayoutParams();
						if (params.bottomMargin > FinanceListManager.this.endIndex) {
							FinanceListManager.this.headerLayout
									.setVisibility(View.VISIBLE);
							((ProgressBar) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_progressbar))
											.setVisibility(View.GONE);

							((TextView) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_text))
											.setText(lastUpdate);
						} else if (params.bottomMargin <= 0) {
							FinanceListManager.this.headerLayout
									.setVisibility(View.GONE);
							((ProgressBar) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_progressbar))
											.setVisibility(View.GONE);

							((TextView) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_text))
											.setText("");
						} else {
							FinanceListManager.this.headerLayout
									.setVisibility(View.VISIBLE);
							((ProgressBar) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_progressbar))
											.setVisibility(View.GONE);

							((TextView) FinanceListManager.this.headerLayout
									.findViewById(
											R.id.finance_list_maamger_header_text))
											.setText(lastUpdate);
						}
					}

					@Override
					public void onPullEnd(float ex, float ey) {
						// A negative lastTouchedId means no row is tracked, so the drawer is not
						// opened.
						if (FinanceListManager.this.lastTouchedId < 0) {
							return;
						}
						// drawerOpenPending is set only by a negative overscroll. A pull that ends
						// without one leaves every drawer closed.
						if (FinanceListManager.this.drawerOpenPending) {
							MultipleOrientationSlidingDrawer drawer = null;
							if (FinanceListManager.this.listView != null) {
								View child = FinanceListManager.this.listView
										.findViewById(FinanceListManager.this.lastTouchedId);
								if ((child != null) &&
										(((RelativeLayout) child)
												.findViewById(R.id.finance_drawer) != null)) {
									drawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) child)
											.findViewById(R.id.finance_drawer);
								}
								// The drawer opens only when the row's stock item has no error.
								// The row's view id doubles as its group position in the adapter.
								if ((drawer != null) && (((STKItem) FinanceListManager.this.adapter
										.getGroup(FinanceListManager.this.lastTouchedId))
										.error == null)) {
									FinanceListManager.this.drawer = drawer;
									FinanceListManager.this.lastPosition = FinanceListManager.this.lastTouchedId;
									if (!FinanceListManager.this.drawer.isOpened()) {
										FinanceListManager.this.drawer.open();
									}
									// The list's touch lock is released only after a drawer is
									// taken, so the list does not swallow the drawer's own
									// gestures.
									FinanceListManager.this.listView.setUnlockTouch(true);
								}
							}
							// The flag is cleared even when no drawer is found, so one overscroll
							// opens at most one drawer.
							FinanceListManager.this.drawerOpenPending = false;
						}
					}

					@Override
					public void onOverScroll(int amount) {
						if (amount < 0) {
							FinanceListManager.this.drawerOpenPending = true;
						}
					}

					@Override
					public void onCollapse() {
						// A collapse always ends in the arrow-down state and scrolls forward,
						// whatever hideErrors held before. The flip therefore only stays
						// consistent if collapse arrives while hideErrors is true.
						FinanceListManager.this.hideErrors = (!FinanceListManager.this.hideErrors);
						{
							FinanceListManager.this.arrowUp.setVisibility(View.GONE);
							FinanceListManager.this.arrowDown.setVisibility(View.VISIBLE);
							FinanceListManager.this.refreshLayout.startScroll(
									0,
									0,
									(int) (DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F),
									0, 1500);
							if (DeviceConfig.sdkVersion >= 17) {
								FinanceListManager.this.listView.invalidateViews();
							}
						}
					}

					@Override
					public void onRefreshStart(int height, String lastUpdate) {
						// isExpanded stays true until onRelease clears it, which blocks
						// onPullProgress from resizing the header during the refresh.
						FinanceListManager.this.isExpanded = true;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FinanceListManager.this.headerLayout
								.getLayoutParams();

						params.height = height;
						params.bottomMargin = height;
						((ProgressBar) FinanceListManager.this.headerLayout
								.findViewById(
										R.id.finance_list_maamger_header_progressbar))
										.setVisibility(View.VISIBLE);

						((TextView) FinanceListManager.this.headerLayout
								.findViewById(
										R.id.finance_list_maamger_header_text))
										.setText(lastUpdate);

						// Message 7 is posted 3000 ms after the refresh starts, and onRefreshDone
						// posts message 8. The handler owns what happens next, so these codes must
						// match its cases.
						FinanceListManager.this.uiHandler.sendEmptyMessageDelayed(7, 3000L);
					}

					@Override
					public void onRefreshDone() {
						FinanceListManager.this.uiHandler.sendEmptyMessage(8);
					}

				});
		// The pull limit is the same columnWidth that onPullProgress clamps the header to.
		this.listView.setMaxPullDownDistance(this.columnWidth);

		this.listView.setPullDownEnable(this.pullDownEnabled);

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// State 0 is SCROLL_STATE_IDLE, so columnIndex only records the first visible
				// position once scrolling stops.
				if (arg1 == 0) {
					FinanceListManager.this.columnIndex = FinanceListManager.this.listView.getFirstVisiblePosition();
				}
				if (FinanceListManager.this.listView != null) {
					View v = FinanceListManager.this.listView.getChildAt(0);
					// The top offset of the first child is kept with columnIndex so the scroll
					// position can be restored exactly. With an empty list it is 0.
					FinanceListManager.this.restoreChild = ((v == null) ? 0 : v.getTop());
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		this.listView.setGroupIndicator(null);

		this.listView.setCacheColorHint(0);

		this.listView.setOnGroupExpandListener(null);

		this.listView.setDivider(null);

		// Message 10 is posted only after the list and all its listeners are set up, so the
		// handler sees a ready list.
		this.uiHandler.sendEmptyMessage(10);
	}

	/**
	 * The alert is sent as an EventManager function event, with the stock item wrapped in the
	 * nested "Config" bundle under "stkItem".
	 */
	private void sendAlertNotification(STKItem item) {
		Bundle eventBundle = new Bundle();

		eventBundle.putString("FunctionType", "EventManager");
		eventBundle.putString("FunctionEvent", "AlertNotification");

		Bundle bundle = new Bundle();

		bundle.putParcelable("stkItem", item);

		eventBundle.putBundle("Config", bundle);

		this.functionHost.sendFunctionEvent(eventBundle);
	}
}
