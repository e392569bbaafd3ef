/*
 * Shows an option chain as a T-shaped table: one row per strike, with the quotes of two contracts
 * mirrored left and right of a middle strike column, under a header with the underlying's time,
 * price and change. queryOptionData sends a query, parses the reply into optionData, subscribes
 * the underlying plus every contract code for pushes and posts msgQueryDone, which chains to
 * msgSetAdapter to rebuild the list and scroll near the strike closest to the underlying price.
 * Each push in pushOptEx merges into optionData and posts msgRowUpdate, which schedules flash
 * steps on leftUpdateHandler or rightUpdateHandler. Rotating rebuilds the scrollers, column titles
 * and sub-title bar for the new widths, then posts msgOrientationChanged. Subclasses supply
 * colours, the month title and other layout pieces through the abstract methods.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.plugin.PluginRegistry;
import theme.ThemeColor;
import app.navigation.StockAppUtils;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.OptionTFrameRowView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class BaseOptionTFrame extends BaseStockFragment {
	/**
	 * Gates every Log.d call here; it is a static boolean with no assignment in this class, so it
	 * starts false.
	 */
	private static boolean isDebug;
	/**
	 * Strike labels taken from optionData.getCallNames() after each query reply; findBalancePrice
	 * parses them as floats and stops at the first one above the underlying price, so it relies on
	 * them rising with the index, and each row shows balancePrices[position] in its middle column.
	 */
	private String[] balancePrices;
	private TextView timeValueView;
	private TextView priceValueView;
	private TextView upDnPriceView;
	/**
	 * Shared with every row's left data layout and with leftTitleLayout, so one fling moves the
	 * title and all visible rows together.
	 */
	private ScrollerCompat leftScroller;
	/**
	 * Shared with every row's right data layout and with rightTitleLayout, mirroring leftScroller
	 * on the other side.
	 */
	private ScrollerCompat rightScroller;
	private ScrollerCompat mainScroller;
	/**
	 * Set once in onCreate to a fifth of the screen width, because portrait shows two columns per
	 * side plus the middle strike column: 2 + 1 + 2 = 5.
	 */
	private int portraitColumnWidth;
	/**
	 * Recomputed in initScroller as a seventh of the screen, because landscape shows three columns
	 * per side plus the middle column: 3 + 1 + 3 = 7.
	 */
	private int landscapeColumnWidth;
	/**
	 * Month labels built from optionData.getPutNames() in queryOptionData; the month pickers are
	 * only wired when there is more than one entry.
	 */
	protected String[] monthNames;
	private FinanceDataLayout leftTitleLayout;
	private FinanceDataLayout rightTitleLayout;
	private FinanceListExpanableListView listView;
	private RowHolderAdapter adapter;
	private int lineColor;
	/**
	 * X position of the last touch-down; the scroll listener only moves the table when this falls
	 * inside the left or right title area.
	 */
	private float touchDownX;
	private float touchLastX;
	private int rowHeight;

	/**
	 * Display titles for the data columns; each index must match the key at the same index in
	 * columnKeys.
	 */
	private String columnTitles[];
	private String columnKeys[];
	/**
	 * columnKeys in reverse order, used by the right-side row view so its columns mirror the left
	 * side outward from the strike column.
	 */
	private String reversedColumnKeys[];

	private Bundle codePositionBundle;
	/**
	 * Read by RowHolderAdapter.getGroup, which looks up the code stored under the position's
	 * decimal string.
	 */
	private Bundle positionCodeBundle;

	/**
	 * Only written out in onSaveInstanceState and read back in onCreate.
	 */
	private STKItem stkItem;
	private String underlyingName;
	/**
	 * Set by pushOptEx when a changed field arrives for a code found by getCodeIndex, and cleared
	 * again in msgRowUpdate.
	 */
	private boolean leftNeedsUpdate;
	private boolean rightNeedsUpdate;

	/**
	 * One sub-bundle per contract code; the update handlers store the current flash step under the
	 * code itself and hand the sub-bundle to the row view on every step.
	 */
	private Bundle updateTimeBundle;
	private Bundle updateFlagBundle;
	private RelativeLayout verticalSubTitleLayout;
	private RelativeLayout horizontalSubTitleLayout;
	protected ImageButton verticalRotateButton;
	protected TextView verticalSubTitleView;
	protected CustomDialog monthDialog;
	protected ImageButton horizontalRotateButton;
	protected DratetoButton horizontalPageUpButton;
	protected DratetoButton horizontalPageDownButton;
	protected DratetoButton horizontalMonthButton;
	protected TextView horizontalSubTitleView;
	protected TextView verticalMonthView;
	protected View nextButton;
	protected View prevButton;
	protected View actionBarView;
	protected OptionData optionData;
	protected View rootView;
	/**
	 * Number of columns each side can scroll past: columnCount - 2 in portrait and columnCount - 3
	 * in landscape. Multiplied by the column width it is the maximum scroll; with 12 columns and a
	 * 216 px portrait column that is 10 * 216 = 2160 px.
	 */
	private int scrollerMaxColumn;

	private final String logTag = "BaseOptionTFrame";
	/**
	 * Flash length in milliseconds; with updateStepMillis of 250, msgRowUpdate schedules steps at
	 * 0, 250, 500, 750, 1000 and 1250, six in all.
	 */
	private final int totalAnimationTime = 1500;
	private final int updateStepMillis = 250;
	private int leftUpdateTime;
	private int rightUpdateTime;
	/**
	 * How long, in milliseconds, a header underline stays visible before HidePanelTask hides it.
	 */
	private final int hideDelayMillis = 800;
	private int buttonWidth = 0;
	private int underlineHeight = 3;
	private DecimalFormat priceFormat = null;
	/**
	 * Month passed to the query builder; page changes clear it, and each successful reply replaces
	 * it with optionData.getUnderlyingCode().
	 */
	protected String inMonth = "";
	/**
	 * Index into functionIds and functionNames for the product being shown; updateNavButtons
	 * clamps it to the list's ends.
	 */
	protected int selectedIndex = 0;
	private int valueFontSize = 0;
	private int titleFontSize = 0;
	private int columnFontSize = 0;
	private int subTitleMargin = 0;
	protected int subTitleFontSize = 0;
	protected int buttonMargin = 0;
	private int buttonHeight = 0;
	/**
	 * Picks the channel names: "E" for queries and "e" for pushes when true, "S" and "P"
	 * otherwise.
	 */
	protected boolean isOsfType = false;
	private int rotateButtonHeight = 0;
	/**
	 * optionPairCount is half the number of items in optionData, one call and one put per row.
	 */
	private int optionCount = 0, optionPairCount = 0;
	private int columnCount;
	/**
	 * Horizontal offset of the right side; zero means the table is at its home position, and
	 * getGroupView uses it to bring newly bound rows to the same offset.
	 */
	private int horizontalScrollX = 0;
	protected boolean isPortrait = true;

	private String balancePrice;
	/**
	 * Row of the strike closest to the underlying price; that row's middle text gets
	 * getBalanceColor().
	 */
	private int balanceIndex;
	private boolean hasData = false;
	/**
	 * Row scrolled to the top after a rebuild, a few rows above balanceIndex so the balance row
	 * sits inside the screen.
	 */
	private int balanceScrollIndex = 0;

	//Handler動作
	private final int msgIdle = 0;
	/**
	 * Message ids for mainHandler; the values only need to differ from each other.
	 */
	private final int msgQueryDone = 2;
	private final int msgSetAdapter = 3;
	private final int msgOrientationChanged = 4;
	private final int msgRowUpdate = 5;
	private final int msgRefreshBalance = 6;

	/**
	 * When true the query name gets a leading "*"; it is set from the month dialog and cleared by
	 * the page buttons.
	 */
	protected boolean isAllMonth = false;
	protected ArrayList<String> functionIds;
	private ArrayList<String> functionNames;


	/**
	 * Runs every screen update for this table on the main thread; while paused it returns false so
	 * the message is left unhandled.
	 */
	protected Handler mainHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (paused) {
				return false;
			}
			switch (msg.what) {

			// Redraws titles and navigation from the current state without rebuilding the list.
			case msgIdle:
				functionHost.showLoading();
				setMonthTitle(functionNames.get(selectedIndex), inMonth, isPortrait);
				DisplayUtil.setTextWithStyle(verticalSubTitleView,
						String.format("%s%s", underlyingName, "("
								+ optionData.getUnderlying().code + ")"),
						(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 24)),
						subTitleFontSize, Color.YELLOW);
				refreshLayout();
				if (isDebug){
					Log.d(logTag,
							"HANDLER_CALL_BACK_OPTEX optionProductsIndex="
									+ selectedIndex);
				}
				updateNavButtons(selectedIndex);
				functionHost.dismissProgress();
				break;

			// Sent once a query reply has been parsed into optionData; refreshes titles and
			// header, then chains to msgSetAdapter.
			case msgQueryDone:
				// The label above the strike column is shown only while optionData.selected is
				// true, which pushOptEx sets from the product status bits.
				if (optionData.selected) {
					DisplayUtil
							.setTextWithStyle(
									(TextView) rootView.findViewById(R.id.option_t_frame_dvprice),
									layoutProperties.getProperty("BEFORE_MATCH"),
									isPortrait ? portraitColumnWidth : landscapeColumnWidth,
									DisplayUtil.dpToPx(activity, 16),
									Color.WHITE);
					rootView.findViewById(R.id.option_t_frame_dvprice)
							.getLayoutParams().width = isPortrait ? portraitColumnWidth : landscapeColumnWidth;
					((TextView) rootView.findViewById(R.id.option_t_frame_dvprice))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) rootView.findViewById(R.id.option_t_frame_dvprice))
							.setVisibility(View.GONE);
				}
				// Exceptions from the titles are swallowed here so the header refresh and the list
				// rebuild below still run.
				try {
					setMonthTitle(functionNames.get(selectedIndex), inMonth, isPortrait);
					DisplayUtil
							.setTextWithStyle(
											(isPortrait ? verticalSubTitleView : horizontalSubTitleView),
											String.format(
													"%s%s",
													underlyingName,
													"("
															+ optionData.getUnderlying().code
															+ ")"),
											(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil
													.dpToPx(activity, 24)), subTitleFontSize, Color.YELLOW);
					refreshLayout();
				} catch (Exception e) {
				}
				updateQuoteHeader(optionData.getUnderlying());
				mainHandler.sendEmptyMessage(msgSetAdapter);
				break;

			case msgSetAdapter:
			    if (isDebug){
					Log.d(logTag, "SET_ADTAPTER");
				}
				// A new adapter makes the list drop its recycled rows, so every row is inflated
				// again with the widths for the current orientation; getGroupView only sets widths
				// when it inflates.
				adapter = new RowHolderAdapter();
				rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				// The left title starts scrolled to its far end: with 12 columns and
				// scrollerMaxColumn 10 it shows columns 10 and 11, while the right title, built in
				// reverse, shows 11 and 10 at scroll 0, so both sides start with the same two
				// columns beside the strike column.
				leftTitleLayout.scrollTo(scrollerMaxColumn * (isPortrait?portraitColumnWidth:landscapeColumnWidth), 0);
				rightTitleLayout.scrollTo(0, 0);
				horizontalScrollX = 0;
				adapter.notifyDataSetChanged();
				// Must run before the posted runnable because it sets balanceScrollIndex.
				findBalancePrice();
				// Posted so the selection is applied after the list has laid out the new adapter's
				// rows.
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelectionFromTop(balanceScrollIndex, 0);
						if (isDebug){
							Log.d(logTag,
									"HANDLER_CALL_BACK_OPTEX optionProductsIndex="
											+ selectedIndex);
						}
						updateNavButtons(selectedIndex);
					}
				});
				functionHost.dismissProgress();
				break;

			// Sent by the rotate handlers and the back key after they hid the list and rebuilt the
			// title row for the new orientation.
			case msgOrientationChanged:
				functionHost.showLoading();
                // The host menu is only usable in portrait.
                if (isPortrait){
                    functionHost.setMenuEnabled(true);
                }else{
					functionHost.setMenuEnabled(false);
				}
				// Landscape shows the month as a button reading product name, inMonth and the
				// MONTH_NAME text, sized to a sixth of the screen width.
				if (!isPortrait) {
					DisplayUtil.setTextWithStyle(
							horizontalMonthButton,
							String.format(
									"%s%s%s",
									functionNames.get(selectedIndex),
									inMonth,
									layoutProperties
											.getProperty("MONTH_NAME")),
							(int) (DisplayUtil.getScreenWidth(activity) / 6f),
							buttonMargin,
							Color.WHITE);
				} else {
					setMonthTitle(functionNames.get(selectedIndex), inMonth, isPortrait);
				}
				// The label above the strike column must stay one column wide, and the column
				// width differs per orientation.
				if (isPortrait) {
					rootView.findViewById(R.id.option_t_frame_dvprice)
							.getLayoutParams().width = portraitColumnWidth;
				} else {
					rootView.findViewById(R.id.option_t_frame_dvprice)
							.getLayoutParams().width = landscapeColumnWidth;
				}
				DisplayUtil.setTextWithStyle((isPortrait?verticalSubTitleView:horizontalSubTitleView),
						String.format("%s%s", underlyingName, "("
										+ optionData.getUnderlying().code + ")"),
								(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 24)),
								subTitleFontSize, Color.YELLOW);
				refreshLayout();
				updateQuoteHeader(optionData.getUnderlying());
				// Same reset as msgSetAdapter: titles back to home, a new adapter, then a posted
				// scroll to the balance row.
				View scrollerView = leftTitleLayout;
				scrollerView.scrollTo(scrollerMaxColumn
						* (isPortrait ? portraitColumnWidth
								: landscapeColumnWidth), 0);
				
				rightTitleLayout.scrollTo(0, 0);
				horizontalScrollX = 0;
				adapter = new RowHolderAdapter();
				rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				findBalancePrice();
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelectionFromTop(balanceScrollIndex, 0);
						updateNavButtons(selectedIndex);
					}
				});
				functionHost.dismissProgress();
				break;
				
			// Sent by pushOptEx with the contract code in obj and, in data, a bundle whose keys
			// are the columns that changed.
			case msgRowUpdate:
				Object obj = msg.obj;
				String code = "";
				if(obj != null){
					code = obj.toString();
				}
				if(!code.equals("")){
					OptionTFrameRowView tempView = null;
					Bundle texts = msg.getData();
					// A code found by getCodeIndex flashes through leftUpdateHandler and one found
					// by getTypeIndex through rightUpdateHandler.
					if (optionData.getCodeIndex(code) >= 0) {
						// Only rows on screen carry a matching tag; an off-screen row gets no
						// flash and shows the merged item when it is bound again.
						tempView = (OptionTFrameRowView) listView.findViewWithTag(code);
						if (tempView != null) {
							leftUpdateTime = 0;
							// A fresh sub-bundle restarts this code's flash time from zero.
							Bundle bundle = new Bundle();
							updateTimeBundle.putBundle(code, bundle);
							// Schedules one step every 250 ms until 1500 ms is reached, each
							// message carrying its own delay in arg1, so a non-empty bundle yields
							// six steps at 0 to 1250 ms; an empty or null bundle yields none.
							while ((texts != null) && texts.size() > 0
									&& (leftUpdateTime < totalAnimationTime)) {
								// 需要關注的code
								tempView
										.setStkItem(optionData.getItem(code));
								if (isDebug){
									Log.d(logTag,
											"call set update key==" + texts);
								}
								tempView.setUpdateColumnKey(texts);
								Message message = Message.obtain();
								message.what = leftMessageWhat;
								message.obj = tempView;
								message.arg1 = leftUpdateTime;
								leftUpdateHandler.sendMessageDelayed(message, leftUpdateTime);
								leftUpdateTime = leftUpdateTime + updateStepMillis;
							}
						}
						leftNeedsUpdate = false;
					} else if (optionData.getTypeIndex(code) >= 0) {
						tempView = (OptionTFrameRowView) listView.findViewWithTag(code);
						if (tempView != null) {
							rightUpdateTime = 0;
							Bundle bundle = new Bundle();
							updateTimeBundle.putBundle(code, bundle);
							while ((texts != null) && texts.size() > 0
									&& (rightUpdateTime < totalAnimationTime)) {
								// 需要關注的code
								tempView
										.setStkItem(optionData.getItem(code));
								if (isDebug){
									Log.d(logTag, "put set update key=="+ texts);
								}
								tempView.setUpdateColumnKey(texts);
								final Message message = Message.obtain();
								message.what = rightMessageWhat;
								message.obj = tempView;
								message.arg1 = rightUpdateTime;
								rightUpdateHandler.sendMessageDelayed( message,
										rightUpdateTime);
								rightUpdateTime = rightUpdateTime
										+ updateStepMillis;
							}
						}
						rightNeedsUpdate = false;
					}
				}
				// The strike-column label follows optionData.selected on every push;
				// layoutProperties is loaded here if it is still null.
				if (optionData.selected) {
					if (layoutProperties == null) {
						layoutProperties = AppConfigHelper
								.getMessages(activity);
					}
					DisplayUtil
							.setTextWithStyle(
									(TextView) rootView.findViewById(R.id.option_t_frame_dvprice),
									layoutProperties
											.getProperty("BEFORE_MATCH"),
											isPortrait ? portraitColumnWidth : landscapeColumnWidth,
									DisplayUtil.dpToPx(activity, 16),
									Color.WHITE);
					((TextView) rootView.findViewById(R.id.option_t_frame_dvprice))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) rootView.findViewById(R.id.option_t_frame_dvprice))
							.setVisibility(View.GONE);
				}
				break;
				
			// Sent after a push for the underlying itself, which only touches the header.
			case msgRefreshBalance:
				updateQuoteHeader(optionData.getUnderlying());
				break;

			default:
				return false;
			}
			return true;
		}
	});
	
	/**
	 * Message id for leftUpdateHandler; each step carries the row view in obj and the step time in
	 * arg1.
	 */
	private final int leftMessageWhat = 0;
	/**
	 * Applies one flash step to a left-side row; while paused it returns true so the step is
	 * consumed without drawing.
	 */
	protected Handler leftUpdateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			if (paused) {
				return true;
			}
			final int item = msg.what;
			switch (item) {
			case leftMessageWhat:
				final OptionTFrameRowView v = (OptionTFrameRowView) msg.obj;
				// The step time is stored under the row's code in its own sub-bundle, and the row
				// view reads it from there when it redraws.
				leftUpdateTime = msg.arg1;
				// If the row has been bound to a code with no sub-bundle, getBundle returns null
				// and the exception is printed and the step dropped.
				try {
					if (v != null) {
						updateTimeBundle.getBundle(v.getTag().toString())
								.putInt(v.getTag().toString(),
										leftUpdateTime);
						v.setUpdateTime(updateTimeBundle.getBundle(v
								.getTag().toString()));
						v.invalidate();
					}
				} catch (final Exception e) {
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
	 * Has the same value as leftMessageWhat; the two do not meet because each is only sent to its
	 * own handler.
	 */
	private final int rightMessageWhat = 0;
	/**
	 * Mirror of leftUpdateHandler for right-side rows, keeping its own step time in
	 * rightUpdateTime.
	 */
	protected Handler rightUpdateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			if (paused) {
				return true;
			}
			final int item = msg.what;
			switch (item) {
			case rightMessageWhat:
				final OptionTFrameRowView v = (OptionTFrameRowView) msg.obj;
				rightUpdateTime = msg.arg1;
				try {
					if (v != null) {
						updateTimeBundle.getBundle(v.getTag().toString())
								.putInt(v.getTag().toString(),
										rightUpdateTime);
						v.setUpdateTime(updateTimeBundle.getBundle(v
								.getTag().toString()));
						v.invalidate();
					}
				} catch (final Exception e) {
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
	 * Hands the layout refresh to the subclass's updateSubLayout.
	 */
	private void refreshLayout() {
		updateSubLayout();
	}

	/**
	 * Redraws the three header values only where the new text differs from what is shown, and once
	 * push data has arrived (hasData) flashes an underline under each changed value. Returns early
	 * when deal is null; yClose must then be a parsable number.
	 */
	private void updateQuoteHeader(STKItem stkItem) {
		if (stkItem.deal == null) {
			return;
		}
		float deal = Float.parseFloat(stkItem.deal);
		float yClose = Float.parseFloat(stkItem.yClose);
		float changePoint = deal - yClose;

		// 取出更新後的時 分 秒與舊時間判斷是否需要顯示更新動畫
		String tempTime = String.format("%s:%s:%s", stkItem.hour,
				stkItem.minute, stkItem.second);
		boolean optionTime = timeValueView.getText().equals(tempTime);
		if (!optionTime) {
			DisplayUtil
					.setTextWithStyle(
							timeValueView,
							tempTime,
							((int) DisplayUtil.getScreenWidth(activity)) / 4,
							titleFontSize,
							Color.WHITE);
			if (hasData) {
				rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = timeValueView.getWidth();
				showUnderline(rootView.findViewById(R.id.option_t_frame_title_time_val_under_line));
			}
		}

		// 取出更新後的標的物成交價與舊標的物成交價判斷是否需要顯示更新動畫
		int currentPriceColor = 0;
		// A zero deal means no trade yet, so yClose is shown instead: deal "0", yClose "100"
		// compares and displays "100".
		String currentDeal = (deal == 0) ? stkItem.yClose : stkItem.deal;
		boolean currentDealEquals = priceValueView.getText().toString().equals(currentDeal);
		if (!currentDealEquals) {
			// Red above the previous close, green below, yellow when equal; deal 101.5 against
			// yClose 100 is red.
			if (deal > yClose) {
				currentPriceColor = Color.RED;
			} else if (deal < yClose) {
				currentPriceColor = Color.GREEN;
			} else {
				currentPriceColor = Color.YELLOW;
			}
			// Falls back to showing yClose if deal does not parse as a float.
			try {
				if (Float.parseFloat(stkItem.deal) == 0) {
					DisplayUtil.setTextWithStyle(priceValueView, stkItem.yClose,
							((int) DisplayUtil.getScreenWidth(activity)) / 4, titleFontSize,
							currentPriceColor);
				} else {
					DisplayUtil.setTextWithStyle(priceValueView, stkItem.deal,
							((int) DisplayUtil.getScreenWidth(activity)) / 4, titleFontSize,
							currentPriceColor);
				}
			} catch (Exception e) {
				DisplayUtil.setTextWithStyle(priceValueView, stkItem.yClose,
						((int) DisplayUtil.getScreenWidth(activity)) / 4, titleFontSize,
						currentPriceColor);
			}
			// The underline is sized to the value view's current width, then shown for 800 ms.
			if (hasData) {
				rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = priceValueView.getWidth();
				showUnderline(rootView.findViewById(R.id.option_t_frame_title_price_val_under_line));
			}
		}

		// 取出更新後的標的物漲跌與舊標的物漲跌判斷是否需要顯示更新動畫
		String newUpDn = "--";
		int currentTemp = Color.WHITE;
		if (deal > 0) {
			if (changePoint > 0) {
				newUpDn = priceFormat.format(changePoint);
				currentTemp = Color.RED;
			} else if (changePoint < 0) {
				newUpDn = priceFormat.format(changePoint);
				currentTemp = Color.GREEN;
			} else {
				newUpDn = "--";
			}
		} else {
			newUpDn = "--";
		}
		String textView = upDnPriceView
				.getText().toString();
		boolean upDnPrice = textView.equals(newUpDn);
		if (!upDnPrice) {
			DisplayUtil
					.setTextWithStyle(
							upDnPriceView,
							newUpDn,
							((int) DisplayUtil.getScreenWidth(activity)) / 4,
							titleFontSize,
							currentTemp);
			if (hasData) {
				rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = upDnPriceView.getWidth();
				showUnderline(rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
			}
		}
	}

	/**
	 * 直式版面設定
	 */
	private void setupPortraitLayout() {
		// Builds the portrait header: hides the landscape bar, lets the subclass reset its views,
		// and wires the rotate button that switches to landscape.
		getActionBar().show();
		resetSubTitleViews();
		horizontalSubTitleLayout.setVisibility(View.GONE);
		resetMainLayout();
		verticalSubTitleView = (TextView) rootView
				.findViewById(R.id.option_t_frame_vertical_sub_title);
		DisplayUtil.setTextWithStyle(verticalSubTitleView, "--",
				(int) (DisplayUtil.getScreenWidth(activity) - subTitleMargin),
				subTitleFontSize, Color.YELLOW);
		verticalRotateButton = (ImageButton) rootView
				.findViewById(R.id.option_t_frame_vertical_rotate_btn);
		verticalRotateButton.setContentDescription("選擇權旋轉");
		verticalRotateButton.setImageResource(R.drawable.ic_screen_rotate);
		verticalRotateButton
				.setBackgroundResource(SkinUtility
						.getSkinColor(ThemeColor.BUTTON_BACKGROUND));
		// The rotate button is a tenth of the screen wide and rotateButtonHeight tall.
		verticalRotateButton.getLayoutParams().height = rotateButtonHeight;
		verticalRotateButton.getLayoutParams().width = (int) (DisplayUtil
				.getScreenWidth(activity) / 10f);
		verticalRotateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDebug){
					Log.d(logTag, "直式旋轉");
				}
				// isPortrait is flipped first because initScroller and createColumnTitles read it,
				// and scrollerMaxColumn is set before initScroller, which scrolls the left title
				// by it.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				scrollerMaxColumn = columnCount - 3;
				initScroller();
				createColumnTitles();
				setupLandscapeLayout();
				// The list stays hidden until msgOrientationChanged has rebuilt it for the new
				// widths.
				rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(msgOrientationChanged);
			}
		});
		updateNavButtons(selectedIndex);
	}

	/**
	 * Rebuilds both title rows from columnTitles. Each title is one pixel narrower than a column
	 * and is followed or preceded by a one-pixel black divider, so title plus divider fill exactly
	 * one column width and line up with the data columns below.
	 */
	private void createColumnTitles() {
		if (isDebug){
			Log.d(logTag, "createColumnTitle");
		}
		if (((FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_left_title))
				.getChildCount() > 0) {
			((FinanceDataLayout) rootView
					.findViewById(R.id.option_t_frame_column_left_title))
					.removeAllViews();
		}

		((FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_left_title))
				.setIsTitle(true);
		// One LayoutParams instance is shared by every title view; all of them get the same size.
		LinearLayout.LayoutParams currentTitleLayoutParams = new LinearLayout.LayoutParams(
				(isPortrait ? portraitColumnWidth : landscapeColumnWidth) - 1,
				DisplayUtil.dpToPx(activity, getResources()
						.getInteger(R.integer.list_title_height)));

		LinearLayout.LayoutParams verticalLayoutParams2 = new LinearLayout.LayoutParams(
				1, DisplayUtil.dpToPx(activity, 32));

		for (int i = 0; i < columnCount; i++) {

			TextView newLeftTitle = new TextView(activity);
			newLeftTitle.setBackgroundColor(getTitleBackgroundColor());
			newLeftTitle.setGravity(Gravity.CENTER);
			DisplayUtil.setTextWithStyle(newLeftTitle, columnTitles[i],
					isPortrait ? portraitColumnWidth : landscapeColumnWidth,
					columnFontSize,
					getTitleTextColor());

			newLeftTitle.setTag("left_" + i);
			newLeftTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDebug){
						Log.d(logTag, "v=" + v.getTag().toString());
					}
				}
			});

			View white_line = new View(activity);
			white_line.setBackgroundColor(Color.BLACK);

			((FinanceDataLayout) rootView
					.findViewById(R.id.option_t_frame_column_left_title))
					.addView(newLeftTitle, currentTitleLayoutParams);
			// No divider after the last left title, so it meets the middle strike column directly.
			if (i < columnCount - 1) {
				((FinanceDataLayout) rootView
						.findViewById(R.id.option_t_frame_column_left_title))
						.addView(white_line, verticalLayoutParams2);
			}
		}
		((TextView) rootView
				.findViewById(R.id.option_t_frame_column_middle_title))
				.setBackgroundColor(getTitleBackgroundColor());
		((TextView) rootView
				.findViewById(R.id.option_t_frame_column_middle_title))
				.getLayoutParams().width = isPortrait ? portraitColumnWidth : landscapeColumnWidth;
		((TextView) rootView
				.findViewById(R.id.option_t_frame_column_middle_title))
				.getLayoutParams().height = DisplayUtil
				.dpToPx(
						activity,
						getResources()
								.getInteger(R.integer.list_title_height));
		((TextView) rootView
				.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
		((TextView) rootView
				.findViewById(R.id.option_t_frame_column_middle_title))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDebug){
							Log.d(logTag, "v=" + v.getTag().toString());
						}
					}
				});
		// The middle title reads COMPLIANCE_TITLE from layoutProperties, with a built-in default
		// when that key is missing.
		DisplayUtil.setTextWithStyle(
					(TextView) rootView
						.findViewById(R.id.option_t_frame_column_middle_title),
					layoutProperties.getProperty("COMPLIANCE_TITLE", "履約價"),
					isPortrait ? portraitColumnWidth : landscapeColumnWidth, columnFontSize, getTitleTextColor());

		if (((FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_right_title))
				.getChildCount() > 0) {
			((FinanceDataLayout) rootView
					.findViewById(R.id.option_t_frame_column_right_title))
					.removeAllViews();
		}
		((FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_right_title))
				.setIsTitle(true);
		// Right titles are added from the last column down to the first, mirroring the left side
		// around the strike column.
		for (int i = columnCount -1; i >= 0; i--) {
			TextView newRightTitle = new TextView(activity);
			newRightTitle.setBackgroundColor(getTitleBackgroundColor());
			newRightTitle.setGravity(Gravity.CENTER);
			DisplayUtil.setTextWithStyle(newRightTitle, columnTitles[i], isPortrait ? portraitColumnWidth: landscapeColumnWidth, columnFontSize, getTitleTextColor());
			newRightTitle.setTag("right_"+i);
			newRightTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDebug){
						Log.d(logTag, "v=" + v.getTag().toString());
					}
				}
			});
			View white_line = new View(activity);
			white_line.setBackgroundColor(Color.BLACK);

			// With i counting down from columnCount - 1 to 0 this test holds on each pass, so a
			// divider goes before every right title, the first one separating it from the middle
			// column.
			if (i >= 0) {
				((FinanceDataLayout) rootView
						.findViewById(R.id.option_t_frame_column_right_title))
						.addView(white_line, verticalLayoutParams2);
			}

			((FinanceDataLayout) rootView
					.findViewById(R.id.option_t_frame_column_right_title))
					.addView(newRightTitle, currentTitleLayoutParams);
		}

	}

	/**
	 * Finds the strike nearest the underlying price and derives balanceIndex and
	 * balanceScrollIndex. The price is deal, or yClose when deal is zero. With strikes 100 and
	 * 110, a price of 103 picks 100 (3 < 7), while 105 picks 110, since a tie goes to the higher
	 * strike. A price at or below the first strike picks index 0; a price above all strikes leaves
	 * balancePrice at "-1" and index 0.
	 */
	private void findBalancePrice() {
		if (isDebug){
			Log.d(logTag, "findBalancePrice");
		}
		// Stays 0 when there is no usable underlying quote, so the list then scrolls to the top.
		int index = 0;
		if ((optionData != null) && (optionData.getUnderlying() != null)
				&& (optionData.getUnderlying().error == null)
				&& (optionData.getUnderlying().deal != null)
				&& (optionData.getUnderlying().yClose != null)) {

			String b = "-1";
			float chooseCompliance = Float.parseFloat(optionData
					.getUnderlying().deal);
			if (chooseCompliance == 0) {
				chooseCompliance = Float.parseFloat(optionData.getUnderlying().yClose);
			}
			if (balancePrices != null) {
				for (int i = 0; i < balancePrices.length; i++) {
					float strike = Float.parseFloat(balancePrices[i]);
					if (chooseCompliance == strike) {
						b = balancePrices[i];
						index = i;
						break;
					} else if (chooseCompliance < strike) {
						if (i == 0) {
							// 權證的第一筆履約價就比標的價格還高時採用第一個權證的履約價
							b = balancePrices[i];
							index = i;
						} else {
							// 判斷較接近標的價格的履約價
							float preMonth = Float
									.parseFloat(balancePrices[i - 1]);
							if ((chooseCompliance - preMonth) < (strike - chooseCompliance)) {
								b = balancePrices[i - 1];
								index = i - 1;
							} else {
								b = balancePrices[i];
								index = i;
							}
						}
						break;
					}
				}
			}
			balancePrice = b;
		}
		balanceIndex = index;
		// Scrolls three rows above the balance row in portrait and two in landscape, but only if
		// at least three rows lie above it: index 8 gives 5 in portrait or 6 in landscape, index 2
		// stays 2.
		index = (index - 3) >= 0 ? isPortrait ? index - 3 : index - 2 : index;
		balanceScrollIndex = index;
	}
	
	/**
	 * Hides the given view when run; INVISIBLE keeps its space in the layout, so the header does
	 * not shift.
	 */
	private class HidePanelTask implements Runnable {

		View v;

		public HidePanelTask(View v) {
			this.v = v;
		}

		@Override
		public void run() {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the underline now and hides it hideDelayMillis later.
	 */
	private void showUnderline(View view) {
		view.setVisibility(View.VISIBLE);
		view.postDelayed(new HidePanelTask(view), hideDelayMillis);
	}

	/**
	 * 橫式版面設定
	 */
	private void setupLandscapeLayout() {
		// Builds the landscape bar: hides the action bar and portrait bar, then wires the month,
		// rotate, page-up and page-down buttons.
		getActionBar().hide();
		verticalSubTitleLayout.setVisibility(View.GONE);
		horizontalSubTitleLayout.setVisibility(View.VISIBLE);
		horizontalMonthButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_change_month_btn);
		horizontalMonthButton.getLayoutParams().height = buttonHeight;
		DisplayUtil.setTextWithStyle(horizontalMonthButton, inMonth, ((int)DisplayUtil.getScreenWidth(activity)) / 6,
				buttonMargin, Color.WHITE);
		// The month button only opens the dialog when there is more than one month; with
		// monthNames still null it is wired anyway.
		if ((monthNames != null) && (monthNames.length <= 1)) {
			horizontalMonthButton.setOnClickListener(null);
		} else {
			horizontalMonthButton.setOnClickListener(monthClickListener);
		}
		horizontalSubTitleView = (TextView) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_sub_title);
		DisplayUtil.setTextWithStyle(horizontalSubTitleView, "--",
				(int) (DisplayUtil.getScreenWidth(activity) - subTitleMargin),
				subTitleFontSize, Color.YELLOW);

		horizontalRotateButton = (ImageButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_rotate_btn);
		horizontalRotateButton.setContentDescription("橫式旋轉鈕");
		horizontalRotateButton.setImageResource(R.drawable.ic_screen_rotate);
		horizontalRotateButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.BUTTON_BACKGROUND));
		horizontalRotateButton.getLayoutParams().height = buttonHeight;
		horizontalRotateButton.getLayoutParams().width = buttonWidth;
		horizontalRotateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDebug){
					Log.d(logTag, "橫式旋轉");
				}
				// Same order as the portrait rotate handler: flag, scroll limit, scrollers,
				// titles, bar, then the rebuild message.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				scrollerMaxColumn = columnCount - 2;
				initScroller();
				createColumnTitles();
				setupPortraitLayout();
				rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(msgOrientationChanged);
			}
		});

		// 上一檔選擇權商品
		horizontalPageUpButton = (DratetoButton) horizontalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_up_btn);
		horizontalPageUpButton.getLayoutParams().width = buttonWidth;
		horizontalPageUpButton.getLayoutParams().height = buttonHeight;
		DisplayUtil.setTextWithStyle(horizontalPageUpButton, getResources().getString(R.string.BtnPageUp), buttonWidth - buttonMargin, buttonMargin,
				Color.WHITE);
		horizontalPageUpButton.setVisibility(View.VISIBLE);

		horizontalPageUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDebug){
					Log.d(logTag, "橫式更換上一檔");
				}
				// Both page buttons stay disabled until the reply's updateNavButtons call enables
				// them, so repeated taps cannot stack queries.
				disableNavButtons(true);
				isAllMonth = false;
				// Clamped at zero, so page-up on the first product queries it again.
				if (selectedIndex <= 0) {
					selectedIndex = 0;
				} else {
					--selectedIndex;
				}
				// Clearing inMonth lets the query choose the month for the new product.
				inMonth = "";
				queryOptionData();
			}
		});

		horizontalPageDownButton = (DratetoButton) horizontalSubTitleLayout
				.findViewById(R.id.option_t_frame_horizental_dn_btn);
		horizontalPageDownButton.getLayoutParams().width = buttonWidth;
		horizontalPageDownButton.getLayoutParams().height = buttonHeight;
		DisplayUtil.setTextWithStyle(horizontalPageDownButton,
				getResources().getString(R.string.BtnPageDown),
				buttonWidth - buttonMargin,
				buttonMargin,
				Color.WHITE);
		horizontalPageDownButton.setVisibility(View.VISIBLE);
		horizontalPageDownButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDebug){
					Log.d(logTag, "橫式更換下一檔");
				}
				disableNavButtons(true);
				isAllMonth = false;
				// Clamped at the last index, so page-down on the last product queries it again.
				if (selectedIndex >= functionIds.size() - 1) {
					selectedIndex = functionIds.size() - 1;
				} else {
					++selectedIndex;
				}
				inMonth = "";
				queryOptionData();
			}
		});


		updateNavButtons(selectedIndex);
	}

	/**
	 * Shows monthNames in a list dialog; picking one sets isAllMonth when the label contains
	 * ALL_NAME, takes the text before the first "月" as inMonth, and queries again.
	 */
	private OnClickListener monthClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isDebug){
				Log.d(logTag, "橫式切換月份");
			}
			monthDialog = DialogHelper.showListDialog(activity, monthNames,
					layoutProperties.getProperty(
							"CHANGE_MONTH_DIALOG_TITLE", "切換月份"),
							true, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int which, long arg3) {
							if (isDebug){
								Log.d(logTag, "which=" + which);
							}
							if (monthNames[which].contains(layoutProperties.getProperty("ALL_NAME"))) {
								isAllMonth = true;
							} else {
								isAllMonth = false;
							}
							inMonth = monthNames[which].split("月")[0];
							queryOptionData();
							monthDialog.dismiss();
						}
					});
			monthDialog.show();
		}
	};

	/**
	 * Creates the three scrollers on first use, recomputes landscapeColumnWidth and sizes the
	 * title areas for the current orientation; createColumnTitles depends on the width set here.
	 */
	private void initScroller() {
		if (isDebug){
			Log.d(logTag, "initScroller");
		}
		if (leftScroller == null) {
			leftScroller = ScrollerCompat.create(activity);
		}
		// From API 26 the divisor is applied to height while isPortrait is true-to-false: the
		// rotate handlers flip isPortrait before calling here, so going to landscape reads the
		// still-portrait height, e.g. 2340 / 7 = 334 px on a 1080 x 2340 screen.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (isPortrait){
				landscapeColumnWidth = (int) (DisplayUtil
						.getScreenWidth(activity) / 7f);
			} else {
				landscapeColumnWidth = (int) (DisplayUtil
						.getScreenHeight(activity) / 7f);
			}
		} else {
			landscapeColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 7f);
		}
		leftTitleLayout = (FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_left_title);
		leftTitleLayout.setScroller(leftScroller);
		leftTitleLayout.updateHeight();
		// Each side's title area is two columns wide in portrait and three in landscape, matching
		// the divisors 5 and 7.
		leftTitleLayout.getLayoutParams().width = isPortrait ? portraitColumnWidth * 2 : landscapeColumnWidth * 3;

		if (rightScroller == null) {
			rightScroller = ScrollerCompat.create(activity);
		}
		rightTitleLayout = (FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_right_title);
		rightTitleLayout.setScroller(rightScroller);
		rightTitleLayout.updateHeight();
		rightTitleLayout.getLayoutParams().width = isPortrait ? portraitColumnWidth * 2 : landscapeColumnWidth * 3;

		if (mainScroller == null) {
			mainScroller = ScrollerCompat.create(activity);
		}
		((FinanceRowLayout) rootView
				.findViewById(R.id.option_t_frame_column_main_title))
				.setScroller(mainScroller);
		((FinanceRowLayout) rootView
				.findViewById(R.id.option_t_frame_column_main_title))
				.setIsTitle(true);
		((FinanceRowLayout) rootView
				.findViewById(R.id.option_t_frame_column_main_title))
				.updateHeight();
		((LinearLayout.LayoutParams) rootView
				.findViewById(R.id.option_t_frame_column_main_title)
				.getLayoutParams()).width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth)
					* columnCount * 2 + (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
		rootView.findViewById(R.id.option_t_frame_column_main_title).setBackgroundColor(getTitleBackgroundColor());
		if (isDebug){
			Log.d(logTag , "scrollTo=" + (scrollerMaxColumn * (isPortrait?portraitColumnWidth:landscapeColumnWidth)) + ":scrollerMaxColumn=" + scrollerMaxColumn + ":verticalColumnWidth=" + portraitColumnWidth + ":horizentalColumnWidth=" + landscapeColumnWidth);
		}
		// Starts the left title at its far end, the home position that msgSetAdapter also
		// restores.
		leftTitleLayout.scrollTo(scrollerMaxColumn * (isPortrait?portraitColumnWidth:landscapeColumnWidth), 0);
	}

	/**
	 * Queries only when the query channel reports itself connected; onDataReceived also queries
	 * when that channel answers with a zero count.
	 */
	@Override
	public void onResume() {
		super.onResume();
		boolean connected = NetworkManager.getInstance().isConnected(isOsfType ? "E" : "S");
		if (connected) {
			queryOptionData();
		}
	}

	/**
	 * Saves what onCreate reads back on restore; stkItem must not be null here since its simple
	 * string is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("mCodePosition", codePositionBundle);
		outState.putBundle("mPositionCode", positionCodeBundle);
		outState.putString("inMonth", inMonth);
		outState.putInt("optionProductsIndex", selectedIndex);
		outState.putBoolean("isPortrait", isPortrait);
		outState.putString("stkItem", stkItem.getSimpleString());
		outState.putBundle("updateTime", updateTimeBundle);
		outState.putBundle("updateFlag", updateFlagBundle);
		outState.putStringArrayList("functionIDs", functionIds);
		outState.putStringArrayList("functionNames", functionNames);
	}

	/**
	 * 切換上一檔與下一檔按鈕的動作
	 */
	protected void updateNavButtons(int index) {
		// Sets the enabled state of the page buttons for the given product index: the first index
		// disables "previous", the last disables "next", any other enables both; with a single
		// product the page buttons are hidden in both orientations. It also enables the rotate and
		// month controls, which onCreateView disables until the first reply.
		if (isDebug){
			Log.d(logTag, "switchRightUpBtnStatus=" + index);
		}
		// An index of 0 is also the case for a single product, so this branch handles hiding when
		// functionIds has one entry.
		if (index == 0) {// 按過上一檔
			selectedIndex = 0;
			if (isPortrait) {
				if (functionIds.size() > 1) {
					prevButton.setClickable(false);
					prevButton.setEnabled(false);
					nextButton.setClickable(true);
					nextButton.setEnabled(true);
				} else {
					prevButton.setClickable(false);
					prevButton.setEnabled(false);
					nextButton.setClickable(false);
					nextButton.setEnabled(false);
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				}
			} else {
				// In landscape the rotate button is repositioned: with several products it sits
				// left of the page-up button, and with one it moves to the parent's right edge
				// because the page buttons are removed.
				if (functionIds.size() > 1) {
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) horizontalRotateButton
							.getLayoutParams();
					layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) horizontalRotateButton
							.getLayoutParams();
					layoutParams2.addRule(RelativeLayout.LEFT_OF,
							R.id.option_t_frame_horizental_up_btn);
					horizontalPageUpButton.setClickable(false);
					horizontalPageUpButton.setEnabled(false);
					horizontalPageDownButton.setClickable(true);
					horizontalPageDownButton.setEnabled(true);
				} else {
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) horizontalRotateButton
							.getLayoutParams();
					layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) horizontalRotateButton
							.getLayoutParams();
					layoutParams2.addRule(RelativeLayout.LEFT_OF, 0);
					horizontalPageUpButton.setClickable(false);
					horizontalPageUpButton.setEnabled(false);
					horizontalPageDownButton.setClickable(false);
					horizontalPageDownButton.setEnabled(false);
					horizontalPageUpButton.setVisibility(View.GONE);
					horizontalPageDownButton.setVisibility(View.GONE);
				}
			}
		} else if (index >= functionIds.size() - 1) {// 按過下一檔
			if (isDebug){
				Log.d(logTag, "switchRightUpBtnStatus:" + selectedIndex);
			}

			selectedIndex = functionIds.size() - 1;
			if (isPortrait) {

				if (functionIds.size() > 1) {
					prevButton.setClickable(true);
					prevButton.setEnabled(true);
					nextButton.setClickable(false);
					nextButton.setEnabled(false);
				} else {
					prevButton.setClickable(false);
					prevButton.setEnabled(false);
					nextButton.setClickable(false);
					nextButton.setEnabled(false);
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (functionIds.size() > 1) {
					horizontalPageUpButton.setClickable(true);
					horizontalPageUpButton.setEnabled(true);
					horizontalPageDownButton.setClickable(false);
					horizontalPageDownButton.setEnabled(false);
				} else {
					horizontalPageUpButton.setClickable(false);
					horizontalPageUpButton.setEnabled(false);
					horizontalPageDownButton.setClickable(false);
					horizontalPageDownButton.setEnabled(false);
					horizontalPageUpButton.setVisibility(View.INVISIBLE);
					horizontalPageDownButton
							.setVisibility(View.INVISIBLE);
				}
			}
		} else {// 有上有下
			if (isDebug){
				Log.d(logTag, "switchRightUpBtnStatus:" + selectedIndex);
			}
			if (isPortrait) {
				if (functionIds.size() > 1) {
					prevButton.setClickable(true);
					prevButton.setEnabled(true);
					nextButton.setClickable(true);
					nextButton.setEnabled(true);
				} else {
					prevButton.setClickable(false);
					prevButton.setEnabled(false);
					nextButton.setClickable(false);
					nextButton.setEnabled(false);
				}
			} else {
				if (functionIds.size() > 1) {
					horizontalPageUpButton.setClickable(true);
					horizontalPageUpButton.setEnabled(true);
					horizontalPageDownButton.setClickable(true);
					horizontalPageDownButton.setEnabled(true);
				} else {
					horizontalPageUpButton.setClickable(false);
					horizontalPageUpButton.setEnabled(false);
					horizontalPageDownButton.setClickable(false);
					horizontalPageDownButton.setEnabled(false);
				}
			}
		}
		if (isPortrait) {
			verticalRotateButton.setEnabled(true);
			verticalRotateButton.setClickable(true);
		} else {
			horizontalRotateButton.setEnabled(true);
			horizontalRotateButton.setClickable(true);
		}

		if (isPortrait) {
			verticalMonthView.setEnabled(true);
			verticalMonthView.setClickable(true);
		} else {
			horizontalMonthButton.setEnabled(true);
			horizontalMonthButton.setClickable(true);
		}

	}

	/**
	 * 停用上一檔與下一檔按鈕
	 */
	protected void disableNavButtons(boolean toDisable) {
		// Only disables; passing false changes nothing, so re-enabling is left to
		// updateNavButtons.
		if (toDisable) {
			if (isPortrait) {
				prevButton.setClickable(false);
				prevButton.setEnabled(false);
				nextButton.setClickable(false);
				nextButton.setEnabled(false);
			} else {
				horizontalPageUpButton.setClickable(false);
				horizontalPageUpButton.setEnabled(false);
				horizontalPageDownButton.setClickable(false);
				horizontalPageDownButton.setEnabled(false);
			}
		}
	}

	//是否要顯示tips
	@Override
	public boolean canShowTips() {
		return true;
	}

	/**
	 * A zero count on the query channel runs the query again; a zero count on the push channel
	 * re-sends the subscription for the underlying and every contract. Any other count ends the
	 * progress display.
	 */
	@Override
	protected void onDataReceived(Record response) {
		if (response.count == 0) {
			if (response.name
					.equals(isOsfType ? "E" : "S")) {
				queryOptionData();
			} else if (response.name
					.equals(isOsfType ? "e" : "P")) {
				if ((optionData != null) && (optionData.getUnderlying() != null)) {
					String[] codes = optionData.getItems().keySet().toArray(new String[0]);
					// The underlying's code goes first, followed by every contract code in
					// optionData.
					String[] sentCodes = new String[codes.length + 1];
					for(int c = 0; c < codes.length + 1; c++){
                        if (c == 0){
							sentCodes[0] = optionData.getUnderlying().code;
						}else{
							sentCodes[c] = codes[c-1];
						}
					}
					underlyingName = optionData.getUnderlying().name;
					PublishTelegram.getInstance().sendStockArray(isOsfType ? "e" : "P", sentCodes);
				}
			}
		} else {
			functionHost.dismissProgress();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isPortrait) {
			getActionBar().show();
		} else {
			getActionBar().hide();
		}
	}

	/**
	 * Request 101 builds a custom list from optionData: for each entry of getCallNames it adds the
	 * item coded by getStrikes()[i] named with a "C" suffix and the item coded by getMonths()[i]
	 * with a "P" suffix, so both arrays need at least as many entries as getCallNames. With no
	 * data yet it shows a wait message.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			if ((optionData != null) && (optionData.getCallNames() != null)
					&& (optionData.getCallNames().length > 0)) {
				ArrayList<STKItem> myItemSet = new ArrayList<STKItem>();
				String productName = getNameView().getText().toString();
				for (int i = 0; i < optionData.getCallNames().length; i++) {
					STKItem newItem = new STKItem();
					STKItem newItem2 = new STKItem();
					newItem.code = optionData.getStrikes()[i];
					newItem.name = productName + optionData.getCallNames()[i] + "C";
					newItem.marketType = optionData.getItem(newItem.code).marketType;
					myItemSet.add(newItem);
					newItem2.code = optionData.getMonths()[i];
					newItem2.name = productName + optionData.getCallNames()[i] + "P";
					newItem2.marketType = optionData.getItem(newItem2.code).marketType;
					myItemSet.add(newItem2);
				}
				Bundle sendBundle = new Bundle();
				sendBundle.putString("FunctionType", "EventManager");
				sendBundle.putString("FunctionEvent", "AddCustomList");
				Bundle config = new Bundle();
				config.putBoolean("isOption", true);
				config.putParcelableArrayList("ItemSet", myItemSet);
				sendBundle.putBundle("Config", config);
				functionHost.loadState(sendBundle);
			} else {
				ToastUtil.show(activity, layoutProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the product list and type from configBundle, restores or creates state, then builds
	 * the column tables and pixel sizes. layoutProperties is loaded before columnTitles because
	 * every title comes from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isDebug){
			Log.d(logTag, "onCreate");
		}

		final float screenWidth = DisplayUtil.getScreenWidth(activity);
		final float screenHeight = DisplayUtil.getScreenHeight(activity);
		FinanceRowLayout.initHeights(activity, screenWidth, screenHeight);
		FinanceDataLayout.initHeights(activity, screenWidth,screenHeight);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		functionIds = configBundle.getStringArrayList("functionIDs");
		functionNames = configBundle.getStringArrayList("functionNames");
		isOsfType = configBundle.getBoolean("isOSF", false);
		// On restore optionData stays null until queryOptionData fills it; getGroupCount and
		// findBalancePrice both handle null.
		if (savedInstanceState != null) {
			codePositionBundle = savedInstanceState.getBundle("mCodePosition");
			positionCodeBundle = savedInstanceState.getBundle("mPositionCode");
			inMonth = savedInstanceState.getString("inMonth");
			selectedIndex = savedInstanceState.getInt("optionProductsIndex");
			isPortrait = savedInstanceState.getBoolean("isPortrait");
			stkItem = STKItem
					.simpleStringToSTKItem(savedInstanceState
							.getString("stkItem"));
			updateTimeBundle = savedInstanceState.getBundle("updateTime");
			updateFlagBundle = savedInstanceState.getBundle("updateFlag");
		} else {
			codePositionBundle = new Bundle();
			positionCodeBundle = new Bundle();
			if (configBundle.containsKey("inMonth")) {
				inMonth = configBundle.getString("inMonth");
			} else {
				inMonth = "";
			}
			// 選擇權商品在functionIDs陣列中的索引
			selectedIndex = configBundle.getInt("selected");
			this.isPortrait = true;
			optionData = new OptionData();
			this.stkItem = new STKItem();
			updateTimeBundle = new Bundle();
			updateFlagBundle = new Bundle();
		}

		priceFormat = new DecimalFormat("#0.00");
		columnTitles = new String[] {
				layoutProperties.getProperty("DATE"), layoutProperties.getProperty("YCLOSE"),
				layoutProperties.getProperty("OPEN"), layoutProperties.getProperty("LOW"),
				layoutProperties.getProperty("HI"), layoutProperties.getProperty("VOLUME"),
				layoutProperties.getProperty("STARTDAY"), layoutProperties.getProperty("SELL"),
				layoutProperties.getProperty("BUY"), layoutProperties.getProperty("RANGE"),
				layoutProperties.getProperty("UPDN_PRICE"), layoutProperties.getProperty("DEAL") };

		// 此columns要根據columnTitles決定
		columnKeys = new String[] { "DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME",
				"STARTDAY", "SELL", "BUY", "RANGE", "UPDN_PRICE", "DEAL" };

		columnCount = columnTitles.length;
		// For 12 keys this gives DEAL, UPDN_PRICE, RANGE and so on down to DATE.
		reversedColumnKeys = new String[columnCount];
		for (int i = columnCount - 1, c = 0; i >= 0; i--, c++) {
			reversedColumnKeys[c] = columnKeys[i];
		}

		if (isDebug){
			Log.d(logTag, "width=" + DisplayUtil.getScreenWidth(activity)
					+ ":hight=" + DisplayUtil.getScreenHeight(activity));
		}

		// On a 1080 px wide screen this is 216 px per column.
		portraitColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5f);
		rowHeight = DisplayUtil.dpToPx(activity, 32);
		titleFontSize = DisplayUtil.dpToPx(activity, 18);
		columnFontSize = DisplayUtil.dpToPx(activity, 18);
		valueFontSize = DisplayUtil.dpToPx(activity, 18);
		subTitleFontSize = DisplayUtil.dpToPx(activity, 18);
		subTitleMargin = DisplayUtil.dpToPx(activity, 12);
		rotateButtonHeight = DisplayUtil.dpToPx(activity, 24);
		buttonWidth = DisplayUtil.dpToPx(activity, 36);
		buttonHeight = DisplayUtil.dpToPx(activity, 24);
		buttonMargin = DisplayUtil.dpToPx(activity, 12);
		lineColor = SkinUtility.getSkinColor(ThemeColor.HIGHLIGHT_LINE);
	}

	/**
	 * The rotate button fits the sideways month button to a sixth of the screen's width (msgOrientationChanged)
	 * before the screen has turned, a sixth of its short side: once it has turned, to a sixth of its wide side.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isPortrait && horizontalMonthButton != null && newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			DisplayUtil.setTextWithStyle(horizontalMonthButton, horizontalMonthButton.getText(),
					(int) (DisplayUtil.getScreenWidth(activity) / 6f), buttonMargin, Color.WHITE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView, which reads it.
		shouldRegister = true;
		super.onCreateView(inflater, container, savedInstanceState);
		if (isDebug){
			Log.d(logTag, "onCreateView");
		}
		functionHost.setMenuEnabled(true);
		// A stockIndex of 3 selects actionbar_normal; any other value selects the option action
		// bar.
		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(R.layout.actionbar_normal,
					container, false);
		} else {
			actionBarView = inflater.inflate(
					R.layout.actionbar_option_t_frame, container, false);
		}
		rootView = inflater.inflate(R.layout.fragment_option_t_frame_v2,
				container, false);
		StockAppUtils.hideKeyboard(activity, rootView);
		verticalSubTitleLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);
		horizontalSubTitleLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);
		// scrollerMaxColumn must be set before the layout setup and initScroller, which scroll the
		// left title by it.
		if (isPortrait) {
			scrollerMaxColumn = columnCount - 2;
			setupPortraitLayout();
		} else {
			scrollerMaxColumn = columnCount - 3;
			setupLandscapeLayout();
		}
		// Call/put label row height comes from the subclass.
		rootView
				.findViewById(R.id.option_t_frame_call_put_layout)
				.getLayoutParams().height = getCallPutLayoutHeight();
		DisplayUtil
				.setTextWithStyle(
						(TextView) rootView.findViewById(R.id.option_t_frame_call),
						layoutProperties.getProperty("OPTION_CALL"),
						isPortrait ? portraitColumnWidth : landscapeColumnWidth,
						DisplayUtil.dpToPx(activity, 16),
						Color.WHITE);
		DisplayUtil
				.setTextWithStyle(
						(TextView) rootView.findViewById(R.id.option_t_frame_put),
						layoutProperties.getProperty("OPTION_PUT"),
						isPortrait ? portraitColumnWidth : landscapeColumnWidth,
						DisplayUtil.dpToPx(activity, 16),
						Color.WHITE);
		DisplayUtil
				.setTextWithStyle(
						(TextView) rootView.findViewById(R.id.option_t_frame_title_time),
						layoutProperties.getProperty("OPTION_TIME"),
						isPortrait ? portraitColumnWidth : landscapeColumnWidth,
						DisplayUtil.dpToPx(activity, 16),
						Color.WHITE);
		DisplayUtil
				.setTextWithStyle(
						(TextView) rootView.findViewById(R.id.option_t_frame_title_price),
						layoutProperties.getProperty("OPTION_PRICE"),
						isPortrait ? portraitColumnWidth : landscapeColumnWidth,
						DisplayUtil.dpToPx(activity, 16),
						Color.WHITE);
		timeValueView = (TextView) rootView.findViewById(R.id.option_t_frame_title_time_val);
		// Each header underline starts hidden, in the theme's highlight colour, a quarter of the
		// screen wide and underlineHeight pixels tall; updateQuoteHeader later resizes it to its
		// value.
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setBackgroundColor(lineColor);
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 4;
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().height = underlineHeight;
		priceValueView = (TextView) rootView.findViewById(R.id.option_t_frame_title_price_val);
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setBackgroundColor(lineColor);
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 4;
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().height = underlineHeight;
		upDnPriceView = (TextView) rootView.findViewById(R.id.option_t_frame_up_dn_price_val);
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(lineColor);
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 4;
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = underlineHeight;
		
		// initScroller must run before createColumnTitles, because it sets landscapeColumnWidth
		// and the title layouts both methods use.
		initScroller();
		createColumnTitles();
        
		listView = (FinanceListExpanableListView) rootView
				.findViewById(R.id.option_t_frame_expanablelistview);
		// Horizontal gestures on the list move the side columns; a gesture only counts when it
		// started inside the left or right title area, and one in the middle strike column is
		// ignored.
		listView.init(activity,
				new FinanceListExpanableListView.ScrollListener() {
					@Override
					public void onScrollEnd() {
					}

					@Override
					public void onFling(int scrollXPos, int scrollYPos,
							int velocityX, int velocityY, int minX,
							int maxX, int minY, int maxY, int overX,
							int overY) {
						// A fling from the left side drives the left scroller with the fling
						// velocity and the right scroller with its negative, so both sides move as
						// mirror images, each bounded by scrollerMaxColumn columns.
						if (touchDownX <= (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
							if (isDebug) {
								Log.d(logTag,
										"fling 左邊=="
												+ leftTitleLayout.getScrollX()
												+ "=="
												+ rightTitleLayout.getScrollX());
							}
							rightScroller.fling(rightTitleLayout.getScrollX(),
									scrollYPos, -velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait ? portraitColumnWidth
													: landscapeColumnWidth),
									minY, maxY, overX,
									overY);
							rightTitleLayout.invalidate();
							leftScroller.fling(leftTitleLayout.getScrollX(),
									scrollYPos, velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait ? portraitColumnWidth
													: landscapeColumnWidth),
									minY, maxY, overX, overY);
							leftTitleLayout.invalidate();
							horizontalScrollX = leftScroller.getCurrX();
						} else if (touchDownX >= (DisplayUtil
								.getScreenWidth(activity) - (isPortrait ? (portraitColumnWidth * 2)
								: (landscapeColumnWidth * 3)))) {
							if (isDebug) {
								Log.d(logTag,
										"fling 右邊=="
												+ leftTitleLayout.getScrollX()
												+ "=="
												+ rightTitleLayout.getScrollX());
							}
							rightScroller.fling(rightTitleLayout.getScrollX(),
									scrollYPos, velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait ? portraitColumnWidth
													: landscapeColumnWidth),
									minY, maxY, overX,
									overY);
							rightTitleLayout.invalidate();
							leftScroller.fling(leftTitleLayout.getScrollX(),
									scrollYPos, -velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait ? portraitColumnWidth
													: landscapeColumnWidth),
									minY, maxY, overX, overY);
							leftTitleLayout.invalidate();
							if (isDebug){
								Log.d(logTag, (scrollerMaxColumn * portraitColumnWidth) + "===" + overX);
							}
							horizontalScrollX = rightScroller.getCurrX();
						} else {
							return;
						}
						// Visible rows redraw their data layouts so they pick up the scrollers'
						// new positions.
						for (int i = 0; i < listView.getChildCount(); i++) {
							if (listView
									.getChildAt(i)
									.findViewById(
											R.id.list_item_option_t_right_column_data) != null) {
								listView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_right_column_data)
										.invalidate();
								listView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_left_column_data)
										.invalidate();
							}
						}
						if (isDebug) {
							Log.d(logTag, "onFling scrollXPos="
									+ horizontalScrollX + ":velocityX=" +velocityX);
						}
					}

					@Override
					public void onHorizontalScroll(int moveDistanceX) {
						if (isDebug){
							Log.d(logTag, "moveDistanceX=" + moveDistanceX);
						}
						// A drag on the left side is negated so the rest of this method can work
						// in the right side's direction.
						if (touchDownX <= (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
							moveDistanceX = -moveDistanceX;
						} else if (touchDownX >= (DisplayUtil.getScreenWidth(activity)
								- ((isPortrait ? (portraitColumnWidth * 2) : ((landscapeColumnWidth * 3)))))) {

						} else {
							return;
						}
						// Moving back past the start snaps everything home: row data to 0, left
						// title to its far end, right title to 0.
						if ((rightTitleLayout.getScrollX() <= 0)
								&& (moveDistanceX < 0)) {
							for (int i = 0; i < listView
									.getChildCount(); i++) {
								if (listView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_right_column_data) != null) {
									listView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_right_column_data)
											.scrollTo(0, 0);
									listView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_left_column_data)
											.scrollTo(0, 0);
								}
							}
							leftTitleLayout
									.scrollTo(
											scrollerMaxColumn
													* (isPortrait ? portraitColumnWidth
															: landscapeColumnWidth),
											0);
							rightTitleLayout.scrollTo(0, 0);
							horizontalScrollX = 0;
						} else if ((rightTitleLayout.getScrollX() > scrollerMaxColumn
								* (isPortrait ? portraitColumnWidth
								: landscapeColumnWidth))
								&& (moveDistanceX > 0)) {
							for (int i = 0; i < listView
									.getChildCount(); i++) {
								if (listView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_right_column_data) != null) {
									listView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_right_column_data)
											.scrollTo(
													scrollerMaxColumn
															* (isPortrait ? portraitColumnWidth
																	: landscapeColumnWidth),
													0);
									listView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_left_column_data)
											.scrollTo(
													-scrollerMaxColumn
															* (isPortrait ? portraitColumnWidth
																	: landscapeColumnWidth),
													0);
								}
							}
							leftTitleLayout.scrollTo(0, 0);
							rightTitleLayout
									.scrollTo(
											scrollerMaxColumn
													* (isPortrait ? portraitColumnWidth
															: landscapeColumnWidth),
											0);
							horizontalScrollX = scrollerMaxColumn
									* (isPortrait ? portraitColumnWidth
											: landscapeColumnWidth);

						} else {
							// Otherwise everything moves by the drag distance, the left side
							// opposite: a drag of 30 px moves the right side +30, the left side
							// -30 and adds 30 to horizontalScrollX.
							for (int i = 0; i < listView
									.getChildCount(); i++) {
								if (listView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_right_column_data) != null) {
									listView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_right_column_data)
											.scrollBy(moveDistanceX, 0);
									listView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_left_column_data)
											.scrollBy(-moveDistanceX, 0);
								}
							}
							leftTitleLayout.scrollBy(-moveDistanceX, 0);
							rightTitleLayout.scrollBy(moveDistanceX, 0);
							horizontalScrollX += moveDistanceX;
						}
						if (isDebug){
							Log.d(logTag, "onSliding scrollXPos="
									+ horizontalScrollX);
						}
					}

					public void onItemSelect(int position, String columnKey) {
					}

					public void onItemFocus(int position, String columnKey) {
					}

					@Override
					public void onTouchMove(float x, float y) {
						touchLastX = x;
					}

					@Override
					public void onTouchDown(float x, float y) {
						// Remembered so onFling and onHorizontalScroll can tell which side the
						// gesture began on.
						touchDownX = x;
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onTouchStart() {
					}
				});

		// Rows are groups with no children, so the expand indicator and expand listener are turned
		// off.
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0);
		listView.setOnGroupExpandListener(null);

		// Shows the list straight away; with no data yet getGroupCount returns the count of an
		// empty or null optionData.
		mainHandler.sendEmptyMessage(msgSetAdapter);
		
		// Navigation, rotate and month controls start disabled; updateNavButtons enables them
		// after data arrives.
		if (isPortrait) {
			prevButton.setEnabled(false);
			prevButton.setClickable(false);
			nextButton.setEnabled(false);
			nextButton.setClickable(false);
			verticalRotateButton.setEnabled(false);
			verticalRotateButton.setClickable(false);
			verticalMonthView.setEnabled(false);
			verticalMonthView.setClickable(false);
		} else {
			horizontalPageUpButton.setEnabled(false);
			horizontalPageUpButton.setClickable(false);
			horizontalPageDownButton.setEnabled(false);
			horizontalPageDownButton.setClickable(false);
			horizontalRotateButton.setEnabled(false);
			horizontalRotateButton.setClickable(false);
			horizontalMonthButton.setEnabled(false);
			horizontalMonthButton.setClickable(false);
		}
		if (isPortrait){
			functionHost.setMenuEnabled(true);
		}else{
			functionHost.setMenuEnabled(false);
		}
		
		return rootView;
	}

	/**
	 * Clears the push subscription, drops the push listener and removes every queued message so no
	 * handler touches the views after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PublishTelegram.getInstance().sendClearMessage(isOsfType ? "e" : "P");
		NetworkManager.getInstance().removePushListener(pushOptEx);
		functionHost.dismissProgress();
		mainHandler.removeCallbacksAndMessages(null);
		leftUpdateHandler.removeCallbacksAndMessages(null);
		rightUpdateHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Back in portrait clears the subscription and pending messages, then leaves; back in
	 * landscape rotates to portrait exactly as the landscape rotate button does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isPortrait) {
				PublishTelegram.getInstance().sendClearMessage(isOsfType ? "e" : "P");
				mainHandler.removeCallbacksAndMessages(null);
				leftUpdateHandler.removeCallbacksAndMessages(null);
				rightUpdateHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			} else {
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				scrollerMaxColumn = columnCount - 2;
				initScroller();
				createColumnTitles();
				setupPortraitLayout();
				rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(msgOrientationChanged);
				
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 呼叫服務端選擇權資料查詢接口
	 */
	protected void queryOptionData() {
		// Sends the option query for the selected product and month and, on a good reply, loads
		// optionData, builds the month labels, subscribes to pushes and posts msgQueryDone.
		if (isDebug){
			Log.d(logTag, "queryOptEx");
		}
		functionHost.showLoading();
		// Pending messages built from the previous data are dropped so they cannot redraw over the
		// new query.
		mainHandler.removeCallbacksAndMessages(null);
		PublishTelegram telegramSender = PublishTelegram.getInstance();
		String optionName;
		if (isAllMonth){
			optionName = "*" + functionIds.get(selectedIndex);
		}else{
			optionName = functionIds.get(selectedIndex);
		}
		// A stock service feature flag chooses which of the two query builders forms the request;
		// both get the same name, range and month.
		String query = PluginRegistry.stockService.isFeatureEnabled("enableOptionsContractExpiresOnFri") ?
				QueryBuilder.getInstance().buildOptionQueryDefault(optionName, 0, 9999, inMonth)
				: QueryBuilder.getInstance().buildOptionQuery(optionName, 0, 9999, inMonth);
		handleResultCode(telegramSender.sendStockQuery((isOsfType ? "E" : "S"), query, new Listener(){
			@Override
			public void onMessage(TelegramResponse response) {
				// Both the result code and the error code must be zero; anything else shows the
				// reply's message.
				if ((response.resultCode == 0) && ((response.errorCode == 0))) {
					OptionData parsedData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(response.rawData));
					if (parsedData != null){
						optionData = parsedData;
						optionPairCount = optionData.getItems().size() / 2;
						String[] names = optionData.getPutNames();
						monthNames = new String[names.length];
						for (int i = 0; i < names.length; i++) {
							// Each put name must contain "Opt"; the text after it becomes the
							// label, and a leading "*" marks an all-month entry that also gets
							// ALL_NAME appended.
							String[] tempString = names[i].split("Opt");
							String key = tempString[1];
							if (key.startsWith("*")){
								key = key.substring(1, key.length());
								key += layoutProperties.getProperty("MONTH_NAME");
								key += layoutProperties.getProperty("ALL_NAME");
								monthNames[i] = key;
							}else{
								key += layoutProperties.getProperty("MONTH_NAME");
								monthNames[i] = key;
							}
						}
						if (monthNames.length > 1) {
							verticalMonthView.setOnClickListener(createMonthClickListener());
						} else {
							verticalMonthView.setOnClickListener(null);
						}
						if (!isPortrait) {
							if (monthNames.length > 1) {
								horizontalMonthButton.setOnClickListener(monthClickListener);
							} else {
								horizontalMonthButton.setOnClickListener(null);
							}
						}
						balancePrices = optionData.getCallNames();
						// The reply's month replaces inMonth, so later queries of this product ask
						// for the same month.
						inMonth = optionData.getUnderlyingCode();
						optionCount = optionPairCount * 2;
						String[] codes = optionData.getItems().keySet().toArray(new String[0]);
						String[] sentCodes = new String[codes.length + 1];
						for(int c = 0; c < codes.length + 1; c++){
                            if (c == 0){
								sentCodes[0] = optionData.getUnderlying().code;
							}else{
								sentCodes[c] = codes[c-1];
							}
						}
						underlyingName = optionData.getUnderlying().name;
						PublishTelegram.getInstance().sendStockArray(isOsfType ? "e" : "P", sentCodes);
						// The push listener is added once and stays registered across queries
						// until onDestroy removes it.
						if (!NetworkManager.getInstance().containsPushListener(pushOptEx)){
							NetworkManager.getInstance().addPushListener(pushOptEx);
						}else{
							if (isDebug){
								Log.d(logTag, "pushOptEx hasObserver");
							}
						}
						// Runs before msgQueryDone so balanceIndex is ready when rows are bound.
						findBalancePrice();
						mainHandler.sendEmptyMessage(msgQueryDone);
					} else {
						ToastUtil.show(activity, response.message);
						functionHost.dismissProgress();
					}
					

				} else {
					ToastUtil.show(activity, response.message);
					functionHost.dismissProgress();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties
						.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();
			}
		}));
	}

	/**
	 * Handles pushed quotes: a contract quote is diffed against optionData and posted as
	 * msgRowUpdate, a quote for the underlying updates it and posts msgRefreshBalance, and any
	 * other code clears hasData.
	 */
	private ResponseHandler pushOptEx = new ResponseHandler() {
		@Override
		public void onNotice(String idCode, String notice) {
		}

		@Override
		public void onPayload(String idCode, String subCodes, byte[] data) {
			StockBatch parsedQuote = ParserTelegram.parse(
					ParserTelegram.ParserType.PUSH,
					AppConfigHelper.copyAll(data));
			// Only the first item of each pushed batch is used.
			STKItem item = parsedQuote.items.get(0);
			if (optionData.getItem(item.code) != null) {
				if (item.productStatus != null) {
					long pStatus = 0;
					try {
						pStatus = Long.parseLong(item.productStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// When the 0x100 bit of productStatus is set, selected becomes true; an
					// unparsable status leaves pStatus at 0 and so clears it.
					if ((pStatus & 0x00000100) > 0) {
						optionData.selected = true;
					} else {
						optionData.selected = false;
					}
				}
				hasData = true;
				Bundle updateColumnKey = new Bundle();
				// The diff must run before updateItem below, which overwrites the stored item;
				// each non-null field that differs puts its column key into the bundle under the
				// key itself.
				boolean isRight = optionData.getCodeIndex(item.code)>= 0;
				try {
					for (int i = 0; i < columnCount; i++) {
						if (StockItemHelper.getItemField(item, columnKeys[i]) != null &&
								!StockItemHelper.getItemField(item, columnKeys[i]).equals(StockItemHelper.getItemField(optionData.getItem(item.code), columnKeys[i]))) {
							if (isRight){
								leftNeedsUpdate = true;
							}else{
								rightNeedsUpdate = true;
							}
							updateColumnKey.putString(columnKeys[i],columnKeys[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StockItemHelper.updateItem(optionData.getItem(item.code), item);
				Message message = Message.obtain();
				message.what = msgRowUpdate;
				message.obj = item.code;
				message.setData(updateColumnKey);
				mainHandler.sendMessage(message);
			} else if (optionData.getUnderlying().code.equals(item.code)) {
				// The underlying keeps its stored marketType, and the balance row is recomputed
				// from the new price.
				STKItem target = parsedQuote.items.get(0);
				if (target != null) {
					hasData = true;
					target.marketType = optionData.getUnderlying().marketType;
					StockItemHelper.updateItem(optionData.getUnderlying(), target);
					findBalancePrice();
					mainHandler.sendEmptyMessage(msgRefreshBalance);
				} else {
					hasData = false;
					if (isDebug){
						Log.d(logTag, "target=null");
					}
				}
			} else {
				hasData = false;
				if (isDebug){
					Log.d(logTag, "optionData.getOptionById(idCode)==null");
				}
			}
		}
	};

	/**
	 * Presents one group per row, getDays() groups, with no children. Row i shows the item named
	 * getName(2i) on the left, the item named getName(2i + 1) on the right, and balancePrices[i]
	 * in the middle.
	 */
	private class RowHolderAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return optionData.getItems().get(positionCodeBundle.get(Integer.toString(groupPosition)));
		}

		@Override
		public int getGroupCount() {
			if (optionData != null) {
				return optionData.getDays();
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int position, boolean isExpanded,
				View convertView, ViewGroup parent) {

			RowHolder holder;
			// Sizes and scroll settings are applied only when a view is inflated; a recycled view
			// keeps the ones it was built with.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_option_t_frame, parent, false);
				holder = new RowHolder();

				FinanceRowLayout mainColumnRow = (FinanceRowLayout) convertView
						.findViewById(R.id.list_item_option_t_frame_column_row);
				mainColumnRow.setScroller(mainScroller);
				mainColumnRow.setIsOption(true);
				mainColumnRow.setIsTitle(false);
				mainColumnRow.getLayoutParams().width = (isPortrait ? portraitColumnWidth
						: landscapeColumnWidth) * columnCount * 2 + (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				mainColumnRow.getLayoutParams().height = rowHeight;
				mainColumnRow.scrollTo(scrollerMaxColumn * (isPortrait?portraitColumnWidth:landscapeColumnWidth), 0);
				FinanceDataLayout leftDataLayout = (FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_left_column_data);
				leftDataLayout.setScroller(leftScroller);
				// Each side can scroll by scrollerMaxColumn columns, matching the bounds the
				// gesture code uses.
				leftDataLayout
						.setTotalRowWidth((isPortrait ? portraitColumnWidth
								: landscapeColumnWidth)
								* scrollerMaxColumn);
				leftDataLayout.setIsOption(true);
				leftDataLayout.setRightAligned(true);
				leftDataLayout.updateHeight();
				// The row at balanceIndex when the view is inflated gets the "CDV" content
				// description; others get a name with their position.
				if (balanceIndex == position) {
					leftDataLayout.setContentDescription("CDVleftDataLayout");
				} else {
					leftDataLayout.setContentDescription("leftDataLayout"
							+ position);
				}
				leftDataLayout.getLayoutParams().width = (isPortrait ? portraitColumnWidth
						: landscapeColumnWidth) * columnCount;
				holder.leftRowView = (OptionTFrameRowView) leftDataLayout
						.findViewById(R.id.llist_item_option_t_left_data_textview);
				holder.leftRowView
						.setColumnWidth(isPortrait ? portraitColumnWidth: landscapeColumnWidth);
				holder.leftRowView.setColumnHeight(rowHeight);
				holder.leftRowView.setColumnKey(columnKeys);
				holder.leftRowView.setFontSize(valueFontSize);
				holder.leftRowView.setPaddingXY(0,
						DisplayUtil.dpToPx(activity, 5));
				holder.leftRowView.setTotalAnimationTime(totalAnimationTime);
				// Left rows are given the getStrikes() codes and right rows the getMonths() codes.
				holder.leftRowView.setCallCodes(optionData.getStrikes());
				holder.leftRowView.setGravity(Gravity.RIGHT);

				holder.middleText = (TextView) convertView
						.findViewById(R.id.list_item_option_t_middle_column_data);
				holder.middleText.getLayoutParams().width = isPortrait ? portraitColumnWidth
						: landscapeColumnWidth;

				holder.middleText.setBackgroundResource(getMiddleBackground());

				FinanceDataLayout rightDataLayout = (FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_right_column_data);
				rightDataLayout.setScroller(rightScroller);
				rightDataLayout
						.setTotalRowWidth((isPortrait ? portraitColumnWidth
								: landscapeColumnWidth)
								* scrollerMaxColumn);
				rightDataLayout.setIsOption(true);
				rightDataLayout.setRightAligned(false);
				rightDataLayout.updateHeight();
				if (balanceIndex == position) {
					rightDataLayout.setContentDescription("CDVrightDataLayout");
				} else {
					rightDataLayout.setContentDescription("rightDataLayout"
							+ position);
				}
				rightDataLayout.getLayoutParams().width = (isPortrait ? portraitColumnWidth
						: landscapeColumnWidth) * columnCount;
				holder.rightRowView = (OptionTFrameRowView) rightDataLayout
						.findViewById(R.id.llist_item_option_t_right_data_textview);
				holder.rightRowView
						.setColumnWidth(isPortrait ? portraitColumnWidth
								: landscapeColumnWidth);
				holder.rightRowView.setColumnHeight(rowHeight);
				holder.rightRowView.setColumnKey(reversedColumnKeys);
				holder.rightRowView.setFontSize(valueFontSize);
				holder.rightRowView.setPaddingXY(0,
						DisplayUtil.dpToPx(activity, 5));
				holder.rightRowView.setTotalAnimationTime(totalAnimationTime);
				holder.rightRowView.setCallCodes(optionData.getMonths());
				holder.rightRowView.setGravity(Gravity.RIGHT);

				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}

			// Each row view is tagged with its contract code so msgRowUpdate can find it with
			// findViewWithTag; rows past the end of the array keep their old tag.
			if (position < optionData.getStrikes().length) {
				holder.leftRowView.setTag(optionData.getStrikes()[position]);
			}

			holder.middleText.setTag(position);
			if (position < optionData.getMonths().length) {
				holder.rightRowView.setTag(optionData.getMonths()[position]);
			}

			// A tap in landscape switches back to portrait first, then opens the detail view over
			// all left-side items starting at this row.
			holder.leftRowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDebug){
						Log.d(logTag, "leftData=" + position);
					}
					if (isPortrait == false) {
						getActionBar().show();
						isPortrait = !isPortrait;
						scrollerMaxColumn = columnCount - 2;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					Bundle sendBundle = new Bundle();
					sendBundle.putString("FunctionType", "EventManager");
					sendBundle.putString("FunctionEvent", "StockDetail");
					Bundle config = new Bundle();
					ArrayList<STKItem> myItemSet = new ArrayList<STKItem>();
					for (int i = 0; i < optionData.getStrikes().length; i++) {
						myItemSet.add(optionData.getItem(optionData.getStrikes()[i]));
					}
					config.putParcelableArrayList("ItemSet", myItemSet);
					config.putInt("ItemPosition", position);
					sendBundle.putBundle("Config", config);
					functionHost.loadState(sendBundle);
				}
			});
			holder.rightRowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDebug){
						Log.d(logTag, "rightData=" + position);
					}
					if (isPortrait == false) {
						getActionBar().show();
						isPortrait = !isPortrait;
						scrollerMaxColumn = columnCount - 2;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					Bundle sendBundle = new Bundle();
					sendBundle.putString("FunctionType", "EventManager");
					sendBundle.putString("FunctionEvent", "StockDetail");
					Bundle config = new Bundle();
					ArrayList<STKItem> myItemSet = new ArrayList<STKItem>();
					for (int i = 0; i < optionData.getMonths().length; i++) {
						myItemSet.add(optionData.getItem(optionData.getMonths()[i]));
					}
					config.putParcelableArrayList("ItemSet", myItemSet);
					config.putInt("ItemPosition", position);
					sendBundle.putBundle("Config", config);
					functionHost.loadState(sendBundle);
				}
			});

			holder.middleText.setText("");
			// For position 3 the left side shows the item named getName(6) and the right side the
			// one named getName(7).
			holder.leftRowView.setStkItem(optionData.getItem(optionData
					.getName(position * 2)));
			holder.leftRowView.invalidate();
			// balancePrices must have an entry for every row; only the balance row gets
			// getBalanceColor().
			DisplayUtil
					.setTextWithStyle(
							holder.middleText,
							balancePrices[position],
							(isPortrait ? portraitColumnWidth : landscapeColumnWidth),
							valueFontSize,
							(balanceIndex != position ? getNormalColor()
									: getBalanceColor()));

			holder.rightRowView.setStkItem(optionData.getItem(optionData
					.getName(position * 2 + 1)));
			holder.rightRowView.invalidate();

			// A newly bound row copies the right title's offset, negated on the left, so it lines
			// up with rows already on screen.
			if (horizontalScrollX != 0) {
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_right_column_data))
						.scrollTo(rightTitleLayout.getScrollX(), 0);
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_left_column_data))
						.scrollTo(-rightTitleLayout.getScrollX(), 0);
			} else {
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_right_column_data))
						.scrollTo(0, 0);
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_left_column_data))
						.scrollTo(0, 0);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * 建立月份按鈕點擊監聽器，帶入主要版面Activity
	 * 
	 * @return OnClickListener
	 */
	public abstract OnClickListener createMonthClickListener();

	/**
	 * 更新主要版面的相關View位置
	 */
	public abstract void updateSubLayout();

	/**
	 * 依據主要版面Activity回傳標的物名稱View
	 * 
	 * @return TextView
	 */
	public abstract TextView getNameView();

	/**
	 * 依據主要版面Activity回傳購/售容器高度
	 * 
	 * @return int 以像素為單位
	 */
	public abstract int getCallPutLayoutHeight();

	/**
	 * 依據主要版面Activity回傳中間欄位背景
	 */
	public abstract int getMiddleBackground();

	/**
	 * 依據主要版面Activity回傳一般文字顏色
	 * 
	 * @return int Color為單位
	 */
	public abstract int getNormalColor();

	/**
	 * 依據主要版面Activity回傳平盤履約價文字顏色
	 * 
	 * @return int Color為單位
	 */
	public abstract int getBalanceColor();

	/**
	 * 依據主要版面Activity回傳標題文字顏色
	 * 
	 * @return 顏色值
	 */
	public abstract int getTitleTextColor();

	/**
	 * 依據主要版面Activity執行重新設定相關View
	 */
	public abstract void resetSubTitleViews();

	/**
	 * 依據主要版面Activity回傳標題背景顏色
	 * 
	 * @return int Color為單位
	 */
	public abstract int getTitleBackgroundColor();

	/**
	 * 依據主要版面Activity執行重新設定相關View
	 */
	public abstract void resetMainLayout();

	/**
	 * 依據主要版面Activity更新月份主標題
	 */
	public abstract void setMonthTitle(String name, String month, boolean vertical);

	/**
	 * Caches the three views of one row so recycled rows skip the findViewById lookups.
	 */
	private class RowHolder {
		OptionTFrameRowView leftRowView;
		TextView middleText;
		OptionTFrameRowView rightRowView;
	}
}
