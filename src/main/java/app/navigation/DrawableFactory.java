/*
 * Builds a solid-color GradientDrawable from a shape constant, a fill color and a corner radius in
 * pixels.
 */
package app.navigation;

import android.graphics.drawable.GradientDrawable;

public class DrawableFactory {

    public static GradientDrawable createRoundedBackground(int shape, int radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(shape);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }
}
