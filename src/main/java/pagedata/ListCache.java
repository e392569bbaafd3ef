/*
 * Hands out shared AllItemList and UniqueItemList instances that are held only through weak
 * references. Callers share one instance while something else still refers to it. Once garbage
 * collection clears it, the next call creates a new, empty list.
 */
package pagedata;

import java.lang.ref.WeakReference;

public class ListCache {

    private static WeakReference<AllItemList> allItemCache;
    public static AllItemList getAllItemList() {
        // The referent is read once into a local, so a clear between the null check and the return
        // cannot yield null.
        AllItemList list = allItemCache == null ? null : allItemCache.get();
        if(list == null){
            list = new AllItemList();
            // A fresh list has none of the earlier parsed data, so callers must not expect entries
            // to survive once they drop their own reference.
            allItemCache = new WeakReference<>(list);
        }
        return list;
    }

    private static WeakReference<UniqueItemList> uniqueItemCache;
    public static UniqueItemList getUniqueItemList() {
        UniqueItemList list = uniqueItemCache == null ? null : uniqueItemCache.get();
        if(list == null){
            list = new UniqueItemList();
            uniqueItemCache = new WeakReference<>(list);
        }
        return list;
    }
}
