/*
 * Adapter hooks that SwipeTouchCallback calls, by adapter position, when a row is dismissed or
 * moved.
 */
package app.bradelix;

public interface ItemTouchAdapter {
    void onItemDismiss(int position);
    boolean onItemMove(int fromPosition, int toPosition);

}
