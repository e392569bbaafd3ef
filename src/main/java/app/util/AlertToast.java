package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 統一的 Toast 訊息顯示工具類別
 * Unified Toast message display utility class
 *
 * 特色：
 * - 上一個 Toast 尚未消失時，取消並顯示新訊息
 * - 確保在主執行緒中顯示
 * - 使用 Toast.LENGTH_SHORT
 *
 * Features:
 * - Cancels existing toast and shows new one immediately
 * - Ensures toast display on main thread
 * - Uses Toast.LENGTH_SHORT
 */
public class AlertToast {


    // Static field to store current toast instance
    private static Toast lastToast;

    /**
     * 顯示 Toast 訊息
     * Display toast message
     *
     * @param ctx Activity context
     * @param str Message content string
     */
    public static void showToast(final Context ctx, final String str) {
        // A null ctx or str shows nothing.
        if (ctx != null && str != null) {
            // Execute on main thread using Handler
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message paramMessage) {
                    // Cancel previous toast if exists
                    if (lastToast != null) {
                        // lastToast is shared by all callers and touched only on the main thread,
                        // so a new message always replaces the one showing.
                        lastToast.cancel();
                    }

                    // Create and show new toast
                    lastToast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
                    lastToast.show();
                    return true;
                }
            }).sendEmptyMessage(0);
        }
    }

    public static void show(Context ctx, String str) {
        showToast(ctx, str);
    }
}
