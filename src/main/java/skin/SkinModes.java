package skin;

/**
 * The skin modes a user can choose (SystemSettingTheme): the dark default skin and the light one.
 * SkinUtility takes a (DARK) to the default colors and b (LIGHT) to the alternative ones.
 */
public final class SkinModes {
    public static final int DARK = 0;
    public static final int LIGHT = 1;
    public static final int DEFAULT = DARK;

    public static final int a = DARK;
    public static final int b = LIGHT;
}
