/*
 * Shows a full-screen popup in which the user picks one option leg (Single) or two legs (Multi)
 * from a grid of strike-price rows by month columns, then posts the picks to a Handler as
 * PopOptionFields. The constructor inflates the layout and builds one shared StrategyState, which
 * holds price rows from params and strategy lists from StrategyInfo. It wires three lists whose
 * adapters all read state.rows, then resets the grid and selects a strategy from StrategyPanel and
 * params. Each cell has a buy state and a sell state (0, 1 or 2); clicks and the strategy rules
 * rewrite these states, and the RadioRow views are then refreshed from them. A separate tabbed
 * dialog lists the strategies; choosing one updates state, StrategyPanel and params and drops both
 * picks.
 */
package com.drateto.trade.widget;

import app.ca.res.DimenIds;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import app.settings.ResStyle;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.trade.StrategyPanel;
import app.ui.PopOptionFields;
import app.ui.PopOptionModel;
import app.util.DebugLog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.variable.utility.AppConfigHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the OnClickListener of the strategy dialog's cancel buttons; its onClick only
 * dismisses that dialog.
 */
public class PopOption implements OnClickListener
{
	/**
	 * Single trades one option and Multi a pair; the choice changes the tab count, the tactic
	 * lists and the button rules.
	 */
	public enum StyleType
	{
		Single, Multi
	}

	/** 交易策略中类型图标 */
	private int[] tacticIcons = { DrawableRes.icon_option_bull, DrawableRes.icon_option_short, DrawableRes.icon_option_break, DrawableRes.icon_option_conso };
	/**
	 * Created in the constructor, shown by showPopup and dismissed by the OK and cancel buttons.
	 */
	private PopupWindow popup;
	private String[] priceLabels;
	private String[] labels;
	/**
	 * Base price used to position the lists; it is "0" when params.separator is empty.
	 */
	private String defaultPrice = "";
	/**
	 * Caller's model; it is read throughout and also written by onTacticSelected so that a later
	 * popup can restore the chosen strategy.
	 */
	private PopOptionModel params;
	private View rootView;
	private Button okButton;
	private Button resetButton;
	/** 期权窗口标题栏 */
	private LinearLayout tacticsTitle;
	private ImageView stateIcon;
	private TextView stateText;
	private ImageView tacticIcon;
	private TextView tacticText;
	private Handler handler;
	/**
	 * Set from the constructor's isMulti; it decides whether one pick (Single) or two (Multi) are
	 * needed.
	 */
	private StyleType styleType = StyleType.Single;
	/**
	 * Every RadioRow view that the call list has created. The list is refreshed in full after each
	 * state change, because recycled views are rebound rather than recreated.
	 */
	private ArrayList<RadioRow> callRows = new ArrayList<RadioRow>();
	private ArrayList<RadioRow> putRows = new ArrayList<RadioRow>();
	private boolean hideTitle = false;
	private int spanCount = 0;
	private int optionCount = 0;
	/**
	 * Top of the visible frame in px; it is subtracted from the screen height and used as the
	 * popup's y offset.
	 */
	private int rectTop = 0;
	private int screenHeight = 0;
	private int dialogWidth = 0;

	/**
	 * Replaced by the acc_strad_row_height dimension whenever a price or BS row view is built.
	 */
	private int rowHeight = 24;
	/**
	 * Text size of the headers and prices; TextView.setTextSize(float) reads it in sp.
	 */
	private float textSize = 16.0F;
	/** 价格列表 */
	private SyncScrollListView priceList;
	/** 买卖权列表-购 */
	private SyncScrollListView callList;
	/** 买卖权列表-售 */
	private SyncScrollListView putList;
	/** 价格Adapter */
	private PriceAdapter priceAdapter;

	/** 买卖权Adapter-购 */
	private BsAdapter callAdapter;
	/** 买卖权Adapter-售 */
	private BsAdapter putAdapter;

	/** 买卖权购-水平滚动条 */
	private HorizontalScrollView callScroll;
	/** 买卖权售-水平滚动条 */
	private HorizontalScrollView putScroll;
	// 交易策略用
	private Dialog tacticDialog;
	/**
	 * Null until initViews runs; every adapter and rule method reads it.
	 */
	private StrategyState state;
	/**
	 * Tab shown in the strategy dialog; TacticAdapter highlights the selected item only in this
	 * tab.
	 */
	private int currentTab = 0;
	/**
	 * Tactic lists rebuilt by setupTabs each time the dialog opens.
	 */
	private ArrayList<TacticItem> buyTactics;
	private ArrayList<TacticItem> sellTactics;
	private ArrayList<TacticItem> breakTactics;
	private ArrayList<TacticItem> compTactics;
	private TabHost tabHost;
	private StrategyPanel strategyManager;
	/**
	 * Icon sets per tactic list; index 0 is the shared custom icon, and each set must have at
	 * least as many entries as the names it is paired with in loadTacticList.
	 */
	private int[] spreadBuyIcons = { DrawableRes.strad_m_custom, DrawableRes.strad_s_b_1, DrawableRes.strad_s_b_2 };
	private int[] spreadSellIcons = { DrawableRes.strad_m_custom, DrawableRes.strad_s_s_1, DrawableRes.strad_s_s_2 };
	private int[] monthBuyIcons = { DrawableRes.strad_m_custom, DrawableRes.strad_m_b_1, DrawableRes.strad_m_b_2, DrawableRes.strad_m_b_3 };
	private int[] monthSellIcons = { DrawableRes.strad_m_custom, DrawableRes.strad_m_s_1, DrawableRes.strad_m_s_2, DrawableRes.strad_m_s_3 };
	private int[] monthKIcons = { DrawableRes.strad_m_custom, DrawableRes.strad_m_k_1, DrawableRes.strad_m_k_2 };
	private int[] monthCIcons = { DrawableRes.strad_m_custom, DrawableRes.strad_m_c_1, DrawableRes.strad_m_c_2, DrawableRes.strad_m_c_3, DrawableRes.strad_m_c_4 };
	private Activity activity;

	/**
	 * One row of a tactic list: icon resource, display name and info text, all taken from string
	 * and drawable resources.
	 */
	class TacticItem
	{
		int iconRes;
		String name;
		String info;
	}

