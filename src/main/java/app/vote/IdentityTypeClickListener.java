/*
 * Opens a list dialog of identity types for one editable candidate row and keeps that row's views
 * so that the chosen item can update them. The dialog is stored in the fragment's dialog field,
 * which IdentityTypeItemListener dismisses after a choice.
 */
package app.vote;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogHelper;

class IdentityTypeClickListener implements View.OnClickListener {

    final ElectionVoteFragment fragment;
    final TextView typeView;
    final EditText accountNoEdit;
    final EditText idNoEdit;
    final EditText agencyNameEdit;

    IdentityTypeClickListener(ElectionVoteFragment fragment,
            TextView typeView, EditText accountNoEdit, EditText idNoEdit,
            EditText agencyNameEdit) {
        this.fragment = fragment;
        this.typeView = typeView;
        this.accountNoEdit = accountNoEdit;
        this.idNoEdit = idNoEdit;
        this.agencyNameEdit = agencyNameEdit;
    }

    @Override
    public void onClick(View v) {
        // Item order matters: the chosen position, not the label, is passed to applyVoteType.
        String[] items = new String[] { "自然人", "法人", "法人代表人", "外國自然人",
                "外國法人", "外國法人代表人" };
        fragment.dialog = DialogHelper.createListDialog(fragment.activity2, items,
                null, true, new IdentityTypeItemListener(this, items));
        fragment.dialog.show();
    }
}
