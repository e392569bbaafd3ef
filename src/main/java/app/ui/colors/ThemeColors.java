/*
 * Holds string keys for the current skin and static helpers that turn theme attributes into ARGB
 * colors. The one- and two-character constants are the raw keys; each value is "skin." followed by
 * the field's own name. The longer names further down are aliases that reuse those same String
 * values, so many screen-level names fall onto a handful of keys. The helpers either look a color
 * up through ThemeAttributes, with or without a fallback, or blend two colors with ColorMath,
 * optionally after scaling the top color's alpha.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attrs.ThemeAttributes;
import colorutils.ColorMath;

/**
 * Theme colors: the skin keys that SkinUtility maps to a color of the current skin, and helpers
 * that read colors from the theme.
 */
public class ThemeColors {

    // The skin keys that SkinUtility.getSkinColor maps to a color of the current skin.
    public static final String d = "skin.d";
    public static final String e = "skin.e";
    public static final String f = "skin.f";
    public static final String g = "skin.g";
    public static final String h = "skin.h";
    public static final String i = "skin.i";
    public static final String j = "skin.j";
    public static final String k = "skin.k";
    public static final String l = "skin.l";
    public static final String m = "skin.m";
    public static final String n = "skin.n";
    public static final String o = "skin.o";
    public static final String p = "skin.p";
    public static final String q = "skin.q";
    public static final String r = "skin.r";
    public static final String s = "skin.s";
    public static final String t = "skin.t";
    public static final String u = "skin.u";
    public static final String v = "skin.v";
    public static final String w = "skin.w";
    public static final String x = "skin.x";
    public static final String y = "skin.y";
    public static final String z = "skin.z";
    public static final String A = "skin.A";
    public static final String B = "skin.B";
    public static final String C = "skin.C";
    public static final String D = "skin.D";
    public static final String E = "skin.E";
    public static final String F = "skin.F";
    public static final String G = "skin.G";
    public static final String H = "skin.H";
    public static final String I = "skin.I";
    public static final String K = "skin.K";
    public static final String L = "skin.L";
    public static final String M = "skin.M";
    public static final String N = "skin.N";
    public static final String O = "skin.O";
    public static final String P = "skin.P";
    public static final String Q = "skin.Q";
    public static final String R = "skin.R";
    public static final String S = "skin.S";
    public static final String T = "skin.T";
    public static final String U = "skin.U";
    public static final String V = "skin.V";
    public static final String W = "skin.W";
    public static final String X = "skin.X";
    public static final String Y = "skin.Y";
    public static final String Z = "skin.Z";
    public static final String a0 = "skin.a0";
    public static final String b0 = "skin.b0";
    public static final String c0 = "skin.c0";
    public static final String d0 = "skin.d0";
    public static final String e0 = "skin.e0";
    public static final String f0 = "skin.f0";
    public static final String g0 = "skin.g0";
    public static final String h0 = "skin.h0";
    public static final String i0 = "skin.i0";
    public static final String j0 = "skin.j0";
    public static final String k0 = "skin.k0";
    public static final String l0 = "skin.l0";
    public static final String m0 = "skin.m0";
    public static final String n0 = "skin.n0";
    public static final String o0 = "skin.o0";
    public static final String p0 = "skin.p0";
    public static final String q0 = "skin.q0";
    public static final String r0 = "skin.r0";
    public static final String s0 = "skin.s0";
    public static final String t0 = "skin.t0";
    public static final String u0 = "skin.u0";
    public static final String v0 = "skin.v0";
    public static final String w0 = "skin.w0";
    public static final String x0 = "skin.x0";
    public static final String y0 = "skin.y0";
    public static final String z0 = "skin.z0";
    public static final String A0 = "skin.A0";
    public static final String B0 = "skin.B0";
    public static final String C0 = "skin.C0";
    public static final String J0 = "skin.J0";
    public static final String E0 = "skin.E0";
    public static final String F0 = "skin.F0";
    public static final String G0 = "skin.G0";
    public static final String H0 = "skin.H0";
    public static final String I0 = "skin.I0";
    /**
     * b, a, c, J and D0 are declared here after I0 instead of in alphabetical order, and J0 sits
     * where D0 would otherwise be.
     */
    public static final String b = "skin.b";
    public static final String a = "skin.a";
    public static final String c = "skin.c";
    public static final String J = "skin.J";
    public static final String D0 = "skin.D0";

