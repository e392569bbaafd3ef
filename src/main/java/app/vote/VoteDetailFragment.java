/*
 * Shows the detail of one meeting vote for one account. It takes the stock id, meeting date,
 * account number and state from the fragment arguments and builds a TDCC003 or TDCC005 request
 * through the inherited request helpers. When that response succeeds with return code "0000", it
 * copies the matter groups and the director and supervisor election blocks into fields, mirrors
 * them into the shared voteItems holder, and then fills the header and matter views. Each matter
 * group is parsed into TDCCMattersItem rows, and a row with a MATTER_ID gets a button that opens a
 * three-way choice dialog and keeps the chosen code in the button's hint. Election blocks render
 * through addCandidateViews, which adds a placeholder row when a side has no candidates.
 */
package app.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.InfomationItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC003;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.responsedata.TDCC003Data;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.variable.utility.SkinUtility;

import app.dialog.DialogHelper;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailFragment extends ElecVoteFragment  {

    /**
     * The response name that onRSFinish matches for the first branch. Stripping "TDCC" from it
     * gives the short code passed to sendRequest, so "TDCC003" is sent as "003". A subclass that
     * changes it changes both the request code and the response match.
     */
    protected String telName = "TDCC003";
    /**
     * Defaults to "U", but onCreate overwrites it from the "STATE" argument whenever arguments
     * exist. A bundle without that key gives null here, because Bundle.getString returns null for
     * a missing key.
     */
    protected String voteState = "U";

    /**
     * Each matter group is set by applyTdcc003Data or applyTdcc005Data. A null group makes the
     * matching show method hide both the group's title and its content layout.
     */
    protected JSONObject specialMatters = null;
    protected JSONObject reportMatters = null;
    protected JSONObject admitMatters = null;
    protected JSONObject discussMatters = null;
    protected JSONObject voteMatters = null;
    protected JSONObject otherMatters = null;
    /**
     * Taken from the "DIRECTOR" and "SUPERVISOR" keys of voteMatters. A failed lookup leaves the
     * previous value in place, which is null on the first load.
     */
    protected JSONObject director = null;
    protected JSONObject supervisor = null;
    protected JSONArray directorCandidates = null;
    protected JSONArray supervisorCandidates = null;
    /**
     * Assigned only in applyTdcc003Data. When it is non-null, fillVoteInfo parses it into
     * infoItems.
     */
    protected JSONArray informationArray = null;

    protected TextView specialMattersText;
    protected TextView reportMattersText;
    protected TextView admitMattersText;
    protected TextView discussMattersText;
    protected TextView voteMattersText;
    protected TextView otherMattersText;

    /**
     * addMatterItems appends one entry for each matter that has a MATTER_ID. Rows without an id
     * add nothing, so an index here does not line up with the row position in the layout.
     */
    protected ArrayList<DratetoButton> voteButtons = new ArrayList<>();
    
    /**
     * These three keys go into both request bodies and are copied into voteItems on every
     * successful response.
     */
    public String stockId = "";
    public String meetingDate = "";
    public String accountNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument values are stored before super.onCreate runs. With no arguments, the three
        // keys stay empty strings and voteState stays "U".
        if (getArguments() != null) {
            stockId = getArguments().getString("STOCK_ID");
            meetingDate = getArguments().getString("MEETING_DATE");
            accountNo = getArguments().getString("ACCOUNT_NO");
            voteState = getArguments().getString("STATE");
        }
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void bindBackButton() {
		// The action bar layout must contain a view tagged "BtnBack", because the listener is
		// attached to the lookup result without a null check.
		backButton = (Button) actionBarView
				.findViewWithTag("BtnBack");
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Popping the back stack returns to the previous screen instead of finishing the
				// activity.
				getFragmentManager().popBackStack();
			}
		});
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call comes first so that rootView exists before the lookups below use it.
        super.onCreateView(inflater, container, savedInstanceState);
        bindBackButton();
        
        setMenuButtonVisible(false, null);

        accountNameView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_name);
        accountNoView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_no);
        weightedVotesView = (TextView) rootView.findViewById(ViewIds.tv_vote_account_weight_votes);

        specialMattersText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_special_matters);
        reportMattersText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_report_matters);
        admitMattersText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_admit_matters);
        discussMattersText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_discuss_matters);
        voteMattersText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_vote_matters);
        otherMattersText = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_other_matters);

        // The confirm section is hidden on this detail screen.
        rootView.findViewById(ViewIds.layout_vote_confirm_view).setVisibility(View.GONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The body is built from the three keys, wrapped under the full telName, and sent with the
     * short code. With the default telName, the request is wrapped as "TDCC003" and sent as "003".
     */
    protected void requestTdcc003() {
        TDCC003 reqData = new TDCC003();
        reqData.setSTOCK_ID(stockId);
        reqData.setMEETING_DATE(meetingDate);
        reqData.setACCOUNT_NO(accountNo);

        String funcRequestData = requestMaker.getTDCC003RequestData(reqData);
        String rawData = requestMaker.getAllRequestData(telName, funcRequestData);
        sendRequest(telName.replace("TDCC",""), rawData);
    }

    /**
     * Same as requestTdcc003 but with fixed names: the body is wrapped as "TDCC005" and sent as
     * "005". The reply is handled by the second branch of onRSFinish.
     */
    protected void requestTdcc005() {
        TDCC005 reqData = new TDCC005();
        reqData.setSTOCK_ID(stockId);
        reqData.setMEETING_DATE(meetingDate);
        reqData.setACCOUNT_NO(accountNo);

        String funcRequestData = requestMaker.getTDCC005RequestData(reqData);
        String data = requestMaker.getAllRequestData("TDCC005", funcRequestData);
        sendRequest("005", data);
    }

    @Override
    public void onRSFinish(BaseRSTel base) {
        super.onRSFinish(base);

        hideLoading();

        if (base.getTelName().equals(telName) && base.returnCode.equals("0000")) {
            TDCC003Data TDCC003_data = new TDCC003Data(base.jsonObj.toString());

            // This must run before the voteItems setters below, because they read the fields it
            // fills, such as the director and candidate arrays.
            applyTdcc003Data(TDCC003_data);

            // info for voteitems
            voteItems.setSTOCK_ID(stockId);
            voteItems.setMEETING_DATE(meetingDate);
            voteItems.setACCOUNT_NO(accountNo);
            voteItems.setJSONarrayDirector(directorCandidates);
            voteItems.setJSONarraySupervisor(supervisorCandidates);
            voteItems.setJSONObjectDirector(director);
            voteItems.setJSONObjectSupervisor(supervisor);
            voteItems.setJSONOther(otherMatters);
            voteItems.setRs(TDCC003_data);
            voteItems.setJSONVote(voteMatters);

            voteItems.setDIRECTOR_VOTE_TYPE_NAME(TDCC003_data.getDirectorDataTypeName());
            voteItems.setSUPERVISOR_VOTE_TYPE_NAME(TDCC003_data.getDirectorDataTypeName());
            // trim is called directly on these two values, so the response object must return
            // non-null strings for them.
            voteItems.setLast_vote_time(TDCC003_data.getLastVoteTime().trim());
            voteItems.setLast_revocation_time(TDCC003_data.getRevocationTime().trim());
            voteItems.setTitle(TDCC003_data.getTitle());
            voteItems.setAccountName(TDCC003_data.getAccountName());
            voteItems.setWeightedVotes(TDCC003_data.getWeightedVotes());
            voteItems.setFix(isVoteStarted);

            // fillVoteInfo reads the title, date, account and weight back from voteItems, so every
            // setter above must run before it.
            fillVoteInfo();

        } else if (base.getTelName().equals("TDCC005") && base.returnCode.equals("0000")) {
            // This branch stores the response with setRs005. Unlike the first branch, it does not
            // set the vote type names or the last vote and revocation times.
            TDCC005Data tdcc005 = new TDCC005Data(base.jsonObj.toString());
            applyTdcc005Data(tdcc005);

            // info for voteitems
            voteItems.setSTOCK_ID(stockId);
            voteItems.setMEETING_DATE(meetingDate);
            voteItems.setACCOUNT_NO(accountNo);
            voteItems.setJSONarrayDirector(directorCandidates);
            voteItems.setJSONarraySupervisor(supervisorCandidates);
            voteItems.setJSONObjectDirector(director);
            voteItems.setJSONObjectSupervisor(supervisor);
            voteItems.setJSONOther(otherMatters);
            voteItems.setRs005(tdcc005);
            voteItems.setJSONVote(voteMatters);

            voteItems.setTitle(tdcc005.getTitle());
            voteItems.setAccountName(tdcc005.getAccountName());
            voteItems.setWeightedVotes(tdcc005.getWeightedVotes());
            voteItems.setFix(isVoteStarted);

            fillVoteInfo();

        }
    }

    /**
     * Fills each group title from its "ITEM_NAME". Each group has its own try, so a null group or
     * a missing key leaves only that TextView unchanged while the other titles still fill.
     */
    public void fillMatterTitles() {
        try {
            specialMattersText.setText(specialMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            reportMattersText.setText(reportMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            admitMattersText.setText(admitMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            discussMattersText.setText(discussMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as fillMatterTitles, for the vote and other groups. fillVoteInfo does not call
     * it.
     */
    public void fillOtherMatterTitles() {
        try {
            voteMattersText.setText(voteMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            otherMattersText.setText(otherMatters.getString("ITEM_NAME"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps run in a fixed order: header texts, then matter titles, then the four matter
     * groups, then the onDetailLoaded hook, and last the information list. The vote and other
     * groups are not rendered here.
     */
    protected void fillVoteInfo() {
        titleView.setText(voteItems.getTitle());
        if (meetingDateView != null) {
            String comdate = voteItems.getMEETING_DATE();
            // Only a value exactly eight characters long goes through formatMeetingDate. A null
            // value or any other length is passed to setText unchanged.
            if (comdate != null && comdate.length() == 8) {
                String fdate = formatMeetingDate(comdate);
                meetingDateView.setText(fdate);
            } else {
                meetingDateView.setText(voteItems.getMEETING_DATE());
            }
        }
        accountNameView.setText(voteItems.getAccountName());
        accountNoView.setText(voteItems.getACCOUNT_NO());
        weightedVotesView.setText(WeightFormat.getNewFormat(voteItems
                .getWeightedVotes()));

        // When the stored TDCC003 result carries a non-empty MATTER_VOTE_AMOUNT, it replaces the
        // weighted vote count shown just above.
        if (voteItems.getRs()!=null && voteItems.getRs().getMATTER_VOTE_AMOUNT()!=null 
        		&& !voteItems.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
			weightedVotesView.setText(WeightFormat.getNewFormat(voteItems.getRs().getMATTER_VOTE_AMOUNT()));
		}

        fillMatterTitles();

        showSpecialMatters();

        showReportMatters();

        showAdmitMatters();

        showDiscussMatters();

        // The hook fires after the four matter groups are added but before infoItems is rebuilt.
        onDetailLoaded(true);

        // A null informationArray leaves infoItems as it was.
        if (informationArray != null) {
            infoItems = parseInformations(informationArray);
        }
        }

    /**
     * Empty hook for subclasses. It runs once per successful response, after the matter rows
     * exist.
     */
    public void onDetailLoaded(boolean isLoaded) {
    }

    /**
     * A present group makes the content visible and adds one row per item. An absent group hides
     * both the content and the title layouts.
     */
    protected void showSpecialMatters() {

        LinearLayout layout_vote_detail_matters_special = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_special_matters_context);

        if (specialMatters != null) {
            layout_vote_detail_matters_special.setVisibility(View.VISIBLE);
            ArrayList<TDCCMattersItem> matters_items = parseMatterItems(specialMatters);
            addMatterItems(matters_items, layout_vote_detail_matters_special);
        } else {
            layout_vote_detail_matters_special.setVisibility(View.GONE);
            LinearLayout layout_vote_detail_matters_special_title = (LinearLayout) rootView
                    .findViewById(ViewIds.layout_detail_special_matters_title);
            layout_vote_detail_matters_special_title.setVisibility(View.GONE);

        }
    }

    protected void showReportMatters() {

        LinearLayout layout_vote_detail_matters_report = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_report_matters_context);

        // Unlike the special group, this branch does not set the content visible, so it keeps
        // whatever visibility the layout already has.
        if (reportMatters != null) {
            ArrayList<TDCCMattersItem> matters_items = parseMatterItems(reportMatters);
            addMatterItems(matters_items, layout_vote_detail_matters_report);
        } else {
            layout_vote_detail_matters_report.setVisibility(View.GONE);
            LinearLayout layout_vote_detail_matters_report_title = (LinearLayout) rootView
                    .findViewById(ViewIds.layout_detail_report_matters_title);
            layout_vote_detail_matters_report_title.setVisibility(View.GONE);
        }

    }

    protected void showAdmitMatters() {

        LinearLayout layout_vote_detail_matters_admit = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_admit_matters_context);

        if (admitMatters != null) {
            ArrayList<TDCCMattersItem> matters_items = parseMatterItems(admitMatters);
            addMatterItems(matters_items, layout_vote_detail_matters_admit);
        } else {
            LinearLayout layout_vote_detail_matters_admit_title = (LinearLayout) rootView
                    .findViewById(ViewIds.layout_detail_admit_matters_title);
            layout_vote_detail_matters_admit_title.setVisibility(View.GONE);
            layout_vote_detail_matters_admit.setVisibility(View.GONE);
        }

    }

    protected void showDiscussMatters() {

        LinearLayout layout_vote_detail_matters_discuss = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_discuss_matters_context);

        if (discussMatters != null) {
            ArrayList<TDCCMattersItem> matters_items = parseMatterItems(discussMatters);
            addMatterItems(matters_items, layout_vote_detail_matters_discuss);
        } else {
            layout_vote_detail_matters_discuss.setVisibility(View.GONE);
            LinearLayout layout_vote_detail_matters_discuss_title = (LinearLayout) rootView
                    .findViewById(ViewIds.layout_detail_discuss_matters_title);
            layout_vote_detail_matters_discuss_title.setVisibility(View.GONE);
        }

    }

    /**
     * First adds one header row with its vote button hidden. Four cases then follow: with neither
     * election, both sides get a "無選舉" placeholder and the header text stays. With one side only,
     * the header text is hidden, that side lists its candidates, and the other side gets a
     * placeholder. With both sides, the header shows the director's "DESCRIBE". bottom is always
     * false here, so the describe block inside addCandidateViews is never shown from this method.
     */
    protected void showVoteMatters() {

        LinearLayout layout_vote_detail_matters_votal = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_vote_matters_context);

        LinearLayout matters_votal_layout = (LinearLayout) this.activity2.getLayoutInflater()
                .inflate(LayoutIds.elec_vote_main_detail_item, null);
        TextView tv_detail_item_text = (TextView) matters_votal_layout
                .findViewById(ViewIds.tv_detail_item_text);

        DratetoButton btn_detail_item_vote = (DratetoButton) matters_votal_layout
                .findViewById(ViewIds.btn_detail_item_vote);

        // 先隱藏掉
        btn_detail_item_vote.setVisibility(View.GONE);

        layout_vote_detail_matters_votal.addView(matters_votal_layout);

        if (director == null && supervisor == null) {
            String fn_name = "董事";
            String fn_desc = "無選舉";
            addCandidateViews(fn_name, fn_desc,
                    layout_vote_detail_matters_votal, null, false);

            fn_name = "監察人";
            fn_desc = "無選舉";
            addCandidateViews(fn_name, fn_desc,
                    layout_vote_detail_matters_votal, null, false);

        } else if (director != null && supervisor == null) {

            // A missing "ELECTION_FN_DESC" or "CANDIDATE" key jumps to the catch before the
            // supervisor placeholder is added, leaving only the header row.
            try {
                tv_detail_item_text.setVisibility(View.GONE);

                String fn_name = "董事";
                String fn_desc = director.getString("ELECTION_FN_DESC");

                ArrayList<CandidateItem> candidates = parseCandidates(director
                        .getJSONArray("CANDIDATE"));
                addCandidateViews(fn_name, fn_desc,
                        layout_vote_detail_matters_votal, candidates, false);

                String fn_name2 = "監察人";
                String fn_desc2 = "無選舉";
                addCandidateViews(fn_name2, fn_desc2,
                        layout_vote_detail_matters_votal, null, false);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else if (director == null && supervisor != null) {

            String fn_name = "董事";
            String fn_desc = "無選舉";
            // The director placeholder is added outside the try, so it appears even when the
            // supervisor lookups fail.
            addCandidateViews(fn_name, fn_desc,
                    layout_vote_detail_matters_votal, null, false);

            try {
                tv_detail_item_text.setVisibility(View.GONE);
                String fn_name2 = "監察人";
                String fn_desc2 = supervisor.getString("ELECTION_FN_DESC");
                ArrayList<CandidateItem> candidates2 = parseCandidates(supervisor
                        .getJSONArray("CANDIDATE"));
                addCandidateViews(fn_name2, fn_desc2, layout_vote_detail_matters_votal,
                        candidates2, false);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {

            // Both sides share one try, so a failure while reading the director also skips every
            // supervisor row.
            try {

                String tempvar = director.getString("DESCRIBE");
                tv_detail_item_text.setText(tempvar);

                String fn_name = "董事";
                String fn_desc = director.getString("ELECTION_FN_DESC");

                ArrayList<CandidateItem> candidates = parseCandidates(director
                        .getJSONArray("CANDIDATE"));

                addCandidateViews(fn_name, fn_desc,
                        layout_vote_detail_matters_votal, candidates, false);
                
                String fn_name2 = "監察人";
                String fn_desc2 = supervisor.getString("ELECTION_FN_DESC");
                ArrayList<CandidateItem> candidates2 = parseCandidates(supervisor
                        .getJSONArray("CANDIDATE"));
                addCandidateViews(fn_name2, fn_desc2, layout_vote_detail_matters_votal,
                        candidates2, false);


            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An absent group also hides linearLayout2 along with this group's content and title.
     */
    protected void showOtherMatters() {

        LinearLayout layout_vote_detail_matters_other = (LinearLayout) rootView
                .findViewById(ViewIds.layout_detail_other_matters_context);

        if (otherMatters != null) {
            ArrayList<TDCCMattersItem> matters_items = parseMatterItems(otherMatters);
            addMatterItems(matters_items, layout_vote_detail_matters_other);
        } else {
            layout_vote_detail_matters_other.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.linearLayout2).setVisibility(View.GONE);

            LinearLayout layout_vote_detail_matters_other_title = (LinearLayout) rootView
                    .findViewById(ViewIds.layout_detail_other_matters_title);
            layout_vote_detail_matters_other_title.setVisibility(View.GONE);

        }
    }

    /**
     * Inflates one row per item, in list order, with its DESCRIBE text. An empty list adds
     * nothing. Example: an item with MATTER_ID "1" and an empty VOTE_DESC gets a button labelled
     * "請表決" in the unvoted skin, with tag "1" and no hint.
     */
    public void addMatterItems(ArrayList<TDCCMattersItem> matters_items,
                               LinearLayout layout_parent_view) {
        LinearLayout[] layout_vote_detail_matters_items = new LinearLayout[matters_items
                .size()];
        for (int i = 0; i < matters_items.size(); i++) {
            layout_vote_detail_matters_items[i] = (LinearLayout) this.activity2
                    .getLayoutInflater().inflate(LayoutIds.elec_vote_main_detail_item, null);
            TextView tv_detail_item_text = (TextView) layout_vote_detail_matters_items[i]

                    .findViewById(ViewIds.tv_detail_item_text);

            tv_detail_item_text.setText(matters_items.get(i).getDESCRIBE());

            final DratetoButton btn_detail_item_vote = (DratetoButton) layout_vote_detail_matters_items[i]
                    .findViewById(ViewIds.btn_detail_item_vote);
            

            String temp_matter_id = matters_items.get(i).getMATTER_ID();
            String temp_vote_Desc = matters_items.get(i).getVOTE_DESC();

            // parseMatterItems defaults every field to "", so this comparison does not meet null
            // for items built there. An empty id means the row is display-only.
            if (temp_matter_id.equals("")) {
                btn_detail_item_vote.setVisibility(View.GONE);
            } else {

                // A non-empty VOTE_DESC marks an earlier vote: its text, the voted skin and the
                // VOTE_CODE hint are copied to the button. The item's VOTE_DESC is then set to ""
                // on the caller's list object.
                if (!temp_vote_Desc.equals("")) {
                    btn_detail_item_vote.setText(temp_vote_Desc);
                    matters_items.get(i).setVOTE_DESC("");
                    btn_detail_item_vote
							.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.VOTED));
                    btn_detail_item_vote.setHint(matters_items.get(i).getVOTE_CODE());
                }else{
					btn_detail_item_vote.setText("請表決");
					btn_detail_item_vote
							.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.UNVOTED));
                }

                // The tag keeps the matter id and the hint keeps the vote code, so each button
                // carries both values for whoever reads voteButtons.
                btn_detail_item_vote.setTag(temp_matter_id);
                btn_detail_item_vote.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showVoteOptionDialog((DratetoButton) v);
                    }
                });

                voteButtons.add(btn_detail_item_vote);

            }

            layout_parent_view.addView(layout_vote_detail_matters_items[i]);
        }
    }

    /**
     * Opens a single-choice dialog with three options mapped by position to hint codes: position 0
     * gives "A", position 1 gives "O", and position 2 gives "C". Example: choosing position 1 sets
     * the text to "反對" and the hint to "O", switches to the voted skin, and dismisses the dialog.
     * The button's tag, which holds the matter id, is left unchanged.
     */
    protected void showVoteOptionDialog(final DratetoButton button) {
        final String[] options = { "贊成", "反對", "棄權" };
        // The dialog is kept in the inherited dialog field, and the click listener dismisses it
        // through that field.
        dialog = DialogHelper.createChoiceDialog(activity2, options,
                "請表決", true, new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						button.setText(options[position]);
                        if (options[position].equals("贊成")) button.setHint("A");
                        else if (options[position].equals("反對")) button.setHint("O");
                        else if (options[position].equals("棄權")) button.setHint("C");
                        button.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.VOTED));
                        dialog.dismiss();					
					}
				});
        dialog.show();
    }

    /**
     * A null or empty candidate list produces one row showing only the election method name and
     * description, with the describe block and the candidate table hidden. Otherwise it adds one
     * row per candidate, and only the first row shows the method header.
     */
    protected void addCandidateViews(String itemName, String fn_desc, LinearLayout laycendidatetAllView, ArrayList<CandidateItem> candidates , boolean bottom ){
        if(candidates==null || candidates.size() == 0){  //添加孩子layout

            LinearLayout childview = (LinearLayout)this.activity2.getLayoutInflater().inflate(LayoutIds.elec_vote_candidate_view, null);
            childview.findViewById(ViewIds.layout_vote_matter_describe).setVisibility(View.GONE);

            childview.findViewById(ViewIds.layout_fn_name).setVisibility(View.VISIBLE);
            ((TextView)childview.findViewById(ViewIds.tv_fn_name)).setText(itemName+"選舉方式");

            TextView tv_fn_desc = (TextView)childview.findViewById(ViewIds.tv_fn_desc);
            tv_fn_desc.setVisibility(View.VISIBLE);
            tv_fn_desc.setText(fn_desc);

            View sub_table = childview.findViewById(ViewIds.vote_table_list);
            sub_table.setVisibility(View.GONE);

            laycendidatetAllView.addView(childview);

            return;
        }

        LinearLayout[] addViews = new LinearLayout[candidates.size()];
        for (int i = 0; i < addViews.length; i++) {
            addViews[i] = (LinearLayout)this.activity2.getLayoutInflater().inflate(LayoutIds.elec_vote_candidate_view, null);
            if (i==0) {
                if (bottom) {
                    addViews[i].findViewById(ViewIds.layout_vote_matter_describe).setVisibility(View.VISIBLE);
                    TextView describe_tv = (TextView)addViews[i].findViewById(ViewIds.tv_vote_matter_describe);
                    String describe_str = "";
                    try {
                        // The describe text is always read from the director object, whichever
                        // side itemName names. A missing key or a null director leaves it empty.
                        describe_str = director.getString("DESCRIBE");
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    describe_tv.setText(describe_str);
                }

                addViews[i].findViewById(ViewIds.layout_fn_name).setVisibility(View.VISIBLE);
                ((TextView)addViews[i].findViewById(ViewIds.tv_fn_name)).setText(itemName+"選舉方式");
                ((TextView)addViews[i].findViewById(ViewIds.tv_fn_desc)).setText(fn_desc);
            }

            TextView tv_candidate_type_desc = (TextView)addViews[i].findViewById(ViewIds.tv_candidate_type_desc);
            TextView tv_candidate_account_no = (TextView)addViews[i].findViewById(ViewIds.tv_candidate_account_no);
            TextView tv_candidate_id = (TextView)addViews[i].findViewById(ViewIds.tv_candidate_id);
            TextView tv_candidate_name = (TextView)addViews[i].findViewById(ViewIds.tv_candidate_name);

            TextView tv_candidate_agency_name = (TextView)addViews[i].findViewById(ViewIds.tv_candidate_agency_name);
            TextView tv_candidate_state = (TextView)addViews[i].findViewById(ViewIds.tv_candidate_state);

            CandidateItem candidateItem = candidates.get(i);

            tv_candidate_type_desc.setText(candidateItem.getCANDIDATE_TYPE_DESC());
            tv_candidate_account_no.setText(candidateItem.getACCOUNT_NO());
            tv_candidate_id.setText(candidateItem.getID_NO_MASK());
            tv_candidate_agency_name.setText(candidateItem.getAGENCY_NAME());
            tv_candidate_name.setText(candidateItem.getNAME());
            // The weight is formatted first. A value that is exactly "" is then replaced by "未投票",
            // while a null value keeps whatever the formatter returned.
            tv_candidate_state.setText(WeightFormat.getNewFormat(candidateItem.getWEIGHTED_VOTES()));
            if (candidateItem.getWEIGHTED_VOTES() != null && candidateItem.getWEIGHTED_VOTES().equals("")) {
                tv_candidate_state.setText("未投票");
            }

            laycendidatetAllView.addView((View)addViews[i]);


        }
    }

    /**
     * Returns one CandidateItem per array element, so three elements give three items. Fields are
     * read with the inherited getJsonString. If reading an element throws JSONException, the item
     * is still added with the setters done before the failure, which keeps the list length equal
     * to the array length. A null array throws, and showVoteMatters catches that.
     */
    protected ArrayList<CandidateItem> parseCandidates(JSONArray candidates) {
        ArrayList<CandidateItem> candidateItems = new ArrayList<>();
        for (int i = 0; i < candidates.length(); i++) {
            CandidateItem item = new CandidateItem();
            try {
                JSONObject obj = candidates.getJSONObject(i);

                String CANDIDATE_TYPE = getJsonString(obj, "CANDIDATE_TYPE");
                String CANDIDATE_TYPE_DESC = getJsonString(obj, "CANDIDATE_TYPE_DESC");
                String ACCOUNT_NO = getJsonString(obj, "ACCOUNT_NO");
                String NAME = getJsonString(obj, "NAME");
                String ID_NO = getJsonString(obj, "ID_NO");
                String ID_NO_SEQ = getJsonString(obj, "ID_NO_SEQ");
                String ID_NO_MASK = getJsonString(obj, "ID_NO_MASK");
                String AGENCY_NAME = getJsonString(obj, "AGENCY_NAME");
                String IDENTITY_TYPE = getJsonString(obj, "IDENTITY_TYPE");
                String WEIGHTED_VOTES = getJsonString(obj, "WEIGHTED_VOTES");
                
                item.setCANDIDATE_TYPE(CANDIDATE_TYPE);
                item.setCANDIDATE_TYPE_DESC(CANDIDATE_TYPE_DESC);
                item.setACCOUNT_NO(ACCOUNT_NO);
                item.setNAME(NAME);
                item.setID_NO(ID_NO);
                item.setID_NO_SEQ(ID_NO_SEQ);
                item.setID_NO_MASK(ID_NO_MASK);
                item.setAGENCY_NAME(AGENCY_NAME);
                item.setIDENTITY_TYPE(IDENTITY_TYPE);
                item.setWEIGHTED_VOTES(WEIGHTED_VOTES);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            candidateItems.add(item);
        }
        return candidateItems;
    }

    /**
     * Each field is read in its own try, so a missing key or a non-object element gives "" for
     * that field and the item is still added. A null array is caught by the outer
     * NullPointerException handler and yields an empty list.
     */
    protected ArrayList<InfomationItem> parseInformations(
            JSONArray informationArray) {
        ArrayList<InfomationItem> informationItems = new ArrayList<>();
        try {
            for (int i = 0; i < informationArray.length(); i++) {
                InfomationItem item = new InfomationItem();
                // a missing field keeps its empty default
                String FILE_URE = "";
                try {
                    // The key "FILE_URE" is read exactly as spelled, and its value goes to
                    // setFILE_URE.
                    FILE_URE = informationArray.getJSONObject(i).getString("FILE_URE");
                } catch (JSONException e) {
                }
                String FILE_NAME = "";
                try {
                    FILE_NAME = informationArray.getJSONObject(i).getString(
                            "FILE_NAME");
                } catch (JSONException e) {
                }
                String FILE_CREATE_TIME = "";
                try {
                    FILE_CREATE_TIME = informationArray.getJSONObject(i).getString(
                            "FILE_CREATE_TIME");
                } catch (JSONException e) {
                }

                item.setFILE_CREATE_TIME(FILE_CREATE_TIME);
                item.setFILE_NAME(FILE_NAME);
                item.setFILE_URE(FILE_URE);

                informationItems.add(item);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return informationItems;
    }

    /**
     * Reads "ITEM_LIST" from the group and builds one item per element, with every missing field
     * defaulting to "". A null group or a missing "ITEM_LIST" returns an empty list, so the show
     * methods then add no rows.
     */
    protected ArrayList<TDCCMattersItem> parseMatterItems(JSONObject matters) {
        ArrayList<TDCCMattersItem> mattersItems = new ArrayList<>();
        try {
            JSONArray itemArray = matters.getJSONArray("ITEM_LIST");
            for (int i = 0; i < itemArray.length(); i++) {
                TDCCMattersItem item = new TDCCMattersItem();
                // a missing field keeps its empty default
                String DESCRIBE = "";
                try {
                    DESCRIBE = itemArray.getJSONObject(i).getString("DESCRIBE");
                } catch (JSONException e) {
                }
                String MATTER_ID = "";
                try {
                    MATTER_ID = itemArray.getJSONObject(i).getString("MATTER_ID");
                } catch (JSONException e) {
                }
                String VOTE_CODE = "";
                try {
                    VOTE_CODE = itemArray.getJSONObject(i).getString("VOTE_CODE");
                } catch (JSONException e) {
                }
                String VOTE_DESC = "";
                try {
                    VOTE_DESC = itemArray.getJSONObject(i).getString("VOTE_DESC");
                } catch (JSONException e) {
                }

                item.setDESCRIBE(DESCRIBE);
                item.setMATTER_ID(MATTER_ID);
                item.setVOTE_CODE(VOTE_CODE);
                item.setVOTE_DESC(VOTE_DESC);
                mattersItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mattersItems;
    }
    

    /**
     * Copies the five groups, then reads the election blocks from voteMatters. Each lookup has its
     * own try, so a missing "DIRECTOR" still lets "SUPERVISOR" load. A failed lookup keeps the
     * field's previous value.
     */
    protected void applyTdcc003Data(TDCC003Data tdcc003) {

        specialMatters = tdcc003.getSpecialMatters();
        reportMatters = tdcc003.getReportMatters();
        admitMatters = tdcc003.getAdmit();
        discussMatters = tdcc003.getDiscussMatters();
        voteMatters = tdcc003.getVoteMatters();

        try {
            director = voteMatters.getJSONObject("DIRECTOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // If director is null, the lookup throws NullPointerException, which is caught, and
            // directorCandidates keeps its earlier value.
            directorCandidates = director.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            supervisor = voteMatters.getJSONObject("SUPERVISOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            supervisorCandidates = supervisor.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        otherMatters = tdcc003.getOtherMatters();
        // infoUrl is reset on every load. It is filled from the string form only when
        // getInfomation returns null, so a structured array and infoUrl are not both set from one
        // response.
        infoUrl = "";
        if ((informationArray = tdcc003.getInfomation()) == null) {
            infoUrl = tdcc003.getInfomationString();
        }
    }

    /**
     * Mirrors applyTdcc003Data for the TDCC005 response, but it never assigns informationArray. It
     * also fills infoTitle from getVoteDuplicate.
     */
    protected void applyTdcc005Data(TDCC005Data tdcc005) {

        specialMatters = tdcc005.getSpecialMatters();
        reportMatters = tdcc005.getReportMatters();
        admitMatters = tdcc005.getAdmit();
        discussMatters = tdcc005.getDiscussMatters();
        voteMatters = tdcc005.getVoteMatters();

        try {
            director = voteMatters.getJSONObject("DIRECTOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            directorCandidates = director.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            supervisor = voteMatters.getJSONObject("SUPERVISOR");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            supervisorCandidates = supervisor.getJSONArray("CANDIDATE");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        otherMatters = tdcc005.getOtherMatters();
        infoUrl = "";
        // Because informationArray is not assigned in this method, this test sees the value left
        // by an earlier applyTdcc003Data, or null if none has run.
        if (informationArray == null) {
            infoUrl = tdcc005.getInfomationString();
        }

        infoTitle = tdcc005.getVoteDuplicate();
    }
}
