package pagedata;

import java.lang.ref.WeakReference;

public class ListCache {

    /**
     * Only weakly held, so once no caller keeps the list it can be collected. The next call then
     * starts a new empty list and the parsed data is gone. Callers keep the returned list to hold
     * on to it.
     */
    private static WeakReference<AllItemList> allItemCache;
    public static AllItemList getAllItemList() {
        if(allItemCache == null || allItemCache.get() == null){
            allItemCache = new WeakReference<>(new AllItemList());
        }
        return allItemCache.get();
    }

    private static WeakReference<UniqueItemList> uniqueItemCache;
    public static UniqueItemList getUniqueItemList() {
        if(uniqueItemCache == null || uniqueItemCache.get() == null){
            uniqueItemCache = new WeakReference<>(new UniqueItemList());
        }
        return uniqueItemCache.get();
    }
}
