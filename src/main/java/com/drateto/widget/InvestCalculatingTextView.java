/*
 * Draws a row of calculator columns for the investment calculator. Each column has a fixed width
 * and shows one entry of contentValues, coloured according to its column key. The flag selects
 * which set of keys maps to ProductRowStyle colours: 0 uses one set, and any other value uses the
 * other. Before drawing, setColumnKey, setContentValues and setProductRow must be supplied.
 * productCount must not exceed either array's length.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.dialog.PriceTextRenderer;
import com.drateto.variable.object.ProductRowStyle;
import com.drateto.variable.utility.DisplayUtil;

public class InvestCalculatingTextView extends View {
	private final String TAG = "InvestCalculatingTextView";
	private final boolean debugEnabled = false;

	private String[] columnKey;// 對應contentValues Array的標籤值
	private String[] contentValues;// 內容值
	private Paint paint;// 畫筆

	private ProductRowStyle productRow;
	private Context context;

	private int columnWidth;// 每欄的寬度
	private int columnHeight;// 每欄的高度
	private int fontSize;// 文字大小
	private int gravity; // 對齊方式
	private int leftPadding; // 左邊與欄位的padding
	private int rightPadding; // 右邊與欄位的padding
	private int productCount; // 計算機欄位
	private int flag; // 0,損益試算;1,平均價計算

	public InvestCalculatingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(final Context context, final AttributeSet attrs) {
		// The context is cast to Activity for the screen-size and dp conversions, so this view can
		// only be built from an Activity context. Each column defaults to a quarter of the screen
		// width.
		columnWidth = (int) (DisplayUtil.getScreenWidth((Activity) context) / 4f);
		columnHeight = DisplayUtil.dpToPx((Activity) context, 48);
		fontSize = DisplayUtil.dpToPx((Activity) context, 18);
		leftPadding = DisplayUtil.dpToPx((Activity) context, 5);
		rightPadding = DisplayUtil.dpToPx((Activity) context, 5);
		gravity = Gravity.RIGHT;
		paint = new Paint();
		productCount = 0;
		this.context = context;
		flag = 0;
	}

	public int getColumnHeight() {
		return columnHeight;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getGravity() {
		return gravity;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// With productCount at its initial 0, nothing is drawn.
		for (int i = 0; i < productCount; i++) {

			// The paint is reset for each column so that a previous column's colour or settings
			// never leak into the next.
			paint.reset();
			paint.setAntiAlias(true);

			if (flag == 0) {
				// 選的顏色
				if (columnKey[i].equals("TYPE")) {
					paint.setColor(productRow.typeColor);
				} else if (columnKey[i].equals("COUNT")) {
					paint.setColor(productRow.countColor);
				} else if (columnKey[i].equals("DEAL_PRICE")) {
					paint.setColor(productRow.dealPriceColor);
				} else if (columnKey[i].equals("DEAL_AVG")) {
					paint.setColor(productRow.dealAvgColor);
				} else if (columnKey[i].equals("COST")) {
					paint.setColor(productRow.costColor);
				} else if (columnKey[i].equals("PROFIT")) {
					paint.setColor(productRow.profitColor);
				} else if (columnKey[i].equals("PROFIT_RATE")) {
					paint.setColor(productRow.profitRateColor);
				} else {
					paint.setColor(Color.WHITE);
				}
			} else {
				// 選的顏色
				if (columnKey[i].equals("ORI_TYPE")) {
					paint.setColor(productRow.typeColor);
				} else if (columnKey[i].equals("COUNT")) {
					paint.setColor(productRow.countColor);
				} else if (columnKey[i].equals("BUY_PRICE")) {
					paint.setColor(productRow.buyPriceColor);
				} else if (columnKey[i].equals("SELL_PRICE")) {
					paint.setColor(productRow.sellPriceColor);
				} else if (columnKey[i].equals("PROFIT")) {
					paint.setColor(productRow.profitColor);
				} else if (columnKey[i].equals("PROFIT_RATE")) {
					paint.setColor(productRow.profitRateColor);
				} else {
					paint.setColor(Color.WHITE);
				}
			}

			// Column i spans from columnWidth × i + leftPadding to columnWidth × (i + 1) -
			// rightPadding. For example, with a width of 270 and padding of 14, column 1 spans x =
			// 284 to 526.
			PriceTextRenderer.drawTextInRect(context, columnWidth * i + leftPadding, // 起始X點
					0, // 起始Y點
					columnWidth * (i + 1) - rightPadding, // 結束X點
					columnHeight, // 結束Y點
					canvas, // 畫布
					fontSize, // 文字大小
					paint, // 畫筆
					contentValues[i], // 文字
					gravity // 對齊方式
			);
		}
	}

	public void setColumnHeight(final int height) {
		columnHeight = height;
	}

	public void setColumnKey(final String[] columnKey) {
		this.columnKey = columnKey;
	}

	public void setColumnWidth(final int width) {
		columnWidth = width;
	}

	public void setContentValues(final String[] values) {
		contentValues = values;
	}

	public void setFlag(final int flag) {
		this.flag = flag;
	}

	public void setFontSize(final int size) {
		fontSize = size;
	}

	public void setGravity(final int gravity) {
		this.gravity = gravity;
	}

	public void setLeftPadding(final int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setProductCount(final int count) {
		productCount = count;
	}

	public void setProductRow(final ProductRowStyle productRow) {
		this.productRow = productRow;
	}

	public void setRightPadding(final int rightPadding) {
		this.rightPadding = rightPadding;
	}

}
