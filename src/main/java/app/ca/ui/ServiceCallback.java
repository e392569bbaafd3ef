/*
 * Groups callbacks for account changes, forwarding by ForwardId with data, login sessions,
 * notices, refresh, symbol lists and error text, plus URL data requests in plain and async forms
 * that report to a CommandCallback.
 */
package app.ca.ui;

import com.drateto.securities.accounts.AccountWebController.AccountViewCallback.AccountRequest;
import com.drateto.securities.model.ForwardId;

public interface ServiceCallback {

    void onAccountChanged(AccountRequest request);

    void onForward(ForwardId id, Object data);

    void onLogin(String session);

    void onNotice(String notice);

    void refresh();

    void requestData(String url, CommandCallback images);

    void requestDataAsync(String url, CommandCallback images);

    void setSymbols(String[] symbols);

    void showError(String message);
}