    // The names the screens use, each standing for the skin key of its kind of color.
    public static final String ACTIONBAR_TEXT = r;
    /**
     * Each alias is a compile-time constant, so Java copies its string into every class that reads
     * it; after changing a value, recompile those classes too.
     */
    public static final String AMOUNT = r;
    /**
     * Most page, list, cell, panel and status backgrounds share "skin.e". Button, search and tab
     * backgrounds use "skin.m", title, header, dialog title and menu backgrounds use "skin.f", and
     * row backgrounds use "skin.n" and "skin.o".
     */
    public static final String BACKGROUND = e;
    public static final String BACKGROUND_COLOR = e;
    public static final String BG_UNVOTED = m; // read as a drawable (setBackgroundResource), like the other m keys
    public static final String BG_VOTED = m; // read as a drawable (setBackgroundResource), like the other m keys
    public static final String BUTTON_BACKGROUND = m;
    /**
     * Normal/selected pairs split over "skin.g" and "skin.h", the same split used by
     * TEXT_NORMAL/TEXT_HIGHLIGHT and unselectedText/selectedText.
     */
    public static final String BUTTON_TEXT_NORMAL = g;
    public static final String BUTTON_TEXT_SELECTED = h;
    /**
     * Buy, can-buy, UP, LIMIT_UP and PRICE_UP share "skin.j", while SELL_BACKGROUND,
     * SELL_PRICE_TEXT, DOWN, LIMIT_DOWN and PRICE_DOWN share "skin.k".
     */
    public static final String BUY_BACKGROUND = j;
    public static final String CALENDAR_CAN_BUY = j;
    public static final String CALENDAR_END = r;
    public static final String CALENDAR_NOT_STARTED = r;
    public static final String CANCEL_BUTTON_BG = m;
    public static final String CLOSE_BUTTON_BACKGROUND = m;
    public static final String CONFIRM_BUTTON_BG = m;
    /**
     * Dialog title, header, menu and title backgrounds all use "skin.f".
     */
    public static final String DIALOG_TITLE_BG = f;
    public static final String DIALOG_TITLE_V2_BG = f;
    public static final String DOWN = k;
    /**
     * The error, alert, inputError and warning aliases all use "skin.p", while invalidCodeText
     * uses "skin.r".
     */
    public static final String ERROR_TEXT_COLOR = p;
    /**
     * FLAT, flatText, priceFlat and priceFlatAlt all use "skin.l".
     */
    public static final String FLAT = l;
    public static final String INPUT_TEXT_COLOR = r;
    public static final String ITEM_TEXT_COLOR = r;
    public static final String LIMIT_DOWN = k;
    public static final String LIMIT_UP = j;
    public static final String LIST_ITEM_BACKGROUND = e;
    public static final String LIST_TEXT_COLOR = r;
    public static final String MENU_BACKGROUND = f;
    public static final String NAME_COLOR_MARKET_04 = r;
    public static final String NAME_COLOR_MARKET_05 = r;
    public static final String PAGE_BACKGROUND = e;
    public static final String PRICE_DOWN = k;
    public static final String PRICE_UP = j;
    public static final String PRIMARY_TEXT = r;
    public static final String SEARCH_BG = m;
    public static final String SEARCH_BUTTON_BACKGROUND = m;
    public static final String SEARCH_BUTTON_TEXT = r;
    public static final String SEARCH_BUTTON_TEXT_COLOR = r;
    public static final String SEARCH_TEXT = r;
    public static final String SECONDARY_TEXT = g;
    public static final String SELL_BACKGROUND = k;
    public static final String SELL_PRICE_TEXT = k;
    public static final String SPEECH_BUTTON_BACKGROUND = m;
    public static final String STATUS = r;
    public static final String STATUS_CAN_BUY_BG = j;
    public static final String STATUS_END_BG = e;
    public static final String STATUS_NOT_STARTED_BG = e;
    public static final String TAB_COLOR = r;
    public static final String TAB_TEXT = r;
    public static final String TAB_TEXT_COLOR = r;
    public static final String TEXT = r;
    public static final String TEXT_COLOR = r;
    public static final String TEXT_HIGHLIGHT = h;
    public static final String TEXT_NORMAL = g;
    public static final String TEXT_PRIMARY = r;
    public static final String TEXT_SECONDARY = g;
    public static final String TITLE_TEXT = r;
    public static final String UNVOTED = m; // read as a drawable (setBackgroundResource), like the other m keys
    public static final String UP = j;
    public static final String VOTED = m; // read as a drawable (setBackgroundResource), like the other m keys
    /**
     * The lower-case aliases follow the same mapping as the upper-case ones; for example,
     * background, backgroundColor and backgroundKey all equal BACKGROUND's "skin.e".
     */
    public static final String addButtonBackground = m;
    public static final String alertTextColor = p;
    public static final String background = e;
    public static final String backgroundColor = e;
    public static final String backgroundKey = e;
    public static final String buttonBackground = m;
    public static final String buttonBarBackground = m;
    public static final String buttonTextColor = r;
    public static final String cellBackground = e;
    /**
     * The line and divider names (centerLineColor, divider, otherLine, otherTwoLine,
     * otherThreeLine and topLine) all use "skin.i".
     */
    public static final String centerLineColor = i;
    public static final String chartBackground = e;
    public static final String chartText = r;
    public static final String dataBackground = e;
    public static final String defaultText = r;
    public static final String defaultTextColor = r;
    public static final String deleteButtonBackground = m;
    public static final String diagramColor = r;
    public static final String divider = i;
    public static final String downColor = k;
    public static final String editBackground = e;
    public static final String editTextColor = r;
    public static final String emptyText = r;
    public static final String errorColor = p;
    public static final String errorText = p;
    public static final String errorTextColor = p;
    public static final String faceBackground = e;
    public static final String fallText = k;
    public static final String flatText = l;
    public static final String groupText = r;
    public static final String headerBackground = f;
    public static final String headerTextColor = r;
    public static final String highlightBackground = h;
    public static final String highlightColor = h;
    public static final String highlightText = h;
    public static final String highlightTextColor = h;
    public static final String hintTextColor = g;
    public static final String inputError = p;
    public static final String inputTextColor = r;
    public static final String invalidCodeText = r;
    public static final String itemText = r;
    public static final String itemTextColor = r;
    public static final String labelBackground = e;
    public static final String labelText = g;
    public static final String leftButtonBackground = m;
    public static final String limitDownBackground = k;
    public static final String limitUpBackground = j;
    public static final String listBackground = e;
    public static final String listItemBackground = e;
    public static final String listItemText = r;
    public static final String listText = r;
    public static final String listTextColor = r;
    public static final String marketColor04 = r;
    public static final String marketColor05 = r;
    public static final String neutralColor = r;
    public static final String neutralText = r;
    public static final String normalText = g;
    public static final String normalTextColor = g;
    public static final String otherLine = i;
    public static final String otherThreeLine = i;
    public static final String otherTwoLine = i;
    public static final String pageBackground = e;
    public static final String pageText = r;
    public static final String panelBackground = e;
    public static final String priceAreaBackground = e;
    // PriceFormatUtils.getCompareColor(base, price) gives priceUp where the base (the previous
    // close) is above the price, a fall, and priceDown where it is below, a rise
    public static final String priceDown = j;
    public static final String priceFlat = l;
    public static final String priceFlatAlt = l;
    /**
     * priceUp holds the same "skin.k" as downColor, fallText and PRICE_DOWN, while priceDown holds
     * the same "skin.j" as upColor, riseText and PRICE_UP, so editing either key changes both
     * naming sets together.
     */
    public static final String priceUp = k;
    public static final String primaryText = r;
    public static final String primaryTextColor = r;
    public static final String rightButtonBackground = m;
    public static final String riseText = j;
    /**
     * Even rows use "skin.n" and odd rows "skin.o"; the three even/odd pairs are interchangeable.
     */
    public static final String rowBackgroundEven = n;
    public static final String rowBackgroundOdd = o;
    public static final String rowColorEven = n;
    public static final String rowColorOdd = o;
    public static final String rowEvenColor = n;
    public static final String rowOddColor = o;
    /**
     * This field shares its name with the scaleColorAlpha method below. Java keeps fields and
     * methods in separate namespaces, so ThemeColors.scaleColorAlpha without parentheses means
     * this key.
     */
    public static final String scaleColorAlpha = r;
    public static final String searchBackgroundColor = e;
    public static final String searchButtonBackground = m;
    public static final String searchText = r;
    public static final String secondaryText = g;
    public static final String selectedText = h;
    public static final String selectedTextColor = h;
    public static final String selectorBackground = e;
    public static final String selectorText = r;
    public static final String skinColor = r;
    public static final String specialMarketText = r;
    public static final String speechButtonBackground = m;
    public static final String subtitleBackground = e;
    public static final String subtitleTextColor = r;
    public static final String tabBackground = m; // read as a drawable (setBackgroundResource), like the other m keys
    public static final String tabText = r;
    public static final String tabTextColor = r;
    public static final String tabTextSelected = h;
    public static final String textColor = r;
    public static final String tickNeutralColor = r;
    public static final String titleBackground = f;
    public static final String titleCenterBackground = f;
    public static final String titleHighlight = h;
    public static final String titleRowBackground = f;
    public static final String titleSideBackground = f;
    public static final String titleText = r;
    public static final String topLine = i;
    public static final String unselectedText = g;
    public static final String upColor = j;
    public static final String voiceBackground = e;
    public static final String voiceButtonBackground = m;
    public static final String warningText = p;

