/*
 * Receives row animation events for change, add, move and end, each with a holder, start and end
 * coordinates and data; canReuse decides whether the holder may be reused.
 */
package app.expandable;

public interface ItemEventHandler {	
	void animateChange(ExpandableView holder, int fromX, int fromY, int toX, int toY, Object data);
    void animateAdd(ExpandableView holder, int fromX, int fromY, int toX, int toY, Object data);
    void animateMove(ExpandableView holder, int fromX, int fromY, int toX, int toY, Object data);
    void endAnimation(ExpandableView holder, int fromX, int fromY, int toX, int toY, Object data);
    boolean canReuse(ExpandableView holder, int fromX, int fromY, int toX, int toY, Object data);
}
