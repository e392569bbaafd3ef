/*
 * Builds a three-column rating panel: a title row with left and right captions around a center
 * total, and a list whose rows pair a left face, a center text and a right face. The constructor
 * reads caption and row texts from comma-separated message properties, converts dp defaults to
 * pixels, sizes the per-row arrays to the row count and calls buildLayout. buildLayout sizes the
 * columns from the longest text and the screen width, then hands all row data to a new inner
 * adapter. The adapter renders each row from those arrays by index. The setters only change
 * fields, and refresh rebuilds the layout so that they take effect.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

import app.ui.colors.ThemeColors;

public class AppraiseWidget extends LinearLayout {
	/**
	 * Supplies one row per entry of items. Every left and right array must hold at least that many
	 * entries, because getView indexes them by row position without checking bounds.
	 */
	private class AppraiseAdapter extends BaseAdapter {
		private int[] leftIcons;
		private boolean[] leftSelected;
		private int[] leftIconColors;
		private int leftDefaultColor;
		private int leftDefaultValue;
		private int[] rightIcons;
		private boolean[] rightSelected;
		private int[] rightIconColors;
		private int rightDefaultColor;
		private int rightDefaultValue;
		private String[] items;
		private int itemCount = 0;
		private int contentWidth = 0;
		private int contentHeight = 0;
		private int itemWidth = 0;
		private int itemHeight = 0;
		private int textSize = 0;
		private int padding = 0;
		private int centerBGColor = 0;

		/**
		 * Subtracts the current textSize from the width to get the room the center text may use,
		 * so setTextSize must be called before this; buildLayout keeps that order. A 222 px column
		 * with 48 px text leaves 174 px.
		 */
		public void setContentSize(int contentWidth, int contentHeight) {
			this.contentWidth = contentWidth - textSize;
			this.contentHeight = contentHeight;
		}

		public void setCenterBGColor(int centerBGColor) {
			this.centerBGColor = centerBGColor;
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		/**
		 * Caches the length here, so passing null throws at this point. getCount only guards
		 * against items never having been set.
		 */
		public void setItems(String[] items) {
			this.items = items;
			itemCount = items.length;
		}

		public void setLeftData(int[] leftIcons, boolean[] selected, int[] leftIconColors, int leftDefaultColor, int leftDefaultValue) {
			this.leftIcons = leftIcons;
			this.leftSelected = selected;
			this.leftIconColors = leftIconColors;
			this.leftDefaultColor = leftDefaultColor;
			this.leftDefaultValue = leftDefaultValue;
		}

		public void setItemSize(int itemWidth, int itemHeight) {
			this.itemWidth = itemWidth;
			this.itemHeight = itemHeight;
		}

		public void setPadding(int padding) {
			this.padding = padding;
		}

		public void setRightData(int[] rightIcons, boolean[] selected, int[] rightIconColors, int rightDefaultColor, int rightDefaultValue) {
			this.rightIcons = rightIcons;
			this.rightSelected = selected;
			this.rightIconColors = rightIconColors;
			this.rightDefaultColor = rightDefaultColor;
			this.rightDefaultValue = rightDefaultValue;
		}

		public int getCount() {
			if (items == null) {
				return 0;
			}
			return itemCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * For a new row view, sets the row and column sizes from the adapter fields and stores the
		 * child views in a ViewHolder tag, so recycled rows skip the lookups. A recycled view
		 * keeps the sizes it was created with.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutId.item_appraise, parent, false);
				convertView.getLayoutParams().height = contentHeight;

				convertView.findViewById(IdRes.content_left_layout).getLayoutParams().width = itemWidth;
				convertView.findViewById(IdRes.content_left_layout).getLayoutParams().height = itemHeight;
				holder.leftFace = (FaceWidget) convertView.findViewById(IdRes.content_left);
				holder.leftFace.getLayoutParams().width = itemWidth;
				holder.leftFace.getLayoutParams().height = itemHeight;
				// The first configure gives the left face a green border on black with zero as the
				// default value and the last flag true, which every left face gets. The right face
				// below gets red and the two flags swapped.
				int borderColor = android.graphics.Color.GREEN;
				int backgroundColor = android.graphics.Color.BLACK;
				FaceWidget faceWidget = holder.leftFace;
				faceWidget.configure(leftIcons[position], borderColor,
						backgroundColor, itemWidth,
						itemHeight, 0, false, true);
				holder.centerText = (TextView) convertView.findViewById(IdRes.content_center);
				holder.centerText.getLayoutParams().height = contentHeight;
				holder.centerText.setBackgroundColor(centerBGColor);
				holder.centerText.setTextColor(SkinUtility.getColor(ThemeColors.primaryText));
				holder.centerText.setGravity(Gravity.CENTER);

				convertView.findViewById(IdRes.content_right_layout).getLayoutParams().width = itemWidth;
				convertView.findViewById(IdRes.content_right_layout).getLayoutParams().height = itemHeight;
				holder.rightFace = (FaceWidget) convertView.findViewById(IdRes.content_right);
				holder.rightFace.getLayoutParams().width = itemWidth;
				holder.rightFace.getLayoutParams().height = itemHeight;
				borderColor = android.graphics.Color.RED;
				backgroundColor = android.graphics.Color.BLACK;
				faceWidget = holder.rightFace;
				faceWidget.configure(rightIcons[position], borderColor,
						backgroundColor, itemWidth, itemHeight,
						0, true, false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// On every bind, each face is configured first with fixed colors and zero sizes. It is
			// then configured again below with the row's icon color, default color and value, item
			// size and selection. The center text is cleared before it is set.
			holder.leftFace.configure(leftIcons[position], android.graphics.Color.GREEN, android.graphics.Color.BLACK, 0, 0, 0, false, true);
			holder.centerText.setText("");
			holder.rightFace.configure(rightIcons[position], android.graphics.Color.RED, android.graphics.Color.BLACK, 0, 0, 0, true, false);

			holder.leftFace.configure(leftIcons[position], leftIconColors[position], leftDefaultColor, itemWidth, itemHeight, leftDefaultValue, leftSelected[position], true);

			// Fits items[position] into contentWidth, which already has one text size taken off.
			DisplayUtil.setAutoText(holder.centerText, items[position], contentWidth, textSize);

			holder.rightFace.configure(rightIcons[position], rightIconColors[position], rightDefaultColor, itemWidth, itemHeight, rightDefaultValue, rightSelected[position], false);

			return convertView;
		}
	}

	/**
	 * Holds the three child views of a row and is stored as that row view's tag.
	 */
	private class ViewHolder {
		FaceWidget leftFace;
		TextView centerText;
		FaceWidget rightFace;
	}

	/**
	 * These defaults are in dp and are converted to pixels in the constructor. defaultBGColor is
	 * an ARGB value used as the center column background of the list.
	 */
	private final int defaultTextSize = 16;
	private final int defaultTitleHeight = 48;
	private final int defaultRowHeight = 48;
	private final int defaultPadding = 5;
	private final int defaultBGColor = 0xFF30083A;

	private Activity activity;
	private String[] titleTexts;
	private String[] rowItemTexts;
	private ListView appraiseListView;

	private int titleTextSize;
	private int titleHeight;
	private int contentHeight;
	private int leftRightPadding;
	private int centerContentBGColor;
	private int contentBGColor;
	private int leftRightBGColor;
	private int leftRightTitleTextColor;

	private int centerTitleTextColor;
	private int centerTitleBGColor;
	private String total;

	private int[] leftIcons;
	private int[] rightIcons;
	private boolean[] leftSelected;
	private boolean[] rightSelected;

	private int[] leftIconColors;
	private int[] rightIconColors;

	private int leftDefaultColor;
	private int leftDefaultValue;

	private int rightDefaultColor;
	private int rightDefaultValue;


	private boolean enabled;
	private boolean dirty;
	private AppraiseAdapter adapter;

	public AppraiseWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context is cast to Activity, so the widget can only be created with an Activity context.
	 * The title property must yield at least three comma-separated entries, because buildLayout
	 * reads indices 0 to 2.
	 */
	public AppraiseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
		titleTexts = AppConfigHelper.getMessages(activity).getProperty("APPRAISE_WIDGET_TITLE_TEXT").split(",");
		rowItemTexts = AppConfigHelper.getMessages(activity).getProperty("APPRAISE_WIDGET_ROW_ITEM_TEXT").split(",");

		titleTextSize = DisplayUtil.dpToPx(activity, defaultTextSize);
		titleHeight = DisplayUtil.dpToPx(activity, defaultTitleHeight);
		contentHeight = DisplayUtil.dpToPx(activity, defaultRowHeight);
		leftRightPadding = DisplayUtil.dpToPx(activity, defaultPadding);
		centerContentBGColor = defaultBGColor;
		contentBGColor = SkinUtility.getColor(ThemeColors.listBackground);

		leftRightBGColor = SkinUtility.getColor(ThemeColors.titleSideBackground);
		leftRightTitleTextColor = SkinUtility.getColor(ThemeColors.primaryText);
		centerTitleTextColor = SkinUtility.getColor(ThemeColors.primaryText);

		centerTitleBGColor = SkinUtility.getColor(ThemeColors.titleCenterBackground);

		// The per-row arrays are sized to the row count read here. Row texts set later need arrays
		// at least as long, because the adapter indexes these arrays by row.
		leftIcons = new int[rowItemTexts.length];
		leftSelected = new boolean[rowItemTexts.length];
		leftIconColors = new int[rowItemTexts.length];
		leftDefaultColor = SkinUtility.getColor(ThemeColors.faceBackground);
		leftDefaultValue = DisplayUtil.dpToPx(activity, 1);
		dirty = false;
		rightIcons = new int[rowItemTexts.length];
		rightSelected = new boolean[rowItemTexts.length];
		rightIconColors = new int[rowItemTexts.length];
		rightDefaultColor = SkinUtility.getColor(ThemeColors.faceBackground);
		rightDefaultValue = DisplayUtil.dpToPx(activity, 1);
		enabled = true;
		total = "0";

		buildLayout();
	}

	/**
	 * Inflates the layout and adds it to this view, so calling this twice without removeAllViews
	 * stacks a second copy; refresh does the removal first.
	 */
	private void buildLayout() {
		setOrientation(VERTICAL);
		View layout = activity.getLayoutInflater().inflate(LayoutId.appraise_widget_layout, this, false);
		addView(layout);

		// The center column must fit the middle title and every row text, so its width comes from
		// the longest of them.
		ArrayList<String> temp = new ArrayList<String>();
		temp.add(titleTexts[1]);
		for (String s : rowItemTexts) {
			temp.add(s);
		}
		int length = 0;
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).length() > length)
				length = temp.get(i).length();
		}

		// The width is characters times text size plus padding on both sides. For example, 4
		// characters at 48 px with 15 px padding give 222 px. On a 1080 px screen each side column
		// is then (1080 - 222) / 2 - 48 = 381 px.
		int centerWidth = (length * titleTextSize) + (leftRightPadding * 2);
		// 螢幕寬度減去中間寬度後除以2，再減去標題文字大小
		int leftRightWidth = (int) ((DisplayUtil.getScreenWidth(activity) - centerWidth) / 2.0F - titleTextSize);
		
		LinearLayout layout_title = (LinearLayout) layout.findViewById(IdRes.title_layout);
		layout_title.getLayoutParams().height = titleHeight;

		TextView left_title = (TextView) layout.findViewById(IdRes.title_left);
		left_title.setBackgroundColor(leftRightBGColor);
		// Each side title gets its column width, minus padding on both sides, as room for its
		// text.
		DisplayUtil.setAutoText(left_title, titleTexts[0], leftRightWidth - (leftRightPadding * 2), titleTextSize);
		left_title.setTextColor(leftRightTitleTextColor);
		left_title.getLayoutParams().width = leftRightWidth;

		TextView center_title = (TextView) layout.findViewById(IdRes.title_center);
		// The center title shows total. titleTexts[1] only takes part in the width calculation.
		DisplayUtil.setAutoText(center_title, total, centerWidth - (leftRightPadding * 2), titleTextSize);
		center_title.setTextColor(centerTitleTextColor);
		center_title.setBackgroundColor(centerTitleBGColor);

		TextView right_title = (TextView) layout.findViewById(IdRes.title_right);
		right_title.setBackgroundColor(leftRightBGColor);
		DisplayUtil.setAutoText(right_title, titleTexts[2],
				leftRightWidth - (leftRightPadding * 2), titleTextSize);
		right_title.setTextColor(leftRightTitleTextColor);
		right_title.getLayoutParams().width = leftRightWidth;

		appraiseListView = (ListView) layout.findViewById(IdRes.listview);
		// The new adapter holds the current arrays by reference, so arrays replaced through the
		// setters need a refresh. Row text size comes from defaultTextSize rather than
		// titleTextSize. The center cell height is titleHeight, while the side faces use
		// contentHeight.
		adapter = new AppraiseAdapter();
		adapter.setItems(rowItemTexts);
		adapter.setTextSize(DisplayUtil.dpToPx(activity, defaultTextSize));
		adapter.setContentSize(centerWidth, titleHeight);
		adapter.setItemSize(leftRightWidth, contentHeight);
		adapter.setPadding(leftRightPadding);
		adapter.setCenterBGColor(centerContentBGColor);
		adapter.setLeftData(leftIcons, leftSelected, leftIconColors, leftDefaultColor, leftDefaultValue);
		adapter.setRightData(rightIcons, rightSelected, rightIconColors, rightDefaultColor, rightDefaultValue);
		appraiseListView.setCacheColorHint(Color.TRANSPARENT);
		appraiseListView.setAdapter(adapter);
		appraiseListView.setBackgroundColor(contentBGColor);
	}

	/**
	 * Discards the current views and rebuilds from the fields, which applies any setter calls made
	 * since the last build.
	 */
	public void refresh() {
		removeAllViews();
		buildLayout();
	}

	/**
	 * Replaces only the widget's references; the adapter keeps the old arrays until refresh. The
	 * new arrays must cover every row.
	 */
	public void setLeftData(int[] leftIcons, boolean[] selected, int[] leftIconColors, int leftDefaultColor, int leftDefaultValue) {
		this.leftIcons = leftIcons;
		this.leftSelected = selected;
		this.leftIconColors = leftIconColors;
		this.leftDefaultColor = leftDefaultColor;
		this.leftDefaultValue = leftDefaultValue;
	}

	public void setRightData(int[] rightIcons, boolean[] selected, int[] rightIconColors, int rightDefaultColor, int rightDefaultValue) {
		this.rightIcons = rightIcons;
		this.rightSelected = selected;
		this.rightIconColors = rightIconColors;
		this.rightDefaultColor = rightDefaultColor;
		this.rightDefaultValue = rightDefaultValue;
	}

	/**
	 * Returns the list from the latest build; after refresh this is a different instance.
	 */
	public ListView getAppraiseListView() {
		return appraiseListView;
	}

	public void setCenterContentBGColor(int centerContentBGColor) {
		this.centerContentBGColor = centerContentBGColor;
	}

	public void setCenterTitleBGColor(int centerTitleBGColor) {
		this.centerTitleBGColor = centerTitleBGColor;
	}

	public void setCenterTitleTextColor(int centerTitleTextColor) {
		this.centerTitleTextColor = centerTitleTextColor;
	}

	public void setContentBGColor(int contentBGColor) {
		this.contentBGColor = contentBGColor;
	}

	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}

	public void setLeftRightBGColor(int leftRightBGColor) {
		this.leftRightBGColor = leftRightBGColor;
	}

	public void setLeftRightPadding(int leftRightPadding) {
		this.leftRightPadding = leftRightPadding;
	}

	public void setLeftRightTitleTextColor(int leftRightTitleTextColor) {
		this.leftRightTitleTextColor = leftRightTitleTextColor;
	}

	public void setRowItemText(String[] rowItemText) {
		this.rowItemTexts = rowItemText;
	}

	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}

	public void setTitleText(String[] titleText) {
		this.titleTexts = titleText;
	}

	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	/**
	 * Shown in the center title at the next build.
	 */
	public void setTotal(String total) {
		this.total = total;
	}
}
