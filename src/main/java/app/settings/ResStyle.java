package app.settings;

import com.drateto.function.R;

/**
 * Style resource ids by name; the code gives them no numbers, so they are read from R.
 */
public final class ResStyle {
	public static final int MyFullScreenDialog = R.style.MyFullScreenDialog;
	public static final int Dialog_Fullscreen = R.style.Dialog_Fullscreen;
	public static final int PopupAnimation = R.style.PopupAnimation;
	public static final int PopupAnimation_bottom = R.style.PopupAnimation_bottom;
	public static final int PopupAnimation_Right = R.style.PopupAnimation_Right;
}
