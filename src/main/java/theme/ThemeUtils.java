/*
 * Builds a Context themed for a view from its XML attributes. createThemedContext reads
 * materialThemeOverlay from the attributes, the default style attribute and the default style
 * resource. If an overlay is set and the context is not already a ThemedContextWrapper for it, the
 * context is wrapped with that overlay, and any theme from the attributes is applied on top.
 * Otherwise the context is returned unchanged.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import themes.ThemedContextWrapper;

import resources.Attr;

public class ThemeUtils {
    private static final int[] themeAttrs = new int[]{
            android.R.attr.theme,
            Attr.theme
    };

    private static final int[] materialOverlayAttrs = new int[]{
            Attr.materialThemeOverlay
    };

    private static int resolveThemeId(Context context, AttributeSet attribute) {

        TypedArray array = context.obtainStyledAttributes(attribute, themeAttrs);

        // The indexes follow themeAttrs, and 0 means the attribute is absent.
        int androidThemeId = array.getResourceId(0, 0);
        int appCompatThemeId = array.getResourceId(1, 0);

        array.recycle();

        // android:theme wins when both are set. With neither set, the result is 0.
        return androidThemeId == 0 ? appCompatThemeId : androidThemeId;
    }

    private static int resolveMaterialOverlayId(Context context, AttributeSet attribute, int defStyleAttr, int defStyleRes) {

        TypedArray array = context.obtainStyledAttributes(attribute, materialOverlayAttrs, defStyleAttr, defStyleRes);
        int materialThemeOverlayId = array.getResourceId(0, 0);
        array.recycle();
        return materialThemeOverlayId;
    }

    public static Context createThemedContext(Context context,
                                              AttributeSet attribute,
                                              int defStyleAttr,
                                              int defStyleRes) {

        int themeOverlayId = resolveMaterialOverlayId(context, attribute, defStyleAttr, defStyleRes);
        // This check prevents wrapping a context twice with the same overlay.
        boolean wrapped = (context instanceof ThemedContextWrapper) && ((ThemedContextWrapper) context).getThemeResId() == themeOverlayId;

        if (themeOverlayId != 0 && !wrapped) {

            Context themedContext = new ThemedContextWrapper(context, themeOverlayId);
            // The theme is read from the original context's attributes, not from the wrapped one.
            int customThemeOverlayId = resolveThemeId(context, attribute);

            if (customThemeOverlayId != 0) {

                // Passing true lets the view's own theme override values the overlay already set.
                themedContext.getTheme().applyStyle(customThemeOverlayId, true);
            }

            return themedContext;
        } else {

            return context;
        }
    }
}