    /**
     * Returns the resolved TypedValue's data word when ThemeAttributes finds the attribute, and
     * defValue when it returns null. The data is returned without checking the value's type.
     */
    public static int resolveAttrColor(Context context, int resId, int defValue) {
        TypedValue typedValue = ThemeAttributes.resolve(context, resId);
        if (typedValue != null) {
            return typedValue.data;
        } else {
            return defValue;
        }
    }

    /**
     * Unlike resolveAttrColor there is no fallback value; errMsg goes to
     * ThemeAttributes.resolveData, which decides what a failed lookup does.
     */
    public static int resolveResourceColor(Context context, int resId, String errMsg) {
        return ThemeAttributes.resolveData(context, resId, errMsg);
    }

    /**
     * Resolves the attribute against the view itself, with no fallback value.
     */
    public static int resolveViewColor(View view, int resId) {
        return ThemeAttributes.resolveViewData(view, resId);
    }

    public static int resolveViewAttrColor(View view, int resId, int defValue) {
        // Same lookup and fallback as resolveAttrColor, with the theme taken from the view's
        // context.
        return resolveAttrColor(view.getContext(), resId, defValue);
    }

    /**
     * Composites overlayColor on top of baseColor.
     */
    public static int overlayColor(int baseColor, int overlayColor) {
        // ColorMath.composite takes the top color first, so the arguments appear in the reverse
        // order of this method's parameters; the parameter variable is reused to hold the result.
        overlayColor = ColorMath.composite(overlayColor, baseColor);
        return overlayColor;
    }

    /**
     * Composites newColor, with its alpha scaled by alphaScale, on top of baseColor.
     */
    public static int scaleColorAlpha(int baseColor, int newColor, float alphaScale) {
        // Example: alphaScale 0.5 with a new color of alpha 255 gives Math.round(127.5) = 128,
        // while a new color with alpha 0 stays at 0 whatever the scale.
        int newColorAlpha = Math.round(alphaScale * Color.alpha(newColor));
        // The scaled alpha replaces newColor's alpha before the color is laid over baseColor.
        return overlayColor(baseColor, ColorMath.setAlpha(newColor, newColorAlpha));
    }

    /**
     * Blend 2 evaluated view attr colors together
     */
    public static int blendViewColors(View v, int baseResId, int newResId, float alphaScale) {
        // Both attributes resolve against the same view, so they follow that view's theme. The
        // base color goes underneath and the new color on top with its alpha scaled; alphaScale 0,
        // for example, gives a top alpha of 0.
        int baseColor = resolveViewColor(v, baseResId);
        int newColor = resolveViewColor(v, newResId);
        return scaleColorAlpha(baseColor, newColor, alphaScale);
    }
}
