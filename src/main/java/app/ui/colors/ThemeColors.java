package app.ui.colors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attrs.ThemeAttributes;
import colorutils.ColorMath;

public class ThemeColors {

    /**
     * Returns defValue when the theme does not define resId.
     */
    public static int resolveAttrColor(Context context, int resId, int defValue) {
        TypedValue typedValue = ThemeAttributes.resolve(context, resId);
        if (typedValue != null) {
            return typedValue.data;
        } else {
            return defValue;
        }
    }

    public static int resolveResourceColor(Context context, int resId, String errMsg) {
        return ThemeAttributes.resolveData(context, resId, errMsg);
    }

    public static int resolveViewColor(View view, int resId) {
        return ThemeAttributes.resolveViewData(view, resId);
    }

    public static int resolveViewAttrColor(View view, int resId, int defValue) {
        return resolveAttrColor(view.getContext(), resId, defValue);
    }

    /**
     * Composites overlayColor on top of baseColor.
     */
    public static int overlayColor(int baseColor, int overlayColor) {
        // The argument order is swapped: ColorMath.composite takes the top color first.
        overlayColor = ColorMath.composite(overlayColor, baseColor);
        return overlayColor;
    }

    /**
     * Composites newColor, with its alpha scaled by alphaScale, on top of baseColor.
     */
    public static int scaleColorAlpha(int baseColor, int newColor, float alphaScale) {
        // Example: alphaScale 0.5 with alpha 200 gives 100; a scale above 1 can give an alpha
        // above 255.
        int newColorAlpha = Math.round(alphaScale * Color.alpha(newColor));
        return overlayColor(baseColor, ColorMath.setAlpha(newColor, newColorAlpha));
    }

    /**
     * Blend 2 evaluated view attr colors together
     */
    public static int blendViewColors(View v, int baseResId, int newResId, float alphaScale) {
        int baseColor = resolveViewColor(v, baseResId);
        int newColor = resolveViewColor(v, newResId);
        return scaleColorAlpha(baseColor, newColor, alphaScale);
    }
}
