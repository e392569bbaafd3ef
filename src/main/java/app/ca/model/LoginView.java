/*
 * Joins ResultCallback and ActionListener with the dialog and login operations an implementing
 * screen supplies. The default methods give those operations the names the certificate code uses:
 * newDialogBuilder, showConfirmDialog and onFinish call the dialog methods, while showMessage,
 * showProgress and dismissProgress go through getLoginHelper.
 */
package app.ca.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginStateListener;

import app.ca.ui.ActionListener;
import app.ca.ui.ResultCallback;

public interface LoginView extends ResultCallback, ActionListener {

    void showDialog(
            final Context context,
            final String title,
            final String message,
            final DialogInterface.OnClickListener responseListener,
            final String backBtn,
            final DialogInterface.OnClickListener backListener);

    void hideDialog();

    void startLogin(final String command, final LoginStateListener loginStateListener, final UserInfo userInfo, final String[] params);

    AlertDialog.Builder createDialogBuilder();

    ITPLoginHelper getLoginHelper();

    Activity getActivity();

    // The same operations under the names the certificate orders use.

    default AlertDialog.Builder newDialogBuilder() {
        return createDialogBuilder();
    }

    /**
     * The login-helper defaults call getLoginHelper on every use, so it must return a non-null
     * helper whenever they run.
     */
    default void showMessage(String message) {
        getLoginHelper().showLoginMessage(message);
    }

    default void showProgress(String message) {
        getLoginHelper().showStatus(message);
    }

    default void dismissProgress() {
        getLoginHelper().hideLoginProgress();
    }

    /**
     * Only hides the dialog; no result callback or login state is touched here.
     */
    default void onFinish() {
        hideDialog();
    }

    /**
     * Passes the Activity as the Context argument of showDialog, keeping the other arguments in
     * the same order.
     */
    default void showConfirmDialog(Activity activity, String title, String message,
            DialogInterface.OnClickListener okListener, String backBtn, DialogInterface.OnClickListener backListener) {
        showDialog(activity, title, message, okListener, backBtn, backListener);
    }
}
