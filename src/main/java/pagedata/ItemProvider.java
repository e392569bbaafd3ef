/*
 * getItem returns null and ProviderItem has no members, so this class supplies no item data to
 * callers.
 */
package pagedata;

public class ItemProvider {

    public ProviderItem getItem() {
        return null;
    }


    public static class ProviderItem {

    }
}
