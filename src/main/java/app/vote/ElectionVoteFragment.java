/*
 * Shows one director-election proposal, lets the user split the account's weighted votes among
 * candidates, and passes the result on for checking and submission. onCreateView reads the
 * proposal JSON and builds rows for the candidates, choosing read-only or editable rows by the
 * election mode code. Every row is kept as a CandidateRow in directorRows or independentRows. The
 * select-all, average, reset and next buttons, the text watchers and the checkboxes all work on
 * those two lists, and updateWeightSummary and showWeightTotals keep the allocated and remaining
 * totals on screen. Submitting writes the votes into voteItems and calls requestAccountInfo for
 * written-in candidates; a successful TDCC008 reply goes to validateAccounts, and onStart reloads
 * stored votes into the rows when an earlier submission exists.
 */
package app.vote;

import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.responsedata.TDCC008Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.FullForm;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoCheckBox;
import app.stock.util.NumberUtil;

import app.dialog.DialogHelper;
import app.settings.ColorRes;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own four vote buttons; setVoteButtonsVisible tags them 0 to 3 so that onClick can
 * switch on the tag.
 */
public class ElectionVoteFragment extends ElecVoteFragment implements View.OnClickListener {

    /**
     * Links to the candidate experience texts; bindDirectorData either hides each one or gives it
     * a click handler, depending on whether EXPERIENCE_CHT and EXPERIENCE_ENG hold text.
     */
    TextView experienceChtView;
    TextView experienceEngView;

    private TextView itemNameText, directorDescText, electionFnDescText, chairmanDescText, totalWeightText;
    private TextView weightVotesDoneText, weightVotesNotText;

