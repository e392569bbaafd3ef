package app.plugin;

/**
 * Read-only state of a quote list page (FinanceListFragment): the kind of list it shows.
 */
public interface StatusQuery {
    /**
     * The page shows an overseas (option) list.
     */
    boolean isOverSea();

    boolean isSupportedQuote();

    boolean isFutures();

    /**
     * The group id is a single letter A to Z, a stock category list.
     */
    boolean isLetterMarket();

    boolean shouldShowBusy();
}
