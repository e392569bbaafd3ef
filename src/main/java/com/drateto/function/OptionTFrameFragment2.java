/*
 * Shows an option chain as a T-shaped quote board: each list row pairs two quote strips, left and
 * right, around a middle strike-price column, with the same twelve data columns mirrored on the
 * two sides. requestOptionData fetches the chain, parses it into optionData, subscribes every code
 * for push, then chains msgHeaderSetup into msgListRefresh on mainHandler to fill the headers and
 * rebuild the list. Pushed quotes arrive in telegramListener. It records which columns changed and
 * posts msgPriceUpdate, which queues timed messages on callUpdateHandler or putUpdateHandler so
 * the row views can animate the change. Portrait and landscape differ in how many columns stay
 * visible per side, and each rotation rebuilds the scrollers, titles and header in a fixed order.
 * Horizontal drags and flings move the two sides' panes in opposite directions through shared
 * scrollers.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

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
import java.util.List;

/**
 * Members such as activity, configBundle, functionHost, layoutProperties, stringProperties and
 * shouldRegister are used but not declared here, so they come from the superclass.
 */
public class OptionTFrameFragment2 extends BaseStockFragment {

	/**
	 * The list has one group per strike row and never any children. The scroll listener set in
	 * onCreateView drives the horizontal panning of its rows.
	 */
	private FinanceListExpanableListView optionListView;

	/**
	 * Only one of these is visible at a time: setupVerticalHeader shows portraitHeader, and
	 * setupHorizontalHeader shows landscapeHeader.
	 */
	private RelativeLayout portraitHeader, landscapeHeader;

	private View actionBarView;

	private TextView monthTextView;

	/**
	 * These are the portrait step buttons in the action bar. zoomUpButton is found by the tag
	 * BtnZoomDown and steps productIndex down, and zoomDownButton is found by BtnZoomUp and steps
	 * it up.
	 */
	private DratetoButton zoomUpButton, zoomDownButton;

	private Button horizontalUpButton, horizontalDnButton;

	private DratetoButton horizontalMonthButton;

	private ImageButton verticalRotateButton, horizontalRotateButton;

	private TextView horizontalSubTitle, verticalSubTitle;

	private View rootView;

	/**
	 * These are localized titles parallel to columnKeys, so index i in both arrays names the same
	 * column.
	 */
	private String[] columnTitles;

	/**
	 * This is twelve, the length of columnTitles. Every width and scroll limit below is a multiple
	 * of this count or of the scrollColumn derived from it.
	 */
	private int columnCount;

	private CustomDialog changeMonthDialog;

	private STKItem stkItem;

	/**
	 * functionIds and functionNames are parallel arrays from configBundle. productIndex picks the
	 * query id from the first and the header label from the second.
	 */
	private String[] functionIds;

	private String[] functionNames;

	/**
	 * The step buttons and updateNavigationButtons keep this between 0 and functionIds.length - 1.
	 */
	private int productIndex;

	/**
	 * This is sent as the month in each option query. The step buttons clear it when the product
	 * changes, and every successful parse replaces it with optionData.getPeriod().
	 */
	private String selectedMonth = "";

	private OptionData optionData;

	/**
	 * getGroup uses this to map a row position, written as a decimal string such as "3", to the
	 * key of an item in optionData.getItems().
	 */
	private Bundle positionCodeBundle;

	private Bundle codePositionBundle;

	/**
	 * Maps an item code to a Bundle holding the column keys that changed in its latest push.
	 * telegramListener writes it, and msgPriceUpdate reads it to decide whether to animate.
	 */
	private Bundle recordUpdateKeys;

	private Bundle updateFlags;

	/**
	 * Maps an item code to a Bundle holding the delay of the last animation step run for it.
	 * msgPriceUpdate creates the inner Bundle, and the row handlers fill it.
	 */
	private Bundle updateTimes;

	private OptionGroupAdapter optionAdapter;

	/**
	 * These come from optionData.getCallNames() and are parsed as floats. computeNearestStrike
	 * assumes ascending order, and getGroupView indexes them by row position.
	 */
	private String[] strikePrices;

	/**
	 * Holds the strike closest to the underlying's deal price. It keeps "-1" only when
	 * strikePrices is empty.
	 */
	private String nearestStrike;

	/**
	 * Holds the month choices for the month dialog. Each is the part of a put name after "Opt"
	 * plus the month character that the dialog later splits on.
	 */
	private String[] monthLabels;

	private String[] columnKeys;

	/**
	 * This is half the item count, rounded down. For example, 41 items give 20, and strikeCount is
	 * then 40.
	 */
	private int halfStrikeCount;

	private int strikeCount;

	private TextView timeValueView;

	private TextView priceValueView;

	private TextView changeValueView;

	/**
	 * Portrait fits five columns across the screen width, and landscape fits seven across the
	 * screen height. For example, 1080 px gives 216 px per portrait column, and 1920 px gives 274
	 * px per landscape column.
	 */
	private int portraitColumnWidth, landscapeColumnWidth;

	private int headerHeight;

	private int titleTextSize;

	private int columnTextSize;

	private int dataTextSize;

	private int subTitleMargin;

	private int buttonHeight;

	private int buttonTextSize;

	private int verticalButtonHeight;

	private int buttonWidth;

	private int headerTextSize;

	/**
	 * The right-hand rows draw their columns in mirror order, so the right side starts with DEAL
	 * next to the strike column, just as the left side ends with it.
	 */
	private String[] reversedColumnKeys;

	/**
	 * These are the left and right title strips in the header. getGroupView declares locals with
	 * the same names for each row's own panes.
	 */
	private FinanceDataLayout leftDataLayout, rightDataLayout;

	/**
	 * One scroller object per side is handed to the header strip and to every row, so a fling
	 * moves all of them together.
	 */
	private ScrollerCompat leftScroller, rightScroller, titleScroller;
	
	private final String frameTag = "OverseaOptionTFrameV2";
	
    private final boolean debugEnabled = false;

	
	 //資料欄字的標題顏色
    private final int headerColor = 0xff529AB5;
    
    // 價平履約價字顏色
    private final int highlightColor = 0xffffa421;
    
    // 數值更新底線顏色
    private final int alertColor = 0xffff23ff;
    
    // 更新動畫總時長（ms）
    private final int animationTotalTime = 1500;
    
    // 每次動畫步進時間（ms）
    private final int animationStepTime = 250;
    
    // 顯示底線動畫持續時間
    private final int flashDelay = 800;

	/**
	 * This is in raw pixels, not dp. It sets the height of the three underline views that flash
	 * under changed header values.
	 */
	private int underlineHeight = 3;
	/**
	 * Always shows two decimals. For example, a change of 1.5 is formatted as "1.50".
	 */
	private DecimalFormat priceFormat = null;
	/**
	 * Comes from the parsed underlying and is copied onto every pushed item before that item is
	 * stored.
	 */
	private String marketType;
	private String underlyingName;
	/**
	 * hasLivePush becomes true when a push matches a known code and false when one does not.
	 * updatePriceDisplay flashes underlines only while it is true, so the first fill after a
	 * request does not flash.
	 */
	private boolean hasLivePush, isCallPending;
	/**
	 * These are the delays, in milliseconds, for the next queued animation step. msgPriceUpdate
	 * counts them up in steps of animationStepTime.
	 */
	private int callRowDelay, putRowDelay;

	/**
	 * These are the what codes handled by mainHandler. msgHeaderSetup always ends by sending
	 * msgListRefresh, so a parsed response refreshes both the header and the list.
	 */
	private final int msgTitleRefresh = 0;
	private final int msgHeaderSetup = 2;
	private final int msgListRefresh = 3;
	private final int msgOrientation = 4;
	private final int msgPriceUpdate = 5;
	private final int msgFullRefresh = 6;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		float screenWidth = DisplayUtil.getScreenWidth(activity);
		float screenHeight = DisplayUtil.getScreenHeight(activity);

		// Row and data layout heights are computed from the screen size here, before any view
		// calls updateHeight on them.
		FinanceRowLayout.initHeights(activity, screenWidth, screenHeight);
		FinanceDataLayout.initHeights(activity, screenWidth, screenHeight);

		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		functionIds = configBundle.getStringArray("functionIDs");
		functionNames = configBundle.getStringArray("functionNames");

		// A non-null bundle means the fragment is being recreated. Every field saved in
		// onSaveInstanceState is read back under the same key, so orientation, product, month and
		// data survive.
		if (bundle != null) {
			codePositionBundle = bundle.getBundle("mCodePosition");
			positionCodeBundle = bundle.getBundle("mPositionCode");
			selectedMonth = bundle.getString("inMonth");
			productIndex = bundle.getInt("optionProductsIndex");
			isPortrait = bundle.getBoolean("isPortrait");
			optionData = bundle.getParcelable("optionData");
			stkItem = bundle.getParcelable("stkItem");
			recordUpdateKeys = bundle.getBundle("recordUpdateKey");
			updateTimes = bundle.getBundle("updateTime");
			updateFlags = bundle.getBundle("updateFlag");
		} else {
			codePositionBundle = new Bundle();
			positionCodeBundle = new Bundle();
			selectedMonth = "";
			// On a fresh start the initial product comes from the configuration's "selected" entry
			// rather than from saved state.
			productIndex = configBundle.getInt("selected");
			isPortrait = true;
			optionData = new OptionData();
			stkItem = new STKItem();
			recordUpdateKeys = new Bundle();
			updateTimes = new Bundle();
			updateFlags = new Bundle();
		}

