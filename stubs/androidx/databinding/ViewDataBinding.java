// Stand-in for the data binding library's ViewDataBinding: the base of generated bindings. It
// finds the bound views (mapBindings), re-runs the binding's update on the main thread after a
// change (requestRebind), watches LiveData fields while a lifecycle owner is set and tells
// property callbacks about changes.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String BINDING_TAG_PREFIX = "binding_";

    /** Callback told when an observable property changes. */
    public interface OnPropertyChangedCallback {
        void onPropertyChanged(ViewDataBinding sender, int propertyId);
    }

    private final View root;
    protected final DataBindingComponent mBindingComponent;
    private final LiveData<?>[] liveDataFields;
    private final Observer<Object>[] liveDataObservers;
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private boolean rebindPending;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            rebindPending = false;
            executePendingBindings();
        }
    };

    @SuppressWarnings("unchecked")
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = (DataBindingComponent) bindingComponent;
        this.root = root;
        this.liveDataFields = new LiveData<?>[localFieldCount];
        this.liveDataObservers = new Observer[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    /** Whether changed values wait to be written into the views (hasPendingBindings). */
    public abstract boolean G();

    public boolean hasPendingBindings() {
        return G();
    }

    /** Writes the current values into the views (executeBindings). */
    protected abstract void v();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public void executePendingBindings() {
        v();
    }

    /** Schedules executePendingBindings on the main thread (requestRebind). */
    protected void e0() {
        if (lifecycleOwner != null && !lifecycleOwner.getLifecycle().getCurrentState()
                .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        MAIN.post(rebind);
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
        for (int i = 0; i < liveDataFields.length; i++) {
            LiveData<?> data = liveDataFields[i];
            if (data != null) {
                liveDataFields[i] = null;
                updateLiveDataRegistration(i, data);
            }
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    @SuppressWarnings("unchecked")
    protected boolean updateLiveDataRegistration(final int localFieldId, LiveData<?> observable) {
        LiveData<?> old = liveDataFields[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null && liveDataObservers[localFieldId] != null) {
            ((LiveData<Object>) old).removeObserver(liveDataObservers[localFieldId]);
        }
        liveDataFields[localFieldId] = observable;
        liveDataObservers[localFieldId] = null;
        if (observable != null && lifecycleOwner != null) {
            final LiveData<?> watched = observable;
            Observer<Object> observer = new Observer<Object>() {
                @Override
                public void onChanged(Object value) {
                    if (onFieldChange(localFieldId, watched, 0)) {
                        e0();
                    }
                }
            };
            liveDataObservers[localFieldId] = observer;
            ((LiveData<Object>) observable).observe(lifecycleOwner, observer);
        }
        return true;
    }

    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onPropertyChanged(this, fieldId);
        }
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void unbind() {
        for (int i = 0; i < liveDataFields.length; i++) {
            updateLiveDataRegistration(i, null);
        }
    }

    protected static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    protected static int safeUnbox(Integer value) {
        return value == null ? 0 : value;
    }

    protected static long safeUnbox(Long value) {
        return value == null ? 0L : value;
    }

    protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
    }

    /** Layouts included in a bound layout (not used by the stand-in's mapping). */
    protected static class IncludedLayouts {
    }

    /**
     * Collects the bound views of a layout: index 0 is the root, views tagged "binding_N" go to
     * index N and views whose id is in viewsWithIds go to the index given there.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        collect(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void collect(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (view.getTag() instanceof ViewDataBinding) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(BINDING_TAG_PREFIX)) {
            try {
                int index = Integer.parseInt(((String) tag).substring(BINDING_TAG_PREFIX.length()));
                if (index < bindings.length && bindings[index] == null) {
                    bindings[index] = view;
                }
            } catch (NumberFormatException ignored) {
                // not a binding tag
            }
        } else if (!isRoot && viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}
