package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Screen sizes, unit conversions and text fitting shared by the screens. Three kinds of sizes:
 * dp values grow with the screen density, sp values with the user's font scale, and scaled
 * values with the shorter screen side, measured against a guide width of 320 px. The text
 * setters show a text in a view and shrink its size until it fits the given width (a width of 0
 * or less leaves the size as given); the variants with a color set the text color too.
 */
public class DisplayUtil {
	private static final float GUIDE_WIDTH = 320f;

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	private static float dpValue(Context context, float value) {
		return value * metrics(context).density;
	}

	private static float spValue(Context context, float value) {
		return value * metrics(context).scaledDensity;
	}

	private static float scaledValue(Context context, float value) {
		DisplayMetrics dm = metrics(context);
		return ratioValue(dm.widthPixels, dm.heightPixels, value, true);
	}

	private static float ratioValue(float screenWidth, float screenHeight, float value, boolean keepAspectRatio) {
		float side = keepAspectRatio ? Math.min(screenWidth, screenHeight) : screenWidth;
		return value * side / GUIDE_WIDTH;
	}

	private static float screenSize(Context context, boolean width) {
		DisplayMetrics dm = metrics(context);
		return width ? dm.widthPixels : dm.heightPixels;
	}

	private static int systemDimen(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Largest text size, not above textSize, at which text fits into width (and the view's own) on one line. */
	public static float calcFitTextSize(TextView view, CharSequence text, float width, float textSize) {
		if (text == null || text.length() == 0 || width <= 0) {
			return textSize;
		}
		Paint paint = new Paint(view.getPaint());
		// a view laid out narrower than width (its layout width set) holds the text in its own width
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		float room = (params != null && params.width > 0 ? Math.min(width, params.width) : width) - view.getPaddingLeft() - view.getPaddingRight();
		float size = textSize;
		paint.setTextSize(size);
		while (size > 1 && paint.measureText(text, 0, text.length()) > room) {
			size -= 1;
			paint.setTextSize(size);
		}
		return size;
	}

	/** Sets the text (and colour) and the largest size up to textSize that fits width; returns that size in px. */
	private static float fitText(TextView view, CharSequence text, float width, float textSize, Integer color) {
		if (view == null) {
			return textSize;
		}
		view.setText(text);
		if (color != null) {
			view.setTextColor(color);
		}
		float size = calcFitTextSize(view, text, width, textSize);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		return size;
	}

	public static float dpToPx(float value, Context context) {
		return dpValue(context, value);
	}

	/** Its callers hand it a size in dp and use the result as pixels (text sizes in px, widths, bounds). */
	public static float pxToDp(Context context, float px) {
		return dpValue(context, px);
	}

	public static float getScreenHeight(Context context) {
		return screenSize(context, false);
	}

	public static float screenHeight(Context context) {
		return screenSize(context, false);
	}

	public static float getHeight(Context context) {
		return screenSize(context, false);
	}

	public static float getScreenWidthDp(Context context) {
		return screenSize(context, true) / metrics(context).density;
	}

	public static float getWidthDp(Context context) {
		return screenSize(context, true) / metrics(context).density;
	}

	public static float getHeightDp(Context context) {
		return screenSize(context, false) / metrics(context).density;
	}

	public static int getStatusBarHeight(Context context) {
		return systemDimen(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return systemDimen(context, "navigation_bar_height");
	}

	/** The navigation bar's height, or defaultDp converted when the system names none. */
	public static int getNavBarSize(Context context, int defaultDp) {
		int height = systemDimen(context, "navigation_bar_height");
		return height > 0 ? height : (int) dpValue(context, defaultDp);
	}

	public static float getTextWidth(String text, float textSize) {
		if (text == null) {
			return 0;
		}
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	public static float measureTextWidth(String text, float textSize) {
		return getTextWidth(text, textSize);
	}

	public static float measureText(String text, float textSize) {
		return getTextWidth(text, textSize);
	}

	public static int getTextWidthInt(String text, float textSize) {
		return (int) Math.ceil(getTextWidth(text, textSize));
	}

	/**
	 * A one-line text view: size in dp, bold or not, maxLines lines, the color, single line or
	 * not, width in px (-999 wraps the content) and the gravity.
	 */
	public static TextView createTextView(Activity activity, String text, int textSizeDp, boolean bold, int maxLines, int color, boolean singleLine, int width, int gravity) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpValue(activity, textSizeDp));
		if (bold) {
			view.getPaint().setFakeBoldText(true);
		}
		view.setMaxLines(Math.max(1, maxLines));
		view.setTextColor(color);
		view.setSingleLine(singleLine);
		view.setEllipsize(TextUtils.TruncateAt.END);
		if (width != -999) {
			view.setWidth(width);
		}
		view.setGravity(gravity);
		return view;
	}

	public static TextView createTextView(Activity activity, String text, int textSizeDp, boolean bold, int color, boolean singleLine, int width, int gravity) {
		return createTextView(activity, text, textSizeDp, bold, 1, color, singleLine, width, gravity);
	}

	public static TextView createSimpleTextView(Activity activity, String text, int textSizeDp, int color, int width, int gravity) {
		return createTextView(activity, text, textSizeDp, false, 1, color, true, width, gravity);
	}

	public static TextView createCell(Activity activity, String text, int textSizePx, boolean bold, int color, boolean singleLine, int width, int gravity) {
		TextView view = createTextView(activity, text, 0, bold, 1, color, singleLine, width, gravity);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		return view;
	}

	public static void applyButtonStyle(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void applyCellTextStyle(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void applyText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void applyTextLayout(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void applyTextSize(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void applyTextStyle(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static float convertToPixel(Context context, int value) {
		return dpValue(context, value);
	}

	public static float convertToPixel(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dimenPx(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dimenPx(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dipToPx(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dipToPx(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dp(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dp(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dp2px(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dp2px(Context context, float value) {
		return dpValue(context, value);
	}

	public static int dpInt(Context context, int value) {
		return Math.round(dpValue(context, value));
	}

	public static int dpInt(Context context, float value) {
		return Math.round(dpValue(context, value));
	}

	public static float dpToFloat(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dpToFloat(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dpToPixel(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dpToPixel(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dpToPixelSize(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dpToPixelSize(Context context, float value) {
		return dpValue(context, value);
	}

	public static float dpToPixels(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dpToPixels(Context context, float value) {
		return dpValue(context, value);
	}

	public static int dpToPx(Context context, int value) {
		return Math.round(dpValue(context, value));
	}

	public static int dpToPx(Context context, float value) {
		return Math.round(dpValue(context, value));
	}

	public static float dpToPxFloat(Context context, int value) {
		return dpValue(context, value);
	}

	public static float dpToPxFloat(Context context, float value) {
		return dpValue(context, value);
	}

	public static int dpToPxInt(Context context, int value) {
		return Math.round(dpValue(context, value));
	}

	public static int dpToPxInt(Context context, float value) {
		return Math.round(dpValue(context, value));
	}

	public static void fitColoredText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void fitEditText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void fitSingleLineText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void fitText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void fitText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, Integer.valueOf(color));
	}

	public static void fitTextLabel(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	/** Sets the text at the largest size up to textSize that fits width; returns that size in px. */
	public static float fitTextSize(TextView view, CharSequence text, float width, float textSize) {
		return fitText(view, text, width, textSize, null);
	}

	public static float fitTextSize(TextView view, CharSequence text, float width, float textSize, int color) {
		return fitText(view, text, width, textSize, Integer.valueOf(color));
	}

	public static void fitTextToWidth(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void fitTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void fitTextWithSign(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static float getColumnWidth(Context context) {
		return screenSize(context, true);
	}

	public static float getDimension(Context context, int value) {
		return dpValue(context, value);
	}

	public static float getDimension(Context context, float value) {
		return dpValue(context, value);
	}

	public static float getDimension(Context context, float value, boolean byScreen) {
		return (byScreen ? scaledValue(context, value) : dpValue(context, value));
	}

	public static float getDimensionPx(Context context, int value) {
		return dpValue(context, value);
	}

	public static float getDimensionPx(Context context, float value) {
		return dpValue(context, value);
	}

	public static float getDisplayMetric(Context context, int value) {
		return dpValue(context, value);
	}

	public static float getDisplayMetric(Context context, float value) {
		return dpValue(context, value);
	}

	public static float getDisplayWidth(Context context) {
		return screenSize(context, true);
	}

	public static int getPixelSize(Context context, int value) {
		return Math.round(dpValue(context, value));
	}

	public static int getPixelSize(Context context, float value) {
		return Math.round(dpValue(context, value));
	}

	public static float getRatioSize(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float getRatioSize(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float getRatioSize(float screenWidth, float screenHeight, float value, boolean keepAspectRatio) {
		return ratioValue(screenWidth, screenHeight, value, keepAspectRatio);
	}

	public static float getRatioWidth(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float getRatioWidth(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float getResPixel(Context context, int value) {
		return dpValue(context, value);
	}

	public static float getResPixel(Context context, float value) {
		return dpValue(context, value);
	}

	public static float getScaledFontSize(Context context, int value) {
		return spValue(context, value);
	}

	public static float getScaledFontSize(Context context, float value) {
		return spValue(context, value);
	}

	public static int getScaledPixels(Context context, int value) {
		return Math.round(scaledValue(context, value));
	}

	public static int getScaledPixels(Context context, float value) {
		return Math.round(scaledValue(context, value));
	}

	public static float getScaledPx(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float getScaledPx(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float getScaledSize(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float getScaledSize(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float getScaledSize(float screenWidth, float screenHeight, float value, boolean keepAspectRatio) {
		return ratioValue(screenWidth, screenHeight, value, keepAspectRatio);
	}

	public static float getScaledTextSize(Context context, int value) {
		return spValue(context, value);
	}

	public static float getScaledTextSize(Context context, float value) {
		return spValue(context, value);
	}

	public static float getScaledTextSize(Context context, float value, boolean byScreen) {
		return (byScreen ? scaledValue(context, value) : spValue(context, value));
	}

	public static float getScaledValue(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float getScaledValue(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float getScreenWidth(Context context) {
		return screenSize(context, true);
	}

	public static float getSizeByIndex(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float getSizeByIndex(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float getSp(Context context, int value) {
		return spValue(context, value);
	}

	public static float getSp(Context context, float value) {
		return spValue(context, value);
	}

	public static float getTextColor(Context context) {
		return screenSize(context, true);
	}

	public static float getTextSize(Context context, int value) {
		return spValue(context, value);
	}

	public static float getTextSize(Context context, float value) {
		return spValue(context, value);
	}

	public static float getTextSize(Context context, float value, boolean byScreen) {
		return (byScreen ? scaledValue(context, value) : spValue(context, value));
	}

	public static float getTextSizePx(Context context, int value) {
		return spValue(context, value);
	}

	public static float getTextSizePx(Context context, float value) {
		return spValue(context, value);
	}

	public static float getThemeMode(Context context) {
		return screenSize(context, true);
	}

	public static float getWidth(Context context) {
		return screenSize(context, true);
	}

	public static float margin(Context context, int value) {
		return dpValue(context, value);
	}

	public static float margin(Context context, float value) {
		return dpValue(context, value);
	}

	public static float n(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float n(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float scale(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float scale(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float scaleByScreen(float screenWidth, float screenHeight, float value, boolean keepAspectRatio) {
		return ratioValue(screenWidth, screenHeight, value, keepAspectRatio);
	}

	public static float scaleDimen(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float scaleDimen(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float scaleSize(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float scaleSize(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float scaleTextSize(Context context, int value) {
		return spValue(context, value);
	}

	public static float scaleTextSize(Context context, float value) {
		return spValue(context, value);
	}

	public static float scaled(float screenWidth, float screenHeight, float value, boolean keepAspectRatio) {
		return ratioValue(screenWidth, screenHeight, value, keepAspectRatio);
	}

	public static float scaledFloat(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float scaledFloat(Context context, float value) {
		return scaledValue(context, value);
	}

	public static int scaledPx(Context context, int value) {
		return Math.round(scaledValue(context, value));
	}

	public static int scaledPx(Context context, float value) {
		return Math.round(scaledValue(context, value));
	}

	public static float scaledSize(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float scaledSize(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float scaledTextSize(Context context, int value) {
		return spValue(context, value);
	}

	public static float scaledTextSize(Context context, float value) {
		return spValue(context, value);
	}

	public static float scaledWidth(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float scaledWidth(Context context, float value) {
		return scaledValue(context, value);
	}

	public static float screenWidth(Context context) {
		return screenSize(context, true);
	}

	public static void setAlertText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setAutoFitButtonText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoFitText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setAutoFitText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoFitTextByWidth(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoFitTextColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoFitTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoResizeText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoSizeColorText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoSizeText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setAutoSizeText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoSizeTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setAutoText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoTextColored(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setAutoTextSize(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setAutoTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setButtonLabel(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setButtonTextFitWidth(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setButtonTextWithWidth(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setCell(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setCellText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setCellText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setCenteredFittedText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColorLabel(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColoredAutoSizeText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColoredCellText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColoredLabel(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColoredText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColoredValue(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setColumnText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitButtonText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitColorText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setFitText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitTextColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitTextColored(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFitTextWithFlag(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFittedButtonText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFittedColoredText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFittedText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setFittedText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFittedTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setFormattedText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setHeaderCell(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setLabel(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setLabelText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setMenuButton(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setPlainText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setScaledText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setScaledText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setSizedText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setStyledText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setSummaryText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextAndSize(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextAndStyle(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextAutoFit(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextFit(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextFit(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextFitColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextFitWidth(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextFitWidth(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextFitWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextFitted(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextFittedColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextStyle(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextStyle(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextStyled(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextStyled(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextToFit(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextWithColor(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextWithSize(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextWithSize(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextWithStyle(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextWithWidth(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTextWithWidth(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTextWithinWidth(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTitleLabelText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setTitleText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setTitleText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setupDialogText(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void setupText(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void setupTitle(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static float spToPixels(Context context, int value) {
		return spValue(context, value);
	}

	public static float spToPixels(Context context, float value) {
		return spValue(context, value);
	}

	public static float spToPx(Context context, int value) {
		return spValue(context, value);
	}

	public static float spToPx(Context context, float value) {
		return spValue(context, value);
	}

	public static void styleButton(TextView view, CharSequence text, float width, float textSize) {
		fitText(view, text, width, textSize, null);
	}

	public static void styleButton(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static void styleTextView(TextView view, CharSequence text, float width, float textSize, int color) {
		fitText(view, text, width, textSize, color);
	}

	public static float textToDimen(Context context, int value) {
		return spValue(context, value);
	}

	public static float textToDimen(Context context, float value) {
		return spValue(context, value);
	}

	public static float toPixel(Context context, int value) {
		return dpValue(context, value);
	}

	public static float toPixel(Context context, float value) {
		return dpValue(context, value);
	}

	public static float toPixelSize(Context context, int value) {
		return dpValue(context, value);
	}

	public static float toPixelSize(Context context, float value) {
		return dpValue(context, value);
	}

	public static float toPixelTextSize(Context context, int value) {
		return spValue(context, value);
	}

	public static float toPixelTextSize(Context context, float value) {
		return spValue(context, value);
	}

	public static int toPixels(Context context, int value) {
		return Math.round(dpValue(context, value));
	}

	public static int toPixels(Context context, float value) {
		return Math.round(dpValue(context, value));
	}

	public static float toPixelsFloat(Context context, int value) {
		return dpValue(context, value);
	}

	public static float toPixelsFloat(Context context, float value) {
		return dpValue(context, value);
	}

	public static float toPx(Context context, int value) {
		return dpValue(context, value);
	}

	public static float toPx(Context context, float value) {
		return dpValue(context, value);
	}

	public static float toScaledSize(Context context, int value) {
		return scaledValue(context, value);
	}

	public static float toScaledSize(Context context, float value) {
		return scaledValue(context, value);
	}
}