	private OnClickListener dismissListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			tacticDialog.dismiss();
		}
	};

	/**
	 * Click handler for every buy/sell radio button in both BS lists.
	 */
	private OnClickListener bsClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag of the button's RadioGroup is the OptionCell that RadioRow set on it;
			// OptionCell does not override equals, so the comparison below is by identity.
			OptionCell cell = (OptionCell) ((RadioGroup) v.getParent()).getTag();
			int vid = v.getId();
			// The first click on any enabled button becomes callSelection, the first leg, whether
			// it is a call or a put cell. A second click on a different cell becomes putSelection.
			// After two picks, or on a repeat click on the first cell, the handler returns without
			// change.
			if (state.callSelection == null)
			{
				state.callSelection = cell;
			}
			else
			{
				if (state.putSelection != null || state.callSelection.equals(cell))
				{
					return;
				}
				state.putSelection = cell;
			}
			// isBuy describes the button pressed in this click, so once putSelection is set it
			// applies to the second leg.
			boolean isBuy = (vid == ViewIds.RB_BUY);
			// Recomputes the 0/1/2 states of all cells from the picks; the loops below then push
			// those states into every RadioRow view created so far.
			updateSelectionState(isBuy);
			for (RadioRow radioRow : callRows)
			{
				radioRow.refreshChecks();
			}
			for (RadioRow radioRow : putRows)
			{
				radioRow.refreshChecks();
			}
			// Runs last so the buttons reflect the picks just stored.
			updateButtons();
		}
	};

	/**
	 * Handles the OK, reset and cancel buttons of the popup.
	 */
	private OnClickListener buttonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int vid = v.getId();
			if (vid == ViewIds.o_btn_ok)
			{
				// Dismissing does not touch state, so buildOrder still sees both picks; the
				// Message carries what 1 and the PopOptionFields in obj to the constructor's
				// handler.
				popup.dismiss();
				Message m = new Message();
				buildOrder();
				m.obj = buildOrder();
				m.what = 0x1;
				handler.sendMessage(m);
			}
			else if (vid == ViewIds.o_btn_reset)
			{
				// Reset disables OK because refreshSelection drops both picks; reset itself stays
				// enabled, although bindButtons and updateButtons disable it when there is no
				// pick.
				okButton.setEnabled(false);
				resetButton.setEnabled(true);
				refreshSelection();
			}
			else if (vid == ViewIds.o_btn_cancel)
			{
				popup.dismiss();
			}
		}
	};

	/**
	 * Builds everything eagerly. isMulti selects Multi or Single, and hideTitle hides the strategy
	 * title bar. The steps run in a fixed order, because each one reads fields set by the steps
	 * before it.
	 */
	public PopOption(Activity activity, String[] labels, PopOptionModel p, Handler h, boolean hideTitle, boolean isMulti)
	{
		this.activity = activity;
		this.params = p;
		this.labels = labels;
		this.handler = h;
		this.hideTitle = hideTitle;
		if (isMulti)
			this.styleType = StyleType.Multi;
		else
			this.styleType = StyleType.Single;

		strategyManager = StrategyPanel.getInstance();
		rootView = LayoutInflater.from(activity).inflate(LayoutIds.popoption, null);
		// An empty separator becomes "0", which findPriceIndex treats as having no base price, so
		// the middle row is chosen; any other value must parse as a double.
		defaultPrice = TextUtils.isEmpty(p.separator) ? "0" : p.separator;
		// Needs rootView and params, so it runs right after inflation; it also shows the title
		// that an earlier onTacticSelected stored in params.
		initTacticsTitle();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		rectTop = frame.top;
		// The usable height leaves out the area above the visible frame; for example, a 1920 px
		// display with top 72 gives 1848, and the strategy dialog later takes 80% of that, 1478
		// px.
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels - rectTop;
		dialogWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95);
		optionCount = this.labels.length;
		priceLabels = this.labels;

		// Full-screen, focusable popup; it is not shown until showPopup is called.
		popup = new PopupWindow(rootView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		popup.setAnimationStyle(ResStyle.PopupAnimation_bottom);
		// The empty BitmapDrawable gives the window a background, which PopupWindow needs for the
		// outside-touch and back-key dismissal that showPopup enables.
		popup.setBackgroundDrawable(new BitmapDrawable());
		// initViews creates state, and bindButtons reads it, so these two calls cannot swap.
		initViews(rootView);
		bindButtons();
		// Starts with OK disabled, resets every selectable cell to 1/1 and applies the selected
		// strategy's buy/sell filter.
		initButtonState();
		// Chooses the strategy tab and item from StrategyPanel and params; this resets the grid
		// again through selectTacticIndex.
		applyInitialSelection();
	}

	/**
	 * Fills the month headers, builds state when it is null and params is set, and positions the
	 * three lists at the base price.
	 */
	private void initViews(View v)
	{
		((TextView) v.findViewById(ViewIds.TradeCommName)).setText(this.params.subTitle);

		// Both header rows get one column per label; the call header is filled right to left.
		addMonthColumns(v, ViewIds.CALL_Month_Layout, true);
		addMonthColumns(v, ViewIds.PUT_Month_Layout, false);
		if (state == null && params != null)
		{
			state = new StrategyState();
			// Rows are built first, then strategies; loadStrategies defaults selectedStrategy to
			// the first entry of tab 0, and the code below reads that entry's type.
			buildPriceRows();
			loadStrategies();
			boolean hasHint = (params.hint != null) && params.hint.length() > 0;
			boolean hasLabel = (params.label != null) && params.label.length() > 0;
			// Only when the caller supplied a preset leg is the preset applied and the strategy
			// reconciled with it.
			if (hasHint || hasLabel)
			{
				applyPresetSelection(hasHint, hasLabel);
				// A strategy already stored in StrategyPanel is used first. Otherwise, when the
				// default's type is not "00", the first strategy whose legs fit the preset picks
				// replaces it.
				if (strategyManager.getDetail() != null)
				{
					state.selectedStrategy = strategyManager.getDetail();
				}
				else if (!state.selectedStrategy.getType().equals("00"))
				{
					StrategyDetailInfo match = findMatchingStrategy();
					if (match != null)
					{
						state.selectedStrategy = match;
					}
				}
				// Finds the first tab holding a strategy of the same type and makes it
				// state.tabIndex; selectedItemIndex only stops the outer loop at that tab. When no
				// tab matches, tabIndex keeps its initial 0.
				int selectedItemIndex = -1;
				for (int idx = 0; selectedItemIndex < 0 && idx < state.tabCount; idx++)
				{
					StrategyDetailInfo[] strategies = state.strategies[idx];
					for (int i = 0; i < strategies.length; i++)
					{
						if (state.selectedStrategy.getType().equals(strategies[i].getType()))
						{
							state.tabIndex = idx;
							selectedItemIndex = i;
							break;
						}
					}
				}
			}
		}
		else if (state.selectedStrategy != null)
		{
			// 只尋找已選策略的位置，結果未使用
			StrategyDetailInfo[] strategies = state.strategies[state.tabIndex];
			for (int i = 0; i < strategies.length && !state.selectedStrategy.getType().equals(strategies[i].getType()); i++)
			{
			}
		}
		// Computed before setupPriceList, because PriceAdapter copies state.lastPrice, which
		// findPriceIndex sets, when the adapter is constructed.
		state.priceIndex = findPriceIndex(defaultPrice);
		setupPriceList(v, ViewIds.PRICE_Group);
		// Each BS list has one radio group per month label.
		setupBsList(v, ViewIds.CALL_BSGroup, labels.length, true);
		setupBsList(v, ViewIds.PUT_BSGroup, labels.length, false);
		callScroll = (HorizontalScrollView) v.findViewById(ViewIds.CALL_HScroll);
		putScroll = (HorizontalScrollView) v.findViewById(ViewIds.PUT_HScroll);
		priceList.setTag(0);
		callList.setTag(1);
		putList.setTag(2);
		// Each of the three lists is given the other two through addSyncView. All adapters count
		// state.rows with one item per row, so position i is the same strike in all three lists.
		priceList.addSyncView(callList);
		priceList.addSyncView(putList);
		callList.addSyncView(priceList);
		callList.addSyncView(putList);
		putList.addSyncView(priceList);
		putList.addSyncView(callList);
		// Runs 10 ms later, and places all three lists at the same row.
		priceList.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				priceList.smoothScrollToPosition(state.priceIndex);
				int selection = state.priceIndex;
				// Leaves up to four rows above the base row: priceIndex 10 selects row 6, while
				// priceIndex 3 keeps 3 because 3 - 4 is not positive. With no rows priceIndex is
				// -1 and is passed on unchanged.
				if ((selection - 4) > 0)
				{
					selection = selection - 4;
				}
				priceList.setSelection(selection);
				callList.setSelection(selection);
				putList.setSelection(selection);
			}
		}, 10L);
		// Call headers were inserted at index 0, so labels[0] sits at the far right; scrolling
		// fully right brings it into view.
		callScroll.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				callScroll.fullScroll(View.FOCUS_RIGHT);
			}
		}, 10L);
	}

	/**
	 * Mutable selection state shared by the adapters, listeners and rule methods; it is created
	 * once in initViews and lives as long as this popup.
	 */
	private class StrategyState
	{
		/**
		 * Indexed as strategies[tab][item], with tabCount tabs (2 for Single, 4 for Multi); tactic
		 * list positions index into the same rows.
		 */
		StrategyDetailInfo[][] strategies;
		StrategyDetailInfo selectedStrategy;
		int tabIndex;
		int tabCount;
		int itemIndex;
		int priceIndex;
		ArrayList<PriceRow> rows;
		String lastPrice;
		/**
		 * callSelection is the first leg picked and putSelection the second, whether each is a
		 * call cell or a put cell.
		 */
		OptionCell callSelection;
		OptionCell putSelection;

		private StrategyState()
		{
			rows = new ArrayList<PriceRow>();
			tabIndex = 0;
			tabCount = 0;
			itemIndex = 0;
			priceIndex = 0;
		}
	}

	/**
	 * One strike price across all months; callCells and putCells each hold one cell per month
	 * column.
	 */
	private class PriceRow
	{
		/** 履約價 */
		String price;
		/**
		 * The amounts entry from the first occurrence of this price; it is copied into each cell's
		 * label and sent with the order.
		 */
		String label;
		/** 月份欄數 */
		int cellCount;
		/**
		 * callCells is stored in reverse label order to match the right-to-left call header; with
		 * 3 months, callCells[0] carries labels[2].
		 */
		OptionCell[] callCells;
		OptionCell[] putCells;

		/**
		 * Every cell starts not selectable, with both states 0; markSelected then opens the months
		 * that carry this price.
		 */
		public PriceRow(String p, String label, int cellCount)
		{
			this.price = p;
			this.label = label;
			this.cellCount = cellCount;
			callCells = new OptionCell[cellCount];
			putCells = new OptionCell[cellCount];
			for (int i = 0; i < cellCount; i++)
			{
				callCells[i] = new OptionCell(p, label, labelFor(i, true), true);
				putCells[i] = new OptionCell(p, label, labelFor(i, false), false);
			}
		}

		/** 將該月份的購、售格設為可交易 */
		public void markSelected(int pos)
		{
			// pos is a month index and the call cell is mirrored; for example, pos 0 of 3 months
			// opens callCells[2] and putCells[0], both labelled labels[0].
			OptionCell call = callCells[(cellCount - pos - 1)];
			call.selectable = true;
			call.callCheck = 1;
			call.putCheck = 1;
			OptionCell put = putCells[pos];
			put.selectable = true;
			put.callCheck = 1;
			put.putCheck = 1;
		}

		/** 購權欄位由右至左排列 */
		public String labelFor(int index, boolean isCall)
		{
			// For calls the index is mirrored: with cellCount 4, index 1 reads labels[2].
			if (isCall)
			{
				index = cellCount - index - 1;
			}
			return labels[index];
		}
	}

	/**
	 * One tradable slot (price, month, call or put); its buy and sell states drive the two radio
	 * buttons of its group.
	 */
	private class OptionCell
	{
		/**
		 * Month label taken from labels; it is matched against params.hint, params.getStpr and
		 * indexOfOption, and equal codes mean the same month.
		 */
		String codes;
		/** 是否可交易 */
		boolean selectable;
		String price;
		String label;
		/**
		 * True for cells in the call column; the rule methods map it to leg code "01" and a put
		 * cell to "02".
		 */
		boolean isCall;
		/** 買: 0=不可選, 1=可選, 2=已選 */
		int callCheck;
		/** 賣: 0=不可選, 1=可選, 2=已選 */
		int putCheck;

		public OptionCell(String price, String displayName, String codes, boolean isCall)
		{
			this.price = price;
			this.label = displayName;
			this.codes = codes;
			this.isCall = isCall;
		}
	}

	/**
	 * 買賣線個体
	 */
	private class RadioRow
	{
		/**
		 * Position of the row this view currently shows; rebind updates it.
		 */
		int rowIndex;
		LinearLayout layout;
		/**
		 * One segmented group per month column, in the same order as the row's cell array.
		 */
		SegmentedRadioGroup[] groups;

		/**
		 * Builds a vertical block: a horizontal bar of radio groups, then a 2 dp separator. Call
		 * rows align right and put rows left, matching the header order of each side.
		 */
		public RadioRow(Context context, PriceRow line, int idx, int cellCount, boolean isCall)
		{
			rowIndex = idx;
			this.layout = new LinearLayout(context);
			this.layout.setOrientation(LinearLayout.VERTICAL);
			int pad = AppConfigHelper.dpToPx(context, 2.0F);
			this.layout.setPadding(0, pad, 0, pad);
			int strad_month_column_width = context.getResources().getDimensionPixelSize(DimenIds.acc_strad_month_column_width);
			// Uses the same dimension as PriceAdapter, so BS rows and price rows have equal height
			// and stay aligned across the synced lists.
			rowHeight = activity.getResources().getDimensionPixelSize(DimenIds.acc_strad_row_height);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
			ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(strad_month_column_width, ViewGroup.LayoutParams.FILL_PARENT);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AppConfigHelper.dpToPx(context, 2.0F));
			LinearLayout bar = new LinearLayout(context);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.setGravity(isCall ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
			this.layout.addView(bar, lp);
			this.groups = new SegmentedRadioGroup[cellCount];
			for (int i = 0; i < cellCount; i++)
			{
				// In refreshChecks, child 0 follows callCheck (buy) and child 1 follows putCheck
				// (sell); both children share bsClickListener.
				SegmentedRadioGroup srg = (SegmentedRadioGroup) activity.getLayoutInflater().inflate(LayoutIds.option_strategy_bs_group, null);
				srg.getChildAt(0).setOnClickListener(bsClickListener);
				srg.getChildAt(1).setOnClickListener(bsClickListener);
				bar.addView(srg, fp);
				// The cell object is the tag, so a click finds its cell through the button's
				// parent.
				srg.setTag(isCall ? line.callCells[i] : line.putCells[i]);
				this.groups[i] = srg;
			}
			View sep = new View(context);
			sep.setBackgroundResource(DrawableRes.t_sep);
			layout.addView(sep, lp2);
		}

		/**
		 * For a recycled view, points every group at the new row's cells; refreshChecks must
		 * follow to show their states.
		 */
		public void rebind(PriceRow line, int idx, boolean isCall)
		{
			rowIndex = idx;
			int _size = this.groups.length;
			for (int i = 0; i < _size; i++)
			{
				this.groups[i].setTag(isCall ? line.callCells[i] : line.putCells[i]);
			}
		}

		/**
		 * Shows each cell's states: 0 disables the button, 1 enables it unchecked and 2 enables it
		 * checked. A non-selectable cell has both buttons disabled.
		 */
		public void refreshChecks()
		{
			int _size = this.groups.length;
			for (int i = 0; i < _size; i++)
			{
				SegmentedRadioGroup srg = this.groups[i];
				RadioButton b = (RadioButton) srg.getChildAt(0);
				RadioButton s = (RadioButton) srg.getChildAt(1);
				OptionCell cell = ((OptionCell) srg.getTag());
				// Clears the group first, so a button checked in an earlier binding does not stay
				// checked when its state is 0.
				srg.clearCheck();
				if (cell.selectable)
				{
					switch (cell.callCheck)
					{
					case 0:
						b.setEnabled(false);
						break;
					case 1:
						b.setEnabled(true);
						b.setChecked(false);
						break;
					case 2:
						b.setEnabled(true);
						b.setChecked(true);
					}

					switch (cell.putCheck)
					{
					case 0:
						s.setEnabled(false);
						break;
					case 1:
						s.setEnabled(true);
						s.setChecked(false);
						break;
					case 2:
						s.setEnabled(true);
						s.setChecked(true);
					}

				}
				else
				{
					b.setEnabled(false);
					s.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Builds either the call or the put BS list with its adapter; cellCount is the number of month
	 * labels.
	 */
	private void setupBsList(View v, int resId, int cellCount, boolean isCall)
	{
		if (isCall)
		{
			callList = (SyncScrollListView) v.findViewById(resId);
			this.callAdapter = new BsAdapter(this.activity, cellCount, true);
			callList.setAdapter(this.callAdapter);
		}
		else
		{
			putList = (SyncScrollListView) v.findViewById(resId);

			this.putAdapter = new BsAdapter(this.activity, cellCount, false);
			putList.setAdapter(this.putAdapter);
		}
	}

	/**
	 * Adds one header TextView per label, showing the label without its first four characters.
	 */
	private void addMonthColumns(View v, int resId, boolean isCall)
	{
		int dpWidth = this.activity.getResources().getDimensionPixelSize(DimenIds.acc_strad_month_column_width);
		ViewGroup wrapper = (LinearLayout) v.findViewById(resId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpWidth, LinearLayout.LayoutParams.FILL_PARENT);
		for (int i = 0; i < labels.length; i++)
		{
			// substring(4) throws if a label is shorter than four characters.
			String label = labels[i].substring(4);
			TextView tv = new TextView(activity);
			tv.setText(label);
			tv.setTextSize(textSize);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			// Call headers are inserted at position 0, so labels [A, B, C] show as C B A, matching
			// the mirrored callCells; put headers show A B C.
			if (isCall)
			{
				wrapper.addView(tv, 0, lp);
			}
			else
			{
				wrapper.addView(tv, lp);
			}
		}
	}

	/**
	 * Draws the strike column from state.rows.
	 */
	private class PriceAdapter extends BaseAdapter
	{
		private Context context;
		/** 最接近基準價的履約價，以黃色顯示 */
		private String currentPrice = "";

		public PriceAdapter(Context context)
		{
			this.context = context;
			// Copied once; the row whose price string equals it is drawn yellow, so findPriceIndex
			// must run before this adapter is created.
			this.currentPrice = state.lastPrice;
		}

		@Override
		public int getCount()
		{
			return state.rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			if ((position >= 0) && (position < state.rows.size()))
				return state.rows.get(position);
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			PriceRow line = (PriceRow) getItem(position);
			// A new view is a fixed-height text row plus a 2 dp separator, with the same padding
			// and structure as RadioRow so the heights match.
			if (view == null)
			{
				LinearLayout layout = new LinearLayout(context);
				view = layout;
				layout.setOrientation(LinearLayout.VERTICAL);
				int pad = AppConfigHelper.dpToPx(context, 2.0F);
				layout.setPadding(0, pad, 0, pad);
				rowHeight = activity.getResources().getDimensionPixelSize(DimenIds.acc_strad_row_height);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
				ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AppConfigHelper.dpToPx(context, 2.0F));
				TextView tv = new TextView(context);
				// The tag lets a recycled view find its price text without a holder.
				tv.setTag("strad_price");
				tv.setTextSize(textSize);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine(true);
				layout.addView(tv, lp);
				View sep = new View(context);
				sep.setBackgroundResource(DrawableRes.t_sep);
				layout.addView(sep, lp2);
			}
			TextView price = (TextView) view.findViewWithTag("strad_price");
			// The text is trimmed for display; the highlight compares the stored price, which
			// buildPriceRows already trimmed.
			price.setText(line.price.trim());
			if ((currentPrice != null) && (currentPrice.equals(line.price)))
			{
				price.setTextColor(Color.YELLOW);
			}
			else
			{
				price.setTextColor(Color.WHITE);
			}
			return view;
		}
	}

	/**
	 * 買賣線層
	 */
	private class BsAdapter extends BaseAdapter
	{
		private Context context;
		private int cellCount;
		private boolean isCall;

		/**
		 * type is the month column count, passed on to each RadioRow.
		 */
		public BsAdapter(Context context, int type, boolean isCall)
		{
			this.context = context;
			this.cellCount = type;
			this.isCall = isCall;
		}

		@Override
		public int getCount()
		{
			return state.rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			if ((position >= 0) && (position < state.rows.size()))
				return state.rows.get(position);
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PriceRow line = (PriceRow) getItem(position);
			RadioRow row;
			// A new RadioRow is kept in callRows or putRows so that rule changes can refresh it
			// later; these lists grow with each new view, not with each bind.
			if (convertView == null)
			{
				row = new RadioRow(context, line, position, cellCount, isCall);
				if (isCall)
				{
					callRows.add(row);
				}
				else
				{
					putRows.add(row);
				}
				convertView = row.layout;
				convertView.setTag(row);
			}
			else
			{
				row = (RadioRow) convertView.getTag();
				// A reused view is pointed at the row for this position.
				row.rebind(line, position, isCall);
			}
			// Called on every bind, so the view matches the cells' current states.
			row.refreshChecks();
			return convertView;
		}
	}

	/**
	 * Groups StrategyInfo entries into tabs by getGtype: "00" goes into every tab, "01" only into
	 * tab 0 and "02" into tab 1; in Multi, "03" and "04" go into tabs 2 and 3. Other values are
	 * left out.
	 */
	private void loadStrategies()
	{
		StrategyInfo strategySetting = StrategyInfo.getInstance();
		// Reads params.styleType, not the styleType field that the constructor set from isMulti.
		if (params.styleType == StyleType.Single)
		{
			state.tabCount = 0x2;
			state.strategies = new StrategyDetailInfo[2][];
			ArrayList<StrategyDetailInfo> typeAll = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> typeBuy = new ArrayList<StrategyDetailInfo>();
			// The array only supplies the count; each entry is fetched by index.
			Object[] objs = strategySetting.getSingleTypes();

			for (int i = 0; i < objs.length; ++i)
			{
				StrategyDetailInfo detailInfo = strategySetting.getSingleDetail(i);
				if (detailInfo.getGtype().equals("00"))
				{
					typeAll.add(detailInfo);
					typeBuy.add(detailInfo);
				}
				else if (detailInfo.getGtype().equals("01"))
				{
					typeAll.add(detailInfo);
				}
				else if (detailInfo.getGtype().equals("02"))
				{
					typeBuy.add(detailInfo);
				}
			}

			state.strategies[0] = typeAll.toArray(new StrategyDetailInfo[typeAll.size()]);
			state.strategies[1] = typeBuy.toArray(new StrategyDetailInfo[typeBuy.size()]);

			// The default pick is the first entry of tab 0, so tab 0 must not be empty.
			if (state.selectedStrategy == null)
				state.selectedStrategy = state.strategies[0][0];
		}
		else
		{
			// Multi builds four tabs in the same way.
			state.tabCount = 0x4;
			state.strategies = new StrategyDetailInfo[4][];
			ArrayList<StrategyDetailInfo> typeAll = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> typeBuy = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> typeSale = new ArrayList<StrategyDetailInfo>();
			ArrayList<StrategyDetailInfo> typeBreak = new ArrayList<StrategyDetailInfo>();
			Object[] objs = strategySetting.getDoubleTypes();

			for (int i = 0; i < objs.length; ++i)
			{
				StrategyDetailInfo detailInfo = strategySetting.getDoubleDetail(i);
				if (detailInfo.getGtype().equals("00"))
				{
					typeAll.add(detailInfo);
					typeBuy.add(detailInfo);
					typeSale.add(detailInfo);
					typeBreak.add(detailInfo);
				}
				else if (detailInfo.getGtype().equals("01"))
				{
					typeAll.add(detailInfo);
				}
				else if (detailInfo.getGtype().equals("02"))
				{
					typeBuy.add(detailInfo);
				}
				else if (detailInfo.getGtype().equals("03"))
				{
					typeSale.add(detailInfo);
				}
				else if (detailInfo.getGtype().equals("04"))
				{
					typeBreak.add(detailInfo);
				}
			}

			state.strategies[0] = typeAll.toArray(new StrategyDetailInfo[typeAll.size()]);
			state.strategies[1] = typeBuy.toArray(new StrategyDetailInfo[typeBuy.size()]);
			state.strategies[2] = typeSale.toArray(new StrategyDetailInfo[typeSale.size()]);
			state.strategies[3] = typeBreak.toArray(new StrategyDetailInfo[typeBreak.size()]);

			if (state.selectedStrategy == null)
				state.selectedStrategy = state.strategies[0][0];
		}
	}

	/**
	 * Wires the three buttons to buttonListener; with no first pick, OK and reset start disabled.
	 */
	private void bindButtons()
	{
		okButton = (Button) rootView.findViewById(ViewIds.o_btn_ok);
		okButton.setOnClickListener(buttonListener);
		resetButton = (Button) rootView.findViewById(ViewIds.o_btn_reset);
		resetButton.setOnClickListener(buttonListener);
		((Button) rootView.findViewById(ViewIds.o_btn_cancel)).setOnClickListener(buttonListener);
		if (state.callSelection == null)
		{
			okButton.setEnabled(false);
			resetButton.setEnabled(false);
		}
	}

	/**
	 * Starts with OK disabled and reset enabled, then drops the picks and applies the strategy
	 * filter.
	 */
	private void initButtonState()
	{
		okButton.setEnabled(false);
		resetButton.setEnabled(true);
		refreshSelection();
	}

	/**
	 * Restores the strategy chosen before: a non-empty params.prefix means onTacticSelected stored
	 * a tab label and tactic name. Otherwise tab 0, item 0 is selected.
	 */
	private void applyInitialSelection()
	{
		if (!TextUtils.isEmpty(this.params.prefix))
		{
			ArrayList<TacticItem> tactics = new ArrayList<TacticItem>();
			if (this.styleType == StyleType.Single) // 單式
			{
				// Single has only two tabs, so a stored tab above 1 falls back to 0.
				if (strategyManager.getSelectedIndex() > 1)
				{
					strategyManager.setSelectedIndex(0);
				}
				// Tactic list types: Single tabs 0 and 1 map to types 1 and 2, and Multi tabs 0 to
				// 3 map to types 3 to 6.
				loadTacticList(strategyManager.getSelectedIndex() + 0x1, tactics);
			}
			else // 複式
			{
				loadTacticList(strategyManager.getSelectedIndex() + 0x3, tactics);
			}
			// Selects each position whose name equals params.suffix; if names repeat, the last
			// match wins. With no match nothing is selected here.
			for (int i = 0; i < tactics.size(); ++i)
			{
				if (tactics.get(i).name.equals(this.params.suffix))
				{
					selectTacticIndex(i);
				}
			}
		}
		else
		{
			strategyManager.setSelectedIndex(0);
			selectTacticIndex(0);
		}
	}

	/**
	 * Makes item itemIndex of StrategyPanel's current tab the selected strategy, stores it back in
	 * StrategyPanel and resets the grid for it.
	 */
	private void selectTacticIndex(int itemIndex)
	{
		this.state.itemIndex = itemIndex;
		strategyManager.setSelectedSubIndex(itemIndex);
		this.state.tabIndex = strategyManager.getSelectedIndex();
		// The tactic list and state.strategies share the same position, so both must list
		// strategies in the same order and with the same length.
		this.state.selectedStrategy = this.state.strategies[this.state.tabIndex][itemIndex];
		strategyManager.setDetail(this.state.selectedStrategy);
		refreshSelection();
		for (RadioRow row : this.callRows)
		{
			row.refreshChecks();
		}
		for (RadioRow row : this.putRows)
		{
			row.refreshChecks();
		}
		this.currentTab = this.state.tabIndex;
	}

	/**
	 * Returns the position of label in params.options, or in labels when options is null; returns
	 * -1 when the label is absent.
	 */
	private int indexOfLabel(String label)
	{
		String[] names = this.params.options == null ? this.labels : this.params.options;
		for (int i = 0, _size = names.length; i < _size; i++)
		{
			if (names[i].equals(label))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 產生價格線，同一履約價只產生一條，並標記有交易的月份
	 */
	private void buildPriceRows()
	{
		this.state.rows.clear();
		// Month columns follow the same source as indexOfLabel, so its indexes fit the cell
		// arrays.
		int cellCount = this.params.options == null ? this.labels.length : this.params.options.length;
		// Maps each trimmed price string to its row, so a price found under several months yields
		// one row.
		Hashtable<String, PriceRow> map = new Hashtable<String, PriceRow>();
		for (Map.Entry<String, BigDecimal[]> entry : this.params.valuesByKey.entrySet())
		{
			// Column of this month; every price listed under it opens that month's call and put
			// cells.
			int idx = indexOfLabel(entry.getKey());
			BigDecimal[] values = entry.getValue();
			// amounts must hold an entry at each index of values for the same key.
			String[] amounts = this.params.amounts.get(entry.getKey());
			for (int i = 0; i < values.length; i++)
			{
				String amt = amounts[i];
				// Deduplication is by string, so BigDecimal values 100 and 100.0 print differently
				// and give two rows.
				String p = values[i].toString().trim();
				if (!map.containsKey(p))
				{
					// The row's label comes from the first month, in valuesByKey's iteration
					// order, in which this price occurs.
					PriceRow line = new PriceRow(p, amt, cellCount);
					line.markSelected(idx);
					this.state.rows.add(line);
					map.put(p, line);
				}
				else
				{
					map.get(p).markSelected(idx);
				}
			}
		}
		// Ascending numeric order, so findPriceIndex can stop at the first strike not below the
		// base price.
		Collections.sort(this.state.rows, new Comparator<PriceRow>()
		{
			@Override
			public int compare(PriceRow arg0, PriceRow arg1)
			{
				return new BigDecimal(arg0.price).compareTo(new BigDecimal(arg1.price));
			}
		});

		// Logs the grid for debugging; it does not change state.
		dumpPriceList();
	}

	/**
	 * Logs one line per row: each call cell as [buy|sell], or ddddd when not selectable, then the
	 * price, then the put cells in the same form.
	 */
	private void dumpPriceList()
	{
		DebugLog.log("dumpPriceList:");
		DebugLog.log("-----------------------------");
		StringBuffer sb;
		for (PriceRow p : this.state.rows)
		{
			sb = new StringBuffer();
			for (OptionCell ox : p.callCells)
			{
				if (ox.selectable)
				{
					sb.append("[");
					sb.append(ox.callCheck);
					sb.append("|");
					sb.append(ox.putCheck);
					sb.append("] ");
				}
				else
				{
					sb.append("ddddd ");
				}

			}
			sb.append(p.price);
			sb.append(" ");
			for (OptionCell o : p.putCells)
			{
				if (o.selectable)
				{
					sb.append("[");
					sb.append(o.callCheck);
					sb.append("|");
					sb.append(o.putCheck);
					sb.append("] ");
				}
				else
				{
					sb.append("ddddd ");
				}
			}
			DebugLog.log(sb.toString());
		}
		DebugLog.log("-----------------------------");
	}

	private void setupPriceList(View v, int resId)
	{
		this.priceList = (SyncScrollListView) v.findViewById(resId);
		// option_selector draws the list selection.
		this.priceList.setSelector(DrawableRes.option_selector);
		this.priceAdapter = new PriceAdapter(this.activity);
		priceList.setAdapter(this.priceAdapter);
	}

	/** 找出最接近基準價的價格線位置 */
	private int findPriceIndex(String basePrice)
	{
		// Returns the row nearest basePrice and stores its price in state.lastPrice for the yellow
		// highlight. Rows must be sorted ascending, and basePrice must parse as a double.
		double _p = Double.parseDouble(basePrice);
		int _size = this.state.rows.size();
		// Zero means there is no base price: the result is size / 2 (7 rows give 3), and lastPrice
		// stays unset, so no row is highlighted.
		if (_p == 0)
		{
			return _size / 2;
		}
		int poIdx = 0;
		double _p2 = 0.0;
		while (poIdx < _size)
		{
			PriceRow row = this.state.rows.get(poIdx);
			double _po = Double.parseDouble(row.price) - _p;
			// The first strike is already at or above the base; for example, rows 100, 105, 110
			// with base 95 return 0.
			if (poIdx == 0 && _po >= 0)
			{
				this.state.lastPrice = row.price;
				return poIdx;
			}
			// At the first strike at or above the base, it is kept if strictly closer than the
			// previous strike, else the index steps back. Base 108: 110 is 2 above and 105 was 3
			// below, giving 2. Base 107 gives 1 (105). A tie picks the lower strike.
			if (_po >= 0)
			{
				if (_po < Math.abs(_p2))
				{
					this.state.lastPrice = row.price;
					return poIdx;
				}
				poIdx--;
				this.state.lastPrice = this.state.rows.get(poIdx).price;
				return poIdx;
			}
			poIdx++;
			_p2 = _po;
		}
		// When every strike is below the base, the highest row is chosen; with no rows, -1 is
		// returned.
		if (_size > 0)
		{
			this.state.lastPrice = this.state.rows.get(_size - 1).price;
			return _size - 1;
		}
		return -1;
	}

	/**
	 * Finds a strategy that fits the current picks by leg codes. bs is "01" for buy (state 2 on
	 * the buy side) and "02" for sell; cp is "01" for a call cell and "02" for a put cell.
	 */
	private StrategyDetailInfo findMatchingStrategy()
	{
		if (this.styleType == StyleType.Single)
		{
			OptionCell office = this.state.callSelection;
			// Single returns the first strategy, across all tabs, whose first leg has the same
			// buy/sell and call/put as the one pick, or null.
			String bs1 = office.isCall ? "01" : "02";
			String bs2 = office.callCheck == 2 ? "01" : "02";

			for (StrategyDetailInfo[] details : this.state.strategies)
			{
				for (StrategyDetailInfo detailInfo : details)
				{
					if (bs2.equals(detailInfo.getBs1()) && bs1.equals(detailInfo.getCp1()))
					{
						return detailInfo;
					}
				}
			}
		}
		else
		{
			// Multi needs both picks; with only one pick there is nothing to match.
			if (this.state.putSelection == null)
			{
				return null;
			}
			String callBs = this.state.callSelection.callCheck == 2 ? "01" : "02";
			String putBs = this.state.putSelection.callCheck == 2 ? "01" : "02";
			String callCp = this.state.callSelection.isCall ? "01" : "02";
			String putCp = this.state.putSelection.isCall ? "01" : "02";
			// Month positions of both picks as known to params.
			int callPo = this.params.indexOfOption(this.state.callSelection.codes);
			int putPo = this.params.indexOfOption(this.state.putSelection.codes);
			boolean bStpr = this.state.callSelection.price.equals(this.state.putSelection.price);
			BigDecimal callPrice = new BigDecimal(this.state.callSelection.price);
			BigDecimal putPrice = new BigDecimal(this.state.putSelection.price);
			List<StrategyDetailInfo> matchList = new ArrayList<StrategyDetailInfo>();
			for (StrategyDetailInfo[] details : this.state.strategies)
			{
				for (StrategyDetailInfo detailInfo : details)
				{
					boolean hasCall = false;
					// hasCall is true when the first pick fits the strategy's first leg; the month
					// and price rules below read their roles from it.
					if (callBs.equals(detailInfo.getBs1()) && callCp.equals(detailInfo.getCp1()))
					{
						hasCall = true;
					}
					// Type "00" entries are not matched here.
					if (!detailInfo.getType().equals("00"))
					{
						boolean hasBuy = false, hasSell = false;
						// 判断是买方还是卖方
						hasBuy = detailInfo.getBs1().equals("01") || detailInfo.getBs2().equals("01") ? true : false;
						hasSell = detailInfo.getBs1().equals("02") || detailInfo.getBs2().equals("02") ? true : false;
						// Skips strategies whose buy/sell mix differs from the picks. A mixed
						// strategy needs one buy and one sell pick; an all-buy strategy rejects
						// any sell pick, and an all-sell one any buy pick. For example, two buy
						// picks fail a buy-sell strategy because callBs equals putBs.
						if ((hasBuy && hasSell) ? callBs.equals(putBs) : hasBuy ? (callBs.equals("02") || putBs.equals("02")) : (hasSell && (callBs.equals("01") || putBs.equals("01"))))
						{
							continue;
						}
						// 判断是否都是call or put
						hasBuy = false;
						hasSell = false;
						hasBuy = detailInfo.getCp1().equals("01") || detailInfo.getCp2().equals("01") ? true : false;
						hasSell = detailInfo.getCp1().equals("02") || detailInfo.getCp2().equals("02") ? true : false;
						// The same test on call/put: a call-put strategy needs one call pick and
						// one put pick, an all-call strategy rejects any put pick, and an all-put
						// one any call pick.
						if ((hasBuy && hasSell) ? callCp.equals(putCp) : hasBuy ? (callCp.equals("02") || putCp.equals("02")) : (hasSell && (callCp.equals("01") || putCp.equals("01"))))
						{
							continue;
						}
						// 判断月份的关系
						String matchType = detailInfo.getDateRel();
						// Month relation: "01" needs the same month index and "02" different ones.
						// With hasCall, "03" needs callPo > putPo and "04" callPo < putPo; with
						// hasCall false, both comparisons are reversed.
						if (matchType.equals("01"))
						{
							if (callPo != putPo)
							{
								continue;
							}
						}
						else if (matchType.equals("02"))
						{
							if (callPo == putPo)
							{
								continue;
							}
						}
						else if (matchType.equals("03"))
						{
							if (hasCall)
							{
								if (callPo <= putPo)
								{
									continue;
								}
							}
							else
							{
								if (callPo >= putPo)
								{
									continue;
								}
							}
						}
						else if (matchType.equals("04"))
						{
							if (hasCall)
							{
								if (callPo >= putPo)
								{
									continue;
								}
							}
							else
							{
								if (callPo <= putPo)
								{
									continue;
								}
							}
						}
						// 判断履约价的关系
						String matchType2 = detailInfo.getStprRel();
						// Strike relation: "01" same and "02" different. With hasCall, "03" needs
						// the first pick's strike strictly above the second's and "04" strictly
						// below; with hasCall false, the roles swap.
						if (matchType2.equals("01"))
						{ // 同價
							if (!bStpr)
							{
								continue;
							}
						}
						else if (matchType2.equals("02"))
						{ // 不同價
							if (bStpr)
							{
								continue;
							}
						}
						else if (matchType2.equals("03"))
						{ // 較高
							if (hasCall)
							{
								if (bStpr || callPrice.compareTo(putPrice) < 0)
								{
									continue;
								}
							}
							else
							{
								if (bStpr || putPrice.compareTo(callPrice) < 0)
								{
									continue;
								}
							}
						}
						else if (matchType2.equals("04"))
						{ // 較低
							if (hasCall)
							{
								if (bStpr || callPrice.compareTo(putPrice) > 0)
								{
									continue;
								}
							}
							else
							{
								if (bStpr || putPrice.compareTo(callPrice) > 0)
								{
									continue;
								}
							}
						}
						// Finally the legs must fit exactly: first pick as leg 1 and second as leg
						// 2 when hasCall, the reverse otherwise. The first strategy that passes
						// every test is returned.
						if (hasCall)
						{
							if (callBs.equals(detailInfo.getBs1()) && callCp.equals(detailInfo.getCp1()) && putBs.equals(detailInfo.getBs2()))
							{
								if (putCp.equals(detailInfo.getCp2()))
								{
									matchList.add(detailInfo);
								}
							}
						}
						else
						{
							if (putBs.equals(detailInfo.getBs1()) && putCp.equals(detailInfo.getCp1()) && callBs.equals(detailInfo.getBs2()))
							{
								if (callCp.equals(detailInfo.getCp2()))
								{
									matchList.add(detailInfo);
								}
							}
						}
					}
				}
			}

			if (matchList.size() > 0)
				return matchList.get(0);
		}

		return null;
	}

	/**
	 * Applies preset picks from params. The first pick is the cell whose codes equal params.hint
	 * on a row whose price equals params.getLabel; it comes from the call column when
	 * params.required is true, otherwise the put column, and params.getType chooses buy (true) or
	 * sell. The second pick uses params.getStpr, params.label, params.locked and params.getlocked
	 * in the same way. Every other cell gets both states 0.
	 */
	private void applyPresetSelection(boolean hasLabel, boolean hasStpr)
	{
		for (PriceRow priceRow : this.state.rows)
		{
			boolean caseLabel = false;
			String priceStr = priceRow.price;
			// Prices are compared as floats, so "100" and "100.0" match; the flag argument and a
			// non-empty value are both required. A non-numeric value throws NumberFormatException.
			caseLabel = params.getLabel != null && !params.getLabel.equals("") && priceStr != null && hasLabel && (Float.parseFloat(priceStr) == Float.parseFloat(params.getLabel));
			boolean _stprMatch = false;
			String item = priceRow.price;
			_stprMatch = params.label != null && !params.label.equals("") && item != null && hasStpr && (Float.parseFloat(item) == Float.parseFloat(params.label));
			for (OptionCell optionCell : priceRow.callCells)
			{
				// Only the first matching cell becomes the pick, because the test also needs
				// callSelection to still be null.
				if (this.state.callSelection == null && caseLabel && params.required && optionCell.codes.equals(params.hint))
				{
					if (params.getType)
					{
						optionCell.callCheck = 2;
						optionCell.putCheck = 0;
					}
					else
					{
						optionCell.callCheck = 0;
						optionCell.putCheck = 2;
					}

					this.state.callSelection = optionCell;
					continue;
				}

				if (this.state.putSelection == null && _stprMatch && params.locked && optionCell.codes.equals(params.getStpr))
				{
					if (params.getlocked)
					{
						optionCell.callCheck = 2;
						optionCell.putCheck = 0;
					}
					else
					{
						optionCell.callCheck = 0;
						optionCell.putCheck = 2;
					}

					this.state.putSelection = optionCell;
					continue;
				}

				optionCell.callCheck = 0;
				optionCell.putCheck = 0;
			}
			for (OptionCell optionCell : priceRow.putCells)
			{
				if (this.state.callSelection == null && caseLabel && !params.required && optionCell.codes.equals(params.hint))
				{
					if (params.getType)
					{
						optionCell.callCheck = 2;
						optionCell.putCheck = 0;
					}
					else
					{
						optionCell.callCheck = 0;
						optionCell.putCheck = 2;
					}
					this.state.callSelection = optionCell;
					continue;
				}

				if (this.state.putSelection == null && _stprMatch && !params.locked && optionCell.codes.equals(params.getStpr))
				{
					if (params.getlocked)
					{
						optionCell.callCheck = 2;
						optionCell.putCheck = 0;
					}
					else
					{
						optionCell.callCheck = 0;
						optionCell.putCheck = 2;
					}
					this.state.putSelection = optionCell;
					continue;
				}

				optionCell.callCheck = 0;
				optionCell.putCheck = 0;
			}
		}
	}

	/**
	 * Lists one tab's tactics; tabType is that tab's index, compared with currentTab for the
	 * highlight.
	 */
	private class TacticAdapter extends BaseAdapter
	{

		private ArrayList<TacticItem> tactics;
		private int tabType;

		public TacticAdapter(ArrayList<TacticItem> tactics, int tabType)
		{
			this.tactics = tactics;
			this.tabType = tabType;
		}

		@Override
		public int getCount()
		{
			if (this.tactics == null)
				return 0;
			return this.tactics.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			TacticViewHolder viewHolder;
			if (convertView == null)
			{
				// Splits the item into 5/6 and 1/6 of the list width; for example, 600 px gives
				// 500 and 100.
				int layoutWidth = parent.getWidth() * 5 / 6;
				convertView = LayoutInflater.from(activity).inflate(LayoutIds.option_tactics_listview_item, null);
				viewHolder = new TacticViewHolder();
				convertView.setTag(viewHolder);
				convertView.findViewById(ViewIds.left).getLayoutParams().width = layoutWidth;
				convertView.findViewById(ViewIds.right).getLayoutParams().width = parent.getWidth() - layoutWidth;
				viewHolder.iconView = (ImageView) convertView.findViewById(ViewIds.tactics_icon);
				viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.tactics_name);
				viewHolder.infoButton = (ImageView) convertView.findViewById(ViewIds.tactics_info);
				viewHolder.infoText = (TextView) convertView.findViewById(ViewIds.tv_tactics_info_text);
				LinearLayout localLinearLayout = (LinearLayout) convertView.findViewById(ViewIds.tactic_main_layout);
				viewHolder.mainLayout = localLinearLayout;
				// Saved so that a recycled row losing the highlight gets its own background back.
				viewHolder.defaultBackground = localLinearLayout.getBackground();
			}
			else
			{
				viewHolder = (TacticViewHolder) convertView.getTag();
			}
			// The selected item is highlighted only in the current tab. Other tabs highlight
			// their first item. The highlight is set on every bind; other rows get back their
			// original background.
			if ((strategyManager.getSelectedSubIndex() == position) && (tabType == currentTab))
			{
				viewHolder.mainLayout.setBackgroundDrawable(activity.getResources().getDrawable(DrawableRes.btn_tactic_p));
			}
			else if ((position == 0) && (tabType != currentTab))
			{
				viewHolder.mainLayout.setBackgroundDrawable(activity.getResources().getDrawable(DrawableRes.btn_tactic_p));
			}
			else
			{
				viewHolder.mainLayout.setBackgroundDrawable(viewHolder.defaultBackground);
			}
			viewHolder.iconView.setImageResource(tactics.get(position).iconRes);
			viewHolder.nameView.setText(tactics.get(position).name);
			final TacticViewHolder finalHolder = viewHolder;
			// A new listener is set on every bind, so it reads the info of the current position;
			// each tap toggles the info text.
			viewHolder.infoButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (finalHolder.infoText.getVisibility() == View.VISIBLE)
					{
						finalHolder.infoText.setVisibility(View.GONE);
					}
					else
					{
						finalHolder.infoText.setVisibility(View.VISIBLE);
						finalHolder.infoText.setText(tactics.get(position).info);
					}
				}
			});
			return convertView;
		}

		private final class TacticViewHolder
		{
			ImageView iconView;
			TextView nameView;
			ImageView infoButton;
			TextView infoText;
			LinearLayout mainLayout;
			Drawable defaultBackground;
		}

	}

	/**
	 * Builds a new dialog on each call, with one tab per strategy group, opened at the stored tab
	 * and sized to 80% of screenHeight.
	 */
	private void showTacticDialog(View paramView)
	{
		View localView = LayoutInflater.from(this.activity).inflate(LayoutIds.option_tactics_setup, null);
		((Button) localView.findViewById(ViewIds.btn_tactic_cancel)).setOnClickListener(this);
		this.tacticDialog = new Dialog(this.activity);
		// 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		this.tacticDialog.requestWindowFeature(1);
		int i = (int) (this.screenHeight * 0.8D);
		// -1 is MATCH_PARENT, so the dialog takes the full width.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, i);
		setupTabs(localView);
		int j = this.strategyManager.getSelectedIndex();
		this.currentTab = j;
		// Single has two tabs, so a stored tab above 1 opens tab 0.
		if ((this.styleType == StyleType.Single) && (j > 1))
		{
			this.currentTab = 0;
		}
		this.tabHost.setCurrentTab(this.currentTab);
		this.tacticDialog.setContentView(localView, layoutParams);
		this.tacticDialog.show();
	}

	/**
	 * Fills tactics from a comma-separated name string and a semicolon-separated info string.
	 * Types 1 and 2 are Single's tabs and 3 to 6 are Multi's; any other type leaves the list
	 * empty.
	 */
	private void loadTacticList(int type, ArrayList<TacticItem> tactics)
	{
		switch (type)
		{
		case 0x1:
			String[] namesText1 = this.activity.getResources().getString(StringIds.option_type_text_1).split(",");
			String[] typeInfo1 = this.activity.getResources().getString(StringIds.option_tactics_info_1).split(";");

			fillTactics(tactics, namesText1, typeInfo1, this.spreadBuyIcons);
			break;
		case 0x2:
			String[] namesText2 = this.activity.getResources().getString(StringIds.option_type_text_2).split(",");
			String[] typeInfo2 = this.activity.getResources().getString(StringIds.option_tactics_info_2).split(";");

			fillTactics(tactics, namesText2, typeInfo2, this.spreadSellIcons);
			break;
		case 0x3:
			String[] namesText3 = this.activity.getResources().getString(StringIds.option_type_text_3).split(",");
			String[] typeInfo3 = this.activity.getResources().getString(StringIds.option_tactics_info_3).split(";");

			fillTactics(tactics, namesText3, typeInfo3, this.monthBuyIcons);
			break;
		case 0x4:
			String[] namesText4 = this.activity.getResources().getString(StringIds.option_type_text_4).split(",");
			String[] typeInfo4 = this.activity.getResources().getString(StringIds.option_tactics_info_4).split(";");

			fillTactics(tactics, namesText4, typeInfo4, this.monthSellIcons);
			break;
		case 0x5:
			String[] namesText5 = this.activity.getResources().getString(StringIds.option_type_text_5).split(",");
			String[] typeInfo5 = this.activity.getResources().getString(StringIds.option_tactics_info_5).split(";");

			fillTactics(tactics, namesText5, typeInfo5, this.monthKIcons);
			break;
		case 0x6:
			String[] namesText6 = this.activity.getResources().getString(StringIds.option_type_text_6).split(",");
			String[] typeInfo6 = this.activity.getResources().getString(StringIds.option_tactics_info_6).split(";");

			fillTactics(tactics, namesText6, typeInfo6, this.monthCIcons);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the tabs and stores their tactic lists. Tab order must match the strategies array
	 * from loadStrategies, because onTacticSelected uses the tab index into that array.
	 */
	private void setupTabs(View dialogView)
	{
		this.tabHost = ((TabHost) dialogView.findViewById(android.R.id.tabhost));
		this.tabHost.setup();
		this.tabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String arg0)
			{
			}
		});
		// Single gets two tabs (types 1 and 2); Multi gets four (types 3 to 6).
		if (styleType == StyleType.Single)
		{
			String sb = (this.activity.getResources().getString(StringIds.option_tactics_name1));
			ArrayList<PopOption.TacticItem> spreadBuyTactics = (this.buyTactics = new ArrayList<PopOption.TacticItem>());
			loadTacticList(1, spreadBuyTactics);
			addTab(sb, ViewIds.tabcontent_01, spreadBuyTactics, 0);
			String ss = (this.activity.getResources().getString(StringIds.option_tactics_name2));
			ArrayList<PopOption.TacticItem> spreadSellTactics = (this.sellTactics = new ArrayList<PopOption.TacticItem>());
			loadTacticList(2, spreadSellTactics);
			addTab(ss, ViewIds.tabcontent_02, spreadSellTactics, 1);
		}
		else if (styleType == StyleType.Multi)
		{

			String mb = (this.activity.getResources().getString(StringIds.option_tactics_name1));
			ArrayList<PopOption.TacticItem> monthBuyTactics = (this.buyTactics = new ArrayList<PopOption.TacticItem>());
			loadTacticList(3, monthBuyTactics);
			addTab(mb, ViewIds.tabcontent_01, monthBuyTactics, 0);
			String ms = (this.activity.getResources().getString(StringIds.option_tactics_name2));
			ArrayList<PopOption.TacticItem> monthSellTactics = (this.sellTactics = new ArrayList<PopOption.TacticItem>());
			loadTacticList(4, monthSellTactics);
			addTab(ms, ViewIds.tabcontent_02, monthSellTactics, 1);
			String mReal = (this.activity.getResources().getString(StringIds.option_tactics_name3));
			ArrayList<PopOption.TacticItem> breakList = (this.breakTactics = new ArrayList<PopOption.TacticItem>());
			loadTacticList(5, breakList);
			addTab(mReal, ViewIds.tabcontent_03, breakList, 2);
			String tReal = (this.activity.getResources().getString(StringIds.option_tactics_name4));
			ArrayList<PopOption.TacticItem> compList = (this.compTactics = new ArrayList<PopOption.TacticItem>());
			loadTacticList(6, compList);
			addTab(tReal, ViewIds.tabcontent_04, compList, 3);
		}
	}

	/**
	 * The tab's label is also its tag, which onTacticSelected shows in the title. The cancel
	 * button and list are found by their tags inside viewId.
	 */
	private void addTab(String label, int viewId, ArrayList<TacticItem> tactics, int tabType)
	{
		final ArrayList<PopOption.TacticItem> items = tactics;
		final TabHost.TabSpec localTabSpec = this.tabHost.newTabSpec(label);
		localTabSpec.setContent(viewId);
		localTabSpec.setIndicator(label);
		((Button) this.tabHost.findViewById(viewId).findViewWithTag("button_cancel")).setOnClickListener(this);
		ListView tacticsList = (ListView) this.tabHost.findViewById(viewId).findViewWithTag("list");
		TacticAdapter adapter = new TacticAdapter(items, tabType);
		tacticsList.setAdapter(adapter);
		tacticsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong)
			{
				// The dialog is dismissed first; onTacticSelected then reads the current tab from
				// tabHost.
				tacticDialog.dismiss();
				onTacticSelected(items, position);
			}
		});
		tacticsList.requestFocus();
		tacticsList.setVisibility(View.VISIBLE);

		this.tabHost.addTab(localTabSpec);
	}

	/**
	 * Item i takes types[i], info[i] and icons[i], so info and icons need at least as many entries
	 * as types; for example, monthKIcons has three entries.
	 */
	private void fillTactics(ArrayList<TacticItem> tactics, String[] types, String[] info, int[] icons)
	{
		for (int i = 0; i < types.length; i++)
		{
			PopOption.TacticItem tacticItem = new PopOption.TacticItem();
			tacticItem.name = types[i];
			tacticItem.iconRes = icons[i];
			tacticItem.info = info[i];
			tactics.add(i, tacticItem);
		}
	}

	/** 點選交易策略後更新狀態與標題 */
	private void onTacticSelected(ArrayList<TacticItem> tactics, int itemIndex)
	{
		// The tab index and item index go straight into state.strategies, so the tab order and
		// each tactic list must match the strategy arrays.
		this.state.tabIndex = this.tabHost.getCurrentTab();
		this.state.itemIndex = itemIndex;
		this.state.selectedStrategy = this.state.strategies[this.tabHost.getCurrentTab()][itemIndex];
		strategyManager.setSelectedIndex(this.state.tabIndex);
		strategyManager.setSelectedSubIndex(itemIndex);
		strategyManager.setDetail(this.state.selectedStrategy);
		// Drops both picks and applies the new strategy's filter.
		refreshSelection();
		for (RadioRow row : this.callRows)
		{
			row.refreshChecks();
		}
		for (RadioRow row : this.putRows)
		{
			row.refreshChecks();
		}
		// The title shows the tab label and icon and the tactic name and icon.
		this.stateText.setText(this.tabHost.getCurrentTabTag());
		this.stateIcon.setImageResource(this.tacticIcons[this.tabHost.getCurrentTab()]);
		this.tacticText.setText(tactics.get(itemIndex).name);
		this.tacticIcon.setImageResource(tactics.get(itemIndex).iconRes);
		this.tacticIcon.setPadding(3, 3, 3, 3);
		// Stored in params so that applyInitialSelection and initTacticsTitle of a later popup
		// given the same params restore this choice: prefix holds the tab label, maxCount the tab
		// icon, suffix the tactic name and rank its icon.
		this.params.prefix = this.tabHost.getCurrentTabTag();
		this.params.maxCount = this.tacticIcons[this.tabHost.getCurrentTab()];
		this.params.suffix = tactics.get(itemIndex).name;
		this.params.rank = tactics.get(itemIndex).iconRes;
		this.currentTab = this.state.tabIndex;
		// No pick remains after refreshSelection, so OK is disabled.
		okButton.setEnabled(false);
	}

	/**
	 * Single enables OK after one pick; Multi enables reset after the first pick but OK only after
	 * both.
	 */
	private void updateButtons()
	{
		if (state.callSelection != null)
		{
			if (styleType == StyleType.Single)
			{
				okButton.setEnabled(true);
				resetButton.setEnabled(true);
			}
			else
			{
				if (state.putSelection != null)
				{
					okButton.setEnabled(true);
				}
				resetButton.setEnabled(true);
			}
		}
		else
		{
			okButton.setEnabled(false);
			resetButton.setEnabled(false);
		}
	}

	/**
	 * Rewrites cell states after a click. Single keeps only the pick. Multi with two picks keeps
	 * both and closes the rest. Multi with one pick opens the cells that can pair with it, under
	 * the selected strategy or, when that is type "00", under any other strategy.
	 */
	private void updateSelectionState(boolean isBuy)
	{
		// 单式
		if (styleType == StyleType.Single)
		{
			markFirstSelection(isBuy);
		}
		// 复式
		else
		{
			if ((this.state.callSelection != null) && (this.state.putSelection != null))
			{
				for (PriceRow oldrow : this.state.rows)
				{
					boolean isSamePriceCall = oldrow.price.equals(this.state.callSelection.price);
					boolean isSamePricePut = oldrow.price.equals(this.state.putSelection.price);

					for (OptionCell tempcell : oldrow.callCells)
					{
						// 第一隻選定的Option保持原狀態
						if (this.state.callSelection.isCall && isSamePriceCall && (tempcell.codes.equals(this.state.callSelection.codes)))
						{
							continue;
						}
						// The second pick is the cell clicked now, so isBuy sets its clicked side
						// to 2 and its other side to 0.
						if (this.state.putSelection.isCall && isSamePricePut && (tempcell.codes.equals(this.state.putSelection.codes)))
						{
							if (isBuy)
							{
								tempcell.callCheck = 2;
								tempcell.putCheck = 0;
							}
							else
							{
								tempcell.callCheck = 0;
								tempcell.putCheck = 2;
							}
						}
						else
						{
							tempcell.callCheck = 0;
							tempcell.putCheck = 0;
						}
					}
					for (OptionCell tempcell : oldrow.putCells)
					{
						if (!this.state.callSelection.isCall && isSamePriceCall && (tempcell.codes.equals(this.state.callSelection.codes)))
						{
							continue;
						}
						if (!this.state.putSelection.isCall && isSamePricePut && (tempcell.codes.equals(this.state.putSelection.codes)))
						{
							if (isBuy)
							{
								tempcell.callCheck = 2;
								tempcell.putCheck = 0;
							}
							else
							{
								tempcell.callCheck = 0;
								tempcell.putCheck = 2;
							}
						}
						else
						{
							tempcell.callCheck = 0;
							tempcell.putCheck = 0;
						}
					}
				}
			}
			else
			{
				// A concrete strategy limits the pairing to itself; with no strategy or a type
				// "00" strategy, any strategy the first pick can join is allowed.
				StrategyDetailInfo selected = this.state.selectedStrategy;
				// 自訂策略
				if (selected != null && !selected.getType().equals("00"))
				{
					settleSpread(isBuy);
				}
				else
				{
					settleCustomStrad(isBuy);
				}
			}
		}
	}

	/** 只保留第一隻選定的Option，其餘全部不可選 */
	private void markFirstSelection(boolean isBuy)
	{
		// Sets the pick's clicked side to 2 and its other side to 0, and both sides of every other
		// cell to 0; the pick is found by column, price and codes.
		for (PriceRow oldrow : this.state.rows)
		{
			boolean isSamePrice = oldrow.price.equals(this.state.callSelection.price);
			for (OptionCell tempcell : oldrow.callCells)
			{
				if (this.state.callSelection.isCall && isSamePrice && (tempcell.codes.equals(this.state.callSelection.codes)))
				{
					if (isBuy)
					{
						tempcell.callCheck = 2;
						tempcell.putCheck = 0;
					}
					else
					{
						tempcell.callCheck = 0;
						tempcell.putCheck = 2;
					}
				}
				else
				{
					tempcell.callCheck = 0;
					tempcell.putCheck = 0;
				}
			}
			for (OptionCell tempcell : oldrow.putCells)
			{
				if (!this.state.callSelection.isCall && isSamePrice && (tempcell.codes.equals(this.state.callSelection.codes)))
				{
					if (isBuy)
					{
						tempcell.callCheck = 2;
						tempcell.putCheck = 0;
					}
					else
					{
						tempcell.callCheck = 0;
						tempcell.putCheck = 2;
					}
				}
				else
				{
					tempcell.callCheck = 0;
					tempcell.putCheck = 0;
				}
			}
		}
	}

	/**
	 * Starts from markFirstSelection, then reopens each other selectable cell for buy and/or sell
	 * when at least one non-"00" strategy with the first pick as one leg allows this cell as its
	 * other leg.
	 */
	private void settleCustomStrad(boolean isBuy)
	{
		markFirstSelection(isBuy);
		OptionCell first = this.state.callSelection;
		// Leg codes of the first pick: bs from which side is 2, cp from its column.
		String callBs = first.callCheck == 2 ? "01" : "02";
		String callCp = first.isCall ? "01" : "02";
		int callPo = this.params.indexOfOption(first.codes);
		BigDecimal callPrice = new BigDecimal(this.state.callSelection.price);

		// 將與選定Option同組的策略置入list中
		List<StrategyDetailInfo> list = new ArrayList<StrategyDetailInfo>();
		// Candidate strategies are those whose first or second leg has the first pick's codes.
		for (StrategyDetailInfo[] strategyArray : this.state.strategies)
		{
			for (StrategyDetailInfo strategy : strategyArray)
			{
				if (!strategy.getType().equals("00"))
				{
					boolean asFirstLeg = callBs.equals(strategy.getBs1()) && callCp.equals(strategy.getCp1());
					boolean asSecondLeg = callBs.equals(strategy.getBs2()) && callCp.equals(strategy.getCp2());
					if (asFirstLeg || asSecondLeg)
					{
						list.add(strategy);
					}
				}
			}
		}

		DebugLog.log("settleStradByComm_Custom:");
		for (StrategyDetailInfo strategy : list)
		{
			DebugLog.log(strategy.getName() + "(" + strategy.getType() + ")");
		}

		for (PriceRow oldrow : this.state.rows)
		{
			boolean isSamePriceCall = oldrow.price.equals(this.state.callSelection.price);
			// Strike of the row under test, compared with the first pick's strike.
			BigDecimal putPrice = new BigDecimal(oldrow.price);
			for (OptionCell tempcell : oldrow.callCells)
			{
				// 被選定的Option不參與判斷
				if (!tempcell.selectable || tempcell.callCheck == 2 || tempcell.putCheck == 2)
					continue;

				// Set when some candidate strategy allows this cell as a buy (callflag) or as a
				// sell (putflag).
				int callflag = 0;
				int putflag = 0;
				for (StrategyDetailInfo info : list)
				{
					String bs1 = info.getBs1();
					String bs2 = info.getBs2();
					// CALL項目的計算買賣權, "01":買權 "02":賣權
					String cp1 = info.getCp1();
					String cp2 = info.getCp2();
					String optionDateRel = info.getDateRel();
					String optionStrikePriceRel = info.getStprRel();
					// Type "72" strategies are tested with relation "02" (different strikes),
					// whatever their own strike relation.
					if (info.getType().equals("72"))
					{
						optionStrikePriceRel = "02";
					}
					// True when the first pick is the strategy's leg 1, so this cell would be leg
					// 2; otherIsBuy is then leg 2's side, otherwise leg 1's.
					boolean currentCallStr = callBs.equals(info.getBs1()) && callCp.equals(info.getCp1());
					boolean otherIsBuy = currentCallStr ? bs2.equals("01") : bs1.equals("01");
					// 另一隻須為買權
					if (currentCallStr ? cp2.equals("02") : cp1.equals("02"))
						continue;

					// Month position of the cell under test; relations "01" and "02" compare codes
					// directly.
					int exeMonth = params.indexOfOption(tempcell.codes);
					if (optionDateRel.equals("01"))
					{
						if (!tempcell.codes.equals(this.state.callSelection.codes))
						{
							continue;
						}
					}
					else if (optionDateRel.equals("02"))
					{
						if (tempcell.codes.equals(this.state.callSelection.codes))
						{
							continue;
						}
					}
					else if (optionDateRel.equals("03"))
					{
						// For "03", with the first pick as leg 1 the cell's month index must be
						// below the pick's, and as leg 2 above it; "04" is the reverse.
						if (currentCallStr ? callPo <= exeMonth : exeMonth <= callPo)
						{
							continue;
						}
					}
					else if (optionDateRel.equals("04"))
					{
						if (currentCallStr ? callPo >= exeMonth : exeMonth >= callPo)
						{
							continue;
						}
					}
					// 判断履约价的关系
					if (optionStrikePriceRel.equals("01"))
					{ // 同價
						if (!isSamePriceCall)
						{
							continue;
						}
					}
					else if (optionStrikePriceRel.equals("02"))
					{ // 不同價
						if (isSamePriceCall)
						{
							continue;
						}
					}
					else if (optionStrikePriceRel.equals("03"))
					{ // 較高
						if (currentCallStr)
						{
							if (isSamePriceCall || callPrice.compareTo(putPrice) < 0)
							{
								continue;
							}
						}
						else if (isSamePriceCall || putPrice.compareTo(callPrice) < 0)
						{
							continue;
						}
					}
					else if (optionStrikePriceRel.equals("04"))
					{ // 較低
						if (currentCallStr)
						{
							if (isSamePriceCall || callPrice.compareTo(putPrice) > 0)
							{
								continue;
							}
						}
						else if (isSamePriceCall || putPrice.compareTo(callPrice) > 0)
						{
							continue;
						}
					}

					// Reaching here means this strategy accepts the cell on the other leg's side.
					if (otherIsBuy)
					{
						callflag = 1;
					}
					else
					{
						putflag = 1;
					}
				}

				// Only opens sides; sides that markFirstSelection set to 0 stay closed unless a
				// strategy accepts them.
				if (callflag == 1)
				{
					tempcell.callCheck = 1;
				}

				if (putflag == 1)
				{
					tempcell.putCheck = 1;
				}
			}

			// The same test for put cells, except that the other leg must be a put.
			for (OptionCell tempcell : oldrow.putCells)
			{
				// 被選定的Option不參與判斷
				if (!tempcell.selectable || tempcell.callCheck == 2 || tempcell.putCheck == 2)
					continue;

				int callflag = 0;
				int putflag = 0;
				for (StrategyDetailInfo info : list)
				{
					String bs1 = info.getBs1();
					String bs2 = info.getBs2();
					String cp1 = info.getCp1();
					String cp2 = info.getCp2();
					String optionDateRel = info.getDateRel();
					String optionStrikePriceRel = info.getStprRel();
					if (info.getType().equals("72"))
					{
						optionStrikePriceRel = "02";
					}
					boolean currentCallStr = callBs.equals(info.getBs1()) && callCp.equals(info.getCp1());
					boolean otherIsBuy = currentCallStr ? bs2.equals("01") : bs1.equals("01");
					// 另一隻須為賣權
					if (currentCallStr ? cp2.equals("01") : cp1.equals("01"))
						continue;

					int exeMonth = params.indexOfOption(tempcell.codes);
					if (optionDateRel.equals("01"))
					{
						if (!tempcell.codes.equals(this.state.callSelection.codes))
						{
							continue;
						}
					}
					else if (optionDateRel.equals("02"))
					{
						if (tempcell.codes.equals(this.state.callSelection.codes))
						{
							continue;
						}
					}
					else if (optionDateRel.equals("03"))
					{
						if (currentCallStr ? callPo <= exeMonth : exeMonth <= callPo)
						{
							continue;
						}
					}
					else if (optionDateRel.equals("04"))
					{
						if (currentCallStr ? callPo >= exeMonth : exeMonth >= callPo)
						{
							continue;
						}
					}
					// 判断履约价的关系
					if (optionStrikePriceRel.equals("01"))
					{ // 同價
						if (!isSamePriceCall)
						{
							continue;
						}
					}
					else if (optionStrikePriceRel.equals("02"))
					{ // 不同價
						if (isSamePriceCall)
						{
							continue;
						}
					}
					else if (optionStrikePriceRel.equals("03"))
					{ // 較高
						if (currentCallStr)
						{
							if (isSamePriceCall || callPrice.compareTo(putPrice) < 0)
							{
								continue;
							}
						}
						else if (isSamePriceCall || putPrice.compareTo(callPrice) < 0)
						{
							continue;
						}
					}
					else if (optionStrikePriceRel.equals("04"))
					{ // 較低
						if (currentCallStr)
						{
							if (isSamePriceCall || callPrice.compareTo(putPrice) > 0)
							{
								continue;
							}
						}
						else if (isSamePriceCall || putPrice.compareTo(callPrice) > 0)
						{
							continue;
						}
					}

					if (otherIsBuy)
					{
						callflag = 1;
					}
					else
					{
						putflag = 1;
					}
				}
				if (callflag == 1)
				{
					tempcell.callCheck = 1;
				}

				if (putflag == 1)
				{
					tempcell.putCheck = 1;
				}
			}
		}
	}

	/**
	 * Opens or closes cells for a fixed non-"00" strategy given the first pick. It works on the
	 * states left by the last reset and filter: cells with both states 0 are skipped.
	 */
	private void settleSpread(boolean isBuy)
	{
		String callBs = this.state.selectedStrategy.getBs1();
		String putBs = this.state.selectedStrategy.getBs2();
		String callCp = PopOption.this.state.selectedStrategy.getCp1();
		String putCp = PopOption.this.state.selectedStrategy.getCp2();
		String optionDateRel = PopOption.this.state.selectedStrategy.getDateRel();
		String optionStrikePriceRel = PopOption.this.state.selectedStrategy.getStprRel();

		// The clicked side and the pick's column decide whether the pick is the strategy's leg 1.
		String currentBs = isBuy ? "01" : "02";
		String currentCp = state.callSelection.isCall ? "01" : "02";
		int callPo = params.indexOfOption(state.callSelection.codes);

		BigDecimal callPrice = new BigDecimal(state.callSelection.price);

		// 選定的Option是否為策略的第一隻
		boolean isSameCall = currentBs.equals(callBs) && currentCp.equals(callCp) ? true : false;
		// isSameCall is true when the pick matches leg 1's buy/sell and call/put; the other cell
		// is then leg 2, otherwise leg 1. stDegree holds the strike of the row under test.
		BigDecimal stDegree;
		for (PriceRow oldrow : state.rows)
		{

			boolean isSamePriceCall = oldrow.price.equals(state.callSelection.price);
			stDegree = new BigDecimal(oldrow.price);

			for (OptionCell cell : oldrow.callCells)
			{
				if (cell.callCheck == 0 && cell.putCheck == 0)
					continue;
				// Any cell other than the pick is narrowed to the other leg's side, column, month
				// and strike.
				if (!state.callSelection.isCall || !isSamePriceCall || !(cell.codes.equals(state.callSelection.codes)))
				{
					// Closes the side the other leg does not use: a buy leg closes sell, and a
					// sell leg closes buy.
					if (isSameCall)
					{
						if (putBs.equals("01"))
							cell.putCheck = 0;
						else
							cell.callCheck = 0;
					}
					else
					{
						if (callBs.equals("01"))
							cell.putCheck = 0;
						else
							cell.callCheck = 0;
					}
					// In the call column a put leg closes the cell; in the put column below, a
					// call leg does.
					if (isSameCall)
					{
						if (state.callSelection.isCall)
						{
							if (putCp.equals("02"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
						else
						{
							if (putCp.equals("02"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
					}
					else
					{
						if (state.callSelection.isCall)
						{
							if (callCp.equals("02"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
						else
						{
							if (callCp.equals("02"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
					}

					// Month rules use the pick's index callPo: "01" same codes, "02" different;
					// "03" needs leg 1 in a later index than leg 2, and "04" in an earlier one.
					int curOptionMonth = params.indexOfOption(cell.codes);
					if (optionDateRel.equals("01"))
					{
						if (!cell.codes.equals(state.callSelection.codes))
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
							continue;
						}
					}
					else if (optionDateRel.equals("02"))
					{
						if (cell.codes.equals(state.callSelection.codes))
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
							continue;
						}
					}
					else if (optionDateRel.equals("03"))
					{
						if (isSameCall)
						{
							if (callPo <= curOptionMonth)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
						else
						{
							if (curOptionMonth <= callPo)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
					}
					else if (optionDateRel.equals("04"))
					{
						if (isSameCall)
						{
							if (callPo >= curOptionMonth)
							{

								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
						else
						{
							if (curOptionMonth >= callPo)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
					}
					// 判断履约价的关系
					if (optionStrikePriceRel.equals("01"))
					{ // 同價
						// Strike rules: "01" same strike and "02" different; "03" needs leg 1's
						// strike strictly above leg 2's, and "04" strictly below.
						if (!isSamePriceCall)
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
						}
					}
					else if (optionStrikePriceRel.equals("02"))
					{ // 不同價
						if (isSamePriceCall)
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
						}
					}
					else if (optionStrikePriceRel.equals("03"))
					{ // 較高
						if (isSameCall)
						{
							if (isSamePriceCall || callPrice.compareTo(stDegree) < 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
						else
						{
							if (isSamePriceCall || stDegree.compareTo(callPrice) < 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
					}
					else if (optionStrikePriceRel.equals("04"))
					{ // 較低
						if (isSameCall)
						{
							if (isSamePriceCall || callPrice.compareTo(stDegree) > 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
						else
						{
							if (isSamePriceCall || stDegree.compareTo(callPrice) > 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
					}
				}
				else
				{
					// For the pick itself, the clicked side becomes 2 and the other 0, unless the
					// clicked side was already closed.
					if (isBuy)
					{
						if (cell.callCheck != 0)
						{
							cell.callCheck = 2;
							cell.putCheck = 0;
						}
					}
					else
					{
						if (cell.putCheck != 0)
						{
							cell.putCheck = 2;
							cell.callCheck = 0;
						}
					}
				}
			}
			for (OptionCell cell : oldrow.putCells)
			{
				if (cell.callCheck == 0 && cell.putCheck == 0)
					continue;

				// In the put column, the pick is skipped only when it is a put cell.
				if (state.callSelection.isCall || !isSamePriceCall || !(cell.codes.equals(state.callSelection.codes)))
				{

					if (isSameCall)
					{
						if (putBs.equals("01"))
							cell.putCheck = 0;
						else
							cell.callCheck = 0;
					}
					else
					{
						if (callBs.equals("01"))
							cell.putCheck = 0;
						else
							cell.callCheck = 0;
					}

					if (isSameCall)
					{
						if (state.callSelection.isCall)
						{
							if (putCp.equals("01"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
						else
						{
							if (putCp.equals("01"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
					}
					else
					{
						if (state.callSelection.isCall)
						{
							if (callCp.equals("01"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
						else
						{
							if (callCp.equals("01"))
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}

						}
					}
					int curOptionMonth = params.indexOfOption(cell.codes);
					if (optionDateRel.equals("01"))
					{
						if (!cell.codes.equals(state.callSelection.codes))
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
							continue;
						}
					}
					else if (optionDateRel.equals("02"))
					{
						if (cell.codes.equals(state.callSelection.codes))
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
							continue;
						}
					}
					else if (optionDateRel.equals("03"))
					{
						if (isSameCall)
						{
							if (callPo <= curOptionMonth)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
						else
						{
							if (curOptionMonth <= callPo)
							{

								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
					}
					else if (optionDateRel.equals("04"))
					{
						if (isSameCall)
						{
							if (callPo >= curOptionMonth)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
						else
						{
							if (curOptionMonth >= callPo)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
								continue;
							}
						}
					}
					// 判断履约价的关系
					if (optionStrikePriceRel.equals("01"))
					{ // 同價
						if (!isSamePriceCall)
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
						}
					}
					else if (optionStrikePriceRel.equals("02"))
					{ // 不同價
						if (isSamePriceCall)
						{
							cell.callCheck = 0;
							cell.putCheck = 0;
						}
					}
					else if (optionStrikePriceRel.equals("03"))
					{ // 較高
						if (isSameCall)
						{
							if (isSamePriceCall || callPrice.compareTo(stDegree) < 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
						else
						{
							if (isSamePriceCall || stDegree.compareTo(callPrice) < 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
					}
					else if (optionStrikePriceRel.equals("04"))
					{ // 較低
						if (isSameCall)
						{
							if (isSamePriceCall || callPrice.compareTo(stDegree) > 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
						else
						{
							if (isSamePriceCall || stDegree.compareTo(callPrice) > 0)
							{
								cell.callCheck = 0;
								cell.putCheck = 0;
							}
						}
					}
				}
				else
				{
					if (isBuy)
					{
						if (cell.callCheck != 0)
						{
							cell.callCheck = 2;
							cell.putCheck = 0;
						}
					}
					else
					{
						if (cell.putCheck != 0)
						{
							cell.putCheck = 2;
							cell.callCheck = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * 依交易策略限制可選的買賣權
	 */
	private void applyTacticFilter()
	{
		// Closes the buy or sell sides that the selected strategy's legs cannot use, judging only
		// from the buy/sell and call/put codes of its two legs.
		boolean hasBuy;
		boolean hasSell;
		hasBuy = (state.selectedStrategy.getBs1().equals("01") || state.selectedStrategy.getBs2().equals("01") ? true : false);
		hasSell = (state.selectedStrategy.getBs1().equals("02") || state.selectedStrategy.getBs2().equals("02") ? true : false);
		// 判断是否都是call or put
		boolean hasCall;
		boolean hasPut;
		hasCall = state.selectedStrategy.getCp1().equals("01") || state.selectedStrategy.getCp2().equals("01") ? true : false;
		hasPut = state.selectedStrategy.getCp1().equals("02") || state.selectedStrategy.getCp2().equals("02") ? true : false;
		for (PriceRow row : state.rows)
		{
			if (hasCall && hasPut)
			{// 有call也有put
				// A call-put strategy with one buy and one sell leg is decided by leg 1: a buy leg
				// 1 keeps call cells for buy and put cells for sell, and a sell leg 1 does the
				// reverse.
				if (hasBuy && hasSell)
				{
					if (state.selectedStrategy.getBs1().equals("01"))
					{
						for (OptionCell tempCell : row.callCells)
						{
							tempCell.putCheck = 0;
						}
						for (OptionCell tempCell : row.putCells)
						{
							tempCell.callCheck = 0;
						}
					}
					else if (state.selectedStrategy.getBs1().equals("02"))
					{
						for (OptionCell tempCell : row.callCells)
						{
							tempCell.callCheck = 0;
						}
						for (OptionCell tempCell : row.putCells)
						{
							tempCell.putCheck = 0;
						}
					}
				}
				else if (hasBuy)
				{
					// When every leg is a buy, sell is closed in both columns.
					for (OptionCell tempCell : row.callCells)
					{
						tempCell.putCheck = 0;
					}

					for (OptionCell tempCell : row.putCells)
					{
						tempCell.putCheck = 0;
					}
				}
				else if (hasSell)
				{
					// When every leg is a sell, buy is closed in both columns.
					for (OptionCell tempCell : row.callCells)
					{
						tempCell.callCheck = 0;
					}

					for (OptionCell tempCell : row.putCells)
					{
						tempCell.callCheck = 0;
					}
				}
			}
			else if ((hasCall))
			{// 只有call
				// A call-only strategy closes the put column; a mixed buy/sell strategy leaves
				// both sides of call cells open.
				for (OptionCell tempCell : row.putCells)
				{
					tempCell.callCheck = 0;
					tempCell.putCheck = 0;
				}
				if ((hasBuy && hasSell))
				{
					continue;
				}
				if (hasBuy)
				{
					for (OptionCell tempCell : row.callCells)
					{
						tempCell.putCheck = 0;
					}
				}
				else if (hasSell)
				{
					for (OptionCell tempCell : row.callCells)
					{
						tempCell.callCheck = 0;
					}
				}
			}
			else if (hasPut)
			{// 只有put
				// Put-only mirrors the call-only case.
				for (OptionCell tempCell : row.callCells)
				{
					tempCell.callCheck = 0;
					tempCell.putCheck = 0;
				}
				if ((hasBuy && hasSell))
				{
					continue;
				}
				if (hasBuy)
				{
					for (OptionCell tempCell : row.putCells)
					{
						tempCell.putCheck = 0;
					}
				}
				else if (hasSell)
				{
					for (OptionCell tempCell : row.putCells)
					{
						tempCell.callCheck = 0;
					}
				}
			}
		}

	}

	/**
	 * 買權賣權選擇狀態RESET
	 */
	private void refreshSelection()
	{
		// The order matters: the reset reopens every selectable cell, the filter then closes
		// sides, and only then are the views refreshed.
		clearSelections();
		applyTacticFilter();
		for (RadioRow row : this.callRows)
		{
			row.refreshChecks();
		}
		for (RadioRow row : this.putRows)
		{
			row.refreshChecks();
		}
	}

	/**
	 * 買權賣權選擇狀態RESET
	 */
	private void clearSelections()
	{
		// Selectable cells get 1 on both sides; non-selectable cells keep their states, and
		// refreshChecks disables them anyway.
		for (PriceRow row : this.state.rows)
		{
			for (OptionCell o : row.callCells)
			{
				if (o.selectable)
				{
					o.callCheck = 1;
					o.putCheck = 1;
				}
			}
			for (OptionCell o : row.putCells)
			{
				if (o.selectable)
				{
					o.callCheck = 1;
					o.putCheck = 1;
				}
			}
		}
		// Both picks are dropped, so callers disable OK, as the reset button and onTacticSelected
		// do.
		this.state.callSelection = null;
		this.state.putSelection = null;
	}

	/** 組成回傳給下單畫面的欄位 */
	private PopOptionFields buildOrder()
	{
		// Builds the fields from the picks: the first pick fills flagD (buy), the first text, the
		// second pair (price, label) and flagI (call).
		PopOptionFields payloadFields = new PopOptionFields();
		payloadFields.styleType = params.styleType;
		payloadFields.title = params.subTitle;
		if (state.callSelection != null)
		{
			payloadFields.flagD = state.callSelection.callCheck == 2;
			payloadFields.setFirstText(state.callSelection.codes);
			payloadFields.setSecondPair(state.callSelection.price, state.callSelection.label);
			payloadFields.flagI = state.callSelection.isCall;
			payloadFields.primaryText = "";
		}
		// The second leg is added only when params.styleType equals this popup's styleType and a
		// second pick exists; then primaryText comes from StrategyPanel.computeState and the legs
		// are reordered.
		if (payloadFields.styleType == styleType)
		{
			if (state.putSelection != null)
			{
				payloadFields.flagJ = (state.putSelection.callCheck == 2 ? true : false);
				payloadFields.setThirdText(state.putSelection.codes);
				payloadFields.setFourthPair(state.putSelection.price, state.putSelection.label);
				payloadFields.flagO = state.putSelection.isCall;
				payloadFields.primaryText = StrategyPanel.getInstance().computeState(payloadFields);
				payloadFields = normalizeOrder(payloadFields);
			}
		}
		return payloadFields;
	}

	/** 依買賣、買賣權、履約價及月份決定兩隻的先後，必要時交換 */
	private PopOptionFields normalizeOrder(PopOptionFields _field)
	{
		new PopOptionFields();
		// Reorders the two legs by calling swapPairs in the cases below, comparing firstA with
		// thirdA and secondA with fourthA.
		boolean firstBuy = _field.flagD;
		// 都為買
		if (firstBuy && _field.flagJ)
		{
			// Both buy, and likewise both sell: only when the firstA values match, a put leg
			// followed by a call leg is swapped.
			if (_field.firstA.equals(_field.thirdA))
			{
				if (_field.secondA.equals(_field.fourthA))
				{
					if ((!_field.flagI) && (_field.flagO))
					{
						_field.swapPairs();
					}
				}
				else if ((!_field.flagI) && (_field.flagO))
				{
					_field.swapPairs();
				}
			}
		}
		// 都為賣
		else if (!firstBuy && !_field.flagJ)
		{
			if (_field.firstA.equals(_field.thirdA))
			{
				if (_field.secondA.equals(_field.fourthA))
				{
					if ((!_field.flagI) && (_field.flagO))
					{
						_field.swapPairs();
					}
				}
				else if ((!_field.flagI) && (_field.flagO))
				{
					_field.swapPairs();
				}
			}
		}
		// 一買一賣
		else if ((!firstBuy && _field.flagJ) || (firstBuy && !_field.flagJ))
		{
			// One buy and one sell with equal firstA: equal secondA swaps put-then-call. Otherwise
			// two calls are swapped when the first secondA is lower, for example 100 then 105, and
			// two puts when it is higher.
			if (_field.firstA.equals(_field.thirdA))
			{
				if (_field.secondA.equals(_field.fourthA))
				{
					if ((!_field.flagI) && (_field.flagO))
					{
						_field.swapPairs();
					}
				}
				else
				{
					if ((_field.flagI) && (_field.flagO))
					{
						if (Double.parseDouble(_field.secondA) < Double.parseDouble(_field.fourthA))
						{
							_field.swapPairs();
						}
					}
					else if ((!_field.flagI) && (!_field.flagO) && Double.parseDouble(_field.secondA) > Double.parseDouble(_field.fourthA))
					{
						_field.swapPairs();
					}
				}
			}
			else if (_field.secondA.equals(_field.fourthA))
			{
				// With different firstA but equal secondA, two calls or two puts are swapped when
				// isDateOrderInvalid finds the first leg's number larger.
				if ((_field.flagI) && (_field.flagO) && isDateOrderInvalid(_field))
				{
					_field.swapPairs();
				}
				else if ((!_field.flagI) && (!_field.flagO) && isDateOrderInvalid(_field))
				{
					_field.swapPairs();
				}
			}
		}
		return _field;
	}

	/** 判斷哪一個日期是較晚日期 */
	private boolean isDateOrderInvalid(PopOptionFields f)
	{
		// 週選依週次推算到期日，其他以17日計
		int secondDay = 5;
		// Builds a comparable number per leg from its first six characters plus a two-digit day:
		// tagged legs use 7 times (week - 1) plus a base day, and other legs append 17.
		int firstDay;
		int date1;
		if (app.util.BaseFragment.hasWeekOrFridayTag(f.firstA))
		{
			String optionType = f.firstA.substring(6, 7);
			int optionWeek = Integer.parseInt(f.firstA.substring(7, 8));
			// firstDay is 3 unless the tag character is "F", in which case it is 5.
			if (optionType.equals("W") || !optionType.equals("F"))
			{
				firstDay = 3;
			}
			else
			{
				firstDay = 5;
			}
			// Week 1 with day 3 gives "03"; week 2 gives "10".
			int mon = 7 * (optionWeek - 1) + firstDay;
			String newStr = (mon < 10) ? "0" + mon : "" + mon;
			date1 = Integer.parseInt(f.firstA.substring(0, 6) + newStr);
		}
		else
		{
			// Appends the digits 17 to firstA, so firstA must be all digits and short enough for
			// the result to fit an int.
			date1 = Integer.parseInt(f.firstA + 17);
			firstDay = 3;
		}
		int date2;
		if (app.util.BaseFragment.hasWeekOrFridayTag(f.thirdA))
		{
			String optionType = f.thirdA.substring(6, 7);
			int optionWeek = Integer.parseInt(f.thirdA.substring(7, 8));
			// For the second leg, "W" uses 3, "F" keeps 5, and any other tag reuses firstDay.
			if (optionType.equals("W"))
			{
				secondDay = 3;
			}
			else if (!optionType.equals("F"))
			{
				secondDay = firstDay;
			}
			int mon = secondDay + 7 * (optionWeek - 1);
			String newStr = (mon < 10) ? "0" + mon : "" + mon;
			date2 = Integer.parseInt(f.thirdA.substring(0, 6) + newStr);
		}
		else
		{
			date2 = Integer.parseInt(f.thirdA + 17);
		}
		// True when the first leg's number is larger; equal numbers return false.
		if (date1 > date2)
		{
			return true;
		}
		return false;

	}

	/**
	 * Binds the title bar. With hideTitle it is hidden and its views stay unset. Otherwise it
	 * shows the values onTacticSelected stored in params, and tapping the type area opens the
	 * strategy dialog.
	 */
	private void initTacticsTitle()
	{

		this.tacticsTitle = ((LinearLayout) this.rootView.findViewById(ViewIds.layout_option_tactics_title));
		if (this.hideTitle)
		{
			this.tacticsTitle.setVisibility(View.GONE);
			return;
		}
		// select tactics layout controls
		this.stateIcon = ((ImageView) this.tacticsTitle.findViewById(ViewIds.iv_option_state));
		this.stateText = ((TextView) this.tacticsTitle.findViewById(ViewIds.tv_option_state));
		this.tacticIcon = ((ImageView) this.tacticsTitle.findViewById(ViewIds.iv_option_tactics_select));
		this.tacticText = ((TextView) this.tacticsTitle.findViewById(ViewIds.tv_option_tactics_select));
		// maxCount and rank hold drawable ids here, as onTacticSelected stores them.
		if (!TextUtils.isEmpty(this.params.prefix))
		{
			this.stateText.setText(this.params.prefix);
			this.stateIcon.setImageResource(this.params.maxCount);
			this.tacticText.setText(this.params.suffix);
			this.tacticIcon.setImageResource(this.params.rank);
		}
		((LinearLayout) this.rootView.findViewById(ViewIds.layout_option_type)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTacticDialog(v);
			}
		});
	}

	/**
	 * Used as the click listener of the dialog's cancel buttons; it only dismisses the dialog.
	 */
	@Override
	public void onClick(View paramView)
	{
		this.tacticDialog.dismiss();
	}

	/**
	 * Shows the popup centered with rectTop as the y offset; the focus and outside-touch flags
	 * change after it is shown, so update() is needed to apply them.
	 */
	public void showPopup(View parent)
	{
		this.popup.showAtLocation(parent, Gravity.CENTER, 0, rectTop);
		this.popup.setFocusable(true);
		this.popup.setOutsideTouchable(true);
		this.popup.update();

	}
}
