/*
 * Serves as a base activity that installs a custom action bar, owns one progress dialog and shows
 * alert dialogs, and receives connection results through the ConnectionRSListener callbacks.
 * Subclasses must call setCustomBar first, since it fills the view fields and records the context
 * and activity class that the other methods use. onStop records the stopped activity's class in a
 * static field shared by all instances, and onResume compares it with this instance's class to
 * decide whether to show the progress dialog. The alert helpers share one static dialog, so only
 * one of them shows at a time, and they build it on the static newContext.
 */
package com.drateto.securities.vote.util;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.DebugLog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.securities.vote.connection.ConnectionManager;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.tel.BaseRSTel;

public class CustomActionBarActivity extends Activity implements ConnectionRSListener {

    /**
     * Set by setCustomBar; onRSFail passes it on to showAlertDialog1Btn.
     */
    protected Context myContext;

    /**
     * Filled by setCustomBar from the inflated layout; they stay null until it runs, so the
     * methods below that use them need it to have run first.
     */
    protected TextView actionBarTitle = null;
    protected ImageView actionBarLeftIcon = null;
    protected ImageView actionBarRightIcon = null;
    protected ImageView actionBarLeftIconX = null;
    protected TextView actionBarRightTextView = null;

    /**
     * Class passed to setCustomBar; onStop copies it to bgActivityClass and the delayed check in
     * onResume compares against it.
     */
    private Class<?> myActivityClass;

    /**
     * Static, so one dialog is shared by all activities of this type; the alert helpers skip
     * showing a new one while it is visible.
     */
    private static AlertDialog alertDialog;
    /**
     * Context that the alert dialogs are built on and that onResume inspects; onResume calls
     * toString on it, so setNewContext must be called before the first resume.
     */
    protected static Context newContext;
    /**
     * Class of the activity that was stopped most recently, across all instances.
     */
    private static Class<?> bgActivityClass;

    protected static String url;
    protected static String newVersion;
    protected static String flag;

    private boolean isFirstTimeShow = true;

    /**
     * The single progress dialog; callbacks and lifecycle methods dismiss it, and onRSFinish also
     * clears it to null.
     */
    private ProgressDialog customDialog = null;
    /**
     * Shows a non-cancelable progress dialog with a fixed message; the user cannot close it, so it
     * stays until one of the dismiss paths runs.
     */
    private void checkUpdate() {
       // A dialog still showing from an earlier call is dismissed before it is replaced.
       if (customDialog != null && customDialog.isShowing()) {
          customDialog.dismiss();
       }
       customDialog = new ProgressDialog(this);
       customDialog.setMessage("資料傳送中，請稍候...");
       customDialog.setCancelable(false);
       customDialog.show();
    }

    public static void setNewContext(Context context) {
        newContext = context;
    }

    /**
     * Set to true by onStop; this class never sets it back, so after the first stop every later
     * resume passes this check.
     */
    protected boolean isBackFromBG = false;

