package app.alert;

/**
 * Pages the stock list of the quote screen: the detail pages' previous and next buttons call it.
 */
public interface DataCallback {
    void showPrevious();

    void showNext();
}
