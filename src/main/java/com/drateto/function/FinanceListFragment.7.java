package com.drateto.function;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.FinanceListExpanableListView;
import ui.fingerprint.FingerprintHelper;
import app.navigation.BehaviorUtility;
import app.net.NetworkManager;
import theme.ThemeColor;
import trade.OrderManager;
import app.plugin.StatusQuery;

import java.util.ArrayList;

/**
 * Quote list screen for stock groups and international lists. The action bar layout and its
 * buttons depend on configBundle flags ("Custom", "Hot", "Internation") and on the isFirstLoad,
 * crossExchangeSwitch, hasCustomList and hasShowList fields, so those must be set before
 * setupActionBar runs.
 */
public class FinanceListFragment extends BaseStockFragment implements StatusQuery {

	private String groupId;
	private String[] customKeysGroup;
	private FinanceListExpanableListView listView;
	private Bundle groupNames;
	private Bundle arguments;
	private String currentGroupKey;
	private Bundle mPosition;
	private String lastCode;
	private String[] customKeys;
	private String[] customInternationalCodes;
	private String[] codeList;
	private String[] originalCustomKeys;
	private String[] columnKeys2;
	private ArrayList<STKItem> displayItems;
	private View headerView;
	private View actionBarView;
	private TextView titleView;
	private ArrayList<STKItem> customItems;
	private Bundle mPositionTW;
	private int groupOffset;
	private boolean dataReady2;
	private boolean pullDownEnabled;
	private int savedFirstPosition;
	private int savedTopOffset;
	private int scrollXPos;
	private boolean isDragging;
	private boolean crossExchangeFlag;
	private int lastRequestId;
	private boolean dataReady;
	private TextView[] groupCountViews;
	private boolean checkPending;
	private boolean headerExpanded;
	private boolean crossExchangeSwitch;
	private boolean isFirstLoad;
	private boolean hasCustomList;
	private boolean hasShowList;
	private boolean editMode;
	private int columnWidth;
	private int count;
	private int colIndex;
	private int gridOffset;
	private int pageIndex;
	private String accumulatedText;
	private boolean eventFlag;
	private boolean isFutures;
	private boolean isOption;
	private boolean isCodeDisplay;
	private boolean hasFilter;
	private boolean isHKQuote;
	private String internationalGroupCode;
	private int groupIndex;
	private Handler handler;
	private Handler backgroundHandler;

