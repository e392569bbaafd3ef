/*
 * Draws one row of a warrant table as text cells at caller-given column positions and widths.
 * Callers supply the row's strings, per-column colors through productRow, the column layout and a
 * cell count. onDraw then draws cell i from contentValues[i + 1], colored by productRow.colors[i +
 * 1], inside the column box narrowed by the left and right padding. Column 0 is centered, column 6
 * is underlined and centered, and the other columns are right-aligned.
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

import com.drateto.variable.utility.DisplayUtil;
import app.dialog.PriceTextRenderer;
import warrant.WarrantRow;

public class StockWarrantTextView extends View{

	private Paint paint;
	private Context context;
	private final String tag = "CrossExchangeTextView";
	private final boolean disabledFlag = false;
	private WarrantRow productRow;
	private int productCount;
	private String [] contentValues;
	private int fontSize;
	private int columnHeight;
	private int [] columnWidth;
	private int [] columnPosition;
	private int leftPadding;
	private int rightPadding;
	private int gravity;

	public StockWarrantTextView(Context context, AttributeSet attrs){
		
		super(context, attrs);
		this.init(context, attrs);
	}
	
	/**
	 * The context must be an Activity, since it is cast to one for each dp-to-pixel conversion of
	 * the default sizes.
	 */
	private void init(Context context, AttributeSet argSet){

		//default 48dp
		this.columnHeight = DisplayUtil.dpToPx((Activity) context, 48);
		//default 18dp
		this.fontSize = DisplayUtil.dpToPx((Activity) context, 18);
		//default 5dp
		leftPadding =  DisplayUtil.dpToPx((Activity) context, 5);
		//default 5dp
		rightPadding = DisplayUtil.dpToPx((Activity) context, 5);
		//default right
		this.gravity = Gravity.RIGHT;
		this.paint = new Paint();
		this.productCount = 0;
		this.context = context;
	}
	
	public int getColumnHeight() {
		return columnHeight;
	}

	public int[] getColumnPosition() {
		return columnPosition;
	}

	public int[] getColumnWidth() {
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cell i reads index i + 1 of contentValues and colors, so both arrays need at least
		// productCount + 1 entries and entry 0 is never drawn; columnPosition and columnWidth are
		// read at index i.
		for (int i = 0; i < productCount; i++) {
			// For column 6 a missing color falls back to white and the text is underlined; reset()
			// afterwards clears the underline flag so it does not carry over to later columns.
			if(i == 6){
				try{
					this.paint.setColor(productRow.colors[i + 1]);
				}catch(Exception e){
					this.paint.setColor(Color.WHITE);
				}
				this.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
				this.paint.setAntiAlias(true);
				PriceTextRenderer.drawTextInRect(context,   leftPadding + columnPosition[i], 0, columnPosition[i] + columnWidth[i] - rightPadding, columnHeight, canvas, fontSize, paint, contentValues[i + 1], Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
				this.paint.reset();
			}else{

				// Gravity is set per column during each draw, so a value passed to setGravity is
				// replaced as soon as a row with cells is drawn.
				if(i == 0){
					this.gravity = Gravity.CENTER;
				}else{
					this.gravity = Gravity.RIGHT;
				}
				try{
					this.paint.setColor(this.productRow.colors[i + 1]);
					this.paint.setAntiAlias(true);
					PriceTextRenderer.drawTextInRect(context,   leftPadding + columnPosition[i], 0, columnPosition[i] + columnWidth[i] - rightPadding, columnHeight, canvas, fontSize, paint, contentValues[i + 1], gravity);
				}catch(Exception e){
					e.printStackTrace();
					this.paint.setColor(Color.YELLOW);
					this.paint.setAntiAlias(true);
					PriceTextRenderer.drawTextInRect(context,   leftPadding + columnPosition[i], 0, columnPosition[i] + columnWidth[i] - rightPadding, columnHeight, canvas, fontSize, paint, "-", gravity);
				}
			}
		}
	}

	/**
	 * This and the other setters only store the value; none of them requests a redraw.
	 */
	public void setColumnHeight(int columnHeight) {
		this.columnHeight = columnHeight;
	}

	public void setColumnPosition(int[] values) {
		this.columnPosition = values;
	}

	public void setColumnWidth(int[] values) {
		this.columnWidth = values;
	}

	public void setContentValues(String[] contentValues) {
		this.contentValues = contentValues;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setLeftPadding(int padding) {
		this.leftPadding = padding;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public void setProductRow(WarrantRow productRow) {
		this.productRow = productRow;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;

	}
	
	
}
