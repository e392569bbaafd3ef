// Stand-in for the ConstraintLayout library's ConstraintSet: a copy of the side constraints of a
// ConstraintLayout's children that can be changed (connect) and written back (applyTo).
package androidx.constraintlayout.widget;

import android.view.View;

import java.util.HashMap;

public class ConstraintSet {
    public static final int UNSET = ConstraintLayout.LayoutParams.UNSET;
    public static final int PARENT_ID = ConstraintLayout.LayoutParams.PARENT_ID;
    public static final int MATCH_CONSTRAINT = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int BASELINE = 5;
    public static final int START = 6;
    public static final int END = 7;

    private final HashMap<Integer, ConstraintLayout.LayoutParams> constraints = new HashMap<>();

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() != View.NO_ID && child.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                constraints.put(child.getId(), new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) child.getLayoutParams()));
            }
        }
    }

    /** The same as clone(ConstraintLayout); the name some callers use. */
    public void f(ConstraintLayout layout) {
        clone(layout);
    }

    public void connect(int startID, int startSide, int endID, int endSide) {
        ConstraintLayout.LayoutParams lp = constraints.get(startID);
        if (lp == null) {
            lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            constraints.put(startID, lp);
        }
        switch (startSide) {
            case LEFT:
                lp.leftToLeft = endSide == LEFT ? endID : UNSET;
                lp.leftToRight = endSide == RIGHT ? endID : UNSET;
                break;
            case RIGHT:
                lp.rightToLeft = endSide == LEFT ? endID : UNSET;
                lp.rightToRight = endSide == RIGHT ? endID : UNSET;
                break;
            case TOP:
                lp.topToTop = endSide == TOP ? endID : UNSET;
                lp.topToBottom = endSide == BOTTOM ? endID : UNSET;
                lp.baselineToBaseline = UNSET;
                break;
            case BOTTOM:
                lp.bottomToTop = endSide == TOP ? endID : UNSET;
                lp.bottomToBottom = endSide == BOTTOM ? endID : UNSET;
                lp.baselineToBaseline = UNSET;
                break;
            case BASELINE:
                lp.baselineToBaseline = endID;
                lp.topToTop = UNSET;
                lp.topToBottom = UNSET;
                lp.bottomToTop = UNSET;
                lp.bottomToBottom = UNSET;
                break;
            case START:
                lp.startToStart = endSide == START ? endID : UNSET;
                lp.startToEnd = endSide == END ? endID : UNSET;
                break;
            case END:
                lp.endToStart = endSide == START ? endID : UNSET;
                lp.endToEnd = endSide == END ? endID : UNSET;
                break;
            default:
                throw new IllegalArgumentException("unknown side " + startSide);
        }
    }

    /** The same as connect(int, int, int, int); the name some callers use. */
    public void h(int startID, int startSide, int endID, int endSide) {
        connect(startID, startSide, endID, endSide);
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams saved = constraints.get(child.getId());
            if (saved == null || child.getId() == View.NO_ID) {
                continue;
            }
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(saved);
            if (child.getLayoutParams() != null) {
                lp.width = child.getLayoutParams().width;
                lp.height = child.getLayoutParams().height;
            }
            child.setLayoutParams(lp);
        }
        layout.requestLayout();
    }

    /** The same as applyTo(ConstraintLayout); the name some callers use. */
    public void c(ConstraintLayout layout) {
        applyTo(layout);
    }
}
