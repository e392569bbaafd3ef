package com.drateto.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.utility.AppConfigHelper;

/**
 * A popup with a note, closed by a tap anywhere. Shown under an anchor view, or (type 2) in the
 * middle of the screen. Without a text of its own it shows the message INFO_POPUP_TEXT.
 */
public class InfoPopup {

    private Activity activity;
    private int type = 1;
    private String text;
    private PopupWindow window;

    public InfoPopup() {
    }

    public InfoPopup(Activity activity) {
        this.activity = activity;
    }

    /** type 1 shows the note under the anchor, 2 in the middle of the screen. */
    public void init(Activity activity, int type, String text) {
        this.activity = activity;
        this.type = type;
        this.text = text;
    }

    private PopupWindow build() {
        TextView view = new TextView(activity);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xEE333333);
        view.setText(text != null ? text
                : AppConfigHelper.getMessages(activity).getProperty("INFO_POPUP_TEXT", ""));
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        return popup;
    }

    /** Shows the note as its type says (type 1 without an anchor shows it in the middle too). */
    public void show() {
        window = build();
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void show(View anchor) {
        window = build();
        if (type == 2) {
            window.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
        } else {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
