// Stand-in for the ConstraintLayout library's ConstraintLayout: a plain layout that places each
// child from its side constraints (left/right/top/bottom, start/end, to the parent or to a
// sibling or Guideline), its margins and bias; a 0dp (match constraint) side fills the space between
// its anchors. Chains, barriers and circular constraints are not solved: such children fall back
// to their plain constraints.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class ConstraintLayout extends ViewGroup {
    private final HashMap<View, int[]> frames = new HashMap<>();
    private int solveWidth;
    private int solveHeight;
    private boolean heightProvisional;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof Group) {
                ((Group) child).applyVisibility(this);
            }
        }
        // First pass: every child at its own size, match-constraint sides as wrap content.
        int maxW = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (skip(child) || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childSpec(widthMeasureSpec, padH + lp.leftMargin + lp.rightMargin, lp.width),
                    childSpec(heightMeasureSpec, padV + lp.topMargin + lp.bottomMargin, lp.height));
            maxW = Math.max(maxW, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widthMode == MeasureSpec.AT_MOST ? Math.min(widthSize, maxW + padH) : maxW + padH;
        width = Math.max(width, getSuggestedMinimumWidth());
        solveWidth = width - padH;
        // Horizontal positions, then match-constraint widths get their final size.
        frames.clear();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!skip(child)) {
                solve(child, true, new java.util.HashSet<View>());
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (skip(child) || child instanceof Guideline || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int[] f = frames.get(child);
            int w = f[1] - f[0];
            int hSpec = childSpec(heightMeasureSpec, padV + lp.topMargin + lp.bottomMargin, lp.height);
            if (lp.height == LayoutParams.MATCH_CONSTRAINT && lp.dimensionRatioValue > 0) {
                hSpec = MeasureSpec.makeMeasureSpec(Math.round(w / lp.dimensionRatioValue), MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY), hSpec);
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Wrap content: lay out top-down with the bottom of the parent left open.
            heightProvisional = true;
            solveHeight = 0;
            int maxBottom = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (!skip(child) && !(child instanceof Guideline) && child.getVisibility() != GONE) {
                    int[] f = solve(child, false, new java.util.HashSet<View>());
                    maxBottom = Math.max(maxBottom, f[3] + ((LayoutParams) child.getLayoutParams()).bottomMargin);
                }
            }
            heightProvisional = false;
            height = maxBottom + padV;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        height = Math.max(height, getSuggestedMinimumHeight());
        solveHeight = height - padV;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!skip(child)) {
                int[] f = frames.get(child);
                f[2] = Integer.MIN_VALUE;
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!skip(child)) {
                solve(child, false, new java.util.HashSet<View>());
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (skip(child) || child instanceof Guideline || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int[] f = frames.get(child);
            if (lp.height == LayoutParams.MATCH_CONSTRAINT && lp.dimensionRatioValue <= 0
                    && f[3] - f[2] != child.getMeasuredHeight()) {
                child.measure(MeasureSpec.makeMeasureSpec(f[1] - f[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, f[3] - f[2]), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    private static boolean skip(View child) {
        return child instanceof Group;
    }

    private static int childSpec(int parentSpec, int used, int size) {
        int mode = MeasureSpec.getMode(parentSpec);
        int avail = Math.max(0, MeasureSpec.getSize(parentSpec) - used);
        if (size > 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT && mode != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(avail, MeasureSpec.EXACTLY);
        }
        return mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(avail, MeasureSpec.AT_MOST);
    }

    /** Frame of a child as {left, right, top, bottom}; one axis is worked out per call. */
    private int[] solve(View child, boolean horizontal, java.util.Set<View> visiting) {
        int[] f = frames.get(child);
        if (f == null) {
            f = new int[] {Integer.MIN_VALUE, 0, Integer.MIN_VALUE, 0};
            frames.put(child, f);
        }
        int at = horizontal ? 0 : 2;
        if (f[at] != Integer.MIN_VALUE) {
            return f;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int space = horizontal ? solveWidth : solveHeight;
        if (child instanceof Guideline) {
            boolean vertical = lp.orientation == LayoutParams.VERTICAL;
            if (vertical == horizontal) {
                int pos = lp.guideBegin >= 0 ? lp.guideBegin
                        : lp.guideEnd >= 0 ? space - lp.guideEnd : Math.round(space * Math.max(0f, lp.guidePercent));
                if (!horizontal && heightProvisional && lp.guideBegin < 0) {
                    pos = 0;
                }
                f[at] = pos;
                f[at + 1] = pos;
            } else {
                f[at] = 0;
                f[at + 1] = space;
            }
            return f;
        }
        if (!visiting.add(child)) {
            f[at] = 0;
            f[at + 1] = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            return f;
        }
        int startMargin = horizontal ? lp.leftMargin : lp.topMargin;
        int endMargin = horizontal ? lp.rightMargin : lp.bottomMargin;
        Integer startAnchor;
        Integer endAnchor;
        if (horizontal) {
            startAnchor = first(edge(lp.leftToLeft, true, false, visiting), edge(lp.startToStart, true, false, visiting),
                    edge(lp.leftToRight, true, true, visiting), edge(lp.startToEnd, true, true, visiting));
            endAnchor = first(edge(lp.rightToRight, true, true, visiting), edge(lp.endToEnd, true, true, visiting),
                    edge(lp.rightToLeft, true, false, visiting), edge(lp.endToStart, true, false, visiting));
        } else {
            startAnchor = first(edge(lp.topToTop, false, false, visiting), edge(lp.baselineToBaseline, false, false, visiting),
                    edge(lp.topToBottom, false, true, visiting), null);
            endAnchor = first(edge(lp.bottomToBottom, false, true, visiting), edge(lp.bottomToTop, false, false, visiting),
                    null, null);
        }
        boolean gone = child.getVisibility() == GONE;
        int size = gone ? 0 : horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
        if (gone) {
            startMargin = 0;
            endMargin = 0;
        }
        boolean matchConstraint = !gone && (horizontal ? lp.width : lp.height) == LayoutParams.MATCH_CONSTRAINT
                && (horizontal || lp.dimensionRatioValue <= 0);
        float bias = horizontal ? lp.horizontalBias : lp.verticalBias;
        int start;
        int end;
        if (startAnchor != null && endAnchor != null) {
            int from = startAnchor + startMargin;
            int to = endAnchor - endMargin;
            if (matchConstraint) {
                start = from;
                end = Math.max(from, to);
            } else {
                start = from + Math.round((to - from - size) * bias);
                end = start + size;
            }
        } else if (endAnchor != null) {
            end = endAnchor - endMargin;
            start = end - size;
        } else {
            start = (startAnchor != null ? startAnchor : 0) + startMargin;
            end = start + size;
        }
        f[at] = start;
        f[at + 1] = end;
        visiting.remove(child);
        return f;
    }

    private static Integer first(Integer a, Integer b, Integer c, Integer d) {
        return a != null ? a : b != null ? b : c != null ? c : d;
    }

    /** Position of the near (left/top) or far (right/bottom) edge of the target id, null if unset. */
    private Integer edge(int id, boolean horizontal, boolean far, java.util.Set<View> visiting) {
        if (id == LayoutParams.UNSET) {
            return null;
        }
        if (id == LayoutParams.PARENT_ID || id == getId()) {
            if (!far) {
                return 0;
            }
            if (!horizontal && heightProvisional) {
                return null;
            }
            return horizontal ? solveWidth : solveHeight;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View target = getChildAt(i);
            if (target.getId() == id && !(target instanceof Group)) {
                int[] f = solve(target, horizontal, visiting);
                int at = horizontal ? 0 : 2;
                return far ? f[at + 1] : f[at];
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] f = frames.get(child);
            if (skip(child) || f == null || child instanceof Guideline || child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left + f[0], top + f[2], left + f[1], top + f[3]);
        }
    }

    /** Constraint attributes of one child (ids of the targets, PARENT_ID for the parent). */
    public static class LayoutParams extends MarginLayoutParams {
        public static final int MATCH_CONSTRAINT = 0;
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public int baselineToBaseline = UNSET;
        public int startToEnd = UNSET;
        public int startToStart = UNSET;
        public int endToStart = UNSET;
        public int endToEnd = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;
        public String dimensionRatio;
        float dimensionRatioValue;
        public int guideBegin = UNSET;
        public int guideEnd = UNSET;
        public float guidePercent = UNSET;
        public int orientation = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams s = (LayoutParams) source;
                leftToLeft = s.leftToLeft;
                leftToRight = s.leftToRight;
                rightToLeft = s.rightToLeft;
                rightToRight = s.rightToRight;
                topToTop = s.topToTop;
                topToBottom = s.topToBottom;
                bottomToTop = s.bottomToTop;
                bottomToBottom = s.bottomToBottom;
                baselineToBaseline = s.baselineToBaseline;
                startToEnd = s.startToEnd;
                startToStart = s.startToStart;
                endToStart = s.endToStart;
                endToEnd = s.endToEnd;
                horizontalBias = s.horizontalBias;
                verticalBias = s.verticalBias;
                setDimensionRatio(s.dimensionRatio);
                guideBegin = s.guideBegin;
                guideEnd = s.guideEnd;
                guidePercent = s.guidePercent;
                orientation = s.orientation;
            }
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            if (attrs == null) {
                return;
            }
            float density = c.getResources().getDisplayMetrics().density;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name == null) {
                    continue;
                }
                switch (name) {
                    case "layout_constraintLeft_toLeftOf": leftToLeft = target(attrs, i); break;
                    case "layout_constraintLeft_toRightOf": leftToRight = target(attrs, i); break;
                    case "layout_constraintRight_toLeftOf": rightToLeft = target(attrs, i); break;
                    case "layout_constraintRight_toRightOf": rightToRight = target(attrs, i); break;
                    case "layout_constraintTop_toTopOf": topToTop = target(attrs, i); break;
                    case "layout_constraintTop_toBottomOf": topToBottom = target(attrs, i); break;
                    case "layout_constraintBottom_toTopOf": bottomToTop = target(attrs, i); break;
                    case "layout_constraintBottom_toBottomOf": bottomToBottom = target(attrs, i); break;
                    case "layout_constraintBaseline_toBaselineOf": baselineToBaseline = target(attrs, i); break;
                    case "layout_constraintStart_toEndOf": startToEnd = target(attrs, i); break;
                    case "layout_constraintStart_toStartOf": startToStart = target(attrs, i); break;
                    case "layout_constraintEnd_toStartOf": endToStart = target(attrs, i); break;
                    case "layout_constraintEnd_toEndOf": endToEnd = target(attrs, i); break;
                    case "layout_constraintHorizontal_bias": horizontalBias = attrs.getAttributeFloatValue(i, 0.5f); break;
                    case "layout_constraintVertical_bias": verticalBias = attrs.getAttributeFloatValue(i, 0.5f); break;
                    case "layout_constraintDimensionRatio": setDimensionRatio(attrs.getAttributeValue(i)); break;
                    case "layout_constraintGuide_begin": guideBegin = dimension(attrs.getAttributeValue(i), density); break;
                    case "layout_constraintGuide_end": guideEnd = dimension(attrs.getAttributeValue(i), density); break;
                    case "layout_constraintGuide_percent": guidePercent = attrs.getAttributeFloatValue(i, UNSET); break;
                    case "orientation": orientation = attrs.getAttributeIntValue(i, UNSET); break;
                    default: break;
                }
            }
        }

        private static int target(AttributeSet attrs, int index) {
            int ref = attrs.getAttributeResourceValue(index, Integer.MIN_VALUE);
            return ref != Integer.MIN_VALUE ? ref : attrs.getAttributeIntValue(index, UNSET);
        }

        private static int dimension(String value, float density) {
            if (value == null) {
                return UNSET;
            }
            String number = value.replaceAll("[a-z]+$", "");
            try {
                float v = Float.parseFloat(number);
                return Math.round(value.endsWith("px") ? v : v * density);
            } catch (NumberFormatException e) {
                return UNSET;
            }
        }

        void setDimensionRatio(String ratio) {
            dimensionRatio = ratio;
            dimensionRatioValue = 0;
            if (ratio == null) {
                return;
            }
            String r = ratio.indexOf(',') >= 0 ? ratio.substring(ratio.indexOf(',') + 1) : ratio;
            try {
                int colon = r.indexOf(':');
                dimensionRatioValue = colon > 0
                        ? Float.parseFloat(r.substring(0, colon).trim()) / Float.parseFloat(r.substring(colon + 1).trim())
                        : Float.parseFloat(r.trim());
            } catch (NumberFormatException e) {
                dimensionRatioValue = 0;
            }
        }
    }
}
