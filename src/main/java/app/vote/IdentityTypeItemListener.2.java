package app.vote;

import android.view.View;
import android.widget.AdapterView;

/**
 * This puts the chosen label on the row and passes its index to applyVoteType together with the ID
 * and agency fields. Then it closes the fragment's dialog.
 */
class IdentityTypeItemListener implements AdapterView.OnItemClickListener {

	final String types[];
	final IdentityTypePicker picker;

	IdentityTypeItemListener(IdentityTypePicker identitytypepicker, String as[]) {
		picker = identitytypepicker;
		types = as;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		picker.identityTypeView.setText(types[i]);
		picker.fragment
				.applyVoteType(i, "", picker.identityTypeView,
						picker.idNoEdit, picker.agencyNameEdit);
		picker.fragment.dialog.dismiss();
	}
}
