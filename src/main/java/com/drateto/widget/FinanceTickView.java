/*
 * Draws one row of a tick (trade) list by splitting the view's width into equal columns, one per
 * column key. For each key, onDraw works out that cell's text, alignment and font size, then hands
 * the cell to PriceTextRenderer.drawLabelCellWithOption. The setters only store state, so
 * setColumnKey and setTickData must be called before the first draw. Any other fields the keys
 * read should also be set first: lastVolume, stkItem, the text sizes and the view flags.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;

public class FinanceTickView extends View {
	private final String TAG = "FinanceTickView";
	private long lastVolume;

	private boolean debugEnabled = false;
	private String[] columnKeys;// 記錄欲處理的資料欄位
	private String[] tickData;
	private int gravity; // 對齊方式

	private int startX, startY, endX, endY;// 矩型的座標
	private int padding = 10;// 文字與框的padding

	private String text;
	private int textColor = Color.WHITE; // 文字顏色
	private int columnGravity;
	private float textSize;
	private STKItem stkItem;
	private float dateTextSize;

	private boolean isTWIndexPoint;
	private boolean isNewStockDetail = false;
	private boolean isOddLotView = false;

	public FinanceTickView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (debugEnabled) {
			Log.d(TAG, "OnDraw");
		}

		final int columnsLength = columnKeys.length;// 有幾個欄位
		final int canvasWidth = getWidth();
		final int canvasHeight = getHeight();
		// Each column gets an equal share of the width, minus padding on both sides. For example,
		// a width of 300 with 3 keys gives 100 per column, so column 1 spans x = 110 to 190.
		final int widthPadding = canvasWidth / columnsLength;

		startY = 0;
		endY = canvasHeight;

		for (int i = 0; i < columnsLength; i++) {
			// Gravity and font size are reset for every column, so an override made for one key
			// does not carry into the next column. The text and the text colour are not reset, so
			// a key that sets neither passes on whatever text and colour were set last, by a
			// setter or by an earlier column.
			columnGravity = gravity;
			float fontSize = textSize;

			startX = widthPadding * i + padding;
			endX = widthPadding * (i + 1) - padding;

			if (columnKeys[i].equals("STARTDAY") || columnKeys[i].equals("ODD_STARTDAY") || columnKeys[i].equals("ODD_STARTDAY_AFTER")) {
				// When tickData[6] is "NO", the single-trade volume is the cumulative volume in
				// tickData[4] minus lastVolume. For example, 1500 - 1200 gives 300. If the result
				// is zero or less, such as 1500 - 1600, the cumulative 1500 is shown instead. A
				// non-numeric tickData[4] throws here, because the parse is not caught.
				if (tickData[6].equals("NO")) {
					// 以本筆累計量減去上一筆累計量作為單量
					long nowVolume = Long.parseLong(tickData[4]) - lastVolume;
					if (nowVolume <= 0L) {
						nowVolume = Long.parseLong(tickData[4]);
					}

					text = Long.toString(nowVolume);
				} else {
					text = tickData[6];
				}

			} else if (columnKeys[i].equals("VOLUME")) {
				text = tickData[4];
				// 文字設定為白色
				if (CommonInfo.stockIndex == 0 && !isOddLotView) {
					textColor = Color.WHITE;
				}

			} else if (columnKeys[i].equals("UPDN_PRICE") || columnKeys[i].equals("RANGE")) {
				// For index points, the change comes from tickData[7], or an empty string when the
				// array has eight or fewer entries.
				if (isTWIndexPoint) {
					String value = "";
					if (tickData.length > 7) {
						value = tickData[7];
					}
					text = PriceFormatUtils.formatByMarket(stkItem == null ? null : stkItem.marketType, value);
				} else if (stkItem != null && stkItem.specialTag != null && stkItem.specialTag.get("I_E3") != null && Double.parseDouble(stkItem.specialTag.get("I_E3").toString()) > 1) {
					String value = "";
					// 取 tickData[3] 乘上 I_E3
					if (tickData.length > 3) {
						try {
							value = String.valueOf(Double.parseDouble(tickData[3]) * Double.parseDouble(stkItem.specialTag.get("I_E3").toString()));
						} catch (Exception e) {
							value = tickData[3];
						}
					}
					text = PriceFormatUtils.formatByMarket(stkItem == null ? null : stkItem.marketType, value);
				} else {
					String value = "";
					if (tickData.length > 3) {
						value = tickData[3];
					}
					text = PriceFormatUtils.formatByMarket(stkItem == null ? null : stkItem.marketType, value);
				}

			} else if (columnKeys[i].equals("DATE")) {
				// Dates are left-aligned unless CommonInfo.stockIndex is 0 and neither the
				// new-detail nor the odd-lot layout is on; in that case they are centred. Dates
				// always use dateTextSize.
				if (CommonInfo.stockIndex != 0) {
					columnGravity = Gravity.LEFT;
				} else {
					if (isNewStockDetail || isOddLotView) {
						columnGravity = Gravity.LEFT;
					} else {
						columnGravity = Gravity.CENTER;
					}
				}
				fontSize = dateTextSize;

			} else if (columnKeys[i].equals("COMBINE_VOLUME") || columnKeys[i].equals("COMBINE_ODD_VOLUME")) {
				if (CommonInfo.stockIndex == 0) {
					columnGravity = Gravity.LEFT;
				}

			} else if (columnKeys[i].equals("SPREAD")) {
				columnGravity = Gravity.RIGHT;

			}
			if (debugEnabled) {
				Log.d(TAG, "ColumnKey=" + columnKeys[i]);
				Log.d(TAG, "StartX=" + startX);
				Log.d(TAG, "StartY=" + startY);
				Log.d(TAG, "EndX=" + endX);
				Log.d(TAG, "EndY=" + endY);
				Log.d(TAG, "text = " + text);
			}
			// 畫出欲顯示的文字
			PriceTextRenderer.drawLabelCellWithOption(getContext(), columnKeys[i], tickData, text, stkItem, startX, startY, endX, endY, canvas, fontSize, columnGravity, textColor, isNewStockDetail || isOddLotView);
		}

	}

	/**
	 * A single key is wrapped into a one-element array, so the row draws as one full-width column.
	 * A null key is ignored and the previous keys stay in place.
	 */
	public void setColumnKey(final String columnKey) {
		if (columnKey != null) {
			columnKeys = new String[1];
			columnKeys[0] = columnKey;
		}
	}

	public void setColumnKey(final String[] columnKeyString) {
		this.columnKeys = columnKeyString;
	}

	public void setDateTextSize(final float size) {
		dateTextSize = size;
	}

	public void setGravity(final int gravity) {
		this.gravity = gravity;
	}

	public void setIsNewStockDetail(final boolean isNewStockDetail) {
		this.isNewStockDetail = isNewStockDetail;
	}

	public void setIsOddLotView(final boolean isOddLotView) {
		this.isOddLotView = isOddLotView;
	}

	public void setIsTWIndexPoint(final boolean isTWIndexPoint) {
		this.isTWIndexPoint = isTWIndexPoint;
	}

	public void setLastVolume(final long lastVolume) {
		this.lastVolume = lastVolume;
	}

	public void setSTKItem(final STKItem stkItem) {
		this.stkItem = stkItem;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setTextColor(final int color) {
		textColor = color;
	}

	public void setTextSize(final float size) {
		textSize = size;
	}

	public void setTickData(final String[] tickData) {
		this.tickData = tickData;
	}
}
