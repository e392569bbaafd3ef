package app.ca.ui;

/**
 * The page or dialog a query request is made for (RequestCallback.send).
 */
public interface QueryHost {
}
