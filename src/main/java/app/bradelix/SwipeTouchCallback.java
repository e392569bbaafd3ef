/*
 * Drives RecyclerView drag and swipe through ItemTouchHelper, passing moves and dismissals to an
 * ItemTouchAdapter by adapter position. Dragging starts on long press, and swiping can be switched
 * off with setSwipeEnabled. While swiping, the row fades with its offset. clearView restores full
 * opacity and tells an ItemTouchViewHolder that the gesture is over.
 */
package app.bradelix;

import bradelix.ItemTouchViewHolder;
import app.util.DebugLog;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeTouchCallback extends ItemTouchHelper.Callback {
    private boolean swipeEnabled = true;
    private final ItemTouchAdapter callback;

    public SwipeTouchCallback(ItemTouchAdapter adapter) {
        callback = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap places. For same-type rows, the adapter's own
        // boolean result is ignored and the move is always reported as done.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        callback.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        callback.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView parent, int eventX, int eventY, int customHeight, long durationTime) {
        // Logs each auto-scroll step during a drag but keeps the default scroll speed.
        DebugLog.log(">>>>> interpolateOutOfBoundsScroll() == " + eventX + "," + eventY + "," + customHeight + "," + durationTime);
        return super.interpolateOutOfBoundsScroll(parent, eventX, eventY, customHeight, durationTime);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // 15 is UP|DOWN|LEFT|RIGHT (1|2|4|8), so grids drag in every direction with no swipe.
            // Lists drag UP|DOWN (3) and swipe START|END (48 = 16|32).
            return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
        }

        return ItemTouchHelper.Callback.makeMovementFlags(3, 48);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fade from onChildDraw, so a row that snaps back or is reused is not left
        // transparent.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 is the idle state; only an active item is marked as selected
        if (actionState != 0 && viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        // The holder is marked first, then the default handling runs.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1 is the swipe state: fade the item out as it slides away
        if (actionState == 1) {
            // For example, on a 400 px wide row, dX of -100 gives alpha 0.75 and dX of ±400 gives
            // 0. The translation is set here because super is skipped in this branch.
            float alpha = 1f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
