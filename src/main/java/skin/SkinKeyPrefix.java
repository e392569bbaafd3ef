package skin;

/**
 * The version prefix of the builds whose colors follow the chosen skin mode (SkinUtility): a
 * version without it always takes the default skin. Empty, so every version of this build
 * follows the skin mode that the settings choose.
 */
public final class SkinKeyPrefix {
	public static final String a = "";
}
