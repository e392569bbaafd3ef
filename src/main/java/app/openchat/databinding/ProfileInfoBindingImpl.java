/*
 * Concrete binding that copies the string from the LiveData returned by viewModel.B() into
 * displayNameEditText. onFieldChange and setViewModel set bits in dirtyFlags: 1 for that LiveData,
 * 2 for the view model and 4 for a full rebind. v() takes and clears them under the object lock,
 * and because its mask 7 covers all three, any set bit refreshes the text.
 */
package app.openchat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linesdk.BR;
import com.linecorp.linesdk.openchat.ui.OpenChatInfoViewModel;

import com.drateto.function.ViewIds;

public class ProfileInfoBindingImpl extends ProfileInfoBinding {

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Only displayNameGuide is found by id, in slot 2; slots 0 and 1 hold the root and
        // displayNameEditText, as the constructor's casts show.
        viewIdMap.put(ViewIds.displayNameGuide, 2);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    private long dirtyFlags = -1;

    public ProfileInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 is the length of the bindings array, slots 0 to 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }
    private ProfileInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field: the single LiveData registered in slot 0 by v().
        super(bindingComponent, root, 1, (EditText) bindings[1], (TextView) bindings[2]);
        this.displayNameEditText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        this.requestRebind();
    }

    /**
     * Returns true while any dirty bit remains.
     */
    public boolean G() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists here, so every other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeName((MutableLiveData) object, fieldId);
        }
        return false;
    }

    protected void v() {
        long dirtyFlags = 0L;
        // Taking the snapshot and resetting it under the lock keeps a change made during the
        // refresh for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        String viewModelDataBinding_nameF = null;
        OpenChatInfoViewModel viewModel = this.viewModel;
        // Example: setViewModel alone gives flags 2, and 2 & 7 is 2, so the LiveData is fetched
        // again from the new model and registered again.
        long dirtyFlags2 = dirtyFlags & 0x7L;
        if (dirtyFlags2 != 0) {

            // read viewModel.name.f()
            LiveData viewModelName = null;
            if(viewModel != null)
                viewModelName = viewModel.B();

            // With a null model this registers null, and the text is then set to null.
            updateLiveDataRegistration(0, viewModelName);

            if (viewModelName != null)
                viewModelDataBinding_nameF = (String) viewModelName.getValue();
        }

        if (dirtyFlags2 != 0) {
            TextViewBindingAdapter.setText(this.displayNameEditText, viewModelDataBinding_nameF);
        }
    }

    public void setViewModel( OpenChatInfoViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // OR keeps pending bits; bit 2 makes the next v() fetch the LiveData from the new
            // model.
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.viewModel);
        super.e0();
    }

    public void requestRebind() {
        synchronized(this) {
            // Overwrites any pending bits with 4, which mask 7 still covers.
            this.dirtyFlags = 4L;
        }

        this. e0();
    }

    private boolean onChangeName(MutableLiveData<String> x_2, int fieldId) {
        // Any fieldId other than BR._all is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }
}