	/**
	 * Director proposal JSON captured in onCreate; buildCandidateList reads its CANDIDATE array,
	 * so it must be set before onCreateView runs.
	 */
	private JSONObject directorJson = null;
	/**
	 * Row records for director and independent-director candidates, in display order; every button
	 * handler, watcher and submit step walks these two lists, and in mode N all rows go to
	 * directorRows.
	 */
	private ArrayList<CandidateRow> directorRows;
	private ArrayList<CandidateRow> independentRows;
	/**
	 * Candidate data behind the rows, filled by parseCandidates from the JSON or by
	 * splitCandidatesByType from the saved selection; the restore methods also read their saved
	 * weights from here.
	 */
	private ArrayList<CandidateItem> directorCandidates;
	private ArrayList<CandidateItem> independentCandidates;
	/**
	 * Seat totals taken from CHAIRMAN_COUNT and INDEPENDENT_COUNT; chairmanCount includes the
	 * independent seats, so chairmanCount - independentCount is the limit for ordinary directors.
	 */
	private int chairmanCount = 0;
	private int independentCount = 0;
	/**
	 * Product of weightedVotesBase and the seat count, e.g. 1000 × 7 = "7000". It is kept as a
	 * decimal string because all arithmetic goes through NumberUtil, and checkWeightTotal parses
	 * it as a long.
	 */
	private String totalWeights = "0";	//總投票權數
	/**
	 * What the next select-all press does: true checks every row and the button reads select-all,
	 * false unchecks them and the button reads cancel.
	 */
	private boolean allSelected = true;
	/**
	 * Number of rows counted by the last validateVoteCount that passed; applyAverageVotes divides
	 * by it.
	 */
	private int selectedTotalCount = 0;
	private String electionFnCode = ""; //董事選舉方式，S=全額、N=單記、P=限制連記
	/**
	 * The account's vote weight per seat, read from voteItems and multiplied by the seat count to
	 * give totalWeights.
	 */
	private String weightedVotesBase = "";
	private boolean directorsFirst = true; //是否董事在獨立董事前
	private String experienceCht = "";
	private String experienceEng = "";
	/**
	 * Written-in candidates collected at submit, split by whether an account number
	 * (modifiedDirectors) or only an ID number (modifiedIndependents) was entered;
	 * collectVotesForSubmit rebuilds both on every call, and requestAccountInfo and
	 * validateAccounts use them.
	 */
	private ArrayList<CandidateItem> modifiedIndependents;
	private ArrayList<CandidateItem> modifiedDirectors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A started vote makes parseCandidates read WEIGHTED_VOTES and makes the row builders
        // prefill the weight fields.
        isVoteStarted = voteItems.isFix();
        weightedVotesBase = voteItems.getWeightedVotes();
		directorJson = voteItems.getJSONObjectDirector();
    }

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onCreateView, so when refreshCandidateFlag found saved candidates,
		// the rows built there are reloaded from directorCandidates here. The flag is cleared
		// first so that later starts do not overwrite what the user has edited since.
		if (isVoteSubmitted) {
			isVoteSubmitted = false;
			loadCandidateRows();
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(LayoutIds.elec_vote_vote_matters, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		bindButtons(true,true);

		setMenuButtonVisible(false,null);
		setMessageText(ACCInfo.getString("ELECVOTE_DIRECTORS_ELECTION_TEXT"));

		titleView = (TextView) rootView.findViewById(ViewIds.tv_vote_title_text);
		meetingDateView = (TextView) rootView.findViewById(ViewIds.tv_vote_title_meeting_date_text);
		itemNameText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_vote_matters);
		directorDescText = (TextView) rootView.findViewById(ViewIds.tv_director_describe);
		electionFnDescText = (TextView) rootView.findViewById(ViewIds.tv_fn_desc);
		chairmanDescText = (TextView) rootView.findViewById(ViewIds.tv_chairman_desc);
		totalWeightText = (TextView) rootView.findViewById(ViewIds.tv_weights_vote);
		weightVotesDoneText = (TextView) rootView.findViewById(ViewIds.tv_weight_votes_done);
		weightVotesNotText = (TextView) rootView.findViewById(ViewIds.tv_weight_votes_not);
		accountNameView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_name);
		accountNoView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_no);
		weightedVotesView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_weight_votes);

		// The starting label matches allSelected's starting value of true.
		Button allBtn = (Button) rootView.findViewById(ViewIds.btn_choice);
		allBtn.setText(activity2.getResources().getText(StringIds.vote_all_choice));

		// Must come before bindDirectorData, because buildCandidateList and the row builders
		// branch on isVoteSubmitted.
		refreshCandidateFlag();
		bindDirectorData();

		// Scrolls back to the top after the candidate rows have been added.
		ScrollView sv = (ScrollView) rootView.findViewById(ViewIds.scrollView);
		sv.fullScroll(ScrollView.FOCUS_UP);
		return rootView;
	}

	/**
	 * 綁定「選舉提案」細節資訊
	 */
	public void bindDirectorData() {

		bindVoteInfo();

		// 投票事項
		try {
			// Each section has its own try block, so a missing key or a missing JSON object only
			// leaves that one text unset and the later sections still run.
			String meetingItemName = voteItems.getJSONVote().getString("ITEM_NAME");
			itemNameText.setText(meetingItemName);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// 選舉提案說明
		try {
			String directorDesc = voteItems.getJSONObjectDirector().getString("DESCRIBE");
			directorDescText.setText(directorDesc);
			String fnDesc = voteItems.getJSONObjectDirector().getString("ELECTION_FN_DESC");
			electionFnDescText.setText(fnDesc);
			// electionFnCode stays "" if any of these three keys is missing; no mode branch then
			// matches in buildCandidateList, and no candidate rows are added.
			electionFnCode = voteItems.getJSONObjectDirector().getString("ELECTION_FN_CODE");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// 本次應選董事X席(含獨立董事X席)
		String directorCount = "0";
		// directorCount keeps "0" if CHAIRMAN_COUNT is missing, which makes totalWeights "0"
		// below; an empty string leaves the int counts at 0 instead of reaching Integer.parseInt.
		try {
			directorCount = voteItems.getJSONObjectDirector().getString("CHAIRMAN_COUNT");
			if (directorCount != null && !directorCount.equals("")) {
				chairmanCount = Integer.parseInt(directorCount);
			}
			String indeCount = voteItems.getJSONObjectDirector().getString("INDEPENDENT_COUNT");
			if (indeCount != null && !indeCount.equals("")) {
				independentCount = Integer.parseInt(indeCount);
			}
			// Built from the raw strings, so the summary shows the counts exactly as the JSON
			// gives them.
			SpannableStringBuilder ssb = buildSummaryText(directorCount, indeCount);
			chairmanDescText.setText(ssb);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// 本次董事選舉投票權數總計
		try {
			// e.g. base "1000" and CHAIRMAN_COUNT "7" give "7000". The remaining-votes text starts
			// equal to the total because nothing is allocated yet.
			totalWeights = NumberUtil.multiply(weightedVotesBase, directorCount);
			totalWeightText.setText(WeightFormat.getNewFormat(totalWeights));
			weightVotesNotText.setText(WeightFormat.getNewFormat(totalWeights));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// 經歷
		experienceChtView = (TextView) rootView.findViewById(ViewIds.tv_experience_cht);
		experienceEngView = (TextView) rootView.findViewById(ViewIds.tv_experience_eng);
		experienceCht = "";
		// A missing key throws JSONException, leaving experienceCht as "" and hiding the link. The
		// literal "null" that org.json returns for a JSON null is also treated as absent.
		try {
			experienceCht = voteItems.getJSONObjectDirector().getString("EXPERIENCE_CHT");
			if (experienceCht == null || experienceCht.equals("") || experienceCht.equals("null")) {
				experienceChtView.setVisibility(View.INVISIBLE);
			}
			else {
				// The listener reads the field when clicked, so it opens whatever experienceCht
				// holds at that moment.
				experienceChtView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					openInfoBrowser(experienceCht, "候選人經歷", false);
					}
				});
			}
		} catch (JSONException e) {
			if(experienceCht.equals("")){
				experienceChtView.setVisibility(View.INVISIBLE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Same handling as the Chinese link above, for the English text.
		experienceEng = "";
		try {
			experienceEng = voteItems.getJSONObjectDirector().getString("EXPERIENCE_ENG");
			if (experienceEng == null || experienceEng.equals("") || experienceEng.equals("null")) {
				experienceEngView.setVisibility(View.INVISIBLE);
			}
			else {
				experienceEngView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openInfoBrowser(experienceEng, "候選人經歷", false);
					}
				});
			}
		} catch (JSONException e) {
			if(experienceEng.equals("")){
				experienceEngView.setVisibility(View.INVISIBLE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The whole experience section is removed only when both links are absent in the same way;
		// a mix of "" and "null" hides each link but keeps the section.
		if ((experienceCht.equals("null") && experienceEng.equals("null")) || (experienceCht.equals("") && experienceEng.equals(""))) {
			LinearLayout ll = (LinearLayout) rootView.findViewById(ViewIds.layout_experience);
			ll.setVisibility(View.GONE);
		}

		addLayoutListener();

		// Fresh lists on every bind, because buildCandidateList and the row builders only append;
		// without this, a rebuilt view would keep the rows of the previous one.
		directorRows = new ArrayList<CandidateRow>();
		independentRows = new ArrayList<CandidateRow>();
		directorCandidates = new ArrayList<CandidateItem>();
		independentCandidates = new ArrayList<CandidateItem>();
		buildCandidateList();
		setVoteButtonsVisible(true);
	}

	/**
	 * 產生「本次應選董事X席(含獨立董事X席)」文字，席次數字以顏色標示
	 */
	private SpannableStringBuilder buildSummaryText(String directorCount, String indeCount) {
		// Example: counts "7" and "3" give 本次應選董事7席(含獨立董事3席); with an independent count of "0" or
		// "" only the part before the bracket is built.
		StringBuilder sb = new StringBuilder();
		sb.append("本次應選董事");
		sb.append(directorCount);
		sb.append("席");
		boolean hasIndependent;
		if (!indeCount.equals("") && !indeCount.equals("0")) {
			sb.append("(");
			sb.append("含獨立董事");
			sb.append(indeCount);
			sb.append("席");
			sb.append(")");
			hasIndependent = true;
		}
		else {
			hasIndependent = false;
		}
		String text = sb.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int[] positions = new int[4];
		// 6 is the length of the fixed prefix 本次應選董事, so the first span starts at the seat count
		// and ends at the first 席: [6,7) for "7", [6,8) for "10".
		positions[0] = 6;
		positions[1] = text.indexOf("席");
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.weight_votes_color)), positions[0],
				positions[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		if (hasIndependent) {
			// The second count sits after the last 董事 and before the last 席; in the "7"/"3"
			// example lastIndexOf("董事") is 12, which gives the span [14,15) over the "3".
			positions[2] = text.lastIndexOf("董事") + 2;
			positions[3] = text.lastIndexOf("席");
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.weight_votes_color)), positions[2],
					positions[3], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 產生所有董事候選人列表
	 */
	protected void buildCandidateList() {
		// Adds one main-detail item with its text and vote button hidden ahead of the candidate
		// rows, then appends the rows for the election mode.
		LinearLayout parentView = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_vote_matters_context);
		new LinearLayout(activity2);
		LinearLayout voteChildView = (LinearLayout) activity2.getLayoutInflater()
				.inflate(LayoutIds.elec_vote_main_detail_item, null);
		TextView itemText = (TextView) voteChildView.findViewById(ViewIds.tv_detail_item_text);
		itemText.setVisibility(View.GONE);
		DratetoButton itemBtn = (DratetoButton) voteChildView.findViewById(ViewIds.btn_detail_item_vote);
		itemBtn.setVisibility(View.GONE);
		parentView.addView(voteChildView);

		// The three mode codes differ in which rows are editable. S shows every listed candidate
		// read-only; N shows only editable write-in rows; P shows the listed independents
		// read-only plus write-in rows for the remaining director seats.
		try {
			if (electionFnCode.equals("S")) { //全額連記法
				JSONArray candidates = directorJson.getJSONArray("CANDIDATE"); //全體董事候選人名單
				// A saved selection takes precedence over the JSON list, so earlier weights
				// reappear.
				if (isVoteSubmitted) {
					splitCandidatesByType();
				}
				else {
					parseCandidates(candidates);
				}
				// Display order follows the type of the first candidate, as detected in
				// parseCandidates or splitCandidatesByType.
				if (directorsFirst) { //一般董事在前
					addReadonlyCandidateRows(parentView, directorCandidates); //董監事候選人
					addReadonlyCandidateRows(parentView, independentCandidates); //獨立董事候選人
				}
				else { //獨立董事在前
					addReadonlyCandidateRows(parentView, independentCandidates); //獨立董事候選人
					addReadonlyCandidateRows(parentView, directorCandidates); //董監事候選人
				}
			}
			else if (electionFnCode.equals("N")) { //單記名法
				// In mode N the candidate lists are filled only once voting has started or a
				// selection was saved; otherwise the editable rows start blank.
				if (isVoteStarted && !isVoteSubmitted) {
					JSONArray candidates = directorJson.getJSONArray("CANDIDATE"); //全體董事候選人名單
					parseCandidates(candidates);
				}
				else if (isVoteSubmitted) {
					splitCandidatesByType();
				}
				// Merging the independents into directorCandidates lets the N rows be prefilled by
				// index from a single list. All chairmanCount rows are typed D, so independentRows
				// stays empty in this mode.
				directorCandidates.addAll(independentCandidates);
				addEditableCandidateRows(parentView, chairmanCount, "D"); //董監事候選人
			}
			else if (electionFnCode.equals("P")) { //限制連記法
				JSONArray candidates = directorJson.getJSONArray("CANDIDATE"); //全體董事候選人名單
				if (isVoteSubmitted) {
					splitCandidatesByType();
				}
				else {
					parseCandidates(candidates);
				}
				addReadonlyCandidateRows(parentView, independentCandidates); //獨立董事候選人
				// Example: 7 seats with 3 independent seats give 4 write-in rows.
				addEditableCandidateRows(parentView, (chairmanCount-independentCount), "D"); //董監事候選人
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Runs once more after all rows exist, because the watchers that fired during prefill saw
		// only the rows built so far.
		if (isVoteStarted) updateWeightSummary();
	}

	/**
	 * 解析候選人名單，依候選人類型區分為董監事或獨立董事
	 */
	protected void parseCandidates(JSONArray candidates) {
		// Sorts candidates in JSON order into independentCandidates (type I) or directorCandidates
		// (every other type), appending to the existing lists.
		for (int i = 0; i < candidates.length(); i++) {
			CandidateItem item = new CandidateItem();
			try {
				JSONObject json = candidates.getJSONObject(i);
				item.setCANDIDATE_TYPE(getJsonString(json, "CANDIDATE_TYPE"));
				item.setCANDIDATE_TYPE_DESC(getJsonString(json, "CANDIDATE_TYPE_DESC"));
				item.setACCOUNT_NO(getJsonString(json, "ACCOUNT_NO"));
				item.setIDENTITY_TYPE(getJsonString(json, "IDENTITY_TYPE"));
				item.setIDENTITY_TYPE_DESC(getJsonString(json, "IDENTITY_TYPE_DESC"));
				item.setNAME(getJsonString(json, "NAME"));
				item.setID_NO(getJsonString(json, "ID_NO"));
				item.setID_NO_SEQ(getJsonString(json, "ID_NO_SEQ"));
				item.setID_NO_MASK(getJsonString(json, "ID_NO_MASK"));
				item.setAGENCY_NAME(getJsonString(json, "AGENCY_NAME"));
				// Weights are read only after voting has started; before that, the items carry no
				// weight.
				if (isVoteStarted) {
					item.setWEIGHTED_VOTES(getJsonString(json, "WEIGHTED_VOTES"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (item.getCANDIDATE_TYPE().equals("I")) { //獨立董事
				// Only the first entry decides the order: an independent at index 0 puts the
				// independents first.
				if (i == 0) directorsFirst = false; //獨立董事在前
				independentCandidates.add(item);
			}
			else {
				directorCandidates.add(item);
			}
		}
	}

	/**
	 * 根據候選人屬性，將其區分為董監事或獨立董事
	 */
	private void splitCandidatesByType() {
		// Reads the list saved by collectVotesForSubmit, which mode S writes in display order, so
		// the type of its first entry restores directorsFirst. Both lists are replaced here, not
		// appended to.
		ArrayList<CandidateItem> list = voteItems.getArrayCandidateItemDirector();
		directorCandidates = new ArrayList<>();
		independentCandidates = new ArrayList<>();
		
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCANDIDATE_TYPE().equals("I")) { //獨立董事
				if (i == 0) directorsFirst = false; //獨立董事在前
				independentCandidates.add(list.get(i));
			}
			else {
				directorCandidates.add(list.get(i));
			}
		}
	}

	/**
	 * 依選舉方式，將已記錄的投票清單帶回各欄位
	 */
	private void loadCandidateRows() {
		// Restores the row kinds each mode uses: read-only rows by matching candidate identity,
		// editable rows by position.
		if (electionFnCode.equals("S")) {
			restoreDirectorVotes();
			restoreIndependentVotes();
		}
		else if (electionFnCode.equals("N")) {
			restoreEditableDirectorRows();
		}
		else if (electionFnCode.equals("P")) {
			restoreIndependentVotes();
			restoreEditableDirectorRows();
		}
	}

	/**
	 * 依已記錄的董監事清單，帶回各董監事欄位之票權數
	 */
	private void restoreDirectorVotes() {
		// Editable rows have no item and are skipped. Each read-only row is first zeroed and
		// unchecked, then matched to a saved candidate on account number, ID, name and agency name
		// together. Only a non-empty, non-zero saved weight is written back, e.g. "2500" is shown,
		// while "0" or no match leaves "0".
		for (int i = 0; i < directorRows.size(); i++) {
			if (directorRows.get(i).item != null) {
				String accountNo = directorRows.get(i).item.getACCOUNT_NO();
				String idNo = directorRows.get(i).item.getID_NO();
				String name = directorRows.get(i).item.getNAME();
				String agencyName = directorRows.get(i).item.getAGENCY_NAME();
				TextView weightView = directorRows.get(i).weightEdit;
				weightView.setText("0");
				CompoundButton checkBox = directorRows.get(i).checkBox;
				checkBox.setChecked(false);
				for (int j = 0; j < directorCandidates.size(); j++) {
					if (accountNo.equals(directorCandidates.get(j).getACCOUNT_NO()) && idNo.equals(directorCandidates.get(j).getID_NO())
							&& name.equals(directorCandidates.get(j).getNAME()) && agencyName.equals(directorCandidates.get(j).getAGENCY_NAME())) {
						String weightedVotes = directorCandidates.get(j).getWEIGHTED_VOTES();
						if (!weightedVotes.equals("") && !weightedVotes.equals("0")) {
							checkBox.setChecked(false);
							weightView.setText(weightedVotes);
						}
					}
				}
			}
		}
	}

	/**
	 * 清空可編輯董監事欄位，再依已記錄的董監事清單帶回各欄位內容
	 */
	private void restoreEditableDirectorRows() {
		// Every editable row is first reset to a blank natural-person director with the agency
		// field disabled, so rows with no saved entry end up empty.
		for (int i = 0; i < directorRows.size(); i++) {
			directorRows.get(i).accountNoEdit.setText("");
			directorRows.get(i).nameEdit.setText("");
			directorRows.get(i).idNoEdit.setText("");
			directorRows.get(i).idNoEdit.setTag("N");
			directorRows.get(i).candidateTypeView.setText("董事");
			directorRows.get(i).candidateTypeView.setTag("D");
			directorRows.get(i).identityTypeView.setText("自然人");
			directorRows.get(i).identityTypeView.setTag("N");
			directorRows.get(i).agencyNameEdit.setText("");
			directorRows.get(i).agencyNameEdit.setEnabled(false);
			directorRows.get(i).weightEdit.setText("");
			directorRows.get(i).checkBox.setChecked(false);
		}
		// Saved entry i goes to row i by position, so the saved list must not be longer than
		// directorRows; entries with an empty or "0" weight leave their row blank.
		for (int i = 0; i < directorCandidates.size(); i++) {
			String weightedVotes = directorCandidates.get(i).getWEIGHTED_VOTES();
			if (!weightedVotes.equals("") && !weightedVotes.equals("0")) {
				directorRows.get(i).accountNoEdit.setText(directorCandidates.get(i).getACCOUNT_NO());
				directorRows.get(i).nameEdit.setText(directorCandidates.get(i).getNAME());
				directorRows.get(i).idNoEdit.setText(directorCandidates.get(i).getID_NO());
				directorRows.get(i).candidateTypeView.setText(directorCandidates.get(i).getCANDIDATE_TYPE_DESC());
				directorRows.get(i).candidateTypeView.setTag(directorCandidates.get(i).getCANDIDATE_TYPE());
				directorRows.get(i).identityTypeView.setText(directorCandidates.get(i).getIDENTITY_TYPE_DESC());
				directorRows.get(i).identityTypeView.setTag(directorCandidates.get(i).getIDENTITY_TYPE());
				directorRows.get(i).agencyNameEdit.setText(directorCandidates.get(i).getAGENCY_NAME());
				// The agency field is enabled only for entries that carry an agency name.
				if (directorCandidates.get(i).getAGENCY_NAME() != null && !directorCandidates.get(i).getAGENCY_NAME().equals("")) {
					directorRows.get(i).agencyNameEdit.setEnabled(true);
				}
				directorRows.get(i).weightEdit.setText(weightedVotes);
				directorRows.get(i).checkBox.setChecked(false);
			}
		}
	}

	/**
	 * 依已記錄的獨立董事清單，帶回各獨立董事欄位之票權數
	 */
	private void restoreIndependentVotes() {
		// Same matching as restoreDirectorVotes, against independentCandidates and
		// independentRows.
		for (int i = 0; i < independentRows.size(); i++) {
			if (independentRows.get(i).item != null) {
				String accountNo = independentRows.get(i).item.getACCOUNT_NO();
				String idNo = independentRows.get(i).item.getID_NO();
				String name = independentRows.get(i).item.getNAME();
				String agencyName = independentRows.get(i).item.getAGENCY_NAME();
				TextView weightView = independentRows.get(i).weightEdit;
				weightView.setText("0");
				CompoundButton checkBox = independentRows.get(i).checkBox;
				checkBox.setChecked(false);
				for (int j = 0; j < independentCandidates.size(); j++) {
					if (accountNo.equals(independentCandidates.get(j).getACCOUNT_NO()) && idNo.equals(independentCandidates.get(j).getID_NO())
							&& name.equals(independentCandidates.get(j).getNAME()) && agencyName.equals(independentCandidates.get(j).getAGENCY_NAME())) {
						String weightedVotes = independentCandidates.get(j).getWEIGHTED_VOTES();
						if (!weightedVotes.equals("") && !weightedVotes.equals("0")) {
							checkBox.setChecked(false);
							weightView.setText(weightedVotes);
						}
					}
				}
			}
		}
	}

	/**
	 * 建立各董事候選人投票輸入欄位 (因應選舉方式，可編輯)
	 * @param parent 欄位所置入之父層LinearLayout
	 * @param count 可輸入行數
	 * @param fieldUsability 候選人類型 D:董事; I:獨立董事
	 */
	protected void addEditableCandidateRows(LinearLayout parent, int count, String fieldUsability) {
		// Builds count blank write-in rows, and none when count is 0. Each row's listeners use
		// only that row's views through the final locals, so rows affect each other only through
		// the shared totals.
		LinearLayout[] mLinearLayouts = new LinearLayout[count];
		for (int i=0; i<count; i++) {
			mLinearLayouts[i] = (LinearLayout) activity2.getLayoutInflater()
					.inflate(LayoutIds.elec_vote_candidate_view_n, null);
			final ImageView imgView = (ImageView) mLinearLayouts[i].findViewById(ViewIds.imageView6);
			imgView.setAlpha(0.5f);
			final CheckBox checkbox = (CheckBox) mLinearLayouts[i].findViewById(ViewIds.cb_candidate);
			checkbox.setChecked(false);
			checkbox.setOnClickListener(checkboxClickListener); //更新全選按鈕狀態
			final TextView candidateTypeView = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_type_desc); //候選人類型 D:董事; S:監事; I:獨立董事
			final TextView identityTypeView = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_identity_type); //「身份認定」文字顯示
			final LinearLayout identityTypeLayout = (LinearLayout) mLinearLayouts[i].findViewById(ViewIds.layout_identity_type); //「身份認定」按鈕元件
			final EditText accountNoEdit = (EditText) mLinearLayouts[i].findViewById(ViewIds.et_candidate_account_no); //股東戶號
			final EditText idNoEdit = (EditText) mLinearLayouts[i].findViewById(ViewIds.et_candidate_id); //身分證字號
			final EditText nameEdit = (EditText) mLinearLayouts[i].findViewById(ViewIds.et_candidate_name); //姓名
			final EditText agencyNameEdit = (EditText) mLinearLayouts[i].findViewById(ViewIds.et_candidate_agency_name); //推薦代理人
			final EditText weightEdit = (EditText) mLinearLayouts[i].findViewById(ViewIds.et_candidate_votes); //分配票權數

			//The full form of name
			nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The name is captured when focus leaves and is converted by
                    // FullForm.getFullFormWord 300 ms later through a Handler on the current
                    // thread; anything typed into the field during that delay is overwritten.
                    if (!hasFocus) {
                        final String tempName = nameEdit.getText().toString();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nameEdit.setText(FullForm.getFullFormWord(tempName));
                            }
                        }, 300);
                    }
                }
			});

			//The full form of agency name
			agencyNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Same delayed conversion, for the agency name.
                    if (!hasFocus) {
                        final String tempName = agencyNameEdit.getText().toString();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                agencyNameEdit.setText(FullForm.getFullFormWord(tempName));
                            }
                        }, 300);
                    }
                }
			});

			// Tag "N" marks the weight field of an editable row; read-only rows tag theirs "Y".
			weightEdit.setTag("N");
			weightEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every keystroke recomputes the allocated and remaining totals over all rows.
					updateWeightSummary();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});

			// 將候選人類型、身份認定類型、可編輯欄位區分標籤化
			//候選人類型 D:董事; S:監事; I:獨立董事
			if (fieldUsability.equals("D") ) {
				candidateTypeView.setText("董事");
				candidateTypeView.setTag("D");
			}
			else if (fieldUsability.equals("I")) {
				candidateTypeView.setText("獨立董事");
				candidateTypeView.setTag("I");
			}

			// The identity type starts as natural person with tag "N"; clicking the layout opens
			// the type list, and choosing a type also clears the account and ID fields.
			identityTypeView.setTag("N");
			identityTypeLayout.setOnClickListener(new IdentityTypeClickListener(
					this, identityTypeView, accountNoEdit, idNoEdit, agencyNameEdit));

			// Account number and ID number are alternatives: entering one disables the other, and
			// clearing it enables the other again.
			accountNoEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {	//有輸入「股東戶號」後，身份證欄不可編輯
						idNoEdit.setEnabled(false);
					}
					else {	//「股東戶號」沒有輸入，身份證欄要開放給使用者可編輯
						idNoEdit.setEnabled(true);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
			idNoEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final String tempId = idNoEdit.getText().toString();
					// A single lowercase letter is uppercased 300 ms later. The rewrite fires this
					// watcher again, but the uppercase letter no longer matches, so it does not
					// repeat.
					if (tempId.length() == 1 && tempId.charAt(0) >='a' && tempId.charAt(0) <='z') {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
						        idNoEdit.setText(tempId.toUpperCase());
						        idNoEdit.setSelection(tempId.length());
							}
						}, 300);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						accountNoEdit.setEnabled(false);
					}
					else {
						accountNoEdit.setEnabled(true);
					}
				}
			});

			// Rows are prefilled from candidate i only while a started vote has no saved
			// selection; with a saved selection, onStart fills them through
			// restoreEditableDirectorRows instead.
			if (!isVoteStarted || isVoteSubmitted) {
				if (agencyNameEdit.getText() != null && !agencyNameEdit.getText().toString().equals("")) {
        			agencyNameEdit.setEnabled(true);
				}
			}
			else if (directorCandidates.size() > 0 && directorCandidates.size() >= (i+1)) {
				CandidateItem item = directorCandidates.get(i);
				checkbox.setChecked(false);
				candidateTypeView.setText(item.getCANDIDATE_TYPE_DESC());
				candidateTypeView.setTag(item.getCANDIDATE_TYPE());
				identityTypeView.setTag(item.getIDENTITY_TYPE());
				identityTypeView.setText(item.getIDENTITY_TYPE_DESC());
				nameEdit.setText(item.getNAME());
				agencyNameEdit.setText(item.getAGENCY_NAME());
				idNoEdit.setText(item.getID_NO());
				weightEdit.setText(item.getWEIGHTED_VOTES());
				accountNoEdit.setText(item.getACCOUNT_NO());
				if (agencyNameEdit.getText() != null && !agencyNameEdit.getText().toString().equals("")) {
					agencyNameEdit.setEnabled(true);
				}
			}

			// 董事/監事/獨立董事區分
			CandidateRow newRow = new CandidateRow();
			newRow.checkBox = checkbox;
			newRow.identityTypeView = identityTypeView;
			newRow.candidateTypeView = candidateTypeView;
			newRow.accountNoEdit = accountNoEdit;
			newRow.idNoEdit = idNoEdit;
			newRow.nameEdit = nameEdit;
			newRow.agencyNameEdit = agencyNameEdit;
			newRow.weightEdit = weightEdit;
			idNoEdit.setTag("N");
			if (fieldUsability.equals("D")) {
				directorRows.add(newRow);
			}
			else if (fieldUsability.equals("I")) {
				independentRows.add(newRow); //獨立董事候選人列表
			}

			parent.addView(mLinearLayouts[i]);
		}
	}

	/**
	 * Only user clicks refresh the select-all label; a programmatic setChecked does not call an
	 * OnClickListener.
	 */
	private View.OnClickListener checkboxClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			refreshSelectAllButton();
		}
	};

	/**
	 * Builds one read-only row per listed candidate, showing the masked ID, and stores the
	 * CandidateItem in the row so that collectVotesSum and the restore methods can reach it.
	 */
	protected void addReadonlyCandidateRows(LinearLayout parent, ArrayList<CandidateItem> itemList) {
		LinearLayout[] mLinearLayouts = new LinearLayout[itemList.size()];
		for (int i=0; i < itemList.size(); i++) {
			mLinearLayouts[i] = (LinearLayout) activity2.getLayoutInflater()
					.inflate(LayoutIds.elec_vote_candidate_view_s, null);
			DratetoCheckBox cbCandidate = (DratetoCheckBox) mLinearLayouts[i].findViewById(ViewIds.cb_candidate);
			cbCandidate.setOnClickListener(checkboxClickListener);
			TextView tvCandidateType = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_type_desc);
			TextView tvCandidateId = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_type);
			TextView tvAccountNo = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_account_no);
			TextView tvId = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_id);
			TextView tvName = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_name);
			TextView tvAgencyName = (TextView) mLinearLayouts[i].findViewById(ViewIds.tv_candidate_agency_name);
			EditText etWeight = (EditText) mLinearLayouts[i].findViewById(ViewIds.et_candidate_votes);
			etWeight.setTag("Y");

			CandidateItem item = itemList.get(i);
			// The checkbox carries the candidate's ID number as its tag and the account number as
			// its content description.
			cbCandidate.setTag(item.getID_NO());
			String accountNo = item.getACCOUNT_NO();
			cbCandidate.setContentDescription(accountNo);

			String candidateType = item.getCANDIDATE_TYPE();

			tvCandidateType.setText(item.getCANDIDATE_TYPE_DESC());
			tvCandidateId.setText("");
			tvAccountNo.setText(accountNo);
			tvId.setText(item.getID_NO_MASK());
			tvAgencyName.setText(item.getAGENCY_NAME());
			tvName.setText(item.getNAME());

			etWeight.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					updateWeightSummary();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
			
			// With a started vote or a saved selection, the row shows the candidate's weight, or
			// "0" when it is null, empty or zero; the checkbox always starts unchecked.
			if (isVoteSubmitted || isVoteStarted) {
				if (item.getWEIGHTED_VOTES() != null && !item.getWEIGHTED_VOTES().equals("") && !item.getWEIGHTED_VOTES().equals("0")) {
					cbCandidate.setChecked(false);
					etWeight.setText(item.getWEIGHTED_VOTES());
				}
				else { //repeat-data with null WEIGHTED_VOTES field
					cbCandidate.setChecked(false);
					etWeight.setText("0");
				}
			}
			
			CandidateRow newRow = new CandidateRow();
			newRow.checkBox = cbCandidate;
			newRow.weightEdit = etWeight;
			newRow.item = item; //Record the data fill-in
			if (candidateType.equals("D")) { //董事
				directorRows.add(newRow);
			}
			else if (candidateType.equals("I")) { //獨立董事
				independentRows.add(newRow);
			}

			parent.addView(mLinearLayouts[i]);
		}
	}

	/**
	 * Tags 0 to 3 are the keys onClick switches on, so changing one here means changing the
	 * matching case.
	 */
	public void setVoteButtonsVisible(boolean setVisible) {
		LinearLayout layoutSelect = (LinearLayout) rootView.findViewById(ViewIds.layout_vote_select);
		if (!setVisible) {
			layoutSelect.setVisibility(View.GONE);
		} 
		else {
			layoutSelect.setVisibility(View.VISIBLE);
			Button btnAll = (Button) layoutSelect.findViewById(ViewIds.btn_choice);
			Button btnAvg = (Button) layoutSelect.findViewById(ViewIds.btn_choice_avg);
			Button btnForfeit = (Button) layoutSelect.findViewById(ViewIds.btn_forfeit);
			btnAll.setOnClickListener(this);
			btnAll.setTag(0);
			btnAvg.setOnClickListener(this);
			btnAvg.setTag(1);
			btnForfeit.setOnClickListener(this);
			btnForfeit.setTag(2);
			btnNext.setOnClickListener(this);
			btnNext.setTag(3);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the four tagged buttons are wired to this listener; a view without a numeric tag
		// would make parseInt throw.
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
		case 0: // select all (or cancel select)
			toggleSelectAll();
			break;
		case 1: // average the votes
			applyAverageVotes();
			break;
		case 2: // reset the votes
			resetVotes();
			break;
		case 3: // next (or vote)
			// The next button stays disabled while the checks run and any dialog is created, and
			// is enabled again at the end of this case.
			v.setEnabled(false);
			//The total distributed votes
			updateWeightSummary();
			//Input votes checking
			if (validateVoteCount(false)) {
				// Written to voteItems before the total check, so the votes stay stored even when
				// checkWeightTotal then asks the user to change them.
				String distributedVotes = collectVotesForSubmit();
				// Check whether vote all the weighted votes
				if (checkDirectorVotes(electionFnCode) && checkWeightTotal(distributedVotes)) {
					requestAccountInfo(modifiedDirectors);
				}
			}
			v.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 檢核投票權數分配 (全部權數都分配為佳)
	 */
	private boolean checkWeightTotal(String distributedVotes) {
		// Both values must be plain integer strings for Long.parseLong. Returns true only on an
		// exact match; with totalWeights "7000", "7500" shows the over-limit dialog and "6000"
		// shows a shortfall of 1000. Both return false, but the shortfall dialog's next button
		// calls requestAccountInfo itself, so the caller must not call it again.
		boolean result = false;
		
		//distributedVotes > totalWeights 超過可配票權數
		if (Long.parseLong(distributedVotes) > Long.parseLong(totalWeights)) {
			String msg = ACCInfo.getString("ELECVOTE_VOTE_WEIGHTS_LIMIT_DIRECTOR_TEXT")
					.replace("{0}", WeightFormat.getNewFormat(distributedVotes))
					.replace("{1}", WeightFormat.getNewFormat(totalWeights));
			DialogHelper.createDialog(
					activity2,
					android.R.drawable.ic_dialog_alert,
					"提示",
					msg,
					"修改投票",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false).show();
		}
		//distributedVotes < totalWeights 少投票
		else if (Long.parseLong(distributedVotes) < Long.parseLong(totalWeights)) {
			String subVote = NumberUtil.subtract(totalWeights, distributedVotes);
			String msg = ACCInfo.getString("ELECVOTE_VOTE_WEIGHTS_NOT_TEXT")
					.replace("{0}", WeightFormat.getNewFormat(subVote));
			DialogHelper.createTwoButtonDialog(
					activity2,
					"提示",
					msg,
					"下一步",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							requestAccountInfo(modifiedDirectors);
						}
					},
					"修改投票",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		else { //distributedVotes == totalWeights 全投完
			result = true;
		}
		return result;
	}

	/**
	 * 檢核欄位輸入張數
	 */
	private boolean validateVoteCount(boolean useCheckbox) {
		// With useCheckbox true, checked rows are counted (as averaging needs); with false, rows
		// with a non-empty, non-zero weight are counted (as submit needs).
		boolean result = true;
		int chairmans = 0;
		int independent = 0;
		final int total;
		if (useCheckbox) { //根據checkbox點選數量來計算
			for (int i=0; i<directorRows.size(); i++) {
				if (directorRows.get(i).checkBox.isChecked()) {
					chairmans++;
				}
			}
			for (int i=0; i<independentRows.size(); i++) {
				if (independentRows.get(i).checkBox.isChecked()) {
					independent++;
				}
			}
		}
		else { //根據fill-in輸入數據來計算
			for (int i=0; i<directorRows.size(); i++) {
				EditText weightEdit = directorRows.get(i).weightEdit;
				if (weightEdit.getText() != null
						&& !weightEdit.getText().toString().equals("")) {
					if (!weightEdit.getText().toString().equals("0")) {
						chairmans++;
					}
				}
			}
			for (int i=0; i<independentRows.size(); i++) {
				EditText weightEdit = independentRows.get(i).weightEdit;
				if (weightEdit.getText() != null
						&& !weightEdit.getText().toString().equals("")) {
					if (!weightEdit.getText().toString().equals("0")) {
						independent++;
					}
				}
			}
		}
		// The limits are checked in order and only the first failure is shown. Example with 7
		// seats, 3 of them independent: 5 directors and 2 independents pass the total limit of 7
		// but fail the director limit of 4. Mode N skips the director-only limit because all its
		// rows are director rows.
		total = chairmans + independent;
		/**
		 * 可選董監事與獨立董事總數驗證
		 */
		if (total > chairmanCount) { //超過可選總人數上限
			showErrorMessage(ACCInfo.getString("ELECVOTE_VOTE_LIMIT_DIRECTOR_TEXT")
					.replace("{0}", String.valueOf(chairmanCount))
			);
			result = false;
		}
		/**
		 * 可選董事數量驗證，撇除可選獨立董事數量
		 */
		else if (!electionFnCode.equals("N") && chairmans > (chairmanCount - independentCount)) {
			showErrorMessage(ACCInfo.getString("ELECVOTE_VOTE_LIMIT_CHAIRMAN_TEXT")
					.replace("{0}", String.valueOf(chairmanCount - independentCount))
			);
			result = false;
		}
		/**
		 * 可選獨立董事數量驗證
		 */
		else if (independent > independentCount) {
			showErrorMessage(ACCInfo.getString("ELECVOTE_VOTE_LIMIT_INDEPENDENT_TEXT")
					.replace("{0}", String.valueOf(independentCount))
			);
			result = false;
		}
		// selectedTotalCount changes only when the counts pass, so applyAverageVotes never divides
		// by a count that failed validation.
		if (result) {
			selectedTotalCount = total;
		}
		return result;
	}

	/**
	 * 依是否已有記錄的董事候選人清單，設定已送出旗標
	 */
	private void refreshCandidateFlag() {
		// A non-empty saved candidate list means this page has already been submitted once.
		isVoteSubmitted = ((voteItems.getArrayCandidateItemDirector() != null
				&& voteItems.getArrayCandidateItemDirector().size() != 0) ? true : false);
	}

	/**
	 * 蒐集票權數資訊，用于主要電文申送
	 */
	private String collectVotesForSubmit() {
		// Rebuilds the two written-in lists and the saved candidate list on every call, then
		// overwrites both voteItems stores with the result.
		JSONArray arrArrayVote = new JSONArray();
		ArrayList<CandidateItem> itemList = new ArrayList<CandidateItem>();
		modifiedDirectors = new ArrayList<CandidateItem>();
		modifiedIndependents = new ArrayList<CandidateItem>();
		String totalDistributedVotes = "0";
		if (electionFnCode.equals("S")) { //全額連記法
			String directorsTotalVotes = "0";
			String independentTotalVotes = "0";
			// Collecting in display order keeps the type of the saved list's first entry equal to
			// that of the first row, which splitCandidatesByType uses to restore directorsFirst.
			if (directorsFirst) {
				directorsTotalVotes = collectVotesSum(arrArrayVote, itemList, directorRows);
				independentTotalVotes = collectVotesSum(arrArrayVote, itemList, independentRows);
			}
			else {
				independentTotalVotes = collectVotesSum(arrArrayVote, itemList, independentRows);
				directorsTotalVotes = collectVotesSum(arrArrayVote, itemList, directorRows);
			}
			totalDistributedVotes = NumberUtil.add(directorsTotalVotes, independentTotalVotes);
		}
		else if (electionFnCode.equals("N")) { //單記名法
			totalDistributedVotes = NumberUtil.add(
										collectSelectedCandidates(arrArrayVote, itemList, directorRows),
										collectSelectedCandidates(arrArrayVote, itemList, independentRows));
		}
		else if (electionFnCode.equals("P")) { //限制連記法
			// In mode P the listed independents contribute every row, even at zero, while the
			// write-in director rows contribute only filled ones.
			String independentTotalVotes = collectVotesSum(arrArrayVote, itemList, independentRows);
			totalDistributedVotes = NumberUtil.add(collectSelectedCandidates(arrArrayVote, itemList, directorRows),
										independentTotalVotes);
		}

		//After loop all view items, prepare the data
		voteItems.setArrayCandidateItemDirector(itemList); //record the candidate selection data
		voteItems.setJSONArrayDirectorVote(arrArrayVote); //record the candidate vote data

		return totalDistributedVotes;
	}

	/**
	 * 依據表單欄位的調整, 填入每個人的分配票權數
	 */
	private String collectVotesSum(JSONArray arrArrayVote, ArrayList<CandidateItem> itemList, ArrayList<CandidateRow> rows) {
		// Expects rows that carry an item, i.e. read-only rows. Every row is recorded, including
		// zero ones; an empty field is shown and stored as "0". The row's own CandidateItem takes
		// the weight, which the restore methods later read. Example: "3000", empty and "2000" sum
		// to "5000".
		String totalVotes = "0";
		for (int i = 0; i < rows.size(); i++) {
			EditText weightEdit = rows.get(i).weightEdit;
			String weightString = "0";
			if (weightEdit.getText() != null && !weightEdit.getText().toString().equals("")) {
				weightString = weightEdit.getText().toString();
			}
			else {
				weightEdit.setText(weightString);
			}
			//全部都投票
			CandidateItem selectedItem = rows.get(i).item;
			putCandidateJson(arrArrayVote, selectedItem, weightString);
			selectedItem.setWEIGHTED_VOTES(weightString);
			itemList.add(selectedItem);
			totalVotes = NumberUtil.add(totalVotes, weightString);
		}
		return totalVotes;
	}

	/**
	 * 根據開放輸入表單欄位投票狀態, 填入每個人的分配票權數
	 */
	private String collectSelectedCandidates(JSONArray arrArrayVote, ArrayList<CandidateItem> itemList, ArrayList<CandidateRow> rows) {
		// Only rows with a non-empty, non-zero weight are taken; each becomes a new CandidateItem
		// through fillCandidateItem. A row with an account number goes to modifiedDirectors, one
		// with only an ID number to modifiedIndependents, and one with neither to neither list.
		String totalVotes = "0";
		for (int i = 0; i < rows.size(); i++) {
			EditText weightEdit = rows.get(i).weightEdit;
			EditText accountNoEdit = rows.get(i).accountNoEdit;
			EditText idNoEdit = rows.get(i).idNoEdit;
			if (weightEdit.getText() == null || weightEdit.getText().toString().equals("") || weightEdit.getText().toString().equals("0")) {
				continue;
			}
			CandidateItem selectedItem = new CandidateItem();
			fillCandidateItem(rows.get(i), selectedItem);
			appendCandidateJson(arrArrayVote, selectedItem);
			itemList.add(selectedItem);
			totalVotes = NumberUtil.add(totalVotes, textOrDefault(rows.get(i).weightEdit, "0"));
			if (accountNoEdit.getText() != null && !accountNoEdit.getText().toString().equals("")) {
				modifiedDirectors.add(selectedItem); //以股東戶號查詢
			}
			else if (idNoEdit.getText() != null && !idNoEdit.getText().toString().equals("")){
				modifiedIndependents.add(selectedItem); //以ID查詢
			}
		}
		return totalVotes;
	}

	/**
	 * 將候選人資料與分配票權數轉為JSON，加入投票陣列
	 */
	private void putCandidateJson(JSONArray arrArrayVote, CandidateItem item, String weight) {
		// A JSONException only stops filling this object; the partly filled object is still
		// appended.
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
		arrArrayVote.put(json);
	}

	@Override
	protected void onValidationPassed() {
		// Base-class hook; moves on to the next page.
		showNextPage();
	}
	
	private void showNextPage() {
		// The next page is the first that applies of supervisor election, other matters and the
		// confirmation page; addToBackStack lets the back key return to this fragment.
		if (voteItems.getJSONObjectSupervisor() != null) { //監察人選舉
			SupervisorVoteFragment nextFrag = new SupervisorVoteFragment();
			getFragmentManager().beginTransaction()
				.replace(getId(), nextFrag, "VoteMainDetailVoteSupervisor")
				.addToBackStack(null)
				.commit();
		}
		else if (voteItems.getJSONOther() != null) { //臨時動議
			OtherMattersVoteFragment nextFrag = new OtherMattersVoteFragment();
			getFragmentManager().beginTransaction()
				.replace(getId(), nextFrag, "VoteMainDetailVoteOther")
				.addToBackStack(null)
				.commit();
		}
		else { //一般投票
			VoteDetailFragment2 nextFrag = new VoteDetailFragment2();
			getFragmentManager().beginTransaction()
				.replace(getId(), nextFrag, "VoteMainDetailConfirm")
				.addToBackStack(null)
				.commit();
		}
	}

	/**
	 * 檢核本頁各表單欄位投票狀態, 是否都被選取
	 */
	private void refreshSelectAllButton() {
		// Counts checked rows. When all rows are checked, including when there are no rows at all
		// (0 >= 0), the next press will uncheck, so the label becomes cancel.
		int selectedCount = 0;
		for (int i = 0; i < directorRows.size(); i++) {
			if (directorRows.get(i).checkBox.isChecked()) {
				selectedCount++;
			}
		}
		for (int i = 0; i < independentRows.size(); i++) {
			if (independentRows.get(i).checkBox.isChecked()) {
				selectedCount++;
			}
		}

		// 更換[全選/取消全選]按鈕狀態
		Button allBtn = (Button) rootView.findViewById(ViewIds.btn_choice);
		if (selectedCount >= (directorRows.size() + independentRows.size())) {
			//Record the selection status
			allSelected = false;
			allBtn.setText(getResources().getText(StringIds.vote_all_cancel));
		}
		else {
			allSelected = true;
			allBtn.setText(getResources().getText(StringIds.vote_all_choice));
		}
	}

	/**
	 * 依各欄位已填入的票權數，更新已分配與剩餘票權數，並更換[全選/取消全選]按鈕狀態
	 */
	private void updateWeightSummary() {
		// Remaining starts from totalWeights and each non-empty, non-zero weight is subtracted
		// with NumberUtil string arithmetic. Example: total "7000" with weights "3000" and "2000"
		// shows 5000 allocated and 2000 remaining; overspending makes remaining negative, which
		// showWeightTotals paints red.
		String votesNot = totalWeights;
		String votesDone = "0";
		int directorCount = 0;
		for (int i = 0; i < directorRows.size(); i++) {
			EditText weightEdit = directorRows.get(i).weightEdit;
			if (weightEdit.getText() != null && !weightEdit.getText().toString().equals("") && !weightEdit.getText().toString().equals("0")) {
				directorCount++;
				String weight = directorRows.get(i).weightEdit.getText().toString();
				if (!weight.equals("") && !weight.equals("0")) {
					votesDone = NumberUtil.add(votesDone, weight);
					votesNot = NumberUtil.subtract(votesNot, weight);
				}
			}
		}
		int independentFilled = 0;
		for (int i = 0; i < independentRows.size(); i++) {
			EditText weightEdit = independentRows.get(i).weightEdit;
			if (weightEdit.getText() != null && !weightEdit.getText().toString().equals("") && !weightEdit.getText().toString().equals("0")) {
				independentFilled++;
				String weight = independentRows.get(i).weightEdit.getText().toString();
				if (!weight.equals("") && !weight.equals("0")) {
					votesDone = NumberUtil.add(votesDone, weight);
					votesNot = NumberUtil.subtract(votesNot, weight);
				}
			}
		}
		showWeightTotals(votesDone, votesNot);

		// Here the select-all state follows filled weights, not checkboxes: once every row has a
		// weight, the next press will uncheck.
		Button allBtn = (Button) rootView.findViewById(ViewIds.btn_choice);
		if (directorCount + independentFilled >= (directorRows.size() + independentRows.size())) {
			allSelected = false;
			allBtn.setText(getResources().getText(StringIds.vote_all_cancel));
		}
		else {
			allSelected = true;
			allBtn.setText(getResources().getText(StringIds.vote_all_choice));
		}
	}

	/**
	 * [清空投票]按鈕事件，將進行:<br/>
	 * 1. 將所有欄位票權數歸零;
	 * 2. 所有表單欄位投票狀態取消選取;
	 * 3. 更新剩餘可分配票權總數   
	 */
	private void resetVotes() {
		// Each setText("0") fires that row's watcher; the explicit showWeightTotals at the end
		// sets the final figures whatever the watchers did.
		for (int i = 0; i < directorRows.size(); i++) {
			directorRows.get(i).weightEdit.setText("0");
		}
		for (int i = 0; i < independentRows.size(); i++) {
			independentRows.get(i).weightEdit.setText("0");
		}
		for (int i = 0; i < directorRows.size(); i++) {
			directorRows.get(i).checkBox.setChecked(false);
		}
		for (int i = 0; i < independentRows.size(); i++) {
			independentRows.get(i).checkBox.setChecked(false);
		}
		showWeightTotals("0", totalWeights);
	}

	/**
	 * [全部選擇]按鈕事件，將進行:<br/>
	 * 1. 所有表單欄位投票狀態集體變更 (全部選取或全部取消)
	 */
	private void toggleSelectAll() {
		// Weights are left untouched. The flag and label are flipped here because setChecked does
		// not trigger checkboxClickListener.
		for (int i = 0; i < directorRows.size(); i++) {
			CompoundButton cb = directorRows.get(i).checkBox;
			if (allSelected) {
				cb.setChecked(true);
			}
			else {
				cb.setChecked(false);
			}
		}
		for (int i = 0; i < independentRows.size(); i++) {
			CompoundButton cb = independentRows.get(i).checkBox;
			if (allSelected) {
				cb.setChecked(true);
			}
			else {
				cb.setChecked(false);
			}
		}
		
		Button allBtn = (Button) rootView.findViewById(ViewIds.btn_choice);
		if (allSelected) {
			allSelected = false;
			allBtn.setText(getResources().getText(StringIds.vote_all_cancel));
		}
		else {
			allSelected = true;
			allBtn.setText(getResources().getText(StringIds.vote_all_choice));
		}
	}

	/**
	 * [平均投票]按鈕事件，將進行:<br/>
	 * 1. 所有表單欄位投票狀態有被選取的, 要自動平均分配票數;
	 * 2. 平均後若仍有剩餘零頭，逐一加給被選取的候選人，以完成全額投票
	 * 3. 有未被投票者，票權數歸零
	 */
	private void applyAverageVotes() {
		// Uses checked-row counts, so the seat limits apply before any weight changes. Example:
		// totalWeights 7000 over 3 checked rows gives 2333 with 1 left over; the message shows 1,
		// and distributeAverageVotes hands it out.
		if (validateVoteCount(true)) {
			if (selectedTotalCount > 0) {
				String remain;
				String average = "0";
				try {
					// result[0] is used as the share per row and result[1] as the leftover.
					String[] result = NumberUtil.divideEvenly(totalWeights, String.valueOf(selectedTotalCount));
					average = result[0];
					remain = result[1];
				} catch (NullPointerException e) {
					e.printStackTrace();
					remain = "0";
				}
				
				if (remain.equals("0")) { //平分完成
					fillSelectedVotes(average);
				}
				else { //平分後仍有剩餘零頭
					showErrorMessage(ACCInfo.getString("ELECVOTE_CHOICH_AVG_TEXT")
							.replace("{0}", remain)
					);
					distributeAverageVotes(average, Integer.parseInt(remain));
				}
			}
		}
	}

	/**
	 * 票權平均時，發現有剩餘零頭，需分配給候選人列表，直到平均分配零頭消耗完成
	 * @param average 平均後的基礎票權
	 * @param remain 平均後的剩餘零頭
	 */
	private void distributeAverageVotes(String average, int remain) {
		// k counts the leftover units handed out: the first remain checked rows in display order
		// get average + 1, the other checked rows get average, and unchecked rows get 0. In the
		// 7000 / 3 example the first checked row gets 2334 and the other two 2333, which adds up
		// to 7000.
		int k = 0;
		//chairmen first
		if (directorsFirst) {
			for (int i = 0; i < directorRows.size(); i++) {
				if (directorRows.get(i).checkBox.isChecked()) {
					String votes = average;
					if (k < remain) { //補零頭
						votes = NumberUtil.add(average, "1");
						k++;
					}
					directorRows.get(i).weightEdit.setText(votes);
				}
				else {
					directorRows.get(i).weightEdit.setText("0");
				}
			}
			for (int i = 0; i < independentRows.size(); i++) {
				if (independentRows.get(i).checkBox.isChecked()) {
					String votes = average;
					if (k < remain) { //補零頭
						votes = NumberUtil.add(average, "1");
						k++;
					}
					independentRows.get(i).weightEdit.setText(votes);
				}
				else {
					independentRows.get(i).weightEdit.setText("0");
				}
			}
		}
		else { //獨立董事在前
			for (int i = 0; i < independentRows.size(); i++) {
				if (independentRows.get(i).checkBox.isChecked()) {
					String votes = average;
					if (k < remain) { //補零頭
						votes = NumberUtil.add(average, "1");
						k++;
					}
					independentRows.get(i).weightEdit.setText(votes);
				}
				else {
					independentRows.get(i).weightEdit.setText("0");
				}
			}
			//chairmen
			for (int i = 0; i < directorRows.size(); i++) {
				if (directorRows.get(i).checkBox.isChecked()) {
					String votes = average;
					if (k < remain) { //補零頭
						votes = NumberUtil.add(average, "1");
						k++;
					}
					directorRows.get(i).weightEdit.setText(votes);
				}
				else {
					directorRows.get(i).weightEdit.setText("0");
				}
			}
		}
		// The whole total is now allocated, so remaining is shown as 0.
		showWeightTotals(totalWeights, "0");
	}

	/**
	 * 單純平均分配時, 沒有剩餘零頭之快速分配
	 * @param average 平均後的基礎票權
	 */
	private void fillSelectedVotes(String average) {
		// Used only when the total divides evenly, e.g. 6000 over 3 rows gives 2000 each, so all
		// votes are allocated.
		for (int i = 0; i < directorRows.size(); i++) {
			if (directorRows.get(i).checkBox.isChecked()) {
				directorRows.get(i).weightEdit.setText(average);
			}
			else {
				directorRows.get(i).weightEdit.setText("0");
			}
		}
		for (int i = 0; i < independentRows.size(); i++) {
			if (independentRows.get(i).checkBox.isChecked()) {
				independentRows.get(i).weightEdit.setText(average);
			}
			else {
				independentRows.get(i).weightEdit.setText("0");
			}
		}
		showWeightTotals(totalWeights, "0");
	}

	/**
	 * 更新已分配與剩餘票權數顯示，剩餘為負數時以紅色標示
	 * @param votesDone 當前已配票權數
	 * @param votesNot 目前尚未分配之餘額剩餘票權數
	 */
	private void showWeightTotals(String votesDone, String votesNot) {
		weightVotesDoneText.setText(WeightFormat.getNewFormat(votesDone));
		weightVotesNotText.setText(WeightFormat.getNewFormat(votesNot));
		// The remaining text returns to its normal colour on every call before the negative check,
		// so a red value turns normal once it is no longer negative.
		weightVotesNotText.setTextColor(0xFF0791D0);

        try {
            // A value Long.parseLong cannot read throws before the contains check runs, so it
            // keeps the normal colour.
            if (Long.parseLong(votesNot) < 0 || votesNot.contains("-")) {
                weightVotesNotText.setTextColor(Color.RED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onRSFinish(BaseRSTel mTel) {
		super.onRSFinish(mTel);

		// Only a TDCC008 reply with return code 0000 is handled here; its account list goes to
		// validateAccounts together with the written-in candidates and the stored vote array.
		switch (mTel.getTelName()) {
			case "TDCC008":
				if (mTel.returnCode.equals("0000")) {
					TDCC008Data mData = new TDCC008Data(mTel.jsonObj.toString());
					validateAccounts(mData.getLIST(), modifiedDirectors, modifiedIndependents,
							voteItems.getJSONArrayDirectorVote());
				}
				break;
		}
	}
}
