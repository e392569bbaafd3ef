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
        itemView.setOnClickListener(this);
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

    /** True while the row's open/close animation runs. */
    public boolean isAnimating() {
        return animating;
    }

    /** Ends a running open/close animation at once, in its end state. */
    public void finishAnimation() {
        itemView.animate().cancel();
        itemView.setAlpha(1f);
        animating = false;
    }

    /** With animation on, the row fades back in as it opens or closes. */
    private void animateToggle() {
        if (!animationEnabled) {
            return;
        }
        animating = true;
        itemView.setAlpha(0.6f);
        itemView.animate().alpha(1f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }).start();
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
        setExpanded(true);
        animateToggle();
        if (expandListener != null) {
            expandListener.onGroupExpanded(getAdapterPosition());
        }
    }

    protected void collapseView() {
        setExpanded(false);
        animateToggle();
        if (expandListener != null) {
            expandListener.onGroupCollapsed(getAdapterPosition());
        }
    }
}
