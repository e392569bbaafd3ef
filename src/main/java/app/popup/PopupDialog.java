package app.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The drop-down panel of a speed-order page's hot keys: it shows a content view under its hot-key
 * anchor and closes on a touch outside it.
 */
public class PopupDialog extends PopupWindow {

    public PopupDialog(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the panel under anchor, centred on the screen width. */
    public void showUnder(View anchor) {
        int x = 0;
        if (getWidth() > 0) {
            x = (anchor.getRootView().getWidth() - getWidth()) / 2 - locationX(anchor);
        }
        showAsDropDown(anchor, x, 0);
    }

    private static int locationX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }
}
