/*
 * Builds the stock chart screen's custom action bar and keeps the selected stock in step across
 * it. The bar has a sliding title that swipes to the next or previous stock or opens a popup list
 * of stocks, and a right sliding function menu. Subclasses own the item list, the position and the
 * item table through the abstract getters and setters, and every selection path goes through them.
 * A selection writes the position and the item to the composite bundle for compositeKey, updates
 * the title, may notify the target fragment, and calls the onItemSelected or onItemChanged hook.
 * Menu clicks either open a new window through functionHost, switch pages through the
 * onFrameChanged and onDetailFrameChanged hooks, or pop the back stack. onCreate restores item
 * state and onCreateView builds the views only when hasFullView is set; onDestroyView removes the
 * right menu and onDetach drops the composite data.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.customlist2.ListenerView;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.navigation.BehaviorUtility;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PreferenceKey;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Holds no item state of its own: every read of the current stock goes through getItemList and
 * getItemPosition, so subclasses decide how the list, the position and the table are stored.
 */
public abstract class BaseChartFragment extends BaseStockFragment{

	// 設定商品列表資料
	protected abstract void setItemList(ArrayList<STKItem> item);
	/**
	 * Every selection path calls this before indexing the list, and onCreate and onCreateView call
	 * it with a restored or composite position, so the value must be a valid index whenever the
	 * list is non-null and non-empty.
	 */
	protected abstract void setItemPosition(int position);
	/**
	 * May receive null, because Bundle.getBundle returns null when the saved state or the
	 * composite bundle has no table.
	 */
	protected abstract void restoreItemTable(Bundle table);

	// 取得商品列表資料
	protected abstract ArrayList<STKItem> getItemList();
	/**
	 * Used directly as an index into getItemList() in many places, including the popup highlight
	 * and the menu refresh.
	 */
	protected abstract int getItemPosition();
	/**
	 * onSaveInstanceState stores this only when it is non-null.
	 */
	protected abstract Bundle getItemTable();

	/**
	 * Action bar custom view inflated in onCreateView and set to null in onDestroyView; it anchors
	 * the stock popup, supplies the BtnMenu width for the right menu and is the view used to hide
	 * the keyboard.
	 */
	protected View contentView;
	/**
	 * Stays null unless onCreateView runs with hasFullView set; switchItem and the next and
	 * previous paths check for null, but selectItemAndNotify and itemClickListener call it
	 * directly, so they need the view to exist.
	 */
	protected SlidingView slidingView;
	protected SlidingView secondarySlidingView = null;

	/**
	 * Hidden in onCreateView, but handler case 0 still recolors it and updateTitle writes its
	 * text.
	 */
	protected DratetoTextView titleView;
	/**
	 * Handler case 0 gives it the up-arrow background while the stock popup is shown.
	 */
	protected DratetoActionBarButton bottomButton;
	protected ImageView leftIcon, rightIcon;

	protected boolean initialized = false;
	/**
	 * Defaults to false; unless it is true before onCreateView, no action bar view, popup or right
	 * menu is built, and onKeyDown consumes the back key without doing anything else.
	 */
	protected boolean hasFullView = false;
	/**
	 * notifyFunctionCode sends this to the target fragment only when it is non-null.
	 */
	protected String functionCode = null;
	protected String extraCode = null;

	// 選單相關變數
	protected ListPopupWindow menuPopup;
	/**
	 * Set by the search row click in the right menu; both stock-select listeners dismiss it after
	 * loading the new stock detail.
	 */
	private PopupWindow optionsPopup;
	protected ListView menuListView;
	/**
	 * Created in onCreateView and given fresh data by handler case 0 each time the stock popup
	 * opens.
	 */
	protected StockItemAdapter itemAdapter;
	/**
	 * Created in addRightSlidingMenuView and cleared in onDetach; refreshMenuAdapter and the menu
	 * click handler need it to be non-null.
	 */
	protected FunctionMenuAdapter functionAdapter;
	/**
	 * Maps a function code to its page index in the upper quick-function list. For example, pages
	 * {"RTDiagram","Null","TechniqueDiagram"} give RTDiagram→0 and TechniqueDiagram→2, and the
	 * "Null" slot gets no key.
	 */
	protected Bundle upFrameIndexes;
	/**
	 * Same mapping as upFrameIndexes for the lower quick-function list; both are created in
	 * onCreate before anything writes to them.
	 */
	protected Bundle downFrameIndexes;

	/**
	 * One-shot flag: when true, the next right-menu click leaves the menu open and resets this to
	 * false instead of closing it.
	 */
	protected boolean skipDismiss;
	/**
	 * Kept in a field so the dialog's own item listener can dismiss it.
	 */
	private CustomDialog detailPopup;
	/**
	 * Title text color applied while the stock popup is open.
	 */
	protected int highlightColor = 0xFF0C8BCF;
	private final int modeFirst = 0;
	private final int modeSecond = 1;