		priceFormat = new DecimalFormat("#0.00");
		columnTitles = new String[] { layoutProperties.getProperty("DATE"),
				layoutProperties.getProperty("YCLOSE"),
				layoutProperties.getProperty("OPEN"),
				layoutProperties.getProperty("LOW"),
				layoutProperties.getProperty("HI"),
				layoutProperties.getProperty("VOLUME"),
				layoutProperties.getProperty("STARTDAY"),
				layoutProperties.getProperty("SELL"),
				layoutProperties.getProperty("BUY"),
				layoutProperties.getProperty("RANGE"),
				layoutProperties.getProperty("UPDN_PRICE"),
				layoutProperties.getProperty("DEAL")
		};

		// Must keep the same order and length as columnTitles, because both the titles and the row
		// views index columns by the same i.
		columnKeys = new String[] { "DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY",
				"RANGE", "UPDN_PRICE", "DEAL" };
		columnCount = columnTitles.length;

		reversedColumnKeys = new String[columnCount];

		// 變更更新資料的key的順序
		for (int i = reversedColumnKeys.length - 1, j = 0; i >= 0; i--, j++) {
			// Fills the array back to front. For example, j = 0 takes columnKeys[11], "DEAL", and
			// j = 11 takes columnKeys[0], "DATE".
			reversedColumnKeys[j] = columnKeys[i];
		}

