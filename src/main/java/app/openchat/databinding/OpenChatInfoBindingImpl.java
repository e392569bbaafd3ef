/*
 * Concrete binding that keeps nameEditText, descriptionEditText and searchCheckBox in step with
 * three LiveData values from OpenChatInfoViewModel. onFieldChange and setViewModel record changes
 * as bits in dirtyFlags. v() then takes and clears those bits under the object lock and refreshes
 * only the views whose bits were set. Bit 1 is the name LiveData, 2 the description, 4 the search
 * flag, 8 the view model itself and 16 a full rebind.
 */
package app.openchat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.linecorp.linesdk.BR;
import com.linecorp.linesdk.openchat.ui.OpenChatInfoViewModel;

import com.drateto.function.ViewIds;

public class OpenChatInfoBindingImpl extends OpenChatInfoBinding {

    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        // Maps view ids to slots 4 to 15 of the bindings array. As the constructor's casts show,
        // slots 0 to 3 hold the ScrollView root, the name field, the description field and the
        // check box.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(ViewIds.nameMaxTextView, 4);
        viewIdMap.put(ViewIds.name_divider, 5);
        viewIdMap.put(ViewIds.descriptionMaxTextView, 6);
        viewIdMap.put(ViewIds.description_detail, 7);
        viewIdMap.put(ViewIds.description_divider, 8);
        viewIdMap.put(ViewIds.category_title, 9);
        viewIdMap.put(ViewIds.categoryLabelTextView, 10);
        viewIdMap.put(ViewIds.category_guide, 11);
        viewIdMap.put(ViewIds.category_divider, 12);
        viewIdMap.put(ViewIds.searchIncludedContainer, 13);
        viewIdMap.put(ViewIds.search_title, 14);
        viewIdMap.put(ViewIds.search_description, 15);
    }

    private final ScrollView mboundView0;

    /**
     * Starts as -1, with every bit set; the constructor's requestRebind then replaces it with 16.
     */
    private long dirtyFlags = -1;

    public OpenChatInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 16 is the length of the bindings array, one entry for each index from 0 to 15.
        this( bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, viewIdMap ));
    }
    private OpenChatInfoBindingImpl( DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 matches the three LiveData slots that v() registers and onFieldChange dispatches.
        super(bindingComponent, root, 3, (View) bindings[12], (TextView) bindings[11], (TextView) bindings[10], (TextView) bindings[9], (TextView) bindings[7], (View) bindings[8], (EditText) bindings[2], (TextView) bindings[6], (View) bindings[5], (EditText) bindings[1], (TextView) bindings[4], (TextView) bindings[15], (CheckBox) bindings[3], (ConstraintLayout) bindings[13], (TextView) bindings[14]);
        this.descriptionEditText.setTag(null);
        this.mboundView0 = (ScrollView)bindings[0];
        this.mboundView0.setTag(null);
        this.nameEditText.setTag(null);
        this.searchCheckBox.setTag(null);
        this.setRootTag(root);
        // Leaves dirtyFlags at 16, so the first v() reads and fills all three views.
        requestRebind();

    }

    /**
     * Returns true while any dirty bit remains, and false only between a v() that cleared them and
     * the next change.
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
        // localFieldId is the slot number that v() passed to updateLiveDataRegistration. Ids
        // outside 0 to 2 report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeName((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeDescription((MutableLiveData)object, fieldId);
            case 2 :
                return this.onChangeSearchEnabled( (MutableLiveData< Boolean>) object, fieldId);
        }

        return false;
    }

    protected void v() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // Taking the snapshot and resetting it under the lock means a change that arrives
            // during the refresh sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        String viewModelName = null;
        Boolean anonymousFlag = null;
        boolean isAnonymous = false;
        OpenChatInfoViewModel viewModel = this.viewModel;
        String viewModelDescription = null;
        // 0x1f is 31, all five bits. The masks 25 (16+8+1), 26 (16+8+2) and 28 (16+8+4) each pick
        // one view's bit plus the model and rebind bits. Example: a name change alone gives flags
        // 1. Then 1 & 25 is nonzero, so the name is read again, while 1 & 26 and 1 & 28 are zero,
        // so the other two views and their registrations stay untouched.
        if ((dirtyFlags & 0x1fL) != 0) {

            // read viewModel.name.f()
            long dirtyFlags2 = 25;
            LiveData viewModelLiveDataName = null;
            if ((dirtyFlags & dirtyFlags2) != 0) {
                if(viewModel != null)
                    viewModelLiveDataName = viewModel.x();

                // Registers whatever LiveData the model now returns in slot 0, so its later
                // changes come back as localFieldId 0; with a null model the slot receives null.
                updateLiveDataRegistration(0, viewModelLiveDataName);

                if(viewModelLiveDataName != null)
                    viewModelName = (String) viewModelLiveDataName.getValue();
            }

            // read viewModel.description.f()
            dirtyFlags2 = 26;
            LiveData viewModelLiveDataDescription = null;
            if ((dirtyFlags & dirtyFlags2) != 0) {
                if(viewModel != null)
                    viewModelLiveDataDescription = viewModel.z();

                updateLiveDataRegistration(1, viewModelLiveDataDescription);

                if(viewModelLiveDataDescription != null)
                    viewModelDescription = (String) viewModelLiveDataDescription.getValue();
            }

            // read the view model's search-included flag
            dirtyFlags2 = 28;
            LiveData viewModelSearchLiveDataSearchEnabled = null;
            if ((dirtyFlags & dirtyFlags2) != 0) {
                if(viewModel != null)
                    viewModelSearchLiveDataSearchEnabled = viewModel.I();

                updateLiveDataRegistration(2, viewModelSearchLiveDataSearchEnabled);

                if(viewModelSearchLiveDataSearchEnabled != null)
                    anonymousFlag = (Boolean) viewModelSearchLiveDataSearchEnabled.getValue();

                // safeUnbox turns a null Boolean, whether from a null model or an unset value,
                // into false, so the box shows unchecked.
                isAnonymous = ViewDataBinding.safeUnbox(anonymousFlag);
            }
        }

        // Views are written outside the lock, using only the values read above for the bits that
        // were set.
        if ((dirtyFlags & 26) != 0) {
            TextViewBindingAdapter.setText(this.descriptionEditText, viewModelDescription);
        }

        if ((dirtyFlags & 25) != 0) {
            TextViewBindingAdapter.setText(this.nameEditText, viewModelName);
        }

        if ((dirtyFlags & 28) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.searchCheckBox, isAnonymous);
        }
    }

    public void setViewModel( OpenChatInfoViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // OR keeps any bits already pending; bit 8 makes the next v() read all three LiveData
            // again from the new model.
            this.dirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(BR.viewModel);
        super.e0();
    }

    public void requestRebind() {
        synchronized(this) {
            // Assigns instead of ORing; 16 alone is enough because every mask includes it.
            this.dirtyFlags = 16L;
        }

        this. e0();
    }

    private boolean onChangeDescription(MutableLiveData<String> x_2, int fieldId) {
        // Only BR._all counts as a change; any other fieldId is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                this.dirtyFlags |= 2L;
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeName(MutableLiveData<String> x_2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeSearchEnabled(MutableLiveData<Boolean> x_2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                this.dirtyFlags |= 4L;
            }

            return true;
        } else {
            return false;
        }
    }
}
