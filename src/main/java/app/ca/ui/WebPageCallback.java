/*
 * Adds page opening, order and cancel submits, parameters and going back to request interception.
 */
package app.ca.ui;

public interface WebPageCallback extends WebResourceInterceptor {

    void openPage(String id);

    void submitOrder(String action);

    void submitCancel(String action);

    void setParam(String key, String value);

    void goBack(String param);
}
