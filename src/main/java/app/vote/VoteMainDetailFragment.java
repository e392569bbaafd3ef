/*
 * Shows the detail of one vote record, keyed by stock id, meeting date and account number, in one
 * of three modes read from the fragment arguments: plain query, fix or delete. On view creation it
 * sends a TDCC005 query through the inherited requestTdcc003 hook. onRSFinish passes a successful
 * reply to applyTdcc005Data and then to bindQueryData, which fills the header and lays out each
 * matter section, using the overridden addMatterItems and showVoteMatters. In fix mode the confirm
 * button opens ElecVoteDetailFragment on the back stack. In delete mode the delete button signs
 * and sends a TDCC006 revocation, and a successful reply shows a status screen.
 */
package app.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.TDCCMattersItem;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.requestdata.TDCC006;
import com.drateto.securities.vote.responsedata.TDCC005Data;
import com.drateto.securities.vote.responsedata.TDCC006Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.SHA1;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查詢內頁
 */
public class VoteMainDetailFragment extends VoteDetailFragment  {
	
	/**
	 * Telegram name of the query; it is sent with the TDCC prefix removed, so the request name
	 * becomes "005".
	 */
	private String telName3 = "TDCC005";
	
	/**
	 * Set from the DELETE argument; it takes precedence over fixMode both for the message text and
	 * for which buttons are shown.
	 */
	private boolean deleteMode = false;
	/**
	 * Set from the FIX argument; it only has an effect when deleteMode is false.
	 */
	private boolean fixMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated before calling super, so rootView is already set while super.onCreateView runs.
        rootView = inflater.inflate(LayoutIds.elec_vote_main_detail, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		
		String normalText = ACCInfo.getText("ELECVOTE_QUERY_RECORD_TEXT");
		String fixText = (fixMode)? ACCInfo.getText("ELECVOTE_FIX_CONTEXT_TEXT") : normalText;
		// Delete wins over fix: with DELETE and FIX both true the revocation text is shown, and
		// with both false the query-record text is shown.
		String messageText = (deleteMode)? ACCInfo.getText("ELECVOTE_REVOCATION_TEXT") : fixText;
		
		setMessageText(messageText);
		bindBackButton();
		// Calls the override below, which sends the TDCC005 query; its reply is handled in
		// onRSFinish.
		requestTdcc003();
		
		setMenuButtonVisible(false, null);
		
		LinearLayout layout_detail_title = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_title);
		LinearLayout layout_detail_state = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_state);
		LinearLayout layout_detail_title_vote = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_title_vote);
		
		titleView = (TextView) rootView.findViewById(ViewIds.tv_vote_detail_title);			
		
		View layout_vote_select = rootView.findViewById(ViewIds.layout_vote_select);
		// The selection area is hidden in every mode, because this page only displays recorded
		// choices.
		layout_vote_select.setVisibility(View.GONE);
		
		// Delete mode shows only the delete button, fix mode shows the confirm/cancel pair, and
		// plain query mode adds no action buttons.
		if(deleteMode){
			LinearLayout layout_vote_delete = (LinearLayout) rootView.findViewById(ViewIds.layout_vote_delete);
			layout_vote_delete.setVisibility(View.VISIBLE);
			layout_vote_delete.setOnClickListener(deleteClickListener);
		}else{
			if(fixMode){
				LinearLayout layout_vote_confirm_fix_view = (LinearLayout) rootView.findViewById(ViewIds.layout_vote_confirm_fix_view);
				layout_vote_confirm_fix_view.setVisibility(View.VISIBLE);
				
				LinearLayout layout_vote_confirm_fix = (LinearLayout) layout_vote_confirm_fix_view.findViewById(ViewIds.layout_vote_confirm_fix);
				layout_vote_confirm_fix.setOnClickListener(voteClickListener);
				
				LinearLayout layout_vote_confirm_cancel = (LinearLayout) layout_vote_confirm_fix_view.findViewById(ViewIds.layout_vote_confirm_cancel);
				layout_vote_confirm_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Identifiers and mode flags are read before super.onCreate runs; without arguments both
		// flags stay false and the page opens in plain query mode.
		if(getArguments()!=null){
			stockId = getArguments().getString("STOCK_ID");
			meetingDate = getArguments().getString("MEETING_DATE");
			accountNo = getArguments().getString("ACCOUNT_NO");
			
			deleteMode = getArguments().getBoolean("DELETE", false);
			fixMode = getArguments().getBoolean("FIX", false);
		}
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Replaces this fragment in its own container with ElecVoteDetailFragment, passing FIX=true;
	 * the back-stack entry lets Back return to this page.
	 */
	private View.OnClickListener voteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A disabled view fires no further clicks, so repeated taps cannot commit more
			// transactions.
			v.setEnabled(false);
			
			Bundle arg = buildVoteBundle(true);
			Fragment nextFragment = new ElecVoteDetailFragment();
			nextFragment.setArguments(arg);
			getFragmentManager()
				.beginTransaction()
				.replace(getId(), nextFragment, "VoteMainDetailVote")
				.addToBackStack("VoteMainDetailVote")
				.commit();
		}
	};
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabled for the same reason, so repeated taps cannot send more revocations.
			v.setEnabled(false);
			
			sendRevocation();
		}
	};
	
	/**
	 * Builds the TDCC006 revocation from a signature from generateSignature, a JSON payload of the
	 * identifiers and current choices, and a SHA-1 of that payload's string form.
	 */
	private void sendRevocation(){
		TDCC006 tdcc006 = new TDCC006();
		// digital signature
		String encodeSign = generateSignature();

		// without the user's own signature nothing is sent: the CA error, and back
		if(encodeSign.equals("")) {
			showErrorMessage(ACCInfo.getMessage("ELECVOTE_CA_NO_DATA_TEXT"));
			goBack();
			return;
		}
		
		// The SHA-1 below is computed over this object's toString(), and the same object goes to
		// setData, so the hash and the data describe one payload.
		JSONObject signData = new JSONObject();
		// generate signData
		try {
			signData.put("STOCK_ID", stockId);
			signData.put("MEETING_DATE", meetingDate);
			signData.put("ACCOUNT_NO", accountNo);
			signData.put("MATTER", voteItems.getJSONObjectVote());
			signData.put("DIRECTOR", directorCandidates);
			signData.put("SUPERVISOR", supervisorCandidates);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// If hashing throws, setData receives this empty initial value.
		String signDataSHA1 = "";
		try {
			signDataSHA1 = SHA1.getResult(signData.toString());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String tdcc006Header = "TDCC006";
		tdcc006.setHeader(activity2, tdcc006Header, requestMaker.getSessionID());
		tdcc006.setData("N", encodeSign, signData, signDataSHA1);
		tdcc006.setAllData();
		// The request name is the header minus "TDCC", so "TDCC006" becomes "006", the same way
		// the query is named.
		String requestData = tdcc006Header;
		requestData = requestData.replace("TDCC", "");
		sendRequest(requestData, tdcc006.jsonObj.toString());
	}
	
	/**
	 * Only the three identifiers and the FIX flag are passed on; the DELETE flag is not.
	 */
	private Bundle buildVoteBundle(Boolean isFixMode){
		Bundle arg = new Bundle();
		arg.putString("STOCK_ID", stockId);
		arg.putString("MEETING_DATE", meetingDate);
		arg.putString("ACCOUNT_NO", accountNo);		
		arg.putBoolean("FIX", isFixMode);
		return arg;
	}
	
	@Override
	protected void requestTdcc003() {
		TDCC005 tdcc005 = new TDCC005();
		tdcc005.setSTOCK_ID(stockId);
		tdcc005.setMEETING_DATE(meetingDate);
		tdcc005.setACCOUNT_NO(accountNo);
		
		// requestMaker turns the query fields into encrypted request data, then wraps that with
		// the telegram name.
		String tdcc005EncryptData = requestMaker.getTDCC005RequestData(tdcc005);
		String allRequestData = requestMaker.getAllRequestData(telName3, tdcc005EncryptData);
		
		sendRequest(telName3.replace("TDCC", ""), allRequestData);
	}
	
	@Override
	public void addMatterItems(ArrayList<TDCCMattersItem> matterItems,
			LinearLayout viewContainer) {

		// Each matter gets its own row inflated from the item layout and appended to viewContainer
		// in list order.
		LinearLayout[] itmeViews = new LinearLayout[matterItems.size()];
		for (int i = 0; i < matterItems.size(); i++) {
			itmeViews[i] = (LinearLayout) activity2.getLayoutInflater().inflate(LayoutIds.elec_vote_main_detail_item,null);
			TextView tv_detail_item = (TextView) itmeViews[i].findViewById(ViewIds.tv_detail_item_text);
			
			tv_detail_item.setText(matterItems.get(i).getDESCRIBE());	

			DratetoButton btn = (DratetoButton)itmeViews[i].findViewById(ViewIds.btn_detail_item_vote);
			
			String VOTE_DESC = matterItems.get(i).getVOTE_DESC();
			
			// With no recorded choice the button is made INVISIBLE rather than GONE, so the row
			// keeps its space; otherwise it shows the choice and is disabled, which makes it
			// read-only.
			if (VOTE_DESC == null || VOTE_DESC.equals("")){
				btn.setText("");
				btn.setVisibility(View.INVISIBLE);
			}else{
				btn.setText(VOTE_DESC);
				btn.setEnabled(false);
			}
			viewContainer.addView(itmeViews[i]);
		}
	}
	
	@Override
	protected void showVoteMatters(){
		//為查詢時的董監事顯示
		LinearLayout layout_detail_vote_matters = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_vote_matters_context);
		// This new LinearLayout is replaced at once by the inflated row, which serves as a blank
		// spacer because both its text and its button are hidden before it is added.
		LinearLayout layout_vote_context_tv = new LinearLayout(activity2);
		layout_vote_context_tv = (LinearLayout) activity2.getLayoutInflater().inflate(LayoutIds.elec_vote_main_detail_item,null);
		TextView tv_matter = (TextView) layout_vote_context_tv.findViewById(ViewIds.tv_detail_item_text);
			tv_matter.setVisibility(View.GONE);
			
		DratetoButton btn_matter = (DratetoButton) layout_vote_context_tv.findViewById(ViewIds.btn_detail_item_vote);
		btn_matter.setVisibility(View.GONE);
		layout_detail_vote_matters.addView(layout_vote_context_tv);
		
		// Each side without data gets the no-election label and no candidates; the last argument
		// is true only for the director block, and only when both sides exist.
		if (director == null && supervisor == null){
			addCandidateViews("董事", "無選舉", layout_detail_vote_matters, null, false);
			addCandidateViews("監察人", "無選舉", layout_detail_vote_matters, null, false);
			
		}else if (director != null && supervisor == null){
			// A JSONException from a missing key ends the branch, and any section already added
			// stays on screen.
			try {
				tv_matter.setVisibility(View.GONE);
				addCandidateViews("董事", director.getString("ELECTION_FN_DESC"), layout_detail_vote_matters, parseCandidates(director.getJSONArray("CANDIDATE")), false);
				addCandidateViews("監察人", "無選舉", layout_detail_vote_matters, null, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if (director == null && supervisor != null){
			addCandidateViews("董事", "無選舉", layout_detail_vote_matters, null, false);
			
			try {
				tv_matter.setVisibility(View.GONE);
				addCandidateViews("監察人", supervisor.getString("ELECTION_FN_DESC"), layout_detail_vote_matters, parseCandidates(supervisor.getJSONArray("CANDIDATE")), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else {
			try {
				tv_matter.setText(director.getString("DESCRIBE"));
				addCandidateViews("董事", director.getString("ELECTION_FN_DESC"), layout_detail_vote_matters, parseCandidates(director.getJSONArray("CANDIDATE")), true);
				addCandidateViews("監察人", supervisor.getString("ELECTION_FN_DESC"), layout_detail_vote_matters, parseCandidates(supervisor.getJSONArray("CANDIDATE")), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void bindQueryData(TDCC005Data data) {
		TextView tv_state = (TextView) rootView.findViewById(ViewIds.tv_detail_state);
		tv_state.setText(ACCInfo.getText("ELECVOTE_LAST_VOTE_TIME_TEXT") + data.getLastVoteTime());
		
        titleView.setText((data.getTitle()));
        accountNameView.setText(data.getAccountName());
        accountNoView.setText(data.getAccountNo());
        weightedVotesView.setText(WeightFormat.getNewFormat(data.getWeightedVotes()));
        // A non-empty MATTER_VOTE_AMOUNT replaces the weighted votes just set, so when both are
        // present only the amount is shown.
        if(data.getMATTER_VOTE_AMOUNT() != null && !data.getMATTER_VOTE_AMOUNT().equals("")){
        	weightedVotesView.setText(WeightFormat.getNewFormat(data.getMATTER_VOTE_AMOUNT())); 
        }
        
        fillMatterTitles();
        fillOtherMatterTitles();
        
        TextView tv_duplicate = (TextView) rootView.findViewById(ViewIds.tv_duplicate);
        // infoTitle is a static field of ElecVoteFragment; the notice is shown only when it holds
        // non-empty text.
        if(ElecVoteFragment.infoTitle != null && !ElecVoteFragment.infoTitle.equals("")){
        	tv_duplicate.setVisibility(View.VISIBLE);
        	tv_duplicate.setText(ElecVoteFragment.infoTitle);
        }else{
        	tv_duplicate.setVisibility(View.GONE);
        }

        //add context view.
        showSpecialMatters();//臨時動議
        showReportMatters();//報告事項
        showAdmitMatters();//承認事項
        showDiscussMatters();//討論事項以及選舉事項
        showVoteMatters();//董監事
        showOtherMatters();//其他補充事項、本次決議為分次或接續會議召開、答復重要提問、其它事項
        
        LinearLayout layout_detail_option_text = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_option_text);
        // The option text is shown in every mode; only delete mode replaces its content.
        layout_detail_option_text.setVisibility(View.VISIBLE);
        if(deleteMode){
            TextView tv_option_text = (TextView) layout_detail_option_text.findViewById(ViewIds.tv_option_text);
            tv_option_text.setText(ACCInfo.getText("ELECVOTE_DELETE_OPTION_TEXT"));
        }
	}
	
	@Override
	public void onRSFinish(BaseRSTel rs) {
		// Loading is hidden for every reply; replies with another name, or with a return code
		// other than "0000", change nothing else.
		hideLoading();
		
		// On a successful revocation, the {0} placeholder in the status text is filled with the
		// word for revocation before the status screen is shown.
		if(rs.getTelName().equals("TDCC006") && rs.returnCode.equals("0000")) {
	    	final TDCC006Data res = new TDCC006Data(rs.jsonObj.toString());
	    	String title = "撤銷投票結果";
	    	String context = ACCInfo.getText("ELECVOTE_STATU_CONTEXT_TEXT");
	    	context = context.replace("{0}", "撤銷");
	    	String addToCart = "繼續投票清單";
	    	showSimpleStatus(title, context, res.getMessage(), addToCart);
	    }else if(rs.getTelName().equals("TDCC005") && rs.returnCode.equals("0000")){
			final TDCC005Data res = new TDCC005Data(rs.jsonObj.toString());
			// The reply is first applied to the inherited state and only then bound to the views.
			applyTdcc005Data(res);
			bindQueryData(res);
		}
	}
}
