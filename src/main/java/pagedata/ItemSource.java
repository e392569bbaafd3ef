/*
 * Defines the contract for collecting entries of a BaseItem subtype: add takes one entry and
 * getItems exposes the collected list. PagedResult implements it, and its parseFrom calls add for
 * each parsed entry.
 */
package pagedata;

import java.util.List;

public interface ItemSource<T extends BaseItem> {

    void add(T item);

    List<T> getItems();
}
