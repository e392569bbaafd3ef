// Stand-in for the ConstraintLayout library's Group: an invisible helper inside a ConstraintLayout
// whose visibility is handed on to the sibling views it names (constraint_referenced_ids).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Group extends View {
    private int[] referencedIds = new int[0];
    private String referencedNames;

    public Group(Context context) {
        super(context);
    }

    public Group(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Group(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("constraint_referenced_ids".equals(attrs.getAttributeName(i))) {
                    referencedNames = attrs.getAttributeValue(i);
                }
            }
        }
    }

    public void setReferencedIds(int[] ids) {
        referencedNames = null;
        referencedIds = ids != null ? ids.clone() : new int[0];
        applyVisibility(getParent());
    }

    public int[] getReferencedIds() {
        resolveNames();
        return referencedIds.clone();
    }

    private void resolveNames() {
        if (referencedNames == null) {
            return;
        }
        String[] names = referencedNames.split(",");
        int[] ids = new int[names.length];
        int n = 0;
        for (String name : names) {
            int id = getResources().getIdentifier(name.trim(), "id", getContext().getPackageName());
            if (id != 0) {
                ids[n++] = id;
            }
        }
        referencedIds = java.util.Arrays.copyOf(ids, n);
        referencedNames = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyVisibility(getParent());
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            resolveNames();
            for (int id : referencedIds) {
                View v = ((ViewGroup) parent).findViewById(id);
                if (v != null) {
                    v.setElevation(elevation);
                }
            }
        }
    }

    void applyVisibility(ViewParent parent) {
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        resolveNames();
        for (int id : referencedIds) {
            View v = ((ViewGroup) parent).findViewById(id);
            if (v != null && v != this) {
                v.setVisibility(getVisibility());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
