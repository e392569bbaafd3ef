package app.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listholder.BaseHolder;
import app.widget.BaseViewHolder;
import model.ListItem;
import model.ParentWrapper;
import util.FlattenUtils;

/**
 * visibleList holds one ParentWrapper per parent, followed directly by that parent's children
 * while it is expanded. "Flat" positions index visibleList; parent positions index parentList.
 */
public abstract class QuoteAdapter<PVH extends BaseHolder, CVH extends BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseHolder.ExpandListener {

	// Item types
    private static final int TYPE_PARENT_COLLAPSED = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_PARENT_EXPANDED = 2;
    private static final int TYPE_PARENT_EXPANDED_BORDER = 3;
    
    /**
     * Convenience data structure in list form, holds the parents with their associated children
     */
    private List<? extends ListItem> parentList;

    /**
     * Flattened version of {@link QuoteAdapter#parentList}, holding the {@link ParentWrapper}s
     * and the children that are currently shown.
     */
    protected List<Object> visibleList;

    // Used to notify attached views when parent items change
    private List<RecyclerView> attachedRecyclerViews;
    
    /**
     * Sets the parent of the wrapper at {@code position} and overwrites its visible children in place.
     * @return The number of rows that were updated, the parent included
     */
    private int expandChildren(int position, ListItem parentItem) {
        // Starts at 1 to count the parent row itself, so the notified range always covers the
        // parent.
        int count = 1;
        // indexOfParent gives -1 when no wrapper exists; then nothing is written and 1 is still
        // returned.
        if (position >= 0) {
            // The row at position must be a ParentWrapper, as indexOfParent guarantees.
            ParentWrapper parentWrapper = (ParentWrapper) visibleList.get(position);
            parentWrapper.setParent(parentItem);

            // Only add children if parent is expanded
            if (parentWrapper.isExpanded()) {
                List<Object> children = parentWrapper.getChildren();
                if (children != null && children.size() > 0) {
                    int childrenSize = children.size();
                    for (int i = 0; i < childrenSize; ++i) {
                        Object child = children.get(i);
                        // Children overwrite the rows after the parent, so visibleList keeps its
                        // size. Writes stop at the last index; a child that would land beyond
                        // it is dropped and not counted. Example: parent at 2 with 3
                        // children and size 10 writes rows 3, 4 and 5 and returns 4.
                        if(i+position+1<visibleList.size()){		// 防止紀錄超過最大長度
                            visibleList.set(i+position+1, child);
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    };

    /**
     * Marks the {@link ParentWrapper} at position {@code flatParentPosition} as expanded and
     * inserts its children if it has not been expanded yet.
     */
    private void expand(ParentWrapper parentWrapper, int flatParentPosition, boolean animate) {
        // This guard makes a repeated expand a no-op, so children are never inserted twice. The
        // flag is set even when children is null and no rows are added.
        if (!parentWrapper.isExpanded()) {      // items have not already been expanded
            parentWrapper.setExpanded(true);

            List<Object> children = parentWrapper.getChildren();
            if (children != null) {
                // Add each child after the parent
                int childrenSize = children.size();
                for (int i = 0; i < childrenSize; ++i) {
                    // Children go in order right after the parent. Example: parent at 4 with 2
                    // children fills rows 5 and 6, then notifies (5, 2).
                    visibleList.add(flatParentPosition + i + 1, children.get(i));
                }
                notifyItemRangeInserted(flatParentPosition + 1, childrenSize);
            }
        }
    }


    /**
     * Marks the {@link ParentWrapper} at position {@code flatParentPosition} as collapsed and
     * removes its children if it is currently expanded.
     */
    private void collapse(ParentWrapper parentWrapper, int flatParentPosition, boolean animate) {
        if (parentWrapper.isExpanded()) {
            parentWrapper.setExpanded(false);

            List<Object> children = parentWrapper.getChildren();
            if (children != null) {
                // Remove each child after the parent
                int childrenSize = children.size();
                // Removing from the back keeps the lower indices valid; a forward loop would shift
                // rows and remove the wrong ones. The children list must keep the size it had when
                // expanded, or other rows get removed.
                for (int i = childrenSize - 1; i >= 0; --i) {
                    visibleList.remove(flatParentPosition + i + 1);
                }
                notifyItemRangeRemoved(flatParentPosition + 1, childrenSize);
            }
        }
    }

    /**
     * Calls {@link QuoteAdapter#expand(ParentWrapper, int, boolean)} for the given view (given the {@link RecyclerView} 
     * which it's attached to)
     */
    private void expandInAttachedViews(ParentWrapper pw, int position) {
        for (RecyclerView rv : attachedRecyclerViews) {
            BaseHolder pvh = (BaseHolder) rv.findViewHolderForAdapterPosition(position);
            // The holder is marked expanded with animation off, so only the RecyclerView animates
            // the change.
            if (pvh != null && !pvh.isExpanded()) {
                // If view is attached, RecyclerView will properly animate - 
                // we do not want to handle the animation twice
                pvh.setExpanded(true);
                pvh.setAnimationEnabled(false);
            }
            // Runs once per attached view, but only the first pass inserts rows because of
            // expand's isExpanded guard. With no attached view the parent is not expanded.
            expand(pw, position, false);
        }
    }
    
    /**
     * @param listItem The {@link ListItem} contained in a {@link ParentWrapper}
     * @return The {@link ParentWrapper} containing {@code listItem}
     */
    private ParentWrapper findParentWrapper(ListItem listItem) {
        // Linear scan over visible wrappers that returns the first whose parent equals listItem.
        // Every wrapper's parent must be non-null, because equals is called on it.
        int visibleListSize = visibleList.size();
        for (int i = 0; i < visibleListSize; ++i) {
            Object itemInList = visibleList.get(i);
            if (itemInList instanceof ParentWrapper) {
                ParentWrapper itemAsPw = (ParentWrapper) itemInList;
                if (itemAsPw.getParent().equals(listItem)) {
                    return itemAsPw;
                }
            }
        }
        return null;
    }

    // Flat position of the parent with index parentListIndex, or -1 if there is none
    private int indexOfParent(int parentListIndex) {
        // Maps a parentList index to a flat position by counting wrappers. Example: [P0, c, c, P1]
        // with index 1 gives 3. This holds only while visibleList has one wrapper per parent in
        // parentList order.
        int visibleListSize = visibleList.size();
        int parentCount = 0;
        for (int i = 0; i < visibleListSize; ++i) {
            if (visibleList.get(i) instanceof ParentWrapper) {
                ++parentCount;
                if (parentCount > parentListIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only collapsed-type parent holders get this adapter as their expand listener; the
        // expanded and border types do not.
        if (viewType == TYPE_PARENT_COLLAPSED) {
            PVH pvh = onCreateParentViewHolder(parent, viewType);
            pvh.setExpandListener(this);
            return pvh;
        } else if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(parent);
        } else if (viewType == TYPE_PARENT_EXPANDED) {
            return onCreateParentViewHolder(parent, viewType);
        } else if (viewType == TYPE_PARENT_EXPANDED_BORDER) {
            return onCreateParentViewHolder(parent, viewType);
        } else {
            throw new IllegalStateException("Incorrect ViewType found");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Tracked so expandInAttachedViews can reach the holders shown in each view.
        attachedRecyclerViews.add(recyclerView);
    }

	@Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedRecyclerViews.remove(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = this.getItemAt(position);
        if (item instanceof ParentWrapper) {
            BaseHolder pvh = (BaseHolder) holder;
            // A running animation is finished first so a reused holder does not carry stale
            // animation state into the new bind.
            if (pvh.isAnimating()) {
            	pvh.finishAnimation();
            }
            ParentWrapper pw = (ParentWrapper) item;
            // The holder's expanded flag follows the wrapper before the subclass binds.
            pvh.setExpanded(pw.isExpanded());
            onBindParentViewHolder((PVH) pvh, position, pw.getParent());
        } else if (item != null) {
            onBindChildViewHolder((CVH) holder, position, item);
        } else {
            // A null item means the position is outside visibleList.
            throw new IllegalStateException("Incorrect ViewHolder found");
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Same as the plain bind, but passes payloads to the payload overloads.
        Object item = this.getItemAt(position);
        if (item instanceof ParentWrapper) {
            BaseHolder pvh = (BaseHolder) holder;
            if (pvh.isAnimating()) {
            	pvh.finishAnimation();
            }
            ParentWrapper pw = (ParentWrapper) item;
            pvh.setExpanded(pw.isExpanded());
            onBindParentViewHolder((PVH) pvh, position, pw.getParent(), payloads);
        } else if (item != null) {
            onBindChildViewHolder((CVH) holder, position, item, payloads);
        } else {
            throw new IllegalStateException("Incorrect ViewHolder found");
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);
    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ListItem parentListItem);
    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ListItem parentListItem, List<Object> payloads);
    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem, List<Object> payloads);
    
    public QuoteAdapter(List<? extends ListItem> parentItemList) {
        this.parentList = parentItemList;
        visibleList = FlattenUtils.flatten(parentItemList);
        attachedRecyclerViews = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null visibleList counts as empty.
        return visibleList == null ? 0 : visibleList.size();
    }


    /**
     * Marks the parent at {@code parentPosition} as collapsed when it has no children.
     * @return True if the parent was marked, false otherwise
     */
    public boolean collapseParentAt(int parentPosition, boolean animate) {
        // parentPosition must be a valid parentList index. The parent's getChildList() must be
        // non-null.
        ListItem pl = getParentList().get(parentPosition);
        ParentWrapper pw = findParentWrapper(pl);
        // The parent is only marked collapsed when it has no children, so no rows need removing
        // and nothing is notified.
        if (pw != null && pl.getChildList().isEmpty()) {
            pw.setExpanded(false);
            return true;
        }
        return false;
    }

    /**
     * Expands the parent associated with {@code listItem} in every attached view.
     */
    public void notifyParentChanged(ListItem listItem) {
        ParentWrapper pw = findParentWrapper(listItem);
        // When no wrapper matches, indexOf(null) gives -1 as long as visibleList holds no null,
        // and the call does nothing.
        int flatParentPosition = visibleList.indexOf(pw);
        if (flatParentPosition == -1) {
            return;
        }
		expandInAttachedViews(pw, flatParentPosition);
    }

    @Override
    public void onGroupExpanded(int positionStart) {
        // getItemAt returns null for out-of-range positions, so those positions and child rows are
        // ignored.
        Object item = getItemAt(positionStart);
        // Only the items wrapped inside a ParentWrapper can be expanded
        if (item instanceof ParentWrapper) {
            expand((ParentWrapper) item, positionStart, true);
        }
    }

    @Override
    public void onGroupCollapsed(int positionStart) {
        Object item = getItemAt(positionStart);
        // Only the items wrapped inside a ParentWrapper can be collapsed
        if (item instanceof ParentWrapper) {
            collapse((ParentWrapper) item, positionStart, true);
        }
    }

    protected Object getItemAt(int position) {
        if (position >= 0 && position < visibleList.size()) {
            return visibleList.get(position);
        } else {
            return null;
        }
    }

    public List<? extends ListItem> getParentList() {
        return this.parentList;
    }

    /**
     * Set the current ParentList and rebuild the flattened visible list from it.
     *
     * @param parentList The new list to be set
     */
    public void setParentList(List<? extends ListItem> parentList) {
        this.parentList = parentList;
        // Observers are not notified here; call a notify method afterwards so RecyclerView picks
        // up the new item count.
        this.visibleList = FlattenUtils.flatten(parentList);
    }
    
    /**
     * 移除一筆Child資料
     * @param ParentPosition - parent位置
     * @param ChildPosition - parent內的child位置
     */
    public void removeChild(int ParentPosition, int ChildPosition){
    	// An index with no wrapper makes flatParentPosition -1, and visibleList.get(-1) throws.
    	// Example: parent at flat 3 with child 1 removes row 5.
    	int flatParentPosition = indexOfParent(ParentPosition);
    	// Only the visible row is removed, and only while the parent is expanded; collapsed
    	// parents are left unchanged.
    	if(((ParentWrapper) visibleList.get(flatParentPosition)).isExpanded()){
    		visibleList.remove(flatParentPosition+ChildPosition+1);
    		notifyItemRemoved(flatParentPosition + ChildPosition+1);
    	}
    }
    
    /**
     * 展開執行 - parentPosition : 列表label (非整個view位置)
     */
    public void expandParent(int parentPosition) {
        // No rows are inserted here. The parent and its visible children are refreshed in place,
        // and that range is reported as changed from the parent's flat position.
        ListItem parent = parentList.get(parentPosition);

        int flatParentPosition = indexOfParent(parentPosition);
        int addedCount = expandChildren(flatParentPosition, parent);
        notifyItemRangeChanged(flatParentPosition, addedCount);
    }

    /**
     * 展開執行 - parentPosition : 列表label (非整個view位置) (payload)
     */
    public void expandParentWithPayload(int parentPosition, Object payloads) {
        ListItem parent = parentList.get(parentPosition);

        int flatParentPosition = indexOfParent(parentPosition);
        int addedCount = expandChildren(flatParentPosition, parent);
        // The payload reaches the payload overload of onBindViewHolder.
        notifyItemRangeChanged(flatParentPosition, addedCount, payloads);
    }
}
