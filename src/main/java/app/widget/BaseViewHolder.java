package app.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a child row in an expandable list.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
