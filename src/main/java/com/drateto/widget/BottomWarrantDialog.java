/*
 * Shows a warrant's trade menu as a full-width dialog pinned to the bottom of the screen. The
 * constructor takes the title, name and code from a string array and builds the content view
 * through BaseTrade3. It then fills in the name and title and sizes the texts. Callers attach
 * click handlers with the setter methods and display the dialog with showAtBottom or showDialog.
 * setScale re-sizes the texts at any time after construction.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class BottomWarrantDialog extends Dialog {
    /**
     * Multiplier for the base text sizes. It is still 1 when the constructor first applies the
     * sizes, so any other value takes effect only through setScale.
     */
    public float scale = 1;

    public String title;

    public String warrantName;

    private final int largeTextSize = 22;

    private final int smallTextSize = 18;

    public boolean enableOptions;

    public Drawable backgroundDrawable;

    public BottomWarrantDialog(Context context, String[] objects, boolean isWithStraddle) {
        this(context, objects, null, isWithStraddle);
    }

    /**
     * objects must hold at least three entries: index 0 is the title, 1 the warrant name and 2 the
     * warrant code handed to BaseTrade3. A null drawable selects the default ColorDrawable
     * background, which showAtBottom uses later.
     */
    public BottomWarrantDialog(Context context, String[] objects, Drawable drawable, boolean isWithStraddle) {
        super(context);

        if (!(drawable instanceof Drawable)) {
            drawable = null;
        }

        // Must come before setContentView below, because window features can no longer be
        // requested once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        title = objects[0];
        warrantName = objects[1];

        String warrantCode = objects[2];

        enableOptions = isWithStraddle;

        if (drawable == null) {
            backgroundDrawable = new ColorDrawable(0xe05c5c5c);
        } else {
            backgroundDrawable = drawable;
        }

        // The content comes entirely from BaseTrade3. Every id looked up later in this class must
        // exist in the view it returns, or the lookups and casts in applyTextSizes fail.
        BaseTrade3 baseTrade3 = new BaseTrade3(context, warrantCode, enableOptions);
        View contentView = baseTrade3.build().getView();

        // 設定內容
        this.setContentView(contentView);
        applyTextSizes();
    }

    /**
     * Also sets the name and title texts and the close handler again, so calling it a second time,
     * as setScale does, only replaces them. Sizes are truncated to whole sp: with scale 1.2, 22
     * becomes 26 and 18 becomes 21.
     */
    private void applyTextSizes() {
        TextView warrantNameView = (TextView) this.findViewById(IdRes.text_warrant_name);
        TextView titleView = (TextView) this.findViewById(IdRes.title_text);
        Button buyButton = (Button) this.findViewById(IdRes.title_button_buy);
        Button sellButton = (Button) this.findViewById(IdRes.title_button_sell);
        Button option1Button = (Button) this.findViewById(IdRes.button01);
        Button option2Button = (Button) this.findViewById(IdRes.button02);
        Button option3Button = (Button) this.findViewById(IdRes.button03);
        Button option4Button = (Button) this.findViewById(IdRes.button04);
        Button closeButton = (Button) this.findViewById(IdRes.button05);

        warrantNameView.setText(warrantName);
        titleView.setText(title);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (largeTextSize * scale));
        warrantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (largeTextSize * scale));
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));
        option1Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));
        option2Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));
        option3Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));
        option4Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (smallTextSize * scale));

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottomWarrantDialog.this.dismiss();
            }
        });
    }

    /**
     * Looks the button up in the content on each call, so it works any time after construction. A
     * second call replaces the earlier listener.
     */
    public void setOption1Listener(View.OnClickListener listener) {
        Button b = (Button) this.findViewById(IdRes.button01);
        b.setOnClickListener(listener);
    }

    public void setOption4Listener(View.OnClickListener listener) {
        Button b = (Button) this.findViewById(IdRes.button04);
        b.setOnClickListener(listener);
    }

    public void setOption2Listener(View.OnClickListener listener) {
        Button b = (Button) this.findViewById(IdRes.button02);
        b.setOnClickListener(listener);
    }

    public void setBuyListener(View.OnClickListener listener) {
        Button b = (Button) this.findViewById(IdRes.title_button_buy);
        b.setOnClickListener(listener);
    }

    public void setSellListener(View.OnClickListener listener) {
        Button b = (Button) this.findViewById(IdRes.title_button_sell);
        b.setOnClickListener(listener);
    }

    public void setOption3Listener(View.OnClickListener listener) {
        Button b = (Button) this.findViewById(IdRes.button03);
        b.setOnClickListener(listener);
    }

    /**
     * Stores the multiplier and reruns applyTextSizes immediately. For example, a scale of 1.5
     * gives 33 sp for the title texts and 27 sp for the buttons.
     */
    public void setScale(float scale) {
        this.scale = scale;

        applyTextSizes();
    }

    /**
     * show() runs first because the decor view only receives layout parameters once the window has
     * been added. The gravity, width and height changes are then pushed to the window manager
     * through updateViewLayout.
     */
    public void showAtBottom() {
        this.show();

        Window mWindow = this.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);//可设置dialog的位置
        mWindow.setWindowAnimations(StyleId.phone_Animation_Dialog_BottomIn300);
        mWindow.setBackgroundDrawable(backgroundDrawable);
        mWindow.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;//设置对话框充满全屏
        mWindow.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getWindowManager().updateViewLayout(mWindow.getDecorView(), mWindow.getDecorView().getLayoutParams());
    }

    // The names some pages call these by.
    public void setHeightRatio(float scale) {
        setScale(scale);
    }

    public void showDialog() {
        showAtBottom();
    }
}
