/*
 * Shows the record view of a vote on the same detail layout as the query page, but with no mode
 * arguments and no action buttons. On view creation it sends the query through the inherited
 * requestTdcc003 and hides the vote title and selection areas. The overridden fillVoteInfo turns
 * the recorded vote and revocation times into the status area, then fills the header and the
 * matter sections, drawing each matter row through addMatterItems.
 */
package app.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

/**
 * 檢視紀錄內頁
 */
public class VoteRecordDetailFragment extends VoteDetailFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated before calling super, so rootView is already set while super.onCreateView runs.
        rootView = inflater.inflate(LayoutIds.elec_vote_main_detail, container, false);		
		super.onCreateView(inflater, container, savedInstanceState);
		setMessageText(ACCInfo.getText("ELECVOTE_QUERY_RECORD_TEXT"));
		
		bindBackButton();
		requestTdcc003();
		
		setMenuButtonVisible(false, null);
		
		LinearLayout layout_detail_title_vote = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_title_vote);
		layout_detail_title_vote.setVisibility(View.GONE);
		
		titleView = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_title);			
		
		View layout_vote_select = rootView.findViewById(ViewIds.layout_vote_select);
		layout_vote_select.setVisibility(View.GONE);
		
		return rootView;
	}
	
	/**
	 * Cases: vote time set and revocation empty shows the last vote time and hides the state; both
	 * set shows both times; neither set shows the not-voted label; revocation set with an empty
	 * vote time also shows the not-voted label, because the revocation branch needs both times.
	 */
	@Override
	protected void fillVoteInfo() {
		//依據是否已投票&撤銷，來決定Title View顯示問題
		TextView tv_detail_state = (TextView) rootView.findViewById(ViewIds.tv_detail_state);
		
		// Cleared once a vote time is shown, so the not-voted label is written only when no vote
		// time exists.
		boolean isWriteVoteTime = true;
		if(voteItems.getLast_vote_time() != null && !voteItems.getLast_vote_time().equals("")){
			tv_detail_state.setVisibility(View.GONE);
			isWriteVoteTime = false;
			
			LinearLayout layout_last_vote_time = (LinearLayout) rootView.findViewById(ViewIds.layout_last_vote_time);
			layout_last_vote_time.setVisibility(View.VISIBLE);
			TextView tv_last_vote_time = (TextView) layout_last_vote_time.findViewById(ViewIds.tv_last_vote_time);
			tv_last_vote_time.setText(voteItems.getLast_vote_time());
		}
		
		if(voteItems != null && voteItems.getLast_revocation_time() != null && !voteItems.getLast_revocation_time().equals("") && 
				voteItems.getLast_vote_time() != null && !voteItems.getLast_vote_time().equals("")){
			tv_detail_state.setVisibility(View.GONE);
			
			LinearLayout layout_last_revocation_time = (LinearLayout) rootView.findViewById(ViewIds.layout_last_revocation_time);
			layout_last_revocation_time.setVisibility(View.VISIBLE);
			TextView tv_last_revocation_time = (TextView) layout_last_revocation_time.findViewById(ViewIds.tv_last_revocation_time);
			tv_last_revocation_time.setText(voteItems.getLast_revocation_time());
		}else if(isWriteVoteTime){
			tv_detail_state.setVisibility(View.VISIBLE);
			tv_detail_state.setText("未投票");
		}
		
        titleView.setText((voteItems.getTitle()));
        accountNameView.setText(voteItems.getAccountName());
        accountNoView.setText(voteItems.getACCOUNT_NO());
        weightedVotesView.setText(WeightFormat.getNewFormat(voteItems.getWeightedVotes()));
        // A non-empty MATTER_VOTE_AMOUNT from the response replaces the weighted votes just set.
        if(voteItems.getRs() != null && voteItems.getRs().getMATTER_VOTE_AMOUNT() != null && !voteItems.getRs().getMATTER_VOTE_AMOUNT().equals("")){
        	weightedVotesView.setText(WeightFormat.getNewFormat(voteItems.getRs() .getMATTER_VOTE_AMOUNT())); 
        }
        
        fillMatterTitles();
        fillOtherMatterTitles();
        
        showSpecialMatters();//臨時動議
        showReportMatters();//報告事項
        showAdmitMatters();//承認事項
        showDiscussMatters();//討論事項以及選舉事項
        showVoteMatters();//董監事
        showOtherMatters();//其他補充事項、本次決議為分次或接續會議召開、答復重要提問、其它事項
	}
	
	@Override
	public void addMatterItems(ArrayList<TDCCMattersItem> matterItems,LinearLayout viewContainer) {
		LinearLayout[] itmeViews = new LinearLayout[matterItems.size()];
		
		for (int i = 0; i < matterItems.size(); i++) {
			itmeViews[i] = (LinearLayout) activity2.getLayoutInflater().inflate(LayoutIds.elec_vote_main_detail_item,null);
			TextView tv_detail_item = (TextView) itmeViews[i].findViewById(ViewIds.tv_detail_item_text);
			tv_detail_item.setText(matterItems.get(i).getDESCRIBE());
			
			DratetoButton btn = (DratetoButton)itmeViews[i].findViewById(ViewIds.btn_detail_item_vote);
			
			String MATTER_ID = matterItems.get(i).getMATTER_ID();
			// An empty VOTE_DESC gives a dark button with the not-voted label; unlike the query
			// page, the button stays visible and enabled.
			if (matterItems.get(i).getVOTE_DESC().equals("")){
				btn.setBackgroundColor(0xff111416);
				btn.setText("未投票");
			} else {
				btn.setText(matterItems.get(i).getVOTE_DESC());
			}
			
			
			// A row with an empty MATTER_ID keeps its button but has its label blanked, after the
			// colour has already been set.
			if (MATTER_ID.equals("")) {
				btn.setText("");
			}
			viewContainer.addView(itmeViews[i]);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds nothing to the base onCreate; unlike the query page, no arguments are read here.
		super.onCreate(savedInstanceState);
		
	}
}
