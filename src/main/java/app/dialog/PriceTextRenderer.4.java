package app.dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.ui.colors.ThemeColors;

import layout.TextMetrics;

/*
 * 報價欄位文字繪製工具
 */
public class PriceTextRenderer {

	public static int displayMode;
	private static Rect textBounds = new Rect();
	private static TextMetrics helper = new TextMetrics();
	private static Paint textPaint = new Paint();
	private static Paint backgroundPaint = new Paint();
	private static Paint badgePaint = new Paint();
	private static int cellPadding;
	private static int firstColumnWidth;
	private static int columnGap;
	private static int columnIndex;
	private static int denomWidth;
	private static int denomGap;
	private static BigDecimal parsedValue;

	// 為 true 時漲跌以絕對值顯示、不加正負號
	static boolean enabled = false;

	/**
	 * 依欄位代碼繪製報價格內的文字
	 * 
	 * @param context
	 *            Android Context
	 * @param localized
	 *            欄位代碼，為 null 時改以 drawTextInRect 繪製
	 * @param txts
	 *            各欄位的字串資料
	 * @param columnValues
	 *            欄位數值
	 * @param item
	 *            報價物件
	 * @param left
	 *            左邊界
	 * @param top
	 *            上邊界
	 * @param right
	 *            右邊界
	 * @param bottom
	 *            下邊界
	 * @param canvas
	 *            繪圖對象
	 * @param textSize
	 *            文字大小
	 * @param paint
	 *            指定的畫筆，為 null 時依欄位內容決定顏色
	 * @param textColor
	 *            預設文字顏色
	 */
	public static void drawCell(Context context, String localized, String[] txts, String columnValues, STKItem item, float left, float top, float right, float bottom, Canvas canvas, float textSize, int firstWidth, Paint paint, int textColor) {
		if (item == null) {
			return;
		}
		if (localized == null) {
			drawTextInRect(context, left, top, right, bottom, canvas, textSize, paint, columnValues, firstWidth);
			return;
		}
		float cellWidth = right - left;
		float cellHeight = bottom - top;

		cellPadding = (int) (context.getResources().getDisplayMetrics().density * 2.0F);
		textPaint.reset();
		backgroundPaint.reset();
		backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
		textPaint.setFlags(1);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		if (localized.equals("DATE")) {
			if (txts[0] == null || (CommonInfo.stockIndex == 0 && txts[0].equals("--"))) {
				txts[0] = "--" + ":" + "--" + ":" + "--";
			}
			if (paint == null) {
				textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				drawFittedText(canvas, txts[0].trim(), left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, txts[0].trim(), left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("BUY")) {
			String text;
			if ((CommonInfo.stockIndex == 0) && txts[1] != null && txts[1].equals("--")) {
				text = "";
			} else {
				text = StockItemHelper.applySpecialTag(item.specialTag, txts[1]);
			}
			if (item.type != null && item.type.equals("ZZ")) {
				text = "";
			}

			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && text != null && text.equals("--")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (text != null && !text.equals("0") && !text.equals("--")) {
					if (item.upPrice != null && item.upPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
					} else if (item.downPrice != null && item.downPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
					} else {
						textPaint.setColor(compareColor(item.yClose, text));
					}

					text = PriceFormatUtils.getSubscriptionPriceText(item, text);

					if (text.equals("")) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					}
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					text = PriceFormatUtils.formatByMarket(item.marketType, text);
				}

				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, paint, firstWidth);
				} else {
					String subscriptionText = PriceFormatUtils.getSubscriptionPriceText(item, text);
					if (subscriptionText.equals("")) {
						paint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					}

					drawFittedText(canvas, subscriptionText, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
				}
			}
		} else if (localized.equals("SELL")) {
			String text;
			if ((CommonInfo.stockIndex == 0) && txts[2] != null && txts[2].equals("--")) {
				text = "";
			} else {
				text = StockItemHelper.applySpecialTag(item.specialTag, txts[2]);
			}
			if (item.type != null && item.type.equals("ZZ")) {
				text = "";
			}

			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && text != null && text.equals("--")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (text != null && !text.equals("0") && !text.equals("--")) {
					if (item.upPrice != null && item.upPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
					} else if (item.downPrice != null && item.downPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
					} else {
						textPaint.setColor(compareColor(item.yClose, text));
					}

					text = PriceFormatUtils.getSubscriptionPriceText(item, text);
					if (text.equals("")) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					}
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
					text = PriceFormatUtils.formatByMarket(item.marketType, text);
				}

				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, paint, firstWidth);
				} else {
					String subscriptionText = PriceFormatUtils.getSubscriptionPriceText(item, text);
					if (subscriptionText.equals("")) {
						paint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					}
					drawFittedText(canvas, subscriptionText, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
				}
			}
		} else if (localized.equals("DEAL")) {
			String text;
			if ((CommonInfo.stockIndex == 0) && txts[3] != null && txts[3].equals("--")) {
				text = "";
			} else {
				text = StockItemHelper.applySpecialTag(item.specialTag, txts[3]);
			}
			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && text != null && text.equals("--")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (text != null && !text.equals("0") && !text.equals("--")) {
					if (item.upPrice != null && item.upPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
					} else if (item.downPrice != null && item.downPrice.equals(text)) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
					} else {
						textPaint.setColor(compareColor(item.yClose, text));
					}
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
				}
				
				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);

				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), item, left, top, cellWidth, cellHeight, textSize, paint, firstWidth);
				} else {
					drawFittedText(canvas, PriceFormatUtils.formatByMarket(item.marketType, text), left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
				}
			}
		} else if (localized.equals("STARTDAY") || localized.equals("ODD_STARTDAY") || localized.equals("ODD_STARTDAY_AFTER")) {
			String text = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			if (paint == null) {
				if (localized.equals("ODD_STARTDAY_AFTER")) {
					textPaint.setColor(0xFFFFB600);
				} else {
					String flag = txts[5];
					if (flag == null) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else if (flag.equals("0")) {
						textPaint.setColor(Color.GREEN);
					} else if (txts[5].equals("1")) {
						textPaint.setColor(Color.RED);
					} else {
						if ((CommonInfo.stockIndex == 0) && txts[5].equals("--")) {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.STATUS));
						}
					}
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		}  else if (localized.equals("")) {
			String text;
			if (columnValues != null
					&& (!columnValues.equals("--"))
					&& (!columnValues.equals("0"))
					&& (!columnValues.equals("0.0"))
					&& (item.marketType == null || !item.marketType.equals("06") || item.yClose == null
							|| !item.yClose.equals("0"))) {
				if ((item.yClose != null)) {	
					double priceDiff = Double.parseDouble(columnValues) - Double.parseDouble(item.yClose);
					if (0D == priceDiff) {
						if (enabled) {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
						}
						text = "";
					} else {
						textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, columnValues));
						backgroundPaint.setColor(Color.TRANSPARENT);
						NumberFormat nf = new DecimalFormat("#.#########");
						if (enabled) {
							text = PriceFormatUtils.formatByMarket(
									item.marketType, nf.format(Math.abs(priceDiff)));
						} else {
							text = (priceDiff > 0D ? "+" : "")
									+ PriceFormatUtils.formatByMarket(item.marketType,
											nf.format(priceDiff));
						}
					}

				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					text = "";
				}
			} else {
				textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				text = "";
			}

			if (paint == null) {
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight,
						backgroundPaint);
				if (AppConfigHelper.isMarketType10(context, item)) {

					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth); 

				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			} else {
				// 漲跌值一律使用依漲跌設定顏色的畫筆
				if (AppConfigHelper.isMarketType10(context, item)) {
					drawPrice(canvas, text, item, left, top, cellWidth, cellHeight, textSize, textPaint, firstWidth);
				} else {
					drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
				}
			}
		} else if (localized.equals("RANGE")) {
			String text;
			if (columnValues != null && !columnValues.equals("0") && !columnValues.equals("0.0") && !columnValues.equals("--")) {
				if ((item.marketType != null) && item.marketType.equals("06") && (item.yClose != null) && item.yClose.equals("0")) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					text = "";
				} else {
					double fYCloseP = Double.parseDouble(item.yClose);
					double delta = Double.parseDouble(columnValues) - fYCloseP;
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					
					double deltaRate = 0;
					if (delta < 0) {
						deltaRate = delta * -1;
						textPaint.setColor(Color.GREEN);
					} else if (delta > 0) {
						deltaRate = delta;
						textPaint.setColor(Color.RED);
					}
					
					deltaRate = deltaRate * 100d / fYCloseP;
					
					if ((deltaRate > 0) && (deltaRate < 100000)) {
						if (CommonInfo.stockIndex == 0) {
							text = String.format("", deltaRate) + "%";
						} else {
							text = (delta > 0 ? "+" : "") + String.format("", deltaRate) + "%";
						}
					} else {
						text = "";
					}
				}
			} else {
				textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				text = "";
			}

			if (paint == null) {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("VOLUME")) {
			String text = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			if (paint == null) {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("UP_STOCK_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[1].equals("0")) ? "" : txts[1]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[1].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("DN_STOCK_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[2].equals("0")) ? "" : txts[2]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[2].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("UP_STOP_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[3].equals("0")) ? "" : txts[3]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[3].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (CommonInfo.stockIndex == 0) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_UP));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("DN_STOP_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[4].equals("0")) ? "" : txts[4]);
			if (paint == null) { 
				if (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[4].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (CommonInfo.stockIndex == 0) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.LIMIT_DOWN));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("MID_STOCK_COUNT")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[5].equals("0")) ? "" : txts[5]);
			if (paint == null) { 
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[5].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
				}
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("TOTAL_DEAL_MONEY") || localized.equals("SIMPLE_TOTAL_DEAL_MONEY")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--") || txts[6].equals("0")) ? "" : (item.marketType == null || item.type == null ? txts[6] : (item.type.equals("ZZ") && (item.marketType.equals("07") || item.marketType.equals("08") || item.marketType.equals("09")) || item.marketType.equals("05") && (item.type.equals("02") || item.type.equals("03")) ? txts[4] : txts[6])));
			if (paint == null) {
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--") || txts[6].equals("0"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else if (CommonInfo.stockIndex == 0) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.AMOUNT));
				}
				drawFittedText(canvas, formatValue(context, text, item.marketType, item.type, item.unit), left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, formatValue(context, text, item.marketType, item.type, item.unit), left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("INDEX_PRICE")) {
			String text = (CommonInfo.stockIndex == 0 && (columnValues != null && columnValues.equals("--")) || txts.length <= 7 ? "" : txts[7]);
			if (paint == null) {
				String compare = txts.length > 7 ? text : "";
				if ((CommonInfo.stockIndex == 0) && (columnValues != null && columnValues.equals("--"))) {
					textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				} else {
					textPaint.setColor(PriceFormatUtils.getCompareColorByText(item.yClose, compare));
				}
				drawFittedText(canvas, PriceFormatUtils.formatByMarket(item.marketType,
						(txts.length > 7 ? text : "")), left, top, cellWidth, cellHeight,
						textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas,
						PriceFormatUtils.formatByMarket(item.marketType,
								(txts.length > 7 ? text : "")), left, top, cellWidth, cellHeight,
						textSize, firstWidth, paint);
			}
		} else if (localized.equals("SIMPLE_VOLUME")) {
			String text = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			if (paint == null) {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("COMBINE_VOLUME")) {
			if (columnValues == null)
				return;
			String firstString = formatValue(context, item.startDay, item.marketType, item.type, item.unit);
			String secondString = "" + formatValue(context, columnValues, item.marketType, item.type, item.unit) + ")";
			float fittedSize = fitTextSize(firstString + secondString, paint == null ? textPaint : paint, (int) cellWidth, (int) cellHeight, textSize);
			if (paint == null) {
				textPaint.setTextSize(fittedSize);
				textPaint.getTextBounds(firstString, 0, firstString.length(), textBounds);
				int width = textBounds.width();
				if (item.ioDishFlag.equals("0")) {
					if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
						textPaint.setColor(0xFF009900);
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
					}
				} else {
					if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
						textPaint.setColor(0xFF990000);
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
					}
				}
				
				drawFittedText(canvas, firstString, left, top, (float) width, cellHeight, fittedSize, firstWidth, textPaint);
				textPaint.setTextSize(fittedSize); // 恢復字級大小
				if (enabled) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else if (CommonInfo.stockIndex != 0) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.SECONDARY_TEXT));
				
				drawFittedText(canvas, secondString, left + width + 5f, top + 1f, cellWidth - width, cellHeight, fittedSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, firstString + secondString, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("COMBINE_ODD_VOLUME")) {
			if (columnValues == null)
				return;
			
			String firstString;
			if (txts != null && txts.length > 0) {
				firstString = formatValue(context, txts[0], item.marketType, item.type, item.unit);
			} else {
				firstString = formatValue(context, columnValues, item.marketType, item.type, item.unit);
			}
			String secondString = "" + formatValue(context, columnValues, item.marketType, item.type, item.unit) + ")";
			float fittedSize = fitTextSize(firstString + secondString, paint == null ? textPaint : paint, (int) cellWidth, (int) cellHeight, textSize);
			if (paint == null) {
				textPaint.setTextSize(fittedSize);
				textPaint.getTextBounds(firstString, 0, firstString.length(), textBounds);
				int width = textBounds.width();
				
				if (!TextUtils.isEmpty(item.oddIntraIoDishFlag)) {
					if (item.oddIntraIoDishFlag.equals("0")) {
						if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
							textPaint.setColor(0xFF009900);
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.DOWN));
						}
					} else {
						if (CommonInfo.stockIndex == 0 && !CommonInfo.showFlag) {
							textPaint.setColor(0xFF990000);
						} else {
							textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.UP));
						}
					}
				}
				
				drawFittedText(canvas, firstString, left, top, (float) width, cellHeight, fittedSize, firstWidth, textPaint);
				textPaint.setTextSize(fittedSize); // 恢復字級大小
				if (enabled) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else if (CommonInfo.stockIndex != 0) textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
				else textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.SECONDARY_TEXT));
				
				drawFittedText(canvas, secondString, left + width + 5f, top + 1f, cellWidth - width, cellHeight, fittedSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, firstString + secondString, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		} else if (localized.equals("SPREAD")) {
			String text;
			if (txts != null && txts.length >= 8) {
				if (CommonInfo.stockIndex == 0 && (txts[7] != null && txts[7].equals("--"))) {
					text = "";
				} else {
					text = StockItemHelper.applySpecialTag(item.specialTag, txts[7]);
				}
			} else {
				text = "";
			}
			if (paint == null) {
				if (text != null && !text.equals("0") && !text.equals("--")) {
					textPaint.setColor(compareColor("0", text));
				} else {
					if (CommonInfo.stockIndex == 3) {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.TEXT));
					} else {
						textPaint.setColor(SkinUtility.getSkinColor(ThemeColors.FLAT));
					}
					backgroundPaint.setColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));
				}

				float density = context.getResources().getDisplayMetrics().density;
				float rectLeft = left + density;
				float rectTop = top + density;
				float rectRight = left + cellWidth - density;
				float rectBottom = top + cellHeight - density;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, backgroundPaint);
				String formatted = PriceFormatUtils.formatByMarketWithZero(item.marketType, text, true);
				String intraSpread = (formatted.equals("0") ? "--" : (formatted.equals("--") || (formatted.startsWith("-")) || formatted.equals("0") ? formatted : "+" + formatted));
				drawFittedText(canvas, intraSpread, left, top, cellWidth, cellHeight, textSize, firstWidth, textPaint);
			} else {
				drawFittedText(canvas, text, left, top, cellWidth, cellHeight, textSize, firstWidth, paint);
			}
		}
	}

	public static String formatValue(Context context,
			String columnValue, String marketType, String type, String unit) {
		String result = columnValue;
		if (columnValue != null && !columnValue.equals("0")
				&& columnValue.length() != 0 && (!columnValue.equals("--"))) {
			try {
				if (type != null && type.equals("ZZ")) {
					result = PriceFormatUtils.formatAmount(context, marketType, columnValue);
				} else if (marketType != null && marketType.equals("06")) {
					String tmpResult = NumberUtil.scaleToDigits(
							columnValue,
							unit,
							Math.max(0, (unit.length() - 1)));
					result = PriceFormatUtils.formatAmount(context, marketType, tmpResult);
				} else {
					if (CommonInfo.stockIndex == 0) {
						result = PriceFormatUtils.formatAmount(context, marketType, columnValue);
					} else {
						result = PriceFormatUtils.formatAmount(context, marketType, columnValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = "--";
		}

		return result;
	}

	private static final int GREEN = 0xFF004200;

	private static final int RED = 0xFF580000;

	private static final int GRAY = 0xFF0B0E0F;

	public static int colorForComparison(float f1, float f2) {
		if (f1 > f2) {
			return GREEN; 
		} else if (f1 < f2) {
			return RED; 
		}
		return GRAY; 
	}

	public static int colorForStrings(String first, String second) {
		float f1 = 0, f2 = 0;
		try {
			f1 = Float.parseFloat(first);
		} catch (NumberFormatException e) {
		}
		try {
			f2 = Float.parseFloat(second);
		} catch (NumberFormatException e) {
		}
		return colorForComparison(f1, f2);
	}
	
	static class CellLayout {
		int bottomMargin, firstHeight;
		int leftMargin, rightMargin;
		Rect bounds;
		
		public CellLayout (Rect bounds) {
			this.bounds = bounds;
		}
	}
		
}
