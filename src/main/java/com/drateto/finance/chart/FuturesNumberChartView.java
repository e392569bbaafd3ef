/*
 * Renders a price as a custom View: a whole number followed by a stacked fraction, with the
 * numerator above a bar and the denominator below it. Text comes from XML attributes or from
 * setText. setText's parser splits forms such as 2600@1|2 into three ChartTextItem runs keyed 0, 1
 * and 2, and records the decimal value for getRealText. onMeasure first sizes each run, then
 * derives the view size from their widths and heights. onDraw draws the whole number at a
 * gravity-based offset and places the fraction to its right. Fraction runs hide when blank or
 * numerically zero, and invalidate does nothing until the first draw.
 */
package com.drateto.finance.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Draws a number followed by a fraction (numerator above a line, denominator below it).
 * */ 
public class FuturesNumberChartView extends View {
	
	/**
	 * Keys 0, 1 and 2 hold the whole number, the denominator and the numerator. Most methods cast
	 * the values to ChartTextItem and expect all three keys to be present.
	 */
	private Map<Integer, ChartElement> items = new HashMap<Integer, ChartElement>();
	/**
	 * Set on the first onDraw. Until then invalidate is a no-op and setTypeface skips relayout.
	 */
	private boolean laidOut = false;
	
	private String text;
	private String unFormatText;
	
	/**
	 * Raw android:typeface value, -1 when the attribute is absent. Like textStyle, it is reapplied
	 * to every item by setChildViewPaintFormat.
	 */
	private int typeface;
	
	private int textStyle;
	
	private float textSize;
	
	private int textColor = Color.BLACK;
	
    /**
     * Set by parseValues; getRealText() returns the value from this instance's last parse.
     */
    private String realText;
	/** The gravity to apply with the View.  */
	private int gravity = Gravity.TOP | Gravity.LEFT;
	
	/**
	 * Static, so every instance shares one Paint for the fraction bar. onDraw resets its colour
	 * before each use.
	 */
	private static Paint linePaint;
	
	private static TextPaint boldTextPaint;
	
	/**
	 * Position where drawElement last drew the whole number, the left edge and the baseline.
	 * onDraw places the fraction relative to it.
	 */
	private float itemX,itemY;
	
	/**
	 * Width of the fraction bar: the wider fraction part plus 4 px. Both onDraw and
	 * getMinimumLayoutWidth overwrite it.
	 */
	private int separatorWidth;
    
