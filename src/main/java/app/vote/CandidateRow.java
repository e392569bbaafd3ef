package app.vote;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.vote.object.CandidateItem;

/**
 * One candidate row of the election and supervisor vote forms: its views, and the candidate
 * filled in from the server (null while the row is empty).
 */
class CandidateRow {
	CompoundButton checkBox;
	TextView identityTypeView;
	TextView candidateTypeView;
	EditText accountNoEdit;
	EditText idNoEdit;
	EditText nameEdit;
	EditText agencyNameEdit;
	EditText weightEdit;
	CandidateItem item;
}
