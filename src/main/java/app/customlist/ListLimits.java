/*
 * Global list-size limits; CustomGroupManager.loadCustomLists overwrites both from configuration.
 */
package app.customlist;

public class ListLimits {
    public static int maxCustomListCount = 50;
    public static int maxSecuritiesListCount = 30;
}
