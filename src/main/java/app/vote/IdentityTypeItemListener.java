package app.vote;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a choice in the identity-type list. It clears both the account number and ID fields and
 * re-enables them, then applies the chosen type and closes the dialog.
 */
class IdentityTypeItemListener implements AdapterView.OnItemClickListener {

    final IdentityTypeClickListener identityListener;
    final String[] items;

    IdentityTypeItemListener(IdentityTypeClickListener identityListener,
                             String[] items) {
        this.identityListener = identityListener;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        identityListener.typeView.setText(items[position]);
        identityListener.accountNoEdit.setEnabled(true);
        identityListener.accountNoEdit.setText("");
        identityListener.idNoEdit.setEnabled(true);
        identityListener.idNoEdit.setText("");
        // The position is passed on as it is, so it must match the order of the items array built
        // in IdentityTypeClickListener.
        identityListener.fragment.applyVoteType(position, "", identityListener.typeView, identityListener.idNoEdit, identityListener.agencyNameEdit);
        identityListener.fragment.dialog.dismiss();
    }
}
