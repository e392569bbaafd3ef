package seldarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.drateto.securities.object.ACCInfo;

/**
 * The notice shown before a speed-order page opens. Confirming counts the confirmation (kept in
 * the app's preferences) and hands the count on; closing the notice any other way proceeds
 * without counting. Either way the caller goes on to the page.
 */
public class SeldaRexConfirm {

    public interface SeldaRexConfirmCallback {
        /** The notice was confirmed; orderNum is how many times it has been confirmed so far. */
        void onConfirm(int orderNum);

        /** The notice was closed without confirming. */
        void onProceed();
    }

    private static final String PREFS = "SeldaRexConfirm";
    private static final String KEY_COUNT = "ConfirmCount";

    /**
     * Shows the notice over activity. The title comes from the event's "FunctionName" when the
     * bundle has one.
     */
    public static void check(Activity activity, Bundle config, final SeldaRexConfirmCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String title = config != null ? config.getString("FunctionName", "") : "";
        if (title == null || title.length() == 0) {
            title = ACCInfo.getStringValue("SELDAREX_CONFIRM_TITLE", "閃電下單");
        }
        String message = ACCInfo.getStringValue("SELDAREX_CONFIRM_MSG",
                "閃電下單點擊價位即送出委託，請確認委託數量與帳號後再行操作。");
        // Only one of the two callbacks runs, whichever way the notice closes.
        final boolean[] answered = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ACCInfo.getStringValue("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (answered[0]) {
                            return;
                        }
                        answered[0] = true;
                        int count = prefs.getInt(KEY_COUNT, 0) + 1;
                        prefs.edit().putInt(KEY_COUNT, count).apply();
                        if (callback != null) {
                            callback.onConfirm(count);
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getStringValue("CANCEL", "取消"), null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (answered[0]) {
                    return;
                }
                answered[0] = true;
                if (callback != null) {
                    callback.onProceed();
                }
            }
        });
        dialog.show();
    }
}
