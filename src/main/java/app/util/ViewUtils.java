package app.util;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;

/**
 * 視圖工具類別: 簡化一般View設定的工具類別
 */
public class ViewUtils {

    /**
     * 啟用 view 的遮蔽觸控過濾
     * @param view
     */
    public static void enableFilterTouches(View view) {
        // Obscured-touch filtering is applied only when Properties.allowBack is set; otherwise the
        // view is left untouched.
        if (Properties.getInstance().allowBack) {
            view.setFilterTouchesWhenObscured(true);
        }
    }

    /**
     * 防螢幕覆蓋攻擊
     * @param context Android context
     * @param view view
     */
    public static void setupOverlayProtection(Context context, View view) {
        setupOverlayProtectionWithFlag(context, view, false);
    }

    /**
     * 防螢幕覆蓋攻擊
     *
     * 透過 OnTouchListener 偵測可疑的螢幕覆蓋攻擊並顯示警告：
     * - allowIfNonAction: true → 只顯示警告，不攔截事件
     * - allowIfNonAction: false → 被覆蓋時攔截事件
     *
     * @param context Android context
     * @param view    要保護的 View
     * @param allowIfNonAction     為 true 時不攔截觸控事件
     */
    public static void setupOverlayProtectionWithFlag(Context context, View view, boolean allowIfNonAction) {
        if (view == null) {
            return;
        }

        // With allowBack false, neither filtering nor the listener is installed.
        if (Properties.getInstance().allowBack) {
            view.setFilterTouchesWhenObscured(true);
            // FLAG_WINDOW_IS_PARTIALLY_OBSCURED exists only from API 29, so older devices check
            // the full-obscure flag alone.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // setOnTouchListener replaces any listener already set on the view.
                view.setOnTouchListener((v, event) -> checkOverlayTouch(allowIfNonAction, v, event));
            } else {
                view.setOnTouchListener((v, event) -> checkOverlayTouchLegacy(allowIfNonAction, v, event));
            }
        }
    }

    /**
     * 覆蓋攻擊檢測邏輯
     * @param allowIfNonAction       如果為 true，則不攔截事件
     * @param view   受保護的 View（用於顯示 Toast）
     * @param event  MotionEvent
     * @return       true 表示攔截事件；false 表示不攔截
     */
    private static boolean checkOverlayTouch(boolean allowIfNonAction, View view, MotionEvent event) {
        int flags = event.getFlags();
        boolean isObscuredOrFiltered =
                (flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0
                        || (flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0;

        if (isObscuredOrFiltered) {
            String msg = Message.getInstance().getMessageOrDefault("VIEW_OVERLAY_ATTACK_WARNING",
                            "偵測到疑似螢幕覆蓋攻擊，請關閉任何覆蓋畫面程式(例如藍光保護)");
            // Every flagged event shows the toast (down, move, up); AlertToast cancels the
            // previous one, so only the latest stays.
            AlertToast.showToast(view.getContext(), msg);
        }

        // Returning true consumes the event, so onTouchEvent and click handling do not run; with
        // allowIfNonAction it is never consumed.
        return !allowIfNonAction ? isObscuredOrFiltered : false;
    }



    /**
     * 覆蓋攻擊檢測邏輯 (API 29 以下)
     * @param allowIfNonAction       如果為 true，則不攔截事件
     * @param view   受保護的 View（用於顯示 Toast）
     * @param event  MotionEvent
     * @return       true 表示攔截事件；false 表示不攔截
     */
    private static boolean checkOverlayTouchLegacy(boolean allowIfNonAction, View view, MotionEvent event) {
        boolean isObscuredOrFiltered =
                (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;

        if (isObscuredOrFiltered) {
            String msg = Message.getInstance().getMessageOrDefault("VIEW_OVERLAY_ATTACK_WARNING",
                    "偵測到疑似螢幕覆蓋攻擊，請關閉任何覆蓋畫面程式(例如藍光保護)");
            AlertToast.showToast(view.getContext(), msg);
        }

        return !allowIfNonAction ? isObscuredOrFiltered : false;
    }

    // The names the callers use for setupOverlayProtection (password inputs and login buttons).

    public static void prepareInput(Context context, View view) {
        setupOverlayProtection(context, view);
    }

    public static void applyStyle(Context context, View view) {
        setupOverlayProtection(context, view);
    }
}
