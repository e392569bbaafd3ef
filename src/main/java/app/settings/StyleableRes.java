package app.settings;

import com.drateto.function.R;

/**
 * The attribute sets of the custom views and the index of each attribute in its set, read from R.
 */
public final class StyleableRes {
	public static final int[] OrderBestBidAskView = R.styleable.OrderBestBidAskView;
	public static final int OrderBestBidAskView_dividerHeight = R.styleable.OrderBestBidAskView_dividerHeight;
	public static final int OrderBestBidAskView_enableInOutBar = R.styleable.OrderBestBidAskView_enableInOutBar;
	public static final int OrderBestBidAskView_itemCounts = R.styleable.OrderBestBidAskView_itemCounts;
	public static final int[] SegmentButton = R.styleable.SegmentButton;
	public static final int SegmentButton_checked = R.styleable.SegmentButton_checked;
	public static final int[] SegmentedRadioGroup = R.styleable.SegmentedRadioGroup;
	public static final int SegmentedRadioGroup_leftButton = R.styleable.SegmentedRadioGroup_leftButton;
	public static final int SegmentedRadioGroup_middleButton = R.styleable.SegmentedRadioGroup_middleButton;
	public static final int SegmentedRadioGroup_oneButton = R.styleable.SegmentedRadioGroup_oneButton;
	public static final int SegmentedRadioGroup_rightButton = R.styleable.SegmentedRadioGroup_rightButton;
	public static final int SegmentedRadioGroup_textColor_R = R.styleable.SegmentedRadioGroup_textColor_R;
	public static final int SegmentedRadioGroup_toggleOn = R.styleable.SegmentedRadioGroup_toggleOn;
	public static final int[] TriangleView = R.styleable.TriangleView;
	public static final int TriangleView_tr_color = R.styleable.TriangleView_tr_color;
	public static final int TriangleView_tr_direction = R.styleable.TriangleView_tr_direction;
}