	static {
		Paint textpaint = new Paint();
		textpaint.setAntiAlias(true);
		textpaint.measureText("H");
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(1);
		
		boldTextPaint = new TextPaint();
		boldTextPaint.setAntiAlias(true);
		boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	/**
	 * One text run of the view with its own paint, padding and measured size. Index 0 keeps the
	 * full text size, while other indices shrink theirs in setTextSize.
	 */
	private class ChartTextItem implements ChartElement {

		private TextPaint paint;
		
		private Rect bounds;
		
		private boolean visible;
		
		private int measuredWidth;
		
		private int measuredHeight;
		
		private String text;
		
		private int paddingTop;
		private int paddingBottom;
		private int paddingLeft;
		private int paddingRight;
		
		private int cachedWidth, cachedHeight;

		private int index;
		
		private boolean drawn;
		
		/**
		 * The getTextPaint call creates paint and bounds now, so setSize and setText can use those
		 * fields directly.
		 */
		public ChartTextItem(int index) {
			
			this.index = index;
			visible = true;
			measuredWidth = 0;
			measuredHeight = 0;
			text = "";
			paddingTop = 0;
			paddingBottom = 0;
			paddingLeft = 0;
			paddingRight = 0;
			cachedWidth = -1;
			cachedHeight = -1;
			drawn = false;
			getTextPaint();
		}

		@Override
		public int getHeight() {
			return measuredWidth;
		}

		@Override
		public float getXPosition() {
			// Returns the drawn width of the text as the sum of per-character advances, or 0 when
			// the run is hidden or blank.
			float w = 0;
			if(visible && text !=  null && !text.trim().equals("")) {
				int wordcount = text.length();
				float[] widths = new float[wordcount];
				getTextPaint().getTextWidths(text, widths);
				for(int i=0; i< wordcount; i++) {
						w += widths[i]; 
				}
			}
			return w;
		}

		@Override
		public float getYPosition() {
			// Returns one line's height, descent minus the negative ascent, or 0 when the run is
			// hidden or blank.
			float yPos = 0;
			if(visible && text !=  null && !text.trim().equals("")) {
				yPos = getTextPaint().descent() - getTextPaint().ascent();
			}
			return yPos;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		@Override
		public void draw(Canvas canvas, float x, float y) {
			getTextPaint();
			
			if(visible && text != null) {
				canvas.drawText(text, x, y, paint);
				drawn = true;
			}
		}

		@Override
		public final TextPaint getTextPaint() {
			if (paint == null) {
				paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				paint.setTypeface(Typeface.DEFAULT);
				paint.setAntiAlias(true);
				bounds = new Rect();
			}
			return paint;
		}

		@Override
		public void setSize(int width, int height) {
			// width and height are MeasureSpecs from onMeasure. Under AT_MOST the natural size is
			// capped at the spec size, and any other mode keeps the natural size. For example,
			// text 80 px wide under AT_MOST 60 measures 60.
			final int widthMode = MeasureSpec.getMode(width);
			final int heightMode = MeasureSpec.getMode(height);
			final int widthSize = MeasureSpec.getSize(width);
			final int heightSize = MeasureSpec.getSize(height);
			
			if(visible && text != null && !text.trim().equals("")) {
				measuredWidth = (int) paint.measureText(this.text) + paddingLeft + paddingRight;
		
				if (widthMode == MeasureSpec.AT_MOST) {
					measuredWidth = Math.min(widthSize, measuredWidth);
				}
				measuredHeight = (int) (this.getYPosition() + paddingTop + paddingBottom);
		
				if (heightMode == MeasureSpec.AT_MOST) {
					measuredHeight = Math.min(heightSize, measuredHeight);
				}
			} else {
				measuredWidth = paddingLeft + paddingRight;
				measuredHeight = paddingTop + paddingBottom; 
			}
		}

		@Override
		public int getTextColor() {
			return this.paddingLeft;
		}

		@Override
		public String getValue() {
			return this.text;
		}

		public int getMeasuredHeight() {
			return this.measuredHeight;
		}

		public String getText() {
			return this.text;
		}

		public void setText(String text) {
			this.text = text;
					
			if(this.text != null) {
				// A bare "0" becomes empty and a signed zero such as "-0" keeps only its sign, so
				// a zero value draws nothing. getValue returns this normalized text.
				if(text.equals("0")) {
					this.text = "";
				} else if(this.text.length() == 2 && (this.text.charAt(0) == '+' || this.text.charAt(0) == '-') && this.text.charAt(1) == '0') {
					this.text = this.text.substring(0, 1);
				}
				getTextPaint().getTextBounds(this.text, 0, this.text.length(), bounds);
			}
		}

		/**
		 * Fraction parts use half the height of bounds. Those are the bounds of the text at the
		 * new size, or of "Wg" at the new size when the text is blank. Integer division applies, so
		 * 25 px bounds give 12 px.
		 */
		public void setTextSize(float textSize) {
			if(index == 0) {
				getTextPaint().setTextSize(textSize);
			} else {
				getTextPaint().setTextSize(textSize);
				if(text == null || text.trim().equals("")) {
					getTextPaint().getTextBounds("Wg", 0, 2 , bounds);
				} else {
					getTextPaint().getTextBounds(text, 0, text.length(), bounds);
				}
				float xscale = (bounds.bottom - bounds.top) / 2;
				getTextPaint().setTextSize(xscale);
			}
		}
		
		@Override
		public String toString() {
			return this.text;
		}
	}
	
	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 *    
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
	 */
	public FuturesNumberChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style. This
	 * constructor allows subclasses to use their own base style when they are
	 * inflating.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle The default style to apply to this view.
	 * @see android.view.View#View(android.content.Context, AttributeSet, int defStyle)
	 */
	public FuturesNumberChartView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);

		// Absent string attributes come back null, and the finally block recycles the array even
		// if a read throws.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableResIds.FuturesNumberChartView, 0 , 0);
		
		String numberChart = "";
		String denominatorChart = "";
		String numeratorChart = "";
		
		String vattext = "";
		
		int gav = -1;
		
		try {
			numberChart = a.getString(StyleableResIds.FuturesNumberChartView_numberChart);
			denominatorChart = a.getString(StyleableResIds.FuturesNumberChartView_denominatorChart);
			numeratorChart = a.getString(StyleableResIds.FuturesNumberChartView_numeratorChart);
			
			typeface = a.getInt(StyleableResIds.FuturesNumberChartView_android_typeface, -1);
			textStyle = a.getInt(StyleableResIds.FuturesNumberChartView_android_textStyle, -1);
			// 14 is the pixel size used when android:textSize is absent.
			textSize = a.getDimensionPixelSize(StyleableResIds.FuturesNumberChartView_android_textSize, 14);
			textColor = a.getInt(StyleableResIds.FuturesNumberChartView_android_textColor, Color.BLACK);
			gav = a.getInt(StyleableResIds.FuturesNumberChartView_android_gravity, Gravity.TOP | Gravity.LEFT);
			
			vattext = a.getString(StyleableResIds.FuturesNumberChartView_android_text);
			
		} finally {
	    	a.recycle();
		}
		
		// Gravity is set first, then setValues creates the three items from the separate
		// attributes.
		setGravity(gav);
		
		setValues(numberChart, denominatorChart, numeratorChart);
		
		// A non-blank android:text is parsed and replaces the three separate attribute values.
		if(vattext != null && !vattext.trim().equals(""))
			setText(vattext);
		
		// Runs last because applying colour, size and typeface iterates the items created above.
		applyPaint();
	}
	