		// Five portrait columns are two per side plus the strike column. Seven landscape columns
		// are three per side plus the strike column.
		portraitColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5.0f);
		landscapeColumnWidth = (int) (DisplayUtil.getScreenHeight(activity) / 7.0f);
		// All sizes are converted from dp once here. The later layout code reuses these pixel
		// values instead of converting again.
		headerHeight = DisplayUtil.dpToPx(activity, 36);
		titleTextSize = DisplayUtil.dpToPx(activity, 14);
		columnTextSize = DisplayUtil.dpToPx(activity, 14);
		dataTextSize = DisplayUtil.dpToPx(activity, 14);
		headerTextSize = DisplayUtil.dpToPx(activity, 14);
		subTitleMargin = DisplayUtil.dpToPx(activity, 14);
		verticalButtonHeight = DisplayUtil.dpToPx(activity, 24);

		buttonWidth = DisplayUtil.dpToPx(activity, 36);
		buttonHeight = DisplayUtil.dpToPx(activity, 24);
		buttonTextSize = DisplayUtil.dpToPx(activity, 12);
	}

	/**
	 * The rotate button fits the sideways month button to a sixth of the screen's width (msgOrientation)
	 * before the screen has turned, a sixth of its short side: once it has turned, to a sixth of its wide side.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isPortrait && horizontalMonthButton != null && newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			DisplayUtil.setAutoSizeText((TextView) horizontalMonthButton, horizontalMonthButton.getText(),
					(int) (DisplayUtil.getScreenWidth(activity) / 6), buttonTextSize, 0xffffffff);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		shouldRegister = true;
		super.onCreateView(inflater, group, bundle);

		// The default action bar layout is inflated first and replaced only when
		// CommonInfo.stockIndex is 3.
		actionBarView = inflater.inflate(LayoutRes.actionbar_normal, group, false);

		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, group, false);
		}

		rootView = inflater.inflate(LayoutRes.fragment_option_t_frame_v2, group, false);

		StockAppUtils.hideKeyboard(activity, rootView);

		portraitHeader = (RelativeLayout) rootView.findViewById(ViewIds.option_t_frame_vertical_sub_title_main_layout);
		landscapeHeader = (RelativeLayout) rootView
				.findViewById(ViewIds.option_t_frame_horizental_sub_title_main_layout);

		// scrollColumn is how many columns each side can pan through. With twelve columns,
		// portrait gives 10 (two visible per side) and landscape gives 9 (three visible per side).
		if (isPortrait) {
			scrollColumn = columnCount - 2;
			setupVerticalHeader();
		} else {
			scrollColumn = columnCount - 3;
			setupHorizontalHeader();
		}

		// The four fixed labels are each sized to fit one column width in the current orientation.
		DisplayUtil.setAutoSizeText(((TextView) rootView.findViewById(ViewIds.option_t_frame_title_time)), "時:",
				isPortrait ? portraitColumnWidth : landscapeColumnWidth, DisplayUtil.dpToPx(activity, 16), 0xffffffff);
		DisplayUtil.setAutoSizeText(((TextView) rootView.findViewById(ViewIds.option_t_frame_title_price)), "價:",
				isPortrait ? portraitColumnWidth : landscapeColumnWidth, DisplayUtil.dpToPx(activity, 16), 0xffffffff);
		DisplayUtil.setAutoSizeText(((TextView) rootView.findViewById(ViewIds.option_t_frame_call)),
				layoutProperties.getProperty("OPTION_CALL"), isPortrait ? portraitColumnWidth : landscapeColumnWidth,
				DisplayUtil.dpToPx(activity, 16), 0xffffffff);
		DisplayUtil.setAutoSizeText(((TextView) rootView.findViewById(ViewIds.option_t_frame_put)),
				layoutProperties.getProperty("OPTION_PUT"), isPortrait ? portraitColumnWidth : landscapeColumnWidth,
				DisplayUtil.dpToPx(activity, 16), 0xffffffff);

		timeValueView = (TextView) rootView.findViewById(ViewIds.option_t_frame_title_time_val);
		// Each underline starts hidden and gets the alert colour, a quarter of the screen width
		// and underlineHeight pixels. flashUnderline later shows it briefly.
		rootView.findViewById(ViewIds.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.option_t_frame_title_time_val_under_line).setBackgroundColor(alertColor);
		rootView.findViewById(ViewIds.option_t_frame_title_time_val_under_line)
				.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 4);
		rootView.findViewById(ViewIds.option_t_frame_title_time_val_under_line)
				.getLayoutParams().height = underlineHeight;

		priceValueView = (TextView) rootView.findViewById(ViewIds.option_t_frame_title_price_val);
		rootView.findViewById(ViewIds.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.option_t_frame_title_price_val_under_line).setBackgroundColor(alertColor);
		rootView.findViewById(ViewIds.option_t_frame_title_price_val_under_line)
				.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 4);
		rootView.findViewById(ViewIds.option_t_frame_title_price_val_under_line)
				.getLayoutParams().height = underlineHeight;

		changeValueView = (TextView) rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val);
		rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(alertColor);
		rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val_under_line)
				.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 4);
		rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val_under_line)
				.getLayoutParams().height = underlineHeight;

		// Must run before setupColumnTitles and before the list listener is attached. Both rely on
		// leftDataLayout, rightDataLayout and the scrollers that it sets up.
		setupScrollers();

		setupColumnTitles();

		optionListView = (FinanceListExpanableListView) rootView
				.findViewById(ViewIds.option_t_frame_expanablelistview);
		optionListView.setup(activity, new FinanceListExpanableListView.ScrollListener() {

			@Override
			public void onTouchDown(float x, float y) {
				// The x of the touch-down alone decides which side a later drag or fling belongs
				// to.
				dragX = x;
			}

			@Override
			public void onTouchUp() {
			}

			@Override
			public void onTouchMove(float x, float y) {
				lastTouchX = x;
			}

			@Override
			public void onHorizontalScroll(int scroll) {
				// The drag side depends on dragX. The left zone, two columns in portrait or three
				// in landscape, reverses the scroll so both sides pan outward alike. The same
				// width at the right edge is used as is, and anything between, the strike column,
				// is ignored. For example, with 1080 px and 216 px columns, x ≤ 432 is left, x ≥
				// 648 is right, and 433 to 647 does nothing.
				if (dragX <= (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
					scroll = -scroll;
				} else if (!(dragX >= (DisplayUtil.getScreenWidth(activity)
						- (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))))) {
					return;
				}

				// This is the lower clamp: when the right header is already at 0 and the drag
				// pushes further back, every visible row snaps to 0. The left header returns to
				// scrollColumn column widths, which is where setupScrollers starts it.
				if ((rightDataLayout.getScrollX() <= 0) && (scroll < 0)) {
					for (int i = 0; i < optionListView.getChildCount(); i++) {
						if (optionListView.getChildAt(i)
								.findViewById(ViewIds.list_item_option_t_right_column_data) != null) {
							optionListView.getChildAt(i).findViewById(ViewIds.list_item_option_t_right_column_data)
									.scrollTo(0, 0);
							optionListView.getChildAt(i).findViewById(ViewIds.list_item_option_t_left_column_data)
									.scrollTo(0, 0);
						}
					}
					leftDataLayout.scrollTo(scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth),
							0);
					rightDataLayout.scrollTo(0, 0);
					scrollOffset = 0;
				} else if ((rightDataLayout.getScrollX() > (scrollColumn
						* (isPortrait ? portraitColumnWidth : landscapeColumnWidth))) && (scroll > 0)) {
					for (int i = 0; i < optionListView.getChildCount(); i++) {
						if (optionListView.getChildAt(i)
								.findViewById(ViewIds.list_item_option_t_right_column_data) != null) {
							optionListView.getChildAt(i)
									.findViewById(ViewIds.list_item_option_t_right_column_data).scrollTo(
											scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth),
											0);
							optionListView.getChildAt(i)
									.findViewById(ViewIds.list_item_option_t_left_column_data)
									.scrollTo(
											-(scrollColumn
													* (isPortrait ? portraitColumnWidth : landscapeColumnWidth)),
											0);
						}
					}
					leftDataLayout.scrollTo(0, 0);
					rightDataLayout.scrollTo(scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth),
							0);
					scrollOffset = (scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth));
				} else {
					// Between the clamps, each visible row moves its right pane by scroll and its
					// left pane by -scroll. The headers move the same way, and scrollOffset
					// accumulates the right-side total.
					for (int i = 0; i < optionListView.getChildCount(); i++) {
						if (optionListView.getChildAt(i)
								.findViewById(ViewIds.list_item_option_t_right_column_data) != null) {
							optionListView.getChildAt(i)
									.findViewById(ViewIds.list_item_option_t_right_column_data).scrollBy(scroll, 0);
							optionListView.getChildAt(i)
									.findViewById(ViewIds.list_item_option_t_left_column_data).scrollBy(-scroll, 0);
						}
					}
					leftDataLayout.scrollBy(-scroll, 0);
					rightDataLayout.scrollBy(scroll, 0);
					scrollOffset = scrollOffset + scroll;
				}
			}

			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
					int maxY, int fOverX, int fOverY) {

				// Both fling directions are bounded from minX to scrollColumn column widths. A
				// left-zone fling reverses the velocity for the right scroller and takes
				// scrollOffset from the left scroller's final x.
				if (dragX <= (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3))) {
					rightScroller.fling(rightDataLayout.getScrollX(), startY, -velocityX, velocityY, minX,
							scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), minY,
							maxY, fOverX, fOverY);
					rightDataLayout.invalidate();
					leftScroller.fling(leftDataLayout.getScrollX(), startY, velocityX, velocityY, minX,
							scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), minY,
							maxY, fOverX, fOverY);
					leftDataLayout.invalidate();
					scrollOffset = leftScroller.getFinalX();
				} else if (dragX >= (DisplayUtil.getScreenWidth(activity)
						- (isPortrait ? (portraitColumnWidth * 2) : (landscapeColumnWidth * 3)))) {
					// A right-zone fling is the mirror image: the right scroller takes the raw
					// velocity, the left one takes it reversed, and scrollOffset follows the right
					// scroller's end point.
					rightScroller.fling(rightDataLayout.getScrollX(), startY, velocityX, velocityY, minX,
							scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), minY,
							maxY, fOverX, fOverY);
					rightDataLayout.invalidate();
					leftScroller.fling(leftDataLayout.getScrollX(), startY, -velocityX, velocityY, minX,
							scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), minY,
							maxY, fOverX, fOverY);
					leftDataLayout.invalidate();
					scrollOffset = rightScroller.getFinalX();
				} else {
					return;
				}

				// Rows were given these same scroller objects in getGroupView. Each visible row is
				// invalidated so it redraws once the fling has started.
				for (int i = 0; i < optionListView.getChildCount(); i++) {
					if (optionListView.getChildAt(i)
							.findViewById(ViewIds.list_item_option_t_right_column_data) != null) {
						optionListView.getChildAt(i).findViewById(ViewIds.list_item_option_t_right_column_data)
								.invalidate();
						optionListView.getChildAt(i).findViewById(ViewIds.list_item_option_t_left_column_data)
								.invalidate();
					}
				}
			}

			public void onScrollStop() {
			}

			public void onScrollStart() {
			}

			public void onItemLongClick(int position, String code) {
			}

			public void onItemClick(int position, String code) {
			}

		});

		// Removes the expand arrow and uses a cache colour hint of 0, which means no solid cache
		// background.
		optionListView.setGroupIndicator(null);
		optionListView.setCacheColorHint(0);
		optionListView.setOnGroupExpandListener(null);
		// The list is queued rather than built now, so msgListRefresh runs after this method has
		// returned the inflated view.
		mainHandler.sendEmptyMessage(msgListRefresh);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// The action bar is shown only in portrait. Landscape uses landscapeHeader instead.
		if (isPortrait) {
			getActionBar().show();
		} else {
			getActionBar().hide();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Navigation, rotate and month controls stay off until data arrives.
		// updateNavigationButtons turns them back on from the mainHandler messages that follow a
		// response.
		if (isPortrait) {
			zoomUpButton.setEnabled(false);
			zoomUpButton.setClickable(false);
			zoomDownButton.setEnabled(false);
			zoomDownButton.setClickable(false);

			verticalRotateButton.setEnabled(false);
			verticalRotateButton.setClickable(false);

			monthTextView.setEnabled(false);
			monthTextView.setClickable(false);
		} else {
			horizontalUpButton.setEnabled(false);
			horizontalUpButton.setClickable(false);
			horizontalDnButton.setEnabled(false);
			horizontalDnButton.setClickable(false);

			horizontalRotateButton.setEnabled(false);
			horizontalRotateButton.setClickable(false);

			horizontalMonthButton.setEnabled(false);
			horizontalMonthButton.setClickable(false);
		}

		// The request is sent now only if the "E" connection is up. Otherwise onDataReceived sends
		// it when an "E" record with a count of 0 comes in.
		if (NetworkManager.getInstance().isConnected("E")) {
			requestOptionData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putBundle("mCodePosition", codePositionBundle);
		outState.putBundle("mPositionCode", positionCodeBundle);
		outState.putString("inMonth", selectedMonth);
		outState.putInt("optionProductsIndex", productIndex);
		outState.putBoolean("isPortrait", isPortrait);
		outState.putParcelable("optionData", optionData);
		outState.putParcelable("stkItem", stkItem);
		outState.putBundle("recordUpdateKey", recordUpdateKeys);
		outState.putBundle("updateTime", updateTimes);
		outState.putBundle("updateFlag", updateFlags);
	}

	@Override
	protected void onDataReceived(Record record) {
		super.onDataReceived(record);
		// Only an "E" record whose count is 0 triggers a new request. All other records are left
		// to the superclass.
		if ((record.count == 0) && (record.name.equals("E"))) {
			requestOptionData();
		}
	}

	/**
	 * Holds the three views of one row. It is stored as the convertView tag so a recycled row
	 * skips the findViewById calls.
	 */
	private class GroupHolder {

		OptionTFrameRowView leftRow;
		TextView middleText; // 履約價
		OptionTFrameRowView rightRow;
	}

	/**
	 * Each group is one strike row, and getChildrenCount returns 0, so expanding a group adds
	 * nothing. The row count comes from optionData.getDays(), which is 0 when optionData is null.
	 */
	private class OptionGroupAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Looks the row up through positionCodeBundle. For example, position 3 is looked up
			// under the key "3".
			return optionData.getItems().get(positionCodeBundle.get(Integer.toString(groupPosition)));
		}

		@Override
		public int getGroupCount() {
			return optionData != null ? optionData.getDays() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;

			// Sizes, scrollers and column keys are applied only when a row view is first inflated.
			// They depend on isPortrait at that moment.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.item_option_t_frame, parent, false);
				holder = new GroupHolder();

				FinanceRowLayout t = ((FinanceRowLayout) convertView
						.findViewById(ViewIds.list_item_option_t_frame_column_row));
				t.setScroller(titleScroller);
				t.setIsOption(true);
				t.setIsTitle(false);
				t.updateHeight();
				// The title row spans both sides plus the strike column. For example, 12 × 216 × 2
				// + 216 = 5400 px in portrait.
				t.getLayoutParams().width = ((isPortrait ? portraitColumnWidth : landscapeColumnWidth) * columnCount
						* 2) + (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				t.scrollTo(scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), 0);

				FinanceDataLayout leftDataLayout = ((FinanceDataLayout) convertView
						.findViewById(ViewIds.list_item_option_t_left_column_data));
				leftDataLayout.setScroller(leftScroller);
				// The pane's total row width is scrollColumn column widths, the same maximum that
				// the scroll listener clamps to.
				leftDataLayout.setTotalRowWidth(
						scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth));
				leftDataLayout.setIsOption(true);
				leftDataLayout.setRightAligned(true);
				leftDataLayout.updateHeight();
				leftDataLayout.getLayoutParams().width = columnCount
						* (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				holder.leftRow = (OptionTFrameRowView) leftDataLayout
						.findViewById(ViewIds.llist_item_option_t_left_data_textview);

				holder.leftRow.setColumnWidth(isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				holder.leftRow.setColumnKey(columnKeys);
				holder.leftRow.setFontSize(dataTextSize);
				holder.leftRow.setPaddingXY(0, 0);
				holder.leftRow.setTotalAnimationTime(animationTotalTime);
				// The left row is given optionData.getStrikes() as its codes and the right row
				// getMonths(). These are the same arrays whose entries tag the rows below.
				holder.leftRow.setCallCodes(optionData.getStrikes());

				holder.middleText = (TextView) convertView
						.findViewById(ViewIds.list_item_option_t_middle_column_data);
				holder.middleText.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				holder.middleText.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);

				FinanceDataLayout rightDataLayout = ((FinanceDataLayout) convertView
						.findViewById(ViewIds.list_item_option_t_right_column_data));
				rightDataLayout.setScroller(rightScroller);
				rightDataLayout
						.setTotalRowWidth(scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth));
				rightDataLayout.setIsOption(true);
				rightDataLayout.setRightAligned(false);
				rightDataLayout.updateHeight();
				rightDataLayout.getLayoutParams().width = columnCount
						* (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				holder.rightRow = (OptionTFrameRowView) rightDataLayout
						.findViewById(ViewIds.llist_item_option_t_right_data_textview);

				holder.rightRow.setColumnWidth(isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				holder.rightRow.setColumnKey(reversedColumnKeys);
				holder.rightRow.setFontSize(dataTextSize);
				holder.rightRow.setPaddingXY(0, 0);
				holder.rightRow.setTotalAnimationTime(animationTotalTime);
				holder.rightRow.setCallCodes(optionData.getMonths());

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			// Each side is tagged with its item code, so msgPriceUpdate can find a visible row
			// with findViewWithTag. This needs getStrikes(), getMonths() and strikePrices to have
			// at least getGroupCount() entries.
			holder.leftRow.setTag(optionData.getStrikes()[groupPosition]);
			holder.middleText.setTag(groupPosition);
			holder.rightRow.setTag(optionData.getMonths()[groupPosition]);

			// Before opening the detail screen from landscape, this flips isPortrait, resets
			// scrollColumn to the portrait value and requests portrait orientation. The detail
			// state gets every left-side code plus this row's position.
			holder.leftRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isPortrait) {
						getActionBar().show();
						isPortrait = !isPortrait;
						scrollColumn = columnCount - 2;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}

					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "StockDetail");

					Bundle configBundle = new Bundle();
					List<STKItem> itemList = new ArrayList<STKItem>();
					for (int i = 0; i < optionData.getStrikes().length; i++) {
						STKItem item = new STKItem();
						item.code = optionData.getStrikes()[i];
						itemList.add(item);
					}

					// The cast holds because itemList was created as an ArrayList just above.
					configBundle.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) itemList);
					configBundle.putInt("ItemPosition", groupPosition);

					bundle.putBundle("Config", configBundle);
					functionHost.loadState(bundle);
				}
			});

			holder.rightRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isPortrait) {
						getActionBar().show();
						isPortrait = !isPortrait;
						scrollColumn = columnCount - 2;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}

					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "StockDetail");

					Bundle configBundle = new Bundle();
					List<STKItem> itemList = new ArrayList<STKItem>();
					for (int i = 0; i < optionData.getMonths().length; i++) {
						STKItem item = new STKItem();
						item.code = optionData.getMonths()[i];
						itemList.add(item);
					}

					configBundle.putParcelableArrayList("ItemSet", (ArrayList<STKItem>) itemList);
					configBundle.putInt("ItemPosition", groupPosition);

					bundle.putBundle("Config", configBundle);
					functionHost.loadState(bundle);
				}
			});

			holder.middleText.setText("");
			// The item names interleave the two sides: the left row takes name 2 × position and
			// the right row takes name 2 × position + 1. For example, row 4 uses names 8 and 9.
			holder.leftRow.setStkItem(optionData.getItem(optionData.getName(groupPosition * 2)));
			holder.leftRow.invalidate();
			// The strike text is drawn in highlightColor only on the row at atmIndex. Every other
			// row gets the default strike colour.
			DisplayUtil.setAutoSizeText(holder.middleText, strikePrices[groupPosition],
					isPortrait ? portraitColumnWidth : landscapeColumnWidth, dataTextSize, atmIndex != groupPosition ? 0xffffff00
							: highlightColor);
			holder.rightRow.setStkItem(optionData.getItem(optionData.getName(groupPosition * 2 + 1)));
			holder.rightRow.invalidate();

			// A recycled row is brought to the current pan position: the right pane to
			// scrollOffset and the left pane to its negative, or both to 0.
			if (scrollOffset != 0) {
				((FinanceDataLayout) convertView.findViewById(ViewIds.list_item_option_t_right_column_data))
						.scrollTo(scrollOffset, 0);
				((FinanceDataLayout) convertView.findViewById(ViewIds.list_item_option_t_left_column_data))
						.scrollTo(-scrollOffset, 0);
			} else {
				((FinanceDataLayout) convertView.findViewById(ViewIds.list_item_option_t_right_column_data))
						.scrollTo(0, 0);
				((FinanceDataLayout) convertView.findViewById(ViewIds.list_item_option_t_left_column_data))
						.scrollTo(0, 0);
			}

			return convertView;
		}
	}

	private void setupColumnTitles() {
		int i;
		LinearLayout.LayoutParams lp;

		FinanceDataLayout leftHeader = (FinanceDataLayout) rootView
				.findViewById(ViewIds.option_t_frame_column_left_title);

		// Titles are rebuilt on each rotation, so old title views are removed first to avoid
		// duplicates.
		if (leftHeader.getChildCount() > 0) {
			leftHeader.removeAllViews();
		}

		leftHeader.setIsTitle(true);
		leftHeader.updateHeight();

		// One layout params object, one column wide and list_title_height dp tall, is shared by
		// every title on both sides.
		lp = new LinearLayout.LayoutParams(
				isPortrait ? portraitColumnWidth : landscapeColumnWidth, DisplayUtil.dpToPx(activity,
						getResources().getInteger(ResourceIntegers.list_title_height)));
		for (i = 0; i < columnCount; i++) {
			TextView tv = new TextView(activity);
			tv.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);
			tv.setTextColor(0xffffffff);
			tv.setGravity(Gravity.CENTER);
			DisplayUtil.setAutoSizeText(tv, columnTitles[i],
					isPortrait ? portraitColumnWidth : landscapeColumnWidth, columnTextSize, 0xffffffff);
			// Left titles follow columnKeys order and are tagged left_0 to left_11.
			tv.setTag("left_" + i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			((FinanceDataLayout) rootView.findViewById(ViewIds.option_t_frame_column_left_title))
					.addView(tv, lp);
		}

		// The middle title is one column wide and shows COMPLIANCE_TITLE, with a built-in default
		// if that property is missing.
		TextView middleTitleView = (TextView) rootView.findViewById(ViewIds.option_t_frame_column_middle_title);
		middleTitleView.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);
		middleTitleView.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
		middleTitleView.getLayoutParams().height = DisplayUtil.dpToPx(activity,
				getResources().getInteger(ResourceIntegers.list_title_height));
		middleTitleView.setTag("COMPLIANCE_TITLE");
		middleTitleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		DisplayUtil.setAutoSizeText(middleTitleView,
				this.layoutProperties.getProperty("COMPLIANCE_TITLE", "履約價"),
				(isPortrait ? portraitColumnWidth : landscapeColumnWidth), columnTextSize, 0xffffffff);

		FinanceDataLayout rightHeader = (FinanceDataLayout) rootView
				.findViewById(ViewIds.option_t_frame_column_right_title);

		if (rightHeader.getChildCount() > 0) {
			rightHeader.removeAllViews();
		}

		rightHeader = (FinanceDataLayout) rootView.findViewById(ViewIds.option_t_frame_column_right_title);
		rightHeader.setIsTitle(true);
		rightHeader.updateHeight();

		// Right titles are added from the last column down, so right_11 (DEAL) comes first and
		// matches reversedColumnKeys in the rows.
		for (i = columnCount - 1; i >= 0; i--) {
			TextView tv = new TextView(activity);
			tv.setBackgroundResource(DrawableRes.bg_option_t_frame_v2_title);
			tv.setTextColor(0xffffffff);
			tv.setGravity(Gravity.CENTER);
			DisplayUtil.setAutoSizeText(tv, columnTitles[i],
					isPortrait ? portraitColumnWidth : landscapeColumnWidth, columnTextSize, 0xffffffff);
			tv.setTag("right_" + i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			((FinanceDataLayout) rootView.findViewById(ViewIds.option_t_frame_column_right_title))
					.addView(tv, lp);
		}
	}

	private void setupScrollers() {
		// Each scroller is created only once and then reused across rotations, so rows and headers
		// keep sharing the same objects.
		if (leftScroller == null) {
			leftScroller = ScrollerCompat.create(activity);
		}

		leftDataLayout = (FinanceDataLayout) rootView
				.findViewById(ViewIds.option_t_frame_column_left_title);
		leftDataLayout.setScroller(leftScroller);
		// Each header strip shows two columns in portrait and three in landscape.
		leftDataLayout.getLayoutParams().width = isPortrait ? portraitColumnWidth * 2
				: landscapeColumnWidth * 3;

		if (rightScroller == null) {
			rightScroller = ScrollerCompat.create(activity);
		}

		rightDataLayout = (FinanceDataLayout) rootView
				.findViewById(ViewIds.option_t_frame_column_right_title);
		rightDataLayout.setScroller(rightScroller);
		rightDataLayout.getLayoutParams().width = isPortrait ? portraitColumnWidth * 2
				: landscapeColumnWidth * 3;

		if (titleScroller == null) {
			titleScroller = ScrollerCompat.create(activity);
		}

		FinanceRowLayout t = (FinanceRowLayout) rootView
				.findViewById(ViewIds.option_t_frame_column_main_title);
		t.setScroller(titleScroller);
		t.setIsTitle(true);
		t.updateHeight();
		((LinearLayout.LayoutParams) t.getLayoutParams()).width = (columnCount
				* (isPortrait ? portraitColumnWidth : landscapeColumnWidth) * 2)
				+ (isPortrait ? portraitColumnWidth : landscapeColumnWidth);
		t.setBackgroundColor(headerColor);

		// The left header starts scrolled by scrollColumn columns, for example 10 × 216 = 2160 px.
		// Its last titles, UPDN_PRICE and DEAL, then sit beside the strike column, mirroring the
		// right header at 0.
		leftDataLayout.scrollTo(scrollColumn * ((isPortrait ? portraitColumnWidth : landscapeColumnWidth)), 0);
	}

	private void requestOptionData() {
		int nStartRecord = 0;
		// The query asks for records 0 through 9999.
		int nMaxRecord = 9999;
		functionHost.showFullScreenProgress(null);
		// Drops any queued header, list or price message from an earlier request, so it cannot run
		// against the data this request replaces.
		mainHandler.removeCallbacksAndMessages(null);

		Listener listener = new Listener() {

			@Override
			public void onMessage(TelegramResponse record) {
				if ((record.errorCode == 0) && (record.errorCode == 0)) {
					// The parse works on a copy of rawData. A null result is reported with the
					// response message, and the progress dialog is dismissed.
					optionData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(record.rawData));

					if (optionData != null) {
						halfStrikeCount = optionData.getItems().size() / 2;
						String[] puts = optionData.getPutNames();
						monthLabels = new String[puts.length];
						for (int i = 0; i < puts.length; i++) {
							// Keeps the text after the first "Opt" and appends the month
							// character. For example, a put name ending in Opt08 gives "08" plus
							// that character, and choosing it in the dialog sends "08".
							monthLabels[i] = puts[i].split("Opt")[1] + "\u6708";
						}
						strikePrices = optionData.getCallNames();
						selectedMonth = optionData.getPeriod();
						strikeCount = halfStrikeCount * 2;
						// The code list sent for push has the underlying first, then every item
						// key. For example, 40 items give 41 codes.
						String[] keySet = optionData.getItems().keySet().toArray(new String[0]);
						String[] codeArray = new String[keySet.length + 1];
						for (int i = 0; i < keySet.length + 1; i++) {
							if (i == 0) {
								codeArray[0] = optionData.getUnderlying().code;
							} else {
								codeArray[i] = keySet[i - 1];
							}
						}
						marketType = optionData.getUnderlying().marketType;
						underlyingName = optionData.getUnderlying().name;

						// Subscribes these codes on channel "e", the same name that the back
						// handlers and onDestroyView pass to sendClearMessage.
						PublishTelegram.getInstance().sendStockArray("e", codeArray);

						// The listener is added only if it is missing, so repeated requests do not
						// register it twice.
						if (!NetworkManager.getInstance().containsPushListener(telegramListener)) {
							NetworkManager.getInstance().addPushListener(telegramListener);
						}

						// Needs strikePrices, set above, before it searches for the nearest
						// strike. msgHeaderSetup then draws headers and chains into the list
						// refresh.
						computeNearestStrike();

						mainHandler.sendEmptyMessage(msgHeaderSetup);
					} else {
						ToastUtil.show(activity, record.message);
						functionHost.dismissProgressDialog();
					}
				} else {
					ToastUtil.show(activity, record.message);

					functionHost.dismissProgressDialog();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity,
						layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

				functionHost.dismissProgressDialog();
			}

		};

		// Queries the "E" channel with the id at productIndex and the current selectedMonth.
		// handleResultCode receives the send result.
		handleResultCode(PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance()
				.buildOptionQuery(functionIds[productIndex], nStartRecord, nMaxRecord, selectedMonth), listener));
	}

	private void updateLinkIcon() {
		Drawable linkDrawable;
		// Acts only in portrait and reads monthLabels without a null check, so it needs a parsed
		// response first. With months present it adds a 25 dp link icon to the right of the month
		// text and installs the custom action bar view.
		if (isPortrait) {
			if (monthLabels.length > 0) {
				linkDrawable = StockAppUtils.getActivityResources(activity)
						.getDrawable(DrawableRes.ic_link);
				linkDrawable.setBounds(0, 0,
						DisplayUtil.dpToPx(activity, 25), DisplayUtil.dpToPx(activity, 25));
				monthTextView.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
				monthTextView.setCompoundDrawables(null, null, linkDrawable, null);
				getActionBar().setCustomView(actionBarView);
			} else {
				linkDrawable = StockAppUtils.getActivityResources(activity)
						.getDrawable(DrawableRes.ic_link);
				linkDrawable.setBounds(0, 0,
						DisplayUtil.dpToPx(activity, 25), DisplayUtil.dpToPx(activity, 25));
				monthTextView.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
				monthTextView.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	/**
	 * Hides a view with INVISIBLE, not GONE. After the first flash, an underline therefore keeps
	 * its layout space.
	 */
	private class HideViewTask implements Runnable {
		View view;

		public HideViewTask(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clamps productIndex and enables only the steps that stay in range. With three products, 0
	 * allows only down, 2 allows only up and 1 allows both. A single product falls into the first
	 * branch and allows neither.
	 */
	private void updateNavigationButtons(int productIndex) {
		if (productIndex <= 0) {
			this.productIndex = 0;
			if (isPortrait) {
				if (functionIds.length > 1) {
					zoomUpButton.setEnabled(false);
					zoomUpButton.setClickable(false);
					zoomDownButton.setEnabled(true);
					zoomDownButton.setClickable(true);
				} else {
					zoomUpButton.setEnabled(false);
					zoomUpButton.setClickable(false);
					zoomDownButton.setEnabled(false);
					zoomDownButton.setClickable(false);
				}
			} else {
				if (functionIds.length > 1) {
					horizontalUpButton.setClickable(false);
					horizontalUpButton.setEnabled(false);
					horizontalDnButton.setClickable(true);
					horizontalDnButton.setEnabled(true);
				} else {
					horizontalUpButton.setClickable(false);
					horizontalUpButton.setEnabled(false);
					horizontalDnButton.setClickable(false);
					horizontalDnButton.setEnabled(false);
				}
			}

		} else if (productIndex >= functionIds.length - 1) {
			this.productIndex = functionIds.length - 1;
			if (isPortrait) {
				if (functionIds.length > 1) {
					zoomUpButton.setClickable(true);
					zoomUpButton.setEnabled(true);
					zoomDownButton.setClickable(false);
					zoomDownButton.setEnabled(false);
				} else {
					zoomUpButton.setClickable(false);
					zoomUpButton.setEnabled(false);
					zoomDownButton.setClickable(false);
					zoomDownButton.setEnabled(false);
				}
			} else {
				if (functionIds.length > 1) {
					horizontalUpButton.setClickable(true);
					horizontalUpButton.setEnabled(true);
					horizontalDnButton.setClickable(false);
					horizontalDnButton.setEnabled(false);
				} else {
					horizontalUpButton.setClickable(false);
					horizontalUpButton.setEnabled(false);
					horizontalDnButton.setClickable(false);
					horizontalDnButton.setEnabled(false);
				}
			}
		} else {
			if (isPortrait) {
				if (functionIds.length > 1) {
					zoomUpButton.setClickable(true);
					zoomDownButton.setClickable(true);
					zoomUpButton.setEnabled(true);
					zoomDownButton.setEnabled(true);
				} else {
					zoomUpButton.setClickable(false);
					zoomDownButton.setClickable(false);
					zoomUpButton.setEnabled(false);
					zoomDownButton.setEnabled(false);
				}
			} else {
				if (functionIds.length > 1) {
					horizontalUpButton.setClickable(true);
					horizontalUpButton.setEnabled(true);
					horizontalDnButton.setClickable(true);
					horizontalDnButton.setEnabled(true);
				} else {
					horizontalUpButton.setClickable(false);
					horizontalUpButton.setEnabled(false);
					horizontalDnButton.setClickable(false);
					horizontalDnButton.setEnabled(false);
				}
			}
		}
		// Whatever the position, the rotate control and the month control for the current
		// orientation are always enabled here.
		if (isPortrait) {
			verticalRotateButton.setEnabled(true);
			verticalRotateButton.setClickable(true);
		} else {
			horizontalRotateButton.setEnabled(true);
			horizontalRotateButton.setClickable(true);
		}
		if (isPortrait) {
			monthTextView.setEnabled(true);
			monthTextView.setClickable(true);
		} else {
			horizontalMonthButton.setEnabled(true);
			horizontalMonthButton.setClickable(true);
		}
	}

	/**
	 * Every caller here passes true. The step buttons stay off until a response leads back to
	 * updateNavigationButtons.
	 */
	private void disableNavigationButtons(boolean selectedIsZero) {
		if (selectedIsZero) {
			if (isPortrait) {
				zoomUpButton.setClickable(false);
				zoomUpButton.setEnabled(false);
				zoomDownButton.setClickable(false);
				zoomDownButton.setEnabled(false);
			} else {
				horizontalUpButton.setClickable(false);
				horizontalUpButton.setEnabled(false);
				horizontalDnButton.setClickable(false);
				horizontalDnButton.setEnabled(false);
			}
		}
	}

	private void updatePriceDisplay(STKItem item) {
		// deal and yClose are parsed as floats, so a non-numeric value throws
		// NumberFormatException here.
		float dealVal = Float.parseFloat(item.deal);
		float yCloseVal = Float.parseFloat(item.yClose);
		float changeVal = dealVal - yCloseVal;
		int color = 0xffffffff;
		String dateLabelText = String.format("%s:%s:%s", item.hour, item.minute, item.second);
		// Each of the three values is redrawn only when its text changed. The matching underline
		// flashes only while hasLivePush is set, using the view's width at that moment.
		if (!timeValueView.getText().equals(dateLabelText)) {

			DisplayUtil.setAutoSizeText(timeValueView, dateLabelText,
					(int) DisplayUtil.getScreenWidth(activity) / 4, titleTextSize, 0xffffffff);
			if (hasLivePush) {
				rootView.findViewById(ViewIds.option_t_frame_title_time_val_under_line).getLayoutParams().width = timeValueView
						.getWidth();
				flashUnderline(rootView.findViewById(ViewIds.option_t_frame_title_time_val_under_line));
			}
		}

		String priceText = PriceFormatUtils.trimTrailingZeros(item.deal);

		if (!priceValueView.getText().equals(priceText)) {
			// One colour is used when deal is above yClose, another when it is below, and a third
			// when they are equal.
			int priceColor = dealVal > yCloseVal ? 0xffff0000 : dealVal < yCloseVal ? 0xff00ff00 : 0xffffff00;
			DisplayUtil.setAutoSizeText(priceValueView, PriceFormatUtils.trimTrailingZeros(item.deal),
					(int) DisplayUtil.getScreenWidth(activity) / 4, titleTextSize, priceColor);
			if (hasLivePush) {
				rootView.findViewById(ViewIds.option_t_frame_title_price_val_under_line).getLayoutParams().width = priceValueView
						.getWidth();
				flashUnderline(rootView.findViewById(ViewIds.option_t_frame_title_price_val_under_line));
			}
		}
		// priceText is reused for the change. For example, deal 105.5 and yClose 103 give "+2.50",
		// -1.25 gives "-1.25", and 0 gives "--" in the default colour.
		if (changeVal > 0) {
			priceText = "+" + priceFormat.format(changeVal);
			color = 0xffff0000;
		} else if (changeVal < 0) {
			priceText = priceFormat.format(changeVal);
			color = 0xff00ff00;
		} else {
			priceText = "--";
		}

		if (!changeValueView.getText().toString().equals(priceText)) {
			DisplayUtil.setAutoSizeText(changeValueView, priceText,
					(int) DisplayUtil.getScreenWidth(activity) / 4, titleTextSize, color);
			if (hasLivePush) {
				rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = changeValueView
						.getWidth();
				flashUnderline(rootView.findViewById(ViewIds.option_t_frame_up_dn_price_val_under_line));
			}
		}
	}

	private void computeNearestStrike() {
		// 抓出與標的成交價差最小的履約價做為at the money
		int nearestIndex = 0;
		// 若還未有商品資料就還未需要設定at the money
		if ((optionData.getUnderlying() != null) && (optionData.getUnderlying().error == null)) {
			// Pre-set so that an empty strikePrices leaves the marker at "-1". Any non-empty array
			// overwrites it in the loop.
			nearestStrike = "-1";
			float dealVal = Float.parseFloat(optionData.getUnderlying().deal);
			// Scans ascending strikes. An exact match wins. At the first strike above the deal, it
			// compares the distance to the previous strike, and a tie picks the higher strike. For
			// example, with strikes 100, 105 and 110, a deal of 103 picks 105 (2 < 3), and 102.5
			// also picks 105. A deal above every strike ends on the last one.
			for (int i = 0; i < strikePrices.length; i++) {
				float strikeVal = Float.parseFloat(strikePrices[i]);
				if (dealVal == strikeVal) {
					nearestStrike = strikePrices[i];
					nearestIndex = i;
					break;
				} else if (dealVal < strikeVal) {
					if (i == 0) {
						nearestStrike = strikePrices[i];
						nearestIndex = i;
					} else {
						float upDistance = strikeVal - dealVal;
						float downDistance = dealVal - Float.parseFloat(strikePrices[i - 1]);
						nearestIndex = downDistance < upDistance ? i - 1 : i;
						nearestStrike = strikePrices[nearestIndex];
					}
					break;
				} else if (i == strikePrices.length - 1) {
					nearestStrike = strikePrices[i];
					nearestIndex = i;
				}
			}
		}
		// Stays 0 when there is no underlying or it carries an error.
		this.atmIndex = nearestIndex;

		int atmDataIndex = nearestIndex;
		// The list is scrolled so the at-the-money row appears a few rows down: three rows in
		// portrait and two in landscape. For example, index 10 scrolls to 7 in portrait and 8 in
		// landscape, and index 2 stays at 2.
		if (nearestIndex - 3 >= 0) {
			atmDataIndex = isPortrait ? nearestIndex - 3 : nearestIndex - 2;
		}
		scrollToPosition = atmDataIndex;
	}

	/**
	 * scrollToPosition is the first visible row set after each list rebuild. scrollColumn is the
	 * count of columns each side can pan: columnCount - 2 in portrait and columnCount - 3 in
	 * landscape.
	 */
	private int scrollToPosition, scrollColumn;

	/**
	 * 買賣權資訊專用callback
	 */
	private ResponseHandler telegramListener = new ResponseHandler() {

		@Override
		public void onPayload(String marketType, String outKey, byte[] outData) {
			int i;

			// Only the first parsed item is used, so an empty list would throw at get(0).
			ArrayList<STKItem> itemList = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
					AppConfigHelper.copyAll(outData)).items;
			STKItem item = itemList.get(0);

			// For a known option code, each column is compared with the stored item before putItem
			// replaces it. Changed keys are collected and the pending flag for that side is set.
			// getCodeIndex selects the call side.
			if (optionData.getItem(item.code) != null) {
				hasLivePush = true;
				boolean isCall = false;
				item.marketType = OptionTFrameFragment2.this.marketType;

				Bundle updateKeys = new Bundle();

				if (optionData.getCodeIndex(item.code) >= 0) {
					isCall = true;
				}
				try {
					for (i = 0; i < columnCount; i++) {
						if ((StockItemHelper.getItemField(item, columnKeys[i]) != null) && !StockItemHelper.getItemField(item, columnKeys[i])
								.equals(StockItemHelper.getItemField(optionData.getItem(item.code), columnKeys[i]))) {

							if (isCall) {
							    callRefreshPending = true;
							} else {
							    putRefreshPending = true;
							}
							updateKeys.putString(columnKeys[i], columnKeys[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				recordUpdateKeys.putBundle(item.code, updateKeys);
				optionData.putItem(item.code, item);

				Message msgObj = Message.obtain();
				msgObj.what = msgPriceUpdate;
				msgObj.obj = item.code;
				// The code goes to mainHandler as msg.obj. msgPriceUpdate uses it to find the row
				// by its tag.
				mainHandler.sendMessage(msgObj);
			} else if (optionData.getUnderlying().code.equals(item.code)) {
				hasLivePush = true;
				item.marketType = OptionTFrameFragment2.this.marketType;
				optionData.setUnderlying(item);
				computeNearestStrike();
				mainHandler.sendEmptyMessage(msgFullRefresh);
			} else {
				hasLivePush = false;
			}
		}

		@Override
		public void onNotice(String subject, String outContent) {
		}

	};

	private void setupHorizontalHeader() {
		getActionBar().hide();

		portraitHeader.setVisibility(View.GONE);
		landscapeHeader.setVisibility(View.VISIBLE);

		// The landscape month button is sized to a sixth of the screen width, as in
		// onConfigurationChanged and msgOrientation.
		horizontalMonthButton = (DratetoButton) landscapeHeader.findViewById(ViewIds.option_t_frame_change_month_btn);
		horizontalMonthButton.getLayoutParams().height = buttonHeight;

		DisplayUtil.setAutoSizeText((TextView) horizontalMonthButton, selectedMonth,
				(int) DisplayUtil.getScreenWidth(activity) / 6, buttonTextSize, 0xffffffff);

		horizontalMonthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMonthDialog = DialogHelper.createListDialog(activity, monthLabels,
						layoutProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Keeps the text before the month character that the response
								// parser appended, then requests that month and closes the dialog.
								selectedMonth = monthLabels[position].split("月")[0];
								requestOptionData();
								changeMonthDialog.dismiss();
							}
						});
				changeMonthDialog.show();
			}
		});

		horizontalSubTitle = (TextView) landscapeHeader.findViewById(ViewIds.option_t_frame_horizental_sub_title);
		DisplayUtil.setAutoSizeText(horizontalSubTitle, "--",
				(int) (DisplayUtil.getScreenWidth(activity) - subTitleMargin), headerTextSize, 0xffffff00);
		horizontalRotateButton = ((ImageButton) landscapeHeader
				.findViewById(ViewIds.option_t_frame_horizental_rotate_btn));
		horizontalRotateButton
				.setImageResource(DrawableRes.ic_screen_rotate);
		horizontalRotateButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.BUTTON_BACKGROUND));
		horizontalRotateButton.getLayoutParams().height = buttonHeight;
		horizontalRotateButton.getLayoutParams().width = buttonWidth;
		horizontalRotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPortrait and scrollColumn are switched before setupScrollers, because it
				// scrolls the left header by scrollColumn. The list is hidden until msgOrientation
				// rebuilds it.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				scrollColumn = columnCount - 2;
				setupScrollers();
				setupColumnTitles();
				setupVerticalHeader();
				rootView.findViewById(ViewIds.option_t_frame_expanablelistview).setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(msgOrientation);
			}
		});

		horizontalUpButton = (Button) landscapeHeader.findViewById(ViewIds.option_t_frame_horizental_up_btn);
		horizontalUpButton.getLayoutParams().width = buttonWidth;
		horizontalUpButton.getLayoutParams().height = buttonHeight;

		DisplayUtil.setAutoSizeText(horizontalUpButton,
				getResources().getString(ResourceIds.BtnPageUp), buttonWidth
						- buttonTextSize, buttonTextSize, 0xffffffff);
		horizontalUpButton.setVisibility(View.VISIBLE);
		horizontalUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Disables the step buttons while the request is in flight, clamps the index at 0
				// and clears the month so the new product's default period is fetched.
				disableNavigationButtons(true);
				if (productIndex <= 0) {
					productIndex = 0;
				} else {
					productIndex--;
				}
				selectedMonth = "";

				requestOptionData();
			}
		});

		horizontalDnButton = (DratetoButton) landscapeHeader.findViewById(ViewIds.option_t_frame_horizental_dn_btn);
		horizontalDnButton.getLayoutParams().width = buttonWidth;
		horizontalDnButton.getLayoutParams().height = buttonHeight;

		DisplayUtil.setAutoSizeText(horizontalDnButton,
				getResources().getString(ResourceIds.BtnPageDown),
				buttonWidth - buttonTextSize, buttonTextSize, 0xffffffff);
		horizontalDnButton.setVisibility(View.VISIBLE);
		horizontalDnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableNavigationButtons(true);
				// This is the upward step. The index is clamped at the last product.
				if (productIndex >= (functionIds.length - 1)) {
					productIndex = functionIds.length - 1;
				} else {
					productIndex++;
				}
				selectedMonth = "";

				requestOptionData();
			}
		});
		// Re-enables controls for the landscape header just built. onResume turns them off again
		// until data arrives.
		updateNavigationButtons(productIndex);
	}

	private void setupVerticalHeader() {
		getActionBar().show();

		portraitHeader.setVisibility(View.VISIBLE);
		landscapeHeader.setVisibility(View.GONE);

		View.OnClickListener backOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View p1) {
				// Leaving clears the "e" subscription and all three handlers, so no queued update
				// touches views after the screen goes away.
				PublishTelegram.getInstance().sendClearMessage("e");

		        mainHandler.removeCallbacksAndMessages(null);
		        callUpdateHandler.removeCallbacksAndMessages(null);
		        putUpdateHandler.removeCallbacksAndMessages(null);
				
				activity.onBackPressed();
			}
		};

		Button backButton = ((Button) actionBarView.findViewWithTag("BtnLeft"));
		backButton.setText(layoutProperties.getProperty("BACK", ""));

		// Only CommonInfo.stockIndex 0 gets the transparent back button background.
		if (CommonInfo.stockIndex == 0) {
			backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		}
		backButton.setOnClickListener(backOnClickListener);

		Button rightButton = ((Button) actionBarView.findViewWithTag("BtnRight"));
		rightButton.setVisibility(View.GONE);

		monthTextView = (TextView) actionBarView.findViewWithTag("Text");

		DisplayUtil.setAutoSizeText(monthTextView, "--", (int) (DisplayUtil.getScreenWidth(activity) / 2),
				headerTextSize, 0xffffffff);

		monthTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMonthDialog = DialogHelper.createListDialog(activity, monthLabels,
						layoutProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								selectedMonth = monthLabels[position].split("月")[0];
								requestOptionData();
								changeMonthDialog.dismiss();
							}
						});
				changeMonthDialog.show();
			}
		});

		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

		// The tags are crossed: the view tagged BtnZoomDown becomes the page-up button and lowers
		// productIndex.
		zoomUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
		zoomUpButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10);

		zoomUpButton.setText(ResourceIds.BtnPageUp);
		zoomUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				disableNavigationButtons(true);
				if (productIndex <= 0) {
					productIndex = 0;
				} else {
					productIndex--;
				}
				selectedMonth = "";
				requestOptionData();
			}
		});

		// The view tagged BtnZoomUp becomes the page-down button and raises productIndex, clamped
		// at the last product.
		zoomDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
		zoomDownButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10);
		zoomDownButton.setText(ResourceIds.BtnPageDown);
		zoomDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				disableNavigationButtons(true);
				if (productIndex >= (functionIds.length - 1)) {
					productIndex = functionIds.length - 1;
				} else {
					productIndex++;
				}
				selectedMonth = "";
				requestOptionData();
			}
		});

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);

		verticalSubTitle = (TextView) rootView.findViewById(ViewIds.option_t_frame_vertical_sub_title);
		DisplayUtil.setAutoSizeText(verticalSubTitle, "--",
				(int) (DisplayUtil.getScreenWidth(activity) - subTitleMargin), headerTextSize, 0xffffff00);

		verticalRotateButton = (ImageButton) rootView
				.findViewById(ViewIds.option_t_frame_vertical_rotate_btn);
		verticalRotateButton
				.setImageResource(DrawableRes.ic_screen_rotate);
		verticalRotateButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.BUTTON_BACKGROUND));
		verticalRotateButton.getLayoutParams().height = verticalButtonHeight;
		verticalRotateButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10);
		verticalRotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same rotation sequence as the landscape button, in the other direction:
				// flag, orientation, scrollColumn, then scrollers, titles and header, with the
				// list hidden until msgOrientation.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				scrollColumn = columnCount - 3;
				setupScrollers();
				setupColumnTitles();
				setupHorizontalHeader();
				rootView.findViewById(ViewIds.option_t_frame_expanablelistview).setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(msgOrientation);
			}
		});
		updateNavigationButtons(productIndex);
	}

	private void flashUnderline(View view) {
		view.setVisibility(View.VISIBLE);
		// Each call posts its own hide task flashDelay ms later. If the same view flashes twice,
		// the first task can hide it before the second flash has lasted the full delay.
		view.postDelayed(new HideViewTask(view), flashDelay);
	}

	private float dragX, lastTouchX;

	/**
	 * Holds the right-side pan offset of the rows, and left panes use its negative. Each list
	 * rebuild resets it to 0.
	 */
	private int scrollOffset;

	/**
	 * Set by telegramListener when a pushed column differs from the stored one. msgPriceUpdate
	 * consumes and clears it for each side.
	 */
	private boolean callRefreshPending;

	private boolean putRefreshPending;

	private boolean isPortrait = true;

	private int atmIndex;
	
    /**
     * The row handlers accept only this what code, and msgPriceUpdate sends 0 for both sides.
     */
    private final int callRowWhat = 0x0;

    private final int putRowWhat = 0x0;

	private Handler mainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Redraws the portrait month title and subtitle, then the link icon and buttons, under
			// a progress dialog that it dismisses at the end.
			case msgTitleRefresh:
				functionHost.showFullScreenProgress(null);

				DisplayUtil.setAutoSizeText(monthTextView,
						String.format("%s%s%s", functionNames[productIndex], selectedMonth, layoutProperties.getProperty("MONTH_NAME")),
						(int) (DisplayUtil.getScreenWidth(activity) / 2), headerTextSize, 0xffffffff);

				DisplayUtil.setAutoSizeText(verticalSubTitle,
						String.format("%s%s", underlyingName, "(" + optionData.getUnderlying().code + ")"),
						(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 24)), headerTextSize,
						0xffffff00);

				updateLinkIcon();

				updateNavigationButtons(productIndex);

				functionHost.dismissProgressDialog();
				break;
			case msgHeaderSetup:
				// Header text errors are caught and ignored, so the buttons, the prices and the
				// list refresh still run.
				try {
					DisplayUtil.setAutoSizeText(isPortrait ? monthTextView : horizontalMonthButton,
							String.format("%s%s%s", functionNames[productIndex], selectedMonth, layoutProperties.getProperty("MONTH_NAME")),
							(int) (DisplayUtil.getScreenWidth(activity) / 2), headerTextSize, 0xffffffff);

					DisplayUtil.setAutoSizeText(isPortrait ? verticalSubTitle : horizontalSubTitle,
							String.format("%s%s", underlyingName, "(" + optionData.getUnderlying().code + ")"),
							(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 24)), headerTextSize,
							0xffffff00);

					updateLinkIcon();
				} catch (Exception e) {
				}

				updateNavigationButtons(productIndex);
				updatePriceDisplay(optionData.getUnderlying());
				mainHandler.sendEmptyMessage(msgListRefresh);
				break;
			case msgListRefresh:
				// A new adapter is set each time. The panes and scrollOffset reset to the
				// unscrolled layout, and the selection is posted so it applies after the list has
				// laid out its rows.
				optionAdapter = new OptionGroupAdapter();
				rootView.findViewById(ViewIds.option_t_frame_expanablelistview)
						.setVisibility(View.VISIBLE);
				optionListView.setAdapter(optionAdapter);
				leftDataLayout.scrollTo(
						scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), 0);
				rightDataLayout.scrollTo(0, 0);
				scrollOffset = 0;
				optionAdapter.notifyDataSetChanged();
				computeNearestStrike();
				optionListView.post(new Runnable() {
							@Override
							public void run() {
								optionListView.setSelectionFromTop(scrollToPosition, 0);
							}
						});
				functionHost.dismissProgressDialog();
				break;

			case msgOrientation:
				functionHost.showFullScreenProgress(null);
				// The progress dialog can be cancelled in portrait but not in landscape.
				if (isPortrait) {
					functionHost.setCancelable(true);
				} else {
					functionHost.setCancelable(false);
				}
				// Landscape sizes the month label to a sixth of the screen on the button. Portrait
				// sets the action bar text directly.
				if (!isPortrait) DisplayUtil.setAutoSizeText((TextView) horizontalMonthButton,
						String.format("%s%s%s", functionNames[productIndex], selectedMonth, layoutProperties.getProperty("MONTH_NAME")),
								(int) (DisplayUtil.getScreenWidth(activity) / 6), buttonTextSize, 0xffffffff);
				else monthTextView.setText(
						String.format("%s%s%s", functionNames[productIndex], selectedMonth, layoutProperties.getProperty("MONTH_NAME")));

				DisplayUtil.setAutoSizeText(isPortrait ? verticalSubTitle : horizontalSubTitle,
						String.format("%s%s", underlyingName, "(" + optionData.getUnderlying().code + ")"),
						(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 24)), headerTextSize,
						0xffffff00);

				updateLinkIcon();
				updateNavigationButtons(productIndex);
				updatePriceDisplay(optionData.getUnderlying());
				leftDataLayout.scrollTo(
						scrollColumn * (isPortrait ? portraitColumnWidth : landscapeColumnWidth), 0);
				rightDataLayout.scrollTo(0, 0);
				scrollOffset = 0;

				optionAdapter = new OptionGroupAdapter();
				rootView.findViewById(ViewIds.option_t_frame_expanablelistview)
						.setVisibility(View.VISIBLE);
				optionListView.setAdapter(optionAdapter);
				optionAdapter.notifyDataSetChanged();
				computeNearestStrike();
				optionListView.post(new Runnable() {
					@Override
					public void run() {
						optionListView.setSelectionFromTop(scrollToPosition, 0);
					}
				});
				functionHost.dismissProgressDialog();
				break;
			case msgPriceUpdate:
				// A missing obj becomes an empty code, which skips all work.
				String itemCode = msg.obj != null ? msg.obj.toString() : "";

				if (!itemCode.equals("")) {
					if (optionData.getCodeIndex(itemCode) >= 0) {
						OptionTFrameRowView itemView = (OptionTFrameRowView) optionListView.findViewWithTag(itemCode);
						if (itemView != null) {
							callRowDelay = 0;
							Bundle times;
							times = new Bundle();
							updateTimes.putBundle(itemCode, times);

							// Queues one step every animationStepTime ms until animationTotalTime.
							// With 250 and 1500 that gives delays 0, 250, 500, 750, 1000 and 1250,
							// six messages, each carrying its delay in arg1. No steps are queued
							// if the row is off screen or no column changed.
							while (callRefreshPending && recordUpdateKeys.getBundle(itemCode).size() > 0 && callRowDelay < animationTotalTime) {
								itemView.setStkItem(optionData.getItem(itemCode));
								itemView.setUpdateColumnKey(recordUpdateKeys.getBundle(itemCode));

								Message rowMsg = Message.obtain();
								rowMsg.what = 0;
								rowMsg.obj = itemView;
								rowMsg.arg1 = callRowDelay;
								callUpdateHandler.sendMessageDelayed(rowMsg, callRowDelay);
								callRowDelay = callRowDelay + animationStepTime;
							}
						}
						// The flag is cleared even when the row was not visible, so only the next
						// changed push animates it again.
						callRefreshPending = false;
					} else if (optionData.getTypeIndex(itemCode) >= 0) {
						OptionTFrameRowView itemView = (OptionTFrameRowView) optionListView.findViewWithTag(itemCode);
						if (itemView != null) {
							putRowDelay = 0;
							Bundle times;

							times = new Bundle();
							updateTimes.putBundle(itemCode, times);

							while (putRefreshPending && recordUpdateKeys.getBundle(itemCode).size() > 0 && putRowDelay < animationTotalTime) {
								itemView.setStkItem(optionData.getItem(itemCode));
								itemView.setUpdateColumnKey(recordUpdateKeys.getBundle(itemCode));

								Message rowMsg = Message.obtain();
								rowMsg.what = 0;
								rowMsg.obj = itemView;
								rowMsg.arg1 = putRowDelay;
								putUpdateHandler.sendMessageDelayed(rowMsg, putRowDelay);
								putRowDelay = putRowDelay + animationStepTime;
							}
						}
						putRefreshPending = false;
					}
				}
				break;
			// A pushed underlying needs only the header prices. The row at atmIndex is repainted
			// the next time getGroupView binds it.
			case msgFullRefresh:
				updatePriceDisplay(optionData.getUnderlying());
				break;

			default:
				// Returning false for an unknown code lets the Handler fall through to its own
				// handling.
				return false;
			}
			return true;
		}
	});

	private Handler callUpdateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
			if (msg.what != callRowWhat) {
				return false;
			}
			OptionTFrameRowView itemView = (OptionTFrameRowView) msg.obj;
			// Stores the step's delay under the row's own code in updateTimes and hands that
			// Bundle to the row before redrawing. The Bundle was created by msgPriceUpdate before
			// the steps were queued, and any failure is only printed.
			callRowDelay = msg.arg1;

			if (itemView != null) {
				try {
					updateTimes.getBundle(itemView.getTag().toString()).putInt(itemView.getTag().toString(), callRowDelay);
					itemView.setUpdateTime(updateTimes.getBundle(itemView.getTag().toString()));
					itemView.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	});

	private Handler putUpdateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
			if (msg.what != putRowWhat) {
				return false;
			}
			// The put-side steps, handled the same way as on callUpdateHandler.
			OptionTFrameRowView itemView = (OptionTFrameRowView) msg.obj;
			callRowDelay = msg.arg1;

			if (itemView != null) {
				try {
					updateTimes.getBundle(itemView.getTag().toString()).putInt(itemView.getTag().toString(), callRowDelay);
					itemView.setUpdateTime(updateTimes.getBundle(itemView.getTag().toString()));
					itemView.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In portrait, back leaves the screen with the same cleanup as the action bar back
			// button. In landscape it only rotates to portrait, as the landscape rotate button
			// does. Either way the key is consumed.
			if (isPortrait) {
				PublishTelegram.getInstance().sendClearMessage("e");

		        mainHandler.removeCallbacksAndMessages(null);
		        callUpdateHandler.removeCallbacksAndMessages(null);
		        putUpdateHandler.removeCallbacksAndMessages(null);
		        
				activity.onBackPressed();
			} else {
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				scrollColumn = columnCount - 2;
				setupScrollers();
				setupColumnTitles();
				setupVerticalHeader();
				rootView.findViewById(ViewIds.option_t_frame_expanablelistview).setVisibility(View.GONE);
				mainHandler.sendEmptyMessage(msgOrientation);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the "e" subscription, removes telegramListener so pushes stop reaching this
		// fragment, and drops every queued message on all three handlers.
		PublishTelegram.getInstance().sendClearMessage("e");

		NetworkManager.getInstance().removePushListener(telegramListener);
		mainHandler.removeCallbacksAndMessages(null);
        callUpdateHandler.removeCallbacksAndMessages(null);
        putUpdateHandler.removeCallbacksAndMessages(null);
	}
}
