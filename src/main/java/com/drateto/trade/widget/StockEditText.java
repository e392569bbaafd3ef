/*
 * An EditText with the skin's hint and text colours, a custom background and a black cursor, which
 * can also report when the soft keyboard is hidden with back. A back key release marks the
 * keyboard as shown. The layout listener installed by setActivityRootView then calls
 * keyboardHideListener on a layout where more than 15% of the screen lies below the visible frame,
 * and removes itself. keyboardHideListener must be set before that happens.
 */
package com.drateto.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.function.DrawableRes;

import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

import java.lang.reflect.Field;

public class StockEditText extends EditText {

    /**
     * Called with true from the layout listener; it must be non-null by the time back is pressed
     * after setActivityRootView.
     */
    public LoadingListener keyboardHideListener = null;
    Activity activity;
    private boolean keyboardShown = false; // 記錄軟體鍵盤是否呈現
    private View rootView = null;

    public StockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCursor();
    }

    /**
     * Each call adds another listener, so calling setActivityRootView twice installs two.
     */
    private void listenKeyboardLayout() {

        if (rootView != null) {
            // The listener removes itself after it reports a keyboard hide, so it detects the
            // keyboard only once for each setActivityRootView call.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();

                    // For example, a root height of 2000 and a visible bottom of 1200 give 800,
                    // which is above the 300 threshold.
                    int keypadHeight = screenHeight - r.bottom;
                    if (keypadHeight > screenHeight * 0.15) {
                        // 解析度高度 *0.15 ->
                        // 軟體鍵盤 : Rect.bottom 會與 Root view 的 height 不同
                        // 實體鍵盤 : Rect.bottom 會與 Root view 的 height 相同

                        if (keyboardShown) {
                            // 隱藏
                            keyboardHideListener.onLoading(keyboardShown);

                            keyboardShown = false;

                            if (rootView.getViewTreeObserver().isAlive()) {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * setTextCursorDrawable exists from API 29. Older versions set TextView's private cursor field
     * by reflection, and any failure there only prints a stack trace and leaves the default
     * cursor.
     */
    private void setupCursor() {

        if (Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(DrawableRes.bg_edittext_cursor_black); // 黑色游標
        } else {
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes"); // 使用反射獲取欄位
                f.setAccessible(true); // 設置權限為可修改

                f.set(this, DrawableRes.bg_edittext_cursor_black); // 將欄位內容設為黑色游標的 id
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setHintTextColor(SkinUtility.getSkinColor(ThemeColors.hintTextColor));
        setTextColor(SkinUtility.getSkinColor(ThemeColors.inputTextColor));
        super.setBackgroundDrawable(getResources().getDrawable(DrawableRes.drateto_edit_text));
    }

    /**
     * 按下返回鍵
     **/
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        /**
         * 按下取消鍵用此來判斷是否是軟體鍵盤
         **/
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Returning false lets the back key continue to the input method and the normal back
            // handling; the flag makes the next qualifying layout pass report the hide.
            keyboardShown = true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }

        return false;
    }

    public void setActivity(Activity act) {
        this.activity = act;
    }

    public void setActivityRootView(View root) {
        this.rootView = root;
        listenKeyboardLayout();
    }

}
