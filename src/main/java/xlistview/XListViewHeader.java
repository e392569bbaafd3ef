/*
 * Header view whose inflated container starts at zero height and is grown by setVisibleHeight;
 * bottom gravity keeps its content against the lower edge as it grows. setState moves through
 * states 0, 1 and 2. Entering 1 rotates the arrow up and shows the ready hint, going from 1 back
 * to 0 rotates it down, and 2 swaps the arrow for the progress bar with the loading hint. The
 * state field holds the last state, so animations play only on a change.
 */
package xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout container;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private int state = 0;
    private final int ROTATE_DURATION = 180;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Starts at zero height, so the header is hidden until setVisibleHeight is called.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 0);
        container = ((LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null));
        addView(container, lp);
        // 80 is Gravity.BOTTOM.
        setGravity(80);
        arrowImage = ((ImageView) findViewById(R.id.xlistview_header_arrow));
        hintText = ((TextView) findViewById(R.id.xlistview_header_hint_textview));
        progressBar = ((ProgressBar) findViewById(R.id.xlistview_header_progressbar));

        // Pivot type 1 is RELATIVE_TO_SELF, so with 0.5F the arrow turns about its centre.
        // Fill-after keeps it at the end angle until another animation or clearAnimation.
        rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        rotateUpAnimation.setDuration(180L);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        rotateDownAnimation.setDuration(180L);
        rotateDownAnimation.setFillAfter(true);
    }

    public int getVisibleHeight() {
        // This is the laid-out height, so it can lag a setVisibleHeight call until the next layout
        // pass, and it reads 0 before the first one.
        return container.getHeight();
    }

    public void setState(int paramInt) {
        // Repeating the current state returns here, so no animation is restarted.
        if (paramInt == state)
            return;
        if (paramInt == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (paramInt) {
            default:
                break;
            case 1:
                if (this.state != 1) {
                    this.arrowImage.clearAnimation();
                    this.arrowImage.startAnimation(this.rotateUpAnimation);
                    this.hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case 0:
                // Coming from 1, the arrow turns back down; coming from 2, any animation on it is
                // cleared.
                if (this.state == 1) {
                    this.arrowImage.startAnimation(this.rotateDownAnimation);
                }
                if (this.state == 2) {
                    this.arrowImage.clearAnimation();
                }
                this.hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case 2:
                this.hintText.setText(R.string.xlistview_header_hint_loading);
                break;
        }
        this.state = paramInt;
    }

    public void setVisibleHeight(int paramInt) {
        // Negative heights clamp to 0, so setVisibleHeight(-30) collapses the header.
        if (paramInt < 0) {
            paramInt = 0;
        }
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        localLayoutParams.height = paramInt;
        container.setLayoutParams(localLayoutParams);
    }
}
