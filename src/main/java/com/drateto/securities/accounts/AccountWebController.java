package com.drateto.securities.accounts;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The account pages' hooks: how their dialogs are built and the request that a page command
 * sends to the account screen.
 */
public class AccountWebController {

    /** Builds the dialogs of the account checks (AccountHelper.showCaMissingDialog) in a page's style. */
    public interface DialogBuilderFactory {
        AlertDialog.Builder createBuilder(Context context);
    }

    /** Receives the account screen's requests. */
    public interface AccountViewCallback {

        /**
         * One page command for the account screen: its title (the command), the account code
         * (the message it carries) and the market, with the telegram data to send.
         */
        class AccountRequest {
            public String title;
            public String accountCode;
            public String market;
            /** The answer already at hand, shown without sending the command. */
            public String message;
            public byte[] payload;
            /** Whether the payload goes out compressed. */
            public boolean compress;
            /** The subsystem that serves the command ("p" when empty). */
            public String fileName;

            public AccountRequest(String title, String accountCode, String market) {
                this.title = title;
                this.accountCode = accountCode;
                this.market = market;
            }
        }
    }
}
