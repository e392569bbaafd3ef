/*
 * Shows one supervisor-election ballot, lets the user spread a share total across candidates, and
 * saves the result to voteItems. onCreate reads the vote data. onCreateView calls loadVoteData,
 * which reads electionJson, sets totalWeight and builds rows by electionFnCode: a fixed candidate
 * list for "S", or chairmanCount blank entry rows for "N" and "P". The button handlers and row
 * watchers share candidateRows: select-all, average and forfeit set checkboxes and weights, and
 * each weight change calls recalcWeights to refresh the cast and remaining labels. The next button
 * checks the count, collects the ballot into voteItems, checks the sum and opens the confirm step;
 * onValidationPassed then moves on via goToVoteOrConfirm. On a return from a later screen,
 * isVoteSubmitted makes the rows reload from the saved ballot.
 */
package app.vote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.settings.ColorRes;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC008Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.FullForm;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import app.stock.util.NumberUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupervisorVoteFragment extends ElecVoteFragment implements
		View.OnClickListener {

	// 候選人資料
	private ArrayList<CandidateItem> candidates;

	/**
	 * Handed with confirmedCandidates to validateAccounts when a TDCC008 reply comes back with
	 * code 0000.
	 */
	private ArrayList<CandidateItem> originalCandidates;
	private ArrayList<CandidateItem> confirmedCandidates;
	/**
	 * Supervisor election block taken from voteItems in onCreate; its DESCRIBE, ELECTION_FN_DESC,
	 * ELECTION_FN_CODE, CHAIRMAN_COUNT and CANDIDATE keys drive what this screen builds.
	 */
	private JSONObject electionJson = null;

	// 應選席次
	private int chairmanCount = 0;

	// 可投總股權數
	private String totalWeight = "0";
	// 全選與全數否
	private boolean allSelected = true;
	// 投票類型(S、N、P)
	private String electionFnCode = "";

	/*
	 * widget views
	 */
	// 投票詳細-內容
	private TextView voteDetailMatters;
	// 投票詳細-總股權數
	private TextView weightsVote;
	// 投票詳細-已投
	private TextView weightVotesDone;
	// 投票詳細-未投
	private TextView weightVotesNot;
	// 董事/監察人
	private TextView directorDescribe;
	// 選舉方案
	private TextView fnDesc;
	// 本次應選董事/監察人 y 席
	private TextView chairmanDesc;
	/**
	 * Number of chosen candidates. validateSelectionCount writes it only when the count is within
	 * chairmanCount, and distributeAverage divides totalWeight by it.
	 */
	private int selectedCount = 0;
	/**
	 * Per-seat share count from voteItems; loadVoteData multiplies it by the seat count to get
	 * totalWeight.
	 */
	private String weightedVotesRaw = "";
	// 候選人經歷中文
	private String experienceCht = "";
	// 候選人經歷英文
	private String experienceEng = "";

	/*
	 * state variables
	 */
	private ArrayList<CandidateRow> candidateRows;
	/**
	 * Inflated row layouts, one per candidate in "S" mode or one per seat in "N"/"P" mode. In "S"
	 * mode it can hold more entries than candidateRows, which tracks only type "S" candidates.
	 */
	private LinearLayout[] candidateViews;

	/**
	 * Fires only on a user tap, because setChecked calls made in code do not invoke click
	 * listeners. It keeps the select-all label in step with the boxes.
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateSelectAllButton();
		}
	};

	/**
	 * The name is odd: this sets isVoteSubmitted, not a has-candidates flag. It is true only when
	 * voteItems already holds a non-empty supervisor list, meaning the user is coming back from a
	 * later screen.
	 */
	private void refreshHasCandidates() {
		isVoteSubmitted = (voteItems.getArrayCandidateItemSupervisor()!=null&&voteItems.getArrayCandidateItemSupervisor().size() != 0);
	}

	/**
	 * With fromCheckbox true it counts checked boxes; otherwise it counts rows whose weight text
	 * is neither empty nor exactly "0", so "00" still counts. Above chairmanCount it shows the
	 * limit message with {0} set to the seat count and returns false, leaving selectedCount
	 * unchanged. For example, two seats and three filled rows fail.
	 */
	private boolean validateSelectionCount(boolean fromCheckbox) {
		int count = 0;
		if (fromCheckbox) {
			for (int i = 0; i < candidateRows.size(); i++) {
				if (candidateRows.get(i).checkBox.isChecked()) {
					count++;
				}
			}
		} else {
			for (int i = 0; i < candidateRows.size(); i++) {
				EditText weightEditText = candidateRows.get(i).weightEdit;
				if (weightEditText.getText() != null
						&& !weightEditText.getText().toString().equals("")
						&& !weightEditText.getText().toString().equals("0")) {
					count++;
				}
			}
		}

		if (count > chairmanCount) {
			String supervisorErrorMsg = ACCInfo
					.getMessage("ELECVOTE_VOTE_LIMIT_SUPERVISOR_TEXT").replace("{0}",
							String.valueOf(chairmanCount));
			showErrorMessage(supervisorErrorMsg);
			return false;
		} else {
			selectedCount = count;
			return true;
		}
	}

	/**
	 * Colours only the seat count inside the sentence. The fixed prefix is seven characters long,
	 * so for count "3" start is 7 and end, the index of the closing character, is 8, which spans
	 * just "3".
	 */
	private SpannableStringBuilder buildChairmanDesc(String count) {
		String chairmanString = "本次應選監察人"
				+ count + "席";
		SpannableStringBuilder sb = new SpannableStringBuilder(chairmanString);
		int start = 7;
		int end = chairmanString.indexOf("席");

		ForegroundColorSpan fcsWeight = new ForegroundColorSpan(
				getResources().getColor(
						ColorRes.weight_votes_color));
		sb.setSpan(fcsWeight, start, end,

		Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return sb;
	}

	/*
	 * event listeners
	 */
	private void distributeAverage() {
		// Uses checkbox selection, not typed weights, to decide who shares the total; an
		// over-limit selection stops here after the error message.
		if (!validateSelectionCount(true)) {
			return;
		}

		// Guards the division below against zero seats or zero checked boxes.
		if (chairmanCount <= 0 || selectedCount <= 0) {
			return;
		}

		String getAmount = "0";
		String getSurplus = "0";
		// Element 0 is used as each candidate's share and element 1 as the count of leftover
		// units. If the call throws NullPointerException, both stay "0" and every checked row
		// receives "0".
		try {
			String[] getAmt = NumberUtil.divideEvenly(totalWeight,
					String.valueOf(selectedCount));
			getAmount = getAmt[0];
			getSurplus = getAmt[1];
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// With a remainder, the message reports it and the leftover units are still handed out one
		// each. If 3000 over 7 boxes yields 428 and 4, the first four checked rows get 429 and the
		// other three get 428, totalling 3000.
		if (getSurplus.equals("0")) {
			applyWeightToSelected(getAmount);
		} else {
			String choichAvg = ACCInfo.getMessage("ELECVOTE_CHOICH_AVG_TEXT");
			choichAvg = choichAvg.replace("{0}", getSurplus);
			showErrorMessage(choichAvg);
			distributeWeight(getAmount, Integer.parseInt(getSurplus));
		}
	}

	private void forfeitVotes() {

		// Each setText also fires recalcWeights through the row's watcher; the labels are then set
		// here to nothing cast and the full total left.
		for (int i = 0; i < candidateRows.size(); i++) {
			candidateRows.get(i).weightEdit.setText("0");
			candidateRows.get(i).checkBox.setChecked(false);
		}
		updateWeightLabels("0", totalWeight);
	}

	private void goToVoteOrConfirm() {
		// Both paths add the transaction to the back stack, so Back returns to this fragment. Its
		// view is then created again and reloaded through refreshHasCandidates and onResume.
		if (voteItems.getJSONOther() != null) {
			OtherMattersVoteFragment voteOther = new OtherMattersVoteFragment();
			getFragmentManager().beginTransaction().replace(getId(),	voteOther, "VoteMainDetailVoteOther").addToBackStack(null).commit();

		}else{
			VoteDetailFragment2 voteView = new VoteDetailFragment2();
			getFragmentManager().beginTransaction().replace(getId(),	voteView, "VoteMainDetailConfirm").addToBackStack(null).commit();
		}
	}

	/**
	 * Compares checked boxes against tracked rows only. With every row checked, or with no rows at
	 * all since 0 >= 0, the button offers cancel and allSelected becomes false, so the next press
	 * clears.
	 */
	private void updateSelectAllButton() {

		int count = 0;
		for (int i = 0; i < candidateRows.size(); i++) {
			if (candidateRows.get(i).checkBox.isChecked()) {
				count++;
			}
		}

		Button selectAllButton = (Button) rootView
				.findViewById(ViewIds.btn_choice);
		if (count >= candidateRows.size()) {
			allSelected = false;
			selectAllButton.setText(getResources().getText(
					StringIds.vote_all_cancel));
		} else {
			allSelected = true;
			selectAllButton.setText(getResources().getText(StringIds.vote_all_choice));
		}
	}

	/*
	 * UI, APIs
	 */

	private void recalcWeights() {
		// Called from every weight watcher. It sums the weights that are neither empty nor "0" and
		// subtracts each from totalWeight: a total of 3000 with 1000 and 500 typed shows 1500 cast
		// and 1500 left. Rows still being built are not yet in candidateRows, so they are left out
		// until a later call.
		String getStockAve = "0";
		String leftStock = totalWeight;
		int selectedWeight=0;
		for (int i = 0; i < candidateRows.size(); i++) {
			EditText weightEditText = candidateRows.get(i).weightEdit;

			if (weightEditText.getText() != null
					&& !weightEditText.getText().toString().equals("")
					&& !weightEditText.getText().toString().equals("0")) {
				selectedWeight++;
				String weight = candidateRows.get(i).weightEdit.getText().toString();

				if (!weight.equals("") && !weight.equals("0")) {
					getStockAve = NumberUtil.add(getStockAve, weight);
					leftStock = NumberUtil.subtract(leftStock, weight);
				}
			}
		}

		updateWeightLabels(getStockAve, leftStock);
		Button selectAllButton = (Button) rootView.findViewById(ViewIds.btn_choice);
		// Unlike updateSelectAllButton, this sets the select-all label from rows holding a weight,
		// not from checked boxes.
		if(selectedWeight>=candidateRows.size()){
			allSelected = false;
	        selectAllButton.setText(getResources().getText(StringIds.vote_all_cancel));
		}else{
			allSelected = true;
			selectAllButton.setText(getResources().getText(StringIds.vote_all_choice));
		}
	}
	
	/**
	 * WEIGHTED_VOTES comes from the weight argument, not from the item. A JSONException leaves a
	 * partly filled object that is still appended.
	 */
	private void appendCandidateJson(JSONArray arr,
			CandidateItem item, String weight) {
		JSONObject json = new JSONObject();
		try {
			json.put("ID_NO", item.getID_NO());
			json.put("ACCOUNT_NO", item.getACCOUNT_NO());
			json.put("NAME", item.getNAME());
			json.put("CANDIDATE_TYPE", item.getCANDIDATE_TYPE());
			json.put("IDENTITY_TYPE", item.getIDENTITY_TYPE());
			json.put("AGENCY_NAME", item.getAGENCY_NAME());
			json.put("WEIGHTED_VOTES", weight);
			json.put("ID_NO_SEQ", item.getID_NO_SEQ());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arr.put(json);
	}


	
	// 載入候選人資料
	private void loadSelection() {

		// Runs from onResume on a return visit. "S" matches saved votes back onto the fixed rows,
		// while "N" and "P" refill the entry rows by position; any other code leaves the rows as
		// built.
		if (electionFnCode.equals("S")) {
			restoreSupervisorVotes();
		} else if (electionFnCode.equals("N")) {

			resetCandidateRows();
		} else if (electionFnCode.equals("P")) {

			resetCandidateRows();
		}
	}

	/**
	 * This makes a shallow copy. The items are shared with voteItems, so later setWEIGHTED_VOTES
	 * calls change the stored list too.
	 */
	private void copyCandidatesFromVote() {

		ArrayList<CandidateItem> getArray = voteItems.getArrayCandidateItemSupervisor();
		candidates = new ArrayList<CandidateItem>();
		for (int i = 0; i < getArray.size(); i++) {
			candidates.add(getArray.get(i));
		}
	}

	/**
	 * For each tracked row it first sets the weight to "0" and unchecks the box. It then looks in
	 * candidates for an entry with the same account number, ID, name and agency name; the first
	 * match with a non-empty, non-"0" weight fills the field and ends the search. Boxes stay
	 * unchecked either way.
	 */
	private void restoreSupervisorVotes() {

		for (int i = 0; i < candidateRows.size(); i++) {
			if(candidateRows.get(i).item==null) continue;
			String accountNo = candidateRows.get(i).item.getACCOUNT_NO();
			String idNo = candidateRows.get(i).item.getID_NO();
			String Name = candidateRows.get(i).item.getNAME();
			String agencyName = candidateRows.get(i).item.getAGENCY_NAME();
			EditText weightEdit = candidateRows.get(i).weightEdit;
			weightEdit.setText("0");
			CompoundButton checkBox = candidateRows.get(i).checkBox;
			checkBox.setChecked(false);

			for (int j = 0; j < candidates.size(); j++) {
				if(accountNo.equals(candidates.get(j).getACCOUNT_NO())
						&&idNo.equals(candidates.get(j).getID_NO())
						&&Name.equals(candidates.get(j).getNAME())
						&&agencyName.equals(candidates.get(j).getAGENCY_NAME())){
					String weightedVote = candidates.get(j).getWEIGHTED_VOTES();
					if (!weightedVote.equals("") && !weightedVote.equals("0")) {
						checkBox.setChecked(false);
						weightEdit.setText(weightedVote);
						break;
					}
				}
			}
		}
	}

	/**
	 * Puts every row back to the default type labels and tags that addSupervisorRows uses, with
	 * the agency field disabled. It then copies each saved entry that has a weight into the row at
	 * the same index. This needs candidates to have no more entries than rows, which holds for
	 * lists saved by collectVotes, since it keeps only this screen's filled rows.
	 */
	private void resetCandidateRows(){
		for (int i = 0; i < candidateRows.size(); i++) {
			candidateRows.get(i).accountNoEdit.setText("");
			candidateRows.get(i).nameEdit.setText("");
			candidateRows.get(i).idNoEdit.setText("");
			candidateRows.get(i).idNoEdit.setTag("N");
			candidateRows.get(i).candidateTypeView.setText("監察人");
			candidateRows.get(i).candidateTypeView.setTag("S");
			candidateRows.get(i).identityTypeView.setText("自然人");
			candidateRows.get(i).identityTypeView.setTag("N");
			candidateRows.get(i).agencyNameEdit.setText("");
			candidateRows.get(i).agencyNameEdit.setEnabled(false);
			candidateRows.get(i).weightEdit.setText("");
			candidateRows.get(i).checkBox.setChecked(false);
			candidateRows.get(i).checkBox.setTag("N");
		}
		for (int i = 0; i < candidates.size(); i++) {

			String weight = candidates.get(i).getWEIGHTED_VOTES();
			if (!weight.equals("") && !weight.equals("0")) {
				candidateRows.get(i).accountNoEdit.setText(candidates.get(i).getACCOUNT_NO());
				candidateRows.get(i).nameEdit.setText(candidates.get(i).getNAME());
				candidateRows.get(i).idNoEdit.setText(candidates.get(i).getID_NO());
				candidateRows.get(i).candidateTypeView.setText(candidates.get(i).getCANDIDATE_TYPE_DESC());
				candidateRows.get(i).candidateTypeView.setTag(candidates.get(i).getCANDIDATE_TYPE());
				candidateRows.get(i).identityTypeView.setText(candidates.get(i).getIDENTITY_TYPE_DESC());
				candidateRows.get(i).identityTypeView.setTag(candidates.get(i).getIDENTITY_TYPE());
				candidateRows.get(i).agencyNameEdit.setText(candidates.get(i).getAGENCY_NAME());
				if (candidates.get(i).getAGENCY_NAME() != null
						&& !candidates.get(i).getAGENCY_NAME().equals("")) {
					candidateRows.get(i).agencyNameEdit.setEnabled(true);
				}
				candidateRows.get(i).weightEdit.setText(weight);
				candidateRows.get(i).checkBox.setChecked(false);
			}
		}
	}

	// 取得投票內容
	private String collectVotes() {

		// Builds the ballot from the rows and returns the summed weight as a string. In "S" mode
		// every tracked row is saved, and blanks become "0" both in the field and in the row's
		// item. In "N" and "P" modes only rows with a weight other than empty or "0" become new
		// CandidateItem objects. For example, "S" weights 1000, blank and 500 return "1500".
		JSONArray votes = new JSONArray();
		ArrayList<CandidateItem> arrayCandidateItem = new ArrayList<CandidateItem>();

		String getStockAve = "0";

		if (electionFnCode.equals("S")) {

			for (int i = 0; i < candidateRows.size(); i++) {

				EditText getWeightEditText = candidateRows.get(i).weightEdit;
				String weight;

				if (getWeightEditText.getText() != null
						&& !getWeightEditText.getText().toString().equals("")) {
					weight = getWeightEditText.getText().toString();
				} else {
					getWeightEditText.setText("0");
					weight = "0";
				}				
				CandidateItem item = candidateRows.get(i).item;
				appendCandidateJson(votes, item, weight);
				item.setWEIGHTED_VOTES(weight);
				arrayCandidateItem.add(item);
				getStockAve = NumberUtil.add(getStockAve, weight);
			}
		} else if (electionFnCode.equals("N") || electionFnCode.equals("P")) {

			for (int i = 0; i < candidateRows.size(); i++) {

				EditText getWeightEditText = candidateRows.get(i).weightEdit;

				if (getWeightEditText.getText() != null
						&& !getWeightEditText.getText().toString().equals("")
						&& !getWeightEditText.getText().toString().equals("0")) {

					CandidateItem item = new CandidateItem();
					fillCandidateItem(candidateRows.get(i), item);
					appendCandidateJson(votes, item);					
					arrayCandidateItem.add(item);
					String weight = textOrDefault(candidateRows.get(i).weightEdit, "0");
					getStockAve = NumberUtil.add(getStockAve, weight);
				}
			}
		}

		// Replaces the saved list and vote array on every call, so the stored ballot mirrors the
		// last collection; an "S" list also keeps zero-weight candidates.
		voteItems.setArrayCandidateItemSupervisor(arrayCandidateItem);
		voteItems.setJSONArraySupervisorVote(votes);
		return getStockAve;
	}

	/**
	 * allSelected tells what the next press does: true checks every tracked box, false clears
	 * them. The flag and the label then flip, and these setChecked calls do not reach
	 * checkClickListener.
	 */
	private void toggleSelectAll() {

		for (int i = 0; i < candidateRows.size(); i++) {
			CompoundButton cb = candidateRows.get(i).checkBox;
			if (allSelected) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		}

		Button selectAllButton = (Button) rootView.findViewById(ViewIds.btn_choice);
		if (allSelected) {
			allSelected = false;
			selectAllButton.setText(getResources().getText(StringIds.vote_all_cancel));
		} else {
			allSelected = true;
			selectAllButton.setText(getResources().getText(StringIds.vote_all_choice));
		}
	}

	/**
	 * Checked rows get the equal share and the rest are blanked. The labels are then set to the
	 * full total cast and nothing left, not summed from the fields.
	 */
	private void applyWeightToSelected(String weight) {

		for (int i = 0; i < candidateRows.size(); i++) {
			if (candidateRows.get(i).checkBox.isChecked()) {
				candidateRows.get(i).weightEdit.setText(weight);
			} else {
				candidateRows.get(i).weightEdit.setText("");
			}
		}
		updateWeightLabels(totalWeight, "0");
	}

	/**
	 * Formats both figures and colours the remaining one. A value that parses as a long, is at
	 * least 0 and has no minus sign keeps the normal colour; a negative value, or "-0", turns red.
	 * A value that fails to parse leaves the colour as it was.
	 */
	private void updateWeightLabels(String getStockAve, String leftStock) {
		String doneText = WeightFormat.getNewFormat(getStockAve);
		String notText = WeightFormat.getNewFormat(leftStock);

		weightVotesDone.setText(doneText);
		weightVotesNot.setText(notText);
		try {
			if (Long.parseLong(leftStock) >= 0
					&& !leftStock.contains("-")) {
				weightVotesNot.setTextColor(0xff0791d0);
			} else {
				weightVotesNot.setTextColor(0xffff0000);// red
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * voterCount is the number of leftover units. The first voterCount checked rows in list order
	 * get weight plus one, other checked rows get weight, and unchecked rows get "0".
	 */
	private void distributeWeight(String weight, int voterCount) {

		int count = 0;

		for (int i = 0; i < candidateRows.size(); i++) {
			String getStockAve = weight;
			if (candidateRows.get(i).checkBox.isChecked()) {
				if (count < voterCount) {
					getStockAve = NumberUtil.add(getStockAve, "1");
					count++;
				}
				candidateRows.get(i).weightEdit.setText(getStockAve);
			} else {
				candidateRows.get(i).weightEdit.setText("0");
			}
		}

		updateWeightLabels(totalWeight, "0");
	}
	
	@Override
	public void onResume() {
		// isVoteSubmitted is set in onCreateView and cleared before loadSelection, so a later
		// resume without a rebuilt view does not reload over the user's edits.
		super.onResume();
		if (isVoteSubmitted) {
			isVoteSubmitted = false;
			loadSelection();
		}
	}

	/*
	 * Fragment override methods
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isVoteStarted decides whether saved weights are parsed from the JSON and prefilled into
		// the rows that onCreateView builds.
		this.isVoteStarted = voteItems.isFix();
		weightedVotesRaw = voteItems.getWeightedVotes();
		electionJson = voteItems.getJSONObjectSupervisor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.elec_vote_vote_matters,
				container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		bindButtons(true, true);
		setMenuButtonVisible(false, null);
		setMessageText(ACCInfo.getMessage("ELECVOTE_SUPERVISORS_ELECTIONS_TEXT"));
		titleView = (TextView) rootView.findViewById(ViewIds.tv_vote_title_text);
		meetingDateView = (TextView) rootView.findViewById(ViewIds.tv_vote_title_meeting_date_text);
		voteDetailMatters = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_vote_matters); // 案由
		directorDescribe = (TextView) rootView.findViewById(ViewIds.tv_director_describe); // 董事/監察人
		fnDesc = (TextView) rootView.findViewById(ViewIds.tv_fn_desc); // 選舉方案
		chairmanDesc = (TextView) rootView.findViewById(ViewIds.tv_chairman_desc);	
		weightsVote = (TextView) rootView.findViewById(ViewIds.tv_weights_vote); // 股權數
		weightVotesDone = (TextView) rootView.findViewById(ViewIds.tv_weight_votes_done);
		weightVotesNot = (TextView) rootView.findViewById(ViewIds.tv_weight_votes_not);
		accountNameView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_name);// 戶名
		accountNoView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_no);// 戶號
		weightedVotesView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_weight_votes);	
		Button selectAllButton = (Button) rootView.findViewById(ViewIds.btn_choice);
		selectAllButton.setText(activity2.getResources().getText(StringIds.vote_all_choice));

		// Must precede loadVoteData, because buildVoteMatters uses isVoteSubmitted to choose
		// between saved and fresh candidates.
		refreshHasCandidates();
		loadVoteData();

		return rootView;
	}

	@Override
	protected void onValidationPassed() {
		goToVoteOrConfirm();
	}

	@Override
	public void onClick(View v) {
		// Tags 0 to 3 are set in setSelectButtonsVisible; a view without a numeric tag would throw
		// here.
		int buttonNo = Integer.parseInt(v.getTag().toString());

		if (buttonNo == 0) {
			toggleSelectAll();
		} else if (buttonNo == 1) {
			distributeAverage();
		} else if (buttonNo == 2) {
			forfeitVotes();
		} else if (buttonNo == 3) {
			// The ballot is saved to voteItems before the checks. A rejected submission still
			// leaves the collected votes stored.
			if (!validateSelectionCount(false)) {
				return;
			}

			// checkWeightLimit runs only when checkSupervisorVotes passes. When the sum falls
			// short, the confirm step is reached from its dialog instead of from here.
			String getStockAve = collectVotes();
			if (checkSupervisorVotes(electionFnCode)&&checkWeightLimit(getStockAve)) {
				showVoteConfirm(voteItems.getArrayCandidateItemSupervisor());

			}
		}
	}

	/**
	 * Compares the cast sum with totalWeight as longs. A sum over the total shows an alert and
	 * returns false. A sum under it, such as 2500 of 3000, offers to go on with 500 left; that
	 * dialog's next button calls showVoteConfirm itself, so false keeps the caller from calling it
	 * too. Only an exact match returns true.
	 */
	private boolean checkWeightLimit(String getStockAve) {
		// 投票股權超過可投總股權數時
		if (Long.parseLong(getStockAve) > Long
				.parseLong(totalWeight)) {
			String notice = ACCInfo
					.getMessage("ELECVOTE_VOTE_WEIGHTS_LIMIT_DIRECTOR_TEXT")
					.replace("{0}", WeightFormat.getNewFormat(getStockAve))
					.replace("{1}", WeightFormat.getNewFormat(totalWeight));

			DialogHelper.createAlertDialog(
					activity2,
					android.R.drawable.ic_dialog_alert,
					variableProps.getProperty("MSG_NOTIFICATION", ""),
					notice, "修改投票", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}, false).show();
			return false;
		}
		// 當還有股權沒有投票時
		if (Long.parseLong(getStockAve) < Long
				.parseLong(totalWeight)) {

			String leftStockAve = NumberUtil
					.subtract(totalWeight,
							getStockAve);
			
			String notice = ACCInfo
					.getMessage("ELECVOTE_VOTE_WEIGHTS_NOT_TEXT")
					.replace("{0}", WeightFormat.getNewFormat(leftStockAve));

			DialogHelper
					.createConfirmDialog(
							activity2,
							"提示",
							notice,
							"下一步",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									showVoteConfirm(voteItems.getArrayCandidateItemSupervisor());
								}
							}, "修改投票",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return false;
		}
		return true;
	}

	/**
	 * Hiding returns before any listener is wired. Showing binds the three select buttons and the
	 * base class's nextButton to this fragment, with the integer tags that onClick reads.
	 */
	public void setSelectButtonsVisible(boolean visible) {
		LinearLayout selectButtonsContainer = (LinearLayout) rootView
				.findViewById(ViewIds.layout_vote_select);

		if (!visible) {
			selectButtonsContainer.setVisibility(View.GONE);
			return;
		} else {
			selectButtonsContainer.setVisibility(View.VISIBLE);
		}
		Button selectAllButton = (Button) selectButtonsContainer.findViewById(ViewIds.btn_choice);
		Button averageButton = (Button) selectButtonsContainer.findViewById(ViewIds.btn_choice_avg);
		Button forfeitButton = (Button) selectButtonsContainer.findViewById(ViewIds.btn_forfeit);

		selectAllButton.setOnClickListener(this);
		selectAllButton.setTag(0);

		averageButton.setOnClickListener(this);
		averageButton.setTag(1);

		forfeitButton.setOnClickListener(this);
		forfeitButton.setTag(2);

		nextButton.setOnClickListener(this);
		nextButton.setTag(3);
	}

	/**
	 * Builds chairmanCount editable rows for the "N" and "P" plans. The loop runs to chairmanCount
	 * while voterCount only sizes candidateViews, so the caller passes chairmanCount for both.
	 */
	protected void addSupervisorRows(LinearLayout listLayout, int voterCount) {

		candidateViews = new LinearLayout[voterCount];
		
		// On a first visit with isVoteStarted set, saved entries are parsed from CANDIDATE to
		// prefill rows. A JSONException leaves candidates as the empty list that loadVoteData
		// made, so the size check below still works.
		if(this.isVoteStarted&&!isVoteSubmitted){
			try {
				candidates = parseCandidates(electionJson.getJSONArray("CANDIDATE"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < chairmanCount; i++) {

			candidateViews[i] = (LinearLayout) activity2
					.getLayoutInflater()
					.inflate(
							LayoutIds.elec_vote_candidate_view_n,
							null);

			ImageView imgView = (ImageView) candidateViews[i]
					.findViewById(ViewIds.imageView6);			
			imgView.setAlpha(0.5f);
			
			CheckBox checkBox = (CheckBox) candidateViews[i]
					.findViewById(ViewIds.cb_candidate);
			checkBox.setTag("N");
			checkBox.setOnClickListener(checkClickListener);

			TextView candidateTypeView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_type_desc);
			TextView identityTypeView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_identity_type);
			LinearLayout identityLayout = (LinearLayout) candidateViews[i]
					.findViewById(ViewIds.layout_identity_type);
			EditText accountNoEdit = (EditText) candidateViews[i]
					.findViewById(ViewIds.et_candidate_account_no);
			EditText idNoEdit = (EditText) candidateViews[i]
					.findViewById(ViewIds.et_candidate_id);
			final EditText nameEdit = (EditText) candidateViews[i]
					.findViewById(ViewIds.et_candidate_name);
			final EditText agencyNameEdit = (EditText) candidateViews[i]
					.findViewById(ViewIds.et_candidate_agency_name);
			EditText weightEdit = (EditText) candidateViews[i]
					.findViewById(ViewIds.et_candidate_votes);
			
			
			// fullform
			nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (!hasFocus) {
		                 // The text is captured when focus leaves and written back through
		                 // FullForm.getFullFormWord 300 ms later, so anything typed in that window
		                 // is overwritten.
		                 final String text=nameEdit.getText().toString();
		                 Handler handler = new Handler();
		                 handler.postDelayed(new Runnable()
		                 {
		                     public void run()
		                     {                    
		                     nameEdit.setText(FullForm.getFullFormWord(text));
		                     }

		                 },300);
		               
		                
		            }
		        }
		        
		    });
			
			agencyNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (!hasFocus) {
		            // Same delayed rewrite as the name field, for the agency name.
		            final String text=agencyNameEdit.getText().toString();
		                Handler handler = new Handler();
		                 handler.postDelayed(new Runnable()
		                 {
		                     public void run()
		                     {                    
		                    	 agencyNameEdit.setText(FullForm.getFullFormWord(text));
		                     }

		                 },300);
		               
		                
		            }
		        }
		        
		    });
			
			weightEdit.addTextChangedListener(new TextWatcher() {

				

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every keystroke refreshes the cast and remaining totals.
					recalcWeights();

				}
			});

			// 董監事類型
			candidateTypeView.setText("監察人");
			candidateTypeView.setTag("S");

			identityTypeView.setTag("N");
			// Passes this row's identity label, ID field and agency field to the picker, so the
			// type dialog can reach them.
			identityLayout
					.setOnClickListener(new IdentityTypePicker(this, identityTypeView, idNoEdit, agencyNameEdit));

			accountNoEdit.addTextChangedListener(new TextWatcher() {				

				@Override
				public void afterTextChanged(Editable s) {
					// Account number and ID are exclusive inputs: text in one disables the other,
					// and clearing it enables the other again.
					if(s.length()>0){
						idNoEdit.setEnabled(false);
					}
					else
						idNoEdit.setEnabled(true);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
			});
			idNoEdit.addTextChangedListener(new TextWatcher() {

				

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					final String text=idNoEdit.getText().toString();
                    
					// A single lowercase ASCII letter is upper-cased after 300 ms with the cursor
					// at the end, so "a" becomes "A". That setText fires this watcher again, but
					// an uppercase letter no longer matches.
					if(text.length()==1&&(text.charAt(0)>='a'&&text.charAt(0)<='z')){
						 Handler handler = new Handler();
		                 handler.postDelayed(new Runnable()
		                 {
		                     public void run()
		                     {                    
		                    	 idNoEdit.setText(text.toUpperCase());
		                    	 idNoEdit.setSelection(text.length());
		                     }

		                 },300);                    
		               
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>0){
						accountNoEdit.setEnabled(false);
					}
					else{
						accountNoEdit.setEnabled(true);
					}
				}
			});

			if(this.isVoteStarted&&!isVoteSubmitted){
				// Prefills row i only when candidates has an entry at index i. The box stays
				// unchecked, and the agency field is enabled only when it receives text.
				if(candidates.size()>0&&candidates.size()>=i+1){
					CandidateItem item = candidates.get(i);
					checkBox.setChecked(false);
					candidateTypeView.setText(item.getCANDIDATE_TYPE_DESC());
					candidateTypeView.setTag(item.getCANDIDATE_TYPE());
					identityTypeView.setText(item.getIDENTITY_TYPE_DESC());
					identityTypeView.setTag(item.getIDENTITY_TYPE());
					nameEdit.setText(item.getNAME());
					agencyNameEdit.setText(item.getAGENCY_NAME());
					idNoEdit.setText(item.getID_NO());
					weightEdit.setText(item.getWEIGHTED_VOTES());
					accountNoEdit.setText(item.getACCOUNT_NO());
					if(agencyNameEdit.getText()!=null&&!agencyNameEdit.getText().toString().equals("")){
						agencyNameEdit.setEnabled(true);
					}
				}
			}			
			// These rows carry no item, so restoreSupervisorVotes would skip them; collectVotes
			// reads their fields through fillCandidateItem instead.
			CandidateRow row = new CandidateRow();
			row.candidateTypeView = candidateTypeView;
			row.identityTypeView = identityTypeView;
			row.accountNoEdit = accountNoEdit;
			row.idNoEdit = idNoEdit;
			row.nameEdit = nameEdit;
			row.agencyNameEdit = agencyNameEdit;
			row.checkBox = checkBox;
			row.weightEdit = weightEdit;
			
			// Set after any prefill; it is the same tag value that resetCandidateRows restores.
			idNoEdit.setTag("N");
			candidateRows.add(row);
			listLayout.addView(candidateViews[i]);
		}
	}

	/**
	 * Builds one read-only row per candidate for the "S" plan, with only the weight editable.
	 */
	protected void addCandidateRows(LinearLayout listLayout,
			ArrayList<CandidateItem> candidates) {

		candidateViews = new LinearLayout[candidates.size()];
		for (int i = 0; i < candidates.size(); i++) {

			candidateViews[i] = (LinearLayout) activity2
					.getLayoutInflater()
					.inflate(
							LayoutIds.elec_vote_candidate_view_s,
							null);
			CheckBox checkBox = (CheckBox) candidateViews[i]
					.findViewById(ViewIds.cb_candidate);
			// The "Y" tag is overwritten below with the candidate's ID number, and the account
			// number goes into the content description.
			checkBox.setTag("Y");
			checkBox.setOnClickListener(checkClickListener);

			TextView candidateTypeView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_type_desc);
			TextView candidateTypeCodeView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_type);
			TextView accountNoView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_account_no);
			TextView idNoView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_id);
			TextView nameView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_name);
			TextView agencyNameView = (TextView) candidateViews[i]
					.findViewById(ViewIds.tv_candidate_agency_name);
			EditText weightEdit = (EditText) candidateViews[i]
					.findViewById(ViewIds.et_candidate_votes);

			weightEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					recalcWeights();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			CandidateItem candidate = candidates.get(i);

			checkBox.setTag(candidate.getID_NO());
			String accountNo = candidate.getACCOUNT_NO();
			checkBox.setContentDescription(accountNo);

			String candidateType = candidate.getCANDIDATE_TYPE();

			candidateTypeView.setText(candidate.getCANDIDATE_TYPE_DESC());
			candidateTypeCodeView.setText("");
			accountNoView.setText(accountNo);
			// Shows the masked ID, while the full ID_NO stays on the checkbox tag and in the item.
			idNoView.setText(candidate.getID_NO_MASK());
			agencyNameView.setText(candidate.getAGENCY_NAME());
			nameView.setText(candidate.getNAME());
			// Weights are prefilled on a first visit with isVoteStarted set or on a return visit;
			// blank or "0" weights show as "0", and boxes stay unchecked. This setText fires
			// recalcWeights before the row joins candidateRows, so buildVoteMatters recomputes the
			// totals afterwards.
			if (isVoteStarted||isVoteSubmitted) {

				String weight;
				if (candidate.getWEIGHTED_VOTES() != null
						&& !candidate.getWEIGHTED_VOTES().equals("")
						&& !candidate.getWEIGHTED_VOTES().equals("0")) {
					weight = candidate.getWEIGHTED_VOTES();
					checkBox.setChecked(false);
				} else {
					weight = "0";
					checkBox.setChecked(false);
				}
				weightEdit.setText(weight);
			}

			// Only type "S" candidates are tracked. Others are displayed but are never summed,
			// checked by select-all or saved by collectVotes.
			if (candidateType.equals("S")) {
				CandidateRow row = new CandidateRow();
				row.checkBox = checkBox;
				row.weightEdit = weightEdit;
				row.item = candidate;
				candidateRows.add(row);
			}

			listLayout.addView(candidateViews[i]);
		}
	}

	/**
	 * Fills the screen from voteItems in a fixed order: title data, plan fields, seat count and
	 * totalWeight, experience links, then the rows and buttons. Each try block stands alone, so a
	 * missing key skips only the rest of its own block.
	 */
	public void loadVoteData() {

		bindVoteInfo();
		try {
			JSONObject json = voteItems.getJSONVote();
			String itemName = json.getString("ITEM_NAME");
			voteDetailMatters.setText(itemName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If DESCRIBE or ELECTION_FN_DESC is missing, electionFnCode stays "" and buildVoteMatters
		// adds no candidate rows.
		try {
			String describe = electionJson.getString("DESCRIBE");
			directorDescribe.setText(describe);

			String planText = electionJson.getString("ELECTION_FN_DESC");
			fnDesc.setText(planText);

			electionFnCode = electionJson.getString("ELECTION_FN_CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays "0" when CHAIRMAN_COUNT is missing, which makes totalWeight zero.
		String countStr = "0";
		try {
			countStr = electionJson.getString("CHAIRMAN_COUNT");
			if (countStr != null && !countStr.equals("")) {
				chairmanCount = Integer.parseInt(countStr);
			}
			chairmanDesc.setText(buildChairmanDesc(countStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Each share counts once per seat: 1000 shares and 3 seats give 3000, shown as the
			// total and also as the amount remaining.
			totalWeight = NumberUtil.multiply(weightedVotesRaw,
					countStr)
					;
			weightsVote.setText(WeightFormat.getNewFormat(totalWeight));
			weightVotesNot.setText(WeightFormat.getNewFormat(totalWeight));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// 候選人經歷
		TextView experienceCht = (TextView) rootView.findViewById(ViewIds.tv_experience_cht);
		TextView experienceEng = (TextView) rootView.findViewById(ViewIds.tv_experience_eng);

		// The TextView locals above and the electionJson locals in these blocks hide fields of the
		// same names, which is why the strings are reached through this.
		try {
			JSONObject electionJson = voteItems.getJSONObjectSupervisor();
			this.experienceCht = electionJson.getString("EXPERIENCE_CHT");
			// org.json's getString returns the text "null" for a JSON null, so that value is
			// treated as absent, just like an empty one.
			if(this.experienceCht==null||this.experienceCht.equals("")||this.experienceCht.equals("null")){
				experienceCht.setVisibility(View.INVISIBLE);
			} else
			experienceCht.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openInfoBrowser(SupervisorVoteFragment.this.experienceCht ,"候選人經歷" ,false);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONObject electionJson = voteItems.getJSONObjectSupervisor();
			this.experienceEng = electionJson.getString("EXPERIENCE_ENG");
			if(this.experienceEng==null||this.experienceEng.equals("")||this.experienceEng.equals("null")){
				experienceEng.setVisibility(View.INVISIBLE);
			} else
				experienceEng.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openInfoBrowser(SupervisorVoteFragment.this.experienceEng,"候選人經歷",false);
					}
				});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole section is hidden only when both are "null" or both are empty. A mix of "null"
		// and empty leaves it visible with both links hidden.
		if ((this.experienceCht.equals("null") && this.experienceEng
				.equals("null")) || (this.experienceCht.equals("") && this.experienceEng
						.equals(""))) {
			LinearLayout layout_experience = (LinearLayout) rootView
					.findViewById(ViewIds.layout_experience);
			layout_experience.setVisibility(View.GONE);
		}

		addLayoutListener();

		// Both lists are reset before rows are built: the builders append to candidateRows, and
		// addSupervisorRows needs candidates to be non-null even when parsing fails.
		candidateRows = new ArrayList<CandidateRow>();
		candidates = new ArrayList<CandidateItem>();

		buildVoteMatters();
		// Runs after the rows exist, so the buttons act on a full candidateRows.
		setSelectButtonsVisible(true);
	}

	protected void buildVoteMatters() {
		LinearLayout voteDetailItemsLayout = (LinearLayout) rootView
				.findViewById(ViewIds.layout_detail_vote_matters_context);
		LayoutInflater inflater = activity2.getLayoutInflater();
		// Adds a detail item with both its text and its vote button hidden.
		LinearLayout voteItem = (LinearLayout) inflater.inflate(
				LayoutIds.elec_vote_main_detail_item, null);
		TextView itemText = (TextView) voteItem.findViewById(ViewIds.tv_detail_item_text);
		DratetoButton voteButton = (DratetoButton) voteItem.findViewById(ViewIds.btn_detail_item_vote);
		itemText.setVisibility(View.GONE);
		voteButton.setVisibility(View.GONE);
		voteDetailItemsLayout.addView(voteItem);

		try {

			if (electionFnCode.equals("S")) {
				JSONArray numberList = electionJson.getJSONArray("CANDIDATE");
				// On a return visit the saved ballot replaces the JSON list, so the rows show the
				// weights chosen last time.
				if (isVoteSubmitted) {
					copyCandidatesFromVote();
				} else {
					candidates = parseCandidates(numberList);
				}
				addCandidateRows(voteDetailItemsLayout,
						candidates);

			} else if (electionFnCode.equals("N")
					|| electionFnCode.equals("P")) {
				if (isVoteSubmitted) {
					copyCandidatesFromVote();
				}
				
				addSupervisorRows(voteDetailItemsLayout,
						chairmanCount);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Row watchers fired before their rows were tracked, so one final pass brings the totals
		// in line with all prefilled weights.
		if (this.isVoteStarted) {
			recalcWeights();
		}
	}
	
	/**
	 * Creates one item per array element, in order. A bad element still adds a partly filled item,
	 * so indexes stay aligned with the JSON. Saved weights are read only when isVoteStarted is
	 * set.
	 */
	protected ArrayList<CandidateItem> parseCandidates(JSONArray candidateArray) {
		ArrayList<CandidateItem> arrayList = new ArrayList<CandidateItem>();
		for (int i = 0; i < candidateArray.length(); i++) {
			CandidateItem item = new CandidateItem();
			try {
				JSONObject obj = candidateArray.getJSONObject(i);
				item.setCANDIDATE_TYPE(getJsonString(obj, "CANDIDATE_TYPE"));
				item.setCANDIDATE_TYPE_DESC(getJsonString(obj, "CANDIDATE_TYPE_DESC"));
				item.setACCOUNT_NO(getJsonString(obj, "ACCOUNT_NO"));
				item.setIDENTITY_TYPE(getJsonString(obj, "IDENTITY_TYPE"));
				item.setIDENTITY_TYPE_DESC(getJsonString(obj, "IDENTITY_TYPE_DESC"));
				item.setNAME(getJsonString(obj, "NAME"));
				item.setID_NO(getJsonString(obj, "ID_NO"));
				item.setID_NO_SEQ(getJsonString(obj, "ID_NO_SEQ"));
				item.setID_NO_MASK(getJsonString(obj, "ID_NO_MASK"));
				item.setAGENCY_NAME(getJsonString(obj, "AGENCY_NAME"));

				if (this.isVoteStarted) {
					item.setWEIGHTED_VOTES(getJsonString(obj, "WEIGHTED_VOTES"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			arrayList.add(item);
		}
		return arrayList;
	}

	@Override
	public void onRSFinish(BaseRSTel rs) {
		super.onRSFinish(rs);
		// Only a TDCC008 reply with code 0000 starts account validation, using its LIST and the
		// saved supervisor vote array.
		if (rs.getTelName().equals("TDCC008") && rs.returnCode.equals("0000")) {
			validateAccounts(new TDCC008Data(rs.jsonObj.toString()).getLIST(),confirmedCandidates, originalCandidates,voteItems.getJSONArraySupervisorVote());
		}
	}
}
