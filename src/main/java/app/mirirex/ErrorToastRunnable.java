/*
 * Shows a failed query reply's message in an alert, using the activity it reaches through the
 * callback's own parent.
 */
package app.mirirex;

import app.dialog.DialogHelper;
import app.net.TelegramResponse;

class ErrorToastRunnable implements Runnable {
    final AccountsDetailCallback parent;
    final TelegramResponse response;

    ErrorToastRunnable(AccountsDetailCallback parent, TelegramResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        DialogHelper.createAlert(parent.parent.activity, response.message).show();
    }
}
