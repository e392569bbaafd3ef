/*
 * Shows the vote confirmation screen, a read-only summary of what the user chose, and submits it.
 * onCreate reads the fix flag. onCreateView loads either the TDCC005 or TDCC003 result into the
 * base class. fillVoteInfo then fills the header, builds the matter and candidate rows and wires
 * the three confirm buttons. Pressing OK sends a TDCC004 request whose body carries the chosen
 * votes and a SHA-1 digest of that body. The reply comes back through onRSFinish or onRSFail,
 * which share the confirm buttons' enabled state with the OK handler.
 */
package app.vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC004;
import com.drateto.securities.vote.responsedata.TDCC004Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.SHA1;
import com.drateto.securities.vote.util.VoteItemUtility;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;

import app.dialog.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailFragment2 extends VoteDetailFragment {
    /**
     * Request name used three ways: as the request header name, as the name matched in onRSFinish,
     * and, with the "TDCC" prefix removed ("004"), as the sendRequest argument.
     */
    protected String telName2 = "TDCC004";

    /**
     * Button container found in onCreateView. It must be set before bindConfirmButtons runs and is
     * null-checked in onRSFail.
     */
    private LinearLayout confirmLayout;
    /**
     * Per-matter choices keyed by MATTER_ID, copied from voteItems in fillVoteInfo. It stays null
     * until then.
     */
    private JSONObject matterVoteJson;

    /**
     * Builds and sends the vote submission. The reply arrives in onRSFinish on success or onRSFail
     * on error.
     */
    private void sendDetailVote() {
        TDCC004 tdcc004RS = new TDCC004();
        String signature = generateSignature();
        // Holds stock, meeting date, account and the three vote groups. The same object is hashed
        // below and passed to setData, so both use identical content.
        JSONObject contentContactData = new JSONObject();
        try {
            contentContactData.put("STOCK_ID", this.voteItems.getSTOCK_ID());
            contentContactData.put("MEETING_DATE", this.voteItems.getMEETING_DATE());
            contentContactData.put("ACCOUNT_NO", this.voteItems.getACCOUNT_NO());
            contentContactData.put("MATTER", this.voteItems.getJSONObjectVote());
            contentContactData.put("DIRECTOR", this.voteItems.getJSONArrayDirectorVote());
            contentContactData.put("SUPERVISOR", this.voteItems.getJSONArraySupervisorVote());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays empty if the digest cannot be computed, and the request is then sent with an empty
        // hash.
        String sha1 = "";
        try {
            sha1 = SHA1.getResult(contentContactData.toString());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tdcc004RS.setHeader(this.activity2, this.telName2, this.requestMaker.getSessionID());
        tdcc004RS.setData("N", signature, contentContactData, sha1);
        tdcc004RS.setAllData();
        // setAllData builds jsonObj, so it must run after setHeader and setData and before jsonObj
        // is serialised here.
        sendRequest(this.telName2.replace("TDCC", ""), tdcc004RS.jsonObj.toString());
    }

    /**
     * With flags 0, only the entries above "VoteMainDetailVote" are popped. That named entry stays
     * and becomes the visible screen again.
     */
    private void backToVoteMain() {
        getFragmentManager().popBackStack("VoteMainDetailVote", 0);
    }

    /**
     * Returns one of three fixed labels for the stored codes "A", "O" and "C". Any other code, a
     * missing key, or a null matterVoteJson (caught as NullPointerException) returns "".
     */
    private String getVoteChoiceText(String fnName) {
        String result = null;
        try {
            result = this.matterVoteJson.getString(fnName);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (result != null) {
            if (result.equals("A")) {
                return "\u8d0a\u6210";
            } else if (result.equals("O")) {
                return "\u53cd\u5c0d";
            } else if (result.equals("C")) {
                return "\u68c4\u6b0a";
            }
        }
        return "";
    }

    /**
     * Wires OK (submit), fix (return to the vote screen) and cancel (confirm, then discard the
     * votes).
     */
    private void bindConfirmButtons() {
        final LinearLayout confirmOk = (LinearLayout) this.confirmLayout.findViewById(com.drateto.function.ViewIds.layout_vote_confirm_ok);
        final LinearLayout confirmFix = (LinearLayout) this.confirmLayout.findViewById(com.drateto.function.ViewIds.layout_vote_confirm_fix);
        LinearLayout confirmCancel = (LinearLayout) this.confirmLayout.findViewById(com.drateto.function.ViewIds.layout_vote_confirm_cancel);
        confirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled so a second tap cannot send another request or leave
                // while one is pending. onRSFail turns them back on.
                confirmOk.setEnabled(false);
                confirmFix.setEnabled(false);
                VoteDetailFragment2.this.sendDetailVote();
            }
        });
        confirmFix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteDetailFragment2.this.backToVoteMain();
            }
        });
        confirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = VoteDetailFragment2.this.activity2;
                // The cancel prompt text comes from ACCInfo. The title and both button labels are
                // fixed strings.
                Dialog dialog = DialogHelper.createDialog(activity, "\u63d0\u793a", ACCInfo.getMessage("ELECVOTE_CONFIRM_CANCEL_TEXT"), "\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing to confirm replaces voteItems with a new, initialised
                        // VoteItemUtility before leaving. This discards every choice made so far.
                        VoteDetailFragment2.this.voteItems = new VoteItemUtility();
                        VoteDetailFragment2.this.voteItems.init();
                        VoteDetailFragment2.this.leaveVote();
                    }
                }, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void addCandidateViews(String typeTitle, String fn_desc, LinearLayout parent, ArrayList<CandidateItem> candidates, boolean showDesc) {
        int i;
        if (candidates != null && candidates.size() != 0) {
            LinearLayout[] vote_candidates = new LinearLayout[candidates.size()];
            for (i = 0; i < candidates.size(); i++) {
                vote_candidates[i] = (LinearLayout) this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_candidate_view, null);
                // The header goes on the first candidate row only, so a group of 3 candidates
                // shows it once, above row 0.
                if (i == 0) {
                    if (showDesc) {
                        vote_candidates[i].findViewById(com.drateto.function.ViewIds.layout_vote_matter_describe).setVisibility(View.VISIBLE);
                        TextView tvDescribe = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_vote_matter_describe);
                        String describe = "";
                        try {
                            // Director's DESCRIBE is read first, then supervisor's. If both exist,
                            // the supervisor text overwrites it. If either is null or lacks the
                            // key, the other value (or "") is kept.
                            describe = this.director.getString("DESCRIBE");
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            describe = this.supervisor.getString("DESCRIBE");
                        } catch (JSONException | NullPointerException e2) {
                            e2.printStackTrace();
                        }
                        tvDescribe.setText(describe);
                    }
                    vote_candidates[i].findViewById(com.drateto.function.ViewIds.layout_fn_name).setVisibility(View.VISIBLE);
                    ((TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_fn_name)).setText(typeTitle + "\u9078\u8209\u65b9\u5f0f");
                    TextView tvFnDesc = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_fn_desc);
                    tvFnDesc.setVisibility(View.VISIBLE);
                    tvFnDesc.setText(fn_desc);
                }
                TextView tvCandidateTypeDesc = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_candidate_type_desc);
                TextView tvCandidateAccount = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_candidate_account_no);
                TextView tvCandidateId = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_candidate_id);
                TextView tvCandidateName = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_candidate_name);
                TextView tvCandidateAgency = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_candidate_agency_name);
                TextView tvCandidateWeight = (TextView) vote_candidates[i].findViewById(com.drateto.function.ViewIds.tv_candidate_state);
                CandidateItem m_candidate = candidates.get(i);
                tvCandidateTypeDesc.setText(m_candidate.getCANDIDATE_TYPE_DESC());
                // Account and masked ID are trimmed because they may carry padding. The name,
                // agency and type description are shown unchanged.
                tvCandidateAccount.setText(m_candidate.getACCOUNT_NO().trim());
                tvCandidateId.setText(m_candidate.getID_NO_MASK().trim());
                tvCandidateAgency.setText(m_candidate.getAGENCY_NAME());
                tvCandidateName.setText(m_candidate.getNAME());
                tvCandidateWeight.setText(WeightFormat.getNewFormat(m_candidate.getWEIGHTED_VOTES()));
                parent.addView(vote_candidates[i]);
            }
            // Returns here so the header-only fallback below runs only for an empty or null list.
            return;
        }
        LinearLayout consenLayout = (LinearLayout) this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_candidate_view, null);
        consenLayout.findViewById(com.drateto.function.ViewIds.layout_vote_matter_describe).setVisibility(View.GONE);
        consenLayout.findViewById(com.drateto.function.ViewIds.layout_fn_name).setVisibility(View.VISIBLE);
        ((TextView) consenLayout.findViewById(com.drateto.function.ViewIds.tv_fn_name)).setText(typeTitle + "\u9078\u8209\u65b9\u5f0f");
        TextView tvFnDesc = (TextView) consenLayout.findViewById(com.drateto.function.ViewIds.tv_fn_desc);
        tvFnDesc.setVisibility(View.VISIBLE);
        tvFnDesc.setText(fn_desc);
        // No candidates exist, so the candidate table in the row is hidden and only the method
        // header remains.
        consenLayout.findViewById(com.drateto.function.ViewIds.vote_table_list).setVisibility(View.GONE);
        parent.addView(consenLayout);
    }

    @Override
    public void addMatterItems(ArrayList<TDCCMattersItem> arrayOfMatters, LinearLayout layout) {
        LinearLayout[] layouts = new LinearLayout[arrayOfMatters.size()];
        for (int i = 0; i < arrayOfMatters.size(); i++) {
            layouts[i] = (LinearLayout) this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_main_detail_item, null);
            ((TextView) layouts[i].findViewById(com.drateto.function.ViewIds.tv_detail_item_text)).setText(arrayOfMatters.get(i).getDESCRIBE());
            DratetoButton btnVote = (DratetoButton) layouts[i].findViewById(com.drateto.function.ViewIds.btn_detail_item_vote);
            String matter_id = arrayOfMatters.get(i).getMATTER_ID();
            String voteChoice = getVoteChoiceText(matter_id);
            // An empty label means no choice was found for this MATTER_ID in matterVoteJson.
            if (!voteChoice.equals("")) {
                btnVote.setText(getVoteChoiceText(matter_id));
                btnVote.setEnabled(false);
            } else {
                btnVote.setVisibility(View.GONE);
            }
            layout.addView(layouts[i]);
        }
    }

    @Override
    public void fillVoteInfo() {
        this.titleView.setText(this.voteItems.getTitle());
        if (this.meetingDateView != null) {
            String helpStr = this.voteItems.getMEETING_DATE();
            // Only an 8-character date is passed to formatMeetingDate. A null or other-length
            // value is shown as received.
            if (helpStr == null || helpStr.length() != 8) {
                this.meetingDateView.setText(this.voteItems.getMEETING_DATE());
            } else {
                this.meetingDateView.setText(formatMeetingDate(helpStr));
            }
        }
        this.accountNameView.setText(this.voteItems.getAccountName());
        this.accountNoView.setText(this.voteItems.getACCOUNT_NO());
        // The base weight is shown first. It is then replaced by MATTER_VOTE_AMOUNT from the
        // TDCC003 result if non-empty, or otherwise from the TDCC005 result.
        this.weightedVotesView.setText(WeightFormat.getNewFormat(this.voteItems.getWeightedVotes()));
        if (this.voteItems.getRs() != null && this.voteItems.getRs().getMATTER_VOTE_AMOUNT() != null && !this.voteItems.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
            this.weightedVotesView.setText(WeightFormat.getNewFormat(this.voteItems.getRs().getMATTER_VOTE_AMOUNT()));
        } else if (this.voteItems.getRs005() != null && this.voteItems.getRs005().getMATTER_VOTE_AMOUNT() != null && !this.voteItems.getRs005().getMATTER_VOTE_AMOUNT().equals("")) {
            this.weightedVotesView.setText(WeightFormat.getNewFormat(this.voteItems.getRs005().getMATTER_VOTE_AMOUNT()));
        }
        fillMatterTitles();
        fillOtherMatterTitles();
        // getVoteChoiceText reads this field, so it is assigned before the sections that build
        // matter rows.
        this.matterVoteJson = this.voteItems.getJSONObjectVote();
        showSpecialMatters();
        showReportMatters();
        showAdmitMatters();
        showDiscussMatters();
        showVoteMatters();
        showOtherMatters();
        // Runs last, after the layout is built. Each call adds new listeners to the existing
        // buttons.
        bindConfirmButtons();
    }

    @Override
    protected void showVoteMatters() {
        LinearLayout layout = (LinearLayout) this.rootView.findViewById(com.drateto.function.ViewIds.layout_detail_vote_matters_context);
        // With neither election present, the section title is hidden. Each group then gets only a
        // method header built from voteItems' vote type names.
        if (this.director == null && this.supervisor == null) {
            this.rootView.findViewById(com.drateto.function.ViewIds.layout_detail_vote_matters_title).setVisibility(View.GONE);
            try {
                addCandidateViews("\u8463\u4e8b", this.voteItems.getDIRECTOR_VOTE_TYPE_NAME(), layout, null, false);
                addCandidateViews("\u76e3\u5bdf\u4eba", this.voteItems.getSUPERVISOR_VOTE_TYPE_NAME(), layout, null, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (this.director != null && this.supervisor != null) {
            // A blank matter row, with its text and button hidden, is added before the candidate
            // groups.
            LinearLayout consenLayout = (LinearLayout) this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_main_detail_item, null);
            ((TextView) consenLayout.findViewById(com.drateto.function.ViewIds.tv_detail_item_text)).setVisibility(View.GONE);
            ((DratetoButton) consenLayout.findViewById(com.drateto.function.ViewIds.btn_detail_item_vote)).setVisibility(View.GONE);
            layout.addView(consenLayout);
            try {
                // Only the director group shows the description row. In this branch the supervisor
                // group is built with showDesc false.
                addCandidateViews("\u8463\u4e8b", this.director.getString("ELECTION_FN_DESC"), layout, this.voteItems.getArrayCandidateItemDirector(), true);
                addCandidateViews("\u76e3\u5bdf\u4eba", this.supervisor.getString("ELECTION_FN_DESC"), layout, this.voteItems.getArrayCandidateItemSupervisor(), false);
            } catch (JSONException | NullPointerException e2) {
                e2.printStackTrace();
            }
        } else {
            LinearLayout consenLayout2 = (LinearLayout) this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_main_detail_item, null);
            ((TextView) consenLayout2.findViewById(com.drateto.function.ViewIds.tv_detail_item_text)).setVisibility(View.GONE);
            ((DratetoButton) consenLayout2.findViewById(com.drateto.function.ViewIds.btn_detail_item_vote)).setVisibility(View.GONE);
            layout.addView(consenLayout2);
            // Each group has its own try, so a missing ELECTION_FN_DESC on one side does not stop
            // the other side from being drawn.
            try {
                if (this.director != null) {
                    addCandidateViews("\u8463\u4e8b", this.director.getString("ELECTION_FN_DESC"), layout, this.voteItems.getArrayCandidateItemDirector(), true);
                } else {
                    // The absent side gets a fixed label in place of a method description and no
                    // candidate list, so it shows as a header-only row.
                    addCandidateViews("\u8463\u4e8b", "\u7121\u9078\u8209", layout, null, true);
                }
            } catch (JSONException | NullPointerException e3) {
                e3.printStackTrace();
            }
            try {
                if (this.supervisor != null) {
                    addCandidateViews("\u76e3\u5bdf\u4eba", this.supervisor.getString("ELECTION_FN_DESC"), layout, this.voteItems.getArrayCandidateItemSupervisor(), true);
                } else {
                    addCandidateViews("\u76e3\u5bdf\u4eba", "\u7121\u9078\u8209", layout, null, true);
                }
            } catch (JSONException | NullPointerException e4) {
                e4.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decides whether onCreateView loads the TDCC005 result (fix) or the TDCC003 result.
        this.isFix = this.voteItems.isFix();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated before the base onCreateView runs, and the lookups below all
        // search inside it.
        this.rootView = inflater.inflate(app.settings.LayoutIds.elec_vote_main_detail, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setMessageText(ACCInfo.getMessage("ELECVOTE_TITLE_CONFIRM_TEXT"));
        bindBackButton();
        setMenuButtonVisible(false, null);
        LinearLayout layout_detail_title = (LinearLayout) this.rootView.findViewById(com.drateto.function.ViewIds.layout_detail_title);
        LinearLayout layout_detail_state = (LinearLayout) this.rootView.findViewById(com.drateto.function.ViewIds.layout_detail_state);
        LinearLayout layout_detail_title_vote = (LinearLayout) this.rootView.findViewById(com.drateto.function.ViewIds.layout_detail_title_vote);
        // The plain title and state blocks are hidden and the voting title block is shown, with
        // the selection area hidden and the confirm buttons shown, because this screen only
        // reviews the choices.
        layout_detail_title.setVisibility(View.GONE);
        layout_detail_state.setVisibility(View.GONE);
        layout_detail_title_vote.setVisibility(View.VISIBLE);
        this.titleView = (TextView) this.rootView.findViewById(com.drateto.function.ViewIds.tv_vote_title_text);
        this.meetingDateView = (TextView) this.rootView.findViewById(com.drateto.function.ViewIds.tv_vote_title_meeting_date_text);
        this.rootView.findViewById(com.drateto.function.ViewIds.layout_vote_select).setVisibility(View.GONE);
        this.confirmLayout = (LinearLayout) this.rootView.findViewById(com.drateto.function.ViewIds.layout_vote_confirm_view);
        this.confirmLayout.setVisibility(View.VISIBLE);
        // The matching result must be applied before fillVoteInfo, which reads the Rs or Rs005
        // vote amounts.
        if (this.isFix) {
            applyTdcc005Data(this.voteItems.getRs005());
        } else {
            applyTdcc003Data(this.voteItems.getRs());
        }
        fillVoteInfo();
        ((TextView) this.rootView.findViewById(com.drateto.function.ViewIds.btn_browse_data)).setVisibility(View.GONE);
        return this.rootView;
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        if (rs.getTelName().equals(this.telName2) && rs.returnCode.equals("0000")) {
            TDCC004Data rsData = new TDCC004Data(rs.jsonObj.toString());
            // The configured default text is used unless the server sends a non-empty message.
            String ticket = ACCInfo.getMessage("ELECVOTE_STATU_CONTEXT_TEXT");
            if (!rsData.getMessage().equals("")) {
                ticket = rsData.getMessage();
            }
            String isTicket = rsData.getLOTTERY();
            String ticketMsg = rsData.getLOTTERY_MSG();
            // The lottery message is shown only when LOTTERY is "Y". Any other value blanks it.
            if (!isTicket.equals("Y")) {
                ticketMsg = "";
            }
            showVoteStatusDialog("\u6295\u7968\u7d50\u679c", ticket, rsData.getMessage(), ticketMsg, "\u7e7c\u7e8c\u6295\u7968\u6e05\u55ae");
        }
    }

    @Override
    public void onRSFail(String message) {
        super.onRSFail(message);
        if (this.confirmLayout != null) {
            this.confirmLayout.findViewById(com.drateto.function.ViewIds.layout_vote_confirm_ok).setEnabled(true);
            this.confirmLayout.findViewById(com.drateto.function.ViewIds.layout_vote_confirm_fix).setEnabled(true);
        }
    }
}
