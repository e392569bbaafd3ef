package com.drateto.securities.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.List;

import app.ca.ui.CommandCallback;
import app.net.Listener;
import com.drateto.securities.model.ForwardId;

/**
 * The account pages' hooks: how their dialogs are built and the request that a page command
 * sends to the account screen.
 */
public class AccountWebController {

    /** Builds the dialogs of the account checks (AccountHelper.showCaMissingDialog) in a page's style. */
    public interface DialogBuilderFactory {
        AlertDialog.Builder createBuilder(Context context);
    }

    /**
     * Receives the account screen's requests; as a telegram listener it also gets the answers of
     * the commands it sends.
     */
    public interface AccountViewCallback extends Listener {

        /** Lays out the page's tabs: one view per title, tagged with the page's tags. */
        void buildLayout(String[] titles, List<View> views, String[] tags, Boolean suppressTabs);

        void onRequest(AccountRequest request);

        void setSymbols(String[] symbols);

        void requestData(String command, CommandCallback cb);

        void requestDataAsync(String command, CommandCallback cb);

        View createView(String[] data);

        void onBack();

        void onNotice(String message);

        boolean checkCredentials(String command, String accountNumber);

        void onLogin(String command);

        void openPage(String url, String backUrl, String menuId, String title);

        void onUrlChanged(String name);

        void setLoading(boolean status);

        boolean submitRequest(AccountRequest request);

        void handleResult(String[] data);

        void showError2(String content);

        void onForward(ForwardId target, Object data);

        void runCommand(String[] fields);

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
