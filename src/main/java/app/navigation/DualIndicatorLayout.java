package app.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.widget.SimpleQuoteFragment;

/**
 * Places two indicator views in a vertical LinearLayout.
 */
public class DualIndicatorLayout {

    /**
     * Create a vertical LinearLayout containing two indicators.
     *
     * @param context Context
     * @param type    Indicator type: 1 hides the second indicator, 2 hides the first, other values show both
     * @param iconSize Base size in pixels; each indicator is a quarter of it, with an eighth as top and bottom margin
     * @return LinearLayout with the two indicators
     */
    public static View createDualIndicator(Context context, int type, int iconSize) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // Example: iconSize 80 gives 20-pixel indicators with 10-pixel top and bottom margins, 80
        // pixels in total.
        int margin = iconSize / 8;

        // First indicator (position 0)
        SimpleQuoteFragment indexIndicator = new SimpleQuoteFragment(context);
        indexIndicator.setup(iconSize / 4, 0, Color.YELLOW, true);
        // INVISIBLE rather than GONE keeps the hidden indicator's space, so the visible one stays
        // in position.
        if (type == 2) indexIndicator.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(iconSize / 4, iconSize / 4);
        indexParams.setMargins(0, margin, 0, margin);
        container.addView(indexIndicator, indexParams);

        // Second indicator (position 1)
        SimpleQuoteFragment volumeIndicator = new SimpleQuoteFragment(context);
        volumeIndicator.setup(iconSize / 4, 1, Color.YELLOW, true);
        if (type == 1) volumeIndicator.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(iconSize / 4, iconSize / 4);
        volumeParams.setMargins(0, margin, 0, margin);
        container.addView(volumeIndicator, volumeParams);

        return container;
    }
}
