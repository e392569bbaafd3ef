/*
 * Applies a chosen identity type to a candidate row and closes the dialog held in the fragment's
 * dialog field. It serves either an IdentityTypeClickListener or an IdentityTypePicker, depending
 * on which constructor built it.
 */
package app.vote;

import android.view.View;
import android.widget.AdapterView;

class IdentityTypeItemListener implements AdapterView.OnItemClickListener {

    final IdentityTypeClickListener identityListener;
    final String[] items;
    final IdentityTypePicker picker;

    /**
     * Click-listener path; picker stays null, so onItemClick goes on to the identityListener
     * branch.
     */
    IdentityTypeItemListener(IdentityTypeClickListener identityListener,
                             String[] items) {
        this.identityListener = identityListener;
        this.items = items;
        this.picker = null;
    }

    /**
     * From the picker: puts the chosen label on the row and passes its index to applyVoteType
     * together with the ID and agency fields, leaving the account field as it is.
     */
    IdentityTypeItemListener(IdentityTypePicker picker, String[] items) {
        this.identityListener = null;
        this.items = items;
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Exactly one of picker and identityListener is non-null, fixed by the constructor.
        if (picker != null) {
            picker.identityTypeView.setText(items[position]);
            picker.fragment.applyVoteType(position, "", picker.identityTypeView, picker.idNoEdit, picker.agencyNameEdit);
            picker.fragment.dialog.dismiss();
            return;
        }
        identityListener.typeView.setText(items[position]);
        // Clears and enables both the account and ID fields before applyVoteType, so a changed
        // identity type starts with empty identifiers; clearing the account also enables the ID
        // field again through the row's watcher.
        identityListener.accountNoEdit.setEnabled(true);
        identityListener.accountNoEdit.setText("");
        identityListener.idNoEdit.setEnabled(true);
        identityListener.idNoEdit.setText("");
        identityListener.fragment.applyVoteType(position, "", identityListener.typeView, identityListener.idNoEdit, identityListener.agencyNameEdit);
        identityListener.fragment.dialog.dismiss();
    }
}
