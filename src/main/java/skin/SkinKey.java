package skin;

/**
 * Skin keys of the dialog parts, looked up with SkinUtility.getSkinColor.
 */
public final class SkinKey {
    public static final String TITLE_BG = "TITLE_BG";
    public static final String TITLE_BG_V2 = "TITLE_BG_V2";
    public static final String CONFIRM_BUTTON_BG = "CONFIRM_BUTTON_BG";
    public static final String CANCEL_BUTTON_BG = "CANCEL_BUTTON_BG";
}
