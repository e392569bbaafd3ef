package attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Reads attribute values from the theme of a context.
 */
public final class ThemeAttributes {

	private ThemeAttributes() {
	}

	/** The value of the attribute attrId in the context's theme, or null when the theme has none. */
	public static TypedValue resolve(Context context, int attrId) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attrId, value, true)) {
			return value;
		}
		return null;
	}

	/**
	 * The data of the attribute attrId; throws IllegalArgumentException with errMsg (or a message
	 * naming the attribute) when the theme does not define it.
	 */
	public static int resolveData(Context context, int attrId, String errMsg) {
		TypedValue value = resolve(context, attrId);
		if (value == null) {
			throw new IllegalArgumentException(errMsg != null ? errMsg
					: "theme attribute 0x" + Integer.toHexString(attrId) + " is not set");
		}
		return value.data;
	}

	public static int resolveViewData(View view, int attrId) {
		return resolveData(view.getContext(), attrId, null);
	}
}