	/**
	 * Recreates the shared bar paint if it is null, then pushes the stored colour, size and
	 * typeface to every item.
	 */
	private final void applyPaint() {
		if(linePaint == null) {
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			linePaint.setStrokeWidth(1);
		}
		
		setTextColor(textColor);
		
		setChildViewPaintFormat(textSize);
	}
	
	/**
	 * Returns {whole, denominator, numerator}, matching item keys 0, 1 and 2, and sets realText as
	 * a side effect. Null input gives three empty strings and a null realText.
	 */
	private String[] parseValues(String value) {
		String[] returnVal = new String[3];
		
		BigDecimal valued = null,valuen = null,valuedd = null;
		if(value != null) {
			String decimalValue = "";
			String numeratorVal = "";
			String denominatorVal = "";
			
			if(value.contains("@")) {
				//## Example : 2600@1|2
				String[] valueStrs = value.split("\\@");
				if(valueStrs != null && valueStrs.length > 0) {
					decimalValue = valueStrs[0];
					
					if(valueStrs.length > 1) {
				
						if(valueStrs[1] != null && !valueStrs[1].trim().equals("")) {
							if(valueStrs[1].contains("|")) {
								String[] fractions = valueStrs[1].split("\\|");
								numeratorVal = fractions[0];
								denominatorVal = fractions[1];
							}
						}
					}
				}
				// decimalValue is parsed first, so a non-numeric whole part ends in the
				// NumberFormatException branch with realText "--". So does a fraction part without
				// "|", which leaves numerator and denominator empty.
				try {
					valued = new BigDecimal(decimalValue);
					valuedd = new BigDecimal(denominatorVal);
					valuen = new BigDecimal(numeratorVal);
				
					// Exact division works for terminating quotients: 2600@1|2 gives 2600 + 0.5 =
					// 2600.5. 1@1|3 throws, and the catch rounds the fraction to 10 places, giving
					// 1.3333333333.
					BigDecimal fraction = valuen.divide(valuedd);
					realText = valued.add(fraction).toString();
				} catch(ArithmeticException ex) { 
					// non-terminating decimal expansion: round to 10 places
					BigDecimal fraction = valuen.divide(valuedd, 10, RoundingMode.HALF_UP);
					realText = valued.add(fraction).toString();
				} catch(NumberFormatException ex) {
					realText = "--";
				}
				
			} else if(value.contains("|")) {
				//## Example : 213|8
				String[] valueStrs = value.split("\\|");
				if(valueStrs.length == 2) {
					numeratorVal = valueStrs[0];
					denominatorVal = valueStrs[1];
				}
				
				
				valuedd = new BigDecimal(denominatorVal);
				valuen = new BigDecimal(numeratorVal);
				
				try {
					BigDecimal fraction = valuen.divide(valuedd);
					realText = fraction.toString();
				} catch(ArithmeticException ex) {
					// non-terminating decimal expansion: round to 10 places
					BigDecimal fraction = valuen.divide(valuedd, 10, RoundingMode.HALF_UP);
					realText = fraction.toString();
				}

			} else {
				// Any other text, such as 2600, draws as a single run with empty fraction parts,
				// and realText is the text unchanged.
				realText = value;
				decimalValue = value;
			}
			
			returnVal[0] = decimalValue;
			returnVal[1] = denominatorVal;
			returnVal[2] = numeratorVal;
		} else {
			realText = null;
			returnVal[0] = "";
			returnVal[1] = "";
			returnVal[2] = "";
		}
		return returnVal;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#invalidate()
	 */
	@Override
	public void invalidate() {
		// Calls made before the first draw, including those from the constructor, do not schedule
		// a redraw.
		if (laidOut) {
			super.invalidate();
		}
	}
    
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		
		if(!laidOut)
			laidOut = true;
		
		ChartTextItem item1, item2, item3;
		
		// item2 is the denominator and item3 the numerator. drawElement must run first because it
		// sets itemX and itemY.
		item1 = (ChartTextItem) items.get(0);
		item2 = (ChartTextItem) items.get(1);
		item3 = (ChartTextItem) items.get(2);
		
		ChartElement topItem = items.get(0);
		
		drawElement(canvas, topItem);
		
		if(item2.isVisible() && item3.isVisible()) {
		    // draw the fraction: denominator below the line, numerator above it
            int w1 = (int) item1.getXPosition();
            float w2 = item2.getXPosition();
            float w3 = item3.getXPosition();
            
		    // The fraction starts right after the whole number, plus 1 px for a visible whole
		    // number. getComponentWidth counts the same 1 px.
		    int x = (int) (itemX + w1);
            if(item1.isVisible())
            	x++;

            int offsetAvailable = getExtendedPaddingTop();
            int offsetRequired = getComponentHeight();
            int topPadding = getPaddingTop();
            int bottomPadding = getPaddingBottom();

		    // Worked example: a denominator 10 px wide and a numerator 16 px wide give a bar of 20
		    // px.
		    separatorWidth = (int) (Math.max(w2, w3) + 4);

		    // The denominator baseline sits below the whole number's baseline by the smaller
		    // paint's descent.
		    int wordYPosition = (int)(itemY + item2.paint.descent());
		
		    // Centres each part over the bar. In the example above, the denominator starts at x+5
		    // and the numerator at x+2.
		    int xPos = (int) (x + (separatorWidth - w2) / 2);
		
		    item2.draw(canvas, xPos, wordYPosition);
			
		    // The bar is drawn one denominator text size above the denominator baseline.
		    int lineYp = (int) (wordYPosition - item2.paint.getTextSize());
			// The paint is shared by all instances, so this view's colour is set just before
			// drawing.
			linePaint.setColor(textColor);
			canvas.drawLine(x, lineYp, x + separatorWidth, lineYp, linePaint);
			
		    //## 先這麼寫,為了要讓文字留點空間給LineWidth, 否則會蓋到文字
			wordYPosition = lineYp - 2;
			xPos = (int) (x + (separatorWidth - w3) / 2);
			
			item3.draw(canvas, xPos, wordYPosition);
		    
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Re-measures with MeasureSpec 0, which is UNSPECIFIED, so each item and the view take
		// their natural sizes after layout.
		measure(0, 0);
	}

	protected void drawElement(Canvas canvas, ChartElement item) {
		
		if(item.isVisible()) {
			// The x offset adds item.getTextColor() to the gravity offset. The y offset adds
			// |ascent| so the top of the text sits at the vertical gravity offset.
			itemX = getExtendedPaddingLeft() + item.getTextColor();
			itemY = getExtendedPaddingTop() + Math.abs(item.getTextPaint().ascent());
			
			item.draw(canvas, itemX, itemY);
		}
	}

	/* (non-Javadoc)
	 * @see android.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		// Items are sized first because resolveWidth and resolveHeight read their measured sizes.
		Iterator<Integer> keys = items.keySet().iterator();
		
		while(keys.hasNext()) {
			Integer key = keys.next();
			ChartElement item = items.get(key);
			item.setSize(widthMeasureSpec, heightMeasureSpec);
		}
		
		int width = resolveWidth(widthMeasureSpec);

		int height = resolveHeight(heightMeasureSpec);
		
		Drawable d = getBackground();
		
		if (d != null) {
			width = Math.max(width, d.getMinimumWidth());
			height = Math.max(height, d.getMinimumHeight());
		}
		
		// An EXACTLY spec wins over everything else. Otherwise the content size is raised to the
		// background's minimum and the suggested minimum.
		width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : Math.max(width, getSuggestedMinimumWidth());
		height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : Math.max(height, getSuggestedMinimumHeight());

		setMeasuredDimension(width, height);
	}

	protected int resolveHeight(final int heightMeasureSpec) {
		// EXACTLY returns the spec size, AT_MOST the smaller of the content height and the spec
		// size, and anything else the content height.
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
                                   
        switch (mode) {
	        case MeasureSpec.EXACTLY:
	        	return size;
	        case MeasureSpec.AT_MOST:
	        	return Math.min(getMinimumLayoutHeight(), size);
	        case MeasureSpec.UNSPECIFIED:
	        default:
	        	return getMinimumLayoutHeight();
        }
	}
	
	protected int resolveWidth(final int widthMeasureSpec) {
		// Same rules as resolveHeight, applied to the content width.
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
                                   
        switch (mode) {
	        case MeasureSpec.EXACTLY:
	        	return size;
	        case MeasureSpec.AT_MOST:
	        	return Math.min(getMinimumLayoutWidth(), size);
	        case MeasureSpec.UNSPECIFIED:
	        default:
	        	return getMinimumLayoutWidth();
        }
	}
	
	public void setValues(String wholeNumber, String denominator, String numerator) {
		// Parameter order is whole, denominator, numerator, which are stored under keys 0, 1 and
		// 2.
		setItem(wholeNumber, items, 0);
		setItem(denominator, items, 1);
		setItem(numerator, items, 2);
	}
	
	public void setItem(String content, Map<Integer, ChartElement> items, int id) {
		ChartTextItem currentChartItem;
		
		// Reuses the stored item when present; the map entry is written only while the key is
		// empty.
		currentChartItem = (ChartTextItem) items.get(id);
		currentChartItem = updateItem(currentChartItem, id, content);
		
		if(items.get(id) == null)
			items.put(id, (ChartElement) currentChartItem);
	}
	
	/**
     * Returns the gravity that will be used to align the text.
     *
     * @return the gravity.
	 */
	public int getGravity() {
		return gravity;
	}
	
	private int getExtendedPaddingTop() {
		int translation = 0;
		
		final int top = this.getPaddingTop();
		final int bottom = this.getPaddingBottom();
		final int viewheight = getHeight();
		
		// TOP returns the top padding and BOTTOM pushes the content to the bottom edge; any other
		// vertical gravity centres it. For example, a height of 100, paddings of 10 and 10, and
		// content 30 high give 10 + (80 - 30) / 2 = 35. Content taller than the space gives less
		// than the top padding.
		int vspace = viewheight - top - bottom;
		
		final int layoutHeight = getComponentHeight();
	
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		    case Gravity.TOP:
		    	translation = top;
		    	break;
		
		    case Gravity.BOTTOM:
		        translation = top + vspace - layoutHeight; 
		        break;
		
		    default:
		        translation = top + ((vspace - layoutHeight) / 2);
		        break;
		}
		return translation;
	}
	
