package colorutils;

import androidx.core.graphics.ColorUtils;

/**
 * Color arithmetic on packed ARGB ints.
 */
public final class ColorMath {

	private ColorMath() {
	}

	/** The color of top drawn over bottom, by their alphas. */
	public static int composite(int top, int bottom) {
		return ColorUtils.compositeColors(top, bottom);
	}

	/** The color with its alpha replaced by the low byte of alpha. */
	public static int setAlpha(int color, int alpha) {
		return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
	}

	/** Same as setAlpha. */
	public static int withAlpha(int color, int alpha) {
		return setAlpha(color, alpha);
	}
}
