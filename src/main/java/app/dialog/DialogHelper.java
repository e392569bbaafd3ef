package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.IdRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the app's dialogs, all of them {@link CustomDialog}s made by {@link CustomDialog.Builder}.
 * Every create/show method only builds the dialog and hands it back; the caller shows it. Only
 * {@link #show(Dialog, Drawable)} and its kin put a dialog on screen.
 *
 * An icon id of 0 or below (the callers pass -999 for "no icon") leaves the title without an icon.
 * A null button text leaves that button out; a null listener makes the button just close the dialog.
 * Bundles carry "title", "message", "positive", "negative", "back" and "menu" (a String[]).
 */
public class DialogHelper {

    private static String okText(Context context) {
        return AppConfigHelper.getMessages(context).getProperty("CONFIRM", "確定");
    }

    private static String cancelText(Context context) {
        return AppConfigHelper.getMessages(context).getProperty("CANCEL", "取消");
    }

    // ==================== builders ====================

    public static CustomDialog.Builder createBuilder(Context context) {
        return new CustomDialog.Builder(context);
    }

    public static CustomDialog.Builder builder(Context context) {
        return createBuilder(context);
    }

    public static CustomDialog.Builder create(Context context) {
        return createBuilder(context);
    }

    public static CustomDialog.Builder with(Context context) {
        return createBuilder(context);
    }

    public static CustomDialog.Builder newDialogBuilder(Context context) {
        return createBuilder(context);
    }

    public static CustomDialog.Builder newBuilder(Context context) {
        return createBuilder(context);
    }

    // ==================== the one dialog everything else makes ====================

    /**
     * Title, message (or a view in its place) and up to three buttons. The neutral button sits in
     * the middle and does not close the dialog by itself.
     */
    public static CustomDialog createDialog(Context context, int iconId, String title, String message, View view,
                                            String positiveText, OnClickListener positiveListener,
                                            String negativeText, OnClickListener negativeListener,
                                            String neutralText, OnClickListener neutralListener,
                                            boolean cancelable) {
        CustomDialog.Builder builder = createBuilder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        } else if (view != null) {
            builder.setCustomView(view);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (neutralText != null) {
            builder.setCenterButton(neutralText, neutralListener);
        }
        builder.setCancelable(cancelable);
        CustomDialog dialog = (CustomDialog) builder.build();
        setTitleIcon(dialog, iconId);
        return dialog;
    }

    private static void setTitleIcon(CustomDialog dialog, int iconId) {
        if (iconId <= 0 || dialog.getContentView() == null) {
            return;
        }
        View titleView = dialog.getContentView().findViewById(IdRes.drateto_dialog_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        }
    }

    // ==================== message: one OK button ====================

    public static CustomDialog createMessageDialog(Context context, String message) {
        return createMessageDialog(context, message, null, true);
    }

    public static CustomDialog createMessageDialog(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener, true);
    }

    public static CustomDialog createMessageDialog(Context context, String message, OnClickListener listener, boolean cancelable) {
        return createDialog(context, -1, null, message, null, okText(context), listener, null, null, null, null, cancelable);
    }

    /** The bundle's "title" and "message"; its "positive" names the button (OK when missing). */
    public static CustomDialog createMessageDialog(Context context, Bundle bundle, OnClickListener listener) {
        String positive = bundle.getString("positive");
        return createDialog(context, -1, bundle.getString("title"), bundle.getString("message"), null,
                TextUtils.isEmpty(positive) ? okText(context) : positive, listener, null, null, null, null, true);
    }

    public static CustomDialog create(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog showSimpleDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog createMessageDialog(Context context, int iconId, String title, String message,
                                                   String buttonText, OnClickListener listener, boolean cancelable) {
        return createDialog(context, iconId, title, message, null, buttonText, listener, null, null, null, null, cancelable);
    }

    public static CustomDialog createMessage(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog messageDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog showMessage(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog showError(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog showMessageDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog showMessageDialog(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    public static CustomDialog showMessageDialog(Context context, Bundle bundle, OnClickListener listener) {
        return createMessageDialog(context, bundle, listener);
    }

    public static CustomDialog buildMessageDialog(Context context, Bundle bundle, OnClickListener listener) {
        return createMessageDialog(context, bundle, listener);
    }

    public static CustomDialog createInfoDialog(Context context, Bundle bundle, OnClickListener listener) {
        return createMessageDialog(context, bundle, listener);
    }

    public static CustomDialog showInfoDialog(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    public static CustomDialog createDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog createWarningDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog createAlert(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog createAlert(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    public static CustomDialog createAlert(Context context, String message, OnClickListener listener, boolean cancelable) {
        return createMessageDialog(context, message, listener, cancelable);
    }

    public static CustomDialog createAlertWithAction(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    public static CustomDialog createAlertDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog createAlertDialog(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    public static CustomDialog createAlertDialog(Context context, String message, OnClickListener listener, boolean cancelable) {
        return createMessageDialog(context, message, listener, cancelable);
    }

    public static CustomDialog buildAlertDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog showAlertDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    public static CustomDialog createSimpleDialog(Context context, String message, OnClickListener listener) {
        return createMessageDialog(context, message, listener);
    }

    public static CustomDialog showSingleButtonDialog(Context context, String message, OnClickListener listener, boolean cancelable) {
        return createMessageDialog(context, message, listener, cancelable);
    }

    public static CustomDialog showIconDialog(Context context, String message, int iconId, OnClickListener listener) {
        return createDialog(context, iconId, null, message, null, okText(context), listener, null, null, null, null, true);
    }

    // ==================== icon, title, message, one button ====================

    public static CustomDialog createAlertDialog(Context context, int iconId, String title, String message,
                                                 String positiveText, OnClickListener listener, boolean cancelable) {
        return createDialog(context, iconId, title, message, null, positiveText, listener, null, null, null, null, cancelable);
    }

    public static CustomDialog createDialog(Context context, int iconId, String title, String message,
                                            String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog createIconDialog(Context context, int iconId, String title, String message,
                                                String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog showAlertDialog(Context context, int iconId, String title, String message,
                                               String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog showExitDialog(Context context, int iconId, String title, String message,
                                              String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog showInfoDialog(Context context, int iconId, String title, String message,
                                              String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog createConfirmDialog(Context context, int iconId, String title, String message,
                                                   String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog createNoticeDialog(Context context, int iconId, String title, String message,
                                                  String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    public static CustomDialog confirmDialog(Context context, int iconId, String title, String message,
                                             String positiveText, OnClickListener listener, boolean cancelable) {
        return createAlertDialog(context, iconId, title, message, positiveText, listener, cancelable);
    }

    // ==================== two buttons ====================

    public static CustomDialog createConfirmDialog(Context context, int iconId, String title, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener,
                                                   boolean cancelable) {
        return createDialog(context, iconId, title, message, null, positiveText, positiveListener,
                negativeText, negativeListener, null, null, cancelable);
    }

    public static CustomDialog createConfirmDialog(Context context, int iconId, String title, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog createAlertDialog(Context context, int iconId, String title, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog buildDialog(Context context, int iconId, String title, String message,
                                           String positiveText, OnClickListener positiveListener,
                                           String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog showConfirmDialog(Context context, int iconId, String title, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog createIconDialog(Context context, int iconId, String title, String message,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener,
                                                boolean cancelable) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    public static CustomDialog buildCancelableDialog(Context context, int iconId, String title, String message,
                                                     String positiveText, OnClickListener positiveListener,
                                                     String negativeText, OnClickListener negativeListener,
                                                     OnCancelListener cancelListener) {
        CustomDialog dialog = createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static CustomDialog buildAlertDialog(Context context, int iconId, String title, String message,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog createIconDialog(Context context, int iconId, String title, String message,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog showConfirmDialog(Context context, int iconId, String title, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener,
                                                 boolean cancelable) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    public static CustomDialog showOkCancelDialog(Context context, int iconId, String title, String message,
                                                  String positiveText, OnClickListener positiveListener,
                                                  String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog createConfirmDialog(Context context, int iconId, String title, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener,
                                                   OnCancelListener cancelListener, boolean cancelable) {
        CustomDialog dialog = createConfirmDialog(context, iconId, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /** Without a title: the message with a confirm and a cancel button. */
    public static CustomDialog createConfirmDialog(Context context, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, -1, null, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog createConfirmDialog(Context context, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener,
                                                   boolean cancelable) {
        return createConfirmDialog(context, -1, null, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    public static CustomDialog createConfirmDialog(Context context, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener,
                                                   OnCancelListener cancelListener) {
        CustomDialog dialog = createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static CustomDialog createConfirmDialog(Context context, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener,
                                                   boolean cancelable, boolean canceledOnTouchOutside) {
        CustomDialog dialog = createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /** With a title: title, message, a confirm and a cancel button. */
    public static CustomDialog createConfirmDialog(Context context, String title, String message,
                                                   String positiveText, OnClickListener positiveListener,
                                                   String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, -1, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    /** The bundle's "title", "message", "positive" and "negative" (OK and cancel when missing). */
    public static CustomDialog createConfirmDialog(Context context, Bundle bundle,
                                                   OnClickListener positiveListener, OnClickListener negativeListener) {
        String positive = bundle.getString("positive");
        String negative = bundle.getString("negative");
        return createConfirmDialog(context, -1, bundle.getString("title"), bundle.getString("message"),
                TextUtils.isEmpty(positive) ? okText(context) : positive, positiveListener,
                TextUtils.isEmpty(negative) ? cancelText(context) : negative, negativeListener, true);
    }

    public static CustomDialog build(Context context, String message,
                                     String positiveText, OnClickListener positiveListener,
                                     String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog createYesNoDialog(Context context, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog showDialogWithButtons(Context context, String message,
                                                     String positiveText, OnClickListener positiveListener,
                                                     String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog buildConfirmDialog(Context context, String message,
                                                  String positiveText, OnClickListener positiveListener,
                                                  String negativeText, OnClickListener negativeListener,
                                                  OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener);
    }

    public static CustomDialog createConfirm(Context context, String message,
                                             String positiveText, OnClickListener positiveListener,
                                             String negativeText, OnClickListener negativeListener,
                                             OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener);
    }

    public static CustomDialog createConfirmDialogWithCancel(Context context, String message,
                                                             String positiveText, OnClickListener positiveListener,
                                                             String negativeText, OnClickListener negativeListener,
                                                             OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener);
    }

    public static CustomDialog createTwoButtonDialog(Context context, Bundle bundle,
                                                     OnClickListener positiveListener, OnClickListener negativeListener) {
        return createConfirmDialog(context, bundle, positiveListener, negativeListener);
    }

    public static CustomDialog showConfirmDialog(Context context, Bundle bundle,
                                                 OnClickListener positiveListener, OnClickListener negativeListener) {
        return createConfirmDialog(context, bundle, positiveListener, negativeListener);
    }

    public static CustomDialog showConfirmDialog(Context context, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog showConfirmDialog(Context context, String title, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** The message with OK and cancel; the listener answers OK. */
    public static CustomDialog showConfirmDialog(Context context, String message, OnClickListener listener) {
        return createConfirmDialog(context, message, okText(context), listener, cancelText(context), null);
    }

    public static CustomDialog showConfirmDialogWithCancel(Context context, String message,
                                                           String positiveText, OnClickListener positiveListener,
                                                           String negativeText, OnClickListener negativeListener,
                                                           OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener);
    }

    public static CustomDialog showConfirm(Context context, String message,
                                           String positiveText, OnClickListener positiveListener,
                                           String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog showConfirm(Context context, String message,
                                           String positiveText, OnClickListener positiveListener,
                                           String negativeText, OnClickListener negativeListener,
                                           OnCancelListener cancelListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener);
    }

    public static CustomDialog showDualChoiceDialog(Context context, String message,
                                                    String positiveText, OnClickListener positiveListener,
                                                    String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog createConfirm(Context context, String message,
                                             String positiveText, OnClickListener positiveListener,
                                             String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** The message with OK and cancel buttons; the listener answers OK. */
    public static CustomDialog createConfirm(Context context, String message, OnClickListener listener, boolean cancelable) {
        return createConfirmDialog(context, message, okText(context), listener, cancelText(context), null, cancelable);
    }

    public static CustomDialog buildConfirmDialog(Context context, String message, OnClickListener listener, boolean cancelable) {
        return createConfirm(context, message, listener, cancelable);
    }

    public static CustomDialog createActionDialog(Context context, String message,
                                                  String positiveText, OnClickListener positiveListener,
                                                  String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog createTwoButtonDialog(Context context, String title, String message,
                                                     String positiveText, OnClickListener positiveListener,
                                                     String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog createDialog(Context context, String title, String message,
                                            String positiveText, OnClickListener positiveListener,
                                            String negativeText, OnClickListener negativeListener) {
        return createConfirmDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    // ==================== three buttons ====================

    public static CustomDialog showThreeButtonDialog(Context context, String message,
                                                     String positiveText, OnClickListener positiveListener,
                                                     String neutralText, OnClickListener neutralListener,
                                                     String negativeText, OnClickListener negativeListener) {
        return createDialog(context, -1, null, message, null, positiveText, positiveListener,
                negativeText, negativeListener, neutralText, neutralListener, true);
    }

    public static CustomDialog showConfirmWithRelogin(Context context, String message,
                                                      String positiveText, OnClickListener positiveListener,
                                                      String neutralText, OnClickListener neutralListener,
                                                      String negativeText, OnClickListener negativeListener) {
        return showThreeButtonDialog(context, message, positiveText, positiveListener, neutralText, neutralListener,
                negativeText, negativeListener);
    }

    /** Two buttons; cancelable and canceledOnTouchOutside as given. */
    public static CustomDialog showNetworkDialog(Context context, String message,
                                                 String positiveText, OnClickListener positiveListener,
                                                 String negativeText, OnClickListener negativeListener,
                                                 boolean cancelable, boolean canceledOnTouchOutside) {
        return createConfirmDialog(context, message, positiveText, positiveListener, negativeText, negativeListener,
                cancelable, canceledOnTouchOutside);
    }

    // ==================== a view in place of the message ====================

    public static CustomDialog createCustomDialog(Context context, int iconId, String title, View view,
                                                  String positiveText, OnClickListener positiveListener,
                                                  String negativeText, OnClickListener negativeListener,
                                                  boolean cancelable) {
        return createDialog(context, iconId, title, null, view, positiveText, positiveListener,
                negativeText, negativeListener, null, null, cancelable);
    }

    public static CustomDialog createViewDialog(Context context, int iconId, String title, View view,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener,
                                                boolean cancelable) {
        return createCustomDialog(context, iconId, title, view, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    public static CustomDialog createDialog(Context context, String title, View view,
                                            String positiveText, OnClickListener positiveListener,
                                            String negativeText, OnClickListener negativeListener) {
        return createCustomDialog(context, -1, title, view, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    public static CustomDialog createViewDialog(Context context, String title, View view,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener) {
        return createDialog(context, title, view, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static CustomDialog showCustomDialog(Context context, String title, View view,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener) {
        return createDialog(context, title, view, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** Two titles side by side over the view (e.g. a product and its month), confirm and cancel. */
    public static CustomDialog showSimpleDialog(Context context, String leftTitle, String rightTitle, View view,
                                                String positiveText, OnClickListener positiveListener,
                                                String negativeText, OnClickListener negativeListener) {
        CustomDialog.Builder builder = createBuilder(context);
        builder.setTwoTitles(leftTitle, rightTitle);
        builder.setCustomView(view);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return (CustomDialog) builder.build();
    }

    /** Three titles over the view (first month, spread, next month) and one button. */
    public static CustomDialog showSpreadDialog(Context context, String leftTitle, String centerTitle, String rightTitle,
                                                View view, String positiveText, OnClickListener positiveListener) {
        CustomDialog.Builder builder = createBuilder(context);
        builder.setThreeTitles(leftTitle, centerTitle, rightTitle);
        builder.setCustomView(view);
        builder.setPositiveButton(positiveText, positiveListener);
        return (CustomDialog) builder.build();
    }

    /** Three titles over the view and three buttons: confirm, reset (middle) and cancel. */
    public static CustomDialog showCustomDialog(Context context, String leftTitle, String centerTitle, String rightTitle,
                                                View view, String positiveText, OnClickListener positiveListener,
                                                String neutralText, OnClickListener neutralListener,
                                                String negativeText, OnClickListener negativeListener) {
        CustomDialog.Builder builder = createBuilder(context);
        builder.setThreeTitles(leftTitle, centerTitle, rightTitle);
        builder.setCustomView(view);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setCenterButton(neutralText, neutralListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return (CustomDialog) builder.build();
    }

    public static CustomDialog createDialogWithButtons(Context context, String leftTitle, String centerTitle, String rightTitle,
                                                       View view, String positiveText, OnClickListener positiveListener,
                                                       String neutralText, OnClickListener neutralListener,
                                                       String negativeText, OnClickListener negativeListener) {
        return showCustomDialog(context, leftTitle, centerTitle, rightTitle, view, positiveText, positiveListener,
                neutralText, neutralListener, negativeText, negativeListener);
    }

    // ==================== lists ====================

    /**
     * A list of items to pick from. A null or empty title leaves the title bar out. When
     * cancelable, a tap outside or back closes it; otherwise the button row is hidden and only an
     * item closes it (the listener has to dismiss).
     */
    public static CustomDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                OnItemClickListener listener) {
        CustomDialog.Builder builder = createBuilder(context);
        builder.setTitle(title);
        builder.setItems(items == null ? new String[0] : items, listener);
        builder.setCancelable(cancelable);
        return (CustomDialog) builder.build();
    }

    public static CustomDialog createListDialog(Context context, String title, String[] items, boolean cancelable,
                                                OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    /** With a cancel button under the list. */
    public static CustomDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                String negativeText, OnItemClickListener listener) {
        CustomDialog.Builder builder = createBuilder(context);
        builder.setTitle(title);
        builder.setItems(items == null ? new String[0] : items, listener);
        builder.setCancelable(cancelable);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        return (CustomDialog) builder.build();
    }

    /** With a close button in the title bar that runs closeListener. */
    public static CustomDialog createListDialog(Context context, String[] items, String title, boolean cancelable,
                                                boolean showCloseButton, View.OnClickListener closeListener,
                                                OnItemClickListener listener) {
        CustomDialog.Builder builder = createBuilder(context);
        builder.setTitle(title);
        builder.setItems(items == null ? new String[0] : items, listener);
        builder.setCancelable(cancelable);
        builder.setShowCloseButton(showCloseButton, closeListener);
        return (CustomDialog) builder.build();
    }

    public static CustomDialog showListDialog(Context context, String[] items, String title, boolean cancelable,
                                              OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    public static CustomDialog showList(Context context, String[] items, String title, boolean cancelable,
                                        OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    public static CustomDialog showAlertDialogWithList(Context context, String[] items, String title, boolean cancelable,
                                                       OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    public static CustomDialog showChoiceDialog(Context context, String[] items, String title, boolean cancelable,
                                                OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    public static CustomDialog createChoiceDialog(Context context, String[] items, String title, boolean cancelable,
                                                  OnItemClickListener listener) {
        return createListDialog(context, items, title, cancelable, listener);
    }

    /**
     * The bundle's "menu" items under its "title"; its "back" (or "positive") names a button that
     * just closes the list.
     */
    public static CustomDialog createMenuDialog(Context context, Bundle bundle, boolean cancelable,
                                                OnItemClickListener listener) {
        return createMenuDialog(context, bundle, cancelable, listener, 0, 0);
    }

    public static CustomDialog createMenuDialog(Context context, Bundle bundle, OnItemClickListener listener) {
        return createMenuDialog(context, bundle, true, listener, 0, 0);
    }

    /** The item at selectedIndex is scrolled to. */
    public static CustomDialog createMenuDialog(Context context, Bundle bundle, OnItemClickListener listener, int selectedIndex) {
        return createMenuDialog(context, bundle, true, listener, 0, selectedIndex);
    }

    /** type 1 shows the items as single choice with selectedIndex checked. */
    private static CustomDialog createMenuDialog(Context context, Bundle bundle, boolean cancelable,
                                                 OnItemClickListener listener, int type, int selectedIndex) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, type);
        builder.setTitle(bundle.getString("title"));
        String[] items = bundle.getStringArray("menu");
        builder.setItems(items == null ? new String[0] : items, listener);
        builder.setSelectedIndex(selectedIndex);
        builder.setCancelable(cancelable);
        String back = bundle.getString("back");
        if (back == null) {
            back = bundle.getString("positive");
        }
        if (back != null) {
            builder.setNegativeButton(back, null);
        }
        return (CustomDialog) builder.build();
    }

    /** The bundle's menu as a single choice list, selectedIndex checked; type is the builder's list type. */
    public static CustomDialog createCheckedMenuDialog(Context context, Bundle bundle, OnItemClickListener listener,
                                                       int type, int selectedIndex) {
        return createMenuDialog(context, bundle, true, listener, 1, selectedIndex);
    }

    public static CustomDialog createSelectableMenuDialog(Context context, Bundle bundle, OnItemClickListener listener,
                                                          int type, int selectedIndex) {
        return createCheckedMenuDialog(context, bundle, listener, type, selectedIndex);
    }

    public static CustomDialog create(Context context, Bundle bundle, boolean cancelable, OnItemClickListener listener) {
        return createMenuDialog(context, bundle, cancelable, listener);
    }

    public static CustomDialog showListDialog(Context context, Bundle bundle, boolean cancelable, OnItemClickListener listener) {
        return createMenuDialog(context, bundle, cancelable, listener);
    }

    public static CustomDialog createListDialog(Context context, Bundle bundle, OnItemClickListener listener, int selectedIndex) {
        return createMenuDialog(context, bundle, listener, selectedIndex);
    }

    /**
     * Groups that open to their items: a tap on a group goes to groupListener (true keeps it
     * closed), a tap on an item to the listener filed under its group's name in itemListeners, and
     * closes the dialog. The last flag is the caller's (whether the main activity is told of the
     * dialog); the dialog is the same either way.
     */
    public static CustomDialog createListDialog(Context context, String title, String[] groups,
                                                HashMap<String, ArrayList<String>> children, boolean cancelable,
                                                DratetoDialog.DialogBuilder.ItemSelectListener groupListener,
                                                Map<String, ? extends DratetoDialog.DialogBuilder.ItemSelectListener> itemListeners,
                                                boolean mainActivityDialog) {
        Map<String, DratetoDialog.DialogBuilder.ItemSelectListener> listeners = new HashMap<>();
        if (itemListeners != null) {
            listeners.putAll(itemListeners);
        }
        return (CustomDialog) new DratetoDialog.DialogBuilder(context)
                .setTitle(title)
                .setItems(groups, groupListener)
                .setGroupedItems(children, listeners)
                .setCancelable(cancelable)
                .create();
    }

    public static CustomDialog showSelectDialog(Context context, Bundle bundle, boolean cancelable,
                                                OnItemClickListener listener) {
        return createMenuDialog(context, bundle, cancelable, listener);
    }

    // ==================== showing ====================

    /** Shows the dialog; a background, when given, replaces its window's background first. */
    public static void show(Dialog dialog, Drawable background) {
        if (dialog == null) {
            return;
        }
        setWindowBackground(dialog, background);
        dialog.show();
    }

    public static void showDialog(Dialog dialog, Drawable background) {
        show(dialog, background);
    }

    public static void showWithBackground(Dialog dialog, Drawable background) {
        show(dialog, background);
    }

    public static void setWindowBackground(Dialog dialog, Drawable background) {
        if (background != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(background);
        }
    }

    // ==================== toasts ====================

    public static Toast createToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, String message) {
        return createToast(context, message);
    }

    public static Toast makeText(Context context, String message) {
        return createToast(context, message);
    }
}