	/**
	 * Builds the action bar for the current mode. Every action button starts disabled and is
	 * enabled later by enableActionButtons, so taps made before the list is ready do nothing. The
	 * branches differ mainly in which button ids are shown and which cache keys the edit screen
	 * reads.
	 */
	private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
		getActionBar().G();
		getActionBar().A(true);
		getActionBar().B(false);
		getActionBar().v(null);
		// Custom group mode: the title shows the selected group's name and toggles the group
		// picker in the header.
		if (configBundle.getBoolean("Custom", false)) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			actionBarView.setBackgroundColor(SkinUtility.resolve(ThemeColor.actionBarBackground));

			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			// groupNames and groupId must already be loaded, otherwise the title is set from a
			// null lookup.
			titleView.setText(groupNames.getString(groupId));

			Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
			// The arrow is drawn through setCompoundDrawables, which needs explicit bounds; here
			// the bounds are a 16dp square.
			rightArrow.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));

			titleView.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5));
			titleView.setCompoundDrawables(null, null, rightArrow, null);
			titleView.setTextColor(Color.WHITE);

			actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
			actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
			actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
			actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchListMode();
				}
			});

			((Button) actionBarView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
			((Button) actionBarView.findViewById(ViewIds.right)).setVisibility(View.VISIBLE);
			((Button) actionBarView.findViewById(ViewIds.right)).setEnabled(false);

			((Button) actionBarView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// editMode is cleared before opening the editor, so a second tap does nothing
					// until something sets editMode back to true.
					if (editMode) {
						editMode = false;
						Bundle intents = new Bundle();
						intents.putString("FunctionType", "EventManager");
						intents.putString("FunctionEvent", "FinanceListEditManager");
						Bundle config = new Bundle();
						config.putString("Gid", groupId);
						config.putString("GroupName", groupNames.getString(groupId));
						config.putStringArray("GroupItemCode", customKeys);
						// Passes the per-code STKItem bundle built in loadGroupItems, keyed by
						// item code.
						config.putParcelable("GroupItemData", arguments);
						intents.putBundle("Config", config);
						functionHost.doFunctionEvent(intents);
					}
				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();

					// The flag is flipped before the UI is updated, so the branch below always
					// reflects the new state. The up arrow and blue text mean the header group is
					// visible.
					headerExpanded = !headerExpanded; // 設定是否展開
					if (headerExpanded) {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
						rightArrow.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(0xff00aeff);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

					} else {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
						rightArrow.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(Color.WHITE);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
					}
				}
			});

			titleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On press this gives the opposite colour as touch feedback. Returning false
					// lets the click listener still receive the event and apply the final colour.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (headerExpanded) {
							((TextView) v).setTextColor(Color.WHITE);
						} else {
							((TextView) v).setTextColor(0xff00aeff);
						}
					}
					return false;
				}
			});

		} else if (configBundle.getBoolean("Hot", false)) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			actionBarView.setBackgroundColor(SkinUtility.resolve(ThemeColor.actionBarBackground));

			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			titleView.setText(configBundle.getString("FunctionName"));

			titleView.setTextColor(Color.WHITE);
			Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
			rightArrow.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));

			titleView.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5));
			titleView.setCompoundDrawables(null, null, rightArrow, null);

			actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
			actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
			actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
			actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchListMode();
				}
			});

			((Button) actionBarView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
			((Button) actionBarView.findViewById(ViewIds.right)).setVisibility(View.INVISIBLE);
			((Button) actionBarView.findViewById(ViewIds.right)).setEnabled(false);
			((Button) actionBarView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editMode) {
						editMode = false;
						Bundle intents = new Bundle();
						intents.putString("FunctionType", "EventManager");
						intents.putString("FunctionEvent", "FinanceListEditManager");
						Bundle config = new Bundle();

						config.putString("Gid", groupId);
						config.putString("GroupName", groupNames.getString(groupId));
						config.putStringArray("GroupItemCode", customKeys);
						config.putParcelable("GroupItemData", arguments);

						intents.putBundle("Config", config);
						functionHost.doFunctionEvent(intents);
					}
				}
			});

			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();

					headerExpanded = !headerExpanded; // 設定是否展開
					if (headerExpanded) {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
						rightArrow.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(0xff00aeff);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

					} else {
						Drawable rightArrow = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
						rightArrow.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 16), (int) DisplayUtil.dpToPx(activity, 16));

						titleView.setCompoundDrawables(null, null, rightArrow, null);
						titleView.setTextColor(Color.WHITE);

						headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
					}

				}
			});
			titleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (headerExpanded) {
							((TextView) v).setTextColor(Color.WHITE);
						} else {
							((TextView) v).setTextColor(0xff00aeff);
						}
					}
					return false;
				}
			});

		} else {

			// The long-button layout is used only when the cross-exchange button will be added.
			// The other two branches inflate the same layout.
			if (isFirstLoad && crossExchangeSwitch) {
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
			} else if (hasCustomList || hasShowList) {
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			} else {
				actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			}
			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			// In this mode the header group is always shown; it is not toggled by the title.
			headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

			if (configBundle.getBoolean("Internation", false)) {
				titleView.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE"));
			} else {
				titleView.setText(configBundle.getString("FunctionName"));
			}

			Button btnRight = (Button) actionBarView.findViewById(ViewIds.right);

			// On first load the right-hand slot moves to right_two, so btnRight refers to
			// right_two from here on, while the plain right button is either hidden or reused
			// below for cross exchange.
			if (isFirstLoad) {
				btnRight.setVisibility(View.GONE);
				btnRight = (Button) actionBarView.findViewById(ViewIds.right_two);
				btnRight.setVisibility(View.VISIBLE);
			}

			if (isFirstLoad) {
				if (crossExchangeSwitch) {

					// This picks up the right button again, even though it was just set to GONE
					// above, and makes it visible for the cross-exchange entry.
					Button btnRightFour = (Button) actionBarView.findViewById(ViewIds.right);

					btnRightFour.setVisibility(View.VISIBLE);
					btnRightFour.setEnabled(false);
					btnRightFour.setBackgroundResource(SkinUtility.resolve(ThemeColor.longButtonBackground));
					// The second argument is the fallback label used when the layout property is
					// missing.
					btnRightFour.setText(layoutProperties.getProperty("CrossExchangeFragment", "\u4ea4\u53c9\u532f\u7387"));

					btnRightFour.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							crossExchangeFlag = false;
							Bundle intents = new Bundle();
							intents.putString("FunctionType", "EventManager");
							intents.putString("FunctionEvent", "CrossExchangeV2");
							Bundle config = new Bundle();
							config.putParcelableArrayList("ItemSet", displayItems);
							config.putString("MarketType", configBundle.getString("MarketType"));
							config.putString("FunctionName", configBundle.getString("FunctionName"));
							config.putString("InternationalGroupCode", internationalGroupCode);
							intents.putBundle("Config", config);
							functionHost.doFunctionEvent(intents);
						}
					});

				}

				btnRight.setBackgroundResource(DrawableRes.btn_actionbar_setting);
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setEnabled(false);
				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						crossExchangeFlag = false;
						// Each list mode reads its own pair of cache keys: the suffixed keys here,
						// the unsuffixed keys for hasCustomList, and the 0504 keys for
						// hasShowList. split(",") on the stored value fails if the key is absent
						// and getString returns null.
						String customValue = SqliteCacheUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
						customInternationalCodes = customValue.split(",");

						String logoValue = SqliteCacheUtil.getString(activity, "SHOWINTERNATIONLIST0501");
						codeList = logoValue.split(",");

						Bundle intents = new Bundle();
						intents.putString("FunctionType", "EventManager");
						intents.putString("FunctionEvent", "InternationalListEditManager");
						Bundle config = new Bundle();
						config.putStringArray("OrignalInternationalName", customInternationalCodes);
						config.putStringArray("ShowInternationalName", codeList);
						config.putString("InternationalGroupCode", internationalGroupCode);
						intents.putBundle("Config", config);
						functionHost.doFunctionEvent(intents);
					}
				});

				// With isFirstLoad the list-mode switch moves to right_three, because right_two
				// already holds the settings button.
				actionBarView.findViewById(ViewIds.right_three).setBackgroundResource(DrawableRes.icon_mutiple_quote);
				actionBarView.findViewById(ViewIds.right_three).setVisibility(View.VISIBLE);
				actionBarView.findViewById(ViewIds.right_three).setEnabled(false);
				actionBarView.findViewById(ViewIds.right_three).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchListMode();
					}
				});

			} else {
				if (hasCustomList) {
					btnRight.setBackgroundResource(DrawableRes.btn_actionbar_setting);
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setEnabled(false);

					btnRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							crossExchangeFlag = false;
							String customValue = SqliteCacheUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
							customInternationalCodes = customValue.split(",");

							String logoValue = SqliteCacheUtil.getString(activity, "SHOWINTERNATIONLIST");
							codeList = logoValue.split(",");

							Bundle intents = new Bundle();
							intents.putString("FunctionType", "EventManager");
							intents.putString("FunctionEvent", "InternationalListEditManager");
							Bundle config = new Bundle();
							config.putStringArray("OrignalInternationalName", customInternationalCodes);
							config.putStringArray("ShowInternationalName", codeList);
							config.putString("InternationalGroupCode", internationalGroupCode);
							intents.putBundle("Config", config);
							functionHost.doFunctionEvent(intents);

						}
					});

					actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
					actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
					actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
					actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switchListMode();
						}
					});

				} else {

					if (hasShowList) {
						btnRight.setBackgroundResource(DrawableRes.btn_actionbar_setting);
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setEnabled(false);

						btnRight.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								crossExchangeFlag = false;
								String customValue = SqliteCacheUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
								customInternationalCodes = customValue.split(",");

								String logoValue = SqliteCacheUtil.getString(activity, "SHOWINTERNATIONLIST0504");
								codeList = logoValue.split(",");

								Bundle intents = new Bundle();
								intents.putString("FunctionType", "EventManager");
								intents.putString("FunctionEvent", "InternationalListEditManager");
								Bundle config = new Bundle();
								config.putStringArray("OrignalInternationalName", customInternationalCodes);
								config.putStringArray("ShowInternationalName", codeList);
								config.putString("InternationalGroupCode", internationalGroupCode);
								intents.putBundle("Config", config);
								functionHost.doFunctionEvent(intents);

							}
						});

						actionBarView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_mutiple_quote);
						actionBarView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
						actionBarView.findViewById(ViewIds.right_two).setEnabled(false);
						actionBarView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switchListMode();
							}
						});

					} else {
						// With no custom or show list, the single right button only switches the
						// list mode.
						btnRight.setBackgroundResource(DrawableRes.icon_mutiple_quote);
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setEnabled(false);
						btnRight.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switchListMode();
							}
						});
					}
				}
			}

		}

		// Installs the finished view, so actionBarView must not be null at this point in any
		// branch.
		getActionBar().w(actionBarView);
	}

	/**
	 * Loads the current group's item codes and display names into arguments (code to STKItem) and
	 * mPosition (code to list index).
	 */
	private void loadGroupItems() {
		groupId = SqliteCacheUtil.getString(activity, "GID_" + CommonInfo.productId + "_" + CommonInfo.userId);

		BehaviorUtility.getInstance().addSimpleEvent("FinanceListManagerB", "grp_id", groupId);
		// groupId is expected to be a 1-based number, so group "1" gives index 0. A non-numeric or
		// null id throws here.
		groupIndex = Integer.valueOf(groupId) - 1;

		if (resourceStringStore.load(activity) != null) {
			originalCustomKeys = customKeys = resourceStringStore.getGroupData(activity).getStringArray(groupId);
		} else {
			customKeys = null;
			originalCustomKeys = null;
		}

		// The existing bundle is reused only when there are no keys; otherwise a new Bundle is
		// always allocated.
		if (customKeys == null && arguments != null) {
			arguments.clear();
		} else {
			arguments = new Bundle();
		}
		if (mPosition != null) {
			mPosition.clear();
		} else {
			mPosition = new Bundle();
		}

		if (customKeys != null) {

			STKItem data = null;
			String[] columnValue = nameCache.getNames(activity, groupId);
			String[] columnValue2 = nameCache.getSecondNames(activity, groupId);

			for (int i = 0; i < customKeys.length; i++) {
				data = new STKItem();
				data.code = customKeys[i];

				// Pull-down stays enabled once any item needs it; it is never reset to false in
				// this method.
				if (!pullDownEnabled) {
					if (CommonInfo.needsPullDown(data)) {
						pullDownEnabled = true;
					}
				}

				if (listView != null) {
					listView.setPullDownEnable(pullDownEnabled);
				}

				if (null == columnValue) {
					data.name = customKeys[i];
				} else {
					// The name arrays can be shorter than customKeys. On the first out-of-range
					// index, columnValue is nulled, so every later item falls back to its code as
					// its name.
					try {

						data.name = columnValue[i];
						if (null != columnValue2) {
							data.name2 = AppConfigHelper.buildName2(columnValue[i], columnValue2[i], data);
						}
					} catch (IndexOutOfBoundsException e2) {
						data.name2 = null;
						columnValue = null;
					}
				}

				// Duplicate codes overwrite each other, so the last occurrence wins in both
				// bundles.
				arguments.putParcelable(customKeys[i], data);
				mPosition.putInt(customKeys[i], i);
			}
		}
	}

	/**
	 * Enables whatever action buttons exist in the inflated layout, since different layouts
	 * include different ids.
	 */
	private void enableActionButtons() {
		if (actionBarView.findViewWithTag("BtnRight") != null) {
			actionBarView.findViewWithTag("BtnRight").setEnabled(true);
		}
		if (actionBarView.findViewWithTag("ImgBtnRight") != null) {
			actionBarView.findViewWithTag("ImgBtnRight").setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right) != null) {
			actionBarView.findViewById(ViewIds.right).setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right_two) != null) {
			actionBarView.findViewById(ViewIds.right_two).setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right_two) != null) {
			actionBarView.findViewById(ViewIds.right_two).setEnabled(true);
		}
		if (actionBarView.findViewById(ViewIds.right_three) != null) {
			actionBarView.findViewById(ViewIds.right_three).setEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Schedules message 0 one minute ahead (60 * 1000 ms) only if it is not already queued, so
		// repeated resumes do not stack timers.
		if (!backgroundHandler.hasMessages(0)) {
			checkPending = true;
			backgroundHandler.sendEmptyMessageDelayed(0, 60 * 1000);
		}
		FingerprintHelper.getInstance().setEnabled(true);
		if (configBundle.getBoolean("Custom", false)) {
			requestGroupData();
		} else {
			// Outside Custom mode, a request is sent only when the matching telegram channel is
			// connected. The "E" channel is used when eventFlag is set; otherwise the service type
			// is derived from currentGroupKey.
			if (currentGroupKey != null) {
				if (eventFlag && NetworkManager.getInstance().isConnected("E")) {
					requestGroupData();
				} else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getCodeServiceType(currentGroupKey, true))) {
					requestGroupData();
				}
			}
		}
		if (OrderManager.stockService.isWindowEnabled() && configBundle.getBoolean("Custom", false)) {
			getActionBarWindow();
		}

		// The tip anchors are positional: index 0 is the left action button and index 1 is the
		// header group, and showTips uses that order.
		tipViews = new ArrayList<View>();
		tipViews.add(0, actionBarView.findViewById(ViewIds.left));
		tipViews.add(1, headerView.findViewById(ViewIds.finance_list_manager_header_group));
		showTips("FinanceListManagerV3");
	}

	/**
	 * The saved key names do not all match the field names (for example "total" holds columnWidth
	 * and "totalPage" holds colIndex). Restoring code must use the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArray("ColumnName", columnKeys2);
		outState.putBundle("PositionTW", mPositionTW);
		outState.putBundle("mCustomItemData", arguments);
		outState.putBundle("Position", mPosition);
		// customItems is stored as Serializable; ArrayList itself is Serializable.
		outState.putSerializable("SoundData", customItems);
		outState.putBoolean("isScrollTo", isDragging);
		outState.putInt("scrollYPos", savedFirstPosition);
		outState.putInt("scrollYTop", savedTopOffset);
		outState.putInt("scrollXPos", scrollXPos);

		outState.putBoolean("isTouchName", dataReady2);
		outState.putBoolean("enablePullDown", pullDownEnabled);

		outState.putInt("titleTapCount", lastRequestId);
		outState.putString("titleTag", lastCode);

		outState.putInt("total", columnWidth);
		outState.putInt("count", count);
		outState.putInt("len", gridOffset);
		outState.putInt("startIndex", pageIndex);
		outState.putInt("totalPage", colIndex);

		outState.putBoolean("isUSQuote", isCodeDisplay);
		outState.putBoolean("isCNQuote", hasFilter);
		outState.putBoolean("isHKQuote", isHKQuote);
		outState.putBoolean("isFutures", isFutures);
		outState.putBoolean("isOption", isOption);
	}

}