    protected boolean isFirstTimeShow() {
        return isFirstTimeShow;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Installs a process-wide default handler for uncaught exceptions before the normal
        // creation; each subclass creation replaces it with one bound to the newest activity.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
        		ex.printStackTrace();
                // The handler prints the trace, dismisses the dialog if it is showing, finishes
                // this activity and ends the process with status 1.
                if(customDialog != null && customDialog.isShowing())
                	customDialog.dismiss();
                CustomActionBarActivity.this.finish();
                System.exit(1);
            }
        });
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        // Dismisses a still-visible dialog before the window goes away.
        if(customDialog != null && customDialog.isShowing())
            customDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRSFail(String message) {
        // Hides the progress dialog and reports the failure text in a cancelable one-button alert
        // with no click listener.
        if(customDialog != null && customDialog.isShowing())
           customDialog.dismiss();
        showAlertDialog1Btn(myContext, "提示", message, "確定", true, null);
    }

    @Override
    public void onRSFinish(BaseRSTel rsObj) {
        // Any exception from dismissing is swallowed, and the finally block clears the field
        // whatever happens, so the next checkUpdate starts from null.
        try
        {
            if(customDialog != null && customDialog.isShowing())
                customDialog.dismiss();
        }
        catch (Exception e)
        {

        }
        finally
        {
            customDialog = null;
        }
        // rsObj must not be null here; the result is only logged, prefixed with the class name of
        // ConnectionManager.
        String telName = rsObj.getTelName();
        DebugLog.log(ConnectionManager.class.getName() + "telName = " + telName);
    }

    @Override
    public void onRSLogout(String message) {
        // Only hides the progress dialog; no message is shown.
        if(customDialog != null && customDialog.isShowing())
            customDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the text form of newContext names one of these five screens, the dialog is only
        // dismissed; otherwise the check runs 100 ms later.
        if(newContext.toString().contains("LoginActivity") || newContext.toString().contains("VoteConfirm") || newContext.toString().contains("QueryVoteRecord") || newContext.toString().contains("BrowseIssueData") || newContext.toString().contains("CandidateExp")) {
            if (customDialog != null && customDialog.isShowing())
                customDialog.dismiss();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both classes must be known, and the dialog shows only when this activity's
                    // class matches the one last stopped. Example: stop A then resume A shows it;
                    // stop A, stop B, resume A does not, since bgActivityClass is now B.
                    if(bgActivityClass != null && myActivityClass != null) {
                        if (isBackFromBG && bgActivityClass.equals(myActivityClass)) {
                            checkUpdate();
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBackFromBG = true;
        // bgActivityClass is static, so a later stop in another activity overwrites it.
        bgActivityClass = myActivityClass;
    }

    /**
     * Only replaces the text of the title view set up by setCustomBar; a null or empty title
     * leaves the old text and visibility as they are.
     */
    protected void setCustomActionBrTitle(String title) {
        // 有設定標題，直接顯示
        if(title != null && !title.equals("")) {
            actionBarTitle.setText(title);
        }
    }

    /**
     * Inflates the custom layout into the action bar and shows only that custom view, then looks
     * up the title, icons and right text view. An icon id of 0 skips that icon, which keeps its
     * layout state; the three icons share one listener, so it must tell them apart by view. A null
     * or empty title hides the title view.
     */
    @SuppressLint("InflateParams")
    protected void setCustomBar(String title, int leftIcon, int rightIcon, int leftIconX, View.OnClickListener listener, Context context, Class<?> activityClass) {

        ActionBar actionBar = getActionBar();
        View mCustomView = getLayoutInflater().inflate(LayoutIds.custom_actionbar, null);

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBarTitle = (TextView) findViewById(ViewIds.actionbar_title);
        actionBarLeftIcon = (ImageView) findViewById(ViewIds.actionbar_title_left_icon);
        actionBarRightIcon = (ImageView) findViewById(ViewIds.actionbar_title_right_icon);
        actionBarLeftIconX = (ImageView) findViewById(ViewIds.actionbar_title_left_icon_x);
        actionBarRightTextView = (TextView) findViewById(ViewIds.actionbar_title_right_tv);

        if(leftIcon != 0) {
            actionBarLeftIcon.setImageResource(leftIcon);
            actionBarLeftIcon.setVisibility(View.VISIBLE);
            actionBarLeftIcon.setOnClickListener(listener);
        }
        if(rightIcon != 0) {
            actionBarRightIcon.setImageResource(rightIcon);
            actionBarRightIcon.setVisibility(View.VISIBLE);
            actionBarRightIcon.setOnClickListener(listener);
        }
        if(leftIconX != 0) {
            actionBarLeftIconX.setImageResource(leftIconX);
            actionBarLeftIconX.setVisibility(View.VISIBLE);
            actionBarLeftIconX.setOnClickListener(listener);
        }

        // 有設定標題，直接顯示
        if(title != null && !title.equals("")) {
            actionBarTitle.setText(title);
            actionBarTitle.setVisibility(View.VISIBLE);
        }
        else {
            actionBarTitle.setVisibility(View.GONE);
        }

        // onRSFail and the delayed check in onResume depend on these two values.
        myContext = context;
        myActivityClass = activityClass;
    }

    protected void setIsFirstTimeShow() {
        this.isFirstTimeShow = true;
    }

    protected void setNotFirstTimeShow() {
        this.isFirstTimeShow = false;
    }

    protected void setRightTextViewVisible(View.OnClickListener listener) {
        // Needs setCustomBar first, as actionBarRightTextView is null before it.
        actionBarRightTextView.setVisibility(View.VISIBLE);
        actionBarRightTextView.setOnClickListener(listener);
    }

    /**
     * The context argument is not used; the dialog is built on newContext. The work is posted 300
     * ms later on a Handler of the calling thread, and is skipped if the shared alertDialog is
     * still showing, so a call made in that state shows nothing.
     */
    protected void showAlertDialog1Btn(final Context context, final String title, final String message, final String btnStr, final boolean cancelable, final DialogInterface.OnClickListener listener) {

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if(alertDialog == null || !alertDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(newContext);
                    builder.setTitle(title)
                            .setMessage(message)
                            .setCancelable(cancelable)
                            .setPositiveButton(btnStr, listener);
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }

        };

        handler.postDelayed(runnable, 300);
    }

    /**
     * Same delay and single-dialog rule as showAlertDialog1Btn. The listener is bound to the first
     * button text as the negative button; the second text is the positive button with no listener,
     * so it only closes the dialog.
     */
    protected void showAlertDialog2Btn(final Context context, final String title, final String message, final String btnStr1, final String btnStr2, final boolean cancelable, final DialogInterface.OnClickListener listener) {

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @SuppressWarnings("unused")
            @Override
            public void run() {
                if(alertDialog == null || !alertDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(newContext);
                    builder.setTitle(title)
                            .setMessage(message)
                            .setCancelable(cancelable)
                            .setNegativeButton(btnStr1, listener)
                            .setPositiveButton(btnStr2, null);
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }

        };

        handler.postDelayed(runnable, 300);
    }

}
