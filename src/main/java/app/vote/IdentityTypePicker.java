/*
 * Opens a list dialog of six identity-type labels on click, stores it in the fragment's dialog
 * field, and hands itself and the labels to IdentityTypeItemListener, which can then reach this
 * row's type label, ID field and agency field.
 */
package app.vote;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogHelper;

class IdentityTypePicker implements View.OnClickListener {

	final SupervisorVoteFragment fragment;
	final TextView identityTypeView;
	final EditText idNoEdit;
	final EditText agencyNameEdit;

	IdentityTypePicker(SupervisorVoteFragment voteFragment, TextView TextView, EditText editText, EditText agencyNameEdit) {
		fragment = voteFragment;
		identityTypeView = TextView;
		idNoEdit=editText;
		this.agencyNameEdit=agencyNameEdit;
	}

	@Override
	public void onClick(View v)
	{
		String types[] = { "自然人", "法人", "法人代表人", "外國自然人", "外國法人",
				"外國法人代表人" };
		fragment.dialog = DialogHelper.createListDialog(fragment.activity2, types, null,
				true, new IdentityTypeItemListener(this, types));
		fragment.dialog.show();
	}
}
