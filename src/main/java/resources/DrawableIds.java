/*
 * Holds drawable resource ids as int constants that other code passes wherever an id is expected.
 * Because they are static final ints, callers inline the values when compiled, so a changed value
 * here only takes effect in classes recompiled against it.
 */
package resources;

/** Resource ids. */
public final class DrawableIds {

    /**
     * Values rise in declaration order but not always by one; for example, 0x7f080455 lies between
     * these two and no constant here uses it.
     */
    public static final int func_nxt_p = 0x7f080454;

    public static final int func_rarr_n = 0x7f080456;

    public static final int ic_launcher = 0x7f0804cf;

    public static final int icon_function_next = 0x7f080528;

    /**
     * Each drateto_button colour from here to white_gray has a base id followed by disabled,
     * normal and pressed ids one apart, so blue runs from 0x7f08064d to 0x7f080650.
     */
    public static final int drateto_button_blue = 0x7f08064d;

    public static final int drateto_button_blue_disabled = 0x7f08064e;

    public static final int drateto_button_blue_normal = 0x7f08064f;

    public static final int drateto_button_blue_pressed = 0x7f080650;

    public static final int drateto_button_dkgray = 0x7f080651;

    public static final int drateto_button_dkgray_disabled = 0x7f080652;

    public static final int drateto_button_dkgray_normal = 0x7f080653;

    public static final int drateto_button_dkgray_pressed = 0x7f080654;

    public static final int drateto_button_gray = 0x7f080655;

    public static final int drateto_button_gray_disabled = 0x7f080656;

    public static final int drateto_button_gray_normal = 0x7f080657;

    public static final int drateto_button_gray_pressed = 0x7f080658;

    public static final int drateto_button_green = 0x7f080659;

    public static final int drateto_button_green_disabled = 0x7f08065a;

    public static final int drateto_button_green_normal = 0x7f08065b;

    public static final int drateto_button_green_pressed = 0x7f08065c;

    public static final int drateto_button_ltgray = 0x7f08065d;

    public static final int drateto_button_ltgray_disabled = 0x7f08065e;

    public static final int drateto_button_ltgray_normal = 0x7f08065f;

    public static final int drateto_button_ltgray_pressed = 0x7f080660;

    public static final int drateto_button_red = 0x7f080661;

    public static final int drateto_button_red_disabled = 0x7f080662;

    public static final int drateto_button_red_normal = 0x7f080663;

    public static final int drateto_button_red_pressed = 0x7f080664;

    /**
     * white_gray keeps the same four-id pattern and ends at 0x7f080668.
     */
    public static final int drateto_button_white_gray = 0x7f080665;

    public static final int drateto_button_white_gray_disabled = 0x7f080666;

    public static final int drateto_button_white_gray_normal = 0x7f080667;

    public static final int drateto_button_white_gray_pressed = 0x7f080668;

    /**
     * The notification group runs one apart from 0x7f08069e to 0x7f0806a9.
     */
    public static final int notification_action_background = 0x7f08069e;

    public static final int notification_bg = 0x7f08069f;

    public static final int notification_bg_low = 0x7f0806a0;

    public static final int notification_bg_low_normal = 0x7f0806a1;

    public static final int notification_bg_low_pressed = 0x7f0806a2;

    public static final int notification_bg_normal = 0x7f0806a3;

    public static final int notification_bg_normal_pressed = 0x7f0806a4;

    public static final int notification_icon_background = 0x7f0806a5;

    public static final int notification_template_icon_bg = 0x7f0806a6;

    public static final int notification_template_icon_low_bg = 0x7f0806a7;

    public static final int notification_tile_bg = 0x7f0806a8;

    public static final int notify_panel_notification_icon_bg = 0x7f0806a9;

    /**
     * The selector and its two shapes are not contiguous: the selector is 0x7f08078e, while the
     * shapes sit one apart at 0x7f0807ab and 0x7f0807ac.
     */
    public static final int selector_blue_type01 = 0x7f08078e;

    public static final int shape_blue_type01_normal = 0x7f0807ab;

    public static final int shape_blue_type01_pressed = 0x7f0807ac;
}
