/*
 * A callback that starts a drag for a given RecyclerView view holder.
 */
package app.bradelix;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
