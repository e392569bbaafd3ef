/*
 * Tints backgrounds with the theme's overlay colour by an amount that grows with elevation. The
 * enable flag, overlay and surface colours, and screen density are read from the theme once, in
 * the constructor. applyOverlay tints only colours that match the surface once made opaque;
 * blendOverlay mixes at the alpha from calculateOverlayAlpha and keeps the background's own alpha.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import app.resources2.AttrIds;
import app.ui.colors.ThemeColors;
import colorutils.ColorMath;
import theme.AttrResolver;

public class ElevationOverlayProvider {

    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;
    private final boolean elevationEnabled;

    public ElevationOverlayProvider(Context context) {
        // Missing theme attributes fall back to false and 0.
        this.elevationEnabled = AttrResolver.resolveBoolean(context, AttrIds.elevationOverlayEnabled, false);
        this.overlayColor = ThemeColors.resolveAttrColor(context, AttrIds.elevationOverlayColor, 0);
        this.surfaceColor = ThemeColors.resolveAttrColor(context, AttrIds.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return whether the color, made opaque, matches that of the surface.
     */
    private boolean matchesSurface(int backgroundColor) {
        // The background's alpha is ignored here, but surfaceColor is compared with whatever alpha
        // it has.
        return ColorMath.setAlpha(backgroundColor, 255) == surfaceColor;
    }

    /**
     * Overlay alpha grows with the logarithm of the elevation in dp, capped at 1.
     */
    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative elevation, or a non-positive density, gives 0, which means no tint.
        if ((displayDensity <= 0) || (elevation <= 0)) {
            return 0f;
        }
        // Converts pixels to dp. At density 2, elevation 8 gives 4 dp, and log1p(4) is about
        // 1.609, so alpha = (7.24 + 2) / 100, about 0.092. Reaching the cap of 1 would take ln(1 +
        // dp) of at least 21.8.
        float dp = elevation / displayDensity;
        float alpha = (4.5f * (float) Math.log1p(dp) + 2f) / 100f;
        return Math.min(alpha, 1.0f);
    }

    /**
     * Blends the overlay color onto the opaque background and restores the original alpha.
     */
    public int blendOverlay(int backgroundColor, float elevation) {
        float overLayAlpha = calculateOverlayAlpha(elevation);
        int originalAlpha = Color.alpha(backgroundColor);
        // Blending on the opaque colour keeps the background's transparency from weakening the
        // tint; the original alpha is put back afterwards.
        int currentBackgroundColor = ColorMath.setAlpha(backgroundColor, 255);
        int blendedColor = ThemeColors.scaleColorAlpha(currentBackgroundColor, overlayColor, overLayAlpha);
        return ColorMath.setAlpha(blendedColor, originalAlpha);
    }

    /**
     * @param backgroundColor The original background color
     */
    public int applyOverlay(int backgroundColor, float elevation) {
        // Backgrounds that differ from the surface colour, or any colour while the feature is off,
        // come back unchanged.
        return elevationEnabled && matchesSurface(backgroundColor)
                ? blendOverlay(backgroundColor, elevation)
                : backgroundColor;
    }

    public boolean isEnabled() {
        return elevationEnabled;
    }
}
