// Stand-in for the percentlayout library's PercentLayoutHelper: reads the layout_*Percent
// attributes of a child and, before each measure, turns the percentages into pixel sizes and
// margins of the parent's size (restoring the child's own values after layout).
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    /** Layout params that carry a PercentLayoutInfo. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();

        /** The same as getPercentLayoutInfo(); the name some callers use. */
        default PercentLayoutInfo a() {
            return getPercentLayoutInfo();
        }
    }

    /** Percentages of the parent's size (fractions, -1 when not set). */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        public float aspectRatio;
        private ViewGroup.MarginLayoutParams original;

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            if (original == null) {
                original = new ViewGroup.MarginLayoutParams(params.width, params.height);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                    original.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                    original.setMarginStart(m.getMarginStart());
                    original.setMarginEnd(m.getMarginEnd());
                }
            }
            boolean widthSet = false;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
                widthSet = true;
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (aspectRatio > 0) {
                if (widthSet) {
                    params.height = Math.round(params.width / aspectRatio);
                } else if (heightPercent >= 0) {
                    params.width = Math.round(params.height * aspectRatio);
                }
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                if (leftMarginPercent >= 0) {
                    m.leftMargin = Math.round(widthHint * leftMarginPercent);
                }
                if (topMarginPercent >= 0) {
                    m.topMargin = Math.round(heightHint * topMarginPercent);
                }
                if (rightMarginPercent >= 0) {
                    m.rightMargin = Math.round(widthHint * rightMarginPercent);
                }
                if (bottomMarginPercent >= 0) {
                    m.bottomMargin = Math.round(heightHint * bottomMarginPercent);
                }
                if (startMarginPercent >= 0) {
                    m.setMarginStart(Math.round(widthHint * startMarginPercent));
                }
                if (endMarginPercent >= 0) {
                    m.setMarginEnd(Math.round(widthHint * endMarginPercent));
                }
            }
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (original == null) {
                return;
            }
            params.width = original.width;
            params.height = original.height;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                m.setMargins(original.leftMargin, original.topMargin, original.rightMargin, original.bottomMargin);
                m.setMarginStart(original.getMarginStart());
                m.setMarginEnd(original.getMarginEnd());
            }
            original = null;
        }
    }

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, width, height);
                }
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    public boolean handleMeasuredStateTooSmall() {
        return false;
    }

    /** Reads the layout_*Percent attributes of a child; null when it has none. */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = null;
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !(name.endsWith("Percent") || name.equals("layout_aspectRatio"))) {
                continue;
            }
            float value = fraction(attrs.getAttributeValue(i));
            if (Float.isNaN(value)) {
                continue;
            }
            if (info == null) {
                info = new PercentLayoutInfo();
            }
            switch (name) {
                case "layout_widthPercent": info.widthPercent = value; break;
                case "layout_heightPercent": info.heightPercent = value; break;
                case "layout_marginPercent":
                    info.leftMarginPercent = value;
                    info.topMarginPercent = value;
                    info.rightMarginPercent = value;
                    info.bottomMarginPercent = value;
                    break;
                case "layout_marginLeftPercent": info.leftMarginPercent = value; break;
                case "layout_marginTopPercent": info.topMarginPercent = value; break;
                case "layout_marginRightPercent": info.rightMarginPercent = value; break;
                case "layout_marginBottomPercent": info.bottomMarginPercent = value; break;
                case "layout_marginStartPercent": info.startMarginPercent = value; break;
                case "layout_marginEndPercent": info.endMarginPercent = value; break;
                case "layout_aspectRatio": info.aspectRatio = value; break;
                default: break;
            }
        }
        return info;
    }

    /** "25%" or "25.0%" to 0.25; a plain number stays as it is. */
    private static float fraction(String value) {
        if (value == null) {
            return Float.NaN;
        }
        String v = value.trim();
        try {
            if (v.endsWith("%p")) {
                return Float.parseFloat(v.substring(0, v.length() - 2)) / 100f;
            }
            if (v.endsWith("%")) {
                return Float.parseFloat(v.substring(0, v.length() - 1)) / 100f;
            }
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
