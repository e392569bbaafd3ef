// Stand-in for the ConstraintLayout library's Guideline: an invisible, zero-size line inside a
// ConstraintLayout that other children can be constrained to, placed at a fixed offset from the
// start/end or at a fraction of the parent's size.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Guideline extends View {
    public Guideline(Context context) {
        super(context);
    }

    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Guideline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    public void setGuidelineBegin(int margin) {
        ConstraintLayout.LayoutParams lp = params();
        lp.guideBegin = margin;
        lp.guideEnd = ConstraintLayout.LayoutParams.UNSET;
        lp.guidePercent = ConstraintLayout.LayoutParams.UNSET;
        setLayoutParams(lp);
    }

    public void setGuidelineEnd(int margin) {
        ConstraintLayout.LayoutParams lp = params();
        lp.guideBegin = ConstraintLayout.LayoutParams.UNSET;
        lp.guideEnd = margin;
        lp.guidePercent = ConstraintLayout.LayoutParams.UNSET;
        setLayoutParams(lp);
    }

    public void setGuidelinePercent(float ratio) {
        ConstraintLayout.LayoutParams lp = params();
        lp.guideBegin = ConstraintLayout.LayoutParams.UNSET;
        lp.guideEnd = ConstraintLayout.LayoutParams.UNSET;
        lp.guidePercent = ratio;
        setLayoutParams(lp);
    }

    private ConstraintLayout.LayoutParams params() {
        if (getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            return (ConstraintLayout.LayoutParams) getLayoutParams();
        }
        return new ConstraintLayout.LayoutParams(0, 0);
    }
}