	private int getExtendedPaddingLeft() {
		int translation = 0;
		
		final int left = this.getPaddingLeft();
		final int right = this.getPaddingRight();
		final int viewwidth = getWidth();
		
		// Same rule horizontally, using the content width. For example, a width of 200, zero
		// padding, content 50 wide and RIGHT gravity give 150.
		int hspace = viewwidth - left - right;
	
		final int layoutHeight = getComponentWidth();
		
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		    case Gravity.LEFT:
		    	translation = left;
		    	break;
		
		    case Gravity.RIGHT:
		    	translation = left + hspace - layoutHeight;
		        break;
		
		    default:
		    	translation = left + ((hspace - layoutHeight) / 2);
		        break;
		}
		return translation;
	}
	
	/** Maps the android:typeface attribute value (1 sans, 2 serif, 3 monospace) to a typeface and applies the style. */
	private void setTypefaceFromAttrs(TextPaint paint, int typefaceIndex, int style) {
		Typeface tf = null;
		// Any other index, such as the -1 read when the attribute is absent, leaves tf null.
		switch (typefaceIndex) {
			case 1:
				tf = Typeface.SANS_SERIF;
				break;
			case 2:
				tf = Typeface.SERIF;
				break;
			case 3:
				tf = Typeface.MONOSPACE;
				break;
		}
		applyTypefaceStyle(paint, tf, style);
	}
	
	protected void applyTypefaceStyle(TextPaint paint, Typeface typeface, int style) {
		// A positive style derives a styled typeface; otherwise fake bold and skew are cleared and
		// the given typeface, possibly null, is applied.
		if (style > 0) {
		    if (typeface == null) {
		        typeface = Typeface.defaultFromStyle(style);
		    } else {
		        typeface = Typeface.create(typeface, style);
		    }
		
		    setTypefaceIfChanged(paint, typeface);
		
		    // now compute what (if any) algorithmic styling is needed
		    int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
		    // need holds the requested style bits the typeface lacks, which are then faked. For
		    // example, BOLD_ITALIC on a typeface whose style is BOLD gives need = ITALIC, so only
		    // the -0.25 skew is applied.
		    int need = style & ~typefaceStyle;
		    
		    paint.setFakeBoldText((need & Typeface.BOLD) != 0); 
		    paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
		    paint.setFakeBoldText(false);
		    paint.setTextSkewX(0);
		    setTypefaceIfChanged(paint, typeface);
		}
	}
	
	protected void setTypefaceIfChanged(TextPaint txtPaint, Typeface face) {
		// Compares by reference and invalidates only on a change, and that invalidate is itself a
		// no-op before the first draw.
		if (txtPaint.getTypeface() != face) {
		    txtPaint.setTypeface(face);
		    invalidate();
		}
	}
	
	private int getComponentHeight() {
		final ChartTextItem topItem = (ChartTextItem) items.get(0);
		final ChartTextItem bottomItem = (ChartTextItem) items.get(1);
		final ChartTextItem middleItem = (ChartTextItem) items.get(2);
		
		float hl, hh, hd;
		
		hl = topItem.getYPosition();
		hh = bottomItem.getYPosition();
		hd = middleItem.getYPosition();
		
		boolean isDenomNumerator = bottomItem.isVisible() && middleItem.isVisible();
		
	    int lineWidth = 1;
	    
		// The stacked height is both parts plus 3 px for the bar and its gaps. A whole number 20
		// high with two parts 10 high gives max(20, 23) = 23.
		float result = Math.max(hl, isDenomNumerator ? (hh + hd + lineWidth * 2 + lineWidth) : 0);
		
		return (int)result;
	}
	
	private int getComponentWidth() {
		final ChartTextItem topItem = (ChartTextItem) items.get(0);
		final ChartTextItem bottomItem = (ChartTextItem) items.get(1);
		final ChartTextItem middleItem = (ChartTextItem) items.get(2);
		
		float l, dl, nl;
		
		l = topItem.getXPosition();
		dl = bottomItem.getXPosition();
		nl = middleItem.getXPosition();
		
		float result = 0;
		
		boolean isLowHigh = topItem.isVisible();
		boolean isDenomNumerator = bottomItem.isVisible() && middleItem.isVisible();
		
		// With the fraction hidden the width is the whole number alone. Otherwise it is the wider
		// part plus 5 px, plus the whole number's width when visible: 16 + 5 + 40 = 61.
		if(!isDenomNumerator) {
			result = l;
		} else {
			int widthpadding = 4;
			float n = Math.max(dl, nl) + 1 + widthpadding;
			
			if (isLowHigh)
				result = n + l;
			else 
				result = n;
		}
		
		return (int)result;
	}
	
	protected int getMinimumLayoutHeight() {
		ChartTextItem topItem = (ChartTextItem) items.get(0);
		ChartTextItem bottomItem = (ChartTextItem) items.get(1);
		ChartTextItem middleItem = (ChartTextItem) items.get(2);
		
        int computedHeight = 0;
        // The cast requires MarginLayoutParams. Once the whole number is visible, its measured
        // height plus vertical padding replaces the margin sum rather than adding to it.
        ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        computedHeight = lineParams.topMargin + lineParams.bottomMargin;
        
        if (topItem.isVisible()) {
            computedHeight = topItem.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }      
    
        if (bottomItem.isVisible() && middleItem.isVisible()) {    // both fraction parts shown: stacked height
            int value = bottomItem.getMeasuredHeight() + middleItem.getMeasuredHeight();
            
            value += getPaddingTop() + getPaddingBottom() + 3;
            computedHeight = Math.max(computedHeight, value); 
		}
       
        return Math.round(computedHeight);
	}
	
	/**
	 * On ChartTextItem, getHeight() returns the measured width.
	 */
	protected int getMinimumLayoutWidth() {
		ChartElement topItem = (ChartTextItem) items.get(0);
		ChartElement bottomItem = (ChartTextItem) items.get(1);
		ChartElement middleItem = (ChartTextItem) items.get(2);
		
        int computedWidth = 0;
        
		// The whole number's measured width plus horizontal padding.
		computedWidth += topItem.isVisible() 
							? (topItem.getHeight() + getPaddingLeft() + getPaddingRight()) 
							: 0;
    
        if(!(bottomItem.isVisible() && middleItem.isVisible())) {
            return computedWidth;
		}
        
        // Adds 1 px for the gap and the bar width. A whole number measured at 40 with paddings of
        // 4 and 4, and parts of 10 and 16, gives 48 + 1 + 20 = 69.
        separatorWidth = Math.max(bottomItem.getHeight(), middleItem.getHeight()) + 4;
        computedWidth += 1; // lineWidth
        computedWidth += separatorWidth;
        
        return computedWidth;
	}
    
	/**
     * Specifies how to align the text by setting the gravity
     * to an integer that is the sum of the Gravity constant values of each of the
     * relative layout parameters you want to apply.
     *
	 * See {@link android.view.Gravity} for a list of constant
	 * values that can be summed for the values of this function.
	 * 
	 * @param gravity A flag that controls how text is drawn within the parent
	 *        view.
	 * @see android.view.Gravity
	 */
	public void setGravity(int gravity) {
		// The comparison happens before the defaults are added. A value that only becomes equal
		// after they are added still requests layout.
		if (this.gravity != gravity) {
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
				// Don't want to interfere with the vertical gravity setting
				gravity |= Gravity.LEFT;
			}
			
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				// Don't want to interfere with the horizontal gravity setting
				gravity |= Gravity.TOP;
			}
			
			this.gravity = gravity;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the text of this label to <code>text</code>.
	 * 
	 * @param text The text to display on the label.
	 * @see android.widget.TextView#setText(CharSequence)
	 */
	public void setText(String text) {
		// For example, "2600@1|2" gives items "2600", "2" and "1" and a realText of 2600.5.
		// Fraction paint sizes are not recomputed here; they keep the size derived when
		// setTextSize last ran.
		this.text = text;
		
		String[] arr = parseValues(text);
		
		setItem(arr[0], items, 0);
		setItem(arr[1], items, 1);
		setItem(arr[2], items, 2);
		
		requestLayout();
		invalidate();
	}

	public String getText() {
		return text;
	}
	
	public void setTextColor(int color) {
		// Colours every item paint and the shared bar paint, and stores the colour for onDraw.
		Iterator<Integer> keys = items.keySet().iterator();
		
		while(keys.hasNext()) {
			Integer key = keys.next();
			ChartElement item = items.get(key);
			item.getTextPaint().setColor(color);
		}
		
		linePaint.setColor(color);
		textColor = color;
		invalidate();
	}
	
	/**
	 * Resize this text label
	 * 
	 * @see android.widget.TextView#setTextSize(float)
	 */
	public void setTextSize(float textSize) {
		setChildViewPaintFormat(textSize);
		requestLayout();
		invalidate();
	}
	
	private void setChildViewPaintFormat(float fontSize) {
		// Each item resizes first; then the typeface and style from the XML attributes are
		// reapplied, replacing any typeface given through setTypeface.
		this.textSize = fontSize;
		Iterator<Integer> keys = items.keySet().iterator();
		
		while(keys.hasNext()) {
			Integer key = keys.next();
			ChartTextItem item = (ChartTextItem)items.get(key);
			item.setTextSize(this.textSize);
			setTypefaceFromAttrs(item.getTextPaint(), this.typeface, this.textStyle);
		}
	}
	
	private void setRawTextSize(float size) {
		for (Integer key : items.keySet()) {
			ChartElement item = items.get(key);
			((ChartTextItem) item).setTextSize(size);
			if (item.isVisible()) {
				requestLayout();
				invalidate();
			}
		}
	}
	
	public void setTypeface(Typeface typeface){
		// Overrides the attribute typeface on every item until the next setTextSize, which
		// restores the attribute typeface.
		Iterator<Integer> keys = items.keySet().iterator();
		
		while(keys.hasNext()) {
			Integer key = keys.next();
			ChartElement item = items.get(key);
			Paint paint = item.getTextPaint();
			if (paint.getTypeface() != typeface) {
				paint.setTypeface(typeface);
			}
		}
		// Before the first draw, layout is left to the normal measure pass.
		if (laidOut) {
   	        requestLayout();
            invalidate();
        }
		
	}
	
	/**
	 * Creates the item if needed. It returns null without touching visibility or invalidating when
	 * the item already holds the same non-null text.
	 */
	private ChartTextItem updateItem(ChartTextItem item, int id, String textValue) {
		if(item == null) {
			item = new ChartTextItem(id);
		}
		
		if(textValue != null) {
			if(item.getText() != null && item.getText().equals(textValue)) {
				return null;
			}
		}
		
		item.setText(textValue);
		
		// The whole number stays visible. A fraction part hides on null or blank text.
		if(id == 0) {
			item.visible = true;
		} else {		
			if(textValue == null || textValue.trim().equals("")) { 
				item.visible = false;
			}	else {
				// Numeric text hides when it equals zero, so "0.00" hides and "3" shows. Text the
				// pattern rejects, such as "+3", keeps the item's previous visibility.
				if(textValue.matches("^(-?\\d+)(\\.\\d+)?$")){
					item.visible = (Float.parseFloat(textValue) == 0) ? false :true;
				} 
			}
		}
		
		invalidate();
		return item;
	}
	
	public String getNumberString() {
		// Returns the normalized item text, so a stored "0" reads back as an empty string and "-0"
		// as "-".
		if(items != null && items.containsKey(0))
			return items.get(0).getValue();
		else
			return null;
	}
	
	public String getDenominatorString() {
		if(items != null && items.containsKey(1))
			return items.get(1).getValue();
		else
			return null;
	}
	
	public String getNumeratorString() {		
		if(items != null && items.containsKey(2))
			return items.get(2).getValue();
		else
			return null;
	}

	/**
	 * Only stored and returned; nothing in this view reads it for drawing.
	 */
	public String getUnFormatText() {
		return unFormatText;
	}
	
	/**
	 * The result reflects the last parse by this instance.
	 */
	public String getRealText() {
		return realText;
	}

	public void setUnFormatText(String unFormatText) {
		this.unFormatText = unFormatText;
	}
}
