/*
 * Adds value setting, dismissal, code lookup, item selection and reload to request interception.
 */
package app.ca.ui;

public interface WebEventListener extends WebResourceInterceptor {

    void setValue(String key, String value);

    void dismissView();

    boolean containsCode(String code);

    void selectItem(String param);

    void reloadData();
}
