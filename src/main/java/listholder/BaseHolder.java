package listholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a parent row in an expandable list. A click on the row opens or closes it and
 * tells the {@link ExpandListener} (the adapter), which shows or hides the child rows.
 */
public class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface ExpandListener {
        void onGroupExpanded(int position);

        void onGroupCollapsed(int position);
    }

    private ExpandListener expandListener;
    private boolean expanded;
    private boolean animationEnabled = true;
    private boolean animating;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /** True while the row is being opened or closed (the adapter then leaves it as it is). */
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapseView();
        } else {
            expandView();
        }
    }

    protected void expandView() {
        animating = true;
        setExpanded(true);
        if (expandListener != null) {
            expandListener.onGroupExpanded(getAdapterPosition());
        }
        animating = false;
    }

    protected void collapseView() {
        animating = true;
        setExpanded(false);
        if (expandListener != null) {
            expandListener.onGroupCollapsed(getAdapterPosition());
        }
        animating = false;
    }
}