	/**
	 * Registers the right menu under the key class simple name + "-" + hashCode; BtnMenu's
	 * showMenu and onDestroyView's removeRightMenu use the same key. It reads BtnMenu's layout
	 * params from contentView, so it must run after contentView is inflated.
	 */
	private void addRightSlidingMenuView() {

		// 設置項目列表資料
		ArrayList<STKItem> itemList = getItemList();
		// Indexed below only when itemList is non-null; the position must be in range for that
		// list.
		int itemPosition = getItemPosition();

		DebugLog.log("SlidingActionBarFragment::setRightSlidingMenuView() == "
				+ "getItemList return null.");

		// The menu takes the screen width minus BtnMenu's width minus 5dp. For example, a 1080px
		// screen, a 180px BtnMenu and 5dp at density 3 (15px) give 885px.
		View slidingView = getMenuView().addRightMenu(
				LayoutRes.sliding_menu_stock_detail, getClass().getSimpleName() + "-" + hashCode());
		slidingView.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity)
				- contentView.findViewWithTag("BtnMenu").getLayoutParams().width
				- DisplayUtil.dipToPx(activity, 5));
		menuListView = (ListView) slidingView.findViewWithTag("ListView");
		menuListView.setContentDescription("MenuListView");
		menuListView.setDivider(activity.getApplication().getResources()
				.getDrawable(DrawableRes.bg_sepa_hori));

		// 設置功能選單內容
		menuListView.setOnItemClickListener(menuItemClickListener);

		// With no item list these stay null and are passed to StockAppUtils as they are.
		String marketType = null;
		String type = null;
		String code = null;
		if (itemList != null) {
			marketType = itemList.get(itemPosition).marketType;
			type = itemList.get(itemPosition).type;
			code = itemList.get(itemPosition).code;
		}

		// The search icon is forced to 16dp square and the search box gets 10dp side and 5dp top
		// and bottom margins, whatever the layout file sets.
		int search_icon = ViewIds.search_icon;
		slidingView.findViewById(search_icon).getLayoutParams().width = (int) DisplayUtil.dipToPx(activity, 16);
		slidingView.findViewById(search_icon).getLayoutParams().height = (int) DisplayUtil.dipToPx(activity, 16);
		int search_layout_2 = ViewIds.search_layout_2;
		((LinearLayout.LayoutParams) slidingView.findViewById(search_layout_2).getLayoutParams())
				.leftMargin = (int) DisplayUtil.dipToPx(activity, 10);
		((LinearLayout.LayoutParams) slidingView.findViewById(search_layout_2).getLayoutParams())
				.topMargin = (int) DisplayUtil.dipToPx(activity, 5);
		((LinearLayout.LayoutParams) slidingView.findViewById(search_layout_2).getLayoutParams())
				.rightMargin = (int) DisplayUtil.dipToPx(activity, 10);
		((LinearLayout.LayoutParams) slidingView.findViewById(search_layout_2).getLayoutParams())
				.bottomMargin = (int) DisplayUtil.dipToPx(activity, 5);
		// Shrinks the SEARCH label to fit the screen width minus 40dp at 14dp in gray.
		DisplayUtil.setTextFitWidth((TextView) slidingView.findViewById(ViewIds.search_text),
				layoutProperties.getProperty("SEARCH"),
				(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dipToPx(activity, 40)),
				DisplayUtil.dipToPx(activity, 14), 0xFF777E81);
		// Tapping search opens the default stock popup with itemEventListener and registers a
		// second listener with ListenerView that performs the same stock reselection.
		slidingView.findViewById(ViewIds.search_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionsPopup = PopupHelper.showDefaultPopup(
								activity, functionHost, configBundle, itemEventListener);

						ListenerView.setListener(new StockSelectListener() {

							@Override
							public boolean checkItem(STKItem stkitem, AlertItemInfo alertItemInfo,
											 int id) {
								return false;
							}

							@Override
							public void onStockSelected(STKItem stkitem, final int position) {
								try {
									// In layout 1 held in landscape the pick is ignored and the
									// popup stays open.
									if (CommonInfo.stockIndex == 1
											&& activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
										return;
									}

									// Pops the current entry first so the stock detail loaded next
									// replaces it instead of stacking on top.
									getFragmentManager().popBackStack();

									// The new stock detail gets a one-item list with position 0,
									// so it starts with only the picked stock.
									Bundle stockDetail = new Bundle();
									stockDetail.putString("FunctionType", "EventManager");
									stockDetail.putString("FunctionEvent", "StockDetail");

									Bundle config = new Bundle();

									ArrayList<STKItem> items = new ArrayList<>();
									items.add(stkitem);
									config.putParcelableArrayList("ItemSet", items);
									config.putInt("ItemPosition", 0);
									stockDetail.putBundle("Config", config);
									functionHost.loadState(stockDetail);

									// Because these come after loadState inside the same try, an
									// exception in any earlier step leaves the popup and the menu
									// open.
									optionsPopup.dismiss();
									getMenuView().closeMenu();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});

		// The adapter's constructor argument fills its codes field with the menu display names,
		// and setNames fills its names field with the function codes that clicks dispatch on. The
		// V1 arrays are used only for layout 1 with useCache.
		if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
			functionAdapter = new FunctionMenuAdapter(
					StockAppUtils.getV1RightMenuNames(activity, marketType, type, code));
			functionAdapter.setFlags(
					StockAppUtils.getV1RightMenuNewWindow(activity, marketType, type, code));
			functionAdapter.setNames(
					StockAppUtils.getV1RightMenuCodes(activity, marketType, type, code));
		} else {
			functionAdapter = new FunctionMenuAdapter(
					StockAppUtils.getRightMenuNames(activity, marketType, type, code));
			functionAdapter.setFlags(StockAppUtils.getRightMenuNewWindow(
					activity, marketType, type, code));
			functionAdapter.setNames(
					StockAppUtils.getRightMenuCodes(activity, marketType, type, code));
		}

		// 當盤中零股關閉時移除盤中零股功能
		if (itemList != null && itemList.get(itemPosition).productStatus != null) {
			// Long.valueOf parses productStatus as a decimal number. "16384" has bit 0x4000 set
			// and keeps OddLot; "0" clears it and removes the row. A non-numeric value throws out
			// of this method.
			if ((Long.valueOf(itemList.get(itemPosition).productStatus) & 0x4000L) == 0) {
				// Matches against the adapter's names field, which holds function codes, so
				// "OddLot" is a code here.
				functionAdapter.removeFunction("OddLot");
			}
		}

		menuListView.setAdapter(functionAdapter);
	}

	/**
	 * Unlike showNextItem, this always refreshes the menu and calls onItemChanged directly, so an
	 * onItemSelected override is not invoked. It needs a non-null list and an in-range position.
	 */
	protected void switchItem(int position) {
		ArrayList<STKItem> items = getItemList();
		setItemPosition(position);

		// Writing the position and the item into the composite bundle lets onCreate and
		// onCreateView restore the same selection later.
		Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);
		compositeBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, position);
		setItemPosition(position);
		STKItem stkItem = items.get(position);
		compositeBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);

		if (slidingView != null) {
			slidingView.setTextName(items.get(position).name);
		}

		// Only layout 2 tells the target fragment, with request code 1004, result 0 and an
		// ItemPosition extra.
		Fragment f = getTargetFragment();

		if (f != null && CommonInfo.stockIndex == 2) {
			Intent i = new Intent();
			i.putExtra("ItemPosition", position);
			f.onActivityResult(1004, 0, i);
		}

		onItemChanged(stkItem);

		// 更新快捷功能列表預設前後頁面指標
		updateFrameIndexes();
		// 更新功能選單項目
		refreshMenuAdapter();
		// Runs last so the keyboard closes after the views have been updated.
		StockAppUtils.hideKeyboard(activity, contentView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Moves forward with wrap-around and does nothing with a null list or fewer than two items.
	 * For example, with 3 items position 2 goes to 0 and position 0 goes to 1.
	 */
	protected void showNextItem() {
		ArrayList<STKItem> items = getItemList();
		int itemPosition = getItemPosition();

		if (!(items == null || items.size() <= 1)) {
			final int newPosition =
					itemPosition == items.size() - 1 ? 0 : itemPosition + 1;

			Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);
			compositeBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, newPosition);
			setItemPosition(newPosition);
			STKItem stkItem = items.get(newPosition);
			compositeBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA,
					items.get(newPosition));

			// The title shows the code when the name is null or marketType is "11", "12" or "13",
			// and shows the name otherwise.
			if (slidingView != null) {
				if (items.get(newPosition).name == null) {
					slidingView.setTextName(items.get(newPosition).code);
				} else if (items.get(newPosition).marketType != null
						&& (items.get(newPosition).marketType.equals("11")
						|| items.get(newPosition).marketType.equals("12")
						|| items.get(newPosition).marketType.equals("13"))) {
					slidingView.setTextName(items.get(newPosition).code);
				} else {
					slidingView.setTextName(items.get(newPosition).name);
				}
			}

			Fragment f = getTargetFragment();

			if (f != null && CommonInfo.stockIndex == 2) {
				Intent i = new Intent();
				i.putExtra("ItemPosition", newPosition);
				f.onActivityResult(1004, 0, i);
			}

			// Goes through the onItemSelected hook, whose default forwards to onItemChanged.
			onItemSelected(stkItem);

			// 更新快捷功能列表預設前後頁面指標
			updateFrameIndexes();

			// Layout 0 skips the right-menu refresh.
			if (CommonInfo.stockIndex != 0) {
				// 更新功能選單項目
				refreshMenuAdapter();
			}

			StockAppUtils.hideKeyboard(activity, contentView);
		}
	}

	/**
	 * The list is stored as a simple string and read back with simpleStringToSTKItemList in
	 * onCreate and onCreateView. The list and the table are written only when non-null; the
	 * position is always written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ArrayList<STKItem> items = getItemList();
		int itemPosition = getItemPosition();
		Bundle itemTable = getItemTable();

		if (items != null) {
			outState.putString("ItemSetString",
					STKItem.getSimpleListString(items));
		}

		if (itemTable != null) {
			outState.putBundle("ItemTable", itemTable);
		}

		outState.putInt("ItemPosition", itemPosition);
	}

	/**
	 * Hook called after a selection change; does nothing by default.
	 */
	protected void onItemChanged(STKItem stkItem) {
	}

	/**
	 * Moves backward with wrap-around. For example, with 3 items position 0 goes to 2 and position
	 * 2 goes to 1; with fewer than two items nothing happens.
	 */
	protected void showPreviousItem() {
		ArrayList<STKItem> items = getItemList();
		int itemPosition = getItemPosition();

		if (items != null && items.size() > 1) {
			// Replacing 0 with the size before subtracting 1 gives the wrap to the last index
			// without a negative value.
			final int newPosition =
					(itemPosition == 0 ? items.size() : itemPosition) - 1;

			Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);
			compositeBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, newPosition);
			setItemPosition(newPosition);
			STKItem stkItem = items.get(newPosition);
			compositeBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA,
					items.get(newPosition));

			if (slidingView != null) {
				if (items.get(newPosition).name == null) {
					slidingView.setTextName(items.get(newPosition).code);
				} else if (items.get(newPosition).marketType != null
						&& (items.get(newPosition).marketType.equals("11")
						|| items.get(newPosition).marketType.equals("12")
						|| items.get(newPosition).marketType.equals("13"))) {
					slidingView.setTextName(items.get(newPosition).code);
				} else {
					slidingView.setTextName(items.get(newPosition).name);
				}
			}

			Fragment f = getTargetFragment();

			if (f != null && CommonInfo.stockIndex == 2) {
				Intent i = new Intent();
				i.putExtra("ItemPosition", newPosition);
				f.onActivityResult(1004, 0, i);
			}

			onItemSelected(stkItem);

			// 更新快捷功能列表預設前後頁面指標
			updateFrameIndexes();

			if (CommonInfo.stockIndex != 0) {
				// 更新功能選單項目
				refreshMenuAdapter();
			}

			StockAppUtils.hideKeyboard(activity, contentView);
		}
	}

	/**
	 * Rebuilds all three adapter arrays from the current item before removing OddLot again, so a
	 * stock whose status allows odd lots gets the row back after a stock that did not. The catch
	 * covers only exceptions raised while runOnUiThread runs the block at once, which happens when
	 * the caller is already on the UI thread.
	 */
	protected void refreshMenuAdapter() {

		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					ArrayList<STKItem> itemList = getItemList();
					int itemPosition = getItemPosition();
					// Needs a non-null list and an in-range position; the code reads them on the
					// UI thread when the block runs.
					String marketType = itemList.get(itemPosition).marketType;
					String type = itemList.get(itemPosition).type;
					String code = itemList.get(itemPosition).code;

					if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
						functionAdapter.setFlags(
								StockAppUtils.getV1RightMenuNewWindow(activity, marketType, type, code));
						functionAdapter.setCodes(
								StockAppUtils.getV1RightMenuNames(activity, marketType, type, code));
						functionAdapter.setNames(
								StockAppUtils.getV1RightMenuCodes(activity, marketType, type, code));
					} else {
						functionAdapter.setFlags(
								StockAppUtils.getRightMenuNewWindow(activity, marketType, type, code));
						functionAdapter.setCodes(
								StockAppUtils.getRightMenuNames(activity, marketType, type, code));
						functionAdapter.setNames(
								StockAppUtils.getRightMenuCodes(activity, marketType, type, code));
					}

					if (itemList.get(itemPosition).productStatus != null) {
						if ((Long.valueOf(itemList.get(itemPosition).productStatus) & 0x4000L) == 0) {
							functionAdapter.removeFunction("OddLot");
						}
					}
					// Notifies the ListView only after the arrays are replaced, so it redraws
					// against the new row count.
					functionAdapter.notifyDataSetChanged();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新快捷功能列表預設前後頁面指標
	 */
	protected void updateFrameIndexes() {
		// A null list falls back to a blank STKItem for the property lookup; with a non-null list
		// the position must be in range.
		ArrayList<STKItem> items = getItemList();
		int position = getItemPosition();

		// Only the stockIndex 2 layout rebuilds the frame indexes. The Bundles are cleared first,
		// so keys from a previous item do not stay.
		if (CommonInfo.stockIndex == 2) {
			upFrameIndexes.clear();
			downFrameIndexes.clear();
			// 上方快捷功能列表預設順序
			String[] upFramePages = StockAppUtils.getPropertyFunctions(
					activity, items == null ? new STKItem() : items.get(position),
					"STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");

			// A "Null" entry is skipped, but i still advances, so the later pages keep their slot
			// numbers.
			for (int i = 0; i < upFramePages.length; i++) {
				if (!upFramePages[i].equals("Null")) {
					upFrameIndexes.putInt(upFramePages[i], i);
				}
			}

			// 下方快捷功能列表預設順序
			String[] downFramePages = StockAppUtils.getPropertyFunctions(
					activity, items == null ? new STKItem() : items.get(position),
					"STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

			for (int i = 0; i < downFramePages.length; i++) {
				if (!downFramePages[i].equals("Null")) {
					downFrameIndexes.putInt(downFramePages[i], i);
				}
			}
		}
	}

	/**
	 * Hook called on every right-menu click before the click is dispatched.
	 */
	protected void onMenuShown() {

	}

	/**
	 * Updates the position, the composite bundle and the title, then calls onItemChanged; unlike
	 * the other selection paths it does not notify the target fragment, rebuild frame indexes,
	 * refresh the menu or hide the keyboard.
	 */
	public void selectItemSilently(int position) {
		ArrayList<STKItem> items = getItemList();
		setItemPosition(position);

		Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);
		compositeBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, position);
		setItemPosition(position);
		STKItem stkItem = items.get(position);
		compositeBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);

		if (slidingView != null) {
			if (items.get(position).name == null) {
				slidingView.setTextName(stkItem.code);
			} else if (items.get(position).marketType != null && (items.get(position).marketType.equals("11")
					|| items.get(position).marketType.equals("12") || items.get(position).marketType.equals("13"))) {
				slidingView.setTextName(stkItem.code);
			} else {
				slidingView.setTextName(items.get(position).name);
			}
		}

		onItemChanged(stkItem);
	}

	/**
	 * Sends request code 200 with a FUNCTION_CODE extra; an exception from the target is printed
	 * and ignored.
	 */
	public void notifyFunctionCode() {
		if (getTargetFragment() != null && functionCode != null) {
			Bundle bundle = new Bundle();
			bundle.putString("FUNCTION_CODE", functionCode);

			try {
				getTargetFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless both slidingView and titleView exist. The first test reads the name of
	 * the list's current item, while the later tests read stkItem; handler case 0 passes that same
	 * item.
	 */
	public void updateTitle(STKItem stkItem) {
		if (slidingView != null) {
			if (titleView != null) {
				if (getItemList().get(getItemPosition()).name == null) {
					slidingView.setTextName(stkItem.code);
					titleView.setText(stkItem.code);
				} else if (stkItem.marketType != null
						&& (stkItem.marketType.equals("11")
						|| stkItem.marketType.equals("12")
						|| stkItem.marketType.equals("13"))) {
					slidingView.setTextName(stkItem.code);
					titleView.setText(stkItem.code);
				} else if (stkItem.name == null) {
					slidingView.setTextName(stkItem.code);
					titleView.setText(stkItem.code);
				} else {
					slidingView.setTextName(stkItem.name);
					titleView.setText(stkItem.name);
				}
			}
		}
	}

	/**
	 * Calls slidingView without a null check, so it needs onCreateView to have built the views;
	 * onItemChanged runs only when notifyItemChanged is true.
	 */
	void selectItemAndNotify(int position, boolean notifyItemChanged) {
		ArrayList<STKItem> items = getItemList();
		setItemPosition(position);

		Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);
		compositeBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, position);
		setItemPosition(position);
		STKItem stkItem = items.get(position);
		compositeBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);

		if (items.get(position).name == null) {
			slidingView.setTextName(stkItem.code);
		} else if (items.get(position).marketType != null && (items.get(position).marketType.equals("11")
				|| items.get(position).marketType.equals("12") || items.get(position).marketType.equals("13"))) {
			slidingView.setTextName(stkItem.code);
		} else {
			slidingView.setTextName(items.get(position).name);
		}

		if (notifyItemChanged) {
			onItemChanged(stkItem);
		}
	}

	/**
	 * Stored as the row's tag so recycled rows skip the findViewWithTag lookup.
	 */
	private class ItemViewHolder {
		DratetoTextView nameView;
	}

	/**
	 * Supplies the rows of the stock popup; its list is set in onCreateView and refreshed in
	 * handler case 0 before each show.
	 */
	protected class StockItemAdapter extends BaseAdapter {
		private ArrayList<STKItem> items;

		public void setItems(ArrayList<STKItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list gives an empty popup instead of an exception.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new ItemViewHolder();
				view = activity.getLayoutInflater().inflate(
						LayoutRes.list_stock_detail_popup, parent, false);
				view.setContentDescription("TitlePopupWindowList" + position);
				holder.nameView = (DratetoTextView) view.findViewWithTag("TextName");
				holder.nameView.setTextSize(DisplayUtil.dipToPx(activity, 16));
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setStkItemKey("NAME");
				view.setLayoutParams(
						new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
								(int) DisplayUtil.dipToPx(activity, 48)));
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
				view = convertView;
			}

			// Set before the per-item choice so a recycled row does not keep the key of its
			// previous item.
			holder.nameView.setStkItemKey("NAME");

			// 目前選定的商品以黃色顯示
			holder.nameView.applyTextColor(position == getItemPosition() ? Color.YELLOW : Color.WHITE, true);

			// Picks the CODE key when the name is null or marketType is "11", "12" or "13"; a null
			// item throws in the cast access and also falls back to CODE.
			try {
				if (((STKItem) getItem(position)).name == null) {
					holder.nameView.setStkItemKey("CODE");
				} else if (((STKItem) getItem(position)).marketType != null
						&& (((STKItem) getItem(position)).marketType.equals("11")
						|| ((STKItem) getItem(position)).marketType.equals("12")
						|| ((STKItem) getItem(position)).marketType.equals("13"))) {
					holder.nameView.setStkItemKey("CODE");
				} else {
					holder.nameView.setStkItemKey("NAME");
				}
			} catch (Exception e) {
				holder.nameView.setStkItemKey("CODE");
			}

			// Binds the item after the key is chosen so the view reads the chosen field, then
			// invalidates to redraw.
			holder.nameView.setSTKItem((STKItem) getItem(position));
			holder.nameView.invalidate();

			return view;
		}
	}

	/**
	 * Keeps three parallel arrays indexed by row: codes (shown text), names (function codes used
	 * by clicks) and flags ("1" opens a new window).
	 */
	protected class FunctionMenuAdapter extends BaseAdapter {
		private String[] codes;
		private String[] names;
		public String[] getNames() {
			return names;
		}

		private String[] flags;
		public String[] getFlags() {
			return flags;
		}

		/**
		 * Runs only when all three arrays exist, removes the first row whose names entry matches
		 * and stops. For example, names {"A","OddLot","B"} drop index 1 from all three arrays,
		 * leaving length 2.
		 */
		public void removeFunction(String functionName) {
			if (names != null && codes != null && flags != null) {
				for (int i = 0; i < names.length; i++) {
					if (names[i].equals(functionName)) {
						ArrayList<String> n = new ArrayList<>(Arrays.asList(names));
						ArrayList<String> c = new ArrayList<>(Arrays.asList(codes));
						ArrayList<String> f = new ArrayList<>(Arrays.asList(flags));

						n.remove(i);
						c.remove(i);
						f.remove(i);

						names = new String[n.size()];
						codes = new String[c.size()];
						flags = new String[f.size()];

						// codes is filled over the length of names, so the arrays must have equal
						// lengths for the rows to stay aligned.
						for (int j = 0; j < n.size(); j++) {
							names[j] = n.get(j);
							codes[j] = c.get(j);
						}
						for (int j = 0; j < f.size(); j++) {
							flags[j] = f.get(j);
						}

						break;
					}
				}
			}
		}

		/**
		 * Private, so only the enclosing fragment creates it; names and flags stay null until
		 * their setters run.
		 */
		private FunctionMenuAdapter(String[] codes) {
			this.codes = codes;
		}

		public void setNames(String[] names) {
			this.names = names;
		}

		public void setCodes(String[] codes) {
			this.codes = codes;
		}

		public void setFlags(String[] flags) {
			this.flags = flags;
		}

		/**
		 * The V1 menu counts the names array and the other layouts count codes. For example, codes
		 * of length 5 give 5 rows outside V1 even if names is still null.
		 */
		@Override
		public int getCount() {
			if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
				return names != null ? names.length : 0;
			} else {
				return codes != null ? codes.length : 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the codes entry, which getView uses as the row text.
			return codes[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView == null) {
				view = activity.getLayoutInflater().inflate(
						LayoutRes.list_stock_detail_right_menu, parent, false);

				TextView textView = (TextView) view.findViewWithTag("Text");
				LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) textView.getLayoutParams();
				parms.leftMargin = (int) DisplayUtil.dipToPx(activity, 20);
				textView.setLayoutParams(parms);
				textView.setTextSize(0, DisplayUtil.dipToPx(activity, 20));

				view.setLayoutParams(
						new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
								(int) DisplayUtil.dipToPx(activity, 48)));
			} else {
				view = convertView;
			}

			((TextView) view.findViewWithTag("Text")).setText((String) getItem(position));
			((TextView) view.findViewWithTag("Text")).setContentDescription((String) getItem(position));
			return view;
		}
	}

	/**
	 * Passed to PopupHelper.showDefaultPopup; checkItem returns false for every item, and a pick
	 * reloads the stock detail with only that stock.
	 */
	private StockSelectListener itemEventListener = new StockSelectListener() {
		@Override
		public boolean checkItem(STKItem stkitem, AlertItemInfo alertItemInfo, int id) {
			return false;
		}

		@Override
		public void onStockSelected(STKItem stkitem, int position) {
			try {
				if (CommonInfo.stockIndex == 1
						&& activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					return;
				}

				getFragmentManager().popBackStack();

				Bundle stockDetail = new Bundle();
				stockDetail.putString("FunctionType", "EventManager");
				stockDetail.putString("FunctionEvent", "StockDetail");

				Bundle config = new Bundle();

				ArrayList<STKItem> items = new ArrayList<>();
				items.add(stkitem);
				config.putParcelableArrayList("ItemSet", items);
				config.putInt("ItemPosition", 0);
				stockDetail.putBundle("Config", config);
				functionHost.loadState(stockDetail);

				// Dismisses the popup held in optionsPopup, so it relies on the search click
				// having set it.
				optionsPopup.dismiss();
				getMenuView().closeMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 0: 顯示商品選單, 1: 通知畫面可捲動
	private Handler handler = new Handler(new Handler.Callback() {

		// Handles what 0 and 1 and returns false for any other message. The handler is bound to
		// the looper of the thread that creates the fragment, so onSelectedChanged's message 0
		// shows the popup after the sliding callback has returned.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// The list is read at display time, so the popup shows the current list and
					// selection.
					ArrayList<STKItem> items = getItemList();
					int itemPosition = getItemPosition();
					// 刷新商品選單
					itemAdapter.setItems(items);
					itemAdapter.notifyDataSetChanged();

					if (menuPopup != null && contentView != null) {
						// The popup covers the right third of the screen. For example, a 1080px
						// width gives a 720px offset and a 360px width.
						menuPopup.setHorizontalOffset(
								(int) (DisplayUtil.getScreenWidth(activity) * 2.0f / 3.0f));
						menuPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0f));
						menuPopup.setAnchorView(contentView);
						menuPopup.show();

						titleView.setTextColor(highlightColor);
						updateTitle(items.get(itemPosition));
						bottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_up_solid_5_p);
						menuPopup.getListView().requestFocus();
						// Scrolls the popup list to the current stock after show(), when the
						// popup's ListView exists.
						menuPopup.getListView().setSelection(itemPosition);
						menuPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
						menuPopup.getListView()
								.setDividerHeight((int) DisplayUtil.dipToPx(activity, 1));
						// A transparent cache hint keeps the popup background visible while the
						// list scrolls.
						menuPopup.getListView().setCacheColorHint(0);
						menuPopup.getListView()
								.setPadding((int) DisplayUtil.dipToPx(activity, 5), 0,
										(int) DisplayUtil.dipToPx(activity, 5), 0);
					}

					break;
				case 1:
					// Layout 3 tells the parent fragment: Simple sends request 102 with Area and
					// ScrollStatus, and Medium sends request 2 with Scroll. Simple is tested
					// first, so a bundle with both flags takes only the Simple path.
					try {
						if (CommonInfo.stockIndex == 3) {
							if (configBundle.getBoolean("Simple")) {
								Intent i = new Intent();
								i.putExtra("Area",
										configBundle.getInt("Area"));
								i.putExtra("ScrollStatus", true);
								getParentFragment()
										.onActivityResult(102, 0, i);
							} else if (configBundle.getBoolean("Medium")) {
								Intent i = new Intent();
								i.putExtra("Scroll", true);
								getParentFragment().onActivityResult(2, 0, i);
							}
						} else if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("IsScroll", true);
							// Layout 1 with useCache and layout 2 broadcast through the observer
							// instead; layout 2 sends only when configBundle has a FRAME.
							SettingsStore.helper.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
						} else if (CommonInfo.stockIndex == 2) {
							String frame = configBundle.getString("FRAME");

							if (frame != null) {
								Bundle bundle = new Bundle();
								bundle.putString("FRAME", frame);
								bundle.putBoolean("IsScroll", true);
								SettingsStore.helper.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					return false;
			}

			return true;
		}
	});

	/**
	 * With an empty back stack it returns to the menu and clears FULL_SCREEN_FLAG. Layout 0 pops
	 * according to the page type, and the other layouts clear the flag, report functionCode and
	 * pop back to the stock detail entry.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				FragmentManager fm = getFragmentManager();
				int backCount = fm.getBackStackEntryCount();

				if (backCount == 0) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("Back", false);
					sendEventManagerEvent("Menu", bundle);
					EncryptedPreferences prefs = new EncryptedPreferences(activity);
					// Each preference write here is preceded by initDefault on a new
					// EncryptedPreferences instance.
					prefs.initDefault();
					prefs.putBoolean(PreferenceKey.FULL_SCREEN_FLAG, false);
				} else {
					if (CommonInfo.stockIndex == 0) {
						if (isBackBlocked()) {
							// the page 功能 showed over 顯示模式一's stock page's tabs has closed, as the back key closes it
						} else if (isNewStockDetail || BaseChartFragment.this instanceof StockDetailFrame) {
							getFragmentManager().popBackStack();
						} else {
							// Looks three entries below the top, never below index 0. For example,
							// a count of 5 reads entry 2, and a count of 2 reads entry 0.
							String pageName = getFragmentManager().getBackStackEntryAt(Math.max(getFragmentManager().getBackStackEntryCount() - 3, 0)).getName();
							if (!pageName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER.name())) {
								// popBackStack with flags 0 pops down to the named entry and
								// leaves it on top.
								getFragmentManager().popBackStack(pageName, 0);
							} else {
								// When the finance list is the only entry, one plain pop is done
								// instead of a named pop, and the action bar is shown again in
								// both cases.
								if (getFragmentManager().getBackStackEntryCount() == 1) {
									getFragmentManager().popBackStack();
								} else {
									getFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGER.name(), 0);
								}
								getActionBar().show();
							}
						}
					} else {
						EncryptedPreferences prefs = new EncryptedPreferences(activity);
						prefs.initDefault();
						prefs.putBoolean(PreferenceKey.FULL_SCREEN_FLAG, false);
						notifyFunctionCode();

						if (getTargetFragment() == null) {
							getFragmentManager().popBackStack();
						} else {
							if (getFragmentManager().getBackStackEntryCount() == 1) {
								Bundle bundle = new Bundle();
								bundle.putBoolean("Back", false);
								sendEventManagerEvent("Menu", bundle);
							} else {
								getFragmentManager().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	/**
	 * The two frame-index Bundles are created first because onCreateView and updateFrameIndexes
	 * write into them. A fresh STOCK_DETAIL start registers configBundle as composite data, which
	 * onDetach removes again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		upFrameIndexes = new Bundle();
		downFrameIndexes = new Bundle();

		if (savedInstanceState == null) {
			if (configBundle.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
				StockAppUtils.addCompositeItem(compositeKey, configBundle);
			}
		} else {
			// Restores exactly what onSaveInstanceState wrote; getInt yields 0 when ItemPosition
			// is absent.
			if (savedInstanceState.containsKey("ItemSetString")) {
				setItemList(STKItem.simpleStringToSTKItemList(
						savedInstanceState.getString("ItemSetString")));
			}
			if (savedInstanceState.containsKey("ItemTable")) {
				restoreItemTable(savedInstanceState.getBundle("ItemTable"));
			}

			setItemPosition(savedInstanceState.getInt("ItemPosition"));
		}

		// Skipped only when the parent is a PanelChartFragment and isComposite is true; otherwise
		// the composite list, position and table replace anything just restored. Any exception is
		// printed and leaves the earlier values.
		if (!(getParentFragment() instanceof PanelChartFragment) || isComposite == false) {
			Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);
			try {
				ArrayList<STKItem> items = compositeBundle.getParcelableArrayList(
						PrefKeys.COMPOSITE_ITEM_LIST);
				int itemPosition =
						compositeBundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
				Bundle itemTable = compositeBundle.getBundle(PrefKeys.COMPOSITE_ITEM_TABLE);

				setItemList(items);
				setItemPosition(itemPosition);
				restoreItemTable(itemTable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * shouldRegister decides whether the superclass also runs before the action bar is built; the
	 * superclass call at the end supplies the returned view in every case.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contentFrame,
				   Bundle savedInstanceState) {
		if (shouldRegister) {
			super.onCreateView(inflater, contentFrame, savedInstanceState);
		}

		if (hasFullView) {
			// 取得選定股票項目列表
			int itemPosition;
			ArrayList<STKItem> items;
			Bundle itemTable;

			// A fresh view reads the composite bundle, and a recreated one reads the saved state
			// written by onSaveInstanceState.
			if (savedInstanceState == null) {
				Bundle compositeBundle = StockAppUtils.getCompositeData(compositeKey);

				items = compositeBundle.getParcelableArrayList(
						PrefKeys.COMPOSITE_ITEM_LIST);
				itemPosition = compositeBundle.getInt(
						PrefKeys.COMPOSITE_ITEM_POSITION);
				itemTable = compositeBundle.getBundle(
						PrefKeys.COMPOSITE_ITEM_TABLE);
			} else {
				items = STKItem.simpleStringToSTKItemList(
						savedInstanceState.getString("ItemSetString"));
				itemPosition = savedInstanceState.getInt("ItemPosition");
				itemTable = savedInstanceState.getBundle("ItemTable");
			}

			setItemList(items);
			setItemPosition(itemPosition);
			restoreItemTable(itemTable);

			// stringProperties is loaded here because the right-menu click later reads the V1
			// new-window list from it.
			stringProperties = AppConfigHelper.getConfig(activity);

			// 上方快捷功能列表預設順序
			String[] upFramePages = StockAppUtils.getPropertyFunctions(
					activity,
					(items == null || items.isEmpty()) ? new STKItem() : items.get(itemPosition),
					"STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");

			// Builds the initial frame indexes for every layout, while updateFrameIndexes rebuilds
			// them later only for layout 2; a null or empty list uses a blank STKItem.
			for (int i = 0; i < upFramePages.length; i++) {
				if (!upFramePages[i].equals("Null")) {
					upFrameIndexes.putInt(upFramePages[i], i);
				}
			}

			// 下方快捷功能列表預設順序
			String[] downFramePages = StockAppUtils.getPropertyFunctions(
					activity,
					(items == null || items.isEmpty()) ? new STKItem() : items.get(itemPosition),
					"STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");

			for (int i = 0; i < downFramePages.length; i++) {
				if (!downFramePages[i].equals("Null")) {
					downFrameIndexes.putInt(downFramePages[i], i);
				}
			}

			// Only the custom view is shown, with no home icon and no action bar background
			// drawable.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(null);

			contentView = inflater.inflate(LayoutRes.actionbar_stock_detail, contentFrame, false);

			if (CommonInfo.stockIndex == 0) {
				contentView.setBackgroundColor(Color.BLACK);
			}

			slidingView = (SlidingView) contentView.findViewWithTag("SlidingView");
			titleView = (DratetoTextView) contentView.findViewById(ViewIds.actionbar_title);
			bottomButton = (DratetoActionBarButton) contentView.findViewById(ViewIds.title_Bottom);
			leftIcon = (ImageView) contentView.findViewById(ViewIds.title_left);
			rightIcon = (ImageView) contentView.findViewById(ViewIds.title_right);

			// The title text lives in slidingView; titleView stays hidden.
			titleView.setVisibility(View.GONE);
			// Sliding is enabled only with two or more items, and this is set once here from the
			// list at creation.
			if (items == null || items.size() <= 1) {
				slidingView.setEnableSliding(false);
			} else {
				slidingView.setEnableSliding(items.size() > 1);
			}

			slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {

				// Opening the title posts message 0 to show the stock popup; closing it dismisses
				// the popup, and any exception from that is printed.
				@Override
				public void onSelectedChanged(boolean actionStartOnShown) {
					if (actionStartOnShown) {
						handler.sendEmptyMessage(0);
					} else {
						try {
							menuPopup.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// A left swipe moves to the previous stock and a right swipe to the next.
				@Override
				public void onSwipeLeft() {
					// Left
					showPreviousItem();
				}

				@Override
				public void onSwipeRight() {
					// Right
					showNextItem();
				}
			});

			StockDetailFramePortrait.setListener(new StockDetailFramePortrait.QuotePriceListener() {
			});

			// Applies the same code-or-name rule as the selection paths to the initial title.
			if (items != null && !items.isEmpty()) {
				if (items.get(itemPosition).name == null) {
					slidingView.setTextName(items.get(itemPosition).code);
				} else if (items.get(itemPosition).marketType != null
						&& (items.get(itemPosition).marketType.equals("11")
						|| items.get(itemPosition).marketType.equals("12")
						|| items.get(itemPosition).marketType.equals("13"))) {
					slidingView.setTextName(items.get(itemPosition).code);
				} else {
					slidingView.setTextName(items.get(itemPosition).name);
				}
			}

			// 啟用原始股市詳細資訊的按鈕
			if (CommonInfo.stockIndex == 0) {
				// Layout 0 uses BtnBack, one sixth of the screen wide with 14dp text, and hides
				// BtnBack2; the other layouts hide BtnBack.
				contentView.findViewWithTag("BtnBack").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
				((Button) contentView.findViewWithTag("BtnBack")).setText(
						layoutProperties.getProperty("BACK", ""));
				((Button) contentView.findViewWithTag("BtnBack")).setContentDescription("BackBtn");

				((Button) contentView.findViewWithTag("BtnBack")).getLayoutParams().width
						= (int) DisplayUtil.getScreenWidth(activity) / 6;

				((Button) contentView.findViewWithTag("BtnBack"))
						.setTextSize(0, DisplayUtil.dipToPx(activity, 14));
				contentView.findViewWithTag("BtnBack").setOnClickListener(
						backClickListener);
				contentView.findViewWithTag("BtnBack2").setVisibility(View.GONE);
			} else {
				// the other layouts go back by BtnBack2 (BtnBack has no listener there)
				contentView.findViewWithTag("BtnBack").setVisibility(View.GONE);
			}

			// BtnBack2 gets the back listener in every layout, even when it is hidden.
			contentView.findViewWithTag("BtnBack2").setOnClickListener(
					backClickListener);

			((Button) contentView.findViewWithTag("BtnBack2")).setContentDescription("BackBtn2");

			if (CommonInfo.stockIndex == 0) {
				// Layout 0 styles BtnMenu the same width as BtnBack with a fixed label.
				contentView.findViewWithTag("BtnMenu").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
				((Button) contentView.findViewWithTag("BtnMenu")).setText("功能");
				((Button) contentView.findViewWithTag("BtnMenu")).getLayoutParams().width = (int) DisplayUtil
						.getScreenWidth(activity) / 6;
				((Button) contentView.findViewWithTag("BtnMenu")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil
						.dipToPx(activity, 14));
			}

			contentView.findViewWithTag("BtnMenu").setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View _v) {
							// The right sliding menu opens only outside trading mode and outside
							// layout 0, and only when getRightMenuCodes returns a non-null list;
							// otherwise the detail dialog from showDetailMenu is shown.
							ArrayList<STKItem> items = getItemList();
							int pos = getItemPosition();

							if (!isTradingModeOn() && CommonInfo.stockIndex != 0) {
								STKItem item = items.get(pos);
								// This check uses the non-V1 codes even when the menu was built
								// from the V1 arrays.
								String[] result = StockAppUtils.getRightMenuCodes(
										activity, item.marketType, item.type, item.code);
								if (result == null) {
									ToastUtil.showMessage(activity, layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
								} else {
									if (getMenuView().isMenuShowing()) {
										getMenuView().closeMenu();
									} else {
										// Toggles the menu registered under the same key that
										// addRightSlidingMenuView used.
										getMenuView().showMenu(BaseChartFragment.this.getClass().getSimpleName() + "-" + BaseChartFragment.this.hashCode());
									}
								}
							} else {
								showDetailMenu((FragmentActivity) activity, items.get(pos));
							}
						}
					});

			if (isNewStockDetail) {
				((Button) contentView.findViewWithTag("BtnMenu")).setVisibility(View.GONE);
			}

			// The custom view is set and itemAdapter is created before addRightSlidingMenuView
			// runs and before the popup can be shown.
			getActionBar().setCustomView(contentView);
			itemAdapter = new StockItemAdapter();
			itemAdapter.setItems(items);
			addRightSlidingMenuView();

			// 設置商品選單彈出視窗
			menuPopup = new ListPopupWindow(activity);
			menuPopup.setAdapter(itemAdapter);
			menuPopup.setModal(true);

			menuPopup.setOnItemClickListener(itemClickListener);
			menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					slidingView.resetState();
				}
			});

			// A mostly opaque dark gray background for the popup list.
			ColorDrawable cd = new ColorDrawable(0xF0505050);
			menuPopup.setBackgroundDrawable(cd);
		}

		return super.onCreateView(inflater, contentFrame, savedInstanceState);
	}

	/**
	 * Picking the stock that is already selected only hides the keyboard and leaves the popup
	 * open; any other pick closes the popup and runs the full selection update, including a menu
	 * refresh in every layout.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View selectedView,
				int position, long id) {
			final ArrayList<STKItem> items = getItemList();

			if (getItemPosition() != position) {
				menuPopup.dismiss();

				Bundle compositeBundle =
						StockAppUtils.getCompositeData(compositeKey);
				compositeBundle.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, position);
				setItemPosition(position);
				STKItem stkItem = items.get(position);

				compositeBundle.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, stkItem);

				if (items.get(position).name == null) {
					slidingView.setTextName(stkItem.code);
				} else if (items.get(position).marketType != null
						&& (items.get(position).marketType.equals("11")
						|| items.get(position).marketType.equals("12")
						|| items.get(position).marketType.equals("13"))) {
					slidingView.setTextName(stkItem.code);
				} else {
					slidingView.setTextName(items.get(position).name);
				}

				Fragment f = getTargetFragment();

				if (f != null && CommonInfo.stockIndex == 2) {
					Intent i = new Intent();
					i.putExtra("ItemPosition", position);
					f.onActivityResult(1004, 0, i);
				}

				onItemSelected(stkItem);

				// 更新快捷功能列表預設前後頁面指標
				updateFrameIndexes();

				refreshMenuAdapter();
			}

			StockAppUtils.hideKeyboard(activity, selectedView);
		}
	};



	/**
	 * Default hook for user-driven selection; subclasses can override it separately from
	 * onItemChanged, which switchItem and selectItemSilently call directly.
	 */
	protected void onItemSelected(STKItem stkItem) {
		onItemChanged(stkItem);
	}

	// 右側功能選單點擊事件
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		// Dispatches a right-menu row in one of four ways: the V1 path for layout 1 with useCache,
		// a path for when another page is on top, a new-window path when the row's flag is "1",
		// and otherwise an in-place page switch through the frame hooks.
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// names holds the adapter's function codes, and pos indexes it directly.
			String[] names = Arrays.copyOf(functionAdapter.getNames(), functionAdapter.getNames().length);

			BehaviorUtility.getInstance().addEventByKey(names[pos]);

			// 值為 "1" 時使用新視窗開啟
			String[] nw = Arrays.copyOf(functionAdapter.getFlags(), functionAdapter.getFlags().length);

			// Name of the top back-stack entry; an empty stack makes getBackStackEntryAt throw,
			// which leaves this null.
			String preEvent = null;
			try {
				FragmentManager fm = getFragmentManager();
				preEvent = getFragmentManager().getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
			} catch (Exception e) {
			}

			onMenuShown();

			ArrayList<STKItem> items = getItemList();
			int pos2 = getItemPosition();

			if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
				String newWindows = stringProperties.getProperty("STOCK_DETAIL_FRAME_V1_NEW_OPEN_NEW_WINDOW");

				String[] newWindowCode = newWindows.split(",");

				// specialCase is the row's index in the V1 default page order, or -1 if the row is
				// not found. For example, with codes {"RTDiagram","BestFiveFrame2"} the row
				// "BestFiveFrame" matches index 1 through the prefix rule.
				String[] codes = StockAppUtils.getV1NewDefaultFunctions(activity, items.get(pos2));

				// 找出選單項目對應的頁面位置，五檔功能對應 BestFiveFrame 或 BestFiveFrame2
				int specialCase = -1;

				for (int i = 0; i < codes.length; i++) {
					boolean matched;
					if (names[pos].startsWith("BestFiveFrame")) {
						matched = codes[i].equals("BestFiveFrame") || codes[i].equals("BestFiveFrame2");
					} else {
						matched = names[pos].equals(codes[i]);
					}
					if (matched) {
						specialCase = i;
						break;
					}
				}

				// The comma-separated new-window list is put into a set so the row's code can be
				// looked up directly.
				HashSet<String> set = new HashSet<>();

				for (int i = 0; i < newWindowCode.length; i++) {
					set.add(newWindowCode[i]);
				}

				boolean isNewWindow = set.contains(names[pos]);

				// When another page is on top, the row either opens as a new window or tells the
				// content frame's target to change to the TempPage, then pops back to the stock
				// detail.
				if (preEvent != null && !(preEvent.equalsIgnoreCase(EnumSet.EventType.STOCK_DETAIL.name()))) {
					if (skipDismiss) {
						skipDismiss = false;
					} else {
						getMenuView().closeMenu();
					}

					if (isNewWindow) {
						// IS_FULL_BACK set here makes onDestroyView keep the right menu when the
						// parent is a BaseChartFragment.
						SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", names[pos]);

						Bundle config = new Bundle();
						config.putParcelableArrayList("ItemSet", items);
						config.putInt("ItemPosition", pos2);
						config.putParcelable("stkItem", items.get(pos2));
						config.putBoolean("IsStockDetailFrame", true);
						config.putInt("CompositeKey", compositeKey);
						bundle.putBundle("Config", config);

						// Request code 100, with this fragment as the target of the new window.
						functionHost.attachFragment(bundle, 100, BaseChartFragment.this);
					} else {
						// Needs a fragment in content_frame; its target receives the page change.
						final Fragment f = getFragmentManager().findFragmentById(ViewIds.content_frame);

						// 呼叫原始股市詳細資訊切換模式
						if (f.getTargetFragment() != null) {
							Intent i = new Intent();
							i.putExtra("IsNeedChangePage", true);
							i.putExtra("TempPage", specialCase);

							f.getTargetFragment().onActivityResult(f.getTargetRequestCode(), 0, i);
						}

						onFrameChanged(specialCase);

						// With a single entry a plain pop is done; otherwise it pops down to the
						// STOCK_DETAIL entry and keeps it.
						if (getFragmentManager().getBackStackEntryCount() == 1) {
							getFragmentManager().popBackStack();
						} else {
							getFragmentManager().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
						}
					}
				} else {
					// With the stock detail on top or an empty stack, a non-new-window row
					// switches the page in place and closes the menu, whatever skipDismiss says.
					if (isNewWindow) {
						if (skipDismiss) {
							skipDismiss = false;
						} else {
							getMenuView().closeMenu();
						}

						SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", names[pos]);

						Bundle config = new Bundle();
						config.putParcelableArrayList("ItemSet", items);
						config.putInt("ItemPosition", pos2);
						config.putParcelable("stkItem", items.get(pos2));
						config.putBoolean("IsStockDetailFrame", true);
						config.putInt("CompositeKey", compositeKey);

						bundle.putBundle("Config", config);

						functionHost.attachFragment(bundle, 100, BaseChartFragment.this);
					} else {
						onFrameChanged(specialCase);
						getMenuView().closeMenu();
					}
				}
				// The V1 path never falls through to the non-V1 handling below.
				return;
			}

			// A non-V1 tap while another page is on top.
			if (preEvent != null && !preEvent.equalsIgnoreCase(EnumSet.EventType.STOCK_DETAIL.name())) {
				// 已在同一功能頁面時只關閉選單
				if (preEvent.equals(EnumSet.EventType.TECHNIQUE_DIAGRAM.name()) && names[pos].equals("TechniqueDiagram")
						|| preEvent.equals(EnumSet.EventType.STOCK_INFO_MENU.name()) && names[pos].equals("StockInfoMenu")) {
					// The same page is already showing, so only the menu closes.
					getMenuView().closeMenu();
					return;
				}

				if (skipDismiss) {
					skipDismiss = false;
				} else {
					getMenuView().closeMenu();
				}

				if (nw[pos].equals("1")) {
					SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", names[pos]);

					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", items);
					config.putInt("ItemPosition", pos2);
					config.putParcelable("stkItem", items.get(pos2));
					config.putBoolean("IsStockDetailFrame", true);
					config.putBoolean("Back", false);
					config.putInt("CompositeKey", compositeKey);
					bundle.putBundle("Config", config);

					// Here the target is this fragment's target, not this fragment.
					functionHost.attachFragment(bundle, 100, getTargetFragment());
				} else {
					// Stores the page indexes for the stock detail to read. For example,
					// TechniqueDiagram at up index 2 writes StockDetailFrameUpCurrentPage=2 and
					// sets hasUpPage.
					EncryptedPreferences prefs = new EncryptedPreferences(activity);
					prefs.initDefault();

					boolean hasUpPage = false;
					if (upFrameIndexes.containsKey(names[pos])) {
						prefs.putInt("StockDetailFrameUpCurrentPage", upFrameIndexes.getInt(names[pos]));
						hasUpPage = true;
					}

					boolean hasDownPage = false;
					if (downFrameIndexes.containsKey(names[pos])) {
						prefs.putInt("StockDetailFrameDownCurrentPage", downFrameIndexes.getInt(names[pos]));
						hasDownPage = true;
					}

					// 依上下頁面是否存在調整視窗狀態 (0: 上, 1: 下, 2: 上下)
					int windowStatus = getSavedMode();
					if (hasUpPage || hasDownPage) {
						new Bundle();
						if (hasUpPage && hasDownPage && windowStatus != 2) {
							saveMode(2);
							prefs.putInt("StockDetailFrameWindowStatus", 2);
							windowStatus = 2;
						} else if (hasUpPage && !hasDownPage && windowStatus != 0) {
							saveMode(0);
							prefs.putInt("StockDetailFrameWindowStatus", 0);
							windowStatus = 0;
						} else if (!hasUpPage && hasDownPage && windowStatus != 1) {
							saveMode(1);
							prefs.putInt("StockDetailFrameWindowStatus", 1);
							windowStatus = 1;
						}
					}

					DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onItemClick() :: status = "
							+ windowStatus);

					if (getFragmentManager().getBackStackEntryCount() == 1) {
						getFragmentManager().popBackStack();
					} else {
						getFragmentManager().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
					}
				}
				return;
			}

			// The bounds checks keep a stale pos from indexing past the flag or code arrays.
			if (pos < nw.length && pos < names.length && nw[pos].equals("1")) {
				if (skipDismiss) {
					skipDismiss = false;
				} else {
					getMenuView().closeMenu();
				}

				try {
					SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", names[pos]);

					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", items);
					config.putInt("ItemPosition", pos2);
					config.putParcelable("stkItem", items.get(pos2));
					config.putBoolean("IsStockDetailFrame", true);
					config.putInt("CompositeKey", compositeKey);
					bundle.putBundle("Config", config);

					functionHost.attachFragment(bundle, 100, BaseChartFragment.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			// hasDownFrame starts true, so the diagram rows show both frames, and other rows clear
			// it only when the code is missing from downFrameIndexes.
			boolean hasDownFrame = true;
			boolean isDiagram = false;
			if (pos < names.length) {
				boolean hasUpFrame;
				if (!names[pos].equalsIgnoreCase("BestFiveDiagram") && !names[pos].equalsIgnoreCase("DiagramDetail")) {
					// For example, TechniqueDiagram present only in upFrameIndexes at 2 gives
					// onFrameVisibilityChanged(true, false) and then onFrameChanged(2).
					hasUpFrame = upFrameIndexes.containsKey(names[pos]);
					if (!downFrameIndexes.containsKey(names[pos])) {
						hasDownFrame = false;
					}
				} else {
					hasUpFrame = true;
					isDiagram = true;
				}

				onFrameVisibilityChanged(hasUpFrame, hasDownFrame);

				if (hasUpFrame) {
					if (isDiagram) {
						// Diagram rows show RTDiagram on top; Bundle.getInt returns 0 when that
						// key is missing.
						onFrameChanged(upFrameIndexes.getInt("RTDiagram"));
					} else {
						onFrameChanged(upFrameIndexes.getInt(names[pos]));
					}
				}

				if (hasDownFrame) {
					if (isDiagram) {
						// DiagramDetail pairs with DetailQuoteFrame below; BestFiveDiagram uses
						// BestFiveFrame, then BestFiveFrame2, and changes nothing below if neither
						// exists.
						if (names[pos].equalsIgnoreCase("DiagramDetail")) {
							onDetailFrameChanged(downFrameIndexes.getInt("DetailQuoteFrame"));
						} else if (downFrameIndexes.containsKey("BestFiveFrame")) {
							onDetailFrameChanged(downFrameIndexes.getInt("BestFiveFrame"));
						} else if (downFrameIndexes.containsKey("BestFiveFrame2")) {
							onDetailFrameChanged(downFrameIndexes.getInt("BestFiveFrame2"));
						}
					} else {
						onDetailFrameChanged(downFrameIndexes.getInt(names[pos]));
					}
				}

				// The menu closes only when pos is within the codes array.
				getMenuView().closeMenu();
			}

			StockAppUtils.hideKeyboard(activity, view);
		}
	};

	/**
	 * Drops contentView and the popup's item listener. The right menu stays when the parent is a
	 * BaseChartFragment and IS_FULL_BACK is set; otherwise it is removed by its key, and the list
	 * view is cleared only when that removal succeeds.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;

		if (menuPopup != null) {
			menuPopup.setOnItemClickListener(null);
		}

		if ((getParentFragment() != null) && (getParentFragment() instanceof BaseChartFragment) && (SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK))) {
		} else {
			if (getMenuView().removeRightMenu(getClass().getSimpleName() + "-" + hashCode())) {
				if (menuListView != null) {
					menuListView.setOnItemClickListener(null);
					menuListView.setAdapter(null);
				}
			}
		}
	}

	/**
	 * Default false; returning true makes back a no-op in layout 0, and in onKeyDown it also skips
	 * the pop in the other layouts.
	 */
	protected boolean isBackBlocked() {
		return false;
	}

	/**
	 * Shows a dialog whose rows are the names for the item, with codes kept at the same indexes,
	 * and routes the chosen code to a stock function page.
	 */
	public void showDetailMenu(FragmentActivity activity, final STKItem item) {
		String[] names = AppConfigHelper.getMenuNames(activity, item.type, item.marketType, item.code);

		String[] codes = AppConfigHelper.getMenuCodes(activity, item.type, item.marketType, item.code);

		// 當盤中零股開關關閉時移除盤中零股功能選項
		if (item.productStatus != null && (Long.valueOf(item.productStatus) & 0x4000L) == 0) {

			for (int i = 0; i < codes.length; i++) {
				if (codes[i].equals("OddLot")) {

					// n copies codes and c copies names; both drop index i so the dialog rows and
					// the codes stay aligned.
					ArrayList<String> n = new ArrayList<>(Arrays.asList(codes));
					ArrayList<String> c = new ArrayList<>(Arrays.asList(names));

					n.remove(i);
					c.remove(i);

					codes = new String[n.size()];
					names = new String[n.size()];

					for (int j = 0; j < n.size(); j++) {
						codes[j] = n.get(j);
						names[j] = c.get(j);
					}
				}
			}
		}

		// A final copy so the row listener sees the arrays as they are after the OddLot removal.
		final String[] codeValues = codes;

		detailPopup =
				DialogHelper.createListDialog(activity, names,
						AppConfigHelper.getMessages(activity).getProperty("DETAIL_INFO_TITLE"), false,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int button,
									long id) {
								// The dialog row index selects the code, so codeValues must match
								// the names passed to the dialog.
								final String code = codeValues[button];
								EnumSet.EventType eventType = null;

								Bundle bundle = new Bundle();
								bundle.putString("FunctionType", "EventManager");

								// Each known code sets a FunctionEvent and an EventType, some
								// after functionHost.start2(); "999999" only closes the dialog,
								// and an unknown code leaves eventType null.
								if (code.equals("100023")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "NewsList");
									eventType = EnumSet.EventType.STOCK_NEWS_LIST;
								} else if (code.equals("100024")) {
									bundle.putString("FunctionEvent", "DetailQuoteFrame");
									eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
								} else if (code.equals("100025")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "TechniqueDiagram");
									eventType = EnumSet.EventType.TECHNIQUE_DIAGRAM;
								} else if (code.equals("100026")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "BestFiveFrame");
									eventType = EnumSet.EventType.BEST_FIVE_FRAME;
								} else if (code.equals("100027")) {
									bundle.putString("FunctionEvent", "TransactionDetail");
									eventType = EnumSet.EventType.TRANSACTIONDETAIL;
								} else if (code.equals("100028")) {
									bundle.putString("FunctionEvent", "TransactionDetail");
									bundle.putBoolean("TODAY", true);
									eventType = EnumSet.EventType.TRANSACTIONDETAIL;
								} else if (code.equals("100030")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "DealVolFrame");
									eventType = EnumSet.EventType.MINUTE_PRICE;
								} else if (code.equals("100054")) {
									bundle.putString("FunctionEvent",
											"StockInfoMenu");
									eventType = EnumSet.EventType.STOCK_INFO_MENU;
								} else if (code.equals("100130")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "AlertNotification");
									eventType = EnumSet.EventType.ALERT_NOTIFICATION;
								} else if (code.equals("U55") || code.equals("S16")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "TrendAnalysis");
									eventType = EnumSet.EventType.TREND_ANALYSIS;
								} else if (code.equals("U56") || code.equals("S17")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "FinanceAnalysis");
									eventType = EnumSet.EventType.FINANCE_ANALYSIS;
								} else if (code.equals("OddLot")) {
									functionHost.start2();
									bundle.putString("FunctionEvent", "OddLotDetail");
									eventType = EnumSet.EventType.ODD_LOT_DETAIL;
								} else if (code.equals("999999")) {
									detailPopup.dismiss();
									return;
								}

								// Layout 0 hands the choice to the target with request 100 and
								// result 100, or to this fragment's own onActivityResult with the
								// bundle and the Event when there is no target.
								if (CommonInfo.stockIndex == 0) {
									Fragment f = getTargetFragment();

									Intent i = new Intent();
									i.putExtra("SelectCode", code);
									i.putExtra("Index", button);
									i.putExtra("ItemPosition", getItemPosition());
									// 顯示模式一's stock page (StockDetailFrame, in the first commit's StockDetailSimple's
									// place) is no page's target: it takes the choice as the target does and shows it
									if (f == null) {
										onActivityResult(100, 100, i.putExtras(bundle).putExtra("Event", eventType));
										detailPopup.dismiss();
										return;
									}
									f.onActivityResult(100, 100, i);

									if (getFragmentManager() != null) {
										getFragmentManager().popBackStack();
									}

									detailPopup.dismiss();
								} else {

									// The other layouts show the page inside this fragment's
									// fragment_stock_detail_old container, marked as composite
									// with this compositeKey, and then call onStop2.
									bundle.putBoolean("Composite", true);
									bundle.putInt("CompositeKey", compositeKey);

									FragmentNavigator.showFragment(activity, getChildFragmentManager(), eventType, bundle, ViewIds.fragment_stock_detail_old);

									functionHost.onStop2();

									detailPopup.dismiss();
								}
							}
						});

		detailPopup.show();
	}

	/**
	 * Consumes every back key. An open menu is closed first; otherwise the rules match
	 * backClickListener, except that FULL_SCREEN_FLAG is not cleared and the finance list case
	 * always pops to that entry.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				StockAppUtils.hideKeyboard(activity, contentView);
				if (hasFullView) {
					if (!getMenuView().isMenuShowing()) {
						FragmentManager fm = getFragmentManager();
						int backCount = fm.getBackStackEntryCount();

						if (backCount == 0) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("Back", false);
							sendEventManagerEvent("Menu", bundle);
						} else if (CommonInfo.stockIndex == 0) {
							if (isBackBlocked()) {
								// the page 功能 showed over 顯示模式一's stock page's tabs has closed
							} else if (isNewStockDetail || this instanceof StockDetailFrame) {
								// StockDetailFrame, in the first commit's StockDetailSimple's place, pushes one entry: back goes to the page below it
								getFragmentManager().popBackStack();
							} else {
								String pageName = getFragmentManager().getBackStackEntryAt(Math.max(getFragmentManager().getBackStackEntryCount() - 3, 0)).getName();
								if (!pageName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER.name())) {
									getFragmentManager().popBackStack(pageName, 0);
								} else {
									getActionBar().show();
									getFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGER.name(), 0);
								}
							}
						} else {
							notifyFunctionCode();

							if (!isBackBlocked()) {
								if (getTargetFragment() == null) {
									getFragmentManager().popBackStack();
								} else {
									if (getFragmentManager().getBackStackEntryCount() == 1) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("Back", false);
										sendEventManagerEvent("Menu", bundle);
									} else {
										getFragmentManager().popBackStack(EnumSet.EventType.STOCK_DETAIL.name(), 0);
									}
								}
							}
						}
					} else {
						getMenuView().closeMenu();
					}
				}

				return true;
		}
		// Keys other than back go to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hook for an in-place menu switch, telling which of the up and down frames should be visible.
	 */
	protected void onFrameVisibilityChanged(boolean visibleUp, boolean visibleDown) {

	}

	/**
	 * Receives an up-frame index, or -1 from the V1 path when the row matched no default page.
	 */
	protected void onFrameChanged(int newIndex) {

	}

	/**
	 * Receives a down-frame index; Bundle.getInt gives 0 for a missing key.
	 */
	protected void onDetailFrameChanged(int newIndex) {

	}

	/**
	 * Removes the composite data only for the STOCK_DETAIL event type, which is the case onCreate
	 * registered it for, then drops the list and the function adapter.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (configBundle.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			StockAppUtils.removeCompositeData(compositeKey);
		}
		setItemList(null);
		functionAdapter = null;
	}

	/**
	 * Casts the host's title view, so the host must supply a MenuView.
	 */
	public MenuView getMenuView() {
		return ((MenuView) functionHost.getTitleView());
	}
}
