package bradelix;

/**
 * A list row that shows when it is picked up for a drag or swipe and when it is let go
 * (app/bradelix/SwipeTouchCallback calls it).
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
