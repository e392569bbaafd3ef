/*
 * Renders one quote row of the grid: a title strip with name and code, and a body with last price,
 * change arc, change and range texts, a status bar and a small intraday chart, plus overlays for
 * errors, delay and voice alerts. One constructor builds a header row of type 2 that only fills
 * the patent, swipe-hint and delay message texts. The other looks up every row view, converts
 * sizes from sp and applies margins and fixed colors. bind reads the StockItemData record each
 * time the row is shown, picks visibility, texts and colors from its error, market type, status
 * and up/down flag, and consumes one-shot push markers to play highlight animations. updateChart
 * refreshes only the chart, and clicks are forwarded to ItemListener with the last bound position.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.AnimIds;
import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DiagramSmallNCView;
import com.drateto.widget.GraphView;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import listholder.BaseHolder;
import model.ListItem;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.ui.colors.ThemeColors;

public class StockItemHolder extends BaseHolder implements View.OnLongClickListener {

	private View rootView;
	private View titleView, bodyView;
	private DratetoTextView nameText, codeText, priceText, changeText, rangeText, errorText;
	private GraphView changeGraph;
	private LinearLayout diagramLayout;
	private DiagramSmallNCView smallChart;
	private ImageView voiceIcon;
	private TextView delayMessage;
	private DratetoTextView delayText;
	private TextView patentText;
	private View underLine;
	private ItemListener listener;
	
	/**
	 * Pixel sizes are computed once in the item constructor and are not changed afterwards.
	 */
	private float nameTextSize, codeTextSize, hintTextSize, priceTextSize,
    	changeTextSize, rangeTextSize, errorTextSize, delayTextSize, graphRadius, lineWidth;

	private Activity activity;
	private int position;

	private LinearLayout statusLayout;
    private KBar kBar;
    private ImageView dayTradeIcon;
	/**
	 * One sp in pixels, raised to at least 1 so that the int cast never leaves the gaps between
	 * panels at zero width.
	 */
	private int margin = 0;

	/**
	 * These backgrounds apply whenever the up/down flag does not pick a shaded color. bind sets
	 * them again because a recycled row may still carry a shaded color.
	 */
	private final int normalBackground = 0xFF5B6164;
    private final int titleBackground = 0xFF292B2D;			// 標題背景色
    private final int bodyBackground = 0xFF111416;			// 內容背景色
	
	/**
	 * Bundle keyed by stock code, passed in by the creator. A key present for the bound code makes
	 * bind flash the delay text once and then remove that key.
	 */
	private Bundle pushBundle;

	// 標頭列：專利、滑動提示與延遲訊息
	public StockItemHolder(View itemView, Activity activity, int type, Boolean showDelayMessage) {
		super(itemView);
		// Only type 2 touches any view. For other types every field stays null, so bind returns
		// early for such a holder because codeText and nameText are null.
		if (type == 2) {
			itemView.findViewById(ViewIds.notification_patent_layout).setBackgroundColor(Color.TRANSPARENT);
			patentText = (TextView) itemView.findViewById(ViewIds.notification_patent_text);
			patentText.setText(AppConfigHelper.getMessages(activity).getProperty("PERSONAL_MESSAGE_PATENT_1", ""));
			// The sp value is turned into pixels and applied with COMPLEX_UNIT_PX.
			patentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 12));
			TextView hintMessage = (TextView) itemView.findViewById(ViewIds.hint_message);
			hintMessage.setText(AppConfigHelper.getMessages(activity).getProperty("SWIPE_HINT", ""));
			hintMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 12));
			delayMessage = (TextView) itemView.findViewById(ViewIds.delay_message);
			delayMessage.setBackgroundColor(Color.TRANSPARENT);
			delayMessage.setText(AppConfigHelper.getMessages(activity).getProperty("DELAY_MESSAGE", ""));
			delayMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPx(activity, 12));
			// showDelayMessage is unboxed here, so it must not be null.
			if (showDelayMessage) {
				delayMessage.setVisibility(View.VISIBLE);
			} else {
				delayMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a quote row. It caches every subview, applies margins and fixed colors, and creates
	 * one chart view that later binds only feed with data. Long clicks on the whole row go to
	 * onLongClick.
	 */
	public StockItemHolder(View itemView, Activity activity, ItemListener listener, Bundle pushBundle) {
		super(itemView);
		this.listener = listener;
		this.activity = activity;
		this.pushBundle = pushBundle;

		margin = (int) DisplayUtil.spToPx(activity, 1);
		if (margin < 1) margin = 1;
		nameTextSize = DisplayUtil.spToPx(activity, 17);
		codeTextSize = DisplayUtil.spToPx(activity, 13);
		hintTextSize = DisplayUtil.spToPx(activity, 12);
		priceTextSize = DisplayUtil.spToPx(activity, 32);
		changeTextSize = DisplayUtil.spToPx(activity, 17);
		rangeTextSize = DisplayUtil.spToPx(activity, 17);
		errorTextSize = DisplayUtil.spToPx(activity, 17);
		delayTextSize = DisplayUtil.spToPx(activity, 17);
		graphRadius = DisplayUtil.spToPx(activity, 5);
		lineWidth = DisplayUtil.spToPx(activity, 2);

		rootView = itemView;
		rootView.setOnLongClickListener(this);
		titleView = itemView.findViewById(ViewIds.item_finance_grid_title);
		nameText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_stock_name);
		codeText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_stock_code);
		statusLayout = (LinearLayout) itemView.findViewById(ViewIds.item_finance_grid_stock_status);
		priceText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_stock_price);
		changeGraph = (GraphView) itemView.findViewById(ViewIds.item_finance_grid_stock_change_status);
		changeText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_stock_change_price);
		rangeText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_stock_range);
		voiceIcon = (ImageView) itemView.findViewById(ViewIds.item_finance_grid_stock_voice);
		underLine = itemView.findViewById(ViewIds.item_finance_grid_under_line);
		bodyView = itemView.findViewById(ViewIds.item_finance_grid_body);
		diagramLayout = (LinearLayout) itemView.findViewById(ViewIds.diagram_layout);
        errorText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_error);
        delayText = (DratetoTextView) itemView.findViewById(ViewIds.item_finance_grid_delay);

        dayTradeIcon = (ImageView) itemView.findViewById(ViewIds.daytrade_icon);
        // The day-trade icon is forced to a 10sp square by writing both fields of its existing
        // layout params.
        dayTradeIcon.getLayoutParams().width = dayTradeIcon.getLayoutParams().height = (int) DisplayUtil.spToPx(activity, 10);

        kBar = (KBar) itemView.findViewById(ViewIds.view_kbar);

		// margin -- start
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
		// The title gets left and top gaps, the delay text top and right, the body left and
		// bottom, the error text wide side insets, and the chart top, right and bottom. The root
		// background set in bind shows through these gaps as thin lines between panels.
		params.setMargins(margin, margin, 0, 0);
		titleView.setLayoutParams(params);
		params = (ViewGroup.MarginLayoutParams) delayText.getLayoutParams();
		params.setMargins(0, margin, margin, 0);
		delayText.setLayoutParams(params);
		params = (ViewGroup.MarginLayoutParams) bodyView.getLayoutParams();
		params.setMargins(margin, 0, 0, margin);
		bodyView.setLayoutParams(params);
		params = (ViewGroup.MarginLayoutParams) errorText.getLayoutParams();
		params.setMargins(margin * 5, 0, margin * 5, margin);
		errorText.setLayoutParams(params);
		params = (ViewGroup.MarginLayoutParams) diagramLayout.getLayoutParams();
		params.setMargins(0, margin, margin, margin);
		diagramLayout.setLayoutParams(params);
		// margin -- end

		titleView.setBackgroundColor(titleBackground);
		bodyView.setBackgroundColor(bodyBackground);
		nameText.setTextColor(0xFFE1E1E1);
		nameText.setGravity(Gravity.LEFT);
		nameText.setTextSize(nameTextSize);
		codeText.setTextColor(0xFFA3AEB2);
		codeText.setTextSize(codeTextSize);

		priceText.setGravity(Gravity.CENTER);
		priceText.setTextSize(priceTextSize);
		changeText.setTextSize(changeTextSize);
		rangeText.setGravity(Gravity.LEFT);
		rangeText.setTextSize(rangeTextSize);
        errorText.setTextSize(errorTextSize);
		delayText.setTextSize(delayTextSize);
		changeGraph.setRadius(graphRadius);

        // The chart is created in code and added once. bind and updateChart only replace its item
        // and data.
        smallChart = new DiagramSmallNCView(activity);
		diagramLayout.addView(smallChart);

        // Texts come from the app message properties and fall back to the built-in Chinese strings
        // when a key is missing.
        errorText.setText(AppConfigHelper.getMessages(activity).getProperty("ERROR_ITEM", "無此商品或停止交易"));
        errorText.setTextColor(Color.RED);
        errorText.setGravity(Gravity.CENTER);
        delayText.setTextColor(0xFFFF6200);
        delayText.setText(AppConfigHelper.getMessages(activity).getProperty("DELAY_TEXT2", "延遲15分鐘"));
        errorText.setTextColor(Color.RED);
        errorText.setGravity(Gravity.CENTER);
	}

	/**
	 * Both callbacks receive the position stored by the last bind. A long click also hands over
	 * the voice icon view.
	 */
	public interface ItemListener {
		void onItemLongClick(int position, ImageView voice);

		void onItemClick(int position);
	}

	/**
	 * Fills the row from a StockItemData. flags and isFlagOpen only decide the voice icon. Nothing
	 * is drawn when the record is null. Both the error branch and the normal branch set the
	 * visibility of the quote views, so a recycled row does not keep them from its previous stock.
	 */
	public void bind(ListItem listItem, String flags, int position, boolean isFlagOpen) {
		this.position = position;
		StockItemData item = (StockItemData) listItem;
		STKItem data = item.item;
		
		if (data == null) return;

		if (codeText == null || nameText == null) return;

		codeText.setText(data.code);

		if (data.name != null) {
			// Market types 11, 12 and 13 show the code in the name slot even when a name exists,
			// and so does a record with no name.
			if (data.marketType != null && (data.marketType.equals("11") || data.marketType.equals("12") || data.marketType.equals("13")))
				nameText.setText(data.code);
			else
				nameText.setText(data.name);
		} else {
			nameText.setText(data.code);
		}

		// The chart is refreshed before the error check, so an errored item still passes its chart
		// data on.
		smallChart.setItem(data);
		smallChart.setSmallNCData(item.getChartData());
		smallChart.invalidate();
		// For a delayed item a running delay animation is left alone. The text is hidden only when
		// no animation is attached or the attached one has ended, and an ended one is cleared so a
		// later push can start a new one. Items that are not delayed hide the text and clear it at
		// once.
		if (CommonInfo.isDelayed(data)) {
			Animation anim = delayText.getAnimation();
			if (anim != null) {
				if (delayText.getAnimation().hasEnded()) {
					delayText.setVisibility(View.INVISIBLE);
					delayText.clearAnimation();
				}
			} else
				delayText.setVisibility(View.INVISIBLE);
		} else {
			delayText.setVisibility(View.INVISIBLE);
			delayText.clearAnimation();
		}

		// The record's error message replaces the whole quote. Price, change, range, status, K bar
		// and voice views are hidden, and the error text shows the message in place of the default
		// text set in the constructor.
		if (data.error != null) {
			nameText.setVisibility(View.INVISIBLE);		// 將商品名稱（中文）隱藏起來
			errorText.setVisibility(View.VISIBLE);
			rootView.setBackgroundColor(normalBackground);
			titleView.setBackgroundColor(titleBackground);
			bodyView.setBackgroundColor(bodyBackground);
			priceText.setVisibility(View.INVISIBLE);	// 現價
            changeText.setVisibility(View.INVISIBLE);
			changeGraph.setVisibility(View.INVISIBLE);
			rangeText.setVisibility(View.INVISIBLE);	// 漲幅
			voiceIcon.setVisibility(View.INVISIBLE);
			statusLayout.setVisibility(View.INVISIBLE);
            kBar.setVisibility(View.INVISIBLE);
			dayTradeIcon.setVisibility(View.INVISIBLE);
			errorText.setText(data.error);
		} else {
			nameText.setVisibility(View.VISIBLE);

			errorText.setVisibility(View.INVISIBLE);

        	statusLayout.setVisibility(View.VISIBLE);

			priceText.setVisibility(View.VISIBLE);
			changeText.setVisibility(View.VISIBLE);
			changeGraph.setVisibility(View.VISIBLE);
			rangeText.setVisibility(View.VISIBLE);

			// The name color starts light grey. Market types 05 and 04 switch it to theme colors,
			// and then classes or productStatus bits may override it.
			int color = 0xFFE1E1E1;

			String marketType = data.marketType;
			if (marketType != null) {
				if (marketType.equals("05")) {
                    color = SkinUtility.getSkinColor(ThemeColors.marketColor05);
                } else if (marketType.equals("04")) {
                    color = SkinUtility.getSkinColor(ThemeColors.marketColor04);
                }
			} else {
				color = 0xFFE1E1E1;
			}

			String productStatus = data.productStatus;
			// isHalf_Break stays true only when classes is non-null and not "0" (the status is
			// then not read), or when the status parses with bit 0x20 or 0x40 set. For the * and /
			// flags it keeps the plain title background.
			boolean isHalf_Break = true;

			String classes = data.classes;

			if (classes != null && !classes.equals("0")) {
                color = 0xFFFF0000;
            } else if (productStatus != null && productStatus.length() > 0) {
                try {
                    // For example, status "1056" is 0x420. Bit 0x20 is set, so the name turns red
                    // and isHalf_Break stays true. A non-numeric status falls into the catch and
                    // leaves the color unchanged.
                    long lProductStatus = Long.parseLong(productStatus);
                    if ((lProductStatus & 0x00000020) > 0 || (lProductStatus & 0x00000040) > 0) {
                        color = 0xFFFF0000;
                    } else {
                        if ((lProductStatus & 0x00000400) > 0) {
                            // Bit 0x400 without 0x20 or 0x40 turns the name yellow. With theme
                            // colors enabled it sets light grey instead, which overrides any
                            // market color chosen above.
                            if (CommonInfo.themeColorEnabled == false) {
                                color = 0xFFFFFF00;		// yellow
                            } else {
                                color = 0xFFE1E1E1;
                            }
                        }
                        isHalf_Break = false;
                    }
                } catch (Exception e) {
                    isHalf_Break = false;
                }
            } else {
                isHalf_Break = false;
            }

			nameText.setTextColor(color);
			rootView.setBackgroundColor(normalBackground);

            changeText.setSTKItem(data);
            changeText.setStkItemKey("UPDN_PRICE_LAND_GRID");

			// From here color is reused for the price, change and range texts. It no longer
			// affects the name, whose color is already set.
			String upDnFlag = data.upDnFlag;
			if (upDnFlag == null) {
				changeGraph.setVisibility(View.INVISIBLE);
				changeText.setText("--");
				rangeText.setText("--");

				titleView.setBackgroundColor(titleBackground);
				bodyView.setBackgroundColor(bodyBackground);
				color = 0xFFFFFFFF;
			} else if (upDnFlag.equals("+") || upDnFlag.equals("*")) {
				changeGraph.setVisibility(View.VISIBLE);
				changeGraph.setType(GraphView.TYPE_ARC);
				changeGraph.setDirection(GraphView.DIRECTION_ARC_1);
				changeText.setText(com.drateto.variable.utility.PriceFormatUtils.formatByMarket(data.marketType, data.upDnPrice));
                rangeText.setText(data.range);

				if (upDnFlag.equals("*")) {
					if (isHalf_Break) {
						titleView.setBackgroundColor(titleBackground);
					} else {
						titleView.setBackgroundColor(0xFFAF0000);
					}
					bodyView.setBackgroundColor(0xFF7B0000);
				} else {
					titleView.setBackgroundColor(titleBackground);
					bodyView.setBackgroundColor(bodyBackground);
				}
				color = 0xFFFF0000;
			} else if (upDnFlag.equals("-") || upDnFlag.equals("/")) {
				changeGraph.setType(GraphView.TYPE_ARC);
				changeGraph.setVisibility(View.VISIBLE);
				changeText.getVisibility();
				changeGraph.setDirection(GraphView.DIRECTION_ARC_2);
				changeText.setText(com.drateto.variable.utility.PriceFormatUtils.formatByMarket(data.marketType, data.upDnPrice));
                rangeText.setText(data.range);

				if (upDnFlag.equals("/")) {
					if (isHalf_Break) {
						titleView.setBackgroundColor(titleBackground);
					} else {
						titleView.setBackgroundColor(0xFF008400);
					}
					bodyView.setBackgroundColor(0xFF005900);
				} else {
					titleView.setBackgroundColor(titleBackground);
					bodyView.setBackgroundColor(bodyBackground);
				}
				color = 0xFF00FF00;
			} else if (upDnFlag.equals("=")) {
				changeGraph.setType(GraphView.TYPE_CIRCLE);
				changeGraph.setVisibility(View.VISIBLE);
				changeText.setText("--");
				rangeText.setText("--");

				titleView.setBackgroundColor(titleBackground);
				bodyView.setBackgroundColor(bodyBackground);
				color = 0xFFFFB600;
			} else {
				changeGraph.setVisibility(View.INVISIBLE);
				changeText.setText("--");
				rangeText.setText("--");

				titleView.setBackgroundColor(titleBackground);
				bodyView.setBackgroundColor(bodyBackground);
				color = 0xFFFFFFFF;
			}

			// The formatted deal counts as a trade unless it is null, "0", "--" or "-". With a
			// trade, * and / rows use white text on their shaded body and other flags use the flag
			// color. Without a trade, every quote text is white.
			String deal = com.drateto.variable.utility.PriceFormatUtils.formatByMarket(data.marketType, data.deal);
			if (deal != null && !deal.equals("0") && !deal.equals("--") && !deal.equals("-") && upDnFlag != null) {
				if (upDnFlag.equals("*") || upDnFlag.equals("/")) {
					priceText.setTextColor(0xFFFFFFFF);
					changeGraph.setColor(0xFFFFFFFF);
					changeText.setTextColor(0xFFFFFFFF);
					rangeText.setTextColor(0xFFFFFFFF);
				} else {
					priceText.setTextColor(color);
					changeGraph.setColor(color);
					changeText.setTextColor(color);
					rangeText.setTextColor(color);
				}
			} else {
				priceText.setTextColor(0xFFFFFFFF);
				changeGraph.setColor(0xFFFFFFFF);
				changeText.setTextColor(0xFFFFFFFF);
				rangeText.setTextColor(0xFFFFFFFF);
			}

			// 最新成交價
			if (deal == null || deal.equals("0") || deal.equals("--") || deal.equals("-")) {
				// Only a real price links priceText to the record under the DEAL_LAND_GRID key.
				priceText.setText("--");
			} else {
                priceText.setText(deal);

                priceText.setSTKItem(data);
                priceText.setStkItemKey("DEAL_LAND_GRID");
            }

			// The voice icon is hidden here and decided again below. The status layout, K bar and
			// day-trade icon are set by StockStatusStyler.
			voiceIcon.setVisibility(View.INVISIBLE);
			StockStatusStyler.updateKBar(activity, data, statusLayout, kBar, dayTradeIcon);
		}

		if (CommonInfo.voiceAlertEnabled == true) {		// 有開 [語音] 才顯示
			if (isFlagOpen == true) {
                // The icon shows only when voice alerts are enabled globally, the caller passes
                // isFlagOpen, and FlagStore reports this code enabled under flags. Its image then
                // follows the global voiceOn switch.
                if (FlagStore.isEnabled(activity, flags, data.code)) {
                    voiceIcon.setVisibility(View.VISIBLE);
                    voiceIcon.setImageResource((CommonInfo.voiceOn == true) ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                } else {
                    voiceIcon.setVisibility(View.INVISIBLE);
                }
			} else {
				voiceIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			voiceIcon.setVisibility(View.INVISIBLE);
		}

        nameText.invalidate();
		codeText.invalidate();
		priceText.invalidate();
		changeText.invalidate();
		rangeText.invalidate();
		changeGraph.invalidate();
        errorText.invalidate();

        // The underline starts hidden on every bind. A DEAL entry in the record's pushFlag is
        // removed here, so its fade plays once per push and not on each rebind.
        underLine.setVisibility(View.INVISIBLE);
        if (data.pushFlag != null) {
            boolean hasDealPush = data.pushFlag.containsKey("DEAL");
            if (hasDealPush) {
                data.pushFlag.remove("DEAL");
                StockAppUtils.hideViewWithAnimation(activity, underLine, AnimIds.push_fade_in_out);
            }
        }

        // Quote-change pushes follow the same one-shot rule. Any earlier animation is cleared
        // first so the fade restarts, and the code is removed from pushBundle.
        if (pushBundle != null) {
			boolean hasQuoteChangePush = pushBundle.containsKey(data.code);
			if (hasQuoteChangePush) {
				this.pushBundle.remove(data.code);
				delayText.clearAnimation();
				StockAppUtils.setViewAnimation(activity, delayText, AnimIds.push_fade_in_out_v2);
			}
		}
	}

	/**
	 * Refreshes only the chart for chart updates and leaves texts, colors and visibility as the
	 * last bind set them.
	 */
	public void updateChart(ListItem listItem) {
		StockItemData item = (StockItemData) listItem;
		STKItem data = item.item;
		
		smallChart.setItem(data);
		smallChart.setSmallNCData(item.getChartData());
		smallChart.invalidate();
	}

	@Override
	public void onClick(View v) {
		// position is the value stored by the last bind, or 0 before any bind.
		if (listener != null) listener.onItemClick(position);
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) listener.onItemLongClick(position, voiceIcon);
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}
}
